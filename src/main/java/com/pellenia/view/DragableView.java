/*
 * ImageView that follows the finger once a touch moves past the system touch slop, and treats a
 * touch that never passed the slop as a click. Movement is applied as translation deltas. moveBy
 * clamps the view's on-screen position to the screen and keeps its top below the given
 * status/title bar height.
 */
package com.pellenia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可拖动的图片：手指按住后跟随移动，不移出屏幕，
 * 顶部不进入状态栏和标题栏(高度由构造参数给出)。轻点仍按点击处理。
 */
public class DragableView extends ImageView {

	private int mScreenWidth;
	private int mScreenHeight;
	private int mStatusAndTitleBarHeight;
	private int mTouchSlop;
	private float mLastX, mLastY;
	private float mDownX, mDownY;
	private boolean mDragging;
	/**
	 * Reused buffer for getLocationOnScreen, so moveBy does not allocate on each move event.
	 */
	private int[] mLocation = new int[2];

	/**
	 * The bar height is in pixels and sets the lowest allowed top. The other constructors use 0.
	 */
	public DragableView(Activity activity, int statusAndTitleBarHeight) {
		super(activity);
		init(activity, statusAndTitleBarHeight);
	}

	public DragableView(Context context) {
		super(context);
		init(context, 0);
	}

	public DragableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, 0);
	}

	private void init(Context context, int statusAndTitleBarHeight) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mStatusAndTitleBarHeight = statusAndTitleBarHeight;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are screen-based, so they do not shift as the view itself moves.
			mDownX = mLastX = event.getRawX();
			mDownY = mLastY = event.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getRawX();
			float y = event.getRawY();
			// Dragging starts only after moving more than the slop on either axis from the down
			// point, so small jitters still count as a tap.
			if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
				mDragging = true;
			}
			if (mDragging) {
				moveBy(x - mLastX, y - mLastY);
				// The last point advances only while dragging. The first drag step is therefore
				// measured from the down point and includes the slop distance.
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				performClick();
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Every event is consumed, so the parent never receives this touch sequence.
		return true;
	}

	// 按屏幕坐标限制移动范围
	private void moveBy(float dx, float dy) {
		// Works in screen coordinates, then converts the clamped position back into a change in
		// translation. For example, at screen top 100 with bar height 120 and dy −50, top is
		// clamped to 120, and translationY grows by 20.
		getLocationOnScreen(mLocation);
		float left = mLocation[0] + dx;
		float top = mLocation[1] + dy;
		if (left < 0) {
			left = 0;
		}
		if (left + getWidth() > mScreenWidth) {
			left = mScreenWidth - getWidth();
		}
		if (top + getHeight() > mScreenHeight) {
			top = mScreenHeight - getHeight();
		}
		// The top check runs last, so when the view is taller than the room below the bar, staying
		// below the bar wins over staying on screen.
		if (top < mStatusAndTitleBarHeight) {
			top = mStatusAndTitleBarHeight;
		}
		setTranslationX(getTranslationX() + left - mLocation[0]);
		setTranslationY(getTranslationY() + top - mLocation[1]);
	}
}
