/*
 * Shows the result screen after a head-to-head quiz game: who won, both players' profiles, the
 * points gained, and animated experience bars for up to three categories. Match data arrives as
 * Intent extras in onCreate, and mJsonState splits the per-round details into five strings before
 * init builds the views. init picks the win, loss or draw visuals and the reward, starts a
 * background refresh of the member profile, and then calls mJson to fill the level rows. mJson
 * starts up to three Timers that tick every 50 ms. Each tick posts a message to a matching
 * main-thread Handler, which counts the shown experience upward in steps of 10. onDestroy cancels
 * all of it.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.CircularImage;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoPKEndActivity extends NetworkFragmentActivity {
	
	/**
	 * Intent extra keys for the match data that the launching screen supplies; onCreate reads each
	 * one once.
	 */
	private final static String ISWINNER = "com.solrenix.newapp.yaopkendactivity.ISWINNER";
	private final static String ISMYHEADIMG = "com.solrenix.newapp.yaopkendactivity.ISMYHEADIMG";
	private final static String ISMYLEVEL = "com.solrenix.newapp.yaopkendactivity.ISMYLEVEL";
	private final static String ISMYNAME = "com.solrenix.newapp.yaopkendactivity.ISMYNAME";
	private final static String ISMYADDRS = "com.solrenix.newapp.yaopkendactivity.ISMYADDRS";
	private final static String ISOTHERHEADIMG = "com.solrenix.newapp.yaopkendactivity.ISOTHERHEADIMG";
	private final static String ISOTHERLEVEL = "com.solrenix.newapp.yaopkendactivity.ISOTHERLEVEL";
	private final static String ISOTHERNAME = "com.solrenix.newapp.yaopkendactivity.ISOTHERNAME";
	private final static String ISOTHERADDRS = "com.solrenix.newapp.yaopkendactivity.ISOTHERADDRS";
	private final static String ISGAMESCORE = "com.solrenix.newapp.yaopkendactivity.ISGAMESCORE";
	private final static String ISONEDENGJINAME = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJINAME";
	private final static String ISONEDENGJI = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJI";
	private final static String ISONEDENGJISHU = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJISHU";
	private final static String ISHUODEXUEFEN = "com.solrenix.newapp.yaopkendactivity.ISHUODEXUEFEN";
	private final static String ISEXPDETAILS = "com.solrenix.newapp.yaopkendactivity.ISEXPDETAILS";
	private final static String ISROUNDDETAILS = "com.solrenix.newapp.yaopkendactivity.ISROUNDDETAILS";
	/**
	 * These two keys carry the question-bank ids; they use a different prefix from the keys above,
	 * so the sender must use exactly these strings.
	 */
	private final static String QUESTIONONE_ID = "com.solrenix.newapp.yaopkhomeactivity.QUESTIONONE_ID";
	private final static String QUESTIONTWO_ID = "com.solrenix.newapp.yaopkhomeactivity.QUESTIONTWO_ID";
	/* app version */
	private String mVersion = "";

	/* user name */
	private String mUserName = "";
	private RelativeLayout dengjilayout,prolayout,prolayout1,prolayout2,bodylayout;
	private ImageView imagehead22,winnerback1,winnerback2,huodexf,button2,layout2text,bodylayoutsm;
	private TextView nametext1,textlevel1,addrtext1,nametext2,textlevel2,addrtext2,bsdftext,hsjltext,
	hdjytext,fenleidengji,fenleidengji1,fenleidengji2,fenleidengjishu,fenleidengjishu1,fenleidengjishu2;
	private CircularImage imagehead1,imagehead2;
	private View mBackView,button_view1;
	private String question_id = "";
	private String questiontwo_id = "";

	private SpringProgressView pb_progressbar1,pb_progressbar2,pb_progressbar3;
	private TextView pb_progressbar_tv1,pb_progressbar_tv2,pb_progressbar_tv3;
	

	/* 指示点的布局 */
	private LinearLayout point_Layout;
	
	/* viewPageHome */
	private ViewPager showview_virepager;
	
	/* viewPage的fragment适配器 */
	private MyFragmentPageAdapter mAdapter;
		
	/* FragmentManeger */
	protected FragmentManager fm;
	
	/**
	 * Outcome code from the Intent: "2" selects the win visuals, "1" the loss visuals, and any
	 * other value the draw visuals (see init).
	 */
	private String iswinner = "0";
	private String ismyheadimg = "";
	private String ismylevel = "";
	private String ismyname = "";
	private String ismyaddrs = "";
	private String isotherheadimg = "";
	private String isotherlevel = "";
	private String isothername = "";
	private String isotheraddrs = "";
	/**
	 * Points scored in the match; defaults to 0 when the extra is absent.
	 */
	private int isgamescore = 0;
	/**
	 * Bonus set by init from the outcome: 600 for a win, 0 for a loss, 300 otherwise. It is added
	 * to every experience sum in this class.
	 */
	private int iswinreward = 0;
	/**
	 * Never written here; hdjytext shows iswinreward + isgamescore directly.
	 */
	private int isgetexperience = 0;
	private String isonedengjiname = "";
	private String isonedengji = "";
	/**
	 * Raw round JSON, then its first five "testdetails" entries split one per ViewPager page;
	 * entries that are missing stay "".
	 */
	private String isrounddetails = "";
	private String isrounddetails1 = "";
	private String isrounddetails2 = "";
	private String isrounddetails3 = "";
	private String isrounddetails4 = "";
	private String isrounddetails5 = "";
	private String isonedengjishu = "";
	private String isexpdetails = "";
	private String ishuodexuefen = "";
	/**
	 * Pre-game experience for each of the three rows; the handlers use it to recompute the level
	 * shown in the "/max" part of the label.
	 */
	private int oneExptiku = 0;
	private int twoExptiku = 0;
	private int threeExptiku = 0;
	
	/**
	 * Animated counters: each handler raises the ...old value by 10 per tick until it reaches the
	 * matching target (oneExp, twoExp, threeExp).
	 */
	private int oneExpold = 0;
	private int twoExpold = 0;
	private int threeExpold = 0;
	private int oneExp = 0;
	private int twoExp = 0;
	private int threeExp = 0;
	
	/**
	 * One Timer per animated row, created only when mJson fills that row, so any of them can still
	 * be null in onDestroy.
	 */
	private Timer mTimerone,mTimertwo,mTimerthree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The no-title feature must be requested before setContentView; otherwise the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yao_pkend);
		MobclickAgent.onEvent(getApplicationContext(),"MoveInYaoPKEndActivity");
		// The stored "userid" (empty if absent) becomes mUserName and is sent as the member_phone
		// parameter of the profile request.
		SharedPreferences sharedPreferences = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = sharedPreferences.getString("userid", "");
		mVersion = UtilsTool.getVersion(getApplicationContext());
		mUserName = userid;
		
		// Built before init runs, because init passes mOptions to ImageLoader for both avatars.
		mOptions = new DisplayImageOptions.Builder() 
	 	.showStubImage(R.drawable.loaderpic)          //设置图片下载期间显示的图片   
		.showImageForEmptyUri(R.drawable.loaderpic)  //设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.loaderpic)       //设置图片加载/解码过程中错误时候显示的图片   
		.resetViewBeforeLoading(false)  //设置图片在下载前是否重置，复位  
		.cacheInMemory(true)            //设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true)              //设置下载的图片是否缓存在SD卡中  
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// String extras are null when absent; iswinner is later used with equals(), so the caller
		// is expected to supply it.
		iswinner = getIntent().getStringExtra(ISWINNER);
		ismyheadimg = getIntent().getStringExtra(ISMYHEADIMG);
		ismylevel = getIntent().getStringExtra(ISMYLEVEL);
		ismyname = getIntent().getStringExtra(ISMYNAME);
		ismyaddrs = getIntent().getStringExtra(ISMYADDRS);
		isotherheadimg = getIntent().getStringExtra(ISOTHERHEADIMG);
		isotherlevel = getIntent().getStringExtra(ISOTHERLEVEL);
		isothername = getIntent().getStringExtra(ISOTHERNAME);
		isotheraddrs = getIntent().getStringExtra(ISOTHERADDRS);
		// getIntExtra falls back to 0, so a missing score adds nothing to the experience sums.
		isgamescore = getIntent().getIntExtra(ISGAMESCORE, 0);
		isonedengjiname = getIntent().getStringExtra(ISONEDENGJINAME);
		isonedengji = getIntent().getStringExtra(ISONEDENGJI);
		isonedengjishu = getIntent().getStringExtra(ISONEDENGJISHU);
		ishuodexuefen=getIntent().getStringExtra(ISHUODEXUEFEN);
		isrounddetails = getIntent().getStringExtra(ISROUNDDETAILS);
		isexpdetails=getIntent().getStringExtra(ISEXPDETAILS);
		question_id = getIntent().getStringExtra(QUESTIONONE_ID);
		questiontwo_id = getIntent().getStringExtra(QUESTIONTWO_ID);
		// Must run before init, because init creates the page adapter, whose fragments read
		// isrounddetails1..5.
		mJsonState(isrounddetails);
		init();
	}
	/**
	 * Parses {"testdetails": [...]} and copies entries 0-4 into isrounddetails1..5 as strings;
	 * entries past index 4 are ignored. If parsing fails, the trace is printed and the fields keep
	 * "".
	 */
	public void mJsonState(String mState) {	
		try {
		 	   JSONObject mJson2 = new JSONObject(mState);
		  //返回信息
				if(mJson2.has("testdetails")){
					String i1 = mJson2.getString("testdetails");
					// The "testdetails" value is read as a string and parsed again, so it can be
					// either a nested array or a JSON-encoded array string.
					JSONArray items = new JSONArray(i1);		
						// Example: an array of 3 entries fills isrounddetails1..3 only, and pages
						// 4 and 5 get "".
						for(int i=0;i<items.length();i++){
							if (i==0) {
								isrounddetails1=""+items.get(0);
							}else if(i==1){
								isrounddetails2=""+items.get(1);
							}else if(i==2){
								isrounddetails3=""+items.get(2);
							}else if(i==3){
								isrounddetails4=""+items.get(3);
							}else if(i==4){
								isrounddetails5=""+items.get(4);
							}
						}
				}
		   } catch (JSONException e) {
		   e.printStackTrace();
	    }
	}
	
	/**
	 * Binds the views, wires the back and replay buttons, and sets up the five-page round viewer
	 * and its dots. It then applies the outcome styling and player texts, starts the profile
	 * download, and finally fills the experience rows through mJson.
	 */
	private void init() {
		mBackView=findViewById(R.id.arrow_view);
		// The back arrow just closes this screen.
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	bodylayout= (RelativeLayout) findViewById(R.id.bodylayout);
    	bodylayoutsm = (ImageView) findViewById(R.id.bodylayoutsm);
    	layout2text =(ImageView) findViewById(R.id.layout2text);
    	winnerback1 = (ImageView) findViewById(R.id.winnerback1);
    	imagehead1 = (CircularImage) findViewById(R.id.imagehead1);
    	nametext1 = (TextView) findViewById(R.id.nametext1);
    	textlevel1 = (TextView) findViewById(R.id.textlevel1);
    	addrtext1 = (TextView) findViewById(R.id.addrtext1);
    	winnerback2 = (ImageView) findViewById(R.id.winnerback2);
    	imagehead2 = (CircularImage) findViewById(R.id.imagehead2);
    	imagehead22 = (ImageView) findViewById(R.id.imagehead22);
    	nametext2 = (TextView) findViewById(R.id.nametext2);
    	textlevel2 = (TextView) findViewById(R.id.textlevel2);
    	addrtext2 = (TextView) findViewById(R.id.addrtext2);
    	bsdftext = (TextView) findViewById(R.id.bsdftext);
    	hsjltext = (TextView) findViewById(R.id.hsjltext);
    	hdjytext= (TextView) findViewById(R.id.hdjytext);
    	dengjilayout = (RelativeLayout) findViewById(R.id.dengjilayout);
     	prolayout= (RelativeLayout) findViewById(R.id.prorelayout);
     	fenleidengji = (TextView) findViewById(R.id.fenleidengji);
     	fenleidengjishu = (TextView) findViewById(R.id.fenleidengjishu);
     	pb_progressbar_tv1= (TextView) findViewById(R.id.pb_progressbar_tv1);
    	pb_progressbar1 = (SpringProgressView) findViewById(R.id.pb_progressbar1);
    	prolayout1= (RelativeLayout) findViewById(R.id.prorelayout1);
     	fenleidengji1 = (TextView) findViewById(R.id.fenleidengji1);
     	fenleidengjishu1 = (TextView) findViewById(R.id.fenleidengjishu1);
     	pb_progressbar_tv2= (TextView) findViewById(R.id.pb_progressbar_tv2);
    	pb_progressbar2 = (SpringProgressView) findViewById(R.id.pb_progressbar2);
    	prolayout2= (RelativeLayout) findViewById(R.id.prorelayout2);
     	fenleidengji2 = (TextView) findViewById(R.id.fenleidengji2);
     	fenleidengjishu2 = (TextView) findViewById(R.id.fenleidengjishu2);
     	pb_progressbar_tv3= (TextView) findViewById(R.id.pb_progressbar_tv3);
    	pb_progressbar3 = (SpringProgressView) findViewById(R.id.pb_progressbar3);
    	huodexf = (ImageView) findViewById(R.id.huodexf);
    	button2 = (ImageView) findViewById(R.id.button2);
    	button_view1 = findViewById(R.id.button_view1);
    	
    	button_view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			// Replay opens the home screen with the same two question-bank ids, then finishes
    			// this screen so it is not left on the back stack.
    			Intent mIntention = new Intent(YaoPKEndActivity.this,YaoPKHomeActivity.class);
    			mIntention.putExtra(YaoPKHomeActivity.QUESTIONONE_ID,question_id);
    			mIntention.putExtra(YaoPKHomeActivity.QUESTIONTWO_ID,questiontwo_id);
    			YaoPKEndActivity.this.startActivity(mIntention);
    			finish();
			}
		});
    	
    	showview_virepager = (ViewPager) findViewById(R.id.showview_virepager);
    	
    	point_Layout = (LinearLayout) findViewById(R.id.point_Layout);
    	
    	fm = getSupportFragmentManager();
    	
    	// The adapter always reports 5 pages, one per round-detail string.
    	mAdapter = new MyFragmentPageAdapter(fm);
    	
		showview_virepager.setAdapter(mAdapter);
		
		showview_virepager.setOnPageChangeListener(new MyIconPageChangeListener());
		
		//根据fragment的个数动态加载点的个数
       point_Layout.removeAllViews();
		// Draws one dot per page, with the current page (0 right after setAdapter) using the "on"
		// layout; the page listener redraws the dots on every swipe.
		for (int i = 0; i < 5; i++) {
			if (i == showview_virepager.getCurrentItem()) {
				iconpointon pointonitem = new iconpointon();
				View pointonview = pointonitem.mPointon;
				point_Layout.addView(pointonview);
			} else {
				iconpointoff pointoffitem = new iconpointoff();
				View pointoffview = pointoffitem.mPointoff;
				point_Layout.addView(pointoffview);
			}
		}
    	
		// Example: iswinner "2" with isgamescore 120 shows 120 in bsdftext, 600 in hsjltext and
		// 720 in hdjytext. The same reward also feeds every level calculation in mJson.
		if (iswinner.equals("2")) {
	    	layout2text.setBackgroundResource(R.drawable.yingle);
	    	huodexf.setBackgroundResource(R.drawable.yinglefen);
	    	
			bodylayoutsm.setBackgroundResource(R.drawable.yinglesmback);
	    	winnerback1.setVisibility(View.VISIBLE);
	    	winnerback2.setVisibility(View.INVISIBLE);
	    	bodylayout.setBackgroundResource(R.drawable.yinglebigback);
	    	iswinreward=600;
		}else if (iswinner.equals("1")) {
	    	layout2text.setBackgroundResource(R.drawable.shule);
	    	huodexf.setBackgroundResource(R.drawable.shulefen);
	    	
			bodylayoutsm.setBackgroundResource(R.drawable.shulesmback);
			winnerback1.setVisibility(View.INVISIBLE);
	    	winnerback2.setVisibility(View.VISIBLE);
	    	bodylayout.setBackgroundResource(R.drawable.shulebigback);
	    	iswinreward=0;
		}else{
	    	layout2text.setBackgroundResource(R.drawable.pingju);
	    	huodexf.setBackgroundResource(R.drawable.pingjufen);
	    	
			bodylayoutsm.setBackgroundResource(R.drawable.pingjusmback);
			winnerback1.setVisibility(View.INVISIBLE);
	    	winnerback2.setVisibility(View.INVISIBLE);
	    	bodylayout.setBackgroundResource(R.drawable.yinglebigback);
	    	// A draw reuses the win screen's large background but hides both winner markers.
	    	iswinreward=300;
		}
		ImageLoader.getInstance().displayImage(ismyheadimg, imagehead1, mOptions);
		nametext1.setText(ismyname);
		textlevel1.setText(ismylevel+"级");
		addrtext1.setText("来自"+ismyaddrs);
		ImageLoader.getInstance().displayImage(isotherheadimg, imagehead2, mOptions);
		nametext2.setText(isothername);
		textlevel2.setText(isotherlevel+"级");
		addrtext2.setText("来自"+isotheraddrs);
		// Numbers are concatenated with "" to pass a String to setText; an int would be taken as a
		// resource id.
		bsdftext.setText(isgamescore+"");
		hsjltext.setText(iswinreward+"");
		hdjytext.setText((iswinreward+isgamescore)+"");
		
		// All three bars use a scale of 1000; mJson sets each current value to exp / (level * 10)
		// on that scale.
		pb_progressbar1.setMaxCount(1000f);
		pb_progressbar2.setMaxCount(1000f);
		pb_progressbar3.setMaxCount(1000f);
		
		// Starts the profile download in the background; its result goes to a cache file and does
		// not change this screen.
		startAllLoading();
		
		 
		// Runs last, after iswinreward is set, because every level and experience sum here
		// includes the reward.
		mJson(isexpdetails);
	}
	
	/**
	 * Reads "level_detail" from the experience JSON. The entry whose tiku1_id matches question_id
	 * fills the middle row and the tv2/bar2 animation. When questiontwo_id is set, that entry's
	 * "detail" array is searched for tiku2_id to fill the top row (tv1/bar1). The bottom row
	 * (tv3/bar3) always uses the overall level extras.
	 */
	public void mJson(String mState) {	
		// Keeps the "detail" string of the matched first-bank entry; it stays "" if no entry
		// matches.
		String detail = "";
		
		try {
		 	   JSONObject mJson2 = new JSONObject(mState);
		  //返回信息
				if(mJson2.has("level_detail")){
					String i1 = mJson2.getString("level_detail");
						JSONArray items = new JSONArray(i1);
						for(int i=0;i<items.length();i++){
						 JSONObject mLogin1 = items.getJSONObject(i);
						 // Only the entry with a matching tiku1_id is used; the others are
						 // skipped.
						 if (question_id.equals(mLogin1.getString("tiku1_id"))) {
							 detail = mLogin1.getString("detail");
							 dengjilayout.setVisibility(View.VISIBLE);
								 prolayout1.setVisibility(View.VISIBLE);
								 fenleidengji1.setText(mLogin1.getString("tiku1_name")+":");
								 // The shown level is GetCalculateLevel(old exp + reward + score)
								 // minus 1. Example: tiku1_exp 900, reward 600 and score 120 pass
								 // 1620 to GetCalculateLevel.
								 fenleidengjishu1.setText((Utils.GetCalculateLevel(Integer.valueOf(mLogin1.getString("tiku1_exp"))+iswinreward+isgamescore)-1)+"级");
								 oneExptiku = Integer.valueOf(mLogin1.getString("tiku1_exp"));
								 // The comparison decides where the counter starts: if the stored
								 // level is below the recomputed one, the row counts up from 0;
								 // otherwise it counts up from the experience derived from the
								 // pre-game total alone.
								 if(Integer.valueOf(mLogin1.getString("tiku1_level"))<((Utils.GetCalculateLevel(Integer.valueOf(mLogin1.getString("tiku1_exp"))+iswinreward+isgamescore)-1))){
									 // Starting at 0 shows the count restarting after a level
									 // change.
									 oneExpold = 0;
									 
									 oneExp = Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku1_exp"))+iswinreward+isgamescore);
									 // Ticks start at once and repeat every 50 ms on the Timer
									 // thread. They only post a message, because the views may be
									 // touched only by the main-thread handler.
									 mTimerone=new Timer();
									 mTimerone.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandlerone.sendMessage(message);
												}
											}, 0, 50);
								 }else{
									 // Example: if this gives 200 and oneExp is 235, the label
									 // shows 200, 210, 220, 230 on successive ticks, then 235,
									 // after which the timer stops.
									 oneExpold = Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku1_exp")));
									 oneExp = Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku1_exp"))+iswinreward+isgamescore);
									 mTimerone=new Timer();
									 mTimerone.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandlerone.sendMessage(message);
												}
											}, 0, 50);
								 }
								 
								 // The middle row's bar is pb_progressbar2, while its label is
								 // pb_progressbar_tv2, driven by mTimerHandlerone. Example: exp
								 // 2500 at level 3 gives 2500 / 30, about 83 of 1000.
								 pb_progressbar2.setCurrentCount((Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku1_exp"))+iswinreward+isgamescore)/((Utils.GetCalculateLevel(Integer.valueOf(mLogin1.getString("tiku1_exp"))+iswinreward+isgamescore))*10)));
							}
					}
					// With no second bank id, the else branch fills only the overall row.
					if (!TextUtils.isEmpty(questiontwo_id)) {
						// Parses the saved "detail" string; if no first-bank entry matched it is
						// still "", parsing throws, and the catch skips all later rows.
						items = new JSONArray(detail);
						for(int i=0;i<items.length();i++){
						 JSONObject mLogin1 = items.getJSONObject(i);
						 // Within the first bank's detail list, only the entry whose tiku2_id
						 // equals questiontwo_id fills the top row.
						 if (questiontwo_id.equals(mLogin1.getString("tiku2_id"))) {
							 prolayout.setVisibility(View.VISIBLE);
								 fenleidengji.setText(mLogin1.getString("tiku2_name")+":");
								 fenleidengjishu.setText((Utils.GetCalculateLevel(Integer.valueOf(mLogin1.getString("tiku2_exp"))+iswinreward+isgamescore)-1)+"级");
						     
						     prolayout2.setVisibility(View.VISIBLE);
						     fenleidengji2.setText(isonedengjiname+":");
						     // The overall level is computed from isonedengjishu plus reward and
						     // score, and it also replaces the player's own level text set in
						     // init.
						     fenleidengjishu2.setText((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)-1)+"级");
						     textlevel1.setText((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)-1)+"级");
						     
						     // The top row uses pb_progressbar1 and label pb_progressbar_tv1
						     // (handler two), by the same exp / (level * 10) formula.
						     pb_progressbar1.setCurrentCount(Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku2_exp"))+iswinreward+isgamescore)/((Utils.GetCalculateLevel(Integer.valueOf(mLogin1.getString("tiku2_exp"))+iswinreward+isgamescore)*10)));
							 
						     twoExptiku = Integer.valueOf(mLogin1.getString("tiku2_exp"));
						     // Same start-at-0 versus start-at-old-exp choice as the first row,
						     // using tiku2_level and tiku2_exp.
						     if(Integer.valueOf(mLogin1.getString("tiku2_level"))<((Utils.GetCalculateLevel(Integer.valueOf(mLogin1.getString("tiku2_exp"))+iswinreward+isgamescore)-1))){
						    	 twoExpold = 0;
									 twoExp = Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku2_exp"))+iswinreward+isgamescore);
									 mTimertwo=new Timer();
									 mTimertwo.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandlertwo.sendMessage(message);
												}
											}, 0, 50);
								 }else{
									 twoExpold = Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku2_exp")));
									 twoExp = Utils.GetCalculateExp(Integer.valueOf(mLogin1.getString("tiku2_exp"))+iswinreward+isgamescore);
									 mTimertwo=new Timer();
									 mTimertwo.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandlertwo.sendMessage(message);
												}
											}, 0, 50);
								 }
						     // The overall row works from the Intent extras isonedengjishu
						     // (experience) and isonedengji (level), not from the JSON.
						     threeExptiku = Integer.valueOf(isonedengjishu);
						     if(Integer.valueOf(isonedengji)<((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)-1))){
						    	 threeExpold = 0;
									 threeExp =Utils.GetCalculateExp(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore);
									 mTimerthree=new Timer();
									 mTimerthree.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandlerthree.sendMessage(message);
												}
											}, 0, 50);
								 }else{
									 threeExpold = Utils.GetCalculateExp(Integer.valueOf(isonedengjishu));
									 threeExp = Utils.GetCalculateExp(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore);
									 mTimerthree=new Timer();
									 mTimerthree.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandlerthree.sendMessage(message);
												}
											}, 0, 50);
								 }
							     // The bottom bar, pb_progressbar3, uses the overall experience
							     // with the same scaling as the other bars.
							     pb_progressbar3.setCurrentCount(Utils.GetCalculateExp(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)/((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)*10)));
							}
					 }
					}else{
						 // No second bank: the overall row is filled exactly as above, but the top
						 // row stays hidden.
						 prolayout2.setVisibility(View.VISIBLE);
					     fenleidengji2.setText(isonedengjiname+":");
					     fenleidengjishu2.setText((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)-1)+"级");
					     textlevel1.setText((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)-1)+"级");
					     
					     threeExptiku = Integer.valueOf(isonedengjishu);
					     if(Integer.valueOf(isonedengji)<((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)-1))){
					    	 threeExpold = 0;
								 threeExp = Utils.GetCalculateExp(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore);
								 mTimerthree=new Timer();
								 mTimerthree.schedule(new TimerTask() {
											@Override
											public void run() {
												Message message = new Message();
												message.what = 1;
												mTimerHandlerthree.sendMessage(message);
											}
										}, 0, 50);
							 }else{
								 threeExpold = Utils.GetCalculateExp(Integer.valueOf(isonedengjishu));
								 threeExp = Utils.GetCalculateExp(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore);
								 mTimerthree=new Timer();
								 mTimerthree.schedule(new TimerTask() {
											@Override
											public void run() {
												Message message = new Message();
												message.what = 1;
												mTimerHandlerthree.sendMessage(message);
											}
										}, 0, 50);
							 }
						     pb_progressbar3.setCurrentCount(Utils.GetCalculateExp(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)/((Utils.GetCalculateLevel(Integer.valueOf(isonedengjishu)+iswinreward+isgamescore)*10)));
					}
					
		   }
		} catch (JSONException e) {
			   e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread, so each 50 ms message from mTimerone advances the middle row's
	 * label by one step.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandlerone = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				 Log.e("dddd", "oneExp"+oneExp);
				 Log.e("dddd", "oneExpold"+oneExpold);
				// While below the target, it shows the current count and then adds 10. Once the
				// count reaches or passes the target, it shows the exact target, so overshooting
				// by the step of 10 is never shown.
				if(oneExpold<oneExp){
					pb_progressbar_tv2.setText("经验值:"+oneExpold+"/"+Utils.GetCalculateLevel(oneExptiku+iswinreward+isgamescore)*10000);
					// A step of 10 sets the animation length. Example: 0 to 235 takes 24 ticks
					// plus a final one, about 1.25 s.
					oneExpold+=10;
				}else{
					// The "/max" part is GetCalculateLevel(total) * 10000, recomputed from the
					// same sum used in mJson.
					pb_progressbar_tv2.setText("经验值:"+oneExp+"/"+Utils.GetCalculateLevel(oneExptiku+iswinreward+isgamescore)*10000);
					mTimerone.cancel(); // 取消定时器
					if (mTimerHandlerone != null) {
						mTimerHandlerone.removeCallbacksAndMessages(null); // 删除handler中的消息
					}
				}
				break;
			}
		}
	};
	/**
	 * Same counting scheme for the top row (label tv1), driven by mTimertwo.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandlertwo = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(twoExpold<twoExp){
					pb_progressbar_tv1.setText("经验值:"+twoExpold+"/"+Utils.GetCalculateLevel(twoExptiku+iswinreward+isgamescore)*10000);
					twoExpold+=10;
				}else{
					pb_progressbar_tv1.setText("经验值:"+twoExp+"/"+Utils.GetCalculateLevel(twoExptiku+iswinreward+isgamescore)*10000);
					mTimertwo.cancel(); // 取消定时器
					if (mTimerHandlertwo != null) {
						mTimerHandlertwo.removeCallbacksAndMessages(null); // 删除handler中的消息
					}
				}
				break;
			}
		}
	};
	/**
	 * Same counting scheme for the overall row (label tv3), driven by mTimerthree.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandlerthree = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(threeExpold<threeExp){
					pb_progressbar_tv3.setText("经验值:"+threeExpold+"/"+Utils.GetCalculateLevel(threeExptiku+iswinreward+isgamescore)*10000);
					threeExpold+=10;
				}else{
					pb_progressbar_tv3.setText("经验值:"+threeExp+"/"+Utils.GetCalculateLevel(threeExptiku+iswinreward+isgamescore)*10000);
					mTimerthree.cancel(); // 取消定时器
					if (mTimerHandlerthree != null) {
						mTimerHandlerthree.removeCallbacksAndMessages(null); // 删除handler中的消息
					}
				}
				break;
			}
		}
	};
	
	

	
	
	/**
	 * Timers keep posting until cancelled, so they are stopped first. The queues are then cleared
	 * of any messages already posted, and the profile request is cancelled.
	 */
	@Override
	protected void onDestroy() {
		if (mTimerone != null) {
			mTimerone.cancel();
		}
		if (mTimertwo != null) {
			mTimertwo.cancel();
		}
		if (mTimerthree != null) {
			mTimerthree.cancel();
		}
		// Cleared whether or not the timers were created, since the handlers themselves always
		// exist.
		mTimerHandlerone.removeCallbacksAndMessages(null);
		mTimerHandlertwo.removeCallbacksAndMessages(null);
		mTimerHandlerthree.removeCallbacksAndMessages(null);
		if (mGetUserInfoHandler != null) {
			mGetUserInfoHandler.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Pages 0-4 each get a fresh fragment carrying the round string with the same number plus one.
	 * The fields keep the last fragment created for each page, so notifyDataSetChanged can update
	 * them.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter{
		
		//点对应的fragment
		public YaoPKEndFragmentPager mScoreFragmentPager0;
		public YaoPKEndFragmentPager mScoreFragmentPager1;
		public YaoPKEndFragmentPager mScoreFragmentPager2;
		public YaoPKEndFragmentPager mScoreFragmentPager3;
		public YaoPKEndFragmentPager mScoreFragmentPager4;

		
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 5;
		}

		/**
		 * POSITION_NONE makes ViewPager treat every page as changed whenever notifyDataSetChanged
		 * is called.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}


		/**
		 * Any position outside 0-4 returns null; getCount keeps positions within that range.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			switch (position) {
			case 0:
				mScoreFragmentPager0 = new YaoPKEndFragmentPager();
				mScoreFragmentPager0.isrounddetails=isrounddetails1;
				fragment=mScoreFragmentPager0;
				break;
			case 1:
				mScoreFragmentPager1 = new YaoPKEndFragmentPager();
				mScoreFragmentPager1.isrounddetails=isrounddetails2;
				fragment=mScoreFragmentPager1;
				break;
			case 2:
				mScoreFragmentPager2 = new YaoPKEndFragmentPager();
				mScoreFragmentPager2.isrounddetails=isrounddetails3;
				fragment=mScoreFragmentPager2;
				break;
			case 3:
				mScoreFragmentPager3 = new YaoPKEndFragmentPager();
				mScoreFragmentPager3.isrounddetails=isrounddetails4;
				fragment=mScoreFragmentPager3;
				break;
			case 4:
				mScoreFragmentPager4 = new YaoPKEndFragmentPager();
				mScoreFragmentPager4.isrounddetails=isrounddetails5;
				fragment=mScoreFragmentPager4;
				break;
			default:
				break;
			}
			return fragment;
		}

		
		/**
		 * Copies the current round strings into fragments that already exist before asking the
		 * pager to refresh.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (mScoreFragmentPager0 != null) {
				mScoreFragmentPager0.isrounddetails = isrounddetails1;
	        }
			if (mScoreFragmentPager1 != null) {
				mScoreFragmentPager1.isrounddetails = isrounddetails2;
	        }
			if (mScoreFragmentPager2 != null) {
				mScoreFragmentPager2.isrounddetails = isrounddetails3;
	        }
			if (mScoreFragmentPager3 != null) {
				mScoreFragmentPager3.isrounddetails = isrounddetails4;
	        }
			if (mScoreFragmentPager4 != null) {
				mScoreFragmentPager4.isrounddetails = isrounddetails5;
	        }
	         super.notifyDataSetChanged();
			
		}
		
	}
	
	/*viewPage滑动改变点的效果*/
	private class MyIconPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Rebuilds all five dots on each page change, with only the selected position using the
		 * "on" layout.
		 */
		@Override
		public void onPageSelected(int position) {

			point_Layout.removeAllViews();

			for (int i = 0; i < 5; i++) {
				if (i == position) {
					iconpointon pointonitem = new iconpointon();
					View pointonview = pointonitem.mPointon;
					point_Layout.addView(pointonview);
				} else {
					iconpointoff pointoffitem = new iconpointoff();
					View pointoffview = pointoffitem.mPointoff;
					point_Layout.addView(pointoffview);
				}
			}
		}
	}
	
	/**
	 * Holder that inflates a new "on" dot view each time it is created; iconpointoff does the same
	 * for the "off" dot.
	 */
	private class iconpointon {

		public View mPointon = LayoutInflater
				.from(YaoPKEndActivity.this.getApplicationContext())
				.inflate(R.layout.point_on, null);

		public iconpointon() {
		}
	}
	
	private class iconpointoff {

		public View mPointoff = LayoutInflater
				.from(YaoPKEndActivity.this.getApplicationContext())
				.inflate(R.layout.point_off, null);

		public iconpointoff() {
		}
	}
	
	
    /* loading */
	private DisplayImageOptions mOptions;
	/**
	 * The request handle from Http.doApiDownloading; it is kept so a new load and onDestroy can
	 * cancel it.
	 */
	private HttpHandler mGetUserInfoHandler;
	/**
	 * 加载网络
	 */
	private void startAllLoading() {
		// Never used later in this method.
		String cacheDir = getFilesDir().getAbsolutePath();
		
		/***** load user info *****/
		if (mGetUserInfoHandler != null) {
			// Cancels any request already in flight, so only one profile load runs at a time.
			mGetUserInfoHandler.cancel();
		}
		// The query carries the app version and the stored user id as member_phone.
		String mUrl = "http://api.pkgame.example/wap/pk.php?action=getMemberinfo" + "&version="
				+ mVersion + "&member_phone=" + mUserName;
		String mCacheUser = Utils.getCacheFileName("yaopkmember.json",
				getApplicationContext());
		mGetUserInfoHandler = Http.doApiDownloading(mUrl, mCacheUser, this,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// On success, reads the cached "yaopkmember.json" text and passes it to
						// parseUserJson; failures are ignored silently.
						parseUserJson(Utils.getContentFromCacheFile(
								"yaopkmember.json", getApplicationContext()));
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
	}
	

	/* 解析信息 */
	private void parseUserJson(String user_name) {
		//个人信息
		JSONObject jsonPK = new JSONObject();
	
		// Copies only the name, city, photo, total_level, total_exp, level_detail and member_id
		// fields that are present, each as a string, into a new object. Absent keys are left out.
		try {
			JSONObject j = new JSONObject(user_name);
			if (j.has("name")) {					
				jsonPK.put("name", j.getString("name"));
			}
			if (j.has("city")) {
				jsonPK.put("city", j.getString("city"));
			}
			if (j.has("photo")) {
				jsonPK.put("photo", j.getString("photo"));
			}
			
			if (j.has("total_level")) {
				jsonPK.put("total_level", j.getString("total_level"));
			}
			if (j.has("total_exp")) {
				jsonPK.put("total_exp", j.getString("total_exp"));
			}
			if (j.has("level_detail")) {
				jsonPK.put("level_detail", j.getString("level_detail"));
			}
			if (j.has("member_id")) {
				jsonPK.put("member_id", j.getString("member_id"));
			}
				
			// Writes the reduced profile to "mUserNameYaoPK.json". If parsing throws, the trace is
			// printed and nothing is written.
			Utils.saveContentToFile(jsonPK+"", 
					Utils.getCacheFileName("mUserNameYaoPK.json", getApplicationContext()));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
