/*
 * Fragment listing articles for one category, paged from the zhishilist API. On start, it shows
 * the cached page-1 JSON, then requests page 1. Each success parses into mArticles and advances
 * mNewPage, and scrolling to the last row requests the next page while mNewPage ≤ mTotalPage.
 * Opening an article uses request code 0. The result code that comes back is treated as points
 * earned: it goes to the listener, is subtracted from that row's "+N", and is written to the
 * page-1 cache when the row came from page 1.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DiseaseNewActivity 的第 0 页“知识”：该分类的文章列表，滚到底加载下一页。
 * 读完文章返回的学分通过 OnPoints2NewChangedListening 报给宿主，同时减掉该条的 “+N”。
 */
public class DiseaseNew2FragmentPager extends Fragment {

	/**
	 * Base URL; cat, page, version and member_phone are appended as query parameters.
	 */
	public static final String ZHISHILIST = "https://api.sample-host.example/wap/w.php?action=zhishilist";

	// 分类 cat，由 DiseaseNewActivity 在创建时设置
	public String mGroupId = "";
	private String mUserName = "";
	private String mVersion = "";
	private ListView mListView;
	private View zanwu;
	/**
	 * The in-flight request. It is cancelled before each new one and in onDestroy.
	 */
	private HttpHandler<?> handler1;
	private DisplayImageOptions mOptions;
	private ArrayList<Article> mArticles = new ArrayList<Article>();
	private MyAdapter adapter;
	/**
	 * Next page to request. It is advanced only after that page parsed.
	 */
	private int mNewPage = 1;
	/**
	 * Set from each response's totalpage. While it is 0, scrolling never triggers paging.
	 */
	private int mTotalPage = 0;
	/**
	 * Blocks duplicate next-page requests from repeated onScroll callbacks.
	 */
	private boolean mLoading = false;
	/**
	 * Index into mArticles of the row opened last, used when the result returns. −1 means none.
	 */
	private int mClickedPosition = -1;
	OnPoints2NewChangedListening mOnPoints2ChangedListening = null;

	public interface OnPoints2NewChangedListening {
		void Points2ChangedListening(int point);
	}

	public void setOnPoints2ChangedListening(OnPoints2NewChangedListening listening) {
		mOnPoints2ChangedListening = listening;
	}

	private class Article {
		/**
		 * fraction "0" shows the red dot, and point > 0 shows the "+N" label.
		 */
		String title = "", pic = "", url = "", time = "", fraction = "1";
		int point = 0;
		/**
		 * Page the row came from. Only page-1 rows are mirrored into the cache file.
		 */
		int page = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.diseasenew2_pager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mGroupId = getArguments().getString("cat", "");
		}
		// Stored user id, sent as member_phone. Empty if none is saved.
		mUserName = getActivity().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(getActivity());
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderpic)
				.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mListView = (ListView) getView().findViewById(R.id.listview);
		zanwu = getView().findViewById(R.id.zanwu);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, no load is running, and pages remain.
				if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1
						&& !mLoading && mNewPage <= mTotalPage) {
					startLoading();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mClickedPosition = position;
				Article a = mArticles.get(position);
				// Request code 0 is what onActivityResult accepts.
				Utils.openUrlResult(DiseaseNew2FragmentPager.this, a.url,
						((DiseaseNewActivity) getActivity()).mTitleString, 0, "0", a.title, a.pic);
			}
		});

		// 先显示上次缓存的第 1 页
		String cache = UtilsTool.getContentFromCacheFile(mGroupId + "zhishidownload1.json", getActivity());
		if (!TextUtils.isEmpty(cache)) {
			// Cached rows are shown but mNewPage is not advanced, so the fresh page-1 load below
			// replaces them.
			parseJson(cache, 1);
			adapter.notifyDataSetChanged();
		}
		startLoading();
	}

	private void startLoading() {
		if (handler1 != null) {
			handler1.cancel();
		}
		mLoading = true;
		// Captured so the callback uses the page it asked for, even if mNewPage changes before the
		// reply.
		final int page = mNewPage;
		String path = getActivity().getFilesDir().getAbsolutePath();
		// Each category and page gets its own file under filesDir. The page-1 name matches the
		// cache read at startup.
		handler1 = Http.doApiDownloading(ZHISHILIST + "&cat=" + mGroupId + "&page=" + page + "&version=" + mVersion
				+ "&member_phone=" + mUserName, path + "/" + mGroupId + "zhishidownload" + page + ".json",
				getActivity(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (page == 1) {
							// Clears cached or older rows only when page 1 arrives, just before
							// the fresh ones are appended.
							mArticles.clear();
						}
						if (parseJson(responseInfo.result, page)) {
							// On a parse failure mNewPage stays put, so the next scroll to the
							// bottom retries the same page.
							mNewPage = page + 1;
						}
						adapter.notifyDataSetChanged();
						zanwu.setVisibility(mArticles.size() == 0 ? View.VISIBLE : View.GONE);
						mListView.setVisibility(mArticles.size() == 0 ? View.GONE : View.VISIBLE);
						finishLoading();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure only ends the loading state. The list and mNewPage are left as
						// they were.
						finishLoading();
					}
				});
	}

	private void finishLoading() {
		mLoading = false;
		DiseaseNewActivity host = (DiseaseNewActivity) getActivity();
		if (host != null) {
			// Marks this page's load done for the host. The host's StopShow handles what happens
			// next.
			host.isFinish2 = true;
			host.StopShow();
		}
	}

	/**
	 * {totalpage:int, detail:[{title, pic, url, content_level, time, point:int, fraction:"0"|"1"}]}
	 */
	private boolean parseJson(String v, int page) {
		try {
			JSONObject json = new JSONObject(v);
			// A missing totalpage keeps the previous total.
			mTotalPage = json.optInt("totalpage", mTotalPage);
			// detail is read as a string and re-parsed, so a missing key throws, and the whole
			// page counts as failed.
			JSONArray detail = new JSONArray(json.getString("detail"));
			for (int i = 0; i < detail.length(); i++) {
				JSONObject o = detail.getJSONObject(i);
				Article a = new Article();
				a.title = o.optString("title");
				String pic = o.optString("pic");
				// Empty or "0" means no picture, and the adapter then hides the image view.
				a.pic = TextUtils.isEmpty(pic) || pic.equals("0") ? "" : UtilsTool.getFinalPicUrl(pic);
				a.url = Utils.getFinalUrl(o, getActivity());
				a.time = o.optString("time");
				a.point = o.optInt("point");
				a.fraction = o.optString("fraction", "1");
				a.page = page;
				// Rows are appended in order before any exception, so a page can be partly added
				// even when the result is false.
				mArticles.add(a);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int points, Intent data) {
		if (requestCode != 0) {
			return;
		}
		if (mOnPoints2ChangedListening != null) {
			mOnPoints2ChangedListening.Points2ChangedListening(points);
		}
		if (mClickedPosition >= 0 && mClickedPosition < mArticles.size()) {
			Article a = mArticles.get(mClickedPosition);
			// Example: a row showing +3 and 2 points earned now shows +1. At 0 or less, the label
			// is hidden.
			a.point = a.point - points;
			// Marks the article as read, hiding the red dot.
			a.fraction = "1";
			adapter.notifyDataSetChanged();
			// 第 1 页的条目与缓存文件下标一致，同步缓存
			if (a.page == 1) {
				String file = mGroupId + "zhishidownload1.json";
				Utils.updatePointOfArticleInCachedFile(a.point, file, mClickedPosition, getActivity());
				Utils.updateFractionOfArticleInCachedFile(file, mClickedPosition, getActivity());
			}
		}
	}

	@Override
	public void onDestroy() {
		if (handler1 != null) {
			handler1.cancel();
		}
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mArticles.size();
		}

		@Override
		public Object getItem(int position) {
			return mArticles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since articles have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.diseasenew2_item, parent, false);
			}
			Article a = mArticles.get(position);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			TextView red = (TextView) convertView.findViewById(R.id.red_text);
			((TextView) convertView.findViewById(R.id.title)).setText(a.title.trim());
			((TextView) convertView.findViewById(R.id.subtitle)).setText(a.time);
			// INVISIBLE rather than GONE keeps row layouts aligned whether or not the dot shows.
			convertView.findViewById(R.id.red).setVisibility(a.fraction.equals("0") ? View.VISIBLE : View.INVISIBLE);
			red.setVisibility(a.point > 0 ? View.VISIBLE : View.INVISIBLE);
			red.setText("+" + a.point);
			if (TextUtils.isEmpty(a.pic)) {
				pic.setVisibility(View.GONE);
			} else {
				pic.setVisibility(View.VISIBLE);
				// Recycled rows are reset before loading because mOptions sets
				// resetViewBeforeLoading.
				ImageLoader.getInstance().displayImage(a.pic, pic, mOptions);
			}
			return convertView;
		}
	}
}
