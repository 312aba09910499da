/*
 * Shows a pull-to-refresh list of the likes the signed-in user has received. startAllDownload
 * reads the stored user id, fetches that user's profile to get idString, and only then calls
 * LikeGet for the first page. parseJson turns each page's "items" into Like rows in mLikeItem,
 * which MyAdapter renders. Reaching the bottom of the list calls loadMoreData with mNextUrl, and
 * pull-to-refresh calls LikeGet again. mLikeItem, mNextUrl, mRefreshEnabled and idString are
 * shared by these callbacks and steer which request runs next.
 */
package com.pellenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.LikeMeResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞过我的
 */
public class LikeActivity extends NetworkActivity{

	/**
	 * The ListView wrapped by mListView; footer adds, removes and counts all go through it.
	 */
	private ListView listView;
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	
	/**
	 * Backing list read by the adapter, the row click handler and the avatar click handler.
	 * parseJson only appends to it, and a successful LikeGet clears it first.
	 */
	private ArrayList<Like> mLikeItem = new ArrayList<Like>();
	/**
	 * Image options built in onCreate and shared by all three image loads in getView.
	 */
	private DisplayImageOptions mOptions;
	private FooterView mFooterItem;
	/**
	 * Next-page URL from the last successful response. Empty means there is no further page, which
	 * hides the footer. Pull-to-refresh resets it to "".
	 */
	private String mNextUrl = "";
	private View mArrowView;
	/**
	 * Layout shown in place of the list when mLikeItem is still empty after a LikeGet response.
	 */
	private RelativeLayout comment_layout;
	
	private int mErrorCode = 0;

	/**
	 * Sets up the views and listeners first and calls startAllDownload last, so the request
	 * callbacks find mListView, mAdapter and mFooterItem already assigned.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_like);

		// This dialog is hidden either in LikeGet's callback or in startAllDownload's error
		// branch.
		LoadingDialog.newInstance(this).show(true, true);

		//图片加载配置信息
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		//标题栏颜色设置
		RelativeLayout toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		TextView titlename = (TextView) findViewById(R.id.titlename);
		CommunityXMLColor.setXMLColor(toolsTop,leftarrow,titlename);
		

		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){
				finish();
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.mian_list);

		// getRefreshableView returns the inner ListView, so footers are added to it rather than to
		// the pull-to-refresh wrapper.
		listView = mListView.getRefreshableView();

		//只有下拉刷新，不用上拉加载
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//先移除上次的底部再adapter前面添加
		if (mFooterItem != null) {
			mListView.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
		}
		mFooterItem = new FooterView();
		// Passing false as isSelectable keeps the loading footer from being clickable. It is added
		// before setAdapter and starts hidden until loadMoreData shows it.
		mListView.getRefreshableView().addFooterView(mFooterItem.mFooterView, null, false);
		//刚进来默认不显示
		mFooterItem.mFooterView.setVisibility(View.GONE);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);

		// The (true, false) proxy covers only the start layout, which is the only one used under
		// PULL_FROM_START.
		ILoadingLayout label = mListView.getLoadingLayoutProxy(true, false);
		label.setPullLabel("下拉刷新");
		label.setReleaseLabel("松开更新	");
		label.setRefreshingLabel("正在刷新");

		//设置下拉刷新之后的回调
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Clearing mNextUrl and re-enabling loading puts the paging state back to page one.
			// LikeGet reuses the idString that startAllDownload already fetched.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//刷新数据
				mRefreshEnabled = true;
				mNextUrl = "";

				LikeGet() ;
			}

		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are read at position-1, so a tap at position 3 opens mLikeItem index 2. A
				// status of 2 or more is treated as deleted, the same threshold getView uses to
				// show del_text.
				if(mLikeItem.get(position-1).status < 2 ){
					Intent it = new Intent(LikeActivity.this, ArticleDetailsActivity.class);
					it.putExtra("feedid", mLikeItem.get(position-1).feedid);
					it.putExtra("custom", mLikeItem.get(position-1).niming);
					String n = "0";
					// The raw niming value goes out as "custom". ANONYMITYCHOSE is "1" only for
					// niming 2; for 0 or 1 it is "0".
					if(mLikeItem.get(position-1).niming == 2){
						n = "1";
					}
					it.putExtra("ANONYMITYCHOSE", n);
					startActivity(it);
				}else{
					Toast.makeText(getApplicationContext(), "该文章已被作者删除", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		//设置滚动时候回调，监听是否是最后一行
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Fires when the last list position, footers included, is visible. mRefreshEnabled
				// must also be true, which keeps a page load from starting while another is
				// pending.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && mRefreshEnabled) {
					// The code treats one footer as always present. A count above 1 therefore
					// means mFooterItem's view is attached, which refreshLoadingVisibility allows
					// only while mNextUrl is non-empty.
					if ( listView.getFooterViewsCount() > 1) {
						// Clearing mRefreshEnabled before the request keeps later onScroll calls
						// at the bottom from starting a second loadMoreData. Each response
						// sets it back to true.
						mRefreshEnabled = false;
						loadMoreData();
					}
				}
			}
		});

		startAllDownload() ;
	}
	
	private Boolean mRefresh = true;
	/**
	 * Gate for loadMoreData. It is cleared in onScroll before a page request and set back to true
	 * by each successful response.
	 */
	private Boolean mRefreshEnabled = true;
	/**
	 * Server-side user id taken from the profile response. It stays "" until fetchUserProfile
	 * succeeds with an "id", and LikeGet sends whatever value it holds.
	 */
	public String idString = "";
	
	/**
	 * Chains two requests: the profile fetch must finish before LikeGet, because LikeGet needs
	 * idString.
	 */
	private void startAllDownload() {
		// The user id is read from a preferences file that is also named
		// "userid".
		SharedPreferences sharePref =  getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
	    // A missing preference yields "", which is still passed to fetchUserProfile.
	    String userid = sharePref.getString("userid", "");
	    
	    String sourceid = "";
	    
	    CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
	    communitySDK.fetchUserProfile(userid,sourceid,new Listeners.FetchListener<ProfileResponse>(){
	    	public void onStart(){
	        	
	        }
	        @Override
	        public void onComplete(ProfileResponse response) {
	        	// Only errCode 0 goes on to LikeGet. On any other code the dialog is hidden and
	        	// neither the list nor comment_layout changes visibility.
	        	if(response.errCode == 0){
	        		try {
	        			// A JSONException here leaves idString as it was, but LikeGet still runs
	        			// because the call sits after the catch.
	        			JSONObject json = new JSONObject(response.mJsonObject+"");
						if (json.has("id")) {
							idString = json.getString("id");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//获取数据
					LikeGet() ;
	        	}else{
	        		LoadingDialog.hides();
	        	}
	    	}  	
	    }) ;		
	}
	
	/**
	 * Requests the first page of likes for idString. Both branches end the pull-to-refresh
	 * indicator and hide the dialog, then choose between the list and the empty layout.
	 */
	public void LikeGet() {
		
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
        communitySDK.fetchLikedRecords(idString,new Listeners.FetchListener<LikeMeResponse>(){
        	public void onStart(){
            	
            }
            @Override
            public void onComplete(LikeMeResponse response) {
            	// Every successful LikeGet response empties the list first, so a pull-to-refresh replaces the
            	// rows. loadMoreData does not clear, so its page is appended after them.
            	if(response.errCode == 0 && mLikeItem.size() != 0){
            		mLikeItem.clear() ;
                }
            	if(response.errCode == 0){
            		//处理下一页相关信息
					mNextUrl = response.nextPageUrl;
					refreshLoadingVisibility();
					JSONObject json = response.mJsonObject;
					// parseJson appends this page's items to mLikeItem, which was emptied just
					// above.
					parseJson(json + "");
					// Re-enables bottom-of-list paging once the first page is in place.
					mRefreshEnabled = true;
					getApplicationContext().getFilesDir().getAbsolutePath();
					mAdapter.notifyDataSetChanged();
					
					// The loading dialog shown in onCreate is hidden once a first-page
					// response arrives.
					LoadingDialog.hides();
					mListView.onRefreshComplete();
				} else {
					//处理错误
					LoadingDialog.hides();
					mListView.onRefreshComplete();
				}
            	// Runs on both success and error. A failed first load leaves mLikeItem empty, so
            	// comment_layout is shown and the list is hidden.
            	if(mLikeItem.size() == 0){
					comment_layout.setVisibility(View.VISIBLE) ;
					mListView.setVisibility(View.GONE) ;
				}else{
					comment_layout.setVisibility(View.GONE) ;
					mListView.setVisibility(View.VISIBLE) ;
				}
        	}
        	
        }) ;
    } 
	
	/**
	 * 刷新底部layout是否隐藏（url不为空显示，为空则隐藏）
	 */
	private void refreshLoadingVisibility() {
		//url为空，隐藏
		if (TextUtils.isEmpty(mNextUrl)) {
			// Detaching the footer drops the footer count back to 1, so onScroll stops calling
			// loadMoreData.
			listView.removeFooterView(mFooterItem.mFooterView);
		} else {
			// Adding only when the count is 1 keeps the footer from being attached twice across
			// repeated responses.
			if (listView.getFooterViewsCount() == 1) {
				listView.addFooterView(mFooterItem.mFooterView, null, false);
			}
		}
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Shows the footer as a loading row. A later response that returns no next URL detaches it
		// through refreshLoadingVisibility.
		mFooterItem.mFooterView.setVisibility(View.VISIBLE);
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		// Requests the page at mNextUrl. A successful result is appended, not swapped in, because
		// this path never clears mLikeItem.
		communitySDK.fetchNextPageData(mNextUrl,FeedsResponse.class,new Listeners.FetchListener<FeedsResponse>(){
			
			public void onStart() {
				
			}
			
			public void onComplete(FeedsResponse response) {
				if (response.errCode == 0) {
					// Stores the following page's URL before the footer check. An empty value ends
					// paging.
					mNextUrl = response.nextPageUrl;
					refreshLoadingVisibility();
					JSONObject json = response.mJsonObject;
					parseJson(json + "");
					mAdapter.notifyDataSetChanged();
					mRefreshEnabled = true;
					
					mListView.onRefreshComplete();
				} else {
					// handle the error
					if(!TextUtils.isEmpty(mNextUrl)) {
						// After a failed page, loading is re-armed only while a next URL exists,
						// so the next scroll to the bottom retries the same URL.
						mRefreshEnabled = true;
					}
				}
			}
		});
	}
	
	/**
	 * 解析json
	 * @param jsonString
	 */
	private void parseJson(String jsonString){
        // The whole parse sits in one try. A JSONException on, say, the third item stops the loop,
        // and the first two items stay in mLikeItem.
        try {
            JSONObject json = new JSONObject(jsonString);
            // A response without "items" adds nothing and leaves mLikeItem unchanged.
            if(json.has("items")){
            	
            	// The array is read as a string and then re-parsed into a JSONArray.
            	String arrayString = json.getString("items");
            	JSONArray itemsArray = new JSONArray(arrayString);
            	
            	for ( int i = 0; i < itemsArray.length(); i++ ) {
            		JSONObject itemJson = itemsArray.getJSONObject(i);
            		Like item = new Like();
                	
                	if (itemJson.has("content")) {
						item.comment = itemJson.getString("content");
					}
                	if (itemJson.has("create_time")) {
    					String time = itemJson.getString("create_time");
    					// The shown time is whatever UtilsTool.getDateString returns for the raw
    					// create_time string.
    					item.customtime = UtilsTool.getDateString(time);
    				}
                	if (itemJson.has("creator")) {
    					String creator = itemJson.getString("creator");
    					JSONObject creatorJson = new JSONObject(creator);
    					
    					if (creatorJson.has("name")) {
                			item.custom = creatorJson.getString("name");
        				}
    					if (creatorJson.has("icon_url")) {
    						String url = creatorJson.getString("icon_url");
    						// icon_url is parsed as a JSON object in its own try. A value that is
    						// not an object leaves custompic as "", so getView falls back to the
    						// placeholder avatar.
    						try {
	    						JSONObject urlJson = new JSONObject(url);
	    						if (urlJson.has("240")) {
	    							item.custompic = urlJson.getString("240");
	    							UtilsTool.DoImageloaderCache(item.custompic);
	    						}
    						} catch (Exception e) {
    							item.custompic = "";
    						}
    					}
    					// creatcustom is the value handed to PersonalActivity as "userId" when the
    					// avatar is tapped.
    					if (creatorJson.has("custom")) {
    						item.creatcustom = creatorJson.getString("custom");
    					}
        			}
                	if (itemJson.has("feed")) {
                    	String feed = itemJson.getString("feed");
                    	JSONObject feedJson = new JSONObject(feed);
                    	
                    	if (feedJson.has("id")) {
                			item.feedid = feedJson.getString("id");
        				}
                    	if (feedJson.has("status")) {
                			// status decides both the click behaviour and whether the row renders
                			// as deleted (2 or more).
                			item.status = feedJson.getInt("status");
        				}
                    	if (feedJson.has("custom")) {
	    					String anony = feedJson.getString("custom");
	    					JSONObject anonyjson = new JSONObject(anony);
	    					
	    					if (anonyjson.has("anony")) {
	                			// niming comes from the feed's custom.anony. It controls the
	                			// anonymous name in the click extras and in getView.
	                			item.niming = anonyjson.getInt("anony");
	        				}
	    				}
                    	if (feedJson.has("content")) {
                			item.content = feedJson.getString("content");
        				}
                    	if (feedJson.has("creator")) {
	    					String creator = feedJson.getString("creator");
	    					JSONObject creatorJson = new JSONObject(creator);
	    					
	    					if (creatorJson.has("name")) {
	                			item.author = creatorJson.getString("name");
	        				}
	    				}
	                    if(feedJson.has("topics"))
	    				{
	                    	String topics = feedJson.getString("topics");
	                        JSONArray topicsJson = new JSONArray(topics);
	                        
	                        // Only the first topic's name is kept; an empty array leaves
	                        // topic_name as "".
	                        if (topicsJson.length() > 0) {
		                        JSONObject jsonObject = topicsJson.getJSONObject(0);
		                    	if (jsonObject.has("name")) {
		                    		item.topic_name = jsonObject.getString("name");
								}
	                        }
	    				}
                    	// Takes the "origin" URL of the first image. An empty string or an empty
                    	// array both give "", which hides ContentPic in getView.
                    	if (feedJson.has("image_urls")) {
	    					String url = feedJson.getString("image_urls");
	    					
	    					if(!TextUtils.isEmpty(url)){
	    						JSONArray imagesArray = new JSONArray(url);
		    					if (imagesArray.length() > 0){
		    						JSONObject imagesObject = imagesArray.getJSONObject(0);
		    						if (imagesObject.has("origin")) {
		    							item.authorpic = imagesObject.getString("origin");
		    						}
			    				} else {
			    					item.authorpic = "";
			    				}
	    					}else{
	    						item.authorpic = "";
	    					}
	    				}
                    	// org becomes true only if origin_feed has a creator. Any parse failure
                    	// sets it back to false, but fields assigned before the failure keep their
                    	// values.
                    	if (feedJson.has("origin_feed")) {
	    					String origin_feed = feedJson.getString("origin_feed");
	    					
	    					try {
	    						JSONObject jsonObject = new JSONObject(origin_feed);
	    						if (jsonObject.has("creator")) {
	    							item.org = true;
	    							String creator = jsonObject.getString("creator");
			    					JSONObject creatorJson = new JSONObject(creator);
			    					
			    					if (creatorJson.has("name")) {
			                			item.nameorg = creatorJson.getString("name");
			        				}
	    						}
	    						if (jsonObject.has("content")) {
		                			item.contentorg = jsonObject.getString("content");
		        				}
	    						if (jsonObject.has("custom")) {
			    					String anony = jsonObject.getString("custom");
			    					JSONObject anonyjson = new JSONObject(anony);
			    					
			    					if (anonyjson.has("anony")) {
			                			item.nimingorg = anonyjson.getInt("anony");
			        				}
			    				}
	    						if (jsonObject.has("image_urls")) {
			    					String url = jsonObject.getString("image_urls");
			    					
			    					if(!TextUtils.isEmpty(url)){
			    						JSONArray imagesArray = new JSONArray(url);
				    					if (imagesArray.length() > 0){
				    						JSONObject imagesObject = imagesArray.getJSONObject(0);
				    						if (imagesObject.has("origin")) {
				    							item.picorg = imagesObject.getString("origin");
				    						}
					    				} else {
					    					item.picorg = "";
					    				}
			    					}else{
			    						item.picorg = "";
			    					}
			    				}
	    						if (jsonObject.has("status")) {
			                		item.statusorg = jsonObject.getInt("status");
			        			}
	    					} catch (Exception e) {
	    						item.org = false;
							}
	    				}
                    }
                	
                	// The item is added even when most keys are absent; missing fields keep Like's
                	// defaults of "" and 0.
                	mLikeItem.add(item);
            	}
            }
        } catch (JSONException e) {
        }
		
	}
	
	/**
	 * One liked-post row. Fields without the "org" suffix describe the liked feed and the liker;
	 * the "org" fields describe the feed's origin_feed, used only when org is true.
	 */
	public class Like {
		public String feedid = "";
		public int niming = 0;
		public String comment = "";
    	public String custom = "";
    	public String creatcustom = "";
    	public String custompic = "";
    	public String customtime = "";
    	public String content = "";
    	public String author = "";
    	public String authorpic = "";
    	public int status = 0;
    	public int statusorg = 0;
    	public String contentorg = "";
    	public String nameorg = "";
    	public String picorg = "";
    	public String topic_name = "";
    	public boolean org = false;
    	public int nimingorg = 0;
	}
	
	/**
	 * 加载更多的底部view
	 *
	 */
	private class FooterView {
		/**
		 * Inflated with a null parent and kept for the activity's lifetime, so the same view is
		 * detached and re-attached as paging state changes.
		 */
		public View mFooterView;
		
		public FooterView() {
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
		}
	}
	
	/**
	 * Reads mLikeItem directly by position rather than through getItem.
	 */
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Besides counting rows, this toggles mListView visibility: INVISIBLE while mLikeItem is
		 * empty and VISIBLE otherwise.
		 */
		@Override
		public int getCount() {
			if (mLikeItem == null || mLikeItem.size() <= 0) {
				mListView.setVisibility(View.INVISIBLE);
				return 0;
			}
			mListView.setVisibility(View.VISIBLE);
			return mLikeItem.size();
		}

		/**
		 * Always null; click handlers index mLikeItem themselves, so nothing in this activity
		 * depends on it.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their holder, so every branch below sets each view's text and
			// visibility explicitly. A recycled deleted row would otherwise keep its hidden
			// layouts.
			if (convertView == null) {
				holder = new ViewHolder();
				// 获得视图对象
				LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
				convertView = mInflater.inflate(R.layout.bbs_comment_item, null);
				
				holder.UserPicImage = (ImageView)convertView.findViewById(R.id.headpic_image);
				holder.UserNameText = (TextView)convertView.findViewById(R.id.user_text);
				holder.TimeText = (TextView)convertView.findViewById(R.id.time_text);
				
				holder.TitleText = (TextView)convertView.findViewById(R.id.title_text);
				holder.ContentText = (TextView)convertView.findViewById(R.id.content_text);
				holder.ContentPic = (ImageView)convertView.findViewById(R.id.pic_image);
				
				holder.text_text = (TextView)convertView.findViewById(R.id.text_text);
				holder.del_text = (TextView)convertView.findViewById(R.id.del_text);
				
				holder.line_layout = convertView.findViewById(R.id.line_layout);
				
				holder.layout_text = (LinearLayout)convertView.findViewById(R.id.layout_text);
				holder.layoutorg = (LinearLayout)convertView.findViewById(R.id.layoutorg);
				holder.layoutorg_text = (LinearLayout)convertView.findViewById(R.id.layoutorg_text);
			
				holder.pic_imageorg = (ImageView)convertView.findViewById(R.id.pic_imageorg);
				holder.title_textorg = (TextView)convertView.findViewById(R.id.title_textorg);
				holder.content_textorg = (TextView)convertView.findViewById(R.id.content_textorg);
				holder.del_textorg = (TextView)convertView.findViewById(R.id.del_textorg);
				
				holder.topic_text = (TextView)convertView.findViewById(R.id.topic_text);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A niming value of 2 hides the liker's name and avatar and clears any avatar click
			// handler. The post author is shown as anonymous for niming 1 or 2, as in the branch
			// below.
			if(mLikeItem.get(position).niming == 2){
				holder.UserNameText.setText("匿名用户");
				// The listener is cleared because a recycled row may still carry the
				// profile-opening listener of an earlier non-anonymous row.
				holder.UserPicImage.setOnClickListener(null);
				holder.UserPicImage.setImageResource(R.drawable.loaderpic);
			}else{
				holder.UserNameText.setText(mLikeItem.get(position).custom);
				
				holder.UserPicImage.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent it = new Intent(LikeActivity.this, PersonalActivity.class);
						it.putExtra("userId", mLikeItem.get(position).creatcustom);
						it.putExtra("nickname", mLikeItem.get(position).custom);
						it.putExtra("province", "");
						it.putExtra("avatar", mLikeItem.get(position).custompic);
						
						startActivity(it);
					}
					
				});
				if(TextUtils.isEmpty(mLikeItem.get(position).custompic)){
					holder.UserPicImage.setImageResource(R.drawable.loaderpic);
				}else{
					ImageLoader.getInstance().displayImage(mLikeItem.get(position).custompic, holder.UserPicImage ,mOptions,new ImageLoadingListener(){
						public void onLoadingStarted(String imageUri, View view) {
							
							// The tag holds the last URL loaded into this view. The placeholder is
							// set only when that URL differs, so rebinding the same row does not
							// flash the default avatar.
							String url = (String) view.getTag();
							
							if ( TextUtils.isEmpty(url) || !url.equals(imageUri)) {
								((ImageView) view).setImageResource(R.drawable.loaderpic);
							}
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.loaderpic);	
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							// Recording the URL here is what lets onLoadingStarted recognise an
							// image already shown in this view.
							view.setTag(imageUri);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}
			
			// Only the last data row shows line_layout. With 5 rows, only position 4 does.
			if(position == mLikeItem.size() - 1){
				holder.line_layout.setVisibility(View.VISIBLE);
			}else{
				holder.line_layout.setVisibility(View.GONE);
			}
			
			holder.text_text.setText("赞了你");
			
			holder.TimeText.setText(mLikeItem.get(position).customtime);
			
			
			// A deleted feed (status 2 or more) hides the title, text, origin block and both
			// images and shows only del_text.
			if(mLikeItem.get(position).status >= 2){
				holder.del_text.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.layout_text.setVisibility(View.GONE);
				holder.layoutorg.setVisibility(View.GONE);
				
				holder.ContentPic.setVisibility(View.GONE);
				holder.pic_imageorg.setVisibility(View.GONE);
			}else{
				
				holder.topic_text.setTextColor(CommunityXMLColor.mTopicTvColor);
				// Topic is wrapped in # signs; an empty topic_name shows "##".
				holder.topic_text.setText("#"+mLikeItem.get(position).topic_name+"#");
				
				if(mLikeItem.get(position).org){
					holder.layoutorg.setVisibility(View.VISIBLE);
					// An origin feed with statusorg 2 or more shows del_textorg instead of its
					// text and image.
					if(mLikeItem.get(position).statusorg >= 2){
						holder.del_textorg.setVisibility(View.VISIBLE);
						holder.layoutorg_text.setVisibility(View.GONE);
						holder.pic_imageorg.setVisibility(View.GONE);
					}else{
						holder.del_textorg.setVisibility(View.GONE);
						holder.layoutorg_text.setVisibility(View.VISIBLE);
						
						holder.content_textorg.setText(mLikeItem.get(position).contentorg);
						// Origin author is shown as anonymous for nimingorg 1 or 2 and as "@" plus
						// nameorg otherwise.
						if(mLikeItem.get(position).nimingorg == 2 || mLikeItem.get(position).nimingorg == 1){
							holder.title_textorg.setText("@匿名用户");
						}else{
							holder.title_textorg.setText("@"+mLikeItem.get(position).nameorg);
						}
						if(!TextUtils.isEmpty(mLikeItem.get(position).picorg)){
							holder.pic_imageorg.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(mLikeItem.get(position).picorg, holder.pic_imageorg ,mOptions,new ImageLoadingListener(){
								public void onLoadingStarted(String imageUri, View view) {
									
									String url = (String) view.getTag();
									
									if ( TextUtils.isEmpty(url) || !url.equals(imageUri)) {
										((ImageView) view).setImageResource(R.drawable.loadergray144);
									}
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									
									view.setTag(imageUri);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
						}else{
							holder.pic_imageorg.setVisibility(View.GONE);
						}
					}
				}else{
					
					// Rows without an origin feed hide layoutorg, so a recycled row does not keep
					// an earlier origin block.
					holder.layoutorg.setVisibility(View.GONE);
					
				}
				
				// Resets the views the deleted branch may have hidden on this recycled row.
				holder.del_text.setVisibility(View.GONE);
				holder.layout_text.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.VISIBLE);
				holder.ContentPic.setVisibility(View.VISIBLE);
				
				holder.ContentText.setVisibility(View.VISIBLE);
				holder.ContentText.setText(mLikeItem.get(position).content);
				if(mLikeItem.get(position).niming == 2 || mLikeItem.get(position).niming == 1){
					holder.TitleText.setText("@匿名用户");
				}else{
					holder.TitleText.setText("@"+mLikeItem.get(position).author);
				}
				// ContentPic is shown only when a first-image URL was parsed; otherwise it is
				// hidden.
				if(!TextUtils.isEmpty(mLikeItem.get(position).authorpic)){
					holder.ContentPic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mLikeItem.get(position).authorpic, holder.ContentPic ,mOptions,new ImageLoadingListener(){
						public void onLoadingStarted(String imageUri, View view) {
							
							String url = (String) view.getTag();
							
							if ( TextUtils.isEmpty(url) || !url.equals(imageUri)) {
								((ImageView) view).setImageResource(R.drawable.loadergray144);
							}
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							view.setTag(imageUri);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}else{
					holder.ContentPic.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Static, holding no reference to the activity. Each field is filled once per inflated row and
	 * reused when the row is recycled.
	 */
	private static class ViewHolder {
		ImageView UserPicImage; 
		TextView UserNameText;
		TextView TimeText;
		
		TextView TitleText;
		TextView ContentText;
		ImageView ContentPic;
		
		TextView text_text;
		TextView del_text;
		
		LinearLayout layoutorg;
		
		TextView title_textorg;
		TextView content_textorg;
		ImageView pic_imageorg;
		
		TextView del_textorg;
		LinearLayout layout_text;
		LinearLayout layoutorg_text;
		
		TextView topic_text;
		View line_layout;
	}
}
