/*
 * Shows an exchange screen that trades a score amount for a cash value. The cash, required score
 * and current score come from the launching intent, and the user id comes from shared preferences.
 * On each resume, an AsyncTask downloads the user's card JSON into a cache file, parses it into
 * mUserCard, and shows the last four digits and the bank logo. The exchange button only posts once
 * that load has finished, a card of at least four characters is bound and the current score covers
 * the cost. The post carries a key built from MD5 digests of the request fields, and its result
 * returns through a Handler.
 */
package com.solrenix.newapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingActivity extends NetworkActivity {
private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private View mArrowView;
	private TextView mOk;
	private RelativeLayout mBank;
    private String mUsername;
    public static final String USERURL = "wap/w.php?action=binding_info&member_phone=";
    /**
     * Set true in onPostExecute after every load attempt, whether or not a card was found; the
     * exchange button checks it before posting.
     */
    private Boolean mCardMark = false;//是否已加载银行卡信息
    /**
     * Lives for the whole activity, and parseJson only overwrites keys present in a response, so
     * earlier values survive a reload that lacks them.
     */
    private UserCard mUserCard = new UserCard();
    private TextView mCardnum;
    private ImageView mCashIcon;
    private ImageView mBanklogo; //银行卡图标
    private TextView mBiangeng;
    /**
     * The layout's original label, captured in init, is restored when a card is present after the
     * label was switched to the bind text.
     */
    private CharSequence mBiangengText;
    private TextView mScoreText;

	public static final String EX_CASH = "com.solrenix.app.bindingactivity.cash";
	public static final String EX_SCORE = "com.solrenix.app.bindingactivity.score";
	public static final String EX_MYSCORE = "com.solrenix.app.bindingactivity.myscore";
	public static final String EXCHANGE = "wap/w.php?action=exchange";

	private String mCash;
	private String mScore;
	private String mMyScore;
	private String mUrl;
	private String mResponse;
	private ProgressDialog progressDialog = null;//进度条
	private DisplayImageOptions mOptions;

	/**
	 * Runs on the main thread so the dialog and toasts can be touched; getPost's success callback
	 * sends message 291 here.
	 */
	private Handler mPostHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				progressDialog.dismiss();
				// the exchange endpoint answers {"ok":"1","msg":...}, as ExchangeMoneyActivity reads it
				String ok = mResponse;
				// If the body is not JSON or has no "ok" key, the raw body is compared instead, so
				// a plain "1" also counts as success.
				try {
					ok = new JSONObject(mResponse).optString("ok", mResponse);
				} catch (JSONException e) {
				}
				if(ok.equals("1")){
					Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_SHORT).show();
					Intent it = new Intent(BindingActivity.this, ScoreActivity.class);
					startActivity(it);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "兑换失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding);
		mUsername = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");

		Intent i = getIntent();
		mCash = i.getStringExtra(EX_CASH);
		mScore = i.getStringExtra(EX_SCORE);
		mMyScore = i.getStringExtra(EX_MYSCORE);
		// All three extras are required; if any is missing the screen closes before init runs.
		if (mCash == null || mScore == null || mMyScore == null) {
			finish();
			return;
		}

		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.mlogo)          // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.mlogo)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.mlogo)       // 设置图片加载或解码过程中发生错误显示的图片       
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from CardActivity, so a newly bound card
		// is fetched again; it relies on init having set mCardnum in onCreate.
		mCardnum.setText("加载中");
		getJsonTask myTask = new getJsonTask();
		myTask.execute("http://api.app-server.example/"+USERURL+mUsername);
	}

	//初始化函数
	private void init(){

		ImageView view = (ImageView)findViewById(R.id.arrow);

		mScoreText = (TextView)findViewById(R.id.score);
		mScoreText.setText(AddCommaUtil.addComma(mScore));
		//面额图标
		mCashIcon = (ImageView)findViewById(R.id.cashicon);
		// Only 10, 50 and 100 have icons; any other amount keeps the layout's default image.
		if(mCash.equals("10"))
			mCashIcon.setImageDrawable(getResources().getDrawable(R.drawable.rmb10));
		else if(mCash.equals("50"))
			mCashIcon.setImageDrawable(getResources().getDrawable(R.drawable.rmb50));
		else if(mCash.equals("100"))
			mCashIcon.setImageDrawable(getResources().getDrawable(R.drawable.rmb100));

		mBank = (RelativeLayout)findViewById(R.id.bank);
		mBank.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(BindingActivity.this, CardActivity.class);
						startActivity(it);
					}
				}
				);//跳转绑定银行卡页面

		mOk = (TextView)findViewById(R.id.ok);
		mOk.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: a card number must be loaded, it must be at least
						// four characters, the load flag must be set, and the current score must
						// cover the cost. For example, myscore 1200 against score 1000 posts,
						// while 800 shows the shortage toast.
						if(mUserCard.banknum!=null){
							String num = mUserCard.banknum;
							if(num.length()<4){
								Toast.makeText(getApplicationContext(), "请绑定银行卡", Toast.LENGTH_SHORT).show();
							}
							else if(mCardMark){
								if(Integer.parseInt(mMyScore)>=Integer.parseInt(mScore)){
									getPost();
								}
								else{
									Toast.makeText(getApplicationContext(), "学分不足，无法兑换", Toast.LENGTH_SHORT).show();
								}
							}else
								Toast.makeText(getApplicationContext(), "正在加载数据", Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(getApplicationContext(), "正在加载数据", Toast.LENGTH_SHORT).show();
					}
				}
				);//兑换按钮

		mCardnum = (TextView)findViewById(R.id.cardnum);//最后四位数字

		mBanklogo = (ImageView)findViewById(R.id.banklogo);

		mBiangeng = (TextView)findViewById(R.id.score10);
		mBiangengText = mBiangeng.getText();

		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
				);
	}

	public void getPost(){

		// The dialog cannot be cancelled by the user; it stays up until the success handler or the
		// failure callback dismisses it.
		progressDialog = ProgressDialog.show(BindingActivity.this, "提示", "正在兑换...", true, false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The signed string lists the same four fields, in the same order, as the body parameters;
		// getKey turns it into the key parameter.
		mUrl ="member_phone="+mUsername+"&cash="+mCash+"&banknum="+mUserCard.banknum+"&use_score="+mScore;
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUsername);
		params.addBodyParameter("cash", mCash);
		params.addBodyParameter("banknum", mUserCard.banknum);
		params.addBodyParameter("use_score", mScore);
		params.addBodyParameter("key", getKey(mUrl));

		Http.doPost("http://api.app-server.example/"+EXCHANGE, params, BindingActivity.this, new RequestCallBack<String>(){
			@Override                                                                                       
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mResponse = responseInfo.result;
				// The body is handed to mPostHandler instead of being handled here; the failure
				// branch below dismisses the dialog and shows the toast directly.
				mPostHandler.sendEmptyMessage(291);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "兑换失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	//获取加密字符串
	public String getKey(String url){
		// The hex digest has 32 characters and the table holds 1-based positions, so subtracting
		// one gives indexes 0 to 31. For example, 15 reads charAt(14) and 32 reads charAt(31),
		// giving a 16-character string.
		String mdurl = MD5(url);//第一步MD5

		String resturl = "";
		int[] num = {15,6,27,31,3,17,25,14,8,19,22,28,32,11,13,7};
		for(int i=0; i<num.length; i++)
			resturl += mdurl.charAt(num[i]-1);

		resturl = MD5(resturl);
		resturl = MD5(resturl);
		// Keeps the last 26 hex characters of the second digest; with the 6 random characters in
		// front, the key is always 32 characters long.
		resturl = resturl.substring(6,32);

		resturl = create_str()+resturl;

		return resturl;
	}
	//随机6位字符串
	private String create_str(){
		String str = "abcdef0123456789";
		int max=str.length()-1;
		int min=0;
		String res="";
		// With max 15 and min 0, nextInt(16) gives 0 to 15 and the modulo by 16 leaves it
		// unchanged, so any of the 16 characters can be picked.
		for(int i=0; i<6; i++){
			Random random = new Random();
			int index = random.nextInt(max+1)%(max-min+1) + min;
			res+=str.charAt(index);
		}
		return res;
	}
	//md5加密
	public String MD5(String s) {

		if (s == null) {
			return null;
		}
		String value = null;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII field values hash according
			// to that charset; any exception from the digest is rethrown unchecked.
			md5.update(s.getBytes());
			value = getFormattedText(md5.digest());
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
		return value;
	}
	//转换成16进制
	private String getFormattedText(byte[] bytes) {
		final int len = bytes.length;
		final StringBuilder buf = new StringBuilder(len * 2);        // 进行字节转换
		for (int j = 0; j < len; j++) {
			// Writes the high nibble, then the low one, as lowercase hex. The mask drops sign
			// extension: byte -1 shifted right stays -1, and & 0x0f makes it 15, so 'f'.
			buf.append(HEX_DIGITS[ (bytes[j] >> 4) & 0x0f ]);
			buf.append(HEX_DIGITS[ bytes[j] & 0x0f ]);
		}
		return buf.toString();
	}

	/**
	 * Downloads in the background into the cache file usercardlist.json and returns nothing;
	 * onPostExecute reads that file back on the main thread.
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			//下载JSON文件
			SimpleHttpClient.download(jsonUrl,"usercardlist.json",getApplicationContext());
			return null;
		}
		//doInBackground方法内部执行后台任务,不可在此方法内修改UI
		@Override
		protected void onPostExecute(String result)
		{
			//解析json
			String jsonStr= Utils.getContentFromCacheFile("usercardlist.json",getApplicationContext());
			parseJson(jsonStr);
			mCardMark = true;
			String num = mUserCard.banknum;
			// Fewer than four characters counts as no card, which hides the number row and shows
			// the bind label; otherwise "12345678" is shown as "***5678".
			if(num == null || num.length()<4){
				mCardnum.setVisibility(View.GONE);
				mBiangeng.setText("绑定");
			}
			else{
				mCardnum.setVisibility(View.VISIBLE);
				mBiangeng.setText(mBiangengText);
				mCardnum.setText("***"+num.substring(num.length()-4, num.length()));

				// The logo comes from the app's assets under bank/ using the file name in pic, and
				// mOptions supplies the mlogo fallback.
				ImageLoader.getInstance().displayImage("assets://bank/"+mUserCard.pic, mBanklogo, mOptions);
			}
		}
		//onPostExecute用于UI的更新,此方法的参数为doInBackground方法的返回值
	}
	/**
	 * A holder filled by parseJson; both fields stay null until a response supplies them.
	 */
	public class UserCard{
		public String banknum;//银行卡卡号
		public String pic;//图片名字
	}

	//解析json
	public void parseJson(String result){

		//解析json
		try{
			// A malformed body is only logged, leaving mUserCard as it was.
			JSONObject usercardjson = new JSONObject(result);
			if (usercardjson.has("banknum")){
				String banknum = usercardjson.getString("banknum");
				mUserCard.banknum=banknum;
			}
			if (usercardjson.has("pic")){
				String pic = usercardjson.getString("pic");
				mUserCard.pic = pic;
			}
		}catch (JSONException e) {

			e.printStackTrace();
		}

	}
	

}
