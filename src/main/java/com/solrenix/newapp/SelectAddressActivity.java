/*
 * Lets the user pick a shipping address and spend a gift's score cost on it. onCreate reads the
 * gift id, title and cost from the launching intent. init then wires the views, and
 * startDownloadListData fetches the addresses into mAddressList, which MyAdapter renders. The
 * chosen index lives in flag, which the row click listener, the adapter's highlight and getPost
 * all share. Tapping the exchange button reveals a confirm bar, and confirming calls getPost,
 * which signs the request with getKey and handles the reply in mPostHandler. onActivityResult
 * replaces or extends the list with results from the manage and edit screens, then re-syncs the
 * button and empty-state views.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.AnimationController;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends NetworkActivity {
	private android.view.View arrowView;
	private android.widget.RelativeLayout layout_noaddress;
	private android.widget.TextView text_manage;
	private android.widget.LinearLayout layout_addaddress;
	private AnimationController animationController;
	private TextView mConfirm;
	private String mMsg;
	private String mGoodTitle;
	private String mVersion;
	private String mUsername;
	private String mNeedScore;
	private String mCash;
	private String mGoodId;
	private String mResponse;
	/**
	 * Endpoint paths appended to the shared base URL in getPost, startDownloadListData and
	 * setDefaultAddr.
	 */
	public static final String EXCHANGEGIFT = "w.php?action=lipin";
	private static String ADDRESSURL = "w.php?action=shippingaddr_list";
	public static String URL_SET_MORENADDR="w.php?action=set_morenaddr";
	/**
	 * Set true while an exchange request is in flight; cleared by the failure callback and at the
	 * start of mPostHandler's handling.
	 */
	private Boolean mKeyDownMark;
	private TextView mExchange;
	/**
	 * Index into mAddressList of the chosen address. It starts at 0 so the first address is
	 * preselected, and the exchange button treats -1 as nothing chosen.
	 */
	private int flag;
	private Context mContext;
	private PullToRefreshListView lv_address;
	private MyAdapter mAdapter;
	private String mUrl;
	private DisplayImageOptions mOptions;
	/**
	 * Filled by mJson in server order, or replaced or extended in onActivityResult; the adapter
	 * reads it directly.
	 */
	private List<AddressInfo> mAddressList = new ArrayList<AddressInfo>();
	private HttpHandler mAddressHttpHandler;
	private View line_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKeyDownMark = false;
		flag = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectaddress);
		// Stays up until the address download succeeds or fails, where LoadingDialog.hides()
		// closes it.
		LoadingDialog.newInstance(this).show(true, true);
		Intent intent = getIntent();
		String url = intent
				.getStringExtra("com.solrenix.app.giftdetailactivity.urlid");
		mGoodId = intent.getStringExtra("com.solrenix.app.giftdetailactivity.goodid");
		mGoodTitle = intent.getStringExtra("giftname");
		mUrl = url;
		mNeedScore = intent.getStringExtra("giftcredit");
		animationController = new AnimationController();
		init();

	}

	private void init() {
		SharedPreferences sp = getApplication().getSharedPreferences("userid",
				Context.MODE_PRIVATE);
		mUsername = sp.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mContext = getApplicationContext();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		lv_address = (PullToRefreshListView) findViewById(R.id.lv_address);
		arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_noaddress=(RelativeLayout) findViewById(R.id.layout_noaddress);
		text_manage=(TextView) findViewById(R.id.text_manage);
		text_manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelectAddressActivity.this,ManageAddressActivity.class); 
				// Request code 0 routes the manage screen's result to the list-replacement branch
				// of onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		LayoutInflater inflater = getLayoutInflater();
		ListView listView = lv_address.getRefreshableView();
		// Pulling is disabled, so after init the list changes only through onActivityResult.
		lv_address.setMode(PullToRefreshBase.Mode.DISABLED);
		View head_address = inflater.inflate(R.layout.selectaddress_head, null);
		// The header is added as non-selectable, so tapping it does not reach the item click
		// listener.
		listView.addHeaderView(head_address, null, false);
		line_bottom=findViewById(R.id.line_bottom);
		layout_addaddress=(LinearLayout) findViewById(R.id.layout_addaddress);
		layout_addaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 routes the new address to the insert-at-top branch of
				// onActivityResult.
				ManageAddressActivity.isNew=true;
				Intent intent=new Intent(mContext,EditAddressActivity.class); 
				startActivityForResult(intent, 1);
			}
		});
		mAdapter = new MyAdapter(mContext);
		lv_address.setAdapter(mAdapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the row position to an mAddressList index by subtracting the two rows
				// the code counts ahead of the first address; for example, row 2 becomes index 0.
				if (flag != (position - 2)) {
					flag = position - 2;
				}
				// Redraws so getView moves the selected icon to the row matching the new flag.
				mAdapter.notifyDataSetChanged();
			}

		});
		mExchange = (TextView) findViewById(R.id.exchange_text);
		mConfirm = (TextView) findViewById(R.id.confirm_text);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPost();
			}
		});
		mExchange.setText("兑换");
		mExchange.setTextColor(Color.parseColor("#ffffff"));
		mExchange.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.selector_btn));

		mExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no valid choice, only a prompt is shown and the confirm bar stays hidden,
				// so getPost cannot run yet.
				if (flag == -1) {
					Toast.makeText(getApplicationContext(), "请选择收货地址",
							Toast.LENGTH_SHORT).show();
				} else {
					long DURATION = 300;
					long DELAY = 0;
					animationController.slideIn(mConfirm, DURATION, DELAY);
					// The cost shown is the "giftcredit" extra read in onCreate, the same value
					// getPost sends as use_score.
					mConfirm.setText("确认花费"+ AddCommaUtil.addComma(mNeedScore) + "学分");
					mConfirm.setVisibility(View.VISIBLE);
					mConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_confirm));
				}
			}
		});
		// The download callback enables or disables mExchange once the list size is known.
		startDownloadListData();
	}

	/**
	 * Sends the exchange order for the address at flag. It requires flag to be a valid index into
	 * mAddressList, and the reply is handled by mPostHandler.
	 */
	public void getPost() {
		LoadingDialog.newInstance(this).show(false, false);
		mKeyDownMark = true;
		// The key is derived from this exact string, so it must carry the same values in the same
		// order as the body parameters below.
		mUrl = "use_score=" + mNeedScore + "&addr_id="
				+ mAddressList.get(flag).id + "&goods_id=" + mGoodId
				+ "&goods_title=" + mGoodTitle + "&member_phone="
				+ mUsername + "&version=" + mVersion;
		RequestParams params = new RequestParams();
		params.addBodyParameter("use_score", mNeedScore);
		params.addBodyParameter("addr_id", mAddressList.get(flag).id);
		params.addBodyParameter("goods_id", mGoodId);
		params.addBodyParameter("goods_title", mGoodTitle);
		params.addBodyParameter("member_phone", mUsername);
		params.addBodyParameter("version", mVersion);
		// The key is built with getKey from the mUrl string above.
		params.addBodyParameter("key", getKey(mUrl));
		Http.doPost("http://api.giftshop.example/wap/" + EXCHANGEGIFT, params,
				SelectAddressActivity.this, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						LoadingDialog.hides();
						mKeyDownMark = false;
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mResponse = response.result;
						// 291 is the only message code mPostHandler acts on.
						mPostHandler.sendEmptyMessage(291);
					}

				});
	}

	private Handler mPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				LoadingDialog.hides();
				mKeyDownMark = false;
				try {
					// On a parsed reply, mResponse is overwritten with the "ok" field and mMsg
					// with the server message.
					JSONObject json = new JSONObject(mResponse);
					if (json.has("ok"))
						mResponse = json.getString("ok");
					if (json.has("msg"))
						mMsg = json.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing failed, mResponse still holds the raw body, which counts as success
				// only if the body is exactly "1".
				if (mResponse.equals("1")) {
					mKeyDownMark = false;
					Toast.makeText(getApplicationContext(), "兑换成功",
							Toast.LENGTH_SHORT).show();

					Intent resultIntent = new Intent();
					resultIntent.putExtra(
							"com.solrenix.app.giftdetailactivity.costscore",
							mNeedScore);
					// Result code 12 hands the spent cost back to the launching screen before this
					// screen is replaced by the exchange record list.
					SelectAddressActivity.this.setResult(12, resultIntent);
					// 跳转到兑换记录
					Intent intent = new Intent(SelectAddressActivity.this,
							ExchangeRecordActivity.class);
					SelectAddressActivity.this.startActivity(intent);
					finish();
				} else {
					// Shows the server's message only when the network is up; otherwise it assumes
					// the failure was a connectivity one.
					if (Utils.isNetworkAvailable(mContext)) {
						mKeyDownMark = false;
						Toast.makeText(getApplicationContext(), mMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or null
	 * for null input. Digest errors are rethrown unchecked.
	 */
	public static String MD5(String str) {
		MessageDigest md = null;
		if (str == null) {
			return null;
		}
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			str = getFormattedText(md.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return str;
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Writes two hex characters per byte, high nibble first; for example, the byte 0xA3 becomes
	 * "a3".
	 */
	private static String getFormattedText(byte[] bytes) {
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		for (int j = 0; j < len; j++) {
			// Masking with 0x0f after the shift drops the sign extension of negative bytes, so the
			// index stays within 0..15.
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();
	}

	/**
	 * Builds the request key by hashing the string, picking 16 characters of that hash at the
	 * positions listed in keyvalue, and double-hashing the result. It keeps 26 characters of that
	 * and prefixes six random characters, giving a 32-character key.
	 */
	public static String getKey(String str) {
		String mdurl = MD5(str);
		String resturl = "";
		int keyvalue[] = { 0x0F, 0x06, 0x1b, 0x1f, 0x03, 0x11, 0x19, 0x0e,
				0x08, 0x13, 0x16, 0x1c, 0x20, 0x0b, 0x0d, 0x07 };
		for (int i = 0; i < keyvalue.length; i++) {
			// The table entries are 1-based positions into the 32-character hash, hence the minus
			// one.
			resturl += mdurl.charAt(keyvalue[i] - 1);
		}
		// substring(6, 32) keeps the last 26 of the 32 hex characters.
		resturl = MD5(MD5(resturl)).substring(6, 32);
		return create_str() + resturl;
	}

	/**
	 * Returns six characters, each drawn at random from the 16 symbols a to f and 0 to 9.
	 */
	private static String create_str() {
		String[] beforeShuffle = new String[] { "a", "b", "c", "d", "e", "f",
				"0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		String result = "";
		for (int h = 0; h < 6; h++) {
			int max = beforeShuffle.length - 1;
			int min = 0;
			Random random = new Random();
			int number = random.nextInt(max + 1);
			// With min 0 and max 15, this modulo leaves number unchanged, since nextInt(16)
			// already stays within 0..15.
			number = (number % (max - min + 1)) + min;
			result += beforeShuffle[number];
		}
		return result;
	}

	/**
	 * Fetches the saved addresses once and toggles the exchange button and empty-state views by
	 * how many were found.
	 */
	private void startDownloadListData() {
		mAddressHttpHandler = Http.doApiDownloading("http://api.giftshop.example/wap/"+ADDRESSURL,
				"selectAddressActivity.json",
				SelectAddressActivity.this,
				new RequestCallBack<String>() {

					public void onStart() {
					}

					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String vString;
						vString = responseInfo.result;
						// mJson appends to mAddressList without clearing it first.
						mJson(vString);
						mAdapter.notifyDataSetChanged();
						// An empty list dims and disables the exchange button and shows the
						// no-address prompt.
						if(mAddressList.size()==0){
							mExchange.setText("兑换");
							mExchange.setTextColor(Color.parseColor("#6Bffffff"));
							mExchange.setEnabled(false);
							line_bottom.setVisibility(View.VISIBLE);
							layout_noaddress.setVisibility(View.VISIBLE);
						}else{
							mExchange.setText("兑换");
							mExchange.setTextColor(Color.parseColor("#ffffff"));
							mExchange.setEnabled(true);
							layout_noaddress.setVisibility(View.GONE);
							line_bottom.setVisibility(View.GONE);
						}
						LoadingDialog.hides();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The loading dialog is closed here too, so the screen is not left blocked
						// after a failed fetch.
						cancelHandler(mAddressHttpHandler);
						LoadingDialog.hides();
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Appends one AddressInfo per element of the "detail" array. A body without "detail" adds
	 * nothing, and a parse error is only logged.
	 */
	private void mJson(String vString) {

		try {
			JSONObject jsonObject = new JSONObject(vString);

			if (jsonObject.has("detail")) {
				String vString2 = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(vString2);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					AddressInfo maddress = new AddressInfo();
					// Each field is read with getString, so an element missing any key throws and
					// ends the loop, keeping the entries already added.
					maddress.addr = jsonObject2.getString("addr");
					maddress.id=jsonObject2.getString("id");
					maddress.name = jsonObject2.getString("name");
					maddress.phone = jsonObject2.getString("phone");
					maddress.postcode = jsonObject2.getString("postcode");
					mAddressList.add(maddress);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders mAddressList rows straight from the outer list and marks the row whose position
	 * equals flag.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAddressList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Positions past the list get a loading_item row with a null tag.
			if (position < mAddressList.size()) {
				if (convertView == null) {
					convertView = buildAnItemView();
				} else {
					// A recycled view with a null tag is a loading row without a ViewHolder, so a
					// fresh item view is built instead.
					if (convertView.getTag() == null) {
						convertView = buildAnItemView();
					}
				}
				
				mHolder = (ViewHolder) convertView.getTag();
				mHolder.tv_address.setText(mAddressList.get(position).addr+"  "+mAddressList.get(position).postcode);
				mHolder.tv_consignee.setText(mAddressList.get(position).name);
				mHolder.tv_phonenumber.setText(mAddressList
						.get(position).phone);
				if (position == flag) {
					mHolder.cb_defaultaddress
							.setImageResource(R.drawable.selected_address);
				} else {
					mHolder.cb_defaultaddress
							.setImageResource(R.drawable.select_address);
				}
				// Only the last address shows linetwoLayout.
				if(position!=mAddressList.size()-1){
					mHolder.linetwoLayout.setVisibility(View.GONE);
				}else{
					mHolder.linetwoLayout.setVisibility(View.VISIBLE);
				}
			} else {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			}
			return convertView;
		}

		/**
		 * Inflates an address row and caches its child views in a ViewHolder set as the tag, which
		 * getView later reads back.
		 */
		private View buildAnItemView() {
			ViewHolder mHolder = new ViewHolder();
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.selectaddress_item, null);
			mHolder.lineoneLayout = (LinearLayout) convertView
					.findViewById(R.id.lineoneLayout);
			mHolder.linetwoLayout = (LinearLayout) convertView
					.findViewById(R.id.linetwoLayout);
			mHolder.relativeLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout1);
			mHolder.tv_consignee = (TextView) convertView
					.findViewById(R.id.tv_consignee);
			mHolder.tv_phonenumber = (TextView) convertView
					.findViewById(R.id.tv_phonenumber);
			mHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			mHolder.cb_defaultaddress = (ImageView) convertView
					.findViewById(R.id.cb_defaultaddress);
			convertView.setTag(mHolder);
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout lineoneLayout;
		LinearLayout linetwoLayout;
		RelativeLayout relativeLayout1;
		TextView tv_consignee;
		TextView tv_phonenumber;
		TextView tv_address;
		ImageView cb_defaultaddress;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0&&resultCode==0){
			if(data!=null){
				// Empties the old list before the reference is swapped for the one passed back in
				// the "addrinfo" extra.
				mAddressList.clear();
				mAddressList=(List<AddressInfo>) data.getExtras().getSerializable("addrinfo");
				// The "moren" extra becomes the selected index.
				flag=data.getExtras().getInt("moren");
			}
			mAdapter.notifyDataSetChanged();
			lv_address.getRefreshableView().smoothScrollToPosition(0, 0);
			
		}else if(requestCode==1&&resultCode==0&&data!=null){
			// Builds the address returned by the editor from its extras and puts it first in the
			// list.
			AddressInfo address=new AddressInfo();
			address.name=data.getExtras().getString("name");
			address.phone=data.getExtras().getString("phone");
			address.addr=data.getExtras().getString("addr");
			address.postcode=data.getExtras().getString("postcode");
			address.id=data.getExtras().getString("addr_id");
			mAddressList.add(0, address);
			// Posts the new first entry to URL_SET_MORENADDR and selects it by setting flag to 0.
			setDefaultAddr(0);
			flag=0;
			mAdapter.notifyDataSetChanged();
			lv_address.getRefreshableView().smoothScrollToPosition(0, 0);
		}
		// 地址增删后刷新兑换按钮和"无地址"提示
		mExchange.setEnabled(mAddressList.size() > 0);
		// This runs for every returned result, including ones that left the list unchanged.
		mExchange.setTextColor(Color.parseColor(mAddressList.size() > 0 ? "#ffffff" : "#6Bffffff"));
		layout_noaddress.setVisibility(mAddressList.size() > 0 ? View.GONE : View.VISIBLE);
		line_bottom.setVisibility(mAddressList.size() > 0 ? View.GONE : View.VISIBLE);
	}
	/**
	 * Fire-and-forget request that sends the phone and id of the address at the given position;
	 * both callbacks ignore the outcome.
	 */
	private void setDefaultAddr(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone",mAddressList
				.get(position).phone);
		params.addBodyParameter("addr_id", mAddressList.get(position).id);
		params.addBodyParameter("version", mVersion);
		Http.doPost("http://api.giftshop.example/wap/" + URL_SET_MORENADDR, params,
				SelectAddressActivity.this, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
					}

				});
	}
}
