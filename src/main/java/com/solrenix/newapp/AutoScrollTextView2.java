/*
 * A subclass with no members beyond its constructors, so every behaviour comes unchanged from
 * AutoScrollTextView.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚动数字(考试分数的百位)，翻动方式同 AutoScrollTextView
 */
public class AutoScrollTextView2 extends AutoScrollTextView {

	public AutoScrollTextView2(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this form.
	 */
	public AutoScrollTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
