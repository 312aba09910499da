/*
 * Shows a community screen as a pull-to-refresh list whose header holds an auto-advancing image
 * banner and two badge counters, followed by regular topics, one section row and channel topics.
 * On creation the fragment starts its network requests and, at once, fills the views from cached
 * JSON. Each successful request re-parses into the shared lists (mBannerList, mNormalList,
 * mShareList) and then refreshes the banner pager or the list adapter. A Timer posts a message
 * every second to a Handler, and every fifth message advances the banner by one page. The adapter
 * and the row click listener both work out which kind of row a position is from the size of
 * mNormalList (also kept in num), so the lists and num must be updated together before the adapter
 * is notified.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.MessageCountResponse;
import com.pellenia.CommentActivity;
import com.pellenia.RewardToMeActivity;
import com.pellenia.TopicActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.CircularImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state in instance fields shared by the lifecycle methods, the HTTP callbacks and the
 * inner adapter and view classes, so every parse and refresh acts on the same lists.
 */
public class MainFragmentPager5 extends Fragment {
    private View contactsLayout;
    //网络请求相关s
    private String mUserName = "";//登录手机号
    private String mVersion = "";//版本号
    private HttpHandler mDashangHandler;
    //网络请求相关e
    //banner相关s
    private LinearLayout mBanner;
    /**
     * Counts one-second timer ticks since the last page change; nextPager resets it to 0 each time
     * it reaches 5.
     */
    private int mBannerMark = 0;
    private List<ImageView> mViews;
    private List<View> mDots;
    private LinearLayout mPointLayout;
    private ViewPager mBannerViewPager;
    private int mCurrentPicItem = 0;
    private LinearLayout mBannerLayout;
    private HttpHandler mBannerHandler;
    /**
     * Parsed banner entries; its size sets the page count, the dot count and the wrap point of the
     * auto-advance.
     */
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
    private BannerView mBannerView;
    /**
     * Image URLs copied from mBannerList in the same order, so index i of the pager matches banner
     * i.
     */
    private String[] mPicUrl;
    /**
     * Created once in onActivityCreated and cancelled in onDestroy; the null check there stops a
     * second timer if the view is created again.
     */
    private Timer mTimer;
    //banner相关e
    //list相关s
    private PullToRefreshListView mListView;
    private MyAdapter mAdapter;
    /**
     * Number of regular topics, set after each parse; the row click listener uses it to tell
     * regular rows, the section row and channel rows apart.
     */
    private int num=0;
    /**
     * Regular topics, shown first in the list; filled only by parseListJson, which appends, so
     * callers clear it before re-parsing.
     */
    private ArrayList<Normal> mNormalList=new ArrayList<Normal>();
    /**
     * Channel topics, shown after the section row; appended to by parseListJson in the same way as
     * mNormalList.
     */
    private ArrayList<Normaltwo> mShareList=new ArrayList<Normaltwo>();
    private HttpHandler mListHandler;
    //list相关e
    //图像读取相关s
    private DisplayImageOptions mOptions;
    //图像读取相关e
    //分享相关s
    private LinearLayout mBBSLayout;
    private int mBBSNum=0;
    private LinearLayout mShareLayout;
    private int mShareSNum=0;
    //分享相关e
    private Boolean mRefresh=true;
    @Override
    public void onResume(){
        super.onResume();

    }
    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contactsLayout = inflater.inflate(R.layout.main_pager5, container, false);
        return contactsLayout;
    }
    /**
     * Builds the list and its header and wires the listeners before any data arrives, because
     * startAllDownload and setAllLocalData both write into mAdapter and mBannerView, which must
     * already exist.
     */
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        mUserName=Utils.getUserId(getActivity());
        mVersion=Utils.getVersion(getActivity());
        // Shared image options for list icons: memory and disk cache on, and RGB_565 to halve
        // bitmap memory compared with ARGB_8888.
        mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mListView=(PullToRefreshListView)getView().findViewById(R.id.mian_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // If the fragment's view is created again, mBannerView still points at the old header, so
        // that header is removed before a new one is added and the list never holds two banners.
        if (mBannerView != null) {
            mListView.getRefreshableView().removeHeaderView(mBannerView.mBannerView);
        }
        mBannerView = new BannerView();
        // The header is added as non-selectable, so tapping it does not fire the row click
        // listener; its own child views handle their clicks.
        mListView.getRefreshableView().addHeaderView(mBannerView.mBannerView, null, false);
        mAdapter=new MyAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Only the start (pull-down) loading layout is relabelled, matching the PULL_FROM_START
        // mode set above.
        ILoadingLayout labels = mListView.getLoadingLayoutProxy(true, false);
        labels.setPullLabel("下拉刷新");// 下拉刷新
        labels.setReleaseLabel("松开更新\t");// 松开刷新
        labels.setRefreshingLabel("正在刷新");// 刷新时
        // A pull-down reruns every request; the list request callback ends the refresh animation
        // on success or failure.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                startAllDownload();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code takes adapter rows to start at list position 2. With num = 3, positions
                // 2 to 4 are regular topics, 5 is the section row, and 6 onward are channel
                // topics, so position 6 maps to mShareList index 6 - 3 - 3 = 0.
                if(position> num+2){
                    Intent it = new Intent(getActivity(), TopicActivity.class);
                    // Every topic row opens TopicActivity with the same set of extras; only the
                    // source list and its index differ between the two branches.
                    it.putExtra("com.solrenix.app.TopicActivity.ANONYMITYCHOSE", mShareList.get(position-num-3).niming);
                    it.putExtra("com.solrenix.app.TopicActivity.BANNERURL", mShareList.get(position-num-3).back_pic);
                    it.putExtra("com.solrenix.app.TopicActivity.URL", mShareList.get(position-num-3).icon);
                    it.putExtra("com.solrenix.app.TopicActivity.TITTLE", mShareList.get(position - num - 3).title);
                    it.putExtra("com.solrenix.app.TopicActivity.SUBTITTLE", mShareList.get(position - num - 3).subtitle);
                    it.putExtra("com.solrenix.app.TopicActivity.TOPID", mShareList.get(position - num - 3).topic_id);
                    it.putExtra("com.solrenix.app.TopicActivity.RANKID", mShareList.get(position - num - 3).ranking_id);
                    it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "0");
                    startActivity(it);
                }else {
                    // Position num + 2 is the section row, which has no topic behind it, so a tap
                    // there does nothing.
                    if(position!=num+2){
                        Intent it = new Intent(getActivity(), TopicActivity.class);
                        it.putExtra("com.solrenix.app.TopicActivity.ANONYMITYCHOSE", mNormalList.get(position -2).niming);
                        it.putExtra("com.solrenix.app.TopicActivity.BANNERURL", mNormalList.get(position-2).back_pic);
                        it.putExtra("com.solrenix.app.TopicActivity.URL", mNormalList.get(position-2).icon);
                        it.putExtra("com.solrenix.app.TopicActivity.TITTLE", mNormalList.get(position - 2).title);
                        it.putExtra("com.solrenix.app.TopicActivity.SUBTITTLE", mNormalList.get(position - 2).subtitle);
                        it.putExtra("com.solrenix.app.TopicActivity.TOPID", mNormalList.get(position - 2).topic_id);
                        it.putExtra("com.solrenix.app.TopicActivity.RANKID", mNormalList.get(position - 2).ranking_id);
                        it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "0");
                        startActivity(it);
                    }
                }
            }
        });
        // Requests are started before the cached data is drawn; the cache gives an immediate
        // screen, and each callback replaces it when its response arrives.
        startAllDownload();
        setAllLocalData();
        // The TimerTask runs on the timer's own thread, so it only posts a message; nextPager then
        // changes the ViewPager on the thread that owns mTimerHandler. The first tick comes after
        // one second, then one every second.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    mTimerHandler.sendMessage(message);
                }
            },1000, 1000);
        }
    }
    /**
     *设置本地数据
     */
    private void setAllLocalData(){
        // Fills the banner and the list from cached JSON. An unreadable or missing cache leaves
        // the lists empty, and then setBannerPager hides the banner header.
        parseBannerJson(Utils.getContentFromCacheFile("bbsbanner.json",getActivity()));
        setBannerPager();
        // Both lists are cleared because parseListJson only appends; without this the cached
        // topics would be added on top of any already loaded.
        mNormalList.clear();
        mShareList.clear();
        parseListJson(Utils.getContentFromCacheFile("bbslist.json",getActivity()));
        mAdapter.notifyDataSetChanged();
    }
    /**
     *下载全部网络数据
     */
    private void startAllDownload(){
        // Each request is given a file path under the app's files directory together with its
        // callback; the callbacks below update the UI only when the body is valid JSON.
        String path=getActivity().getFilesDir().getAbsolutePath();
        // The banner request carries the app version and the user's phone number as query
        // parameters, as do the list and score requests below.
        mBannerHandler=Http.doApiDownloading("http://api.community-host.example/wap/w.php?action=get_shequbanner&version=" + mVersion + "&member_phone=" + mUserName, path + "/bbsbanner.json", getActivity(), new RequestCallBack<String>() {
            @Override
            public void onStart() {}
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String v = responseInfo.result;
                // The list is cleared only after the JSON check. parseBannerJson clears it again,
                // but only after the body parses as an array.
                if (Utils.isJSON(v)){
                    if (mBannerList.size()!=0){mBannerList.clear();}
                    parseBannerJson(v);
                    setBannerPager();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
        mListHandler=Http.doApiDownloading("http://api.community-host.example/wap/w.php?action=huatilist&version=" + mVersion + "&member_phone=" + mUserName, path + "/bbslist.json", getActivity(), new RequestCallBack<String>() {
            @Override
            public void onStart() {}
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String v = responseInfo.result;
                // Both lists are emptied only after the JSON check. A non-JSON body keeps the
                // current lists.
                if (Utils.isJSON(v)){
                    if (mNormalList.size()!=0){mNormalList.clear();}
                    if (mShareList.size()!=0){mShareList.clear();}
                    parseListJson(v);
                    mAdapter.notifyDataSetChanged();
                }
                // The refresh animation is stopped whether or not the body was JSON, so a bad
                // response still ends a pull-down.
                mListView.onRefreshComplete();
                int i=mNormalList.size()+mShareList.size();
                // Keeps num in step with the new regular-topic count so that list positions map to
                // the right topic when tapped.
                num=mNormalList.size();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                mListView.onRefreshComplete();
            }
        });
        // Fetches the score shown on the reward badge in the banner header.
        mDashangHandler=Http.doApiDownloading("http://api.community-host.example/wap/w.php?action=new_score&version=" + mVersion + "&member_phone=" + mUserName, path + "/dashangnum.json", getActivity(), new RequestCallBack<String>() {
            @Override
            public void onStart() {}
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String v = responseInfo.result;
                if (Utils.isJSON(v)){
                    try {
                        JSONObject j=new JSONObject(v);
                        if (j.has("score")){
                            String c=j.getString("score");
                            // A score of "0" hides the badge; any other value is shown with a plus
                            // sign, for example "12" becomes "+12".
                            if (!c.equals("0")){
                                mBannerView.mDashangText.setVisibility(View.VISIBLE);
                                mBannerView.mDashangText.setText("+"+c);
                            }else {mBannerView.mDashangText.setVisibility(View.INVISIBLE);}
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {}
        });
        // The unread comment count comes from the community SDK rather than from the app's own
        // API, and drives the comment badge.
        CommunitySDK communitySDK = CommunityFactory.getCommSDK(getActivity());
        communitySDK.fetchUserMessageCount(getActivity(), new Listeners.SimpleFetchListener<MessageCountResponse>() {
            @Override
            public void onComplete(MessageCountResponse arg0) {
                try {
                    JSONObject j = new JSONObject(arg0.mJsonObject.toString());
                    if (j.has("comment")) {
                        String c = j.getString("comment");
                        // As with the score, "0" hides the badge; any other count is shown as it
                        // is.
                        if (!c.equals("0")) {
                            mBannerView.mPinglunText.setVisibility(View.VISIBLE);
                            mBannerView.mPinglunText.setText(c);
                        } else {
                            mBannerView.mPinglunText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Expects an object with optional "normal_topics" and "channel_topics" arrays. Entries are
     * appended, and a field missing from an entry keeps its empty-string default. A JSON error
     * stops parsing where it happened, and items already added stay in the lists.
     */
    private void parseListJson(String v){
        try {
            JSONObject j=new JSONObject(v);
            String jsonString;
            JSONArray normalArray;
            if (j.has("normal_topics")){
                jsonString=j.getString("normal_topics");
                normalArray=new JSONArray(jsonString);
                for (int i=0;i<normalArray.length();i++){
                    JSONObject k=normalArray.getJSONObject(i);
                    Normal item=new Normal();
                    if (k.has("icon")){item.icon=k.getString("icon");}
                    if (k.has("title")){item.title=k.getString("title");}
                    if (k.has("subtitle")){item.subtitle=k.getString("subtitle");}
                    if (k.has("niming")){item.niming=k.getString("niming");}
                    // The "ranking_url" value is stored in ranking_id, which the click listener
                    // passes on as the RANKID extra.
                    if (k.has("ranking_url")){item.ranking_id=k.getString("ranking_url");}
                    if (k.has("topic_id")){item.topic_id=k.getString("topic_id");}
                    if (k.has("back_pic")){item.back_pic=k.getString("back_pic");}
                    mNormalList.add(item);
                }
            }
            // Set between the two arrays, so num is the regular-topic count even if the channel
            // array later fails to parse.
            num=mNormalList.size();
            // Channel topics have the same fields as regular ones but go into mShareList, which
            // the adapter draws after the section row.
            if (j.has("channel_topics")){
                jsonString=j.getString("channel_topics");
                normalArray=new JSONArray(jsonString);
                for (int i=0;i<normalArray.length();i++){
                    JSONObject k=normalArray.getJSONObject(i);
                    Normaltwo item=new Normaltwo();
                    if (k.has("icon")){item.icon=k.getString("icon");}
                    if (k.has("title")){item.title=k.getString("title");}
                    if (k.has("subtitle")){item.subtitle=k.getString("subtitle");}
                    if (k.has("niming")){item.niming=k.getString("niming");}
                    if (k.has("ranking_url")){item.ranking_id=k.getString("ranking_url");}
                    if (k.has("topic_id")){item.topic_id=k.getString("topic_id");}
                    if (k.has("back_pic")){item.back_pic=k.getString("back_pic");}
                    mShareList.add(item);
                }
            }
        } catch (JSONException e) {e.printStackTrace();}
    }
    private void setBBSData(){
        int num=mNormalList.size();
        mBBSLayout.removeAllViews();
        View[] BBSViewArray = new View[num];
        for(int i=0;i<num;i++){
            BBSView item = new BBSView();
            BBSViewArray[i] = item.mBBSView;
            item.mBBSTitle.setText(mNormalList.get(i).title);
            item.mBBSSubtitle.setText(mNormalList.get(i).subtitle);
            ImageLoader.getInstance().displayImage("http://api.community-host.example/" + mNormalList.get(i).icon, item.mBBSPic, mOptions);
            mBBSLayout.addView(BBSViewArray[i]);
        }
        mBBSNum=0;
        for(int i=0;i<num;i++){
            BBSViewArray[i].setTag(mBBSNum);
            mBBSNum++;
            BBSViewArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int n = (Integer) v.getTag();
                        Utils.showToast(""+n, getActivity());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
    private void setShareData(){
        int num=10;
        mShareLayout.removeAllViews();
        View[] BBSViewArray = new View[num];
        for(int i=0;i<num;i++){
            BBSView item = new BBSView();
            BBSViewArray[i] = item.mBBSView;
            item.mBBSTitle.setText(""+i);
            item.mBBSSubtitle.setText(""+i);
            mShareLayout.addView(BBSViewArray[i]);
        }
        mShareSNum=0;
        for(int i=0;i<num;i++){
            BBSViewArray[i].setTag(mShareSNum);
            mShareSNum++;
            BBSViewArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int n = (Integer) v.getTag();
                        Utils.showToast(""+n, getActivity());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
    /**
     * Expects a top-level JSON array of banner objects. The list is cleared only after the text
     * parses as an array, so unparseable text leaves the current banners in place.
     */
    private void parseBannerJson(String v){
        try {
            JSONArray firstArray = new JSONArray(v);
            mBannerList.clear();
            for (int i = 0; i < firstArray.length(); i++) {
                JSONObject k = firstArray.getJSONObject(i);
                Banner item = new Banner();
                if (k.has("pic")) {
                    // Banner picture paths are relative and are made absolute by prefixing the API
                    // host.
                    item.pic = "http://api.community-host.example/" + k.getString("pic");
                }
                if (k.has("url")) {
                    // The link target is built by Utils.getFinalUrl from the whole entry object,
                    // not just its "url" string.
                    item.url = Utils.getFinalUrl(k,getActivity());
                }
                mBannerList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the banner pages and dots from mBannerList. When the list is empty the whole header
     * view is hidden instead.
     */
    private void setBannerPager() {
        mBanner=mBannerView.mBanner;
        mDots = new ArrayList<View>();
        mPointLayout = mBannerView.mPointLayout;
        mBannerViewPager = mBannerView.mViewPager;
        if (mBannerList.size()!=0){
            // The header is hidden while the pages and dots are rebuilt, then shown again at the
            // end of this branch.
            mBannerView.mBannerView.setVisibility(View.GONE);
            mPicUrl = new String[mBannerList.size()];
            for (int i = 0; i < mBannerList.size(); i++) {
                mPicUrl[i] = mBannerList.get(i).pic;
            }
            mViews = new ArrayList<ImageView>();
            DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(
                            false)  // default
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565) // 使用RGB_565会比使用ARGB_8888少消耗2倍的内存(默认为ARGB_8888)
                    .build();
            // One ImageView per banner, created in list order; MyPagerAdapter later hands these
            // same views to the pager by position.
            for (int i = 0; i < mBannerList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                ImageLoader.getInstance().displayImage(mPicUrl[i],
                        imageView, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                // The view's tag holds the URI of the last image that finished
                                // loading, so the placeholder is shown only when the view does not
                                // already show this URI.
                                String url = (String) view.getTag();
                                if (TextUtils.isEmpty(url)
                                        || !url.equals(imageUri)) {
                                    ((ImageView) view).setImageResource(R.drawable.loader720);
                                }
                            }
                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                ((ImageView) view).setImageResource(R.drawable.loader720);
                            }
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // Records the finished URI so that a later load of the same image
                                // skips the placeholder.
                                view.setTag(imageUri);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                            }
                        });
                // CENTER_CROP fills the banner area and trims whatever overflows, instead of
                // letting the image box.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mViews.add(imageView);
            }
            // Old dots are removed before new ones are added, so a second call does not double
            // them.
            mPointLayout.removeAllViews();
            mDots.clear();
            for (int i = 0; i < mBannerList.size(); i++) {
                // With a single banner no dots are drawn at all; with several, the first dot is
                // drawn as selected to match page 0.
                if(mBannerList.size()-1==0){
                    mPointLayout.removeAllViews();
                }else{
                    if(i==0){
                        pointon pointonitem=new pointon();
                        View pointonview=pointonitem.mPointon;
                        mPointLayout.addView(pointonview);
                    }else{
                        pointoff pointoffitem=new pointoff();
                        View pointoffview=pointoffitem.mPointoff;
                        mPointLayout.addView(pointoffview);
                    }
                }
            }
            // A new adapter is set on each rebuild so the pager picks up the new page count and
            // views.
            mBannerViewPager.setAdapter(new MyPagerAdapter());
            mBannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
            mBannerView.mBannerView.setVisibility(View.VISIBLE);
        }else {
            // No banners means no header at all, not an empty pager.
            mBannerView.mBannerView.setVisibility(View.GONE);
        }
    }
    /**
     * Runs on the thread that created the fragment and receives the timer's what = 1 messages;
     * other message codes are ignored.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    nextPager();
                    break;
            }
        }
    };
    /**
     * Advances the banner once every five ticks. With 3 banners on page 2, the fifth tick wraps to
     * page 0, and on page 0 or 1 it moves forward one page. The tick count restarts after each
     * move.
     */
    private void nextPager(){
        mBannerMark++;
        int nowPagerNum=mBannerViewPager.getCurrentItem();
        if (mBannerMark==5){
            // Comparing with size - 1 makes the last page wrap back to the first instead of
            // stopping.
            if(nowPagerNum==mBannerList.size()-1){
                mBannerViewPager.setCurrentItem(0);
                mBannerMark=0;
            }else {
                mBannerViewPager.setCurrentItem(nowPagerNum+1);
                mBannerMark=0;
            }
        }
    }
    /**
     * Pages are the prebuilt ImageViews in mViews, so page count and views both follow
     * mBannerList.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Must match the size of mViews, because instantiateItem indexes mViews by position.
            return mBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view itself, so identity is enough to match them.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            /** 给ViewPager添加点击事件 */
            ((ViewPager) container).addView(mViews.get(position));
            // The click listener reads the pager's current page rather than the position captured
            // here, then logs the banner's URL as an analytics event when it is not empty.
            mViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pagernum=mBannerViewPager.getCurrentItem();
                    if(!TextUtils.isEmpty(mBannerList.get(pagernum).url)){
                        MobclickAgent.onEvent(getActivity(),"bbsBannerUrl",mBannerList.get(pagernum).url);
                    }
                }
            });
            return mViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept across recreation; the pages are rebuilt from the data each
            // time.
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
     * 页面监听类
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // All dots are redrawn on each page change, with only the dot at the selected index
            // drawn as on; for 3 banners and index 1 that is off, on, off.
            mPointLayout.removeAllViews();
            mDots.clear();
            for (int i= 0; i < mBannerList.size(); i++) {
                if(i==index){
                    pointon pointonitem=new pointon();
                    View pointonview=pointonitem.mPointon;
                    mPointLayout.addView(pointonview);
                }else{
                    pointoff pointoffitem=new pointoff();
                    View pointoffview=pointoffitem.mPointoff;
                    mPointLayout.addView(pointoffview);
                }
            }
        }
    }
    /**
     * Inflates one unselected banner dot; a new view is made for every dot because a view can have
     * only one parent.
     */
    private class pointoff {
        public View mPointoff;
        public pointoff(){
            mPointoff=LayoutInflater.from(getActivity()).inflate(R.layout.banner_point_off, null);
        }
    }
    /**
     * Inflates one selected banner dot, drawn at the current page's index.
     */
    private class pointon {
        public View mPointon;
        public pointon(){
            mPointon=LayoutInflater.from(getActivity()).inflate(R.layout.banner_point_on,null);
        }
    }
    /**
     * Holds the list header: the banner pager, its dot row and the two badge areas, looked up once
     * when the header is inflated.
     */
    private class BannerView {
        public View mBannerView;
        public LinearLayout mBanner;
        public LinearLayout mPointLayout;
        public ViewPager mViewPager;
        public TextView mPinglunText;
        public TextView mDashangText;
        public RelativeLayout mPinglunLayout;
        public RelativeLayout mDashangLayout;
        /**
         * Inflated without a parent because the list adds it later as a header view.
         */
        public BannerView(){
            mBannerView= LayoutInflater.from(getActivity()).inflate(R.layout.bbs_banner_layout,null);
            viewfinder();
        }
        public void viewfinder() {
            mBanner=(LinearLayout)mBannerView.findViewById(R.id.banner_layout);
            mPointLayout=(LinearLayout)mBannerView.findViewById(R.id.point_Layout);
            mViewPager=(ViewPager)mBannerView.findViewById(R.id.showview_virepager);
            mPinglunText=(TextView)mBannerView.findViewById(R.id.pinglun_red_text);
            mDashangText=(TextView)mBannerView.findViewById(R.id.dashang_red_text);
            mPinglunLayout=(RelativeLayout)mBannerView.findViewById(R.id.pinglun_layout);
            mDashangLayout=(RelativeLayout)mBannerView.findViewById(R.id.dashang_layout);
            // Tapping the comment area logs an event, hides its badge at once and opens the
            // comment screen; the badge comes back only if a later count request reports a
            // non-zero value.
            mPinglunLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(),"bbsToComment");
                    mPinglunText.setVisibility(View.INVISIBLE);
                    Intent it = new Intent(getActivity(), CommentActivity.class);
                    startActivity(it);
                }
            });
            // Same pattern for the reward area: log, hide the score badge, open the reward screen.
            mDashangLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(),"bbsToReward");
                    mDashangText.setVisibility(View.INVISIBLE);
                    Intent it = new Intent(getActivity(), RewardToMeActivity.class);
                    startActivity(it);
                }
            });
        }
    }
    /**
     * Inflates one topic item layout and keeps references to its child views.
     */
    private class BBSView {
        public View mBBSView;
        public ImageView mBBSPic;
        public TextView mBBSTitle  ;
        public TextView mBBSSubtitle ;
        public RelativeLayout Text_layout;
        public View line_one;
        public View line_two;
        public CircularImage title_image;
        public BBSView(){
            mBBSView= LayoutInflater.from(getActivity()).inflate(R.layout.bbs_item,null);
            viewfinder();
        }
        public void viewfinder() {
            mBBSPic=(ImageView)mBBSView.findViewById(R.id.pic);
            mBBSTitle =(TextView)mBBSView.findViewById(R.id.title);
            mBBSSubtitle =(TextView)mBBSView.findViewById(R.id.subtitle);
            Text_layout=(RelativeLayout)mBBSView.findViewById(R.id.Text_layout);
            line_two=mBBSView.findViewById(R.id.line_two);
            line_one=mBBSView.findViewById(R.id.line_one);
            title_image=(CircularImage)mBBSView.findViewById(R.id.title_image);
        }
    }
    /**
     * Default empty strings mean a banner with no "url" key gives an empty url, which the pager's
     * click listener treats as no link.
     */
    public class Banner {
        public String pic = "";
        public String url="";
    }
    public void startRefresh(){
    }
    /**
     * Reruns every request, the same way a pull-down does.
     */
    public void refresh(){
        startAllDownload();
    }
    private void removeAllHttpHandler(){

    }
    /**
     * Stopping the timer and then removing queued what = 1 messages means no nextPager call runs
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        removeAllHttpHandler();
        if (mTimer != null) {
            // Clearing the field lets a later onActivityCreated on a new instance start a fresh
            // timer.
            mTimer.cancel();
            mTimer = null;
        }
        mTimerHandler.removeMessages(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * A regular topic as parsed from "normal_topics"; every field defaults to an empty string when
     * its key is missing.
     */
    public class Normal {
        public String icon="";
        public String title="";
        public String subtitle="";
        public String niming="";
        public String ranking_id = "";
        public String topic_id = "";
        public String back_pic = "";
    }
    /**
     * A channel topic from "channel_topics", with the same fields as Normal but kept in a separate
     * list drawn with a different image view.
     */
    public class Normaltwo {
        public String icon="";
        public String title="";
        public String subtitle="";
        public String niming="";
        public String ranking_id = "";
        public String topic_id = "";
        public String back_pic = "";
    }
    /**
     * Draws regular topics, then a single section row, then channel topics, as one sequence of
     * positions.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The extra 1 is the section row at position mNormalList.size(). For 2 regular and 3
            // channel topics, the count is 6.
            return mNormalList.size()+mShareList.size()+1;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Every row kind uses the same bbs_item layout and only switches parts of it on or off, so
         * a single holder type serves them all.
         */
        private View buildAnItemView(){
            ViewHolder viewHolder=new ViewHolder();
            View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.bbs_item, null);
            viewHolder.mBBSPic=(ImageView)convertView.findViewById(R.id.pic);
            viewHolder.mBBSTitle = (TextView)convertView.findViewById(R.id.title);
            viewHolder.mBBSSubtitle =(TextView)convertView.findViewById(R.id.subtitle);
            viewHolder.Text_layout=(RelativeLayout)convertView.findViewById(R.id.Text_layout);
            viewHolder.huat_layout=(RelativeLayout)convertView.findViewById(R.id.huat_layout);
            viewHolder.line_two=convertView.findViewById(R.id.line_two);
            viewHolder.line_one=convertView.findViewById(R.id.line_one);
            viewHolder.title_image=(CircularImage)convertView.findViewById(R.id.title_image);
            // The tag marks the view as reusable; getView builds a new view when a recycled one
            // has no holder in its tag.
            convertView.setTag(viewHolder);
            return convertView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions below the count go through the holder path; other positions get a fresh
            // loading_item view with no tag.
            if(position<mNormalList.size()+mShareList.size()+1){
                if(convertView==null){
                    convertView=buildAnItemView();
                }else if(convertView.getTag()==null){
                    convertView=buildAnItemView();
                }
                ViewHolder viewHolder=(ViewHolder)convertView.getTag();
                // Regular topic rows show the round title image and hide the square picture.
                if (position<mNormalList.size()) {
                    viewHolder.Text_layout.setVisibility(convertView.GONE);
                    viewHolder.huat_layout.setVisibility(convertView.VISIBLE);
                    viewHolder.mBBSTitle.setText(mNormalList.get(position).title);
                    viewHolder.mBBSSubtitle.setText(mNormalList.get(position).subtitle);
                    // Icons are loaded from the host's uploads path with the shared cached
                    // options.
                    ImageLoader.getInstance().displayImage("http://api.community-host.example/uploads/"+mNormalList.get(position).icon,viewHolder.title_image,mOptions);
                    viewHolder.title_image.setVisibility(View.VISIBLE);
                    viewHolder.mBBSPic.setVisibility(View.GONE);
                    // The last regular row uses the second divider style and all others the first.
                    // With 2 regular topics, row 1 gets line_two.
                    if (position!= mNormalList.size()-1){
                        viewHolder.line_one.setVisibility(View.VISIBLE);
                        viewHolder.line_two.setVisibility(View.GONE);
                    }else {
                        viewHolder.line_one.setVisibility(View.GONE);
                        viewHolder.line_two.setVisibility(View.VISIBLE);
                    }
                }else if(position==mNormalList.size()){
                    viewHolder.Text_layout.setVisibility(convertView.VISIBLE);
                    viewHolder.huat_layout.setVisibility(convertView.GONE);
                }else{
                    viewHolder.Text_layout.setVisibility(convertView.GONE);
                    viewHolder.huat_layout.setVisibility(convertView.VISIBLE);
                    // Channel rows use the square picture instead of the round image, the reverse
                    // of regular rows.
                    ImageLoader.getInstance().displayImage("http://api.community-host.example/uploads/"+mShareList.get(position-mNormalList.size()-1).icon,viewHolder.mBBSPic,mOptions);
                    viewHolder.title_image.setVisibility(View.GONE);
                    viewHolder.mBBSPic.setVisibility(View.VISIBLE);
                    viewHolder.mBBSTitle.setText(mShareList.get(position-mNormalList.size()-1).title);
                    viewHolder.mBBSSubtitle.setText(mShareList.get(position-mNormalList.size()-1).subtitle);
                    // The final position, mNormalList.size() + mShareList.size(), is the last
                    // channel row and gets the closing divider style.
                    if(position==mNormalList.size()+mShareList.size()){
                        viewHolder.line_one.setVisibility(View.GONE);
                        viewHolder.line_two.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.line_one.setVisibility(View.VISIBLE);
                        viewHolder.line_two.setVisibility(View.GONE);
                    }
                }
            }else {
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.loading_item, null);
                convertView.setTag(null);
            }
            return convertView;
        }
    }
    /**
     * Keeps the looked-up child views of one bbs_item row so that a reused row skips findViewById.
     */
    private static class ViewHolder{
        ImageView mBBSPic;
        TextView mBBSTitle;
        TextView mBBSSubtitle ;
        RelativeLayout Text_layout;
        RelativeLayout huat_layout;
        View line_one;
        View line_two;
        CircularImage title_image;
    }
}
