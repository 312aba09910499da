/*
 * Shows the list of indications for one drug topic, with an intro row on top and one tappable row
 * per indication. onCreate reads the topic title, category, discussion topic id, plan text and
 * base URL from the launching intent, then init wires the views. init fills the list from a cached
 * JSON file before requesting fresh data, while a second request may replace the discussion topic
 * id. mItemsList is shared by changeJson, the adapter, the click handler and onActivityResult.
 * Opening a row starts a screen with request code 0; the points it returns are taken off that
 * row's badge and added to this screen's own result.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.pellenia.NetworkActivity;
import com.pellenia.TopicActivity;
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
 * 适应症
 * */
public class DiseasesChangeActivity extends NetworkActivity {
	/**
	 * Query fragment that Get_cate_topicid joins to the base address; the category id follows
	 * "catid=" directly, then member_phone is appended.
	 */
	public static final String GETCATETOPICID = "w.php?action=get_cate_topicid&catid=";
	/**
	 * Intent extra key for a base address; the click handler puts it in front of each item's
	 * relative url.
	 */
	public static final String URL = "com.solrenix.app.DiseasesChangeActivity.url";
	public static final String CAT = "com.solrenix.app.DiseasesChangeActivity.cat";
	public static final String TITLE = "com.solrenix.app.DiseasesChangeActivity.title";//主题
	public static final String TOPICID = "com.solrenix.app.DiseasesChangeActivity.topicid";//讨论区id
	/**
	 * Extra holding the plan text; init hides chufangtext when the text is empty or missing.
	 */
	public static final String CHUFANG = "com.solrenix.app.DiseasesChangeActivity.chufang";//方案
	private String mVersion = "";
	private String mUserName = "";
	private String mCat = "";
	private String mUrl = "";
	private String mTopicId = "";
	/**
	 * Title of the topic, written twice into the intro row's text and shown in the header.
	 */
	public String mTitleString = "";
	private String mChufang = "";
	/**
	 * Replaced as a whole by changeJson. getView reads index position - 1, and the click handler
	 * reads position - 2.
	 */
	private ArrayList<mItem> mItemsList = new ArrayList<mItem>();
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private DisplayImageOptions mOptions;
	private ProgressBar refresh_bar;
	private TextView chufangtext;
	private TextView titlename;
	private TextView xp_text;
	private View arrowView;
	/**
	 * Kept so each success callback can cancel its own request handle after it has handled the
	 * reply.
	 */
	private HttpHandler mGet_Handler;
	private HttpHandler mGet_cate_topicidHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		setContentView(R.layout.activity_diseases_change);
		// The stored user id is sent as the member_phone parameter in both requests and is empty
		// when nothing is stored.
		SharedPreferences userinfo = getApplication().getSharedPreferences(
				"userid", MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = UtilsTool.getVersion(this.getApplicationContext());
		mUserName = userid;
		MobclickAgent.onEvent(UtilsTool.applicationContext,
				"MoveDiseasesChangeActivity");

		// Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// four for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent = getIntent();
		// Any missing extra gives null; init passes the plan text and topic id through
		// TextUtils.isEmpty, which treats null like "".
		mCat = intent.getStringExtra(CAT);
		mTitleString = intent.getStringExtra(TITLE);
		mTopicId = intent.getStringExtra(TOPICID);
		mChufang = intent.getStringExtra(CHUFANG);
		mUrl = intent.getStringExtra(URL);
		init();
	}

	private void init() {
		chufangtext = (TextView) findViewById(R.id.chufangtext);
		if (TextUtils.isEmpty(mChufang)) {
			chufangtext.setVisibility(View.GONE);
		} else {
			chufangtext.setText(mChufang);
		}
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText(mTitleString);
		arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh_bar = (ProgressBar) findViewById(R.id.refresh_bar);

		xp_text = (TextView) findViewById(R.id.xp_text);
		xp_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(DiseasesChangeActivity.this,
						TopicActivity.class);
				it.putExtra("com.solrenix.app.TopicActivity.TOPID", mTopicId);
				it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
				startActivity(it);
			}
		});
		// A topic id of "0" counts as no topic, so the discussion button is shown only for a real
		// id.
		if (TextUtils.isEmpty(mTopicId) || mTopicId.equals("0")) {
			xp_text.setVisibility(View.GONE);
		} else {
			xp_text.setVisibility(View.VISIBLE);
		}

		// Runs alongside the list loading below, and its reply can change mTopicId and the button
		// at any later moment.
		Get_cate_topicid();// 获取讨论区帖子id

		mListView = (PullToRefreshListView) findViewById(R.id.list_personal);
		// Pull gestures are off, so the list reloads only when Get_Diseases is called.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new MyAdapter(this.getApplicationContext());
		mListView.setAdapter(mAdapter);
		// 设置Item点击监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of adapter rows. Position 1 is the intro row, and
				// position p maps to item p - 2; for example, position 3 opens mItemsList.get(1),
				// which getView draws at adapter row 2.
				if (position != 1) {
					mOpenedItemIndex = position - 2;
					Utils.openUrlResult(DiseasesChangeActivity.this, mUrl
							+ mItemsList.get(position - 2).url,
							mItemsList.get(position - 2).name, 0, "0",
							mItemsList.get(position - 2).name,
							mItemsList.get(position - 2).pic);
				}
			}
		});

		// Reads the file Get_Diseases writes, named from the category, so a return visit shows the
		// last saved list before the network replies.
		String content = Utils.getContentFromCacheFile(mCat
				+ "Get_Diseases.json", DiseasesChangeActivity.this
				.getApplicationContext());
		boolean result1 = changeJson(content);
		// changeJson clears the list before parsing, so the adapter is notified only when the
		// cached text parsed without error.
		if (result1) {
			mAdapter.notifyDataSetChanged();
		}
		Get_Diseases();// 获取数据
	}

	/**
	 * Downloads the list for this category and user into the same cache file name. On success the
	 * reply is parsed, saved again, shown, and the progress bar is hidden. onFailure does nothing,
	 * so the list and progress bar stay as they were.
	 */
	public void Get_Diseases() {

		final String path = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		mGet_Handler = Http.doApiDownloading(
				"http://api.drugstudy.example/wap/"
						+ "w.php?action=chufangyaoduozhonglist&member_phone="
						+ mUserName + "&cat=" + mCat, path + "/" + mCat
						+ "Get_Diseases.json",
				DiseasesChangeActivity.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						changeJson(result);
						// Rewrites the cache file even if changeJson failed on this reply.
						saveText(result, path, mCat + "Get_Diseases.json");// 保存
						mAdapter.notifyDataSetChanged();
						mGet_Handler.cancel(true);
						refresh_bar.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Rebuilds mItemsList from the "detail" array. A missing key keeps its default ("" or 0), and
	 * a reply without "detail" gives an empty list and returns true. For example,
	 * {"detail":[{"title":"A","point":3}]} gives one item named A with point 3 and empty url and
	 * pic. On a parse error the items read before it stay in the list, and the method returns
	 * false.
	 */
	public boolean changeJson(String result) {
		mItemsList.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("detail")) {
				// getString returns a non-string value as its JSON text, so "detail" may be a real
				// array or a string holding one.
				String json = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(json);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					mItem mExam = new mItem();
					if (j.has("title")) {
						mExam.name = j.getString("title");
					}
					if (j.has("pic")) {
						mExam.pic = j.getString("pic");
					}
					if (j.has("url")) {
						mExam.url = j.getString("url");
					}
					if (j.has("point")) {
						mExam.point = j.getInt("point");
					}
					mItemsList.add(mExam);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Writes the text as UTF-8 to fielpath/filename and replaces any earlier file, creating the
	 * directory first if needed. Errors are printed and swallowed, so callers never learn whether
	 * the write succeeded.
	 */
	public static void saveText(String filecontent, String fielpath,
			String filename) {
		String name = fielpath + "/" + filename;
		Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		File FileDirectory = new File(fielpath);
		if (FileDirectory.exists() == false) {
			FileDirectory.mkdirs();
		}
		FileOutputStream outStream = null;
		try {
			String s = new String(filecontent);
			outStream = new FileOutputStream(new File(name));
			outStream.write(s.getBytes("UTF-8"));
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (outStream != null) {
				// Flush and close each have their own try, so close still runs if flush throws.
				try {
					outStream.flush();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				try {
					outStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks the server for the discussion topic id of this category. The reply is also saved to a
	 * per-category file that this class never reads back.
	 */
	public void Get_cate_topicid() {

		final String path = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		mGet_cate_topicidHandler = Http.doApiDownloading(
				"http://api.drugstudy.example/wap/" + GETCATETOPICID + mCat
						+ "&member_phone=" + mUserName, path + "/" + mCat
						+ "Get_cate_topicid.json",
				DiseasesChangeActivity.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result);
							if (jsonObject.has("topic_id")) {
								// The server value replaces the topic id from the intent, and
								// xp_text reads mTopicId on each click, so later clicks use it.
								// As in init, an empty id or "0" hides the button.
								mTopicId = jsonObject.getString("topic_id");
								if (TextUtils.isEmpty(mTopicId) || mTopicId.equals("0")) {
									xp_text.setVisibility(View.GONE);
								} else {
									xp_text.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mGet_cate_topicidHandler.cancel(true);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * One indication row as parsed by changeJson; point is the score badge, lowered by
	 * onActivityResult.
	 */
	public class mItem {
		public String id = "";
		public String name = "";
		public String url = "";
		public String pic = "";
		public int point = 0;
	}

	/**
	 * Row 0 is the intro text and rows 1 to n show items at index position - 1, so getCount is
	 * size + 1 and the intro row still appears when the list is empty. getItem and getItemId are
	 * not used for lookups here.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {// item的个数
			return mItemsList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates one row layout that holds both the intro part and the item part, and looks up
		 * its child views once into a ViewHolder stored as the tag.
		 */
		private View buildAnItemView() {
			ViewHolder mHolder = new ViewHolder();
			View convertView = LayoutInflater.from(
					DiseasesChangeActivity.this.getApplicationContext())
					.inflate(R.layout.diseaseschangeitem, null);
			mHolder.relay1 = (LinearLayout) convertView
					.findViewById(R.id.relay1);
			mHolder.diseasestext = (TextView) convertView
					.findViewById(R.id.diseasestext);
			mHolder.view1 = convertView.findViewById(R.id.view1);
			mHolder.relay2 = (RelativeLayout) convertView
					.findViewById(R.id.relay2);
			mHolder.diseasespic = (ImageView) convertView
					.findViewById(R.id.diseasespic);
			mHolder.diseasestitle = (TextView) convertView
					.findViewById(R.id.diseasestitle);
			mHolder.text = (TextView) convertView.findViewById(R.id.text);
			mHolder.view2 = convertView.findViewById(R.id.view2);
			mHolder.view3 = convertView.findViewById(R.id.view3);
			convertView.setTag(mHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView relies on the holder tag, so a recycled view without one is inflated again
			// rather than reused.
			if (convertView == null) {
				convertView = buildAnItemView();
			} else {
				// 如果通过Tag来判断convertView的有效性（此处的Tag指View.getTag()）
				if (convertView.getTag() == null) {
					// 由于Adapter内代码有误造成视图错乱时，不需要抛异常而是重新加载view
					convertView = buildAnItemView();
				}
			}
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			boolean isvalid = position < mItemsList.size() + 1;
			if (isvalid) {

				// Views are recycled between the intro and item rows, so each branch sets the
				// visibility of every part.
				if (position == 0) {
					mHolder.relay1.setVisibility(View.VISIBLE);
					mHolder.diseasestext.setText(mTitleString
							+ "可适应多种疾病，针对不同的病种，应使用不同的问症技巧，与荐药方案。请在下列"
							+ mTitleString + "的适应症中选择一种进行学习。");

					mHolder.view1.setVisibility(View.VISIBLE);

					mHolder.relay2.setVisibility(View.GONE);
					mHolder.view2.setVisibility(View.GONE);
					mHolder.view3.setVisibility(View.GONE);
				} else {
					mHolder.relay1.setVisibility(View.GONE);
					mHolder.view1.setVisibility(View.GONE);

					mHolder.relay2.setVisibility(View.VISIBLE);
					// The ImageView's tag holds the last URI loaded into it. onLoadingStarted
					// shows the placeholder only when that tag differs from the requested URI, so
					// binding the same image again does not flash the placeholder. A failure or a
					// null bitmap also shows the placeholder.
					ImageLoader.getInstance().displayImage(
							mItemsList.get(position - 1).pic,
							mHolder.diseasespic, mOptions,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									String tag = (String) view.getTag();
									if (TextUtils.isEmpty(tag)
											|| !tag.equals(imageUri)) {
										((ImageView) view)
												.setImageResource(R.drawable.iconloader);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									((ImageView) view)
											.setImageResource(R.drawable.iconloader);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage == null) {
										((ImageView) view)
												.setImageResource(R.drawable.iconloader);
									} else {
										view.setTag(imageUri);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}

							});
					mHolder.diseasestitle.setText(mItemsList.get(position - 1).name);
							// A positive point shows a red "+N" badge; zero or less shows the grey
							// 查看 label. For example, point 5 with 5 points returned drops to 0 and
							// switches to 查看.
							if (mItemsList.get(position - 1).point > 0) {
								mHolder.text.setBackgroundResource(R.drawable.red_round);
								mHolder.text.setTextColor(0xfffce132);
								mHolder.text.setText("+"
										+ mItemsList.get(position - 1).point);
							} else {
								mHolder.text.setBackgroundResource(R.drawable.selector_item);
								mHolder.text.setTextColor(0xff8a8a8a);
								mHolder.text.setText("查看");
							}
							// Only the last item row, whose position equals the list size, uses
							// view3 instead of view2. With three items, rows 1 and 2 show view2
							// and row 3 shows view3.
							if (position == mItemsList.size()) {
								mHolder.view2.setVisibility(View.GONE);
								mHolder.view3.setVisibility(View.VISIBLE);
							} else {
								mHolder.view2.setVisibility(View.VISIBLE);
								mHolder.view3.setVisibility(View.GONE);
							}
				}
				;
			}
			return convertView;
		}

	}

	/**
	 * mOpenedItemIndex is set by the click handler just before the item screen opens. mPoints
	 * keeps growing across returns during this screen's life.
	 */
	private int mOpenedItemIndex = 0;
	private int mPoints = 0;

	/**
	 * Request code 0 matches the 0 passed to Utils.openUrlResult. setResult receives the running
	 * total, so returns of 2 and then 3 leave this screen's result at 5.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0) {
			// The points earned below come back as the result code; they leave the row's badge and
			// are passed up to this screen's caller, until the reload below replaces the list.
			mItemsList.get(mOpenedItemIndex).point -= resultCode;
			mPoints += resultCode;
			setResult(mPoints);
			mAdapter.notifyDataSetChanged();
			Get_Diseases();// 获取数据
		}

	}

	/**
	 * Holds the child views of one inflated row, shared by the intro part (relay1, view1) and the
	 * item part (relay2, picture, title, badge, view2, view3).
	 */
	private static class ViewHolder {
		TextView diseasestext;
		TextView diseasestitle;
		TextView text;

		LinearLayout relay1;
		View view1;

		RelativeLayout relay2;
		ImageView diseasespic;
		View view2;
		View view3;

	}

}
