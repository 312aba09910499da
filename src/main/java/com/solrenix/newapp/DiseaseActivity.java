/*
 * Shows one category screen with three fragment tabs, a point badge on each tab, an auto-advancing
 * banner carousel and an optional link to a topic. onCreate reads the intent extras and the stored
 * user id, then draws the banner and the badges from the category's cached JSON files before any
 * network result arrives. startAllDownload and Get_cate_topicid then fetch fresh data; each valid
 * reply redraws the views and, for banner and badges, rewrites the cache that the next launch
 * reads. A one-second Timer posts to a main-thread Handler, and nextPager moves the banner on
 * every fifth tick. The tab fragments report point deltas through listeners; the activity adds
 * them to mPoints, updates the matching badge, saves the badge texts and returns the total as the
 * result code in finish.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.TopicActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache file names all start with the category id in mCat, so each category keeps its own banner
 * and badge caches in the same directory.
 */
public class DiseaseActivity extends NetworkFragmentActivity {

	/**
	 * Intent extra keys that onCreate reads: category id, title, topic id and the chufang text.
	 */
	public static final String CAT = "com.solrenix.app.DiseaseActivity.cat";
	public static final String TITLE = "com.solrenix.app.DiseaseActivity.title";
	public static final String TOPICID = "com.solrenix.app.DiseaseActivity.topicid";
	/**
	 * Query fragment; Get_cate_topicid appends the category id and the stored user id to it.
	 */
	public static final String GETCATETOPICID = "w.php?action=get_cate_topicid&catid=";
	public static final String CHUFANG = "com.solrenix.app.DiseaseActivity.chufang";

	private View mArrowView;
	/**
	 * Badges for tabs 0, 1 and 2, showing "+N" or hidden when the count is zero.
	 */
	public TextView mRed1, mRed2, mRed3;
	public TextView mMaidianText, mYaozhuText, mLianheText;
	private TextView chufangtext;
	public TextView mXpText;
	public TextView mTitle;
	public View mMaidianView;
	private View mYaozhuView, mLianheView;
	private ViewPager mViewPager;
	private MyFragmentPageAdapter mAdapter;
	private ProgressBar mRefreshBar;
	private String mVersion = "", mUserName = "";
	/**
	 * Set outside this class; StopShow hides the progress bar only once all three are true.
	 */
	public boolean isFinish1 = false, isFinish2 = false, isFinish3 = false;

	private HttpHandler mRedHandler;

	/**
	 * If an extra is absent the field becomes null, and string concatenation in the URLs and file
	 * names then inserts the text "null".
	 */
	private String mCat = "", mTopicId = "", mChufang = "";
	public String mTitleString = "";
	private Timer mTimer;
	private BannerView mBannerView;
	private List<ImageView> mViews;
	private List<View> mDots;
	private String[] mPicUrl;
	private LinearLayout mBanner;
	private ViewPager mBannerViewPager;
	private LinearLayout mPointLayout;
	private LinearLayout mBannerLayout;
	/**
	 * Counts timer ticks since the banner last moved; nextPager resets it to 0 on the fifth tick.
	 */
	private int mBannerMark = 0;
	private int mCurrentPicItem = 0;
	/**
	 * Filled by parseBannerJson; its size drives the banner page count, the dots and the click
	 * targets.
	 */
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private HttpHandler mBannerHandler, mGet_cate_topicidHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		setContentView(R.layout.activity_disease);

		// The stored user id becomes mUserName, the member_phone parameter of every request; it is
		// an empty string when nothing is saved.
		SharedPreferences userinfo = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		MobclickAgent.onEvent(UtilsTool.applicationContext,
				"MoveDiseaseActivity");
		final Intent intent = getIntent();
		mCat = intent.getStringExtra(CAT);
		mTitleString = intent.getStringExtra(TITLE);
		mTopicId = intent.getStringExtra(TOPICID);
		mChufang = intent.getStringExtra(CHUFANG);
		// BannerView inflates its own layout, which is then placed inside the banner_layout
		// container of this screen.
		mBannerView = new BannerView();
		mBannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
		mBannerLayout.addView(mBannerView.mBannerView);
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mMaidianView = findViewById(R.id.maidian_view);
		mYaozhuView = findViewById(R.id.yaozhu_view);
		mLianheView = findViewById(R.id.lianhe_view);
		mMaidianText = (TextView) findViewById(R.id.maidian_text);
		mYaozhuText = (TextView) findViewById(R.id.yaozhu_text);
		mLianheText = (TextView) findViewById(R.id.lianhe_text);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTitle = (TextView) findViewById(R.id.titlename);
		chufangtext = (TextView) findViewById(R.id.chufangtext);
		// TextUtils.isEmpty also treats null as empty, so a missing extra hides the view too.
		if (TextUtils.isEmpty(mChufang)) {
			chufangtext.setVisibility(View.GONE);
		} else {
			chufangtext.setText(mChufang);
		}

		mXpText = (TextView) findViewById(R.id.xp_text);
		mXpText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses mTopicId at click time, so a value that Get_cate_topicid has since received
				// replaces the one from the intent.
				Intent it = new Intent(DiseaseActivity.this, TopicActivity.class);
				it.putExtra("com.solrenix.app.TopicActivity.TOPID", mTopicId);
				it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
				startActivity(it);
			}
		});
		// Initial state comes from the intent; the topic id request may change it later.
		if (TextUtils.isEmpty(mTopicId) || mTopicId.equals("0")) {
			mXpText.setVisibility(View.GONE);
		} else {
			mXpText.setVisibility(View.VISIBLE);
		}

		// Asynchronous; its callback may replace mTopicId and change the link's visibility after
		// the screen is shown.
		Get_cate_topicid();
		mTitle.setText(mTitleString);
		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new MyFragmentPageAdapter(fm);
		mViewPager.setAdapter(mAdapter);
		mRed1 = (TextView) findViewById(R.id.maidian_red_text);
		mRed2 = (TextView) findViewById(R.id.yaozhu_red_text);
		mRed3 = (TextView) findViewById(R.id.lianhe_red_text);
		// Only the last value, 2, stays in effect; with three pages it keeps both neighbours of
		// any page alive, so all three fragments stay created.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Each case first turns all three tab labels black, then highlights the selected
				// label and shows only its indicator view.
				switch (page) {
				case 0:
					initPageText();
					mMaidianView.setVisibility(View.VISIBLE);
					mMaidianText
							.setTextColor(getResources().getColor(R.color.money1));
					mYaozhuView.setVisibility(View.GONE);
					mLianheView.setVisibility(View.GONE);
					break;
				case 1:
					initPageText();
					mLianheView.setVisibility(View.GONE);
					mYaozhuView.setVisibility(View.VISIBLE);
					mYaozhuText.setTextColor(getResources().getColor(R.color.money1));
					mMaidianView.setVisibility(View.GONE);
					break;
				case 2:
					initPageText();
					mYaozhuView.setVisibility(View.GONE);
					mMaidianView.setVisibility(View.GONE);
					mLianheView.setVisibility(View.VISIBLE);
					mLianheText.setTextColor(getResources().getColor(R.color.money1));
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

		// Leaves through the finish override, so the collected points are still returned.
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点文字

		mMaidianText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting the page that is already shown does not fire onPageSelected, so the
				// label color is also set here.
				mViewPager.setCurrentItem(0);
				initPageText();
				mMaidianText.setTextColor(getResources().getColor(R.color.money1));
			}
		});
		mYaozhuText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				initPageText();
				mYaozhuText.setTextColor(getResources().getColor(R.color.money1));
			}
		});
		mLianheText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
				initPageText();
				mLianheText.setTextColor(getResources().getColor(R.color.money1));
			}
		});
		// The cached banner goes in first so the carousel appears before the network replies; a
		// cache that fails to parse leaves mBannerList as it was, because the JSONException is
		// caught.
		parseBannerJson(Utils.getContentFromCacheFile(mCat + "diseasebanner.json",
				getApplicationContext()));
		setBannerPager();
		// Started after the cached views are built; successful replies rebuild the same views.
		startAllDownload();
		parseRedJson(Utils.getContentFromCacheFile(mCat + "diseasered.json",
				getApplicationContext()));
		// TimerTask runs on a background thread, so it only posts a message and the handler
		// touches the pager on the main thread. First tick comes after 1000 ms, then one every
		// 1000 ms.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					// what = 1 is the only case mTimerHandler handles.
					message.what = 1;
					mTimerHandler.sendMessage(message);
				}
			}, 1000, 1000);
		}

	}

	// 获取分类对应的 topic id
	public void Get_cate_topicid() {
		// The download target lives in the app's internal files directory, named with the category
		// id as a prefix.
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mGet_cate_topicidHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/" + GETCATETOPICID + mCat + "&member_phone="
						+ mUserName,
				path + "/" + mCat + "Get_cate_topicid.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String vString = responseInfo.result;

						try {
							// A body that is not JSON throws, is caught, and leaves the current
							// topic id and link visibility unchanged.
							JSONObject jsonObject = new JSONObject(vString);
							if (jsonObject.has("topic_id")) {
								// The server value replaces the topic id from the intent. An
								// empty value or "0" hides the link.
								mTopicId = jsonObject.getString("topic_id");
								if (TextUtils.isEmpty(mTopicId) || mTopicId.equals("0")) {
									mXpText.setVisibility(View.GONE);
								} else {
									mXpText.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Starts two independent requests, badges and banner; they may finish in either order, and
	 * each one only touches its own views and cache.
	 */
	private void startAllDownload() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// The cat1, cat2 and cat3 values are fixed in the query; only cat, version and
		// member_phone vary.
		mRedHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/" + "w.php?action=articledrugjifen&cat=" + mCat
						+ "&cat1=183&cat2=184&cat3=173" + "&version="
						+ mVersion + "&member_phone=" + mUserName, path + "/"
						+ mCat + "diseasereddown.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is read back through Utils.getContentFromCacheFile under the
						// same name that was given as the download target, not taken from
						// responseInfo.
						String v = Utils.getContentFromCacheFile(mCat
								+ "diseasereddown.json",
								getApplicationContext());
						// Only text that passes isJson redraws the badges and is copied to
						// diseasered.json, the file onCreate reads next time; a bad download keeps
						// the previous cache.
						if (MainActivityNew.isJson(v)) {
							parseRedJson(v);
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							saveText(v, path, mCat + "diseasered.json");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		// banner
		mBannerHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/" + "w.php?action=get_newbanner&cat=" + mCat
						+ "&version=" + mVersion + "&member_phone=" + mUserName,
				path + "/" + mCat + "diseasebannerdownload.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Same pattern as the badge download: read back the downloaded file, and
						// only valid JSON replaces the cached banner.
						String v = Utils.getContentFromCacheFile(mCat
								+ "diseasebannerdownload.json",
								getApplicationContext());
						if (MainActivityNew.isJson(v)) {
							// Parse before rebuilding: setBannerPager builds its pages from
							// mBannerList.
							parseBannerJson(v);
							setBannerPager();
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							saveText(v, path, mCat + "diseasebanner.json");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * Rebuilds the carousel from mBannerList; it runs once from the cache in onCreate and again
	 * after each successful banner download.
	 */
	private void setBannerPager() {
		mBanner = mBannerView.mBanner;
		mDots = new ArrayList<View>();
		mPointLayout = mBannerView.mPointLayout;
		mBannerViewPager = mBannerView.mViewPager;

		// An empty list hides the whole carousel, so no pager, dots or clicks are set up.
		if (mBannerList.size() != 0) {
			mBannerView.mBannerView.setVisibility(View.GONE);
			// mPicUrl and mViews keep the same index order as mBannerList, which the adapter and
			// the click handler rely on.
			mPicUrl = new String[mBannerList.size()];
			for (int i = 0; i < mBannerList.size(); i++) {
				mPicUrl[i] = mBannerList.get(i).pic;
			}

			mViews = new ArrayList<ImageView>();

			// The same stub drawable is shown while loading, for an empty URI and on failure;
			// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loader720)
					.showImageForEmptyUri(R.drawable.loader720)
					.showImageOnFail(R.drawable.loader720).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView imageView = new ImageView(getApplicationContext());
				try {
					ImageLoader.getInstance().displayImage(mPicUrl[i],
							imageView, options);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("", imageView,
							options);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mViews.add(imageView);
			}

			// 添加小图标
			mPointLayout.removeAllViews();
			mDots.clear();
			// One dot per banner with the first one on; with a single banner no dots are added.
			// For three banners: on, off, off.
			for (int i = 0; i < mBannerList.size(); i++) {
				if ((mBannerList.size() - 1) == 0) {
					mPointLayout.removeAllViews();
				} else if (i == 0) {
					pointon pointonitem = new pointon();
					View pointonview = pointonitem.mPointon;
					mPointLayout.addView(pointonview);
				} else {
					pointoff pointoffitem = new pointoff();
					View pointoffview = pointoffitem.mPointoff;
					mPointLayout.addView(pointoffview);
				}
			}

			// 设置适配器
			mBannerViewPager
					.setAdapter(new com.solrenix.newapp.DiseaseActivity.MyPagerAdapter());

			// 页面改变监听
			mBannerViewPager
					.setOnPageChangeListener(new MyPageChangeListener());
			// The carousel was hidden at the top of this branch and is shown only now, after pages
			// and dots are ready.
			mBannerView.mBannerView.setVisibility(View.VISIBLE);
		} else {
			mBannerView.mBannerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Pages are the prebuilt ImageViews in mViews; the count comes from mBannerList, so the two
	 * lists must be rebuilt together.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt view and returns that same view, so the identity check in
		 * isViewFromObject matches it.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));

			mViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the pager's current item instead of position; for the visible page
					// they are the same. A banner with an empty url does nothing on click.
					int pagernum = mBannerViewPager.getCurrentItem();

					if(!TextUtils.isEmpty(mBannerList.get(pagernum).url)){
						MobclickAgent.onEvent(
								DiseaseActivity.this.getApplicationContext(),
								"bannerUrl", mBannerList.get(pagernum).url);
						// Opens the banner link with the screen title and the banner picture; the
						// click is first logged to analytics with the url.
						Utils.openUrl(DiseaseActivity.this,
								mBannerList.get(pagernum).url, mTitleString, 0,
								"0", "", mBannerList.get(pagernum).pic);
					}
				}
			});

			return mViews.get(position);
		}

		/**
		 * Only detaches the view; it stays in mViews and is added again when the page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			// 用于移除导航时出现的View
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Returns null, so no adapter state is saved or restored.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// Rebuild the indicator dots for the selected page
		@Override
		public void onPageSelected(int position) {
			// Re-inflates every dot on each selection. Example: three banners and position 2 give
			// off, off, on.
			mPointLayout.removeAllViews();
			mDots.clear();
			for (int i = 0; i < mBannerList.size(); i++) {
				if (i == position) {
					pointon pointonitem = new pointon();
					View pointonview = pointonitem.mPointon;
					mPointLayout.addView(pointonview);
				} else {
					pointoff pointoffitem = new pointoff();
					View pointoffview = pointoffitem.mPointoff;
					mPointLayout.addView(pointoffview);
				}
			}
		}

		// This method will be invoked when the current page is scrolled
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		// Called when the scroll state changes
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Called once per second; moves the banner on every fifth call, one step every five seconds.
	 * Example with three banners on page 2: the fifth tick wraps to page 0. A manual swipe does
	 * not reset the count.
	 */
	private void nextPager() {

		mBannerMark = mBannerMark + 1;
		int nowPagerNum = mBannerViewPager.getCurrentItem();

		if (mBannerMark == 5) {
			if (nowPagerNum == mBannerList.size() - 1) {
				mBannerViewPager.setCurrentItem(0);
				mBannerMark = 0;
			} else {
				mBannerViewPager.setCurrentItem(nowPagerNum + 1);
				mBannerMark = 0;
			}
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may change the views.
	 */
	private Handler mTimerHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				nextPager();
				break;
			}
		}
	};

	/**
	 * Each key is optional: a missing key leaves that badge unchanged, and zero hides it with
	 * INVISIBLE, which keeps its space in the layout. optInt gives 0 for a value it cannot read as
	 * a number.
	 */
	private void parseRedJson(String v) {
		JSONObject json;
		try {
			json = new JSONObject(v);
			int red1, red2, red3;
			if (json.has("pointone")) {
				red1 = json.optInt("pointone");
				if (red1 != 0) {
					mRed1.setVisibility(View.VISIBLE);
					mRed1.setText("+" + red1);
				} else {
					mRed1.setVisibility(View.INVISIBLE);
				}
			}
			if (json.has("pointtow")) {
				red2 = json.optInt("pointtow");
				if (red2 != 0) {
					mRed2.setVisibility(View.VISIBLE);
					mRed2.setText("+" + red2);
				} else {
					mRed2.setVisibility(View.INVISIBLE);
				}
			}
			if (json.has("pointthree")) {
				red3 = json.optInt("pointthree");
				if (red3 != 0) {
					mRed3.setVisibility(View.VISIBLE);
					mRed3.setText("+" + red3);
				} else {
					mRed3.setVisibility(View.INVISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseBannerJson(String v) {
		JSONObject json;
		try {
			json = new JSONObject(v);
			// The list is cleared only after the "first" array parses, so a reply without it, or
			// with an unreadable one, keeps the previous banners.
			if (json.has("first")) {
				String firstArrayString = json.getString("first");
				JSONArray firstArray = new JSONArray(firstArrayString);
				mBannerList.clear();
				for (int i = 0; i < firstArray.length(); i++) {
					JSONObject obj = firstArray.getJSONObject(i);
					Banner item = new Banner();
					if (obj.has("pic")) {
						// Fields missing from an entry keep the empty-string defaults of Banner.
						item.pic = UtilsTool.getFinalPicUrl(obj.getString("pic"));
					}
					if (obj.has("url")) {
						item.url = Utils.getFinalUrl(obj, getApplicationContext());
					}
					if (obj.has("topicid")) {
						item.topicid = obj.getString("topicid");
					}
					mBannerList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields default to "" rather than null, so the isEmpty check in the click handler skips
	 * banners without a url.
	 */
	public class Banner {
		public String pic = "";
		public String url = "";
		public String topicid = "";

		public Banner() {

		}
	}

	/**
	 * Each instance inflates a new dot view with no parent, since a view can belong to only one
	 * parent layout.
	 */
	private class pointon {
		public View mPointon;

		public pointon() {
			mPointon = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.banner_point_on, null);
		}
	}

	private class pointoff {
		public View mPointoff;

		public pointoff() {
			mPointoff = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.banner_point_off, null);
		}
	}

	/**
	 * Writes the text as UTF-8 to path/string and replaces any existing file; the directory is
	 * created first if needed. Errors are printed and swallowed.
	 */
	private void saveText(String changejson, String path, String string) {

		// 文件路径
		String filePath = path + "/" + string;
		String state = Environment.getExternalStorageState();
		// 创建目录
		File dirs = new File(path);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		// 创建文件
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filePath));
			fos.write(new String(changejson).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Flush and close each have their own try, so a failed flush still lets close run.
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The timer is cancelled and pending tick messages are removed, so a queued tick cannot move
	 * the pager after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimerHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Resets all three tab labels to black before one of them is highlighted again.
	 */
	public void initPageText() {
		mMaidianText.setTextColor(Color.parseColor("#000000"));
		mYaozhuText.setTextColor(Color.parseColor("#000000"));
		mLianheText.setTextColor(Color.parseColor("#000000"));
	}

	/**
	 * Hides the bar only when all three flags are set, then clears them, so a later round again
	 * needs all three.
	 */
	public void StopShow() {
		if (isFinish1 && isFinish2 && isFinish3) {
			mRefreshBar.setVisibility(View.GONE);
			isFinish1 = false;
			isFinish2 = false;
			isFinish3 = false;
		}
	}

	/**
	 * Stores the current badge texts, such as "+5", under the same name that onCreate reads back
	 * with parseRedJson.
	 */
	private void savePointJSON() {
		try {
			JSONObject json = new JSONObject();
			json.put("pointone", mRed1.getText().toString());
			json.put("pointtow", mRed2.getText().toString());
			json.put("pointthree", mRed3.getText().toString());
			Utils.savejSONToCacheFile(json, mCat + "diseasered.json",
					getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sum of the point deltas from all three fragments; for example +3, +2 and -1 give 4, which
	 * finish returns as the result code.
	 */
	private int mPoints = 0;

	/**
	 * Routes Back through finish so the result code is set there too.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// setResult must come before super.finish, or the calling activity does not receive the
		// points.
		setResult(mPoints);
		super.finish();
	}

	/**
	 * Inflates the banner layout with no parent and looks up its child views once, in the
	 * constructor.
	 */
	private class BannerView {
		public LinearLayout mBanner;
		public LinearLayout mPointLayout;
		public ViewPager mViewPager;
		public View mBannerView;

		public BannerView() {
			mBannerView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.banner_layout, null);
			viewfinder();
		}

		public void viewfinder() {
			mBanner = (LinearLayout) mBannerView
					.findViewById(R.id.banner_layout);
			mPointLayout = (LinearLayout) mBannerView
					.findViewById(R.id.point_Layout);
			mViewPager = (ViewPager) mBannerView
					.findViewById(R.id.showview_virepager);
		}
	}

	/**
	 * Three fixed pages; the position sets both the fragment class and which badge its point
	 * changes update.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return 3;
		}

		/**
		 * Called only when the fragment manager has no fragment for the position; each listener
		 * adds the delta to mPoints, adjusts the badge and saves the badge texts.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = Disease1FragmentPager.getInstance(mCat);
				((Disease1FragmentPager) fragment)
						.setOnPoints1ChangedListening(new Disease1FragmentPager.OnPoints1ChangedListening() {

							@Override
							public void Points1ChangedListening(
									int iPointsChanged1) {
								mPoints = mPoints + iPointsChanged1;
								Utils.changePointTextviewByDeltaPoint(mRed1, iPointsChanged1);
								savePointJSON();
							}
						});
				break;
			case 1:
				Disease2FragmentPager f = Disease2FragmentPager
						.getInstance(mCat);
				f.setOnPoints2ChangedListening(new Disease2FragmentPager.OnPoints2ChangedListening() {

					@Override
					public void Points2ChangedListening(int iPointsChanged2) {
						mPoints = mPoints + iPointsChanged2;
						Utils.changePointTextviewByDeltaPoint(mRed2, iPointsChanged2);
						savePointJSON();
					}
				});
				fragment = f;
				break;
			case 2:
				Disease3FragmentPager f3 = Disease3FragmentPager
						.getInstance(mCat);
				f3.setOnPoints3ChangedListening(new Disease3FragmentPager.OnPoints3ChangedListening() {

					@Override
					public void Points3ChangedListening(int iPointsChanged3) {
						mPoints = mPoints + iPointsChanged3;
						Utils.changePointTextviewByDeltaPoint(mRed3, iPointsChanged3);
						savePointJSON();
					}
				});

				fragment = f3;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments skip getItem, so the listeners are attached here as well.
			Object item = super.instantiateItem(container, position);
			// The fragment's class picks the badge it updates: the page-1 class updates mRed1,
			// page 2 mRed2, page 3 mRed3.
			if (item instanceof Disease1FragmentPager) {
				((Disease1FragmentPager) item).setOnPoints1ChangedListening(new Disease1FragmentPager.OnPoints1ChangedListening() {

					@Override
					public void Points1ChangedListening(int iPointsChanged1) {
						mPoints = mPoints + iPointsChanged1;
						Utils.changePointTextviewByDeltaPoint(mRed1, iPointsChanged1);
						savePointJSON();
					}
				});
			} else if (item instanceof Disease2FragmentPager) {
				((Disease2FragmentPager) item).setOnPoints2ChangedListening(new Disease2FragmentPager.OnPoints2ChangedListening() {

					@Override
					public void Points2ChangedListening(int iPointsChanged2) {
						mPoints = mPoints + iPointsChanged2;
						Utils.changePointTextviewByDeltaPoint(mRed2, iPointsChanged2);
						savePointJSON();
					}
				});
			} else if (item instanceof Disease3FragmentPager) {
				((Disease3FragmentPager) item).setOnPoints3ChangedListening(new Disease3FragmentPager.OnPoints3ChangedListening() {

					@Override
					public void Points3ChangedListening(int iPointsChanged3) {
						mPoints = mPoints + iPointsChanged3;
						Utils.changePointTextviewByDeltaPoint(mRed3, iPointsChanged3);
						savePointJSON();
					}
				});
			}
			return item;
		}
	}
}
