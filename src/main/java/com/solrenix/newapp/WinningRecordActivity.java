/*
 * Shows a paged list of award records for the user id kept in shared preferences. onCreate reads
 * that id and the app version, then init sets up the pull-to-refresh list, shows page 1 from a
 * cache file and calls startDownloadListData. That call fetches the page held in mNewPage, and its
 * callback clears or appends rows through parseJson, advances the page and switches between the
 * list and the empty-state layout. The shared fields mNewPage, mTotalPage, mRefresh and
 * mLoadingFlag tie together the pull-down reset, the scroll-to-bottom trigger for later pages and
 * the adapter's extra loading row.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获奖记录界面 
public class WinningRecordActivity extends NetworkActivity {

	/**
	 * Ends with member_phone= so the user id is appended straight after it; version and page are
	 * added in startDownloadListData.
	 */
	private final static String HTTP_WINNINGRECORD_URL = "w.php?action=winninglist&member_phone=";// 获取获奖记录的ＵＲＬ
	private String mVersion = "", mUserName = "";// 用户version和用户名
	/**
	 * While true the adapter reports one extra row, which renders the loading item.
	 */
	private Boolean mLoadingFlag = false;// 是否还有下一页的标记
	private MyAdapter myAdapter;// 列表的适配器
	private ArrayList<em_Winning> mWinningRecordList = new ArrayList<em_Winning>();// 记录列表数据集合
	/**
	 * Guards scroll loading: onScroll only starts a request while this is true, clears it before
	 * requesting, and both callbacks set it back, so only one scroll-started request runs at a
	 * time.
	 */
	private Boolean mRefresh = true;// 刷新标记
	/**
	 * Set by parseJson from "totalpage"; stays 0 until a response or cache file carries that key.
	 */
	private int mTotalPage = 0;// 总页数
	/**
	 * Page to request next; reset to 1 on pull-down and incremented after each successful parse,
	 * so page 1 parsing leaves it at 2.
	 */
	private int mNewPage = 1;// 进行刷新时要下载的页码
	private ProgressBar prb_Refresh;// 刷新进度条
	private RelativeLayout lay_Nolist;// 无数据提示界面
	private PullToRefreshListView lv_WiningRecord;// 可刷新列表控件
	private FooterView mFooterItem;
	private HttpHandler htd_Record;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_winning_record);

		// An absent id gives "", which is then sent in the URL as is.
		SharedPreferences preferences = getApplication()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");

		mVersion = UtilsTool.getVersion(getApplicationContext());
		mUserName = userid;
		MobclickAgent.onEvent(UtilsTool.applicationContext, "MoveInWinningActivity");
		
		// The stub, empty-URI and failure images all use the same loader drawable; RGB_565 uses
		// two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96)
				.showImageOnFail(R.drawable.loader96).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		View arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		prb_Refresh = (ProgressBar) findViewById(R.id.refresh_bar);// 刷新提示条
		lay_Nolist = (RelativeLayout) findViewById(R.id.nolistlay);// 无数据提示界面
		lv_WiningRecord = (PullToRefreshListView) findViewById(R.id.list_change);// 可刷新列表控件
		ListView l_listView = lv_WiningRecord.getRefreshableView();// 获取listview

		// 设置仅允许下拉刷新
		lv_WiningRecord.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 将头布局填入listview
		View l_headView = getLayoutInflater().inflate(
				R.layout.head_winningrecord, null);
		// Added as not selectable; the header still counts in the ListView's count used by
		// onScroll.
		l_listView.addHeaderView(l_headView, null, false);

		if (mFooterItem != null) {
			l_listView.removeFooterView(mFooterItem.mFooterView);
		}

		mFooterItem = new FooterView();

		// 设置listview头部标签
		ILoadingLayout labels = lv_WiningRecord.getLoadingLayoutProxy(true,
				false);
		labels.setPullLabel("下拉获取最新消息");
		labels.setReleaseLabel("松开更新\t");
		labels.setRefreshingLabel("正在加载最新消息");

		// 新建适配器
		myAdapter = new MyAdapter(getApplicationContext());
		lv_WiningRecord.setAdapter(myAdapter);

		// 设置刷新监听
		lv_WiningRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// Resets paging so the response for page 1 clears the list instead of appending to it.
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {

				mFooterItem.mFooterView.setVisibility(View.GONE);
				mNewPage = 1;
				mRefresh = true;
				mLoadingFlag = false;
				mTotalPage = 0;
				startDownloadListData();// 开始刷新
			}

		});

		// 设置列表滑动监听
		lv_WiningRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滑动状态监听
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			// 滑动监听
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible and no scroll request is pending. If
				// mTotalPage < mNewPage, for example totalpage 2 with the next page 3, no request
				// is made.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& mRefresh) {// 判断标记
					if (mTotalPage < mNewPage) {
						mFooterItem.mFooterView.setVisibility(View.GONE);

					} else {
						mRefresh = false;
						startDownloadListData();// 开始刷新
					}
				}
			}
		});

		// 读取历史缓存数据
		if (parseJson(Utils.getContentFromCacheFile(1 + "WinningListData.json",
				getApplicationContext()))) {
			myAdapter.notifyDataSetChanged();// 刷新列表
		}

		// 开始刷新数据
		startDownloadListData();// 开始刷新
	}

	/**
	 * Keeps the handler in htd_Record so onFailure can cancel it.
	 */
	public void startDownloadListData() {
		htd_Record = Http.doApiDownloading(
				"http://api.rewardsite.example/wap/" + HTTP_WINNINGRECORD_URL + mUserName
						+ "&version=" + mVersion + "&page=" + mNewPage,
				mNewPage + "WinningListData.json", this,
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
						String v = responseInfo.result;
						// 开始解析数据
						if (UtilsTool.isJSON(v)) {
							// Page 1 replaces the list, as does a total of 1 from the previous
							// parse; any other page appends.
							if (mNewPage == 1 || mTotalPage == 1) {
								// 数据清除
								mWinningRecordList.clear();
							}
							if (parseJson(v)) {// 增加数据
								// With totalpage 3, after page 2 this is true and the loading row
								// stays; after page 3 it is false and the row goes. mNewPage is
								// incremented only after this check.
								mLoadingFlag = mTotalPage > mNewPage;// 是否还有下一页
								myAdapter.notifyDataSetChanged();// 刷新列表
								mNewPage++;// 增加当前页码
								mRefresh = true;

								// 停止刷新
								lv_WiningRecord.onRefreshComplete();
							}
						} else {
							lv_WiningRecord.onRefreshComplete();
						}
						// 停止刷新
						mRefresh = true;
						lv_WiningRecord.onRefreshComplete();
						// 隐藏进度条
						prb_Refresh.setVisibility(View.GONE);
						// 没有任何数据
						if (mWinningRecordList.size() == 0) {
							lv_WiningRecord.setVisibility(View.GONE);// 隐藏列表
							lay_Nolist.setVisibility(View.VISIBLE);// 显示无数据提示
						} else {
							lv_WiningRecord.setVisibility(View.VISIBLE);// 显示列表
							lay_Nolist.setVisibility(View.GONE);// 隐藏无数据提示
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 列表为空或下载后续页失败
						if (mWinningRecordList.isEmpty() || mNewPage > 1) {
							// 取消刷新
							cancelHandler(htd_Record);
						}
						// 停止刷新，下拉或滑动时重新刷新
						mRefresh = true;
						lv_WiningRecord.onRefreshComplete();
						prb_Refresh.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Only appends; the caller decides whether to clear first. Returns false on any JSONException,
	 * and items added before the exception stay in the list. "detail" is read as text and parsed
	 * again as an array.
	 */
	public boolean parseJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			// 解析总页码
			if (json.has("totalpage"))
				mTotalPage = json.getInt("totalpage");

			if (json.has("detail")) {
				String ticket = json.getString("detail");
				JSONArray membernamesArray = new JSONArray(ticket);
				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject j = membernamesArray.getJSONObject(i);
					em_Winning item = new em_Winning();
					// A missing key leaves the "" default in place.
					if (j.has("title"))
						item.name = j.getString("title");
					if (j.has("time"))
						item.time = j.getString("time");

					mWinningRecordList.add(item);
				}
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class FooterView {
		public View mFooterView = null;

		public FooterView() {
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.loading_item, null);// 布局填充
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the position, not the record.
		 */
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// The extra row, when present, is the loading item drawn by getView.
			return mLoadingFlag ? mWinningRecordList.size() + 1
					: mWinningRecordList.size();
		}

		// item构建
		private View buildAnItemView() {
			ViewHolder mHolder = new ViewHolder();
			View convertView = LayoutInflater
					.from(getApplicationContext()).inflate(
							R.layout.winningrecord_item, null);

			mHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.view1 = convertView.findViewById(R.id.view1);
			mHolder.view2 = convertView.findViewById(R.id.view2);

			convertView.setTag(mHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Any position past the data is the loading row.
			if (position < mWinningRecordList.size()) {// 传递过来的position所表示的位置小于数组大小
				if (convertView == null) {// 如果没有缓存的view
					convertView = buildAnItemView();// 建立一个view
				} else if (convertView.getTag() == null) {
					convertView = buildAnItemView();// 建立一个view
				}

				ViewHolder mHolder = (ViewHolder) convertView.getTag();// 获得缓存

				// 绑定数据
				// 设置视图的内容
				mHolder.mTvTime.setText(mWinningRecordList.get(position).time);
				mHolder.mTvName.setText(mWinningRecordList.get(position).name);
				
				// Only the last record shows view1 and every other record shows view2; both are
				// set each time because recycled views keep their old visibility.
				if(position==(mWinningRecordList.size()-1)){
					mHolder.view1.setVisibility(View.VISIBLE);
					mHolder.view2.setVisibility(View.GONE);
				}else{
					mHolder.view1.setVisibility(View.GONE);
					mHolder.view2.setVisibility(View.VISIBLE);
				}
			} else {
				// The loading row is inflated anew each time, and its null tag keeps it from being
				// reused as a record row.
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			}

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView mTvTitle;
		TextView mTvTime;
		TextView mTvName;
		View view1;
		View view2;
		ImageView imageView;
	}

	/**
	 * One record: name comes from the "title" key and time from "time".
	 */
	public class em_Winning {
		public String name = "";// 获奖名称
		public String time = "";// 时间
	}
}
