/*
 * Shows a ranking list for one group and item pair inside a paging activity. Above the list are
 * the user's own rank, total and a line of text, and a list footer shows the update time.
 * onActivityCreated restores the ids, binds views, attaches the adapter and footer, and starts one
 * download. On success the cached response is parsed into mXpphItem and the header texts, the list
 * is refreshed, the response is saved under a second name, and the shared flag
 * TopPagerActivity.isFinish3 is set before the host's StopShow. On failure only the loading state
 * ends. onDestroy cancels the request.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeFragmentPager extends Fragment {
    private View contactsLayout;
    private ListView mlistview;
    /**
     * The adapter reads mXpphItem directly, so it must be notified after every change to that
     * list.
     */
    MyAdapter adapter;
    private ProgressBar mProgress;
    private TextView mUserscore; // 我的小票数
    private TextView mUsertop; // 我的排名
    private TextView tv_String; // 话
    private TextView tv_xiangqing; // 详情
    private TextView mFinishText; // "-完-"
    private DisplayImageOptions mOptions;
    /**
     * The footer is created in onActivityCreated before the download starts, because parseJson
     * writes the update time into its text view.
     */
    private ListFootView mListFootView; // 排行榜底部信息
    private String mVersion = "";
    private Context mContext;
    public String userid;
    private String mInfoUrl = ""; // 详情界面url
    private User mUser = new User();
    /**
     * These are the rows of the ranking. parseJson clears and refills the list, and the adapter
     * reads it by position.
     */
    private ArrayList<mXpph> mXpphItem = new ArrayList<mXpph>();
    private String mGroupId = "";
    private String mItemId = "";
    /**
     * This is the single in-flight download request, kept so a new download or onDestroy can
     * cancel it.
     */
    private HttpHandler handler1;
    /**
     * This is the page opened by the detail text. It stays empty until a response carries fanurl.
     */
    private String tv_Url = "";
    private TopPagerActivity topPagerActivity;

    /**
     * The system needs this constructor to recreate the fragment. Such an instance gets its ids
     * only from the arguments read in onActivityCreated.
     */
    public ExchangeFragmentPager() {
    }

    /**
     * The ids are copied into the arguments, but the activity reference is not. onActivityCreated
     * takes the activity again from getActivity.
     */
    public ExchangeFragmentPager(TopPagerActivity topPagerActivity, String groupId, String itemId) {
        this.topPagerActivity = topPagerActivity;
        mGroupId = groupId;
        mItemId = itemId;
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("itemId", itemId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contactsLayout = inflater.inflate(R.layout.exchange_layout, container, false);
        return contactsLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 系统重建时只有参数和所在的页面还在
        if (getArguments() != null) {
            mGroupId = getArguments().getString("groupId");
            mItemId = getArguments().getString("itemId");
        }
        // The cast requires the host to be a TopPagerActivity, because both download callbacks
        // call its StopShow.
        topPagerActivity = (TopPagerActivity) getActivity();
        userid = getActivity().getSharedPreferences("userid",
                Context.MODE_PRIVATE).getString("userid", "");
        mVersion = Utils.getVersion(getActivity());
        tv_String = (TextView) getView().findViewById(R.id.tv_String);
        tv_xiangqing = (TextView) getView().findViewById(R.id.tv_xiangqing);
        tv_xiangqing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This opens whatever fanurl the last parsed response held, or an empty string
                // before any response has been parsed.
                Utils.openUrl(getActivity(), tv_Url, "", 0, "0", "",
                        "");

            }
        });
        mProgress = (ProgressBar) getView().findViewById(R.id.progress);
        mlistview = (ListView) getView().findViewById(R.id.listview);
        mUserscore = (TextView) getView().findViewById(R.id.userscore_text);
        mUsertop = (TextView) getView().findViewById(R.id.usertop_text);
        mFinishText = (TextView) getView().findViewById(R.id.finish_text);
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.trp)
                .showImageForEmptyUri(R.drawable.loaderpic)
                .showImageOnFail(R.drawable.loaderpic).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        adapter = new MyAdapter(getActivity());
        mlistview.setAdapter(adapter);
        mListFootView = new ListFootView();
        // Passing false makes the footer unselectable. The footer only shows the update time that
        // parseJson sets.
        mlistview.addFooterView(mListFootView.mListFootView, null, false);
        startAllDownload();
        mContext = getActivity().getApplicationContext();
    }

    /**
     * 启动所有的下载
     */
    private void startAllDownload() {
        // This marks the page's data as not yet loaded. Both callbacks set it back to true.
        TopPagerActivity.isFinish3 = false;
        // Cancelling any earlier request keeps a single request alive per fragment.
        if (handler1 != null) {
            handler1.cancel();
        }
        String path = getActivity().getFilesDir().getAbsolutePath();
        // The query carries the user id, both ids and the app version. The response goes to a file
        // in the app's files directory named from the ids; for example, groupId 3 and itemId 7
        // give 37xfphlistdownload.json.
        handler1 = Http
                .doApiDownloading("http://api.pharmapp.example/wap/w.php?action=bangswitch&member_phone="
                                + userid + "&groupid=" + mGroupId + "&item="
                                + mItemId + "&version=" + mVersion,
                        path + "/" + mGroupId + mItemId + "xfphlistdownload.json",
                        getActivity(), new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {

                                // The body is read back from the cache file, using the same name
                                // as the download target, rather than from responseInfo.
                                String content = Utils
                                        .getContentFromCacheFile(
                                                mGroupId + mItemId + "xfphlistdownload.json",
                                                getActivity());
                                // When the content fails the JSON check, nothing below runs. The
                                // progress bar stays shown and isFinish3 stays false.
                                if (MainActivityNew.isJson(content)) {
                                    parseJson(content);
                                    // After the data changes, the adapter is told to redraw and
                                    // the list jumps back to the first row.
                                    if (mlistview != null) {
                                        adapter.notifyDataSetChanged();
                                        mlistview.setSelection(0);
                                    }
                                    // An empty top array shows the end marker text instead of
                                    // rows.
                                    if (mXpphItem.size() == 0) {
                                        mFinishText.setVisibility(View.VISIBLE);
                                    }
                                    if (mProgress != null) {
                                        mProgress.setVisibility(View.GONE);
                                    }
                                    TopPagerActivity.isFinish3 = true;
                                    topPagerActivity.StopShow();
                                    String path = getActivity().getFilesDir()
                                            .getAbsolutePath();
                                    // The content is also saved under a name separate from the
                                    // download file; for example, the ids 3 and 7 give
                                    // 37xfphlist.json.
                                    MainActivityNew.saveText(
                                            content,
                                            path,
                                            mGroupId + mItemId
                                                    + "xfphlist.json");
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                // A failure leaves the list and header texts as they were and only
                                // ends the loading state.
                                if (mProgress != null) {
                                    mProgress.setVisibility(View.GONE);
                                }
                                TopPagerActivity.isFinish3 = true;
                                topPagerActivity.StopShow();
                            }
                        });
    }

    /**
     * 去除所有的下载
     */
    private void removeAllHttpHandler() {
        if (handler1 != null) {
            handler1.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // The pending request is cancelled before the fragment is destroyed, because the success
        // callback uses getActivity and the views.
        removeAllHttpHandler();
        super.onDestroy();
    }

    /**
     * 解析json
     */
    public void parseJson(String jsonText) {
        // Clearing first makes each call replace the rows instead of appending to them, so a
        // reload does not duplicate entries.
        mXpphItem.clear();
        JSONObject json;
        try {
            json = new JSONObject(jsonText);
            // Every key is optional. A missing key leaves the matching view or field with its
            // previous value.
            if (json.has("rank")) {
                String Rank = json.getString("rank");
                mUsertop.setText(Rank + "");
            }
            if (json.has("cash")) {
                String Total = json.getString("cash");
                mUserscore.setText(Total);
            }
            if (json.has("string")) {
                String string = json.getString("string");
                tv_String.setText(string);
            }
            if (json.has("fanurl")) {
                tv_Url = json.getString("fanurl");
            }
            if (json.has("uptime")) {
                String uptime = json.getString("uptime");
                mListFootView.mUpTimeText.setText("更新时间 " + uptime);
            }
            if (json.has("top")) {
                // Reading top with getString and parsing it again accepts either a JSON array or a
                // string holding one, because getString returns an array's JSON text.
                String array = json.getString("top");
                JSONArray membernamesArray = new JSONArray(array);
                for (int i = 0; i < membernamesArray.length(); i++) {
                    JSONObject j = membernamesArray.getJSONObject(i);
                    // A missing name, photo or count stays null, while province and score keep
                    // their defaults.
                    mXpph item = new mXpph();
                    if (j.has("name")) {
                        item.name = j.getString("name");
                    }

                    if (j.has("photo")) {
                        item.photo = UtilsTool.getFinalPicUrl(j.getString("photo"));
                    }
                    if (j.has("cashTotal")) {
                        item.count = j.getString("cashTotal");
                    }

                    if (j.has("province")) {
                        item.province = j.getString("province");
                    }
                    if (j.has("ziji")) {
                        item.ziji = j.getInt("ziji");
                    }
                    if (j.has("score")) {
                        item.score = j.getString("score");
                    }
                    mXpphItem.add(item);
                }
            }
            if (json.has("string")) {
                String string = json.getString("string");
                if (!TextUtils.isEmpty(string)) {

                }
            }
            // mInfoUrl changes only when url is present and non-empty; otherwise it keeps its last
            // value.
            if (json.has("url")) {
                String url = json.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    mInfoUrl = json.getString("url");
                }
            }
        } catch (JSONException e) {
            // A malformed response stops parsing at the failing key. Header texts and rows set
            // before that point are kept.
            e.printStackTrace();
        }
    }

    /**
     * 排行榜item类
     */
    private static class ViewHolder {
        /**
         * These are the views of one row. They are looked up once and stored as the row's tag, so
         * recycled rows skip findViewById.
         */
        TextView num; // 排名
        ImageView pic; // 头像
        TextView name; // 名字
        TextView province; // 地址
        TextView count; // 我的小票数
        ImageView leveliamge; // 级别
        View line;
    }

    /**
     * 排行榜底部类
     */
    private class ListFootView {
        public View mListFootView; // 底部实例
        public TextView mUpTimeText; // 底部更新时间text

        /**
         * 构造函数
         */
        public ListFootView() {
            mListFootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ranking_footitem, null);
            viewfinder();
        }

        /**
         * 初始化
         */
        public void viewfinder() {
            mUpTimeText = (TextView) mListFootView.findViewById(R.id.uptime_text);
        }
    }

    /**
     * 用户信息类
     */
    public class User {
        public String xppmimg; // 向往排名图片
        public String xpnum; // 向往排名
        public String name; // 名字
        public String jfpming; // 积分排名
        public String total; // 小票数
        public String jfnum; // 积分数
    }

    /**
     * 排行榜item类
     */
    public class mXpph {
        public String name; // 名字
        public String photo; // 图片
        public String count; // 小票数
        /**
         * These defaults keep getView working when a row lacks the key: province is passed to
         * replace and score to Integer.valueOf.
         */
        public String province = ""; // 地址
        public String score = "0"; // 级别
        /**
         * A value of 1 marks the current user's row. The value is 0 when the key is missing.
         */
        public int ziji; // 颜色
    }

    /**
     * 排行榜adapter类
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * 构造函数
         */
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // There is one row per parsed entry. The ListView adds the footer itself, so it is not
            // counted here.
            return mXpphItem.size();
        }

        @Override
        public Object getItem(int position) {
            // This always returns null, because getView reads rows straight from mXpphItem by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when the ListView has no view to recycle; otherwise the
            // holder is taken from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater
                        .from(getActivity().getApplicationContext()).inflate(
                                R.layout.top_item, null);
                viewHolder.num = (TextView) convertView
                        .findViewById(R.id.topnum_text);
                viewHolder.pic = (ImageView) convertView
                        .findViewById(R.id.toppic_image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name_text);
                viewHolder.province = (TextView) convertView
                        .findViewById(R.id.province_text);
                viewHolder.count = (TextView) convertView
                        .findViewById(R.id.topcount_text);
                viewHolder.leveliamge = (ImageView) convertView
                        .findViewById(R.id.level_image);
                viewHolder.line = convertView.findViewById(R.id.line_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every branch sets all four colours, so a recycled row never keeps the colours of the
            // row it last showed. The user's own row turns orange, except that the rank number
            // stays black in the top three. For example, an own row at position 4 shows rank 5
            // with all four texts orange.
            if (mXpphItem.get(position).ziji == 1) {
                if (position + 1 == 1 || position + 1 == 2 || position + 1 == 3) {
                    viewHolder.num.setTextColor(Color.parseColor("#000000"));
                    viewHolder.name.setTextColor(Color.parseColor("#ff7a05"));
                    viewHolder.count.setTextColor(Color.parseColor("#ff7a05"));
                    viewHolder.province.setTextColor(Color.parseColor("#ff7a05"));
                } else {
                    viewHolder.num.setTextColor(Color.parseColor("#ff7a05"));
                    viewHolder.name.setTextColor(Color.parseColor("#ff7a05"));
                    viewHolder.count.setTextColor(Color.parseColor("#ff7a05"));
                    viewHolder.province.setTextColor(Color.parseColor("#ff7a05"));
                }
            } else {
                viewHolder.num.setTextColor(Color.parseColor("#000000"));
                viewHolder.name.setTextColor(Color.parseColor("#000000"));
                viewHolder.count.setTextColor(Color.parseColor("#000000"));
                viewHolder.province.setTextColor(Color.parseColor("#8a8a8a"));
            }
            // Positions 0, 1 and 2 each get their own rank background, and all other positions
            // share the fourth. The number shown is position + 1.
            if (position + 1 == 1) {
                viewHolder.num.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selector_topbackground1));
                viewHolder.num.setText((position + 1) + "");
            } else if (position + 1 == 2) {
                viewHolder.num.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selector_topbackground2));
                viewHolder.num.setText((position + 1) + "");
            } else if (position + 1 == 3) {
                viewHolder.num.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selector_topbackground3));
                viewHolder.num.setText((position + 1) + "");
            } else {
                viewHolder.num.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selector_topbackground4));
                viewHolder.num.setText((position + 1) + "");
            }
            // The user's own row shows a fixed label instead of the name from the response.
            if (mXpphItem.get(position).ziji == 1) {
                viewHolder.name.setText("我");
            } else {
                viewHolder.name.setText(mXpphItem.get(position).name);
            }

            viewHolder.count.setText(mXpphItem.get(position).count);
            // The province is shown with every 省 character removed. The default empty string keeps
            // this call from failing when the key was missing.
            String str = mXpphItem.get(position).province.replace("省", "");
            viewHolder.province.setText(str);
            try {
                ImageLoader.getInstance().displayImage(
                        mXpphItem.get(position).photo, viewHolder.pic, mOptions);
            } catch (OutOfMemoryError e) {
                System.gc();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().displayImage("", viewHolder.pic, mOptions);
            }
            // A score of 1 to 5 picks a level icon, and any other number, including the default 0,
            // shows trp. A non-numeric score makes Integer.valueOf throw NumberFormatException.
            if (Integer.valueOf(mXpphItem.get(position).score).intValue() == 1) {
                viewHolder.leveliamge.setImageDrawable(getResources().getDrawable(
                        R.drawable.toplevel1));
            } else if (Integer.valueOf(mXpphItem.get(position).score).intValue() == 2) {
                viewHolder.leveliamge.setImageDrawable(getResources().getDrawable(
                        R.drawable.toplevel2));
            } else if (Integer.valueOf(mXpphItem.get(position).score).intValue() == 3) {
                viewHolder.leveliamge.setImageDrawable(getResources().getDrawable(
                        R.drawable.toplevel3));
            } else if (Integer.valueOf(mXpphItem.get(position).score).intValue() == 4) {
                viewHolder.leveliamge.setImageDrawable(getResources().getDrawable(
                        R.drawable.toplevel4));
            } else if (Integer.valueOf(mXpphItem.get(position).score).intValue() == 5) {
                viewHolder.leveliamge.setImageDrawable(getResources().getDrawable(
                        R.drawable.toplevel5));
            } else {
                viewHolder.leveliamge.setImageDrawable(getResources().getDrawable(
                        R.drawable.trp));
            }
            // The divider is hidden only on the last row, and shown again when a recycled view is
            // used at another position.
            if (position == mXpphItem.size() - 1) {
                viewHolder.line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
