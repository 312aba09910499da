/*
 * A screen for one category, chosen by intent extras, that shows two fragment tabs in a ViewPager,
 * an auto-advancing banner carousel and a points badge. On creation it first draws the badge and
 * banner from cached JSON files. It then downloads fresh JSON and, when the reply is valid,
 * reparses it and overwrites the cache. A one-second Timer posts to a main-thread Handler that
 * moves the banner on every fifth tick. The second tab reports point changes, which update the
 * badge, are saved to the cache and are summed into the result code returned on finish.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class BrandActivity extends NetworkFragmentActivity {
	// 获取该分类名称，缓存文件提取需要使用
	public static final String CAT = "com.solrenix.app.BrandActivity.cat";
	/**
	 * Category key from the intent; it prefixes every cache and download file name, goes into both
	 * API query strings and is passed to both fragments' getInstance.
	 */
	private String mCat;
	
	//获取标题名
	public static final String TITLE = "com.solrenix.app.BrandActivity.title";
	/**
	 * Also passed to Utils.openUrl when a banner is clicked.
	 */
	public String mTitleString;
	
	private View mArrowView;
	private ProgressBar mRefreshBar;
	
	private MyFragmentPageAdapter mAdapter;
	private ViewPager mViewPager;
	private LinearLayout mBannerLayout;
	private BannerView mBannerView;
	
	public TextView mTitle;
	/**
	 * Badge on the second tab: parseRedJson sets or hides it, fragment deltas adjust its text, and
	 * savePointJSON reads its text back for the cache.
	 */
	private TextView mWenzhangRed;
	public TextView mYaopinText;
	public TextView mWenzhangText;
	
	private View mYaopinView;
	private View mWenzhangView;
	
	// banner广告延迟跳转时间计时器
	private Timer mTimer;

	/**
	 * Sent as query parameters in both download URLs; mUserName comes from the "userid" preference
	 * and stays empty if none is stored.
	 */
	private String mVersion = "";
	private String mUserName = "";
	
	/**
	 * Shared by the parser, the banner adapter, the dot rebuild and nextPager; parseBannerJson
	 * clears it only when the reply has "first", so a reply without that key keeps the previous
	 * banners.
	 */
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();

	/**
	 * Counts timer ticks since the banner last advanced; reset to 0 when it reaches 5.
	 */
	private int mBannerMark = 0;
	private int mCurrentPicItem = 0;
	// 标记一次刷新中的两个分页面是否都读取到挡板文件了
	public boolean isFinish1 = false;
	public boolean isFinish2 = false;
	private LinearLayout mBanner;
	private List<View> mDots;
	private LinearLayout mPointLayout;
	private ViewPager mBannerViewPager;
	/**
	 * Image URLs in the same index order as mBannerList.
	 */
	private String[] mPicUrl;
	/**
	 * One ImageView per banner, same order as mBannerList; MyPagerAdapter adds and removes these
	 * same instances rather than creating new ones.
	 */
	private List<ImageView> mViews;
	/**
	 * Built during Activity construction, so it handles messages on the main thread; the Timer
	 * thread only posts what == 1 here so the banner pager is touched from the UI thread.
	 */
	private Handler mTimerHandler = new Handler() {
		// 接收到消息后处理
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				nextPager(); // 下页面滚动处理方法
				break;
			}
		}
	};
	private HttpHandler mBannerHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand);
		
		// Only the user id is kept; the "userpwd" read discards its value.
		SharedPreferences userinfo = getApplication().getSharedPreferences("userid",Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		
		// 获取分类和标题
		Intent intent = getIntent();
		mCat = intent.getStringExtra(CAT);
		mTitleString = intent.getStringExtra(TITLE);
		
		mBannerView = new BannerView();
		mBannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
		mBannerLayout.addView(mBannerView.mBannerView);
		
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		
		mYaopinView = findViewById(R.id.yaopin_view);
		mWenzhangView = findViewById(R.id.wenzhang_view);
		mWenzhangRed = (TextView) findViewById(R.id.wenzhang_red_text);
		mYaopinText = (TextView) findViewById(R.id.yaopin_text);
		mWenzhangText = (TextView) findViewById(R.id.wenzhang_text);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTitle = (TextView) findViewById(R.id.titlename);
		mTitle.setText(mTitleString);
		
		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new MyFragmentPageAdapter(fm);
		mViewPager.setAdapter(mAdapter);
		// ViewPager treats limits below 1 as 1, so the final setting keeps one neighbour alive,
		// which with two pages keeps both fragments alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOffscreenPageLimit(1);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Resets both tab colours, then highlights the selected tab and shows only its
			// underline view.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					initPageText();
					mYaopinView.setVisibility(View.VISIBLE);
					mYaopinText.setTextColor(BrandActivity.this.getResources().getColor(
							R.color.money1));
					mWenzhangView.setVisibility(View.GONE);
					break;
				case 1:
					initPageText();
					mWenzhangView.setVisibility(View.VISIBLE);
					mWenzhangText.setTextColor(BrandActivity.this.getResources().getColor(
							R.color.money1));
					mYaopinView.setVisibility(View.GONE);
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
		
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				BrandActivity.this.finish();
			}
		});
		
		mYaopinText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// setCurrentItem fires onPageSelected only when the page changes, so the colour is
				// set here too for a click on the current tab.
				mViewPager.setCurrentItem(0);
				initPageText();
				mYaopinText.setTextColor(BrandActivity.this.getResources().getColor(
						R.color.money1));
			}
		});
		mWenzhangText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				initPageText();
				mWenzhangText.setTextColor(BrandActivity.this.getResources().getColor(
						R.color.money1));
			}
		});
		
		// Cached content is drawn first so the badge and banner appear before the network replies;
		// a JSONException from bad cache content is caught and printed, leaving the views as they
		// are.
		parseRedJson(Utils.getContentFromCacheFile(mCat + "brandred.json", getApplicationContext()));
		parseBannerJson(Utils.getContentFromCacheFile(mCat + "brandbanner.json", getApplicationContext()));
		// Must follow parseBannerJson because it builds pages from mBannerList; an empty list
		// hides the banner.
		setBannerPager();
		
		startAllDownload();
		// First tick after one second, then every second; onDestroy cancels it.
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

	// 下载点击红点json
	private HttpHandler mRedHandler;
	/**
	 * Running sum of point deltas from the second tab, returned as the result code in finish.
	 */
	private int mPoints = 0;
	/**
	 * Starts two independent downloads into the app files directory; each success reads the
	 * downloaded file back, applies it if isJson accepts it, and copies it to the cache name read
	 * at startup. A failure leaves the cache unchanged.
	 */
	private void startAllDownload() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// 小红点
		mRedHandler = Http.doApiDownloading(
				"http://api.app-service.example/wap/w.php?action=changshwenzhangjifen&cat="
						+ mCat
						+ "&version="
						+ mVersion
						+ "&member_phone="
						+ mUserName,
				path + "/" + mCat + "brandreddown.json",
				this,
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
						// The response object is ignored; the content comes from the file the
						// download wrote.
						String content = Utils
								.getContentFromCacheFile(mCat + "brandreddown.json", getApplicationContext());
						if (MainActivityNew.isJson(content)) {
							parseRedJson(content);
							String path = getApplicationContext().getFilesDir().getAbsolutePath();
							saveText(content, path, mCat + "brandred.json");
						}
						
						mRedHandler.cancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		// 广告条
		mBannerHandler = Http.doApiDownloading("http://api.app-service.example/wap/w.php?action=get_newbanner&cat="
				+ mCat
				+ "&version="
				+ mVersion
				+ "&member_phone="
				+ mUserName,
		path + "/" + mCat + "brandbannerdownload.json",
		this,
		new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current,	boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String content = Utils
						.getContentFromCacheFile(mCat + "brandbannerdownload.json", getApplicationContext());
				if (MainActivityNew.isJson(content)) {
					// The banner is rebuilt right away with new ImageViews and a new adapter.
					parseBannerJson(content);
					setBannerPager();
					String path = getApplication().getFilesDir().getAbsolutePath();
					saveText(content, path, mCat + "brandbanner.json");
				}
				
				mBannerHandler.cancel();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	// 解析广告条json
	private void parseBannerJson(String content) {
		try {
			JSONObject j = new JSONObject(content);
			if (j.has("first")) {
				String firstArrayString = j.getString("first");
				JSONArray firstArray = new JSONArray(firstArrayString);
				
				mBannerList.clear();
				for (int i = 0; i < firstArray.length(); i++) {
					JSONObject k = firstArray.getJSONObject(i);
					Banner item = new Banner();
					if (k.has("pic")) {
						item.pic = UtilsTool.getFinalPicUrl(k.getString("pic"));
					}
					if (k.has("url")) {
						item.url = Utils.getFinalUrl(k, this.getApplicationContext());
					}
					
					mBannerList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 解析点击红点json
	private void parseRedJson(String content) {
		try {
			JSONObject j = new JSONObject(content);
			if (j.has("point")) {
				String red = Utils.getFinalPointString(j.getString("point"));
				if (red.equals("")) {
					mWenzhangRed.setVisibility(View.INVISIBLE);
				} else {
					mWenzhangRed.setVisibility(View.VISIBLE);
					mWenzhangRed.setText(red);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 将文本以UTF-8保存到指定目录下的文件
	private void saveText(String changejson, String path, String string) {
		String filePath = path + "/" + string;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		File f = new File(path);
		boolean dirExists = f.exists();
		if (!dirExists) {
			f.mkdirs();
		}
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(new File(filePath));
			byte[] bytes = new String(changejson).getBytes("UTF-8");
			output.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the whole carousel from mBannerList on every call, so it runs both for the cached
	 * list and again after a successful download.
	 */
	private void setBannerPager() {
		mBanner = mBannerView.mBanner;
		mDots = new ArrayList<View>();
		mPointLayout = mBannerView.mPointLayout;
		mBannerViewPager = mBannerView.mViewPager;
		// 广告条
		if (mBannerList.size() != 0) {
			mBannerView.mBannerView.setVisibility(View.VISIBLE);
			mPicUrl = new String[mBannerList.size()];
			for (int i = 0; i < mBannerList.size(); i++) {
				mPicUrl[i] = mBannerList.get(i).pic;
			}
			mViews = new ArrayList<ImageView>();// 定义一个List保存ImageView
			
			// The same placeholder is used while loading, for an empty URI and on failure; RGB_565
			// uses 2 bytes per pixel instead of 4 for ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loader720)
			.showImageForEmptyUri(R.drawable.loader720)
			.showImageOnFail(R.drawable.loader720)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView imageView = new ImageView(getApplicationContext());
				try {
					ImageLoader.getInstance().displayImage(mPicUrl[i],
							imageView, options);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("",
							imageView, options);
				}

				imageView.setScaleType(ScaleType.CENTER_CROP);
				mViews.add(imageView);
			}
			mPointLayout.removeAllViews();
			mDots.clear();
			// One banner gets no dots; otherwise the first dot is "on" and the rest "off".
			// Example: three banners give on, off, off.
			for (int i = 0; i < mBannerList.size(); i++) {
				if ((mBannerList.size() - 1) == 0) {
					mPointLayout.removeAllViews();
				} else {
					if (i == 0) {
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

			mBannerViewPager.setAdapter(new MyPagerAdapter());
			mBannerViewPager.setOnPageChangeListener(new MyPageChangeListener());

		} else {
			mBannerView.mBannerView.setVisibility(View.GONE);
		}
	}
	
	// 滚动下一页面（定时调用）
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
	
	@Override
	protected void onRestart(){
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

	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping queued messages keeps nextPager from running after the
		// activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimerHandler.removeMessages(1);
		super.onDestroy();
	}
	
	public void initPageText() {
		mYaopinText.setTextColor(Color.parseColor("#000000"));
		mWenzhangText.setTextColor(Color.parseColor("#000000"));
	}
	
	// fragment刷新停止指示
	public void StopShow() {
		if (isFinish1 == true && isFinish2 == true) {
			mRefreshBar.setVisibility(View.GONE);
			isFinish1 = false;
			isFinish2 = false;
		}
	}
	
	// Fragment中改变了红点，则存储该变化到白板文件
	private void savePointJSON() {
		try {
			JSONObject json = new JSONObject();
			json.put("point", mWenzhangRed.getText().toString());
			Utils.savejSONToCacheFile(json, mCat + "brandred.json", getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * The back key and the arrow view both close through here, so the summed mPoints is always set
	 * as the result code.
	 */
	@Override
	public void finish() {
		setResult(mPoints);
		
		super.finish();
	}
	
	/**
	 * Two fixed pages: position 0 is Brand1FragmentPager, position 1 is Brand2FragmentPager, both
	 * built for mCat.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {

			return 2;
		}

		/**
		 * FragmentPagerAdapter calls getItem only when the fragment for this position is not
		 * already in the FragmentManager. instantiateItem attaches the listener to restored
		 * fragments as well.
		 */
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
			case 0:
				f = Brand1FragmentPager.getInstance(mCat);
				break;
			case 1: {
				Brand2FragmentPager tfp = Brand2FragmentPager.getInstance(mCat);
				tfp.setOnPoints2ChangedListening(new Brand2FragmentPager.OnPoints2ChangedListening() {
					@Override
					public void Points2ChangedListening(int changedPoints) {
						// Adds the delta to mPoints, adjusts the badge text and saves the new
						// badge to the cache.
						mPoints = mPoints + changedPoints;
						Utils.changePointTextviewByDeltaPoint(mWenzhangRed,
								changedPoints);
						savePointJSON();
					}
				});
				f = tfp;
			}
				break;
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For a newly created fragment this replaces the listener set in getItem with one that
			// behaves the same.
			Object o = super.instantiateItem(container, position);
			if (o instanceof Brand2FragmentPager) {
				((Brand2FragmentPager) o).setOnPoints2ChangedListening(new Brand2FragmentPager.OnPoints2ChangedListening() {
					@Override
					public void Points2ChangedListening(int changedPoints) {
						mPoints = mPoints + changedPoints;
						Utils.changePointTextviewByDeltaPoint(mWenzhangRed,
								changedPoints);
						savePointJSON();
					}
				});
			}
			return o;
		}
	}
	
	/**
	 * Serves the prebuilt ImageViews in mViews; isViewFromObject compares by identity because
	 * instantiateItem returns the view itself.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(mViews.get(position));
			mViews.get(position).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens the banner at the pager's current item rather than the captured
					// position; an empty url does nothing, otherwise the click is logged with the
					// url before opening.
					int pagernum = mBannerViewPager.getCurrentItem();
					if (!TextUtils.isEmpty(mBannerList
							.get(pagernum).url)) {
						MobclickAgent.onEvent(getApplicationContext(), "bannerUrl",
								mBannerList.get(pagernum).url);
						Utils.openUrl(BrandActivity.this, 
								mBannerList.get(pagernum).url, mTitleString,
								0, "0", "",mBannerList.get(pagernum).pic);
					}
				}
			});
			return mViews.get(position);
		}

		/**
		 * Only detaches the view; the ImageView stays in mViews and is added again when the page
		 * comes back.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so no pager state is saved.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Redraws every dot, marking only the selected position "on".
		 */
		@Override
		public void onPageSelected(int position) {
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
	}
	
	/**
	 * Fields default to "" so a banner missing pic or url still has non-null strings.
	 */
	public class Banner {
		public String pic = "";
		public String url = "";
	}
	
	/**
	 * Field initialisers run before the constructor body, so mBannerView is already inflated when
	 * viewfinder looks up its children.
	 */
	private class BannerView {
		public LinearLayout mBanner;
		public View mBannerView = LayoutInflater.from(
				BrandActivity.this.getApplicationContext()).inflate(
				R.layout.banner_layout, null);
		public LinearLayout mPointLayout;
		public ViewPager mViewPager;

		public BannerView() {
			viewfinder();
		}

		public void viewfinder() {
			mBanner = (LinearLayout) mBannerView.findViewById(R.id.banner_layout);
			mPointLayout = (LinearLayout) mBannerView
					.findViewById(R.id.point_Layout);
			mViewPager = (ViewPager) mBannerView
					.findViewById(R.id.showview_virepager);
		}
	}

	/**
	 * Each instance inflates a fresh view because a view can have only one parent, so every dot
	 * needs its own.
	 */
	private class pointoff {
		public View mPointoff = LayoutInflater.from(
				BrandActivity.this.getApplicationContext()).inflate(
				R.layout.banner_point_off, null);
	}

	private class pointon {
		public View mPointon = LayoutInflater.from(
				BrandActivity.this.getApplicationContext()).inflate(
				R.layout.banner_point_on, null);
	}
}
