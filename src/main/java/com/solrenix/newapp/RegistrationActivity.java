/*
 * Runs a daily check-in screen. On create it reads the stored user id, starts network location
 * updates and downloads the check-in JSON. parseActivityJson turns that JSON into the streak
 * digits, banner, signed state, lucky-user panel and the per-day credit list mMeirifens, which
 * HorizontalListViewAdapter draws as at most seven day cells. Tapping the button posts the user
 * id, version and latest coordinates; on success mDays goes up by one, a frame animation plays,
 * signed becomes "1" and the cells are redrawn. mDays, signed and mMeirifens are shared by the
 * callbacks and the adapter, so the download must be parsed before the cells and the post result
 * make sense.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.PersonalActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are written by the download and post callbacks and the location listener, and read
 * by the adapter and click handlers; they hold screen state for the life of the activity.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class RegistrationActivity extends NetworkActivity {
	
	private HorizontalListView gridView_mdays;
	private String urlString;
	private DisplayImageOptions options;
	// Count of consecutive check-in days from the "days" key. A successful post adds one. It picks
	// the highlighted cell and the three digit views.
	private int mDays;
	private Button button_registration;
	private ProgressBar refresh_bar;
	private HorizontalListViewAdapter mAdapter;
	private TextView text_tsone, text_tstwo,text_tsthree;
	private TextView text_jrxf,text_jinrixuefen;
	// Thirty seconds in milliseconds (1000 * 30 = 30000). isBetterLocation treats fixes further
	// apart than this as clearly newer or older.
	private static final int CHECK_INTERVAL = 1000 * 30;
	private Boolean mLoadingFlag = false;
	// Credit labels, one per day, built from the "meirifen" array. Each parse clears the list
	// first, and the adapter's item count is its size.
	private ArrayList<mMeirifen> mMeirifens = new ArrayList<mMeirifen>();
	private String pic;
	private String nickname;
	private String jiangli;
	private String member_phone;
	private TextView textView_hdxf,text_xystar;
	private RelativeLayout layout_registration,layout_registration2,relativeLayout2;
	private AnimationDrawable animationDrawable;
	private TextView textView_red;
	private ImageView animationIV,image_xystar;
	private ImageView banner_image;
	private View line_view3,line_view4;
	private String mVersion = "";
	private String mUsername = "";
	// "1" means today's check-in is done. It is set from the JSON or after a successful post; any
	// other value is treated as not signed.
	private String signed = "0";
	// Stays 0 until the first accepted fix, so a check-in sent before any fix posts "0.0" for both
	// coordinates.
	private double latitude = 0;
	private double longitude = 0;
	Location currentLocation;
	LocationManager lm = null;
	private Context mContext;
	// Query prefix appended to the base URL; startDownloadListData adds the user id and
	// "&version=".
	public static final String REGISTRAURL = "w.php?action=qiandao_info&member_phone=";
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss.SSSZ");
	// Kept so the info download can be cancelled through cancelHandler in its failure callback.
	private HttpHandler mRegistraHttpHandler;
	private HttpHandler mRegistraDoPost;
	private String luckyinfojson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two calls
        // cannot swap.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		mContext = getApplicationContext();
		// lm must be set before registerLocationListener runs, or the registration throws and is
		// silently skipped.
		lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);	
		// The loading dialog stays up until the info download succeeds or fails, where
		// LoadingDialog.hides() is called.
		LoadingDialog.newInstance(this).show(true, true);
		SharedPreferences sp = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		// An empty string when nothing is stored. It is still sent as member_phone in both
		// requests.
		String userid = sp.getString("userid", "");
		mUsername = userid;
		mVersion = Utils.getVersion(getApplicationContext());		
		// Location updates start before init so a fix may arrive before the user taps check-in.
		registerLocationListener();		
		MobclickAgent.onEvent(getApplicationContext(), "startRegistration");
		init();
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
    @Override
    protected void onDestroy() {
        // A listener that was never registered, because registration threw, would make
        // removeUpdates throw. The catch keeps teardown going.
        try{
                lm.removeUpdates(mNetworkListner);
        }catch(Exception e){
        }
        super.onDestroy();
    }
	
	// Binds the views, sets up image options and the three click handlers, then starts the info
	// download. The adapter is attached before the download so notifyDataSetChanged has a list to
	// refresh.
	private void init(){
		
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory.
		// Images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()			
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
        View arrow_view = findViewById(R.id.arrow_view);
        arrow_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        layout_registration2=(RelativeLayout) findViewById(R.id.layout_registration2);
        animationIV=(ImageView) findViewById(R.id.animationIV);
        textView_red=(TextView) findViewById(R.id.textView_red);
        banner_image = (ImageView) findViewById(R.id.banner_image);

		text_jrxf = (TextView) findViewById(R.id.text_jrxf);
		text_jinrixuefen = (TextView) findViewById(R.id.text_jinrixuefen);

        text_xystar = (TextView) findViewById(R.id.text_xyname);
        image_xystar = (ImageView) findViewById(R.id.customerpic);
        textView_hdxf = (TextView) findViewById(R.id.textView_hdxf);
		layout_registration = (RelativeLayout) findViewById(R.id.layout_registration);
		text_tsone = (TextView) findViewById(R.id.text_tsone);
		text_tstwo = (TextView) findViewById(R.id.text_tstwo);
		text_tsthree = (TextView) findViewById(R.id.text_tsthree);
		
		button_registration = (Button) findViewById(R.id.button_registration);
		
		refresh_bar = (ProgressBar) findViewById(R.id.refresh_bar);

		gridView_mdays = (HorizontalListView) findViewById(R.id.horizon_listview);
		
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		
		line_view3 = this.findViewById(R.id.line_view3);
		line_view4 = this.findViewById(R.id.line_view4);
		
		refresh_bar.setVisibility(View.GONE);
		mAdapter = new HorizontalListViewAdapter(mContext);

        gridView_mdays.setAdapter(mAdapter);
        // Disabling the list makes the day cells display-only.
        gridView_mdays.setEnabled(false);
        
		startDownloadListData();
		
		// The button is disabled and the progress bar shown while the post is in flight. onFailure
		// turns the button back on and restores its label.
		button_registration.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				upload();
				button_registration.setEnabled(false);
				refresh_bar.setVisibility(View.VISIBLE);
				button_registration.setText("");
			}
		});
		
		// Opens the profile of the user from "luckyinfo". Those extras stay null until that part
		// of the JSON has been parsed.
		image_xystar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent(RegistrationActivity.this, PersonalActivity.class);
				it.putExtra("userId", member_phone);
				it.putExtra("nickname", nickname);
				it.putExtra("province", "");
				it.putExtra("avatar", pic);
				startActivity(it);
			}
		});
	}
	public void upload() {
		uploadFile();
	}
	
	// Sends a form post with the user id, app version and the current latitude and longitude. The
	// result decides whether the screen switches to the signed state or the button is restored.
	private void uploadFile() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUsername);
		params.addBodyParameter("version", mVersion);
		// Concatenating with "" gives the decimal text of the double, e.g. 0 becomes "0.0".
		params.addBodyParameter("longitude", longitude+"");
		params.addBodyParameter("latitude", latitude+"");

		mRegistraDoPost = Http.doPost("http://api.checkin-service.example/wap/w.php?action=qiandao", params, this, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Shows the overlay and starts the frame animation before the labels are updated.
				animationIV.setImageResource(R.drawable.animation1);
				layout_registration2.setVisibility(View.VISIBLE);
				animationIV.setVisibility(View.VISIBLE);
				animationDrawable = (AnimationDrawable) animationIV.getDrawable();
				animationDrawable.start();
				// Adds up each frame's duration in milliseconds. Any exception while reading
				// frames is ignored and leaves the sum partial.
				int duration = 0;
				try{				
				for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
					duration += animationDrawable.getDuration(i);
				}
				}catch(Exception e){
					
				}
				// Counts today's check-in locally so the digits and cells update without
				// downloading the info again.
				mDays++;
				try{
				Handler mHandler = new Handler();			
				// After 700 ms the credit for the day just earned is shown. The index is mDays-1,
				// capped at 6: for example mDays 3 reads index 2, and mDays 10 reads index 6.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						textView_red.setVisibility(View.VISIBLE);
						if (mDays <= 6) {
							textView_red.setText(mMeirifens.get(mDays - 1).creditText);
						} else {
							textView_red.setText(mMeirifens.get(6).creditText);
						}
					}
				}, 700);
				}catch(Exception e){
					
				}
				try{
				Handler fHandler = new Handler();
				// At 1700 ms the overlay is hidden again, so the credit text stays visible for
				// about one second.
				fHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						textView_red.setVisibility(View.GONE);
						animationIV.setVisibility(View.GONE);
						layout_registration2.setVisibility(View.GONE);
					}
				}, 1700);
				}catch(Exception e){
					
				}
				refresh_bar.setVisibility(View.GONE);
				// White with alpha 0x6B, about 42% opacity, marks the button as done.
				button_registration.setTextColor(0x6BFFFFFF);
				button_registration.setText("签到成功");
				button_registration.setEnabled(false);
				text_jinrixuefen.setText("今日获得学分");				
				// Splits mDays into hundreds, tens and ones. For 127: a=(127-27)/100=1,
				// b=(27-7)/10=2, c=7. Values of 1000 or more give a two-digit a.
				int a = (mDays - (mDays % 100))/100;
				int b = ((mDays % 100) - ((mDays % 100) % 10))/10;
				int c = (mDays % 100) % 10;
				text_tsone.setText(a+"");
				text_tstwo.setText(b+"");
				text_tsthree.setText(c+"");
				// signed must change before notifyDataSetChanged so getView takes the signed
				// branch and highlights cell mDays-1.
				signed = "1";
				mAdapter.notifyDataSetChanged();
				try{
					// Once coordinates have been posted, location updates are no longer needed.
					lm.removeUpdates(mNetworkListner);
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
                // Shows the library's failure message as a toast.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                button_registration.setEnabled(true);
				refresh_bar.setVisibility(View.GONE);
				button_registration.setText("立即签到");
			}
		});
	}
	// Downloads the check-in info into the app files directory as RegistrationDetail.json. The URL
	// is the base plus REGISTRAURL, the user id and the version.
	private void startDownloadListData() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mRegistraHttpHandler = Http.doApiDownloading("http://api.checkin-service.example/wap/" + REGISTRAURL + mUsername + "&version=" + mVersion, path
				+ "/RegistrationDetail.json", this, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String v = responseInfo.result;
				// Parsing fills mMeirifens and signed, so the adapter must be notified afterwards
				// to draw the cells.
				parseActivityJson(v);
				mAdapter.notifyDataSetChanged();
				String path = getApplicationContext().getFilesDir().getAbsolutePath();

				// Reports the signed state, as "1" or "0", to analytics.
				if(signed.equals("1")){
					MobclickAgent.onEvent(mContext, "registrationInfo","1");
				}else{
					MobclickAgent.onEvent(mContext, "registrationInfo","0");
				}
				// Also writes the result string to a second file, RegistrationDetaildeatai.json,
				// in the same directory.
				saveText(v, path, "RegistrationDetaildeatai.json");
				LoadingDialog.hides();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Cancels the request, hides the loading dialog and shows the failure message.
				cancelHandler(mRegistraHttpHandler);
				LoadingDialog.hides();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// Updates screen state from the info JSON. Every key is optional: a missing key leaves the
	// fields from earlier parses, but mMeirifens is always cleared first. A JSONException stops
	// parsing at the failing key, and updates made before it remain.
	public void parseActivityJson(String v){
		mMeirifens.clear();
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("days")) {
				mDays = json.getInt("days");
				// Same hundreds, tens and ones split as after a successful post.
				int a = (mDays - (mDays % 100))/100;
				int b = ((mDays % 100) - ((mDays % 100) % 10))/10;
				int c = (mDays % 100) % 10;
				text_tsone.setText(a+"");
				text_tstwo.setText(b+"");
				text_tsthree.setText(c+"");
			}
			if (json.has("dingurl")) {
				urlString = json.getString("dingurl");
				// Only a non-null URL from UtilsTool.getFinalPicUrl starts a banner load.
				urlString = UtilsTool.getFinalPicUrl(urlString);
				if (urlString != null) {
					ImageLoader.getInstance().displayImage(
							urlString,
							banner_image, options,
							new ImageLoadingListener() {

								public void onLoadingStarted(String imageUri, View view) {
									// The view tag holds the URI last loaded into it. When a
									// different URI starts loading, the old bitmap is cleared so a
									// stale banner is not shown.
									String tag = (String) view.getTag();
									if (TextUtils.isEmpty(tag)
											|| !tag.equals(imageUri)) {
										((ImageView) view).setImageBitmap(null);
									}
								}

								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									view.setVisibility(View.VISIBLE);
									// Storing the URI lets a later load of the same URI keep the
									// current image while it reloads.
									view.setTag(imageUri);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									view.setVisibility(View.GONE);
								}
							});
				}
			}
			
			if (json.has("signed")) {
				String signed2 = json.getString("signed");
				signed = signed2;
				// Only "1" disables the button and shows the done label; anything else shows the
				// label for a credit still to earn.
				if (signed.equals("1")) {
					text_jinrixuefen.setText("今日获得学分");
					button_registration.setTextColor(0x6BFFFFFF);
					button_registration.setText("今日已签到 明日再来");
					button_registration.setEnabled(false);
				}else{
					text_jinrixuefen.setText("今日签到可获得学分");
				}
			}
			
			if(json.has("luckyinfo")){
				try{
					// The panel is shown first. Any exception while reading "luckyinfo" hides it
					// and both divider lines.
					relativeLayout2.setVisibility(View.VISIBLE);
					JSONObject jsonluck = json.getJSONObject("luckyinfo");
					if (jsonluck.has("pic")) {
						pic = jsonluck.getString("pic");
					}
					if (jsonluck.has("member_phone")) {
						member_phone = jsonluck.getString("member_phone");
					}
					if (jsonluck.has("nickname")) {
						nickname = jsonluck.getString("nickname");
					}
					if (jsonluck.has("jiangli")) {
						jiangli = jsonluck.getString("jiangli");
					}
					// With no nickname nothing in the panel is filled. A null or empty pic shows
					// the loaderpic drawable instead of loading.
					if(nickname != null){
						line_view3.setVisibility(View.VISIBLE);
						if(pic != null){
							if(pic.equals("")){
								image_xystar.setImageResource(R.drawable.loaderpic);
							}else{
								ImageLoader.getInstance().displayImage(
										pic,
										image_xystar, options);
							}
						}else{
							image_xystar.setImageResource(R.drawable.loaderpic);
						}
						
						text_xystar.setText(nickname);
						textView_hdxf.setText(jiangli);
					}
				}catch(Exception e){
					relativeLayout2.setVisibility(View.INVISIBLE);
					line_view3.setVisibility(View.INVISIBLE);
					line_view4.setVisibility(View.INVISIBLE);
				}
			}
			if (json.has("meirifen")) {
			// The value is read as a string and parsed again as an array. Each integer becomes a
			// "+N" label, so [5,10] gives "+5" and "+10".
			String ticket = json.getString("meirifen");
			JSONArray ticArray = new JSONArray(ticket);
			for (int i = 0; i < ticArray.length(); i++) {
				mMeirifen itemMeirifen = new mMeirifen();
				itemMeirifen.creditText = "+" + ticArray.getInt(i);
				mMeirifens.add(itemMeirifen);
			}
			// Picks the label for today's credit. If mDays is below the list size, a signed user
			// sees index mDays-1 (at least 0) and an unsigned user sees index mDays; otherwise the
			// last entry is shown. With 7 entries and mDays 3 that is index 2 when signed and 3
			// when not; mDays 9 gives index 6.
			if (mDays < mMeirifens.size()) {
				if (signed.equals("1")) {
					if((mDays - 1) >= 0 ){
						text_jrxf.setText(mMeirifens.get(mDays - 1).creditText);
					}else{
						text_jrxf.setText(mMeirifens.get(0).creditText);
					}
				} else {
					text_jrxf.setText(mMeirifens.get(mDays).creditText);
				}
			} else {
				text_jrxf.setText(mMeirifens.get(mMeirifens.size() - 1).creditText);
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Feeds the horizontal list with one cell per mMeirifens entry, reading mDays and signed from
	// the activity to decide how each cell looks. getItem and getItemId return placeholders, so
	// cells depend only on position.
	public class HorizontalListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public HorizontalListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMeirifens.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Inflates a horizon_item cell and stores its child views in a ViewHolder set as the view
		 * tag. getView relies on that tag to recognise cells it can reuse.
		 */
		private View buildAnItemView() {
			ViewHolder mHolder;
			mHolder = new ViewHolder();
			View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.horizon_item, null);
			mHolder.daduihao = (ImageView) convertView.findViewById(R.id.image_daduihao);
			mHolder.shuidi = (ImageView) convertView.findViewById(R.id.image_shuidi);
			mHolder.tianshuda = (TextView) convertView.findViewById(R.id.text_tianstwo);
			mHolder.xuefen = (TextView) convertView.findViewById(R.id.text_xuefen);
			mHolder.duihao = (ImageView) convertView.findViewById(R.id.image_duihao);
			mHolder.tianshu = (TextView) convertView.findViewById(R.id.text_tianshu);
			mHolder.line_view = convertView.findViewById(R.id.line_view);
			mHolder.line_view2 = convertView.findViewById(R.id.line_view2);
			convertView.setTag(mHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Positions past the list or at 7 and above get a loading_item view with a null tag,
			// so at most seven day cells are drawn.
			if (position >= mMeirifens.size() || position >= 7) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			} else {
				if (convertView == null) {
					convertView = buildAnItemView();
				}else if (convertView.getTag() == null) {
					convertView = buildAnItemView();
				}
				mHolder = (ViewHolder) convertView.getTag();
				// Signed: with mDays below 7, cell mDays-1 is highlighted as today, earlier cells
				// show earned credit with #1e9966 lines, and later cells are grey (#dddddd). With
				// mDays 3, cell 2 is highlighted, cells 0 and 1 are earned, and 3 to 6 are grey.
				// At 7 or more, cell 6 is highlighted and the rest show as earned.
				if(signed.equals("1")){
					if(mDays < 7){
						if(position == mDays - 1){	
							mHolder.shuidi.setVisibility(View.VISIBLE);
							mHolder.daduihao.setVisibility(View.VISIBLE);
							mHolder.tianshuda.setVisibility(View.VISIBLE);
							mHolder.xuefen.setVisibility(View.GONE);
							mHolder.duihao.setVisibility(View.GONE);
							mHolder.tianshu.setVisibility(View.GONE);
							if(signed.equals("1")){
								mHolder.daduihao.setImageResource(R.drawable.jryqd);
							}else{
								mHolder.daduihao.setImageResource(R.drawable.jrwqd);
							}
							// line_view is the left connector and line_view2 the right one. The
							// first cell has no left line and the last has no right line.
							if(position == 0){
								mHolder.line_view.setVisibility(View.GONE);
							}else{
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
							}
							mHolder.tianshuda.setText((position + 1)+"天");
							if(position == mMeirifens.size() -1){
								mHolder.line_view2.setVisibility(View.GONE);
							}else{
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#dddddd"));
							}
						}else if (position < mDays -1){

							mHolder.shuidi.setVisibility(View.GONE);
							mHolder.daduihao.setVisibility(View.GONE);
							mHolder.tianshuda.setVisibility(View.GONE);
							mHolder.xuefen.setVisibility(View.VISIBLE);
							mHolder.duihao.setVisibility(View.VISIBLE);
							mHolder.tianshu.setVisibility(View.VISIBLE);
							mHolder.xuefen.setText(mMeirifens.get(position).creditText);
							mHolder.tianshu.setText((position + 1)+"天");
							if(position == 0){
								mHolder.line_view.setVisibility(View.GONE);
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
							}else{
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
							}
						}else{
							mHolder.shuidi.setVisibility(View.GONE);
							mHolder.daduihao.setVisibility(View.GONE);
							mHolder.tianshuda.setVisibility(View.GONE);
							mHolder.xuefen.setVisibility(View.VISIBLE);
							mHolder.duihao.setVisibility(View.VISIBLE);
							mHolder.tianshu.setVisibility(View.VISIBLE);
							mHolder.duihao.setImageResource(R.drawable.wqd);
							mHolder.xuefen.setTextColor(0xffdddddd);
							mHolder.xuefen.setText(mMeirifens.get(position).creditText);
							mHolder.tianshu.setTextColor(0xffdddddd);
							if(position == mMeirifens.size() -1){
								// The last cell gets an extra suffix on its day label, marking
								// days from there on.
								mHolder.tianshu.setText((position + 1)+"天以后");
							}else{
								mHolder.tianshu.setText((position + 1)+"天");
							}
							if(position == 0){
								mHolder.line_view.setVisibility(View.GONE);
							}else{
								mHolder.line_view.setBackgroundColor(Color.parseColor("#dddddd"));
							}
							if(position == mMeirifens.size() -1){
								mHolder.line_view2.setVisibility(View.GONE);
							}else{
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#dddddd"));
							}
						}
					}else{
						if(position == 0){
							mHolder.shuidi.setVisibility(View.GONE);
							mHolder.daduihao.setVisibility(View.GONE);
							mHolder.tianshuda.setVisibility(View.GONE);
							mHolder.xuefen.setVisibility(View.VISIBLE);
							mHolder.duihao.setVisibility(View.VISIBLE);
							mHolder.tianshu.setVisibility(View.VISIBLE);
							mHolder.xuefen.setText(mMeirifens.get(position).creditText);
							mHolder.tianshu.setText((position+1)+"天");
							mHolder.line_view.setVisibility(View.GONE);
							mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
						}else{
							// With a streak of seven or more, cell 6 stays highlighted and carries
							// the suffixed label.
							if(position == 6){
								mHolder.shuidi.setVisibility(View.VISIBLE);
								mHolder.daduihao.setVisibility(View.VISIBLE);
								mHolder.tianshuda.setVisibility(View.VISIBLE);
								mHolder.xuefen.setVisibility(View.GONE);
								mHolder.duihao.setVisibility(View.GONE);
								mHolder.tianshu.setVisibility(View.GONE);
								mHolder.tianshuda.setText((position + 1)+"天以后");
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.line_view2.setVisibility(View.GONE);
							}else{
								mHolder.shuidi.setVisibility(View.GONE);
								mHolder.daduihao.setVisibility(View.GONE);
								mHolder.tianshuda.setVisibility(View.GONE);
								mHolder.xuefen.setVisibility(View.VISIBLE);
								mHolder.duihao.setVisibility(View.VISIBLE);
								mHolder.tianshu.setVisibility(View.VISIBLE);
								mHolder.xuefen.setText(mMeirifens.get(position).creditText);
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.tianshu.setText((position + 1)+"天");
							}
						}
					}
				}else{
					// Unsigned: the same layout, but the highlight falls on cell mDays, the next
					// day to earn. With mDays 3, cells 0 to 2 show as earned, cell 3 is
					// highlighted, and 4 to 6 are grey.
					if(mDays < 7){
						if(position == mDays){							
							mHolder.shuidi.setVisibility(View.VISIBLE);
							mHolder.daduihao.setVisibility(View.VISIBLE);
							mHolder.tianshuda.setVisibility(View.VISIBLE);
							mHolder.xuefen.setVisibility(View.GONE);
							mHolder.duihao.setVisibility(View.GONE);
							mHolder.tianshu.setVisibility(View.GONE);
							if(signed.equals("1")){
								mHolder.daduihao.setImageResource(R.drawable.jryqd);
							}else{
								mHolder.daduihao.setImageResource(R.drawable.jrwqd);
							}
							if(position == 0){
								mHolder.line_view.setVisibility(View.GONE);
							}else{
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
							}
							mHolder.tianshuda.setText((position + 1)+"天");
							if(position == mMeirifens.size() -1){
								mHolder.line_view2.setVisibility(View.GONE);
							}else{
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#dddddd"));
							}
						}else if (position < mDays){

							mHolder.shuidi.setVisibility(View.GONE);
							mHolder.daduihao.setVisibility(View.GONE);
							mHolder.tianshuda.setVisibility(View.GONE);
							mHolder.xuefen.setVisibility(View.VISIBLE);
							mHolder.duihao.setVisibility(View.VISIBLE);
							mHolder.tianshu.setVisibility(View.VISIBLE);
							mHolder.xuefen.setText(mMeirifens.get(position).creditText);
							mHolder.tianshu.setText((position + 1)+"天");
							if(position == 0){
								mHolder.line_view.setVisibility(View.GONE);
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
							}else{
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
							}
						}else{
							mHolder.shuidi.setVisibility(View.GONE);
							mHolder.daduihao.setVisibility(View.GONE);
							mHolder.tianshuda.setVisibility(View.GONE);
							mHolder.xuefen.setVisibility(View.VISIBLE);
							mHolder.duihao.setVisibility(View.VISIBLE);
							mHolder.tianshu.setVisibility(View.VISIBLE);
							mHolder.duihao.setImageResource(R.drawable.wqd);
							mHolder.xuefen.setTextColor(0xffdddddd);
							mHolder.xuefen.setText(mMeirifens.get(position).creditText);
							mHolder.tianshu.setTextColor(0xffdddddd);
							if(position == mMeirifens.size() -1){
								mHolder.tianshu.setText((position + 1)+"天以后");
							}else{
								mHolder.tianshu.setText((position + 1)+"天");
							}
							mHolder.line_view.setBackgroundColor(Color.parseColor("#dddddd"));
							if(position == mMeirifens.size() -1){
								mHolder.line_view2.setVisibility(View.GONE);
							}else{
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#dddddd"));
							}
						}
					}else{
						if(position == 0){
							mHolder.shuidi.setVisibility(View.GONE);
							mHolder.daduihao.setVisibility(View.GONE);
							mHolder.tianshuda.setVisibility(View.GONE);
							mHolder.xuefen.setVisibility(View.VISIBLE);
							mHolder.duihao.setVisibility(View.VISIBLE);
							mHolder.tianshu.setVisibility(View.VISIBLE);
							mHolder.xuefen.setText(mMeirifens.get(position).creditText);
							mHolder.tianshu.setText((position+1)+"天");
							mHolder.line_view.setVisibility(View.GONE);
							mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
						}else{
							if(position == 6){
								mHolder.shuidi.setVisibility(View.VISIBLE);
								mHolder.daduihao.setVisibility(View.VISIBLE);
								mHolder.tianshuda.setVisibility(View.VISIBLE);
								mHolder.xuefen.setVisibility(View.GONE);
								mHolder.duihao.setVisibility(View.GONE);
								mHolder.tianshu.setVisibility(View.GONE);
								mHolder.tianshuda.setText((position + 1)+"天以后");
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.line_view2.setVisibility(View.GONE);
							}else{
								mHolder.shuidi.setVisibility(View.GONE);
								mHolder.daduihao.setVisibility(View.GONE);
								mHolder.tianshuda.setVisibility(View.GONE);
								mHolder.xuefen.setVisibility(View.VISIBLE);
								mHolder.duihao.setVisibility(View.VISIBLE);
								mHolder.tianshu.setVisibility(View.VISIBLE);
								mHolder.xuefen.setText(mMeirifens.get(position).creditText);
								mHolder.line_view.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.line_view2.setBackgroundColor(Color.parseColor("#1e9966"));
								mHolder.tianshu.setText((position + 1)+"天");
							}
						}
					}
				}
			}
			return convertView;
		}
	}

	// Child views of one horizon_item cell, cached in the view tag so getView does not look them
	// up again.
	private static class ViewHolder {
		ImageView daduihao;
		ImageView shuidi;
		TextView xuefen;
		TextView tianshuda;
		ImageView duihao;
		TextView tianshu;
		View line_view;
		View line_view2;
	}
	
	// One day's credit label, such as "+5"; it is "" until parsing sets it.
	public class mMeirifen {
		public String creditText = "";
	}
	
	 // Writes v as UTF-8 to fileDirPath/fileName, creating the directory if needed and replacing
	 // any existing file. I/O errors are printed, not thrown. The stream is flushed and closed in
	 // finally even after a failed write.
	 public static void saveText(String v, final String fileDirPath, final String fileName) {
	        String filePath = fileDirPath + "/" + fileName;
	        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	        File dirfile = new File(fileDirPath);
	        if (!dirfile.exists()) {
	            dirfile.mkdirs();
	        }
	        
	        FileOutputStream fout = null;
	        try {
	            fout = new FileOutputStream(new File(filePath));
	            fout.write(new String(v).getBytes("UTF-8"));
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (fout != null) {
	                try {
	                    fout.flush();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                try {
	                    fout.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }	
		
		// Keeps the first fix, and later fixes only when isBetterLocation prefers them, copying
		// the coordinates into the fields the post sends.
		private class MyLocationListner implements LocationListener {

		        @Override
		        public void onLocationChanged(Location location) {
		                if (currentLocation != null) {
		                        if (isBetterLocation(location, currentLocation)) {
		                                currentLocation = location;
		                                showLocation(location);
		                        }

		                } else {
		                        currentLocation = location;
		                        showLocation(location);
		                }
		                
		                // A fix from the "network" provider removes this listener whether or not
		                // it was kept. Registration uses only that provider, so updates end after
		                // the first callback.
		                if ("network".equals(location.getProvider())) {
		                        lm.removeUpdates(this);
		                }
		        }

		        @Override
		        public void onStatusChanged(String provider, int status, Bundle extras) {

		        }

		        @Override
		        public void onProviderEnabled(String provider) {

		        }

		        @Override
		        public void onProviderDisabled(String provider) {

		        }
		}

	// Asks for network-provider fixes every 3000 ms with no minimum distance. Any exception, such
	// as a missing permission, is swallowed and leaves the coordinates at 0.
	private void registerLocationListener() {
		try {
			mNetworkListner = new MyLocationListner();
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, mNetworkListner);
		} catch (Exception e) {
		}

	}

	// Null until registerLocationListener succeeds; the removal calls are wrapped in try blocks
	// for that case.
	private LocationListener mNetworkListner = null;

	@Override
	public void finish() {
        // Stops location updates before the activity finishes, including when the back arrow is
        // tapped.
        try{
                lm.removeUpdates(mNetworkListner);
        }catch(Exception e){
        }
		super.finish();
	}

	private void showLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	// Decides whether a new fix replaces the old one. Worked cases: 40 s newer gives true (40000 >
	// 30000); 40 s older gives false. Within the window, a smaller accuracy radius wins; a newer
	// fix that is not less accurate wins; a newer fix from the same provider wins if it is at most
	// 200 m less accurate.
	protected boolean isBetterLocation(Location location, Location oldLocation) {
		if (oldLocation == null) {
			return true;
		}

		long timeDelta = location.getTime() - oldLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
		boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Accuracy is a radius in metres, so a positive delta means the new fix is worse. The
		// difference is truncated to int.
		int accuracyDelta = (int) (location.getAccuracy() - oldLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = isSameProvider(location.getProvider(), oldLocation.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}

		return false;
	}

	// Null-safe string equality: two null providers count as the same.
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}


}
