/*
 * Hosts the app's main tabbed screen and decides at launch whether to show the guide, the splash
 * screen, the login screen or the main pages. The main pages are four fragments in a ViewPager,
 * driven by bottom tab layouts. The adapter creates the fragments lazily and stores them in fp1 to
 * fp4, which the tab clicks, the red-dot logic and onResume then call into. Update checks run
 * through online config parameters, the update agent and a version request on a background thread.
 * Each onResume re-fetches the red-dot and message counts and re-sends the push token. Shared
 * state lives in static flags and in the "userid", "ImagePageActivity", HONG_PRIVATE and
 * FIRST_OPENAPP_TODAY preference files.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.ConfigResponse;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.PreffontActivity;
import com.pellenia.callback.CommunityCallBack;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class MainActivityPager extends NetworkFragmentActivity {
	/**
	 * onCreate reads this from the intent extras. When it is false, onCreate routes to the splash
	 * screen, and the flag is set to true just before that launch. Because it is static it
	 * persists across instances in the same process, but any launch that carries extras without
	 * this key resets it to false through getBoolean's default.
	 */
	public static boolean ImagePageChoses = false;
	/**
	 * Relative request path that ends with "member_phone=", so the phone number has to be appended
	 * after it.
	 */
	public static final String CUSTOMER = "w.php?action=get_customer_pics&member_phone=";

	/**
	 * Name of the preferences file in which the record-layout click stores fp3.mFlag under the key
	 * "recordred".
	 */
	public static final String RED_PRIVATE = "marksp";
	/**
	 * Serves as both the preferences file name and the key in parseRedJson, where the stored value
	 * is compared with the server's "renzheng" field.
	 */
	public static final String HONG_PRIVATE = "renzhenghongdian";
	/**
	 * Preferences file whose "date" entry holds the yyyy-MM-dd day on which AutomaticUpdates last
	 * found a newer version. onCreate calls AutomaticUpdates only when that day differs from
	 * today.
	 */
	private static final String FIRST_OPENAPP_TODAY = "com.solrenix.newapp.MainActivityPager.first_openapp_today";
	// ====Main的ui==
	public ImageView mMessageRed, mChannelImage, mLearnImage, mGiftImage, mMyImage, record_image;
	private ImageView mZhiYeImage;
	public LinearLayout mSearchLayout, mMyLayout, mChannelLayout, mLearnLayout, mGiftLayout;
	public RelativeLayout mMessageLayout, mRedLayout, record_layout;
	private RelativeLayout mGuideView1, mGuideView2, mGuideView3, mGuideView4;
	public TextView mRedText, mChannelRed, mChannelText, mLearnText, mGiftText, mMyText, mGiftRed, mSelfText, mMoneyText, mBBSTitleText, huidao_text;
	public ViewPager mViewPager;
	public ImageView solrenix_image;

	private MyFragmentPageAdapter mAdapter;
	private MainFragmentPager1 fp1;
	private MainFragmentPager2 fp2;
	public MainFragmentPager3 fp3;

	private MainFragmentPager4 fp4;

	/**
	 * Holds the stored userid once the main layout is built. It is sent as member_phone in the
	 * red-dot, token, qidong and logout requests.
	 */
	private String mUserName = "";

	/**
	 * Set to true once the main layout has been built and reset to false in onDestroy, so it
	 * reflects whether a fully built instance currently exists.
	 */
	public static boolean MainStart = false;

	private String AppPackageName;
	private String appKey;
	private String pageName;
	private String update_mode;

	private String mUsername;
	private String mToken;
	/**
	 * Filled from Utils.getVersion in onCreate and appended as the version query parameter in the
	 * server requests.
	 */
	private String mVersion = "";

	/**
	 * Stays 0 until getCurrentVersion runs, which happens just before the background version
	 * request starts. This ensures versionhandler compares the server code with the real installed
	 * code.
	 */
	public int versionCode = 0;
	public String versionName = "";
	private ProgressDialog mProgress;
	private MyUpdateDialog myUpdateDialog;
	public boolean SetImage = false;
	public boolean isStartedByLogin = false;
	public String red = "";

	private String mUpdateModeArray;
	/**
	 * Receives the update notes, one entry per '|'-separated piece of the update_content_new
	 * parameter. AutomaticUpdates clears it before refilling it.
	 */
	private ArrayList<String> mContentList = new ArrayList<String>();
	public String update_versionname_new = "";
	public String update_versioncode_new = "";
	public String update_content_new = "";
	public String update_apksize_new = "";
	/**
	 * Online parameter parsed as an int in AutomaticUpdates. When it is greater than or equal to
	 * the installed version code, the update dialog is shown as mandatory.
	 */
	public String mIsMandatory = "";

	/**
	 * Runs on a worker thread started from the "no update" branch of the update listener. It
	 * fetches the version JSON and passes versioncode and versionname to versionhandler, because
	 * the dialog must be built on the main thread. Any network or JSON exception is only printed,
	 * so no dialog appears.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			try {

				String link = "http://api.pharma-app.example//wap/versionnew.php";
				// Passes null as the first argument, so the request carries no parameters.
				String jsonstr = LoginActivity.doPost(null, link);
				System.out.println(jsonstr);
				Message msg = new Message();
				Bundle data = new Bundle();
				JSONTokener jsonParser = new JSONTokener(jsonstr);
				JSONObject version = (JSONObject) jsonParser.nextValue();
				String versioncode = version.getString("versioncode");
				String versionname = version.getString("versionname");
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
	 * Constructed as an instance field, so it binds to the looper of the thread that creates the
	 * activity, which is the main thread. That is why showDialog is safe to call from here.
	 */
	Handler versionhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String versioncode = data.getString("versioncode");
			String versionname = data.getString("versionname");

			// versioncode must be an integer string, because parseInt throws NumberFormatException
			// otherwise. For example, a server code of "12" against an installed 11 shows the
			// dialog, while 11 against 11 does nothing.
			if (Integer.parseInt(versioncode) > versionCode)
				showDialog(MainActivityPager.this, "版本更新", versionname);

		}

	};

	/**
	 * Reassigned on every startAllDownload call, which happens on each onResume.
	 */
	private CommunitySDK mCommSDK = null;
	/**
	 * likes and commets come from the msg_box object, and yaoxinred comes from the "red" field.
	 * The message dot is hidden only when likes and commets are both at most 0 and yaoxinred is
	 * not 1.
	 */
	private int likes = 0;
	private int commets = 0;
	private int yaoxinred = 0;


	private DisplayImageOptions mOptions;

	/**
	 * 返回键退出时间
	 */
	private long firstTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A non-null state means the activity is being recreated, so the static application
		// context is restored before the utilities below rely on it.
		if (savedInstanceState != null) {
			UtilsTool.applicationContext = getApplicationContext();
		}


		/**
		 * 拦截主页面
		 */
		if (!isTaskRoot()) { // 判断该Activity是不是任务空间的源Activity
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			// When the activity is started again from the launcher while it is not the root of its
			// task, this instance finishes at once so the existing stack is shown instead of a
			// second main screen.
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)//
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		// Writes a marker value into the "ImagePageActivity" preferences, the same file that is
		// later read for "logo_url".
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"ImagePageActivity", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putString("ImagePageActivity", "ImagePageActivity");

		editor.commit();


		// 获取今天的日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date in yyyy-MM-dd form, compared with the FIRST_OPENAPP_TODAY record so that
		// the automatic update check runs at most once per day until a newer version is found.
		currentDate = formatter.format(new Date());


		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isStartedByLogin = bundle.getBoolean("isStartedByLogin");
			ImagePageChoses = bundle.getBoolean("ImagePageChoses");
		}

		SharedPreferences userinfo = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);

		// 初始化社区模块的颜色、图标和回调
		CommunityCallBacks();

		Utils.downloadHead(getApplicationContext());
		// 初始化所有药材信息
		TicketActivity.initializeDrugInfo();

		String userid = userinfo.getString("userid", "");
		String password = userinfo.getString("userpwd", "");
		// An empty first_enter_up value routes to the guide pages. The branch order below matters:
		// guide first, then the main UI only when both credentials are stored and the splash has
		// been shown, then login, then the splash.
		String first_enter = userinfo.getString("first_enter_up", "");

		MobclickAgent.updateOnlineConfig(getApplicationContext());

		// 判断是否存在强制升级版本
		update_mode = MobclickAgent.getConfigParams(getApplicationContext(),
				"force_upgrade_version");
		// A missing online parameter falls back to "0". With any positive installed version code,
		// the forced-upgrade condition in the dialog listener can then never hold. For example,
		// installed 5 against forced 0 gives 5 <= 0, which is false.
		if (StringUtils.isEmpty(update_mode)) {
			update_mode = "0";
		}

		// 强制升级版本号
		final int forceUpgradeVersion = Integer.parseInt(update_mode);
		final int currentapiVersion = getVersionCode(MainActivityPager.this);

		// With automatic popup disabled, the listener below decides what happens on each update
		// status instead of the agent showing its own prompt.
		UmengUpdateAgent.update(this);
		/* 设置用户自己处理是否自动弹出更新提示 */
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// Status 0 lets the agent show its update dialog. Status 1 refreshes
					// versionCode and then starts the separate server version check. The order
					// matters because versionhandler compares against versionCode.
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(),
							updateInfo);
					break;
				case 1: // has no update
					// 更新版本信息
					getCurrentVersion();
					new Thread(runnable).start(); // 运行在一个新线程
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				// For button statuses 6 and 7, the process is killed after a toast whenever the
				// installed version is at or below the forced version. For example, forced 20 and
				// installed 18 kills the app, while installed 21 lets the user continue.
				switch (status) {
				case 6:
					if (currentapiVersion <= forceUpgradeVersion) {
						Toast.makeText(getApplicationContext(), "非常抱歉，您需要更新应用才能继续使用",
								Toast.LENGTH_LONG).show();
						MobclickAgent.onKillProcess(getApplicationContext());
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
					break;
				case 7:
					if (currentapiVersion <= forceUpgradeVersion) {
						Toast.makeText(getApplicationContext(), "非常抱歉，您需要更新应用才能继续使用",
								Toast.LENGTH_LONG).show();
						MobclickAgent.onKillProcess(getApplicationContext());
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
					break;
				}
			}

		});

		/* downloadListener */
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {

				// Creates mProgress and starts the thread that polls mProgressInt. OnDownloadEnd
				// later dismisses the same dialog, so this must run before the end callback.
				progressDialog();

			}

			@Override
			public void OnDownloadUpdate(int progress) {
				// Written by the download callback and read by the polling thread, which is why
				// the field is volatile.
				mProgressInt = progress;
			}

			@Override
			public void OnDownloadEnd(int result, String file) {

				int resultNum = result;

				// A result of 0 is treated as failure. The dialog's only button finishes this
				// activity.
				if (resultNum == 0) { // 下载失败
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivityPager.this);
					builder.setMessage("下载失败。");
					builder.setTitle("提示");
					builder.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MainActivityPager.this.finish();
									dialog.dismiss();
								}
							});

					builder.create().show();
				}

				mProgress.dismiss();

			}

		});

		// On first run the main thread sleeps for one second, then opens the guide and finishes.
		// No layout is ever set in this branch.
		if ("".equals(first_enter)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Intent it = new Intent(this, GuidePageActivity.class);

			startActivity(it);

			finish();

		} else if (!"".equals(userid) && !"".equals(password)
				&& ImagePageChoses) {

			MainStart = true;
			// 文件清理
			deleteTicketFilesLater();

			// Clears the window background before the main layout is set, leaving only the
			// layout's own drawing.
			getWindow().getDecorView().setBackgroundDrawable(null);

			setContentView(R.layout.activity_main_pager);
			// 每天第一次打开应用时检查更新
			SharedPreferences dateSp2 = getSharedPreferences(
					FIRST_OPENAPP_TODAY, MODE_PRIVATE);
			String RecordDate = dateSp2.getString("date", "");
			// AutomaticUpdates writes today's date only when it finds a newer version. If the
			// device is already up to date, the check therefore repeats on every launch.
			if (!TextUtils.equals(currentDate, RecordDate)) {
				AutomaticUpdates();// 自动更新的方法
			}
			// These image options, with memory and disk caching and RGB_565 bitmaps, are used only
			// for the logo load below.
			mOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			String[] userFrom = { userid, password };

			MobclickAgent.onEvent(getApplicationContext(), "startMain");
			PushAgent.getInstance(getApplicationContext()).enable();
			PushAgent.getInstance(getApplicationContext()).onAppStart();

			mVersion = Utils.getVersion(getApplicationContext());
			mUserName = userid;
			mZhiYeImage = (ImageView) findViewById(R.id.zhiye_red);

			mRedLayout = (RelativeLayout) findViewById(R.id.red_layout);
			mRedText = (TextView) findViewById(R.id.red_text);

			mChannelLayout = (LinearLayout) findViewById(R.id.channel_layout);
			mChannelRed = (TextView) findViewById(R.id.channel_red_text);

			mLearnLayout = (LinearLayout) findViewById(R.id.learn_layout);
			mGiftLayout = (LinearLayout) findViewById(R.id.gift_layout);
			mMyLayout = (LinearLayout) findViewById(R.id.my_layout);

			mChannelImage = (ImageView) findViewById(R.id.channel_image);

			mLearnImage = (ImageView) findViewById(R.id.learn_image);
			mGiftImage = (ImageView) findViewById(R.id.gift_image);
			mMyImage = (ImageView) findViewById(R.id.my_image);
			mChannelText = (TextView) findViewById(R.id.channel_text);
			mLearnText = (TextView) findViewById(R.id.learn_text);
			mGiftText = (TextView) findViewById(R.id.gift_text);

			mGiftRed = (TextView) findViewById(R.id.gift_red_text);

			mMyText = (TextView) findViewById(R.id.my_text);
			mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
			huidao_text = (TextView) findViewById(R.id.huidao_text);
			// The view starts hidden and every page change keeps it hidden. Its click refreshes
			// fp2 only while page 0 is showing and fp2 is attached.
			huidao_text.setVisibility(View.GONE);
			huidao_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mViewPager.getCurrentItem() == 0
							&& fp2.isAdded()) {
						// 集分宝首页 下拉刷新
						MobclickAgent.onEvent(MainActivityPager.this,
								"clickXueyaoToRefresh");
						fp2.startRefresh3();
						fp2.huidao = true;
					}
				}
			});
			mMessageRed = (ImageView) findViewById(R.id.message_red);
			mMessageLayout = (RelativeLayout) findViewById(R.id.message_layout);

			mMessageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Hides the message dot immediately and passes the current like and comment
					// counts to the next screen. The dot can reappear on the next onResume
					// download.
					mMessageRed.setVisibility(View.INVISIBLE);

					Intent it = new Intent(MainActivityPager.this,
							PreffontActivity.class);
					it.putExtra("likes", likes);
					it.putExtra("commets", commets);

					startActivity(it);

				}

			});
			record_layout = (RelativeLayout) findViewById(R.id.record_layout);
			record_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					SharedPreferences mMarkSP = getApplicationContext()
							.getSharedPreferences(RED_PRIVATE,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsPrivateEditor = mMarkSP
							.edit();
					// Stores fp3.mFlag under "recordred" in the RED_PRIVATE preferences before
					// hiding record_image. fp3 exists here because the offscreen limit makes the
					// adapter create every page.
					prefsPrivateEditor.putString("recordred", fp3.mFlag);
					prefsPrivateEditor.commit();
					record_image.setVisibility(View.GONE);
					Intent intent = new Intent(getApplicationContext(),
							ExchangeRecordActivity.class);
					startActivity(intent);

				}
			});
			record_image = (ImageView) findViewById(R.id.record_image);
			mSelfText = (TextView) findViewById(R.id.self_text);
			mMoneyText = (TextView) findViewById(R.id.money_text);
			mBBSTitleText = (TextView) findViewById(R.id.bbstitle_text);

			mSearchLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(MainActivityPager.this,
							SearchActivity.class);

					startActivity(it);

					// 关闭窗口动画
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			});

			solrenix_image = (ImageView) findViewById(R.id.solrenix_image);
			solrenix_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点之后跳转到yaoxinfragment页
					if (mViewPager.getCurrentItem() > 0) {
						mViewPager.setCurrentItem(0);
					} else if (mViewPager.getCurrentItem() == 0
							&& fp2.isAdded()) {
						// 集分宝首页 下拉刷新
						MobclickAgent.onEvent(MainActivityPager.this,
								"clickXueyaoToRefresh");
						if (fp2.mListview.isRefreshing()) {
							fp2.mListview.onRefreshComplete();
						}
						fp2.startRefresh();
					}

				}
			});

			// 加载动态图片
			// 瑶信图标
			SharedPreferences logo_urlPreferences = this.getSharedPreferences(
					"ImagePageActivity", Activity.MODE_PRIVATE);

			String logo_url = logo_urlPreferences.getString("logo_url", "");
			// A stored "null" string is treated the same as an empty URL. The logo is read from
			// filesDir/<logo_url>.jpg when that file exists, and otherwise loaded from the URL
			// through ImageLoader.
			if (!TextUtils.isEmpty(logo_url) && !logo_url.equals("null")) {
				SetImage = true;
				String filepath = getApplicationContext().getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ logo_url
						+ ".jpg";

				if (new File(filepath).exists()) {
					Bitmap bm = BitmapFactory.decodeFile(filepath);
					solrenix_image.setImageBitmap(bm);

				} else {
					try {
						ImageLoader.getInstance().displayImage(logo_url,
								solrenix_image, mOptions,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										// The view tag holds the URI of the last image that loaded
										// successfully. While a different URI is loading, the
										// default drawable is shown instead of a stale logo.
										String url = (String) view.getTag();
										if (TextUtils.isEmpty(url)
												|| !url.equals(imageUri)) {
											((ImageView) view)
													.setImageResource(R.drawable.solrenix);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										((ImageView) view)
												.setImageResource(R.drawable.solrenix);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										view.setTag(imageUri);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								});
					} catch (OutOfMemoryError e) {
						// On OutOfMemoryError the loader's memory cache is cleared and the default
						// drawable is used.
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						solrenix_image.setImageResource(R.drawable.solrenix);
					}

				}

			}

			// 加载pageadapter
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			FragmentManager fm = getSupportFragmentManager();

			// After recreation the FragmentManager restores the old fragments.
			// FragmentPagerAdapter would reuse those by tag without calling getItem, leaving fp1
			// to fp4 null, so all of them are removed first.
			if (savedInstanceState != null) {
				// 清空所有frag
				FragmentTransaction ft = fm.beginTransaction();
				try {
					for (Fragment f : fm.getFragments()) {
						try {
							ft.remove(f);
						} catch (Exception e) {
						}
					}
					ft.commit();
					fm.executePendingTransactions();
				} catch (NullPointerException e) {
				}
			}

			mAdapter = new MyFragmentPageAdapter(fm);

			mViewPager.setAdapter(mAdapter);
			// A limit of 4 with 4 pages keeps every page alive. getItem therefore runs for all
			// positions and fp1 to fp4 are all assigned shortly after startup.
			mViewPager.setOffscreenPageLimit(4);

			// ViewPager的翻页监听
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Each case resets all four tabs through initPageText, highlights the selected
					// tab, sets which header views are visible and refreshes that page's fragment.
					// Only case 0 sets fp2.huidao to true.
					switch (position) {
					case 0:
						// 集分宝
						initPageText();
						mChannelText.setTextColor(getResources().getColor(
								R.color.money1));
						mChannelImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.learn_image_2));
						huidao_text.setVisibility(View.GONE);
						mMessageLayout.setVisibility(View.VISIBLE);
						mSearchLayout.setVisibility(View.VISIBLE);
						mBBSTitleText.setVisibility(View.GONE);
						mMoneyText.setVisibility(View.GONE);
						record_layout.setVisibility(View.GONE);
						mSelfText.setVisibility(View.GONE);

						if (fp2 != null && fp2.isAdded()) {
							fp2.refresh();// yaoxinfragmentpage调用刷新方法
							fp2.huidao = true;
						}

						break;
					case 1:
						// 学药
						initPageText();
						mLearnText.setTextColor(getResources().getColor(
								R.color.money1));
						mLearnImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.channel_image_2));

						mMessageLayout.setVisibility(View.VISIBLE);
						mSearchLayout.setVisibility(View.VISIBLE);
						mBBSTitleText.setVisibility(View.GONE);
						mMoneyText.setVisibility(View.GONE);
						record_layout.setVisibility(View.GONE);
						mSelfText.setVisibility(View.GONE);
						huidao_text.setVisibility(View.GONE);
						if (fp1 != null && fp1.isAdded()) {
							fp1.refresh();
							fp2.huidao = false;
						}

						break;
					case 2:
						// 分钱
						initPageText();
						mGiftText.setTextColor(getResources().getColor(
								R.color.money1));
						mGiftImage.setImageDrawable(getResources().getDrawable(
								R.drawable.gift_image_2));

						mMessageLayout.setVisibility(View.GONE);
						mSearchLayout.setVisibility(View.GONE);
						mBBSTitleText.setVisibility(View.GONE);
						mMoneyText.setVisibility(View.VISIBLE);
						mSelfText.setVisibility(View.GONE);
						huidao_text.setVisibility(View.GONE);
						if (fp3 != null && fp3.isAdded()) {
							fp3.refresh();
							fp2.huidao = false;
						}

						break;
					case 3:
						// 我的
						initPageText();
						mMyText.setTextColor(getResources()
								.getColor(R.color.money1));
						mMyImage.setImageDrawable(getResources().getDrawable(
								R.drawable.my_image_2));
						
						mMessageLayout.setVisibility(View.GONE);
						mSearchLayout.setVisibility(View.GONE);
						mBBSTitleText.setVisibility(View.GONE);
						mMoneyText.setVisibility(View.GONE);
						record_layout.setVisibility(View.GONE);
						mSelfText.setVisibility(View.VISIBLE);
						huidao_text.setVisibility(View.GONE);
						if (fp4 != null && fp4.isAdded()) {
							fp4.refresh();
							fp2.huidao = false;
						}
						break;
					}

				}

			});

			mChannelLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 集分宝首页 下拉刷新
					if (mViewPager.getCurrentItem() == 0
							&& fp2.isAdded()) {
						MobclickAgent.onEvent(MainActivityPager.this,
								"clickXueyaoToRefresh");
						if (fp2.mListview.isRefreshing()) {
							fp2.mListview.onRefreshComplete();
						}

						fp2.startRefresh();
					}
					mViewPager.setCurrentItem(0);
					initPageText();
					mChannelText.setTextColor(getResources().getColor(
							R.color.money1));
					mChannelImage.setImageDrawable(getResources().getDrawable(
							R.drawable.learn_image_2));

				}
			});
			mLearnLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(1);
					initPageText();
					mLearnText.setTextColor(getResources().getColor(
							R.color.money1));
					mLearnImage.setImageDrawable(getResources().getDrawable(
							R.drawable.channel_image_2));

				}
			});
			mGiftLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(2);
					initPageText();
					mGiftText.setTextColor(getResources().getColor(
							R.color.money1));
					mGiftImage.setImageDrawable(getResources().getDrawable(
							R.drawable.gift_image_2));

				}
			});

			mMyLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(3);
					initPageText();
					mMyText.setTextColor(getResources()
							.getColor(R.color.money1));
					mMyImage.setImageDrawable(getResources().getDrawable(
							R.drawable.my_image_2));

				}
			});

			// mGuideView1 is bound to guide2_layout and mGuideView2 to guide1_layout. Taps move
			// through 1, 2, 3 and 4, and each tap hides the current overlay, shows the next one
			// and moves the pager.
			mGuideView1 = (RelativeLayout) findViewById(R.id.guide2_layout);
			mGuideView2 = (RelativeLayout) findViewById(R.id.guide1_layout);
			mGuideView3 = (RelativeLayout) findViewById(R.id.guide3_layout);
			mGuideView4 = (RelativeLayout) findViewById(R.id.guide4_layout);

			// Once the instructions have been marked as shown, all four overlays are hidden.
			// Otherwise the pager is moved to page 0 to match the first overlay.
			if (Utils.hasUserInstruction3Shown(getApplicationContext())) {
				mGuideView1.setVisibility(View.GONE);
				mGuideView2.setVisibility(View.GONE);
				mGuideView3.setVisibility(View.GONE);
				mGuideView4.setVisibility(View.GONE);
			} else {
				mViewPager.setCurrentItem(0);
			}

			mGuideView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(1);
					mGuideView1.setVisibility(View.GONE);
					mGuideView2.setVisibility(View.VISIBLE);
					mGuideView3.setVisibility(View.GONE);
					mGuideView4.setVisibility(View.GONE);
				}
			});

			mGuideView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(2);
					mGuideView1.setVisibility(View.GONE);
					mGuideView2.setVisibility(View.GONE);
					mGuideView3.setVisibility(View.VISIBLE);
					mGuideView4.setVisibility(View.GONE);
				}
			});

			mGuideView3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(0);
					mGuideView1.setVisibility(View.GONE);
					mGuideView2.setVisibility(View.GONE);
					mGuideView3.setVisibility(View.GONE);
					mGuideView4.setVisibility(View.VISIBLE);
				}
			});

			mGuideView4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mGuideView1.setVisibility(View.GONE);
					mGuideView2.setVisibility(View.GONE);
					mGuideView3.setVisibility(View.GONE);
					mGuideView4.setVisibility(View.GONE);
					// Only the last overlay's click records the instructions as shown, so leaving
					// the tutorial earlier repeats it on the next launch.
					Utils.setUsesrInstruction3Shown(getApplicationContext());

				}
			});

		} else if (ImagePageChoses) {

			// Reached when the splash has been shown but credentials are missing.
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();

		} else if (!ImagePageChoses) {
			// 闪屏
			Intent i = new Intent(this, ImagePageActivity.class);
			try {
				Thread.sleep(1000);
				// The flag is set before the splash starts, after a one-second sleep on the main
				// thread, and this activity then finishes.
				ImagePageChoses = true;
				startActivity(i);
				overridePendingTransition(R.anim.my_fade_in,
						R.anim.my_fade_out);
				finish();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Passes fixed colors and drawables to CommunityXMLColor.init together with a callback whose
	 * four methods each forward their arguments unchanged to the matching Utils method.
	 */
	private void CommunityCallBacks() {
		CommunityXMLColor.init(0xffffffff, R.drawable.arrow2, 0xff000000,
				R.drawable.main_search_corners,
				0xff1e9966, R.drawable.img_clear, 0xff1e9966, 0xff1e9966,
				0xff1e9966, R.drawable.postfeeds, R.drawable.gray_round,
				R.drawable.niming, 0xffffffff, R.drawable.gray_public_round,
				R.drawable.publicimage, 0xff1e9966, 0xff1e9966,
				R.drawable.choeseok, R.drawable.choeseno, 0xff1e9966,
				0xff1e9966, 0xff1e9966, R.drawable.wzwxzf, R.drawable.wzfxpyq,
				R.drawable.deletefeed, R.drawable.shoucangfeed,
				R.drawable.copyfeed, R.drawable.selector_btn,
				new CommunityCallBack() {

					@Override
					public void openUrlScan(Activity activity, String mUrl_ID,
							String mTitle, int mCollectMark, String mMust,
							String mYXTitle, String mYXImage,
							String scanCode, int pointScan, int drugidScan,
							int drugPointScan, String data) {
						Utils.openUrlScan(activity, mUrl_ID, mTitle, mCollectMark,
								mMust, mYXTitle, mYXImage, scanCode, pointScan,
								drugidScan, drugPointScan, data);
					}

					@Override
					public void openUrlResult(Fragment fragment, String mUrl_ID,
							String mTitle, int mCollectMark, String mMust,
							String mYXTitle, String mYXImage) {
						Utils.openUrlResult(fragment, mUrl_ID, mTitle, mCollectMark,
								mMust, mYXTitle, mYXImage);
					}

					@Override
					public void openUrlResult(Activity activity, String mUrl_ID,
							String mTitle, int mCollectMark, String mMust,
							String mYXTitle, String mYXImage) {
						Utils.openUrlResult(activity, mUrl_ID, mTitle, mCollectMark,
								mMust, mYXTitle, mYXImage);
					}

					@Override
					public void openUrl(Activity activity, String mUrl_ID,
							String mTitle, int mCollectMark, String mMust,
							String mYXTitle, String mYXImage) {
						Utils.openUrl(activity, mUrl_ID, mTitle, mCollectMark, mMust,
								mYXTitle, mYXImage);
					}

				});
	}

	/**
	 * Schedules the deletion 1700 ms later on a Handler bound to the main thread, so the file
	 * deletion itself runs on the main thread.
	 */
	private void deleteTicketFilesLater() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				File cachefile = new File(getApplicationContext().getFilesDir()
						.getAbsolutePath() + File.separator + "ticket"+File.separator);
				deleteAllFiles(cachefile);
			}
		}, 1700);
	}


	/**
	 * Works depth-first, deleting children before their directory, because File.delete fails on a
	 * non-empty directory. For a plain file listFiles returns null, so the recursive call returns
	 * at once and the file is then deleted.
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) {

					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {// 获取版本号(内部识别号)
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Divides by the display density and rounds half up. For example, 90 px at density 3.0 gives
	 * 30 + 0.5, which truncates to 30.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}


	/**
	 * Fills versionCode and versionName from the package info. On lookup failure both keep their
	 * previous values.
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode; // 版本码
			versionName = info.versionName; // 版本名

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

	}

	/**
	 * The dialog cannot be cancelled. "Update" opens the fixed APK URL with a VIEW intent and
	 * finishes, and "exit" finishes, so both buttons close this activity.
	 */
	private void showDialog(Context context, String title, String Msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(Msg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://api.pharma-app.example/mobile/app.apk");
				intent.setData(content_url);
				startActivity(intent);
				MainActivityPager.this.finish();

			}
		});

		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				MainActivityPager.this.finish();

			}
		});

		builder.show();

	}

	volatile int mProgressInt;

	private void progressDialog() {

		// Resets the shared progress before the dialog is shown and before the polling thread
		// starts reading it.
		mProgressInt = 0;
		mProgress = new ProgressDialog(MainActivityPager.this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setTitle("提示");
		mProgress.setMessage("正在下载...");
		mProgress.setIndeterminate(false);

		mProgress.setProgress(100);

		mProgress.setCancelable(true);

		mProgress.show();
		new Thread() {
			public void run() {

				try {
					// Copies mProgressInt into the dialog until it reaches 100 or the dialog stops
					// showing, then cancels the dialog. Any exception also cancels it.
					while (mProgressInt < 100 && mProgress.isShowing()) {
						mProgress.setProgress(mProgressInt);
					}
					mProgress.cancel();

				} catch (Exception e) {
					mProgress.cancel();
				}
			};
		}.start();

	}

	/**
	 * 解析社区消息的点赞和评论个数
	 */
	public void parseMessageBoxJson(String jsonObject) {
		try {
			JSONObject get = new JSONObject(jsonObject);
			JSONObject msg_box = get.getJSONObject("msg_box");
			if (msg_box.has("like")) {
				this.likes = msg_box.getInt("like");
			}
			if (msg_box.has("comment")) {
				this.commets = msg_box.getInt("comment");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private HttpHandler mRedHandler;

	/**
	 * 启动时判断是否有红点
	 * */
	private void startAllDownload() {
		mCommSDK = CommunityFactory.getCommSDK(getApplicationContext());
		mCommSDK.initCommConfig(
				new Listeners.SimpleFetchListener<ConfigResponse>() {
					@Override
					public void onComplete(ConfigResponse response) {
						JSONObject jsonconfig = response.mJsonObject;
						// Concatenating with "" turns the JSONObject into its JSON text, or into
						// "null" if it is null, in which case parsing fails inside the catch.
						parseMessageBoxJson(jsonconfig + "");
						if (likes <= 0 && commets <= 0 && yaoxinred != 1) {
							mMessageRed.setVisibility(View.INVISIBLE);

						} else {
							mMessageRed.setVisibility(View.VISIBLE);

						}

					}
				});
		String path = getFilesDir().getAbsolutePath();
		// onResume calls this every time, so any earlier unfinished download is cancelled before a
		// new one starts.
		if (mRedHandler != null) {
			mRedHandler.cancel();
		}

		mRedHandler = Http.doApiDownloading("http://api.pharma-app.example/wap/w.php?action=get_sixnumbers"
				+ "&version=" + mVersion + "&member_phone=" + mUserName,
				path + "/mainreddownload.json", MainActivityPager.this,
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
						// Reads the JSON back from the downloaded cache file rather than from
						// responseInfo. A copy is saved as mainred.json only when that content
						// parses as JSON.
						String v = Utils.getContentFromCacheFile(
								"mainreddownload.json",
								getApplicationContext());
						if (isJson(v)) {
							parseRedJson(v);
							String path = getFilesDir().getAbsolutePath();
							saveText(v, path, "mainred.json");
						}
						// Example: likes 0, commets 0 and yaoxinred 1 shows the dot, while all
						// three at 0 hides it.
						if (likes <= 0 && commets <= 0 && yaoxinred != 1) {
							mMessageRed.setVisibility(View.INVISIBLE);

						} else {
							mMessageRed.setVisibility(View.VISIBLE);

						}

						mRedHandler.cancel();

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * 解析红点json
	 * */
	private void parseRedJson(String v) {
		// Every field is optional and is handled only when present. A JSONException stops the
		// parsing of any later fields.
		try {
			JSONObject j = new JSONObject(v);
			if (j.has("dingbu")) {
				String dingbu = j.getString("dingbu");
				if (!TextUtils.isEmpty(dingbu)) {
					mRedLayout.setVisibility(View.VISIBLE);
					mRedText.setText(dingbu);
				} else {
					mRedLayout.setVisibility(View.GONE);
				}

			}
			// 我的红点
			if (j.has("renzheng")) {
				String renzheng = j.getString("renzheng");
				SharedPreferences mHongSp = getApplication()
						.getSharedPreferences(HONG_PRIVATE, MODE_PRIVATE);
				String hongdian = mHongSp.getString(HONG_PRIVATE, "");
				Boolean f4red = false;
				// Any difference between the server's renzheng and the stored value shows the dot,
				// including when nothing has been stored yet. An empty renzheng matches an empty
				// stored value and hides it.
				if (!renzheng.equals(hongdian)) {// 有认证红点
					f4red = true;
					mZhiYeImage.setVisibility(View.VISIBLE);
				} else {// 没认证红点
					f4red = false;
					mZhiYeImage.setVisibility(View.GONE);
				}

				// Passes the result to fp4. If any of fp4's four indicators is visible, the tab
				// dot is shown even when renzheng matched. Exceptions, such as fp4's views not
				// existing yet, are ignored.
				if (fp4 != null) {
					try {
						fp4.setRenZhengRed(f4red, renzheng);
						if (fp4.gong_red.getVisibility() == View.VISIBLE
								|| fp4.bianji_red.getVisibility() == View.VISIBLE
								|| fp4.mZhiYeImage.getVisibility() == View.VISIBLE
								|| fp4.update_red_text.getVisibility() == View.VISIBLE) {
							mZhiYeImage.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
					}
				}

			}
			if (j.has("xywei")) {
				String red = j.getString("xywei");
				if (!TextUtils.isEmpty(red)) {
					mChannelRed.setVisibility(View.VISIBLE);
					mChannelRed.setText(red);
				} else {
					mChannelRed.setVisibility(View.INVISIBLE);
				}

			}
			if (j.has("cashhave")) {
				mGiftRed.setText(j.getString("cashhave"));
				// Commas are removed before parsing. For example, "1,234.50" becomes 1234.5. If
				// parsing fails, the value is retried without its first character, and if that
				// also fails it counts as 0. Only a positive value shows the badge with the
				// cleaned text.
				this.red = j.getString("cashhave").replace(",", "");
				float point;
				try {
					point = Float.valueOf(this.red);
				} catch (Exception e) {

					try {
						point = Float.valueOf(this.red.substring(1));
					} catch (Exception e1) {
						point = 0;
					}

				}

				if (point > 0) {
					mGiftRed.setVisibility(View.VISIBLE);
					mGiftRed.setText(this.red);
				} else {
					mGiftRed.setVisibility(View.INVISIBLE);
				}
			}

			if (j.has("red")) {
				// getInt throws when "red" is not an integer. Because this is the last field, the
				// outer catch loses nothing else.
				yaoxinred = j.getInt("red");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断是否为json
	 * */
	public static boolean isJson(String value) {

		try {
			new JSONObject(value);
		} catch (JSONException e) {

			try {
				new JSONArray(value);
			} catch (JSONException e1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存红点的值
	 */
	public static void saveText(String v, String filePath, String fileName) {

		String fullName = filePath + "/" + fileName;
		FileOutputStream fos = null;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {

		}

		File file1 = new File(filePath);

		if (!file1.exists()) {

			file1.mkdirs();

		}

		try {

			fos = new FileOutputStream(new File(fullName));

			fos.write(new String(v).getBytes("UTF-8"));

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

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

	private HttpHandler msendtokenHandler;

	private HttpHandler mQiDongHandler;

	private long size = 0;// 缓存文件大小

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onDestroy() {
		System.out.println("mainactivityv onDestroy()onDestroy()");
		MainStart = false;

		super.onDestroy();
	}

	/**
	 * Starts at -1, so the first onResume sees an elapsed time far above both thresholds and runs
	 * both branches whenever their fragments are attached.
	 */
	long mSystemTimeMillisOnPause = -1;

	@Override
	protected void onPause() {

		mSystemTimeMillisOnPause = System.currentTimeMillis();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		long m = System.currentTimeMillis();
		// After more than an hour away, pages 2 and 3 jump back to page 0, page 1 stays where it
		// is, and fp2's refresh restarts after any running refresh is ended.
		if (m - mSystemTimeMillisOnPause > 60 * 60 * 1000
				&& fp2 != null && fp2.isAdded()) {
			// 离开超过1小时后回来 刷新
			if (mViewPager.getCurrentItem() > 1) {
				mViewPager.setCurrentItem(0);
			}
			if (fp2.mListview.isRefreshing()) {
				fp2.mListview.onRefreshComplete();
			}
			fp2.startRefresh2();
		}
		// 离开超过1分钟后回来，重新计算缓存大小
		if (m - mSystemTimeMillisOnPause > 60 * 1000
				&& fp4 != null && fp4.isAdded()) {

			String cacheDirPath = getApplicationContext().getCacheDir()
					.getAbsolutePath();// data/data/包名/cache的路径

			size = FileSizeUtil.getAutoFileOrFilesSize(cacheDirPath);
			size = size
					+ FileSizeUtil.getAutoFileOrFilesSize(ImageLoader
							.getInstance().getDiskCache().getDirectory()
							.getPath());
			if (size < 1024) {
				fp4.clearnum_text.setText(FileSizeUtil.FormetFileSize(0));
			} else {
				fp4.clearnum_text.setText(FileSizeUtil.FormetFileSize(size));// 显示大小
			}
		}
		MobclickAgent.onResume(this);

		// Every resume starts the red-dot download, updates the push token and sends it to the
		// server.
		startAllDownload();

		String device_token = UmengRegistrar
				.getRegistrationId(getApplicationContext());

		mToken = device_token;

		// On page 3 the tab dot is synced with fp4's four indicators: hidden only when all are
		// GONE, otherwise visible. fp4 is refreshed afterwards.
		if (mViewPager.getCurrentItem() == 3) {
			if (fp4 != null && fp4.isAdded()) {

				if ((fp4.mZhiYeImage.getVisibility() == View.GONE
						&& fp4.gong_red.getVisibility() == View.GONE
						&& fp4.bianji_red.getVisibility() == View.GONE && fp4.update_red_text
						.getVisibility() == View.GONE)) {
					mZhiYeImage.setVisibility(View.GONE);
				} else {
					mZhiYeImage.setVisibility(View.VISIBLE);
				}
				fp4.refresh();
			}

		}

		// 当前在学药页面，进行刷新
		if (mViewPager.getCurrentItem() == 1) {
			if (fp1 != null && fp1.isAdded()) {
				fp1.refresh();
			}
		}


		sendDeviceToken();
	}

	/**
	 * Formats with the fixed pattern yyyy-MM-dd HH:mm:ss using the default locale and time zone.
	 * ConverToDate parses the same pattern.
	 */
	public static String ConverToString(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}

	// 字符串转date类型
	public static Date ConverToDate(String strDate) throws Exception {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(strDate);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Greys all four tab labels and sets their unselected icons. Callers then highlight one tab.
	 * The first tab uses the learn_image drawables and the second uses channel_image.
	 */
	public void initPageText() {
		mChannelText.setTextColor(Color.parseColor("#757575"));
		mLearnText.setTextColor(Color.parseColor("#757575"));
		mGiftText.setTextColor(Color.parseColor("#757575"));
		mMyText.setTextColor(Color.parseColor("#757575"));
		mChannelImage.setImageDrawable(getResources().getDrawable(
				R.drawable.learn_image_1));
		mLearnImage.setImageDrawable(getResources().getDrawable(
				R.drawable.channel_image_1));
		mGiftImage.setImageDrawable(getResources().getDrawable(
				R.drawable.gift_image_1));
		mMyImage.setImageDrawable(getResources().getDrawable(
				R.drawable.my_image_1));
	}

	/**
	 * Can only hide the tab dot, and only when all four of fp4's indicators are GONE. A null fp4
	 * or a null view is silently ignored.
	 */
	public void setMyRed() {
		try {
			if ((fp4.gong_red.getVisibility() == View.GONE
					&& fp4.bianji_red.getVisibility() == View.GONE
					&& fp4.mZhiYeImage.getVisibility() == View.GONE && fp4.update_red_text
					.getVisibility() == View.GONE)) {
				mZhiYeImage.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
		}

	}

	/**
	 * The counterpart of setMyRed: it can only show the dot, when any of fp4's indicators is
	 * visible.
	 */
	public void updateMyTabRedDot() {
		try {
			if (fp4.gong_red.getVisibility() == View.VISIBLE
					|| fp4.bianji_red.getVisibility() == View.VISIBLE
					|| fp4.mZhiYeImage.getVisibility() == View.VISIBLE
					|| fp4.update_red_text.getVisibility() == View.VISIBLE) {
				mZhiYeImage.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Cancels any earlier token request, then posts the token, phone and derived device id. A
	 * failure message of exactly "2" opens a non-cancelable dialog. It also starts the qidong
	 * download into qidong.json, whose result is ignored.
	 */
	public void sendDeviceToken() {

		if (msendtokenHandler != null) {
			msendtokenHandler.cancel();
		}
		RequestParams params = new RequestParams();

		params.addBodyParameter("device_token", mToken);
		params.addBodyParameter("member_phone", mUserName);
		params.addBodyParameter("device_id", getDeviceId_2());

		msendtokenHandler = Http.doPost("http://api.pharma-app.example/wap/w.php?action=sendtokennew", params,
				MainActivityPager.this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (TextUtils.equals(msg, "2")) {// 账号在其他手机登陆，提示下线
							SingleEquipmentD dialog = new SingleEquipmentD(
									MainActivityPager.this, R.style.MyDialog);
							dialog.setCancelable(false);
							dialog.show();

						}
					}
				});

		String path = getApplicationContext().getFilesDir().getAbsolutePath();// data/data/包名/files
		if (mQiDongHandler != null) {
			mQiDongHandler.cancel();
		}
		mQiDongHandler = Http.doApiDownloading("http://api.pharma-app.example/wap/w.php?action=qidong"
				+ "&member_phone=" + mUserName + "&version=" + mVersion, path + "/qidong.json",
				MainActivityPager.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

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
	 * Starts the same qidong download as sendDeviceToken but without cancelling a previous handler
	 * first. It cancels its own handler on success.
	 */
	public void QiDong() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();// data/data/包名/files
		mQiDongHandler = Http.doApiDownloading("http://api.pharma-app.example/wap/w.php?action=qidong"
				+ "&member_phone=" + mUserName + "&version=" + mVersion, path + "/qidong.json",
				MainActivityPager.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mQiDongHandler.cancel();

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	public String getDeviceId_2() {

		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null ID into the text "null", so hashCode never sees null.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The most significant bits come from the Android ID's hash. The least significant bits
		// combine the device ID's hash shifted into the upper 32 bits with the SIM serial's hash,
		// giving the same UUID for the same three values.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Sends the logout request without waiting for it, clears the stored credentials, deletes the
	 * top-level entries of filesDir, then opens login and finishes.
	 */
	public void doLoginOff() {

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("member_phone", mUserName);
			params.addBodyParameter("version", mVersion);
			Http.doPost("http://api.pharma-app.example/wap/w.php?action=logout", params, MainActivityPager.this,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		} catch (IllegalStateException e) {
		}
		try {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"userid", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = sharedPreferences
					.edit();
			prefsPrivateEditor.putString("userid", "");
			prefsPrivateEditor.putString("userpwd", "");
			prefsPrivateEditor.commit();
		} catch (IllegalStateException e) {
		}

		deleteFilesByDirectory(getApplicationContext().getFilesDir());

		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);

		finish();

	}

	/**
	 * Deletes only the direct children of the directory. Subdirectories that still contain files
	 * remain, because File.delete fails on a non-empty directory.
	 */
	private void deleteFilesByDirectory(File directory) {
		try {
			if (directory != null && directory.exists() && directory.isDirectory()) {
				for (File item : directory.listFiles()) {
					try {
						item.delete();
					} catch (IllegalStateException e) {
					}
				}
			}
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void onBackPressed() {
		// On pages 2 and 3 back returns to page 0. On pages 0 and 1 a double press exits. For
		// example, with firstTime 0, a press at 10000 ms shows the toast and a press at 11500 ms
		// exits.
		if (mViewPager.getCurrentItem() > 1) {
			mViewPager.setCurrentItem(0);
		} else {

			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime

			} else {// 两次按键小于2秒时，退出应用
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Cancels the download notification before finishing and ending the process.
				notificationManager.cancel(DownUpdateApk.NOTIFICATION_ID);
				finish();
				System.exit(0);
			}

		}
	}

	/**
	 * Has a fixed four pages. Position 0 is fp2 and position 1 is fp1, so page order differs from
	 * field numbering. Each getItem call reuses an existing instance instead of creating a second
	 * one.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (fp2 == null) {
					fp2 = new MainFragmentPager2();
				}
				fragment = fp2;
				break;
			case 1:
				if (fp1 == null) {
					fp1 = new MainFragmentPager1();
				}
				fragment = fp1;
				break;
			case 2:
				if (fp3 == null) {
					fp3 = MainFragmentPager3.newInstance(true);
				}
				fragment = fp3;
				break;

			case 3:
				if (fp4 == null) {
					fp4 = new MainFragmentPager4();
				}
				fragment = fp4;
				break;
			}
			return fragment;
		}
	}

	/**
	 * Runs "ps", takes the first output line that contains the package name, uses its second
	 * whitespace-separated token as the process id and sends it signal 15. IOException is ignored.
	 */
	public static void killProcess(Context mAct) {

		String packageName = mAct.getPackageName();
		try {

			String processId = "";
			Runtime r = Runtime.getRuntime();
			Process p = r.exec("ps");

			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));

			String inline;
			while ((inline = br.readLine()) != null) {

				if (inline.contains(packageName)) {
					break;
				}
			}

			br.close();

			StringTokenizer processInfoTokenizer = new StringTokenizer(inline);

			int count = 0;
			while (processInfoTokenizer.hasMoreTokens()) {

				count++;
				processId = processInfoTokenizer.nextToken(); // Get Process Id.
				if (count == 2) {

					break;
				}
			}

			// Kill The Process.
			r.exec("kill -15 " + processId);

		} catch (IOException e) {

		}

	}

	/**
	 * Builds the update dialog with the notes, the APK size and flags, and applies the requested
	 * cancelable setting.
	 */
	private void showMyUpdateDialog(ArrayList<String> list, long packageSize,
			boolean isDownload, boolean isMandatory, String fileApkName,
			boolean isBack, boolean cancelable) {
		myUpdateDialog = new MyUpdateDialog(MainActivityPager.this,
				R.style.ThinkDialog, list, packageSize, isDownload,
				isMandatory, fileApkName, isBack, 0);
		myUpdateDialog.setCancelable(cancelable);
		myUpdateDialog.show();
	}

	public void AutomaticUpdates() {

		// 版本信息
		update_versionname_new = MobclickAgent.getConfigParams(
				getApplicationContext(), "update_versionname_new");// 版本号名称
		update_versioncode_new = MobclickAgent.getConfigParams(
				getApplicationContext(), "update_versioncode_new");// 版本号
		update_content_new = MobclickAgent.getConfigParams(
				getApplicationContext(), "update_content_new");
		update_apksize_new = MobclickAgent.getConfigParams(
				getApplicationContext(), "update_apksize_new");

		mIsMandatory = MobclickAgent.getConfigParams(getApplicationContext(),
				"update_isMandatory_new");
		// update_content_new is split on '|' into mContentList, one dialog line per piece. For
		// example, "a|b" gives two entries.
		String urlitem[] = update_content_new.split("\\|");
		if (mContentList.size() != 0) {
			mContentList.clear();
		}
		for (int i = 0; i < urlitem.length; i++) {
			mContentList.add(urlitem[i]);
		}
		int versionCountNew = 0;
		try {
			// An unparsable new version code stays 0, which is never greater than a real installed
			// code, so no update dialog appears.
			versionCountNew = Integer.valueOf(update_versioncode_new);
		} catch (Exception e) {
		}
		int versionCount = Utils.getVersionCode(getApplicationContext());
		if (versionCountNew > versionCount) { // 有更新
			// 更新一次后记录日期
			SharedPreferences sp2 = getSharedPreferences(FIRST_OPENAPP_TODAY,
					MODE_PRIVATE);
			SharedPreferences.Editor openAppEditor2 = sp2.edit();
			// The date is recorded before the dialog parsing, so a NumberFormatException from
			// mIsMandatory or the APK size still suppresses the check for the rest of the day.
			openAppEditor2.putString("date", currentDate);
			openAppEditor2.commit();
			try {
			// Example: new code 15, installed 14 and mandatory "14" gives 14 >= 14, so the dialog
			// is mandatory, cannot be cancelled and has isBack false. A mandatory value of "13"
			// gives the optional, cancelable dialog instead.
			if (Integer.valueOf(mIsMandatory) >= versionCount) { // 强制更新
				showMyUpdateDialog(mContentList,
						Long.parseLong(update_apksize_new),
						Utils.isLatestVersionFullyDownloaded(
								update_versionname_new,
								Long.parseLong(update_apksize_new),
								getApplicationContext()), true,
						Utils.getApkFileName(update_versionname_new), false,
						false);
			} else {
				showMyUpdateDialog(mContentList,
						Long.parseLong(update_apksize_new),
						Utils.isLatestVersionFullyDownloaded(
								update_versionname_new,
								Long.parseLong(update_apksize_new),
								getApplicationContext()), false, Utils
								.getApkFileName(update_versionname_new), true,
						true);
			}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (versionCountNew == versionCount) { // 已经是最新版本不需要更新
			// 如果存在，删除所有平台apk文件
			File f = Utils.getPublicFileName(getApplicationContext());
			deleteAllFiles(f);
		}
	}

	/**
	 * Set once in onCreate to today's yyyy-MM-dd. It is read by the daily check and written by
	 * AutomaticUpdates.
	 */
	private String currentDate;

}
