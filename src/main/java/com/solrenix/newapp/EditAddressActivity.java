/*
 * Lets the user create a new shipping address or edit an existing one, posts it to the shop API,
 * and hands the saved values back to the calling screen. onCreate builds the screen through
 * initView and, in edit mode, fills the four fields from the launching intent's extras. Text
 * watchers swap each field's clear button in and out, and the phone field's contact-book button
 * lets the user pick a number from the system contacts. The save button checks that all four
 * fields are filled, then postData sends either an add or an update request, chosen by isNew. A
 * successful save returns result code 0 with the fields, back navigation returns 1, and finish
 * also cancels any request still running.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends NetworkActivity {
	private EditText editConsignee;
    private TextView text_title;
	private EditText editPhoneNumber;
	private EditText editAddress;
	private EditText editPostCode;
	private Button mKeep;
	ImageView mAddrBook, mNameClear, mNumberClear, mAddrClear, mPostcodeClear;
	private View leftArrow;
	private View viewAddrBook, viewNumberClear, viewAddrClear, viewPostcodeClear, viewNameClear;
	private LinearLayout mScreenLayout;
	private int height;
	/**
	 * Copied from the static flag on ManageAddressActivity when this instance is created, so that
	 * flag has to be set before this activity is launched. It picks the title, whether extras are
	 * read, and which request postData sends.
	 */
	boolean isNew = ManageAddressActivity.isNew;
	private Context mContext;
	public final static String URL_ADD_ADDRESS = "w.php?action=add_addr";
	public final static String URL_UPDATE_ADDRESS = "w.php?action=update_addr";
	private String mVersion;  
	private String member_phone;
	/**
	 * Empty for a new address. In edit mode it comes from the intent and is sent as the record to
	 * update. After a successful save it is replaced by the server's addr_id when that key parses.
	 */
	private String id = "";
	/**
	 * Sent only with add requests, and always as "0".
	 */
	private String moren = "0";
	private boolean isMoren;
	private boolean mselect = false;
	/**
	 * Row index handed over by the caller and returned unchanged with the result, so the caller
	 * can locate the entry.
	 */
	private int position;
	/**
	 * Kept so finish can cancel a save that is still in flight.
	 */
	private HttpHandler mHttpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editaddress);
		// initView must run first because it assigns the EditText fields that the lines below
		// write into. Setting text here also fires the text watchers, so the clear buttons show
		// for prefilled fields.
		initView();
		Intent intent = getIntent();
		if (!isNew) {
			// Edit mode expects the intent to carry extras. The empty-string concatenation below
			// turns a missing value into the text "null" rather than failing.
			id = intent.getExtras().getString(ManageAddressActivity.ID);
			position = intent.getExtras().getInt("position");
			isMoren = intent.getExtras().getBoolean("ismoren");
			editConsignee.setText("" + intent.getExtras().get(ManageAddressActivity.NAME));
			editPhoneNumber.setText("" + intent.getExtras().get(ManageAddressActivity.PHONE));
			editAddress.setText("" + intent.getExtras().get(ManageAddressActivity.ADDR));
			editPostCode.setText("" + intent.getExtras().get(ManageAddressActivity.POSTCODE));
		}
	}

	private void initView() {
		// The application context is stored here, before dip2px is called further down, because
		// dip2px reads display metrics from it.
		mContext = getApplicationContext();
		mVersion = Utils.getVersion(this);  
		// The stored user id is sent with every save request as the member phone; it is empty when
		// nothing has been stored.
		member_phone = getApplication().getSharedPreferences(  
				"userid", Context.MODE_PRIVATE).getString("userid", "");
		mScreenLayout = (LinearLayout) findViewById(R.id.layout);
		mAddrBook = (ImageView) findViewById(R.id.img_addrbook);
		mNumberClear = (ImageView) findViewById(R.id.img_clear);
		mNameClear = (ImageView) findViewById(R.id.img_nameclear);
		mAddrClear = (ImageView) findViewById(R.id.img_addrclear);
		mPostcodeClear = (ImageView) findViewById(R.id.img_postcoedclear);
		text_title = (TextView) findViewById(R.id.text_title);
		if (isNew) {
			text_title.setText("新建收货地址");
		} else {
			text_title.setText("编辑收货地址");
		}
		leftArrow = findViewById(R.id.arrowLayout);
		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1 tells the caller nothing was saved, the same code onBackPressed
				// sets.
				EditAddressActivity.this.setResult(1);
				finish();
			}
		});
		viewAddrBook = findViewById(R.id.view_addrbook);
		viewAddrBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统联系人数据库和联系人app
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// Request code 10 is matched in onActivityResult, which copies the picked
				// contact's number into the phone field.
				startActivityForResult(intent, 10);
			}
		});
		editPhoneNumber = (EditText) findViewById(R.id.edit_phonenumber);
		editPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The contact-book button shows only while the phone field is empty; once the
				// field has text, the clear button takes its place.
				if (TextUtils.isEmpty(editPhoneNumber.getText().toString())) {
					mAddrBook.setVisibility(View.VISIBLE);
					mNumberClear.setVisibility(View.GONE);
					viewAddrBook.setVisibility(View.VISIBLE);
					viewNumberClear.setVisibility(View.GONE);
				} else {
					mAddrBook.setVisibility(View.GONE);
					mNumberClear.setVisibility(View.VISIBLE);
					viewAddrBook.setVisibility(View.GONE);
					viewNumberClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mKeep = (Button) findViewById(R.id.btn_keep);
		mKeep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyoard();

				// Each flag is 1 for a filled field and 0 for an empty one, so the bitwise AND
				// below is nonzero only when all four are filled. For example, an empty post code
				// gives 1 & 1 & 1 & 0 = 0, and the toast asks the user to complete the form.
				int nameFlag = TextUtils.isEmpty(editConsignee.getText()
						.toString()) ? 0 : 1;
				int phoneFlag = TextUtils.isEmpty(editPhoneNumber.getText()
						.toString()) ? 0 : 1;
				int addrFlag = TextUtils.isEmpty(editAddress.getText()
						.toString()) ? 0 : 1;
				int postCodeFlag = TextUtils.isEmpty(editPostCode.getText()
						.toString()) ? 0 : 1;
				 if ((nameFlag &  phoneFlag & addrFlag & postCodeFlag)!= 0) {
					postData();
				} else {
					Toast.makeText(EditAddressActivity.this, "请将信息输入完整！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		editConsignee = (EditText) findViewById(R.id.edit_consignee);
		editConsignee.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				if (TextUtils.isEmpty(editConsignee.getText().toString())) {
					mNameClear.setVisibility(View.GONE);
					viewNameClear.setVisibility(View.GONE);
				} else {
					mNameClear.setVisibility(View.VISIBLE);
					viewNameClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editAddress = (EditText) findViewById(R.id.edit_address);
		// 回车键跳到邮编输入框，删除键删去最后一个字符
		editAddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard from the address field and opens it on the post code
				// field. This branch is not filtered by action, so it runs on both key-down and
				// key-up.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					editPostCode.setFocusable(true);
					closeKoard(mContext, editAddress);
					Utils.showSoftKeyboard(EditAddressActivity.this, editPostCode);
				}
				// Only the key-down event trims the text, so one press removes one character
				// rather than two.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 更改光标位置
					String content = editAddress.getText().toString();
					if (content.length() > 0) {
						int selectedPosition = content.length() - 1;
						editAddress.setText(content.subSequence(0, selectedPosition));
						editAddress.setSelection(selectedPosition);
					}
				}
				// Returning true marks Enter and Delete as handled, which is why Delete is
				// applied by hand above.
				return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL;
			}
		});

		// 按地址框的实际高度调整上边距
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the field's natural height before layout has run.
		editAddress.measure(w, h);
		int mesuredHeight = editAddress.getMeasuredHeight();
		// With density 2.0, dip2px(48) is 96, so a measured height of 40 px gives a 56 px top
		// margin. A field taller than 48 dp gives a negative margin.
		int  martop = dip2px(48) - mesuredHeight;
		// The cast holds only while the field's parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editAddress.getLayoutParams();
		params.setMargins(dip2px(12), martop, dip2px(12), 0);
		editAddress.setLayoutParams(params);
		editAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				if (TextUtils.isEmpty(editAddress.getText().toString())) {
					mAddrClear.setVisibility(View.GONE);
					viewAddrClear.setVisibility(View.GONE);
				} else {
					mAddrClear.setVisibility(View.VISIBLE);
					viewAddrClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editPostCode = (EditText) findViewById(R.id.edit_postcode);
		editPostCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				if(TextUtils.isEmpty(editPostCode.getText().toString())){
					mPostcodeClear.setVisibility(View.GONE);
					viewPostcodeClear.setVisibility(View.GONE);
				}else {
					mPostcodeClear.setVisibility(View.VISIBLE);
					viewPostcodeClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The clear views are looked up after the watchers that toggle them are registered. This
		// works because no watcher fires until text changes, which first happens after initView
		// returns.
		viewNumberClear = findViewById(R.id.view_clear);
		viewNumberClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editPhoneNumber.setText("");
			}
		});
		viewAddrClear = findViewById(R.id.addr_alldel);
		viewAddrClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAddress.setText("");
			}
		});
		viewPostcodeClear = findViewById(R.id.postcode_alldel);
		viewPostcodeClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPostCode.setText("");
			}
		});
		viewNameClear = findViewById(R.id.name_alldel);
		viewNameClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editConsignee.setText("");
			}
		});
		// Tapping the background hides the keyboard.
		mScreenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyoard();
			}
		});
		// The keyboard opens on the consignee field when the screen starts.
		Utils.showSoftKeyboard(this, editConsignee);
	}

	/**
	 * Rounds to the nearest pixel: 12 dp at density 1.5 gives 12 × 1.5 + 0.5 = 18.5, truncated to
	 * 18. This needs mContext, which initView sets.
	 */
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void postData() {
		// The loading dialog stays up until onSuccess, onFailure or finish hides it.
		LoadingDialog.newInstance(EditAddressActivity.this).show(false, false);
		// Both parameter sets are built, but only one is sent. The add set carries the moren flag,
		// while the edit set carries the record id.
		final RequestParams params_add = new RequestParams();
		params_add.addBodyParameter(ManageAddressActivity.MEMBERPHONE, member_phone);
		params_add.addBodyParameter(ManageAddressActivity.NAME, editConsignee.getText().toString());
		params_add.addBodyParameter(ManageAddressActivity.PHONE, editPhoneNumber.getText().toString());
		params_add.addBodyParameter(ManageAddressActivity.ADDR, editAddress.getText().toString());
		params_add.addBodyParameter(ManageAddressActivity.POSTCODE, editPostCode.getText().toString());
		params_add.addBodyParameter(ManageAddressActivity.VERSION, mVersion);
		params_add.addBodyParameter("moren", moren);
		final RequestParams params_edit = new RequestParams();
		params_edit.addBodyParameter(ManageAddressActivity.MEMBERPHONE, member_phone);
		params_edit.addBodyParameter(ManageAddressActivity.ID, id);
		params_edit.addBodyParameter(ManageAddressActivity.NAME, editConsignee.getText().toString());
		params_edit.addBodyParameter(ManageAddressActivity.PHONE, editPhoneNumber.getText().toString());
		params_edit.addBodyParameter(ManageAddressActivity.ADDR, editAddress.getText().toString());
		params_edit.addBodyParameter(ManageAddressActivity.VERSION, mVersion);
		params_edit.addBodyParameter(ManageAddressActivity.POSTCODE, editPostCode.getText().toString());

		String url = "http://api.shop-service.example/wap/" + (isNew ? URL_ADD_ADDRESS : URL_UPDATE_ADDRESS);
		RequestParams params = isNew ? params_add : params_edit;
		// Http.doPost returns the handler that finish uses to cancel the request.
		mHttpHandler = Http.doPost(url, params, this,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.hides();
						JSONObject jsonObject;
						mselect = true;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// If the response is not JSON or lacks addr_id, the exception is only
							// printed. In that case id keeps its previous value, and the result is
							// still sent back.
							id = jsonObject.getString("addr_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final Intent intent = new Intent();
						intent.putExtra(ManageAddressActivity.ID, id);
						intent.putExtra(ManageAddressActivity.NAME, editConsignee
								.getText().toString());
						intent.putExtra(ManageAddressActivity.PHONE,
								editPhoneNumber.getText().toString());
						intent.putExtra(ManageAddressActivity.ADDR, editAddress
								.getText().toString());
						intent.putExtra(ManageAddressActivity.POSTCODE,
								editPostCode.getText().toString());
						// The default flag goes back only in edit mode, where it came in through
						// the intent.
						if (!isNew) {
							intent.putExtra("ismoren", isMoren);
						}
						intent.putExtra("position", position);
						// Result code 0 marks a successful save for the caller. The extras mirror
						// what was sent, plus the returned id and the caller's position.
						setResult(0, intent);
						LoadingDialog.hides();
						finish();
					}

					@Override
					public void onFailure(HttpException exception,
										  String errorMessage) {
						mselect = false;
						// The toast tells a failed request on a working network apart from having
						// no network at all. The dialog is hidden in both cases so the user can
						// retry.
						if (Utils.isNetworkAvailable(mContext)) {
							Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "当前网络不可用",
									Toast.LENGTH_SHORT).show();
						}
						LoadingDialog.hides();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:

			// Any other result, such as a cancelled pick, leaves the phone field unchanged.
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					Uri contactsData = data.getData();
					Cursor phonesCursor = managedQuery(contactsData, null, null,
							null, null);
					// Only the first row of the picked contact is read.
					phonesCursor.moveToFirst();
					String phoneNum = getContactPhone(phonesCursor).replace(" ",
							"");
	
					// Numbers longer than 11 characters keep only their last 11; for example, a
					// 14-character string is cut to substring(3).
					int length = phoneNum.length();
					if (length > 11) {
						phoneNum = phoneNum.substring(length - 11);
					}
					editPhoneNumber.setText(phoneNum);
					// The cursor goes to the end of the inserted number.
					editPhoneNumber.setSelection(phoneNum.length());
					editPhoneNumber.getText().toString();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private String getContactPhone(Cursor cursor) {
        // The picked contact's row is checked for a phone-number flag before the phone table is
        // queried by the contact's id. Without that flag the method returns an empty string.
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人手机号码信息
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] { contactId }, null);
            // 获得联系人手机号码
            if (phones.moveToFirst()) {
                // Every phone row of the contact is scanned, and the last one whose type column is
                // 2 wins. Rows of other types are skipped, so a contact with none of that type
                // also gives an empty string.
                while (!phones.isAfterLast()) {
                    int PhoneindexColumn = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int TypeindexColumn = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int Type = phones.getInt(TypeindexColumn);
                    String PhoneNumber = phones.getString(PhoneindexColumn);
                    switch (Type) {
                    case 2:
                        phoneResult = PhoneNumber;
                        break;
                    default:
                        break;
                    }
                    phones.moveToNext();
                }
            }
            // Only the phone cursor opened here is closed; the picked-contact cursor came from
            // managedQuery.
            if (!phones.isClosed()) {
                phones.close();
            }
        }
        return phoneResult;
    }

	@Override
	protected void onPause() {
		// The keyboard is hidden for every field before the activity pauses, whether it is leaving
		// or being covered.
		closeAllKeyoard();
		super.onPause();
	}

	/**
	 * Every way out passes through here, including the save callback. The loading dialog is hidden
	 * and a pending save is cancelled, so the request is not left running after the screen closes.
	 */
	@Override
	public void finish() {
		LoadingDialog.hides();
		if(mHttpHandler != null) {
			mHttpHandler.cancel();
		}
		super.finish();
	}
	//系统返回键被按下时回调
	@Override
	public void onBackPressed() {
		// Code 1 matches the back arrow in the title bar.
		EditAddressActivity.this.setResult(1);
		super.onBackPressed();
	}
	
	/**
	 * Hides the soft keyboard attached to the given field's window, using the activity's input
	 * method service.
	 */
	public void closeKoard(Context context,EditText ettext){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ettext.getWindowToken(), 0);
	}

	/**
	 * All four fields are covered because any of them may hold focus.
	 */
	private void closeAllKeyoard() {
		closeKoard(mContext, editAddress);
		closeKoard(mContext, editConsignee);
		closeKoard(mContext, editPhoneNumber);
		closeKoard(mContext, editPostCode);
	}
}
