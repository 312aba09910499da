/*
 * Shows three lists of articles for one category. Each list is backed by a cached JSON file and
 * refreshed from a web API. On start, startAllLocalData parses the three cached files into
 * mLinheList1..3, and setData1..3 rebuild the matching row layouts. startAllLoading then starts
 * three downloads; each successful JSON body is parsed, redrawn and written back as the new cache,
 * and the shared counter mLoadingLeft tells the host activity when all three have ended. A tapped
 * row is remembered in mActiveItem and mActiveArea, so onActivityResult can lower that row's point
 * badge, notify the listener and update the point stored in the matching cache file.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every lifecycle and callback path casts getActivity() to DiseaseActivity, so the fragment only
 * works inside that activity. The parse, render and click code for the three areas is the same
 * apart from which list, layout and title it touches.
 */
public class Disease3FragmentPager extends Fragment {
	private View contactsLayout;
	private String mVersion="";
	private String mUserName="";
	/**
	 * Category key; it prefixes every cache and download file name and is sent as the cat query
	 * parameter.
	 */
	private String mCat;
	private ScrollView mContentScroll;
	private RelativeLayout mNoInfoText;
	private LinearLayout mDiseaseLayout1;
	private LinearLayout mDiseaseLayout2;
	private LinearLayout mDiseaseLayout3;
	private RelativeLayout mDiseaseTitle1;
	private RelativeLayout mDiseaseTitle2;
	private RelativeLayout mDiseaseTitle3;
	/**
	 * Handles of the three downloads, kept so onDestroy can cancel them.
	 */
	private HttpHandler mLianheHandler1;
	private HttpHandler mLianheHandler2;
	private HttpHandler mLianheHandler3;
	/**
	 * Parsed rows for the three areas. Each parseJson clears and refills its list, and each row
	 * view is tagged with its index into the list.
	 */
	private ArrayList<Item> mLinheList1=new ArrayList<Item>();
	private ArrayList<Item> mLinheList2=new ArrayList<Item>();
	private ArrayList<Item> mLinheList3=new ArrayList<Item>();
	/**
	 * Reset to zero and counted up while tagging rows, so after a setData call it equals that
	 * list's size.
	 */
	private int mDiseaseNum1=0;
	private int mDiseaseNum2=0;
	private int mDiseaseNum3=0;
	/**
	 * The last tapped row view and the area (1 to 3) it came from. onActivityResult reads both,
	 * and the area number selects which cache file, lianhe1/2/3.json, to patch.
	 */
	private View mActiveItem;
	private int mActiveArea;
	private DisplayImageOptions mOptions;
	/**
	 * Downloads still outstanding; set to 3 in startAllLoading and decremented once per finished
	 * download, whether it succeeded or failed.
	 */
	private int mLoadingLeft=0;
	/**
	 * Optional receiver of the points spent, set through setOnPoints3ChangedListening; while it is
	 * null, nobody is told.
	 */
	OnPoints3ChangedListening mOnPoints3ChangedListening=null;

	public interface OnPoints3ChangedListening {
		/**
		 * 当积分变换的时候的响应动作
		 * 
		 * @param Points3   用掉的积分
		 */
		public void Points3ChangedListening(int Points3);		
	}
	
	/**
	 * The category goes into both the field and the arguments Bundle. The Bundle copy is what
	 * onActivityCreated reads, so it survives the system re-creating the fragment through its
	 * no-argument constructor.
	 */
	public static Disease3FragmentPager getInstance(String cat) {
		Disease3FragmentPager partFragment = new Disease3FragmentPager();
		partFragment.mCat = cat;
		Bundle args = new Bundle();
		args.putString("cat", cat);
		partFragment.setArguments(args);
		return partFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			// Inflated with attachToRoot false because the fragment manager adds the returned view
			// to the container itself.
			contactsLayout = inflater.inflate(R.layout.disease_pager3,
				container, false);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When arguments exist they override the field set in getInstance.
		if (getArguments()!=null) mCat=getArguments().getString("cat");
    	// The user id comes from the private preferences file named userid; with no stored value
    	// it is empty, and the requests then send an empty member_phone.
    	SharedPreferences UserInfo=((DiseaseActivity) getActivity()).getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE); 
        String UserName=UserInfo.getString("userid", "");
        String Password=UserInfo.getString("userpwd", "");
        mVersion=Utils.getVersion(((DiseaseActivity) getActivity()));
        mUserName=UserName;
     	String st[] = {UserName,Password};
		// All views must be looked up before the setData calls below, which write into them.
		mNoInfoText = (RelativeLayout) getView().findViewById(R.id.noinfo_text);
		mContentScroll = (ScrollView) getView().findViewById(R.id.content_scroll);
		mDiseaseLayout1 = (LinearLayout) getView().findViewById(R.id.disease_layout1);
		mDiseaseLayout2 = (LinearLayout) getView().findViewById(R.id.disease_layout2);
		mDiseaseLayout3 = (LinearLayout) getView().findViewById(R.id.disease_layout3);
		mDiseaseTitle1 = (RelativeLayout) getView().findViewById(R.id.disease_title1);
		mDiseaseTitle2 = (RelativeLayout) getView().findViewById(R.id.disease_title2);
		mDiseaseTitle3 = (RelativeLayout) getView().findViewById(R.id.disease_title3);
		// One placeholder drawable covers the loading, empty-address and failure cases, so a row
		// whose picture cannot load still shows an image. RGB_565 uses half the bitmap memory of
		// ARGB_8888. mOptions must be built before startAllLocalData, because setData uses it.
		mOptions= new DisplayImageOptions.Builder()  
		.showStubImage(R.drawable.loader80)  
		.showImageForEmptyUri(R.drawable.loader80)  
		.showImageOnFail(R.drawable.loader80)  
		.resetViewBeforeLoading(true)  
		.cacheInMemory(true)   
		.cacheOnDisk(true)   
		.bitmapConfig(Bitmap.Config.RGB_565)   
		.build(); 
		// Cached data is drawn first so the lists appear at once; the downloads then replace it
		// when they succeed.
		startAllLocalData();
		startAllLoading();
	}
	/**
	 * Each area parses its cache and then redraws. An area whose cache holds no detail array keeps
	 * an empty list, and its title is hidden.
	 */
	private void startAllLocalData(){
		//获取本地缓存
		parseJson1(Utils.getContentFromCacheFile(mCat+"lianhe1.json",(DiseaseActivity) getActivity()));
		setData1();
		parseJson2(Utils.getContentFromCacheFile(mCat+"lianhe2.json",(DiseaseActivity) getActivity()));
		setData2();
		parseJson3(Utils.getContentFromCacheFile(mCat+"lianhe3.json",(DiseaseActivity) getActivity()));
		setData3();
	}
	/**
	 * The three requests differ only in the cat2 parameter and in the file names. Each downloads
	 * to a separate ...download.json file, so a failed or non-JSON response does not overwrite the
	 * lianheN.json cache that startAllLocalData reads.
	 */
	private void startAllLoading(){
		mLoadingLeft=3;
		// The app's private files directory; both the download files and the cache files live
		// there.
		String SCFilesPath=((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
		mLianheHandler1=Http.doApiDownloading("http://api.health-app.example/wap/w.php?action=articlelist&cat="+mCat+"&cat1=173&cat2=177&member_phone="+mUserName+"&version="+mVersion, SCFilesPath+"/"+mCat+"lianhe1download.json", (DiseaseActivity) getActivity(), new RequestCallBack<String>() {  
			@Override  
			public void onStart() {  
			}  
			@Override  
			public void onLoading(long total, long current, boolean isUploading) {  
			}  
			// The body is read back from the downloaded file, not from responseInfo. Only a body
			// that passes isJson is shown and copied over lianhe1.json. loadingDone runs in either
			// case, so the counter still moves down.
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String CacheContent=Utils.getContentFromCacheFile(mCat+"lianhe1download.json",(DiseaseActivity) getActivity());
				if (isJson(CacheContent)){
					parseJson1(CacheContent);
					setData1();
					String SCFilesPath=((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
					saveText(CacheContent,SCFilesPath,mCat+"lianhe1.json");
				}
				loadingDone();
			}  
			@Override  
			public void onFailure(HttpException error, String msg) {  
				loadingDone();
			}  
		});
		mLianheHandler2=Http.doApiDownloading("http://api.health-app.example/wap/w.php?action=articlelist&cat="+mCat+"&cat1=173&cat2=178&member_phone="+mUserName+"&version="+mVersion, SCFilesPath+"/"+mCat+"lianhe2download.json", (DiseaseActivity) getActivity(), new RequestCallBack<String>() {  
			@Override  
			public void onStart() {  
			}  
			@Override  
			public void onLoading(long total, long current, boolean isUploading) {  
			}  
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String CacheContent=Utils.getContentFromCacheFile(mCat+"lianhe2download.json",(DiseaseActivity) getActivity());
				if (isJson(CacheContent)){
					parseJson2(CacheContent);
					setData2();
					String SCFilesPath=((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
					saveText(CacheContent,SCFilesPath,mCat+"lianhe2.json");
				}
				loadingDone();
			}  
			@Override  
			public void onFailure(HttpException error, String msg) {  
				loadingDone();
			}  
		});
		mLianheHandler3=Http.doApiDownloading("http://api.health-app.example/wap/w.php?action=articlelist&cat="+mCat+"&cat1=173&cat2=179&member_phone="+mUserName+"&version="+mVersion, SCFilesPath+"/"+mCat+"lianhe3download.json", (DiseaseActivity) getActivity(), new RequestCallBack<String>() {  
			@Override  
			public void onStart() {  
			}  
			@Override  
			public void onLoading(long total, long current, boolean isUploading) {  
			}  
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Here the counter is decremented before the third body is parsed, so the activity
				// may be told loading is over just before list 3 is redrawn.
				loadingDone();
				String CacheContent=Utils.getContentFromCacheFile(mCat+"lianhe3download.json",(DiseaseActivity) getActivity());
				if (isJson(CacheContent)){
					parseJson3(CacheContent);
					setData3();
					String SCFilesPath=((DiseaseActivity) getActivity()).getFilesDir().getAbsolutePath();
					saveText(CacheContent,SCFilesPath,mCat+"lianhe3.json");
				}
			}  
			@Override  
			public void onFailure(HttpException error, String msg) {  
				loadingDone();
			}  
		});
	}
	/**
	 * With the predecrement and the <= 0 test, the third call (from whichever download) sets
	 * isFinish3 and calls StopShow. Any later call would drive the counter below zero and fire
	 * both again.
	 */
	private void loadingDone(){
		if (--mLoadingLeft<=0){
			((DiseaseActivity) getActivity()).isFinish3=true;
			((DiseaseActivity) getActivity()).StopShow();
		}
	}
	/**
	 * Reads an object with an optional member_level, which is saved through Utils, and an optional
	 * detail array of rows. A JSONException is logged and the rest is skipped: before clear runs
	 * the old list is kept, after it the list holds only the rows parsed so far.
	 */
	private void parseJson1(String st) {
		JSONObject jsonObject;
		JSONArray subArray = null;
		try {
			jsonObject = new JSONObject(st);
			if (jsonObject.has("member_level")){
				Utils.saveUserLevel(jsonObject.getString("member_level"),((DiseaseActivity) getActivity()));				 
			}
			if (jsonObject.has("detail")) {
				String item1 = jsonObject.getString("detail");
				// detail is read as a string and parsed again, which accepts either a real JSON
				// array or an array encoded as a string.
				subArray = new JSONArray(item1);
				mLinheList1.clear();
				for (int j = 0; j < subArray.length(); j++) {
					JSONObject k = subArray.getJSONObject(j);
					Item item=new Item();
					if (k.has("pic"))
					item.pic=UtilsTool.getFinalPicUrl(k.getString("pic"));
					if (k.has("url"))
					item.url=Utils.getFinalUrl(k,((DiseaseActivity) getActivity()));
					if (k.has("title"))
					item.text=k.getString("title");
					if (k.has("description"))
					item.des=k.getString("description");
					if (k.has("people"))
					item.people=k.getInt("people");
					if (k.has("limittime"))
					item.limittime=k.getInt("limittime");
					// point is read only when limittime or people is positive. Otherwise it stays
					// 0, and the row shows the info mark instead of a +N badge.
					if ((item.limittime>0)||(item.people>0))
					if (k.has("point"))
					item.point=k.getInt("point");
					mLinheList1.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same steps as parseJson1, filling mLinheList2 for the second area.
	 */
	private void parseJson2(String st) {
		JSONObject jsonObject;
		JSONArray subArray = null;
		try {
			jsonObject = new JSONObject(st);
			if (jsonObject.has("member_level")){
				Utils.saveUserLevel(jsonObject.getString("member_level"),((DiseaseActivity) getActivity()));				 
			}
			if (jsonObject.has("detail")) {
				String item1 = jsonObject.getString("detail");
				subArray = new JSONArray(item1);
				mLinheList2.clear();
				for (int j = 0; j < subArray.length(); j++) {
					JSONObject k = subArray.getJSONObject(j);
					Item item=new Item();
					if (k.has("pic"))
					item.pic=UtilsTool.getFinalPicUrl(k.getString("pic"));
					if (k.has("url"))
					item.url=Utils.getFinalUrl(k,((DiseaseActivity) getActivity()));
					if (k.has("title"))
					item.text=k.getString("title");
					if (k.has("description"))
					item.des=k.getString("description");
					if (k.has("people"))
					item.people=k.getInt("people");
					if (k.has("limittime"))
					item.limittime=k.getInt("limittime");
					if ((item.limittime>0)||(item.people>0))
					if (k.has("point"))
					item.point=k.getInt("point");
					mLinheList2.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same steps as parseJson1, filling mLinheList3 for the third area.
	 */
	private void parseJson3(String st) {
		JSONObject jsonObject;
		JSONArray subArray = null;
		try {
			jsonObject = new JSONObject(st);
			if (jsonObject.has("member_level")){
				Utils.saveUserLevel(jsonObject.getString("member_level"),((DiseaseActivity) getActivity()));				 
			}
			if (jsonObject.has("detail")) {
				String item1 = jsonObject.getString("detail");
				subArray = new JSONArray(item1);
				mLinheList3.clear();
				for (int j = 0; j < subArray.length(); j++) {
					JSONObject k = subArray.getJSONObject(j);
					Item item=new Item();
					if (k.has("pic"))
					item.pic=UtilsTool.getFinalPicUrl(k.getString("pic"));
					if (k.has("url"))
					item.url=Utils.getFinalUrl(k,((DiseaseActivity) getActivity()));
					if (k.has("title"))
					item.text=k.getString("title");
					if (k.has("description"))
					item.des=k.getString("description");
					if (k.has("people"))
					item.people=k.getInt("people");
					if (k.has("limittime"))
					item.limittime=k.getInt("limittime");
					if ((item.limittime>0)||(item.people>0))
					if (k.has("point"))
					item.point=k.getInt("point");
					mLinheList3.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//设置显示内容
	private void setData1(){
		// Old rows are removed first, so both the cached draw and the downloaded draw replace the
		// rows rather than append to them. Each description is sorted by where the marker "(img
		// href=" and the first ")" sit. A marker at the start gives a picture row in
		// disease_view_1, a marker later gives a picture row in disease_view_2, and anything else
		// gives a text-only disease_view_2 row showing the title.
		mDiseaseLayout1.removeAllViews();
		if (mLinheList1.size()!=0){
			mDiseaseTitle1.setVisibility(View.VISIBLE);
			final View DiseaseLayout1Array[]=new View[mLinheList1.size()];
			for (int i=0;i<mLinheList1.size();i++){
				String st=mLinheList1.get(i).des;
				String tip1="(img href=";
				int tip1pos1=st.indexOf(tip1);
				int tip1pos2=st.indexOf(")");
				// Leading-marker form: the address must be at least two characters long, and at
				// least two characters must follow ")". For "(img href=ab.png) Hello", ")" is at
				// 16, so pic is "ab.png" and the text starts at 18, giving "Hello". The one
				// character after ")" is skipped.
				if ((!TextUtils.isEmpty(st))&&(tip1pos1==0)&&(tip1pos2>tip1.length()+tip1pos1+1)&&(tip1pos2<st.length()-2)){
					//字符串首先是tip1尾部是)
					String pic=st.substring(tip1.length()+tip1pos1,tip1pos2);
					String text=st.substring(tip1pos2+2);
					DiseaseView1 item=new DiseaseView1();
					//如果分数为0，显示感叹号
					if (mLinheList1.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList1.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(text);
					item.mPicView.setVisibility(View.VISIBLE);
					item.mAddImgView.setVisibility(View.VISIBLE);
					try{
						ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);
					}catch(OutOfMemoryError e) { 
						// On OutOfMemoryError the memory cache is emptied and an empty address is
						// displayed, which the options map to the loader80 placeholder.
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);
					} 
					DiseaseLayout1Array[i]=item.mDiseaseView1;
					mDiseaseLayout1.addView(DiseaseLayout1Array[i]);
				}
				else if ((!TextUtils.isEmpty(st))&&(tip1pos1>1)&&(tip1pos2>tip1.length()+tip1pos1+1)){
					//字符串至少包含tip1
					String pic=st.substring(tip1.length()+tip1pos1,tip1pos2);
					// Trailing-marker form needs the marker at index 2 or later, and the character
					// just before it is dropped. For "Hi (img href=ab.png)", the marker is at 3
					// and ")" at 19, so pic is "ab.png" and the text is "Hi". Because indexOf(")")
					// finds the first ")" in the whole string, a ")" in the text before the marker
					// fails the test. Such a row, like one with the marker at index 1, gets the
					// text-only form.
					String text=st.substring(0,tip1pos1-1);
					DiseaseView2 item=new DiseaseView2();
					//如果分数为0，显示感叹号
					if (mLinheList1.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList1.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(text);
					item.mPicView.setVisibility(View.VISIBLE);
					item.mAddImgView.setVisibility(View.VISIBLE);
					try{
						ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);
					}catch(OutOfMemoryError e) { 
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);
					} 
					DiseaseLayout1Array[i]=item.mDiseaseView2;
					mDiseaseLayout1.addView(DiseaseLayout1Array[i]);
				}
				else{
					//字符串不含tip1
					DiseaseView2 item=new DiseaseView2();
					//如果分数为0，显示感叹号
					if (mLinheList1.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList1.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(mLinheList1.get(i).text);
					// Text-only rows hide both image views with INVISIBLE, which keeps their space
					// in the layout, unlike GONE.
					item.mPicView.setVisibility(View.INVISIBLE);
					item.mAddImgView.setVisibility(View.INVISIBLE);
					DiseaseLayout1Array[i]=item.mDiseaseView2;
					mDiseaseLayout1.addView(DiseaseLayout1Array[i]);
				}
			}
			//点击监听事件
			mDiseaseNum1=0;
			for(int i=0;i < mLinheList1.size();i++){
				// Each row is tagged with its list index (mDiseaseNum1 runs 0, 1, 2, … alongside
				// i); the click handler uses the tag to find the Item.
				DiseaseLayout1Array[i].setTag(mDiseaseNum1); 
				mDiseaseNum1++;
				DiseaseLayout1Array[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View clicked) {
						int n=(Integer)clicked.getTag();
						// The tapped view and its area are stored before the address is opened, so
						// onActivityResult knows which badge and which cache file to change.
						mActiveArea=1;
						mActiveItem=clicked;
						// Opens the row's address with this fragment as the result receiver,
						// passing the activity title and the row's text and picture along.
						Utils.openUrlResult(Disease3FragmentPager.this,mLinheList1.get(n).url,((DiseaseActivity) getActivity()).mTitleString,0,"0",mLinheList1.get(n).text,mLinheList1.get(n).pic);
					}
				});
			}
		}
		else {
			// An empty area also hides its title.
			mDiseaseTitle1.setVisibility(View.GONE);
		}
		// Checked after each area, so the no-info panel reflects all three lists as they stand,
		// including lists not yet redrawn in this round.
		showNoInfo();
	}
	/**
	 * Same row rules as setData1 for area 2; a tap records area 2.
	 */
	private void setData2(){
		mDiseaseLayout2.removeAllViews();
		if (mLinheList2.size()!=0){
			mDiseaseTitle2.setVisibility(View.VISIBLE);
			final View DiseaseLayout2Array[]=new View[mLinheList2.size()];
			mDiseaseLayout2.removeAllViews();
			for (int i=0;i<mLinheList2.size();i++){
				String st=mLinheList2.get(i).des;
				String tip1="(img href=";
				int tip1pos1=st.indexOf(tip1);
				int tip1pos2=st.indexOf(")");
				if ((!TextUtils.isEmpty(st))&&(tip1pos1==0)&&(tip1pos2>tip1.length()+tip1pos1+1)&&(tip1pos2<st.length()-2)){
					//字符串首先是tip1尾部是)
					String pic=st.substring(tip1.length()+tip1pos1,tip1pos2);
					String text=st.substring(tip1pos2+2);
					DiseaseView1 item=new DiseaseView1();
					//如果分数为0，显示感叹号
					if (mLinheList2.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList2.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(text);
					item.mPicView.setVisibility(View.VISIBLE);
					item.mAddImgView.setVisibility(View.VISIBLE);
					try{
						ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);
					}catch(OutOfMemoryError e) { 
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);
					} 
					DiseaseLayout2Array[i]=item.mDiseaseView1;
					mDiseaseLayout2.addView(DiseaseLayout2Array[i]);
				}
				else if ((!TextUtils.isEmpty(st))&&(tip1pos1>1)&&(tip1pos2>tip1.length()+tip1pos1+1)){
					//字符串至少包含tip1
					String pic=st.substring(tip1.length()+tip1pos1,tip1pos2);
					String text=st.substring(0,tip1pos1-1);
					DiseaseView2 item=new DiseaseView2();
					//如果分数为0，显示感叹号
					if (mLinheList2.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList2.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(text);
					item.mPicView.setVisibility(View.VISIBLE);
					item.mAddImgView.setVisibility(View.VISIBLE);
					try{
						ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);
					}catch(OutOfMemoryError e) { 
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);
					} 
					DiseaseLayout2Array[i]=item.mDiseaseView2;
					mDiseaseLayout2.addView(DiseaseLayout2Array[i]);
				}
				else{
					//字符串不含tip1
					DiseaseView2 item=new DiseaseView2();
					//如果分数为0，显示感叹号
					if (mLinheList2.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList2.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(mLinheList2.get(i).text);
					item.mPicView.setVisibility(View.INVISIBLE);
					item.mAddImgView.setVisibility(View.INVISIBLE);
					DiseaseLayout2Array[i]=item.mDiseaseView2;
					mDiseaseLayout2.addView(DiseaseLayout2Array[i]);
				}
			}
			//点击监听事件
			mDiseaseNum2=0;
			for(int i=0;i < mLinheList2.size();i++){
				DiseaseLayout2Array[i].setTag(mDiseaseNum2); 
				mDiseaseNum2++;
				DiseaseLayout2Array[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View clicked) {
						int n=(Integer)clicked.getTag();
						mActiveArea=2;
						mActiveItem=clicked;
						Utils.openUrlResult(Disease3FragmentPager.this,mLinheList2.get(n).url,((DiseaseActivity) getActivity()).mTitleString,0,"0",mLinheList2.get(n).text,mLinheList2.get(n).pic);
					}
				});
			}
		}
		else {
			mDiseaseTitle2.setVisibility(View.GONE);
		}
		showNoInfo();
	}
	/**
	 * Same row rules as setData1 for area 3; a tap records area 3.
	 */
	private void setData3(){
		mDiseaseLayout3.removeAllViews();
		if (mLinheList3.size()!=0){
			mDiseaseTitle3.setVisibility(View.VISIBLE);
			final View DiseaseLayout3Array[]=new View[mLinheList3.size()];
			mDiseaseLayout3.removeAllViews();
			for (int i=0;i<mLinheList3.size();i++){
				String st=mLinheList3.get(i).des;
				String tip1="(img href=";
				int tip1pos1=st.indexOf(tip1);
				int tip1pos2=st.indexOf(")");
				if ((!TextUtils.isEmpty(st))&&(tip1pos1==0)&&(tip1pos2>tip1.length()+tip1pos1+1)&&(tip1pos2<st.length()-2)){
					//字符串首先是tip1尾部是)
					String pic=st.substring(tip1.length()+tip1pos1,tip1pos2);
					String text=st.substring(tip1pos2+2);
					DiseaseView1 item=new DiseaseView1();
					//如果分数为0，显示感叹号
					if (mLinheList3.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList3.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(text);
					item.mPicView.setVisibility(View.VISIBLE);
					item.mAddImgView.setVisibility(View.VISIBLE);
					try{
						ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);
					}catch(OutOfMemoryError e) { 
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);
					} 
					DiseaseLayout3Array[i]=item.mDiseaseView1;
					mDiseaseLayout3.addView(DiseaseLayout3Array[i]);
				}
				else if ((!TextUtils.isEmpty(st))&&(tip1pos1>1)&&(tip1pos2>tip1.length()+tip1pos1+1)){
					//字符串至少包含tip1
					String pic=st.substring(tip1.length()+tip1pos1,tip1pos2);
					String text=st.substring(0,tip1pos1-1);
					DiseaseView2 item=new DiseaseView2();
					//如果分数为0，显示感叹号
					if (mLinheList3.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList3.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(text);
					item.mPicView.setVisibility(View.VISIBLE);
					item.mAddImgView.setVisibility(View.VISIBLE);
					try{
						ImageLoader.getInstance().displayImage(pic, item.mPicView, mOptions);
					}catch(OutOfMemoryError e) { 
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", item.mPicView, mOptions);
					} 
					DiseaseLayout3Array[i]=item.mDiseaseView2;
					mDiseaseLayout3.addView(DiseaseLayout3Array[i]);
				}
				else{
					//字符串不含tip1
					DiseaseView2 item=new DiseaseView2();
					//如果分数为0，显示感叹号
					if (mLinheList3.get(i).point==0){
						item.mRedView.setVisibility(View.INVISIBLE);
						item.mInfoView.setVisibility(View.VISIBLE);
					}
					else{
						item.mRedView.setText("+"+mLinheList3.get(i).point);
						item.mRedView.setVisibility(View.VISIBLE);
						item.mInfoView.setVisibility(View.INVISIBLE);
					}
					item.mNameView.setText(mLinheList3.get(i).text);
					item.mPicView.setVisibility(View.INVISIBLE);
					item.mAddImgView.setVisibility(View.INVISIBLE);
					DiseaseLayout3Array[i]=item.mDiseaseView2;
					mDiseaseLayout3.addView(DiseaseLayout3Array[i]);
				}
			}
			//点击监听事件
			mDiseaseNum3=0;
			for(int i=0;i < mLinheList3.size();i++){
				DiseaseLayout3Array[i].setTag(mDiseaseNum3); 
				mDiseaseNum3++;
				DiseaseLayout3Array[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View clicked) {
						int n=(Integer)clicked.getTag();
						mActiveArea=3;
						mActiveItem=clicked;
						Utils.openUrlResult(Disease3FragmentPager.this,mLinheList3.get(n).url,((DiseaseActivity) getActivity()).mTitleString,0,"0",mLinheList3.get(n).text,mLinheList3.get(n).pic);
					}
				});
			}
		}
		else {
			mDiseaseTitle3.setVisibility(View.GONE);
		}
		showNoInfo();
	}
	private void showNoInfo(){
		// The no-info panel replaces the scroll view only when all three lists are empty.
		if ((mLinheList1.size()==0)&&(mLinheList2.size()==0)&&(mLinheList3.size()==0)){
			mNoInfoText.setVisibility(View.VISIBLE);
			mContentScroll.setVisibility(View.GONE);
		}
		else {
			mNoInfoText.setVisibility(View.GONE);
			mContentScroll.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Accepts any text that parses as a JSON object or array. parseJson1–3 need an object, so an
	 * array body passes here, then parseJson logs a JSONException and keeps the old rows, while
	 * saveText still writes the array as the cache.
	 */
	public boolean isJson(String msg) {
		try {
			JSONObject o = new JSONObject(msg);
			return true;
		} catch (JSONException e) {
			try {
				JSONArray o = new JSONArray(msg);
				return true;
			} catch (JSONException exception) {
				return false;
			}
		}
	}

	/**
	 * Creates the directory if needed and writes the text as UTF-8. The stream is not opened for
	 * appending, so any earlier file of that name is replaced. Each error is logged, and the
	 * stream is flushed and closed in finally whenever it was opened.
	 */
	public void saveText(String CacheContent,String SCFilesPath,String scFileName) {
		String path = SCFilesPath + "/"+scFileName;
		File file2 = new File(SCFilesPath);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		FileOutputStream out=null;
		try {  
			//写入文件.json
			File file = new File(path);
			out= new FileOutputStream(file);
			out.write(new String(CacheContent)
					.getBytes("UTF-8"));  

		} catch(FileNotFoundException e) {  
			e.printStackTrace(); 
		} catch(UnsupportedEncodingException e) {  
			e.printStackTrace();  
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		finally{
			if(out!=null){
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
	@Override
	public void onDestroy() {
		// Every started download is cancelled when the fragment is destroyed. The null checks
		// cover a fragment destroyed before startAllLoading ran.
		if (mLianheHandler1!=null) mLianheHandler1.cancel();
		if (mLianheHandler2!=null) mLianheHandler2.cancel();
		if (mLianheHandler3!=null) mLianheHandler3.cancel();
        super.onDestroy();
	}
	/**
	 * One article row. The defaults of empty strings and zero stand in for missing keys, and point
	 * stays 0 unless the row has a positive limittime or people.
	 */
	public class Item{
		public String pic ="";
		public String url ="";	
		public String text ="";
		public String des ="";
		public int point = 0;
		public int limittime = 0;
		public int people = 0;
	}
	/**
	 * Holder for one disease_view_1 row. The field initializer inflates the layout before the
	 * constructor body runs, so viewfinder can find its children. It is inflated with no parent,
	 * and setData attaches it with addView.
	 */
	private class DiseaseView1{
		public View mDiseaseView1 = LayoutInflater.from((DiseaseActivity) getActivity())
		.inflate(R.layout.disease_view_1, null);
		public TextView mNameView;
		public ImageView mAddImgView;
		public ImageView mPicView;
		public TextView mInfoView;
		public TextView mRedView;
		public DiseaseView1(){
        	viewfinder();
    	}
    	public void viewfinder() {
    		mNameView = (TextView) mDiseaseView1.findViewById(R.id.name_text);
    		mAddImgView = (ImageView) mDiseaseView1.findViewById(R.id.add_image);
    		mPicView = (ImageView) mDiseaseView1.findViewById(R.id.pic_image);
    		mInfoView = (TextView) mDiseaseView1.findViewById(R.id.info_text);
    		mRedView = (TextView) mDiseaseView1.findViewById(R.id.red_text);
    	}
	}
	/**
	 * The same holder for disease_view_2, used for trailing-marker and text-only rows; both
	 * layouts must contain the same five child ids.
	 */
	private class DiseaseView2{
		public View mDiseaseView2 = LayoutInflater.from((DiseaseActivity) getActivity())
		.inflate(R.layout.disease_view_2, null);
		public TextView mNameView;
		public ImageView mAddImgView;
		public ImageView mPicView;
		public TextView mInfoView;
		public TextView mRedView;
		public DiseaseView2(){
        	viewfinder();
    	}
    	public void viewfinder() {
    		mNameView = (TextView) mDiseaseView2.findViewById(R.id.name_text);
    		mAddImgView = (ImageView) mDiseaseView2.findViewById(R.id.add_image);
    		mPicView = (ImageView) mDiseaseView2.findViewById(R.id.pic_image);
    		mInfoView = (TextView) mDiseaseView2.findViewById(R.id.info_text);
    		mRedView = (TextView) mDiseaseView2.findViewById(R.id.red_text);
    	}
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 0 are handled; the click handlers pass 0 to
		// Utils.openUrlResult. resultCode is taken as the number of points spent.
		if (requestCode==0){
			if (mOnPoints3ChangedListening!=null){
				mOnPoints3ChangedListening.Points3ChangedListening(resultCode);
			}
			// Relies on mActiveItem having been set by a tap in this fragment instance.
			View activeView=mActiveItem;
			TextView redView=(TextView) activeView.findViewById(R.id.red_text);
			// The badge's "+N" text is parsed back to N and the spent points are subtracted. With
			// "+5" and resultCode 3 the badge becomes "+2"; with resultCode 5 or more it is hidden
			// with GONE.
			int pointRed=Utils.getPointFromPointText(redView.getText().toString());
			int RealPointRed=pointRed-resultCode;
			// A row whose badge is not visible (a zero-point row, or a badge hidden by an earlier
			// result) skips both the badge change and the cache update, but the listener above has
			// still been told.
			if (redView.getVisibility()==View.VISIBLE){
				if (RealPointRed<=0){
					redView.setVisibility(View.GONE);
				}else{
					redView.setText("+"+String.valueOf(RealPointRed));
				}
				int n=(Integer)activeView.getTag();
				// The row's tag index and the area number pick article n in lianhe<area>.json, and
				// Utils writes the new point there.
				Utils.updatePointOfArticleInCachedFile(RealPointRed,mCat+"lianhe"+mActiveArea+".json",n,((DiseaseActivity) getActivity()));
			}
		}
    }
	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnPoints3ChangedListening(OnPoints3ChangedListening listener) {
		mOnPoints3ChangedListening = listener;
	}
}
