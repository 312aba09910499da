/*
 * Shows one customer's purchase history as a pull-to-refresh list: one row per purchase with its
 * drugs nested inside, under a summary header with the purchase count, the average amount and a
 * store-visit arrow. init first parses a cached page file, a pull-down restarts at page 1, and
 * stopping the scroll at the bottom fetches the next page. Every page goes through parseJson,
 * which fills the header and appends to the shared mDrugHistoryList that the adapter reads. The
 * fields mNewPage, mTotalPage, mLoadingFlag and mRefresh decide when another request may start.
 * Tapping a drug opens a reminder screen, and its result updates that drug's reminder label.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.Http;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientBuyHistoryFragment extends Fragment 
{	
	PullToRefreshListView mListview;	
	
	/**
	 * Next page number to request; it is reset to 1 on pull-down and incremented only after a page
	 * parses successfully.
	 */
	private int mNewPage = 1;
	
	/**
	 * Page count taken from the response key "pagetotal"; scroll paging stops once mNewPage
	 * exceeds it.
	 */
	public int mTotalPage = 1;
	
	/**
	 * While true, the adapter reports one extra loading row after the purchase rows.
	 */
	private Boolean mLoadingFlag = false;
	
	/**
	 * Gate for scroll paging: the scroll listener sets it false before requesting a page, and
	 * every success or failure sets it back to true.
	 */
	private Boolean mRefresh = true;
	
	/**
	 * Handle of the current download, kept so that a new request can cancel it.
	 */
	private HttpHandler<File> mBuyHistoryHandler;
	
	/**
	 * Purchases gathered across loaded pages; only a page-1 network response clears it.
	 */
	private ArrayList<DrugHistory>mDrugHistoryList = new ArrayList<DrugHistory>();	
	
	
	private String mVersion;
	
	private String userid;
	
	private LinearLayout drughistoryHeader;
	
	private TextView tv_buynum;
	
	private TextView tv_arvmoney;
	
	private ListView listView;
	
	private RelativeLayout nohistory_layout;
	
	private String mBuyNum = "";
	
	private String mArv_money ="";
	
	protected boolean setRefreshing = false;
	
	private String mcid = "";
	
	private String clientName = "";
	
	private String mPicUrl = "";//顾客图片
	
	public ClientBuyHistoryFragment()
	{
	}
	
	/**
	 * The values go into the fields and also into the arguments Bundle, because onActivityCreated
	 * reloads them from the arguments, and that is where they survive when the fragment is
	 * recreated through the empty constructor.
	 */
	public ClientBuyHistoryFragment(String cid,String cName,String picUrl)
	{
		mcid = cid;
		clientName = cName;
		mPicUrl = picUrl;
		Bundle args = new Bundle();
		args.putString("cid", cid);
		args.putString("cName", cName);
		args.putString("picUrl", picUrl);
		setArguments(args);
	}
	
	private DisplayImageOptions mOptions;
	
	private int is_up;//是否进店:1:有进店 0:未进店
	
	private ImageView iv_uparrow;
	
	private DrugHistoryAdapter myAdapter;
	
	private FooterView mFooterItem;
	
	/**
	 * Set when a drug row is tapped, together with the next two fields, so that onActivityResult
	 * knows which purchase, which drug and which label to update.
	 */
	private int clickDrugHistoryPosition;
	
	private int clickDrugPosition;
	
	private TextView clickTextRemind;
	
	protected static final int REQUEST_EATSTATE = 100;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Logs an analytics event each time the view is built.
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "CDWithTab2");
		return inflater.inflate(R.layout.fragment_client_buyhistory, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getArguments()!=null)
		{
			mcid = getArguments().getString("cid");
			clientName = getArguments().getString("cName");
			mPicUrl = getArguments().getString("picUrl");
		}
		
		// The stored user id is sent as member_phone in the request URL, so a missing entry sends
		// an empty value.
		SharedPreferences userinfo = ((ClientDetailPager)getActivity()).getSharedPreferences("userid", Context.MODE_PRIVATE);
		userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		
		mVersion = Utils.getVersion(((ClientDetailPager)getActivity()));

		// Thumbnail options: one drawable serves while loading, for an empty URI and on failure,
		// and RGB_565 uses two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loaderdrug98)  
		.showImageForEmptyUri(R.drawable.loaderdrug98)  
		.showImageOnFail(R.drawable.loaderdrug98)  
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); 
		
		// init calls getView(), so it must run here, after onCreateView has returned the layout.
		init();
	}

	private void init()
	{
		nohistory_layout = (RelativeLayout)getView().findViewById(R.id.nodrughistory_layout);
		mListview = (PullToRefreshListView)getView().findViewById(R.id.listview);
		// Only pull-down refresh is enabled; later pages come from the scroll listener below
		// instead of a pull-up.
		mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		ILoadingLayout labels = mListview.getLoadingLayoutProxy(true, false);  
		labels.setPullLabel("下拉获取最新信息");// 刚下拉时，显示的提示  
		labels.setReleaseLabel("松开更新	");// 释放后显示的提示  
		labels.setRefreshingLabel("正在加载最新信息");// 刷新时
		
		
		if (mFooterItem != null) {
			mListview.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
		}
		
		mFooterItem = new FooterView();
		// The summary header is inflated here but is only attached by parseJson once a purchase
		// has been parsed.
		drughistoryHeader = (LinearLayout)((ClientDetailPager)getActivity()).getLayoutInflater().inflate(R.layout.drughistory_headview, null);
		tv_buynum = (TextView)drughistoryHeader.findViewById(R.id.tv_buynum);
		tv_arvmoney = (TextView)drughistoryHeader.findViewById(R.id.tv_arvmoney);
		iv_uparrow = (ImageView)drughistoryHeader.findViewById(R.id.iv_uparrow);
		listView = mListview.getRefreshableView();
		myAdapter = new DrugHistoryAdapter();
		mListview.setAdapter(myAdapter);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mFooterItem.mFooterView.setVisibility(View.GONE);
				mNewPage = 1;
				mRefresh = true;
				mLoadingFlag = false;
				mTotalPage = 1;
				BuyHistoryDownload();
			
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only when scrolling stops with the last row visible. For example,
				// with pagetotal 3, page 3 succeeding leaves mNewPage at 4, so a later scroll only
				// hides the footer; otherwise the gate closes and the next page is fetched.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 if (view.getLastVisiblePosition() == view.getCount()-1) {
						view.setSelection(view.getCount()-1);
						if (mRefresh) {
							if (mTotalPage < mNewPage) {
								mFooterItem.mFooterView.setVisibility(View.GONE);
								
							} else {
								mRefresh = false;
								BuyHistoryDownload();
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Fills the list from the cached copy of the current page before any network call; for cid
		// "42" on page 1 the file is "42buydrughistory1.json". parseJson must run after the header
		// views above are found, because it writes into them.
		if(parseJson(Utils.getContentFromCacheFile(mcid+"buydrughistory"+mNewPage+".json",((ClientDetailPager)getActivity()))))
		{		
			mLoadingFlag = false;
			myAdapter.notifyDataSetChanged();
			
		}
	}
	
	
   private void BuyHistoryDownload()
    {   	 
         // Cancelling the previous handle keeps only one history request running, so an older page
         // cannot arrive after a newer one.
         if(mBuyHistoryHandler!=null)
         {
             mBuyHistoryHandler.cancel();
         }
        
         // The URL carries the user id, app version, customer id and page number, and the same
         // file-name pattern that init reads from is passed along.
         mBuyHistoryHandler =  Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=drug_history&member_phone="+userid+"&version="+mVersion+"&mcid="+mcid+"&nowpage="+mNewPage,mcid+"buydrughistory"+mNewPage+".json",((ClientDetailPager)getActivity()),
        		 new RequestCallBack<String>()
		{     		 
			
		 @Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The callback can arrive after the fragment has been detached; returning early avoids
			// touching views and casting a null activity.
			if (getActivity() == null) {
				return;
			}
			  // Page 1 means a fresh load, so earlier rows, including any parsed from the cache,
			  // are dropped before this page is appended.
			  if(mNewPage==1){
	 			   mDrugHistoryList.clear();
			  }
			 String result = responseInfo.result;
			 
			    // Both checks must pass; parseJson appends rows and updates the header as it goes.
			    if(MainActivityNew.isJson(result+ "")&&parseJson(result+""))
				 {							
					 setRefreshing=true;
					 
					 if(mDrugHistoryList.size()==0)
			  		 {
			  			mListview.setVisibility(View.GONE);
			  			nohistory_layout.setVisibility(View.VISIBLE);
			  		 }
			  		 else
			  		 {
			  			mListview.setVisibility(View.VISIBLE);
			  			nohistory_layout.setVisibility(View.GONE);
			  		 }
					 // This is evaluated before mNewPage is incremented. With pagetotal 3, page 1
					 // gives 3 > 1, so a loading row shows; page 3 gives false, and the loading
					 // row goes away.
					 mLoadingFlag = mTotalPage > mNewPage;
					 myAdapter.notifyDataSetChanged();	
					 mRefresh = true;
			         mNewPage++;
					 mListview.onRefreshComplete();
				 }
			    else
			    {
			    	// On content that does not parse, mNewPage stays the same, so the next scroll
			    	// requests the same page again.
			    	myAdapter.notifyDataSetChanged();
			    	mRefresh = true;
			    	mListview.onRefreshComplete();
			    }
			    
			    ((ClientDetailPager)getActivity()).cancelHandler(mBuyHistoryHandler);
		}
		
			
		 
		@Override
		public void onFailure(HttpException error, String msg) {
			if (getActivity() == null) {
				return;
			}
			// On failure the gate reopens and mNewPage is kept, so the next scroll to the bottom
			// retries the same page.
			mRefresh = true;
			mListview.onRefreshComplete();
			if(mDrugHistoryList.size()==0)
			{
				mListview.setVisibility(View.GONE);
				nohistory_layout.setVisibility(View.VISIBLE);
			}
			else
			{			
				mListview.setVisibility(View.VISIBLE);
				nohistory_layout.setVisibility(View.GONE);
			}
			 ((ClientDetailPager)getActivity()).cancelHandler(mBuyHistoryHandler);
		}

	});

    
   }

   /**
    * Parses one page into the header views and mDrugHistoryList, appending rather than replacing.
    * Each key is optional, and a missing key leaves the earlier value in place. The method returns
    * true for any valid JSON, even without "detail". A JSONException returns false, but rows
    * appended before the exception stay in the list.
    */
   public boolean parseJson(String result)
   {
	   try {
		JSONObject json = new JSONObject(result);
		if(json.has("pagetotal"))
		{
			mTotalPage = json.getInt("pagetotal");
		}
		
		if(json.has("buy_num"))
		{
			mBuyNum = json.getString("buy_num");
			tv_buynum.setText(mBuyNum+"次");
		}
		
		if(json.has("arv_money"))
		{
			mArv_money = json.getString("arv_money");
			tv_arvmoney.setText("¥"+mArv_money);
		}
		
		if(json.has("is_up"))
		{
			is_up = json.getInt("is_up");
			
			// is_up values other than 1 and 0 leave the previous icon.
			if(is_up==1)
			{
				iv_uparrow.setImageResource(R.drawable.gouylsl);	
			}
			else if(is_up==0)
			{
				iv_uparrow.setImageResource(R.drawable.gouylsh);
			}
			
		}
		
		
		if(json.has("detail"))
		{
			// "detail" is read as text and then parsed again, so both a JSON array and a string
			// holding one are accepted.
			String detail = json.getString("detail");
			JSONArray array = new JSONArray(detail);
			for(int i=0;i<array.length();i++)
			{
				JSONObject json2 = array.getJSONObject(i);
				DrugHistory dh = new DrugHistory();
				
				if(json2.has("trade_time"))
				{
					dh.trade_time = json2.getString("trade_time");
				}
				
				if(json2.has("pay_money"))
				{
					dh.pay_money = json2.getString("pay_money");
				}
				
				if(json2.has("buy_list"))
				{
					String buy_list = json2.getString("buy_list");
					JSONArray array2 = new JSONArray(buy_list);
					
					for(int j=0;j<array2.length();j++)
					{
						JSONObject json3 = array2.getJSONObject(j);
						Drug drug = new Drug();
						if(json3.has("goodsid"))
						{
							drug.drugid = json3.getString("goodsid");
						}
						
						if(json3.has("drug_id"))
						{
							drug.drug_id = json3.getString("drug_id");
						}
						
						if(json3.has("goodsname"))
						{
							drug.drugname = json3.getString("goodsname");
						}
						
						if(json3.has("default_img"))
						{
							drug.drugpic = json3.getString("default_img");
						}
						
						if(json3.has("detailurl"))
						{
							drug.detailurl = json3.getString("detailurl");
						}
						
						if(json3.has("buy_num"))
						{
							drug.buy_num = json3.getString("buy_num");
						}
						
						if(json3.has("eatstate"))
						{
							drug.eatstate = json3.getString("eatstate");
						}
					
						// Drugs keep the server's order, and a collapsed row shows the first two
						// of them.
						dh.drugsList.add(drug);
					}
					
				}
				
				
				mDrugHistoryList.add(dh);
				
				if(mDrugHistoryList.size()==0)
				{
					listView.removeHeaderView(drughistoryHeader);
				}
				else
				{	
					// The header is added only while the list reports exactly one header view.
					// After it is added the count becomes two, so later purchases and pages do not
					// add it again. It is also made unselectable.
					if(listView.getHeaderViewsCount()==1)
					{
						listView.addHeaderView(drughistoryHeader,null,false);
					}
				}
			
			}
				
			
			
		}
		
		
		
		return true;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	   return false;
   }

   /**
    * Holds a loading-row view; the refresh and scroll listeners hide it when paging ends or
    * restarts.
    */
   private class FooterView {

		public FooterView() {
			mFooterView = LayoutInflater.from(((ClientDetailPager)getActivity())).inflate(R.layout.loading_item, null);
		}

		public View mFooterView;
	}
   
   public class DrugHistoryAdapter extends BaseAdapter
   {
	@Override
	  public int getCount() {
		// For example, 10 purchases with more pages pending give 11 rows, the last being the
		// loading row.
		return mLoadingFlag ? mDrugHistoryList.size() + 1 : mDrugHistoryList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
		        
		if(position < mDrugHistoryList.size()) {
			 ViewHolder viewHolder;
			 // A recycled view is reused only if its tag is a ViewHolder; loading rows are tagged
			 // null, so they are never bound as purchases. removeAllViews clears drug rows from
			 // the previous position, because showDrugItem adds new ones on every bind.
			 if(convertView != null && convertView.getTag() != null && convertView.getTag().getClass()==ViewHolder.class)
			 {
				  viewHolder = (ViewHolder)convertView.getTag();
				  viewHolder.ll_drug_container.removeAllViews();
			 }
			 else
			 {
				  viewHolder = new ViewHolder();		  		               
				  
			      convertView = LayoutInflater.from(((ClientDetailPager)getActivity()).getApplicationContext()).inflate(
				            R.layout.drughistory_item, null);
			      viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			      viewHolder.tv_money = (TextView)convertView.findViewById(R.id.tv_money);
			      viewHolder.ll_drug_container = (LinearLayout)convertView.findViewById(R.id.ll_drug_container);
			      viewHolder.tv_expand = (TextView)convertView.findViewById(R.id.tv_expand);
			      viewHolder.iv_expand = (ImageView)convertView.findViewById(R.id.iv_expand);
			      viewHolder.rl_expand = (RelativeLayout)convertView.findViewById(R.id.rl_expand);				         
			       
			      convertView.setTag(viewHolder);
			}
			 
			viewHolder.tv_time.setText(mDrugHistoryList.get(position).trade_time);
			viewHolder.tv_money.setText("¥"+mDrugHistoryList.get(position).pay_money);
			
			int drugSize = mDrugHistoryList.get(position).drugsList.size();
			
			// A purchase with at most two drugs shows all of them and hides the expand control. A
			// longer purchase shows its first two drugs with the arrow while collapsed, and all
			// drugs with the text while expanded.
			if(drugSize<=2)
			{		
				
				viewHolder.rl_expand.setVisibility(View.GONE);
				showDrugItem(position,drugSize,drugSize,viewHolder);
				
			}
			else
			{
				viewHolder.rl_expand.setVisibility(View.VISIBLE);
				if(!mDrugHistoryList.get(position).isExpand)
				{
					viewHolder.tv_expand.setVisibility(View.GONE);
					viewHolder.iv_expand.setVisibility(View.VISIBLE);
					showDrugItem(position,drugSize,2,viewHolder);
				}
				else if(mDrugHistoryList.get(position).isExpand)
				{
					viewHolder.tv_expand.setVisibility(View.VISIBLE);
					viewHolder.iv_expand.setVisibility(View.GONE);
					showDrugItem(position,drugSize,drugSize,viewHolder);
					
				}
				
				// The expanded state is kept on the DrugHistory and not on the view, so it
				// survives recycling. notifyDataSetChanged rebinds the row with the new drug
				// count.
				viewHolder.rl_expand.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						
							if(!mDrugHistoryList.get(position).isExpand)
							{
								mDrugHistoryList.get(position).isExpand = true;
								myAdapter.notifyDataSetChanged();
								
							}
							else if(mDrugHistoryList.get(position).isExpand)
							{
								mDrugHistoryList.get(position).isExpand = false;
								myAdapter.notifyDataSetChanged();
								
							}
						
						
					}
				});
				
				
			}
		}
		else
		{
			// A position past the data is the loading row, and it is inflated new each time.
			convertView = LayoutInflater.from(((ClientDetailPager)getActivity()).getApplicationContext()).inflate(R.layout.loading_item, null);
			
			convertView.setTag(null);
		}
			 
		  return convertView;
		}
	  
  }
   
   class ViewHolder
   {
	   public TextView tv_time;
	   public TextView tv_money;
	   public LinearLayout ll_drug_container;
	   public TextView tv_expand;
	   public ImageView iv_expand;
	   public RelativeLayout rl_expand;
   }
	  
/**
 * Inflates showSize drug rows for the purchase at position into the holder's container. Each row
 * shows the image, name, quantity and reminder label. totalSize only decides whether the last row
 * gets a bottom line.
 */
protected void showDrugItem(final int position,int totalSize, int showSize,ViewHolder viewHolder)
   {
	   for(int i=0;i<showSize;i++)
       {
    	   final int drugIndex = i; 
	       final RelativeLayout drugitem = (RelativeLayout)LayoutInflater.from(((ClientDetailPager)getActivity()).getApplicationContext()).inflate(R.layout.druginfo_item, null,false);
		   ImageView iv_drug = (ImageView)drugitem.findViewById(R.id.iv_drug);
		   final TextView tv_drugname = (TextView)drugitem.findViewById(R.id.tv_drugname);
		   TextView tv_drugnum = (TextView)drugitem.findViewById(R.id.tv_drugnum);
		   final TextView tv_remind = (TextView)drugitem.findViewById(R.id.tv_remind);
		   
		   drugitem.findViewById(R.id.topline);
		   View bottomline = drugitem.findViewById(R.id.bottomline);
		   
		   try   
		  {   
			   // On OutOfMemoryError it asks for garbage collection and empties the loader's
			   // memory cache before a second display call, so binding carries on instead of
			   // crashing.
			   ImageLoader.getInstance().displayImage(mDrugHistoryList.get(position).drugsList.get(i).drugpic, iv_drug,mOptions);
		  }   
		   catch(OutOfMemoryError err)   
		  {   
			   System.gc();    
			   ImageLoader.getInstance().clearMemoryCache(); 
			   ImageLoader.getInstance().displayImage("", iv_drug,mOptions);
		  }   
		  tv_drugname.setText(mDrugHistoryList.get(position).drugsList.get(i).drugname);
		  tv_drugnum.setText(mDrugHistoryList.get(position).drugsList.get(i).buy_num);
		  String eatstate = mDrugHistoryList.get(position).drugsList.get(i).eatstate;
		  // eatstate "0" gives "设置提醒" and "1" gives "修改提醒". Any other value, including null, keeps
		  // the label text from the layout.
		  if ("0".equals(eatstate)) {
			  tv_remind.setText("设置提醒");
		  }
		  else if("1".equals(eatstate)){
			  tv_remind.setText("修改提醒");
		  }
	
		  drugitem.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// The result arrives later in onActivityResult, so the tapped purchase, drug
					// index and label are remembered here. The drug's drug_id and name go to the
					// reminder screen.
					clickDrugHistoryPosition = position;
					clickDrugPosition = drugIndex;
					clickTextRemind = tv_remind;
					
					Intent intent = new Intent(getActivity(),CustomerRemindActivity.class); 
					intent.putExtra("com.solrenix.app.CustomerRemindActivity.cid", mcid);
					intent.putExtra("com.solrenix.app.CustomerRemindActivity.cus", clientName);
					intent.putExtra("com.solrenix.app.CustomerRemindActivity.picurl", mPicUrl);
					intent.putExtra("com.solrenix.app.CustomerRemindActivity.did", mDrugHistoryList.get(position).drugsList.get(drugIndex).drug_id);
					intent.putExtra("com.solrenix.app.CustomerRemindActivity.nameid", mDrugHistoryList.get(position).drugsList.get(drugIndex).drugname);
					intent.putExtra("com.solrenix.app.CustomerRemindActivity.wherecome", true);
					startActivityForResult(intent, REQUEST_EATSTATE);
				}
		  });
		  
		  // The bottom divider appears only under the last drug of a purchase with at most two
		  // drugs.
		  if(totalSize<=2&&i==showSize-1)
		  {
			  bottomline.setVisibility(View.VISIBLE);
		  }

		  viewHolder.ll_drug_container.addView(drugitem);
	   } 
		   
   }
   
   
   
   /**
    * One purchase: its time, amount and drugs, plus the expand flag that the row's expand control
    * toggles.
    */
   public class DrugHistory
   {
	   public String trade_time="";
	   public String pay_money="";
	   public ArrayList<Drug> drugsList = new ArrayList<Drug>();
	   public boolean isExpand = false;
   }
   
   public class Drug
   {
	   public String drugid="";
	   public String drugname="";
	   public String drugpic="";
	   public String buy_num="";
	   public String eatstate;
	   public String detailurl="";
	   public String drug_id="";
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   	super.onActivityResult(requestCode, resultCode, data);
   	// Only result code 1 with bln_IsXiu true changes anything: the remembered drug is marked "1"
   	// and the tapped label is updated in place, with no reload.
   	if (requestCode==REQUEST_EATSTATE&&resultCode==1) {
   		boolean mIsXiu = data.getBooleanExtra("bln_IsXiu", false);
			if (mIsXiu) {
				mDrugHistoryList.get(clickDrugHistoryPosition).drugsList.get(clickDrugPosition).eatstate = "1";
				clickTextRemind.setText("修改提醒");
			}
		}
	}
}
