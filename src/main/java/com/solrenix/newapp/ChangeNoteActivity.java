/*
 * Lets the user edit the remark (note) stored for one customer and send it to the server. onCreate
 * reads the stored user id, app version, the current note and customer id from the launching
 * intent, then wires the buttons. The send button copies the text into mNickname and calls
 * confirmUpLoad, which issues a GET request; the callback stores the body in mResponse, narrows it
 * through parseJson and posts message 291 to mPostHandler. The handler decides success or failure
 * on the main thread and, on success, returns the new remark to the caller before finishing.
 * mLoadingMark is shared state that blocks closing the screen while a request is running.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNoteActivity extends NetworkActivity{

	private ImageView mImgClear;
	private RelativeLayout mScreenLayout;
	/**
	 * True from the moment confirmUpLoad shows the loading dialog until the handler or onFailure
	 * clears it, so the arrow and back button cannot close the screen mid-request.
	 */
	private Boolean mLoadingMark = false;
	private View mClearView;
	private View mArrowView;
	EditText mEditName;
	/**
	 * Holds the raw response body first, then whatever parseJson narrows it to; the handler
	 * compares it to "1".
	 */
	private String mResponse;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and can show toasts, set the result and finish.
	 */
	private Handler mPostHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// Only the exact string "1" counts as success; a raw body left in place because
				// JSON parsing failed or "ok" was missing falls to the failure branch and leaves
				// the screen open.
				if (mResponse.equals("1")) {
					Toast.makeText(getApplicationContext(), "更改成功",Toast.LENGTH_SHORT).show();
					Intent resultIntent = new Intent();
					// Hands the remark captured on send back to the caller under this extra key,
					// with result code RESULT_BEIZHU.
					resultIntent.putExtra("com.solrenix.app.CustomerInfoActivity.beizhu", mNickname); 
					setResult(CustomerInfoActivity.RESULT_BEIZHU, resultIntent);
					LoadingDialog.hides();
					mLoadingMark = false;
					finish();
				} else{
					Toast.makeText(getApplicationContext(), "更改失败",Toast.LENGTH_SHORT).show();;
					LoadingDialog.hides();
					mLoadingMark = false;
				}
			}
		}
	};
	private String mPostFrom = "";
	private String mNickname = "";
	private String mUsername="";
	private String mVersion = "";
	private String mCustomerId = "";
	public static final String NICK_ID = "com.solrenix.app.changename.usernick";
	public static final String CHANGENOTE = "w.php?";
	public static final String CUSTOMER_NOTE = "ChangeNoteActivity.customernote";
	public static final String CUSTOMER_ID = "ChangeNoteActivity.customerid";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changenote);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// The stored user id is later sent as member_phone; it is the empty string when nothing
		// was saved.
		SharedPreferences sp = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		mUsername = sp.getString("userid", "");
		mVersion=Utils.getVersion(getApplicationContext());
		mArrowView = findViewById(R.id.arrowView);

		mEditName = (EditText) findViewById(R.id.editName);
		mImgClear = (ImageView) findViewById(R.id.imgClear);
		mArrowView.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mLoadingMark){
					finish();
				}
			}
		}));
		Intent i = getIntent();
		String note = i.getStringExtra(CUSTOMER_NOTE);
		mCustomerId = i.getStringExtra(CUSTOMER_ID);
		// TextUtils.isEmpty also covers a missing extra (null); a present note is prefilled with
		// the cursor at its end and the clear icon shown.
		if (!TextUtils.isEmpty(note)) {
			mEditName.setText(note);
			mEditName.setSelection(note.length());
			mImgClear.setVisibility(View.VISIBLE);
		}else{
			mImgClear.setVisibility(View.GONE);
		}
		mScreenLayout = (RelativeLayout) findViewById(R.id.layout);
		// Hides the keyboard on down, up and move; returning false leaves the touch unconsumed for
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
		mClearView = findViewById(R.id.clearView);
		
		mClearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				// Emptying the text also fires the TextWatcher below, which hides the icon as
				// well.
				mEditName.setText("");
				mImgClear.setVisibility(View.GONE);
			}
		});

		Button getSend = (Button) findViewById(R.id.getSend);
		getSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeKoard(getApplicationContext());	
				String name = mEditName.getText().toString();
				// Empty text is not rejected here; it is sent as an empty remark.
				mNickname = name;
				confirmUpLoad();
			}
		});
		mEditName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Keeps the clear icon in step with whether the field holds any text after every
				// change.
				if ("".equals(mEditName.getText().toString())) {
					mImgClear.setVisibility(View.GONE);
				} else {
					mImgClear.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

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
	
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
	}
	public void confirmUpLoad() {
		// The dialog and flag are set before the request starts, so the screen stays locked until
		// either callback runs.
		LoadingDialog dialog = LoadingDialog.newInstance(this);
		dialog.show(false, false);
		mLoadingMark = true;
		
		// Only the remark is URL-encoded; for example "a b&c" becomes "a+b%26c", so its spaces and
		// ampersands cannot break the query. pid, version and member_phone are appended as they
		// are.
		final String url = "http://api.community.example/wap/w.php?action=updateremark&remark="
				+URLEncoder. encode(mNickname)+"&pid="+mCustomerId+"&version="+mVersion+"&member_phone="+mUsername;
		Http.doGet(url, null, this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parsing and the success decision are left to parseJson and the handler via
				// message 291.
				mResponse = responseInfo.result;
				parseJson(mResponse);
				mPostHandler.sendEmptyMessage(291);
				
			}

		

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the screen is only unlocked; no toast is shown and the user
				// can send again.
				LoadingDialog.hides();
				mLoadingMark = false;
			}
		});
	}
	/**
	 * Replaces mResponse with the "ok" field when present; getString also turns a numeric 1 into
	 * "1". If the body is not JSON or lacks "ok", mResponse keeps the raw body and the stack trace
	 * is printed.
	 */
	public void parseJson(String response){
		try {
		    JSONObject json = new JSONObject(response);
		    if(json.has("ok")){
		    	mResponse = json.getString("ok");
		    	
		    }
		    
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored while a request is in flight.
		if(!mLoadingMark){
			super.onBackPressed();
		}
	}
	@Override
	public void finish() {
		// Every close path, including the success branch of the handler, passes here, so the
		// loading dialog never outlives the screen.
		LoadingDialog.hides();
		super.finish();
	}

}
