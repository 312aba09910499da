/*
 * Shows a medal picture in a dialog and opens a web link when it is tapped. The four-argument
 * constructor stores the activity and both URLs, then calls initLarge1. initLarge1 starts an
 * asynchronous image load with a progress layout visible, and hides that layout when the load
 * fails or completes. Its click handler passes the stored activity and link to Utils.openUrl and
 * closes the dialog. initLarge holds a second setup that sizes and places the window and
 * scale-animates a medal layout into view.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pellenia.view.RoundAngleImageView;

/**
 * 勋章大图弹出对话框，点击后打开链接
 */
public class AllMedalDialog extends Dialog {

    /**
     * Used by the click handler for Utils.openUrl and by initLarge for the window manager; it is
     * set only by the four-argument constructor.
     */
    private Activity activity;
    private String webUrl;
    private String largeMedalUrl;
    private String largeMedalWord;
    private View change_lay23;

    private DisplayImageOptions mOptions;
    /**
     * Read from the "userid" preferences file with an empty-string default; mVersion comes from
     * Utils.getVersion.
     */
    private String mUserName;
    private String mVersion;
    private LinearLayout progressbarLayout3;
    private RoundAngleImageView img_thinkpic3;

    /**
     * Only inflates the layout, so activity and both URLs stay null and no image load or click
     * handler is set up.
     */
    public AllMedalDialog(Context context) {
        super(context);
        setContentView(R.layout.allmedaldialog);
    }

    /**
     *
     * @param activity 所属的 Activity
     * @param theme 对话框主题
     * @param largeMedalUrl 全屏勋章图片链接
     * @param webUrl 点击后打开的链接
     */
    public AllMedalDialog(Activity activity, int theme, String largeMedalUrl, String webUrl) {
        super(activity, theme);
        setContentView(R.layout.allmedaldialog);
        // These fields must be assigned before initLarge1 runs, because it reads largeMedalUrl at
        // once and the click handler later reads activity and webUrl.
        this.activity = activity;
        this.largeMedalUrl = largeMedalUrl;
        this.webUrl = webUrl;
        // Touches outside the dialog do not close it; in initLarge only the end of the animation
        // turns this back on.
        setCanceledOnTouchOutside(false);
        initLarge1();
    }

    private void initLarge1() {
        //加载图片
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)  // default 在被加载之前复位View
                .cacheInMemory(true) //调用内存缓存
                .cacheOnDisk(true) //  调用磁盘缓存
                .bitmapConfig(Bitmap.Config.RGB_565).build();//使用RGB_565

        //获取用户id和app版本号
        SharedPreferences sharedPreferences1 = getContext().getSharedPreferences("userid", Context.MODE_PRIVATE);
        mUserName = sharedPreferences1.getString("userid", "");
        mVersion = Utils.getVersion(getContext());
        progressbarLayout3 = (LinearLayout)findViewById(R.id.progressbarLayout3);
        // The progress layout is shown before the load starts and is hidden only by the failure or
        // completion callback, so a cancelled load leaves it visible.
        progressbarLayout3.setVisibility(View.VISIBLE);
        img_thinkpic3 = (RoundAngleImageView)findViewById(R.id.img_thinkpic3);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and memory and disk caching
        // reuse a fetched URL.
        ImageLoader.getInstance().displayImage(this.largeMedalUrl, img_thinkpic3,
                mOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        progressbarLayout3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // Tags the view with the URI it finished loading.
                        view.setTag(imageUri);
                        progressbarLayout3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        change_lay23 = (LinearLayout)findViewById(R.id.change_lay23);
        change_lay23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens webUrl with the title "信息填写", then closes the dialog.
                Utils.openUrl(activity, webUrl, "信息填写", 0, "0", "", "");
                dismiss();
            }
        });

    }

    private void initLarge() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        // On a 1080×1920 display the width becomes 702 pixels, and the top offset below becomes
        // 1920 × 0.390625 = 750 pixels.
        lp.width = (int) (d.getWidth() * 0.65); // 宽度为屏幕的 0.65
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.y = (int) (d.getHeight() * 0.390625); // 高度位置为屏幕的 0.390625
        dialogWindow.setAttributes(lp);

        ImageView iv_medal = (ImageView)findViewById(R.id.iv_medal);
        TextView tv_medalslogan = (TextView)findViewById(R.id.tv_medalslogan);
        RelativeLayout rl_medal = (RelativeLayout)findViewById(R.id.rl_medal);

        //设置动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,
                0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // The scale grows from 0 to full size around the view's centre over 800 ms.
        scaleAnimation.setDuration(800);
        rl_medal.setAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Outside touches can close the dialog only once the animation ends.
                setCanceledOnTouchOutside(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scaleAnimation.start();
    }
}
