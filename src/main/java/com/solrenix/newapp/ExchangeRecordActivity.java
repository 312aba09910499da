/*
 * Shows the user's exchange records as a paged list. On create it reads the id stored under
 * "userid" in shared preferences and shows the saved copy of page 1. It then requests page
 * mNewPage from the server. Each page that downloads and parses is appended to mRecordList, saved,
 * and the page counter moves on. Scrolling to the end starts the next request, with mRefresh
 * blocking overlapping requests and mTotalPage bounding the pages. The adapter reads mRecordList
 * and mLoadingFlag directly and adds a loading row while more pages remain.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActionBarActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordActivity extends NetworkActionBarActivity {
	/**
	 * Path and query prefix; the user id, app version and page number are appended to it in
	 * startDownload.
	 */
	public static final String RECORDURL = "/w.php?action=duihuanjilu&member_phone=";
	private ListView mRecordListview;
	private DisplayImageOptions mOptions;
	private MyAdapter mAdapter;
	private ProgressBar mRefreshBar;
	private TextView mNoRecordText;
	private String mUsername;
	/**
	 * True while no scroll-started request is in flight. The scroll listener clears it before
	 * downloading, and success or failure sets it back.
	 */
	private Boolean mRefresh = true;
	/**
	 * True when the server reports more pages than the one just loaded; getCount adds the footer
	 * row only while this is set.
	 */
	private Boolean mLoadingFlag = false;
	private HttpHandler mListHandler;
	private ArrayList<mRecord> mRecordList = new ArrayList<mRecord>();
	/**
	 * Taken from "totalpage" and left unchanged when a response lacks that key.
	 */
	public int mTotalPage = 0;
	/**
	 * Next page to request. It starts at 1 and rises only after a page downloads and parses.
	 */
	public int mNewPage = 1;
	private String mVersion = "";
	private View mArrowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_record);
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		SharedPreferences settings = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		mUsername = settings.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.trp)
				.showImageOnFail(R.drawable.trp).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mNoRecordText = (TextView) findViewById(R.id.noclerk_text);
		mRecordListview = (ListView) findViewById(R.id.record_listview);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		mAdapter = new MyAdapter(this);
		// Shows the last saved first page before the network answers. With no file the string is
		// empty, parseJson catches the JSONException, and the list stays empty.
		String str = getLocalJsonFromDir();
		parseJson(str);
		startDownload();
		mRecordListview.setAdapter(mAdapter);
		mRecordListview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last adapter row (the footer, if
				// shown) visible, no request pending, and pages left. Example: totalpage 3 with
				// pages 1 and 2 loaded gives mNewPage 3, and 3 >= 3 requests page 3. Afterwards
				// mNewPage is 4, so scrolling stops loading.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& mRefresh == true && (mTotalPage >= mNewPage)) {
					mRefresh = false;
					mAdapter.notifyDataSetChanged();
					startDownload();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public void startDownload() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// Each page downloads to its own file, recordlistdownload<page>.json, in the app's files
		// directory, and onSuccess reads it back by the same name.
		mListHandler = Http.doApiDownloading(
				"http://api.app-server.example/wap/" + RECORDURL
						+ mUsername + "&version=" + mVersion + "&page="
						+ mNewPage,
				path + "/recordlistdownload" + mNewPage + ".json",
				ExchangeRecordActivity.this,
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
						// mNewPage still equals the page just requested, because it is incremented
						// only further down in this callback.
						String str = Utils.getContentFromCacheFile(
								"recordlistdownload" + mNewPage + ".json",
								getApplicationContext());
						// A response that is not JSON leaves the list, the page counter and the
						// flags unchanged.
						if (MainActivityNew.isJson(str)) {
							if (mNewPage == 1) {
								// Clears the saved page 1 parsed in onCreate, so the fresh first
								// page replaces it rather than being added twice.
								mRecordList.clear();
							}
							parseJson(str);
							if (mRecordList.size() == 0) {
								mNoRecordText.setVisibility(View.VISIBLE);
							}
							// Example: totalpage 3 after page 2 gives true, so the footer stays.
							// After page 3 it gives false and the footer disappears.
							mLoadingFlag = (mTotalPage > mNewPage) ? true
									: false;
							mAdapter.notifyDataSetChanged();
							String path = getApplicationContext()
									.getFilesDir().getAbsolutePath();
							// Stored as recordlist<page>.json; getLocalJsonFromDir reads only
							// recordlist1.json back on the next start.
							MainActivityNew.saveText(str, path, "recordlist"
									+ mNewPage + ".json");
							mNewPage++;
							mRefresh = true;
							mRefreshBar.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Pages are retried on the next scroll to the end
						mRefresh = true;
						mRefreshBar.setVisibility(View.GONE);
						if (mRecordList.size() == 0) {
							mNoRecordText.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Appends to mRecordList and never clears it, so callers decide when to reset. A key missing
	 * from an entry leaves that field null, or 0 for flag. If the JSON breaks partway through
	 * "detail", the entries added before the error stay in the list.
	 */
	public void parseJson(String str) {
		try {
			JSONObject json = new JSONObject(str);
			if (json.has("totalpage")) {
				mTotalPage = json.getInt("totalpage");
			}

			if (json.has("detail")) {
				String ticket = json.getString("detail");
				// Reading "detail" as text and re-parsing it accepts both a JSON array and a
				// string that holds one.
				JSONArray membernamesArray = new JSONArray(ticket);
				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject jsonItem = membernamesArray.getJSONObject(i);
					mRecord item = new mRecord();
					if (jsonItem.has("operate")) {
						item.operate = jsonItem.getString("operate");
					}

					if (jsonItem.has("title")) {
						item.title = jsonItem.getString("title");
					}
					if (jsonItem.has("time")) {
						item.time = jsonItem.getString("time");
					}
					if (jsonItem.has("is_deal")) {
						item.is_deal = jsonItem.getString("is_deal");
					}
					if (jsonItem.has("pic")) {
						item.pic = UtilsTool.getFinalPicUrl(jsonItem
								.getString("pic"));
					}
					if (jsonItem.has("flag")) {
						item.flag = jsonItem.getInt("flag");
					}
					mRecordList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the saved first page, or "" when the file is missing or unreadable, since every
	 * exception is swallowed.
	 */
	public String getLocalJsonFromDir() {
		String str = "";
		try {
			FileInputStream ins = getApplicationContext().openFileInput(
					"recordlist1.json");
			str = SimpleHttpClient.convertStreamToString(ins);
		} catch (Exception e) {
		}

		return str;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		// One extra row for the loading footer while more pages remain
		public int getCount() {
			// Example: 10 records with more pages pending gives 11 rows, and position 10 becomes
			// the loading footer.
			return (mLoadingFlag == true) ? mRecordList.size() + 1
					: mRecordList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The holder is stored as the view's tag so getView can reuse the row without looking up
		 * its children again.
		 */
		private View buildAnItemView() {
			ViewHolder viewHolder = new ViewHolder();
			View newView = LayoutInflater
					.from(ExchangeRecordActivity.this.getApplicationContext())
					.inflate(R.layout.record_item, null);
			viewHolder.name = (TextView) newView.findViewById(R.id.foundname);
			viewHolder.score = (TextView) newView.findViewById(R.id.score_text);
			viewHolder.time = (TextView) newView.findViewById(R.id.time_text);
			viewHolder.option = (TextView) newView
					.findViewById(R.id.option_text);
			viewHolder.image = (ImageView) newView.findViewById(R.id.pic);
			viewHolder.lastline = newView.findViewById(R.id.lastline);
			newView.setTag(viewHolder);
			return newView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Positions at or past the end of mRecordList can only be the footer row.
			if (position < mRecordList.size()) {

				if (convertView == null) {
					view = buildAnItemView();
				} else {
					// Footer views carry a null tag, so a recycled footer is replaced by a fresh
					// record row instead of being cast to a holder.
					if (null == convertView.getTag()) {

						view = buildAnItemView();

					} else {
						view = convertView;
					}
				}
				ViewHolder viewHolder = (ViewHolder) view.getTag();

				// Flags 1 and 3 use fixed icons, and flag 2 with a non-empty pic loads a remote
				// image. In each of these branches is_deal must be decimal text for
				// Integer.valueOf: 1 is shown green, 2 red, and any other number grey.
				if (mRecordList.get(position).flag == 1) {
					viewHolder.image.setImageDrawable(getResources()
							.getDrawable(R.drawable.cash));
					if (Integer.valueOf(mRecordList.get(position).is_deal) == 1) {
						viewHolder.option.setTextColor(Color
								.parseColor("#1e9966"));
						viewHolder.option.setText("兑换成功");
					} else if (Integer.valueOf(mRecordList.get(position).is_deal) == 2) {
						viewHolder.option.setTextColor(Color
								.parseColor("#f74c31"));
						viewHolder.option.setText("兑换失败");
					} else {
						viewHolder.option.setTextColor(Color
								.parseColor("#8a8a8a"));
						viewHolder.option.setText("审核中");
					}
				} else if (mRecordList.get(position).flag == 3) {
					viewHolder.image.setImageDrawable(getResources()
							.getDrawable(R.drawable.payphone));
					if (Integer.valueOf(mRecordList.get(position).is_deal) == 1) {
						viewHolder.option.setTextColor(Color
								.parseColor("#1e9966"));
						viewHolder.option.setText("兑换成功");
					} else if (Integer.valueOf(mRecordList.get(position).is_deal) == 2) {
						viewHolder.option.setTextColor(Color
								.parseColor("#f74c31"));
						viewHolder.option.setText("兑换失败");
					} else {
						viewHolder.option.setTextColor(Color
								.parseColor("#8a8a8a"));
						viewHolder.option.setText("审核中");
					}
				} else if (mRecordList.get(position).flag == 2
						&& !TextUtils.isEmpty(mRecordList.get(position).pic)) {
					ImageLoader.getInstance().displayImage(
							mRecordList.get(position).pic,
							viewHolder.image, mOptions);
					if (Integer.valueOf(mRecordList.get(position).is_deal) == 1) {
						viewHolder.option.setTextColor(Color
								.parseColor("#1e9966"));
						viewHolder.option.setText("兑换成功");
					} else if (Integer.valueOf(mRecordList.get(position).is_deal) == 2) {
						viewHolder.option.setTextColor(Color
								.parseColor("#f74c31"));
						viewHolder.option.setText("兑换失败");
					} else {
						viewHolder.option.setTextColor(Color
								.parseColor("#8a8a8a"));
						viewHolder.option.setText("审核中");
					}
				} else {
					// Cancels any image load still pending from the row's earlier use, so it
					// cannot later overwrite this placeholder.
					ImageLoader.getInstance().cancelDisplayTask(
							viewHolder.image);
					viewHolder.image.setImageResource(R.drawable.trp);
					viewHolder.option.setText("");
				}
				viewHolder.name.setText(mRecordList.get(position).title);
				viewHolder.time.setText(mRecordList.get(position).time);
				// The divider is shown only under the final record, and hidden again when a
				// recycled row shows any other position.
				if (position == mRecordList.size() - 1) {
					viewHolder.lastline.setVisibility(View.VISIBLE);
				} else {
					viewHolder.lastline.setVisibility(View.GONE);
				}
				viewHolder.score.setText(AddCommaUtil
						.addComma(mRecordList.get(position).operate));
			} else {

				view = LayoutInflater
						.from(ExchangeRecordActivity.this
								.getApplicationContext()).inflate(
								R.layout.loading_item, null);
				// The null tag marks this as a footer, which the recycle check in getView relies
				// on.
				view.setTag(null);
			}
			return view;
		}

	}

	/**
	 * One parsed exchange entry; flag chooses the icon, and is_deal chooses the status text and
	 * colour.
	 */
	public class mRecord {
		public String operate;
		public String title;
		public String time;
		public String is_deal;
		public String pic;
		public int flag;
	}

	/**
	 * Holds a row's child views, found once in buildAnItemView and reused while the row is
	 * recycled.
	 */
	private static class ViewHolder {
		TextView time;
		TextView score;
		TextView option;
		TextView name;
		ImageView image;
		View lastline;
	}
}
