/*
 * Edits a customer's remark name and sends it to the server in a GET request. onCreate fills the
 * field from CUSTOMER_BEIZHUMING and reads CUSTOMER_ID. The send button copies the text into
 * mNickname and calls getPost(), which shows a loading dialog and sets mLoadingMark. A successful
 * reply is parsed into mMark, and message 291 then goes to mPostHandler, which either returns the
 * name to the caller as RESULT_BEIZHUMING and finishes or reports failure. While mLoadingMark is
 * true, the back key and the back arrow do nothing.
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
import android.view.Window;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCustomerNameActivity extends NetworkActivity {
	public static final String NICK_ID = "com.solrenix.app.changecustomername.usernick";
	public static final String CHANGENAME = "w.php?";
	public static final String CUSTOMER_ID = "ChangeCustomerNameActivity.customerid";
	public static final String CUSTOMER_BEIZHUMING = "ChangeCustomerNameActivity.customerbeizhuming";
	EditText mEditName;
	private View mClearView,mArrowView;
	private ImageView mImgClear;
	private RelativeLayout mScreenLayout;
	
	private String mResponse = "";
	/**
	 * Holds the "ok" value from the last parsed reply, and 1 means success in mPostHandler. It is
	 * written only when a reply carries an "ok" key, so a reply without one leaves the earlier
	 * value in place.
	 */
	private int mMark = 0;

	/**
	 * True from getPost() until the request ends; it keeps the user on the screen while the
	 * loading dialog is up.
	 */
	private Boolean mLoadingMark = false;

	/**
	 * Created with the activity, so it handles messages on the thread that built the activity.
	 * Only message 291 is handled, and it is sent after each successful response.
	 */
	private Handler mPostHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				// Any value other than 1 takes the failure branch, such as the initial 0 when no
				// reply has carried an "ok" key. That branch hides the loading dialog and clears
				// mLoadingMark so the user can leave again.
				if (mMark == 1) {
					Toast.makeText(getApplicationContext(), "更改成功",
							Toast.LENGTH_SHORT).show();
					Intent resultIntent = new Intent();
					// The name returned is mNickname, the text that was sent, not a value read
					// back from the reply.
					resultIntent
							.putExtra(
									"com.solrenix.app.CustomerInfoActivity.beizhuming",
									mNickname);
					ChangeCustomerNameActivity.this.setResult(CustomerInfoActivity.RESULT_BEIZHUMING, resultIntent);
					mLoadingMark = false;
					LoadingDialog.hides();
					ChangeCustomerNameActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), "更改失败",
							Toast.LENGTH_SHORT).show();
					LoadingDialog.hides();
					mLoadingMark = false;
				}
				break;
			}
		}

	};

	/**
	 * mUsername and mVersion are read once in onCreate and sent with every request; mCustomerId
	 * comes from the starting intent.
	 */
	private String mPostFrom = "", mNickname = "", mUsername = "", mVersion = "",mCustomerId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changecustomername);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// The member phone sent to the server is the "userid" entry in the "userid" preferences,
		// or empty if none was saved.
		mUsername = getApplication()
				.getSharedPreferences("userid", Context.MODE_PRIVATE)
				.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mArrowView = findViewById(R.id.arrowView);
		mImgClear = (ImageView) findViewById(R.id.imgClear);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoadingMark) {
					finish();
				}
			}
		});
		mScreenLayout = (RelativeLayout) findViewById(R.id.layout);

		// Any touch on the background hides the keyboard; returning false leaves the event
		// unconsumed.
		mScreenLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeKoard(getApplication());
					break;
				case MotionEvent.ACTION_MOVE:
					closeKoard(getApplication());
					break;
				case MotionEvent.ACTION_UP:
					closeKoard(getApplication());
					break;
				}
				return false;
			}
		});
		mClearView = findViewById(R.id.clearView);
		mClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeKoard(getApplicationContext());
				mEditName.setText("");
				mImgClear.setVisibility(View.GONE);

			}
		});
		mEditName = (EditText) findViewById(R.id.editName);
		Button getSend = (Button) findViewById(R.id.getSend);
		getSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				// No trimming or length check happens here, unlike the nickname screen; the raw
				// text becomes mNickname.
				String name = mEditName.getText().toString();
				mNickname = name;
				getPost();
			}
		});
		final Intent i = getIntent();
		String beizhuming = i.getStringExtra(CUSTOMER_BEIZHUMING);
		mCustomerId = i.getStringExtra(CUSTOMER_ID);
		// A preset name puts the cursor at its end and shows the clear icon; a missing or empty
		// extra leaves the icon hidden.
		if (!TextUtils.isEmpty(beizhuming)) {
			mEditName.setText(beizhuming);
			mEditName.setSelection(beizhuming.length());
			mImgClear.setVisibility(View.VISIBLE);
		} else {
			mImgClear.setVisibility(View.GONE);
		}

		mEditName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown exactly when the field holds text.
				if (("").equals(mEditName.getText().toString())) {
					mImgClear.setVisibility(View.GONE);
				} else {
					mImgClear.setVisibility(View.VISIBLE);
				}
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

	/**
	 * Hides the soft keyboard using mEditName's window token, so onCreate must have set mEditName
	 * first.
	 */
	public void closeKoard(Context context) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
	}

	/**
	 * The loading dialog shown here is hidden in either outcome: by mPostHandler after a reply
	 * arrives, or directly in onFailure.
	 */
	public void getPost() {
		LoadingDialog.newInstance(ChangeCustomerNameActivity.this).show(false, false);
		mLoadingMark = true;
		// The name is URL-encoded and the other values are appended as they are; for example, "A
		// B" is sent as markname=A+B.
		String url = "http://api.app.example/wap/" + CHANGENAME
				+ "action=updateremarkname&markname="
				+ URLEncoder.encode(mNickname ) + "&pid=" + mCustomerId + "&version="
				+ mVersion + "&member_phone=" + mUsername;
		Http.doGet(url, null, this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						mResponse = responseInfo.result;
						parseJson(mResponse);
						mPostHandler.sendEmptyMessage(291);
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						Toast.makeText(getApplicationContext(), "更改失败",
								Toast.LENGTH_SHORT).show();
						LoadingDialog.hides();
						mLoadingMark = false;
					}
				});
	}

	/**
	 * Reads the integer "ok" field into mMark. For example, {"ok":1} sets it to 1 and leads to
	 * success. A missing key leaves mMark unchanged, and malformed JSON is only logged.
	 */
	public void parseJson(String response) {

		try {
			JSONObject json = new JSONObject(response);
			if (json.has("ok")) {
				mMark = json.getInt("ok");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored while a request is running.
		if (!mLoadingMark) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// Hiding the loading dialog here means every way out of the screen removes it.
		LoadingDialog.hides();
		super.finish();
	}

}
