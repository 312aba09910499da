/*
 * Renders a home tab with three sections, all fed by one JSON list: a disease grid that can
 * collapse behind a "more" cell, a paged product area, and rows of three brand tiles, where any
 * tile can carry a "+N" point badge. onActivityCreated must run first, because it looks up every
 * view and creates both adapters. refresh then draws the cached list at once and starts the list
 * download. When that download succeeds it starts the point download, whose success fills the
 * point lists, reparses the cached list so items pick up their points, and redraws all three
 * sections. setProView fills viewList, which MyAdapter1 hands to the ViewPager, while
 * MyIconPageChangeListener keeps the dots, mPosition and the page-turn hint in step with the
 * selected page.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;
import com.pellenia.view.MyGridView;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the lists and counters, the fields are views found once in onActivityCreated. Until
 * then they are null, so refresh, setProView or setItem would throw a NullPointerException if
 * called earlier.
 */
public class MainFragmentPager1 extends Fragment{
	/**
	 * Root view inflated in onCreateView. getView() in onActivityCreated returns this same tree,
	 * and every later lookup searches inside it.
	 */
	private View contactsLayout;
	
	/**
	 * Clickable overlays of the fixed two-slot product layout used for one or two products.
	 * setProView binds their listeners to list indices 0 and 1.
	 */
	private View dark_view1;
	private View dark_view2;
	
	/**
	 * Images of the two-slot layout, loaded from big_pic with mOptions1.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	/**
	 * Adapter of disease1_grid. Its cell count depends on mDiseasebool and mDiseaseList, so every
	 * change to either must be followed by notifyDataSetChanged.
	 */
	private MyAdapter myAdapter;
	/**
	 * Paged product area, used for three or more products. Whenever the product list is non-empty,
	 * setProView shows exactly one of product_layout and product_layout2, and it hides both when
	 * the list is empty.
	 */
	private LinearLayout product_layout;
	private LinearLayout product_layout2;
	/**
	 * Point badges of the two-slot layout. They follow the same "+N" rule as the badges on the
	 * pager pages.
	 */
	private TextView red_text1;
	private TextView red_text2;
	/**
	 * Section header of the product area, hidden together with its content when mProductList is
	 * empty.
	 */
	private RelativeLayout product_title;
	private LinearLayout disease_title;
	/**
	 * Wrapper of the disease grid, shown and hidden together with disease_title according to
	 * whether mDiseaseList has items.
	 */
	private LinearLayout disease1_layout;

	/**
	 * Vertical container for the brand section. setItem empties it and then appends one three-cell
	 * GridView and one separator per page.
	 */
	private LinearLayout mBrandLayout;
	/**
	 * Pager for the product pages. Its adapter is set once in onActivityCreated, and setProView
	 * only replaces the contents of viewList and notifies that adapter.
	 */
	private ViewPager viewpager;
	/**
	 * Holds only the latest brand grid built by setBrandPager. Each call replaces it and setItem
	 * adds it to mBrandLayout straight away, so earlier grids stay reachable only as children of
	 * that container.
	 */
	private GridView mBrandGridView;
	/**
	 * Row of page dots. setProView and onPageSelected each remove all its children and add one new
	 * dot view per page.
	 */
	public LinearLayout mIconPointLayout;
	/**
	 * Grid of disease items, backed by myAdapter. Its tap handling is set up in onActivityCreated
	 * and must follow the same cell layout as MyAdapter.
	 */
	private MyGridView disease1_grid;
	
	
	/**
	 * Brand section header, shown only when mBrandList has entries.
	 */
	private LinearLayout mBrandTitle;
	/**
	 * Parent of the dot row. It is hidden when the products fit on one page or use the two-slot
	 * layout, and shown when there are more than 8 products.
	 */
	public LinearLayout icon_point_Parent;
    
	/**
	 * Page-turn hint. It is shown only while later product pages still carry points, slides in
	 * from the right when it appears, and moves the pager one page forward when tapped.
	 */
	private TextView productxf_text;

	/**
	 * Disease grid mode: true is collapsed, false is expanded. It starts true, and only taps on
	 * the more cell and the collapse cell flip it.
	 */
	private boolean mDiseasebool = true;
	/**
	 * Pages for the ViewPager, cleared and rebuilt in order by setProView: the first page, then
	 * the full middle pages, then at most one partial last page.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Point entries for disease items. parsePointJson fills it from the "jibing" array, and
	 * parseDiseaseJson matches it against each item's raw "url" value.
	 */
	private ArrayList<Point> mDiseasePointList = new ArrayList<Point>();
	/**
	 * Summing starts at index 8, and later pages subtract 12 per page index. These counts match
	 * the slot counts of PView1 and PView2.
	 */
	private ArrayList<Point> mProductPointList = new ArrayList<Point>();
	/**
	 * Point entries for brand items, filled from the "pinpai" array and matched the same way.
	 */
	private ArrayList<Point> mBrandPointList = new ArrayList<Point>();
	/**
	 * setProView sets this to the last page's slot count over 12: 0.25, 0.5 or 0.75 for the
	 * three-, six- and nine-slot last pages, and 1 for a twelve-slot last page or when all
	 * products fit on the first page. With two or fewer products it is left as it was.
	 */
	private float pager = 0.0F;

	/**
	 * One product tile. The strings start as "" and point as 0, so an unset field is never null. A
	 * point above 0 shows as a "+N" badge. pic feeds the smaller grid slots and big_pic the first
	 * two slots. url and title are handed to Utils.openUrl on click, and title is also the
	 * analytics label.
	 */
	public class Disease {
		/**
		 * Thumbnail used by disease cells, brand tiles and every product slot after the first two.
		 * Every tap also passes it to openUrl.
		 */
		public String pic = "";
		/**
		 * Large image, read only by the first two product slots of the first page and by the
		 * two-slot layout.
		 */
		public String big_pic = "";
		/**
		 * Filled through Utils.getFinalUrl rather than copied from the raw "url" value. This is
		 * the value opened on tap.
		 */
		public String url = "";
		public String title = "";
		/**
		 * Copied from the last matching Point entry, and stays 0 when no entry matches.
		 */
		public int point = 0;

	}

	/**
	 * Point value from the point JSON, keyed by the url it belongs to.
	 */
	public class Point {

		/**
		 * Raw value of the entry's "url" key, or of its "cat" key for disease entries. It is
		 * compared with each item's raw "url" string.
		 */
		public String url = "";
		/**
		 * Copied into a Disease item when the url matches.
		 */
		public int point = 0;

	}

	//分隔线视图
	private class LineView {
		/**
		 * A new separator view per instance. setItem adds one after every brand page, and a single
		 * view can sit in only one parent.
		 */
		public View mLineView;

		/**
		 * Inflated with a null parent, so the layout_ attributes on line_view's root are not
		 * applied here. The cast requires the host activity to be a MainActivityPager.
		 */
		public LineView() {
			this.mLineView = LayoutInflater.from(
					(MainActivityPager) getActivity()).inflate(
					R.layout.line_view, null);
		}
	}

	/**
	 * Index of the most recently selected page, written at the start of onPageSelected.
	 */
	private int mPosition = 0;

	/**
	 * Recreated at the start of each setProView call and cleared together with the dot row in both
	 * rebuild paths.
	 */
	private List<View> mIconDots;
	/**
	 * The four option sets differ only in their placeholder drawable, which serves as stub,
	 * empty-uri image and failure image alike. All of them cache in memory and on disk and decode
	 * as RGB_565. mOptions is used for brand tiles, mOptions1 for the two large product slots,
	 * mOptions2 for disease cells and mOptions3 for the smaller product slots.
	 */
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptions1;
	private DisplayImageOptions mOptions2;
	private DisplayImageOptions mOptions3;
	/**
	 * Handle of the point download started in startPointLoading. It is kept so that
	 * startAllLoading can cancel it before a new round begins.
	 */
	private HttpHandler mDiseaseHandler;
	/**
	 * Handle of the list download started in startAllLoading, cancelled in the same way at the
	 * next round.
	 */
	private HttpHandler mBrandHandler;
	/**
	 * User id read from preferences in onActivityCreated. It is appended unchanged to both
	 * download requests as member_phone, and is empty when nothing is stored.
	 */
	private String mUserName = "";

	/**
	 * Runs the slide-in of productxf_text. Every call passes the same two 300 values.
	 */
	private AnimationController animationController;
	/**
	 * The two slot containers of the two-slot layout. layout2 gets a flat background colour when
	 * only one product exists.
	 */
	private LinearLayout layout1;
	private LinearLayout layout2;
	/**
	 * Extra views of the second slot. They are made visible with two products and invisible with
	 * one.
	 */
	private View layout2view1;
	private View layout2view2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself. Attaching it here as well would add it a second time.
		contactsLayout = inflater.inflate(R.layout.main_pager1, container, false);

		return contactsLayout;
	}

	@Override
	public void onResume() {
		// No reload happens here. Data is drawn only when refresh is called.
		super.onResume();
		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opens the preferences file "userid" through the application object. A missing key yields
		// "" rather than null.
		SharedPreferences sp = ((MainActivityPager) getActivity())
				.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);

		String userid = sp.getString("userid", "");
		sp.getString("userpwd", "");
		mVersion = Utils.getVersion((MainActivityPager) getActivity());

		mUserName = userid;

		animationController = new AnimationController();

		mOptions2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.yao)
				.showImageForEmptyUri(R.drawable.yao)
				.showImageOnFail(R.drawable.yao).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.brandloader)
				.showImageForEmptyUri(R.drawable.brandloader)
				.showImageOnFail(R.drawable.brandloader)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptions3 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader180)
				.showImageForEmptyUri(R.drawable.loader180)
				.showImageOnFail(R.drawable.loader180)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptions1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader360)
				.showImageForEmptyUri(R.drawable.loader360)
				.showImageOnFail(R.drawable.loader360)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// getView() is non-null only after onCreateView has returned its tree, which is why every
		// lookup runs here rather than earlier.
		disease_title = (LinearLayout) getView().findViewById(R.id.disease_title);
		disease1_layout = (LinearLayout) getView().findViewById(R.id.disease1_layout);
		disease1_grid = (MyGridView) getView().findViewById(R.id.disease1_grid);
		// Created while mDiseaseList is still empty, so the grid shows no cells until
		// startAllLocalData notifies the adapter.
		myAdapter = new MyAdapter(getActivity());
		disease1_grid.setAdapter(myAdapter);
		
		product_title = (RelativeLayout) getView().findViewById(R.id.product_title);
		product_layout = (LinearLayout) getView().findViewById(R.id.product_layout);
		product_layout2 = (LinearLayout) getView().findViewById(R.id.product_layout2);
		layout1 = (LinearLayout) getView().findViewById(R.id.layout1);
		layout2 = (LinearLayout) getView().findViewById(R.id.layout2);
		layout2view1 =  getView().findViewById(R.id.layout2view1);
		layout2view2 =  getView().findViewById(R.id.layout2view2);
		imageView1 = (ImageView) getView().findViewById(R.id.imageView1);
		imageView2 = (ImageView) getView().findViewById(R.id.imageView2);
		dark_view1 =   getView().findViewById(R.id.dark_view1);
		dark_view2 =   getView().findViewById(R.id.dark_view2);
		red_text1 = (TextView) getView().findViewById(R.id.red_text1);
		red_text2 = (TextView) getView().findViewById(R.id.red_text2);
		productxf_text = (TextView) getView().findViewById(R.id.productxf_text);
		// The hint text is set once here. Afterwards only its visibility changes.
		productxf_text.setText("翻页还有学分 <");
		productxf_text.setVisibility(View.GONE);
		// A tap asks the pager for the page after mPosition. Any exception from the page change is
		// swallowed, so a tap cannot bring down the tab.
		productxf_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (mPosition < viewList.size()) {
						viewpager.setCurrentItem(mPosition + 1);
					}
				} catch (Exception e) {
				}
			}
		});
		// The dot row and its wrapper are separate views, so the wrapper can hide the row without
		// clearing its dots.
		icon_point_Parent = (LinearLayout) getView().findViewById(R.id.icon_point_Parent);
		mIconPointLayout = (LinearLayout) getView().findViewById(R.id.icon_point_Layout);
		// The adapter is attached while viewList is empty, so the pager starts with no pages.
		// setProView later fills viewList and notifies this same adapter instance.
		viewpager = (ViewPager) getView().findViewById(R.id.viewpager);
		myAdapter1 = new MyAdapter1();
		viewpager.setAdapter(myAdapter1);
		myAdapter1.notifyDataSetChanged();
		mBrandLayout = (LinearLayout) getView().findViewById(R.id.brand_layout);
		mBrandTitle = (LinearLayout) getView().findViewById(R.id.brand_title);
		// Taps are resolved against mDiseasebool and mDiseaseList at tap time. They must use the
		// same cell formulas as MyAdapter.getCount and getView, or a tap would hit a different
		// cell from the one drawn.
		disease1_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int i, long l) {
				// Collapsed with at least 12 items, cell 11 is the more cell and every other cell
				// i is item i. A collapsed grid with fewer than 12 items has no more cell and goes
				// to the else branch.
				if (mDiseaseList.size() >= 12 && mDiseasebool) {
					if (i == 11) {

						// The flag flips before notifyDataSetChanged, so getCount already returns
						// the expanded size. For example, 15 items give 15 - 3 + 4 = 16 cells.
						mDiseasebool = false;
						
						// Logs the expansion as its own event, separate from item taps.
						MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseMore");

						
						myAdapter.notifyDataSetChanged();

					} else {
						// Logs the tapped item's title, then opens the item with its url, its
						// title twice and its pic.
						MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseItem",mDiseaseList.get(i).title);

						Utils.openUrl(((MainActivityPager) getActivity()),
								mDiseaseList.get(i).url,
								mDiseaseList.get(i).title, 0, "0",
								mDiseaseList.get(i).title,
								mDiseaseList.get(i).pic);

					}
				} else {

					// This branch handles the expanded grid and also a collapsed grid with fewer
					// than 12 items. The collapse cell sits at size + 4 - size % 4 - 1, so 15
					// items put it at 15. In the collapsed case that index is never below
					// getCount: 10 items give 11 while only 10 cells exist. Every tap there
					// therefore opens an item.
					if (i == (mDiseaseList.size() + 4 - mDiseaseList.size()
							% 4) - 1) {

						MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseStop");

						// Collapsing flips the flag back, so getCount again returns at most 12.
						mDiseasebool = true;
						myAdapter.notifyDataSetChanged();

					} else {
						// Filler cells between the last item and the collapse cell have no item
						// behind them, so taps on them do nothing.
						if (i < mDiseaseList.size()) {

							MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseItem",mDiseaseList.get(i).title);

							Utils.openUrl(
									((MainActivityPager) getActivity()),
									mDiseaseList.get(i).url,
									mDiseaseList.get(i).title, 0, "0",
									mDiseaseList.get(i).title,
									mDiseaseList.get(i).pic);

						}

					}
				}

			}
		});
		if (mDiseaseHandler != null) {
			mDiseaseHandler.cancel();
		}
		if (mBrandHandler != null) {
			mBrandHandler.cancel();
		}

	}

	/**
	 * Draws the cached data first and only then starts the downloads, so the screen is filled
	 * while the network is busy. The cached pass matches items against the point lists kept from
	 * the last successful point download, so those badges appear again before new points arrive.
	 */
	public void refresh() {
		startAllLocalData();
		startAllLoading();
	}

	/**
	 * The single adapter instance of viewpager. It is kept so setProView can notify it after
	 * rebuilding viewList.
	 */
	private MyAdapter1 myAdapter1;


	/**
	 * Rebuilds the brand rows from mBrandList and sets the brand title's visibility. The brand
	 * container's own visibility is left to the point callback.
	 */
	private void setItem() {
		if (mBrandList.size() > 0) {
			mBrandTitle.setVisibility(View.VISIBLE);
		} else {
			mBrandTitle.setVisibility(View.GONE);
		}
		// Number of three-cell pages, rounded up. 7 brands give ceil(7 / 3) = 3 pages, the last
		// with one filled cell, and 0 brands give 0 pages and an empty container.
		int count = (int) Math.ceil((double) mBrandList.size() / (double) 3);

		// Old pages are removed first, so calling setItem again replaces the rows instead of
		// appending to them.
		mBrandLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			// setBrandPager leaves the new grid in mBrandGridView, and the next line adds it. The
			// two calls must stay in this order.
			setBrandPager(i);
			mBrandLayout.addView(mBrandGridView);
			// A separator follows every page, the last one included.
			LineView line = new LineView();
			mBrandLayout.addView(line.mLineView);
		}
	}

	/**
	 * Disease items in grid order, rebuilt by parseDiseaseJson. The collapsed grid shows at most
	 * the first 11 of them when there are 12 or more.
	 */
	private ArrayList<Disease> mDiseaseList = new ArrayList<Disease>();
	/**
	 * Order matters. Index 0 and 1 are the two leading tiles, 2 to 7 fill the rest of the first
	 * page, and each following group of 12 fills one more page.
	 */
	private ArrayList<Disease> mProductList = new ArrayList<Disease>();
	/**
	 * Brand items, shown three per page. Cell p of page n shows index n * 3 + p.
	 */
	private ArrayList<Disease> mBrandList = new ArrayList<Disease>();

	/**
	 * Draws everything from the cached list without touching the network. parseDiseaseJson clears
	 * all three lists before parsing, so a cache that is not valid JSON leaves them empty, and the
	 * product and disease sections then hide.
	 */
	private void startAllLocalData() {

		parseDiseaseJson(Utils.getContentFromCacheFile("diseasedownload.json",
				(MainActivityPager) getActivity()));
		
		// Builds the product pages from the freshly parsed mProductList. setProView also sets the
		// visibility of the whole product area.
		setProView();

		setItem();
		// The disease title and grid are shown or hidden together, based on the freshly parsed
		// list.
		if (mDiseaseList.size() == 0) {
			disease_title.setVisibility(View.GONE);
			disease1_layout.setVisibility(View.GONE);
		} else {
			disease_title.setVisibility(View.VISIBLE);
			disease1_layout.setVisibility(View.VISIBLE);
		}
		// Notifies the grid after its list was replaced, so the cell count follows the new size.
		myAdapter.notifyDataSetChanged();

	}

	private String mVersion = "";

	/**
	 * Fetches the per-item point values into diseasePoint.json. It is started only from the list
	 * download's success, so points always follow a freshly fetched list.
	 */
	private void startPointLoading() {

		// Target file inside the app's private files directory.
		String filename = ((MainActivityPager) getActivity()).getFilesDir()
				.getAbsolutePath() + "/diseasePoint.json";

		// The returned handle is stored so that the next startAllLoading can cancel this download.
		mDiseaseHandler = Http.doApiDownloading(
				"http://api.pharma-news.example/wap/w.php?action=pindaofen&member_phone=" + mUserName, filename,
				((MainActivityPager) getActivity()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// A failed point download is ignored. The screen keeps what the cached pass
					// drew, with the points held from before.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						// A body that parses neither as a JSON object nor as a JSON array is
						// ignored, and the old points are kept.
						if (isJson(result)) {
							// The point lists must be filled before parseDiseaseJson runs below.
							// parseDiseaseJson copies each matching point into the items while it
							// builds them.
							parsePointJson(result);
							
							// Reads diseasedownload.json, the same name that startAllLoading gives
							// the list download as its target file.
							String Cache = Utils.getContentFromCacheFile(
									"diseasedownload.json",
									(MainActivityPager) getActivity());
							if (mDiseaseList.size() == 0) {
								
								disease_title.setVisibility(View.GONE);
								disease1_layout.setVisibility(View.GONE);
							} else {
								
								disease_title.setVisibility(View.VISIBLE);
								disease1_layout.setVisibility(View.VISIBLE);
							}
							// When products exist, only the title and dot row are shown here.
							// setProView below decides which product layout appears and whether
							// the dots stay visible.
							if (mProductList.size() == 0) {
							
								product_title.setVisibility(View.GONE);
								icon_point_Parent.setVisibility(View.GONE);
								product_layout.setVisibility(View.GONE);
								product_layout2.setVisibility(View.GONE);

							} else {
							
								product_title.setVisibility(View.VISIBLE);
								icon_point_Parent.setVisibility(View.VISIBLE);

							}
							if (mBrandList.size() == 0) {
								mBrandTitle.setVisibility(View.GONE);
								mBrandLayout.setVisibility(View.GONE);
							} else {
								mBrandTitle.setVisibility(View.VISIBLE);
								mBrandLayout.setVisibility(View.VISIBLE);
							}
							// Reparses, then redraws the brands, the disease grid and the product
							// pages, so every section picks up the new points.
							parseDiseaseJson(Cache);
							setItem();
							myAdapter.notifyDataSetChanged();
							 // setProView rebuilds viewList, so the hint logic below works on the
							 // new page count.
							 setProView();
							 // Show the page-turn hint only while later product pages still carry points
							 int mAddPoin  = 0;
							 // On the last page there is nothing further to turn to, so the hint
							 // is hidden and the callback returns early.
							 if(mPosition == viewList.size() - 1){
								 productxf_text.setVisibility(View.GONE);
								 return;
								 
							 }
							 // Sums point values from index 8 up to a bound that shrinks by 12 per
							 // page index. With 20 entries and mPosition 0, i runs from 0 to 11
							 // and adds indices 8 to 19. With mPosition 1 the bound is 0 and
							 // nothing is added.
							 for (int i = 0; i < mProductPointList.size() - 8 - (mPosition * 12); i++) {
									mAddPoin = mAddPoin +mProductPointList.get(i+8).point;
							 }
							// Only a positive sum shows the hint. A sum of 0, as when no later
							// entry has points, hides it.
							if (mAddPoin > 0) {
								
								if(viewList.size() == mPosition+1){
									
									productxf_text.setVisibility(View.GONE);
									 return;
								}
								// Remembers whether the hint was already shown, so the slide-in
								// runs only when the hint first appears.
								boolean rr = productxf_text.getVisibility() == View.VISIBLE;
								productxf_text.setVisibility(View.VISIBLE);

								if (!rr) {
									// Slides the hint in from the right, only when it has just
									// become visible.
									animationController.slideInfromright(
											productxf_text, 300,
											300);
								}
							} else {
								productxf_text.setVisibility(View.GONE);
							}
						}
					}

				});

	}

	/**
	 * Starts a new download round. It cancels both handles, then downloads the list to
	 * diseasedownload.json, and the point download follows on success.
	 */
	private void startAllLoading() {

		// Same private files directory as the point file.
		String filename = ((MainActivityPager) getActivity()).getFilesDir()
				.getAbsolutePath() + "/diseasedownload.json";
		
		// Both earlier downloads are cancelled first, so a new round does not run alongside an old
		// one.
		if (mDiseaseHandler != null) {
			mDiseaseHandler.cancel();
		}
		if (mBrandHandler != null) {
			mBrandHandler.cancel();
		}
		// The list download writes to diseasedownload.json. Its success callback, not this method,
		// continues the chain.
		mBrandHandler = Http.doApiDownloading(
				"http://api.pharma-news.example/wap/w.php?action=pindaolist&member_phone=" + mUserName, filename,
				((MainActivityPager) getActivity()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// On failure the point download is never started, so neither the lists nor the
					// points change.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The list body is not parsed here. The point callback reads it back from
						// the cache file after the points have been parsed.
						startPointLoading();

					}

				});

	}

	// 根据产品数量构建各页视图，绑定图片、红色提示和点击事件，并刷新指示点
	public void setProView(){ 
		// viewList is cleared first, so each call replaces all pages, and after the notify the
		// ViewPager sees only the new set.
		viewList.clear();
		// A fresh dot list for each call.
		mIconDots= new ArrayList<View>();
		// With no products the whole section is hidden, title included. viewList has already been
		// emptied above.
		if(mProductList.size() == 0){
			product_title.setVisibility(View.GONE);
			product_layout.setVisibility(View.GONE);
			product_layout2.setVisibility(View.GONE);
			icon_point_Parent.setVisibility(View.GONE);
		}else{
			product_title.setVisibility(View.VISIBLE);
			// One or two products use the fixed two-slot layout in product_layout2 instead of the
			// pager grid. The dot row is hidden.
			if(mProductList.size() <= 2){
				product_layout.setVisibility(View.GONE);
				product_layout2.setVisibility(View.VISIBLE);
				icon_point_Parent.setVisibility(View.GONE);
				// Two products fill both slots, so every view of the second slot is made visible
				// again in case a one-product call had hidden it.
				if(mProductList.size() == 2){
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.VISIBLE);
					dark_view2.setVisibility(View.VISIBLE);
					layout2view1.setVisibility(View.VISIBLE);
					layout2view2.setVisibility(View.VISIBLE);
					try {
						// An OutOfMemoryError from one image is caught so the remaining slots and
						// pages are still built. The handler requests a GC and clears the loader's
						// memory cache. It then calls displayImage again on the same view with an
						// empty string. Every image slot below repeats this pattern.
						ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, imageView1,mOptions1);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",imageView1,mOptions1);
					}
					try {
						ImageLoader.getInstance().displayImage(mProductList.get(1).big_pic, imageView2,mOptions1);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",imageView2,mOptions1);
					}
					// A positive point shows as "+" followed by the number, so point 5 gives "+5".
					// Zero or a negative value hides the badge with GONE, so it takes no space.
					// Every badge below follows the same rule.
					if(mProductList.get(0).point <= 0){
						red_text1.setVisibility(View.GONE);
					}else{
						red_text1.setVisibility(View.VISIBLE);
						red_text1.setText("+"+mProductList.get(0).point);
					}
					if(mProductList.get(1).point <= 0){
						red_text2.setVisibility(View.GONE);
					}else{
						red_text2.setVisibility(View.VISIBLE);
						red_text2.setText("+"+mProductList.get(1).point);
					}
				}else{
					layout1.setVisibility(View.VISIBLE);
					// With one product, the second slot's views are made INVISIBLE rather than
					// GONE so they keep their space in the row. layout2's opaque background, ARGB
					// 0xffefeff4, then shows in the empty slot.
					imageView2.setVisibility(View.INVISIBLE);
					dark_view2.setVisibility(View.INVISIBLE);
					red_text2.setVisibility(View.INVISIBLE);
					layout2view1.setVisibility(View.INVISIBLE);
					layout2view2.setVisibility(View.INVISIBLE);
					layout2.setBackgroundColor(0xffefeff4);
					try {
						ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, imageView1,mOptions1);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage("",imageView1,mOptions1);
					}
					if(mProductList.get(0).point <= 0){
						red_text1.setVisibility(View.GONE);
					}else{
						red_text1.setVisibility(View.VISIBLE);
						red_text1.setText("+"+mProductList.get(0).point);
					}
				}
				dark_view1.setOnClickListener(new View.OnClickListener() {    
		            @Override 
		            public void onClick(View arg0) {
		            	// Every click listener in this method reads mProductList by index when the
		            	// click happens, not when the view is bound. If the list is changed
		            	// without calling setProView again, a tile opens whatever item now sits at
		            	// its index, or throws if the list has shrunk below it.
		            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(0).title);
		            	// getActivity() is read at click time and cast to MainActivityPager, so
		            	// clicks require the fragment to be attached to that activity type. The
		            	// title is passed both as the analytics label above and twice to openUrl,
		            	// and pic goes along with it.
		            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(0).url, mProductList.get(0).title, 0,"0", mProductList.get(0).title,mProductList.get(0).pic);
		            }
		        }); 
				// This listener reads index 1 and is attached even when there is only one product.
				// In that case the branch above leaves dark_view2 invisible, and invisible views
				// receive no touches, so it only fires with two products.
				dark_view2.setOnClickListener(new View.OnClickListener() {    
		            @Override 
		            public void onClick(View arg0) {
		            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(1).title);
		            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(1).url, mProductList.get(1).title, 0,"0", mProductList.get(1).title,mProductList.get(1).pic);
		            }
		        }); 
			}else{
                // Three or more products use the paged grid in product_layout and hide the fixed
                // two-slot layout.
                product_layout.setVisibility(View.VISIBLE);
				// The two-slot layout is hidden, so only the paged grid shows.
				product_layout2.setVisibility(View.GONE);
				// More than 8 products do not fit on the first page, so the dot row is shown and
				// further pages follow.
				if(mProductList.size() > 8){
					// With more than 8 products there are always at least two pages, so the dot
					// row is shown.
					icon_point_Parent.setVisibility(View.VISIBLE);
					// The list is paged as a first page of 8 items, then pages of 12. page counts
					// the full 12-item pages after the first 8, and remainder is how many items
					// spill onto one more page. For 30 products, (30 - 8) / 12.0 = 1.83, so page =
					// 1 and remainder = 10. For 25 products, page = 1 and remainder = 5. size is
					// above 8 here, so the operand is positive and floor gives the same result as
					// integer division.
					double temp  = (mProductList.size() - 8)/12.0;
					int page = (int)Math.floor(temp);
					// The double modulo is cast back to int and lies in 0 to 11. It alone chooses
					// which last-page layout is built further down, so the thresholds there (3, 6,
					// 9) must stay in step with the 12-item page size used here.
					int remainder=(int)((mProductList.size() - 8)%12.0);
					//第一页
					PView1 mViewItem1 = new PView1();
					// With more than 8 products every one of the eight first-page slots has an
					// item, so each size check up to index 7 passes on this path.
					if(mProductList.size() > 0){
						try {
							// On the first page, the first two slots take big_pic with mOptions1
							// and slots 3 to 8 take pic with mOptions3. The branch for 3 to 8
							// products below follows the same split.
							ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, mViewItem1.imageView1,mOptions1);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView1,mOptions1);
						}
						if(mProductList.get(0).point <= 0){
							mViewItem1.red_text1.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text1.setVisibility(View.VISIBLE);
							mViewItem1.red_text1.setText("+"+mProductList.get(0).point);
						}
						mViewItem1.dark_view1.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",  mProductList.get(0).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(0).url, mProductList.get(0).title, 0,"0", mProductList.get(0).title,mProductList.get(0).pic);
				            }
				        });
					}
					if(mProductList.size() > 1){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(1).big_pic, mViewItem1.imageView2,mOptions1);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView2,mOptions1);
						}
						if(mProductList.get(1).point <= 0){
							mViewItem1.red_text2.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text2.setVisibility(View.VISIBLE);
							mViewItem1.red_text2.setText("+"+mProductList.get(1).point);
						}
						mViewItem1.dark_view2.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(1).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(1).url, mProductList.get(1).title, 0,"0", mProductList.get(1).title,mProductList.get(1).pic);
				            }
				        });
					}
					if(mProductList.size() > 2){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(2).pic, mViewItem1.imageView3,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView3,mOptions3);
						}
						if(mProductList.get(2).point <= 0){
							mViewItem1.red_text3.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text3.setVisibility(View.VISIBLE);
							mViewItem1.red_text3.setText("+"+mProductList.get(2).point);
						}
						mViewItem1.dark_view3.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(2).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(2).url, mProductList.get(2).title, 0,"0", mProductList.get(2).title,mProductList.get(2).pic);
				            }
				        });
					}
					if(mProductList.size() > 3){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(3).pic, mViewItem1.imageView4,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView4,mOptions3);
						}
						if(mProductList.get(3).point <= 0){
							mViewItem1.red_text4.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text4.setVisibility(View.VISIBLE);
							mViewItem1.red_text4.setText("+"+mProductList.get(3).point);
						}
						mViewItem1.dark_view4.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(3).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(3).url, mProductList.get(3).title, 0,"0", mProductList.get(3).title,mProductList.get(3).pic);
				            }
				        });
					}
					if(mProductList.size() > 4){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(4).pic, mViewItem1.imageView5,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView5,mOptions3);
						}
						if(mProductList.get(4).point <= 0){
							mViewItem1.red_text5.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text5.setVisibility(View.VISIBLE);
							mViewItem1.red_text5.setText("+"+mProductList.get(4).point);
						}
						mViewItem1.dark_view5.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(4).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(4).url, mProductList.get(4).title, 0,"0", mProductList.get(4).title,mProductList.get(4).pic);
				            }
				        });
					}
					if(mProductList.size() > 5){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(5).pic, mViewItem1.imageView6,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView6,mOptions3);
						}
						if(mProductList.get(5).point <= 0){
							mViewItem1.red_text6.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text6.setVisibility(View.VISIBLE);
							mViewItem1.red_text6.setText("+"+mProductList.get(5).point);
						}
						mViewItem1.dark_view6.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(5).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(5).url, mProductList.get(5).title, 0,"0", mProductList.get(5).title,mProductList.get(5).pic);
				            }
				        });
					}
					if(mProductList.size() > 6){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(6).pic, mViewItem1.imageView7,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView7,mOptions3);
						}
						if(mProductList.get(6).point <= 0){
							mViewItem1.red_text7.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text7.setVisibility(View.VISIBLE);
							mViewItem1.red_text7.setText("+"+mProductList.get(6).point);
						}
						mViewItem1.dark_view7.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(6).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(6).url, mProductList.get(6).title, 0,"0", mProductList.get(6).title,mProductList.get(6).pic);
				            }
				        });
					}
					if(mProductList.size() > 7){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(7).pic, mViewItem1.imageView8,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView8,mOptions3);
						}
						if(mProductList.get(7).point <= 0){
							mViewItem1.red_text8.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text8.setVisibility(View.VISIBLE);
							mViewItem1.red_text8.setText("+"+mProductList.get(7).point);
						}
						mViewItem1.dark_view8.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(7).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(7).url, mProductList.get(7).title, 0,"0", mProductList.get(7).title,mProductList.get(7).pic);
				            }
				        });
					}
					// The first page is added before any other, so it is position 0 and always
					// gets full width in getPageWidth.
					viewList.add(mViewItem1.mHeadView);
					//中间的整页，每页12个
					for(int i=0;i<page ; i++){
							// An anonymous listener can capture only final or effectively final
							// locals, and i changes every turn. Each middle page therefore gets
							// its own copy x, and its listeners index 8 + 12x onward for that
							// page, not for the last value of i.
							final int x = i;
							// A new 12-slot page is inflated for each full middle page.
							PView2 mViewItem2 = new PView2();
							// Every slot of a middle page has an item. x is at most page - 1, so
							// the highest index, 19 + 12x, is at most 7 + 12 * page, which is
							// below the size of at least 8 + 12 * page. With 30 products, page is
							// 1 and x = 0 binds indices 8 to 19.
							if(mProductList.size() > 8+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(8+12*x).pic, mViewItem2.imageView1,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView1,mOptions3);
								}
								if(mProductList.get(8+12*x).point <= 0){
									mViewItem2.red_text1.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text1.setVisibility(View.VISIBLE);
									mViewItem2.red_text1.setText("+"+mProductList.get(8+12*x).point);
								}
								mViewItem2.dark_view1.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
										MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(8+12*x).title);
										Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(8+12*x).url, mProductList.get(8+12*x).title, 0,"0", mProductList.get(8+12*x).title,mProductList.get(8+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 9+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(9+12*x).pic, mViewItem2.imageView2,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView2,mOptions3);
								}
								if(mProductList.get(9+12*x).point <= 0){
									mViewItem2.red_text2.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text2.setVisibility(View.VISIBLE);
									mViewItem2.red_text2.setText("+"+mProductList.get(9+12*x).point);
								}
								mViewItem2.dark_view2.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(9+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(9+12*x).url, mProductList.get(9+12*x).title, 0,"0", mProductList.get(9+12*x).title,mProductList.get(9+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 10+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(10+12*x).pic, mViewItem2.imageView3,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView3,mOptions3);
								}
								if(mProductList.get(10+12*x).point <= 0){
									mViewItem2.red_text3.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text3.setVisibility(View.VISIBLE);
									mViewItem2.red_text3.setText("+"+mProductList.get(10+12*x).point);
								}
								mViewItem2.dark_view3.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(10+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(10+12*x).url, mProductList.get(10+12*x).title, 0,"0", mProductList.get(10+12*x).title,mProductList.get(10+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 11+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(11+12*x).pic, mViewItem2.imageView4,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView4,mOptions3);
								}
								if(mProductList.get(11+12*x).point <= 0){
									mViewItem2.red_text4.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text4.setVisibility(View.VISIBLE);
									mViewItem2.red_text4.setText("+"+mProductList.get(11+12*x).point);
								}
								mViewItem2.dark_view4.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(11+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(11+12*x).url, mProductList.get(11+12*x).title, 0,"0", mProductList.get(11+12*x).title,mProductList.get(11+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 12+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(12+12*x).pic, mViewItem2.imageView5,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView5,mOptions3);
								}
								if(mProductList.get(12+12*x).point <= 0){
									mViewItem2.red_text5.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text5.setVisibility(View.VISIBLE);
									mViewItem2.red_text5.setText("+"+mProductList.get(12+12*x).point);
								}
								mViewItem2.dark_view5.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(12+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(12+12*x).url, mProductList.get(12+12*x).title, 0,"0", mProductList.get(12+12*x).title,mProductList.get(12+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 13+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(13+12*x).pic, mViewItem2.imageView6,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView6,mOptions3);
								}
								if(mProductList.get(13+12*x).point <= 0){
									mViewItem2.red_text6.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text6.setVisibility(View.VISIBLE);
									mViewItem2.red_text6.setText("+"+mProductList.get(13+12*x).point);
								}
								mViewItem2.dark_view6.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(13+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(13+12*x).url, mProductList.get(13+12*x).title, 0,"0", mProductList.get(13+12*x).title,mProductList.get(13+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 14+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(14+12*x).pic, mViewItem2.imageView7,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView7,mOptions3);
								}
								if(mProductList.get(14+12*x).point <= 0){
									mViewItem2.red_text7.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text7.setVisibility(View.VISIBLE);
									mViewItem2.red_text7.setText("+"+mProductList.get(14+12*x).point);
								}
								mViewItem2.dark_view7.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(14+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(14+12*x).url, mProductList.get(14+12*x).title, 0,"0", mProductList.get(14+12*x).title,mProductList.get(14+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 15+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(15+12*x).pic, mViewItem2.imageView8,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView8,mOptions3);
								}
								if(mProductList.get(15+12*x).point <= 0){
									mViewItem2.red_text8.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text8.setVisibility(View.VISIBLE);
									mViewItem2.red_text8.setText("+"+mProductList.get(15+12*x).point);
								}
								mViewItem2.dark_view8.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(15+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(15+12*x).url, mProductList.get(15+12*x).title, 0,"0", mProductList.get(15+12*x).title,mProductList.get(15+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 16+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(16+12*x).pic, mViewItem2.imageView9,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView9,mOptions3);
								}
								if(mProductList.get(16+12*x).point <= 0){
									mViewItem2.red_text9.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text9.setVisibility(View.VISIBLE);
									mViewItem2.red_text9.setText("+"+mProductList.get(16+12*x).point);
								}
								mViewItem2.dark_view9.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(16+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(16+12*x).url, mProductList.get(16+12*x).title, 0,"0", mProductList.get(16+12*x).title,mProductList.get(16+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 17+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(17+12*x).pic, mViewItem2.imageView10,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView10,mOptions3);
								}
								if(mProductList.get(17+12*x).point <= 0){
									mViewItem2.red_text10.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text10.setVisibility(View.VISIBLE);
									mViewItem2.red_text10.setText("+"+mProductList.get(17+12*x).point);
								}
								mViewItem2.dark_view10.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(17+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(17+12*x).url, mProductList.get(17+12*x).title, 0,"0", mProductList.get(17+12*x).title,mProductList.get(17+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 18+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(18+12*x).pic, mViewItem2.imageView11,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView11,mOptions3);
								}
								if(mProductList.get(18+12*x).point <= 0){
									mViewItem2.red_text11.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text11.setVisibility(View.VISIBLE);
									mViewItem2.red_text11.setText("+"+mProductList.get(18+12*x).point);
								}
								mViewItem2.dark_view11.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(18+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(18+12*x).url, mProductList.get(18+12*x).title, 0,"0", mProductList.get(18+12*x).title,mProductList.get(18+12*x).pic);
						            }
						        });
				            }
							if(mProductList.size()> 19+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(19+12*x).pic, mViewItem2.imageView12,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().displayImage("",mViewItem2.imageView12,mOptions3);
								}
								if(mProductList.get(19+12*x).point <= 0){
									mViewItem2.red_text12.setVisibility(View.GONE);
								}else{
									mViewItem2.red_text12.setVisibility(View.VISIBLE);
									mViewItem2.red_text12.setText("+"+mProductList.get(19+12*x).point);
								}
								mViewItem2.dark_view12.setOnClickListener(new View.OnClickListener() {    
						            @Override 
						            public void onClick(View arg0) {
						            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(19+12*x).title);
						            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(19+12*x).url, mProductList.get(19+12*x).title, 0,"0", mProductList.get(19+12*x).title,mProductList.get(19+12*x).pic);
						            }
						        });
				            }
							// Middle pages are appended in order, after the first page and before
							// any partial last page.
							viewList.add(mViewItem2.mHeadView);
					}
					//最后一页
					if(remainder > 0 && remainder <= 3){
						PView3 mViewItem3 = new PView3();
						// The last page starts right after the full pages, at index 8 + 12 * page.
						// With 30 products that is index 20.
						if(mProductList.size() > 8+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem3.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView1,mOptions3);
							}
							if(mProductList.get(8+12*page).point <= 0){
								mViewItem3.red_text1.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text1.setVisibility(View.VISIBLE);
								mViewItem3.red_text1.setText("+"+mProductList.get(8+12*page).point);
							}
							mViewItem3.dark_view1.setOnClickListener(new View.OnClickListener() {    
					            @Override 
					            public void onClick(View arg0) {
					            	// page is assigned only once, so the listeners can capture it
					            	// as effectively final. Its value is the same for every slot
					            	// of the last page.
					            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(8+12*page).title);
					            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(8+12*page).url, mProductList.get(8+12*page).title, 0,"0", mProductList.get(8+12*page).title,mProductList.get(8+12*page).pic);
					            }
					        });
			            }
						if(mProductList.size()> 9+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(9+12*page).pic, mViewItem3.imageView2,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView2,mOptions3);
							}
							if(mProductList.get(9+12*page).point <= 0){
								mViewItem3.red_text2.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text2.setVisibility(View.VISIBLE);
								mViewItem3.red_text2.setText("+"+mProductList.get(9+12*page).point);
							}
							mViewItem3.dark_view2.setOnClickListener(new View.OnClickListener() {    
					            @Override 
					            public void onClick(View arg0) {
					            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(9+12*page).title);
					            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(9+12*page).url, mProductList.get(9+12*page).title, 0,"0", mProductList.get(9+12*page).title,mProductList.get(9+12*page).pic);
					            }
					        });
			            }
						if(mProductList.size()> 10+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(10+12*page).pic, mViewItem3.imageView3,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView3,mOptions3);
							}
							if(mProductList.get(10+12*page).point <= 0){
								mViewItem3.red_text3.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text3.setVisibility(View.VISIBLE);
								mViewItem3.red_text3.setText("+"+mProductList.get(10+12*page).point);
							}
							mViewItem3.dark_view3.setOnClickListener(new View.OnClickListener() {    
					            @Override 
					            public void onClick(View arg0) {
					            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(10+12*page).title);
					            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(10+12*page).url, mProductList.get(10+12*page).title, 0,"0", mProductList.get(10+12*page).title,mProductList.get(10+12*page).pic);
					            }
					        });
			            }
						// Added after the middle pages, so this is the last position and gets the
						// pager width from getPageWidth.
						viewList.add(mViewItem3.mHeadView);
						pager = (float) 0.25;
					}else if (remainder > 3 && remainder <= 6) {
						// A remainder of 4 to 6 builds a six-slot last page. With 13 products the
						// remainder is 5, so indices 8 to 12 are bound and the sixth slot stays as
						// inflated.
						PView4 mViewItem3 = new PView4();
						if(mProductList.size() > 8+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem3.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView1,mOptions3);
							}
							if(mProductList.get(8+12*page).point <= 0){
								mViewItem3.red_text1.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text1.setVisibility(View.VISIBLE);
								mViewItem3.red_text1.setText("+"+mProductList.get(8+12*page).point);
							}
							mViewItem3.dark_view1.setOnClickListener(new View.OnClickListener() {    
								@Override 
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(8+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(8+12*page).url, mProductList.get(8+12*page).title, 0,"0", mProductList.get(8+12*page).title,mProductList.get(8+12*page).pic);
								}
							});
						}
						if(mProductList.size()> 9+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(9+12*page).pic, mViewItem3.imageView2,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView2,mOptions3);
							}
							if(mProductList.get(9+12*page).point <= 0){
								mViewItem3.red_text2.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text2.setVisibility(View.VISIBLE);
								mViewItem3.red_text2.setText("+"+mProductList.get(9+12*page).point);
							}
							mViewItem3.dark_view2.setOnClickListener(new View.OnClickListener() {    
								@Override 
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(9+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(9+12*page).url, mProductList.get(9+12*page).title, 0,"0", mProductList.get(9+12*page).title,mProductList.get(9+12*page).pic);
								}
							});
						}
						if(mProductList.size()> 10+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(10+12*page).pic, mViewItem3.imageView3,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView3,mOptions3);
							}
							if(mProductList.get(10+12*page).point <= 0){
								mViewItem3.red_text3.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text3.setVisibility(View.VISIBLE);
								mViewItem3.red_text3.setText("+"+mProductList.get(10+12*page).point);
							}
							mViewItem3.dark_view3.setOnClickListener(new View.OnClickListener() {    
								@Override 
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(10+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(10+12*page).url, mProductList.get(10+12*page).title, 0,"0", mProductList.get(10+12*page).title,mProductList.get(10+12*page).pic);
								}
							});
						}
			            if(mProductList.size()> 11+12*page){
				            try {
								ImageLoader.getInstance().displayImage(mProductList.get(11+12*page).pic, mViewItem3.imageView4,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView4,mOptions3);
							}
							if(mProductList.get(11+12*page).point <= 0){
								mViewItem3.red_text4.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text4.setVisibility(View.VISIBLE);
								mViewItem3.red_text4.setText("+"+mProductList.get(11+12*page).point);
							}
							mViewItem3.dark_view4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(11+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(11+12*page).url, mProductList.get(11+12*page).title, 0,"0", mProductList.get(11+12*page).title,mProductList.get(11+12*page).pic);
								}
							});
			            }
			            if(mProductList.size()> 12+12*page){
				            try {
								ImageLoader.getInstance().displayImage(mProductList.get(12+12*page).pic, mViewItem3.imageView5,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView5,mOptions3);
							}
							if(mProductList.get(12+12*page).point <= 0){
								mViewItem3.red_text5.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text5.setVisibility(View.VISIBLE);
								mViewItem3.red_text5.setText("+"+mProductList.get(12+12*page).point);
							}
							mViewItem3.dark_view5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(12+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(12+12*page).url, mProductList.get(12+12*page).title, 0,"0", mProductList.get(12+12*page).title,mProductList.get(12+12*page).pic);
								}
							});
			            }
						if(mProductList.size()> 13+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(13+12*page).pic, mViewItem3.imageView6,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView6,mOptions3);
							}
							if(mProductList.get(13+12*page).point <= 0){
								mViewItem3.red_text6.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text6.setVisibility(View.VISIBLE);
								mViewItem3.red_text6.setText("+"+mProductList.get(13+12*page).point);
							}
							mViewItem3.dark_view6.setOnClickListener(new View.OnClickListener() {    
								@Override 
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(13+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(13+12*page).url, mProductList.get(13+12*page).title, 0,"0", mProductList.get(13+12*page).title,mProductList.get(13+12*page).pic);
								}
							});
						}
						viewList.add(mViewItem3.mHeadView);
						pager = (float) 0.5;
					}else if (remainder > 6 && remainder <= 9) {
						// A remainder of 7 to 9 builds a nine-slot last page. With 15 products the
						// remainder is 7, so indices 8 to 14 are the candidates for the first
						// seven slots.
						PView5 mViewItem3 = new PView5();
						// Only in this layout must an item also have a non-empty url to be bound.
						// TextUtils.isEmpty treats null and "" alike. Such an item gets no image,
						// no badge and no click listener, and its slot keeps whatever PView5
						// created it with. The same rule repeats for every slot of this page.
						if(mProductList.size() > 8+12*page&& !TextUtils.isEmpty(mProductList.get(8+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem3.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView1,mOptions3);
							}
							if(mProductList.get(8+12*page).point <= 0){
								mViewItem3.red_text1.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text1.setVisibility(View.VISIBLE);
								mViewItem3.red_text1.setText("+"+mProductList.get(8+12*page).point);
							}
							mViewItem3.dark_view1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(8+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(8+12*page).url, mProductList.get(8+12*page).title, 0,"0", mProductList.get(8+12*page).title,mProductList.get(8+12*page).pic);
								}
							});
						}
						if(mProductList.size()> 9+12*page&& !TextUtils.isEmpty(mProductList.get(9+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(9+12*page).pic, mViewItem3.imageView2,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView2,mOptions3);
							}
							if(mProductList.get(9+12*page).point <= 0){
								mViewItem3.red_text2.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text2.setVisibility(View.VISIBLE);
								mViewItem3.red_text2.setText("+"+mProductList.get(9+12*page).point);
							}
							mViewItem3.dark_view2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(9+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(9+12*page).url, mProductList.get(9+12*page).title, 0,"0", mProductList.get(9+12*page).title,mProductList.get(9+12*page).pic);
								}
							});
					    }
						if(mProductList.size()> 10+12*page&& !TextUtils.isEmpty(mProductList.get(10+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(10+12*page).pic, mViewItem3.imageView3,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView3,mOptions3);
							}
							if(mProductList.get(10+12*page).point <= 0){
								mViewItem3.red_text3.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text3.setVisibility(View.VISIBLE);
								mViewItem3.red_text3.setText("+"+mProductList.get(10+12*page).point);
							}
							mViewItem3.dark_view3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(10+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(10+12*page).url, mProductList.get(10+12*page).title, 0,"0", mProductList.get(10+12*page).title,mProductList.get(10+12*page).pic);
								}
							});
						}
			            if(mProductList.size()> 11+12*page&& !TextUtils.isEmpty(mProductList.get(11+12*page).url)){
				            try {
								ImageLoader.getInstance().displayImage(mProductList.get(11+12*page).pic, mViewItem3.imageView4,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView4,mOptions3);
							}
							if(mProductList.get(11+12*page).point <= 0){
								mViewItem3.red_text4.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text4.setVisibility(View.VISIBLE);
								mViewItem3.red_text4.setText("+"+mProductList.get(11+12*page).point);
							}
							mViewItem3.dark_view4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(11+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(11+12*page).url, mProductList.get(11+12*page).title, 0,"0", mProductList.get(11+12*page).title,mProductList.get(11+12*page).pic);
								}
							});
			            }
				        if(mProductList.size()> 12+12*page&& !TextUtils.isEmpty(mProductList.get(12+12*page).url)){
					        try {
								ImageLoader.getInstance().displayImage(mProductList.get(12+12*page).pic, mViewItem3.imageView5,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView5,mOptions3);
							}
							if(mProductList.get(12+12*page).point <= 0){
								mViewItem3.red_text5.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text5.setVisibility(View.VISIBLE);
								mViewItem3.red_text5.setText("+"+mProductList.get(12+12*page).point);
							}
							mViewItem3.dark_view5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(12+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(12+12*page).url, mProductList.get(12+12*page).title, 0,"0", mProductList.get(12+12*page).title,mProductList.get(12+12*page).pic);
								}
							});
				        }
				        if(mProductList.size()> 13+12*page&& !TextUtils.isEmpty(mProductList.get(13+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(13+12*page).pic, mViewItem3.imageView6,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView6,mOptions3);
							}
							if(mProductList.get(13+12*page).point <= 0){
								mViewItem3.red_text6.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text6.setVisibility(View.VISIBLE);
								mViewItem3.red_text6.setText("+"+mProductList.get(13+12*page).point);
							}
							mViewItem3.dark_view6.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(13+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(13+12*page).url, mProductList.get(13+12*page).title, 0,"0", mProductList.get(13+12*page).title,mProductList.get(13+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 14+12*page&& !TextUtils.isEmpty(mProductList.get(14+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(14+12*page).pic, mViewItem3.imageView7,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView7,mOptions3);
							}
							if(mProductList.get(14+12*page).point <= 0){
								mViewItem3.red_text7.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text7.setVisibility(View.VISIBLE);
								mViewItem3.red_text7.setText("+"+mProductList.get(14+12*page).point);
							}
							mViewItem3.dark_view7.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(14+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(14+12*page).url, mProductList.get(14+12*page).title, 0,"0", mProductList.get(14+12*page).title,mProductList.get(14+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 15+12*page&& !TextUtils.isEmpty(mProductList.get(15+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(15+12*page).pic, mViewItem3.imageView8,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView8,mOptions3);
							}
							if(mProductList.get(15+12*page).point <= 0){
								mViewItem3.red_text8.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text8.setVisibility(View.VISIBLE);
								mViewItem3.red_text8.setText("+"+mProductList.get(15+12*page).point);
							}
							mViewItem3.dark_view8.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(15+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(15+12*page).url, mProductList.get(15+12*page).title, 0,"0", mProductList.get(15+12*page).title,mProductList.get(15+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 16+12*page&& !TextUtils.isEmpty(mProductList.get(16+12*page).url)){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(16+12*page).pic, mViewItem3.imageView9,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem3.imageView9,mOptions3);
							}
							if(mProductList.get(16+12*page).point <= 0){
								mViewItem3.red_text9.setVisibility(View.GONE);
							}else{
								mViewItem3.red_text9.setVisibility(View.VISIBLE);
								mViewItem3.red_text9.setText("+"+mProductList.get(16+12*page).point);
							}
							mViewItem3.dark_view9.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(16+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(16+12*page).url, mProductList.get(16+12*page).title, 0,"0", mProductList.get(16+12*page).title,mProductList.get(16+12*page).pic);
								}
							});
				        }
						viewList.add(mViewItem3.mHeadView);
						pager=(float) 0.75;
					}else if (remainder > 9) {
						// A remainder of 10 or 11 reuses the full 12-slot page. With 30 products,
						// page is 1 and remainder is 10, so indices 20 to 29 are bound and slots
						// 11 and 12 stay as inflated. pager is 1 here, so this last page takes
						// full width.
						pager=(float) 1;
						PView2 mViewItem2 = new PView2();
						if(mProductList.size()> 8+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem2.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView1,mOptions3);
							}
							if(mProductList.get(8+12*page).point <= 0){
								mViewItem2.red_text1.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text1.setVisibility(View.VISIBLE);
								mViewItem2.red_text1.setText("+"+mProductList.get(8+12*page).point);
							}
							mViewItem2.dark_view1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(8+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(8+12*page).url, mProductList.get(8+12*page).title, 0,"0", mProductList.get(8+12*page).title,mProductList.get(8+12*page).pic);
								}
							});
						}
						if(mProductList.size()> 9+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(9+12*page).pic, mViewItem2.imageView2,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView2,mOptions3);
							}
							if(mProductList.get(9+12*page).point <= 0){
								mViewItem2.red_text2.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text2.setVisibility(View.VISIBLE);
								mViewItem2.red_text2.setText("+"+mProductList.get(9+12*page).point);
							}
							mViewItem2.dark_view2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(9+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(9+12*page).url, mProductList.get(9+12*page).title, 0,"0", mProductList.get(9+12*page).title,mProductList.get(9+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 10+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(10+12*page).pic, mViewItem2.imageView3,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView3,mOptions3);
							}
							if(mProductList.get(10+12*page).point <= 0){
								mViewItem2.red_text3.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text3.setVisibility(View.VISIBLE);
								mViewItem2.red_text3.setText("+"+mProductList.get(10+12*page).point);
							}
							mViewItem2.dark_view3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(10+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(10+12*page).url, mProductList.get(10+12*page).title, 0,"0", mProductList.get(10+12*page).title,mProductList.get(10+12*page).pic);
								}
							});
				        }
			            if(mProductList.size()> 11+12*page){
				            try {
								ImageLoader.getInstance().displayImage(mProductList.get(11+12*page).pic, mViewItem2.imageView4,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView4,mOptions3);
							}
							if(mProductList.get(11+12*page).point <= 0){
								mViewItem2.red_text4.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text4.setVisibility(View.VISIBLE);
								mViewItem2.red_text4.setText("+"+mProductList.get(11+12*page).point);
							}
							mViewItem2.dark_view4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(11+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(11+12*page).url, mProductList.get(11+12*page).title, 0,"0", mProductList.get(11+12*page).title,mProductList.get(11+12*page).pic);
								}
							});
			            }
			            if(mProductList.size()> 12+12*page){
				            try {
								ImageLoader.getInstance().displayImage(mProductList.get(12+12*page).pic, mViewItem2.imageView5,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView5,mOptions3);
							}
							if(mProductList.get(12+12*page).point <= 0){
								mViewItem2.red_text5.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text5.setVisibility(View.VISIBLE);
								mViewItem2.red_text5.setText("+"+mProductList.get(12+12*page).point);
							}
							mViewItem2.dark_view5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(12+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(12+12*page).url, mProductList.get(12+12*page).title, 0,"0", mProductList.get(12+12*page).title,mProductList.get(12+12*page).pic);
								}
							});
			            }
						if(mProductList.size()> 13+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(13+12*page).pic, mViewItem2.imageView6,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView6,mOptions3);
							}
							if(mProductList.get(13+12*page).point <= 0){
								mViewItem2.red_text6.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text6.setVisibility(View.VISIBLE);
								mViewItem2.red_text6.setText("+"+mProductList.get(13+12*page).point);
							}
							mViewItem2.dark_view6.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(13+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(13+12*page).url, mProductList.get(13+12*page).title, 0,"0", mProductList.get(13+12*page).title,mProductList.get(13+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 14+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(14+12*page).pic, mViewItem2.imageView7,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView7,mOptions3);
							}
							if(mProductList.get(14+12*page).point <= 0){
								mViewItem2.red_text7.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text7.setVisibility(View.VISIBLE);
								mViewItem2.red_text7.setText("+"+mProductList.get(14+12*page).point);
							}
							mViewItem2.dark_view7.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(14+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(14+12*page).url, mProductList.get(14+12*page).title, 0,"0", mProductList.get(14+12*page).title,mProductList.get(14+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 15+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(15+12*page).pic, mViewItem2.imageView8,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView8,mOptions3);
							}
							if(mProductList.get(15+12*page).point <= 0){
								mViewItem2.red_text8.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text8.setVisibility(View.VISIBLE);
								mViewItem2.red_text8.setText("+"+mProductList.get(15+12*page).point);
							}
							mViewItem2.dark_view8.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(15+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(15+12*page).url, mProductList.get(15+12*page).title, 0,"0", mProductList.get(15+12*page).title,mProductList.get(15+12*page).pic);
								}
							});
				        }
						if(mProductList.size()> 16+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(16+12*page).pic, mViewItem2.imageView9,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView9,mOptions3);
							}
							if(mProductList.get(16+12*page).point <= 0){
								mViewItem2.red_text9.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text9.setVisibility(View.VISIBLE);
								mViewItem2.red_text9.setText("+"+mProductList.get(16+12*page).point);
							}
							mViewItem2.dark_view9.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(16+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(16+12*page).url, mProductList.get(16+12*page).title, 0,"0", mProductList.get(16+12*page).title,mProductList.get(16+12*page).pic);
								}
							});
				        }
			            if(mProductList.size()> 17+12*page){
				            try {
								ImageLoader.getInstance().displayImage(mProductList.get(17+12*page).pic, mViewItem2.imageView10,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView10,mOptions3);
							}
							if(mProductList.get(17+12*page).point <= 0){
								mViewItem2.red_text10.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text10.setVisibility(View.VISIBLE);
								mViewItem2.red_text10.setText("+"+mProductList.get(17+12*page).point);
							}
							mViewItem2.dark_view10.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(17+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(17+12*page).url, mProductList.get(17+12*page).title, 0,"0", mProductList.get(17+12*page).title,mProductList.get(17+12*page).pic);
								}
							});
				        }
				        if(mProductList.size()> 18+12*page){
					        try {
								ImageLoader.getInstance().displayImage(mProductList.get(18+12*page).pic, mViewItem2.imageView11,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView11,mOptions3);
							}
							if(mProductList.get(18+12*page).point <= 0){
								mViewItem2.red_text11.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text11.setVisibility(View.VISIBLE);
								mViewItem2.red_text11.setText("+"+mProductList.get(18+12*page).point);
							}
							mViewItem2.dark_view11.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(18+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(18+12*page).url, mProductList.get(18+12*page).title, 0,"0", mProductList.get(18+12*page).title,mProductList.get(18+12*page).pic);
								}
							});
				        }
				        if(mProductList.size()> 19+12*page){
					        try {
								ImageLoader.getInstance().displayImage(mProductList.get(19+12*page).pic, mViewItem2.imageView12,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("",mViewItem2.imageView12,mOptions3);
							}
							if(mProductList.get(19+12*page).point <= 0){
								mViewItem2.red_text12.setVisibility(View.GONE);
							}else{
								mViewItem2.red_text12.setVisibility(View.VISIBLE);
								mViewItem2.red_text12.setText("+"+mProductList.get(19+12*page).point);
							}
							mViewItem2.dark_view12.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(19+12*page).title);
									Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(19+12*page).url, mProductList.get(19+12*page).title, 0,"0", mProductList.get(19+12*page).title,mProductList.get(19+12*page).pic);
								}
							});
				        }
						viewList.add(mViewItem2.mHeadView);
					}else{
						// A remainder of 0 adds no last page, so the final middle page becomes the
						// last and gets pager, here 1. With 20 products, page is 1 and the pager
						// holds two full-width pages.
						pager=(float) 1;
					}
				}else{
					// With 3 to 8 products everything fits on the first page. Slots past the end
					// of the list are skipped by the size checks, the dot row is hidden, and pager
					// is set to 1.
					PView1 mViewItem1 = new PView1();
					// Size is between 3 and 8 here, so slots 1 to 3 are always bound. The checks
					// from index 3 upward decide how many of the other five are bound.
					if(mProductList.size() > 0){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, mViewItem1.imageView1,mOptions1);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView1,mOptions1);
						}
						if(mProductList.get(0).point <= 0){
							mViewItem1.red_text1.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text1.setVisibility(View.VISIBLE);
							mViewItem1.red_text1.setText("+"+mProductList.get(0).point);
						}
						mViewItem1.dark_view1.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(0).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(0).url, mProductList.get(0).title, 0,"0", mProductList.get(0).title,mProductList.get(0).pic);
				            }
				        });
					}
					if(mProductList.size() > 1){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(1).big_pic, mViewItem1.imageView2,mOptions1);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView2,mOptions1);
						}
						if(mProductList.get(1).point <= 0){
							mViewItem1.red_text2.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text2.setVisibility(View.VISIBLE);
							mViewItem1.red_text2.setText("+"+mProductList.get(1).point);
						}
						mViewItem1.dark_view2.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(1).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(1).url, mProductList.get(1).title, 0,"0", mProductList.get(1).title,mProductList.get(1).pic);
				            }
				        });
					}
					if(mProductList.size() > 2){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(2).pic, mViewItem1.imageView3,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView3,mOptions3);
						}
						if(mProductList.get(2).point <= 0){
							mViewItem1.red_text3.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text3.setVisibility(View.VISIBLE);
							mViewItem1.red_text3.setText("+"+mProductList.get(2).point);
						}
						mViewItem1.dark_view3.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(2).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(2).url, mProductList.get(2).title, 0,"0", mProductList.get(2).title,mProductList.get(2).pic);
				            }
				        });
					}
					if(mProductList.size() > 3){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(3).pic, mViewItem1.imageView4,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView4,mOptions3);
						}
						if(mProductList.get(3).point <= 0){
							mViewItem1.red_text4.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text4.setVisibility(View.VISIBLE);
							mViewItem1.red_text4.setText("+"+mProductList.get(3).point);
						}
						mViewItem1.dark_view4.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(3).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(3).url, mProductList.get(3).title, 0,"0", mProductList.get(3).title,mProductList.get(3).pic);
				            }
				        });
					}
					if(mProductList.size() > 4){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(4).pic, mViewItem1.imageView5,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView5,mOptions3);
						}
						if(mProductList.get(4).point <= 0){
							mViewItem1.red_text5.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text5.setVisibility(View.VISIBLE);
							mViewItem1.red_text5.setText("+"+mProductList.get(4).point);
						}
						mViewItem1.dark_view5.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(4).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(4).url, mProductList.get(4).title, 0,"0", mProductList.get(4).title,mProductList.get(4).pic);
				            }
				        });
					}
					if(mProductList.size() > 5){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(5).pic, mViewItem1.imageView6,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView6,mOptions3);
						}
						if(mProductList.get(5).point <= 0){
							mViewItem1.red_text6.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text6.setVisibility(View.VISIBLE);
							mViewItem1.red_text6.setText("+"+mProductList.get(5).point);
						}
						mViewItem1.dark_view6.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(5).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(5).url, mProductList.get(5).title, 0,"0", mProductList.get(5).title,mProductList.get(5).pic);
				            }
				        });
					}
					if(mProductList.size() > 6){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(6).pic, mViewItem1.imageView7,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView7,mOptions3);
						}
						if(mProductList.get(6).point <= 0){
							mViewItem1.red_text7.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text7.setVisibility(View.VISIBLE);
							mViewItem1.red_text7.setText("+"+mProductList.get(6).point);
						}
						mViewItem1.dark_view7.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(6).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(6).url, mProductList.get(6).title, 0,"0", mProductList.get(6).title,mProductList.get(6).pic);
				            }
				        });
					}
					if(mProductList.size() > 7){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(7).pic, mViewItem1.imageView8,mOptions3);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().displayImage("",mViewItem1.imageView8,mOptions3);
						}
						if(mProductList.get(7).point <= 0){
							mViewItem1.red_text8.setVisibility(View.GONE);
						}else{
							mViewItem1.red_text8.setVisibility(View.VISIBLE);
							mViewItem1.red_text8.setText("+"+mProductList.get(7).point);
						}
						mViewItem1.dark_view8.setOnClickListener(new View.OnClickListener() {    
				            @Override 
				            public void onClick(View arg0) {
				            	MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductItem",mProductList.get(7).title);
				            	Utils.openUrl(((MainActivityPager) getActivity()),mProductList.get(7).url, mProductList.get(7).title, 0,"0", mProductList.get(7).title,mProductList.get(7).pic);
				            }
				        });
					}
					viewList.add(mViewItem1.mHeadView);
					icon_point_Parent.setVisibility(View.GONE);
					pager=(float) 1;
				}
						
				// This refresh and the dot rebuild below run only on the path for three or more
				// products. The current position is read before notifyDataSetChanged and requested
				// again afterwards, so the rebuild asks the pager to stay on the page it showed
				// before.
				int activePage = viewpager.getCurrentItem();
				// viewList was refilled above, and the adapter reads it directly. This notify
				// makes the pager drop its old pages and lay out the new ones.
				myAdapter1.notifyDataSetChanged();
				// ViewPager keeps a single listener set this way. Installing a new one on every
				// call replaces the old one instead of stacking them.
				viewpager.setOnPageChangeListener(new MyIconPageChangeListener());
				viewpager.setCurrentItem(activePage);
				LayoutInflater inflater = ((MainActivityPager) getActivity()).getLayoutInflater();
				inflater.inflate(R.layout.point_on, null);
				inflater.inflate(R.layout.point_off, null);
				// When the rebuild leaves fewer pages than the old position, the highlighted dot
				// is moved to the last page. For example, an old position of 3 with 2 pages
				// highlights dot 1. The clamp comes after setCurrentItem, so it affects only which
				// dot is lit.
				if(activePage >= viewList.size()){
					activePage = viewList.size()-1;
				}
				// The old dots are removed first, so repeated calls do not accumulate more dots
				// than there are pages.
				mIconPointLayout.removeAllViews();
				mIconDots.clear();
				// A single page gets no dots. With 3 to 8 products there is exactly one page. With
				// more than 8 there are always at least two: the first page plus a middle or last
				// page.
				if(viewList.size() != 1){
					for (int i=0;i< viewList.size();i++) {
						// One dot per page. The dot at activePage comes from point_on and all
						// others from point_off.
						if(i == activePage){
							iconpointon pointonitem = new iconpointon();
							View pointonview = pointonitem.mPointon;
							mIconPointLayout.addView(pointonview);
						}else{
							iconpointoff pointoffitem = new iconpointoff();
							View pointoffview= pointoffitem.mPointoff;
							mIconPointLayout.addView(pointoffview);
						}
					}   
				}
			}
		}
	}
    /**
     * Inflates point_on when it is constructed, through the hosting activity cast to
     * MainActivityPager. It must therefore be created while the fragment is attached to that
     * activity. Each instance yields a new view, which matters because one view cannot be added to
     * a parent twice.
     */
    private class iconpointon {
        public View mPointon = LayoutInflater.from(((MainActivityPager) getActivity())).inflate(R.layout.point_on, null);
    	public iconpointon(){
    	}
    }
    /**
     * Same as iconpointon, but inflates point_off. A new view is made for every inactive dot.
     */
    private class iconpointoff {
        public View mPointoff = LayoutInflater.from(((MainActivityPager) getActivity())).inflate(R.layout.point_off, null);
    	public iconpointoff(){
    	}
    }

    //自定义listview中item控件结构体
    private class ArticleView{
    	/**
    	 * mainlayout is shown for item cells, and mainlayout1 for the more and collapse cells,
    	 * whose label goes in textView2. Filler cells hide both, and view1 and view2 are toggled
    	 * per cell type.
    	 */
    	public RelativeLayout layout;
    	public RelativeLayout mainlayout;
    	public RelativeLayout mainlayout1;
    	public ImageView imageView;
    	public TextView	textView1;
    	public TextView	textView2;
    	public View view1;
    	public View view2;
    }
    /**
     * Adapter for one brand page; pager is the zero-based page number.
     */
    private class BrandGridAdapter extends BaseAdapter{
    	/**
    	 * This adapter's page number. It shadows the fragment's pager field, which holds the last
    	 * page's width fraction, so inside this class pager always means the page number.
    	 */
    	private int pager = 0;
		public BrandGridAdapter(int pager){
			this.pager = pager;
		}
		@Override
		public int getCount() {
			// Always 3 cells, so every brand page has the same shape. Cells beyond the list are
			// hidden in getView.
			return 3;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Binds cell position of this adapter's page to brand index pager * 3 + position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled cell keeps its Holder in the tag, so the three lookups run only when a
			// cell is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from((MainActivityPager)getActivity()).inflate( R.layout.grid_brand, null);
	    		holder = new Holder();
	    		holder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
	    		holder.text = (TextView) convertView.findViewById(R.id.brand_red_text);
	    		holder.dark = convertView.findViewById(R.id.dark_view);
	    		convertView.setTag(holder);
    		}else{
    			holder = (Holder) convertView.getTag();
    		}
			// Each brand page shows 3 cells. Page n, cell p maps to mBrandList index n*3 + p; for
			// example page 2, cell 1 is index 7.
			int a = pager*3 + position;
			// Cells past the end of mBrandList are hidden, not removed, so the last page still has
			// 3 slots.
			if(a >= mBrandList.size()){
				holder.img.setVisibility(View.GONE);
				holder.text.setVisibility(View.GONE);
				holder.dark.setVisibility(View.GONE);
		}else{
			// The badge is set below by the point rule. Here only the image and the overlay are
			// reset, which undoes a hide from an earlier use of the recycled cell.
			holder.img.setVisibility(View.VISIBLE);
			holder.dark.setVisibility(View.VISIBLE);
			try {
			// An OutOfMemoryError is handled as on the product pages: a GC request, a cleared
			// memory cache, then an empty uri, which shows mOptions' placeholder.
			ImageLoader.getInstance().displayImage(mBrandList.get(a).pic, holder.img, mOptions);
			} catch (OutOfMemoryError e) {
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("", holder.img, mOptions);
			}
			// The "+point" badge shows only for a positive point value. Zero or negative hides it.
			if(!TextUtils.isEmpty(new StringBuilder().append(mBrandList.get(a).point).toString()) && mBrandList.get(a).point > 0){
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText("+" + mBrandList.get(a).point);
			}else{
				holder.text.setVisibility(View.GONE);
			}
		}

			return convertView;
		}
    	private class Holder{
    		ImageView img = null;
    		TextView text = null;
    		View dark = null;
    	} 
    }
    /**
     * Adapter for the disease grid. Collapsed, it shows up to 11 items and a more cell. Expanded,
     * it shows every item, then grey filler cells, then a collapse cell, and the cell count is
     * always a multiple of 4.
     */
    public class MyAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
    	public MyAdapter(Context context){
    		this.mInflater = LayoutInflater.from(context);
    	}
    	

		/**
		 * mDiseasebool true means collapsed: at most 12 cells, the last one being "更多".
		 */
		@Override
		public int getCount() {
			int i = 0;
			if(mDiseasebool){
				// Collapsed, fewer than 12 items are all shown with no more cell, and 12 or more
				// are cut to 12 cells.
				if(mDiseaseList.size() < 12){
					i = mDiseaseList.size();
				}else {
					i = 12;
				}
			}else{
				// Expanded: round the count down to a multiple of 4, then add one full row of 4.
				// With 10 items that is 10 - 2 + 4 = 12; with 8 items it is 8 - 0 + 4 = 12, so a
				// whole extra row is added even when the list already fills its rows.
				i = mDiseaseList.size() - mDiseaseList.size() % 4 + 4;
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			// Returns null. The tap handler reads mDiseaseList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds the cell for one grid position. Each branch reuses the recycled view only when it
		 * holds an ArticleView, then picks the item, more, collapse or filler look.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ArticleView viewHolder = null;
			if(mDiseasebool){
				// getCount is at most 12 in this mode, so every position the grid asks for passes
				// this check.
				if(position < 12){
					// A recycled view is reused only when its tag is an ArticleView. Anything else
					// is inflated fresh, so the casts below never see another holder type.
					if(convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ArticleView.class){
						// Inflated fresh with a null parent, with the holder stored in the tag for
						// later reuse.
						viewHolder = new ArticleView();
						LayoutInflater mInflater = LayoutInflater.from(getActivity());
						convertView = mInflater.inflate(R.layout.maindisease_item, null);
						viewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
						viewHolder.mainlayout = (RelativeLayout)convertView.findViewById(R.id.mainlayout);
						viewHolder.mainlayout1 = (RelativeLayout)convertView.findViewById(R.id.mainlayout1);
						viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
						viewHolder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
						viewHolder.textView2 = (TextView)convertView.findViewById(R.id.textView2);
						viewHolder.view1 = convertView.findViewById(R.id.view1);
						viewHolder.view2 = convertView.findViewById(R.id.view2);
						convertView.setTag(viewHolder);
					}else{
						viewHolder = (ArticleView)convertView.getTag();
					}
					// Background and view2 are reset on every bind, because a recycled view may
					// come from an expanded-mode filler cell that changed them.
					viewHolder.layout.setBackgroundResource(R.drawable.selector_item);
					viewHolder.view2.setVisibility(View.VISIBLE);
					// Collapsed: position 11 always shows the "更多" (more) cell in place of item
					// 11, so at most 11 items are shown. With fewer than 12 items getCount stops
					// earlier and this cell never appears.
					if(position == 11){
						viewHolder.mainlayout.setVisibility(View.GONE);
						viewHolder.mainlayout1.setVisibility(View.VISIBLE);
						viewHolder.textView2.setText("更多");
						viewHolder.view1.setVisibility(View.GONE);
					}else{
						viewHolder.view1.setVisibility(View.VISIBLE);
						viewHolder.mainlayout.setVisibility(View.VISIBLE);
						viewHolder.mainlayout1.setVisibility(View.GONE);
						// Unlike the product and brand tiles, an OutOfMemoryError here is
						// swallowed with no retry.
						try {
						ImageLoader.getInstance().displayImage(mDiseaseList.get(position).pic, viewHolder.imageView, mOptions2);
						} catch (OutOfMemoryError error) {}
						viewHolder.textView1.setText(mDiseaseList.get(position).title);
					}
				}
			}else{
				// Uses the same count formula as getCount in expanded mode, so every position the
				// grid asks for is handled.
				if(position < (mDiseaseList.size() - mDiseaseList.size() % 4 + 4)){
					if(convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ArticleView.class){
						viewHolder = new ArticleView();
						LayoutInflater mInflater = LayoutInflater.from(getActivity());
						convertView = mInflater.inflate(R.layout.maindisease_item, null);
						viewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
						viewHolder.mainlayout = (RelativeLayout)convertView.findViewById(R.id.mainlayout);
						viewHolder.mainlayout1 = (RelativeLayout)convertView.findViewById(R.id.mainlayout1);
						viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
						viewHolder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
						viewHolder.textView2 = (TextView)convertView.findViewById(R.id.textView2);
						viewHolder.view1 = convertView.findViewById(R.id.view1);
						viewHolder.view2 = convertView.findViewById(R.id.view2);
						convertView.setTag(viewHolder);
					}else{
						viewHolder = (ArticleView)convertView.getTag();
					}
					// The last cell of the expanded grid is the "收起" (collapse) cell. It uses the
					// same formula as getCount minus one, so both must change together.
					if(position == (mDiseaseList.size() + 4 - mDiseaseList.size() % 4 - 1)){
						// The collapse cell takes the more-cell look: item content hidden,
						// text-only layout shown.
						viewHolder.layout.setBackgroundResource(R.drawable.selector_item);
						viewHolder.view2.setVisibility(View.VISIBLE);
						viewHolder.mainlayout.setVisibility(View.GONE);
						viewHolder.mainlayout1.setVisibility(View.VISIBLE);
						viewHolder.textView2.setText("收起");
						viewHolder.view1.setVisibility(View.GONE);
					}else{
						// A real item cell. Every shared view is reset here, because a recycled
						// cell may have been a filler cell or the collapse cell.
						if(position < mDiseaseList.size()){
								viewHolder.layout.setBackgroundResource(R.drawable.selector_item);
								viewHolder.view2.setVisibility(View.VISIBLE);
								viewHolder.view1.setVisibility(View.VISIBLE);
								viewHolder.mainlayout.setVisibility(View.VISIBLE);
								viewHolder.mainlayout1.setVisibility(View.GONE);
								try {
								ImageLoader.getInstance().displayImage(mDiseaseList.get(position).pic, viewHolder.imageView, mOptions2);
								} catch (OutOfMemoryError e) {}
								viewHolder.textView1.setText(mDiseaseList.get(position).title);
						}else{
							// Filler cell, painted the same grey as the empty product slot and
							// showing neither item content nor a label.
							viewHolder.layout.setBackgroundColor(0xFFEFEFF4);
							// Only the filler cell just before the collapse cell keeps view1
							// visible. With 10 items that is position 10.
							if(position == (mDiseaseList.size() + 4 - mDiseaseList.size() % 4 - 2)){
								viewHolder.view1.setVisibility(View.VISIBLE);
							}else{
								viewHolder.view1.setVisibility(View.GONE);
							}
							viewHolder.view2.setVisibility(View.GONE);
							viewHolder.mainlayout.setVisibility(View.GONE);
							viewHolder.mainlayout1.setVisibility(View.GONE);
						}
					}
				}
			}
			return convertView;
		}
    }
    /**
     * Fills the three point lists that parseDiseaseJson matches against. It must run before
     * parseDiseaseJson, or every item's point stays 0. Each list is cleared first; a JSONException
     * mid-parse leaves only the entries read so far.
     */
    private void parsePointJson(String str){
    	// The lists are cleared inside the try, before any parsing, so a string that fails as an
    	// object still empties them and every item then gets point 0. For example, a body that is
    	// a JSON array passes isJson but fails here.
    	try {
    		this.mDiseasePointList.clear();
    		this.mProductPointList.clear();
    		this.mBrandPointList.clear();
			JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has("jibing")){
				// getString returns the array's JSON text, which is parsed again as a JSONArray.
				String chanpin = jsonObject.getString( "jibing");
				JSONArray jsonArray = new JSONArray(chanpin);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Point item = new Point();
					if(k.has("point")){
						// getInt throws a JSONException when the value cannot be read as a number.
						// That ends the whole parse, and only the entries added up to then are
						// kept.
						item.point = k.getInt("point");
					}
					// Disease point entries are keyed by "cat", while product and brand entries
					// use "url".
					if(k.has("cat")){
						item.url = k.getString("cat");
					}
					this.mDiseasePointList.add(item);
				}
			}
			// Product points. The page-turn hint sums these by position from index 8 onward, the
			// same offset at which the first product page ends.
			if(jsonObject.has("chanpin")){
				String chanpin = jsonObject.getString( "chanpin");
				JSONArray jsonArray = new JSONArray(chanpin);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Point item = new Point();
					if(k.has("point")){
						item.point = k.getInt("point");
					}
					if(k.has("url")){
						item.url = k.getString("url");
					}
					this.mProductPointList.add(item);
				}
			}
			if(jsonObject.has("pinpai")){
				String chanpin = jsonObject.getString( "pinpai");
				JSONArray jsonArray = new JSONArray(chanpin);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Point item = new Point();
					if(k.has("point")){
						item.point = k.getInt("point");
					}
					if(k.has("url")){
						item.url = k.getString("url");
					}
					this.mBrandPointList.add(item);
				}
			}
    	}catch(JSONException e){
    		// A parse error is only printed. The caller gets no signal and carries on with
    		// whatever the lists hold.
    		e.printStackTrace();
    	}
    }
    /**
     * Rebuilds the disease, product and brand lists from one JSON object with "jibing", "chanpin"
     * and "pinpai" arrays. Missing keys leave that list empty; missing fields keep the defaults
     * from Disease.
     */
    private void parseDiseaseJson(String str){
    	try {
    		// All three lists are cleared before parsing. A JSONException therefore leaves only
    		// what was read before the failure, and an empty list for any key not yet reached.
    		this.mDiseaseList.clear();
    		this.mProductList.clear();
    		this.mBrandList.clear();
    		JSONObject jsonObject2 = new JSONObject(str);
			if(jsonObject2.has("jibing")){
				String chanpin = jsonObject2.getString( "jibing");
				JSONArray jsonArray = new JSONArray(chanpin);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Disease item = new Disease();
					if(k.has("pic")){
						item.pic = k.getString("pic");
					}
					if(k.has("title")){
						item.title = k.getString("title");
					}
					if(k.has("url")){
						// The stored url comes from Utils.getFinalUrl and may differ from the raw
						// "url" value. Point matching below uses the raw value through optString.
						item.url = Utils.getFinalUrl(k, (MainActivityPager)getActivity());
					}
					if(k.has("big_pic")){
						item.big_pic = k.getString("big_pic");
					}
					// Every matching point entry overwrites the last, so with duplicate urls the
					// last entry in the point list wins.
					for(int j = 0 ; j < mDiseasePointList.size() ; j++){
						if(k.optString("url").equals(mDiseasePointList.get(j).url)){
							item.point = mDiseasePointList.get(j).point;
						}
					}
					// Items are added in JSON order, which is also the display order.
					this.mDiseaseList.add(item);
				}
			}
			if(jsonObject2.has("chanpin")){
				String chanpin = jsonObject2.getString( "chanpin");
				JSONArray jsonArray = new JSONArray(chanpin);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Disease item = new Disease();
					if(k.has("pic")){
						item.pic = k.getString("pic");
					}
					if(k.has("title")){
						item.title = k.getString("title");
					}
					if(k.has("url")){
						item.url = Utils.getFinalUrl(k, (MainActivityPager)getActivity());
					}
					if(k.has("big_pic")){
						item.big_pic = k.getString("big_pic");
					}
					for(int j = 0 ; j < mProductPointList.size() ; j++){
						if(k.optString("url").equals(mProductPointList.get(j).url)){
							item.point = mProductPointList.get(j).point;
						}
					}
					this.mProductList.add(item);
				}
			}
			if(jsonObject2.has("pinpai")){
				String pinpai = jsonObject2.getString( "pinpai");
				JSONArray jsonArray = new JSONArray(pinpai);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Disease item = new Disease();
					if(k.has("pic")){
						item.pic = k.getString("pic");
					}
					if(k.has("title")){
						item.title = k.getString("title");
					}
					if(k.has("url")){
						item.url = Utils.getFinalUrl(k, (MainActivityPager)getActivity());
					}
					if(k.has("big_pic")){
						item.big_pic = k.getString("big_pic");
					}
					for(int j = 0 ; j < mBrandPointList.size() ; j++){
						if(k.optString("url").equals(mBrandPointList.get(j).url)){
							item.point = mBrandPointList.get(j).point;
						}
					}
					this.mBrandList.add(item);
				}
			}
		} catch (JSONException e) {
			// Only printed. startAllLocalData and the point callback redraw from the partial or
			// empty lists regardless.
			e.printStackTrace();
		}
    }
	/**
	 * Builds one page of the brand grid for page number num.
	 */
	private void setBrandPager(int num){
		// Only builds the grid and leaves it in mBrandGridView. The caller must add it to a
		// parent, as setItem does.
		LayoutInflater mInflater = LayoutInflater.from((MainActivityPager)getActivity());
		View view = mInflater.inflate(R.layout.grid_brand_item, null);
		this.mBrandGridView = (GridView)view.findViewById(R.id.gridview);
		this.mBrandGridView.setFocusable(false);
		// Each page gets its own adapter carrying its page number.
		BrandGridAdapter adapter = new BrandGridAdapter(num);
		mBrandGridView.setAdapter(adapter);
		// The page number is stored on the GridView so the click listener can find the item's
		// index.
		mBrandGridView.setTag(Integer.valueOf(num));
		mBrandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridView v = (GridView)view.getParent();
				// Reads the page number back from the tag of the clicked cell's parent GridView.
				// n*3 + position is checked against the list size, so taps on hidden cells do
				// nothing.
				int n = (Integer)v.getTag();
				if(n*3 + position < mBrandList.size()) {
					MobclickAgent.onEvent(UtilsTool.applicationContext, "mBrandItem", mBrandList.get(n*3 + position).title);
					Utils.openUrl((MainActivityPager)getActivity(), mBrandList.get(n*3 + position).url, mBrandList.get(n*3 + position).title, 0, "0", mBrandList.get(n*3 + position).title, mBrandList.get(n*3 + position).pic);
	            }
	    	}
	    });
	}


    
    /**
     * True if the text parses as a JSON object or, failing that, as a JSON array.
     */
    static public boolean isJson(String jsonData){
    	// Tries an object first, then an array. For example, "[1,2]" fails as an object and passes
    	// as an array.
    	try{
    		new JSONObject(jsonData);
    		return true;
    	}catch(JSONException ex){
    		try{
    			new JSONArray(jsonData);
    			return true;
    		}catch(JSONException ex1){
    			return false;
    		}
    	}
    	
    }
    
    /**
     * Writes content as UTF-8 to path/filename, replacing any existing file and creating missing
     * directories first. Errors are only printed; nothing is thrown to the caller.
     */
    public static void saveText(String content, String path, String filename) {
		// Full target path: path and filename joined with a slash.
		String tag = path+"/"+filename;
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// Declared outside the try so the finally block can flush and close it. It stays null if
		// opening the file fails.
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(new File(tag));
			// The content is encoded as UTF-8. Every exception from opening, encoding or writing
			// is caught and printed.
			byte [] bytes = new String(content).getBytes("UTF-8"); 
			fout.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} finally{
			// flush and close sit in separate try blocks, so close still runs when flush fails.
			if(fout!=null) {
				try{
					fout.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try{
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Pages come straight from viewList, so getCount follows its size at each call.
	 */
	public class MyAdapter1 extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads viewList's size on every call, so the count changes as soon as setProView
			// clears or refills the list, even before the notify.
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page keys are the page views themselves, just as instantiateItem returns them.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page view. The view object stays in viewList, so it can be added again
			// if the page comes back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View instance from viewList is attached and returned as the page key.
			// isViewFromObject matches it by identity, so it must not already have a parent when
			// added.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		/**
		 * The older View-based overload casts its container to ViewPager and detaches the page the
		 * same way as the ViewGroup overload.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Nothing is restored, in keeping with saveState returning null.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is kept when the pager is restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public float getPageWidth(int position) {
			// Position 0 always takes full width, even when it is also the last page. Every other
			// last page uses the pager fraction instead.
			if (position != 0) {
				// With 10 products viewList holds the first page and a three-slot page, so
				// position 1 returns pager = 0.25 and that page takes a quarter of the width.
				if (position == (viewList.size() - 1)) {
					return pager;
				}
				return 1f;
			}
			return 1f;
		}
		
		@Override//返回POSITION_NONE，数据刷新时重建页面
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and re-add every page,
			// not only the changed ones.
			return POSITION_NONE;
		}
	}

    //-----------切换监听-----------
	private class MyIconPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Runs on every selection. It rebuilds the dots, records mPosition for the hint tap and
		 * the point callback, updates the hint and logs the page.
		 */
		@Override
		public void onPageSelected(int position) {

			//当前被选中页面的点位置

			mIconPointLayout.removeAllViews();//移除所有点
			// The dots are rebuilt from scratch on every selection rather than toggled.
			mIconDots.clear();

			mPosition = position;

			// One new dot view per page, lit only at the selected position.
			for (int i = 0; i < viewList.size(); i++) {
				if (i == position) {
					//获得当前被选中点的索引并且显示颜色已被选中
					iconpointon pointonitem = new iconpointon();
					View pointonview = pointonitem.mPointon;
					mIconPointLayout.addView(pointonview);//加载添加点
				} else {
					//未选中的点
					iconpointoff pointoffitem = new iconpointoff();
					View pointoffview = pointoffitem.mPointoff;
					mIconPointLayout.addView(pointoffview);//加载添加点
				}
			}
			
			//通过移动位置更换UI和添加动画
			
			switch (position) {
			// On the first page the sum covers every entry from index 8 onward, which spans all
			// later pages together.
			case 0:
				
				int total = 0;
				
				// Sums the point values of entries from index 8 onward. With 11 entries, i runs 0
				// to 2 and adds indices 8, 9 and 10. With 8 entries or fewer the loop does not
				// run, total stays 0 and the text is hidden.
				for (int i = 0; i < mProductPointList.size() - 8; i++) {
					total = total + mProductPointList.get(i + 8).point;
				}

				//点位置隐藏和显示动画
				if (total>0&&(viewList.size() != 1)) 
				{
					// The slide-in runs only when the text goes from hidden to visible, so
					// selecting a page again while it is already shown does not replay the
					// animation.
					boolean wasVisible = productxf_text.getVisibility() == View.VISIBLE;
					productxf_text.setVisibility(View.VISIBLE);
					if (!wasVisible) {
						animationController.slideInfromright(productxf_text, 300L, 300L);
					}
				}else {
					productxf_text.setVisibility(View.GONE);
				}
				
				// Sends one analytics event per selection, with the page index as a string label.
				MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductPager", position + "");
				
				break;
			// Any later page uses the bound that shrinks by 12 per page index.
			default:
				
				int total1 = 0;

				// mPosition was just set to the selected page, so the last page always hides the
				// text without summing anything.
				if (mPosition != viewList.size() - 1) {
					// Only the upper bound shrinks with the page; the sum still starts at index 8.
					// With 30 points and mPosition 1 the bound is 30 - 8 - 12 = 10, so indices 8
					// to 17 are summed. A bound of zero or less leaves total1 at 0 and hides the
					// text.
					for (int i = 0; i < mProductPointList.size() - 8 - mPosition * 12; i++) {
						total1 = total1 + mProductPointList.get(i + 8).point;
					}

					//点位置隐藏和显示动画
					if (total1>0&&(viewList.size() != mPosition+1)) 
					{
						boolean wasVisible = productxf_text.getVisibility() == View.VISIBLE;
						productxf_text.setVisibility(View.VISIBLE);
						if (!wasVisible) {
							animationController.slideInfromright(productxf_text, 300L, 300L);
						}
					}else {
						productxf_text.setVisibility(View.GONE);
					}
				}else {
					productxf_text.setVisibility(View.GONE);
				}
				
				MobclickAgent.onEvent(UtilsTool.applicationContext, "mProductPager", position + "");
				
				break;
			}
		}
	}
	
	/**
	 * Holds the 8 image, badge and overlay slots of product_vp_item1.
	 */
	private class PView1 {

		/**
		 * Root of the inflated page. setProView adds this view to viewList.
		 */
		public View mHeadView;
		
		public View dark_view1,dark_view2,dark_view3,dark_view4,
				    dark_view5,dark_view6,dark_view7,dark_view8;
		public TextView red_text1,red_text2,red_text3,red_text4,
		                red_text5,red_text6,red_text7,red_text8;
		public ImageView imageView1,imageView2,imageView3,imageView4,
		                imageView5,imageView6,imageView7,imageView8;

		public PView1() {

			// viewfinder must run after mHeadView is inflated, because every lookup searches
			// inside it.
			mHeadView = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.product_vp_item1, null);

			viewfinder();
		}

		//初始化控件
		public void viewfinder() {

			// findViewById returns null for any id missing from the inflated layout, so each field
			// depends on the layout defining that id.
			imageView1 = (ImageView) mHeadView.findViewById(R.id.imageView1);
			imageView2 = (ImageView) mHeadView.findViewById(R.id.imageView2);
			imageView3 = (ImageView) mHeadView.findViewById(R.id.imageView3);
			imageView4 = (ImageView) mHeadView.findViewById(R.id.imageView4);
			
			imageView5 = (ImageView) mHeadView.findViewById(R.id.imageView5);
			imageView6 = (ImageView) mHeadView.findViewById(R.id.imageView6);
			imageView7 = (ImageView) mHeadView.findViewById(R.id.imageView7);
			imageView8 = (ImageView) mHeadView.findViewById(R.id.imageView8);
			
			red_text1 = (TextView) mHeadView.findViewById(R.id.red_text1);
			red_text2 = (TextView) mHeadView.findViewById(R.id.red_text2);
			red_text3 = (TextView) mHeadView.findViewById(R.id.red_text3);
			red_text4 = (TextView) mHeadView.findViewById(R.id.red_text4);
			
			red_text5 = (TextView) mHeadView.findViewById(R.id.red_text5);
			red_text6 = (TextView) mHeadView.findViewById(R.id.red_text6);
			red_text7 = (TextView) mHeadView.findViewById(R.id.red_text7);
			red_text8 = (TextView) mHeadView.findViewById(R.id.red_text8);
			
			dark_view1 = mHeadView.findViewById(R.id.dark_view1);
			dark_view2 =  mHeadView.findViewById(R.id.dark_view2);
			dark_view3 =  mHeadView.findViewById(R.id.dark_view3);
			dark_view4 =  mHeadView.findViewById(R.id.dark_view4);
			dark_view5 = mHeadView.findViewById(R.id.dark_view5);
			dark_view6 =  mHeadView.findViewById(R.id.dark_view6);
			dark_view7 =  mHeadView.findViewById(R.id.dark_view7);
			dark_view8 =  mHeadView.findViewById(R.id.dark_view8);
		}
	}

	/**
	 * Holds the 12 image, badge and overlay slots of product_vp_item2.
	 */
	private class PView2 {

		/**
		 * Root of product_vp_item2. It serves both the full middle pages and a last page with 10
		 * or 11 items.
		 */
		public View mHeadView;
		
		public View dark_view1,dark_view2,dark_view3,dark_view4,
				    dark_view5,dark_view6,dark_view7,dark_view8,
				    dark_view9,dark_view10,dark_view11,dark_view12;
		public TextView red_text1,red_text2,red_text3,red_text4,
		                red_text5,red_text6,red_text7,red_text8,
		                red_text9,red_text10,red_text11,red_text12;
		public ImageView imageView1,imageView2,imageView3,imageView4,
		                imageView5,imageView6,imageView7,imageView8,
		                imageView9,imageView10,imageView11,imageView12;

		/**
		 * Inflates first, then looks up the slots. The cast requires the fragment to be attached
		 * to a MainActivityPager.
		 */
		public PView2() {

			mHeadView = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.product_vp_item2, null);

			viewfinder();
		}

		//初始化控件
		public void viewfinder() {

			imageView1 = (ImageView) mHeadView.findViewById(R.id.imageView1);
			imageView2 = (ImageView) mHeadView.findViewById(R.id.imageView2);
			imageView3 = (ImageView) mHeadView.findViewById(R.id.imageView3);
			imageView4 = (ImageView) mHeadView.findViewById(R.id.imageView4);
			
			imageView5 = (ImageView) mHeadView.findViewById(R.id.imageView5);
			imageView6 = (ImageView) mHeadView.findViewById(R.id.imageView6);
			imageView7 = (ImageView) mHeadView.findViewById(R.id.imageView7);
			imageView8 = (ImageView) mHeadView.findViewById(R.id.imageView8);
			
			imageView9 = (ImageView) mHeadView.findViewById(R.id.imageView9);
			imageView10 = (ImageView) mHeadView.findViewById(R.id.imageView10);
			imageView11 = (ImageView) mHeadView.findViewById(R.id.imageView11);
			imageView12 = (ImageView) mHeadView.findViewById(R.id.imageView12);
			
			red_text1 = (TextView) mHeadView.findViewById(R.id.red_text1);
			red_text2 = (TextView) mHeadView.findViewById(R.id.red_text2);
			red_text3 = (TextView) mHeadView.findViewById(R.id.red_text3);
			red_text4 = (TextView) mHeadView.findViewById(R.id.red_text4);
			
			red_text5 = (TextView) mHeadView.findViewById(R.id.red_text5);
			red_text6 = (TextView) mHeadView.findViewById(R.id.red_text6);
			red_text7 = (TextView) mHeadView.findViewById(R.id.red_text7);
			red_text8 = (TextView) mHeadView.findViewById(R.id.red_text8);
			
			red_text9 = (TextView) mHeadView.findViewById(R.id.red_text9);
			red_text10 = (TextView) mHeadView.findViewById(R.id.red_text10);
			red_text11 = (TextView) mHeadView.findViewById(R.id.red_text11);
			red_text12 = (TextView) mHeadView.findViewById(R.id.red_text12);
			
			dark_view1 = mHeadView.findViewById(R.id.dark_view1);
			dark_view2 =  mHeadView.findViewById(R.id.dark_view2);
			dark_view3 =  mHeadView.findViewById(R.id.dark_view3);
			dark_view4 =  mHeadView.findViewById(R.id.dark_view4);
			dark_view5 =  mHeadView.findViewById(R.id.dark_view5);
			dark_view6 =  mHeadView.findViewById(R.id.dark_view6);
			dark_view7 =  mHeadView.findViewById(R.id.dark_view7);
			dark_view8 =  mHeadView.findViewById(R.id.dark_view8);
			dark_view9 =  mHeadView.findViewById(R.id.dark_view9);
			dark_view10 =  mHeadView.findViewById(R.id.dark_view10);
			dark_view11 =  mHeadView.findViewById(R.id.dark_view11);
			dark_view12 =  mHeadView.findViewById(R.id.dark_view12);
		}
	}

	/**
	 * Holds the 3 image, badge and overlay slots of product_vp_item3.
	 */
	private class PView3 {

		/**
		 * Root of product_vp_item3, the last page for 1 to 3 leftover items.
		 */
		public View mHeadView;
		
		public View dark_view1,dark_view2,dark_view3;
		public TextView red_text1,red_text2,red_text3;
		public ImageView imageView1,imageView2,imageView3;

		public PView3() {

			mHeadView = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.product_vp_item3, null);

			viewfinder();
		}

		//初始化控件
		public void viewfinder() {

			imageView1 = (ImageView) mHeadView.findViewById(R.id.imageView1);
			imageView2 = (ImageView) mHeadView.findViewById(R.id.imageView2);
			imageView3 = (ImageView) mHeadView.findViewById(R.id.imageView3);
			
			red_text1 = (TextView) mHeadView.findViewById(R.id.red_text1);
			red_text2 = (TextView) mHeadView.findViewById(R.id.red_text2);
			red_text3 = (TextView) mHeadView.findViewById(R.id.red_text3);
			
			dark_view1 = mHeadView.findViewById(R.id.dark_view1);
			dark_view2 =  mHeadView.findViewById(R.id.dark_view2);
			dark_view3 =  mHeadView.findViewById(R.id.dark_view3);
		}
	}

	/**
	 * Holds the 6 image, badge and overlay slots of product_vp_item4.
	 */
	private class PView4 {

		/**
		 * Root of product_vp_item4, the last page for 4 to 6 leftover items.
		 */
		public View mHeadView;

		public View dark_view1,dark_view2,dark_view3,dark_view4,
				    dark_view5,dark_view6;
		public TextView red_text1,red_text2,red_text3,red_text4,
		                red_text5,red_text6;
		public ImageView imageView1,imageView2,imageView3,imageView4,
		                imageView5,imageView6;

		public PView4() {

			mHeadView = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.product_vp_item4, null);

			viewfinder();
		}

		//初始化控件
		public void viewfinder() {

			imageView1 = (ImageView) mHeadView.findViewById(R.id.imageView1);
			imageView2 = (ImageView) mHeadView.findViewById(R.id.imageView2);
			imageView3 = (ImageView) mHeadView.findViewById(R.id.imageView3);
			imageView4 = (ImageView) mHeadView.findViewById(R.id.imageView4);
			
			imageView5 = (ImageView) mHeadView.findViewById(R.id.imageView5);
			imageView6 = (ImageView) mHeadView.findViewById(R.id.imageView6);
			
			red_text1 = (TextView) mHeadView.findViewById(R.id.red_text1);
			red_text2 = (TextView) mHeadView.findViewById(R.id.red_text2);
			red_text3 = (TextView) mHeadView.findViewById(R.id.red_text3);
			red_text4 = (TextView) mHeadView.findViewById(R.id.red_text4);
			
			red_text5 = (TextView) mHeadView.findViewById(R.id.red_text5);
			red_text6 = (TextView) mHeadView.findViewById(R.id.red_text6);
			
			dark_view1 = mHeadView.findViewById(R.id.dark_view1);
			dark_view2 =  mHeadView.findViewById(R.id.dark_view2);
			dark_view3 =  mHeadView.findViewById(R.id.dark_view3);
			dark_view4 =  mHeadView.findViewById(R.id.dark_view4);
			dark_view5 = mHeadView.findViewById(R.id.dark_view5);
			dark_view6 =  mHeadView.findViewById(R.id.dark_view6);
		}
	}

	/**
	 * Holds the 9 image, badge and overlay slots of product_vp_item5.
	 */
	private class PView5 {

		/**
		 * Root of product_vp_item5, the last page for 7 to 9 leftover items.
		 */
		public View mHeadView;

		public View dark_view1,dark_view2,dark_view3,dark_view4,
				    dark_view5,dark_view6,dark_view7,dark_view8,dark_view9;
		public TextView red_text1,red_text2,red_text3,red_text4,
		                red_text5,red_text6,red_text7,red_text8,red_text9;
		public ImageView imageView1,imageView2,imageView3,imageView4,
		                imageView5,imageView6,imageView7,imageView8,imageView9;

		public PView5() {

			mHeadView = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.product_vp_item5, null);

			viewfinder();
		}

		//初始化控件
		public void viewfinder() {

			imageView1 = (ImageView) mHeadView.findViewById(R.id.imageView1);
			imageView2 = (ImageView) mHeadView.findViewById(R.id.imageView2);
			imageView3 = (ImageView) mHeadView.findViewById(R.id.imageView3);
			imageView4 = (ImageView) mHeadView.findViewById(R.id.imageView4);
			
			imageView5 = (ImageView) mHeadView.findViewById(R.id.imageView5);
			imageView6 = (ImageView) mHeadView.findViewById(R.id.imageView6);
			imageView7 = (ImageView) mHeadView.findViewById(R.id.imageView7);
			imageView8 = (ImageView) mHeadView.findViewById(R.id.imageView8);
			imageView9 = (ImageView) mHeadView.findViewById(R.id.imageView9);
			
			red_text1 = (TextView) mHeadView.findViewById(R.id.red_text1);
			red_text2 = (TextView) mHeadView.findViewById(R.id.red_text2);
			red_text3 = (TextView) mHeadView.findViewById(R.id.red_text3);
			red_text4 = (TextView) mHeadView.findViewById(R.id.red_text4);
			
			red_text5 = (TextView) mHeadView.findViewById(R.id.red_text5);
			red_text6 = (TextView) mHeadView.findViewById(R.id.red_text6);
			red_text7 = (TextView) mHeadView.findViewById(R.id.red_text7);
			red_text8 = (TextView) mHeadView.findViewById(R.id.red_text8);
			red_text9 = (TextView) mHeadView.findViewById(R.id.red_text9);
			
			dark_view1 = mHeadView.findViewById(R.id.dark_view1);
			dark_view2 =  mHeadView.findViewById(R.id.dark_view2);
			dark_view3 =  mHeadView.findViewById(R.id.dark_view3);
			dark_view4 =  mHeadView.findViewById(R.id.dark_view4);
			dark_view5 = mHeadView.findViewById(R.id.dark_view5);
			dark_view6 = mHeadView.findViewById(R.id.dark_view6);
			dark_view7 =  mHeadView.findViewById(R.id.dark_view7);
			dark_view8 =  mHeadView.findViewById(R.id.dark_view8);
			dark_view9 =  mHeadView.findViewById(R.id.dark_view9);
		}
	}
}
