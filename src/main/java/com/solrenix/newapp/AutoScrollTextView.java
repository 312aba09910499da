/*
 * TextView showing one digit that can step through 0 to 9 one digit at a time. setTargetNumber
 * works out how many steps end on the target. mStepRunnable then re-posts itself every STEP_TIME
 * ms, moving one digit up or down with a short slide each time, until the count runs out or the
 * given activity is finishing.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 滚动数字(考试分数的个位)：一位数字一格一格地向上(或向下)翻，最后停在目标数字
 */
public class AutoScrollTextView extends TextView {

	private static final long STEP_TIME = 50;// 每翻一格的时间(毫秒)

	public enum Mode {
		UP, DOWN
	}

	private Mode mMode = Mode.UP;
	private Activity mActivity;
	private int mNumber;
	/**
	 * Steps left. mStepRunnable counts it down, and setNumber resets it to 0.
	 */
	private int mSteps;// 还要翻的格数

	private final Runnable mStepRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops quietly, without a final redraw, once no steps remain or the activity is
			// finishing.
			if (mSteps <= 0 || (mActivity != null && mActivity.isFinishing())) {
				return;
			}
			mSteps--;
			// Adding 9 mod 10 steps down by one without a negative result: 0 becomes 9.
			mNumber = (mNumber + (mMode == Mode.UP ? 1 : 9)) % 10;
			showNumber(true);
			postDelayed(this, STEP_TIME);
		}
	};

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 翻动方向；activity 关闭后停止翻动
	 */
	public void setMode(Mode mode, Activity activity) {
		mMode = mode;
		mActivity = activity;
	}

	/**
	 * 立即显示一位数字(停止正在进行的翻动)
	 */
	public void setNumber(int number) {
		removeCallbacks(mStepRunnable);
		mSteps = 0;
		// Normalises to 0 to 9 even for negative input: −3 gives 7 and 23 gives 3.
		mNumber = ((number % 10) + 10) % 10;
		showNumber(false);
	}

	/**
	 * 至少先翻 rounds 格，再继续翻到 target 停下；rounds 为0时直接翻到 target
	 */
	public void setTargetNumber(int rounds, int target) {
		removeCallbacks(mStepRunnable);
		// Example in UP mode from 3 with rounds 10 and target 7: passed 13, rest −6 normalises to
		// 4, so 14 steps land on 7. In DOWN mode from 3 to 7 with no rounds, it takes 6 steps
		// (3,2,1,0,9,8,7).
		int passed = mMode == Mode.UP ? mNumber + rounds : mNumber - rounds;
		int rest = mMode == Mode.UP ? target - passed : passed - target;
		mSteps = rounds + ((rest % 10) + 10) % 10;
		// Posting, rather than calling run directly, makes the first step wait for the message
		// queue. Earlier pending steps were removed above.
		post(mStepRunnable);
	}

	private void showNumber(boolean animate) {
		setText(String.valueOf(mNumber));
		if (animate) {
			// The new digit slides in from half a height below when counting up, or half a height
			// above when counting down.
			float from = mMode == Mode.UP ? 0.5f : -0.5f;
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, from,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(STEP_TIME);
			startAnimation(animation);
		}
	}
}
