/*
 * Lets the user edit one customer's phone number, send it to the server and hand the new value
 * back to the caller. The screen is filled from the launching intent's phone and customer id
 * extras. The send button trims the text and, if it is non-empty, stores it in mNickname and calls
 * getPost. getPost shows a loading dialog, sets mLoadingMark and posts the change; the HTTP
 * success callback saves the body in mResponse and signals mPostHandler, which parses it. While
 * mLoadingMark is true, the back arrow and back key do nothing.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustomerPhoneActivity extends NetworkActivity {
	//修改电话
	public static final String CHANGEPHONE="w.php?action=set_gukephone";
	//电话
	public static final String PHONE_ID ="com.solrenix.app.CustomerPhoneActivity.phone";
	public static final String CUSTOMER_PID ="com.solrenix.app.CustomerPhoneActivity.customer.pid";
	/**
	 * Set to true when getPost shows the dialog, and reset by either response branch or by a
	 * network failure.
	 */
	private Boolean mLoadingMark = false;
	/**
	 * Replaced in onCreate by the intent extra; if that extra is absent this becomes null and is
	 * sent as the text "null".
	 */
	private String mPid="0";
	private View mArrowView;
	private RelativeLayout mScreenLayout;
	private View mClearView;
	private ImageView mImgClear;
	/**
	 * Body of the last successful request, written by the HTTP callback and read by mPostHandler.
	 */
	private String mResponse;
	private String mPostFrom = "";
	/**
	 * Holds the trimmed phone the user sent; it is both the posted value and the result returned
	 * to the caller.
	 */
	private String mNickname = "";
	private String mUsername = "";
	private String mVersion = "";
	EditText mEditName;
	/**
	 * A response counts as success only when its JSON has a state field equal to "1"; unparsable
	 * JSON or a missing field leaves statuString empty and takes the failure branch.
	 */
	private Handler mPostHandler = new Handler() {
		public void handleMessage(Message message) {
			// 291 is the code the success callback in getPost sends; any other message is ignored.
			if (message.what == 291) {
				String statuString = "";
				try {
					JSONObject json = new JSONObject(mResponse);
					if (json.has("state"))
						statuString = json.getString("state");
				} catch (Exception e) {
				}
				if (statuString.equals("1")) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("com.solrenix.app.CustomerInfoActivity.phone",mNickname);
					// The caller gets the new phone under the RESULT_PHONE code before this screen
					// closes.
					setResult(CustomerInfoActivity.RESULT_PHONE, resultIntent);
					LoadingDialog.hides();
					mLoadingMark = false;
					finish();
				} else {
					Toast.makeText(getApplicationContext(),"更改失败",Toast.LENGTH_SHORT).show();
					LoadingDialog.hides();
					mLoadingMark = false;
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.activity_customer_phone);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// The saved user id is sent as member_phone; it is empty if nothing was stored.
		this.mUsername = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		this.mVersion = Utils.getVersion(getApplicationContext());
		this.mArrowView = findViewById(R.id.arrowView);
		this.mImgClear =(ImageView)findViewById(R.id.imgClear);
		this.mArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p1) {
				if (!mLoadingMark) 
					finish();
			}
		});
		this.mScreenLayout = ((RelativeLayout)findViewById(R.id.layout));
		// Touches on the background hide the keyboard, and returning false leaves the event
		// unconsumed.
		this.mScreenLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case 0:
						CustomerPhoneActivity.this.closeKoard(CustomerPhoneActivity.this.getApplication());
						break;
					case 1:
						CustomerPhoneActivity.this.closeKoard(CustomerPhoneActivity.this.getApplication());
						break;
					case 2:
						CustomerPhoneActivity.this.closeKoard(CustomerPhoneActivity.this.getApplication());
						break;
					default: break;
				}
				return false;
			}
		});
		this.mClearView = findViewById(R.id.clearView);
		this.mClearView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CustomerPhoneActivity.this.closeKoard(CustomerPhoneActivity.this.getApplicationContext());
				CustomerPhoneActivity.this.mEditName.setText("");
				mImgClear.setVisibility(View.GONE);
			}
		});
		this.mEditName = ((EditText)findViewById(R.id.editName));
		Button getSend = (Button)findViewById(R.id.getSend);
		getSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CustomerPhoneActivity.this.closeKoard(CustomerPhoneActivity.this.getApplicationContext());
				String name = mEditName.getText().toString().trim();
				// Blank or whitespace-only input sends nothing and shows no message.
				if (!TextUtils.isEmpty(name)) {
					mNickname = name;
					getPost();;
				}
			}
		});
		Intent intent = getIntent();
		String nick = intent.getStringExtra(PHONE_ID);
		mPid = intent.getStringExtra(CUSTOMER_PID);
		// The text is set before the watcher is added, so this initial value does not change the
		// clear icon.
		mEditName.setText(nick);
		mEditName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows the clear icon only while the field holds text.
				if("".equals(mEditName.getText().toString())){
					mImgClear.setVisibility(View.GONE);
				}else{
					mImgClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void closeKoard(Context context) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
	}

	public void getPost() {
		LoadingDialog.newInstance(this).show(Boolean.valueOf(false),Boolean.valueOf(false));
		mLoadingMark = true;
		// the typed phone goes into the query string, so it is encoded
		String phone = mNickname;
		// For example "+86 138" is sent as "%2B86+138"; if UTF-8 is unsupported the raw text is
		// used.
		try {
			phone = URLEncoder.encode(mNickname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Only the phone is encoded; version, user id and pid are appended as they are, after the
		// endpoint's own query.
		mPostFrom = "&version=" + mVersion + "&phone=" + phone
				+ "&member_phone=" + mUsername+ "&pid=" + mPid;
		// The body argument is null, so every value travels in the URL.
		Http.doPost("http://api.service-host.example/wap/" + CHANGEPHONE + mPostFrom, null, this, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> arg0) {
				mResponse = arg0.result;
				mPostHandler.sendEmptyMessage(291);
			}
			// A network failure resets the same state as a rejected response, leaving the screen
			// open for another try.
			public void onFailure(HttpException arg0,
								  String arg1) {
				Toast.makeText(getApplicationContext(),"更改失败",Toast.LENGTH_SHORT).show();
				LoadingDialog.hides();
				mLoadingMark = false;
			}
		});
	}

	public void onBackPressed() {
		if (!mLoadingMark)
			super.onBackPressed();
	}

	/**
	 * Every exit hides the loading dialog, including the finish after a successful change.
	 */
	public void finish() {
		LoadingDialog.hides();
		super.finish();
	}
}
