/*
 * Runs a scrolling home feed. The feed has a header with a rotating banner, a rotating
 * notification line, a paged icon grid and a new-item count, followed by a paged, pull-to-refresh
 * list of study items loaded from a web API. onActivityCreated builds the header and list, fills
 * them from JSON files cached in the app's files directory, and requests page 1 when the cache
 * supplied no items. Each onResume downloads the three header feeds again and starts a one-second
 * Timer. Its ticks rotate the banner and notification every fourth tick and count down each item's
 * limittime. Later list pages are appended as the user scrolls to the end, and a pull resets
 * paging to page 1.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods cast getActivity() to MainActivityPager throughout to reach its views, preferences,
 * flags and layout inflater, so this fragment only works inside that activity.
 */
public class MainFragmentPager2 extends Fragment{
    private View contactsLayout;
    /**
     * Pull-to-refresh wrapper whose refreshable ListView carries the header, the loading footer
     * and, after a failed first load, the retry footer.
     */
    public PullToRefreshListView mListview;
    private HeadView mHeadItem;
    private FooterView mFooterItem;
    private TextView textView_cxjz;
    private MyAdapter mAdapter;
    /**
     * Retry footer that replaces the loading footer when page 1 fails while the list is empty;
     * getMoreList detaches it before every request and again on every success.
     */
    private View footView;
    
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mIconOptions;
    /**
     * mVersion and mUserName are appended to each of the four API URLs as the version and
     * member_phone query parameters; onActivityCreated fills them from the app version and the
     * stored userid preference.
     */
    private String mVersion = "";
    private String mUserName = "";
    
    //banner
    private Timer mTimer;
    /**
     * Banner image URLs, rebuilt by setBannerPager in the same order as mBannerList, so pager page
     * n shows banner n.
     */
    private String[] mPicUrl; 
    private ViewPager mViewPager;
    private LinearLayout mBanner;
    private LinearLayout mPointLayout;
    /**
     * Timer ticks since the banner last moved; nextPager turns the page when this reaches 4, so at
     * one tick per second a banner stays up for about four seconds.
     */
    private int mBannerMark = 0;
    /**
     * One inflated page per banner, rebuilt by setBannerPager; MyPagerAdapter indexes it with
     * positions taken from mBannerList, so the two lists must have the same length whenever the
     * adapter is asked for a page.
     */
    private List<View> mViews;
    private List<View> mDots;
    
    /**
     * Tick counter for the notification line, using the same four-tick scheme as mBannerMark.
     */
    private int mProMark = 0;
    private int mCurrentPicItem = 0;
    
    /**
     * Banner entries parsed from the activity feed; setBannerPager must run after every change so
     * mViews and the dots match it.
     */
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
    
    /**
     * While true, onScroll switches the activity's title bar between its search layout and its
     * back-to-top text; when false, scrolling leaves the title bar as it is.
     */
    public boolean huidao = true;
    
    
    //headsecond
    private RelativeLayout mNotification;
    /**
     * Notification entries shown one at a time by setNotification and cycled by nextGuangbo.
     */
    private ArrayList<Notification> mNotificationItem = new ArrayList<Notification>();
    
    //headthird_first
    
    private RelativeLayout mIconBanner;

    /**
     * Dot row and pager of the icon grid, taken from the header each time setIconPager runs.
     */
    private LinearLayout mIconPointLayout;
    private ViewPager mIconViewPager;
    
    /**
     * mIconDots is cleared but never filled here; mIconViews holds one GridView per icon page, is
     * kept across setIconPager calls and is grown or trimmed there to ceil(icons / 8) entries.
     */
    private List<View> mIconDots;
    private List<GridView> mIconViews;
    
    /**
     * Icons parsed from the icon feed; MyGridAdapter reads them by page*8+cell, and the icon
     * pager's page count is derived from their number.
     */
    private ArrayList<Icon> mIconList = new ArrayList<Icon>();
    
    //headthird_second
    
    private RelativeLayout mian_nolist;
    
    //listview
    private ArrayList<Listitem> mListItem = new ArrayList<Listitem>();
    /**
     * Gate for scroll-triggered loading: onScroll closes it before calling getMoreList, so the
     * many onScroll callbacks at the list end start a single request; an accepted page or a
     * failure opens it again.
     */
    private Boolean mRefresh = true;
    /**
     * True while more pages remain after the one just loaded; MyAdapter.getCount keeps the loading
     * footer visible while it is set.
     */
    private Boolean mLoadingFlag = false;
    /**
     * Page count reported by the server. It stays 0 until a page carrying totalpage is parsed, and
     * a pull resets it to 0, so onScroll cannot ask for page 2 before page 1 has arrived.
     */
    public int mTotalPage = 0;
    /**
     * Count of new items reported with page 1 (lnum). When positive, a marker row is placed at
     * that list position; for example, 3 means rows 0 to 2 are items, row 3 is the marker and row
     * 4 shows item 3.
     */
    public int mNewCount = 0;
    /**
     * Next page to request. It starts at 1, a pull resets it to 1, and it goes up by one after
     * each page that parseListJson accepts.
     */
    public int mNewPage = 1;
    
    private int mNoListTop = 0;

    
    /**
     * Wall-clock time of the last onPause; -1 until the first pause, so the first onResume skips
     * the countdown catch-up.
     */
    long mSystemTimeMillisOnPause = -1;
    
    /**
     * Running xUtils downloads, kept so they can be cancelled before replacements start.
     */
    private HttpHandler mActivityHandler;
    private HttpHandler mNotificationHandler;
    private HttpHandler mIconHandler;
    private HttpHandler mListHandler;
    
    /**
     * Receives the Timer's what=1 messages on the looper of the thread that created the fragment,
     * so the banner, countdown and notification updates run there instead of on the Timer's own
     * thread.
     */
    private Handler mTimerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            // All three steps need views and the adapter set up in onActivityCreated; that holds
            // because the Timer is only started from onResume, which the fragment lifecycle runs
            // afterwards.
            case 1:
                nextPager();
                refreshRemainTime();
                nextGuangbo();
                break;
            }
        }
    };
    

    
    /**
     * Index of the notification on screen; nextGuangbo wraps it to 0 past the end, and the click
     * listener reads it at tap time.
     */
    private int mNotificationIndex = 0;
    
    /**
     * Static, so shared by every instance of this fragment. It turns false when page 1 fails with
     * an empty list, which makes getCount hide the loading footer so only the retry footer shows;
     * each successful list response sets it back to true.
     */
    private static boolean MduanWang = true;

    /**
     * Data index of the last tapped list item, kept so onActivityResult can change that item's
     * score; -1 until the first tap.
     */
    int mActiveItem = -1;
    

    /**
     * Only inflates the layout; the header, footers, adapter and listeners are wired in
     * onActivityCreated, where getView() can already find the list.
     */
    @Override
    public View onCreateView(LayoutInflater mInflater,ViewGroup mContainer,Bundle savedInstanceState){
        contactsLayout = mInflater.inflate(R.layout.main_pager2, mContainer, false);
        return contactsLayout;
    }
    
    /**
     * Brings the countdowns up to date for the time spent paused, then refresh() downloads the
     * header feeds again and starts the Timer if it is not running.
     */
    @Override
    public void onResume(){
        super.onResume();
        // SetImage is a flag on the activity, so the logo is set once per activity rather than on
        // every resume of this fragment.
        if(!((MainActivityPager)getActivity()).SetImage){
            setImage();
        }
        long mTimeMillis = System.currentTimeMillis();
        // Both checks are needed: before the first pause the stored time is -1, and a clock moved
        // backwards makes the current time the smaller one.
        if(mTimeMillis > mSystemTimeMillisOnPause
                && mSystemTimeMillisOnPause > 0){
            // Elapsed whole seconds are subtracted from each running countdown and the result is
            // clamped at 0. Example: after a 90 s pause, an item at 60 goes to -30 and then 0, and
            // one at 200 goes to 110.
            long mTimeInterval = (mTimeMillis - mSystemTimeMillisOnPause)/1000;
            for(int si = 0;si < mListItem.size();si++){
                if(mListItem.get(si).limittime > 0){
                    try{
                        mListItem.get(si).limittime = mListItem.get(si).limittime - (int)mTimeInterval;
                        if(mListItem.get(si).limittime < 0){
                            mListItem.get(si).limittime = 0;
                        }
                    }catch(Exception e){
                        
                    }
                }
            }
        }
        refresh();
    }
    
    /**
     * Shows the logo named by the logo_url preference in the activity's solrenix_image view. It
     * prefers a file in the files directory named after the URL string plus .jpg, and otherwise
     * loads the URL through ImageLoader with the bundled solrenix drawable as placeholder.
     */
    public void setImage()
    {
        String logo_url = ((MainActivityPager)getActivity()).getSharedPreferences("ImagePageActivity", Context.MODE_PRIVATE).getString("logo_url", "");
        String logo_name = logo_url;

        // An empty URL leaves the activity's image untouched. SetImage is set before the load
        // starts, so a later onResume does not start a second load while this one is running.
        if(!TextUtils.isEmpty(logo_url) && !((MainActivityPager)getActivity()).SetImage)
        {
           
            ((MainActivityPager)getActivity()).SetImage=true;
            String filepath = ((MainActivityPager)getActivity()).getFilesDir().getAbsolutePath() + "/" + logo_name + ".jpg";
            File imagefile = new File(filepath);
            if(imagefile.exists())
            {
                Bitmap btp = BitmapFactory.decodeFile(filepath);
                ((MainActivityPager)getActivity()).solrenix_image.setImageBitmap(btp);
            }else
            {
                // mOptions is built in onActivityCreated, so this path depends on
                // onActivityCreated having run before onResume calls it.
                ImageLoader.getInstance().displayImage(logo_url,((MainActivityPager)getActivity()).solrenix_image,mOptions,new ImageLoadingListener(){

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // A view already tagged with this URI is showing that image, so the
                        // placeholder is only drawn for a new or different URI; onLoadingComplete
                        // sets the tag.
                        String tag = (String)view.getTag();
                        if ((TextUtils.isEmpty(tag) || !tag.equals(imageUri))) {
                             ((ImageView)view).setImageResource(R.drawable.solrenix);
                        }
                   }

                    // A failed download falls back to the bundled logo drawable.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView)view).setImageResource(R.drawable.solrenix);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.setTag(imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        
                    }});
             
            } 
        }

    }
    
    /**
     * Records the pause time that onResume uses to shorten the countdowns.
     */
    @Override 
    public void onPause() { 
    	mSystemTimeMillisOnPause = System.currentTimeMillis();
    	super.onPause(); 
    } 
    
    /**
     * Starts the header downloads again on every call but creates the Timer only while the field
     * is null; onDestroy cancels it and clears the field. The first tick fires at once (delay 0)
     * and then every 1000 ms.
     */
    public void refresh(){
        refreshHeaderViews();
        if(mTimer == null){
            try{
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {  
                 
                    @Override  
                    public void run() {  
                        // The TimerTask runs on the Timer's thread, so it only posts what=1 to
                        // mTimerHandler and touches no views.
                        Message msg = new Message();
                        msg.what = 1;
                        mTimerHandler.sendMessage(msg);
                    }  
                }, 0, 1000);
            }catch(OutOfMemoryError e){
                
            }
        
        }
    }
    
    /**
     * Builds the list with its header and loading footer and wires the click, pull and scroll
     * listeners. It then cancels downloads a previous view may have left running, applies the
     * cached JSON, and requests page 1 if the cache supplied no list items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        SharedPreferences mSharedPreferences_userid = ((MainActivityPager)getActivity()).getApplication().getSharedPreferences("userid",Context.MODE_PRIVATE);
        String user_id = mSharedPreferences_userid.getString("userid", "");
        String user_pwd = mSharedPreferences_userid.getString("userpwd", "");
        
        mVersion = Utils.getVersion((MainActivityPager)getActivity());
        mUserName = user_id;
        
        // For list rows and the logo: cached in memory and on disk, decoded as RGB_565 (2 bytes
        // per pixel instead of 4 for ARGB_8888), and cleared before each load so a recycled row
        // does not keep showing its previous picture.
        mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .resetViewBeforeLoading(true)
        .build();
        
        // Icons use the same caching, but the old image stays in place until the new one arrives.
        mIconOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        mListview = (PullToRefreshListView) getView().findViewById(R.id.mian_list);
        // Pulling is only allowed from the top; later pages are loaded by onScroll, not by a pull
        // at the bottom.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // When the view is recreated, the old header and footer objects still exist, so they are
        // detached before new ones are attached; otherwise the list would show two headers.
        if(mHeadItem != null){
            mListview.getRefreshableView().removeHeaderView(mHeadItem.mHeadView);
        }
        if(mFooterItem != null){
            mListview.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
        }
        
        footView = ((MainActivityPager)getActivity()).getLayoutInflater().inflate(R.layout.mainfragmentfoot, null);
        mian_nolist = (RelativeLayout) getView().findViewById(R.id.mian_nolist);
        mHeadItem = new HeadView();
        mFooterItem = new FooterView();
        // Added as not selectable, so tapping the header or the loading footer is not reported as
        // an item click.
        mListview.getRefreshableView().addHeaderView(mHeadItem.mHeadView,null,false);
        mListview.getRefreshableView().addFooterView(mFooterItem.mFooterView,null,false);
        // Labels for the pull, release and refreshing states of the top indicator only (start
        // true, end false).
        ILoadingLayout startLabels = mListview.getLoadingLayoutProxy(true, false);  
        startLabels.setPullLabel("下拉获取最新学习内容");   
        startLabels.setReleaseLabel("松开更新	");  
        startLabels.setRefreshingLabel("正在加载最新学习内容"); 
        
        mAdapter = new MyAdapter((MainActivityPager)getActivity());
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id)
            {
                // Turns the list position into a data index: the first two positions come before
                // the first data row, and the marker row is skipped. Example: with mNewCount 3,
                // position 5 gives 3, which is the marker and is ignored; position 6 gives 4 > 3,
                // so item 3 opens.
                int clickIndex = position - 2;
                if(mNewCount > 0){
                    if(clickIndex > mNewCount){
                        clickIndex --;
                    }
                    else if(clickIndex == mNewCount){
                        return;
                    }
                }
                // url2 is used instead of url when it is not empty.
                String temp_url ="";
                if(!TextUtils.isEmpty( mListItem.get(clickIndex).url2 )){
                    temp_url = mListItem.get(clickIndex).url2;
                }
                else{
                    temp_url = mListItem.get(clickIndex).url;
                }
                // Only the first tag is passed on; an item without a first tag sends an empty
                // string.
                String temp_tag = "";
                if(mListItem.get(clickIndex).tag != null && mListItem.get(clickIndex).tag.length > 0 ){
                    temp_tag = mListItem.get(clickIndex).tag[0];
                }
                // Recorded before the page opens so onActivityResult knows which item's score to
                // change.
                mActiveItem = clickIndex;
                Utils.openUrlResult(MainFragmentPager2.this, temp_url, temp_tag, 0,"0",
                        mListItem.get(clickIndex).title, mListItem.get(clickIndex).pic);
            }
        });
        
        // A pull resets paging: it hides the loading footer, returns to page 1, reopens the scroll
        // gate and zeroes the page count. The success handler in getMoreList then clears the old
        // items just before page 1 is parsed.
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                 // Reports the pull as an analytics event.
                 MobclickAgent.onEvent((MainActivityPager)getActivity(), "xueyaoRefresh");
                 mFooterItem.mFooterView.setVisibility(View.GONE);
                 mNewPage = 1;
                 mRefresh = true;
                 mLoadingFlag = false;
                 mTotalPage = 0;
                 getMoreList();
            }
            
        });

        
        mListview.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
                mNoListTop = mHeadItem.mHeadView.getHeight();
                // Reaching the last adapter row (the count includes header and footer rows)
                // requests the next page while the gate is open and the server's page count is not
                // passed. Example: totalpage 3 after page 1 leaves mNewPage 2, and 3 >= 2 loads;
                // after page 3, mNewPage is 4 and loading stops.
                if(view.getLastVisiblePosition() == (view.getCount()-1)){
                    if(mRefresh && mTotalPage >= mNewPage){
                        mRefresh = false;
                        getMoreList();
                    }
                }
                
                // From the 23rd row position on, the activity's search layout is replaced by its
                // back-to-top text; nearer the top the search layout comes back. The self, money
                // and forum title texts are hidden in both states.
                if(firstVisibleItem >= 22 && huidao){
                    MainActivityPager mActivity = (MainActivityPager)getActivity();
                    mActivity.mSearchLayout.setVisibility(View.GONE);
                    mActivity.mSelfText.setVisibility(View.GONE);
                    mActivity.mMoneyText.setVisibility(View.GONE);
                    mActivity.mBBSTitleText.setVisibility(View.GONE);
                    mActivity.huidao_text.setVisibility(View.VISIBLE);
                }
                else if(huidao){
                    MainActivityPager mActivity = (MainActivityPager)getActivity();
                    mActivity.mSearchLayout.setVisibility(View.VISIBLE);
                    mActivity.mSelfText.setVisibility(View.GONE);
                    mActivity.mMoneyText.setVisibility(View.GONE);
                    mActivity.mBBSTitleText.setVisibility(View.GONE);
                    mActivity.huidao_text.setVisibility(View.GONE);
                }
            }
        }); 
        
        // Cancels downloads left by an earlier view of this fragment before the cache is applied
        // and new requests start.
        if(mActivityHandler != null){
            mActivityHandler.cancel();
        }
        if(mNotificationHandler != null){
            mNotificationHandler.cancel();
        }
        if(mIconHandler != null){
            mIconHandler.cancel();
        }
        if(mListHandler != null){
            mListHandler.cancel();
        }

        // The cache is applied first so the header, and the list after a login start, show content
        // before the network answers; startAllDownload then requests page 1 only if the list is
        // still empty.
        setAllLocalData();
        startAllDownload();
    }
    
    /**
     * Puts the list into its refreshing state as if pulled; the retry footer's tap uses this to
     * load page 1 again through the pull listener.
     */
    public void startRefresh(){
        mListview.setRefreshing(true);
    }
    
    /**
     * Scrolls to the top before starting a refresh.
     */
    public void startRefresh2(){
        mListview.getRefreshableView().smoothScrollToPosition(0, 0);
        mListview.setRefreshing(true);
    }
    
    /**
     * Scrolls to the top without refreshing.
     */
    public void startRefresh3(){
        mListview.getRefreshableView().smoothScrollToPosition(0, 0);
    }
    
    
    
    /**
     * Runs on every tick and moves the banner one page forward on the fourth tick, wrapping from
     * the last banner back to the first. Example: with 3 banners on page 2, the fourth tick
     * selects page 0 and resets the counter. A manual swipe does not reset the counter.
     */
    private void nextPager(){
        mBannerMark ++;
        int nowPagerNum = mViewPager.getCurrentItem();
        if(mBannerMark == 4){
            if(nowPagerNum == mBannerList.size()-1){
                mViewPager.setCurrentItem(0);
                mBannerMark = 0;
            }else{
                mViewPager.setCurrentItem(nowPagerNum+1);
                mBannerMark = 0;
            }
        }
    }
    
    
    /**
     * On every fourth tick, moves to the next notification, wraps to 0 after the last one, and
     * redraws. With no notifications the index rises to 1, is set back to 0, and setNotification
     * hides the line.
     */
    private void nextGuangbo(){
        mProMark ++;
        if(mProMark == 4){

            mNotificationIndex ++;
        
            if(mNotificationIndex > mNotificationItem.size()-1){
                mNotificationIndex = 0;
            }
            setNotification();
            
            mProMark = 0;
            
        }
    }
    
    /**
     * One-second countdown: decrements each positive limittime and notifies the adapter, which
     * also redraws any score changed by onActivityResult. An item that reaches 0 may get a
     * different row layout on the next redraw, because getView picks the layout partly from
     * limittime.
     */
    private void refreshRemainTime(){
        for(int t = 0;t < mListItem.size();t++){
            if(mListItem.get(t).limittime > 0){
                mListItem.get(t).limittime = mListItem.get(t).limittime - 1;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //load cached data
    private void setAllLocalData(){
        // Rebuilds the header from activity.json, notification.json and icon.json, which earlier
        // successful downloads saved with saveText. Text that fails to parse at the top level
        // leaves that list as it was.
        parseActivityJson(Utils.getContentFromCacheFile("activity.json",(MainActivityPager)getActivity()));
        setBannerPager();
        
        // No setNotification call here: the line appears when nextGuangbo fires on the fourth
        // Timer tick.
        parseNotificationJson(Utils.getContentFromCacheFile("notification.json",(MainActivityPager)getActivity()));
        
        parseIconJson(Utils.getContentFromCacheFile("icon.json",(MainActivityPager)getActivity()));
        
        setIconPager();
        
        // The cached page-1 list is only applied when the activity was started by a login.
        // parseListJson accepts it if its page field, when present, is 1. mNewPage is not
        // advanced, and because the list is then non-empty, startAllDownload makes no request.
        if(((MainActivityPager)getActivity()).isStartedByLogin){
            String thisTime = Utils.getContentFromCacheFile("mainlistdownload1.json",(MainActivityPager)getActivity());
            Boolean thisb = parseListJson(thisTime);
            if(thisb){
                mLoadingFlag = false;
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Requests page 1 only when neither the cache nor an earlier load has filled the list.
     */
    private void startAllDownload(){
        if(mListItem.size() == 0){
            getMoreList();
        }
    }
    
    /**
     * Cancels the three header downloads and starts them again. Each success parses its body,
     * updates its part of the header and saves the text under the cache name that setAllLocalData
     * reads.
     */
    private void refreshHeaderViews(){
        if(mActivityHandler != null){
            mActivityHandler.cancel();
        }
        if(mNotificationHandler != null){
            mNotificationHandler.cancel();
        }
        if(mIconHandler != null){
            mIconHandler.cancel();
        }
        
        String path = ((MainActivityPager)getActivity()).getFilesDir().getAbsolutePath();
        //download banner activities
        String mHead_response_url = "http://api.studyapp.example/wap/w.php?action=indexfirst&version=" + mVersion+"&member_phone="+mUserName;
        // The banner feed is parsed from responseInfo.result, while the notification and icon
        // feeds are read back from the files their downloads wrote.
        mActivityHandler = Http.doApiDownloading(mHead_response_url, (path + "/activitydownload.json"), ((MainActivityPager)getActivity()),new RequestCallBack<String>(){
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String responseJson = responseInfo.result;
                // Only text that parses as a JSON object or array is applied and cached, so a
                // non-JSON body does not replace the cached banners.
                boolean tempB = isJson(responseJson);
                if(tempB){
                    parseActivityJson(responseJson);
                    setBannerPager();
                    String path = ((MainActivityPager)getActivity()).getFilesDir().getAbsolutePath();
                    saveText(responseJson,path,"activity.json");
                }
                mActivityHandler.cancel();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                
            }
            
        });
        
        //download main 通知栏
        String mHead_response_url_second = "http://api.studyapp.example/wap/w.php?action=indexsecond&version=" + mVersion+"&member_phone="+mUserName;
        mNotificationHandler = Http.doApiDownloading(mHead_response_url_second, path + "/notificationdownload.json",((MainActivityPager)getActivity()),new RequestCallBack<String>(){
            @Override
            public void onStart() {
                
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Read back through Utils.getContentFromCacheFile under the download's file name
                // instead of taken from responseInfo.
                String temp =  Utils.getContentFromCacheFile("notificationdownload.json",((MainActivityPager)getActivity()));
                boolean isJson = isJson(temp);
                if(isJson){
                    // Only the list is replaced here; the line on screen changes at the next
                    // fourth tick.
                    parseNotificationJson(temp);
                    String path = ((MainActivityPager)getActivity()).getFilesDir().getAbsolutePath();
                    saveText(temp,path,"notification.json");
                }
                mNotificationHandler.cancel();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                
            }
            
        });
        
        //load ICON头部图标
        String mList_response_url = "http://api.studyapp.example/wap/w.php?action=dingbu&version=" + mVersion+"&member_phone="+mUserName;
        mIconHandler = Http.doApiDownloading(mList_response_url, path + "/icondownload.json",((MainActivityPager)getActivity()),new RequestCallBack<String>(){
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Same read-back pattern as the notification feed; on success the icon pager is
                // resized and its dots redrawn through setIconPager.
                String temp =  Utils.getContentFromCacheFile("icondownload.json",((MainActivityPager)getActivity()));
                boolean isJson = isJson(temp);
                if(isJson){
                    parseIconJson(temp);
                    setIconPager();
                    String path = ((MainActivityPager)getActivity()).getFilesDir().getAbsolutePath();
                    saveText(temp,path,"icon.json");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                
            }
            
        }); 
    }

          
          
    //load the next page of the list
    private void getMoreList(){
        // Each page is written to mainlistdownload<page>.json in the files directory; the page-1
        // file is where latest_time comes from and what setAllLocalData shows after a login.
        String path = ((MainActivityPager)getActivity()).getFilesDir().getAbsolutePath();
        // Sent as last_content_time: the start_time of the first item in the cached page-1 file.
        // It stays 0 when that text does not parse, has no detail field, its detail array is
        // empty, or its first item lacks start_time.
        int latest_time = 0;
        String thisTime = Utils.getContentFromCacheFile("mainlistdownload1.json",((MainActivityPager)getActivity()));
        try{
            JSONObject jtime = new JSONObject(thisTime);
            if(jtime.has("detail")){
                JSONArray jarry = new JSONArray(jtime.getString("detail"));
                JSONObject job = jarry.getJSONObject(0);
                if(job.has("start_time")){
                    latest_time = job.getInt("start_time");
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Any retry footer left from a failed first load is removed before a new attempt.
        mListview.getRefreshableView().removeFooterView(footView);
        String mList_response_url = "http://api.studyapp.example/wap/w.php?action=xueyaonew&last_content_time="+latest_time+"&version=" + mVersion+"&member_phone="+mUserName+"&page="+mNewPage;
        mListHandler = Http.doApiDownloading(mList_response_url, path + "/mainlistdownload"+mNewPage+".json",((MainActivityPager)getActivity()),new RequestCallBack<String>(){
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String temp =  responseInfo.result;
                // Any response clears the failure state: the retry footer goes away, MduanWang
                // turns true and the loading footer is shown, though getCount may hide it again on
                // the next redraw.
                mListview.getRefreshableView().removeFooterView(footView);
                MduanWang = true;
                mFooterItem.mFooterView.setVisibility(View.VISIBLE);
                boolean isJson = isJson(temp);
                if(isJson){
                    // Page 1 replaces the list, and the clear happens only after the body has
                    // passed isJson, so a non-JSON answer keeps the old items. Later pages are
                    // appended.
                    if(mNewPage == 1){
                        mListItem.clear();
                    }
                    boolean thisb = parseListJson(temp);
                    if(thisb){
                         // More pages remain only if totalpage is greater than the page just
                         // loaded; the adapter reads this to show or hide the loading footer.
                         // Example: totalpage 2 after page 2 gives false.
                         mLoadingFlag = (mTotalPage > mNewPage);
                         mAdapter.notifyDataSetChanged();
                         mRefresh = true;
                         // mNewPage advances only when parseListJson accepts the page, and the
                         // analytics event below reports the new value.
                         mNewPage ++;
                         mListview.onRefreshComplete();
                         MobclickAgent.onEvent((MainActivityPager)getActivity(), "getMoreList",mNewPage+"");
                    }
                }
                else{
                    // A non-JSON body ends the pull animation but leaves the list and paging state
                    // unchanged.
                    mListview.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The scroll gate reopens and the pull animation stops for every failure, whatever
                // the page.
                mRefresh = true;
                mListview.onRefreshComplete();
                // For pages after the first, the pending handler is cancelled and the same page is
                // requested again on the next scroll to the end of the list.
                if(mNewPage > 1){
                    MduanWang = true;
                    NetworkFragmentActivity mActivity = (MainActivityPager)getActivity();
                    mActivity.cancelHandler(mListHandler);
                }
                else if(mListItem.isEmpty()){
                    MduanWang = false;
                    mListview.getRefreshableView().removeFooterView(mFooterItem.mFooterView);
                    mListview.getRefreshableView().addFooterView(footView,null,false);
                    
                    textView_cxjz = (TextView) getView().findViewById(R.id.textView2);
                    textView_cxjz.setClickable(true);
                    textView_cxjz.setFocusable(true);
                    textView_cxjz.setOnClickListener(new View.OnClickListener() {       
                    	
                        @Override
                        public void onClick(View v) {
                            // Puts the loading footer back and ends any refresh in progress, so
                            // startRefresh can begin a fresh one and request page 1.
                            mListview.getRefreshableView().removeFooterView(footView);
                            mListview.getRefreshableView().addFooterView(mFooterItem.mFooterView,null,false);
                            if(mListview.isRefreshing()){
                                mListview.onRefreshComplete();
                            }
                            startRefresh();
                        }
                    });
                }
            }
            
        }); 
    }
    
    /**
     * 设置轮播图的相关值
     */

    public void setBannerPager(){
        // Rebuilds the banner pager from mBannerList: one new page view and one dot per banner,
        // and a new adapter. It hides the banner area when the list is empty, and it takes the
        // header's views again on each call.
        mBanner = (mHeadItem).mBanner;
        mDots = new ArrayList<View>();
        mPointLayout = (mHeadItem).mPointLayout;
        mViewPager = (mHeadItem).mViewPager;
        
        if(mBannerList.size() != 0){
            mPicUrl = new String[mBannerList.size()];
            for(int i = 0;i < mBannerList.size();i++){
                mPicUrl[i] = mBannerList.get(i).pic;
            }
            mViews = new ArrayList<View>();
            
            // Shadows the field: banner images are cached the same way but are not cleared before
            // loading.
            DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
            
            for(int n = 0;n < mBannerList.size();n++){
                // Every banner gets a new page view, so the pages from the previous call are
                // dropped together with the old adapter.
                final headImageView mm = new headImageView(); 
                try{
                    ImageLoader.getInstance().displayImage(mPicUrl[n],mm.imageView,mOptions,new ImageLoadingListener(){

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            String tag = (String)view.getTag();
                            if ((TextUtils.isEmpty(tag) || !tag.equals(imageUri))) {
                                 ((ImageView)view).setImageResource(R.drawable.loader720);
                            }
                       }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            try{
                                ((ImageView)view).setImageResource(R.drawable.loader720);
                            }catch(NullPointerException ne){
                                
                            }
                            
                        }
    
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try{
                                view.setTag(imageUri);
                            }catch(NullPointerException ne){
                                ((ImageView)view).setImageResource(R.drawable.loader720);
                            }
                        }
    
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        
                        }});
                }
                catch(OutOfMemoryError e){
                    // Out of memory during a banner load clears the memory cache and leaves that
                    // page on the placeholder; the page is still added so page count matches
                    // mBannerList.
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    mm.imageView.setImageResource(R.drawable.loader720);
                }

                // The banner image is cropped to fill its page.
                mm.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                try{
                    mViews.add(mm.mHeadImageView);
                }catch(Exception e){}
                
            }
            
            mPointLayout.removeAllViews();
            mDots.clear();
            // With a single banner no dot is drawn; otherwise dot 0 is on and the rest are off,
            // matching the first page.
            for(int h = 0;h < mBannerList.size() ;h++){
                if(mBannerList.size()-1 == 0){
                    mPointLayout.removeAllViews();
                }
                else if(h == 0){
                    View pointonview = new pointon().mPointon;
                    mPointLayout.addView(pointonview);
                }
                else{
                    View pointoffview = new pointoff().mPointoff;
                    mPointLayout.addView(pointoffview);
                }
            }
            // A fresh adapter is installed so its count matches the newly built mViews.
            mViewPager.setAdapter(new MyPagerAdapter());
            mViewPager.setOnPageChangeListener(new MyPageChangeListener());
            mBanner.setVisibility(View.VISIBLE);
        }
        else{
            mBanner.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sizes the icon pager at eight icons per page, reusing existing GridViews and removing
     * extras, then redraws the dots with the current page marked on. It hides the icon area when
     * there are no icons.
     */
    public void setIconPager(){
        mIconBanner = (mHeadItem).mIconBannerLayout;
        mIconDots = new ArrayList<View>();
        mIconPointLayout = (mHeadItem).mIconPointLayout;
        mIconViewPager = (mHeadItem).mIconViewPager;
        
        if(mIconViews == null){
            mIconViews = new ArrayList<GridView>();
        }
        
        if(mIconList.size() != 0){
            // eight icons per page
            int mPagerNum = (int) Math.ceil(mIconList.size()/(double)8);
            
            // Example: 17 icons give ceil(2.125) = 3 pages, and the last page shows one icon.
            // Grids that already exist keep their adapters, which look up mIconList by index on
            // each getView.
            if(mIconViews.size() < mPagerNum){
                for(int h = mIconViews.size();h < mPagerNum;h++){
                    LayoutInflater mInflater1 = LayoutInflater.from(UtilsTool.applicationContext);
                    View convertView1 = mInflater1.inflate(R.layout.grid_item, null);
                    GridView gridview = (GridView)convertView1.findViewById(R.id.gridview);
                    MyGridAdapter adapter =  new MyGridAdapter(h);
                    gridview.setAdapter(adapter);
                    mIconViews.add(gridview);
                }
            }else if(mIconViews.size() > mPagerNum){
                while(mIconViews.size() > mPagerNum){
                    // Removing at index mPagerNum drops the first surplus grid each time until the
                    // size matches. Example: 4 grids and 2 pages remove index 2 twice.
                    mIconViews.remove(mPagerNum);
                }
            }
               
            // The current page is read before setAdapter and set again afterwards, so a feed
            // refresh does not move the user back to the first icon page.
            int cur = mIconViewPager.getCurrentItem();
            mIconViewPager.setAdapter(new MyIconPagerAdapter());
            mIconViewPager.setOnPageChangeListener(new MyIconPageChangeListener());
            mIconViewPager.setCurrentItem(cur);
            
            
            LayoutInflater inflater = ((MainActivityPager)getActivity()).getLayoutInflater();
            View mPointon = inflater.inflate(R.layout.point_on, null);
            View mPointoff = inflater.inflate(R.layout.point_off, null);
              
            
            
            // If the number of icons shrank, the remembered page can be past the end, so the
            // on-dot is clamped to the last page.
            if(cur >= mIconViews.size()){
                cur = mIconViews.size() - 1;
            }
            mIconPointLayout.removeAllViews();
            mIconDots.clear();
            for(int h = 0;h < mPagerNum;h++){
                if(h == cur) {
                    View pointonview = new iconpointon().mPointon;
                    mIconPointLayout.addView(pointonview);
                }
                else{
                    View pointoffview = new iconpointoff().mPointoff;
                    mIconPointLayout.addView(pointoffview);
                }
            }
            mIconBanner.setVisibility(View.VISIBLE);
        }
        else{
            mIconBanner.setVisibility(View.GONE);
        }
    }
    


    
    
    //通知栏数据
    public void setNotification(){
        // Shows the title at mNotificationIndex. The first time, while the layout is hidden, it
        // uses setInitText and makes both containers visible; later calls use setText. An empty
        // list hides both containers.
        if(mNotificationItem.size() > 0){
            if((mHeadItem).mNotificationLayout.getVisibility() == View.GONE){
                (mHeadItem).mNotificationLayout.setInitText(mNotificationItem.get(mNotificationIndex).title);
                (mHeadItem).mNotificationLayout.setVisibility(View.VISIBLE);
                (mHeadItem).notification_layout1.setVisibility(View.VISIBLE);
            }
            else{
                (mHeadItem).mNotificationLayout.setText(mNotificationItem.get(mNotificationIndex).title);
            }
            (mHeadItem).mNotificationLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The index is read when the line is tapped, so the tap opens whichever
                    // notification is on screen at that moment.
                    Utils.openUrl((MainActivityPager)getActivity(), mNotificationItem.get(mNotificationIndex).url, "通知", 0,"0",
                            mNotificationItem.get(mNotificationIndex).title, mNotificationItem.get(mNotificationIndex).pic);
                }
            });
        }
        else{
            (mHeadItem).notification_layout1.setVisibility(View.GONE);
            (mHeadItem).mNotificationLayout.setVisibility(View.GONE);
        }


    }
    
    /**
     * Expects an object whose first field holds the banner array; without that field the current
     * banners are kept. pic goes through UtilsTool.getFinalPicUrl and url through
     * Utils.getFinalUrl; a banner missing either field keeps an empty string.
     */
    private void parseActivityJson(String string){
        try{
            JSONObject jactivity = new JSONObject(string);
            if(jactivity.has("first")){
                JSONArray jsonarray = new JSONArray(jactivity.getString("first"));
                mBannerList.clear();
                for(int i = 0;i < jsonarray.length();i++){
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Banner mItem = new Banner();
                    if(jsonobject.has("pic")){
                        mItem.pic = UtilsTool.getFinalPicUrl(jsonobject.getString("pic"));
                    }
                    if(jsonobject.has("url")){
                        mItem.url = Utils.getFinalUrl(jsonobject,(MainActivityPager)getActivity());
                    }
                    mBannerList.add(mItem);
                }
            }
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
        
    }
    
    //ICONDATA
    private void parseIconJson(String json){
        // Expects a top-level array, and the old icons are cleared only after it parses. A missing
        // title, icon or url field leaves that Icon field as an empty string.
        try{
            JSONArray jarray = new JSONArray(json);
            mIconList.clear();
            for(int k = 0;k < jarray.length();k++){
                JSONObject jobject = jarray.getJSONObject(k);
                Icon mIconItem = new Icon();
                if(jobject.has("icon")){
                    mIconItem.pic = UtilsTool.getFinalPicUrl(jobject.getString("icon"));
                }              
                if(jobject.has("url")){
                    mIconItem.url = Utils.getFinalUrl(jobject,(MainActivityPager)getActivity());
                }
                if(jobject.has("title")){
                    mIconItem.title = jobject.getString("title");
                }
                mIconList.add(mIconItem);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        
    }
    
    
    //NOTIFICATIONDATA
    private void parseNotificationJson(String jsonFromDir){
        // A top-level array like the icon feed; parse errors are dropped without output. pic is
        // stored as given, without UtilsTool.getFinalPicUrl.
        try {
            JSONArray notificationarray = new JSONArray(jsonFromDir);
            mNotificationItem.clear();
            for(int j = 0; j < notificationarray.length(); j++){
                JSONObject mNotificationitem = notificationarray.getJSONObject(j);
                Notification mitem = new Notification();
                if(mNotificationitem.has("title")){
                    mitem.title = mNotificationitem.getString("title");
                }
                if(mNotificationitem.has("url")){
                    mitem.url = Utils.getFinalUrl(mNotificationitem,(MainActivityPager)getActivity());
                }
                if(mNotificationitem.has("pic")){
                    mitem.pic = mNotificationitem.getString("pic");
                }
                if(mNotificationitem.has("time")){
                    mitem.time = mNotificationitem.getString("time");
                }
                mNotificationItem.add(mitem);
            }
        } catch (JSONException e){
            
        }
    }
    

    
    //LISTDATA
    private Boolean parseListJson(String jsonFromDir){
        // Appends one page's items to mListItem and updates the page metadata. Returns false with
        // mListItem unchanged when page names a page other than mNewPage. Also returns false on a
        // JSON error, keeping any items appended before the error.
        try {
            JSONObject j = new JSONObject(jsonFromDir);
            // A response without page leaves thisPage at 0, which skips both the page check and
            // the new-items banner below.
            int thisPage = 0;
            if(j.has("page")){
                thisPage = j.getInt("page");
                if(thisPage != mNewPage){
                    return false;
                }
            }
            
            if(j.has("totalpage")){
                mTotalPage = j.getInt("totalpage");
            }
            // lnum is only used on page 1. It sets mNewCount for the marker row and shows the
            // new-items banner, which then fades out: a value of zero or less shows the
            // no-new-content text, a positive one shows the count.
            if(j.has("lnum") && (thisPage == 1)){
                mNewCount = j.getInt("lnum");
                if(mNewCount <= 0){
                    (mHeadItem).mNewItemText.setText("没有新内容");
                }else{
                    (mHeadItem).mNewItemText.setText(mNewCount+"篇最新内容");
                }
                (mHeadItem).mNewItemLayout.setVisibility(View.VISIBLE);
                AnimationController up = new AnimationController();
                up.fadeOut((mHeadItem).mNewItemLayout, 1000, 500);
            }
            // The member level carried by a list page is stored through Utils.saveUserLevel.
            if(j.has("member_level")){
                Utils.saveUserLevel(j.getString("member_level"),(MainActivityPager)getActivity());
            }
            
            String newstring = "";
            if(j.has("detail")){
                newstring = j.getString("detail");
                JSONArray jarray = new JSONArray(newstring);
                String all = String.valueOf(jarray.length());
                for(int p = 0;p < jarray.length();p++){
                    JSONObject jobject = jarray.getJSONObject(p);
                    Listitem mListItemItem = new Listitem();
                    if(jobject.has("pic")){
                        mListItemItem.pic = UtilsTool.getFinalPicUrl(jobject.getString("pic"));
                    }    
                    if(jobject.has("url")){
                        mListItemItem.url = Utils.getFinalUrl(jobject,(MainActivityPager)getActivity());
                    }
                    if(jobject.has("url2")){
                        mListItemItem.url2 = jobject.getString("url2");
                    }
                    if(jobject.has("title")){
                        mListItemItem.title = jobject.getString("title");
                    }
                    // tag arrives as a JSON array string; at most three entries are kept because
                    // Listitem.tag has three slots, and unfilled slots stay null.
                    if(jobject.has("tag")){
                        JSONArray tag_array = new JSONArray(jobject.getString("tag"));
                        for(int m = 0;m < tag_array.length() && m < mListItemItem.tag.length;m++){
                            mListItemItem.tag[m] = tag_array.getString(m);
                        }
                    }
                    // Absent numeric fields stay 0, which matters because getView chooses the row
                    // layout from people, limittime and score.
                    if(jobject.has("people")){
                        mListItemItem.people = jobject.getInt("people");
                    }
                    if(jobject.has("limittime")){
                        mListItemItem.limittime = jobject.getInt("limittime");
                    }
                    if(jobject.has("time")){
                        mListItemItem.time = jobject.getString("time");
                    }
                    if(jobject.has("point")){
                        mListItemItem.score = jobject.getInt("point");
                    }
                    if(jobject.has("content_id")){
                        mListItemItem.contentId = jobject.getInt("content_id");
                    }
                    mListItem.add(mListItemItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Writes data as UTF-8 to path/name, creating the directory first if needed and overwriting an
     * existing file. Errors are printed and not rethrown, so callers cannot tell whether the write
     * succeeded; the stream is flushed and closed in finally when it was opened.
     */
    public static void saveText(final String data,final String path,final String name){
        String sdPath = path + "/" + name;
        FileOutputStream fos = null; 
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){}
        File dirFile = new File(path);
        if(!(dirFile.exists())){
            dirFile.mkdirs();
        }
        try {
            fos = new FileOutputStream(new File(sdPath));
            fos.write(new String(data).getBytes("UTF-8"));
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(fos != null){
                try{
                    fos.flush();
                }catch(IOException e){
                    e.printStackTrace();
                }
                try{
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Hands out the prebuilt banner pages from mViews. The page count is read from mBannerList on
     * each call, so both lists must be rebuilt together, as setBannerPager does.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBannerList.size();
        }
        
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager)arg0).addView(mViews.get(arg1));
            
            // The listener finds the banner from the pager's current item, not from this page's
            // position; a banner with an empty url does nothing when tapped.
            mViews.get(arg1).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int pagernum = mViewPager.getCurrentItem(); 
                    if(!TextUtils.isEmpty(mBannerList.get(pagernum).url)){
                        MobclickAgent.onEvent((MainActivityPager)getActivity(), "bannerUrl",mBannerList.get(pagernum).url);
                        Utils.openUrl((MainActivityPager)getActivity(), mBannerList.get(pagernum).url, "活动", 0,"0",
                                "", mBannerList.get(pagernum).pic);                      
                    }
                }
            });
            return mViews.get(arg1);
        }
        
        @Override
        public void startUpdate(View arg0) {
            
        }
        
        @Override
        public void finishUpdate(View arg0) {
            
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            
        }
        
        /**
         * Returns no saved state, so the pager restores nothing for this adapter.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
        
        /**
         * Removes the page view it was given; mViews still holds it, so instantiateItem can add
         * the same view again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object obj) {
            ((ViewPager)arg0).removeView((View)obj);
        }
        
        /**
         * Pages are the views themselves, so identity is the match test.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
    
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        /**
         * Redraws the banner dots with the selected page on, inflating new dot views each time.
         */
        @Override
        public void onPageSelected(int arg0) {
            
            mPointLayout.removeAllViews();
            mDots.clear();

            for(int i = 0;i < mBannerList.size();i++){
                if(i == arg0){
                    View pointonview = new pointon().mPointon;
                    mPointLayout.addView(pointonview);
                }
                else{
                    View pointoffview = new pointoff().mPointoff;
                    mPointLayout.addView(pointoffview);
                }
            }

        }
    }
    
    /**
     * The count is recomputed as ceil(icons / 8) and must equal mIconViews.size(), which
     * setIconPager ensures before it installs a new adapter.
     */
    private class MyIconPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int mPagerNum = (int) Math.ceil(mIconList.size()/(double)8);
            return mPagerNum;
        }
        
        /**
         * Pages are the prebuilt GridViews, added to and removed from the pager as it scrolls.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager)arg0).addView(mIconViews.get(arg1));
            return mIconViews.get(arg1);
        }
        
        @Override
        public void startUpdate(View arg0) {
            
        }
        
        @Override
        public void finishUpdate(View arg0) {
            
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            
        }
        
        @Override
        public Parcelable saveState() {
            return null;
        }
        
        @Override
        public void destroyItem(View arg0, int arg1, Object obj) {
            ((ViewPager)arg0).removeView((View)obj);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
    
    private class MyIconPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        /**
         * Redraws the icon dots with the selected page on; the page count is derived the same way
         * as in getCount.
         */
        @Override
        public void onPageSelected(int arg0) {

            mIconPointLayout.removeAllViews();
            mIconDots.clear();
            int mPagerNum = (int) Math.ceil(mIconList.size()/(double)8);
            for(int i = 0;i < mPagerNum;i++){
                if(i == arg0){
                    View pointonview = new iconpointon().mPointon;
                    mIconPointLayout.addView(pointonview);
                }
                else{
                    View pointoffview = new iconpointoff().mPointoff;
                    mIconPointLayout.addView(pointoffview);
                }
            }
        }
    }
    
    
    /**
     * Adapter for one icon page: always eight cells, with cell position mapped to icon index
     * page*8+position, and cells past the end of mIconList hidden. Example: page 1, cell 3 shows
     * icon 11; with 10 icons, cells 2 to 7 of page 1 are hidden.
     */
    private class MyGridAdapter extends BaseAdapter{    
        
        private class Holder{
            TextView tv = null;
            ImageView img = null;
            View dark = null;
        }
        
        private int mPager = 0;
        
        public MyGridAdapter(int index){
            mPager = index;
        }
        
        @Override
        public int getCount() {
            // Fixed at eight so every page keeps the same grid shape; the cells without an icon
            // are hidden in getView.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Inflates a cell once and keeps its three child views in a Holder tag for reuse.
            if(convertView == null){
                LayoutInflater mInflaterloop = LayoutInflater.from((MainActivityPager)getActivity());
                convertView = mInflaterloop.inflate(R.layout.gridview_item,null);
                holder = new Holder();
                holder.tv = (TextView)convertView.findViewById(R.id.gridview_text);
                holder.img = (ImageView)convertView.findViewById(R.id.gridview_img);
                holder.dark = convertView.findViewById(R.id.dark_view);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            // The three child views are hidden or shown together, so a reused cell never keeps a
            // previous icon's parts after crossing the end of the list.
            int myIndex = mPager*8+position;
            if(myIndex >= mIconList.size()){
                holder.tv.setVisibility(View.GONE);
                holder.img.setVisibility(View.GONE);
                holder.dark.setVisibility(View.GONE);
            }else{
                holder.tv.setVisibility(View.VISIBLE);
                holder.img.setVisibility(View.VISIBLE);
                holder.dark.setVisibility(View.VISIBLE);
                holder.tv.setText(mIconList.get(myIndex).title);
                // The icon index is stored in the view's tag, so the listener opens the icon the
                // cell shows now even after the cell has been reused for another index.
                holder.dark.setTag(Integer.valueOf(myIndex));
                holder.dark.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        int index = (Integer)v.getTag();
                        MobclickAgent.onEvent((MainActivityPager)getActivity(), "clickXueyaoIcon", mIconList.get(index).title);
                        Utils.openUrl((MainActivityPager)getActivity(), mIconList.get(index).url, mIconList.get(index).title, 0,"0",
                                "", mIconList.get(index).pic);
                    }
                });
                try{
                    ImageLoader.getInstance().displayImage(mIconList.get(myIndex).pic,holder.img,mIconOptions);
                }catch(OutOfMemoryError e){
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    // After running out of memory the memory cache is cleared and the cell is given
                    // an empty URI instead of the icon.
                    ImageLoader.getInstance().displayImage("",holder.img,mIconOptions);
                }
            }
            
            return convertView;
        }
    }
    
    
    
    /**
     * Feeds the main list: one row per Listitem, plus one marker row when mNewCount is between 1
     * and the item count. getCount also shows or hides the loading footer.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        
        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            int mlen = 0;
            
            // The footer shows while more pages remain, or while the list is still empty and page
            // 1 has not failed into the retry state; the row count is the same in both branches.
            if(mLoadingFlag || (mListItem.size() == 0 && MduanWang) ){
                mFooterItem.mFooterView.setVisibility(View.VISIBLE);
                mlen += mListItem.size();
            }
            else{
                mFooterItem.mFooterView.setVisibility(View.GONE);
                mlen += mListItem.size();
            }
            
            // Example: 20 items with mNewCount 5 give 21 rows; with mNewCount 25 the marker is not
            // counted because there are not yet that many items.
            if(mNewCount > 0 && mNewCount <= mListItem.size()){
                mlen ++;
            }
            
            return mlen;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; the click listener maps positions to mListItem itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder_1 = null;
            ViewHolder2 holder_2 = null;
            ViewHolder3 holder_3 = null;
            ViewHolder4 holder_4 = null;
           
           // Rows after the marker are shifted back by one to reach their item. Example: with
           // mNewCount 3, position 3 is the marker and position 5 shows item 4.
           if(mNewCount > 0){
               if(position == mNewCount){
                 //最新标志weizhi
                   LayoutInflater mInflater_latest = LayoutInflater.from((MainActivityPager)getActivity());
                   convertView = mInflater_latest.inflate(R.layout.latest_flag_item, null);
                   // A null tag keeps the marker view from being reused as an item row, since each
                   // branch below inflates a new view when the tag is not its own holder class.
                   convertView.setTag(null);
                   return convertView;
               }
               else if(position > mNewCount){
                   position --;
               }
           }
           
           // The layout depends on the item's numbers. People and score positive give main_item_1;
           // otherwise limittime and score positive give main_item_2; otherwise a positive score
           // gives main_item_4; anything else gives main_item_3. Example: people 0, limittime 90,
           // score 5 picks main_item_2, which turns into main_item_4 when the countdown hits 0.
           if(mListItem.get(position).people > 0 && mListItem.get(position).score > 0){
               // A recycled row is reused only if it holds this branch's holder class; otherwise a
               // new one is inflated.
               if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ViewHolder.class) { 
                    holder_1 = new ViewHolder();
                    LayoutInflater mInflater_CUXIAO = LayoutInflater.from((MainActivityPager)getActivity());
                    convertView = mInflater_CUXIAO.inflate(R.layout.main_item_1, null);
                    holder_1.title = (TextView)convertView.findViewById(R.id.title);
                    holder_1.pic = (ImageView)convertView.findViewById(R.id.pic);
                    holder_1.fest = (ImageView)convertView.findViewById(R.id.fest_image);
                    holder_1.score = (TextView)convertView.findViewById(R.id.red_text);
                    holder_1.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle1);
                    holder_1.subtitle2 = (TextView)convertView.findViewById(R.id.subtitle2);
                    holder_1.subtitle3 = (TextView)convertView.findViewById(R.id.subtitle3);
                    holder_1.remainnum1 = (TextView)convertView.findViewById(R.id.remainnum1);
                    holder_1.remainnum2 = (TextView)convertView.findViewById(R.id.remainnum2);
                    holder_1.remainnum3 = (TextView)convertView.findViewById(R.id.remainnum3);
                    holder_1.remainnum4 = (TextView)convertView.findViewById(R.id.remainnum4);
                    holder_1.view1 = convertView.findViewById(R.id.view1);
                    holder_1.view2 = convertView.findViewById(R.id.view2);  
                    convertView.setTag(holder_1);
               }
               else{
                   holder_1 = (ViewHolder)convertView.getTag();
               }
               holder_1.title.setText(mListItem.get(position).title);
               try{
                   ImageLoader.getInstance().displayImage(mListItem.get(position).pic,holder_1.pic,mOptions);
               }catch(OutOfMemoryError e){
                   System.gc();
                   ImageLoader.getInstance().clearMemoryCache();
                   ImageLoader.getInstance().displayImage("",holder_1.pic,mOptions);
               }
               
               if(mListItem.get(position).score > 0){
                holder_1.score.setVisibility(View.VISIBLE);
                holder_1.score.setText("+"+mListItem.get(position).score);
                holder_1.fest.setVisibility(View.VISIBLE);
               }
               else{
                   holder_1.score.setVisibility(View.INVISIBLE);
                   holder_1.fest.setVisibility(View.INVISIBLE);
               }
               
               // Four digit cells. p = 1234 shows 1, 2, 3, 4; p = 45 shows 0, 0, 4, 5; above 9999
               // only the last four digits appear, so 12345 shows 2, 3, 4, 5.
               if(mListItem.get(position).people > 0){
                   int p = mListItem.get(position).people;
                   int units = p % 10;
                   int tens = (p / 10) % 10;
                   int hundreads = (p / 100) % 10;
                   int thousands = (p / 1000) % 10;
                   holder_1.remainnum1.setText(thousands+"");
                   holder_1.remainnum2.setText(hundreads+"");
                   holder_1.remainnum3.setText(tens+"");
                   holder_1.remainnum4.setText(units+""); 
               }
               
               // Up to three tag labels. An empty slot is made INVISIBLE, not GONE, so the other
               // labels keep their positions. Two specific label texts get their own colour and
               // background, and any other text gets the grey tag1 style.
               if(mListItem.get(position).tag != null){
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[0])){
                       // In this layout the first special label uses #f74c32 with the tag4
                       // background and the second uses #fa82a5 with tag3.
                       if(mListItem.get(position).tag[0].equals("执业药师专属")){
                           holder_1.subtitle1.setTextColor(Color.parseColor("#f74c32"));
                           holder_1.subtitle1.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[0].equals("药师专属")){
                           holder_1.subtitle1.setTextColor(Color.parseColor("#fa82a5"));
                           holder_1.subtitle1.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_1.subtitle1.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_1.subtitle1.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_1.subtitle1.setVisibility(View.VISIBLE);
                       holder_1.subtitle1.setText(mListItem.get(position).tag[0]);
                   }
                   else{
                       holder_1.subtitle1.setVisibility(View.INVISIBLE);
                   }
                   
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[1])){
                       if(mListItem.get(position).tag[1].equals("执业药师专属")){
                           holder_1.subtitle2.setTextColor(Color.parseColor("#f74c32"));
                           holder_1.subtitle2.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[1].equals("药师专属")){
                           holder_1.subtitle2.setTextColor(Color.parseColor("#fa82a5"));
                           holder_1.subtitle2.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_1.subtitle2.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_1.subtitle2.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_1.subtitle2.setVisibility(View.VISIBLE);
                       holder_1.subtitle2.setText(mListItem.get(position).tag[1]);
                   }
                   else{
                       holder_1.subtitle2.setVisibility(View.INVISIBLE);
                   }
                   
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[2])){
                       if(mListItem.get(position).tag[2].equals("执业药师专属")){
                           holder_1.subtitle3.setTextColor(Color.parseColor("#f74c32"));
                           holder_1.subtitle3.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[2].equals("药师专属")){
                           holder_1.subtitle3.setTextColor(Color.parseColor("#fa82a5"));
                           holder_1.subtitle3.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_1.subtitle3.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_1.subtitle3.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_1.subtitle3.setVisibility(View.VISIBLE);
                       holder_1.subtitle3.setText(mListItem.get(position).tag[2]);
                   }
                   else{
                       holder_1.subtitle3.setVisibility(View.INVISIBLE);
                   }
               }
           }
           
           else if(mListItem.get(position).limittime > 0 && mListItem.get(position).score > 0){
               if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ViewHolder2.class) { 
                    holder_2 = new ViewHolder2();
                    LayoutInflater mInflater_TEHUI = LayoutInflater.from((MainActivityPager)getActivity());
                    convertView = mInflater_TEHUI.inflate(R.layout.main_item_2, null);
                    holder_2.title = (TextView)convertView.findViewById(R.id.title);
                    holder_2.pic = (ImageView)convertView.findViewById(R.id.pic);
                    holder_2.fest = (ImageView)convertView.findViewById(R.id.fest_image);
                    holder_2.score = (TextView)convertView.findViewById(R.id.red_text);
                    holder_2.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle1);
                    holder_2.subtitle2 = (TextView)convertView.findViewById(R.id.subtitle2);
                    holder_2.subtitle3 = (TextView)convertView.findViewById(R.id.subtitle3);
                    holder_2.remainnum1 = (TextView)convertView.findViewById(R.id.remainnum1);
                    holder_2.remainnum2 = (TextView)convertView.findViewById(R.id.remainnum2);
                    holder_2.remainnum3 = (TextView)convertView.findViewById(R.id.remainnum3);
                    holder_2.view1 = convertView.findViewById(R.id.view1);
                    holder_2.view2 = convertView.findViewById(R.id.view2);
                    convertView.setTag(holder_2);
               }
               else{
                   holder_2 = (ViewHolder2)convertView.getTag();
               }
               
               holder_2.title.setText(mListItem.get(position).title);
               try{
                   ImageLoader.getInstance().displayImage(mListItem.get(position).pic,holder_2.pic,mOptions);
               }catch(OutOfMemoryError e){
                   System.gc();
                   ImageLoader.getInstance().clearMemoryCache();
                   ImageLoader.getInstance().displayImage("",holder_2.pic,mOptions);
               }
               
               if(mListItem.get(position).score > 0){
                   holder_2.score.setVisibility(View.VISIBLE);
                   holder_2.score.setText("+"+mListItem.get(position).score);
                   holder_2.fest.setVisibility(View.VISIBLE);
               }
               else{
                   holder_2.score.setVisibility(View.INVISIBLE);
                   holder_2.fest.setVisibility(View.INVISIBLE);
               }
               
               
               // In this layout and the two below, the first special label uses #fa82a5 with the
               // tag4 background and the second uses #f74c32 with tag3.
               if(mListItem.get(position).tag != null){
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[0])){
                       if(mListItem.get(position).tag[0].equals("执业药师专属")){
                           holder_2.subtitle1.setTextColor(Color.parseColor("#fa82a5"));
                           holder_2.subtitle1.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[0].equals("药师专属")){
                           holder_2.subtitle1.setTextColor(Color.parseColor("#f74c32"));
                           holder_2.subtitle1.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_2.subtitle1.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_2.subtitle1.setBackgroundResource(R.drawable.main_item_tag1);
                       }  
                       holder_2.subtitle1.setVisibility(View.VISIBLE);
                       holder_2.subtitle1.setText(mListItem.get(position).tag[0]);
                   }
                   else{
                       holder_2.subtitle1.setVisibility(View.INVISIBLE);
                   }
                   
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[1])){
                       if(mListItem.get(position).tag[1].equals("执业药师专属")){
                           holder_2.subtitle2.setTextColor(Color.parseColor("#fa82a5"));
                           holder_2.subtitle2.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[1].equals("药师专属")){
                           holder_2.subtitle2.setTextColor(Color.parseColor("#f74c32"));
                           holder_2.subtitle2.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_2.subtitle2.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_2.subtitle2.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_2.subtitle2.setVisibility(View.VISIBLE);
                       holder_2.subtitle2.setText(mListItem.get(position).tag[1]);
                   }
                   else{
                       holder_2.subtitle2.setVisibility(View.INVISIBLE);
                   }
                   
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[2])){
                       if(mListItem.get(position).tag[2].equals("执业药师专属")){
                           holder_2.subtitle3.setTextColor(Color.parseColor("#fa82a5"));
                           holder_2.subtitle3.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[2].equals("药师专属")){
                           holder_2.subtitle3.setTextColor(Color.parseColor("#f74c32"));
                           holder_2.subtitle3.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_2.subtitle3.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_2.subtitle3.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_2.subtitle3.setVisibility(View.VISIBLE);
                       holder_2.subtitle3.setText(mListItem.get(position).tag[2]);
                   }
                   else{
                       holder_2.subtitle3.setVisibility(View.INVISIBLE);
                   }
               }
               
               // Seconds left are shown as hours, minutes and seconds, each padded to two digits.
               // Example: 3725 gives 1 h, remainder 125, then 2 min and 5 s, shown as 01, 02, 05.
               // Hours are not capped, so 100 or more prints three digits.
               if(mListItem.get(position).limittime > 0 ){
                   int all = mListItem.get(position).limittime;
                   int hour = all/3600; 
                   int yu_hour = all % 3600;
                   int minute = yu_hour/60;
                   int second = yu_hour % 60;
                   
                   if(hour < 10){
                       holder_2.remainnum1.setText("0"+hour);
                   }else{
                       holder_2.remainnum1.setText(hour+"");
                   }
                   
                   if(minute < 10){
                       holder_2.remainnum2.setText("0"+minute);
                   }else{
                       holder_2.remainnum2.setText(minute+"");
                   }
                   
                   if(second < 10){
                       holder_2.remainnum3.setText("0"+second);
                   }else{
                       holder_2.remainnum3.setText(second+"");
                   }
               }
           }
           
           else if(mListItem.get(position).limittime <= 0 && mListItem.get(position).people <= 0 && mListItem.get(position).score > 0){
               // Reached when the score is positive but neither a countdown nor a people count is
               // running.
               if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ViewHolder4.class) { 
                    holder_4 = new ViewHolder4();
                    LayoutInflater mInflater_TEHUI = LayoutInflater.from((MainActivityPager)getActivity());
                    convertView = mInflater_TEHUI.inflate(R.layout.main_item_4, null);
                    holder_4.title = (TextView)convertView.findViewById(R.id.title);
                    holder_4.pic = (ImageView)convertView.findViewById(R.id.pic);
                    holder_4.fest = (ImageView)convertView.findViewById(R.id.fest_image);
                    holder_4.score = (TextView)convertView.findViewById(R.id.red_text);
                    holder_4.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle1);
                    holder_4.subtitle2 = (TextView)convertView.findViewById(R.id.subtitle2);
                    holder_4.subtitle3 = (TextView)convertView.findViewById(R.id.subtitle3);
                    holder_4.remainnum1 = (TextView)convertView.findViewById(R.id.remainnum1);
                    holder_4.remainnum2 = (TextView)convertView.findViewById(R.id.remainnum2);
                    holder_4.remainnum3 = (TextView)convertView.findViewById(R.id.remainnum3);
                    holder_4.view1 = convertView.findViewById(R.id.view1);
                    holder_4.view2 = convertView.findViewById(R.id.view2);
                    convertView.setTag(holder_4);
               }else{
                   holder_4 = (ViewHolder4)convertView.getTag();
               }
               
               holder_4.title.setText(mListItem.get(position).title);
               try{
                   ImageLoader.getInstance().displayImage(mListItem.get(position).pic,holder_4.pic,mOptions);
               }catch(OutOfMemoryError e){
                   System.gc();
                   ImageLoader.getInstance().clearMemoryCache();
                   ImageLoader.getInstance().displayImage("",holder_4.pic,mOptions);
               }
               
               if(mListItem.get(position).score > 0){
                   holder_4.score.setVisibility(View.VISIBLE);
                   holder_4.score.setText("+"+mListItem.get(position).score);
                   holder_4.fest.setVisibility(View.VISIBLE);
               }
               else{
                   holder_4.score.setVisibility(View.INVISIBLE);
                   holder_4.fest.setVisibility(View.INVISIBLE);
               }

               
               if(mListItem.get(position).tag != null){
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[0])){
                       if(mListItem.get(position).tag[0].equals("执业药师专属")){
                           holder_4.subtitle1.setTextColor(Color.parseColor("#fa82a5"));
                           holder_4.subtitle1.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[0].equals("药师专属")){
                           holder_4.subtitle1.setTextColor(Color.parseColor("#f74c32"));
                           holder_4.subtitle1.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_4.subtitle1.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_4.subtitle1.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_4.subtitle1.setVisibility(View.VISIBLE);
                       holder_4.subtitle1.setText(mListItem.get(position).tag[0]);
                   }
                   else{
                       holder_4.subtitle1.setVisibility(View.INVISIBLE);
                   }

                   if(!TextUtils.isEmpty(mListItem.get(position).tag[1])){
                       if(mListItem.get(position).tag[1].equals("执业药师专属")){
                           holder_4.subtitle2.setTextColor(Color.parseColor("#fa82a5"));
                           holder_4.subtitle2.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[1].equals("药师专属")){
                           holder_4.subtitle2.setTextColor(Color.parseColor("#f74c32"));
                           holder_4.subtitle2.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_4.subtitle2.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_4.subtitle2.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_4.subtitle2.setVisibility(View.VISIBLE);
                       holder_4.subtitle2.setText(mListItem.get(position).tag[1]);
                   }
                   else{
                       holder_4.subtitle2.setVisibility(View.INVISIBLE);
                   }
                   
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[2])){
                       if(mListItem.get(position).tag[2].equals("执业药师专属")){
                           holder_4.subtitle3.setTextColor(Color.parseColor("#fa82a5"));
                           holder_4.subtitle3.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[2].equals("药师专属")){
                           holder_4.subtitle3.setTextColor(Color.parseColor("#f74c32"));
                           holder_4.subtitle3.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_4.subtitle3.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_4.subtitle3.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_4.subtitle3.setVisibility(View.VISIBLE);
                       holder_4.subtitle3.setText(mListItem.get(position).tag[2]);
                   }
                   else{
                       holder_4.subtitle3.setVisibility(View.INVISIBLE);
                   }
               }

           }
           
           else{
               // Used for every item whose score is not positive, because each positive-score case
               // matches one of the branches above. This layout shows the item's time string
               // instead of a score or a counter.
               if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ViewHolder3.class) { 
                   holder_3 = new ViewHolder3();
                   LayoutInflater mInflater_HUODONG = LayoutInflater.from((MainActivityPager)getActivity());
                   convertView = mInflater_HUODONG.inflate(R.layout.main_item_3, null);
                   holder_3.title = (TextView)convertView.findViewById(R.id.title);
                   holder_3.pic = (ImageView)convertView.findViewById(R.id.pic);
                   holder_3.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle1);
                   holder_3.subtitle2 = (TextView)convertView.findViewById(R.id.subtitle2);
                   holder_3.subtitle3 = (TextView)convertView.findViewById(R.id.subtitle3);
                   holder_3.time = (TextView)convertView.findViewById(R.id.time_text);
                   holder_3.view1 = convertView.findViewById(R.id.view1);
                   holder_3.view2 = convertView.findViewById(R.id.view2);
                   convertView.setTag(holder_3);
               }
               else{
                   holder_3 = (ViewHolder3)convertView.getTag();
               }
               
               holder_3.title.setText(mListItem.get(position).title);

               // time is shown as the feed sent it, or as null text when the field was absent.
               holder_3.time.setText(mListItem.get(position).time);
               try{
                   ImageLoader.getInstance().displayImage(mListItem.get(position).pic,holder_3.pic,mOptions);
               }catch(OutOfMemoryError e){
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage("",holder_3.pic,mOptions);
               }
               
               if(mListItem.get(position).tag != null){
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[0])){
                       if(mListItem.get(position).tag[0].equals("执业药师专属")){
                           holder_3.subtitle1.setTextColor(Color.parseColor("#fa82a5"));
                           holder_3.subtitle1.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[0].equals("药师专属")){
                           holder_3.subtitle1.setTextColor(Color.parseColor("#f74c32"));
                           holder_3.subtitle1.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_3.subtitle1.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_3.subtitle1.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_3.subtitle1.setVisibility(View.VISIBLE);
                       holder_3.subtitle1.setText(mListItem.get(position).tag[0]);
                   }
                   else{
                       holder_3.subtitle1.setVisibility(View.INVISIBLE);
                   }
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[1])){
                       if(mListItem.get(position).tag[1].equals("执业药师专属")){
                           holder_3.subtitle2.setTextColor(Color.parseColor("#fa82a5"));
                           holder_3.subtitle2.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[1].equals("药师专属")){
                           holder_3.subtitle2.setTextColor(Color.parseColor("#f74c32"));
                           holder_3.subtitle2.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_3.subtitle2.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_3.subtitle2.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_3.subtitle2.setVisibility(View.VISIBLE);
                       holder_3.subtitle2.setText(mListItem.get(position).tag[1]);
                   }else{
                       holder_3.subtitle2.setVisibility(View.INVISIBLE);
                   }
                   if(!TextUtils.isEmpty(mListItem.get(position).tag[2])){
                       if(mListItem.get(position).tag[2].equals("执业药师专属")){
                           holder_3.subtitle3.setTextColor(Color.parseColor("#fa82a5"));
                           holder_3.subtitle3.setBackgroundResource(R.drawable.main_item_tag4);
                       }
                       else if(mListItem.get(position).tag[2].equals("药师专属")){
                           holder_3.subtitle3.setTextColor(Color.parseColor("#f74c32"));
                           holder_3.subtitle3.setBackgroundResource(R.drawable.main_item_tag3);
                       }
                       else{
                           holder_3.subtitle3.setTextColor(Color.parseColor("#8a8a8a"));
                           holder_3.subtitle3.setBackgroundResource(R.drawable.main_item_tag1);
                       }
                       holder_3.subtitle3.setVisibility(View.VISIBLE);
                       holder_3.subtitle3.setText(mListItem.get(position).tag[2]);
                   }else{
                       holder_3.subtitle3.setVisibility(View.INVISIBLE);
                   }
               }
          
           }
           return convertView;
        }
        
    }

    
    
        private class LineView { 
        
        public View mLineView;
        LineView(){
            mLineView = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.null_view, null);
        }
    }
    
    /**
     * One banner page: the inflated head_item_image layout and the ImageView inside it that the
     * banner image loads into.
     */
    private class headImageView { 
        
        public View mHeadImageView;
        public ImageView imageView;
        
        headImageView(){
            mHeadImageView = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.head_item_image, null);
            viewfinder();
        }
        public void viewfinder(){
            imageView = (ImageView)mHeadImageView.findViewById(R.id.head_item_image);
        }
        
    }
    
    /**
     * Holds the list header inflated from head_item and the child views that the banner, icon,
     * notification and new-item code update; a new one is built on each onActivityCreated.
     */
    private class HeadView{
        
        public View mHeadView;
        
        //headsecond        
        public LinearLayout notification_layout1;
        public TextView mNotificationText;
        public ImageView mNotificationicon;
        public UpMarqueeLayout mNotificationLayout;
        
        //headthird_first
       
        public RelativeLayout mIconBannerLayout;

        public LinearLayout mIconPointLayout;
        public ViewPager mIconViewPager;


        

        //headthird_second

        public LinearLayout mBanner;
        public LinearLayout mPointLayout;
        public ViewPager mViewPager;
        
        /**
         * The new-items banner whose text parseListJson sets from lnum and then fades out.
         */
        public RelativeLayout mNewItemLayout;
        public TextView mNewItemText;
        
        HeadView(){
            mHeadView = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.head_item, null);
            viewfinder();
        }
        public void viewfinder(){
            //headsecond
            notification_layout1 = (LinearLayout)mHeadView.findViewById(R.id.notification_layout1);
            mNotificationText = (TextView)mHeadView.findViewById(R.id.tittle);
            mNotificationicon = (ImageView)mHeadView.findViewById(R.id.icon);
            mNotificationLayout = (UpMarqueeLayout)mHeadView.findViewById(R.id.notification_layout); 
            mNotificationLayout.mTextView = mNotificationText;
            //headthird_first
           
            mIconBannerLayout = (RelativeLayout)mHeadView.findViewById(R.id.icon_banner_layout);          
            mIconPointLayout = (LinearLayout)mHeadView.findViewById(R.id.icon_point_Layout);
            mIconViewPager = (ViewPager)mHeadView.findViewById(R.id.icon_showview_virepager);
            
            mBanner = (LinearLayout)mHeadView.findViewById(R.id.banner_layout);          
            mPointLayout = (LinearLayout)mHeadView.findViewById(R.id.point_Layout);
            mViewPager = (ViewPager)mHeadView.findViewById(R.id.showview_virepager);
         
            mNewItemLayout = (RelativeLayout)mHeadView.findViewById(R.id.newitem_Layout);
            mNewItemText = (TextView)mHeadView.findViewById(R.id.newitem_text);
            
        }
        
    }
    
    /**
     * Loading footer inflated from loading_item; getCount and the list callbacks toggle its
     * visibility.
     */
    private class FooterView{
        
        public View mFooterView;
        
        FooterView(){
            mFooterView = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.loading_item, null);
        }
        
    }
    
    /**
     * Fields start empty, so a banner without url has an empty string, which the banner tap treats
     * as having no link.
     */
    public class Banner{
        public String pic = "";
        public String url = "";
    }
    
    /**
     * Icon fields start empty, so an icon without a title shows blank text under its image.
     */
    public class Icon{
        public String pic = "";
        public String url = "";
        public String title = "";
    }

    
    public class Notification{
        public String title = "";
        public String url = "";
        public String pic = "";
        public String time = "";
    }
    
    /**
     * Numeric fields stay 0 when the feed omits them, and getView picks the row layout from score,
     * limittime and people. limittime is the number of seconds left and goes down with each Timer
     * tick and when the fragment resumes.
     */
    public class Listitem{
        public int contentId;
        public int score;
        public int limittime;
        public int people;
        public String title;
        public String pic;
        public String url;
        public String url2;
        public String time;
        /**
         * Three fixed slots, null until parseListJson fills them; getView tests each with
         * TextUtils.isEmpty, so null slots are hidden.
         */
        String [] tag = new String[3];
    }
    
    /**
     * View holders for the row layouts; getView tells a recycled row's layout by the class of its
     * tag.
     */
    private static class ViewHolder{
        TextView title;
        ImageView pic;
        ImageView fest;
        TextView score;
        TextView subtitle1;
        TextView subtitle2;
        TextView subtitle3;
        TextView remainnum1;
        TextView remainnum2;
        TextView remainnum3;
        TextView remainnum4;
        View view1;
        View view2;
    }
    
    /**
     * Views of main_item_2, whose three digit cells show the countdown's hours, minutes and
     * seconds.
     */
    private static class ViewHolder2{
        TextView title;
        ImageView pic;
        ImageView fest;
        TextView score;
        TextView subtitle1;
        TextView subtitle2;
        TextView subtitle3;
        TextView remainnum1;
        TextView remainnum2;
        TextView remainnum3;
        View view1;
        View view2;
    }
    
    /**
     * Views of main_item_3, the only layout with a time text and no score.
     */
    private static class ViewHolder3{
        TextView title;
        ImageView pic;
        TextView subtitle1;
        TextView subtitle2;
        TextView subtitle3;
        TextView time;
        View view1;
        View view2;
    }
    /**
     * Views of main_item_4, looked up like main_item_1's but without a people count written.
     */
    private static class ViewHolder4{
        TextView title;
        ImageView pic;
        ImageView fest;
        TextView score;
        TextView subtitle1;
        TextView subtitle2;
        TextView subtitle3;
        TextView remainnum1;
        TextView remainnum2;
        TextView remainnum3;
        TextView remainnum4;
        View view1;
        View view2;
    }
    
    
    /**
     * Banner dot views; a new one is inflated for every dot each time the dots are redrawn.
     */
    private class pointon{
        
        public View mPointon;
        
        pointon(){
            mPointon = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.banner_point_on, null);
        }
    }
    
    private class pointoff{
        
        public View mPointoff;
        
        pointoff(){
            mPointoff = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.banner_point_off, null);
        }
    }
    
    /**
     * Icon pager dot views, inflated from point_on and point_off each time the icon dots are
     * redrawn.
     */
    private class iconpointon{
        
        public View mPointon;
        
        iconpointon(){
            mPointon = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.point_on, null);
        }
    }
    
    private class iconpointoff{
        
        public View mPointoff;
        
        iconpointoff(){
            mPointoff = LayoutInflater.from((MainActivityPager)getActivity()).inflate(R.layout.point_off, null);
        }
    }
    
    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array; used to keep
     * non-JSON bodies away from the parsers and the cache.
     */
    public static boolean isJson(final String input) {
        try {
            new JSONObject(input);
        } catch (JSONException ex) {
            try {
                new JSONArray(input);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    
    private void removeAllHttpHandler(){
    }
    
    /**
     * Stops the Timer and removes queued ticks before clearing the fields, so a tick posted just
     * before destroy does not run nextPager or refreshRemainTime afterwards.
     */
    @Override
    public void onDestroy(){
        removeAllHttpHandler();
        mTimer.cancel();
        if(mTimerHandler != null){
            mTimerHandler.removeCallbacksAndMessages(null);
        }
        mTimer = null;
        mTimerHandler = null;
        super.onDestroy();
    }
    
    /**
     * Subtracts resultCode from the score of the last tapped item, floored at 0; the row is
     * redrawn on the next tick's notifyDataSetChanged. Example: score 5 with resultCode 2 gives 3,
     * and resultCode 7 gives 0, which also moves the row to main_item_3. An index that no longer
     * exists is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mActiveItem >= 0){
            try{
                mListItem.get(mActiveItem).score = mListItem.get(mActiveItem).score - resultCode;
                if(mListItem.get(mActiveItem).score < 0){
                    mListItem.get(mActiveItem).score = 0;
                }
            }catch(IndexOutOfBoundsException ie){
                
            }
        }
    }
    
}
