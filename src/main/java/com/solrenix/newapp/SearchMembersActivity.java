/*
 * A member search screen: the typed key is sent to a paged member_search request, the JSON reply
 * is parsed into mItem rows, and MyAdapter shows them with a trailing loading row while more pages
 * remain. Scrolling to the bottom of the list fetches the next page, and paging is driven by the
 * shared fields mNewPage, mTotalPage, mLoadingFlag and mRefresh. Each new search resets those
 * fields, and clearing the box resets them too. When a search finds nothing, or fails with no rows
 * shown, a panel offers either joining as a member or a retry. Tapping a row marks it as in
 * service and opens the client detail screen with that member's data and the current store.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.CircularImage;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMembersActivity extends NetworkActivity {
	private View v_Back;
	private RelativeLayout mZanWuLayout;
	private ImageView invitecustomer_text2;
	private TextView invitecustomer_text1;
	private TextView mInviteCustomerText;//邀请客户
	private TextView tv_Search;
	private ImageView img_SearchRefresh,img_Clear;
	private PullToRefreshListView lv_MainList;
	private RelativeLayout lay_Searchx;
	private EditText edt_Search;
	private FooterView mFooterItem;
	private MyAdapter myAdapter;
	private HttpHandler mSearchHandler;
	private DisplayImageOptions mOptions;
	/**
	 * mUserName is the saved "userid" value and is sent as member_phone on every request.
	 */
	private String mVersion = "", mUserName = "";
	/**
	 * mLoadingFlag adds the extra loading row in getCount; mRefresh is cleared while a
	 * scroll-triggered page is loading, so the scroll listener cannot start it twice.
	 */
	private Boolean mLoadingFlag = false, mRefresh = true;
	/**
	 * mNewPage is the next page to request, starting at 1; mTotalPage comes from the reply's
	 * "pagetotal".
	 */
	private int mNewPage = 1, mTotalPage = 0;
	private String mSearchKey = "";
	private ArrayList<mItem> mListItems = new ArrayList<mItem>();
	/**
	 * Width budget compared against the estimated widths of the tag labels in getView; a label is
	 * shown only if the running total stays below it.
	 */
	private int tagWidth=255;
	private String mStoreDataStr = "", mDefaultStore_Name = "", mDefaultStore_ID = "";
	/**
	 * Reads the saved user id and sets the image options for row avatars. It takes the store data
	 * from the intent and then builds the views through init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_members);
		SharedPreferences user_sp = getApplication().getSharedPreferences("userid", Activity.MODE_PRIVATE);
		String strUserName = user_sp.getString("userid", "");
		user_sp.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = strUserName;
		// The same placeholder drawable is used while loading, for an empty URI and on failure, so
		// an avatar row is never left blank.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.customerloader)
		.showImageForEmptyUri(R.drawable.customerloader)
		.showImageOnFail(R.drawable.customerloader)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		//友盟统计
		MobclickAgent.onEvent(getApplicationContext(), "MoveInSearchMembers");

		mStoreDataStr = getIntent().getStringExtra("com.solrenix.app.customerActivity.store_data");
		mDefaultStore_Name = getIntent().getStringExtra("com.solrenix.app.customerActivity.store_default_name");
		mDefaultStore_ID = getIntent().getStringExtra("com.solrenix.app.customerActivity.store_default_id");
		// Falls back to the saved default store only when the intent gave no name; the saved ID is
		// taken only if a saved name exists.
		if(TextUtils.isEmpty(mDefaultStore_Name)){
			SharedPreferences mStoreDefaultInfo = getSharedPreferences("storedefaultinfo", Activity.MODE_PRIVATE);
			if(!TextUtils.isEmpty(mStoreDefaultInfo.getString("DEFAULTSTORENAME", ""))){
				mDefaultStore_Name = mStoreDefaultInfo.getString("DEFAULTSTORENAME", "");
				mDefaultStore_ID = mStoreDefaultInfo.getString("DEFAULTSTOREID", "");
			}
		}

		init();
	}
	private void init(){
		v_Back = findViewById(R.id.arrowView);
		v_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
		
		// 初始化摄像头界面
		View mArrowView_Post = findViewById(R.id.arrowView_post);
		// The scan button passes the same store extras as the join-member path, so the scan screen
		// works against the same store.
		mArrowView_Post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				Intent it = new Intent(SearchMembersActivity.this, CaptureActivity.class);
				it.putExtra("com.solrenix.app.capture.titleid", "扫码识别会员");
	    		it.putExtra("com.solrenix.app.newmember1activity.client_storedatastr", mStoreDataStr);
	    		it.putExtra("com.solrenix.app.newmember1activity.client_storename", mDefaultStore_Name);
	    		it.putExtra("com.solrenix.app.newmember1activity.client_storeid", mDefaultStore_ID);
	    		
	    		startActivity(it);
			}
		});
		mZanWuLayout = (RelativeLayout)findViewById(R.id.zanwu_lay);
		invitecustomer_text2 = (ImageView)findViewById(R.id.invitecustomer_text2);
		invitecustomer_text1 = (TextView)findViewById(R.id.invitecustomer_text1);
		mInviteCustomerText = (TextView)findViewById(R.id.invitecustomer_text);
		// This link serves two roles set in onSuccess and onFailure: "加入会员" opens member creation,
		// and any other text (the retry case) re-runs page 1 of the current box text.
		mInviteCustomerText.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInviteCustomerText.getText().equals("加入会员"))
				{
					Intent it=new Intent(SearchMembersActivity.this,NewMember1Activity.class);
					it.putExtra("com.solrenix.app.newmember1activity.fromsearchmemberactivity", true);
		    		it.putExtra("com.solrenix.app.newmember1activity.client_storedatastr", mStoreDataStr);
		    		it.putExtra("com.solrenix.app.newmember1activity.client_storename", mDefaultStore_Name);
		    		it.putExtra("com.solrenix.app.newmember1activity.client_storeid", mDefaultStore_ID);
		    		startActivity(it);
			 	}
				else  
				{
					// Spaces are removed everywhere, not just trimmed, so "13 800" is searched as
					// "13800"; the retry path sends even an empty key.
					mSearchKey = edt_Search.getText().toString().trim();
					mSearchKey = mSearchKey.replace(" ", "");;
					img_Clear.setVisibility(View.INVISIBLE);
					img_SearchRefresh.setVisibility(View.VISIBLE);
					mNewPage = 1;
					mLoadingFlag = false;
					closeKoard(getApplication());
					startAllDownload();
				}
			}
		});
		mInviteCustomerText.getPaint().setFlags(mInviteCustomerText.getPaintFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
		mInviteCustomerText.getPaint().setAntiAlias(true);
		lv_MainList = (PullToRefreshListView)findViewById(R.id.mian_list);
		// Pull-to-refresh is disabled; paging is handled only by the scroll listener below.
		lv_MainList.setMode(PullToRefreshBase.Mode.DISABLED);
		tv_Search = (TextView)findViewById(R.id.tv_search);
		// Search button and keyboard search action share the same start sequence: strip spaces,
		// show the spinner, reset to page 1 and fetch.
		tv_Search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				mSearchKey = edt_Search.getText().toString().trim();
				mSearchKey = mSearchKey.replace(" ", "");;
				if(!TextUtils.isEmpty(mSearchKey))
				{
					img_Clear.setVisibility(View.INVISIBLE);
					img_SearchRefresh.setVisibility(View.VISIBLE);

					mNewPage = 1;
					mLoadingFlag = false;
					closeKoard(getApplication());
					startAllDownload();
				}
			 	else 
				{
					Toast.makeText(getApplicationContext(),
							"请输入搜索内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		lay_Searchx = (RelativeLayout)findViewById(R.id.searchx_lay);
		edt_Search = (EditText)findViewById(R.id.search_edit);
		img_Clear = (ImageView)findViewById(R.id.imgClear);
		// Clear button: cancels any request in flight so a late reply cannot refill the list, then
		// resets paging and empties the list.
		img_Clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooterItem.mFooterView.setVisibility(View.GONE);
				mZanWuLayout.setVisibility(View.GONE);
				img_Clear.setVisibility(View.INVISIBLE);
				img_SearchRefresh.setVisibility(View.INVISIBLE);

				if(mSearchHandler != null)
					mSearchHandler.cancel();
				edt_Search.setText("");
				mNewPage = 1;
				mRefresh = true;
				mLoadingFlag = false;
				mTotalPage = 1;
				mListItems.clear();
				myAdapter.notifyDataSetChanged();
				lv_MainList.setVisibility(View.GONE);
			}
		});
		img_SearchRefresh = (ImageView)findViewById(R.id.searchrefresh_image);
		UtilsTool.showSoftKeyboard(SearchMembersActivity.this,edt_Search);
		// Returning true only for IME_ACTION_SEARCH consumes that action; other editor actions
		// fall through to default handling.
		edt_Search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//搜索btn相关操作
					InputMethodManager imm = (InputMethodManager) edt_Search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mSearchKey = edt_Search.getText().toString().trim();
					mSearchKey = mSearchKey.replace(" ", "");;
					if(!TextUtils.isEmpty(mSearchKey))
					{
						img_Clear.setVisibility(View.INVISIBLE);
						mZanWuLayout.setVisibility(View.GONE);
						img_SearchRefresh.setVisibility(View.VISIBLE);
						
						mNewPage = 1;
						mLoadingFlag = false;
						closeKoard(getApplication());
						startAllDownload();
					}
				 	else 
					{
						Toast.makeText(getApplicationContext(),
								"请输入搜索内容", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
		// Emptying the box by any means (typing or the clear button) does the same reset as the
		// clear button; any non-empty text shows the clear icon.
		edt_Search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher runs only after init finishes, so mFooterItem and myAdapter are
				// already set when it touches them.
				if("".equals(edt_Search.getText().toString()))
				{
					mFooterItem.mFooterView.setVisibility(View.GONE);
					mZanWuLayout.setVisibility(View.GONE);
					img_Clear.setVisibility(View.INVISIBLE);
					img_SearchRefresh.setVisibility(View.INVISIBLE);

					if(mSearchHandler != null)
						mSearchHandler.cancel();
					mNewPage = 1;
					mRefresh = true;
					mLoadingFlag = false;
					mTotalPage = 1;
					lv_MainList.setVisibility(View.GONE);
					mListItems.clear();
					myAdapter.notifyDataSetChanged();
					img_Clear.setVisibility(View.INVISIBLE);
				}
				else
				{
					img_Clear.setVisibility(View.VISIBLE);
				}
				img_SearchRefresh.setVisibility(View.INVISIBLE);
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// mFooterItem is null on the first pass through init, so nothing is removed then.
		if(mFooterItem != null)
			lv_MainList.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
		mFooterItem = new FooterView();

		myAdapter = new MyAdapter(getApplicationContext());
		lv_MainList.setAdapter(myAdapter);
		// Fetches the next page when the last row becomes visible. Example with pagetotal 3: after
		// page 1, mNewPage is 2 and 3 < 2 is false, so page 2 loads. After page 3, mNewPage is 4
		// and 3 < 4 is true, so no request is made.
		lv_MainList.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && mRefresh){
					if(mTotalPage < mNewPage)
					{
						mFooterItem.mFooterView.setVisibility(View.GONE);
					} else {
						// Cleared before the request so repeated onScroll calls at the bottom
						// cannot start the same page again; success and failure both set it back.
						mRefresh = false;
						startAllDownload();  
					}
				}
			}
		});
		// List positions are one ahead of mListItems: position 1 is item 0.
		lv_MainList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 加载中的行不对应会员
				if(position-1 < 0 || position-1 >= mListItems.size())
					return;
				// The check_state result is ignored; the row is marked "1" locally at once, so it
				// shows "服务中" on redraw.
				GetCustomerService(mListItems.get(position-1).useId,position);
				mListItems.get(position-1).service_state="1";
				myAdapter.notifyDataSetChanged();
				Intent it = new Intent(SearchMembersActivity.this,ClientDetailPager.class);

				it.putExtra("com.solrenix.app.clientdetailpager.age", mListItems.get(position-1).age);
				it.putExtra("com.solrenix.app.clientdetailpager.gender", mListItems.get(position-1).gender);
				it.putExtra("com.solrenix.app.clientdetailpager.headPic", mListItems.get(position-1).headPic);
				it.putExtra("com.solrenix.app.clientdetailpager.label1", mListItems.get(position-1).label1);
				it.putExtra("com.solrenix.app.clientdetailpager.label2", mListItems.get(position-1).label2);
				it.putExtra("com.solrenix.app.clientdetailpager.label3", mListItems.get(position-1).label3);
				it.putExtra("com.solrenix.app.clientdetailpager.name", mListItems.get(position-1).name);
				it.putExtra("com.solrenix.app.clientdetailpager.useId", mListItems.get(position-1).useId);
				it.putExtra("com.solrenix.app.clientdetailpager.useTelephone", mListItems.get(position-1).useTelephone);
				it.putExtra("", mListItems.get(position-1).getFlag);
    		it.putExtra("com.solrenix.app.clientdetailpager.client_storedatastr", mStoreDataStr);
    		it.putExtra("com.solrenix.app.clientdetailpager.client_storename", mDefaultStore_Name);
    		it.putExtra("com.solrenix.app.clientdetailpager.client_storeid", mDefaultStore_ID);

				startActivity(it);
			}
		});
	}

	/**
	 * Fire-and-forget state request for one member; both callbacks are empty, so neither success
	 * nor failure changes the screen.
	 */
	public void GetCustomerService(String mcid,int position)
	{
		String mURL="https://api.pharmacy-app.example/wap/zhyf.php?action=check_state&member_phone="+mUserName+"&memberinfo="+mcid;
		// The response is cached per user name, so every member's check_state call for that user
		// writes the same file name.
		String mPath=mUserName+"check_state.json";
		Http.doApiDownloading(mURL, mPath,this,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	//关闭输入键盘
	public void closeKoard(Context context){
		// Hides the keyboard for the search box's window; the context argument is not used.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_Search.getWindowToken(), 0);
	}

	//**********************************网络请求************************************    

	private void startAllDownload(){

		// Cancelling the previous request means only the latest search or page can update the
		// list.
		if(mSearchHandler != null)
			mSearchHandler.cancel();
		getApplicationContext().getFilesDir().getAbsolutePath();
		// The key is URL-encoded; the reply is cached as SearchMembers plus the page number, e.g.
		// SearchMembers2.json for page 2.
		mSearchHandler = Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=member_search&nowpage="+mNewPage+"&version="+mVersion+"&member_phone="+mUserName+"&searchkey="+java.net.URLEncoder.encode(mSearchKey), "SearchMembers" +mNewPage+ ".json", this, new RequestCallBack<String>() {
			@Override
			public void onStart() {   
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {   
			}
			// A reply that is not JSON, or that parseJson rejects, goes through onFailure, so the
			// error panel shows only when no rows are already listed.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String v = responseInfo.result;
				if(MainActivityNew.isJson(v))
				{
					// A new search starts at page 1, so the old results are dropped before the
					// first page is parsed.
					if(mNewPage == 1)
						mListItems.clear();

					if(parseJson(v))
					{
						// Computed before mNewPage is incremented: with pagetotal 3, page 2 gives
						// true (loading row shown), page 3 gives false.
						mLoadingFlag = mTotalPage>mNewPage;
						myAdapter.notifyDataSetChanged();
						mRefresh = true;
						// After a good page, mNewPage points at the page the scroll listener will
						// request next.
						mNewPage++;
						// An empty valid result is read as "no such member" and offers joining
						// rather than a retry.
						if(mListItems.size()==0)
						{
							lv_MainList.setVisibility(View.GONE);
							mZanWuLayout.setVisibility(View.VISIBLE);
							invitecustomer_text2.setImageResource(R.drawable.membersb);
							invitecustomer_text1.setText("还没有成为会员");
							mInviteCustomerText.setText("加入会员");
						}
						else
						{
							lv_MainList.setVisibility(View.VISIBLE);
							mZanWuLayout.setVisibility(View.GONE);
						}
					}
					else
					{
						onFailure(null, v);
					}
					img_SearchRefresh.setVisibility(View.INVISIBLE);
					
					if("".equals(edt_Search.getText().toString()))
					{
						img_Clear.setVisibility(View.INVISIBLE);
					}
					else
					{
						img_Clear.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					onFailure(null, v);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// mRefresh is restored so scrolling can retry the same page, because mNewPage was
				// not advanced.
				mRefresh = true;
				img_SearchRefresh.setVisibility(View.INVISIBLE);
				
				if("".equals(edt_Search.getText().toString()))
				{
					img_Clear.setVisibility(View.INVISIBLE);
				}
				else
				{
					img_Clear.setVisibility(View.VISIBLE);
				}
				
				// Rows already shown stay visible after a failed later page; the network error
				// panel appears only for an empty list.
				if(mListItems.size()==0)
				{
					lv_MainList.setVisibility(View.GONE);
					invitecustomer_text2.setImageResource(R.drawable.jianchawangluo);
					invitecustomer_text1.setText("网络不给力，请稍后重试");
					mInviteCustomerText.setText("刷新重试");
					mZanWuLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					lv_MainList.setVisibility(View.VISIBLE);
					mZanWuLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Returns false on any JSONException. Items added before the bad entry stay in mListItems, and
	 * mTotalPage keeps any value already read.
	 */
	public boolean parseJson(String data){
		if(mNewPage == 1)
			mListItems.clear();
		JSONObject json;
		try {
			json = new JSONObject(data);
			// A reply without "pagetotal" leaves mTotalPage as it was from the previous page or
			// reset.
			if(json.has("pagetotal")){
				mTotalPage = json.getInt("pagetotal");
			}
			if(json.has("detail")){
				// "detail" is read as a string and parsed again, so it may arrive either as a JSON
				// array or as a string holding one.
				String mdetail = json.getString("detail");
				JSONArray mdetailArray = new JSONArray(mdetail);
				for(int i=0;i<mdetailArray.length();i++){
					JSONObject j = mdetailArray.getJSONObject(i);
					mItem item = new mItem();
					
					
					if(j.has("mcid")){
						item.useId =j.getString("mcid");
					}
					if(j.has("truename")){
						item.name = j.getString("truename");
					}

					if(j.has("age")){
						item.age = j.getString("age");
					}

					if(j.has("gender")){
						item.gender = Utils.GetJudgeGender(j.getString("gender"));
					}
					if(j.has("get_flag")){
						item.getFlag = j.getInt("get_flag");
					}
					if(j.has("mobilephone")){
						item.useTelephone = j.getString("mobilephone");
					}

					if(j.has("service_state")){
						item.service_state=j.getString("service_state");
					}

					if(j.has("defaultimg")){
						item.headPic = UtilsTool.getFinalPicUrl(j.getString("defaultimg"));
					}

					if(j.has("label")){
						String m_label = j.getString("label");
						JSONArray tagArray = new JSONArray(m_label);

						// Only the first three tags are kept, both in label1..label3 and in the
						// label list; more tags are ignored.
						if(tagArray.length()>=1)
						{
							item.label1 = tagArray.getString(0);
							item.label.add(tagArray.getString(0));
						}
						if(tagArray.length()>=2)
						{
							item.label2 = tagArray.getString(1);
							item.label.add(tagArray.getString(1));
						}
						if(tagArray.length()>=3)
						{
							item.label3 = tagArray.getString(2);
							item.label.add(tagArray.getString(2));
						}
					}
					mListItems.add(item);
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Backs the member list. Rows below mListItems.size() are members, and the one extra row
	 * counted when mLoadingFlag is set is a loading indicator.
	 */
	public class MyAdapter extends  BaseAdapter{

		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mLoadingFlag ? mListItems.size()+1 : mListItems.size();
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
		public View getView(final int position, View itemView, ViewGroup parent) {

			// Positions at or past the item count can only be the loading row.
			if(position < mListItems.size()){
				ItemView mItemView = null;
				// A recycled view is reused only if its tag is an ItemView; loading rows carry a
				// null tag, so they are never reused as member rows.
				if(itemView != null && itemView.getTag() != null && itemView.getTag().getClass() == ItemView.class)
					mItemView = (ItemView)itemView.getTag();
				else{
					mItemView = new ItemView();
					itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.searchmembers_item, null);

					mItemView.mHeadImg = (CircularImage)itemView.findViewById(R.id.usericon_image);
					mItemView.mNameTv = (TextView) itemView.findViewById(R.id.tv_name);
					mItemView.mSexTv = (TextView) itemView.findViewById(R.id.tv_sex);
					mItemView.mAgeTv = (TextView) itemView.findViewById(R.id.tv_age);

					mItemView.tagLayout = (RelativeLayout)itemView.findViewById(R.id.tagLayout);
					mItemView.mLabelTv1 = (TextView) itemView.findViewById(R.id.tv_tag1);
					mItemView.mLabelTv2 = (TextView) itemView.findViewById(R.id.tv_tag2);
					mItemView.mLabelTv3 = (TextView) itemView.findViewById(R.id.tv_tag3);
					
					mItemView.mTjlyTv=(TextView) itemView.findViewById(R.id.tv_tjly);
					
					mItemView.view3=itemView.findViewById(R.id.view3);
					mItemView.view1 = itemView.findViewById(R.id.view1);
					mItemView.view2 = itemView.findViewById(R.id.view2);
					itemView.setTag(mItemView);
				}
				// On OutOfMemoryError the memory cache is cleared and an empty URI is shown, which
				// shows the placeholder from mOptions.
				try {
					ImageLoader.getInstance().displayImage(mListItems.get(position).headPic, mItemView.mHeadImg, mOptions);
				} catch (OutOfMemoryError e) {  
		    System.gc();  
		    ImageLoader.getInstance().clearMemoryCache();  
		    ImageLoader.getInstance().displayImage("", mItemView.mHeadImg, mOptions);  
		}  
				mItemView.mNameTv.setText(mListItems.get(position).name);
				mItemView.mSexTv.setText(mListItems.get(position).gender);
				mItemView.mAgeTv.setText(mListItems.get(position).age+"岁");
				mItemView.mTjlyTv.setVisibility(View.VISIBLE);
				// Any service_state other than "1", including the default "0", shows "开始服务".
				if(mListItems.get(position).service_state.equals("1"))
				{
					mItemView.mTjlyTv.setText("服务中");
				}
				else
				{
					mItemView.mTjlyTv.setText("开始服务");
				}
				
				if(!TextUtils.isEmpty(mListItems.get(position).label1)){
					mItemView.mLabelTv1.setVisibility(View.VISIBLE);
					mItemView.mLabelTv1.setText(mListItems.get(position).label1);
				}else{
					mItemView.mLabelTv1.setVisibility(View.GONE);
				}
				// Estimated width: dip2px(15) per character of label1 plus fixed gaps of 8+10+8,
				// plus label2's characters. If dip2px returns 30, labels of 2 and 3 characters
				// give 86+90=176 < 255, so label2 shows.
				if(!(TextUtils.isEmpty(mListItems.get(position).label2))){
					//前面标签的宽度加上本标签的宽度不超过tagWidth时才显示
					int strLen=Integer.valueOf(Utils.dip2px(15f, getApplicationContext()))
							*(mListItems.get(position).label1.length())+8+10+8;
					int str1Len=Integer.valueOf(Utils.dip2px(15f, getApplicationContext()))
							*(mListItems.get(position).label2.length());
					if((strLen+str1Len)<tagWidth){
						mItemView.mLabelTv2.setVisibility(View.VISIBLE);
					mItemView.mLabelTv2.setText(mListItems.get(position).label2);
					}else{
						mItemView.mLabelTv2.setVisibility(View.GONE);
					}
				}else{
					mItemView.mLabelTv2.setVisibility(View.GONE);
				}
				// Sums all three labels with 18 added after each of the first two; with a
				// per-character width of 30 and lengths 2, 2, 2 this gives 78+78+60=216, so label3
				// shows.
				if(!(TextUtils.isEmpty(mListItems.get(position).label3))){
					int strLen=Integer.valueOf(Utils.dip2px(15f, getApplicationContext()))
							*(mListItems.get(position).label1.length())+8+10;
					int str1Len=Integer.valueOf(Utils.dip2px(15f, getApplicationContext()))
							*(mListItems.get(position).label2.length())+8+10;
					int str2Len=Integer.valueOf(Utils.dip2px(15f, getApplicationContext()))
							*(mListItems.get(position).label3.length());
					if((strLen+str1Len+str2Len)<tagWidth){
						mItemView.mLabelTv3.setVisibility(View.VISIBLE);
					mItemView.mLabelTv3.setText(mListItems.get(position).label3);
					}else{
						mItemView.mLabelTv3.setVisibility(View.GONE);
					}
				}else{
					mItemView.mLabelTv3.setVisibility(View.GONE);
				}
				// The top divider appears only on the first row, and the last member row swaps
				// view1 for view2.
				if(position==0)
				{
					mItemView.view3.setVisibility(View.VISIBLE);
				}
				else
				{
					mItemView.view3.setVisibility(View.GONE);
				}
				if(position == mListItems.size() - 1){
					mItemView.view1.setVisibility(View.GONE);
					mItemView.view2.setVisibility(View.VISIBLE);
				}
				else{
					mItemView.view1.setVisibility(View.VISIBLE);
					mItemView.view2.setVisibility(View.GONE);
				}
			}else{
				// The loading row is inflated fresh each time and tagged null so it is not
				// mistaken for a member row.
				itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
				itemView.setTag(null);
			}
			return itemView;
		}
	}
	/**
	 * One parsed member. Missing JSON keys leave the empty-string defaults, and service_state
	 * defaults to "0" (not in service).
	 */
	public class mItem{
		public String name = "";
		public String headPic = "";
		public String gender = "";
		public String age = "";
		public String label1 = "";
		public String label2 = "";
		public String label3 = "";
		public String useId = "";
		public int getFlag = 0;
		public String useTelephone = "";
		public String service_state="0";
		public boolean hasMeasured = false;
		public List<String> label = new ArrayList<String>();
	}
	
	/**
	 * Holds an inflated loading_item view; its visibility is set to GONE when paging ends or the
	 * search is cleared.
	 */
	private class FooterView {
		public View mFooterView;
		public FooterView(){
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
		}
	}
	/**
	 * View holder kept in a member row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ItemView {
		public CircularImage mHeadImg;//用户头像
		public TextView mNameTv;
		public TextView mSexTv;//性别
		public TextView mAgeTv;//年龄
		public RelativeLayout tagLayout;//*标签
		public TextView mLabelTv1;//标签1
		public TextView mLabelTv2;//标签2
		public TextView mLabelTv3;//标签3
		public TextView mTjlyTv;//服务状态
		public View view1;
		public View view2;
		public View view3;
	}
	/**
	 * Hides the keyboard before closing, so the back arrow and other finish() calls do not leave
	 * it open.
	 */
	@Override
	public void finish() {
		closeKoard(getApplication());
		super.finish();
	}
}
