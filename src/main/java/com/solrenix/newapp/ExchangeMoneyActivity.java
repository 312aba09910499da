/*
 * Lets the user trade a fixed score amount for cash (10, 50 or 100) paid to a bound bank card, and
 * sends the exchange request. onResume starts getJsonTask, which downloads the card info to a
 * cache file, parses it into mUserCard, shows the last four digits and calls onJudge. onJudge
 * enables the exchange button only when the available score covers the chosen tier's cost.
 * Exchange reveals a confirm button, and confirm calls getPost. The server reply is handed to
 * mPostHandler as message 291, and mKeyDownMark blocks back navigation while a request is in
 * flight.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.view.AnimationController;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeMoneyActivity extends NetworkActivity {
	private DisplayImageOptions mOptions;
	private TextView mCardNum;
	private ImageView mCardIcon;
	private RelativeLayout mTenLayout;
	private RelativeLayout mFiftyLayout;
	private RelativeLayout mHundredLayout;
	private ImageView mTenSelect;
	private ImageView mFiftySelect;
	private ImageView mHundredSelect;
	private RelativeLayout mCardInfoLayout;
	private Boolean mCardMark = false;
	/**
	 * mCash and mScore always change together as one tier; the default tier is 10 cash for 12000
	 * score.
	 */
	private String mCash = "10";
	private String mScore = "12000";
	private UserCard mUserCard = new UserCard();
	private String mUrl;
	private View mArrowView;
	private String mMsg;
	private String mUsername;
	private String mVersion;
	private String mResponse;
	private String mAvailable;
	private TextView mExchange;
	private TextView mConfirm;
	public static final String EXCHANGE = "wap/w.php?action=exchange";
	public static final String USERURL = "wap/w.php?action=binding_info&member_phone=";
	public static final String EX_SCORE = "com.solrenix.app.exchangeactivity.score";
	public static final String EX_CASH = "com.solrenix.app.exchangeactivity.cash";
	public static final String EX_MYSCORE = "com.solrenix.app.exchangemoneyactivity.myscore";
	private AnimationController animationController;
	public static final String EXCCOSTSCORE = "com.solrenix.app.exchangemoneyactivity.costscore";
	public static final String EXCCOSTCASH = "com.solrenix.app.exchangemoneyactivity.cash";
	public static final int PICK_CONTACT = 10;
	/**
	 * True from getPost until the request fails or its reply is handled; while true, the back
	 * arrow and the back key do nothing.
	 */
	private Boolean mKeyDownMark = false;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		// 去除ActionBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchangemoney);
		// Push代码
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		// 应用程序启动统计
		mPushAgent.onAppStart();
		// 创建DisplayImageOptions对象
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loader)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loader)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The stored userid, or empty if it is missing, serves as member_phone in both the card
		// lookup URL and the exchange post.
		SharedPreferences mReferences = getApplication().getSharedPreferences(
				"userid", MODE_PRIVATE);
		mUsername = mReferences.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		Intent infoIntent = getIntent();
		// The caller's available score arrives as a string, and onJudge parses it as an int.
		mAvailable = infoIntent.getStringExtra(EX_MYSCORE);
		animationController = new AnimationController();
		mCardNum = (TextView) findViewById(R.id.cardnum_text);
		mCardIcon = (ImageView) findViewById(R.id.cardicon_image);
		mTenLayout = (RelativeLayout) findViewById(R.id.ten_layout);
		mFiftyLayout = (RelativeLayout) findViewById(R.id.fifty_layout);
		mHundredLayout = (RelativeLayout) findViewById(R.id.hundred_layout);
		mTenSelect = (ImageView) findViewById(R.id.ten_image);
		mFiftySelect = (ImageView) findViewById(R.id.fifty_image);
		mHundredSelect = (ImageView) findViewById(R.id.hundred_image);
		mCardInfoLayout = (RelativeLayout) findViewById(R.id.cardinfo_layout);
		mCardInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ExchangeMoneyActivity.this,
						CardActivity.class);
				startActivity(it);
			}
		});
		mArrowView = findViewById(R.id.arrow_view);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mKeyDownMark == false) {
					finish();
				}
			}
		});
		mExchange = (TextView) findViewById(R.id.exchange_text);
		mConfirm = (TextView) findViewById(R.id.confirm_text);
		// 10元
		mTenLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTenSelect.setVisibility(View.VISIBLE);
				mFiftySelect.setVisibility(View.GONE);
				mHundredSelect.setVisibility(View.GONE);
				mCash = "10";
				mScore = "12000";
				// Re-evaluates the button against the new cost; with 50000 available, picking this
				// tier (12000) enables exchange, while the 50 tier (55000) shows the
				// insufficient-score state.
				onJudge();
			}
		});
		// 100元
		mHundredLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTenSelect.setVisibility(View.GONE);
				mFiftySelect.setVisibility(View.GONE);
				mHundredSelect.setVisibility(View.VISIBLE);
				mCash = "100";
				mScore = "100000";
				onJudge();
			}
		});
		// 50元
		mFiftyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTenSelect.setVisibility(View.GONE);
				mFiftySelect.setVisibility(View.VISIBLE);
				mHundredSelect.setVisibility(View.GONE);
				mCash = "50";
				mScore = "55000";
				onJudge();
			}
		});
		// Runs before any card info loads, so the card text is still whatever the layout or
		// onResume set, not the unbound marker.
		onJudge();
	}

	/**
	 * Downloads the card JSON into a cache file off the main thread; onPostExecute then reads that
	 * file back and updates the views on the main thread.
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, "usercardlist.json",
					getApplicationContext());
			// The result comes from the cache file, not from this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			parseJson(Utils.getContentFromCacheFile("usercardlist.json",
					getApplicationContext()));
			mCardMark = true;
			String num = mUserCard.banknum;
			{
				// 判断是否绑定
				if (TextUtils.isEmpty(num) || num.length() < 4) {
					mCardIcon.setVisibility(View.GONE);
					mCardNum.setText("未绑定");
					mExchange.setText("先绑定银行卡");
					mExchange.setClickable(false);
				} else {
					num = num.substring(num.length() - 4, num.length());
					mCardNum.setText("***" + num);
					mCardNum.setTextColor(Color.BLACK);
					// The card text is no longer the unbound marker, so onJudge now reaches the
					// score comparison.
					onJudge();
					// The bank icon is loaded from the app's assets by the pic file name from the
					// JSON.
					ImageLoader.getInstance().displayImage(
							"assets://bank/" + mUserCard.pic, mCardIcon,
							mOptions);
				}
			}
		}
	}

	// 解析
	public void parseJson(String jsonText) {
		try {
			// 获得最外层的对象
			JSONObject usercardjson = new JSONObject(jsonText);
			if (usercardjson.has("banknum")) {
				String banknum = usercardjson.getString("banknum");
				mUserCard.banknum = banknum;
			}
			if (usercardjson.has("pic")) {
				String pic = usercardjson.getString("pic");
				mUserCard.pic = pic;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class UserCard {
		public String banknum;
		public String pic;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so returning from CardActivity after binding a card refreshes the
		// card display.
		mCardNum.setText("加载中");
		getJsonTask myTask = new getJsonTask();
		myTask.execute("http://api.app-server.example/" + USERURL + mUsername);
	}

	/**
	 * Created on the main thread, so the reply posted from onSuccess is handled where views and
	 * toasts can be touched.
	 */
	private Handler mPostHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 291: {
				LoadingDialog.hides();
				try {
					JSONObject json = new JSONObject(mResponse);
					if (json.has("ok")) {
						// mResponse is reused to hold the "ok" flag in place of the raw body.
						mResponse = json.getString("ok");
					}
					if (json.has("msg")) {
						mMsg = json.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A non-JSON reply is treated as a failure with a generic message.
					mResponse = "";
					mMsg = "兑换失败";
				}
				// On "1", the spent score and cash go back to the caller under RESULT_EXCHANGE,
				// the exchange record screen opens and this screen closes.
				if (mResponse.equals("1")) {
					Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_SHORT).show();
					mKeyDownMark = false;
					Intent resultIntent = new Intent();
					resultIntent.putExtra(EXCCOSTSCORE, mScore);
					resultIntent.putExtra(EXCCOSTCASH, mCash);
					ExchangeMoneyActivity.this.setResult(MainFragmentPager3.RESULT_EXCHANGE, resultIntent);
					Intent intent2 = new Intent();
					intent2.setClass(ExchangeMoneyActivity.this,
							ExchangeRecordActivity.class);
					startActivity(intent2);
					ExchangeMoneyActivity.this.finish();
				} else {
					// Clearing the flag lets the user leave or retry after a refused exchange.
					mKeyDownMark = false;
					Toast.makeText(getApplicationContext(), mMsg, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}
		};
	};

	// 返回键监听
	@Override
	public void onBackPressed() {
		if (!mKeyDownMark) {
			super.onBackPressed();
		}
	}

	// 兑换Post提交
	public void getPost() {
		LoadingDialog.newInstance(this).show(false, false);
		// Set before the request goes out so that back navigation stays blocked until a callback
		// clears it.
		mKeyDownMark = true;
		// The same four values as the body, in this fixed order; it is used only as the input to
		// getKey, so changing the order or the names changes the key.
		mUrl = "member_phone=" + mUsername + "&cash=" + mCash + "&banknum="
				+ mUserCard.banknum + "&use_score=" + mScore;
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUsername);
		params.addBodyParameter("cash", mCash);
		params.addBodyParameter("banknum", mUserCard.banknum);
		params.addBodyParameter("use_score", mScore);
		params.addBodyParameter("key", getKey(mUrl));
		Http.doPost("http://api.app-server.example/" + EXCHANGE, params, this,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mResponse = responseInfo.result;
						mPostHandler.sendEmptyMessage(291);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.hides();
						mKeyDownMark = false;
						// A network failure shows a toast and re-enables navigation, and
						// mPostHandler is never reached.
						Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Returns the 32-character lowercase hex of the string's MD5 digest, or null for null input; a
	 * missing algorithm becomes a RuntimeException.
	 */
	public String MD5(String s) {
		if (s == null) {
			return null;
		}

		try {
			// 根据提供的算法名字，产生一个MessageDigest对象
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			return getFormattedText(messageDigest.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Writes each byte as two hex characters, high nibble first; the 0x0f masks make a negative
	 * byte such as -1 come out as "ff" instead of indexing out of range.
	 */
	private String getFormattedText(byte[] bytes) {
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		// 把密文转换成十六进制的字符串形式
		for (int j = 0; j < len; j++) {
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();
	}

	// 生成Key
	public String getKey(String url) {
		String mdurl = MD5(url);
		String resturl = "";
		int[] array = new int[] { 15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28,
				32, 11, 13, 7 };
		for (int i = 0; i < array.length; i++) {
			resturl += mdurl.charAt(array[i] - 1);
		}
		// 首先对url_md5进行一次MD5运算
		resturl = MD5(resturl);
		// 然后对MD5运算后的字符串再进行一次MD5运算
		resturl = MD5(resturl);
		// 第三次， 取第7~第32位，作为最终的key
		resturl = resturl.substring(6, 32);
		// 取6位随机字符，添加到最终的key之前
		resturl = create_str() + resturl;
		return resturl;
	}

	// 取随机字符串
	private String create_str() {
		String each = "abcdef0123456789";
		String resturl = "";
		for (int i = 0; i < 6; i++) {
			int ss = each.length();
			Random rs = new Random();
			int it = rs.nextInt(ss) % (ss - 0 + 1) + 0;
			resturl += each.charAt(it);
		}
		return resturl;
	}

	// 判断是否绑定银行卡及余额大于学分
	private void onJudge() {
		if (mCardNum.getText().toString().equals("未绑定")) {
			mExchange.setText("先绑定银行卡");
			mExchange.setClickable(false);
		} else {
			// Equal values pass, so 12000 available against a 12000 cost enables exchange.
			if (Integer.valueOf(mAvailable).intValue() >= Integer
					.valueOf(mScore).intValue()) {
				mExchange.setVisibility(View.VISIBLE);
				mConfirm.setVisibility(View.GONE);
				mExchange.setText("兑换");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));
				// Each onJudge call installs a new listener; clicking slides the confirm view in
				// over 300 ms and shows the cost with thousands separators, and only the confirm
				// click sends the post.
				mExchange.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						long durationMillis = 300;
						long delayMillis = 0;
						animationController.slideIn(mConfirm, durationMillis,
								delayMillis);
						mConfirm.setTextColor(Color.parseColor("#ffffff"));
						mConfirm.setText("确认花费"
								+ AddCommaUtil.addComma(mScore) + "学分");
						mConfirm.setVisibility(View.VISIBLE);
						mConfirm.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.selector_confirm));
						mConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getPost();
							}
						});
					}
				});
			} else {
				mExchange.setText("学分不足");
				// Alpha 0x6B makes the white text translucent to mark the button as disabled.
				mExchange.setTextColor(Color.parseColor("#6Bffffff"));
				mExchange.setClickable(false);
				mExchange.setVisibility(View.VISIBLE);
				mConfirm.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void finish() {
		// Hides any loading dialog shown by getPost so it does not outlive the screen, both on the
		// success path and on back navigation.
		LoadingDialog.hides();
		super.finish();
	}

}
