/*
 * ImageView that draws into an offscreen layer, then erases the area outside a rounded rectangle
 * that fills the view. The corner radius is fixed at 6 dp and converted to pixels once at
 * construction.
 */
package com.pellenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：四角按固定半径(6dp)裁成圆角。
 */
public class RoundAngleImageView extends ImageView {

	private float mRadius;
	private Paint mMaskPaint;
	private Path mMaskPath = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts dp to px: at density 2.0 the radius is 12 px.
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// saveLayer with an empty size has nothing to draw into, so drawing is skipped.
		if (w == 0 || h == 0) {
			return;
		}
		// The layer limits the CLEAR erase to the image itself instead of punching through to what
		// lies behind the view.
		int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// 清除圆角矩形以外的部分
		mRect.set(0, 0, w, h);
		mMaskPath.reset();
		mMaskPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Inverse fill selects the four corner areas outside the rounded rectangle for erasing.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(sc);
	}
}
