/*
 * Screen for resetting a password with a phone number, an SMS code and a new password. Pressing
 * the SMS button checks for an 11-character number, starts a one-second Timer countdown that
 * mProgressHandler shows on the button, and posts the number to the SMS endpoint; if that post
 * fails, the countdown is reset. Each edit of the three fields reruns getJudgment, which attaches
 * the send handler only when all three are filled and the code has four characters. Sending copies
 * the inputs into the public fields, upload and uploadFile post them, and parseJson turns the
 * returned state into a toast, closing the screen on state "1".
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面,通过短信验证码重设密码
 */
public class ForgetActivity extends NetworkActivity {
    /**
     * Flipped by the mPwdVisibleView click listener; true means the new password is currently
     * shown as plain text.
     */
    private Boolean mPasswordVisibleMark = false;// 控制密码可见
    /**
     * True for as long as a countdown runs; while set, SMS button clicks neither start a second
     * Timer nor send another request.
     */
    private Boolean mGetSmsMark = false;// 控制 mGetSms 可不可点击
    private EditText mEditMoblie, mEditPassword, mEditCode;// 手机号、密码、验证码
    private RelativeLayout mMoblieLayout, mCodeLayout, mPwdLayout;
    private Button mGetSms, mButtonSend;// 获取短信、发送
    private ImageView mPasswordVisible;// 密码可见
    private RelativeLayout mScrollLayout, mPointLayout, mScreenLayout;
    private ScrollView mScroll;// 滚动条
    private View mClearView, mPwdVisibleView, mSetView, mArrowView;
    private ImageView mImgClear;// 清除号码
    /**
     * Seconds left in the countdown. It is decremented on the Timer thread and read on the main
     * thread by mProgressHandler, and goes back to 65 when the countdown ends or the SMS request
     * fails.
     */
    private int mProgress = 65;
    /**
     * A new Timer is created for each SMS request and cancelled either when the count reaches zero
     * or in getSms's onFailure.
     */
    private Timer mTimer;
    private Uri imageFilePath;
    private TextView mCallHelp;
    private View mNewPwdVisibleView;

    // 手机号、版本、昵称、密码、邀请码、短信
    public String mPhone = "", mVersion = "", mNickname = "", mPassword = "",
            mInvitecode = "", mSmscode = "";
    // 开启相机、相册
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_GALLERY_PHOTO = 2;
    public static final int CROP_PIC = 3;
    public static final int SCAN_CODE = 0;
    // 照片地址
    public static final String KEY_PHOTO_PATH = "photo_path";

    /**
     * Built in a field initializer on the main thread, so it is bound to the main looper and every
     * button change from a Timer tick happens on the UI thread. Trace: the first tick turns 65
     * into 64 and shows "64"; the 65th tick reaches 0, writes "0" and at once replaces it with the
     * label, cancels the Timer and restores 65, so the user sees 64 down to 1.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mGetSms.setText(mProgress + "");
                    if (mProgress <= 0) {
                        mTimer.cancel();
                        mGetSms.setText("短信获取");
                        mGetSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_smsclick));
                        mGetSmsMark = false;
                        mProgress = 65;
                    }
                    break;
            }
        }

    };
    private TimerTask mProgressTask = new TimerTask() {

        @Override
        public void run() {

            mProgress--;
            Message message = new Message();
            message.what = 1;
            mProgressHandler.sendMessage(message);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects the request
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget);
        // 统计应用启动数据
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics session covers only the time this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Looks up every view and wires all listeners; it relies on onCreate having already called
     * setContentView, otherwise the lookups find nothing.
     */
    private void init() {
        mMoblieLayout = (RelativeLayout) findViewById(R.id.moblie_layout);
        mCodeLayout = (RelativeLayout) findViewById(R.id.code_layout);
        mPwdLayout = (RelativeLayout) findViewById(R.id.pwd_layout);
        mEditMoblie = (EditText) findViewById(R.id.editMoblie);
        mEditPassword = (EditText) findViewById(R.id.editPassword);
        mEditCode = (EditText) findViewById(R.id.editCode);
        mGetSms = (Button) findViewById(R.id.getSms);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mScrollLayout = (RelativeLayout) findViewById(R.id.rlscroll);
        mSetView = findViewById(R.id.setview);
        mButtonSend = (Button) findViewById(R.id.getSend);

        mPasswordVisible = (ImageView) findViewById(R.id.passwordVisible);
        mArrowView = findViewById(R.id.arrowView);

        mCallHelp = (TextView) findViewById(R.id.call_text);
        mCallHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        });
        KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
        // Hides the keyboard on down, move and up events. Returning false leaves the event to the
        // ScrollView, so scrolling still works.
        mScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        closeKoard(getApplication());
                        break;
                    case MotionEvent.ACTION_DOWN:
                        closeKoard(getApplication());
                        break;
                    case MotionEvent.ACTION_UP:
                        closeKoard(getApplication());
                        break;
                }
                return false;
            }
        });
        mImgClear = (ImageView) findViewById(R.id.imgforgetClear);
        // State -2 detaches mSetView and scrolls back to the top; state -3 brings it back. The
        // isSetViewAdded check is needed because adding a view that still has a parent throws
        // IllegalStateException, so an already attached view is only made visible.
        mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int st) {
                switch (st) {
                    case -2:
                        mScrollLayout.removeView(mSetView);
                        mScroll.smoothScrollTo(0, 0);

                        break;
                    case -3:
                        if (isSetViewAdded()) {
                            mSetView.setVisibility(View.VISIBLE);
                        } else {
                            mScrollLayout.addView(mSetView);
                        }
                        break;
                }
            }
        });
        mClearView = findViewById(R.id.clearView);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditMoblie.setText("");
                // setText("") fires the phone watcher, which makes this icon visible again, so the
                // icon has to be hidden after the text is cleared.
                mImgClear.setVisibility(View.GONE);
            }
        });
        mPwdVisibleView = findViewById(R.id.pwdVisibleView);
        mPwdVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPasswordVisibleMark) {//明文，密码可见
                    mPasswordVisibleMark = true;
                    mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordVisible.setImageResource(R.drawable.visible);
                    // Changing the input type can move the caret, so it is put back at the end of
                    // the text in both branches.
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                } else {
                    mPasswordVisibleMark = false;
                    mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordVisible.setImageResource(R.drawable.visible2);
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                }
            }
        });
        // 获取短信监听器
        mGetSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Moblie = ForgetActivity.this.mEditMoblie.getText().toString().trim();
                // The trimmed number must be exactly 11 characters; digits are not checked here,
                // and a 10-character entry gets the toast.
                if (TextUtils.isEmpty(Moblie) || Moblie.length() != 11) {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first click starts a countdown; later clicks fall through silently
                    // until the handler or getSms's onFailure clears the flag.
                    if (!mGetSmsMark) {//mGetSmsMark=false,能够点击获取验证码
                        mGetSms.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.selector_noclick));
                        mTimer = new Timer();
                        // The first tick comes after 1000 ms and then one every 1000 ms. The task
                        // runs on the Timer's own thread, so it only decrements the counter and
                        // leaves the UI to the handler.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mProgress--;
                                Message message = new Message();
                                message.what = 1;
                                mProgressHandler.sendMessage(message);
                            }
                        }, 1000, 1000);
                        mGetSmsMark = true;
                        // The flag is set before the request, so a quick second click cannot send
                        // twice; if the request fails, its onFailure undoes the countdown.
                        getSms();
                    }
                }

            }
        });
        mEditMoblie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mEditMoblie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change shows the clear icon, even when the change leaves the field empty.
                ForgetActivity.this.mImgClear.setVisibility(View.VISIBLE);
                ForgetActivity.this.getJudgment();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditMoblie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // mPointLayout must be set before focusOnView reads it; each of the three
                    // focus listeners points it at its own row layout.
                    mPointLayout = mMoblieLayout;
                    focusOnView();
                }
            }
        });

        mEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ForgetActivity.this.getJudgment();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPointLayout = mPwdLayout;
                    focusOnView();
                }
            }
        });

        mEditCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ForgetActivity.this.getJudgment();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPointLayout = mCodeLayout;
                    focusOnView();
                }
            }
        });
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetActivity.this.finish();
            }
        });

    }

    /**
     * Checks only the direct children of mScrollLayout, comparing each with equals.
     */
    private Boolean isSetViewAdded() {
        int cnt = mScrollLayout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View v = mScrollLayout.getChildAt(i);
            if (v.equals(mSetView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reruns on every keystroke in any of the three fields. When input is incomplete it greys the
     * button and removes its listener; otherwise it attaches a fresh listener. Trace: code "123"
     * keeps the button disabled, while "1234" with a non-blank phone and password enables it.
     */
    private void getJudgment() {
        String Moblie = mEditMoblie.getText().toString().trim();
        String Password = mEditPassword.getText().toString().trim();
        String Code = mEditCode.getText().toString().trim();
        if (TextUtils.isEmpty(Moblie) || TextUtils.isEmpty(Password)
                || TextUtils.isEmpty(Code) || Code.length() != 4) {
            mButtonSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_noclick));
            mButtonSend.setOnClickListener(null);
        } else {//判断是否输入完整
            mButtonSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
            mButtonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKoard(getApplicationContext());
                    mEditPassword.getText().toString();
                    if (TextUtils.isEmpty(mEditMoblie.getText().toString()) || TextUtils.isEmpty(mEditPassword.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
                    } else {
                        // The phone is stored trimmed, while the password and code are stored as
                        // typed; uploadFile reads these public fields, so they must be filled
                        // before upload runs.
                        mPhone = mEditMoblie.getText().toString().trim();
                        mVersion = Utils.getVersion(getApplicationContext());
                        mPassword = mEditPassword.getText().toString();
                        mSmscode = mEditCode.getText().toString();
                        upload();
                    }
                }
            });
        }
    }

    public void upload() {
        // The button stays unclickable while the request runs; either callback makes it
        // clickable again.
        LoadingDialog.newInstance(this).show(false, false);
        mButtonSend.setClickable(false);
        uploadFile();
    }

    /**
     * The mContext argument is not used; the activity's own input method service hides the
     * keyboard from each field's window token in turn.
     */
    public void closeKoard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditMoblie.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditCode.getWindowToken(), 0);
    }


    /**
     * Posts the four values stored by the send click handler. Both callbacks hide the dialog and
     * make the button clickable again before they handle the outcome.
     */
    private void uploadFile() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("member_phone", mPhone);
        params.addBodyParameter("version", mVersion);
        params.addBodyParameter("member_password", mPassword);
        params.addBodyParameter("smscode", mSmscode);
        Http.doPost("https://api.service.example/wap/w.php?action=get_password", params, false, false, this, new RequestCallBack<String>() {

            @Override

            public void onStart() {

            }

            @Override

            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override

            public void onSuccess(ResponseInfo<String> responseInfo) {

                LoadingDialog.hides();
                mButtonSend.setClickable(true);

                String result = responseInfo.result.toString();
                parseJson(result);

            }

            @Override

            public void onFailure(HttpException error, String msg) {
                LoadingDialog.hides();
                mButtonSend.setClickable(true);
                // Http hands a state other than "1" over as msg; parseJson gives its message.
                if (TextUtils.isDigitsOnly(msg)) {
                    // Trace: msg "2" becomes {"state":"2"}, and parseJson shows the expired-code
                    // toast.
                    parseJson("{\"state\":\"" + msg + "\"}");
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 返回数据解析
    public void parseJson(String v) {
        // Maps states "0" to "4" to their own toasts, and any other value to the last branch; for
        // example, "5" reports the number as unregistered. A reply without "state" shows nothing,
        // and malformed JSON is only printed to the log. Only "1" closes the screen.
        try {
            JSONObject info = new JSONObject(v);
            if (info.has("state")) {
                String status = info.getString("state");
                if (status.equals("0")) {
                    Toast.makeText(getApplicationContext(), "手机号为空", Toast.LENGTH_SHORT).show();
                } else if (status.equals("1")) {
                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                    // Closes the screen only after a successful reset, so the user returns to the
                    // previous activity.
                    finish();
                } else if (status.equals("2")) {
                    Toast.makeText(getApplicationContext(), "验证码已经过期", Toast.LENGTH_SHORT).show();
                } else if (status.equals("3")) {
                    Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
                } else if (status.equals("4")) {
                    Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "这个手机号没有注册", Toast.LENGTH_SHORT).show();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the phone field again rather than a stored copy. onSuccess is empty, so after a
     * successful send the countdown simply keeps running.
     */
    private void getSms() {
        RequestParams params = new RequestParams();
        String Moblie = mEditMoblie.getText().toString().trim();
        params.addBodyParameter("member_phone", Moblie);
        params.addBodyParameter("version", Utils.getVersion(getApplicationContext()));

        Http.doPost("https://api.service.example/sms/send.php", params, false, false, this, new RequestCallBack<String>() {

            @Override

            public void onStart() {
            }

            @Override

            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override

            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            @Override

            public void onFailure(HttpException error, String msg) {
                // Cancelling stops further ticks but not a tick that is already queued, hence the
                // removeMessages call after it.
                mTimer.cancel();
                // Drops any pending tick so it cannot write a number over the restored label after
                // the reset.
                mProgressHandler.removeMessages(1);
                mProgress = 65;
                mGetSms.setText("短信获取");
                mGetSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_smsclick));
                mGetSmsMark = false;
                // A digits-only msg is replaced by a generic failure text; any other msg is shown
                // as it is.
                Toast.makeText(getApplicationContext(), TextUtils.isDigitsOnly(msg) ? "短信发送失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    // 将获得焦点的输入框滚动到可见位置
    private final void focusOnView() {
        // Scrolls to the row's top minus 70% of its height. Example: top 400 and height 100 give h
        // = 70, so the scroll goes to 330, leaving some space above the focused row.
        int[] loc = new int[2];
        mPointLayout.getLocationOnScreen(loc);
        mPointLayout.getTop();
        int h = mPointLayout.getHeight();
        h = (int) (h * 0.7);
        mScroll.smoothScrollTo(0, mPointLayout.getTop() - h);
    }
}
