/*
 * Shows one category screen: a two-page fragment pager with tab labels, an auto-turning image
 * banner, and two point badges. onCreate reads the user id from shared preferences and the
 * category, title and topic id from the intent, then paints the banner and badges from cached JSON
 * before three downloads refresh them and save new cache copies. A Timer ticks every second into
 * mTimerHandler, and nextPager turns the banner on every fifth tick. Both fragments report point
 * changes through listeners that update a badge, add to mPoints and save the badges, and finish
 * returns mPoints as the result code.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.TopicActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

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

public class DiseaseNewActivity extends NetworkFragmentActivity
{

    public static final String CHUFANG = "com.solrenix.app.DiseaseNewActivity.chufang";

    /**
     * Intent extra keys read in onCreate: CAT becomes mCat, which goes into every request URL and
     * cache file name here; TITLE fills the header and is passed on when a banner is opened;
     * TOPICID seeds mTopicId.
     */
    public static final String CAT = "com.solrenix.app.DiseaseNewActivity.cat";

    public static final String TITLE = "com.solrenix.app.DiseaseNewActivity.title";

    public static final String TOPICID = "com.solrenix.app.DiseaseNewActivity.topicid";

    private MyFragmentPageAdapter mAdapter;

    private View mArrowView;

    public View linearView1;

    private String mVersion = "";

    private String mUserName = "";

    public ViewPagerFixed mViewPager;

    public TextView mYaozhuText;

    public TextView mTitle;

    public TextView mMaidianText;

    public TextView mXpText;

    public View mMaidianView;

    private View mYaozhuView;


    /**
     * Query path appended to the API base in Get_cate_topicid, with the category id concatenated
     * directly after "catid=".
     */
    public static final String GETCATETOPICID = "w.php?action=get_cate_topicid&catid=";

    /**
     * Public so other code can set them; StopShow hides the refresh bar only once both are true,
     * then clears both, so a later round needs both set again.
     */
    public boolean isFinish1 = false;

    public boolean isFinish2 = false;

    private String mCat = "";

    private HttpHandler mRedHandler;

    private HttpHandler mBannerHandler;

    /**
     * Badge for page 0 (DiseaseNew2FragmentPager); parseRedJson's "point" key and the cached
     * "pointtwo" key both land here.
     */
    public TextView mRed1;

    /**
     * Badge for page 1 (DiseaseNew1FragmentPager); savePointJSON stores its text under "pointone"
     * and parseRedJson2 reads it back from there.
     */
    public TextView mRed2;

    /**
     * Starts as the intent value and may be replaced by the server in Get_cate_topicid; the
     * xp_text click reads it at click time.
     */
    private String mTopicId = "";

    public String mTitleString = "";

    private LinearLayout mBanner;

    private List<View> mDots;

    private LinearLayout mPointLayout;

    private ViewPager mBannerViewPager;

    private String[] mPicUrl;//图片地址

    /**
     * One ImageView per banner, in the same order as mBannerList; MyPagerAdapter adds and removes
     * these exact views instead of creating new ones.
     */
    private List<ImageView> mViews;

    public LinearLayout linearLayout1;

    private ProgressBar mRefreshBar;


    /**
     * Created once in onCreate, then cancelled and set to null in onDestroy.
     */
    private Timer mTimer;

    /**
     * Counts one-second ticks; nextPager turns the banner when it reaches 5 and resets it to 0, so
     * the banner moves about every five seconds.
     */
    private int mBannerMark = 0;


    private BannerView mBannerView;

    private LinearLayout mBannerLayout;

    private HttpHandler mGet_cate_topicidHandler;

    private int mCurrentPicItem = 0;


    /**
     * Filled by parseBannerJson, which clears it only when the JSON has a "first" key, so a
     * response without that key keeps the previous banners.
     */
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();

    /**
     * Running sum of the point deltas from both fragments, passed to setResult in finish; e.g. +3
     * from page 0 and +2 from page 1 give a result code of 5.
     */
    private int mPoints = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disease_new);
        // The stored user id becomes mUserName and is sent as member_phone in every request this
        // screen makes.
        SharedPreferences userinfo = getApplication().getSharedPreferences("userid",
                Context.MODE_PRIVATE);
        String userid = userinfo.getString("userid", "");
        userinfo.getString("userpwd", "");
        mVersion = Utils.getVersion(getApplicationContext());
        mUserName = userid;
        MobclickAgent.onEvent(UtilsTool.applicationContext, "MoveDiseaseNewActivity");


        // getStringExtra returns null for a missing extra; a null mCat turns into the text "null"
        // when concatenated into URLs and cache names.
        Intent intent = getIntent();

        mCat = intent.getStringExtra(CAT);

        mTitleString = intent.getStringExtra(TITLE);
        mTopicId = intent.getStringExtra(TOPICID);

        // BannerView inflates its own layout; adding its root view to banner_layout is what puts
        // the banner on screen.
        mBannerView = new BannerView();

        mBannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

        mBannerLayout.addView(mBannerView.mBannerView);

        mRefreshBar = ((ProgressBar) findViewById(R.id.refresh_bar));

        mMaidianView = findViewById(R.id.maidian_view);
        mYaozhuView = findViewById(R.id.yaozhu_view);
        mMaidianText = (TextView) findViewById(R.id.maidian_text);
        mYaozhuText = (TextView) findViewById(R.id.yaozhu_text);
        // bind viewpager
        mViewPager = (ViewPagerFixed) findViewById(R.id.viewpager);


        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        linearView1 = findViewById(R.id.linearView1);

        mTitle = (TextView) findViewById(R.id.titlename);

        mXpText = (TextView) findViewById(R.id.xp_text);

        // The click reads mTopicId when it fires, so a topic id that arrived from Get_cate_topicid
        // before the click is the one passed on.
        mXpText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(DiseaseNewActivity.this, TopicActivity.class);
                it.putExtra("com.solrenix.app.TopicActivity.TOPID", mTopicId);
                it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
                startActivity(it);
            }
        });

        // The link shows only for a non-empty topic id other than "0"; Get_cate_topicid applies
        // the same rule when the server answers.
        if (!TextUtils.isEmpty(mTopicId) && !mTopicId.equals("0"))
        {
            mXpText.setVisibility(View.VISIBLE);
        } else
        {
            mXpText.setVisibility(View.GONE);
        }


        // Runs asynchronously; until it answers, the intent's topic id and the visibility chosen
        // above stay in effect.
        Get_cate_topicid();


        mTitle.setText(mTitleString);

        FragmentManager fm = getSupportFragmentManager();
        mAdapter = new MyFragmentPageAdapter(fm);

        mViewPager.setAdapter(mAdapter);

        mRed1 = (TextView) findViewById(R.id.maidian_red_text);
        mRed2 = (TextView) findViewById(R.id.yaozhu_red_text);

        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOffscreenPageLimit(2);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {


            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    case 0:
                        initPageText();
                        mMaidianView.setVisibility(View.VISIBLE);
                        mMaidianText.setTextColor(getResources().getColor(R.color.money1));
                        mYaozhuView.setVisibility(View.GONE);
                        break;


                    case 1:
                        initPageText();
                        mYaozhuView.setVisibility(View.VISIBLE);
                        mYaozhuText.setTextColor(getResources().getColor(R.color.money1));
                        mMaidianView.setVisibility(View.GONE);
                        break;


                }
            }
        });
        mArrowView = findViewById(R.id.arrowView);
        mArrowView.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DiseaseNewActivity.this.finish();
            }
        }));


        // Underline visibility is left to onPageSelected; this handler switches the page and
        // recolors the labels itself.
        mMaidianText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                mViewPager.setCurrentItem(0);
                initPageText();
                mMaidianText.setTextColor(getResources().getColor(R.color.money1));
            }
        });

        mYaozhuText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                mViewPager.setCurrentItem(1);
                initPageText();
                mYaozhuText.setTextColor(getResources().getColor(R.color.money1));
            }
        });

        // Cached banners are shown first so the banner appears without waiting; startAllDownload
        // then fetches new data and rebuilds the banner on success.
        parseBannerJson(Utils.getContentFromCacheFile(mCat + "diseasebannerdownload.json", getApplicationContext()));
        setBannerPager();
        startAllDownload();

        // Both parsers read the same cached file: parseRedJson2 sets the badges from
        // "pointone"/"pointtwo", then parseRedJson overwrites mRed1 if the file has a "point" key.
        parseRedJson2(Utils.getContentFromCacheFile(mCat + "diseasered.json", getApplicationContext())); //取上次已领取的积分
        parseRedJson(Utils.getContentFromCacheFile(mCat + "diseasered.json", getApplicationContext()));
        //轮播条

        //start
        if (mTimer == null)
        {
            mTimer = new Timer();
            // TimerTask.run executes on the timer's background thread, so it only posts a message;
            // mTimerHandler then calls nextPager on the thread that created the handler. The first
            // tick comes after 1000 ms, then every 1000 ms.
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = new Message();
                    message.what = 1;
                    mTimerHandler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Downloads into a cache file and parses responseInfo.result directly; on failure nothing
     * changes, so the intent's topic id is kept.
     */
    public void Get_cate_topicid()
    {
        String cacheDir = getApplicationContext().getFilesDir().getAbsolutePath();

        mGet_cate_topicidHandler = Http.doApiDownloading(
                "https://api.sample-host.example/wap/" + GETCATETOPICID + mCat + "&member_phone=" + mUserName,
                cacheDir + "/" + mCat + "Get_cate_topicid.json", DiseaseNewActivity.this,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading)
                    {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        String vString = responseInfo.result;
                        try
                        {
                            JSONObject jsonObject = new JSONObject(vString);
                            // The server's topic id replaces the one from the intent. An empty
                            // or "0" value hides the link here, as in onCreate.
                            if (jsonObject.has("topic_id"))
                            {
                                mTopicId = jsonObject.getString("topic_id");

                                if (TextUtils.isEmpty(mTopicId) || mTopicId.equals("0"))
                                {
                                    mXpText.setVisibility(View.GONE);
                                } else
                                {
                                    mXpText.setVisibility(View.VISIBLE);
                                }


                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg)
                    {

                    }
                }

        );
    }

    /**
     * Starts two independent requests; each onSuccess re-reads the file the download wrote instead
     * of responseInfo.result, and acts only if MainActivityNew.isJson accepts its content.
     */
    private void startAllDownload()
    {
        String cacheDir = getApplicationContext().getFilesDir().getAbsolutePath();
        mRedHandler = Http.doApiDownloading(
                "https://api.sample-host.example/wap/" + "w.php?action=zhishipoint" + "&cat=" + mCat + "&version=" + mVersion + "&member_phone=" + mUserName,
                cacheDir + "/" + mCat + "diseasereddown.json", DiseaseNewActivity.this,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading)
                    {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        // The request wrote this file through its cache path, so the downloaded
                        // body is read back from there.
                        String v = Utils.getContentFromCacheFile(mCat + "diseasereddown.json",
                                getApplicationContext());
                        if (MainActivityNew.isJson(v))
                        {
                            parseRedJson(v);
                            String path = getApplicationContext().getFilesDir().getAbsolutePath();

                            // The saved copy uses the same name that onCreate passes to
                            // getContentFromCacheFile, so the next launch starts from these badge
                            // values.
                            saveText(v, path, mCat + "diseasered.json");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg)
                    {
                    }
                }

        );
        mBannerHandler = Http.doApiDownloading(
                "https://api.sample-host.example/wap/" + "/w.php?action=get_newbanner" + "&cat=" + mCat + "&version=" + mVersion + "&member_phone=" + mUserName,
                cacheDir + "/" + mCat + "diseasebannerdownload.json", DiseaseNewActivity.this,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading)
                    {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        String v = Utils.getContentFromCacheFile(
                                mCat + "diseasebannerdownload.json",
                                getApplicationContext());
                        if (MainActivityNew.isJson(v))
                        {
                            parseBannerJson(v);
                            setBannerPager();
                            String path = getApplicationContext().getFilesDir().getAbsolutePath();
                            saveText(v, path, mCat + "diseasebanner.json");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg)
                    {
                    }
                }

        );
    }

    //设置轮播
    private void setBannerPager()
    {
        // Rebuilds all banner views and dots on each call; it runs once at startup from the cache
        // and again after a successful banner download.
        mBanner = mBannerView.mBanner;
        mDots = new ArrayList<View>();
        mPointLayout = mBannerView.mPointLayout;
        mBannerViewPager = mBannerView.mViewPager;
        if (mBannerList.size() != 0)
        {
            // The banner stays hidden while its views are rebuilt and is shown again only after a
            // new adapter is set.
            mBannerView.mBannerView.setVisibility(View.GONE);




            DisplayImageOptions callIconImageOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.loader720) //开始显示的空白图片
                    .showImageForEmptyUri(R.drawable.loader720)   //图片为空
                    .showImageOnFail(R.drawable.loader720)  //加载失败
                    .cacheInMemory(true) //内存缓存
                    .cacheOnDisk(true) //磁盘缓存
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();




            mPicUrl = new String[mBannerList.size()];

            for (int i = 0; i < mBannerList.size(); i++)
            {
                mPicUrl[i] = mBannerList.get(i).pic;//pic url
            }

            mViews = new ArrayList<ImageView>();
            for (int i = 0; i < mBannerList.size(); i++)
            {
                ImageView imageView = new ImageView(getApplicationContext());
                try
                {
                    ImageLoader.getInstance().displayImage(mPicUrl[i], imageView, callIconImageOptions);
                } catch (OutOfMemoryError e)
                {
                    // When memory runs out, the memory cache is cleared and an empty URI is shown
                    // instead. The loader then displays the showImageForEmptyUri placeholder.
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage("", imageView, callIconImageOptions);
                }


                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mViews.add(imageView);
            }
            mPointLayout.removeAllViews();
            mDots.clear();
            // With a single banner no dots are added; otherwise the first dot is "on" and the rest
            // are "off", e.g. 3 banners give on, off, off.
            for (int i = 0; i < mBannerList.size(); i++)
            {

                if (mBannerList.size() - 1 == 0)
                {
                    mPointLayout.removeAllViews();
                } else if (i == 0)
                {
                    pointon pointonitem = new pointon();

                    View pointonview = pointonitem.mPointon;

                    mPointLayout.addView(pointonview);

                } else
                {
                    pointoff pointoffitem = new pointoff();

                    View pointoffview = pointoffitem.mPointoff;

                    mPointLayout.addView(pointoffview);
                }

            }


            // A new adapter is set on each rebuild, so the pager reads the new mViews and
            // mBannerList.
            mBannerViewPager.setAdapter(new MyPagerAdapter());
            mBannerViewPager
                    .setOnPageChangeListener(new MyPageChangeListener());
            mBannerView.mBannerView.setVisibility(View.VISIBLE);
        } else
        {
            mBannerView.mBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called once per tick; e.g. with 3 banners at item 2, the fifth tick wraps to item 0, while
     * at item 0 it moves to item 1.
     */
    private void nextPager()
    {
        mBannerMark++;
        int nowPagerNum = mBannerViewPager.getCurrentItem();
        if (mBannerMark == 5)
        {
            if (nowPagerNum == (mBannerList.size() - 1))
            {
                mBannerViewPager.setCurrentItem(0);
                mBannerMark = 0;
            } else
            {
                mBannerViewPager.setCurrentItem(nowPagerNum + 1);
                mBannerMark = 0;
            }
        }

    }

    //轮播条结束
    private Handler mTimerHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    nextPager();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Key-to-badge mapping mirrors savePointJSON: "pointone" goes to mRed2, "pointtwo" to mRed1.
     * The saved values are badge text such as "+3", which optInt reads as 3; a value of 0 hides
     * the badge but keeps its space (INVISIBLE).
     */
    private void parseRedJson2(String v)
    {
        try
        {
            JSONObject json = new JSONObject(v);// 将json代码转换为json对象
            if (json.has("pointone"))
            {
                int red1 = json.optInt("pointone");
                if (red1 != 0)
                {
                    mRed2.setVisibility(View.VISIBLE);
                    mRed2.setText("+" + red1);
                } else
                {
                    mRed2.setVisibility(View.INVISIBLE);
                }
            }
            if (json.has("pointtwo"))
            {
                int red2 = json.optInt("pointtwo");
                if (red2 != 0)
                {
                    mRed1.setVisibility(View.VISIBLE);
                    mRed1.setText("+" + red2);
                } else
                {
                    mRed1.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * getInt throws for a value that is not a number; the catch then leaves mRed1 unchanged. Only
     * mRed1 is touched.
     */
    private void parseRedJson(String v)
    {
        try
        {
            JSONObject json = new JSONObject(v);// 将json代码转换为json对象
            if (json.has("point"))
            {
                int red2 = json.getInt("point");
                if (red2 != 0)
                {
                    mRed1.setVisibility(View.VISIBLE);
                    mRed1.setText("+" + red2);
                } else
                {
                    mRed1.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fields default to empty strings, so a missing key gives ""; the banner click ignores an
     * empty url.
     */
    public class Banner
    {
        public String pic = "";
        public String url = "";
        public String topicid = "";
    }

    /**
     * getString returns the JSON text of the "first" value, which JSONArray then parses, so
     * "first" works both as an array and as a string holding an array. A malformed entry throws
     * and stops the loop, leaving the banners added before it.
     */
    private void parseBannerJson(String v)
    {
        try
        {
            JSONObject j = new JSONObject(v);

            if (j.has("first"))
            {
                String firstArrayString = j.getString("first");
                JSONArray firstArray = new JSONArray(firstArrayString);
                mBannerList.clear();
                for (int i = 0; i < firstArray.length(); i++)
                {
                    JSONObject k = firstArray.getJSONObject(i);
                    Banner item = new Banner();
                    if (k.has("pic"))
                    {
                        item.pic = UtilsTool.getFinalPicUrl(k.getString("pic"));
                    }
                    if (k.has("url"))
                    {
                        item.url = Utils.getFinalUrl(k, getApplicationContext());
                    }
                    if (k.has("topicid"))
                    {
                        item.topicid = k.getString("topicid");
                    }
                    mBannerList.add(item);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text as UTF-8 to path/string, creating the directory first when needed; an
     * existing file is overwritten, and I/O errors are only printed.
     */
    private void saveText(String changejson, String path, String string)
    {
        String filePath = "";
        // 如果手机已插入sd卡,且app具有读写sd卡的权限
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            filePath = path + "/" + string;
        } else
        {
            filePath = path + "/" + string;
        }

        File filepath = new File(path);
        // 检查file是否已经存在
        if (filepath.exists())
        {
            // 如果已经存在，不做任何操作
        } else
        {
            // 不存在则建立新的文件目录
            filepath.mkdirs();
        }

        FileOutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(new File(filePath));
            outputStream.write(new String(changejson).getBytes("UTF-8"));
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();

        } finally
        {
            // Flush and close each have their own try so that a failed flush still lets the stream
            // close.
            if (outputStream != null)
            {
                try
                {
                    outputStream.flush();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    outputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Cancelling the timer stops new ticks; removeMessages drops a tick already queued, so
     * nextPager does not run after the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        mTimerHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * MobclickAgent.onPause and onResume are called in pairs so the analytics session follows the
     * activity's visible time.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Always two pages. Each page's listener adds the delta to mPoints, changes that page's badge
     * by the delta, then saves both badges.
     */
    public class MyFragmentPageAdapter extends FragmentPagerAdapter
    {

        public MyFragmentPageAdapter(FragmentManager fm)
        {
            super(fm);

        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment f = null;
            switch (position)
            {
                case 0:
                    // Page 0 is created fresh and receives the category both as mGroupId and as
                    // the "cat" argument.
                    DiseaseNew2FragmentPager f3 = new DiseaseNew2FragmentPager();
                    f = f3;

                    f3.mGroupId = mCat;
                    Bundle args = new Bundle();
                    args.putString("cat", mCat);
                    f3.setArguments(args);

                    f3.setOnPoints2ChangedListening(new DiseaseNew2FragmentPager.OnPoints2NewChangedListening()
                    {
                        @Override
                        public void Points2ChangedListening(int changedPoints)
                        {
                            mPoints = mPoints + changedPoints;
                            Utils.changePointTextviewByDeltaPoint(mRed1, changedPoints);
                            savePointJSON();

                        }
                    });

                    break;
                case 1:
                    // Page 1 comes from getInstance(mCat) instead of a constructor.
                    DiseaseNew1FragmentPager f1 = DiseaseNew1FragmentPager.getInstance(mCat);

                    f1.setOnPoints1ChangedListening(new DiseaseNew1FragmentPager.OnPoints1NewChangedListening()
                    {
                        @Override
                        public void Points1ChangedListening(int changedPoints)
                        {
                            mPoints = mPoints + changedPoints;
                            Utils.changePointTextviewByDeltaPoint(mRed2, changedPoints);
                            savePointJSON();
                        }
                    });
                    f = f1;
                    break;
                default:
                    break;
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Restored fragments skip getItem, so the listeners are attached here as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DiseaseNew2FragmentPager)
            {
                ((DiseaseNew2FragmentPager) item).setOnPoints2ChangedListening(new DiseaseNew2FragmentPager.OnPoints2NewChangedListening()
                {
                    @Override
                    public void Points2ChangedListening(int changedPoints)
                    {
                        mPoints = mPoints + changedPoints;
                        Utils.changePointTextviewByDeltaPoint(mRed1, changedPoints);
                        savePointJSON();
                    }
                });
            } else if (item instanceof DiseaseNew1FragmentPager)
            {
                ((DiseaseNew1FragmentPager) item).setOnPoints1ChangedListening(new DiseaseNew1FragmentPager.OnPoints1NewChangedListening()
                {
                    @Override
                    public void Points1ChangedListening(int changedPoints)
                    {
                        mPoints = mPoints + changedPoints;
                        Utils.changePointTextviewByDeltaPoint(mRed2, changedPoints);
                        savePointJSON();
                    }
                });
            }
            return item;
        }


    }

    // 将两个标签文字恢复为黑色
    public void initPageText()
    {
        mMaidianText.setTextColor(Color.parseColor("#000000"));
        mYaozhuText.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Hides the refresh bar only after both flags are set, then resets them for the next round.
     */
    public void StopShow()
    {
        if (isFinish1 && isFinish2)
        {
            mRefreshBar.setVisibility(View.GONE);
            isFinish1 = false;
            isFinish2 = false;
        }
    }

    /**
     * Saves the badge text as shown (e.g. "+3"), not mPoints, so the cache reflects the visible
     * badges and parseRedJson2 can restore them.
     */
    private void savePointJSON()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("pointone", mRed2.getText().toString());
            json.put("pointtwo", mRed1.getText().toString());

            Utils.savejSONToCacheFile(json, mCat + "diseasered.json",
                    getApplicationContext());

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inflated with a null parent, so the root's layout_* attributes are not applied until the
     * view is added to mBannerLayout.
     */
    private class BannerView
    {

        public View mBannerView;
        public ViewPager mViewPager;
        public LinearLayout mPointLayout;
        public LinearLayout mBanner;

        public BannerView()
        {

            mBannerView = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.banner_layout, null);
            viewfinder();
        }

        public void viewfinder()
        {
            mBanner = (LinearLayout) mBannerView.findViewById(R.id.banner_layout);
            mPointLayout = (LinearLayout) mBannerView
                    .findViewById(R.id.point_Layout);
            mViewPager = (ViewPager) mBannerView
                    .findViewById(R.id.showview_virepager);
        }
    }

    /**
     * Page views are the prebuilt mViews, so getCount must match their size; both come from
     * mBannerList in setBannerPager.
     */
    private class MyPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return mBannerList.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1)
        {
            ((ViewPager) arg0).addView(mViews.get(arg1));
            mViews.get(arg1).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The banner is looked up from the pager's current item at click time and
                    // opened only if its url is non-empty.
                    int pagernum = mBannerViewPager.getCurrentItem();

                    if (!TextUtils.isEmpty(mBannerList.get(pagernum).url))
                    {
                        MobclickAgent.onEvent(getApplicationContext(), "bannerUrl", mBannerList.get(pagernum).url);
                        Utils.openUrl(DiseaseNewActivity.this, mBannerList.get(pagernum).url, mTitleString, 0, "0", "", mBannerList.get(pagernum).pic);
                    }
                }
            });
            return mViews.get(arg1);

        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Returning null keeps no pager state across recreation; onCreate rebuilds the banner from
         * the cache instead.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }

        @Override
        public void finishUpdate(View arg0)
        {
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Rebuilds every dot on each page change: the selected index is "on" and the others
            // are "off", e.g. position 1 of 3 gives off, on, off.
            mPointLayout.removeAllViews();
            mDots.clear();
            for (int i = 0; i < mBannerList.size(); i++)
            {
                if (i == position)
                {
                    pointon pointonitem = new pointon();

                    View pointonview = pointonitem.mPointon;

                    mPointLayout.addView(pointonview);

                } else
                {
                    pointoff pointoffitem = new pointoff();

                    View pointoffview = pointoffitem.mPointoff;

                    mPointLayout.addView(pointoffview);
                }

            }
        }
    }//banner

    /**
     * Each instance inflates a new view, because a view can only have one parent and the dot row
     * adds one per banner.
     */
    private class pointoff
    {
        public View mPointoff;

        public pointoff()
        {

            mPointoff = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.banner_point_off, null);
        }

    }

    private class pointon
    {
        public View mPointon;

        public pointon()
        {
            mPointon = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.banner_point_on, null);
        }

    }

    /**
     * Goes through finish so the point total is still set as the result.
     */
    @Override
    public void onBackPressed()
    {


        finish();
    }


    @Override
    public void finish()
    {


        // The point total is used as the result code; a total of 0 equals RESULT_CANCELED to the
        // caller.
        setResult(mPoints);

        super.finish();

    }


}
