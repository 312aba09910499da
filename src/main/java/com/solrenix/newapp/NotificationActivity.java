/*
 * Shows a paged list of notifications for the category passed in the launching intent under CAT.
 * On create it parses the cached page-1 file so rows can appear at once, then runs getJsonTask to
 * download that page into the same cache file and parse it again. Reaching the end of the list
 * loads later pages. mRefresh acts as a guard so only one download runs at a time, and mNewPage
 * advances only after a successful parse. Tapping a row hides its red dot, sets fraction to 1 for
 * that row in its cached page file, stores the position for the result intent and opens the row's
 * URL.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends NetworkActivity {

	public final static String CAT = "com.solrenix.app.notificationactivity.cat";
	private DisplayImageOptions mOptions;
	private ProgressBar mRefreshBar;
	private ListView mNotificationListView;
	private String mCat;
	private View mArrowView;
	private String mVersion = "";
	private String mUserName = "";
	/**
	 * Rows of every page loaded so far, in order. A row's list position maps back to its page file
	 * as position / 15 + 1.
	 */
	private ArrayList<Notification> mNotificationItem = new ArrayList<Notification>();
	private ListView mListview;
	private MyAdapter adapter;
	private LinearLayout mLoading;

	/**
	 * mNewPage is the next page to fetch and starts at 1. mTotalPage stays 0 until a parsed page
	 * supplies "totalpage".
	 */
	private int mNotificationItemNum = 0;
	private int mNewPage = 1;
	private int mTotalPage = 0;
	private HttpHandler mNotificationAndBannerHandler;
	/**
	 * True when no page download is running. It is cleared before each task starts and set again
	 * in onPostExecute.
	 */
	private Boolean mRefresh = true;
	private String mPostion = "";
	private boolean mParseOk = false;

	/**
	 * Downloads one page into the cache file named after the category and mNewPage, then parses
	 * that file on the UI thread. For example, category "x" and page 2 use
	 * "xnotificationmore2.json".
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, mCat + "notificationmore"
					+ mNewPage + ".json", getApplicationContext());
			// The result is unused. onPostExecute reads the page back from the cache file, so if
			// the download did not replace the file, whatever the file already holds is parsed.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			parseNotificationJson(Utils.getContentFromCacheFile(mCat
					+ "notificationmore" + mNewPage + ".json",
					getApplicationContext()));
			adapter.notifyDataSetChanged();
			mRefreshBar.setVisibility(View.GONE);
			mLoading.setVisibility(View.INVISIBLE);
			// The page number only advances when the whole object parsed. A bad page is therefore
			// requested again on the next scroll to the end.
			if (mParseOk) {
				mNewPage++;
			}
			// Clearing the guard here lets the scroll listener start the next page.
			mRefresh = true;

		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		mCat = getIntent().getStringExtra(CAT);
		SharedPreferences userinfo = getApplication()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mNotificationListView = (ListView) findViewById(R.id.notification_listview);
		mArrowView = findViewById(R.id.arrow_view);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goback();
				finish();
			}
		});

		// 获取缓存数据
		String notificationJson = Utils.getContentFromCacheFile(mCat
				+ "notificationmore" + mNewPage + ".json",
				getApplicationContext());
		parseNotificationJson(notificationJson);

		// The adapter must exist before the task starts because onPostExecute calls
		// notifyDataSetChanged on it.
		adapter = new MyAdapter(this);
		getJsonTask myTask = new getJsonTask();
		String url = "http://api.notice-service.example/wap/w.php?action=tongzhi"
				+ "&cat=" + mCat + "&member_phone=" + mUserName + "&version="
				+ mVersion + "&page=" + mNewPage;
		// This blocks the scroll listener from starting a second page-1 download while this one
		// runs.
		mRefresh = false;
		myTask.execute(url);

		// Assigning this after execute still works because onPostExecute runs on the UI thread,
		// which is only after onCreate has returned.
		mLoading = (LinearLayout) findViewById(R.id.loading_layout);
		mListview = (ListView) findViewById(R.id.notification_listview);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ImageView red;
				// The dot is hidden straight on the tapped row view. The in-memory row keeps its
				// fraction value.
				red = (ImageView) arg1.findViewById(R.id.red);
				if (red.getVisibility() == View.VISIBLE) {
					red.setVisibility(View.GONE);
				}
				mPostion = String.valueOf(arg2);
				changeCache(arg2);
				// For rows 0 to 2 the result is set right away. Other rows only reach setResult
				// through the back key or the arrow.
				if (arg2 < 3) {
					goback();
				}
				String url = mNotificationItem.get(arg2).mUrl;
				String title = mNotificationItem.get(arg2).title;
				MobclickAgent.onEvent(NotificationActivity.this,
						"notifitemiUrl", mNotificationItem.get(arg2).mUrl);
				Utils.openUrl(NotificationActivity.this, url, "通知", 0, "0",
						mNotificationItem.get(arg2).title, "");

			}
		});

		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list is scrolled to the end
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					getJsonTask myTask = new getJsonTask();
					// For example, with totalpage 3, pages 2 and 3 load in turn. After page 3
					// parses, mNewPage becomes 4, which is more than 3, so loading stops.
					if (mRefresh && mTotalPage >= mNewPage) {
						mRefresh = false;
						mLoading.setVisibility(View.VISIBLE);
						myTask.execute("http://api.notice-service.example/wap/w.php?action=tongzhi&cat="
								+ mCat
								+ "&member_phone="
								+ mUserName
								+ "&version=" + mVersion + "&page=" + mNewPage);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Marks the clicked row as read in its cached page file. Pages hold 15 rows, so positions
	 * under 15 are looked up in the page 1 file.
	 */
	private void changeCache(int arg2) {
		// For example, position 17 gives page 2, and index 17 % 15 = 2 inside that page's "detail"
		// array.
		int page = arg2 / 15 + 1;

		String notificationJson;
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		notificationJson = Utils.getContentFromCacheFile(mCat
				+ "notificationmore" + page + ".json",
				getApplicationContext());
		// If the cached text fails to parse, or the index is out of range, the original text comes
		// back unchanged and is written back as it was.
		String changejson = changeNotificationJson(notificationJson,
				mNotificationItem.get(arg2), arg2 % 15);
		saveText(changejson, path, mCat + "notificationmore" + page
				+ ".json");

	}

	/**
	 * Back sets the result and finishes. The key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
	 * Returns the last tapped position as a string, or an empty string if no row was tapped, under
	 * the RESULT_NOTIFICATIONRED code.
	 */
	private void goback() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("com.solrenix.app.ActivityActivity.postion", mPostion);
		this.setResult(ActivityActivity.RESULT_NOTIFICATIONRED, resultIntent);
	}

	/**
	 * One list row. fraction 0 shows the red dot; any other value hides it. mUrl stays null when
	 * the item has no "url" key.
	 */
	public class Notification {

		public String title = "";
		public String time = "";
		public String mUrl;
		public int fraction = 1;
	}

	/**
	 * Sets "fraction" to 1 in the position-th element of "detail" and returns the whole object as
	 * text. getString returns the array's text whether "detail" is stored as a string or as an
	 * array, so a rewritten file parses again the same way.
	 */
	private String changeNotificationJson(String notifitiJson,
			Notification notification, int position) {
		try {
			JSONObject json = new JSONObject(notifitiJson);
			if (json.has("detail")) {
				String detail = json.getString("detail");
				JSONArray detailArray = new JSONArray(detail);
				JSONObject json2 = detailArray.getJSONObject(position);
				json2.put("fraction", 1);
				json.put("detail", detailArray);
				notifitiJson = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notifitiJson;
	}

	/**
	 * Overwrites the file string inside folder path with changejson encoded as UTF-8, creating the
	 * folder if needed. Any errors are printed and otherwise ignored.
	 */
	private void saveText(String changejson, String path, String string) {
		String textFileSDCardPath = path + "/" + string;

		String onLine = changejson;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
		}
		File fileFolder = new File(path);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}

		FileOutputStream fw = null;
		try {
			fw = new FileOutputStream(new File(textFileSDCardPath));

			fw.write(new String(onLine).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (fw != null) {
				try {
					fw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Adds one row per "detail" element. Missing keys keep the Notification defaults. mParseOk
	 * becomes true only when no JSONException is thrown, including when "detail" is absent.
	 */
	private void parseNotificationJson(String jsonText) {
		JSONObject json;
		mParseOk = false;
		try {
			json = new JSONObject(jsonText);

			// Page 1 replaces the rows (clearing only once the outer object has parsed, so
			// unparsable text leaves the current rows on screen); later pages add to them.
			if (mNewPage == 1) {
				mNotificationItem.clear();
			}

			if (json.has("totalpage")) {
				mTotalPage = json.getInt("totalpage");
			}
			JSONArray secondArray;
			if (json.has("detail")) {
				String detail = json.getString("detail");
				secondArray = new JSONArray(detail);
				for (int i = 0; i < secondArray.length(); i++) {
					JSONObject json2 = secondArray.getJSONObject(i);
					Notification item = new Notification();
					if (json2.has("title")) {
						item.title = json2.getString("title");
					}
					if (json2.has("time")) {
						item.time = json2.getString("time");
					}
					if (json2.has("url")) {
						// The whole item object is passed, so Utils.getFinalUrl decides how the
						// URL is built from it.
						item.mUrl = Utils.getFinalUrl(json2,
								getApplicationContext());
					}
					if (json2.has("fraction")) {
						item.fraction = json2.getInt("fraction");
					}
					mNotificationItem.add(item);
				}
			}
			mParseOk = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds mNotificationItem rows to the notifi_item layout and reuses row views through a
	 * ViewHolder kept in the view tag.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mNotificationItem.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater
						.from(getApplicationContext()).inflate(R.layout.notifi_item, null);
				holder.mNotificationText = (TextView) convertView
						.findViewById(R.id.title);
				holder.mNotificationTime = (TextView) convertView
						.findViewById(R.id.time_text);
				holder.mNotificationRed = (ImageView) convertView
						.findViewById(R.id.red);
				holder.mLine = convertView.findViewById(R.id.line2_view);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mNotificationText
					.setText(mNotificationItem.get(position).title);
			holder.mNotificationTime
					.setText(mNotificationItem.get(position).time);
			// The bottom divider is shown only on the last row. Because rows are recycled, it must
			// be hidden again on every other row.
			if (position == mNotificationItem.size() - 1) {
				holder.mLine.setVisibility(View.VISIBLE);
			} else {
				holder.mLine.setVisibility(View.GONE);
			}
			if (mNotificationItem.get(position).fraction == 0) {
				holder.mNotificationRed.setVisibility(View.VISIBLE);
			} else {
				holder.mNotificationRed.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Keeps a row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView mNotificationText;
		public ImageView mNotificationRed;
		public TextView mNotificationTime;
		public View mLine;
	}

}
