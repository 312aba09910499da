/*
 * Shows a ranking list and the current user's score and rank. When the fragment's activity is
 * created, it shows the cached ranking file and cached user file at once, then downloads both
 * again in the background. getJsonTask rewrites "xfphlist.json" and rebinds the list;
 * getUserInfoTask rewrites "userlist.json" and refreshes the two user text views through
 * parseUserJson and setUserData. The ranking list (mXpphItem) is cleared and refilled on each
 * parse, while mUser keeps any fields missing from a later response.
 */
package com.solrenix.newapp;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFragment extends Fragment {

	private View contactsLayout;
	private ProgressBar mProgress;
	private ListView mlistview;
	public String userid;
	private DisplayImageOptions mOptions;
	private TextView mUserscore;
	private TextView mUsertop;
	private Context mContext;
	private User mUser=new User();
	/**
	 * Set the first time the user file is found missing, so getUserInfoTask's own re-read of a
	 * still-missing file does not start another download, which would repeat without end.
	 */
	private boolean mUserInfoRequested;

	private ArrayList<mXpph> mXpphItem = new ArrayList<mXpph>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载排行榜布局
		contactsLayout = inflater.inflate(R.layout.top_layout, container,
				false);
		return contactsLayout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SharedPreferences userid = getActivity().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		this.userid = userid.getString("userid", "");

		mProgress = (ProgressBar) getView().findViewById(R.id.progress);
		mlistview = (ListView) getView().findViewById(R.id.listview);
	
		mUserscore = (TextView) getView().findViewById(R.id.userscore);
		mUsertop = (TextView) getView().findViewById(R.id.usertop);
		getJsonTask myTask = new getJsonTask();
		// The ranking is downloaded to "xfphlist.json" and parsed again from that file in
		// onPostExecute.
		myTask.execute("http://api.scoreapp.example/wap/" + "w.php?action=xfphb");
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.trp) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loader) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loader) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
		// Shows cached user data at once; if the file is missing, getUserJsonFromDir also starts a
		// download.
		parseUserJson(getUserJsonFromDir());
		setUserData();
		// Fills the list from the last cached ranking before the new download completes.
		parseJson(Utils.getContentFromCacheFile("xfphlist.json", getActivity()));
		MyAdapter adapter = new MyAdapter(getActivity());
		mlistview.setAdapter(adapter);
		// Assigned after getJsonTask starts, but its onPostExecute runs on the main thread after
		// this method returns, so mContext is set when the new adapter is built.
		mContext = getActivity().getApplicationContext();
		// This request starts even if getUserJsonFromDir already started one, so two downloads of
		// "userlist.json" can be in flight.
		ScoreFragment.getUserInfoTask jsonTask = new getUserInfoTask();
		jsonTask.execute("http://api.scoreapp.example/wap/"
				+ "w.php?action=get_weekinfo&member_phone=" + this.userid);
		
		
	}
    
 //根据用户对象刷新
	private void setUserData() {
		// Only non-null values are written, so views keep their layout text until a user file
		// supplies jfnum or jfpming.
		if (mUser.jfnum != null) {
			mUserscore.setText(mUser.jfnum);
		}
		if (mUser.jfpming != null) {
			mUsertop.setText(mUser.jfpming);
		}
	}
   // 将用户信息json转为用户对象
	private void parseUserJson(String ticket1) {
		try {
			JSONObject json = new JSONObject(ticket1);

			// Only present keys are copied; keys missing from a later response leave earlier
			// values in mUser.
			if (json.has("xpnum")) {
				mUser.xpnum = json.getString("xpnum");
			}
			if (json.has("xppmimg")) {
				mUser.xppmimg = json.getString("xppmimg");
			}
			if (json.has("jfnum")) {
				mUser.jfnum = json.getString("jfnum");
			}
			if (json.has("jfpming")) {
				mUser.jfpming = json.getString("jfpming");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 读取本地Json文件
	private String getUserJsonFromDir() {
		// Returns "" when the file can't be opened, which parseUserJson rejects as invalid JSON,
		// leaving mUser unchanged.
		String json = "";
		FileInputStream ins;
		boolean exists=true;
		
		try {
			ins = getActivity().openFileInput("userlist.json");

			json = SimpleHttpClient.convertStreamToString(ins);

		} catch (Exception ex) {
      exists=false;
		}
		if(!exists && !mUserInfoRequested){
			mUserInfoRequested = true;
			ScoreFragment.getUserInfoTask jsonTask = new getUserInfoTask();
			jsonTask.execute("http://api.scoreapp.example/wap/"
					+ "w.php?action=get_weekinfo&member_phone=" + this.userid);
		}
		return json;
	}
	public class mXpph {
		public String name;
		public String photo;
		public String count;

	}

	private static class ViewHolder {
		public TextView num;
		public ImageView pic;
		public TextView name;
		public TextView count;

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射

		public MyAdapter(Context context) {

			mInflater = LayoutInflater.from(context);// 解析LayoutInflater.inflate()方法需要的View
		}

		public int getCount() {
			return mXpphItem.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity().getApplicationContext()).inflate(
								R.layout.top_item, null);
				viewHolder.num = (TextView) convertView
						.findViewById(R.id.topnum_text);
				viewHolder.pic = (ImageView) convertView
						.findViewById(R.id.toppic_image);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name_text);
				viewHolder.count = (TextView) convertView
						.findViewById(R.id.topcount_text);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Position 0 is shown as rank 1, so the server's array order defines the ranking.
			viewHolder.num.setText(position + 1 + "");

			viewHolder.name.setText(mXpphItem.get(position).name);

			// A missing "integral" leaves count null, which shows as "null分".
			viewHolder.count.setText(mXpphItem.get(position).count + "分");
			// The photo URL was already resolved by getFinalPicUrl; a null or failed URL shows the
			// loader drawable set in mOptions.
			ImageLoader.getInstance().displayImage(
					mXpphItem.get(position).photo, viewHolder.pic, mOptions);
			return convertView;
		}
	}

	public void parseJson(String ticket1) {
		// Cleared first so a re-parse replaces the list; if parsing fails partway, the entries
		// read before the error remain.
		mXpphItem.clear();
		try {

			JSONArray membernamesArray = new JSONArray(ticket1);

			for (int i = 0; i < membernamesArray.length(); i++) {
				JSONObject j = membernamesArray.getJSONObject(i);
				mXpph item = new mXpph();
				if (j.has("name")) {
					item.name = j.getString("name");
				}
				if (j.has("photo")) {
					item.photo = UtilsTool.getFinalPicUrl(j.getString("photo"));
				}

				if (j.has("integral")) {
					item.count = j.getString("integral");
				}
				mXpphItem.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg) {
			String jsonUrl = arg[0];

			// The result is written to the cache file and not returned; onPostExecute reads the
			// file back.
			SimpleHttpClient.download(jsonUrl, "xfphlist.json", getActivity());

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			parseJson(Utils.getContentFromCacheFile("xfphlist.json",
					getActivity()));
			// A new adapter is bound instead of notifying the old one; the null checks cover views
			// not yet found.
			MyAdapter adapter = new MyAdapter(mContext);
			if (mlistview != null) {
				mlistview.setAdapter(adapter);
			}

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

		}
	}
    //用户信息下载
	class getUserInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg) {
			String jsonUrl = arg[0];

			SimpleHttpClient.download(jsonUrl, "userlist.json",
					getActivity());

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-reads the file just downloaded; if it is still missing, mUserInfoRequested stops
			// another request from starting.
			parseUserJson(getUserJsonFromDir());
			setUserData();
		}

	}

	public class User {
		public String name;
		public String xpnum;
		public String xppmimg;
		public String total;
		public String jfnum;
		public String jfpming;

	}
}
