/*
 * ImageView whose measured height is replaced by its measured width after normal measuring. This
 * keeps grid cells square.
 */
package com.pellenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 网格中的正方形图片：高度等于宽度。
 */
public class SquareGridImageView extends ImageView {

	public SquareGridImageView(Context context) {
		super(context);
	}

	public SquareGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareGridImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Overrides whatever height the parent's spec allowed, so a 120 px wide cell is 120 px
		// tall even if the spec offered more or less.
		setMeasuredDimension(width, width);
	}
}
