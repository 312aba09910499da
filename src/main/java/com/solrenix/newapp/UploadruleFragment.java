/*
 * Builds a ticket-upload screen with an auto-rotating banner pager at the top and a list of drug
 * activity rows below it. onActivityCreated first fills both from cache files, then
 * startDownloadBannerData requests fresh banner and drug data through Http.doApiDownloading. The
 * success callbacks reparse into mBannerList and mTicketItem, rebuild the pager or refresh
 * MyAdapter2, and write the drug response to the cache file that the next onActivityCreated reads.
 * A scheduled executor started in onStart advances mCurrentPicItem on a background thread and
 * posts to mTimerhandler, which moves the pager on the Looper thread. Rows, pickPhoto and
 * TakePhoto cast getActivity() to TicketActivity, so that activity must host the fragment.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadruleFragment extends Fragment {
    /**
     * Created by setBannerPager only when at least one banner exists; ScrollTask null-checks it
     * and also locks on it.
     */
    private ViewPager mBannerViewPager; // 页卡内容
    /**
     * One ImageView per banner, in the same order as mBannerList and mPicUrl; setBannerPager
     * replaces the whole list on each call.
     */
    private List<ImageView> mViews;
    /**
     * Query path that startDownloadBannerData places after the base URL and "wap/", followed
     * directly by the member phone.
     */
    public static final String TICKETURL = "w.php?action=get_drugact&member_phone=";
    private ScrollView mContentScroll;
    private TextView mNoTicketInfo;
    private RelativeLayout mFinishText;
    /**
     * Index of the banner page to show next, shared by two threads: ScrollTask advances it on the
     * executor thread, and MyPageChangeListener resets it to the page the user swiped to, so
     * auto-scroll continues from there.
     */
    private int mCurrentPicItem = 0;
    private LinearLayout mPointLayout;
    private List<View> mDots;
    private Context mContext;
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
    private String[] mPicUrl;
    /**
     * Read from the "userid" preference; when the key is absent it stays an empty string and is
     * still appended to both request URLs.
     */
    private String mUsername = "";
    private String mVersion = "";
    private HttpHandler mBannerHttpHandler;
    private HttpHandler mDrugHttpHandler;
    private DisplayImageOptions mOptions;
    private ListView listViewRefreshListView;
    private MyAdapter2 mAdapter2;
    /**
     * When true, MyAdapter2.getCount reports one row beyond the tickets, and getView renders that
     * row from loading_item.
     */
    private Boolean mLoadingFlag = false;
    private Boolean mRefresh = true;
    private Boolean mFirstMark = false;
    private Boolean mResultMark = false;
    private ImageView mUpLoadBanner;
    private int mLastItem = 0;
    /**
     * Set true once the drug request has finished, whether it succeeded or failed.
     */
    private boolean isFinish = false;
    private View mUploadRuleLayout;
    private ThinkChangeDialog mThinkChangeDialog;

    /**
     * Parsed drug activity rows that back MyAdapter2; parseActivityJson clears and refills it, so
     * row positions and the positions given to pickPhoto and TakePhoto refer to the latest parse.
     */
    private ArrayList<mTicket> mTicketItem = new ArrayList<mTicket>();
    private int mTotalPage;
    private int mNewPage = 1;
    private TextView mHelpText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container is only used for layout parameters.
        mUploadRuleLayout = inflater.inflate(R.layout.uploadrulefragment, container, false);
        return mUploadRuleLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Application context, used when constructing MyAdapter2 and for the banner-click
        // analytics event.
        mContext = getActivity().getApplicationContext();
        mUsername = getActivity().getSharedPreferences("userid", Activity.MODE_PRIVATE).getString("userid", "");
        mVersion = Utils.getVersion(getActivity());
        mDots = new ArrayList<View>();
        mPointLayout = (LinearLayout) getView().findViewById(R.id.point_Layout);
        mContentScroll = (ScrollView) getView().findViewById(R.id.content_scroll);
        mUpLoadBanner = (ImageView) getView().findViewById(R.id.uploadbanner_image);
        // The placeholder banner is visible only when there are no banners (see setBannerPager);
        // tapping it opens a help page.
        mUpLoadBanner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.openUrl(getActivity(), "http://www.epub360.com/manage/book/o3jy1l/",
                        "帮助", 0, "0", "", "");
            }
        });
        mNoTicketInfo = (TextView) getView().findViewById(R.id.noticket_text);
        mHelpText = (TextView) getView().findViewById(R.id.help_text);
        mHelpText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.openUrl(getActivity(), "http://api.ticket-service.example/goto.php",
                        "上传帮助", 0, "0", "", "");
            }
        });

        listViewRefreshListView = (ListView) getView().findViewById(R.id.listView);
        mFinishText = (RelativeLayout) getView().findViewById(R.id.finish_text);
        // Cached banners are shown first so the top of the screen has content before the network
        // answers; setBannerPager runs inside this call.
        loadLocalBannerData();
        // Reads the copy of the drug list that the drug request's onSuccess saves under this name;
        // content that isn't a JSON object raises JSONException inside parseActivityJson and
        // leaves mTicketItem empty.
        String v = Utils.getContentFromCacheFile("DrugDetaildeatai.json", getActivity());
        parseActivityJson(v);

        // The pattern gives four-digit year, two-digit month and two-digit day, each followed by
        // its Chinese unit character.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        TextView textViewTime = (TextView) getView().findViewById(R.id.time);
        textViewTime.setText(str);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of list
        // thumbnails; memory and disk caching spare rows that scroll back from fetching again.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
        bitmapConfig(Config.RGB_565).build();
        // Created after the cached parse so the first layout already shows the cached rows.
        mAdapter2 = new MyAdapter2(mContext);
        listViewRefreshListView.setAdapter(mAdapter2);

        // Runs last because its callbacks use mAdapter2, mFinishText and the list view, which must
        // already be set up.
        startDownloadBannerData();

    }

    @Override
    public void onStart() {
        super.onStart();
        // A new executor on every start, because a shut-down executor cannot accept tasks again;
        // onStop shuts this one down.
        mTimerService = Executors
                .newSingleThreadScheduledExecutor();
        // First tick after 1 second, then one every 5 seconds.
        mTimerService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
                TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Under the default policy of a scheduled executor, periodic tasks stop after shutdown, so
        // banners stop rotating while the fragment is stopped.
        mTimerService.shutdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight, since their callbacks call getActivity(), which
        // returns null once the fragment is detached.
        if (mBannerHttpHandler != null) {
            mBannerHttpHandler.cancel();
        }

        if (mDrugHttpHandler != null) {
            mDrugHttpHandler.cancel();
        }
    }

    /**
     * Turns mBannerList into pager pages and indicator dots, or shows the placeholder when the
     * list is empty. It runs once for the cache and again after a successful download, and each
     * run replaces mPicUrl, mViews, the dots and the pager adapter.
     */
    public void setBannerPager() {
        if (mBannerList.size() != 0) {
            mUpLoadBanner.setVisibility(View.GONE);
            // These URLs were already normalised through UtilsTool.getFinalPicUrl in
            // parseShowJson.
            mPicUrl = new String[mBannerList.size()];
            for (int i = 0; i < mBannerList.size(); i++) {
                mPicUrl[i] = mBannerList.get(i).img_url;
            }

            mViews = new ArrayList<ImageView>();
            // The same drawable covers loading, an empty URI and failure, so a banner page is
            // never left blank.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader720) // resource or
                // drawable
                    .showImageForEmptyUri(R.drawable.loader720) // resource or drawable
                    .showImageOnFail(R.drawable.loader720) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Config.RGB_565)
                    .build();
            for (int i = 0; i < mBannerList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                // Loads asynchronously; the view shows the stub drawable until the bitmap arrives.
                ImageLoader.getInstance().displayImage(mPicUrl[i], imageView, options);
                imageView.setScaleType(ScaleType.CENTER_CROP);
                mViews.add(imageView);
            }
            // 从指定的XML文件加载视图
            LayoutInflater inflater = getActivity().getLayoutInflater();
            inflater.inflate(R.layout.banner_point_on, null);
            inflater.inflate(R.layout.banner_point_off, null);
            // Drops the dots from any earlier call so a reload does not stack a second set.
            mPointLayout.removeAllViews();
            mDots.clear();
            for (int i = 0; i < mBannerList.size(); i++) {
                // With exactly one banner no dots are drawn: the loop runs once and only clears
                // the layout. With three banners it adds one "on" dot and then two "off" dots.
                if (mBannerList.size() - 1 == 0) {
                    mPointLayout.removeAllViews();
                } else {
                    if (i == 0) {
                        pointon pointonitem = new pointon();
                        View pointonview = pointonitem.mPointon;
                        mPointLayout.addView(pointonview);
                    } else {
                        pointoff pointoffitem = new pointoff();
                        View pointoffview = pointoffitem.mPointoff;
                        mPointLayout.addView(pointoffview);
                    }

                }

            }
            mBannerViewPager = (ViewPager) getView().findViewById(R.id.showview_virepager);
            // A new adapter each time makes the pager rebuild its pages from the new mViews; its
            // count comes from mBannerList.
            mBannerViewPager.setAdapter(new MyAdapter());
            mBannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
        } else {
            mUpLoadBanner.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 功能：加载本地缓存数据
     **/
    private void loadLocalBannerData() {
        // Reads the file that the banner download targets (showlist.json in the files directory),
        // so this shows the most recent successful response.
        String show = Utils.getContentFromCacheFile("showlist.json", getActivity());
        parseShowJson(show);
        setBannerPager();

    }

    /**
     * 功能：请求banner的数据
     **/
    public void startDownloadBannerData() {
        // Both downloads target files in the app's internal files directory.
        String path = getActivity().getFilesDir().getAbsolutePath();

        // The user id and app version are appended to the banner query; the file path below is
        // where the downloader is told to write the response.
        mBannerHttpHandler = Http.doApiDownloading("http://api.ticket-service.example/"
                + "wap/w.php?action=xiaopiaobanner&member_phone=" + mUsername + "&version" + mVersion,
                path + "/showlist.json", getActivity(), new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String v = Utils.getContentFromCacheFile("showlist.json",
                                getActivity());
                        parseShowJson(v);
                        setBannerPager();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

        // Drug list request. onSuccess parses responseInfo.result directly and saves it under
        // DrugDetaildeatai.json, the name onActivityCreated reads from.
        mDrugHttpHandler = Http.doApiDownloading("http://api.ticket-service.example/" + "wap/" + TICKETURL
                + mUsername + "&version" + mVersion,
                path + "/DrugDetail.json", getActivity(), new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mTicketItem.size() != 0) {
                            mTicketItem.clear();
                        }

                        String v = responseInfo.result;
                        parseActivityJson(v);
                        // Redraws the rows from the newly parsed mTicketItem.
                        if (listViewRefreshListView != null) {
                            mAdapter2.notifyDataSetChanged();
                        }
                        // An empty list shows the finish_text panel in place of the list; a
                        // non-empty list does the reverse.
                        if (mTicketItem.size() == 0) {
                            mFinishText.setVisibility(View.VISIBLE);
                            listViewRefreshListView.setVisibility(View.GONE);
                        } else {
                            mFinishText.setVisibility(View.GONE);
                            listViewRefreshListView.setVisibility(View.VISIBLE);
                        }
                        isFinish = true;
                        // Asks the host activity to stop its progress display. Any exception from
                        // the cast or the call is swallowed, so the cache write below is still
                        // attempted.
                        try {
                            ((TicketActivity) getActivity()).StopShow();
                        } catch (Exception e) {

                        }
                        String path = getActivity().getFilesDir().getAbsolutePath();
                        // Saving the raw response lets the next onActivityCreated show this list
                        // before the network answers.
                        saveText(v, path, "DrugDetaildeatai.json");

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the cached list stays as it is. Only a NullPointerException
                        // is caught around the host call here.
                        isFinish = true;
                        try {
                            ((TicketActivity) getActivity()).StopShow();
                        } catch (NullPointerException e) {

                        }
                    }
                });
        // Runs as soon as both requests are issued, so it reflects what mTicketItem holds at that
        // moment, which is the cached list. onSuccess repeats the same toggle after the fresh
        // parse.
        if (mTicketItem.size() == 0) {
            mFinishText.setVisibility(View.VISIBLE);
            listViewRefreshListView.setVisibility(View.GONE);
        } else {
            mFinishText.setVisibility(View.GONE);
            listViewRefreshListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 功能：解析banner数据
     **/
    private void parseShowJson(String v) {
        // Clearing first means that a parse failure leaves no banners, and setBannerPager then
        // shows the placeholder.
        mBannerList.clear();
        try {
            // Expects an object with a "banner" array of objects. optString returns "" for a
            // missing img_url or img_link. The broad catch also covers input that cannot be parsed
            // at all.
            JSONArray array = new JSONObject(v).getJSONArray("banner");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                Banner item = new Banner();
                item.img_url = UtilsTool.getFinalPicUrl(j.optString("img_url"));
                item.img_link = j.optString("img_link");
                mBannerList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseActivityJson(String v) {
        // Expects an object whose "drugs" value is an array. Without that key the list stays
        // empty.
        mTicketItem.clear();
        try {
            JSONObject json = new JSONObject(v);
            if (json.has("drugs")) {
                // Reading the value as a string and reparsing it accepts either a real JSON array
                // or a string that holds one.
                String ticket = json.getString("drugs");
                JSONArray membernamesArray = new JSONArray(ticket);
                for (int i = 0; i < membernamesArray.length(); i++) {
                    JSONObject j = membernamesArray.getJSONObject(i);
                    mTicket item = new mTicket();
                    // Each field is copied only when its key is present, so a missing key keeps
                    // the mTicket default of "" or 0. A JSONException partway through stops the
                    // loop and keeps the rows already added.
                    if (j.has("drug_id")) {
                        item.drug_id = j.getString("drug_id");
                    }
                    if (j.has("name")) {
                        item.name = j.getString("name");
                    }
                    if (j.has("changshang")) {
                        item.changshang = j.getString("changshang");
                    }
                    if (j.has("jifen")) {
                        item.jifen = j.getString("jifen");
                    }
                    if (j.has("yaoqingjifen")) {
                        item.yaoqingjifen = j.getString("yaoqingjifen");
                    }
                    if (j.has("stime")) {
                        item.stime = j.getString("stime");
                    }
                    if (j.has("pic")) {
                        // Normalised through the same helper as banner image URLs.
                        item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
                    }
                    if (j.has("topic_id")) {
                        item.topicid = j.getString("topic_id");
                    }
                    if (j.has("scannable")) {
                        // org.json getInt also accepts numeric strings such as "1"; a non-numeric
                        // value throws and ends parsing at this row.
                        item.scannable = j.getInt("scannable");
                    }
                    if (j.has("detail_url")) {
                        item.detail_url = j.getString("detail_url");
                    }
                    if (j.has("code_name")) {
                        item.code_name = j.getString("code_name");
                    }
                    if (j.has("chances")) {
                        item.chances = j.getInt("chances");
                    }
                    mTicketItem.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean isJson(String value) {
        try {
            // Returns true if the text parses as a JSON object or, failing that, as an array.
            // "[1,2]" fails as an object but passes as an array, giving true; "abc" fails both,
            // giving false.
            new JSONObject(value);
        } catch (JSONException e) {
            try {
                new JSONArray(value);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    public static void saveText(String v, String fileDirPath, String fileName) {
        // Writes v as UTF-8 to fileDirPath/fileName, creating the directory when needed and
        // overwriting any existing file. Errors are printed rather than thrown.
        String filePath = fileDirPath + "/" + fileName;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {// 判断文件目录是否存在
            fileDir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            // Encodes explicitly as UTF-8 instead of relying on the platform default charset.
            fos.write(new String(v).getBytes("UTF-8"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flush and close sit in separate try blocks, so close still runs when flush throws.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the executor thread, which must not touch views, so it only computes the next index
     * and posts a message for mTimerhandler to apply.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Before any banner has loaded, the pager and mViews are null and the tick does
            // nothing. mViews is only assigned when mBannerList is non-empty, so the modulo below
            // never divides by zero.
            if (mBannerViewPager == null || mViews == null) {
                return;
            }
            synchronized (mBannerViewPager) {
                System.out.println("currentItem: " + mCurrentPicItem);
                // Wraps to the first page. With 3 banners and a current index of 2, (2 + 1) % 3 =
                // 0.
                mCurrentPicItem = (mCurrentPicItem + 1) % mViews.size();
                mTimerhandler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, so setCurrentItem runs there and not on the timer thread.
     */
    private Handler mTimerhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mBannerViewPager.setCurrentItem(mCurrentPicItem);

        };
    };

    private ScheduledExecutorService mTimerService;

    /**
     * One parsed banner entry. img_url is already normalised, and a tap opens img_link only when
     * it is non-empty.
     */
    public class Banner {
        public String img_url = "";
        public String img_link = "";

    }

    private class MyPageChangeListener implements OnPageChangeListener {

        /**
         * Saves the chosen page as mCurrentPicItem so the next timer tick moves on from it, then
         * redraws the dots with only the selected one "on". With 4 banners and position 2 the dots
         * are off, off, on, off.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentPicItem = position;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            inflater.inflate(R.layout.banner_point_on, null);
            inflater.inflate(R.layout.banner_point_off, null);
            mPointLayout.removeAllViews();
            mDots.clear();
            for (int i = 0; i < mBannerList.size(); i++) {
                if (i == position) {
                    pointon pointonitem = new pointon();
                    View pointonview = pointonitem.mPointon;
                    mPointLayout.addView(pointonview);
                } else {

                    pointoff pointoffitem = new pointoff();
                    View pointoffview = pointoffitem.mPointoff;
                    mPointLayout.addView(pointoffview);
                }

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    }

    /**
     * Count comes from mBannerList, and pages are taken from mViews by position, so both lists
     * must stay the same length; setBannerPager builds them together.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBannerList.size();
        }

        /**
         * Each page key is the ImageView that instantiateItem returns, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            // Reads the pager's current item rather than the captured position. A banner with an
            // empty img_link ignores taps; otherwise its link opens and an analytics event records
            // the link.
            mViews.get(position).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pagernum = mBannerViewPager.getCurrentItem();
                    if (!TextUtils.isEmpty(mBannerList.get(pagernum).img_link)) {
                        Utils.openUrl(getActivity(), mBannerList.get(pagernum).img_link,
                                "活动", 0, "0", "", mBannerList.get(pagernum).img_url);
                        MobclickAgent.onEvent(mContext, "bannerUrl", mBannerList.get(pagernum).img_link);
                    }

                }
            });
            return mViews.get(position);
        }

        /**
         * Saving and restoring are no-ops, so the pager keeps no adapter state across recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

    }

    /**
     * Each instance inflates a new "on" dot. A View can have only one parent, so every dot added
     * to the layout needs its own inflation.
     */
    private class pointon {
        public View mPointon = LayoutInflater.from(getActivity()).inflate(R.layout.banner_point_on,
                null);

        public pointon() {

        }

    }

    /**
     * Same as pointon, but inflates the "off" dot layout.
     */
    private class pointoff {
        public View mPointoff = LayoutInflater.from(getActivity()).inflate(R.layout.banner_point_off,
                null);

        public pointoff() {

        }

    }

    /**
     * List adapter over mTicketItem. Ticket rows come from eventdrug_item with a ViewHolder in the
     * row tag, and an extra loading_item row is added when mLoadingFlag is set.
     */
    public class MyAdapter2 extends BaseAdapter {
        private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

        /* 构造函数 */
        public MyAdapter2(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 5 tickets and the flag set the count is 6, and position 5 is the loading row.
            return mLoadingFlag ? mTicketItem.size() + 1 : mTicketItem.size();
        }

        @Override
        public Object getItem(int position) {
            // The list neither calls nor needs item objects or ids here; row data are read from
            // mTicketItem by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row, looks up every subview once and stores the holder in the tag, so a
         * recycled row skips findViewById.
         */
        private View buildAnItemView() {
            ViewHolder mHolder = new ViewHolder();
            View convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.eventdrug_item, null);
            mHolder.layout_detail = (LinearLayout) convertView.findViewById(R.id.layout_detail);
            mHolder.learn_layout = (RelativeLayout) convertView.findViewById(R.id.learn_layout);
            mHolder.lay_sm = (RelativeLayout) convertView.findViewById(R.id.sm_layout);
            mHolder.takepho_layout = (RelativeLayout) convertView.findViewById(R.id.takepho_layout);
            mHolder.imageTx = (ImageView) convertView.findViewById(R.id.ticketpic);
            mHolder.textYP = (TextView) convertView.findViewById(R.id.ticketleixing);
            mHolder.textCs = (TextView) convertView.findViewById(R.id.changshang);
            mHolder.textJf = (TextView) convertView.findViewById(R.id.credit_text);
            mHolder.textyq = (TextView) convertView.findViewById(R.id.credit_text1);
            mHolder.layoutJf = (LinearLayout) convertView.findViewById(R.id.audit_layout);
            mHolder.layoutyq = (LinearLayout) convertView.findViewById(R.id.audit_layout1);
            mHolder.line_two = convertView.findViewById(R.id.line_two);
            mHolder.line_five = convertView.findViewById(R.id.line_five);
            mHolder.tickethuodong = (RelativeLayout) convertView.findViewById(R.id.tickethuodong);
            mHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
            mHolder.chancelayout = (RelativeLayout) convertView.findViewById(R.id.chancelayout);
            mHolder.chance_chances = (TextView) convertView.findViewById(R.id.chance_chances);
            mHolder.chances_move = (TextView) convertView.findViewById(R.id.chances_move);
            convertView.setTag(mHolder);
            return convertView;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Positions past the end of mTicketItem can only be the loading row.
            if (position < mTicketItem.size()) {
                if (convertView == null) {
                    convertView = buildAnItemView();
                } else if (convertView.getTag() == null) {
                    convertView = buildAnItemView();
                }
                ViewHolder mHolder = (ViewHolder) convertView.getTag();
                mHolder.textYP.setText(mTicketItem.get(position).name);
                mHolder.textCs.setText(mTicketItem.get(position).changshang);
                mHolder.textJf.setText(mTicketItem.get(position).jifen + "学分");
                // The invite-points check is an exact string comparison with "0", so "0.0" or ""
                // would still show the panel.
                mHolder.line_two.setVisibility(View.VISIBLE);

                /* 判断邀请积分，如果为0，隐藏该项 */
                if (mTicketItem.get(position).yaoqingjifen.equals("0")) {
                    mHolder.layoutyq.setVisibility(View.GONE);
                } else {
                    mHolder.layoutyq.setVisibility(View.VISIBLE);
                    mHolder.textyq.setText(mTicketItem.get(position).yaoqingjifen + "学分");
                }
                // A detail URL counts as absent when it is empty or the literal text "null", which
                // org.json getString returns for a JSON null. Rows with a URL show a detail panel
                // with learn, photo and scan buttons, and the row itself is not clickable; rows
                // without one make the whole row clickable.
                if (!TextUtils.isEmpty(mTicketItem.get(position).detail_url)
                        && !mTicketItem.get(position).detail_url.equals("null")) {
                    mHolder.tickethuodong.setBackgroundResource(R.drawable.selector_itemtwo);
                    mHolder.layoutyq.setBackgroundResource(R.drawable.selector_audit_successtwo);
                    mHolder.layoutJf.setBackgroundResource(R.drawable.selector_audit_successone);
                    mHolder.layout_detail.setVisibility(View.VISIBLE);
                    mHolder.line_two.setVisibility(View.VISIBLE);
                    mHolder.imageView2.setVisibility(View.GONE);
                    mHolder.tickethuodong.setClickable(false);
                    // Scannable rows show the remaining-chances counter and a scan button; other
                    // rows hide both.
                    if (mTicketItem.get(position).scannable == 1) {
                        mHolder.chancelayout.setVisibility(View.VISIBLE);
                        mHolder.chancelayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(), "ticketMoreNum");
                                MobclickAgent.onEvent(getActivity(), "ticketMoreNumDialog");
                                showThinkChangeDialog(false, "扫码增加传小票机会", "每新扫一个商品的监管码，即可增加一次拍小票的机会。", "马上去扫码", "知道了",
                                        R.drawable.smzjcxpjh);

                            }
                        });
                        // Negative counts are shown as zero: chances of -2 displays "0张", and 3
                        // displays "3张".
                        if (mTicketItem.get(position).chances < 0) {
                            mHolder.chance_chances.setText("0张");
                        } else {
                            mHolder.chance_chances.setText(mTicketItem.get(position).chances + "张");
                        }
                        mHolder.lay_sm.setVisibility(View.VISIBLE);
                        mHolder.lay_sm.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(), "ticketSM");
                                // Opens the QR/barcode capture screen and passes a title through
                                // an extra.
                                final Intent it = new Intent(getActivity(), CaptureActivity.class);
                                it.putExtra("com.solrenix.app.capture.titleid", "扫码荐药");
                                startActivity(it);

                            }
                        });
                    } else {
                        mHolder.chancelayout.setVisibility(View.GONE);
                        mHolder.lay_sm.setVisibility(View.GONE);
                    }

                    // Opens the ticket's detail page, passing the ticket's name and picture.
                    mHolder.learn_layout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(getActivity(), "ticketLearn");

                            Utils.openUrl(getActivity(), mTicketItem.get(position).detail_url, ""
                                    , 0, "0", mTicketItem.get(position).name, mTicketItem.get(position).pic);
                        }
                    });

                    mHolder.takepho_layout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Upload gate: a scannable ticket needs chances above 0, otherwise a
                            // dialog asks the user to scan a code first; a non-scannable ticket
                            // goes straight on. With scannable 1 and chances 0 the dialog appears;
                            // with chances 2 the host's SlideInBottom(position) runs.
                            if (mTicketItem.get(position).scannable == 1) {
                                if (mTicketItem.get(position).chances <= 0) {
                                    MobclickAgent.onEvent(getActivity(), "ticketMoreNumDialog");
                                    showThinkChangeDialog(false, "扫码增加传小票机会", "每新扫一个商品的监管码，即可增加一次拍小票的机会。", "马上去扫码", "知道了",
                                            R.drawable.smzjcxpjh);
                                } else {
                                    TicketActivity ticketActivity = (TicketActivity) getActivity();
                                    ticketActivity.SlideInBottom(position);
                                }
                            } else {
                                TicketActivity ticketActivity = (TicketActivity) getActivity();
                                ticketActivity.SlideInBottom(position);
                            }
                        }
                    });

                } else {
                    // Resets every view the detail branch may have changed, because holders are
                    // recycled between the two row styles.
                    mHolder.line_two.setVisibility(View.GONE);
                    mHolder.chancelayout.setVisibility(View.GONE);
                    mHolder.layout_detail.setVisibility(View.GONE);
                    mHolder.tickethuodong.setBackgroundResource(R.drawable.selector_item);
                    mHolder.layoutyq.setBackgroundResource(R.drawable.selector_audit_success2);
                    mHolder.layoutJf.setBackgroundResource(R.drawable.selector_audit_success1);
                    mHolder.imageView2.setVisibility(View.VISIBLE);
                    mHolder.tickethuodong.setClickable(true);
                    // Same upload gate as the photo button, attached to the whole row.
                    mHolder.tickethuodong.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mTicketItem.get(position).scannable == 1) {
                                if (mTicketItem.get(position).chances <= 0) {
                                    MobclickAgent.onEvent(getActivity(), "ticketMoreNumDialog");
                                    showThinkChangeDialog(false, "扫码增加传小票机会", "每新扫一个商品的监管码，即可增加一次拍小票的机会。", "马上去扫码", "知道了",
                                            R.drawable.smzjcxpjh);
                                } else {
                                    TicketActivity ticketActivity = (TicketActivity) getActivity();
                                    ticketActivity.SlideInBottom(position);
                                }
                            } else {
                                TicketActivity ticketActivity = (TicketActivity) getActivity();
                                ticketActivity.SlideInBottom(position);
                            }

                        }
                    });

                }
                // The last ticket row hides its bottom divider.
                if (position == mTicketItem.size() - 1) {
                    mHolder.line_five.setVisibility(View.GONE);
                } else {
                    mHolder.line_five.setVisibility(View.VISIBLE);
                }

                // onLoadingStarted clears the picture when the ImageView's tag, the last URI it
                // finished loading, differs from the new one, so a recycled row does not briefly
                // show the previous picture; onLoadingComplete records the URI in that tag.
                ImageLoader.getInstance().displayImage(mTicketItem.get(position).pic, mHolder.imageTx,
                        mOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                String url = (String) view.getTag();
                                if (TextUtils.isEmpty(url) || !url.equals(imageUri)) {
                                    ((ImageView) view).setImageBitmap(null);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                view.setTag(imageUri);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } else {
                // The loading row is inflated fresh each time, and its null tag keeps it from
                // being reused for a ticket.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_item, null);
                convertView.setTag(null);
            }
            return convertView;
        }

    }

    /**
     * Cached subviews of one eventdrug_item row, stored in the row's tag.
     */
    private static class ViewHolder {
        ImageView imageTx;
        TextView textYP;
        TextView textCs;
        TextView textJf;
        TextView textyq;
        LinearLayout layoutJf;
        LinearLayout layoutyq;
        LinearLayout layout_detail;
        View line_two;
        View line_five;
        RelativeLayout tickethuodong;
        RelativeLayout learn_layout;
        RelativeLayout lay_sm;
        RelativeLayout takepho_layout;
        RelativeLayout chancelayout;
        ImageView imageView2;
        TextView chance_chances;
        TextView chances_move;
    }

    /**
     * One drug activity row. Fields default to "" or 0 so that keys missing from the JSON never
     * leave nulls; scannable and chances drive the upload gate in MyAdapter2.
     */
    public class mTicket {
        public String pic = "";
        public String name = "";
        public String drug_id = "";
        public String changshang = "";
        public String topicid = "";
        public String jifen = "";
        public String yaoqingjifen = "";
        public String stime = "";
        public String detail_url = "";
        public String code_name = "";
        public int chances = 0;
        public int scannable = 0;
    }

    public static final int SELECT_PIC_BY_PICK_PHOTO = 2; // 选择系统相册
    private Uri imageFilePath; // 程序启动相机时的拍照结果的存放地址
    public mTicket mActiveTicketItem;
    private String uploadFile; // 上传时图片的地址

    /**
     * 通过选择，查看的方式来选图
     */
    public void pickPhoto(int position) {
        // Copies the chosen ticket's fields into the host's drugInfo, marks it as an activity
        // upload and hands off to the host's picker with code 4. position must be a valid index
        // into the current mTicketItem.
        TicketActivity ticketActivity = (TicketActivity) getActivity();
        ticketActivity.drugInfo.id = mTicketItem.get(position).drug_id;
        ticketActivity.drugInfo.changshang = mTicketItem.get(position).changshang;
        ticketActivity.drugInfo.topicid = mTicketItem.get(position).topicid;
        ticketActivity.drugInfo.yaoqingjifen = mTicketItem.get(position).yaoqingjifen;
        ticketActivity.drugInfo.name = mTicketItem.get(position).name;
        ticketActivity.drugInfo.scannable = mTicketItem.get(position).scannable;
        ticketActivity.drugInfo.chances = mTicketItem.get(position).chances;
        ticketActivity.drugInfo.code_name = mTicketItem.get(position).code_name;
        ticketActivity.drugInfo.picurl = mTicketItem.get(position).pic;
        ticketActivity.drugInfo.isAct = true;
        ticketActivity.pickPhoto(4);

    }

    private void showThinkChangeDialog(boolean dialogShow, String title, String content,
            String tv_one, String tv_two, int img_id) {
        // A new dialog is built on every call and replaces the mThinkChangeDialog reference.
        mThinkChangeDialog = new ThinkChangeDialog((TicketActivity) getActivity(),
                R.style.ThinkDialog, dialogShow, title, content, tv_one, tv_two, img_id);
        // Not cancelable, so the back key does not dismiss it; the user has to press one of its
        // buttons.
        mThinkChangeDialog.setCancelable(false);
        mThinkChangeDialog.show();
    }

    /**
     * 通过拍照方式来获取图片
     */
    public void TakePhoto(int position) {
        // Copies the same fields as pickPhoto, then calls the host's camera capture with code 3.
        TicketActivity ticketActivity = (TicketActivity) getActivity();
        ticketActivity.drugInfo.id = mTicketItem.get(position).drug_id;
        ticketActivity.drugInfo.changshang = mTicketItem.get(position).changshang;
        ticketActivity.drugInfo.topicid = mTicketItem.get(position).topicid;
        ticketActivity.drugInfo.yaoqingjifen = mTicketItem.get(position).yaoqingjifen;
        ticketActivity.drugInfo.name = mTicketItem.get(position).name;
        ticketActivity.drugInfo.scannable = mTicketItem.get(position).scannable;
        ticketActivity.drugInfo.chances = mTicketItem.get(position).chances;
        ticketActivity.drugInfo.code_name = mTicketItem.get(position).code_name;
        ticketActivity.drugInfo.picurl = mTicketItem.get(position).pic;
        ticketActivity.drugInfo.isAct = true;
        ticketActivity.takePhoto(3);
    }

    protected static final int SELECT_PIC_BY_GALLERY_PHOTO = 0;

}
