/*
 * Shows a medal popup. The dialog loads a medal image by URL into iv_medal through the shared
 * ImageLoader and sets the slogan text. It sizes the window to 65% of the display width, places it
 * near the top, then scales the rl_medal container in from nothing over 800 ms. Touches outside
 * the dialog are ignored until that animation ends, when its listener turns outside-cancel back
 * on. Both Activity constructors set the content view, store their arguments and build the image
 * options before calling init, which needs activity and smallMedalUrl already set.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AchievementMedalDialog extends Dialog{
    private String smallMedalUrl;
    private String largeMedalUrl;
    private String smallMedalWord;
    private String largeMedalWord;
    private String webUrl;
    private Activity activity;
    private boolean showLargeMedal = false;
    private DisplayImageOptions mOptions;
    private Boolean isAllFinish = false;
    /**
     * Builds the small-medal popup; the layout must be set before init, because init finds its
     * views with findViewById.
     */
    public AchievementMedalDialog(Activity activity, int theme,String smallMedalUrl,String smallMedalWord) {
        super(activity, theme);
        setContentView(R.layout.achievementmedaldialog);
        this.activity = activity;
        this.smallMedalUrl = smallMedalUrl;
        this.smallMedalWord = smallMedalWord;
        // 动画结束前点击Dialog外部区域不关闭Dialog
        setCanceledOnTouchOutside(false);
        // Images are reset before loading, kept in the memory and disk caches, and decoded as
        // RGB_565, which takes two bytes per pixel instead of four.
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型//
        init();
    }
    /**
     * Same setup as the short constructor, but it also stores the large-medal URL and word, the
     * web URL and the completion flag; init still shows only the small medal and its word.
     */
    public AchievementMedalDialog(Activity activity, int theme,String smallMedalUrl,String smallMedalWord,Boolean isAllFinish,String largeMedalUrl ,String largeMedalWord,String webUrl) {
        super(activity, theme);
        setContentView(R.layout.achievementmedaldialog);
        this.activity = activity;
        this.smallMedalUrl = smallMedalUrl;
        this.smallMedalWord = smallMedalWord;
        this.isAllFinish = isAllFinish;
        this.largeMedalUrl = largeMedalUrl;
        this.largeMedalWord = largeMedalWord;
        this.webUrl = webUrl;
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型//
        // 动画结束前点击Dialog外部区域不关闭Dialog
        setCanceledOnTouchOutside(false);
        init();
    }
    /**
     * Only sets the layout: activity stays null and init is not called, so no sizing, image, text
     * or animation is applied.
     */
    public AchievementMedalDialog(Context context) {
        super(context);
        setContentView(R.layout.achievementmedaldialog);
    }

    private void init(){
        Window dialogWindow = getWindow();
        // The width and offset are written into the window's attribute object and only take effect
        // once setAttributes pushes it back below.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display display = m.getDefaultDisplay();
        // Example: on a 1080-pixel-wide display the dialog is (int)(1080 * 0.65) = 702 pixels
        // wide.
        lp.width = (int) (display.getWidth() * 0.65); // 宽度
        dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // With TOP gravity, y is the offset down from the top edge; on a 1920-pixel-high display
        // it is (int)(0.390625 * 1920) = 750 pixels.
        lp.y = (int) (0.390625f*display.getHeight());
        dialogWindow.setAttributes(lp);
        ImageView iv_medal = (ImageView) findViewById(R.id.iv_medal);
        TextView tv_medalslogan = (TextView) findViewById(R.id.tv_medalslogan);
        // If loading runs out of memory, it requests GC, empties the memory cache and loads an empty
        // URI in place of the medal.
        try{
            ImageLoader.getInstance().displayImage(smallMedalUrl, iv_medal,mOptions);
        }catch (OutOfMemoryError e){
            System.gc();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage("", iv_medal,mOptions);
        }

        tv_medalslogan.setText(smallMedalWord);
        RelativeLayout rl_medal = (RelativeLayout) findViewById(R.id.rl_medal);
        // Scales x and y from 0 to 1 with both pivots at half the view's size, so the medal grows
        // outward from its centre.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        rl_medal.setAnimation(animation);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    // Once the medal is fully shown, a touch outside the dialog closes it.
                    setCanceledOnTouchOutside(true);

            }
        });


    }

    /**
     * Repeats init's window sizing and pop-in animation without loading an image or setting text,
     * and attaches the end listener before starting the animation.
     */
    private void initLarge(){
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display display = m.getDefaultDisplay();
        lp.width = (int) (display.getWidth() * 0.65); // 宽度
        dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        lp.y = (int) (0.390625f*display.getHeight());
        dialogWindow.setAttributes(lp);
        ImageView iv_medal = (ImageView) findViewById(R.id.iv_medal);
        TextView tv_medalslogan = (TextView) findViewById(R.id.tv_medalslogan);
        RelativeLayout rl_medal = (RelativeLayout) findViewById(R.id.rl_medal);
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        rl_medal.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setCanceledOnTouchOutside(true);

            }
        });
        animation.start();
    }


}
