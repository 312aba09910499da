/*
 * Drives the home screen. It restores the saved login, shows the banner carousel and the activity,
 * notification, function and bottom-bar sections from JSON cached in the app's files directory,
 * then refreshes each section from the server, and hosts a side drawer with the user's profile and
 * shortcuts. Each section follows one path: a parse method fills an in-memory list or holder from
 * a JSON string, and the matching set method rebuilds that section's views from it, so a parse
 * must come before its set call. Downloads land in a separate download file, are checked with
 * isJson and rendered, and only then are copied to the cache name the next launch reads. Lifecycle
 * callbacks start and stop a five-second carousel timer, re-request the sections on restart and
 * cancel pending HTTP requests on pause and destroy, while update checks go through the Umeng
 * update agent with a fallback check against the server's own version endpoint.
 */
package com.solrenix.newapp;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.view.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Its fields are shared by the UI thread, AsyncTask background work, the carousel timer thread and
 * the download progress poller thread, so several of them are written on one thread and read on
 * another.
 */
public class MainActivityNew extends NetworkActivity {

	/* 返回结果常量 */
	public static final String CARDNUM = "com.solrenix.app.MainActivityNew.cardnum";
	/**
	 * Extra key under which the username screen returns the new nickname; onActivityResult reads
	 * it when the result code is RESULT_USERNAME.
	 */
	public static final String USERNAME_ID = "com.solrenix.app.MainActivityNew.username";
	/**
	 * Request and result codes pair up in onActivityResult: REQUEST_CARDNUM goes with
	 * RESULT_CARDNUM and REQUEST_USERNAME with RESULT_USERNAME, and both checks come after a
	 * RESULT_OK test that is handled first whatever the request code.
	 */
	public static final int REQUEST_CARDNUM = 3;
	public static final int REQUEST_USERNAME = 4;
	public static final int RESULT_USERNAME = 5;
	public static final int RESULT_CARDNUM = 6;

	/* 头部等级图标 */
	private ImageView mJianxiImage, mDianyuanImage, mYaoshiImage;
	/**
	 * Tapping this header area opens CustomerActivity; the count shown inside it is mCustomerNum,
	 * filled in setUserData.
	 */
	private RelativeLayout mCustomerLayout;

	private TextView mCustomerNum;

	/* webview */
	private WebView mWebview;
	/**
	 * Becomes true after the first page finishes loading in either WebViewClient. Later page
	 * finishes no longer force the WebView visible, so a view hidden by the finish scheme stays
	 * hidden.
	 */
	private Boolean mWebMark = false;// 页面首次加载完成后显示

	/* 顾客数 */
	public String customernum;

	/* 版本更新 */
	volatile int mProgressInt;
	/**
	 * Created in progressDialog when a download starts and dismissed by OnDownloadEnd, so the end
	 * callback relies on OnDownloadStart having run first. mProgressInt above is written by the
	 * download listener and read by the poller thread, which is why it is volatile.
	 */
	private ProgressDialog mProgress;

	/* 版本 */
	private String mVersion = "";

	/**
	 * Saved login id from the userid preferences, set in init. It is both a query parameter on
	 * every API URL and the base name of the per-user cache file, so it must be set before
	 * setAllLocalData and startAllDownload run.
	 */
	private String mUserName = "";

	/* 红点标记常量 */
	public static final String RED_PRIVATE = "marksp";
	/**
	 * Preferences holding one-time flags: guidesp2 for the finished guide, menured for the menu
	 * red dot, and cardsp and invitesp set when those drawer entries are opened. A flag counts as
	 * set only when its value is the string yes.
	 */
	public SharedPreferences mMarkSP;

	/* 引导 */
	private RelativeLayout mGuideViewA, mGuideViewB, mGuideViewC, mGuideViewD;

	/* 六大单元界面变量 */
	private LinearLayout mActivityLayout;// 活动
	private LinearLayout mNotificationLayout;// 通知
	private LinearLayout mFunctionLayout;// 功能栏
	private LinearLayout mNoNotificationLayout;// 无通知

	private ImageView mLearnImage, mUploadImage, mMoneyImage, mRankingImage;

	/**
	 * Divider view that setFunctionData adds back as the first child each time it clears the
	 * function section.
	 */
	private View mLineView;

	/* 底部常量变量 */
	private TextView mLearnText, mLearnRedText, mMoneyText, mMoneyRedText,
			mUploadText, mRankingText;

	/* 下拉菜单变量 */
	private LinearLayout mDrawerList;
	private RelativeLayout mUserInfoLayout, mMyScoreLayout, mMyTicketLayout,
			mCardLayout, mInviteLayout, mHelpLayout, mContactLayout,
			mLogOffLayout;

	/**
	 * Shows the card number, from the user data in setUserData or from the card screen's result in
	 * onActivityResult.
	 */
	private TextView mCardNum;

	/**
	 * Red dot on the menu icon; hidden once the menured flag is stored.
	 */
	private ImageView mMenuRed;

	// 用户信息
	private TextView mUserid;
	private TextView mUserShop;
	private TextView mUserScore;
	private ImageView mMyLevelStar;
	/**
	 * Filled from head.jpg in the files directory by setHeadImg.
	 */
	private CircularImage mUserIcon;

	private DrawerLayout mDrawerLayout;
	private ImageView mMenuImage;

	/* 广告栏变量 */
	private DisplayImageOptions mOptions;
	/**
	 * One ImageView per banner, rebuilt by setPager. ScrollTask and MyAdapter index into it, and
	 * it stays null until a non-empty banner list has been shown.
	 */
	private List<ImageView> mViews;
	private List<View> mDots;

	/**
	 * Banner image paths relative to the API host, copied from mBannerList in setPager and
	 * prefixed with the host when loaded.
	 */
	private String[] mPicUrl;

	private ViewPager mViewPager;
	private LinearLayout mPointLayout;
	/**
	 * Created anew in each onStart and shut down in onStop, because a shut-down executor rejects
	 * any new task.
	 */
	private ScheduledExecutorService mTimerService;
	/**
	 * Written on the timer thread by ScrollTask and read on the main thread by mTimerhandler; it
	 * wraps back to 0 after the last banner.
	 */
	private int mCurrentPicItem = 0;// 定时任务当前图片

	// 幻灯片播放viewpager
	private Handler mTimerhandler = new Handler() {

		// The Handler is created with the activity on the main thread, so this runs on the main
		// thread. ScrollTask posts here instead of touching the pager because ViewPager must be
		// changed from the thread that owns its views.
		@Override
		public void handleMessage(Message msg) {
			// 更新图片
			mViewPager.setCurrentItem(mCurrentPicItem);
		}
	};

	/* handler */
	private HttpHandler mUrlHandler;
	/**
	 * These handles, together with mUrlHandler above, let running requests be cancelled. onPause
	 * cancels mUrlHandler, mActivityHandler, mNotificationHandler, mFunctionHandler and
	 * mBottomBarHandler, while handler5, mUserIconHandler and mQiDongHandler are cancelled only in
	 * removeAllHttpHandler.
	 */
	private HttpHandler mActivityHandler;
	private HttpHandler mNotificationHandler;
	private HttpHandler mFunctionHandler;
	private HttpHandler mBottomBarHandler;
	private HttpHandler handler5;

	private HttpHandler mUserIconHandler;

	private HttpHandler mQiDongHandler;

	// 推送设备token
	private String mToken;

	private DisplayImageOptions mFunctionOptions;

	// banner及各单元数据
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	/**
	 * Parsed section data. Each parse method clears its list before filling it, and the view
	 * setters read these lists both when building rows and later inside click listeners, by index.
	 */
	private ArrayList<Activity> mActivityItem = new ArrayList<Activity>();
	/**
	 * Running counter used while tagging rows; after setActivityData it equals the number of
	 * activity items.
	 */
	private int mActivityItemNum = 0;
	private ArrayList<Notification> mNotificationItem = new ArrayList<Notification>();
	/**
	 * Same running tag counter for the notification rows.
	 */
	private int mNotificationItemNum = 0;
	private ArrayList<Function> mFunctionItem = new ArrayList<Function>();
	/**
	 * Same running tag counter for the function rows.
	 */
	private int mFunctionItemNum = 0;
	/**
	 * Replaced with a fresh holder on each JSON parse that succeeds, so fields missing from the
	 * response fall back to empty strings.
	 */
	private BottomBar mBottomBar = new BottomBar();
	/**
	 * Unlike mBottomBar this holder is reused: parseUserJson overwrites only the fields present in
	 * the JSON, so values from an earlier parse survive when a later response omits them.
	 */
	private User mUser = new User();

	/**
	 * Pager adapter for the banner carousel. Its page count follows mBannerList while the page
	 * views come from mViews; setPager builds mViews with the same size before it installs a new
	 * adapter.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mBannerList.size(); // 写的是PagerView的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 判断view是否对应该对象
			return view == object;
		}

		/**
		 * Adds the prebuilt ImageView for this position to the pager and returns that view as the
		 * page key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			// 做“创建”的工作, 相当于getView()
			// 把当前需要的view对象添加到container里
			((ViewPager) container).addView(mViews.get(position));

			// 获取这个view对象去设置事件监听器
			mViews.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The click reads the pager's current item rather than the position this view
					// was created for. A banner with an empty url does nothing; otherwise the tap
					// is logged under bannerUrl and the link opens with the host-prefixed banner
					// image as the last argument.
					int pagernum = mViewPager.getCurrentItem();
					if (!TextUtils.isEmpty(mBannerList.get(pagernum).url)) {
						MobclickAgent.onEvent(MainActivityNew.this,
								"bannerUrl", mBannerList.get(pagernum).url);
						Utils.openUrl(MainActivityNew.this,
								mBannerList.get(pagernum).url, "活动", 0, "0",
								"", "http://api.learnshop.example/"
										+ mBannerList.get(pagernum).pic);
					}
				}
			});

			return mViews.get(position);
		}

		/**
		 * Removes only the page view from the pager; the ImageView stays in mViews, so the same
		 * view can be added again when the page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			// 从container中移除view对象
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own across saves; setPager
			// rebuilds the pages from data.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * Keeps the dot row in step with the pager. On every page selection it discards all dots and
	 * inflates a fresh dot per banner, the selected index getting point_on and the others
	 * point_off; with three banners and position 2 the row becomes off, off, on.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.point_on, null);
			View view_1 = inflater.inflate(R.layout.point_off, null);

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

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Runs on the timer executor's thread every five seconds. It returns early until setPager has
	 * created the pager and views, then advances the shared index with wraparound and posts to
	 * mTimerhandler so the page change happens on the main thread.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {

			if (mViewPager == null || mViews == null) {
				return;
			}
			synchronized (mViewPager) {
				System.out.println("currentItem: " + mCurrentPicItem);
				// Example with three banners: the index goes 0, 1, 2 and then (2 + 1) % 3 = 0, so
				// the carousel loops back to the first image. mViews is built only from a
				// non-empty banner list, so the divisor is never zero.
				mCurrentPicItem = (mCurrentPicItem + 1) % mViews.size();
				mTimerhandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	/**
	 * Order matters: init must run before setAllLocalData, because init looks up every view and
	 * sets mUserName and mVersion; cached data is then shown before startAllDownload requests
	 * fresh copies, and getActiveUrl comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks the Umeng update agent to check for a new version. Automatic popup is turned off
		// next so that the listener below decides what to show.
		UmengUpdateAgent.update(MainActivityNew.this);

		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 shows the Umeng update dialog. Status 1 falls back to the server's own
				// version endpoint, and getCurrentVersion must fill versionCode first because
				// versionhandler compares the server's code against it; a versionCode still at 0
				// would make any positive server code look newer. Other statuses do nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent
							.showUpdateDialog(getApplicationContext(),
									updateInfo);
					break;
				case 1: // has no update
					// 版本检测
					getCurrentVersion();
					new Thread(runnable).start();
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
			}

		});

		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {
				// Opens the horizontal progress dialog and its poller thread as soon as the
				// download begins.
				progressDialog();
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				// Only stores the value; the poller thread started in progressDialog copies it
				// into the dialog.
				mProgressInt = progress;
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				// A result of 0 is treated as a failed download and reported in a dialog; in every
				// case the progress dialog is dismissed afterwards.
				if (result == 0) {
					Builder builder = new Builder(MainActivityNew.this);
					builder.setMessage("下载失败。");
					builder.setTitle("提示");
					builder.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}

				mProgress.dismiss();

			}
		});

		setContentView(R.layout.activity_newmain);

		// 友盟统计
		MobclickAgent.onEvent(this, "startMain");

		// Enables Umeng push, reports app start, and keeps the device registration id in mToken
		// before sendDeviceToken is called.
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());

		mPushAgent.enable();
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		String device_token = UmengRegistrar
				.getRegistrationId(getApplicationContext());

		mToken = device_token;

		sendDeviceToken();

		// 文件缓存读取
		String activitydownload = Utils.getContentFromCacheFile(
				"activitydownload.json", getApplicationContext());

		// 初始化函数
		init();

		// 读取本地new数据
		setAllLocalData();
		// 开始网络请求
		startAllDownload();

		// 获取激活url
		getActiveUrl();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）

	}

	// 先读客户端缓存，然后请求更新
	private void init() {
		// Reads the saved login from the userid preferences and starts the login check. If either
		// value is empty, doLogin goes straight to doLoginOff, which finishes the activity; finish
		// only schedules the close, so the rest of init still runs and every view lookup below
		// still happens.
		SharedPreferences userinfo = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", ""); // mobile
		String password = userinfo.getString("userpwd", ""); // userpwd
		// App version string sent as a parameter with every API request.
		mVersion = Utils.getVersion(getApplicationContext());

		mUserName = userid;

		String[] userFrom = { userid, password };
		// The array order is fixed: doLoginTask reads index 0 as the login id and index 1 as the
		// password.
		doLogin(userFrom);

		// 图片显示参数
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 头部
		mJianxiImage = (ImageView) findViewById(R.id.jianxi_image);
		mDianyuanImage = (ImageView) findViewById(R.id.dianyuan_image);
		mYaoshiImage = (ImageView) findViewById(R.id.yaoshi_image);
		mCustomerLayout = (RelativeLayout) findViewById(R.id.customer_layout);
		mCustomerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivityNew.this,
						CustomerActivity.class);
				startActivity(intent);

			}
		});

		// 顾客数
		mCustomerNum = (TextView) findViewById(R.id.customernum_text);

		// 引导
		mGuideViewA = (RelativeLayout) findViewById(R.id.guideViewA);
		mGuideViewB = (RelativeLayout) findViewById(R.id.guideViewB);
		mGuideViewC = (RelativeLayout) findViewById(R.id.guideViewC);
		mGuideViewD = (RelativeLayout) findViewById(R.id.guideViewD);

		/* 判断红引导 */
		mMarkSP = getApplication().getSharedPreferences(RED_PRIVATE,
				Context.MODE_PRIVATE);
		// The guide is skipped only when guidesp2 holds exactly yes; otherwise the four overlays
		// keep the visibility they have in the layout.
		Boolean b = mMarkSP.getString("guidesp2", "").equals("yes") ? true
				: false;

		if (b) {
			mGuideViewA.setVisibility(View.GONE);
			mGuideViewB.setVisibility(View.GONE);
			mGuideViewC.setVisibility(View.GONE);
			mGuideViewD.setVisibility(View.GONE);
		}

		// Each tap moves the guide one step forward: A shows B, B shows C, C shows D, with the
		// others hidden.
		mGuideViewA.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mGuideViewA.setVisibility(View.GONE);
				mGuideViewB.setVisibility(View.VISIBLE);
				mGuideViewC.setVisibility(View.GONE);
				mGuideViewD.setVisibility(View.GONE);
			}
		});

		mGuideViewB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mGuideViewA.setVisibility(View.GONE);
				mGuideViewB.setVisibility(View.GONE);
				mGuideViewC.setVisibility(View.VISIBLE);
				mGuideViewD.setVisibility(View.GONE);
			}
		});
		mGuideViewC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mGuideViewA.setVisibility(View.GONE);
				mGuideViewB.setVisibility(View.GONE);
				mGuideViewC.setVisibility(View.GONE);
				mGuideViewD.setVisibility(View.VISIBLE);
			}
		});
		mGuideViewD.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closing the last step stores guidesp2 so the guide is hidden at start on later
				// launches; commit writes the preference synchronously.
				mGuideViewD.setVisibility(View.GONE);

				mMarkSP = getSharedPreferences(RED_PRIVATE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
				prefsPrivateEditor.putString("guidesp2", "yes");
				prefsPrivateEditor.commit();
			}
		});

		// The WebView is filled only from the getweb responses handled in startAllDownload and
		// getActiveUrl, and becomes visible after its first page finishes.
		mWebview = (WebView) findViewById(R.id.webview);
		// 不使用缓存
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置自适应
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setJavaScriptEnabled(true);

		mCardNum = (TextView) findViewById(R.id.cardnum_text);
		mUserid = (TextView) findViewById(R.id.username_text);
		mUserIcon = (CircularImage) findViewById(R.id.usericon_image);
		mUserShop = (TextView) findViewById(R.id.usershop_text);
		mUserScore = (TextView) findViewById(R.id.userscore_text);
		mMyLevelStar = (ImageView) findViewById(R.id.levelstar_image);
		mLearnImage = (ImageView) findViewById(R.id.learn_image);

		// 六大单元界面变量
		mActivityLayout = (LinearLayout) findViewById(R.id.activity_layout);
		mNotificationLayout = (LinearLayout) findViewById(R.id.notification_layout);
		mFunctionLayout = (LinearLayout) findViewById(R.id.function_layout);

		// 底部常量变量
		mLearnText = (TextView) findViewById(R.id.learn_text);
		mLearnRedText = (TextView) findViewById(R.id.learn_red_text);
		mUploadText = (TextView) findViewById(R.id.upload_text);
		mMoneyText = (TextView) findViewById(R.id.money_text);
		mMoneyRedText = (TextView) findViewById(R.id.money_red_text);
		mRankingText = (TextView) findViewById(R.id.ranking_text);

		mLineView = findViewById(R.id.line);

		mLearnImage = (ImageView) findViewById(R.id.learn_image);
		mUploadImage = (ImageView) findViewById(R.id.upload_image);
		mMoneyImage = (ImageView) findViewById(R.id.money_image);
		mRankingImage = (ImageView) findViewById(R.id.ranking_image);

		mNoNotificationLayout = (LinearLayout) findViewById(R.id.nonotification_layout);

		// 单元融合后添加监听器
		mLearnImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						MainActivityPager.class);
				startActivity(it);

			}
		});
		mUploadImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						TicketActivity.class);
				it.putExtra("com.solrenix.app.activityactivity.page", 1);
				startActivity(it);
			}
		});
		mMoneyImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						GiftActivity.class);
				startActivity(it);
			}
		});
		mRankingImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						TopPagerActivity.class);
				// Both extras are the string 0, not an int.
				it.putExtra("com.solrenix.app.TopPagerActivity.pindaoid", "0");
				it.putExtra("com.solrenix.app.TopPagerActivity.pindaonum", "0");
				startActivity(it);
			}
		});

		// 下拉菜单关联
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// No shadow drawable and a fully transparent scrim colour of 0, so content behind the open
		// drawer is not darkened.
		mDrawerLayout.setDrawerShadow((Drawable) null, GravityCompat.END);
		mDrawerLayout.setScrimColor(0);

		mDrawerLayout.setDrawerListener(new DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			// Opening the drawer by any means clears the menu red dot the same way the menu button
			// does, and refreshes the profile through getUserInfoTask, which writes the reply to
			// the per-user cache file and then shows it.
			@Override
			public void onDrawerOpened(View drawerView) {
				/* 判断红引导 */
				mMarkSP = getSharedPreferences(RED_PRIVATE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
				prefsPrivateEditor.putString("menured", "yes");
				prefsPrivateEditor.commit();

				mMenuRed.setVisibility(View.GONE);

				getUserInfoTask userInfoTask = new getUserInfoTask();
				userInfoTask.execute("http://api.learnshop.example/wap/w.php?action=get_memberinfo&member_phone="
						+ mUserName + "&version=" + mVersion);

			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

		/* 判断红引导 */
		mMenuRed = (ImageView) findViewById(R.id.menured);
		mMarkSP = getApplication().getSharedPreferences(RED_PRIVATE,
				Context.MODE_PRIVATE);
		// The menu red dot starts hidden only when menured already holds yes.
		Boolean b3 = mMarkSP.getString("menured", "").equals("yes") ? true
				: false;

		if (b3) {
			mMenuRed.setVisibility(View.GONE);
		}

		mMenuImage = (ImageView) findViewById(R.id.menu_image);
		mDrawerList = (LinearLayout) findViewById(R.id.menu_layout);// drawer_menu
		// Setting a listener makes the drawer panel clickable, so taps on its empty parts are
		// consumed by the panel itself.
		mDrawerList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mMenuImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 判断红引导 */
				mMarkSP = getSharedPreferences(RED_PRIVATE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
				prefsPrivateEditor.putString("menured", "yes");
				prefsPrivateEditor.commit();

				mMenuRed.setVisibility(View.GONE);

				// The red dot is cleared and saved before the drawer opens; onDrawerOpened then
				// does the same again and starts the profile refresh.
				mDrawerLayout.openDrawer(mDrawerList);
			}
		});

		mUserInfoLayout = (RelativeLayout) findViewById(R.id.userinfo_layout);
		mUserInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						EditinfoActivity.class);

				// Profile fields are passed only when all five are non-empty; otherwise
				// EditinfoActivity starts with no extras. The result comes back under
				// REQUEST_USERNAME.
				if (!TextUtils.isEmpty(mUser.name)
						&& !TextUtils.isEmpty(mUser.store_name)
						&& !TextUtils.isEmpty(mUser.photo)
						&& !TextUtils.isEmpty(mUser.member_level)
						&& !TextUtils.isEmpty(mUser.xingxing)) {
					it.putExtra("com.solrenix.app.editinfo.usernick", mUser.name);// 姓名
					it.putExtra("com.solrenix.app.editinfo", mUser.member_level);
					it.putExtra("com.solrenix.app.editinfo.usershop", mUser.store_name);// 门店名称
					it.putExtra("com.solrenix.app.editinfo.userhead", mUser.photo);// 头像URL
					it.putExtra("com.solrenix.app.editinfo.levelstar", mUser.xingxing);
				}
				MainActivityNew.this.startActivityForResult(it, REQUEST_USERNAME);
			}
		});

		mMyScoreLayout = (RelativeLayout) findViewById(R.id.myscore_layout);
		mMyScoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						ScoreActivity.class);
				// total is a string: a value that does not parse as an int is ignored, and a score
				// of 0 is also left out, so the score screen gets the extra only for a non-zero
				// number.
				try {
					int score = Integer.valueOf(mUser.total);
					if (score != 0) {
						it.putExtra("com.solrenix.app.scoreactivity.myscore", score);
					}
				} catch (Exception e) {
				}
				startActivity(it);
			}
		});

		mMyTicketLayout = (RelativeLayout) findViewById(R.id.myticket_layout);
		mMyTicketLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivityNew.this,
						TicketActivity.class);
				it.putExtra("com.solrenix.app.activityactivity.page", 0);
				startActivity(it);
			}
		});

		mCardLayout = (RelativeLayout) findViewById(R.id.card_layout);
		mCardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stores cardsp before opening the card screen, which may return RESULT_CARDNUM
				// with a new number.
				mMarkSP = getSharedPreferences(RED_PRIVATE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
				prefsPrivateEditor.putString("cardsp", "yes");
				prefsPrivateEditor.commit();

				Intent it = new Intent(MainActivityNew.this, CardActivity.class);

				MainActivityNew.this.startActivityForResult(it, REQUEST_CARDNUM);
			}
		});

		mInviteLayout = (RelativeLayout) findViewById(R.id.invite_layout);
		mInviteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores invitesp before opening the invite screen.
				mMarkSP = getSharedPreferences(RED_PRIVATE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
				prefsPrivateEditor.putString("invitesp", "yes");
				prefsPrivateEditor.commit();

				Intent it = new Intent(MainActivityNew.this,
						InviteActivity.class);
				startActivity(it);
			}
		});

		mHelpLayout = (RelativeLayout) findViewById(R.id.help_layout);
		mHelpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.openUrl(MainActivityNew.this,
						"http://api.learnshop.example/wap/help.html", "帮助", 0, "0", "",
						"");
			}
		});

		mContactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
		mContactLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});

		mLogOffLayout = (RelativeLayout) findViewById(R.id.logoff_layout);
		mLogOffLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows a confirmation prompt with exit and cancel buttons.
				Dialog dialog = new MyPromptDialog(MainActivityNew.this,
						R.style.MyDialog, "确认退出登录吗？", "退出","取消");
				dialog.show();

			}
		});

		// 广告栏圆点
		mDots = new ArrayList<View>();

		// Container for the banner dots, refilled by setPager and MyPageChangeListener.
		mPointLayout = (LinearLayout) findViewById(R.id.point_Layout);

	}

	public void sendDeviceToken() {
		new Thread() {

			@Override
			public void run() {
			}
		}.start();
	}

	/** android设备的唯一码 **/
	public String getDeviceId_2() {
		// 需要读取phone的硬件状态权限<uses-permission
		// android:name="android.permission.READ_PHONE_STATE"> </uses-permission>
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Combines three device strings into one UUID: the ANDROID_ID hash becomes the high 64
		// bits, and the device id hash shifted up 32 bits, OR-ed with the SIM serial hash, the low
		// 64 bits. Concatenating with an empty string turns a null return into the text null, so
		// hashCode is never called on null.
		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();

		return uniqueId;

	}

	/** 版本检测更新相关变量和相关方法 **/
	public int versionCode = 0;
	public String versionName = "";

	/**
	 * 获取当前版本信息
	 */
	public void getCurrentVersion() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The installed versionCode is what versionhandler compares the server's code against.
			versionCode = info.versionCode;// 版本号
			versionName = info.versionName;// 版本名

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取服务器上的版本信息
	 */

	Runnable runnable = new Runnable() {
		// Runs on a plain thread started from the update listener. It posts to the version
		// endpoint, reads versioncode and versionname from the JSON object, and hands them to
		// versionhandler in a Bundle; any failure, including a reply that is not a JSON object, is
		// printed and no message is sent, so no dialog appears.
		@Override
		public void run() {
			try {
				// 服务器上的版本信息
				String link = "http://api.learnshop.example//wap/versionnew.php";
				// 通过post的形式取得服务器中的json数据
				String jsonstr = LoginActivity.doPost(null, link);
				System.out.println(jsonstr);

				// 通过消息处理机制更新
				Message msg = new Message();
				Bundle data = new Bundle();
				JSONTokener jsonParser = new JSONTokener(jsonstr);

				JSONObject version = (JSONObject) jsonParser.nextValue();
				String versioncode = version.getString("versioncode");
				String versionname = version.getString("versionname");

				// 放到data中
				data.putString("versioncode", versioncode);
				data.putString("versionname", versionname);
				msg.setData(data);
				versionhandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 进行版本更新处理
	 * */
	Handler versionhandler = new Handler() {
		// Runs on the main thread, so it may build the dialog. versioncode must parse as an int: a
		// server code of 12 against an installed 11 shows the dialog, while 11 or lower shows
		// nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String versioncode = data.getString("versioncode");
			String versionname = data.getString("versionname");

			if (Integer.parseInt(versioncode) > versionCode) {
				showDialog(MainActivityNew.this, "版本更新", versionname);
			}
		}
	};

	/**
	 * 更新显示选择框
	 */
	private void showDialog(Context context, String title, String Msg) {

		// Not cancelable, so the user must choose: the update button opens the package URL with an
		// ACTION_VIEW intent and closes this screen, and the exit button only closes it.
		Builder builder = new Builder(context);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(Msg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 用浏览器打开安装包下载地址
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://api.learnshop.example/mobile/app.apk");
				intent.setData(content_url);
				startActivity(intent);
				finish();

			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();

	}

	// 请求登录
	public void doLogin(String[] userfrom) {
		// Both values must be non-empty to start the background login. The single & evaluates both
		// checks, which gives the same result as && here.
		if (!TextUtils.isEmpty(userfrom[0]) & !TextUtils.isEmpty(userfrom[1])) {
			doLoginTask loginTask = new doLoginTask();
			loginTask.execute(userfrom);
		} else {
			doLoginOff();
		}
	}

	/**
	 * 下载新版本，进度条显示类
	 */
	private void progressDialog() {
		// Resets the shared progress to 0 before showing the dialog, so a value of 100 left from
		// an earlier download does not end the new poller at once.
		mProgressInt = 0;
		mProgress = new ProgressDialog((Context) this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setTitle("提示");
		mProgress.setMessage("正在下载...");
		mProgress.setIndeterminate(false);
		mProgress.setProgress(100);
		mProgress.setCancelable(true);
		mProgress.show();

		new Thread() {
			@Override
			public void run() {
				try {
					// The poller copies mProgressInt into the dialog until it reaches 100 or the
					// dialog stops showing, then cancels the dialog; an exception in the loop also
					// cancels it.
					while (mProgressInt < 100 && mProgress.isShowing()) {
						mProgress.setProgress(mProgressInt);
					}

					mProgress.cancel();
				} catch (Exception e) {

					mProgress.cancel();
				}
			}
		}.start();
	}

	/**
	 * Checks the saved login against the server in the background and, on the main thread, logs
	 * out when the check does not return ok.
	 */
	class doLoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = null;
			String member_name = params[0];

			String member_pwd = params[1];

			try {
				// The password is URL-encoded as UTF-8, while the login id is appended as it is.
				String jsonstr = LoginActivity.doPost(null, "http://api.learnshop.example/wap/login.php?action=login&member_mail=" + member_name + "&member_password=" + URLEncoder.encode(member_pwd, "UTF-8"));

				try {
					// If the reply is a JSON object with state, that value replaces the raw text;
					// otherwise the raw reply text itself is compared below.
					JSONObject json = new JSONObject(jsonstr);

					if (json.has("state")) {
						jsonstr = json.getString("state");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// State 1 and any value other than 2 or 3 count as success, while 2 and 3 leave s
				// null. A thrown exception, for example from a failed request or a null reply
				// reaching equals, also leaves s null.
				if (jsonstr.equals("1")) {
					s = "ok";
				} else if (jsonstr.equals("2")) {

				} else if (jsonstr.equals("3")) {

				} else {
					s = "ok";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result or anything other than ok shows a toast and logs out; errors raised
			// while doing so are swallowed.
			if (result == null || !result.equals("ok")) {
				// 登录失败，退出登录
				try {
					Toast.makeText(
							getApplicationContext().getApplicationContext(),
							"登录出现问题请重新登录",
							Toast.LENGTH_SHORT).show();

					doLoginOff();
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * 后台线程请求获取个人信息
	 */
	class getUserInfoTask extends AsyncTask<String, Void, String> {

		/**
		 * Downloads the profile JSON into the per-user cache file off the main thread; it returns
		 * null in every case.
		 */
		@Override
		protected String doInBackground(String... params) {

			String jsonUrl = params[0];

			SimpleHttpClient.download(jsonUrl, mUserName + ".json",
					getApplicationContext());

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// 更新用户信息数据
			String userJson = Utils.getContentFromCacheFile(mUserName + ".json",
					getApplicationContext());
			parseUserJson(userJson);
			setUserData();
		}
	}

	/**
	 * Logging out clears both saved credentials, deletes the files in the app's files directory
	 * (where this screen keeps its JSON copies and head.jpg), opens the login screen and finishes
	 * this one.
	 */
	public void doLoginOff() {
		new Thread() {
			@Override
			public void run() {
			}

		}.start();

		// 删除用户数据
		SharedPreferences sharedPreferences = getSharedPreferences("userid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putString("userid", "");
		prefsPrivateEditor.putString("userpwd", "");
		prefsPrivateEditor.commit();

		// 删除所有缓存文件
		File file = getApplicationContext().getFilesDir();

		deleteFilesByDirectory(file);

		Intent it = new Intent(MainActivityNew.this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	/**
	 * 删除目录下的文件
	 * 
	 * @param directory
	 */
	private void deleteFilesByDirectory(File directory) {
		// Deletes only the direct children. File.delete fails on a directory that still has
		// contents, so nested folders with files remain.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * A fresh single-thread scheduler runs ScrollTask after one second and then every five seconds
	 * at a fixed rate until onStop shuts it down.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mTimerService = Executors.newSingleThreadScheduledExecutor();
		// 每5秒切换图片
		mTimerService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTimerService.shutdown();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(MainActivityNew.this);

		// Cancels the five section and URL requests while the screen is paused; onRestart requests
		// them again.
		if (mUrlHandler != null) {
			mUrlHandler.cancel();
		}

		if (mActivityHandler != null) {
			mActivityHandler.cancel();
		}
		if (mNotificationHandler != null) {
			mNotificationHandler.cancel();
		}
		if (mFunctionHandler != null) {
			mFunctionHandler.cancel();
		}
		if (mBottomBarHandler != null) {
			mBottomBarHandler.cancel();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from a stopped state re-requests every section, so returning from another
		// screen refreshes the home data; setAllLocalData is not repeated.
		startAllDownload();
	}

	/**
	 * Rebuilds the banner carousel from mBannerList and does nothing when the list is empty,
	 * leaving any earlier carousel in place. Banner paths are relative, so each is prefixed with
	 * the API host before loading.
	 */
	public void setPager() {

		if (mBannerList.size() != 0) {
			// 刷新布局

			mPicUrl = new String[mBannerList.size()];
			for (int i = 0; i < mBannerList.size(); i++) {
				mPicUrl[i] = mBannerList.get(i).pic;
			}

			// 存储ImageView控件的集合
			mViews = new ArrayList<ImageView>();

			// 广告栏图片显示参数
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loader720)
					.showImageForEmptyUri(R.drawable.loader720)
					.showImageOnFail(R.drawable.loader720).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// 遍历图片地址URL生成imageview控件
			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView imageView = new ImageView(this);

				ImageLoader.getInstance().displayImage(
						"http://api.learnshop.example/" + mPicUrl[i], imageView,
						options);

				imageView.setScaleType(ScaleType.CENTER_CROP);

				mViews.add(imageView);

			}

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.point_on, null);
			View view_1 = inflater.inflate(R.layout.point_off, null);

			mPointLayout.removeAllViews();
			mDots.clear();

			// The first banner gets point_on and the rest point_off, so three banners give on,
			// off, off; with a single banner the dot row is left empty.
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

			mViewPager = (ViewPager) findViewById(R.id.showview_virepager);

			// A new adapter and page listener are installed on each rebuild, so the pager always
			// reads the mViews list just built.
			mViewPager.setAdapter(new MyAdapter());// 设置填充器
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		}

	}

	/**
	 * 读取本地所有信息
	 */
	private void setAllLocalData() {

		// Shows the last saved copy of each section before any network call. Each parse is paired
		// with its set call; the activity JSON feeds both the banner pager and the activity list,
		// and the user file is named after mUserName.
		String activitytxt = Utils.getContentFromCacheFile("activity.json",
				getApplicationContext());

		parseActivityJson(activitytxt);
		setPager();
		setActivityData();
		String notificationtxt = Utils.getContentFromCacheFile(
				"notification.json", getApplicationContext());
		parseNotificationJson(notificationtxt);
		setNotificationData();
		String functiontxt = Utils.getContentFromCacheFile("function.json",
				getApplicationContext());
		parseFunctionJson(functiontxt);
		setFunctionData();
		String bottombartxt = Utils.getContentFromCacheFile(
				"sixnumbers.json", getApplicationContext());
		parseBottomBarJson(bottombartxt);
		setBottomBarData();
		String userjson = Utils.getContentFromCacheFile(mUserName + ".json",
				getApplicationContext());
		parseUserJson(userjson);
		setUserData();
	}

	/**
	 * 开始所有任务
	 */
	private void startAllDownload() {

		// 获取downloadhandler
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		HttpUtils http = new HttpUtils();

		// Each request writes its body to a download file first. On success the file is read back
		// and, only if it parses as JSON, rendered and then copied to the name setAllLocalData
		// reads, so an invalid reply leaves the last good cache in place; failures are ignored.
		mActivityHandler = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=indexfirst&version="
						+ mVersion + "&member_phone=" + mUserName,
				path + "/" + "activitydownload.json", this,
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

						String v = Utils.getContentFromCacheFile(
								"activitydownload.json",
								getApplicationContext());

						if (MainActivityNew.isJson(v) == true) {
							parseActivityJson(v);

							// The activity rows are rebuilt before the banners; both read the
							// lists parseActivityJson has just filled.
							setActivityData();
							setPager();
							// 保存文件
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							MainActivityNew.saveText(v, path, "activity.json");

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		mNotificationHandler = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=indexsecond&version="
						+ mVersion + "&member_phone=" + mUserName,
				path + "/" + "notificationdownload.json", this,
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

						String v = Utils.getContentFromCacheFile(
								"notificationdownload.json",
								getApplicationContext());

						if (MainActivityNew.isJson(v) == true) {
							parseNotificationJson(v);
							setNotificationData();
							// 保存文件
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							MainActivityNew.saveText(v, path, "notification.json");

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		mFunctionHandler = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=indexthird&version="
						+ mVersion + "&member_phone=" + mUserName,
				path + "/" + "functiondownload.json", this,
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

						String v = Utils.getContentFromCacheFile(
								"functiondownload.json",
								getApplicationContext());

						if (MainActivityNew.isJson(v) == true) {
							parseFunctionJson(v);
							setFunctionData();
							// 保存文件
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							MainActivityNew.saveText(v, path, "function.json");

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

		mBottomBarHandler = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=get_sixnumbers&version="
						+ mVersion + "&member_phone=" + mUserName,
				path + "/" + "sixnumbersdownload.json", this,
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

						String v = Utils.getContentFromCacheFile(
								"sixnumbersdownload.json",
								getApplicationContext());

						if (MainActivityNew.isJson(v) == true) {
							parseBottomBarJson(v);
							setBottomBarData();
							// 保存文件
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							MainActivityNew.saveText(v, path, "sixnumbers.json");

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		// Fetches the getweb record holding a url for the WebView and an open flag. The flag
		// starts at 1, so a reply without it loads nothing.
		mUrlHandler = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=getweb&member_phone=" + mUserName
						+ "&member_version=" + mVersion, path + "/" + "urllist.json",
				this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String jsonurl = Utils.getContentFromCacheFile(
								"urllist.json", getApplicationContext());

						JSONObject j;
						String url = "";
						int openmark = 1;
						try {
							j = new JSONObject(jsonurl);
							if (j.has("url")) {
								url = j.getString("url");
							}

							if (j.has("open")) {
								openmark = j.getInt("open");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 判断url是否有返回
						if (!TextUtils.isEmpty(url) && openmark == 0) {

							// The page is loaded only when url is non-empty and open is 0.
							mWebview.loadUrl(url);
							mWebview.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view,
										String url) {
									super.onPageFinished(view, url);

									// Only the first finished page makes the WebView visible;
									// after that mWebMark stays true.
									if (!mWebMark) {
										mWebview.setVisibility(View.VISIBLE);
										mWebMark = true;
									}

								}

								@Override
								public void onPageStarted(WebView view,
										String url, Bitmap favicon) {
									super.onPageStarted(view, url, favicon);
								}

								@Override
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									String finish = "solrenix://finish";
									if (url.startsWith(finish)) {

										mWebview.setVisibility(View.INVISIBLE);

										return true;
									}

									return false;

								}

							});
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

		mQiDongHandler = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=qidong&member_phone="
						+ mUserName + "&version=" + mVersion, path + "/"
				+ "qidong.json", this, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Parses the activity reply: first holds the banner array, second the activity list and guke
	 * the customer count. Each list is cleared only when its key is present, so a reply without
	 * first keeps the old banners, and a JSONException part-way through leaves a partly filled
	 * list with the error only printed.
	 */
	private void parseActivityJson(String v) {

		try {
			JSONObject j = new JSONObject(v);
			if (j.has("first")) {
				String firstArrayString = j.getString("first");

				JSONArray firstArray = new JSONArray(firstArrayString);

				mBannerList.clear();

				for (int i = 0; i < firstArray.length(); i++) {
					JSONObject k = firstArray.getJSONObject(i);
					Banner item = new Banner();

					// 站点地址在显示时拼接
					if (k.has("pic")) {
						item.pic = k.getString("pic");
					}

					if (k.has("url")) {
						item.url = k.getString("url");
					}

					mBannerList.add(item);

				}
			}

			if (j.has("second")) {
				String secondArrayString = j.getString("second");

				JSONArray secondArray = new JSONArray(secondArrayString);
				mActivityItem.clear();

				for (int i = 0; i < secondArray.length(); i++) {
					JSONObject k = secondArray.getJSONObject(i);
					Activity item = new Activity();
					if (k.has("pic")) {
						item.pic = k.getString("pic");
					}
					if (k.has("url")) {
						item.url = k.getString("url");
					}
					if (k.has("title")) {
						item.title = k.getString("title");
					}
					if (k.has("subtitle")) {
						item.subtitle = k.getString("subtitle");
					}
					if (k.has("new")) {
						item.newmark = k.getString("new");
					}
					if (k.has("pl")) {
						item.pl = k.getString("pl");
					}
					if (k.has("cat")) {
						item.cat = k.getString("cat");
					}
					if (k.has("fraction")) {
						// getInt accepts JSON numbers and numeric strings; anything else throws
						// and ends the whole parse at this item.
						item.fraction = k.getInt("fraction");
					}
					if (k.has("point")) {
						item.point = k.getInt("point");
					}

					mActivityItem.add(item);
				}
			}

			if (j.has("guke")) {
				customernum = j.getString("guke");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the activity section from mActivityItem. An item whose pl is 0 uses the single-row
	 * layout and any other pl the multi-row one; rows are kept in an array with one slot per item
	 * so the second loop can tag and wire each row by index.
	 */
	private void setActivityData() {
		mActivityLayout.removeAllViews();

		View[] ActivityView1 = new View[mActivityItem.size()];

		for (int i = 0; i < mActivityItem.size(); i++) {

			if (mActivityItem.get(i).pl.equals("0")) {

				ActivityView item = new ActivityView();
				ActivityView1[i] = item.mActivityView;

				item.mActivityTitle.setText(mActivityItem.get(i).title);
				item.mActivitySubtitle.setText(mActivityItem.get(i).subtitle);
				if (mActivityItem.get(i).newmark.equals("1")) {
					item.mActivityNew.setVisibility(View.VISIBLE);
				} else {
					item.mActivityNew.setVisibility(View.INVISIBLE);
				}

				// The red dot shows when fraction is 0 and hides otherwise; the points badge hides
				// at 0 and otherwise reads +point, so a point of 5 shows +5.
				if (mActivityItem.get(i).fraction == 0) {
					item.mActivityRed.setVisibility(View.VISIBLE);
				} else {
					item.mActivityRed.setVisibility(View.INVISIBLE);
				}

				// 积分显示
				if (mActivityItem.get(i).point == 0) {
					item.mActivityRedText.setVisibility(View.INVISIBLE);
				} else {
					item.mActivityRedText.setVisibility(View.VISIBLE);
					item.mActivityRedText.setGravity(Gravity.CENTER);
					item.mActivityRedText.setText("+"
							+ mActivityItem.get(i).point);
				}

				ImageLoader.getInstance().displayImage(
						"http://api.learnshop.example/" + mActivityItem.get(i).pic,
						item.mActivityPic, mOptions);

				mActivityLayout.addView(ActivityView1[i]);
			}

			else {
				// 多行条目图片参数
				DisplayImageOptions options2 = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.pinleiloader)
						.showImageForEmptyUri(R.drawable.pinleiloader)
						.showImageOnFail(R.drawable.pinleiloader)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				// Multi-row items use their own pinleiloader placeholder, built per item.
				ActivityView2 item = new ActivityView2();
				ActivityView1[i] = item.mActivityView2;

				item.mActivity2Title.setText(mActivityItem.get(i).title);

				// 解析subtitle
				String[] subTitle2 = mActivityItem.get(i).subtitle
						.split("\\|");

				// The multi-row subtitle is split on a literal bar: the first part is the subtitle
				// and, when there is more than one part, the last part is the time, so a|b|c shows
				// a and c. A subtitle without a bar leaves the time text as laid out.
				item.mActivity2Subtitle.setText(subTitle2[0]);

				if (subTitle2.length > 1) {
					item.mActivity2Time.setText(subTitle2[subTitle2.length - 1]);
				}

				if (mActivityItem.get(i).newmark.equals("1")) {
					item.mActivity2New.setVisibility(View.VISIBLE);
				} else {
					item.mActivity2New.setVisibility(View.INVISIBLE);
				}

				if (mActivityItem.get(i).fraction == 0) {
					item.mActivity2Red.setVisibility(View.VISIBLE);
				} else {
					item.mActivity2Red.setVisibility(View.INVISIBLE);
				}

				// 积分显示
				if (mActivityItem.get(i).point == 0) {
					item.mActivity2RedText.setVisibility(View.INVISIBLE);
				} else {
					item.mActivity2RedText.setVisibility(View.VISIBLE);
					item.mActivity2RedText.setGravity(Gravity.CENTER);
					item.mActivity2RedText.setText("+"
							+ mActivityItem.get(i).point);
				}

				ImageLoader.getInstance().displayImage(
						"http://api.learnshop.example/" + mActivityItem.get(i).pic,
						item.mActivity2Pic, options2);

				mActivityLayout.addView(ActivityView1[i]);

			}
		}

		mActivityItemNum = 0;

		for (int i = 0; i < mActivityItem.size(); i++) {
			// The tag is the row's index in mActivityItem; the click handler looks the entry up in
			// the list as it is at click time.
			ActivityView1[i].setTag(mActivityItemNum);
			mActivityItemNum++;
			ActivityView1[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int n = (Integer) v.getTag();

					// Hiding the red dot and badge is only visual; nothing is saved, and the next
					// rebuild sets them again from the data.
					ImageView red = (ImageView) v.findViewById(R.id.red);
					TextView redText = (TextView) v.findViewById(R.id.red_text);

					if (red.getVisibility() == View.VISIBLE
							|| redText.getVisibility() == View.VISIBLE) {
						red.setVisibility(View.GONE);
						redText.setVisibility(View.GONE);
					}

					// A non-empty url opens a web page; otherwise ActivityActivity opens on the
					// item's cat with its title.
					if (!TextUtils.isEmpty(mActivityItem.get(n).url)) {
						Utils.openUrl(MainActivityNew.this,
								mActivityItem.get(n).url,
								mActivityItem.get(n).title, 0, "0",
								mActivityItem.get(n).subtitle,
								"http://api.learnshop.example/"
										+ mActivityItem.get(n).pic);
					} else {
						// 跳转至列表
						Intent it = new Intent(MainActivityNew.this,
								ActivityActivity.class);
						it.putExtra("com.solrenix.app.activityactivity.cat",
								mActivityItem.get(n).cat);
						it.putExtra("com.solrenix.app.activityactivity.title",
								mActivityItem.get(n).title);
						startActivity(it);
					}
				}
			});
		}
	}

	private void parseNotificationJson(String jsonFromDir) {
		try {
			// Expects a top-level JSON array. Parse errors are swallowed, and text that is not an
			// array leaves the old entries, because clear runs only after the array parses.
			JSONArray notificationarray = new JSONArray(jsonFromDir);

			mNotificationItem.clear();

			for (int i = 0; i < notificationarray.length(); i++) {

				JSONObject j = notificationarray.getJSONObject(i);
				Notification item = new Notification();
				if (j.has("title")) {
					item.title = j.getString("title");
				}
				if (j.has("url")) {
					item.url = j.getString("url");
				}
				if (j.has("pic")) {
					item.pic = j.getString("pic");
				}
				if (j.has("time")) {
					item.time = j.getString("time");
				}

				mNotificationItem.add(item);

			}
		} catch (JSONException e) {
		}
	}

	private void setNotificationData() {

		// Backgrounds depend on position: one item uses notification_one; two use top round then
		// bottom round; three or more use top round, notification_more for the middle ones and
		// bottom round for the last, so four items give top, more, more, bottom. An empty list
		// hides the section and shows the no-notification layout instead.
		if (mNotificationItem.size() != 0) {

			mNotificationLayout.setVisibility(View.VISIBLE);
			mNotificationLayout.removeAllViews();

			mNoNotificationLayout.setVisibility(View.GONE);

			View[] NotificationViewArray = new View[mNotificationItem
					.size()];

			for (int i = 0; i < mNotificationItem.size(); i++) {
				if (mNotificationItem.size() == 1) {
					NotificationView item = new NotificationView();
					NotificationViewArray[0] = item.mNotificationView;

					item.mNotificationView
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.notification_one));
					item.mNotificationText
							.setText(mNotificationItem.get(0).title);
					mNotificationLayout.addView(NotificationViewArray[0]);

				} else if (mNotificationItem.size() == 2) {
					if (i == 0) {
						NotificationView item = new NotificationView();
						NotificationViewArray[i] = item.mNotificationView;
						item.mNotificationView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.notification_topround));
						item.mNotificationText
								.setText(mNotificationItem.get(i).title);

						mNotificationLayout.addView(NotificationViewArray[i]);

					} else {
						NotificationView item = new NotificationView();
						NotificationViewArray[i] = item.mNotificationView;
						item.mNotificationView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.notification_bottomround));
						item.mNotificationText
								.setText(mNotificationItem.get(i).title);
						mNotificationLayout.addView(NotificationViewArray[i]);
					}

				} else {
					if (i == 0) {
						NotificationView item = new NotificationView();
						NotificationViewArray[i] = item.mNotificationView;

						item.mNotificationView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.notification_topround));
						item.mNotificationText
								.setText(mNotificationItem.get(i).title);
						mNotificationLayout.addView(NotificationViewArray[i]);
					} else if (i == mNotificationItem.size() - 1) {
						NotificationView item = new NotificationView();
						NotificationViewArray[i] = item.mNotificationView;

						item.mNotificationView.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.notification_bottomround));
						item.mNotificationText
								.setText(mNotificationItem.get(i).title);
						mNotificationLayout.addView(NotificationViewArray[i]);
					} else {
						NotificationView item = new NotificationView();
						NotificationViewArray[i] = item.mNotificationView;

						item.mNotificationText
								.setText(mNotificationItem.get(i).title);
						item.mNotificationView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.notification_more));
						mNotificationLayout.addView(NotificationViewArray[i]);
					}
				}

			}
			mNotificationItemNum = 0;
			for (int i = 0; i < mNotificationItem.size(); i++) {
				// Each row opens its notification's url under the title 通知, with the host-prefixed
				// picture, looked up by the tag index.
				NotificationViewArray[i].setTag(mNotificationItemNum);
				mNotificationItemNum++;
				NotificationViewArray[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						int n = (Integer) v.getTag();

						Utils.openUrl(MainActivityNew.this,
								mNotificationItem.get(n).url, "通知", 0, "0",
								mNotificationItem.get(n).title,
								"http://api.learnshop.example/"
										+ mNotificationItem.get(n).pic);

					}
				});
			}
		} else {
			mNotificationLayout.setVisibility(View.GONE);
			mNoNotificationLayout.setVisibility(View.VISIBLE);
		}
	}

	private void parseFunctionJson(String v) {
		try {
			// Same pattern as the notifications: a top-level array, cleared only after it parses,
			// with errors swallowed.
			JSONArray functionarray = new JSONArray(v);
			mFunctionItem.clear();
			for (int i = 0; i < functionarray.length(); i++) {

				JSONObject j = functionarray.getJSONObject(i);
				Function item = new Function();
				if (j.has("title")) {
					item.title = j.getString("title");
				}
				if (j.has("subtitle")) {
					item.subtitle = j.getString("subtitle");
				}
				if (j.has("pic")) {
					item.pic = j.getString("pic");
				}
				if (j.has("fraction")) {
					item.fraction = j.getInt("fraction");
				}
				if (j.has("point")) {
					item.point = j.getInt("point");
				}
				if (j.has("cat")) {
					item.cat = j.getString("cat");
				}
				if (j.has("url")) {
					item.url = j.getString("url");
				}
				mFunctionItem.add(item);

			}
		} catch (JSONException e) {
		}
	}

	private void setFunctionData() {
		// The divider is put back first after the clear, so it stays above the function rows. An
		// empty list is not hidden here: the section then holds only the divider.
		mFunctionLayout.removeAllViews();
		mFunctionLayout.addView(mLineView);

		View[] FunctionViewArray = new View[mFunctionItem
				.size()];
		for (int i = 0; i < mFunctionItem.size(); i++) {

			FunctionView item = new FunctionView();
			FunctionViewArray[i] = item.mFunctionView;

			item.mFunctionTitle.setText(mFunctionItem.get(i).title);
			item.mFunctionSubtitle.setText(mFunctionItem.get(i).subtitle);

			// Badge and red dot follow the activity rows' rules: +point unless point is 0, and the
			// dot only when fraction is 0.
			if (mFunctionItem.get(i).point == 0) {
				item.mFunctionRedText.setVisibility(View.INVISIBLE);
			} else {
				item.mFunctionRedText.setVisibility(View.VISIBLE);
				item.mFunctionRedText
						.setText("+" + mFunctionItem.get(i).point);
			}

			if (mFunctionItem.get(i).fraction == 0) {
				item.mFunctionRed.setVisibility(View.VISIBLE);
			} else {
				item.mFunctionRed.setVisibility(View.INVISIBLE);
			}

			ImageLoader.getInstance().displayImage(
					"http://api.learnshop.example/" + mFunctionItem.get(i).pic,
					item.mFunctionPic, mOptions);

			mFunctionLayout.addView(FunctionViewArray[i]);

		}
		mFunctionItemNum = 0;
		for (int i = 0; i < mFunctionItem.size(); i++) {
			FunctionViewArray[i].setTag(mFunctionItemNum);
			mFunctionItemNum++;
			FunctionViewArray[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int n = (Integer) v.getTag();

					ImageView red = (ImageView) v.findViewById(R.id.red);
					TextView redText = (TextView) v.findViewById(R.id.red_text);

					if (red.getVisibility() == View.VISIBLE
							|| redText.getVisibility() == View.VISIBLE) {
						red.setVisibility(View.GONE);
						redText.setVisibility(View.GONE);
					}

					// Same click rule as the activity rows: a url opens a page, otherwise the list
					// screen for cat.
					if (!TextUtils.isEmpty(mFunctionItem.get(n).url)) {
						Utils.openUrl(MainActivityNew.this,
								mFunctionItem.get(n).url,
								mFunctionItem.get(n).title, 0, "0",
								mFunctionItem.get(n).subtitle,
								"http://api.learnshop.example/"
										+ mFunctionItem.get(n).pic);
					} else {
						// 跳转至列表
						Intent it = new Intent(MainActivityNew.this,
								ActivityActivity.class);
						it.putExtra("com.solrenix.app.activityactivity.cat",
								mFunctionItem.get(n).cat);
						it.putExtra("com.solrenix.app.activityactivity.title",
								mFunctionItem.get(n).title);
						startActivity(it);
					}
				}
			});
		}
	}

	private void parseBottomBarJson(String v) {
		try {
			// If the text does not parse, the exception comes before the holder is replaced, so
			// the previous values stay; once it parses, a fresh holder means missing keys become
			// empty strings.
			JSONObject j = new JSONObject(v);
			mBottomBar = new BottomBar();
			if (j.has("xyhuo")) {
				mBottomBar.xyhuo = j.getString("xyhuo");
			}
			if (j.has("xywei")) {
				mBottomBar.xywei = j.getString("xywei");
			}
			if (j.has("xp")) {
				mBottomBar.xp = j.getString("xp");
			}
			if (j.has("cash")) {
				mBottomBar.cash = j.getString("cash");
			}
			if (j.has("cashhave")) {
				mBottomBar.cashhave = j.getString("cashhave");
			}
			if (j.has("paiming")) {
				mBottomBar.paiming = j.getString("paiming");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each main text changes only when its value is non-empty, so an empty field keeps the
	 * previous text. The mapping is xyhuo to learn, paiming to ranking, cash to money and xp to
	 * upload.
	 */
	private void setBottomBarData() {

		if (!TextUtils.isEmpty(mBottomBar.xyhuo)) {
			mLearnText.setText(mBottomBar.xyhuo);
		}
		if (!TextUtils.isEmpty(mBottomBar.paiming)) {
			mRankingText.setText(mBottomBar.paiming);
		}
		if (!TextUtils.isEmpty(mBottomBar.cash)) {
			mMoneyText.setText(mBottomBar.cash);
		}
		if (!TextUtils.isEmpty(mBottomBar.xp)) {
			mUploadText.setText(mBottomBar.xp);
		}

		// The two badge values are hidden when empty or when they are a zero amount after the
		// currency sign, written as 0.0 or 0; any other text is shown as it is.
		if (mBottomBar.xywei.equals("\u00a50.0") || mBottomBar.xywei.equals("\u00a50")
				|| TextUtils.isEmpty(mBottomBar.xywei)) {
			mLearnRedText.setVisibility(View.GONE);
		} else {
			mLearnRedText.setText(mBottomBar.xywei);
			mLearnRedText.setVisibility(View.VISIBLE);
		}
		if (!mBottomBar.cashhave.equals("\u00a50.0")
				&& !mBottomBar.cashhave.equals("\u00a50")
				&& !TextUtils.isEmpty(mBottomBar.cashhave)) {
			mMoneyRedText.setText(mBottomBar.cashhave);
			mMoneyRedText.setVisibility(View.VISIBLE);
		} else {
			mMoneyRedText.setVisibility(View.GONE);
		}

	}

	private void parseUserJson(String v) {

		// Copies only the keys present into mUser, so absent keys keep earlier values; on invalid
		// JSON nothing is copied.
		try {
			JSONObject json = new JSONObject(v);

			if (json.has("name")) {
				mUser.name = json.getString("name");
			}

			if (json.has("store_name")) {
				mUser.store_name = json.getString("store_name");
			}

			if (json.has("member_level")) {
				mUser.member_level = json.getString("member_level");
			}

			if (json.has("total")) {
				mUser.total = json.getString("total");
			}

			if (json.has("xpnum")) {
				mUser.xpnum = json.getString("xpnum");
			}

			if (json.has("xppm")) {
				mUser.xppm = json.getString("xppm");
			}
			if (json.has("pm")) {
				mUser.pm = json.getString("pm");
			}

			if (json.has("photo")) {
				mUser.photo = json.getString("photo");
			}

			if (json.has("banknum")) {
				mUser.banknum = json.getString("banknum");
			}

			if (json.has("pic")) {
				mUser.pic = json.getString("pic");
			}

			if (json.has("xingxing")) {
				mUser.xingxing = json.getString("xingxing");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The name, store, score, head and customer count update only when name, store_name, total and
	 * photo are all non-empty. The cached head is shown first, then downloaded again and redrawn
	 * when the download succeeds.
	 */
	private void setUserData() {
		// 个人信息（昵称，药房等）
		if (!TextUtils.isEmpty(mUser.name)
				&& !TextUtils.isEmpty(mUser.store_name)
				&& !TextUtils.isEmpty(mUser.total)
				&& !TextUtils.isEmpty(mUser.photo)) {

			// 设置头像
			setHeadImg();
			downloadHead("http://api.learnshop.example/" + mUser.photo);

			mUserid.setText(mUser.name);

			// A store_name of 0 shows grey placeholder text for an unset store; any other value
			// shows in white.
			if (mUser.store_name.equals("0")) {
				mUserShop.setTextColor(Color.parseColor("#909090"));
				mUserShop.setText("未设置药店");
			} else {
				mUserShop.setTextColor(Color.parseColor("#ffffff"));
				mUserShop.setText(mUser.store_name);
			}
			// total must parse as an integer here: a non-zero score is passed through
			// AddCommaUtil.addComma, and zero shows an empty text.
			if (Integer.valueOf(mUser.total) != 0) {

				mUserScore.setText(AddCommaUtil.addComma(mUser.total));
			} else {
				mUserScore.setText("");
			}

			// customernum comes from the guke key of the activity reply; empty or 0 clears the
			// text.
			if (!TextUtils.isEmpty(customernum)
					&& Integer.valueOf(customernum) != 0) {
				mCustomerNum.setText(customernum);
			} else {
				mCustomerNum.setText("");
			}

		}

		// 头部等级图标
		if (!TextUtils.isEmpty(mUser.member_level)) {
			// Level 0 sets mJianxiImage; levels 1 to 3 all set mDianyuanImage to the same level3
			// picture; level 4 sets mYaoshiImage plus a star picture chosen by xingxing 1 to 5,
			// with any other xingxing giving celalevel0. Other levels change nothing.
			if (mUser.member_level.equals("0")) {
				mJianxiImage.setImageDrawable(getResources().getDrawable(
						R.drawable.level1));
			} else if (mUser.member_level.equals("1")) {
				mDianyuanImage.setImageDrawable(getResources().getDrawable(
						R.drawable.level3));
			} else if (mUser.member_level.equals("2")) {
				mDianyuanImage.setImageDrawable(getResources().getDrawable(
						R.drawable.level3));
			} else if (mUser.member_level.equals("3")) {
				mDianyuanImage.setImageDrawable(getResources().getDrawable(
						R.drawable.level3));
			} else if (mUser.member_level.equals("4")) {
				mYaoshiImage.setImageDrawable(getResources().getDrawable(
						R.drawable.level4info));

				if (!TextUtils.isEmpty(mUser.xingxing)) {
					if (mUser.xingxing.equals("1")) {
						mMyLevelStar.setImageDrawable(getResources()
								.getDrawable(R.drawable.celalevel1));
					} else if (mUser.xingxing.equals("5")) {
						mMyLevelStar.setImageDrawable(getResources()
								.getDrawable(R.drawable.celalevel5));
					} else if (mUser.xingxing.equals("2")) {
						mMyLevelStar.setImageDrawable(getResources()
								.getDrawable(R.drawable.celalevel2));
					} else if (mUser.xingxing.equals("3")) {
						mMyLevelStar.setImageDrawable(getResources()
								.getDrawable(R.drawable.celalevel3));
					} else if (mUser.xingxing.equals("4")) {
						mMyLevelStar.setImageDrawable(getResources()
								.getDrawable(R.drawable.celalevel4));
					} else {
						mMyLevelStar.setImageDrawable(getResources()
								.getDrawable(R.drawable.celalevel0));
					}
				}

			}
		}

		// 优药卡
		if (!TextUtils.isEmpty(mUser.banknum) && !TextUtils.isEmpty(mUser.pic)) {
			// The card number is shown only when banknum and pic are both non-empty and banknum is
			// not 0; otherwise the text is left as it was.
			if (!mUser.banknum.equals("0")) {
				mCardNum.setText(mUser.banknum);
			}
		}

	}

	// 显示本地头像
	public void setHeadImg() {
		// Shows the head picture cached in the files directory if the file exists; otherwise the
		// current image stays.
		String filepath = getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/head.jpg";
		File file = new File(filepath);

		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(filepath);
			mUserIcon.setImageBitmap(bm);
		}
	}

	public void downloadHead(String url) {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();

		HttpUtils http = new HttpUtils();
		// Downloads to head.jpg in the files directory and calls setHeadImg when the download
		// succeeds.
		mUserIconHandler = Http.doDownloading(url, path + "/" + "head.jpg",
				this, new RequestCallBack<File>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						setHeadImg();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 处理扫描及其他页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is handled first and treated as a scan result carrying a result extra,
		// whatever the request code, so data must then be non-null.
		super.onActivityResult(requestCode, resultCode, data);

		// 处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			Intent it = new Intent(MainActivityNew.this, DrugsActivity.class);

			String num = bundle.getString("result");

			if (num.startsWith("solrenix://")) {

				// 截掉前缀
				num = num.substring(18, num.length());

				Utils.openUrl(MainActivityNew.this, num, "话术与技巧", 0, "1", "",
						"");

			} else if (num.length() > 20) {
				Toast.makeText(getApplicationContext(), "非商品条码",
						Toast.LENGTH_SHORT).show();
			} else {
				it.putExtra("com.solrenix.app.drugs.cid", num);
				startActivity(it);
			}

		} else if (requestCode == REQUEST_USERNAME
				&& resultCode == RESULT_USERNAME) {
			// 获取用户名
			String nickname = data.getStringExtra(USERNAME_ID);

			// 设置昵称
			mUserid.setText(nickname);

			// The new nickname is written into the cached user JSON as well as the label, so the
			// next setAllLocalData shows it; setHeadImg then redraws the head from head.jpg.
			String path = getApplicationContext().getFilesDir()
					.getAbsolutePath();

			// 替换文件缓存
			String userjson = Utils.getContentFromCacheFile(mUserName
					+ ".json", this.getApplicationContext());

			String changejson = changeUserJson(userjson, nickname);

			saveText(changejson, path, mUserName + ".json");
			setHeadImg();

		} else if (requestCode == REQUEST_CARDNUM
				&& resultCode == RESULT_CARDNUM) {

			// The card screen returns the new number under CARDNUM; it is shown directly without
			// touching the cache.
			String cardnum = data.getStringExtra(CARDNUM);
			mCardNum.setText(cardnum);

		}

	}

	/**
	 * 替换用户json中的昵称
	 */
	public String changeUserJson(String v, String nickname) {
		// Replaces name only when the key already exists; if it is absent or the text does not
		// parse, the input string comes back unchanged. For example {"name":"a"} with nickname b
		// returns {"name":"b"}.
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("name")) {
				json.put("name", nickname);
				return json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * 保存文本到缓存文件夹中
	 * 
	 */
	public static void saveText(String v, String fileDirPath, String fileName) {

		/** 格式化存入本地文件中 **/
		String filePath = fileDirPath + "/" + fileName;

		// Creates the target directory when missing, then writes v as UTF-8 to
		// fileDirPath/fileName, replacing earlier content because FileOutputStream truncates by
		// default. Errors are printed, and the stream is flushed and closed in finally whenever it
		// was opened.
		String sDStateString = Environment.getExternalStorageState();
		boolean mount = sDStateString.equals(Environment.MEDIA_MOUNTED);
		FileOutputStream outputStream = null;
		File myScrFile = new File(fileDirPath);
		if (!myScrFile.exists()) {
			boolean mkdirs = myScrFile.mkdirs();

		}

		try {
			outputStream = new FileOutputStream(new File(filePath));
			outputStream.write((new String(v)).getBytes("UTF-8"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (outputStream != null) {
				try {
					outputStream.flush();

				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Profile fields kept as strings from the user JSON. They all start null, unlike the other
	 * holders, whose strings start empty.
	 */
	public class User {

		public String name;
		public String total;
		public String store_name;
		public String member_level;
		public String xpnum;
		public String photo;
		public String banknum;
		public String pic;
		public String xppm;
		public String pm;
		public String xingxing;
	}

	/**
	 * pic is a path relative to the API host; an empty url makes a tap on the banner do nothing.
	 */
	public class Banner {
		public String pic = "";
		public String url = "";
	}

	/**
	 * newmark starts as 0, so an item without new shows no marker; fraction and point start at 0,
	 * which shows the red dot and hides the points badge.
	 */
	public class Activity {
		public String pic = "";
		public String url = "";
		public String title = "";
		public String subtitle = "";
		public String newmark = "0";
		public String pl = "";
		public String cat = "";
		public int fraction;
		public int point;
	}

	/**
	 * Fields start empty and getString returns non-null, so a parsed item never holds a null
	 * string.
	 */
	public class Notification {
		public String title = "";
		public String url = "";
		public String pic = "";
		public String time = "";
	}

	/**
	 * Like Activity without newmark or pl: fraction and point start at 0, giving a red dot and no
	 * badge unless the JSON says otherwise.
	 */
	public class Function {
		public String title = "";
		public String subtitle = "";
		public String pic = "";
		public String url = "";
		public String cat = "";
		public int fraction;
		public int point;
	}

	/**
	 * Six strings from the sixnumbers reply; xywei and cashhave feed the red badges under learn
	 * and money, the other four the main texts.
	 */
	public class BottomBar {
		public String xyhuo = "";
		public String xywei = "";
		public String xp = "";
		public String cash = "";
		public String cashhave = "";
		public String paiming = "";

	}

	/**
	 * Inflates activity_item_1 and looks up its child views once, giving setActivityData a fresh
	 * row per item. Its red and red_text ids are the ones the click handler finds again through
	 * the row view.
	 */
	private class ActivityView {
		public View mActivityView;// 活动事件，条目
		public ImageView mActivityPic;
		public TextView mActivityTitle;
		public TextView mActivitySubtitle;

		// 有没有“new”提示
		public ImageView mActivityNew;
		// 有没有“小红点”提示
		public ImageView mActivityRed;
		public TextView mActivityRedText;

		public ActivityView() {
			mActivityView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.activity_item_1, null);
			viewfinder();
		}

		public void viewfinder() {
			mActivityPic = (ImageView) mActivityView.findViewById(R.id.pic);
			mActivityTitle = (TextView) mActivityView.findViewById(R.id.title);
			mActivitySubtitle = (TextView) mActivityView
					.findViewById(R.id.subtitle);
			mActivityNew = (ImageView) mActivityView
					.findViewById(R.id.newimage);
			mActivityRed = (ImageView) mActivityView.findViewById(R.id.red);
			mActivityRedText = (TextView) mActivityView
					.findViewById(R.id.red_text);
		}
	}

	/**
	 * Multi-row counterpart inflated from activity_item_2. It shares the red and red_text ids with
	 * ActivityView, which lets one click handler serve both kinds of row.
	 */
	private class ActivityView2 {
		public View mActivityView2;// 活动2，多行
		public ImageView mActivity2Pic;
		public ImageView mActivity2PlImage;
		public TextView mActivity2Title;
		public TextView mActivity2Subtitle;
		// 内容
		public TextView mActivity2Time;

		// 有没有“new”提示
		public ImageView mActivity2New;
		// 有没有“小红点”提示
		public ImageView mActivity2Red;
		public TextView mActivity2RedText;

		public ActivityView2() {
			mActivityView2 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.activity_item_2, null);
			viewfinder();
		}

		public void viewfinder() {
			mActivity2Pic = (ImageView) mActivityView2.findViewById(R.id.pic);
			mActivity2Title = (TextView) mActivityView2
					.findViewById(R.id.title);
			mActivity2PlImage = (ImageView) mActivityView2
					.findViewById(R.id.plimage);
			mActivity2Subtitle = (TextView) mActivityView2
					.findViewById(R.id.subtitle);
			mActivity2Time = (TextView) mActivityView2
					.findViewById(R.id.time_text);
			mActivity2New = (ImageView) mActivityView2
					.findViewById(R.id.newimage);
			mActivity2Red = (ImageView) mActivityView2.findViewById(R.id.red);
			mActivity2RedText = (TextView) mActivityView2
					.findViewById(R.id.red_text);
			mActivity2Time = (TextView) mActivityView2
					.findViewById(R.id.time_text);

		}
	}

	/**
	 * One notification row from notification_item; setNotificationData sets the positional
	 * background on the row view itself.
	 */
	private class NotificationView {
		public View mNotificationView;// 通知事件，条目
		public TextView mNotificationText;
		public View mLine;

		public NotificationView() {
			mNotificationView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.notification_item, null);
			viewfinder();
		}

		public void viewfinder() {
			mNotificationText = (TextView) mNotificationView
					.findViewById(R.id.tittle);
			mLine = mNotificationView.findViewById(R.id.line);
		}
	}

	/**
	 * One function row from function_item, using the same red and red_text ids as the activity
	 * rows.
	 */
	private class FunctionView {
		public View mFunctionView;// 功能栏，条目
		public ImageView mFunctionPic;
		public ImageView mFunctionRed;
		public TextView mFunctionRedText;
		public TextView mFunctionTitle;
		public TextView mFunctionSubtitle;

		public FunctionView() {
			mFunctionView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.function_item, null);
			viewfinder();
		}

		public void viewfinder() {
			mFunctionPic = (ImageView) mFunctionView.findViewById(R.id.pic);
			mFunctionTitle = (TextView) mFunctionView.findViewById(R.id.title);
			mFunctionSubtitle = (TextView) mFunctionView
					.findViewById(R.id.subtitle);
			mFunctionRed = (ImageView) mFunctionView.findViewById(R.id.red);
			mFunctionRedText = (TextView) mFunctionView
					.findViewById(R.id.red_text);
		}
	}

	// 广告栏部分（Point / item）

	private class pointon {

		/**
		 * Each instance inflates a new dot view, since a view can have only one parent and the row
		 * needs one dot per banner.
		 */
		public View mPointon;

		public pointon() {
			mPointon = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.point_on, null);

		}

	}

	private class pointoff {

		/**
		 * Unselected dot, built the same way as pointon.
		 */
		public View mPointoff;

		public pointoff() {
			mPointoff = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.point_off, null);

		}

	}

	/**
	 * 点击两次后退退出程序
	 */
	private long firstTime = 0;

	/**
	 * Back must be pressed twice within two seconds to exit. firstTime starts at 0, so the first
	 * press shows the toast; a press at 10,000 ms and another at 11,500 ms differ by 1,500, which
	 * exits, while a second press at 12,500 ms differs by 2,500 and shows the toast again.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {
				finish();
				// System.exit ends the whole process after finish, not just this screen.
				System.exit(0);
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Accepts text that parses as a JSON object or, failing that, as an array: {} and [] pass and
	 * plain text fails.
	 */
	public static boolean isJson(String value) {
		try {
			new JSONObject(value);
		} catch (JSONException e) {
			try {
				new JSONArray(value);
			} catch (JSONException ex) {
				return false;
			}
		}
		return true;
	}

	public void getActiveUrl() {
		// Sends the same getweb request as startAllDownload into the same urllist.json and handles
		// the reply the same way. It runs once from onCreate, and its handle is cancelled only in
		// removeAllHttpHandler.
		String path = getApplicationContext().getFilesDir().getAbsolutePath();

		HttpUtils http = new HttpUtils();

		handler5 = Http.doApiDownloading(
				"http://api.learnshop.example/wap/w.php?action=getweb&member_phone=" + mUserName
						+ "&member_version=" + mVersion, path + "/" + "urllist.json",
				this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String jsonurl = Utils.getContentFromCacheFile(
								"urllist.json", getApplicationContext());

						JSONObject j;
						String url = "";
						int openmark = 1;
						try {
							j = new JSONObject(jsonurl);
							if (j.has("url")) {
								url = j.getString("url");
							}

							if (j.has("open")) {
								openmark = j.getInt("open");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 判断url是否有返回
						if (!TextUtils.isEmpty(url) && openmark == 0) {

							mWebview.loadUrl(url);
							mWebview.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view,
										String url) {
									super.onPageFinished(view, url);

									if (!mWebMark) {
										mWebview.setVisibility(View.VISIBLE);
										mWebMark = true;
									}

								}

								@Override
								public void onPageStarted(WebView view,
										String url, Bitmap favicon) {
									super.onPageStarted(view, url, favicon);
								}

								@Override
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									String finish = "solrenix://finish";
									if (url.startsWith(finish)) {

										mWebview.setVisibility(View.INVISIBLE);

										return true;
									}

									return false;

								}

							});
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * 
	 * @param pxValue
	 *            （DisplayMetrics类中属性density）
	 */
	public int px2dip(Context context, float pxValue) {
		// Adding 0.5 before truncation rounds positive results to the nearest whole number: at
		// density 2.0, 45 px gives 22.5 + 0.5 = 23, and at density 3.0, 100 px gives 33.33 + 0.5,
		// which truncates to 33.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		// Cancels every stored request, including the three that onPause leaves running, before
		// the base class tears the screen down.
		removeAllHttpHandler();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause to bound the analytics session for this
		// screen.
		MobclickAgent.onResume(this);
	}

	private void removeAllHttpHandler() {

		// The null checks cover requests that were never started, such as the head download when
		// no complete user data has been shown.
		if (mUrlHandler != null) {
			mUrlHandler.cancel();
		}

		if (mActivityHandler != null) {
			mActivityHandler.cancel();
		}

		if (mNotificationHandler != null) {
			mNotificationHandler.cancel();
		}

		if (mFunctionHandler != null) {
			mFunctionHandler.cancel();
		}

		if (mBottomBarHandler != null) {
			mBottomBarHandler.cancel();
		}

		if (handler5 != null) {
			handler5.cancel();
		}

		if (mQiDongHandler != null) {
			mQiDongHandler.cancel();
		}

		if (mUserIconHandler != null) {
			mUserIconHandler.cancel();
		}

	}

}
