/*
 * A ranking screen inside TopPagerActivity: it reads the stored user id, binds its header views,
 * list, adapter and footer, and then starts one download of ranking JSON into a file. On success
 * the file is read back, parsed into the shared mXpphItem list and the header texts, shown in the
 * list, and saved again under a second name. On failure only the progress bar is hidden. Each
 * finished outcome sets the static TopPagerActivity.isFinish1 to true and calls StopShow().
 * mGroupId, mItemId and mVersion go into both the URL and the file names, so they must hold their
 * values before onActivityCreated runs.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFragmentPager extends Fragment
	{

		/**
		 * Created in onActivityCreated; it reads mXpphItem directly, so the success callback calls
		 * notifyDataSetChanged after parseJson has refilled that list.
		 */
		MyAdapter adapter;

		private Context mContext;


		/**
		 * The download in progress, if any; it is cancelled before a new download starts and again
		 * in onDestroy.
		 */
		private HttpHandler handler1;

		private DisplayImageOptions mOptions;

		private ListView mListview;
		private ProgressBar mProgress;
		private ListFootView mListFootView;	

		private TextView mUsertop;
		private TextView mUserscore;
		
		public String userid;
		
		private View contactsLayout;  
		private TextView tv_String;
		
		private TextView tv_xiangqing;
		
		private TextView mFinishText;
		/**
		 * Empty until a response carries "fanurl"; the click listener reads it at click time, so
		 * it opens whatever value parseJson stored last.
		 */
		private String tv_Url = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			contactsLayout = inflater.inflate(
					R.layout.score_layout, container, false);  
			return contactsLayout;
		}




		

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
	
			
			SharedPreferences sp = this.getActivity().getSharedPreferences("userid", Activity.MODE_PRIVATE);
			// Both the preferences file and the key are "userid"; when nothing is stored the value
			// is "", and it is URL-encoded into the request.
			userid = sp.getString("userid","");
			
			mVersion = Utils.getVersion(this.getActivity());
			
			
			tv_String = (TextView)getView().findViewById(R.id.tv_String);
			tv_xiangqing = (TextView)getView().findViewById(R.id.tv_xiangqing);
			tv_xiangqing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Utils.openUrl(ScoreFragmentPager.this.getActivity(), tv_Url, "", 0, "0","",""
							);
					
				}
			});
			
			mFinishText = (TextView)getView().findViewById(R.id.finish_text);
			mProgress = (ProgressBar) getView().findViewById(R.id.progress);
			
			mListview = (ListView) getView().findViewById(R.id.listview);
			
			mUserscore = (TextView) getView().findViewById(R.id.userscore_text);
			mUsertop = (TextView) getView().findViewById(R.id.usertop_text);
			
			// Shows trp while loading and loaderpic for an empty or failed URI; RGB_565 uses 2
			// bytes per pixel, half of ARGB_8888.
			mOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.trp)
					.showImageForEmptyUri(R.drawable.loaderpic)
					.showImageOnFail(R.drawable.loaderpic)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			adapter = new MyAdapter(this.getActivity());
			mListview.setAdapter(adapter);
			mListFootView = new ListFootView();
	
			// The footer is not selectable (false) and has no data object; its update-time text is
			// filled by parseJson.
			mListview.addFooterView(mListFootView.mListFootView,null,false);
			
			mContext = this.getActivity().getApplicationContext();
			startAllDownload();
		}
		
		public class User {
			public String name;
			
			public String total;
			
			public String xpnum;
			public String jfpming;
			public String xppmimg;
			public String jfnum;
			
		}
		
		/**
		 * Starts the download. The cache file is named from group and item ids with no separator,
		 * so group "3" and item "7" give files/37xpphlistdownload.json.
		 */
		private void startAllDownload() {

			TopPagerActivity activity = (TopPagerActivity) this.getActivity();
			// Stays false until one of the callbacks below sets it back to true.
			TopPagerActivity.isFinish1 = false;
			
			// Cancelling any earlier request leaves only one download writing to the same cache
			// file.
			if (null != handler1) {
				handler1.cancel();
			}
			String path = this.getActivity().getFilesDir().getAbsolutePath();
			handler1 = Http
					.doApiDownloading(
							"http://api.example/wap/"
									+"w.php?action=bangswitch&member_phone="+android.net.Uri.encode(userid)+"&groupid="+mGroupId+"&item="+mItemId+"&version="+mVersion,
							path + "/"+mGroupId+mItemId+"xpphlistdownload.json", this.getActivity(),
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Guards against the view field not being bound yet.
									if (mProgress != null) {
										mProgress.setVisibility(View.GONE);
									}
									TopPagerActivity.isFinish1 = true;
									((TopPagerActivity)ScoreFragmentPager.this.getActivity()).StopShow();
								}

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {


									// The body is read back from the downloaded file, not taken
									// from responseInfo. If it is not JSON, nothing below runs:
									// the progress bar stays visible and isFinish1 stays false.
									String text1 = Utils.getContentFromCacheFile(mGroupId+mItemId+"xpphlistdownload.json",
											ScoreFragmentPager.this.getActivity());
									
									if (MainActivityNew.isJson(text1)) {


										parseJson(text1);

										if (mListview != null) {
												
											adapter.notifyDataSetChanged();
											// Jumps back to the first row after each refresh.
											mListview.setSelection(0);
										}
										
										// An empty "top" array, or none at all, shows the finish
										// text instead of rows.
										if(mXpphItem.size() == 0)
										{
											mFinishText.setVisibility(View.VISIBLE);
										}
										
										if (mProgress != null) {
											mProgress.setVisibility(View.GONE);
										}
										
										TopPagerActivity.isFinish1 = true;
										((TopPagerActivity)ScoreFragmentPager.this.getActivity()).StopShow();
										
										 String path = ScoreFragmentPager.this.getActivity().getFilesDir().getAbsolutePath();
										 // A second copy is kept under the name ending in
										 // xpphlist.json, e.g. 37xpphlist.json, and only for a
										 // body that passed the JSON check.
										 MainActivityNew.saveText(text1, path, mGroupId+mItemId+"xpphlist.json");
										 
									}
								}

							});
		}

		/**
		 * Called from onDestroy so a pending request is cancelled before the fragment goes away;
		 * the callbacks cast and call getActivity().
		 */
		private void removeAllHttpHandler() {
			if (null != handler1) {
				handler1.cancel();
			}

		}
	
		@Override
		public void onDestroy() {
			removeAllHttpHandler();
			super.onDestroy();
		}
	

		/**
		 * One ranking row. ziji == 1 marks the current user's own row. A missing key leaves its
		 * field null, or 0 for ziji, or "0" for score.
		 */
		public class mXpph{
			public String name;
			public String photo;
			public String ticketcount;
			public String province;
			public int ziji;
			public String score = "0";
		}

		/**
		 * Owned by the fragment: parseJson clears and refills it, and the adapter indexes it by
		 * list position.
		 */
		private ArrayList<mXpph> mXpphItem = new ArrayList<mXpph>();
		public void parseJson(String json1) {


			// Clearing first makes a re-parse replace the rows instead of appending to them.
			mXpphItem.clear();

			JSONObject json;
			try {
				json = new JSONObject(json1);

				if (json.has("rank")) {
					// Each header key is optional; a missing key leaves the view's previous text
					// in place.
					String Rank = json.getString("rank");
				
					mUsertop.setText(Rank+"");

				}

				if (json.has("total")) {
					String Total = json.getString("total");
				
					mUserscore.setText(Total);

				}
				
				if (json.has("string")) {
					String string = json.getString("string");
				
					tv_String.setText(string);

				}
				
				if (json.has("fanurl")) {
					
				
					tv_Url = json.getString("fanurl");

				}
				
				if (json.has("uptime")) {
					String uptime = json.getString("uptime");
				
					mListFootView.mUpTimeText.setText("更新时间 "+uptime);

				}

				if (json.has("top")) {
					// The array is read as text and parsed again, which works because getString on
					// an array value returns its JSON text.
					JSONArray membernamesArray = new JSONArray(json.getString("top"));
				
					for (int i = 0; i < membernamesArray.length(); i++) {

						JSONObject dat = membernamesArray.getJSONObject(i);
						
						mXpph item = new mXpph();
						
						if(dat.has("name"))
						{
							item.name = dat.getString("name");
						}
						
						if(dat.has("photo"))
						{
							 // The raw photo value is passed through UtilsTool.getFinalPicUrl
							 // before it is stored.
							 String photo  = UtilsTool.getFinalPicUrl(dat.getString("photo"));
							 item.photo = photo;
								
						}
						
						
						if(dat.has("ticketcount"))
						{
							item.ticketcount = dat.getString("ticketcount");
						}
						
						if(dat.has("ziji"))
						{
							// getInt throws on a non-numeric value, which ends the loop at the
							// catch below.
							item.ziji = dat.getInt("ziji");
						}
						
						if(dat.has("province"))
						{
							item.province = dat.getString("province");
						}
						
						if(dat.has("score"))
						{
							// On Android, getString on a JSON null returns the text "null", which
							// getView checks for.
							item.score = dat.getString("score");
						}
						

						mXpphItem.add(item);
						
					}
				}

				if (json.has("url")) {
					mInfoUrl = json.getString("url");
				}

			} catch (JSONException e) {
				// Parsing stops at the first error; rows added so far stay in the list, and the
				// caller still refreshes it.
				e.printStackTrace();
			}

		}

		private String mInfoUrl = "";
		
		private User mUser = new User();
		/**
		 * Stored in each row's tag so that reused rows skip the findViewById lookups.
		 */
		private static class ViewHolder {

			TextView name;
			TextView num;
			ImageView pic;
			TextView count;
			ImageView leveliamge;
			View line;
			TextView province;
		}
		
		public String mVersion = "";
		public String mGroupId = "";
		public String mItemId = "";
		/**
		 * The footer is inflated with no parent, and parseJson writes the update time into
		 * mUpTimeText.
		 */
		private class ListFootView {
			public View mListFootView;
			public TextView mUpTimeText;

			public ListFootView() {
				mListFootView = LayoutInflater.from(getActivity()).inflate(
						R.layout.ranking_footitem, null);
				viewfinder();
			}

			public void viewfinder() {
				mUpTimeText=(TextView) mListFootView.findViewById(R.id.uptime_text);
			}
		}
		public class MyAdapter extends BaseAdapter {

			private LayoutInflater mInflater;

			public MyAdapter(Context context) {
				mInflater = LayoutInflater.from(context);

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

			/**
			 * Inflates one row with the application context and no parent, and stores its
			 * ViewHolder as the row's tag.
			 */
			private View buildAnItemView() {
				ViewHolder holder = new ViewHolder();
				View convertView = LayoutInflater
						.from(ScoreFragmentPager.this.getActivity().getApplicationContext())
						.inflate(R.layout.top_item, null);
				holder.num = (TextView) convertView.findViewById(R.id.topnum_text);
				holder.leveliamge = (ImageView) convertView.findViewById(R.id.level_image);
				
				holder.pic = (ImageView) convertView.findViewById(R.id.toppic_image);
				holder.name = (TextView) convertView.findViewById(R.id.name_text);
				holder.province = (TextView)convertView.findViewById(R.id.province_text);

				holder.count = (TextView)convertView.findViewById(R.id.topcount_text);
				holder.line = convertView.findViewById(R.id.line_view);
				convertView.setTag(holder);
				
				
				return convertView;
			}

			/**
			 * A recycled view is reused only if its tag holds a ViewHolder; loading rows carry a
			 * null tag, so they are rebuilt.
			 */
			public View getView(int position, View convertView, ViewGroup parent) { 
				ViewHolder holder;
				View view = convertView;
				if (position < mXpphItem.size()) {
					if (convertView == null) {
						view = buildAnItemView();
					} else {
						holder = (ViewHolder) convertView.getTag();
						if (null == holder) {
							view = buildAnItemView();
						}
					}

					holder = (ViewHolder) view.getTag();
					
					// the user's own entry is highlighted; the top three keep a black rank number
					if(mXpphItem.get(position).ziji == 1)
					{
						if(position+1 == 1 || position+1 == 2 || position+1 == 3)
						{
							holder.num.setTextColor(Color.parseColor("#000000"));
							holder.name.setTextColor(Color.parseColor("#FF7A05"));
							holder.count.setTextColor(Color.parseColor("#FF7A05"));
							holder.province.setTextColor(Color.parseColor("#FF7A05"));
						}
						else
						{
							holder.num.setTextColor(Color.parseColor("#FF7A05"));
							holder.name.setTextColor(Color.parseColor("#FF7A05"));
							holder.count.setTextColor(Color.parseColor("#FF7A05"));
							holder.province.setTextColor(Color.parseColor("#FF7A05"));
						}

					}
					else{
						holder.num.setTextColor(Color.parseColor("#000000"));
						holder.name.setTextColor(Color.parseColor("#000000"));
						holder.count.setTextColor(Color.parseColor("#000000"));
						holder.province.setTextColor(Color.parseColor("#8a8a8a"));
					}
					
					// Positions 0, 1 and 2 get badges 1 to 3 and all others get badge 4; the shown
					// number is position + 1, so position 4 shows "5".
					if (position + 1 == 1) {
						holder.num.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.selector_topbackground1));
						holder.num.setText((position + 1) + "");
						

					}
					else if (position + 1 == 2) {
						holder.num.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.selector_topbackground2));
						holder.num.setText((position + 1) + "");

					} 
					
					else if (position + 1 == 3) {
						holder.num.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.selector_topbackground3));
						holder.num.setText((position + 1) + "");

					} 
					else {
						holder.num.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.selector_topbackground4));
						holder.num.setText((position + 1) + "");
					}
					
					if(mXpphItem.get(position).ziji == 1)
					{
						// The user's own row shows "我" instead of the name from the response.
						holder.name.setText("我");
					}
					else 
					{
						holder.name.setText(mXpphItem.get(position).name);
					}
					
					holder.count.setText(mXpphItem.get(position).ticketcount);
					
					String province = mXpphItem.get(position).province;
					// A null province shows as empty; otherwise every "省" is removed, so "广东省"
					// shows as "广东".
					String newString = province == null ? "" : province.replace("省", "");
					holder.province.setText(newString);
			
					try{
						ImageLoader.getInstance().displayImage(
								mXpphItem.get(position).photo, holder.pic, mOptions);
					}catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", holder.pic, mOptions);
					}

					// Score "3" shows toplevel3. The default "0", any value outside 1 to 5, and
					// "null" all show trp.
					if(!mXpphItem.get(position).score.equals("null"))
					{
						if(Integer.valueOf(mXpphItem.get(position).score) == 1)
						{
							holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.toplevel1));
						}
						else if(Integer.valueOf(mXpphItem.get(position).score) == 2)
						{
							holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.toplevel2));
						}
						else if(Integer.valueOf(mXpphItem.get(position).score) == 3)
						{
							holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.toplevel3));
						}
						else if(Integer.valueOf(mXpphItem.get(position).score) == 4)
						{
							holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.toplevel4));
						}
						else if(Integer.valueOf(mXpphItem.get(position).score) == 5)
						{
							holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.toplevel5));
						}
						else
						{
							holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.trp));
						}
					}
					else
					{
						holder.leveliamge.setImageDrawable(getResources().getDrawable(R.drawable.trp));
					}
					
				
					
					// The separator is hidden under the last row; with 10 rows, that is position
					// 9.
					if(position == mXpphItem.size()-1)
					{
						holder.line.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.line.setVisibility(View.VISIBLE);
					}
					
					
				} else {
					// Positions past the end of the list get a loading row with a null tag.
					view = LayoutInflater.from(ScoreFragmentPager.this.getActivity())
							.inflate(R.layout.loading_item, null);
					view.setTag(null);
				}
					
				return view;
			}

		}
	}
