/*
 * Loads a list of activity entries for the stored user id from the server, fills a ListView with
 * them and decides on each tap whether to open the entry's page or show a hint dialog. onCreate
 * starts getJsonTask, which downloads the JSON into the cache file "xplist.json"; onPostExecute
 * reads that file back, parseJson fills mFoundItem and sets mark and num, and only then is the
 * adapter attached and the progress bar hidden. MyAdapter and the click listener both read
 * mFoundItem by position, so the list must be filled before the adapter is set.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundActivity extends NetworkActivity {

	private ListView mListView;
	private MyAdapter adapter;
	private View mArrowView;
	/**
	 * Query path appended to the host and the user id in onCreate, so the id ends up as the
	 * member_phone value.
	 */
	public static final String FOUNDURL = "w.php?action=actmore&member_phone=";
	private String mUsername;
	private ProgressBar mProgress;
	private View contactsLayout;
	/**
	 * Both come from the response's top-level "mark" and "num"; they stay 0 when the keys are
	 * absent or parsing fails first, which makes the click listener show the dialog for any entry
	 * whose zhiding is not "1".
	 */
	private int mark = 0;
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_found);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
        MobclickAgent.onEvent(this, "startHuodongzhuanqu");
		// 取得sharePreferences中的用户名数据
		SharedPreferences mUseridSP = getApplication().getSharedPreferences(
				"userid", Activity.MODE_PRIVATE);
		mUsername = mUseridSP.getString("userid", "");
		adapter = new MyAdapter(this);
		// The task starts before mListView is assigned, but onPostExecute runs on the main thread
		// only after onCreate has returned, so mListView, mProgress and the click listener are all
		// set by the time it uses them.
		getJsonTask myTask = new getJsonTask();
		myTask.execute(new String[] { "https://api.pharmacy-app.example/wap/" + FOUNDURL
				+ mUsername });
		init();
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// An entry with zhiding "1" always opens, whatever mark is; any other entry opens
				// only when mark is 1.
				if ("1".equals(mFoundItem.get(position).zhiding)) {
					
					Utils.openUrl(
							FoundActivity.this,
							mFoundItem.get(position).url,
							"活动专区", 0, "0", mFoundItem.get(position).title,
							"https://api.pharmacy-app.example/" + mFoundItem.get(position).pic);

				} else {
					
					if (mark == 1) {

						Utils.openUrl(
								FoundActivity.this,
								mFoundItem.get(position).url,
								"活动专区", 0, "0",
								mFoundItem.get(position).title,
								"https://api.pharmacy-app.example/" + mFoundItem.get(position).pic);

					} else {
						
						// The message embeds num from the response, e.g. num 3 gives
						// "上传3张小票，即刻赢取活动资格。"; the dialog only dismisses itself.
						AlertDialog.Builder builder = new AlertDialog.Builder(FoundActivity.this);  
				        builder.setMessage("上传"+num+"张小票，即刻赢取活动资格。");  
				        builder.setTitle("提示");  
				        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {  
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				                dialog.dismiss();   
				            }  
				        });  

				        builder.create().show();
						
					}
					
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
	
	private void init() {
		mProgress = (ProgressBar) this.findViewById(R.id.progress);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Each object in the "list" array becomes one mFound appended to mFoundItem; keys missing from
	 * an object leave that field null. A JSONException stops parsing at that point, so entries
	 * already appended stay in the list, while mark and num, read after the array, keep their
	 * earlier values.
	 */
	public void parseJson(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// 解析出每个活动专区名字数据
			if (json.has("list")) {
				String list = json.getString("list");
				JSONArray membernamesArray = new JSONArray(list);
				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject j = membernamesArray.getJSONObject(i);
					mFound item = new mFound();

					if (j.has("title")) {
						item.title = j.getString("title");
					}

					if (j.has("zhiding")) {
						item.zhiding = j.getString("zhiding");
					}

					if (j.has("url")) {
						item.url = Utils.getFinalUrl(j,getApplicationContext());
						// 相对地址才加主机，等级不足时的 solrenix:// 地址原样打开
						if (!item.url.contains("://")) item.url = "https://api.pharmacy-app.example/" + item.url;
					}

					if (j.has("time")) {
						item.time = j.getString("time");
					}

					if (j.has("pic")) {
						item.pic = j.getString("pic");
					}

					mFoundItem.add(item);

				}

			}
			if (json.has("mark")) {
				mark = json.getInt("mark");
			}
			if (json.has("num")) {
				num = json.getInt("num");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by parseJson, which appends to it, and by the adapter and the click listener, which
	 * index it by list position.
	 */
	private ArrayList<mFound> mFoundItem = new ArrayList<mFound>();

	public class mFound {

		public String title;
		public String zhiding;
		public String url;
		public String time;
		public String pic;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows mFoundItem, which is why the adapter is attached only after
			// parseJson has run.
			return mFoundItem.size();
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
			// A recycled row keeps its ViewHolder in the view tag, so the child lookups happen
			// once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						getApplicationContext()).inflate(R.layout.found_item,
						null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.foundname);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.pic = (ImageView) convertView
						.findViewById(R.id.pic);
				viewHolder.marktop = (ImageView) convertView
						.findViewById(R.id.marktop);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both branches set colour and marker visibility, so a recycled row that last showed a
			// zhiding entry does not keep its red title or visible marktop.
			if ("1".equals(mFoundItem.get(position).zhiding)) {
				viewHolder.name.setTextColor(Color.parseColor("#fe0100"));
				viewHolder.name.setText(mFoundItem.get(position).title);
				viewHolder.marktop.setVisibility(View.VISIBLE);
			}else{
				viewHolder.name.setTextColor(Color.parseColor("#000000"));
				viewHolder.name.setText(mFoundItem.get(position).title);
				viewHolder.marktop.setVisibility(View.GONE);
			}
			
			viewHolder.time.setText(mFoundItem.get(position).time);

			return convertView;
		}
	}

	private static class ViewHolder {

		TextView name;
		TextView time;
		ImageView pic;
		ImageView marktop;
	}
	
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			// 异步通过json规则下载网上最新json
			SimpleHttpClient.download(jsonUrl, "xplist.json",
					getApplicationContext());
			return null;
		}

		protected void onPostExecute(String result) {
			// 解析json并用listview列表显示
			parseJson(Utils
					.getContentFromCacheFile("xplist.json",getApplicationContext()));
			mListView.setAdapter(adapter);
			mProgress.setVisibility(View.INVISIBLE);
		}
	}
}
