/*
 * Shows one of three paged, pull-to-refresh lists picked by the title extra: recommended goods,
 * welcome messages grouped by label, or the goods under one label with an optional welcome header.
 * init wires the list, then shows cached page 1 or starts the first request; startAllDownload
 * fetches the page in mNewPage for the current mode. Each success handler parses the JSON into
 * mListItems or mListItem1s and updates mTotalPage, mLoadingFlag, mRefresh and mNewPage. The
 * adapters read those shared lists and flags. Scrolling to the bottom requests the next page;
 * pulling down resets paging to page 1.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//推荐商品
public class RecommendedActivity extends NetworkActivity {

	/**
	 * Intent extra keys read in onCreate. The title value selects the list mode in init,
	 * startAllDownload and the click handler. MCIDSTR carries the id sent to the server, and LABEL
	 * replaces the header title in label mode.
	 */
	public static final String TITLESTR = "com.solrenix.app.recommendedactivity.title"; 
	public static final String MCIDSTR= "com.solrenix.app.recommendedactivity.mcid"; 
	public static final String LABEL= "com.solrenix.app.recommendedactivity.label"; 
	private View v_Back; //返回按钮
	private TextView tv_TitleName; //头部标题
	/**
	 * Sent as the version query parameter on every request.
	 */
	private String mVersion = "";
	/**
	 * Stored user id, sent as member_phone; empty when none has been saved.
	 */
	private String mUserName = "";
	private String str_Title = "";
	private String str_MCid = "";
	private String str_MLabel;
	private PullToRefreshListView  lv_MainList; //下拉列表
	/**
	 * When true, each adapter reports one extra row that renders the loading layout. It is set to
	 * mTotalPage > mNewPage just before mNewPage is advanced.
	 */
	private Boolean mLoadingFlag = false;
	/**
	 * Gate for scroll-triggered loading. It is cleared just before a scroll starts a download and
	 * set back to true after a non-empty page is parsed, so reaching the bottom again meanwhile
	 * starts nothing.
	 */
	private Boolean mRefresh = true;
	/**
	 * Next page to request. Starts at 1, is reset to 1 by pull-to-refresh and is incremented after
	 * each non-empty page. Page 1 also makes the success handlers clear the lists first, so a
	 * refresh replaces rather than appends.
	 */
	private int mNewPage = 1;         //开始页码
	/**
	 * Page count taken from the response's pagetotal; it is left unchanged when that key is
	 * absent.
	 */
	private int mTotalPage = 0;      //总页码
	private MyAdapter1 myAdapter1;
	private MyAdapter2 myAdapter2;
	private MyAdapter3 myAdapter3;
	private FooterView mFooterItem;
	/**
	 * Welcome entries in welcome mode. In label mode it holds one header entry per parsed page,
	 * and only index 0 is shown.
	 */
	private ArrayList<mItem> mListItems = new ArrayList<mItem>();
	/**
	 * Goods rows, used by both the goods mode and the label mode.
	 */
	private ArrayList<mItem1> mListItem1s = new ArrayList<mItem1>();
	private DisplayImageOptions mOptions;	
	
	private RelativeLayout lay_ZanWu; //沒数据
	private ImageView invitecustomer_text2;
	private TextView textView2;

	/**
	 * One request handle per mode, so a new request of the same mode cancels the previous one.
	 */
	private HttpHandler handler1;
	private HttpHandler handler2;
	private HttpHandler handler3;
	
    /**
     * Header row for label mode that shows the label's welcome text above the goods; it is
     * attached only when that text is non-empty.
     */
    private View head_preffont;
    private RelativeLayout top_lay;
    private TextView tv_tagname;
    private TextView tv_tagbody;
    private TextView tv_SX;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_recommended);
		SharedPreferences spf = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE); 
		String  userid=spf.getString("userid","");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		// Uses the same placeholder drawable while loading, for an empty uri and on failure.
		// Images are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of
		// ARGB_8888's 4.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderdrug98).showImageForEmptyUri(R.drawable.loaderdrug98).showImageOnFail(R.drawable.loaderdrug98).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The title must equal one of the three literal strings compared in init, or no adapter is
		// set and no load starts.
		str_Title = getIntent().getStringExtra(TITLESTR);
		str_MCid = getIntent().getStringExtra(MCIDSTR);
		str_MLabel = getIntent().getStringExtra(LABEL);
		init();
	}

	private void init() {
	    v_Back = findViewById(R.id.arrowView);
	    v_Back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                RecommendedActivity.this.finish();
            }
        });
		tv_TitleName = (TextView)findViewById(R.id.titlename);
	    tv_TitleName.setText(str_Title);
		lv_MainList = (PullToRefreshListView) findViewById(R.id.mian_list);
		// Only pulling from the top is enabled; later pages come from the scroll listener instead.
		lv_MainList.setMode(Mode.PULL_FROM_START);//设置下拉刷新模式
		lay_ZanWu = (RelativeLayout) findViewById(R.id.zanwu_lay);
		invitecustomer_text2 = (ImageView) findViewById(R.id.invitecustomer_text2);
		textView2 = (TextView) findViewById(R.id.textView2);
		// mFooterItem is still null on the first pass, so nothing is removed then.
		if (mFooterItem != null) {
			lv_MainList.getRefreshableView().removeFooterView(mFooterItem.mFooterView); //移除加载更多的布局
		}
		mFooterItem = new FooterView();
		// Goods mode logs an analytics event and shows goods rows through MyAdapter1.
		if (str_Title.equals("推荐商品")) {
			MobclickAgent.onEvent(getApplicationContext(), "MoveInRecommended");
			myAdapter1 = new MyAdapter1(getApplicationContext());
			lv_MainList.setAdapter(myAdapter1); //设置适配器
		} else if (str_Title.equals("推荐欢迎语")) {
			MobclickAgent.onEvent(getApplicationContext(), "MoveInWelcome");
			myAdapter2 = new MyAdapter2(getApplicationContext());
			lv_MainList.setAdapter(myAdapter2);
			lv_MainList.getRefreshableView().setSelector(R.color.transparent);
			lv_MainList.setEnabled(false);
			lv_MainList.setClickable(false);
		} else if (str_Title.equals("标签推荐")) {
			MobclickAgent.onEvent(getApplicationContext(), "MoveInLabelDetails");
            // Label mode adds the header and removes it again before setAdapter. It is attached
            // later only when a response carries welcome text, and the title bar shows the label
            // extra instead of the mode title.
            head_preffont = getLayoutInflater().inflate(R.layout.recommendedtag_item, null);
            lv_MainList.getRefreshableView().addHeaderView(head_preffont, null, false);
            top_lay = (RelativeLayout) findViewById(R.id.top_lay);
            tv_tagname = (TextView) findViewById(R.id.tv_tagname);
            tv_tagbody = (TextView) findViewById(R.id.tv_tagbody);
            View view1 = findViewById(R.id.view1);
            View view2 = findViewById(R.id.view2);
            tv_TitleName.setText(str_MLabel);
            top_lay.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
            lv_MainList.getRefreshableView().removeHeaderView(head_preffont);
            myAdapter3 = new MyAdapter3(getApplicationContext());
            lv_MainList.setAdapter(myAdapter3);
		}
		lv_MainList.setOnScrollListener(new OnScrollListener() //listview 滚动事件
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Goes on only when the last adapter position, header and loading rows included,
				// is on screen.
				if (!(view.getLastVisiblePosition() == view.getCount() - 1))
					return;
				if (mRefresh) {
					// Example: with pagetotal 3, after page 3 loads mNewPage becomes 4, so 3 < 4
					// and loading stops; with mNewPage 2 the next page is fetched.
					if (mTotalPage < mNewPage) {
						mFooterItem.mFooterView.setVisibility(View.GONE);
					} else {
						// Cleared before the call so further scroll events leave this one request
						// alone until a success handler restores the flag.
						mRefresh = false;
						startAllDownload(); //重新启动下载
					}
				}
			}
		});

		lv_MainList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets paging so the new page-1 response replaces the lists. mLoadingFlag false
				// drops the loading row, and mTotalPage 1 keeps the bottom check from treating
				// page 1 as past the end before pagetotal arrives.
				mFooterItem.mFooterView.setVisibility(View.GONE);
				mNewPage = 1;
				mRefresh = true;
				mLoadingFlag = false;
				mTotalPage = 1;
				startAllDownload();
			}
		});

		lv_MainList.setOnItemClickListener(new OnItemClickListener() { //listview 的点击事件
					public void onItemClick(AdapterView<?> paramAdapterView,
							View paramView, int paramInt, long paramLong) {
						if (str_Title.equals("推荐商品")) {
							// In goods mode the tapped position is shifted down by one before
							// indexing, so position 1 opens the first goods entry. Only entries
							// with a non-empty url open the details screen, matching the rows
							// where the adapter shows tv_tjly.
							if (paramInt - 1 < mListItem1s.size() && !TextUtils.isEmpty(mListItem1s.get(paramInt - 1).url)) {
								Intent intent = new Intent(getApplicationContext(),RecommendedGoodsDetailsActivity.class);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.id",mListItem1s.get(paramInt - 1).id);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.disount",mListItem1s.get(paramInt - 1).label2);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.smallpic",mListItem1s.get(paramInt - 1).pic);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.tagstr",mListItem1s.get(paramInt - 1).label1);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.title",mListItem1s.get(paramInt - 1).title);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.weburl",mListItem1s.get(paramInt - 1).url);
								startActivity(intent); //启动详情页
							}
						} else if (!str_Title.equals("推荐欢迎语")) {
							// Converts the position to a list index by subtracting the header
							// count: with 2 headers, position 2 stays 2 and maps to index 0; with
							// 1 header, position 1 becomes 2 and also maps to index 0. Results
							// below 2 land on a header, and those past the list land on the
							// loading row; both are ignored.
							paramInt += 2 - lv_MainList.getRefreshableView().getHeaderViewsCount();
							if (paramInt < 2 || paramInt - 2 >= mListItem1s.size()) {
								return;
							}
							if (!TextUtils.isEmpty(mListItem1s.get(paramInt - 2).url)) {
								Intent intent = new Intent(getApplicationContext(),RecommendedGoodsDetailsActivity.class);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.id",mListItem1s.get(paramInt - 2).id);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.disount",mListItem1s.get(paramInt - 2).label2);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.smallpic",mListItem1s.get(paramInt - 2).pic);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.tagstr",mListItem1s.get(paramInt - 2).label1);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.title",mListItem1s.get(paramInt - 2).title);
								intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.weburl",mListItem1s.get(paramInt - 2).url);
								startActivity(intent);
							} else {
								return;
							}
						}
					}
				});
		// Goods mode shows a blocking loading dialog and requests page 1 directly; the other two
		// modes read cached data first.
		if (str_Title.equals("推荐商品")) {
			LoadingDialog.newInstance(this).show(true, true);
			startAllDownload();
		} else if (str_Title.equals("推荐欢迎语")) {
			// The file name equals the one the welcome download passes for page 1 ("more_welcome"
			// + 1 + id), so the last saved first page is shown before any new result.
			String s = Utils.getContentFromCacheFile("more_welcome1"+str_MCid+".json",getApplicationContext());
			if (parseTagJson(s)) {
				mLoadingFlag = false;
				myAdapter2.notifyDataSetChanged();
			}
			Utils.SetRefreshing(lv_MainList);
		} else if (str_Title.equals("标签推荐")) {
			// Likewise the name the label download passes for page 1 ("sign_detail" + 1 + id).
			String s = Utils.getContentFromCacheFile("sign_detail1"+str_MCid+ ".json",getApplicationContext());
			if (parseTagDetalJson1(s)) {
				mLoadingFlag = false;
	            // get(0) is present because parseTagDetalJson1 adds one header entry on every
	            // successful parse. The three branches cover no header text and no goods (empty
	            // panel), goods without header text, and header text present.
	            if (TextUtils.isEmpty(mListItems.get(0).content) && mListItem1s.size() == 0) //没有头和列表数据
	            {   
	            	lay_ZanWu.setVisibility(View.VISIBLE);
	            } else if (TextUtils.isEmpty(mListItems.get(0).content)) //没有头列表不为空
	            {      
	                lv_MainList.getRefreshableView().removeHeaderView(head_preffont);
	                lay_ZanWu.setVisibility(View.GONE);
	                // Example: pagetotal 3 with mNewPage still 1 gives true, so a loading row
	                // follows the cached goods.
	                mLoadingFlag = mTotalPage > mNewPage;
                    myAdapter3.notifyDataSetChanged();
                    mRefresh = true;
	            } else //有头
	            {  
	            	lv_MainList.getRefreshableView().addHeaderView(head_preffont, null, false);
	                tv_tagname.setText(str_MLabel);
	                tv_tagbody.setText(mListItems.get(0).content);
	                head_preffont.setVisibility(View.VISIBLE);
	                top_lay.setVisibility(View.GONE);
	                lay_ZanWu.setVisibility(View.GONE);
	                mLoadingFlag = mTotalPage > mNewPage;
	                myAdapter3.notifyDataSetChanged();
	                mRefresh = true;
	            }
			}
			Utils.SetRefreshing(lv_MainList);
		}
		
	}

	/**
	 * Starts the request for mNewPage in the current mode. Each mode's success handler also owns
	 * the page advance and the flag updates, so the scroll listener and refresh listener only set
	 * paging state and call this.
	 */
	private void startAllDownload() { 
		if (str_Title.equals("推荐商品")) {
			// Cancelling the previous handle leaves at most one request per mode in flight, so an
			// older page cannot land after a newer one.
			if (handler1!=null) {
				handler1.cancel();
			}
			getApplicationContext().getFilesDir().getAbsolutePath();
			// Sends the user, id, version and page. The second argument is a per-page cache file
			// name, and page 1's name is the one init reads back.
			handler1 = Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=more_drugs&member_phone="+ mUserName + "&mcid=" + str_MCid + "&version="+ mVersion +"&nowpage="+mNewPage, "more_drugs"+mNewPage+str_MCid+".json", this, new RequestCallBack<String>() { //推荐商品  
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String str1 = arg0.result;
					// A body that is not JSON only closes the dialog and re-arms scroll loading;
					// the lists stay as they were.
					if (!MainActivityNew.isJson(str1)) {
						LoadingDialog.hides();
						mRefresh = true;
					} else {
						// Clearing on page 1 before parsing makes a refresh replace the goods rows
						// instead of appending to them.
						if (mNewPage == 1) {
							mListItem1s.clear();
						}
						LoadingDialog.hides();
						if (RecommendedActivity.this.parseJson(str1)) {
							// An empty first result shows the empty panel with the goods-specific
							// image and text. In that case mNewPage is not advanced and mRefresh
							// is not restored.
							if (mListItem1s.size() == 0) {
								lay_ZanWu.setVisibility(View.VISIBLE);
								invitecustomer_text2.setImageResource(R.drawable.zanwutuijianshangpin);
								textView2.setText("暂无推荐商品");
							} else {
								lay_ZanWu.setVisibility(View.GONE);
								// Computed before mNewPage++: with pagetotal 2 and page 1 just
								// loaded, 2 > 1 keeps a loading row; after page 2, 2 > 2 removes
								// it.
								mLoadingFlag = mTotalPage > mNewPage;
								myAdapter1.notifyDataSetChanged();
								mRefresh = true;
								mNewPage++;
							}
						}
					}
					// Reached on every success path, so the pull indicator always closes.
					lv_MainList.onRefreshComplete();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Only the first page is loaded behind the dialog, so only a failure there
					// needs to close it.
					if (mNewPage == 1) {
						LoadingDialog.hides();
					}
					lv_MainList.onRefreshComplete();
				}
			});
		} else if (str_Title.equals("推荐欢迎语")) {
			if (handler2!=null) {
				handler2.cancel();
			}
			getApplicationContext().getFilesDir().getAbsolutePath();
			handler2 = Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=more_welcome&member_phone="+ mUserName + "&mcid=" + str_MCid + "&version="+ mVersion +"&nowpage="+mNewPage, "more_welcome"+mNewPage+str_MCid+".json", this, new RequestCallBack<String>() { //标签推荐欢迎语
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String str1 = arg0.result;
					if (!MainActivityNew.isJson(str1)) {
					} else {
						if (mNewPage == 1) {
							// Page 1 replaces the welcome entries; later pages are appended by
							// parseTagJson.
							mListItems.clear();
						}
						if (RecommendedActivity.this.parseTagJson(str1)) {
							if (mListItems.size() == 0) {
								lay_ZanWu.setVisibility(View.VISIBLE);
								invitecustomer_text2.setImageResource(R.drawable.zanwuhuanyingyu);
								textView2.setText("暂无推荐欢迎语");
							} else {
								lay_ZanWu.setVisibility(View.GONE);
								mLoadingFlag = mTotalPage > mNewPage;
								myAdapter2.notifyDataSetChanged();
								mRefresh = true;
								mNewPage++;
							}
						}
					}
					lv_MainList.onRefreshComplete();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					lv_MainList.onRefreshComplete();
				}
			});
		}else if (str_Title.equals("标签推荐")) {
			if (handler3!=null) {
				handler3.cancel();
			}
			getApplicationContext().getFilesDir().getAbsolutePath();
			handler3 = Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=label_detail&member_phone="+ mUserName + "&label_id=" + str_MCid + "&version="+ mVersion +"&nowpage="+mNewPage, "sign_detail"+mNewPage+str_MCid+".json", this, new RequestCallBack<String>() { //标签推荐详情
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String str1 = arg0.result;
					if (!MainActivityNew.isJson(str1)) {
					} else {
						if (mNewPage == 1) {
							// Both lists are cleared because each label page adds a header entry
							// as well as goods rows.
							mListItems.clear();
							mListItem1s.clear();
						}
						if (RecommendedActivity.this.parseTagDetalJson(str1)) {
				            // Index 0 is always the first page's header entry, since later pages
				            // only append after it. The branches mirror init's cached-data check.
				            if (TextUtils.isEmpty(mListItems.get(0).content) && mListItem1s.size() == 0) //没有头和列表数据
				            {   
				                lv_MainList.getRefreshableView().removeHeaderView(head_preffont);
				                lay_ZanWu.setVisibility(View.VISIBLE);
				            } else if (TextUtils.isEmpty(mListItems.get(0).content) && mListItem1s.size() != 0) //没有头有列表
				            {      
				                lv_MainList.getRefreshableView().removeHeaderView(head_preffont);
				                lay_ZanWu.setVisibility(View.GONE);
				                mLoadingFlag = mTotalPage > mNewPage;
			                    myAdapter3.notifyDataSetChanged();
			                    mRefresh = true;
				                mNewPage++;
				            } else //有
				            {  
				                lay_ZanWu.setVisibility(View.GONE);
				                mLoadingFlag = mTotalPage > mNewPage;
				                // Removing before adding keeps the header from being attached
				                // twice when page 1 is loaded again by a refresh.
				                lv_MainList.getRefreshableView().removeHeaderView(head_preffont);
				                lv_MainList.getRefreshableView().addHeaderView(head_preffont, null, false);
				                top_lay.setVisibility(View.GONE);
				                // Here the header title comes from the response's label, while the
				                // cached path in init uses the label extra.
				                tv_tagname.setText(mListItems.get(0).title);
				                tv_tagbody.setText(mListItems.get(0).content);
				                myAdapter3.notifyDataSetChanged();
				                mRefresh = true;
				                mNewPage++;
				            }
						}
					}
					lv_MainList.onRefreshComplete();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					lv_MainList.onRefreshComplete();
				}
			});
		} 
		
	}
	
	/**
	 * Appends one mItem1 per detail entry to mListItem1s and updates mTotalPage. Returns true even
	 * when detail is absent. Fields missing from an entry stay "", which the adapters and click
	 * handler treat as hidden or not clickable.
	 */
	public boolean parseJson(String paramString) { //商品解析
        if (mNewPage == 1) {
            mListItems.clear();
        }
        try {
            JSONObject object = new JSONObject(paramString);
            if (object.has("pagetotal")) {
                mTotalPage = object.getInt("pagetotal");
            }
            if (object.has("detail")) {
                // detail is read as text and parsed again as an array. A value that is not an
                // array raises JSONException, so the method returns false.
                String str2 = object.getString("detail");
                JSONArray localJSONArray2 = new JSONArray(str2);
                for (int b = 0; b < localJSONArray2.length(); b++) {
                    JSONObject localJSONObject3 = localJSONArray2.getJSONObject(b);
                    mItem1 localmitem = new mItem1();
                    if (localJSONObject3.has("goodsid")) {
                        localmitem.id = localJSONObject3.getString("goodsid");
                    }
                    if (localJSONObject3.has("goodsname")) {
                        localmitem.title = localJSONObject3.getString("goodsname");
                    }
                    if (localJSONObject3.has("default_img")) {
                        // The raw image path goes through UtilsTool.getFinalPicUrl before it is
                        // stored.
                        localmitem.pic = UtilsTool.getFinalPicUrl(localJSONObject3.getString("default_img"));
                    }
                    if (localJSONObject3.has("label")) {
                        localmitem.label1 = localJSONObject3.getString("label");
                    }
                    if (localJSONObject3.has("discount")) {
                        localmitem.label2 = localJSONObject3.getString("discount");
                    }
                    if (localJSONObject3.has("detailurl")) {
                        localmitem.url = localJSONObject3.getString("detailurl");
                    }
                    mListItem1s.add(localmitem);
                }
            }
            return true;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Flattens the grouped welcome data into one mItem per welcome string. Example: {label_id:"7",
	 * label:"A", welcome:["x","y"]} yields ("7","A","x") and ("7","A","y").
	 */
	public boolean parseTagJson(String paramString) {  //标签欢迎语解析
        if (mNewPage == 1) {
            mListItems.clear();
        }
        try {
            JSONObject localJSONObject1 = new JSONObject(paramString);
            if (localJSONObject1.has("pagetotal")) {
                mTotalPage = localJSONObject1.getInt("pagetotal");
            }
            if (localJSONObject1.has("detail")) {
                // Declared outside the loop, so an entry lacking label_id or label reuses the
                // previous entry's value rather than "".
                String str1 = "";
                String str2 = "";
                String str3 = localJSONObject1.getString("detail");
                JSONArray localJSONArray1 = new JSONArray(str3);
                for (int b = 0; b < localJSONArray1.length(); b++) {
                    JSONObject localJSONObject2 = localJSONArray1.getJSONObject(b);
                    if (localJSONObject2.has("label_id")) {
                        str1 = localJSONObject2.getString("label_id");
                    }
                    if (localJSONObject2.has("label")) {
                        str2 = localJSONObject2.getString("label");
                    }
                    if (localJSONObject2.has("welcome")) {
                        String str4 = localJSONObject2.getString("welcome");
                        JSONArray localJSONArray2 = new JSONArray(str4);
                        for (int i = 0; i < localJSONArray2.length(); i++) {
                                mItem localmitem = new mItem();
                                localmitem.id = str1;
                                localmitem.title = str2;
                                localmitem.content = localJSONArray2.getString(i);
                                System.out.println("item.content"+localmitem.content);
                                mListItems.add(localmitem);
                        }
                    }
                }
            }
            return true;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Used for the cached first page in init. Unlike parseTagDetalJson it clears mListItems itself
	 * on page 1, since no success handler ran first.
	 */
	public boolean parseTagDetalJson1(String paramString) {  //标签推荐详情解析第一遍
	        if (mNewPage == 1) {
	            mListItems.clear();
	        }
	        try {
	            JSONObject object = new JSONObject(paramString);
	            if (object.has("pagetotal")) {
	                mTotalPage = object.getInt("pagetotal");
	            }
	            mItem mtiem = new mItem();
	            if (object.has("label")) {
	                String str = object.getString("label");
	                mtiem.title = str;
	            }
	            if (object.has("welcome")) {
	                mtiem.content = object.getString("welcome");
	            }
	            // Added even when label and welcome are absent, leaving title and content as "",
	            // so callers can always read index 0 after a true result.
	            mListItems.add(mtiem);
	            if (object.has("detail")) {
	                String localJSONArray= object.getString("detail");
	                JSONArray localJSONArray2 = new JSONArray(localJSONArray);
               for (int i = 0; i < localJSONArray2.length(); i++) {
                  JSONObject localJSONObject3 = localJSONArray2.getJSONObject(i);
                  mItem1 localmitem = new mItem1();
                  if (localJSONObject3.has("goodsid")) {
                      localmitem.id = localJSONObject3.getString("goodsid");
                  }
                  if (localJSONObject3.has("goodsname")) {
                      localmitem.title = localJSONObject3.getString("goodsname");
                  }
                  if (localJSONObject3.has("default_img")) {
                	  localmitem.pic = UtilsTool.getFinalPicUrl(localJSONObject3.getString("default_img"));;
                  }
                  if (localJSONObject3.has("label")) {
                      localmitem.label1 = localJSONObject3.getString("label");
                  }
                  if (localJSONObject3.has("discount")) {
                      localmitem.label2 = localJSONObject3.getString("discount");
                  }
                  if (localJSONObject3.has("detailurl")) {
                      localmitem.url = localJSONObject3.getString("detailurl");
                  }
                  mListItem1s.add(localmitem);
             }
	            }
	            return true;
	        } catch (JSONException localJSONException) {
	            localJSONException.printStackTrace();
	            return false;
	        }
	    }
	
	/**
	 * Used by the label download. The caller clears both lists on page 1, and each call appends
	 * one header entry and the page's goods rows.
	 */
	public boolean parseTagDetalJson(String paramString) {  //标签推荐详情解析
        try {
            JSONObject object = new JSONObject(paramString);
            if (object.has("pagetotal")) {
                mTotalPage = object.getInt("pagetotal");
            }
            mItem mtiem = new mItem();
            if (object.has("label")) {
                String str = object.getString("label");
                mtiem.title = str;
            }
            if (object.has("welcome")) {
                mtiem.content = object.getString("welcome");
            }
            mListItems.add(mtiem);
            if (object.has("detail")) {
                String str2= object.getString("detail");
                JSONArray localJSONArray2 = new JSONArray(str2);
               for (int i = 0; i < localJSONArray2.length(); i++) {
                  JSONObject localJSONObject3 = localJSONArray2.getJSONObject(i);
                  mItem1 localmitem = new mItem1();
                  if (localJSONObject3.has("goodsid")) {
                      localmitem.id = localJSONObject3.getString("goodsid");
                  }
                  if (localJSONObject3.has("goodsname")) {
                      localmitem.title = localJSONObject3.getString("goodsname");
                  }
                  if (localJSONObject3.has("default_img")) {
                	  localmitem.pic = UtilsTool.getFinalPicUrl(localJSONObject3.getString("default_img"));;
                  }
                  if (localJSONObject3.has("label")) {
                      localmitem.label1 = localJSONObject3.getString("label");
                  }
                  if (localJSONObject3.has("discount")) {
                      localmitem.label2 = localJSONObject3.getString("discount");
                  }
                  if (localJSONObject3.has("detailurl")) {
                      localmitem.url = localJSONObject3.getString("detailurl");
                  }
                  mListItem1s.add(localmitem);
             }
            }
            return true;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            return false;
        }
    }
	
	//推荐欢迎语 适配器	
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter2(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Welcome adapter: one row per mListItems entry, plus the loading row while mLoadingFlag
		 * is set.
		 */
		public int getCount() {
			return mLoadingFlag ? mListItems.size() + 1 : mListItems.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int index, View view, ViewGroup arg2) {
			// Positions past the data are the loading row, which exists only while mLoadingFlag is
			// true.
			if (index < mListItems.size()) {
				TagItemView holder;
				// A recycled view is reused only if its tag is a TagItemView. The loading row is
				// tagged null, so it is never reused as a data row.
				if ((view != null)
						&& (view.getTag() != null)
						&& (view.getTag().getClass() == TagItemView.class)) {
					holder = (TagItemView) view.getTag();
				} else {
					holder = new TagItemView();
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recommendedtag_item, null);
			        holder.top_lay = (RelativeLayout) view.findViewById(R.id.top_lay);
			        holder.body_lay = (RelativeLayout) view.findViewById(R.id.body_lay);
			        holder.toptitle_lay = (RelativeLayout) view.findViewById(R.id.toptitle_lay);
                    holder.tv_tagname = (TextView) view.findViewById(R.id.tv_tagname);
                    holder.tv_tagbody = (TextView) view.findViewById(R.id.tv_tagbody);
		            holder.view1 = view.findViewById(R.id.view1);
		            holder.view2 = view.findViewById(R.id.view2);
					view.setTag(holder);
				}
				holder.tv_tagname.setText(mListItems.get(index).title);
				holder.tv_tagbody.setText(mListItems.get(index).content);
				// Only the first row shows top_lay, so the block it holds appears once at the top
				// of the list.
				if (index == 0) {
					holder.toptitle_lay.setVisibility(View.GONE);
					holder.top_lay.setVisibility(View.VISIBLE);
				} else {
					holder.toptitle_lay.setVisibility(View.GONE);
					holder.top_lay.setVisibility(View.GONE);
				}
				// The last row swaps view1 for view2, giving the list end a different separator
				// from the rows between.
				if (index == mListItems.size() - 1) {
					holder.view1.setVisibility(View.GONE);
					holder.view2.setVisibility(View.VISIBLE);
				}else {
					holder.view1.setVisibility(View.VISIBLE);
					holder.view2.setVisibility(View.GONE);
				}
			} else {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
				view.setTag(null);
			}
			return view;
		}
	}
	
	/**
	 * One welcome entry, or in label mode one page header. Fields default to "" so
	 * TextUtils.isEmpty checks treat a missing value as empty.
	 */
	public class mItem {
		public String id = "";
		public String title = "";
		public String content = "";
	}

	/**
	 * One goods row. Every field defaults to "", and an empty url hides the row's tv_tjly and
	 * makes the click handler skip it.
	 */
	public class mItem1 {
		public String id = "";
		public String title = "";
		public String pic = "";     //图片地址
		public String label1 = "";  //标签
		public String label2 = "";  //优惠
		public String url = "";     //商品详情地址
	}

	/**
	 * Wraps a loading_item view; in the code here only its visibility is changed.
	 */
	private class FooterView { //加载更多页面
		public View mFooterView;

		public FooterView() {
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item,null);
		}
	}
	
	/**
	 * View holder shared by MyAdapter1 and MyAdapter3, both of which inflate
	 * recommendedgoods_item.
	 */
	private class GoodsItemView { //商品的布局
		public RelativeLayout top_lay;
        public RelativeLayout toptitle_lay;
        public RelativeLayout body_lay;
        public TextView mLabelTv1;
        public TextView mLabelTv2;
        public TextView mNameTv;
        public TextView tv_tjly;
        public ImageView usericon_image;
        public View view1;
        public View view2;
	}
	
	/**
	 * Goods adapter for goods mode. It reads mListItem1s and adds the loading row while
	 * mLoadingFlag is true.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter1(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mLoadingFlag ? mListItem1s.size() + 1 : mListItem1s.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int index, View view, ViewGroup arg2) {
			if (index < mListItem1s.size()) {
				GoodsItemView holder;
				if ((view != null)
						&& (view.getTag() != null)
						&& (view.getTag().getClass() == GoodsItemView.class)) {
					holder = (GoodsItemView) view.getTag();
				} else {
					holder = new GoodsItemView();
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recommendedgoods_item, null);
					holder.top_lay = (RelativeLayout) view.findViewById(R.id.top_lay);
					holder.toptitle_lay = (RelativeLayout) view.findViewById(R.id.toptitle_lay);
		            holder.body_lay = (RelativeLayout) view.findViewById(R.id.body_lay);
					holder.usericon_image = ((ImageView) view.findViewById(R.id.usericon_image));
					holder.mNameTv = ((TextView) view.findViewById(R.id.tv_name));
					holder.mLabelTv1 = ((TextView) view.findViewById(R.id.tv_tag1));
					holder.mLabelTv2 = ((TextView) view.findViewById(R.id.tv_tag2));
					holder.tv_tjly = ((TextView) view.findViewById(R.id.tv_tjly));
		            holder.view1 = view.findViewById(R.id.view1);
		            holder.view2 = view.findViewById(R.id.view2);
					view.setTag(holder);
				}
				   holder.toptitle_lay.setVisibility(View.GONE);
					// On OutOfMemoryError it frees memory and displays an empty uri, which
					// mOptions maps to the placeholder drawable, so the row still shows an image.
					try {
						ImageLoader.getInstance().displayImage(mListItem1s.get(index).pic, holder.usericon_image, mOptions);
					} catch (OutOfMemoryError err) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", holder.usericon_image, mOptions);
					}
				holder.mNameTv.setText(mListItem1s.get(index).title);
				if (TextUtils.isEmpty(mListItem1s.get(index).label1)) {
					holder.mLabelTv1.setVisibility(View.GONE);
				} else {
					holder.mLabelTv1.setVisibility(View.VISIBLE);
					holder.mLabelTv1.setText(mListItem1s.get(index).label1);
				}
				if (TextUtils.isEmpty(mListItem1s.get(index).label2)) {
					holder.mLabelTv2.setVisibility(View.GONE);
				} else {
					holder.mLabelTv2.setVisibility(View.VISIBLE);
					holder.mLabelTv2.setText(mListItem1s.get(index).label2);
				}
				
				// tv_tjly is shown only for rows with a detail url, the same rows the click
				// handler opens.
				if (TextUtils.isEmpty(mListItem1s.get(index).url)) {
					holder.tv_tjly.setVisibility(View.GONE);
				}else {
					holder.tv_tjly.setVisibility(View.VISIBLE);
				}
				
				// Goods mode marks only the first row with top_lay and keeps toptitle_lay hidden
				// on every row.
				if (index == 0) {
					holder.top_lay.setVisibility(View.VISIBLE);
				} else {
					holder.top_lay.setVisibility(View.GONE);
				}
				if (index==mListItem1s.size()-1) {
					holder.view1.setVisibility(View.GONE);
					holder.view2.setVisibility(View.VISIBLE);
				}else {
					holder.view1.setVisibility(View.VISIBLE);
					holder.view2.setVisibility(View.GONE);
				}
			} else {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
				view.setTag(null);
			}
			return view;
		}
	}
	
	/**
	 * View holder for the welcome rows that MyAdapter2 inflates from recommendedtag_item.
	 */
	private class TagItemView { //欢迎语的布局
		public RelativeLayout top_lay;
        public RelativeLayout toptitle_lay;
        public RelativeLayout body_lay;
        public TextView tv_tagname;
        public TextView tv_tagbody;
        public View view1;
        public View view2;
	}
	
	/**
	 * Label-mode goods adapter. It matches MyAdapter1 except that the first row shows toptitle_lay
	 * and top_lay stays hidden on every row.
	 */
	public class MyAdapter3 extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter3(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mLoadingFlag ? mListItem1s.size() + 1 : mListItem1s.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

	      public View getView(int index, View view, ViewGroup arg2) {
			if (index < mListItem1s.size()) {
				GoodsItemView holder;
				if ((view != null) && (view.getTag() != null) && (view.getTag().getClass() == GoodsItemView.class)) {
					holder = (GoodsItemView) view.getTag();
				} else {
					holder = new GoodsItemView();
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recommendedgoods_item, null);
					holder.top_lay = (RelativeLayout) view.findViewById(R.id.top_lay);
					holder.toptitle_lay = (RelativeLayout) view.findViewById(R.id.toptitle_lay);
		            holder.body_lay = (RelativeLayout) view.findViewById(R.id.body_lay);
					holder.usericon_image = ((ImageView) view.findViewById(R.id.usericon_image));
					holder.mNameTv = ((TextView) view.findViewById(R.id.tv_name));
					holder.mLabelTv1 = ((TextView) view.findViewById(R.id.tv_tag1));
					holder.mLabelTv2 = ((TextView) view.findViewById(R.id.tv_tag2));
					holder.tv_tjly = ((TextView) view.findViewById(R.id.tv_tjly));
		            holder.view1 = view.findViewById(R.id.view1);
		            holder.view2 = view.findViewById(R.id.view2);
					view.setTag(holder);
				}
					try {
						ImageLoader.getInstance().displayImage(mListItem1s.get(index).pic, holder.usericon_image, mOptions);
					} catch (OutOfMemoryError err) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("", holder.usericon_image, mOptions);
					}
				holder.mNameTv.setText(mListItem1s.get(index).title);
				if (TextUtils.isEmpty(mListItem1s.get(index).label1)) {
					holder.mLabelTv1.setVisibility(View.GONE);
				} else {
					holder.mLabelTv1.setVisibility(View.VISIBLE);
					holder.mLabelTv1.setText(mListItem1s.get(index).label1);
				}
				if (TextUtils.isEmpty(mListItem1s.get(index).label2)) {
					holder.mLabelTv2.setVisibility(View.GONE);
				} else {
					holder.mLabelTv2.setVisibility(View.VISIBLE);
					holder.mLabelTv2.setText(mListItem1s.get(index).label2);
				}
				
				if (TextUtils.isEmpty(mListItem1s.get(index).url)) {
					holder.tv_tjly.setVisibility(View.GONE);
				}else {
					holder.tv_tjly.setVisibility(View.VISIBLE);
				}
				
				// The section title sits on the first goods row only, directly below the optional
				// welcome header.
				if (index == 0) {
					holder.toptitle_lay.setVisibility(View.VISIBLE);
				} else {
					holder.toptitle_lay.setVisibility(View.GONE);
				}
					holder.top_lay.setVisibility(View.GONE);
				if (index==mListItem1s.size()-1) {
					holder.view1.setVisibility(View.GONE);
					holder.view2.setVisibility(View.VISIBLE);
				}else {
					holder.view1.setVisibility(View.VISIBLE);
					holder.view2.setVisibility(View.GONE);
				}
			} else {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
				view.setTag(null);
			}
			return view;
		}
	}
}
