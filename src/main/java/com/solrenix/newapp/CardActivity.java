/*
 * Shows the bank card bound to the signed-in user and lets them bind a new one. onCreate shows a
 * loading layout, loads the local bank-prefix table from an asset into mItems, and posts a
 * card-info query. Each network callback stores its body in a field and sends a message to
 * mPostHandler. That handler swaps in the card layout and routes to init for an existing binding
 * or init2 for an empty form. In the form, every text or checkbox change re-runs getBd to gate the
 * bind button, and card-number edits run panduan to match the number against mItems. Binding posts
 * a request signed by getKey; on success the screen reloads, and finish reports the masked card to
 * the caller.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends NetworkActivity {
	/**
	 * Path appended to the API host by getCardInfoPost.
	 */
	public static final String CARDINFO ="wap/w.php?action=binding_info_read";
	/**
	 * Boolean extra that tells LetterSortActivity it was opened from this screen.
	 */
	public static final String FROM_CARDACTIVITY = "com.solrenix.newapp.CardActivity.from_cardactivity";
	/**
	 * Extra key under which the downloaded bank list string is passed to LetterSortActivity.
	 */
	public static final String Bank_DATA = "com.solrenix.newapp.CardActivity.bank_data";
	/**
	 * Request code that onActivityResult matches for the bank picker.
	 */
	private static final int REQUEST_CODE_BANKNAME = 10;
	private EditText mNameEdit, mNumEdit, mIdnumEdit, mBankNameEdit;
	private TextView mPrompt, mBdText, mChBank, mBank, mReadweb, mBankName, mReadtext;
	private String mResponse, mBankResponse, mCardInfo, mName, mNum, mID, mUserid;
	private RelativeLayout mOkLayout, mBankNameLayout, mYellowBar, mNameLayout,
	mPersonIdLayout,mCardNumLayout,mChOkLayout, mRead2layout,mPiontLayout,mScrollLayout;
	private KeyboardLayout mKeyBoardLayout;
	private ImageView mImageClear,mImageIdnum,mImagenum, mImageBank_Right, mImageBank_Clear, mChBankPic, mBankPic, mProgressCard, mProgressLayout,iv_Id_clear,iv_num_clear;
	private MyPromptDialog mCardDialog,bangDingDialog;
	/**
	 * True while init shows an existing binding and the button may switch to the edit form;
	 * cleared after the first switch so repeated taps do not rebuild the form again.
	 */
	private Boolean mOkMark = false;
	/**
	 * mSetView is a spacer row added to mScrollLayout while the keyboard is up, so the lower rows
	 * can scroll above the keyboard.
	 */
	private View mSetView,mClearView,mBankclearView,mClearView_Id,mClearView_num;
	private ScrollView mScroll;
	private CheckBox mRead, mRead2;
	private String mUrl = "",mBankUrl = "";
	/**
	 * Holds the card number text exactly as typed, untrimmed; panduan and panduan2 match it
	 * against each table entry's prefix and length, and getBankPost sends it.
	 */
	private String mCardHead="";
	private View mArrowView, mTopView, mArrowView2;
	
	// 查询卡信息会返回的json.
	private CardInfo mCardInfoItem = new CardInfo();
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
/**
 * Bank matched from the local table. panduan and panduan2 replace it with a fresh empty instance
 * before each match, so its fields are null when nothing matched; getPost sends its id.
 */
private BankSwitch mBankSwitchItem = new BankSwitch();

	// Json内容转换的对象.
	public class CardInfo {
		/**
		 * Each field is filled only when the response has the key. The single instance is reused
		 * across reloads, so a key missing from a later response keeps the earlier value.
		 */
		public String binding_id, banknum, name, idnum, bankname;
	}

	/**
	 * One row of the local bank table: a card number belongs to this bank when it starts with
	 * cardhead and has exactly lenth characters.
	 */
	public class BankSwitch {
		public String id, name, code, cardhead;
		/**
		 * Defaults to 0 when the table row lacks the key.
		 */
		public int lenth;

	}

	/**
	 * Bank table parsed once in onCreate; it is empty if the asset can't be read or parsed, and
	 * then no card number ever matches.
	 */
	private ArrayList<BankSwitch> mItems = new ArrayList<BankSwitch>();

	/**
	 * Result of the card-prefix query, handled on message 293; pic names an image under the bank
	 * asset folder.
	 */
	public class BankInfo {
		public String bank_id, bankname, pic;
	}

	private BankInfo mBankInfoItem = new BankInfo();
	private DisplayImageOptions mOptions;
	/**
	 * Created in onCreate; each network success path sends it an empty message whose what code
	 * selects the branch.
	 */
	private Handler mPostHandler;
	/**
	 * True from the moment a bind request is sent until its response or failure is handled;
	 * onBackPressed ignores Back while it is set.
	 */
	private Boolean mKeyDownMark = false;;
	/**
	 * Set after a successful bind so that finish reports the new card to the caller.
	 */
	private Boolean mResult = false;
	private String mBankCardName = "";
	private String mVersion = "";
	/**
	 * Raw bank list from downLoadBankData, passed unparsed to the bank picker; it stays empty
	 * until that download succeeds.
	 */
	private String mBankDataStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_card_null);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		MobclickAgent.onEvent(this, "startCard");
		
		// 取userid
		mUserid = getApplication().getSharedPreferences("userid",
				Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		// 同一张银行卡只允许绑定一次
		mCardDialog = new MyPromptDialog(this, R.style.MyDialog, "同一张银行卡只允许绑定一次");
		// 同一身份证号不允许多账号绑定
		bangDingDialog = new MyPromptDialog(this, R.style.MyDialog, "同一身份证号不允许进行多账号绑定");
			// 解析Json内容到模型.
		parseBankJson(getJsonFromAsset());
		// Stub image while loading and a fallback image for an empty URI or a failure; RGB_565
		// stores two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mTopView = findViewById(R.id.topView);
		mProgressLayout = (ImageView) findViewById(R.id.load_anim);
		// The loading view's background is an animation drawable started by hand; it keeps running
		// until the card layout replaces the content.
		AnimationDrawable anim = (AnimationDrawable) mProgressLayout
				.getBackground();
		anim.start();
		
		ImageView view = (ImageView) findViewById(R.id.leftarrow);

		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CardActivity.this.finish();

			}
		});
		// Starts the binding query; its success message, 292, builds the real screen.
		getCardInfoPost();
		mPostHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Message 291 carries the response to the bind request from getPost.
				if (msg.what == 291) {
					mKeyDownMark = false;
					String errorMsg = "";

					try {

						// The code field overwrites mResponse, so the comparisons below see only
						// the code. If the body is not a JSON object, mResponse keeps the raw body
						// and is compared as is, and errorMsg stays empty.
						JSONObject json = new JSONObject(mResponse);

						if (json.has("code")) {
							String code = json.getString("code");
							mResponse = code;
						}
						if (json.has("msg")) {
							String msg2 = json.getString("msg");
							errorMsg = msg2;

						}

					} catch (JSONException e) {

						e.printStackTrace();

					}
					// Code 1 means success: the name, bank code and number are returned, then the
					// screen reloads so init shows the new binding.
					if (mResponse.equals("1")) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra(
								"com.solrenix.app.EditinfoActivity.realname",
								mName);
						resultIntent.putExtra(
								"com.solrenix.app.EditinfoActivity.bankcode",
								mBankSwitchItem.code);
						resultIntent.putExtra(
								"com.solrenix.app.EditinfoActivity.banknum",
								mNum);
						// finish calls setResult again with MainActivityNew.RESULT_CARDNUM when
						// mResult is true, and that later call replaces this one.
						setResult(7, resultIntent);
						stastSelf();
						mResult = true;
					} else if (mResponse.equals("2")) {
						mCardDialog.show();
						mProgressCard.setVisibility(View.GONE);
					}
					
						else if (mResponse.equals("3")) {
							bangDingDialog.show();
						
							mProgressCard.setVisibility(View.GONE);
						}
					
					else {
						Toast.makeText(getApplicationContext(), errorMsg,
								Toast.LENGTH_SHORT).show();
						mProgressCard.setVisibility(View.GONE);
					}
					

				} else if (msg.what == 292) {
					parseCardInfoJson(mCardInfo);
					setContentView(R.layout.activity_card);
					mArrowView2 = findViewById(R.id.arrowView);
					mArrowView2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CardActivity.this.finish();
						}
					});
					// binding_id picks the mode. A positive id means a card is bound and init
					// shows it read-only, zero means no card and init2 shows the empty form, and a
					// missing id shows the retry toast.
					if (mCardInfoItem.binding_id != null
							&& Integer.parseInt(mCardInfoItem.binding_id) > 0) {
						init();

					} else if (mCardInfoItem.binding_id != null
							&& Integer.parseInt(mCardInfoItem.binding_id) == 0) {

						mYellowBar = (RelativeLayout) findViewById(R.id.yellowbar);
						init2();
					} else {
						Toast.makeText(getApplicationContext(), "数据异常，请重试",
								Toast.LENGTH_SHORT).show();
					}

				} else if (msg.what == 293) {
					mProgressCard.setVisibility(View.GONE);
					mTopView.setClickable(false);
					switchBank(mBankResponse);
					if (!TextUtils.isEmpty(mBankInfoItem.bankname)) {
						mOkLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								"assets://bank/" + mBankInfoItem.pic,
								mBankPic, mOptions);
					}

				}
			};
		};
	}
	protected void onPause() {

		super.onPause();
		// Paired with the call in onResume so the analytics library can time the visit.
		MobclickAgent.onPause(this);

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 查询是否绑定过卡.
	public void getCardInfoPost() {
		// Only the phone is sent, signed by getKey over the same "member_phone=<id>" string.
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserid);
		params.addBodyParameter("key", getKey("member_phone=" + mUserid));

		Http.doPost("http://api.cardbind.example/" + CARDINFO, params, this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// Stored before the message is sent so the handler can read it.
						mCardInfo = arg0.result;
						mPostHandler.sendEmptyMessage(292);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the loading animation is hidden and the empty layout stays;
						// nothing retries.
						mProgressLayout.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "数据异常，请重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Scans mScrollLayout's direct children by identity. focusOnView uses it to avoid adding
	 * mSetView twice, since adding a view that already has a parent throws IllegalStateException.
	 */
	private Boolean isSetViewAdded() {
		for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
			if (mScrollLayout.getChildAt(i).equals(mSetView)) {
				return true;
			}
		}
		return false;
	}

	// 查询卡信息会返回的json.
	public void parseCardInfoJson(String CardInfoJson) {
		try {
			// A body that is not a JSON object leaves mCardInfoItem unchanged, so on the first
			// load binding_id stays null and the 292 branch shows its retry toast.
			JSONObject cardinfo = new JSONObject(CardInfoJson);
			if (cardinfo.has("binding_id")) {
				String binding_id = cardinfo.getString("binding_id");
				mCardInfoItem.binding_id = binding_id;
			}
			if (cardinfo.has("banknum")) {
				String banknum = cardinfo.getString("banknum");
				mCardInfoItem.banknum = banknum;
			}
			if (cardinfo.has("name")) {
				String name = cardinfo.getString("name");
				mCardInfoItem.name = name;

			}
			if (cardinfo.has("idnum")) {
				String idnum = cardinfo.getString("idnum");
				mCardInfoItem.idnum = idnum;
			}
			if (cardinfo.has("bankname")) {
				mCardInfoItem.bankname = cardinfo.getString("bankname");
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Builds the empty binding form on the activity_card layout. It finds the views, starts the
	 * bank list download, and wires focus, clear, text and checkbox listeners so that any change
	 * re-evaluates the bind button through getBd. It is also reached from init's change button
	 * after the layout is reloaded.
	 */
	private void init2() {
		
		 downLoadBankData();// 更新银行数据
		
		mIdnumEdit = (EditText) findViewById(R.id.editTextIdnum);
		
		mKeyBoardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		// 每一行输入项的布局
		mNameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		mPersonIdLayout = (RelativeLayout) findViewById(R.id.personnum_layout);
		mCardNumLayout = (RelativeLayout) findViewById(R.id.cardnum_layout);
		mProgressCard = (ImageView) findViewById(R.id.load_anim);
		AnimationDrawable anim = (AnimationDrawable) mProgressCard
				.getBackground();
		anim.start();
		mImageClear = (ImageView) findViewById(R.id.imageClear);
		mClearView = findViewById(R.id.clearView);
		mImageIdnum=(ImageView)findViewById(R.id.imageIdnum);
		iv_Id_clear=(ImageView)findViewById(R.id.iv_Id_clear);
		mClearView_Id=findViewById(R.id.clearView_Id);
		mImagenum=(ImageView)findViewById(R.id.imagenum);
		iv_num_clear=(ImageView)findViewById(R.id.iv_num_clear);
		mClearView_num=findViewById(R.id.clearView_num);
		mBdText = (TextView) findViewById(R.id.bdtext);
		mBdText.setText("绑定");
		// Disabled until getBd finds every field valid.
		mBdText.setEnabled(false);
		mBankPic = (ImageView) findViewById(R.id.bankpic);
		mBank = (TextView) findViewById(R.id.bank);
		mOkLayout = (RelativeLayout) findViewById(R.id.oklayout);
		mImageClear = (ImageView) findViewById(R.id.imageClear);
		mNumEdit = (EditText) findViewById(R.id.editTextNum);
		mNameEdit = (EditText) findViewById(R.id.editTextName);
		mSetView = findViewById(R.id.setcardview);
		// 银行搜索
		mBankNameLayout = (RelativeLayout) findViewById(R.id.bankname_layout);
		mBankNameEdit = (EditText) findViewById(R.id.editTextBank);
		mImageBank_Right = (ImageView) findViewById(R.id.imagebank_right);// 银行正确图标
		mImageBank_Clear = (ImageView) findViewById(R.id.iv_bank_clear);//银行X
		mBankclearView = findViewById(R.id.clearView_bank);
		// 触摸滚动区域时关闭键盘
		mScroll = (ScrollView) findViewById(R.id.scroll);
				// Any touch on the scroll area hides the keyboard; returning false lets the
				// ScrollView still handle the touch and scroll.
				mScroll.setOnTouchListener(new OnTouchListener() {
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
						}
						return false;
					}
				});
		

		// Container that mSetView is added to or removed from as the keyboard shows and hides.
		mScrollLayout = (RelativeLayout) findViewById(R.id.rlscroll);
		
		mKeyBoardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			public void onKeyBoardStateChange(int state) {

				switch (state) {

				case -3:
					// 键盘弹出, 把当前输入项滚动到可见位置
					focusOnView();
					break;
				case -2:
					// 键盘收起
					mScrollLayout.removeView(mSetView);
					break;
				}

			}
			
		});
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				CardActivity.this.finish();
			}
		});
		mNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
				// mPiontLayout tells focusOnView which row to bring into view; each field's focus
				// listener sets it before calling.
				mPiontLayout = mNameLayout;
				focusOnView();
			}
			}
		});
		mImageClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				mNameEdit.setText("");
			}
		});
		mNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon tracks whether the name is empty.
				if("".equals(mNameEdit.getText().toString())){
					mImageClear.setVisibility(View.GONE);
				}
				else{
					mImageClear.setVisibility(View.VISIBLE);
				}
				getBd();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mClearView_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				mNumEdit.setText("");
			}
		});
		mNumEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPiontLayout = mCardNumLayout;
					focusOnView();
				}

			}
		});
		mNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any edit hides the matched-bank row and the valid tick; panduan shows them again
				// if the new number matches.
				mOkLayout.setVisibility(View.GONE);
				mImagenum.setVisibility(View.GONE);
				panduan();
				getBd();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mIdnumEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPiontLayout = mPersonIdLayout;
					focusOnView();
				}

			}
		});
		mClearView_Id.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				mIdnumEdit.setText("");
			}
		});
		mIdnumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				mImageIdnum.setVisibility(View.GONE);
				iv_Id_clear.setVisibility(View.GONE);
				// From 1 to 17 characters the clear control shows; at exactly 18, the length getBd
				// requires, it is replaced by the tick.
				if(mIdnumEdit.getText().length()>=1&&mIdnumEdit.getText().length()<18){
					iv_Id_clear.setVisibility(View.VISIBLE);
					mClearView_Id.setVisibility(View.VISIBLE);
				}else if(mIdnumEdit.getText().length()==18){
					iv_Id_clear.setVisibility(View.GONE);
					mClearView_Id.setVisibility(View.GONE);
					mImageIdnum.setVisibility(View.VISIBLE);	
				}
				getBd();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			

			}
		});
		// 选择银行
		mBankNameEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				ToLetterSortActivity();

			}
		});
		// Every callback returns false, so no text-selection action mode is created. With long
		// click also off, this field's text comes only from the picker, from panduan or from the
		// clear button.
		mBankNameEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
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
		mBankNameEdit.setLongClickable(false);
		// Gaining focus opens the bank picker as well as scrolling the row into view.
		mBankNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ToLetterSortActivity();
					mPiontLayout = mBankNameLayout;
					focusOnView();
				}

			}
		});
		
		mImageBank_Clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				mBankNameEdit.setText("");
				
			}
		});
		mBankNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The tick shows whenever the field has non-blank text; this watcher never shows
				// the clear icon.
				mImageBank_Right.setVisibility(View.GONE);
				mImageBank_Clear.setVisibility(View.GONE);// 默认X 隐藏
				mBankclearView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(mBankNameEdit.getText().toString().trim())){
					mImageBank_Right.setVisibility(View.VISIBLE);
				}else{
					mImageBank_Right.setVisibility(View.GONE);
				}

				getBd();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		mBdText = (TextView) findViewById(R.id.bdtext);
		mBdText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				// The bank details go out in their own request before the signed bind request; the
				// two requests do not wait for each other.
				saveBankData();//保存银行信息.
				getPost();

			}
		});
		mRead2layout = (RelativeLayout) findViewById(R.id.read2layout);
		mReadweb = (TextView) findViewById(R.id.readweb);
		// Underlined link text; clicking it opens the agreement page.
		mReadweb.setText(Html.fromHtml("<u>绑定银行卡协议</u>"));
		mBankName = (TextView) findViewById(R.id.bankname);
		
		
		mRead = (CheckBox) findViewById(R.id.read);
		// Both agreement boxes must be checked before getBd enables the button.
		mRead.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				closeKoard(getApplicationContext());
				getBd();
			}
		});
	
		mRead2 = (CheckBox) findViewById(R.id.read2);
		mRead2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				closeKoard(getApplicationContext());
				getBd();
			}
		});
	
		
		mReadweb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				Utils.openUrl(CardActivity.this, "http://api.cardbind.example/wap/xy.html",
						"绑定协议", 0, "0", "", "");
			}
		});
		

	}
	/**
	 * Hides the soft keyboard from the windows of all four fields, so init or init2 must have
	 * found those fields first.
	 */
	public void closeKoard(Context mContext){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNameEdit.
				getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mIdnumEdit.
				getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mNumEdit.
				getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mBankNameEdit.
				getWindowToken(), 0);
		
		
	}

	// 判断绑定是否可以点击,更换颜色.
	private void getBd() {
		// The trimmed values are cached in fields that getPost and saveBankData send, so those
		// requests use the text as of the last change.
		String name = mNameEdit.getText().toString().trim();
		String num = mNumEdit.getText().toString().trim();
		String idnum = mIdnumEdit.getText().toString().trim();
		String bank_name = mBankNameEdit.getText().toString().trim();
		mName = name;
		mNum = num;
		mID = idnum;
		mBankCardName = bank_name;
		
		// For example, a name, an 18-character id, a chosen bank, a 16-digit number and both boxes
		// checked enable the button; a 15- or 20-digit number keeps it disabled.
		if (!TextUtils.isEmpty(mName) && idnum.length() ==18
				&& !TextUtils.isEmpty(mBankCardName)&&
				mNum.length()>=16&&mNum.length()<=19&&mRead.isChecked()&&mRead2.isChecked()) {

			mBdText.setEnabled(true);
			mBdText.setTextColor(Color.parseColor("#ffffff"));
		} else {
			mBdText.setEnabled(false);
			// Translucent white marks the disabled state.
			mBdText.setTextColor(Color.parseColor("#6Bffffff"));
		}
	}

	// 判断银行卡是否正确
	private void panduan() {
		// 银行卡号前缀.
			mCardHead = mNumEdit.getText().toString();
			// mCardHead keeps the untrimmed text for the table match, while the tick test below
			// uses the trimmed length.
			if(TextUtils.isEmpty(mCardHead)){
				iv_num_clear.setVisibility(View.GONE);
				mClearView_num.setVisibility(View.GONE);
			}else{
				iv_num_clear.setVisibility(View.VISIBLE);
				mClearView_num.setVisibility(View.VISIBLE);
			}
			String bankCardNum = mNumEdit.getText().toString().trim();
			if (bankCardNum.length() >= 16 && bankCardNum.length() <= 19) {
				iv_num_clear.setVisibility(View.GONE);
				mClearView_num.setVisibility(View.GONE);
				mImagenum.setVisibility(View.VISIBLE);
			}
			// 查询银行卡.
			mBankSwitchItem = new BankSwitch();
			for (int i = 0; i < mItems.size(); i++) {
				String ch = mItems.get(i).cardhead;
				if (mCardHead.startsWith(ch)
						&& mItems.get(i).lenth == mCardHead.length()) {
					mBankSwitchItem = mItems.get(i);
				}

			}
			// A matched bank fills and locks the bank name field; no match clears it and unlocks
			// it for the picker.
			if (!TextUtils.isEmpty(mBankSwitchItem.name)) {
				mOkLayout.setVisibility(View.VISIBLE);
				mBdText.setTextColor(Color.rgb(187, 187, 187));
				// Codes in this list have a card image under the bank asset folder; any other code
				// shows the bank name as text instead.
				String[] pic = { "01000000", "01020000", "01030000",
						"01040000", "01050000", "03010000", "03020000",
						"03030000", "03040000", "03050001", "03060000",
						"03070010", "03080000", "03090010", "03100000",
						"03110000", "03134500", "03160000", "03190001",
						"03220000", "04012902", "04031000", "04083329",
						"04172210", "04202220", "04233310", "04263380",
						"04354910", "04791921", "05063330", "05083000" };
				// The else branch runs for each non-matching code before a match, so the name text
				// is set first and replaced by the image if a later code matches. After the loop
				// either the image or the name is visible.
				for (int i = 0; i < pic.length; i++) {
					if (mBankSwitchItem.code.equals(pic[i]) == true) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// The bitmap is decoded only to read its aspect ratio; the image loader
						// does the actual drawing.
						Bitmap bgimg = getImageFromAssetsFile("bank/"
								+ mBankSwitchItem.code + "_1.jpg");
						float pro = ((float) bgimg.getHeight() / (float) (bgimg
								.getWidth()));

						// Width is 90% of the screen, and height keeps the image's ratio. A 1080
						// px screen and a 600x380 image give a ratio of 0.633, w 972 and h 615.
						int h = (int) (dm.widthPixels * pro * 0.9);
						int w = (int) (dm.widthPixels * 0.9);
						LayoutParams bankPicParams = new LayoutParams(w, h);
						bankPicParams.addRule(RelativeLayout.BELOW,
								mOkLayout.getId());
						int marginLeft_px = 0, marginUp_px = 0, marginRight_px = 0, marginBottom_px = 10;
						float d = getApplicationContext().getResources()
								.getDisplayMetrics().density;
						marginLeft_px = (int) (marginLeft_px * d);
						marginUp_px = (int) (marginUp_px * d);
						marginRight_px = (int) (marginRight_px * d);
						// Only the bottom margin is nonzero: 10 dp times the density, which is 30
						// px at density 3.
						marginBottom_px = (int) (marginBottom_px * d);

						bankPicParams.setMargins(marginLeft_px, marginUp_px,
								marginRight_px, marginBottom_px);

						mBankPic.setLayoutParams(bankPicParams);
						ImageLoader.getInstance().displayImage(
								"assets://bank/" + mBankSwitchItem.code
										+ "_1.jpg", mBankPic, mOptions);
						mBank.setVisibility(View.GONE);
						mBankPic.setVisibility(View.VISIBLE);
						iv_num_clear.setVisibility(View.GONE);
						mClearView_num.setVisibility(View.GONE);
						break;
					} else {
						mBank.setText(mBankSwitchItem.name);

						mBankPic.setVisibility(View.GONE);
						mBank.setVisibility(View.VISIBLE);
						iv_num_clear.setVisibility(View.GONE);
						mClearView_num.setVisibility(View.GONE);
					}
				}
				// Setting the text fires the bank field watcher, which runs getBd again.
				mBankNameEdit.setText(mBankSwitchItem.name);
				mBankNameEdit.setEnabled(false);

			} else {
				mBankNameEdit.setText("");
				mBankNameEdit.setEnabled(true);
			}
		

	}

	// 判断银行卡是否正确
		private void panduan2() {
			// Performs the same lookup as panduan for the read-only view built by init, filling
			// the ch views instead of the form views.
			closeKoard(getApplicationContext());
			mCardHead = mNumEdit.getText().toString();
			mBankSwitchItem = new BankSwitch();
			for (int i = 0; i < mItems.size(); i++) {
				String ch = mItems.get(i).cardhead;
				// && binds tighter than ||, so an entry matches either by prefix and length, or by
				// its id alone equalling the bankname the server stored; the last match wins.
				if (mCardHead.startsWith(ch)
						&& mItems.get(i).lenth == mCardHead.length()
						|| mItems.get(i).id.equals(mCardInfoItem.bankname)) {
					mBankSwitchItem = mItems.get(i);
				}

			}
			if (!TextUtils.isEmpty(mBankSwitchItem.name)) {
				mChOkLayout.setVisibility(View.VISIBLE);
				String[] pic = { "01000000", "01020000", "01030000",
						"01040000", "01050000", "03010000", "03020000",
						"03030000", "03040000", "03050001", "03060000",
						"03070010", "03080000", "03090010", "03100000",
						"03110000", "03134500", "03160000", "03190001",
						"03220000", "04012902", "04031000", "04083329",
						"04172210", "04202220", "04233310", "04263380",
						"04354910", "04791921", "05063330", "05083000" };
				for (int i = 0; i < pic.length; i++) {
					if (mBankSwitchItem.code.equals(pic[i]) == true) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						Bitmap bgimg = getImageFromAssetsFile("bank/"
								+ mBankSwitchItem.code + "_1.jpg");
						float pro = ((float) bgimg.getHeight() / (float) (bgimg
								.getWidth()));

						int h = (int) (dm.widthPixels * pro * 0.9);
						int w = (int) (dm.widthPixels * 0.9);
						LayoutParams bankPicParams = new LayoutParams(w, h);
						bankPicParams.addRule(RelativeLayout.BELOW,
								mChOkLayout.getId());
						int marginLeft_px = 0, marginUp_px = 0, marginRight_px = 0, marginBottom_px = 10;
						float d = getApplicationContext().getResources()
								.getDisplayMetrics().density;
						marginLeft_px = (int) (marginLeft_px * d);
						marginUp_px = (int) (marginUp_px * d);
						marginRight_px = (int) (marginRight_px * d);
						marginBottom_px = (int) (marginBottom_px * d);

						bankPicParams.setMargins(marginLeft_px, marginUp_px,
								marginRight_px, marginBottom_px);

						mChBankPic.setLayoutParams(bankPicParams);
						ImageLoader.getInstance().displayImage(
								"assets://bank/" + mBankSwitchItem.code
										+ "_1.jpg", mChBankPic, mOptions);
						mChBank.setVisibility(View.GONE);
						mChBankPic.setVisibility(View.VISIBLE);
						break;
					} else {
						mChBank.setText(mBankSwitchItem.name);

						mChBankPic.setVisibility(View.GONE);
						mChBank.setVisibility(View.VISIBLE);
					}
				}
				mBankNameEdit.setText(mBankSwitchItem.name);
				mBankNameEdit.setEnabled(false);
				

			} else {
				// Unlike panduan, no match still leaves the bank field disabled, because this view
				// is read-only.
				mBankNameEdit.setText("");
				mBankNameEdit.setEnabled(false);
			}
			
		

		}

	/**
	 * Returns null when the asset can't be opened.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

		/**
		 * Shows the existing binding read-only. Each field is filled from mCardInfoItem and locked
		 * by removing its key listener, the agreement controls are hidden, and the button becomes
		 * a change button that reloads the layout and runs init2.
		 */
		private void init() {
		mPrompt = (TextView) findViewById(R.id.prompt);
		mPrompt.setVisibility(View.GONE);

		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		leftarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				CardActivity.this.finish();

			}
		});
		mBdText = (TextView) findViewById(R.id.bdtext);
		mBdText.setText("更改");
		mBdText.setTextColor(Color.parseColor("#ffffff"));
		mNameEdit = (EditText) findViewById(R.id.editTextName);
		if (mCardInfoItem.binding_id != null
				&& Integer.parseInt(mCardInfoItem.binding_id) > 0
				&& !TextUtils.isEmpty(mCardInfoItem.name)) {
			mNameEdit.setText(mCardInfoItem.name);
			// A null key listener stops typing but keeps the view enabled, so the text still
			// displays normally.
			mNameEdit.setKeyListener(null);
			mNameEdit.setClickable(false);
		}
		mYellowBar = (RelativeLayout) findViewById(R.id.yellowbar);
		mNumEdit = (EditText) findViewById(R.id.editTextNum);
		if (mCardInfoItem.binding_id != null
				&& Integer.parseInt(mCardInfoItem.binding_id) > 0
				&& !TextUtils.isEmpty(mCardInfoItem.banknum)) {
			mNumEdit.setText(mCardInfoItem.banknum);
			mNumEdit.setKeyListener(null);
			mNumEdit.setClickable(false);
		}
		mIdnumEdit = (EditText) findViewById(R.id.editTextIdnum);
		if (mCardInfoItem.binding_id != null
				&& Integer.parseInt(mCardInfoItem.binding_id) > 0
				&& !TextUtils.isEmpty(mCardInfoItem.idnum)) {
			mIdnumEdit.setText(mCardInfoItem.idnum);
			mIdnumEdit.setKeyListener(null);
			mIdnumEdit.setClickable(false);
		}
		mChOkLayout = (RelativeLayout) findViewById(R.id.chlayout);
		mChBankPic = (ImageView) findViewById(R.id.chbankpic);
		mChBank = (TextView) findViewById(R.id.chbank);
		mBankNameEdit = (EditText) findViewById(R.id.editTextBank);

		if (mCardInfoItem.binding_id != null
				&& Integer.parseInt(mCardInfoItem.binding_id) > 0) {
			// Arms the change button wired below.
			mOkMark = true;
			
		}
	
		
		mRead2layout = (RelativeLayout) findViewById(R.id.read2layout);
		mReadweb = (TextView) findViewById(R.id.readweb);
		mReadtext = (TextView) findViewById(R.id.readtext);
		mBankName = (TextView) findViewById(R.id.bankname);
		
		mRead = (CheckBox) findViewById(R.id.read);
		if (mCardInfoItem.binding_id != null
				&& Integer.parseInt(mCardInfoItem.binding_id) > 0) {
			mRead.setVisibility(View.GONE);
			mReadweb.setVisibility(View.GONE);
			mReadtext.setVisibility(View.GONE);
			mRead2layout.setVisibility(View.GONE);
		}
		// Must run after mChOkLayout, mChBankPic, mChBank and mBankNameEdit are found, because
		// panduan2 uses them.
		panduan2();
		mBdText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				if (mOkMark) {
					// Reloading the layout discards these read-only views, so init2 finds fresh,
					// editable ones, and the name, number and id start empty.
					setContentView(R.layout.activity_card);
					init2();
					mOkMark = false;
				}

			}
		});
		mReadweb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				Utils.openUrl(CardActivity.this, "http://api.cardbind.example/wap/xy.html",
						"绑定协议", 0, "0", "", "");

			}
		});


	}

	// 查询银行名称用到的.
	private void switchBank(String response) {

		// Only keys present in the response overwrite fields; mBankInfoItem is reused, so values
		// from an earlier response can remain.
		try {
			JSONObject bankobject = new JSONObject(response);

			if (bankobject.has("bank_id")) {
				String bank_id = bankobject.getString("bank_id");
				mBankInfoItem.bank_id = bank_id;
			}
			if (bankobject.has("bankname")) {
				String bankname = bankobject.getString("bankname");
				mBankInfoItem.bankname = bankname;
			}

			if (bankobject.has("pic")) {

				String pic = bankobject.getString("pic");
				mBankInfoItem.pic = pic;

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Both handles are kept so a repeated download or save can cancel the previous request.
	 */
	private HttpHandler mBankHandler; // 取银行名称列表
	private HttpHandler mSaveBankHandler; // 保存银行信息

	public void getPost() {
		closeKoard(getApplicationContext());
		// Shows progress and blocks Back until the response or the failure arrives.
		mProgressCard.setVisibility(View.VISIBLE);
		mKeyDownMark = true;
		// The key is computed only over this string, which lists the body fields in a fixed order,
		// so a change to the parameters needs the same change here. A null bank id is written as
		// an empty string.
		mUrl = "member_phone=" + mUserid + "&binding_id="
				+ mCardInfoItem.binding_id + "&bankname=" + (mBankSwitchItem.id == null ? "" : mBankSwitchItem.id) + "&banknum=" + mNum
				+ "&name=" + mName + "&idnum=" + mID;

		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserid);
		params.addBodyParameter("binding_id", mCardInfoItem.binding_id);
		params.addBodyParameter("bankname", mBankSwitchItem.id);
		params.addBodyParameter("banknum", mNum);
		params.addBodyParameter("name", mName);
		params.addBodyParameter("idnum", mID);
		params.addBodyParameter("key", getKey(mUrl));
		Http.doPost("http://api.cardbind.example/wap/newwap.php?action=binding_savenew", params,
				this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						mPostHandler.sendEmptyMessage(291);
						mResponse = arg0.result;

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure only re-enables Back and hides the progress; no message is
						// shown.
						mKeyDownMark = false;
						mProgressCard.setVisibility(View.GONE);
					}
				});
	}

	public void onBackPressed() {
		// Back is swallowed while a bind request is pending.
		if (!mKeyDownMark) {
			super.onBackPressed();
		}
	}

	/**
	 * Queries the bank for the current mCardHead; the answer reaches the 293 branch. Failures are
	 * ignored, so the progress view and the clickable top view are left as they are.
	 */
	public void getBankPost() {
		mBankUrl="http://api.cardbind.example//wap/w.php?action=bank_head";
		mProgressLayout.setVisibility(View.VISIBLE);
		mTopView.setClickable(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("cardhead", mCardHead);
		params.addBodyParameter("key", getKey("cardhead=" + mCardHead));

		Http.doPost("http://api.cardbind.example//wap/w.php?action=bank_head", params,
				this, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						mPostHandler.sendEmptyMessage(293);
						mBankResponse = arg0.result;
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

	/**
	 * Builds the request signature. It takes the hex MD5 of the string, picks 16 characters at the
	 * positions in the table, hashes them with MD5 twice, keeps characters 6 to 31 of the last
	 * hash and prefixes 6 random hex characters. The result is always 32 characters: 6 random plus
	 * 26 from the hash.
	 */
	public String getKey(String url) {
		String mdurl = MD5(url);
		String resturl = "";
		int[] positions = { 15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28, 32,
				11, 13, 7 };

		for (int i = 0; i < positions.length; i++) {
			// Positions are 1-based; the first entry, 15, reads index 14 of the 32-character hex
			// digest.
			resturl += mdurl.charAt(positions[i] - 1);
		}
		resturl = MD5(resturl);

		resturl = MD5(resturl).substring(6, 32);

		return create_str() + resturl;
	}

	/**
	 * Returns null for null input. getBytes uses the platform default charset, which is UTF-8 on
	 * Android, so non-ASCII names are hashed as UTF-8.
	 */
	public String MD5(String str) {
		String s;
		if (str == null) {
			s = null;
		} else {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(str.getBytes());

				s = getFormattedText(messageDigest.digest());
			} catch (Exception e) {
				throw new RuntimeException(e);

			}
		}
		return s;
	}

	/**
	 * Picks six characters, each uniformly from the 16 hex characters; index is already in 0..15,
	 * so the modulo and min leave it unchanged.
	 */
	private String create_str() {
		String chars = "abcdef0123456789";
		String result = "";
		for (int i = 0; i < 6; i++) {
			int max = chars.length() - 1;
			int min = 0;
			Random random = new Random();

			int index = random.nextInt(max + 1);

			int number = (index % (max - min + 1)) + min;

			result += chars.charAt(number);

		}

		return result;
	}

	/**
	 * Writes two lowercase hex characters per byte, high nibble first. The mask drops sign
	 * extension, so byte -1 gives "ff", and a 16-byte MD5 digest becomes 32 characters.
	 */
	private String getFormattedText(byte[] bytes) {
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		// 把摘要转换成十六进制的字符串形式
		for (int j = 0; j < len; j++) {
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();
	}

	// 显示占位视图并把当前输入项滚动到上方
	private void focusOnView() {
		// Adding or showing the spacer gives the scroll view room to lift lower rows above the
		// keyboard.
		if (isSetViewAdded()) {
			mSetView.setVisibility(View.VISIBLE);
		} else {
			mScrollLayout.addView(mSetView);
		}
		// Posted so the scroll runs after the spacer has been laid out.
		mScroll.post(new Runnable() {
			@Override
			public void run() {
				if (mPiontLayout != null) {
					int[] location = new int[2];
					mPiontLayout.getLocationOnScreen(location);
					int top = mPiontLayout.getTop();
					int h =(int) (mPiontLayout.getHeight()*0.7);
				    // Scrolls so the row's top lands 70% of its height below the viewport top; a
				    // row at top 600 with height 100 scrolls to 530.
				    mScroll.smoothScrollTo(0, mPiontLayout.getTop()-h);
				    
				}
			}
		});
	}

	/**
	 * 取银行类型的json文件
	 */
	public String getJsonFromAsset() {
		String jsonString = "";
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(
					getAssets().open("bankswitch.json")));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			jsonString = stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonString;
	}
	
	/*
	 * 解析银行json.
	 */
	public void parseBankJson(String bankjson) {
		try {
			JSONArray json = new JSONArray(bankjson);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				BankSwitch item = new BankSwitch();
				if (j.has("cardhead")) {
					item.cardhead = j.getString("cardhead");
				}
				if (j.has("lenth")) {
					int lenth = j.getInt("lenth");
					item.lenth = lenth;
				}
				if (j.has("id")) {
					String id = j.getString("id");
					item.id = id;
				}
				if (j.has("name")) {
					String name = j.getString("name");
					item.name = name;
				}

				if (j.has("code")) {
					String code = j.getString("code");
					item.code = code;
				}
				mItems.add(item);

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * Runs on every exit, including the back arrow. After a successful bind it returns "****" plus
	 * the last three characters of the number and the matched bank's code. Any exception, such as
	 * a number shorter than three characters, is swallowed, and the activity still finishes.
	 */
	public void finish() {

		try {
			if (mResult) {
				Intent resultIntent = new Intent();
				resultIntent
						.putExtra(
								"com.solrenix.app.MainActivityNew.cardnum",
								"****"
										+ mNumEdit
												.getText()
												.toString()
												.substring(
														mNumEdit.getText()
																.toString()
																.length() - 3,
														mNumEdit.getText()
																.toString()
																.length()));
				// 计算卡片icon
				String cardNum = mNumEdit.getText().toString();
				// Uses the same last-match rule as panduan; with no match, the code sent is null.
				BankSwitch bankSwitchItem = new BankSwitch();
				for (int i = 0; i < mItems.size(); i++) {
					String ch = mItems.get(i).cardhead;
					if (cardNum.startsWith(ch)
							&& mItems.get(i).lenth == cardNum.length()) {
						bankSwitchItem = mItems.get(i);
					}

				}
				resultIntent.putExtra("com.solrenix.app.MainActivityNew.cardpic",
						bankSwitchItem.code);

				setResult(MainActivityNew.RESULT_CARDNUM, resultIntent);
			}
		} catch (Exception e) {
		}
		super.finish();
	}
	
	// 重新加载Activity
	public void stastSelf() {

		// Returns to the loading layout; the repeated query's 292 message rebuilds the screen, now
		// through init because the binding exists.
		setContentView(R.layout.activity_card_null);
		getCardInfoPost();

	}
	/**
	 * Passes the downloaded bank list to the picker; if the download has not finished, the picker
	 * receives an empty string.
	 */
	protected void ToLetterSortActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LetterSortActivity.class);
		intent.putExtra(FROM_CARDACTIVITY, true);
		intent.putExtra(Bank_DATA, mBankDataStr);
		intent.putExtra("com.solrenix.app.newmember1activity.tittle_name", "银行搜索");
		startActivityForResult(intent, REQUEST_CODE_BANKNAME);
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 means the picker returned a selection; any other result leaves the
		// field unchanged.
		if (requestCode == REQUEST_CODE_BANKNAME && resultCode == 1000) {
			mBankNameEdit.setText(data.getStringExtra("com.solrenix.newapp.SortAdapter.select_str"));
			// Matches the chosen name exactly against the table so that getPost sends that bank's
			// id; if nothing matches, mBankSwitchItem keeps its previous value.
			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i).name.equals(mBankNameEdit.getText().toString())) {
					mBankSwitchItem = mItems.get(i);
				}
			}
		}
	}
	/**
	 * Cancels any earlier download first, so only the latest response sets mBankDataStr. Appending
	 * "" turns a null result into the text "null".
	 */
	private void downLoadBankData() {
		if (mBankHandler != null) {
			mBankHandler.cancel();
		}
		mBankHandler = Http.doApiDownloading("http://api.cardbind.example/wap/w.php?action=bankNameList"
				+ "&member_phone=" + mUserid + "&version=" + mVersion, "", this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				mBankDataStr = responseInfo.result + "";
				cancelHandler(mBankHandler);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				cancelHandler(mBankHandler);
			}
		});
	}
	/**
	 * Sends the cached form values with the app version. The response is not examined: both
	 * outcomes just pass the handle to cancelHandler.
	 */
	private void saveBankData() {
		if (mSaveBankHandler != null) {
			mSaveBankHandler.cancel();
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserid);
		params.addBodyParameter("version", mVersion);
		params.addBodyParameter("member_name", mName);
		params.addBodyParameter("member_idcard", mID);
		params.addBodyParameter("bank_number", mNum);
		params.addBodyParameter("bank_name", mBankCardName);
		mSaveBankHandler = Http.doPost("http://api.cardbind.example/wap/w.php?action=saveBankInfo", params,
				this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cancelHandler(mSaveBankHandler);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelHandler(mSaveBankHandler);
					}
				});
	}
}
