/*
 * Shows a drug's detail text as labelled sections. onCreateView picks the did or bcode query and
 * the cache prefix from the arguments. onActivityCreated binds the views, wires the arrow that
 * toggles the explanation, and runs getJsonTask. The task downloads JSON into a cache file in the
 * background, then on the main thread shows an empty-state view when the file is empty or starts
 * with "null"; otherwise it parses into mYpinfo and fills the sections through setData. Finally it
 * hides the progress overlay shared through MyFragment's static field.
 */
package com.solrenix.newapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenia.tool.SimpleHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment2 extends Fragment {

	private View contactsLayout;
	/**
	 * KEYID differs from MyFragment's key, but CID is the same string, so one bundle entry
	 * supplies bcode to both fragments.
	 */
	public static final String KEYID = "FRAGMENT2KEYID";
	public static final String CID = "FRAGMENTCID";
	private String mDid;
	private String mCode;
	private String mCacheFilePrefix;
	private String url;
	private TextView mNullinfo;
	private LinearLayout mItemLayout;
	private LinearLayout mSellingLayout;
	private TextView mSellingText;
	private LinearLayout mSymptomLayout;
	private TextView mSymptomText;
	private LinearLayout mActionLayout;
	private TextView mActionText;
	private LinearLayout mMutualLayout;
	private TextView mMutualText;
	private LinearLayout mBadLayout;
	private TextView mBadText;
	private LinearLayout mBanLayout;
	private TextView mBanText;
	private LinearLayout mFirmLayout;
	private TextView mFirmText;
	private LinearLayout mExplanationlLayout;
	private TextView mExplanationlText;
	private TextView mExplanationlInfo;
	private View mArrow;
	private String mName = "";

	/**
	 * Stores only "num"; onCreateView reads the KEYID and CID strings, which callers add for url
	 * to be set.
	 */
	public static MyFragment2 newInstance(int num) {
		MyFragment2 fragment = new MyFragment2();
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
		contactsLayout = inflater.inflate(R.layout.fragment_pager_2, container,
				false);

		// getArguments must be non-null; an absent key yields null, which the branches below test.
		Bundle data = getArguments();// 获得从activity中传递过来的值
		mDid = data.getString(KEYID);
		mCode = data.getString(CID);

		if (mDid != null) {
			// This one URL is the JSON source for getJsonTask; unlike MyFragment, no member_phone
			// is added.
			url = "http://api.drugguide.example/wap/w.php?action=get_drugdetail" + "&did=" + mDid;
			mCacheFilePrefix = mDid;
		}

		// Runs after the did branch, so bcode wins when both are given. mCacheFilePrefix is the cache file
		// prefix for "ypinfolist.json".
		if (mCode != null) {
			url = "http://api.drugguide.example/wap/w.php?action=get_drugdetail" + "&bcode=" + mCode;
			mCacheFilePrefix = mCode;
		}
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mNullinfo = (TextView) getView().findViewById(R.id.nullinfo);
		mItemLayout = (LinearLayout) getView().findViewById(R.id.itemlayout);
		mSellingLayout = (LinearLayout) getView().findViewById(R.id.selling);
		mSellingText = (TextView) getView().findViewById(R.id.sellingText);
		mSymptomLayout = (LinearLayout) getView().findViewById(R.id.symptom);
		mSymptomText = (TextView) getView().findViewById(R.id.symptomText);
		mActionLayout = (LinearLayout) getView().findViewById(R.id.action);
		mActionText = (TextView) getView().findViewById(R.id.actionText);
		mMutualLayout = (LinearLayout) getView().findViewById(R.id.mutual);
		mMutualText = (TextView) getView().findViewById(R.id.mutualText);
		mBadLayout = (LinearLayout) getView().findViewById(R.id.bad);
		mBadText = (TextView) getView().findViewById(R.id.badText);
		mBanLayout = (LinearLayout) getView().findViewById(R.id.ban);
		mBanText = (TextView) getView().findViewById(R.id.banText);
		mFirmLayout = (LinearLayout) getView().findViewById(R.id.firm);
		mFirmText = (TextView) getView().findViewById(R.id.firmText);
		mExplanationlLayout = (LinearLayout) getView().findViewById(
				R.id.explanationLayout);
		mExplanationlText = (TextView) getView()
				.findViewById(R.id.explanationText);
		mExplanationlInfo = (TextView) getView().findViewById(
				R.id.explanationInfo);
		mArrow = getView().findViewById(R.id.arrow);
		// Toggles between the two explanation views and swaps the arrow icon; setData puts the
		// same text in both, so only which one is visible changes here.
		mArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExplanationlInfo.getVisibility() == View.VISIBLE) {
					mExplanationlInfo.setVisibility(View.GONE);
					mExplanationlText.setVisibility(View.VISIBLE);
					mArrow.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.down));
				} else {
					mExplanationlInfo.setVisibility(View.VISIBLE);
					mExplanationlText.setVisibility(View.GONE);
					mArrow.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.up));
				}
			}
		});

		getJsonTask myTask = new getJsonTask();
		myTask.execute(url);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a key absent from the JSON hides its section;
	 * a hidden section is never shown again here.
	 */
	public void setData() {
		
		if (!TextUtils.isEmpty(mYpinfo.tongyong)) {
			// The title view is looked up in the activity rather than this fragment, so
			// findViewById returns null if the activity layout lacks titlename.
			TextView title = (TextView) getActivity().findViewById(R.id.titlename);
			title.setText(mYpinfo.tongyong);
		}
		if (!TextUtils.isEmpty(mYpinfo.keywords)) {
			mSellingText.setText(mYpinfo.keywords);
		}else{
			mSellingLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.shiying)) {
			mSymptomText.setText(mYpinfo.shiying);
		}else{
			mSymptomLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.yaoli)) {
			mActionText.setText(mYpinfo.yaoli);
		}else{
			mActionLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.xianghu)) {
			mMutualText.setText(mYpinfo.xianghu);
		}else{
			mMutualLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.buliang)) {
			mBadText.setText(mYpinfo.buliang);
		}else{
			mBadLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.jinji)) {
			mBanText.setText(mYpinfo.jinji);
		}else{
			mBanLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.changshang)) {
			mFirmText.setText(mYpinfo.changshang);
		}else{
			mFirmLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mYpinfo.shuomingshu)) {
			// m holds two characters, a backslash and n; text such as Take 1 followed by a literal
			// backslash-n and then "daily" becomes two lines.
			String m = "\\n";
			String n = "\n" ;
			String str = mYpinfo.shuomingshu.replace(m, n);//将\\n替换为\n
			mExplanationlText.setText(str);
			mExplanationlInfo.setText(str);
		}else{
			mExplanationlLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fields start null and only parseJson sets them; because one instance is reused, a key
	 * missing from a later reply keeps the earlier value.
	 */
	public class Ypinfo {
		public String id;
		public String keywords;
		public String shiying;
		public String yaoli;
		public String buliang;
		public String xianghu;
		public String jinji;
		public String tongyong;
		public String changshang;
		public String shuomingshu;
	}

	private Ypinfo mYpinfo = new Ypinfo();

	/**
	 * Each key is copied only when present; a JSONException logs the error and leaves the
	 * remaining fields unchanged.
	 */
	public void parseJson(String jsonStr) {
		try {

			JSONObject json = null;
			json = new JSONObject(jsonStr);
			if (json.has("id")) {
				mYpinfo.id = json.getString("id");
			}
			if (json.has("keywords")) {
				mYpinfo.keywords = json.getString("keywords");
			}
			if (json.has("shiying")) {
				mYpinfo.shiying = json.getString("shiying");
			}
			if (json.has("yaoli")) {
				mYpinfo.yaoli = json.getString("yaoli");
			}
			if (json.has("buliang")) {
				mYpinfo.buliang = json.getString("buliang");
			}
			if (json.has("xianghu")) {
				mYpinfo.xianghu = json.getString("xianghu");
			}
			if (json.has("jinji")) {
				mYpinfo.jinji = json.getString("jinji");
			}
			if (json.has("changshang")) {
				mYpinfo.changshang = json.getString("changshang");
			}
			if (json.has("tongyong")) {
				mYpinfo.tongyong = json.getString("tongyong");
			}
			if (json.has("shuomingshu")) {
				mYpinfo.shuomingshu = json.getString("shuomingshu");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启线程获取数据
	 * 
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Saves the response to the cache file; the returned null is ignored, and
			// onPostExecute reads the file.
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, mCacheFilePrefix + "ypinfolist.json",
					getActivity());
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all view work once the fragment is detached and has no activity.
			if (getActivity() == null) {
				return;
			}
			String json = Utils.getContentFromCacheFile(mCacheFilePrefix + "ypinfolist.json",
					getActivity());
			// An empty file is treated as no data, and a body starting with "null" is handled the
			// same way in the else branch below.
			if (json.length() == 0) {
				mNullinfo.setVisibility(View.VISIBLE);
				mItemLayout.setVisibility(View.GONE);
			} else {
				if (!json.startsWith("null")) {
					parseJson(Utils.getContentFromCacheFile(mCacheFilePrefix
							+ "ypinfolist.json", getActivity()));
					mNullinfo.setVisibility(View.GONE);
					mItemLayout.setVisibility(View.VISIBLE);
					setData();
				}else{
					mNullinfo.setVisibility(View.VISIBLE);
					mItemLayout.setVisibility(View.GONE);
				}
			}
			
			// A new MyFragment is created only to call toInvisibleProgressB; the field is static,
			// so this hides the view held by the last MyFragment that ran onActivityCreated.
			MyFragment f1 = new MyFragment();
			f1.toInvisibleProgressB();
		}
	}
}
