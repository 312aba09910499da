/*
 * Shows a two-tab pager of member and customer lists, and loads the user's store list once when
 * the screen is created. onCreate reads the user id, starts the store download and then builds the
 * views, so the reply can arrive before or after the pager creates its fragments. parseStoreJson
 * and the adapter's instantiateItem each pass the store JSON and the default store name and id to
 * the fragments, so either order works. The default name and id are also kept in the
 * "storedefaultinfo" preferences, which the two launch buttons read and which finish clears. Tab
 * taps and swipes both refresh the chosen list, hide the second fragment's keyboard and move the
 * tab highlight.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.tool.Http;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActivity extends NetworkFragmentActivity {
	/**
	 * Intent extra read in onCreate: the value 1 opens the second tab, and any other value, or no
	 * extra, opens the first.
	 */
	public static final String PAGE = "com.solrenix.app.customerActivity.page";

	/**
	 * Request code used when starting NewMember1Activity; onActivityResult acts only on this code.
	 */
	public static final int REQUEST_HUIYUANZILIAO = 23456;
	public static final int RESULT_HUIYUANZILIAO = 0xff98;
	
	/**
	 * Extra keys under which the raw store JSON and the default store name and id are handed to
	 * child activities.
	 */
	protected static final String STORE_DATA = "com.solrenix.app.customerActivity.store_data";
	protected static final String STORE_DEFAULT_NAME = "com.solrenix.app.customerActivity.store_default_name";
	protected static final String STORE_DEFAULT_ID = "com.solrenix.app.customerActivity.store_default_id";

	private int int_SetPage = 0;
	public CustomerFragment1 customerFragment1;
	private CustomerFragment2 customerFragment2;
	private FragmentManager fm;
	public ViewPager mViewPager;
	public LinearLayout mBottom_Lay;
	public TextView mYaopinText, mWenzhangText, red_text;
	private MyFragmentPageAdapter myFragmentPageAdapter;
	private View mYaopinView, mWenzhangView;
	public View mActView2;
	public boolean frag_one = false, frag_two = false;
	private String userid;
	/**
	 * 返回箭头
	 */
	private View mArrowView, mArrowView_Post;
	
	private ProgressBar mRefreshBar;
	/**
	 * Raw store-list reply, empty until a download succeeds; a child activity opened before then
	 * gets an empty string.
	 */
	private String storeDataStr = "";
	
	/**店铺信息传递到二维码扫描界面*/
	private LinearLayout mSaoma_layout;
	private LinearLayout mYaoqing_layout;
	
	/**
	 * Current download handle, kept so that a second call to downLoadStoreData cancels the first.
	 */
	private HttpHandler mStoreHandler;
	
	private String mVersion;
	
	private boolean bln_IsMove = false;
	
	/**
	 * Created for each delayed refresh and set back to null by its own Runnable.
	 */
	private Handler handler = null;
	
	/**
	 * Empty until the store reply or the "storedefaultinfo" preferences supply values.
	 */
	private String mDefaultStore_Name = "";
	private String mDefaultStore_ID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		
		MobclickAgent.onEvent(this, "startXufen");

		SharedPreferences sp = getSharedPreferences("userid", Context.MODE_PRIVATE);
		// An empty string here still goes into the store query as an empty member_phone value.
		userid = sp.getString("userid", "");
		sp.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		
		int_SetPage = getIntent().getIntExtra(CustomerActivity.PAGE, 0);

		fm = getSupportFragmentManager();
		
		// Started before init, so the reply may come before the pager has made any fragment.
		downLoadStoreData();
		
		init();

		MobclickAgent.onEvent(this, "startMyCustomer");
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

	private void init() {

		RelativeLayout toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
		// Tapping the top bar only hides the second fragment's keyboard, and only when that
		// fragment is attached.
		toolsTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customerFragment2 != null && customerFragment2.isAdded()) {
					customerFragment2.closeKoard(getApplicationContext());
				}
			}
		});

		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customerFragment2 != null && customerFragment2.isAdded()) {
					customerFragment2.closeKoard(getApplicationContext());
				}
				finish();
			}
		});
		
		//常见问题
		mArrowView_Post = findViewById(R.id.arrowView_post);
		mArrowView_Post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customerFragment2 != null && customerFragment2.isAdded()) {
					customerFragment2.closeKoard(getApplicationContext());
				}
				// Hides the keyboard first, then opens the help page through Utils.openUrl.
				Utils.openUrl(CustomerActivity.this, "https://api.pharmacy-app.example/wap/zhyf.php?action=invite", "帮助", 0,
						"0", "", "");
			}
		});

		mRefreshBar = (ProgressBar)findViewById(R.id.refresh_bar);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mActView2 = findViewById(R.id.actview2);
		mBottom_Lay = (LinearLayout) findViewById(R.id.bottom_lay);
		
		mSaoma_layout = (LinearLayout)findViewById(R.id.saoma_layout);
		mSaoma_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerActivity.this, SearchMembersActivity.class);
				intent.putExtra(STORE_DATA, storeDataStr);
				// Stored values replace the fields only when a stored name exists; otherwise the
				// fields keep their current values, which may still be empty.
				SharedPreferences sp = getSharedPreferences("storedefaultinfo", Context.MODE_PRIVATE);
				if(!TextUtils.isEmpty(sp.getString("DEFAULTSTORENAME", ""))){
					mDefaultStore_Name = sp.getString("DEFAULTSTORENAME", "");
					mDefaultStore_ID = sp.getString("DEFAULTSTOREID", "");
				}
				intent.putExtra(STORE_DEFAULT_NAME, mDefaultStore_Name);
				intent.putExtra(STORE_DEFAULT_ID, mDefaultStore_ID);
				startActivity(intent);
			}
		});
		
		
		mYaoqing_layout = (LinearLayout)findViewById(R.id.yaoqing_layout);
		mYaoqing_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CustomerActivity.this,
						NewMember1Activity.class);
				SharedPreferences sp = getSharedPreferences("storedefaultinfo", Context.MODE_PRIVATE);
				if(!TextUtils.isEmpty(sp.getString("DEFAULTSTORENAME", ""))){
					mDefaultStore_Name = sp.getString("DEFAULTSTORENAME", "");
					mDefaultStore_ID = sp.getString("DEFAULTSTOREID", "");
				}
				
				// Marks the launch as coming from this screen.
				it.putExtra("com.solrenix.app.newmember1activity.from_customeractivity", true);
				it.putExtra(STORE_DATA, storeDataStr);
				it.putExtra(STORE_DEFAULT_NAME, mDefaultStore_Name);
				it.putExtra(STORE_DEFAULT_ID, mDefaultStore_ID);
				
				MobclickAgent.onEvent(getApplicationContext(), "ClickNewMembers");
				// Started for a result, so that a successful add can return to the first tab and
				// refresh it in onActivityResult.
				startActivityForResult(it, REQUEST_HUIYUANZILIAO);
			}
		});


		red_text = (TextView) findViewById(R.id.red_text);
		mYaopinText = (TextView) findViewById(R.id.tv_myhuiyuan);
		mWenzhangText = (TextView) findViewById(R.id.tv_myguke);
		mYaopinView = findViewById(R.id.yaopin_view);
		mWenzhangView = findViewById(R.id.wenzhang_view);

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page runs the same steps: start a refresh unless one is already running,
				// hide the keyboard, reset both labels, then highlight the chosen label and show
				// its underline while hiding the other.
				switch (position) {
				case 0:
					if (customerFragment1 != null && customerFragment1.isAdded()) {
						// The setRefreshing flag is checked so a refresh that is already running
						// is not started again.
						if (!customerFragment1.setRefreshing) {
							customerFragment1.mListView.setRefreshing(true);
						}
					}
					
					if (customerFragment2 != null && customerFragment2.isAdded()) {
						customerFragment2.closeKoard(getApplicationContext());
					}

					initPageText();
					mYaopinView.setVisibility(View.VISIBLE);
					mYaopinText.setTextColor(getResources().getColor(R.color.money1));
					mWenzhangView.setVisibility(View.GONE);

					break;
				case 1:
					if (customerFragment2 != null && customerFragment2.isAdded()) {
						if (!customerFragment2.setRefreshing) {
							customerFragment2.mListview.setRefreshing(true);
						}
					}
					
					
					if (customerFragment2 != null && customerFragment2.isAdded()) {
						customerFragment2.closeKoard(getApplicationContext());
					}

					initPageText();
					mWenzhangView.setVisibility(View.VISIBLE);
					mWenzhangText.setTextColor(getResources().getColor(R.color.money1));
					mYaopinView.setVisibility(View.GONE);
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		
		//我的会员
		mYaopinText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "MoveInMyMembers");
				mViewPager.setCurrentItem(0);
				if (customerFragment1 != null && customerFragment1.isAdded()) {
					if (!customerFragment1.setRefreshing) {
						customerFragment1.mListView.setRefreshing(true);
					}
				}
				
				if (customerFragment2 != null && customerFragment2.isAdded()) {
					customerFragment2.closeKoard(getApplicationContext());
				}

				initPageText();
				mYaopinView.setVisibility(View.VISIBLE);
				mYaopinText.setTextColor((getResources().getColor(R.color.money1)));
				mWenzhangView.setVisibility(View.GONE);

			}
		});

		//我的客户
		mWenzhangText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "MoveInMyCustomers");
				mViewPager.setCurrentItem(1);
				if (customerFragment2 != null && customerFragment2.isAdded()) {
					if (!customerFragment2.setRefreshing) {
						customerFragment2.mListview.setRefreshing(true);
					}
				}
				
				if (customerFragment2 != null && customerFragment2.isAdded()) {
					customerFragment2.closeKoard(getApplicationContext());
				}

				initPageText();
				mWenzhangView.setVisibility(View.VISIBLE);
				mWenzhangText.setTextColor((getResources().getColor(R.color.money1)));
				mYaopinView.setVisibility(View.GONE);
			}
		});

		myFragmentPageAdapter = new MyFragmentPageAdapter(fm);

		mViewPager.setAdapter(myFragmentPageAdapter);
		// The fragments may still be null here because the pager has not laid out yet, in which
		// case both refresh branches are skipped.
		if (int_SetPage == 1) {
			MobclickAgent.onEvent(getApplicationContext(), "MoveInMyCustomers");
			mViewPager.setCurrentItem(1);
			if (customerFragment2 != null && customerFragment2.isAdded()) {
				if (!customerFragment2.setRefreshing) {
					customerFragment2.mListview.setRefreshing(true);
				}
			}
		}else {
			MobclickAgent.onEvent(getApplicationContext(), "MoveInMyMembers");
			mViewPager.setCurrentItem(0);
			if (customerFragment1 != null && customerFragment1.isAdded()) {
				if (!customerFragment1.setRefreshing) {
					customerFragment1.mListView.setRefreshing(true);
				}
			}
		}

	
	}
	
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Index 0 is CustomerFragment1 and index 1 is CustomerFragment2; getItem and
			// instantiateItem rely on this order.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment that is already in the FragmentManager, for
			// example after recreation, without calling getItem. The fields are therefore
			// reassigned here so they point at the instance actually shown. Store data is passed
			// only if a valid JSON reply has already arrived.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				customerFragment1 = (CustomerFragment1) item;
				if (MainActivityNew.isJson(storeDataStr)) {
					customerFragment1.setStoreData(storeDataStr, mDefaultStore_Name, mDefaultStore_ID);
				}
			} else if (position == 1) {
				customerFragment2 = (CustomerFragment2) item;
				if (MainActivityNew.isJson(storeDataStr)) {
					customerFragment2.setStoreData(storeDataStr, mDefaultStore_Name, mDefaultStore_ID);
				}
			}
			return item;
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null for any position other than 0 or 1; getCount keeps the pager within that
			// range.
			Fragment fragment = null;
			switch (position) {
			case 0:
				customerFragment1 = new CustomerFragment1();
				fragment = customerFragment1;
				break;
			case 1:
				customerFragment2 = new CustomerFragment2();
				fragment = customerFragment2;
				break;

			default:
				break;
			}
			return fragment;
		}
	}

	public void initPageText() {
		// Both labels go back to black so that only the label highlighted afterwards stands out.
		mYaopinText.setTextColor(Color.parseColor("#000000"));
		mWenzhangText.setTextColor(Color.parseColor("#000000"));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_HUIYUANZILIAO:
			// Only a result code of 1 with the "onSuccess" extra set to true switches to the first
			// tab. The refresh of the first list then starts 1000 ms later.
			if(resultCode == 1){
				bln_IsMove = data.getBooleanExtra("onSuccess", false);
				if(bln_IsMove){
					mViewPager.setCurrentItem(0);
					if(customerFragment1 != null && customerFragment1.isAdded()){
						handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								customerFragment1.mListView.setRefreshing(true);
							
								// Drops any pending messages and the handler reference after the
								// single refresh has run.
								handler.removeCallbacksAndMessages(null);
								handler = null;
							}
						}, 1000);
					}
				}
			}
			break;
		}
	}
	
	
	private void downLoadStoreData(){
		
		// Cancelling the earlier request means only the latest reply updates storeDataStr.
		if (mStoreHandler != null) {
			mStoreHandler.cancel();
		}
		
		mStoreHandler = Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=getstoreList&member_phone=" + userid + "&version=" + mVersion, "", CustomerActivity.this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Concatenating with an empty string turns a null result into the text "null"
				// rather than leaving a null reference.
				storeDataStr = responseInfo.result + "";
				parseStoreJson(storeDataStr);
				cancelHandler(mStoreHandler);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure storeDataStr keeps its previous value, so fragments and child
				// activities keep receiving the empty or older data.
				cancelHandler(mStoreHandler);
			}
		});
	}
	
	private void parseStoreJson(String mStoreDataStr) {
		// A reply that is not JSON is ignored, and the fields, fragments and preferences all keep
		// their previous values.
		if (MainActivityNew.isJson(mStoreDataStr)) {
			try {
				JSONObject json = new JSONObject(mStoreDataStr);
				
				// Missing keys leave the earlier values in place; a reply with only store_id, for
				// example, keeps the old name.
				if(json.has("store_name")){
					mDefaultStore_Name = json.getString("store_name");
				}
				if(json.has("store_id")){
					mDefaultStore_ID = json.getString("store_id");
				}
				
				
				// the pager makes its fragments at its first layout, which may come after this reply
				if (customerFragment1 != null && customerFragment2 != null) {
					customerFragment1.setStoreData(storeDataStr, mDefaultStore_Name, mDefaultStore_ID);
					customerFragment2.setStoreData(storeDataStr, mDefaultStore_Name, mDefaultStore_ID);
				}
				
				// clear() runs before the puts, so only these two keys remain. commit() writes
				// synchronously, so the launch buttons read the new values straight away.
				SharedPreferences sp = getSharedPreferences("storedefaultinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.clear();
				edit.putString("DEFAULTSTORENAME", mDefaultStore_Name);
				edit.putString("DEFAULTSTOREID", mDefaultStore_ID);
				edit.commit();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		SharedPreferences sp = getSharedPreferences("storedefaultinfo", Context.MODE_PRIVATE);
		if(sp != null){
			SharedPreferences.Editor edit = sp.edit();
			edit.clear().commit();
		}
	}
}
