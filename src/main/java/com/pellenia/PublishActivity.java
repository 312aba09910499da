/*
 * Runs the screen for writing a post: text capped by an 800-length watcher, an emoji panel, a
 * public or anonymous toggle, and up to 9 images taken with the camera or picked in
 * ImageBucketChooseActivity. onCreate reads the intent, starts location updates, restores any
 * pending image list from SharedPreferences and then builds the views; each location fix triggers
 * a reverse-geocoding request that fills in the province. On send, mNewJson assembles a JSON
 * string from the text, time, province, anonymity choice and image paths, hands it to BBSPost and
 * returns it to the caller through finish(). The image list, grid and adapter are static, so
 * notifyDataChanged can refresh the grid from outside an instance.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nui.multiphotopicker.adapter.ImagePublishAdapter;
import com.nui.multiphotopicker.model.ImageItem;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.emoji.SelectFaceHelper;
import com.pellenia.tool.BBSPost;
import com.pellenia.tool.Http;
import com.pellenia.tool.MaxLengthWatcher;
import com.pellenia.tool.MyLocationManager;
import com.pellenia.view.AnimationController;
import com.pellenia.view.MyGridView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PublishActivity extends NetworkActivity implements MyLocationManager.LocationCallBack,
        View.OnLayoutChangeListener {

    /**
     * Request code for ImageBucketChooseActivity; it must stay different from TAKE_PICTURE (0) so
     * the two results can be told apart in onActivityResult.
     */
    public static final int REQUEST_PHOTO = 1;// 请求码
    private Button mGalleryPic;
    private static MyGridView mGridView;
    private static ImagePublishAdapter mAdapter;
    /**
     * Selected images, shared by every instance because the field is static; it is replaced when a
     * saved list is restored from preferences and cleared in finish().
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private AnimationController animationController;
    private RelativeLayout mPicSelectItem, mSelectpic, fawentake_layout, fawen_layout;
    private Button mTakePic;
    private View arrowView, arrowViewok;
    private LinearLayout anony_layout, anony_layout2, shuru_layout, anonymity_one;
    /**
     * True once the user has switched the anonymity button to anonymous on this screen; it can
     * only change when the intent did not already force anonymity.
     */
    private boolean CHOOSEBOOLEAN = false;
    /**
     * Set only just before a successful send, so finish() knows whether to return the built JSON
     * or the plain result code 1.
     */
    private boolean mIsFinish = false;
    /**
     * "1" when the caller forces anonymous posting; the toggle is then locked and the post is sent
     * with anony 2.
     */
    private String ANONYMITYCHOSE = "0";
    public int mHeightKey = 0;
    private ImageView anonymity_image;
    private TextView anonymity_text;
    private RelativeLayout mScreenLayout, emoji_layout;
    public int mHeightBottom, mHeightTop;
    private EditText editText;
    private ScrollView scrollView1;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private MyLocationManager mLocation;
    private Location mLocation2 = null;
    private String mfeedText = "";
    private RelativeLayout toolsTop;
    private HttpHandler dtHttpHandler;
    private String result;
    private String mTopic_id;
    private String postTimeString = "";
    private String jsonString = "";
    private float scoY1 = 0.0f;
    private float scoY2 = 0.0f;
    private String adRsString = "";
    private String line = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        getWindowManager().getDefaultDisplay();
        // The extra is read only when present, so a missing extra leaves the default "0" (public,
        // toggle enabled).
        if (getIntent().getStringExtra("ANONYMITYCHOSE") != null) {
            ANONYMITYCHOSE = getIntent().getStringExtra("ANONYMITYCHOSE");
        }
        // 软键盘弹起判定阈值取屏幕高度的三分之一
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920 px tall screen gives keyHeight 640, so the layout has to shrink or
        // grow by more than 640 px before onLayoutChange treats it as the keyboard opening or
        // closing.
        keyHeight = screenHeight / 3;
        mTopic_id = getIntent().getStringExtra("topic_id");
        // Restores the camera output path so a photo taken while the activity was recreated can
        // still be added in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("path") != null) {
            path = savedInstanceState.getString("path");
        }
        // Location setup failures are swallowed, which leaves mLocation null; onDestroy guards its
        // own call with try/catch for that case.
        try {
            MyLocationManager.init(getApplicationContext(), this);
            mLocation = MyLocationManager.getInstance();
        } catch (Exception e) {
        }
        // initData must run before initView, because initView hands mDataList to the adapter and a
        // restored list replaces the field object.
        initData();
        initView();
    }

    /**
     * Sends the current latitude and longitude to a reverse-geocoding service; it runs again for
     * every non-null location fix, so province reflects the latest reply that parsed.
     */
    public void DoGet() {
        Http http = new Http();
        dtHttpHandler = http.send(HttpRequest.HttpMethod.GET,
                "http://api.map.baidu.com/geocoder?output=json&location="
                        + latitude + "," + longitude
                        + "&key=YOUR_BAIDU_MAP_KEY", null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        result = responseInfo.result;//地址信息
                        /**位置信息*/

                        try {
                            // The reply nests JSON as strings: result holds addressComponent,
                            // which holds province. A reply without province leaves the previous
                            // value, and a parse error only logs, so province keeps its default
                            // empty string.
                            JSONObject jsonObject = new JSONObject(result);
                            result = jsonObject.getString("result");
                            String addressComponent = new JSONObject(result).getString("addressComponent");
                            JSONObject addressJsonObject = new JSONObject(addressComponent);
                            if (addressJsonObject.has("province")) {
                                province = addressJsonObject.getString("province");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static grid and adapter only when they still belong to this instance, so a
        // newer PublishActivity that has already set them keeps its views.
        if (mGridView != null && mGridView.getContext() == this) {
            mGridView = null;
            mAdapter = null;
        }
        try {
            mLocation.destoryLocationManager();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        closeKoard(getApplication());
        super.onPause();
    }

    @Override
    public void finish() {
        // The list is cleared before the result is set, but jsonString was built earlier and
        // already holds the image paths, so the returned JSON is unaffected.
        if (mDataList != null) {
            mDataList.clear();
        }
        // After a send, the caller gets REQUSET_OK with the post JSON under "mJson"; every other
        // exit returns result code 1 with no data.
        if (mIsFinish) {
            Intent intent = new Intent();
            intent.putExtra("mJson", jsonString);
            setResult(TopicActivity.REQUSET_OK, intent);
        } else {
            Intent intent = new Intent();
            setResult(1, intent);
        }
        closeKoard(getApplication());
        // Dropping the saved list here means a later PublishActivity starts with no images
        // restored, even though onSaveInstanceState may have written some.
        removeTempFromPref();
        LoadingDialog.hides();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(1, intent);
        // Back first closes an open emoji panel; only a second press, with the panel hidden,
        // leaves the screen.
        if (addFaceToolView.getVisibility() == View.VISIBLE) {
            addFaceToolView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with saveTempToPref, this keeps both the pending camera path and the selected
        // images across a save and restore; onCreate and initData read them back.
        outState.putString("path", path);
        saveTempToPref();
    }

    /***
     * 将当前图片的临时缓存视图保存到本地
     */
    private void saveTempToPref() {
        SharedPreferences sp = getSharedPreferences("myApp",
                Context.MODE_PRIVATE);
        // The whole list is serialized with fastjson, so each ImageItem's serializable fields,
        // including sourcePath, are stored as one JSON array string.
        String prefStr = JSON.toJSONString(mDataList);
        sp.edit()
                .putString("pref_temp_images", prefStr)
                .commit();
    }

    /***
     * 从本地缓存中获取到临时图片
     */
    private void getTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp",
                Context.MODE_PRIVATE);
        String prefStr = sp.getString(
                "pref_temp_images", null);
        // A missing or empty preference leaves mDataList unchanged; otherwise the parsed list
        // replaces the shared static list object.
        if (!TextUtils.isEmpty(prefStr)) {
            List<ImageItem> tempImages = JSON.parseArray(prefStr,
                    ImageItem.class);
            mDataList = tempImages;
        }
    }

    /***
     * 从本地缓存中清除掉保存的临时图片
     */
    private void removeTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp",
                Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        getTempFromPref();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added again on every resume, so after several resumes onLayoutChange
        // runs more than once per layout; this is harmless because it only sets imeBool.
        mScreenLayout.addOnLayoutChangeListener(this);
        // The grid is refreshed here rather than in onActivityResult; a camera result is delivered
        // before onResume, so a newly added photo shows up at this point.
        notifyDataChanged();
    }

    View.OnClickListener faceClick = new View.OnClickListener() {

        @SuppressLint("AuthLeak")
        public void onClick(View v) {
            // The helper is created once on the first tap and reused, and it is bound to the
            // addFaceToolView panel.
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(PublishActivity.this,
                        addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }
            // Each tap toggles the panel: a visible panel is hidden; otherwise hideInputManager
            // closes the keyboard and shows the panel.
            if (addFaceToolView.getVisibility() == View.VISIBLE) {
                addFaceToolView.setVisibility(View.GONE);
            } else {
                hideInputManager(PublishActivity.this);
            }
        }
    };
    private SelectFaceHelper mFaceHelper;
    String[] arr = {};
    private RelativeLayout addFaceToolView;

    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

        @Override
        public void onFaceSelected(String spanEmojiStr) {
            if (spanEmojiStr != null) {
                int index = editText.getSelectionStart();
                Editable editable = editText.getText();
                // The emoji string goes in at the cursor start, so any selected text stays where
                // it is and is not replaced.
                editable.insert(index, spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            int selection = editText.getSelectionStart();
            String text = editText.getText().toString();
            // Nothing is deleted at position 0; otherwise one char is removed, or two when the two
            // chars before the cursor encode to at least four bytes and those bytes match the
            // checked pattern, so both halves of that pair go together.
            if (selection > 0) {
                int delLength = 1;
                if (selection > 1) {
                    byte[] b = editText.getText().subSequence(selection - 2, selection).toString().getBytes();
                    if (b.length >= 4) {
                        if (b[0] == -16 && b[1] == -97 && b[2] < 0 && b[3] < 0) {
                            delLength = 2;
                        }
                    }
                }
                editText.getText().delete(selection - delLength, selection);
            }
        }

    };

    public void initView() {
        /** 初始化color */
        toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);

        toolsTop.setBackgroundColor(CommunityXMLColor.mToolsTopColor);
        TextView send_image = (TextView) findViewById(R.id.send_image);
        send_image.setTextColor(CommunityXMLColor.mPushFeedTvColor);
        TextView titlename = (TextView) findViewById(R.id.titlename);
        titlename.setTextColor(CommunityXMLColor.mTitlenameColor);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        anony_layout = (LinearLayout) findViewById(R.id.anony_layout);
        anony_layout2 = (LinearLayout) findViewById(R.id.anony_layout2);
        // The visibility of anony_layout2 is recorded once here, at layout time.
        visianony_layout2 = anony_layout2.getVisibility();
        shuru_layout = (LinearLayout) findViewById(R.id.shuru_layout);

        // This first listener is replaced by the one set on scrollView1 below, because a View
        // keeps only one OnTouchListener.
        scrollView1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        closeKoard(getApplication());
                        break;
                    case MotionEvent.ACTION_UP:
                        closeKoard(getApplication());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        closeKoard(getApplication());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        arrowView = findViewById(R.id.arrowView);
        arrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 为活动添加事件
        mScreenLayout = (RelativeLayout) findViewById(R.id.layout);
        editText = (EditText) findViewById(R.id.shuruyixia);
        showSoftKeyboard(this, editText);

        // The watcher caps the text at 800 and also receives anony_layout.
        editText.addTextChangedListener(new MaxLengthWatcher(800, editText,
                getApplicationContext(), anony_layout));
        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text hides the emoji panel; returning false lets the EditText still
                // handle the touch and place the cursor.
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });

        scrollView1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // imeBool comes from onLayoutChange: with the keyboard up, a touch closes
                        // it; with it down, the touch hides the emoji panel and opens the
                        // keyboard.
                        if (imeBool) {
                            closeKoard(getApplication());
                        } else {
                            addFaceToolView.setVisibility(View.GONE);
                            showSoftKeyboard(PublishActivity.this, editText);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mScreenLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        closeKoard(getApplication());
                        break;
                    case MotionEvent.ACTION_UP:
                        closeKoard(getApplication());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        closeKoard(getApplication());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        arrowViewok = findViewById(R.id.arrowViewok);
        anonymity_one = (LinearLayout) findViewById(R.id.anonymity_one);
        anonymity_image = (ImageView) findViewById(R.id.anonymity_image);
        anonymity_text = (TextView) findViewById(R.id.anonymity_text);

        // A forced-anonymous caller gets the anonymous look at once, and the click handler below
        // then ignores taps.
        if (ANONYMITYCHOSE.equals("1")) {
            anonymity_one.setBackgroundResource(CommunityXMLColor.mAnonyNMLyIcon);
            anonymity_image.setImageResource(CommunityXMLColor.mAnonyNMImgIcon);
            anonymity_text.setTextColor(CommunityXMLColor.mAnonyNMTvColor);
            anonymity_text.setText("匿名");
        }

        anonymity_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ANONYMITYCHOSE.equals("1")) {
//				点击匿名按钮事件的判断
                    if (CHOOSEBOOLEAN == false) {
                        anonymity_one.setBackgroundResource(CommunityXMLColor.mAnonyNMLyIcon);
                        anonymity_image.setImageResource(CommunityXMLColor.mAnonyNMImgIcon);
                        anonymity_text.setTextColor(CommunityXMLColor.mAnonyNMTvColor);
                        anonymity_text.setText("匿名");
                        CHOOSEBOOLEAN = true;
                    } else {
                        anonymity_one.setBackgroundResource(CommunityXMLColor.mAnonyPULyIcon);
                        anonymity_image.setImageResource(CommunityXMLColor.mAnonyPUImgIcon);
                        anonymity_text.setTextColor(CommunityXMLColor.mAnonyPUTvColor);
                        anonymity_text.setText("公开");
                        CHOOSEBOOLEAN = false;
                    }
                }

            }
        });

        fawentake_layout = (RelativeLayout) findViewById(R.id.fawentake_layout);
        fawen_layout = (RelativeLayout) findViewById(R.id.fawen_layout);
        fawentake_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();

            }
        });
        fawen_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(PublishActivity.this,
                        ImageBucketChooseActivity.class);
                mIntent.putExtra("can_add_image_size",
                        getAvailableSize());
                startActivityForResult(mIntent, REQUEST_PHOTO);
            }
        });
        arrowViewok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The post is rejected only when there is no text and no image; a post with only
                // images gets the default text "分享图片".
                if (mDataList.size() == 0
                        && editText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入要发文的内容",
                            Toast.LENGTH_SHORT).show();
                } else if (!load) {
                    load = true;

//				关闭键盘
                    closeKoard(getApplication());

                    if (editText.getText().toString().equals("")) {
                        mfeedText = "分享图片";
                    } else {
                        mfeedText = editText.getText().toString();
                    }
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //要转换的时间格式
                    postTimeString = df.format(new Date());

                    // mfeedText and postTimeString must already be set, because mNewJson reads
                    // both. mIsFinish must be true before finish() so the JSON goes back as the
                    // result.
                    jsonString = mNewJson();
                    BBSPost.mNewJson(jsonString);
                    mIsFinish = true;
                    finish();
                }

            }
        });
        TextView view1 = (TextView) findViewById(R.id.title);

        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选择的时候设置图片为透明色

        // The adapter shares the same list object as mDataList, so the notifyDataChanged calls in
        // this class see its later add and clear calls; a list restored from preferences after
        // this point would be a different object.
        mAdapter = new ImagePublishAdapter(PublishActivity.this, mDataList);
        mGridView.setAdapter(mAdapter);
        mSelectpic = (RelativeLayout) findViewById(R.id.bkgSelect);
        mPicSelectItem = (RelativeLayout) findViewById(R.id.picSelectItem);

        /***** 照相方式选择 *****/
        mTakePic = (Button) findViewById(R.id.takePic);
        mGalleryPic = (Button) findViewById(R.id.galleryPic);
        animationController = new AnimationController();
        mSelectpic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);

                animationController.slideOut(mPicSelectItem, 100, 0);
            }
        });
        mGridView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                closeKoard(getApplicationContext());
                return false;
            }
        });
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the cell just past the last selected image opens the photo source sheet;
                // taps on image cells do nothing here.
                if (position == getDataSize()) {
                    closeKoard(getApplicationContext());
                    // slideIn runs first and the views are made visible right after; on dismissal
                    // they are hidden first and slideOut runs afterwards.
                    animationController.slideIn(mPicSelectItem, 100, 0);
                    mSelectpic.setVisibility(View.VISIBLE);
                    mPicSelectItem.setVisibility(View.VISIBLE);
                }
            }
        });
        mTakePic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);
            }
        });
        mGalleryPic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(PublishActivity.this,
                        ImageBucketChooseActivity.class);
                mIntent.putExtra("can_add_image_size",
                        getAvailableSize());
                startActivityForResult(mIntent, REQUEST_PHOTO);
                mSelectpic.setVisibility(View.GONE);
                mPicSelectItem.setVisibility(View.GONE);
            }
        });

        addFaceToolView = (RelativeLayout) findViewById(R.id.add_tool);

        emoji_layout = (RelativeLayout) findViewById(R.id.emoji_layout);

        //点击表情按钮时
        emoji_layout.setOnClickListener(faceClick);
    }

    /**
     * 隐藏软键盘并显示表情面板
     */
    public void hideInputManager(Context ct) {
        // A failure while closing the keyboard is ignored, so the emoji panel is still shown.
        try {
            closeKoard(getApplication());
        } catch (Exception e) {
        }
        addFaceToolView.setVisibility(View.VISIBLE);
    }

    // 按字号和行距计算四行文字的输入框高度
    public void setEditTextHeight() {
        float scale2 = getApplicationContext().getResources()
                .getDisplayMetrics().scaledDensity;
        // At scaledDensity 2.0 and density 2.0: textHeightPx = 30, line = 6, lineHeightPx = 42, so the box is
        // 168 px tall.
        int textHeightPx = (int) (15.0f * scale2 + 0.5f);
        float scale = getApplicationContext().getResources()
                .getDisplayMetrics().density;

        int line = (int) (3.0f * scale + 0.5f);
        // One line's height is the text height with 3 dp of padding above and below, in pixels.
        lineHeightPx = line + textHeightPx + line;

        // The box is sized to show four such lines.
        editText.setHeight(lineHeightPx * 4);
    }

    /**
     * 隐藏软键盘
     */
    public void closeKoard(Context context) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context argument is not used; the keyboard is hidden through editText's window
        // token, so editText must already be set, which initView does before any caller here can
        // run.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * getDataSize 获取已经选择的图片数据源的数量
     */
    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getAvailableSize() {
        // Counts how many more images the picker may return, with 9 as the total; for example, 7
        // selected leaves 2, and 11 gives a negative value that is returned as 0.
        int availSize = 9 - mDataList.size();
        if (availSize >= 0) {
            return availSize;
        }
        return 0;
    }

    private static final int TAKE_PICTURE = 0x000000;
    private String path = "";

    private int lineHeightPx;

    public String getString(String mc) {
        String mString = null;
        if (mc == null) {
            mString = "";
        } else {
            for (int i = mc.length() - 1; i > 0; i--) {
                mc.charAt(i);
            }
        }

        return mString;
    }

    public void takePhoto() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // The photo file lives in the app's external cache directory and is named after the
        // current milliseconds, so each capture gets a new name.
        File vFile = new File(getExternalCacheDir().getPath(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        // A new file only needs its parent directories created; an existing file with that name is
        // deleted so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        // The path is kept in a field, and in the saved state, because the camera result returns
        // no path; onActivityResult reads this field to add the image.
        path = vFile.getPath();
        // 将保存图片的路径转换成Uri
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        //获取拍到的照片
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE) {
            // The photo is added only when fewer than 9 images are selected, the camera reported
            // RESULT_OK and a path was recorded; otherwise the capture is dropped.
            if (mDataList.size() < 9 && resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(path)) {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.sourcePath = path;
                    mDataList.add(takePhoto);

                }
            }
        }
    }

    public static void notifyDataChanged() {
        // Returns when no instance has built the grid yet or the instance that owned it has been
        // destroyed.
        if (mAdapter == null || mGridView == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        // The grid is hidden when no images are selected and shown again when there are some.
        if (mDataList.size() == 0) {
            mGridView.setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    public boolean load = false;

    /**
     * Builds the post JSON by string concatenation, in a fixed key order, ending with the
     * imageList array.
     */
    public String mNewJson() {
        String mNew = "{";
        mNew += "\"province\":" + "\"" + province + "\"" + ",";
        mNew += "\"feedid\":" + "\"" + "\"" + ",";
        // mchoss is written as a quoted "true" or "false", while manony carries the raw intent
        // value.
        mNew += "\"mchoss\":" + "\"" + CHOOSEBOOLEAN + "\"" + ",";
        mNew += "\"manony\":" + "\"" + ANONYMITYCHOSE + "\"" + ",";
        mNew += "\"time\":" + "\"" + postTimeString + "\"" + ",";
        mfeedText = mfeedText.trim();
        // A one-line text that starts with openurl: (ASCII or full-width colon) gets a second line
        // "打开链接" added.
        if ((mfeedText.startsWith("openurl:") || mfeedText.startsWith("openurl："))
                && mfeedText.indexOf("\n") == -1) {
            mfeedText += "\n打开链接";
        }
        // 转义反斜杠和引号，避免正文破坏JSON结构
        mNew += "\"feedText\":" + "\"" + mfeedText.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\n", "\\n") + "\"" + ",";
        mNew += "\"topic_id\":" + "\"" + mTopic_id + "\"" + ",";
        // The Location is written through its string form, which gives "null" when no fix arrived
        // before sending.
        mNew += "\"mLocation\":" + "\"" + mLocation2 + "\"" + ",";
        // anony is 1 when the user toggled anonymous here, 2 when the caller forced anonymity, and
        // 0 for a public post.
        if (CHOOSEBOOLEAN) {
            mNew += "\"anony\":" + "1" + ",";
        } else {

            if (ANONYMITYCHOSE.equals("1")) {
                mNew += "\"anony\":" + "2" + ",";
            } else {
                mNew += "\"anony\":" + "0" + ",";
            }
        }
        mNew += "\"imageList\":[";
        if (mDataList.size() != 0) {
            // Every entry but the last is followed by a comma; for example, two images a and b
            // give [{"imageUrl":"a"},{"imageUrl":"b"}].
            for (int i = 0; i < mDataList.size(); i++) {
                if (i == mDataList.size() - 1) {
                    mNew += "{" + "\"imageUrl\":"
                            + "\"" + mDataList.get(i).sourcePath + "\"" + "}";
                } else {
                    mNew += "{" + "\"imageUrl\":"
                            + "\"" + mDataList.get(i).sourcePath + "\"" + "},";

                }
            }
            mNew += "]}";
            return mNew;
        } else {// 没图
            mNew += "]}";
            return mNew;

        }

    }

    @Override
    public void onCurrentLocation(Location location) {
        // Null fixes are ignored; each real fix stores the Location for mNewJson and starts a new
        // geocoding request.
        if (location != null) {
            mLocation2 = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            DoGet();

        }
    }

    private boolean imeBool = false;
    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0;// 软件盘弹起后所占高度阀值
    private int visianony_layout2;
    private String province = "";

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms (such as the first layout) are skipped; a shrink larger than keyHeight
        // means the keyboard opened, and a matching growth means it closed. Smaller changes leave
        // imeBool as it was.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            imeBool = true;
        } else if (oldBottom != 0 && bottom != 0
                && (bottom - oldBottom > keyHeight)) {
            imeBool = false;
        }

    }

    private InputMethodManager imeManager;

    public void showSoftKeyboard(Activity activity, EditText editText) {

        editText.requestFocus();
        // The InputMethodManager is looked up once and cached for later calls.
        if (imeManager == null) {
            imeManager = (InputMethodManager) activity.getBaseContext()
                    .getSystemService(activity.INPUT_METHOD_SERVICE);
        }
        // toggleSoftInput flips the keyboard state rather than only showing it, so calling it
        // while the keyboard is already up can close it.
        imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
