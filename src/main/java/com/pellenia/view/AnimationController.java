/*
 * Runs show and hide view animations. slideIn, slideInTop and slideInfromright share show, which
 * makes the view visible and starts the animation. slideOut and fadeOut share hide, which keeps
 * the last frame and posts a task on the main-thread handler to set the view GONE after the delay
 * plus the duration.
 */
package com.pellenia.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 视图动画控制：滑入、滑出、淡出。
 * 时长与延迟均为毫秒；滑入时视图变为可见，滑出/淡出结束后视图隐藏(GONE)。
 */
public class AnimationController {

	/**
	 * Bound to the main looper so the GONE task runs on the UI thread whichever thread calls hide.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AnimationController() {
	}

	/** 从底部滑入 */
	public void slideIn(View view, long durationMillis, long delayMillis) {
		// Y runs from one view height below its spot (1f of its own height) back to 0.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		show(view, animation, durationMillis, delayMillis);
	}

	/** 向底部滑出 */
	public void slideOut(View view, long durationMillis, long delayMillis) {
		// Y runs from 0 to one view height down, ending just below its own bounds.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		hide(view, animation, durationMillis, delayMillis);
	}

	/** 从顶部滑入 */
	public void slideInTop(View view, long durationMillis, long delayMillis) {
		// Y starts one view height above its spot.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		show(view, animation, durationMillis, delayMillis);
	}

	/** 从右侧滑入 */
	public void slideInfromright(View view, long durationMillis, long delayMillis) {
		// X starts one view width to the right of its spot.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		show(view, animation, durationMillis, delayMillis);
	}

	/** 淡出 */
	public void fadeOut(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		hide(view, animation, durationMillis, delayMillis);
	}

	private void show(View view, Animation animation, long durationMillis, long delayMillis) {
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		// Set visible before starting, so the first frames are drawn.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	// 已经不可见的视图不再播放隐藏动画；动画结束时清除动画并隐藏视图，
	// 若其间该视图已换成别的动画则不处理。
	private void hide(final View view, final Animation animation, long durationMillis, long delayMillis) {
		if (view.getVisibility() != View.VISIBLE) {
			view.clearAnimation();
			return;
		}
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		// Keeps the final offset or transparency on screen until the posted task sets the view
		// GONE.
		animation.setFillAfter(true);
		view.startAnimation(animation);
		// Fires when the animation should end (startOffset + duration). With duration 300 and
		// delay 100, it fires after 400 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view.getAnimation() == animation) {
					view.clearAnimation();
					view.setVisibility(View.GONE);
				}
			}
		}, durationMillis + delayMillis);
	}
}
