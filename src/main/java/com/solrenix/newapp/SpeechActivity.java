/*
 * Runs one speaking exercise. It downloads a question description, lets the user record an answer
 * while holding a button, sends the recognized text to a server for scoring and then uploads the
 * recording itself. onCreate shows a loading layout and starts getMp3Info. Only that download's
 * success callback calls initLayout, so every view field except mArrowView stays null until the
 * download succeeds. A press on the start button builds a timestamped file name, passes it to
 * setParam and starts the recognizer. The last recognizer result triggers sendData, whose reply
 * feeds parseResultJson, setScoreProgress and sendFile in that order, and finish hands the points
 * gained back as the result code.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state lives in fields shared by the UI callbacks, recognizer callbacks, HTTP callbacks
 * and timer messages. mFilename in particular ties the recorder output path, the scoring request,
 * the last.wav copy and the file upload to the same recording.
 */
@SuppressLint("NewApi")
public class SpeechActivity extends NetworkActivity {
	/**
	 * Intent extra key that onCreate reads to get the question id stored in mCid.
	 */
	public static final String SPEECHID = "com.solrenix.app.SpeechActivity.id";
	/**
	 * Name of the preferences file whose "rulemark" entry records that the rules page was already
	 * opened once.
	 */
	public static final String RED_PRIVATE = "rulemarksp";
	private static String TAG = SpeechActivity.class.getSimpleName();
	/**
	 * Dialog shown when the make-demo text is tapped; a new instance is created on every tap.
	 */
	private ThinkChangeDialog mThinkChangeDialog;
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	public SharedPreferences mMarkSP;
	private SharedPreferences mSharedPreferences;
	private LinearLayout mVolProgressLayout;
	private RelativeLayout mScoreProgressLayout;
	private RelativeLayout mBannertextLayout;
	private RelativeLayout mDemoLayout;
	private RelativeLayout mDemoLayout1;
	private RelativeLayout mDemoClick;
	private TextView mScoreMaxView;
	private TextView mSpeechText;
	private TextView mMakeDemo;
	private TextView mDemoUserName;
	private ImageView mPlaySelf;
	private TextView mVolInfo;
	private TextView mVolLoading;
	private ImageView mStartSpeech;
	private ImageView mBannerPic;
	private ImageView mStartDemo;
	private ImageView mDemoIcon;
	private ImageView mScoreProgress;
	private ImageView mHighProgress;
	private TextView mBannerRedText;
	private TextView mBannerTextLeft;
	private TextView mBannerTextRight;
	private TextView mSocreHistory;
	private TextView mSocreNow;
	private TextView mRuleView;
	private TextView mbannertextleft1;
	private ProgressBar mVolProgressBar0;
	private ProgressBar mVolProgressBar1;
	private ProgressBar mVolProgressBar2;
	private ProgressBar mVolProgressBar3;
	private ProgressBar mVolProgressBar4;
	private ProgressBar mVolProgressBar5;
	private ProgressBar mVolProgressBar6;
	private ProgressBar mVolProgressBar7;
	private ProgressBar mVolProgressBar8;
	private ProgressBar mVolProgressBar9;
	private ProgressBar mVolProgressBar10;
	private ProgressBar mVolProgressBar11;
	private ProgressBar mVolProgressBar12;
	private ProgressBar mVolProgressBar13;
	private ProgressBar mVolProgressBar14;
	private ProgressBar mVolProgressBar15;
	private ProgressBar mVolProgressBar16;
	private ProgressBar mVolProgressBar17;
	private ProgressBar mVolProgressBar18;
	private ProgressBar mVolProgressBar19;
	private ProgressBar mVolProgressBar20;
	private ProgressBar mVolProgressBar21;
	private ProgressBar mVolProgressBar22;
	private ProgressBar mVolProgressBar23;
	private ProgressBar mVolProgressBar24;
	private ProgressBar mVolProgressBar25;
	private View mBannerLine1;
	private View mArrowView;
	private Timer mTimer;
	/**
	 * Return code of the last startListening call; any value other than ErrorCode.SUCCESS shows
	 * the network message.
	 */
	int ret = 0;
	/**
	 * Sum and count of volume readings of 5 or more during the current recording. sendData divides
	 * them to send an integer average, and both are reset on each button press.
	 */
	int mVolSum = 0;
	int mVolAmount = 0;
	private MediaPlayer mMyselfPlayer;
	private MediaPlayer mDemoPlayer;
	private AnimationDrawable mDemoAniDraw;
	private AnimationDrawable mSelfAniDraw;
	/**
	 * True while no self playback is running. It is cleared on tap and set back when playback
	 * completes or fails to start, so repeated taps do not start a second player.
	 */
	private Boolean mPlaySelfMark = true;
	/**
	 * The same guard for demo playback; sendFile also checks it before releasing mDemoPlayer.
	 */
	private Boolean mPlayDemoMark = true;
	/**
	 * Base name of the current recording, the timestamp and user joined by an underscore, without
	 * extension; it is set on each press before setParam.
	 */
	private String mFilename;
	private String mSocreInfo;
	/**
	 * mScore and mHistoryHight come from the last scoring reply, and mScoreMax from the question
	 * JSON. mScoreMax is the full scale of the gauge, so both needle angles and the counter are
	 * fractions of it.
	 */
	private int mScore = 0;
	/**
	 * State of the animated score counter: the step added on each timer tick and the running
	 * value, which stops at mScore.
	 */
	private float mScoreNowProgressAdd = 0;
	private float mScoreNowProgress = 0;
	private int mHistoryHight = 0;
	private int mScoreHight = 0;
	private int mScoreMax = 0;
	private String mPicUrl = "";
	private String mDemoUrl = "";
	private String demo_name = "";
	/**
	 * Question id. onCreate replaces this default with the intent extra, which is null when the
	 * extra is absent.
	 */
	private String mCid = "3490";
	private String mUserName = "";
	private String mVersion = "";
	// 云端听写结果
	private String mResult = "";
	/**
	 * Only ever assigned the cloud engine; setParam passes it to the recognizer.
	 */
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	/**
	 * Flags from the scoring reply, kept as strings. "1" in mIs_Finish selects the large medal
	 * dialog; otherwise "1" in mDe_Quan selects the small one. The URL and word fields below are
	 * passed to those dialogs.
	 */
	private String mDe_Quan = "0";
	private String mQuan_Url = "";
	private String mQuan_Word = "";
	private String mIs_Finish = "0";
	private String mJich_Url = "";
	private String mJich_Word = "";
	private String mInfoUrl = "";
	private boolean mAllFinish = false;
	private HttpHandler mBnnerPicHandler;
	private HttpHandler mDemoHandler;
	private HttpHandler mGetInfoHandler;

	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptions1;
	/**
	 * Static, so the value outlives this activity instance. It is only written when the question
	 * JSON has a "right" key and otherwise keeps what an earlier instance stored. True means the
	 * right-hand text contains a full-width underscore, and it selects mDemoLayout1 over
	 * mDemoLayout.
	 */
	private static boolean containsflag = false;

	Handler mVolHandler = new Handler();
	/**
	 * Blinks mVolLoading by toggling its visibility and reposting itself every 200 ms. initLayout
	 * starts it, and only onDestroy stops it.
	 */
	Runnable mVolRunnable = new Runnable() {
		@Override
		public void run() {
			if (mVolLoading.getVisibility() == View.VISIBLE) {
				mVolLoading.setVisibility(View.INVISIBLE);
			} else {
				mVolLoading.setVisibility(View.VISIBLE);
			}
			mVolHandler.postDelayed(mVolRunnable, 200);
		}
	};

	/**
	 * Builds only the loading screen; the real layout is inflated later by the download callback.
	 * The recognizer is created after SpeechUtility is registered. mCid and mUserName must be set
	 * before getMp3Info because both go into its query and its cache file name.
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speech_loading);
		// getMp3Info hides this dialog on failure, after the banner image loads or fails, or
		// straight away when there is no banner URL.
		LoadingDialog.newInstance(this).show(true, true);
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		SpeechUtility.createUtility(getApplicationContext(), SpeechConstant.APPID + "=" + "YOUR_IFLYTEK_APPID");
		mIat = SpeechRecognizer.createRecognizer(SpeechActivity.this, mInitListener);
		mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
		mEngineType = SpeechConstant.TYPE_CLOUD;
		Intent i = getIntent();
		mCid = i.getStringExtra(SpeechActivity.SPEECHID);
		SharedPreferences userinfo = getApplication().getSharedPreferences("userid", Activity.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;
		// mOptions caches the banner image. mOptions1 adds placeholder images for the demo user's
		// photo: one while loading, one for an empty URI and one on failure.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptions1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// 后退功能
		mArrowView = this.findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If this download fails, the loading dialog is hidden and the loading layout stays.
		getMp3Info();
		MobclickAgent.onEvent(this, "startSpeak");
	}

	/**
	 * Replaces the loading layout with the exercise layout and binds every view, so it must run
	 * before parseMp3InfoJson writes to those views. It attaches listeners for demo playback, self
	 * playback and the press-to-talk button. It also runs the banner entrance animations, opens
	 * the rules page on the first visit and removes the previous last.wav.
	 */
	private void initLayout() {
		setContentView(R.layout.activity_speech);
		// setContentView discarded the views of the loading layout, so the back arrow is looked up
		// and wired again.
		mArrowView = this.findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDemoUserName = (TextView) findViewById(R.id.demouser);
		mDemoLayout = (RelativeLayout) findViewById(R.id.demolayout);
		mDemoLayout1 = (RelativeLayout) findViewById(R.id.demolayout1);
		mDemoClick = (RelativeLayout) findViewById(R.id.democlick);
		mDemoIcon = (ImageView) findViewById(R.id.demoicon);
		mStartDemo = (ImageView) findViewById(R.id.startdemo);
		mMakeDemo = (TextView) findViewById(R.id.makedemo);
		mMakeDemo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "clickMakeDemo");
				showThinkChangeDialog(false, "如何成为示范", "获得满分后即有机会被挑选成为示范，并有额外1,000学分奖励。加油哦！", "", "知道了", R.drawable.speechsl);
			}
		});
		mDemoClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "clickPlayDemo");
				// Plays the cached demo file speech_<cid>.wav that startDownloadDemo writes. The
				// start button is disabled while it plays, so recording and demo playback do not
				// overlap. Completion and a failed start both restore the button and the flag.
				if (mPlayDemoMark) {
					try {
						mPlayDemoMark = false;
						String path = getApplicationContext().getFilesDir().getAbsolutePath();
						if (mDemoPlayer != null)
							mDemoPlayer.release();
						mDemoPlayer = new MediaPlayer();
						mDemoPlayer.setDataSource(
								String.valueOf(path) + "/msc/" + "speech_" + String.valueOf(mCid) + ".wav");
						mStartSpeech.setEnabled(false);
						mDemoPlayer.prepare();
						mDemoPlayer.start();
						mStartDemo.setBackgroundResource(R.anim.demovol);
						mDemoAniDraw = (AnimationDrawable) mStartDemo.getBackground();
						mDemoAniDraw.start();
						mDemoPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mPlayDemoMark = true;
								mp.release();
								mDemoAniDraw.stop();
								mStartSpeech.setEnabled(true);
								mStartDemo.setBackgroundDrawable(getResources().getDrawable(R.drawable.demovol3));
							}
						});
					} catch (Exception e) {
						mPlayDemoMark = true;
						mStartSpeech.setEnabled(true);
					}
				}
			}
		});
		mPlaySelf = (ImageView) findViewById(R.id.playself);
		mPlaySelf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays last.wav, the copy saveLast makes of the most recent recognized recording.
				// When the file is absent, for example after deleteLastRecording, setting up the
				// player throws and the catch only resets the flag.
				if (mPlaySelfMark) {
					try {
						mPlaySelfMark = false;
						String path = getApplicationContext().getFilesDir().getAbsolutePath();
						if (mMyselfPlayer != null)
							mMyselfPlayer.release();
						mMyselfPlayer = new MediaPlayer();
						mMyselfPlayer.setDataSource(String.valueOf(path) + "/msc/" + "last.wav");
						mMyselfPlayer.prepare();
						mMyselfPlayer.start();
						mPlaySelf.setBackgroundResource(R.anim.volcenter);
						mSelfAniDraw = (AnimationDrawable) mPlaySelf.getBackground();
						mSelfAniDraw.start();
						mMyselfPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mPlaySelfMark = true;
								mSelfAniDraw.stop();
								mPlaySelf.setBackgroundDrawable(getResources().getDrawable(R.drawable.volcenter3));
							}
						});
					} catch (Exception e) {
						mPlaySelfMark = true;
					}
				}
			}
		});

		mVolInfo = (TextView) findViewById(R.id.volinfo);
		mVolLoading = (TextView) findViewById(R.id.volloading);
		mBannerPic = (ImageView) findViewById(R.id.bannerpic);
		mBannerRedText = (TextView) findViewById(R.id.bannerredtext);
		mBannerTextLeft = (TextView) findViewById(R.id.bannertextleft);
		mbannertextleft1 = (TextView) findViewById(R.id.bannertextleft1);
		mBannertextLayout = (RelativeLayout) findViewById(R.id.bannertextlayout);
		// The left banner block slides in from 1.3 of its own width to the right, and the right
		// text from 1.3 widths to the left. Each waits 500 ms, moves for 1000 ms and stays at its
		// end position.
		TranslateAnimation translateIn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.3f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		translateIn1.setDuration(1000);
		translateIn1.setStartOffset(500);
		translateIn1.setFillAfter(true);
		mBannertextLayout.startAnimation(translateIn1);
		mBannerTextRight = (TextView) findViewById(R.id.bannertextright);
		TranslateAnimation translateIn2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.3f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		translateIn2.setDuration(1000);
		translateIn2.setStartOffset(500);
		translateIn2.setFillAfter(true);
		mBannerTextRight.startAnimation(translateIn2);
		mBannerLine1 = this.findViewById(R.id.bannerline);
		// The divider grows from 10% to full size around its centre over 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		mBannerLine1.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		mVolProgressLayout = (LinearLayout) findViewById(R.id.volprogresslayout);
		mScoreProgressLayout = (RelativeLayout) findViewById(R.id.scoreprogresslayout);
		mVolProgressBar0 = (ProgressBar) findViewById(R.id.volumeProgressBar0);
		mVolProgressBar1 = (ProgressBar) findViewById(R.id.volumeProgressBar1);
		mVolProgressBar2 = (ProgressBar) findViewById(R.id.volumeProgressBar2);
		mVolProgressBar3 = (ProgressBar) findViewById(R.id.volumeProgressBar3);
		mVolProgressBar4 = (ProgressBar) findViewById(R.id.volumeProgressBar4);
		mVolProgressBar5 = (ProgressBar) findViewById(R.id.volumeProgressBar5);
		mVolProgressBar6 = (ProgressBar) findViewById(R.id.volumeProgressBar6);
		mVolProgressBar7 = (ProgressBar) findViewById(R.id.volumeProgressBar7);
		mVolProgressBar8 = (ProgressBar) findViewById(R.id.volumeProgressBar8);
		mVolProgressBar9 = (ProgressBar) findViewById(R.id.volumeProgressBar9);
		mVolProgressBar10 = (ProgressBar) findViewById(R.id.volumeProgressBar10);
		mVolProgressBar11 = (ProgressBar) findViewById(R.id.volumeProgressBar11);
		mVolProgressBar12 = (ProgressBar) findViewById(R.id.volumeProgressBar12);
		mVolProgressBar13 = (ProgressBar) findViewById(R.id.volumeProgressBar13);
		mVolProgressBar14 = (ProgressBar) findViewById(R.id.volumeProgressBar14);
		mVolProgressBar15 = (ProgressBar) findViewById(R.id.volumeProgressBar15);
		mVolProgressBar16 = (ProgressBar) findViewById(R.id.volumeProgressBar16);
		mVolProgressBar17 = (ProgressBar) findViewById(R.id.volumeProgressBar17);
		mVolProgressBar18 = (ProgressBar) findViewById(R.id.volumeProgressBar18);
		mVolProgressBar19 = (ProgressBar) findViewById(R.id.volumeProgressBar19);
		mVolProgressBar20 = (ProgressBar) findViewById(R.id.volumeProgressBar20);
		mVolProgressBar21 = (ProgressBar) findViewById(R.id.volumeProgressBar21);
		mVolProgressBar22 = (ProgressBar) findViewById(R.id.volumeProgressBar22);
		mVolProgressBar23 = (ProgressBar) findViewById(R.id.volumeProgressBar23);
		mVolProgressBar24 = (ProgressBar) findViewById(R.id.volumeProgressBar24);
		mVolProgressBar25 = (ProgressBar) findViewById(R.id.volumeProgressBar25);
		mScoreProgress = (ImageView) findViewById(R.id.scoreprogressbkg);
		mHighProgress = (ImageView) findViewById(R.id.highprogress);
		mSocreHistory = (TextView) findViewById(R.id.socrehistory);
		mSocreNow = (TextView) findViewById(R.id.socrenow);
		mScoreMaxView = (TextView) findViewById(R.id.scoremax);
		mSpeechText = (TextView) findViewById(R.id.speechtext);
		mStartSpeech = (ImageView) findViewById(R.id.startspeech);
		mStartSpeech.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, clears the previous partial results and volume totals, hides the gauge
				// and shows the volume bars. mFilename is set before setParam because the
				// recorder's output path is built from it. The playback buttons stay disabled
				// while recording.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mStartSpeech.setPressed(true);
					mSpeechText.setText("说完松开");
					mIatResults.clear();
					initializeProgress();
					mVolSum = 0;
					mVolAmount = 0;
					mScoreProgressLayout.setVisibility(View.INVISIBLE);
					mVolLoading.setText("");
					mStartSpeech.setClickable(true);
					mVolInfo.setAlpha(0);
					mVolProgressLayout.setVisibility(View.VISIBLE);
					mFilename = String.valueOf(getDate()) + "_" + mUserName;
					setParam();
					mDemoClick.setEnabled(false);
					mMakeDemo.setEnabled(false);
					mPlaySelf.setEnabled(false);
					ret = mIat.startListening(mRecognizerListener);
					// When startListening fails, the bars stay visible, the failure is logged with
					// its code, and the message fades in over 300 ms.
					if (ret != ErrorCode.SUCCESS) {
						mVolInfo.setAlpha(100);
						mVolInfo.setText("网络异常");
						MobclickAgent.onEvent(getApplicationContext(), "speechError", "startListening" + ret);
						mVolLoading.setText("");
						mStartSpeech.setClickable(true);
						AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
						aa.setDuration(300);
						mVolInfo.startAnimation(aa);
					}
				}
				// On release, stopListening lets the recognizer deliver its final result to
				// onResult, which starts scoring. Meanwhile the gauge layout appears with the
				// blinking analysing text, and the playback buttons are enabled again.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStartSpeech.setPressed(false);
					mSpeechText.setText("按下开口说");
					// 停止录音
					mIat.stopListening();

					initializeProgress();
					mVolLoading.setText("语音分析中");
					mDemoClick.setEnabled(true);
					mMakeDemo.setEnabled(true);
					mPlaySelf.setEnabled(true);
					mStartSpeech.setClickable(false);
					mScoreProgressLayout.setVisibility(View.VISIBLE);
					mVolProgressLayout.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		// Starts the endless blink of mVolLoading.
		mVolHandler.post(mVolRunnable);
		mRuleView = (TextView) findViewById(R.id.righttitle_text);
		mRuleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openUrl(SpeechActivity.this, "http://api.speechapp.example/speak/help.php", "开口说规则", 0, "0", "", "");
			}
		});
		mMarkSP = getApplication().getSharedPreferences(RED_PRIVATE, Activity.MODE_PRIVATE);
		// First visit only: the flag is written and committed before the rules page opens, so the
		// page opens once for as long as these preferences are kept.
		if (!mMarkSP.getString("rulemark", "").equals("yes")) {
			mMarkSP = getSharedPreferences(RED_PRIVATE, Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
			prefsPrivateEditor.putString("rulemark", "yes");
			prefsPrivateEditor.commit();
			Utils.openUrl(SpeechActivity.this, "http://api.speechapp.example/speak/help0.php", "开口说规则", 0, "0", "", "");
		}
		// Removes an earlier session's recording, so self playback has nothing to play until a new
		// result is saved.
		deleteLastRecording();
	}

	/**
	 * Shows a ThinkChangeDialog that cannot be cancelled; each call replaces mThinkChangeDialog
	 * with a new instance.
	 */
	private void showThinkChangeDialog(boolean dialogShow, String title, String content, String tv_one, String tv_two,
			int img_id) {
		mThinkChangeDialog = new ThinkChangeDialog(SpeechActivity.this, R.style.ThinkDialog, dialogShow, title, content,
				tv_one, tv_two, img_id);
		mThinkChangeDialog.setCancelable(false);
		mThinkChangeDialog.show();
	}

	/**
	 * Deletes filesDir/msc/last.wav when it exists; any exception is swallowed.
	 */
	private void deleteLastRecording() {
		String path;
		try {
			path = getApplicationContext().getFilesDir().getAbsolutePath() + "/msc/" + "last.wav";
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	// 复制文件到last
	private void saveLast(String name) {
		// Copies msc/<name>.wav over msc/last.wav in chunks of 1444 bytes, printing the running
		// byte count. Nothing happens when the source does not exist, and any exception is printed
		// and otherwise ignored.
		String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/msc/" + name + ".wav";
		String newpath = getApplicationContext().getFilesDir().getAbsolutePath() + "/msc/" + "last.wav";
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(path);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(path); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newpath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * Readings below 5 are drawn as 5 and left out of the average. Readings at 5 or above add to
	 * the running totals, which are reset when a recording starts, so the average covers that
	 * recording only.
	 */
	private void setVolProgress(int progress) {
		// Example: a reading of 3 is not counted and draws each of the 26 bars at a random height
		// from 0 to 5. A reading of 12 adds 12 to mVolSum and one to mVolAmount, and draws each
		// bar from 0 to 12.
		if (progress < 5)
			progress = 5;
		else {
			mVolAmount++;
			mVolSum += progress;
		}
		mVolProgressBar0.setProgress(getRandNum(0, progress));
		mVolProgressBar1.setProgress(getRandNum(0, progress));
		mVolProgressBar2.setProgress(getRandNum(0, progress));
		mVolProgressBar3.setProgress(getRandNum(0, progress));
		mVolProgressBar4.setProgress(getRandNum(0, progress));
		mVolProgressBar5.setProgress(getRandNum(0, progress));
		mVolProgressBar6.setProgress(getRandNum(0, progress));
		mVolProgressBar7.setProgress(getRandNum(0, progress));
		mVolProgressBar8.setProgress(getRandNum(0, progress));
		mVolProgressBar9.setProgress(getRandNum(0, progress));
		mVolProgressBar10.setProgress(getRandNum(0, progress));
		mVolProgressBar11.setProgress(getRandNum(0, progress));
		mVolProgressBar12.setProgress(getRandNum(0, progress));
		mVolProgressBar13.setProgress(getRandNum(0, progress));
		mVolProgressBar14.setProgress(getRandNum(0, progress));
		mVolProgressBar15.setProgress(getRandNum(0, progress));
		mVolProgressBar16.setProgress(getRandNum(0, progress));
		mVolProgressBar17.setProgress(getRandNum(0, progress));
		mVolProgressBar18.setProgress(getRandNum(0, progress));
		mVolProgressBar19.setProgress(getRandNum(0, progress));
		mVolProgressBar20.setProgress(getRandNum(0, progress));
		mVolProgressBar21.setProgress(getRandNum(0, progress));
		mVolProgressBar22.setProgress(getRandNum(0, progress));
		mVolProgressBar23.setProgress(getRandNum(0, progress));
		mVolProgressBar24.setProgress(getRandNum(0, progress));
		mVolProgressBar25.setProgress(getRandNum(0, progress));
	}

	/**
	 * Returns a uniform integer from min to max with both ends included, using a new Random on
	 * each call. For (0, 5) it takes nextInt(6), giving 0 to 5. max must not be below min, or
	 * nextInt gets a non-positive bound and throws; setVolProgress never passes a max below 5.
	 */
	public static int getRandNum(int min, int max) {
		Random rand = new Random();
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
		}

		// A few specific error codes get their own messages, and every other code gets a generic
		// network message. All except the first matched code are logged to analytics. In every
		// case the message fades in and the start button becomes clickable again.
		@Override
		public void onError(SpeechError error) {
			if (error.getErrorCode() == 10118) {
				mVolInfo.setText("你没说话吧");
			} else if ((error.getErrorCode() == 20006) || (error.getErrorCode() == 21001)) {
				mVolInfo.setText("请开启录音权限");
				MobclickAgent.onEvent(getApplicationContext(), "speechError", String.valueOf(error.getErrorCode()));
			} else if ((error.getErrorCode() == 20002) || (error.getErrorCode() == 10114)) {
				mVolInfo.setText("网络连接超时");
				MobclickAgent.onEvent(getApplicationContext(), "speechError", String.valueOf(error.getErrorCode()));
			} else {
				mVolInfo.setText("网络错误");
				MobclickAgent.onEvent(getApplicationContext(), "speechError", String.valueOf(error.getErrorCode()));
			}
			mVolInfo.setAlpha(100);
			mVolLoading.setText("");
			mStartSpeech.setClickable(true);
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(300);
			mVolInfo.startAnimation(aa);
		}

		@Override
		public void onEndOfSpeech() {
		}

		// Each partial result updates mResult through printResult. Only the last one, when mResult
		// is complete, sends the text for scoring and copies the recording to last.wav.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
			if (isLast) {
				sendData(mFilename);
				saveLast(mFilename);
			}
		}

		// The recognizer's volume reading drives the bar display and the running average.
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			setVolProgress(volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 获取msc日期/用作文件名
	 */
	public String getDate() {
		// Current time in milliseconds as decimal text; it forms the first part of each
		// recording's file name.
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * 发送语音和识别结果
	 */
	private void sendData(String name) {
		// Posts the user, app version, recognized text mResult, average volume, question id and
		// file name to the first scoring endpoint; sendFile uploads the audio itself later.
		// Example: readings of 12, 20 and 7 give 39 / 3 = 13. With no reading of 5 or more, the
		// volume sent is 0.
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserName);
		params.addBodyParameter("version", mVersion);
		params.addBodyParameter("message", mResult);
		int vol = 0;
		if (mVolAmount != 0)
			vol = mVolSum / mVolAmount;
		params.addBodyParameter("volume", new StringBuilder(String.valueOf(vol)).toString());
		params.addBodyParameter("cid", mCid);
		params.addBodyParameter("mp3", new StringBuilder(String.valueOf(name)).append(".wav").toString());
		Http.doPost("http://api.speechapp.example/upmp3first.php", params, this, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure mScore is left as it was, the network message shows, and the start
				// button becomes clickable so the user can record again.
				mVolInfo.setAlpha(100);
				mVolInfo.setText("网络异常");
				mVolLoading.setText("");
				mStartSpeech.setClickable(true);
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(300);
				mVolInfo.startAnimation(aa);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// parseResultJson runs first, so setScoreProgress animates the new mScore and
				// mHistoryHight. sendFile then uploads the same recording named by mFilename.
				String result = responseInfo.result.toString();
				parseResultJson(result);
				mScoreProgressLayout.setVisibility(View.VISIBLE);
				mVolProgressLayout.setVisibility(View.INVISIBLE);
				setScoreProgress();
				sendFile(mFilename);
			}
		});
	}

	/**
	 * score_progress
	 */
	private void setScoreProgress() {
		// Resets the counter and needle, then turns the score needle from 0 toward score /
		// scoreMax of a half turn, taking up to 2000 ms. When the score beats the history high,
		// the high needle waits until the score needle reaches the old high's angle, then follows
		// it to the new one. Example with max 100, high 60 and score 80: the score needle goes
		// from 0° to 144° in 1600 ms, and the high needle waits 1200 ms, then goes from 108° to
		// 144° in 400 ms.
		mSocreNow.setText("0");
		initializeProgress();
		mVolLoading.setText("");
		mStartSpeech.setClickable(true);
		mVolInfo.setAlpha(0);
		float angleNow = 0;
		float angleTarget = 0;
		if (mScore > mHistoryHight) {
			angleNow = ((float) mHistoryHight / mScoreMax) * 180.0f;
			angleTarget = ((float) mScore / mScoreMax) * 180.0f;
			int time2 = (int) (((float) (mScore - mHistoryHight) / mScoreMax) * 2000.0f);
			int offtime = (int) (((float) mHistoryHight / mScoreMax) * 2000.0f);
			Animation rotateAnimation2 = new RotateAnimation(angleNow, angleTarget, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation2.setDuration(time2);
			rotateAnimation2.setFillAfter(true);
			rotateAnimation2.setStartOffset(offtime);
			LinearInterpolator lir2 = new LinearInterpolator();
			rotateAnimation2.setInterpolator(lir2);
			mHighProgress.startAnimation(rotateAnimation2);
		}

		float angle = 0;

		angle = ((float) mScore / mScoreMax) * 180.0f;
		int time = (int) (((float) mScore / mScoreMax) * 2000.0f);

		RotateAnimation rotateAnimation = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(time);
		// 保持旋转后的状态
		rotateAnimation.setFillAfter(true);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		// When the needle stops, "1" in mIs_Finish shows the large medal dialog; otherwise "1" in
		// mDe_Quan shows the small one.
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (TextUtils.equals("1", mIs_Finish)) {
					showLargeMedalDialog();
				} else {
					if (TextUtils.equals("1", mDe_Quan)) {
						showSmallMedalDialog();
					}
				}
			}
		});
		mScoreProgress.startAnimation(rotateAnimation); // 开始动画
		mScoreNowProgress = 0;
		// The counter advances 2.5% of scoreMax every 50 ms, so a full score takes 40 ticks, or
		// 2000 ms, which matches the needle. Timer tasks run on the timer's own thread, so each
		// tick only sends message 1 to mTimerHandler, which updates the views on the main thread.
		mScoreNowProgressAdd = mScoreMax * 0.025f;
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mTimerHandler.sendMessage(message);
			}
		};
		mTimer.schedule(task, 0, 50);
	}

	/**
	 * 重置显示界面
	 */
	private void initializeProgress() {
		// A reading of 0 is clamped to 5, so each bar drops to between 0 and 5 and nothing is
		// added to the totals. The zero-degree rotation then replaces the rotation the score
		// needle kept from its last animation.
		setVolProgress(0);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mScoreProgress.startAnimation(rotateAnimation); // 开始动画
	}

	/**
	 * 下载语音题目信息并初始化界面
	 */
	private void getMp3Info() {
		// Downloads the question description to filesDir/<cid>mp3info.json, with the version, user
		// and question id in the query. The success callback is the only place initLayout runs. It
		// then parses the saved JSON, falling back to the response body if reading the cache
		// throws. Finally it sets the high-score needle, loads the banner and decides how the demo
		// area appears.
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mGetInfoHandler = Http.doApiDownloading("http://api.speechapp.example/upmp3get.php?version=" + mVersion
				+ "&member_phone=" + mUserName + "&cid=" + mCid, String.valueOf(path) + "/" + mCid + "mp3info.json",
				this, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.hides();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						initLayout();
						String mp3infoJson = "";
						try {
							mp3infoJson = Utils.getContentFromCacheFile(String.valueOf(mCid) + "mp3info.json",
									getApplicationContext());
						} catch (Exception e) {
							mp3infoJson = responseInfo.result;
						}
						parseMp3InfoJson(mp3infoJson);
						float angle2 = 0;
						// Example: a history high of 60 out of 100 turns the high needle to 108°,
						// where half a turn is the full score. No duration is set, so the rotation
						// applies at once and fillAfter keeps it.
						angle2 = ((float) mHistoryHight / mScoreMax) * 180.0f;
						Animation rotateAnimation2 = new RotateAnimation(0, angle2, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation2.setFillAfter(true);
						mHighProgress.startAnimation(rotateAnimation2);
						if (!TextUtils.isEmpty(mPicUrl)) {
							try {
								ImageLoader.getInstance().displayImage(mPicUrl, mBannerPic, mOptions,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
											}

											@Override
											public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
												LoadingDialog.hides();
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												LoadingDialog.hides();
											}

											@Override
											public void onLoadingCancelled(String imageUri, View view) {
											}
										});
							} catch (java.lang.OutOfMemoryError e) {
								;
							}
						} else {
							LoadingDialog.hides();
						}
						// A demo URL that is empty or "0" means there is no demo. mDemoLayout is
						// then hidden, and mDemoLayout1 slides in only when containsflag is set.
						// Otherwise startDownloadDemo decides which layout appears.
						if (!TextUtils.isEmpty(mDemoUrl)&&!mDemoUrl.equals("0")) {
							startDownloadDemo(mDemoUrl);
						} else {
							if (containsflag) {
								TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
										0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
										Animation.RELATIVE_TO_SELF, 0f);
								translateIn.setDuration(500);
								translateIn.setFillAfter(true);
								mDemoLayout1.startAnimation(translateIn);
								mDemoLayout1.setVisibility(View.VISIBLE);
							}
							mDemoLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * The demo is cached per question as msc/speech_<cid>.wav and downloaded only when absent.
	 * With a cached file or after a successful download, mDemoLayout1 slides down into place when
	 * containsflag is set, and mDemoLayout does otherwise. After a failed download, only the
	 * containsflag case changes anything: mDemoLayout1 is shown and mDemoLayout is hidden.
	 */
	private void startDownloadDemo(String url) {
		String filepath = getApplicationContext().getFilesDir().getAbsolutePath() + "/msc/" + "speech_"
				+ String.valueOf(mCid) + ".wav";
		File file = new File(filepath);
		if (!file.exists()) {
			mDemoHandler = Http.doDownloading(url, filepath, this, new RequestCallBack<File>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
							Animation.RELATIVE_TO_SELF, 0f);
					translateIn.setDuration(500);
					translateIn.setFillAfter(true);
					if (containsflag) {
						mDemoLayout1.startAnimation(translateIn);
						mDemoLayout1.setVisibility(View.VISIBLE);
						mDemoLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
							Animation.RELATIVE_TO_SELF, 0f);
					translateIn.setDuration(500);
					translateIn.setFillAfter(true);
					if (containsflag) {
						mDemoLayout1.startAnimation(translateIn);
						mDemoLayout1.setVisibility(View.VISIBLE);
						mDemoLayout.setVisibility(View.GONE);
					} else {
						mDemoLayout.startAnimation(translateIn);
						mDemoLayout1.setVisibility(View.GONE);
						mDemoLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			translateIn.setDuration(500);
			translateIn.setFillAfter(true);
			if (containsflag) {
				mDemoLayout1.startAnimation(translateIn);
				mDemoLayout1.setVisibility(View.VISIBLE);
				mDemoLayout.setVisibility(View.GONE);
			} else {
				mDemoLayout.startAnimation(translateIn);
				mDemoLayout1.setVisibility(View.GONE);
				mDemoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * json解析
	 */
	private void parseMp3InfoJson(String json) {
		// Fills the demo user's nickname and photo, the history high, the score maximum with the
		// banner's "+max" text, and the banner texts. Absent keys leave fields and views as they
		// were. A JSON error stops parsing at the failing key, and assignments already made stay.
		try {
			JSONObject j = new JSONObject(json);
			if (j.has("member_nickname")) {
				demo_name = j.getString("member_nickname");
				mDemoUserName.setText(j.getString("member_nickname"));
			}
			if (j.has("member_photo")) {
				ImageLoader.getInstance().displayImage(j.getString("member_photo"), mDemoIcon, mOptions1);
			}
			if (j.has("scorehistory")) {
				mHistoryHight = j.getInt("scorehistory");
				mSocreHistory.setText(new StringBuilder(String.valueOf(mHistoryHight)).toString());
			}
			if (j.has("scoremax")) {
				mScoreMax = j.getInt("scoremax");
				mScoreMaxView.setText(new StringBuilder(String.valueOf(mScoreMax)).toString());
				mBannerRedText.setText("+" + mScoreMax);
				mBannerRedText.setVisibility(View.VISIBLE);
			}
			if (j.has("left")) {
				mBannerTextLeft.setText(j.getString("left"));
			}
			if (j.has("right")) {
				String rightString = j.getString("right");
				String dest = "＿";
				String newString = "";
				// First pass: each full-width underscore is copied followed by a space, and the
				// character after it is skipped. Example: "问＿＿题" becomes "问＿ 题", so a run of two
				// underscores collapses into one underscore and a space.
				for (int i = 0; i < rightString.length(); i++) {
					char string = rightString.charAt(i);
					if (new StringBuilder(String.valueOf(string)).toString().equals("＿")) {
						newString = new StringBuilder(String.valueOf(newString)).append(rightString.charAt(i))
								.append(" ").toString();
						i++;
					} else {
						newString = new StringBuilder(String.valueOf(newString)).append(rightString.charAt(i))
								.toString();
					}
				}

				String newStringTwo = "";
				// Second pass: an underscore not already preceded by a space gets one in front.
				// Continuing the example, "问＿ 题" becomes "问 ＿ 题", so each remaining underscore has
				// a space on both sides.
				for (int i = 0; i < (newString.length()); i++) {
					char string = newString.charAt(i);
					if (new StringBuilder(String.valueOf(string)).toString().equals("＿")) {
						if (i > 0 && new StringBuilder(String.valueOf(newString.charAt(i - 1))).toString().equals(" ")) {
							newStringTwo = new StringBuilder(String.valueOf(newStringTwo)).append(newString.charAt(i))
									.toString();
						} else {
							newStringTwo = new StringBuilder(String.valueOf(newStringTwo)).append(" ")
									.append(newString.charAt(i)).toString();
						}
					} else {
						newStringTwo = new StringBuilder(String.valueOf(newStringTwo)).append(newString.charAt(i))
								.toString();
					}
				}
				// The flag is taken from the unmodified text. It picks between the instruction to
				// answer a question and the instruction to read the right-hand text aloud; both
				// cases show the spaced text.
				containsflag = containsString(rightString, dest);
				if (containsflag) {
					mbannertextleft1.setText("按住底部按钮，开口\n说出问题答案，即可\n获得奖励！");
					mBannerTextRight.setText(newStringTwo);
				} else {
					mbannertextleft1.setText("按住底部按钮，开口\n说出右方文字，即可\n获得奖励！");
					mBannerTextRight.setText(newStringTwo);
				}
			}
			if (j.has("mp3file")) {
				mDemoUrl = j.getString("mp3file");
			}
			if (j.has("pic")) {
				mPicUrl = j.getString("pic");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when src contains dest; src must not be null.
	 */
	public static boolean containsString(String src, String dest) {// 检测是否包含，若包含则返回true
		boolean flag = false;
		if (src.contains(dest)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * json解析
	 */
	private void parseResultJson(String json) {
		// Absent keys keep the values from an earlier attempt, so mDe_Quan or mIs_Finish can carry
		// over. mHistoryHight is overwritten before the comparison below, so points count against
		// the server's history value. Example: a history of 60 and a score of 80 add 20 to
		// mPoints.
		try {
			JSONObject j = new JSONObject(json);
			j.has("status");
			if (j.has("score")) {
				mScore = j.getInt("score");
			}
			if (j.has("scorehistory")) {
				mHistoryHight = j.getInt("scorehistory");
			}
			if (j.has("info")) {
				mSocreInfo = j.getString("info");
			}
			if (mScore > mHistoryHight) {
				mPoints += mScore - mHistoryHight;
			}

			if (j.has("quan_num")) {
				j.getString("quan_num");
			}
			if (j.has("de_quan")) {
				mDe_Quan = j.getString("de_quan");
			}
			if (j.has("quan_url")) {
				mQuan_Url = j.getString("quan_url");
			}
			if (j.has("quan_word")) {
				mQuan_Word = j.getString("quan_word");
			}
			// Any is_finish value other than "0" or "1" leaves mAllFinish as it was.
			if (j.has("is_finish")) {
				mIs_Finish = j.getString("is_finish");
				if (TextUtils.equals(mIs_Finish, "0")) {
					mAllFinish = false;
				} else if (TextUtils.equals(mIs_Finish, "1")) {
					mAllFinish = true;
				}
			}
			if (j.has("jich_url")) {
				mJich_Url = j.getString("jich_url");
			}
			if (j.has("jich_word")) {
				mJich_Word = j.getString("jich_word");
			}
			if (j.has("infourl")) {
				mInfoUrl = j.getString("infourl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送识别的语音
	 */
	public void sendFile(String name) {
		// Plays the new recording through mDemoPlayer, then uploads msc/<name>.wav as the
		// "uploadedfile" field together with the user and version. The old player is released only
		// when mPlayDemoMark is true, which the demo button clears while it plays. The upload
		// reply and any upload failure are ignored.
		String path;
		try {
			path = getApplicationContext().getFilesDir().getAbsolutePath();
			// mDemoPlayer is reused to play the new recording back as soon as the score arrives.
			// The upload below runs whether or not playback starts.
			try {
				if (mDemoPlayer != null && mPlayDemoMark)
					mDemoPlayer.release();
				mDemoPlayer = new MediaPlayer();
				mDemoPlayer.setDataSource(String.valueOf(path) + "/msc/" + name + ".wav");
				mDemoPlayer.prepare();
				mDemoPlayer.start();
			} catch (Exception e) {
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("member_phone", mUserName);
			params.addBodyParameter("version", mVersion);
			params.addBodyParameter("uploadedfile",
					new File(new StringBuilder(String.valueOf(path)).append("/msc/").append(name).append(".wav")
							.toString()));
			Http.doPost("http://api.speechapp.example/upmp3second.php", params, this, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					responseInfo.result.toString();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Joins the first candidate word of each entry: "ws" is an array whose elements hold a "cw"
	 * array, and "w" is taken from that array's first element. Example:
	 * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". On any parse error, the words
	 * gathered so far are returned.
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");

			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

	/**
	 * Stores each partial text under its "sn" value, then rebuilds mResult from all stored texts
	 * in insertion order. A repeated sn replaces its text but keeps its original position. If the
	 * JSON cannot be parsed, sn stays null and the text is stored under the null key.
	 */
	private void printResult(RecognizerResult results) {
		String text = parseIatResult(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		mResult = resultBuffer.toString();
	}

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// A stored "en_us" selects English with no accent. Any other value, "mandarin" by default,
		// selects Chinese and is passed on as the accent.
		String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		mIat.setParameter(SpeechConstant.VAD_EOS, "10000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));
		// The recorder writes msc/<mFilename>.wav, the path that saveLast, sendFile and the file
		// name sent by sendData all rely on, so mFilename must be set before this method runs.
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// 设置音频保存格式和路径
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, path + "/msc/" + mFilename + ".wav");

		mIat.setParameter(SpeechConstant.ASR_DWA, mSharedPreferences.getString("iat_dwa_preference", "0"));
	}

	/**
	 * Receives the result of creating the recognizer in onCreate. If it runs before initLayout,
	 * mVolInfo is still null and the guard skips the message.
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// An init failure after the layout is built shows the same network message as a failed
			// startListening.
			if (code != ErrorCode.SUCCESS && mVolInfo != null) {
				mVolInfo.setAlpha(100);
				mVolInfo.setText("网络异常");
				MobclickAgent.onEvent(getApplicationContext(), "speechError", "RecognizerInit" + code);
				mVolLoading.setText("");
				mStartSpeech.setClickable(true);
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(300);
				mVolInfo.startAnimation(aa);
			}
		}
	};

	/**
	 * Cancels and destroys the recognizer, stops the score timer and drops its pending messages,
	 * removes the blink runnable, and releases both players.
	 */
	@Override
	protected void onDestroy() {
		mIat.cancel();
		mIat.destroy();
		if (mTimer != null)
			mTimer.cancel();
		if (mTimerHandler != null)
			mTimerHandler.removeCallbacksAndMessages(null);
		mVolHandler.removeCallbacks(mVolRunnable);
		if (mDemoPlayer != null)
			mDemoPlayer.release();
		if (mMyselfPlayer != null)
			mMyselfPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * volumeChange
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream, which the two MediaPlayers use by default, showing
		// the system volume UI with a sound, and the event is consumed. All other keys go to the
		// default handling.
		boolean re = true;
		AudioManager audio;
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			re = super.onKeyDown(keyCode, event);
			break;
		}
		return re;
	}

	/**
	 * Handles timer message 1 on the main thread by adding one step to the counter. When the
	 * counter passes mScore, it is clamped, the score info text and the analysing text fade in,
	 * the timer is cancelled and queued messages are dropped. Example with max 100 and score 80:
	 * steps of 2.5 reach 82.5 on the 33rd tick and are clamped to 80. The history text follows the
	 * counter while it is above mHistoryHight.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				mScoreNowProgress += mScoreNowProgressAdd;
				if (mScoreNowProgress > mScore) {
					mScoreNowProgress = mScore;
					handler.removeCallbacks(runnable);
					mVolInfo.setAlpha(100);
					AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
					a.setDuration(300);
					mVolInfo.startAnimation(a);
					mVolInfo.setText(mSocreInfo);
					AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
					a2.setDuration(400);
					mVolLoading.startAnimation(a2);
					mVolLoading.setText("语音分析中");
					mStartSpeech.setClickable(false);
					mTimer.cancel();
					if (mTimerHandler != null) {
						mTimerHandler.removeCallbacksAndMessages(null);
					}
				}
				if (mScoreNowProgress > mHistoryHight) {
					mSocreHistory.setText(String.valueOf(Math.round(mScoreNowProgress)));
				}
				mSocreNow.setText(String.valueOf(Math.round(mScoreNowProgress)));
				break;
			}
			default:
				break;
			}
		}
	};

	Handler handler = new Handler();
	/**
	 * Steps the counter the same way as mTimerHandler's message 1, but by reposting itself every
	 * 50 ms instead of using a Timer. It shows the unrounded float value and stops reposting once
	 * the value is clamped to mScore.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mScoreNowProgress += mScoreNowProgressAdd;
			if (mScoreNowProgress > mScore) {
				mScoreNowProgress = mScore;
				handler.removeCallbacks(runnable);
				mVolInfo.setAlpha(100);
				AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(300);
				mVolInfo.startAnimation(a);
				mVolInfo.setText(mSocreInfo);
				AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
				a2.setDuration(400);
				mVolLoading.startAnimation(a2);
				mVolLoading.setText("语音分析中");
				mStartSpeech.setClickable(false);
			} else {
				handler.postDelayed(runnable, 50);
			}
			if (mScoreNowProgress > mHistoryHight) {
				mSocreHistory.setText(String.valueOf(mScoreNowProgress));
			}
			mSocreNow.setText(String.valueOf(mScoreNowProgress));
		}
	};

	/**
	 * Points gained on this screen: the sum, over every scoring reply, of the score's excess over
	 * the server's history high.
	 */
	private int mPoints = 0;

	/**
	 * Cancels any pending banner image load and returns mPoints as the result code, so a caller
	 * that started this screen for a result receives the points. Zero points give the same code as
	 * RESULT_CANCELED.
	 */
	@Override
	public void finish() {
		if (mBannerPic != null) {
			ImageLoader.getInstance().cancelDisplayTask(mBannerPic);
		}
		// 保存积分
		setResult(mPoints);
		super.finish();
	}

	/**
	 * Button Dialogs
	 * 
	 */
	private void showSmallMedalDialog() {
		// Small medal dialog built from mQuan_Url and mQuan_Word of the last scoring reply.
		AchievementMedalDialog medalDialog = new AchievementMedalDialog(this, R.style.dialog, mQuan_Url, mQuan_Word);
		medalDialog.show();
	}

	/**
	 * Large medal dialog built from mJich_Url and mInfoUrl of the last scoring reply.
	 */
	protected void showLargeMedalDialog() {
		AllMedalDialog allMedalDialog = new AllMedalDialog(this, R.style.dialog, mJich_Url, mInfoUrl);
		allMedalDialog.show();
	}

}
