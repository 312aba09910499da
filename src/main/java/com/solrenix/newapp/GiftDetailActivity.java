/*
 * Shows one gift's picture, name and required score, loads its detail page in a WebView, and lets
 * the user redeem the gift either through SelectAddressActivity or directly through a signed POST.
 * onCreate copies the gift data from the starting Intent into fields, and init then builds every
 * view from them. A direct exchange builds a query string, appends a key from getKey, posts it,
 * and hands the reply to mPostHandler. The handler parses the JSON and either returns the cost to
 * the caller and opens ExchangeRecordActivity, or shows the server message. While a request is
 * pending, mKeyDownMark blocks the back arrow and the back key.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.AnimationController;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends NetworkActivity {

	/**
	 * The raw page URL from the Intent, forwarded unchanged to SelectAddressActivity. mUrl starts
	 * as the same value and has user and version parameters appended in init.
	 */
	private String url;
	private String mGoodId;
	private String mScore;
	private String mGoodTitle;
	private String mUrl;
	private String mTitle;
	private String mNeedScore;
	public static final String URL_ID = "com.solrenix.app.giftdetailactivity.urlid";
	public static final String GOOD_ID = "com.solrenix.app.giftdetailactivity.goodid";
	public static final String TITLE_ID = "com.solrenix.app.giftdetailactivity.titleid";
	public static final String EX_MYSCORE = "com.solrenix.app.giftdetailactivity.myscore";
	public static final String GIFTCOSTSCORE = "com.solrenix.app.giftdetailactivity.costscore";
	/**
	 * Path prefix of the exchange call. It ends in "&" so that getPost can append its parameters
	 * right after it.
	 */
	public static final String EXCHANGEGIFT = "w.php?action=lipin&";
	public static final int RESULT_GIFT = 12;
	public static final int REQUEST_GIFT = 15;
	private String mMsg;
	/**
	 * Holds the raw response body at first. mPostHandler then replaces it with the value of "ok"
	 * when that field is present.
	 */
	private String mResponse;
	/**
	 * True from the moment getPost starts until the request fails or mPostHandler handles the
	 * reply.
	 */
	private Boolean mKeyDownMark = false;
	private String mGiftPicString;
	private ImageView mGiftPic;
	private TextView mGiftName;
	private String mGiftTitle;
	private TextView mGiftNeedScore;
	private TextView mExchange;
	private TextView mConfirm;	
	private String mCash;	
	private String mVersion;
	private String mUsername;
	private  WebView mWebview;
	private ProgressBar mProgressBar;
	private DisplayImageOptions mOptions;
	private RelativeLayout mErrorwebview;
	
	private View mArrowView;
	private AnimationController animationController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init calls setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		animationController = new AnimationController();
		/**
		 * 图片显示设置，如果取不到图片，如何设置默认图
		 */	
		 mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.trp)
		.showImageForEmptyUri(R.drawable.loader)
		.showImageOnFail(R.drawable.loader)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Some extras use the constant keys and others use plain names such as "giftname". The
		// exchange button forwards them under the same keys.
		Intent i = getIntent();
		url = i.getStringExtra(URL_ID);
		mGoodId = i.getStringExtra(GOOD_ID);
		String title = i.getStringExtra(TITLE_ID);
		mScore = i.getStringExtra(EX_MYSCORE);
		mGoodTitle = i.getStringExtra("giftname");
		mUrl = url;
		mTitle = title;
		mNeedScore = i.getStringExtra("giftcredit");
		mGiftPicString = i.getStringExtra("giftpic");

		init();
	}
	
	private void init() {
		setContentView(R.layout.exchange);
		mGiftPic = (ImageView) findViewById(R.id.gift_image);
		mGiftName = (TextView) findViewById(R.id.giftname_text);
		mGiftNeedScore = (TextView) findViewById(R.id.needscore_text);
		mGiftName.setText(mGoodTitle);
		mGiftNeedScore.setText(AddCommaUtil.addComma(mNeedScore));
		try {
			ImageLoader.getInstance().
			displayImage(mGiftPicString, mGiftPic, mOptions);

		} catch (OutOfMemoryError e) {
			System.gc();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().displayImage("", mGiftPic, mOptions);
		}
		/**
		 * 返回箭头
		 */

		mArrowView = findViewById(R.id.arrow_view);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while an exchange request is pending.
				if(!mKeyDownMark){
					finish();
				}
				
			}
		});
		mExchange = (TextView) findViewById(R.id.exchange_text);
		mConfirm = (TextView) findViewById(R.id.confirm_text);
		mConfirm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				getPost();
			}
		});

		if (!TextUtils.isEmpty(mScore)) {
			// Both extras are parsed as decimal integers. For example, a score of "500" against a
			// cost of "300" enables the button, while "200" leaves it greyed out and unclickable.
			if (Integer.valueOf(mScore) >= Integer.valueOf(mNeedScore)) {				
				mExchange.setText("兑换");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
				mExchange.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {

						Intent it = new Intent(
								GiftDetailActivity.this,
								SelectAddressActivity.class);
						it.putExtra(URL_ID, url);
						it.putExtra(GOOD_ID, mGoodId);
						it.putExtra("giftname", mGoodTitle);
						it.putExtra("giftcredit", mNeedScore);
						// The address screen's result comes back through onActivityResult with
						// REQUEST_GIFT.
						startActivityForResult(it, REQUEST_GIFT);
					}
				});
			} else {
				mExchange.setText("学分不足");
				mExchange.setClickable(false);
				mExchange.setTextColor(Color.parseColor("#6Bffffff"));
				
			
			}
		} else {
			Toast.makeText(getApplicationContext(), "请等待数据加载",
					Toast.LENGTH_SHORT).show();
		}
		
		SharedPreferences mUserId = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user id has been saved. The empty value is then
		// still appended as member_phone.
		mUsername = mUserId.getString("userid", ""); 
		mVersion = Utils.getVersion(getApplicationContext());
		mWebview = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);			
		mErrorwebview = (RelativeLayout) findViewById(R.id.errorwebview);	
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		
		// Chooses the separator from whether a query already exists. For example, "a?x=1" gains
		// "&member_phone=…", while "a" gains "?member_phone=…".
		if(mUrl.indexOf("?")>=0){					
			mUrl += "&member_phone=" + mUsername + "&version=" + mVersion;
		}else{
			mUrl += "?member_phone=" + mUsername + "&version=" + mVersion;
		}
		mWebview.loadUrl(mUrl);	
		
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);		
				int currentProgress = mProgressBar.getProgress();
				// Sets the bar to 10 when a load starts from nothing or after a finished load, so
				// some progress shows at once.
				if (currentProgress < 10 || currentProgress == 100) {
					mProgressBar.setProgress(10);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				setErrorView();
			}				
		});
		
        mWebview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				mProgressBar.postInvalidate();
				// The bar is hidden once a load reports completion.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
			}	
		});
              
	}
	@Override
	public void onResume() {
		super.onResume();// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		// The back key is swallowed while an exchange request is pending.
		if(!mKeyDownMark){
			super.onBackPressed();
		}	
	}	
	
	/**
	 * 兑换功能
	 */
	public void getPost() {
		LoadingDialog.newInstance(GiftDetailActivity.this).show(false, false);
		mKeyDownMark = true;
		// getKey hashes exactly this string, so any change to field order or spelling also changes
		// the key.
		String params = "use_score=" + mNeedScore + "&goods_id=" + mGoodId + "&goods_title=" +
		mGoodTitle + "&member_phone=" + mUsername + "&version=" + mVersion;
		String mPostUrl = "http://api.shop.example/wap/" + EXCHANGEGIFT + params + "&key=" + getKey(params);		

		Http.doPost(mPostUrl, null, this,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mResponse = info.result;
						// Parsing and UI updates are deferred to mPostHandler. Message code 291 is
						// the value both sides must agree on.
						mPostHandler.sendEmptyMessage(291);
					}
					@Override
					public void onFailure(HttpException error, String message) {
						LoadingDialog.hides();
						// On failure, the flag and dialog are reset here, because mPostHandler is
						// never reached.
						mKeyDownMark = false;
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					}
				});		
	}
	
	 private Handler mPostHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 291:
					LoadingDialog.hides();
					mKeyDownMark = false;
					JSONObject myjson;
					try {
						// If the body is not valid JSON, the loop breaks after logging. The dialog
						// and the flag have already been reset, and no message is shown.
						myjson = new JSONObject(mResponse);
						
							if (myjson.has("ok")) {
								// If "ok" is absent, mResponse keeps the whole body, and the
								// comparison below then tests the whole body against "1".
								mResponse = myjson.getString("ok");

							}
							if (myjson.has("msg")) {
								mMsg = myjson.getString("msg");

							}						

					} catch (JSONException e1) {
						e1.printStackTrace();
						break;
					}
				
					// On success, the cost is returned to the caller under GIFTCOSTSCORE, the
					// exchange record screen opens, and this screen closes.
					if (mResponse.equals("1")) {

						mKeyDownMark = false;
						Toast.makeText(getApplicationContext(), 
								mMsg, Toast.LENGTH_SHORT).show();
						Intent resultIntent = new Intent();
						resultIntent.putExtra(GIFTCOSTSCORE, mNeedScore);
						setResult(RESULT_GIFT, resultIntent);
						
						Intent intent = new Intent(GiftDetailActivity.this, ExchangeRecordActivity.class);
						startActivity(intent);
						finish();
					} else {
						
						mKeyDownMark = false;
						Toast.makeText(getApplicationContext(), 
								mMsg, Toast.LENGTH_SHORT).show();
					}					

					break;
					default:
						break;
				}
			
				}		
		};
	
	/**
	 * 计算MD5摘要
	 */	

	public  String MD5(String stringpsw) {
		String strDes = null;
		if (stringpsw == null) {
			return null;
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			messageDigest.update(stringpsw.getBytes());// 传入要计算摘要的字节
			strDes = getFormattedText(messageDigest.digest());// 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return strDes;
	}

	// 用来将字节转换成16进制表示的字符
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Writes two lowercase hex digits per byte, high nibble first. For example, the byte 0xA3
	 * (stored as -93) gives ((-93 >> 4) & 0x0f) = 10 → 'a' and (-93 & 0x0f) = 3 → '3', so "a3". A
	 * 16-byte MD5 digest therefore becomes 32 characters.
	 */
	private  String getFormattedText(byte[] bytes) {
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		// 把密文转换成十六进制的字符串形式
		for (int j = 0; j < len; j++) {
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();		
		}


	/**
	 * 根据请求参数生成校验key：6位随机前缀加26位摘要
	 */

	public  String getKey(String url)
	{
		String mdurl = MD5(url);

		String resturl = "";

		int[] array = { 15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28, 32, 11,
				13, 7 };

		for (int i = 0; i < array.length; i++) {

			resturl += mdurl.charAt(array[i] - 1);

		}
		resturl = MD5(resturl);
		resturl = MD5(resturl);
		resturl = resturl.substring(6, 32);

		resturl = create_str()+resturl;

		return resturl;

	}

	/**
	 * 随机生成6位字符串
	 */
	private  String create_str(){
		String alphabet = "abcdef0123456789";
		String result = "";

		for(int i = 0 ; i< 6; i ++){
			int max=alphabet.length()-1;
			int min = 0;
			Random random = new Random();
			int index = random.nextInt(max + 1);
			int num = index%(max-min+1) + min;
			result += alphabet.charAt(num);
		}
		return result;
	}   
	
	
	// 设置自定义提示界面
	private void setErrorView() {
		mErrorwebview.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.INVISIBLE);
		TextView refresh = (TextView) findViewById(R.id.refresh_text);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mErrorwebview.setVisibility(View.INVISIBLE);
				mWebview.setVisibility(View.VISIBLE);
				mWebview.loadUrl(mUrl);
				mWebview.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);					
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);				
					
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						setErrorView();
					}				
				});
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_GIFT reply to REQUEST_GIFT is handled. In that case the same cost is
		// passed on to this screen's caller and the screen closes, as it does after a direct
		// exchange.
		if (resultCode==RESULT_GIFT && requestCode==REQUEST_GIFT) {			
				Intent resultIntent = new Intent();
				resultIntent.putExtra(GIFTCOSTSCORE, mNeedScore);
				setResult(RESULT_GIFT, resultIntent);
				finish();
	
		}
	}
	@Override
	public void finish() {
		// Dismisses any dialog shown by getPost on every exit that goes through finish, including
		// the success path in mPostHandler.
		LoadingDialog.hides();
		super.finish();
	}
}
