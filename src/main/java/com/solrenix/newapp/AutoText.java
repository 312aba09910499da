/*
 * TextView that draws its text itself as a marquee. init captures the text, its width and the view
 * width. Each onDraw while scrolling moves the text 2 px left and invalidates again, so frames
 * keep coming until stopScroll. Before init, it draws like a plain TextView.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 从右向左循环滚动的单行文字(中奖记录)：setText后调init，再startScroll/stopScroll
 */
public class AutoText extends TextView {

	private static final float STEP = 2f;// 每帧移动的像素

	private Paint mPaint;
	private String mText = "";
	private float mTextLength;// 文字宽度
	private float mViewWidth;// 控件宽度
	/**
	 * Offset from the right edge. The text's left edge is drawn at mViewWidth − mStep.
	 */
	private float mStep;// 已滚动的距离
	private boolean mScrolling;

	public AutoText(Context context) {
		super(context);
	}

	public AutoText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按当前文字重新计算，文字从控件右边进入；控件还没布局时按屏幕宽度
	 */
	public void init(WindowManager windowManager) {
		mPaint = getPaint();
		// The TextView's own paint is reused, so font and size match the XML settings.
		mPaint.setColor(getCurrentTextColor());
		mText = getText().toString();
		mTextLength = mPaint.measureText(mText);
		// Before layout, getWidth is 0. That is the case the screen-width fallback covers.
		mViewWidth = getWidth();
		if (mViewWidth == 0 && windowManager != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			mViewWidth = metrics.widthPixels;
		}
		mStep = 0;
		invalidate();
	}

	public void startScroll() {
		mScrolling = true;
		invalidate();
	}

	public void stopScroll() {
		mScrolling = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before init, no marquee state exists, so normal drawing is used.
		if (mPaint == null) {
			super.onDraw(canvas);
			return;
		}
		// Centres the text vertically: ascent is negative, so this moves the baseline down by half
		// the text height from the middle.
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(mText, mViewWidth - mStep, y, mPaint);
		if (!mScrolling) {
			return;
		}
		mStep += STEP;
		// 整段文字移出左边后从右边重新进入
		if (mStep > mViewWidth + mTextLength) {
			mStep = 0;
		}
		// Requesting another frame from inside onDraw is what drives the animation.
		invalidate();
	}
}
