/*
 * Lets a user trade a score balance for phone credit: the user enters or picks an 11-digit number,
 * chooses one of three cash and score tiers, and confirms before a signed POST is sent. onJudge
 * recomputes the exchange button after every text or tier change, using the available score passed
 * in the launching intent and the tier pair held in mCash and mNeedScore. An 11-digit number
 * starts getPhoneSourceJsonTask, which downloads a lookup into a cache file and shows the parsed
 * source under the field. getPost sets mKeyDownMark to block leaving while the request runs, and
 * mPostHandler parses the reply; on success it returns the spent score to the caller and opens the
 * exchange record screen.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.view.AnimationController;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPhoneActivity extends NetworkActivity {
    private TextView                mExchange;
    private TextView                mConfirm;
    private EditText                mEditPhoneNum;
    private RelativeLayout          mThirtyLayout;
    private RelativeLayout          mFiftyLayout;
    private RelativeLayout          mHundredLayout;
    private ImageView               mThirtySelect;
    private ImageView               mFiftySelect;
    private ImageView               mHundredSelect;
    private HttpHandler             mPhoneNumPositionHandler;
    /**
     * Path appended to the service base URL for the exchange POST in getPost.
     */
    public static final String      PAYPHONE      = "wap/w.php?action=huafei";
    private String                  mResponse;
    private String                  mMsg;
    /**
     * Intent extra key under which the caller passes the available score as a decimal string;
     * onJudge parses it with Integer.valueOf.
     */
    public static final String      EX_MYSCORE    = "com.solrenix.app.payphoneactivity.myscore";
    private String                  mPhoneNum;
    private String                  mUrl;
    private String                  mUsername     = "";
    private String                  mVersion      = "";
    /**
     * Request code for the contact picker; onActivityResult acts only on results that carry it.
     */
    public static final int         PICK_CONTACT  = 10;
    /**
     * Result extra key holding the score spent, set by mPostHandler after a successful exchange.
     */
    public static final String      PAYCOSTSCORE  = "com.solrenix.app.payphoneactivity.costscore";
    private String                  mAvailable;
    private View                    mArrowView;
    /**
     * Together with mNeedScore this defaults to the first tier's pair ("10" and "10000"), so
     * onJudge has a cost to compare before any tier is tapped.
     */
    private String                  mCash         = "10";
    private ImageView               mClearImage;
    private ImageView               mContactImage;
    private View                    mContactView;
    private View                    mClearView;
    private ProgressBar             mRefreshBar;
    private AnimationController     animationController;
    private RelativeLayout          mPhoneInfo;
    /**
     * Last parsed lookup result; "0" marks a reply that had no "source" key or was not valid JSON.
     */
    private String                  mPhoneSourceString = "";
    /**
     * Query path for the number lookup; the text watcher puts the "wap/" path before it and
     * appends the typed number.
     */
    public static final String      PHOTOSOURCE        = "w.php?action=getsmsinfo&member_phone=";
    private TextView                mPhoneAddress;
    private RelativeLayout          mScreenLayout;
    private String                  mNeedScore         = "10000";

    /**
     * True while the exchange POST is pending; the back key and the arrow view leave the screen
     * only while it is false, and both the failure callback and mPostHandler reset it.
     */
    private Boolean                 mKeyDownMark       = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payphone);
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        mVersion = Utils.getVersion(getApplicationContext());
        // The stored user id is read from the "userid" preference, falling back to "" when absent;
        // it is also the member_phone sent in getPost.
        mUsername = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
        mAvailable = getIntent().getStringExtra(EX_MYSCORE);

        animationController = new AnimationController();
        mExchange = (TextView) findViewById(R.id.exchange_text);
        mConfirm = (TextView) findViewById(R.id.confirm_text);
        mEditPhoneNum = (EditText) findViewById(R.id.editphonenum_edit);

        // The text watcher is attached later, so this setText does not start a lookup; the block
        // below starts one explicitly when the stored id has 11 characters.
        mEditPhoneNum.setText(mUsername);
        mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
        mPhoneAddress = (TextView) findViewById(R.id.phoneAddress_text);

        mClearImage = (ImageView) findViewById(R.id.imgClear);
        mClearView = findViewById(R.id.clear_view);
        mContactView = findViewById(R.id.contact_view);
        mContactImage = (ImageView) findViewById(R.id.contact_image);
        mScreenLayout = (RelativeLayout) findViewById(R.id.layout);

        if (!TextUtils.isEmpty(mUsername) && mUsername.length() == 11) {

            getPhoneSourceJsonTask photoSourceJsonTask = new getPhoneSourceJsonTask();
            photoSourceJsonTask.execute("http://api.payphone.example/" + "wap/w.php?action=getsmsinfo&member_phone=" + mUsername);
            mRefreshBar.setVisibility(View.VISIBLE);
        }
        // Any touch on the root layout hides the soft keyboard; returning false leaves the event
        // unconsumed, so the layout's own touch handling still runs.
        mScreenLayout.setOnTouchListener(new OnTouchListener() {
            @Override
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

        // Sets the initial button state for the prefilled number before edits begin calling
        // onJudge from the watcher.
        onJudge();
        mEditPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is empty, both of the first two branches show the prompt, make
                // the button unclickable and swap the clear control for the contact control; the
                // second also hides the progress bar. Any non-empty text shows the clear control
                // and reruns onJudge.
                if (TextUtils.isEmpty(mUsername) && TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
                    // 不能兑换
                    mExchange.setText("请输入手机号");
                    mExchange.setClickable(false);
                    mClearImage.setVisibility(View.GONE);
                    mClearView.setVisibility(View.GONE);
                    mContactImage.setVisibility(View.VISIBLE);
                    mContactView.setVisibility(View.VISIBLE);
                    mPhoneAddress.setText("");
                    mPhoneAddress.setVisibility(View.GONE);

                } else if (TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
                    mExchange.setText("请输入手机号");
                    mExchange.setClickable(false);
                    mClearImage.setVisibility(View.GONE);
                    mClearView.setVisibility(View.GONE);
                    mContactImage.setVisibility(View.VISIBLE);
                    mContactView.setVisibility(View.VISIBLE);
                    mPhoneAddress.setText("");
                    mPhoneAddress.setVisibility(View.GONE);
                    mRefreshBar.setVisibility(View.GONE);
                } else {
                    mClearImage.setVisibility(View.VISIBLE);
                    mClearView.setVisibility(View.VISIBLE);
                    mContactImage.setVisibility(View.GONE);
                    mContactView.setVisibility(View.GONE);
                    mRefreshBar.setVisibility(View.GONE);
                    onJudge();
                }
                // Each time the length is exactly 11 a new lookup starts with the current text;
                // any other length hides the source line. A result that arrives after further
                // edits is checked against the field again in onPostExecute.
                if (mEditPhoneNum.getText().length() == 11) {
                    // 请求归属地
                    mPhoneAddress.setText("");
                    mPhoneAddress.setVisibility(View.VISIBLE);
                    String mPhoneNum = mEditPhoneNum.getText().toString();
                    // The built URL is kept in mGetPhoneSource before being passed to the task.
                    mGetPhoneSource = "http://api.payphone.example/wap/" + PHOTOSOURCE + mPhoneNum;
                    getPhoneSourceJsonTask photoSourceJsonTask = new getPhoneSourceJsonTask();
                    photoSourceJsonTask.execute(mGetPhoneSource);
                    mRefreshBar.setVisibility(View.VISIBLE);

                } else {
                    mPhoneAddress.setText("");
                    mPhoneAddress.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshBar.setVisibility(View.GONE);
                // Emptying the field also fires the text watcher, which reruns onJudge; INVISIBLE
                // below keeps the source line's space in the layout.
                mEditPhoneNum.setText("");
                mClearImage.setVisibility(View.GONE);
                mPhoneAddress.setText("");
                mClearView.setVisibility(View.GONE);
                mClearImage.setVisibility(View.GONE);
                mPhoneAddress.setVisibility(View.INVISIBLE);
                mContactImage.setVisibility(View.VISIBLE);
                mContactView.setVisibility(View.VISIBLE);
            }
        });
        mPhoneInfo = (RelativeLayout) this.findViewById(R.id.phoneinfo_layout);
        mEditPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps the contact control for the clear control; losing focus
                // changes nothing here.
                if (hasFocus) {
                    mContactImage.setVisibility(View.GONE);
                    mContactView.setVisibility(View.GONE);
                    mClearImage.setVisibility(View.VISIBLE);
                    mClearView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the field shows the contact image when it is empty and the clear image
        // otherwise.
        mEditPhoneNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
                    mContactImage.setVisibility(View.VISIBLE);
                    mClearImage.setVisibility(View.GONE);
                } else {
                    mContactImage.setVisibility(View.GONE);
                    mClearImage.setVisibility(View.VISIBLE);
                }
            }
        });
        mContactImage = (ImageView) findViewById(R.id.contact_image);
        // Opens the system contact picker; the chosen number arrives later in onActivityResult.
        // startActivityForResult returns at once, so the check below reads the field as it was
        // before the pick.
        mContactView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeKoard(getApplicationContext());
                mContactImage.setVisibility(View.GONE);
                mContactView.setVisibility(View.GONE);
                final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
                if (TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
                    mContactImage.setVisibility(View.VISIBLE);
                    mContactView.setVisibility(View.VISIBLE);
                } else {
                    mClearImage.setVisibility(View.VISIBLE);
                    mClearImage.setVisibility(View.VISIBLE);
                }
            }
        });

        mThirtyLayout = (RelativeLayout) findViewById(R.id.thirty_layout);
        mFiftyLayout = (RelativeLayout) findViewById(R.id.fifty_layout);
        mHundredLayout = (RelativeLayout) findViewById(R.id.hundred_layout);
        mThirtySelect = (ImageView) findViewById(R.id.thirty_image);
        mFiftySelect = (ImageView) findViewById(R.id.fifty_image);
        mHundredSelect = (ImageView) findViewById(R.id.hundred_image);

        // Each tier layout shows only its own check image, stores its cash and score pair as
        // strings and reruns onJudge so the button reflects the new cost; for example the third
        // layout sets "50" and "50000".
        mThirtyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKoard(getApplicationContext());
                mThirtySelect.setVisibility(View.VISIBLE);
                mFiftySelect.setVisibility(View.GONE);
                mHundredSelect.setVisibility(View.GONE);
                mCash = "10";
                mNeedScore = "10000";
                onJudge();
            }
        });
        mFiftyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKoard(getApplicationContext());
                mThirtySelect.setVisibility(View.GONE);
                mFiftySelect.setVisibility(View.VISIBLE);
                mHundredSelect.setVisibility(View.GONE);
                mCash = "30";
                mNeedScore = "30000";
                onJudge();
            }
        });
        mHundredLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKoard(getApplicationContext());
                mThirtySelect.setVisibility(View.GONE);
                mFiftySelect.setVisibility(View.GONE);
                mHundredSelect.setVisibility(View.VISIBLE);
                mNeedScore = "50000";
                mCash = "50";
                onJudge();
            }
        });
        mArrowView = this.findViewById(R.id.arrow_view);
        // The back arrow closes the screen only when no exchange request is pending.
        mArrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKoard(getApplicationContext());
                if( mKeyDownMark == false )
                {
                    finish();
                }
                
            }
        });

        // The confirm view appears only after the exchange button is tapped in onJudge's eligible
        // branch; tapping it sends the request.
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKoard(getApplicationContext());
                getPost();
            }
        });
    }

    private String mGetPhoneSource        = "";

    /**
     * Resetting to "0" first means a parse failure or a missing "source" key never leaves the
     * previous number's result in place.
     */
    private void parsePhoneSourceJson(String result) {
        mPhoneSourceString = "0";
        try {

            JSONObject phonesourcejson = new JSONObject(result);
            if (phonesourcejson.has("source")) {
                mPhoneSourceString = phonesourcejson.getString("source");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the edit field's window token.
     */
    public void closeKoard(Context context) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditPhoneNum.getWindowToken(), 0);
    }

    /**
     * While a request is pending the back key is swallowed, but the keyboard is still hidden in
     * either case.
     */
    @Override
    public void onBackPressed() {
        if( mKeyDownMark == false )
        {
            super.onBackPressed();
        }
        
        closeKoard(getApplicationContext());
    }

    public void getPost() {
        // 请求期间禁止返回
        
        LoadingDialog.newInstance(this).show(false, false);
        mKeyDownMark = true ;
        
        mPhoneNum = mEditPhoneNum.getText().toString();
        // The signed string joins the same values as the body parameters in a fixed order; the key
        // is computed from this exact text, so a value changed in one place and not the other
        // gives a different digest.
        mUrl = "member_phone=" + mUsername + "&cash=" + mCash + "&use_score=" + mNeedScore + "&inphonenum=" + mPhoneNum + "&version=" + mVersion;
        RequestParams params = new RequestParams();
        params.addBodyParameter("member_phone", mUsername);
        params.addBodyParameter("cash", mCash);
        params.addBodyParameter("use_score", mNeedScore);
        params.addBodyParameter("inphonenum", mPhoneNum);
        params.addBodyParameter("version", mVersion);
        params.addBodyParameter("key", getKey(mUrl));
        // Only the failure path hides the dialog and clears mKeyDownMark here; on success the body
        // is stored and mPostHandler does both.
        Http.doPost("http://api.payphone.example/" + PAYPHONE, params, PayPhoneActivity.this, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                LoadingDialog.hides();
                mKeyDownMark = false;
                Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mResponse = responseInfo.result;
                // 291 is the message code mPostHandler's switch matches.
                mPostHandler.sendEmptyMessage(291);
            }

        });

    }

    /**
     * Lowercase hex alphabet indexed by a 4-bit nibble value.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Returns null for null input; otherwise hashes the string's default-charset bytes and returns
     * the 16-byte digest as 32 lowercase hex characters. A missing algorithm is rethrown as an
     * unchecked exception.
     */
    public static String MD5(String input) {
        if (input == null)
            return null;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(input.getBytes());
            return getFormattedText(algorithm.digest());

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes each byte as two hex characters, high nibble first; the mask undoes sign extension,
     * e.g. byte -1 shifted right by 4 is -1, and & 0x0f turns it into 15, giving "ff".
     */
    private static String getFormattedText(byte[] bytes) {
        int len = bytes.length;
        StringBuilder buf = new StringBuilder(len * 2);
        for (int j = 0; j < len; j++) {
            buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * Builds the request key from the query string: hash it, pick 16 characters of the digest,
     * hash those twice, keep the tail and put a random prefix in front.
     */
    public static String getKey(String url) {
        String mdurl = MD5(url);
        String resturl = "";
        // The table holds 1-based positions from 3 to 32, so subtracting 1 reads indices 2 to 31
        // of the 32-character digest; 16 picks give a 16-character string.
        int[] indices = { 15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28, 32, 11, 13, 7 };
        for (int i = 0; i < indices.length; i++) {
            resturl += mdurl.charAt(indices[i] - 1);
        }
        // substring(6, 32) keeps the last 26 of the 32 hex characters; with the 6-character random
        // prefix the returned key is 32 characters long.
        resturl = MD5(MD5(resturl)).substring(6, 32);
        return create_str() + resturl;
    }

    /**
     * Returns six characters drawn from a 16-character alphabet; the loop runs once per element of
     * a.
     */
    private static String create_str() {
        int[] a = { 1, 2, 3, 4, 5, 6 };
        String rand_str = "";
        for (int i = 0; i < a.length; i++) {
            String key = "abcdef0123456789";
            int max = key.length() - 1;
            int min = 0;
            Random random = new Random();
            // max is 15, so nextInt(16) gives 0 to 15; the modulo by 16 and the added 0 keep it
            // there, so every index is in range.
            int index = random.nextInt(max + 1) % (max - min + 1) + min;
            rand_str += key.charAt(index);
        }
        return rand_str;
    }

    /**
     * The branches are tried in order: empty field, then enough score with an 11-digit number,
     * then a wrong length, and otherwise not enough score.
     */
    private void onJudge() {
        if (TextUtils.isEmpty(mUsername) && TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
            // 不能兑换
            mExchange.setText("请输入手机号");
            mExchange.setClickable(false);
            mClearImage.setVisibility(View.GONE);
            mClearImage.setVisibility(View.GONE);
            mContactImage.setVisibility(View.VISIBLE);
            mContactView.setVisibility(View.VISIBLE);
            mPhoneAddress.setVisibility(View.GONE);

        } else if (TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
            mExchange.setText("请输入手机号");
            mExchange.setClickable(false);
            mClearImage.setVisibility(View.GONE);
            mClearImage.setVisibility(View.GONE);
            mContactImage.setVisibility(View.VISIBLE);
            mContactView.setVisibility(View.VISIBLE);
            mPhoneAddress.setVisibility(View.GONE);
        } else if (Integer.valueOf(mAvailable) >= Integer.valueOf(mNeedScore) && mEditPhoneNum.getText().length() == 11){
            // 可以兑换
            mPhoneAddress.setVisibility(View.VISIBLE);
            mExchange.setVisibility(View.VISIBLE);
            // Any confirm view left over from an earlier tier is hidden, so the user must tap
            // exchange again to see the current cost.
            mConfirm.setVisibility(View.GONE);
            mExchange.setText("兑换");
            mExchange.setTextColor(Color.parseColor("#ffffff"));
            mExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
            // Attaching a listener makes the view clickable again after other branches set it
            // unclickable; a tap slides in the confirm view showing the cost formatted by
            // AddCommaUtil.
            mExchange.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    long durationMillis = 300;
                    long delayMillis = 0;
                    animationController.slideIn(mConfirm, durationMillis, delayMillis);
                    mConfirm.setText(
                            "确认花费" + AddCommaUtil.addComma(mNeedScore + "") + "学分" );
                    mConfirm.setVisibility(View.VISIBLE);
                    mConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_confirm));
                }
            });
        }  else  if (mEditPhoneNum.getText().length() != 11) {
            mExchange.setText("请输入手机号");
            mExchange.setTextColor(Color.parseColor("#6Bffffff"));
            mExchange.setClickable(false);
            mPhoneAddress.setVisibility(View.GONE);
        }else  {
            // 不能兑换
            mExchange.setText("学分不足");
            mExchange.setTextColor(Color.parseColor("#6Bffffff"));
            mExchange.setClickable(false);
            mExchange.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.GONE);
            mPhoneAddress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the contact picker's result is handled; other request codes just pass through to
        // the superclass.
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        final Uri contactData = data.getData();
                        @SuppressWarnings("deprecation")
                        final Cursor c = managedQuery(contactData, null, null, null, null);
                        c.moveToFirst();
                        String phoneNo = getContactPhone(c).replace(" ", "");
                        // Spaces are removed first; a longer number keeps only its last 11
                        // characters, e.g. a 14-character number drops its first 3.
                        if (phoneNo.length() > 11) {
                            phoneNo = phoneNo.substring(phoneNo.length() - 11);
                        }
                        // This setText also fires the text watcher, which sees the new text and
                        // reruns onJudge.
                        mEditPhoneNum.setText(phoneNo);
                        mEditPhoneNum.setSelection(phoneNo.length());

                        final String mPhoneNum = mEditPhoneNum.getText().toString();
                        if (!TextUtils.isEmpty(mPhoneNum) && mPhoneNum.length() == 11) {
                            // 请求归属地

                            getPhoneSourceJsonTask photoSourceJsonTask = new getPhoneSourceJsonTask();
                            photoSourceJsonTask.execute("http://api.payphone.example/" + "wap/w.php?action=getsmsinfo&member_phone=" + mPhoneNum);

                            mPhoneAddress.setText("");
                            mRefreshBar.setVisibility(View.VISIBLE);
                            mPhoneAddress.setVisibility(View.VISIBLE);
                            // Shows whatever mPhoneSourceString holds from the last finished
                            // parse; the new task's onPostExecute replaces it when its download
                            // completes.
                            mPhoneAddress.setText(mPhoneSourceString);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns a mobile number of the contact on the cursor's current row, or "" when the contact
     * has none.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);

        String result = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    // Type 2 is Phone.TYPE_MOBILE; each later mobile row overwrites the result, so
                    // the last mobile number listed wins.
                    switch (phone_type) {
                        case 2:
                            result = phoneNumber;
                            break;

                    }
                }
            }
            // The phone cursor is opened here and closed once all its rows have been read.
            if (!phone.isClosed()) {
                phone.close();
            }
        }
        return result;
    }

    /**
     * Downloads the number lookup into a cache file in the background, then parses it and updates
     * the source line on the main thread.
     */
    class getPhoneSourceJsonTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String jsonUrl = params[0];
            String jsonCacheFileName = "phonesource.json";
            // Deleting the cache file first means a failed download cannot leave the previous
            // number's reply to be read back.
            deleteFile(jsonCacheFileName);
            SimpleHttpClient.download(jsonUrl, jsonCacheFileName, getApplicationContext());

            // The result is passed through the cache file, not through the return value.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            mRefreshBar.setVisibility(View.GONE);
            String jsonCacheFileName = "phonesource.json";
            String jsonString = Utils.getContentFromCacheFile(jsonCacheFileName, getApplicationContext());
            parsePhoneSourceJson(jsonString);
            // "0" is the sentinel from parsePhoneSourceJson; an 11-character number then gets a
            // fixed unknown-number text instead of a source.
            if (!mPhoneSourceString.equals("0")) {
                // The field may have changed while the download ran, so visibility follows its
                // current text rather than the number looked up.
                if (TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
                    mPhoneAddress.setVisibility(View.INVISIBLE);
                    mPhoneAddress.setText("");
                } else if (mEditPhoneNum.getText().length() == 11) {
                    mPhoneAddress.setVisibility(View.VISIBLE);
                    mPhoneAddress.setText(mPhoneSourceString);
                } else {
                    mPhoneAddress.setVisibility(View.INVISIBLE);
                    mPhoneAddress.setText("");
                }
            } else {
                if (TextUtils.isEmpty(mEditPhoneNum.getText().toString())) {
                    mPhoneAddress.setVisibility(View.INVISIBLE);
                    mPhoneAddress.setText("");
                } else if (mEditPhoneNum.getText().length() == 11) {
                    mPhoneAddress.setVisibility(View.VISIBLE);
                    mPhoneAddress.setText("未知号码");
                } else {
                    mPhoneAddress.setVisibility(View.INVISIBLE);
                    mPhoneAddress.setText("");
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Reports resume and pause to the analytics agent in step with the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Hides the loading dialog before the activity goes, which covers the finish from a successful
     * exchange as well as from the back arrow.
     */
    @Override
    public void finish() {
        LoadingDialog.hides();
        super.finish();
    }
    /**
     * Created during construction on the main thread, so messages are handled on the main looper,
     * where the views can be touched.
     */
    private Handler mPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 291:
                    LoadingDialog.hides();
                    mKeyDownMark = false;
                    try {
                        JSONObject json = new JSONObject(mResponse);
                        // The "ok" value replaces the raw body; if the key is missing or the JSON
                        // is invalid, mResponse stays the raw body, so success then requires the
                        // body itself to be "1".
                        if (json.has("ok")) {
                            mResponse = json.getString("ok");
                        }

                        if (json.has("msg")) {
                            // mMsg is set only when the reply has a "msg" key; otherwise it keeps
                            // its earlier value.
                            mMsg = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mResponse.equals("1")) {
                        mKeyDownMark = false;
                        Toast.makeText(getApplicationContext(), mMsg, Toast.LENGTH_SHORT).show();

                        // On success the spent score goes back to the caller under PAYCOSTSCORE
                        // with MainFragmentPager3.RESULT_PAYPHONE, the record screen opens and
                        // this screen finishes.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(PAYCOSTSCORE, mNeedScore);
                        setResult(MainFragmentPager3.RESULT_PAYPHONE, resultIntent);
                        Intent intent = new Intent(PayPhoneActivity.this, ExchangeRecordActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        mKeyDownMark = false;
                        Toast.makeText(getApplicationContext(), mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }
    };
}
