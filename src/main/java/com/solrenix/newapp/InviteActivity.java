/*
 * Shows the signed-in user's invite code as text and as a ZXing-drawn QR bitmap. The user can
 * share an invitation link to two WEIXIN targets or send the code by SMS, and a credit-reward line
 * appears when the server reports a nonzero amount. On create the activity wires the views and
 * reads the user id and app version. It then renders whatever invite.json is already cached and
 * starts a download that overwrites that cache and renders it again. Both renders go through
 * parseJson, which fills the views and mCode, and the download handle is shared with the lifecycle
 * methods so pausing cancels it and resuming restarts it.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends NetworkActivity {

	private static final int        							MSG_TOAST = 1;
	private static final int        							MSG_ACTION_CCALLBACK = 2;
	private static final int        							MSG_CANCEL_NOTIFY = 3;
	
	private TextView                                   			mInviteText;
	private TextView                                   			mInviteText2;
	private TextView                                   			mDianyuanText;
	private ImageView 											mInviteCode;
	private View    											mArrowView;
	private LinearLayout 										mWechat1, mWechat2, mSms;
	private TextView 											mMoney1, mMoney3;
	private View 												view_money;
	private ProgressBar 										mRefreshBar;
	/**
	 * Handle of the running download; it is non-null only between startAllDownload and its success
	 * or failure callback, so onPause can tell whether there is anything to cancel.
	 */
	private HttpHandler mActivityHandler;
	/**
	 * Set only when onPause cancelled a live download, so onResume restarts it once; it is false
	 * on the first onResume after onCreate, which keeps that resume from firing a second request
	 * beside the one onCreate started.
	 */
	private boolean mDownloadCancelled = false;

	/**
	 * Pixel size of the generated QR bitmap; createQRImage allocates QR_WIDTH * QR_HEIGHT ints,
	 * 160,000 for 400 by 400.
	 */
	private int QR_WIDTH = 400, QR_HEIGHT = 400;
    SpannableString msp = null;
    
    private String 	mVersion = "";
	private String  mUsername = "";
	/**
	 * Invite code placed in the SMS body; parseJson only overwrites it with a non-empty code.
	 */
	private String	mCode = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite);
		
    	PushAgent.getInstance(getApplicationContext()).onAppStart();
    	
		// init must run first: parseJson writes into the views it looks up, and the download URL
		// is built from the user id and version it reads.
		init();
		// Renders the copy cached by an earlier run before the network answers.
		setAllLocalData();	
		startAllDownload();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
		// Cancels only a download still in flight and remembers that it did, so onResume can start
		// it again.
		if (mActivityHandler != null) {
			mActivityHandler.cancel ();
			mActivityHandler = null;
			mDownloadCancelled = true;
		}
	}
	
    @Override
    public void onResume() {
        super.onResume(); 
        MobclickAgent.onResume(this);
        if (mDownloadCancelled) {
            mDownloadCancelled = false;
            startAllDownload();
        }
    }
	
	private void startAllDownload() {
	    Context myContext = getApplicationContext();
	    String absolutePath = myContext.getFilesDir().getAbsolutePath();		
		// Writes the response to invite.json in the app's files directory, the same name
		// setAllLocalData and onSuccess read back; the user id is sent as member_phone.
		mActivityHandler = Http.doApiDownloading ("https://api.pharmacy-app.example/wap/w.php?action=getcode&version=" + mVersion + "&member_phone=" + mUsername, absolutePath + "/invite.json", this, new RequestCallBack<String>() {
		    @Override
		    public void onStart() {
		    }
		    
		    @Override
		    public void onLoading(long total, long current, boolean isUploading) {
		    }
		            
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
				// Reads the freshly written cache file rather than the response body, so what is
				// rendered is what is on disk.
				String content = Utils.getContentFromCacheFile("invite.json", getApplicationContext());
				parseJson (content);
				mRefreshBar.setVisibility(View.GONE);
				// Clearing the handle tells onPause there is nothing left to cancel.
				mActivityHandler = null;
		    }
		
		    @Override
		    public void onFailure(HttpException error, String msg) {
				mRefreshBar.setVisibility(View.GONE);
				mActivityHandler = null;
		    }
		});
	}
	
	private void setAllLocalData() {
		String content = Utils.getContentFromCacheFile("invite.json", getApplicationContext());
		parseJson (content);
	}
	
	private void init() {
		mDianyuanText = (TextView) findViewById (R.id.dianyuan_text);
		mDianyuanText.setOnClickListener (new View.OnClickListener () {
			public void onClick(View v) {
				Intent it = new Intent (InviteActivity.this, ClerkActivity.class);
				startActivity (it);		
			}
		});
		
		ImageView  mLeftArrow = (ImageView) findViewById (R.id.left_arrow);
		mArrowView = findViewById (R.id.arrow_view);
		mArrowView.setOnClickListener (new View.OnClickListener () { 
			public void onClick(View v) {
				finish(); 
            }			
		});
		
	    ShareSDK.initSDK(this);
		mRefreshBar = (ProgressBar) findViewById (R.id.refresh_bar);
		mMoney1 = (TextView) findViewById (R.id.money1_text);
		view_money = findViewById (R.id.view_money);
		mMoney3 = (TextView) findViewById (R.id.money3_text);
		mInviteCode = (ImageView) findViewById (R.id.invitecode_image);
		mInviteText = (TextView) findViewById (R.id.invitenum_text);
		mInviteText2 = (TextView) findViewById (R.id.invite_text);
		ScrollView scrollView = (ScrollView) findViewById (R.id.parentLayout);
		mWechat1 = (LinearLayout) findViewById (R.id.wechat1_layout);
		mWechat1.setOnClickListener (new View.OnClickListener () {
			public void onClick(View v) {
				shareAction2();
			}
		});
		mWechat2 = (LinearLayout) findViewById (R.id.wechat2_layout);
		mWechat2.setOnClickListener (new View.OnClickListener () {
			public void onClick(View v) {
				shareAction();
			}
		});
		mSms = (LinearLayout) findViewById (R.id.sms_layout);
		mSms.setOnClickListener (new View.OnClickListener () {
			public void onClick(View v) {
				if(!mInviteText.getText().equals("")){
					Intent intent = new Intent ("android.intent.action.SENDTO", Uri.parse ("smsto:"));
					// The message ends with mCode, which stays empty until a non-empty invite code
					// has been parsed.
					intent.putExtra ("sms_body", 
							"药信，店员自己的APP，助您成为值得信赖的用药专家，而且，学习还能赚钱哦，马上点击下载http://t.cn/RzqUL8a，记得输入邀请码：" + mCode);
					startActivity(intent);
				}	
			}
		});
		
		// The stored user id is what the server query and the share links send as member_phone; an
		// empty string is used when none is stored.
		SharedPreferences userinfo = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		mUsername = userid;
		mVersion = Utils.getVersion(getApplicationContext());
	}
	
	/**
	 * Posts to SHARE_MEDIA.WEIXIN_CIRCLE with the same title, text, logo and link that
	 * shareAction2 sends to SHARE_MEDIA.WEIXIN.
	 */
	private void shareAction () {
		UMImage image = new UMImage(getApplicationContext(), R.drawable.weixinlogo);
		new ShareAction (this).setPlatform (SHARE_MEDIA.WEIXIN_CIRCLE).setCallback (umShareListener).withTitle ("10万店员等你来，Duang！速度加入，就差你了...").withText ("安装即获惊喜 ，惊喜每日不断")
		.withMedia (image).withTargetUrl ("https://api.pharmacy-app.example/invitation/index.php?member_phone=" + mUsername).share();
	}
	
	/**
	 * Shared by both share actions; every callback is empty, so the share outcome has no effect on
	 * this screen.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
	
	private void shareAction2 () {
		UMImage image = new UMImage(getApplicationContext(), R.drawable.weixinlogo);
		new ShareAction (this).setPlatform (SHARE_MEDIA.WEIXIN).setCallback (umShareListener).withTitle ("10万店员等你来，Duang！速度加入，就差你了...").withText ("安装即获惊喜 ，惊喜每日不断")
		.withMedia (image).withTargetUrl ("https://api.pharmacy-app.example/invitation/index.php?member_phone=" + mUsername).share();
	}
	
	/**
	 * Called for both the cached and the downloaded JSON; a missing key leaves its views
	 * unchanged, and empty or malformed input throws JSONException, which is only logged, so
	 * whatever was shown before stays on screen.
	 */
	public void parseJson(String jsonData) {
		try {
			JSONObject inviteObject = new JSONObject(jsonData);
			if (inviteObject.has("invitecode")) {
				String invitecode= inviteObject.getString("invitecode");
				// An empty code reaches createQRImage, which returns early and leaves the previous
				// bitmap in place.
				createQRImage (invitecode);
				mInviteText.setText (invitecode);
				mInviteText2.setText("2  注册时输入您的专属邀请码"+invitecode+"，或扫描下方二维码，完成注册。");
				// The two texts above are set even for an empty code, but mCode keeps its last
				// non-empty value.
				if (!TextUtils.isEmpty(invitecode)){
					mCode = invitecode;
				}
			}
			if (inviteObject.has("money")) {
				String money = inviteObject.getString("money");
				
				// Only the exact string "0" hides the three reward views; any other value, an
				// empty one included, shows them.
				if (TextUtils.equals(money, "0")) {
					mMoney1.setVisibility(View.GONE);
					mMoney3.setVisibility(View.GONE);
					view_money.setVisibility(View.GONE);			
				} else {
					mMoney1.setVisibility(View.VISIBLE);
					mMoney3.setVisibility(View.VISIBLE);		
					view_money.setVisibility(View.VISIBLE);
					
					msp = new SpannableString("邀请同行安装药信成功之后获" + money +"学分奖励");                
					// The span starts at 13, the length of the fixed prefix, so it colours just
					// the amount: for money "50" it runs from 13 to 15.
					msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.money1)), 13, 13+money.length(), 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mMoney1.setText(msp);  	
					mMoney3.setText("邀请成功，" + money +"学分奖励即刻发放。");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the string as UTF-8 into a 400 by 400 bit matrix and copies it into an RGB_565
	 * bitmap shown in mInviteCode; null or empty input returns without touching the image, and an
	 * encoding failure is only logged.
	 */
	public void createQRImage(String url) {
		try {
            // 判断url是否合法
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put (EncodeHintType.CHARACTER_SET, "utf-8");
            // 定义生成二维码的图片格式
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 根据位矩阵数据新建图片文件
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: module (x=3, y=2) lands at 2 * 400 + 3 = 803; set
                        // modules become opaque black, the rest opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
            // Stride equals QR_WIDTH because the array holds rows back to back with no padding.
            bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            mInviteCode.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
	}
}
