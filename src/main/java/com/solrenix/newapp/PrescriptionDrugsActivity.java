/*
 * Shows a prescription-drug category screen with a title bar, an auto-rotating banner carousel,
 * and a three-tab ViewPager of PrescriptionFragmentPager pages whose tab badges show point counts.
 * init reads the launch extras and the saved user id. It fills the banner and badges from cached
 * JSON files named after the category, then starts downloads whose valid results redraw the same
 * views and replace those cache files. A Timer ticks each second onto a main-thread Handler, and
 * every fifth tick advances the banner. Point changes reported by the fragments update the badges,
 * are saved back to the badge cache and are summed into the result code set in finish.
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

/**处方药界面*/
public class PrescriptionDrugsActivity extends NetworkFragmentActivity {
	/**
	 * App version and saved user id; both are appended as query parameters to every download URL
	 * built in this class.
	 */
	private String mVersion= "";
	private String mUserName = "";
	/**
	 * All three must be true before StopShow hides the refresh bar; StopShow then sets them back
	 * to false for the next round.
	 */
	public boolean isFinish1 = false;
	public boolean isFinish2 = false;
	public boolean isFinish3 = false;

	private MyFragmentPageAdapter mAdapter;
	private View mArrowView;
	private TextView chufangtext;
	private String mCat = "";
	/**
	 * Topic opened by the mXpText entry; it starts as the launch extra and may be replaced by the
	 * get_cate_topicid response.
	 */
	private String mTopicId = "";
	public String mTitleString = "";
	private String mChufang = "";
	public TextView mTitle;
	public TextView mRed1;
	public TextView mRed2;
	public TextView mRed3;
	public TextView mLianheText;
	public View mMaidianView;
	private View mYaozhuView;
	private View mLianheView;
	public TextView mMaidianText;
	public TextView mYaozhuText;
	private ProgressBar mRefreshBar;
	public TextView mXpText;

	//服务器连接
	private HttpHandler mGet_cate_topicidHandler;
	/**
	 * Handles for the badge-points and banner downloads started in startAllDownload.
	 */
	private HttpHandler mRedHandler;
	private HttpHandler mBannerHandler;

	//界面标示
	public static final String TITLE = "com.solrenix.app.PrescriptionDrugsActivity.title";
	public static final String CAT = "com.solrenix.app.PrescriptionDrugsActivity.cat";
	public static final String TOPICID = "com.solrenix.app.PrescriptionDrugsActivity.topicid";
	public static final String CHUFANG = "com.solrenix.app.PrescriptionDrugsActivity.chufang";

	/**
	 * Path and query prefix of the topic lookup; the category id is appended directly after
	 * "catid=".
	 */
	public static final String GETCATETOPICID = "w.php?action=get_cate_topicid&catid=";

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prescription_drugs);
		MobclickAgent.onEvent(UtilsTool.applicationContext,
				"MoveDiseaseActivity");

		init();
	}

	private void init(){
		// Reads the stored login from the "userid" preferences file; an empty id yields an empty
		// member_phone parameter in the requests.
		SharedPreferences userinfo = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		Intent intent = getIntent();
		mCat = intent.getStringExtra(CAT);
		mTitleString = intent.getStringExtra(TITLE);
		mTopicId = intent.getStringExtra(TOPICID);
		mChufang = intent.getStringExtra(CHUFANG);
		mBannerView = new BannerView();
		mBannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
		mBannerLayout.addView(mBannerView.mBannerView);

		mRefreshBar = (ProgressBar)findViewById(R.id.refresh_bar);
		mMaidianView = findViewById(R.id.maidian_view);
		mYaozhuView = findViewById(R.id.yaozhu_view);
		mLianheView = findViewById(R.id.lianhe_view);
		mMaidianText = (TextView)findViewById(R.id.maidian_text);
		mYaozhuText = (TextView)findViewById(R.id.yaozhu_text);
		mLianheText = (TextView)findViewById(R.id.lianhe_text);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mTitle = (TextView) findViewById(R.id.titlename);
		chufangtext = (TextView)findViewById(R.id.chufangtext);
		// With no prescription note the label is removed from the layout rather than left blank.
		if(TextUtils.isEmpty(mChufang)){
			chufangtext.setVisibility(View.GONE);
		}else{
			chufangtext.setText(mChufang);
		}
		mXpText = (TextView) findViewById(R.id.xp_text);
		mXpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener reads mTopicId at click time, so a topic id delivered later by
				// Get_cate_topicid is the one opened.
				Intent it = new Intent(PrescriptionDrugsActivity.this,TopicActivity.class);
				it.putExtra("com.solrenix.app.TopicActivity.TOPID", mTopicId);
				it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
				startActivity(it);
			}
		});
		// An empty id or "0" means the category has no topic, so the entry is hidden.
		if(TextUtils.isEmpty(mTopicId)||mTopicId.equals("0")){
			mXpText.setVisibility(View.GONE);
		}else{
			mXpText.setVisibility(View.VISIBLE);
		}

		// Runs after mXpText is bound because its success callback changes that view's visibility.
		Get_cate_topicid();
		mTitle.setText(mTitleString);
		FragmentManager fm = getSupportFragmentManager();
		// FragmentPagerAdapter asks getItem only for pages the FragmentManager does not already
		// hold, so the listeners below are attached when a fragment is first created.
		mAdapter = new MyFragmentPageAdapter(fm);
		mViewPager.setAdapter(mAdapter);
		// Badges are bound here, before parseDiseaseRedJson below writes into them.
		mRed1= (TextView) findViewById(R.id.maidian_red_text);
		mRed2= (TextView) findViewById(R.id.yaozhu_red_text);
		mRed3= (TextView) findViewById(R.id.lianhe_red_text);
		mViewPager.setOffscreenPageLimit(0);

		mViewPager.setOffscreenPageLimit(1);
		// The final limit of 2 keeps both neighbours of any page alive, so all three fragments
		// stay loaded together.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				// Each case resets all tab colours, then shows only the selected tab's underline
				// view and colours its text; swipes and tab clicks both end here.
				switch (i) {
					case 0:
						initPageText();
						mMaidianView.setVisibility(View.VISIBLE);
						mMaidianText.setTextColor(getResources().getColor(R.color.money1));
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
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});


		// topbar组件初始化
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// bottombar组件初始化
		mMaidianText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The click also colours its own text because onPageSelected does not fire when
				// the tapped tab is already current.
				mViewPager.setCurrentItem(0);
				initPageText();
				mMaidianText.setTextColor(getResources().getColor(R.color.money1));
			}
		});
		mYaozhuText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(1);
				initPageText();
				mYaozhuText.setTextColor(getResources().getColor(R.color.money1));

			}
		});
		mLianheText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(2);
				initPageText();
				mLianheText.setTextColor(getResources().getColor(R.color.money1));
			}
		});

		// Cached banners are parsed and shown first, so the carousel has content before the
		// download in startAllDownload replaces it.
		parseBannerJson(Utils.getContentFromCacheFile(mCat+"diseasebanner.json", getApplicationContext()));
		setBannerPager();
		startAllDownload();
		// Fills the badges from the last saved counts; savePointJSON and a successful points
		// download both write this file.
		parseDiseaseRedJson(Utils.getContentFromCacheFile(mCat
				+ "diseasered.json", getApplicationContext()));

		// The timer posts message 1 every 1000 ms after a 1000 ms delay. Posting through
		// mTimerHandler moves nextPager from the timer thread onto the main thread, where view
		// changes are allowed.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					Message message = new Message();
					message.what = 1;
					mTimerHandler.sendMessage(message);
				}
			}, 1000, 1000);
		}
	}

	public void Get_cate_topicid(){
		String path = this.getApplicationContext().getFilesDir().getAbsolutePath();
		// The response is also written to a per-category file, but onSuccess parses
		// responseInfo.result directly; a failure leaves the topic entry as init set it.
		mGet_cate_topicidHandler = Http.doApiDownloading("https://api.pharmacy-app.example/wap/"+GETCATETOPICID+mCat+"&member_phone="+mUserName,path + "/"+mCat+"Get_cate_topicid.json", this, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String s = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(s);
					// A missing topic_id leaves mTopicId and the entry's visibility unchanged.
					// As in init, an empty id or "0" hides the entry here.
					if(jsonObject.has("topic_id")){
						mTopicId = jsonObject.getString("topic_id");
						if(TextUtils.isEmpty(mTopicId)||mTopicId.equals("0")){
							mXpText.setVisibility(View.GONE);
						}else{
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

	//解析出的图片url
	private String mPicUrl[];
	private List<ImageView> mViews;
	private List<View> mDots;

	private ViewPager mBannerViewPager;
	/**
	 * Parsed banners, in server order; its size is the page count of MyPagerAdapter and the number
	 * of dots.
	 */
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private BannerView mBannerView;
	private LinearLayout mPointLayout;
	private LinearLayout mBanner, mBannerLayout;
	/**
	 * One carousel entry: picture URL, link opened on tap, and topic id, each empty when the JSON
	 * lacks it.
	 */
	public class Banner{
		public String pic = "";
		public String url = "";
		public String topicid = "";
	}

	/**
	 * Serves the prebuilt ImageViews in mViews, which setBannerPager fills in the same order and
	 * length as mBannerList.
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

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			// The click uses the pager's current item rather than position, and opens the link
			// only when the banner has a non-empty url.
			mViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int pagernum = mBannerViewPager.getCurrentItem();
					if (!TextUtils.isEmpty(mBannerList.get(pagernum).url)) {
						MobclickAgent.onEvent(getApplicationContext(), "bannerUrl", mBannerList.get(pagernum).url);
						Utils.openUrl(PrescriptionDrugsActivity.this, mBannerList.get(pagernum).url,mTitleString,0,"0","",mBannerList.get(pagernum).pic);
					}
				}
			});
			return mViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means nothing of the carousel is kept across state saves; it is
			// rebuilt from the JSON instead.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Rebuilds the whole carousel from mBannerList. It is called after the cached parse in init
	 * and again after each successful banner download, each time with a new adapter.
	 */
	private void setBannerPager() {
		mBanner = mBannerView.mBanner;
		mDots = new ArrayList<View>();
		mPointLayout = mBannerView.mPointLayout;
		mBannerViewPager = mBannerView.mViewPager;
		// The carousel stays hidden while it is rebuilt, and stays hidden for good when there are
		// no banners.
		if (mBannerList.size() != 0) {
			mBannerView.mBannerView.setVisibility(View.GONE);
		} else {
			mBannerView.mBannerView.setVisibility(View.GONE);
			return;
		}
		mPicUrl = new String[mBannerList.size()];

		for (int i = 0; i < mBannerList.size(); i++) {
			mPicUrl[i] = mBannerList.get(i).pic;
		}

		// 放图片的集合
		mViews = new ArrayList<ImageView>();

		// Failed loads, empty URLs and the stub all show the same placeholder; RGB_565 uses two
		// bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader720).showImageForEmptyUri(R.drawable.loader720)
				.showImageOnFail(R.drawable.loader720).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		for (int j = 0; j < mBannerList.size(); j++) {
			// 初始化轮播图网络地址
			ImageView imageView = new ImageView(getApplicationContext());
			try {
				ImageLoader.getInstance().displayImage(mPicUrl[j], imageView,options);
			}catch (OutOfMemoryError e){
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("", imageView,options);
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mViews.add(imageView);
		}

		// 空心点
		mPointLayout.removeAllViews();
		mDots.clear();
		for (int k = 0; k < mBannerList.size(); k++) {
			if (mBannerList.size() - 1 == 0) {
				mPointLayout.removeAllViews();
			} else if (k == 0) {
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
		mBannerViewPager.setAdapter(new MyPagerAdapter());
		mBannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mBannerView.mBannerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws the dot row on each page change, putting the "on" dot at the selected index. For
	 * example, selecting page 2 of 3 gives off, off, on.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mPointLayout.removeAllViews();
			mDots.clear();
			for (int c = 0; c < mBannerList.size(); c++) {
				if (c == position) {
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
	}

	/**
	 * Each instance inflates a new dot view, since a view can be added to only one parent at a
	 * time.
	 */
	private class pointon {
		public View mPointon = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.banner_point_on, null);
	}

	private class pointoff {
		public View mPointoff = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.banner_point_off, null);
	}

	/**
	 * Inflates the carousel layout detached from any parent and looks up its pager and dot row;
	 * init then adds it to the screen.
	 */
	private class BannerView {
		public View mBannerView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.banner_layout, null);

		public BannerView() {
			viewfinder();
		}

		public LinearLayout mBanner;
		public LinearLayout mPointLayout;
		public ViewPager mViewPager;

		public void viewfinder() {
			mBanner = (LinearLayout) mBannerView.findViewById(R.id.banner_layout);
			mPointLayout = (LinearLayout) mBannerView.findViewById(R.id.point_Layout);
			mViewPager = (ViewPager) mBannerView.findViewById(R.id.showview_virepager);
		}
	}

	private int mPoints = 0;
	/**
	 * Running totals of point deltas reported by the three tab fragments; finish adds them into
	 * mPoints for the result code.
	 */
	private int mPoints1 = 0;
	private int mPoints2 = 0;
	private int mPoints3 = 0;

	/**
	 * Fixed three pages; item ids "626", "627" and "628" match the cat1, cat2 and cat3 values sent
	 * in the points download.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter{
		public PrescriptionFragmentPager mScoreFragmentPager0,mScoreFragmentPager1,mScoreFragmentPager2;
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position){
				case 0:
					mScoreFragmentPager0 = new PrescriptionFragmentPager();
					mScoreFragmentPager0.mGroupId = mCat;
					mScoreFragmentPager0.mItemId = "626";
					mScoreFragmentPager0.setOnPoints1ChangedListening(new PrescriptionFragmentPager.OnPoints1NewChangedListening() {
						@Override
						public void Points1ChangedListening(int deltaPoints1) {
							// Each reported delta adds to this tab's total, adjusts its badge, and
							// saves all three badge texts to the badge cache.
							mPoints1 = mPoints1 +deltaPoints1;
							Utils.changePointTextviewByDeltaPoint(mRed1,deltaPoints1);
							savePointJSON();
						}
					});
					fragment= mScoreFragmentPager0;
					break;
				case 1:
					mScoreFragmentPager1 = new PrescriptionFragmentPager();
					mScoreFragmentPager1.mGroupId = mCat;
					mScoreFragmentPager1.mItemId = "627";
					mScoreFragmentPager1.setOnPoints1ChangedListening(new PrescriptionFragmentPager.OnPoints1NewChangedListening() {
						@Override
						public void Points1ChangedListening(int deltaPoints1) {
							mPoints2 = mPoints2 +deltaPoints1;
							Utils.changePointTextviewByDeltaPoint(mRed2,deltaPoints1);
							savePointJSON();
						}
					});
					fragment= mScoreFragmentPager1;
					break;
				case 2:
					mScoreFragmentPager2 = new PrescriptionFragmentPager();
					mScoreFragmentPager2.mGroupId = mCat;
					mScoreFragmentPager2.mItemId= "628";
					mScoreFragmentPager2.setOnPoints1ChangedListening(new PrescriptionFragmentPager.OnPoints1NewChangedListening() {
						@Override
						public void Points1ChangedListening(int deltaPoints1) {
							mPoints3 = mPoints3 +deltaPoints1;
							Utils.changePointTextviewByDeltaPoint(mRed3,deltaPoints1);
							savePointJSON();
						}
					});
					fragment= mScoreFragmentPager2;
					break;
				default:
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Called once per timer tick; on the fifth tick it moves one page and restarts the count, so
	 * the banner changes about every five seconds. On the last page (index 2 of 3 banners) it
	 * wraps to 0.
	 */
	private void nextPager() {
		mBannerMark++;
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

	private int mBannerMark = 0;
	private int mCurrentPicItem = 0;

	private Timer mTimer;
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					nextPager();
					break;
			}

		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops new ticks, and removeMessages drops any already queued, so nextPager
		// does not run on a destroyed screen.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimerHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Each download is saved to a "down" file and read back on success. Only content that passes
	 * MainActivityNew.isJson is applied and copied over the cache file that init reads, so a bad
	 * response leaves the previous cache in place.
	 */
	private void startAllDownload(){
		String path = this.getApplicationContext().getFilesDir().getAbsolutePath();
		mRedHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/w.php?action=articledrugjifen&cat="+mCat+"&cat1=626&cat2=627&cat3=628&version="+mVersion+"&member_phone="+mUserName,
				path+"/"+mCat+"diseasereddown.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String v = Utils.getContentFromCacheFile(mCat
										+ "diseasereddown.json",
								getApplicationContext());
						boolean isJson = MainActivityNew.isJson(v);
						if (isJson) {
							parseDiseaseRedJson(v);
							String pathfile = getApplicationContext().getFilesDir()
									.getAbsolutePath();
							saveText(v, pathfile, mCat
									+ "diseasered.json");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		mBannerHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/w.php?action=get_newbanner&cat="+mCat+"&version="+mVersion+"&member_phone="+mUserName,
				path+"/"+mCat+"diseasebannerdownload.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String v = Utils.getContentFromCacheFile(mCat
										+ "diseasebannerdownload.json",
								getApplicationContext());
						boolean isJson = MainActivityNew.isJson(v);
						if (isJson) {
							parseBannerJson(v);
							// setBannerPager must follow the parse, since it builds views from the
							// refreshed mBannerList.
							setBannerPager();
							String pathfile = getApplicationContext().getFilesDir()
									.getAbsolutePath();
							saveText(v, pathfile, mCat
									+ "diseasebanner.json");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * Each badge changes only when its key is present: a non-zero value shows "+value", and zero
	 * hides the badge while keeping its space. Text that is not a JSON object throws
	 * JSONException, which is printed, and the badges are left as they were.
	 */
	private void parseDiseaseRedJson(String v){
		try {
			JSONObject json = new JSONObject(v);
			if(json.has("pointone")){
				int redNum = json.optInt("pointone");
				if(redNum!=0){
					mRed1.setVisibility(View.VISIBLE);
					mRed1.setText("+"+redNum);
				}else{
					mRed1.setVisibility(View.INVISIBLE);
				}
			}
			if(json.has("pointtow")){
				int redNum = json.optInt("pointtow");
				if(redNum!=0){
					mRed2.setVisibility(View.VISIBLE);
					mRed2.setText("+"+redNum);
				}else{
					mRed2.setVisibility(View.INVISIBLE);
				}
			}
			if(json.has("pointthree")){
				int redNum = json.optInt("pointthree");
				if(redNum!=0){
					mRed3.setVisibility(View.VISIBLE);
					mRed3.setText("+"+redNum);
				}else{
					mRed3.setVisibility(View.INVISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 
	
	/**
	 * Replaces mBannerList only when "first" is present. The value is read as text and parsed as
	 * an array. A bad item mid-array stops the loop and leaves just the banners parsed before it.
	 */
	private void parseBannerJson(String v){
		try {
			JSONObject j = new JSONObject(v);
			if(j.has("first")){
				String firstArrayString = j.getString("first");
				JSONArray firstArray = new JSONArray(firstArrayString);
				mBannerList.clear();
				for(int i = 0;i<firstArray.length();i++){
					JSONObject k = firstArray.getJSONObject(i);
					Banner item = new Banner();
					if(k.has("pic")){
						item.pic = UtilsTool.getFinalPicUrl(k.getString("pic"));
					}
					if(k.has("url")){
						item.url = Utils.getFinalUrl(k,getApplicationContext());
					}
					if(k.has("topicid")){
						item.topicid = k.getString("topicid");
					}
					mBannerList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the text as UTF-8 to path/string, creating the directory when needed and overwriting
	 * any existing file. Errors are printed and not rethrown; flush and close each have their own
	 * try so a flush error does not skip the close.
	 */
	private void saveText(String changejson, String path, String string) {
		String filePath = path + "/" + string;
		FileOutputStream FOS = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		}
		File file = new File(path);
		boolean id = file.exists();
		if (id == false) {
			file.mkdirs();
		}
		try {
			FOS = new FileOutputStream(new File(filePath));
			String in = changejson;
			FOS.write(new String(in).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (FOS != null) {
				try {
					FOS.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					FOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets all three tab labels back to black so that only the selected one keeps the money1
	 * colour.
	 */
	public void initPageText() {
		mMaidianText.setTextColor(Color.parseColor("#000000"));
		mYaozhuText.setTextColor(Color.parseColor("#000000"));
		mLianheText.setTextColor(Color.parseColor("#000000"));
	}

	public void StopShow() {
		if (isFinish1 && isFinish2 && isFinish3) {
			mRefreshBar.setVisibility(View.GONE);
			isFinish1 = false;
			isFinish2 = false;
			isFinish3 = false;
		}
	}

	/**
	 * Stores the badge texts as shown, such as "+3", under the keys parseDiseaseRedJson reads, so
	 * counts changed on this screen come back on the next launch.
	 */
	private void savePointJSON(){
		try {
			JSONObject json = new JSONObject();
			json.put("pointone",mRed1.getText().toString());
			json.put("pointtow", mRed2.getText().toString());
			json.put("pointthree", mRed3.getText().toString());
			Utils.savejSONToCacheFile(json,mCat+"diseasered.json",getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void finish() {
		// The result code is the net sum of all point deltas from the three tabs. For example,
		// deltas of 2, 0 and 1 give 3. Back and the arrow both come through here.
		mPoints = mPoints1 + mPoints2 + mPoints3;
		setResult(mPoints);
		super.finish();
	}
}
