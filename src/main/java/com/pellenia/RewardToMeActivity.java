/*
 * Shows a pull-to-refresh, paged list of rewards the current user received, each tied to a
 * community post. loadMoreData requests a page from the rewards HTTP endpoint. parseJson stages
 * its entries and feed ids, and getFeedItemFromUmeng then fetches those posts from the Umeng
 * community SDK. parseArticleJson reads the posts and addUmengDataToLocal merges their details
 * into the staged entries before appending them to the displayed list. The refresh and scroll
 * listeners and the callbacks share the paging fields, and the page counter advances only when the
 * SDK fetch completes; MyAdapter renders each entry, with a placeholder when no matching post came
 * back.
 */
package com.pellenia;

import android.content.Context;
import android.content.Intent;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardToMeActivity extends NetworkActivity {
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private FooterView mFooterItem;
	private View mArrowView;
	private HttpHandler mListHandler;
	private String mUserName = "";
	private String mVersion = "";
	/**
	 * Page number the next request asks for. It starts at 1 and is incremented after each page is
	 * merged, so while a request is in flight it still names the page being loaded.
	 */
	private int mNewPage = 1;
	/**
	 * Total page count that the scroll listener compares with mNewPage. It stays 0 until the first
	 * page completes, so scrolling cannot request a page before then.
	 */
	public int mTotalPage = 0;
	/**
	 * Total page count read from the latest response. It is held here until the SDK fetch
	 * finishes, then copied into mTotalPage.
	 */
	public int mYaoTotalPage = 0;
	/**
	 * Set after each merge to whether pages remain beyond the one just loaded; the adapter reads
	 * it in getCount.
	 */
	private Boolean mLoadingFlag = false;
	/**
	 * Gate for scroll-triggered loads. It is cleared when such a load starts, so repeated onScroll
	 * calls at the bottom issue no duplicate requests. It is set again when a page merges or when
	 * a touch scroll follows a failure.
	 */
	private Boolean mRefresh = true;
	/**
	 * Set by finishLoading after a failed or non-JSON response, so the next touch scroll can
	 * re-arm mRefresh.
	 */
	private Boolean mLoadFailed = false;
	/**
	 * When true, the next successful response clears every list first (first load or
	 * pull-to-refresh). The scroll listener sets it false so later pages are appended.
	 */
	private Boolean mReOne = true;
	private DisplayImageOptions mOptions;
	/**
	 * Entries backing the adapter; the item click listener and getView index into it directly.
	 */
	private ArrayList<Feeds> mFeedsList = new ArrayList<Feeds>();
	/**
	 * Staging list for the current page's entries between parseJson and addUmengDataToLocal,
	 * cleared once they are appended to mFeedsList.
	 */
	private ArrayList<Feeds> mFeedsListCompare = new ArrayList<Feeds>();
	/**
	 * Feed ids of the current page, passed to the community SDK fetch and cleared after the merge.
	 */
	private List<String> mFeedIdList  = new ArrayList<String>();
	 /**
	  * Value of the "Activity" intent extra. When it is non-empty, tapping the rule text closes
	  * this screen instead of opening BBSActivity.
	  */
	 private String activityString = "";
	private RelativeLayout comment_layout;
	/**
	 * Posts returned by the SDK for the current page, rebuilt by each parseArticleJson call.
	 */
	private ArrayList<Article> mArticleItem = new ArrayList<Article>();
	private TextView mRuleText;
	/**
	 * Sets up the toolbar, list, footer and listeners, then requests page 1. The loading dialog
	 * shown here is hidden when the first page completes or when a load fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward_to_me);
		MobclickAgent.onEvent(getApplicationContext(), "bbsRewardToMe"); 
		LoadingDialog.newInstance(this).show(true, true);
		if (getIntent().getStringExtra("Activity") != null) {
			activityString = getIntent().getStringExtra("Activity");
			}
		// The user id is sent URL-encoded as the member_phone query parameter, and the version as
		// the version parameter, in every page request.
		mUserName = UtilsTool.getUserId(getApplicationContext());
		mVersion = UtilsTool.getVersion(getApplicationContext());
		// Image options shared by all rows: memory and disk caching, and RGB_565 bitmaps, which
		// use half the memory per pixel of ARGB_8888. No reset happens before loading, so a
		// recycled view keeps its old image until the listeners decide otherwise.
		mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		RelativeLayout toolsTop =(RelativeLayout) findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		TextView titlename = (TextView) findViewById(R.id.titlename);
		CommunityXMLColor.setXMLColor(toolsTop, leftarrow, titlename);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RewardToMeActivity.this.finish();

			}
		});
		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		mListView = (PullToRefreshListView) findViewById(R.id.mian_list);
		// Only pull-down refresh is enabled; further pages are loaded by the scroll listener, with
		// the footer row as the indicator.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		if (mFooterItem != null) {
			mListView.getRefreshableView().removeFooterView(
					mFooterItem.mFooterView);
		}
		// The footer is created once and is then added or removed around each load.
		mFooterItem = new FooterView();
		mRuleText =(TextView) findViewById(R.id.rule_text);
	mRuleText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(activityString)){
			 Intent it = new Intent(getApplicationContext(),BBSActivity.class);
			 	startActivity(it);
			}else{
			RewardToMeActivity.this.finish();
			}
			}
		});
	
		mAdapter = new MyAdapter(RewardToMeActivity.this);
		mListView.setAdapter(mAdapter);
			// Labels for the header while pulling, on release and while refreshing.
			final ILoadingLayout labels = mListView.getLoadingLayoutProxy(true,
					false);
			labels.setPullLabel("下拉刷新");
			labels.setReleaseLabel("松开更新	");
			labels.setRefreshingLabel("正在刷新");

			// 下拉刷新监听

			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Cancels any in-flight page request, then resets paging so the reload
							// starts at page 1. With mReOne set, a successful response clears the
							// lists before anything is parsed.
							if (mListHandler != null) {
								mListHandler.cancel();
							}
							mReOne = true;
							mNewPage = 1;
							mTotalPage = 0;
							mYaoTotalPage = 0;
							mLoadingFlag = false;
							mRefresh = true;
							loadMoreData();

						}
					});

			// item单击监听
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The code treats position 0 as the list's header row, so entries start at
					// position 1. Taps past the last entry, such as on the footer, are ignored.
					if (position - 1 >= mFeedsList.size()) {
						return;
					}
					// mDelete is true only when the SDK returned a post matching this entry's feed
					// id, so only those entries open the detail screen. The rest show a toast
					// saying the author deleted the post.
					if(mFeedsList.get(position-1).mDelete){
					Intent it = new Intent(RewardToMeActivity.this,
							ArticleDetailsActivity.class);
					
					it.putExtra("feedid", mFeedsList.get(position - 1).feed_id);
					startActivity(it);
					   } else {
						   Toast.makeText(getApplicationContext(), "该文章已被作者删除", Toast.LENGTH_SHORT).show();
					   }
				}

			});

			// 拉到最底监听
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// After a failure mRefresh stays false; the first touch-driven scroll
					// re-enables it, so the user can retry by scrolling at the bottom.
					if (mLoadFailed && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						mLoadFailed = false;
						mRefresh = true;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Fires when the last position, counted with header and footer rows, is
					// visible and no scroll load is pending.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& mRefresh) {
						// No pages remain once mTotalPage is below the page to request. For
						// example, with 3 total pages, after page 3 merges mNewPage is 4, so 3 < 4
						// and the footer is removed instead of loading. Before the first page
						// completes mTotalPage is 0, so this branch also blocks scroll loads then.
						if (mTotalPage < mNewPage) {
							(mListView.getRefreshableView())
									.removeFooterView(mFooterItem.mFooterView);
						} else {
						(mListView.getRefreshableView())
								.addFooterView(mFooterItem.mFooterView);
						// Append mode and the closed gate are set before the request, so the
						// response is appended and further onScroll calls wait.
						mReOne = false;						
						mRefresh = false;
						loadMoreData();
						}
					}

				}

			});
			// Initial load of page 1; mReOne is true from its declaration, so the lists are
			// cleared on success.
			loadMoreData();
		}
	/**
	 * Requests page mNewPage from the rewards endpoint, passing a per-page file path under the
	 * app's files directory. A JSON body goes through parseJson and then the SDK fetch; a non-JSON
	 * body or an HTTP failure ends in finishLoading.
	 */
	private void loadMoreData() {
		mLoadFailed = false;
		String path = getApplication().getFilesDir().getAbsolutePath();
		mListHandler = Http
				.doApiDownloading("http://api.rewards.example/wap/w.php?action=get_dashanglist&version="+mVersion+"&member_phone="+android.net.Uri.encode(mUserName)+"&page="+mNewPage,path+"/rewardtome"+mNewPage+".json",this, new RequestCallBack<String>() {
									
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
										String v = responseInfo.result;
										// On the first page or a refresh, the previous entries,
										// ids and posts are cleared. The adapter is notified right
										// away so it is not left with a stale count for the
										// emptied list.
										if(mReOne){
											if(mFeedsList.size() != 0){
												mFeedsList.clear();
												}
											if(mFeedIdList.size() != 0){
												mFeedIdList.clear();
												}
											 if(mArticleItem.size() != 0){
													mArticleItem.clear();
													}
										
											}
										mAdapter.notifyDataSetChanged();
										if (UtilsTool.isJSON(v)) {
											parseJson(v);
										    // The SDK fetch must follow parseJson because it uses
										    // the ids parseJson collected in mFeedIdList.
										    getFeedItemFromUmeng();
										} else {
											finishLoading();
										}
			
									}
									
									@Override
									public void onFailure(HttpException error,
											String msg) {
										finishLoading();
									}
								});
	
	}
	/**
	 * Ends a load that produced no merge: hides the dialog, stops the refresh indicator, drops the
	 * footer and marks the failure. mRefresh is left unchanged, so a scroll-triggered load stays
	 * blocked until a touch scroll re-arms it.
	 */
	private void finishLoading() {
		LoadingDialog.hides();
		mListView.onRefreshComplete();
		(mListView.getRefreshableView())
				.removeFooterView(mFooterItem.mFooterView);
		mLoadFailed = true;
	}
	/**
	 * Reads totalpage into mYaoTotalPage and turns each feeds element into a staged Feeds entry,
	 * recording its feed_id for the SDK fetch. Missing keys keep the field defaults, and a
	 * nickname equal to the text "null" becomes the anonymous-user label. A JSONException stops
	 * parsing but keeps the entries staged before it.
	 */
	private void parseJson(String v) {
		try {
			JSONObject j = new JSONObject(v);
			if (j.has("totalpage")) {
				mYaoTotalPage = j.getInt("totalpage");
			}
			if (j.has("feeds")) {
				String  jsonString = j.getString("feeds");
				 JSONArray feedsArray = new JSONArray(jsonString);
				for (int i = 0; i < feedsArray.length(); i++) {
					JSONObject k = feedsArray.getJSONObject(i);
					final Feeds item = new Feeds();
					if (k.has("feed_id")) {
						item.feed_id = k.getString("feed_id");
						mFeedIdList.add(item.feed_id);
					}
					if (k.has("memberpic")) {
						item.memberpic = UtilsTool.getFinalPicUrl(k.getString("memberpic"));
					}
					if (k.has("create_time")) {
						item.create_time = k.getString("create_time");
					}
					if (k.has("score")) {
						item.score =  k.getString("score");
					}
					if (k.has("member_phone")) {
						item.authorCU =  k.getString("member_phone");
					}
					if (k.has("member_nickname")) {
						String c = k.getString("member_nickname");
						if (c.equals("null")) {
							c = "匿名用户";
						}
						item.member_nickname = c;

					} 
					mFeedsListCompare.add(item);
				}
			}
		} catch (JSONException e) {// 捕获JSON解析异常
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the staged ids' posts from the community SDK and, on completion, merges them and
	 * finishes the page. The order matters: the adapter is notified only after the merge, and the
	 * page checks run before mNewPage is incremented, since they refer to the page just loaded.
	 */
	private void getFeedItemFromUmeng() {
	
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		communitySDK.fetchFeedsWithIds(mFeedIdList	,new Listeners.FetchListener<FeedsResponse>(){
 		   @Override
 		   public void onStart(){}
 		   @Override
 		   public void onComplete(FeedsResponse response){
 	       // The response JSON becomes a string through concatenation, so a null object turns into
 	       // the text "null". parseArticleJson cannot parse that, so mArticleItem stays empty and
 	       // every entry of the page keeps mDelete false.
 	       parseArticleJson(response.mJsonObject + "");
 	       addUmengDataToLocal();
 	    	mAdapter.notifyDataSetChanged();
 			mListView.onRefreshComplete();
 			// mNewPage still holds the page just loaded, so this is true for the first load and
 			// for each pull-to-refresh.
 			if(mNewPage == 1){
 	 			LoadingDialog.hides();
 	 	 		}
 			(mListView.getRefreshableView())
                   .removeFooterView(mFooterItem.mFooterView);
 			// The empty-state layout replaces the list only when page 1 yields no entries.
 			if(mFeedsList.size() == 0  && mNewPage == 1){
               comment_layout.setVisibility(View.VISIBLE);
               mListView.setVisibility(View.GONE);
			}else{ 
				comment_layout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);	
			}		
 			// Commits the staged total and re-arms scrolling. For example, with totalpage 3 after
 			// page 1, mLoadingFlag becomes true and mNewPage becomes 2.
 			mTotalPage = mYaoTotalPage;
 			mLoadingFlag = mTotalPage > mNewPage;
 			mRefresh = true;	
 			mNewPage++;
 			}
 		   });
	}
	/**
	 * Matches each staged entry to the SDK post with the same id and copies that post's details
	 * in. A mismatch sets mDelete false, and a match sets it true and breaks, so mDelete ends true
	 * exactly when some post matches. For example, with staged ids a and b and posts [b], a ends
	 * false and b ends true with b's details. Staged entries are then appended and both staging
	 * lists cleared.
	 */
	private void addUmengDataToLocal() {
		for (int j = 0; j < mFeedsListCompare.size(); j++) {
			for (int i = 0; i < mArticleItem.size(); i++) {
				if(!mFeedsListCompare.get(j).feed_id.equals(mArticleItem.get(i).id)){
					mFeedsListCompare.get(j).mDelete = false;
				} else {
				mFeedsListCompare.get(j).niming = mArticleItem.get(i).niming;
				mFeedsListCompare.get(j).umengcontent = mArticleItem.get(i).content;
				mFeedsListCompare.get(j).author = mArticleItem.get(i).author;
				mFeedsListCompare.get(j).authorpic = mArticleItem.get(i).authorpic;
				mFeedsListCompare.get(j).statusorg = mArticleItem.get(i).statusorg;
				mFeedsListCompare.get(j).contentorg = mArticleItem.get(i).contentorg;
				mFeedsListCompare.get(j).nameorg = mArticleItem.get(i).nameorg;
				mFeedsListCompare.get(j).picorg = mArticleItem.get(i).picorg;
				mFeedsListCompare.get(j).nimingorg = mArticleItem.get(i).nimingorg;
				mFeedsListCompare.get(j).topic_name = mArticleItem.get(i).topic_name;
				mFeedsListCompare.get(j).org = mArticleItem.get(i).org;
				mFeedsListCompare.get(j).mDelete = true;
				break;
				}
			}
		}
		mFeedsList.addAll(mFeedsListCompare);
		mFeedIdList.clear();
		mFeedsListCompare.clear();
	}
	
	
	/**
	 * Rebuilds mArticleItem from the items array of the SDK response. It reads content, the
	 * creator name, the first topic name, the anony flag under custom, the id, an image and an
	 * optional origin_feed describing an original post. A JSONException outside the origin_feed
	 * block ends parsing silently, keeping the posts added before it.
	 */
	private void parseArticleJson(String v) {
		mArticleItem.clear();
        try{
        	JSONObject json = new JSONObject(v);
 		if(json.has("items")){
 		String arrayString = json.getString("items");
 		JSONArray itemsArray = new JSONArray(arrayString);
 		for(int i = 0 ; i < itemsArray.length();i++){
 		JSONObject j = itemsArray.getJSONObject(i);
 		Article item = new Article();
 		if (j.has("content")) {
 			item.content = j.getString("content");
 			
 		}
 		if (j.has("creator")) {
 			String a = j.getString("creator");
 			JSONObject creatorJson = new JSONObject(a);
	      if (creatorJson.has("name")) {
			String c = creatorJson.getString("name");
			if (c.equals("null")) {
				c = "匿名用户";
			}
			item.author = c; 

		} 
 		}
 		if (j.has("topics")) {
 			String topics = j.getString("topics");
 			JSONArray topicsJson = new JSONArray(topics);
 			// optJSONObject(0) yields null for an empty topics array, which leaves topic_name
 			// empty.
 			JSONObject jsonObject2 = topicsJson.optJSONObject(0);
 		if (jsonObject2 != null && jsonObject2.has("name")) {
				item.topic_name = jsonObject2.getString("name");
			 }
 		} 
 		if (j.has("custom")) {
 			String anony = j.getString("custom");
 			JSONObject anonyjson = new JSONObject(anony);
 	 if (anonyjson.has("anony")) {
				item.niming = anonyjson.getInt("anony");
			 }
 		}
 		if (j.has("id")) {
 			item.id = j.getString("id");
 		}
 		// Any exception while reading origin_feed clears org. Fields set before the failure stay
 		// on the item, and the item is still added.
 		if (j.has("origin_feed")) {
			String origin_feed = j.getString("origin_feed");
			try {
				JSONObject jsonObject = new JSONObject(origin_feed);
				 if (jsonObject.has("creator")) {
					 // org marks a post that carries an original post; it is set only when
					 // origin_feed has a creator.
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
					// Only the first image's origin URL is kept. An empty string or an empty array
					// stores an empty URL, so the adapter hides that picture.
					if (jsonObject.has("image_urls")) {
						String url = jsonObject.getString("image_urls");
						if(!TextUtils.isEmpty(url)){
						JSONArray  imagesArray = new JSONArray(url);
						if(imagesArray.length() > 0){
						JSONObject  imagesObject = imagesArray.getJSONObject(0);
						if (imagesObject.has("origin")) {
							 item.picorg = imagesObject.getString("origin");
						      }
						} else {
							 item.picorg = "";
						}
						} else {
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
 		// Same first-image rule for the post's own picture, kept in authorpic. An empty array
 		// leaves it empty, which hides the content image.
 		if (j.has("image_urls")) {
			String url = j.getString("image_urls");
			if(!TextUtils.isEmpty(url)){
			JSONArray  imagesArray = new JSONArray(url);
			if(imagesArray.length() > 0){
			JSONObject  imagesObject = imagesArray.getJSONObject(0);
			if (imagesObject.has("origin")) {
				 item.authorpic = imagesObject.getString("origin");
			      }
			}} else {
				 item.authorpic = "";
			}
		}
 		mArticleItem.add(item); 
        }
 		}
       	}catch (JSONException e) {
 		}
}
	/**
	 * One reward row: the server fields from parseJson plus the post details copied in by
	 * addUmengDataToLocal. mDelete records whether a matching post was found, and niming or
	 * nimingorg values of 1 or 2 make the adapter show the anonymous label.
	 */
	public class Feeds {
		public String feed_id = "";
		public String memberpic = "";
		public String create_time = "";
		public String content = "";
		public String score = "";
		public String member_nickname = "";
		public String authorCU = "";
		public int niming = 0;
		public String umengcontent = "";
		public String author = "";
		public String authorpic = "";
		public boolean mDelete = false;
		public int statusorg = 0;
		public String contentorg = "";
		public String nameorg = "";
		public String picorg = "";
		public boolean org = false;
		public String topic_name = "";
		public int nimingorg = 0;
	}
	/**
	 * One post as parsed from the SDK response. Its id is compared with Feeds.feed_id, and the
	 * fields ending in org describe the original post it carries, if any.
	 */
	public class Article {
		public String id = "";
		public int niming = 0;
		public String content = "";
		public String author = "";
		public String authorpic = "";
		public int statusorg = 0;
		public String contentorg = "";
		public String nameorg = "";
		public String picorg = "";
		public boolean org = false;
		public int nimingorg = 0;
		public String topic_name = "";
	}
	/**
	 * Renders the rows of mFeedsList. getItem and getItemId return fixed values, so the item click
	 * listener reads mFeedsList by position directly.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (mLoadingFlag || mFeedsList.size() == 0) ? mFeedsList.size()
					: mFeedsList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated once and its child views are cached in a
			// ViewHolder on the row's tag, and reused rows read that holder back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
				// 把一个xml文件找出来并生成对应的View对象
				convertView = mInflater.inflate(R.layout.bbs_comment_item, null);
				viewHolder.UserPicImage = (ImageView) convertView
						.findViewById(R.id.headpic_image);
				viewHolder.UserNameText = (TextView) convertView
						.findViewById(R.id.user_text);
				viewHolder.TimeText = (TextView) convertView
						.findViewById(R.id.time_text);
				viewHolder.TextText = (TextView) convertView
						.findViewById(R.id.text_text);
				viewHolder.TextText2 = (TextView) convertView
						.findViewById(R.id.text_text2);
				viewHolder.DelText = (TextView) convertView
						.findViewById(R.id.del_text);
				viewHolder.TitleText = (TextView) convertView
						.findViewById(R.id.title_text);
				viewHolder.ContentText = (TextView) convertView
						.findViewById(R.id.content_text);
				viewHolder.ContentPic = (ImageView) convertView
						.findViewById(R.id.pic_image);
				viewHolder.line_layout = convertView
				 .findViewById(R.id.line_layout);
				viewHolder.layout_text = (LinearLayout) convertView
						.findViewById(R.id.layout_text);
				viewHolder.layoutorg = (LinearLayout) convertView
						.findViewById(R.id.layoutorg);
				viewHolder.layoutorg_text = (LinearLayout) convertView
						.findViewById(R.id.layoutorg_text);
				viewHolder.pic_imageorg = (ImageView) convertView
						.findViewById(R.id.pic_imageorg);
				viewHolder.title_textorg = (TextView) convertView
						.findViewById(R.id.title_textorg);
				viewHolder.content_textorg = (TextView) convertView
						.findViewById(R.id.content_textorg);
				viewHolder.del_textorg = (TextView) convertView
						.findViewById(R.id.del_textorg);
				viewHolder.topic_text = (TextView) convertView
						.findViewById(R.id.topic_text);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			int i = position + 1;
			viewHolder.UserNameText.setText(mFeedsList.get(position).member_nickname);
			viewHolder.TimeText.setText(mFeedsList.get(position).create_time);
			// A new listener is set on every bind and captures this position, so a recycled avatar
			// opens the profile of the entry it currently shows.
			viewHolder.UserPicImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent it = new Intent(RewardToMeActivity.this,PersonalActivity.class);
					it.putExtra("userId",  mFeedsList.get(position).authorCU);
					it.putExtra("nickname",  mFeedsList.get(position).member_nickname);
					it.putExtra("province","");
					it.putExtra("avatar",   mFeedsList.get(position).memberpic);
					startActivity(it);
				}
			});	
			// The avatar's own tag holds the last URI that finished loading into it.
			// onLoadingStarted shows the placeholder only when the requested URI differs, so
			// rebinding the same image does not flash. A failed load always falls back to the
			// placeholder.
			ImageLoader.getInstance().displayImage(mFeedsList.get(position).memberpic, 
					viewHolder.UserPicImage, mOptions,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							String oldPic = (String) view.getTag();
							if(TextUtils.isEmpty(oldPic) ||  !oldPic.equals(imageUri)) {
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
							view.setTag(imageUri);
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			// The divider layout shows only on the last entry.
			if(position == mFeedsList.size() - 1 ){
				viewHolder.line_layout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.line_layout.setVisibility(View.GONE);
				}
			 viewHolder.TextText.setText("打赏了");
			 viewHolder.TextText2.setText(mFeedsList.get(position).score+"学分");
			// Entries with no author name or no content from the SDK show the deleted-post text
			// instead of the post. This covers every entry without a matching post, since those
			// fields then keep their empty defaults.
			if (TextUtils.isEmpty(mFeedsList.get(position).author)
					|| TextUtils.isEmpty(mFeedsList.get(position).umengcontent)) {
				viewHolder.TitleText.setVisibility(View.GONE);
				viewHolder.ContentText.setVisibility(View.GONE);
				viewHolder.ContentPic.setVisibility(View.GONE);
				viewHolder.DelText.setVisibility(View.VISIBLE);
				viewHolder.layout_text.setVisibility(View.GONE);
				viewHolder.layoutorg.setVisibility(View.GONE);
				viewHolder.TitleText.setVisibility(View.GONE);
				viewHolder.pic_imageorg.setVisibility(View.GONE);
			} else {
				// Every branch sets visibility explicitly because a recycled row may arrive in the
				// opposite state.
				viewHolder.TitleText.setVisibility(View.VISIBLE);
				viewHolder.ContentText.setVisibility(View.VISIBLE);
				viewHolder.ContentPic.setVisibility(View.VISIBLE);
				viewHolder.DelText.setVisibility(View.GONE);
				viewHolder.layout_text.setVisibility(View.VISIBLE);
				viewHolder.TitleText.setVisibility(View.VISIBLE );
				viewHolder.pic_imageorg.setVisibility(View.VISIBLE);
			// niming 1 or 2 shows the anonymous label instead of the author name; the
			// original-post block applies the same rule to nimingorg.
			if (mFeedsList.get(position).niming == 2 || mFeedsList.get(position).niming == 1) {
				viewHolder.TitleText.setText("@匿名用户");
			} else {
				viewHolder.TitleText.setText("@"+ mFeedsList.get(position).author);
			}
			viewHolder.topic_text.setText("#" + mFeedsList.get(position).topic_name + "#");
			viewHolder.ContentText.setText(mFeedsList.get(position).umengcontent);
			if (mFeedsList.get(position).org) {
				viewHolder.layoutorg.setVisibility(View.VISIBLE);		
				// A statusorg of 2 or more shows the deleted-original text and hides the
				// original's text and picture.
				if(mFeedsList.get(position).statusorg >= 2) {
					viewHolder.del_textorg.setVisibility(View.VISIBLE);
					viewHolder.layoutorg_text.setVisibility(View.GONE);
					viewHolder.pic_imageorg.setVisibility(View.GONE);
				} else {
					viewHolder.del_textorg.setVisibility(View.GONE);
					viewHolder.layoutorg_text.setVisibility(View.VISIBLE);
					viewHolder.content_textorg.setText(mFeedsList.get(position).contentorg);
					if(mFeedsList.get(position).nimingorg == 2 || mFeedsList.get(position).nimingorg == 1) {
						viewHolder.title_textorg.setText("@匿名用户");
					} else {
					viewHolder.title_textorg.setText("@"+mFeedsList.get(position).nameorg);
					}
					if (TextUtils.isEmpty(mFeedsList.get(position).picorg)) {
						viewHolder.pic_imageorg.setVisibility(View.GONE);
					} else {
						viewHolder.pic_imageorg.setVisibility(View.VISIBLE);
						    ImageLoader.getInstance().displayImage(mFeedsList.get(position).picorg, 
							viewHolder.pic_imageorg,mOptions,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								String oldPic = (String) view.getTag();
								if(TextUtils.isEmpty(oldPic) ||  !oldPic.equals(imageUri)) {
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
					}		
				}
								
			} else {
				viewHolder.layoutorg.setVisibility(View.GONE);
			}
			// The content picture is shown only when authorpic is non-empty. It uses the same
			// placeholder rule as the avatar, but a failed load leaves the view as it is.
			if (TextUtils.isEmpty(mFeedsList.get(position).authorpic)) {
				viewHolder.ContentPic.setVisibility(View.GONE);
			} else {
				viewHolder.ContentPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mFeedsList.get(position).authorpic, 
					viewHolder.ContentPic,mOptions,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							String oldPic = (String) view.getTag();
							if(TextUtils.isEmpty(oldPic) ||  !oldPic.equals(imageUri)) {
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
			}
			}
				return convertView;
		}

	}

	/**
	 * Cached child views of one row, stored in the row's tag so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		ImageView UserPicImage;
		TextView UserNameText;
		TextView TimeText;
		TextView TextText;
		TextView TextText2;
		TextView DelText;
		TextView TitleText;
		TextView topic_text;
		ImageView ContentPic;
		TextView ContentText;
		LinearLayout layout_text;
		LinearLayout layoutorg;
		LinearLayout layoutorg_text;
		ImageView pic_imageorg;
		TextView title_textorg;
		TextView content_textorg;
		TextView del_textorg;
		View line_layout;
	}

	/**
	 * Loading row inflated once. The scroll listener adds it when a page load starts;
	 * finishLoading and the SDK completion remove it.
	 */
	private class FooterView {
		public View mFooterView;

		public FooterView() {
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(
					com.pellenia.R.layout.loading_item, null);
		}
	}

}
