/*
 * Shows a drug page in two parts: a WebView that loads an info page and a native list of related
 * items built from JSON. onCreateView picks the did or bcode query and a cache file prefix from
 * the arguments, and onActivityCreated then binds the views, starts the WebView load and runs
 * getJsonTask. The task downloads the JSON into a cache file off the main thread. Back on the main
 * thread it clears the held items, parses the cached file into fields and mDrugitem, and builds
 * the rows in setData. Progress overlays are shown and hidden from the WebView callbacks and the
 * task.
 */
package com.solrenix.newapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {

    private View contactsLayout;
	private WebView mWebview;

	private DisplayImageOptions mOptions;
	private ImageView mDrugpic;
	private String mDrugpicUrl = "";
	/**
	 * Defaults to 1, and 1 makes setData hide the whole drug block, so the block and rows appear
	 * only when the JSON "mark" holds another value.
	 */
	private int mDrugpicMark = 1;
	/**
	 * When 0, every row click shows the upload dialog instead of opening the row's url; it
	 * defaults to 1.
	 */
	private int mDrugpicMark2 = 1;
	private int mNum = 0;
	private String mDrugTop = "";

	private LinearLayout mDrugitemLayout;
	/**
	 * Running value used as each row's tag, reset to 0 before each parse so that tags line up with
	 * mDrugitem positions.
	 */
	private int mDrugItemNum = 0;

	private RelativeLayout mDrugLayout;
	private TextView mDrugTopView;
	public static final String KEYID = "FRAGMENTKEYID";
	public static final String CID = "FRAGMENTCID";
	private String mDid;
	private String mCode;
	private String mCacheFilePrefix;
	private String userid;
	private String url;
	private String jsonurl;
	private LinearLayout mProgressLayout;

	/**
	 * Stores only an int under "num", which no shown method reads; onCreateView needs the KEYID or
	 * CID strings, so callers add those to the arguments for the URLs to be set.
	 */
	public static MyFragment newInstance(int num) {
		MyFragment fragment = new MyFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			android.view.LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contactsLayout = inflater.inflate(R.layout.fragment_pager_1, container, false);

		// getArguments must be non-null here; getString returns null for an absent key, and that
		// null is what the two branches below test.
		Bundle data = getArguments();//获得从activity中传递过来的值
		mDid = data.getString(KEYID);
		mCode = data.getString(CID);

		// Falls back to an empty string when nothing is stored; the value is sent only in jsonurl
		// as member_phone.
		userid = getActivity().getSharedPreferences("userid",
				Context.MODE_PRIVATE)
				.getString("userid", "");

		// Shows trp while loading and loader for an empty URI or a failed load, caches in memory
		// and on disk, and decodes as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		if (mDid != null) {
			url = "http://api.drugguide.example/wap/w.php?action=get_drugkeyinfo" + "&did=" + mDid;
			jsonurl = "http://api.drugguide.example/wap/w.php?action=get_drugkeyjson" + "&did=" + mDid
					+ "&member_phone=" + userid;
			mCacheFilePrefix = mDid;
		}

		// This runs after the did branch, so when both arguments are present the bcode URLs and
		// cache prefix win. mCacheFilePrefix becomes the cache file prefix, e.g. bcode "69012" gives
		// "69012infolist.json".
		if (mCode != null) {
			url = "http://api.drugguide.example/wap/w.php?action=get_drugkeyinfo" + "&bcode=" + mCode;
			jsonurl = "http://api.drugguide.example/wap/w.php?action=get_drugkeyjson" + "&bcode=" + mCode
					+ "&member_phone=" + userid;
			mCacheFilePrefix = mCode;
		}
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These fields are static, so every instance shares them and each onActivityCreated
		// replaces them with its own views.
		mProgress = (RelativeLayout) getView().findViewById(R.id.progress);
		mProgressB = (RelativeLayout) getView().findViewById(R.id.progressB);
		mProgressC = (RelativeLayout) getView().findViewById(R.id.progressC);

		mDrugLayout = (RelativeLayout) getView().findViewById(R.id.drugLayout);
		mDrugitemLayout = (LinearLayout) getView().findViewById(R.id.drugitem);
		mDrugTopView = (TextView) getView().findViewById(R.id.drugtop);
		mDrugpic = (ImageView) getView().findViewById(R.id.drugpic);
		mWebview = (WebView) getView().findViewById(R.id.webview);
		// LOAD_NO_CACHE fetches the page from the network on each load; wide viewport plus
		// overview mode scale the page to the screen width.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);

		// mProgress becomes visible at each page start and invisible at each page finish.
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				toInvisibleProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgress.setVisibility(View.VISIBLE);
			}
		});

		// The page load and the JSON task run independently; the task touches only mProgressC and
		// the native views.
		mWebview.loadUrl(url);
		getJsonTask myTask = new getJsonTask();
		myTask.execute(jsonurl);
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// Example: mark 0 with three list entries shows the block and appends three rows; mark 1
		// hides it and builds no rows.
		if(mDrugpicMark == 1){
			mDrugLayout.setVisibility(View.GONE);
		}else{
			if (!TextUtils.isEmpty(mDrugTop)) {
				mDrugTopView.setText(mDrugTop);
			}
			// An empty mDrugpicUrl shows the loader drawable, as set in mOptions.
			ImageLoader.getInstance().displayImage(mDrugpicUrl, mDrugpic,
				mOptions);
			// Rows are appended to whatever mDrugitemLayout already holds.
			View[] ItemViewArray = new View[mDrugitem.size()];
			for (int i = 0; i < mDrugitem.size(); i++) {
				ItemView item = new ItemView();
				ItemViewArray[i] = item.mItemView;
				item.mTitle.setText(mDrugitem.get(i).title);
				item.mInfo.setText(mDrugitem.get(i).keyword);
				// Drugitem fields default to "", so equals never sees null, and only exactly "1"
				// shows the must marker.
				if (mDrugitem.get(i).bixu.equals("1")) {
					item.mMust.setVisibility(View.VISIBLE);
				}
				if (mDrugitem.get(i).jinji.equals("1")) {
					item.mItemPic.setImageResource(R.drawable.falseicon);
				}
				// "0" or an empty value selects the default grey. Any other value must be a colour string
				// Color.parseColor accepts, such as "#ff8800".
				if (mDrugitem.get(i).yanse.equals("0") || TextUtils.isEmpty(mDrugitem.get(i).yanse)) {
					item.mColor.setBackgroundColor(Color.parseColor("#dddddd"));
				} else {
					item.mColor.setBackgroundColor(Color
							.parseColor(mDrugitem.get(i).yanse));
				}
				mDrugitemLayout.addView(ItemViewArray[i]);
			}
			
			
			// mDrugItemNum starts at 0 from onPostExecute, so row i gets tag i; for example, three
			// items get tags 0, 1 and 2, which the listener uses as mDrugitem indexes.
			for (int i = 0; i < mDrugitem.size(); i++) {
				ItemViewArray[i].setTag(mDrugItemNum);
				mDrugItemNum++;
				ItemViewArray[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mDrugpicMark2 is read at click time, so a later parse that changes it
						// affects rows already built.
						if(mDrugpicMark2 == 0){
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage("上传" + mNum + "张小票，即刻赢取活动资格。");
							builder.setTitle("提示");
							builder.setNegativeButton("知道了",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}else{
							// The tag selects the item; mCollectMark is 1 only when its bixu is
							// "1", and it is passed on with the item's url and title.
							int n = (Integer) v.getTag();
							int mCollectMark = 0;
							if(mDrugitem.get(n).bixu.equals("1")){
								mCollectMark = 1;
							}
							Utils.openUrl(getActivity(), mDrugitem.get(n).url, "关联问症", mCollectMark, "0", mDrugitem.get(n).title,"");
						}
					}
				});
			}
		}
	}

	/**
	 * Inflates one info_item row with no parent and caches its child views; getActivity must be
	 * non-null when it is constructed.
	 */
	private class ItemView {
		public View mItemView;
		public View mColor;
		public ImageView mItemPic;
		public TextView mTitle;
		public TextView mInfo;
		public ImageView mMust;

		public ItemView() {
			mItemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.info_item, null);
			viewfinder();
		}

		public void viewfinder() {
			mColor = mItemView.findViewById(R.id.color);
			mItemPic = (ImageView) mItemView.findViewById(R.id.pic);
			mTitle = (TextView) mItemView.findViewById(R.id.title);
			mInfo = (TextView) mItemView.findViewById(R.id.info);
			mMust = (ImageView) mItemView.findViewById(R.id.must);
		}
	}

	// 药品类
	private class Drugitem {
		/**
		 * Every field starts as "", so a key missing from the JSON leaves an empty string rather
		 * than null.
		 */
		String title = "";
		String keyword = "";
		String yanse = "";
		String jinji = "";
		String bixu = "";
		String url = "";
	}

	/**
	 * Filled by parseJson and cleared by onPostExecute before each parse; setData and the click
	 * listeners index into it by position.
	 */
	private ArrayList<Drugitem> mDrugitem = new ArrayList<Drugitem>();

	/**
	 * 解析jsonObject数据
	 * 
	 * @param jsonStr
	 */
	private void parseJson(String jsonStr) {
		// All parsing shares one try, so a JSONException stops at the failing key; fields set
		// before it keep their new values and later ones keep their old values.
		try {
			JSONObject json = null;
			json = new JSONObject(jsonStr);
			if (json.has("list")) {
				// getString returns an array value as its JSON text, which JSONArray then parses
				// back.
				String list = json.getString("list");
				JSONArray item = new JSONArray(list);
				// Items are appended here; the task clears the held items before each parse.
				for (int k = 0; k < item.length(); k++) {
					JSONObject l = item.getJSONObject(k);
					Drugitem di = new Drugitem();
					if (l.has("title")) {
						di.title = l.getString("title");
					}
					if (l.has("keyword")) {
						di.keyword = l.getString("keyword");
					}
					if (l.has("yanse")) {
						di.yanse = l.getString("yanse");
					}
					if (l.has("jinji")) {
						di.jinji = l.getString("jinji");
					}
					if (l.has("bixu")) {
						di.bixu = l.getString("bixu");
					}
					if (l.has("url")) {
						di.url = l.getString("url");
					}
					mDrugitem.add(di);
				}
			}
			if(json.has("pic")){
				mDrugpicUrl = UtilsTool.getFinalPicUrl(json.getString("pic"));
			}
			if(json.has("mark")){
				// A value getInt cannot convert throws, ending the parse here.
				mDrugpicMark = json.getInt("mark");
			}
			if(json.has("top")){
				mDrugTop = json.getString("top");
			}
			if(json.has("mark2")){
				mDrugpicMark2 = json.getInt("mark2");
			}
			if(json.has("num")){
				mNum = json.getInt("num");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启线程获取JSON数据
	 * 
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The result is always null; onPostExecute reads the cache file named prefix plus
			// "infolist.json" instead.
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, mCacheFilePrefix + "infolist.json",
					getActivity());
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// A detached fragment has no activity, so all view work is skipped.
			if (getActivity() == null) {
				return;
			}
			// Clearing first keeps list indexes and row tags starting at 0 for this parse.
			mDrugitem.clear();
			mDrugItemNum = 0;
			parseJson(Utils.getContentFromCacheFile(mCacheFilePrefix + "infolist.json",
					getActivity()));
			setData();
			// mProgressC is hidden only after the rows are bound.
			mProgressC.setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so all instances share these; the last instance to run onActivityCreated sets them.
	 */
	private static RelativeLayout mProgress;
	private static RelativeLayout mProgressB;
	private static RelativeLayout mProgressC;

	@Override
	public void onStart() {
		super.onStart();

	}

	// 恢复时执行的方法
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called from onPageFinished; it acts on the shared static mProgress.
	 */
	public void toInvisibleProgress() {
		mProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called from MyFragment2 through a fresh instance; it works through the static field, so a
	 * prior onActivityCreated must have set mProgressB.
	 */
	public void toInvisibleProgressB() {
		mProgressB.setVisibility(View.INVISIBLE);
	}
}
