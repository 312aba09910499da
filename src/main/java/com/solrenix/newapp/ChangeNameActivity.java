/*
 * Changes the user's own nickname, first on the server and then in the community profile. The send
 * button trims the input, accepts 2 to 20 characters and calls getPost(), which POSTs the version,
 * the encoded nickname and the member phone. A reply of exactly "1" sets the name as result code 5
 * and calls uploadNameToUmeng(). The screen finishes only when that profile update returns errCode
 * 0. mLoadingMark stays true from getPost() until one of these steps ends, blocking back
 * navigation meanwhile.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.net.URLEncoder;

public class ChangeNameActivity extends NetworkActivity {
	public static final String NICK_ID="com.solrenix.app.changename.usernick";
	/**
	 * CHANGENAME already carries the action parameter, so getPost appends each further parameter
	 * with a leading "&".
	 */
	public static final String CHANGENAME = "w.php?action=changenick";
	private View mArrowView,mClearView;
	private RelativeLayout mScreenLayout;
	private ImageView mImgClear;
	private String mResponse;
	EditText mEditName;

	/**
	 * True while the server request or the profile update is in progress; it disables the back
	 * arrow and the back key.
	 */
	private Boolean mLoadingMark = false;

	private String mPostFrom = "", mNickname = "",mUsername = "",mVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_name);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// The member phone comes from the "userid" preferences entry and is empty if none was
		// saved.
		mUsername = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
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
				// Trimming happens before both checks, so "  ab " counts as 2 characters and
				// passes. "a", or a name of 21 characters, shows the length toast and sends
				// nothing.
				String name = mEditName.getText().toString().trim();
				if(!TextUtils.isEmpty(name)){
					if(name.length() >= 2 && name.length() <= 20){
						mNickname = name;
						getPost();
					} else {
						Toast.makeText(getApplicationContext(), "更改失败,,昵称长度应在2~20个字符之间",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "更改失败,昵称不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The current nickname passed under NICK_ID prefills the field, with the cursor at its
		// end.
		final String nick = getIntent().getStringExtra(NICK_ID);
		mEditName.setText(nick);
		mEditName.setSelection(nick.length());
		mEditName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown exactly when the field holds text.
				if(("").equals(mEditName.getText().toString())){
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

	public void getPost() {
		LoadingDialog.newInstance(ChangeNameActivity.this).show(false, false);
		mLoadingMark = true;
		// The parameters travel in the URL query string even though the request is a POST with a
		// null body argument; for example, the nickname "a b" becomes member_nickname=a+b.
		mPostFrom = "&version=" + mVersion 
				+ "&member_nickname=" + URLEncoder.encode(mNickname)
				+ "&member_phone=" + mUsername;
		Http.doPost("http://api.app.example/wap/" + CHANGENAME + mPostFrom, null, this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mResponse = responseInfo.result;
				// Only the exact body "1" counts as success, and anything else is reported as
				// failure. On success the loading dialog stays up until the profile update
				// completes.
				if(mResponse.equals("1")){
					Intent resultIntent = new Intent();
					resultIntent.putExtra("com.solrenix.app.EditinfoActivity.nickname", mNickname);
					// The result is set before the profile update, so the caller still receives
					// the new name if that update fails and the user then leaves.
					ChangeNameActivity.this.setResult(5, resultIntent);
					uploadNameToUmeng();
				} else {
					Toast.makeText(getApplicationContext(), "更改失败",
							Toast.LENGTH_SHORT).show();
					LoadingDialog.hides();
					mLoadingMark = false;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "更改失败",
						Toast.LENGTH_SHORT).show();
				LoadingDialog.hides();
				mLoadingMark = false;
			}
		});
	}

	/**
	 * Sends a new CommUser carrying only the name to the community SDK. errCode 0 finishes the
	 * screen; any other code only ends the loading state and leaves the user on the screen with no
	 * message.
	 */
	public void uploadNameToUmeng() {
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		CommUser user = new CommUser();
		user.name = mNickname;
		communitySDK.updateUserProfile(user, new Listeners.CommListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(Response response) {
				if(response.errCode == 0){
					LoadingDialog.hides();
					ChangeNameActivity.this.mLoadingMark = false;
					ChangeNameActivity.this.finish();
				} else {
					LoadingDialog.hides();
					ChangeNameActivity.this.mLoadingMark = false;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored while a request or the profile update is running.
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
