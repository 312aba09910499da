package com.solrenix.newapp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.CountDownTimerUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：考试页面
 */
public class TestActivity extends NetworkActivity {

    private TestActivity mActivity;

    /** 倒计时显示 */
    private TextView mTimeText;
    /** 倒计时剩余时间 */
    private static long mTime = 0;
    /** 自己定义的倒计时 */
    private MyCountDownTimer timer;

    private boolean isBanBack; // 屏蔽返回键
    private String type; // 跳转判断
    private String kaoguo; // 跳转判断
    private int mPosition; // 返回出来之后刷新位置标志
    private int newpage; // 返回出来之后刷新页数标志
    private String mExamType; // 模拟考试类型

    private ExamDialog mExamDialog;
    private String mExamId;

    /** 总分 */
    private int mTotleScore = 0;
    private int mRightNum = 0;
    private int mWrongNum = 0;
    private String get_fen;
    /**
     * Defaults to "0", so any non-negative score meets the pass mark unless this is overwritten.
     */
    private String jige_fenshu = "0";

    private boolean laiyuanbool;
    private boolean laiyuanboolold;

    // 答案列表
    private List<String> resultList = new ArrayList<>();

    private class Daan {
        String xuanxiangid = "";
        String isright = "";
    }

    class MyAdapter extends BaseAdapter {

        private class ViewHolder {
            RelativeLayout Layout3;
            RelativeLayout Layout4;
            RelativeLayout Layout5;
            RelativeLayout Layout6;
            LinearLayout LayoutA;
            LinearLayout LayoutB;
            LinearLayout LayoutC;
            LinearLayout LayoutD;
            LinearLayout LayoutE;
            LinearLayout LayoutF;
            LinearLayout backlayout;
            CheckBox checkBox1;
            CheckBox checkBox2;
            CheckBox checkBox3;
            CheckBox checkBox4;
            CheckBox checkBox5;
            CheckBox checkBox6;
            CheckBox checkBoxA;
            CheckBox checkBoxB;
            CheckBox checkBoxC;
            CheckBox checkBoxD;
            CheckBox checkBoxE;
            CheckBox checkBoxF;
            LinearLayout layout1;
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
            View view;
        }
    }

    private class TestInfo {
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
        boolean backcolor = true; // 背景
        boolean haveText = true; // 是否显示答案
    }

    public class tijiao implements Serializable {
        String id = "";
        String xuanxiangid = "";
        String isright = "";
    }

    private class Xuanxiang {
        String xuanxiangid = "";
        String content = "";
    }

    class MyCountDownTimer extends CountDownTimerUtil {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the activity is finishing, ticks no longer touch the view or mTime.
            if (!mActivity.isFinishing()) {
                mTimeText.setText(formatLongToTimeStr(millisUntilFinished));
                // mTime is static, so the last remaining time is shared by every TestActivity
                // instance and is kept after this one is gone.
                mTime = millisUntilFinished;
            }
        }

        @Override
        public void onFinish() {
            // Set directly because the final tick's text is not relied on to show zero.
            mTimeText.setText("00:00");

            mExamDialog = new ExamDialog(TestActivity.this, R.drawable.timeover, "时间已到", "考试时间已到。请马上交卷。", "交卷", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so the back key stays blocked while the result page
                    // opens.
                    isBanBack = true;

                    // Cancelled before scoring so no further tick changes mTime or the text.
                    if (timer != null) {
                        timer.cancel();
                    }

                    mExamDialog.dismiss();
                    // laiyuanbool picks both the scoring routine and the answer format: makeJson()
                    // on one side, or resultList plus writeJSON1() on the other.
                    if (laiyuanbool) {
                        getTotleScoreNew();
                    } else {
                        getTotleScore();
                        writeJSON1();
                    }

                    // The extras are read after the scoring calls, so they carry whatever values
                    // those calls leave in the fields.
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
                        // The pass mark minus the score decides the event. For example, a pass
                        // mark of "60" and a score of "72" give -12, which is logged as 练习. A
                        // non-numeric string or a null kaoguo or type throws here, and the empty
                        // catch drops only the event, so navigation still runs.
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

                    // With laiyuanbool set, this page is closed. Otherwise it stays on the stack
                    // and waits for a result under request code 123.
                    if (laiyuanbool) {
                        startActivity(intent);
                        finish();
                    } else {
                        startActivityForResult(intent, 123);
                    }
                }
            }, false);
            mExamDialog.show();
        }
    }
}
