/*
 * Shows a paged, scrollable list of articles for one category, fetched from a web API as JSON and
 * cached per page in the app's files directory. When the activity is ready, any cached copy of
 * page 1 is shown at once and a network request for page 1 follows. Each successful response is
 * saved, parsed into mMessages and shown, and mNewPage then moves forward. Scrolling to the end
 * asks for the next page while mRefresh allows it. A click opens the article, and its returned
 * result lowers that row's point, marks it read, and feeds the host's points listener.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class Disease2FragmentPager extends Fragment {

    /**
     * Sent as the version parameter of every list request. It is filled from Utils.getVersion in
     * onActivityCreated.
     */
    public String mVersion = "";
    /**
     * Read from the "userid" SharedPreferences file and sent as member_phone. It is an empty
     * string when nothing is stored.
     */
    private String mUserName = "";

    private View contactsLayout;

    private PullToRefreshListView mlistview;

    private Context mContext;

    private RelativeLayout zanwu;

    /**
     * When true, the adapter reports one extra row past the articles, which getView draws as a
     * loading_item. It is set after each parsed page from totalpage compared with the current
     * page.
     */
    private Boolean mLoadingFlag = false;

    private HttpHandler handler1;

    private DisplayImageOptions mOptions;

    public String mGroupId = "";

    public String mJson = "";

    /**
     * Copied from the response's "totalpage" field. It stays 0 until a page with that field is
     * parsed, and is kept unchanged when a page lacks it.
     */
    public int mTotalPage = 0;

    public int mNewCount = 0;

    /**
     * The 1-based page that the next download and parse work on. It starts at 1 and is raised only
     * after a page parses, so it always names the page still to fetch.
     */
    public int mNewPage = 1;

    private String mCat = "";

    /**
     * Gate for scroll-driven paging. When false, onScroll starts no request; a finished or failed
     * download sets it true again.
     */
    private Boolean mRefresh = true;

    /**
     * Rows in display order, with page 1 first. Because of this order, an index into a page-1 row
     * is also its index in the cached page-1 file.
     */
    private ArrayList<mMessage> mMessages = new ArrayList<mMessage>();

    private MyAdapter adapter;
    private DisplayImageOptions mOptions1;

    private FooterView mFooterItem;

    private View mActiveItem;

    /**
     * The url of the last clicked row. comparisonOfData uses it to find that row again when the
     * article screen returns.
     */
    private String mClickedUrl = "";

    /**
     * The list index of the last clicked row, already shifted down by one from the ListView
     * position. It is only a hint for where to start the search.
     */
    private int mClickedPosition = 0;

    public String userid;
    OnPoints2ChangedListening mOnPoints2ChangedListening = null;

    /**
     * Stores cat both in the field and in the arguments Bundle. A fragment that the system
     * recreates through its no-argument constructor gets only the Bundle back, which is why
     * onActivityCreated reads cat from there again.
     */
    public static Disease2FragmentPager getInstance(String cat) {
        Disease2FragmentPager fragment = new Disease2FragmentPager();
        fragment.mCat = cat;
        Bundle args = new Bundle();
        args.putString("cat", cat);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(android.view.LayoutInflater inflater,
                             android.view.ViewGroup container,
                             android.os.Bundle savedInstanceState) {

        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        contactsLayout = inflater.inflate(R.layout.disease_pager2, container,
                false);
        return contactsLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-reads cat from the arguments so that a fragment restored by the system still builds
        // the right URLs and cache file names.
        if (getArguments() != null) {
            mCat = getArguments().getString("cat");
        }
        SharedPreferences userinfo = getActivity().getSharedPreferences(
                "userid", Context.MODE_PRIVATE);
        mContext = getActivity().getApplicationContext();
        mUserName = userinfo.getString("userid", "");
        mVersion = Utils.getVersion((DiseaseActivity) getActivity());

        mlistview = (PullToRefreshListView) getView().findViewById(
                R.id.mian_list);
        // Pull gestures are turned off. New pages come only from scrolling to the end, through the
        // listener set below.
        mlistview.setMode(PullToRefreshBase.Mode.DISABLED);
        // Image options for the article_item_1 and article_item_2 rows, with loader96 as every
        // placeholder. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which
        // halves bitmap memory. Both memory and disk caching are on.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loader96)

                .showImageOnLoading(R.drawable.loader96)
                .showImageForEmptyUri(R.drawable.loader96)
                .showImageOnFail(R.drawable.loader96)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)

                .build();
        // The same settings with learnloader as the placeholder, used only for the picture-only
        // article_item_4 rows.
        mOptions1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.learnloader)

                .showImageOnLoading(R.drawable.learnloader)
                .showImageForEmptyUri(R.drawable.learnloader)
                .showImageOnFail(R.drawable.learnloader)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)

                .build();

        zanwu = (RelativeLayout) getView().findViewById(R.id.zanwu);


        // Removes the footer view of an earlier FooterView if this method runs again on the same
        // instance, before a fresh one is built.
        if (mFooterItem != null) {
            mlistview.getRefreshableView().removeFooterView(
                    mFooterItem.mFooterView);
        }
        mFooterItem = new FooterView();
        adapter = new MyAdapter(getActivity());
        mlistview.setAdapter(adapter);
        mlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            // Fires on every scroll step. It acts only when the last visible position is the
            // adapter's last item. For example, before any page is parsed, mTotalPage is 0 and
            // mNewPage is 1, so 0 < 1 only hides the footer and no request starts.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (mRefresh == true) {
                        // Example with totalpage 3: after pages 1, 2 and 3 have parsed, mNewPage
                        // is 4, and 3 < 4 means there is nothing left to fetch.
                        if (mTotalPage < mNewPage) {
                            mFooterItem.mFooterView.setVisibility(View.GONE);

                        } else {
                            // Cleared before the request and set back when it ends (a parsed page
                            // or a failure), so further onScroll calls don't start another one.
                            mRefresh = false;
                            startAllDownload();
                        }
                    }
                }

            }
        });
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The ListView position is one higher than the mMessages index. Positions at or
                // past the list size belong to the trailing loading row and are ignored.
                if (position - 1 >= mMessages.size()) {
                    return;
                }
                mClickedPosition = position - 1;
                ImageView red = (ImageView) view.findViewById(R.id.red);

                // Hides the row's red indicator at once, before the article opens, so the row
                // looks read without waiting for a reload.
                red.setVisibility(View.GONE);
                String page = mMessages.get(mClickedPosition).page;

                mClickedUrl = mMessages.get(position - 1).url;
                // Only page-1 rows are written back to the cache file. That is the only page read
                // from cache at startup, and its row indices match the file's entries.
                if (page.equals("1")) {
                    Utils.updateFractionOfArticleInCachedFile(mCat
                            + "articledownload" + "1" + ".json", mClickedPosition,
                            (DiseaseActivity) getActivity());
                }
                // Opens the article through Utils with this fragment as the caller, passing 0
                // along with the url, title and picture. onActivityResult below acts only on
                // request code 0.
                Utils.openUrlResult(
                        Disease2FragmentPager.this,
                        mMessages.get(position - 1).url,
                        ((DiseaseActivity) getActivity()).mTitleString,
                        0, "0", mMessages.get(position - 1).title, mMessages.get(position - 1).pic);
            }
        });

        // Shows the cached copy of the current page, page 1 on a fresh fragment, before the
        // network answers. The download started next saves over this file and replaces these rows.
        if (!TextUtils.isEmpty(
                UtilsTool.getContentFromCacheFile(mCat + "articledownload" + mNewPage + ".json",
                (DiseaseActivity) getActivity()))) {
            parseJson(UtilsTool.getContentFromCacheFile(mCat + "articledownload" + mNewPage + ".json",
                    getActivity()));
            adapter.notifyDataSetChanged();

        }
        startAllDownload();
    }

    /**
     * Downloads page mNewPage of category mCat and saves it to the files directory under the name
     * that getContentFromCacheFile reads. Any request still pending is cancelled first, so only
     * one is in flight. For example, cat "abc" on page 2 uses the file "abcarticledownload2.json".
     */
    private void startAllDownload() {
        if (handler1 != null) {
            handler1.cancel();
        }
        String path1 = ((DiseaseActivity) getActivity()).getFilesDir()
                .getAbsolutePath();
        handler1 = Http.doApiDownloading(
                "http://api.community.example/wap/w.php?action=articleyllist&cat="
                        + mCat + "&cat1=" + 184 + "&page=" + mNewPage
                        + "&version=" + mVersion + "&member_phone=" + mUserName,
                path1 + "/" + mCat + "articledownload" + mNewPage + ".json",
                (DiseaseActivity) getActivity(), new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> jsonTxt) {

                        // A response that fails isJson is neither saved nor parsed, and the
                        // activity flags at the end of this block are not set.
                        if (MainActivityNew.isJson(jsonTxt.result)) {
                            // On page 1 the rows shown from cache are dropped, so the fresh page
                            // replaces them instead of being added after them.
                            if (mNewPage == 1) {
                                mMessages.clear();

                            }
                            String path1 = getActivity().getFilesDir()
                                    .getAbsolutePath();
                            // The raw text is saved before it is parsed, so the next start can
                            // show it from cache.
                            MainActivityNew.saveText(jsonTxt.result, path1, mCat
                                    + "articledownload"
                                    + mNewPage
                                    + ".json");
                            if (parseJson(jsonTxt.result) == true) {

                                // With totalpage 3: page 1 gives 3 > 1, so the loading row is
                                // shown; page 3 gives 3 > 3 false, so the loading row goes away.
                                if (mTotalPage > mNewPage) {
                                    mLoadingFlag = true;

                                } else {
                                    mLoadingFlag = false;

                                }
                                adapter.notifyDataSetChanged();
                                mRefresh = true;
                                // Advanced only after a page has parsed, so a page that fails to
                                // parse is requested again on the next call.
                                mNewPage++;
                                // An empty list swaps the ListView for the zanwu layout, and any
                                // rows swap them back.
                                if (mMessages.size() == 0) {
                                    mlistview.setVisibility(View.GONE);
                                    zanwu.setVisibility(View.VISIBLE);

                                } else {
                                    mlistview.setVisibility(View.VISIBLE);
                                    zanwu.setVisibility(View.GONE);

                                }

                            }
                            (((DiseaseActivity) getActivity())).isFinish2 = true;

                            (((DiseaseActivity) getActivity())).StopShow();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Re-opens the gate so that the next scroll to the end retries the same
                        // page, because mNewPage was not advanced.
                        mRefresh = true;
                        (((DiseaseActivity) getActivity())).isFinish2 = true;
                        (((DiseaseActivity) getActivity())).StopShow();
                    }
                });

    }

    /**
     * Cancels the one tracked request, if there is one.
     */
    private void removeAllHttpHandler() {
        if (handler1 != null) {
            handler1.cancel();
        }

    }

    @Override
    public void onDestroy() {
        // Stops the pending request before the fragment goes away, because its callbacks reach
        // into getActivity().
        removeAllHttpHandler();
        super.onDestroy();
    }

    /**
     * Appends one mMessage per entry of "detail" to mMessages and returns true, or false on any
     * JSONException. Rows added before the exception stay in the list. On page 1 the list is
     * cleared first, so parsing the cache and then the network copy does not duplicate rows.
     */
    public boolean parseJson(String json) {
        if (mNewPage == 1) {
            mMessages.clear();

        }
        try {

            JSONObject jobj = new JSONObject(json);
            // A response without "totalpage" keeps the previous total. Before any such page it
            // stays 0, which makes onScroll treat the list as complete.
            if (jobj.has("totalpage")) {

                mTotalPage = jobj.getInt("totalpage");
            }

            if (jobj.has("detail")) {
                // getString returns the text of the value even when it is already an array.
                // Re-parsing that text therefore accepts "detail" either as a JSON array or as a
                // string holding one.
                String detail = jobj.getString("detail");
                JSONArray datas = new JSONArray(detail);
                for (int j = 0; j < datas.length(); j++) {

                    JSONObject jObj = datas.getJSONObject(j);

                    mMessage msg = new mMessage();
                    // Each field is copied only if present; absent keys keep the defaults declared
                    // in mMessage.
                    if (jObj.has("people"))
                        msg.people = jObj.getString("people");

                    if (jObj.has("limittime"))
                        msg.limittime = jObj.getString("limittime");

                    if (jObj.has("title"))
                        msg.title = jObj.getString("title");

                    if (jObj.has("zhiding"))
                        msg.zhiding = jObj.getString("zhiding");

                    if (jObj.has("only_pic"))
                        msg.only_pic = jObj.getString("only_pic");

                    if (jObj.has("url2"))
                        msg.url2 = jObj.getString("url2");

                    if (jObj.has("content_level"))
                        msg.content_level = jObj.getString("content_level");

                    if (jObj.has("description"))
                        msg.description = jObj.getString("description");

                    // The url is built by Utils.getFinalUrl from the whole entry object, not only
                    // from its "url" string.
                    if (jObj.has("url"))
                        msg.url = Utils.getFinalUrl(jObj, (DiseaseActivity) getActivity());

                    if (jObj.has("pic"))
                        msg.pic = UtilsTool.getFinalPicUrl(jObj.getString("pic"));

                    if (jObj.has("fraction"))
                        msg.fraction = jObj.getString("fraction");

                    // getInt throws JSONException for a value that is not a number, which ends
                    // parsing with false.
                    if (jObj.has("point"))
                        msg.point = jObj.getInt("point");

                    if (jObj.has("show_time"))
                        msg.show_time = jObj.getString("show_time");
                    if (jObj.has("time"))
                        msg.time = jObj.getString("time");
                    // Tags each row with the page it came from, so clicks and results can tell
                    // which rows belong to the cached page-1 file.
                    msg.page = mNewPage + "";


                    mMessages.add(msg);

                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * View holder for article_item_1 rows. Its class doubles as the tag getView checks before
     * reusing a recycled row.
     */
    private class ArticleView1 {
        public View mArticleView1;
        public ImageView mArticle1Pic;
        public String mUrl;
        public TextView mArticle1Title;
        public TextView mArticle1Subtitle;
        public ImageView mArticle1Top;
        public ImageView mArticle1Red;
        View view1, view2;
        public TextView mArticle1RedText;
    }

    /**
     * View holder for article_item_2 rows, the image layout without a time line.
     */
    private class ArticleView2 {
        public View mArticleView2;
        public ImageView mArticle2Pic;
        public String mUrl;
        public TextView mArticle2Title;
        public ImageView mArticle2Top;
        public ImageView mArticle2Red;
        public TextView mArticle2RedText;
        View view1, view2;
    }

    /**
     * View holder for article_item_3 rows, the text layout with a time line and no picture.
     */
    private class ArticleView3 {
        public View mArticleView3;
        public String mUrl;
        public TextView mArticle3Title;
        public TextView mArticle3Time;
        public ImageView mArticle3Top;
        public ImageView mArticle3Red;
        public TextView mArticle3RedText;
        View view1, view2;
    }

    /**
     * View holder for article_item_4 rows, which show only a picture.
     */
    private class ArticleView4 {
        public View mArticleView4;
        public ImageView mArticle4Pic;
        public String mUrl;
        public ImageView mArticle4Red;
        public TextView mArticle4RedText;
        View view1, view2;
    }

    /**
     * View holder for article_item_5 rows, which show a title with no picture and no time.
     */
    private class ArticleView5 {
        public View mArticleView5;
        public String mUrl;
        public TextView mArticle5Title;
        public ImageView mArticle5Top;
        public ImageView mArticle5Red;
        public TextView mArticle5RedText;
        View view1, view2;
    }


    /**
     * One parsed article row, with string defaults for any missing key. The default fraction "1"
     * keeps the red view hidden. A point of 0 keeps red_text hidden. page holds the page number as
     * text, such as "1".
     */
    public class mMessage {
        public String people = "";
        public String limittime = "";
        public String title = "";
        public String zhiding = "";
        public String only_pic = "";
        public String url2 = "";
        public String content_level = "";
        public String description = "";
        public String url = "";
        public String pic = "";
        public String fraction = "1";
        public int point = 0;
        public String show_time = "";
        public String time = "";
        public String page = "";
    }

    /**
     * Inflates a loading_item view. It has to be built while the fragment is attached, because it
     * inflates from getActivity().
     */
    private class FooterView {
        public View mFooterView;

        public FooterView() {
            mFooterView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.loading_item, null);
        }
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Example: 20 rows with mLoadingFlag true gives 21, and position 20 becomes the
            // loading row drawn by getView.
            return mLoadingFlag ? (mMessages.size() + 1) : mMessages.size();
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
         * Chooses one of five row layouts from the mMessage fields. only_pic "1" gives item 4.
         * Otherwise, a pic other than "0" gives item 1 when show_time is "1" and item 2 when it is
         * not. A pic equal to "0" gives item 3 when show_time is "1" and item 5 when it is not. A
         * missing pic stays "", which is not "0", so it takes an image layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleView1 Article1View;
            ArticleView2 Article2View;
            ArticleView3 Article3View;
            ArticleView4 Article4View;
            ArticleView5 Article5View;

            if (position < mMessages.size()) {

                if (mMessages.get(position).only_pic.equals("1")) {
                    // The adapter reports a single view type, so a recycled view may belong to any
                    // of the five layouts. It is reused only when its tag is exactly this holder
                    // class; otherwise a new row is inflated.
                    if (convertView == null || convertView.getTag() == null
                            || convertView.getTag().getClass() != ArticleView4.class) {
                        Article4View = new ArticleView4();

                        convertView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.article_item_4, null);
                        Article4View.mArticle4Pic = (ImageView) convertView
                                .findViewById(R.id.pic);

                        Article4View.mArticle4Red = (ImageView) convertView
                                .findViewById(R.id.red);
                        Article4View.mArticle4RedText = (TextView) convertView
                                .findViewById(R.id.red_text);
                        Article4View.view1 = convertView
                                .findViewById(R.id.view1);

                        Article4View.view2 = convertView
                                .findViewById(R.id.view2);
                        convertView.setTag(Article4View);
                    } else {
                        Article4View = (ArticleView4) convertView.getTag();
                    }

                    try {
                        ImageLoader.getInstance().displayImage(
                                mMessages.get(position).pic,
                                Article4View.mArticle4Pic, mOptions1);
                    } catch (java.lang.OutOfMemoryError e) {
                        // On OutOfMemoryError, the memory cache is freed. An empty URI
                        // is then displayed, which shows the showImageForEmptyUri placeholder.
                        System.gc();
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().displayImage(
                                "",
                                Article4View.mArticle4Pic, mOptions1);

                    }
                    // fraction "0" shows the red view. A click or a returned result sets it to
                    // "1", which hides it.
                    if (mMessages.get(position).fraction.equals("0")) {
                        Article4View.mArticle4Red.setVisibility(View.VISIBLE);

                    } else {
                        Article4View.mArticle4Red.setVisibility(View.INVISIBLE);
                    }
                    // A nonzero point shows red_text as "+point", for example "+5". A point of 0
                    // hides it but keeps its space.
                    if (mMessages.get(position).point == 0) {
                        Article4View.mArticle4RedText
                                .setVisibility(View.INVISIBLE);
                    } else {
                        Article4View.mArticle4RedText
                                .setVisibility(View.VISIBLE);
                        Article4View.mArticle4RedText.setText("+"
                                + mMessages.get(position).point);
                    }
                    // The last article row shows view2 instead of view1, and every other row shows
                    // view1. Both are set each time because recycled rows keep their old
                    // visibility.
                    if (position == mMessages.size() - 1) {
                        Article4View.view1.setVisibility(View.GONE);
                        Article4View.view2.setVisibility(View.VISIBLE);
                    } else {
                        Article4View.view1.setVisibility(View.VISIBLE);
                        Article4View.view2.setVisibility(View.GONE);
                    }

                } else
                {
                    if (!mMessages.get(position).pic.equals("0")) {
                        if (mMessages.get(position).show_time.equals("1")) {

                            if (convertView == null
                                    || convertView.getTag() == null
                                    || convertView.getTag().getClass() != ArticleView1.class) {
                                Article1View = new ArticleView1();

                                convertView = LayoutInflater
                                        .from(getActivity()).inflate(
                                        R.layout.article_item_1, null);
                                Article1View.mArticle1Pic = (ImageView) convertView
                                        .findViewById(R.id.pic);
                                Article1View.mArticle1Title = (TextView) convertView
                                        .findViewById(R.id.title);
                                Article1View.mArticle1Subtitle = (TextView) convertView
                                        .findViewById(R.id.subtitle);

                                Article1View.mArticle1Top = (ImageView) convertView
                                        .findViewById(R.id.topimage);
                                Article1View.mArticle1Red = (ImageView) convertView
                                        .findViewById(R.id.red);
                                Article1View.mArticle1RedText = (TextView) convertView
                                        .findViewById(R.id.red_text);
                                Article1View.view1 = convertView
                                        .findViewById(R.id.view1);

                                Article1View.view2 = convertView
                                        .findViewById(R.id.view2);
                                convertView.setTag(Article1View);

                            } else {
                                Article1View = (ArticleView1) convertView
                                        .getTag();
                            }

                            Article1View.mArticle1Title
                                    .setText(mMessages.get(position).title.trim());
                            Article1View.mArticle1Subtitle
                                    .setText(mMessages.get(position).time);


                            try {
                                ImageLoader.getInstance().displayImage(
                                        mMessages.get(position).pic,
                                        Article1View.mArticle1Pic, mOptions);
                            } catch (java.lang.OutOfMemoryError e) {
                                System.gc();
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().displayImage(
                                        "",
                                        Article1View.mArticle1Pic, mOptions);

                            }
                            // zhiding "1" shows the top image. Here and in item 3 it is made
                            // INVISIBLE when off, keeping its space, while items 2 and 5 use GONE.
                            if (mMessages.get(position).zhiding.equals("1")) {
                                Article1View.mArticle1Top
                                        .setVisibility(View.VISIBLE);

                            } else {
                                Article1View.mArticle1Top
                                        .setVisibility(View.INVISIBLE);
                            }
                            if (mMessages.get(position).fraction.equals("0")) {
                                Article1View.mArticle1Red
                                        .setVisibility(View.VISIBLE);

                            } else {
                                Article1View.mArticle1Red
                                        .setVisibility(View.INVISIBLE);
                            }
                            if (mMessages.get(position).point == 0) {
                                Article1View.mArticle1RedText
                                        .setVisibility(View.INVISIBLE);
                            } else {
                                Article1View.mArticle1RedText
                                        .setVisibility(View.VISIBLE);
                                Article1View.mArticle1RedText.setText("+"
                                        + mMessages.get(position).point);
                            }
                            if (position == mMessages.size() - 1) {
                                Article1View.view1.setVisibility(View.GONE);
                                Article1View.view2.setVisibility(View.VISIBLE);
                            } else {
                                Article1View.view1.setVisibility(View.VISIBLE);
                                Article1View.view2.setVisibility(View.GONE);
                            }
                        } else {

                            if (convertView == null
                                    || convertView.getTag() == null
                                    || convertView.getTag().getClass() != ArticleView2.class) {
                                Article2View = new ArticleView2();

                                convertView = LayoutInflater
                                        .from(getActivity()).inflate(
                                        R.layout.article_item_2, null);
                                Article2View.mArticle2Pic = (ImageView) convertView
                                        .findViewById(R.id.pic);
                                Article2View.mArticle2Title = (TextView) convertView
                                        .findViewById(R.id.title);
                                Article2View.mArticle2Top = (ImageView) convertView
                                        .findViewById(R.id.topimage);

                                Article2View.mArticle2Red = (ImageView) convertView
                                        .findViewById(R.id.red);
                                Article2View.mArticle2RedText = (TextView) convertView
                                        .findViewById(R.id.red_text);
                                Article2View.view1 = convertView
                                        .findViewById(R.id.view1);

                                Article2View.view2 = convertView
                                        .findViewById(R.id.view2);
                                convertView.setTag(Article2View);
                            } else {
                                Article2View = (ArticleView2) convertView
                                        .getTag();
                            }
                            Article2View.mArticle2Title
                                    .setText(mMessages.get(position).title.trim());

                            try {
                                ImageLoader.getInstance().displayImage(
                                        mMessages.get(position).pic,
                                        Article2View.mArticle2Pic, mOptions);
                            } catch (java.lang.OutOfMemoryError e) {
                                System.gc();
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().displayImage(
                                        "",
                                        Article2View.mArticle2Pic, mOptions);

                            }
                            if (mMessages.get(position).zhiding.equals("1")) {
                                Article2View.mArticle2Top
                                        .setVisibility(View.VISIBLE);

                            } else {
                                // GONE removes the top image from layout, so the title in this row
                                // can take its space.
                                Article2View.mArticle2Top
                                        .setVisibility(View.GONE);
                            }
                            if (mMessages.get(position).fraction.equals("0")) {
                                Article2View.mArticle2Red
                                        .setVisibility(View.VISIBLE);

                            } else {
                                Article2View.mArticle2Red
                                        .setVisibility(View.INVISIBLE);
                            }
                            if (mMessages.get(position).point == 0) {
                                Article2View.mArticle2RedText
                                        .setVisibility(View.INVISIBLE);
                            } else {
                                Article2View.mArticle2RedText
                                        .setVisibility(View.VISIBLE);
                                Article2View.mArticle2RedText.setText("+"
                                        + mMessages.get(position).point);
                            }
                            if (position == mMessages.size() - 1) {
                                Article2View.view1.setVisibility(View.GONE);
                                Article2View.view2.setVisibility(View.VISIBLE);
                            } else {
                                Article2View.view1.setVisibility(View.VISIBLE);
                                Article2View.view2.setVisibility(View.GONE);
                            }

                        }

                    } else if (mMessages.get(position).show_time.equals("1")) {

                        if (convertView == null || convertView.getTag() == null
                                || convertView.getTag().getClass() != ArticleView3.class) {
                            Article3View = new ArticleView3();

                            convertView = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.article_item_3, null);

                            Article3View.mArticle3Title = (TextView) convertView
                                    .findViewById(R.id.title);
                            Article3View.mArticle3Time = (TextView) convertView
                                    .findViewById(R.id.subtitle);

                            Article3View.mArticle3Top = (ImageView) convertView
                                    .findViewById(R.id.topimage);
                            Article3View.mArticle3Red = (ImageView) convertView
                                    .findViewById(R.id.red);
                            Article3View.mArticle3RedText = (TextView) convertView
                                    .findViewById(R.id.red_text);
                            Article3View.view1 = convertView
                                    .findViewById(R.id.view1);

                            Article3View.view2 = convertView
                                    .findViewById(R.id.view2);
                            convertView.setTag(Article3View);

                        } else {
                            Article3View = (ArticleView3) convertView.getTag();
                        }

                        Article3View.mArticle3Title
                                .setText(mMessages.get(position).title.trim());
                        Article3View.mArticle3Time
                                .setText(mMessages.get(position).time);

                        if (mMessages.get(position).zhiding.equals("1")) {
                            Article3View.mArticle3Top
                                    .setVisibility(View.VISIBLE);

                        } else {
                            Article3View.mArticle3Top.setVisibility(View.INVISIBLE);
                        }
                        if (mMessages.get(position).fraction.equals("0")) {
                            Article3View.mArticle3Red
                                    .setVisibility(View.VISIBLE);

                        } else {
                            Article3View.mArticle3Red
                                    .setVisibility(View.INVISIBLE);
                        }
                        if (mMessages.get(position).point == 0) {
                            Article3View.mArticle3RedText
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            Article3View.mArticle3RedText
                                    .setVisibility(View.VISIBLE);
                            Article3View.mArticle3RedText.setText("+"
                                    + mMessages.get(position).point);
                        }
                        if (position == mMessages.size() - 1) {
                            Article3View.view1.setVisibility(View.GONE);
                            Article3View.view2.setVisibility(View.VISIBLE);
                        } else {
                            Article3View.view1.setVisibility(View.VISIBLE);
                            Article3View.view2.setVisibility(View.GONE);
                        }


                    } else {

                        if (convertView == null || convertView.getTag() == null
                                || convertView.getTag().getClass() != ArticleView5.class) {
                            Article5View = new ArticleView5();

                            convertView = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.article_item_5, null);
                            Article5View.mArticle5Red = (ImageView) convertView
                                    .findViewById(R.id.red);
                            Article5View.mArticle5RedText = (TextView) convertView
                                    .findViewById(R.id.red_text);
                            Article5View.mArticle5Title = (TextView) convertView
                                    .findViewById(R.id.title);
                            Article5View.mArticle5Top = (ImageView) convertView
                                    .findViewById(R.id.topimage);
                            Article5View.view1 = convertView.findViewById(R.id.view1);
                            Article5View.view2 = convertView.findViewById(R.id.view2);
                            convertView.setTag(Article5View);
                        } else {
                            Article5View = (ArticleView5) convertView.getTag();
                        }
                        Article5View.mArticle5Title.setText(mMessages.get(position).title
                                .trim());
                        if (mMessages.get(position).zhiding.equals("1")) {
                            Article5View.mArticle5Top.setVisibility(View.VISIBLE);

                        } else {
                            Article5View.mArticle5Top.setVisibility(View.GONE);
                        }
                        if (mMessages.get(position).fraction.equals("0")) {
                            Article5View.mArticle5Red
                                    .setVisibility(View.VISIBLE);

                        } else {
                            Article5View.mArticle5Red
                                    .setVisibility(View.INVISIBLE);
                        }
                        if (mMessages.get(position).point == 0) {
                            Article5View.mArticle5RedText
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            Article5View.mArticle5RedText
                                    .setVisibility(View.VISIBLE);
                            Article5View.mArticle5RedText.setText("+"
                                    + mMessages.get(position).point);
                        }
                        if (position == mMessages.size() - 1) {
                            Article5View.view1.setVisibility(View.GONE);
                            Article5View.view2.setVisibility(View.VISIBLE);
                        } else {
                            Article5View.view1.setVisibility(View.VISIBLE);
                            Article5View.view2.setVisibility(View.GONE);
                        }

                    }

                }

            } else {
                // The trailing loading row is inflated fresh every time. Its tag is cleared so
                // that no holder check ever reuses it as an article row.
                convertView = LayoutInflater.from(
                        (DiseaseActivity) getActivity()).inflate(
                        R.layout.loading_item, null);
                convertView.setTag(null);

            }
            return convertView;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int points, Intent data) {
        // The result code is treated as a point amount. The host listener gets it first, and then
        // the clicked row is found and updated.
        if (requestCode == 0) {
            if (mOnPoints2ChangedListening != null) {
                mOnPoints2ChangedListening.Points2ChangedListening(points);

            }
            int p = comparisonOfData();
            if (p != -1) {
                // Example: a row with point 5 and a result of 5 becomes 0, so red_text is hidden
                // on the next draw. Setting fraction to "1" hides the red view as well.
                int newPoint = mMessages.get(p).point - points;
                mMessages.get(p).point = newPoint;
                mMessages.get(p).fraction = "1";
                adapter.notifyDataSetChanged();
                String rowPage = mMessages.get(p).page;
                // As with clicks, only page-1 rows are written to the cache file, at index p,
                // which matches the file's entry order for page 1.
                if (rowPage.equals("1")) {
                    Utils.updatePointOfArticleInCachedFile(newPoint, mCat
                            + "articledownload" + "1" + ".json", p,
                            (DiseaseActivity) getActivity());
                }
                if (rowPage.equals("1")) {
                    Utils.updateFractionOfArticleInCachedFile(mCat
                            + "articledownload" + "1" + ".json", p,
                            (DiseaseActivity) getActivity());
                }
            }

        }
    }

    // Finds the index of the clicked article, searching around the clicked position.
    public int comparisonOfData() {
        // Returns the first index whose url equals mClickedUrl, or -1 if none matches.
        int p = -1;
        // If the list is now shorter than the stored position, the position tells nothing, so the
        // whole list is scanned.
        if (mMessages.size() < mClickedPosition) {
            for (int i = 0; i < mMessages.size(); i++) {
                if (mMessages.get(i).url.equals(mClickedUrl)) {
                    p = i;
                    break;
                } else {
                    p = -1;
                }
            }
        } else {
            // A 50-entry window centred on the click. For example, position 30 with 100 rows scans
            // indices 5 through 54.
            if (mClickedPosition >= 25
                    && (mMessages.size() - mClickedPosition) > 25) {
                for (int i = 0; i < 50; i++) {
                    if (mMessages.get(mClickedPosition - 25 + i).url
                            .equals(mClickedUrl)) {
                        p = mClickedPosition - 25 + i;
                        break;
                    } else {
                        p = -1;
                    }
                }
            } else if (mClickedPosition <= 25
                    && (mMessages.size() - mClickedPosition) > 25) {
                for (int i = 0; i < mClickedPosition + 25; i++) {
                    if (mMessages.get(i).url.equals(mClickedUrl)) {
                        p = i;
                        break;
                    } else {
                        p = -1;
                    }
                }
            } else {
                for (int i = 0; i < mMessages.size(); i++) {
                    if (mMessages.get(i).url.equals(mClickedUrl)) {
                        p = i;
                        break;
                    } else {
                        p = -1;
                    }
                }

            }
        }
        return p;
    }

    /**
     * Callback that receives the point amount passed to onActivityResult for request code 0.
     */
    public interface OnPoints2ChangedListening {
        public void Points2ChangedListening(int points);
    }

    /**
     * Keeps a single listener and replaces any earlier one. Passing null stops the notifications.
     */
    public void setOnPoints2ChangedListening(
            OnPoints2ChangedListening OnPoints2ChangedListening) {
        mOnPoints2ChangedListening = OnPoints2ChangedListening;

    }
}
