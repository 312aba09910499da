/*
 * RelativeLayout that is measured as a square by reusing the width constraint for the height.
 */
package com.pellenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形的RelativeLayout：按宽度测量高度(网格单元格)。
 */
public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Because the height spec is replaced before RelativeLayout measures, its children are laid
	 * out within the square bounds too.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度使用与宽度相同的测量规格
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
