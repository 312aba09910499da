/*
 * Runs a timed exam. It reads the exam's rules from cached JSON files, downloads the questions,
 * and shows each one as a list row with up to six options. It records the taker's ticks and, on
 * submission, scores them and opens ExamResultActivity. init parses the rules, which set the time
 * limit and the leave policy, and then calls getExamData. Its success callback parses the
 * questions before calling restoreSavedAnswers, which reloads a paused attempt from exam<id>.json
 * and starts the countdown. mTestList and the active mode's answer list are index-aligned, with
 * one entry per question; the adapter's click listeners write into them, and the commit button,
 * arrow button, back key and timer end read them to submit. Pausing saves the answers and
 * remaining time to the exam file, submitting overwrites that file with blanks marked finished,
 * and the old mode also patches the exam's cached list entry when leaving or when the result
 * screen returns.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.CountDownTimerUtil;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功    能：考试页面
 * Exam screen with two answer modes chosen by laiyuanbool. When it is true, answers live in
 * resultListnew and the result screen gets makeJson(). When false, answers live in resultList as
 * strings and are saved back to per-page examlist.json files.
 */
public class TestActivity extends NetworkActivity {
    /**
     * Request code for every startActivityForResult call that opens ExamResultActivity.
     * onActivityResult only acts when this code arrives together with BACK_RESULTACTIVITY or
     * AGAIN_RESULTACTIVITY; any other pairing is ignored.
     */
    public static final int TO_RESULTACTIVITY = 123;
    /**
     * Result code meaning "return to the exam list". The result screen returns it to end this
     * exam. This activity also sets it on its own result when the taker leaves through the pause
     * dialog, so the list screen gets kaoguo, wancheng, get_score and get_fen either way.
     */
    public static final int BACK_RESULTACTIVITY = 321;
    /**
     * Result code for a retake. onActivityResult then restarts the full countdown, clears the
     * answer masks and counters, and keeps this activity open instead of finishing.
     */
    public static final int AGAIN_RESULTACTIVITY = 222;
    /**
     * Remaining exam time in milliseconds. Rule parsing sets it to minutes times 60000, so
     * kaoshi_time "10" gives 600000. Each timer tick overwrites it with the time left, and both
     * the pause file and onResume restart from it. Being static, it is shared by every instance in
     * the process rather than reset per activity.
     */
    private static long mTime = 0;
    /**
     * Index of this exam's entry in the detail array of the cached list page. changeJson finds it,
     * and it is the slot used by jsonArray.put when the entry is rewritten. It is static, so
     * finish resets it to 0 in the old mode.
     */
    private static int a = 0;
    // prefix of the cached exam list file name
    private static int b = 0;
    /**
     * The single adapter instance. notifyDataSetChanged on it is how answer resets and unanswered
     * highlights reach the visible rows.
     */
    private MyAdapter adapter;
    // 是否能领积分
    private String isReward;

    private String mExamId;// 考试ID
    /**
     * Pull-to-refresh list whose refresh mode init disables. getRefreshableView gives the inner
     * ListView that the code scrolls to a question.
     */
    private PullToRefreshListView mListView;
    /**
     * Tapping this layout opens the leave dialog, whose form depends on zanting.
     */
    private View mArrowLayout;
    /**
     * Tapping this layout starts the submit flow: a scan for unanswered questions, then the
     * confirm or the incomplete dialog.
     */
    private LinearLayout mCommitLayout;
    // 标题
    private TextView mTestTitle;
    private TextView mTimeText;// 时间
    /**
     * One field holds whichever dialog is showing. Each flow replaces it with a new ExamDialog,
     * and the nested listeners call dismiss on the field, so they close the dialog that is current
     * when they run, not the one that created them.
     */
    private ExamDialog mExamDialog;
    /**
     * Handle of the running question download. Both download callbacks and onDestroy pass it to
     * cancelHandler.
     */
    private HttpHandler getDataHandler;
    // 考试手机号
    private String member_phone;
    /** 自己定义的倒计时 */
    private MyCountDownTimer timer;
    // 是否过期
    private boolean guoqi;
    /**
     * One-based position of the first unanswered question, handed to smoothScrollToPosition.
     * Example: masks ["101000", "000000"] give 2. The scans only write it when they find a blank,
     * so it keeps its previous value when everything is answered.
     */
    private int weida;
    /**
     * Zero-based indexes, stored as strings, of every unanswered question. Its size fills the
     * count in the incomplete dialog, and "再查查" parses each entry back to an int to flag that
     * question's row.
     */
    private ArrayList<String> weidaList = new ArrayList<String>();

    /**
     * Pass mark as text. At submit time it is compared with get_fen through Integer.valueOf, so
     * both need to be decimal integers for the analytics branch to pick an event.
     */
    private String jige_fenshu = "0";
    /**
     * Credit earned for passing. It is sent to the list screen as get_score when isReward is "1"
     * on leave, or when the result screen reports isPass.
     */
    private String jige_xuefen = "";
    /**
     * Time limit in minutes as text. The retake branch converts it again to restart the full
     * countdown rather than the remaining time.
     */
    private String kaoshi_time = "10";
    // 考试标题
    private String mExamTitle;
    /**
     * Remaining time read from the pause file. When it is not 0, the first countdown starts from
     * it instead of from mTime.
     */
    private long mshengTime = 0;// 剩余时间
    private long mtime = 0;// 总时间
    /** 总分 */
    private int mTotleScore = 0;
    private int mRightNum = 0;// 正确
    private int mWrongNum = 0;// 错误
    /**
     * Leave policy from the rules. "0" forbids leaving mid-exam and offers only an early submit,
     * and "1" allows saving and leaving. Any other value makes both the arrow button and the back
     * key do nothing.
     */
    private String zanting = "1";// 暂停
    /**
     * Result of the latest unanswered scan. With an empty answer list neither branch of the scan
     * loop runs, so the previous value stays.
     */
    private boolean isComplete = true;// 答完题否
    /**
     * Parsed questions in display order. Position i here matches position i in resultList, and in
     * the new mode also in tijiaoList and resultListnew, because each parser appends to all of its
     * lists in the same loop pass.
     */
    private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>();
    /**
     * One six-character mask per question, with one digit per option A to F and "1" for ticked.
     * Example: B and D ticked gives "010100". "000000" is both the starting value and the
     * unanswered marker, so unticking every option makes a question count as unanswered again.
     */
    private List<String> resultList = new ArrayList<String>();
	/**
	 * The same six-digit masks, kept for the new mode. Rows repaint from these, and writeJSON
	 * saves them so that a paused attempt can rebuild its submit answers.
	 */
	private List<String> tijiaoList = new ArrayList<String>();
    // 提交集合2
    private List<tijiao> resultListnew = new ArrayList<tijiao>();
    private final String URL_GET_SHITI = "w.php?action=shitilist&member_phone=";

    /**
     * Kept so that the countdown can check isFinishing before it touches the views.
     */
    private TestActivity mActivity;

    /**
     * Set when time runs out. While it is true, onKeyDown consumes the back, call, home, star,
     * volume and sym keys. The retake branch clears it.
     */
    private boolean isBanBack = false;
    /**
     * Number of cached list pages searched for this exam, pages 1 to newpage. It is also handed to
     * the result screen and back to the caller, so the list can find its page again.
     */
    private int newpage = 1;
    // 题目是否已加载完
    private boolean isOver = false;
    /**
     * Score from an earlier attempt, as stored in the rules. The analytics branch subtracts it
     * from the pass mark.
     */
    private String get_fen = "0";
    private DisplayImageOptions mOptions;

    //判断是否已完成
    private String wancheng = "1";
    /**
     * Exam type from the rules. When the earlier score is below the pass mark, type "1" together
     * with kaoguo "1" makes a submit count as "练习" in analytics.
     */
    private String type = "";
    /**
     * Taken-before flag from the rules, default "1". Only the analytics branch reads it.
     */
    private String kaoguo = "1";
    // 认证图片
    private String mXunZhangUrl;
    // 认证名字
    private String mXunZhangName;
    /**
     * This exam's list position in the caller. It is carried through the bundle, the result screen
     * and the returned intent unchanged.
     */
    private int mPosition = 0;
    private String mVersion;
    private boolean laiyuanbool = false;
    /**
     * In the old mode, this flag also makes init read the rule file <id>ExamRule.json. On a
     * retake, that file is rewritten instead of the list page.
     */
    private boolean laiyuanboolold = false;
    /**
     * Exam type extra. It is only read, saved and forwarded while laiyuanbool is true.
     */
    private String mExamType = "";
    /**
     * The whole cached list page that contains this exam, set by changeJson. Like jsonArray and
     * jsonItem it stays null when no page holds the exam id, and every list rewrite checks
     * jsonItem for null first.
     */
    private JSONObject jsonObject = null;
    /**
     * This exam's entry inside jsonArray. The leave and return paths edit it in place and put it
     * back at index a before saving the page.
     */
    private JSONObject jsonItem = null;
    /**
     * The page's "detail" array of exam entries.
     */
    private JSONArray jsonArray = null;

    /**
     * One question as parsed from the download. Both parsers fill it: the new format through
     * dananList, the old one through daan.
     */
    private class TestInfo {


        /**
         * Points for this question, added to mTotleScore when it is judged right. It stays -1 when
         * the item has no "score" key, and scoring adds whatever value is here.
         */
        int score = -1;

        int id = -1;
        /**
         * 0 means single choice and 1 multiple choice. It picks both the click behaviour and the
         * label in getView; any other value, including the default -1, gets neither.
         */
        int type = -1;
        /**
         * Server question id, copied into tijiao.id for the new-mode answer.
         */
        String t_id = "";
        /**
         * Question text shown in the row.
         */
        String tigan = "";
        /**
         * Picture URL; when it is empty, the row hides its image view.
         */
        String pic_url = "";
        String optionA = "";
        String optionB = "";
        String optionC = "";
        String optionD = "";
        String optionE = "";
        String optionF = "";
        /**
         * Number of answer entries. In the image layout it decides how many of the option rows 3
         * to 6 are visible.
         */
        int optionNum = -1;
        /**
         * Old-mode answer key as concatenated digits, for example "0100". getTotleScore pads it to
         * six before comparing it with a mask.
         */
        String daan = "";
        /**
         * New-mode per-option answer data. Entry k pairs with the k-th checkbox in
         * addAnswerToListNew, so its order must match the option order.
         */
        List<Daan> dananList = new ArrayList<Daan>();
        /**
         * Option ids and texts from the new response. The row text itself comes from optionA to
         * optionF.
         */
        List<Xuanxiang> xuanxiangList = new ArrayList<Xuanxiang>();
        /**
         * False after "再查查" flags this question as unanswered, which paints the row with the
         * second background. Any tick on the row sets it back to true.
         */
        boolean backcolor = true;
        /**
         * False when the first option text is empty. The row then uses the image-option layout
         * with checkBox1 to checkBox6 instead of the text layout.
         */
        boolean haveText = true;
    }

    /**
     * Takes the navigation state from the saved bundle when the activity is recreated, otherwise
     * from the launching intent, using the same keys in both. laiyuanbool has to be known before
     * init, since init picks the rule files and the download by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);

        if (savedInstanceState != null) {
            newpage = savedInstanceState.getInt("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
            mExamId = savedInstanceState.getString("com.solrenix.app.thinkchangeexamactivity.exam_id");
            mPosition = savedInstanceState.getInt("com.solrenix.app.thinkchangeexamactivity.position", 0);
            laiyuanbool = savedInstanceState.getBoolean("laiyuanbool");
            laiyuanboolold = savedInstanceState.getBoolean("laiyuanboolold");
            // The type key is only read in the new mode, which matches what onSaveInstanceState
            // writes.
            if(laiyuanbool){
                mExamType = savedInstanceState.getString("type");
            }
        } else {
            newpage = getIntent().getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
            mExamId = getIntent().getStringExtra("com.solrenix.app.thinkchangeexamactivity.exam_id");
            mPosition = getIntent().getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
            laiyuanbool = getIntent().getBooleanExtra("laiyuanbool", false);
            laiyuanboolold = getIntent().getBooleanExtra("laiyuanboolold", false);
            if(laiyuanbool){
                mExamType = getIntent().getStringExtra("type");
            }
        }
        // Must be set before init; the countdown started later reads it on every tick.
        mActivity = this;
        init();
    }
    /**
     * Only navigation values go into the bundle. Answers are not kept here; a recreated activity
     * rebuilds them from the download and the pause file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
        outState.putInt("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
        outState.putString("com.solrenix.app.thinkchangeexamactivity.exam_id", mExamId);
        outState.putBoolean("laiyuanbool",laiyuanbool);
        outState.putBoolean("laiyuanboolold",laiyuanboolold);
        if(laiyuanbool){
            outState.putString("type",mExamType);
        }
    }

    /**
     * One answer in the submit format. id is the question's t_id, xuanxiangid holds the
     * comma-joined ids of the ticked options, and isright is "1" only for a fully right choice. An
     * empty xuanxiangid is what the new-mode scans treat as unanswered.
     */
    public class tijiao implements Serializable {
        String id = "";
        String xuanxiangid = "";
        String isright = "";
    }

	/**
	 * Sets up the views and listeners, parses the exam's rules from cached files, and finally
	 * starts the question download. The rules must be parsed first, because restoreSavedAnswers
	 * runs on download success and starts the countdown from mTime.
	 */
	private void init()
	{
		// Image options for question pictures: memory and disk caching, no scaling, and RGB_565,
		// which stores two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).resetViewBeforeLoading(false).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
		.build();
		// The loading dialog stays up until restoreSavedAnswers finds questions or the download
		// fails.
		LoadingDialog.newInstance(TestActivity.this).show(true, true);
		// A missing user id yields "".
		SharedPreferences share = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		member_phone = share.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());

		mListView = (PullToRefreshListView)findViewById(R.id.testList);
		// Refreshing is turned off, so the list only scrolls.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
        
        mListView.getRefreshableView();  
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

        });

		mArrowLayout = findViewById(R.id.arrowLayout);
		// Handler for the arrow button; it mirrors onBackPressed step for step.
		mArrowLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// With zanting "0", a dialog forbids leaving and offers "现在交卷". Its positive
				// listener runs the same scan and submit dialogs as the commit button.
				if (zanting.equals("0")) {
					OnClickListener onpositiveListener = new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							mExamDialog.dismiss();
							
							if (laiyuanbool) {
								// The first scan stops at the first question whose submit answer
								// has no option ids, records it in weida and clears isComplete. If
								// no answer is blank, the else branch leaves isComplete true.
								// Example: ids ["12", "", "7"] stop at i = 1 with weida 2.
								for (int i = 0; i < resultListnew.size(); i++) {
										if (resultListnew.get(i).xuanxiangid.equals("")) {
											isComplete=false;
											weida=i+1;
											break;
										}else{
											isComplete=true;
										}
								}
								// The second scan collects every blank index for the dialog count
								// and the highlight. The list is cleared first because it persists
								// between taps.
								weidaList.clear();
								for (int i = 0; i < resultListnew.size(); i++) {
										if (resultListnew.get(i).xuanxiangid.equals("")) {
											weidaList.add(i+"");
										}
								}
							}else{
								// "000000" marks an unanswered question
								for (int i = 0; i < resultList.size(); i++) {
										// Old mode: a mask of all zeros means no option is ticked.
										if (resultList.get(i).equals("000000")) {
											isComplete=false;
											weida=i+1;
											break;
										}else{
											isComplete=true;
										}
								}
								weidaList.clear();
								for (int i = 0; i < resultList.size(); i++) {
										if (resultList.get(i).equals("000000")) {
											weidaList.add(i+"");
										}
								}
							}
							
							// All questions are answered, so a confirm dialog appears: the left
							// button dismisses it and the right button submits.
							if (isComplete) {
								
								mExamDialog = new ExamDialog(TestActivity.this, R.drawable.completecommit,
										"提交确认", "",
										"","还有时间，要不要再查查。","再查查",new OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												mExamDialog.dismiss();
											}
										}
										,"提交", new OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												// The countdown is cancelled first, so the clock
												// stops before scores are taken.
												if(timer != null)
												{
													timer.cancel();
												}
												
												// The new mode scores from the stored isright flags.
												// The old mode compares masks with the answer keys
												// and then blanks the pause file with writeJSON1.
												if (laiyuanbool) {
													getTotleScoreNew();
												}else {
													getTotleScore();
													writeJSON1();
												}
												
												mExamDialog.dismiss();
												// The result intent carries the right, wrong and
												// score counts and the answers. In the new mode the
												// answers are JSON text from makeJson, in the old
												// mode the mask list itself. It also carries the
												// mode flags and the navigation values that the
												// result screen hands back.
												Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
												intent.putExtra("exam_id", mExamId);
												intent.putExtra("yes", mRightNum);
												intent.putExtra("no", mWrongNum);
												intent.putExtra("score", mTotleScore);
												if (laiyuanbool) {
													intent.putExtra("answer", makeJson());
												}else {
													intent.putExtra("answer", (Serializable)resultList);
												}
												intent.putExtra("laiyuanbool", laiyuanbool);
												intent.putExtra("laiyuanboolold", laiyuanboolold);
												if (laiyuanbool) {
													intent.putExtra("type", mExamType);
												}
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
												
												// Analytics: if the pass mark minus the earlier
												// score is 0 or less, "练习" is sent. Above 0, "练习" is
												// sent only when kaoguo and type are both "1", else
												// "非练习". Example: pass mark "60" and earlier "72"
												// give -12 and "练习"; "60" and "0" with kaoguo "0"
												// give "非练习". Empty strings skip the event.
												if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
													
													if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
														MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
													}else {
														if (kaoguo.equals("1")&&type.equals("1")) {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
														}else {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
														}
													}
												}

												// The new mode hands off and closes. The old mode
												// waits for the result, so that onActivityResult can
												// update the cached list and answer its own caller.
												if (laiyuanbool) {
													startActivity(intent);
													finish();	
												}else {
													startActivityForResult(intent, TO_RESULTACTIVITY);
												}
												
											}
										}
										,true);
								mExamDialog.show();
							}else {
								
								// Some questions are blank, so the dialog shows their count.
								// "提前交卷" submits anyway, and "再查查" returns the taker to them.
								mExamDialog = new ExamDialog(TestActivity.this, R.drawable.nocomplete,
										"答题未完成", "还有",
										weidaList.size()+"道","未答试题，确认提前交卷？","提前交卷",new OnClickListener()
										{
									
											@Override
											public void onClick(View v) 
											{
												if(timer != null)
												{
													timer.cancel();
												}
												
												if (laiyuanbool) {
													getTotleScoreNew();
												}else {
													getTotleScore();
													writeJSON1();
												}
												
												mExamDialog.dismiss();
												Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
												intent.putExtra("exam_id", mExamId);
												intent.putExtra("yes", mRightNum);
												intent.putExtra("no", mWrongNum);
												intent.putExtra("score", mTotleScore);
												if (laiyuanbool) {
													intent.putExtra("answer", makeJson());
												}else {
													intent.putExtra("answer", (Serializable)resultList);
												}
												intent.putExtra("laiyuanbool", laiyuanbool);
												intent.putExtra("laiyuanboolold", laiyuanboolold);
												if (laiyuanbool) {
													intent.putExtra("type", mExamType);
												}
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
												
												if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
													
													if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
														MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
													}else {
														if (kaoguo.equals("1")&&type.equals("1")) {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
														}else {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
														}
													}
												}

												if (laiyuanbool) {
													startActivity(intent);
													finish();	
												}else {
													startActivityForResult(intent, TO_RESULTACTIVITY);
												}
												
											}
										}, "再查查", new OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												// Flags each blank question so that getView paints
												// its row with the second background, refreshes the
												// rows, then scrolls to the first blank one.
												for (int in = 0; in < weidaList.size(); in++) {
													mTestList.get(Integer.valueOf(weidaList.get(in))).backcolor=false;
												}
												adapter.notifyDataSetChanged();
												
													ListView listView = mListView.getRefreshableView();
													listView.smoothScrollToPosition(weida);
												
												mExamDialog.dismiss();
											}
										},true);
								mExamDialog.show();
							}
						}
					};
					// "继续考试" only closes the dialog; the countdown keeps running.
					OnClickListener onnegativeListener = new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							mExamDialog.dismiss();
						}
					};
					mExamDialog = new ExamDialog(TestActivity.this, R.drawable.forbidquite,
							"禁止退出","","","本考试不允许中途退出","现在交卷",onpositiveListener,"继续考试",onnegativeListener,true);
					mExamDialog.show();
					
				}else if (zanting.equals("1")) {
					mExamDialog = new ExamDialog(TestActivity.this,R.drawable.confirmquite,
							"退出确认", "退出后，还可以随时继续。", "知道了", new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// The old mode rewrites entry a as started but unfinished (kaoguo "1",
							// wancheng "0") with the current score, when the exam was found in
							// the cached list pages (jsonItem set). A JSONException only prints a trace,
							// and the file is still written.
							writeJSON();
							if (!laiyuanbool && jsonItem != null) {
								try {
									jsonItem.put("kaoguo", "1");
									jsonItem.put("wancheng", "0");
									jsonItem.put("get_fen", mTotleScore+"");
									
									jsonArray.put(a, jsonItem);
									jsonObject.remove("detail");
									jsonObject.put("detail", jsonArray);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// The updated page goes to the app's files directory under the
								// page number b; for example, page 2 is written as
								// "2examlist.json".
								String path = getApplicationContext().getFilesDir().getAbsolutePath();
								saveText(jsonObject.toString(), path, b+"examlist.json");
								
								// Result for the list screen: the exam is marked started but not
								// finished. get_score carries jige_xuefen only when isReward is
								// "1", else "0", and get_fen carries the current total.
								Intent intent1=new Intent();
								intent1.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
								intent1.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
								intent1.putExtra("kaoguo", "1");
								intent1.putExtra("wancheng", "0");
								intent1.putExtra("get_score", "1".equals(isReward) ? jige_xuefen : "0");
								intent1.putExtra("get_fen", mTotleScore+"");
								
								setResult(BACK_RESULTACTIVITY,intent1);
							}
							mExamDialog.dismiss();
							// finish runs in both modes; in the old mode the override also drops
							// the page references and the static index.
							finish();
						}
					}
					,true);
					mExamDialog.show();
				}
			}
		});
		
		mTestTitle = (TextView)findViewById(R.id.testTitle);
		mTimeText = (TextView)findViewById(R.id.timeText);
		mCommitLayout = (LinearLayout)findViewById(R.id.commitLayout);
		// Commit button handler. It runs the same scan and dialogs as the arrow button's "现在交卷"
		// path, without the leave dialog first.
		mCommitLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

				// New mode: blank means an empty option-id string in resultListnew. The old-mode
				// branch below looks for "000000" in resultList instead.
				if (laiyuanbool) {
					for (int i = 0; i < resultListnew.size(); i++) {
							if (resultListnew.get(i).xuanxiangid.equals("")) {
								isComplete=false;
								weida=i+1;
								break;
							}else{
								isComplete=true;
							}
					}
					weidaList.clear();
					for (int i = 0; i < resultListnew.size(); i++) {
							if (resultListnew.get(i).xuanxiangid.equals("")) {
								weidaList.add(i+"");
							}
					}
				}else{
					for (int i = 0; i < resultList.size(); i++) {
							if (resultList.get(i).equals("000000")) {
								isComplete=false;
								weida=i+1;
								break;
							}else{
								isComplete=true;
							}
					}
					weidaList.clear();
					for (int i = 0; i < resultList.size(); i++) {
							if (resultList.get(i).equals("000000")) {
								weidaList.add(i+"");
							}
					}
				}
				// Every question has a tick, so the taker only confirms.
				if (isComplete) {
					mExamDialog = new ExamDialog(TestActivity.this, R.drawable.completecommit,
							"提交确认", "",
							"","还有时间，要不要再查查。","再查查",new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									mExamDialog.dismiss();
								}
							}
							,"提交", new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									// Stopping the clock here means no further ticks rewrite mTime
									// after the score is fixed.
									if(timer != null)
									{
										timer.cancel();
									}
									// Scoring must run before the intent is built, since the
									// extras read mRightNum, mWrongNum and mTotleScore.
									if (laiyuanbool) {
										getTotleScoreNew();
									}else {
										getTotleScore();
										writeJSON1();
									}
									mExamDialog.dismiss();
									Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
									intent.putExtra("exam_id", mExamId);
									intent.putExtra("yes", mRightNum);
									intent.putExtra("no", mWrongNum);
									intent.putExtra("score", mTotleScore);
									intent.putExtra("laiyuanbool", laiyuanbool);
									intent.putExtra("laiyuanboolold", laiyuanboolold);
									if (laiyuanbool) {
										intent.putExtra("type", mExamType);
									}
									// The answer extra differs by mode: JSON text or the
									// serialized mask list.
									if (laiyuanbool) {
										intent.putExtra("answer", makeJson());
									}else {
										intent.putExtra("answer", (Serializable)resultList);
									}
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
									
									// Integer.valueOf parses both strings here; this path has no
									// catch around it.
									if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
										
										if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
											MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
										}else {
											if (kaoguo.equals("1")&&type.equals("1")) {
												MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
											}else {
												MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
											}
										}
									}
									// Only the old mode keeps this activity alive behind the
									// result screen.
									if (laiyuanbool) {
										startActivity(intent);
										finish();	
									}else {
										startActivityForResult(intent, TO_RESULTACTIVITY);
									}
									
								}
							}
							,true);
					mExamDialog.show();
				}else {
					// Same incomplete dialog as in the leave flow: count of blanks, early submit,
					// or go back.
					mExamDialog = new ExamDialog(TestActivity.this, R.drawable.nocomplete,
							"答题未完成", "还有",
							weidaList.size()+"道","未答试题，确认提前交卷？","提前交卷",new OnClickListener()
							{
						
								@Override
								public void onClick(View v) 
								{
									// An early submit scores the blank questions as wrong, since
									// they match no answer key and carry no isright "1".
									if(timer != null)
									{
										timer.cancel();
									}
									if (laiyuanbool) {
										getTotleScoreNew();
									}else {
										getTotleScore();
										writeJSON1();
									}
									mExamDialog.dismiss();
									Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
									intent.putExtra("exam_id", mExamId);
									intent.putExtra("yes", mRightNum);
									intent.putExtra("no", mWrongNum);
									intent.putExtra("score", mTotleScore);
									intent.putExtra("laiyuanbool", laiyuanbool);
									intent.putExtra("laiyuanboolold", laiyuanboolold);
									if (laiyuanbool) {
										intent.putExtra("type", mExamType);
									}
									if (laiyuanbool) {
										intent.putExtra("answer", makeJson());
									}else {
										intent.putExtra("answer", (Serializable)resultList);
									}
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
									
									// Any exception in the analytics branch, such as a non-numeric
									// pass mark, is caught here, and "练习" is sent instead.
									try {
										if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
											
											if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
												MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
											}else {
												if (kaoguo.equals("1")&&type.equals("1")) {
													MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
												}else {
													MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
												}
											}
										}
									} catch (Exception e) {
										MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
									}

									if (laiyuanbool) {
										startActivity(intent);
										finish();	
									}else {
										startActivityForResult(intent, TO_RESULTACTIVITY);
									}
									
								}
							}, "再查查", new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									
									// Marks the blank rows; tapping any option on such a row
									// clears the mark again.
									for (int in = 0; in < weidaList.size(); in++) {
										mTestList.get(Integer.valueOf(weidaList.get(in))).backcolor=false;
									}
									adapter.notifyDataSetChanged();
									
										ListView listView = mListView.getRefreshableView();
										listView.smoothScrollToPosition(weida);
									
									
									mExamDialog.dismiss();
								}
							},true);
					mExamDialog.show();
				}
			}
		});
		
		// Rule sources differ by mode. The new mode reads one rule file, <id>ExamRuleNew.json. The
		// old mode optionally reads <id>ExamRule.json, then scans the cached list pages.
		if (laiyuanbool) {
			String examInfoJson = Utils.getContentFromCacheFile(mExamId+"ExamRuleNew.json", getApplicationContext());
			changeJsontrue(examInfoJson);
		}else {
			if (laiyuanboolold) {
				String examInfoJsonold = Utils.getContentFromCacheFile(mExamId+"ExamRule.json", getApplicationContext());
				changeJsontrue(examInfoJsonold);
			}
			
			// Pages are read in order 1 to newpage, and changeJson overwrites the fields on every
			// match, so if the exam id appears on more than one page the last one wins. Example:
			// newpage 3 reads 1examlist.json, 2examlist.json and 3examlist.json.
			for (int i = 0; i < newpage; i++) {
				
				String examInfoJson = Utils.getContentFromCacheFile((i+1)+"examlist.json", getApplicationContext());
				changeJson(examInfoJson,i+1);
			}
			
		}
		
		// Called last, because the download callback relies on mTime and zanting already being set
		// from the rules.
		getExamData();
	}
	
	/**
	 * 答案
	 */
	private class Daan
	{
		// 选项对应id
		String xuanxiangid = "";
		// 是否正确
		String isright = "";
	}

	/**
	 * 选项
	 */
	private class Xuanxiang
	{
		// 选项对应id
		String xuanxiangid = "";
		// 选项内容
		String content = "";

	}

	// 解析Json串
	public void changeJsontrue(String result) {
		// Parses one rule object. Each key overwrites its field only when present, so missing keys
		// keep the defaults, such as zanting "1" and kaoshi_time "10". Malformed text throws
		// JSONException, which is printed and leaves the fields as they were up to that key.
		JSONObject j2 = null;
		try
		{
			j2 = new JSONObject(result);

			if (j2.has("name")) {
				mExamTitle = j2.getString("name");
				mTestTitle.setText(mExamTitle);
			}
			// exam_status "0" sets guoqi; any other value clears it.
			if (j2.has("exam_status")) {
				if (j2.getString("exam_status").equals("0")) {
					guoqi = true;
				} else {
					guoqi = false;
				}
			}
			if (j2.has("type")) {
				type = j2.getString("type");
			}
			if (j2.has("kaoguo")) {
				kaoguo = j2.getString("kaoguo");
			}
			if (j2.has("zanting")) {
				zanting = j2.getString("zanting");
			}
			if (j2.has("jige_fen")) {
				jige_fenshu = j2.getString("jige_fen");
			}
			if (j2.has("jige_xuefen")) {
				jige_xuefen = j2.getString("jige_xuefen");
			}
			// xunzhang is parsed as a JSON array. Each entry overwrites the name and picture, so
			// the last entry that has them wins.
			if (j2.has("xunzhang")) {
				String jsonxu = j2.getString("xunzhang");
				JSONArray jsonArray2 = new JSONArray(jsonxu);
				for (int k = 0; k < jsonArray2.length(); k++) {
					JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
					if (jsonObject2.has("name")) {
						mXunZhangName = jsonObject2.getString("name");
					}
					if (jsonObject2.has("pic")) {
						mXunZhangUrl = jsonObject2.getString("pic");
					}
				}
			}
			// 时间
			if (j2.has("kaoshi_time")) {
				kaoshi_time = j2.getString("kaoshi_time");
				// Minutes to milliseconds; "45" gives 2,700,000. A non-numeric value throws
				// NumberFormatException, which this catch for JSONException does not handle.
				mTime = Integer.valueOf(kaoshi_time) * 60 * 1000;
			}
			// 判断积分是否大于0
			if (j2.has("get_fen")) {
				get_fen = j2.getString("get_fen");
			}
			// get_score decides isReward: empty or "0" gives "0", and anything else, such as "5",
			// gives "1". When the key is absent, isReward stays null, and the leave path then
			// sends "0".
			if (j2.has("get_score")) {
				if (TextUtils.isEmpty(j2.getString("get_score"))) {
					isReward = "0";
				} else {
					if (j2.getString("get_score").equals("0")) {
						isReward = "0";
					} else {
						isReward = "1";
					}
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 本地得到以前录入的答案，从答案恢复考试
	 */
	private void restoreSavedAnswers()
	{
		// Reads the pause file that writeJSON and writeJSON1 save under the same name. This runs
		// only after the questions are parsed, because the fallbacks below size the lists from
		// mTestList.
		String str = Utils.getContentFromCacheFile("exam" + mExamId + ".json", getApplicationContext());
		// An empty file keeps the "000000" placeholders the parser added.
		if (!TextUtils.isEmpty(str)) {
			resultList.clear();
			try
			{
				JSONObject jsonObject = new JSONObject(str);
				// A pause saves the time left here; a completed submit writes 0, which makes the
				// countdown below start from the full mTime.
				if (jsonObject.has("sheng_time")) { // 计时后剩余的时间
					mshengTime = jsonObject.getLong("sheng_time");
				}

				// Keys "0" to totle-1 hold one mask each. add(i, ...) inserts at index i, so a
				// skipped key moves later masks down by one; for example, totle 3 with keys "0"
				// and "2" yields two entries.
				if (jsonObject.has("totle"))
				{
					int totle = jsonObject.getInt("totle");
					for (int i = 0; i < totle; i++) {
						if (jsonObject.has("" + i))
							resultList.add(i, jsonObject.getString("" + i));
					}
				}

				if(jsonObject.has("wancheng"))
				{
					wancheng = jsonObject.getString("wancheng");
				}

			} catch (JSONException e)
			{
				// A malformed file falls back to one blank mask per question.
				resultList.clear();
				for (int i = 0; i < mTestList.size(); i++) {
					resultList.add("000000");
				}
			}
			// 新接口：由保存的选项恢复提交用的答案
			for (int i = 0; laiyuanbool && i < resultList.size() && i < mTestList.size(); i++) {
				CheckBox[] c = new CheckBox[6];
				for (int k = 0; k < 6; k++) {
					c[k] = new CheckBox(this);
					// Digit k of the mask ticks box k; "010100" ticks the second and fourth. The
					// mask needs at least six characters.
					c[k].setChecked(resultList.get(i).charAt(k) == '1');
				}
				addAnswerToListNew(c[0], c[1], c[2], c[3], c[4], c[5], i);
			}
		}
		// Finds the first blank mask for the scroll below; with none, weida keeps its last value.
		for (int i = 0; i < resultList.size(); i++) {
			if (resultList.get(i).equals("000000"))
			{
				weida = i + 1;
				break;
			}
		}
		// Rows repaint from the restored masks before the scroll.
		adapter.notifyDataSetChanged();
		mListView.getRefreshableView().smoothScrollToPosition(weida);

		// An empty question list keeps the loading dialog up.
		if (mTestList.size() != 0) { // 题目列表不为空时才关闭加载框
			LoadingDialog.hides();
			isOver = true;
		}

		// Starts the countdown from the saved remaining time when there is one; for example,
		// 125000 ms shows "2:05".
		if (mshengTime != 0) { // 计时后剩余的时间
			timer = new MyCountDownTimer(mshengTime, 1000); // 倒计时
			timer.start();
		} else {
			timer = new MyCountDownTimer(mTime, 1000); // 倒计时
			timer.start();
		}
	}

	// 解析Json串
	public void changeJson(String result, int page) {
		try
		{
			// Parses one cached list page and looks through its "detail" entries for mExamId. On a
			// match, it records the page object, its array, the entry, the index a and the page
			// number b, then reads the same rule keys as changeJsontrue. Pages without a match
			// change nothing.
			JSONObject pageObject = new JSONObject(result);
			if (pageObject.has("detail")) {
				String json = pageObject.getString("detail");
				JSONArray pageArray = new JSONArray(json);
				for (int i = 0; i < pageArray.length(); i++)
				{
					JSONObject jsonsObject = new JSONObject();
					jsonsObject = pageArray.getJSONObject(i);
					if (jsonsObject.has("exam_id"))
					{
						// Entries are compared by exam_id string, so "7" and "07" are different
						// exams.
						if (jsonsObject.getString("exam_id").equals(mExamId)) {
							// a and b are static, so the match survives until finish resets them.
							a = i;
							b = page;
							jsonObject = pageObject;
							jsonArray = pageArray;
							jsonItem = pageArray.getJSONObject(i);
							mExamId = jsonsObject.getString("exam_id");

							if (jsonsObject.has("name")) {
								mExamTitle = jsonsObject.getString("name");
								mTestTitle.setText(mExamTitle);
							}
							if (jsonsObject.has("exam_status")) {
								if (jsonsObject.getString("exam_status").equals("0")) {
									guoqi = true;
								} else {
									guoqi = false;
								}
							}
							if (jsonsObject.has("type")) {
								type = jsonsObject.getString("type");
							}
							if (jsonsObject.has("kaoguo")) {
								kaoguo = jsonsObject.getString("kaoguo");
							}
							if (jsonsObject.has("zanting")) {
								zanting = jsonsObject.getString("zanting");
							}
							if (jsonsObject.has("jige_fen")) {
								jige_fenshu = jsonsObject.getString("jige_fen");
							}
							if (jsonsObject.has("jige_xuefen")) {
								jige_xuefen = jsonsObject.getString("jige_xuefen");
							}
							if (jsonsObject.has("xunzhang")) {
								String jsonxu = jsonsObject.getString("xunzhang");
								JSONArray jsonArray2 = new JSONArray(jsonxu);
								for (int k = 0; k < jsonArray2.length(); k++) {
									JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
									if (jsonObject2.has("name")) {
										mXunZhangName = jsonObject2.getString("name");
									}
									if (jsonObject2.has("pic")) {
										mXunZhangUrl = jsonObject2.getString("pic");
									}
								}
							}
							// 时间
							if (jsonsObject.has("kaoshi_time")) {
								// Same conversion as in changeJsontrue: "10" gives 600000 ms.
								kaoshi_time = jsonsObject.getString("kaoshi_time");
								mTime = Integer.valueOf(kaoshi_time) * 60 * 1000;
							}
							// 判断积分是否大于0
							if (jsonsObject.has("get_fen")) {
								get_fen = jsonsObject.getString("get_fen");
							}
							// Same reward rule: empty or "0" gives isReward "0", otherwise "1".
							if (jsonsObject.has("get_score")) {
								if (TextUtils.isEmpty(jsonsObject.getString("get_score"))) {
									isReward = "0";
								} else {
									if (jsonsObject.getString("get_score").equals("0")) {
										isReward = "0";
									} else {
										isReward = "1";
									}
								}
							}

						}
					}
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取考试内容
	 */
	private void getExamData()
	{
		// Downloads the questions. The new mode requests shitilistnew by exam id; the old mode
		// requests shitilist with the member phone and exam id. On success, each path parses with
		// its own parser and only then restores saved answers and starts the countdown.
		if (laiyuanbool)
		{
			getDataHandler = Http.doApiDownloading("http://api.quiz.example/wap/w.php?action=shitilistnew&exam_id=" + mExamId,
					"TestActivity.json", TestActivity.this, new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException arg0, String arg1)
						{
							// On failure, only the loading dialog closes; restoreSavedAnswers
							// never runs, so no countdown starts and the list stays empty.
							cancelHandler(getDataHandler);
							LoadingDialog.hides();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0)
						{
							// Parsing must come first, since restoreSavedAnswers reads mTestList
							// and the answer lists it fills.
							mJSON2(arg0.result);
							cancelHandler(getDataHandler);
							restoreSavedAnswers();
						}
					});
		} else
		{
			getDataHandler = Http.doApiDownloading("http://api.quiz.example/wap/w.php?action=shitilist&member_phone="
					+ member_phone + "&exam_id=" + mExamId,
					"TestActivity.json", TestActivity.this, new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException arg0, String arg1)
						{
							cancelHandler(getDataHandler);
							LoadingDialog.hides();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0)
						{
							// The old-format response is an object with a "detail" array, unlike
							// the bare array in the new format.
							mJSON(arg0.result);
							cancelHandler(getDataHandler);
							restoreSavedAnswers();
						}
					});
		}

	}

	/**
	 * 考试，解析带选项id的题目列表
	 */
	private void mJSON2(String jsonStr)
	{
		try
		{
			// The new-format response is a bare JSON array of questions. Each item's "daan"
			// becomes dananList and its "xuanxiang" becomes xuanxiangList and optionA to optionF.
			// A JSONException stops the loop; questions already appended stay, and the lists stay
			// aligned because the placeholders are appended only after a question is fully read.
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				TestInfo testinfo = new TestInfo();
				JSONArray jsonArray2;
				JSONArray jsonArray3;
				JSONObject jsonsObject = new JSONObject();
				jsonsObject = jsonArray.getJSONObject(i);
				// Each daan element is an object with id and isright, read back as text and parsed
				// again.
				if (jsonsObject.has("daan"))
				{
					String daan = jsonsObject.getString("daan");
					jsonArray2 = new JSONArray(daan);
					for (int j = 0; j < jsonArray2.length(); j++)
					{
						// getString returns the element's JSON text, which new JSONObject parses
						// again.
						JSONObject jsonObject2 = new JSONObject(jsonArray2.getString(j));
						Daan daan2 = new Daan();
						daan2.xuanxiangid = jsonObject2.getString("id");
						daan2.isright = jsonObject2.getString("isright");
						testinfo.dananList.add(daan2);
					}
					// Counts the answer entries; this count decides how many image rows getView
					// shows.
					testinfo.optionNum = testinfo.dananList.size();
				}
				if (jsonsObject.has("pic_url"))
				{
					testinfo.pic_url = jsonsObject.getString("pic_url");
				}
				if (jsonsObject.has("score"))
				{
					testinfo.score = jsonsObject.getInt("score");
				}
				if (jsonsObject.has("t_id"))
				{
					testinfo.t_id = jsonsObject.getString("t_id");
				}
				if (jsonsObject.has("tigan"))
				{
					testinfo.tigan = jsonsObject.getString("tigan");
				}
				if (jsonsObject.has("type"))
				{
					testinfo.type = jsonsObject.getInt("type");
				}
				if (jsonsObject.has("xuanxiang"))
				{
					String xuanxiang = jsonsObject.getString("xuanxiang");
					jsonArray3 = new JSONArray(xuanxiang);
					for (int j = 0; j < jsonArray3.length(); j++)
					{
						JSONObject jsonObject3 = new JSONObject(jsonArray3.getString(j));
						Xuanxiang xuanxiang2 = new Xuanxiang();
						xuanxiang2.xuanxiangid = jsonObject3.getString("id");
						xuanxiang2.content = jsonObject3.getString("content");
						testinfo.xuanxiangList.add(xuanxiang2);
					}

					// The first n option texts fill optionA onward for n from 2 to 6. For example,
					// 4 options fill A to D and leave E and F empty. Any other count leaves all
					// six empty, which makes haveText false below.
					switch (jsonArray3.length())
					{
					case 2:
						JSONObject jsonObject = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObject.getString("content");
						JSONObject jsonObject2 = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObject2.getString("content");
						break;
					case 3:
						JSONObject jsonObject5 = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObject5.getString("content");
						JSONObject jsonObject6 = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObject6.getString("content");
						JSONObject jsonObject7 = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObject7.getString("content");
						break;
					case 4:
						JSONObject jsonObject8 = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObject8.getString("content");
						JSONObject jsonObject9 = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObject9.getString("content");
						JSONObject jsonObject10 = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObject10.getString("content");
						JSONObject jsonObject11 = new JSONObject(jsonArray3.getString(3));
						testinfo.optionD = jsonObject11.getString("content");
						break;
					case 5:
						JSONObject jsonObjecta = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObjecta.getString("content");
						JSONObject jsonObjectb = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObjectb.getString("content");
						JSONObject jsonObjectc = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObjectc.getString("content");
						JSONObject jsonObjectd = new JSONObject(jsonArray3.getString(3));
						testinfo.optionD = jsonObjectd.getString("content");
						JSONObject jsonObjecte = new JSONObject(jsonArray3.getString(4));
						testinfo.optionE = jsonObjecte.getString("content");
						break;
					case 6:
						JSONObject jsonObjectaa = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObjectaa.getString("content");
						JSONObject jsonObjectbb = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObjectbb.getString("content");
						JSONObject jsonObjectcc = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObjectcc.getString("content");
						JSONObject jsonObjectdd = new JSONObject(jsonArray3.getString(3));
						testinfo.optionD = jsonObjectdd.getString("content");
						JSONObject jsonObjectee = new JSONObject(jsonArray3.getString(4));
						testinfo.optionE = jsonObjectee.getString("content");
						JSONObject jsonObjectff = new JSONObject(jsonArray3.getString(5));
						testinfo.optionF = jsonObjectff.getString("content");
						break;
					}

					// An empty first option text sends the question to the image layout.
					if (TextUtils.isEmpty(testinfo.optionA))
					{
						testinfo.haveText = false;
					} else
					{
						testinfo.haveText = true;
					}
				} else
				{
					testinfo.haveText = false;
				}
				resultList.add("000000"); // 正常的答案是6个数字，为了区别，定成000000
				tijiaoList.add("000000");
				// Placeholder submit answer: an empty option-id string counts as unanswered, and
				// isright "0" scores nothing.
				tijiao tijiaojiaose = new tijiao();
				tijiaojiaose.id = "";
				tijiaojiaose.xuanxiangid = "";
				tijiaojiaose.isright = "0";
				resultListnew.add(tijiaojiaose);
				// Appended last, so that a question and its three answer entries share one index.
				mTestList.add(testinfo);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 考试，解析detail中的题目列表
	 */
	private void mJSON(String jsonStr)
	{
		try
		{
			// Old-format parser: "detail" holds the questions, "daan" is an array of digits and
			// "xuanxiang" an array of plain option texts. Only resultList gets a placeholder,
			// since this mode never uses tijiaoList or resultListnew.
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("detail"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("detail");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					TestInfo testinfo = new TestInfo();
					JSONArray jsonArray2;
					JSONArray jsonArray3;
					JSONObject jsonsObject = new JSONObject();
					jsonsObject = jsonArray.getJSONObject(i);
					if (jsonsObject.has("daan"))
					{
						String daan = jsonsObject.getString("daan");
						jsonArray2 = new JSONArray(daan);

						// Digits are concatenated into the key; ["0","1","0","0"] gives "0100".
						for (int j = 0; j < jsonArray2.length(); j++)
						{
							testinfo.daan += jsonArray2.getString(j);
						}
						// The key length doubles as the option count for the image layout.
						testinfo.optionNum = testinfo.daan.length();

					}
					if (jsonsObject.has("pic_url"))
					{
						testinfo.pic_url = jsonsObject.getString("pic_url");
					}
					if (jsonsObject.has("score"))
					{
						testinfo.score = jsonsObject.getInt("score");
					}
					if (jsonsObject.has("t_id"))
					{
						testinfo.t_id = jsonsObject.getString("t_id");
					}
					if (jsonsObject.has("tigan"))
					{
						testinfo.tigan = jsonsObject.getString("tigan");
					}
					if (jsonsObject.has("type"))
					{
						testinfo.type = jsonsObject.getInt("type");
					}
					if (jsonsObject.has("xuanxiang"))
					{
						String xuanxiang = jsonsObject.getString("xuanxiang");
						jsonArray3 = new JSONArray(xuanxiang);
						// Same 2-to-6 mapping as the new parser, but each element is the option
						// text itself.
						switch (jsonArray3.length())
						{
						case 2:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							break;
						case 3:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							break;
						case 4:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							testinfo.optionD = jsonArray3.getString(3);
							break;
						case 5:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							testinfo.optionD = jsonArray3.getString(3);
							testinfo.optionE = jsonArray3.getString(4);
							break;
						case 6:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							testinfo.optionD = jsonArray3.getString(3);
							testinfo.optionE = jsonArray3.getString(4);
							testinfo.optionF = jsonArray3.getString(5);
							break;
						}
						// 如果第一个没有内容，默认这道题全是图片，
						if (TextUtils.isEmpty(testinfo.optionA))
						{
							testinfo.haveText = false;
						} else
						{
							testinfo.haveText = true;
						}
					} else
					{
						testinfo.haveText = false;
					}
					// One blank mask per question, in the same pass as the question itself.
					resultList.add("000000");
					mTestList.add(testinfo);

				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Formats milliseconds as total minutes, a colon and two-digit seconds, with hours folded back
     * into the minutes. Example: 3,725,000 ms is 3725 s, then 62 min and 5 s, then hour 1 and min
     * 2, printed as "62:05". The minute part has no leading zero: 65,000 ms gives "1:05".
     */
    private static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        // The split only happens above 60 minutes, but the result is the same, since hours are
        // multiplied back into minutes below.
        if (minute > 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        // getTwoLength pads and Integer.valueOf strips the padding again, so the minute field is a
        // plain number.
        return(new StringBuilder(String.valueOf(Integer.valueOf(getTwoLength(hour))*60+Integer.valueOf(getTwoLength(minute)))).append(":")
                .append(getTwoLength(second))).toString();
    }
    /**
     * Pads 0 to 9 with a leading zero; 7 gives "07" and 12 gives "12".
     */
    private static String getTwoLength(final int data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }

    /**
     * Old-mode answer recorder. It reads the six boxes in A-to-F order into a mask and stores it
     * for the question; for example, A and C ticked give "101000", and nothing ticked gives
     * "000000", the unanswered marker.
     */
    private void addAnswerToList(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                                 CheckBox xuanxiang3, CheckBox xuanxiang4,
                                 CheckBox xuanxiang5, CheckBox xuanxiang6,
                                 int position){
        StringBuffer sb = new StringBuffer();
        if(xuanxiang1.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang2.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang3.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang4.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang5.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang6.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        resultList.set(position,sb.toString());
    }

    /**
     * New-mode answer recorder. From the six boxes and the question's dananList it builds a tijiao
     * with the comma-joined ids of the ticked options and an isright flag. It also stores the tick
     * mask in tijiaoList. Boxes beyond the size of dananList are ignored for both the ids and the
     * check.
     */
    private void addAnswerToListNew(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                                 CheckBox xuanxiang3, CheckBox xuanxiang4,
                                 CheckBox xuanxiang5, CheckBox xuanxiang6,
                                 int position){

        tijiao aa=new tijiao();

        // Ties the answer to the server question id, not the list position.
        aa.id=mTestList.get(position).t_id+"";
        boolean isall=true;//全对变化标志
        String xuanxiangstr="";//组合选项

        // isall becomes false when a ticked option is not right or a right option is not ticked,
        // so it stays true only for an exact match. Example: isright ["0","1","1"] with B and C
        // ticked gives ids "idB,idC" and isright "1"; ticking only B gives "0".
        if(xuanxiang1.isChecked()&&mTestList.get(position).dananList.size()>0){
            xuanxiangstr=mTestList.get(position).dananList.get(0).xuanxiangid;
            if(mTestList.get(position).dananList.get(0).isright.equals("1")){
            }else{
                isall=false;
            }
        }else {
            // An unticked option that is marked right already makes the answer wrong.
            if(mTestList.get(position).dananList.size()>0){
                if(mTestList.get(position).dananList.get(0).isright.equals("1")){
                    isall=false;
                }
            }
        }

        // Ids are joined with commas in option order, skipping unticked ones.
        if(xuanxiang2.isChecked()&&mTestList.get(position).dananList.size()>1){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(1).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(1).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(1).isright.equals("1")){
                // This repeats the check the unticked branch of option A already makes, so the
                // result is the same either way.
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>1){
                if(mTestList.get(position).dananList.get(1).isright.equals("1")){
                    isall=false;
                }
            }
        }

        // The same pattern continues for options C to F, each requiring dananList to have that
        // many entries.
        if(xuanxiang3.isChecked()&&mTestList.get(position).dananList.size()>2){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(2).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(2).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(2).isright.equals("1")){
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>2){
                if(mTestList.get(position).dananList.get(2).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang4.isChecked()&&mTestList.get(position).dananList.size()>3){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(3).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(3).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(3).isright.equals("1")){
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(2).isright.equals("1")&&(!xuanxiang3.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>3){
                if(mTestList.get(position).dananList.get(3).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang5.isChecked()&&mTestList.get(position).dananList.size()>4){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(4).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(4).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(4).isright.equals("1")){
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(2).isright.equals("1")&&(!xuanxiang3.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(3).isright.equals("1")&&(!xuanxiang4.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>4){
                if(mTestList.get(position).dananList.get(4).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang6.isChecked()&&mTestList.get(position).dananList.size()>5){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(5).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(5).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(5).isright.equals("1")){
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(2).isright.equals("1")&&(!xuanxiang3.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(3).isright.equals("1")&&(!xuanxiang4.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(4).isright.equals("1")&&(!xuanxiang5.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>5){
                if(mTestList.get(position).dananList.get(5).isright.equals("1")){
                    isall=false;
                }
            }
        }



        // The mask is built as in addAnswerToList so that rows and the pause file can redraw the
        // ticks.
        StringBuffer sb = new StringBuffer();
        if(xuanxiang1.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang2.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang3.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang4.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang5.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang6.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        // With nothing ticked, the id string is empty and the question counts as unanswered;
        // isright is "1" only when no option is marked right.
        tijiaoList.set(position,sb.toString());

        aa.xuanxiangid=xuanxiangstr;
        // The finished tijiao replaces the old one at the same index.
        if(isall){
            aa.isright="1";
        }else{
            aa.isright="0";
        }

        resultListnew.set(position,aa);
    }

    /**
     * Builds the new-mode answer payload: {"answer":[{"id", "choice_id", "isright"}, ...]} with
     * one entry per question in list order. Example: one answered question gives
     * {"answer":[{"id":"31","choice_id":"5,6","isright":"1"}]}. On a JSONException it returns
     * whatever had been built.
     */
    public String makeJson(){
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1;

            // Unanswered questions are included with an empty choice_id.
            for(int i=0;i<resultListnew.size();i++){
                jsonObject1=new JSONObject();
                jsonObject1.put("id",resultListnew.get(i).id);
                jsonObject1.put("choice_id",resultListnew.get(i).xuanxiangid);
                jsonObject1.put("isright",resultListnew.get(i).isright);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("answer",jsonArray);
        }catch (JSONException e){
            e.printStackTrace();
            // Concatenating with an empty string turns the object into its JSON text.
            return jsonObject+"";
        }

        return jsonObject+"";
    }

    /**
     * Old-mode scoring: pads each answer key with zeros to six digits and compares it with the
     * question's mask; an exact match adds the score and counts one right. Example: key "0100"
     * becomes "010000", which matches a mask with only B ticked.
     */
    private void getTotleScore(){
        for(int i=0;i<resultList.size();i++){
            String daanTem="";
            // Keys of length 6, or of any length outside 2 to 5, are used unpadded.
            if(mTestList.get(i).daan.length()==2){
                daanTem=mTestList.get(i).daan+"0000";
            }else if(mTestList.get(i).daan.length()==3){
                daanTem=mTestList.get(i).daan+"000";
            }else if(mTestList.get(i).daan.length()==4){
                daanTem=mTestList.get(i).daan+"00";
            }else if(mTestList.get(i).daan.length()==5){
                daanTem=mTestList.get(i).daan+"0";
            }else {
                daanTem=mTestList.get(i).daan;
            }
            // A blank mask never matches a key with a "1" in it, so unanswered questions count as
            // wrong.
            if(resultList.get(i).equals(daanTem)){
                mTotleScore=mTotleScore+mTestList.get(i).score;
                mRightNum=mRightNum+1;
            }
        }
        // Wrong means every question not counted right; 10 questions with 7 right give 3.
        mWrongNum=mTestList.size()-mRightNum;
    }

    /**
     * New-mode scoring from the isright flags set by addAnswerToListNew, followed by writeJSON1;
     * callers in this mode rely on that call to blank the pause file.
     */
    private void getTotleScoreNew(){
        for(int i=0;i<resultListnew.size();i++){
            if(resultListnew.get(i).isright.equals("1")){
                mTotleScore=mTotleScore+mTestList.get(i).score;
                mRightNum=mRightNum+1;
            }
        }
        mWrongNum=mTestList.size()-mRightNum;
        // The pause file is blanked here, so a later open starts fresh.
        writeJSON1();
    }

    /**
     * Applies an old-mode mask to six boxes. A character other than '0' or '1' leaves its box
     * unchanged, and the mask needs at least six characters. Because rows are recycled, this reset
     * keeps a row from showing another question's ticks.
     */
    private void setCheckBox(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                             CheckBox xuanxiang3, CheckBox xuanxiang4,
                             CheckBox xuanxiang5, CheckBox xuanxiang6,
                             String daan){
        if(daan.charAt(0)=='1'){
            xuanxiang1.setChecked(true);
        }else if(daan.charAt(0)=='0'){
            xuanxiang1.setChecked(false);
        }

        if(daan.charAt(1)=='1'){
            xuanxiang2.setChecked(true);
        }else if(daan.charAt(1)=='0'){
            xuanxiang2.setChecked(false);
        }

        if(daan.charAt(2)=='1'){
            xuanxiang3.setChecked(true);
        }else if(daan.charAt(2)=='0'){
            xuanxiang3.setChecked(false);
        }

        if(daan.charAt(3)=='1'){
            xuanxiang4.setChecked(true);
        }else if(daan.charAt(3)=='0'){
            xuanxiang4.setChecked(false);
        }

        if(daan.charAt(4)=='1'){
            xuanxiang5.setChecked(true);
        }else if(daan.charAt(4)=='0'){
            xuanxiang5.setChecked(false);
        }

        if(daan.charAt(5)=='1'){
            xuanxiang6.setChecked(true);
        }else if(daan.charAt(5)=='0'){
            xuanxiang6.setChecked(false);
        }
    }

    /**
     * Same as setCheckBox, applied to new-mode masks from tijiaoList.
     */
    private void setCheckBoxNew(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                             CheckBox xuanxiang3, CheckBox xuanxiang4,
                             CheckBox xuanxiang5, CheckBox xuanxiang6,
                             String daan){
        if(daan.charAt(0)=='1'){
            xuanxiang1.setChecked(true);
        }else if(daan.charAt(0)=='0'){
            xuanxiang1.setChecked(false);
        }

        if(daan.charAt(1)=='1'){
            xuanxiang2.setChecked(true);
        }else if(daan.charAt(1)=='0'){
            xuanxiang2.setChecked(false);
        }

        if(daan.charAt(2)=='1'){
            xuanxiang3.setChecked(true);
        }else if(daan.charAt(2)=='0'){
            xuanxiang3.setChecked(false);
        }

        if(daan.charAt(3)=='1'){
            xuanxiang4.setChecked(true);
        }else if(daan.charAt(3)=='0'){
            xuanxiang4.setChecked(false);
        }

        if(daan.charAt(4)=='1'){
            xuanxiang5.setChecked(true);
        }else if(daan.charAt(4)=='0'){
            xuanxiang5.setChecked(false);
        }

        if(daan.charAt(5)=='1'){
            xuanxiang6.setChecked(true);
        }else if(daan.charAt(5)=='0'){
            xuanxiang6.setChecked(false);
        }
    }

    /**
     * Saves a paused attempt to exam<id>.json, the file restoreSavedAnswers reads. Example with
     * two questions and five minutes left:
     * {"totle":2,"sheng_time":300000,"0":"100000","1":"000000","wancheng":"0"}. A JSONException is
     * ignored, and whatever was built is still written.
     */
    private void writeJSON(){
        JSONObject jsonObject=new JSONObject();
        // The new mode saves tijiaoList masks, because restore rebuilds its submit answers from
        // masks.
        List<String> answers = laiyuanbool ? tijiaoList : resultList;
        try {
            jsonObject.put("totle",answers.size());
            // mTime holds the value from the last tick, so the saved time is accurate to about one
            // tick interval.
            jsonObject.put("sheng_time",mTime);
            for(int i=0;i<answers.size();i++){
                jsonObject.put(i+"",answers.get(i));
            }
            // "0" marks the attempt as unfinished.
            jsonObject.put("wancheng","0");
        }catch (JSONException e){

        }

        String outStr=jsonObject+"";

        // The file name includes the exam id, so each exam keeps its own saved attempt.
        UtilsTool.saveStringToCacheFile(outStr,"exam"+mExamId+".json",getApplicationContext());

    }

    /**
     * Overwrites the pause file after a submit: every question blank, no remaining time and
     * wancheng "1". The next open therefore starts with empty answers and the full time limit.
     */
    private void writeJSON1(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("totle",resultList.size());
            // A saved time of 0 makes restoreSavedAnswers fall back to mTime.
            jsonObject.put("sheng_time",0);
            for(int i=0;i<mTestList.size();i++){
                // Entries are written for every parsed question, while totle uses the mask count;
                // both parsers keep these equal.
                jsonObject.put(i+"","000000");
            }
            jsonObject.put("wancheng","1");
        }catch (JSONException e){

        }

        String outStr=jsonObject.toString();

        UtilsTool.saveStringToCacheFile(outStr,"exam"+mExamId+".json",getApplicationContext());

    }

    /**
     * Once time is up, these keys are consumed, so the taker cannot leave or change volume while
     * the submit dialog is up. Other keys, and every key before time-up, go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isBanBack){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CALL:
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_STAR:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_SYM:
                    return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

	/**
	 * super.onBackPressed is never called, so the activity only closes through the dialogs. When
	 * zanting is neither "0" nor "1", the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
		// 不支持暂停时，弹出禁止退出对话框
		if(zanting.equals("0")) {

			// "现在交卷" runs the same scan and dialogs as the commit button.
			View.OnClickListener listener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExamDialog.dismiss();
					// New mode scans resultListnew for empty option ids; old mode scans resultList
					// for "000000".
					if(laiyuanbool==true){
					for (int i = 0; i < resultListnew.size(); i++) {
						if (resultListnew.get(i).xuanxiangid.equals("")) {
							isComplete = false;
							weida=i+1;
							break;
						} else {
							isComplete = true;
						}
					}
					weidaList.clear();
					for ( int j = 0; j < resultListnew.size(); j++) {
						if (resultListnew.get(j).xuanxiangid.equals("")) {
							weidaList.add(j+"");
						}
						}
					}
					else{
						for (int i = 0; i < resultList.size(); i++) {
							if (resultList.get(i).equals("000000")) {
								isComplete = false;
								weida=i+1;
								break;
							} else {
								isComplete = true;
							}
						}
						weidaList.clear();
						for ( int j = 0; j < resultList.size(); j++) {
							if (resultList.get(j).equals("000000")) {
								weidaList.add(j+"");
							}
							}
						}
					// All answered: confirm before submitting.
					if (isComplete) {
						mExamDialog = new ExamDialog(TestActivity.this, R.drawable.completecommit,"提交确认","","","还有时间，要不要再查查。", "再查查",
								new View.OnClickListener(){
							@Override
									public void onClick(View v){
										mExamDialog.dismiss();
										
									}
							},"提交",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (timer != null) {
									timer.cancel();
								}
								// Scoring happens before the extras that read the counts are
								// filled in.
								if(laiyuanbool==true){
									getTotleScoreNew();
								}
								else{
									getTotleScore();
									writeJSON1();
								}
								// 显示考试结果
								mExamDialog.dismiss();
								Intent intent = new Intent(TestActivity.this, ExamResultActivity.class);
								intent.putExtra("exam_id", mExamId);
								intent.putExtra("yes", mRightNum);
								intent.putExtra("laiyuanbool", laiyuanbool);
								intent.putExtra("laiyuanboolold", laiyuanboolold);
								if(laiyuanbool==true){
									intent.putExtra("type", mExamType);
								}
								intent.putExtra("no", mWrongNum);
								intent.putExtra("score",mTotleScore);
								if(laiyuanbool==true){
									intent.putExtra("answer", makeJson());
								}
								else{
									intent.putExtra("answer",(Serializable)resultList);
								}
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
								// chazhi is the pass mark minus the earlier score; 0 or below
								// sends "练习". Non-numeric text is not caught on this path.
								if (!TextUtils.isEmpty(jige_fenshu) && !TextUtils.isEmpty(get_fen)) {
									int chazhi = Integer.valueOf(jige_fenshu) - Integer.valueOf(get_fen);
									if (chazhi <= 0) {
										MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
									}else {
										if (kaoguo.equals("1") && type.equals("1")) {
											MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
										}else {
											MobclickAgent.onEvent(getApplicationContext(),"Finishtest","非练习");
										}
									}
								}
								// The new mode closes after starting the result screen; the old
								// mode keeps this activity for onActivityResult.
								if(laiyuanbool==true){
									startActivity(intent);
									TestActivity.this.finish();
								}
								else{
									startActivityForResult(intent, TO_RESULTACTIVITY);
								}
							}
						}, true);
						mExamDialog.show();
					} else{
						// Blank answers: the count goes into the dialog text.
						mExamDialog = new ExamDialog(TestActivity.this,R.drawable.nocomplete,"答题未完成","还有",weidaList.size()+"道","未答试题，确认提前交卷？", "提前交卷",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
												if (timer != null) {
												timer.cancel();
												}
											  if(laiyuanbool==true){
												getTotleScoreNew();
											  }
											  else{
												getTotleScore();
												writeJSON1();
											  }
												// 显示考试结果
												mExamDialog.dismiss();
												Intent intent = new Intent(TestActivity.this, ExamResultActivity.class);
												intent.putExtra("exam_id", mExamId);
												intent.putExtra("yes", mRightNum);
												intent.putExtra("no", mWrongNum);
												intent.putExtra("score",mTotleScore);
												intent.putExtra("laiyuanbool", laiyuanbool);
												intent.putExtra("laiyuanboolold", laiyuanboolold);
												if(laiyuanbool==true){
													intent.putExtra("type", mExamType);
												}
												if(laiyuanbool==true){
													intent.putExtra("answer", makeJson());
												}
												else{
												  intent.putExtra("answer",(Serializable)resultList);
												}
												intent.putExtra(
														"com.solrenix.app.thinkchangeexamactivity.newpage",newpage);
												intent.putExtra(
														"com.solrenix.app.thinkchangeexamactivity.position",
														mPosition);
												if (!TextUtils.isEmpty(jige_fenshu) && !TextUtils.isEmpty(get_fen)) {
													int chazhi = Integer.valueOf(jige_fenshu) - Integer.valueOf(get_fen);
													if (chazhi <= 0) {
														MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
													}else {
														if (kaoguo.equals("1") && type.equals("1")) {
															MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
														}else {
															MobclickAgent.onEvent(getApplicationContext(),"Finishtest","非练习");
														}
													}
												}
												if(laiyuanbool==true){
													startActivity(intent);
													TestActivity.this.finish();
												}
												else{
													startActivityForResult(intent, TO_RESULTACTIVITY);
												}
										}
									}, "再查查",
									new View.OnClickListener(){
										@Override
												public void onClick(View v){
												
											// Flags the blank rows with the second background and
											// scrolls to the first blank question.
											for(int i=0;i<weidaList.size();i++){
												mTestList.get(Integer.valueOf(weidaList.get(i))).backcolor=false;
											}
												adapter.notifyDataSetChanged();
											(mListView.getRefreshableView()).smoothScrollToPosition(weida);
												mExamDialog.dismiss();
												
											}
									},true);
						mExamDialog.show();
					}
				}
			};

			View.OnClickListener listener2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExamDialog.dismiss();
				}
			};
			// The leave-forbidden dialog; "继续考试" only dismisses it.
			mExamDialog = new ExamDialog(this, R.drawable.forbidquite,"禁止退出","","","本考试不允许中途退出", "现在交卷",listener1, "继续考试", listener2,true);

			mExamDialog.show();

			// 支持暂停时，弹出退出确认对话框
		}else if(zanting.equals("1")){

			mExamDialog = new ExamDialog(this, R.drawable.confirmquite,"退出确认","退出后，还可以随时继续。","知道了",
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Saves the answers and time left before leaving, in both modes.
					writeJSON();
					// Only the old mode with a found list entry rewrites the page and sets a
					// result; otherwise the activity just finishes without setting a result.
					if (laiyuanbool == false && jsonItem != null) {
						try {
							jsonItem.put("kaoguo", "1");
							jsonItem.put("wancheng", "0");
							jsonItem.put("get_fen", mTotleScore + "");
							jsonArray.put(a, jsonItem);
							jsonObject.remove("detail");
							jsonObject.put("detail", jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String path = getApplicationContext().getFilesDir().getAbsolutePath();
						saveText(jsonObject.toString(), path, b + "examlist.json");

						// 退出后返回列表
						Intent intent = new Intent();
						intent.putExtra(
								"com.solrenix.app.thinkchangeexamactivity.newpage",newpage);
						intent.putExtra(
								"com.solrenix.app.thinkchangeexamactivity.position",
								mPosition);
						intent.putExtra("kaoguo", "1");
						intent.putExtra("wancheng", "0");
						intent.putExtra("get_score", "1".equals(isReward) ? jige_xuefen : "0");
						intent.putExtra("get_fen", mTotleScore + "");
						// The caller receives the updated entry values directly, alongside the
						// rewritten page.
						setResult(BACK_RESULTACTIVITY, intent);
					}
					mExamDialog.dismiss();

					TestActivity.this.finish();

				}
			},true);

			mExamDialog.show();
		}
	}

	/**
	 * Handles the result screen's answer. Every startActivityForResult call here sits in an
	 * old-mode branch, so these results come from old-mode submissions. BACK_RESULTACTIVITY marks
	 * the list entry finished and closes this screen; AGAIN_RESULTACTIVITY resets for a retake.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_RESULTACTIVITY && resultCode == BACK_RESULTACTIVITY) {

			// 修改考试列表
			if(!laiyuanbool && jsonItem != null){
				// The entry becomes taken and finished; get_score is only written on a pass, so a
				// failed attempt keeps the stored value.
				try {
					jsonItem.put("kaoguo", "1");
					jsonItem.put("wancheng", "1");
					// isPass defaults to false when the result screen omits it.
					if(data.getBooleanExtra("isPass", false)){//通过
						jsonItem.put("get_score", jige_xuefen);
					}
					jsonItem.put("get_fen", mTotleScore+"");
					jsonArray.put(a, jsonItem);
					jsonObject.remove("detail");
					jsonObject.put("detail", jsonArray);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
				// The page is written back under its page number b before the result is relayed.
				saveText(jsonObject.toString(), filesDirPath, b + "examlist.json");
				Intent mintent = new Intent();
				// newpage and position come from the result screen and are passed on to the
				// caller.
				newpage=data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
				mPosition = data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
				mintent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
				mintent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
				mintent.putExtra("kaoguo", "1");
				mintent.putExtra("wancheng", "1");
				if(data.getBooleanExtra("isPass", false)){//通过
					mintent.putExtra("get_score", jige_xuefen);
				}else{
					mintent.putExtra("get_score", "0");
				}
				mintent.putExtra("get_fen", mTotleScore+"");
				setResult(BACK_RESULTACTIVITY, mintent);
			
			}
			// Finishes even when no list entry was found, in which case no result is set.
			finish();

		} else if (requestCode == TO_RESULTACTIVITY && resultCode == AGAIN_RESULTACTIVITY) {
			// The old countdown is stopped before a new one replaces it.
			if (timer != null) {
				timer.cancel();
			}

			// A retake gets the full time limit again, not the time left; "10" gives 600000 ms.
			mTime = Integer.valueOf(kaoshi_time) * 60 * 1000;
			timer = new MyCountDownTimer(mTime, 1000);
			timer.start();
			
			if(!laiyuanbool){
				// With laiyuanboolold the exam's own rule file is updated; otherwise the cached
				// list page is, when the exam was found there.
				if(laiyuanboolold){
					JSONObject	uiDataObject = null;
					try {
						// A JSONException leaves uiDataObject null or partly updated; the null
						// check below skips the write only in the null case.
						uiDataObject = new JSONObject(Utils.getContentFromCacheFile(mExamId + "ExamRule.json",
								this.getApplicationContext()));
						uiDataObject.put("kaoguo", "1");
						uiDataObject.put("wancheng", "1");
						if(data.getBooleanExtra("isPass", false)){//通过
							uiDataObject.put("get_score", jige_xuefen);
						}
						uiDataObject.put("get_fen", mTotleScore+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (uiDataObject != null) {
						String filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
						saveText(uiDataObject.toString(), filesDirPath, mExamId + "ExamRule.json");
					}
				}else if (jsonItem != null) {
					// Same finished-entry update as the BACK branch, but the activity stays open
					// for the retake.
					try {
						jsonItem.put("kaoguo", "1");
						jsonItem.put("wancheng", "1");
						if(data.getBooleanExtra("isPass", false)){//通过
							jsonItem.put("get_score", jige_xuefen);
						}
						jsonItem.put("get_fen", mTotleScore+"");
						jsonArray.put(a, jsonItem);
						jsonObject.remove("detail");
						jsonObject.put("detail", jsonArray);
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
					saveText(jsonObject.toString(), filesDirPath, b + "examlist.json");
				}
			}
			// Navigation values are refreshed from the result screen for the next submit.
			newpage=data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
			mPosition = data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
			// Counters restart from zero, because the scoring methods add onto them.
			mTotleScore = 0;
			mRightNum = 0;
			mWrongNum = 0;
			isBanBack = false;

			// Every mask goes back to blank; the rows repaint from these in getView.
			for (int i = 0; i < mTestList.size(); i++) {
				resultList.set(i, "000000");
			}
			adapter.notifyDataSetChanged();
			// Back to the first question for the new attempt.
			mListView.getRefreshableView().smoothScrollToPosition(0);
		}
	}

	/**
	 * One row per entry in mTestList. Each bind resets the ticks from the active mode's mask and
	 * attaches fresh click listeners that capture this position and holder, so recycled rows
	 * record answers for the question they now show.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTestList.size();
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
		 * The new-mode and old-mode branches lay out a row the same way; they differ in the mask
		 * list they read and in the recorder they call, addAnswerToListNew or addAnswerToList.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag; recycled rows reuse
			// the holder.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.test_list_item_one,null);
				holder.backlayout = (LinearLayout) convertView.findViewById(R.id.backlayout);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout_havetxt);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout_notxt);
				holder.questionNumber = (TextView) convertView.findViewById(R.id.questionNumber);
				holder.questionType = (TextView) convertView.findViewById(R.id.questionType);
				holder.questionImg = (ImageView) convertView.findViewById(R.id.questionImg);
				holder.question = (TextView) convertView.findViewById(R.id.question);
				holder.checkBoxA = (CheckBox) convertView.findViewById(R.id.checkBoxA);
				holder.textA = (TextView) convertView.findViewById(R.id.textA);
				holder.checkBoxB = (CheckBox) convertView.findViewById(R.id.checkBoxB);
				holder.textB = (TextView) convertView.findViewById(R.id.textB);
				holder.checkBoxC = (CheckBox) convertView.findViewById(R.id.checkBoxC);
				holder.textC = (TextView) convertView.findViewById(R.id.textC);
				holder.checkBoxD = (CheckBox) convertView.findViewById(R.id.checkBoxD);
				holder.textD = (TextView) convertView.findViewById(R.id.textD);
				holder.checkBoxE = (CheckBox) convertView.findViewById(R.id.checkBoxE);
				holder.textE = (TextView) convertView.findViewById(R.id.textE);
				holder.checkBoxF = (CheckBox) convertView.findViewById(R.id.checkBoxF);
				holder.textF = (TextView) convertView.findViewById(R.id.textF);
				holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
				holder.checkBox2 = (CheckBox) convertView.findViewById(R.id.checkBox2);
				holder.checkBox3 = (CheckBox) convertView.findViewById(R.id.checkBox3);
				holder.checkBox4 = (CheckBox) convertView.findViewById(R.id.checkBox4);
				holder.checkBox5 = (CheckBox) convertView.findViewById(R.id.checkBox5);
				holder.checkBox6 = (CheckBox) convertView.findViewById(R.id.checkBox6);
				holder.Layout3 = (RelativeLayout) convertView.findViewById(R.id.layout3);
				holder.Layout4 = (RelativeLayout) convertView.findViewById(R.id.layout4);
				holder.Layout5 = (RelativeLayout) convertView.findViewById(R.id.layout5);
				holder.Layout6 = (RelativeLayout) convertView.findViewById(R.id.layout6);
				holder.LayoutA = (LinearLayout) convertView.findViewById(R.id.layoutA);
				holder.LayoutB = (LinearLayout) convertView.findViewById(R.id.layoutB);
				holder.LayoutC = (LinearLayout) convertView.findViewById(R.id.layoutC);
				holder.LayoutD = (LinearLayout) convertView.findViewById(R.id.layoutD);
				holder.LayoutE = (LinearLayout) convertView.findViewById(R.id.layoutE);
				holder.LayoutF = (LinearLayout) convertView.findViewById(R.id.layoutF);
				holder.view = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			
			// New mode: ticks come from tijiaoList and clicks go through addAnswerToListNew.
			if(laiyuanbool){
				holder.questionNumber.setText("第" + (position + 1) + "题" + "（" + mTestList.get(position).score + "分）");
				holder.question.setText(mTestList.get(position).tigan);
				// Both box sets get the same mask; only the visible layout matters.
				setCheckBoxNew(holder.checkBoxA, holder.checkBoxB, holder.checkBoxC, holder.checkBoxD, holder.checkBoxE, holder.checkBoxF, tijiaoList.get(position));
				setCheckBoxNew(holder.checkBox1, holder.checkBox2, holder.checkBox3, holder.checkBox4, holder.checkBox5, holder.checkBox6, tijiaoList.get(position));
				// The bottom view is hidden on the last row only.
				if (position == mTestList.size() - 1) {
					holder.view.setVisibility(View.GONE);
				} else {
					holder.view.setVisibility(View.VISIBLE);
				}
				// Rows flagged by "再查查" use the second background until answered.
				if(mTestList.get(position).backcolor==true){
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
				}else{
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back2);
				}
				
				// Multiple-choice questions use the other checkbox drawable in both layouts.
				if(mTestList.get(position).type==1){
					holder.checkBox1.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answerduo_selector);
				}else{
					holder.checkBox1.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answer_selector);
				}

				// Text layout: options show as labels A to F beside their boxes.
				if (mTestList.get(position).haveText) {
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					
					holder.textA.setText(mTestList.get(position).optionA);
					holder.textB.setText(mTestList.get(position).optionB);
					holder.textC.setText(mTestList.get(position).optionC);
					holder.textD.setText(mTestList.get(position).optionD);
					holder.textE.setText(mTestList.get(position).optionE);
					holder.textF.setText(mTestList.get(position).optionF);
					// Options C to F are hidden when their text is empty; A and B are always
					// shown.
					if(TextUtils.isEmpty(mTestList.get(position).optionC)){
						holder.LayoutC.setVisibility(View.GONE);
					}else{
						holder.LayoutC.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionD)){
						holder.LayoutD.setVisibility(View.GONE);
					}else{
						holder.LayoutD.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionE)){
						holder.LayoutE.setVisibility(View.GONE);
					}else{
						holder.LayoutE.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionF)){
						holder.LayoutF.setVisibility(View.GONE);
					}else{
						holder.LayoutF.setVisibility(View.VISIBLE);
					}
					// Single choice: clicking a box clears the other five and records the mask.
					// The box toggles itself before the listener runs, so clicking a ticked box
					// leaves the question blank.
					if(mTestList.get(position).type == 0){
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxA.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						// Tapping a label on an already ticked option clears all six; otherwise it
						// ticks only that option and clears the rest.
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(true);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(true);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(true);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(true);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(true);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(true);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}else if(mTestList.get(position).type == 1){
						// Multiple choice: boxes toggle independently, and every click records the
						// whole mask.
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						// Tapping a label toggles only its own box; only the tick path resets the
						// row background.
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxA.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxB.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxB.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxC.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxC.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
									}
								}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxD.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxD.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxE.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxE.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxF.setChecked(true);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}
				} else {
					// Image layout: optionNum sets how many of option rows 3 to 6 show; rows 1 and
					// 2 always show. Values outside 2 to 6 change none of the four rows.
					switch (mTestList.get(position).optionNum) {
					case 2:
						holder.Layout3.setVisibility(View.GONE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 3:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 4:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 5:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 6:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.VISIBLE);
						break;
						
					default:
						break;
					}
					// Only one of the two option layouts is visible per row.
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.VISIBLE);
					// Single choice in the image layout: the same clear-the-others rule as the
					// text layout, without label taps.
					if(mTestList.get(position).type == 0){
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}else if(mTestList.get(position).type == 1){
						// Multiple choice in the image layout: each box toggles on its own.
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}
				}
				// Label and colours for the question type; other type values leave the recycled
				// label as it was.
				if (mTestList.get(position).type == 0) {
					holder.questionType.setText("单选题");
					holder.questionType.setTextColor(Color.parseColor("#1e9966"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag6);
				}else if(mTestList.get(position).type == 1){
					holder.questionType.setText("多选题");
					holder.questionType.setTextColor(Color.parseColor("#F74C32"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag5);
				}
				// The question image hides when there is no URL.
				if(TextUtils.isEmpty(mTestList.get(position).pic_url)){
					holder.questionImg.setVisibility(View.GONE);
				}else{
					holder.questionImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTestList.get(position).pic_url,
							holder.questionImg, mOptions,
				
							new ImageLoadingListener(){
				
								@Override
								public void onLoadingCancelled(String url,View view) {

								}
				
								@Override
								public void onLoadingComplete(String url,View view,Bitmap bitmap) {
									// The view's tag remembers which URL it last showed.
									view.setTag(url);
								}
				
								@Override
								public void onLoadingFailed(String url,View view,FailReason arg2) {
									((ImageView) view).setImageResource(R.drawable.loader720);
								}
				
								// Shows the placeholder unless this view already shows the same
								// URL, so a recycled row does not flash another question's picture
								// while loading.
								@Override
								public void onLoadingStarted(String imageUri,View view) {
									// An empty tag means nothing has loaded into this view yet.
									String tag = (String) view.getTag();
									if(TextUtils.isEmpty(tag)){
										((ImageView) view).setImageResource(R.drawable.loader720);
									}else if(!tag.equals(imageUri))
										((ImageView) view).setImageResource(R.drawable.loader720);
				
								}
				
							});
				}
			}else{
				// Old mode: same layout, with ticks from resultList and clicks through
				// addAnswerToList.
				holder.questionNumber.setText("第" + (position + 1) + "题" + "（" + mTestList.get(position).score + "分）");
				holder.question.setText(mTestList.get(position).tigan);
				// Resetting both box sets from the mask clears ticks left over from the row's
				// previous question.
				setCheckBox(holder.checkBoxA, holder.checkBoxB, holder.checkBoxC, holder.checkBoxD, holder.checkBoxE, holder.checkBoxF, resultList.get(position));
				setCheckBox(holder.checkBox1, holder.checkBox2, holder.checkBox3, holder.checkBox4, holder.checkBox5, holder.checkBox6, resultList.get(position));
				if (position == mTestList.size() - 1) {
					holder.view.setVisibility(View.GONE);
				} else {
					holder.view.setVisibility(View.VISIBLE);
				}
				if(mTestList.get(position).backcolor==true){
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
				}else{
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back2);
				}
				
				if(mTestList.get(position).type==1){
					holder.checkBox1.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answerduo_selector);
				}else{
					holder.checkBox1.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answer_selector);
				}

				if (mTestList.get(position).haveText) {
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					
					holder.textA.setText(mTestList.get(position).optionA);
					holder.textB.setText(mTestList.get(position).optionB);
					holder.textC.setText(mTestList.get(position).optionC);
					holder.textD.setText(mTestList.get(position).optionD);
					holder.textE.setText(mTestList.get(position).optionE);
					holder.textF.setText(mTestList.get(position).optionF);
					if(TextUtils.isEmpty(mTestList.get(position).optionC)){
						holder.LayoutC.setVisibility(View.GONE);
					}else{
						holder.LayoutC.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionD)){
						holder.LayoutD.setVisibility(View.GONE);
					}else{
						holder.LayoutD.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionE)){
						holder.LayoutE.setVisibility(View.GONE);
					}else{
						holder.LayoutE.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionF)){
						holder.LayoutF.setVisibility(View.GONE);
					}else{
						holder.LayoutF.setVisibility(View.VISIBLE);
					}
					// Single choice with text options, recorded as a mask in resultList.
					if(mTestList.get(position).type == 0){
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								// Recording after the other boxes are cleared keeps only one digit
								// set in the mask.
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxA.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						// Label taps act like radio buttons: tapping the ticked option clears the
						// question.
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(true);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(true);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(true);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(true);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(true);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(true);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}else if(mTestList.get(position).type == 1){
						// Multiple choice with text options: each click saves the full six-digit
						// mask.
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						// Label taps toggle only their own box.
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxA.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxB.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxB.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxC.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxC.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
									}
								}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxD.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxD.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxE.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxE.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxF.setChecked(true);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}
				} else {
					// Same visibility rule for image option rows 3 to 6 by optionNum.
					switch (mTestList.get(position).optionNum) {
					case 2:
						holder.Layout3.setVisibility(View.GONE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 3:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 4:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 5:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 6:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.VISIBLE);
						break;
						
					default:
						break;
					}
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.VISIBLE);
					// Single choice in the image layout for the old mode.
					if(mTestList.get(position).type == 0){
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}else if(mTestList.get(position).type == 1){
						// Multiple choice in the image layout for the old mode.
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}
				}
				// Type label for the old mode; same colours as the new mode.
				if (mTestList.get(position).type == 0) {
					holder.questionType.setText("单选题");
					holder.questionType.setTextColor(Color.parseColor("#1e9966"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag6);
				}else if(mTestList.get(position).type == 1){
					holder.questionType.setText("多选题");
					holder.questionType.setTextColor(Color.parseColor("#F74C32"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag5);
				}
				// Same picture loading as the new mode, using the shared display options.
				if(TextUtils.isEmpty(mTestList.get(position).pic_url)){
					holder.questionImg.setVisibility(View.GONE);
				}else{
					holder.questionImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTestList.get(position).pic_url,
							holder.questionImg, mOptions,
				
							new ImageLoadingListener(){
				
								@Override
								public void onLoadingCancelled(String url,View view) {

								}
				
								@Override
								public void onLoadingComplete(String url,View view,Bitmap bitmap) {
									// Completing a load tags the view with its URL, which
									// onLoadingStarted compares against.
									view.setTag(url);
								}
				
								@Override
								public void onLoadingFailed(String url,View view,FailReason arg2) {
									((ImageView) view).setImageResource(R.drawable.loader720);
								}
				
								@Override
								public void onLoadingStarted(String imageUri,View view) {
									// A different tag means the view still shows an older picture,
									// so the placeholder replaces it.
									String tag = (String) view.getTag();
									if(TextUtils.isEmpty(tag)){
										((ImageView) view).setImageResource(R.drawable.loader720);
									}else if(!tag.equals(imageUri))
										((ImageView) view).setImageResource(R.drawable.loader720);
				
								}
				
							});
				}
			}
			// The recycled or newly inflated row is returned with its listeners bound to this
			// position.
			return convertView;
		}

        /**
         * View cache for one row: the text-option layout and the image-option layout, each with
         * its own six boxes.
         */
        private class ViewHolder {
            /**
             * Image option rows 3 to 6, shown according to optionNum.
             */
            RelativeLayout Layout3;
            RelativeLayout Layout4;
            RelativeLayout Layout5;
            RelativeLayout Layout6;
            /**
             * Text option rows A to F; C to F hide when their text is empty.
             */
            LinearLayout LayoutA;
            LinearLayout LayoutB;
            LinearLayout LayoutC;
            LinearLayout LayoutD;
            LinearLayout LayoutE;
            LinearLayout LayoutF;
            /**
             * Row background, switched between the normal and flagged drawables.
             */
            LinearLayout backlayout;
            /**
             * Boxes of the image-option layout.
             */
            CheckBox checkBox1;
            CheckBox checkBox2;
            CheckBox checkBox3;
            CheckBox checkBox4;
            CheckBox checkBox5;
            CheckBox checkBox6;
            /**
             * Boxes of the text-option layout.
             */
            CheckBox checkBoxA;
            CheckBox checkBoxB;
            CheckBox checkBoxC;
            CheckBox checkBoxD;
            CheckBox checkBoxE;
            CheckBox checkBoxF;
            /**
             * Container for the text-option layout.
             */
            LinearLayout layout1;
            /**
             * Container for the image-option layout.
             */
            LinearLayout layout2;
            TextView question;
            ImageView questionImg;
            TextView questionNumber;
            TextView questionType;
            TextView textA;
            TextView textB;
            TextView textC;
            TextView textD;
            TextView textE;
            TextView textF;
            /**
             * View hidden on the last row.
             */
            View view;
        }
	}

	/**
	 * The countdown stops while the screen is paused; mTime keeps the value from the last tick.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();

		}
	}

	/**
	 * Restarts the countdown from the time left. Before the questions load, timer is null and
	 * nothing starts. Example: paused at 4:30, it resumes from 270000 ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (timer != null) {
			timer.cancel();
			timer = new MyCountDownTimer(mTime, 1000);
			timer.start();
		}
	}

	/**
	 * Stops the download and the countdown before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		cancelHandler(getDataHandler);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Starts a countdown from mTime; onResume follows onRestart and replaces it with another from
	 * the same value.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		timer = new MyCountDownTimer(mTime, 1000);
		timer.start();
	}

	/**
	 * Writes the text as UTF-8 to path/name, creating the directory if needed. An existing file is
	 * replaced, since FileOutputStream truncates by default. Errors are only printed.
	 */
	public static void saveText(String str, String path, String name) {
		String save_text = str;
		// The name is joined to the path with "/", for example files/2examlist.json.
		String filePath = path + "/" + name;
		Environment.getExternalStorageState().equals("mounted");
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filePath));
			fos.write(new String(save_text).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// flush and close are tried separately, so close still runs when flush fails.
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
	 * In the old mode, drops the page references and resets the static index and page number, so a
	 * later instance does not start with this exam's values.
	 */
	@Override
	public void finish() {
		if(!laiyuanbool){
			jsonObject = null;
			jsonItem = null;
			jsonArray = null;
			a = 0;
			b = 0;
		}
		super.finish();
	}

    /**
     * Countdown for the exam. Each tick shows the time left and stores it in mTime; the end opens
     * a one-button submit dialog.
     */
    class MyCountDownTimer extends CountDownTimerUtil {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks that arrive while the activity is finishing are ignored.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (!mActivity.isFinishing()) {
                mTimeText.setText(formatLongToTimeStr(millisUntilFinished));
                // This is the value the pause file and onResume use.
                mTime = millisUntilFinished;
            }
        }

        /**
         * Time is up: the clock shows "00:00" and a dialog forces submission.
         */
        @Override
        public void onFinish() {
            mTimeText.setText("00:00");

            // The only button submits; this is the one ExamDialog built with false as its last
            // argument.
            mExamDialog = new ExamDialog(TestActivity.this, R.drawable.timeover, "时间已到", "考试时间已到。请马上交卷。", "交卷", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From here on onKeyDown swallows the listed keys; a retake clears the flag.
                    isBanBack = true;

                    if (timer != null) {
                        timer.cancel();
                    }

                    mExamDialog.dismiss();
                    // laiyuanbool picks both the scoring routine and the answer format: makeJson()
                    // on one side, or resultList on the other; both clear the pause file (writeJSON1()).
                    if (laiyuanbool) {
                        getTotleScoreNew();
                    } else {
                        getTotleScore();
                        writeJSON1();
                    }

                    // Same extras as the manual submit, so the result screen cannot tell a
                    // timed-out submit from a manual one.
                    Intent intent = new Intent(TestActivity.this, ExamResultActivity.class);
                    intent.putExtra("exam_id", mExamId);
                    intent.putExtra("yes", mRightNum);
                    intent.putExtra("no", mWrongNum);
                    intent.putExtra("score", mTotleScore);
                    intent.putExtra("laiyuanbool", laiyuanbool);
                    intent.putExtra("laiyuanboolold", laiyuanboolold);
                    if (laiyuanbool) {
                        intent.putExtra("type", mExamType);
                    }
                    if (laiyuanbool) {
                        intent.putExtra("answer", makeJson());
                    } else {
                        intent.putExtra("answer", (Serializable) resultList);
                    }
                    intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
                    intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);

                    try {
                        if (!TextUtils.isEmpty(jige_fenshu) && !TextUtils.isEmpty(get_fen)) {
                            // 达到及格分数记为练习，否则按 kaoguo 与 type 区分
                            int chafen = Integer.valueOf(jige_fenshu).intValue() - Integer.valueOf(get_fen).intValue();
                            if (chafen <= 0) {
                                MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
                            } else {
                                if (kaoguo.equals("1") && type.equals("1")) {
                                    MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
                                } else {
                                    MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    // The new mode closes after starting the result screen; the old mode keeps
                    // this screen for the result.
                    if (laiyuanbool) {
                        startActivity(intent);
                        finish();
                    } else {
                        startActivityForResult(intent, TO_RESULTACTIVITY);
                    }
                }
            }, false);
            mExamDialog.show();
        }
    }
}
