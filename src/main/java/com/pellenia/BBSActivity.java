/*
 * Builds a forum home screen: a pull-to-refresh list whose header holds a banner pager with
 * comment and score badges, followed by ordinary topics, one divider row and channel topics.
 * onCreate shows a loading dialog, fills the banner and list from cached JSON, then starts
 * downloads for the banner, topic list, score and unread comment count while logging the user into
 * the Umeng community SDK. Each of those five paths sets its own flag and calls hideDialog, which
 * dismisses the dialog only once all five flags are true and then clears them. A one-second Timer
 * posts to a main-thread Handler that moves the banner on every fifth tick.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.responses.MessageCountResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.utils.CommonUtils;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.BBSPost;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic data lives in mNormalList and mShareList, which MyAdapter reads directly, so any change to
 * them must be followed by notifyDataSetChanged on the main thread.
 */
public class BBSActivity extends NetworkActivity {
	private View seachView;//搜索
	private View mArrowView;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsbanner;
	private PullToRefreshListView mListView;
	private View contactsLayout;
	private String mUserName="";
	private String mUserNickName="";
	private String mUserPhoto="";
	private String mVersion="";
	/**
	 * Counts timer ticks since the last automatic banner page change; nextPager resets it to 0 on
	 * the fifth tick.
	 */
	private int mBannerMark = 0;
	private int mCurrentPicItem =0;
	private Timer mTimer;
	/**
	 * Image URLs taken from mBannerList, kept at the same index as the pages in mViews.
	 */
	private String[] mPicUrl;
	/**
	 * One ImageView per banner, rebuilt by setBannerPager; MyPagerAdapter hands these same
	 * instances to the pager and adds their click listeners.
	 */
	private List<ImageView> mViews;
	private List<View> mDots; // 图片标题正文的那些点
	private LinearLayout mBanner;
	private LinearLayout mPointLayout;
	private LinearLayout mBannerLayout;
	private ViewPager mBannerViewPager;
	private HttpHandler mGetUserInfoHandler;
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private HttpHandler mBannerHandler;
	private HttpHandler mDashangHandler;
	private LinearLayout mShareLayout;
	/**
	 * Count of ordinary topics after the last parse, used by the item click handler to tell
	 * ordinary rows, the divider row and channel rows apart.
	 */
	private int num = 0;
	private HttpHandler mListHandler;
	/**
	 * Topic ids of both lists in parse order, ordinary topics first; handed to the search screen.
	 */
	private List<String> mTopicsId = new ArrayList<String>();
	private ArrayList<Normal> mNormalList = new ArrayList<Normal>();
	private ArrayList<Normaltwo> mShareList = new ArrayList<Normaltwo>();
	private MyAdapter mAdapter;
	private int mBBSNum = 0;
	private int mShareSNum = 0;
	
	private Boolean mRefresh = true;
	/**
	 * Completion flags for the five startup tasks (login, list, banner, score, comment count);
	 * hideDialog needs all of them true at once.
	 */
	private Boolean mUmengLoginMark = false;
	private Boolean mListMark = false;
	private Boolean mBannerLoadMark = false;
	private Boolean mDshangMark = false;
	private Boolean mPinglunMark = false;
	
	/**
	 * Header view holding the banner pager and the two badge counters; created once in onCreate
	 * and added as a non-selectable list header.
	 */
	private BannerView mBannerView;
	
	/**
	 * Runs on the thread that created the activity, so the Timer's background ticks reach the
	 * pager and the flags through this Handler rather than touching views directly.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both steps run on every what == 1 tick, so the banner step and the score-flag
				// step share the one-second timer.
				nextPager();
				nextDashang();
				break;
			}

		}
	};
	
	/**
	 * Order matters: the image options and the adapter must exist before setAllLocalData and the
	 * downloads, whose callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//选择布局文件
		setContentView(R.layout.activity_bbs);
		// The user id read here is used as the cache file name and as the member_phone query
		// value, so every later request depends on it.
		mUserName = UtilsTool.getUserId(getApplicationContext());
		mVersion = UtilsTool.getVersion(getApplicationContext());
		//登陆
		LogIn();
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loader96)
		.showImageForEmptyUri(R.drawable.loader96)
		.showImageOnFail(R.drawable.loader96)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mOptionsbanner = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loader720)
		.showImageForEmptyUri(R.drawable.loader720)
		.showImageOnFail(R.drawable.loader720)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		//设置标题栏颜色
		RelativeLayout toolsTop=(RelativeLayout)findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView)findViewById(R.id.leftarrow);
		TextView titlename = (TextView)findViewById(R.id.titlename);
		CommunityXMLColor.setXMLColor(toolsTop, leftarrow, titlename);
		//返回按钮事件
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//搜索事件
		seachView = findViewById(R.id.seachView);
		seachView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi") 
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(),SearchBBSActivity.class);
				it.putExtra("topicsId", (Serializable) mTopicsId);
				startActivity(it);
				overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.mian_list);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// mBannerView is still null in a fresh onCreate, so this removal happens only if the field
		// already holds a header.
		if(mBannerView!=null){
			mListView.getRefreshableView().removeHeaderView(mBannerView.mBannerView);
		}
		mBannerView = new BannerView();
		// Added with selectable false so the header takes no list item clicks; the badges inside
		// it keep their own listeners.
		mListView.getRefreshableView().addHeaderView(mBannerView.mBannerView,null,false);
		//设置列表显示
		mAdapter = new MyAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
		ILoadingLayout labels = mListView.getLoadingLayoutProxy(true, false);
		labels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		labels.setReleaseLabel("松开更新	");// 下拉到一定距离时，显示的提示
		labels.setRefreshingLabel("正在刷新");// 刷新时

		// A pull re-requests the score and then the three remaining downloads; the list callback
		// ends the refresh animation.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				mDashang();
				startAllDownload();
			}
		});
		//liste监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows are found by arithmetic on the list position: ordinary topic i sits at i+2,
				// the divider at num+2 and channel topic j at num+3+j. Example with num = 3:
				// positions 2 to 4 open ordinary topics 0 to 2, position 5 is skipped and position
				// 6 opens channel topic 0.
				if (position > num+2) {
					Intent it = new Intent(getApplicationContext(), TopicActivity.class);
					it.putExtra("com.solrenix.app.TopicActivity.ANONYMITYCHOSE", mShareList.get(position-num-3).niming);
					it.putExtra("com.solrenix.app.TopicActivity.BANNERURL", mShareList.get(position-num-3).back_pic);
					it.putExtra("com.solrenix.app.TopicActivity.URL", mShareList.get(position-num-3).icon);
					it.putExtra("com.solrenix.app.TopicActivity.TITTLE", mShareList.get(position-num-3).title);
					it.putExtra("com.solrenix.app.TopicActivity.SUBTITTLE", mShareList.get(position-num-3).subtitle);
					it.putExtra("com.solrenix.app.TopicActivity.TOPID", mShareList.get(position-num-3).topic_id);
					it.putExtra("com.solrenix.app.TopicActivity.RANKID", mShareList.get(position-num-3).ranking_id);
					// Both branches pass the same extras; only the source list differs, and
					// TOPICMARK is always "0" from this screen.
					it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "0");
					startActivity(it);
				}
				else if (position != num+2) {
					Intent it = new Intent(getApplicationContext(), TopicActivity.class);
					it.putExtra("com.solrenix.app.TopicActivity.ANONYMITYCHOSE", mNormalList.get(position-2).niming);
					it.putExtra("com.solrenix.app.TopicActivity.BANNERURL", mNormalList.get(position-2).back_pic);
					it.putExtra("com.solrenix.app.TopicActivity.URL", mNormalList.get(position-2).icon);
					it.putExtra("com.solrenix.app.TopicActivity.TITTLE", mNormalList.get(position-2).title);
					it.putExtra("com.solrenix.app.TopicActivity.SUBTITTLE", mNormalList.get(position-2).subtitle);
					it.putExtra("com.solrenix.app.TopicActivity.TOPID", mNormalList.get(position-2).topic_id);
					it.putExtra("com.solrenix.app.TopicActivity.RANKID", mNormalList.get(position-2).ranking_id);
					it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "0");
					startActivity(it);
				}
			}
		});
		// The dialog stays up until hideDialog sees all five flags set, so a task that never
		// reports keeps it visible.
		LoadingDialog.newInstance(this).show(true, true);
		// Cached data is shown before the network requests start, so the screen has content at
		// once and the downloads replace it later.
		setAllLocalData();
		mDashang();
		startAllDownload();
		BBSPost.startPostQueue();
	}
	/**
	 * Runs on every return to this screen, including right after onCreate on first start, so the
	 * score and topic downloads are issued again each time.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		refresh();
	}
	/**
	 * Uses the per-user cache file when it holds JSON; otherwise downloads the profile into that
	 * file and reads it back, so nickname and photo always come from the file.
	 */
	public void LogIn() {
		String s = UtilsTool.getContentFromCacheFile(mUserName+".json", getApplicationContext());
		if ( UtilsTool.isJSON(s)) {
			parseUserJson(s);
			LoginData();
			// Takes effect only if the other four flags are already set; on first start it
			// normally does nothing.
			hideDialog();
		}
		else {
			String userCacheFileDir = getApplication().getFilesDir().getAbsolutePath();
			String url = "https://api.forum-host.example/wap/w.php?action=get_memberinfo&version="+mVersion+"&member_phone="+mUserName;
			// The download is written to the cache file name and then reread, rather than parsing
			// responseInfo directly.
			mGetUserInfoHandler = Http.doApiDownloading(url, UtilsTool.getCacheFileName(mUserName+".json", getApplicationContext()), this,
					new RequestCallBack<String>() {
				
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String s = UtilsTool.getContentFromCacheFile(mUserName+".json", getApplicationContext());
							if ( UtilsTool.isJSON(s)) {
								parseUserJson(s);
								LoginData();
							}
						}

						// On failure the SDK login still runs, with the nickname and photo left at
						// their empty defaults, so the login flag can still be set.
						@Override
						public void onFailure(HttpException error, String msg) {
							LoginData();
						}
			});
		}
	}
	/**
	 * Reads the cached banner and list files; an empty or missing file leaves that part and its
	 * flag untouched, so the matching download must set the flag instead.
	 */
	private void setAllLocalData() {
		String banner = UtilsTool.getContentFromCacheFile(
				"bbsbanner.json", getApplicationContext());
		if(!TextUtils.isEmpty(banner)){
			parseBannerJson(banner);
			// A cached banner list with no entries hides the header, as setBannerPager does for
			// any empty list.
			setBannerPager();
			mBannerLoadMark = true;
		}
	
		String list = UtilsTool.getContentFromCacheFile(
				"bbslist.json", getApplicationContext());
		if(!TextUtils.isEmpty(list)){
			// parseListJson appends, which is correct here only because the lists are still empty
			// when onCreate calls this.
			parseListJson(list);
			mAdapter.notifyDataSetChanged();
			mListMark = true;
		}
		hideDialog();	
	}
	/**
	 * Logs into the community SDK with the app's own account: the app user id serves as both the
	 * SDK id and customField. Every outcome, including an existing session, sets mUmengLoginMark.
	 */
	private void LoginData() {
		if (!CommonUtils.isLogin(getApplicationContext())) {
			CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
			CommUser mUser = new CommUser();
			mUser.name = mUserNickName;
			mUser.id = mUserName;
			mUser.iconUrl = mUserPhoto;
			mUser.customField = mUserName;
			communitySDK.loginToUmengServerBySelfAccount(
					getApplicationContext(), mUser, new LoginListener() {
						@Override
						public void onStart() {

						}
						@Override
						public void onComplete(int errCode, CommUser loginUser) {
							// A failed login is not retried here, so it cannot hold the dialog
							// open.
							if (errCode != 0) {// 登录失败
								mUmengLoginMark = true;
								hideDialog();
							} else {// 登录成功
								mUmengLoginMark = true;
								hideDialog();
							}
						}
					});
		}
		else{
			mUmengLoginMark = true;
			hideDialog();
		}
	}
	/**
	 * Asks the SDK for the profile of the id stored under "userid"; any non-zero errCode starts
	 * the same request again, with no limit on attempts.
	 */
	private void getLogInUser() {
		String uid =getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		String sourceUid = "";
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		communitySDK.fetchUserProfile(uid, sourceUid, new Listeners.FetchListener<ProfileResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ProfileResponse response) {
				if (response.errCode != 0) {
					getLogInUser();
				}
			}
		});
	}
	/**
	 * Fetches the new score count; "0" hides the badge and any other value shows it with a plus
	 * sign, e.g. score "3" shows "+3". The flag is set only when a JSON body has a "score" key; on
	 * failure nextDashang sets it after five timer ticks.
	 */
	public void mDashang() {
		// The file path is used only as the download target; the badge is filled from
		// responseInfo.result, not from the file.
		String userCacheFileDir = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		String url = "https://api.forum-host.example/wap/w.php?action=new_score&version="+mVersion+"&member_phone="+mUserName;
		mDashangHandler = Http.doApiDownloading(url, userCacheFileDir+ "/dashangnum.json", this,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String v = responseInfo.result;
						boolean json = UtilsTool.isJSON(v);
						try {
							if (json) {
								JSONObject j = new JSONObject(v);
								if (j.has("score")) {
									String c = j.getString("score");
									if(!c.equals("0")){
										mBannerView.mDashangText.setVisibility(View.VISIBLE);
										mBannerView.mDashangText.setText("+"+c);
									}else{
										mBannerView.mDashangText.setVisibility(View.INVISIBLE);
									}
									mDshangMark = true;
									hideDialog();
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
	 * Starts three independent requests: the banner, the topic list and the unread comment count
	 * from the community SDK. Their callbacks can arrive in any order, and each sets its own flag
	 * for hideDialog.
	 */
	private void startAllDownload() {
		String userCacheFileDir = getApplicationContext().getFilesDir().getAbsolutePath();
		String url = "https://api.forum-host.example/wap/w.php?action=get_shequbanner&version="+mVersion+"&member_phone="+mUserName;
		mBannerHandler = Http.doApiDownloading(url, userCacheFileDir + "/bbsbanner.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String v = responseInfo.result;
						// parseBannerJson clears the list again; a body that is not JSON leaves
						// the shown banners in place.
						if (mBannerList.size()!=0 && UtilsTool.isJSON(v)) {
							mBannerList.clear();
						}
						if (UtilsTool.isJSON(v)) {
							parseBannerJson(v);
							setBannerPager();
							mBannerLoadMark = true;
							hideDialog();
						}
						// The handler cancels itself once the success callback has finished.
						mBannerHandler.cancel();
					}

					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
		// Downloads the topic list into bbslist.json, the same file that setAllLocalData reads on
		// the next start.
		String url1 = "https://api.forum-host.example/wap/w.php?action=huatilist&version="+mVersion+"&member_phone="+mUserName;
		mListHandler = Http.doApiDownloading(url1, userCacheFileDir + "/bbslist.json", this,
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
						String v = responseInfo.result;
						// Both lists are cleared before the JSON check, so a non-JSON body leaves
						// the list empty while a failure keeps the old rows.
						if (mNormalList.size() != 0) {
							mNormalList.clear();
						}
						if (mShareList.size() != 0) {
							mShareList.clear();
						}
							if (UtilsTool.isJSON(v)) {
								parseListJson(v);
							}
						// Ends the pull animation on both success and failure, so the list never
						// stays stuck refreshing.
						mListView.onRefreshComplete();
						int count = mNormalList.size() + mShareList.size();
						// Reset here as well as inside parseListJson, so num also drops to 0 when
						// a non-JSON body left nothing to parse.
						num = mNormalList.size();
						mAdapter.notifyDataSetChanged();
						mListMark = true;
						hideDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// The list flag is set on failure too, so a network error cannot keep the
						// loading dialog open for this task.
						mListView.onRefreshComplete();
						mListMark = true;
						hideDialog();
					}
				});
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		communitySDK.fetchUserMessageCount(getApplicationContext(), new Listeners.SimpleFetchListener<MessageCountResponse>() {

			@Override
			public void onComplete(MessageCountResponse response) {
				try {
					// Prefixing "" turns the SDK's JSON object into text so it can be reparsed; a
					// missing "comment" key leaves mPinglunMark unset.
					JSONObject jsonObject1 = new JSONObject("" + response.mJsonObject);
					if (jsonObject1.has("comment")) {
						String c = jsonObject1.getString("comment");
						if(!c.equals("0")){
							mBannerView.mPinglunText.setVisibility(View.VISIBLE);
							mBannerView.mPinglunText.setText(c);
						}else{
							mBannerView.mPinglunText.setVisibility(View.INVISIBLE);
						}
						mPinglunMark = true;
						hideDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Acts only when all five flags are true, then clears them, so the next refresh must set all
	 * five again before the dialog is hidden again.
	 */
	private void hideDialog() {
		if (mUmengLoginMark&& mListMark && mBannerLoadMark&&mDshangMark&&mPinglunMark) {
			mUmengLoginMark = false;
			mListMark = false;
			mBannerLoadMark = false;
			mDshangMark = false;
			mPinglunMark = false;
			LoadingDialog.hides();
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Rebuilds mTopicsId from scratch but appends to both topic lists, so callers must clear those
	 * lists first. Missing keys keep the "" defaults, and a JSON error stops parsing but keeps the
	 * items added before it.
	 */
	private void parseListJson(String v) {
			if (mTopicsId.size()!=0) {
				mTopicsId.clear();
			}
			try {
				JSONObject j = new JSONObject(v);
				if (j.has("normal_topics")) {
					String c = j.getString("normal_topics");
					JSONArray c1 = new JSONArray(c);
					for (int i = 0; i < c1.length(); i++) {
						JSONObject k = c1.getJSONObject(i);
						Normal item = new Normal();
						if (k.has("icon")) {
							item.icon = k.getString("icon");
						}
						if (k.has("title")) {
							item.title = k.getString("title");
						}
						if (k.has("subtitle")) {
							item.subtitle = k.getString("subtitle");
						}
						if (k.has("niming")) {
							item.niming = k.getString("niming");
						}
						if (k.has("ranking_url")) {
							item.ranking_id = k.getString("ranking_url");
						}
						if (k.has("topic_id")) {
							item.topic_id = k.getString("topic_id");
						}
						if (k.has("back_pic")) {
							item.back_pic = k.getString("back_pic");
						}
						mNormalList.add(item);
						mTopicsId.add(item.topic_id);
					}
				}
				// Set between the two arrays, so num counts only ordinary topics whether or not
				// channel_topics is present.
				num = mNormalList.size();
				if (j.has("channel_topics")) {
					String c = j.getString("channel_topics");
					JSONArray c1 = new JSONArray(c);
					for (int i = 0; i < c1.length(); i++) {
						JSONObject k = c1.getJSONObject(i);
						Normaltwo item = new Normaltwo();
						if (k.has("icon")) {
							// Only channel topic icons pass through getFinalPicUrl; ordinary topic
							// icons are used exactly as received.
							item.icon = UtilsTool.getFinalPicUrl(k.getString("icon"));
						}
						if (k.has("title")) {
							item.title = k.getString("title");
						}
						if (k.has("subtitle")) {
							item.subtitle = k.getString("subtitle");
						}
						if (k.has("niming")) {
							item.niming = k.getString("niming");
						}
						if (k.has("ranking_url")) {
							item.ranking_id = k.getString("ranking_url");
						}
						if (k.has("topic_id")) {
							item.topic_id =k.getString("topic_id");
						}
						if (k.has("back_pic")) {
							item.back_pic =k.getString("back_pic");
						}
						mShareList.add(item);
						mTopicsId.add(item.topic_id);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Fills mShareLayout with ten bbs_item rows labelled 0 to 9; each row's tag holds its index,
	 * which a click shows as a toast.
	 */
	private void setShareData() {
		mShareLayout.removeAllViews();
		View[] BBSViewArray = new View[10];
		for (int i = 0; i < 10; i++) {
			BBSView item = new BBSView();
			BBSViewArray[i] = item.mBBSView;
			item.mBBSTitle.setText(i+"");
			item.mBBSSubtitle.setText(i+"");
			mShareLayout.addView(BBSViewArray[i]);
		}

		mShareSNum = 0;
		for (int j = 0; j <10; j++) {
			BBSViewArray[j].setTag(mShareSNum);
			mShareSNum = mShareSNum + 1;
			BBSViewArray[j].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						int n = (Integer)v.getTag();
						UtilsTool.showToast(""+n, getApplicationContext());
					}catch(Exception e){
						
					}
				}
			});
		}
	}

	/**
	 * Looks up the child views of one inflated bbs_item layout when created, so they are ready
	 * right after construction.
	 */
	private class BBSView {
		public View mBBSView = LayoutInflater.from(
				BBSActivity.this.getApplicationContext()).inflate(
				R.layout.bbs_item, null);
		public ImageView mBBSPic;
		public TextView mBBSTitle;
		public TextView mBBSSubtitle;
		
		public RelativeLayout  Text_layout;
		public CircularImage title_image;
		public  View line_two;
		public  View line_one;
		public BBSView() {
			viewfinder();
		}

		public void viewfinder() {
			mBBSPic = (ImageView) mBBSView.findViewById(R.id.pic);
			mBBSTitle = (TextView) mBBSView.findViewById(R.id.title);
			mBBSSubtitle = (TextView) mBBSView.findViewById(R.id.subtitle);
			Text_layout = (RelativeLayout) mBBSView.findViewById(R.id.Text_layout);
			line_two = mBBSView.findViewById(R.id.line_two);
			line_one = mBBSView.findViewById(R.id.line_one);
			title_image = (CircularImage) mBBSView.findViewById(R.id.title_image);
		}
	}

	/**
	 * Replaces mBannerList with the entries of a top-level JSON array; each entry keeps "" for a
	 * missing pic or url. A parse error before the clear leaves the old list.
	 */
	private void parseBannerJson(String v) {
		try {
			JSONArray j = new JSONArray(v);
			mBannerList.clear();
			for (int i = 0; i < j.length(); i++) {
				JSONObject k = j.getJSONObject(i);
				Banner item = new Banner();
				if (k.has("pic")) {
					item.pic =UtilsTool.getFinalPicUrl(k.getString("pic"));
				}
				if (k.has("url")) {
					// getFinalUrl is given the whole entry object rather than the "url" string.
					item.url =UtilsTool.getFinalUrl(k,getApplicationContext());
				}
				mBannerList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one page and one dot per banner, then shows the header; with no banners the header is
	 * hidden and no timer starts. The header stays hidden while pages are rebuilt.
	 */
	private void setBannerPager() {
		mBanner = mBannerView.mBanner;
		mDots = new ArrayList<View>();
		mPointLayout = mBannerView. mPointLayout;
		mBannerViewPager = mBannerView.mViewPager;
		if (mBannerList.size() != 0) {
			mBannerView.mBannerView.setVisibility(View.GONE);
			mPicUrl = new String[mBannerList.size()];
			for (int i = 0; i < mBannerList.size(); i++) {
				mPicUrl[i] = mBannerList.get(i).pic;
			}
			mViews = new ArrayList<ImageView>();
			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView imageView = new ImageView(getApplicationContext());
				try {
					ImageLoader.getInstance().displayImage(mPicUrl[i], imageView, mOptionsbanner,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									String url = (String) view.getTag();
									// The tag holds the URI of the last finished load, so the
									// placeholder is shown only when this view does not already
									// show the requested image.
									if (TextUtils.isEmpty(url)|| (!url.equals(imageUri))) {
										((ImageView) view).setImageResource(R.drawable.loader720);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									try {
										((ImageView) view).setImageResource(R.drawable.loader720);
									} catch (NullPointerException e) {

									} catch (java.lang.OutOfMemoryError e) {
										// An OutOfMemoryError while setting the placeholder clears
										// the loader's memory cache instead of ending the app.
										System.gc();
										ImageLoader.getInstance().clearMemoryCache();
									}
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									view.setTag(imageUri);
									}
								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} catch (java.lang.OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					imageView.setImageResource(R.drawable.loader720);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mViews.add(imageView);
			}

			mPointLayout.removeAllViews();
			mDots.clear();

			for (int i = 0; i < mBannerList.size(); i++) {
				// With exactly one banner no dots are drawn; otherwise the first dot is drawn as
				// selected to match page 0.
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

			// A new adapter is set on each rebuild so the pager picks up the new mViews and
			// mBannerList.
			mBannerViewPager.setAdapter(new MyPagerAdapter());
			mBannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
			mBannerView.mBannerView.setVisibility(View.VISIBLE);
			// The timer is created only once for the activity's lifetime, starting 1000 ms after
			// the first non-empty banner load and ticking every 1000 ms; onDestroy cancels it.
			if(mTimer== null){
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						mTimerHandler.sendMessage(message);
					}
				}, 1000,1000);              
			}
		}else{
			mBannerView.mBannerView.setVisibility(View.GONE);
		}       
	}
	/**
	 * Changes the page on every fifth tick, about every five seconds, wrapping from the last page
	 * back to 0. Example with 3 banners: pages go 0, 1, 2, 0.
	 */
	private void nextPager() {
		mBannerMark = mBannerMark+1;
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
	private int mProMark = 0;
	/**
	 * The counter keeps rising after 5 and equals 5 only once, so the score flag is forced true
	 * about five seconds after the first banner load. It only sets the flag; the dialog closes at
	 * the next hideDialog call from another task.
	 */
	private void nextDashang() {
		mProMark = mProMark+1;
		if (mProMark == 5) {
			mDshangMark = true;
		}
	}
	/**
	 * One banner entry: the resolved image URL and the link opened on tap, both "" when absent.
	 */
	public class Banner {
		public String pic  = "";
		public String url = "";
	}
	/**
	 * Reads the nickname and resolved photo URL that LoginData sends to the SDK; missing keys keep
	 * their previous values.
	 */
	private void parseUserJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("name")) {
				mUserNickName = json.getString("name");
			}
			if (json.has("photo")) {
				mUserPhoto = UtilsTool.getFinalPicUrl(json.getString("photo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Serves the prebuilt ImageViews in mViews, one page per banner entry, so mViews and
	 * mBannerList must be the same length.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mViews.get(position));
			mViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the pager's current item, not position, to pick the banner, so the tap
					// opens the visible page; an empty url means the tap does nothing.
					int pagernum = mBannerViewPager.getCurrentItem();
					if(!TextUtils.isEmpty(mBannerList.get(pagernum).url)){
						MobclickAgent.onEvent(getApplicationContext(), "bbsBannerUrl", mBannerList.get(pagernum).url);
						UtilsTool.openUrl(BBSActivity.this, mBannerList.get(pagernum).url, "社区", 0, "0", "", mBannerList.get(pagernum).pic);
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so the pager resets when recreated.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int i) {
			// Redraws every dot on each page change, marking only index i as selected. Example
			// with 3 banners and page 1 selected: off, on, off.
			mPointLayout.removeAllViews();
			mDots.clear();

			for (int k = 0; k < mBannerList.size(); k++) {
				if (k == i) {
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

	private class pointoff {
		public View mPointoff = LayoutInflater.from(
				BBSActivity.this.getApplicationContext()).inflate(
				R.layout.banner_point_off, null);

		public pointoff() {
		}
	}

	private class pointon {
		public View mPointon = LayoutInflater.from(
				BBSActivity.this.getApplicationContext()).inflate(
				R.layout.banner_point_on, null);

		public pointon() {
		}
	}
	
	/**
	 * The list header: banner pager, dot row and the comment and score badges, inflated once with
	 * no parent.
	 */
	private class BannerView{
		public View mBannerView = LayoutInflater.from(BBSActivity.this.getApplicationContext()).inflate(R.layout.bbs_banner_layout, null);
		public LinearLayout mBanner;
		public LinearLayout mPointLayout;
		public ViewPager mViewPager;
		public TextView mPinglunText;
		public TextView mDashangText;
		public RelativeLayout mPinglunLayout;
		public RelativeLayout mDashangLayout;
		
		public BannerView(){
			viewfinder();
		}
		
		public void viewfinder(){
			mBanner = (LinearLayout) mBannerView.findViewById(R.id.banner_layout);
			mPointLayout = (LinearLayout) mBannerView.findViewById(R.id.point_Layout);
			mViewPager = (ViewPager) mBannerView.findViewById(R.id.showview_virepager);
			mPinglunText = (TextView) mBannerView.findViewById(R.id.pinglun_red_text);
			mDashangText = (TextView) mBannerView.findViewById(R.id.dashang_red_text);
			mPinglunLayout = (RelativeLayout) mBannerView.findViewById(R.id.pinglun_layout);
			mDashangLayout = (RelativeLayout) mBannerView.findViewById(R.id.dashang_layout);
			mPinglunLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getApplicationContext(), "bbsToComment");
					// The badge is hidden on tap before the comment screen opens; the next comment
					// count fetch can show it again.
					mPinglunText.setVisibility(View.INVISIBLE);
					Intent it = new Intent(getApplicationContext(),CommentActivity.class);
					startActivity(it);
				}
			});
			mDashangLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getApplicationContext(), "bbsToReward");
					// Hides the score badge and opens RewardToMeActivity, marking the caller in
					// the "Activity" extra.
					mDashangText.setVisibility(View.INVISIBLE);
					Intent it = new Intent(getApplicationContext(),RewardToMeActivity.class);
					it.putExtra("Activity", "RewardToMeActivity");
					startActivity(it);
				}
			});
		}
	}
	
	/**
	 * Lays out ordinary topics first, then one divider row, then channel topics. Example with 3
	 * ordinary and 2 channel topics: positions 0 to 2 are ordinary, 3 is the divider and 4 and 5
	 * are channel topics 0 and 1.
	 */
	public class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context) {
		}
        @Override
		public int getCount() {
			// The +1 is the divider row, so even with both lists empty the adapter shows one row.
			return mNormalList.size() + mShareList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mNormalList.size()) {
					ViewHolder viewHolder;
					// Recycled views can come from any of the three layouts, so the tag's class
					// decides whether this view can be reused or a new bbs_item must be inflated.
					if (convertView == null|| convertView.getTag() == null|| convertView.getTag().getClass() != ViewHolder.class) {
						viewHolder = new ViewHolder();
						LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
						convertView = mInflater.inflate(R.layout.bbs_item, null);
						viewHolder.title_image = (CircularImage) convertView.findViewById(R.id.title_image);
						viewHolder.mBBSTitle = (TextView) convertView.findViewById(R.id.title);
						viewHolder.mBBSSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
						viewHolder.huat_layout = (RelativeLayout) convertView.findViewById(R.id.huat_layout);
						viewHolder.line_two = convertView.findViewById(R.id.line_two);
						viewHolder.line_one = convertView.findViewById(R.id.line_one);
						viewHolder.nimingtext  = (TextView) convertView.findViewById(R.id.nimingtext);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					viewHolder.huat_layout.setVisibility(View.VISIBLE);
					viewHolder.mBBSTitle.setText(mNormalList.get(position).title);
					viewHolder.mBBSSubtitle.setText(mNormalList.get(position).subtitle);
					ImageLoader.getInstance().displayImage(mNormalList.get(position).icon, viewHolder.title_image, mOptions);
					// A niming value of "1" shows the nimingtext label; any other value, including
					// "", hides it.
					if (mNormalList.get(position).niming.equals("1")) {
						viewHolder.nimingtext.setVisibility(View.VISIBLE);
					}else{
						viewHolder.nimingtext.setVisibility(View.GONE);
					}
					// The last ordinary row shows line_two instead of line_one, which marks where
					// the ordinary section ends.
					if (position != mNormalList.size()-1) {
						viewHolder.line_one.setVisibility(View.VISIBLE);
						viewHolder.line_two.setVisibility(View.GONE);
					}else{
						viewHolder.line_one.setVisibility(View.GONE);
						viewHolder.line_two.setVisibility(View.VISIBLE);
					}
				}else if(position == mNormalList.size()){
					ViewHolder1 viewHolder1;
					if (convertView == null|| convertView.getTag() == null|| convertView.getTag().getClass() != ViewHolder1.class) {
						viewHolder1 = new ViewHolder1();
						LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
						convertView = mInflater.inflate(R.layout.bbs_item2, null);
						viewHolder1.Text_layout = (RelativeLayout) convertView.findViewById(R.id.Text_layout);
						viewHolder1.Text_layout3 = (LinearLayout) convertView.findViewById(R.id.Text_layout3);
						convertView.setTag(viewHolder1);
					} else {
						viewHolder1 = (ViewHolder1) convertView.getTag();
					}
					viewHolder1.Text_layout3.setVisibility(View.GONE);
					if (mShareList.size() != 0) {
						viewHolder1.Text_layout3.setVisibility(View.GONE);
						viewHolder1.Text_layout.setVisibility(View.VISIBLE);
					}else{
						viewHolder1.Text_layout3.setVisibility(View.VISIBLE);
						viewHolder1.Text_layout.setVisibility(View.GONE);
					}
				}else{
					ViewHolder2 viewHolder2;
					if (convertView == null|| convertView.getTag() == null|| convertView.getTag().getClass() != ViewHolder2.class) {
						viewHolder2 = new ViewHolder2();
						LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
						convertView = mInflater.inflate(R.layout.bbs_item3, null);
						viewHolder2.mBBSPic = (ImageView) convertView.findViewById(R.id.pic);
						viewHolder2.mBBSTitle = (TextView) convertView.findViewById(R.id.title);
						viewHolder2.mBBSSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
						viewHolder2.huat_layout = (RelativeLayout) convertView.findViewById(R.id.huat_layout);
						viewHolder2.line_two = convertView.findViewById(R.id.line_two);
						viewHolder2.line_one = convertView.findViewById(R.id.line_one);
						viewHolder2.nimingtext  = (TextView) convertView.findViewById(R.id.nimingtext);
						viewHolder2.Text_layout3 = (LinearLayout) convertView.findViewById(R.id.Text_layout3);
						convertView.setTag(viewHolder2);
					} else {
						viewHolder2 = (ViewHolder2) convertView.getTag();
					}
					viewHolder2.huat_layout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mShareList.get(position-mNormalList.size()-1).icon, viewHolder2.mBBSPic,mOptions);
					if (mShareList.get(position-mNormalList.size()-1).niming.equals("1")) {
						viewHolder2.nimingtext.setVisibility(View.VISIBLE);
					}else{
						viewHolder2.nimingtext.setVisibility(View.GONE);
					}
					viewHolder2.mBBSTitle.setText(mShareList.get(position-mNormalList.size()-1).title);
					viewHolder2.mBBSSubtitle.setText(mShareList.get(position-mNormalList.size()-1).subtitle);
					// True only for the very last row, which also shows Text_layout3 and the
					// closing line.
					if (position == mNormalList.size() + mShareList.size()) {
						viewHolder2.Text_layout3.setVisibility(View.VISIBLE);
						viewHolder2.line_one.setVisibility(View.GONE);
						viewHolder2.line_two.setVisibility(View.VISIBLE);
					}else{
						viewHolder2.Text_layout3.setVisibility(View.GONE);
						viewHolder2.line_one.setVisibility(View.VISIBLE);
						viewHolder2.line_two.setVisibility(View.GONE);
					}
				}
			return convertView;
		}
	}

	/**
	 *列表 
	 */
	private static class ViewHolder {
		/**
		 * Views of one ordinary topic row from bbs_item, kept in the row's tag for reuse.
		 */
		TextView  mBBSTitle;
		CircularImage title_image;
		TextView mBBSSubtitle;
		RelativeLayout  huat_layout;
		View line_two;
		View line_one;
		TextView nimingtext;
	}
	/**
	 *文字话题 
	 */
	private static class ViewHolder1 {
		 /**
		  * The divider row's two alternative layouts; only one is visible at a time.
		  */
		 RelativeLayout  Text_layout;
		 LinearLayout  Text_layout3;
	}
	/**
	 * 网页话题
	 */
	private static class ViewHolder2 {
	 /**
	  * Views of one channel topic row from bbs_item3; Text_layout3 is shown only on the last row.
	  */
	 ImageView  mBBSPic;
	 TextView  mBBSTitle;
	 TextView  mBBSSubtitle;
	 RelativeLayout  huat_layout;
	 TextView nimingtext;
	 LinearLayout  Text_layout3;
	 View  line_two;
	 View  line_one;
	}
	/**
	 * 普通话题
	 *
	 */
	public class Normal {
		/**
		 * One ordinary topic from normal_topics; ranking_id holds the JSON "ranking_url" value and
		 * every field defaults to "".
		 */
		public String icon  = "";  
		public String title  = "";  
		public String subtitle  = "";  
		public String niming  = "";
		public String ranking_id  = "";
		public String topic_id  = "";
		public String back_pic  = "";
	}
	/**
	 * 网页话题
	 */
	public class Normaltwo {
		/**
		 * One channel topic from channel_topics, with the same fields as Normal except that icon
		 * is already resolved.
		 */
		public String icon  = "";  
		public String title  = "";  
		public String subtitle  = "";  
		public String niming  = "";
		public String ranking_id  = "";
		public String topic_id  = "";
		public String back_pic  = "";
	}
	/**
	 * Same request sequence as a pull-to-refresh: the score first, then the banner, list and
	 * comment count.
	 */
	public void refresh() {
		mDashang();
		startAllDownload();
	}
	public void startRefresh() {
	}
	private void removeAllHttpHandler() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner timer so no more ticks are posted after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Drops any tick already queued, so nextPager cannot run after destruction.
		mTimerHandler.removeMessages(1);
		removeAllHttpHandler();
	}
}
