/*
 * Reports scroll position to one OnScrollListener: onTop at offset 0, onBottom once the content's
 * end is in view, and onScroll with a direction otherwise.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能回调滚到顶部、滚动中、滚到底部的ScrollView(滚到底部时加载下一页)
 */
public class MyScrollView extends ScrollView {

	private View mView;// 滚动的内容
	private OnScrollListener mOnScrollListener;

	public interface OnScrollListener {
		void onTop();

		/**
		 * @param direct 1 向下滚(内容上移)，-1 向上滚
		 */
		void onScroll(int direct);

		void onBottom();
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取得滚动的内容View(第一个子View)
	 */
	public View getView() {
		// Caches the first child so onScrollChanged uses it instead of looking it up each time.
		mView = getChildAt(0);
		return mView;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null) {
			return;
		}
		View view = mView != null ? mView : getChildAt(0);
		if (t <= 0) {
			mOnScrollListener.onTop();
		} else if (view != null
				&& t >= view.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom())) {
			mOnScrollListener.onBottom();
		} else {
			// 1 when the offset grew since the last call, -1 otherwise.
			mOnScrollListener.onScroll(t > oldt ? 1 : -1);
		}
	}
}
