/*
 * Builds a category screen with a banner carousel, a notification list, a paged article list and a
 * keyword search, all fed by JSON from one API host. onCreate wires the views in init, renders
 * whatever JSON is cached in the app's files directory under names prefixed with the category id,
 * then startAllDownload fetches fresh banner and notification data plus the first article page,
 * renders them and saves them over the cache. Reaching the bottom of the scroll view requests the
 * next page of whichever list is visible, and the paging counters, in-flight flags and start
 * indices are fields shared by the request, parse and render methods. Article clicks come back
 * with a result code that onActivityResult treats as points, adjusting the row badge and the
 * cached first page, and finish hands the summed points back to the caller. A timer created in
 * onStart and stopped in onStop turns the banner every five seconds through a main-thread handler.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.solrenix.newapp.KeyboardLayout.onKybdsChangeListener;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.BorderScrollView;
import com.pellenia.view.BorderScrollView.OnBorderListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityActivity extends NetworkActivity {
	/**
	 * Intent extra key for the category id; the value prefixes every cache file name, goes into
	 * every request URL as cat, and picks the analytics event names.
	 */
	public final static String CAT = "com.solrenix.app.activityactivity.cat";
	/**
	 * Intent extra key for the header title; the same value is compared with "我的收藏" to choose the
	 * collect mark passed when an article opens, and is passed as the title when a banner opens.
	 */
	public final static String TITLE = "com.solrenix.app.activityactivity.title";

	/**
	 * Display options for article thumbnails, built once in init: memory and disk caching with
	 * RGB_565 bitmaps, which take two bytes per pixel instead of four.
	 */
	private DisplayImageOptions mOptions;

	/**
	 * App version from Utils.getVersion, sent as the version parameter of each request.
	 */
	private String mVersion = "";
	/**
	 * Stored user id from the "userid" preferences, sent as member_phone; it stays "" when none is
	 * stored.
	 */
	private String mUserName = "";
	private String mUsername;
	private String mCat;
	private String mTitle = "";
	private View mArrowView;

	private LinearLayout mScreenLayout;
	private LinearLayout mContentLayout;
	private View mSetView;
	private View mClearView;
	/**
	 * Scroll view whose bottom-border callback drives paging for both the article list and the
	 * search results.
	 */
	private BorderScrollView mClerkScroll;

	// NOTIFICATION
	public final static String NOTIFICATIONNUM = "com.solrenix.app.ActivityActivity.postion";
	/**
	 * Result code the notification screen must return together with REQUEST_NOTIFICATIONRED;
	 * onActivityResult acts on that screen's answer only when both match.
	 */
	public final static int RESULT_NOTIFICATIONRED = 321321;
	public final static int REQUEST_NOTIFICATIONRED = 123123;

	/**
	 * Placeholder shown only when notifications exist but the banner list is empty.
	 */
	private RelativeLayout mNoBannerLayout;
	/**
	 * Loading footer appended under the article list while more pages remain; the field holds the
	 * most recent one, which is hidden when the next page arrives.
	 */
	LoadView mLoaditem;
	/**
	 * Value of the "mark" key; 1 shows the red dot on the "more" row, anything else hides it.
	 */
	private int mNotificationMoreMark = 0;
	/**
	 * Value of the "showmore" key; 1 shows the "more" row under the notifications, anything else
	 * hides it.
	 */
	private int mNotificationMoreMarkLayout = 0;
	/**
	 * Set when the notification and banner download ends; together with isArticleFinish it decides
	 * whether the refresh bar stays visible.
	 */
	private boolean isNotificationFinish = false;
	private ArrayList<Notification> mNotificationItem = new ArrayList<Notification>();
	/**
	 * Running counter used as the tag of each notification row, so a click can find its entry in
	 * mNotificationItem by index.
	 */
	private int mNotificationItemNum = 0;
	private ImageView mNotificationRedImage;
	private LinearLayout mNotificationLayout;
	private RelativeLayout mNotificationMoreLayout;

	// BANNER
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private List<View> mDots;
	private ViewPager mViewPager;
	private String[] mPicUrl;// 图片url（只用来下载图片）
	/**
	 * Banner page index, advanced on the timer thread by ScrollTask and applied on the main thread
	 * by mTimerhandler.
	 */
	private int mCurrentPicItem = 0;
	private List<ImageView> mViews;// 轮播图中用于显示的图片列
	private LinearLayout mPointLayout;
	/**
	 * Timer that turns the banner; a new one is created in each onStart and shut down in onStop.
	 */
	private ScheduledExecutorService mTimerService;
	private RelativeLayout mBannerLayout;
	private TextView mTitleName;

	// ARTICLE
	private boolean isArticleFinish = false;
	private LinearLayout mArticleLayout;
	private ArrayList<Article> mArticleItem = new ArrayList<Article>();
	private int mArticleItemNum = 0;
	/**
	 * Next article page to request, starting at 1; getArticlePage advances it only after a page
	 * has been parsed, rendered and cached.
	 */
	private int mPage = 1;
	/**
	 * Total page count from the last "totalpage" value; paging stops once mPage exceeds it.
	 */
	private int mTopPage = 1;
	/**
	 * False while an article page request is in flight, so repeated bottom-border callbacks do not
	 * send the same page twice.
	 */
	private Boolean getMoreMark = true;
	/**
	 * Set once setArticleData has rebuilt the list from the start; bottom scrolling does not page
	 * articles before that.
	 */
	private Boolean mFirstMark = false;
	private ProgressBar mRefreshBar;
	/**
	 * Index in mArticleItem from which setArticleData creates rows; 0 means the list is rebuilt
	 * from scratch.
	 */
	private int addArticleSrart = 0;
	/**
	 * Handle of the running page download, cancelled once its callback has finished with it.
	 */
	private HttpHandler<File> mArticleHandler;

	// SEARCH
	private RelativeLayout mSearchLayout;
	private EditText mSearchEdit;
	private TextView mNoSearchText;
	private ImageView mSearchRefresh, mImgClear;
	private TextView mSearchText;
	/**
	 * Key of the current search, read from the edit box when a search starts and reused for its
	 * later pages.
	 */
	private String mSearchKey = "";
	/**
	 * Next search page to request, and below it the total search pages, mirroring mPage and
	 * mTopPage for the search list.
	 */
	private int mSearchPage = 1;
	private int mSearchTopPage = 1;
	/**
	 * False while a search request is in flight; it blocks further search paging until a page is
	 * accepted.
	 */
	private Boolean getSearchMoreMark = true;
	private boolean isSearchFinish = false;
	private LinearLayout mArticleSearchLayout;
	/**
	 * Index in mArticleSearchItem from which setArticleSearchData creates rows; reset to 0 when a
	 * new search starts.
	 */
	private int addArticleSearchSrart = 0;
	private ArrayList<Article> mArticleSearchItem = new ArrayList<Article>();
	private int mArticleSearchItemNum = 0;
	private HttpHandler<File> mSearchHandler;
	/**
	 * Most recent loading footer under the search results; it is still null when no footer has
	 * been created yet, which getArticleSearch handles by catching the NullPointerException.
	 */
	LoadView mSearchLoaditem;

	/**
	 * Row view of the last clicked article or search result; onActivityResult reads its tag and
	 * its badge when the opened page returns.
	 */
	private View mActiveItem;

	/**
	 * Handler created with no looper argument while the activity is built on the main thread, so
	 * handleMessage runs there and can touch the ViewPager that the timer thread must not touch.
	 */
	private Handler mTimerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(mCurrentPicItem);
		}
	};

	/**
	 * Sum of all result codes returned for requestCode 0, handed back by finish as this activity's
	 * own result code.
	 */
	private int mPoints = 0;

	/**
	 * Order matters: init finds the views that the cached render needs, the cached render puts the
	 * last saved content on screen at once, and the downloads then replace it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_activity);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				finish();
			}
		});
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		init();
		setAllLocalData();
		startAllDownload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session; it pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Resolves the views, reads the user id and intent extras, and installs all listeners; it
	 * sends no request itself.
	 */
	private void init() {
		SharedPreferences userinfo = getApplication().getSharedPreferences(
				"userid", MODE_PRIVATE);
		// The stored user id becomes mUserName and is sent as member_phone; with no stored value
		// it is "".
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");

		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		Intent i = getIntent();
		// CAT must be present: a null category would make the following equals call throw.
		mCat = i.getStringExtra(CAT);
		// Five category ids are each mapped to one start event and any other id sends none; the
		// same id-to-event chain recurs for notification and article clicks.
		if (mCat.equals("58")) {
			MobclickAgent.onEvent(ActivityActivity.this, "startMoni");
		} else if (mCat.equals("11")) {
			MobclickAgent.onEvent(ActivityActivity.this, "startDanju");
		} else if (mCat.equals("7")) {
			MobclickAgent.onEvent(ActivityActivity.this, "startShizhan");
		} else if (mCat.equals("74")) {
			MobclickAgent.onEvent(ActivityActivity.this, "startVc");
		} else if (mCat.equals("45")) {
			MobclickAgent.onEvent(ActivityActivity.this, "startManbing");
		}
		mTitle = i.getStringExtra(TITLE);

		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 显示传入的标题
		mTitleName = (TextView) ActivityActivity.this
				.findViewById(R.id.titlename_text);
		mTitleName.setText(mTitle);

		mNoBannerLayout = (RelativeLayout) ActivityActivity.this
				.findViewById(R.id.nobanner_layout);
		mRefreshBar = (ProgressBar) ActivityActivity.this
				.findViewById(R.id.refresh_bar);

		// 轮播图
		mPointLayout = (LinearLayout) ActivityActivity.this
				.findViewById(R.id.pointLayout);
		mArticleSearchLayout = (LinearLayout) ActivityActivity.this
				.findViewById(R.id.article_search_layout);

		mScreenLayout = (LinearLayout) ActivityActivity.this
				.findViewById(R.id.layout);
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);

		mSetView = findViewById(R.id.setview);

		// Any touch on the screen hides the keyboard; returning false leaves the event to normal
		// handling, so scrolling and clicks still work.
		mScreenLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeKoard(ActivityActivity.this.getApplication());
					break;
				case MotionEvent.ACTION_MOVE:
					closeKoard(ActivityActivity.this.getApplication());
					break;
				case MotionEvent.ACTION_UP:
					closeKoard(ActivityActivity.this.getApplication());
					break;
				}
				return false;
			}
		});

		mDots = new ArrayList<View>();
		mPointLayout = (LinearLayout) ActivityActivity.this
				.findViewById(R.id.pointLayout);
		mRefreshBar = (ProgressBar) ActivityActivity.this
				.findViewById(R.id.refresh_bar);
		mSearchLayout = (RelativeLayout) ActivityActivity.this
				.findViewById(R.id.search_layout);
		mSearchEdit = (EditText) ActivityActivity.this
				.findViewById(R.id.search_edit);

		// 轮播图
		mDots = new ArrayList<View>();
		mBannerLayout = (RelativeLayout) ActivityActivity.this
				.findViewById(R.id.show);

		mSearchRefresh = (ImageView) ActivityActivity.this
				.findViewById(R.id.searchrefresh_image);
		mSearchText = (TextView) ActivityActivity.this
				.findViewById(R.id.search_text);
		mImgClear = (ImageView) ActivityActivity.this
				.findViewById(R.id.imgClear);
		mNoSearchText = (TextView) ActivityActivity.this
				.findViewById(R.id.nosearch_text);
		// Starting a search resets the search paging state before the first request: a fresh
		// result list, start index 0, page 1, total 1 and tag counter 0, so rows and counters from
		// the previous key cannot leak into the new results. An empty key only shows a toast.
		mSearchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				mSearchKey = mSearchEdit.getText().toString();
				if (!TextUtils.isEmpty(mSearchKey)) {
					mArticleSearchLayout.removeAllViews();
					mImgClear.setVisibility(View.GONE);
					mSearchRefresh.setVisibility(View.VISIBLE);
					mArticleSearchItem = new ArrayList<ActivityActivity.Article>();
					addArticleSearchSrart = 0;
					mSearchPage = 1;
					mSearchTopPage = 1;
					mArticleSearchItemNum = 0;
					getArticleSearch();
				} else {
					Toast.makeText(getApplicationContext(), "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The keyboard's search action runs the same reset and request as the search button; it
		// returns true to consume that action and false for any other action, which the edit box
		// then handles itself.
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) mSearchEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mSearchKey = mSearchEdit.getText().toString();
					if (!TextUtils.isEmpty(mSearchKey)) {
						mArticleSearchLayout.removeAllViews();
						mImgClear.setVisibility(View.GONE);
						mSearchRefresh.setVisibility(View.VISIBLE);
						mArticleSearchItem = new ArrayList<ActivityActivity.Article>();
						addArticleSearchSrart = 0;
						mSearchPage = 1;
						mSearchTopPage = 1;
						mArticleSearchItemNum = 0;
						getArticleSearch();
					} else {
						Toast.makeText(getApplicationContext(), "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}

				return false;
			}
		});

		// An empty edit box switches back to the article list and hides the search results and the
		// no-result text; any change hides the search spinner so it does not linger from an
		// earlier search.
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(mSearchEdit.getText().toString())) {
					mImgClear.setVisibility(View.GONE);
					mArticleLayout.setVisibility(View.VISIBLE);
					mArticleSearchLayout.setVisibility(View.GONE);
					mNoSearchText.setVisibility(View.GONE);
				} else {
					mImgClear.setVisibility(View.VISIBLE);
				}
				mSearchRefresh.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mClearView = findViewById(R.id.clearView);
		// Clearing empties the box, which also fires onTextChanged, and then sets the same
		// visibilities directly.
		mClearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				mSearchEdit.setText("");
				mImgClear.setVisibility(View.GONE);
				mArticleLayout.setVisibility(View.VISIBLE);
				mNoSearchText.setVisibility(View.GONE);
				mArticleSearchLayout.setVisibility(View.GONE);

			}
		});

		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				finish();
			}
		});

		// 通告栏
		mNotificationLayout = (LinearLayout) ActivityActivity.this
				.findViewById(R.id.notification_layout);
		mNotificationRedImage = (ImageView) ActivityActivity.this
				.findViewById(R.id.notification_red_image);
		mNotificationMoreLayout = (RelativeLayout) ActivityActivity.this
				.findViewById(R.id.notification_more_layout);
		// Opens the notification screen for this category with REQUEST_NOTIFICATIONRED, so
		// onActivityResult can match its answer; the dot above the row is hidden before the screen
		// opens.
		mNotificationMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏红点
				mNotificationRedImage.setVisibility(View.INVISIBLE);
				closeKoard(getApplicationContext());
				// 跳转到Notification页面
				Intent notificationIntent = new Intent(
						ActivityActivity.this, NotificationActivity.class);
				notificationIntent.putExtra(
						"com.solrenix.app.notificationactivity.cat", mCat);
				ActivityActivity.this.startActivityForResult(notificationIntent,
						REQUEST_NOTIFICATIONRED);

			}
		});

		// 文章栏
		mArticleLayout = (LinearLayout) ActivityActivity.this
				.findViewById(R.id.article_layout);

		mClerkScroll = (BorderScrollView) findViewById(R.id.content_scroll);
		// Same keyboard dismissal as the outer layout, returning false so the scroll view still
		// scrolls.
		mClerkScroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeKoard(ActivityActivity.this.getApplication());
					break;
				case MotionEvent.ACTION_MOVE:
					closeKoard(ActivityActivity.this.getApplication());
					break;
				case MotionEvent.ACTION_UP:
					closeKoard(ActivityActivity.this.getApplication());
					break;
				}
				return false;
			}
		});
		mClerkScroll.getRootView();
		// The top border does nothing; only reaching the bottom triggers paging.
		mClerkScroll.setOnBorderListener(new OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// The visible list decides what to page. Articles need a next page, no request in
				// flight and a first render: with totalpage 3, pages 2 and 3 are fetched, and
				// after page 3 mPage is 4, so 3 >= 4 fails and paging stops.
				if (mArticleLayout.getVisibility() == View.VISIBLE) {
					// 首页上拉加载其他页的文章
					if (mTopPage >= mPage && getMoreMark && mFirstMark) {
						getArticlePage();
						mNoSearchText.setVisibility(View.GONE);
					}
				} else {
					// 搜索的文章
					if (mSearchTopPage >= mSearchPage && getSearchMoreMark) {
						// Search results page with the same page and in-flight checks as articles
						// but without a first-render check.
						getArticleSearch();
						mNoSearchText.setVisibility(View.GONE);
					}

				}

			}
		});

		// 弹出键盘的时候显示的设置按钮
		mSetView = findViewById(R.id.setview);

		// 弹出键盘的监听回调
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
		// State -3 puts mSetView into the content layout, adding it only when it is not already a
		// child, since adding a view that has a parent throws, and then scrolls to the search bar;
		// state -2 removes it; other states are ignored.
		mainView.setOnkbdStateListener(new onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3:
					// 显示设置按钮
					if (isSetViewAdded()) {
						mSetView.setVisibility(View.VISIBLE);
					} else {
						mContentLayout.addView(mSetView);
					}
					// 滚动到搜索栏
					mClerkScroll.smoothScrollTo(0, mSearchLayout.getTop());
					break;
				case -2:
					// 隐藏设置按钮
					mContentLayout.removeView(mSetView);
					break;
				}
			}

		});
	}

	/**
	 * @Description : 设置按钮是否已经被添加到布局中
	 */
	private Boolean isSetViewAdded() {
		// Linear scan of the content layout's children by equals; an empty layout gives false.
		Boolean isAdd = false;
		for (int i = 0; i < mContentLayout.getChildCount(); i++) {
			if (mContentLayout.getChildAt(i).equals(mSetView)) {
				isAdd = true;
				break;
			} else {
				isAdd = false;
			}
		}
		return isAdd;
	}

	/**
	 * Renders cached JSON from the files the downloads write on success, mCat +
	 * "notificationandbanner.json" and mCat + "article1.json". Text that does not parse as JSON
	 * leaves the lists empty, and the render methods then hide their sections.
	 */
	private void setAllLocalData() {
		// 通告栏和轮播图
		String NotificationandbannerText = Utils.getContentFromCacheFile(mCat
				+ "notificationandbanner.json", getApplicationContext());
		parseNotificationAndBannerJson(NotificationandbannerText);
		setNotificationAndBannerData();

		// 文章
		String articleText = Utils.getContentFromCacheFile(mCat
				+ "article1.json", getApplicationContext());
		parseArticleJson(articleText);
		setArticleData();
	}

	/**
	 * Starts the notification and banner download and the first article page together; each writes
	 * to a "download" file name, and only a response that is valid JSON is rendered and then
	 * copied to the cache name read by setAllLocalData.
	 */
	private void startAllDownload() {
		// 通告栏和轮播图
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// The body goes to mCat + "notificationandbannerdownload.json", which onSuccess reads back
		// by that name.
		Http.doApiDownloading(
				"http://api.portal-app.example/wap/w.php?action=actlist&cat="
						+ mCat
						+ "&version="
						+ mVersion + "&member_phone=" + mUserName, path + "/"
						+ mCat + "notificationandbannerdownload.json", this,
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
						// The finished flag is set before the JSON check, so an invalid body still
						// counts as done for the article request's refresh-bar check.
						isNotificationFinish = true;
						String v = Utils.getContentFromCacheFile(mCat
								+ "notificationandbannerdownload.json",
								getApplicationContext());
						// Invalid JSON keeps the cached render on screen and the cache file
						// untouched.
						if (MainActivityNew.isJson(v)) {
							parseNotificationAndBannerJson(v);
							setNotificationAndBannerData();
							// The bar stays while either request is still running; here it hides
							// only when the article request has also ended.
							if (!isNotificationFinish || !isArticleFinish) {
								mRefreshBar.setVisibility(View.VISIBLE);
							} else {
								mRefreshBar.setVisibility(View.GONE);
							}
							String path = getApplicationContext().getFilesDir()
									.getAbsolutePath();
							// Saved after rendering, so the next launch shows this data before its
							// own download ends.
							saveText(v, path,
									mCat + "notificationandbanner.json");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isNotificationFinish = true;
						if (!isNotificationFinish || !isArticleFinish) {
							mRefreshBar.setVisibility(View.VISIBLE);
						} else {
							mRefreshBar.setVisibility(View.GONE);
						}
					}
				});

		// 文章
		getArticlePage();
	}

	/**
	 * Both lists are cleared first, so a JSONException part way leaves only the entries parsed
	 * before it. "first" and "second" are read with getString and reparsed, which accepts either
	 * an array or a string holding array text, because getString turns an array into its JSON
	 * text.
	 */
	private void parseNotificationAndBannerJson(String v) {
		mNotificationItem.clear();
		mBannerList.clear();
		try {
			JSONObject j = new JSONObject(v);
			// 轮播图
			if (j.has("first")) {

				String firstArrayString = j.getString("first");
				JSONArray firstArray = new JSONArray(firstArrayString);
				for (int i = 0; i < firstArray.length(); i++) {
					JSONObject k = firstArray.getJSONObject(i);
					Banner item = new Banner();
					if (k.has("pic")) {
						item.pic = UtilsTool.getFinalPicUrl(k.getString("pic"));
					}
					if (k.has("url")) {
						// getFinalUrl is given the whole item object rather than the url string
						// alone.
						item.url = Utils.getFinalUrl(k,
								getApplicationContext());
					}
					mBannerList.add(item);
				}
			}
			// 通知栏
			if (j.has("second")) {
				String secondArrayString = j.getString("second");
				JSONArray secondArray = new JSONArray(secondArrayString);
				for (int i = 0; i < secondArray.length(); i++) {
					JSONObject k = secondArray.getJSONObject(i);
					Notification item = new Notification();
					if (k.has("title")) {
						item.title = k.getString("title");
					}
					if (k.has("time")) {
						item.time = k.getString("time");
					}
					if (k.has("url")) {
						item.url = Utils.getFinalUrl(k,
								getApplicationContext());
					}
					if (k.has("fraction")) {
						// A missing fraction keeps the default 1, which hides the red dot.
						item.fraction = k.getInt("fraction");
					}
					mNotificationItem.add(item);
				}
			}
			// mark and showmore are overwritten only when present, so an absent key keeps the
			// previous value.
			if (j.has("mark")) {
				mNotificationMoreMark = j.getInt("mark");
			}
			if (j.has("showmore")) {
				mNotificationMoreMarkLayout = j.getInt("showmore");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the banner and notification areas from mBannerList and mNotificationItem, rebuilding
	 * their views on each call.
	 */
	private void setNotificationAndBannerData() {

		// 显示轮播图
		if (mNotificationItem.size() != 0 && mBannerList.size() == 0) {
			mNoBannerLayout.setVisibility(View.VISIBLE);

		} else {
			mNoBannerLayout.setVisibility(View.GONE);

		}
		// Banner images are recreated and a new adapter is set on each call, so earlier pages are
		// dropped rather than updated.
		if (mBannerList.size() != 0) {
			mBannerLayout.setVisibility(View.VISIBLE);
			// 展示图片地址复制
			mPicUrl = new String[mBannerList.size()];
			for (int i = 0; i < mBannerList.size(); i++) {
				mPicUrl[i] = mBannerList.get(i).pic;
			}
			mViews = new ArrayList<ImageView>();
			// 轮播图
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loader720)
					.showImageForEmptyUri(R.drawable.loader720)
					.showImageOnFail(R.drawable.loader720).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// On OutOfMemoryError the heap and the memory cache are cleared and an empty URI is
			// shown, which these options map to the loader720 stub.
			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView imageView = new ImageView(ActivityActivity.this);
				try {
					ImageLoader.getInstance().displayImage(
							mPicUrl[i], imageView, options);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("", imageView,
							options);
				}
				imageView.setScaleType(ScaleType.CENTER_CROP);
				mViews.add(imageView);
			}
			LayoutInflater inflater = this.getLayoutInflater();
			inflater.inflate(R.layout.banner_point_on, null);
			inflater.inflate(R.layout.banner_point_off, null);
			// 展示展示点
			mPointLayout.removeAllViews();
			mDots.clear();
			// One banner gets no dots; otherwise the first dot is on and the rest off, e.g. three
			// banners give on, off, off, matching page 0 that the new adapter starts on.
			for (int i = 0; i < mBannerList.size(); i++) {
				// 点只有一个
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
			// 实例化
			mViewPager = (ViewPager) ActivityActivity.this
					.findViewById(R.id.vp);
			mViewPager.setAdapter(new MyAdapter());
			// The page-change listener redraws the dots whenever a page is selected.
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		} else {
			mBannerLayout.setVisibility(View.GONE);

		}
		// 显示通知
		if (mNotificationItem.size() != 0) {
			mNotificationLayout.setVisibility(View.VISIBLE);
			mNotificationLayout.removeAllViews();
			View[] NotificationViewArray = new View[mNotificationItem.size()];
			for (int i = 0; i < mNotificationItem.size(); i++) {
				NotificationView item = new NotificationView();
				NotificationViewArray[i] = item.mNotificationView;
				// 修整通知栏标题，去掉首尾空格
				item.mNotificationText.setText(mNotificationItem.get(i).title
						.trim());
				item.mUrl = mNotificationItem.get(i).url;
				// Only the last row shows its divider line.
				if (i == mNotificationItem.size() - 1) {
					item.mLine.setVisibility(View.VISIBLE);
				}
				// Fraction 0 marks a notification with a red dot; any other value hides it.
				if (mNotificationItem.get(i).fraction == 0) {
					item.mRed.setVisibility(View.VISIBLE);
				} else {
					item.mRed.setVisibility(View.GONE);
				}
				mNotificationLayout.addView(NotificationViewArray[i]);

			}

			// 通知下面的更多 逻辑
			if (mNotificationMoreMarkLayout == 1) {
				mNotificationMoreLayout.setVisibility(View.VISIBLE);
			} else {
				mNotificationMoreLayout.setVisibility(View.GONE);
			}

			// 通知下面的更多上面显示红点的逻辑
			if (mNotificationMoreMark == 1) {
				mNotificationRedImage.setVisibility(View.VISIBLE);
			} else {
				mNotificationRedImage.setVisibility(View.INVISIBLE);
			}

			// 跳转
			mNotificationItemNum = 0;
			for (int i = 0; i < mNotificationItem.size(); i++) {
				NotificationViewArray[i].setTag(mNotificationItemNum);
				mNotificationItemNum++;
				NotificationViewArray[i]
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								closeKoard(getApplicationContext());
								// The same index n is used for the cached "second" array, so the
								// two line up when the list on screen was rendered from the file
								// rewritten here.
								int n = (Integer) v.getTag();
								ImageView red = (ImageView) v
										.findViewById(R.id.red);
								if (red.getVisibility() == View.VISIBLE) {
									red.setVisibility(View.GONE);
								}
								if (mCat.equals("58")) {
									MobclickAgent.onEvent(
											ActivityActivity.this,
											"notificationMoni");
								} else if (mCat.equals("11")) {
									MobclickAgent.onEvent(
											ActivityActivity.this,
											"notificationDanju");
								} else if (mCat.equals("7")) {
									MobclickAgent.onEvent(
											ActivityActivity.this,
											"notificationShizhan");
								} else if (mCat.equals("74")) {
									MobclickAgent.onEvent(
											ActivityActivity.this,
											"notificationVc");
								} else if (mCat.equals("45")) {
									MobclickAgent.onEvent(
											ActivityActivity.this,
											"notificationManbing");
								}

								// 读取notificationandbannner的数据，将查看过的notification数据的fraction修改
								String path = getApplicationContext()
										.getFilesDir().getAbsolutePath();
								String Notification1 = Utils
										.getContentFromCacheFile(
												mCat
														+ "notificationandbanner.json",
												getApplicationContext());
								// Rewrites entry n of the cached "second" array with fraction "0"
								// and saves the whole text back before the notification URL opens.
								String changejson = changeNotificationJson(
										Notification1,
										mNotificationItem.get(n), n);

								saveText(changejson, path, mCat
										+ "notificationandbanner.json");

								Utils.openUrl(ActivityActivity.this,
										mNotificationItem.get(n).url, "通知", 0,
										"0", mNotificationItem.get(n).title,
										"");
							}
						});
			}

		} else {
			mNotificationLayout.setVisibility(View.GONE);
			mNotificationMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests article page mPage and clears getMoreMark until the response is handled. On valid
	 * JSON the page is parsed, rendered and saved as mCat + "article" + mPage + ".json", and only
	 * then is mPage advanced, because parseArticleJson uses mPage to decide whether to clear the
	 * list and to stamp each item's page.
	 */
	private void getArticlePage() {
		// 第一页的文章会默认抓取缓存，如果有缓存就会显示，如果没有，就先下载，后显示。
		getMoreMark = false;
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mArticleHandler = Http.doApiDownloading(
				"http://api.portal-app.example/wap/w.php?action=actlistsecondold&cat="
				+ mCat + "&page=" + mPage + "&version=" + mVersion
				+ "&member_phone=" + mUserName, path + "/" + mCat
				+ "articledownload" + mPage + ".json", this,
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
						// Read from the same download file name the request wrote.
						String v = Utils.getContentFromCacheFile(mCat
								+ "articledownload" + mPage + ".json",
								getApplicationContext());
						if (MainActivityNew.isJson(v)) {
							isArticleFinish = true;
							// 加载动画删除
							if (mPage > 1) {
								// For later pages the footer added by the previous render is
								// hidden before the new rows are appended below it.
								if (mLoaditem != null) {
									mLoaditem.mLoadView.setVisibility(View.GONE);
								}
							}
							parseArticleJson(v);
							setArticleData();
							if (!isNotificationFinish || !isArticleFinish) {
								mRefreshBar.setVisibility(View.VISIBLE);
							} else {
								mRefreshBar.setVisibility(View.GONE);
							}
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							saveText(v, path, mCat + "article" + mPage + ".json");
							// E.g. page 1 is saved as mCat + "article1.json", the file
							// setAllLocalData and onActivityResult read, and mPage then becomes 2.
							mPage++;
							getMoreMark = true;

						}
						mArticleHandler.cancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the guard is released so a later bottom scroll can retry.
						getMoreMark = true;
						isArticleFinish = true;
						if (!isNotificationFinish || !isArticleFinish) {
							mRefreshBar.setVisibility(View.VISIBLE);
						} else {
							mRefreshBar.setVisibility(View.GONE);
						}
						cancelHandler(mArticleHandler);
						// mPage was not advanced, so the next bottom scroll asks for the same page again.
					}
				});
	}

	/**
	 * Parses one article page into mArticleItem, appending unless mPage is 1, where the list and
	 * start index are reset so setArticleData rebuilds the list.
	 */
	private void parseArticleJson(String v) {
		try {
			JSONObject json = new JSONObject(v);

			// 总页数
			if (json.has("totalpage")) {
				mTopPage = json.getInt("totalpage");
			}
			// 栏目
			if (json.has("detail")) {
				if (mPage == 1) {
					mArticleItem.clear();
					addArticleSrart = 0;
				}

				String info = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();
					if (j.has("title")) {
						item.title = j.getString("title");
					}
					if (j.has("zhiding")) {
						item.zhiding = j.getString("zhiding");
					}
					if (j.has("only_pic")) {
						item.only_pic = j.getString("only_pic");
					}
					if (j.has("pic")) {
						item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
					}
					if (j.has("url")) {
						item.url = Utils.getFinalUrl(j, getApplicationContext());
					}
					if (j.has("fraction")) {
						item.fraction = j.getInt("fraction");
					}
					if (j.has("people")) {
						item.people = j.getInt("people");
					}
					if (j.has("limittime")) {
						item.limittime = j.getInt("limittime");
					}
					// Point rule: when Utils.JudgeUrl accepts the url, "point" is read only if
					// limittime or people is above 0, so limittime 0 and people 0 keep "0" and
					// hide the badge; otherwise "point" is required and a missing key throws,
					// ending the loop with the earlier items kept.
					if (UtilsTool.JudgeUrl(item.url)) {
						if (item.limittime > 0 || item.people > 0) {
							if (j.has("point")) {
								item.point = j.getString("point");
							}
						}
					} else {
						item.point = j.getString("point");
					}

					if (j.has("show_time")) {
						item.show_time = j.getString("show_time");
					}
					if (j.has("time")) {
						item.time = j.getString("time");
					}
					// member_level is saved through Utils.saveUserLevel for every item that
					// carries it, so the last one wins.
					if (j.has("member_level")) {
						Utils.saveUserLevel(j.getString("member_level"),
								getApplicationContext());
					}
					// The page number is kept as text; onActivityResult compares it with "1" to
					// decide whether to rewrite the cached first page.
					item.page = mPage + "";
					mArticleItem.add(item);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Turns the items from addArticleSrart onward into rows appended to the article list,
	 * rebuilding from the start when addArticleSrart is 0.
	 */
	private void setArticleData() {
		if (mArticleItem.size() != 0) {
			mArticleLayout.setVisibility(View.VISIBLE);
			// The array is sized to the whole list, but only slots from addArticleSrart up are
			// filled and used.
			View[] ArticleView = new View[mArticleItem.size()];
			// 最新文章
			if (addArticleSrart == 0) {
				mArticleLayout.removeAllViews();
				mFirstMark = true;
				mArticleItemNum = 0;
			}

			// Row type by fields: only_pic "1" gives the picture-only layout 4; otherwise a pic
			// other than "0" gives layout 1 with time or layout 2 without, chosen by show_time
			// "1"; a pic of "0" gives layout 3 with time or layout 5 without.
			for (int i = addArticleSrart; i < mArticleItem.size(); i++) {
				if (mArticleItem.get(i).only_pic.equals("1")) {
					ArticleView4 item = new ArticleView4();
					ArticleView[i] = item.mArticleView4;
					try {
						ImageLoader.getInstance().displayImage(
								mArticleItem.get(i).pic, item.mArticle4Pic,
								mOptions);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",
								item.mArticle4Pic, mOptions);
					}
					item.mUrl = mArticleItem.get(i).url;

					// 红点位
					if (mArticleItem.get(i).fraction == 0) {
						item.mArticle4Red.setVisibility(View.VISIBLE);
					} else {
						item.mArticle4Red.setVisibility(View.INVISIBLE);
					}

					// 红点积分
					if (mArticleItem.get(i).point.equals("0")) {
						// A point of "0" hides the badge; any other value is shown with a plus
						// sign, e.g. "5" becomes "+5".
						item.mArticle4RedText.setVisibility(View.INVISIBLE);
					} else {
						item.mArticle4RedText.setVisibility(View.VISIBLE);
						item.mArticle4RedText.setText("+"
								+ mArticleItem.get(i).point);
					}

					// 下划线
					if (i == mArticleItem.size() - 1) {
						// The row that is last in the list when it is built shows view2 instead of
						// view1.
						item.view1.setVisibility(View.GONE);
						item.view2.setVisibility(View.VISIBLE);
					} else {
						item.view1.setVisibility(View.VISIBLE);
						item.view2.setVisibility(View.GONE);
					}

					mArticleLayout.addView(ArticleView[i]);
				} else if (!mArticleItem.get(i).pic.equals("0")) {
					if (mArticleItem.get(i).show_time.equals("1")) {
						// 显示时间
						ArticleView1 item = new ArticleView1();
						ArticleView[i] = item.mArticleView1;
						// 去掉标题首尾空格
						item.mArticle1Title.setText(mArticleItem.get(i).title
								.trim());
						item.mArticle1Subtitle.setText(mArticleItem.get(i).time);
						item.mUrl = mArticleItem.get(i).url;
						try {
							ImageLoader.getInstance().displayImage(
									mArticleItem.get(i).pic,
									item.mArticle1Pic, mOptions);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle1Pic, mOptions);
						}

						// 置顶标记
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle1Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Top.setVisibility(View.INVISIBLE);
						}

						// 红点位
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle1Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle1RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle1RedText.setVisibility(View.VISIBLE);
							item.mArticle1RedText.setText("+"
									+ mArticleItem.get(i).point);
						}

						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}

						mArticleLayout.addView(ArticleView[i]);
					} else {
						// 不显示时间
						ArticleView2 item = new ArticleView2();
						ArticleView[i] = item.mArticleView2;
						// 去掉标题首尾空格
						item.mArticle2Title.setText(mArticleItem.get(i).title
								.trim());
						try {
							ImageLoader.getInstance().displayImage(
									mArticleItem.get(i).pic,
									item.mArticle2Pic, mOptions);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle2Pic, mOptions);
						}

						// 置顶标记
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle2Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Top.setVisibility(View.GONE);
						}

						// 红点位
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle2Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle2RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle2RedText.setVisibility(View.VISIBLE);
							item.mArticle2RedText.setText("+"
									+ mArticleItem.get(i).point);
						}

						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}

						item.mUrl = mArticleItem.get(i).url;

						mArticleLayout.addView(ArticleView[i]);
					}
				} else {
					if (mArticleItem.get(i).show_time.equals("1")) {
						// 显示时间
						ArticleView3 item = new ArticleView3();
						ArticleView[i] = item.mArticleView3;
						// 去掉标题首尾空格
						item.mArticle3Title.setText(mArticleItem.get(i).title
								.trim());
						item.mArticle3Time.setText(mArticleItem.get(i).time);

						// 置顶标记
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle3Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Top.setVisibility(View.INVISIBLE);
						}

						// 红点位
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle3Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle3RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle3RedText.setVisibility(View.VISIBLE);
							item.mArticle3RedText.setText("+"
									+ mArticleItem.get(i).point);
						}

						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}

						item.mUrl = mArticleItem.get(i).url;

						mArticleLayout.addView(ArticleView[i]);
					} else {
						// 不显示时间
						ArticleView5 item = new ArticleView5();
						ArticleView[i] = item.mArticleView5;
						// 去掉标题首尾空格
						item.mArticle5Title.setText(mArticleItem.get(i).title
								.trim());

						// 置顶标记
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle5Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Top.setVisibility(View.GONE);
						}

						// 红点位
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle5Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle5RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle5RedText.setVisibility(View.VISIBLE);
							item.mArticle5RedText.setText("+"
									+ mArticleItem.get(i).point);
						}

						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						item.mUrl = mArticleItem.get(i).url;

						mArticleLayout.addView(ArticleView[i]);
					}
				}

			}

			// Tags continue from mArticleItemNum, so with 10 rows from page 1 the page 2 rows get
			// 10, 11 and so on, the same indices they hold in mArticleItem.
			for (int i = addArticleSrart; i < mArticleItem.size(); i++) {
				ArticleView[i].setTag(mArticleItemNum);
				mArticleItemNum++;
				// Touching a row hides the keyboard and returns false so the click still fires.
				ArticleView[i].setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							closeKoard(ActivityActivity.this.getApplication());
							break;
						case MotionEvent.ACTION_MOVE:
							closeKoard(ActivityActivity.this.getApplication());
							break;
						case MotionEvent.ACTION_UP:
							closeKoard(ActivityActivity.this.getApplication());
							break;
						}
						return false;
					}
				});

				ArticleView[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag indexes mArticleItem; mActiveItem remembers the row so
						// onActivityResult can update its badge.
						int n = (Integer) v.getTag();
						mActiveItem = v;
						if (mCat.equals("58")) {
							MobclickAgent.onEvent(ActivityActivity.this,
									"contentMoni");
						} else if (mCat.equals("11")) {
							MobclickAgent.onEvent(ActivityActivity.this,
									"contentDanju");
						} else if (mCat.equals("7")) {
							MobclickAgent.onEvent(ActivityActivity.this,
									"contentShizhan");
						} else if (mCat.equals("74")) {
							MobclickAgent.onEvent(ActivityActivity.this,
									"contentVc");
						} else if (mCat.equals("45")) {
							MobclickAgent.onEvent(ActivityActivity.this,
									"contentManbing");
						}
						// The collect mark is 1 only on the screen titled "我的收藏", otherwise 0.
						int mCollectMark = 0;
						if (mTitle.equals("我的收藏")) {
							mCollectMark = 1;
						} else {
							mCollectMark = 0;
						}
						// The article title is passed in two argument positions and the thumbnail
						// URL last.
						Utils.openUrlResult(ActivityActivity.this,
								mArticleItem.get(n).url,
								mArticleItem.get(n).title, mCollectMark, "0",
								mArticleItem.get(n).title,
								mArticleItem.get(n).pic);

					}
				});
				// Set to the list size after each row, so the next render starts after the last
				// row built here.
				addArticleSrart = mArticleItem.size();
			}

			// A footer is added while pages remain: totalpage 3 after page 1 gives 3 > 1, after
			// page 3 gives 3 > 3, false, so no footer; mPage has not yet been advanced at this
			// point.
			if (mTopPage > mPage) {
				// 显示下方的加载动画
				mLoaditem = new LoadView();
				mArticleLayout.addView(mLoaditem.mLoadView);
				mLoaditem.mLoadView.setVisibility(View.VISIBLE);
			}

		} else {
			// An empty list hides the article area.
			mArticleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets "fraction" of entry n in the "second" array to the string "0" and returns the new text;
	 * with no "second" key, or on any exception such as n out of range or text that is not JSON,
	 * the input comes back unchanged.
	 */
	private String changeNotificationJson(String notifitiJson, Notification item, int n) {
		try {
			JSONObject json = new JSONObject(notifitiJson);
			if (json.has("second")) {
				String detail = json.getString("second");
				JSONArray detailArray = new JSONArray(detail);
				detailArray.getJSONObject(n).put("fraction", "0");
				json.put("second", detailArray);
				notifitiJson = json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifitiJson;
	}

	/**
	 * Marks entry n of "detail" with fraction "1" and the remaining point as text, returning the
	 * new JSON; with no "detail" key or on a JSONException the input comes back unchanged.
	 */
	public static String changeArticleJson(String articleJson,
			Article item, int n, int point) {

		try {
			JSONObject json = new JSONObject(articleJson);
			if (json.has("detail")) {
				String detail = json.getString("detail");
				JSONArray detailArray = new JSONArray(detail);

				detailArray.getJSONObject(n).put("fraction", "1");
				detailArray.getJSONObject(n).put("point",
						Integer.toString(point));
				json.put("detail", detailArray);
				articleJson = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleJson;
	}

	/**
	 * Writes text to path + "/" + string as UTF-8, replacing any earlier file, after creating the
	 * directory when needed. Errors are printed, not thrown, so callers carry on with the old file
	 * in place or a partly written one.
	 */
	private void saveText(String changejson, String path, String string) {
		String filePath = path + "/" + string;

		// 检查外部存储状态（结果未使用），并创建文件夹
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream outputStream = null;
		// 保存文件
		try {
			outputStream = new FileOutputStream(new File(filePath));
			outputStream.write(new String(changejson).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Flush and close are tried separately, so a failed flush still lets the stream close.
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
	 * Requests search page mSearchPage for mSearchKey and clears getSearchMoreMark until a page is
	 * accepted. The key is URI-encoded in the URL, and the body is downloaded to the file named by
	 * getSearchCacheFileName for the same key.
	 */
	private void getArticleSearch() {
		MobclickAgent.onEvent(getApplicationContext(), "searchActivity",
				mSearchKey);
		getSearchMoreMark = false;
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mSearchHandler = Http.doApiDownloading(
				"http://api.portal-app.example/wap/w.php?action=search_key&cat="
				+ mCat + "&page=" + mSearchPage + "&version=" + mVersion
				+ "&member_phone=" + mUserName + "&key=" + android.net.Uri.encode(mSearchKey),
				path + "/" + getSearchCacheFileName(), this,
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
						// The footer from the previous render is hidden; before any footer exists
						// the field is null and the exception is ignored.
						if (mSearchPage > 1) {
							try {
								mSearchLoaditem.mLoadView.setVisibility(View.GONE);
							} catch (NullPointerException e) {
								// 加载动画可能尚未创建
							}
						}
						String v = Utils.getContentFromCacheFile(
								getSearchCacheFileName(), getApplicationContext());
						// Only non-empty text that parses and matches the current edit text is
						// rendered, after which the page advances and paging is re-enabled;
						// otherwise only the footer is hidden and getSearchMoreMark stays false.
						if (!TextUtils.isEmpty(v)) {
							if (parseArticleSearchJson(v)) {
								setArticleSearchData();
								mSearchRefresh.setVisibility(View.GONE);
								mImgClear.setVisibility(View.VISIBLE);
								mSearchPage++;
								getSearchMoreMark = true;
							} else {
								try {
									mSearchLoaditem.mLoadView.setVisibility(View.GONE);
								} catch (NullPointerException e) {
									// 加载动画可能尚未创建
								}
							}
						} else {
							try {
								mSearchLoaditem.mLoadView.setVisibility(View.GONE);
							} catch (NullPointerException e) {
								// 加载动画可能尚未创建
							}
						}
						mSearchHandler.cancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the spinner gives way to the clear icon, and an
						// article page request for the current mPage is started.
						mSearchRefresh.setVisibility(View.GONE);
						mImgClear.setVisibility(View.VISIBLE);
						cancelHandler(mSearchHandler);
						getArticlePage();
					}
				});
	}

	/**
	 * Builds the search cache file name from the URL-encoded key, which keeps characters such as
	 * "/" out of the path: "a b" becomes "articlea+b.json". The hashCode fallback covers the
	 * checked UnsupportedEncodingException.
	 */
	private String getSearchCacheFileName() {
		String key;
		try {
			key = URLEncoder.encode(mSearchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			key = String.valueOf(mSearchKey.hashCode());
		}
		return "article" + key + ".json";
	}

	/**
	 * Appends one search page to mArticleSearchItem and returns true, or returns false on a
	 * JSONException or a stale response.
	 */
	private Boolean parseArticleSearchJson(String v) {
		Boolean isGot = false;
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("member_level")) {
				Utils.saveUserLevel(json.getString("member_level"),
						getApplicationContext());
			}
			// 关键字
			if (json.has("keyword")) {
				// A response whose "keyword" no longer equals the edit box text is rejected, so
				// results for an earlier key are not appended after the user has typed another.
				String keyword = json.getString("keyword");
				if (!mSearchEdit.getText().toString().equals(keyword)) {
					return false;
				}
			}
			// 总页数
			if (json.has("totalpage")) {
				mSearchTopPage = json.getInt("totalpage");
			}
			// 栏目
			if (json.has("detail")) {
				String info = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();
					if (j.has("title")) {
						item.title = j.getString("title");
					}
					if (j.has("zhiding")) {
						item.zhiding = j.getString("zhiding");
					}
					if (j.has("only_pic")) {
						item.only_pic = j.getString("only_pic");
					}
					if (j.has("pic")) {
						item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
					}
					if (j.has("url")) {
						item.url = Utils.getFinalUrl(j, getApplicationContext());
					}
					if (j.has("fraction")) {
						item.fraction = j.getInt("fraction");
					}
					if (j.has("people")) {
						item.people = j.getInt("people");
					}
					if (j.has("limittime")) {
						item.limittime = j.getInt("limittime");
					}
					// Same point rule as parseArticleJson.
					if (UtilsTool.JudgeUrl(item.url)) {
						if (item.limittime > 0 || item.people > 0) {
							if (j.has("point")) {
								item.point = j.getString("point");
							}
						}
					} else {
						item.point = j.getString("point");
					}

					if (j.has("show_time")) {
						item.show_time = j.getString("show_time");
					}
					if (j.has("time")) {
						item.time = j.getString("time");
					}
					mArticleSearchItem.add(item);
				}
			}
			// True even when "detail" is absent, in which case nothing is appended.
			isGot = true;
		} catch (JSONException e) {
			isGot = false;
		}
		return isGot;
	}

	/**
	 * Appends rows for search items from addArticleSearchSrart with the same five layouts and
	 * field rules as setArticleData; old rows are removed by the search triggers, not here.
	 */
	private void setArticleSearchData() {
		// Showing results hides the article list; an empty result list shows the no-result text
		// instead.
		if (mArticleSearchItem.size() != 0) {
			mArticleSearchLayout.setVisibility(View.VISIBLE);
			mNoSearchText.setVisibility(View.GONE);
			mArticleLayout.setVisibility(View.GONE);
			View[] ArticleView = new View[mArticleSearchItem.size()];
			for (int i = addArticleSearchSrart; i < mArticleSearchItem.size(); i++) {
				if (mArticleSearchItem.get(i).only_pic.equals("1")) {
					ArticleView4 item = new ArticleView4();
					ArticleView[i] = item.mArticleView4;
					try {
						ImageLoader.getInstance().displayImage(
								mArticleSearchItem.get(i).pic,
								item.mArticle4Pic, mOptions);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",
								item.mArticle4Pic, mOptions);
					}
					item.mUrl = mArticleSearchItem.get(i).url;

					// 红点位
					if (mArticleSearchItem.get(i).fraction == 0) {
						item.mArticle4Red.setVisibility(View.VISIBLE);
					} else {
						item.mArticle4Red.setVisibility(View.INVISIBLE);
					}

					// 红点积分
					if (mArticleSearchItem.get(i).point.equals("0")) {
						item.mArticle4RedText.setVisibility(View.INVISIBLE);
					} else {
						item.mArticle4RedText.setVisibility(View.VISIBLE);
						item.mArticle4RedText.setText("+"
								+ mArticleSearchItem.get(i).point);
					}

					// 下划线
					if (i == mArticleSearchItem.size() - 1) {
						item.view1.setVisibility(View.GONE);
						item.view2.setVisibility(View.VISIBLE);
					} else {
						item.view1.setVisibility(View.VISIBLE);
						item.view2.setVisibility(View.GONE);
					}
					mArticleSearchLayout.addView(ArticleView[i]);
				} else if (!mArticleSearchItem.get(i).pic.equals("0")) {
					if (mArticleSearchItem.get(i).show_time.equals("1")) {
						// 显示时间
						ArticleView1 item = new ArticleView1();
						ArticleView[i] = item.mArticleView1;
						// 去掉标题首尾空格
						item.mArticle1Title.setText(mArticleSearchItem.get(i).title
								.trim());
						item.mArticle1Subtitle
								.setText(mArticleSearchItem.get(i).time);
						item.mUrl = mArticleSearchItem.get(i).url;
						try {
							ImageLoader.getInstance().displayImage(
									mArticleSearchItem.get(i).pic,
									item.mArticle1Pic, mOptions);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle1Pic, mOptions);
						}

						// 置顶标记
						if (mArticleSearchItem.get(i).zhiding.equals("1")) {
							item.mArticle1Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Top.setVisibility(View.INVISIBLE);
						}

						// 红点位
						if (mArticleSearchItem.get(i).fraction == 0) {
							item.mArticle1Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleSearchItem.get(i).point.equals("0")) {
							item.mArticle1RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle1RedText.setVisibility(View.VISIBLE);
							item.mArticle1RedText.setText("+"
									+ mArticleSearchItem.get(i).point);
						}

						if (i == mArticleSearchItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}

						mArticleSearchLayout.addView(ArticleView[i]);
					} else {
						// 不显示时间
						ArticleView2 item = new ArticleView2();
						ArticleView[i] = item.mArticleView2;
						// 去掉标题首尾空格
						item.mArticle2Title.setText(mArticleSearchItem.get(i).title
								.trim());
						try {
							ImageLoader.getInstance().displayImage(
									mArticleSearchItem.get(i).pic,
									item.mArticle2Pic, mOptions);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle2Pic, mOptions);
						}

						// 置顶标记
						if (mArticleSearchItem.get(i).zhiding.equals("1")) {
							item.mArticle2Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Top.setVisibility(View.GONE);
						}

						// 红点位
						if (mArticleSearchItem.get(i).fraction == 0) {
							item.mArticle2Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleSearchItem.get(i).point.equals("0")) {
							item.mArticle2RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle2RedText.setVisibility(View.VISIBLE);
							item.mArticle2RedText.setText("+"
									+ mArticleSearchItem.get(i).point);
						}

						if (i == mArticleSearchItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}

						item.mUrl = mArticleSearchItem.get(i).url;
						mArticleSearchLayout.addView(ArticleView[i]);
					}
				} else {
					if (mArticleSearchItem.get(i).show_time.equals("1")) {
						// 显示时间
						ArticleView3 item = new ArticleView3();
						ArticleView[i] = item.mArticleView3;
						// 去掉标题首尾空格
						item.mArticle3Title.setText(mArticleSearchItem.get(i).title
								.trim());
						item.mArticle3Time.setText(mArticleSearchItem.get(i).time);

						// 置顶标记
						if (mArticleSearchItem.get(i).zhiding.equals("1")) {
							item.mArticle3Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Top.setVisibility(View.INVISIBLE);
						}

						// 红点位
						if (mArticleSearchItem.get(i).fraction == 0) {
							item.mArticle3Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleSearchItem.get(i).point.equals("0")) {
							item.mArticle3RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle3RedText.setVisibility(View.VISIBLE);
							item.mArticle3RedText.setText("+"
									+ mArticleSearchItem.get(i).point);
						}

						if (i == mArticleSearchItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}

						item.mUrl = mArticleSearchItem.get(i).url;

						mArticleSearchLayout.addView(ArticleView[i]);
					} else {
						// 不显示时间
						ArticleView5 item = new ArticleView5();
						ArticleView[i] = item.mArticleView5;
						// 去掉标题首尾空格
						item.mArticle5Title.setText(mArticleSearchItem.get(i).title
								.trim());

						// 置顶标记
						if (mArticleSearchItem.get(i).zhiding.equals("1")) {
							item.mArticle5Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Top.setVisibility(View.GONE);
						}

						// 红点位
						if (mArticleSearchItem.get(i).fraction == 0) {
							item.mArticle5Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Red.setVisibility(View.INVISIBLE);
						}

						// 红点积分
						if (mArticleSearchItem.get(i).point.equals("0")) {
							item.mArticle5RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle5RedText.setVisibility(View.VISIBLE);
							item.mArticle5RedText.setText("+"
									+ mArticleSearchItem.get(i).point);
						}

						if (i == mArticleSearchItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						item.mUrl = mArticleSearchItem.get(i).url;

						mArticleSearchLayout.addView(ArticleView[i]);
					}
				}

			}

			// Tags index mArticleSearchItem; unlike article rows these get no touch listener.
			for (int i = addArticleSearchSrart; i < mArticleSearchItem.size(); i++) {
				ArticleView[i].setTag(mArticleSearchItemNum);
				mArticleSearchItemNum++;
				ArticleView[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						int n = (Integer) v.getTag();
						mActiveItem = v;
						int mCollectMark = 0;
						if (mTitle.equals("我的收藏")) {
							mCollectMark = 1;
						} else {
							mCollectMark = 0;
						}
						Utils.openUrlResult(ActivityActivity.this,
								mArticleSearchItem.get(n).url,
								mArticleSearchItem.get(n).title, mCollectMark,
								"0", mArticleSearchItem.get(n).title,
								mArticleSearchItem.get(n).pic);

					}
				});

			}

			// The footer test runs before getArticleSearch advances mSearchPage, so totalpage 2
			// after page 1 gives 2 > 1 and a footer.
			addArticleSearchSrart = mArticleSearchItem.size();
			if (mSearchTopPage > mSearchPage) {
				// 显示下方的加载动画
				mSearchLoaditem = new LoadView();
				mArticleSearchLayout.addView(mSearchLoaditem.mLoadView);
				mSearchLoaditem.mLoadView.setVisibility(View.VISIBLE);
			}

		} else {
			mArticleSearchLayout.setVisibility(View.GONE);
			mArticleLayout.setVisibility(View.GONE);
			mNoSearchText.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * A new single-thread executor runs ScrollTask one second after start and then every five
	 * seconds, measured from the start of one run to the next.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 每5秒切换一次轮播图
		mTimerService = Executors.newSingleThreadScheduledExecutor();
		mTimerService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A shut-down executor takes no new tasks, which is why onStart builds a new one each
		// time.
		mTimerService.shutdown();
	}

	/**
	 * Pager adapter with one page per banner entry, backed by mViews; setNotificationAndBannerData
	 * builds mViews from mBannerList in the same call, so both have the same length.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so identity decides which view belongs to which
			// page.
			return view == object;
		}

		@Override
		public int getCount() {
			return mBannerList.size();
		}

		/**
		 * Adds the prebuilt ImageView to the pager and sets its click handler; the handler reads
		 * the pager's current item rather than position, which is the page the user sees.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			mViews.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pagernum = mViewPager.getCurrentItem();
					// A banner with an empty url does nothing on click.
					if (!TextUtils.isEmpty(mBannerList.get(pagernum).url)) {
						MobclickAgent.onEvent(ActivityActivity.this, "bannerUrl",
								mBannerList.get(pagernum).url);
						Utils.openUrl(ActivityActivity.this,
								mBannerList.get(pagernum).url, mTitle, 0, "0",
								"", mBannerList.get(pagernum).pic);
					}
				}
			});
			return mViews.get(position);
		}

		/**
		 * The view is removed so it can be added again when the pager returns to this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Keeps the dot row in step with the pager.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Rebuilds the dots with only the selected page's dot on, e.g. page 2 of four gives off,
		 * off, on, off.
		 */
		@Override
		public void onPageSelected(int arg0) {
			LayoutInflater inflater = ActivityActivity.this.getLayoutInflater();
			inflater.inflate(R.layout.banner_point_on, null);
			inflater.inflate(R.layout.banner_point_off, null);
			mPointLayout.removeAllViews();
			mDots.clear();
			for (int i = 0; i < mBannerList.size(); i++) {
				if (i == arg0) {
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
	 * Each instance inflates a new dot view with no parent, so every dot added to the layout is a
	 * separate view.
	 */
	private class pointon {
		public View mPointon = LayoutInflater
				.from(ActivityActivity.this.getApplicationContext()).inflate(
						R.layout.banner_point_on, null);

		public pointon() {

		}
	}

	/**
	 * Same as pointon, for the off dot.
	 */
	private class pointoff {
		public View mPointoff = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.banner_point_off, null);

		public pointoff() {
		}
	}

	/**
	 * Each loading footer is inflated fresh, since a view can be added to only one parent.
	 */
	private class LoadView {
		public View mLoadView = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.loading_item, null);
		public LoadView() {
		}
	}

	/**
	 * Banner entry; an empty url makes its click do nothing.
	 */
	public class Banner {
		public String pic = "";
		public String url = "";
	}

	// 由 ScheduledExecutorService.scheduleAtFixedRate 定时执行
	private class ScrollTask implements Runnable {
		/**
		 * Runs on the timer thread: it advances mCurrentPicItem modulo the banner view count, e.g.
		 * 0, 1, 2, 0 for three banners, and sends an empty message so mTimerhandler sets the page
		 * on the main thread.
		 */
		@Override
		public void run() {
			// Until the first banners are shown there is nothing to turn, and a throw here would
			// end the task for good.
			if (mViewPager == null || mViews == null) {
				return;
			}
			synchronized (mViewPager) {
				System.out.println("currentItem: " + mCurrentPicItem);
				mCurrentPicItem = (mCurrentPicItem + 1) % mViews.size();
				mTimerhandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Notification entry; fraction defaults to 1, so an entry without it shows no red dot.
	 */
	public class Notification {
		public String title = "";
		public String time = "";
		public int fraction = 1;
		public String url = "";
	}

	/**
	 * Article entry; defaults decide layout for missing keys: only_pic "" is not picture-only, pic
	 * "" is not "0" so a picture layout is used, show_time "" selects the layout without time,
	 * point "0" hides the badge and fraction 1 hides the red dot.
	 */
	public class Article {
		public String page = "";
		public String title = "";
		public String zhiding = "";
		public String only_pic = "";
		public int fraction = 1;
		public String pic = "";
		public String point = "0";
		public String show_time = "";
		public String time = "";
		public String url = "";
		public int limittime = 0;
		public int people = 0;
	}

	/**
	 * Row holder that inflates one notification row and resolves its title, divider and red dot in
	 * the constructor, so the fields are ready at once.
	 */
	private class NotificationView {
		public View mNotificationView = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.notification_activity_item, null);

		public TextView mNotificationText;
		public View mLine;
		public ImageView mRed;
		public String mUrl;

		public NotificationView() {
			viewfinder();
		}

		public void viewfinder() {
			mNotificationText = (TextView) mNotificationView
					.findViewById(R.id.tittle);
			mLine = mNotificationView.findViewById(R.id.line);
			mRed = (ImageView) mNotificationView.findViewById(R.id.red);
		}
	}

	/**
	 * Row holder for layout 1: picture, title, subtitle used for the time, pin mark, red dot,
	 * point badge and two divider views.
	 */
	private class ArticleView1 {
		public View mArticleView1 = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.article_item_1, null);

		public ImageView mArticle1Pic;
		public TextView mArticle1Title;
		public ImageView mArticle1Top;
		public ImageView mArticle1Red;
		public TextView mArticle1RedText;
		public TextView mArticle1Subtitle;
		public String mUrl;
		public View view1;
		public View view2;

		public ArticleView1() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle1Pic = (ImageView) mArticleView1.findViewById(R.id.pic);
			mArticle1Title = (TextView) mArticleView1.findViewById(R.id.title);
			mArticle1Subtitle = (TextView) mArticleView1
					.findViewById(R.id.subtitle);
			mArticle1Top = (ImageView) mArticleView1.findViewById(R.id.topimage);
			mArticle1Red = (ImageView) mArticleView1.findViewById(R.id.red);
			mArticle1RedText = (TextView) mArticleView1
					.findViewById(R.id.red_text);
			view1 = mArticleView1.findViewById(R.id.view1);
			view2 = mArticleView1.findViewById(R.id.view2);
		}
	}

	/**
	 * Row holder for layout 2: as layout 1 without a subtitle.
	 */
	private class ArticleView2 {
		public View mArticleView2 = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.article_item_2, null);

		public ImageView mArticle2Pic;
		public TextView mArticle2Title;
		public ImageView mArticle2Top;
		public ImageView mArticle2Red;
		public TextView mArticle2RedText;
		public String mUrl;
		public View view1;
		public View view2;

		public ArticleView2() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle2Pic = (ImageView) mArticleView2.findViewById(R.id.pic);
			mArticle2Title = (TextView) mArticleView2.findViewById(R.id.title);
			mArticle2Top = (ImageView) mArticleView2.findViewById(R.id.topimage);
			mArticle2Red = (ImageView) mArticleView2.findViewById(R.id.red);
			mArticle2RedText = (TextView) mArticleView2
					.findViewById(R.id.red_text);
			view1 = mArticleView2.findViewById(R.id.view1);
			view2 = mArticleView2.findViewById(R.id.view2);
		}
	}

	/**
	 * Row holder for layout 3: no picture; its subtitle view holds the time.
	 */
	private class ArticleView3 {
		public View mArticleView3 = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.article_item_3, null);

		public TextView mArticle3Title;
		public ImageView mArticle3Top;
		public ImageView mArticle3Red;
		public TextView mArticle3RedText;
		public TextView mArticle3Time;
		public String mUrl;
		public View view1;
		public View view2;

		public ArticleView3() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle3Title = (TextView) mArticleView3.findViewById(R.id.title);
			mArticle3Time = (TextView) mArticleView3.findViewById(R.id.subtitle);
			mArticle3Top = (ImageView) mArticleView3.findViewById(R.id.topimage);
			mArticle3Red = (ImageView) mArticleView3.findViewById(R.id.red);
			mArticle3RedText = (TextView) mArticleView3
					.findViewById(R.id.red_text);
			view1 = mArticleView3.findViewById(R.id.view1);
			view2 = mArticleView3.findViewById(R.id.view2);
		}
	}

	/**
	 * Row holder for layout 4: picture with red dot, badge and dividers, and no title.
	 */
	private class ArticleView4 {
		public View mArticleView4 = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.article_item_4, null);

		public ImageView mArticle4Pic;
		public ImageView mArticle4Red;
		public TextView mArticle4RedText;
		public String mUrl;
		public View view1;
		public View view2;

		public ArticleView4() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle4Pic = (ImageView) mArticleView4.findViewById(R.id.pic);
			mArticle4Red = (ImageView) mArticleView4.findViewById(R.id.red);
			mArticle4RedText = (TextView) mArticleView4
					.findViewById(R.id.red_text);
			view1 = mArticleView4.findViewById(R.id.view1);
			view2 = mArticleView4.findViewById(R.id.view2);
		}
	}

	/**
	 * Row holder for layout 5: title, pin mark, red dot, badge and dividers, with no picture or
	 * time.
	 */
	private class ArticleView5 {
		public View mArticleView5 = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.article_item_5, null);

		public ImageView mArticle5Red;
		public TextView mArticle5RedText;
		public TextView mArticle5Title;
		public ImageView mArticle5Top;
		public String mUrl;
		public View view1;
		public View view2;

		public ArticleView5() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle5Red = (ImageView) mArticleView5.findViewById(R.id.red);
			mArticle5RedText = (TextView) mArticleView5
					.findViewById(R.id.red_text);
			mArticle5Title = (TextView) mArticleView5.findViewById(R.id.title);
			mArticle5Top = (ImageView) mArticleView5.findViewById(R.id.topimage);
			view1 = mArticleView5.findViewById(R.id.view1);
			view2 = mArticleView5.findViewById(R.id.view2);

		}
	}

	/**
	 * Hides the soft keyboard through the window token of the search field, which lives in this
	 * activity's window.
	 */
	public void closeKoard(Context context) {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	}

	/**
	 * Handles two returns: the notification screen, whose returned position is marked read in the
	 * cache with its dot hidden, and requestCode 0, whose resultCode counts as points earned on
	 * the opened article. Results without a data intent are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == ActivityActivity.RESULT_NOTIFICATIONRED
					&& requestCode == ActivityActivity.REQUEST_NOTIFICATIONRED) {
				String postion = data
						.getStringExtra(ActivityActivity.NOTIFICATIONNUM);
				// An empty position string is skipped.
				if (!postion.equals("")) {
					int n = Integer.valueOf(postion);
					// Only positions 0 to 2 that this screen holds are handled. Any other position
					// from the notification screen is ignored, and so is an empty string.
					if (n >= 0 && n < 3 && n < mNotificationItem.size()) {
						String path = getApplicationContext().getFilesDir()
								.getAbsolutePath();
						String Notification1 = Utils.getContentFromCacheFile(
								mCat + "notificationandbanner.json",
								getApplicationContext());
						String changejson = changeNotificationJson(
								Notification1, mNotificationItem.get(n), n);

						saveText(changejson, path, mCat
								+ "notificationandbanner.json");

						// 隐藏红点
						View v = mNotificationLayout.getChildAt(n);
						// The dot is hidden only when row n exists and is a RelativeLayout.
						if (v != null && v instanceof RelativeLayout) {
							ImageView red = (ImageView) mNotificationLayout
									.getChildAt(n).findViewById(R.id.red);
							red.setVisibility(View.INVISIBLE);
						}
					}
				}

			} else if (requestCode == 0) {
				try {
					// resultCode is added to mPoints and taken off the badge: badge "+5" and
					// resultCode 3 give point 2 and badge "+2", while resultCode 5 gives 0 and
					// hides the badge.
					mPoints += resultCode;
					View v = mActiveItem;
					int n = (Integer) v.getTag();
					TextView redText = (TextView) v.findViewById(R.id.red_text);
					int point = Utils.getPointFromPointText(redText.getText()
							.toString())
							- resultCode;

					// The badge only changes while it is visible.
					if (redText.getVisibility() == View.VISIBLE) {
						if (point <= 0) {
							redText.setVisibility(View.GONE);
						} else {
							redText.setText("+" + String.valueOf(point));
						}
					}

					// The cached first page is rewritten only while the article list is showing,
					// so search rows are left alone here.
					if (mArticleLayout.getVisibility() == View.VISIBLE) {
						// Only page-1 items live in mCat + "article1.json", and their indices
						// there match tags because page 1 fills list indices from 0.
						if (mArticleItem.get(n).page.equals("1")) {
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							String articleJson = Utils
									.getContentFromCacheFile(
											mCat
													+ "article1.json",
											getApplicationContext());
							String changejson = changeArticleJson(
									articleJson,
									mArticleItem.get(n), n, point);

							saveText(changejson, path, mCat + "article1.json");
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The summed points become the result code, set before super.finish so the caller receives
	 * them; the back arrow and the back key both end here.
	 */
	@Override
	public void finish() {
		setResult(mPoints);
		super.finish();
	}
}
