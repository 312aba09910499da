/*
 * Counts down on the main thread: start records an end time on the elapsed-realtime clock and
 * posts mTick, which calls onTick with the time left and reposts itself until the time is up, then
 * calls onFinish. cancel sets a flag and removes pending ticks, and start clears the flag, so the
 * timer can restart from the full length.
 */
package com.pellenia.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：在主线程按interval回调onTick(剩余毫秒)，到时回调onFinish。
 * cancel后可再次start重新计时。
 */
public abstract class CountDownTimerUtil {

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private boolean mCancelled = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			synchronized (CountDownTimerUtil.this) {
				if (mCancelled) {
					return;
				}
				long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (left <= 0) {
					onFinish();
					return;
				}
				long start = SystemClock.elapsedRealtime();
				onTick(left);
				// onTick may call cancel, so the flag is checked again before reposting.
				if (mCancelled) {
					return;
				}
				// 下一次回调时间扣除onTick耗时，且不超过剩余时间
				long delay = Math.min(left, mCountdownInterval) - (SystemClock.elapsedRealtime() - start);
				if (delay < 0) {
					delay = 0;
				}
				mHandler.postDelayed(this, delay);
			}
		}
	};

	public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public synchronized final void cancel() {
		mCancelled = true;
		mHandler.removeCallbacks(mTick);
	}

	public synchronized final CountDownTimerUtil start() {
		mCancelled = false;
		mHandler.removeCallbacks(mTick);
		// A zero or negative length calls onFinish at once on the calling thread without posting.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.post(mTick);
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
