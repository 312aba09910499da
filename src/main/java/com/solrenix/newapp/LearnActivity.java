/*
 * Shows a list of function entries and a paged article feed, filling both first from JSON cached
 * in the app's files directory and then replacing them with fresh data from the server. onCreate
 * builds the views in init, draws the cached data in setAllLocalData and then calls
 * startAllDownload. That starts the function-list request and the first article request at the
 * same time. Each article page is downloaded to its own file, appended to mArticleItem and built
 * into rows from addArticleSrart onward. Scrolling to the bottom asks for the next page while
 * mPage has not passed mTopPage. The refresh bar stays until both the function side and the
 * article side report that they are done.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.solrenix.newapp.MyScrollView.OnScrollListener;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnActivity extends NetworkActivity {

	/**
	 * Footer loading row that setArticleData appends while more pages remain; the next page's
	 * onSuccess hides it rather than removing it from the layout.
	 */
	LoadView mLoaditem;
	private LinearLayout mFunctionLayout;
	private View mLineView;
	private LinearLayout mArticleLayout;
	private View mArrowView;
	private TextView mScore;
	private ProgressBar mRefreshBar;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mFunctionOptions;
	private DisplayImageOptions mOptions4;
	private MyScrollView mClerkScroll;
	/**
	 * Articles from the network, accumulated across pages; each page's items are appended and the
	 * list is never cleared, so list indexes match the click tags given to rows.
	 */
	private ArrayList<Article> mArticleItem = new ArrayList<Article>();
	/**
	 * Articles read once from the cached first-page file and shown until the first network page
	 * replaces them.
	 */
	private ArrayList<Article> mLocalArticleItem = new ArrayList<Article>();
	/**
	 * Next article page to request, starting at 1; only a successful response advances it, so a
	 * cancelled or failed page is requested again.
	 */
	private int mPage = 1;
	/**
	 * Total page count from the "totalpage" key; the default of 1 allows only the first page until
	 * a response says there are more.
	 */
	private int mTopPage = 1;
	/**
	 * False while an article request is running (set in onStart); success, failure and the cancel
	 * in onPause set it back to true, which stops onBottom from starting a second request in
	 * parallel.
	 */
	private Boolean getMoreMark = true;
	/**
	 * Set once the first network page has been drawn; until then, reaching the bottom loads
	 * nothing, even while cached rows are on screen.
	 */
	private Boolean mFirstMark = false;
	/**
	 * Index in mArticleItem of the first row not yet built; 0 means the article layout is cleared
	 * before building, which is how network rows replace the cached ones.
	 */
	private int addArticleSrart = 0;
	private String mVersion = "";
	private String mUserName = "";
	private HttpHandler mFunctionHandler;
	private HttpHandler mArticleHandler;
	private TextView mFinishText;
	/**
	 * Running tag counter for network rows; it starts at 0 and rises by one per built row, so it
	 * always equals the row's index in mArticleItem.
	 */
	private int mArticleItemNum = 0;
	private int mLocalArticleItemNum = 0;
	private ArrayList<Function> mFunctionItem = new ArrayList<Function>();
	private int mFunctionItemNum = 0;
	private ImageView mScanImage;
	/**
	 * Becomes true when the function request succeeds with JSON or fails; the refresh bar hides
	 * only when this and isArticlefinish are both true.
	 */
	private boolean isFunctionfinish=false;
	/**
	 * Becomes true only when an article page succeeds.
	 */
	private boolean isArticlefinish=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_learn);
		// 统计推送的打开率
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// init must run first because setAllLocalData writes into mScore and the layouts that init
		// looks up.
		init();
		setAllLocalData();
		startAllDownload();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning from another screen, fetches the function list again and the article page
		// at the current mPage; after earlier successes that is the next page not yet loaded, so
		// its rows are appended.
		startAllDownload();
	}

	@Override
	protected void onPause() {
		// 友盟统计
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancelling a running article request leaves mPage unchanged, and setting getMoreMark
		// back to true lets a later bottom scroll ask for the same page again.
		if (mArticleHandler != null) {
			mArticleHandler.cancel();
			getMoreMark = true;
		}
		if (mFunctionHandler != null) {
			mFunctionHandler.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	private void init() {
		// The stored "userid" value is sent as member_phone in both request URLs.
		SharedPreferences userinfo = this.getApplication()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		String userpwd = userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(this.getApplicationContext());
		mUserName = userid;
		// Options for function icons, picture article rows and cached image-only rows; when the
		// URI is empty or loading fails, the loader drawable is shown.
		mOptions = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.drawable.trp)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.loader)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.loader)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Same caching and decoding settings as mOptions but with a different empty or failed
		// placeholder; used only for image-only rows built from network data.
		mOptions4 = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.drawable.trp)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.learnloader)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.learnloader)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mFunctionLayout = (LinearLayout) findViewById(R.id.function_layout);
		mLineView = findViewById(R.id.line);
		mScore = (TextView) findViewById(R.id.score_text);
		mFinishText=(TextView) findViewById(R.id.finish_text);
		mScanImage=(ImageView) findViewById(R.id.scan_image);
		mScanImage.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(LearnActivity.this,
						CaptureActivity.class);
				// Request code 0; onActivityResult does not check the code and handles any OK
				// result as a scan.
				startActivityForResult(openCameraIntent, 0);
			}
		});
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mArrowView = findViewById(R.id.arrowView);
		mArticleLayout = (LinearLayout) findViewById(R.id.article_layout);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LearnActivity.this.finish();
			}
		});
		mClerkScroll = (MyScrollView) findViewById(R.id.content_scroll);
		mClerkScroll.getView();
		mClerkScroll.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onScroll(int direct) {
			}

			@Override
			public void onBottom() {
				// Loads more only after the first network page, when no request is running and
				// pages remain. With totalpage 3: after page 1, mPage is 2 and 3 >= 2 loads page
				// 2; after page 3, mPage is 4 and the check fails.
				if (mArticleLayout.getVisibility() == View.VISIBLE
						&& mTopPage >= mPage && getMoreMark && mFirstMark) {
					getArticlePage();
				}
			}
		});
	}

	private void startAllDownload() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		HttpUtils http = new HttpUtils();

		// The response is written to functiondownload.json in the files directory, and onSuccess
		// reads the body back from that file instead of from responseInfo.
		mFunctionHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example"
						+ "/wap/w.php?action=indexthird&version="
						+ mVersion + "&member_phone=" + mUserName,
				path + "/" + "functiondownload.json", LearnActivity.this,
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
						String v = Utils
								.getContentFromCacheFile(
										"functiondownload.json",
										getApplicationContext());
						// Only a body that parses as a JSON object or array is used. It becomes
						// the new function list, marks the function side done and is copied to
						// function.json, which setAllLocalData shows on the next launch.
						if (isJson(v)) {
							isFunctionfinish=true;
							parseFunctionJson(v);
							setFunctionData();
							if(isArticlefinish && isFunctionfinish){
								mRefreshBar.setVisibility(View.GONE);
							}							
							String path = getApplicationContext().getFilesDir()
									.getAbsolutePath();
							saveText(v, path, "function.json");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request still counts as finished, so the refresh bar can hide
						// once the article side is done.
						isFunctionfinish=true;
						if(isArticlefinish && isFunctionfinish){
							mRefreshBar.setVisibility(View.GONE);
						}

					}
				});

		// The article request runs independently of the function request; neither waits for the
		// other.
		getArticlePage();
	}

	/**
	 * Tries an object first and then an array, so "[1,2]" fails as an object but passes as an
	 * array, while plain text fails both and returns false.
	 */
	public boolean isJson(String value) {
		try {
			new JSONObject(value);
		} catch (JSONException e) {
			try {
				new JSONArray(value);
			} catch (JSONException e1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates the directory if needed and overwrites any existing file with the UTF-8 bytes of v.
	 * I/O errors are printed and not passed on, so the caller cannot tell whether the write
	 * succeeded.
	 */
	public void saveText(String v, String fileDirPath, String fileName) {
		String filePath = fileDirPath + "/" + fileName;
		Boolean isSdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File file = new File(fileDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(new File(filePath));
			os.write(new String(v).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭流
			if (os != null) {
				try {
					os.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Expects a top-level array. The list is cleared only after the text parses as one, so an
	 * empty or invalid cache keeps the previous entries. A bad element midway stops the loop and
	 * keeps the items parsed before it; missing keys keep the defaults "" and 0.
	 */
	private void parseFunctionJson(String v) {
		try {
			JSONArray functionarray = new JSONArray(v);
			mFunctionItem.clear();
			for (int i = 0; i < functionarray.length(); i++) {
				JSONObject j = functionarray.getJSONObject(i);
				Function item = new Function();
				if (j.has("title")) {
					item.title = j.getString("title");
				}
				if (j.has("subtitle")) {
					item.subtitle = j.getString("subtitle");
				}
				if (j.has("pic")) {
					item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
				}
				if (j.has("fraction")) {
					item.fraction = j.getInt("fraction");
				}
				if (j.has("point")) {
					item.point = j.getInt("point");
				}
				if (j.has("cat")) {
					item.cat = j.getString("cat");
				}
				if (j.has("url")) {
					item.url = j.getString("url");
				}
				mFunctionItem.add(item);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Rebuilds the section from scratch each time, putting the line view back first so it stays at
	 * the top above the entries.
	 */
	private void setFunctionData() {
		mFunctionLayout.removeAllViews();
		mFunctionLayout.addView(mLineView);
		View[] FunctionViewArray = new View[mFunctionItem.size()];
		for (int i = 0; i < mFunctionItem.size(); i++) {
			FunctionView item = new FunctionView();
			FunctionViewArray[i] = item.mFunctionView;
			item.mFunctionTitle.setText(mFunctionItem.get(i).title);
			item.mFunctionSubtitle.setText(mFunctionItem.get(i).subtitle);
			// A point of 0 hides the badge; any other value shows it with a plus sign, so 5 reads
			// "+5".
			if (mFunctionItem.get(i).point == 0) {
				item.mFunctionRedText.setVisibility(View.INVISIBLE);
			} else {
				item.mFunctionRedText.setVisibility(View.VISIBLE);
				item.mFunctionRedText.setText("+" + mFunctionItem.get(i).point);
			}
			// The red marker is shown when fraction is 0 and hidden otherwise.
			if (mFunctionItem.get(i).fraction == 0) {
				item.mFunctionRed.setVisibility(View.VISIBLE);
			} else {
				item.mFunctionRed.setVisibility(View.INVISIBLE);
			}
			try{
				ImageLoader.getInstance().displayImage(mFunctionItem.get(i).pic,
						item.mFunctionPic, mOptions);
			}
			catch(OutOfMemoryError e){
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("",
						item.mFunctionPic, mOptions);
			}
			mFunctionLayout.addView(FunctionViewArray[i]);
		}

		// Each view's tag equals its index in mFunctionItem, which the click handler uses to look
		// up its entry.
		mFunctionItemNum = 0;
		for (int i = 0; i < mFunctionItem.size(); i++) {
			FunctionViewArray[i].setTag(mFunctionItemNum);
			mFunctionItemNum = mFunctionItemNum + 1;
			FunctionViewArray[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int n = (Integer) v.getTag();
					ImageView red = (ImageView) v.findViewById(R.id.red);
					TextView redText = (TextView) v.findViewById(R.id.red_text);
					// Hides both markers on this view only; the next rebuild shows them again from
					// the data.
					if (red.getVisibility() == View.VISIBLE || redText.getVisibility() == View.VISIBLE) {
						red.setVisibility(View.GONE);
						redText.setVisibility(View.GONE);
					}
					// An entry with a URL opens it through Utils.openUrl; otherwise
					// ActivityActivity is started with the entry's cat and title.
					if (!TextUtils.isEmpty(mFunctionItem.get(n).url)) {
						Utils.openUrl(LearnActivity.this,
								mFunctionItem.get(n).url, mFunctionItem.get(n).title, 0, "0", mFunctionItem.get(n).subtitle, mFunctionItem.get(n).pic);
					} else {
						Intent it = new Intent(LearnActivity.this,
								ActivityActivity.class);
						it.putExtra("com.solrenix.app.activityactivity.cat",
								mFunctionItem.get(n).cat);
						it.putExtra("com.solrenix.app.activityactivity.title",
								mFunctionItem.get(n).title);
						LearnActivity.this.startActivity(it);
					}

				}
			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan (any result other than OK) is ignored; data is read only on success.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			Intent it = new Intent(LearnActivity.this,
					DrugsActivity.class);
			String num = bundle.getString("result");
			if (num.startsWith("solrenix://")) {
				num = num.substring("solrenix://".length(), num.length());
				Utils.openUrl(LearnActivity.this, num, "话术与技巧",
						0, "1", "", "");
			} else if (num.length() > 20) {
				Toast.makeText(getApplicationContext(), "非商品条码", Toast.LENGTH_SHORT)
						.show();
			} else {
				it.putExtra("com.solrenix.app.drugs.cid", num);
				startActivity(it);
			}
		}
	}

	/**
	 * Only page 1 is shown from cache, and the page 1 download writes that same file. The cached
	 * totalpage and score are also applied here, before any network response arrives.
	 */
	private void setAllLocalData() {
		String xueyaoarticle = Utils.getContentFromCacheFile(
				"xueyaoarticle1.json", getApplicationContext());
		parseLocalArticleJson(xueyaoarticle);
		setLocalArticleData();
		String functiondownload = Utils.getContentFromCacheFile(
				"function.json", getApplicationContext());
		// function.json is written only after a successful download that parses as JSON, so on a
		// first launch this draws just the line view.
		parseFunctionJson(functiondownload);
		setFunctionData();
	}

	private void getArticlePage() {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		HttpUtils http = new HttpUtils();

		// Each page is downloaded to its own file named by page number, so page 2 goes to
		// xueyaoarticle2.json, and onSuccess reads back that same file.
		mArticleHandler = Http.doApiDownloading(
				"https://api.pharmacy-app.example" + "/wap/w.php?action=xueyao&member_phone="
						+ mUserName + "&version=" + mVersion + "&page="
						+ mPage, path + "/" + "xueyaoarticle" + mPage + ".json",
				LearnActivity.this, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						getMoreMark = false;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String v = Utils.getContentFromCacheFile(
								"xueyaoarticle" + mPage + ".json",
								getApplicationContext());
						// From page 2 onward, hides the footer that the previous page appended.
						if (mPage > 1 && mLoaditem != null) {
							mLoaditem.mLoadView.setVisibility(View.GONE);
						}
						// Unlike the function path, the body is not checked with isJson; parse
						// errors are swallowed and only the items parsed before the error are
						// added.
						parseArticleJson(v);
						setArticleData();
						isArticlefinish = true;
						if (isArticlefinish && isFunctionfinish) {
							mRefreshBar.setVisibility(View.GONE);
						}
						// mPage is advanced only after setArticleData, because the footer check
						// there compares mTopPage with the page just loaded.
						mPage = mPage + 1;
						getMoreMark = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						getMoreMark = true;

					}
				});
	}

	/**
	 * Builds rows only for items from addArticleSrart onward. The array is sized to the whole
	 * list, but only those indexes are filled and used.
	 */
	private void setArticleData() {
		if (mArticleItem.size() != 0) {
			mArticleLayout.setVisibility(View.VISIBLE);
			View[] ArticleView = new View[mArticleItem.size()];
			// The first network page clears the layout, removing the cached rows drawn by
			// setLocalArticleData, and allows onBottom to load more.
			if (addArticleSrart == 0) {
				mArticleLayout.removeAllViews();
				mFirstMark = true;
			}
			for (int i = addArticleSrart; i < mArticleItem.size(); i++) {
				// The row type follows the data: only_pic "1" gives an image-only row; otherwise
				// pic "0" gives a text row (with a time when show_time is "1"), and any other pic
				// gives a picture row (with a title when show_time is not "1").
				if (mArticleItem.get(i).only_pic.equals("1")) {
					ArticleView4 item = new ArticleView4();
					ArticleView[i] = item.mArticleView4;
					try{
						ImageLoader.getInstance().displayImage(mArticleItem.get(i).pic,
								item.mArticle4Pic, mOptions4);
					}
					catch(OutOfMemoryError e){
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",
								item.mArticle4Pic, mOptions4);
					}
					if (mArticleItem.get(i).fraction == 0) {
						item.mArticle4Red.setVisibility(View.VISIBLE);
					} else {
						item.mArticle4Red.setVisibility(View.INVISIBLE);
					}
					if (mArticleItem.get(i).point.equals("0")) {
						item.mArticle4RedText.setVisibility(View.INVISIBLE);
					} else {
						item.mArticle4RedText.setVisibility(View.VISIBLE);
						item.mArticle4RedText
								.setText("+" + mArticleItem.get(i).point);
					}
					// The last item in the list shows view2 instead of view1.
					if (i == mArticleItem.size() - 1) {
						item.view1.setVisibility(View.GONE);
						item.view2.setVisibility(View.VISIBLE);
					} else {
						item.view1.setVisibility(View.VISIBLE);
						item.view2.setVisibility(View.GONE);
					}
					mArticleLayout.addView(ArticleView[i]);
				} else if (mArticleItem.get(i).pic.equals("0")) {
					if (mArticleItem.get(i).show_time.equals("1")) {
						ArticleView3 item = new ArticleView3();
						ArticleView[i] = item.mArticleView3;
						item.mArticle3Title.setText(mArticleItem.get(i).title
								.trim());
						item.mArticle3Time.setText(mArticleItem.get(i).time);
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle3Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Top.setVisibility(View.INVISIBLE);
						}
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle3Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Red.setVisibility(View.INVISIBLE);
						}
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle3RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle3RedText.setVisibility(View.VISIBLE);
							item.mArticle3RedText.setText("+"
									+ mArticleItem.get(i).point);
						}
						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						mArticleLayout.addView(ArticleView[i]);
					} else {
						ArticleView5 item = new ArticleView5();
						ArticleView[i] = item.mArticleView5;
						item.mArticle5Title.setText(mArticleItem.get(i).title
								.trim());
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle5Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Top.setVisibility(View.GONE);
						}
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle5Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Red.setVisibility(View.INVISIBLE);
						}
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle5RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle5RedText.setVisibility(View.VISIBLE);
							item.mArticle5RedText.setText("+"
									+ mArticleItem.get(i).point);
						}
						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						item.mUrl = mArticleItem.get(i).url;
						mArticleLayout.addView(ArticleView[i]);
					}
				} else {
					if (mArticleItem.get(i).show_time.equals("1")) {
						ArticleView1 item = new ArticleView1();
						ArticleView[i] = item.mArticleView1;
						try{
							ImageLoader.getInstance().displayImage(mArticleItem.get(i).pic,
									item.mArticle1Pic, mOptions);
						}
						catch(OutOfMemoryError e){
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle1Pic, mOptions);
						}
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle1Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Top.setVisibility(View.INVISIBLE);
						}
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle1Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Red.setVisibility(View.INVISIBLE);
						}
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle1RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle1RedText.setVisibility(View.VISIBLE);
							item.mArticle1RedText.setText("+"
									+ mArticleItem.get(i).point);
						}
						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						mArticleLayout.addView(ArticleView[i]);
					} else {
						ArticleView2 item = new ArticleView2();
						ArticleView[i] = item.mArticleView2;
						item.mArticle2Title.setText(mArticleItem.get(i).title
								.trim());
						try{
							ImageLoader.getInstance().displayImage(mArticleItem.get(i).pic,
									item.mArticle2Pic, mOptions);
						}
						catch(OutOfMemoryError e){
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle2Pic, mOptions);
						}
						if (mArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle2Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Top.setVisibility(View.GONE);
						}
						if (mArticleItem.get(i).fraction == 0) {
							item.mArticle2Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Red.setVisibility(View.INVISIBLE);
						}
						if (mArticleItem.get(i).point.equals("0")) {
							item.mArticle2RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle2RedText.setVisibility(View.VISIBLE);
							item.mArticle2RedText.setText("+"
									+ mArticleItem.get(i).point);
						}
						if (i == mArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						mArticleLayout.addView(ArticleView[i]);
					}
				}
			}

			// Tags start where the previous page stopped. For example, if page 1 built rows 0 to
			// 9, page 2 with 8 items gets tags 10 to 17, matching their indexes in mArticleItem.
			for (int i = addArticleSrart; i < mArticleItem.size(); i++) {
				ArticleView[i].setTag(mArticleItemNum);
				mArticleItemNum = mArticleItemNum + 1;
				ArticleView[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int n = (Integer) v.getTag();
						// Every row layout must contain views with the ids red and red_text,
						// because this handler casts them and hides both after a tap.
						ImageView red = (ImageView) v.findViewById(R.id.red);
						TextView redText = (TextView) v
								.findViewById(R.id.red_text);
						if (red.getVisibility() == View.VISIBLE || redText.getVisibility() == View.VISIBLE) {
							red.setVisibility(View.GONE);
							redText.setVisibility(View.GONE);
						}
						Utils.openUrl(LearnActivity.this, mArticleItem.get(n).url, mArticleItem.get(n).title,
								0, "0", mArticleItem.get(n).title, mArticleItem.get(n).pic);
					}
				});
				// Set to the list size on every pass of the loop, so after the loop the next page
				// builds only newly appended items.
				addArticleSrart = mArticleItem.size();
			}
			// A footer is added only while pages remain: with totalpage 3, one is added after
			// pages 1 and 2, and none after page 3.
			if (mTopPage > mPage) {
				mLoaditem = new LoadView();
				mArticleLayout.addView(mLoaditem.mLoadView);
				mLoaditem.mLoadView.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			// Reached only when no network articles have been loaded at all; the layout is hidden
			// and the finish text is shown.
			mArticleLayout.setVisibility(View.GONE);
			mFinishText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Items are appended to mArticleItem without clearing it. Each call also updates mTopPage and
	 * the score label when the keys are present.
	 */
	private void parseArticleJson(String v) {
		try {
		    JSONObject json = new JSONObject(v);
			JSONArray articleItemArray;

			if (json.has("totalpage")) {
				mTopPage = json.getInt("totalpage");
			}

			if (json.has("xuefen")) {
				String info = json.getString("xuefen");
				// The score is formatted by AddCommaUtil and then followed by the unit text.
				mScore.setText(AddCommaUtil.addComma(info)
						+ "学分");
			}

			if (json.has("detail")) {
				String info = json.getString("detail");
				// getString returns the JSON text whether "detail" holds an array or a string
				// containing one, so both forms parse here.
				articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();
					if (j.has("title")) {
						item.title = j.getString("title");
					}

					if (j.has("zhiding")) {
						item.zhiding = j.getString("zhiding");
					}

					if (j.has("only_pic")) {
						item.only_pic = j.getString("only_pic");
					}

					if (j.has("pic")) {
						// A pic of "0" is kept as is, as the marker for a text row; any other
						// value is resolved through UtilsTool.getFinalPicUrl.
						item.pic = j.getString("pic").equals("0") ? "0" : UtilsTool.getFinalPicUrl(j.getString("pic"));
					}
					
					if (j.has("url")) {
						item.url = j.getString("url");
					}

					if (j.has("fraction")) {
						item.fraction = j.getInt("fraction");
					}

					if (j.has("point")) {
						item.point = j.getString("point");
					}

					if (j.has("show_time")) {
						item.show_time = j.getString("show_time");
					}

					if (j.has("time")) {
						item.time = j.getString("time");
					}

					mArticleItem.add(item);
				}
			} 
		} catch (JSONException e) {
		}
	}

	/**
	 * Uses the same row rules as setArticleData, but all image loads use mOptions, no footer is
	 * added, and an empty list only hides the layout. It runs before any download, so
	 * addArticleSrart is 0 here.
	 */
	private void setLocalArticleData() {
		if (mLocalArticleItem.size() != 0) {
			mArticleLayout.setVisibility(View.VISIBLE);
			View[] ArticleView = new View[mLocalArticleItem.size()];
			for (int i = addArticleSrart; i < mLocalArticleItem.size(); i++) {
				if (mLocalArticleItem.get(i).only_pic.equals("1")) {
					ArticleView4 item = new ArticleView4();
					ArticleView[i] = item.mArticleView4;
					try{
						ImageLoader.getInstance().displayImage(mLocalArticleItem.get(i).pic,
								item.mArticle4Pic, mOptions);
					}
					catch(OutOfMemoryError e){
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",
								item.mArticle4Pic, mOptions);
					}
					if (mLocalArticleItem.get(i).fraction == 0) {
						item.mArticle4Red.setVisibility(View.VISIBLE);
					} else {
						item.mArticle4Red.setVisibility(View.INVISIBLE);
					}
					if (mLocalArticleItem.get(i).point.equals("0")) {
						item.mArticle4RedText.setVisibility(View.INVISIBLE);
					} else {
						item.mArticle4RedText.setVisibility(View.VISIBLE);
						item.mArticle4RedText.setText("+"
								+ mLocalArticleItem.get(i).point);
					}
					if (i == mLocalArticleItem.size() - 1) {
						item.view1.setVisibility(View.GONE);
						item.view2.setVisibility(View.VISIBLE);
					} else {
						item.view1.setVisibility(View.VISIBLE);
						item.view2.setVisibility(View.GONE);
					}
					mArticleLayout.addView(ArticleView[i]);
				} else if (mLocalArticleItem.get(i).pic.equals("0")) {
					if (mLocalArticleItem.get(i).show_time.equals("1")) {
						ArticleView3 item = new ArticleView3();
						ArticleView[i] = item.mArticleView3;
						item.mArticle3Title.setText(mLocalArticleItem.get(i).title
								.trim());
						item.mArticle3Time.setText(mLocalArticleItem.get(i).time);
						if (mLocalArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle3Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Top.setVisibility(View.INVISIBLE);
						}
						if (mLocalArticleItem.get(i).fraction == 0) {
							item.mArticle3Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle3Red.setVisibility(View.INVISIBLE);
						}
						if (mLocalArticleItem.get(i).point.equals("0")) {
							item.mArticle3RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle3RedText.setVisibility(View.VISIBLE);
							item.mArticle3RedText.setText("+"
									+ mLocalArticleItem.get(i).point);
						}
						if (i == mLocalArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						mArticleLayout.addView(ArticleView[i]);
					} else {
						ArticleView5 item = new ArticleView5();
						ArticleView[i] = item.mArticleView5;
						item.mArticle5Title.setText(mLocalArticleItem.get(i).title
								.trim());
						if (mLocalArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle5Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Top.setVisibility(View.GONE);
						}
						if (mLocalArticleItem.get(i).fraction == 0) {
							item.mArticle5Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle5Red.setVisibility(View.INVISIBLE);
						}
						if (mLocalArticleItem.get(i).point.equals("0")) {
							item.mArticle5RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle5RedText.setVisibility(View.VISIBLE);
							item.mArticle5RedText.setText("+"
									+ mLocalArticleItem.get(i).point);
						}
						if (i == mLocalArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						item.mUrl = mLocalArticleItem.get(i).url;
						mArticleLayout.addView(ArticleView[i]);
					}
				} else {
					if (mLocalArticleItem.get(i).show_time.equals("1")) {
						ArticleView1 item = new ArticleView1();
						ArticleView[i] = item.mArticleView1;
						try{
							ImageLoader.getInstance().displayImage(mLocalArticleItem.get(i).pic,
									item.mArticle1Pic, mOptions);
						}
						catch(OutOfMemoryError e){
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle1Pic, mOptions);
						}
						if (mLocalArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle1Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Top.setVisibility(View.INVISIBLE);
						}
						if (mLocalArticleItem.get(i).fraction == 0) {
							item.mArticle1Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle1Red.setVisibility(View.INVISIBLE);
						}
						if (mLocalArticleItem.get(i).point.equals("0")) {
							item.mArticle1RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle1RedText.setVisibility(View.VISIBLE);
							item.mArticle1RedText.setText("+"
									+ mLocalArticleItem.get(i).point);
						}
						if (i == mLocalArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						mArticleLayout.addView(ArticleView[i]);
					} else {
						ArticleView2 item = new ArticleView2();
						ArticleView[i] = item.mArticleView2;
						item.mArticle2Title.setText(mLocalArticleItem.get(i).title
								.trim());
						try{
							ImageLoader.getInstance().displayImage(mLocalArticleItem.get(i).pic,
									item.mArticle2Pic, mOptions);
						}
						catch(OutOfMemoryError e){
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									item.mArticle2Pic, mOptions);
						}
						if (mLocalArticleItem.get(i).zhiding.equals("1")) {
							item.mArticle2Top.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Top.setVisibility(View.GONE);
						}
						if (mLocalArticleItem.get(i).fraction == 0) {
							item.mArticle2Red.setVisibility(View.VISIBLE);
						} else {
							item.mArticle2Red.setVisibility(View.INVISIBLE);
						}
						if (mLocalArticleItem.get(i).point.equals("0")) {
							item.mArticle2RedText.setVisibility(View.INVISIBLE);
						} else {
							item.mArticle2RedText.setVisibility(View.VISIBLE);
							item.mArticle2RedText.setText("+"
									+ mLocalArticleItem.get(i).point);
						}
						if (i == mLocalArticleItem.size() - 1) {
							item.view1.setVisibility(View.GONE);
							item.view2.setVisibility(View.VISIBLE);
						} else {
							item.view1.setVisibility(View.VISIBLE);
							item.view2.setVisibility(View.GONE);
						}
						mArticleLayout.addView(ArticleView[i]);
					}
				}
			}
			// Tags count up from 0 in step with i, so each one is the row's index in
			// mLocalArticleItem.
			for (int i = addArticleSrart; i < mLocalArticleItem.size(); i++) {
				ArticleView[i].setTag(mLocalArticleItemNum);
				mLocalArticleItemNum = mLocalArticleItemNum + 1;
				ArticleView[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int n = (Integer) v.getTag();
						ImageView red = (ImageView) v.findViewById(R.id.red);
						TextView redText = (TextView) v
								.findViewById(R.id.red_text);
						if (red.getVisibility() == View.VISIBLE || redText.getVisibility() == View.VISIBLE) {
							red.setVisibility(View.GONE);
							redText.setVisibility(View.GONE);
						}
						Utils.openUrl(LearnActivity.this, mLocalArticleItem.get(n).url, mLocalArticleItem.get(n).title.trim(),
								0, "0", mLocalArticleItem.get(n).title, mLocalArticleItem.get(n).pic);
					}
				});

			}
			return;
		} else {
			mArticleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills mLocalArticleItem from cached text with the same rules as parseArticleJson. Cached
	 * text that is missing or invalid leaves the list empty, and setLocalArticleData then hides
	 * the article layout.
	 */
	private void parseLocalArticleJson(String v) {
		try {
		    JSONObject json = new JSONObject(v);
			JSONArray articleItemArray;

			if (json.has("totalpage")) {
				mTopPage = json.getInt("totalpage");
			}

			if (json.has("xuefen")) {
				String info = json.getString("xuefen");
				mScore.setText(AddCommaUtil.addComma(info)
						+ "学分");
			}

			if (json.has("detail")) {
				String info = json.getString("detail");
				articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();
					if (j.has("title")) {
						item.title = j.getString("title");
					}
					
					if (j.has("zhiding")) {
						item.zhiding = j.getString("zhiding");
					}

					if (j.has("only_pic")) {
						item.only_pic = j.getString("only_pic");
					}

					if (j.has("pic")) {
						item.pic = j.getString("pic").equals("0") ? "0" : UtilsTool.getFinalPicUrl(j.getString("pic"));
					}
					
					if (j.has("url")) {
						item.url = j.getString("url");
					}

					if (j.has("fraction")) {
						item.fraction = j.getInt("fraction");
					}

					if (j.has("point")) {
						item.point = j.getString("point");
					}

					if (j.has("show_time")) {
						item.show_time = j.getString("show_time");
					}

					if (j.has("time")) {
						item.time = j.getString("time");
					}

					mLocalArticleItem.add(item);
				}
			} 
		} catch (JSONException e) {
		}
	}

	
	/**
	 * Every string field defaults to "", so the equals checks in the row builders never receive
	 * null. A missing pic stays "", which is not "0", so the item gets a picture row showing the
	 * empty-URI placeholder.
	 */
	public class Article {
		public String title = "";
		public String zhiding = "";
		public String only_pic = "";
		public String pic = "";
		/**
		 * Defaults to 0, so an item without "fraction" shows the red marker.
		 */
		public int fraction;
		/**
		 * Kept as text and compared with "0"; unlike Function.point it is never read as an int.
		 */
		public String point = "";
		public String show_time = "";
		public String time = "";
		public String url = "";
	}

	/**
	 * Picture row with a time layout. Like the other holders, it inflates its layout with no
	 * parent when constructed, and the constructor looks up the child views at once.
	 */
	private class ArticleView1 {
		public ImageView mArticle1Pic;
		public TextView mArticle1Title;
		public TextView mArticle1Subtitle;
		public ImageView mArticle1Top;
		public ImageView mArticle1Red;
		public TextView mArticle1RedText;
		public View view1;
		public View view2;
		public View mArticleView1 = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.article_item_1, null);
		/**
		 * Not set by the row builders; clicks read the URL from the article list instead.
		 */
		public String mUrl;

		public ArticleView1() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle1Pic = (ImageView) mArticleView1.findViewById(R.id.pic);
			mArticle1Title = (TextView) mArticleView1.findViewById(R.id.title);
			mArticle1Subtitle = (TextView) mArticleView1
					.findViewById(R.id.subtitle);
			mArticle1Top = (ImageView) mArticleView1.findViewById(R.id.topimage);
			mArticle1Red = (ImageView) mArticleView1.findViewById(R.id.red);
			mArticle1RedText = (TextView) mArticleView1
					.findViewById(R.id.red_text);
			view1 = mArticleView1.findViewById(R.id.view1);
			view2 = mArticleView1.findViewById(R.id.view2);
		}
	}

	/**
	 * Picture row that shows the title and hides the top marker with GONE instead of INVISIBLE.
	 */
	private class ArticleView2 {
		public ImageView mArticle2Pic;
		public TextView mArticle2Title;
		public ImageView mArticle2Top;
		public ImageView mArticle2Red;
		public TextView mArticle2RedText;
		public View view1;
		public View view2;
		public View mArticleView2 = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.article_item_2, null);
		public String mUrl;

		public ArticleView2() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle2Pic = (ImageView) mArticleView2.findViewById(R.id.pic);
			mArticle2Title = (TextView) mArticleView2.findViewById(R.id.title);
			mArticle2Top = (ImageView) mArticleView2.findViewById(R.id.topimage);
			mArticle2Red = (ImageView) mArticleView2.findViewById(R.id.red);
			mArticle2RedText = (TextView) mArticleView2
					.findViewById(R.id.red_text);
			view1 = mArticleView2.findViewById(R.id.view1);
			view2 = mArticleView2.findViewById(R.id.view2);
		}
	}

	/**
	 * Text-only row that shows the article time.
	 */
	private class ArticleView3 {
		public TextView mArticle3Title;
		public TextView mArticle3Time;
		public ImageView mArticle3Top;
		public ImageView mArticle3Red;
		public TextView mArticle3RedText;
		public View view1;
		public View view2;
		public View mArticleView3 = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.article_item_3, null);
		public String mUrl;

		public ArticleView3() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle3Title = (TextView) mArticleView3.findViewById(R.id.title);
			// The time text goes into the view with id subtitle.
			mArticle3Time = (TextView) mArticleView3.findViewById(R.id.subtitle);
			mArticle3Top = (ImageView) mArticleView3.findViewById(R.id.topimage);
			mArticle3Red = (ImageView) mArticleView3.findViewById(R.id.red);
			mArticle3RedText = (TextView) mArticleView3
					.findViewById(R.id.red_text);
			view1 = mArticleView3.findViewById(R.id.view1);
			view2 = mArticleView3.findViewById(R.id.view2);
		}
	}

	/**
	 * Image-only row with no title.
	 */
	private class ArticleView4 {
		public ImageView mArticle4Pic;
		public ImageView mArticle4Red;
		public TextView mArticle4RedText;
		public View view1;
		public View view2;
		public View mArticleView4 = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.article_item_4, null);
		public String mUrl;

		public ArticleView4() {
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
	}

	/**
	 * Text-only row without a time; it is the only holder whose mUrl gets set.
	 */
	private class ArticleView5 {
		public ImageView mArticle5Top;
		public TextView mArticle5Title;
		public ImageView mArticle5Red;
		public TextView mArticle5RedText;
		public View view1;
		public View view2;
		public View mArticleView5 = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.article_item_5, null);
		public String mUrl;

		public ArticleView5() {
			viewfinder();
		}

		public void viewfinder() {
			mArticle5Red = (ImageView) mArticleView5.findViewById(R.id.red);
			mArticle5RedText = (TextView) mArticleView5
					.findViewById(R.id.red_text);
			mArticle5Title = (TextView) mArticleView5.findViewById(R.id.title);
			mArticle5Top = (ImageView) mArticleView5.findViewById(R.id.topimage);
			view1 = mArticleView5.findViewById(R.id.view1);
			view2 = mArticleView5.findViewById(R.id.view2);
		}
	}

	/**
	 * Footer row shown while another article page can be loaded; a new one is inflated for each
	 * page that has more after it.
	 */
	private class LoadView {
		public View mLoadView = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.loading_item, null);

		public LoadView() {

		}
	}

	
	/**
	 * One entry of the function section. point is parsed as an int here, and a fraction of 0 shows
	 * the red marker.
	 */
	public class Function {
		public String title = "";
		public String subtitle = "";
		public String pic = "";
		public String url = "";
		public int fraction;
		public int point;
		public String cat = "";
	}

	/**
	 * Holds one inflated function_item view and its child views, found once in the constructor.
	 */
	private class FunctionView {
		public ImageView mFunctionPic;
		public TextView mFunctionTitle;
		public TextView mFunctionSubtitle;
		public ImageView mFunctionRed;
		public TextView mFunctionRedText;
		public View mFunctionView = LayoutInflater.from(
				LearnActivity.this.getApplicationContext()).inflate(
				R.layout.function_item, null);

		public FunctionView() {
			viewfinder();
		}

		public void viewfinder() {
			mFunctionPic = (ImageView) mFunctionView.findViewById(R.id.pic);
			mFunctionTitle = (TextView) mFunctionView.findViewById(R.id.title);
			mFunctionSubtitle = (TextView) mFunctionView
					.findViewById(R.id.subtitle);
			mFunctionRed = (ImageView) mFunctionView.findViewById(R.id.red);
			mFunctionRedText = (TextView) mFunctionView
					.findViewById(R.id.red_text);
		}
	}

}
