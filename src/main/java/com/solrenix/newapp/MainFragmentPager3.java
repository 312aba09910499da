/*
 * Shows the signed-in user's income, points balance, latest exchange record and the gift
 * catalogue, and opens the activities that spend points. Data arrives in a fixed chain: refresh()
 * starts the exchange-record download, its success starts the user-info download, and that success
 * starts the gift-list download. Each response is saved to the app's files directory, read back
 * from there, parsed into fields, then written into views. The host activity is either
 * MainActivityPager or GiftActivity, chosen by the blnParentClass argument, and nearly every
 * method branches on it to cast getActivity() and pick its loading UI. Results from the launched
 * activities adjust the shown income and points locally, without another download.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.LoadingDialog;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentPager3 extends Fragment
{
	
	private static final String API_HOST = "http://api.appserver.example/";
	/**
	 * The record and user-info paths end in "member_phone=", and mUsername is appended to them to
	 * form the request.
	 */
	public static final String EXCHANGERECORD = "wap/w.php?action=piaoru&member_phone=";
	public static final String GIFTURL = "wap/w.php?action=goods_list";
	public static final String CASHURL = "wap/w.php?action=member_info&member_phone=";
	public static final String GIFTITEMURL = "/credit.php?action=goods&goods_id=";
	private View contactsLayout;
	private RelativeLayout integralpay_layout;
	private Intent mLevelinfoActivityIntent;
	private HttpHandler mExchangeHandler,mCashHandler;
	private String mAddIncome = "";
	private View mTopView;
	/**
	 * SharedPreferences file in which parseExchangeRecordJson looks up the "recordred" value.
	 */
	public static final String RED_PRIVATE = "marksp";

	private Boolean mKeyDownMark = false;
	private DisplayImageOptions mOptions;
	private TextView mHaveScore,mIncome;
	private LinearLayout mGiftitem;
	/**
	 * Gift entries from the last parsed gift list; a gift view's tag is an index into this list,
	 * so views and list must come from the same parse.
	 */
	private ArrayList<mGift> mGiftItemList = new ArrayList<mGift>();
	private HttpHandler mGiftHandler;
	private String mUsername;
	private int mGiftItemNum = 0;
	private ImageView mProgressbarLayout;
	/**
	 * Raw user-info fields from parseCashJson; setCashInfo shows them only when all four are
	 * non-empty.
	 */
	private UserCash mUserCash = new UserCash();
	/**
	 * Set true when each download succeeds; the loading UI is hidden only in the gift callback
	 * once both are true.
	 */
	private boolean isCashFinish = false,isGiftFinish = false;
	/**
	 * Income as integer text; onActivityResult parses it with Integer.valueOf, so a decimal or
	 * empty value there throws NumberFormatException.
	 */
	public String mIcomeString = "";
	private String mRemainString = "";
	/**
	 * Points balance as text; it stays empty until user info loads, and every click handler treats
	 * empty as "still loading" and shows a wait toast instead of opening an activity.
	 */
	public String mHaveString = "";
	private RelativeLayout mMoneyExchange, mPhonePay;
	/**
	 * Member level from user info; exactly "0" sends every action to the level-info screen. Its
	 * default "" is not "0", so before loading a click falls through to the wait toast.
	 */
	private String mMemberLevel = "";
	/**
	 * Replaced by the server's "flag" value and compared with the stored "recordred" value to
	 * decide whether the record marker is shown.
	 */
	public String mFlag = "123";
	private MarqueeTextView mRecordInfo;
	private String mRecordString = "";
	private View mRecordBorder;

	private String mRedMark = "";
	public SharedPreferences mMarkSP;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_GIFT = 15;
	public static final int REQUEST_EXCHANGE = 16;
	public static final int REQUEST_INTERADRAW = 17;
	public static final int REQUEST_PAYPHONE = 14;

	/**
	 * Result codes expected from the launched activities; the points-draw case instead expects
	 * REQUEST_INTERADRAW as its result code.
	 */
	public static final int RESULT_GIFT = 12;
	public static final int RESULT_EXCHANGE = 13;
	public static final int RESULT_PAYPHONE = 11;

	public static final String COSTSCORE = "com.solrenix.app.scoreactivity.costscore";
	/**
	 * True when hosted by MainActivityPager, false for GiftActivity; the host must match this flag
	 * or the casts throw ClassCastException.
	 */
	private boolean mBlnParentClass = true;
	private View mArrowView;
	/**
	 * The fragment must be created through this factory, because onCreateView reads the flag from
	 * getArguments() and would fail on a fragment with no arguments.
	 */
	public static final MainFragmentPager3 newInstance(boolean blnParentClass) 
	{
		MainFragmentPager3 f = new MainFragmentPager3();
        Bundle bundle = new Bundle();
        bundle.putBoolean("blnParentClass",blnParentClass);
        f.setArguments(bundle);
        return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		contactsLayout = inflater.inflate(R.layout.main_pager3, container, false);
		// The flag is read here so it is set before onActivityCreated and every later callback
		// branches on it.
		mBlnParentClass = getArguments().getBoolean("blnParentClass");
		return contactsLayout;	
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// init must run before refresh, because refresh uses mTopView and mProgressbarLayout,
		// which init looks up. With a MainActivityPager host, refresh is not called here, so other
		// code must call it before any data appears.
		init();
		if(!mBlnParentClass)
			refresh();
	}

	//控件加载，从json文件中重新读取数据显示
	public void refresh()
	{
		// The MainActivityPager host shows the in-layout top view with an animated progress image;
		// the GiftActivity host shows a LoadingDialog instead.
		if(mBlnParentClass)
		{
			mTopView.setVisibility(View.VISIBLE);
			// Making the view clickable lets it consume taps that land on it while loading.
			mTopView.setClickable(true);
			mProgressbarLayout.setVisibility(View.VISIBLE);
			AnimationDrawable anim = (AnimationDrawable)  mProgressbarLayout.getBackground();
            anim.start();
		}
		else
		{
			LoadingDialog.newInstance(getActivity()).show(true, true);
		}
		// The user id (used as the phone parameter) is read from preferences each refresh; an
		// empty value still sends the requests with an empty parameter.
		mUsername = UtilsTool.applicationContext.getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		if(mBlnParentClass)
			mLevelinfoActivityIntent = new Intent((MainActivityPager)this.getActivity(),LevelinfoActivity.class);
		else
			mLevelinfoActivityIntent = new Intent((GiftActivity)this.getActivity(),LevelinfoActivity.class);
		// Cancelling the old handlers stops a previous chain from running its callbacks alongside
		// the new one.
		if(mGiftHandler != null)
			mGiftHandler.cancel();
		if(mCashHandler != null)
			mCashHandler.cancel();
		if(mExchangeHandler != null)
			mExchangeHandler.cancel();
		// When a gift has an empty thumbnail URL, or its image fails to load, the loader drawable
		// is shown; setData's out-of-memory fallback relies on the empty-URL case.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mGiftItemNum = 0;
		// Only the first download starts here; the other two are started by the success callbacks
		// before them.
		startExchangeDownload();
	
	}
	
	/**
	 * Finds the views and sets the three action listeners; it needs the inflated view, so it runs
	 * from onActivityCreated.
	 */
	private void init()
	{
		mRecordInfo = (MarqueeTextView) getView().findViewById(R.id.recordinfo_text);
		mRecordBorder = getView().findViewById(R.id.recordinfo_border);
		mTopView = getView().findViewById(R.id.topView);
		mIncome = (TextView) getView().findViewById(R.id.income_text);
		mHaveScore = (TextView) getView().findViewById(R.id.score);
		mGiftitem = (LinearLayout) getView().findViewById(R.id.giftitem);
		mMoneyExchange = (RelativeLayout) getView().findViewById(R.id.rmbexchange_layout);
		mPhonePay = (RelativeLayout) getView().findViewById(R.id.phonepay_layout);
		integralpay_layout = (RelativeLayout) this.getView().findViewById(R.id.integralpay_layout);
		integralpay_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Gate shared by all actions: level "0" goes to level info, an empty balance shows
				// the wait toast, and otherwise the balance is passed as an extra.
				if(!mMemberLevel.equals("0"))
				{
					if(!TextUtils.isEmpty(mHaveString))
					{
						if(mBlnParentClass)
						{
							Intent intent = new Intent((MainActivityPager)getActivity(), IntegralDrawActivity.class);
							intent.putExtra("com.solrenix.app.integraldrawactivity.myscore",mHaveString);
							startActivityForResult(intent, REQUEST_INTERADRAW);
						}
						else
						{
							Intent intent = new Intent((GiftActivity)getActivity(), IntegralDrawActivity.class);
							intent.putExtra("com.solrenix.app.integraldrawactivity.myscore",mHaveString);
							startActivityForResult(intent, REQUEST_INTERADRAW);
						}
					}
					else
					{
						if(mBlnParentClass)
							Toast.makeText((MainActivityPager)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText((GiftActivity)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
					}
				}
				else
					goToLevelInfo();
			}
		});
		
		mMoneyExchange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!mMemberLevel.equals("0"))
				{
					if(!TextUtils.isEmpty(mHaveString))
					{
						Intent it;
						if(mBlnParentClass)
							it = new Intent((MainActivityPager)getActivity(),ExchangeMoneyActivity.class);
						else
							it = new Intent((GiftActivity)getActivity(),ExchangeMoneyActivity.class);
						it.putExtra("com.solrenix.app.exchangemoneyactivity.myscore", mHaveString);
						startActivityForResult(it, REQUEST_EXCHANGE);
					}
					else
					{
						if(mBlnParentClass)
							Toast.makeText((MainActivityPager)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText((GiftActivity)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
					}
				}
				else
					goToLevelInfo();
			}
		});
		
		
		mPhonePay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				if(!mMemberLevel.equals("0"))
				{
					if(!TextUtils.isEmpty(mHaveString))
					{
						Intent it;
						if(mBlnParentClass)
							it = new Intent((MainActivityPager)getActivity(),PayPhoneActivity.class);
						else
							it = new Intent((GiftActivity)getActivity(),PayPhoneActivity.class);
						it.putExtra("com.solrenix.app.payphoneactivity.myscore", mHaveString);
						startActivityForResult(it, REQUEST_PAYPHONE);
					}
					else
					{
						if(mBlnParentClass)
							Toast.makeText((MainActivityPager)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText((GiftActivity)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
					}
				}
				else
					goToLevelInfo();
			}
		});
		
		if(mBlnParentClass)
			mTopView.setVisibility(View.VISIBLE);
		// The progress image is looked up last, but refresh still finds it because init always
		// finishes first.
		mProgressbarLayout = (ImageView) getView().findViewById(R.id.load_anim);
		
	}
	
	//下载兑出记录
	private void startExchangeDownload()
	{
		// Downloaded files go in the app's private files directory, the same place openFileInput
		// reads them from.
		final String path = UtilsTool.applicationContext.getFilesDir().getAbsolutePath();
		if(mBlnParentClass)
		{
			mExchangeHandler = Http.doApiDownloading(API_HOST + EXCHANGERECORD + mUsername, path + "/" + "exchangerecord.json",  (MainActivityPager)getActivity(),new RequestCallBack<String>(){
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) 
				{
					// The record is read back from the saved file instead of the response; a
					// missing file yields "" and only a logged parse error. The user-info download
					// then starts whatever the record held.
					parseExchangeRecordJson(getRecordFromDir());
					startCashDownload();
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					((MainActivityPager)getActivity()).cancelHandler(mExchangeHandler);
					// On failure the chain stops here: user info and gifts are not requested, and
					// only the loading UI is hidden.
					mTopView.setVisibility(View.GONE);
					mProgressbarLayout.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			// GiftActivity variant: on failure it hides the LoadingDialog and sets the host's
			// mBlnIsBack to true.
			mExchangeHandler = Http.doApiDownloading(API_HOST + EXCHANGERECORD + mUsername, path + "/" + "exchangerecord.json",  (GiftActivity)getActivity(),new RequestCallBack<String>(){
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) 
				{
					parseExchangeRecordJson(getRecordFromDir());
					startCashDownload();
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					((GiftActivity)getActivity()).cancelHandler(mExchangeHandler);
					LoadingDialog.hides();
					((GiftActivity)getActivity()).mBlnIsBack = true;
				}
			});
		}
	}
	
	//下载礼品列表
	private void startGiftDownload()
	{
		final String path = UtilsTool.applicationContext.getFilesDir().getAbsolutePath();
		if(mBlnParentClass)
		{
			mGiftHandler = Http.doApiDownloading(API_HOST + GIFTURL, path + "/" + "giftlist.json",  (MainActivityPager)getActivity(),new RequestCallBack<String>(){
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) 
				{
					// The gift list is read from the cached file through Utils, parsed into
					// mGiftItemList, and then rendered.
					parseJson(Utils.getContentFromCacheFile("giftlist.json",(MainActivityPager)getActivity()));
					setData();
					isGiftFinish = true;
					// Cash always finishes before gifts start, so in practice this is true on
					// every gift success.
					if(isCashFinish&isGiftFinish)
					{
						mTopView.setVisibility(View.GONE);
						mProgressbarLayout.setVisibility(View.GONE);
						// The record layout is shown only while the pager is on page index 2.
						if(((MainActivityPager)getActivity()).mViewPager.getCurrentItem() == 2 )
							((MainActivityPager)getActivity()).record_layout.setVisibility(View.VISIBLE);
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					mTopView.setVisibility(View.GONE);
					mProgressbarLayout.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			mGiftHandler = Http.doApiDownloading(API_HOST + GIFTURL, path + "/" + "giftlist.json",  (GiftActivity)getActivity(),new RequestCallBack<String>(){
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) 
				{
					parseJson(Utils.getContentFromCacheFile("giftlist.json",(GiftActivity)getActivity()));
					setData();
					isGiftFinish = true;
					if(isCashFinish&isGiftFinish)
					{
						mTopView.setVisibility(View.GONE);
						mProgressbarLayout.setVisibility(View.GONE);
						// In the GiftActivity host the dialog is closed, mBlnIsBack is set to true
						// and the record layout is shown, with no page check.
						LoadingDialog.hides();
						((GiftActivity)getActivity()).mBlnIsBack = true;
						((GiftActivity)getActivity()).record_layout.setVisibility(View.VISIBLE);
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					LoadingDialog.hides();
					((GiftActivity)getActivity()).mBlnIsBack = true;
				}
			});
		}
	}
	
	
	
	//下载用户信息，其中包含了收入总金额、积分，等级
	private void startCashDownload()
	{
		final String path = UtilsTool.applicationContext.getFilesDir().getAbsolutePath();
		if(mBlnParentClass)
		{
			mCashHandler = Http.doApiDownloading(API_HOST + CASHURL + mUsername, path + "/" + "cashlist.json",  (MainActivityPager)getActivity(),new RequestCallBack<String>(){
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {	
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) 
				{
					// Parsing and display happen before startGiftDownload, so the balance can be
					// valid while the gift list is still loading.
					parseCashJson(getCashFromDir());
					setCashInfo();
					isCashFinish = true;
					if(isCashFinish&isGiftFinish)
						mKeyDownMark = false;
					startGiftDownload();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A failure here also stops the chain, so the gift list is never requested.
					mTopView.setVisibility(View.GONE);
					mProgressbarLayout.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			mCashHandler = Http.doApiDownloading(API_HOST + CASHURL + mUsername, path + "/" + "cashlist.json",  (GiftActivity)getActivity(),new RequestCallBack<String>(){
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {	
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) 
				{
					parseCashJson(getCashFromDir());
					setCashInfo();
					isCashFinish = true;
					if(isCashFinish&isGiftFinish)
						mKeyDownMark = false;
					startGiftDownload();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					LoadingDialog.hides();
					((GiftActivity)getActivity()).mBlnIsBack = true;
				}
			});
		}
	}
	
	public void toUpLoadTicket()
	{
		Intent in ;
		if(mBlnParentClass)
			in = new Intent((MainActivityPager)getActivity(),TicketActivity.class);
		else
			in = new Intent((GiftActivity)getActivity(),TicketActivity.class);
		// Opens TicketActivity with its page extra set to 1.
		in.putExtra("com.solrenix.app.activityactivity.page", 1);
		startActivity(in);
	}
	/**
	 * Copies each key that is present into mUserCash. cash and member_integral also go straight
	 * into mIcomeString and mHaveString, so a partial response can change the balance even when
	 * setCashInfo later returns early. Malformed JSON, including "", changes nothing.
	 */
	public void parseCashJson(String v)
	{				
		try
		{
			JSONObject usercardjson = new JSONObject(v);
			if(usercardjson.has("cash"))
			{
				String cash = usercardjson.getString("cash");
				mUserCash.cash = cash;
				mIcomeString = cash;
			}
			if(usercardjson.has("total_integral"))
			{
				String total_integral = usercardjson.getString("total_integral");
				mUserCash.total_integral = total_integral;
			}
			if(usercardjson.has("member_ranking"))
			{
				String member_ranking = usercardjson.getString("member_ranking");
				mUserCash.member_ranking = member_ranking;
			}
			if(usercardjson.has("member_integral"))
			{
				String member_integral = usercardjson.getString("member_integral");
				mUserCash.member_integral = member_integral;
				mHaveString = member_integral;
			}
			if(usercardjson.has("member_level"))
			{
				// member_level is kept only in mMemberLevel, not in UserCash, so it takes effect
				// even when setCashInfo skips the display.
				mMemberLevel = usercardjson.getString("member_level");
			}
		}catch(JSONException e)
		{
			e.printStackTrace(); 
		}
				
	}
	
	public void setCashInfo()
	{
		// All four fields must be non-empty; for example, a response without member_ranking leaves
		// the shown income and score unchanged.
		if(TextUtils.isEmpty(mUserCash.cash) || TextUtils.isEmpty(mUserCash.total_integral) || TextUtils.isEmpty(mUserCash.member_ranking) || TextUtils.isEmpty(mUserCash.member_integral))
			return;
		mIcomeString = mUserCash.cash;
		// Shown income is the yuan sign followed by the comma-formatted cash text; the score uses
		// the same formatter.
		mIncome.setText("¥" + AddCommaUtil.addComma(mIcomeString));
		mHaveString = mUserCash.member_integral;
		mHaveScore.setText(AddCommaUtil.addComma(mHaveString));
	}
	
	/**
	 * Reads the saved user-info file and returns its text, or "" when it cannot be opened.
	 */
	public String getCashFromDir()
	{
		String json = "";
		boolean found = true;
		try 
		{
			FileInputStream ins;
			if(mBlnParentClass)
				ins = ((MainActivityPager)getActivity()).openFileInput("cashlist.json");
			else
				ins = ((GiftActivity)getActivity()).openFileInput("cashlist.json");
			
			json = SimpleHttpClient.convertStreamToString(ins);
		}
		catch (Exception e ) {
			found = false;
		}
		// A missing file starts another user-info download, whose success starts the gift download
		// again.
		if(!found)
			startCashDownload();
		return json;
	}
	
	
	/**
	 * Inflates one gift_item row, weighted 1.0 and full width, and holds its name, picture and
	 * credit views.
	 */
	private class GiftView
	{
		public View mGiftView;
		public TextView mGiftName;
		public ImageView mPic;
		public TextView mScore;
		public GiftView()
		{
			if(mBlnParentClass)
				mGiftView = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.gift_item, null);
			else
				mGiftView = LayoutInflater.from((GiftActivity)getActivity()).inflate(R.layout.gift_item, null);
			mGiftView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f)); 
			viewfinder();
		}
		public void viewfinder()
		{
			mGiftName = (TextView) mGiftView.findViewById(R.id.foundname);
			mPic = (ImageView) mGiftView.findViewById(R.id.pic);
			mScore = (TextView) mGiftView.findViewById(R.id.time);
		}
	}
	
	/**
	 * Rebuilds the gift container from scratch: one row per list entry, then one footer view, then
	 * click listeners tagged with each row's index.
	 */
	private void setData()
	{
		mGiftitem.removeAllViews();
		View[] GiftViewArray = new View[mGiftItemList.size()];
		for(int i=0;i<mGiftItemList.size();i++)
		{
			GiftView item = new GiftView();
			GiftViewArray[i] = item.mGiftView;
	        item.mGiftName.setText(mGiftItemList.get(i).goods_title);
	        item.mScore.setText(AddCommaUtil.addComma(mGiftItemList.get(i).goods_credit));
			try
			{
				ImageLoader.getInstance().displayImage(mGiftItemList.get(i).goods_thumbnail, item.mPic, mOptions);
			}catch(OutOfMemoryError e)
			{
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("", item.mPic, mOptions);
			}
			mGiftitem.addView(GiftViewArray[i]);
		}
		View view;
		if(mBlnParentClass)
			view = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.footview_pager3, null);
		else
			view = LayoutInflater.from((GiftActivity)getActivity()).inflate(R.layout.footview_pager3, null);
		// The footer is added after all rows, so it always comes last, even when the list is
		// empty.
		mGiftitem.addView(view);
		for(int i=0;i<mGiftItemList.size();i++)
		{
			GiftViewArray[i].setTag(i);
			GiftViewArray[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!mMemberLevel.equals("0"))
					{
						if(!TextUtils.isEmpty(mHaveString))
						{
							// The tag is read at click time, so the index points into whatever
							// mGiftItemList holds at that moment.
							int n = (Integer)v.getTag();
							Intent it;
							if(mBlnParentClass)
								it = new Intent((MainActivityPager)getActivity(),GiftDetailActivity.class);
							else
								it = new Intent((GiftActivity)getActivity(),GiftDetailActivity.class);
							// The detail URL is the host, "wap/", the goods path and the goods id;
							// the title, credit, thumbnail and current balance are passed
							// alongside it.
							it.putExtra("com.solrenix.app.giftdetailactivity.urlid", API_HOST + "wap/"
									+ GIFTITEMURL + mGiftItemList.get(n).goods_id);
							it.putExtra("com.solrenix.app.giftdetailactivity.goodid", mGiftItemList.get(n).goods_id);
							it.putExtra("com.solrenix.app.giftdetailactivity.titleid", "兑换");
							it.putExtra("giftname",mGiftItemList.get(n).goods_title);
							it.putExtra("giftcredit",mGiftItemList.get(n).goods_credit);
							it.putExtra("giftpic",mGiftItemList.get(n).goods_thumbnail);
							it.putExtra("com.solrenix.app.giftdetailactivity.myscore",mHaveString);
							startActivityForResult(it, REQUEST_GIFT);
						}
						else
						{
							if(mBlnParentClass)
								Toast.makeText((MainActivityPager)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText((GiftActivity)getActivity(), "请等待数据加载", Toast.LENGTH_SHORT).show();
						}
					}
					else
						goToLevelInfo();
				}		
			});		
		}
	}
	
	/**
	 * Expects a top-level JSON array of gift objects, and any missing key leaves that field null.
	 */
	public void parseJson(String v)
	{
		try
		{
			JSONArray membernamesArray = new JSONArray(v);				
			// The list is cleared only after the array parses, so malformed text keeps the
			// previous list. A bad element midway leaves only the entries before it.
			mGiftItemList.clear();
			for(int i = 0; i <membernamesArray.length(); i++)
			{
				
				JSONObject j = membernamesArray.getJSONObject(i);
				mGift item = new mGift();
				
				if(j.has("goods_id"))
				{
					item.goods_id = j.getString("goods_id");
				}
				if(j.has("goods_title"))
				{
					item.goods_title = j.getString("goods_title");
				}
				if(j.has("goods_credit"))
				{
					item.goods_credit = j.getString("goods_credit");
				}
				if(j.has("goods_thumbnail"))
				{
					// Thumbnail paths are turned into full image URLs with
					// UtilsTool.getFinalPicUrl before they are stored.
					item.goods_thumbnail = UtilsTool.getFinalPicUrl(j.getString("goods_thumbnail"));									

				}			
				mGiftItemList.add(item);
			}
		}catch(JSONException e)
		{
			e.printStackTrace(); 
		}
	}
	
	private void parseExchangeRecordJson(String jsonFromDir)
	{				
		try
		{
			JSONObject recordjson = new JSONObject(jsonFromDir);
			if(recordjson.has("flag"))
			{
				mMarkSP = UtilsTool.applicationContext.getSharedPreferences(RED_PRIVATE, Context.MODE_PRIVATE);
				mFlag = recordjson.getString("flag");
				mRedMark = mMarkSP.getString("recordred", "");
				// The host's record image is hidden when the stored "recordred" value equals the
				// server flag, and shown when they differ; storing a new value happens outside
				// this method.
				if(mRedMark.equals(mFlag))
				{
					if(mBlnParentClass)
						((MainActivityPager)getActivity()).record_image.setVisibility(View.GONE);
					else
						((GiftActivity)getActivity()).record_image.setVisibility(View.GONE);
				}
				else
				{
					if(mBlnParentClass)
						((MainActivityPager)getActivity()).record_image.setVisibility(View.VISIBLE);
					else
						((GiftActivity)getActivity()).record_image.setVisibility(View.VISIBLE);
				}
			}
			// When "str" is present, the record text goes into the marquee and both the marquee
			// and its border become visible; otherwise they keep their current visibility.
			if(recordjson.has("str"))
			{
				mRecordString = recordjson.getString("str");
				mRecordInfo.setVisibility(View.VISIBLE);
				mRecordInfo.setText(mRecordString);
				mRecordBorder.setVisibility(View.VISIBLE);
			}
		}catch(JSONException e)
		{
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Returns the saved record file's text, or "" on any failure, with nothing logged.
	 */
	public String getRecordFromDir()
	{
		String json = "";
		try 
		{
			FileInputStream ins;
			if(mBlnParentClass)
				ins = ((MainActivityPager)getActivity()).openFileInput("exchangerecord.json");
			else
				ins = ((GiftActivity)getActivity()).openFileInput("exchangerecord.json");
			json = SimpleHttpClient.convertStreamToString(ins);
		}
		catch (Exception e ) {
		}
		return json;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);	
		// Every branch assumes data is non-null and its extras hold integer text; Integer.valueOf
		// throws on anything else.
		if((resultCode == RESULT_GIFT)&&(requestCode == REQUEST_GIFT))
		{
			String cost = data.getStringExtra("com.solrenix.app.giftdetailactivity.costscore");
			// Points are converted to income at 100 to 1 with integer division: cost "2550" adds
			// 25, so income "100" becomes "125", and a balance of "5000" drops to "2450".
			int costnum = Integer.valueOf(cost)/100;
			int mTotal = (Integer.valueOf(mIcomeString)+costnum);
			String mtotalmoney = String.valueOf(mTotal);
			mIcomeString = mtotalmoney;
			mIncome.setText("¥" + AddCommaUtil.addComma(mtotalmoney));
			mRemainString = String.valueOf(Integer.valueOf(mHaveString) - Integer.valueOf(cost));
			mHaveString = mRemainString;
			mHaveScore.setText(AddCommaUtil.addComma(mRemainString));
		}
		else if((resultCode == RESULT_EXCHANGE)&&(requestCode == REQUEST_EXCHANGE))
		{
			String cost = data.getStringExtra("com.solrenix.app.exchangemoneyactivity.costscore");
			String cash = data.getStringExtra("com.solrenix.app.exchangemoneyactivity.cash");
			// Cash exchange adds the returned cash amount directly to income, while points fall by
			// the returned cost.
			int mTotal = Integer.valueOf(mIcomeString)+Integer.valueOf(cash);
			String mtotalmoney = String.valueOf(mTotal);
			mIcomeString = mtotalmoney;
			mIncome.setText("¥" + AddCommaUtil.addComma(mtotalmoney));
			mRemainString = String.valueOf(Integer.valueOf(mHaveString) - Integer.valueOf(cost));
			mHaveString = mRemainString;
			mHaveScore.setText(AddCommaUtil.addComma(mRemainString));
		}
		else if((resultCode == RESULT_PAYPHONE)&&(requestCode == REQUEST_PAYPHONE))
		{
			String cost = data.getStringExtra("com.solrenix.app.payphoneactivity.costscore");
			// Phone top-up uses the same 100 to 1 rule: cost "1000" adds 10 to income and takes
			// 1000 points.
			int addnum = Integer.valueOf(cost)/100;
			int mTotal = (Integer.valueOf(mIcomeString)+addnum);
			String mtotalmoney = String.valueOf(mTotal);
			mIcomeString = mtotalmoney;
			mIncome.setText("¥" + AddCommaUtil.addComma(mtotalmoney));
			mRemainString = String.valueOf(Integer.valueOf(mHaveString) - Integer.valueOf(cost));
			mHaveString = mRemainString;
			mHaveScore.setText(AddCommaUtil.addComma(mRemainString));
		}
		else if((resultCode == REQUEST_INTERADRAW)&&(requestCode == REQUEST_INTERADRAW)) 
		{
			
			// Here the returned value is the new balance itself, not an amount to subtract.
			String cost = data.getStringExtra("com.solrenix.app.integraldrawactivity.costscore");
			int int_Available = Integer.valueOf(cost);
			if(mBlnParentClass)
			{
				if(((MainActivityPager)getActivity()).mGiftRed != null)
				{
					// The host's mGiftRed label shows the balance divided by 1000 to one decimal:
					// 12345 becomes "¥12.3".
					DecimalFormat df = new DecimalFormat("0.0");
					((MainActivityPager)getActivity()).mGiftRed.setText("¥"+ df.format(int_Available/1000.0));
				}
			}
			mRemainString = cost;
			mHaveString = mRemainString;
			mHaveScore.setText(AddCommaUtil.addComma(mRemainString));
		}
		
	}
	/**
	 * Strings copied as-is from the user-info response.
	 */
	public class UserCash
	{
		public String cash;
		public String total_integral;
		public String member_ranking;
		public String member_integral;
	}
	
	/**
	 * One gift list entry; goods_credit is the points price as text, and goods_thumbnail is the
	 * full image URL.
	 */
	public class mGift
	{
		public String goods_id;
		public String goods_title;
		public String goods_credit;
		public String goods_thumbnail;
	}

	/**
	 * Uses the intent built in refresh; it is only reached after user info has set the level to
	 * "0", which happens after refresh.
	 */
	private void goToLevelInfo()
	{
		startActivity(mLevelinfoActivityIntent);
	}


}
