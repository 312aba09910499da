/*
 * Shows the signed-in user's customers as a paged, pull-to-refresh list with a keyword search box,
 * and opens a detail screen for a tapped customer. onActivityCreated reads the user id and calls
 * init, which wires views and listeners and fills page one from a cache file before any network
 * load. GetCustomer and GetCustomerSearch fetch pages; changeJson and changeJson2 append parsed
 * rows to mCustomerItem; MyAdapter renders that list. The paging state (mNewPage, mTotalPage,
 * mLoadingFlag, mRefresh) is shared by the fetchers, the scroll listener and the adapter. The host
 * activity must be CustomerActivity, because parsing and result handling cast getActivity() to it.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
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
import com.umeng.message.PushAgent;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for layout changes of the screen layout to detect the soft keyboard opening or closing;
 * the listener is registered only between onResume and onPause.
 */
public class CustomerFragment2 extends Fragment implements OnLayoutChangeListener{
	public PullToRefreshListView mListview;
	private View head_preffont,footView;
	private MyAdapter mAdapter;
	private DisplayImageOptions mOptions;
	private HttpHandler mCustomerHandler,mCustomerSearchHandler;
	/**
	 * When true, the adapter adds one trailing loading row; each successful load sets it to
	 * whether more pages remain.
	 */
	private Boolean mLoadingFlag = false;
	/**
	 * Guards against overlapping page loads: the scroll listener clears it before fetching, and
	 * the success paths set it back.
	 */
	private Boolean mRefresh = true;
	/**
	 * Server flag is_zhihui; a value of 1 hides the level header, changes the header offset used
	 * for taps, and enables the keyboard scroll adjustment.
	 */
	private int Is_ZhiHui = 0;
	private RelativeLayout mScreenLayout,mNoCustomerLayout,mInfoLayout;
	private TextView mInviteCustomerText,tv_Search,invitecustomer_text1;
	private ImageView mMyYaoshiLevel,invitecustomer_text2,
			img_Clear,img_SearchRefresh;
	private EditText edt_Search;
	private String mUsername;
	public static final String CUSTOMERURL = "w.php?action=gukefuwu&member_phone=";
	private FooterView mFooterItem;
	/**
	 * These alternate, so each keyboard opening scrolls the list up once and the following closing
	 * scrolls it back once.
	 */
	private Boolean mUp = true,mDown = true;
	private String mVersion = "";
	String cost = "";
	/**
	 * Pixel budget for the tag row; a second or third label is hidden when its estimated width
	 * reaches this value.
	 */
	private int tagWidth = 255;
	/**
	 * Rows shown by MyAdapter; cleared when page one arrives and appended to by changeJson or
	 * changeJson2.
	 */
	private ArrayList<mCustomer> mCustomerItem = new ArrayList<mCustomer>();
	/**
	 * Page count reported by the server; compared with mNewPage to decide whether another page can
	 * be requested.
	 */
	public int mTotalPage = 1;
	public String mTotalCount = "";
	private RelativeLayout search_lay,lay_Searchx;
	private View mArrowView;

	/**
	 * Extra key under which the edited customer name comes back in onActivityResult.
	 */
	public static final String NAME = "com.solrenix.app.CustomerActivity.beizhuming";
	/**
	 * Each request code is paired with its own result code, and onActivityResult acts only when
	 * both match.
	 */
	public static final int REQUEST_BEIZHUMING = 2345,REQUEST_HUIYUANZILIAO = 23456,RESULT_BEIZHUMING = 5432,RESULT_HUIYUANZILIAO = 65432;
	public int mDianPing = 0;
	/**
	 * Next page to request; it starts at 1 and is incremented after every successful parse.
	 */
	public int mNewPage = 1;
	/**
	 * pid of the customer last opened in CustomerInfoActivity, used to find the row whose name
	 * comes back in onActivityResult.
	 */
	public String mPid = "";
	private String nickname = "";
	private boolean bln_IsMove = false;
	/**
	 * An empty mSearchKey means normal list mode; when it is non-empty, scrolling to the end loads
	 * further search pages instead.
	 */
	private String mSearchKey = "",mStoreDataStr = "";
	/**
	 * Becomes true after the first successful network load; init then skips the initial refresh
	 * call.
	 */
	public boolean setRefreshing = false;
	private View contactsLayout;
	/**
	 * A third of the screen height; a change in layout height larger than this counts as the
	 * keyboard opening or closing.
	 */
	private int keyHeight = 0;
	/**
	 * Holds delayed runnables; onPause removes its callbacks so they do not run while the fragment
	 * is paused.
	 */
	private Handler handler = null;
	private String mDefaultStore_Name = "",mDefaultStore_ID = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		contactsLayout = inflater.inflate(R.layout.customerfragment2_layout, container, false);
		return contactsLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PushAgent.getInstance(this.getActivity()).onAppStart();
		// The user id is stored under "userid" in private preferences, with an empty string if it
		// is absent; it goes into every request URL and cache file name.
		mUsername = getActivity().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(getActivity());
		// The value read is the display height, e.g. 1920 px gives a keyHeight of 640.
		int width = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		keyHeight = width/3;
		
		// One placeholder is used while loading, for an empty URL and on failure; images are
		// cached in memory and on disk, and decoded as RGB_565, which takes 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.customerloader)
				.showImageForEmptyUri(R.drawable.customerloader).showImageOnFail(R.drawable.customerloader).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// init needs getView(), which is available here because onCreateView has already returned.
		init();
	}

	/**
	 * Sets up the list, headers, search controls and listeners, then shows cached page one.
	 * head_preffont is added and then removed near the end, so that changeJson alone decides on
	 * page one whether it appears.
	 */
	private void init() {
		mListview = (PullToRefreshListView) getView().findViewById(R.id.list_guke);
		// Only a pull from the top triggers a refresh; later pages are requested by the scroll
		// listener.
		mListview.setMode(Mode.PULL_FROM_START);
		// On a repeated init, the previous FooterView's view is detached before a new FooterView
		// replaces it.
		if(mFooterItem != null){
			mListview.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mFooterItem = new FooterView();
		// The number of headers attached here fixes the position offset the item click listener
		// subtracts.
		head_preffont = inflater.inflate(R.layout.customerfragment2head, null);
		mListview.getRefreshableView().addHeaderView(head_preffont, null, false);
		
		View head_preffont1 = inflater.inflate(R.layout.customerfragment2head1, null);
		mListview.getRefreshableView().addHeaderView(head_preffont1, null, false);
		
		// footView holds the empty-state layout; it is attached only when a load returns no rows,
		// and removed on search, refresh and text changes.
		footView = inflater.inflate(R.layout.nocustomer_layout_foot, null);
		mListview.getRefreshableView().addFooterView(footView, null, false);
		
		LinearLayout head_lay = (LinearLayout)getView().findViewById(R.id.head_lay);
		search_lay = (RelativeLayout)getView().findViewById(R.id.search_lay);
		head_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getActivity());
			}
		});
		
		// The labels apply only to the loading layout at the start of the list (true, false), the
		// one used by Mode.PULL_FROM_START.
		final ILoadingLayout labels = mListview.getLoadingLayoutProxy(true, false);
		labels.setPullLabel("下拉获取最新信息");
		labels.setReleaseLabel("松开更新\t");
		labels.setRefreshingLabel("正在加载最新信息");
		mAdapter = new MyAdapter(getActivity());
		mListview.setAdapter(mAdapter);
		
		tv_Search = (TextView)getView().findViewById(R.id.tv_search);
		// The search button removes every space, e.g. " a b c " becomes "abc"; an empty key shows
		// a toast and sends no request.
		tv_Search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = "";
				mSearchKey = edt_Search.getText().toString().trim();
				mSearchKey = mSearchKey.replace(" ", "");
				if(!TextUtils.isEmpty(mSearchKey)){
					img_Clear.setVisibility(View.INVISIBLE);
					mNoCustomerLayout.setVisibility(View.GONE);
					img_SearchRefresh.setVisibility(View.VISIBLE);
					// A new search restarts paging at page one; GetCustomerSearch clears the list
					// when its page-one result arrives.
					mNewPage = 1;
					mLoadingFlag = false;
					mListview.getRefreshableView().removeFooterView(footView);
					closeKoard(getActivity());
					GetCustomerSearch();
				}else{
					Toast.makeText(getView().getContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//搜索按钮
		lay_Searchx = (RelativeLayout)getView().findViewById(R.id.searchx_lay);
		edt_Search = (EditText)getView().findViewById(R.id.search_edit);
		img_Clear = (ImageView)getView().findViewById(R.id.imgClear);
		img_SearchRefresh = (ImageView)getView().findViewById(R.id.searchrefresh_image);
		// The keyboard search action repeats the search button's logic; returning true consumes
		// IME_ACTION_SEARCH, and other actions fall through to default handling.
		edt_Search.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean b = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) edt_Search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), 2);
					mSearchKey = "";
					mSearchKey = edt_Search.getText().toString().trim();
					mSearchKey = mSearchKey.replace(" ", "");
					if (!TextUtils.isEmpty(mSearchKey)) {
						img_Clear.setVisibility(View.INVISIBLE);
						mNoCustomerLayout.setVisibility(View.GONE);
						img_SearchRefresh.setVisibility(View.VISIBLE);
						mNewPage = 1;
						mLoadingFlag = false;
						mListview.getRefreshableView().removeFooterView(footView);
						closeKoard(getActivity());
						GetCustomerSearch();
					}else{
						Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
					}
					b = true;
				}
				return b;
			}});
		
		mScreenLayout = (RelativeLayout)getView().findViewById(R.id.layout);
		// Any touch on the outer layout hides the keyboard; returning false lets the event
		// continue to normal handling.
		mScreenLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN://点击屏幕 
	            	closeKoard(getActivity());
	                break;  
	            case MotionEvent.ACTION_MOVE: 
	            	closeKoard(getActivity());
	                break;  
	             
	            case MotionEvent.ACTION_UP://离开屏幕 
	            	closeKoard(getActivity());
	                break;  
	            }
				
				return false;
			}
		});
		
		// Every text change removes the empty-state footer and cancels any search request in
		// flight, so a stale response cannot fill the list.
		edt_Search.addTextChangedListener(new TextWatcher() {  
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	mListview.getRefreshableView().removeFooterView(footView);
	        	// Emptying the field leaves search mode: paging resets and the list is refilled
	        	// from the page-one cache file, or the no-customer state is shown if that yields
	        	// no rows.
	        	if("".equals(edt_Search.getText().toString())){
	        		mSearchKey = "";
	        		mFooterItem.mFooterView.setVisibility(View.GONE);
	        		mNoCustomerLayout.setVisibility(View.GONE);
	        		img_Clear.setVisibility(View.INVISIBLE);
	        		img_SearchRefresh.setVisibility(View.INVISIBLE);
	        		mNewPage = 1;
					mRefresh = true;
					mLoadingFlag = false;
					mTotalPage = 1;
					mCustomerItem.clear();
					if (changeJson(Utils.getContentFromCacheFile(mNewPage+ mUsername + "myclient.json" , getActivity()))) {
						mLoadingFlag = false;
						mAdapter.notifyDataSetChanged();
					}
					if (mCustomerItem.size() == 0) {
						invitecustomer_text2.setImageResource(R.drawable.gukefuwu);
						invitecustomer_text1.setText("尚未邀请顾客");
						mInviteCustomerText.setText("查看如何邀请顾客");
						mNoCustomerLayout.setVisibility(View.VISIBLE);
					} else {
						mListview.setVisibility(View.VISIBLE);
					}
	            }else{
	            	img_Clear.setVisibility(View.VISIBLE);
	            }
	        	img_SearchRefresh.setVisibility(View.INVISIBLE);
				if (mCustomerSearchHandler != null) {
					mCustomerSearchHandler.cancel();
				}
	        }
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
	              
	        }
	        @Override  
	        public void afterTextChanged(Editable s) {  
	              
	        }
	    });
					
		// setText("") below also fires the text watcher. After that, this handler reloads the
		// cache and also sets mLoadingFlag from mTotalPage and advances mNewPage; for example,
		// with a cached pagetotal of 3 the flag becomes true and mNewPage becomes 2.
		img_Clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooterItem.mFooterView.setVisibility(View.GONE);
        		mNoCustomerLayout.setVisibility(View.GONE);
				img_Clear.setVisibility(View.INVISIBLE);
				img_SearchRefresh.setVisibility(View.INVISIBLE);
				edt_Search.setText("");
				mNewPage = 1;
				mRefresh = true;
				mLoadingFlag = false;
				mTotalPage = 1;
				mCustomerItem.clear();
				if (changeJson(Utils.getContentFromCacheFile(mNewPage+ mUsername + "myclient.json" , getActivity()))) {
					mLoadingFlag = mTotalPage > mNewPage;
					mAdapter.notifyDataSetChanged();
					mRefresh = true;
					mNewPage++;
					mAdapter.notifyDataSetChanged();
				}
				if (mCustomerItem.size() == 0) {
					invitecustomer_text2.setImageResource(R.drawable.gukefuwu);
					invitecustomer_text1.setText("尚未邀请顾客");
					mInviteCustomerText.setText("查看如何邀请顾客");
					mNoCustomerLayout.setVisibility(View.VISIBLE);
					mListview.getRefreshableView().removeFooterView(footView);
				} else {
					mListview.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mListview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN://点击屏幕 
	            	closeKoard(getActivity());
	                break;  
	            case MotionEvent.ACTION_MOVE: 
	            	closeKoard(getActivity());
	                break;  
	             
	            case MotionEvent.ACTION_UP://离开屏幕 
	            	closeKoard(getActivity());
	                break;  
	            }
				
				return false;
			}
		});
		
		// Clearing the text exits search mode before page one is requested again from the server.
		mListview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mFooterItem.mFooterView.setVisibility(View.GONE);
        		mNoCustomerLayout.setVisibility(View.GONE);
				img_Clear.setVisibility(View.INVISIBLE);
				img_SearchRefresh.setVisibility(View.INVISIBLE);
				edt_Search.setText("");
				mNewPage = 1;
				mRefresh = true;
				mLoadingFlag = false;
				mTotalPage = 1;
				mListview.getRefreshableView().removeFooterView(footView);
				GetCustomer();
			}
		});
		
		// Paging is driven by scroll state changes, not by onScroll.
		mListview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when the last row is visible and no load is running. For example, with
				// pagetotal 3, once page 3 has loaded mNewPage is 4, so 3 < 4 hides the footer and
				// nothing is requested.
				if ((view.getLastVisiblePosition() == view.getCount() - 1) && mRefresh) {
					if (mTotalPage < mNewPage) {
						mFooterItem.mFooterView.setVisibility(View.GONE);
					} else {
						// mRefresh is cleared before the request so further scroll events cannot
						// start duplicate loads.
						mRefresh = false;
						if (TextUtils.isEmpty(mSearchKey)) {
							GetCustomer();
						} else {
							GetCustomerSearch();
						}
					}
				}
				switch(scrollState){ 
			    case SCROLL_STATE_FLING:// 手指离开屏幕 
			        break; 
			    case SCROLL_STATE_IDLE:// 停止滚动 
			        break; 
			    case SCROLL_STATE_TOUCH_SCROLL:// 滚动
			        closeKoard(getActivity());
			        break; 
			    } 
				
			}
		});

		// Maps a list position to a customer by subtracting the header rows before the first
		// customer: 2 when Is_ZhiHui is 1, otherwise 3, since head_preffont is then attached too.
		// A tap on the trailing loading row lands past the list size and returns early.
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				closeKoard(getActivity());
				if (position - (Is_ZhiHui == 1 ? 2 : 3) >= mCustomerItem.size()) {
					return;
				}
				// The zhihui layout opens ClientDetailPager with the row's fields and the store
				// data; the other layout opens CustomerInfoActivity with the pid, name, labels and
				// avatar bitmap.
				if (Is_ZhiHui == 1) {
					MobclickAgent.onEvent(getActivity(), "MoveInCDWithCus");
					Intent it = new Intent(getActivity(), ClientDetailPager.class);
					it.putExtra("com.solrenix.app.clientdetailpager.age", mCustomerItem.get(position-2).age);
					it.putExtra("com.solrenix.app.clientdetailpager.gender", mCustomerItem.get(position-2).gender);
					it.putExtra("com.solrenix.app.clientdetailpager.headPic", mCustomerItem.get(position-2).headPic);
					it.putExtra("com.solrenix.app.clientdetailpager.label1", mCustomerItem.get(position-2).label1);
					it.putExtra("com.solrenix.app.clientdetailpager.label2", mCustomerItem.get(position-2).label2);
					it.putExtra("com.solrenix.app.clientdetailpager.label3", mCustomerItem.get(position-2).label3);
					it.putExtra("com.solrenix.app.clientdetailpager.name", mCustomerItem.get(position-2).name);
					it.putExtra("com.solrenix.app.clientdetailpager.useId", mCustomerItem.get(position-2).useId);
					it.putExtra("com.solrenix.app.clientdetailpager.useTelephone", mCustomerItem.get(position-2).useTelephone);
					it.putExtra("com.solrenix.app.clientdetailpager.service_state", mCustomerItem.get(position-2).service_state);
					it.putExtra("com.solrenix.app.clientdetailpager.client_storedatastr",mStoreDataStr);
					// The store name and id saved in preferences replace those from setStoreData,
					// but only when the saved name is non-empty.
					SharedPreferences sp = getActivity().getSharedPreferences("storedefaultinfo", Context.MODE_PRIVATE);
					if(!TextUtils.isEmpty(sp.getString("DEFAULTSTORENAME", ""))){
						mDefaultStore_Name = sp.getString("DEFAULTSTORENAME", "");
						mDefaultStore_ID = sp.getString("DEFAULTSTOREID", "");
						
					}
					it.putExtra("com.solrenix.app.clientdetailpager.client_storename",mDefaultStore_Name);
					it.putExtra("com.solrenix.app.clientdetailpager.client_storeid",mDefaultStore_ID);
					startActivityForResult(it, REQUEST_HUIYUANZILIAO);
				} else {
					ImageView picview = (ImageView) view.findViewById(R.id.usericon_image);
					Bitmap picbitmap = null;
					// The avatar drawable may not be a BitmapDrawable; any exception leaves the
					// bitmap null, and then no picture extra is sent.
					try {
						picbitmap = ((BitmapDrawable) picview.getDrawable()).getBitmap();
					} catch (Exception e) {
					}
					Intent it = new Intent(getActivity(), CustomerInfoActivity.class);
					// mPid is remembered so onActivityResult can find this row when an edited name
					// comes back.
					mPid = mCustomerItem.get(position-3).pid;
					if(mPid != null){
						it.putExtra("CustomerInfoActivity.customerid", mPid);
					}
					if(mCustomerItem.get(position-3).name != null){
						it.putExtra("CustomerInfoActivity.customername", mCustomerItem.get(position-3).name);
					}
					if(picbitmap != null){
						it.putExtra("CustomerInfoActivity.customerpic", picbitmap);
					}
					if(mCustomerItem.get(position-3).bing != null){
						it.putStringArrayListExtra("CustomerInfoActivity.customerbing",mCustomerItem.get(position-3).bing);
					}
					
					startActivityForResult(it, REQUEST_BEIZHUMING);
				}
			}
		});
		// Records an analytics event for opening this list.
		MobclickAgent.onEvent(getActivity(), "startMyCustomer");
		mNoCustomerLayout = (RelativeLayout)getView().findViewById(R.id.nocustomer_layout);
		invitecustomer_text2 = (ImageView)getView().findViewById(R.id.invitecustomer_text2);
		invitecustomer_text1 = (TextView)getView().findViewById(R.id.invitecustomer_text1);
		mInviteCustomerText = (TextView)getView().findViewById(R.id.invitecustomer_text);
		mInviteCustomerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeKoard(getActivity());
				Utils.openUrl(getActivity(),"http://api.pharmacy-service.example/wap/zhyf.php?action=invite", "如何邀请", 0, "0","", "");
			}
		});
		mInviteCustomerText.getPaint().setFlags(mInviteCustomerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线   
		mInviteCustomerText.getPaint().setAntiAlias(true);//抗锯齿  
		mMyYaoshiLevel = (ImageView)getView().findViewById(R.id.myyaoshilevel);
    	mInfoLayout = (RelativeLayout)getView().findViewById(R.id.info_layout);
    	mInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getActivity());
				Intent it = new Intent(getActivity(), DoctorLevelActivity.class);
				startActivity(it);
			}
		});
    	
    	// Removed here so the header stays absent until changeJson decides, on page one, whether
    	// to add it.
    	mListview.getRefreshableView().removeHeaderView(head_preffont);
    	// Shows the page-one cache at once; if the cache is missing or unparsable, changeJson
    	// returns false and the list stays empty until the network load.
    	if (changeJson(Utils.getContentFromCacheFile(mNewPage+mUsername + "myclient.json", getActivity()))) {
			mLoadingFlag = false;
			mAdapter.notifyDataSetChanged();
		}
    	// Calls Utils.SetRefreshing only while setRefreshing is false, that is, before any network
    	// load in this instance has succeeded.
    	if(!setRefreshing){
        	Utils.SetRefreshing(mListview);
    	}
	}
	
	//关闭手机键盘
	public void closeKoard(Context context) {
		// The input method manager comes from the host activity; the context argument is not used.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Flag 0 places no condition on hiding, so the keyboard is hidden however it was shown.
		imm.hideSoftInputFromWindow(edt_Search.getWindowToken(), 0);
	}
	
	/**
	 * Fetches search page mNewPage for mSearchKey; any earlier search request is cancelled first,
	 * so only the newest response updates the list.
	 */
	public void GetCustomerSearch(){
		if(mCustomerSearchHandler != null){
			mCustomerSearchHandler.cancel();
		}
		// The key is URL-encoded, so characters such as & or non-ASCII text cannot break the query
		// string.
		mCustomerSearchHandler = Http.doApiDownloading("http://api.pharmacy-service.example/wap/zhyf.php?action=myclient_search&member_phone="
						+ mUsername + "&nowpage=" + mNewPage + "&searchkey=" + encodeQueryValue(mSearchKey),
						mUsername + "myclient_search.json", getActivity(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// Page one replaces the list; later pages append to it.
						if (mNewPage == 1) { //第一页
							mCustomerItem.clear();
						}
						if (changeJson2(result)) {
							img_SearchRefresh.setVisibility(View.INVISIBLE);
							if("".equals(edt_Search.getText().toString())){
								img_Clear.setVisibility(View.INVISIBLE);
							}else{
								img_Clear.setVisibility(View.VISIBLE);
							}
							// An empty result attaches footView and switches the empty-state texts
							// and image to the search variant.
							if (mCustomerItem.size() == 0) {
								mListview.getRefreshableView().addFooterView(footView, null,false);
								invitecustomer_text2.setImageResource(R.drawable.qitasousuo);
								invitecustomer_text1.setText("搜索无结果");
								mInviteCustomerText.setText("");
								mNoCustomerLayout.setVisibility(View.VISIBLE);
							} else {
								mNoCustomerLayout.setVisibility(View.GONE);
								mListview.getRefreshableView().removeFooterView(footView);
								mListview.setVisibility(View.VISIBLE);
							}
							// Computed before mNewPage is incremented: after page 1 of 3 it is
							// true and the loading row shows; after page 3 of 3 it is false.
							mLoadingFlag = mTotalPage > mNewPage;
							mAdapter.notifyDataSetChanged();
							mRefresh = true;
							mNewPage++;
							mListview.onRefreshComplete();
						} else {
							// For an unparsable response, rows already present stay, mRefresh is
							// restored so scrolling can retry, and mNewPage is not advanced.
							img_SearchRefresh.setVisibility(View.INVISIBLE);
							mAdapter.notifyDataSetChanged();
							mRefresh = true;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure restores mRefresh and stops the refresh animation; mNewPage is
						// unchanged, so the next scroll asks for the same page.
						img_SearchRefresh.setVisibility(View.INVISIBLE);
						mRefresh = true;
						mListview.onRefreshComplete();
					}

				});

	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the raw-value fallback exists only
	 * to satisfy the checked exception.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Fetches page mNewPage of the customer list after cancelling the previous list request. The
	 * cache file name starts with the page number, the same form init and the clear paths read
	 * back for page one.
	 */
	public void GetCustomer(){
		if(mCustomerHandler != null){
			mCustomerHandler.cancel();
		}				
		mCustomerHandler = Http.doApiDownloading("http://api.pharmacy-service.example/wap/zhyf.php?action=myclient&member_phone="
						+ mUsername + "&nowpage=" + mNewPage, 
						mNewPage + mUsername + "myclient.json", getActivity(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The response can arrive after the fragment has detached; without an
						// activity the casts and inflation that follow would fail, so the result
						// is dropped.
						if (getActivity() == null) {
							return;
						}
						String result = arg0.result;
						if (mNewPage == 1) { //第一页
							mCustomerItem.clear();
						}
						// On a parse failure, rows appended so far stay and mRefresh is restored;
						// mNewPage is unchanged, so the same page is retried.
						if (!changeJson(result)) {
							mAdapter.notifyDataSetChanged();
							mRefresh = true;
							mListview.onRefreshComplete();
						} else {
							// Records that a network load has succeeded, so a later init skips its
							// automatic refresh call.
							setRefreshing = true;
							if (mCustomerItem.size() == 0) {
								mListview.getRefreshableView().addFooterView(footView, null,false);
								invitecustomer_text2.setImageResource(R.drawable.gukefuwu);
								invitecustomer_text1.setText("尚未邀请顾客");
								mInviteCustomerText.setText("查看如何邀请顾客");
								mNoCustomerLayout.setVisibility(View.VISIBLE);

							} else {
								mListview.getRefreshableView().removeFooterView(footView);
								mNoCustomerLayout.setVisibility(View.GONE);
								mListview.setVisibility(View.VISIBLE);
							}
							mLoadingFlag = mTotalPage > mNewPage;
							mAdapter.notifyDataSetChanged();
							mRefresh = true;
							mNewPage++;
							mListview.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Only the refresh animation is stopped; mRefresh and the paging fields
						// keep their current values.
						mListview.onRefreshComplete();
					}

				});

	}

	/**
	 * 解析顾客JSON
	 * 
	 * @param result
	 * @return boolean
	 */
	public boolean changeJson(String result) {
		// Top-level fields update paging and the host activity's views, and each detail entry
		// becomes an mCustomer appended to mCustomerItem. Returns false only on JSONException;
		// fields read before the error keep their new values, and rows already appended stay.
		mCustomer item = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Every top-level key is optional; a missing key keeps the earlier value, e.g. a
			// response without pagetotal leaves mTotalPage as it was.
			if(jsonObject.has("pagetotal")){
				mTotalPage = jsonObject.getInt("pagetotal");
			}
			if(jsonObject.has("totalcount")){
				mTotalCount = jsonObject.getString("totalcount");
			}
			if(jsonObject.has("dianping")){
				mDianPing = jsonObject.getInt("dianping");
			}
			if(jsonObject.has("is_zhihui")){
				Is_ZhiHui = jsonObject.getInt("is_zhihui");
			}
			// A non-empty score is shown on the host's red_text with a plus sign, e.g. "5"
			// displays "+5".
			if(jsonObject.has("score")){
				if(!TextUtils.isEmpty(jsonObject.getString("score"))){
					((CustomerActivity) getActivity()).red_text.setVisibility(View.VISIBLE);
					((CustomerActivity) getActivity()).red_text.setText("+"
							+ jsonObject.getString("score"));
				}
			}
			// The zhihui layout shows mActView2 and the bottom bar; otherwise both are hidden and
			// the bar's height is set to 0 so it takes no space.
			if(Is_ZhiHui == 1){//智汇版
				((CustomerActivity) getActivity()).mActView2.setVisibility(View.VISIBLE);
				((CustomerActivity) getActivity()).mBottom_Lay.setVisibility(View.VISIBLE);
			}else{//非智汇版
				((CustomerActivity) getActivity()).mActView2.setVisibility(View.INVISIBLE);
				((CustomerActivity) getActivity()).mBottom_Lay.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams para = ((CustomerActivity) getActivity()).mBottom_Lay.getLayoutParams();
				para.height = 0;
				((CustomerActivity) getActivity()).mBottom_Lay.setLayoutParams(para);
			}
			// Analytics event carrying the is_zhihui value as text.
			MobclickAgent.onEvent(getActivity(), "MoveInMyCustomerPage",Is_ZhiHui+"");
			if(jsonObject.has("detail")){
				String json = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					item = new mCustomer();
					if(j.has("age")){
						item.age = j.getString("age");
					}
					// The first three label entries go to label1..label3 and to label; every
					// non-empty entry goes to bing. For ["a","","b","c"], label1 is "a", label2 is
					// "", label3 is "b", label is ["a","","b"] and bing is ["a","b","c"].
					item.bing.clear();
					if(j.has("label")){
						String str = j.getString("label");
						// getString yields JSON text whether the server sends an array or a string
						// holding one, and that text is then parsed as an array.
						JSONArray labelArray = new JSONArray(str);
						for (int k = 0; k < labelArray.length(); k++) {
							if(!TextUtils.isEmpty(labelArray.getString(k))){
								item.bing.add(labelArray.getString(k));
							}
							if (k == 0) {//标签1
								item.label1 = labelArray.getString(0);
								item.label.add(labelArray.getString(0));
							} else if (k == 1) {//标签2
								item.label2 = labelArray.getString(1);
								item.label.add(labelArray.getString(1));
							} else if (k == 2) {//标签3
								item.label3 = labelArray.getString(2);
								item.label.add(labelArray.getString(2));
							}
						}
					}
					
					if(j.has("mcid")){
						item.useId = j.getString("mcid");
					}
					
					if(j.has("truename")){
						item.name = j.getString("truename");
					}
					
					if(j.has("defaultimg")){
						item.headPic = UtilsTool.getFinalPicUrl(j.getString("defaultimg"));
					}
					
					if(j.has("gender")){
						item.gender = Utils.GetJudgeGender(j.getString("gender"));
					}
					
					if(j.has("service_state")){
						item.service_state = j.getString("service_state");
					}
					
					if(j.has("pid")){
						item.pid = j.getString("pid");
					}
					if(j.has("tid")){
						item.tid = j.getString("tid");
					}
					if(j.has("dianping")){
						item.dianping = j.getInt("dianping");
					}
					if(j.has("mobilephone")){
						item.useTelephone = j.getString("mobilephone");
					}
					if(j.has("time")){
						item.time = j.getString("time");
					}
					mCustomerItem.add(item);
				}
			}
				
			// The header is always detached first, so it cannot be attached twice; on page one it
			// is added again only for the non-zhihui layout, together with its level image.
			mListview.getRefreshableView().removeHeaderView(head_preffont);
						
			if(mNewPage == 1){
				mListview.getRefreshableView().removeHeaderView(head_preffont);
				if(Is_ZhiHui != 1){//非智汇版
					mListview.getRefreshableView().addHeaderView(head_preffont, null, false);
					setMyYaoshiLevel();
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 解析顾客JSON
	 * 
	 * @param result
	 * @return boolean
	 */
	public boolean changeJson2(String result) {
		// Parses a search response in the same way as changeJson but reads only pagetotal and
		// detail; it leaves the host activity, Is_ZhiHui and the level header untouched. Returns
		// false on JSONException, keeping rows appended so far.
		mCustomer item = null;
	
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("pagetotal")){
				mTotalPage = jsonObject.getInt("pagetotal");
			}
			
			if(jsonObject.has("detail")){
				String json = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					item = new mCustomer();
					if(j.has("age")){
						item.age = j.getString("age");
					}
					item.bing.clear();
					if(j.has("label")){
						String str = j.getString("label");
						JSONArray labelArray = new JSONArray(str);
						for (int k = 0; k < labelArray.length(); k++) {
							if(!TextUtils.isEmpty(labelArray.getString(k))){
								item.bing.add(labelArray.getString(k));
							}
							if (k == 0) {//标签1
								item.label1 = labelArray.getString(0);
								item.label.add(labelArray.getString(0));
							} else if (k == 1) {//标签2
								item.label2 = labelArray.getString(1);
								item.label.add(labelArray.getString(1));
							} else if (k == 2) {//标签3
								item.label3 = labelArray.getString(2);
								item.label.add(labelArray.getString(2));
							}
						}
					}
					
					if(j.has("mcid")){
						item.useId = j.getString("mcid");
					}
					
					if(j.has("truename")){
						item.name = j.getString("truename");
					}
					
					if(j.has("defaultimg")){
						item.headPic = UtilsTool.getFinalPicUrl(j.getString("defaultimg"));
					}
					
					if(j.has("gender")){
						item.gender = Utils.GetJudgeGender(j.getString("gender"));
					}
					
					if(j.has("service_state")){
						item.service_state = j.getString("service_state");
					}
					
					if(j.has("pid")){
						item.pid = j.getString("pid");
					}
					if(j.has("tid")){
						item.tid = j.getString("tid");
					}
					if(j.has("dianping")){
						item.dianping = j.getInt("dianping");
					}
					if(j.has("mobilephone")){
						item.useTelephone = j.getString("mobilephone");
					}
					if(j.has("time")){
						item.time = j.getString("time");
					}	
					mCustomerItem.add(item);
				}
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Renders mCustomerItem directly without a copy, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Adds one loading row while mLoadingFlag is true, e.g. 10 customers with more pages
			// to come give a count of 11.
			return mLoadingFlag ? mCustomerItem.size() + 1: mCustomerItem.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null here and 0 for the item id; click handling reads mCustomerItem by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mCustomerItem.size()) {
				ItemView holder;
				// A recycled view is reused only when its tag is an ItemView; loading rows are
				// tagged null, so they are never reused as customer rows.
				if ((convertView == null) || (convertView.getTag() == null) || (convertView.getTag().getClass() != ItemView.class)) {
					holder = new ItemView();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.customer_item, null);
					holder.mHeadImg = (CircularImage) convertView.findViewById(R.id.usericon_image);
					holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
					holder.mSexTv = (TextView) convertView.findViewById(R.id.tv_sex);
					holder.mAgeTv = (TextView) convertView.findViewById(R.id.tv_age);
					holder.tagLayout = (RelativeLayout) convertView.findViewById(R.id.tagLayout);
					holder.mLabelTv1 = (TextView) convertView.findViewById(R.id.tv_tag1);
					holder.mLabelTv2 = (TextView) convertView.findViewById(R.id.tv_tag2);
					holder.mLabelTv3 = (TextView) convertView.findViewById(R.id.tv_tag3);
					holder.mTjlyTv = (TextView) convertView.findViewById(R.id.tv_tjly);
					holder.mGytimeTv = (TextView) convertView.findViewById(R.id.tv_gytime);
					holder.view3 = convertView.findViewById(R.id.view3);
					holder.view1 = convertView.findViewById(R.id.view1);
					holder.view2 = convertView.findViewById(R.id.view2);
					convertView.setTag(holder);
				} else {
					holder = (ItemView) convertView.getTag();
				}
				
				try {
					// On OutOfMemoryError the memory cache is cleared and an empty URL is
					// displayed, which shows the placeholder configured for empty URIs.
					ImageLoader.getInstance().displayImage(mCustomerItem.get(position).headPic, holder.mHeadImg, mOptions);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("", holder.mHeadImg, mOptions);
				}
				holder.mTjlyTv.setVisibility(View.GONE);
				holder.mNameTv.setText(mCustomerItem.get(position).name);
				holder.mSexTv.setText(mCustomerItem.get(position).gender);
				holder.mAgeTv.setText(mCustomerItem.get(position).age + "岁");
				
				if(TextUtils.isEmpty(mCustomerItem.get(position).time)){
					holder.mGytimeTv.setVisibility(View.GONE);
				}else{
					holder.mGytimeTv.setVisibility(View.VISIBLE);
					holder.mGytimeTv.setText("上次购药日期："+mCustomerItem.get(position).time);
				}
				if (!TextUtils.isEmpty(mCustomerItem.get(position).label1)) { // 标签1
					holder.mLabelTv1.setVisibility(View.VISIBLE);
					holder.mLabelTv1.setText(mCustomerItem.get(position).label1);
				} else {
					holder.mLabelTv1.setVisibility(View.GONE);
				}

				// Width is estimated as 15 dp per character plus fixed padding. With 15 dp = 45
				// px, label1 "ab" and label2 "cde" give 8+90+10+8 = 116, plus 135 = 251 < 255, so
				// label2 shows; one more character in label2 reaches 296 and hides it.
				if (!TextUtils.isEmpty(mCustomerItem.get(position).label2)) { // 标签2
					int font1 = Utils.dip2px(15, getActivity());
					int width1 = (8 + mCustomerItem.get(position).label1.length()* font1) + 10 + 8;
					int font2 = Utils.dip2px(15, getActivity());
					int width2 = width1 + (mCustomerItem.get(position).label2.length() * font2);
					if (width2 < tagWidth) {// 跟手机大小有关，单位：手机px
						holder.mLabelTv2.setVisibility(View.VISIBLE);
						holder.mLabelTv2.setText(mCustomerItem.get(position).label2);
					} else {
						holder.mLabelTv2.setVisibility(View.GONE);
					}
				} else {
					holder.mLabelTv2.setVisibility(View.GONE);
				}

				// The estimate now counts all three labels; with one character each at 45 px it
				// gives 63, then 126, then 171 < 255, so label3 shows.
				if (!TextUtils.isEmpty(mCustomerItem.get(position).label3)) { // 标签3
					int font1 = Utils.dip2px(15, getActivity());
					int width1 = (8 + mCustomerItem.get(position).label1.length()* font1) + 10;
					int font2 = Utils.dip2px(15, getActivity());
					int width2 = width1 + (8 + mCustomerItem.get(position).label2.length()* font2) + 10;
					int font3 = Utils.dip2px(15, getActivity());
					int width3 = width2 + (mCustomerItem.get(position).label3.length() * font3);
					if (width3 < tagWidth) {// 跟手机大小有关，单位：手机px
						holder.mLabelTv3.setVisibility(View.VISIBLE);
						holder.mLabelTv3.setText(mCustomerItem.get(position).label3);
					} else {
						holder.mLabelTv3.setVisibility(View.GONE);
					}
				} else {
					holder.mLabelTv3.setVisibility(View.GONE);
				}

				// view3 appears only on the first row; the last row shows view2 in place of view1.
				if(position == 0){
					holder.view3.setVisibility(View.VISIBLE);
				}else{
					holder.view3.setVisibility(View.GONE);
				}
				if (position == mCustomerItem.size() - 1) {
					holder.view1.setVisibility(View.GONE);
					holder.view2.setVisibility(View.VISIBLE);
				} else {
					holder.view1.setVisibility(View.VISIBLE);
					holder.view2.setVisibility(View.GONE);
				}
			} else {
				// The loading row is inflated fresh each time and tagged null, so the check above
				// never reuses it.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			}
			return convertView;
		}
	}

	/**
	 * Wraps a loading_item view created with the fragment; the code here only ever sets it GONE.
	 */
	private class FooterView {
		public View mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_item, null);
	}

	/**
	 * View holder stored as the row's tag, so recycled rows skip findViewById.
	 */
	private class ItemView {
		public CircularImage mHeadImg;
		public TextView mNameTv;
		public TextView mSexTv;
		public TextView mAgeTv;
		public RelativeLayout tagLayout;
		public TextView mLabelTv1,mLabelTv2,mLabelTv3;
		public TextView mTjlyTv,mGytimeTv;
		public View view1,view2,view3;
	}

	/**
	 * One customer row. Most fields default to empty strings, so the adapter can set text without
	 * null checks; pid and tid stay null when the response omits them.
	 */
	public class mCustomer {
		public String pid,tid;
		public String time="";//上次购药时间
		public String name = "";
		public String headPic = "";
		public String gender = "";
		public String age = "";
		public String label1 = "";//标签1
		public String label2 = "";//标签2
		public String label3 = "";//标签3
		public String useId = "";
		public String useTelephone = "";
		/**
		 * Stays "0" when the response has no service_state.
		 */
		public String service_state = "0"; 
		public int dianping;
		public ArrayList<String> bing = new ArrayList<String>();
		public boolean hasMeasured = false;
		public List<String> label = new ArrayList<String>();
	}
	

	/**
	 * Rename result: replaces the name of the row whose pid equals mPid. Member-data result: if
	 * the "onSuccess" extra is true, it switches the host pager to its first page and, after 1000
	 * ms, starts refreshing customerFragment1's list if that fragment is added.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_BEIZHUMING && resultCode == RESULT_BEIZHUMING) {
			nickname = data.getStringExtra(NAME);
			for (int i = 0; i < mCustomerItem.size(); i++) {
				if(mPid != null && mPid.equals(mCustomerItem.get(i).pid)){
					// The two excluded values are fixed status texts, so they never replace a real
					// name.
					if (!nickname.equals("未设置") && !nickname.equals("正在加载")) {
						mCustomerItem.get(i).name = nickname;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}else if(requestCode == REQUEST_HUIYUANZILIAO && resultCode == RESULT_HUIYUANZILIAO){
			bln_IsMove = data.getBooleanExtra("onSuccess", false);
			if(bln_IsMove){
				((CustomerActivity) getActivity()).mViewPager.setCurrentItem(0);
			    if(((CustomerActivity) getActivity()).customerFragment1 != null && 
			    		((CustomerActivity) getActivity()).customerFragment1.isAdded()){
			    	// The runnable clears handler after it runs, so onPause has nothing left to
			    	// cancel; if onPause comes first, the pending refresh is dropped.
			    	handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							((CustomerActivity) getActivity()).customerFragment1.mListView.setRefreshing(true);
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
					}, 1000);
			    }
			}
		}
	}
	
    /**
     * Writes content as UTF-8 to fileDirPath/fileName, creating the directory first and
     * overwriting any existing file. Errors are printed, not thrown, and the stream is flushed and
     * closed in finally even after a failed write.
     */
    public void saveText(String content, String fileDirPath, String fileName) {
        String filePath = fileDirPath + "/" + fileName; // 要保存的文件路径

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            
        }
        File dir = new File(fileDirPath); // 新建文件夹，准备要开始创建该文件夹
        if (!dir.exists()) // 判断文件夹目录是否存在
            dir.mkdirs(); // 新建文件夹

        FileOutputStream fos = null;
        try {
            File file = new File(filePath); // 文件对象
            
            fos = new FileOutputStream(file); // 新建文件输出流对象
            fos.write(new String(content).getBytes("UTF-8")); // 利用输出流对象开始写入流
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
     * Maps mDianPing 0 to 5 to mylevel0 to mylevel5; any other value, including negatives, falls
     * back to mylevel0.
     */
    private void setMyYaoshiLevel(){
    	if(mDianPing == 0){
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel0));
    	}else if(mDianPing == 1){
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel1));
    	}else if(mDianPing == 2){
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel2));
    	}else if(mDianPing == 3){
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel3));
    	}else if(mDianPing == 4){
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel4));
    	}else if(mDianPing == 5){
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel5));
    	}else{
    		mMyYaoshiLevel.setImageDrawable(getResources().getDrawable(R.drawable.mylevel0));
    	}
    }
  
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so keyboard detection only runs while the
		// fragment is resumed.
		mScreenLayout.removeOnLayoutChangeListener(this);
		if(handler != null){
			try {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			} catch (NullPointerException e) {
			}
		}
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		mScreenLayout.addOnLayoutChangeListener(this);
		MobclickAgent.onResume(getActivity());
	}

	@Override
	@SuppressLint("NewApi")
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Acts only in the zhihui layout. The keyboard counts as opening when bottom shrinks by
		// more than keyHeight, e.g. from 1800 to 1000 with keyHeight 640, and as closing when it
		// grows by the same margin; zero bottoms are ignored.
		if(Is_ZhiHui == 1){
			if(oldBottom != 0 && bottom !=0 && (oldBottom - bottom > keyHeight)){
				// After 500 ms the list scrolls up by the header height; mUp then becomes false
				// and mDown true, so only a closing keyboard triggers the reverse scroll.
				if(mUp){
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
		            		try {
		            			// AbsListView.scrollListBy exists only from API 19; on older
		            			// platforms NoSuchMethodError is caught and the list does not
		            			// move.
		            			mListview.getRefreshableView().scrollListBy(head_preffont.getHeight());
							} catch (NoSuchMethodError e) {
							}
			            	handler.removeCallbacksAndMessages(null);
							mDown = true;
							mUp = false;
						}
					}, 500);
				}
			}else if(oldBottom != 0 && bottom !=0 && bottom - oldBottom>keyHeight && mDown){
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Scrolls back by the same header height, then flips the flags so the
							// next opening of the keyboard scrolls up again.
							mListview.getRefreshableView().scrollListBy(-head_preffont.getHeight());
						} catch (NoSuchMethodError e) {
						}
						handler.removeCallbacksAndMessages(null);
						mDown = false;
						mUp = true;
					}
				}, 500);
			}
		}
	}
	
	/**
	 * Values supplied by the host; they are passed to ClientDetailPager on taps unless non-empty
	 * saved preferences replace the name and id.
	 */
	public void setStoreData(String storedata,String mDefaultStore_Name,String mDefaultStore_ID){
		mStoreDataStr = storedata;
		this.mDefaultStore_Name = mDefaultStore_Name;
		this.mDefaultStore_ID = mDefaultStore_ID;
	}
}
