/*
 * ImageView that draws normally into an offscreen layer, then erases everything outside the
 * centred inscribed circle before the layer is composited.
 */
package com.pellenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：只显示视图内切圆内的图像。
 */
public class CircularImage extends ImageView {

	private Paint mMaskPaint;
	private Path mMaskPath = new Path();

	public CircularImage(Context context) {
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR makes drawing with this paint erase pixels rather than paint them.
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
		// The offscreen layer limits CLEAR to the image's own pixels. Without it, the erase would
		// punch through to whatever lies behind the view.
		int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// 清除圆以外的部分
		mMaskPath.reset();
		// The radius uses the shorter side, so a 100x60 view gets a circle of radius 30 centred at
		// (50, 30).
		mMaskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Inverse fill makes the path cover everything outside the circle, which is what gets
		// erased.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(sc);
	}
}
