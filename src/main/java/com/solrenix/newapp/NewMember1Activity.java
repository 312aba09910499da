/*
 * Collects a member's name, birth date, phone, address, store and gender for a sign-up or upgrade
 * flow. onCreate binds views through init, attaches the validating listeners through initListener,
 * then fills the store from saved defaults or intent extras and, for an upgrade, prefills every
 * field. Each text watcher switches its field between a required marker, a check mark and a clear
 * button, and checkIsAllOK enables Next only when all five check marks show and a gender is
 * chosen. Next snapshots the fields with saveInfo and calls checkInfo; a JSON reply opens
 * NewMember2Activity, whose RESULT_FINISH lets finish report success to the caller.
 */
package com.solrenix.newapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are passed as the context argument to the Http request helpers and to LoadingDialog.
 */
public class NewMember1Activity extends NetworkActivity {
	/**
	 * Boolean extra keys that onCreate reads to decide where the store default and prefilled
	 * values come from; FROM_UPGRADE is also forwarded to both later steps.
	 */
	protected static final String FROMSEARCHMEMBERACTIVITY = "com.solrenix.app.newmember1activity.fromsearchmemberactivity";
	protected static final String FROM_UPGRADE = "com.solrenix.app.newmember1activity.fromupgrade";
	protected static final String FROM_CUSTOMERACTIVITY = "com.solrenix.app.newmember1activity.from_customeractivity";
	private EditText mMemberName;
	private TextView mMan;
	private TextView mWoman;
	private EditText mDate;
	private EditText mPhone;

	private EditText mAddress;

	private EditText mStore;
	private TextView mNext;
	/**
	 * Gender choice state; the click listeners keep at most one of these true, and both false
	 * means no gender, which keeps Next disabled.
	 */
	private Boolean selectMan = false;
	private Boolean selectWoman = false;
	private InputMethodManager imm;
	/**
	 * Per-field indicators: the Right icon marks a valid value and is what isAllOK reads, the
	 * Clear icon and its clearView tap target show for invalid text, and the bitian text shows
	 * while the field is empty.
	 */
	private ImageView name_Clear, phone_Clear, address_Clear, store_Clear,
			name_Right, date_Right, phone_Right, address_Right, store_Right;
	private TextView name_bitian, date_bitian, phone_bitian, address_bitian,
			store_bitian;
	private View name_clearView, date_clearView, phone_clearView,
			address_clearView, store_clearView;
	/**
	 * Initial date for the picker; showDatePickerDialog fills these from today or from the
	 * yyyy-MM-dd text already in the date field, with the month 0-based.
	 */
	int currentYear = 0;
	int currentMonth = 0;
	int currentDay = 0;
	/**
	 * Snapshot of the form values sent to the server and to the next screens; saveInfo refreshes
	 * them from the views, and upgrade mode seeds them from intent extras.
	 */
	private String clientName = "";
	private String clientBirth = "";
	private String clientPhone = "";
	private String clientAddress = "";
	private String clientStoreName = "";
	private boolean success = true;
	/**
	 * Member id: empty for a new member, taken from the intent on upgrade, and replaced by the
	 * server's mcid after a create reply; the create request includes it only when non-empty.
	 */
	private String mcid = "";
	private HttpHandler<String> mCheckNewHandler;
	private HttpHandler<String> postInfoHandler;
	private ImageView iv_erweima;
	private ImageView date_Clear;
	private RelativeLayout date_layout;
	/**
	 * Set true once a later step has finished the flow or moveIn has opened NewMember3Activity;
	 * finish reads it to decide whether to return result code 1 with the onSuccess flag.
	 */
	private boolean canBack = false;
	private String clientSex = "";
	private RelativeLayout phone_layout;
	private RelativeLayout address_layout;
	private RelativeLayout store_layout;
	private RelativeLayout pop_parent;
	private PopupWindow pop;
	private boolean mFromMemberItem = false;
	private PullToRefreshListView mListview;
	private MyAdapter mAdapter;
	/**
	 * Backs MyAdapter and the popup list's item clicks, which index it by position - 1.
	 */
	private ArrayList<String> mStoreNameList = new ArrayList<String>();
	private String mUserid;
	private String mVersion;
	private View mArrowView;
	private boolean mfromSearchMemberActivity;
	private boolean mFromCustomeractivity = false;
    private String mStoreDataStr = ""; // 所有门店集合  数据
    private String mDefaultStore_Name = ""; // 默认选择门店名称
    private String mDefaultStore_ID = ""; // 默认选择门店ID
    private String clientStoreID = ""; // 所选门店ID
	
	// 给字段定义key
	public static final String STORE_LIST = "com.solrenix.app.newmember1activity.store_list";
	/**
	 * Extra key for the raw store data string; it is forwarded to NewMember2Activity, while
	 * LetterSortActivity receives the same string under the customerActivity key.
	 */
	public static final String CLIENT_STOREDATASTR = "com.solrenix.app.newmember1activity.client_storedatastr";
	public static final String STORENAME_STRARRAY = "com.solrenix.app.newmember1activity.storename_strarray";
	
	/**
	 * Extra key for the title LetterSortActivity is opened with.
	 */
	public static final String TITTLE_NAME = "com.solrenix.app.newmember1activity.tittle_name";
	
	/*
	 * 请求码：标记请求
	 */
	private static final int REQUEST_CODE_STORENAME = 10;

    /*
	 * 结果码：标记 结果
	 */
	public static final int RESULT_FINISH = 1;

	/**
	 * Keys for extras and saved preferences. Incoming upgrade data uses CLIENT_BIRTHDAY and
	 * CLIENT_MOBILEPHONE, while outgoing intents and the member_info preferences use CLIENT_BIRTH
	 * and CLIENT_PHONE; CLIENT_SEX carries an int to NewMember2Activity and the preferences but a
	 * string to NewMember3Activity.
	 */
	public static final String CLIENT_NAME = "com.solrenix.app.newmember1activity.clientname";
	public static final String CLIENT_STORENAME = "com.solrenix.app.newmember1activity.client_storename";
	public static final String CLIENT_BIRTH = "com.solrenix.app.newmember1activity.clientbirth";
	public static final String CLIENT_PHONE = "com.solrenix.app.newmember1activity.clientphone";
	public static final String CLIENT_STOREID = "com.solrenix.app.newmember1activity.client_storeid";
	protected static final String CLIENT_MOBILEPHONE = "com.solrenix.app.newmember1activity.mobilephone";
	public static final String CLIENT_SEX = "com.solrenix.app.newmember1activity.clientsex";
	public static final String CLIENT_MCID = "com.solrenix.app.newmember1activity.mcid";
	protected static final String CLIENT_ADDRESS = "com.solrenix.app.newmember1activity.client_address";
	/**
	 * Name of the SharedPreferences file saveInfo writes the snapshot into.
	 */
	public static final String MEMBER_INFO = "member_info";
	public static final String ACTIVITY_TAG = "com.solrenix.app.newmember1activity.activitytag";
	protected static final String CLIENT_BIRTHDAY = "com.solrenix.app.newmember1activity.birthday";
	/**
	 * Numeric gender set by saveInfo: 1 for the male choice, 2 for the female one; it keeps its
	 * last value when neither is selected.
	 */
	private int sex;
	/**
	 * Request code used for both NewMember2Activity and NewMember3Activity; either one returning
	 * RESULT_FINISH closes this screen with success.
	 */
	protected static final int REQUEST_FINISH = 0;
	private boolean mFromUpgrade;

	/**
	 * Builds the form, then settles the store selection and any prefilled values. Later blocks
	 * overwrite earlier ones, so a default from the storedefaultinfo preferences gives way to
	 * search-member extras, those to customer-activity extras, and those to upgrade values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmember1);
		MobclickAgent.onEvent(getApplicationContext(), "MoveInNewMembers1");
		// The stored user id is sent later as the member_phone query value in checkInfo; it is
		// empty when nothing was saved.
		mUserid = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		// init must come first: initListener attaches listeners to the views init looks up, and
		// the setText calls below rely on those text watchers to update the indicators.
		init();
		initListener();
		Intent intent =getIntent();
		
		mStoreDataStr = intent.getStringExtra(CLIENT_STOREDATASTR);
        // Saved default store; its id is read only when a non-empty default name exists.
        SharedPreferences sp =	getSharedPreferences("storedefaultinfo", Context.MODE_PRIVATE);
		 if (!TextUtils.isEmpty(sp.getString("DEFAULTSTORENAME", ""))) {
			 mDefaultStore_Name = sp.getString("DEFAULTSTORENAME", "");
			 mDefaultStore_ID = sp.getString("DEFAULTSTOREID", "");
		}
		mfromSearchMemberActivity = intent.getBooleanExtra(FROMSEARCHMEMBERACTIVITY, false);
		// Coming from the search screen, the caller's extras replace the store data and default
		// store.
		if (mfromSearchMemberActivity) {
			mStoreDataStr = intent.getStringExtra(CLIENT_STOREDATASTR);
			mDefaultStore_Name = intent.getStringExtra(CLIENT_STORENAME);
	        mDefaultStore_ID = intent.getStringExtra(CLIENT_STOREID);
		}
		
		mFromCustomeractivity = intent.getBooleanExtra(FROM_CUSTOMERACTIVITY, false);
		if (mFromCustomeractivity) {
			// The customer screen passes its store data under its own key names rather than the
			// CLIENT_ constants.
			mStoreDataStr = intent.getStringExtra("com.solrenix.app.customerActivity.store_data");
			mDefaultStore_Name = intent.getStringExtra("com.solrenix.app.customerActivity.store_default_name");
	        mDefaultStore_ID = intent.getStringExtra("com.solrenix.app.customerActivity.store_default_id");
	        System.out.println("mDefaultStore_NamemDefaultStore_Name"+mDefaultStore_Name);
	        System.out.println("mDefaultStore_IDmDefaultStore_ID"+mDefaultStore_ID);
		}
		 
		// Setting the text fires the store watcher, which shows the check mark when the default
		// name is non-blank.
		mStore.setText(mDefaultStore_Name);
		clientStoreName = mDefaultStore_Name;
        clientStoreID = mDefaultStore_ID;
		mFromMemberItem = intent.getBooleanExtra("fromMemberItem", false);
		if (mFromMemberItem) {
			intent.getStringExtra("imgurl");
		}
		mFromUpgrade = intent.getBooleanExtra(FROM_UPGRADE, false);
		// Upgrade mode retitles the screen, takes mcid and every field from extras, and shows each
		// non-empty value in black; the sex string is matched against the two gender strings to
		// preselect a button.
		if (mFromUpgrade) {
			((TextView)findViewById(R.id.titlename)).setText("升级会员1/3");
			mcid = intent.getStringExtra(CLIENT_MCID);
			clientName = intent.getStringExtra(CLIENT_NAME);
			clientBirth = intent.getStringExtra(CLIENT_BIRTHDAY);
			clientPhone = intent.getStringExtra(CLIENT_MOBILEPHONE);
			clientSex = intent.getStringExtra(CLIENT_SEX);
			clientAddress = intent.getStringExtra(CLIENT_ADDRESS);
			clientStoreID = intent.getStringExtra(CLIENT_STOREID);
			clientStoreName = intent.getStringExtra(CLIENT_STORENAME);
			mStoreDataStr = intent.getStringExtra(CLIENT_STOREDATASTR);
			
			if (!"".equals(clientName)) {
				mMemberName.setText(clientName);
				mMemberName.setTextColor(Color.parseColor("#000000"));
			}
			if (!"".equals(clientBirth)) {
				mDate.setText(clientBirth);
				mDate.setTextColor(Color.parseColor("#000000"));
			}
			if (!"".equals(clientPhone)) {
				mPhone.setText(clientPhone);
				mPhone.setTextColor(Color.parseColor("#000000"));
			}
			if (!"".equals(clientAddress)) {
				mAddress.setText(clientAddress);
				mAddress.setTextColor(Color.parseColor("#000000"));
			}
			if (!"".equals(clientStoreName)) {
				mStore.setText(clientStoreName);
				mStore.setTextColor(Color.parseColor("#000000"));
			}
			if (clientSex.equals("男")) {
				mMan.setSelected(true);
				selectMan = true;
			} else if (clientSex.equals("女")) {
				mWoman.setSelected(true);
				selectWoman = true;
			}
			// Recomputes Next's state after the gender flags are set, since the text watchers ran
			// before those flags changed.
			checkIsAllOK();
			mArrowView.setEnabled(true);
		}
		
		// Made non-focusable, the date field never brings up the keyboard and taps reach its click
		// listener, which opens the picker.
		mDate.setFocusable(false);
		
	}

	 /**
	 * 解析库存门店数据
	 */
	private void parseStoreJson(String result) {
		// Applies store_name and store_id from the JSON as both the default and the current
		// selection; a missing key leaves its earlier value, and a parse error is only printed.
		if (MainActivityNew.isJson(result)) {
			try {
				JSONObject json = new JSONObject(result);
			
					//默认门店
					if (json.has("store_name")) {
						mDefaultStore_Name = json.getString("store_name");
                        mStore.setText(mDefaultStore_Name);
                        clientStoreName = mDefaultStore_Name;
					}
					if (json.has("store_id")) {
						mDefaultStore_ID = json.getString("store_id");
                        clientStoreID = mDefaultStore_ID;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
			}
		}
	 }
	
	/**
	 * Looks up every view once; all later code uses these fields, so this must run before
	 * initListener.
	 */
	private void init() {
		ImageView leftArrow = (ImageView) findViewById(R.id.leftarrow);
		mArrowView = findViewById(R.id.arrowView);
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		mNext = (TextView) findViewById(R.id.nextText);
		mMemberName = (EditText) findViewById(R.id.memberName);
		name_Clear = (ImageView) findViewById(R.id.name_Clear);
		name_Right = (ImageView) findViewById(R.id.name_Right);
		name_bitian = (TextView) findViewById(R.id.name_bitian);
		name_clearView = findViewById(R.id.name_clearView);

		mDate = (EditText) findViewById(R.id.date);
		date_layout = (RelativeLayout) findViewById(R.id.date_layout);
		date_Clear = (ImageView) findViewById(R.id.date_Clear);
		date_Right = (ImageView) findViewById(R.id.date_Right);
		date_bitian = (TextView) findViewById(R.id.date_bitian);
		date_clearView = findViewById(R.id.date_clearView);

		mPhone = (EditText) findViewById(R.id.phone);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		phone_Clear = (ImageView) findViewById(R.id.phone_Clear);
		phone_Right = (ImageView) findViewById(R.id.phone_Right);
		phone_bitian = (TextView) findViewById(R.id.phone_bitian);
		phone_clearView = findViewById(R.id.phone_clearView);

		mAddress = (EditText) findViewById(R.id.address);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		address_Clear = (ImageView) findViewById(R.id.address_Clear);
		address_Right = (ImageView) findViewById(R.id.address_Right);
		address_bitian = (TextView) findViewById(R.id.address_bitian);
		address_clearView = findViewById(R.id.address_clearView);

		mStore = (EditText) findViewById(R.id.store);
		store_layout = (RelativeLayout) findViewById(R.id.store_layout);
		store_Clear = (ImageView) findViewById(R.id.store_Clear);
		store_Right = (ImageView) findViewById(R.id.store_Right);
		store_bitian = (TextView) findViewById(R.id.store_bitian);
		store_clearView = findViewById(R.id.store_clearView);

		mMan = (TextView) findViewById(R.id.man);
		mWoman = (TextView) findViewById(R.id.woman);
		pop_parent = (RelativeLayout) findViewById(R.id.pop_parent);

		// Input method manager used by hideSoftInput.
		imm = (InputMethodManager) getSystemService(NewMember1Activity.this.INPUT_METHOD_SERVICE);
	}

	/**
	 * Wires each field the same way: a text watcher sets its indicators and re-runs checkIsAllOK,
	 * a focus listener toggles the required marker, and a clear tap empties the text. The date and
	 * store fields are filled through pickers instead of typing.
	 */
	private void initListener() {
		// The back arrow only finishes; canBack decides in finish whether a success result goes
		// back.
		mArrowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMemberName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String noTrimName = mMemberName.getText().toString();
				String trimName = mMemberName.getText().toString()
						.trim();
				// Empty raw text shows the required marker; a trimmed length of 2 to 20 is valid;
				// anything else, such as " A " trimming to one character, shows the clear button.
				if (noTrimName.length() == 0) {
					name_Right.setVisibility(View.GONE);
					name_Clear.setVisibility(View.GONE);
					name_clearView.setVisibility(View.GONE);
					name_bitian.setVisibility(View.VISIBLE);
				} else if (trimName.length() >= 2 && trimName.length() <= 20) {
					name_Right.setVisibility(View.VISIBLE);
					name_bitian.setVisibility(View.GONE);
					name_Clear.setVisibility(View.GONE);
					name_clearView.setVisibility(View.GONE);
				} else {
					name_Right.setVisibility(View.GONE);
					name_Clear.setVisibility(View.VISIBLE);
					name_clearView.setVisibility(View.VISIBLE);
					name_bitian.setVisibility(View.GONE);
				}
				// Runs after the visibilities are set, because isAllOK reads the check-mark
				// visibility.
				checkIsAllOK();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Name input drops characters getIsEmoji flags and is capped at 20 characters, the same
		// upper bound the validity check uses.
		setProhibitEmoji(mMemberName, "会员姓名");
		// Hides the required marker while the field has focus and restores it on blur only if the
		// text is empty.
		mMemberName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String noTrimName = mMemberName.getText().toString();
				if (hasFocus) {
					name_bitian.setVisibility(View.GONE);
				}else {
					if(noTrimName.toString().length()==0){
						name_bitian.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Setting empty text also fires the watcher, which shows the marker and disables Next; the
		// visibility lines match what the watcher sets.
		name_clearView.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				mMemberName.setText("");
				name_Clear.setVisibility(View.GONE);
				name_clearView.setVisibility(View.GONE);
				name_bitian.setVisibility(View.VISIBLE);
			}
		});
		mDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String noTrimDate = mDate.getText().toString();
				String trimDate = mDate.getText().toString()
						.trim();
				if (noTrimDate.length() == 0) {
					date_Right.setVisibility(View.GONE);
					date_Clear.setVisibility(View.GONE);
					date_clearView.setVisibility(View.GONE);
					date_bitian.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(trimDate)) {
					date_Right.setVisibility(View.VISIBLE);
					date_bitian.setVisibility(View.GONE);
					date_Clear.setVisibility(View.GONE);
					date_clearView.setVisibility(View.GONE);
				} else {
					date_Right.setVisibility(View.GONE);
					date_Clear.setVisibility(View.VISIBLE);
					date_clearView.setVisibility(View.VISIBLE);
					date_bitian.setVisibility(View.GONE);
				}
				checkIsAllOK();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Gaining focus opens the picker and hides the keyboard.
		mDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String noTrimDate = mDate.getText().toString();
				if (hasFocus) {
					date_bitian.setVisibility(View.GONE);
					showDatePickerDialog();
					hideSoftInput();
				}else {
					if(noTrimDate.toString().length()==0){
						date_bitian.setVisibility(View.VISIBLE);
					}
				}
			}


		});
		date_clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDate.setText("");
				date_Clear.setVisibility(View.GONE);
				date_clearView.setVisibility(View.GONE);
				date_bitian.setVisibility(View.VISIBLE);
			}
		});
		mDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// Keeping the field disabled until the picker sets a date or is dismissed stops
				// further taps from opening a second dialog.
				mDate.setEnabled(false);
				showDatePickerDialog();
			}
		});
		// Returning false from onCreateActionMode prevents the text-selection menu, and together
		// with setLongClickable(false) keeps copy and paste out, so the date only comes from the
		// picker.
		mDate.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
    		@Override  
             public boolean onPrepareActionMode(ActionMode mode, Menu menu) {   
                 return false;   
             }   
             @Override  
             public void onDestroyActionMode(ActionMode mode) {   
   
             }   
             @Override  
             public boolean onCreateActionMode(ActionMode mode, Menu menu) {   
                 return false;   
             }   
             @Override  
             public boolean onActionItemClicked(ActionMode mode, MenuItem item) {   
                 return false;   
             }   
        });  
        mDate.setLongClickable(false);
		mPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String noTrimPhone = mPhone.getText().toString();
				String trimPhone = mPhone.getText().toString()
						.trim();
				if (noTrimPhone.length() == 0) {
					phone_Right.setVisibility(View.GONE);
					phone_Clear.setVisibility(View.GONE);
					phone_clearView.setVisibility(View.GONE);
					phone_bitian.setVisibility(View.VISIBLE);
				} else if (trimPhone.length() == 11) {
					phone_Right.setVisibility(View.VISIBLE);
					phone_bitian.setVisibility(View.GONE);
					phone_Clear.setVisibility(View.GONE);
					phone_clearView.setVisibility(View.GONE);
				} else {
					phone_Right.setVisibility(View.GONE);
					phone_Clear.setVisibility(View.VISIBLE);
					phone_clearView.setVisibility(View.VISIBLE);
					phone_bitian.setVisibility(View.GONE);
				}
				checkIsAllOK();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String noTrimPhone = mPhone.getText().toString();
				if (hasFocus) {
					phone_bitian.setVisibility(View.GONE);
				}else {
					if(noTrimPhone.toString().length()==0){
						phone_bitian.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		phone_clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhone.setText("");
				phone_Clear.setVisibility(View.GONE);
				phone_clearView.setVisibility(View.GONE);
				phone_bitian.setVisibility(View.VISIBLE);
			}
		});
		mAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String noTrimAddress = mAddress.getText().toString();
				String trimAdrress = mAddress.getText().toString()
						.trim();
				if (noTrimAddress.length() == 0) {
					address_Right.setVisibility(View.GONE);
					address_Clear.setVisibility(View.GONE);
					address_clearView.setVisibility(View.GONE);
					address_bitian.setVisibility(View.VISIBLE);
				} else if (trimAdrress.length() > 0) {
					address_Right.setVisibility(View.VISIBLE);
					address_bitian.setVisibility(View.GONE);
					address_Clear.setVisibility(View.GONE);
					address_clearView.setVisibility(View.GONE);
				} else {
					address_Right.setVisibility(View.GONE);
					address_Clear.setVisibility(View.VISIBLE);
					address_clearView.setVisibility(View.VISIBLE);
					address_bitian.setVisibility(View.GONE);
				}
				checkIsAllOK();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Address input drops flagged characters but has no length cap.
		setAddressProhibitEmoji(mAddress, "会员地址");
		mAddress.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String noTrimAddress = mAddress.getText().toString();
				if (hasFocus) {
					address_bitian.setVisibility(View.GONE);
				}else {
					if(noTrimAddress.toString().length()==0){
						address_bitian.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		address_clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAddress.setText("");
				address_Clear.setVisibility(View.GONE);
				address_clearView.setVisibility(View.GONE);
				address_bitian.setVisibility(View.VISIBLE);
			}
		});
		mAdapter = new MyAdapter();
		mListview = new PullToRefreshListView(this);
		// The popup list is built in code; Mode.DISABLED turns off pull-to-refresh so it acts as a
		// plain list.
		mListview.setMode(Mode.DISABLED);
		mListview.setBackgroundColor(Color.WHITE);
		mListview.setAdapter(mAdapter);
		// Tapping the store field opens LetterSortActivity; the choice arrives in
		// onActivityResult.
		mStore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				ToLetterSortActivity();
			}
		});
		// Same selection-menu suppression as the date field, so the store name only comes from a
		// picker.
		mStore.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
    		@Override  
             public boolean onPrepareActionMode(ActionMode mode, Menu menu) {   
                 return false;   
             }   
             @Override  
             public void onDestroyActionMode(ActionMode mode) {   
   
             }   
             @Override  
             public boolean onCreateActionMode(ActionMode mode, Menu menu) {   
                 return false;   
             }   
             @Override  
             public boolean onActionItemClicked(ActionMode mode, MenuItem item) {   
                 return false;   
             }   
        });  
        mStore.setLongClickable(false);
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position - 1 maps the clicked row to mStoreNameList, so position 1 selects the
				// first name; the popup closes after the choice.
				mStore.setText(mStoreNameList.get(position - 1));
				mStore.setSelection(mStoreNameList.get(position - 1).length());
				pop.dismiss();
			}
		});

		mStore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String noTrimStore = mStore.getText().toString();
				String trimStore = mStore.getText().toString()
						.trim();
				if (noTrimStore.length() == 0) {
					store_Right.setVisibility(View.GONE);
					store_Clear.setVisibility(View.GONE);
					store_clearView.setVisibility(View.GONE);
					store_bitian.setVisibility(View.VISIBLE);
				} else if (trimStore.length() > 0) {
					store_Right.setVisibility(View.VISIBLE);
					store_bitian.setVisibility(View.GONE);
					store_Clear.setVisibility(View.GONE);
					store_clearView.setVisibility(View.GONE);
				} else {
					store_Right.setVisibility(View.GONE);
					store_Clear.setVisibility(View.VISIBLE);
					store_clearView.setVisibility(View.VISIBLE);
					store_bitian.setVisibility(View.GONE);
				}
				checkIsAllOK();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mStore.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String noTrimStore = mStore.getText().toString();
				if (hasFocus) {
					store_bitian.setVisibility(View.GONE);
					// Gaining focus also opens the store picker.
					ToLetterSortActivity();
					hideSoftInput();
				}else {
					if(noTrimStore.toString().length()==0){
						store_bitian.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		store_clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mStore.setText("");
				store_Clear.setVisibility(View.GONE);
				store_clearView.setVisibility(View.GONE);
				store_bitian.setVisibility(View.VISIBLE);
			}
		});
		mMan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing male clears female first, and tapping an already selected button
				// unselects it, so zero or one gender is selected at a time.
				if (selectWoman) {
					mWoman.setSelected(false);
					selectWoman = false;
				}
				if (!selectMan) {
					mMan.setSelected(true);
					selectMan = true;
				} else {
					mMan.setSelected(false);
					selectMan = false;
				}
				checkIsAllOK();
			}
		});
		mWoman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMan) {
					mMan.setSelected(false);
					selectMan = false;
				}
				if (!selectWoman) {
					mWoman.setSelected(true);
					selectWoman = true;
				} else {
					mWoman.setSelected(false);
					selectWoman = false;
				}
				checkIsAllOK();
			}
		});
		mNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// Disables back and Next and shows the loading dialog so the request cannot be
				// repeated; the request callbacks turn them back on.
				mArrowView.setEnabled(false);
				mArrowView.setClickable(false);
				mNext.setClickable(false);
				mNext.setEnabled(false);
				LoadingDialog.newInstance(NewMember1Activity.this).show(false, false);
				// saveInfo must run first: checkInfo sends clientPhone, and the next screen
				// receives the snapshot fields.
				saveInfo();
				checkInfo();
			}
		});
	}

	/**
	 * Asks the server about the entered phone; a success with a JSON body forwards the snapshot to
	 * NewMember2Activity unless the screen was opened from a member item.
	 */
	protected void checkInfo() {
		if (mCheckNewHandler != null) {
			mCheckNewHandler.cancel();
		}
		// Each query value goes through encodeQueryValue, so a phone typed as "138 0000" is sent
		// as "138+0000"; member_phone carries the stored user id.
		Http.doApiDownloading("http://api.memberapp.example/wap/zhyf.php?action=check_new"
						+ "&member_phone="
						+ encodeQueryValue(mUserid) + "&version=" + encodeQueryValue(mVersion)
						+ "&mcid=" + encodeQueryValue(mcid) + "&clientphone=" + encodeQueryValue(clientPhone), "",
				this, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = new StringBuilder().append(responseInfo.result).toString();
						if (MainActivityNew.isJson(json)) {
							// parseJson fails only on malformed JSON, so a JSON success body opens
							// the next step unless mFromMemberItem is set, in which case the
							// buttons are only re-enabled.
							if (parseJson(new StringBuilder().append(responseInfo.result).toString()) && !mFromMemberItem) {
								mArrowView.setEnabled(true);
								mArrowView.setClickable(true);
								mNext.setEnabled(true);
								mNext.setClickable(true);
								Intent intent = new Intent(
										NewMember1Activity.this,
										NewMember2Activity.class);
								intent.putExtra(CLIENT_NAME, clientName);
								intent.putExtra(CLIENT_BIRTH, clientBirth);
								intent.putExtra(CLIENT_PHONE, clientPhone);
								intent.putExtra(CLIENT_SEX, sex);
								intent.putExtra(CLIENT_MCID, mcid);
								intent.putExtra(FROM_UPGRADE, mFromUpgrade);
								intent.putExtra(CLIENT_ADDRESS, clientAddress);
								intent.putExtra(CLIENT_STOREID, clientStoreID);
								intent.putExtra(CLIENT_STORENAME, clientStoreName);
								intent.putExtra(CLIENT_STOREDATASTR, mStoreDataStr);
								// REQUEST_FINISH lets onActivityResult close this screen when the
								// next step reports RESULT_FINISH.
								startActivityForResult(intent, REQUEST_FINISH);
								LoadingDialog.hides();
							} else {
								mArrowView.setEnabled(true);
								mArrowView.setClickable(true);
								mNext.setEnabled(true);
								mNext.setClickable(true);
								LoadingDialog.hides();
							}
						} else {
							canBack = false;
							LoadingDialog.hides();
						}
						cancelHandler(mCheckNewHandler);
						mCheckNewHandler = null;
					}

					// Shows the failure text, with msg "2" replaced by a fixed already-a-member
					// notice, and re-enables the buttons so the user can edit and retry.
					@Override
					public void onFailure(HttpException error, String msg) {
						// state 2：该手机号已被其他会员使用
						Toast.makeText(getApplicationContext(), "2".equals(msg) ? "该手机号已是会员" : msg,
								Toast.LENGTH_SHORT).show();
						canBack = false;
						mArrowView.setEnabled(true);
						mArrowView.setClickable(true);
						mNext.setEnabled(true);
						mNext.setClickable(true);
						LoadingDialog.hides();
						cancelHandler(mCheckNewHandler);
						mCheckNewHandler = null;
					}
				});
	}

	/**
	 * Percent-encodes a query value as UTF-8 form data. String.valueOf turns null into the text
	 * "null", and the unencoded text is returned only if the encoding lookup throws.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Returns false only when a JSONException is thrown while parsing info.
	 */
	protected boolean parseJson(String info) {
		boolean success = true;
		try {
			JSONObject json = new JSONObject(info);
			if (json.has("state")) {
				json.getString("state");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Uses the decor view's window token, so the keyboard hides whichever field has focus; the
	 * isActive check skips the call when no input method is active.
	 */
	protected void hideSoftInput() {
		// 隐藏软键盘
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Validity is read from the check-mark visibilities, which the text watchers keep current,
	 * plus a chosen gender; all five marks and one gender are required.
	 */
	protected boolean isAllOK() {
		return name_Right.getVisibility() == View.VISIBLE
				&& date_Right.getVisibility() == View.VISIBLE
				&& phone_Right.getVisibility() == View.VISIBLE
				&& address_Right.getVisibility() == View.VISIBLE
				&& store_Right.getVisibility() == View.VISIBLE
				&& (selectWoman || selectMan);
	}
	/**
	 * Opens a date picker seeded from the field text or, when blank, from today, and writes the
	 * picked date back as zero-padded yyyy-MM-dd.
	 */
	private void showDatePickerDialog() {
		Calendar currentDate = Calendar.getInstance();
		if (TextUtils.isEmpty(mDate.getText().toString().trim())) {
			currentYear = currentDate.get(Calendar.YEAR);
			currentMonth = currentDate.get(Calendar.MONTH);
			currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
		} else {
			// The text is expected in the yyyy-MM-dd form onDateSet writes; the month is reduced
			// by one for the 0-based picker, so "1990-03-07" seeds 1990, 2, 7.
			String[] dateItem = mDate.getText().toString()
					.split("-");
			currentYear = Integer.valueOf(dateItem[0]);
			currentMonth = Integer.valueOf(dateItem[1]) - 1;
			currentDay = Integer.valueOf(dateItem[2]);
		}

		DatePickerDialog monthDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						currentYear = year;
						// These local strings shadow the month and day fields, so only currentYear
						// is updated from the pick.
						String currentMonth = "";
						String currentDay = "";
						// Padding turns month index 2 and day 7 into "03" and "07", giving text
						// such as 1990-03-07 that the parser above reads back.
						if (month + 1 < 10) {
							currentMonth = "0" + (month + 1);
						} else {
							currentMonth = "" + (month + 1);
						}
						if (day < 10) {
							currentDay = "0" + day;
						} else {
							currentDay = "" + day;
						}
						mDate.setText(currentYear + "-"
								+ currentMonth + "-" + currentDay);
						mDate.setEnabled(true);
					}
				}, currentYear, currentMonth, currentDay);
		// Caps the picker at the present moment so a future birth date cannot be chosen.
		monthDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		monthDialog.show();
		
		// Re-enables the field on every dismissal, including cancel, which onDateSet alone would
		// not cover.
		monthDialog.setOnDismissListener(new OnDismissListener() {	
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDate.setEnabled(true);
			}
		});
	}

	/**
	 * White label and enabled Next when isAllOK passes; otherwise the 6B alpha prefix draws the
	 * label at about 42% opacity (107 of 255) and the button is disabled.
	 */
	protected void checkIsAllOK() {
		if (isAllOK()) {
			mNext.setTextColor(Color.parseColor("#ffffff"));
			mNext.setClickable(true);
			mNext.setEnabled(true);
		} else {
			mNext.setTextColor(Color.parseColor("#6Bffffff"));
			mNext.setClickable(false);
			mNext.setEnabled(false);
		}
	}
	
	/**
	 * Copies trimmed view text into the snapshot fields and persists name, birth date, phone and
	 * sex to the member_info preferences; commit writes synchronously before checkInfo starts.
	 */
	protected void saveInfo() {
		// Name and address lose every space, not only the ends: "ab cd" becomes "abcd".
		clientName = mMemberName.getText().toString().trim().replace(" ", "");
		clientAddress = mAddress.getText().toString().trim().replace(" ", "");
		clientStoreName = mStore.getText().toString().trim();
		clientBirth = mDate.getText().toString().trim();
		clientPhone = mPhone.getText().toString().trim();
		// Only the selected gender updates sex and clientSex; with neither selected both keep
		// their earlier values.
		if (selectMan) {
			sex = 1;
			clientSex = "男";
		}
		if (selectWoman) {
			sex = 2;
			clientSex = "女";
		}
		SharedPreferences sp = getApplication().getSharedPreferences(MEMBER_INFO,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(CLIENT_NAME, clientName);
		edit.putString(CLIENT_BIRTH, clientBirth);
		edit.putString(CLIENT_PHONE, clientPhone);
		edit.putInt(CLIENT_SEX, sex);
		edit.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Store picks arrive with result code 1000 and set the id and the field text, whose watcher
	 * updates the indicators; clientStoreName is refreshed from that text later in saveInfo.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE_STORENAME:
            if (resultCode == 1000) {
                
            	clientStoreID = data.getStringExtra("com.solrenix.newapp.SortAdapter.select_storeid");
            	mStore.setText(data.getStringExtra("com.solrenix.newapp.SortAdapter.select_str"));

            }
            break;

        case REQUEST_FINISH:
	        /*
	         * 处理符合条件的结果码
	         */
	        if (resultCode == RESULT_FINISH) {
	        	// A later step finished the flow: canBack is set before finish so a success result
	        	// is passed back.
	        	canBack = true;
	        	finish();
	        }
	        break;
		default:
			break;
		}

	}

	/**
	 * Only when canBack is set does the caller get result code 1 with onSuccess true; other exits
	 * leave the default result.
	 */
	@Override
	public void finish() {
		if (canBack) {
			Intent intent = new Intent();
			intent.putExtra("onSuccess", true);
			setResult(1, intent);
		}
		super.finish();
	}

	/**
	 * 禁止输入表情
	 */
	public void setProhibitEmoji(EditText et, String string) {

		// Filters run in order: flagged characters are removed first, then the cap of 20
		// characters applies to what remains.
		InputFilter[] filters = { getInputFilterProhibitEmoji(string),
				new InputFilter.LengthFilter(20) };
		et.setFilters(filters);
	}
	/**
	 * Same character filter as setProhibitEmoji without a length cap; setFilters replaces any
	 * filters the field had.
	 */
	public void setAddressProhibitEmoji(EditText et, String string) {

		InputFilter[] filters = { getInputFilterProhibitEmoji(string)};
		et.setFilters(filters);
	}

	/**
	 * 过滤规则
	 */
	public InputFilter getInputFilterProhibitEmoji(final String string) {
		// Rebuilds each inserted chunk without flagged characters and shows a toast naming the
		// field for each one dropped.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				StringBuffer buffer = new StringBuffer();
				for (int i = start; i < end; i++) {
					char codePoint = source.charAt(i);
					if (!getIsEmoji(codePoint)) {
						buffer.append(codePoint);
					} else {
						Toast.makeText(getApplicationContext(),
								string + "不能包含非法字符", Toast.LENGTH_SHORT).show();
						// The extra i++ also skips the character after a flagged one, which
						// removes the second half of a surrogate pair along with the first.
						i++;
						continue;
					}
				}
				CharSequence output = buffer;
				// When nothing was dropped and the source carries spans, the spans are copied onto
				// the rebuilt text so styling survives; otherwise plain text is returned, and this
				// non-null result replaces the inserted source.
				if (source instanceof Spanned && buffer.length() == end - start) {
					SpannableString sp = new SpannableString(buffer);
					TextUtils.copySpansFrom((Spanned) source, start, end, null,
							sp, 0);
					output = sp;
				}
				return output;

			}
		};
		return filter;
	}

	/**
	 * 判断是否属于表情
	 */
	public boolean getIsEmoji(char codePoint) {
		// Returns true for any char outside the accepted ranges: controls other than tab, line
		// feed and carriage return, 0xFFFE, 0xFFFF, and the surrogate range 0xD800 to 0xDFFF. A
		// char holds at most 0xFFFF, so characters above that, emoji among them, arrive as
		// surrogate halves and are flagged.
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}

	/**
	 * Posts the snapshot fields as a form to create_new, adding mcid only when one exists; a reply
	 * with mcid replaces the stored id, and a reply with erweimapic starts downloadErWeiMa, which
	 * continues to moveIn.
	 */
	private void upLoadInfo() {
		if (postInfoHandler != null) {
			postInfoHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("clientname", clientName);
		params.addBodyParameter("clientbirth", clientBirth);
		params.addBodyParameter("clientphone", clientPhone);
		params.addBodyParameter("address", clientAddress);
		params.addBodyParameter("store_id", clientStoreID);
		params.addBodyParameter("clientsex", new StringBuilder().append(clientSex).toString());
		params.addBodyParameter("version", mVersion);
		params.addBodyParameter("clientavatar", "");
		if (!TextUtils.isEmpty(mcid)) {
			params.addBodyParameter("mcid", mcid);
		}
		postInfoHandler = Http.doPost("http://api.memberapp.example/wap/zhyf.php?action=create_new",
				params, this, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result =new StringBuilder().append(responseInfo.result).toString();
						try {
							JSONObject json = new JSONObject(result);
							if (json.has("mcid")) {
								mcid = json.getString("mcid");
							}
							if (json.has("erweimaid")) {
								json.getString("erweimaid");
							}
							if (json.has("erweimapic")) {
								String erweimaurl = json.getString("erweimapic");
								downloadErWeiMa(erweimaurl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.hides();
							canBack = false;
						}
						cancelHandler(postInfoHandler);
						postInfoHandler = null;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
						canBack = false;
						mArrowView.setEnabled(true);
						mArrowView.setClickable(true);
						mNext.setEnabled(true);
						mNext.setClickable(true);
						LoadingDialog.hides();
						cancelHandler(mCheckNewHandler);
						mCheckNewHandler = null;
					}
				});
	}

	/**
	 * Loads the image at the given URL into iv_erweima; completion hands the URI to moveIn, while
	 * failure shows a network error toast, re-enables the buttons and hides the loading dialog.
	 */
	protected void downloadErWeiMa(String erweimaurl) {
		ImageLoader.getInstance().displayImage(erweimaurl, iv_erweima,
				null, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
						mArrowView.setEnabled(true);
						mArrowView.setClickable(true);
						mNext.setEnabled(true);
						mNext.setClickable(true);
						canBack = false;
						LoadingDialog.hides();
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						moveIn(imageUri);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Opens NewMember3Activity with the member id, snapshot fields, the image URL and the upgrade
	 * flag, then sets canBack so a later finish reports success.
	 */
	public void moveIn(String erweimaurl) {
		mArrowView.setEnabled(true);
		mArrowView.setClickable(true);
		mNext.setEnabled(true);
		mNext.setClickable(true);
		Intent intent = new Intent(this, NewMember3Activity.class);
		intent.putExtra(CLIENT_MCID, mcid);
		intent.putExtra(CLIENT_NAME, clientName);
		intent.putExtra(CLIENT_BIRTH, clientBirth);
		intent.putExtra(CLIENT_PHONE, clientPhone);
		intent.putExtra(CLIENT_SEX, clientSex);
		intent.putExtra("com.solrenix.app.newmember2activity.erweimaurl", erweimaurl);
		intent.putExtra(FROM_UPGRADE, mFromUpgrade);
		startActivityForResult(intent, REQUEST_FINISH);
		canBack = true;
		LoadingDialog.hides();
	}
	
	/**
	 * Creates the popup once, as wide as the store field, 250 pixels high, focusable and with a
	 * transparent background, then toggles it: shown below the field, or dismissed if already
	 * showing.
	 */
	private void showStorePopupWindow() {
		if (pop == null) {
			pop = new PopupWindow(mListview, mStore.getWidth(), 250, true);
			pop.setBackgroundDrawable(new ColorDrawable(0));
		}
		if (!pop.isShowing()) {
			pop.showAsDropDown(mStore, 0, 0);
		} else {
			pop.dismiss();
		}
	}
	
	
	/**
	 * Lists mStoreNameList with rows numbered from 1, so position 0 shows "1. " followed by the
	 * first name.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStoreNameList.size();
		}
		@Override
		public Object getItem(int position) {
			return mStoreNameList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view is reused only if its tag is this ViewHolder; otherwise a new
			// store_item row is inflated and tagged.
			if (convertView == null || convertView.getTag() == null
					|| convertView.getTag().getClass() != ViewHolder.class) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(getApplicationContext()).inflate(
								R.layout.store_item, null);
				viewHolder.tv_storeName = (TextView) convertView
						.findViewById(R.id.tv_storeName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_storeName.setText((position + 1) + ". "
					+ mStoreNameList.get(position));
			return convertView;
		}
	}

	class ViewHolder {
		public TextView tv_storeName;
	}
	
	/**
	 * Opens LetterSortActivity with the store data string and a search title; its choice returns
	 * through onActivityResult under REQUEST_CODE_STORENAME.
	 */
	protected void ToLetterSortActivity() {
		
		Intent intent = new Intent();
		intent.setClass(this, LetterSortActivity.class);
		intent.putExtra("com.solrenix.app.customerActivity.store_data", mStoreDataStr);
		intent.putExtra(TITTLE_NAME, "门店搜索");
		startActivityForResult(intent, REQUEST_CODE_STORENAME);
		
	}
	
	 /**
	  * Holder for a store's name and id, both empty by default.
	  */
	 public class Store {
			
			public String store_name = "";
			public String  store_id = "";
			
		}
	
}
