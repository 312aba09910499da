/*
 * Shows a three-page swipeable screen for one drug record, identified by a code and/or id passed
 * in the launching intent. onCreate stores those values in mCode and mId, and the pager adapter
 * then hands them to each page fragment as arguments, so they must be set before the pager first
 * asks for pages. Swiping and tapping the three tab labels both go through initPageText and then
 * highlight one label, which keeps the tabs and the visible page in step. Analytics and push
 * start-up calls run on create, resume and pause.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkFragmentActivity;

public class DrugsActivity extends NetworkFragmentActivity {

	private MyFragmentPageAdapter mAdapter;
	private ViewPager mViewPager;

	private View mKeyView, mDetailView, mArrowView;
	public TextView mTextPage1, mTextPage2, mTextPage3, mTitle;
	private ImageView mArrow;

    /**
     * Intent extra keys: callers put the code under C_ID and the id under D_ID.
     */
    public static final String C_ID = "com.solrenix.app.drugs.cid";
    public static final String D_ID = "com.solrenix.app.drugs.did";
	public String mCode;
	public String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drugs_main);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		MobclickAgent.onEvent(DrugsActivity.this, "startDrugs");
        mArrow = (ImageView) findViewById(R.id.arrow);
		mArrowView = findViewById(R.id.arrowView);
		
		// The arrow area acts as a back button by closing this activity.
		mArrowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DrugsActivity.this.finish();
				
			}
		});
		Intent i = getIntent();
		String did = i.getStringExtra(D_ID);
		String cid = i.getStringExtra(C_ID);
		if (cid != null){
			mCode = cid;
		}
		if (did != null){
			mId = did;
		}
		// With neither extra the screen has nothing to show. finish() only marks the activity to
		// close, so the rest of onCreate still runs.
		if ((cid == null) && (did == null)){
			finish();
		}
		

		mKeyView = findViewById(R.id.key_view);
		mDetailView = findViewById(R.id.detail_view);
	
		mTextPage1 = (TextView) findViewById(R.id.key_text);
		mTextPage2 = (TextView) findViewById(R.id.detail_text);
		mTextPage3 = (TextView) findViewById(R.id.text3);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTitle = (TextView) findViewById(R.id.titlename);

		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new MyFragmentPageAdapter(fm);

		mViewPager.setAdapter(mAdapter);
		// With only three pages, a limit of 3 keeps every page fragment alive, so none is rebuilt
		// when swiping across.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Page 2 changes only its label colour and leaves key_view and detail_view as the
				// last page 0 or 1 set them.
				switch (position) {
				case 0:
					initPageText();
					mKeyView.setVisibility(View.VISIBLE);
					mDetailView.setVisibility(View.GONE);
					
					mTextPage1.setTextColor(getResources().getColor(
							R.color.money1));
					break;
				case 1:
					initPageText();
					mKeyView.setVisibility(View.GONE);
					mDetailView.setVisibility(View.VISIBLE);
					
					mTextPage2.setTextColor(getResources().getColor(
							R.color.money1));
					break;
				case 2:
					initPageText();
				
					mTextPage3.setTextColor(getResources().getColor(
							R.color.money1));
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Tapping a label moves the pager, and the same highlighting as onPageSelected is applied
		// here directly.
		mTextPage1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(0);
				 initPageText();
				 mKeyView.setVisibility(View.VISIBLE);
				 mDetailView.setVisibility(View.GONE);
				 mTextPage1.setTextColor(getResources().getColor(
							R.color.money1));
			}
		});
		mTextPage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(1);
				 initPageText();
				 mKeyView.setVisibility(View.GONE);
				 mDetailView.setVisibility(View.VISIBLE);
				 mTextPage2.setTextColor(getResources().getColor(
							R.color.money1));	
			}
		});
		mTextPage3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(2);
				 initPageText();
				 mTextPage3.setTextColor(getResources().getColor(
							R.color.money1));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when a page has no fragment yet, so the arguments
	 * carry the values of mCode and mId at that time.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {

			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0: {

				Fragment fragment = new MyFragment();
				Bundle data = new Bundle();
				// Every page gets the code under the same key, but the id goes under a different
				// key for each page.
				data.putString("FRAGMENTCID", mCode);
				data.putString("FRAGMENTKEYID", mId);
				fragment.setArguments(data);
				return fragment;
			}
			case 1: {

				MyFragment2 f2 = new MyFragment2();
				Bundle data = new Bundle();
				data.putString("FRAGMENTCID", mCode);
				data.putString("FRAGMENT2KEYID", mId);
				f2.setArguments(data);
				return f2;

			}
			case 2: {
				MyFragment3 f3 = new MyFragment3();
				Bundle data = new Bundle();
				data.putString("FRAGMENTCID", mCode);
				data.putString("FRAGMENTKEY3ID", mId);
				f3.setArguments(data);
				return f3;
			}

			}
			// Not reached while getCount returns 3 and positions stay within 0 to 2.
			return null;
		}
	}

	/**
	 * Resets all three labels to black so that only the label set right after stays highlighted.
	 */
	public void initPageText() {
		mTextPage1.setTextColor(Color.BLACK);
		mTextPage2.setTextColor(Color.BLACK);
		mTextPage3.setTextColor(Color.BLACK);

	}

}
