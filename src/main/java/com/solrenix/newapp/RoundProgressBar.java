/*
 * Draws a round countdown indicator: a grey base ring, an arc for progress out of 100 in the text
 * color, and centered text. Setters clamp or normalize their input and invalidate, and onDraw
 * derives all geometry from the current view size.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环倒计时进度条：灰色底环上画进度弧(0-100)，中间显示文字(剩余秒数)
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;
	private String mText = "";
	private int mTextColor = Color.parseColor("#2D82FE");

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 draws a full ring and -5 none.
		mProgress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	public void setText(String text) {
		// Null becomes "" so measureText and drawText in onDraw get a string.
		mText = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	/**
	 * 文字和进度弧的颜色
	 */
	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The ring is a twelfth of the smaller side, at least 4 px, and the radius subtracts half
		// of it so the stroke stays inside the view: 120 px gives ring 10 and radius 55.
		float ringWidth = Math.max(4, size / 12);
		float radius = size / 2 - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		// 底环
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawCircle(cx, cy, radius, mPaint);
		// 进度弧，从正上方顺时针
		mPaint.setColor(mTextColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90 degrees, the top; progress 25 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
		// 中间文字
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(radius * 0.8f);
		float textWidth = mPaint.measureText(mText);
		// Subtracting half of descent plus ascent centers the text vertically on cy.
		canvas.drawText(mText, cx - textWidth / 2, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
