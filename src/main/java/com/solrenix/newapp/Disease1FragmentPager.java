/*
 * Shows three article lists for one category, called maidian, renqun and jibing here, inside a
 * DiseaseActivity page. When the activity is created, each list is first drawn from its cached
 * JSON file. The three lists are then downloaded one after another, and each download starts only
 * after the previous one succeeds. A download that parses as JSON is parsed, redrawn and saved as
 * the new cache. Each list is held as a JSONObject whose "detail" array backs its views; a click
 * records the group and index so that a result on request code 0 can subtract points from that
 * entry, cache it again and redraw it.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one category; every access to its host casts getActivity() to DiseaseActivity, so
 * it must be hosted by that activity.
 */
public class Disease1FragmentPager extends Fragment {

	/**
	 * Category code from getInstance; it prefixes every cache and download file name and is sent
	 * in each request.
	 */
	private String mCat;
	private View contactsLayout;
	/**
	 * Handles of the three chained downloads, kept so onDestroy can cancel them; each stays null
	 * until its step of the chain starts.
	 */
	private HttpHandler mMaidianHandler;
	private HttpHandler mRenrunHandler;
	private HttpHandler mJibingHandler;
	/**
	 * Parsed responses, each expected to hold a "detail" array; a field stays null while neither
	 * cache nor download has parsed, which the setData methods and showNoInfo reach as a caught
	 * exception.
	 */
	private JSONObject mMaidianJSON;
	private JSONObject mRenqunJSON;
	private JSONObject mJibingJSON;
	private LinearLayout mMaidianLayout;
	private LinearLayout mRenqunLayout;
	private LinearLayout mJibingLayout;
	/**
	 * Both are sent with every request and are filled in onActivityCreated before the first
	 * download starts.
	 */
	private String mVersion = "";
	private String mUserName = "";
	private int mMaidianNum = 0;
	private int mRenqunNum = 0;
	/**
	 * Image options built in onActivityCreated; setData1 passes them to the image loader, so they
	 * must exist before the first draw.
	 */
	private DisplayImageOptions mOptions;
	private RelativeLayout mMaidianTitle;
	private RelativeLayout mRenqunTitle;
	private RelativeLayout mJibingTitle;
	private RelativeLayout mNoInfoText;
	private ScrollView mContentScroll;
	/**
	 * Which list and which "detail" index were last clicked; onActivityResult uses them to pick
	 * the entry whose points change. Both start at 0, which selects the first maidian entry.
	 */
	private int mActiveGroup;
	private int mActiveItem;
	protected static final int GROUP_MAIDIAN = 0;
	protected static final int GROUP_RENQUN = 1;
	protected static final int GROUP_JIBING = 2;
	/**
	 * Told of the points result before the local entry is updated.
	 */
	OnPoints1ChangedListening mOnPoints1ChangedListening = null;

	/**
	 * Holder for one inflated maidian_item row with its title, picture and red points text.
	 */
	private class MaidianView{
		public View mDiseaseView;
		public TextView mNameView;
		public ImageView mPicView;
		public TextView mRedText;
		public MaidianView(){
			mDiseaseView = LayoutInflater.from((DiseaseActivity) getActivity()).inflate(R.layout.maidian_item, null);
			viewfinder();
		}
		public void viewfinder() {
			mNameView = (TextView) mDiseaseView.findViewById(R.id.title);
			mPicView = (ImageView) mDiseaseView.findViewById(R.id.pic);
			mRedText = (TextView) mDiseaseView.findViewById(R.id.red_text);
		}
	}

	/**
	 * Holder for one inflated disease_tag row with three slots, v1 to v3, each with a text and a
	 * red points text; the renqun and jibing lists put three entries in each row.
	 */
	private class DiseaseViewTop{
		public View mMyView;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView redtext1;
		public TextView redtext2;
		public TextView redtext3;
		public RelativeLayout v1;
		public RelativeLayout v2;
		public RelativeLayout v3;

		public DiseaseViewTop(){
			mMyView = LayoutInflater.from((DiseaseActivity) getActivity()).inflate(R.layout.disease_tag, null);
			viewfinder();
		}
		public void viewfinder(){
			v1 = (RelativeLayout) mMyView.findViewById(R.id.v1);
			v2 = (RelativeLayout) mMyView.findViewById(R.id.v2);
			v3 = (RelativeLayout) mMyView.findViewById(R.id.v3);
			text1 = (TextView) mMyView.findViewById(R.id.tag_text1);
			text2 = (TextView) mMyView.findViewById(R.id.tag_text2);
			text3 = (TextView) mMyView.findViewById(R.id.tag_text3);
			redtext1 = (TextView) mMyView.findViewById(R.id.red_text1);
			redtext2 = (TextView) mMyView.findViewById(R.id.red_text2);
			redtext3 = (TextView) mMyView.findViewById(R.id.red_text3);
		}
	}


	/**
	 * Keeps cat both in the field and in the arguments bundle; the framework restores arguments
	 * when it recreates a fragment, so onActivityCreated reads cat back from there.
	 */
	public static Disease1FragmentPager getInstance(String cat) {      
		Disease1FragmentPager fragment = new Disease1FragmentPager();      
		fragment.mCat = cat;      
		Bundle args = new Bundle();
		args.putString("cat", cat);
		fragment.setArguments(args);
		return fragment;   
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This layout is what getView() returns to onActivityCreated for all its lookups.
		contactsLayout = inflater.inflate(R.layout.disease_pager1, container, false);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments take precedence over the field, which covers a fragment that the framework
		// recreated without going through getInstance.
		if(getArguments()!=null) mCat = getArguments().getString("cat");
		SharedPreferences userinfo = ((DiseaseActivity) getActivity()).getApplication()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		// Both values come from the "userid" preferences with empty defaults; only userid is used
		// further, as the member_phone request parameter.
		String userid = userinfo.getString("userid", "");
		String password = userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion((DiseaseActivity) getActivity());
		mUserName = userid;
		String[] ss = {userid,password};
		// All layouts must be found before setAllLocalData runs, because the setData methods write
		// to them.
		mNoInfoText = (RelativeLayout) getView().findViewById(R.id.noinfo_text);
		mContentScroll = (ScrollView) getView().findViewById(R.id.content_scroll);
		mMaidianLayout = (LinearLayout) getView().findViewById(R.id.maidian_layout);
		mMaidianTitle = (RelativeLayout) getView().findViewById(R.id.maidian_title);
		mRenqunLayout = (LinearLayout) getView().findViewById(R.id.renqun_layout);
		mRenqunTitle = (RelativeLayout) getView().findViewById(R.id.renqun_title);
		mJibingLayout = (LinearLayout) getView().findViewById(R.id.jibing_layout);
		mJibingTitle = (RelativeLayout) getView().findViewById(R.id.jibing_title);
		// An empty URI and a failed load both show the loader drawable; setData1 relies on the
		// empty-URI case after running out of memory.
		mOptions = new DisplayImageOptions.Builder()  
		.showStubImage(R.drawable.trp)          // 设置图片下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.loader)  // 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.loader)      // 设置图片加载或解码过程中发生错误显示的图片     
		.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中  
		.resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位  
		.cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中  
		.bitmapConfig( Bitmap.Config.RGB_565 )
		.build();                                   // 创建配置过得DisplayImageOption对象  
		// Cached data is drawn first so the screen has content while the downloads run;
		// startLoading1 then starts the chain that refreshes it.
		setAllLocalData();
		startLoading1();
	}
	/**
	 * Parses and draws each list from its cache file in a fixed order. While the first list is
	 * drawn, the other two JSON fields may still be null, so showNoInfo falls into its catch; only
	 * after setData3 can it tell whether all lists are empty. An absent or broken cache leaves
	 * that field as it was, and the matching setData hides its title when the field is null.
	 */
	private void setAllLocalData() {
		parseJson1(Utils.getContentFromCacheFile(mCat+"maidian.json",(DiseaseActivity) getActivity()));
		setData1();
		parseJson2(Utils.getContentFromCacheFile(mCat+"renqun.json",(DiseaseActivity) getActivity()));
		setData2();
		parseJson3(Utils.getContentFromCacheFile(mCat+"jibing.json",(DiseaseActivity) getActivity()));
		setData3();

	}
	/**
	 * First step of the download chain, sending mCat, mUserName and mVersion. The body goes to a
	 * separate "download" file, so a broken response does not overwrite the cache that
	 * setAllLocalData reads.
	 */
	private void startLoading1() {
		String path = ((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
		mMaidianHandler = Http.doApiDownloading("http://api.healthapp.example/wap/w.php?action=articlelist&cat="+mCat+"&cat1=183&cat2=180&member_phone="+mUserName+"&version="+mVersion
				, path+ "/" +mCat+"maidiandownload.json", (DiseaseActivity) getActivity(), new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is read back from the downloaded file by name rather than taken
						// from responseInfo; only text that parses as JSON replaces the shown list
						// and the saved cache.
						String v = Utils.getContentFromCacheFile(mCat+"maidiandownload.json",(DiseaseActivity) getActivity());
						if(isJson(v)){
							parseJson1(v);
							setData1();
							String path = ((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
							saveText(v, path, mCat+"maidian.json");
						}
						// Runs whether or not the body was JSON, so an invalid first response
						// still lets the other two lists refresh.
						startLoading2();
					}
					// A network failure ends the chain here: the later lists keep their cached
					// data, and the host is told that loading has finished.
					@Override
					public void onFailure(HttpException error, String msg) {
						((DiseaseActivity) getActivity()).isFinish1 = true;
						((DiseaseActivity) getActivity()).StopShow();
					}
				});
	}

	/**
	 * Second step, started only from the first step's success; it repeats the same steps for
	 * renqun with its own file names.
	 */
	private void startLoading2() {
		String path = ((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
		mRenrunHandler = Http.doApiDownloading("http://api.healthapp.example/wap/w.php?action=articlelist&cat="+mCat+"&cat1=183&cat2=181&member_phone="+mUserName+"&version="+mVersion
				, path+ "/" +mCat+"renqundownload.json", (DiseaseActivity) getActivity(), new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String v = Utils.getContentFromCacheFile(mCat+"renqundownload.json",(DiseaseActivity) getActivity());
						if(isJson(v)){
							parseJson2(v);
							setData2();
							String path = ((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
							saveText(v, path, mCat+"renqun.json");
						}
						// Starts the last step, also when this body was not JSON.
						startLoading3();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						((DiseaseActivity) getActivity()).isFinish1 = true;
						((DiseaseActivity) getActivity()).StopShow();
					}
				});
	}

	/**
	 * Last step of the chain; both its success and its failure mark loading as finished on the
	 * host, as the failures of the earlier steps do.
	 */
	private void startLoading3() {
		String path = ((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
		mJibingHandler = Http.doApiDownloading("http://api.healthapp.example/wap/w.php?action=articlelist&cat="+mCat+"&cat1=183&cat2=182&member_phone="+mUserName+"&version="+mVersion
				, path+ "/" +mCat+"jibingdownload.json", (DiseaseActivity) getActivity(), new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						((DiseaseActivity) getActivity()).isFinish1 = true;
						((DiseaseActivity) getActivity()).StopShow();
						// The finished flag and StopShow come before this parse, so the host stops
						// waiting even if drawing the jibing list throws.
						String v = Utils.getContentFromCacheFile(mCat+"jibingdownload.json",(DiseaseActivity) getActivity());
						if(isJson(v)){
							parseJson3(v);
							setData3();
							String path = ((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
							saveText(v, path, mCat+"jibing.json");
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						((DiseaseActivity) getActivity()).isFinish1 = true;
						((DiseaseActivity) getActivity()).StopShow();
					}
				});
	}
	/**
	 * Rebuilds the maidian list with one maidian_item row per "detail" entry. The title shows only
	 * for a non-empty list. Any exception, such as a null mMaidianJSON from an absent cache, hides
	 * the title, and the list stays empty because its views were removed first.
	 */
	private void setData1() {
		try{
			mMaidianLayout.removeAllViews();
			JSONArray list = mMaidianJSON.getJSONArray("detail");
			if(list.length()!=0) mMaidianTitle.setVisibility(View.VISIBLE);
			else mMaidianTitle.setVisibility(View.GONE);

			View[] MaidianLayoutArray = new View[list.length()];
			for(int i = 0; i < list.length(); i++){
				MaidianView item = new MaidianView();
				JSONObject listItem = list.getJSONObject(i);
				// A point is read only when limittime or people is above 0; otherwise "0" goes
				// through Utils.getFinalPointString, and an empty result hides the red text.
				// Example: with limittime 0, people 0 and point "5", the call still gets "0".
				String pic = "",title = "",point = "0";
				int limittime = 0,people = 0;
				if(listItem.has("pic")) pic = UtilsTool.getFinalPicUrl(listItem.getString("pic"));
				if(listItem.has("title")) title = listItem.getString("title");
				if(listItem.has("limittime")) limittime = listItem.getInt("limittime");
				if(listItem.has("people")) people = listItem.getInt("people");
				if(limittime>0||people>0){
					if(listItem.has("point")) point = listItem.getString("point");
				}
				point = Utils.getFinalPointString(point);
				item.mNameView.setText(title);
				if(point.equals("")) item.mRedText.setVisibility(View.INVISIBLE);
				else{
					item.mRedText.setVisibility(View.VISIBLE);
					item.mRedText.setText(point);
				}
				// On OutOfMemoryError the memory cache is dropped and an empty URI is displayed,
				// which the options map to the loader drawable.
				try{
					ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);  
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);  
				}
				MaidianLayoutArray[i] = item.mDiseaseView;
				mMaidianLayout.addView(MaidianLayoutArray[i]);
			}
			// Each row's tag is its index in "detail", because mMaidianNum counts up together with
			// i; the click handler uses the tag to look up its entry.
			mMaidianNum = 0;
			for(int i = 0; i < list.length(); i++){
				MaidianLayoutArray[i].setTag(mMaidianNum);mMaidianNum++;
				MaidianLayoutArray[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// The entry is read from mMaidianJSON at click time, so after a
							// refresh the index refers to the list currently held.
							int n = (Integer) v.getTag();
							JSONArray list = mMaidianJSON.getJSONArray("detail");
							JSONObject listItem = list.getJSONObject(n);
							String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
							String mPic = UtilsTool.getFinalPicUrl(listItem.getString("pic"));
							String mTitle = listItem.getString("title");
							// Passes this fragment to Utils.openUrlResult together with the
							// entry's url, title and picture; the group and index recorded next
							// are what onActivityResult later adjusts.
							Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,mPic);
							mActiveItem = n;
							mActiveGroup = GROUP_MAIDIAN;
						} catch (Exception e) {
						}
					}
				});
			}
		}catch(Exception e){
			mMaidianTitle.setVisibility(View.GONE);
		}
		showNoInfo();
	}
	/**
	 * Rebuilds the renqun list with three entries per disease_tag row, so row i holds entries 3i,
	 * 3i+1 and 3i+2. Example: 7 entries give ceil(7/3) = 3 rows, and the last row shows entry 6 in
	 * v1, with v2 and v3 made invisible rather than gone so they still take their space.
	 */
	private void setData2() {
		try{
			mRenqunLayout.removeAllViews();
			JSONArray list = mRenqunJSON.getJSONArray("detail");
			View[] MyViewArray = new View[list.length()];
			int size = (int)Math.ceil(list.length()/3.0);
			if (list.length() == 0) mRenqunTitle.setVisibility(View.GONE);
			else mRenqunTitle.setVisibility(View.VISIBLE);
			for(int i = 0; i < size; i++){
				String title = "",description = "",point = "0";
				int limittime = 0,people = 0;
				// The first slot of a row always exists because the row count is rounded up from
				// the entry count. A non-empty description replaces the title as the shown text,
				// while a click still passes the "title" field.
				JSONObject listItem = list.getJSONObject(i*3);
				if(listItem.has("title")) title = listItem.getString("title");
				if(listItem.has("description")) description = listItem.getString("description");
				if(!TextUtils.isEmpty(description)) title = description;
				if(listItem.has("limittime")) limittime = listItem.getInt("limittime");
				if(listItem.has("people")) people = listItem.getInt("people");
				if(limittime>0||people>0){
					if(listItem.has("point")) point = listItem.getString("point");
				}
				point = Utils.getFinalPointString(point);
				DiseaseViewTop item = new DiseaseViewTop();
				MyViewArray[i*3] = item.v1;
				item.text1.setText(title);
				// Tags hold the index in "detail", which the click handler reads back; the group
				// and index are set before the page opens so that onActivityResult can find this
				// entry.
				item.text1.setTag(i*3);
				if(point.equals("")) item.redtext1.setVisibility(View.INVISIBLE);
				else{
					item.redtext1.setVisibility(View.VISIBLE);
					item.redtext1.setText(point);
				}
				item.text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							int n = (Integer) v.getTag();
							mActiveGroup = GROUP_RENQUN;
							mActiveItem = n;
							JSONArray list = mRenqunJSON.getJSONArray("detail");
							JSONObject listItem = list.getJSONObject(n);
							String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
							String mTitle = listItem.getString("title");
							Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,"");
						} catch (Exception e) {
						}
					}
				});
				// MyViewArray has one place per entry, so its length bounds the second and third
				// slots. These slots read with optString and optInt, which give "" and 0 for
				// absent keys instead of throwing.
				if(i*3+1 < MyViewArray.length){
					listItem = list.getJSONObject(i*3+1);
					title = listItem.optString("title");
					description = listItem.optString("description");
					if(!TextUtils.isEmpty(description)) title = description;
					limittime = listItem.optInt("limittime");
					people = listItem.optInt("people");
					point = "0";
					if(limittime>0||people>0){
						if(listItem.has("point")) point = listItem.getString("point");
					}
					point = Utils.getFinalPointString(point);
					item.v2.setVisibility(View.VISIBLE);
					MyViewArray[i*3+1] = item.v2;	
					item.text2.setText(title);
					item.text2.setTag(i*3+1);
					if(point.equals("")) item.redtext2.setVisibility(View.INVISIBLE);
					else{
						item.redtext2.setVisibility(View.VISIBLE);
						item.redtext2.setText(point);
					}
					item.text2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								int n = (Integer) v.getTag();
								mActiveGroup = GROUP_RENQUN;
								mActiveItem = n;
								JSONArray list = mRenqunJSON.getJSONArray("detail");
								JSONObject listItem = list.getJSONObject(n);
								String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
								String mTitle = listItem.getString("title");
								Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,"");
							} catch (Exception e) {
							}
						}
					});
				}else
					item.v2.setVisibility(View.INVISIBLE);
				if(i*3+2 < MyViewArray.length){
					listItem = list.getJSONObject(i*3+2);
					title = listItem.optString("title");
					description = listItem.optString("description");
					if(!TextUtils.isEmpty(description)) title = description;
					limittime = listItem.optInt("limittime");
					people = listItem.optInt("people");
					point = "0";
					if(limittime>0||people>0){
						if(listItem.has("point")) point = listItem.getString("point");
					}
					point = Utils.getFinalPointString(point);
					item.v3.setVisibility(View.VISIBLE);
					MyViewArray[i*3+2] = item.v3;
					item.text3.setText(title);
					item.text3.setTag(i*3+2);
					if(point.equals("")) item.redtext3.setVisibility(View.INVISIBLE);
					else{
						item.redtext3.setVisibility(View.VISIBLE);
						item.redtext3.setText(point);
					}
					item.text3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								int n = (Integer) v.getTag();
								mActiveGroup = GROUP_RENQUN;
								mActiveItem = n;
								JSONArray list = mRenqunJSON.getJSONArray("detail");
								JSONObject listItem = list.getJSONObject(n);
								String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
								String mTitle = listItem.getString("title");
								Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,"");
							} catch (Exception e) {
							}
						}
					});
				}else
					item.v3.setVisibility(View.INVISIBLE);

				// A row is added only after its three slots are set; rows from earlier iterations
				// stay if a later one throws.
				mRenqunLayout.addView(item.mMyView);
			}
		}catch(Exception e){
			mRenqunTitle.setVisibility(View.GONE);
		}
		showNoInfo();
	}
	/**
	 * Same three-per-row layout and click handling as setData2, applied to the jibing list and
	 * GROUP_JIBING.
	 */
	private void setData3() {
		try{
			mJibingLayout.removeAllViews();
			JSONArray list = mJibingJSON.getJSONArray("detail");
			View[] MyViewArray = new View[list.length()];
			int size = (int)Math.ceil(list.length()/3.0);
			if (list.length() == 0) mJibingTitle.setVisibility(View.GONE);
			else mJibingTitle.setVisibility(View.VISIBLE);
			for(int i = 0; i < size; i++){
				JSONObject listItem = list.getJSONObject(i);
				String title = "",description = "",point = "0";
				int limittime = 0,people = 0;
				listItem = list.getJSONObject(i*3);
				if(listItem.has("title")) title = listItem.getString("title");
				if(listItem.has("description")) description = listItem.getString("description");
				if(!TextUtils.isEmpty(description)) title = description;
				if(listItem.has("limittime")) limittime = listItem.getInt("limittime");
				if(listItem.has("people")) people = listItem.getInt("people");
				if(limittime>0||people>0){
					if(listItem.has("point")) point = listItem.getString("point");
				}
				point = Utils.getFinalPointString(point);

				DiseaseViewTop item = new DiseaseViewTop();
				MyViewArray[i*3] = item.v1;
				item.text1.setText(title);
				item.text1.setTag(i*3);
				if(point.equals("")) item.redtext1.setVisibility(View.INVISIBLE);
				else{
					item.redtext1.setVisibility(View.VISIBLE);
					item.redtext1.setText(point);
				}
				item.text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							int n = (Integer) v.getTag();
							mActiveGroup = GROUP_JIBING;
							mActiveItem = n;
							JSONArray list = mJibingJSON.getJSONArray("detail");
							JSONObject listItem = list.getJSONObject(n);
							String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
							String mTitle = listItem.getString("title");
							Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,"");
						} catch (Exception e) {
						}
					}
				});
				if(i*3+1 < MyViewArray.length){
					listItem = list.getJSONObject(i*3+1);
					title = listItem.optString("title");
					description = listItem.optString("description");
					if(!TextUtils.isEmpty(description)) title = description;
					limittime = listItem.optInt("limittime");
					people = listItem.optInt("people");
					point = "0";
					if(limittime>0||people>0){
						if(listItem.has("point")) point = listItem.getString("point");
					}
					point = Utils.getFinalPointString(point);

					item.v2.setVisibility(View.VISIBLE);
					MyViewArray[i*3+1] = item.v2;	
					item.text2.setText(title);
					item.text2.setTag(i*3+1);
					if(point.equals("")) item.redtext2.setVisibility(View.INVISIBLE);
					else{
						item.redtext2.setVisibility(View.VISIBLE);
						item.redtext2.setText(point);
					}
					item.text2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								int n = (Integer) v.getTag();
								mActiveGroup = GROUP_JIBING;
								mActiveItem = n;
								JSONArray list = mJibingJSON.getJSONArray("detail");
								JSONObject listItem = list.getJSONObject(n);
								String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
								String mTitle = listItem.getString("title");
								Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,"");
							} catch (Exception e) {
							}
						}
					});
				}else
					item.v2.setVisibility(View.INVISIBLE);
				if(i*3+2 < MyViewArray.length){
					listItem = list.getJSONObject(i*3+2);
					title = listItem.optString("title");
					description = listItem.optString("description");
					if(!TextUtils.isEmpty(description)) title = description;
					limittime = listItem.optInt("limittime");
					people = listItem.optInt("people");
					point = "0";
					if(limittime>0||people>0){
						if(listItem.has("point")) point = listItem.getString("point");
					}
					point = Utils.getFinalPointString(point);

					item.v3.setVisibility(View.VISIBLE);
					MyViewArray[i*3+2] = item.v3;
					item.text3.setText(title);
					item.text3.setTag(i*3+2);
					if(point.equals("")) item.redtext3.setVisibility(View.INVISIBLE);
					else{
						item.redtext3.setVisibility(View.VISIBLE);
						item.redtext3.setText(point);
					}
					item.text3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								int n = (Integer) v.getTag();
								mActiveGroup = GROUP_JIBING;
								mActiveItem = n;
								JSONArray list = mJibingJSON.getJSONArray("detail");
								JSONObject listItem = list.getJSONObject(n);
								String url = Utils.getFinalUrl(listItem,(DiseaseActivity) getActivity());
								String mTitle = listItem.getString("title");
								Utils.openUrlResult(Disease1FragmentPager.this, url, ((DiseaseActivity) getActivity()).mTitleString,0,"0",mTitle,"");
							} catch (Exception e) {
							}
						}
					});
				}else
					item.v3.setVisibility(View.INVISIBLE);

				mJibingLayout.addView(item.mMyView);
			}
		}catch(Exception e){
			mJibingTitle.setVisibility(View.GONE);
		}
		showNoInfo();
	}
	/**
	 * Shows the no-info view only when all three lists are parsed and empty. If any of them is
	 * still null, the exception path hides the no-info view and shows the scroll view, which is
	 * what happens while setAllLocalData has drawn only the first list.
	 */
	private void showNoInfo() {
		try{
			JSONArray list0 = mMaidianJSON.getJSONArray("detail");
			JSONArray list1 = mRenqunJSON.getJSONArray("detail");
			JSONArray list2 = mJibingJSON.getJSONArray("detail");
			if(list0.length() == 0&&list1.length() == 0&&list2.length() == 0){
				mNoInfoText.setVisibility(View.VISIBLE);
				mContentScroll.setVisibility(View.GONE);
			}else{
				mNoInfoText.setVisibility(View.GONE);
				mContentScroll.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			mNoInfoText.setVisibility(View.INVISIBLE);
			mContentScroll.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A parse failure is only printed and leaves mMaidianJSON unchanged, so the earlier data stays
	 * on screen. A "member_level" value in the response is stored through Utils.saveUserLevel.
	 */
	private void parseJson1(String v) {
		try {
			mMaidianJSON = new JSONObject(v);
			if(mMaidianJSON.has("member_level"))Utils.saveUserLevel(mMaidianJSON.getString("member_level"),(DiseaseActivity) getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Unlike parseJson1, the field is replaced only after the level has been saved, so a failure
	 * there keeps the old renqun data.
	 */
	private void parseJson2(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if(json.has("member_level"))Utils.saveUserLevel(json.getString("member_level"),(DiseaseActivity) getActivity());
			mRenqunJSON = json;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	private void parseJson3(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if(json.has("member_level"))Utils.saveUserLevel(json.getString("member_level"),(DiseaseActivity) getActivity());
			mJibingJSON = json;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Accepts text that parses as either a JSON object or a JSON array; empty text fails both
	 * parses and gives false.
	 */
	public boolean isJson(String value){
		try {
			new JSONObject(value);
		} catch (JSONException e) {
			try {
				new JSONArray(value);
			} catch (JSONException ex) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Writes the text as UTF-8 to fileDirPath/fileName, creating the directory first and replacing
	 * any earlier file of that name. Errors are only printed, and the stream is flushed and closed
	 * in finally whenever it was opened.
	 */
	public void saveText(String fileContentStr,String fileDirPath,String fileName){
		String filePath = fileDirPath+"/"+fileName;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
		File dirFile = new File(fileDirPath); 
		if (!dirFile.exists()) { 
			dirFile.mkdirs(); 
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(filePath));  
			out.write(new String(fileContentStr).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Cancels each of the three downloads that was started; a handler whose step the chain never
	 * reached is null and is skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mMaidianHandler!=null)mMaidianHandler.cancel();
		if(mRenrunHandler!=null)mRenrunHandler.cancel();
		if(mJibingHandler!=null)mJibingHandler.cancel();
	}
	/**
	 * Subtracts point from the "point" of the last clicked entry and saves the whole object to the
	 * cache file mCat+filename. Example: a stored point text that Utils.getPointFromPointText
	 * reads as 10, with point 3, becomes "7". Any error, such as an entry without "point", is
	 * ignored, and nothing is saved.
	 */
	private void changePointInJSON(JSONObject jsonObject,int point,String filename) {
		try{
			int p;
			JSONArray list = jsonObject.getJSONArray("detail");
			JSONObject listItem = list.getJSONObject(mActiveItem);
			p = Utils.getPointFromPointText(listItem.getString("point"));
			listItem.put("point", String.valueOf((p - point)).toString());
			list.put(mActiveItem, listItem);
			jsonObject.put("detail", list);
			Utils.savejSONToCacheFile(jsonObject, mCat+filename, (DiseaseActivity) getActivity());
		} catch (Exception e) {
		}
	}
	/**
	 * Only request code 0 is handled, and the result code carries the points to subtract. The
	 * listener is told first; then the entry picked by mActiveGroup and mActiveItem is updated in
	 * memory and in the cache, and its list is redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0){//requestCode==0 表示请求码为point
			if(mOnPoints1ChangedListening!=null)mOnPoints1ChangedListening.Points1ChangedListening(resultCode);
			try{
				switch(mActiveGroup){
				case GROUP_MAIDIAN:
					changePointInJSON(mMaidianJSON,resultCode,"maidian.json");
					setData1();
					break;
				case GROUP_RENQUN:
					changePointInJSON(mRenqunJSON,resultCode,"renqun.json");
					setData2();
					break;
				case GROUP_JIBING:
					changePointInJSON(mJibingJSON,resultCode,"jibing.json");
					setData3();
					break;
				}
			}catch(Exception e){
			}
		}
	}	
	/**
	 * Callback through which the host learns of a points change from onActivityResult.
	 */
	public interface OnPoints1ChangedListening{
		void Points1ChangedListening(int points);
	}
	public void setOnPoints1ChangedListening(OnPoints1ChangedListening listener) {
		mOnPoints1ChangedListening = listener;
	}
}
