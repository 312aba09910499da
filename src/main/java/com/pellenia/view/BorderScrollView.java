/*
 * ScrollView that calls a listener on every scroll change that lands at the top or reaches the
 * bottom. The bottom is judged from the first child's measured height.
 */
package com.pellenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能通知滚动到顶部/底部的ScrollView(用于上拉加载下一页)。
 */
public class BorderScrollView extends ScrollView {

	/** 滚动到边界的回调 */
	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener mOnBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		mOnBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener or no child there is nothing to compare against.
		if (mOnBorderListener == null || getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// The top wins when t is 0. Otherwise the bottom is reached when the visible height plus t
		// covers the child: an 800 px view over a 2000 px child reports onBottom from t 1200 on.
		// This fires again on every further scroll event at the edge.
		if (t <= 0) {
			mOnBorderListener.onTop();
		} else if (t + getHeight() >= child.getMeasuredHeight()) {
			mOnBorderListener.onBottom();
		}
	}
}
