/*
 * TextView type for a single tag, adding no behaviour beyond its constructors.
 */
package com.pellenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单个标签的视图(显示Tag的标题)。
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
