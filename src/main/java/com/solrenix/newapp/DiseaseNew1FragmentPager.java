/*
 * Shows one category, identified by the `cat` string, as up to four image grids, each filled from
 * one JSON array, and reports point changes for opened items back to a listener. On activity
 * creation it first parses any cached response file so the grids can appear at once, then starts a
 * download that rewrites that file and parses the new body. Both paths run parseJson, which clears
 * and refills the four shared lists that the four adapters read live, and then apply the same
 * visibility rules. A tap records which grid (`biaozhi`) and position were opened, and
 * onActivityResult later subtracts the returned result code from that item's point. The host
 * activity must be a DiseaseNewActivity, since almost every step casts to it.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create instances through getInstance so that `cat` is also kept in the arguments bundle and
 * survives the system recreating the fragment.
 */
public class DiseaseNew1FragmentPager extends Fragment {
    private String mVersion = "";
    /**
     * Holds the stored user id; it is URI-encoded into the request query in startLoading1.
     */
    private String mUserName = "";
    /**
     * The download started by startLoading1, kept so that a repeated start cancels the earlier
     * request before issuing a new one.
     */
    private HttpHandler handler1;
    /**
     * Category key, used both in the request query and as the prefix of the cache file name
     * `<cat>1diseasenewlist.json`, so each category keeps its own cached response.
     */
    private String mCat;
    /**
     * Lists for the four grids, filled by parseJson from `rx`, `otc`, `appliance` and `health` in
     * that order; index n of a list is position n in its adapter.
     */
    private ArrayList<mItem> mItems1 = new ArrayList<DiseaseNew1FragmentPager.mItem>();
    private ArrayList<mItem> mItems2 = new ArrayList<DiseaseNew1FragmentPager.mItem>();
    private ArrayList<mItem> mItems3 = new ArrayList<DiseaseNew1FragmentPager.mItem>();
    private ArrayList<mItem> mItems4 = new ArrayList<DiseaseNew1FragmentPager.mItem>();
    /**
     * Each adapter reads its list directly, so after the list changes it needs
     * notifyDataSetChanged before the grid redraws.
     */
    private MyAdapter1 myAdapter1;
    private MyAdapter2 myAdapter2;
    private MyAdapter3 myAdapter3;
    private MyAdapter4 myAdapter4;
    private MyGridView gridView1;
    private MyGridView gridView2;
    private MyGridView gridView3;
    private MyGridView gridView4;
    private DisplayImageOptions mOptions;
    private View contactsLayout;
    /**
     * Last `chanpinpoint` value read by parseJson; non-zero values are shown as `+N` on the host's
     * mRed2 badge.
     */
    private int DiseaseMpoint = 0;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private RelativeLayout layout4;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private View mActiveItem;
    /**
     * Which grid, 1 to 4, the last tapped item came from; onActivityResult uses it with mPosition
     * to pick the item to update. It starts at 1, so a result that arrives before any tap targets
     * the first list.
     */
    private int biaozhi = 1;
    /**
     * Position of the last tapped item in that grid's list; onActivityResult checks it against the
     * list size because the list may have been refilled since the tap.
     */
    private int mPosition = 0;
    /**
     * Placeholder layout shown in place of scrollView1 when all four lists are empty.
     */
    private RelativeLayout zanwu;
    private ScrollView scrollView1;
    /**
     * Stores `cat` in the field and in the arguments; the field is lost when the system recreates
     * the fragment, and onActivityCreated then restores it from the bundle.
     */
    public static DiseaseNew1FragmentPager getInstance(String cat) {
        DiseaseNew1FragmentPager pagerFragment = new DiseaseNew1FragmentPager();
        pagerFragment.mCat = cat;
        Bundle args = new Bundle();
        args.putString("cat", cat);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        contactsLayout = inflater.inflate(R.layout.diseasenew_pager1,container, false);
        return contactsLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the arguments only when the field is null, which happens after the
        // fragment was recreated without going through getInstance.
        if (mCat == null && getArguments() != null) {
            mCat = getArguments().getString("cat");
        }

		// Reads the user id from the app-wide `userid` preferences file, falling back to an empty
		// string when no user is stored.
		SharedPreferences userinfo = ((DiseaseNewActivity) getActivity()).getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
        String userid = userinfo.getString("userid", "");
        //获得密码
        String password = userinfo.getString("userpwd", "");
        mVersion = Utils.getVersion((DiseaseNewActivity)getActivity()); //获得版本号
        mUserName = userid;
        // Loading, empty-URI and failed images all show the same placeholder; images are cached in
        // memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of
        // four, so a 200x200 image takes 80,000 bytes rather than 160,000.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loader162)
                .showImageOnLoading(R.drawable.loader162)
                .showImageForEmptyUri(R.drawable.loader162)
                .showImageOnFail(R.drawable.loader162).cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        scrollView1 = (ScrollView) getView().findViewById(R.id.scrollView1);
        layout1 = (RelativeLayout) getView().findViewById(R.id.layout1);
        layout2 = (RelativeLayout) getView().findViewById(R.id.layout2);
        layout3 = (RelativeLayout) getView().findViewById(R.id.layout3);
        layout4 = (RelativeLayout) getView().findViewById(R.id.layout4);
        textView1 = (TextView) getView().findViewById(R.id.textView1);
        textView2 = (TextView) getView().findViewById(R.id.textView2);
        textView3 = (TextView) getView().findViewById(R.id.textView3);
        textView4 = (TextView) getView().findViewById(R.id.textView4);
        // All four titles and grids start hidden, so no section shows until parsed data shows it
        // has items.
        textView1.setVisibility(View.GONE);
        layout1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        textView3.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        textView4.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        gridView1 = (MyGridView)getView().findViewById(R.id.gridview1);
        gridView2 = (MyGridView)getView().findViewById(R.id.gridview2);
        gridView3 = (MyGridView)getView().findViewById(R.id.gridview3);
        gridView4 = (MyGridView)getView().findViewById(R.id.gridview4);
        // Adapters are attached while the lists are still empty; they pick up data when notified
        // after parsing.
        myAdapter1 = new MyAdapter1(getActivity());
        gridView1.setAdapter(myAdapter1);
        myAdapter2 = new MyAdapter2(getActivity());
        gridView2.setAdapter(myAdapter2);
        myAdapter3 = new MyAdapter3(getActivity());
        gridView3.setAdapter(myAdapter3);
        myAdapter4 = new MyAdapter4(getActivity());
        gridView4.setAdapter(myAdapter4);
        zanwu = (RelativeLayout) getView().findViewById(R.id.zanwu);

        // Shows the cached response, if one exists, before the network request so the page is not
        // blank while it loads.
        if(!TextUtils.isEmpty(UtilsTool.getContentFromCacheFile(mCat+"1"+"diseasenewlist.json", getActivity()))){
            parseJson(UtilsTool.getContentFromCacheFile(mCat+"1"+"diseasenewlist.json", getActivity()));
            // With all four lists empty, the placeholder replaces the grids, the host's
            // linearLayout1 and linearView1 are hidden, and the host pager is moved to page 0 with
            // swiping turned off.
            if(mItems1.size()==0&&mItems2.size()==0&&mItems3.size()==0&&mItems4.size()==0){
                scrollView1.setVisibility(View.GONE);
                zanwu.setVisibility(View.VISIBLE);
                ((DiseaseNewActivity) getActivity()).linearLayout1.setVisibility(View.GONE);
                ((DiseaseNewActivity) getActivity()).linearView1.setVisibility(View.GONE);
                ((DiseaseNewActivity) getActivity()).mViewPager.setCurrentItem(0);
                ((DiseaseNewActivity) getActivity()).mViewPager.setScrollable(false);
            }else{
                ((DiseaseNewActivity) getActivity()).linearLayout1.setVisibility(View.VISIBLE);
                ((DiseaseNewActivity) getActivity()).linearView1.setVisibility(View.VISIBLE);
                ((DiseaseNewActivity) getActivity()).mViewPager.setScrollable(true);
                // Otherwise swiping is turned back on and each title and grid pair is shown only
                // when its own list has items; lists of sizes 3, 0, 2 and 0 show sections 1 and 3
                // only.
                scrollView1.setVisibility(View.VISIBLE);
                zanwu.setVisibility(View.GONE);
                if(mItems1.size()==0){
                    textView1.setVisibility(View.GONE);
                    layout1.setVisibility(View.GONE);
                }else{
                    textView1.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.VISIBLE);
                }
                if(mItems2.size()==0){
                    textView2.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                }else{
                    textView2.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                }
                if(mItems3.size()==0){
                    textView3.setVisibility(View.GONE);
                    layout3.setVisibility(View.GONE);
                }else{
                    textView3.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                }
                if(mItems4.size()==0){
                    textView4.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                }else{
                    textView4.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.VISIBLE);
                }
            }
            // parseJson changed the lists in place, so every adapter must be told to redraw.
            myAdapter1.notifyDataSetChanged();
            myAdapter2.notifyDataSetChanged();
            myAdapter3.notifyDataSetChanged();
            myAdapter4.notifyDataSetChanged();
        }
        // Runs whether or not a cache existed; a successful download replaces what the cache
        // showed.
        startLoading1();
    }

    /**
     * Downloads this category's data to the cache file path. On success it parses the body, saves
     * it, and repeats the visibility and adapter updates done in onActivityCreated. Both success
     * and failure set the host's isFinish1 and call StopShow, so the host learns that this load
     * has ended either way.
     */
    private void startLoading1() {
        // Only one request runs at a time; the older one is cancelled before its callback can
        // overwrite newer data.
        if(handler1!=null){
            handler1.cancel();
        }
        // Same files directory the cache is saved to, so the download target and the cache share
        // the name keyed by `cat`.
        String path = getActivity().getFilesDir().getAbsolutePath();
        handler1 = Http.doApiDownloading("https://api.pharmacy-app.example/wap/w.php?action=pindaodetail&member_phone="+ android.net.Uri.encode(mUserName) + "&cat=" + mCat,
                path+"/"+mCat+"1"+"diseasenewlist.json",(DiseaseNewActivity) getActivity(),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The fragment may have been detached while the request ran; without this
                        // check the casts to DiseaseNewActivity below would act on a null
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // The body is parsed into the lists and then written to the cache file,
                        // which the next onActivityCreated reads.
                        parseJson(responseInfo.result);
                        String path = ((DiseaseNewActivity)(getActivity())).getFilesDir().getAbsolutePath();
                        MainActivityNew.saveText(responseInfo.result, path,mCat+"1"+"diseasenewlist.json");
                        // Same branch as in onActivityCreated: all lists empty locks the host
                        // pager on page 0 and shows the placeholder; otherwise each section shows
                        // only if its list has items.
                        if(mItems1.size()==0&&mItems2.size()==0&&mItems3.size()==0&&mItems4.size()==0){
                            scrollView1.setVisibility(View.GONE);
                            zanwu.setVisibility(View.VISIBLE);
                            ((DiseaseNewActivity) getActivity()).linearLayout1.setVisibility(View.GONE);
                            ((DiseaseNewActivity) getActivity()).linearView1.setVisibility(View.GONE);
                            ((DiseaseNewActivity) getActivity()).mViewPager.setCurrentItem(0);
                            ((DiseaseNewActivity) getActivity()).mViewPager.setScrollable(false);
                        }else{
                            ((DiseaseNewActivity) getActivity()).linearLayout1.setVisibility(View.VISIBLE);
                            ((DiseaseNewActivity) getActivity()).linearView1.setVisibility(View.VISIBLE);
                            ((DiseaseNewActivity) getActivity()).mViewPager.setScrollable(true);
                            scrollView1.setVisibility(View.VISIBLE);
                            zanwu.setVisibility(View.GONE);
                            if(mItems1.size()==0){
                                textView1.setVisibility(View.GONE);
                                layout1.setVisibility(View.GONE);
                            }else{
                                textView1.setVisibility(View.VISIBLE);
                                layout1.setVisibility(View.VISIBLE);
                            }
                            if(mItems2.size()==0){
                                textView2.setVisibility(View.GONE);
                                layout2.setVisibility(View.GONE);
                            }else{
                                textView2.setVisibility(View.VISIBLE);
                                layout2.setVisibility(View.VISIBLE);
                            }
                            if(mItems3.size()==0){
                                textView3.setVisibility(View.GONE);
                                layout3.setVisibility(View.GONE);
                            }else{
                                textView3.setVisibility(View.VISIBLE);
                                layout3.setVisibility(View.VISIBLE);
                            }
                            if(mItems4.size()==0){
                                textView4.setVisibility(View.GONE);
                                layout4.setVisibility(View.GONE);
                            }else{
                                textView4.setVisibility(View.VISIBLE);
                                layout4.setVisibility(View.VISIBLE);
                            }
                        }
                        // Redraws all grids from the refilled lists before telling the host that
                        // loading has finished.
                        myAdapter1.notifyDataSetChanged();
                        myAdapter2.notifyDataSetChanged();
                        myAdapter3.notifyDataSetChanged();
                        myAdapter4.notifyDataSetChanged();
                        ((DiseaseNewActivity)getActivity()).isFinish1 = true;
                        ((DiseaseNewActivity)getActivity()).StopShow();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the lists keep whatever the cache put in them; only the
                        // host's loading state is ended.
                        if (getActivity() == null) {
                            return;
                        }
                        ((DiseaseNewActivity)getActivity()).isFinish1 = true;
                        ((DiseaseNewActivity)getActivity()).StopShow();
                    }
                });
    }


    /**
     * Returns true only when the whole body parses; on a JSONException it prints the trace and
     * returns false. Each of the four arrays is optional, but every element must carry `pic`,
     * `title`, an integer `point` and `url`, or parsing stops at that element. For example,
     * `chanpin` holding an `rx` array of two entries and no other keys leaves mItems1 with 2 items
     * and the other three lists empty.
     */
    public boolean parseJson(String strResult) {
        // Lists are cleared first so a new parse replaces rather than appends; a parse that fails
        // partway leaves them holding only the items read before the error.
        mItems1.clear();mItems2.clear();mItems3.clear();mItems4.clear();
        JSONObject jsonObjRet = null;
        try {
            jsonObjRet = new JSONObject(strResult);
            if (jsonObjRet.has("chanpin")) {
                // `chanpin` is read as text and parsed again; getString returns the JSON text of a
                // nested object, so this works whether the value is an object or a string that
                // holds one.
                String strData = jsonObjRet.getString("chanpin");
                JSONObject jsonObjBody = new JSONObject(strData);
                if (jsonObjBody.has("rx")) {
                    // `rx` fills the first grid; `otc`, `appliance` and `health` below fill the
                    // second to fourth grids the same way.
                    JSONArray jsonArray1 = new JSONArray(jsonObjBody.getString("rx"));
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        mItem mItem = new mItem();
                        mItem.pic = jsonObject.getString("pic");
                        mItem.title = jsonObject.getString("title");
                        // getInt also accepts a numeric string such as "5"; a value that is not a
                        // number throws and ends the parse.
                        mItem.point = jsonObject.getInt("point");
                        mItem.url = jsonObject.getString("url");
                        mItems1.add(mItem);
                    }
                }
                if (jsonObjBody.has("otc")) {
                    JSONArray jsonArray1 = new JSONArray(jsonObjBody.getString("otc"));
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        mItem mItem = new mItem();
                        mItem.pic = jsonObject.getString("pic");
                        mItem.title = jsonObject.getString("title");
                        mItem.point = jsonObject.getInt("point");
                        mItem.url = jsonObject.getString("url");
                        mItems2.add(mItem);
                    }
                }
                if (jsonObjBody.has("appliance")) {
                    JSONArray jsonArray1 = new JSONArray(jsonObjBody.getString("appliance"));
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        mItem mItem = new mItem();
                        mItem.pic = jsonObject.getString("pic");
                        mItem.title = jsonObject.getString("title");
                        mItem.point = jsonObject.getInt("point");
                        mItem.url = jsonObject.getString("url");
                        mItems3.add(mItem);
                    }
                }
                if (jsonObjBody.has("health")) {
                    JSONArray jsonArray1 = new JSONArray(jsonObjBody.getString("health"));
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        mItem mItem = new mItem();
                        mItem.pic = jsonObject.getString("pic");
                        mItem.title = jsonObject.getString("title");
                        mItem.point = jsonObject.getInt("point");
                        mItem.url = jsonObject.getString("url");
                        mItems4.add(mItem);
                    }
                }
            }
            // `chanpinpoint` is read whether or not `chanpin` was present; a value of 15 shows
            // `+15` on the host's mRed2, and zero hides it. Both branches do nothing when mRed2 is
            // null.
            if (jsonObjRet.has("chanpinpoint")) {
                DiseaseMpoint = jsonObjRet.getInt("chanpinpoint");
                if(DiseaseMpoint!=0&&((DiseaseNewActivity)(getActivity())).mRed2!=null){
                    ((DiseaseNewActivity)(getActivity())).mRed2.setVisibility(View.VISIBLE);
                    ((DiseaseNewActivity)(getActivity())).mRed2.setText("+"+ DiseaseMpoint);
                }else if(((DiseaseNewActivity)(getActivity())).mRed2!=null){
                    ((DiseaseNewActivity)(getActivity())).mRed2.setVisibility(View.GONE);
                }
            }
            // Reached only when no key lookup or conversion threw.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * One grid cell: image URL, title, target URL, and a point count shown as a `+N` badge when
     * positive. Being an inner class, each instance holds a reference to the fragment.
     */
    public class mItem {
        public String title = "";
        public String pic = "";
        public String url = "";
        public int point=0;
    }
    /**
     * Serves mItems1 to gridView1; getCount reads the live list size, so new data shows only after
     * notifyDataSetChanged. MyAdapter2 to MyAdapter4 repeat this code and differ only in the list
     * they read and the `biaozhi` value they set on a tap.
     */
    public class MyAdapter1 extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter1(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mItems1.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Cells are built from the list by position inside getView, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // Guards against a position beyond a list that was refilled with fewer items; in that
            // case the incoming convertView is returned unchanged.
            if (position < mItems1.size()) {
                ArticleView1 viewHolder;
                // A recycled view is reused only when its tag is an ArticleView1 holder; otherwise
                // a new cell is inflated and its holder stored as the tag.
                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ArticleView1.class) {
                    viewHolder = new ArticleView1();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.diseasenew_pager_item, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder.dark_view = convertView.findViewById(R.id.dark_view);
                    viewHolder.brand_red_text = (TextView) convertView.findViewById(R.id.brand_red_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ArticleView1) convertView.getTag();
                }
                try {
                    // On OutOfMemoryError, the memory cache is cleared, then the
                    // view is bound again with an empty URI.
                    ImageLoader.getInstance().displayImage(mItems1.get(position).pic,viewHolder.imageView, mOptions);
                }catch (OutOfMemoryError e) {
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage("",viewHolder.imageView, mOptions);
                }
                // The badge shows `+N` only for positive points, so 3 gives `+3`; zero or less
                // hides it, which also clears a badge left on a recycled cell.
                if(mItems1.get(position).point>0){
                    viewHolder.brand_red_text.setVisibility(View.VISIBLE);
                    viewHolder.brand_red_text.setText("+" + mItems1.get(position).point);
                }else{
                    viewHolder.brand_red_text.setVisibility(View.GONE);
                }
                // The listener is set again on every bind so a recycled cell opens the item now at
                // this position. Before opening, it records grid 1 and the position for
                // onActivityResult, logs a DiseaseNewItem analytics event with the title, then
                // passes the URL, title and image to Utils.openUrlResult with this fragment.
                viewHolder.dark_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        biaozhi = 1;
                        mPosition=position;
                        MobclickAgent.onEvent(UtilsTool.applicationContext,"DiseaseNewItem",mItems1.get(position).title);
                        Utils.openUrlResult(DiseaseNew1FragmentPager.this, mItems1.get(position).url, mItems1.get(position).title, 0, "0", mItems1.get(position).title,mItems1.get(position).pic);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Same as MyAdapter1, but for mItems2 and gridView2, setting `biaozhi` to 2 on a tap.
     */
    public class MyAdapter2 extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter2(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mItems2.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            if (position < mItems2.size()) {
                ArticleView2 viewHolder;
                // Checking for the ArticleView2 class rejects cells tagged by another adapter's
                // holder type.
                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ArticleView2.class) {
                    viewHolder = new ArticleView2();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.diseasenew_pager_item, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder.dark_view = convertView.findViewById(R.id.dark_view);
                    viewHolder.brand_red_text = (TextView) convertView.findViewById(R.id.brand_red_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ArticleView2) convertView.getTag();
                }
                try {
                    ImageLoader.getInstance().displayImage(mItems2.get(position).pic,viewHolder.imageView, mOptions);
                }catch (OutOfMemoryError e) {
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage("",viewHolder.imageView, mOptions);
                }
                if(mItems2.get(position).point>0){
                    viewHolder.brand_red_text.setVisibility(View.VISIBLE);
                    viewHolder.brand_red_text.setText("+" + mItems2.get(position).point);
                }else{
                    viewHolder.brand_red_text.setVisibility(View.GONE);
                }
                viewHolder.dark_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `biaozhi` 2 makes onActivityResult apply the result to mItems2.
                        biaozhi = 2;
                        mPosition=position;
                        MobclickAgent.onEvent(UtilsTool.applicationContext,"DiseaseNewItem",mItems2.get(position).title);
                        Utils.openUrlResult(DiseaseNew1FragmentPager.this, mItems2.get(position).url, mItems2.get(position).title, 0, "0", mItems2.get(position).title,mItems2.get(position).pic);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Same as MyAdapter1, but for mItems3 and gridView3, setting `biaozhi` to 3 on a tap.
     */
    public class MyAdapter3 extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter3(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mItems3.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            if (position < mItems3.size()) {
                ArticleView3 viewHolder;
                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ArticleView3.class) {
                    viewHolder = new ArticleView3();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.diseasenew_pager_item, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder.dark_view = convertView.findViewById(R.id.dark_view);
                    viewHolder.brand_red_text = (TextView) convertView.findViewById(R.id.brand_red_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ArticleView3) convertView.getTag();
                }
                try {
                    ImageLoader.getInstance().displayImage(mItems3.get(position).pic,viewHolder.imageView, mOptions);
                }catch (OutOfMemoryError e) {
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage("",viewHolder.imageView, mOptions);
                }
                if(mItems3.get(position).point>0){
                    viewHolder.brand_red_text.setVisibility(View.VISIBLE);
                    viewHolder.brand_red_text.setText("+" + mItems3.get(position).point);
                }else{
                    viewHolder.brand_red_text.setVisibility(View.GONE);
                }
                viewHolder.dark_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `biaozhi` 3 makes onActivityResult apply the result to mItems3.
                        biaozhi = 3;
                        mPosition=position;
                        MobclickAgent.onEvent(UtilsTool.applicationContext,"DiseaseNewItem",mItems3.get(position).title);
                        Utils.openUrlResult(DiseaseNew1FragmentPager.this, mItems3.get(position).url, mItems3.get(position).title, 0, "0", mItems3.get(position).title,mItems3.get(position).pic);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Same as MyAdapter1, but for mItems4 and gridView4, setting `biaozhi` to 4 on a tap.
     */
    public class MyAdapter4 extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter4(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mItems4.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            if (position < mItems4.size()) {
                ArticleView4 viewHolder;
                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ArticleView4.class) {
                    viewHolder = new ArticleView4();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.diseasenew_pager_item, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder.dark_view = convertView.findViewById(R.id.dark_view);
                    viewHolder.brand_red_text = (TextView) convertView.findViewById(R.id.brand_red_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ArticleView4) convertView.getTag();
                }
                try {
                    ImageLoader.getInstance().displayImage(mItems4.get(position).pic,viewHolder.imageView, mOptions);
                }catch (OutOfMemoryError e) {
                    System.gc();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage("",viewHolder.imageView, mOptions);
                }
                if(mItems4.get(position).point>0){
                    viewHolder.brand_red_text.setVisibility(View.VISIBLE);
                    viewHolder.brand_red_text.setText("+" + mItems4.get(position).point);
                }else{
                    viewHolder.brand_red_text.setVisibility(View.GONE);
                }
                viewHolder.dark_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `biaozhi` 4 makes onActivityResult apply the result to mItems4.
                        biaozhi = 4;
                        mPosition=position;
                        MobclickAgent.onEvent(UtilsTool.applicationContext,"DiseaseNewItem",mItems4.get(position).title);
                        Utils.openUrlResult(DiseaseNew1FragmentPager.this, mItems4.get(position).url, mItems4.get(position).title, 0, "0", mItems4.get(position).title,mItems4.get(position).pic);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Holder for the three child views of a cell. The four holder classes have the same fields;
     * their separate types let each adapter's class check reject cells tagged by another adapter.
     */
    private static class ArticleView1 {
        public View dark_view;
        public TextView brand_red_text;
        public ImageView imageView;
    }
    private static class ArticleView2 {
        public View dark_view;
        public TextView brand_red_text;
        public ImageView imageView;
    }
    private static class ArticleView3 {
        public View dark_view;
        public TextView brand_red_text;
        public ImageView imageView;
    }
    private static class ArticleView4 {
        public View dark_view;
        public TextView brand_red_text;
        public ImageView imageView;
    }
    /**
     * Handles only request code 0, and only while the host's linearLayout1 is visible, which the
     * empty-data branch hides. The result code is taken as points used: it is passed to the
     * listener and subtracted from the last tapped item. For example, `biaozhi` 2, mPosition 1, a
     * point of 10 and a result code of 4 leave mItems2 item 1 at 6, and its badge redraws as `+6`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==0){
            if(((DiseaseNewActivity) getActivity()).linearLayout1.getVisibility()!=View.GONE){
                if(mOnPoints1ChangedListening!=null){mOnPoints1ChangedListening.Points1ChangedListening(resultCode);}
                // The size check skips the update when the list was refilled since the tap and no
                // longer reaches mPosition.
                if(biaozhi==1 && mPosition < mItems1.size()){
                    mItems1.get(mPosition).point=mItems1.get(mPosition).point-resultCode;
                    myAdapter1.notifyDataSetChanged();
                }else if (biaozhi == 2 && mPosition < mItems2.size()) {
                    mItems2.get(mPosition).point = mItems2.get(mPosition).point - resultCode;
                    myAdapter2.notifyDataSetChanged();
                }else if (biaozhi == 3 && mPosition < mItems3.size()) {
                    mItems3.get(mPosition).point = mItems3.get(mPosition).point - resultCode;
                    myAdapter3.notifyDataSetChanged();
                } else if (biaozhi == 4 && mPosition < mItems4.size()) {
                    mItems4.get(mPosition).point = mItems4.get(mPosition).point - resultCode;
                    myAdapter4.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Optional listener told of each result code; it stays null until setOnPoints1ChangedListening
     * is called.
     */
    OnPoints1NewChangedListening mOnPoints1ChangedListening=null;
    public interface OnPoints1NewChangedListening {
        /**
         * Receives the raw result code from onActivityResult, before the item's point is reduced.
         */
        void Points1ChangedListening(int point);
    }
    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnPoints1ChangedListening(OnPoints1NewChangedListening listening) {
        mOnPoints1ChangedListening= listening;
    }
}
