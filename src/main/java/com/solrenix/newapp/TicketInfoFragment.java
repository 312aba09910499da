/*
 * Shows the signed-in user's uploaded tickets as a paged list under three count labels, and keeps
 * each downloaded page as a local JSON file. onActivityCreated first fills the list from the
 * cached first page. getJsonTask then downloads page mNewPage, parseJson appends its detail
 * entries to mTicketItem, and MyAdapter draws them. Scrolling to the end while idle asks for the
 * next page; mRefresh, mFirstMark and mLoadingFlag, together with mNewPage and mTotalPage, decide
 * whether a request starts and whether a loading row shows. getNewTicketInfo puts a newly uploaded
 * ticket at the top of both the list and the cached first page, and tapping a row opens
 * TicketDialog for it.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pellenia.TicketDialog;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketInfoFragment extends Fragment {
	/**
	 * Backing list for MyAdapter, where row positions are indices into it. parseJson appends to
	 * it, a successful download of page 1 clears it first, and getNewTicketInfo inserts at index
	 * 0.
	 */
	private ArrayList<mTicket> mTicketItem = new ArrayList<mTicket>();
	private String mUsername;
	private String mTotalCount = "正在加载";// 总参与活动数
	private String mpassCount = "正在加载";// 通过获得学分的活动数
	private String mAweekCount = "正在加载";// 本周参与的活动数
	private View mTicketInfoView;
	private TextView mAllScore;
	private TextView mSuccess;
	private TextView mWeek;
	private ListView mListview;
	private MyAdapter mAdapter;
	/**
	 * Relative request path with the stored userid appended as member_phone; callers add the API
	 * host and the page parameter.
	 */
	public static final String TICKETURL = "w.php?action=getMyxp&member_phone=";
	private Context mContext;
	/**
	 * Next page to request. It starts at 1 and only advances in onPostExecute after a page parses
	 * as JSON, so it is also the number of the page being downloaded.
	 */
	private int mNewPage = 1;
	/**
	 * Cleared when a scroll-triggered request starts and set again on a successful download, so
	 * scrolling never starts a second request while its own is pending.
	 */
	private Boolean mRefresh = true;
	/**
	 * Stays false until the first download succeeds, so scrolling cannot request pages before
	 * mTotalPage is known.
	 */
	private Boolean mFirstMark = false;
	private RelativeLayout mNoTicketInfo;
	private Bitmap mResultBitmap;
	/**
	 * Set by getNewTicketInfo; while true, row 0 shows mResultBitmap instead of a loaded photo and
	 * hands it to the dialog.
	 */
	private Boolean mResultMark = false;
	private String mVersion = "";
	private int mLastItem = 0;
	/**
	 * True while more pages remain; MyAdapter then reports one extra row, drawn as the loading
	 * item.
	 */
	private Boolean mLoadingFlag = false;
	/**
	 * Page count from the totalpage field; it stays 0 until a response carries it.
	 */
	private int mTotalPage;
	private boolean isFinish = false;
	/**
	 * Thumbnail URL of the last tapped row, passed to TicketDialog alongside the full-size URL.
	 */
	private String littleImageUrlString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTicketInfoView = inflater.inflate(R.layout.ticketinfo_fragment,
				container, false);
		return mTicketInfoView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty string is used when no userid is stored, so the URL is then built with an empty
		// member_phone.
		mUsername = ((TicketActivity) getActivity()).getSharedPreferences(
				"userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(((TicketActivity) getActivity()));
		mContext = ((TicketActivity) getActivity()).getApplicationContext();
		mNoTicketInfo = (RelativeLayout) getView().findViewById(
				R.id.noticket_text);
		mAllScore = (TextView) getView().findViewById(R.id.allscore_text);
		mSuccess = (TextView) getView().findViewById(R.id.success_text);
		mWeek = (TextView) getView().findViewById(R.id.week_text);
		mListview = (ListView) getView().findViewById(R.id.listview);
		// Shared by every row's image load: the ImageView is cleared before each load, images are
		// cached in memory and on disk, and bitmaps decode as RGB_565.
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(
				true).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mAdapter = new MyAdapter((mContext));
		// 去读存储在本地的活动列表文件
		String result = getLocalJsonFromDir();
		// parseJson returns true on every path, so this visibility choice always runs. With no
		// cached file the text is not valid JSON, the list stays empty, and the no-ticket view
		// shows until the download finishes.
		if (parseJson(result))
			if (mTicketItem.size() == 0) {
				mNoTicketInfo.setVisibility(View.VISIBLE);
				mListview.setVisibility(View.GONE);
			} else {
				mNoTicketInfo.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
			}
		mListview.setAdapter(mAdapter);
		// The first request carries the app version and uses mNewPage, which is 1 at this point.
		String url = TICKETURL + mUsername + "&version=" + mVersion + "&page="
				+ mNewPage;
		getJsonTask myTask = new getJsonTask();
		myTask.execute("http://api.ticketapp.example/wap/" + url);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows hold thumbnail URLs. Replacing receipthumb with receipt gives the full-size
				// URL for the dialog, while the thumbnail is kept in littleImageUrlString.
				String url = mTicketItem.get(position).photo;
				littleImageUrlString=url;
				url = url.replace("receipthumb", "receipt");
				String erwei = mTicketItem.get(position).erwei;
				// Only rows whose is_act is 1 pass their erwei; other rows pass an empty one,
				// which makes myTicket call StopShow. Row 0 also passes the locally decoded bitmap
				// after an upload.
				if (mTicketItem.get(position).is_act.equals("1")) {
					if (position == 0 && mResultMark) {
						myTicket(url, erwei, mResultBitmap);
					} else {
						myTicket(url, erwei, null);
					}
				} else
					myTicket(url, "", null);
			}

		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible; that row is the
				// loading item whenever mLoadingFlag adds one.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					//刷新内容
					getJsonTask myTask = new getJsonTask();
					// With totalpage 3, pages 2 and 3 are fetched here; after page 3, mNewPage
					// becomes 4 and 3 >= 4 fails, so paging stops. Unlike the first request, this
					// URL has no version parameter.
					if (mRefresh && mFirstMark && mTotalPage >= mNewPage) {

						mRefresh = false;

						String url = TICKETURL + mUsername + "&page="
								+ mNewPage;
						myTask.execute("http://api.ticketapp.example/wap/" + url);
					}
				}				

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	/**
	 * One ticket row as read from a detail entry. Fields default to empty strings, so the equals
	 * checks in the adapter and the click handler also work for entries that lack a key.
	 */
	public class mTicket {
		public String status = "";
		public String photo = "";
		public String time = "";
		public String reason = "";
		public String erwei = "";
		public String is_act = "";
		public String check_time = "";
		public String jifen = "";
	}

	/**
	 * Shows TicketDialog for the given image URLs and bitmap, then copies the dialog window's
	 * current attributes and sets both width and height to fill the parent. An empty erwei makes
	 * StopShow run right after show.
	 */
	public void myTicket(String url, String erwei, Bitmap btm) {

		TicketDialog ticketDialog = new TicketDialog(
				((TicketActivity) getActivity()), R.style.dialog, url, erwei,littleImageUrlString,
				btm);
		ticketDialog.show();
		if (TextUtils.isEmpty(erwei)) {
			ticketDialog.StopShow();
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = ticketDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);

	}

	/**
	 * Reads the counters, the page count and the detail entries from one page of JSON. It updates
	 * the three labels and appends to mTicketItem without clearing it. A missing key leaves its
	 * label or field untouched. A JSONException is printed and the method still returns true,
	 * keeping whatever was parsed before the failure.
	 */
	public boolean parseJson(String v) {
		try {
			JSONObject json = new JSONObject(v);

			if (json.has("totalcount")) {
				mTotalCount = json.getString("totalcount");
				// An empty count shows 0 rather than a blank label.
				if (!TextUtils.isEmpty(mTotalCount))
					mAllScore.setText(AddCommaUtil.addComma(mTotalCount));
				else
					mAllScore.setText("" + 0);
			}
			if (json.has("aweekcount")) {
				mAweekCount = json.getString("aweekcount");
				if (!TextUtils.isEmpty(mAweekCount))
					mWeek.setText(AddCommaUtil.addComma(mAweekCount));
				else
					mWeek.setText("" + 0);
			}
			if (json.has("passcount")) {
				String passCount = json.getString("passcount");
				// Uses mTotalCount, which still holds the previous value, or the loading text,
				// when this JSON has no totalcount.
				String totalCount = mTotalCount;
				if (!TextUtils.isEmpty(passCount)) {
					try {
						int passCountNum = Integer.parseInt(passCount);
						Double passCountNumDouble = Double
								.valueOf(passCountNum);
						int totalCountNum = Integer.parseInt(totalCount);
						Double totalCountNumDouble = Double
								.valueOf(totalCountNum);
						// For passcount 3 and totalcount 12 this is 3.0 / 12.0 * 100 = 25, shown
						// as 3 (25%). The cast truncates, so 2 of 3 shows 66%.
						int percent = (int) (passCountNumDouble
								/ totalCountNumDouble * 100);
						mSuccess.setText(passCount + " (" + percent + "%)");
					} catch (Exception e) {
						// If either count is not an integer, such as the loading text, all three
						// labels are reset to 0.
						mAllScore.setText("" + 0);
						mSuccess.setText("" + 0);
						mWeek.setText("" + 0);
					}
				}

			}

			if (json.has("totalpage"))
				mTotalPage = json.getInt("totalpage");
			if (json.has("detail")) {
				String ticket = json.getString("detail");
				// detail is read as a string and then parsed again as an array.
				JSONArray membernamesArray = new JSONArray(ticket);

				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject j = membernamesArray.getJSONObject(i);
					mTicket item = new mTicket();
					if (j.has("status"))
						item.status = j.getString("status");
					if (j.has("erwei")) {
						item.erwei = j.getString("erwei");
					}
					if (j.has("photo"))
						item.photo = UtilsTool.getFinalPicUrl(j
								.getString("photo"));
					if (j.has("time"))
						item.time = j.getString("time");
					if (j.has("reason"))
						item.reason = j.getString("reason");
					if (j.has("is_act"))
						item.is_act = j.getString("is_act");
					if (j.has("jifen")) {
						item.jifen = j.getString("jifen");
					}
					if (j.has("check_time"))
						item.check_time = j.getString("check_time");
					mTicketItem.add(item);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * Always reads the cached first page, whatever mNewPage is. Any failure, such as the file not
	 * existing, yields an empty string.
	 */
	public String getLocalJsonFromDir() {
		String result = "";
		try {
			FileInputStream in = ((TicketActivity) getActivity())
					.openFileInput("xplist" + 1 + ".json");
			result = SimpleHttpClient.convertStreamToString(in);
		} catch (Exception e) {
		}
		return result;
	}

	// 把新上传的回执加到列表最前面，并写入本地缓存的第一页
	public void getNewTicketInfo(String photo, String bm, String icon,
			String time, String erwei, Boolean isAct) {
		// From now on row 0 shows this bitmap, decoded from bm by Utils.getimage, instead of
		// loading the photo.
		mResultMark = true;
		mResultBitmap = Utils.getimage(bm, 150);
		mTicket item = new mTicket();
		item.erwei = erwei;
		if (isAct) {
			item.is_act = "1";
		}
		item.photo = photo;
		item.status = "0";
		item.time = time;
		// Index 0 puts the upload first, the same place changeUserJson puts it in the cached page.
		mTicketItem.add(0, item);
		String fileDirPath;
		try {
			// getActivity returns null once the fragment is detached; the NullPointerException
			// then falls back to the application context's files directory.
			fileDirPath = ((TicketActivity) getActivity()).getFilesDir()
					.getAbsolutePath();
		} catch (NullPointerException e) {
			fileDirPath = UtilsTool.applicationContext.getFilesDir()
					.getAbsolutePath();
		}
		// The cached page is read, prepended to and written back, so the next start shows the
		// upload from cache before the download arrives.
		String xplist1 = getLocalJsonFromDir();
		xplist1 = changeUserJson(xplist1, item);
		saveText(xplist1, fileDirPath, "xplist" + 1 + ".json");
		try {
			// mAdapter is null if onActivityCreated has not run yet; the fallback creates the
			// adapter and attaches it to mListview.
			mAdapter.notifyDataSetChanged();
		} catch (NullPointerException e) {
			mAdapter = new MyAdapter((mContext));
			mListview.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
		// 第一张小票：列表原先是隐藏的
		mNoTicketInfo.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		// Adds one to the total: commas are stripped, the text is parsed and incremented, so 1,234
		// becomes 1235 before AddCommaUtil.addComma. The label must hold a number here, since the
		// loading text would not parse.
		mAllScore.setText(AddCommaUtil.addComma((Integer.parseInt((mAllScore.getText() + "").replace(",", "")) + 1) + ""));
	}

	// 加入上传的新活动的方法
	public String changeUserJson(String v, mTicket item) {
		// Builds a new detail array with item first and the existing entries after it. It sets
		// that array on a fresh parse of v, so every other top-level key is kept. If v has no
		// detail key or is not JSON, v is returned unchanged.
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("detail")) {
				String ticket = json.getString("detail");
				JSONArray membernamesArray = new JSONArray(ticket);
				JSONArray targetArray = new JSONArray();
				JSONObject j = new JSONObject();
				j.put("status", item.status);
				j.put("erwei", item.erwei);
				j.put("photo",item.photo);
				j.put("time", item.time);
				j.put("reason", item.reason);
				j.put("is_act", item.is_act);
				j.put("jifen", item.jifen);
				j.put("check_time", item.check_time);
				targetArray.put(j);
				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject j2 = membernamesArray.getJSONObject(i);
					targetArray.put(j2);
				}
				JSONObject json1 = new JSONObject(v);
				json1.put("detail", targetArray);
				return json1.toString();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Overwrites fileName in fileDirPath with v encoded as UTF-8, creating the directory first if
	 * needed. Failures are printed and not reported to the caller.
	 */
	public void saveText(String v, String fileDirPath, String fileName) {
		String filePath = fileDirPath + "/" + fileName;

		File file = new File(fileDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(new File(filePath));
			byte[] bytes = new String(v).getBytes("UTF-8");
			outputStream.write(bytes);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// flush and close each have their own try, so a failed flush still lets close run.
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

	/**
	 * Downloads one page into the cache file xplistdownload plus the page number on a background
	 * thread, then parses it on the main thread.
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			// The file name uses mNewPage, which onPostExecute reads again. It must be the same in
			// both places, and it only changes at the end of onPostExecute.
			SimpleHttpClient.download(jsonUrl, "xplistdownload" + mNewPage
					+ ".json", (TicketActivity) getActivity());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// activity 已销毁时不再处理
			if (getActivity() == null)
				return;
			String v = Utils.getContentFromCacheFile("xplistdownload"
					+ mNewPage + ".json", (TicketActivity) getActivity());
			// A response that is not JSON leaves mNewPage and all the flags unchanged.
			if (MainActivityNew.isJson(v)) {

				// Page 1 replaces the list, including the entries read from cache at start, so
				// they are not shown twice.
				if (mNewPage == 1) {
					mTicketItem.clear();
				}
				parseJson(v);
				mAdapter.notifyDataSetChanged();
				if (mTicketItem.size() == 0) {
					mNoTicketInfo.setVisibility(View.VISIBLE);
					mListview.setVisibility(View.GONE);
				} else {
					mNoTicketInfo.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
				}
				//应该在网络成功时存储相应的json
				String fileDirPath = ((TicketActivity) getActivity())
						.getFilesDir().getAbsolutePath();
				// Saved as xplist plus the page number; getLocalJsonFromDir only reads back
				// xplist1.json.
				MainActivityNew.saveText(v, fileDirPath, "xplist" + mNewPage
						+ ".json");
				mRefresh = true;
				// Computed before the increment. With totalpage 3, after page 2 it is 3 > 2, true,
				// so the loading row stays; after page 3 it is false.
				mLoadingFlag = mTotalPage > mNewPage;
				mNewPage = mNewPage + 1;
				mFirstMark = true;
				isFinish = true;
			}
		}
	}

	/**
	 * Maps mTicketItem to rows. getItem and getItemId return null and 0, so the click handler goes
	 * by position into mTicketItem.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra last position is the loading row.
			return mLoadingFlag ? mTicketItem.size() + 1 : mTicketItem.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private View buildAnItemView()
		{
			View convertView;

			final ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(((TicketActivity) getActivity()))
					.inflate(R.layout.ticket_item, null);

			viewHolder.pic = (ImageView) convertView
					.findViewById(R.id.ticketpic);
			viewHolder.activepic = (ImageView) convertView
					.findViewById(R.id.activitypic);
			viewHolder.uploadtime = (TextView) convertView
					.findViewById(R.id.uploadtime_text);
			viewHolder.audit = (TextView) convertView
					.findViewById(R.id.audit_text);
			viewHolder.credit = (TextView) convertView
					.findViewById(R.id.credit_text);
			viewHolder.auditlayout = (LinearLayout) convertView
					.findViewById(R.id.audit_layout);
			viewHolder.tickettime = (TextView) convertView
					.findViewById(R.id.tickettime_text);

			convertView.setTag(viewHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Positions past the list are the loading row. A recycled view with a null tag is a
			// loading view, so a new ticket row is built instead of reusing it.
			if (position < mTicketItem.size()) {
				if (convertView == null) {
					convertView = buildAnItemView();
				} else if (convertView.getTag() == null) {
					convertView = buildAnItemView();
				}
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();

				// Status 0 is pending, 1 is passed and shows the credits and check_time, and any
				// other value counts as failed and shows the reason.
				if (mTicketItem.get(position).status.equals("0")) {
					viewHolder.audit.setText("审核中");
					viewHolder.audit.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.selector_audit));
					viewHolder.credit.setVisibility(View.GONE);
					viewHolder.uploadtime.setText("上传时间 ");
					viewHolder.tickettime.setText(mTicketItem.get(position).time);
				} else if (mTicketItem.get(position).status.equals("1")) {
					viewHolder.auditlayout
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.selector_audit_success));
					viewHolder.audit
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.selector_audittext_success));
					viewHolder.audit.setText("审核通过");
					viewHolder.credit.setTextColor(Color.parseColor("#1e9966"));

					viewHolder.credit.setText(mTicketItem.get(position).jifen
							+ "学分");

					viewHolder.credit.setVisibility(View.VISIBLE);
					viewHolder.uploadtime.setText("上传时间 "
							+ mTicketItem.get(position).time);
					viewHolder.tickettime.setText("出票时间 "
							+ mTicketItem.get(position).check_time);

				} else {
					viewHolder.auditlayout
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.selector_audit_fail));
					viewHolder.audit
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.selector_audittext_fail));
					viewHolder.audit.setText("审核失败");
					viewHolder.credit.setTextColor(Color.parseColor("#ff7a05"));

					viewHolder.credit.setText(mTicketItem.get(position).reason);

					viewHolder.credit.setVisibility(View.VISIBLE);
					viewHolder.uploadtime.setText("上传时间 ");
					viewHolder.tickettime.setText(mTicketItem.get(position).time);

				}
				// INVISIBLE keeps the badge's space in the layout, unlike GONE.
				if (mTicketItem.get(position).is_act.equals("1")) {

					viewHolder.activepic.setVisibility(View.VISIBLE);
				} else {

					viewHolder.activepic.setVisibility(View.INVISIBLE);
				}
				if (position == 0 && mResultMark) {
					viewHolder.pic.setImageBitmap(mResultBitmap);
				} else {
					ImageLoader.getInstance().displayImage(
							mTicketItem.get(position).photo, viewHolder.pic,
							mOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// The tag holds the last URI that finished loading into this
									// ImageView, so the loader placeholder is only set when a
									// different image is requested.
									String url = (String) view.getTag();
									if (TextUtils.isEmpty(url)
											|| !url.equals(imageUri))
										((ImageView) view)
												.setImageResource(R.drawable.loader);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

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
				}
			} else {
				
				// The loading row is inflated fresh each time and tagged null, so it is never
				// reused as a ticket row.
				convertView = LayoutInflater
				.from(((TicketActivity) getActivity())).inflate(
						R.layout.loading_item, null);
				convertView.setTag(null);
			}

			return convertView;
		}

	}

	/**
	 * Views of one ticket row, stored as the row's tag by buildAnItemView.
	 */
	private static class ViewHolder {
		LinearLayout auditlayout;
		ImageView pic;
		ImageView activepic;
		TextView uploadtime;
		TextView audit;
		TextView credit;
		TextView tickettime;

	}

	// imageLoader
	private DisplayImageOptions mOptions;

}
