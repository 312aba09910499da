/*
 * Shows a ranking screen for one group: up to three tabbed fragment pages, a banner carousel above
 * them, and a side drawer listing other rankings. onCreate wires the views, fills the drawer from
 * the cached menu, then starts two downloads: startAllDownload fetches the group's banners and tab
 * names, and getCebang fetches the drawer menu. When the tab data arrives, parseTitleNameJson
 * fills mFirst, mSecond, mThird and mMenuNum, which setTitleData, setBannerData, the fragment
 * adapter and setPager then read in that order. A drawer pick is stored on click and acted on only
 * when the drawer closes. Requests are cancelled on pause and sent again on resume if they had not
 * yet succeeded.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopPagerActivity extends NetworkFragmentActivity {

	/**
	 * Intent extra key for the group id, kept as a string in mPindaoNum and sent as the groupid
	 * query parameter.
	 */
	public static final String PINDAONUM = "com.solrenix.app.TopPagerActivity.pindaonum";
	/**
	 * Intent extra key for the page to open, kept as a string in mPindaoPager; setPager
	 * understands "0", "1" and "2".
	 */
	public static final String PINDAOPAGER = "com.solrenix.app.TopPagerActivity.pindaoid";

	/**
	 * Static flags shared with other classes; startAllDownload clears the first two, a successful
	 * parse sets isFinishMain, and StopShow hides the loading layer only once isFinishMain and
	 * isFinish1 are both true.
	 */
	public static boolean isFinishMain = false;
	public static boolean isFinish1 = false;
	public static boolean isFinish2 = false;
	public static boolean isFinish3 = false;

	private List<View> mDots;

	private ImageView mMenuRed;
	protected FragmentManager fm;
	private LinearLayout mActivityLayout;
	private LinearLayout mExchangeLayout;
	private TextView mMyTopText;
	private TextView mMyExchangeText;
	private View mArrowView;

	private RelativeLayout mDrawerList;

	private DrawerLayout mDrawerLayout;

	private LinearLayout mTicketLayout;
	private View mFirstViewLine;
	private View mSecondViewLine;
	public TextView mTitle;

	private RelativeLayout mBannerLayout;
	private RelativeLayout mNoBannerLayout;
	private ViewPager mViewPager;

	private ListView mListView;

	private MyListAdapter mListAdapter;

	private RelativeLayout mLoadingLayout;

	/**
	 * 当前选好的分型条下标
	 */
	private int mMenuPosition = -1;

	private MyFragmentPageAdapter mAdapter;

	/**
	 * Names from the first three entries of the downloaded banginfo array, in array order.
	 */
	private List<String> mItemTitle = new ArrayList<String>();
	/**
	 * Tab names for positions 0, 1 and 2; an empty string means that tab has no page, which the
	 * page listener, initPageText and setTitleData all test.
	 */
	private String mFirst = "", mSecond = "", mThird = "";
	/**
	 * Only the non-empty tab names, so its size is the page count of the fragment adapter and the
	 * offscreen page limit.
	 */
	private ArrayList<String> mMenuNum = new ArrayList<String>();
	private int mMark = 0;
	private String mUsername;
	public String mVersion = "";

	private View mTicketView;
	private View mActivityView;
	private View mExchangeView;
	public TextView mTicketText;
	public TextView mActivityText;
	public TextView mExchangeText;
	private HttpHandler mMenuHandler;

	private List<ImageView> views;
	// 底部小点的图片
	private LinearLayout pointLayout;

	private int currentItem = 0; // 当前图片的索引号

	private ScheduledExecutorService scheduledExecutorService;

	// 存储图片的URL路径
	private String[] picUrl;
	/**
	 * Banner entries from the last parse; the banner adapter counts pages from this list and the
	 * click handler reads its url.
	 */
	private final ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private HttpHandler mBannerHttpHandler;
	private HttpHandler mTitleHandler;
	/**
	 * Set in onPause so that onResume knows whether to resend requests that had not finished.
	 */
	private boolean mPaused = false;
	private ViewPager mBannerPager;

	/**
	 * Drawer entries from the menu JSON; the list adapter draws them and the drawer-close handler
	 * indexes it with mMenuPosition.
	 */
	private final ArrayList<MenuItem> mMenuItem = new ArrayList<MenuItem>();

	/**
	 * Current page and group as strings; both are parsed to int when compared with a MenuItem,
	 * with 0 used when parsing fails.
	 */
	private String mPindaoPager = "";
	private String mPindaoNum = "";

	/**
	 * Holds the two text views of one drawer row so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView num;
		TextView act;
	}

	/**
	 * Builds the screen, reads the user id, app version and requested group/page, fills the drawer
	 * from cache, starts both downloads and attaches all listeners; the listeners only read
	 * fields, so the order of attachment does not matter to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_toppager);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		MobclickAgent.onEvent(this, "startBang");
		SharedPreferences pref = getApplication().getSharedPreferences(
				"userid", MODE_PRIVATE);
		// The stored user id is sent as member_phone in both request URLs; an empty string is used
		// when none is stored.
		mUsername = pref.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mBannerLayout = (RelativeLayout) findViewById(R.id.show);
		mNoBannerLayout = (RelativeLayout) findViewById(R.id.nobanner_layout);
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		mDots = new ArrayList<View>();

		mTicketView = findViewById(R.id.ticket_view);
		mActivityView = findViewById(R.id.activity_view);
		mExchangeView = findViewById(R.id.exchange_view);
		mTicketText = (TextView) findViewById(R.id.ticket_text);
		mActivityText = (TextView) findViewById(R.id.activity_text);
		mExchangeText = (TextView) findViewById(R.id.exchange_text);

		mTicketLayout = (LinearLayout) findViewById(R.id.ticket_layout);
		mActivityLayout = (LinearLayout) findViewById(R.id.activity_layout);
		mExchangeLayout = (LinearLayout) findViewById(R.id.exchange_layout);
		mFirstViewLine = findViewById(R.id.firstline_view);
		mSecondViewLine = findViewById(R.id.secondline_view);
		mTicketView = findViewById(R.id.ticket_view);
		mActivityView = findViewById(R.id.activity_view);
		mExchangeView = findViewById(R.id.exchange_view);
		mTicketText = (TextView) findViewById(R.id.ticket_text);
		mActivityText = (TextView) findViewById(R.id.activity_text);
		mExchangeText = (TextView) findViewById(R.id.exchange_text);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTitle = (TextView) findViewById(R.id.titlename);
		Intent intent = getIntent();
		mPindaoNum = intent.getStringExtra(PINDAONUM);
		mPindaoPager = intent.getStringExtra(PINDAOPAGER);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.load_layout);
		final ImageView loading = (ImageView) findViewById(R.id.load_anim);
		// The loading image's background must be an AnimationDrawable or the cast fails; the
		// animation runs until the loading layout is hidden.
		AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
		anim.start();

		mListView = (ListView) findViewById(R.id.menu_list);
		mListAdapter = new MyListAdapter(this);
		mListView.setAdapter(mListAdapter);

		// Shows the last saved drawer menu at once, before getCebang returns; the list stays
		// hidden when the cache holds no valid JSON.
		String v = Utils.getContentFromCacheFile("topmenu.json",
				getApplicationContext());
		if (Utils.isJSON(v)) {
			parseMenuJson(v);
			mListAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}
		// A click only records the row and closes the drawer; the real switch happens in
		// onDrawerClosed.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				mMenuPosition = position;
				mDrawerLayout.closeDrawer(mDrawerList);
			}

		});

		fm = getSupportFragmentManager();
		mAdapter = new MyFragmentPageAdapter(fm);
		mViewPager.setAdapter(mAdapter);

		// The tab data and the drawer menu are fetched independently, so either may finish first.
		startAllDownload();
		getCebang();

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {


			@Override
			public void onPageSelected(int id) {
				// Maps a page index to the tab that owns it, skipping tabs with empty names; for
				// example with names "", "B", "C" there are two pages, page 0 highlights the
				// second tab and page 1 the third.
				switch (id) {
				case 0:
					if (!TextUtils.isEmpty(mFirst)) {
						initPageText();
						mTicketView.setVisibility(View.VISIBLE);
						mTicketText.setTextColor(getResources().getColor(
								R.color.money1));
						mActivityView.setVisibility(View.GONE);
						mExchangeView.setVisibility(View.GONE);
					} else if (!TextUtils.isEmpty(mSecond)) {
						initPageText();
						mExchangeView.setVisibility(View.GONE);
						mTicketView.setVisibility(View.GONE);
						mActivityView.setVisibility(View.VISIBLE);
						mActivityText.setTextColor(getResources().getColor(
								R.color.money1));

					} else {
						initPageText();
						mActivityView.setVisibility(View.GONE);
						mTicketView.setVisibility(View.GONE);
						mExchangeView.setVisibility(View.VISIBLE);
						mExchangeText.setTextColor(getResources().getColor(
								R.color.money1));

					}
					mListAdapter.notifyDataSetChanged();
					break;
				// Page 1 belongs to the second tab only when the first two names both exist;
				// otherwise the second page must be the third tab.
				case 1:
					if (!TextUtils.isEmpty(mFirst) && !TextUtils.isEmpty(mSecond)) {
						initPageText();
						mExchangeView.setVisibility(View.GONE);
						mTicketView.setVisibility(View.GONE);
						mActivityView.setVisibility(View.VISIBLE);
						mActivityText.setTextColor(getResources().getColor(
								R.color.money1));
					} else {
						initPageText();
						mActivityView.setVisibility(View.GONE);
						mTicketView.setVisibility(View.GONE);
						mExchangeView.setVisibility(View.VISIBLE);
						mExchangeText.setTextColor(getResources().getColor(
								R.color.money1));
					}
					mListAdapter.notifyDataSetChanged();
					break;
				// A third page exists only when all three names are set, so it is always the third
				// tab.
				case 2:
					initPageText();
					mActivityView.setVisibility(View.GONE);
					mTicketView.setVisibility(View.GONE);
					mExchangeView.setVisibility(View.VISIBLE);
					mExchangeText.setTextColor(getResources().getColor(
							R.color.money1));
					mListAdapter.notifyDataSetChanged();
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

		mMenuText = (TextView) findViewById(R.id.menu_text);
		mMenuRed = (ImageView) findViewById(R.id.menu_red);
		mDrawerList = (RelativeLayout) findViewById(R.id.menu_layout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		mDrawerLayout.setDrawerListener(new DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			// Opening clears any earlier pick, so closing the drawer without choosing a row does
			// nothing, and hides the red mark that getCebang shows for a changed menu.
			@Override
			public void onDrawerOpened(View drawerView) {
				mMenuPosition = -1;
				mListAdapter.notifyDataSetChanged();
				mMenuRed.setVisibility(View.INVISIBLE);
				mMenuText.setText("收起");
			}

			// If a row was picked, compares its group with the current one: same group only
			// changes page, a different group replaces both ids and reloads everything.
			@Override
			public void onDrawerClosed(View drawerView) {
				mMenuText.setText("更多榜单");
				if (mMenuPosition > -1) {
					int groupnow = 0;
					try {
						// An unset or non-numeric group id falls back to 0 here.
						groupnow = Integer.valueOf(mPindaoNum);
					} catch (Exception e) {
					}
					// For example current group "5" and a picked row with groupid 5, bangid 2 sets
					// mPindaoPager to "2" and setPager shows page 2 without a download.
					if (mMenuItem.get(mMenuPosition).groupid == groupnow) {
						mPindaoPager = mMenuItem.get(mMenuPosition).bangid + "";
						setPager();
					} else {
						// A new group needs new tabs and banners; startAllDownload calls setPager
						// on success, which then uses the bangid stored here.
						mPindaoNum = mMenuItem.get(mMenuPosition).groupid + "";
						mPindaoPager = mMenuItem.get(mMenuPosition).bangid + "";
						startAllDownload();
					}
					mListAdapter.notifyDataSetChanged();
				}
			}

		});

		// Toggles the drawer from the menu label, whose text the drawer listener switches between
		// open and closed wording.
		mMenuText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList))
					mDrawerLayout.closeDrawer(mDrawerList);
				else
					mDrawerLayout.openDrawer(mDrawerList);
			}
		});

		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The three tab labels jump to fixed pages 0, 1 and 2, unlike onPageSelected, which allows
		// for missing tabs.
		mTicketText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
				initPageText();
				mTicketText.setTextColor(getResources().getColor(R.color.money1));
			}
		});

		mActivityText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				initPageText();
				mActivityText.setTextColor(getResources().getColor(R.color.money1));
			}
		});

		mExchangeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
				initPageText();
				mExchangeText.setTextColor(getResources().getColor(R.color.money1));
			}
		});

	}

	/**
	 * Turns mPindaoPager into a page index and highlights the matching tab; the value is used
	 * directly as the index, so a bangid of 2 opens page 2 even if fewer pages exist.
	 */
	private void setPager() {
		if (mPindaoPager.equals("0")) {
			initPageText();
			mTicketText.setTextColor(getResources().getColor(R.color.money1));
			mTicketView.setVisibility(View.VISIBLE);
			mActivityView.setVisibility(View.GONE);
			mExchangeView.setVisibility(View.GONE);
			mViewPager.setCurrentItem(0);
		} else if (mPindaoPager.equals("1")) {
			initPageText();
			mActivityText.setTextColor(getResources().getColor(R.color.money1));
			mTicketView.setVisibility(View.GONE);
			mActivityView.setVisibility(View.VISIBLE);
			mExchangeView.setVisibility(View.GONE);
			mViewPager.setCurrentItem(1);
		} else if (mPindaoPager.equals("2")) {
			initPageText();
			mExchangeText.setTextColor(getResources().getColor(R.color.money1));
			mTicketView.setVisibility(View.GONE);
			mActivityView.setVisibility(View.GONE);
			mExchangeView.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(2);
		} else {
			initPageText();
			mTicketText.setTextColor(getResources().getColor(R.color.money1));
			mTicketView.setVisibility(View.VISIBLE);
			mActivityView.setVisibility(View.GONE);
			mExchangeView.setVisibility(View.GONE);
			mViewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onRestart() {
		// 从停止状态变为运行状态时调用
		super.onRestart();
	}

	/**
	 * Cancels pending downloads through the inherited cancelHandler but keeps the handler
	 * references, which onResume uses to see what was still pending.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mBannerHttpHandler != null)
			mBannerHttpHandler.cancel();
		mPaused = true;
		cancelHandler(mTitleHandler);
		cancelHandler(mMenuHandler);
	}

	/**
	 * A handler stays non-null after cancellation or failure and is set to null only in onSuccess,
	 * so only the downloads that never succeeded are sent again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mPaused) {
			mPaused = false;
			if (mTitleHandler != null)
				startAllDownload();
			if (mMenuHandler != null)
				getCebang();
		}
	}

	private TextView mMenuText;

	/**
	 * Resets the text colour of every tab that has a name; callers then colour the selected tab.
	 */
	public void initPageText() {
		if (!TextUtils.isEmpty(mFirst)) {
			mTicketText.setTextColor(Color.parseColor("#000000"));
		}

		if (!TextUtils.isEmpty(mSecond)) {
			mActivityText.setTextColor(Color.parseColor("#000000"));
		}

		if (!TextUtils.isEmpty(mThird)) {
			mExchangeText.setTextColor(Color.parseColor("#000000"));
		}
	}

	/**
	 * Hides the loading layer once both the tab data and the flag isFinish1 are set, then clears
	 * isFinish1 so the next load waits for it again.
	 */
	public void StopShow() {
		if (isFinishMain && isFinish1) {
			mLoadingLayout.setVisibility(View.GONE);
			isFinish1 = false;
		}
	}

	/**
	 * Loads banners and tab names for the group in mPindaoNum, writing the response to a file
	 * named after the group, then rebuilds tabs, banners and pages from that file.
	 */
	private void startAllDownload() {

		mLoadingLayout.setVisibility(View.VISIBLE);
		isFinishMain = false;
		isFinish1 = false;
		// Cancels earlier requests first so a response for a previous group cannot overwrite the
		// new one.
		cancelHandler(mTitleHandler);
		cancelHandler(mMenuHandler);
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// The cache file name includes the group id, so each group keeps its own copy, for example
		// topname7.json for group 7.
		mTitleHandler = Http.doApiDownloading("http://api.rankings.example/wap/"
				+ "w.php?action=get_allbang&member_phone="
				+ mUsername
				+ "&groupid=" + mPindaoNum +"&version=" + mVersion, path
				+ "/topname" + mPindaoNum + ".json",
				TopPagerActivity.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {

					}

					// Reads the saved file rather than responseInfo, then runs the parse and the
					// view updates in the order the fields they use are filled.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mTitleHandler = null;
						String v = Utils.getContentFromCacheFile("topname" + mPindaoNum
										+ ".json", getApplicationContext());
						// Names are cleared before parsing because parseTitleNameJson only sets a
						// name when the array has that many entries; without this, a group with
						// fewer tabs would keep old names.
						mFirst = "";
						mSecond = "";
						mThird = "";
						if (Utils.isJSON(v)) {
							TopPagerActivity.isFinishMain = true;
							parseTitleNameJson(v);
							setTitleData();
							setBannerData();

							mAdapter.notifyDataSetChanged();
							setPager();
							// Keeps every page alive so switching tabs does not recreate
							// fragments.
							mViewPager.setOffscreenPageLimit(mMenuNum.size());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure hides the loading layer; the request runs again when the screen
						// resumes.
						mLoadingLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Downloads the drawer menu, marks it as new when it differs from the cached copy, then shows
	 * it and saves it as the new cache.
	 */
	public void getCebang() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mMenuHandler = Http
				.doApiDownloading("http://api.rankings.example/wap/"
						+ "w.php?action=get_cebang&member_phone="
						+ mUsername + "&version=" + mVersion, path
						+ "/topmenudown.json", TopPagerActivity.this,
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
								// Clearing the handler tells onResume this request no longer needs
								// to be sent again.
								mMenuHandler = null;
								String v = responseInfo.result;
								String v2 = Utils.getContentFromCacheFile("topmenu.json", getApplicationContext());
								// Compares the raw response with the saved menu before the cache
								// is overwritten, so the red mark appears only when the menu text
								// changed since the last save.
								if (v.equals(v2)) {
									mMenuRed.setVisibility(View.INVISIBLE);
								} else {
									mMenuRed.setVisibility(View.VISIBLE);
								}

								// Invalid JSON leaves the current list and the cache untouched.
								if (Utils.isJSON(v)) {
									parseMenuJson(v);
									mListAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									Utils.saveStringToCacheFile(v, "topmenu.json", getApplicationContext());
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
	}

	// 解析json文件
	public void parseTitleNameJson(String v) {
		// Clears all three lists up front, so a JSONException midway leaves only the entries
		// parsed before the error.
		mItemTitle.clear();
		mMenuNum.clear();
		mBannerList.clear();

		try {
			int i;
			JSONObject j = new JSONObject(v);
			// Each banner gets a picture URL from its pic key and a link built from the whole
			// object when a url key exists; missing keys keep the empty defaults.
			if (j.has("banner")) {
				String bannerString = j.getString("banner");
				JSONArray bannerArray = new JSONArray(bannerString);
				for (i = 0; i < bannerArray.length(); i++) {
					JSONObject k = bannerArray.getJSONObject(i);
					Banner item = new Banner();
					if (k.has("pic"))
						item.pic = UtilsTool.getFinalPicUrl(k.getString("pic"));
					if (k.has("url") && k.has("url"))
						item.url = Utils.getFinalUrl(k, getApplicationContext());
					mBannerList.add(item);
				}

			}
			if (j.has("banginfo")) {
				String detailString = j.getString("banginfo");
				JSONArray detailArray = new JSONArray(detailString);
				for (i = 0; i < detailArray.length(); i++) {
					// Only the first three names are kept, matching the three tabs and three
					// fragment positions.
					if (i == 3) {
						break;
					}

					JSONObject k = detailArray.getJSONObject(i);
					String itemString = k.getString("name");
					mItemTitle.add(i, itemString);
				}
			}

			if (mItemTitle.size() >= 1) {
				mFirst = mItemTitle.get(0);
			}

			if (mItemTitle.size() >= 2) {
				mSecond = mItemTitle.get(1);
			}

			if (mItemTitle.size() >= 3) {
				mThird = mItemTitle.get(2);
			}

			// Empty names are left out, so with names "A", "", "C" there are two pages.
			if (!TextUtils.isEmpty(mFirst)) {
				mMenuNum.add(mFirst);
			}
			if (!TextUtils.isEmpty(mSecond)) {
				mMenuNum.add(mSecond);
			}
			if (!TextUtils.isEmpty(mThird)) {
				mMenuNum.add(mThird);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills mMenuItem from the banginfo array; keys absent from an entry keep 0 or null.
	 */
	public void parseMenuJson(String v) {
		try {
			JSONObject j = new JSONObject(v);

			if (j.has("banginfo")) {
				String str = j.getString("banginfo");
				JSONArray listArray = new JSONArray(str);
				// The list is cleared only after banginfo is found, so a response without it keeps
				// the previous menu.
				mMenuItem.clear();
				for (int i = 0; i < listArray.length(); i++) {

					JSONObject k = listArray.getJSONObject(i);
					MenuItem item = new MenuItem();
					if (k.has("groupid"))
						item.groupid = k.getInt("groupid");
					if (k.has("bangid"))
						item.bangid = k.getInt("bangid");
					if (k.has("name"))
						item.name = k.getString("name");
					if (k.has("is_act"))
						item.is_act = k.getInt("is_act");
					mMenuItem.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the three tab labels and shows only the tabs with names, with divider lines only
	 * between visible tabs; with no names at all no branch runs and visibility is left as it was.
	 */
	private void setTitleData() {
		mTicketText.setText(mFirst);
		mActivityText.setText(mSecond);
		mExchangeText.setText(mThird);
		if (mMenuNum.size() == 3) {
			mTicketLayout.setVisibility(View.VISIBLE);
			mFirstViewLine.setVisibility(View.VISIBLE);
			mSecondViewLine.setVisibility(View.VISIBLE);
			mActivityLayout.setVisibility(View.VISIBLE);
			mExchangeLayout.setVisibility(View.VISIBLE);
		} else if (mMenuNum.size() == 2) {
			// With two names, for example "" , "B", "C", the first tab and first divider are
			// hidden and the second divider stays between the remaining two tabs.
			mTicketLayout.setVisibility(TextUtils.isEmpty(mFirst) ? View.GONE : View.VISIBLE);
			mFirstViewLine.setVisibility(TextUtils.isEmpty(mFirst) ? View.GONE : View.VISIBLE);
			mSecondViewLine.setVisibility(TextUtils.isEmpty(mFirst) ? View.VISIBLE : View.GONE);
			mActivityLayout.setVisibility(TextUtils.isEmpty(mSecond) ? View.GONE : View.VISIBLE);
			mExchangeLayout.setVisibility(TextUtils.isEmpty(mThird) ? View.GONE : View.VISIBLE);
		} else if (mMenuNum.size() == 1) {
			mTicketLayout.setVisibility(View.VISIBLE);
			mFirstViewLine.setVisibility(View.GONE);
			mSecondViewLine.setVisibility(View.GONE);
			mActivityLayout.setVisibility(View.GONE);
			mExchangeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one ImageView per banner, loads each picture asynchronously, draws the dots and
	 * attaches a new adapter; an empty list hides the banner area.
	 */
	private void setBannerData() {
		if (mBannerList.size() != 0) {
			mBannerLayout.setVisibility(View.VISIBLE);
			picUrl = new String[mBannerList.size()];
			int i;
			for (i = 0; i < mBannerList.size(); i++) {
				picUrl[i] = mBannerList.get(i).pic;
			}

			// 初始化imageView数组
			views = new ArrayList<ImageView>();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loader720) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.loader720) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.loader720) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// 初始化数据
			for (i = 0; i < mBannerList.size(); i++) {

				ImageView imageView = new ImageView(this);
				ImageLoader.getInstance().displayImage(picUrl[i], imageView,
						options);

				imageView.setScaleType(ScaleType.CENTER_CROP);
				views.add(imageView);
			}
			LayoutInflater inflater = getLayoutInflater();
			inflater.inflate(R.layout.banner_point_on, null);
			inflater.inflate(R.layout.banner_point_off, null);
			pointLayout.removeAllViews();
			mDots.clear();
			// A single banner gets no dots; otherwise the first dot is drawn as selected to match
			// page 0.
			for (i = 0; i < mBannerList.size(); i++) {
				if (mBannerList.size() - 1 == 0) {
					pointLayout.removeAllViews();
				} else if (i == 0) {
					final pointon pointonitem = new pointon();
					View pointonview = pointonitem.mPointon;
					pointLayout.addView(pointonview);
				} else {
					final pointoff pointoffitem = new pointoff();
					View pointoffview = pointoffitem.mPointoff;
					pointLayout.addView(pointoffview);
				}
			}

			// A new adapter is set on every load, so the pager always reflects the latest views
			// list.
			mBannerPager = (ViewPager) findViewById(R.id.vp);
			mBannerPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
			// 设置一个监听器，当ViewPager中的页面改变时调用
			mBannerPager.setOnPageChangeListener(new MyPageChangeListener());
		} else {
			mBannerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each instance inflates a fresh selected-dot view, so a view is never added to two parents.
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
	 * 填充ViewPager页面的适配器
	 *
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * One page per banner, with views built by setBannerData; getCount and views must come
		 * from the same load.
		 */
		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Adds the prepared ImageView for the position and gives it a click handler that opens the
		 * banner link.
		 */
		@Override
		public Object instantiateItem(View container, int position) {// 在这个方法中将要显示的图片添加到ViewPager
			((ViewPager) container).addView(views.get(position));
			views.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the pager's current item rather than position; it identifies the banner
					// on screen and skips banners with an empty url.
					final int pagernum = mBannerPager.getCurrentItem();
					if (!TextUtils.isEmpty(mBannerList.get(pagernum).url)) {
						Utils.openUrl(TopPagerActivity.this,
								mBannerList.get(pagernum).url, "活动", 0, "0", "",
								mBannerList.get(pagernum).pic);
						MobclickAgent.onEvent(TopPagerActivity.this, "bannerUrl",
								mBannerList.get(pagernum).url);
					}
				}
			});
			return views.get(position);
		}

		@Override
		public Parcelable saveState() {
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
	 * Redraws every dot on each page change, marking only the selected position.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			LayoutInflater inflater = getLayoutInflater();
			inflater.inflate(R.layout.banner_point_on, null);
			inflater.inflate(R.layout.banner_point_off, null);
			// 设置选中点的背景

			pointLayout.removeAllViews();
			mDots.clear();
			for (int i = 0; i < mBannerList.size(); i++) {
				if (i == position) {
					final pointon pointonitem = new pointon();
					View pointonview = pointonitem.mPointon;
					pointLayout.addView(pointonview);
				} else {
					final pointoff pointoffitem = new pointoff();
					View pointoffview = pointoffitem.mPointoff;
					pointLayout.addView(pointoffview);
				}
			}
		}
	}

	/**
	 * One banner: picture URL and link, both empty until set from the JSON.
	 */
	public class Banner {
		public String pic = "";
		public String url = "";
	}

	/**
	 * One drawer entry; groupid and bangid select the group and page, and is_act equal to 1 shows
	 * the extra row label.
	 */
	public class MenuItem {

		public int groupid;

		public int bangid;

		public String name;

		public int is_act;
	}

	/**
	 * Creates one TopFragmentPager per tab, each told its group id and its position as "first",
	 * "second" or "third".
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		public TopFragmentPager mScoreFragmentPager0;
		public TopFragmentPager mScoreFragmentPager1;
		public TopFragmentPager mScoreFragmentPager2;

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		// 返回POSITION_NONE，刷新时重建所有页面
		@Override
		public int getItemPosition(Object object) {

			// With POSITION_NONE every page is removed and added again on notifyDataSetChanged, so
			// a changed tab count takes effect.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// The page count follows the non-empty names, from 0 to 3.
			return mMenuNum.size();
		}

		/**
		 * Positions above 2 return null, which is not reached while getCount is at most 3.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			switch (position) {
				case 0:
					mScoreFragmentPager0 = new TopFragmentPager();
					mScoreFragmentPager0.mGroupId = mPindaoNum;
					mScoreFragmentPager0.mItemId = "first";
					fragment = mScoreFragmentPager0;
					break;
				case 1:
					mScoreFragmentPager1 = new TopFragmentPager();
					mScoreFragmentPager1.mGroupId = mPindaoNum;
					mScoreFragmentPager1.mItemId = "second";
					fragment = mScoreFragmentPager1;
					break;
				case 2:
					mScoreFragmentPager2 = new TopFragmentPager();
					mScoreFragmentPager2.mGroupId = mPindaoNum;
					mScoreFragmentPager2.mItemId = "third";
					fragment = mScoreFragmentPager2;
					break;

			}

			return fragment;
		}

		/**
		 * FragmentPagerAdapter reuses an existing fragment by its tag instead of calling getItem
		 * again, so the new group id is written into the kept instances before the pages are
		 * rebuilt.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (mScoreFragmentPager0 != null) {
				mScoreFragmentPager0.mGroupId = mPindaoNum;
				mScoreFragmentPager0.mItemId = "first";
			}
			if (mScoreFragmentPager1 != null) {
				mScoreFragmentPager1.mGroupId = mPindaoNum;
				mScoreFragmentPager1.mItemId = "second";
			}
			if (mScoreFragmentPager2 != null) {
				mScoreFragmentPager2.mGroupId = mPindaoNum;
				mScoreFragmentPager2.mItemId = "third";
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Feeds the drawer list straight from mMenuItem; getItem and getItemId are not used by the
	 * click handler, which reads mMenuItem by position.
	 */
	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mMenuItem != null && mMenuItem.size() >= 0 ? mMenuItem
					.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row view when given one, then sets name, highlight and label from the entry
		 * at this position.
		 */
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.ranking_menu_item, null);

				viewHolder.num = (TextView) convertView
						.findViewById(R.id.item_text);
				viewHolder.act = (TextView) convertView
						.findViewById(R.id.act_text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.num.setText(mMenuItem.get(position).name);

			int groupnow = 0;
			int pagernow = 0;
			// Parse failures leave both values at 0, so an entry with groupid 0 and bangid 0 would
			// then be highlighted.
			try {
				groupnow = Integer.valueOf(mPindaoNum);
				pagernow = Integer.valueOf(mPindaoPager);
			} catch (Exception e) {
			}

			// Highlights the entry for the group and page now shown; for example group "5" and
			// page "1" highlight the row with groupid 5 and bangid 1.
			if (mMenuItem.get(position).groupid == groupnow && mMenuItem.get(position).bangid == pagernow) {
				viewHolder.num.setTextColor(Color.parseColor("#1e9966"));
			} else {
				viewHolder.num.setTextColor(Color.parseColor("#000000"));
			}

			// The label is made INVISIBLE rather than GONE, so rows keep the same layout with or
			// without it.
			if (mMenuItem.get(position).is_act == 1) {
				viewHolder.act.setVisibility(View.VISIBLE);
			} else {
				viewHolder.act.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Back closes this screen directly, the same as the arrow view.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
