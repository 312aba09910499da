/*
 * Shows the signed-in member's shipping addresses in a list and lets the member add, edit, delete
 * and choose a default address. getData downloads the list, and mJson fills three parallel lists
 * that the inner adapter reads by index: addresses, default flags and delete-confirm flags. New
 * and edited addresses come back from EditAddressActivity through onActivityResult, while delete
 * and set-default post to the server. Any change to one list must be made at the same index in all
 * three. finish returns the list and the default index to the caller.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理收货地址Activity
 * 
 */
public class ManageAddressActivity extends NetworkActivity {
	private PullToRefreshListView lv_manageaddress;
	private View arrowLayout;
	private Context mContext;
	private LinearLayout layout_newaddress;
	private TextView tv_nulladdress;
	private ManageAddressAdapter adapter;

	private AnimationController animationController = new AnimationController();
	/**
	 * Read in initView from the "userid" preferences, with an empty string when absent, and sent
	 * as the member key in every POST.
	 */
	private String member_phone;
	private HttpHandler mAddressHttpHandler;
	/**
	 * Index i of addrInfos, list_del and list_moren describes the same row, and getCount is taken
	 * from addrInfos, so the other two must never be shorter.
	 */
	private List<AddressInfo> addrInfos = new ArrayList<AddressInfo>();
	public List<Boolean> list_del = new ArrayList<Boolean>();// 确认删除
	public List<Boolean> list_moren = new ArrayList<Boolean>();;// 是否默认地址

	private DisplayImageOptions mOptions;
	public View mHeadView;

	/**
	 * These keys serve as JSON field names, intent extras to and from EditAddressActivity and POST
	 * body names; the JSON id field is read as "id", while ID is "addr_id".
	 */
	public static String NAME = "name";
	public static String ADDR = "addr";
	public static String PHONE = "phone";
	public static String ID = "addr_id";
	public static String POSTCODE = "postcode";
	public static String MOREN = "moren";
	private String mVersion;
	/**
	 * Action paths appended to the base URL in each request.
	 */
	public static final String URL_GET_ADDRESS = "w.php?action=shippingaddr_list";
	public static final String URL_SET_MORENADDR = "w.php?action=set_morenaddr";
	public static final String URL_DELETE_ADDRESS = "w.php?action=del_addr";
	public static String MEMBERPHONE = "member_phone";
	public static String VERSION = "version";
	/**
	 * Set to true before opening the editor for a new address and to false before an edit; being
	 * static, it is held per class rather than per activity instance.
	 */
	public static boolean isNew = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manageaddress);
		initView();
	}

	private void initView() {
		mVersion = Utils.getVersion(this);
		// An empty string here is still posted as the member phone; nothing checks for it.
		member_phone = getApplication().getSharedPreferences("userid",
				MODE_PRIVATE).getString("userid", "");
		mContext = getApplicationContext();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
		tv_nulladdress = (TextView) findViewById(R.id.tv_nulladdress);
		lv_manageaddress = (PullToRefreshListView) findViewById(R.id.lv_manageaddress);
		// Pull-to-refresh is off, so the list changes only through getData and local edits.
		lv_manageaddress.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new ManageAddressAdapter(getApplicationContext());
		lv_manageaddress.setAdapter(adapter);
		lv_manageaddress
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// The id comes from getItemId, which returns the adapter index, so any header
					// views the list adds ahead of the rows do not shift which address is read.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						isNew = false;
						Intent i = new Intent(ManageAddressActivity.this,
								EditAddressActivity.class);
						i.putExtra(NAME,
								addrInfos.get((int) id).name);
						i.putExtra(PHONE,
								addrInfos.get((int) id).phone);
						i.putExtra(ADDR,
								addrInfos.get((int) id).addr);
						i.putExtra(ID,
								addrInfos.get((int) id).id);
						i.putExtra("ismoren", list_moren.get((int) id));
						i.putExtra(POSTCODE,
								addrInfos.get((int) id).postcode);
						i.putExtra("position", (int) id);
						// Request code 1 marks an edit in onActivityResult, and the "position"
						// extra tells it which row to replace.
						startActivityForResult(i, 1);

					}

				});
		arrowLayout = findViewById(R.id.arrowLayout);
		arrowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		layout_newaddress = (LinearLayout) findViewById(R.id.layout_newaddress);
		layout_newaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isNew = true;
				// Request code 0 marks a new address in onActivityResult, which puts it at the
				// top.
				startActivityForResult(new Intent(mContext,
						EditAddressActivity.class), 0);
			}
		});

		// Either getData callback hides this dialog.
		LoadingDialog.newInstance(this).show(false, true);

		getData();

	}

	/**
	 * Parses the "detail" array into AddressInfo rows and appends one default flag and one delete
	 * flag per row. Fields missing from an entry stay at their defaults. The lists are not cleared
	 * first.
	 */
	private void mJson(String json) {
		try {

			JSONObject jsonObject = new JSONObject(json);// 获取整体
			if (jsonObject.has("detail")) {
				JSONArray jsonArray = jsonObject.getJSONArray("detail");
				// Comparing the serialised array with "[]" is the empty test: an empty array shows
				// the empty-state text in place of the list.
				if (jsonArray.toString().equals("[]")) {
					tv_nulladdress.setVisibility(View.VISIBLE);
					lv_manageaddress.setVisibility(View.GONE);
				} else {
					tv_nulladdress.setVisibility(View.GONE);
					lv_manageaddress.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					AddressInfo infos = new AddressInfo();
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("id")) {
						infos.id = object.getString("id");
					}
					if (object.has(NAME)) {

						infos.name = object.getString(NAME);
					}
					if (object.has(PHONE)) {

						infos.phone = object.getString(PHONE);
					}
					if (object.has(ADDR)) {

						infos.addr = object.getString(ADDR);
					}
					if (object.has(POSTCODE)) {

						infos.postcode = object.getString(POSTCODE);
					}
					// When list_del starts empty, index i is its end, so this behaves as an append
					// and stays aligned with the other two lists.
					list_del.add(i, false);
					if (object.has(MOREN)) {
						// A flag is pushed for every entry, false when the "moren" key is absent,
						// and only the string "1" marks the default address.
						if (object.get(MOREN).equals("1")) {
							list_moren.add(true);
						} else {
							list_moren.add(false);
						}
					} else {
						list_moren.add(false);
					}
					addrInfos.add(infos);
				}

			}
		} catch (JSONException e) {
			// Parse errors are only printed, and rows parsed before the failing entry remain.
			e.printStackTrace();
		}
	}

	/**
	 * Posts the member phone, the row's server id and the app version. Both callbacks are empty,
	 * so the local flags stay as the caller set them whether the post succeeds or fails.
	 */
	private void setDefaultAddr(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(MEMBERPHONE, member_phone);
		params.addBodyParameter(ID, addrInfos.get(position).id);
		params.addBodyParameter(VERSION, mVersion);
		Http.doPost("http://api.shop.example/wap/" + URL_SET_MORENADDR, params, this, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

			}

		});

	}

	/**
	 * Builds each row from the three parallel lists in the enclosing activity. Every click
	 * listener captures the bound position, and since each bind replaces the listeners, that
	 * position stays current after notifyDataSetChanged.
	 */
	public class ManageAddressAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		public ManageAddressAdapter(Context context) {

			this.context = context;
		}

		@Override
		public int getCount() {

			return addrInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The item click handler relies on this id being the index into addrInfos.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and then reused through the ViewHolder stored in the tag, so
			// every view state below must be set in both branches of each condition, or a recycled
			// row keeps stale state.
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.manageaddress_item,
						null);

				holder = new ViewHolder();
				holder.lastLine = convertView.findViewById(R.id.lastLine);
				holder.layout_delete = (RelativeLayout) convertView
						.findViewById(R.id.layout_delete);
				holder.tv_confirmdelete = (TextView) convertView
						.findViewById(R.id.tv_confirmdelete);

				holder.tv_consignee = (TextView) convertView
						.findViewById(R.id.tv_consignee);
				holder.tv_phonenumber = (TextView) convertView
						.findViewById(R.id.tv_phonenumber);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.cb_defaultaddress = (CheckBox) convertView
						.findViewById(R.id.cb_defaultaddress);
				holder.layout_edit = (RelativeLayout) convertView
						.findViewById(R.id.layout_edit);
				holder.topLayout = convertView.findViewById(R.id.topLayout);
				holder.layout_delete1 = (LinearLayout) convertView
						.findViewById(R.id.layout_delete1);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The check box icon is a square of 16 dp; at density 2.0 dip2px gives 16 × 2 + 0.5 =
			// 32.5, truncated to 32 px.
			int px = dip2px(context, 16);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.selector_select_defaultaddr);
			drawable.setBounds(0, 0, px, px);
			holder.cb_defaultaddress.setCompoundDrawables(drawable, null, null,
					null);
			AddressInfo addressInfo = addrInfos.get(position);
			holder.cb_defaultaddress.setCompoundDrawablePadding(10);
			holder.tv_consignee.setText(addressInfo.name);
			holder.tv_phonenumber.setText(addressInfo.phone);
			holder.tv_address.setText(addressInfo.addr + "  "
					+ addressInfo.postcode);
			// A row whose flag is set shows as checked with the default label. Binding it also
			// posts that address as the default.
			if (list_moren.get(position)) {

				holder.cb_defaultaddress.setChecked(true);
				holder.cb_defaultaddress.setText("默认地址");
				setDefaultAddr(position);
			} else {
				holder.cb_defaultaddress.setChecked(false);
				holder.cb_defaultaddress.setText("设为默认地址");
			}
			// A true delete flag means the first delete tap happened, so the confirm text replaces
			// the delete button until the row is removed.
			if (list_del.get(position)) {
				holder.tv_confirmdelete.setVisibility(View.VISIBLE);
				holder.layout_delete1.setVisibility(View.GONE);
			} else {
				holder.tv_confirmdelete.setVisibility(View.GONE);
				holder.layout_delete1.setVisibility(View.VISIBLE);
			}

			// The divider is hidden under the last row, and the top layout shows only above the
			// first.
			if (position == addrInfos.size() - 1) {
				holder.lastLine.setVisibility(View.GONE);
			} else {
				holder.lastLine.setVisibility(View.VISIBLE);
			}
			if (position == 0) {
				holder.topLayout.setVisibility(View.VISIBLE);
			} else {
				holder.topLayout.setVisibility(View.GONE);
			}
			holder.layout_delete1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The first tap only records the pending delete and reveals the
							// confirm text. That flag keeps the confirm state when the row is
							// re-bound.
							list_del.set(position, true);

							holder.tv_confirmdelete.setVisibility(View.VISIBLE);
							holder.layout_delete1.setVisibility(View.GONE);

							// Slides the confirm text in from the right, with arguments 300 and 0.
							animationController.slideInfromright(
									holder.tv_confirmdelete, 300, 0);
						}
					});
			holder.tv_confirmdelete
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RequestParams params = new RequestParams();
							params.addBodyParameter(MEMBERPHONE, member_phone);
							params.addBodyParameter(ID,
									addrInfos.get(position).id);
							params.addBodyParameter(VERSION, mVersion);

							// The row is removed locally right after the request is sent, and put
							// back if the request fails. All three lists lose the same index.
							final AddressInfo removedInfo = addrInfos.get(position);
							// The removed address and its default flag are saved before removal so
							// that onFailure can reinsert them.
							final boolean removedMoren = list_moren.get(position);
							Http.doPost("http://api.shop.example/wap/" + URL_DELETE_ADDRESS, params,
									ManageAddressActivity.this,
									new RequestCallBack<String>() {

										@Override
										public void onSuccess(ResponseInfo<String> arg0) {

										}

										@Override
										public void onFailure(HttpException arg0, String arg1) {
											// The row goes back at its old index, clamped to the
											// current size. For example, deleting index 2 of 3
											// leaves size 2, and min(2, 2) reinserts it at the
											// end; if more rows were removed meanwhile, the index
											// is lowered to stay within range.
											int index = Math.min(position, addrInfos.size());
											addrInfos.add(index, removedInfo);
											list_moren.add(index, removedMoren);
											list_del.add(index, false);
											lv_manageaddress.setVisibility(View.VISIBLE);
											tv_nulladdress.setVisibility(View.GONE);
											notifyDataSetChanged();
										}

									});

							// The row is removed from all three lists at the same index after the
							// request is queued. Once list_del is empty, the empty-state text
							// replaces the list.
							list_moren.remove(position);
							list_del.remove(position);
							addrInfos.remove(position);
							if (list_del.size() == 0) {
								lv_manageaddress.setVisibility(View.GONE);
								tv_nulladdress.setVisibility(View.VISIBLE);
							} else {
								lv_manageaddress.setVisibility(View.VISIBLE);
								tv_nulladdress.setVisibility(View.GONE);
							}

							notifyDataSetChanged();
						}
					});
			holder.cb_defaultaddress
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Clears every flag and then sets only the tapped one, so at most one
							// row is the default after a tap.
							for (int i = 0; i < list_moren.size(); i++) {
								list_moren.set(i, false);
							}
							list_moren.set(position, true);
							setDefaultAddr(position);
							notifyDataSetChanged();
						}

					});
			// The edit area opens the editor exactly as an item click does, but with the bound
			// position in place of the item id.
			holder.layout_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isNew = false;
					Intent i = new Intent(ManageAddressActivity.this,
							EditAddressActivity.class);
					i.putExtra(NAME, addrInfos.get(position).name);
					i.putExtra(PHONE, addrInfos.get(position).phone);
					i.putExtra(ADDR, addrInfos.get(position).addr);
					i.putExtra(ID, addrInfos.get(position).id);
					i.putExtra("ismoren", list_moren.get(position));
					i.putExtra(POSTCODE, addrInfos.get(position).postcode);
					i.putExtra("position", position);
					startActivityForResult(i, 1);

				}
			});
			return convertView;

		}

		/**
		 * Caches the row's child views. btn_confirmdelete and layout_delete are declared here, but
		 * getView never reads them.
		 */
		public class ViewHolder {

			RelativeLayout layout_delete;
			TextView tv_consignee, tv_phonenumber, tv_address,
					tv_confirmdelete;
			Button btn_confirmdelete;
			View lastLine, topLayout;
			RelativeLayout layout_edit;
			CheckBox cb_defaultaddress;
			LinearLayout layout_delete1;

		}

	}

	/**
	 * Converts dp to px by the display density and rounds to the nearest integer by adding 0.5
	 * before truncating. For example, 16 dp at density 1.5 gives 24.5, which becomes 24.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void getData() {
		// The response is cached under "ManageAddressActivity.json". On failure the current
		// handler is cancelled and the loading dialog is hidden, so only one handler is ever held
		// in mAddressHttpHandler.
		mAddressHttpHandler = Http.doApiDownloading("http://api.shop.example/wap/" + URL_GET_ADDRESS,
				"ManageAddressActivity.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// mJson appends the rows and sets the empty-state views before the adapter
						// refreshes.
						mJson(responseInfo.result);
						LoadingDialog.hides();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelHandler(mAddressHttpHandler);
						LoadingDialog.hides();
					}

				});

	}

	/**
	 * Merges results from EditAddressActivity: request 0 inserts a new address at the top, and
	 * request 1 replaces the row at the returned position. Both branches need result code 0 and a
	 * non-null data intent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode == 0) {
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.name = data.getExtras().getString(NAME);
			addressInfo.addr = (data.getExtras().getString(ADDR));
			addressInfo.phone = (data.getExtras().getString(PHONE));
			addressInfo.postcode = (data.getExtras().getString(POSTCODE));
			addressInfo.id = (data.getExtras().getString(ID));
			// The new row goes in at index 0 in all three lists with both flags false, which keeps
			// the lists aligned.
			addrInfos.add(0,addressInfo);
			list_moren.add(0,false);
			list_del.add(0,false);
			if (addrInfos.size() != 0) {
				lv_manageaddress.setVisibility(View.VISIBLE);
				tv_nulladdress.setVisibility(View.GONE);
			} else {
				lv_manageaddress.setVisibility(View.GONE);
				tv_nulladdress.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 1 && resultCode == 0) {
			// Only the address and its default flag are replaced. The row's delete flag is left as
			// it was.
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.name = data.getExtras().getString(NAME);
			addressInfo.addr = data.getExtras().getString(ADDR);
			addressInfo.phone = data.getExtras().getString(PHONE);
			addressInfo.postcode = data.getExtras().getString(POSTCODE);
			addressInfo.id = data.getExtras().getString(ID);
			// The position was sent by this activity when the editor opened; if it is out of
			// range, set throws.
			int position = data.getExtras().getInt("position");
			addrInfos.set(position, addressInfo);
			list_moren.set(position, data.getExtras().getBoolean("ismoren"));
			adapter.notifyDataSetChanged();
		}
		// Scrolling to the top brings a new address into view at index 0.
		adapter.notifyDataSetChanged();
		lv_manageaddress.getRefreshableView().smoothScrollToPosition(0, 0);
	}

	/**
	 * Returns the whole list and the index of the default to the caller with result code 0 before
	 * closing.
	 */
	public void finish() {
		// Add extra to it
		int position = 0;
		// The scan keeps the last flagged row and falls back to 0 when none is flagged; for
		// example, flags [false, true, false] give 1.
		for (int i = 0; i < list_moren.size(); i++) {
			if (list_moren.get(i)) {
				position = i;
			}
		}
		Intent data = new Intent();
		// The list is passed as a Serializable extra, so every AddressInfo in it has to serialise
		// as well.
		data.putExtra("addrinfo", (Serializable) addrInfos);
		data.putExtra("moren", position);
		setResult(0, data);
		super.finish();
	}

}
