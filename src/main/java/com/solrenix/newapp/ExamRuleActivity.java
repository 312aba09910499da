/*
 * Shows the rules and detail screen for one exam, filling a header, a GridView of tiles and a
 * bottom action button from one of three sources chosen by two Intent flags: the new rule API, the
 * old rule API, or exam-list pages cached on the device. Three tile lists feed MyAdapter, which
 * lays them end to end in a fixed order (plain values, badges, rule tags), so every parse must
 * refill them before notifyDataSetChanged is called. Registration goes through SetBaoming, which
 * posts to the server and, in cached-list mode, marks the matching cached entry as paid and
 * rewrites that cache file before starting the exam. The overridden finish() hands the list page,
 * position and pass or score values back with result code 321, and onActivityResult relays the
 * same values from TestActivity, so a result can pass up through this screen unchanged.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.AnimationController;
import com.pellenia.view.SquareRelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamRuleActivity extends NetworkActivity {
	/**
	 * Header, status badge and bottom-bar views bound in init(); the three parse methods set their
	 * text, colours and visibility.
	 */
	private TextView mExchange, TimeTv1, BaomingTv1, titletext, credit_text,
			xuexiTv;
	private TextView mConfirm;
	private RelativeLayout Buttonlay, con_layout;
	private View titleView;
	private Context mContext;
	private DisplayImageOptions mOptions;
	private ImageView bannerImg;
	private LinearLayout bannerlay;
	private String mVersion = "";
	private String mUsername = "";
	/**
	 * Source selection used by init(): laiyuanbool true loads from the new API, otherwise
	 * laiyuanboolold true loads from the old API, and when both are false the exam is looked up in
	 * cached list pages.
	 */
	private boolean laiyuanbool = false;// 默认列表页进来的
	private boolean laiyuanboolold = false;//老接口
	/**
	 * Number of cached list pages that init() scans, starting at page 1; it is also passed to
	 * TestActivity and returned from finish().
	 */
	private int newpage = 1;
	private GridView gridView;
	private MyAdapter myAdapter;
	/**
	 * Request handles kept so the matching onFailure callback can cancel its own request.
	 */
	private HttpHandler mScanHandler;
	private HttpHandler mNewScanHandler;
	/**
	 * Starts as an empty string rather than null because every parse path calls
	 * exam_status.equals(...) when choosing the bottom button, even when the response has no
	 * exam_status key.
	 */
	private String exam_status = "";
	private ExamRuleDialog mExamRuleDialog;
	private ThinkChangeDialog mThinkChangeDialog;
	private examjianglidialog examjianglidialog;
	/**
	 * Tile sources for MyAdapter: plain label and value tiles, badge tiles and rule-tag tiles,
	 * shown in that order; the adapter's index arithmetic depends on that order.
	 */
	private ArrayList<Exam> mExamAble = new ArrayList<Exam>();
	private ArrayList<Exam1> mExamAble1 = new ArrayList<Exam1>();
	private ArrayList<Exam2> mExamAble2 = new ArrayList<Exam2>();
	/**
	 * curDate is fixed once in onCreate and endDate is parsed from start_time, so the
	 * days-until-start countdown is measured from the moment the screen opened.
	 */
	private Date curDate = null;
	private Date endDate = null;
	/**
	 * Days until start; it keeps its previous value (1 at first) when start_time fails to parse.
	 */
	private int xnum = 1;
	private int mPosition = 0;// 默认列表页点进来的 position 是0

	/**
	 * Values returned to the caller in finish(); they keep these defaults unless a parse or a
	 * TestActivity result replaces them.
	 */
	private String mKaoguo = "1";
	private String mWancheng = "1";

	private String mGet_score = "0";
	private String mGet_fen = "0";

	/**
	 * Raw exam fields copied from the JSON; they stay null until a parse sets them, and the click
	 * listeners read them at click time, not at the moment the listener is attached.
	 */
	private String exam_id;
	private String kaoshi_time;
	// 规则
	private String guizeurl;
	private String thumburl;
	private String titlename;
	private String start_time;
	private String end_time;
	private String zanting;
	private String type;
	private String num;
	private String total;
	private String jige_fen;
	private String jige_xuefen;
	private String xuexi_url;
	private String jiaofei;
	private String baoming_score;
	private String wancheng;
	private String sheng_time;
	private String get_score;
	private String get_fen;
	private String kaoguo;

	// 徽章
	private String name;
	private String pic;
	private String tan_pic;
	private String x_id;

	/**
	 * Used to slide the paid-confirmation bar in when the user starts an exam that is not yet paid
	 * for.
	 */
	private AnimationController animationController;

	// 返回intent 名称
	public static final String X_ID = "com.solrenix.app.examruleactivity.x_id";

	public static final String XUEXI_URL = "com.solrenix.app.examruleactivity.xuexi_url";

	public static final String TITLENAME = "com.solrenix.app.examruleactivity.titlename";

	public static final String THUMBURL = "com.solrenix.app.examruleactivity.thumburl";

	public static final String GUIZEURL = "com.solrenix.app.examruleactivity.guizeurl";

	public static final String PIC = "com.solrenix.app.examruleactivity.pic";

	public static final String TANPIC = "com.solrenix.app.examruleactivity.tan_pic";

	public static final String NAME = "com.solrenix.app.examruleactivity.name";

	public static final String NUM = "com.solrenix.app.examruleactivity.num";

	public static final String TOTAL = "com.solrenix.app.examruleactivity.total";

	public static final String JIGEFEN = "com.solrenix.app.examruleactivity.jige_fen";

	public static final String JIGE_XUEFEN = "com.solrenix.app.examruleactivity.jige_xuefen";

	public static final String TYPE = "com.solrenix.app.examruleactivity.type";

	public static final String EXAM_ID = "com.solrenix.app.examruleactivity.exam_id";

	public static final String EXAM_STATUS = "com.solrenix.app.examruleactivity.exam_status";

	public static final String START_TIME = "com.solrenix.app.examruleactivity.start_time";

	public static final String END_TIME = "com.solrenix.app.examruleactivity.end_time";

	public static final String JIAOFEI = "com.solrenix.app.examruleactivity.jiaofei";

	public static final String BAOMING_SCORE = "com.solrenix.app.examruleactivity.baoming_score";

	public static final String POSITION = "com.solrenix.app.examruleactivity.position";

	public static final String WANCHENG = "com.solrenix.app.examruleactivity.wancheng";

	public static final String SHENG_TIME = "com.solrenix.app.examruleactivity.sheng_time";

	public static final String GET_SCORE = "com.solrenix.app.examruleactivity.get_score";

	public static final String GET_FEN = "com.solrenix.app.examruleactivity.get_fen";

	public static final String KAOGUO = "com.solrenix.app.examruleactivity.kaoguo";

	public static final String ZANTING = "com.solrenix.app.examruleactivity.zanting";

	public static final String LAIYUANBOOL = "com.solrenix.app.examruleactivity.laiyuanbool";

	public static final String LAIYUANBOOLOLD = "com.solrenix.app.examruleactivity.laiyuanboolold";

	@SuppressLint({ "ShowToast", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws when
		// the window is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_rule);
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(getApplicationContext(), "moveinExamRule");
		// 判断考试来源
		laiyuanbool = getIntent().getBooleanExtra(LAIYUANBOOL, false);
		laiyuanboolold=getIntent().getBooleanExtra(LAIYUANBOOLOLD, false);
		
		// exam_id keeps its previous value, null at first, when the extra is missing.
		if (getIntent().getStringExtra(EXAM_ID) != null) {
			exam_id = getIntent().getStringExtra(EXAM_ID);
		}
		// Position and page come in under the list screen's keys, with defaults 0 and 1, and are
		// sent back under the same keys.
		mPosition = getIntent()
				.getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
		newpage = getIntent().getIntExtra(
				"com.solrenix.app.thinkchangeexamactivity.newpage", 1);

		animationController = new AnimationController();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The single reference time for getGapCount in every parse path.
		curDate = new Date(System.currentTimeMillis());
		// init() branches on the source flags, so it has to run after they are read above.
		init();
	}

	@Override
	public void finish() {
		// Every way of leaving the screen goes through here: the back arrow, a relayed
		// TestActivity result and, in new-API mode, right after the exam starts.
		Intent intent = new Intent();
		intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
		intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
		intent.putExtra("kaoguo", mKaoguo);
		intent.putExtra("wancheng", mWancheng);
		intent.putExtra("get_score", mGet_score);
		intent.putExtra("get_fen", mGet_fen);
		// The same code onActivityResult checks for, so a result that passes through this screen
		// keeps the code its caller expects.
		setResult(321,
				intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		// Only startActivityForResult launches of TestActivity can produce this pair, and those
		// happen only when both source flags are false; the values are copied and the screen
		// closes at once, so they pass straight up to the caller.
		if (resultCode == 321
				&& requestCode == ThinkChangeExamActivity.REQUSET_OK) {
			newpage = data.getIntExtra(
					"com.solrenix.app.thinkchangeexamactivity.newpage", 1);
			mPosition = data.getIntExtra(
					"com.solrenix.app.thinkchangeexamactivity.position", 0);
			mKaoguo = data.getStringExtra("kaoguo");
			mWancheng = data.getStringExtra("wancheng");
			mGet_score = data.getStringExtra("get_score");
			mGet_fen = data.getStringExtra("get_fen");
			finish();
		}
	}

	private void init() {
		// Banner and badge image options: memory and disk caching, no downscaling, and RGB_565,
		// which uses 2 bytes per pixel instead of 4 for ARGB_8888, with a 100 ms delay before
		// loading starts.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在磁盘中
				.imageScaleType(ImageScaleType.NONE) // 指定imagescaletype
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		mContext = this.getApplicationContext();
		// The stored user id is sent as member_phone in every request; it is an empty string when
		// nothing has been saved.
		SharedPreferences userid = getApplicationContext()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		mUsername = userid.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());

		View backim = findViewById(R.id.arrowView);
		backim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bannerlay = (LinearLayout) findViewById(R.id.bannerlay);
		bannerImg = (ImageView) findViewById(R.id.bannerImg);
		titletext = (TextView) findViewById(R.id.titletext);
		TimeTv1 = (TextView) findViewById(R.id.TimeTv1);
		credit_text = (TextView) findViewById(R.id.credit_text);
		BaomingTv1 = (TextView) findViewById(R.id.BaomingTv1);
		xuexiTv = (TextView) findViewById(R.id.xuexiTv);
		Buttonlay = (RelativeLayout) findViewById(R.id.Buttonlay);
		mExchange = (TextView) findViewById(R.id.exchange_text);
		mConfirm = (TextView) findViewById(R.id.confirm_text);
		con_layout = (RelativeLayout) findViewById(R.id.con_layout);
		gridView = (GridView) findViewById(R.id.gridView);
		// The adapter reads the activity's three lists directly, so any change to them needs
		// notifyDataSetChanged to reach the grid.
		myAdapter = new MyAdapter(mContext);
		gridView.setAdapter(myAdapter);
		// 确认报名
		mConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The overlay stays visible while the registration request runs; both SetBaoming
				// callbacks hide it again.
				con_layout.setVisibility(View.VISIBLE);
				SetBaoming();
			}
		});

		titleView = findViewById(R.id.titleView);

		
			// 判断考试来源
			if (laiyuanbool) {
				//新接口
				LoadingDialog.newInstance(this).show(true, true);
				Getnomalguinew();
			}else if(!laiyuanboolold){
				// Reads pages 1 to newpage from files named "<page>examlist.json"; for example,
				// newpage 3 reads 1examlist.json, 2examlist.json and 3examlist.json. The lists are
				// not cleared between pages, so each page that contains the exam adds its tiles
				// again.
				for (int i = 0; i < newpage; i++) {
					int page=i+1;
					String contentFromCacheFile = Utils.getContentFromCacheFile(
							page+"examlist.json", getApplicationContext());
					// 得到文件的内容存进用聚合的类里
					changeOldJson(contentFromCacheFile,page);
				}
				// One refresh after every page has been scanned.
				myAdapter.notifyDataSetChanged();
			}else {
			LoadingDialog.newInstance(this).show(true, true);
			Getnomalgui();
		}

		// Reads xuexi_url when tapped, so it opens whatever link the most recent parse stored.
		xuexiTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.openUrl(ExamRuleActivity.this, xuexi_url, "", 0, "0",
						"", "");
			}
		});
	}

	@SuppressLint("NewApi")
	private void changeLight(ImageView imageview, int brightness) {

		// A 4x5 colour matrix that adds brightness to the red, green and blue offset columns and
		// leaves alpha alone; with -80 a channel of 200 becomes 120, and channels below 80 clamp
		// to 0.
		ColorMatrix matrix = new ColorMatrix();

		matrix.set(new float[] { 1, 0, 0, 0, brightness,

		0, 1, 0, 0, brightness,

		0, 0, 1, 0, brightness,

		0, 0, 0, 1, 0 });

		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));

	}

	/**
	 * 新接口
	 */
	private void Getnomalguinew() {

		// Fetches the exam from the new rule action with the user and exam id as query parameters;
		// the reply is parsed by changeNewJson.
		mNewScanHandler = Http
				.doApiDownloading(
						"https://api.sample-host.example/wap/w.php?action=kaoshiguinew"
								+ "&member_phone="
								+ mUsername + "&exam_id=" + exam_id,
						"",
						this, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// All three tile lists are emptied first so a second successful
								// load replaces the tiles instead of adding to them.
								mExamAble.clear();
								mExamAble1.clear();
								mExamAble2.clear();
								// Appending to a StringBuilder turns a null result into the text
								// "null", which the parser rejects inside its own JSONException
								// catch.
								changeNewJson(new StringBuilder().append(arg0.result)
										.toString());

								myAdapter.notifyDataSetChanged();

								LoadingDialog.hides();
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// On failure the grid keeps whatever it showed before, and the
								// server or library message is shown as a toast.
								cancelHandler(mNewScanHandler);
								LoadingDialog.hides();
								Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
							}
						});

	}
	/**
	 * 老接口新的条例
	 */
	private void Getnomalgui() {

		// Same flow as Getnomalguinew but against the old rule action; it also passes a per-exam
		// file name built from exam_id to the download helper, and its reply goes to changeJson.
		mScanHandler = Http
				.doApiDownloading(
						"https://api.sample-host.example/wap/w.php?action=kaoshigui"
								+ "&member_phone="
								+ mUsername + "&exam_id=" + exam_id, // 参数
						exam_id + "ExamRule.json", this, // 上下文
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// Cleared for the same reason as in the new-API success path: to
								// stop tiles from doubling on a reload.
								mExamAble.clear();
								mExamAble1.clear();
								mExamAble2.clear();
								changeJson(new StringBuilder().append(arg0.result)
										.toString());

								myAdapter.notifyDataSetChanged();

								LoadingDialog.hides();
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								cancelHandler(mScanHandler);
								LoadingDialog.hides();
								Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
							}
						});

	}


	private void SetBaoming() {

		// Registration is a POST whose body carries the user, the app version and the exam id.
		final RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUsername);
		params.addBodyParameter("version", mVersion);
		params.addBodyParameter("exam_id", exam_id);

		Http.doPost("https://api.sample-host.example/wap/w.php?action=baoming", params, this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The overlay and confirmation bar are hidden first, on both success and
						// failure.
						con_layout.setVisibility(View.GONE);
						mConfirm.setVisibility(View.GONE);

						// jsonItem is set only when changeOldJson found this exam in a cached list
						// page, so the cache is updated only in cached-list mode. The entry is
						// marked jiaofei "1", put back at its index in the page array, and the
						// page object is written back under the same "<page>examlist.json" name
						// init() reads.
						if (jsonItem != null) {
						try {
							jsonItem.put("jiaofei", "1");
							jsonArray.put(itemIndex, jsonItem);
							jsonObject.remove("detail");
							jsonObject.put("detail", jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// /data/data/你的包名/files
						String path1 = getApplicationContext().getFilesDir()
								.getAbsolutePath();
						// 将String保存到文件系统中
						saveText(
								jsonObject.toString(),
								path1,
								page+"examlist.json");
						}
						// Marks this screen's copy as paid, so the next tap on the start button
						// skips the confirmation bar.
						jiaofei = "1";

						// zanting "0" needs the pre-exam confirmation dialog; any other value
						// opens the test directly.
						if (zanting.equals("0")) {
							showExamRuleDialog(
									true,
									"考前确认",
									"考试需要" + kaoshi_time
											+ "分钟，且中途退出后不能再次考试，请确定在有充足时间时进行。",
									"稍后再说", "进入考试", exam_id, type,
									R.drawable.kaoqianqueren, laiyuanbool,laiyuanboolold);
						} else {						      
						// In cached-list mode the test is started for a result so scores can pass
						// back through onActivityResult; the other modes pass the two source flags
						// instead and expect no result.
						if ((!laiyuanbool)&&(!laiyuanboolold)) {					       
								Intent intent = new Intent(ExamRuleActivity.this,
										TestActivity.class);
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.newpage",
										newpage);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.position",
										mPosition);
								intent.putExtra("type", type);

								startActivityForResult(intent,
										ThinkChangeExamActivity.REQUSET_OK);
							} else {							
								Intent intent = new Intent(ExamRuleActivity.this,
										TestActivity.class);
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.newpage",
										newpage);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.position",
										mPosition);
								intent.putExtra("laiyuanbool", laiyuanbool);
								intent.putExtra("laiyuanboolold", laiyuanboolold);
								intent.putExtra("type", type);

								startActivity(intent);
								

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed registration leaves jiaofei unchanged, so the next tap on the
						// start button shows the confirmation bar again.
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						con_layout.setVisibility(View.GONE);
						mConfirm.setVisibility(View.GONE);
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
	 * 老解析
	 * @param result
	 */
	public void changeJson(String result) {

		// Json的解析类对象
		JSONObject j = null;
		try {
			// A JSONException anywhere stops the remaining fields from being read; fields and
			// views already set keep their new values.
			j = new JSONObject(result);

			if (j.has("exam_id")) {
				exam_id = j.getString("exam_id");
			}

			// guizeurl serves two purposes: it is loaded as the banner image here and stored as
			// guizeurl just below.
			if (j.has("guizeurl")) {
				thumburl = j.getString("guizeurl");
				if (!TextUtils.isEmpty(thumburl)) {
					try {
						ImageLoader.getInstance().displayImage(thumburl,
								bannerImg, mOptions, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {
										// The placeholder appears only when the view's tag is not
										// already this URL. Because onLoadingComplete stores the
										// URL as the tag, loading the same banner again keeps the
										// current image on screen instead of flashing the loader.
										String tag = (String) arg1.getTag();
										if (TextUtils.isEmpty(tag)
												|| !tag.equals(arg0)) {
											((ImageView) arg1)
													.setImageResource(R.drawable.loader);
										}
									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {

									}

									@Override
									public void onLoadingComplete(
											String arg0,
											View arg1,
											Bitmap arg2) {
										// The banner and title bar are made visible only here,
										// after a successful image load.
										bannerlay.setVisibility(View.VISIBLE);
										titleView
												.setVisibility(View.VISIBLE);
										arg1.setTag(arg0);

									}

									@Override
									public void onLoadingCancelled(String arg0,
											View arg1) {

									}

								});
					} catch (OutOfMemoryError e) {
						// If decoding runs out of memory, a collection is requested and the
						// loader's memory cache is dropped; the banner stays hidden.
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
					}
				}
			}

			if (j.has("guizeurl")) {
				guizeurl = j.getString("guizeurl");
			}

			if (j.has("name")) {
				titlename = j.getString("name");
				titletext.setText(titlename);
			}

			if (j.has("start_time")) {
				start_time = j.getString("start_time");
			}
			if (j.has("end_time")) {
				end_time = j.getString("end_time");
			}

			// String concatenation prints a missing time as "null", so an absent start_time and
			// end_time shows "null~null".
			TimeTv1.setText(start_time + "~" + end_time);

			// "2" is labelled as upcoming, "1" as running, and any other value, including an empty
			// one, as expired.
			if (j.has("exam_status")) {
				exam_status = j.getString("exam_status");

				if (exam_status.equals("2")) {
					credit_text
							.setBackgroundResource(R.drawable.selector_exam_color3);
					credit_text.setTextColor(Color.rgb(88, 179, 255));
					credit_text.setText("即将开始");

				} else if (exam_status.equals("1")) {
					credit_text.setText("正在进行");
					credit_text
							.setBackgroundResource(R.drawable.selector_exam_color4);
					credit_text.setTextColor(Color.rgb(247, 76, 50));
				} else {
					credit_text
							.setBackgroundResource(R.drawable.selector_exam_color1);
					credit_text.setTextColor(Color.rgb(138, 138, 138));
					credit_text.setText("已过期");
				}

			}
			// zanting "1" adds a green tag saying pause is allowed and any other value adds a red
			// no-exit tag; these tags leave type empty, which is how the adapter's click handler
			// tells them apart from type tags.
			if (j.has("zanting")) {
				zanting = j.getString("zanting");
				if (j.getString("zanting").equals("1")) {
					Exam2 mExam2 = new Exam2();

					mExam2.co1 = Color.rgb(30, 153, 102);
					mExam2.tab1 = "随";
					mExam2.tab2 = "时";
					mExam2.tab3 = "暂";
					mExam2.tab4 = "停";
					mExam2.type = "";
					mExam2.zanting = j.getString("zanting");
					mExamAble2.add(mExam2);
				} else {
					Exam2 mExam2 = new Exam2();

					mExam2.co1 = Color.rgb(247, 76, 50);
					mExam2.tab1 = "一";
					mExam2.tab2 = "考";
					mExam2.tab3 = "到";
					mExam2.tab4 = "底";
					mExam2.type = "";
					mExam2.zanting = j.getString("zanting");
					mExamAble2.add(mExam2);
				}

			}
			// type "1" adds a red take-once tag and any other value a green retake tag; these
			// leave zanting empty.
			if (j.has("type")) {
				type = j.getString("type");
				if (j.getString("type").equals("1")) {
					Exam2 mExam2 = new Exam2();

					mExam2.co1 = Color.rgb(247, 76, 50);
					mExam2.tab1 = "只";
					mExam2.tab2 = "考";
					mExam2.tab3 = "一";
					mExam2.tab4 = "次";
					mExam2.type = j.getString("type");
					mExam2.zanting = "";
					mExamAble2.add(mExam2);
				} else {
					Exam2 mExam2 = new Exam2();

					mExam2.co1 = Color.rgb(30, 153, 102);
					mExam2.tab1 = "允";
					mExam2.tab2 = "许";
					mExam2.tab3 = "重";
					mExam2.tab4 = "考";
					mExam2.type = j.getString("type");
					mExam2.zanting = "";
					mExamAble2.add(mExam2);
				}

			}

			// Each key that is present adds one value tile, in the order num, total, jige_fen,
			// kaoshi_time, jige_xuefen, so a missing key moves every later tile forward by one
			// position.
			if (j.has("num")) {
				num = j.getString("num");

				Exam mExam = new Exam();

				mExam.num = num;
				mExam.title = "试题个数";
				mExamAble.add(mExam);

			}

			if (j.has("total")) {
				total = j.getString("total");
				Exam mExam = new Exam();

				mExam.num = total;
				mExam.title = "试题总分";
				mExamAble.add(mExam);
			}

			if (j.has("jige_fen")) {
				jige_fen = j.getString("jige_fen");
				Exam mExam = new Exam();

				mExam.num = jige_fen;
				mExam.title = "合格分数";
				mExamAble.add(mExam);
			}

			if (j.has("kaoshi_time")) {
				kaoshi_time = j.getString("kaoshi_time");
				Exam mExam = new Exam();

				mExam.num = kaoshi_time + "分钟";
				mExam.title = "考试时间";
				mExamAble.add(mExam);
			}

			if (j.has("jige_xuefen")) {
				jige_xuefen = j.getString("jige_xuefen");
				Exam mExam = new Exam();

				mExam.num = jige_xuefen + "学分";
				mExam.title = "合格奖励";
				mExamAble.add(mExam);
			}

			// A fee of "0" is shown as free; any other value is shown as that many credits.
			if (j.has("baoming_score")) {
				baoming_score = j.getString("baoming_score");
				if (baoming_score.equals("0")) {
					BaomingTv1.setText("免费");
				} else {
					BaomingTv1.setText(baoming_score + "学分");
				}

			}
			// xunzhang is read as a string and parsed again as an array; each element becomes one
			// badge tile, and this parser takes the badge id from "x_id".
			if (j.has("xunzhang")) {
				String jsonxu = j.getString("xunzhang");

				JSONArray jsonArray = new JSONArray(jsonxu);
				// 循环取得每个勋章
				for (int i = 0; i < jsonArray.length(); i++) {
					// 得到每个对象
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					Exam1 mExam1 = new Exam1();

					// 得到要分析的数据
					if (jsonObject.has("x_id")) {
						mExam1.id = jsonObject.getString("x_id");
					}

					if (jsonObject.has("name")) {
						mExam1.name = jsonObject.getString("name");
					}
					if (jsonObject.has("pic")) {
						mExam1.pic = jsonObject.getString("pic");
					}

					if (jsonObject.has("tan_pic")) {
						mExam1.tanpic = jsonObject.getString("tan_pic");
					}

					mExamAble1.add(mExam1);

				}

			}

			// The study link view is shown only when the link is non-empty and stays as laid out
			// when the key is missing.
			if (j.has("xuexi_url")) {
				xuexi_url = j.getString("xuexi_url");
				if (TextUtils.isEmpty(xuexi_url)) {
					xuexiTv.setVisibility(View.GONE);
				} else {
					xuexiTv.setVisibility(View.VISIBLE);
				}
			}

			if (j.has("jiaofei")) {
				jiaofei = j.getString("jiaofei");
			}

			// kaoguo, get_score and get_fen are also copied into the m-prefixed fields, so
			// finish() reports what the server sent.
			if (j.has("kaoguo")) {
				kaoguo = j.getString("kaoguo");
				mKaoguo = kaoguo;
			}
			if (j.has("wancheng")) {
				wancheng = j.getString("wancheng");
			}

			if (j.has("sheng_time")) {
				sheng_time = j.getString("sheng_time");
			}
			if (j.has("get_score")) {
				get_score = j.getString("get_score");
				mGet_score = get_score;
			}
			if (j.has("get_fen")) {
				get_fen = j.getString("get_fen");
				mGet_fen = get_fen;
			}
			// 判断底部显示

			// 有学习链接
			if (exam_status.equals("2") && !TextUtils.isEmpty(xuexi_url)) {
				Buttonlay.setVisibility(View.VISIBLE);
				mExchange.setText("先去学习");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));

				mExchange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.openUrl(ExamRuleActivity.this, xuexi_url, "", 0,
								"0", "", "");

					}
				});

				// 没有学习链接
			} else if (exam_status.equals("2") && TextUtils.isEmpty(xuexi_url)) {
				// The countdown parses only the "yyyy-MM-dd" start of start_time. For example, a
				// start date one calendar day after curDate gives xnum 1 and the text "1天后开始".
				Buttonlay.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {

					endDate = sdf.parse(start_time);
					xnum = getGapCount(curDate, endDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				mExchange.setText(xnum + "天后开始");
				mExchange.setTextColor(0x6bffffff);
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));
				mExchange.setEnabled(true);

			} else if (exam_status.equals("1")) {
				Buttonlay.setVisibility(View.VISIBLE);
				mExchange.setText("马上开始");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));

				mExchange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断是否缴费
						if (jiaofei.equals("1") || baoming_score.equals("0")) {
							if (zanting.equals("0")) {
								showExamRuleDialog(
										true,
										"考前确认",
										"考试需要"
												+ kaoshi_time
												+ "分钟，且中途退出后不能再次考试，请确定在有充足时间时进行。",
										"稍后再说", "进入考试", exam_id, type,
										R.drawable.kaoqianqueren, laiyuanbool,laiyuanboolold);
							} else {
								if ((!laiyuanbool)&&(!laiyuanboolold)) {
									Intent intent = new Intent(
											ExamRuleActivity.this,
											TestActivity.class);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.newpage",
											newpage);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.position",
											mPosition);
									intent.putExtra("type", type);

									startActivityForResult(intent,
											ThinkChangeExamActivity.REQUSET_OK);
								} else {
									Intent intent = new Intent(
											ExamRuleActivity.this,
											TestActivity.class);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.newpage",
											newpage);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.position",
											mPosition);
									intent.putExtra("laiyuanbool", laiyuanbool);
									intent.putExtra("laiyuanboolold", laiyuanboolold);
									intent.putExtra("type", type);

									startActivity(intent);
								}
							}
						} else {

							// The bar's text includes the fee so the user sees the cost before
							// confirming.
							animationController
									.slideIn(mConfirm, 300, 0);
							mConfirm.setText("确认花费" + baoming_score + "学分开始考试？");
							mConfirm.setVisibility(View.VISIBLE);
							mConfirm.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.selector_confirm));
						}

					}
				});

			} else {
				// 过期了。。。要不要让他点进去练习呢？
				Buttonlay.setVisibility(View.VISIBLE);
				mExchange.setText("已过期 点击练习");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));
				mExchange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Here the expired practice path asks for confirmation when type is "1"
						// and starts the test directly for any other type.
						if (type.equals("1")) {
							showExamRuleDialog(
									true,
									"考前确认",
									"考试需要"
											+ kaoshi_time
											+ "分钟，且中途退出后不能再次考试，请确定在有充足时间时进行。",
									"稍后再说", "进入考试", exam_id, type,
									R.drawable.kaoqianqueren, laiyuanbool,laiyuanboolold);
						} else {
							if ((!laiyuanbool)&&(!laiyuanboolold)) {
								Intent intent = new Intent(ExamRuleActivity.this,
										TestActivity.class);
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.newpage",
										newpage);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.position",
										mPosition);
								intent.putExtra("type", type);

								startActivityForResult(intent,
										ThinkChangeExamActivity.REQUSET_OK);
							} else {
								Intent intent = new Intent(ExamRuleActivity.this,
										TestActivity.class);
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.newpage",
										newpage);
								intent.putExtra(
										"com.solrenix.app.thinkchangeexamactivity.position",
										mPosition);
								intent.putExtra("laiyuanbool", laiyuanbool);
								intent.putExtra("laiyuanboolold", laiyuanboolold);
								intent.putExtra("type", type);
								startActivity(intent);
							}
						}
					}
				});

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 老的jison解析
	 * @param result
	 */
	private void changeOldJson(String result,int page1) {

			// Parses one cached list page; a page without "detail" returns without touching fields
			// or tiles.
			try {
				// 整个缓存文件的Json对象
				JSONObject pageObject = new JSONObject(result);
				
				if (!pageObject.has("detail")) {
					return;
				}
				
				String jsonString = pageObject.getString("detail");

					JSONArray pageArray = new JSONArray(jsonString);

					// Linear scan for the entry whose exam_id equals the requested one; entries
					// without exam_id are skipped.
					for (int i = 0; i < pageArray.length(); i++) {
						JSONObject jsonObject = pageArray.getJSONObject(i);

						if (jsonObject.has("exam_id")) {
							String id=jsonObject.getString("exam_id");
							if (exam_id.equals(id)) {
								
								 // Remembers where the match lives (page number, page object,
								 // array, entry and index) so SetBaoming can update that entry and
								 // save the page. The local jsonObject shadows the field of the
								 // same name, which is why the field is reached through this.
								 itemIndex=i;
								 page=page1;
								this.jsonObject = pageObject;
								jsonArray = pageArray;
								jsonItem=pageArray.getJSONObject(i);
								
								if (jsonObject.has("exam_id")) {
									exam_id = jsonObject.getString("exam_id");
								}
								
								
								// From here the fields are read and shown as in changeJson, from
								// the cached entry instead of a server reply.
								if (jsonObject.has("guizeurl")) {
									thumburl = jsonObject.getString("guizeurl");
									if (!TextUtils.isEmpty(thumburl)) {
										try {
											ImageLoader.getInstance().displayImage(thumburl,
													bannerImg, mOptions, new ImageLoadingListener() {

														@Override
														public void onLoadingStarted(String arg0,
																View arg1) {
															String tag = (String) arg1.getTag();
															if (TextUtils.isEmpty(tag)
																	|| !tag.equals(arg0)) {
																((ImageView) arg1)
																		.setImageResource(R.drawable.loader);
															}
														}

														@Override
														public void onLoadingFailed(String arg0,
																View arg1, FailReason arg2) {

														}

														@Override
														public void onLoadingComplete(
																String arg0,
																View arg1,
																Bitmap arg2) {
															bannerlay.setVisibility(View.VISIBLE);
															titleView
																	.setVisibility(View.VISIBLE);
															arg1.setTag(arg0);

														}

														@Override
														public void onLoadingCancelled(String arg0,
																View arg1) {

														}

													});
										} catch (OutOfMemoryError e) {
											System.gc();
											ImageLoader.getInstance().clearMemoryCache();
										}
									}
								}

								if (jsonObject.has("guizeurl")) {
									guizeurl = jsonObject.getString("guizeurl");
								}

								if (jsonObject.has("name")) {
									titlename = jsonObject.getString("name");
									titletext.setText(titlename);
								}

								if (jsonObject.has("start_time")) {
									start_time = jsonObject.getString("start_time");
								}
								if (jsonObject.has("end_time")) {
									end_time = jsonObject.getString("end_time");
								}

								TimeTv1.setText(start_time + "~" + end_time);

								if (jsonObject.has("exam_status")) {
									exam_status = jsonObject.getString("exam_status");

									if (exam_status.equals("2")) {
										credit_text
												.setBackgroundResource(R.drawable.selector_exam_color3);
										credit_text.setTextColor(Color.rgb(88, 179, 255));
										credit_text.setText("即将开始");

									} else if (exam_status.equals("1")) {
										credit_text.setText("正在进行");
										credit_text
												.setBackgroundResource(R.drawable.selector_exam_color4);
										credit_text.setTextColor(Color.rgb(247, 76, 50));
									} else {
										credit_text
												.setBackgroundResource(R.drawable.selector_exam_color1);
										credit_text.setTextColor(Color.rgb(138, 138, 138));
										credit_text.setText("已过期");
									}

								}
								if (jsonObject.has("zanting")) {
									zanting = jsonObject.getString("zanting");
									if (jsonObject.getString("zanting").equals("1")) {
										Exam2 mExam2 = new Exam2();

										mExam2.co1 = Color.rgb(30, 153, 102);
										mExam2.tab1 = "随";
										mExam2.tab2 = "时";
										mExam2.tab3 = "暂";
										mExam2.tab4 = "停";
										mExam2.type = "";
										mExam2.zanting = jsonObject.getString("zanting");
										mExamAble2.add(mExam2);
									} else {
										Exam2 mExam2 = new Exam2();

										mExam2.co1 = Color.rgb(247, 76, 50);
										mExam2.tab1 = "一";
										mExam2.tab2 = "考";
										mExam2.tab3 = "到";
										mExam2.tab4 = "底";
										mExam2.type = "";
										mExam2.zanting = jsonObject.getString("zanting");
										mExamAble2.add(mExam2);
									}

								}
								if (jsonObject.has("type")) {
									type = jsonObject.getString("type");
									if (jsonObject.getString("type").equals("1")) {
										Exam2 mExam2 = new Exam2();

										mExam2.co1 = Color.rgb(247, 76, 50);
										mExam2.tab1 = "只";
										mExam2.tab2 = "考";
										mExam2.tab3 = "一";
										mExam2.tab4 = "次";
										mExam2.type = jsonObject.getString("type");
										mExam2.zanting = "";
										mExamAble2.add(mExam2);
									} else {
										Exam2 mExam2 = new Exam2();

										mExam2.co1 = Color.rgb(30, 153, 102);
										mExam2.tab1 = "允";
										mExam2.tab2 = "许";
										mExam2.tab3 = "重";
										mExam2.tab4 = "考";
										mExam2.type = jsonObject.getString("type");
										mExam2.zanting = "";
										mExamAble2.add(mExam2);
									}

								}

								if (jsonObject.has("num")) {
									num = jsonObject.getString("num");

									Exam mExam = new Exam();

									mExam.num = num;
									mExam.title = "试题个数";
									mExamAble.add(mExam);

								}

								if (jsonObject.has("total")) {
									total = jsonObject.getString("total");
									Exam mExam = new Exam();

									mExam.num = total;
									mExam.title = "试题总分";
									mExamAble.add(mExam);
								}

								if (jsonObject.has("jige_fen")) {
									jige_fen = jsonObject.getString("jige_fen");
									Exam mExam = new Exam();

									mExam.num = jige_fen;
									mExam.title = "合格分数";
									mExamAble.add(mExam);
								}

								if (jsonObject.has("kaoshi_time")) {
									kaoshi_time = jsonObject.getString("kaoshi_time");
									Exam mExam = new Exam();

									mExam.num = kaoshi_time + "分钟";
									mExam.title = "考试时间";
									mExamAble.add(mExam);
								}

								if (jsonObject.has("jige_xuefen")) {
									jige_xuefen = jsonObject.getString("jige_xuefen");
									Exam mExam = new Exam();

									mExam.num = jige_xuefen + "学分";
									mExam.title = "合格奖励";
									mExamAble.add(mExam);
								}

								if (jsonObject.has("baoming_score")) {
									baoming_score = jsonObject.getString("baoming_score");
									if (baoming_score.equals("0")) {
										BaomingTv1.setText("免费");
									} else {
										BaomingTv1.setText(baoming_score + "学分");
									}

								}
								if (jsonObject.has("xunzhang")) {
									String jsonxu = jsonObject.getString("xunzhang");

									// This local jsonArray shadows the field set above, so the
									// field keeps the page array that SetBaoming writes back.
									JSONArray jsonArray = new JSONArray(jsonxu);
									// 循环取得每个勋章
									for (int i1 = 0; i1 < jsonArray.length(); i1++) {
										// 得到每个对象
										JSONObject jsonObject1 = jsonArray.getJSONObject(i1);

										Exam1 mExam1 = new Exam1();

										// 得到要分析的数据
										if (jsonObject1.has("id")) {
											mExam1.id = jsonObject1.getString("id");
										}

										if (jsonObject1.has("name")) {
											mExam1.name = jsonObject1.getString("name");
										}
										if (jsonObject1.has("pic")) {
											mExam1.pic = jsonObject1.getString("pic");
										}

										if (jsonObject1.has("tan_pic")) {
											mExam1.tanpic = jsonObject1.getString("tan_pic");
										}

										mExamAble1.add(mExam1);

									}

								}

								if (jsonObject.has("xuexi_url")) {
									xuexi_url = jsonObject.getString("xuexi_url");
									if (TextUtils.isEmpty(xuexi_url)) {
										xuexiTv.setVisibility(View.GONE);
									} else {
										xuexiTv.setVisibility(View.VISIBLE);
									}
								}
								

								if (jsonObject.has("jiaofei")) {
									jiaofei = jsonObject.getString("jiaofei");
								}

								if (jsonObject.has("kaoguo")) {
									kaoguo = jsonObject.getString("kaoguo");
									mKaoguo = kaoguo;
								}
								if (jsonObject.has("wancheng")) {
									wancheng = jsonObject.getString("wancheng");
								}

								if (jsonObject.has("sheng_time")) {
									sheng_time = jsonObject.getString("sheng_time");
								}
								if (jsonObject.has("get_score")) {
									get_score = jsonObject.getString("get_score");
									mGet_score = get_score;
								}
								if (jsonObject.has("get_fen")) {
									get_fen = jsonObject.getString("get_fen");
									mGet_fen = get_fen;
								}

								if (exam_status.equals("2") && !TextUtils.isEmpty(xuexi_url)) {
									Buttonlay.setVisibility(View.VISIBLE);
									mExchange.setText("先去学习");
									mExchange.setTextColor(Color.parseColor("#ffffff"));
									mExchange.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.selector_btn));

									mExchange.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Utils.openUrl(ExamRuleActivity.this, xuexi_url, "", 0,
													"0", "", "");

										}
									});

									// 没有学习链接
								} else if (exam_status.equals("2") && TextUtils.isEmpty(xuexi_url)) {
									// Same countdown as changeJson: a start date two calendar days
									// after curDate shows "2天后开始".
									Buttonlay.setVisibility(View.VISIBLE);
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									try {

										endDate = sdf.parse(start_time);
										xnum = getGapCount(curDate, endDate);

									} catch (ParseException e) {
										e.printStackTrace();
									}
									mExchange.setText(xnum + "天后开始");
									mExchange.setTextColor(0x6bffffff);
									mExchange.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.selector_btn));
									mExchange.setEnabled(true);

								} else if (exam_status.equals("1")) {
									Buttonlay.setVisibility(View.VISIBLE);
									mExchange.setText("马上开始");
									mExchange.setTextColor(Color.parseColor("#ffffff"));
									mExchange.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.selector_btn));

									mExchange.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// 判断是否缴费
											if (jiaofei.equals("1") || baoming_score.equals("0")) {
												if (zanting.equals("0")) {
													showExamRuleDialog(
															true,
															"考前确认",
															"考试需要"
																	+ kaoshi_time
																	+ "分钟，且中途退出后不能再次考试，请确定在有充足时间时进行。",
															"稍后再说", "进入考试", exam_id, type,
															R.drawable.kaoqianqueren, laiyuanbool,laiyuanboolold);
												} else {
													if ((!laiyuanbool)&&(!laiyuanboolold)) {
														Intent intent = new Intent(
																ExamRuleActivity.this,
																TestActivity.class);
														intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
														intent.putExtra(
																"com.solrenix.app.thinkchangeexamactivity.newpage",
																newpage);
														intent.putExtra(
																"com.solrenix.app.thinkchangeexamactivity.position",
																mPosition);
														intent.putExtra("type", type);

														startActivityForResult(intent,
																ThinkChangeExamActivity.REQUSET_OK);
													} else {
														Intent intent = new Intent(
																ExamRuleActivity.this,
																TestActivity.class);
														intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
														intent.putExtra(
																"com.solrenix.app.thinkchangeexamactivity.newpage",
																newpage);
														intent.putExtra(
																"com.solrenix.app.thinkchangeexamactivity.position",
																mPosition);
														intent.putExtra("laiyuanbool", laiyuanbool);
														intent.putExtra("laiyuanboolold", laiyuanboolold);
														intent.putExtra("type", type);

														startActivity(intent);
													}
												}
											} else {

												animationController
														.slideIn(mConfirm, 300, 0);
												mConfirm.setText("确认花费" + baoming_score + "学分开始考试？");
												mConfirm.setVisibility(View.VISIBLE);
												mConfirm.setBackgroundDrawable(getResources()
														.getDrawable(R.drawable.selector_confirm));
											}

										}
									});

								} else {
									// 过期了。。。要不要让他点进去练习呢？
									Buttonlay.setVisibility(View.VISIBLE);
									mExchange.setText("已过期 点击练习");
									mExchange.setTextColor(Color.parseColor("#ffffff"));
									mExchange.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.selector_btn));
									mExchange.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// In cached mode the expired practice path checks
											// zanting, not type: "0" asks for confirmation and any
											// other value starts the test.
											if (zanting.equals("0")) {
												
												showExamRuleDialog(
														true,
														"考前确认",
														"考试需要"
																+ kaoshi_time
																+ "分钟，且中途退出后不能再次考试，请确定在有充足时间时进行。",
														"稍后再说", "进入考试", exam_id, type,
														R.drawable.kaoqianqueren, laiyuanbool,laiyuanboolold);
											} else {
												if ((!laiyuanbool)&&(!laiyuanboolold)) {
													Intent intent = new Intent(
															ExamRuleActivity.this,
															TestActivity.class);
													intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
													intent.putExtra(
															"com.solrenix.app.thinkchangeexamactivity.newpage",
															newpage);
													intent.putExtra(
															"com.solrenix.app.thinkchangeexamactivity.position",
															mPosition);
													intent.putExtra("type", type);

													startActivityForResult(intent,
															ThinkChangeExamActivity.REQUSET_OK);
												} else {
													Intent intent = new Intent(
															ExamRuleActivity.this,
															TestActivity.class);
													intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
													intent.putExtra(
															"com.solrenix.app.thinkchangeexamactivity.newpage",
															newpage);
													intent.putExtra(
															"com.solrenix.app.thinkchangeexamactivity.position",
															mPosition);
													intent.putExtra("laiyuanbool", laiyuanbool);
													intent.putExtra("laiyuanboolold", laiyuanboolold);
													intent.putExtra("type", type);
													startActivity(intent);
												}
											}
										}
									});

								}
								
								
								// Refreshes the grid right after the matching entry has been
								// parsed; init() refreshes again after all pages have been read.
								myAdapter.notifyDataSetChanged();
							}
						}

					}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		   
	}
	
	public void changeNewJson(String result) {

		// Json的解析类对象
		JSONObject j = null;
		try {
			// The new API's reply fills the same fields but adds no banner, no badge tiles and no
			// rule-tag tiles; instead it adds status and attempt-count value tiles further down.
			j = new JSONObject(result);

			if (j.has("exam_id")) {
				exam_id = j.getString("exam_id");
			}

			if (j.has("name")) {
				titlename = j.getString("name");
				titletext.setText(titlename);
			}

			if (j.has("num")) {
				num = j.getString("num");

				Exam mExam = new Exam();

				mExam.num = num;
				mExam.title = "试题个数";
				mExamAble.add(mExam);

			}

			if (j.has("start_time")) {
				start_time = j.getString("start_time");
			}
			if (j.has("end_time")) {
				end_time = j.getString("end_time");
			}

			TimeTv1.setText(start_time + "~" + end_time);

			if (j.has("exam_status")) {
				exam_status = j.getString("exam_status");

				if (exam_status.equals("2")) {
					credit_text
							.setBackgroundResource(R.drawable.selector_exam_color3);
					credit_text.setTextColor(Color.rgb(88, 179, 255));
					credit_text.setText("即将开始");

				} else if (exam_status.equals("1")) {
					credit_text.setText("正在进行");
					credit_text
							.setBackgroundResource(R.drawable.selector_exam_color4);
					credit_text.setTextColor(Color.rgb(247, 76, 50));
				} else {
					credit_text
							.setBackgroundResource(R.drawable.selector_exam_color1);
					credit_text.setTextColor(Color.rgb(138, 138, 138));
					credit_text.setText("已过期");
				}

			}

			if (j.has("kaoguo")) {
				kaoguo = j.getString("kaoguo");
				mKaoguo = kaoguo;
			}

			// zanting is stored only for the start-button logic; this parser adds no tag tile for
			// it.
			if (j.has("zanting")) {
				zanting = j.getString("zanting");
			}

			if (j.has("kaoshi_time")) {
				kaoshi_time = j.getString("kaoshi_time");
				Exam mExam = new Exam();

				mExam.num = kaoshi_time + "分钟";
				mExam.title = "考试时间";
				mExamAble.add(mExam);
			}

			if (j.has("total")) {
				total = j.getString("total");
				Exam mExam = new Exam();

				mExam.num = total;
				mExam.title = "试题总分";
				mExamAble.add(mExam);
			}

			if (j.has("jige_fen")) {
				jige_fen = j.getString("jige_fen");
				Exam mExam = new Exam();

				mExam.num = jige_fen;
				mExam.title = "合格分数";
				mExamAble.add(mExam);
			}

			if (j.has("xuexi_url")) {
				xuexi_url = j.getString("xuexi_url");
				if (TextUtils.isEmpty(xuexi_url)) {
					xuexiTv.setVisibility(View.GONE);
				} else {
					xuexiTv.setVisibility(View.VISIBLE);
				}
			}

			if (j.has("jige_xuefen")) {
				jige_xuefen = j.getString("jige_xuefen");
				Exam mExam = new Exam();

				mExam.num = jige_xuefen + "学分";
				mExam.title = "合格奖励";
				mExamAble.add(mExam);
			}

			if (j.has("get_score")) {
				get_score = j.getString("get_score");
				mGet_score = get_score;
			}

			if (j.has("get_fen")) {
				get_fen = j.getString("get_fen");
				mGet_fen = get_fen;
			}

			if (j.has("baoming_score")) {
				baoming_score = j.getString("baoming_score");
				if (baoming_score.equals("0")) {
					BaomingTv1.setText("免费");
				} else {
					BaomingTv1.setText(baoming_score + "学分");
				}

			}

			if (j.has("jiaofei")) {
				jiaofei = j.getString("jiaofei");
			}

			// The same four button states as changeJson, except that the upcoming-without-link and
			// expired states disable the button.
			if (exam_status.equals("2") && !TextUtils.isEmpty(xuexi_url)) {
				Buttonlay.setVisibility(View.VISIBLE);
				mExchange.setText("先去学习");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));

				mExchange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.openUrl(ExamRuleActivity.this, xuexi_url, "", 0,
								"0", "", "");

					}
				});

				// 没有学习链接
			} else if (exam_status.equals("2") && TextUtils.isEmpty(xuexi_url)) {
				Buttonlay.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {

					endDate = sdf.parse(start_time);
					xnum = getGapCount(curDate, endDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// getGapCount returns 0 when the start date is today, which shows a starting-soon
				// label instead of "0天后开始".
				if (xnum == 0) {
					mExchange.setText("即将开始");
				} else {
					mExchange.setText(xnum + "天后开始");
				}

				mExchange.setTextColor(0x6bffffff);
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));
				mExchange.setEnabled(false);

			} else if (exam_status.equals("1")) {
				Buttonlay.setVisibility(View.VISIBLE);
				mExchange.setText("马上开始");
				mExchange.setTextColor(Color.parseColor("#ffffff"));
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));

				mExchange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						/**
						 * 当免费考试或已经缴费,进入考试
						 */
						// 判断是否缴费
						if (jiaofei.equals("1") || baoming_score.equals("0")) {// 已经缴费
							if (zanting.equals("0")) {
								showExamRuleDialog(true, "考前确认", "考试需要"
										+ kaoshi_time
										+ "分钟，且中途不允许退出，请确定在有充足时间时进行。", "稍后再说",
										"进入考试", exam_id, type,
										R.drawable.kaoqianqueren, laiyuanbool,laiyuanboolold);
							} else {
								if ((!laiyuanbool)&&(!laiyuanboolold)) {
									Intent intent = new Intent(
											ExamRuleActivity.this,
											TestActivity.class);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.newpage",
											newpage);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.position",
											mPosition);
									intent.putExtra("type", type);

									startActivityForResult(intent,
											ThinkChangeExamActivity.REQUSET_OK);
								} else {
									Intent intent = new Intent(
											ExamRuleActivity.this,
											TestActivity.class);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", exam_id);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.newpage",
											newpage);
									intent.putExtra(
											"com.solrenix.app.thinkchangeexamactivity.position",
											mPosition);
									intent.putExtra("laiyuanbool", laiyuanbool);
									intent.putExtra("laiyuanboolold", laiyuanboolold);
									intent.putExtra("type", type);
									startActivity(intent);
									// In new-API mode this screen closes after launching the test,
									// and finish() returns the current values to the caller; with
									// only the old-API flag set, the screen stays open underneath.
									if (laiyuanbool) {
										finish();
									}
								}
							}
						} else {// 没有缴费

							animationController.slideIn(mConfirm, 300, 0);
							mConfirm.setText("确认花费" + baoming_score + "学分开始考试？");
							mConfirm.setVisibility(View.VISIBLE);
							mConfirm.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.selector_confirm));
						}

					}
				});

			} else {
				// 已过期
				Buttonlay.setVisibility(View.VISIBLE);
				mExchange.setText("已过期");
				mExchange.setTextColor(0x6bffffff);
				mExchange.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_btn));
				mExchange.setEnabled(false);
			}
			
			// Adds a status tile only for three combinations of wancheng and kaoguo: "0"/"0" not
			// yet taken, "1"/"0" failed, "1"/"1" passed. Any other pair, or a missing kaoguo, adds
			// no tile.
			if (j.has("wancheng")) {
				wancheng = j.getString("wancheng");

				String wanchengStr=wancheng;
				if (j.has("kaoguo")) {
					String kaoguostr=j.getString("kaoguo");
					if (TextUtils.equals(wanchengStr, "0")&&TextUtils.equals(kaoguostr, "0")) {
						Exam mExam = new Exam();
						mExam.num="未开考";
						mExam.title = "考试状态";
						mExamAble.add(mExam);
					}
					if (TextUtils.equals(wanchengStr, "1")&&TextUtils.equals(kaoguostr, "0")) {
						Exam mExam = new Exam();
						mExam.num="未通过";
						mExam.title = "考试状态";
						mExamAble.add(mExam);
					}
					if (TextUtils.equals(wanchengStr, "1")&&TextUtils.equals(kaoguostr, "1")) {
						Exam mExam = new Exam();
						mExam.num="已通过";
						mExam.title = "考试状态";
						mExamAble.add(mExam);
					}
				}	
			}

			if (j.has("type")) {
				type = j.getString("type");
				Exam mExam = new Exam();
				// type is read as an integer and the attempt count shown is type plus one; for
				// example, "2" shows "3次" and "0" shows "1次".
				mExam.num = (Integer.parseInt(type) + 1) + "次";
				mExam.title = "可考次数";
				mExamAble.add(mExam);
				// A negative type greys out and disables the button without changing its text;
				// exam_status "0" relabels it as expired and disables it; otherwise the text turns
				// white and the enabled state is left as the earlier branch set it.
				if (Integer.parseInt(type) < 0) {
					mExchange.setTextColor(0x6bffffff);
					mExchange.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_btn));
					mExchange.setEnabled(false);
				} else if(TextUtils.equals(exam_status, "0"))
						{
						mExchange.setText("已过期");
					mExchange.setTextColor(0x6bffffff);
					mExchange.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_btn));
					mExchange.setEnabled(false);
					} else {
					mExchange.setTextColor(Color.parseColor("#ffffff"));
					mExchange.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_btn));
				}

				// The raw reply is saved as "<exam_id>ExamRuleNew.json", and only inside this
				// branch, so a reply without "type" is not cached.
				Utils.saveStringToCacheFile(result,
						(exam_id + "ExamRuleNew.json"), this);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/*
	 * endDate - startDate 的天数
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		// Both dates are moved to midnight in the default time zone before subtracting, so the
		// time of day does not matter. The millisecond difference is divided by 86,400,000 and
		// rounded, which absorbs 23-hour or 25-hour days around clock changes. For example, 22:00
		// on one day and 01:00 three days later gives 3, and an end date before the start gives a
		// negative count.
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		return (int) Math.round((double) (toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * One grid with three kinds of cell; each position is mapped to one of the activity's lists by
	 * subtracting the sizes of the lists before it.
	 */
	public class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context) {
			// The context argument is not kept; layouts are inflated through the application
			// context.
			super();
		}

		@Override
		public int getCount() {
			// With 5 value tiles, 2 badges and 2 tags the count is 9: positions 0-4 are values,
			// 5-6 are badges and 7-8 are tags.
			return mExamAble.size() + mExamAble1.size() + mExamAble2.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getView indexes the activity's lists directly, so it uses neither the item nor its
			// id.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@SuppressWarnings("static-access")
		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			
			if (position < mExamAble.size()) {
				ViewHolder viewHolder;

				// The view-type count is not overridden, so a recycled view may come from any of
				// the three layouts; it is reused only when its tag is exactly this holder class,
				// and a fresh cell is inflated otherwise.
				if ((convertView != null) && (convertView.getTag() != null)
						&& (convertView.getTag().getClass() == ViewHolder.class)) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater
							.from(getApplicationContext())
							.inflate(R.layout.exam_rule_item1, null);

					viewHolder.Squarelay = (SquareRelativeLayout) convertView
							.findViewById(R.id.Squarelay);
					viewHolder.shitishu = (TextView) convertView
							.findViewById(R.id.shitishu);
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					viewHolder.view1 = convertView.findViewById(R.id.view1);
					viewHolder.view2 = convertView.findViewById(R.id.view2);
					// 绑定tag
					convertView.setTag(viewHolder);
				}

				viewHolder.shitishu.setText(mExamAble.get(position).num);
				viewHolder.title.setText(mExamAble.get(position).title);

					// Positions are absolute across all three lists, so view1 is hidden for
					// whichever cell falls at position 3.
					if (position == 3) {
						viewHolder.view1.setVisibility(View.GONE);
					} else {
						viewHolder.view1.setVisibility(View.VISIBLE);
				   }
			} else if ((position >= mExamAble.size())
					&& (position < mExamAble.size() + mExamAble1.size())) {
				ViewHolder1 viewHolder1;

				if ((convertView != null) && (convertView.getTag() != null)
						&& (convertView.getTag().getClass() == ViewHolder1.class)) {
					viewHolder1 = (ViewHolder1) convertView.getTag();
				} else {
					viewHolder1 = new ViewHolder1();
					convertView = LayoutInflater
							.from(getApplicationContext())
							.inflate(R.layout.exam_rule_item2, null);

					viewHolder1.Squarelay = (SquareRelativeLayout) convertView
							.findViewById(R.id.Squarelay);
					viewHolder1.imgdal = (ImageView) convertView
							.findViewById(R.id.imgdal);
					viewHolder1.tvdal = (TextView) convertView
							.findViewById(R.id.tvdal);
					viewHolder1.view1 = convertView.findViewById(R.id.view1);
					viewHolder1.view2 = convertView.findViewById(R.id.view2);
					// 绑定tag
					convertView.setTag(viewHolder1);
				}
				// Badge index is position minus the value-tile count; with 5 value tiles, position
				// 6 shows badge 1.
				ImageLoader.getInstance().displayImage(
						mExamAble1.get(position - mExamAble.size()).pic,
						viewHolder1.imgdal, mOptions);
				viewHolder1.tvdal.setText("合格奖励");
				final ViewHolder1 holder = viewHolder1;
				
						// Touch handling gives pressed feedback by hand: down darkens the image by
						// 80 per channel, up clears the filter and opens the badge dialog, and
						// cancel or move clears the filter. Returning true consumes every event,
						// so this layout never receives ordinary clicks.
						viewHolder1.Squarelay
								.setOnTouchListener(new OnTouchListener() {

									@Override
									public boolean onTouch(View arg0, MotionEvent arg1) {
										switch (arg1.getAction()) {
										case MotionEvent.ACTION_UP:
											showThinkChangeDialog(
													true,
													mExamAble1.get(position
															- mExamAble.size()).name,
													mExamAble1.get(position
															- mExamAble.size()).pic,
													mExamAble1.get(position
															- mExamAble.size()).tanpic,
													true);
											holder.imgdal.setColorFilter(null);
											break;
										case MotionEvent.ACTION_DOWN:
											changeLight(holder.imgdal, -80);
											break;
										case MotionEvent.ACTION_CANCEL:
											holder.imgdal.setColorFilter(null);
											break;
										case MotionEvent.ACTION_MOVE:
											holder.imgdal.setColorFilter(null);
										default:
											break;
										}
										return true;
									}

								});
					

				// Like the other cell types, this compares the absolute grid position.
				if (position == 7) {
					viewHolder1.view1.setVisibility(View.GONE);
				} else {
					viewHolder1.view1.setVisibility(View.VISIBLE);
				}
			} else {
				ViewHolder2 viewHolder2;

				if ((convertView != null) && (convertView.getTag() != null)
						&& (convertView.getTag().getClass() == ViewHolder2.class)) {
					viewHolder2 = (ViewHolder2) convertView.getTag();
				} else {
					viewHolder2 = new ViewHolder2();
					convertView = LayoutInflater
							.from(getApplicationContext())
							.inflate(R.layout.exam_rule_item3, null);

					viewHolder2.Squarelay = (SquareRelativeLayout) convertView
							.findViewById(R.id.Squarelay);
					viewHolder2.tv1 = (TextView) convertView
							.findViewById(R.id.tv1);
					viewHolder2.tv2 = (TextView) convertView
							.findViewById(R.id.tv2);
					viewHolder2.tv3 = (TextView) convertView
							.findViewById(R.id.tv3);
					viewHolder2.tv4 = (TextView) convertView
							.findViewById(R.id.tv4);
					viewHolder2.view1 = convertView.findViewById(R.id.view1);
					viewHolder2.view2 = convertView.findViewById(R.id.view2);
					// 绑定tag
					convertView.setTag(viewHolder2);
				}

				// Tag index is position minus both earlier list sizes; with 5 values and 2 badges,
				// position 8 is tag 1.
				viewHolder2.tv1.setTextColor(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).co1);
				viewHolder2.tv2.setTextColor(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).co1);
				viewHolder2.tv3.setTextColor(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).co1);
				viewHolder2.tv4.setTextColor(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).co1);
				viewHolder2.tv1.setText(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).tab1);
				viewHolder2.tv2.setText(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).tab2);
				viewHolder2.tv3.setText(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).tab3);
				viewHolder2.tv4.setText(mExamAble2.get(
						position - mExamAble.size() - mExamAble1.size()).tab4);
				// 点击显示规则说明
				viewHolder2.Squarelay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (laiyuanbool) {
							if (!TextUtils.isEmpty(mExamAble2.get(
									position - mExamAble.size()
											- mExamAble1.size()).type)) {
								if (Integer.parseInt(mExamAble2.get(
										position - mExamAble.size()
												- mExamAble1.size()).type) <= 0) {
									showThinkChangeDialog(
											false,
											"只考一次",
											"只允许进行一次考试，当次考试结果即为最终分数。",
											"",
											"知道了",
											R.drawable.zhikaoyici);
								} else {
									showThinkChangeDialog(
											false,
											"允许重考",
											"允许在考试期内多次反复参加，各次考试的最高成绩即为最终考试结果。",
											"",
											"知道了",
											R.drawable.yunxuchongkao);
								}
							}
						} else {
							if (TextUtils.isEmpty(mExamAble2.get(
									position - mExamAble.size()
											- mExamAble1.size()).type)) {
								if (mExamAble2.get(
										position - mExamAble.size()
												- mExamAble1.size()).zanting
										.equals("1")) {
									showThinkChangeDialog(
											false,
											"随时暂停",
											"考试过程中允许随时退出，再次进入时可在上次退出的位置继续答题。",
											"", "知道了", R.drawable.suishizanting);
								} else {
									showThinkChangeDialog(false, "一考到底",
											"本考试不允许中途退出。", "", "知道了",
											R.drawable.yikaodaodi);
								}

							} else {
								if (mExamAble2.get(
										position - mExamAble.size()
												- mExamAble1.size()).type
										.equals("1")) {

									showThinkChangeDialog(
											false,
											"只考一次",
											"只允许进行一次考试，当次考试结果即为最终分数。",
											"",
											"知道了",
											R.drawable.zhikaoyici);
								} else {
									showThinkChangeDialog(
											false,
											"允许重考",
											"允许在考试期内多次反复参加，各次考试的最高成绩即为最终考试结果。",
											"",
											"知道了",
											R.drawable.yunxuchongkao);
								}
							}
						}
					}
				});

				// view1 is hidden for the cells at absolute positions 7 and 11.
				if (position == 7 || position == 11) {
					viewHolder2.view1.setVisibility(View.GONE);
				} else {
					viewHolder2.view1.setVisibility(View.VISIBLE);
				}

			}

			

			return convertView;
		}

	}

	/**
	 * Cached child views for the value-tile layout; its class is what the recycling check in
	 * getView compares against.
	 */
	private static class ViewHolder {
		SquareRelativeLayout Squarelay;
		TextView shitishu;
		TextView title;
		View view1, view2;

	}

	/**
	 * Cached child views for the badge layout.
	 */
	private static class ViewHolder1 {
		SquareRelativeLayout Squarelay;
		ImageView imgdal;
		TextView tvdal;
		View view1, view2;
	}

	/**
	 * Cached child views for the rule-tag layout, with its four one-character text fields.
	 */
	private static class ViewHolder2 {
		SquareRelativeLayout Squarelay;
		TextView tv1, tv2, tv3, tv4;
		View view1, view2;
	}

	/**
	 * One value tile: num is the displayed value, with its unit already appended, and title is the
	 * label.
	 */
	public class Exam {
		public String num = "";
		public String title = "";
	}

	/**
	 * One badge: pic is shown in the grid, and name, pic and tanpic are passed to the badge dialog
	 * when it is tapped.
	 */
	public class Exam1 {
		public String id = "";
		public String tanpic = "";
		public String pic = "";
		public String name = "";
	}

	/**
	 * One rule tag: four single characters drawn in colour co1. Tags built from zanting leave type
	 * empty, and tags built from type leave zanting empty; the click handler relies on this.
	 */
	public class Exam2 {
		public String tab1 = "";
		public String tab2 = "";
		public String tab3 = "";
		public String tab4 = "";
		public String type = "";
		public String zanting = "";
		public int co1 = Color.rgb(30, 153, 102);
	}

	
	/**
	 * 勋章弹窗
	 */
	private void showThinkChangeDialog(boolean dialogShow, String title,
			String pic, String tanpic, boolean dialogShow1) {
		// Badge dialog. Neither boolean parameter is used; setCancelable(false) means the back key
		// does not dismiss it.
		examjianglidialog = new examjianglidialog(this,
				R.style.ThinkDialog, title, pic, tanpic);
		examjianglidialog.setCancelable(false);
		examjianglidialog.show();
	}

	private void showThinkChangeDialog(boolean dialogShow, String title,
			String thinkcon, String tv_one, String tv_two, int img_id) {
		// Explanation dialog for a rule tag, with its title, text, button labels and image passed
		// through.
		mThinkChangeDialog = new ThinkChangeDialog(this,
				R.style.ThinkDialog, dialogShow, title, thinkcon, tv_one, tv_two,
				img_id);
		mThinkChangeDialog.setCancelable(false);
		mThinkChangeDialog.show();
	}

	private void showExamRuleDialog(boolean dialogShow, String title,
			String thinkcon, String tv_one, String tv_two, String examid,
			String type, int img_id, boolean laiyuan,boolean laiyuanold) {
		// Pre-exam confirmation dialog; it receives the exam id, type and both source flags along
		// with the texts and image.
		mExamRuleDialog = new ExamRuleDialog(this,
				R.style.ThinkDialog, title, thinkcon, tv_one, tv_two, examid,
				type, img_id, laiyuan,laiyuanold);
		mExamRuleDialog.setCancelable(false);
		mExamRuleDialog.show();
	}

	// 缓存列表文件及当前考试条目
	JSONObject jsonObject;
	JSONArray jsonArray = null;
	JSONObject jsonItem;
	int itemIndex = 0;
	int page = 0;
	
	/**
	 * 将一个字符串保存到文件系统中，fileDirPath 是目录路径，fileName 是带后缀的文件名
	 */
	public static void saveText(String v, String fileDirPath, String fileName) {
		// Joins the directory and file name with "/"; the directory is created first if it does
		// not exist.
		String filePath = fileDirPath + "/" + fileName;
		FileOutputStream f_out = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

			}
			File file = new File(fileDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A FileOutputStream opened this way replaces any existing file instead of appending
			// to it.
			f_out = new FileOutputStream(new File(filePath));
			try {
				// The text is written as UTF-8 bytes; write and open errors are only printed, so
				// the caller cannot tell whether the save succeeded.
				f_out.write((new String(v)).getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flush and close have separate try blocks, so the stream is still closed when the
			// flush fails.
			if (f_out != null) {
				try {
					f_out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					f_out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
}
