/*
 * Runs the first-install guide: PageUtil builds the page views, and an adapter shows them
 * directly. Tapping any page except the last moves to the next one. The button on the last page
 * opens the login screen and finishes this activity, so the back key cannot return to the guide.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pellenia.NetworkActivity;

import java.util.List;

/**
 * 首次安装的引导页：PageUtil 生成的 5 页，最后一页的按钮进入登录页
 */
public class GuidePageActivity extends NetworkActivity {

	private ViewPager mViewPager;
	/**
	 * The same view instances are kept for the whole activity; the adapter only attaches and
	 * detaches them.
	 */
	private List<View> mPageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_page);

		mPageList = PageUtil.getPageList(this);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mViewPager.setAdapter(new GuidePagerAdapter());

		// 点击一页翻到下一页
		for (int i = 0; i < mPageList.size() - 1; i++) {
			final int next = i + 1;
			mPageList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(next);
				}
			});
		}

		// 只有最后一页带按钮（pager52），点击进入登录
		View button = mPageList.get(mPageList.size() - 1).findViewById(R.id.imgbtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GuidePageActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
			}
		});
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// destroyItem detaches the view, which lets it be added again when the page is
			// revisited, since a view can have only one parent.
			container.addView(mPageList.get(position));
			return mPageList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
