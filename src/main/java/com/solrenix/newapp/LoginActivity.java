/*
 * Login screen that prefills the account and password stored in the "userid" preferences file,
 * lets the user clear the account or reveal the password, and submits both through Http.LoginUtil.
 * While a login is in flight, a loading dialog is shown and the login button is disabled. The
 * failure callback undoes both; the success callback opens MainActivityPager and closes this
 * screen. Registration is started for a result, so RegisterActivity can either hand back a new
 * username and password to prefill or ask this screen to finish. A Runnable posts to a version
 * endpoint and passes the result through a Handler, which may show an update dialog.
 */
package com.solrenix.newapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends NetworkActivity {
	// 是否由登录界面启动
	public static final boolean ISSTARTEDBYLOGIN = true;
	private SharedPreferences sharedPreferences;
	
	// 将个人id存入手机
	public static final String PREFS_PRIVATE = "userid";

	public static final String KEY_PRIVATE = "KEY_PRIVATE";
	private EditText Ed_account;
	private EditText Ed_password;

	private RelativeLayout mScreenLayout;
	private ImageView TextView01;
	private ImageView TextView02;
	private View mClearView;
	private ImageView mImgClear;

	private View mPwdVisibleView;
	private ImageView mPasswordVisible;

	/**
	 * Request code for RegisterActivity. onActivityResult pairs it with one of the two result
	 * codes below to choose between prefilling the fields and finishing.
	 */
	public static final int REQUEST_REGISTERUSERNAME = 666;
	public static final int RESULT_REGISTERUSERNAME = 777;
	public static final int RESULT_REGISTERUSERNAMEFINISH = 888;

	/**
	 * Intent extra keys that onActivityResult reads the registered username and password with.
	 */
	public static final String USERNAME = "com.solrenix.app.LoginActivity.username";
	public static final String PASSWORD = "com.solrenix.app.LoginActivity.password";

	private HttpHandler mUserHandler;
	private HttpHandler mActivityHandler;
	private HttpHandler mBottomBarHandler;
	private HttpHandler mNotificationHandler;
	private HttpHandler mFunctionHandler;
	private HttpHandler mfivehandler;
	private Button button_login;
	/**
	 * Login request in flight, kept so that finish() can cancel it.
	 */
	private Http.LoginUtil mLogin;

	int default_color;
	int down_color;
	private Handler mHandler = new Handler();
	/**
	 * Installed version code. It stays 0 until getCurrentVersion runs, and the update handler
	 * compares the server's code against it.
	 */
	public int versionCode = 0;
	public String versionName = "";
	String jsonstr = null;
	private String mVersion = "";
	private String mUserName = "";
	/**
	 * Whether the password is currently shown as plain text. The eye toggle flips it on each tap.
	 */
	private Boolean mPasswordVisibleMark = false;

	/**
	 * Matches zero or more digits over the whole string, so "123" and "" give true, while "12a"
	 * and "-1" give false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		button_login = (Button) findViewById(R.id.login_btn_login);
		
		// Only warns when offline. The screen still loads and a login can still be attempted.
		if (!Utils.isNetworkAvailable(this)) {

			Toast toast = Toast.makeText(getApplicationContext(),
					"联网不成功，请检查您的网络设置。", Toast.LENGTH_LONG);
			toast.show();
		}

		// sharepreferences 获取数据
		SharedPreferences userinfo = getSharedPreferences(PREFS_PRIVATE,
				Context.MODE_PRIVATE);
		// Both values default to empty when nothing has been saved, which leaves the fields blank.
		String userid = userinfo.getString("userid", "");
		String password = userinfo.getString("userpwd", "");
		userinfo.getString("ischeck", "");

		// 触摸界面时隐藏虚拟键盘
		mScreenLayout = (RelativeLayout) findViewById(R.id.layout);
		// Any touch on the background layout hides the keyboard. Returning false leaves the event
		// unconsumed.
		mScreenLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					closeKoard(getApplication());
					break;
				}
				case MotionEvent.ACTION_UP: {
					closeKoard(getApplication());
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					closeKoard(getApplication());
					break;
				}
				}
				return false;
			}
		});

		Ed_account = (EditText) findViewById(R.id.login_edit_account);
		Ed_account.setText(userid);
		Ed_password = (EditText) findViewById(R.id.login_edit_pwd);
		Ed_password.setText(password);

		default_color = this.getResources().getColor(
				R.color.login_background_default);
		down_color = this.getResources().getColor(R.color.gray777);
		TextView01 = (ImageView) findViewById(R.id.TextView01);
		TextView02 = (ImageView) findViewById(R.id.TextView02);

		// The two focus listeners swap the field icons, so the focused field shows its highlighted
		// drawable and the other field shows its plain one.
		Ed_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TextView02.setImageResource(R.drawable.loginpassd);
					TextView01.setImageResource(R.drawable.loginphone);
				} else {

					TextView02.setImageResource(R.drawable.loginpass);
				}

			}
		});
		Ed_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Ed_account.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TextView01.setImageResource(R.drawable.loginphoned);
					TextView02.setImageResource(R.drawable.loginpass);
				} else {
					TextView01.setImageResource(R.drawable.loginphone);
				}

			}
		});

		// Shows the clear icon only while the account is non-empty. The watcher is attached after
		// the fields are prefilled, so the saved account does not trigger it; mImgClear is
		// assigned below, before any later edit can fire it.
		Ed_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(Ed_account.getText().toString())) {
					mImgClear.setVisibility(View.GONE);
				} else {
					mImgClear.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mClearView = findViewById(R.id.clearView);
		mImgClear = (ImageView) findViewById(R.id.imgClear);
		// Emptying the field also fires the watcher above, which hides the icon as well.
		mClearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Ed_account.setText("");
				mImgClear.setVisibility(View.GONE);
			}
		});

		mPasswordVisible = (ImageView) findViewById(R.id.passwordVisible);
		mPwdVisibleView = findViewById(R.id.pwdVisibleView);
		// Switches between the visible-password and password input types. Each branch then puts
		// the cursor at the end of the text.
		mPwdVisibleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mPasswordVisibleMark) {
					mPasswordVisibleMark = true;
					Ed_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPasswordVisible.setImageResource(R.drawable.visible);
					Ed_password.setSelection(Ed_password.length());
				} else {
					mPasswordVisibleMark = false;
					Ed_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPasswordVisible.setImageResource(R.drawable.visible2);
					Ed_password.setSelection(Ed_password.length());
				}
			}
		});

		// Hides the keyboard, shows the loading dialog and disables the button before sending. A
		// second tap therefore cannot start another request until onFailure re-enables the button.
		button_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplication());
				LoadingDialog.newInstance(LoginActivity.this).show(false, false);
				button_login.setClickable(false);
				mLogin = new Http.LoginUtil();
				mLogin.doLogin(Ed_account.getText().toString(),
						Ed_password.getText().toString(), LoginActivity.this,
						new RequestCallBack<String>() {
					        @Override
							public void onFailure(HttpException exception, String message) {
								// Shows the message from the request layer, then undoes the dialog
								// and button state that was set before the call.
								UtilsTool.showToast(message, getApplicationContext());
								LoadingDialog.hides();
								button_login.setClickable(true);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// On success, showMainActivity hides the dialog and finishes this
								// screen.
								try {
									showMainActivity();
								} catch (Exception e) {
								}
							}
							
						});
			}
		});

		TextView register = (TextView) findViewById(R.id.register);
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result, so that onActivityResult can prefill the fields or close
				// this screen.
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivityForResult(intent, REQUEST_REGISTERUSERNAME);
			}
		};
		register.setOnClickListener(clickListener);

		TextView forget = (TextView) findViewById(R.id.forget);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetActivity.class);
				startActivity(intent);
			}
		};
		forget.setOnClickListener(listener);
	}
	
	/**
	 * Hides the soft keyboard from the windows of both input fields, whichever one has focus.
	 */
	public void closeKoard(Context context) {

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(Ed_account.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(Ed_password.getWindowToken(), 0);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
		// Cancels that request if one was started, so it stops when the screen leaves the
		// foreground.
		if (mfivehandler != null) {
			mfivehandler.cancel();
		}

	}

	/**
	 * Copies this package's versionCode and versionName into the public fields. If the package
	 * lookup throws, the trace is printed and both fields keep their previous values.
	 */
	public void getCurrentVersion() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			this.versionCode = info.versionCode;
			this.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the text parses as a JSON object or, failing that, as a JSON array. For
	 * example, "{}" and "[1]" give true and "abc" gives false.
	 */
	public static boolean isJson(final String value) {
		try {
			new JSONObject(value);
		} catch (JSONException e) {
			try {
				new JSONArray(value);
			} catch (JSONException e1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the text as UTF-8 to fileDirPath/fileName after creating the directory, replacing any
	 * existing file. For ("a", "/x/y", "n.txt") the target is /x/y/n.txt. Errors are printed, and
	 * an opened stream is flushed and closed in finally.
	 */
	public void saveText(String text, String fileDirPath, String fileName) {
		String filePath = fileDirPath + "/" + fileName;

		Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		File fileDir = new File(fileDirPath);
		fileDir.exists();
		fileDir.mkdirs();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filePath));
			String str = new String(text);
			fos.write(str.getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Passes isStartedByLogin and ImagePageChoses as true to MainActivityPager, hides the loading
	 * dialog and finishes, so Back does not return to the login screen.
	 */
	private void showMainActivity() {
		// 从登录界面跳转到主界面的时候
		Intent it = new Intent(this, MainActivityPager.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("isStartedByLogin", ISSTARTEDBYLOGIN);
		bundle.putBoolean("ImagePageChoses", true);
		it.putExtras(bundle);

		LoadingDialog.hides();
		startActivity(it);
		finish();
	}

	// http post

	public static String doPost(List<NameValuePair> params, String strURL)throws Exception {
		// Sends a form-encoded UTF-8 POST (with no body when params is null) and returns the body
		// only for status 200, otherwise null. Each call uses a new client whose connection
		// manager is shut down in finally, and exceptions from execute reach the caller.
		String result=null;
		// 1.创建HttpClient()

		HttpClient client = new DefaultHttpClient();
		try {
			// 2.通过HttpPost传递参数的方式的话就要写成NameValuePairs
			HttpPost httppost = new HttpPost(strURL);
			if (params != null) {
				HttpEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
				httppost.setEntity(entity);
			}
			// 3.执行请求,获得response
			HttpResponse httpResp = client.execute(httppost);
			// 4.从response中获得请求成功后的字符串数据
			if (httpResp.getStatusLine().getStatusCode()==200) {
				result=EntityUtils.toString(httpResp.getEntity(),"UTF-8");
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Receives "code:name" from the version Runnable. Only the first character is parsed as the
	 * server code, and the text after the colon becomes the dialog message. For "3:2.1" it
	 * compares 3 with versionCode and, if 3 is larger, shows "2.1".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String version = msg.getData().getString("content");
			System.out.println(Integer.parseInt(version.substring(0, 1)));
			if (Integer.parseInt(version.substring(0, 1)) > versionCode) {
				showDialog(LoginActivity.this, "版本更新", version.substring(2));

			}
		}
	};

	/**
	 * For message 291, replaces jsonstr with the value of its "state" key when that key is
	 * present. If jsonstr cannot be parsed, the error is printed and jsonstr is left as it was.
	 */
	Handler loginhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				try {
					JSONObject json = new JSONObject(jsonstr);
					if (json.has("state")) {
						jsonstr = json.getString("state");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Fetches the server version with doPost, joins versioncode and versionname as "code:name" and
	 * sends it to handler. A null or non-object response fails the parse or the cast, the error is
	 * only printed, and no message is sent.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 远程获取服务器端上的版本号以及版本名
				String link = "https://api.pharmacy-app.example//wap/versionnew.php";
				String jsonstr = LoginActivity.doPost(null, link);
				System.out.println(jsonstr);
				Message msg = new Message();
				Bundle b = new Bundle();
				JSONTokener jsonParser = new JSONTokener(jsonstr);
				JSONObject version = (JSONObject) jsonParser.nextValue();
				String versioncode = version.getString("versioncode");
				String versionname = version.getString("versionname");
				String versioninfo = versioncode + ":" + versionname;
				b.putString("content", versioninfo);
				msg.setData(b);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 显示更新对话框
	private void showDialog(Context context, String title, String Msg) {
		// Update dialog with one button, which opens the download address in the stock browser
		// activity, named by its explicit class.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_logo50);
		builder.setTitle(title);
		builder.setMessage(Msg);
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_uri_browsers = Uri
								.parse("https://api.pharmacy-app.example/mobile/client.apk");
						intent.setData(content_uri_browsers);
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						startActivity(intent);
					}
				});
		builder.show();
	}

	/**
	 * 处理注册页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_REGISTERUSERNAME carries a username and password to prefill, while
		// RESULT_REGISTERUSERNAMEFINISH closes the login screen too. Any other pairing, such as
		// Back from registration, changes nothing.
		if (resultCode == RESULT_REGISTERUSERNAME
				&& requestCode == REQUEST_REGISTERUSERNAME) {
			String userName = data.getStringExtra(USERNAME);
			Ed_account.setText(userName);
			String password= data.getStringExtra(PASSWORD);
			Ed_password.setText(password);
		} else if (resultCode == RESULT_REGISTERUSERNAMEFINISH
				&& requestCode == REQUEST_REGISTERUSERNAME) {
			finish();
		}
	}

	/**
	 * Cancels any pending login and hides the loading dialog before the activity closes, so a late
	 * callback finds no dialog left open.
	 */
	@Override
	public void finish() {

		if(mLogin!=null){
			mLogin.cancel();
		}
		
		LoadingDialog.hides();
		super.finish();
	}
}
