package com.solrenix.newapp;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;
import com.pellenia.view.MyGridView;
import java.util.ArrayList;
import java.util.List;

public class MainFragmentPager1 extends Fragment{
	private View contactsLayout;
	
	private View dark_view1;
	private View dark_view2;
	
	private ImageView imageView1;
	private ImageView imageView2;
	private MyAdapter myAdapter;
	private LinearLayout product_layout;
	private LinearLayout product_layout2;
	private TextView red_text1;
	private TextView red_text2;
	private RelativeLayout product_title;
	private LinearLayout disease_title;
	private LinearLayout disease1_layout;

	private LinearLayout mBrandLayout;
	private ViewPager viewpager;
	private GridView mBrandGridView;
	public LinearLayout mIconPointLayout;
	private MyGridView disease1_grid;
	
	
	private LinearLayout mBrandTitle;
	public LinearLayout icon_point_Parent;
    
	private TextView productxf_text;

	private boolean mDiseasebool = true;
	private List<View> viewList = new ArrayList<View>();
	private ArrayList<Point> mDiseasePointList = new ArrayList<Point>();
	private ArrayList<Point> mProductPointList = new ArrayList<Point>();
	private ArrayList<Point> mBrandPointList = new ArrayList<Point>();
	private float pager = 0.0F;

	public class Disease {
		public String pic = "";
		public String big_pic = "";
		public String url = "";
		public String title = "";
		public int point = 0;

	}

	public class Point {

		public String url = "";
		public int point = 0;

	}

	private class LineView {
		public View mLineView;

		public LineView() {
			this.mLineView = LayoutInflater.from(
					(MainActivityPager) getActivity()).inflate(
					R.layout.line_view, null);
		}
	}

	private int mPosition = 0;

	private List<View> mIconDots;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptions1;
	private DisplayImageOptions mOptions2;
	private DisplayImageOptions mOptions3;
	private HttpHandler mDiseaseHandler;
	private HttpHandler mBrandHandler;
	private String mUserName = "";

	private AnimationController animationController;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private View layout2view1;
	private View layout2view2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.main_pager1, container, false);

		return contactsLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedPreferences sp = ((MainActivityPager) getActivity())
				.getApplication().getSharedPreferences("userid", 0);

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
		disease_title = (LinearLayout) getView().findViewById(R.id.disease_title);
		disease1_layout = (LinearLayout) getView().findViewById(R.id.disease1_layout);
		disease1_grid = (MyGridView) getView().findViewById(R.id.disease1_grid);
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
		productxf_text.setText("翻页还有学分 <");
		productxf_text.setVisibility(View.GONE);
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
		icon_point_Parent = (LinearLayout) getView().findViewById(R.id.icon_point_Parent);
		mIconPointLayout = (LinearLayout) getView().findViewById(R.id.icon_point_Layout);
		viewpager = (ViewPager) getView().findViewById(R.id.viewpager);
		myAdapter1 = new MyAdapter1();
		viewpager.setAdapter(myAdapter1);
		myAdapter1.notifyDataSetChanged();
		mBrandLayout = (LinearLayout) getView().findViewById(R.id.brand_layout);
		mBrandTitle = (LinearLayout) getView().findViewById(R.id.brand_title);
		disease1_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int i, long l) {
				if (mDiseaseList.size() >= 12 && mDiseasebool) {
					if (i == 11) {

						mDiseasebool = false;
						
						MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseMore");

						
						myAdapter.notifyDataSetChanged();

					} else {
						MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseItem",mDiseaseList.get(i).title);

						Utils.openUrl(((MainActivityPager) getActivity()),
								mDiseaseList.get(i).url,
								mDiseaseList.get(i).title, 0, "0",
								mDiseaseList.get(i).title,
								mDiseaseList.get(i).pic);

					}
				} else {

					if (i == (mDiseaseList.size() + 4 - mDiseaseList.size()
							% 4) - 1) {

						MobclickAgent.onEvent(UtilsTool.applicationContext, "mDiseaseStop");

						mDiseasebool = true;
						myAdapter.notifyDataSetChanged();

					} else {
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

	public void refresh() {
		startAllLocalData();
		startAllLoading();
	}

	private MyAdapter1 myAdapter1;


	private void setItem() {
		if (mBrandList.size() > 0) {
			mBrandTitle.setVisibility(View.VISIBLE);
		} else {
			mBrandTitle.setVisibility(View.GONE);
		}
		int count = (int) Math.ceil((double) mBrandList.size() / (double) 3);

		mBrandLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			setBrandPager(i);
			mBrandLayout.addView(mBrandGridView);
			LineView line = new LineView();
			mBrandLayout.addView(line.mLineView);
		}
	}

	private ArrayList<Disease> mDiseaseList = new ArrayList<Disease>();
	private ArrayList<Disease> mProductList = new ArrayList<Disease>();
	private ArrayList<Disease> mBrandList = new ArrayList<Disease>();

	private void startAllLocalData() {

		parseDiseaseJson(Utils.getContentFromCacheFile("diseasedownload.json",
				(MainActivityPager) getActivity()));
		
		setProView();

		setItem();
		if (mDiseaseList.size() == 0) {
			disease_title.setVisibility(View.GONE);
			disease1_layout.setVisibility(View.GONE);
		} else {
			disease_title.setVisibility(View.VISIBLE);
			disease1_layout.setVisibility(View.VISIBLE);
		}
		myAdapter.notifyDataSetChanged();

	}

	private String mVersion = "";

	private void startPointLoading() {

		String filename = ((MainActivityPager) getActivity()).getFilesDir()
				.getAbsolutePath() + "/diseasePoint.json";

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

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						if (isJson(result)) {
							parsePointJson(result);
							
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
							parseDiseaseJson(Cache);
							setItem();
							myAdapter.notifyDataSetChanged();
							 setProView();
							 // Show the page-turn hint only while later product pages still carry points
							 int mAddPoin  = 0;
							 if(mPosition == viewList.size() - 1){
								 productxf_text.setVisibility(View.GONE);
								 return;
								 
							 }
							 for (int i = 0; i < mProductPointList.size() - 8 - (mPosition * 12); i++) {
									mAddPoin = mAddPoin +mProductPointList.get(i+8).point;
							 }
							if (mAddPoin > 0) {
								
								if(viewList.size() == mPosition+1){
									
									productxf_text.setVisibility(View.GONE);
									 return;
								}
								boolean rr = productxf_text.getVisibility() == View.VISIBLE;
								productxf_text.setVisibility(View.VISIBLE);

								if (!rr) {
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

	private void startAllLoading() {

		String filename = ((MainActivityPager) getActivity()).getFilesDir()
				.getAbsolutePath() + "/diseasedownload.json";
		
		if (mDiseaseHandler != null) {
			mDiseaseHandler.cancel();
		}
		if (mBrandHandler != null) {
			mBrandHandler.cancel();
		}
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

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						startPointLoading();

					}

				});

	}
}
