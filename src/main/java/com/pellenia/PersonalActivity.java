/*
 * Builds a user's profile page as a pull-to-refresh list whose header shows avatar, nickname,
 * province and earned medals and whose rows are that user's posts. Identity comes from intent
 * extras; loadPage downloads one page of profile data and post ids, the TopicActivity helpers turn
 * the ids into ordered Details, and loadDone clears the loading state and redraws. Page 1 loads on
 * open and on pull-down, later pages when the list is scrolled to its end, and only page 1
 * refreshes the header.
 */
package com.pellenia;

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
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人主页：头像、昵称、地区、已获得的勋章（点开是勋章对话框）和TA在社区发的帖子。
 * Profile and post ids come from the backend (action=personal), the posts from the community SDK.
 */
public class PersonalActivity extends NetworkActivity {
	/**
	 * Parallel to MEDAL_ICONS: the title at index i selects row i of icons.
	 */
	private static final String[] MEDAL_TITLES = { "三好学生", "播音主持", "晒单狂魔", "药信组长", "高产作家", "评论家",
			"社区文豪", "乐善好施", "点赞圣手", "服务明星", "药信土豪" };
	/**
	 * Each row holds three icons for ranks 1, 2 and 3, chosen by medalIcon.
	 */
	private static final int[][] MEDAL_ICONS = { { R.drawable.shxs_1, R.drawable.shxs_2, R.drawable.shxs_3 },
			{ R.drawable.byzc_1, R.drawable.byzc_2, R.drawable.byzc_3 },
			{ R.drawable.sdkm_1, R.drawable.sdkm_2, R.drawable.sdkm_3 },
			{ R.drawable.yxzz_1, R.drawable.yxzz_2, R.drawable.yxzz_3 },
			{ R.drawable.gczj_1, R.drawable.gczj_2, R.drawable.gczj_3 },
			{ R.drawable.plj_1, R.drawable.plj_2, R.drawable.plj_3 },
			{ R.drawable.sqwh_1, R.drawable.sqwh_2, R.drawable.sqwh_3 },
			{ R.drawable.lshs_1, R.drawable.lshs_2, R.drawable.lshs_3 },
			{ R.drawable.imagetong, R.drawable.imageyin, R.drawable.imagejin },
			{ R.drawable.fwmx_1, R.drawable.fwmx_2, R.drawable.fwmx_3 },
			{ R.drawable.yxth_1, R.drawable.yxth_2, R.drawable.yxth_3 } };

	/**
	 * Id of the logged-in user; compared with mUserId to tell whether this is the viewer's own
	 * page.
	 */
	private String mUserName = "";
	private String mVersion = "";
	private String mUserId = "";
	private String mNickname = "";
	private String mProvince = "";
	private String mAvatarUrl = "";

	/**
	 * Next page to request: 1 until the first load succeeds, then one past the last loaded page.
	 */
	private int mNewPage = 1;
	/**
	 * Page count from the server; 0 until a response arrives, which keeps scroll paging off.
	 */
	private int mTotalPage = 0;
	/**
	 * True while a request runs; loadPage returns at once while it is set, so overlapping scroll
	 * and refresh triggers start no second request.
	 */
	private boolean mLoading = false;
	private ArrayList<TopicActivity.Details> mFeedsList = new ArrayList<TopicActivity.Details>();

	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private View mHeadView;
	private View mFooterView;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pellenia_personal);
		mUserName = UtilsTool.getUserId(getApplicationContext());
		mVersion = UtilsTool.getVersion(getApplicationContext());
		// Missing extras become empty strings, so the later equals and TextUtils checks need no
		// null guard.
		mUserId = extra("userId");
		mNickname = extra("nickname");
		mProvince = extra("province");
		mAvatarUrl = extra("avatar");
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderpic)
				.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptionsPic = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96).showImageOnFail(R.drawable.loader96)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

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

		mListView = (PullToRefreshListView) findViewById(R.id.mian_list);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mHeadView = LayoutInflater.from(this).inflate(R.layout.pellenia_personal_head, null);
		// Header and footer are added as not selectable, so taps on them don't count as row
		// clicks.
		mListView.getRefreshableView().addHeaderView(mHeadView, null, false);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.loading_item, null);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		mFooterView.setVisibility(View.GONE);
		if (mUserId.equals(mUserName)) {
			((TextView) mHeadView.findViewById(R.id.feeds_title)).setText("我的帖子");
		}
		setHead();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		ILoadingLayout labels = mListView.getLoadingLayoutProxy(true, false);
		labels.setPullLabel("下拉刷新");
		labels.setReleaseLabel("松开更新");
		labels.setRefreshingLabel("正在刷新");
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1; the list is cleared only when that page's posts
				// arrive, so old rows stay visible until then.
				mNewPage = 1;
				loadPage();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getAdapter().getItem(position);
				if (o instanceof TopicActivity.Details) {
					TopicActivity.openFeed(PersonalActivity.this, (TopicActivity.Details) o);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row (the footer) is visible. mNewPage > 1
				// waits for page 1, and mTotalPage >= mNewPage stops after the last page: with
				// totalpage 3, pages 2 and 3 load, then mNewPage becomes 4 and scrolling does
				// nothing.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !mLoading && mNewPage > 1
						&& mTotalPage >= mNewPage) {
					mFooterView.setVisibility(View.VISIBLE);
					loadPage();
				}
			}
		});
		// This blocking dialog covers only the first load and is closed by LoadingDialog.hides in
		// loadDone.
		LoadingDialog.newInstance(this).show(true, true);
		loadPage();
	}

	private String extra(String name) {
		String s = getIntent().getStringExtra(name);
		return s == null ? "" : s;
	}

	private void setHead() {
		((TextView) mHeadView.findViewById(R.id.name_text)).setText(mNickname);
		TextView province = (TextView) mHeadView.findViewById(R.id.province_text);
		province.setText(mProvince);
		province.setVisibility(TextUtils.isEmpty(mProvince) ? View.GONE : View.VISIBLE);
		ImageLoader.getInstance().displayImage(TopicActivity.finalPic(mAvatarUrl),
				(ImageView) mHeadView.findViewById(R.id.avatar_image), mOptions);
	}

	/**
	 * wap/w.php?action=personal&target_phone=&lt;userId&gt;&page=N →
	 * {totalpage, nickname, photo, province, medals:[{title, rank, num, pic, tanpic}], feeds:[{feed_id, dashang_scores}]}
	 */
	private void loadPage() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		// The page number is captured so the callbacks act on the page that was requested, even if
		// a pull-down resets mNewPage in the meantime.
		final int page = mNewPage;
		String url = "http://api.community.example/wap/w.php?action=personal&target_phone=" + mUserId + "&page="
				+ page + "&version=" + mVersion + "&member_phone=" + mUserName;
		Http.doApiDownloading(url, getFilesDir().getAbsolutePath() + "/personal.json", this, new RequestCallBack<String>() {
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
				// When parseFeedIds returns null, totalpage and the header stay unchanged, but
				// fetchFeeds still runs with whatever ids were collected.
				JSONObject json = TopicActivity.parseFeedIds(responseInfo.result, ids, scores);
				if (json != null) {
					mTotalPage = json.optInt("totalpage");
					// Only the first page's response rebuilds the header and medals.
					if (page == 1) {
						parseProfile(json);
					}
				}
				TopicActivity.fetchFeeds(getApplicationContext(), ids, new TopicActivity.FeedsCallBack() {
					@Override
					public void onFeeds(JSONObject items) {
						// Page 1 replaces the list and later pages append; clearing here, once the
						// new posts are ready, keeps old rows on screen during a refresh.
						if (page == 1) {
							mFeedsList.clear();
						}
						for (TopicActivity.Details d : TopicActivity.orderFeeds(ids, scores, items)) {
							// 别人的匿名帖不在个人页显示
							if (d.custom == 0 || mUserId.equals(mUserName)) {
								mFeedsList.add(d);
							}
						}
						// mNewPage advances only here, so after a failure the same page is asked
						// for again: page 1 by pulling down, later pages by scrolling to the end.
						mNewPage = page + 1;
						loadDone();
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure also clears the flag, dialog and refresh indicator so the next refresh
				// or scroll can run.
				loadDone();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadDone() {
		mLoading = false;
		LoadingDialog.hides();
		mListView.onRefreshComplete();
		mFooterView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		// The empty hint sits in the header and shows whenever no post is listed, including after
		// a failed first load.
		mHeadView.findViewById(R.id.empty_text).setVisibility(mFeedsList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void parseProfile(JSONObject json) {
		// 调用方没带的资料用后台的
		if (TextUtils.isEmpty(mNickname) || mNickname.equals("匿名用户")) {
			// optString keeps the current nickname when the response has none; the placeholder
			// "匿名用户" is treated as missing too.
			mNickname = json.optString("nickname", mNickname);
		}
		// Avatar and province become empty strings when the response lacks them, and an empty
		// province hides its label in setHead.
		if (TextUtils.isEmpty(mAvatarUrl)) {
			mAvatarUrl = json.optString("photo");
		}
		if (TextUtils.isEmpty(mProvince)) {
			mProvince = json.optString("province");
		}
		setHead();
		LinearLayout medalLayout = (LinearLayout) mHeadView.findViewById(R.id.medal_layout);
		// Old medal views are removed first so a pull-down reload of page 1 doesn't duplicate
		// them.
		medalLayout.removeAllViews();
		JSONArray medals = json.optJSONArray("medals");
		for (int i = 0; medals != null && i < medals.length(); i++) {
			final JSONObject m = medals.optJSONObject(i);
			// A medal counts as earned when it has a positive rank or its own picture; this also
			// means medalIcon, reached only when pic is empty, always gets a rank of at least 1.
			if (m == null || (m.optInt("rank") <= 0 && TextUtils.isEmpty(m.optString("pic")))) {
				continue;// 只显示已获得的勋章
			}
			View item = LayoutInflater.from(this).inflate(R.layout.pellenia_medal_item, medalLayout, false);
			ImageView image = (ImageView) item.findViewById(R.id.medal_image);
			((TextView) item.findViewById(R.id.medal_text)).setText(m.optString("title"));
			if (!TextUtils.isEmpty(m.optString("pic"))) {
				ImageLoader.getInstance().displayImage(m.optString("pic"), image, mOptionsPic);
			} else {
				image.setImageResource(medalIcon(m.optString("title"), m.optInt("rank")));
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMedal(m);
				}
			});
			medalLayout.addView(item);
		}
		mHeadView.findViewById(R.id.medal_lay).setVisibility(medalLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}

	private int medalIcon(String title, int rank) {
		for (int i = 0; i < MEDAL_TITLES.length; i++) {
			if (MEDAL_TITLES[i].equals(title)) {
				// Ranks above 3 use the top icon: rank 5 gives Math.min(5, 3) - 1 = 2, the third
				// column; a title not in MEDAL_TITLES falls through to loader96.
				return MEDAL_ICONS[i][Math.min(rank, 3) - 1];
			}
		}
		return R.drawable.loader96;
	}

	/**
	 * 带图片的勋章用ExamJlDialog，其余按等级和累计数显示ThinkChangeDialogs。
	 */
	private void showMedal(JSONObject m) {
		// Both dialogs are made non-cancelable, so back and outside taps do not dismiss them.
		if (!TextUtils.isEmpty(m.optString("pic"))) {
			ExamJlDialog dialog = new ExamJlDialog(this, R.style.MyDialog, m.optString("title"), m.optString("pic"),
					m.optString("tanpic"));
			dialog.setCancelable(false);
			dialog.show();
		} else {
			ThinkChangeDialogs dialog = new ThinkChangeDialogs(this, R.style.MyDialog, true, m.optString("title"),
					m.optInt("rank"), m.optInt("num"));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFeedsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFeedsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views come from TopicActivity.getFeedView, which receives the recycled
			// convertView and both image option sets.
			return TopicActivity.getFeedView(PersonalActivity.this, mFeedsList.get(position), convertView, mOptions,
					mOptionsPic);
		}
	}
}
