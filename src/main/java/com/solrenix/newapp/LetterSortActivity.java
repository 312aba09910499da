/*
 * Shows a searchable, letter-indexed list of either bank names or store names, chosen by a boolean
 * intent extra from the card screen. onCreate reads the extras and parses any passed-in bank JSON,
 * then init builds the views. Each source list is turned into SortModel rows by filledData or
 * filledStringData, sorted with PinyinComparator and handed to SortAdapter. When no data came in,
 * a loading dialog shows and the side bar hides until a download parses; in store mode the list is
 * also re-downloaded on every start. Typing, the search button and the keyboard search action all
 * narrow the list through filterData, which always reads from SourceDateList.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetterSortActivity extends NetworkActivity {

	/**
	 * Store rows parsed from the server JSON; parseStoreJson clears it before each parse so
	 * repeated downloads don't stack duplicates.
	 */
	private ArrayList<Store> mStoreList = new ArrayList<Store>();
	private ArrayList<String> mBankList = new ArrayList<String>();// 银行名称列表
	private ArrayList<String> mList;
	private PullToRefreshListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private EditText et_search;
	private ImageView iv_clear;
	private TextView tv_search;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full sorted list behind the adapter; it is replaced after each successful parse, and
	 * filterData narrows from it.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	protected static final String SELECT_STR = "com.solrenix.newapp.LetterSortActivity.select_str";
	protected static final int RESULT_CODE = 1111;
	// 返回箭头
	private View mArrowView;
	public static final String TITTLE_NAME = "com.solrenix.app.newmember1activity.tittle_name";

	private String tittleName = "";
	/**
	 * Handle of the running store request; downLoadStoreData cancels it before starting a new one,
	 * so only one store request is live at a time.
	 */
	private HttpHandler mGetStoreHandler;
	private String mStoreDataStr;
	private String userid = "";
	private String mVersion = "";
	/**
	 * True when opened from the card screen, in which case the list shows bank names instead of
	 * stores; getBooleanExtra defaults to false.
	 */
	private Boolean mFrom_CardActivity;
	/**
	 * Bank JSON, either passed in by the intent or set from the latest bank download response.
	 */
	private String mBankDataStr = "";
	private HttpHandler mBankHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_letter_sort);
		SharedPreferences preference = getSharedPreferences("userid",
				Context.MODE_PRIVATE);
		userid = preference.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		et_search = (EditText) findViewById(R.id.et_search);
		mFrom_CardActivity = getIntent().getBooleanExtra(
				"com.solrenix.newapp.CardActivity.from_cardactivity", false);
		// Bank JSON is parsed here, before init, so that init's first filledStringData call
		// already sees the bank names.
		if (mFrom_CardActivity) {
			et_search.setHint("银行名称");
			mBankDataStr = getIntent().getStringExtra(
					"com.solrenix.newapp.CardActivity.bank_data");
			// 传入的是银行列表接口返回的数据，用parseBankJson解析
			if (!TextUtils.isEmpty(mBankDataStr)) {
				System.out.println("mBankDataStrmBankDataStr" + mBankDataStr);
				parseBankJson(mBankDataStr);
			}

		}
		// Store data is read in both modes but only used when not coming from the card screen.
		mStoreDataStr = getIntent().getStringExtra(
				"com.solrenix.app.customerActivity.store_data");
		tittleName = getIntent().getStringExtra(TITTLE_NAME);
		// init must run last, since it depends on userid, mVersion, the parsed bank list and
		// tittleName set above.
		init();
	}

	private void init() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		TextView mTitlename = (TextView) findViewById(R.id.titlename);
		mTitlename.setText(tittleName);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LetterSortActivity.this.finish();
			}

		});

		// This listener only fires on touch, after init has assigned adapter further down. A
		// position of -1 leaves the list where it is; otherwise the inner ListView is selected one
		// row past the adapter position.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				closeKoard(getApplicationContext());
				int position = adapter.getPositionForSection(s.charAt(0));

				if (position != -1) {
					ListView mListView = sortListView.getRefreshableView();
					mListView.setSelection(position + 1);
				}

			}
		});

		sortListView = (PullToRefreshListView) findViewById(R.id.listview);
		sortListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// 根据a-z进行排序源数据

		if (mFrom_CardActivity) {
			SourceDateList = filledStringData(mBankList);

		} else {
			SourceDateList = filledData(mStoreList);

		}

		// Sorting groups rows by their sort letter before the adapter first sees them.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.getRefreshableView().getLastVisiblePosition();

		iv_clear = (ImageView) findViewById(R.id.imgClear);
		tv_search = (TextView) findViewById(R.id.tv_search);

		closeKoard(getApplicationContext());
		// 输入框清空时恢复原来的列表
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入框有内容时显示清除按钮，为空时隐藏并恢复原来的列表
				if (!TextUtils.isEmpty(et_search.getText().toString().trim()
						.replace(" ", ""))) {
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					iv_clear.setVisibility(View.GONE);
					filterData(s.toString());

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

		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the full list.
				et_search.setText("");
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spaces are removed anywhere in the key, so 'ab c' searches for 'abc'.
				String searchKey = et_search.getText().toString().trim()
						.replace(" ", "");
				if (!TextUtils.isEmpty(searchKey)) {
					closeKoard(getApplication());
					filterData(searchKey.toString());
				} else {
					Toast.makeText(getApplicationContext(), "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled and consumed by returning true;
				// other actions return false so default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘

					((InputMethodManager) et_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					String searchKey = et_search.getText().toString().trim()
							.replace(" ", "");
					if (!TextUtils.isEmpty(searchKey)) {
						filterData(searchKey.toString());
					} else {
						Toast.makeText(getApplicationContext(), "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
		// Bank mode downloads only when nothing was passed in. Store mode shows cached data at
		// once if it is JSON and still refreshes from the network.
		if (mFrom_CardActivity) {
			if (TextUtils.isEmpty(mBankDataStr)) {
				// 第一次进来的时候没有数据，先弹出loadinnDialog,当从网络请求到数据之后，更新dialog
				LoadingDialog.newInstance(this).show(false, true);
				// The sidebar stays hidden until a download parses successfully.
				sideBar.setVisibility(View.GONE);
				downLoadBankData();
			}
		} else {
			if (TextUtils.isEmpty(mStoreDataStr)) {
				// 第一次进来的时候没有数据，先弹出loadinnDialog,当从网络请求到数据之后，更新dialog
				LoadingDialog.newInstance(this).show(false, true);
				sideBar.setVisibility(View.GONE);
			} else if (MainActivityNew.isJson(mStoreDataStr)) {
				parseStoreJson(mStoreDataStr);
				SourceDateList = filledData(mStoreList);
				Collections.sort(SourceDateList, pinyinComparator);
				adapter.updateListView(SourceDateList);
			}
			downLoadStoreData();
		}

	}

	// 关闭键盘
	public void closeKoard(Context context) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param mstoreList
	 * @return
	 */
	private List<SortModel> filledData(ArrayList<Store> mstoreList) {
		// Each store becomes one SortModel with its name and id. The sort letter is the first
		// character of getSelling(name), uppercased; it is kept when it is A to Z and replaced by
		// '#' otherwise, so a spelling that begins with '7' goes under '#'.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < mstoreList.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(mstoreList.get(i).store_name);
			sortModel.setID(mstoreList.get(i).store_id);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(mstoreList.get(i).store_name);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param mstoreList
	 * @return
	 */
	private List<SortModel> filledStringData(ArrayList<String> mstoreList) {
		// Same steps as filledData, for plain bank names, which carry no id.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < mstoreList.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(mstoreList.get(i));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(mstoreList.get(i));
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Holder for one store row; the fields default to empty strings, so entries missing a key
	 * still have non-null values.
	 */
	public class Store {
		public Store() {
		}

		public String store_name = "";
		public String store_id = "";

	}

	// 网络请求门店
	private void downLoadStoreData() {
		if (mGetStoreHandler != null) {
			mGetStoreHandler.cancel();
		}
		mGetStoreHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/zhyf.php?action=getstoreList&member_phone="
						+ userid + "&version=" + mVersion, "", this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// Appending "" turns a null result into the string "null" rather than a
						// null reference.
						String newStoreJsonDataString = arg0.result + "";
						// Only a response that passes isJson and parses replaces the list, hides
						// the dialog and reveals the side bar; otherwise the current list stays as
						// it is.
						if (MainActivityNew.isJson(newStoreJsonDataString)
								&& parseStoreJson(newStoreJsonDataString)) {
							SourceDateList = filledData(mStoreList);
							Collections.sort(SourceDateList, pinyinComparator);
							adapter.updateListView(SourceDateList);
							LoadingDialog.hides();
							sideBar.setVisibility(View.VISIBLE);

						}

						cancelHandler(mGetStoreHandler);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						cancelHandler(mGetStoreHandler);

						// On failure the dialog hides, but the side bar keeps its state and stays
						// hidden if no data was ever shown.
						LoadingDialog.hides();

					}

				});
	}

	private boolean parseStoreJson(String json) {

		// Because the list is cleared first, a failed parse can leave it empty or holding only the
		// entries read before the error.
		if (mStoreList.size() > 0) {
			mStoreList.clear();

		}
		try {
			JSONObject storeJson = new JSONObject(json);
			if (storeJson.has("store_name")) {

				storeJson.getString("store_name");
			}
			if (storeJson.has("store_id")) {
				storeJson.getString("store_id");

			}

			// The value under "storeList" is read as a string and parsed again as an array. A
			// response without that key still returns true with an empty list.
			if (storeJson.has("storeList")) {

				String teacherList = storeJson.getString("storeList");

				JSONArray jsonArray = new JSONArray(teacherList);

				// The loop runs until i reaches the array length; entries lacking store_name or
				// store_id keep the empty defaults.
				for (int i = 0;; i++) {
					if (i < jsonArray.length()) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Store mStore = new Store();

						if (jsonObject.has("store_name")) {
							mStore.store_name = jsonObject
									.getString("store_name");
						}
						if (jsonObject.has("store_id")) {

							mStore.store_id = jsonObject.getString("store_id");
						}

						mStoreList.add(mStore);

					} else {
						break;
					}
				}
			}

			return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException.
		return false;
	}

	private boolean parseBankJson(String data) {
		// Expects a top-level JSON array of bank names. It returns false only when a JSONException
		// is thrown, leaving any names added before the error.
		if (mBankList.size() > 0) {
			mBankList.clear();

		}
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0;; i++) {
				if (i < jsonArray.length()) {
					String bankName = jsonArray.getString(i);
					mBankList.add(bankName);
				} else {
					break;
				}

			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter shows SourceDateList itself. Otherwise a row is kept when its name
		// contains the filter or getSelling(name) starts with it, both case-sensitive; filter 'gs'
		// keeps a row whose getSelling result begins with 'gs'.
		if (TextUtils.isEmpty(filterStr)) {

			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Rows are sorted again so the filtered list keeps the letter grouping the side bar jumps
		// by.
		adapter.updateListView(filterDateList);
	}

	@Override
	public void finish() {

		super.finish();
		// The keyboard is hidden after super.finish(), using the search field's window token.
		closeKoard(getApplicationContext());
	}

	private void downLoadBankData() {

		if (mBankHandler != null) {
			mBankHandler.cancel();
		}
		// Mirrors downLoadStoreData for the bank name list; the raw response is kept in
		// mBankDataStr even when it fails to parse.
		mBankHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example/wap/w.php?action=bankNameList&member_phone="
						+ userid + "&version=" + mVersion, "", this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						mBankDataStr = arg0.result + "";
						if (MainActivityNew.isJson(mBankDataStr)
								&& parseBankJson(mBankDataStr)) {

							SourceDateList = filledStringData(mBankList);
							Collections.sort(SourceDateList, pinyinComparator);
							adapter.updateListView(SourceDateList);
							LoadingDialog.hides();
							sideBar.setVisibility(View.VISIBLE);
						}

						cancelHandler(mBankHandler);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelHandler(mBankHandler);

						LoadingDialog.hides();

					}
				});
	}

}
