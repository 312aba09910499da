/*
 * Single-line text that scrolls as a marquee without end, even when it never has focus.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直跑马灯滚动的单行TextView(不需要获得焦点)
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView only runs its marquee while focused or selected, so this reports focus at all
	 * times.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
