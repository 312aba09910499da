/*
 * Shows the user's collected articles as a paged list. Rows come first from the cached file
 * collection1.json and then from the collectlist API, which is requested one page at a time. Page
 * 1 is requested when the host activity is created. Each later page is requested when the list is
 * scrolled to its last row while mRefresh allows it and mTotalPage >= mNewPage. Each valid reply
 * is parsed into mArticleItem, saved as collection<page>.json and shown through MyAdapter, which
 * picks one of five row layouts per article. Tapping a row opens its URL and records its index. If
 * the returned intent says the article was uncollected, onActivityResult removes it from the list
 * and from the cached file.
 */
package com.pellenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.BorderScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection1Fragment extends Fragment {

	public final static String CAT = "com.solrenix.app.activityactivity.cat"; // 类型

	public final static String TITLE = "com.solrenix.app.activityactivity.title"; // 标题

	public final static String NOTIFICATIONNUM = "com.solrenix.app.ActivityActivity.postion"; // 定位

	public final static int REQUEST_NOTIFICATIONRED = 123123;
	public final static int RESULT_NOTIFICATIONRED = 321321;

	protected ArrayList<HttpHandler<?>> httpHandlers = new ArrayList<HttpHandler<?>>();

	private String mCat;
	/**
	 * Filled from UtilsTool.getVersion in onActivityCreated and sent as the version query
	 * parameter of every page request.
	 */
	private String mVersion = "";// 版本号
	/**
	 * Holds the "userid" preference, or "" when none is stored, and is sent as member_phone in the
	 * page URL.
	 */
	private String mUserName = "";// 用户名
	private String mUsername;

	// UI
	private TextView mTitleName;
	/**
	 * Layout shown in place of the list whenever there are no articles to show; setNoItem and
	 * onSuccess switch between the two.
	 */
	private RelativeLayout mNoitemText;
	/**
	 * Pull gestures are disabled in init, so new pages come only from the scroll listener.
	 */
	private PullToRefreshListView mListview;
	private MyAdapter mAdapter;
	private BorderScrollView mClerkScroll;
	private View contactsLayout;
	private String mTitle = "";

	// 公告
	private int mNotificationMoreMark = 0;
	/**
	 * Like mNotificationMoreMark, set only by parseNotificationAndBannerJson from the "showmore"
	 * key and kept unchanged when the key is absent.
	 */
	private int mNotificationMoreMarkLayout = 0;
	private boolean isNotificationFinish = false;
	private ArrayList<Notification> mNotificationItem = new ArrayList<Notification>();
	private int mNotificationItemNum = 0;

	// banner图
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();

	private int mCurrentPicItem = 0;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptions1;
	private String[] mPicUrl;
	private ViewPager mViewPager;
	private LinearLayout mPointLayout;
	private List<ImageView> mViews;
	private List<View> mDots;

	// 文章列表
	private boolean isArticleFinish = false;
	/**
	 * Backing list for MyAdapter; the article at index i appears at list position i + 1, since
	 * position 0 is the list's own header.
	 */
	private ArrayList<Article> mArticleItem = new ArrayList<Article>();
	private int mArticleItemNum = 0;
	/**
	 * Handle of the latest page request, kept so onPause can cancel it.
	 */
	private HttpHandler mArticleHandler;

	/**
	 * Never assigned in the code shown, so it stays null.
	 */
	private ScheduledExecutorService mTimerService;

	private Boolean mFirstMark = false;

	/**
	 * Never changed from 0 in the code shown.
	 */
	private int addArticleSrart = 0;

	/**
	 * True when the last valid reply reported more pages than the one just loaded; getCount reads
	 * it to show or hide the loading footer.
	 */
	private Boolean mLoadingFlag = false;

	/**
	 * Next page to request; reset to 1 by setAllLocalData and incremented only after a valid JSON
	 * reply, so a failed or cancelled page is requested again.
	 */
	public int mNewPage = 1;

	/**
	 * Allows one page request at a time. It is cleared before a request starts and set again only
	 * on failure, on a valid JSON reply, or when onPause cancels the request. A reply that is not
	 * JSON leaves it false, so scrolling
	 * requests no further page.
	 */
	private Boolean mRefresh = true;

	/**
	 * Value of "totalpage" from the last network reply. Cached data never sets it, so it stays 0
	 * until the first reply and scroll paging cannot start before then (0 >= 1 is false).
	 */
	public int mTotalPage = 0;

	/**
	 * Footer row holding the loading indicator; init recreates it and swaps it into the list.
	 */
	private FooterView mFooterItem;
	
	// 最近一次点击的文章下标
	private static int mNum = -1;
	

	/**
	 * Creates the fragment and stores cat straight on the instance rather than in fragment
	 * arguments.
	 */
	public static Collection1Fragment getInstance(String cat) {
		Collection1Fragment localfragment = new Collection1Fragment();
		localfragment.mCat = cat;
		return localfragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contactsLayout = inflater.inflate(R.layout.fragment_collection1,
				container, false);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the "userid" private preferences file; its userid value becomes mUserName for the
		// request URL.
		SharedPreferences userinfo = getActivity().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = UtilsTool.getVersion(getActivity());
		mUserName = userid;
		// Umeng push agent start call, made once the host activity exists.
		PushAgent.getInstance(getActivity()).onAppStart();
		// init must run before setAllLocalData, because setAllLocalData uses mAdapter, mListview
		// and mNoitemText, which init creates.
		init();
		// 执行时先从本地读取数据
		setAllLocalData();
		// 再进行网络下载，并刷新页面数据
		startAllDownload();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		if (mArticleHandler != null) {
			mArticleHandler.cancel();
			mRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	/**
	 * Sets up image options, the list, its footer and its listeners. mOptions uses the loader96
	 * placeholder for small pictures and mOptions1 uses article4loader for the large-picture rows.
	 * RGB_565 stores two bytes per pixel instead of four.
	 */
	private void init() {
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96)
				.showImageOnFail(R.drawable.loader96).cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptions1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.article4loader)
				.showImageForEmptyUri(R.drawable.article4loader)
				.showImageOnFail(R.drawable.article4loader).cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mListview = (PullToRefreshListView) getView().findViewById(
				R.id.mian_list);
		mListview.setMode(PullToRefreshBase.Mode.DISABLED);
		// If init runs again, the previous footer is detached first, so the list never carries two
		// footers.
		if (mFooterItem != null) {
			mListview.getRefreshableView().removeFooterView(
					mFooterItem.mFooterView);
		}
		mFooterItem = new FooterView();
		// isSelectable is false, so the footer cannot be tapped and never reaches the click
		// handler below.
		mListview.getRefreshableView().addFooterView(mFooterItem.mFooterView,
				null, false);
		mFooterItem.mFooterView.setVisibility(View.GONE);

		mAdapter = new MyAdapter(getActivity());
		mListview.setAdapter(mAdapter);
		mNoitemText = (RelativeLayout) getView().findViewById(R.id.noitem_text);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the red badge views on the tapped row before opening the article.
				ImageView red = (ImageView)view.findViewById(R.id.red);
				TextView redText = (TextView)view.findViewById(R.id.red_text);
				if(red.getVisibility() == View.VISIBLE || redText.getVisibility() == View.VISIBLE){
					red.setVisibility(View.GONE);
					redText.setVisibility(View.GONE);
				}
				// position - 1 maps past the list's header row. For example, tapping the first
				// article gives position 1, which is mArticleItem index 0.
				UtilsTool.openUrlResult(Collection1Fragment.this,
						mArticleItem.get(position - 1).url,
						"", 1, "0",
						mArticleItem.get(position - 1).title, mArticleItem
								.get(position - 1).pic);
				
				// Stored in the static mNum, which all instances share and which starts at -1.
				// onActivityResult uses it as the index to remove when the opened article comes
				// back uncollected.
				mNum = position - 1;
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// view.getCount() includes the header and footer rows, so the test passes when the
				// footer is the last visible row. Example: totalpage 3 means pages 2 and 3 are
				// fetched, and after page 3 mNewPage is 4, so paging stops. onScroll fires
				// repeatedly, so clearing mRefresh first keeps a second request from starting
				// before the reply.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& mRefresh && mTotalPage >= mNewPage) {
					mRefresh = false;
					getArticlePage();
				}
			}
		});
	}
	
	
	/**
	 * 只解析本地数据
	 */
	private void setAllLocalData() {
		// 解析本地json
		mArticleItem.clear();
		// Starting again at page 1 makes the download that follows replace these cached rows
		// rather than add to them.
		mNewPage = 1;
		parseArticleLocalJson(UtilsTool.getContentFromCacheFile(
				"collection1.json", getActivity()));

		// An absent or unparsable cache leaves the list empty, so the empty layout shows until a
		// reply arrives.
		if (mArticleItem.size() == 0) {
			setNoItem(true);
		} else {
			setNoItem(false);
		}
	}

	private void startAllDownload() {
		// Only page 1 is requested here; later pages are driven by the scroll listener.
		getArticlePage();
	}

	private void parseNotificationAndBannerJson(String v) {
		// Both lists are cleared first, so each call reflects one reply. A JSONException stops
		// parsing partway and keeps the items already added.
		mNotificationItem.clear();
		mBannerList.clear();
		try {
			JSONObject j = new JSONObject(v);
			if (j.has("first")) {
				String firstArrayString = j.getString("first");
				JSONArray firstArray = new JSONArray(firstArrayString);
				for (int i = 0; i < firstArray.length(); i++) {
					JSONObject k = firstArray.getJSONObject(i);
					Banner item = new Banner();
					if (k.has("pic")) {
						item.pic = UtilsTool
								.getFinalPicUrl(k.getString("pic"));
					}
					if (k.has("url")) {
						// getFinalUrl receives the whole entry object, not only its "url" string.
						item.url = UtilsTool.getFinalUrl(k,getActivity());
					}
					mBannerList.add(item);
				}
			}
			if (j.has("second")) {
				String secondArrayString = j.getString("second");
				JSONArray secondArray = new JSONArray(secondArrayString);
				for (int i = 0; i < secondArray.length(); i++) {
					JSONObject k = secondArray.getJSONObject(i);
					Notification item = new Notification();
					if (k.has("title")) {
						item.title = k.getString("title");
					}
					if (k.has("time")) {
						item.time = k.getString("time");
					}
					if (k.has("url")) {
						item.url = UtilsTool.getFinalUrl(k,getActivity());
					}
					if (k.has("fraction")) {
						// When "fraction" is absent, the Notification field keeps its default of
						// 1.
						item.fraction = k.getInt("fraction");
					}
					mNotificationItem.add(item);
				}
			}
			if (j.has("mark")) {
				// The "mark" and "showmore" values are kept as they are when the keys are absent.
				mNotificationMoreMark = j.getInt("mark");
			}
			if (j.has("showmore")) {
				mNotificationMoreMarkLayout = j.getInt("showmore");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getArticlePage() {
		// Page 1 is a full reload, so the footer is hidden. For later pages it appears under the
		// existing rows as the loading indicator.
		if (mNewPage == 1) {
			mFooterItem.mFooterView.setVisibility(View.GONE);
		} else {
			mFooterItem.mFooterView.setVisibility(View.VISIBLE);
		}
		String path = getActivity().getFilesDir().getAbsolutePath();
		// The reply is written to collectiondownload<page>.json in the app's files directory, and
		// onSuccess then reads it back by that name.
		mArticleHandler = Http.doApiDownloading("http://api.community.example/wap/"
				+ "w.php?action=collectlist&member_phone=" + mUserName
				+ "&page=" + mNewPage + "&version=" + mVersion, path + "/"
				+ "collectiondownload" + mNewPage + ".json", getActivity(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						// Setting mRefresh without incrementing mNewPage lets the next scroll
						// retry the same page. The host must be a CollectionNewActivity, or the
						// casts below throw.
						mRefresh = true;
						((CollectionNewActivity) getActivity()).frag_one = true;
						((CollectionNewActivity) getActivity()).StopShow();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// mNewPage still equals the page that was requested, because only a valid
						// reply increments it and mRefresh blocks a parallel request.
						String v = UtilsTool.getContentFromCacheFile(
								"collectiondownload" + mNewPage + ".json",
								getActivity());
						if (UtilsTool.isJSON(v)) {
							// On page 1, rows loaded from the cache are dropped, so the fresh page
							// replaces them instead of being appended twice.
							if (mArticleItem.size() != 0 && mNewPage == 1) {
								mArticleItem.clear();
							}
							parseArticleJson(v);
							// Only an empty first page shows the empty layout; an empty later page
							// keeps the rows already shown.
							if (mArticleItem.size() == 0 && mNewPage == 1) {
								mNoitemText.setVisibility(View.VISIBLE);
								mListview.setVisibility(View.GONE);
							} else {
								mNoitemText.setVisibility(View.GONE);
								mListview.setVisibility(View.VISIBLE);
							}

							// 判断加载更多是否展示
							mLoadingFlag = mTotalPage > mNewPage ? true : false;

							String path = getActivity().getFilesDir()
									.getAbsolutePath();
							// The page 1 reply is saved as collection1.json, the name
							// setAllLocalData reads on the next start.
							saveText(v, path, "collection" + mNewPage + ".json");

							mRefresh = true;
							mNewPage++;
						}
						// Runs even for a reply that is not JSON, and the host activity is told to
						// stop its indicator in both cases.
						mAdapter.notifyDataSetChanged();
						
						((CollectionNewActivity) getActivity()).frag_one = true;
						((CollectionNewActivity) getActivity()).StopShow();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

				});
	}

	/**
	 * Reads "totalpage" and appends each "detail" entry whose title exists and is not the text
	 * "null". Missing keys keep the Article defaults of "". For example, an entry without "pic"
	 * keeps pic "", which is not "0", so getView draws it with a picture row. A JSONException
	 * silently ends parsing and keeps the entries added so far.
	 */
	private void parseArticleJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("totalpage")) {
				mTotalPage = json.getInt("totalpage");
			}
			if (json.has("detail")) {
				String info = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();
					if (j.has("title") && !j.getString("title").equals("null")) {
						item.title = j.getString("title");
						if (j.has("zhiding")) {
							item.zhiding = j.getString("zhiding");
						}
						if (j.has("only_pic")) {
							item.only_pic = j.getString("only_pic");
						}
						if (j.has("pic")) {
							item.pic = UtilsTool.getFinalPicUrl(j
									.getString("pic"));
						}
						if (j.has("url")) {
							item.url = UtilsTool.getFinalUrl(j,getActivity());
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
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Unlike parseArticleJson, this also stores "member_level", ignores "totalpage" and keeps
	 * "pic" without passing it through getFinalPicUrl. The adapter is notified only when "detail"
	 * exists, and a parse error leaves the list with whatever was added before it.
	 */
	private void parseArticleLocalJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("member_level")) {
				UtilsTool.saveUserLevel(json.getString("member_level"),
						getActivity());
			}
			if (json.has("detail")) {
				String info = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(info);
				for (int i = 0; i < articleItemArray.length(); i++) {
					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();
					if (j.has("title") && j.has("title")
							&& !j.getString("title").equals("null")) {
						item.title = j.getString("title");
						if (j.has("zhiding")) {
							item.zhiding = j.getString("zhiding");
						}
						if (j.has("only_pic")) {
							item.only_pic = j.getString("only_pic");
						}
						if (j.has("pic")) {
							item.pic = j.getString("pic");
						}
						if (j.has("url")) {
							item.url = UtilsTool.getFinalUrl(j,getActivity());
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
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Creates the directory if needed and overwrites the file with the UTF-8 bytes of content.
	 * Errors are only printed, so a failed write leaves any earlier file for the next cache read.
	 */
	private void saveText(String content, String path, String fileName) {
		String filePath = null;

		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		filePath = path + "/" + fileName;

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(new File(filePath));
			outputStream.write(new String(content).getBytes("UTF-8"));
			outputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds one entry of the "second" array; the string fields default to "" and fraction to 1
	 * when the JSON lacks them.
	 */
	public class Notification {
		public String title = "";
		public String time = "";
		public int fraction = 1;
		public String url = "";
	}

	/**
	 * Holds one entry of the "first" array, a picture and its target URL.
	 */
	public class Banner {
		public String pic = "";
		public String url = "";
	}

	/**
	 * The "" defaults let getView call equals on every field without a null check. In getView,
	 * only_pic "1", pic "0", show_time "1" and zhiding "1" are the values that select layouts and
	 * markers.
	 */
	public class Article {
		public String page = "";
		public String title = "";
		public String zhiding = "";
		public String only_pic = "";
		public String pic = "";
		public String show_time = "";
		public String time = "";
		public String url = "";
	}

	/**
	 * getItem returns null and getItemId returns 0, so the click handler reads mArticleItem
	 * directly instead of asking the adapter.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int i;
			if (mLoadingFlag) {
				mFooterItem.mFooterView.setVisibility(View.VISIBLE);
				i = mArticleItem.size();
			} else {
				mFooterItem.mFooterView.setVisibility(View.GONE);
				i = mArticleItem.size();
			}

			return i;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Chooses the row layout from the article's fields. only_pic "1" uses article_item_4.
		 * Otherwise pic "0" gives a text row, article_item_3 with show_time "1" and article_item_5
		 * without. Any other pic gives a picture row, article_item_1 with show_time "1" and
		 * article_item_2 without. getViewTypeCount is not overridden, so a recycled view may come
		 * from another layout; the tag class check reuses it only when it matches.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mArticleItem.get(position).only_pic.equals("1")) { // 只有一张大图
				ViewHolder4 holder4;
				if (convertView != null && convertView.getTag() != null
						&& convertView.getTag().getClass() == ViewHolder4.class) {
					holder4 = (ViewHolder4) convertView.getTag();
				} else {
					holder4 = new ViewHolder4();

					LayoutInflater mInflater = LayoutInflater.from(getActivity());
					convertView = mInflater.inflate(R.layout.article_item_4,
							null);
					holder4.mArticle4Pic = (ImageView) convertView
							.findViewById(R.id.pic);
					holder4.mArticle4Red = (ImageView) convertView
							.findViewById(R.id.red);
					holder4.mArticle4RedText = (TextView) convertView
							.findViewById(R.id.red_text);
					holder4.view1 = convertView.findViewById(R.id.view1);
					holder4.view2 = convertView.findViewById(R.id.view2);

					convertView.setTag(holder4);
				}
				// The last row shows view2 instead of view1, so its bottom separator differs from
				// the others.
				if (position == mArticleItem.size() - 1) {
					holder4.view1.setVisibility(View.GONE);
					holder4.view2.setVisibility(View.VISIBLE);
				} else {
					holder4.view1.setVisibility(View.VISIBLE);
					holder4.view2.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(
						mArticleItem.get(position).pic, holder4.mArticle4Pic,
						mOptions1, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The image view's tag holds the URI of its last completed load.
								// The placeholder is reset only when a different URI is about to
								// load, so rebinding the same image does not swap in the
								// placeholder first.
								String url = (String) view.getTag();
								if (TextUtils.isEmpty(url)
										|| !url.equals(imageUri)) {
									((ImageView) view)
											.setImageResource(R.drawable.article4loader);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								((ImageView) view)
										.setImageResource(R.drawable.article4loader);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								view.setTag(imageUri);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			
				// Red badges are hidden on every bind, so a recycled row never carries a badge
				// from another article.
				holder4.mArticle4Red.setVisibility(View.INVISIBLE);
				holder4.mArticle4RedText.setVisibility(View.INVISIBLE);

			} else {
				if (mArticleItem.get(position).pic.equals("0")) { // 只有纯文字
					if (mArticleItem.get(position).show_time.equals("1")) { // 有时钟
						ViewHolder3 holder3;
						if (convertView != null && convertView.getTag() != null
								&& convertView.getTag().getClass() == ViewHolder3.class) {
							holder3 = (ViewHolder3) convertView.getTag();
						} else {

							holder3 = new ViewHolder3();

							LayoutInflater mInflater = LayoutInflater.from(getActivity());
							convertView = mInflater.inflate(
									R.layout.article_item_3, null);
							holder3.mArticle3Title = (TextView) convertView
									.findViewById(R.id.title);
							holder3.mArticle3Time = (TextView) convertView
									.findViewById(R.id.subtitle);
							holder3.mArticle3Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							holder3.mArticle3Red = (ImageView) convertView
									.findViewById(R.id.red);
							holder3.mArticle3RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							holder3.view1 = convertView.findViewById(R.id.view1);
							holder3.view2 = convertView.findViewById(R.id.view2);

							convertView.setTag(holder3);
						}
						holder3.mArticle3Title.setText(mArticleItem
								.get(position).title.trim());
						holder3.mArticle3Time.setText(mArticleItem
								.get(position).time);
						if (position == mArticleItem.size() - 1) {
							holder3.view1.setVisibility(View.GONE);
							holder3.view2.setVisibility(View.VISIBLE);
						} else {
							holder3.view1.setVisibility(View.VISIBLE);
							holder3.view2.setVisibility(View.GONE);
						}
						if (mArticleItem.get(position).zhiding.equals("1")) {
							holder3.mArticle3Top.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE keeps the marker's space in this layout, while the
							// article_item_5 and article_item_2 branches use GONE to collapse it.
							holder3.mArticle3Top.setVisibility(View.INVISIBLE);
						}
						
						holder3.mArticle3Red.setVisibility(View.INVISIBLE);
						holder3.mArticle3RedText.setVisibility(View.INVISIBLE);

					} else { // 无时钟

						ViewHolder5 holder5;
						if (convertView != null && convertView.getTag() != null
								&& convertView.getTag().getClass() == ViewHolder5.class) {
							holder5 = (ViewHolder5) convertView.getTag();
						} else {

							holder5 = new ViewHolder5();

							LayoutInflater mInflater = LayoutInflater.from(getActivity());
							convertView = mInflater.inflate(
									R.layout.article_item_5, null);
							holder5.mArticle5Red = (ImageView) convertView
									.findViewById(R.id.red);
							holder5.mArticle5RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							holder5.mArticle5Title = (TextView) convertView
									.findViewById(R.id.title);
							holder5.mArticle5Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							holder5.view1 = convertView.findViewById(R.id.view1);
							holder5.view2 = convertView.findViewById(R.id.view2);

							convertView.setTag(holder5);
						}
						holder5.mArticle5Title.setText(mArticleItem
								.get(position).title.trim());
						if (mArticleItem.get(position).zhiding.equals("1")) {
							holder5.mArticle5Top.setVisibility(View.VISIBLE);
						} else {
							holder5.mArticle5Top.setVisibility(View.GONE);
						}
						if (position == mArticleItem.size() - 1) {
							holder5.view1.setVisibility(View.GONE);
							holder5.view2.setVisibility(View.VISIBLE);
						} else {
							holder5.view1.setVisibility(View.VISIBLE);
							holder5.view2.setVisibility(View.GONE);
						}

						holder5.mArticle5Red.setVisibility(View.INVISIBLE);
						holder5.mArticle5RedText.setVisibility(View.INVISIBLE);
					}
				} else {
					if (mArticleItem.get(position).show_time.equals("1")) {// 有图有标题有时钟

						ViewHolder1 holder1;
						if (convertView != null && convertView.getTag() != null
								&& convertView.getTag().getClass() == ViewHolder1.class) {
							holder1 = (ViewHolder1) convertView.getTag();
						} else {
							holder1 = new ViewHolder1();
							LayoutInflater mInflater = LayoutInflater.from(getActivity());
							convertView = mInflater.inflate(
									R.layout.article_item_1, null);
							holder1.mArticle1Pic = (ImageView) convertView
									.findViewById(R.id.pic);
							holder1.mArticle1Title = (TextView) convertView
									.findViewById(R.id.title);
							holder1.mArticle1Subtitle = (TextView) convertView
									.findViewById(R.id.subtitle);
							holder1.mArticle1Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							holder1.mArticle1Red = (ImageView) convertView
									.findViewById(R.id.red);
							holder1.mArticle1RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							holder1.view1 = convertView.findViewById(R.id.view1);
							holder1.view2 = convertView.findViewById(R.id.view2);

							convertView.setTag(holder1);
						}
						holder1.mArticle1Title.setText(mArticleItem
								.get(position).title.trim());
						holder1.mArticle1Subtitle.setText(mArticleItem
								.get(position).time);
						if (position == mArticleItem.size() - 1) {
							holder1.view1.setVisibility(View.GONE);
							holder1.view2.setVisibility(View.VISIBLE);
						} else {
							holder1.view1.setVisibility(View.VISIBLE);
							holder1.view2.setVisibility(View.GONE);
						}

						ImageLoader.getInstance().displayImage(
								mArticleItem.get(position).pic,
								holder1.mArticle1Pic, mOptions,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										String url = (String) view.getTag();
										if (TextUtils.isEmpty(url)
												|| !url.equals(imageUri)) {
											((ImageView) view)
													.setImageResource(R.drawable.loader96);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										((ImageView) view)
												.setImageResource(R.drawable.loader96);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										// An empty URI gets the placeholder instead of a tag, so
										// the next load of this view resets to the placeholder
										// again.
										if (TextUtils.isEmpty(imageUri)) {
											((ImageView) view)
													.setImageResource(R.drawable.loader96);
										} else {
											view.setTag(imageUri);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});

						if (mArticleItem.get(position).zhiding.equals("1")) {
							holder1.mArticle1Top.setVisibility(View.VISIBLE);
						} else {
							holder1.mArticle1Top.setVisibility(View.INVISIBLE);
						}

						holder1.mArticle1Red.setVisibility(View.INVISIBLE);
						holder1.mArticle1RedText.setVisibility(View.INVISIBLE);

					} else { // 无时钟

						ViewHolder2 holder2;
						if (convertView != null && convertView.getTag() != null
								&& convertView.getTag().getClass() == ViewHolder2.class) {
							holder2 = (ViewHolder2) convertView.getTag();
						} else {

							holder2 = new ViewHolder2();
							LayoutInflater mInflater = LayoutInflater.from(getActivity());
							convertView = mInflater.inflate(
									R.layout.article_item_2, null);
							holder2.mArticle2Pic = (ImageView) convertView
									.findViewById(R.id.pic);
							holder2.mArticle2Title = (TextView) convertView
									.findViewById(R.id.title);
							holder2.mArticle2Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							holder2.mArticle2Red = (ImageView) convertView
									.findViewById(R.id.red);
							holder2.mArticle2RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							holder2.view1 = convertView.findViewById(R.id.view1);
							holder2.view2 = convertView.findViewById(R.id.view2);

							convertView.setTag(holder2);
						}
						holder2.mArticle2Title.setText(mArticleItem
								.get(position).title.trim());
						if (position == mArticleItem.size() - 1) {
							holder2.view1.setVisibility(View.GONE);
							holder2.view2.setVisibility(View.VISIBLE);
						} else {
							holder2.view1.setVisibility(View.VISIBLE);
							holder2.view2.setVisibility(View.GONE);
						}
						ImageLoader.getInstance().displayImage(
								mArticleItem.get(position).pic,
								holder2.mArticle2Pic, mOptions,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										String url = (String) view.getTag();
										if (TextUtils.isEmpty(url)
												|| !url.equals(imageUri)) {
											((ImageView) view)
													.setImageResource(R.drawable.loader96);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										((ImageView) view)
												.setImageResource(R.drawable.loader96);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										view.setTag(imageUri);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});

						// 置顶标记
						if (mArticleItem.get(position).zhiding.equals("1")) {
							holder2.mArticle2Top.setVisibility(View.VISIBLE);
						} else {
							holder2.mArticle2Top.setVisibility(View.GONE);
						}

						holder2.mArticle2Red.setVisibility(View.INVISIBLE);
						holder2.mArticle2RedText.setVisibility(View.INVISIBLE);

					}
				}
			}

			return convertView;
		}

	}

	/**
	 * Each holder class caches one layout's child views, and getView compares classes to decide
	 * whether a recycled row can be reused.
	 */
	private static class ViewHolder4 {
		ImageView mArticle4Pic;
		ImageView mArticle4Red;
		TextView mArticle4RedText;
		View mArticleView4;
		String mUrl;
		View view1, view2;
	}

	private static class ViewHolder3 {
		TextView mArticle3Title;
		TextView mArticle3Time;
		ImageView mArticle3Top;
		ImageView mArticle3Red;
		TextView mArticle3RedText;
		View mArticleView3;
		String mUrl;
		View view1, view2;
	}

	private static class ViewHolder5 {
		TextView mArticle5Title;
		ImageView mArticle5Top;
		ImageView mArticle5Red;
		TextView mArticle5RedText;
		View mArticleView5;
		String mUrl;
		View view1, view2;
	}

	private static class ViewHolder2 {
		TextView mArticle2Title;
		ImageView mArticle2Top;
		ImageView mArticle2Pic;
		ImageView mArticle2Red;
		TextView mArticle2RedText;
		View mArticleView2;
		String mUrl;
		View view1, view2;
	}

	private static class ViewHolder1 {
		TextView mArticle1Title;
		TextView mArticle1Subtitle;
		ImageView mArticle1Pic;
		ImageView mArticle1Top;
		ImageView mArticle1Red;
		TextView mArticle1RedText;
		View mArticleView1;
		String mUrl;
		View view1, view2;
	}

	/**
	 * Wraps the inflated loading_item view used as the list footer.
	 */
	private class FooterView {

		public View mFooterView;

		public FooterView() {
			this.mFooterView = LayoutInflater.from(getActivity()).inflate(
					R.layout.loading_item, null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 
	 * @param isNoItem
	 *            设置空白布局显示状态
	 */
	private void setNoItem(boolean isNoItem) {
		// Shows exactly one of the empty layout and the list.
		if (isNoItem) {
			mNoitemText.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
		} else {
			mNoitemText.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
		}

	}
	

	
	/**
	 * requestCode is not checked, so any result delivered to this fragment is handled. A null
	 * data, or mNum still at -1, throws inside the outer try and is silently ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		  try { 
			  Boolean uncollected = data.getBooleanExtra("com.solrenix.app.webactivity.uncollected", false);
			  
			  if (uncollected) {
				  // Removes the article opened last from the list shown on screen.
				  mArticleItem.remove(mNum);
				  mAdapter.notifyDataSetChanged();
				  JSONObject json = UtilsTool.getJSONObjectFromCacheFile("collection1.json", getActivity());
				  try {
					JSONArray details = json.getJSONArray("detail");
					// The cached file holds only page 1, so an article from a later page is
					// skipped here. For example, with 10 cached entries, index 12 is removed from
					// the list but not from the file.
					if (details.length() > mNum) {
						UtilsTool.removeJSONArrayItem(mNum, details);
					}
					  // The file is saved even when the index guard skipped the removal.
					  UtilsTool.savejSONToCacheFile(json, "collection1.json", getActivity());
			          if (mArticleItem.size() == 0) {
			              setNoItem(true);
			          } else {
			              setNoItem(false);
			          }
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		  } catch (Exception e) {

		  }
		 
	}
}
