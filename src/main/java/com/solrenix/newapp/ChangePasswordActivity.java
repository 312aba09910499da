/*
 * Changes the logged-in user's password after checking the old one on the server. onCreate reads
 * the user id and app version, wires a show/hide toggle for each password field and a send button
 * that validates both fields before calling getPost. getPost shows a blocking loading dialog and
 * posts the encoded passwords; success posts message 291 to mPostHandler, which shows the outcome
 * and finishes, while failure shows the message passed to onFailure. mLoadingMark locks the arrow
 * and back button while the request runs.
 */
package com.solrenix.newapp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class ChangePasswordActivity extends NetworkActivity {
	private EditText mEditPassword,mEditNewPassword;
	private RelativeLayout mScreenLayout;
	private ImageView mPasswordVisible,mNewPasswordVisible;
	/**
	 * Each flag records whether its field currently shows plain text; a click on the matching view
	 * flips it.
	 */
	private Boolean mPasswordVisibleMark = false;
	private Boolean mNewPasswordVisibleMark = false;
	/**
	 * Set in getPost and cleared by the handler or onFailure; while true the screen cannot be
	 * closed.
	 */
	private Boolean mLoadingMark = false;
	private View mArrowView,mPwdVisibleView,mNewPwdVisibleView;
	private String mResponse;
	/**
	 * Runs on the main thread: "0" gives the wrong-old-password toast, "1" a success toast and
	 * finish, anything else a failure toast; every branch then hides the dialog and unlocks the
	 * screen.
	 */
	private Handler mPostHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				if (mResponse.equals("0")) {
					Toast.makeText(getApplicationContext(), "原密码错误",Toast.LENGTH_SHORT)
							.show();
				} else if(mResponse.equals("1")){
					Toast.makeText(getApplicationContext(), "更改成功",Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), "更改失败",Toast.LENGTH_SHORT).show();;
				}
				LoadingDialog.hides();
				mLoadingMark = false;
			}
		}
	};
	private String mPostFrom = "";
	private String mNewPassword = "";
	private String mOldPassword = "";
	private String mUsername="";
	private String mVersion = "";
	public static final String CHANGEPASSWORD = "w.php?action=changepassword";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		SharedPreferences sp = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		// Sent as member_phone; empty when no user id was stored.
		mUsername = sp.getString("userid", "");
		mVersion=Utils.getVersion(getApplicationContext());
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				if(!mLoadingMark){
				finish();
				}
			}
		}));
		mScreenLayout = (RelativeLayout) findViewById(R.id.layout);
		// Hides the keyboard on down, up and move and returns false so the touch still reaches
		// other handlers.
		mScreenLayout.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeKoard(getApplication());
					break;
				case MotionEvent.ACTION_UP:
					closeKoard(getApplication());
					break;
				case MotionEvent.ACTION_MOVE:
					closeKoard(getApplication());
					break;

				default:
					break;
				}

				return false;
			}
		});

		mPwdVisibleView = findViewById(R.id.pwdVisibleView);
		mPasswordVisible = (ImageView) findViewById(R.id.passwordVisible);
		mEditPassword = (EditText) findViewById(R.id.editPassword);
		mPwdVisibleView.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Switches between visible and hidden password input and swaps the icon;
				// setSelection then moves the cursor to the end of the text after the input type
				// changes.
				if (!mPasswordVisibleMark) {
					mPasswordVisibleMark = true;
					mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPasswordVisible.setImageResource(R.drawable.visible);
					mEditPassword.setSelection(mEditPassword.getText()
							.toString().length());
				} else {
					mPasswordVisibleMark = false;
					mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPasswordVisible
							.setImageResource(R.drawable.visible2);
					mEditPassword.setSelection(mEditPassword.getText()
							.toString().length());
				}
			}
		});
		mNewPwdVisibleView = findViewById(R.id.newPwdVisibleView);
		mNewPasswordVisible = (ImageView) findViewById(R.id.newPasswordVisible);
		mEditNewPassword = (EditText) findViewById(R.id.editNewPassword);
		mNewPwdVisibleView.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Same toggle as the old-password field, with its own flag and icon.
				if (!mNewPasswordVisibleMark) {
					mNewPasswordVisibleMark = true;
					mEditNewPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mNewPasswordVisible.setImageResource(R.drawable.visible);
					mEditNewPassword.setSelection(mEditNewPassword.getText()
							.toString().length());
				} else {
					mNewPasswordVisibleMark = false;
					mEditNewPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mNewPasswordVisible
							.setImageResource(R.drawable.visible2);
					mEditNewPassword.setSelection(mEditNewPassword.getText()
							.toString().length());
				}
			}
		});
		Button getSend = (Button) findViewById(R.id.getSend);
		getSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());		
				String oldpassword = mEditPassword.getText().toString();
				// The old password is kept exactly as typed but the new one is trimmed, so a new
				// password of only spaces becomes "" and is rejected with the fill-in-all toast.
				String newpassword = mEditNewPassword.getText().toString().trim();
				if(TextUtils.isEmpty(oldpassword)||TextUtils.isEmpty(newpassword)){
					Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
				}else{
					// Stored in fields because getPost reads them rather than taking arguments.
					mNewPassword = newpassword;
					mOldPassword = oldpassword;
					getPost();					
				}
			}
		});	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void closeKoard(Context context) {		
		// Hides the keyboard for both fields' windows, whichever one had focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditNewPassword.getWindowToken(), 0);
	}
	
	/**
	 * UTF-8 must be supported by every Java platform, so the checked exception is only rethrown
	 * unchecked. Example: "p&ss word" becomes "p%26ss+word", keeping the password a single query
	 * value.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void getPost() {
		LoadingDialog dialog = LoadingDialog.newInstance(this);
		dialog.show(false, false);
		// Locks the screen before the request so neither back nor the arrow can close it until a
		// callback runs.
		mLoadingMark = true;
		// Passwords are encoded while version and member_phone are appended unencoded; all
		// parameters travel in the URL query of the POST.
		mPostFrom = "&version="+mVersion+"&newpassword="+ encodeParam(mNewPassword)+ "&member_password="+encodeParam(mOldPassword)+"&member_phone="+mUsername;
		final String url="http://api.community.example/wap/w.php?action=changepassword" + mPostFrom;
		Http.doPost(url, null, this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Http calls onSuccess only for state "1"; a wrong old password comes to onFailure as "0".
				mResponse = "1";
				mPostHandler.sendEmptyMessage(291);
			}

		

			@Override
			public void onFailure(HttpException error, String msg) {
				// Unlocks the screen and shows the failure text; a message of "0" is shown as the
				// same wrong-old-password text the handler uses.
				LoadingDialog.hides();
				mLoadingMark = false;
				Utils.showToast(msg.equals("0") ? "原密码错误" : msg, getApplicationContext());
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored while the request runs.
		if(!mLoadingMark){
			super.onBackPressed();
		}
	}
	@Override
	public void finish() {
		// Both the handler's success path and the arrow reach here, so the loading dialog is
		// hidden whenever the screen closes.
		LoadingDialog.hides();
		super.finish();
	}
}
