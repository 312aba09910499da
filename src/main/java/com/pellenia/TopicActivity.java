/*
 * Shows one topic as a header (banner, icon, title, subtitle, tabs) above a pull-to-refresh list
 * that switches between the topic's posts (tab 0) and the user's collected posts in the topic (tab
 * 1). loadPage downloads one page of feed ids and reward totals from the backend, fetchFeeds asks
 * the community SDK for those posts, and orderFeeds turns the SDK items into Details in the
 * backend's order; loadDone then clears the busy flag and redraws. The per-tab arrays mNewPage,
 * mTotalPage and mLoading hold paging state, so the two tabs page independently. The static
 * mDetailsList and mListAdapter are shared with other screens, so onResume and onActivityResult
 * point them back at this instance's list and adapter.
 */
package com.pellenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题页：banner、标题、副标题作为列表头，下面是话题的帖子（正在发送的排在最前）或本话题里我收藏的帖子。
 * Feed ids and reward totals come from the backend (huati_feeds / huati_collectfeeds), the posts
 * themselves from the community SDK (fetchFeedsWithIds).
 */
public class TopicActivity extends NetworkActivity {
	public static final int REQUSET_OK = 100;// 发帖成功（带mJson）
	public static final int REQUSET_xq = 200;// 文章已删除（带position）
	public static final int REQUSET_ZF = 1234;// 转发成功（带mJson2）
	private static final int REQUEST_PUBLISH = 1;
	private static final int REQUEST_DETAILS = 2;
	/**
	 * Prefix for every intent extra read through getExtra; for example the topic id is read from
	 * EXTRA + "TOPID".
	 */
	private static final String EXTRA = "com.solrenix.app.TopicActivity.";

	/**
	 * 帖子页签的列表，包括正在发送的帖子；ArticleDetailsActivity按position读取发送中的帖子，BBSPost发送成功后调用mDetailsNew。
	 */
	public static List<Details> mDetailsList = new ArrayList<Details>();
	public static String mNackName = "";// 当前用户昵称
	public static String mAvatar = "";// 当前用户头像
	/**
	 * Adapter that the static mDetailsNew notifies, since that method has no activity instance of
	 * its own; onDestroy clears it only while it still belongs to this activity.
	 */
	private static BaseAdapter mListAdapter;

	private String mUserName = "";
	private String mVersion = "";
	private String mTopicId = "";
	/**
	 * "1" shows the header's anonymous label and is forwarded as ANONYMITYCHOSE to the publish and
	 * detail screens.
	 */
	private String mAnony = "0";
	private String mBannerUrl = "";
	private String mIconUrl = "";
	private String mTitle = "";
	private String mSubtitle = "";
	private String mRankUrl = "";
	/**
	 * "1" means only the topic id came in, so the first parsed list reply fills the header fields;
	 * it is then reset to "0" so later pages don't overwrite them.
	 */
	private String mMark = "0";

	private List<Details> mFeeds;// 本页的帖子列表，回到本页时重新设为mDetailsList
	/**
	 * Tab 1 list; it stays empty until the collect tab is first opened.
	 */
	private ArrayList<Details> mCollectList = new ArrayList<Details>();
	private int mTab = 0;// 0 帖子 1 收藏
	/**
	 * Next page to request for each tab, indexed by mTab; reset to 1 on pull-to-refresh and
	 * advanced after each successful page.
	 */
	private int[] mNewPage = { 1, 1 };
	/**
	 * totalpage from the last parsed reply for each tab; the scroll listener stops requesting once
	 * mNewPage passes it.
	 */
	private int[] mTotalPage = { 0, 0 };
	/**
	 * Per-tab in-flight guard: loadPage returns early while it is set, and loadDone clears it on
	 * both success and failure.
	 */
	private boolean[] mLoading = { false, false };
	/**
	 * Set on the first switch to tab 1 so the collect list is requested once from showTab; later
	 * reloads come from pull-to-refresh or scrolling.
	 */
	private boolean mCollectLoaded = false;

	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private View mHeadView;
	private View mFooterView;
	private TextView mEmptyText;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pellenia_topic);
		mUserName = UtilsTool.getUserId(getApplicationContext());
		mVersion = UtilsTool.getVersion(getApplicationContext());
		mTopicId = getExtra("TOPID");
		mMark = getExtra("TOPICMARK");
		// getExtra returns "" rather than null, so a missing extra falls back to "0" here.
		mAnony = TextUtils.isEmpty(getExtra("ANONYMITYCHOSE")) ? "0" : getExtra("ANONYMITYCHOSE");
		mBannerUrl = getExtra("BANNERURL");
		mIconUrl = getExtra("URL");
		mTitle = getExtra("TITTLE");
		mSubtitle = getExtra("SUBTITTLE");
		mRankUrl = getExtra("RANKID");
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderpic)
				.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptionsPic = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96).showImageOnFail(R.drawable.loader96)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// readUser must run before readQueue, because parseQueueEntry copies mNackName and mAvatar
		// into each queued post.
		readUser();
		// 本话题还在发送队列里的帖子排在最前
		mFeeds = mDetailsList = new ArrayList<Details>();
		readQueue();

		RelativeLayout toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		TextView titlename = (TextView) findViewById(R.id.titlename);
		CommunityXMLColor.setXMLColor(toolsTop, leftarrow, titlename);
		findViewById(R.id.arrowView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.publish_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicActivity.this, PublishActivity.class);
				it.putExtra("topic_id", mTopicId);
				it.putExtra("ANONYMITYCHOSE", mAnony);
				startActivityForResult(it, REQUEST_PUBLISH);
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.mian_list);
		// Only the pull-from-start gesture is enabled; later pages come from the scroll listener,
		// not from a pull-up.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mHeadView = LayoutInflater.from(this).inflate(R.layout.pellenia_topic_head, null);
		// The header is not selectable and holds the tabs, empty text and banner, so they scroll
		// with the list.
		mListView.getRefreshableView().addHeaderView(mHeadView, null, false);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.loading_item, null);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		// The footer stays hidden until the scroll listener starts a next-page load; loadDone
		// hides it again.
		mFooterView.setVisibility(View.GONE);
		mEmptyText = (TextView) mHeadView.findViewById(R.id.empty_text);
		CommunityXMLColor.setTopicHeadColor((RelativeLayout) mHeadView.findViewById(R.id.topic_banner_layout),
				(TextView) findViewById(R.id.post_text), (ImageView) findViewById(R.id.post_image));
		setHead();
		mHeadView.findViewById(R.id.rank_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilsTool.openUrl(TopicActivity.this, mRankUrl, "排行榜", 0, "0", "", "");
			}
		});
		mHeadView.findViewById(R.id.tab_feeds).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		mHeadView.findViewById(R.id.tab_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		mAdapter = new MyAdapter();
		// Registered here so mDetailsNew can redraw this list when a queued post finishes sending.
		mListAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
		ILoadingLayout labels = mListView.getLoadingLayoutProxy(true, false);
		labels.setPullLabel("下拉刷新");
		labels.setReleaseLabel("松开更新");
		labels.setRefreshingLabel("正在刷新");
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts the visible tab at page 1; the page-1 reply then replaces that tab's
				// loaded posts in onFeeds.
				mNewPage[mTab] = 1;
				loadPage(mTab);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the header rows too, so the item is read from the view's own
				// adapter; the header yields no Details and is skipped by the instanceof check.
				Object o = parent.getAdapter().getItem(position);
				if (o instanceof Details) {
					openDetails((Details) o);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部且还有下一页时加载
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !mLoading[mTab]
						&& mNewPage[mTab] > 1 && mTotalPage[mTab] >= mNewPage[mTab]) {
					mFooterView.setVisibility(View.VISIBLE);
					loadPage(mTab);
				}
			}
		});
		// showTab(0) only selects the tab and redraws; the first page is requested below with the
		// loading dialog, which loadDone hides.
		showTab(0);
		LoadingDialog.newInstance(this).show(true, true);
		loadPage(0);
	}

	/**
	 * Reads EXTRA + name and turns an absent extra into "" so the string fields never hold null.
	 */
	private String getExtra(String name) {
		String s = getIntent().getStringExtra(EXTRA + name);
		return s == null ? "" : s;
	}

	/**
	 * 当前用户的昵称和头像（登录时下载的&lt;userid&gt;.json）
	 */
	private void readUser() {
		JSONObject json = UtilsTool.getJSONObjectFromCacheFile(mUserName + ".json", getApplicationContext());
		if (json != null) {
			mNackName = json.optString("nickname");
			mAvatar = json.optString("photo");
			if (!TextUtils.isEmpty(mAvatar)) {
				// Only a non-empty photo is expanded by getFinalPicUrl, so an empty photo leaves
				// mAvatar empty.
				mAvatar = UtilsTool.getFinalPicUrl(mAvatar);
			}
		}
	}

	/**
	 * 发送队列（mBBStopicQueue.json）里本话题尚未发出的帖子
	 */
	private void readQueue() {
		JSONObject json = UtilsTool.getJSONObjectFromCacheFile("mBBStopicQueue.json", getApplicationContext());
		// A missing cache file or details array leaves the list unchanged.
		JSONArray details = json == null ? null : json.optJSONArray("details");
		for (int i = 0; details != null && i < details.length(); i++) {
			JSONObject k = details.optJSONObject(i);
			// Keeps only this topic's entries whose feedid is still empty; an entry with a feedid
			// has been sent and is expected to arrive through the backend list instead.
			if (k != null && mTopicId.equals(k.optString("topic_id")) && TextUtils.isEmpty(k.optString("feedid"))) {
				mDetailsList.add(parseQueueEntry(k));
			}
		}
	}

	/**
	 * Fills the header from the topic fields; called from onCreate and again when a list reply
	 * supplies the topic for an id-only entry. The title bar keeps its layout text when mTitle is
	 * empty.
	 */
	private void setHead() {
		TextView titlename = (TextView) findViewById(R.id.titlename);
		if (!TextUtils.isEmpty(mTitle)) {
			titlename.setText(mTitle);
		}
		((TextView) mHeadView.findViewById(R.id.topic_title)).setText(mTitle);
		((TextView) mHeadView.findViewById(R.id.topic_subtitle)).setText(mSubtitle);
		mHeadView.findViewById(R.id.nimingtext).setVisibility(mAnony.equals("1") ? View.VISIBLE : View.GONE);
		mHeadView.findViewById(R.id.rank_text).setVisibility(TextUtils.isEmpty(mRankUrl) ? View.GONE : View.VISIBLE);
		DisplayImageOptions banner = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader720)
				.showImageForEmptyUri(R.drawable.loader720).showImageOnFail(R.drawable.loader720)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// finalPic turns an empty url into "", so the image loader shows the loader720 empty-uri
		// image.
		ImageLoader.getInstance().displayImage(finalPic(mBannerUrl), (ImageView) mHeadView.findViewById(R.id.banner_image), banner);
		ImageLoader.getInstance().displayImage(finalPic(mIconUrl), (ImageView) mHeadView.findViewById(R.id.topic_icon), mOptionsPic);
	}

	/**
	 * Changing tabs only changes which list MyAdapter reads; both lists stay in memory, so
	 * switching back to tab 0 shows its posts without a reload.
	 */
	private void showTab(int tab) {
		mTab = tab;
		((TextView) mHeadView.findViewById(R.id.tab_feeds)).setTextColor(tab == 0 ? CommunityXMLColor.mTopicTabTvColor : 0xff999999);
		((TextView) mHeadView.findViewById(R.id.tab_collect)).setTextColor(tab == 1 ? CommunityXMLColor.mTopicTabTvColor : 0xff999999);
		// mCollectLoaded is set before loadPage, so a second tap on the collect tab while the
		// request runs does not trigger another first load.
		if (tab == 1 && !mCollectLoaded) {
			mCollectLoaded = true;
			loadPage(1);
		}
		refreshList();
	}

	private List<Details> list(int tab) {
		return tab == 0 ? mFeeds : mCollectList;
	}

	private void refreshList() {
		mAdapter.notifyDataSetChanged();
		mEmptyText.setText(mTab == 0 ? "暂无帖子" : "暂无收藏");
		// The empty text appears only when the list is empty and no request for that tab is
		// running, so it does not flash during the first load.
		mEmptyText.setVisibility(list(mTab).size() == 0 && !mLoading[mTab] ? View.VISIBLE : View.GONE);
	}

	/**
	 * 帖子页签：wap/w.php?action=huati_feeds，收藏页签：action=huati_collectfeeds；回复里只有帖子id和打赏数。
	 */
	private void loadPage(final int tab) {
		// One request per tab at a time; a second call while mLoading[tab] is set, such as a
		// scroll during pull-to-refresh, is dropped rather than queued.
		if (mLoading[tab]) {
			return;
		}
		mLoading[tab] = true;
		// page is captured now because mNewPage[tab] only advances inside the SDK callback;
		// onFeeds uses it to tell a refresh (page 1) from an append.
		final int page = mNewPage[tab];
		String action = tab == 0 ? "huati_feeds" : "huati_collectfeeds";
		String url = "http://api.community.example/wap/w.php?action=" + action + "&topic_id=" + mTopicId
				+ "&page=" + page + "&version=" + mVersion + "&member_phone=" + mUserName;
		// Each action downloads to its own file under getFilesDir, so the two tabs write different
		// targets.
		String target = getFilesDir().getAbsolutePath() + "/topic" + action + ".json";
		Http.doApiDownloading(url, target, this, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final List<String> ids = new ArrayList<String>();
				final Map<String, Integer> scores = new HashMap<String, Integer>();
				// ids keeps the backend's order and scores maps each id to its reward total. A
				// non-JSON reply gives null, leaving totalpage unchanged; with no ids fetchFeeds
				// then calls back at once.
				JSONObject json = parseFeedIds(responseInfo.result, ids, scores);
				if (json != null) {
					mTotalPage[tab] = json.optInt("totalpage");
					JSONObject topic = json.optJSONObject("topic");
					if (topic != null && mMark.equals("1")) {
						// 从外部链接进来时只有话题id
						mTitle = topic.optString("title");
						mSubtitle = topic.optString("subtitle");
						mBannerUrl = topic.optString("back_pic");
						mIconUrl = topic.optString("icon");
						mRankUrl = topic.optString("ranking_url");
						// Any niming value other than "1" is stored as "0".
						mAnony = topic.optString("niming").equals("1") ? "1" : "0";
						mMark = "0";
						setHead();
					}
				}
				fetchFeeds(getApplicationContext(), ids, new FeedsCallBack() {
					@Override
					public void onFeeds(JSONObject items) {
						List<Details> list = list(tab);
						if (page == 1) {
							// 刷新时保留正在发送的帖子
							for (int i = list.size() - 1; i >= 0; i--) {
								// Walks backwards so remove(i) does not shift entries not yet
								// checked; entries with detail 1 (posts still sending) survive,
								// and the fresh page is appended after them.
								if (list.get(i).detail == 0) {
									list.remove(i);
								}
							}
						}
						list.addAll(orderFeeds(ids, scores, items));
						// The page counter advances even when the SDK returned fewer posts than
						// ids, because paging follows the backend's id list.
						mNewPage[tab] = page + 1;
						loadDone(tab);
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure mNewPage is not advanced, so the next scroll or pull requests the
				// same page again.
				loadDone(tab);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Common end for success and failure; the busy flag is cleared before refreshList so the empty
	 * text can be shown.
	 */
	private void loadDone(int tab) {
		mLoading[tab] = false;
		LoadingDialog.hides();
		mListView.onRefreshComplete();
		mFooterView.setVisibility(View.GONE);
		refreshList();
	}

	private void openDetails(Details d) {
		Intent it = new Intent(this, ArticleDetailsActivity.class);
		it.putExtra("feedid", d.feedid);
		it.putExtra("custom", d.custom);
		it.putExtra("dashang_scores", d.dashang);
		it.putExtra("detail", d.detail);
		// Index in the visible tab's list, sent as a string; onActivityResult parses it back to
		// find the same Details.
		it.putExtra("position", "" + list(mTab).indexOf(d));
		// The detail screen is told anonymous when the topic is anonymous or this post's custom is
		// 2.
		it.putExtra("ANONYMITYCHOSE", (mAnony.equals("1") || d.custom == 2) ? "1" : "0");
		it.putExtra("mShanchu", d.mShanchu);
		// Tells onActivityResult that the result belongs to mCollectList.
		it.putExtra("mTopicDe", mTab == 1);
		if (mTab == 1) {
			it.putExtra("collection", "1234");
		}
		startActivityForResult(it, REQUEST_DETAILS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other screens may have repointed the shared list and adapter; restoring them first makes
		// mDetailsNew and the edits below act on this instance.
		mDetailsList = mFeeds;
		mListAdapter = mAdapter;
		if (data == null) {
			return;
		}
		try {
			if (resultCode == REQUSET_OK) {
				// 新帖进入发送队列，先以“正在发送”显示
				mDetailsList.add(0, parseQueueEntry(new JSONObject(data.getStringExtra("mJson"))));
				showTab(0);
				mListView.getRefreshableView().setSelection(0);
				return;
			}
			if (resultCode == REQUSET_ZF) {
				// 转发出的新帖；原帖同时多了一条评论，重新取第一页的计数
				mDetailsList.add(0, parseFeed(new JSONObject(data.getStringExtra("mJson2"))));
				refreshList();
				// The page-1 reload removes every detail-0 entry from tab 0, this inserted one
				// included, and refills from the backend, keeping only posts still sending.
				mNewPage[0] = 1;
				loadPage(0);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		int position = -1;
		try {
			// A missing or non-numeric position leaves -1, which the range check below rejects.
			position = Integer.parseInt(data.getStringExtra("position"));
		} catch (Exception e) {
		}
		// 3 只在收藏页签打开时返回（取消收藏）
		List<Details> list = (resultCode == 3 || data.getBooleanExtra("mTopicDe", false)) ? mCollectList : mDetailsList;
		if (position < 0 || position >= list.size()) {
			return;
		}
		Details d = list.get(position);
		// resultCode 1 copies back the reward, like and comment counts, keeping each old value
		// when its extra is absent.
		if (resultCode == 1) {
			d.dashang = data.getIntExtra("dashang", d.dashang);
			d.like = data.getIntExtra("like", d.like);
			d.comment = data.getIntExtra("comment", d.comment);
		} else if (resultCode == 3) {
			list.remove(position);
		} else if (resultCode == REQUSET_xq) {
			list.remove(position);
			// 另一个页签里的同一篇也去掉
			List<Details> other = list == mDetailsList ? mCollectList : mDetailsList;
			// Matches by feedid because the same post can sit at a different index in the other
			// tab; walking backwards keeps removal indexes valid.
			for (int i = other.size() - 1; i >= 0; i--) {
				if (other.get(i).feedid.equals(d.feedid)) {
					other.remove(i);
				}
			}
		}
		refreshList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a screen that reassigned the shared list and adapter makes this instance
		// the target of mDetailsNew again.
		mDetailsList = mFeeds;
		mListAdapter = mAdapter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared adapter only if it is still this one, so another instance's adapter is
		// left in place.
		if (mListAdapter == mAdapter) {
			mListAdapter = null;
		}
	}

	/**
	 * BBSPost发送成功后调用：entryJson是发送队列的条目（已带feedid），index是mDetailsList中的位置。
	 */
	public static void mDetailsNew(String entryJson, int index) {
		try {
			JSONObject k = new JSONObject(entryJson);
			// Only an entry still marked as sending is updated; an out-of-range index or an entry
			// already sent leaves the list as it is. Example: index 0 with detail 1 takes the
			// entry's feedid and detail 0, so its row switches from the sending text to its time.
			if (index >= 0 && index < mDetailsList.size() && mDetailsList.get(index).detail != 0) {
				mDetailsList.get(index).feedid = k.getString("feedid");
				mDetailsList.get(index).detail = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The redraw runs even when no entry changed; the adapter is null once its activity has
		// been destroyed.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表中的一篇帖子。time/feedText/province/image_url1..9 也是发送中帖子的预览数据（本地图片路径）。
	 */
	public static class Details {
		public String feedid = "";
		public String time = "";
		public String feedText = "";
		public String province = "";
		/**
		 * Raw local paths of a queued post's images, "" for unused slots; the rows themselves draw
		 * from images.
		 */
		public String image_url1 = "", image_url2 = "", image_url3 = "", image_url4 = "", image_url5 = "",
				image_url6 = "", image_url7 = "", image_url8 = "", image_url9 = "";
		public int detail = 0;// 1 正在发送
		public String name = "";
		public String avatar = "";
		/**
		 * getFeedView hides the name and avatar when this is 1 or 2; openDetails and openFeed pass
		 * anonymous only for 2.
		 */
		public int custom = 0;// anony
		public String topic = "";
		public String origin = "";// 转发的原文
		public String mShanchu = "0";// 1 本帖已删 2 原文已删
		public int like = 0, comment = 0, dashang = 0;
		/**
		 * Display urls read by getFeedView, which shows at most the first three.
		 */
		public List<String> images = new ArrayList<String>();
	}

	/**
	 * 发送队列条目：{province, feedid, time, feedText, topic_id, anony, imageList:[{imageUrl}]}
	 */
	private static Details parseQueueEntry(JSONObject k) {
		Details d = new Details();
		// detail 1 marks a post still being sent; the page-1 refresh in loadPage keeps such
		// entries.
		d.detail = 1;
		d.time = k.optString("time");
		d.feedText = k.optString("feedText");
		d.province = k.optString("province");
		d.custom = k.optInt("anony");
		// Queued posts belong to the current user, so the name and avatar come from the static
		// fields readUser filled.
		d.name = mNackName;
		d.avatar = mAvatar;
		JSONArray imgs = k.optJSONArray("imageList");
		String[] p = new String[9];
		for (int i = 0; i < 9; i++) {
			JSONObject img = imgs == null ? null : imgs.optJSONObject(i);
			p[i] = img == null ? "" : img.optString("imageUrl");
			if (!TextUtils.isEmpty(p[i])) {
				d.images.add("file://" + p[i]);
			}
		}
		d.image_url1 = p[0];
		d.image_url2 = p[1];
		d.image_url3 = p[2];
		d.image_url4 = p[3];
		d.image_url5 = p[4];
		d.image_url6 = p[5];
		d.image_url7 = p[6];
		d.image_url8 = p[7];
		d.image_url9 = p[8];
		return d;
	}

	/**
	 * 社区SDK返回的帖子JSON（id, content, create_time, custom{anony}, status, creator{name, icon_url{240}},
	 * location{name}, topics[{name}], image_urls[{750}], likes_count, comments_count, origin_feed）
	 */
	static Details parseFeed(JSONObject j) {
		Details d = new Details();
		d.feedid = j.optString("id");
		d.feedText = j.optString("content");
		d.time = j.optString("create_time");
		d.like = j.optInt("likes_count");
		d.comment = j.optInt("comments_count");
		// custom, creator, location and origin_feed may arrive as objects or as JSON text; toJSON
		// accepts both and gives null otherwise.
		JSONObject custom = toJSON(j.opt("custom"));
		d.custom = custom == null ? 0 : custom.optInt("anony");
		// A status of 2 or more sets mShanchu "1", and getFeedView then shows the deleted notice
		// instead of the text.
		if (j.optInt("status") >= 2) {
			d.mShanchu = "1";
		}
		JSONObject creator = toJSON(j.opt("creator"));
		if (creator != null) {
			d.name = creator.optString("name");
			JSONObject icon = toJSON(creator.opt("icon_url"));
			d.avatar = icon == null ? "" : icon.optString("240");
		}
		JSONObject location = toJSON(j.opt("location"));
		d.province = location == null ? "" : location.optString("name");
		JSONArray topics = j.optJSONArray("topics");
		if (topics != null && topics.length() > 0) {
			// Only the first topic's name is kept.
			d.topic = topics.optJSONObject(0) == null ? "" : topics.optJSONObject(0).optString("name");
		}
		JSONArray imgs = j.optJSONArray("image_urls");
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			JSONObject img = imgs.optJSONObject(i);
			if (img != null) {
				// Prefers the 750 size and falls back to origin when that key is absent.
				d.images.add(img.has("750") ? img.optString("750") : img.optString("origin"));
			}
		}
		JSONObject org = toJSON(j.opt("origin_feed"));
		if (org != null) {
			// A deleted original sets mShanchu to "2", replacing a "1" set above for the post
			// itself.
			if (org.optInt("status") >= 2) {
				d.mShanchu = "2";
				d.origin = "原文已被作者删除";
			} else {
				JSONObject orgCreator = toJSON(org.opt("creator"));
				JSONObject orgCustom = toJSON(org.opt("custom"));
				String name = orgCreator == null ? "" : orgCreator.optString("name");
				// Any non-zero anony hides the original author's name; the result reads like
				// "@name：content".
				if (orgCustom != null && orgCustom.optInt("anony") != 0) {
					name = "匿名用户";
				}
				d.origin = "@" + name + "：" + org.optString("content");
			}
		}
		return d;
	}

	/**
	 * Returns a JSONObject as is, parses the text form of anything else (for example a JSON
	 * string), and gives null for null or unparsable values, so callers only test for null.
	 */
	private static JSONObject toJSON(Object o) {
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		try {
			return o == null ? null : new JSONObject(o.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/** 打开一条帖子的详情（个人主页、搜索结果共用） */
	static void openFeed(Activity activity, Details d) {
		Intent it = new Intent(activity, ArticleDetailsActivity.class);
		it.putExtra("feedid", d.feedid);
		it.putExtra("custom", d.custom);
		it.putExtra("dashang_scores", d.dashang);
		it.putExtra("ANONYMITYCHOSE", d.custom == 2 ? "1" : "0");
		it.putExtra("mShanchu", d.mShanchu);
		// Unlike openDetails, this starts the screen without a request code and sends no position,
		// so no result comes back to update a list.
		activity.startActivity(it);
	}

	/**
	 * Null or empty urls stay ""; anything else goes through getFinalPicUrl.
	 */
	static String finalPic(String url) {
		return TextUtils.isEmpty(url) ? "" : UtilsTool.getFinalPicUrl(url);
	}

	/**
	 * 后台列表回复：{totalpage:int, feeds:[{feed_id, dashang_scores:int}]}；非JSON时返回null。
	 */
	static JSONObject parseFeedIds(String v, List<String> ids, Map<String, Integer> scores) {
		try {
			JSONObject j = new JSONObject(v);
			JSONArray feeds = j.optJSONArray("feeds");
			for (int i = 0; feeds != null && i < feeds.length(); i++) {
				JSONObject k = feeds.optJSONObject(i);
				// Entries without a feed_id are skipped; a repeated feed_id appears twice in ids
				// while scores keeps the last value.
				if (k != null && !TextUtils.isEmpty(k.optString("feed_id"))) {
					ids.add(k.optString("feed_id"));
					scores.put(k.optString("feed_id"), k.optInt("dashang_scores"));
				}
			}
			// The whole reply is returned so the caller can read totalpage and topic.
			return j;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Receives the SDK response JSON, or null when there were no ids or no response; orderFeeds
	 * accepts null.
	 */
	interface FeedsCallBack {
		void onFeeds(JSONObject items);
	}

	/**
	 * 按id向社区SDK取帖子；没有id时直接回调。
	 */
	static void fetchFeeds(Context context, List<String> ids, final FeedsCallBack callBack) {
		// With no ids the callback runs at once on the caller's thread, so loadPage still reaches
		// loadDone without an SDK round trip.
		if (ids.size() == 0) {
			callBack.onFeeds(null);
			return;
		}
		CommunityFactory.getCommSDK(context).fetchFeedsWithIds(ids, new Listeners.FetchListener<FeedsResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(FeedsResponse response) {
				callBack.onFeeds(response == null ? null : response.mJsonObject);
			}
		});
	}

	/**
	 * 按后台给的顺序排列SDK返回的帖子；SDK里已没有的帖子不显示。
	 */
	static List<Details> orderFeeds(List<String> ids, Map<String, Integer> scores, JSONObject json) {
		// Indexes SDK items by id, then walks ids so the output follows the backend's order.
		// Example: ids [a, b, c] with items for c and a gives [a, c]; b is dropped, and each
		// reward comes from scores, or 0 when absent.
		Map<String, JSONObject> items = new HashMap<String, JSONObject>();
		JSONArray arr = json == null ? null : json.optJSONArray("items");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject k = arr.optJSONObject(i);
			if (k != null) {
				items.put(k.optString("id"), k);
			}
		}
		List<Details> result = new ArrayList<Details>();
		for (String id : ids) {
			if (items.containsKey(id)) {
				Details d = parseFeed(items.get(id));
				d.dashang = scores.containsKey(id) ? scores.get(id) : 0;
				result.add(d);
			}
		}
		return result;
	}

	/**
	 * Views of one row, stored as the row's tag so a recycled row skips findViewById.
	 */
	private static class FeedHolder {
		ImageView head, pic1, pic2, pic3;
		TextView name, time, province, content, origin, topic, count;
		LinearLayout pics;
	}

	/**
	 * 帖子列表的一行（R.layout.pellenia_feed_item），话题页、个人页和搜索页共用。
	 */
	static View getFeedView(Context context, Details d, View convertView, DisplayImageOptions options,
			DisplayImageOptions optionsPic) {
		FeedHolder h;
		// A recycled view is reused only when its tag is a FeedHolder; any other view is replaced
		// by a fresh inflate.
		if (convertView == null || !(convertView.getTag() instanceof FeedHolder)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pellenia_feed_item, null);
			h = new FeedHolder();
			h.head = (ImageView) convertView.findViewById(R.id.headpic_image);
			h.name = (TextView) convertView.findViewById(R.id.user_text);
			h.time = (TextView) convertView.findViewById(R.id.time_text);
			h.province = (TextView) convertView.findViewById(R.id.province_text);
			h.content = (TextView) convertView.findViewById(R.id.content_text);
			h.origin = (TextView) convertView.findViewById(R.id.origin_text);
			h.pics = (LinearLayout) convertView.findViewById(R.id.pics_layout);
			h.pic1 = (ImageView) convertView.findViewById(R.id.pic1);
			h.pic2 = (ImageView) convertView.findViewById(R.id.pic2);
			h.pic3 = (ImageView) convertView.findViewById(R.id.pic3);
			h.topic = (TextView) convertView.findViewById(R.id.topic_text);
			h.count = (TextView) convertView.findViewById(R.id.count_text);
			convertView.setTag(h);
		} else {
			h = (FeedHolder) convertView.getTag();
		}
		boolean anony = d.custom == 1 || d.custom == 2;
		h.name.setText(anony ? "匿名用户" : d.name);
		h.name.setTextColor(CommunityXMLColor.mTopicTvColor);
		if (anony) {
			// Anonymous rows get the placeholder image instead of loading an avatar, so a recycled
			// row does not keep the previous avatar.
			h.head.setImageResource(R.drawable.loaderpic);
		} else {
			ImageLoader.getInstance().displayImage(d.avatar, h.head, options);
		}
		h.time.setText(d.detail != 0 ? "正在发送..." : UtilsTool.getDateString(d.time));
		h.province.setText(d.province);
		h.content.setText(d.mShanchu.equals("1") ? "该文章已被作者删除" : d.feedText);
		h.origin.setText(d.origin);
		h.origin.setVisibility(TextUtils.isEmpty(d.origin) ? View.GONE : View.VISIBLE);
		// Only three thumbnails exist; further images are not shown, and unused slots are hidden,
		// which also clears slots left over from a recycled row.
		ImageView[] pics = { h.pic1, h.pic2, h.pic3 };
		for (int i = 0; i < pics.length; i++) {
			if (i < d.images.size()) {
				pics[i].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(d.images.get(i), pics[i], optionsPic);
			} else {
				pics[i].setVisibility(View.GONE);
			}
		}
		h.pics.setVisibility(d.images.size() == 0 ? View.GONE : View.VISIBLE);
		h.topic.setText(TextUtils.isEmpty(d.topic) ? "" : "#" + d.topic + "#");
		h.topic.setTextColor(CommunityXMLColor.mTopicTabTvColor);
		h.count.setText("赞 " + d.like + "   评论 " + d.comment + "   打赏 " + d.dashang);
		h.count.setTextColor(CommunityXMLColor.mArticleCommentTvColor);
		return convertView;
	}

	/**
	 * Reads whichever list mTab selects at call time, so a tab change only needs
	 * notifyDataSetChanged; item ids are positions.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list(mTab).size();
		}

		@Override
		public Object getItem(int position) {
			return list(mTab).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getFeedView(TopicActivity.this, list(mTab).get(position), convertView, mOptions, mOptionsPic);
		}
	}
}
