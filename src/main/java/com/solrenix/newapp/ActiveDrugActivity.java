/*
 * Lists drug activities in two sections, today's and upcoming, built from a JSON file in
 * app-private storage. onCreate first renders whatever copy of actdruglist.json is already stored,
 * then starts getDrugactInfoTask to download a fresh copy for the current member. When that
 * download finishes, the same parse-and-render sequence runs again on the main thread.
 * parseDrugactJson fills mDrugact and mPredictDrugact and reads the rules URL into mGuize;
 * setDrugactData and setPreDrugactData then inflate one row per entry into their layouts. The
 * render methods run in that order, because setDrugactData resets the mItemNum tag counter that
 * setPreDrugactData continues.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDrugActivity extends NetworkActivity {
    private View mArrowView;
    private TextView mActivityInfo;
    private RelativeLayout mPredictPrompt ;
    private LinearLayout mTodaydrugactLayout;
    private LinearLayout mPredictdrugactLayout;
    private LazyScrollView mClerkScroll;
    private ProgressBar mRefreshBar;
    private DisplayImageOptions    mOptions;/*图片选择*/
    private String member_id; /*当前用户的phone*/
    /**
     * Today's entries from the "drugs" array; emptied and refilled on each parse.
     */
    private ArrayList<drugact> mDrugact = new ArrayList<drugact>();
    /**
     * Upcoming entries from the "drugsyugao" array, rendered into the predict section.
     */
    private ArrayList<drugact> mPredictDrugact = new ArrayList<drugact>();
    private SharedPreferences sharedPreferences;/*读取保存成员信息*/
    public static final String PREFS_PRIVATE = "userid";/*取内部存储的文件名*/
    private Boolean                    mKeyDownMark      = false; // 用于标记刷新，加载防止重复刷新
    private int mItemNum = 0;/*计数*/
    /**
     * Rules page URL from "guizeurl"; stays empty until a parse finds it, and is the page the
     * activity info link opens.
     */
    String mGuize = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_active_drug);
        // The stored "userid" becomes member_id, or "" when none is
        // stored.
        sharedPreferences = this.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE); /*读取用户信息*/
        sharedPreferences.edit();
        member_id = sharedPreferences.getString("userid", "");/*取出存储的member_id*/
        // The loader drawable is shown while an image loads, for an empty URI and on failure, so
        // every row has a picture.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
                .build();
        mArrowView = findViewById(R.id.arrowView);
        mPredictPrompt = (RelativeLayout) findViewById(R.id.predict_layout);
        mTodaydrugactLayout = (LinearLayout) findViewById(R.id.todaydrugactLayout);
        mPredictdrugactLayout = (LinearLayout) findViewById(R.id.predictdrugactLayout);
        mActivityInfo = (TextView) findViewById(R.id.activityinfo);
        mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
        mClerkScroll = (LazyScrollView)findViewById(R.id.clerkScroll);
        mClerkScroll.getView();
        mClerkScroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
            @Override
            public void onTop() {

            }
            @Override
            public void onBottom() {

            }
            @Override
            public void onScroll() {
            }
        });
        // Renders the stored copy first, so a list from an earlier download appears at once; when
        // no file exists yet, parsing fails on the empty text and both lists stay empty.
        parseDrugactJson(getDrugactInfoFromDir());/*解析活动药品列表*/
        setDrugactData();/*展现今日活动药品*/
        setPreDrugactData();/*展现预告药品*/
        //设定异步临时获取所属药企活动列表
        getDrugactInfoTask jsonTask = new getDrugactInfoTask();
        // The download runs off the main thread, with the member id from preferences appended as
        // member_phone.
        jsonTask.execute("https://api.drugapp.example/wap/w.php?action=get_drugactnew&member_phone=" + member_id);

        mActivityInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens mGuize, which is still empty if no parse has found a guizeurl yet.
                Utils.openUrl(ActiveDrugActivity.this, mGuize, "活动说明", 0, "0", "", "");
            }
        });
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume(){
        super.onResume();
        //友盟统计页面跳转检测
        MobclickAgent.onResume(this);
    }
    //获取json到文件
    class getDrugactInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Saves the response as actdruglist.json through SimpleHttpClient; onPostExecute then
            // reads that file instead of the returned value.
            String jsonUrl = params[0];
            SimpleHttpClient.download(jsonUrl, "actdruglist.json", getApplicationContext());
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the background work, so the rows can be rebuilt here.
            parseDrugactJson(getDrugactInfoFromDir());/*解析活动药品列表*/
            setDrugactData();/*展现今日活动药品*/
            setPreDrugactData();/*展现预告药品*/

            // Hides the refresh bar and resets mKeyDownMark to false.
            mRefreshBar.setVisibility(View.GONE);
            mKeyDownMark = false;
        }
    }
    /**
     * 从应用内部存储中获取json文件
     */
    private String getDrugactInfoFromDir() {
        // Any failure, such as the file not existing yet, leaves the result as an empty string.
        String result = "";
        try {
            FileInputStream ins = getApplicationContext().openFileInput("actdruglist.json");
            result = SimpleHttpClient.convertStreamToString(ins);
        }catch (Exception e){

        }
        return result;
    }
    /**
     * 解析获取到json里面的活动药品
     */
    public void parseDrugactJson(String result) {
        // Both lists are emptied first, so a failed or partial parse never mixes old and new
        // entries.
        mDrugact.clear();
        mPredictDrugact.clear();
        mDrugact.clear();
        mPredictDrugact.clear();
        try {
            JSONObject object = new JSONObject(result);
            if(object.has("drugs")){
                // The array is taken as text and parsed again as a JSONArray; without a "drugs"
                // key mDrugact stays empty.
                JSONArray jsonArray = new JSONArray(object.getString("drugs"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    drugact temp = new drugact();
                    // Each key is copied only when present, so absent keys keep the empty-string
                    // defaults from drugact.
                    if (jo.has("drug_id")) {
                        temp.drug_id = jo.getString("drug_id");
                    }
                    if (jo.has("name")) {
                        temp.name = jo.getString("name");
                    }
                    if (jo.has("changshang")) {
                        temp.changshang = jo.getString("changshang");
                    }
                    if (jo.has("jifen")) {
                        temp.jifen = jo.getString("jifen");
                    }
                    if (jo.has("yaoqingjifen")) {
                        temp.yaoqingjifen = jo.getString("yaoqingjifen");
                    }
                    if (jo.has("stime")) {
                        // getInt throws on a non-numeric stime, and the JSONException ends the
                        // whole parse: entries added before it stay, while later entries and
                        // guizeurl are not read.
                        temp.stime = jo.getInt("stime");
                    }
                    if (jo.has("pic")) {
                        temp.pic = UtilsTool.getFinalPicUrl(jo.getString("pic"));
                    }
                    mDrugact.add(temp);
                }
            }
            if(object.has("drugsyugao")){
                String drugs = object.getString("drugsyugao");
                // The upcoming section is made visible whenever the key exists, even for an empty
                // array; nothing in this class hides it again.
                mPredictPrompt.setVisibility(View.VISIBLE);
                JSONArray jsonArray2 = new JSONArray(drugs);
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jo = jsonArray2.getJSONObject(i);
                    drugact temp = new drugact();
                    if (jo.has("drug_id")) {
                        temp.drug_id = jo.getString("drug_id");
                    }
                    if (jo.has("name")) {
                        temp.name = jo.getString("name");
                    }
                    if (jo.has("changshang")) {
                        temp.changshang = jo.getString("changshang");
                    }
                    if (jo.has("jifen")) {
                        temp.jifen = jo.getString("jifen");
                    }
                    if (jo.has("yaoqingjifen")) {
                        temp.yaoqingjifen = jo.getString("yaoqingjifen");
                    }
                    if (jo.has("stime")) {
                        temp.stime = jo.getInt("stime");
                    }
                    if (jo.has("pic")) {
                        temp.pic = UtilsTool.getFinalPicUrl(jo.getString("pic"));
                    }
                    mPredictDrugact.add(temp);
                    }
                // guizeurl is read only when drugsyugao is present; otherwise mGuize keeps its
                // previous value.
                if(object.has("guizeurl")){
                    mGuize = object.getString("guizeurl");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 药品列表
     * 设定所有的药品的信息
     */
    private void setDrugactData() {

        // Removes the rows of any earlier render, so the second call after the download replaces
        // the list instead of appending to it.
        mTodaydrugactLayout.removeAllViews();
        mItemNum = 0; /*定义当前药品序列号*/
        View[] DrugactViewArray;
        DrugactViewArray = new View[mDrugact.size()];
        mItemNum = 0;
        for (int i = 0; i < mDrugact.size(); i++) {
            DrugactView item = new DrugactView();
            DrugactViewArray[i] = item.mDrugactView;
            // Fields default to empty strings, so trim() gets no null even for entries without
            // name or changshang.
            item.mDrugactName.setText(mDrugact.get(i).name.trim());
            // Example: a jifen of "5" shows as "5学分"; a missing jifen shows just "学分".
            item.mDrugactScore.setText(mDrugact.get(i).jifen + "学分" );
            item.mDrugactCS.setText(mDrugact.get(i).changshang.trim());


            // A missing or non-numeric yaoqingjifen counts as 0.
            // The invite row shows only for non-zero values.
            if(parseInviteScore(mDrugact.get(i).yaoqingjifen) != 0){
                item.mInviteLayout.setVisibility(View.VISIBLE);
                item.mInviteScore.setText(mDrugact.get(i).yaoqingjifen+"学分");

            }
            else {
                item.mInviteLayout.setVisibility(View.GONE);
            }

            // Only the final row shows its closing divider.
            if(i == (mDrugact.size() - 1)){
                item.mLastLine.setVisibility(View.VISIBLE);
            }
            // Today's rows get tags 0 to n-1 for n entries.
            DrugactViewArray[i].setTag(mItemNum);/*区分点击药品*/
            mItemNum += 1;
            DrugactViewArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            try{
                // On OutOfMemoryError the memory cache is cleared and an empty URI is loaded
                // instead, which shows the loader drawable set for empty URIs.
                ImageLoader.getInstance().displayImage(mDrugact.get(i).pic, item.mDrugactPic, mOptions);
            }catch (OutOfMemoryError e){
                System.gc();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().displayImage("", item.mDrugactPic, mOptions);
            }

            mTodaydrugactLayout.addView(DrugactViewArray[i]);

        }
    }
    private void setPreDrugactData() {

        mPredictdrugactLayout.removeAllViews();
        View[] DrugactViewArray;
        DrugactViewArray = new View[mPredictDrugact.size()];
        int i=0;
        for (i=0 ;i < mPredictDrugact.size(); i++) {
            DrugactView item = new DrugactView();
            DrugactViewArray[i] = item.mDrugactView;
            item.mDrugactName.setText(mPredictDrugact.get(i).name.trim());
            item.mDrugactScore.setText(mPredictDrugact.get(i).jifen + "学分" );
            item.mDrugactCS.setText(mPredictDrugact.get(i).changshang.trim());/*厂商*/

            if(parseInviteScore(mPredictDrugact.get(i).yaoqingjifen) != 0){
                item.mInviteLayout.setVisibility(View.VISIBLE);
                item.mInviteScore.setText(mPredictDrugact.get(i).yaoqingjifen+"学分");
            }
            else {
                item.mInviteLayout.setVisibility(View.GONE);
            }
            if(i == (mPredictDrugact.size() - 1)){
                item.mLastLine.setVisibility(View.VISIBLE);
            }
            // Continues from where setDrugactData stopped: with 3 today rows and 2 upcoming rows,
            // the upcoming rows get tags 3 and 4.
            DrugactViewArray[i].setTag(mItemNum);/*区分点击药品*/
            mItemNum += 1;

            // Upcoming rows get no click listener and are marked not clickable.
            DrugactViewArray[i].setClickable(false);

            try{
                ImageLoader.getInstance().displayImage(mPredictDrugact.get(i).pic, item.mDrugactPic, mOptions);
            }catch (OutOfMemoryError e){
                System.gc();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().displayImage("", item.mDrugactPic, mOptions);
            }

            mPredictdrugactLayout.addView(DrugactViewArray[i]);

        }
    }
    /**
     * Trims the text and parses it as an integer; " 20 " gives 20, while "" or "abc" give 0
     * instead of throwing, and 0 hides the invite row.
     */
    private int parseInviteScore(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /*
    * 单个药品的信息
    * */
    private class drugact {
        /**
         * Empty-string defaults let absent JSON keys still be displayed and parsed without null
         * checks.
         */
        String drug_id = "";
        String name = "";
        String changshang = "";
        String jifen = "";
        String pic = "";
        String yaoqingjifen = "";
        /**
         * Stays 0 when stime is absent from the JSON.
         */
        int stime;/*活动开始时间*/
    }
    /*
     * 单个药品的布局
     * */
    private class DrugactView {
        public View mDrugactView;/* 活动总布局*/
        public TextView mDrugactName;/* 药品名称 */
        public TextView mDrugactScore;/* 药品学分 */
        public ImageView mDrugactPic;/* 药品图片 */
        public TextView mDrugactCS;/* 药品厂商 */
        public TextView mInviteScore; /*邀请列表内要展示的学分*/
        public LinearLayout mInviteLayout;/*该药品邀请学分的总布局*/
        private View mLastLine;/*最后一条线*/

        /**
         * Inflates a new row without a parent view and looks up its child views once, so each
         * render builds fresh rows instead of reusing old ones.
         */
        public DrugactView() {
            /*得到布局实例对象*/
            mDrugactView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.activedrugact_item, null);
            viewfinder();
        }
        public void viewfinder(){
            mDrugactName = (TextView) mDrugactView.findViewById(R.id.name);
            mDrugactScore = (TextView) mDrugactView.findViewById(R.id.credit_text);
            mDrugactPic = (ImageView) mDrugactView.findViewById(R.id.pic);
            mDrugactCS = (TextView) mDrugactView.findViewById(R.id.changshang);
            mInviteScore = (TextView) mDrugactView.findViewById(R.id.credit_text2);
            mInviteLayout = (LinearLayout) mDrugactView.findViewById(R.id.invite_layout);
            mLastLine = mDrugactView.findViewById(R.id.lastline);
        }
    }

}
