/*
 * Runs a points-costing lottery on a 3x3 GridView. The prize list is read from a cached file,
 * refreshed from the server and rearranged into grid order, with the centre cell acting as the
 * draw button. Tapping "go" first requests a key, then posts a signed draw request whose returned
 * prize id sets resultIndex. Meanwhile a background thread posts step messages to mHandler, which
 * move the highlight around the eight outer cells and slow it down until it stops on resultIndex.
 * The stop message adds the prize points to the balance and shows IntegralDrawDialog. Both back
 * paths return the remaining balance to the caller.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明:
 * <p>
 * 抽奖活动
 */
public class IntegralDrawActivity extends NetworkActivity {
    /**
     * Intent extra carrying the caller's current points as a String; onCreate parses it with
     * Integer.valueOf.
     */
    public static final String EX_MYSCORE = "com.solrenix.app.integraldrawactivity.myscore";
    /**
     * Result extra key under which the remaining balance is returned, as a String, when the screen
     * closes.
     */
    public static final String INTEGRALCOSTSCORE = "com.solrenix.app.integraldrawactivity.costscore";
    /**
     * Endpoint paths appended to the API base URL; the prize-list path ends with "member_phone="
     * so the user id can be concatenated directly.
     */
    public static final String PRAISEKEY = "w.php?action=post_randkey";
    public static final String PRAISEURL = "w.php?action=choujiang";
    public static final String GETCATETOPICID = "w.php?action=jiangxiang&member_phone=";
    /**
     * Passed as the result code to setResult by both exit paths.
     */
    public static final int REQUEST_INTERADRAW = 17;

    /**
     * Lowercase hex alphabet used by getFormattedText to render digest bytes.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * MESSAGE_1..MESSAGE_8 name ring positions 1..7 and 0 of the outer cells; mHandler turns them
     * into grid indices 1, 2, 5, 8, 7, 6, 3 and 0, which walks the border clockwise from the
     * top-left cell.
     */
    public static final int MESSAGE_1 = 1;
    public static final int MESSAGE_2 = 2;
    public static final int MESSAGE_3 = 3;
    public static final int MESSAGE_4 = 4;
    public static final int MESSAGE_5 = 5;
    public static final int MESSAGE_6 = 6;
    public static final int MESSAGE_7 = 7;
    public static final int MESSAGE_8 = 8;
    /**
     * Final message of a spin; its Bundle carries the landing ring position under "msg".
     */
    public static final int MESSAGE_STOP = 10;

    /**
     * Delay per step during the fast loops; the deceleration phase also resets rotateInterval back
     * to this value.
     */
    private static long INTERVAL_FAST_IN_MILLISECOND = 100;
    /**
     * Target delay that rotateInterval approaches during the slow-down and reaches on the last
     * step.
     */
    private static long INTERVAL_FINAL_IN_MILLISECOND = 900;
    private static int PRESENT_COUNT = 8;
    /**
     * Full fast laps of the eight-cell ring before deceleration starts, so 8 * 5 = 40 fast steps.
     */
    private static int FAST_ROTATION_LOOPS = 5;
    /**
     * Points charged per draw and also the minimum balance that enables the start button.
     */
    private static int SINGLE_TAKE_CREDIT = 10;

    private String mVersion = "";
    private String mUserName = "";
    private String mRecordString = "";
    /**
     * Prizes in server order. Because of the rearrangement in changeJson, server index i is also
     * ring position i, so resultIndex can be used both as a list index and as a ring position.
     */
    private ArrayList<Exam> mExamAble = new ArrayList<Exam>();
    /**
     * Nine entries in grid order, with a blank placeholder at index 4 for the centre button; the
     * adapter and mHandler read this list.
     */
    private ArrayList<Exam> mExamAble2 = new ArrayList<Exam>();

    private View arrowView;
    private View recordView;
    private DisplayImageOptions mOptions;

    public GridView gridView1;
    private GridViewAdapter myAdapter;
    /**
     * Ring position the spin must stop on. It is written by the click handler and the draw
     * callback, and read by the spin thread, hence volatile.
     */
    private volatile int resultIndex = 0;
    /**
     * Name of the last winning prize whose name lacks "学分"; a draw result with this name is
     * redirected to noPrizeIndex.
     */
    private String strBigJiang = "";

    /**
     * Index of the last server entry with jiang == false; used as the landing spot whenever no
     * usable draw result arrives.
     */
    private int noPrizeIndex = 0;
    /**
     * Ring position where the previous spin stopped; the next spin starts counting from it so the
     * highlight continues from where it rests.
     */
    private volatile int resultIndexOld = 0;
    /**
     * Set in onDestroy so that messages still posted by a running spin thread are ignored by
     * mHandler.
     */
    private volatile boolean mDestroyed = false;
    private HttpHandler mGet_zhongNum;
    private HttpHandler mGet_zhongKey;
    private HttpHandler mGet_jxHandler;

    public AutoText recordinfo_text;
    private IntegralDrawDialog mIntegralDrawDialog;

    /**
     * Key returned by the key request; Get_zhongNum hashes it into the signature and never sends
     * it directly.
     */
    public String KEY = "";
    private String mAvailable = "0";
    /**
     * Working balance: reduced by SINGLE_TAKE_CREDIT on a successful draw response, increased by
     * the landed prize's fen, and returned on exit.
     */
    private int int_Available = 0;

    public boolean IsLongPass = false;
    /**
     * While true, the centre cell hides all its buttons; set when a spin starts.
     */
    public boolean IsLongImage = false;
    /**
     * While true, the back arrow, the record link and the system back key do nothing; set when a
     * spin starts and cleared in onPause when the result dialog is dismissed.
     */
    public boolean IsLongback = false;

    /**
     * Step counter of the current spin and the current per-step delay; both are mutated by the
     * spin thread and reset when it finishes.
     */
    int number = 0;
    long rotateInterval = INTERVAL_FAST_IN_MILLISECOND;
    int time = 0;

    Bundle bundle = null;
    Message message = null;

    private AnimationController animationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_integral_draw);

        String userid = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");

        mVersion = UtilsTool.getVersion(getApplicationContext());
        mUserName = userid;

        MobclickAgent.onEvent(UtilsTool.applicationContext, "MoveIntegralActivity");

        mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        animationController = new AnimationController();

        Intent intent = getIntent();
        mAvailable = intent.getStringExtra(EX_MYSCORE);
        int_Available = Integer.valueOf(mAvailable);

        // Loading dialog stays up until either callback of Get_jiangxiang hides it.
        LoadingDialog.newInstance(this).show(true, true);
        init();

    }

    /**
     * Wires the header buttons, shows the ticker text from the cached prize file, attaches the
     * adapter (empty until changeJson fills mExamAble2), then starts the network refresh.
     */
    private void init() {
        arrowView = this.findViewById(R.id.arrowView);
        recordView = this.findViewById(R.id.recordView);

        // 返回键
        arrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!IsLongback) {
                    Intent resultIntent = new Intent();
                    // Balance is sent back as a String so the caller can read it the same way it
                    // supplied EX_MYSCORE.
                    resultIntent.putExtra(INTEGRALCOSTSCORE, int_Available + "");
                    setResult(REQUEST_INTERADRAW, resultIntent);
                    finish();
                }
            }
        });

        // 中奖纪录
        recordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!IsLongback) {
                    Intent intent = new Intent(IntegralDrawActivity.this, WinningRecordActivity.class);
                    startActivity(intent);
                }
            }
        });
        recordinfo_text = (AutoText) findViewById(R.id.recordinfo_text);
        recordinfo_text.init(getWindowManager());

        // Only the ticker text is taken from the cache; the grid is built solely from the network
        // response. With no cached file the content is "", JSONObject throws, and the method just
        // returns false.
        changeJsonOld(getRecordFromDir());
        // GridView
        gridView1 = (GridView) findViewById(R.id.gridView1);
        myAdapter = new GridViewAdapter();
        gridView1.setAdapter(myAdapter);

        Get_jiangxiang();
    }

    @Override
    protected void onStart() {
        Log.e("dddd", "--onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.e("dddd", "--onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.e("dddd", "--onResume()");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.e("dddd", "--onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("dddd", "--onDestroy()");
        // Sets the flag and clears queued messages so nothing already posted touches views after
        // destruction; the spin thread itself keeps running to the end of its loop.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e("dddd", "--onPause()");

        if (mIntegralDrawDialog != null && mIntegralDrawDialog.isShowing()) {

            mIntegralDrawDialog.dismiss();

            IsLongImage = false;
            IsLongback = false;

            // Child 4 is the centre cell. Note the id offset against ViewHolder: R.id.imageView2
            // is the start button, imageView3 is "go" and imageView4 is the insufficient-points
            // image.
            View ListItem = gridView1.getChildAt(4);
            ImageView imageView2 = (ImageView) ListItem.findViewById(R.id.imageView2);
            ImageView imageView3 = (ImageView) ListItem.findViewById(R.id.imageView3);
            ImageView imageView4 = (ImageView) ListItem.findViewById(R.id.imageView4);

            if (int_Available >= SINGLE_TAKE_CREDIT) {

                imageView2.setVisibility(View.VISIBLE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);

                imageView3.setEnabled(true);
                imageView2.setEnabled(true);

            } else {

                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.VISIBLE);

                imageView3.setEnabled(true);
                imageView2.setEnabled(true);

            }

            // Restarts the ticker that MESSAGE_STOP stopped.
            recordinfo_text.startScroll();
        }

        super.onPause();

    }

    /**
     * Downloads the prize list for the current user into jiangxiang.json in the app files
     * directory, the same file getRecordFromDir later opens via openFileInput.
     */
    public void Get_jiangxiang() {
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        mGet_jxHandler = Http.doApiDownloading("http://api.drawhost.example/wap/" + GETCATETOPICID + mUserName,
                path + "/" + "jiangxiang.json", this, new RequestCallBack<String>() {

                    public void onStart() {
                    }

                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String vString = responseInfo.result;
                        // Parse first so mExamAble2 is filled before notifyDataSetChanged redraws
                        // the grid; saving lets the next launch show the ticker text before the
                        // network answers.
                        changeJson(vString);
                        saveText(vString, path, "jiangxiang.json");
                        myAdapter.notifyDataSetChanged();
                        mGet_jxHandler.cancel(true);
                        LoadingDialog.hides();
                    }

                    // On failure the grid stays empty, because mExamAble2 is only filled by
                    // changeJson.
                    public void onFailure(HttpException error, String msg) {

                        mGet_jxHandler.cancel(true);
                        LoadingDialog.hides();

                    }
                });
    }


    /**
     * Second step of a draw, called from IntegralKey after KEY is set. It signs phone, version and
     * KEY with getKey and maps the returned prize id to a ring position.
     */
    public void Get_zhongNum() {
        String url = "member_phone=" + mUserName + "&version=" + mVersion + "&key=" + KEY;

        RequestParams params = new RequestParams();
        params.addBodyParameter("member_phone", mUserName);
        params.addBodyParameter("version", mVersion);
        params.addBodyParameter("key", getKey(url));

        mGet_zhongNum = Http.doPost("http://api.drawhost.example/wap/" + PRAISEURL, params, this, new RequestCallBack<String>() {
            public void onStart() {
            }

            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {

                String vString = responseInfo.result;

                int result = 0;
                try {

                    JSONObject jsonObject = new JSONObject(vString);
                    result = jsonObject.getInt("id");

                    // Finds the server entry with the returned id; if several match, the last one
                    // wins. If none match, resultIndex keeps the noPrizeIndex set when "go" was
                    // tapped. For example, id 12 at index 3 gives resultIndex 3 unless that entry
                    // is a winning prize named strBigJiang.
                    for (int i = 0; i < mExamAble.size(); i++) {
                        if (result == mExamAble.get(i).id) {

                            if (mExamAble.get(i).Whetherwinning) {
                                if (mExamAble.get(i).name.equals(strBigJiang)) {
                                    resultIndex = noPrizeIndex;
                                } else {
                                    resultIndex = i;
                                }
                            } else {
                                resultIndex = i;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even if parsing failed, so a 2xx response always deducts one draw's cost
                // before the wheel stops.
                IsLongPass = true;
                int_Available -= SINGLE_TAKE_CREDIT;

                mGet_zhongNum.cancel(true);

            }

            // A failed draw request lands on the no-prize cell and does not deduct points.
            public void onFailure(HttpException error, String msg) {
                mGet_zhongNum.cancel(true);
                resultIndex = noPrizeIndex;
            }
        });
    }

    // 从MD5结果中按固定位置取字符，再做两次MD5，截取后加上6位随机前缀
    public String getKey(String str) {
        // Positions in iarr are 1-based, hence the minus one; each lies within the 32-character
        // hex digest. The final key is always 32 characters: 6 random characters plus substring(6,
        // 32) of the last digest.
        String mdurl = MD5(str);
        String resturl = "";
        int[] iarr = {15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28, 32, 11, 13, 7};

        for (int i = 0; i < iarr.length; i++) {
            resturl += mdurl.charAt(iarr[i] - 1);
        }
        resturl = MD5(resturl);

        resturl = MD5(resturl);
        resturl = resturl.substring(6, 32);
        resturl = create_str() + resturl;

        return resturl;
    }

    /**
     * Produces six characters from "abcdef0123456789". nextInt(16) already gives 0..15, and the
     * modulo and +min leave it unchanged; for example 13 selects '7'.
     */
    private static String create_str() {
        String return_str = "";
        //生成位数
        int random_int = 6;
        //设置生成随机字符串的范围
        String option = "abcdef0123456789";
        int len = option.length() - 1;
        int min = 0;
        Random random;
        int num;
        for (int i = 0; i < random_int; i++) {
            random = new Random();
            num = random.nextInt(len + 1) % (len - min + 1) + min;
            return_str += option.charAt(num);
        }
        return return_str;
    }

    /**
     * Returns null for null input. The bytes come from getBytes() in the platform default charset,
     * so non-ASCII input hashes according to that charset. Digest setup errors are rethrown
     * unchecked.
     */
    public String MD5(String key) {
        if (key == null) {
            return null;
        }

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        byte[] data = md5.digest();
        return getFormattedText(data);

    }

    /**
     * Emits two hex characters per byte, high nibble first, so a 16-byte MD5 becomes 32
     * characters. The & 0x0f after the shift strips sign extension: byte 0xF3 (-13) >> 4 is -1, &
     * 0x0f gives 15, producing "f3".
     */
    private static String getFormattedText(byte[] bytes) {

        int len = bytes.length;
        StringBuilder buf = new StringBuilder(len * 2);
        for (int j = 0; j < len; j++) {
            buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        return buf.toString();
    }


    /**
     * First step of a draw. On success it stores KEY and chains Get_zhongNum. On a parse or
     * network failure no draw request is made, so the wheel stops on noPrizeIndex and no points
     * are deducted.
     */
    public void IntegralKey() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("member_phone", mUserName);
        params.addBodyParameter("version", mVersion);

        mGet_zhongKey = Http.doPost("http://api.drawhost.example/wap/" + PRAISEKEY, params, this, new RequestCallBack<String>() {
            public void onStart() {
            }

            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {

                String v = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(v);
                    KEY = jsonObject.getString("key");

                } catch (JSONException e) {
                    e.printStackTrace();
                    mGet_zhongKey.cancel();
                    return;
                }

                mGet_zhongKey.cancel();

                Get_zhongNum();

            }

            public void onFailure(HttpException error, String msg) {
                mGet_zhongKey.cancel();
            }
        });
    }


    /**
     * Updates and restarts the ticker when "string" exists. Returns true whenever the text parses
     * as JSON, even without that key.
     */
    public boolean changeJsonOld(String result) {
        boolean tag = false;
        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("string")) {
                mRecordString = jsonObject.getString("string");
                recordinfo_text.setText(mRecordString);
                recordinfo_text.init(getWindowManager());
                recordinfo_text.startScroll();
                recordinfo_text.setVisibility(View.VISIBLE);

            }
            tag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Builds mExamAble from "jianglist" and derives strBigJiang, noPrizeIndex and the nine-cell
     * mExamAble2. Returns false when the JSON is malformed.
     */
    public boolean changeJson(String result) {
        mExamAble.clear();

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("jianglist")) {
                String json = jsonObject.getString("jianglist");
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    Exam mExam = new Exam();
                    JSONObject j = jsonArray.getJSONObject(i);
                    if (j.has("id")) {
                        mExam.id = j.getInt("id");
                    }

                    if (j.has("name")) {
                        mExam.name = j.getString("name");
                    }
                    if (j.has("icon")) {
                        mExam.pic = j.getString("icon");
                    }
                    if (j.has("jiang")) {
                        mExam.Whetherwinning = j.getBoolean("jiang");
                    }

                    if (j.has("fen")) {
                        mExam.fen = j.getInt("fen");
                    }
                    // Only the first prize starts highlighted.
                    if (i == 0) {
                        mExam.colorb = true;
                    } else {
                        mExam.colorb = false;
                    }

                    if (j.has("jiang") && j.getBoolean("jiang")) {
                        if (j.has("name")) {
                            if (j.getString("name").indexOf("学分") == -1) {
                                strBigJiang = j.getString("name");
                            }
                        }
                    }

                    // getBoolean throws when "jiang" is absent, which aborts the whole parse
                    // through the JSONException handler.
                    if (!j.getBoolean("jiang")) {
                        noPrizeIndex = i;
                    }


                    mExam.notib = false;
                    mExamAble.add(mExam);
                }
            }

            // 九宫格中间的抽奖按钮占位
            Exam mExam = new Exam();
            // Placeholder for the centre cell; the adapter never reads its fields for position 4.
            mExam.id = 4;
            mExam.name = "";
            mExam.pic = "";
            mExam.fen = 0;
            mExam.colorb = false;
            mExam.Whetherwinning = false;
            mExam.notib = false;

            // 按九宫格位置重新排列奖项
            mExamAble2.add(0, mExamAble.get(0));
            // Places server indices 0..7 clockwise around the border (0,1,2 on top, 3 right, 4
            // bottom-right, 5 bottom, 6 bottom-left, 7 left), matching mHandler's ring mapping.
            // The list must hold at least eight prizes; otherwise get throws
            // IndexOutOfBoundsException, which the JSONException handler does not catch.
            mExamAble2.add(1, mExamAble.get(1));
            mExamAble2.add(2, mExamAble.get(2));
            mExamAble2.add(3, mExamAble.get(7));
            mExamAble2.add(4, mExam);
            mExamAble2.add(5, mExamAble.get(3));
            mExamAble2.add(6, mExamAble.get(6));
            mExamAble2.add(7, mExamAble.get(5));
            mExamAble2.add(8, mExamAble.get(4));

            if (jsonObject.has("string")) {
                mRecordString = jsonObject.getString("string");
                recordinfo_text.setText(mRecordString);
                recordinfo_text.init(getWindowManager());
                recordinfo_text.startScroll();
                recordinfo_text.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Creates the directory if needed and writes result as UTF-8 to path/name, replacing any
     * previous file. I/O errors are printed, not propagated.
     */
    public static void saveText(String result, String path, String name) {
        try {
            String Savepath = path + "/" + name;
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
            File dir = new File(path);
            boolean bool = dir.exists();

            dir.mkdirs();
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(new File(Savepath));
                outputStream.write(new String(result).getBytes("UTF-8"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Throwable e) {
            throw e;
        }

    }


    /**
     * Returns the cached prize JSON, or "" when the file is missing or cannot be read.
     */
    public String getRecordFromDir() {
        String content = "";
        try {
            FileInputStream ins = this.getApplicationContext().openFileInput("jiangxiang.json");
            content = SimpleHttpClient.convertStreamToString(ins);
        } catch (Exception err) {

        }
        return content;
    }

    /**
     * Balance after landing on grid cell index. For example, 50 points minus the 10 deducted by
     * the draw response gives 40, and a cell with fen 5 yields 45.
     */
    public int getScore(int index) {

        int n = int_Available;
        n += mExamAble2.get(index).fen;
        return n;
    }


    /**
     * Leaves exactly one cell highlighted (num) and clears all others; the adapter turns colorb
     * into the background drawable.
     */
    public void foList(int num) {
        for (int i = 0; i < mExamAble2.size(); i++) {
            if (i == num) {
                mExamAble2.get(i).colorb = true;
            } else {
                mExamAble2.get(i).colorb = false;
            }
        }
    }

    /**
     * One grid cell: server id, display name, icon URL, points added on landing (fen), highlight
     * flag (colorb), a flag marking that the text and image were already bound (notib), and the
     * server's jiang flag (Whetherwinning).
     */
    public class Exam {
        public int id = 0;
        public String name = "";
        public String pic = "";
        public int fen = 0;
        public boolean colorb = false;
        public boolean notib = false;
        public boolean Whetherwinning = false;
    }

    /**
     * Binds mExamAble2 to the nine cells. The centre cell hosts the start, go and
     * insufficient-points images; outer cells show prize text, icon and highlight.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mExamAble2.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only the nine grid positions are bound; any further position gets the recycled view
            // unchanged.
            if (position < 9) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = buildAnItemView();
                } else if (convertView.getTag() == null) {
                    convertView = buildAnItemView();
                }

                holder = (ViewHolder) convertView.getTag();

                if (position == 4) {

                    holder.textView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);

                    // While a spin runs, the centre shows none of its buttons; otherwise the
                    // balance decides between the start button and the insufficient-points image.
                    if (IsLongImage) {
                        holder.imageView1.setVisibility(View.GONE);
                        holder.imageView2.setVisibility(View.GONE);
                        holder.imageView3.setVisibility(View.INVISIBLE);
                    } else {
                        if (int_Available >= SINGLE_TAKE_CREDIT) {
                            holder.imageView1.setVisibility(View.VISIBLE);
                            holder.imageView2.setVisibility(View.GONE);
                            holder.imageView3.setVisibility(View.GONE);
                        } else {
                            holder.imageView1.setVisibility(View.GONE);
                            holder.imageView2.setVisibility(View.GONE);
                            holder.imageView3.setVisibility(View.VISIBLE);
                        }
                    }

                    //判断开始抽奖
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        // Locks navigation, hides the centre buttons, and presets resultIndex to
                        // the no-prize cell so that any failed request still gives a landing spot.
                        // It then starts the key/draw requests and the spin thread concurrently.
                        public void onClick(View v) {
                            IsLongback = true;
                            IsLongPass = false;
                            IsLongImage = true;

                            MobclickAgent.onEvent(UtilsTool.applicationContext, "CostLuckyDrawCount");

                            holder.imageView3.setVisibility(View.INVISIBLE);
                            holder.imageView1.setVisibility(View.GONE);
                            holder.imageView2.setVisibility(View.GONE);

                            holder.imageView2.setEnabled(false);
                            holder.imageView1.setEnabled(false);

                            resultIndex = noPrizeIndex;

                            IntegralKey();
                            //开始抽奖
                            new Thread(new Runnable() {
                                // Steps number from 0 to 40 + rewind, posting one highlight
                                // message per step. For example, with resultIndexOld 2 and
                                // resultIndex 5: steps 0..39 take 100 ms each; at step 40 rewind
                                // becomes 5-2+8 = 11, so the loop ends at 51 and (51+2) % 8 = 5. A
                                // smaller target (old 6, new 1) adds 16 instead: 1-6+16 = 11, and
                                // (51+6) % 8 = 1.
                                public void run() {

                                    int rewind = 0; // 回转数

                                    while (number <= PRESENT_COUNT * FAST_ROTATION_LOOPS + rewind) {
                                        Message message = new Message();

                                        switch ((number + resultIndexOld) % PRESENT_COUNT) {
                                            case 0:
                                                message.what = MESSAGE_8;
                                                break;
                                            case 1:
                                                message.what = MESSAGE_1;
                                                break;
                                            case 2:
                                                message.what = MESSAGE_2;
                                                break;
                                            case 3:
                                                message.what = MESSAGE_3;
                                                break;
                                            case 4:
                                                message.what = MESSAGE_4;
                                                break;
                                            case 5:
                                                message.what = MESSAGE_5;
                                                break;
                                            case 6:
                                                message.what = MESSAGE_6;
                                                break;
                                            case 7:
                                                message.what = MESSAGE_7;
                                                break;
                                            case 8:
                                                message.what = MESSAGE_8;
                                                break;
                                        }
                                        mHandler.sendMessage(message);

                                        if (number < PRESENT_COUNT * FAST_ROTATION_LOOPS) {
                                            try {
                                                Thread.sleep(INTERVAL_FAST_IN_MILLISECOND);
                                            } catch (InterruptedException e) {
                                            }
                                        } else {
                                            try {
                                                Thread.sleep(rotateInterval);
                                            } catch (InterruptedException e) {
                                            }
                                            // Recomputed every slow step because the draw response
                                            // may change resultIndex mid-deceleration. rewind
                                            // never shrinks: if the new distance is shorter than
                                            // the current one, a full extra lap of 8 is added
                                            // instead.
                                            int oneLoop;
                                            if (resultIndex >= resultIndexOld) {
                                                oneLoop = resultIndex - resultIndexOld + PRESENT_COUNT;
                                            } else {
                                                oneLoop = resultIndex - resultIndexOld + PRESENT_COUNT * 2;
                                            }
                                            if (oneLoop >= rewind) {
                                                rewind = oneLoop;
                                            } else {
                                                rewind = oneLoop + PRESENT_COUNT;
                                            }
                                            // Closes the gap to 900 ms evenly over the remaining
                                            // steps. At step 40 with rewind 11: (900-100)/12 = 66,
                                            // giving 166 ms; then (900-166)/11 = 66, giving 232
                                            // ms. The last step divides by 1 and reaches 900 ms.
                                            rotateInterval += (INTERVAL_FINAL_IN_MILLISECOND - rotateInterval)
                                                    / ((PRESENT_COUNT * FAST_ROTATION_LOOPS + rewind) - number + 1);
                                        }
                                        number++;
                                    }

                                    // Records the landing spot and resets the counter before the
                                    // one-second pause, so the next spin starts from this cell.
                                    message = new Message();
                                    message.what = MESSAGE_STOP;

                                    bundle = new Bundle();
                                    bundle.putInt("msg", resultIndex);
                                    message.setData(bundle);
                                    resultIndexOld = resultIndex;
                                    number = 0;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                    mHandler.sendMessage(message);

                                    // Cancels any request still pending so a late answer cannot
                                    // affect this spin's already-sent result.
                                    if (mGet_zhongKey != null) {
                                        mGet_zhongKey.cancel();
                                    }

                                    if (mGet_zhongNum != null) {
                                        mGet_zhongNum.cancel();
                                    }

                                    // Restores the fast delay for the next spin.
                                    rotateInterval = INTERVAL_FAST_IN_MILLISECOND;
                                }
                            }).start();

                        }
                    });

                    holder.imageView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (int_Available >= SINGLE_TAKE_CREDIT) {
                                MobclickAgent.onEvent(UtilsTool.applicationContext, "StartLuckyDrawCount");
                                animationController.slideIn(holder.imageView2, 300, 0);
                                holder.imageView2.setVisibility(View.VISIBLE);
                                IsLongPass = false;
                            } else {
                                animationController.slideIn(holder.imageView3, 300, 0);
                                holder.imageView3.setVisibility(View.VISIBLE);
                                IsLongPass = false;
                                holder.imageView1.setVisibility(View.GONE);
                            }

                        }
                    });

                } else {

                    // Outer cells show only the prize text and icon; the centre-only images are
                    // hidden.
                    holder.imageView2.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView1.setVisibility(View.GONE);
                    holder.imageView3.setVisibility(View.GONE);

                    // 没有显示过的，异步加载下图片,
                    if (!mExamAble2.get(position).notib) {
                        holder.textView.setText(mExamAble2.get(position).name);
                        // 进行异步图片加载
                        try {
                            ImageLoader.getInstance().displayImage(mExamAble2.get(position).pic,
                                    holder.imageView, mOptions);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            ImageLoader.getInstance().clearMemoryCache();
                            ImageLoader.getInstance().displayImage(mExamAble2.get(position).pic,
                                    holder.imageView, mOptions);
                        }
                        holder.textView.setText(mExamAble2.get(position).name);
                        mExamAble2.get(position).notib = true;
                    }

                    if (mExamAble2.get(position).colorb) {
                        holder.Itemlayout.setBackgroundResource(R.drawable.integralyellow_round);
                    } else {
                        holder.Itemlayout.setBackgroundResource(R.drawable.integralwrite_round);
                    }
                }

            }
            return convertView;
        }

        /**
         * Holder fields are one lower than the view ids: holder.imageView is R.id.imageView1
         * (prize icon), imageView1 the start button, imageView2 "go", imageView3 the
         * insufficient-points image.
         */
        private View buildAnItemView() {
            final ViewHolder mHolder = new ViewHolder();
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.integral_item, null);

            mHolder.Itemlayout = (RelativeLayout) view.findViewById(R.id.Itemlayout);
            mHolder.imageView = (ImageView) view.findViewById(R.id.imageView1);
            mHolder.imageView1 = (ImageView) view.findViewById(R.id.imageView2);
            mHolder.imageView2 = (ImageView) view.findViewById(R.id.imageView3);
            mHolder.imageView3 = (ImageView) view.findViewById(R.id.imageView4);
            mHolder.textView = (TextView) view.findViewById(R.id.textView1);
            view.setTag(mHolder);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
    }

    private static class ViewHolder {
        RelativeLayout Itemlayout;
        ImageView imageView, imageView1, imageView2, imageView3;
        TextView textView;
    }

    /**
     * Created on the UI thread, so the spin thread's messages are processed there and may touch
     * views.
     */
    Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            if (mDestroyed) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_1:
                    foList(1);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_2:
                    foList(2);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_3:
                    foList(5);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_4:
                    foList(8);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_5:
                    foList(7);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_6:
                    foList(6);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_7:
                    foList(3);
                    myAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_8:
                    foList(0);
                    myAdapter.notifyDataSetChanged();
                    break;
                // msgnum is the ring position, mapped to the same grid cell the step messages
                // used. The balance gains that cell's fen, and the result dialog shows its name
                // and win flag.
                case MESSAGE_STOP:
                    recordinfo_text.stopScroll();
                    new Bundle();
                    int msgnum = msg.getData().getInt("msg");

                    //判断成功还是失败
                    switch (msgnum % PRESENT_COUNT) {

                        case 0:
                            int_Available = getScore(0);
                            showThinkChangeDialog(mExamAble2.get(0).Whetherwinning, mExamAble2.get(0).name + "", int_Available);
                            break;
                        case 1:
                            int_Available = getScore(1);
                            showThinkChangeDialog(mExamAble2.get(1).Whetherwinning, mExamAble2.get(1).name + "", int_Available);
                            break;
                        case 2:
                            int_Available = getScore(2);
                            showThinkChangeDialog(mExamAble2.get(2).Whetherwinning, mExamAble2.get(2).name + "", int_Available);
                            break;
                        case 3:
                            int_Available = getScore(5);
                            showThinkChangeDialog(mExamAble2.get(5).Whetherwinning, mExamAble2.get(5).name + "", int_Available);
                            break;
                        case 4:
                            int_Available = getScore(8);
                            showThinkChangeDialog(mExamAble2.get(8).Whetherwinning, mExamAble2.get(8).name + "", int_Available);
                            break;
                        case 5:
                            int_Available = getScore(7);
                            showThinkChangeDialog(mExamAble2.get(7).Whetherwinning, mExamAble2.get(7).name + "", int_Available);
                            break;
                        case 6:
                            int_Available = getScore(6);
                            showThinkChangeDialog(mExamAble2.get(6).Whetherwinning, mExamAble2.get(6).name + "", int_Available);
                            break;
                        case 7:
                            int_Available = getScore(3);
                            showThinkChangeDialog(mExamAble2.get(3).Whetherwinning, mExamAble2.get(3).name + "", int_Available);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the result dialog, which cannot be cancelled by back, and drops any queued messages so
     * nothing repaints the grid behind it.
     */
    private void showThinkChangeDialog(boolean mxdj, String strjiang, int mint_Available) {
        mIntegralDrawDialog = new IntegralDrawDialog(
                IntegralDrawActivity.this, R.style.ThinkDialog, mxdj, strjiang, mint_Available);
        mIntegralDrawDialog.setCancelable(false);
        mIntegralDrawDialog.show();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        if (!IsLongback) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(INTEGRALCOSTSCORE, int_Available + "");
            setResult(REQUEST_INTERADRAW, resultIntent);
            finish();
        }
    }

}
