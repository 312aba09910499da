/*
 * Detects the soft keyboard from size changes: when the height changes while the width stays the
 * same, the new height decides shown or hidden, and the listener is called in a runnable posted
 * after the current layout pass.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的根布局：窗口因键盘变矮时回调 -3，恢复高度时回调 -2
 */
public class KeyboardLayout extends RelativeLayout {

	private static final int KEYBOARD_STATE_SHOW = -3;// 键盘弹出
	private static final int KEYBOARD_STATE_HIDE = -2;// 键盘收起

	private onKybdsChangeListener mListener;

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局或横竖屏切换(宽度变化)不算键盘变化
		if (mListener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// A smaller height means the keyboard appeared; for example 1800 to 1000 reports -3.
		final int state = h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		// 回调里会增删子View，放到本次布局之后执行
		post(new Runnable() {
			@Override
			public void run() {
				// Checked again because the listener can be removed before the posted runnable
				// runs.
				if (mListener != null) {
					mListener.onKeyBoardStateChange(state);
				}
			}
		});
	}
}
