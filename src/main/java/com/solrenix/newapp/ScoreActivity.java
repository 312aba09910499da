/*
 * Shows the signed-in user's score summary and a paged history of score changes, reading the user
 * id from the "userid" preferences. On creation it first parses the cached page-one file, then
 * downloads page 1; scrolling to the bottom downloads later pages until the server's total page
 * count is reached. Each download runs in getJsonTask, whose onPostExecute parses the result into
 * mScoreItem, updates the summary views and advances mNewPage. mRefresh keeps a second page
 * request from starting while one is pending, and mLoadingFlag adds a trailing loading row to the
 * list.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends NetworkActivity {

	private DisplayImageOptions mOptions;
	private RelativeLayout mNoScoreText;
	private String mUsername;
	private View contactsLayout;
	private View mArrowView;
	/**
	 * When true, MyAdapter reports one extra row past the data, drawn as the loading_item layout.
	 */
	private Boolean mLoadingFlag = false;// 判断最后一项是否加载更多
	private MyAdapter mAdapter;// listview适配器
	private ListView mListview;
	/**
	 * Set to false when a page request starts and back to true in onPostExecute, so the scroll
	 * listener starts at most one page request at a time.
	 */
	private Boolean mRefresh = true;
	private ProgressBar mRefreshBar;// 刷新进度条
	private TextView mRank;// 排名
	private TextView mHave;// 可用小薯条
	private TextView mExchange;// 兑换
	/**
	 * Request code for GiftActivity; onActivityResult only reads COSTSCORE when this code comes
	 * back together with RESULT_COST.
	 */
	public static final int REQUEST_COST = 18; //消费积分请求
	public static final int RESULT_COST = 17; //返回结果
	public static final String MYSCORE = "com.solrenix.app.scoreactivity.myscore"; //我的小薯条
	public static final String COSTSCORE = "com.solrenix.app.scoreactivity.costscore"; //果粉消费积分
	private TextView mTodayScore;// 打赏增加
	private TextView mTotalScore;// 累计获得
	/**
	 * Taken from the MYSCORE intent extra; zero means "not given", so the total-score view is left
	 * alone.
	 */
	private int mScore = 0;// 传递过来的小薯条
	private String mVersion = "";// 版本号
	private String mTotalScoreString = "正在加载";
	private String mTodayScoreString = "正在加载";
	private String mHaveString = "正在加载";
	String cost = "";

	/**
	 * Accumulates rows across pages; it is only cleared when page 1 arrives, so later pages
	 * append.
	 */
	private ArrayList<mScore> mScoreItem = new ArrayList<mScore>();
	public static final String SCOREURL = "/w.php?action=integrallogList&member_phone=";
	/**
	 * Copied from the "totalpage" key on each parse; stays 0 until one succeeds, which blocks
	 * scroll paging because 0 >= 1 is false.
	 */
	public int mTotalPage = 0;
	/**
	 * One-based number of the next page to fetch, used both in the request URL and in the cache
	 * file names.
	 */
	public int mNewPage = 1;
	private String mAddIncome = "";
	private String mRemainHave = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		MobclickAgent.onEvent(ScoreActivity.this, "startXufen");
		SharedPreferences userid = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		mUsername = userid.getString("userid", "");

		mVersion = Utils.getVersion(getApplicationContext());

		mListview = (ListView) findViewById(R.id.listview);
		mAdapter = new MyAdapter(ScoreActivity.this);
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.trp) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.trp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.trp) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
		this.init();
		// 先加载本地的json文件
		parseJson(getLocalJsonFromDir());
		// The cached file has already filled the views and list; mRefresh is set to false before
		// the page-1 download starts so a scroll cannot start an overlapping request.
		getJsonTask myTask = new getJsonTask();
		mRefresh = false;
		myTask.execute("http://api.scoreapp.example/wap/" + SCOREURL
				+ mUsername + "&version=" + mVersion + "&page=" + mNewPage);
		Intent intent = getIntent();
		// Read after the cached parse, so a nonzero extra overrides the cached total until the
		// download's "totalscore" replaces it.
		mScore = intent.getIntExtra(MYSCORE, 0);
		if (mScore != 0) {
			mTotalScore.setText(AddCommaUtil.addComma(mScore + ""));
		}
		mListview.setAdapter(mAdapter);
		mListview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Only a stop with the last row showing counts as reaching the end; flings are
					// ignored here.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						getJsonTask myTask = new getJsonTask();
						// Example with totalpage 3: pages 2 and 3 load (3 >= 2, 3 >= 3), after
						// which mNewPage is 4 and requests stop.
						if (mRefresh == true && mTotalPage >= mNewPage) {
							mRefresh = false;

							mAdapter.notifyDataSetChanged();
							myTask.execute("http://api.scoreapp.example/wap/"
									+ SCOREURL + mUsername + "&page="
									+ mNewPage);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		
	}

	private void init() {
		mNoScoreText = (RelativeLayout) findViewById(R.id.noscore_text);
		mRank = (TextView) findViewById(R.id.rank_text);
		mHave = (TextView) findViewById(R.id.available_text);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arrowView) {
				ScoreActivity.this.finish();
			}
		});
		mTodayScore = (TextView) findViewById(R.id.todayscore_text);
		mTotalScore = (TextView) findViewById(R.id.totalscore_text);
		mExchange = (TextView) findViewById(R.id.exchange_text);
		mExchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ScoreActivity.this, GiftActivity.class);
				startActivityForResult(intent, REQUEST_COST);
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GiftActivity reports the remaining balance as a string in COSTSCORE, which replaces the
		// available-score text.
		if (resultCode == RESULT_COST && requestCode==REQUEST_COST ) {		
			cost =  data.getStringExtra(COSTSCORE);
			mHaveString = cost;
			mHave.setText(AddCommaUtil.addComma(mHaveString));
		}
	}
	/**
	 * One history row: operate is the signed amount text, and more == 1 picks the sum icon for
	 * non-negative rows.
	 */
	public class mScore {
		public String operate;
		public String reason;
		public String time;
		public int more;// 加号灰色
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射

		public MyAdapter(Context context) {

			mInflater = LayoutInflater.from(context);// 解析LayoutInflater.inflate()方法需要的View
		}

		/**
		 * The extra row is added only while more pages remain, so the list ends with the loading
		 * row until the last page arrives.
		 */
		public int getCount() {
			return mLoadingFlag == true ? mScoreItem.size() + 1 : mScoreItem
					.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		private View buildAnItemView() {
			ViewHolder viewHolder = new ViewHolder();
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.score_item, null);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.scorenum_text);
			viewHolder.reason = (TextView) convertView
					.findViewById(R.id.scorereason_text);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.scoretime_text);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(viewHolder);
			return convertView;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Positions past the data are the loading row; recycled loading rows carry a null tag,
			// so they are rebuilt as item views instead of being cast to ViewHolder.
			if (position < mScoreItem.size()) {
				if (convertView == null) {
					convertView = buildAnItemView();
				} else if (convertView != null && convertView.getTag() == null) {
					convertView = buildAnItemView();
				}
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();

				// A leading "-" gets the subtract icon and blue text; otherwise more == 1 gets the
				// sum icon and anything else the add icon, both green.
				if (mScoreItem.get(position).operate.substring(0, 1).equals(
						"-")) {
					viewHolder.image
							.setBackgroundResource(R.drawable.subtractscore);
					viewHolder.num.setTextColor(Color.parseColor("#47a8ef"));

				} else if (mScoreItem.get(position).more == 1) {
					viewHolder.image.setBackgroundResource(R.drawable.sumscore);
					viewHolder.num.setTextColor(Color.parseColor("#1e9966"));
				} else {
					viewHolder.image.setBackgroundResource(R.drawable.addscore);
					viewHolder.num.setTextColor(Color.parseColor("#1e9966"));
				}
				// The sign is shown by the icon, so it is dropped from the text: "-20" and "+20"
				// both display "20"; unsigned text is shown as is.
				if (mScoreItem.get(position).operate.substring(0, 1).equals(
						"-")
						|| mScoreItem.get(position).operate.substring(0, 1)
								.equals("+")) {
					viewHolder.num
							.setText(mScoreItem.get(position).operate.substring(1));
				} else {
					viewHolder.num.setText(mScoreItem.get(position).operate);
				}
				viewHolder.reason.setText(mScoreItem.get(position).reason);
				viewHolder.time.setText(mScoreItem.get(position).time);
			} else {
				// The loading row is inflated fresh each time, and its tag is cleared so getView
				// can tell it apart when it is recycled.
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.loading_item, null);
				convertView.setTag(null);

			}

			return convertView;
		}
	}

	private static class ViewHolder {
		public ImageView image;
		public TextView num;
		public TextView reason;
		public TextView time;
	}

	/**
	 * Parses one page of JSON, updating only the views whose keys are present; an empty value
	 * shows "0", and bad JSON is logged and leaves the state as it was.
	 */
	public void parseJson(String ticket1) {
		try {
			JSONObject json = new JSONObject(ticket1);
			if (json.has("totalpage")) {
				mTotalPage = json.getInt("totalpage");
			}
			if (json.has("score")) {
				mHaveString = json.getString("score");
				if (!TextUtils.isEmpty(mHaveString)) {
					mHave.setText(AddCommaUtil.addComma(mHaveString));
				} else {
					mHave.setText("0");
				}
			}
			if (json.has("paiming")) {
				String ticket = json.getString("paiming");
				mRank.setText(ticket);
			}
			if (json.has("dashangscore")) {
				mTodayScoreString = json.getString("dashangscore");
				if (!TextUtils.isEmpty(mTodayScoreString)) {
					mTodayScore.setText(AddCommaUtil.addComma(mTodayScoreString));
				} else {
					mTodayScore.setText("0");
				}
			}
			if (json.has("totalscore")) {
				mTotalScoreString = json.getString("totalscore");
				if (!TextUtils.isEmpty(mTotalScoreString)) {
					mTotalScore.setText(AddCommaUtil.addComma(mTotalScoreString));
				} else {
					mTotalScore.setText("0");
				}

			}
			// The "detail" value is read as a string and parsed again as an array; each entry
			// becomes a row, and missing keys keep the defaults (null strings, more 0).
			if (json.has("detail")) {
				String ticket = json.getString("detail");
				JSONArray membernamesArray = new JSONArray(ticket);

				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject j = membernamesArray.getJSONObject(i);
					mScore item = new mScore();

					if (j.has("operate")) {
						item.operate = j.getString("operate");
					}
					if (j.has("reason")) {
						item.reason = j.getString("reason");
					}
					if (j.has("time")) {
						item.time = j.getString("time");
					}
					if (j.has("more")) {
						item.more = j.getInt("more");
					}
					mScoreItem.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 读取本地Json文件
	public String getLocalJsonFromDir() {
		// Any failure, such as the file not existing on first launch, returns "", which parseJson
		// rejects as invalid JSON without changing anything.
		String json = "";
		FileInputStream ins;

		try {
			ins = getApplicationContext().openFileInput("xflist1.json");

			json = SimpleHttpClient.convertStreamToString(ins);

		} catch (Exception ex) {

		}
		return json;
	}

	// 下载任务
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg) {
			String jsonUrl = arg[0];

			// The response is written to a per-page file rather than returned; onPostExecute reads
			// it back using the same mNewPage, which only changes after the read.
			SimpleHttpClient.download(jsonUrl, "xflistdownload" + mNewPage
					+ ".json", getApplicationContext());

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String text = Utils.getContentFromCacheFile("xflistdownload"
					+ mNewPage + ".json", getApplicationContext());
			// Invalid or empty content (for example a failed download) only re-enables paging and
			// hides the progress bar, so the same page can be requested again.
			if (MainActivityNew.isJson(text)) {
				if (mNewPage == 1) {
					mScoreItem.clear();
				}
				parseJson(text);
				// Example: totalpage 3 after page 2 keeps the loading row (3 > 2); after page 3 it
				// is removed (3 > 3 is false).
				if (mTotalPage > mNewPage) {
					mLoadingFlag = true;
				} else {
					mLoadingFlag = false;
				}
				mAdapter.notifyDataSetChanged();
				if (mScoreItem.size() == 0) {
					mNoScoreText.setVisibility(View.VISIBLE);
					mListview.setVisibility(View.GONE);
				} else {
					mNoScoreText.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
				}
				String path = getApplicationContext().getFilesDir()
						.getAbsolutePath();
				// Page 1 is saved as "xflist1.json", the same file getLocalJsonFromDir reads on
				// the next start.
				MainActivityNew.saveText(text, path, "xflist" + mNewPage
						+ ".json");
				// Advanced only after a valid page, so a failed page is retried with the same
				// number.
				mNewPage++;

				mRefresh = true;
				mRefreshBar.setVisibility(View.GONE);
			} else {
				mRefresh = true;
				mRefreshBar.setVisibility(View.GONE);
			}
		}

	}

}
