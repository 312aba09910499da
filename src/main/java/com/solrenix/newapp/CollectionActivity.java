/*
 * Shows the user's collected articles as a paged list. The cached first page is rendered first.
 * Then each page is downloaded from the collection-list API, parsed into Article objects, turned
 * into one of five row layouts and saved back to a per-page file. Scrolling to the bottom of the
 * BorderScrollView asks for the next page; mPage, mTopPage, getMoreMark and addArticleSrart decide
 * what to fetch and which rows are new. Tapping a row records the tap in the cached first page
 * (for page-one items) and opens its URL. The file also holds banner and notification parsing, a
 * ViewPager adapter and a timer that advances the banner every five seconds between onStart and
 * onStop.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.BorderScrollView;
import com.pellenia.view.BorderScrollView.OnBorderListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends NetworkFragmentActivity
{

	public static final String NOTIFICATIONNUM = "com.solrenix.app.ActivityActivity.postion";

	public static final int REQUEST_NOTIFICATIONRED = 123123;
	public static final int RESULT_NOTIFICATIONRED = 321321;
	/**
	 * Intent extra key read in init for the header title; when it is absent or empty the title
	 * falls back to 我的收藏.
	 */
	public static final String TITLE = "com.solrenix.app.activityactivity.title";
	public static final String CAT = "com.solrenix.app.activityactivity.cat";
	private View mArrowView;
	private RelativeLayout mBannerLayout;

	private LinearLayout mArticleLayout;
	private BorderScrollView mClerkScroll;
	private String mUsername;
	private String mVersion = "";
	private String mUserName = "";
	private String mTitle = "";

	private TextView mNoitemText;
	private RelativeLayout mNoBannerLayout;

	// 消息
	private int mNotificationMoreMark = 0;
	/**
	 * Set from the integer "showmore" key by parseNotificationAndBannerJson, as
	 * mNotificationMoreMark is from "mark"; both stay 0 when the keys are absent.
	 */
	private int mNotificationMoreMarkLayout = 0;

	// 消息
	private LinearLayout mNotificationLayout;
	private RelativeLayout mNotificationMoreLayout;
	private ImageView mNotificationRedImage;
	private boolean isNotificationFinish = false;
	/**
	 * Filled from the "second" array by parseNotificationAndBannerJson and cleared at each parse,
	 * so it holds only the latest response.
	 */
	private ArrayList<Notification> mNotificationItem = new ArrayList<Notification>();
	private int mNotificationItemNum = 0;

	// Banner
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private ViewPager mViewPager;
	private List<View> mDots;
	/**
	 * Banner image views: MyAdapter returns these by position and ScrollTask cycles through their
	 * count, so it needs at least as many entries as mBannerList.
	 */
	private List<ImageView> mViews;
	/**
	 * Index of the banner page the timer shows next; ScrollTask writes it on the executor thread
	 * and mTimerhandler reads it on the UI thread.
	 */
	private int mCurrentPicItem = 0;
	/**
	 * Created in onStart and shut down in onStop, so each visible period gets a fresh executor.
	 */
	private ScheduledExecutorService mTimerService;
	private LinearLayout mPointLayout;

	private boolean isArticleFinish = false;
	/**
	 * All articles loaded so far, in list order; a row's view tag is its index here, which lets
	 * the click handler find the item again.
	 */
	private ArrayList<Article> mArticleItem = new ArrayList<Article>();
	/**
	 * Next value used as a row tag; reset to 0 together with the rows when page 1 is rendered.
	 */
	private int mArticleItemNum = 0;
	/**
	 * Next page to request; it advances only after a successful download that reads back as JSON,
	 * so a failed, invalid or cancelled page is requested again.
	 */
	private int mPage = 1;
	/**
	 * Total pages from the server's "totalpage" key; it stays 1 until a download supplies it, so
	 * cached data alone never adds the loading footer.
	 */
	private int mTopPage = 1;
	/**
	 * True while no article download is in flight; getArticlePage clears it and each callback path
	 * sets it back, which keeps onBottom from starting overlapping requests.
	 */
	private Boolean getMoreMark = true;
	/**
	 * Set the first time a non-empty batch of rows is built; onBottom waits for it.
	 */
	private Boolean mFirstMark = false;
	private ProgressBar mRefreshBar;
	/**
	 * Footer "loading" row, added after the last rendered page while more pages remain and hidden
	 * when the next page succeeds.
	 */
	LoadView mLoaditem;
	LoadView mSearchLoaditem;
	/**
	 * Index of the first item in mArticleItem that has no row yet; setArticleData builds rows from
	 * here to the end and then moves it to the list size. Example: 10 items on page 1 leave it at
	 * 10, so page 2's rows start at index 10.
	 */
	private int addArticleSrart = 0;

	private KeyboardLayout mMainView;

	/**
	 * Image options shared by every row and banner load: memory and disk caching, reset before
	 * loading, and RGB_565 bitmaps at 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions mOptions;
	private String[] mPicUrl;

	/**
	 * Static, so shared by every instance; StopShow hides the refresh bar only when both are true.
	 */
	public static boolean frag_one = false;
	public static boolean frag_two = false;

	/**
	 * Handle of the current list download, kept so onPause can cancel it.
	 */
	private HttpHandler mArticleHandler;
	/**
	 * Allows one automatic retry after a failure. It is cleared only by a successful page, so
	 * after a failed retry later failures also go unretried until some page succeeds.
	 */
	private boolean mArticleRetried = false;

	private TextView mTitleName;

	/**
	 * Created on the thread that constructs the activity, so its messages run there; ScrollTask
	 * posts to it because the ViewPager must be changed from the UI thread, not the executor
	 * thread.
	 */
	private Handler mTimerhandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			mViewPager.setCurrentItem(mCurrentPicItem);
		};
	};

	/**
	 * Index of the last tapped row; -1 until a tap.
	 */
	private int mActiveItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_activity);

		mArrowView = findViewById(R.id.arrowView);
		// init installs the same listener again on the same view, and that later call replaces
		// this one.
		mArrowView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				closeKoard(getApplicationContext());
				finish();
			}
		});

		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// init must run first because the data steps write into the views it looks up. The cache
		// is shown before the download so the list is filled while page 1 loads, and that download
		// then replaces it.
		init();
		// 设置本地数据
		setAllLocalData();
		// 下载最新数据
		startAllDownload();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Analytics session pause, paired with onResume.
		MobclickAgent.onPause(this);
		// Cancelling leaves mPage unchanged, so the same page is fetched again on the next bottom
		// scroll; getMoreMark is set back here so onBottom can start that request.
		if (null != mArticleHandler)
		{
			mArticleHandler.cancel();
			getMoreMark = true;
			mRefreshBar.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init()
	{
		// The stored "userid" becomes mUserName and is sent as member_phone in every list request;
		// it is an empty string when nothing is stored.
		SharedPreferences userinfo = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		String userpwd = userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		mTitle = getIntent().getStringExtra(TITLE);

		if (TextUtils.isEmpty(mTitle))
		{
			mTitle = "我的收藏";
		}

		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mNoitemText = (TextView) findViewById(R.id.noitem_text);
		mMainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);

		mTitleName = (TextView) findViewById(R.id.titlename_text);
		mTitleName.setText(mTitle);
		mNoBannerLayout = (RelativeLayout) findViewById(R.id.nobanner_layout);
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);

		mPointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		mDots = new ArrayList<>();
		mBannerLayout = (RelativeLayout) findViewById(R.id.show);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				closeKoard(getApplicationContext());
				finish();
			}
		});

		mArticleLayout = (LinearLayout) findViewById(R.id.article_layout);
		mClerkScroll = (BorderScrollView) findViewById(R.id.content_scroll);

		// Returns false so the scroll view still handles the event; every press, move and release
		// calls closeKoard.
		mClerkScroll.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				switch (arg1.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					closeKoard(getApplication());
					break;
				case MotionEvent.ACTION_MOVE:
					closeKoard(getApplication());
					break;
				case MotionEvent.ACTION_UP:
					closeKoard(getApplication());
					break;
				}
				return false;
			}
		});

		View rootView = mClerkScroll.getRootView();
		mClerkScroll.setOnBorderListener(new OnBorderListener()
		{

			@Override
			public void onTop()
			{

			}

			@Override
			public void onBottom()
			{
				// Fetches only when the list is showing, pages remain, no request is in flight and
				// rows exist. Example: after page 1 with totalpage 3, mPage is 2 and 3 >= 2, so
				// page 2 loads; after page 3, mPage is 4 and loading stops.
				if (mArticleLayout.getVisibility() == View.VISIBLE && mTopPage >= mPage && getMoreMark && mFirstMark)
				{
					getArticlePage();
				}
			}
		});

	}

	public void StopShow()
	{
		if (frag_one && frag_two)
		{
			mRefreshBar.setVisibility(View.GONE);
		}
	}

	/*
	 * 设置本地数据
	 */
	private void setAllLocalData()
	{
		// Only the first page is read from cache; a successful page-1 download writes this file.
		String articleJson = Utils.getContentFromCacheFile("collection1.json", getApplicationContext());
		parseArticleLocalJson(articleJson);
		setArticleData();
	}

	/*
	 * 开启数据下载
	 */
	private void startAllDownload()
	{
		getArticlePage();
	}

	/*
	 * 解析消息和Banner数据
	 */
	private void parseNotificationAndBannerJson(String json)
	{
		// Both lists are cleared first, so a response replaces them rather than extending them; on
		// a JSONException parsing stops and the lists keep whatever was added before the bad
		// entry.
		mNotificationItem.clear();
		mBannerList.clear();
		try
		{
			JSONObject wholeObject = new JSONObject(json);

			if (wholeObject.has("first"))
			{
				String firstInfo = wholeObject.getString("first");
				// getString on an array value yields its JSON text, which is then parsed again as
				// a JSONArray.
				JSONArray firstArray = new JSONArray(firstInfo);
				for (int i = 0; i < firstArray.length(); i++)
				{
					JSONObject obj = firstArray.getJSONObject(i);
					Banner banneritem = new Banner();
					if (obj.has("pic"))
					{
						// Relative picture paths are prefixed with the API host.
						banneritem.pic = "http://api.appserver.example/" + obj.getString("pic");
					}
					if (obj.has("url"))
					{
						banneritem.url = Utils.getFinalUrl(obj, getApplicationContext());
					}
					mBannerList.add(banneritem);
				}
			}

			if (wholeObject.has("second"))
			{
				String secondInfo = wholeObject.getString("second");
				JSONArray secondArray = new JSONArray(secondInfo);
				for (int i = 0; i < secondArray.length(); i++)
				{
					JSONObject obj = secondArray.getJSONObject(i);
					Notification notificationitem = new Notification();
					if (obj.has("title"))
					{
						notificationitem.title = obj.getString("title");
					}
					if (obj.has("time"))
					{
						notificationitem.time = obj.getString("time");
					}
					if (obj.has("url"))
					{
						notificationitem.url = Utils.getFinalUrl(obj, getApplicationContext());
					}
					if (obj.has("fraction"))
					{
						notificationitem.fraction = obj.getInt("fraction");
					}
					mNotificationItem.add(notificationitem);
				}
			}

			if (wholeObject.has("mark"))
				mNotificationMoreMark = wholeObject.getInt("mark");
			if (wholeObject.has("showmore"))
				mNotificationMoreMarkLayout = wholeObject.getInt("showmore");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * 下载当前页的收藏数据
	 */
	private void getArticlePage()
	{

		// Cleared before the request so a bottom scroll during the download cannot start a second
		// one.
		getMoreMark = false;
		String SaveFileInPath = getApplicationContext().getFilesDir().getAbsolutePath();

		// The page number, user id and app version go into the query string; the response is saved
		// as collectiondownload<page>.json under the app files directory.
		mArticleHandler = Http.doApiDownloading(
				"http://api.appserver.example/" + "wap/" + "w.php?action=collectlist&member_phone=" + mUserName + "&page=" + mPage + "&version=" + mVersion, SaveFileInPath + "/" + "collectiondownload" + mPage + ".json", CollectionActivity.this, new RequestCallBack<String>()
				{
					public void onStart()
					{

					}

					public void onLoading(long total, long current, boolean isUploading)
					{

					}

					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						// The body is read back through Utils.getContentFromCacheFile under the
						// name the download was saved to, not taken from responseInfo; text that
						// is not JSON leaves mPage unchanged.
						String data = Utils.getContentFromCacheFile("collectiondownload" + mPage + ".json", getApplicationContext());
						if (MainActivityNew.isJson(data))
						{
							// 隐藏底部的加载中
							if (mPage > 1)
							{
								// Page 2 and later hide the footer that was added when the
								// previous page was rendered.
								if (null != mLoaditem)
									mLoaditem.mLoadView.setVisibility(View.GONE);

							}
							// Parsing appends to mArticleItem and setArticleData builds rows from
							// addArticleSrart on; both still see mPage as the page just
							// downloaded.
							parseArticleJson(data);
							setArticleData();
							mRefreshBar.setVisibility(View.GONE);
							String path = getApplicationContext().getFilesDir().getAbsolutePath();
							// Saved as collection<page>.json; collection1.json is what
							// setAllLocalData shows on the next start.
							saveText(data, path, "collection" + mPage + ".json");

							// Advanced last, so the parse, render and save steps above all use the
							// page that was fetched.
							mPage++;
							getMoreMark = true;
							mArticleRetried = false;
						} else
						{
							getMoreMark = true;
							mRefreshBar.setVisibility(View.GONE);
						}
					}

					public void onFailure(HttpException error, String msg)
					{
						getMoreMark = true;
						mRefreshBar.setVisibility(View.GONE);
						// 重新下载
						if (!mArticleRetried)
						{
							// Retries the same page once; see mArticleRetried.
							mArticleRetried = true;
							getArticlePage();
						}
					}

				});
	}

	/*
	 * 解析article Json数据
	 */
	private void parseArticleJson(String json)
	{
		// 第一页重新下载时替换本地缓存的数据
		if (mPage == 1)
		{
			// Page 1 replaces the cached rows: the list is emptied and addArticleSrart reset, so
			// setArticleData rebuilds every row.
			mArticleItem.clear();
			addArticleSrart = 0;
		}
		try
		{
			JSONObject wholeObject = new JSONObject(json);
			// totalpage drives both onBottom and the footer check in setArticleData.
			if (wholeObject.has("totalpage"))
				mTopPage = wholeObject.getInt("totalpage");
			if (wholeObject.has("detail"))
			{
				String articleInfo = wholeObject.getString("detail");
				JSONArray articleItemArray = new JSONArray(articleInfo);
				// Missing keys keep the Article's empty-string defaults, so the equals checks in
				// setArticleData never see null.
				for (int i = 0; i < articleItemArray.length(); i++)
				{
					JSONObject json2 = articleItemArray.getJSONObject(i);
					Article articleitem = new Article();
					if (json2.has("title"))
						articleitem.title = json2.getString("title");
					if (json2.has("zhiding"))
						articleitem.zhiding = json2.getString("zhiding");
					if (json2.has("only_pic"))
						articleitem.only_pic = json2.getString("only_pic");
					if (json2.has("pic"))
						articleitem.pic = json2.getString("pic");
					if (json2.has("url"))
						articleitem.url = Utils.getFinalUrl(json2, getApplicationContext());
					if (json2.has("show_time"))
						articleitem.show_time = json2.getString("show_time");
					if (json2.has("time"))
						articleitem.time = json2.getString("time");

					// Each item stores its page as text; the click handler rewrites the cache only
					// for page-1 items.
					articleitem.page = mPage + "";
					mArticleItem.add(articleitem);
				}
			}
		} catch (JSONException e)
		{

		}

	}

	/*
	 * 添加"无数据"view
	 */
	private void setNoItem(boolean isNoitem)
	{
		if (isNoitem)
		{

			mNoitemText.setVisibility(View.VISIBLE);
			mArticleLayout.setVisibility(View.GONE);
			mMainView.setVisibility(View.GONE);
		} else
		{
			mNoitemText.setVisibility(View.GONE);
			mArticleLayout.setVisibility(View.VISIBLE);
			mMainView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 添加article数据view
	 */
	private void setArticleData()
	{
		// Rendering page 1 drops all rows and restarts tag numbering, to match the cleared list.
		if (mPage == 1)
		{
			mArticleLayout.removeAllViews();
			mArticleItemNum = 0;
		}
		// An empty list shows the no-item text and hides the list and main view; no footer is
		// added in that case.
		if (mArticleItem.size() != 0)
		{

			setNoItem(false);
			// Sized to the full list, but only indices from addArticleSrart on are filled, so both
			// loops below must use that same range.
			View[] ArticleView = new View[mArticleItem.size()];
			// 第一次加载时才清空所有view
			if (addArticleSrart == 0)
			{
				mArticleLayout.removeAllViews();
				// The first non-empty build enables onBottom.
				mFirstMark = true;
			}
			// 添加view
			for (int i = addArticleSrart; i < mArticleItem.size(); i++)
			{
				// 初始化view
				if (mArticleItem.get(i).only_pic.equals("1"))
				{
					// The layout depends on the fields. only_pic "1" gives the picture-only row.
					// Otherwise pic "0" gives a text row, with a time when show_time is "1" and
					// title only when it is not. Any other pic, including a missing one, gives a
					// picture row with or without a time. Example: only_pic "", pic "0", show_time
					// "1" gives ArticleView3.
					ArticleView4 articleView4 = new ArticleView4();
					ArticleView[i] = articleView4.mArticleView4;
					ImageLoader.getInstance().displayImage("http://api.appserver.example/" + mArticleItem.get(i).pic, articleView4.mArticle4Pic, mOptions);
					articleView4.mUrl = mArticleItem.get(i).url;

					// Red-dot badges start hidden on every row type.
					articleView4.mArticle4Red.setVisibility(View.INVISIBLE);
					articleView4.mArticle4RedText.setVisibility(View.INVISIBLE);
					// 如果最后一个，显示view2
					if (i == mArticleItem.size() - 1)
					{
						// Only the row that is last when it is built shows view2; rows from
						// earlier pages keep the state they were built with.
						articleView4.view1.setVisibility(View.GONE);
						articleView4.view2.setVisibility(View.VISIBLE);
					} else
					{
						articleView4.view1.setVisibility(View.VISIBLE);
						articleView4.view2.setVisibility(View.GONE);
					}
					mArticleLayout.addView(ArticleView[i]);
				} else
				{
					if (mArticleItem.get(i).pic.equals("0"))
					{
						if (mArticleItem.get(i).show_time.equals("1"))
						{
							ArticleView3 articleView3 = new ArticleView3();
							ArticleView[i] = articleView3.mArticleView3;

							articleView3.mArticle3Title.setText(mArticleItem.get(i).title.trim());
							articleView3.mArticle3Time.setText(mArticleItem.get(i).time);
							// 是否显示置顶
							if (mArticleItem.get(i).zhiding.equals("1"))
								articleView3.mArticle3Top.setVisibility(View.VISIBLE);
							else
								articleView3.mArticle3Top.setVisibility(View.INVISIBLE);
							articleView3.mArticle3Red.setVisibility(View.INVISIBLE);
							articleView3.mArticle3RedText.setVisibility(View.INVISIBLE);
							// 如果最后一个，显示view2
							if (i == mArticleItem.size() - 1)
							{
								articleView3.view1.setVisibility(View.GONE);
								articleView3.view2.setVisibility(View.VISIBLE);
							} else
							{
								articleView3.view1.setVisibility(View.VISIBLE);
								articleView3.view2.setVisibility(View.GONE);
							}

							articleView3.mUrl = mArticleItem.get(i).url;
							mArticleLayout.addView(ArticleView[i]);
						} else
						{
							ArticleView5 articleView5 = new ArticleView5();
							ArticleView[i] = articleView5.mArticleView5;
							articleView5.mArticle5Title.setText(mArticleItem.get(i).title.trim());

							// 是否显示置顶
							if (mArticleItem.get(i).zhiding.equals("1"))
								articleView5.mArticle5Top.setVisibility(View.VISIBLE);
							else
								articleView5.mArticle5Top.setVisibility(View.GONE);
							articleView5.mArticle5Red.setVisibility(View.INVISIBLE);
							articleView5.mArticle5RedText.setVisibility(View.INVISIBLE);
							// 如果最后一个，显示view2
							if (i == mArticleItem.size() - 1)
							{
								articleView5.view1.setVisibility(View.GONE);
								articleView5.view2.setVisibility(View.VISIBLE);
							} else
							{
								articleView5.view1.setVisibility(View.VISIBLE);
								articleView5.view2.setVisibility(View.GONE);
							}
							articleView5.mUrl = mArticleItem.get(i).url;
							mArticleLayout.addView(ArticleView[i]);
						}
					} else
					{
						if (mArticleItem.get(i).show_time.equals("1"))
						{
							ArticleView1 articleView1 = new ArticleView1();
							ArticleView[i] = articleView1.mArticleView1;
							articleView1.mArticle1Title.setText(mArticleItem.get(i).title.trim());
							articleView1.mArticle1Subtitle.setText(mArticleItem.get(i).time);
							articleView1.mUrl = mArticleItem.get(i).url;
							// Pictures load from the API host plus the item's relative pic.
							ImageLoader.getInstance().displayImage("http://api.appserver.example/" + mArticleItem.get(i).pic, articleView1.mArticle1Pic, mOptions);
							if (mArticleItem.get(i).zhiding.equals("1"))
								articleView1.mArticle1Top.setVisibility(View.VISIBLE);
							else
								articleView1.mArticle1Top.setVisibility(View.INVISIBLE);
							articleView1.mArticle1Red.setVisibility(View.INVISIBLE);
							articleView1.mArticle1RedText.setVisibility(View.INVISIBLE);
							// 如果最后一个，显示view2
							if (i == mArticleItem.size() - 1)
							{
								articleView1.view1.setVisibility(View.GONE);
								articleView1.view2.setVisibility(View.VISIBLE);
							} else
							{
								articleView1.view1.setVisibility(View.VISIBLE);
								articleView1.view2.setVisibility(View.GONE);
							}
							mArticleLayout.addView(ArticleView[i]);
						} else
						{
							ArticleView2 articleView2 = new ArticleView2();
							ArticleView[i] = articleView2.mArticleView2;

							articleView2.mArticle2Title.setText(mArticleItem.get(i).title.trim());
							ImageLoader.getInstance().displayImage("http://api.appserver.example/" + mArticleItem.get(i).pic, articleView2.mArticle2Pic, mOptions);
							// 是否显示置顶
							if (mArticleItem.get(i).zhiding.equals("1"))
								articleView2.mArticle2Top.setVisibility(View.VISIBLE);
							else
								articleView2.mArticle2Top.setVisibility(View.GONE);
							articleView2.mArticle2Red.setVisibility(View.INVISIBLE);
							articleView2.mArticle2RedText.setVisibility(View.INVISIBLE);
							// 如果最后一个，显示view2
							if (i == mArticleItem.size() - 1)
							{
								articleView2.view1.setVisibility(View.GONE);
								articleView2.view2.setVisibility(View.VISIBLE);
							} else
							{
								articleView2.view1.setVisibility(View.VISIBLE);
								articleView2.view2.setVisibility(View.GONE);
							}
							articleView2.mUrl = mArticleItem.get(i).url;
							mArticleLayout.addView(ArticleView[i]);
						}
					}
				}

			}
			// 赋值
			for (int i = addArticleSrart; i < mArticleItem.size(); i++)
			{
				// The tag equals the item's index in mArticleItem because tags and list positions
				// both restart at page 1 and grow together. Example: 10 page-1 rows take tags 0–9,
				// and page 2's first row takes 10.
				ArticleView[i].setTag(mArticleItemNum);
				mArticleItemNum++;
				ArticleView[i].setOnTouchListener(new OnTouchListener()
				{

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1)
					{
						switch (arg1.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							closeKoard(getApplication());
							break;
						case MotionEvent.ACTION_MOVE:
							closeKoard(getApplication());
							break;
						case MotionEvent.ACTION_UP:
							closeKoard(getApplication());
							break;
						}
						return false;
					}
				});
				ArticleView[i].setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The tag set below the row-building loop indexes mArticleItem.
						int n = (Integer) v.getTag();
						// The badge views are found by id, which works for all five row layouts.
						ImageView redImage = (ImageView) v.findViewById(R.id.red);
						TextView redText = (TextView) v.findViewById(R.id.red_text);
						// 消红点
						if (redImage.getVisibility() == View.VISIBLE || redText.getVisibility() == View.VISIBLE)
						{
							redImage.setVisibility(View.GONE);
							redText.setVisibility(View.GONE);
						}
						// Only page-1 items live in collection1.json, so n is used as a position
						// in that file's detail array; if the rewrite fails, the unchanged text is
						// saved back.
						if (mArticleItem.get(n).page.equals("1"))
						{
							String path = getApplicationContext().getFilesDir().getAbsolutePath();
							String articleJson = Utils.getContentFromCacheFile("collection1.json", getApplicationContext());
							String changejson = changeArticleJson(articleJson, mArticleItem.get(n), n);
							saveText(changejson, path, "collection" + 1 + ".json");
						}

						// Remembered as the active item before the URL is opened.
						mActiveItem = n;
						Utils.openUrlResult(CollectionActivity.this, mArticleItem.get(n).url, "", 1, "0", mArticleItem.get(n).title, "http://api.appserver.example/" + mArticleItem.get(n).pic);

					}
				});

				// Reassigned on each pass; its final value is the list size, where the next page's
				// rows will start.
				addArticleSrart = mArticleItem.size();
			}
			// 还有下一页时在底部显示加载中
			if (mTopPage > mPage)
			{
				// mPage is still the page just rendered, so the footer appears only when later
				// pages exist. Example: totalpage 3 after page 1 gives 3 > 1 and a footer; after
				// page 3 there is none.
				mLoaditem = new LoadView();
				mArticleLayout.addView(mLoaditem.mLoadView);
				mLoaditem.mLoadView.setVisibility(View.VISIBLE);
			}
		} else
			setNoItem(true);

	}

	/*
	 * 解析本地的帖子数据
	 */

	private void parseArticleLocalJson(String json)
	{

		try
		{
			// Unlike parseArticleJson, this neither clears the list nor reads totalpage, and it
			// also stores member_level through Utils.saveUserLevel.
			JSONObject wholeObject = new JSONObject(json);
			if (wholeObject.has("member_level"))
			{
				String memberLevel = wholeObject.getString("member_level");
				Utils.saveUserLevel(memberLevel, getApplicationContext());
			}

			if (wholeObject.has("detail"))
			{
				String articleInfo = wholeObject.getString("detail");
				JSONArray articleItemArray = new JSONArray(articleInfo);
				for (int i = 0; i < articleItemArray.length(); i++)
				{
					JSONObject json2 = articleItemArray.getJSONObject(i);
					Article articleitem = new Article();
					if (json2.has("title"))
						articleitem.title = json2.getString("title");
					if (json2.has("zhiding"))
						articleitem.zhiding = json2.getString("zhiding");
					if (json2.has("only_pic"))
						articleitem.only_pic = json2.getString("only_pic");
					if (json2.has("pic"))
						articleitem.pic = json2.getString("pic");
					if (json2.has("url"))
						articleitem.url = Utils.getFinalUrl(json2, getApplicationContext());
					if (json2.has("show_time"))
						articleitem.show_time = json2.getString("show_time");
					if (json2.has("time"))
						articleitem.time = json2.getString("time");

					// mPage is 1 at startup, so cached items are tagged as page 1.
					articleitem.page = mPage + "";
					mArticleItem.add(articleitem);
				}
			}
		} catch (JSONException e)
		{

		}

	}

	// 将notification标记为已读
	private String changeNotificationJson(String json, Notification notificationitem, int pos)
	{
		// Returns the input unchanged when it lacks "second", cannot be parsed, or pos is out of
		// range, since getJSONObject then throws JSONException.
		String resultJson = json;
		try
		{
			JSONObject wholeObject = new JSONObject(json);
			if (wholeObject.has("second"))
			{
				String articleInfo = wholeObject.getString("second");
				JSONArray articleItemArray = new JSONArray(articleInfo);
				// Writes fraction as the string "0" into second[pos].
				articleItemArray.getJSONObject(pos).put("fraction", "0");
				wholeObject.put("second", articleItemArray);
				resultJson = wholeObject.toString();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return resultJson;

	}

	// 将article标记为已读
	private String changeArticleJson(String json, Article articleitem, int pos)
	{
		// As with notifications, the input comes back unchanged when "detail" is missing, the text
		// cannot be parsed or pos is out of range.
		String resultJson = json;
		try
		{
			JSONObject wholeObject = new JSONObject(json);
			if (wholeObject.has("detail"))
			{
				String articleInfo = wholeObject.getString("detail");
				JSONArray articleItemArray = new JSONArray(articleInfo);
				// 标记是否点过
				articleItemArray.getJSONObject(pos).put("fraction", "1");
				// point is set to "0" along with fraction "1"; the list parsers read neither key.
				articleItemArray.getJSONObject(pos).put("point", "0");
				wholeObject.put("detail", articleItemArray);
				resultJson = wholeObject.toString();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return resultJson;

	}

	/*
	 * 保存文本到应用目录下的文件
	 */
	private void saveText(String text, String path, String name)
	{

		String filePath = path + "/" + name;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		// Creates the directory when needed; the file itself is created or overwritten, because
		// FileOutputStream without append truncates.
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();

		}
		FileOutputStream outStream = null;
		try
		{
			outStream = new FileOutputStream(new File(filePath));
			// Encoded as UTF-8 whatever the platform default is.
			outStream.write(new String(text).getBytes("UTF-8"));
		}

		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		} finally
		{
			// Flush and close are tried separately, so a flush error still lets the stream close.
			if (outStream != null)
			{
				try
				{
					outStream.flush();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					outStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * fraction defaults to 1 and is replaced by the integer "fraction" key; changeNotificationJson
	 * writes "0" into the cached JSON for a read item.
	 */
	public class Notification
	{
		public String title = "";
		public String time = "";
		public int fraction = 1;
		public String url = "";
	}

	public class Banner
	{
		public String pic = "";
		public String url = "";

	}

	/**
	 * Every field defaults to an empty string so the equals checks in setArticleData do not meet
	 * null; page holds the page number as text.
	 */
	public class Article
	{
		public String page = "";
		public String title = "";
		public String zhiding = "";
		public String only_pic = "";
		public String pic = "";
		public String show_time = "";
		public String time = "";
		public String url = "";
	}

	/**
	 * Each holder below inflates one layout with no parent and caches its child views in
	 * viewfinder for direct field access.
	 */
	private class NotificationView
	{
		public View mNotificationView;
		public TextView mNotificationText;
		public View mLine;
		public ImageView mRed;
		public String mUrl;

		public NotificationView()
		{
			mNotificationView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notification_activity_item, null);
			viewfinder();
		}

		public void viewfinder()
		{
			mNotificationText = (TextView) mNotificationView.findViewById(R.id.tittle);
			mLine = mNotificationView.findViewById(R.id.line);
			mRed = (ImageView) mNotificationView.findViewById(R.id.red);
		}
	}

	/**
	 * Picture row with title; the subtitle view is given the item's time.
	 */
	private class ArticleView1
	{
		public View mArticleView1;
		public ImageView mArticle1Pic;
		public TextView mArticle1Title;
		public TextView mArticle1Subtitle;
		public ImageView mArticle1Top;
		public ImageView mArticle1Red;
		public TextView mArticle1RedText;
		public View view1;
		public View view2;
		public String mUrl;

		public ArticleView1()
		{
			mArticleView1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.article_item_1, null);
			viewfinder();

		}

		public void viewfinder()
		{
			mArticle1Pic = (ImageView) mArticleView1.findViewById(R.id.pic);
			mArticle1Title = (TextView) mArticleView1.findViewById(R.id.title);
			mArticle1Subtitle = (TextView) mArticleView1.findViewById(R.id.subtitle);
			mArticle1Top = (ImageView) mArticleView1.findViewById(R.id.topimage);
			mArticle1Red = (ImageView) mArticleView1.findViewById(R.id.red);
			mArticle1RedText = (TextView) mArticleView1.findViewById(R.id.red_text);
			view1 = mArticleView1.findViewById(R.id.view1);
			view2 = mArticleView1.findViewById(R.id.view2);
		}

	}

	/**
	 * Picture row with title only.
	 */
	private class ArticleView2
	{
		public View mArticleView2;
		public ImageView mArticle2Pic;
		public TextView mArticle2Title;
		public ImageView mArticle2Top;
		public ImageView mArticle2Red;
		public TextView mArticle2RedText;
		public View view1;
		public View view2;
		public String mUrl;

		public ArticleView2()
		{
			mArticleView2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.article_item_2, null);
			viewfinder();

		}

		public void viewfinder()
		{
			mArticle2Pic = (ImageView) mArticleView2.findViewById(R.id.pic);
			mArticle2Title = (TextView) mArticleView2.findViewById(R.id.title);
			mArticle2Top = (ImageView) mArticleView2.findViewById(R.id.topimage);
			mArticle2Red = (ImageView) mArticleView2.findViewById(R.id.red);
			mArticle2RedText = (TextView) mArticleView2.findViewById(R.id.red_text);
			view1 = mArticleView2.findViewById(R.id.view1);
			view2 = mArticleView2.findViewById(R.id.view2);
		}

	}

	/**
	 * Text row with title and time.
	 */
	private class ArticleView3
	{
		public View mArticleView3;
		public TextView mArticle3Title;
		public ImageView mArticle3Top;
		public ImageView mArticle3Red;
		public TextView mArticle3RedText;
		public View view1;
		public View view2;
		public TextView mArticle3Time;
		public String mUrl;

		public ArticleView3()
		{
			mArticleView3 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.article_item_3, null);
			viewfinder();

		}

		public void viewfinder()
		{
			mArticle3Title = (TextView) mArticleView3.findViewById(R.id.title);
			mArticle3Time = (TextView) mArticleView3.findViewById(R.id.subtitle);
			mArticle3Top = (ImageView) mArticleView3.findViewById(R.id.topimage);
			mArticle3Red = (ImageView) mArticleView3.findViewById(R.id.red);
			mArticle3RedText = (TextView) mArticleView3.findViewById(R.id.red_text);
			view1 = mArticleView3.findViewById(R.id.view1);
			view2 = mArticleView3.findViewById(R.id.view2);

		}

	}

	/**
	 * Picture-only row.
	 */
	private class ArticleView4
	{
		public View mArticleView4;
		public ImageView mArticle4Pic;
		public ImageView mArticle4Red;
		public TextView mArticle4RedText;
		public View view1;
		public View view2;
		public String mUrl;

		public ArticleView4()
		{
			mArticleView4 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.article_item_4, null);
			viewfinder();

		}

		public void viewfinder()
		{
			mArticle4Pic = (ImageView) mArticleView4.findViewById(R.id.pic);
			mArticle4Red = (ImageView) mArticleView4.findViewById(R.id.red);
			mArticle4RedText = (TextView) mArticleView4.findViewById(R.id.red_text);
			view1 = mArticleView4.findViewById(R.id.view1);
			view2 = mArticleView4.findViewById(R.id.view2);
		}

	}

	/**
	 * Title-only text row.
	 */
	private class ArticleView5
	{
		public View mArticleView5;
		public TextView mArticle5Title;
		public ImageView mArticle5Top;
		public ImageView mArticle5Red;
		public TextView mArticle5RedText;
		public View view1;
		public View view2;
		public String mUrl;

		public ArticleView5()
		{
			mArticleView5 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.article_item_5, null);
			viewfinder();

		}

		public void viewfinder()
		{
			mArticle5Red = (ImageView) mArticleView5.findViewById(R.id.red);
			mArticle5RedText = (TextView) mArticleView5.findViewById(R.id.red_text);
			mArticle5Title = (TextView) mArticleView5.findViewById(R.id.title);
			mArticle5Top = (ImageView) mArticleView5.findViewById(R.id.topimage);
			view1 = mArticleView5.findViewById(R.id.view1);
			view2 = mArticleView5.findViewById(R.id.view2);
		}

	}

	/**
	 * Every activity result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * The page count comes from mBannerList but the pages come from mViews, so the two must line
	 * up.
	 */
	private class MyAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return mBannerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{
			((ViewPager) container).addView(mViews.get(position));
			mViews.get(position).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Opens the banner currently on screen; a banner with no url does nothing, and
					// each click logs a "bannerUrl" analytics event carrying the url.
					int pagernum = mViewPager.getCurrentItem();
					if (!TextUtils.isEmpty(mBannerList.get(pagernum).url))
					{
						// 统计点击了哪个Banner
						MobclickAgent.onEvent(CollectionActivity.this, "bannerUrl", mBannerList.get(pagernum).url);
						Utils.openUrl(CollectionActivity.this, mBannerList.get(pagernum).url, "", 0, "0", "", "http://api.appserver.example/" + mBannerList.get(pagernum).pic);
					}
				}
			});
			return mViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No pager state is saved.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// First tick after 1 second, then one every 5 seconds.
		mTimerService = Executors.newSingleThreadScheduledExecutor();
		mTimerService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops further ticks; onStart creates a new executor when the activity is shown again.
		mTimerService.shutdown();
	}

	private class ScrollTask implements Runnable
	{
		@Override
		public void run()
		{
			// Locks on mViewPager while mCurrentPicItem is updated.
			synchronized (mViewPager)
			{
				System.out.println("currentItem: " + mCurrentPicItem);
				// Wraps to 0 after the last banner. Example: with 3 views and current 2, (2+1)%3 =
				// 0. A non-empty mViews is required.
				mCurrentPicItem = (mCurrentPicItem + 1) % mViews.size();
				mTimerhandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	private class MyPageChangeListener implements OnPageChangeListener
	{
		public void onPageScrollStateChanged(int state)
		{
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		public void onPageSelected(int position)
		{
			LayoutInflater inflater = getLayoutInflater();
			inflater.inflate(R.layout.banner_point_on, null);
			inflater.inflate(R.layout.banner_point_off, null);
			// Rebuilds the indicator with one dot per banner: an "on" dot at position and "off"
			// dots elsewhere.
			mPointLayout.removeAllViews();
			mDots.clear();
			for (int i = 0; i < mBannerList.size(); i++)
			{
				if (i == position)
				{
					pointon pointonitem = new pointon();
					View mPointon = pointonitem.mPointon;
					mPointLayout.addView(mPointon);

				} else
				{
					pointoff pointoffitem = new pointoff();
					View mPointoff = pointoffitem.mPointoff;
					mPointLayout.addView(mPointoff);

				}
			}
		}
	}

	public void closeKoard(Context context)
	{
		InputMethodManager manager = ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE));

	}

	/**
	 * 底部浏览更多
	 * 
	 */
	private class LoadView
	{
		/**
		 * Inflated from loading_item with no parent; setArticleData appends it to the article
		 * list.
		 */
		public View mLoadView;

		public LoadView()
		{
			mLoadView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
		}
	}

	/**
	 * Inflates the selected-dot layout; pointoff inflates the unselected one.
	 */
	private class pointon
	{
		public View mPointon;

		public pointon()
		{
			mPointon = LayoutInflater.from(getApplicationContext()).inflate(R.layout.banner_point_on, null);
		}
	}

	private class pointoff
	{
		public View mPointoff;

		public pointoff()
		{
			mPointoff = LayoutInflater.from(getApplicationContext()).inflate(R.layout.banner_point_off, null);
		}
	}
}
