/*
 * Shows one category's item list inside a BrandActivity, first from a cached JSON file and then
 * from a fresh download. Both sources go through parseListJson, which refills mListItem (the list
 * MyAdapter reads) and switches between the list and an empty-state view. A download is written to
 * its own file and copied over the cache only when it parses as JSON. On download success or
 * failure the activity's isFinish1 flag is set and StopShow is called. Tapping a row logs an
 * analytics event and opens a link built from that item's cate_id.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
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

public class Brand1FragmentPager extends Fragment{
	private View contactsLayout;
	private ListView mListview;
	private MyAdapter mAdapter;
	private DisplayImageOptions mOptions;
	private ArrayList<Listitem> mListItem = new ArrayList<Listitem>();
	private HttpHandler mListHandler;
	private String mVersion="";
	private String mUserName="";
	private String mCat;
	private RelativeLayout mNoInfoText;
	
	/**
	 * The category goes into both the field and the arguments bundle. onActivityCreated reads it
	 * back from the bundle, so the category survives if the system recreates the fragment without
	 * calling this factory.
	 */
	public static Brand1FragmentPager getInstance(String id) {
		Brand1FragmentPager newFragment = new Brand1FragmentPager();
		newFragment.mCat=id;
		Bundle args = new Bundle();
		args.putString("cat", id);
		newFragment.setArguments(args);
		return newFragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.brand_pager1, container, false);
		return contactsLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mCat = getArguments().getString("cat");
		}
		// A missing user id falls back to an empty string, which is then sent as member_phone in
		// the download URL.
		final SharedPreferences userinfo = ((BrandActivity)getActivity()).getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		String password = userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion((BrandActivity)getActivity());	
		mUserName = userid;
		final String[] ss={userid,password};
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loader)
		.showStubImage(R.drawable.loader).showImageForEmptyUri(R.drawable.loader)
		.resetViewBeforeLoading(true).showImageOnFail(R.drawable.loader)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// getView() is non-null here because onCreateView already returned the inflated layout.
		mNoInfoText=(RelativeLayout)getView().findViewById(R.id.noinfo_text);
		mListview=(ListView) getView().findViewById(R.id.mian_list);
		mAdapter=new MyAdapter((BrandActivity)getActivity());
		mListview.setAdapter(mAdapter);	
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
				// Rows are looked up in mListItem by position, because MyAdapter.getItem returns
				// null.
				MobclickAgent.onEvent(UtilsTool.applicationContext, "BrandProItem", mListItem.get(position).title);
				Utils.openUrl((BrandActivity)getActivity(),"solrenix://medicine/"+mListItem.get(position).url,mListItem.get(position).title,0,"0",mListItem.get(position).title,mListItem.get(position).pic);				
			}
		});
		
		// The cache is loaded first so the list has content before the network reply. The download
		// then replaces it on success.
		startAllLocalData();
		startAllDownload();
		
	}
	
	private void startAllLocalData() { 
		// The cache name is prefixed by the category, e.g. mCat "12" reads "12brand1.json".
		String v = Utils.getContentFromCacheFile(mCat+"brand1.json", ((BrandActivity)getActivity()));
		parseListJson(v);
		mAdapter.notifyDataSetChanged();
	}
	
	private void startAllDownload() { 
		String path=((BrandActivity)getActivity()).getFilesDir().getAbsolutePath();
		String url="http://api.brandlist.example/wap/w.php?action=changshyaopinlist&cat="+mCat+"&member_phone="+mUserName+"&version="+mVersion;
		// The response goes to a separate "brand1download.json" file. The "brand1.json" cache is
		// only overwritten after the isJson check in onSuccess.
		Http.doApiDownloading(url,path+"/"+mCat+"brand1download.json",((BrandActivity)getActivity()), new RequestCallBack<String>(){
			@Override
			public void onStart() {
				
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {	
				// The callback can arrive after the fragment is detached. Returning early avoids
				// casting a null activity.
				if (getActivity() == null) {
					return;
				}
				String v = Utils.getContentFromCacheFile(mCat+"brand1download.json", ((BrandActivity)getActivity()));
				// isJson also accepts a top-level array. parseListJson needs an object, so an
				// array response throws inside it and leaves mListItem unchanged, but it is still
				// saved as the cache.
				if(isJson(v)){	
					parseListJson(v);
					String path=((BrandActivity)getActivity()).getFilesDir().getAbsolutePath();
					saveText(v,path,mCat+"brand1.json");
					mAdapter.notifyDataSetChanged();
				}
				((BrandActivity)getActivity()).isFinish1=true;
				((BrandActivity)getActivity()).StopShow();
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				((BrandActivity)getActivity()).isFinish1=true;
				((BrandActivity)getActivity()).StopShow();
			}});
		
	}
	

	
	/**
	 * If "detail" is absent, the old list is kept. If it is present, the list is cleared and
	 * rebuilt. A JSONException part-way through the loop leaves only the items added so far.
	 * showNoInfo runs in every case, even after an exception.
	 */
	private void parseListJson(String value) {
			try {
				JSONObject json = new JSONObject(value);
				
				if (json.has("member_level")) {
					Utils.saveUserLevel(json.getString("member_level"), (BrandActivity)getActivity());
				}
				
				// getString returns the JSON text whether "detail" holds an array or a string
				// containing one, and that text is then parsed as an array.
				if (json.has("detail")) {
					String itemString = json.getString("detail");
					JSONArray itemArray = new JSONArray(itemString);
					mListItem.clear();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject obj = itemArray.getJSONObject(i);						
						Listitem item = new Listitem();
						if (obj.has("pic")) {
							item.pic = UtilsTool.getFinalPicUrl(obj.getString("pic"));
						}
						if (obj.has("cate_id")) {
							item.url = obj.getString("cate_id");
						}
						if (obj.has("title")) {
							item.title = obj.getString("title");
						}
						if (obj.has("point")) {
							item.point = obj.getString("point");
						}
						if (obj.has("aliascn")) {
							item.aliascn = obj.getString("aliascn");
						}
						mListItem.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showNoInfo();
	}
	/**
	 * Returns false only when the text parses neither as an object nor as an array, e.g. "[1]"
	 * fails as an object but passes as an array, so it returns true.
	 */
	public boolean isJson(String str) {
	    try {
	        new JSONObject(str);
	    } catch (JSONException ex) {
	        try {
	            new JSONArray(str);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	/**
	 * Creates the directory if needed and then replaces the file's contents with the UTF-8 bytes.
	 * Errors are only printed, so the caller cannot tell whether the write succeeded.
	 */
	public void saveText(String contentpic,String filePath,String picname){
		FileOutputStream fos = null;
		String filepath=filePath+"/"+picname;
		Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File fp = new File(filePath);
		if (!fp.exists()) {
			fp.mkdirs();
		}
		try {
			// A FileOutputStream opened without append truncates the existing file.
			fos = new FileOutputStream(new File(filepath));
			fos.write(new String(contentpic).getBytes("UTF-8"));
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView redtext;
		ImageView pic;
		View view1;
		View view2;
	}

	/**
	 * Reads the outer fragment's mListItem directly, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mListItem.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Rows are inflated with no parent, so the row root's layout params from XML are
				// not applied.
				convertView = LayoutInflater.from(((BrandActivity)getActivity()))
						.inflate(
								R.layout.article_item_1,
								null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				viewHolder.redtext = (TextView) convertView.findViewById(R.id.red_text);
				viewHolder.view2 = convertView.findViewById(R.id.view2);
				viewHolder.view1 = convertView.findViewById(R.id.view1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.title.setText(mListItem.get(position).title);

			// On OutOfMemoryError the memory cache is cleared and an empty URI is displayed. The
			// options map an empty URI to the loader drawable, so the row still gets a
			// placeholder.
			try{
				ImageLoader.getInstance().displayImage(mListItem.get(position).pic,
						viewHolder.pic, mOptions);
				}
				catch(OutOfMemoryError e)
				{
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("",
							viewHolder.pic, mOptions);
				}
			// The last row shows view2 and every other row shows view1. Both views are set every
			// time because a recycled row keeps its old visibility.
			if(position==mListItem.size()-1){
				viewHolder.view1.setVisibility(View.GONE);
				viewHolder.view2.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.view2.setVisibility(View.GONE);
				viewHolder.view1.setVisibility(View.VISIBLE);
			}
			viewHolder.subtitle.setText(mListItem.get(position).aliascn);
			// The badge appears only for a non-empty point other than "0", e.g. "5" shows "+5".
			// INVISIBLE keeps its space so rows stay aligned.
			if(!TextUtils.isEmpty(mListItem.get(position).point) && !mListItem.get(position).point.equals("0")){
				viewHolder.redtext.setVisibility(View.VISIBLE);
				viewHolder.redtext.setText("+"+mListItem.get(position).point);
			}
			else{viewHolder.redtext.setVisibility(View.INVISIBLE);}
			return convertView;
		}

	}
	
	/**
	 * Any field whose key was missing from the JSON stays null.
	 */
	public class Listitem {

		public String title;
		public String pic;
		public String point;
		public String url;
		public String aliascn;

	}
	
	
	/**
	 * An empty mListItem hides the list and shows the placeholder layout instead.
	 */
	private void showNoInfo() {
		if (mListItem.size() == 0) {
			mNoInfoText.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
		} else {
			mNoInfoText.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
		}
	}
	
	 @Override
	public void onDestroy() {
			super.onDestroy();
	 }
	
}
