/*
 * Runs a five-question timed quiz duel between the local player and an opponent whose answers
 * arrive over the shared MyWebSocket. Questions come as JSON in the launching Intent and are
 * parsed into mTestList; a ready-go intro then shows question one and starts a ten-second
 * countdown driven by MyTimerTask on a java.util.Timer. A tap scores the pick and sends a
 * dash-separated packet, while mSocketHandler records the opponent's packet; once both have
 * answered or the countdown hits zero, one of the reveal chains (showResult, either
 * showRightAndToNext, or the tail of showAnswerResult) plays chained animations, appends the round
 * through saveResultData and calls ToNext. ToNext moves title_num on through showNextQuestion
 * until question five, then hands totals and round details to YaoPKEndActivity. The per-question
 * state lives in fields shared by these callbacks and is cleared only in showNextQuestion, so
 * saving must happen before advancing.
 */
package com.solrenix.newapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question state is held in fields, not objects: title_num picks the entry in mTestList,
 * myHaveAnswer and enermyHaveAnswer say who has answered, and the score fields accumulate over all
 * questions. The reveal animations read these fields when their end listeners run, not when they
 * start, so changing one during an animation changes what the reveal shows.
 */
public class PKActivity extends NetworkActivity {
	private String mVersion = "";
	private String mUserName = "";
	/**
	 * Circular countdown whose text holds the remaining whole seconds; that text is read back as
	 * the answer time, parsed with Integer.parseInt for scoring and sent in packets, so it must
	 * always hold a number.
	 */
	private RoundProgressBar mRoundProgressBar;
	/**
	 * Countdown in tenths of the ring, from 100 down to 0 in steps of 10 per tick; the shown time
	 * is progress / 10, so 100 shows 10 and 30 shows 3.
	 */
	private int progress = 100;
	/**
	 * Every path that resolves a question cancels this timer and sets it to null, and NextQuestion
	 * builds a fresh one because a cancelled java.util.Timer rejects new tasks.
	 */
	private Timer timer;
	/**
	 * Shared socket from MyWebSocket.getInstance; finish closes it and clears the field, so every
	 * send checks for null first.
	 */
	private MyWebSocket socket;
	private ImageView iv_star;
	private ImageView iv_starleft, iv_starright;
	private ProgressBar pb_vertical_right, pb_vertical_left;
	private ImageView iv_questemnum;
	private RelativeLayout rl_question;
	private RelativeLayout rl_question_nopic, rl_question_pic;

	private TextView tv_question_nopic, tv_question_pic;
	private DisplayImageOptions mOptions, mQuetionOptions;
	private ImageView iv_questionpic;

	private ImageView iv_rightflag, iv_wrongflag;

	/**
	 * Cumulative points drawn on the two vertical bars; the _old copies keep the value before the
	 * latest increase so the bar animation can run from the old value to the new one.
	 */
	private int my_vetical_progress = 0;
	private int my_vetical_progress_old = 0;
	private int enermy_vetical_progress = 0;
	private int enermy_vetical_progress_old = 0;

	/**
	 * Points earned on the current question only; showNextQuestion sets both back to 0, and
	 * saveResultData records them as the per-question scores.
	 */
	private int enermy_increatescore = 0;
	private int my_increatescore = 0;

	/**
	 * Running totals shown in the score text views and compared in ToPKEndActivity to pick the
	 * winner; each grows only inside the end listener of a star animation, 500 ms after an answer
	 * is scored.
	 */
	private int mMyTotalScore = 0;
	private int mEnermyTotalScore = 0;
	private int mMyEndScore = 0;// 总得分

	/**
	 * Current question number, 1-based from 1 to 5; lookups use title_num - 1, so mTestList must
	 * hold at least title_num entries.
	 */
	private int title_num = 1;
	private RelativeLayout rl_answer;
	private RelativeLayout rl_answer1, rl_answer2, rl_answer3, rl_answer4;
	private ImageView iv_answer1right_left, iv_answer1wrong_left;
	private ImageView iv_answer2right_left, iv_answer2wrong_left;
	private ImageView iv_answer3right_left, iv_answer3wrong_left;
	private ImageView iv_answer4right_left, iv_answer4wrong_left;
	private ImageView iv_answer1right_right, iv_answer1wrong_right;
	private ImageView iv_answer2right_right, iv_answer2wrong_right;
	private ImageView iv_answer3right_right, iv_answer3wrong_right;
	private ImageView iv_answer4right_right, iv_answer4wrong_right;

	/**
	 * The opponent's chosen row, its text and its right and wrong icons, picked by the
	 * getEnermySelect methods when a packet with an answer arrives and used by every reveal path;
	 * they stay null until such a packet has been handled.
	 */
	protected RelativeLayout enermyAnswer_Select;
	private ImageView iv_answerright_right_enermy;
	private ImageView iv_answerwrong_right_enermy;

	private TextView tv_answer_enermySelect;

	private String mMyIconUrl = "";
	private String mEnermyIconUrl = "";
	private String mMyName = "";
	private String mMyLevel = "";
	private String mEnermyName = "";
	private String mEnermyLevel = "";

	private TextView tv_answer1, tv_answer2, tv_answer3, tv_answer4;
	private TextView tv_myincreatescore, tv_enermyincreatescore;
	private TextView tv_myscore, tv_enermyscore;
	private ImageView iv_red_erro_left, iv_red_erro_right;
	private boolean havepic = false;

	/**
	 * Key of the local pick, "answer1" to "answer4", or empty when nothing was tapped; compared
	 * with the question's rightAnswer key and sent in packets.
	 */
	private String myClickAnswer = "";

	/**
	 * Questions parsed from the launch Intent in order; index i holds question i + 1.
	 */
	public ArrayList<Test> mTestList = new ArrayList<Test>();// 题列表
	private AlertDialog exitDialog;

	private Handler handler;
	public final static String RESULT_DATA = "com.solrenix.newapp.pkactivity.result_data";

	/**
	 * Extra keys for the Intent that starts YaoPKEndActivity in ToPKEndActivity; the receiving
	 * screen has to read extras under the same text.
	 */
	private static String ISROUNDDETAILS = "com.solrenix.newapp.yaopkendactivity.ISROUNDDETAILS";
	private static String ISEXPDETAILS = "com.solrenix.newapp.yaopkendactivity.ISEXPDETAILS";
	private static String ISWINNER = "com.solrenix.newapp.yaopkendactivity.ISWINNER";

	private static String ISMYHEADIMG = "com.solrenix.newapp.yaopkendactivity.ISMYHEADIMG";
	private static String ISMYLEVEL = "com.solrenix.newapp.yaopkendactivity.ISMYLEVEL";
	private static String ISMYNAME = "com.solrenix.newapp.yaopkendactivity.ISMYNAME";
	private static String ISMYADDRS = "com.solrenix.newapp.yaopkendactivity.ISMYADDRS";

	private static String ISOTHERHEADIMG = "com.solrenix.newapp.yaopkendactivity.ISOTHERHEADIMG";
	private static String ISOTHERLEVEL = "com.solrenix.newapp.yaopkendactivity.ISOTHERLEVEL";
	private static String ISOTHERNAME = "com.solrenix.newapp.yaopkendactivity.ISOTHERNAME";
	private static String ISOTHERADDRS = "com.solrenix.newapp.yaopkendactivity.ISOTHERADDRS";

	private static String ISGAMESCORE = "com.solrenix.newapp.yaopkendactivity.ISGAMESCORE";
	private static String ISONEDENGJINAME = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJINAME";
	/**
	 * Keys under which the two question ids are passed on to YaoPKEndActivity; the ids themselves
	 * are read in onCreate with YaoPKHomeActivity's keys, and ISONEDENGJISHU is the only key of
	 * this class also read from the incoming Intent.
	 */
	private static String QUESTIONONE_ID = "com.solrenix.newapp.yaopkhomeactivity.QUESTIONONE_ID";
	private static String QUESTIONTWO_ID = "com.solrenix.newapp.yaopkhomeactivity.QUESTIONTWO_ID";
	private static String ISONEDENGJI = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJI";
	private static String ISONEDENGJISHU = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJISHU";
	private static String ISHUODEXUEFEN = "com.solrenix.newapp.yaopkendactivity.ISHUODEXUEFEN";
	private String mMyAddrs = "";
	private String mEnermyAddrs = "";
	private String mPK_id = "";
	private String mQuestion_id = "";
	private String mQuestiontwo_id = "";
	private String mUserNameYaoPKStr = "";
	private String mTestListJsonStr = "";
	private View v_Back;

	/**
	 * Set in each click listener before showAnswerResult runs and cleared by showNextQuestion;
	 * together with enermyHaveAnswer it decides which reveal path resolves the question.
	 */
	private boolean myHaveAnswer = false;
	/**
	 * Set when a packet with a non-empty, non-"null" answer arrives, even one naming a different
	 * question number; cleared by showNextQuestion.
	 */
	private boolean enermyHaveAnswer = false;
	/**
	 * Result of comparing the opponent's answer with the current question's rightAnswer; only
	 * packets whose question number matches title_num update it.
	 */
	protected boolean enermyAnswerRight = false;
	/**
	 * Outcome code sent to YaoPKEndActivity: "2" when the local total is higher, "1" when lower,
	 * "0" on a tie.
	 */
	private String isWinner = "0";
	/**
	 * Remaining-seconds text at the moment a question is resolved, or "0" on timeout; saved as the
	 * question's "time" in the result JSON.
	 */
	private String mTime = "";
	/**
	 * Opponent's answer key from the last packet; showNextQuestion empties it and saveResultData
	 * stores it as "target_answer".
	 */
	private String mEnermyAnswer = "";
	private String mMyexp = "";
	private String mEnermyID = "";
	private String mMyID = "";
	private AlertDialog brokenNetDialog;
	private Handler mHandler1;
	protected Handler mHandler2;
	protected Handler mHandler3;
	protected Handler mHandler4;
	protected Handler mNextHandler;
	/**
	 * Handles socket events on the main thread: what 4 carries the opponent's answer in the
	 * Message bundle, what 5 is only logged and what 2 reports a lost connection. The whole switch
	 * sits in one try/catch, so an exception while handling a packet, such as an unparsable time,
	 * skips the rest of that packet instead of crashing the activity.
	 */
	Handler mSocketHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
			switch (msg.what) {
			// Bundle keys are "quesion_id", "quesion_num", "answer", "result" and "time", all read
			// as strings; "result" is read but not used.
			case 4:// 收到对方数据包
				Log.e("PROCESSPROCESS", "PROCESSPROCESSPROCESSPROCESS");
				Bundle data = msg.getData();
				String enermyBackQuesion_id = data.getString("quesion_id");
				Log.e("enermyBackQuesion_id", enermyBackQuesion_id);
				String enermyBackQuesion_num = data.getString("quesion_num");
				mEnermyAnswer = data.getString("answer");
				data.getString("result");
				String time = data.getString("time");
				Log.e("mEnermyAnswer", mEnermyAnswer);
				Log.e("enermyBackQuesion_num", enermyBackQuesion_num);
				Log.e("title_num", title_num + "");
				// 判断收到的数据时第几道题，再进行相应的操作
				if (!TextUtils.isEmpty(mEnermyAnswer)
						&& !TextUtils.equals(mEnermyAnswer, "null")) {
					// Any valid answer marks the opponent as done, whichever question it names.
					enermyHaveAnswer = true;
					// Only a packet for the question on screen is scored; the match is textual,
					// e.g. quesion_num "2" against title_num 2 formatted as "2".
					if (TextUtils.equals(enermyBackQuesion_num, title_num + "")) {
						// Right means the opponent's key equals this question's rightAnswer key;
						// updateEnermyRightUI then adds points from the opponent's reported time,
						// while a wrong pick only flashes the red overlay.
						if (TextUtils
								.equals(mEnermyAnswer,
										mTestList.get(title_num - 1).mAnswer.rightAnswer)) {
							enermyAnswerRight = true;
							updateEnermyRightUI(time);
						} else {
							enermyAnswerRight = false;
							updateEnermyWrongUI();
						}

					}
					// The opponent's pick is mapped to its row, text and icons so the reveal paths
					// can highlight it; any key other than answer1 to answer3 maps to the fourth
					// row.
					tv_answer_enermySelect = getEnermySelectTextView(mEnermyAnswer);
					iv_answerright_right_enermy = getEnermySelectRightPic(mEnermyAnswer);
					iv_answerwrong_right_enermy = getEnermySelectWrongPic(mEnermyAnswer);
					enermyAnswer_Select = getEnermySelectRl(mEnermyAnswer);
					// When the local player already answered this question, both sides are done
					// and showResult starts the reveal; otherwise it starts later from
					// showAnswerResult or from the timeout. The emptiness tests repeat the outer
					// ones and always hold here.
					if (!TextUtils.isEmpty(mEnermyAnswer)
							&& !TextUtils.equals(mEnermyAnswer, "null")
							&& myHaveAnswer
							&& TextUtils.equals(enermyBackQuesion_num, title_num
									+ "")) {
						showResult();
					}
				}
				break;
			case 5:
				Log.e("RESULTRESULT", "RESULTRESULTRESULT");
				break;
			// While the activity is not finishing, isBrokenNet stops ToNext from advancing and the
			// reconnect dialog opens.
			case 2:// 连接断开
				if (!isFinish) {
					isBrokenNet = true;
					showReconnectDialog();
				}
				break;
			default:
				break;
			}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		};
	};
	private int screenWidth;
	private int screenHeight;
	private Display display;
	/**
	 * Set when the socket reports a disconnect; while true ToNext never advances, and only finish
	 * clears it.
	 */
	protected boolean isBrokenNet = false;

	/**
	 * Wires the socket handler, reads the stored user id, builds image options, copies both
	 * players' profile data, ids and the question JSON from the launching Intent, parses the
	 * questions and then calls init to start the intro. getTestData has to run before init because
	 * init's delayed step reads mTestList.get(0).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pk);
		
		MobclickAgent.onEvent(getApplicationContext(), "MoveInPKActivity");
		
		// mSocketHandler, which handles answer packets and disconnects above, is stored in
		// MyWebSocket's static field before the shared instance is fetched with the application
		// context.
		MyWebSocket.mSocketHandler = mSocketHandler;
		socket = MyWebSocket.getInstance(UtilsTool.applicationContext);
		// The first question's timer is created here and scheduled in init's last delayed step;
		// later questions create their own in NextQuestion.
		timer = new Timer();
		mNextHandler = new Handler();
		// The stored user id, or "" when none is stored, becomes mUserName.
		SharedPreferences sp = getApplication().getSharedPreferences("userid",
				MODE_PRIVATE);
		String userId = sp.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userId;
		// Avatar options with one placeholder for loading, empty URI and failure, cached in memory
		// and on disk, decoded as RGB_565 to use half the memory of ARGB_8888; showQuestion also
		// uses them for question pictures.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.customerloader)
				.showImageForEmptyUri(R.drawable.customerloader)
				.showImageOnFail(R.drawable.customerloader).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mQuetionOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader260)
				.showImageForEmptyUri(R.drawable.loader260)
				.showImageOnFail(R.drawable.loader260)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// getStringExtra returns null for a missing key; init then concatenates a null level into
		// the text "null" followed by the level label.
		Intent intent = getIntent();
		mMyIconUrl = intent.getStringExtra(YaoPKHomeActivity.ISMYHEADIMG);
		mMyName = intent.getStringExtra(YaoPKHomeActivity.ISMYNAME);
		mMyLevel = intent.getStringExtra(YaoPKHomeActivity.ISMYLEVEL);
		mMyAddrs = intent.getStringExtra(YaoPKHomeActivity.ISMYADDRS);
		mEnermyIconUrl = intent.getStringExtra(YaoPKHomeActivity.ISOTHERHEADIMG);
		mEnermyName = intent.getStringExtra(YaoPKHomeActivity.ISOTHERNAME);
		mEnermyLevel = intent.getStringExtra(YaoPKHomeActivity.ISOTHERLEVEL);
		mEnermyAddrs = intent.getStringExtra(YaoPKHomeActivity.ISOTHERADDRS);
		mEnermyID = intent.getStringExtra(YaoPKHomeActivity.TARGET_ID);
		mMyID = intent.getStringExtra(YaoPKHomeActivity.ISMEMBERID);
		mPK_id = intent.getStringExtra(YaoPKHomeActivity.ISPKID);
		mMyexp = intent.getStringExtra(ISONEDENGJISHU);
		mQuestion_id = intent.getStringExtra(YaoPKHomeActivity.QUESTIONONE_ID);
		mQuestiontwo_id = intent.getStringExtra(YaoPKHomeActivity.QUESTIONTWO_ID);
		mUserNameYaoPKStr = intent.getStringExtra(YaoPKHomeActivity.ISTITLEDETAILS);
		mTestListJsonStr = intent.getStringExtra(YaoPKHomeActivity.ISTESTDETAILS);
		// Round details collect in jsonArrayTest, one object per question, and are attached to
		// resultObject under "testdetails" after question five.
		resultObject = new JSONObject();
		jsonArrayTest = new JSONArray();
		// If MainActivityNew.isJson rejects the string the list stays empty, and init's delayed
		// mTestList.get(0) throws IndexOutOfBoundsException.
		getTestData(mTestListJsonStr);
		init();
	}

	/**
	 * Reveal used when the opponent's packet arrives after the local answer: it stops and resets
	 * the countdown, colours the opponent's pick green or red for one second, then hides all rows
	 * but the right one for another second, restores colours and visibility, clears the local
	 * pick's marks, re-enables the rows, saves the round and calls ToNext. Each one-second step is
	 * a barely visible alpha animation from 1.0 to 0.99 whose end listener runs the next step.
	 */
	protected void showResult() {
		// 判断谁对，谁错
		mTime = mRoundProgressBar.getText();
		// mTime was taken from the ring just before this, so the saved time is the seconds left
		// when the reveal began; the ring then returns to a full, blue "10" for the next question.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		iv_star.setVisibility(View.VISIBLE);
		progress = 100;
		mRoundProgressBar.setProgress(100);
		mRoundProgressBar.setText("10");
		mRoundProgressBar.setTextColor(Color.parseColor("#2D82FE"));
		// 敌人选择一个答案后，显示敌人的结果
		if (enermyAnswerRight) {
			tv_answer_enermySelect.setTextColor(Color.parseColor("#33cd66"));
			iv_answerright_right_enermy.setVisibility(View.VISIBLE);
		} else {
			tv_answer_enermySelect.setTextColor(Color.parseColor("#f70100"));
			iv_answerwrong_right_enermy.setVisibility(View.VISIBLE);
		}
		enermyAnswer_Select.setVisibility(View.VISIBLE);
		ObjectAnimator is_EnermyAnswer = ObjectAnimator.ofFloat(
				enermyAnswer_Select, "alpha", 1.0f, 0.99f);
		is_EnermyAnswer.setDuration(1000);
		is_EnermyAnswer.start();
		is_EnermyAnswer.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the opponent's pick has been shown, every row is hidden and only the right
				// one is brought back, so the second step shows the correct answer alone.
				rl_answer1.setVisibility(View.INVISIBLE);
				rl_answer2.setVisibility(View.INVISIBLE);
				rl_answer3.setVisibility(View.INVISIBLE);
				rl_answer4.setVisibility(View.INVISIBLE);

				getRightAnswerView(title_num).setVisibility(View.VISIBLE);
				getRightAnswerTextView(title_num).setTextColor(
						Color.parseColor("#33cd66"));

				ObjectAnimator imageViewObjectAnimator = ObjectAnimator
						.ofFloat(getRightAnswerView(title_num), "alpha", 1.0f,
								0.99f);
				imageViewObjectAnimator.setDuration(1000);
				imageViewObjectAnimator.start();
				imageViewObjectAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Colours go back to black and icons are hidden because the next question
						// reuses these same views.
						if (enermyAnswerRight) {
							tv_answer_enermySelect.setTextColor(Color
									.parseColor("#000000"));
							iv_answerright_right_enermy
									.setVisibility(View.INVISIBLE);
						} else {
							tv_answer_enermySelect.setTextColor(Color
									.parseColor("#000000"));
							iv_answerwrong_right_enermy
									.setVisibility(View.INVISIBLE);
						}
						enermyAnswer_Select.setVisibility(View.GONE);

						getRightAnswerView(title_num).setVisibility(View.GONE);
						getRightAnswerTextView(title_num).setTextColor(
								Color.parseColor("#000000"));

						// Clears the tint and icons on the row the local player tapped, chosen by
						// myClickAnswer; it has to run before ToNext because showNextQuestion
						// empties myClickAnswer.
						initMyClickAnswerView();
						rl_question.setVisibility(View.GONE);
						rl_answer1.setEnabled(true);
						rl_answer2.setEnabled(true);
						rl_answer3.setEnabled(true);
						rl_answer4.setEnabled(true);
						System.out.println("title_numtitle_num" + title_num);
						// saveResultData runs before ToNext because ToNext increments title_num
						// and resets the per-question scores and answers that the saved object
						// records.
						saveResultData(title_num);
						ToNext();
					}
				});
			}
		});
	}

	/**
	 * Maps the opponent's answer key to the cross icon in the opponent column of that row;
	 * "answer1" to "answer3" map directly and any other value, empty included, maps to row four.
	 */
	protected ImageView getEnermySelectWrongPic(String mEnermyAnswer2) {
		return TextUtils.equals(mEnermyAnswer2, "answer1")? iv_answer1wrong_right
				: TextUtils.equals(mEnermyAnswer2, "answer2") ? iv_answer2wrong_right
						: TextUtils.equals(mEnermyAnswer2, "answer3") ? iv_answer3wrong_right
								: iv_answer4wrong_right;
	}

	/**
	 * Same mapping as the cross icon, returning the tick icon in the opponent column.
	 */
	protected ImageView getEnermySelectRightPic(String mEnermyAnswer2) {
		return TextUtils.equals(mEnermyAnswer2, "answer1") ? iv_answer1right_right
				: TextUtils.equals(mEnermyAnswer2, "answer2") ? iv_answer2right_right
						: TextUtils.equals(mEnermyAnswer2, "answer3") ? iv_answer3right_right
								: iv_answer4right_right;
	}

	/**
	 * Same mapping, returning the whole answer row that the reveal makes visible and animates.
	 */
	protected RelativeLayout getEnermySelectRl(String mEnermyAnswer2) {
		return TextUtils.equals(mEnermyAnswer2, "answer1") ? rl_answer1
				: TextUtils.equals(mEnermyAnswer2, "answer2") ? rl_answer2
						: TextUtils.equals(mEnermyAnswer2, "answer3") ? rl_answer3
								: rl_answer4;
	}

	/**
	 * Same mapping, returning the answer text that the reveal tints green or red and later resets
	 * to black.
	 */
	protected TextView getEnermySelectTextView(String mEnermyAnswer2) {
		return TextUtils.equals(mEnermyAnswer2, "answer1") ? tv_answer1
				: TextUtils.equals(mEnermyAnswer2, "answer2") ? tv_answer2
						: TextUtils.equals(mEnermyAnswer2, "answer3") ? tv_answer3
								: tv_answer4;
	}

	/**
	 * Flashes the red overlay on the opponent's side: alpha rises to 0.8, dips to 0.3 twice and
	 * ends at 0 over 800 ms, so the view stays VISIBLE but transparent.
	 */
	protected void updateEnermyWrongUI() {
		iv_red_erro_right.setVisibility(View.VISIBLE);
		ObjectAnimator ObjectAnimator = android.animation.ObjectAnimator
				.ofFloat(iv_red_erro_right, "alpha", 0f, 0.8f, 0.3f, 0.8f,
						0.3f, 0.8f, 0f);
		ObjectAnimator.setDuration(800);
		ObjectAnimator.start();
	}

	/**
	 * Scores the opponent's correct answer as (10 - time) * 10 + 100, doubled on question five: a
	 * reported time of "6" gives 140, or 280 on question five. A non-numeric time throws
	 * NumberFormatException, which the socket handler's catch absorbs. The star slides to the new
	 * bar height first, then the bar fills and the increase fades in and out.
	 */
	protected void updateEnermyRightUI(String mTime2) {
		if (title_num != 5) {
			enermy_increatescore = (10 - Integer.parseInt(mTime2)) * 10 + 100;
		} else {
			enermy_increatescore = ((10 - Integer.parseInt(mTime2)) * 10 + 100) * 2;
		}

		// The old value is kept for the bar animation, which starts 500 ms later and reads both
		// fields at that moment.
		enermy_vetical_progress_old = enermy_vetical_progress;
		enermy_vetical_progress = enermy_vetical_progress_old
				+ enermy_increatescore;

		// Converts cumulative points to a Y offset: (max - points) / max * height. With a max of
		// 1000, 140 points and a 400 px bar the star moves to (1000 - 140) / 1000 * 400 = 344 px;
		// points above max give a negative offset.
		float enermyY2 = (float) (pb_vertical_right.getMax() - enermy_vetical_progress)
				/ pb_vertical_right.getMax() * pb_vertical_right.getHeight();
		iv_starright.setVisibility(View.VISIBLE);
		ObjectAnimator ObjectAnimator_rigint = android.animation.ObjectAnimator
				.ofFloat(iv_starright, "translationY", enermyY2);
		ObjectAnimator_rigint.setDuration(500);
		ObjectAnimator_rigint.start();
		// Only after the star has moved does the bar fill and the total change, so the score text
		// lags the packet by 500 ms.
		ObjectAnimator_rigint.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				android.animation.ObjectAnimator enermyAnimatorPb = android.animation.ObjectAnimator
						.ofInt(pb_vertical_right, "progress",
								enermy_vetical_progress_old,
								enermy_vetical_progress);
				enermyAnimatorPb.setDuration(500);
				enermyAnimatorPb.start();
				enermyAnimatorPb.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						iv_starright.setVisibility(View.GONE);
						// Hides the star and returns it to its layout position, offset 0, in 50 ms
						// so the next move starts from there.
						android.animation.ObjectAnimator enermyAnimatorstar = android.animation.ObjectAnimator
								.ofFloat(iv_starright, "translationY", 0f);
						enermyAnimatorstar.setDuration(50);
						enermyAnimatorstar.start();
					}
				});

				tv_enermyincreatescore.setVisibility(View.VISIBLE);
				tv_enermyincreatescore.setText("+" + enermy_increatescore);
				android.animation.ObjectAnimator alpha_tv_enermyincreatescore = android.animation.ObjectAnimator
						.ofFloat(tv_enermyincreatescore, "alpha", 0f, 1f, 0f);
				alpha_tv_enermyincreatescore
						.setInterpolator(new DecelerateInterpolator());
				alpha_tv_enermyincreatescore.setDuration(2000);
				alpha_tv_enermyincreatescore.start();
				// The total changes here rather than in the packet handler, so it only reflects
				// this answer once the star animation has ended.
				mEnermyTotalScore += enermy_increatescore;
				tv_enermyscore.setText(mEnermyTotalScore + "");
			}
		});
	}

	/**
	 * Parses only when MainActivityNew.isJson accepts the string; otherwise mTestList stays empty.
	 */
	private void getTestData(String mTestList2) {
		if (MainActivityNew.isJson(mTestList2)) {
			parseJson(mTestList2);
		}
	}

	/**
	 * Reads the "detail" array; each element becomes a Test whose missing fields keep their empty
	 * defaults. "detail" and "answer" are read with getString and parsed again, so nested JSON and
	 * JSON text both work. Returns true when parsing completes, including when there is no
	 * "detail"; on a JSONException it returns false with the questions parsed so far already in
	 * the list.
	 */
	private boolean parseJson(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.has("detail")) {

				String detail = resultObj.getString("detail");

				JSONArray mdetail = new JSONArray(detail);
				for (int i = 0; i < mdetail.length(); i++) {

					JSONObject jsonObject = mdetail.getJSONObject(i);
					Test mTest = new Test();
					if (jsonObject.has("test_id")) {
						mTest.testID = jsonObject.getString("test_id");
					}
					if (jsonObject.has("test_title")) {
						mTest.question = jsonObject.getString("test_title");
					}

					if (jsonObject.has("test_url")) {
						mTest.questionPicUrl = jsonObject.getString("test_url");
					}

					// Answer texts and the right_answer key sit in a nested "answer" object;
					// right_answer has to be one of "answer1" to "answer4", since rows are chosen
					// by comparing it with those keys.
					if (jsonObject.has("answer")) {
						String answer = jsonObject.getString("answer");
						JSONObject answerObj = new JSONObject(answer);
						if (answerObj.has("answer1")) {
							mTest.mAnswer.answer1 = answerObj
									.getString("answer1");
						}

						if (answerObj.has("answer2")) {
							mTest.mAnswer.answer2 = answerObj
									.getString("answer2");
						}

						if (answerObj.has("answer3")) {
							mTest.mAnswer.answer3 = answerObj
									.getString("answer3");
						}

						if (answerObj.has("answer4")) {
							mTest.mAnswer.answer4 = answerObj
									.getString("answer4");
						}

						if (answerObj.has("right_answer")) {
							mTest.mAnswer.rightAnswer = answerObj
									.getString("right_answer");
						}
					}

					// Questions are appended in array order, so element i becomes question i + 1.
					mTestList.add(mTest);
				}
			}

			return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Binds the avatars, names, levels and all question and answer views, then plays the intro:
	 * three one-second stages (ready_go_anim, ready, go) on iv_questemnum, after which question
	 * one is shown and, 1.5 s later, its four answers appear and the countdown starts. The click
	 * listeners are set at once, but rl_answer only becomes visible in that last step.
	 */
	private void init() {
		ImageView iv_myicon = (ImageView) findViewById(R.id.iv_myicon);
		ImageView iv_enermyicon = (ImageView) findViewById(R.id.iv_enermyicon);
		TextView tv_myname = (TextView) findViewById(R.id.tv_myname);
		TextView tv_mylevel = (TextView) findViewById(R.id.tv_mylevel);
		TextView tv_enermyname = (TextView) findViewById(R.id.tv_enermyname);
		TextView tv_enermylevel = (TextView) findViewById(R.id.tv_enermylevel);
		// On OutOfMemoryError, memory and the memory cache are freed and the view is retried with an
		// empty URI.
		try {
			ImageLoader.getInstance().displayImage(mMyIconUrl, iv_myicon,
					mOptions);
		} catch (OutOfMemoryError e) {
			System.gc();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().displayImage("", iv_myicon, mOptions);
		}
		
		try {
			ImageLoader.getInstance().displayImage(mEnermyIconUrl,
					iv_enermyicon, mOptions);
		} catch (OutOfMemoryError e) {
			System.gc();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().displayImage("", iv_enermyicon, mOptions);
		}
		tv_myname.setText(mMyName);
		tv_mylevel.setText(mMyLevel + "级");
		tv_enermyname.setText(mEnermyName);
		tv_enermylevel.setText(mEnermyLevel + "级");
		// The ring starts full at "10", the same state every reveal restores.
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.pb_roundProgressBar);
		mRoundProgressBar.setProgress(100);
		mRoundProgressBar.setText("10");
		// The back arrow asks for confirmation through the same exit dialog as the Back key.
		v_Back = findViewById(R.id.arrowView);
		v_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showExitDialog();
			}
		});

		rl_question = (RelativeLayout) findViewById(R.id.rl_question);
		iv_questemnum = (ImageView) findViewById(R.id.iv_questemnum);
		rl_question_nopic = (RelativeLayout) findViewById(R.id.rl_question_nopic);

		tv_question_nopic = (TextView) findViewById(R.id.tv_question_nopic);

		rl_question_pic = (RelativeLayout) findViewById(R.id.rl_question_pic);
		tv_question_pic = (TextView) findViewById(R.id.tv_question_pic);
		iv_questionpic = (ImageView) findViewById(R.id.iv_questionpic);

		// 准备开始
		rl_answer = (RelativeLayout) findViewById(R.id.rl_answer);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		rl_answer1 = (RelativeLayout) findViewById(R.id.rl_answer1);
		rl_answer2 = (RelativeLayout) findViewById(R.id.rl_answer2);
		rl_answer3 = (RelativeLayout) findViewById(R.id.rl_answer3);
		rl_answer4 = (RelativeLayout) findViewById(R.id.rl_answer4);
		iv_answer1right_left = (ImageView) findViewById(R.id.iv_answer1right_left);
		iv_answer1right_right = (ImageView) findViewById(R.id.iv_answer1right_right);
		iv_answer1wrong_left = (ImageView) findViewById(R.id.iv_answer1wrong_left);
		iv_answer1wrong_right = (ImageView) findViewById(R.id.iv_answer1wrong_right);

		iv_answer2right_left = (ImageView) findViewById(R.id.iv_answer2right_left);
		iv_answer2right_right = (ImageView) findViewById(R.id.iv_answer2right_right);
		iv_answer2wrong_left = (ImageView) findViewById(R.id.iv_answer2wrong_left);
		iv_answer2wrong_right = (ImageView) findViewById(R.id.iv_answer2wrong_right);

		iv_answer3right_left = (ImageView) findViewById(R.id.iv_answer3right_left);
		iv_answer3right_right = (ImageView) findViewById(R.id.iv_answer3right_right);
		iv_answer3wrong_left = (ImageView) findViewById(R.id.iv_answer3wrong_left);
		iv_answer3wrong_right = (ImageView) findViewById(R.id.iv_answer3wrong_right);

		iv_answer4right_left = (ImageView) findViewById(R.id.iv_answer4right_left);
		iv_answer4right_right = (ImageView) findViewById(R.id.iv_answer4right_right);
		iv_answer4wrong_left = (ImageView) findViewById(R.id.iv_answer4wrong_left);
		iv_answer4wrong_right = (ImageView) findViewById(R.id.iv_answer4wrong_right);

		iv_rightflag = (ImageView) findViewById(R.id.iv_rightflag);
		iv_wrongflag = (ImageView) findViewById(R.id.iv_wrongflag);
		tv_answer1 = (TextView) findViewById(R.id.tv_answer1);
		tv_answer2 = (TextView) findViewById(R.id.tv_answer2);
		tv_answer3 = (TextView) findViewById(R.id.tv_answer3);
		tv_answer4 = (TextView) findViewById(R.id.tv_answer4);
		tv_myincreatescore = (TextView) findViewById(R.id.tv_myincreatescore);
		tv_enermyincreatescore = (TextView) findViewById(R.id.tv_enermyincreatescore);
		tv_myscore = (TextView) findViewById(R.id.tv_myscore);
		tv_enermyscore = (TextView) findViewById(R.id.tv_enermyscore);
		iv_red_erro_left = (ImageView) findViewById(R.id.iv_red_erro_left);
		iv_red_erro_right = (ImageView) findViewById(R.id.iv_red_erro_right);

		iv_starleft = (ImageView) findViewById(R.id.iv_starleft);
		iv_starright = (ImageView) findViewById(R.id.iv_starright);
		pb_vertical_right = (ProgressBar) findViewById(R.id.pb_vertical_right);
		pb_vertical_left = (ProgressBar) findViewById(R.id.pb_vertical_left);
		// Each stage swaps the background and waits one second through a near-invisible alpha
		// animation before the next stage begins.
		iv_questemnum.setBackgroundResource(R.drawable.ready_go_anim);
		ObjectAnimator is_readygo_alpha = ObjectAnimator.ofFloat(iv_questemnum,
				"alpha", 1.0f, 0.99f);
		is_readygo_alpha.setDuration(1000);
		is_readygo_alpha.start();
		is_readygo_alpha.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				iv_questemnum.setBackgroundResource(R.drawable.ready);
				ObjectAnimator ready_alpha = ObjectAnimator.ofFloat(
						iv_questemnum, "alpha", 1.0f, 0.99f);
				ready_alpha.setDuration(1000);
				ready_alpha.start();
				ready_alpha.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						iv_questemnum.setBackgroundResource(R.drawable.go);
						ObjectAnimator go_alpha = ObjectAnimator.ofFloat(
								iv_questemnum, "alpha", 1.0f, 0.99f);
						go_alpha.setDuration(1000);
						go_alpha.start();
						go_alpha.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								// Hides the intro image and shows question one, then waits 1.5 s
								// before revealing its answers.
								iv_questemnum.setVisibility(View.GONE);
								showQuestion();
								// Kept in mHandler1 so finish can drop this pending step if the
								// activity closes during the intro.
								mHandler1 = new Handler();
								mHandler1.postDelayed(new Runnable() {

									@Override
									public void run() {
										// Reads mTestList.get(0), so an empty question list fails
										// here.
										tv_answer1.setText(mTestList
												.get(0).mAnswer.answer1);
										tv_answer2.setText(mTestList
												.get(0).mAnswer.answer2);
										tv_answer3.setText(mTestList
												.get(0).mAnswer.answer3);
										tv_answer4.setText(mTestList
												.get(0).mAnswer.answer4);
										rl_answer.setVisibility(View.VISIBLE);
										iv_star.setVisibility(View.GONE);
										// The null check covers the exit dialog having cancelled
										// and cleared the timer during the intro; the first tick
										// comes after one second, then one every second.
										if (timer != null) {
											timer.schedule(new MyTimerTask(),
													1000, 1000);
										}
									}
								}, 1500);
							}

						});

					}
				});
			}
		});

		// Each row's listener records its key, marks the local player as answered and hands its
		// own text, row and left-side icons to showAnswerResult, which disables all four rows so a
		// second tap cannot count.
		rl_answer1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myClickAnswer = "answer1";
				myHaveAnswer = true;
				showAnswerResult(tv_answer1, rl_answer1, iv_answer1right_left,
						iv_answer1wrong_left);
			}
		});
		rl_answer2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myClickAnswer = "answer2";
				myHaveAnswer = true;
				showAnswerResult(tv_answer2, rl_answer2, iv_answer2right_left,
						iv_answer2wrong_left);
			}
		});
		rl_answer3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myClickAnswer = "answer3";
				myHaveAnswer = true;
				showAnswerResult(tv_answer3, rl_answer3, iv_answer3right_left,
						iv_answer3wrong_left);
			}
		});
		rl_answer4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myClickAnswer = "answer4";
				myHaveAnswer = true;
				showAnswerResult(tv_answer4, rl_answer4, iv_answer4right_left,
						iv_answer4wrong_left);
			}
		});
	}

	/**
	 * Increments title_num, clears both players' answers, flags and per-question scores, and plays
	 * the numbered banner. Only 2 to 5 have banners, and ToNext calls this only while title_num is
	 * below 5, so title_num never passes 5.
	 */
	private void showNextQuestion() {
		title_num++;
		my_increatescore = 0;
		enermy_increatescore = 0;
		myClickAnswer = "";
		mEnermyAnswer = "";
		myHaveAnswer = false;
		enermyHaveAnswer = false;
		switch (title_num) {
		case 2:
			NextQuestion(R.drawable.second_question);
			break;
		case 3:
			NextQuestion(R.drawable.third_question);
			break;
		case 4:
			NextQuestion(R.drawable.fourth_question);
			break;
		case 5:
			NextQuestion(R.drawable.fifth_question);
			break;
		}
	}

	/**
	 * Shows the banner for one second, then the question, then after 1.5 s the four answers with
	 * all rows visible again and a new Timer whose first tick comes one second later.
	 */
	private void NextQuestion(int nextquestion) {
		iv_questemnum.setBackgroundResource(nextquestion);
		iv_questemnum.setVisibility(View.VISIBLE);
		ObjectAnimator is_readygo_alpha = ObjectAnimator.ofFloat(iv_questemnum,
				"alpha", 1.0f, 0.99f);
		is_readygo_alpha.setDuration(1000);
		is_readygo_alpha.start();
		is_readygo_alpha.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				iv_questemnum.setVisibility(View.GONE);
				showQuestion();
				mNextHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						tv_answer1.setText(mTestList.get(title_num - 1).mAnswer.answer1);
						tv_answer2.setText(mTestList.get(title_num - 1).mAnswer.answer2);
						tv_answer3.setText(mTestList.get(title_num - 1).mAnswer.answer3);
						tv_answer4.setText(mTestList.get(title_num - 1).mAnswer.answer4);
						rl_answer1.setVisibility(View.VISIBLE);
						rl_answer2.setVisibility(View.VISIBLE);
						rl_answer3.setVisibility(View.VISIBLE);
						rl_answer4.setVisibility(View.VISIBLE);
						iv_star.setVisibility(View.GONE);
						// A new Timer is needed because the previous one was cancelled when the
						// last question was resolved, and a cancelled Timer rejects new tasks.
						timer = new Timer();
						timer.schedule(new MyTimerTask(), 1000, 1000);
						// Drops any other callbacks still pending on mNextHandler once the answers
						// are on screen.
						mNextHandler.removeCallbacksAndMessages(null);
					}
				}, 1500);
			}

		});
	}

	/**
	 * True when the tapped key equals the current question's rightAnswer key; with nothing tapped
	 * myClickAnswer is empty and only an empty rightAnswer would match.
	 */
	protected boolean isSelectRight() {
		String right_answer = mTestList.get(title_num - 1).mAnswer.rightAnswer;
		return TextUtils.equals(right_answer, myClickAnswer);
	}

	/**
	 * Timeout reveal, called when the countdown reaches 0. It covers three cases of the two
	 * answered flags: only the opponent answered (their pick in green or red, then the right
	 * answer), nobody answered (only the right answer), and only the local player answered (the
	 * right answer, then the local tap marks are cleared). Each case ends by re-enabling the rows,
	 * saving the round and calling ToNext; there is no branch for both having answered.
	 */
	private void showRightAndToNext() {
		//判断谁对，谁错
		mTime = mRoundProgressBar.getText();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		iv_star.setVisibility(View.VISIBLE);
		progress = 100;
		mRoundProgressBar.setProgress(100);
		mRoundProgressBar.setText("10");
		mRoundProgressBar.setTextColor(Color.parseColor("#2D82FE"));
		// No local tap exists in this branch, so initMyClickAnswerView is not called.
		if ((!myHaveAnswer) && (enermyHaveAnswer)) {
			//敌人选择一个答案后，敌人与超时的结果相同，都只显示正确的答案和敌人选择的答案
			if (enermyAnswerRight) {
				tv_answer_enermySelect.setTextColor(Color.parseColor("#33cd66"));
				iv_answerright_right_enermy.setVisibility(View.VISIBLE);
				enermyAnswer_Select.setVisibility(View.VISIBLE);
				ObjectAnimator is_Second_EnermyAnswer = ObjectAnimator
						.ofFloat(enermyAnswer_Select, "alpha", 1.0f, 0.99f);
				is_Second_EnermyAnswer.setDuration(1000);
				is_Second_EnermyAnswer.start();
				is_Second_EnermyAnswer
						.addListener(new AnimatorListenerAdapter() {
			
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								rl_answer1.setVisibility(View.INVISIBLE);
								rl_answer2.setVisibility(View.INVISIBLE);
								rl_answer3.setVisibility(View.INVISIBLE);
								rl_answer4.setVisibility(View.INVISIBLE);
			
								getRightAnswerView(title_num).setVisibility(
										View.VISIBLE);
								getRightAnswerTextView(title_num).setTextColor(
										Color.parseColor("#33cd66"));
			
								ObjectAnimator imageViewObjectAnimator = ObjectAnimator
										.ofFloat(getRightAnswerView(title_num),
												"alpha", 1.0f, 0.99f);
								imageViewObjectAnimator.setDuration(1000);
								imageViewObjectAnimator.start();
								imageViewObjectAnimator
										.addListener(new AnimatorListenerAdapter() {
			
											@Override
											public void onAnimationEnd(
													Animator animation) {
												super.onAnimationEnd(animation);
												tv_answer_enermySelect
														.setTextColor(Color
																.parseColor("#000000"));
												iv_answerright_right_enermy
														.setVisibility(View.INVISIBLE);
			
												enermyAnswer_Select
														.setVisibility(View.GONE);
												getRightAnswerView(title_num)
														.setVisibility(
																View.GONE);
												getRightAnswerTextView(
														title_num)
														.setTextColor(
																Color.parseColor("#000000"));
			
												rl_question
														.setVisibility(View.GONE);
												rl_answer1.setEnabled(true);
												rl_answer2.setEnabled(true);
												rl_answer3.setEnabled(true);
												rl_answer4.setEnabled(true);
												System.out.println("title_numtitle_num"
														+ title_num);
												saveResultData(title_num);
												ToNext();
											}
										});
							}
						});
			} else {
				// For a wrong opponent pick the red highlight is cleared at the end of the first
				// step, before the right row appears, so the two colours are never shown together.
				tv_answer_enermySelect.setTextColor(Color.parseColor("#f70100"));
				iv_answerwrong_right_enermy.setVisibility(View.VISIBLE);
				enermyAnswer_Select.setVisibility(View.VISIBLE);
				ObjectAnimator is_Second_EnermyAnswer = ObjectAnimator
						.ofFloat(enermyAnswer_Select, "alpha", 1.0f, 0.99f);
				is_Second_EnermyAnswer.setDuration(1000);
				is_Second_EnermyAnswer.start();
				is_Second_EnermyAnswer
						.addListener(new AnimatorListenerAdapter() {
			
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								tv_answer_enermySelect.setTextColor(Color
										.parseColor("#000000"));
								iv_answerwrong_right_enermy
										.setVisibility(View.INVISIBLE);
			
								enermyAnswer_Select.setVisibility(View.GONE);
								rl_answer1.setVisibility(View.INVISIBLE);
								rl_answer2.setVisibility(View.INVISIBLE);
								rl_answer3.setVisibility(View.INVISIBLE);
								rl_answer4.setVisibility(View.INVISIBLE);
			
								getRightAnswerView(title_num).setVisibility(
										View.VISIBLE);
								getRightAnswerTextView(title_num).setTextColor(
										Color.parseColor("#33cd66"));
			
								ObjectAnimator errorObjectAnimator = ObjectAnimator
										.ofFloat(getRightAnswerView(title_num),
												"alpha", 1.0f, 0.99f);
								errorObjectAnimator.setDuration(1000);
								errorObjectAnimator.start();
								errorObjectAnimator
										.addListener(new AnimatorListenerAdapter() {
			
											@Override
											public void onAnimationEnd(
													Animator animation) {
												super.onAnimationEnd(animation);
												getRightAnswerView(title_num)
														.setVisibility(
																View.GONE);
												getRightAnswerTextView(
														title_num)
														.setTextColor(
																Color.parseColor("#000000"));
			
												rl_question
														.setVisibility(View.GONE);
												rl_answer1.setEnabled(true);
												rl_answer2.setEnabled(true);
												rl_answer3.setEnabled(true);
												rl_answer4.setEnabled(true);
												System.out.println("title_numtitle_num"
														+ title_num);
												saveResultData(title_num);
												ToNext();
											}
										});
							}
						});
			}
		}

		// Nobody answered: only the right answer row and its text are touched, since no opponent
		// pick exists to show.
		if (!myHaveAnswer && !enermyHaveAnswer) {
			rl_answer1.setVisibility(View.INVISIBLE);
			rl_answer2.setVisibility(View.INVISIBLE);
			rl_answer3.setVisibility(View.INVISIBLE);
			rl_answer4.setVisibility(View.INVISIBLE);

			getRightAnswerView(title_num).setVisibility(View.VISIBLE);
			getRightAnswerTextView(title_num).setTextColor(
					Color.parseColor("#33cd66"));
			
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getRightAnswerView(title_num),
							"alpha", 1.0f, 0.99f);
			objectAnimator.setDuration(1000);
			objectAnimator.start();
			objectAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					
					getRightAnswerView(title_num).setVisibility(View.GONE);
					getRightAnswerTextView(title_num).setTextColor(
							Color.parseColor("#000000"));

					rl_question.setVisibility(View.GONE);
					rl_answer1.setEnabled(true);
					rl_answer2.setEnabled(true);
					rl_answer3.setEnabled(true);
					rl_answer4.setEnabled(true);
					System.out.println("title_numtitle_num" + title_num);
					saveResultData(title_num);
					ToNext();
				}
			});
		}

		// The local player answered but the opponent did not, so the timer kept running until now;
		// the points were already added in showAnswerResult, and this only shows the right answer
		// before moving on.
		if (myHaveAnswer && !enermyHaveAnswer) {
			rl_answer1.setVisibility(View.INVISIBLE);
			rl_answer2.setVisibility(View.INVISIBLE);
			rl_answer3.setVisibility(View.INVISIBLE);
			rl_answer4.setVisibility(View.INVISIBLE);

			getRightAnswerView(title_num).setVisibility(View.VISIBLE);
			getRightAnswerTextView(title_num).setTextColor(
					Color.parseColor("#33cd66"));
			
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getRightAnswerView(title_num),
							"alpha", 1.0f, 0.99f);
			objectAnimator.setDuration(1000);
			objectAnimator.start();
			objectAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					getRightAnswerView(title_num).setVisibility(View.GONE);
					getRightAnswerTextView(title_num).setTextColor(
							Color.parseColor("#000000"));

					// The tapped row still shows its tick or cross from showAnswerResult, so it is
					// cleared here.
					initMyClickAnswerView();

					rl_question.setVisibility(View.GONE);
					rl_answer1.setEnabled(true);
					rl_answer2.setEnabled(true);
					rl_answer3.setEnabled(true);
					rl_answer4.setEnabled(true);
					System.out.println("title_numtitle_num" + title_num);
					saveResultData(title_num);
					ToNext();
				}
			});
		}
	}

	/**
	 * Returns the tapped row's text to black and hides both of its left-side icons; with
	 * myClickAnswer empty nothing changes.
	 */
	private void initMyClickAnswerView() {
		if (TextUtils.equals(myClickAnswer, "answer1")) {
			tv_answer1.setTextColor(Color.parseColor("#000000"));
			iv_answer1right_left.setVisibility(View.GONE);
			iv_answer1wrong_left.setVisibility(View.GONE);
		} else if (TextUtils.equals(myClickAnswer, "answer2")) {
			tv_answer2.setTextColor(Color.parseColor("#000000"));
			iv_answer2right_left.setVisibility(View.GONE);
			iv_answer2wrong_left.setVisibility(View.GONE);
		} else if (TextUtils.equals(myClickAnswer, "answer3")) {
			tv_answer3.setTextColor(Color.parseColor("#000000"));
			iv_answer3right_left.setVisibility(View.GONE);
			iv_answer3wrong_left.setVisibility(View.GONE);
		} else if (TextUtils.equals(myClickAnswer, "answer4")) {
			tv_answer4.setTextColor(Color.parseColor("#000000"));
			iv_answer4right_left.setVisibility(View.GONE);
			iv_answer4wrong_left.setVisibility(View.GONE);
		}
	}

	/**
	 * Reveal used right after a wrong local answer: if the opponent has not answered yet it does
	 * nothing, and the question is resolved later by showResult or the timeout. tv_answer and
	 * iv_answerwrong_left are the tapped row's text and cross, cleared at the end in place of
	 * initMyClickAnswerView.
	 */
	private void showRightAndToNext(final TextView tv_answer,
			final ImageView iv_answerwrong_left) {
		if (enermyHaveAnswer) {
			//判断谁对，谁错
			mTime = mRoundProgressBar.getText();
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			iv_star.setVisibility(View.VISIBLE);
			progress = 100;
			mRoundProgressBar.setProgress(100);
			mRoundProgressBar.setText("10");
			mRoundProgressBar.setTextColor(Color.parseColor("#2D82FE"));
			//敌人选择一个答案后，敌人与超时的结果相同，都只显示正确的答案和敌人选择的答案
			if (enermyAnswerRight) {
				tv_answer_enermySelect.setTextColor(Color
						.parseColor("#33cd66"));
				iv_answerright_right_enermy
						.setVisibility(View.VISIBLE);
				enermyAnswer_Select.setVisibility(View.VISIBLE);
				ObjectAnimator is_Second_EnermyAnswer = ObjectAnimator
						.ofFloat(enermyAnswer_Select, "alpha", 1.0f,
								0.99f);
				is_Second_EnermyAnswer.setDuration(1000);
				is_Second_EnermyAnswer.start();
				is_Second_EnermyAnswer
						.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(
									Animator animation) {
								super.onAnimationEnd(animation);
								rl_answer1
										.setVisibility(View.INVISIBLE);
								rl_answer2
										.setVisibility(View.INVISIBLE);
								rl_answer3
										.setVisibility(View.INVISIBLE);
								rl_answer4
										.setVisibility(View.INVISIBLE);

								getRightAnswerView(title_num)
										.setVisibility(View.VISIBLE);
								getRightAnswerTextView(title_num)
										.setTextColor(
												Color.parseColor("#33cd66"));

								ObjectAnimator imageViewObjectAnimator = ObjectAnimator
										.ofFloat(getRightAnswerView(title_num),
												"alpha", 1.0f, 0.99f);
								imageViewObjectAnimator
										.setDuration(1000);
								imageViewObjectAnimator.start();
								imageViewObjectAnimator
										.addListener(new AnimatorListenerAdapter() {

											@Override
											public void onAnimationEnd(
													Animator animation) {
												super.onAnimationEnd(animation);
												tv_answer_enermySelect
														.setTextColor(Color
																.parseColor("#000000"));
												iv_answerright_right_enermy
														.setVisibility(View.INVISIBLE);

												enermyAnswer_Select
														.setVisibility(View.GONE);
												tv_answer
														.setTextColor(Color
																.parseColor("#000000"));
												iv_answerwrong_left
														.setVisibility(View.GONE);

												getRightAnswerView(title_num)
														.setVisibility(
																View.GONE);
												getRightAnswerTextView(
														title_num)
														.setTextColor(
																Color.parseColor("#000000"));

												rl_question
														.setVisibility(View.GONE);
												rl_answer1
														.setEnabled(true);
												rl_answer2
														.setEnabled(true);
												rl_answer3
														.setEnabled(true);
												rl_answer4
														.setEnabled(true);
												System.out
														.println("title_numtitle_num"
																+ title_num);
												saveResultData(title_num);
												ToNext();
											}
										});
							}
						});
			} else {
				tv_answer_enermySelect.setTextColor(Color
						.parseColor("#f70100"));
				iv_answerwrong_right_enermy
						.setVisibility(View.VISIBLE);
				enermyAnswer_Select.setVisibility(View.VISIBLE);
				ObjectAnimator is_Second_EnermyAnswer = ObjectAnimator
						.ofFloat(enermyAnswer_Select, "alpha", 1.0f,
								0.99f);
				is_Second_EnermyAnswer.setDuration(1000);
				is_Second_EnermyAnswer.start();
				is_Second_EnermyAnswer
						.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(
									Animator animation) {
								super.onAnimationEnd(animation);
								tv_answer_enermySelect.setTextColor(Color
										.parseColor("#000000"));
								iv_answerwrong_right_enermy
										.setVisibility(View.INVISIBLE);

								enermyAnswer_Select.setVisibility(View.GONE);
								rl_answer1
										.setVisibility(View.INVISIBLE);
								rl_answer2
										.setVisibility(View.INVISIBLE);
								rl_answer3
										.setVisibility(View.INVISIBLE);
								rl_answer4
										.setVisibility(View.INVISIBLE);

								getRightAnswerView(title_num)
										.setVisibility(View.VISIBLE);
								getRightAnswerTextView(title_num)
										.setTextColor(
												Color.parseColor("#33cd66"));

								ObjectAnimator errorObjectAnimator = ObjectAnimator
										.ofFloat(getRightAnswerView(title_num),
												"alpha", 1.0f, 0.99f);
								errorObjectAnimator.setDuration(1000);
								errorObjectAnimator.start();
								errorObjectAnimator
										.addListener(new AnimatorListenerAdapter() {

											@Override
											public void onAnimationEnd(
													Animator animation) {
												super.onAnimationEnd(animation);
												tv_answer
														.setTextColor(Color
																.parseColor("#000000"));
												iv_answerwrong_left
														.setVisibility(View.GONE);

												getRightAnswerView(title_num)
														.setVisibility(
																View.GONE);
												getRightAnswerTextView(
														title_num)
														.setTextColor(
																Color.parseColor("#000000"));

												rl_question
														.setVisibility(View.GONE);
												rl_answer1
														.setEnabled(true);
												rl_answer2
														.setEnabled(true);
												rl_answer3
														.setEnabled(true);
												rl_answer4
														.setEnabled(true);
												System.out
														.println("title_numtitle_num"
																+ title_num);
												saveResultData(title_num);
												ToNext();
											}
										});
							}
						});
			}
		}
	}

	/**
	 * Shows the current question in the picture layout, loading questionPicUrl with the avatar
	 * options, or in the text-only layout when questionPicUrl is empty.
	 */
	private void showQuestion() {
		// 设置当前题目
		rl_question.setVisibility(View.VISIBLE);
		
		// 题目有图
		if (!TextUtils.isEmpty(mTestList.get(title_num - 1).questionPicUrl)) {
			rl_question_pic.setVisibility(View.VISIBLE);
			rl_question_nopic.setVisibility(View.GONE);
			tv_question_pic.setText(mTestList.get(title_num - 1).question);
			try {
				ImageLoader.getInstance()
						.displayImage(
								mTestList.get(title_num - 1).questionPicUrl,
								iv_questionpic, mOptions);
			} catch (OutOfMemoryError e) {
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("",
						iv_questionpic, mOptions);
			}

		} else {//题目无图
			rl_question_pic.setVisibility(View.GONE);
			rl_question_nopic.setVisibility(View.VISIBLE);
			tv_question_nopic.setText(mTestList.get(title_num - 1).question);
		}
	}

	/**
	 * Handles a tap: sends the answer packet, disables all rows and marks the tapped row. A right
	 * pick adds points and moves the local bar; a wrong pick flashes the red overlay. If the
	 * opponent has already answered, the reveal starts at once, inline for a right pick and
	 * through showRightAndToNext for a wrong one; otherwise the question stays open until the
	 * opponent's packet or the timeout.
	 */
	private void showAnswerResult(final TextView tv_answer,
			final RelativeLayout rl_answer,
			final ImageView iv_answerright_left, ImageView iv_answerwrong_left) {
		System.out.println("showAnswerResult" + title_num);
		if (isSelectRight()) {
			// Dash-separated packet: "data", own id, duel id, opponent id, test id, question
			// number, answer key, 1 for right, then the remaining seconds; question 2 answered
			// "answer3" correctly with 7 s left ends in "-2-answer3-1-7".
			mData = "data-" + mMyID + "-" + mPK_id + "-" + mEnermyID + "-"
					+ mTestList.get(title_num - 1).testID + "-" + title_num
					+ "-" + myClickAnswer + "-1-"
					+ mRoundProgressBar.getText();
			if (socket != null) {
				socket.send(mData);
			}
			
			// Disabling the rows right after sending stops a second tap from sending another
			// packet for the same question.
			rl_answer1.setEnabled(false);
			rl_answer2.setEnabled(false);
			rl_answer3.setEnabled(false);
			rl_answer4.setEnabled(false);
			tv_answer.setTextColor(Color.parseColor("#33cd66"));
			iv_answerright_left.setVisibility(View.VISIBLE);// right answer tick

			// 剩余秒数越多得分越高，第5题双倍
			if (title_num != 5) {
				// Example: 7 s left gives 7 * 10 + 100 = 170, or 340 on question five; a tap
				// before the first tick reads "10" and gives 200.
				my_increatescore = Integer.parseInt(mRoundProgressBar.getText()) * 10 + 100;
			} else {
				my_increatescore = (Integer.parseInt(mRoundProgressBar.getText()) * 10 + 100) * 2;
			}

			// The bar value rises at once, but mMyTotalScore only changes in the star animation's
			// end listener below.
			my_vetical_progress_old = my_vetical_progress;
			my_vetical_progress = my_vetical_progress_old + my_increatescore;

			iv_rightflag.setVisibility(View.VISIBLE);
			ObjectAnimator obj_scalex = ObjectAnimator.ofFloat(iv_rightflag, "scaleX", 2.0f, 1.0f);
			ObjectAnimator obj_scaley = ObjectAnimator.ofFloat(iv_rightflag, "scaleY", 2.0f, 1.0f);
			ObjectAnimator obj_alpha = ObjectAnimator.ofFloat(iv_rightflag,
					"alpha", 0.0f, 1.0f);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(500);
			animatorSet.playTogether(obj_scalex, obj_scaley, obj_alpha);
			animatorSet.start();

			// Same offset formula as the opponent's bar: 170 points on a bar with max 1000 and
			// height 400 px gives (1000 - 170) / 1000 * 400 = 332 px.
			float Y = (float) (pb_vertical_left.getMax() - my_vetical_progress)
					/ pb_vertical_left.getMax() * pb_vertical_left.getHeight();
			iv_starleft.setVisibility(View.VISIBLE);
			ObjectAnimator ObjectAnimator_Y = ObjectAnimator.ofFloat(
					iv_starleft, "translationY", Y);
			ObjectAnimator_Y.setDuration(500);
			ObjectAnimator_Y.start();
			ObjectAnimator_Y.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					
					android.animation.ObjectAnimator myAnimatorPb = android.animation.ObjectAnimator.ofInt(pb_vertical_left,"progress",my_vetical_progress_old, my_vetical_progress);
					myAnimatorPb.setDuration(500);
					myAnimatorPb.start();
					myAnimatorPb.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							iv_rightflag.setVisibility(View.GONE);
							iv_starleft.setVisibility(View.GONE);
							android.animation.ObjectAnimator ObjectAnimatori_star = android.animation.ObjectAnimator
									.ofFloat(iv_starleft, "translationY", 0f);
							ObjectAnimatori_star.setDuration(50);
							ObjectAnimatori_star.start();
						}
					});

					tv_myincreatescore.setVisibility(View.VISIBLE);
					tv_myincreatescore.setText("+" + my_increatescore);
					android.animation.ObjectAnimator alpha_tv_myincreatescore = android.animation.ObjectAnimator
							.ofFloat(tv_myincreatescore, "alpha", 0f, 1f, 0f);
					alpha_tv_myincreatescore
							.setInterpolator(new DecelerateInterpolator());
					alpha_tv_myincreatescore.setDuration(2000);
					alpha_tv_myincreatescore.start();
					mMyTotalScore += my_increatescore;
					tv_myscore.setText(mMyTotalScore + "");
				}
	
			});
			
			// The opponent answered first, so this tap closes the question and the reveal starts
			// now, with the countdown reset as in showResult.
			if (enermyHaveAnswer) {
				//判断谁对，谁错
				mTime = mRoundProgressBar.getText();
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				iv_star.setVisibility(View.VISIBLE);
				progress = 100;
				mRoundProgressBar.setProgress(100);
				mRoundProgressBar.setText("10");
				mRoundProgressBar.setTextColor(Color.parseColor("#2D82FE"));
				//敌人选择一个答案后，敌人与超时的结果相同，都只显示正确的答案和敌人选择的答案
				if (enermyAnswerRight) {
					tv_answer_enermySelect.setTextColor(Color
							.parseColor("#33cd66"));
					iv_answerright_right_enermy
							.setVisibility(View.VISIBLE);
					enermyAnswer_Select.setVisibility(View.VISIBLE);
					ObjectAnimator is_Second_EnermyAnswer = ObjectAnimator
							.ofFloat(enermyAnswer_Select, "alpha", 1.0f,
									0.99f);
					is_Second_EnermyAnswer.setDuration(1000);
					is_Second_EnermyAnswer.start();
					is_Second_EnermyAnswer
							.addListener(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(
										Animator animation) {
									super.onAnimationEnd(animation);
									rl_answer1
											.setVisibility(View.INVISIBLE);
									rl_answer2
											.setVisibility(View.INVISIBLE);
									rl_answer3
											.setVisibility(View.INVISIBLE);
									rl_answer4
											.setVisibility(View.INVISIBLE);

									getRightAnswerView(title_num)
											.setVisibility(View.VISIBLE);
									getRightAnswerTextView(title_num)
											.setTextColor(
													Color.parseColor("#33cd66"));

									// This pick is right, so rl_answer is the same row that
									// getRightAnswerView returns.
									ObjectAnimator imageViewObjectAnimator = ObjectAnimator
											.ofFloat(rl_answer,
													"alpha", 1.0f, 0.99f);
									imageViewObjectAnimator
											.setDuration(1000);
									imageViewObjectAnimator.start();
									imageViewObjectAnimator
											.addListener(new AnimatorListenerAdapter() {

												@Override
												public void onAnimationEnd(
														Animator animation) {
													super.onAnimationEnd(animation);
													tv_answer_enermySelect
															.setTextColor(Color
																	.parseColor("#000000"));
													iv_answerright_right_enermy
															.setVisibility(View.INVISIBLE);

													enermyAnswer_Select
															.setVisibility(View.GONE);
													
													// The tapped row is set GONE here; NextQuestion
													// makes all four rows VISIBLE again for the next
													// question.
													rl_answer
													.setVisibility(View.GONE);
													tv_answer
															.setTextColor(Color
																	.parseColor("#000000"));
													iv_answerright_left
															.setVisibility(View.GONE);

													getRightAnswerView(title_num)
															.setVisibility(
																	View.GONE);
													getRightAnswerTextView(
															title_num)
															.setTextColor(
																	Color.parseColor("#000000"));

													rl_question
															.setVisibility(View.GONE);
													rl_answer1
															.setEnabled(true);
													rl_answer2
															.setEnabled(true);
													rl_answer3
															.setEnabled(true);
													rl_answer4
															.setEnabled(true);
													System.out
															.println("title_numtitle_num"
																	+ title_num);
													saveResultData(title_num);
													ToNext();
												}
											});
								}
							});
				} else {
					tv_answer_enermySelect.setTextColor(Color
							.parseColor("#f70100"));
					iv_answerwrong_right_enermy
							.setVisibility(View.VISIBLE);
					enermyAnswer_Select.setVisibility(View.VISIBLE);
					ObjectAnimator is_Second_EnermyAnswer = ObjectAnimator
							.ofFloat(enermyAnswer_Select, "alpha", 1.0f,
									0.99f);
					is_Second_EnermyAnswer.setDuration(1000);
					is_Second_EnermyAnswer.start();
					is_Second_EnermyAnswer
							.addListener(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(
										Animator animation) {
									super.onAnimationEnd(animation);
									tv_answer_enermySelect.setTextColor(Color
											.parseColor("#000000"));
									iv_answerwrong_right_enermy
											.setVisibility(View.INVISIBLE);

									enermyAnswer_Select.setVisibility(View.GONE);
									rl_answer1
											.setVisibility(View.INVISIBLE);
									rl_answer2
											.setVisibility(View.INVISIBLE);
									rl_answer3
											.setVisibility(View.INVISIBLE);
									rl_answer4
											.setVisibility(View.INVISIBLE);

									getRightAnswerView(title_num)
											.setVisibility(View.VISIBLE);
									getRightAnswerTextView(title_num)
											.setTextColor(
													Color.parseColor("#33cd66"));

									ObjectAnimator errorObjectAnimator = ObjectAnimator
											.ofFloat(getRightAnswerView(title_num),
													"alpha", 1.0f, 0.99f);
									errorObjectAnimator.setDuration(1000);
									errorObjectAnimator.start();
									errorObjectAnimator
											.addListener(new AnimatorListenerAdapter() {

												@Override
												public void onAnimationEnd(
														Animator animation) {
													super.onAnimationEnd(animation);
													
													rl_answer
													.setVisibility(View.GONE);
													tv_answer
															.setTextColor(Color
																	.parseColor("#000000"));
													iv_answerright_left
															.setVisibility(View.GONE);

													getRightAnswerView(title_num)
															.setVisibility(
																	View.GONE);
													getRightAnswerTextView(
															title_num)
															.setTextColor(
																	Color.parseColor("#000000"));

													rl_question
															.setVisibility(View.GONE);
													rl_answer1
															.setEnabled(true);
													rl_answer2
															.setEnabled(true);
													rl_answer3
															.setEnabled(true);
													rl_answer4
															.setEnabled(true);
													System.out
															.println("title_numtitle_num"
																	+ title_num);
													saveResultData(title_num);
													ToNext();

												}
											});
								}
							});
				}
			}
			
		} else {
			// Same packet as for a right pick but with 0 in the result field, e.g.
			// "-2-answer1-0-7".
			mData = "data-" + mMyID + "-" + mPK_id + "-" + mEnermyID + "-"
					+ mTestList.get(title_num - 1).testID + "-" + title_num
					+ "-" + myClickAnswer + "-0-"
					+ mRoundProgressBar.getText();
			if (socket != null) {
				socket.send(mData);
			}

			rl_answer1.setEnabled(false);
			rl_answer2.setEnabled(false);
			rl_answer3.setEnabled(false);
			rl_answer4.setEnabled(false);
			// Wrong pick: no points and no bar movement, only the red text, the cross, the
			// flashing overlay and the wrong flag, which hides when the 800 ms flash ends.
			tv_answer.setTextColor(Color.parseColor("#f70100"));
			iv_answerwrong_left.setVisibility(View.VISIBLE);// wrong answer cross
			iv_red_erro_left.setVisibility(View.VISIBLE);
			iv_wrongflag.setVisibility(View.VISIBLE);
			ObjectAnimator obj_scalex = ObjectAnimator.ofFloat(iv_wrongflag,
					"scaleX", 2.0f, 1.0f);
			ObjectAnimator obj_scaley = ObjectAnimator.ofFloat(iv_wrongflag,
					"scaleY", 2.0f, 1.0f);
			ObjectAnimator obj_alpha = ObjectAnimator.ofFloat(iv_wrongflag,
					"alpha", 0f, 1.0f);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(500);
			animatorSet.playTogether(obj_scalex, obj_scaley, obj_alpha);
			animatorSet.start();

			ObjectAnimator ObjectAnimator = android.animation.ObjectAnimator
					.ofFloat(iv_red_erro_left, "alpha", 0f, 0.8f, 0.3f, 0.8f,
							0.3f, 0.8f, 0f);
			ObjectAnimator.setDuration(800);
			ObjectAnimator.start();
			ObjectAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					iv_wrongflag.setVisibility(View.GONE);
				}
			});
			// Starts the reveal only if the opponent already answered; otherwise showResult or the
			// timeout does it later.
			showRightAndToNext(tv_answer, iv_answerwrong_left);
		}
	}

	/**
	 * Row of the current correct answer, mapped from rightAnswer like the opponent's pick, with
	 * any unknown or empty key falling back to row four. The parameter shadows the field, and
	 * every caller passes title_num.
	 */
	private RelativeLayout getRightAnswerView(int title_num) {
		String right_answer = mTestList.get(title_num - 1).mAnswer.rightAnswer;
		System.out.println("title_num - 1" + (title_num - 1));
		return TextUtils.equals(right_answer, "answer1") ? rl_answer1
				: TextUtils.equals(right_answer, "answer2") ? rl_answer2
						: TextUtils.equals(right_answer, "answer3") ? rl_answer3
								: rl_answer4;
	}

	/**
	 * Text view of the correct answer, with the same mapping and the same fallback to the fourth
	 * row.
	 */
	protected TextView getRightAnswerTextView(int title_num) {
		String right_answer = mTestList.get(title_num - 1).mAnswer.rightAnswer;
		return TextUtils.equals(right_answer, "answer1") ? tv_answer1
				: TextUtils.equals(right_answer, "answer2") ? tv_answer2
						: TextUtils.equals(right_answer, "answer3") ? tv_answer3
								: tv_answer4;
	}

	/**
	 * One countdown tick per second. java.util.Timer runs it on its own background thread, so view
	 * updates are posted with runOnUiThread. At 0 it disables the rows, sends a timeout packet if
	 * the local player has not answered, and starts the timeout reveal.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			PKActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress -= 10;// 进度条数字
					mRoundProgressBar.setProgress(progress);
					// Integer division: progress 90 shows 9, and 30 shows 3, the point where the
					// text turns red.
					int time = progress / 10;
					mRoundProgressBar.setText("" + time);
					if (time <= 3) {
						mRoundProgressBar.setTextColor(Color
								.parseColor("#ff0000"));
					} else {
						mRoundProgressBar.setTextColor(Color
								.parseColor("#2D82FE"));
					}
					// Reached on the tenth tick, ten seconds after the timer was scheduled.
					if (time == 0) {
						rl_answer1.setEnabled(false);
						rl_answer2.setEnabled(false);
						rl_answer3.setEnabled(false);
						rl_answer4.setEnabled(false);
						if (!myHaveAnswer) {
							// Timeout packet: myClickAnswer is empty and the result field is left
							// empty, so on question 3 the tail reads "-3---0".
							mData = "data-" + mMyID + "-" + mPK_id + "-"
									+ mEnermyID + "-"
									+ mTestList.get(title_num - 1).testID
									+ "-" + title_num + "-" + myClickAnswer
									+ "--" + mRoundProgressBar.getText();
							if (socket != null) {
								socket.send(mData);
							}
						}
						// A timed-out question is saved with time "0".
						mTime = "0";
						showRightAndToNext();
					}
					// The timeout branch above already reset progress to 100 and cleared the
					// timer, so this condition is false right after it.
					if (progress <= 0) {
						timer.cancel();
					}
				}
			});
		}
	}

	/**
	 * Holds the finished round details under "testdetails"; passed to the end screen as JSON text.
	 */
	private JSONObject resultObject;

	/**
	 * One JSON object per resolved question, in question order.
	 */
	private JSONArray jsonArrayTest;

	/**
	 * Appends a snapshot of the question just resolved: both players' profiles, the question and
	 * its answers, both picks, the time, both totals, bar values and per-question scores. It must
	 * run before ToNext, which changes title_num and clears those fields. After question five the
	 * array is attached to resultObject; that check reads the title_num field rather than the
	 * parameter, and callers pass the same value.
	 */
	private void saveResultData(int mTitle_Num) {
		JSONObject testObject = new JSONObject();
		try {
			testObject.put("my_nickname", mMyName);
			testObject.put("my_level", mMyLevel);
			testObject.put("my_img", mMyIconUrl);
			testObject.put("target_nickname", mEnermyName);
			testObject.put("target_level", mEnermyLevel);
			testObject.put("target_img", mEnermyIconUrl);
			testObject.put("test_title", mTestList.get(mTitle_Num - 1).question);
			testObject.put("test_url",
					mTestList.get(mTitle_Num - 1).questionPicUrl);
			testObject
					.put("answer1", mTestList.get(mTitle_Num - 1).mAnswer.answer1);
			testObject
					.put("answer2", mTestList.get(mTitle_Num - 1).mAnswer.answer2);
			testObject
					.put("answer3", mTestList.get(mTitle_Num - 1).mAnswer.answer3);
			testObject
					.put("answer4", mTestList.get(mTitle_Num - 1).mAnswer.answer4);
			testObject.put("right_answer",
					mTestList.get(mTitle_Num - 1).mAnswer.rightAnswer);
			testObject.put("my_answer", myClickAnswer);
			testObject.put("time", mTime);
			testObject.put("my_score", mMyTotalScore);
			testObject.put("my_progress", my_vetical_progress);
			testObject.put("target_answer", mEnermyAnswer);
			testObject.put("target_score", mEnermyTotalScore);
			testObject.put("target_progress", enermy_vetical_progress);
			testObject.put("my_currentscore", my_increatescore);
			testObject.put("target_currentscore", enermy_increatescore);
			jsonArrayTest.put(testObject);
			if (title_num == 5) {
				resultObject.put("testdetails", jsonArrayTest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class Test {
		public String testNum = "";
		public String testID = "";
		public String question = "";
		public String questionPicUrl = "";
		public Answer mAnswer = new Answer();
	}

	public class Answer {
		public String answer1 = "";
		public String answer2 = "";
		public String answer3 = "";
		public String answer4 = "";
		public String rightAnswer = "";
		public String myAnswer = "";
		public String enermyAnswer = "";
	}

	/**
	 * Exit confirmation with a custom layout: tv_exit stops the countdown and finishes the
	 * activity, tv_cancel only dismisses. Each call builds a new dialog and replaces exitDialog.
	 */
	protected void showExitDialog() {
		exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.show();
		exitDialog.getWindow().setContentView(R.layout.dialog_exit);
		exitDialog.getWindow().findViewById(R.id.tv_exit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}
						finish();
					}
				});
		exitDialog.getWindow().findViewById(R.id.tv_cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});
	}

	/**
	 * Set by finish; it suppresses the reconnect dialog on later disconnects and stops ToNext from
	 * opening the end screen.
	 */
	private boolean isFinish = false;
	/**
	 * Last answer packet built for the socket.
	 */
	private String mData;

	/**
	 * Shows a dialog that Back and outside touches cannot close, with an icon turning once every
	 * 1.2 s without end; after 5 s it is replaced by a BrokenNetDialog that outside touches cannot
	 * dismiss.
	 */
	protected void showReconnectDialog() {
		final AlertDialog reconnectDialog;
		reconnectDialog = new AlertDialog.Builder(this).create();
		reconnectDialog.setCanceledOnTouchOutside(false);
		reconnectDialog.setCancelable(false);
		reconnectDialog.show();
		reconnectDialog.getWindow().setContentView(R.layout.dialog_reconnect);
		ImageView iv_loadingbar = (ImageView) reconnectDialog.getWindow().findViewById(R.id.iv_loadingbar);
		RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(1200);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		iv_loadingbar.setAnimation(mRotateAnimation);
		mRotateAnimation.start();
		Handler reconnectHandler = new Handler();
		reconnectHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				reconnectDialog.dismiss();
				BrokenNetDialog net  = new BrokenNetDialog(PKActivity.this, R.style.MyDialog);
				net.setCanceledOnTouchOutside(false);
				net.show();
			}
		}, 5000);
	}

	/**
	 * Back opens the exit dialog; only when that dialog exists and is showing does Back fall
	 * through to the default handling, which calls the overridden finish.
	 */
	@Override
	public void onBackPressed() {
		if (exitDialog != null) {
			if(exitDialog.isShowing()) {
				super.onBackPressed();
			} else {
				showExitDialog();
			}
		} else {
			showExitDialog();
		}
	}

	/**
	 * Builds the end screen's Intent from the final totals, both profiles, the experience value
	 * and the round JSON, then closes this activity. A total of 820 against 640 gives winner code
	 * "2" and ISHUODEXUEFEN "10"; any other outcome sends "0" for ISHUODEXUEFEN.
	 */
	private void ToPKEndActivity() {
		Intent intent = new Intent(this, YaoPKEndActivity.class);
		
		if (mMyTotalScore > mEnermyTotalScore) {
			isWinner = "2";
		} else if (mMyTotalScore < mEnermyTotalScore) {
			isWinner = "1";
		} else {
			isWinner = "0";
		}
		intent.putExtra(ISWINNER, isWinner);
		intent.putExtra(ISMYHEADIMG, mMyIconUrl);
		intent.putExtra(ISMYLEVEL, mMyLevel);
		intent.putExtra(ISMYADDRS, mMyAddrs);
		intent.putExtra(ISMYNAME, mMyName);
		intent.putExtra(ISOTHERHEADIMG, mEnermyIconUrl);
		intent.putExtra(ISOTHERLEVEL, mEnermyLevel);
		intent.putExtra(ISOTHERNAME, mEnermyName);
		intent.putExtra(ISOTHERADDRS, mEnermyAddrs);
		intent.putExtra(ISGAMESCORE, mMyTotalScore);

		intent.putExtra(ISONEDENGJINAME, "总等级");
		intent.putExtra(ISONEDENGJI, mMyLevel);
		intent.putExtra(ISONEDENGJISHU, mMyexp);
		if (isWinner.equals("2")) {
			intent.putExtra(ISHUODEXUEFEN, "10");
		} else {
			intent.putExtra(ISHUODEXUEFEN, "0");

		}
		System.out.println("resultObject" + resultObject);
		// resultObject travels as JSON text; before question five is saved it would be just "{}".
		intent.putExtra(ISROUNDDETAILS, resultObject + "");
		intent.putExtra(ISEXPDETAILS, mUserNameYaoPKStr);
		intent.putExtra(QUESTIONONE_ID, mQuestion_id);
		intent.putExtra(QUESTIONTWO_ID, mQuestiontwo_id);
		// finish runs after the end screen is started and also closes the socket and cancels the
		// timer.
		startActivity(intent);
		finish();
	}
	/**
	 * Sets isFinish and clears isBrokenNet, then cancels the timer, closes and drops the socket
	 * and empties each handler's queue, so no delayed intro step, next-question step or queued
	 * socket message runs afterwards. With isFinish set, a disconnect reported during teardown
	 * does not open the reconnect dialog.
	 */
	@Override
	public void finish() {
		isFinish = true;
		isBrokenNet = false;
		super.finish();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
		if (mHandler1 != null) {
			mHandler1.removeCallbacksAndMessages(null);
		}
		if (mHandler2 != null) {
			mHandler2.removeCallbacksAndMessages(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (mSocketHandler != null) {
			mSocketHandler.removeCallbacksAndMessages(null);
		}
		if (mNextHandler != null) {
			mNextHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Advances after a reveal: next question while title_num is below 5, otherwise the end screen
	 * unless the activity is finishing. A lost connection blocks both, leaving the duel on the
	 * question just resolved.
	 */
	private void ToNext() {
		if (!isBrokenNet) {
			if (title_num < 5) {
				showNextQuestion();
			} else {
				if (!isFinish) {
					ToPKEndActivity();
				}
			}
		}
	}
}
