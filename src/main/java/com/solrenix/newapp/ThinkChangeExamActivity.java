/*
 * Shows a paged list of exams loaded from a web API, saves each page's raw response to a file, and
 * opens an exam or its rule screen when a row is tapped. init sets up the list, fills it from the
 * saved first page, then calls GetExam. Each parsed response goes through changeJson, which
 * appends Exam objects to mExamAble and updates mTotalPage; the paging counters then advance and
 * MyAdapter redraws. Scrolling to the last row asks for the next page, gated by mRefresh. A
 * launched screen returns the row position it was given, and onActivityResult overwrites that
 * row's progress fields.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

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
 * @Title: ThinkChangeExamActivity.java
 * @Package com.solrenix.newapp
 * @Description: 考试
 */
public class ThinkChangeExamActivity extends NetworkActivity
{
	/**
	 * Intent extra keys put on the launch intents; POSITION and NEWPAGE are also read back from
	 * the result intent in onActivityResult.
	 */
	public static final String EXAM_ID = "com.solrenix.app.thinkchangeexamactivity.exam_id";
	public static final String JSON = "com.solrenix.app.thinkchangeexamactivity.json";
	public static final String NEWPAGE = "com.solrenix.app.thinkchangeexamactivity.newpage";
	public static final String POSITION = "com.solrenix.app.thinkchangeexamactivity.position";
	/**
	 * Request code for every startActivityForResult here; onActivityResult accepts results only
	 * under this code.
	 */
	public static int REQUSET_OK = 0;
	private MyAdapter mAdapter;
	private Context mContext;
	private FooterView mFooterItem;
	private PullToRefreshListView mListView;
	private DisplayImageOptions mOptions;
	/**
	 * Handle of the current page request, passed to cancelHandler once it succeeds or fails.
	 */
	private HttpHandler mScanHandler;
	private RelativeLayout nolistlay;
	private ProgressBar refresh_bar;

	private String mVersion = "";
	private String mUsername = "";
	/**
	 * All rows loaded so far, in server order across pages; adapter positions index it directly,
	 * while list positions are one higher because of the header row.
	 */
	private ArrayList<Exam> mExamAble = new ArrayList<>();

	// 总页数,新的总数,下次请求的页,当前已加载的页
	public int mTotalPage = 0;
	public int mNewCount = 0;
	/**
	 * mNewPage is the page the next GetExam asks for; mnewPage is the page last loaded, sent to
	 * launched screens and restored from their result. Example: after page 2 loads, mNewPage is 3
	 * and mnewPage is 2.
	 */
	public int mNewPage = 1;
	public int mnewPage = 1;
	/**
	 * Set only after a page parses successfully and cleared before each scroll-triggered request,
	 * so repeated onScroll calls at the bottom start at most one request.
	 */
	private Boolean mRefresh = false;
	/** 是否需要加载更多 */
	private Boolean mLoadingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_think_change_exam);

		// Records an analytics event each time this screen is created.
		MobclickAgent.onEvent(getApplicationContext(), "moveinExam");
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		// Thumbnails are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel,
		// and start loading after a 100 ms delay.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
		mContext = getApplicationContext();

		// Member identifier from shared preferences, later sent as the member_phone query
		// parameter; it is empty when nothing is stored.
		mUsername = getApplicationContext().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(this.getApplicationContext());

		final View arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		nolistlay = (RelativeLayout) findViewById(R.id.nolistlay);
		refresh_bar = (ProgressBar) findViewById(R.id.refresh_bar);

		LayoutInflater inflater = getLayoutInflater();

		mListView = (PullToRefreshListView) findViewById(R.id.list_changeexam);
		// 实际的ListView
		ListView actualListView = mListView.getRefreshableView();
		// 不允许下拉刷新
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// On the first call mFooterItem is still null, so nothing is removed before a new footer
		// view is created.
		if (mFooterItem != null)
		{
			mListView.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
		}
		mFooterItem = new FooterView();

		// The adapter inflates rows through the application context held in mContext.
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
			{
				// True when the last adapter row is on screen; while mLoadingFlag is set, that row
				// is the loading row.
				if (arg0.getLastVisiblePosition() == arg0.getCount() - 1)
				{
					// 滚动条到头,加载更多
					if (mRefresh)
					{
						// Example: with totalpage 3, after page 3 loads mNewPage is 4, so 3 < 4
						// and nothing is requested; after page 2 it is 3 and page 3 is fetched.
						if (mTotalPage < mNewPage)
						{
							mFooterItem.mFooterView.setVisibility(View.GONE);
						}
						else
						{
							// Cleared first so later onScroll calls do nothing until onSuccess
							// parses this page.
							mRefresh = false;
							GetExam();
						}
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击的是刷新头或加载中的行
				if (position < 1 || position > mExamAble.size())
				{
					return;
				}
				// The row index is position minus one because position 0 is the pull-to-refresh
				// header. Only one case opens ExamRuleActivity: status not "0", passing credit
				// above the score, not both kaoguo "1" and type "1", and wancheng "1". Every other
				// case opens TestActivity.
				if (mExamAble.get(position - 1).exam_status.equals("0"))
				{
					// 已过期的考试,进入考试
					Intent it = new Intent(ThinkChangeExamActivity.this, TestActivity.class);
					it.putExtra(EXAM_ID, mExamAble.get(position - 1).exam_id);
					it.putExtra(POSITION, position - 1);
					it.putExtra(NEWPAGE, mnewPage);
					startActivityForResult(it, REQUSET_OK);// 开启新 的 activity
				}
				else
				{
					// 判断学分够不够
					if (parseIntOrZero(mExamAble.get(position - 1).jige_xuefen) - parseIntOrZero(mExamAble.get(position - 1).get_score) <= 0)
					{
						/* 学分够了 */
						/* 进入考试 */
						Intent it = new Intent(ThinkChangeExamActivity.this, TestActivity.class);
						// Reached when jige_xuefen minus get_score is at most zero, with
						// unparsable values read as 0. For example, 5 - 7 = -2 takes this branch,
						// while 5 - 3 = 2 falls through to the passed check.
						it.putExtra(EXAM_ID, mExamAble.get(position - 1).exam_id);
						// 返回位置
						it.putExtra(POSITION, position - 1);
						it.putExtra(NEWPAGE, mnewPage);
						startActivityForResult(it, REQUSET_OK);// 开启新 的 activity
					}
					else
					{
						/* 学分不够 */
						if (mExamAble.get(position - 1).kaoguo.equals("1") && mExamAble.get(position - 1).type.equals("1"))
						{
							/* 已通过考试 */
							/* 进入考试 */
							Intent it = new Intent(ThinkChangeExamActivity.this, TestActivity.class);
							it.putExtra(EXAM_ID, mExamAble.get(position - 1).exam_id);
							// 返回位置
							it.putExtra(POSITION, position - 1);
							it.putExtra(NEWPAGE, mnewPage);
							startActivityForResult(it, REQUSET_OK);// 开启新 的 activity
						}
						else
						{
							/* 未通过考试 */
							if (mExamAble.get(position - 1).wancheng.equals("1"))
							{
								/* 已完成 */
								/* 进入考试规则页 */
								Intent it = new Intent(ThinkChangeExamActivity.this, ExamRuleActivity.class);
								// ExamRuleActivity gets its own exam-id key and a false flag,
								// along with the shared POSITION and NEWPAGE extras.
								it.putExtra("com.solrenix.app.examruleactivity.exam_id", mExamAble.get(position - 1).exam_id);
								it.putExtra("com.solrenix.app.examruleactivity.laiyuanbool", false);
								it.putExtra(POSITION, position - 1);
								it.putExtra(NEWPAGE, mnewPage);
								startActivityForResult(it, REQUSET_OK);// 开启新 的 activity
							}
							else
							{
								/* 未完成 */
								/* 进入考试 */
								Intent it = new Intent(ThinkChangeExamActivity.this, TestActivity.class);
								it.putExtra(EXAM_ID, mExamAble.get(position - 1).exam_id);
								// 返回位置
								it.putExtra(POSITION, position - 1);
								it.putExtra(NEWPAGE, mnewPage);
								startActivityForResult(it, REQUSET_OK);// 开启新 的 activity
							}
						}
					}
				}
			}
		});
		// Fills the list from the saved first page before any network reply; the name matches what
		// onSuccess writes for page 1. mLoadingFlag stays false, so cached data shows no loading
		// row.
		if (changeJson(Utils.getContentFromCacheFile("1examlist.json", getApplicationContext())))
		{
			mLoadingFlag = false;
			mAdapter.notifyDataSetChanged();
		}
		// Requests page 1, since mNewPage starts at 1; its onSuccess clears the list first, so
		// cached rows are replaced, not duplicated.
		GetExam();
	}

	/**
	 * 获取考试内容
	 */
	public void GetExam()
	{
		// GET方式访问一个URL, 并保存到文件中
		mScanHandler = Http.doApiDownloading("http://api.exam-host.example/wap/w.php?action=examlist&member_phone=" + mUsername + "&page=" + mNewPage, "examlist.json", this, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				// Only a first-page response resets the list; later pages are appended by
				// changeJson.
				if (mNewPage == 1)
				{
					mExamAble.clear();
				}
				// 缓存到应用文件目录
				String path = getApplicationContext().getFilesDir().getAbsolutePath();
				// Saves the raw response under its page number, e.g. page 2 becomes 2examlist.json
				// in the app files directory, even if it then fails to parse.
				saveText(arg0.result, path, mNewPage + "examlist.json");
				// 解析并显示
				if (changeJson(String.valueOf(arg0.result)))
				{
					// Shows the loading row while pages remain: with totalpage 3, loading page 1
					// sets it true and loading page 3 sets it false. The counters advance only on
					// a successful parse, so a bad response leaves mNewPage as it was.
					mLoadingFlag = (mTotalPage > mNewPage);
					mAdapter.notifyDataSetChanged();
					mRefresh = true;
					mnewPage = mNewPage;
					mNewPage = mNewPage + 1;
					mListView.onRefreshComplete();
				}
				// Swaps the list for the empty-state layout when no rows are held; the failure
				// path does the same.
				if (mExamAble.size() == 0)
				{
					nolistlay.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				else
				{
					nolistlay.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				refresh_bar.setVisibility(View.GONE);
				cancelHandler(mScanHandler);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				cancelHandler(mScanHandler);
				refresh_bar.setVisibility(View.GONE);
				if (mExamAble.size() == 0)
				{
					nolistlay.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				else
				{
					nolistlay.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * @Description: 将文本以UTF-8写入文件
	 * @param v 文本内容
	 * @param fileDirPath 目录
	 * @param fileName 文件名
	 */
	public static void saveText(String v, String fileDirPath, String fileName)
	{
		// 生成文件
		String filePath = fileDirPath + "/" + fileName;
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		FileOutputStream writer = null;
		// Creates the directory chain if it is absent; FileOutputStream then creates or overwrites
		// the file itself.
		File file = new File(fileDirPath);
		if (!file.exists())
			file.mkdirs();
		try
		{
			// Errors are printed and swallowed, so callers get no signal that the write failed.
			writer = new FileOutputStream(new File(filePath));
			writer.write(new String(v).getBytes("UTF-8"));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Flush and close are tried separately, so a failing flush still lets close run.
			if (writer != null)
			{
				try
				{
					writer.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Title: changeJson
	 * @Description: json数据转化成对象
	 * @param result
	 * @return boolean
	 */
	public boolean changeJson(String result)
	{
		try
		{
			// Appends to mExamAble without clearing it; callers decide when to clear. A
			// JSONException returns false, and rows parsed before the failing element stay in the
			// list.
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("totalpage"))
			{
				// mTotalPage keeps its previous value when the key is absent.
				mTotalPage = jsonObject.getInt("totalpage");
			}
			if (jsonObject.has("detail"))
			{
				// getString returns the array's text whether detail holds an array or a string
				// containing one, and it is parsed again as an array.
				String json = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject j = jsonArray.getJSONObject(i);
					Exam mExam = new Exam();
					// Keeps the raw text of this exam object next to the parsed fields.
					mExam.jsonString = jsonArray.getJSONObject(i) + "";
					if (j.has("exam_id"))
					{
						mExam.exam_id = j.getString("exam_id");
					}
					String string1 = "";
					try
					{
						// Progress comes from a local file named after the exam id, not from the
						// server response.
						string1 = Utils.getContentFromCacheFile("exam" + mExam.exam_id + ".json", getApplicationContext());
					}
					catch (Exception e)
					{
						// 没有缓存时按未读取处理
					}
					// If the read throws, string1 stays empty, which is not valid JSON, so
					// wancheng becomes "1". It takes another value only when the local file parses
					// and has a wancheng key; a parsable file without the key leaves the default
					// "1".
					try
					{
						JSONObject object = new JSONObject(string1);
						if (object.has("wancheng"))
						{
							mExam.wancheng = object.getString("wancheng");
						}
					}
					catch (JSONException e)
					{
						mExam.wancheng = "1";
					}

					if (j.has("thumburl"))
					{
						mExam.thumburl = j.getString("thumburl");
					}
					if (j.has("guizeurl"))
					{
						mExam.guizeurl = j.getString("guizeurl");
					}
					if (j.has("name"))
					{
						mExam.name = j.getString("name");
					}
					if (j.has("start_time"))
					{
						mExam.start_time = j.getString("start_time");
					}
					if (j.has("end_time"))
					{
						mExam.end_time = j.getString("end_time");
					}
					if (j.has("exam_status"))
					{
						mExam.exam_status = j.getString("exam_status");
					}
					if (j.has("zanting"))
					{
						mExam.zanting = j.getString("zanting");
					}
					if (j.has("type"))
					{
						mExam.type = j.getString("type");
					}
					/* 试题数量 */
					if (j.has("num"))
					{
						mExam.num = j.getString("num");
					}
					if (j.has("total"))
					{
						mExam.total = j.getString("total");
					}
					/* 合格分数 */
					if (j.has("jige_fen"))
					{
						mExam.jige_fen = j.getString("jige_fen");
					}
					/* 合格学分 */
					if (j.has("jige_xuefen"))
					{
						mExam.jige_xuefen = j.getString("jige_xuefen");
					}
					/* 报名所需 */
					if (j.has("baoming_score"))
					{
						mExam.baoming_score = j.getString("baoming_score");
					}
					if (j.has("xuexi_url"))
					{
						mExam.xuexi_url = j.getString("xuexi_url");
					}
					/* 缴费标识 */
					if (j.has("jiaofei"))
					{
						mExam.jiaofei = j.getString("jiaofei");
					}
					/* 是否通过考试 */
					if (j.has("kaoguo"))
					{
						mExam.kaoguo = j.getString("kaoguo");
					}
					if (j.has("sheng_time"))
					{
						mExam.sheng_time = j.getString("sheng_time");
					}
					/* 得分 */
					if (j.has("get_score"))
					{
						mExam.get_score = j.getString("get_score");
					}
					/* 得分显示 */
					if (j.has("get_fen"))
					{
						mExam.get_fen = j.getString("get_fen");
					}
					// Each array element adds one row, even when an earlier page already held the
					// same exam_id.
					mExamAble.add(mExam);
				}
			}
			// Also true when detail is absent; the list is then left unchanged.
			return true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Accepts only results carrying this result code from launches made with REQUSET_OK.
		if (resultCode == 0x141 && requestCode == REQUSET_OK)
		{
			// Takes back the page and row position sent at launch; missing extras default to page
			// 1 and row 0.
			mnewPage = data.getIntExtra(NEWPAGE, 1);
			int position = data.getIntExtra(POSITION, 0);
			// Replaces the row's pass, completion and score fields with what the launched screen
			// returned, then redraws the list.
			mExamAble.get(position).kaoguo = data.getStringExtra("kaoguo");
			mExamAble.get(position).wancheng = data.getStringExtra("wancheng");
			mExamAble.get(position).get_score = data.getStringExtra("get_score");
			mExamAble.get(position).get_fen = data.getStringExtra("get_fen");
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders the mExamAble rows plus, while mLoadingFlag is set, one trailing loading row.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Example: 10 rows with more pages to come gives 11, the last one being the loading
			// row.
			return mLoadingFlag ? (mExamAble.size() + 1) : mExamAble.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		/**
		 * Every exam row view stores its ViewHolder as its tag; getView uses a null tag to tell
		 * loading rows apart.
		 */
		private View buildAnItemView()
		{
			ViewHolder mHolder = new ViewHolder();
			View convertView = LayoutInflater.from(ThinkChangeExamActivity.this.getApplicationContext()).inflate(R.layout.thinkchangeexam_item, null);
			mHolder.ticketpic = ((ImageView) convertView.findViewById(R.id.ticketpic));
			mHolder.ticketleixing = ((TextView) convertView.findViewById(R.id.ticketleixing));
			mHolder.credit_text = ((TextView) convertView.findViewById(R.id.credit_text));
			mHolder.credit_text1 = ((TextView) convertView.findViewById(R.id.credit_text1));
			mHolder.credit_text2 = (TextView) convertView.findViewById(R.id.credit_text2);
			mHolder.demo1text = (TextView) convertView.findViewById(R.id.demo1text);
			mHolder.demo1text2 = (TextView) convertView.findViewById(R.id.demo1text2);
			mHolder.demolay1 = (RelativeLayout) convertView.findViewById(R.id.demolay1);
			mHolder.view1 = convertView.findViewById(R.id.view1);
			mHolder.view2 = convertView.findViewById(R.id.view2);
			convertView.setTag(mHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (position < mExamAble.size())
			{
				if (convertView == null)
				{
					convertView = buildAnItemView();
				}
				else
				{
					// A recycled loading row has a null tag and no holder, so a fresh exam row is
					// built in its place.
					if (convertView.getTag() == null)
					{
						convertView = buildAnItemView();
					}
				}
				ViewHolder mHolder = (ViewHolder) convertView.getTag();
				// Action label: expired exams, exams whose score covers the passing credit, and
				// passed type "1" exams get a grey practice label when wancheng is "1" and a grey
				// continue label otherwise. All other exams get a credit badge, plus a green
				// continue label only while unfinished.
				if (mExamAble.get(position).exam_status.equals("0"))
				{
					mHolder.demo1text.setVisibility(View.GONE);
					if (mExamAble.get(position).wancheng.equals("1"))
					{
						mHolder.demo1text2.setVisibility(View.VISIBLE);
						mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color1);
						mHolder.demo1text2.setTextColor(0xff8a8a8a);
						mHolder.demo1text2.setText("练习");
					}
					else
					{
						mHolder.demo1text2.setVisibility(View.VISIBLE);
						mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color1);
						mHolder.demo1text2.setTextColor(0xff8a8a8a);
						mHolder.demo1text2.setText("继续");
					}
				}
				else
				{
					// 学分
					if (parseIntOrZero(mExamAble.get(position).jige_xuefen) - parseIntOrZero(mExamAble.get(position).get_score) <= 0)
					{
						/* 学分够了 */
						mHolder.demo1text.setVisibility(View.GONE);
						if (mExamAble.get(position).wancheng.equals("1"))
						{
							mHolder.demo1text2.setVisibility(View.VISIBLE);
							mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color1);
							mHolder.demo1text2.setTextColor(0xff8a8a8a);
							mHolder.demo1text2.setText("练习");
						}
						else
						{
							mHolder.demo1text2.setVisibility(View.VISIBLE);
							mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color1);
							mHolder.demo1text2.setTextColor(0xff8a8a8a);
							mHolder.demo1text2.setText("继续");
						}
					}
					else
					{
						/* 学分不够 */
						if (mExamAble.get(position).kaoguo.equals("1") && mExamAble.get(position).type.equals("1"))
						{
							/* 已通过考试 */
							mHolder.demo1text.setVisibility(View.GONE);
							if (mExamAble.get(position).wancheng.equals("1"))
							{
								mHolder.demo1text2.setVisibility(View.VISIBLE);
								mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color1);
								mHolder.demo1text2.setTextColor(0xff8a8a8a);
								mHolder.demo1text2.setText("练习");
							}
							else
							{
								mHolder.demo1text2.setVisibility(View.VISIBLE);
								mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color1);
								mHolder.demo1text2.setTextColor(0xff8a8a8a);
								mHolder.demo1text2.setText("继续");
							}
						}
						else
						{
							/* 未通过考试 */
							if (mExamAble.get(position).jige_xuefen.equals("0"))
							{
								// A passing credit of exactly "0" hides the badge; any other value
								// shows as "+" followed by the value.
								mHolder.demo1text.setVisibility(View.GONE);
							}
							else
							{
								mHolder.demo1text.setVisibility(View.VISIBLE);
								mHolder.demo1text.setText("+" + mExamAble.get(position).jige_xuefen);
							}
							if (mExamAble.get(position).wancheng.equals("1"))
							{
								/* 已完成 */
								mHolder.demo1text2.setVisibility(View.GONE);
							}
							else
							{
								/* 未完成 */
								mHolder.demo1text2.setVisibility(View.VISIBLE);
								mHolder.demo1text2.setBackgroundResource(R.drawable.selector_exam_color);
								mHolder.demo1text2.setTextColor(0xff1e9966);
								mHolder.demo1text2.setText("继续");
							}
						}
					}
				}
				// 最后一条显示另一条分割线
				if (position == mExamAble.size() - 1)
				{
					// The last exam row shows the second divider in place of the first.
					mHolder.view1.setVisibility(View.GONE);
					mHolder.view2.setVisibility(View.VISIBLE);
				}
				else
				{
					mHolder.view1.setVisibility(View.VISIBLE);
					mHolder.view2.setVisibility(View.GONE);
				}

				// The listener tags the image view with the URI it last showed; that tag is
				// separate from the row's ViewHolder tag.
				ImageLoader.getInstance().displayImage(mExamAble.get(position).thumburl, mHolder.ticketpic, mOptions, new ImageLoadingListener()
				{
					public void onLoadingCancelled(String imageUri, View view)
					{
					}

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						// A null bitmap also falls back to the placeholder image.
						if (loadedImage != null)
						{
							view.setTag(imageUri);
							return;
						}
						((ImageView) view).setImageResource(R.drawable.loader128);
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						((ImageView) view).setImageResource(R.drawable.loader128);
					}

					public void onLoadingStarted(String imageUri, View view)
					{
						// Shows the placeholder unless the view already holds this same URI, so a
						// recycled view doesn't show another row's image while loading.
						String url = (String) view.getTag();
						if ((TextUtils.isEmpty(url)) || (!url.equals(imageUri)))
						{
							((ImageView) view).setImageResource(R.drawable.loader128);
							return;
						}
					}
				});
				mHolder.ticketleixing.setText(mExamAble.get(position).name);
				// Status "2" is upcoming and "1" is in progress; any other value, including empty,
				// shows as expired.
				if (mExamAble.get(position).exam_status.equals("2"))
				{
					mHolder.credit_text.setBackgroundResource(R.drawable.selector_exam_color3);
					mHolder.credit_text.setTextColor(0xff58b3ff);
					mHolder.credit_text.setText("即将开始");
				}
				else if (mExamAble.get(position).exam_status.equals("1"))
				{
					mHolder.credit_text.setBackgroundResource(R.drawable.selector_exam_color4);
					mHolder.credit_text.setTextColor(0xfff74c32);
					mHolder.credit_text.setText("正在进行");
				}
				else
				{
					mHolder.credit_text.setBackgroundResource(R.drawable.selector_exam_color1);
					mHolder.credit_text.setTextColor(0xff8a8a8a);
					mHolder.credit_text.setText("已过期");
				}
				// zanting "1" marks an exam that can be paused; any other value shows the no-pause
				// label.
				if (mExamAble.get(position).zanting.equals("1"))
				{
					// 暂停
					mHolder.credit_text1.setBackgroundResource(R.drawable.selector_exam_color);
					mHolder.credit_text1.setTextColor(0xff1e9966);
					mHolder.credit_text1.setText("随时暂停");
				}
				else
				{
					// 不能暂停
					mHolder.credit_text1.setBackgroundResource(R.drawable.selector_exam_color4);
					mHolder.credit_text1.setTextColor(0xfff74c32);
					mHolder.credit_text1.setText("一考到底");
				}
				mHolder.credit_text2.setText(mExamAble.get(position).num + "题");
			}
			else
			{
				// The loading row gets a null tag, so getView never binds exam data to it when it
				// is recycled.
				convertView = LayoutInflater.from(ThinkChangeExamActivity.this.getApplicationContext()).inflate(R.layout.loading_item, null);
				convertView.setTag(null);
			}

			return convertView;
		}
	}

	/**
	 * Reads null, empty or non-integer text as 0 and trims before parsing: " 12 " gives 12, while
	 * "1.5" and "abc" give 0.
	 */
	private static int parseIntOrZero(String s)
	{
		if (TextUtils.isEmpty(s))
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Holds one row's child views so rebinding skips repeated findViewById lookups.
	 */
	private static class ViewHolder
	{
		TextView credit_text;
		TextView credit_text1;
		TextView credit_text2;
		TextView demo1text;
		TextView demo1text2;
		RelativeLayout demolay1;
		TextView ticketleixing;
		ImageView ticketpic;
		View view1;
		View view2;
	}

	/**
	 * Wraps a loading-row view inflated with the application context.
	 */
	private class FooterView
	{
		public View mFooterView;

		public FooterView()
		{
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
		}
	}

	/**
	 * One exam row. Fields default to "" so the equals calls in getView and the click handler have
	 * a non-null receiver when the server omits a key.
	 */
	public class Exam
	{
		public String exam_id = "";

		public String thumburl = "";

		public String guizeurl = "";

		public String name = "";

		public String start_time = "";

		public String end_time = "";

		public String exam_status = "";

		public String zanting = "";

		public String type = "";

		public String num = "";/* 试题数量 */

		public String total = "";

		public String jige_fen = "";/* 合格分 */

		public String jige_xuefen = "";/* 合格学分 */

		public String baoming_score = "";/* 报名 */

		public String xunzhang = "";/* 是否颁发勋章 */
		public String xunzhangid = "";/* 勋章id */
		public String xunzhangname = "";/* 勋章名称 */
		public String xunzhangpic = "";/* 勋章图片 */
		public String xunzhangtan_pic = "";/* 勋章弹出图片 */

		public String xuexi_url = "";/* 学习地址 */

		public String jiaofei = "";/* 收费 */
		public String kaoguo = "";/* 是否已经通过考试 */

		public String sheng_time = "";/* 剩余时间 */
		public String get_score = "";/* 得分 */
		public String get_fen = "";/* 得分显示 */

		public String jsonString = "";

		/**
		 * Defaults to "1", the same value changeJson assigns when no local progress file parses.
		 */
		public String wancheng = "1";
	}

}
