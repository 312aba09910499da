/*
 * Arranges adapter items in one row. fillViews rebuilds every item, without recycling, whenever
 * the adapter is set or reports a change. onMeasure gives children unlimited width and adds up
 * their widths into mContentWidth. onLayout places the children edge to edge, and scrolling shifts
 * this view's scroll offset, limited by clamp. Taps pass through to children until the horizontal
 * movement exceeds the touch slop; after that onInterceptTouchEvent takes the gesture and
 * onTouchEvent turns finger movement into scrolling. Selection is not supported.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：把适配器的条目从左到右排成一行，内容比控件宽时可以左右拖动；setEnabled(false)后不能拖动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Updated in every onMeasure; clamp uses it, so before the first measure the scroll range is
	 * 0.
	 */
	private int mContentWidth;// 所有条目的总宽度
	/**
	 * The x position of the previous touch event; each move scrolls by the difference from it.
	 */
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;

	/**
	 * Both change and invalidation rebuild all children from the current adapter.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the previous adapter from triggering rebuilds here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts scrolled to the beginning.
		scrollTo(0, 0);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	// 按适配器重新生成全部条目
	private void fillViews() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// convertView is always null, so every child is created fresh.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// The true flag skips a layout request for each child; the single requestLayout
				// below covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A wrap or match width is measured as UNSPECIFIED, so each item takes its natural
			// width; this is what lets the content be wider than the view.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Height follows the parent spec minus the vertical padding.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(childWidthSpec, childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// For example, three items 200px wide give 600.
		mContentWidth = width;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The scroll position is limited again after each layout, because removed items or a wider
		// view can shrink the valid range.
		scrollTo(clamp(getScrollX()), 0);
	}

	// 滚动距离限制在 0 到 (内容宽度 - 可见宽度) 之间
	private int clamp(int scrollX) {
		// Example: content 600 and visible width 400 give max 200, so 250 becomes 200 and -30
		// becomes 0; content narrower than the view gives max 0.
		int max = Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		return Math.max(0, Math.min(scrollX, max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Resetting mLastX here makes the first scroll step start from where dragging was
			// recognised, not from the down point.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		// Returning true routes the following events to onTouchEvent and sends a cancel to the
		// child that was touched.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			// Taking DOWN makes sure the following MOVE events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left lowers x, which raises scrollX, so the content follows the
			// finger.
			scrollTo(clamp(getScrollX() + (int) (mLastX - ev.getX())), 0);
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
