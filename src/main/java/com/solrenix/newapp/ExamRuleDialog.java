/*
 * Shows a dialog over the exam rule screen with a picture, a title, a detail text and two buttons,
 * all filled from constructor arguments. The full constructor stores the arguments, sets the
 * layout and then calls init, which binds the views, fills them and attaches the click handlers.
 * The first button only closes the dialog. The second starts TestActivity with the exam id, the
 * type and the two source flags. It chooses between a plain start and a start for result from
 * those flags, and then closes the dialog.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ExamRuleDialog extends Dialog {
    private LinearLayout change_lay23;
    private ImageView imageView5;
    private ImageView img_thinkpictwo; // 换皮肤二
    private TextView tv_thinktitletwo;
    private TextView tv_thinkcon; // 详情
    private TextView saomadia_text;
    private TextView rankdia_text;
    private RelativeLayout saomadia_lay;
    private RelativeLayout rankdia_layout;
    private LinearLayout diaBottom;
    private LinearLayout progressbarLayout3;
    private TextView textView5;
    private String mVersion = "";
    private String mUserName = "";
    private DisplayImageOptions mOptions;
    private ExamRuleActivity mExamRuleActivity;
    private String mthinkcon = "";
    private String mchange_tv1 = "";
    private String mchange_tv2 = "";
    private String mexam_id = "";
    private String mtype = "";
    /**
     * These source flags choose the launch path. When either one is true, the second button starts
     * TestActivity without waiting for a result, and only laiyuan also finishes the host activity.
     * Both flags are also passed on as extras.
     */
    private boolean laiyuan = false;
    private boolean laiyuanold = false;
    private String mtitle;
    private int mimg_change;

    /**
     * This constructor sets the layout but never calls init. No view is filled, no click handler
     * is attached, and mExamRuleActivity stays null.
     */
    public ExamRuleDialog(Context context) {
        super(context);
        setContentView(R.layout.examruledialog);
    }

    /**
     * mimg_change must be a drawable resource id, because init passes it to setImageResource. The
     * strings go straight into the text views unchanged.
     */
    public ExamRuleDialog(
            ExamRuleActivity examactivity, int theme, String mtitle, String mthinkcon,
            String mchange_tv1, String mchange_tv2, String mexam_id, String mtype, int mimg_change,
            boolean laiyuan, boolean laiyuanold) {
        super(examactivity, theme);
        this.mExamRuleActivity = examactivity;
        this.mtitle = mtitle;
        this.mthinkcon = mthinkcon;
        this.mchange_tv1 = mchange_tv1;
        this.mchange_tv2 = mchange_tv2;
        this.mexam_id = mexam_id;
        this.mtype = mtype;
        this.mimg_change = mimg_change;
        this.laiyuan = laiyuan;
        this.laiyuanold = laiyuanold;
        // The layout must be set before init, because init looks the views up by id inside it.
        setContentView(R.layout.examruledialog);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        String userid = getContext().getSharedPreferences("userid",
                Context.MODE_PRIVATE).getString("userid", "");
        mUserName = userid;
        mVersion = Utils.getVersion(getContext());

        img_thinkpictwo = (ImageView) this.findViewById(R.id.img_thinkpictwo);
        tv_thinktitletwo = (TextView) this.findViewById(R.id.tv_thinktitle);
        tv_thinkcon = (TextView) this.findViewById(R.id.tv_thinkcon);
        saomadia_text = (TextView) this.findViewById(R.id.saomadia_text);
        rankdia_text = (TextView) this.findViewById(R.id.rankdia_text);
        TextPaint paint = rankdia_text.getPaint();
        // Only the second button's label is drawn with fake bold, through its paint object.
        paint.setFakeBoldText(true);
        saomadia_lay = (RelativeLayout) this.findViewById(R.id.saomadia_lay);
        rankdia_layout = (RelativeLayout) this.findViewById(R.id.rankdia_layout);
        diaBottom = (LinearLayout) this.findViewById(R.id.diaBottom);
        img_thinkpictwo.setImageResource(mimg_change);
        tv_thinktitletwo.setText(mtitle);
        tv_thinkcon.setText(mthinkcon);
        saomadia_text.setText(mchange_tv1);
        rankdia_text.setText(mchange_tv2);

        saomadia_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button closes the dialog and does nothing else.
                dismiss();

            }
        });

        rankdia_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with laiyuan false and laiyuanold true, this branch is taken, so
                // TestActivity starts and the host activity stays open. With laiyuan true, the
                // host is finished right after the start.
                if (laiyuan == true || laiyuanold == true) {
                    Intent mIntent = new Intent(mExamRuleActivity,
                            TestActivity.class);
                    mIntent.putExtra(
                            "com.solrenix.app.thinkchangeexamactivity.exam_id",
                            mexam_id);
                    mIntent.putExtra("type", mtype);
                    mIntent.putExtra("laiyuanbool", laiyuan);
                    mIntent.putExtra("laiyuanboolold", laiyuanold);
                    mExamRuleActivity.startActivity(mIntent);
                    if(laiyuan==true){
                        mExamRuleActivity.finish();
                    }
                } else {
                    Intent mIntent = new Intent(mExamRuleActivity,
                            TestActivity.class);
                    mIntent.putExtra(
                            "com.solrenix.app.thinkchangeexamactivity.exam_id",
                            mexam_id);
                    mIntent.putExtra("type", mtype);
                    mIntent.putExtra("laiyuanbool", laiyuan);
                    mIntent.putExtra("laiyuanboolold", laiyuanold);
                    // The page and position the host was started with are passed through, falling
                    // back to 1 and 0 when the host's intent lacks them.
                    mIntent.putExtra(ThinkChangeExamActivity.NEWPAGE, mExamRuleActivity.getIntent().getIntExtra(ThinkChangeExamActivity.NEWPAGE, 1));
                    mIntent.putExtra(ThinkChangeExamActivity.POSITION, mExamRuleActivity.getIntent().getIntExtra(ThinkChangeExamActivity.POSITION, 0));
                    // The request code REQUSET_OK is used, so the result comes back to the host's
                    // onActivityResult with that code.
                    mExamRuleActivity.startActivityForResult(mIntent,
                            ThinkChangeExamActivity.REQUSET_OK);
                }
                // This runs after either branch, so the dialog is closed even when the host
                // activity was just finished.
                dismiss();
            }
        });
    }

}
