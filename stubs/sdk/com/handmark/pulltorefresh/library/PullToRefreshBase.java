/* Stand-in for PullToRefresh's PullToRefreshBase: a FrameLayout holding the refreshable view and, over
 * its top, the refresh header (LoadingLayout). There is no pull gesture; a refresh is started by code
 * with setRefreshing(boolean), which shows the header and then calls the OnRefreshListener on the main
 * looper, as a pull would. onRefreshComplete() ends it. Only the members this app calls. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	// Which end can start a refresh. DISABLED: none, the list is a plain list.
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHeaderLayout = new LoadingLayout(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
	}

	// Made once, in the constructor, from the same attributes as this view.
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	// The refresh header. Laid out (with a height) even while idle, when it is invisible.
	public final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	// The stand-in has only the start-side header, so that is what carries the labels.
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return mHeaderLayout;
	}

	public final void setMode(Mode mode) {
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	// Starts a refresh unless one is running or the mode is DISABLED: the header shows the
	// refreshing label and the OnRefreshListener is called next on the main looper. doScroll is
	// accepted as given; the header lies over the list, so there is nothing to scroll.
	public final void setRefreshing(boolean doScroll) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return;
		}
		mRefreshing = true;
		mHeaderLayout.refreshing();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRefreshing && mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	// Ends the running refresh (if any) and hides the header.
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.reset();
	}
}
