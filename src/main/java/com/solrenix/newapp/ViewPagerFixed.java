/*
 * ViewPager that can have swipe paging turned off. When scrolling is disabled, both touch hooks
 * report the event as unhandled. When enabled, an IllegalArgumentException thrown by the base
 * class during touch handling is logged and the event is reported as unhandled.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager，并吞掉多点触控时ViewPager抛出的IllegalArgumentException
 */
public class ViewPagerFixed extends ViewPager {

	private boolean mScrollable = true;

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false时不响应滑动翻页(setCurrentItem仍可用)
	 */
	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			// Returning false here, and not intercepting, lets the children keep their touches
			// while the pager stays put.
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}
}
