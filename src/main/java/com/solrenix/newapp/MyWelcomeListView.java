/*
 * A ListView that measures itself tall enough for every row, so it can sit inside another
 * scrolling container.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在列表头里的ListView：按全部条目的高度测量，不自己滚动
 */
public class MyWelcomeListView extends ListView {

	public MyWelcomeListView(Context context) {
		super(context);
	}

	public MyWelcomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits; AT_MOST lets the
		// list take the full height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
