/*
 * Shows an exam's score as a timed run of animations while the answers are sent by POST in
 * parallel, then returns to the calling screen. onCreate restores the score, the answer data and
 * the flags from the saved state or from the launching Intent. Init then reads the pass mark and
 * medal data from cached JSON, starts one of two POST requests and starts mTimer, whose 150 ms
 * ticks drive setDcore through mTimerHandler. When the pass stamp's animation has ended and the
 * POST has succeeded, in either order (tracked by runanim and isPostSuccess), the outcome panel
 * appears; a passed, unrewarded exam instead starts mTimer2, whose 1 s ticks drive setFen.
 * isBanBack blocks keys and the back paths until the retry row slides in or the POST fails, and
 * onDestroy stops both timers and drops their queued messages.
 */
package com.solrenix.newapp;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.AnimationController;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultActivity extends NetworkActivity {

	private int zongfen = 0;

	/**
	 * Score padded to exactly three digits in Init, so charAt(0), charAt(1) and charAt(2) give the
	 * hundreds, tens and units digits; for example 7 becomes "007" and 85 becomes "085".
	 */
	private String socreStr;

	/**
	 * Shown when the stamp animation ends before the POST has answered, and hidden again by either
	 * POST callback.
	 */
	private LinearLayout mLayoutLoading;

	private TextView mTextViewYes;
	private TextView mTextViewNo;
	/**
	 * Three separate instances of the same text animation, one each for mXueFen, mXunZhang and
	 * mXunZhang2, so each view runs its own copy.
	 */
	private Animation animation2;
	private Animation animation3;
	private Animation animation4;

	private LinearLayout mLayoutAgain;
	private Button mAgainBtn;

	/**
	 * Relative action path that postScore appends to the service base address; URL_POST_SCORE_NEW
	 * plays the same role for postScoreNew.
	 */
	private final String URL_POST_SCORE = "w.php?action=kaoshitijiao";

	/**
	 * Holds whichever POST is in flight; both callbacks of each request pass it to cancelHandler
	 * once the request has completed.
	 */
	private HttpHandler mPostScoreHandler;

	private LinearLayout layout_tishu;
	/**
	 * Digit scrollers for the tens, hundreds and units places; Init starts the units one, and
	 * setDcore starts the other two at fixed tick counts.
	 */
	public AutoScrollTextView1 mTextViewShi;
	public AutoScrollTextView2 mTextViewBai;
	public AutoScrollTextView mTextViewGe;

	/**
	 * mTimer drives setDcore every 150 ms and mTimer2 drives setFen every 1000 ms; each is created
	 * behind a null check, so at most one of each exists.
	 */
	private Timer mTimer;
	private Timer mTimer2;

	private LinearLayout mNoRewardLayout;
	private LinearLayout mRewardLayout;

	private ImageView mImgPass;

	private RelativeLayout layout_registration2;

	private RelativeLayout layout_xunzhang;

	private RelativeLayout layout_xunzhang2;

	private AnimationController animationController;

	/**
	 * Per-question flag strings, used only when laiyuanbool is false; postScore reads the first
	 * six characters of each and fills daanList with the letter form. answerListnew is the single
	 * answer string that postScoreNew sends as it is.
	 */
	private List<String> answerList = new ArrayList<String>();
	private List<String> daanList = new ArrayList<String>();
	private String answerListnew = "";

	private TextView mXueFen;
	private TextView mXunZhang;
	private ImageView mXueFenImg;
	private ImageView mXunZhangImg;
	private DisplayImageOptions mOptions;
	private TextView mRewardTv;
	private TextView mNoReward;
	/**
	 * Recomputed in Init as the score compared with jige_fenshu; when no pass mark is parsed,
	 * jige_fenshu stays 0 and any score of 0 or more passes.
	 */
	private boolean isPass = true;
	private ImageView mXunZhangImg2;
	private TextView mXunZhang2;
	private String mExamId;
	private int mTotleScore;
	/**
	 * Pass mark and credit text read from the cached rules by changeJson or changeJsontrue;
	 * jige_xuefen is shown on mXueFen with a suffix.
	 */
	private int jige_fenshu;
	private String jige_xuefen;
	private String wancheng;
	/**
	 * Counts of right and wrong answers, shown as text in Init and saved across recreation.
	 */
	private int mYes;
	private int mNo;
	private String zanting;
	/**
	 * "1" once the cached rules hold a get_score that is neither empty nor "0"; a passed exam with
	 * "1" skips setFen and shows the no-reward panel at once.
	 */
	private String isReward = "0";
	/**
	 * Number of cached list pages that Init scans (pages 1 to newpage); it is also handed back in
	 * both result Intents.
	 */
	private int newpage = 1;
	private View view_gryline2;
	/**
	 * Set from exam_status in the cached rules ("0" makes it true); when true, the outcome shows
	 * the no-reward panel even for a passed exam.
	 */
	private boolean guoqi = false;
	/**
	 * An empty name means that medal slot was not filled from the xunzhang array; setFen tests
	 * each name to decide whether to show that medal.
	 */
	private String mXunZhangName = "";
	private String mXunZhangName1 = "";
	private long mTime;

	/**
	 * Frame animation started on the credit image at setFen tick 1.
	 */
	private AnimationDrawable animationDrawable;

	private boolean isRewarded = true;

	private MediaPlayer mPlayer;

	private int runanim = -1; // -1 动画未结束，0 动画结束时提交未完成，1 动画结束时提交已完成

	/**
	 * Clickable area that runs the same return logic as onBackPressed.
	 */
	private View mArrowLayout;

	private String mXunZhangUrl;

	private String mXunZhangUrl1;

	private final String URL_POST_SCORE_NEW = "w.php?action=kaoshitijiaonew";

	/**
	 * isPostSuccess is set only at the end of a POST success callback and is saved across
	 * recreation, so a recreated screen does not post again. isPostdonghua becomes true once the
	 * stamp's end callback has run; both must be true to return result 321.
	 */
	private boolean isPostSuccess = false;
	private boolean isPostdonghua = false;

	private boolean isBanBack = true; // 这个用来控制当动画还没有执行完的时候,让返回按钮屏蔽起来；提交失败时放开

	/**
	 * List position received from the caller and handed back unchanged in the result Intents.
	 */
	private int mPosition;

	/**
	 * When true, the answer is one String, rules come from ExamRuleNew.json, postScoreNew is used,
	 * a deep link opens on leaving, and the retry row can be disabled. laiyuanboolold only selects
	 * ExamRule.json when laiyuanbool is false.
	 */
	private boolean laiyuanbool = false;

	private boolean laiyuanboolold = false;
	/**
	 * Read only when laiyuanbool is true; parsed as an integer for the remaining-attempt text, and
	 * decremented by one when postScoreNew succeeds.
	 */
	private String mExamType = "";

	/**
	 * Medal dialog fields filled by parseResultJson from the postScore response; otherwise they
	 * keep these defaults, and showMedalDialog compares mIs_Finish and mDe_Quan with "1".
	 */
	private String mDe_Quan = "0";

	private String mIs_Finish = "0";

	private String mDe_Url = "";

	private String mDe_Word = "";

	private String mJich_Url = "";

	private String mJich_Word = "";

	private String mInfoUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_examresult);

		// A saved state takes precedence over the Intent. It also restores isPostSuccess and
		// mPostExam_Id, which the Intent never carries, so a recreated screen keeps its submission
		// result.
		if (savedInstanceState != null) {
			mExamId = savedInstanceState.getString("exam_id");
			mYes = savedInstanceState.getInt("yes", 0);
			mNo = savedInstanceState.getInt("no", 0);
			newpage = savedInstanceState.getInt("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
			mTotleScore = savedInstanceState.getInt("score", 0);
			mPosition = savedInstanceState.getInt("com.solrenix.app.thinkchangeexamactivity.position", 0);
			laiyuanbool = savedInstanceState.getBoolean("laiyuanbool", false);
			laiyuanboolold = savedInstanceState.getBoolean("laiyuanboolold", false);
			isPostSuccess = savedInstanceState.getBoolean("isPostSuccess", false);
			mPostExam_Id = savedInstanceState.getString("postExamId");
			// The "answer" key holds a String when laiyuanbool is true and a serialized List
			// otherwise. onSaveInstanceState writes it in the same two forms, so laiyuanbool must
			// be read before the answer.
			if (laiyuanbool) {
				answerListnew = savedInstanceState.getString("answer");
			} else {
				answerList = (List<String>) savedInstanceState.getSerializable("answer");
			}
			if (laiyuanbool) {
				mExamType = savedInstanceState.getString("type");
			}

		} else {
			mExamId = getIntent().getStringExtra("exam_id");
			mYes = getIntent().getIntExtra("yes", 0);
			mNo = getIntent().getIntExtra("no", 0);
			newpage = getIntent().getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
			mTotleScore = getIntent().getIntExtra("score", 0);
			mPosition = getIntent().getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
			laiyuanbool = getIntent().getBooleanExtra("laiyuanbool", false);
			laiyuanboolold = getIntent().getBooleanExtra("laiyuanboolold", false);
			if (laiyuanbool) {
				answerListnew = getIntent().getStringExtra("answer");
			} else {
				answerList = (List<String>) getIntent().getSerializableExtra("answer");
			}
			if (laiyuanbool) {
				mExamType = getIntent().getStringExtra("type");
			}

		}
		Log.e("dddd", "---" + answerList.size());
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel against four for ARGB_8888; loading starts after a 100 ms delay.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.examresult);
		animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.examresult);
		animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.examresult);
		// Init relies on mExamId, the counts, the flags and the answer data all being set above.
		Init();

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys mirror the ones onCreate reads; isPostSuccess and postExamId are stored so a
		// recreated screen neither posts again nor loses the exam id the server returned.
		savedInstanceState.putInt("yes", mYes);
		savedInstanceState.putInt("no", mNo);
		savedInstanceState.putString("exam_id", mExamId);
		if (laiyuanbool) {
			savedInstanceState.putString("answer", answerListnew);
		} else {
			savedInstanceState.putSerializable("answer", (Serializable) answerList);
		}
		savedInstanceState.putInt("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
		savedInstanceState.putInt("score", mTotleScore);
		savedInstanceState.putInt("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
		savedInstanceState.putBoolean("laiyuanbool", laiyuanbool);
		savedInstanceState.putBoolean("laiyuanboolold", laiyuanboolold);
		savedInstanceState.putBoolean("isPostSuccess", isPostSuccess);
		savedInstanceState.putString("postExamId", mPostExam_Id);
		if (laiyuanbool) {
			savedInstanceState.putString("type", mExamType);
		}

	}

	/**
	 * Binds the views, hides every result panel, prepares the sound, loads the rules, decides pass
	 * or fail, starts the POST, then starts the score animation clock and wires the two click
	 * handlers.
	 */
	private void Init() {
		animationController = new AnimationController();
		mArrowLayout = findViewById(R.id.arrowLayout);
		mTextViewBai = (AutoScrollTextView2) findViewById(R.id.tv_bai);
		mTextViewShi = (AutoScrollTextView1) findViewById(R.id.tv_shi);
		mTextViewGe = (AutoScrollTextView) findViewById(R.id.tv_ge);
		layout_tishu = (LinearLayout) findViewById(R.id.layout_tishu);
		mTextViewYes = (TextView) findViewById(R.id.tv_yes);
		mTextViewNo = (TextView) findViewById(R.id.tv_no);
		mImgPass = (ImageView) findViewById(R.id.img_pass);
		layout_registration2 = (RelativeLayout) findViewById(R.id.layout_registration2);
		mXueFen = (TextView) findViewById(R.id.tv_xuefen);
		mXueFenImg = (ImageView) findViewById(R.id.img_xuefen);
		layout_xunzhang = (RelativeLayout) findViewById(R.id.layout_xunzhang);
		layout_xunzhang2 = (RelativeLayout) findViewById(R.id.layout_xunzhang2);
		// Result panels start hidden; setDcore, the stamp callback and setFen reveal them one step
		// at a time.
		layout_registration2.setVisibility(View.GONE);
		layout_xunzhang.setVisibility(View.GONE);
		layout_xunzhang2.setVisibility(View.GONE);
		mXunZhang = (TextView) findViewById(R.id.tv_xunzhang);
		mXunZhangImg = (ImageView) findViewById(R.id.img_xunzhang);
		mXunZhang2 = (TextView) findViewById(R.id.tv_xunzhang2);
		mXunZhangImg2 = (ImageView) findViewById(R.id.img_xunzhang2);
		mNoReward = (TextView) findViewById(R.id.tv_noreward);
		mAgainBtn = (Button) findViewById(R.id.btn_again);

		mRewardTv = (TextView) findViewById(R.id.tv_hdjl);
		mNoRewardLayout = (LinearLayout) findViewById(R.id.layout_noreward);
		mRewardLayout = (LinearLayout) findViewById(R.id.layout_reward);
		mLayoutAgain = (LinearLayout) findViewById(R.id.layout_again);
		mLayoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		// INVISIBLE rather than GONE keeps the retry row's space in the layout until it is slid
		// in.
		mLayoutAgain.setVisibility(View.INVISIBLE);
		mRewardTv.setVisibility(View.GONE);
		mNoRewardLayout.setVisibility(View.GONE);
		mRewardLayout.setVisibility(View.GONE);
		mImgPass.setVisibility(View.GONE);
		view_gryline2 = findViewById(R.id.view_gryline2);

		AssetManager assetManager = getAssets();
		try {
			// The sound is prepared once here so the stamp's end callback can start it; on an
			// IOException the stack trace is printed and the setup stops at that point.
			AssetFileDescriptor afd = assetManager.openFd("papapa.wav");
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 答对次数
		mTextViewYes.setText(mYes + "");
		// 答错次数
		mTextViewNo.setText(mNo + "");

		// Rules come from a per-exam cache file when either flag is set; otherwise every cached
		// list page is searched for the entry whose exam_id matches.
		if (laiyuanbool) {
			String datajson = Utils.getContentFromCacheFile(mExamId + "ExamRuleNew.json", getApplicationContext());
			changeJsontrue(datajson);
		} else if (laiyuanboolold) {
			String datajson = Utils.getContentFromCacheFile(mExamId + "ExamRule.json", getApplicationContext());
			changeJsontrue(datajson);
		} else {
			for (int i = 0; i < newpage; i++) {
				// Pages are numbered from 1: with newpage 3 the loop reads 1examlist.json,
				// 2examlist.json and 3examlist.json, and a later page matching mExamId overwrites
				// fields set by an earlier one.
				int page = i + 1;
				String datajson = Utils.getContentFromCacheFile(page + "examlist.json", getApplicationContext());
				changeJson(datajson, page);
			}
		}

		// 总分
		if (mTotleScore >= jige_fenshu) {
			// A score equal to the pass mark passes: 60 against a jige_fenshu of 60 sets isPass to
			// true, and 59 sets it to false.
			isPass = true;
		} else {
			isPass = false;
		}

		// isPostSuccess is true here only after recreation, so each result screen posts at most
		// once.
		if (laiyuanbool && !isPostSuccess) {
			postScoreNew();
		} else if (!isPostSuccess) {
			postScore();
		}

		if (isPass) {
			mImgPass.setBackgroundResource(R.drawable.pass);
		} else {
			mImgPass.setBackgroundResource(R.drawable.dispass);
		}
		// Pads to three characters: 5 gives "005", 45 gives "045", and 120 stays "120".
		if (mTotleScore < 10) {
			socreStr = "00" + mTotleScore;
		} else if (mTotleScore >= 10 && mTotleScore < 100) {
			socreStr = "0" + mTotleScore;
		} else {
			socreStr = mTotleScore + "";
		}

		char fen_bai = socreStr.charAt(0);
		char fen_shi = socreStr.charAt(1);
		char fen_ge = socreStr.charAt(2);
		// For 85 this gives mBai 0, mShi 8 and mGe 5, which puts setDcore on its second schedule.
		mGe = Integer.parseInt(String.valueOf(fen_ge));
		mShi = Integer.parseInt(String.valueOf(fen_shi));
		mBai = Integer.parseInt(String.valueOf(fen_bai));

		// 设置分数的个位
		mTextViewGe.setMode(AutoScrollTextView.Mode.UP, this);
		// The units digit starts scrolling at once; the tens and hundreds digits follow at the
		// tick counts chosen in setDcore.
		mTextViewGe.setNumber(0);
		mTextViewGe.setTargetNumber(9, mGe);

		// 先让分数动
		if (mTimer == null) {
			// The first tick fires at once, then every 150 ms on the Timer thread. Sending message
			// 1 to mTimerHandler moves each tick to the thread the handler was created on, so tick
			// n runs setDcore about (n - 1) * 150 ms after start; tick 17 lands near 2400 ms.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					mTimerHandler.sendMessage(message);
				}
			}, 0, 150);
		}

		mArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The deep link opens before the finish decision, whatever state the POST and the
				// animation are in.
				if (laiyuanbool && !TextUtils.isEmpty(mPostExam_Id)) {
					Utils.openUrl(ExamResultActivity.this, "solrenix://newexam/" + mPostExam_Id, "考试规则", 0, "0", "", "");
				}
				// Result 321 needs both the POST and the stamp animation finished. If the POST
				// failed, the screen closes without a result once back is unlocked. In any other
				// state the click does nothing.
				if (isPostSuccess && isPostdonghua) {
					Intent intent = new Intent();
					intent.putExtra("isPass", isPass);
					intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
					intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
					setResult(321, intent);
					finish();
				} else if (!isPostSuccess && !isBanBack) {// 提交失败，不带结果返回
					finish();
				}

			}
		});
		// 再来一次
		mAgainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With laiyuanbool, nothing happens until the POST has returned an exam id; then
				// the deep link opens and the screen closes without a result. Otherwise the caller
				// receives result 222 with the pass flag, page and position.
				if (laiyuanbool) {
					if (!TextUtils.isEmpty(mPostExam_Id)) {
						Utils.openUrl(ExamResultActivity.this, "solrenix://newexam/" + mPostExam_Id, "考试规则", 0, "0", "", "");
						finish();
					}

				} else {
					Intent intent = new Intent();
					intent.putExtra("isPass", isPass);
					intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
					intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
					setResult(222, intent);
					finish();
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Same return logic as the arrow click: the deep link first, then result 321, a plain
		// finish, or no action, depending on the state.
		if (laiyuanbool && !TextUtils.isEmpty(mPostExam_Id)) {
			Utils.openUrl(ExamResultActivity.this, "solrenix://newexam/" + mPostExam_Id, "考试规则", 0, "0", "", "");
		}
		if (isPostSuccess && isPostdonghua) {
			Intent intent = new Intent();
			intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
			intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
			intent.putExtra("isPass", isPass);
			setResult(321, intent);
			finish();
		} else if (!isPostSuccess && !isBanBack) {// 提交失败，不带结果返回
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Timers are cancelled and queued messages removed, so no setDcore or setFen call touches
		// the views after destruction; the player is released and set to null.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimer2 != null) {
			mTimer2.cancel();
		}
		mTimerHandler.removeCallbacksAndMessages(null);
		mTimerHandler2.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs each mTimer tick on the thread that created the handler; mTimerHandler2 does the same
	 * for mTimer2 and setFen.
	 */
	private Handler mTimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDcore();
				break;
			}
		}
	};
	private Handler mTimerHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setFen();
				break;
			}
		}
	};

	/**
	 * Digits parsed from socreStr; setDcore picks its schedule from which of them are zero.
	 */
	private int mShi;

	private int mBai;

	private int mGe;

	/**
	 * Tick counter for setFen. Odd values above 1 have no branch, so they act as one-second pauses
	 * between stages.
	 */
	private int mSetFenMark = 0;

	/**
	 * Runs once per mTimer2 tick, one second apart starting at once. Tick 1 reveals the reward
	 * panel, tick 2 fades in the credit text, tick 4 the first medal, tick 6 the second medal or
	 * the retry row, and tick 8 the retry row. With two medals the row appears about 7 s after the
	 * timer starts; without a second medal, about 5 s after.
	 */
	public void setFen() {
		mSetFenMark = mSetFenMark + 1;
		if (mSetFenMark == 1) {
			layout_registration2.setVisibility(View.VISIBLE);
			mRewardTv.setVisibility(View.VISIBLE);
			mNoRewardLayout.setVisibility(View.GONE);
			mRewardLayout.setVisibility(View.VISIBLE);
			mXueFenImg.setImageResource(R.drawable.animation2);
			// The cast only holds if R.drawable.animation2 is an animation-list resource.
			animationDrawable = (AnimationDrawable) mXueFenImg.getDrawable();
			animationDrawable.start();

		} else if (mSetFenMark == 2) {
			mXueFen.setVisibility(View.VISIBLE);
			mXueFen.startAnimation(animation2);
		} else if (mSetFenMark == 4) {// 判断是否有勋章
			// 显示动画效果
			ScaleAnimation sa = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// 动画时间
			sa.setDuration(300);
			// 动画延迟执行时间
			sa.setStartOffset(0);
			// Without a first medal name, tick 4 shows nothing new and the medal row stays hidden.
			if (TextUtils.isEmpty(mXunZhangName)) {
				layout_xunzhang.setVisibility(View.GONE);
			} else {
				layout_xunzhang.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mXunZhangUrl, mXunZhangImg, mOptions);
				mXunZhangImg.setAnimation(sa); // 为图片设置动画
				// The listener is set before start, so the medal name fades in only after the
				// image has grown from 10% to full size about its centre over 300 ms.
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						mXunZhang.setVisibility(View.VISIBLE);
						mXunZhang.startAnimation(animation3);
					}
				});
				sa.start();
			}

		} else if (mSetFenMark == 6) {
			// Without a second medal the flow ends at this tick: the retry row is shown and the
			// timer is stopped, so tick 8 is never reached.
			if (TextUtils.isEmpty(mXunZhangName1)) {
				mLayoutAgain.setVisibility(View.VISIBLE);
				// The retry row is disabled when laiyuanbool is true and either the exam passed or
				// mExamType is exactly "-1". Its text turns translucent white (alpha 0x6b) and
				// neither the layout nor the button takes clicks.
				if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
					mAgainBtn.setTextColor(0x6bffffff);
					mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
					mLayoutAgain.setEnabled(false);
					mAgainBtn.setEnabled(false);
				}
				animationController.slideIn(mLayoutAgain, 300, 300);
				// Unlocks the keys and the back paths only now, after the last reward stage has
				// started.
				isBanBack = false;
				// Stopping the timer and clearing its queue ends the setFen calls for good.
				if (mTimer2 != null) {
					mTimer2.cancel();
				}
				if (mTimerHandler2 != null) {
					mTimerHandler2.removeCallbacksAndMessages(null);
				}
				layout_xunzhang2.setVisibility(View.GONE);
			} else {
				// The second medal grows like the first, and its name fades in with animation4
				// when the scale animation ends.
				layout_xunzhang2.setVisibility(View.VISIBLE);
				// 显示动画效果
				ScaleAnimation sa = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				// 动画时间
				sa.setDuration(300);
				// 动画延迟执行时间
				sa.setStartOffset(0);
				ImageLoader.getInstance().displayImage(mXunZhangUrl1, mXunZhangImg2, mOptions);
				mXunZhangImg2.setAnimation(sa); // 为图片设置动画
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						mXunZhang2.setVisibility(View.VISIBLE);
						mXunZhang2.startAnimation(animation4);
					}
				});
				sa.start();
			}

		} else if (mSetFenMark == 8) {
			// Final stage when a second medal was shown; it repeats the retry-row steps of the
			// no-second-medal case and stops mTimer2.
			mLayoutAgain.setVisibility(View.VISIBLE);
			if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
				mAgainBtn.setTextColor(0x6bffffff);
				mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
				mLayoutAgain.setEnabled(false);
				mAgainBtn.setEnabled(false);
			}

			animationController.slideIn(mLayoutAgain, 300, 300);
			isBanBack = false;
			if (mTimer2 != null) {
				mTimer2.cancel();
			}
			if (mTimerHandler2 != null) {
				mTimerHandler2.removeCallbacksAndMessages(null);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While isBanBack is true, the listed keys are consumed by returning true, so they never
		// reach the default handling, which includes back; once it is false, every key goes to
		// super.
		if (isBanBack == true) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				return true;
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_CALL:
				return true;
			case KeyEvent.KEYCODE_STAR:
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			case KeyEvent.KEYCODE_SYM:
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Advances once per mTimer tick and starts each animation at a fixed tick. Tens digit 0 (e.g.
	 * 5 or 105): digits at tick 13, stamp at 17, about 2.4 s. Hundreds digit 0 only (e.g. 85):
	 * tens at 13, hundreds and question counts at 24, stamp at 28, about 4.05 s. Otherwise (e.g.
	 * 120): tens at 11, hundreds at 24, counts at 35, stamp at 39, about 5.7 s.
	 */
	public void setDcore() {
		mAnimationStep = mAnimationStep + 1;
		// 十位为0
		if (mShi == 0) {
			// Tick 13, about 1.8 s: both upper digits start together and the counts row slides in
			// from the top.
			if (mAnimationStep == 13) {// 十位和百位动画
				// 设置分数的十位
				mTextViewShi.setMode(AutoScrollTextView1.Mode.UP, this);
				mTextViewShi.setNumber(0);
				mTextViewShi.setTargetNumber(0, mShi);
				// 设置分数的百位
				mTextViewBai.setMode(AutoScrollTextView2.Mode.UP, this);
				mTextViewBai.setNumber(0);
				mTextViewBai.setTargetNumber(0, mBai);
				animationController.slideInTop(layout_tishu, 300, 0);
				layout_tishu.setVisibility(View.VISIBLE);
			} else if (mAnimationStep == 17) {// 及格分动画
				// 显示动画效果
				ScaleAnimation sa = new ScaleAnimation(10f, 1f, 10f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 中心点是自己
				// 动画时间
				sa.setDuration(500);
				// 动画延迟执行时间
				sa.setStartOffset(0);
				// The stamp shrinks from ten times its size to normal about its centre over 500
				// ms. Its end callback is where the animation flow meets the POST outcome.
				mImgPass.setAnimation(sa); // 为图片设置动画
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						// The divider appears as the stamp starts to shrink.
						view_gryline2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {

						// 获取系统震动服务
						Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						// The pattern waits 0 ms, then vibrates for 500 ms.
						vib.vibrate(new long[] { 0, 500 }, -1);// 产生震动，-1表示不重复
						mPlayer.start();
						// The POST has not succeeded yet, so runanim 0 tells postScore's success
						// callback to show the outcome later. The loading layout appears only
						// while isBanBack is still true, and a failed POST has already cleared it.
						if (!isPostSuccess) {
							runanim = 0;
							if (isBanBack) {// 提交失败后不再显示
								mLayoutLoading.setVisibility(View.VISIBLE);
							}
						} else {
							// The POST has already succeeded, so the outcome is shown here and the
							// success callback has nothing left to do.
							runanim = 1;
							mLayoutLoading.setVisibility(View.GONE);
							// Expired exam: the no-reward panel and retry row appear at once, and
							// keys are unlocked.
							if (guoqi) {// 考试已过期，没奖励
								mNoRewardLayout.setVisibility(View.VISIBLE);
								mRewardLayout.setVisibility(View.GONE);
								mLayoutAgain.setVisibility(View.VISIBLE);
								if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
									mAgainBtn.setTextColor(0x6bffffff);
									mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
									mLayoutAgain.setEnabled(false);
									mAgainBtn.setEnabled(false);
								}
								mNoReward.setText("考试已过期，无通过奖励");
								animationController.slideIn(mLayoutAgain, 300, 0);

								isBanBack = false;
							} else {
								if (isPass) {
									// Passed and already rewarded: the same no-reward panel with a
									// different message, and no setFen run.
									if (isReward.equals("1")) {// 已经领取过，直接再来一次
										// 没奖励
										mNoRewardLayout.setVisibility(View.VISIBLE);
										mRewardLayout.setVisibility(View.GONE);
										mLayoutAgain.setVisibility(View.VISIBLE);
										if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
											mAgainBtn.setTextColor(0x6bffffff);
											mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
											mLayoutAgain.setEnabled(false);
											mAgainBtn.setEnabled(false);
										}
										mNoReward.setText("通过奖励已发放，多次通过只发一次");
										animationController.slideIn(mLayoutAgain, 300, 0);

										isBanBack = false;
									} else {// 领奖
										// Passed and not yet rewarded: setFen takes over, and
										// isBanBack stays true until setFen tick 6 or 8 slides in
										// the retry row.
										if (mTimer2 == null) {
											mTimer2 = new Timer();
											mTimer2.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandler2.sendMessage(message);
												}
											}, 0, 1000);
										}
									}
								} else {

									// 没奖励
									mNoRewardLayout.setVisibility(View.VISIBLE);
									mRewardLayout.setVisibility(View.GONE);
									mLayoutAgain.setVisibility(View.VISIBLE);
									if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
										mAgainBtn.setTextColor(0x6bffffff);
										mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
										mLayoutAgain.setEnabled(false);
										mAgainBtn.setEnabled(false);
									}
									// By this point a postScoreNew success has already decremented
									// mExamType. "1" shows 1 + 1 = 2 attempts in the message, and
									// any negative value shows the no-attempts message.
									if (laiyuanbool) {
										if (Integer.parseInt(mExamType) < 0) {
											mNoReward.setText("您已经没有考试机会了，下次努力哦");
										} else {
											mNoReward.setText("别灰心,还有" + (Integer.parseInt(mExamType) + 1) + "次挑战机会");
										}
									} else {
										mNoReward.setText("别灰心再挑战一次");
									}
									animationController.slideIn(mLayoutAgain, 300, 0);
									isBanBack = false;
								}
							}
						}
						// Runs after every stamp end. If the POST is still pending,
						// showMedalDialog sees the default "0" fields and shows nothing, and
						// postScore's success callback calls it again later.
						isPostdonghua = true;
						showMedalDialog();
					}
				});
				mImgPass.setVisibility(View.VISIBLE);
				sa.start();
				// The clock stops right after the stamp starts, and queued ticks are dropped, so
				// this is the last tick setDcore handles.
				mTimer.cancel();
				if (mTimerHandler != null) {
					mTimerHandler.removeCallbacksAndMessages(null);
				}
			}
		} else if (mBai == 0 && mShi != 0) {// 百位为0
			// Tick 13, about 1.8 s: the tens digit scrolls; the hundreds digit starts at tick 24
			// together with the counts row.
			if (mAnimationStep == 13) {// 十位动画
				// 设置分数的十位
				mTextViewShi.setMode(AutoScrollTextView1.Mode.UP, this);
				mTextViewShi.setNumber(0);
				mTextViewShi.setTargetNumber(9, mShi);
			} else if (mAnimationStep == 24) {// 百位动画
				mTextViewBai.setMode(AutoScrollTextView2.Mode.UP, this);
				mTextViewBai.setNumber(0);
				mTextViewBai.setTargetNumber(0, mBai);
				animationController.slideInTop(layout_tishu, 300, 0);
				layout_tishu.setVisibility(View.VISIBLE);
			} else if (mAnimationStep == 28) {// 及格分动画
				// 显示动画效果
				ScaleAnimation sa = new ScaleAnimation(10f, 1f, 10f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 中心点是自己
				// 动画时间
				sa.setDuration(500);
				// 动画延迟执行时间
				sa.setStartOffset(0);
				mImgPass.setAnimation(sa); // 为图片设置动画
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						view_gryline2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// 获取系统震动服务
						Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						vib.vibrate(new long[] { 0, 500 }, -1);// 产生震动，-1表示不重复
						mPlayer.start();
						// Same rule as in the first schedule: runanim records whether the POST
						// outcome must be applied later by the success callback.
						if (!isPostSuccess) {
							runanim = 0;
							if (isBanBack) {// 提交失败后不再显示
								mLayoutLoading.setVisibility(View.VISIBLE);
							}
						} else {
							runanim = 1;
							mLayoutLoading.setVisibility(View.GONE);
							if (guoqi) {// 考试已过期，没奖励
								mNoRewardLayout.setVisibility(View.VISIBLE);
								mRewardLayout.setVisibility(View.GONE);
								mLayoutAgain.setVisibility(View.VISIBLE);
								if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
									mAgainBtn.setTextColor(0x6bffffff);
									mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
									mLayoutAgain.setEnabled(false);
									mAgainBtn.setEnabled(false);
								}
								mNoReward.setText("考试已过期，无通过奖励");
								animationController.slideIn(mLayoutAgain, 300, 0);
								isBanBack = false;
							} else {
								if (isPass) {
									if (isReward.equals("1")) {// 已经领取过，直接再来一次

										// 没奖励
										mNoRewardLayout.setVisibility(View.VISIBLE);
										mRewardLayout.setVisibility(View.GONE);
										mLayoutAgain.setVisibility(View.VISIBLE);
										if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
											mAgainBtn.setTextColor(0x6bffffff);
											mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
											mLayoutAgain.setEnabled(false);
											mAgainBtn.setEnabled(false);
										}
										mNoReward.setText("通过奖励已发放，多次通过只发一次");
										animationController.slideIn(mLayoutAgain, 300, 0);
										isBanBack = false;
									} else {// 领奖
										// setFen starts here only on the passed, not-yet-rewarded
										// path, and the null check keeps it to one timer.
										if (mTimer2 == null) {
											mTimer2 = new Timer();
											mTimer2.schedule(new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													message.what = 1;
													mTimerHandler2.sendMessage(message);
												}
											}, 0, 1000);
										}
									}
								} else {

									mNoRewardLayout.setVisibility(View.VISIBLE);
									mRewardLayout.setVisibility(View.GONE);
									mLayoutAgain.setVisibility(View.VISIBLE);
									if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
										mAgainBtn.setTextColor(0x6bffffff);
										mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
										mLayoutAgain.setEnabled(false);
										mAgainBtn.setEnabled(false);
									}
									if (laiyuanbool) {
										if (Integer.parseInt(mExamType) < 0) {
											mNoReward.setText("您已经没有考试机会了，下次努力哦");
										} else {
											mNoReward.setText("别灰心,还有" + (Integer.parseInt(mExamType) + 1) + "次挑战机会");
										}
									} else {
										mNoReward.setText("别灰心再挑战一次");
									}
									animationController.slideIn(mLayoutAgain, 300, 0);
									isBanBack = false;
								}
							}
						}
						// isPostdonghua set here lets the arrow and back paths return result 321
						// once the POST has also succeeded.
						isPostdonghua = true;
						showMedalDialog();
					}
				});
				mImgPass.setVisibility(View.VISIBLE);
				sa.start();
				// Ends the 150 ms clock at tick 28 for this schedule.
				mTimer.cancel();
				if (mTimerHandler != null) {
					mTimerHandler.removeCallbacksAndMessages(null);
				}
			}
		} else if (mAnimationStep == 11) {// 十位动画
			// 设置分数的十位
			mTextViewShi.setMode(AutoScrollTextView1.Mode.UP, this);
			mTextViewShi.setNumber(0);
			mTextViewShi.setTargetNumber(9, mShi);
		} else if (mAnimationStep == 24) {// 百位动画
			mTextViewBai.setMode(AutoScrollTextView2.Mode.UP, this);
			mTextViewBai.setNumber(0);
			mTextViewBai.setTargetNumber(9, mBai);
		} else if (mAnimationStep == 35) {// 题数动画
			animationController.slideInTop(layout_tishu, 300, 0);
			layout_tishu.setVisibility(View.VISIBLE);
		} else if (mAnimationStep == 39) {// 及格分动画
			// 显示动画效果
			ScaleAnimation sa = new ScaleAnimation(10f, 1f, 10f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 中心点是自己
			// 动画时间
			sa.setDuration(500);
			// 动画延迟执行时间
			sa.setStartOffset(0);
			mImgPass.setAnimation(sa); // 为图片设置动画
			sa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					view_gryline2.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 获取系统震动服务
					Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					vib.vibrate(new long[] { 0, 500 }, -1);// 产生震动，-1表示不重复
					mPlayer.start();
					// Same join with the POST outcome as in the other two schedules.
					if (!isPostSuccess) {
						runanim = 0;
						if (isBanBack) {// 提交失败后不再显示
							mLayoutLoading.setVisibility(View.VISIBLE);
						}
					} else {
						runanim = 1;
						mLayoutLoading.setVisibility(View.GONE);
						if (guoqi) {// 考试已过期，没奖励
							mNoRewardLayout.setVisibility(View.VISIBLE);
							mRewardLayout.setVisibility(View.GONE);
							mLayoutAgain.setVisibility(View.VISIBLE);
							if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
								mAgainBtn.setTextColor(0x6bffffff);
								mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
								mLayoutAgain.setEnabled(false);
								mAgainBtn.setEnabled(false);
							}
							mNoReward.setText("考试已过期，无通过奖励");
							animationController.slideIn(mLayoutAgain, 300, 0);

							isBanBack = false;
						} else {
							if (isPass) {
								if (isReward.equals("1")) {// 已经领取过，直接再来一次
									// 没奖励
									mNoRewardLayout.setVisibility(View.VISIBLE);
									mRewardLayout.setVisibility(View.GONE);
									mLayoutAgain.setVisibility(View.VISIBLE);
									if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
										mAgainBtn.setTextColor(0x6bffffff);
										mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
										mLayoutAgain.setEnabled(false);
										mAgainBtn.setEnabled(false);
									}
									mNoReward.setText("通过奖励已发放，多次通过只发一次");
									animationController.slideIn(mLayoutAgain, 300, 0);

									isBanBack = false;
								} else {// 领奖
									if (mTimer2 == null) {
										mTimer2 = new Timer();
										mTimer2.schedule(new TimerTask() {
											@Override
											public void run() {
												Message message = new Message();
												message.what = 1;
												mTimerHandler2.sendMessage(message);
											}
										}, 0, 1000);
									}
								}
							} else {
								// 没奖励
								mNoRewardLayout.setVisibility(View.VISIBLE);
								mRewardLayout.setVisibility(View.GONE);
								mLayoutAgain.setVisibility(View.VISIBLE);
								if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
									mAgainBtn.setTextColor(0x6bffffff);
									mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
									mLayoutAgain.setEnabled(false);
									mAgainBtn.setEnabled(false);
								}
								if (laiyuanbool) {
									if (Integer.parseInt(mExamType) < 0) {
										mNoReward.setText("您已经没有考试机会了，下次努力哦");
									} else {
										mNoReward.setText("别灰心,还有" + (Integer.parseInt(mExamType) + 1) + "次挑战机会");
									}
								} else {
									mNoReward.setText("别灰心再挑战一次");
								}
								animationController.slideIn(mLayoutAgain, 300, 0);
								isBanBack = false;
							}
						}
					}
					// The flag and the dialog call follow every outcome branch, including the one
					// where the POST is still pending.
					isPostdonghua = true;
					showMedalDialog();
				}
			});
			mImgPass.setVisibility(View.VISIBLE);
			sa.start();
			// Stops the clock at tick 39 for this schedule.
			mTimer.cancel();
			if (mTimerHandler != null) {
				mTimerHandler.removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * 解析json
	 */
	public void changeJson(String json, int c) {
		// Parses one cached list page. The page's "detail" array is re-parsed from its text, and
		// only the entry whose exam_id equals mExamId is read; fields missing from that entry keep
		// their earlier values.
		try {
			JSONObject j = new JSONObject(json);
			if (j.has("detail")) {
				json = j.getString("detail");
				JSONArray detailArray = new JSONArray(json);
				for (int i = 0; i < detailArray.length(); i++) {
					JSONObject j2 = detailArray.getJSONObject(i);
					if (j2.has("exam_id")) {
						if (j2.getString("exam_id").equals(mExamId)) {
							mExamId = j2.getString("exam_id");
							if (j2.has("exam_status")) {
								if (j2.getString("exam_status").equals("0")) {
									// exam_status "0" sets guoqi to true and any other value sets
									// it to false; without the key, guoqi keeps its previous
									// value.
									guoqi = true;
								} else {
									guoqi = false;
								}
							}
							if (j2.has("zanting")) {
								zanting = j2.getString("zanting");
							}
							if (j2.has("jige_fen")) {
								jige_fenshu = j2.getInt("jige_fen");
							}
							if (j2.has("jige_xuefen")) {
								jige_xuefen = j2.getString("jige_xuefen");
							}
							if (j2.has("xunzhang")) {
								json = j2.getString("xunzhang");
								JSONArray xunzhangArray = new JSONArray(json);
								// Only the first two xunzhang entries are used: index 0 fills the
								// first medal's name and image address, index 1 the second's, and
								// any further entries are skipped.
								for (int j3 = 0; j3 < xunzhangArray.length(); j3++) {
									JSONObject xunzhangObject = xunzhangArray.getJSONObject(j3);
									if (j3 == 0) {
										if (xunzhangObject.has("name")) {
											mXunZhangName = xunzhangObject.getString("name");
											mXunZhang.setText(mXunZhangName);
										}
										if (xunzhangObject.has("pic")) {
											mXunZhangUrl = xunzhangObject.getString("pic");
										}
									}
									if (j3 == 1) {
										if (xunzhangObject.has("name")) {
											mXunZhangName1 = xunzhangObject.getString("name");
											mXunZhang2.setText(mXunZhangName1);
										}
										if (xunzhangObject.has("pic")) {
											mXunZhangUrl1 = xunzhangObject.getString("pic");
										}
									}

								}
							}
							if (j2.has("wancheng")) {
								wancheng = j2.getString("wancheng");
							}
							if (j2.has("kaoshi_time")) {
								String kaoshi_time = j2.getString("kaoshi_time");
								// kaoshi_time is read as seconds and stored as milliseconds: "30"
								// becomes 30000.
								mTime = Integer.parseInt(String.valueOf(kaoshi_time)) * 1000;
							}
							if (j2.has("get_score")) {
								// An empty get_score or "0" means not yet rewarded; any other
								// value sets isReward to "1".
								if (TextUtils.isEmpty(j2.getString("get_score"))) {
									isReward = "0";
								} else if (j2.getString("get_score").equals("0")) {
									isReward = "0";
								} else {
									isReward = "1";
								}
							}
							// Set for every matching entry, so the last matching page decides the
							// text.
							mXueFen.setText(jige_xuefen + "学分");
						}
					}

				}
			}

		} catch (JSONException e) {
			// On malformed JSON the fields keep whatever earlier pages or their defaults set.
			e.printStackTrace();
		}

	}

	private void postScore() {
		RequestParams params = new RequestParams();
		// Each flag string becomes letters: a '1' at index 0 to 5 adds a to f. "101000" gives "ac"
		// and "000000" gives "". Every string must have at least six characters.
		for (int i = 0; i < answerList.size(); i++) {// 将选项转化为abcd
			String da = "";
			if (answerList.get(i).charAt(0) == '1') {
				da = da + "a";
			}
			if (answerList.get(i).charAt(1) == '1') {
				da = da + "b";
			}
			if (answerList.get(i).charAt(2) == '1') {
				da = da + "c";
			}
			if (answerList.get(i).charAt(3) == '1') {
				da = da + "d";
			}
			if (answerList.get(i).charAt(4) == '1') {
				da = da + "e";
			}
			if (answerList.get(i).charAt(5) == '1') {
				da = da + "f";
			}
			daanList.add(da);
		}
		// Starting from 1 with get(i - 1) sends every entry in order as a repeated "answer[]"
		// field, empty strings included.
		for (int i = 1; i < daanList.size() + 1; i++) {
			params.addBodyParameter("answer[]", daanList.get(i - 1));
		}
		params.addBodyParameter("fen", mTotleScore + "");
		params.addBodyParameter("exam_id", mExamId);

		mPostScoreHandler = Http.doPost("http://api.exam-service.example/wap/" + URL_POST_SCORE, params, this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Appending "" turns a null result into the text "null", which JSONObject rejects,
				// so parseResultJson only prints the exception and the medal fields keep their
				// defaults.
				String json = arg0.result + "";

				// The medal fields are filled before the outcome, so showMedalDialog below and at
				// the stamp's end sees this response.
				parseResultJson(json);

				mLayoutLoading.setVisibility(View.GONE);
				// runanim 0 means the stamp finished while waiting, so the outcome panel is built
				// here. For runanim 1 or -1 nothing happens here, because the stamp's end callback
				// handles the outcome.
				switch (runanim) {
				case 0:
					// Here the medal dialog is shown before the outcome panel; on the other path
					// the stamp callback shows it after.
					showMedalDialog();
					mLayoutLoading.setVisibility(View.GONE);
					if (guoqi) {
						mNoRewardLayout.setVisibility(View.VISIBLE);
						mRewardLayout.setVisibility(View.GONE);
						mLayoutAgain.setVisibility(View.VISIBLE);
						mNoReward.setText("考试已过期，无通过奖励");
						animationController.slideIn(mLayoutAgain, 300, 0);
						isBanBack = false;
					} else {
						if (isPass) {
							if (isReward.equals("1")) {// 已经领取过，直接再来一次

								// 没奖励
								mNoRewardLayout.setVisibility(View.VISIBLE);
								mRewardLayout.setVisibility(View.GONE);
								mLayoutAgain.setVisibility(View.VISIBLE);
								mNoReward.setText("通过奖励已发放，多次通过只发一次");
								animationController.slideIn(mLayoutAgain, 300, 0);

								isBanBack = false;
							} else {// 领奖
								if (mTimer2 == null) {
									mTimer2 = new Timer();
									mTimer2.schedule(new TimerTask() {
										@Override
										public void run() {
											Message message = new Message();
											message.what = 1;
											mTimerHandler2.sendMessage(message);
										}
									}, 0, 1000);
								}
							}
						} else {
							mNoRewardLayout.setVisibility(View.VISIBLE);
							mRewardLayout.setVisibility(View.GONE);
							mLayoutAgain.setVisibility(View.VISIBLE);
							if (laiyuanbool) {
								if (Integer.parseInt(mExamType) < 0) {
									mNoReward.setText("您已经没有考试机会了，下次努力哦");
								} else {
									mNoReward.setText("别灰心,还有" + (Integer.parseInt(mExamType) + 1) + "次挑战机会");
								}
							} else {
								mNoReward.setText("别灰心再挑战一次");
							}
							animationController.slideIn(mLayoutAgain, 300, 0);
							isBanBack = false;
						}
					}
					break;
				case 1:
					break;
				}

				// The analytics label records whether the stamp animation had finished before this
				// response arrived.
				if (isPostdonghua) {
					MobclickAgent.onEvent(getApplicationContext(), "Submitthepaper", "动效完成");
				} else {
					MobclickAgent.onEvent(getApplicationContext(), "Submitthepaper", "动效未完成");
				}

				cancelHandler(mPostScoreHandler);
				// Set last; onSaveInstanceState keeps it, so a recreated screen does not post
				// again.
				isPostSuccess = true;
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Clearing isBanBack lets back and the arrow close the screen without a result. A
				// stamp ending later sees isBanBack false and keeps the loading layout hidden. The
				// failure message arg1 is shown as a toast.
				isPostSuccess = false;
				cancelHandler(mPostScoreHandler);
				mLayoutLoading.setVisibility(View.GONE);
				isBanBack = false;
				Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * setDcore's tick counter; each schedule's thresholds are compared against it.
	 */
	private int mAnimationStep = 0;

	/**
	 * Exam id returned by postScoreNew and saved across recreation. While empty, the deep link and
	 * the laiyuanbool retry click do nothing.
	 */
	private String mPostExam_Id = "";

	/**
	 * Sends the answer string, score and exam id. Unlike postScore, it reads only the returned
	 * exam id and never fills the medal fields, so showMedalDialog shows nothing on this path.
	 */
	private void postScoreNew() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("answer", answerListnew);
		params.addBodyParameter("fen", mTotleScore + "");
		params.addBodyParameter("exam_id", mExamId);

		mPostScoreHandler = Http.doPost("http://api.exam-service.example/wap/" + URL_POST_SCORE_NEW, params, this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result + "";
				if (laiyuanbool) {
					changePostJson(json);
				}
				if (laiyuanbool) {
					// Decrements once per successful submission so the attempt text and the "-1"
					// rule, whether applied here or at the stamp's end, see the value after this
					// attempt: "0" becomes "-1", which disables the retry row and shows the
					// no-attempts message.
					mExamType = (Integer.parseInt(mExamType) - 1) + "";
				}

				mLayoutLoading.setVisibility(View.GONE);
				// Same outcome handling as postScore's case 0, plus the disabling rule for the
				// retry row; no medal dialog is shown here.
				switch (runanim) {
				case 0:
					mLayoutLoading.setVisibility(View.GONE);
					if (guoqi) {
						mNoRewardLayout.setVisibility(View.VISIBLE);
						mRewardLayout.setVisibility(View.GONE);
						mLayoutAgain.setVisibility(View.VISIBLE);
						if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
							mAgainBtn.setTextColor(0x6bffffff);
							mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
							mLayoutAgain.setEnabled(false);// 不可点击
							mAgainBtn.setEnabled(false);
						}
						mNoReward.setText("考试已过期，无通过奖励");
						animationController.slideIn(mLayoutAgain, 300, 0);
						isBanBack = false;
					} else {
						if (isPass) {
							if (isReward.equals("1")) {// 已经领取过，直接再来一次

								// 没奖励
								mNoRewardLayout.setVisibility(View.VISIBLE);
								mRewardLayout.setVisibility(View.GONE);
								mLayoutAgain.setVisibility(View.VISIBLE);
								if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
									mAgainBtn.setTextColor(0x6bffffff);
									mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
									mLayoutAgain.setEnabled(false);// 不可点击
									mAgainBtn.setEnabled(false);
								}
								mNoReward.setText("通过奖励已发放，多次通过只发一次");
								animationController.slideIn(mLayoutAgain, 300, 0);

								isBanBack = false;
							} else {// 领奖
								if (mTimer2 == null) {
									mTimer2 = new Timer();
									mTimer2.schedule(new TimerTask() {
										@Override
										public void run() {
											Message message = new Message();
											message.what = 1;
											mTimerHandler2.sendMessage(message);
										}
									}, 0, 1000);
								}
							}
						} else {
							mNoRewardLayout.setVisibility(View.VISIBLE);
							mRewardLayout.setVisibility(View.GONE);
							mLayoutAgain.setVisibility(View.VISIBLE);
							if (laiyuanbool && (TextUtils.equals(mExamType, "-1") || isPass)) {
								mAgainBtn.setTextColor(0x6bffffff);
								mAgainBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn));
								mLayoutAgain.setEnabled(false);// 不可点击
								mAgainBtn.setEnabled(false);
							}
							if (laiyuanbool) {
								if (Integer.parseInt(mExamType) < 0) {
									mNoReward.setText("您已经没有考试机会了，下次努力哦");
								} else {
									mNoReward.setText("别灰心,还有" + (Integer.parseInt(mExamType) + 1) + "次挑战机会");
								}
							} else {
								mNoReward.setText("别灰心再挑战一次");
							}
							animationController.slideIn(mLayoutAgain, 300, 0);
							isBanBack = false;
						}
					}
					break;
				case 1:
					break;
				}

				if (isPostdonghua) {
					MobclickAgent.onEvent(getApplicationContext(), "Submitthepaper", "动效完成");
				} else {
					MobclickAgent.onEvent(getApplicationContext(), "Submitthepaper", "动效未完成");
				}

				cancelHandler(mPostScoreHandler);
				isPostSuccess = true;
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isPostSuccess = false;
				cancelHandler(mPostScoreHandler);
				mLayoutLoading.setVisibility(View.GONE);
				isBanBack = false;
				Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stores the response's exam_id for the deep link; a missing key or malformed JSON leaves
	 * mPostExam_Id as it was.
	 */
	protected void changePostJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has("exam_id")) {
				mPostExam_Id = j.getString("exam_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void startNumberAnimator(final TextView textView, int endNumber, long duration, long deplay, final boolean isover) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 9, endNumber);
		valueAnimator.setDuration(duration);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				textView.setText(valueAnimator.getAnimatedValue().toString());
			}
		});
		if (deplay > 0) {
			valueAnimator.setStartDelay(deplay);
		}
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isover) {
					mImgPass.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		valueAnimator.start();
	}

	public void setshi() {// 设置分数的十位
		mTextViewShi.setMode(AutoScrollTextView1.Mode.UP, this);
		mTextViewShi.setNumber(0);
		mTextViewShi.setTargetNumber(9, 7);
	}

	public void setbai() {
		mTextViewBai.setMode(AutoScrollTextView2.Mode.UP, this);
		mTextViewBai.setNumber(0);
		mTextViewBai.setTargetNumber(9, 1);
	}

	/**
	 * 存粹取得考试小的奖章
	 */
	private void showSmallMedalDialog() {
		// Small medal dialog built from the da_url and da_word values of the postScore response.
		AchievementMedalDialog dialog = new AchievementMedalDialog(this, R.style.dialog, mDe_Url, mDe_Word);
		dialog.show();
	}

	/**
	 * 存粹取得考试大的奖章
	 */
	protected void showLargeMedalDialog() {
		// Large medal dialog built from the jich_url and infourl values of the postScore response.
		AllMedalDialog dialog = new AllMedalDialog(this, R.style.dialog, mJich_Url, mInfoUrl);
		dialog.show();
	}

	/**
	 * 判断此时的情况弹出什么样的奖章dialog
	 */
	private void showMedalDialog() {
		// is_finish "1" takes precedence over de_da "1"; with both at "0" no dialog appears. It is
		// called at the stamp's end and from postScore's case 0, so it shows a dialog once both
		// events have happened.
		if (TextUtils.equals("1", mIs_Finish)) {
			showLargeMedalDialog();
		} else if (TextUtils.equals("1", mDe_Quan)) {
			showSmallMedalDialog();
		}
	}

	/**
	 * Copies each key that is present into its field; missing keys keep earlier values, and
	 * malformed JSON leaves all of them unchanged.
	 */
	private void parseResultJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("de_da")) {
				mDe_Quan = jsonObject.getString("de_da");
			}
			if (jsonObject.has("da_url")) {
				mDe_Url = jsonObject.getString("da_url");
			}
			if (jsonObject.has("da_word")) {
				mDe_Word = jsonObject.getString("da_word");
			}
			if (jsonObject.has("is_finish")) {
				mIs_Finish = jsonObject.getString("is_finish");
			}
			if (jsonObject.has("jich_url")) {
				mJich_Url = jsonObject.getString("jich_url");
			}
			if (jsonObject.has("jich_word")) {
				mJich_Word = jsonObject.getString("jich_word");
			}
			if (jsonObject.has("infourl")) {
				mInfoUrl = jsonObject.getString("infourl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析json
	 */
	public void changeJsontrue(String json) {
		// Reads the same rule fields as changeJson, but from the top level of a per-exam cache
		// file rather than from a page's detail array.
		try {
			JSONObject j = new JSONObject(json);
			if (j.has("exam_status")) {
				if (j.getString("exam_status").equals("0")) {
					guoqi = true;
				} else {
					guoqi = false;
				}
			}
			if (j.has("zanting")) {
				zanting = j.getString("zanting");
			}
			if (j.has("jige_fen")) {
				// jige_fen is read as a string here; an empty string leaves jige_fenshu at its
				// current value, 0 by default.
				String jige_fenshu_str = j.getString("jige_fen");
				if (!TextUtils.isEmpty(jige_fenshu_str)) {
					jige_fenshu = Integer.parseInt(jige_fenshu_str);
				}
			}
			if (j.has("jige_xuefen")) {
				jige_xuefen = j.getString("jige_xuefen");
			}
			if (j.has("xunzhang")) {
				json = j.getString("xunzhang");
				JSONArray xunzhangArray = new JSONArray(json);
				for (int j3 = 0; j3 < xunzhangArray.length(); j3++) {
					JSONObject xunzhangObject = xunzhangArray.getJSONObject(j3);
					if (j3 == 0) {
						if (xunzhangObject.has("name")) {
							mXunZhangName = xunzhangObject.getString("name");
							mXunZhang.setText(mXunZhangName);
						}
						if (xunzhangObject.has("pic")) {
							mXunZhangUrl = xunzhangObject.getString("pic");
						}
					}
					if (j3 == 1) {
						if (xunzhangObject.has("name")) {
							mXunZhangName1 = xunzhangObject.getString("name");
							mXunZhang2.setText(mXunZhangName1);
						}
						if (xunzhangObject.has("pic")) {
							mXunZhangUrl1 = xunzhangObject.getString("pic");
						}
					}

				}
			}
			if (j.has("wancheng")) {
				wancheng = j.getString("wancheng");
			}
			if (j.has("kaoshi_time")) {
				String kaoshi_time = j.getString("kaoshi_time");
				// Same conversion as in changeJson: a value of "45" seconds is stored as 45000 ms.
				mTime = Integer.parseInt(String.valueOf(kaoshi_time)) * 1000;
			}
			if (j.has("get_score")) {
				if (TextUtils.isEmpty(j.getString("get_score"))) {
					isReward = "0";
				} else if (j.getString("get_score").equals("0")) {
					isReward = "0";
				} else {
					isReward = "1";
				}
			}
			// Set whether or not jige_xuefen was present, and before setFen makes the credit text
			// visible.
			mXueFen.setText(jige_xuefen + "学分");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
