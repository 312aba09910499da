package com.solrenix.newapp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pellenia.NetworkActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends NetworkActivity {
    /**
     * The three codes are distinct so each result can be told apart.
     */
    public static final int TO_RESULTACTIVITY = 123;
    public static final int BACK_RESULTACTIVITY = 321;
    public static final int AGAIN_RESULTACTIVITY = 222;
    /**
     * Static, so these values are shared by every instance and outlive one activity's recreation.
     */
    private static long mTime = 0;
    private static int a = 0;
    private static int b = 0;
    private MyAdapter adapter;
    private String isReward;

    private String mExamId;// 考试ID
    private PullToRefreshListView mListView;
    private View mArrowLayout;
    private LinearLayout mCommitLayout;
    private TextView mTestTitle;
    private TextView mTimeText;// 时间
    private ExamDialog mExamDialog;
    private HttpHandler getDataHandler;
    private String member_phone;
    private MyCountDownTimer timer;
    private boolean guoqi;
    private int weida;
    private ArrayList<String> weidaList = new ArrayList<String>();

    private String jige_fenshu = "0";
    private String jige_xuefen = "";
    private String kaoshi_time = "10";
    private String mExamTitle;
    private long mshengTime = 0;// 剩余时间
    private long mtime = 0;// 总时间
    private int mTotleScore = 0;
    private int mRightNum = 0;// 正确
    private int mWrongNum = 0;// 错误
    private String zanting = "1";// 暂停
    private boolean isComplete = true;// 答完题否
    private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>();
    private List<String> resultList = new ArrayList<String>();
	private List<String> tijiaoList = new ArrayList<String>();
    private List<tijiao> resultListnew = new ArrayList<tijiao>();
    /**
     * Ends with "member_phone=", so the phone value must be appended directly after it.
     */
    private final String URL_GET_SHITI = "w.php?action=shitilist&member_phone=";

    private TestActivity mActivity;

    private boolean isBanBack = false;
    private int newpage = 1;
    private boolean isOver = false;
    private String get_fen = "0";
    private DisplayImageOptions mOptions;

    private String wancheng = "1";
    private String type = "";
    private String kaoguo = "1";
    private String mXunZhangUrl;
    private String mXunZhangName;
    private int mPosition = 0;
    private String mVersion;
    private boolean laiyuanbool = false;
    private boolean laiyuanboolold = false;
    private String mExamType = "";
    private JSONObject jsonObject = null;
    private JSONObject jsonItem = null;
    private JSONArray jsonArray = null;

    private class TestInfo {


        /**
         * Numeric fields start at -1 and text fields at "", so a value that was never set differs
         * from a real zero.
         */
        int score = -1;

        int id = -1;
        int type = -1;
        String t_id = "";
        String tigan = "";
        String pic_url = "";
        String optionA = "";
        String optionB = "";
        String optionC = "";
        String optionD = "";
        String optionE = "";
        String optionF = "";
        int optionNum = -1;
        String daan = "";
        List<Daan> dananList = new ArrayList<Daan>();
        List<Xuanxiang> xuanxiangList = new ArrayList<Xuanxiang>();
        boolean backcolor = true;
        boolean haveText = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);

        // On recreation the saved state takes precedence over the launching intent, so values
        // changed since launch are kept.
        if (savedInstanceState != null) {
            newpage = savedInstanceState.getInt("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
            mExamId = savedInstanceState.getString("com.solrenix.app.thinkchangeexamactivity.exam_id");
            mPosition = savedInstanceState.getInt("com.solrenix.app.thinkchangeexamactivity.position", 0);
            laiyuanbool = savedInstanceState.getBoolean("laiyuanbool");
            laiyuanboolold = savedInstanceState.getBoolean("laiyuanboolold");
            // mExamType is read only when laiyuanbool is set, matching onSaveInstanceState, which
            // stores it under the same condition; otherwise it stays "".
            if(laiyuanbool){
                mExamType = savedInstanceState.getString("type");
            }
        } else {
            // Defaults are page 1 and position 0 when the intent lacks the extras.
            newpage = getIntent().getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
            mExamId = getIntent().getStringExtra("com.solrenix.app.thinkchangeexamactivity.exam_id");
            mPosition = getIntent().getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
            laiyuanbool = getIntent().getBooleanExtra("laiyuanbool", false);
            laiyuanboolold = getIntent().getBooleanExtra("laiyuanboolold", false);
            if(laiyuanbool){
                mExamType = getIntent().getStringExtra("type");
            }
        }
        mActivity = new TestActivity();
        init();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate exactly, or restored values fall back to
        // their defaults.
        outState.putInt("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
        outState.putInt("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
        outState.putString("com.solrenix.app.thinkchangeexamactivity.exam_id", mExamId);
        outState.putBoolean("laiyuanbool",laiyuanbool);
        outState.putBoolean("laiyuanboolold",laiyuanboolold);
        // Keep this condition in step with the one in onCreate so "type" is never read without
        // having been written.
        if(laiyuanbool){
            outState.putString("type",mExamType);
        }
    }

    public class tijiao implements Serializable {
        String id = "";
        String xuanxiangid = "";
        String isright = "";
    }
}
