/*
 * Shows a list of simulated drug-sale entries fetched from the server, one picture per row.
 * onCreate starts getJsonTask, which downloads the list into the cache file "mnlist.json" on a
 * background thread. onPostExecute reads that file back and parseJson appends each entry to
 * mSimulationItem. The adapter is then re-set and the progress bar hidden. The adapter and the
 * row-click listener both read mSimulationItem by position, and a tap opens the entry's url.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationActivity extends NetworkActivity {
	private ListView mListView;
	private View mArrowView;
	public static final String SIMURL = "wap/w.php?action=moni_list";
	private DisplayImageOptions mOptions;
	private MyAdapter adapter;
	private ProgressBar mProgress;
	/**
	 * Filled only by parseJson, which runs on the main thread from onPostExecute, so the adapter
	 * never reads it while it is being filled. Nothing clears it, so entries are only ever
	 * appended.
	 */
	private ArrayList<mSimulation> mSimulationItem = new ArrayList<mSimulation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simulation);

		PushAgent.getInstance(getApplicationContext()).onAppStart();

		init();

		adapter = new MyAdapter(this);
		getJsonTask myTask = new getJsonTask();
		// onPostExecute is delivered to the main thread after onCreate returns, so mListView,
		// mOptions and mProgress are already assigned when the result arrives.
		myTask.execute("http://api.drugstore.example/" + SIMURL);

		// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
		// alpha.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		init();

		mListView = (ListView) findViewById(R.id.listview);

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header views, so the click position is directly the index into
				// mSimulationItem.
				String url = mSimulationItem.get(position).url;
				if (url == null) {
					return;
				}
				Utils.openUrl(SimulationActivity.this, (url.startsWith("solrenix://") ? "" : "http://api.drugstore.example/")
						+ url, "模拟售药", 0, "0", "",
						"");
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * 解析模拟售药列表的JSON数组
	 */
	public void parseJson(String result) {
		// A malformed element throws and ends the loop, but entries added before it stay in the
		// list; keys that are absent leave the matching fields null, and a null url makes that
		// row's click do nothing.
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				mSimulation item = new mSimulation();
				if (j.has("title")) {
					item.title = j.getString("title");
				}
				if (j.has("url")) {
					// The url is built from the whole JSON object rather than from the raw "url"
					// string alone.
					item.url = Utils.getFinalUrl(j, getApplicationContext());
				}
				if (j.has("time")) {
					item.time = j.getString("time");
				}
				if (j.has("pic")) {
					item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
				}

				mSimulationItem.add(item);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSimulationItem.size();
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
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// ImageView kept in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.simulation_item, null);
				viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				ImageLoader.getInstance().displayImage(
						mSimulationItem.get(position).pic, viewHolder.pic,
						mOptions);
			} catch (OutOfMemoryError e) {
				// 虚拟机内存不足，清除缓存
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("", viewHolder.pic,
						mOptions);
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		ImageView pic;

	}

	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			// The response is written to the cache file rather than returned; the task's result is
			// always null and onPostExecute ignores its parameter.
			SimpleHttpClient.download(jsonUrl, "mnlist.json",
					getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads whatever the cache file holds once the download step has finished, and parses
			// that text.
			String jsonString = Utils.getContentFromCacheFile("mnlist.json",
					getApplicationContext());
			parseJson(jsonString);
			// Setting the adapter again makes the list re-query getCount and redraw with the
			// parsed entries.
			mListView.setAdapter(adapter);
			mProgress.setVisibility(View.INVISIBLE);

		}

	}

	public class mSimulation {
		public String title;
		public String url;
		public String time;
		public String pic;

		public mSimulation() {

		}

	}
}
