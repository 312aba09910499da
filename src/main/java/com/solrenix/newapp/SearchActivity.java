/*
 * Runs an article search screen. Hot keywords are downloaded to a cache file and shown as up to
 * nine tappable tags. A typed or tapped keyword starts a paged search whose JSON response is saved
 * to a per-keyword cache file, read back, parsed into Article objects and rendered as rows in a
 * scrolling layout. Every new search empties the rows and resets the shared paging fields before
 * getArticleSearch runs, and reaching the bottom requests the next page with the same fields. A
 * sequence number drops responses of superseded requests, and tapping a row opens its link so
 * onActivityResult can later lower that row's point label.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.BorderScrollView;
import com.pellenia.view.BorderScrollView.OnBorderListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends NetworkActivity {

	/**
	 * Holds the result rows in display order, followed by a loading row when more pages remain;
	 * every new search empties it with removeAllViews.
	 */
	private LinearLayout mArticleSearchLayout;
	private ImageView mSearchRefresh;
	private ImageView mImgClear;
	private TextView mNoSearchText;
	private TextView mHotText;
	private EditText mSearchEdit;
	private ImageView solrenix_image;
	/**
	 * Scroll container around the results; its onBottom callback drives loading of further pages.
	 */
	private BorderScrollView mClerkScroll;
	private RelativeLayout mScreenLayout;
	private TextView mTag1, mTag2, mTag3, mTag4, mTag5, mTag6, mTag7, mTag8,
			mTag9;
	private LinearLayout mTagLayout;
	// 底部栏
	private TextView mSearch;
	private String mVersion = "";
	private String mUserName = "";
	private DisplayImageOptions mOptions;// 显示图片配置
	/**
	 * One slot per tag view mTag1 to mTag9, filled by parseTagJson and read by setTagString; its
	 * length caps how many hot keywords are used.
	 */
	String[] mTagString = new String[9];
	private String mSearchKey = "";
	/**
	 * Index in mArticleSearchItem of the first item not yet turned into a row;
	 * setArticleSearchData renders from here to the end and then moves it to the list size.
	 */
	private int addArticleSearchSrart = 0;
	/**
	 * Count of rows given a click listener so far. Each row's tag is this count, which matches the
	 * row's index in mArticleSearchItem because both start at zero with every new search.
	 */
	private int mArticleSearchItemNum = 0;// 文章个数
	/**
	 * Next page number to request; it starts at 1 and rises by one after each page that parses.
	 */
	private int mSearchPage = 1;
	/**
	 * Total page count from the last response's totalpage; together with mSearchPage it decides
	 * whether onBottom loads more and whether a loading row is added.
	 */
	private int mSearchTopPage = 1;
	/**
	 * False while a search request is open, so onBottom cannot start a second request for the same
	 * page.
	 */
	private Boolean getSearchMoreMark = true;
	private HttpHandler mSearchHandler;
	/**
	 * Raised on each request; a callback whose captured number differs from it belongs to an older
	 * request and is ignored.
	 */
	private int mSearchSeq = 0;
	private HttpHandler mTagHandler;
	/**
	 * Loading row appended after the last rendered page; onSuccess hides it when the next page
	 * arrives.
	 */
	LoadView mSearchLoaditem;
	private boolean isSearchFinish = false;// 是否刷新完毕
	/**
	 * All parsed articles of the current search across pages; each new search replaces it with a
	 * new list.
	 */
	private ArrayList<Article> mArticleSearchItem = new ArrayList<Article>();
	/**
	 * Row the user last tapped, kept so onActivityResult can update its point label.
	 */
	private View mActiveItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		// 获取用户名、用户密码
		SharedPreferences sp = getApplication().getSharedPreferences("userid",
				MODE_PRIVATE);
		// A missing user id gives an empty string, which is then sent as member_phone in both
		// request URLs.
		String userid = sp.getString("userid", "");
		sp.getString("userpwd", "");

		// 获取版本号
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		// Images are cached in memory and on disk and decoded as RGB_565, which uses half the
		// memory per pixel of ARGB_8888.
		DisplayImageOptions.Builder bulder = new DisplayImageOptions.Builder();
		bulder.cacheInMemory(true);
		bulder.cacheOnDisk(true);
		bulder.bitmapConfig(Bitmap.Config.RGB_565);
		mOptions = bulder.build();
		mHotText = (TextView) findViewById(R.id.hot_text);
		mTagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		mTag1 = (TextView) findViewById(R.id.tag_text_1);
		mTag2 = (TextView) findViewById(R.id.tag_text_2);
		mTag3 = (TextView) findViewById(R.id.tag_text_3);
		mTag4 = (TextView) findViewById(R.id.tag_text_4);
		mTag5 = (TextView) findViewById(R.id.tag_text_5);
		mTag6 = (TextView) findViewById(R.id.tag_text_6);
		mTag7 = (TextView) findViewById(R.id.tag_text_7);
		mTag8 = (TextView) findViewById(R.id.tag_text_8);
		mTag9 = (TextView) findViewById(R.id.tag_text_9);
		
		solrenix_image = (ImageView) findViewById(R.id.solrenix_image);
		
		// The logo URL itself names the local file: for a stored URL u the file read is
		// filesDir/u.jpg, and the image is loaded over the network only when that file is absent.
		String url = getSharedPreferences("ImagePageActivity", Context.MODE_PRIVATE).getString("logo_url", "");
		if (!TextUtils.isEmpty(url)) {// 如果本页IMG不为空，则显示
			String path = getApplicationContext().getFilesDir()
					.getAbsolutePath()
					+ "/" + url + ".jpg";
			File file = new File(path);
			if (file.exists()) {// 存在，不重新下载
				Bitmap bm = BitmapFactory.decodeFile(path);
				solrenix_image.setImageBitmap(bm);
			} else {
				try {
					ImageLoader.getInstance().displayImage(url, solrenix_image,
							mOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

									// The view tag holds the URI of the last image that finished
									// loading into it. The default drawable is put in place only
									// when the tag is empty or differs, so reloading the same URI
									// does not flash the placeholder.
									String tag = (String) view.getTag();
									if (TextUtils.isEmpty(tag)
											|| !tag.equals(imageUri)) {
										// 设置默认图片

										((ImageView) view)
												.setImageResource(R.drawable.solrenix);

									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// 失败时默认图片

									((ImageView) view)
											.setImageResource(R.drawable.solrenix);

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									// Recorded here so onLoadingStarted can recognize a repeat
									// load of this URI.
									view.setTag(imageUri);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				} catch (OutOfMemoryError e) {
					// On memory exhaustion the memory cache is emptied and the bundled logo is
					// shown instead.
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					solrenix_image.setImageResource(R.drawable.solrenix);

				}
			}
		} 
		
		// All nine tag listeners do the same thing with their own text: set the key, put it in the
		// edit box, clear rows and list, reset paging to page 1 and zero the counters, then search
		// and send an analytics event. Setting the edit text first fires the TextWatcher, which
		// hides mSearchRefresh; getArticleSearch runs afterwards and shows it again, so this order
		// keeps the spinner visible during the request.
		mTag1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag1.getText().toString();
				mSearchEdit.setText(mTag1.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag2.getText().toString();
				mSearchEdit.setText(mTag2.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag3.getText().toString();
				mSearchEdit.setText(mTag3.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag4.getText().toString();
				mSearchEdit.setText(mTag4.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag5.getText().toString();
				mSearchEdit.setText(mTag5.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}
		});
		mTag6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag6.getText().toString();
				mSearchEdit.setText(mTag6.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag7.getText().toString();
				mSearchEdit.setText(mTag7.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag8.getText().toString();
				mSearchEdit.setText(mTag8.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});
		mTag9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey = mTag9.getText().toString();
				mSearchEdit.setText(mTag9.getText().toString());
				mArticleSearchLayout.removeAllViews();
				mArticleSearchItem = new ArrayList<Article>();
				addArticleSearchSrart = 0;
				mSearchPage = 1;
				mSearchTopPage = 1;
				mArticleSearchItemNum = 0;
				getArticleSearch();
				sendSearchKeyToUmeng();
			}

		});

		mSearchRefresh = (ImageView) findViewById(R.id.searchrefresh_image);
		mImgClear = (ImageView) findViewById(R.id.imgClear);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {// 输入点击搜索链接
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Returning true consumes only the search action; other actions keep their
						// default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) mSearchEdit
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// An empty key only shows a toast; the rows and paging state of the
							// previous search stay as they were.
							mSearchKey = mSearchEdit.getText().toString();
							if (!TextUtils.isEmpty(mSearchKey)) {
								// Same reset as the tag listeners, so the search starts again from
								// page 1 with an empty list.
								mArticleSearchLayout.removeAllViews();
								mArticleSearchItem = new ArrayList<Article>();
								addArticleSearchSrart = 0;
								mSearchPage = 1;
								mSearchTopPage = 1;
								mArticleSearchItemNum = 0;

								getArticleSearch();
								sendSearchKeyToUmeng();
							} else {
								Toast.makeText(getApplicationContext(),
										"请输入搜索内容", Toast.LENGTH_SHORT).show();
							}
							flag = true;
						}
						return flag;
					}
				});
		mArticleSearchLayout = (LinearLayout) findViewById(R.id.article_search_layout);
		mNoSearchText = (TextView) findViewById(R.id.nosearch_text);
		mImgClear = (ImageView) findViewById(R.id.imgClear);
		// Clearing the text also fires the TextWatcher, which hides the result views and calls
		// showSearchTags to bring the hot tags back from the cache file.
		mImgClear.setOnClickListener(new OnClickListener() {// //清除按钮的点击效果
					@Override
					public void onClick(View v) {
						// The keyboard is raised first so the user can type a new key straight
						// away.
						UtilsTool.showDSoftKeyboard(SearchActivity.this,
								mSearchEdit);
						mSearchEdit.setText("");
						mImgClear.setVisibility(View.GONE);
						mArticleSearchLayout.setVisibility(View.GONE);
						mClerkScroll.setVisibility(View.GONE);
						mNoSearchText.setVisibility(View.GONE);
					}
				});

		mSearchEdit.addTextChangedListener(new TextWatcher() {// 检测搜索框里是否有字符输入
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Empty text returns to the tag screen: result views are hidden and tags
						// are reloaded from the cache file, while any text hides the tags. The
						// spinner is hidden in both cases, so a search must be started after
						// changing the text. This listener reads mClerkScroll, which is found
						// further down in onCreate, so no text change may happen before that
						// point.
						if ("".equals(mSearchEdit.getText().toString())) {
							mImgClear.setVisibility(View.GONE);
							mArticleSearchLayout.setVisibility(View.GONE);
							mClerkScroll.setVisibility(View.GONE);
							mNoSearchText.setVisibility(View.GONE);
							showSearchTags();
						} else {
							mImgClear.setVisibility(View.VISIBLE);
							mHotText.setVisibility(View.GONE);
							mTagLayout.setVisibility(View.GONE);
						}
						mSearchRefresh.setVisibility(View.GONE);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

		// 搜索结果滚动层
		mClerkScroll = (BorderScrollView) findViewById(R.id.content_scroll);
		mClerkScroll.getRootView();
		mClerkScroll.setOnBorderListener(new OnBorderListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// 加载更多
				if (getSearchMoreMark && mSearchTopPage >= mSearchPage) {
					getArticleSearch();
				}
			}
		});
		mScreenLayout = (RelativeLayout) findViewById(R.id.content_layout);
		mScreenLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeSoftKeyboard();
					break;
				case MotionEvent.ACTION_MOVE:
					closeSoftKeyboard();
					break;
				case MotionEvent.ACTION_UP:
					closeSoftKeyboard();
					break;
				}
				// Returning false leaves the event unconsumed, so children and scrolling still
				// receive it; the listener only closes the keyboard on down, move and up.
				return false;
			}

		});
		// 底部栏
		mSearch = (TextView) findViewById(R.id.tosearch_text);
		// The bottom-bar search text closes this screen; finish is overridden below to add a fade.
		mSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSoftKeyboard();
				finish();

			}
		});
		// Hot tags are fetched once per creation; the TextWatcher later re-reads the same cache
		// file whenever the box is emptied.
		startAllLoading();
		// 显示软键盘
		Utils.showSoftKeyboard(this, mSearchEdit);
	}

	/**
	 * 关闭软键盘。
	 */
	public void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	}

	// 触发下载执行动作
	private void startAllLoading() {
		String path = getFilesDir().getAbsolutePath();
		// Hot keywords are requested with the app version and user id. The download target is
		// searchtagdownload.json in the files directory, the same name showSearchTags reads.
		String searchTagUrl = "http://api.community.example/wap"
				+ "/w.php?action=get_hotkeys&version=" + mVersion
				+ "&member_phone=" + mUserName + "";
		mTagHandler = Http.doApiDownloading(searchTagUrl, path
				+ "/searchtagdownload.json", SearchActivity.this,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取热门搜索词汇
						showSearchTags();
					}

					// On failure nothing is shown here; tags appear later only if showSearchTags
					// finds parsable cache content when the box is emptied.
					@Override
					public void onFailure(
							com.lidroid.xutils.exception.HttpException error,
							String msg) {
					}
				});
	}

	private void showSearchTags() {
		// Text that parses as neither object nor array leaves the tag views unchanged. An object
		// passes isJson but is rejected by parseTagJson, after which setTagString redraws from the
		// values already in mTagString.
		String v = Utils.getContentFromCacheFile("searchtagdownload.json",
				getApplicationContext());
		if (isJson(v)) {
			parseTagJson(v);
			setTagString();
		}
	}

	// 向友盟发“搜索所有内容”的搜索词
	private void sendSearchKeyToUmeng() {
		// 保存搜索行为到友盟
		MobclickAgent.onEvent(getApplicationContext(), "searchAll",
				mSearchKey);
	}

	// 获取文章的搜索情况
	private void getArticleSearch() {
		// Blocks onBottom until this request ends; it is set back to true only in onFailure and
		// after a response that parses.
		getSearchMoreMark = false;
		// seq is captured per request so both callbacks can compare it with mSearchSeq.
		final int seq = ++mSearchSeq;
		mNoSearchText.setVisibility(View.GONE);
		mImgClear.setVisibility(View.GONE);
		mSearchRefresh.setVisibility(View.VISIBLE);
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// The key goes through Uri.encode so spaces, ampersands and non-ASCII text cannot break
		// the query; page is the current mSearchPage, which is raised only after this page parses.
		String searchKeyUrl = "http://api.community.example/wap"
				+ "/w.php?action=search_key&page=" + mSearchPage
				+ "&version=" + mVersion + "&member_phone=" + mUserName + "&"
				+ "key=" + Uri.encode(mSearchKey);
		// Each key has its own cache file named by getSearchCacheName, which the success callback
		// reads back.
		mSearchHandler = Http.doApiDownloading(searchKeyUrl, path + "/"
				+ getSearchCacheName(mSearchKey), SearchActivity.this,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (seq != mSearchSeq) {
							return;
						}
						// From page 2 on, the loading row added after the previous page is hidden
						// before the new rows are appended below it.
						if (mSearchPage > 1 && mSearchLoaditem != null) {
							mSearchLoaditem.mLoadView.setVisibility(View.GONE);
						}
						// The file is chosen by mSearchKey as it is when the response arrives.
						// Responses of earlier requests are dropped above, so this is the current
						// search.
						String v = Utils.getContentFromCacheFile(
								getSearchCacheName(mSearchKey), getApplicationContext());

						// When parsing fails or the keyword differs from the edit box, nothing
						// below runs: getSearchMoreMark stays false and mSearchPage is not raised.
						if (parseArticleSearchJson(v)) {
							// Runs before mSearchPage++ because setArticleSearchData compares
							// mSearchTopPage with the page just loaded when it decides on a
							// loading row.
							setArticleSearchData();
							mArticleSearchLayout.setVisibility(View.VISIBLE);
							mClerkScroll.setVisibility(View.VISIBLE);
							mSearchRefresh.setVisibility(View.GONE);
							mImgClear.setVisibility(View.VISIBLE);
							mSearchPage++;
							getSearchMoreMark = true;
							closeSoftKeyboard();

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure restores the clear button and reopens onBottom without changing
						// mSearchPage, so the next bottom event retries the same page.
						if (seq != mSearchSeq) {
							return;
						}
						mSearchRefresh.setVisibility(View.GONE);
						mImgClear.setVisibility(View.VISIBLE);
						getSearchMoreMark = true;
					}
				});
	}

	// 搜索结果缓存文件名
	private String getSearchCacheName(String key) {
		try {
			return "article" + URLEncoder.encode(key, "UTF-8") + ".json";
		} catch (UnsupportedEncodingException e) {
			// Fallback name from the key's hash, used only if UTF-8 encoding is reported
			// unsupported.
			return "article" + key.hashCode() + ".json";
		}
	}

	// 解析JSON数据
	private Boolean parseArticleSearchJson(String v) {
		Boolean b;
		try {
			// Any JSON error, such as text where fraction expects a number, makes the whole method
			// return false.
			JSONObject json = new JSONObject(v);// 初始化JSONObject
			// 获取等级和分数
			if (json.has("member_level")) {
				// Stored even when the response is then rejected for a keyword mismatch.
				Utils.saveUserLevel(json.getString("member_level"),
						getApplicationContext());
			}
			if (json.has("keyword")) {
				String keyword = json.getString("keyword");
				// A response whose keyword differs from the current edit box text is dropped
				// before any item is added, so rows for an old key never mix into a new search.
				if (!mSearchEdit.getText().toString().equals(keyword)) {
					return false;
				}
			}
			// 获得总页数
			if (json.has("totalpage")) {
				// Overwritten on every page, so the last response decides how far onBottom may go.
				mSearchTopPage = json.getInt("totalpage");
			}
			// 获得文章列表
			if (json.has("detail")) {
				// For a JSON array value getString returns its JSON text, so parsing it again
				// yields the same array.
				String info = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();

					if (j.has("title")) {// 文章标题
						item.title = j.getString("title");

					}
					if (j.has("zhiding")) {// 是否置顶
						item.zhiding = j.getString("zhiding");

					}
					if (j.has("only_pic")) {// 文章是否只有图片
						item.only_pic = j.getString("only_pic");

					}
					if (j.has("pic")) {// 文章缩略图
						item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));

					}
					if (j.has("url")) {// 文章链接

						item.url = Utils.getFinalUrl(j, getApplicationContext());
					}
					if (j.has("fraction")) {
						item.fraction = j.getInt("fraction");

					}
					if (j.has("people")) {
						item.people = j.getInt("people");

					}
					if (j.has("limittime")) {
						item.limittime = j.getInt("limittime");

					}
					// point is read only for items with a time limit or a people count; for others
					// it keeps the default "0", which hides the point label.
					if (item.limittime > 0 || item.people > 0) {
						if (j.has("point")) {
							item.point = j.getString("point");
						}
					}
					if (j.has("show_time")) {
						item.show_time = j.getString("show_time");

					}
					if (j.has("time")) {
						item.time = j.getString("time");

					}
					// Items are appended after earlier pages, so indices in this list keep growing
					// across pages.
					mArticleSearchItem.add(item);
				}

			}
			b = true;
		} catch (JSONException e) {
			b = false;
		}

		return b;
	}

	// 在页面中设置数据
	private void setArticleSearchData() {

		// An empty list shows the no-results text; a later page that adds nothing to a non-empty
		// list renders no new rows.
		if (mArticleSearchItem.size() != 0) {
			mArticleSearchLayout.setVisibility(View.VISIBLE);
			mClerkScroll.setVisibility(View.VISIBLE);
			// Sized to the whole list but filled only from addArticleSearchSrart onward; the
			// second loop reads the same range.
			View[] ArticleView = new View[mArticleSearchItem.size()];
			int i;
			// Layout follows the item fields: only_pic "1" gives ArticleView4. Otherwise pic other
			// than "0" gives ArticleView1 with show_time "1" or ArticleView2 without it, and pic
			// "0" gives ArticleView3 or ArticleView5 the same way. Since defaults are empty
			// strings, an item without only_pic and pic lands in the picture branch.
			for (i = addArticleSearchSrart; i < mArticleSearchItem.size(); i++) {
				if (mArticleSearchItem.get(i).only_pic.equals("1")) {
					ArticleView4 item = new ArticleView4();
					ArticleView[i] = item.mArticleView4;
					// 显示缩略图
					try {
						ImageLoader.getInstance().displayImage(
								mArticleSearchItem.get(i).pic, item.mArticle4Pic,
								mOptions);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",
								item.mArticle4Pic, mOptions);
					}

					// 获取该文章跳转链接
					item.mUrl = mArticleSearchItem.get(i).url;
					// 控制小红点是否显示
					if (mArticleSearchItem.get(i).fraction == 0) {
						item.mArticle4Red.setVisibility(View.VISIBLE);
					} else {
						item.mArticle4Red.setVisibility(View.INVISIBLE);
					}
					// 获取积分
					if (mArticleSearchItem.get(i).point.equals("0")) {
						item.mArticle4RedText.setVisibility(View.INVISIBLE);
					} else {
						item.mArticle4RedText.setVisibility(View.VISIBLE);
						item.mArticle4RedText.setText("+"
								+ mArticleSearchItem.get(i).point);
					}

					// view1 and view2 swap so that the row which is last at render time shows
					// view2.
					if (i == mArticleSearchItem.size() - 1) {
						item.view1.setVisibility(View.GONE);
						item.view2.setVisibility(View.VISIBLE);
					} else {
						item.view1.setVisibility(View.VISIBLE);
						item.view2.setVisibility(View.GONE);
					}

					mArticleSearchLayout.addView(ArticleView[i]);
				} else {
					if (!mArticleSearchItem.get(i).pic.equals("0")) {
						if (mArticleSearchItem.get(i).show_time.equals("1")) {
							ArticleView1 item = new ArticleView1();
							ArticleView[i] = item.mArticleView1;
							// 设置文章标题
							item.mArticle1Title.setText(mArticleSearchItem
									.get(i).title.trim());
							// 设置文章时间
							item.mArticle1Subtitle
									.setText(mArticleSearchItem.get(i).time);
							// 获取该文章跳转链接
							item.mUrl = mArticleSearchItem.get(i).url;
							// 显示缩略图
							try {
								ImageLoader.getInstance().displayImage(
										mArticleSearchItem.get(i).pic,
										item.mArticle1Pic, mOptions);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",
										item.mArticle1Pic, mOptions);
							}
							// 控制置顶是否显示
							if (mArticleSearchItem.get(i).zhiding.equals("1")) {
								item.mArticle1Top.setVisibility(View.VISIBLE);
							} else {
								item.mArticle1Top.setVisibility(View.INVISIBLE);
							}
							// 控制小红点是否显示
							if (mArticleSearchItem.get(i).fraction == 0) {
								item.mArticle1Red.setVisibility(View.VISIBLE);
							} else {
								item.mArticle1Red.setVisibility(View.INVISIBLE);
							}
							// 获取积分
							if (mArticleSearchItem.get(i).point.equals("0")) {
								item.mArticle1RedText
										.setVisibility(View.INVISIBLE);
							} else {
								item.mArticle1RedText
										.setVisibility(View.VISIBLE);
								item.mArticle1RedText.setText("+"
										+ mArticleSearchItem.get(i).point);
							}
							// 隐藏阴影
							if (i == mArticleSearchItem.size() - 1) {
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);
							} else {
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);
							}

							mArticleSearchLayout.addView(ArticleView[i]);
						} else {
							ArticleView2 item = new ArticleView2();
							ArticleView[i] = item.mArticleView2;
							// 设置文章标题
							item.mArticle2Title.setText(mArticleSearchItem
									.get(i).title.trim());

							// 显示缩略图
							try {
								ImageLoader.getInstance().displayImage(
										mArticleSearchItem.get(i).pic,
										item.mArticle2Pic, mOptions);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",
										item.mArticle2Pic, mOptions);
							}
							// 控制置顶是否显示
							if (mArticleSearchItem.get(i).zhiding.equals("1")) {
								item.mArticle2Top.setVisibility(View.VISIBLE);
							} else {
								item.mArticle2Top.setVisibility(View.GONE);
							}
							// 控制小红点是否显示
							if (mArticleSearchItem.get(i).fraction == 0) {
								item.mArticle2Red.setVisibility(View.VISIBLE);
							} else {
								item.mArticle2Red.setVisibility(View.INVISIBLE);
							}
							// 获取积分
							if (mArticleSearchItem.get(i).point.equals("0")) {
								item.mArticle2RedText
										.setVisibility(View.INVISIBLE);
							} else {
								item.mArticle2RedText
										.setVisibility(View.VISIBLE);
								item.mArticle2RedText.setText("+"
										+ mArticleSearchItem.get(i).point);
							}
							// 隐藏阴影
							if (i == mArticleSearchItem.size() - 1) {
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);
							} else {
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);
							}
							// 获取该文章跳转链接
							item.mUrl = mArticleSearchItem.get(i).url;
							mArticleSearchLayout.addView(ArticleView[i]);
						}
					} else {
						if (mArticleSearchItem.get(i).show_time.equals("1")) {
							ArticleView3 item = new ArticleView3();
							ArticleView[i] = item.mArticleView3;
							// 设置文章标题
							item.mArticle3Title.setText(mArticleSearchItem
									.get(i).title.trim());

							item.mArticle3Time
									.setText(mArticleSearchItem.get(i).time);
							// 控制置顶是否显示
							if (mArticleSearchItem.get(i).zhiding.equals("1")) {
								item.mArticle3Top.setVisibility(View.VISIBLE);
							} else {
								item.mArticle3Top.setVisibility(View.INVISIBLE);
							}
							// 控制小红点是否显示
							if (mArticleSearchItem.get(i).fraction == 0) {
								item.mArticle3Red.setVisibility(View.VISIBLE);
							} else {
								item.mArticle3Red.setVisibility(View.INVISIBLE);
							}
							// 获取积分
							if (mArticleSearchItem.get(i).point.equals("0")) {
								item.mArticle3RedText
										.setVisibility(View.INVISIBLE);
							} else {
								item.mArticle3RedText
										.setVisibility(View.VISIBLE);
								item.mArticle3RedText.setText("+"
										+ mArticleSearchItem.get(i).point);
							}
							// 隐藏阴影
							if (i == mArticleSearchItem.size() - 1) {
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);
							} else {
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);
							}

							// 获取该文章跳转链接
							item.mUrl = mArticleSearchItem.get(i).url;
							mArticleSearchLayout.addView(ArticleView[i]);
						} else {
							ArticleView5 item = new ArticleView5();
							ArticleView[i] = item.mArticleView5;
							// 设置文章标题
							item.mArticle5Title.setText(mArticleSearchItem
									.get(i).title.trim());
							// 控制置顶是否显示
							if (mArticleSearchItem.get(i).zhiding.equals("1")) {
								item.mArticle5Top.setVisibility(View.VISIBLE);
							} else {
								item.mArticle5Top.setVisibility(View.GONE);
							}
							// 控制小红点是否显示
							if (mArticleSearchItem.get(i).fraction == 0) {
								item.mArticle5Red.setVisibility(View.VISIBLE);
							} else {
								item.mArticle5Red.setVisibility(View.INVISIBLE);
							}
							// 获取积分
							if (mArticleSearchItem.get(i).point.equals("0")) {
								item.mArticle5RedText
										.setVisibility(View.INVISIBLE);
							} else {
								item.mArticle5RedText
										.setVisibility(View.VISIBLE);
								item.mArticle5RedText.setText("+"
										+ mArticleSearchItem.get(i).point);
							}
							// 隐藏阴影
							if (i == mArticleSearchItem.size() - 1) {
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);
							} else {
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);
							}

							// 获取该文章跳转链接
							item.mUrl = mArticleSearchItem.get(i).url;
							mArticleSearchLayout.addView(ArticleView[i]);
						}
					}
				}
			}
			// Tags come from mArticleSearchItemNum, which equals i here: with 10 items on page 1
			// the rows get 0 to 9 and page 2 continues at 10, so the click handler can index
			// mArticleSearchItem by tag.
			for (i = addArticleSearchSrart; i < mArticleSearchItem.size(); i++) {
				ArticleView[i].setTag(mArticleSearchItemNum);
				mArticleSearchItemNum++;
				ArticleView[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int n = (Integer) v.getTag();
						// Stored before the link opens so the result callback knows which row's
						// point label to change.
						mActiveItem = v;
						Utils.openUrlResult(SearchActivity.this,
								mArticleSearchItem.get(n).url, "", 0, "0",
								mArticleSearchItem.get(n).title,
								mArticleSearchItem.get(n).pic);

					}
				});
			}

			// Marks every current item as rendered so the next page starts after them.
			addArticleSearchSrart = mArticleSearchItem.size();
			// 是否加载“加载更多提示”
			if (mSearchTopPage > mSearchPage) {
				mSearchLoaditem = new LoadView();
				mArticleSearchLayout.addView(mSearchLoaditem.mLoadView);
				mSearchLoaditem.mLoadView.setVisibility(View.VISIBLE);
			}

		} else {
			mNoSearchText.setVisibility(View.VISIBLE);
			mArticleSearchLayout.setVisibility(View.VISIBLE);
			mClerkScroll.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * One search result. Defaults stand in for absent JSON fields, and the string flags are
	 * compared with "1" and "0" when a row layout is chosen.
	 */
	public class Article {
		public String page = "";// 页面
		public String title = "";// 文章标题
		public String zhiding = "";
		public String only_pic = "";
		/**
		 * Defaults to 1 so a missing fraction hides the red dot.
		 */
		public int fraction = 1;
		public String pic = "";// 缩略图
		/**
		 * Defaults to "0", which hides the point label.
		 */
		public String point = "0";// 积分
		public String show_time = "";
		public String time = "";
		public String url = "";// 默认跳转链接
		public int people = 0;
		public int limittime = 0;
	}

	/**
	 * Each ArticleViewN wrapper inflates its own layout and looks up its children once in
	 * viewfinder; inflating with a null parent means the root's layout parameters from the XML are
	 * not applied. This one holds picture, title, subtitle time, top mark and point label.
	 */
	private class ArticleView1 {
		public View mArticleView1;
		public ImageView mArticle1Pic;
		public TextView mArticle1Title;
		public ImageView mArticle1Top;
		public TextView mArticle1Subtitle;
		public ImageView mArticle1Red;
		public TextView mArticle1RedText;
		public String mUrl;
		public View view1, view2;

		public ArticleView1() {
			mArticleView1 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.article_item_1, null);
			viewfinder();
		}

		public void viewfinder() {
			mArticle1Pic = (ImageView) mArticleView1.findViewById(R.id.pic);
			mArticle1Title = (TextView) mArticleView1.findViewById(R.id.title);
			mArticle1Subtitle = (TextView) mArticleView1
					.findViewById(R.id.subtitle);
			mArticle1Top = (ImageView) mArticleView1
					.findViewById(R.id.topimage);
			mArticle1Red = (ImageView) mArticleView1.findViewById(R.id.red);
			mArticle1RedText = (TextView) mArticleView1
					.findViewById(R.id.red_text);
			view1 = mArticleView1.findViewById(R.id.view1);
			view2 = mArticleView1.findViewById(R.id.view2);
		}
	};

	/**
	 * Row with picture, title, top mark and point label but no time.
	 */
	private class ArticleView2 {
		public View mArticleView2;
		public ImageView mArticle2Pic;
		public TextView mArticle2Title;
		public ImageView mArticle2Top;
		public ImageView mArticle2Red;
		public TextView mArticle2RedText;
		public String mUrl;
		public View view1, view2;

		public ArticleView2() {
			mArticleView2 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.article_item_2, null);
			viewfinder();
		}

		public void viewfinder() {
			mArticle2Pic = (ImageView) mArticleView2.findViewById(R.id.pic);
			mArticle2Title = (TextView) mArticleView2.findViewById(R.id.title);
			mArticle2Top = (ImageView) mArticleView2
					.findViewById(R.id.topimage);
			mArticle2Red = (ImageView) mArticleView2.findViewById(R.id.red);
			mArticle2RedText = (TextView) mArticleView2
					.findViewById(R.id.red_text);
			view1 = mArticleView2.findViewById(R.id.view1);
			view2 = mArticleView2.findViewById(R.id.view2);
		}
	};

	/**
	 * Text row with title, time read from the subtitle id, top mark and point label.
	 */
	private class ArticleView3 {
		public View mArticleView3;
		public TextView mArticle3Title;
		public TextView mArticle3Time;
		public ImageView mArticle3Top;
		public ImageView mArticle3Red;
		public TextView mArticle3RedText;
		public String mUrl;
		public View view1, view2;

		public ArticleView3() {
			mArticleView3 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.article_item_3, null);
			viewfinder();
		}

		public void viewfinder() {
			mArticle3Title = (TextView) mArticleView3.findViewById(R.id.title);
			mArticle3Time = (TextView) mArticleView3
					.findViewById(R.id.subtitle);
			mArticle3Top = (ImageView) mArticleView3
					.findViewById(R.id.topimage);
			mArticle3Red = (ImageView) mArticleView3.findViewById(R.id.red);
			mArticle3RedText = (TextView) mArticleView3
					.findViewById(R.id.red_text);
			view1 = mArticleView3.findViewById(R.id.view1);
			view2 = mArticleView3.findViewById(R.id.view2);
		}
	};

	/**
	 * Picture-only row with no title or top mark.
	 */
	private class ArticleView4 {
		public View mArticleView4;
		public ImageView mArticle4Pic;
		public ImageView mArticle4Red;
		public TextView mArticle4RedText;
		public String mUrl;
		public View view1, view2;

		public ArticleView4() {
			mArticleView4 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.article_item_4, null);
			viewfinder();
		}

		public void viewfinder() {
			mArticle4Pic = (ImageView) mArticleView4.findViewById(R.id.pic);
			mArticle4Red = (ImageView) mArticleView4.findViewById(R.id.red);
			mArticle4RedText = (TextView) mArticleView4
					.findViewById(R.id.red_text);
			view1 = mArticleView4.findViewById(R.id.view1);
			view2 = mArticleView4.findViewById(R.id.view2);
		}
	};

	/**
	 * Text row with title, top mark and point label but no time.
	 */
	private class ArticleView5 {
		public View mArticleView5;
		public TextView mArticle5Title;
		public ImageView mArticle5Top;
		public ImageView mArticle5Red;
		public TextView mArticle5RedText;
		public String mUrl;
		public View view1, view2;

		public ArticleView5() {
			mArticleView5 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.article_item_5, null);
			viewfinder();
		}

		public void viewfinder() {
			mArticle5Red = (ImageView) mArticleView5.findViewById(R.id.red);
			mArticle5RedText = (TextView) mArticleView5
					.findViewById(R.id.red_text);
			mArticle5Title = (TextView) mArticleView5.findViewById(R.id.title);
			mArticle5Top = (ImageView) mArticleView5
					.findViewById(R.id.topimage);
			view1 = mArticleView5.findViewById(R.id.view1);
			view2 = mArticleView5.findViewById(R.id.view2);
		}
	};

	/**
	 * Loading row shown below the results while more pages remain.
	 */
	private class LoadView {
		public View mLoadView;

		public LoadView() {
			mLoadView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.loading_item, null);

		}
	};

	/**
	 * Expects a JSON array of objects with a name field; names are copied in order up to the nine
	 * slots, so 12 entries fill slots 0 to 8 and the rest are ignored. An entry without name stops
	 * the loop but keeps the names already copied. setTagString runs after this and decides
	 * mHotText visibility again.
	 */
	private void parseTagJson(String v) {
		try {
			JSONArray tag;
			tag = new JSONArray(v);
			if (tag.length() == 0) {
				mHotText.setVisibility(View.INVISIBLE);
			} else {
				mHotText.setVisibility(View.VISIBLE);
			}
			// 最多取与标签个数相同的热词
			for (int j = 0; j < tag.length() && j < mTagString.length; j++) {
				JSONObject k = tag.getJSONObject(j);
				mTagString[j] = k.getString("name");

			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Shows each tag whose slot holds text and makes empty slots INVISIBLE, so the row keeps its
	 * spacing. The tag block appears only when at least one tag has text and the edit box is
	 * empty, so a download finishing while the user types does not cover the results.
	 */
	private void setTagString() {
		Boolean get = false;
		if (!TextUtils.isEmpty(mTagString[0])) {
			get = true;
			mTag1.setVisibility(View.VISIBLE);
			mTag1.setText(mTagString[0]);

		} else {
			mTag1.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(mTagString[1])) {
			get = true;
			mTag2.setVisibility(View.VISIBLE);
			mTag2.setText(mTagString[1]);
		} else {
			mTag2.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(mTagString[2])) {
			get = true;
			mTag3.setVisibility(View.VISIBLE);
			mTag3.setText(mTagString[2]);
		} else {
			mTag3.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mTagString[3])) {
			get = true;
			mTag4.setVisibility(View.VISIBLE);
			mTag4.setText(mTagString[3]);
		} else {
			mTag4.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mTagString[4])) {
			get = true;
			mTag5.setVisibility(View.VISIBLE);
			mTag5.setText(mTagString[4]);
		} else {
			mTag5.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mTagString[5])) {
			get = true;
			mTag6.setVisibility(View.VISIBLE);
			mTag6.setText(mTagString[5]);
		} else {
			mTag6.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mTagString[6])) {
			get = true;
			mTag7.setVisibility(View.VISIBLE);
			mTag7.setText(mTagString[6]);
		} else {
			mTag7.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mTagString[7])) {
			get = true;
			mTag8.setVisibility(View.VISIBLE);
			mTag8.setText(mTagString[7]);
		} else {
			mTag8.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mTagString[8])) {
			get = true;
			mTag9.setVisibility(View.VISIBLE);
			mTag9.setText(mTagString[8]);
		} else {
			mTag9.setVisibility(View.INVISIBLE);
		}
		if (get && TextUtils.isEmpty(mSearchEdit.getText().toString())) {
			mHotText.setVisibility(View.VISIBLE);
			mTagLayout.setVisibility(View.VISIBLE);
		} else {
			mHotText.setVisibility(View.INVISIBLE);
			mTagLayout.setVisibility(View.INVISIBLE);

		}
	}

	// 判断返回的josn
	public static boolean isJson(String value) {
		// Accepts text that parses as a JSON object or, failing that, as an array; anything else
		// returns false.
		try {
			new JSONObject(value);
		} catch (JSONException e) {
			try {
				new JSONArray(value);
			} catch (JSONException e2) {
				return false;
			}
		}
		return true;
	}

	// 保存数据到本地
	public static void saveText(String text, String cacheFileDir, String name) {
		// Writes text as UTF-8 to cacheFileDir/name, creating the directory first and replacing
		// any file of that name. Errors are only printed, and the stream is flushed and closed in
		// finally whenever it was opened.
		String cacheFilePath = cacheFileDir + "/" + name;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否挂载了SDCard
		} else {
		}
		File dir = new File(cacheFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(new File(cacheFilePath));
			outputStream.write(new String(text).getBytes("UTF-8"));

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void finish() {

		super.finish();
		// Called right after super.finish so the fade replaces the default exit animation.
		overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request code 0, and only after a row has been tapped.
		if (requestCode == 0 && mActiveItem != null) {
			// Every row layout has a red_text view, so the lookup works for any row type.
			TextView red = (TextView) mActiveItem.findViewById(R.id.red_text);
			// resultCode is taken off the label's number: if Utils reads 5 from the label and
			// resultCode is 3 the label becomes +2, and with resultCode 5 or more it is hidden. A
			// label that is already hidden is left as it is.
			int point = Utils.getPointFromPointText(red.getText().toString())
					- resultCode;
			if (red.getVisibility() == View.VISIBLE) {
				if (point <= 0) {
					red.setVisibility(View.GONE);
				} else {
					red.setText("+" + String.valueOf(point));
				}
			}
		}
	}

}
