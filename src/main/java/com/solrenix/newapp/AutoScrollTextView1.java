/*
 * Adds no behaviour of its own; both constructors pass straight to AutoScrollTextView, which does
 * all drawing and scrolling.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚动数字(考试分数的十位)，翻动方式同 AutoScrollTextView
 */
public class AutoScrollTextView1 extends AutoScrollTextView {

	public AutoScrollTextView1(Context context) {
		super(context);
	}

	/**
	 * The constructor layout inflation calls.
	 */
	public AutoScrollTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
