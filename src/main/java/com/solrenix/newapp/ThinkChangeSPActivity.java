/*
 * Lists the drugs whose codes can be scanned for points. init reads the stored user id, sets up a
 * pull-to-refresh list with pulling disabled, and adds a header and a footer. It then calls
 * GetScanAble, which requests the scannable-drug list for that user. On success changeJson turns
 * the "detail" array into ScanAble items in mScanAble and the adapter is refreshed. The loading
 * dialog shown in onCreate is hidden on success and on failure alike. Tapping a row opens a dialog
 * with the code name and a sample image, and tapping the header opens the ranking page.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkChangeSPActivity extends NetworkActivity {
	private PullToRefreshListView mListView;
	private Context mContext;
	private DisplayImageOptions mOptions;
	private HttpHandler mScanHandler;
	private MyAdapter mAdapter;
	private String mVersion = "";
	/**
	 * Read from the "userid" preferences, defaulting to "", and sent as the member_phone query
	 * parameter.
	 */
	private String mUsername = "";
	private ArrayList<ScanAble> mScanAble = new ArrayList<ScanAble>();
	
	private ThinkChangeDialog mThinkChangeDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_think_change_sp);
		// Stays up until one of GetScanAble's callbacks hides it.
		LoadingDialog.newInstance(ThinkChangeSPActivity.this).show(true, true);
		MobclickAgent.onEvent(getApplicationContext(), "changeSPMoveIn");
		init();
	}

	private void init() {
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.loader128)
				.showImageForEmptyUri(R.drawable.loader128)
				.showImageOnFail(R.drawable.loader128).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		mContext = getApplicationContext();
		SharedPreferences spUsername = getApplicationContext()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		mUsername = spUsername.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());

		View arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		LayoutInflater inflater = getLayoutInflater();
		mListView = (PullToRefreshListView) findViewById(R.id.list_changesp);
		ListView listView = mListView.getRefreshableView();
		// Pulling is turned off, so the widget acts as a plain list that carries header and footer
		// rows.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		View head_change = inflater.inflate(R.layout.thinkchangesp_head, null);
		// Passing false makes the header unselectable, so tapping it does not trigger the item
		// click listener.
		listView.addHeaderView(head_change, null, false);
		View foot_change = inflater.inflate(R.layout.thinkchangesp_foot, null);
		listView.addFooterView(foot_change, null, false);
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);
		//打开排行榜
		RelativeLayout lay_head = (RelativeLayout)findViewById(R.id.lay_head);
		lay_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.openUrl(ThinkChangeSPActivity.this, "solrenix://ranking/9998", "", 0, "0", "", "");
			}
		});
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header rows that precede the first item, so subtracting 2
				// gives the index into mScanAble; for example, position 2 is mScanAble.get(0).
				showThinkChangeDialog(false, "扫码示例", "应扫商品的"+mScanAble.get(position-2).code_name +"，请不要扫商品码。", "", "知道了", mScanAble.get(position-2).sample_image_url);
				// The drug id is sent as the analytics event's label, turned into a string.
				MobclickAgent.onEvent(getApplicationContext(), "thinkChangeSMid", mScanAble.get(position-2).drug_id+"");
			}
		});
		GetScanAble();
	}

	private void showThinkChangeDialog(boolean dialogShow, String title,
			String content, String tv_one, String tv_two, String img_url) {
		mThinkChangeDialog = new ThinkChangeDialog(this, R.style.MyDialog,
				dialogShow, title, content,tv_one,tv_two,img_url);
		mThinkChangeDialog.setCancelable(false);
		mThinkChangeDialog.show();
	}

	public void GetScanAble() {
		mScanHandler = Http
				.doApiDownloading(
						"http://api.drugstore.example/wap/w.php?action=get_scannable_drugs&member_phone="
								+ mUsername,
						"sannable.json", ThinkChangeSPActivity.this,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								// Concatenating with "" turns a null body into the text "null".
								// The parser rejects that inside changeJson's catch and leaves the
								// list unchanged.
								String jsonString = "" + response.result;
								changeJson(jsonString);
								mAdapter.notifyDataSetChanged();
								LoadingDialog.hides();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On failure the request handler is cancelled and the list keeps
								// whatever it already held.
								cancelHandler(mScanHandler);
								LoadingDialog.hides();
							}

						});

	}

	/**
	 * getString returns the JSON text of "detail" even when it is an array, so it is parsed again
	 * as a JSONArray; an object without "detail" adds nothing.
	 */
	public void changeJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("detail")) {
				String json = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					ScanAble scanAble = new ScanAble();
					if (j.has("point")) {
						scanAble.point = j.getString("point");
					}
					if (j.has("tags")) {
						String tags = j.getString("tags");
						// Splits on single spaces and keeps only the first three pieces: "a b c d"
						// gives tag1 "a", tag2 "b", tag3 "c". Two spaces in a row produce an empty
						// piece, which hides that tag's layout.
						String[] spStr = tags.split(" ");
						if (spStr.length > 0) {
							scanAble.tag1 = spStr[0];
						}
						if (spStr.length > 1) {
							scanAble.tag2 = spStr[1];
						}
						if (spStr.length > 2) {
							scanAble.tag3 = spStr[2];
						}
					}
					if (j.has("code_name")) {
						scanAble.code_name = j.getString("code_name");
					}
					if (j.has("drug_id")) {
						// Throws if the value is not numeric, which ends the loop; items added
						// before it are kept.
						scanAble.drug_id = j.getInt("drug_id");
					}
					if (j.has("sample_image_url")) {
						scanAble.sample_image_url = UtilsTool.getFinalPicUrl(j.getString("sample_image_url"));
					}

					if (j.has("name")) {
						scanAble.name = j.getString("name");
					}
					if (j.has("changshang")) {
						scanAble.changshang = j.getString("changshang");
					}
					if (j.has("pic")) {
						scanAble.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
					}
					// Fields missing from the JSON keep their defaults of "" or 0.
					mScanAble.add(scanAble);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 创建适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mScanAble.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates one row and stores its ViewHolder as the view's tag, which getView relies on to
		 * reuse the row.
		 */
		private View buildAnItemView() {
			ViewHolder mHolder = new ViewHolder();
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.thinkchangesp_item, null);
			mHolder.ticketpic = (ImageView) convertView
					.findViewById(R.id.ticketpic);
			mHolder.ticketleixing = (TextView) convertView
					.findViewById(R.id.ticketleixing);
			mHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			mHolder.changshang = (TextView) convertView
					.findViewById(R.id.changshang);
			mHolder.credit_text = (TextView) convertView
					.findViewById(R.id.credit_text);
			mHolder.credit_text1 = (TextView)convertView.findViewById(R.id.credit_text1);
			mHolder.credit_text2 = (TextView)convertView.findViewById(R.id.credit_text2);
			mHolder.credit_text3 = (TextView)convertView.findViewById(R.id.credit_text3);
			mHolder.credit_text4 = (TextView)convertView.findViewById(R.id.credit_text4);
			
			mHolder.audit_layout = (LinearLayout)convertView.findViewById(R.id.audit_layout);
			mHolder.audit_layout1 = (LinearLayout)convertView.findViewById(R.id.audit_layout1);
			mHolder.audit_layout2 = (LinearLayout)convertView.findViewById(R.id.audit_layout2);
			mHolder.audit_layout3 = (LinearLayout)convertView.findViewById(R.id.audit_layout3);
			convertView.setTag(mHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any position past the data gets a loading row with a null tag, so if that row is
			// recycled for a data position it is rebuilt instead of being cast.
			if (position < mScanAble.size()) {
				ViewHolder mHolder = null;
				if (convertView == null) {
					convertView = buildAnItemView();
				} else if (convertView.getTag() != null) {
					mHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = buildAnItemView();
				}
				
				// Read again after every branch, so mHolder is always the holder of the view
				// actually returned.
				mHolder = (ViewHolder) convertView.getTag();
				
				ImageLoader.getInstance().displayImage(mScanAble.get(position).pic,
						mHolder.ticketpic, mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The ImageView's tag holds the URI of the last image fully loaded
								// into it. When a recycled row starts loading a different URI, the
								// placeholder replaces the old picture until the new one arrives.
								String oldUrl = (String) view
										.getTag();
								if (TextUtils.isEmpty(oldUrl)
										|| !oldUrl.equals(imageUri)) {
									((ImageView) view)
											.setImageResource(R.drawable.loader128);
								}

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(
									String imageUri,
									View view, Bitmap loadedImage) {
								// Records the loaded URI so that a later load of the same URI
								// keeps the picture instead of flashing the placeholder.
								view.setTag(imageUri);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				mHolder.ticketleixing.setText(mScanAble.get(position).name);
				mHolder.textView1.setText("+" + mScanAble.get(position).point);
				mHolder.changshang.setText(mScanAble.get(position).changshang);
				// Rows are recycled, so each tag layout is set explicitly to either GONE or
				// VISIBLE; an empty tag hides its whole layout.
				if(TextUtils.isEmpty(mScanAble.get(position).tag1)){
					mHolder.audit_layout.setVisibility(View.GONE);
				}else{
					mHolder.audit_layout.setVisibility(View.VISIBLE);
					mHolder.credit_text.setText(mScanAble.get(position).tag1);
				}
				if(TextUtils.isEmpty(mScanAble.get(position).tag2)){
					mHolder.audit_layout1.setVisibility(View.GONE);
				}else{
					mHolder.audit_layout1.setVisibility(View.VISIBLE);
					mHolder.credit_text1.setText(mScanAble.get(position).tag2);
				}
				if(TextUtils.isEmpty(mScanAble.get(position).tag3)){
					mHolder.audit_layout2.setVisibility(View.GONE);
				}else{
					mHolder.audit_layout2.setVisibility(View.VISIBLE);
					mHolder.credit_text2.setText(mScanAble.get(position).tag3);
				}
			
				// Shows the code name that the click dialog also names as the code to scan.
				mHolder.credit_text3.setText(mScanAble.get(position).code_name);
				
			} else {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			}

			return convertView;
		}

	}

	// ========数据类======
	public class ScanAble {
		/**
		 * Every string defaults to "", so setText and TextUtils.isEmpty never receive null for
		 * keys the JSON omits.
		 */
		public String point = "";
		public String code_name = "";
		public String sample_image_url ="";
		// 名称
		public String name = "";
		// 厂商
		public String changshang = "";
		// 图片地址
		public String pic = "";
		public String tag1 = "";
		public String tag2 = "";
		public String tag3 = "";
		//ID
		public int drug_id = 0;
		

	}

	/**
	 * Caches the row's child views so that getView does not call findViewById on every bind.
	 */
	private static class ViewHolder {
		ImageView ticketpic;
		TextView ticketleixing, textView1,changshang,credit_text,credit_text1,credit_text2,credit_text3,credit_text4;
		LinearLayout audit_layout,audit_layout1,audit_layout2,audit_layout3;
	}
}
