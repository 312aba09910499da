/*
 * Displays a paged list of member records fetched for the user id stored in shared preferences,
 * with a header showing two summary counts and tap-to-dial on each row. onCreate first renders the
 * page-one list and summary JSON cached in app files by an earlier run, then starts two downloads:
 * startDownload fetches list pages and startGetJson fetches the summary. Both parse into shared
 * fields (mRecordList, mClerkInfo) that MyAdapter and setData read. The progress bar hides only
 * once both downloads have succeeded. Further pages load when an idle scroll reaches the last row,
 * gated by mRefresh and the page counters.
 */
package com.solrenix.newapp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActionBarActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClerkActivity extends NetworkActionBarActivity {
    private MyAdapter mAdapter;
    private String mUsername;
    private ProgressBar mRefreshBar;
    private View mArrowView;
    private RelativeLayout mNoRecordText;
    private ListView mRecordListview;
    /**
     * Gate for scroll-triggered loading: cleared just before a page request starts and set again
     * when it succeeds or fails, so scrolling cannot start a second list request while one is
     * pending.
     */
    private Boolean mRefresh = false;
    private DisplayImageOptions mOptions;
    private ClerkInfo mClerkInfo=new ClerkInfo();

    private HttpHandler mListHandler;
    private HttpHandler mInfoHandler;

    /**
     * True while more pages remain on the server; MyAdapter then reports one extra row that
     * renders as the loading footer.
     */
    private Boolean mLoadingFlag = false;
    private ArrayList<mRecord> mRecordList = new ArrayList<mRecord>();
    public static final String RECORDURL = "/w.php?action=duihuanjilu&member_phone=";
    /**
     * mTotalPage comes from the latest "totalpage" field; mNewPage is the next page to request and
     * advances only after a page is parsed. Example: with 3 total pages, after page 1 succeeds
     * mNewPage is 2, so the check 3 >= 2 allows the next scroll load.
     */
    public int mTotalPage = 0;
    public int mNewPage = 1;
    /**
     * mMark1 is set by a successful list download and mMark2 by a successful summary download; the
     * refresh bar hides only when both are set, whichever callback finishes last.
     */
    private Boolean mMark1 = false;
    private Boolean mMark2 = false;
    private HeadView mHeadItem;
    private String mVersion="";

    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID
    };

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    private static final int PHONES_NUMBER_INDEX = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the framework rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clerk);
        // Defaults to an empty string when nothing is stored; the value is passed unchanged as
        // member_phone in both request URLs.
        mUsername = getApplication()
                .getSharedPreferences("userid", Context.MODE_PRIVATE)
                .getString("userid", "");
        mVersion=Utils.getVersion(getApplicationContext());
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mRefreshBar=(ProgressBar)findViewById(R.id.refresh_bar);
        mNoRecordText = (RelativeLayout) findViewById(R.id.noclerk_text);

        mRecordListview = (ListView) findViewById(R.id.record_listview);
        mHeadItem=new HeadView();
        // The header is added before setAdapter, and because it occupies list position 0 every
        // record appears one position later in the ListView.
        mRecordListview.addHeaderView(mHeadItem.mHeadView, null, false);
        // Stays hidden until setData finds a positive count.
        mHeadItem.mHeadView.setVisibility(View.GONE);
        mArrowView = findViewById(R.id.arrowView);
        mArrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new MyAdapter(this);
        mRecordListview.setAdapter(mAdapter);

        mRecordListview.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row visible;
                // getCount here includes the header and any loading footer, so the footer coming
                // into view is what triggers it.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (mRefresh) {
                            if (mTotalPage >= mNewPage) {
                                // Clearing mRefresh before starting prevents a second idle event
                                // from issuing a duplicate request for the same page.
                                mRefresh = false;
                                mAdapter.notifyDataSetChanged();
                                startDownload();
                            }
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mRecordListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position 0 is the header view; the row after the records is the loading item
                if (position - 1 >= mRecordList.size()) {
                    return;
                }
                // Records start at list position 1, so position - 1 indexes mRecordList; taps on
                // the footer row were filtered out above.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + mRecordList.get(position - 1).member_phone));
                startActivity(intent);

            }
        });
        // Shows cached data immediately, the page-one list saved by an earlier download and the
        // last summary file, before the network requests replace them.
        String v = getLocalJsonFromDir();
        parseJson(v);
        parseInfoJson(Utils.getContentFromCacheFile("clerkInfo.json", getApplicationContext()));
        mAdapter.notifyDataSetChanged();
        setData();
        // Both requests run at once and their callbacks may arrive in either order, which is why
        // completion is tracked with mMark1 and mMark2.
        startDownload();
        startGetJson();
    }

    /**
     * Downloads the summary JSON into clerkInfo.json in the files dir and, on success, re-reads
     * that file and refreshes the header. Failure does nothing, so the cached summary stays on
     * screen and the progress bar stays visible.
     */
    private void startGetJson() {
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        mInfoHandler = Http.doApiDownloading("http://api.clerkservice.example/wap/w.php?action=get_dianyuan&version=" + mVersion+ "&member_phone=" + mUsername, path
                + "/clerkInfo.json", this, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                parseInfoJson(Utils.getContentFromCacheFile("clerkInfo.json", getApplicationContext()));
                setData();
                mMark2=true;
                if (mMark1 && mMark2){
                    mRefreshBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Requests page mNewPage and writes it to clerklistdownload<page>.json; the success callback
     * reads that file back rather than using the response body, so each page has its own file.
     */
    public void startDownload() {
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        mListHandler = Http.doApiDownloading("http://api.clerkservice.example/wap/w.php?action=get_moredianyuan&member_phone=" + mUsername+ "&page=" + mNewPage, path
                + "/clerklistdownload" + mNewPage + ".json", this, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String v = Utils.getContentFromCacheFile("clerklistdownload" + mNewPage + ".json", getApplicationContext());
                if (MainActivityNew.isJson(v)) {
                    // Page one replaces the list, dropping the entries rendered from the cache in
                    // onCreate; later pages append.
                    if (mNewPage == 1) {
                        mRecordList.clear();
                    }
                    parseJson(v);
                    if (mRecordList.size() == 0) {
                        mNoRecordText.setVisibility(View.VISIBLE);
                        mRecordListview.setVisibility(View.GONE);
                    } else {
                        mNoRecordText.setVisibility(View.GONE);
                        mRecordListview.setVisibility(View.VISIBLE);
                    }
                    // Example: totalpage 3 after loading page 2 gives 3 > 2, so the footer stays;
                    // after page 3 it is removed.
                    mLoadingFlag = mTotalPage > mNewPage;
                    mAdapter.notifyDataSetChanged();
                    String path = getApplicationContext().getFilesDir()
                            .getAbsolutePath();
                    // A copy is saved as clerklist<page>.json; getLocalJsonFromDir reads the
                    // page-one copy at the next launch.
                    MainActivityNew.saveText(v, path,"clerklist" + mNewPage + ".json");
                    // The page number advances only after a successful parse, so the next scroll
                    // asks for the following page.
                    mNewPage++;
                    mRefresh = true;
                    mMark1=true;
                    if (mMark1 && mMark2){
                        mRefreshBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // cancelHandler from the base activity is applied to mListHandler only for pages
                // after the first; mRefresh is restored either way and mNewPage is unchanged, so a
                // later scroll requests the same page again.
                if (mNewPage > 1) {
                    cancelHandler(mListHandler);
                }
                mRefresh = true;
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with the onPause call below, marking for the analytics library when this screen
        // becomes visible and hidden.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Appends every element of the "detail" array to mRecordList without clearing it, so callers
     * decide whether to clear first. Keys absent from an element leave field defaults: act 0
     * renders as inactive and member_last_time 0 renders as the today label. A JSONException,
     * including one from input that is not a JSON object, is caught and logged, and elements added
     * before the failure stay in the list.
     */
    public void parseJson(String v) {
        try {
            JSONObject json = new JSONObject(v);
            if (json.has("totalpage")) {
                // totalpage is updated only when present, so a response without it keeps the
                // previous page count.
                mTotalPage = json.getInt("totalpage");
            }
            if (json.has("detail")) {
                // getString coerces a nested array to its JSON text, so "detail" parses whether
                // the server sends an array or an array encoded as a string.
                String ticket = json.getString("detail");
                JSONArray membernamesArray = new JSONArray(ticket);
                for (int i = 0; i < membernamesArray.length(); i++) {
                    JSONObject j = membernamesArray.getJSONObject(i);
                    mRecord item = new mRecord();
                    if (j.has("act")) {
                        item.act = j.getInt("act");
                    }
                    if (j.has("name")) {
                        item.name = j.getString("name");
                    }
                    if (j.has("member_phone")) {
                        item.member_phone = j.getString("member_phone");
                        // Looks up a device contact for each phone number; any exception is logged
                        // and realname stays null, so the row falls back to the server name.
                        try {
                            item.realname=getContactNameByNumber(item.member_phone);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (j.has("member_level")){
                        item.member_level=j.getString("member_level");
                    }
                    if (j.has("store_name")) {
                        item.store_name = j.getString("store_name");
                    }
                    if (j.has("member_last_time")) {
                        item.member_last_time = j.getInt("member_last_time");
                    }
                    mRecordList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites only the summary fields present in the JSON; absent keys keep the values from the
     * previous parse, so numbers from the cached file remain until the download supplies new ones.
     */
    public void parseInfoJson(String v) {
        try {
            JSONObject json = new JSONObject(v);
            if (json.has("member_level")) {
                mClerkInfo.member_level = json.getString("member_level");
            }
            if (json.has("num")) {
                mClerkInfo.num = json.getInt("num");
            }
            if (json.has("actnum")) {
                mClerkInfo.actnum=json.getInt("actnum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The header appears when either count is positive; when both are zero or were never
        // parsed it stays hidden.
        if (mClerkInfo.num>0 || mClerkInfo.actnum>0){
            mHeadItem.mHeadView.setVisibility(View.VISIBLE);
            mHeadItem.mClerkNum.setText(""+mClerkInfo.num);
            mHeadItem.mClerkActive.setText(""+mClerkInfo.actnum);
        }else {
            mHeadItem.mHeadView.setVisibility(View.GONE);
        }
        // Same empty-state switch as in the page download callback, needed here for the cached
        // data shown at startup.
        if (mRecordList.size() == 0) {
            mNoRecordText.setVisibility(View.VISIBLE);
            mRecordListview.setVisibility(View.GONE);
        } else {
            mNoRecordText.setVisibility(View.GONE);
            mRecordListview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the page-one list saved by an earlier successful download. Any error, including the
     * file not yet existing on first launch, is swallowed and the initial value is returned, which
     * parseJson rejects without adding rows.
     */
    public String getLocalJsonFromDir() {
        String json = "";
        try {
            FileInputStream ins = getApplicationContext().openFileInput(
                    "clerklist1.json");

            String result = SimpleHttpClient.convertStreamToString(ins);
            json = result;
        } catch (Exception e) {
        }
        return json;
    }

    private class ClerkInfo{
        public int actnum;
        public String member_level;
        public int num;
    }

    private class HeadView{
        public TextView mClerkNum;
        public TextView mClerkActive;

        /**
         * Field initializers run before the constructor body, so the header layout is already
         * inflated when viewfinder looks up the two count views inside it.
         */
        public View mHeadView= LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.clerk_head_item, null);

        public HeadView(){
            viewfinder();
        }

        public void viewfinder(){
            mClerkNum=(TextView)mHeadView.findViewById(R.id.clerkNum);
            mClerkActive=(TextView)mHeadView.findViewById(R.id.clerkActive);

        }
    }

    /**
     * Holds the child views of one record row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        ImageView mLevel;
        TextView mName, mShop, mTime;
        TextView mCall;
        ImageView mStar;
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * mLoadingFlag adds one footer row after the records; for example 20 records with more
         * pages give 21 rows, and the ListView adds the header on top of that. Positions passed to
         * this adapter start at 0 for the first record.
         */
        @Override
        public int getCount() {

            return mLoadingFlag ? mRecordList.size() + 1 : mRecordList.size();
        }

        /**
         * getItem and getItemId carry no data; the item click handler indexes mRecordList directly
         * instead.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        private View buildAnItemView() {
            ViewHolder viewHolder = new ViewHolder();
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.call_item, null);
            viewHolder.mStar=(ImageView)view.findViewById(R.id.star);
            viewHolder.mLevel=(ImageView)view.findViewById(R.id.level);
            viewHolder.mName = (TextView) view.findViewById(R.id.name);
            viewHolder.mShop = (TextView) view.findViewById(R.id.shop);
            viewHolder.mTime = (TextView) view.findViewById(R.id.lasttime);
            viewHolder.mCall = (TextView) view.findViewById(R.id.call);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Positions past the records are the loading footer. Footer views carry a null tag, so
            // a recycled convertView without a tag is a footer layout and a fresh record row is
            // built instead of casting its tag.
            if (position < mRecordList.size()) {
                if (convertView == null) {
                    convertView = buildAnItemView();
                } else {
                    if (convertView.getTag() == null)
                        convertView = buildAnItemView();
                }
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                // act 1 selects the active star, the nocall background, black text and level style
                // 1; any other value, including the default 0, selects the inactive star, the call
                // selector, grey text and level style 0.
                if (mRecordList.get(position).act==1){
                    viewHolder.mStar.setImageDrawable(getResources()
                            .getDrawable(R.drawable.clerkactive));
                    viewHolder.mCall.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.nocall));
                    viewHolder.mName.setTextColor(Color.parseColor("#000000"));
                    viewHolder.mShop.setTextColor(Color.parseColor("#000000"));
                    viewHolder.mLevel.setImageDrawable(getResources()
                            .getDrawable(LevelImageUtils.getLevelDrawable(1,mRecordList.get(position).member_level)));
                }else {
                    viewHolder.mStar.setImageDrawable(getResources()
                            .getDrawable(R.drawable.clerkunactive));
                    viewHolder.mCall.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.selector_callbg));
                    viewHolder.mName.setTextColor(Color.parseColor("#8b8b8b"));
                    viewHolder.mShop.setTextColor(Color.parseColor("#8b8b8b"));
                    viewHolder.mLevel.setImageDrawable(getResources()
                            .getDrawable(LevelImageUtils.getLevelDrawable(0,mRecordList.get(position).member_level)));
                }
                // A name found in the device contacts takes priority over the server-supplied
                // name.
                if (!TextUtils.isEmpty(mRecordList.get(position).realname)){
                    viewHolder.mName.setText(mRecordList.get(position).realname);
                }else {
                    viewHolder.mName.setText(mRecordList.get(position).name);
                }
                viewHolder.mShop.setText(mRecordList.get(position).store_name);
                // member_last_time counts days: 0 shows a today label, 1 a yesterday label, and
                // larger values the number with a days-ago suffix, so 5 shows five days ago.
                if (mRecordList.get(position).member_last_time == 0){
                    viewHolder.mTime.setText("上次登录：今天");
                }else if (mRecordList.get(position).member_last_time == 1){
                    viewHolder.mTime.setText("上次登录：昨天");
                }else {
                    viewHolder.mTime.setText("上次登录："+mRecordList.get(position).member_last_time + "天前");
                }

            } else {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.loading_item, null);
                // The null tag marks this view as a footer for the recycling check above.
                convertView.setTag(null);
            }

            return convertView;
        }
    }

    /**
     * One parsed row of the list response; realname is filled locally from contacts, not from the
     * server.
     */
    public class mRecord {
        public int act;
        public String name;
        public String member_phone;
        public String store_name;
        public int member_last_time;
        public String realname;
        public String member_level;
    }

    /**
     * Queries the contacts phone-filter URI built from the number and returns the display name of
     * the first match, or an empty string when nothing matches. parseJson calls it once per record
     * that has a phone number.
     */
    public String getContactNameByNumber(String phone) {
        Uri uri = Uri
                .parse("content://com.android.contacts/data/phones/filter/"
                        + phone);
        ContentResolver cr = getApplication().getContentResolver();

        Cursor cursor = cr.query(
                uri,
                new String[] { Phone.DISPLAY_NAME },
                null, null, null);
        String name="";
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;

    }
}
