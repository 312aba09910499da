/*
 * Third screen of the new-member or upgrade flow. It shows a QR image, then asks the "lingka"
 * endpoint for the member's score and card image, repeating the request one second after each
 * failure. Once the card image loads, the QR layout is swapped for the card layout and the finish
 * button is enabled. Opening the client detail page is also possible, and that page can close this
 * one. finish cancels the request and any pending retry, and always reports RESULT_FINISH.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.SquareGridImageView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新会员三（等绑定实体卡）
 */
public class NewMember3Activity extends NetworkActivity {

	private View mArrowView;

	private TextView mFinish;

	private String mUserid;

	private String mVersion;

	public boolean canBack = true;
	private DisplayImageOptions mOptions;

	private ImageView iv_card;

	private RelativeLayout card_layout;
	private String erweimaurl;
	protected static final int REQUEST_FINISH = 0;
	protected static final int RESCAN = 0;
	/**
	 * Request code for the client detail page; if that page returns RESULT_HUIYUANZILIAO, this
	 * screen finishes as well.
	 */
	public static final int REQUEST_HUIYUANZILIAO = 23456;
	public static final int RESULT_HUIYUANZILIAO = 65432;
	public static final int RESULT_FINISH = 1;
	private boolean mFromUpgrade;
	private int mAge;
	private TextView tv_jump;
	private TextView goDetail;
	private TextView tv_score;
	private String mcid = "";
	private String clientName;
	private String clientBirth;
	private String clientPhone;

	/**
	 * The request in flight; getScanResult cancels it before starting another, so only one runs at
	 * a time.
	 */
	private HttpHandler lunxunHandler;

	protected String card_number = "";

	/**
	 * Receives the delayed RESCAN message posted by onFailure and reissues the request; finish
	 * removes its pending messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESCAN:
				getScanResult();
				break;

			default:
				break;
			}
		};
	};

	private String clientSex = "";

	private String clientAddress = "";

	private String clientStoreID = "";

	private String mStoreDataStr = "";

	private String clientStoreName = "";

	private RelativeLayout erweima_layout;

	private SquareGridImageView iv_erweima;

	private String erweimaFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmember3);
		MobclickAgent.onEvent(getApplicationContext(), "MoveInNewMembers3");
		// init must come first: it reads the views and intent extras that showErWeiMa and
		// getScanResult use.
		init();
		showErWeiMa();
		initListener();
		getScanResult();
	}

	private void init() {
		ImageView mArrow = (ImageView) findViewById(R.id.leftarrow);
		mArrowView = findViewById(R.id.arrowView);
		TextView titlename = (TextView) findViewById(R.id.titlename);

		mFinish = (TextView) findViewById(R.id.finish);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		goDetail = (TextView) findViewById(R.id.goDetail);
		tv_score = (TextView) findViewById(R.id.tv_score);
		card_layout = (RelativeLayout) findViewById(R.id.card_layout);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		erweima_layout = (RelativeLayout) findViewById(R.id.erweima_layout);
		iv_erweima = (SquareGridImageView) findViewById(R.id.iv_erweima);
		tv_jump.getPaint().setFlags(tv_jump.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_jump.getPaint().setAntiAlias(true);// 抗锯齿
		// Empty when no user id is stored; it is sent as the member_phone query parameter.
		mUserid = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Config.RGB_565).build();

		Intent intent = getIntent();

		// Missing string extras come back as null.
		mcid = intent.getStringExtra("com.solrenix.app.newmember1activity.mcid");
		clientName = intent.getStringExtra("com.solrenix.app.newmember1activity.clientname");
		clientBirth = intent.getStringExtra("com.solrenix.app.newmember1activity.clientbirth");
		clientPhone = intent.getStringExtra("com.solrenix.app.newmember1activity.clientphone");
		erweimaurl = intent.getStringExtra("com.solrenix.app.newmember2activity.erweimaurl");
		clientSex = intent.getStringExtra("com.solrenix.app.newmember1activity.clientsex");
		mFromUpgrade = intent.getBooleanExtra("com.solrenix.app.newmember1activity.fromupgrade", false);
		clientAddress = intent.getStringExtra("com.solrenix.app.newmember1activity.client_address");
		clientStoreName = intent.getStringExtra("com.solrenix.app.newmember1activity.client_storename");
		clientStoreID = intent.getStringExtra("com.solrenix.app.newmember1activity.client_storeid");
		mStoreDataStr = intent.getStringExtra("com.solrenix.app.newmember1activity.client_storedatastr");

		if (mFromUpgrade) {
			titlename.setText("升级会员3/3");
		}
		// Age is only the difference in years, ignoring month and day: a first "-" part of 1990
		// gives 30 in 2020. clientBirth must be present with a numeric first part, or this throws.
		String[] clientBirths = clientBirth.split("-");
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		mAge = currentYear - Integer.parseInt(clientBirths[0]);
	}

	private void showErWeiMa() {
		try {
			// An OutOfMemoryError while loading is swallowed, leaving the QR view empty.
			ImageLoader.getInstance().displayImage(erweimaurl, iv_erweima, mOptions);
		} catch (OutOfMemoryError e) {
		}
	}

	private void initListener() {
		mArrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		goDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the client data to the detail page, with age as a string; its result is
				// checked in onActivityResult.
				Intent intent = new Intent(NewMember3Activity.this, ClientDetailPager.class);
				intent.putExtra("com.solrenix.app.clientdetailpager.useId", mcid);
				intent.putExtra("com.solrenix.app.clientdetailpager.name", clientName);
				intent.putExtra("com.solrenix.app.clientdetailpager.age", mAge + "");
				intent.putExtra("com.solrenix.app.clientdetailpager.useTelephone", clientPhone);
				intent.putExtra("com.solrenix.app.clientdetailpager.gender", clientSex);
				intent.putExtra("com.solrenix.app.clientdetailpager.boolean", true);
				intent.putExtra("com.solrenix.app.clientdetailpager.client_address", clientAddress);
				intent.putExtra("com.solrenix.app.clientdetailpager.client_storeid", clientStoreID);
				intent.putExtra("com.solrenix.app.clientdetailpager.client_storename", clientStoreName);
				intent.putExtra("com.solrenix.app.clientdetailpager.client_storedatastr", mStoreDataStr);
				startActivityForResult(intent, REQUEST_HUIYUANZILIAO);
			}
		});
		mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getScanResult() {
		// Stops a previous request so that a retry never overlaps it.
		if (lunxunHandler != null) {
			lunxunHandler.cancel();
		}
		lunxunHandler = Http.doApiDownloading(
				"http://api.memberapp.example/wap/zhyf.php?action=lingka&member_phone=" + mUserid + "&version=" + mVersion
						+ "&mcid=" + mcid, "lingka", NewMember3Activity.this, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Appending "" turns a null body into "null", which is not a JSON object,
						// so it fails to parse and lands in the catch.
						String result = responseInfo.result + "";
						try {
							JSONObject json = new JSONObject(result);
							if (json.has("state")) {
								json.getString("state");
							}
							if (json.has("score")) {
								int score = json.getInt("score");
								tv_score.setText(score + "");
							}

							// Only a response carrying card_number shows the card; otherwise the
							// QR stays visible and no further request is made, because success
							// never schedules a retry.
							if (json.has("card_number")) {
								String cardurl = json.getString("card_number");
								showCard(cardurl);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

						cancelHandler(lunxunHandler);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Schedules RESCAN after 1000 ms, so failures repeat once a second until a
						// request succeeds or finish clears the queue.
						cancelHandler(lunxunHandler);
						// retry after a second
						Message msg2 = new Message();
						msg2.what = RESCAN;
						mHandler.sendMessageDelayed(msg2, 1000);
					}
				});

	}

	private void showCard(String cardurl) {
		try {

			// Only a completed load changes the screen; on failure or cancel the QR layout and the
			// finish button stay as they were.
			ImageLoader.getInstance().displayImage(cardurl, iv_card, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					erweima_layout.setVisibility(View.GONE);
					card_layout.setVisibility(View.VISIBLE);
					mFinish.setEnabled(true);
					mFinish.setClickable(true);
					mFinish.setTextColor(Color.parseColor("#ffffff"));

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		} catch (OutOfMemoryError e) {
			// Frees memory and clears the loader's memory cache before redisplaying on iv_card
			// with mOptions.
			System.gc();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().displayImage("", iv_card, mOptions);

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		cancelHandler(lunxunHandler);
		// Without this, a pending RESCAN could start a new request after the activity has
		// finished.
		mHandler.removeCallbacksAndMessages(null);
		Intent resultIntent = new Intent();
		// Every exit path (back arrow, finish button, jump link, detail-page result) returns
		// RESULT_FINISH with an empty intent.
		setResult(RESULT_FINISH, resultIntent);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closing from the detail page also closes this screen, and finish then reports
		// RESULT_FINISH to the caller.
		if (requestCode == REQUEST_HUIYUANZILIAO && resultCode == RESULT_HUIYUANZILIAO) {
			finish();
		}

	}

}
