/* Stand-in for PullToRefresh's loading header: a one-line bar with a label. It lies over the top of
 * the list, kept laid out but invisible while idle (so it has a height, as Utils.SetRefreshing waits
 * for) and visible with the refreshing label while a refresh runs. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final TextView mLabel;
	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开更新";
	private CharSequence mRefreshingLabel = "正在刷新";

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
		setPadding(0, padding, 0, padding);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.DKGRAY);
		mLabel.setText(mPullLabel);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(INVISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		if (getVisibility() != VISIBLE) {
			mLabel.setText(pullLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		if (getVisibility() == VISIBLE) {
			mLabel.setText(refreshingLabel);
		}
	}

	// A refresh started: the bar shows the refreshing label.
	void refreshing() {
		mLabel.setText(mRefreshingLabel);
		setVisibility(VISIBLE);
	}

	// The refresh ended: back to the idle, invisible bar.
	void reset() {
		setVisibility(INVISIBLE);
		mLabel.setText(mPullLabel);
	}
}
