/*
 * Registration screen: a phone number, a four-character SMS code and a password. Requesting a code
 * starts a 65-second countdown driven by a Timer that posts to a Handler, which updates and later
 * re-enables the SMS button. A successful registration logs in straight away, and the result
 * returned to the login screen says whether login worked or carries the credentials back. finish
 * cancels both the timer and any pending login.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面：手机号、短信验证码、密码。注册成功后自动登录；登录不成功时带回账号密码给登录页填写
 */
public class RegisterActivity extends NetworkActivity {

	public static final String REGISTERURL = "https://api.service.example/wap/w.php?action=register";
	public static final String SMSURL = "https://api.service.example/sms/send.php";

	private EditText mEditMoblie, mEditCode, mEditPassword;
	private Button mGetSms, mButtonSend;
	private Timer mTimer;
	/**
	 * Seconds left in the countdown; reset to 65 each time it expires.
	 */
	private int mProgress = 65;
	private String mPhone = "", mPassword = "";
	private Http.LoginUtil mLogin;

	// 倒计时，65 秒后可重新获取短信
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress--;
			if (mProgress <= 0) {
				mTimer.cancel();
				mProgress = 65;
				mGetSms.setText("短信获取");
				mGetSms.setEnabled(true);
			} else {
				mGetSms.setText(mProgress + "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		mEditMoblie = (EditText) findViewById(R.id.editMoblie);
		mEditCode = (EditText) findViewById(R.id.editCode);
		mEditPassword = (EditText) findViewById(R.id.editPassword);
		mGetSms = (Button) findViewById(R.id.getSms);
		mButtonSend = (Button) findViewById(R.id.getSend);

		findViewById(R.id.arrowView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGetSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String moblie = mEditMoblie.getText().toString().trim();
				// Only an 11-character number is accepted before any request is made.
				if (TextUtils.isEmpty(moblie) || moblie.length() != 11) {
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// The button is disabled before the timer starts so a second tap cannot start
				// another countdown.
				mGetSms.setEnabled(false);
				mTimer = new Timer();
				// TimerTask runs on a background thread, so it only posts to the Handler, which
				// updates the button on the thread that created it.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mProgressHandler.sendEmptyMessage(1);
					}
				}, 1000, 1000);
				// The countdown runs whether or not the SMS request succeeds.
				getSms(moblie);
			}
		});
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhone = mEditMoblie.getText().toString().trim();
				mPassword = mEditPassword.getText().toString().trim();
				String code = mEditCode.getText().toString().trim();
				// Checks run in order: any empty field, then phone length, then a code of exactly
				// 4 characters.
				if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(code)) {
					Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
				} else if (mPhone.length() != 11) {
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (code.length() != 4) {
					Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
				} else {
					register(code);
				}
			}
		});
	}

	private void getSms(String moblie) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", moblie);
		params.addBodyParameter("version", Utils.getVersion(getApplicationContext()));
		Http.doPost(SMSURL, params, false, false, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "短信发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void register(String code) {
		LoadingDialog.newInstance(this).show(false, false);
		// Blocks repeat taps until the request fails or the login step ends the screen.
		mButtonSend.setClickable(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mPhone);
		params.addBodyParameter("version", Utils.getVersion(getApplicationContext()));
		params.addBodyParameter("member_password", mPassword);
		params.addBodyParameter("smscode", code);
		Http.doPost(REGISTERURL, params, false, false, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The loading dialog stays up through the automatic login and is hidden in its
				// callbacks.
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				login();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.hides();
				mButtonSend.setClickable(true);
				// Server codes 0, 2, 3 and 4 become readable messages; any other text is shown
				// unchanged.
				if (msg.equals("2")) {
					msg = "验证码已经过期";
				} else if (msg.equals("3")) {
					msg = "验证码输入有误";
				} else if (msg.equals("4")) {
					msg = "该手机号已注册";
				} else if (msg.equals("0")) {
					msg = "手机号为空";
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 注册成功后直接登录：成功则进入主页并让登录页关闭（888），失败则把账号密码带回登录页（777）
	 */
	private void login() {
		// Kept in a field so finish can cancel a login still in progress.
		mLogin = new Http.LoginUtil();
		mLogin.doLogin(mPhone, mPassword, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingDialog.hides();
				Intent it = new Intent(RegisterActivity.this, MainActivityPager.class);
				it.putExtra("isStartedByLogin", LoginActivity.ISSTARTEDBYLOGIN);
				it.putExtra("ImagePageChoses", true);
				startActivity(it);
				setResult(LoginActivity.RESULT_REGISTERUSERNAMEFINISH);
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.hides();
				Intent data = new Intent();
				data.putExtra(LoginActivity.USERNAME, mPhone);
				data.putExtra(LoginActivity.PASSWORD, mPassword);
				setResult(LoginActivity.RESULT_REGISTERUSERNAME, data);
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// Stops pending ticks so the Handler no longer touches the button after the screen closes.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mLogin != null) {
			mLogin.cancel();
		}
		super.finish();
	}
}
