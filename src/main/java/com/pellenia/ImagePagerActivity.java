/*
 * Shows a swipeable pager over the image_urls list, one ImageDetailFragment per URL, opening at
 * image_index. The page-change listener and setIndicator keep the "n/total" label in step, and the
 * current page is saved in the instance state so a recreated activity returns to it rather than to
 * the intent's index.
 */
package com.pellenia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 看大图：每页一个ImageDetailFragment，底部显示“当前/总数”。点图片关闭。
 */
public class ImagePagerActivity extends NetworkFragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager mPager;
	private TextView mIndicator;
	private ArrayList<String> mUrls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pellenia_image_pager);
		int position = getIntent().getIntExtra("image_index", 0);
		mUrls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		// A missing extra gives an empty pager instead of a null list in the adapter and
		// indicator.
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setIndicator(arg0);
			}
		});
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(position);
		// Reads the current item back rather than using position, because ViewPager clamps an
		// out-of-range index.
		setIndicator(mPager.getCurrentItem());
	}

	private void setIndicator(int position) {
		// Positions are zero-based, so the third of five images shows "3/5".
		mIndicator.setText((position + 1) + "/" + mUrls.size());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(mUrls.get(position));
		}
	}
}
