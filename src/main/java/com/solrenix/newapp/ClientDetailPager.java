/*
 * Shows the detail screen for one client. onCreate reads the client's data from the launching
 * intent, and init() fills a header with the avatar, name, age and sex. Below the header is a
 * two-page ViewPager holding the home and purchase-history fragments, reached by swiping or by
 * tapping the tab headers. The adapter records the fragment references it creates or restores, so
 * that when a page is selected the listener can restyle the tabs and start that page's list
 * refresh. The upgrade button opens NewMember1Activity; if that screen returns RESULT_FINISH, this
 * screen reports success to its own caller and closes.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.view.CircularImage;

import java.io.File;

//客户详情主页面
public class ClientDetailPager extends NetworkFragmentActivity {

	/**
	 * Value of the USE_ID extra. Both page fragments and the upgrade screen receive it.
	 */
	public String mcid = "";
	protected String clientName = "";
	protected String clientBirth = "";
	protected String clientPhone = "";
	protected String clientSex = "";
	private String userid;
	private String mVersion;
	
	private HttpHandler<File> mClientinfoHandler;
	
	public String mActivitytag = "ClientDetailPager";
	protected String birthday = "";
	protected String mobilephone = "";
	/**
	 * Built in onCreate. One drawable serves as the loading, empty-URI and failure image. RGB_565
	 * uses 2 bytes per pixel instead of 4, so a 200×200 avatar takes 80,000 bytes rather than
	 * 160,000.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Taken from the BOOLEAN_ID extra (false if absent). When true, finish() sets a result for the
	 * caller before closing.
	 */
	private boolean bln_Where = false;
	private String mPicUrl;
	protected String clientAddress = "";
	protected String clientStoreID = "";
	protected String mStoreDataStr = "";	// 客户门店数据字符串
	protected String clientStoreName = "";


	/**
	 * Keys a caller uses to pass client data as intent extras. onCreate reads all of them except
	 * the three label keys and SERVICE_ID.
	 */
	public static final String USE_ID = "com.solrenix.app.clientdetailpager.useId";
	public static final String NAME_ID = "com.solrenix.app.clientdetailpager.name";
	public static final String ARG_ID = "com.solrenix.app.clientdetailpager.age";
	public static final String USETELEPHONE_ID = "com.solrenix.app.clientdetailpager.useTelephone";
	public static final String GENDER_ID = "com.solrenix.app.clientdetailpager.gender";
	public static final String LABEL1_ID = "com.solrenix.app.clientdetailpager.label1";
	public static final String LABEL2_ID = "com.solrenix.app.clientdetailpager.label2";
	public static final String LABEL3_ID = "com.solrenix.app.clientdetailpager.label3";
	public static final String HEADPIC_ID = "com.solrenix.app.clientdetailpager.headPic";
	public static final String SERVICE_ID = "com.solrenix.app.clientdetailpager.service_state";
	public static final String BOOLEAN_ID = "com.solrenix.app.clientdetailpager.boolean";
	protected static final String CLIENT_ADDRESS = "com.solrenix.app.clientdetailpager.client_address";
	public static final String CLIENT_STOREID = "com.solrenix.app.clientdetailpager.client_storeid";
	public static final String CLIENT_STORENAME = "com.solrenix.app.clientdetailpager.client_storename";
	public static final String CLIENT_STOREDATASTR = "com.solrenix.app.clientdetailpager.client_storedatastr";
	
	private ViewPager mViewPager;
	private MyPagerAdapter mMyAdapter;

	protected RelativeLayout upgrade_layout;
	private LinearLayout home_layout;
	private LinearLayout history_layout;
	private TextView tv_home;
	private View home_line;
	private TextView tv_history;
	private View history_line;

	
	private View arrowView;//返回按钮
	protected CircularImage iv_usericon;//头像
	protected TextView tv_name;//名字
	protected TextView tv_age;//年龄
	protected TextView tv_sex;//性别
	protected TextView tv_upgrade;//升级
	protected TextView tv_servicenumber;//服务次数
	
	protected int services_num;//服务次数
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除应用自带标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been added.
		setContentView(R.layout.activity_clientdetail);
		// The user id is read from the private "userid" preferences file and is empty if none is
		// stored.
		SharedPreferences userSP = getApplication()
				.getSharedPreferences("userid",MODE_PRIVATE);
		userid = userSP.getString("userid", "");
		userSP.getString("userpwd", "");
		// 获取版本号
		mVersion = Utils.getVersion(getApplicationContext());
		
		// getting display image options
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.customerloader)
				.showImageForEmptyUri(R.drawable.customerloader)
				.showImageOnFail(R.drawable.customerloader).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		
		// The extras are read before init(), because init() binds them to views and the adapter
		// passes mcid, clientName and mPicUrl to the fragments. getStringExtra returns null for a
		// missing key, so a missing extra replaces the "" default with null.
		Intent intent = getIntent();
		mcid = intent.getStringExtra(USE_ID);
		clientName = intent.getStringExtra(NAME_ID);
		clientBirth = intent.getStringExtra(ARG_ID);
		clientPhone = intent.getStringExtra(USETELEPHONE_ID);
		clientSex = intent.getStringExtra(GENDER_ID);
		mPicUrl = intent.getStringExtra(HEADPIC_ID);
		bln_Where = intent.getBooleanExtra(BOOLEAN_ID, false);
		clientAddress = intent.getStringExtra(CLIENT_ADDRESS);
		clientStoreID = intent.getStringExtra(CLIENT_STOREID);
		clientStoreName = intent.getStringExtra(CLIENT_STORENAME);
		mStoreDataStr = intent.getStringExtra(CLIENT_STOREDATASTR);
		init();
	}

	/**
	 * Binds the header views and wires the back arrow, the pager, the two tab headers and the
	 * upgrade button. It depends on the fields onCreate filled from the intent.
	 */
	private void init() {
		//返回按钮
		arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This goes through the overridden finish() below, so the caller still gets a
				// result when bln_Where is true.
				finish();
			}
		});

		upgrade_layout = (RelativeLayout) findViewById(R.id.upgrade_layout);
		tv_upgrade = (TextView) findViewById(R.id.tv_upgrade);
		iv_usericon = (CircularImage)findViewById(R.id.iv_usericon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_servicenumber = (TextView) findViewById(R.id.tv_servicenumber);
		
		// If decoding the avatar runs out of memory, the memory cache is cleared and an empty URI is
		// loaded so the empty-URI placeholder appears.
		try {
			ImageLoader.getInstance().displayImage(mPicUrl, iv_usericon, mOptions);
		} catch (OutOfMemoryError e) {
			System.gc();
			ImageLoader.getInstance().clearMemoryCache();//清空内存占用
			ImageLoader.getInstance().displayImage("", iv_usericon, mOptions);//重新加载图片(没有图片)
		}
		
		tv_name.setText(clientName);
		// With an age extra of "30" this shows "30岁". A missing extra shows "null岁", because Java
		// string concatenation turns null into "null".
		tv_age.setText(clientBirth+"岁");
		tv_sex.setText(clientSex);
		
		home_layout = (LinearLayout) findViewById(R.id.home_layout);
		history_layout = (LinearLayout) findViewById(R.id.history_layout);
		
		tv_home = (TextView) findViewById(R.id.tv_home);
		home_line = findViewById(R.id.home_line);

		tv_history = (TextView) findViewById(R.id.tv_history);
		history_line = findViewById(R.id.history_line);
		
		
		// 初始化ViewPager布局
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// 打开程序后，默认选中第一个tab标签页
		mMyAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyAdapter);

		// When a page is selected, the selected tab gets the highlight colour and its underline,
		// and the other tab turns black with its underline hidden.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					// The fragment field is set when the pager instantiates the page, so it can be
					// null before that. A refresh starts only if the fragment is attached and not
					// already refreshing.
					if (homeFragment != null && homeFragment.isAdded() && !homeFragment.setRefreshing) {
						homeFragment.mListview.setRefreshing(true);
					}
					home_line.setVisibility(View.VISIBLE);
					tv_home.setTextColor(getResources().getColor(R.color.money1));
					tv_history.setTextColor(Color.parseColor("#000000"));
					history_line.setVisibility(View.GONE);
					break;
				case 1:
					if (buyHistoryFragment != null && buyHistoryFragment.isAdded() && !buyHistoryFragment.setRefreshing) {
						buyHistoryFragment.mListview.setRefreshing(true);
					}
					home_line.setVisibility(View.GONE);
					tv_history.setTextColor(getResources().getColor(R.color.money1));
					tv_home.setTextColor(Color.parseColor("#000000"));
					history_line.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		home_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setCurrentItem fires onPageSelected only when the page actually changes, so the
				// styling here also covers a tap on the tab that is already selected.
				mViewPager.setCurrentItem(0);
				home_line.setVisibility(View.VISIBLE);
				tv_home.setTextColor(getResources().getColor(R.color.money1));
				tv_history.setTextColor(Color.parseColor("#000000"));
				history_line.setVisibility(View.GONE);
			 
			}
		});
		history_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				home_line.setVisibility(View.GONE);
				tv_history.setTextColor(getResources().getColor(R.color.money1));
				tv_home.setTextColor(Color.parseColor("#000000"));
				history_line.setVisibility(View.VISIBLE);
			}
		});
		
		upgrade_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records a "ClickUpdateMembers" analytics event before the upgrade screen opens.
				MobclickAgent.onEvent(getApplicationContext(), "ClickUpdateMembers");
				Intent intent = new Intent(ClientDetailPager.this, NewMember1Activity.class);
				intent.putExtra("com.solrenix.app.newmember1activity.mcid", mcid);
				intent.putExtra("com.solrenix.app.newmember1activity.clientname", clientName);
				intent.putExtra("com.solrenix.app.newmember1activity.clientbirth", clientBirth);
				intent.putExtra("com.solrenix.app.newmember1activity.clientsex", clientSex);
				intent.putExtra("com.solrenix.app.newmember1activity.birthday", birthday);
				intent.putExtra("com.solrenix.app.newmember1activity.mobilephone", mobilephone);
				intent.putExtra("com.solrenix.app.newmember1activity.fromupgrade", true);
				intent.putExtra("com.solrenix.app.newmember1activity.client_address", clientAddress);
				intent.putExtra("com.solrenix.app.newmember1activity.client_storeid", clientStoreID);
				intent.putExtra("com.solrenix.app.newmember1activity.client_storename", clientStoreName);
				intent.putExtra("com.solrenix.app.newmember1activity.client_storedatastr", mStoreDataStr);
				// The upgrade screen's result comes back to onActivityResult under REQUEST_FINISH.
				startActivityForResult(intent, REQUEST_FINISH);
			}
		});
	}

	/**
	 * If the upgrade screen returns RESULT_FINISH, this screen closes and reports success to its
	 * own caller.
	 */
	protected static final int REQUEST_FINISH = 0;
	protected static final int RESULT_FINISH = 1;
	/**
	 * These are set by the adapter in getItem and instantiateItem, and stay null until the pager
	 * creates or restores each page.
	 */
	private ClientHomeFragment homeFragment;
	private ClientBuyHistoryFragment buyHistoryFragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_FINISH reply to REQUEST_FINISH has an effect. It passes onSuccess=true up
		// under CustomerFragment1.RESULT_HUIYUANZILIAO and closes. Every other result is ignored.
		switch (requestCode) {
		case REQUEST_FINISH:
			if(resultCode == RESULT_FINISH){
				Intent intent = new Intent();
				intent.putExtra("onSuccess", true);
				setResult(CustomerFragment1.RESULT_HUIYUANZILIAO, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		// onActivityResult also ends here. When bln_Where is true, the result set there is
		// replaced by one carrying the same code but no onSuccess extra.
		if (bln_Where) {
			Intent intent = new Intent();
			setResult(CustomerFragment1.RESULT_HUIYUANZILIAO, intent);
		}
		
		super.finish();
	}
	
	/**
	 * 问候语和推荐商品包装类
	 */
	public class Welcome{
		public String label;
		public String label_id;
		public String welcome;
		
	}
	
 	/**
 	 * Holds one label's text and id as public fields, with no behaviour.
 	 */
 	public class Label{
		public String label;
		public String label_id;
	}
	
	/**
	 * Holds one recommended product's fields as public strings, with no behaviour.
	 */
	public class RecommendGood{
		public String drug_id;
		public String drug_name;
		public String drug_sign;
		public String drug_discount;
		public String detailurl;
		public String drug_pic;
	}
	
	/**
	 * 首页和购买历史
	 */
		public class MyPagerAdapter extends FragmentPagerAdapter {
			public MyPagerAdapter(FragmentManager fm) {
				super(fm);
			}
			// 返回相应的碎片page
			@Override
			public Fragment getItem(int arg0) {
				// FragmentPagerAdapter calls this only when it has no fragment for the position,
				// so the fields are overwritten only when fragments are newly built. Positions
				// other than 0 and 1 return null.
				Fragment fragment = null;
				switch (arg0) {
				case 0:
					homeFragment = new ClientHomeFragment(mcid);
					fragment = homeFragment;
					break;
				case 1:
					buyHistoryFragment= new ClientBuyHistoryFragment(mcid,clientName,mPicUrl);
					fragment = buyHistoryFragment;
					break;
				}
				return fragment;
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Restored fragments skip getItem, so the references are taken here as well.
				Object item = super.instantiateItem(container, position);
				if (item instanceof ClientHomeFragment) {
					homeFragment = (ClientHomeFragment) item;
				} else if (item instanceof ClientBuyHistoryFragment) {
					buyHistoryFragment = (ClientBuyHistoryFragment) item;
				}
				return item;
			}
			@Override
			public int getCount() {
				// Fixed at two pages, home and purchase history, which matches the two cases in
				// getItem and the page listener.
				return 2;
			}
		}

		private void setResult(Intent intent, int i) {
			
		}
	
}
