/*
 * Shows the favorites screen: a themed title bar whose back button closes the activity, a progress
 * bar that starts visible, and one list fragment placed in the fragment_layout container. The
 * spinner is hidden only after the fragment sets frag_one to true and then calls StopShow.
 */
package com.pellenia;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.constant.CommunityXMLColor;

/**
 * 我的收藏：标题栏加Collection1Fragment（收藏的文章列表）。Fragment每次请求结束时置frag_one并调用StopShow。
 */
public class CollectionNewActivity extends NetworkFragmentActivity {
	/**
	 * Set to true by the fragment just before it calls StopShow, and reset there, so a StopShow
	 * call made without the flag leaves the spinner showing.
	 */
	public boolean frag_one = false;
	private ProgressBar mRefreshBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pellenia_collection_new);
		RelativeLayout toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		TextView titlename = (TextView) findViewById(R.id.titlename);
		CommunityXMLColor.setXMLColor(toolsTop, leftarrow, titlename);
		findViewById(R.id.arrowView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mRefreshBar.setVisibility(View.VISIBLE);
		// 重建时FragmentManager会自己恢复Fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_layout, Collection1Fragment.getInstance("collection")).commit();
		}
	}

	/**
	 * 收藏列表加载结束后隐藏标题栏的进度圈
	 */
	public void StopShow() {
		if (frag_one) {
			mRefreshBar.setVisibility(View.GONE);
			frag_one = false;
		}
	}
}
