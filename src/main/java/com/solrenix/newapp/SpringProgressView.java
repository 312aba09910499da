/*
 * Draws a horizontal bar with fully rounded ends. A grey track fills the whole view, and a
 * gradient fill on top takes the fraction current divided by maximum, capped at the full width.
 * Both setters trigger a redraw, and one paint and one rectangle are reused for the track and the
 * fill.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向圆角经验条：灰色底条上按 当前值/最大值 画渐变色的进度
 */
public class SpringProgressView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mMaxCount = 100f;
	private float mCurrentCount;

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		mMaxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		mCurrentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A corner radius of half the height makes both ends fully round.
		float round = getHeight() / 2f;
		// 底条
		mPaint.setShader(null);
		// The fill's shader from the previous draw is cleared just above, so the track is painted
		// in a flat colour.
		mPaint.setColor(Color.parseColor("#E5E5E5"));
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, round, round, mPaint);
		// A non-positive maximum or value draws only the track, which also avoids dividing by
		// zero.
		if (mMaxCount <= 0 || mCurrentCount <= 0) {
			return;
		}
		// 进度
		float section = Math.min(mCurrentCount / mMaxCount, 1f);
		// For example, 30 of 100 on a 200px view fills 60px, while 150 of 100 is capped at 200px.
		mRect.set(0, 0, getWidth() * section, getHeight());
		// The gradient spans only the filled width, so both end colours show at any progress.
		mPaint.setShader(new LinearGradient(0, 0, mRect.right, 0, Color.parseColor("#FFD24D"),
				Color.parseColor("#FF8A00"), Shader.TileMode.CLAMP));
		canvas.drawRoundRect(mRect, round, round, mPaint);
	}
}
