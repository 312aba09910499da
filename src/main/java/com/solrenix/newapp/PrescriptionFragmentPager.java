/*
 * Shows a paged list of articles for one category, fetched from a remote endpoint and cached per
 * page in files named mGroupId + mItemId + page + "Prescriptionlist.json". onActivityCreated sets
 * up the list, shows the cached page-one file if there is one, then calls startAllDownload. A
 * successful response is saved, parsed by parseJson into mMessages and drawn by MyAdapter in one
 * of five row layouts. Scrolling to the bottom loads the next page while mRefresh is true and
 * pages remain. A click records the entry index in n, which onActivityResult uses to lower the
 * entry's point and mark it read.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mGroupId and mItemId start empty and are joined into both the request URL and every cache file
 * name, so they need their values before onActivityCreated runs.
 */
public class PrescriptionFragmentPager extends Fragment {
	public String mVersion = "";
	private View contactsLayout;
	private PullToRefreshListView mlistview;
	private MyAdapter adapter;
	private View mActiveItem;
	/**
	 * mOptions backs the thumbnail layouts with the loader96 placeholder; mOptions1 is used only
	 * by the picture-only layout, with its own placeholder.
	 */
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptions1;
	private RelativeLayout zanwu;

	/**
	 * One row parsed from a "detail" item. String fields default to "" so the equals checks in
	 * getView never see null; page holds the page number the row came from.
	 */
	public class mMessage {
		public String people = "";
		public String limittime = "";
		public String title = "";
		public String zhiding = "";
		public String only_pic = "";
		public String url2 = "";
		public String content_level = "";
		public String description = "";
		public String url = "";
		public String pic = "";
		public String fraction = "";
		public int point = 0;
		public String show_time = "";
		public String time = "";
		public String page = "";
	}

	/**
	 * When true, the adapter reports one extra row that is drawn as loading_item; onSuccess sets
	 * it.
	 */
	private Boolean mLoadingFlag = false;

	private Context mContext;

	/**
	 * Rebuilt in each onActivityCreated; onScroll hides its view once every page is loaded.
	 */
	private FooterView mFooterItem;
	public String userid;
	/**
	 * Guards scroll-triggered loads: cleared before a download starts from onScroll, set back to
	 * true in both onSuccess and onFailure so the next scroll can load again.
	 */
	private Boolean mRefresh;
	public String mGroupId = "";
	public String mItemId = "";
	public int mTotalPage = 0;

	public int mNewCount = 0;
	/**
	 * Next page to request, starting at 1 and raised only after a successful parse; requesting or
	 * parsing page 1 clears mMessages.
	 */
	public int mNewPage = 1;

	private ArrayList<mMessage> mMessages;
	/**
	 * Index into mMessages of the last clicked row, read later by onActivityResult.
	 */
	private int n = 0;

	/**
	 * Row holder for article_item_1 (picture, title, time). In every holder, view1 and view2 are
	 * swapped so that only the last data row shows view2.
	 */
	private class ArticleView1 {
		public ImageView mArticle1Pic;
		public ImageView mArticle1Top;
		public TextView mArticle1Title;
		public TextView mArticle1Subtitle;
		public ImageView mArticle1Red;
		public TextView mArticle1RedText;
		public View mArticleView1;
		public String mUrl;
		View view1;
		View view2;
	}

	/**
	 * Row holder for article_item_2: picture and title, with no time line.
	 */
	private class ArticleView2 {
		public ImageView mArticle2Pic;
		public ImageView mArticle2Top;
		public TextView mArticle2Title;
		public ImageView mArticle2Red;
		public TextView mArticle2RedText;
		public View mArticleView2;
		public String mUrl;
		View view1;
		View view2;
	}

	/**
	 * Row holder for article_item_3: title and time, with no picture.
	 */
	private class ArticleView3 {
		public ImageView mArticle3Top;
		public TextView mArticle3Title;
		public TextView mArticle3Time;
		public ImageView mArticle3Red;
		public TextView mArticle3RedText;
		public View mArticleView3;
		public String mUrl;
		View view1;
		View view2;
	}

	/**
	 * Row holder for article_item_4: a single picture, with no title.
	 */
	private class ArticleView4 {
		public ImageView mArticle4Pic;
		public ImageView mArticle4Red;
		public TextView mArticle4RedText;
		public View mArticleView4;
		public String mUrl;
		View view1;
		View view2;
	}

	/**
	 * Row holder for article_item_5: title only.
	 */
	private class ArticleView5 {
		public ImageView mArticle5Top;
		public TextView mArticle5Title;
		public ImageView mArticle5Red;
		public TextView mArticle5RedText;
		public View mArticleView5;
		public String mUrl;
		View view1;
		View view2;
	}

	/**
	 * mRefresh starts true so that reaching the bottom before any load has finished can still
	 * trigger a download.
	 */
	public PrescriptionFragmentPager() {
		mMessages = new ArrayList<mMessage>();
		mRefresh = true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		this.contactsLayout = inflater.inflate(
				R.layout.prescription_layout, container, false);
		return this.contactsLayout;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The user id comes from the "userid" preferences file and defaults to "", which is then
		// URL-encoded into the member_phone parameter.
		SharedPreferences mysharedpreferences = getActivity()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		mContext = this.getActivity().getApplicationContext();
		userid = mysharedpreferences.getString("userid", "");
		mlistview = (PullToRefreshListView) getView().findViewById(
				R.id.mian_list);
		// Pull-to-refresh gestures are turned off; paging is driven only by the scroll listener
		// below.
		mlistview.setMode(PullToRefreshBase.Mode.DISABLED);
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader96)
				.showImageOnLoading(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96)
				.showImageOnFail(R.drawable.loader96).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mOptions1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.learnloader)
				.showImageOnLoading(R.drawable.learnloader)
				.showImageForEmptyUri(R.drawable.learnloader)
				.showImageOnFail(R.drawable.learnloader)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		zanwu = (RelativeLayout) getView().findViewById(R.id.zanwu);

		// If this instance gets onActivityCreated again, the old footer view is detached before a
		// new one is made.
		if (mFooterItem != null) {
			mlistview.getRefreshableView().removeFooterView(
					mFooterItem.mFooterView);
		}
		mFooterItem = new FooterView();
		adapter = new MyAdapter(getActivity());
		mlistview.setAdapter(adapter);
		mlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last adapter row is visible. Example: totalpage 3 with pages 1 to
				// 3 loaded gives mNewPage 4, and 3 < 4 only hides the footer; with mNewPage 2 the
				// guard is cleared and page 2 is requested.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (mRefresh) {
						if (mTotalPage < mNewPage) {
							mFooterItem.mFooterView.setVisibility(View.GONE);
						} else {
							mRefresh = false;
							startAllDownload();
						}
					}
				}
			}
		});
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Click positions run one ahead of mMessages indexes (position 1 is entry 0).
				// Positions outside the list, such as the trailing loading row, are ignored.
				n = arg2 - 1;
				if (n < 0 || n >= mMessages.size()) {
					return;
				}
				// The red marker is hidden at once. The cache file is changed only for page-one
				// rows, because the file name is built with a literal "1" and n is that file's
				// index.
				ImageView red = (ImageView) view.findViewById(R.id.red);
				red.setVisibility(View.GONE);
				if (mMessages.get(n).page.equals("1")) {
					Utils.updateFractionOfArticleInCachedFile(mGroupId + mItemId
							+ "1" + "Prescriptionlist.json", n,
							(PrescriptionDrugsActivity)getActivity());

				}
				// arg2 - 1 equals n here, so the opened entry is the same one onActivityResult
				// later updates.
				Utils.openUrlResult(PrescriptionFragmentPager.this, mMessages.get(arg2 - 1).url, ((PrescriptionDrugsActivity)PrescriptionFragmentPager.this.getActivity()).mTitleString, 0, "0", ((PrescriptionDrugsActivity)PrescriptionFragmentPager.this.getActivity()).mTitleString,mMessages.get(arg2 - 1).pic);
			}
		});
		// Cached page-one data is shown first so the list has content before the network reply.
		// The file is read twice, once for the check and once to parse.
		if (!TextUtils.isEmpty(UtilsTool.getContentFromCacheFile(mGroupId
				+ mItemId + mNewPage + "Prescriptionlist.json", getActivity()))) {
			parseJson(UtilsTool.getContentFromCacheFile(mGroupId + mItemId
					+ mNewPage + "Prescriptionlist.json", getActivity()));

			// An empty result shows the zanwu layout in place of the list.
			if (mMessages.size() == 0) {
				mlistview.setVisibility(View.GONE);
				zanwu.setVisibility(View.VISIBLE);
			} else {
				mlistview.setVisibility(View.VISIBLE);
				zanwu.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		// Runs even when the cache was shown. mNewPage is still 1, so a successful reply replaces
		// the cached rows instead of adding to them.
		startAllDownload();
	}

	/**
	 * Only the latest request is tracked. Starting a new one cancels the previous one, so two
	 * triggers in a row replace the request rather than run it twice.
	 */
	private HttpHandler handler1;
	
	/**
	 * Requests page mNewPage for this category and user, passing a target path for the matching
	 * cache file under the app's files directory.
	 */
	private void startAllDownload() {
		if (handler1 != null) {
			handler1.cancel();
		}
		String path = getActivity().getFilesDir().getAbsolutePath();
		handler1 = Http.doApiDownloading(
				"http://api.medapp.example/wap/w.php?action=chufangyaolist"
						+ "&member_phone=" + android.net.Uri.encode(userid) + "&cat=" + mGroupId
						+ "&cat1=" + mItemId + "&page=" + mNewPage, path + "/"
						+ mGroupId + mItemId + mNewPage + "Prescriptionlist.json", getActivity(),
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
						// Reset before validation so that a non-JSON reply still lets the next
						// scroll try again.
						mRefresh = true;
						String result = responseInfo.result;
						// On a non-JSON reply nothing is saved or parsed, and mNewPage stays as it
						// was.
						if (!MainActivityNew.isJson(result)) {
							return;
						}
						if (mNewPage==1) {
							mMessages.clear();
						}
						String path = getActivity()
								.getFilesDir().getAbsolutePath();
						// Overwrites this page's cache file with the raw reply, so a later startup
						// can show it before the network answers.
						saveText(result, path, mGroupId
								+ mItemId + mNewPage + "Prescriptionlist.json");
						if (parseJson(result)) {
							// Worked out before mNewPage is raised. Example: totalpage 3 after
							// page 1 gives true and shows the loading row; after page 3 it gives
							// false.
							mLoadingFlag = mTotalPage > mNewPage;
							adapter.notifyDataSetChanged();
							mRefresh = true;
							mNewPage += 1;
							if (mMessages.size() == 0) {
								mlistview.setVisibility(View.GONE);
								zanwu.setVisibility(View.VISIBLE);
							} else {
								mlistview.setVisibility(View.VISIBLE);
								zanwu.setVisibility(View.GONE);
							}
						}
						// Each of the ids 626, 627 and 628 sets its own finish flag on the host
						// activity and then calls StopShow; other ids change neither.
						if (mItemId.equals("626")) {
							((PrescriptionDrugsActivity)getActivity())
							.isFinish1 = true;
							((PrescriptionDrugsActivity)getActivity())
							.StopShow();
						} else if (mItemId.equals("627")) {
							((PrescriptionDrugsActivity)getActivity())
							.isFinish2 = true;
							((PrescriptionDrugsActivity)getActivity())
							.StopShow();
						} else if (mItemId.equals("628")) {
							((PrescriptionDrugsActivity)getActivity())
							.isFinish3 = true;
							((PrescriptionDrugsActivity)getActivity())
							.StopShow();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// mNewPage is not changed on failure, so the next scroll to the bottom
						// asks for the same page again.
						mRefresh = true;
						if (mItemId.equals("626")) {
							((PrescriptionDrugsActivity)getActivity())
							.isFinish1 = true;
							((PrescriptionDrugsActivity)getActivity())
							.StopShow();
						} else if (mItemId.equals("627")) {
							((PrescriptionDrugsActivity)getActivity())
							.isFinish2 = true;
							((PrescriptionDrugsActivity)getActivity())
							.StopShow();
						} else if (mItemId.equals("628")) {
							((PrescriptionDrugsActivity)getActivity())
							.isFinish3 = true;
							((PrescriptionDrugsActivity)getActivity())
							.StopShow();
						}
					}

					
				});

		
	}

	/**
	 * Writes text as UTF-8 to filePath/assignName and replaces any existing file. I/O errors are
	 * only printed, so the caller cannot tell whether the write worked.
	 */
	public static void saveText(String text, String filePath,
			String assignName) {
		String fullPath = filePath + "/" + assignName;

		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
		}
		File path = new File(filePath);
		if (!path.exists()) {
			// Creates missing parent folders so that opening the output stream does not fail on a
			// missing path.
			path.mkdirs();
		}
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(new File(fullPath));
			fos.write(new String(text).getBytes("UTF-8"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Flush and close each have their own try, so close is still attempted when flush
			// throws.
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The download callbacks call getActivity(), which returns null once the fragment is detached,
	 * so the request in flight is cancelled on destroy.
	 */
	private void removeAllHttpHandler() {
		if (handler1 != null) {
			handler1.cancel();
		}
	}

	@Override
	public void onDestroy() {
		removeAllHttpHandler();
		super.onDestroy();
	}

	/**
	 * Adds one mMessage per "detail" entry and returns true if no JSONException occurs, including
	 * when "detail" is missing and nothing is added. If an entry fails partway through, rows added
	 * before it stay and false is returned. mTotalPage changes only when "totalpage" is present.
	 */
	public boolean parseJson(final String json) {
		if (mNewPage==1) {
			mMessages.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("totalpage")) {
				mTotalPage = jsonObject.getInt("totalpage");
			}
			if (jsonObject.has("detail")) {
				String membernames = jsonObject.getString("detail");
				// "detail" is read as a string and parsed again, so it is accepted both as a real
				// array and as a string that holds array JSON.
				JSONArray membernamesArray = new JSONArray(membernames);
				for (int i = 0; i < membernamesArray.length(); i++) {

					JSONObject j = membernamesArray.getJSONObject(i);
					mMessage mMessage = new mMessage();
					if (j.has("people")) {
						mMessage.people = j.getString("people");
					}
					if (j.has("limittime")) {
						mMessage.limittime = j.getString("limittime");
					}
					if (j.has("title")) {
						mMessage.title = j.getString("title");
					}
					if (j.has("zhiding")) {
						mMessage.zhiding = j.getString("zhiding");
					}
					if (j.has("only_pic")) {
						mMessage.only_pic = j.getString("only_pic");
					}
					if (j.has("url2")) {
						mMessage.url2 = j.getString("url2");
					}
					if (j.has("content_level")) {
						mMessage.content_level = j.getString("content_level");
					}
					if (j.has("description")) {
						mMessage.description = j.getString("description");
					}
					if (j.has("url")) {
						// The URL is built from the whole item object by Utils.getFinalUrl rather
						// than from the raw "url" string.
						mMessage.url = Utils.getFinalUrl(j,((PrescriptionDrugsActivity)getActivity()));
					}
					if (j.has("pic")) {
						mMessage.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
					}
					if (j.has("fraction")) {
						mMessage.fraction = j.getString("fraction");
					}
					if (j.has("point")) {
						// A "point" value that is not numeric throws here, which ends the whole
						// parse with false.
						mMessage.point = j.getInt("point");
					}
					if (j.has("show_time")) {
						mMessage.show_time = j.getString("show_time");
					}
					if (j.has("time")) {
						mMessage.time = j.getString("time");
					}
					// Stamps the row with the page being parsed; rows loaded from the startup
					// cache get "1".
					mMessage.page = String.valueOf(mNewPage);
					mMessages.add(mMessage);
				}	
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads mMessages and mLoadingFlag straight from the fragment; callers must call
	 * notifyDataSetChanged after changing either one.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra position past the data rows becomes the loading row in getView.
			if (mLoadingFlag)
				return mMessages.size() + 1;

			return mMessages.size();
		}

		@Override
		public Object getItem(final int position) {
			// Always null and 0; the click handler reads mMessages directly instead of asking the
			// adapter.
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// Picks the layout: only_pic "1" uses item_4. Otherwise, pic other than "0" uses
			// item_1 when show_time is "1" and item_2 when it is not; pic "0" uses item_3 or
			// item_5 the same way. Example: an entry with no "pic" key keeps pic "", which is not
			// "0", so it gets a picture layout and the empty-URI placeholder.
			if (position < mMessages.size()) {

				if (mMessages.get(position).only_pic.equals("1")) {
					final ArticleView4 articleView;
					// The adapter reports one view type, so a recycled view may hold any layout.
					// It is reused only when its tag is this holder class; otherwise a new row is
					// inflated.
					if (convertView != null
							&& convertView.getTag() != null && convertView
							.getTag().getClass() == ArticleView4.class) {
						articleView = (ArticleView4) convertView.getTag();
					} else {
						articleView = new ArticleView4();
						convertView = LayoutInflater.from(getActivity()).inflate(
								R.layout.article_item_4, null);
						articleView.mArticle4Pic = (ImageView) convertView
								.findViewById(R.id.pic);
						articleView.mArticle4Red = (ImageView) convertView
								.findViewById(R.id.red);
						articleView.mArticle4RedText = (TextView) convertView
								.findViewById(R.id.red_text);
						articleView.view1 = convertView.findViewById(R.id.view1);
						articleView.view2 = convertView.findViewById(R.id.view2);
						convertView.setTag(articleView);
					}

					// If decoding runs out of memory, the image memory cache is cleared and an
					// empty URI is shown, which displays the empty-URI placeholder.
					try {
						ImageLoader.getInstance().displayImage(
								mMessages.get(position).pic,
								articleView.mArticle4Pic, mOptions1);
					} catch (final OutOfMemoryError e) {
						System.gc();
						final ImageLoader imageLoader = ImageLoader
								.getInstance();
						imageLoader.clearMemoryCache();
						ImageLoader.getInstance().displayImage("",
								articleView.mArticle4Pic, mOptions1);
					}

					// fraction "0" shows the red marker. A non-zero point shows "+" followed by
					// the number, for example point 5 gives "+5".
					if (mMessages.get(position).fraction.equals("0")) {
						articleView.mArticle4Red.setVisibility(View.VISIBLE);
					} else {
						articleView.mArticle4Red.setVisibility(View.INVISIBLE);
					}
					if (mMessages.get(position).point == 0) {
						articleView.mArticle4RedText
								.setVisibility(View.INVISIBLE);
					} else {
						articleView.mArticle4RedText
								.setVisibility(View.VISIBLE);
						articleView.mArticle4RedText.setText("+"
								+ mMessages.get(position).point);
					}

					// The last data row shows view2 and hides view1; all other rows do the
					// reverse.
					if (position == mMessages.size() - 1) {
						articleView.view1.setVisibility(View.GONE);
						articleView.view2.setVisibility(View.VISIBLE);
					} else {
						articleView.view1.setVisibility(View.VISIBLE);
						articleView.view2.setVisibility(View.GONE);

					}

				}

				else if (!mMessages.get(position).pic.equals("0")) {
					if (mMessages.get(position).show_time.equals("1")) {
						final ArticleView1 articleView;
						if (convertView != null
								&& convertView.getTag() != null && convertView
								.getTag().getClass() == ArticleView1.class) {
							articleView = (ArticleView1) convertView.getTag();
						} else {
							articleView = new ArticleView1();
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.article_item_1, null);
							articleView.mArticle1Pic = (ImageView) convertView
									.findViewById(R.id.pic);
							articleView.mArticle1Title = (TextView) convertView
									.findViewById(R.id.title);
							articleView.mArticle1Subtitle = (TextView) convertView
									.findViewById(R.id.subtitle);
							articleView.mArticle1Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							articleView.mArticle1Red = (ImageView) convertView
									.findViewById(R.id.red);
							articleView.mArticle1RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							articleView.view1 = convertView.findViewById(R.id.view1);
							articleView.view2 = convertView.findViewById(R.id.view2);
							convertView.setTag(articleView);
						}

						articleView.mArticle1Title.setText(mMessages
								.get(position).title.trim());
						articleView.mArticle1Subtitle
								.setText(mMessages.get(position).time);

						ImageLoader.getInstance().displayImage(
								mMessages.get(position).pic,
								articleView.mArticle1Pic, mOptions);

						// Here and in item_3 the top icon is hidden with INVISIBLE, which keeps
						// its space; item_2 and item_5 use GONE instead.
						if (mMessages.get(position).zhiding.equals("1")) {
							articleView.mArticle1Top.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle1Top.setVisibility(View.INVISIBLE);
						}
						if (mMessages.get(position).fraction.equals("0")) {
							articleView.mArticle1Red
									.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle1Red
									.setVisibility(View.INVISIBLE);
						}
						if (mMessages.get(position).point == 0) {
							articleView.mArticle1RedText
									.setVisibility(View.INVISIBLE);
						} else {
							articleView.mArticle1RedText
									.setVisibility(View.VISIBLE);
							articleView.mArticle1RedText.setText("+"
									+ mMessages.get(position).point);
						}
						if (position == mMessages.size() - 1) {
							articleView.view1.setVisibility(View.GONE);
							articleView.view2.setVisibility(View.VISIBLE);

						} else {
							articleView.view1.setVisibility(View.VISIBLE);
							articleView.view2.setVisibility(View.GONE);
						}
					} else {
						final ArticleView2 articleView;
						if (convertView != null
								&& convertView.getTag() != null && convertView
								.getTag().getClass() == ArticleView2.class) {
							articleView = (ArticleView2) convertView.getTag();
						} else {
							articleView = new ArticleView2();
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.article_item_2, null);
							articleView.mArticle2Pic = (ImageView) convertView
									.findViewById(R.id.pic);
							articleView.mArticle2Title = (TextView) convertView
									.findViewById(R.id.title);
							articleView.mArticle2Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							articleView.mArticle2Red = (ImageView) convertView
									.findViewById(R.id.red);
							articleView.mArticle2RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							articleView.view1 = convertView.findViewById(R.id.view1);
							articleView.view2 = convertView.findViewById(R.id.view2);
							convertView.setTag(articleView);
						}

						articleView.mArticle2Title.setText(mMessages
								.get(position).title.trim());

						try {
							ImageLoader.getInstance().displayImage(
									mMessages.get(position).pic,
									articleView.mArticle2Pic, mOptions);
						} catch (final OutOfMemoryError e) {
							System.gc();
							final ImageLoader imageLoader = ImageLoader
									.getInstance();
							imageLoader.clearMemoryCache();
							ImageLoader.getInstance().displayImage("",
									articleView.mArticle2Pic, mOptions);
						}

						if (mMessages.get(position).zhiding.equals("1")) {
							articleView.mArticle2Top.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle2Top.setVisibility(View.GONE);
						}
						if (mMessages.get(position).fraction.equals("0")) {
							articleView.mArticle2Red
									.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle2Red
									.setVisibility(View.INVISIBLE);
						}
						if (mMessages.get(position).point == 0) {
							articleView.mArticle2RedText
									.setVisibility(View.INVISIBLE);
						} else {
							articleView.mArticle2RedText
									.setVisibility(View.VISIBLE);
							articleView.mArticle2RedText.setText("+"
									+ mMessages.get(position).point);
						}
						if (position == mMessages.size() - 1) {
							articleView.view1.setVisibility(View.GONE);
							articleView.view2.setVisibility(View.VISIBLE);

						} else {
							articleView.view1.setVisibility(View.VISIBLE);
							articleView.view2.setVisibility(View.GONE);
						}
					}
				} else {
					if (mMessages.get(position).show_time.equals("1")) {
						final ArticleView3 articleView;
						if (convertView != null
								&& convertView.getTag() != null && convertView
								.getTag().getClass() == ArticleView3.class) {
							articleView = (ArticleView3) convertView.getTag();
						} else {
							articleView = new ArticleView3();
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.article_item_3, null);
							articleView.mArticle3Title = (TextView) convertView.findViewById(R.id.title);

							articleView.mArticle3Time = (TextView) convertView
									.findViewById(R.id.subtitle);
							articleView.mArticle3Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							articleView.mArticle3Red = (ImageView) convertView
									.findViewById(R.id.red);
							articleView.mArticle3RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							articleView.view1 = convertView.findViewById(R.id.view1);
							articleView.view2 = convertView.findViewById(R.id.view2);
							convertView.setTag(articleView);
						}

						articleView.mArticle3Title.setText(mMessages
								.get(position).title.trim());

						articleView.mArticle3Time
								.setText(mMessages.get(position).time);

						if (mMessages.get(position).zhiding.equals("1")) {
							articleView.mArticle3Top.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle3Top.setVisibility(View.INVISIBLE);
						}
						if (mMessages.get(position).fraction.equals("0")) {
							articleView.mArticle3Red
									.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle3Red
									.setVisibility(View.INVISIBLE);
						}
						if (mMessages.get(position).point == 0) {
							articleView.mArticle3RedText
									.setVisibility(View.INVISIBLE);
						} else {
							articleView.mArticle3RedText
									.setVisibility(View.VISIBLE);
							articleView.mArticle3RedText.setText("+"
									+ mMessages.get(position).point);
						}

						if (position == mMessages.size() - 1) {
							articleView.view1.setVisibility(View.GONE);
							articleView.view2.setVisibility(View.VISIBLE);

						} else {
							articleView.view1.setVisibility(View.VISIBLE);
							articleView.view2.setVisibility(View.GONE);
						}
					} else {
						final ArticleView5 articleView;
						if (convertView != null
								&& convertView.getTag() != null && convertView
								.getTag().getClass() == ArticleView5.class) {
							articleView = (ArticleView5) convertView.getTag();
						} else {
							articleView = new ArticleView5();
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.article_item_5, null);
							articleView.mArticle5Red = (ImageView) convertView
									.findViewById(R.id.red);
							articleView.mArticle5RedText = (TextView) convertView
									.findViewById(R.id.red_text);
							articleView.mArticle5Title = (TextView) convertView
									.findViewById(R.id.title);
							articleView.mArticle5Top = (ImageView) convertView
									.findViewById(R.id.topimage);
							articleView.view1 = convertView.findViewById(R.id.view1);
							articleView.view2 = convertView.findViewById(R.id.view2);
							convertView.setTag(articleView);
						}

						articleView.mArticle5Title.setText(mMessages
								.get(position).title.trim());
						if (mMessages.get(position).zhiding.equals("1")) {
							articleView.mArticle5Top.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle5Top.setVisibility(View.GONE);
						}
						if (mMessages.get(position).fraction.equals("0")) {
							articleView.mArticle5Red
									.setVisibility(View.VISIBLE);
						} else {
							articleView.mArticle5Red
									.setVisibility(View.INVISIBLE);
						}
						if (mMessages.get(position).point == 0) {
							articleView.mArticle5RedText
									.setVisibility(View.INVISIBLE);
						} else {
							articleView.mArticle5RedText
									.setVisibility(View.VISIBLE);
							articleView.mArticle5RedText.setText("+"
									+ mMessages.get(position).point);
						}
						if (position == mMessages.size() - 1) {
							articleView.view1.setVisibility(View.GONE);
							articleView.view2.setVisibility(View.VISIBLE);

						} else {
							articleView.view1.setVisibility(View.VISIBLE);
							articleView.view2.setVisibility(View.GONE);
						}
					}
				}
			} else {
				// The loading row is inflated again each time, and its null tag makes sure it
				// never matches a holder when it is recycled.
				convertView = LayoutInflater.from(
						(PrescriptionDrugsActivity)PrescriptionFragmentPager.this.getActivity())
						.inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			}

			return convertView;
		}

	}

	/**
	 * Wraps a separately inflated loading_item view that onScroll hides once the last page is
	 * reached.
	 */
	private class FooterView {
		public View mFooterView;

		public FooterView() {
			mFooterView = LayoutInflater.from(getActivity()).inflate(
					R.layout.loading_item, null);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener gets resultCode before the index check, even when n is out of range.
		// Example: point 10 and resultCode 3 give 7, and fraction "1" clears the red marker.
		if (requestCode == 0) {
			if (mOnPoints1ChangedListening != null) {
				mOnPoints1ChangedListening.Points1ChangedListening(resultCode);
			}
			if (n < 0 || n >= mMessages.size()) {
				return;
			}
			int newPoint = mMessages.get(n).point - resultCode;
			mMessages.get(n).point = newPoint;
			mMessages.get(n).fraction = "1";
			adapter.notifyDataSetChanged();
			// Only page-one rows are written back, since both cache updates use the page-one file
			// name with index n.
			if (mMessages.get(n).page.equals("1")) {
				Utils.updatePointOfArticleInCachedFile(newPoint,mGroupId + mItemId
						+ "1" + "Prescriptionlist.json", n,
						(PrescriptionDrugsActivity)getActivity());

			}
			if (mMessages.get(n).page.equals("1")) {
				Utils.updateFractionOfArticleInCachedFile(mGroupId + mItemId
						+ "1" + "Prescriptionlist.json", n,
						(PrescriptionDrugsActivity)getActivity());
			}
		}
	}

	/**
	 * Callback that receives the resultCode from a request-code-0 result.
	 */
	public interface OnPoints1NewChangedListening {
		void Points1ChangedListening(int points);
	}

	OnPoints1NewChangedListening mOnPoints1ChangedListening = null;

	/**
	 * Passing null turns off notifications, since onActivityResult checks for null before calling.
	 */
	public void setOnPoints1ChangedListening(
			OnPoints1NewChangedListening onPointsNewlChangedListening) {
		this.mOnPoints1ChangedListening = onPointsNewlChangedListening;
	}
}
