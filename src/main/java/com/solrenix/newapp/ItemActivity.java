/*
 * Shows a paged list of articles for one of two categories chosen by an int intent extra, loading
 * more pages as the user scrolls to the end. Each page is fetched by getJsonTask into a cache file
 * named from mFileName and mNewPage, then read back on the UI thread, parsed by parseJson into
 * mArticleListItem and shown through MyAdapter. mNewPage, mTotalPage and mRefresh are shared
 * between the scroll listener and the task: mRefresh blocks a second load while one runs, and
 * mNewPage advances only after a page parses without error. Tapping a row opens that article's URL
 * through Utils.openUrl.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivity extends NetworkActivity {	

	/**
	 * Both list URLs end in page= so the page number can be appended; URL1 serves item 1 and URL2
	 * serves item 2.
	 */
	public static final String URL1 = "w.php?action=articleList&articleList&category_id=11&channel_id=6&page=";
	public static final String URL2 = "w.php?action=articleList&articleList&category_id=7&channel_id=6&page=";	
	public static final String ITEM_ID = "com.solrenix.app.itemactivity.item";
	public static final String TITLE_ID = "com.solrenix.app.itemactivity.title";
	/**
	 * Cache file prefixes; page 2 of the first list is stored as articleList2.json.
	 */
	public static final String FILENAME1 = "articleList";
	public static final String FILENAME2 = "combatList";
	
	
	private ListView mListView;
	private MyAdapter adapter;
	
	boolean mDrawerOpen = false;
	private ImageView mGifts;
	private TextView mTitlename;
	private LinearLayout mLoading;
	
	public String mUrl;
	public String mFileName;
	private String mTitle;
	private int mIitem;
	private View mArrowView,contactsLayout;
	private DisplayImageOptions mOptions;
	
	private String 	mVersion = "";
	private String 	mUsername = "";

	/**
	 * Last page number the server reported; it stays 0 until a response with totalpage is parsed,
	 * and until then the scroll check 0 >= 1 fails, so no further page is requested.
	 */
	public int mTotalPage;
	public ProgressBar mProgress;
	public Boolean mRefresh = true;
	/**
	 * Next page to fetch, starting at 1; the running task reads it both for the URL and for the
	 * cache file name.
	 */
	public int mNewPage;
	/**
	 * True only after the last parseJson finished without a JSONException; decides whether
	 * mNewPage advances.
	 */
	private boolean mParsed;
	
	/**
	 * Rows of every page loaded so far, in arrival order; MyAdapter and the click handler both
	 * index into it.
	 */
	private ArrayList<mArticleList> mArticleListItem = new ArrayList<mArticleList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_item);
		
		SharedPreferences userinfo = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);	
		mNewPage = 1;
		mProgress = (ProgressBar)findViewById(R.id.progress);
		mUsername = userinfo.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		
		// Must come before init, which puts mTitle into the title view.
		getIntents ();
		init();
		// 适配器
		adapter = new MyAdapter(this);
  
		getJsonTask myTask = new getJsonTask();
		// Item 1 and item 2 pick the URL and file prefix; any other value finishes the activity
		// without starting a request.
		if (mIitem == 1) {
			mUrl = "https://api.pharmacy-app.example/wap/" + URL1;
			mFileName = FILENAME1;
			myTask.execute(mUrl+mNewPage);
			MobclickAgent.onEvent(this, "startDanju");
		} else if (mIitem == 2){
			mUrl = "https://api.pharmacy-app.example/wap/" + URL2;
			mFileName = FILENAME2;
			myTask.execute(mUrl+mNewPage);
			MobclickAgent.onEvent(this, "startShizhan");
		} else {
			finish();
		}
		
        mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loader)		// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.loader)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.loader) 	// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)					// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)						// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build();
        // Attaching the adapter after the task starts is fine because onPostExecute runs on the
        // main thread only after onCreate returns.
        mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,
					                 int position, long id)  {
					 // Indexes the backing list directly because getItem returns null; the stored
					 // url already went through Utils.getFinalUrl and gets the API base prefixed
					 // here.
					 Utils.openUrl(ItemActivity.this, "https://api.pharmacy-app.example/wap/" + mArticleListItem.get(position).url, mTitle, 0, "0", "", "");   
			 }  
		 });
		
	    mListView.setOnScrollListener (new AbsListView.OnScrollListener () {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Triggers only when scrolling has stopped with the last row on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
					view.getLastVisiblePosition() == view.getCount() - 1) {
					getJsonTask myTask = new getJsonTask();
					// mRefresh false means a load is running; with totalpage 3, after page 3
					// parses mNewPage becomes 4 and 3 >= 4 fails, so loading stops.
					if(mRefresh && mTotalPage >= mNewPage){
						mRefresh = false;
						mLoading.setVisibility(View.VISIBLE);
						myTask.execute(mUrl+mNewPage);
					}
				}
			}
	    });
	}
	
    @Override
    public void onResume() {
        super.onResume(); 
        MobclickAgent.onResume(this);
    }
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	public void init() {
		
		mTitlename = (TextView) findViewById (R.id.titlename);
		mTitlename.setText(mTitle);
		mGifts = (ImageView) findViewById (R.id.gifts);
		mLoading = (LinearLayout) findViewById (R.id.loading);
		
		mArrowView = findViewById (R.id.arrowView);
		mArrowView.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View view) {
					finish();
			}
		});
	}
	
	private void getIntents () {
		Intent i = getIntent();
		String title = i.getStringExtra(TITLE_ID);
		// A missing extra defaults to 1, the first list.
		int item = i.getIntExtra(ITEM_ID, 1);
		mTitle = title;
		mIitem = item;
	}
	
    /**
     * Holds a row's child views in its tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView pic;
        TextView time;
        TextView title;
    }
	
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mArticleListItem.size();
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
	        ViewHolder holder;
	       if (convertView == null) {
	           holder = new ViewHolder();
	           // Rows are inflated once and then reused through convertView; the holder is
	           // reattached with setTag.
	           convertView = LayoutInflater.from(getApplicationContext()).inflate (R.layout.fitness_item, null);
	           holder.pic = (ImageView)convertView.findViewById (R.id.pic);
	           holder.title = (TextView)convertView.findViewById (R.id.title);
	           holder.time =(TextView)convertView.findViewById (R.id.time);
	           convertView.setTag(holder);
	       } else {
	           holder = (ViewHolder) convertView.getTag();
	       }
	       
	       try {
	    	   ImageLoader.getInstance().displayImage ("https://api.pharmacy-app.example/" + mArticleListItem.get(position).thumb, holder.pic, mOptions);
	       } catch (OutOfMemoryError e) {
	    	   System.gc();
	    	   ImageLoader.getInstance().clearMemoryCache();
	    	   ImageLoader.getInstance().displayImage ("", holder.pic, mOptions);
	       }
	       holder.title.setText(mArticleListItem.get(position).content_title);
	       holder.time.setText(mArticleListItem.get(position).time);
	       
	       return convertView; // 返回特定位置的每项数据
		}
	}
	
	/**
	 * Downloads one page on a background thread and returns nothing; the data travels through the
	 * cache file that onPostExecute reads back.
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// 要访问的接口
			String jsonUrl = params[0];

			SimpleHttpClient.download(jsonUrl,mFileName+mNewPage+".json",getApplicationContext());

			return null;
		}
		
		
		 // 可以根据返回的结果更新ui
		@Override
		protected void onPostExecute(String result) { 
			
			// Uses the same mNewPage as doInBackground, because mNewPage only changes further down
			// in this method.
			String jsonString = Utils.getContentFromCacheFile(mFileName+mNewPage+".json",getApplicationContext());
			parseJson(jsonString);
			adapter.notifyDataSetChanged();
			// Advancing only on success means a page that failed to parse is requested again on
			// the next scroll to the end.
			if (mParsed) {
				mNewPage = mNewPage+1;
			}
			
			mLoading.setVisibility(View.GONE);
			mProgress.setVisibility(View.INVISIBLE);
			// Re-enables the scroll listener and hides both progress views whether or not the page
			// parsed.
			mRefresh = true;
		}
	}
	
	public class mArticleList {
		public String content_id;
		public String content_title;
		public String url;
		public String time;
		public String thumb;
	}
	
	/**
	 * Appends one mArticleList per element of the detail array, leaving absent fields null;
	 * mParsed becomes true when the whole parse finishes without a JSONException, which includes
	 * input that has no detail key.
	 */
	public void parseJson(String jsonData) {
		mParsed = false;
		try {
			JSONObject articleListObject = new JSONObject(jsonData);
			if (articleListObject.has("totalpage")) {
				mTotalPage = articleListObject.getInt("totalpage");
			}
			if (articleListObject.has("detail")) {
				String detail= articleListObject.getString("detail");
					
				// detail is read as a string and parsed again, so it yields the same array whether
				// the server sends a nested array or its JSON text.
				JSONArray articleListArray = new JSONArray(detail);
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject j = articleListArray.getJSONObject(i);
					mArticleList item = new mArticleList();
					// content_id, content_title, time，url thumb 
					if (j.has("content_id")) {
						item.content_id = j.getString("content_id");
					}
					if (j.has("content_title")) {
						item.content_title = j.getString("content_title");
					}
					if (j.has("time")) {
						item.time = j.getString("time");
					} 
					if (j.has("thumb")) {
						item.thumb = j.getString("thumb");
					}
					if (j.has("url")) {
						// The stored URL comes from Utils.getFinalUrl applied to the whole item
						// object, not from the raw url field.
						item.url = Utils.getFinalUrl (j, getApplicationContext());
					}
					mArticleListItem.add(item);
				}
			}
			mParsed = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
