/*
 * Shows a ranking list together with the user's own total and rank, backed by toplist.json in the
 * app's private files directory. When the host activity is created, the fragment starts
 * downloading fresh ranking data into that file. At the same time it parses the copy already
 * there, so earlier results show until the download finishes. parseJson fills the shared fields
 * mXpphItem, mRank and mTotal; MyAdapter reads the list, and the download callbacks read all three
 * after reparsing. onDestroy cancels the pending download.
 */
package com.solrenix.newapp;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopFragment extends Fragment {
	private Context mContext;

	private View contactsLayout;
	private ListView mlistview;
	private HttpHandler handler1;
	public String userid;
	private ProgressBar mProgress;
	private TextView mUserscore;
	private TextView mUsertop;
	private TextView mScorename;
	
	public String mVersion = "";
	private int mRank = 0;
	private int mTotal = 0;

	private User mUser = new User();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		contactsLayout = inflater.inflate(R.layout.top_layout, container, false);
		return contactsLayout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The user id comes from the private preferences file "userid" under the key "userid". It
		// defaults to an empty string, which is then sent in the request as is.
		userid = getActivity().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(getActivity());
		mProgress = (ProgressBar)getView().findViewById(R.id.progress);
		mlistview = (ListView)getView().findViewById(R.id.listview);
		mUserscore = (TextView)getView().findViewById(R.id.userscore_text);
		mUsertop = (TextView)getView().findViewById(R.id.usertop_text);
		// The download starts before mContext is assigned at the end of this method. The callbacks
		// that use mContext therefore rely on running after this method returns.
		startAllDownload();
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.trp)  //加载时的图片
		.showImageForEmptyUri(R.drawable.loader)  //url为null的时候显示的图片
		.showImageOnFail(R.drawable.loader)  //加载失败时显示的图片
		.cacheInMemory(true) // 加载图片时会在内存中加载缓存
		.cacheOnDisk(true) //加载图片时会在磁盘中加载缓存
		.bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
		.build();		
		// The options must exist before the adapter is attached, because getView passes mOptions
		// to the image loader. Parsing the cached file first lets the list show the last saved
		// ranking while the new download runs.
		parseJson(Utils.getContentFromCacheFile("toplist.json", getActivity()));
		MyAdapter adapter = new MyAdapter(getActivity());
		mlistview.setAdapter(adapter);
		mContext = getActivity().getApplicationContext();
	}
	
	private void startAllDownload() 
	{
	String path = getActivity().getFilesDir().getAbsolutePath();
	handler1 = Http.doApiDownloading(
					"http://api.community.example/wap/w.php?action=xpphnew&member_phone="+userid+"&version="+mVersion,
					path+"/toplist.json",
					getActivity(), new RequestCallBack<String>()
				{
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) 
				{
				}
				
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) 
					{
						
						// By now the downloaded body has been written to toplist.json, so it is
						// reparsed from that file and a new adapter is set to show the refreshed
						// list.
						parseJson(Utils.getContentFromCacheFile("toplist.json", getActivity()));
						mUserscore.setText("我的小票："+mTotal);
						mUsertop.setText(""+mRank); 
						MyAdapter adapter = new MyAdapter(mContext);
						if(mlistview != null){
							mlistview.setAdapter(adapter);
						}
						if(mProgress != null){
							mProgress.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the labels show whatever rank and total the cached file gave,
						// or 0 if nothing was parsed.
						mUserscore.setText("我的小票："+mTotal);
						mUsertop.setText(""+mRank);
						if(mProgress != null){
							mProgress.setVisibility(View.GONE);
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}
		);
	}

	private void removeAllHttpHandler() 
	{
		if (handler1 != null) {
		handler1.cancel(); // 调用 cancel() 方法停止下载
		}
	}
	
	@Override
	public void onDestroy() {
		removeAllHttpHandler();
		super.onDestroy();
	}
	
	private String getUserJsonFromDir()
	{
		String json = "";
		try {
			// Reads toplist.json from the private files directory. Any failure, such as the file
			// not existing yet, yields an empty string.
			FileInputStream ins = getActivity().openFileInput("toplist.json");  
			String result = SimpleHttpClient.convertStreamToString(ins);
			json = result;
		} catch (Exception e) {}
		return json;
	}

	private ArrayList<mXpph> mXpphItem = new ArrayList<mXpph>();
	public void parseJson(String jsonString)
	{
		// Clearing first keeps repeated parses from appending duplicates. If a parse fails
		// partway, the rows added before the error stay in the list.
		mXpphItem.clear();
		try {
			JSONObject json = new JSONObject(jsonString);
			
			// rank and total keep their previous values when the key is missing. An empty or
			// malformed string throws before any field changes, which leaves the list empty.
			if(json.has("rank")) {
				this.mRank  = json.getInt("rank");		
			}
			if(json.has("total")) {
				this.mTotal  = json.getInt("total");  
			}
		
			if(json.has("top")) 
			{
				// Reading top as a string and reparsing it accepts either a real JSON array or a
				// string holding array text, because getString returns the array's JSON text in
				// the first case.
				String array = json.getString("top");
				JSONArray membernamesArray = new JSONArray(array);
				for (int i = 0; i < membernamesArray.length(); i++) 
				{
					JSONObject j = membernamesArray.getJSONObject(i);
					mXpph item = new mXpph();
					if(j.has("name")) {
						item.name  = j.getString("name");  
					}
					if(j.has("photo")) {
						item.photo  = UtilsTool.getFinalPicUrl(j.getString("photo"));
					}
					if(j.has("ticketcount")) {
						item.ticketcount  = j.getString("ticketcount");  
					}
					if(j.has("province")) {
						item.province  = j.getString("province");  
					}
					mXpphItem.add(item);
				}   
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private DisplayImageOptions mOptions;

	public class MyAdapter extends BaseAdapter{
	 	
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			// The row count follows the shared list, so a fresh parse changes what the adapter
			// reports. The callbacks set a new adapter after each reparse.
			return mXpphItem.size(); 
		}
		
		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			if (convertView == null) 
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
					getActivity().getApplicationContext())
					.inflate(R.layout.top_item, null);
				viewHolder.num = (TextView) convertView.findViewById(R.id.topnum_text);
				viewHolder.pic = (ImageView) convertView.findViewById(R.id.toppic_image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name_text);
				viewHolder.count = (TextView) convertView.findViewById(R.id.topcount_text);
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Ranks start at one: position 0 shows 1 and position 9 shows 10.
			viewHolder.num.setText(""+(position+1));
			viewHolder.name.setText(mXpphItem.get(position).name); 
			viewHolder.count.setText(mXpphItem.get(position).ticketcount+"张"); 
			ImageLoader.getInstance().displayImage(mXpphItem.get(position).photo, viewHolder.pic, mOptions);
		
			return convertView;
		}
	}
	
	 private static class ViewHolder {
		 TextView num;
		 ImageView pic;
		 TextView name;
		 TextView count;
	 }
	 
	/**
	 * One ranking row. A field whose key was missing from the JSON stays null.
	 */
	public class mXpph
	{
		public String name ;
		public String photo; 
		public String ticketcount; 
		public String province; 

		public mXpph()
		{
		}
	}
	
	public class User
	{
		public String name ;
		public String xpnum; 
		public String total; 
		public String jfpming; 
		public String xppmimg; 
		public String jfnum;  
		public User()
		{
		}
	}
	
}
