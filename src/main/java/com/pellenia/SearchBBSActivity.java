/*
 * Searches posts within the topics passed as topicsId. search validates the keyword, cancels any
 * running request, resets paging and bumps mSearchSeq; loadPage then asks the backend for one page
 * of post ids, turns them into ordered Details through the TopicActivity helpers and appends them.
 * Further pages load as the list reaches its end, and loadDone clears the loading state and shows
 * the empty hint when nothing matched. Pull-to-refresh is disabled, so the list only grows by
 * scrolling.
 */
package com.pellenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 社区搜索：在给定的话题里按关键字搜帖子，点结果进文章详情。
 * The backend (action=search_feeds) returns matching post ids; the posts come from the community SDK.
 */
public class SearchBBSActivity extends NetworkActivity {
	/**
	 * Topic ids joined with commas, e.g. ["3","7"] becomes "3,7"; stays empty when the extra is
	 * missing.
	 */
	private String mTopicsId = "";
	private String mKeyword = "";
	private int mNewPage = 1;
	private int mTotalPage = 0;
	private boolean mLoading = false;
	/**
	 * Set after a failed page so onScroll at the end of the list doesn't keep re-requesting it;
	 * cleared when the user starts dragging again or runs a new search.
	 */
	private boolean mLoadFailed = false;
	/**
	 * Incremented by each search; every request captures it so results from an older search can be
	 * recognised and dropped.
	 */
	private int mSearchSeq = 0;
	private ArrayList<TopicActivity.Details> mFeedsList = new ArrayList<TopicActivity.Details>();
	/**
	 * Handle of the latest request, kept so the next search can cancel it through cancelHandler.
	 */
	private HttpHandler mSearchHandler;

	private EditText mSearchEdit;
	private ImageView mClearImage;
	private TextView mNoitemText;
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private View mFooterView;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsPic;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pellenia_search_bbs);
		List<String> topics = (List<String>) getIntent().getSerializableExtra("topicsId");
		if (topics != null) {
			mTopicsId = TextUtils.join(",", topics);
		}
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderpic)
				.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptionsPic = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96).showImageOnFail(R.drawable.loader96)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		TextView searchText = (TextView) findViewById(R.id.search_text);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mClearImage = (ImageView) findViewById(R.id.search_clear);
		mNoitemText = (TextView) findViewById(R.id.noitem_text);
		CommunityXMLColor.setSearchColor((RelativeLayout) findViewById(R.id.toolsTop),
				(RelativeLayout) findViewById(R.id.search_layout), searchText, mClearImage);
		((ImageView) findViewById(R.id.leftarrow)).setBackgroundResource(CommunityXMLColor.mLeftarrowIcon);
		findViewById(R.id.arrowView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the keyboard's search action and an Enter key event; returning true
				// consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mClearImage.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});
		mClearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEdit.setText("");
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.mian_list);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.loading_item, null);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		mFooterView.setVisibility(View.GONE);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The wrapped adapter accounts for the footer, and the type check ignores a tap
				// that doesn't land on a post.
				Object o = parent.getAdapter().getItem(position);
				if (o instanceof TopicActivity.Details) {
					TopicActivity.openFeed(SearchBBSActivity.this, (TopicActivity.Details) o);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new touch drag re-enables paging after a failure, giving the user a manual
				// retry.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mLoadFailed = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// mNewPage > 1 means the first page has arrived and mTotalPage >= mNewPage means
				// more remain; with totalpage 2, paging stops once mNewPage reaches 3.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !mLoading && !mLoadFailed && mNewPage > 1
						&& mTotalPage >= mNewPage) {
					mFooterView.setVisibility(View.VISIBLE);
					loadPage();
				}
			}
		});
	}

	private void search() {
		// The text is trimmed, so a box holding only spaces gets the "请输入搜索内容" toast and no
		// request.
		String keyword = mSearchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		// 新的搜索取消上一次未完成的请求
		if (mSearchHandler != null) {
			cancelHandler(mSearchHandler);
		}
		// The sequence bump invalidates late replies from earlier searches, and the list is
		// emptied at once so old results disappear before the first page arrives.
		mSearchSeq++;
		mKeyword = keyword;
		mNewPage = 1;
		mLoadFailed = false;
		mTotalPage = 0;
		mLoading = false;
		mFeedsList.clear();
		mAdapter.notifyDataSetChanged();
		LoadingDialog.newInstance(this).show(false, false);
		loadPage();
	}

	/**
	 * wap/w.php?action=search_feeds&keyword=K&topic_ids=a,b&page=N → {totalpage, feeds:[{feed_id, dashang_scores}]}
	 */
	private void loadPage() {
		mLoading = true;
		// Page, keyword and sequence are captured at request time so the callbacks can compare
		// them with the fields when the reply comes back.
		final int page = mNewPage;
		final String keyword = mKeyword;
		final int seq = mSearchSeq;
		String encoded = keyword;
		try {
			// Encoding keeps spaces and Chinese characters valid in the query string; UTF-8 is
			// always supported, so the raw keyword fallback is not expected to run.
			encoded = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String url = "http://api.community.example/wap/w.php?action=search_feeds&keyword=" + encoded
				+ "&topic_ids=" + mTopicsId + "&page=" + page;
		mSearchHandler = Http.doGet(url, null, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final List<String> ids = new ArrayList<String>();
				final Map<String, Integer> scores = new HashMap<String, Integer>();
				JSONObject json = TopicActivity.parseFeedIds(responseInfo.result, ids, scores);
				if (json != null) {
					// A reply that doesn't parse leaves mTotalPage as it was, which is 0 for a new
					// search, so paging stays off.
					mTotalPage = json.optInt("totalpage");
				}
				TopicActivity.fetchFeeds(getApplicationContext(), ids, new TopicActivity.FeedsCallBack() {
					@Override
					public void onFeeds(JSONObject items) {
						// The sequence check catches a repeated search for the same keyword and
						// the keyword check catches changed text; a stale reply returns before
						// loadDone, so it doesn't touch the newer search's state.
						if (seq != mSearchSeq || !keyword.equals(mKeyword)) {
							return;// 已经开始了新的搜索
						}
						mFeedsList.addAll(TopicActivity.orderFeeds(ids, scores, items));
						// mNewPage advances only on success; after a failure the same page is
						// requested once paging is re-enabled.
						mNewPage = page + 1;
						loadDone();
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure stops scroll paging until the next drag or search, while loadDone still
				// hides the dialog and footer.
				mLoadFailed = true;
				loadDone();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadDone() {
		mLoading = false;
		LoadingDialog.hides();
		mFooterView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		// The hint shows for a search without matches and also after a failed first page.
		mNoitemText.setVisibility(mFeedsList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFeedsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFeedsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built by TopicActivity.getFeedView from the recycled convertView and both
			// image option sets.
			return TopicActivity.getFeedView(SearchBBSActivity.this, mFeedsList.get(position), convertView, mOptions,
					mOptionsPic);
		}
	}
}
