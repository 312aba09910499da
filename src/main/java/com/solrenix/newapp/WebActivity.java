/*
 * Shows one web page or deep link passed in by Intent and routes the app's own scheme links to
 * native screens. onCreate reads the extras, strips an optional "(title:...)" prefix, then does
 * one of three things: hands a scheme URL to another activity (usually finishing itself), opens an
 * "exhttp" link in an external viewer, or adds member_phone and version query parameters and loads
 * the page. init builds the views and a WebViewClient whose shouldOverrideUrlLoading repeats most
 * of that routing for links tapped inside the page, plus toast and point links; a point link
 * starts a Timer whose ticks reach setFen through mTimerHandler. The collect buttons post to the
 * server and flip mCollectMark. finish either returns mPoints and mUncollected to the caller or,
 * while scanCode is set, shows a dialog instead.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pellenia.ArticleDetailsActivity;
import com.pellenia.BBSActivity;
import com.pellenia.CollectionNewActivity;
import com.pellenia.MyApplication;
import com.pellenia.TopicActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles one incoming URL. Fields are filled by onCreate and init, then shared by
 * the WebView callbacks, the share panel, the collect requests and the overridden finish.
 */
public class WebActivity extends NetworkoldActivity {
    /**
     * The URL as received. It is rewritten when a title prefix or an embedded scheme link is
     * stripped, and it is what the scheme routing in onCreate tests.
     */
    public String url;
    /**
     * Defaults to "10000". onActivityResult closes only this screen when the value is the default,
     * empty, "null" or one listed package name, and otherwise calls MyApplication exit.
     */
    private String mAppPackageName = "10000";
    /**
     * A non-empty value makes finish show the scan dialog instead of closing;
     * thinkChangeDialogFinish and thinkChangeDialogfinish clear it so the next finish really
     * closes.
     */
    private String scanCode = "";   //扫码id
    private int pointScan = 0;    //扫码学分
    /**
     * Stays -1 unless DRUG_ID is passed. finish offers the receipt-upload button only when this is
     * 0 or more, and onActivityResult forwards it with the captured photo.
     */
    private int drugidScan = -1;  //药品ID
    /**
     * Passed unchanged to the scan dialog together with pointScan.
     */
    private int drugPointScan = 0;
    /**
     * finish compares this with "0" to pick the label of the dialog's first button; the empty
     * default picks the other label.
     */
    private String scanData = "";   //扫码是否第一次

    /**
     * Intent extra keys read in onCreate. Callers must use these exact strings, because a missing
     * extra silently falls back to the defaults set on the fields.
     */
    public static final String YXTITLE_ID = "com.solrenix.app.webactivity.yxtitleid";

    public static final String YXIMAGE_ID = "com.solrenix.app.webactivity.yximageid";

    public static final String URL_ID = "com.solrenix.app.webactivity.urlid";

    public static final String SCAN_ID = "com.solrenix.app.webactivity.scan";

    public static final String DATA = "com.solrenix.app.webactivity.data";

    public static final String OTHERAPPKEY = "com.solrenix.app.webactivity.otherAppkey";

    public static final String TITLE_ID = "com.solrenix.app.webactivity.titleid";

    public static final String POINT_ID = "com.solrenix.app.webactivity.point";

    public static final String DRUG_ID = "com.solrenix.app.webactivity.drugid";

    public static final String DRUGPOINT_ID = "com.solrenix.app.webactivity.drugpoint";

    /**
     * An int extra; 1 means the article is already collected, which sets the collect row's initial
     * text and icon and makes its click send the uncollect request.
     */
    public static final String COLLECT_ID = "com.solrenix.app.webactivity.collect";

    /**
     * Read as a string; only the value "1" makes the mRightmust icon visible.
     */
    public static final String MUST_ID = "com.solrenix.app.webactivity.mustid";

    /**
     * Key of the boolean that finish puts into the result Intent, telling the caller whether an
     * uncollect request got a server reply.
     */
    public static final String UNCOLLECTED_ID = "com.solrenix.app.webactivity.uncollected";

    /**
     * Share title; when it is empty, shareAction and shareAction2 build one from mTitle before
     * sharing.
     */
    public String mYXTitle;

    /**
     * Share image URL; when it is empty the bundled logowx drawable is shared instead.
     */
    public String mYXImage;

    /**
     * Created in init; setErrorView swaps the layout without clearing it, and the refresh link
     * calls init again to bind a new one.
     */
    private WebView mWebview;

    /**
     * Progress runs from 10 to 100: onPageStarted sets the floor of 10 and onProgressChanged maps
     * page progress into the remaining 90.
     */
    private ProgressBar mProgressBar;

    /**
     * Starts as the TITLE_ID extra, may be replaced by a "(title:...)" prefix in the URL, and
     * falls back to a default label when still empty.
     */
    private String mTitle;

    private TextView mTitlename;

    /**
     * The URL actually loaded, after routing and after member_phone and version are appended; the
     * share methods cut it back at member_phone.
     */
    private String mUrl;

    /**
     * The stored user id from the "userid" preferences, sent as member_phone in page URLs and
     * collect requests; it is "" when nothing is stored.
     */
    private String mUsername;

    private String mVersion;

    private LinearLayout mWebLayout;

    /**
     * Hidden unless the MUST_ID extra is "1".
     */
    private ImageView mRightmust;

    /**
     * Display width in pixels, written in onCreate; being static it holds the value from the most
     * recent instance.
     */
    private static int mWidthWindow = 0;

    private RelativeLayout mToolsTop;

    /**
     * Content id cut from a "/wap/contentnew.php?id=" URL and posted as content_id; it stays null
     * for other URLs, whose collect row is hidden.
     */
    private String mCid;

    private View mArrowView;

    /**
     * Full-screen background behind the share panel; tapping it hides the panel.
     */
    private RelativeLayout mSelectpic;

    /**
     * The button that slides the share panel in.
     */
    private ImageView moretab;

    /**
     * Slides mPicSelectItem in and out over 100 ms.
     */
    private AnimationController animationController;

    /**
     * The share panel holding the share and collect rows.
     */
    private RelativeLayout mPicSelectItem;

    /**
     * Row that shares through shareAction2 (SHARE_MEDIA.WEIXIN).
     */
    private RelativeLayout wxzf_layout;

    private RelativeLayout wxfxpyq_layout;

    /**
     * The collect row; onCreate shows it and two_line only for contentnew.php URLs.
     */
    private RelativeLayout two_layout;

    private View two_line;

    public String title;

    /**
     * The collect row's icon, text and spinner; the requests hide the icon and text and show the
     * spinner while a request is in flight.
     */
    private ImageView image_shoucang;

    private TextView text_shocuang;

    private ProgressBar refresh_shoucang;

    private RelativeLayout fore_layout;

    private RelativeLayout layout_registration2;

    private TextView textView_red;

    /**
     * Shows the animation2 frame animation during the point reward sequence run by setFen.
     */
    private ImageView animationIV;
    //动画
    private AnimationDrawable animationDrawable;

    /**
     * 1 means collected, 0 means not. It is set from COLLECT_ID and changed only by successful
     * collect or uncollect responses, and it decides which request a tap on two_layout sends.
     */
    private int mCollectMark = 0;

    /**
     * Y of the latest touch on the WebView; setFen uses it to place the reward animation near the
     * tapped spot. It is static, so all instances share it.
     */
    private static float TouchY = 0;

    /**
     * 100 dp converted to pixels in onCreate and subtracted from TouchY so the reward sits above
     * the finger.
     */
    public static float mScolly = 0;

    /**
     * True from onPageStarted until onPageFinished, i.e. while a page is loading.
     */
    private Boolean mKeyDownMark = false;

    private ThinkChangeDialog mThinkChangeDialog;

    /**
     * Set to false by every collect reply and to true by every uncollect reply, whatever their
     * status, then returned through UNCOLLECTED_ID.
     */
    protected boolean mUncollected = false;

    /**
     * Set when a routed link opens a child with startActivityForResult; onActivityResult then
     * closes this screen (or the app) once the child returns.
     */
    private boolean mFinishOnResult = false;

    /**
     * Request code used with takePhoto; onActivityResult hands the photo on only for this code
     * with RESULT_OK.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO2 = 3;

    /**
     * Extra keys under which onActivityResult passes the photo path and a mark of 0 to
     * CramerProActivity.
     */
    public static final String KEY_PHOTO_PATH = "photo_path";

    public static final String KEY_PHOTO_MARK = "photo_mark";

    /**
     * Path of the camera output file, set by takePhoto and read back in onActivityResult.
     */
    private String uploadFile;

    private Uri imageFilePath;

    /**
     * Points of the latest positive point link, shown as "+N" by setFen.
     */
    private int mPjinb = 0;

    /**
     * Running point total, returned as the result code in finish. Point links add to it, and so do
     * children started with request code 0, which add their result code.
     */
    int mPoints = 0;

    /**
     * Order matters here: the window feature is requested before init calls setContentView, init
     * runs before routing because several branches touch views, and the page load comes last,
     * after every URL rewrite.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which init calls; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reports the start to the Umeng push service before any routing, so it happens even when
        // this screen closes at once.
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();
        WindowManager wm = this.getWindowManager();
        mWidthWindow = wm.getDefaultDisplay().getWidth();
        Intent i = getIntent();
        mYXTitle = i.getStringExtra(YXTITLE_ID);
        mYXImage = i.getStringExtra(YXIMAGE_ID);
        url = i.getStringExtra(URL_ID);
        // Each string extra overwrites its field only when non-empty, so a missing or empty extra
        // keeps the field's default ("" or "10000").
        if (!TextUtils.isEmpty(i.getStringExtra(SCAN_ID))) {
            scanCode = i.getStringExtra(SCAN_ID);
        }
        if (!TextUtils.isEmpty(i.getStringExtra(DATA))) {
            scanData = i.getStringExtra(DATA);
        }
        if (!TextUtils.isEmpty(i.getStringExtra(OTHERAPPKEY))) {
            mAppPackageName = i.getStringExtra(OTHERAPPKEY);
        }
        Log.e("dddd", "---" + mAppPackageName);
        // Int extras fall back to 0 or -1; a drugidScan of -1 is what hides the receipt-upload
        // option in finish.
        pointScan = i.getIntExtra(POINT_ID, 0);
        drugidScan = i.getIntExtra(DRUG_ID, -1);
        drugPointScan = i.getIntExtra(DRUGPOINT_ID, 0);
        // A missing title becomes "" so the equals checks below and the later default need no null
        // test.
        title = i.getStringExtra(TITLE_ID);
        if (title == null) {
            title = "";
        }
        mTitle = title;
        // Example: at a density of 2.0, dip2px returns 100 * 2.0 + 0.5 = 200.5 pixels.
        mScolly = dip2px(getApplicationContext(), 100);
        String must = i.getStringExtra(MUST_ID);

        // Sends a Umeng analytics event for each known section title; any other title sends none.
        if (title.equals("模拟售药")) {
            MobclickAgent.onEvent(this, "contentMoni");
        } else if (title.equals("活动")) {
            MobclickAgent.onEvent(this, "contentHuodong");
        } else if (title.equals("发现")) {
            MobclickAgent.onEvent(this, "contentFaxian");
        } else if (title.equals("单据分析")) {
            MobclickAgent.onEvent(this, "contentDanju");
        } else if (title.equals("实战应用")) {
            MobclickAgent.onEvent(this, "contentShizhan");
        } else if (title.equals("医药基础")) {
            MobclickAgent.onEvent(this, "contentYiyao");
        } else if (title.equals("活动专区")) {
            MobclickAgent.onEvent(this, "contentHuodongzhuanqu");
        } else if (title.equals("关联问症")) {
            MobclickAgent.onEvent(this, "contentGuanlian");
        }

        mCollectMark = i.getIntExtra(COLLECT_ID, 0);
        // The user id is read from the private "userid" preferences; with nothing stored,
        // member_phone is sent empty.
        SharedPreferences userinfo = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
        String userid = userinfo.getString("userid", "");
        mUsername = userid;
        mVersion = Utils.getVersion(getApplicationContext());
        mUrl = url;
        if (mUrl.startsWith("(title:")) {
            int pos = mUrl.indexOf(")");
            if (pos >= "(title:".length() + 1) {
                mTitle = mUrl.substring("(title:".length(), pos);
                mUrl = mUrl.substring(pos + 1);
                url = mUrl;
            }
        }
        // Reached also when TITLE_ID and the prefix both gave nothing; the default label is what
        // the title bar then shows.
        if (mTitle.equals("")) {
            mTitle = "文章";
        }

        // Builds the layout and WebView before the routing below, which reads mToolsTop, mWebview,
        // two_layout and two_line.
        init();
        // Example: "/wap/contentnew.php?id=42&from=x" gives urlEnd at the "&", so mCid = "42";
        // without "&" the id runs to the end of the string.
        if (mUrl.startsWith("/wap/contentnew.php?id=")) {
            int urlEnd = mUrl.indexOf("&");
            if (urlEnd < 0) {
                urlEnd = mUrl.length();
            }
            mCid = mUrl.substring("/wap/contentnew.php?id=".length(), urlEnd);
            // The collect row is offered only for article URLs that gave an mCid; other pages hide
            // it.
            two_layout.setVisibility(View.VISIBLE);
            two_line.setVisibility(View.VISIBLE);
        } else {
            two_layout.setVisibility(View.GONE);
            two_line.setVisibility(View.GONE);
        }
        // When the scheme link sits inside another URL (index above 1), the whole URL is first
        // requested with Http.doGet and no callback, then only the scheme part from that index on
        // is routed. An index of 0 is left to the startsWith test below.
        int iSolrenix = mUrl.indexOf("solrenix://");
        if (iSolrenix > 1) {
            Http.doGet(mUrl, null, this, null);
            mUrl = mUrl.substring(iSolrenix);
            url = mUrl;
        }
        // Routes scheme links before anything loads. Branches test startsWith in order, and longer
        // prefixes come before shorter ones they extend (ttrecord before tt, invoice/upload before
        // invoice, the haschildren forms before their parents), so moving a branch can change
        // which screen opens. Most branches start the target and finish at once.
        if (mUrl.startsWith("solrenix://")) {

            final String exwebview = "exhttp";
            final String finish = "solrenix://finish";
            final String bbs = "solrenix://forum";
            final String ticket = "solrenix://invoice";
            final String upload = "solrenix://invoice/upload";
            final String score = "solrenix://credit";
            final String editinfo = "solrenix://setting";
            final String bank = "solrenix://setting/bankaccount";
            final String invite = "solrenix://setting/invite";
            final String level = "solrenix://setting/class";
            final String clerk = "solrenix://sub";
            final String channel = "solrenix://channel/";
            final String horizontal = "solrenix://horizontal/";
            final String back = "solrenix://webview/back";
            final String speech = "solrenix://speak";
            final String manufacturer = "solrenix://manufacturer/";
            final String medicine = "solrenix://medicine";
            final String prescription = "solrenix://product/rx/";
            final String prescriptiontwo = "solrenix://product/rx/haschildren/";
            final String disease = "solrenix://disease/";
            final String diseasetwo = "solrenix://disease/haschildren/";
            final String medicineone = "solrenix://product/otc/";
            final String medicinetwo = "solrenix://product/otc/haschildren/";
            final String producthealth = "solrenix://product/health/";
            final String producthealthtwo = "solrenix://product/health/haschildren/";
            final String productappliance = "solrenix://product/appliance/";
            final String productappliancetwo = "solrenix://product/appliance/haschildren/";
            final String customer = "solrenix://customer";
            final String customermembers = "solrenix://customer/members";
            final String userlevel = "solrenix://userlevel";
            final String favorite = "solrenix://favorite";
            final String signin = "solrenix://signin";
            final String ttrecord = "solrenix://ttrecord";
            final String tt = "solrenix://tt";
            final String ranking = "solrenix://ranking";
            final String learn = "solrenix://learn";
            final String upgrade = "solrenix://upgrade";
            final String certificate = "solrenix://certificate/pharmacist";
            final String lpharmacist = "solrenix://lpharmacist/confirm";
            final String harmacist = "solrenix://pharmacist/confirm";
            final String topic = "solrenix://forum/topic/";
            final String feed = "solrenix://forum/feed/";
            final String recommend = "solrenix://scan/recommend";
            final String exam = "solrenix://exam";
            final String examRule = "solrenix://exam/";
            // 最新考试规则地址
            final String examRulenew = "solrenix://newexam/";
            final String clientdetail = "solrenix://customer/profile/";
            // yaopk开始问题
            final String yaopkstart = "solrenix://yaopk/start/";
            // 首页
            final String yaoxinhome = "solrenix://home";

            // finish goes through the overridden finish, so with a scanCode the dialog appears
            // instead of closing.
            if (url.startsWith(finish)) {
                finish();
            } else if (url.startsWith(yaoxinhome)) {
                Intent it = new Intent(this, MainActivityPager.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(signin)) {
                Intent it = new Intent(this, RegistrationActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(upload)) {
                Intent it = new Intent(this, TicketActivity.class);
                it.putExtra("com.solrenix.app.activityactivity.page", 1);
                startActivity(it);
                finish();
            } else if (url.startsWith(learn)) {
                Intent it = new Intent(this, LearnActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(ttrecord)) {
                Intent it = new Intent(this, ExchangeRecordActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(examRule)) {
                String[] urlitem = url.split("/");
                String examid = urlitem[urlitem.length - 1];
                Intent it = new Intent(this, ExamRuleActivity.class);
                it.putExtra("com.solrenix.app.examruleactivity.exam_id", examid);
                it.putExtra("com.solrenix.app.examruleactivity.laiyuanboolold", true);
                startActivity(it);
                finish();
            } else if (url.startsWith(examRulenew)) {
                String[] urlitem = url.split("/");
                String examid = urlitem[urlitem.length - 1];
                Intent it = new Intent(this, ExamRuleActivity.class);
                it.putExtra("com.solrenix.app.examruleactivity.exam_id", examid);
                it.putExtra("com.solrenix.app.examruleactivity.laiyuanbool", true);
                startActivity(it);
                finish();
            } else if (url.startsWith(exam)) {
                Intent it = new Intent(this, ThinkChangeExamActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(yaopkstart)) {
                String[] urlitem = url.split("/");
                String question_id = "0";
                try {
                    question_id = urlitem[4];
                } catch (Exception e) {
                }
                String questiontwo_id = "0";
                try {
                    questiontwo_id = urlitem[5];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, YaoPKHomeActivity.class);
                it.putExtra(YaoPKHomeActivity.QUESTIONONE_ID, question_id);
                it.putExtra(YaoPKHomeActivity.QUESTIONTWO_ID, questiontwo_id);
                startActivity(it);
                finish();
            } else if (url.startsWith(tt)) {
                Intent it = new Intent(this, GiftActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(ranking)) {
                String[] urlitem = url.split("/");
                String mPinDaoNum = "0";
                try {
                    mPinDaoNum = urlitem[3];
                } catch (Exception e) {
                }
                String mPinDaoPager = "0";
                try {
                    mPinDaoPager = urlitem[4];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, TopPagerActivity.class);
                it.putExtra("com.solrenix.app.TopPagerActivity.pindaoid", mPinDaoPager);
                it.putExtra("com.solrenix.app.TopPagerActivity.pindaonum", mPinDaoNum);
                startActivity(it);
                finish();
            } else if (url.startsWith(ticket)) {
                Intent it = new Intent(this, TicketActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(score)) {
                Intent it = new Intent(this, ScoreActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(bank)) {
                Intent it = new Intent(this, CardActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(invite)) {
                Intent it = new Intent(this, InviteActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(clerk)) {
                Intent it = new Intent(this, ClerkActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(level)) {
                Intent it = new Intent(this, LevelinfoActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(editinfo)) {
                Intent it = new Intent(this, EditinfoActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(channel)) {
                String[] urlitem = url.split("/");
                String cat = urlitem[urlitem.length - 1];
                Intent it = new Intent(this, ActivityActivity.class);
                it.putExtra("com.solrenix.app.activityactivity.title", mTitle);
                it.putExtra("com.solrenix.app.activityactivity.cat", cat);
                // The int request code 0 makes the returned result code count as points in
                // onActivityResult.
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(horizontal)) {
                url = url.substring(horizontal.length());
                mUrl = url;
                mToolsTop.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (url.startsWith(back)) {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
            } else if (url.startsWith(speech)) {
                String[] urlitem = url.split("/");
                String id = urlitem[urlitem.length - 1];
                Intent it = new Intent(this, SpeechActivity.class);
                it.putExtra("com.solrenix.app.SpeechActivity.id", id);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(manufacturer)) {
                String[] ss = url.split("/");
                String cat = "0";
                try {
                    cat = ss[3];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, BrandActivity.class);
                it.putExtra("com.solrenix.app.BrandActivity.title", mTitle);
                it.putExtra("com.solrenix.app.BrandActivity.cat", cat);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(medicine)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[3];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[4];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseaseActivity.class);
                it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(prescriptiontwo)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[5];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[6];
                } catch (Exception e) {
                }
                String[] ss = url.split("haschildren");
                String ziurl = "solrenix://product/rx/";
                try {
                    ziurl = ss[0];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseasesChangeActivity.class);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "处方药");
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(prescription)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[4];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[5];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, PrescriptionDrugsActivity.class);
                it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.title", mTitle);
                it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.chufang", "处方药");
                it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.cat", cat);
                it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(producthealthtwo)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[5];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[6];
                } catch (Exception e) {
                }
                String[] ss = url.split("haschildren");
                String ziurl = "solrenix://product/rx/";
                try {
                    ziurl = ss[0];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseasesChangeActivity.class);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "保健品");
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(producthealth)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[4];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[5];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseaseActivity.class);
                it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "保健品");
                it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(productappliancetwo)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[5];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[6];
                } catch (Exception e) {
                }
                String[] ss = url.split("haschildren");
                String ziurl = "solrenix://product/rx/";
                try {
                    ziurl = ss[0];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseasesChangeActivity.class);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "保健品");
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(productappliance)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[4];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[5];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseaseActivity.class);
                it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "保健品");
                it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(diseasetwo)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[4];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[5];
                } catch (Exception e) {
                }
                String[] ss = url.split("haschildren");
                String ziurl = "solrenix://product/rx/";
                try {
                    ziurl = ss[0];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseasesChangeActivity.class);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "非处方药");
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(disease)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[3];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[4];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseaseNewActivity.class);
                it.putExtra("com.solrenix.app.DiseaseNewActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseaseNewActivity.chufang", "非处方药");
                it.putExtra("com.solrenix.app.DiseaseNewActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseaseNewActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(medicinetwo)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[5];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[6];
                } catch (Exception e) {
                }
                String[] ss = url.split("haschildren");
                String ziurl = "solrenix://product/rx/";
                try {
                    ziurl = ss[0];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseasesChangeActivity.class);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "非处方药");
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(medicineone)) {
                String[] urlitem = url.split("/");
                String cat = "0";
                try {
                    cat = urlitem[4];
                } catch (Exception e) {
                }
                String topicid = "0";
                try {
                    topicid = urlitem[5];
                } catch (Exception e) {
                }
                Intent it = new Intent(this, DiseaseActivity.class);
                it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "非处方药");
                it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                startActivityForResult(it, 0);
                mFinishOnResult = true;
            } else if (url.startsWith(clientdetail)) {
                Intent intent = new Intent(this, ClientDetailPager.class);
                String[] ss = url.split("/");
                String mcid = "";
                try {
                    mcid = ss[4];
                } catch (Exception e) {
                }
                intent.putExtra("com.solrenix.app.clientdetailpager.useId", mcid);
                startActivity(intent);
                finish();
            } else if (url.startsWith(customermembers)) {
                Intent intent = new Intent(this, CustomerActivity.class);
                intent.putExtra("com.solrenix.app.customerActivity.page", 0);
                startActivity(intent);
                finish();
            } else if (url.startsWith(customer)) {
                Intent intent = new Intent(this, CustomerActivity.class);
                intent.putExtra("com.solrenix.app.customerActivity.page", 1);
                startActivity(intent);
                finish();
            } else if (url.startsWith(userlevel)) {
                Intent it = new Intent(this, LevelinfoActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(favorite)) {
                Intent it = new Intent(this, CollectionNewActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(upgrade)) {
                Intent it = new Intent(this, UploadActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(exwebview)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url.substring(2));
                intent.setData(content_url);
                startActivity(intent);
                finish();
            } else if (url.startsWith(certificate)) {
                Intent it = new Intent(this, AttestationActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(lpharmacist)) {
                Intent it = new Intent(this, LpPharmacistActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(harmacist)) {
                Intent it = new Intent(this, PharmacistActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith(topic)) {
                String[] urlitem = url.split("/");
                String topicid = urlitem[urlitem.length - 1];
                Intent it = new Intent(this, TopicActivity.class);
                it.putExtra("com.solrenix.app.TopicActivity.TOPID", topicid);
                it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
                startActivity(it);
                finish();
            } else if (url.startsWith(feed)) {
                String[] urlitem = url.split("/");
                String feedid = urlitem[urlitem.length - 1];
                Intent it = new Intent(this, ArticleDetailsActivity.class);
                it.putExtra("feedid", feedid);
                startActivity(it);
                finish();
            } else if (url.startsWith(recommend)) {
                Intent it = new Intent(this, CaptureActivity.class);
                it.putExtra("com.solrenix.app.capture.titleid", "扫码荐药");
                startActivity(it);
                finish();
            } else if (url.startsWith(bbs)) {
                Intent it = new Intent(this, BBSActivity.class);
                startActivity(it);
                finish();
            } else if (url.startsWith("solrenix://")) {
                Intent it = new Intent(this, UploadActivity.class);
                startActivity(it);
                finish();
            }
        } else if (mUrl.startsWith("http")) {
            if (mUrl.indexOf("?") >= 0) {
                mUrl = mUrl + "&member_phone=" + mUsername + "&version=" + mVersion;
            } else {
                mUrl = mUrl + "?member_phone=" + mUsername + "&version=" + mVersion;
            }
        } else if (mUrl.startsWith("exhttp")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(mUrl.substring(2));
            intent.setData(content_url);
            startActivity(intent);
            finish();
        } else {
            mUrl = "https://api.pharmacy-app.example/" + mUrl;
            if (mUrl.indexOf("?") >= 0) {
                mUrl = mUrl + "&member_phone=" + mUsername + "&version=" + mVersion;
            } else {
                mUrl = mUrl + "?member_phone=" + mUsername + "&version=" + mVersion;
            }
        }
        // Only the exact string "1" shows the icon; null or other values leave it as the layout
        // set it.
        if (must != null && must.equals("1")) {
            mRightmust.setVisibility(View.VISIBLE);
        }
        // Loads whatever mUrl ended up as; branches that only started another activity leave the
        // scheme URL in mUrl.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebview.loadUrl(mUrl);
        }
    }

    private void startActivityForResult(Intent it, String requestPoints) {
    }

    /**
     * Umeng session tracking is paired with onPause so page time is measured.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Destroying the WebView releases its resources; it runs after super.onDestroy and skips the
     * call when init never ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebview != null) {
            mWebview.destroy();
        }
    }

    /**
     * A throwaway WebView on the application context clears the cache shared by all WebViews, disk
     * files included because of the true argument.
     */
    public static void WebClear() {
        new WebView(UtilsTool.applicationContext).clearCache(true);
    }

    /**
     * Can run twice: once from onCreate and again from the error view's refresh link, so every
     * view field and listener is rebound on the new layout.
     */
    @SuppressLint("NewApi")
    private void init() {
        // Replaces the whole content view; views from an earlier layout, such as the error view,
        // are no longer shown.
        setContentView(R.layout.activity_web);
        mTitlename = (TextView) findViewById(R.id.titlename);
        // Trimmed so stray whitespace from the title prefix or extra does not show.
        mTitlename.setText(mTitle.trim());
        mToolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
        this.mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);

        ImageView view = (ImageView) findViewById(R.id.leftarrow);
        mRightmust = (ImageView) findViewById(R.id.rightmust);
        mArrowView = findViewById(R.id.arrowView);
        // The back arrow calls the overridden finish, so with a pending scanCode it opens the
        // dialog instead of closing.
        mArrowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        animationController = new AnimationController();
        mSelectpic = (RelativeLayout) findViewById(R.id.bkgSelect);
        mPicSelectItem = (RelativeLayout) findViewById(R.id.picSelectItem);
        moretab = (ImageView) findViewById(R.id.moretab);
        // The background, the two share rows and fore_layout all hide the panel the same way: both
        // views go, then the slide-out runs.
        mSelectpic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);
                animationController.slideOut(mPicSelectItem, 100, 0);
            }
        });

        two_layout = (RelativeLayout) findViewById(R.id.two_layout);

        two_line = findViewById(R.id.two_line);
        wxzf_layout = (RelativeLayout) findViewById(R.id.wxzf_layout);
        // Closes the panel first, then shares to WEIXIN through shareAction2.
        wxzf_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);
                animationController.slideOut(mPicSelectItem, 100, 0);
                shareAction2();
            }
        });
        // Closes the panel first, then shares to WEIXIN_CIRCLE through shareAction.
        wxfxpyq_layout = (RelativeLayout) findViewById(R.id.wxfxpyq_layout);
        wxfxpyq_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);
                animationController.slideOut(mPicSelectItem, 100, 0);
                shareAction();
            }
        });
        image_shoucang = (ImageView) findViewById(R.id.image_shoucang);
        text_shocuang = (TextView) findViewById(R.id.text_shocuang);
        refresh_shoucang = (ProgressBar) findViewById(R.id.refresh_shoucang);
        fore_layout = (RelativeLayout) findViewById(R.id.fore_layout);
        fore_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);
                animationController.slideOut(mPicSelectItem, 100, 0);
            }
        });
        // Opposite of the hide handlers: starts the slide-in and makes the background and panel
        // visible.
        moretab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animationController.slideIn(mPicSelectItem, 100, 0);
                mSelectpic.setVisibility(View.VISIBLE);
                mPicSelectItem.setVisibility(View.VISIBLE);
            }
        });

        mWebview = (WebView) findViewById(R.id.webview);
        // Replaced later in init by the client that drives the progress bar; this one only makes
        // sure a chrome client is set early.
        mWebview.setWebChromeClient(new WebChromeClient());
        try {
            // The API level is parsed from the string SDK field; autoplay without a user gesture
            // is allowed on level 19 and up, and a parse failure is ignored.
            if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 19) {
                mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception e) {
        }

        // Wide viewport with overview mode fits pages to the screen width; JavaScript is needed
        // for the pages' links and interactions.
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        animationIV = (ImageView) findViewById(R.id.animationIV);
        layout_registration2 = (RelativeLayout) findViewById(R.id.layout_registration2);
        textView_red = (TextView) findViewById(R.id.textView_red);
        // Records the touch Y for the reward animation and returns false, so the WebView still
        // handles scrolling and taps itself.
        mWebview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchY = event.getY();
                return false;
            }
        });

        // DOM storage, databases and app cache share one private "cache" directory; the app cache
        // is capped at 1024 * 1024 * 8 = 8388608 bytes.
        final WebSettings webseting = mWebview.getSettings();
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        webseting.setDatabaseEnabled(true);
        webseting.setDatabasePath(appCacheDir);
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebview.setWebViewClient(new WebViewClient() {
            // Clears the loading flag set in onPageStarted.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mKeyDownMark = false;
            }

            // A value below 10 or the full 100 left by the previous page is reset to 10, so each
            // new page starts with a visible sliver.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                int progress = mProgressBar.getProgress();
                if (progress < 10 || progress == 100) {
                    mProgressBar.setProgress(10);
                }
                mProgressBar.postInvalidate();
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
                mKeyDownMark = true;
            }


            // Returning true tells the WebView not to load the URL itself. Unlike onCreate, most
            // branches here keep this screen open so the user returns to the page. Anything not
            // matched, including ordinary web links, returns false and the WebView loads it as is,
            // without member_phone or version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String finish = "solrenix://finish";
                final String bbs = "solrenix://forum";
                final String ticket = "solrenix://invoice";
                final String upload = "solrenix://invoice/upload";
                final String score = "solrenix://credit";
                final String editinfo = "solrenix://setting";
                final String bank = "solrenix://setting/bankaccount";
                final String invite = "solrenix://setting/invite";
                final String level = "solrenix://setting/class";
                final String clerk = "solrenix://sub";
                final String channel = "solrenix://channel/";
                final String horizontal = "solrenix://horizontal/";
                final String back = "solrenix://webview/back";
                final String speech = "solrenix://speak";
                final String manufacturer = "solrenix://manufacturer/";
                final String medicine = "solrenix://medicine";
                final String prescription = "solrenix://product/rx/";
                final String prescriptiontwo = "solrenix://product/rx/haschildren/";
                final String disease = "solrenix://disease/";
                final String diseasetwo = "solrenix://disease/haschildren/";
                final String medicineone = "solrenix://product/otc/";
                final String medicinetwo = "solrenix://product/otc/haschildren/";
                final String producthealth = "solrenix://product/health/";
                final String producthealthtwo = "solrenix://product/health/haschildren/";
                final String productappliance = "solrenix://product/appliance/";
                final String productappliancetwo = "solrenix://product/appliance/haschildren/";
                final String customer = "solrenix://customer";
                final String customermembers = "solrenix://customer/members";
                final String userlevel = "solrenix://userlevel";
                final String toast = "solrenix://toast/";
                final String favorite = "solrenix://favorite";
                final String point = "solrenix://point/";
                final String ttrecord = "solrenix://ttrecord";
                final String tt = "solrenix://tt";
                final String ranking = "solrenix://ranking";
                final String learn = "solrenix://learn";
                final String upgrade = "solrenix://upgrade";
                final String exwebview = "exhttp";
                final String certificate = "solrenix://certificate/pharmacist";
                final String lpharmacist = "solrenix://lpharmacist/confirm";
                final String harmacist = "solrenix://pharmacist/confirm";
                final String topic = "solrenix://forum/topic/";
                final String feed = "solrenix://forum/feed/";
                final String signin = "solrenix://signin";
                final String recommend = "solrenix://scan/recommend";
                final String exam = "solrenix://exam";
                final String examRule = "solrenix://exam/";
                final String examRulenew = "solrenix://newexam/";
                final String clientdetail = "solrenix://customer/profile/";
                final String yaopkstart = "solrenix://yaopk/start/";
                final String qas = "solrenix://qas/";
                final String yaoxinhome = "solrenix://home";
                // Stays false unless the finish branch runs; every other branch returns directly.
                boolean ret = false;

                // Returns true so the WebView does not try to load the scheme URL while the screen
                // closes or shows the scan dialog.
                if (url.startsWith(finish)) {
                    ret = true;
                    finish();
                } else if (url.startsWith(qas)) {
                    return true;
                } else if (url.startsWith(yaoxinhome)) {
                    Intent it = new Intent(WebActivity.this, MainActivityPager.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(signin)) {
                    Intent it = new Intent(WebActivity.this, RegistrationActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(upload)) {
                    Intent it = new Intent(WebActivity.this, TicketActivity.class);
                    it.putExtra("com.solrenix.app.activityactivity.page", 1);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(learn)) {
                    Intent it = new Intent(WebActivity.this, LearnActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(ttrecord)) {
                    Intent it = new Intent(WebActivity.this, ExchangeRecordActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(examRule)) {
                    String[] urlitem = url.split("/");
                    String examid = urlitem[urlitem.length - 1];
                    Intent it = new Intent(WebActivity.this, ExamRuleActivity.class);
                    it.putExtra("com.solrenix.app.examruleactivity.exam_id", examid);
                    it.putExtra("com.solrenix.app.examruleactivity.laiyuanboolold", true);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(examRulenew)) {
                    String[] urlitem = url.split("/");
                    String examid = urlitem[urlitem.length - 1];
                    Intent it = new Intent(WebActivity.this, ExamRuleActivity.class);
                    it.putExtra("com.solrenix.app.examruleactivity.exam_id", examid);
                    it.putExtra("com.solrenix.app.examruleactivity.laiyuanbool", true);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(exam)) {
                    Intent it = new Intent(WebActivity.this, ThinkChangeExamActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(tt)) {
                    Intent it = new Intent(WebActivity.this, GiftActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(yaopkstart)) {
                    String[] urlitem = url.split("/");
                    String question_id = "0";
                    try {
                        question_id = urlitem[4];
                    } catch (Exception e) {
                    }
                    String questiontwo_id = "0";
                    try {
                        questiontwo_id = urlitem[5];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, YaoPKHomeActivity.class);
                    it.putExtra(YaoPKHomeActivity.QUESTIONONE_ID, question_id);
                    it.putExtra(YaoPKHomeActivity.QUESTIONTWO_ID, questiontwo_id);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(ranking)) {
                    String[] urlitem = url.split("/");
                    String mPinDaoNum = "0";
                    try {
                        mPinDaoNum = urlitem[3];
                    } catch (Exception e) {
                    }
                    String mPinDaoPager = "0";
                    try {
                        mPinDaoPager = urlitem[4];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, TopPagerActivity.class);
                    it.putExtra("com.solrenix.app.TopPagerActivity.pindaoid", mPinDaoPager);
                    it.putExtra("com.solrenix.app.TopPagerActivity.pindaonum", mPinDaoNum);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(ticket)) {
                    Intent it = new Intent(WebActivity.this, TicketActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(score)) {
                    Intent it = new Intent(WebActivity.this, ScoreActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(bank)) {
                    Intent it = new Intent(WebActivity.this, CardActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(invite)) {
                    Intent it = new Intent(WebActivity.this, InviteActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(clerk)) {
                    Intent it = new Intent(WebActivity.this, ClerkActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(level)) {
                    Intent it = new Intent(WebActivity.this, LevelinfoActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(editinfo)) {
                    Intent it = new Intent(WebActivity.this, EditinfoActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(channel)) {
                    String[] urlitem = url.split("/");
                    String cat = urlitem[urlitem.length - 1];
                    Intent it = new Intent(WebActivity.this, ActivityActivity.class);
                    it.putExtra("com.solrenix.app.activityactivity.title", mTitle);
                    it.putExtra("com.solrenix.app.activityactivity.cat", cat);
                    startActivityForResult(it, 0);
                    return true;
                } else if (url.startsWith(horizontal)) {
                    url = url.substring(horizontal.length());
                    mUrl = url;
                    mToolsTop.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mWebview.loadUrl(url);
                    return true;
                } else if (url.startsWith(back)) {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    } else {
                        finish();
                    }
                    return true;
                } else if (url.startsWith(speech)) {
                    String[] urlitem = url.split("/");
                    String id = urlitem[urlitem.length - 1];
                    Intent it = new Intent(WebActivity.this, SpeechActivity.class);
                    it.putExtra("com.solrenix.app.SpeechActivity.id", id);
                    startActivityForResult(it, 0);
                    return true;
                } else if (url.startsWith(manufacturer)) {
                    String[] ss = url.split("/");
                    String cat = "0";
                    try {
                        cat = ss[3];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, BrandActivity.class);
                    it.putExtra("com.solrenix.app.BrandActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.BrandActivity.cat", cat);
                    startActivityForResult(it, 0);
                    return true;
                } else if (url.startsWith(medicine)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[3];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[4];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseaseActivity.class);
                    it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    return true;
                } else if (url.startsWith(prescriptiontwo)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[5];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[6];
                    } catch (Exception e) {
                    }
                    String[] ss = url.split("haschildren");
                    String ziurl = "solrenix://product/rx/";
                    try {
                        ziurl = ss[0];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseasesChangeActivity.class);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "处方药");
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    // Setting this makes onActivityResult close the screen when the product or
                    // disease child returns.
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(prescription)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[4];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[5];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, PrescriptionDrugsActivity.class);
                    it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.chufang", "处方药");
                    it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.cat", cat);
                    it.putExtra("com.solrenix.app.PrescriptionDrugsActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(producthealthtwo)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[5];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[6];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseaseActivity.class);
                    it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "保健品");
                    it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(producthealth)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[4];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[5];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseaseActivity.class);
                    it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "保健品");
                    it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(productappliancetwo)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[5];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[6];
                    } catch (Exception e) {
                    }
                    String[] ss = url.split("haschildren");
                    String ziurl = "solrenix://product/rx/";
                    try {
                        ziurl = ss[0];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseasesChangeActivity.class);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "保健品");
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(productappliance)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[4];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[5];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseaseActivity.class);
                    it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "保健品");
                    it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(diseasetwo)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[4];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[5];
                    } catch (Exception e) {
                    }
                    String[] ss = url.split("haschildren");
                    String ziurl = "solrenix://product/rx/";
                    try {
                        ziurl = ss[0];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseasesChangeActivity.class);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "非处方药");
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(disease)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[3];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[4];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseaseNewActivity.class);
                    it.putExtra("com.solrenix.app.DiseaseNewActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseaseNewActivity.chufang", "非处方药");
                    it.putExtra("com.solrenix.app.DiseaseNewActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseaseNewActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(medicinetwo)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[5];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[6];
                    } catch (Exception e) {
                    }
                    String[] ss = url.split("haschildren");
                    String ziurl = "solrenix://product/rx/";
                    try {
                        ziurl = ss[0];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseasesChangeActivity.class);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.chufang", "非处方药");
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.url", ziurl);
                    it.putExtra("com.solrenix.app.DiseasesChangeActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    mFinishOnResult = true;
                    return true;
                } else if (url.startsWith(medicineone)) {
                    String[] urlitem = url.split("/");
                    String cat = "0";
                    try {
                        cat = urlitem[4];
                    } catch (Exception e) {
                    }
                    String topicid = "0";
                    try {
                        topicid = urlitem[5];
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(WebActivity.this, DiseaseActivity.class);
                    it.putExtra("com.solrenix.app.DiseaseActivity.title", mTitle);
                    it.putExtra("com.solrenix.app.DiseaseActivity.chufang", "非处方药");
                    it.putExtra("com.solrenix.app.DiseaseActivity.cat", cat);
                    it.putExtra("com.solrenix.app.DiseaseActivity.topicid", topicid);
                    startActivityForResult(it, 0);
                    return true;
                } else if (url.startsWith(clientdetail)) {
                    Intent intent = new Intent(WebActivity.this, ClientDetailPager.class);
                    String[] ss = url.split("/");
                    String mcid = "";
                    try {
                        mcid = ss[4];
                    } catch (Exception e) {
                    }
                    intent.putExtra("com.solrenix.app.clientdetailpager.useId", mcid);
                    startActivityForResult(intent, 0);
                    return true;
                } else if (url.startsWith(customermembers)) {
                    Intent intent = new Intent(WebActivity.this, CustomerActivity.class);
                    intent.putExtra("com.solrenix.app.customerActivity.page", 0);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith(customer)) {
                    Intent intent = new Intent(WebActivity.this, CustomerActivity.class);
                    intent.putExtra("com.solrenix.app.customerActivity.page", 1);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith(userlevel)) {
                    Intent it = new Intent(WebActivity.this, LevelinfoActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(toast)) {
                    try {
                        String s = url.substring(toast.length());
                        s = URLDecoder.decode(s, "UTF-8");
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith(favorite)) {
                    Intent it = new Intent(WebActivity.this, CollectionNewActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(point)) {
                    try {
                        int p = Integer.valueOf(url.substring(point.length()));
                        mPoints += p;
                        if (p > 0) {
                            mPjinb = p;
                            // 每 500ms 推进一次加分动画
                            mTimer2 = new Timer();
                            // The timer runs on its own thread, so it only posts a message;
                            // mTimerHandler was created on the main thread, so setFen runs there
                            // and may touch views.
                            mTimer2.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    mTimerHandler.sendMessage(message);
                                }
                            }, 0, 500);
                        } else if (mWebview.canGoBack()) {
                            mWebview.goBack();
                        } else {
                            finish();
                        }
                    } catch (Exception e) {

                    }
                    return true;
                } else if (url.startsWith(upgrade)) {
                    Intent it = new Intent(WebActivity.this, UploadActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(exwebview)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url.substring(2));
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith(certificate)) {
                    Intent it = new Intent(WebActivity.this, AttestationActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(lpharmacist)) {
                    Intent it = new Intent(WebActivity.this, LpPharmacistActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(harmacist)) {
                    Intent it = new Intent(WebActivity.this, PharmacistActivity.class);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(topic)) {
                    String[] urlitem = url.split("/");
                    String topicid = urlitem[urlitem.length - 1];
                    Intent it = new Intent(WebActivity.this, TopicActivity.class);
                    it.putExtra("com.solrenix.app.TopicActivity.TOPID", topicid);
                    it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
                    startActivity(it);
                    return true;
                } else if (url.startsWith(feed)) {
                    String[] urlitem = url.split("/");
                    String feedid = urlitem[urlitem.length - 1];
                    Intent it = new Intent(WebActivity.this, ArticleDetailsActivity.class);
                    it.putExtra("feedid", feedid);
                    startActivity(it);
                    return true;
                } else if (url.startsWith(recommend)) {
                    Intent it = new Intent(WebActivity.this, CaptureActivity.class);
                    it.putExtra("com.solrenix.app.capture.titleid", "扫码荐药");
                    startActivity(it);
                    return true;
                } else if (url.startsWith(bbs)) {
                    Intent it = new Intent(WebActivity.this, BBSActivity.class);
                    startActivity(it);
                    // Any unmatched scheme link opens UploadActivity rather than letting the
                    // WebView fail on an unknown scheme.
                    return true;
                } else if (url.startsWith("solrenix://")) {
                    Intent it = new Intent(WebActivity.this, UploadActivity.class);
                    startActivity(it);
                    return true;
                }
                return ret;
            }

            // Only failures of non-scheme URLs swap in the error layout; a failed scheme URL
            // leaves the page as it is.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!failingUrl.startsWith("solrenix")) {
                    setErrorView();
                }
            }

        });

        // Maps page progress into 10..100: 0 gives 10, 50 gives 55 (45 + 10), 100 gives 100 and
        // hides the bar.
        mWebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(Math.round(newProgress * 90.0f / 100) + 10);
                mProgressBar.postInvalidate();
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        );

        // 收藏
        image_shoucang = (ImageView) findViewById(R.id.image_shoucang);
        // Looked up again on this layout; when COLLECT_ID was 1 the row starts with the collected
        // text and icon.
        text_shocuang = (TextView) findViewById(R.id.text_shocuang);
        refresh_shoucang = (ProgressBar) findViewById(R.id.refresh_shoucang);
        if (mCollectMark == 1) {
            text_shocuang.setText("取消收藏");
            image_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.collect));
        }
        // Before a collect request the row is made unclickable so repeated taps cannot send
        // duplicate requests; both collect callbacks make it clickable again.
        two_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCollectMark == 1) {
                    uncollectArticle();
                } else {
                    two_layout.setClickable(false);
                    collectArticle();
                }
            }
        });

    }

    /**
     * Counts timer ticks within one reward animation; setFen resets it to 0 on the fourth tick.
     */
    private int mSetFenMark = 0;

    /**
     * Returns pixels as a float: dp times display density plus 0.5, so a caller that truncates
     * gets the rounded value. Example: 100 dp at density 3.0 gives 300.5.
     */
    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * A new timer is created by each positive point link; setFen cancels it on the fourth tick.
     */
    private Timer mTimer2;

    /**
     * Turns timer message 1 into a setFen call on the main thread; other message codes are
     * ignored.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setFen();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Driven by 500 ms ticks: tick 1 (0 ms) shows the frame animation and sets "+N", tick 2 does
     * nothing, tick 3 (1000 ms) shows the red text, and tick 4 (1500 ms) hides everything, stops
     * the timer and leaves the page.
     */
    public void setFen() {
        mSetFenMark++;
        if (mSetFenMark == 1) {
            animationIV.setImageResource(R.drawable.animation2);
            layout_registration2.setVisibility(View.VISIBLE);
            // Example: a touch at Y 600 with mScolly 200.5 puts the overlay at 399.5, above the
            // finger.
            layout_registration2.setY(TouchY - mScolly);
            animationIV.setVisibility(View.VISIBLE);
            // The cast needs animation2 to be a frame-animation drawable; start plays it.
            animationDrawable = (AnimationDrawable) animationIV.getDrawable();
            animationDrawable.start();
            textView_red.setText("+" + mPjinb);
        } else if (mSetFenMark == 3) {
            textView_red.setVisibility(View.VISIBLE);
        } else if (mSetFenMark == 4) {
            textView_red.setVisibility(View.GONE);
            animationIV.setVisibility(View.GONE);
            layout_registration2.setVisibility(View.GONE);
            if (mTimer2 != null) {
                // Cancelling stops new ticks, and clearing the handler's queue below drops any
                // tick already posted, so the counter reset to 0 is not pushed to 1 again.
                mTimer2.cancel();
            }
            mSetFenMark = 0;
            if (mTimerHandler != null) {
                mTimerHandler.removeCallbacksAndMessages(null);
            }
            // After the reward the WebView goes back one page or, with no history, the screen
            // closes; any exception also falls back to finish.
            try {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
            }catch (Exception e){
                finish();
            }
        }
    }

    // 收藏
    private void collectArticle() {
        // The spinner replaces the icon and text until a reply or failure comes back.
        refresh_shoucang.setVisibility(View.VISIBLE);
        image_shoucang.setVisibility(View.GONE);
        text_shocuang.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("member_phone", mUsername);
        params.addBodyParameter("version", mVersion);
        params.addBodyParameter("content_id", mCid);
        String urlCollect = "https://api.pharmacy-app.example/wap/w.php?action=coll";
        Http.doPost(urlCollect, params, this, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply with status "1" marks the article collected; any other status shows a
                // toast and restores the row. mUncollected is cleared for every reply, whatever
                // its status.
                String result = responseInfo.result.toString();
                mUncollected = false;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("status")) {
                        if (json.getString("status").equals("1")) {
                            text_shocuang.setText("已收藏");
                            mCollectMark = 1;
                            image_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.collect));
                            text_shocuang.setTextColor(Color.parseColor("#1e9966"));
                            image_shoucang.setVisibility(View.VISIBLE);
                            text_shocuang.setVisibility(View.VISIBLE);
                            refresh_shoucang.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
                            image_shoucang.setVisibility(View.VISIBLE);
                            text_shocuang.setVisibility(View.VISIBLE);
                            refresh_shoucang.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every reply, parse errors included, undoing the setClickable(false)
                // made before the request.
                two_layout.setClickable(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                image_shoucang.setVisibility(View.VISIBLE);
                text_shocuang.setVisibility(View.VISIBLE);
                refresh_shoucang.setVisibility(View.GONE);
                two_layout.setClickable(true);
            }
        });
    }

    /**
     * Shares the current page to WEIXIN_CIRCLE; shareAction2 is the same flow for WEIXIN.
     */
    private void shareAction() {
        if (TextUtils.isEmpty(mYXTitle)) {
            mYXTitle = "药信" + mTitle + "分享";
        }
        UMImage image;
        if (TextUtils.isEmpty(mYXImage)) {
            image = new UMImage(getApplicationContext(), R.drawable.logowx);
        } else {
            image = new UMImage(getApplicationContext(), mYXImage);
        }
        String mUrlFenxiang = "";
        if (mUrl.indexOf("member_phone") != -1) {
            mUrlFenxiang = mUrl.substring(0, mUrl.indexOf("member_phone"));
            // If "member_mobile" appears earlier, the cut moves there; since the text found so far
            // is a prefix of mUrl, that index is also valid in mUrl.
            if (mUrlFenxiang.indexOf("member_mobile") != -1) {
                mUrlFenxiang = mUrl.substring(0, mUrlFenxiang.indexOf("member_mobile"));
            }
        }
        new ShareAction(WebActivity.this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .withTitle(mYXTitle)
                .withText("药学专家  值得信赖")
                .withMedia(image)
                .withTargetUrl(mUrlFenxiang)
                .share();
    }

    /**
     * Same steps as shareAction, with SHARE_MEDIA.WEIXIN as the target.
     */
    private void shareAction2() {
        if (TextUtils.isEmpty(mYXTitle)) {
            mYXTitle = "药信" + mTitle + "分享";
        }
        UMImage image;
        if (TextUtils.isEmpty(mYXImage)) {
            image = new UMImage(getApplicationContext(), R.drawable.logowx);
        } else {
            image = new UMImage(getApplicationContext(), mYXImage);
        }
        String mUrlFenxiang = "";
        if (mUrl.indexOf("member_phone") != -1) {
            mUrlFenxiang = mUrl.substring(0, mUrl.indexOf("member_phone"));
            if (mUrlFenxiang.indexOf("member_mobile") != -1) {
                mUrlFenxiang = mUrl.substring(0, mUrlFenxiang.indexOf("member_mobile"));
            }
        }
        new ShareAction(WebActivity.this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withTitle(mYXTitle)
                .withText("药学专家  值得信赖")
                .withMedia(image)
                .withTargetUrl(mUrlFenxiang)
                .share();
    }

    /**
     * Share results, errors and cancellations are all ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    /**
     * Mirrors collectArticle with the uncoll action. mUncollected is set true for every reply, and
     * mCollectMark returns to 0 only when status is "1". Unlike collect, the row is not made
     * unclickable before this request.
     */
    private void uncollectArticle() {
        refresh_shoucang.setVisibility(View.VISIBLE);
        image_shoucang.setVisibility(View.GONE);
        text_shocuang.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("member_phone", mUsername);
        params.addBodyParameter("version", mVersion);
        params.addBodyParameter("content_id", mCid);
        String urlCollect = "https://api.pharmacy-app.example/wap/w.php?action=uncoll";
        Http.doPost(urlCollect, params, this, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                mUncollected = true;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("status")) {
                        if (json.getString("status").equals("1")) {
                            image_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.uncollect));
                            text_shocuang.setTextColor(Color.parseColor("#1e9966"));
                            text_shocuang.setText("收藏");
                            mCollectMark = 0;
                            image_shoucang.setVisibility(View.VISIBLE);
                            text_shocuang.setVisibility(View.VISIBLE);
                            refresh_shoucang.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
                            image_shoucang.setVisibility(View.VISIBLE);
                            text_shocuang.setVisibility(View.VISIBLE);
                            refresh_shoucang.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                image_shoucang.setVisibility(View.VISIBLE);
                text_shocuang.setVisibility(View.VISIBLE);
                refresh_shoucang.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the page with the error layout. The refresh link rebuilds the full web layout
     * through init and reloads mUrl; the back arrow goes through the overridden finish.
     */
    private void setErrorView() {
        setContentView(R.layout.activity_noweb);
        TextView refresh = (TextView) findViewById(R.id.refresh_text);
        // ORs the underline flag into the existing paint flags so the other flags are kept.
        refresh.getPaint().setFlags(refresh.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTitlename = (TextView) findViewById(R.id.titlename);
        mTitlename.setText(mTitle);
        refresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                init();
                if (!TextUtils.isEmpty(mUrl)) {
                    mWebview.loadUrl(mUrl);
                }
            }
        });
        View arrow = findViewById(R.id.arrowView);
        arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Volume keys change the music stream with the system volume UI shown and are consumed. Back
     * steps through WebView history first and otherwise reaches the default handling, which ends
     * in the overridden finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean ret = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                );
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                );
                break;
            case KeyEvent.KEYCODE_BACK:
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                    break;
                }
                ret = super.onKeyDown(keyCode, event);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * Request code 0 is used by the routed children, whose result code counts as earned points;
     * example: a child ending with code 3 adds 3 to mPoints, and RESULT_CANCELED (0) adds nothing.
     * After any result, a set mFinishOnResult closes this screen, or the app when mAppPackageName
     * names another caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            mPoints += resultCode;
        } else if (resultCode == RESULT_OK
                && requestCode == SELECT_PIC_BY_TACK_PHOTO2) {
            // The photo written by takePhoto goes to CramerProActivity with a mark of 0 and the
            // scanned drug id.
            try {
                Intent intent = new Intent(this, CramerProActivity.class);
                intent.putExtra(KEY_PHOTO_PATH, uploadFile);
                intent.putExtra(KEY_PHOTO_MARK, 0);
                intent.putExtra("id", drugidScan);
                startActivity(intent);
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mFinishOnResult) {
            if (mAppPackageName.equals("10000") || mAppPackageName.equals("com.pellenia") || TextUtils.isEmpty(mAppPackageName) || mAppPackageName.equals("") || mAppPackageName.equals("null") || null == mAppPackageName) {
                finish();
            } else {
                MyApplication.getInstance().exit();
            }
        }
    }


    /**
     * Clearing scanCode first is what lets finish close the screen instead of opening the dialog
     * again.
     */
    public void thinkChangeDialogFinish() {
        scanCode = "";
        finish();
    }

    // 过程扫码dialog
    public void thinkChangeDialogfinish() {
        scanCode = "";
        mPoints = 2;
        finish();
    }

    /**
     * The dialog cannot be dismissed with back or outside taps; the parameters shadow the fields
     * of the same names, and the values come from finish.
     */
    private void showThinkChangeDialog(boolean dialogShow, String title, String content, String tv_one, String tv_two, int img_id, final int pointScan, final int drugPointScan, final String scanCode, final int drugid) {
        mThinkChangeDialog = new ThinkChangeDialog(
                WebActivity.this, R.style.ThinkDialog, dialogShow, title, content, tv_one, tv_two, img_id, pointScan, drugPointScan, scanCode, drugid);
        mThinkChangeDialog.setCancelable(false);
        mThinkChangeDialog.show();

    }

    /**
     * Every close path passes through here: the finish links, the back arrow, back navigation and
     * the end of the reward. Without a scanCode the caller receives mPoints as the result code and
     * mUncollected as an extra; with one the screen stays open and shows the dialog instead.
     */
    public void finish() {
        if (TextUtils.isEmpty(scanCode)) {
            Intent intent = new Intent();
            intent.putExtra(UNCOLLECTED_ID, mUncollected);
            setResult(mPoints, intent);
            super.finish();
        } else {
            String tv_one;
            String tv_two;
            // The second button gets a label only when a drug id was scanned (0 or more);
            // otherwise it is "".
            if (drugidScan >= 0) {
                tv_two = "上传本单小票";
            } else {
                tv_two = "";
            }
            if (scanData.equals("0")) {
                tv_one = "领取学分";
            } else {
                tv_one = "扫码学分已领取";
            }
            showThinkChangeDialog(true, "扫码荐药完成", "", tv_one, tv_two, R.drawable.jywc, pointScan, drugPointScan, scanCode, drugidScan);
        }
    }

    /**
     * Starts the camera to write a JPEG to a fixed "invoice.jpg" in the external cache when
     * storage is mounted or not removable, else in the internal cache. Each call overwrites the
     * previous file, and onActivityResult reads it back through uploadFile.
     */
    public void takePhoto(int requestCode) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            uploadFile = getExternalCacheDir().getPath();
        } else {
            uploadFile = getCacheDir().getPath();
        }
        String fname = "invoice.jpg";
        uploadFile = new StringBuilder().append(uploadFile).append("/").append(fname).toString();
        File f = new File(uploadFile);
        Intent intentPicture = new Intent("android.media.action.IMAGE_CAPTURE");
        ContentValues values = new ContentValues(4);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
        values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
        values.put(
                MediaStore.Images.Media.MIME_TYPE,
                "image/jpeg");
        imageFilePath = Uri.fromFile(f);
        // The camera writes the full image to this file URI instead of returning a thumbnail.
        intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
        MobclickAgent.onEvent(this, "uploadPai");
        startActivityForResult(intentPicture, requestCode);
    }

}
