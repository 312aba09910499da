package com.solrenix.newapp;

import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentPager1 extends Fragment{
	
	/*本地资源*/
	private boolean mDiseasebool = true;//病种列表是否收起（只显示前12项）
	private ArrayList<Disease> mDiseaseList = new ArrayList<Disease>();//病种信息
	private ArrayList<Disease> mProductList = new ArrayList<Disease>();//产品信息
	private ArrayList<Disease> mBrandList = new ArrayList<Disease>();//品牌信息
	
	private ArrayList<Point> mDiseasePointList = new ArrayList<Point>();//病种信息的积分
	private ArrayList<Point> mProductPointList = new ArrayList<Point>();//产品信息的积分
	private ArrayList<Point> mBrandPointList = new ArrayList<Point>();//品牌信息的积分
	/*控件*/
	private GridView mBrandGridView;
    //自定义listview中item控件结构体
    private class ArticleView{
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
    	private int pager = 0;
		public BrandGridAdapter(int pager){
			this.pager = pager;
		}
		@Override
		public int getCount() {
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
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
			holder.img.setVisibility(View.VISIBLE);
			holder.dark.setVisibility(View.VISIBLE);
			try {
			ImageLoader.getInstance().displayImage(mBrandList.get(a).pic, holder.img, mOptions);
			} catch (OutOfMemoryError e) {
				System.gc();
				ImageLoader.getInstance().clearDiskCache();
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
     * One disease, product or brand entry. Fields default to empty strings and 0 when the JSON
     * omits them.
     */
    public class Disease{
    	public Disease(){
    		super();
    	}
    	public String pic = "";
    	public String big_pic = "";
    	public String url = "";
    	public String title = "";
    	public int point = 0;
    }
    /**
     * Point value from the point JSON, keyed by the url it belongs to.
     */
    public class Point{
    	public Point(){}
    	public String url = "";
    	public int point = 0;
    }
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
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ArticleView viewHolder = null;
			if(mDiseasebool){
				if(position < 12){
					// A recycled view is reused only when its tag is an ArticleView. Anything else
					// is inflated fresh, so the casts below never see another holder type.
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
						try {
						ImageLoader.getInstance().displayImage(mDiseaseList.get(position).pic, viewHolder.imageView, mOptions2);
						} catch (OutOfMemoryError error) {}
						viewHolder.textView1.setText(mDiseaseList.get(position).title);
					}
				}
			}else{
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
						viewHolder.layout.setBackgroundResource(R.drawable.selector_item);
						viewHolder.view2.setVisibility(View.VISIBLE);
						viewHolder.mainlayout.setVisibility(View.GONE);
						viewHolder.mainlayout1.setVisibility(View.VISIBLE);
						viewHolder.textView2.setText("收起");
						viewHolder.view1.setVisibility(View.GONE);
					}else{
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
    //分隔线视图
    private class LineView{
        public View mLineView;        
        public LineView(){
        	mLineView = LayoutInflater.from((MainActivityPager)getActivity()).inflate( R.layout.line_view, null);
        }
    }
    /**
     * Fills the three point lists that parseDiseaseJson matches against. It must run before
     * parseDiseaseJson, or every item's point stays 0. Each list is cleared first; a JSONException
     * mid-parse leaves only the entries read so far.
     */
    private void parsePointJson(String str){
    	try {
    		this.mDiseasePointList.clear();
    		this.mProductPointList.clear();
    		this.mBrandPointList.clear();
			JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has("jibing")){
				String chanpin = jsonObject.getString( "jibing");
				JSONArray jsonArray = new JSONArray(chanpin);
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject k = jsonArray.getJSONObject(i);
					Point item = new Point();
					if(k.has("point")){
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
						item.url = Utils.getFinalUrl(k, (MainActivityPager)getActivity());
					}
					if(k.has("big_pic")){
						item.big_pic = k.getString("big_pic");
					}
					// Every matching point entry overwrites the last, so with duplicate urls the
					// last entry in the point list wins.
					for(int j = 0 ; j < mDiseasePointList.size() ; j++){
						if(item.url.equals(mDiseasePointList.get(j).url)){
							item.point = mDiseasePointList.get(j).point;
						}
					}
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
						if(item.url.equals(mProductPointList.get(j).url)){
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
						if(item.url.equals(mBrandPointList.get(j).url)){
							item.point = mBrandPointList.get(j).point;
						}
					}
					this.mBrandList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptions2;

	/**
	 * Builds one page of the brand grid for page number num.
	 */
	private void setBrandPager(int num){
		LayoutInflater mInflater = LayoutInflater.from((MainActivityPager)getActivity());
		View view = mInflater.inflate(R.layout.grid_brand_item, null);
		this.mBrandGridView = (GridView)view.findViewById(R.id.gridview);
		this.mBrandGridView.setFocusable(false);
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
		String tag = path+"/"+filename;
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(new File(tag));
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


}
