package com.solrenix.newapp;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.UtilsTool;
import java.util.ArrayList;
import java.util.List;

public class MainFragmentPager1 extends Fragment {
	private	ViewPager viewpager;
	private LinearLayout product_layout;//四个图片或多个图片
	private LinearLayout product_layout2;
	private RelativeLayout product_title;
	private LinearLayout layout1;//两个图片的（左右）容器布局（一个或两个图片）
	private LinearLayout layout2;
	private ImageView imageView1;//图片1
	private ImageView imageView2;//图片2
	private View dark_view1;//半透明
	private View dark_view2;//半透明
	private View layout2view1;//两图片级时中间的线
	private View layout2view2;//两图片级时边界的线
	private TextView red_text1;//红色提示信息
	private TextView red_text2;//红色提示信息
	public LinearLayout icon_point_Parent;
	public LinearLayout mIconPointLayout;
	/**
	 * setProView sets this to the last page's slot count over 12: 0.25, 0.5 or 0.75 for the
	 * three-, six- and nine-slot last pages, and 1 for a twelve-slot last page or when all
	 * products fit on the first page. With two or fewer products it is left as it was.
	 */
	private float pager = 0;
	private MyAdapter1 myAdapter1;
	/**
	 * Pages for the ViewPager, cleared and rebuilt in order by setProView: the first page, then
	 * the full middle pages, then at most one partial last page.
	 */
	private List<View> viewList = new ArrayList<View>();
    private List<View> mIconDots;
    private DisplayImageOptions mOptions1;
    private DisplayImageOptions mOptions3;

	/**
	 * One product tile. The strings start as "" and point as 0, so an unset field is never null. A
	 * point above 0 shows as a "+N" badge. pic feeds the smaller grid slots and big_pic the first
	 * two slots. url and title are handed to Utils.openUrl on click, and title is also the
	 * analytics label.
	 */
	public class Disease {
		public String  pic= "";
		public String  big_pic= "";
		public String  url= "";
		public String  title= "";
		public int  point = 0;
	}
    /**
     * Order matters. Index 0 and 1 are the two leading tiles, 2 to 7 fill the rest of the first
     * page, and each following group of 12 fills one more page.
     */
    private ArrayList<Disease> mProductList = new ArrayList<Disease>();
	// 根据产品数量构建各页视图，绑定图片、红色提示和点击事件，并刷新指示点
	public void setProView(){ 
		viewList.clear();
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
						// whole disk cache, which drops cached files for every image, not just
						// this one. It then calls displayImage again on the same view with an
						// empty string. Every image slot below repeats this pattern.
						ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, imageView1,mOptions1);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().displayImage("",imageView1,mOptions1);
					}
					try {
						ImageLoader.getInstance().displayImage(mProductList.get(1).big_pic, imageView2,mOptions1);
					} catch (OutOfMemoryError e) {
						System.gc();
						ImageLoader.getInstance().clearDiskCache();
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
						ImageLoader.getInstance().clearDiskCache();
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
				product_layout2.setVisibility(View.GONE);
				// More than 8 products do not fit on the first page, so the dot row is shown and
				// further pages follow.
				if(mProductList.size() > 8){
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
					if(mProductList.size() > 0){
						try {
							// On the first page, the first two slots take big_pic with mOptions1
							// and slots 3 to 8 take pic with mOptions3. The branch for 3 to 8
							// products below follows the same split.
							ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, mViewItem1.imageView1,mOptions1);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
					//中间的整页，每页12个
					for(int i=0;i<page ; i++){
							// An anonymous listener can capture only final or effectively final
							// locals, and i changes every turn. Each middle page therefore gets
							// its own copy x, and its listeners index 8 + 12x onward for that
							// page, not for the last value of i.
							final int x = i;
							PView2 mViewItem2 = new PView2();
							if(mProductList.size() > 8+12*x){
								try {
									ImageLoader.getInstance().displayImage(mProductList.get(8+12*x).pic, mViewItem2.imageView1,mOptions3);
								} catch (OutOfMemoryError e) {
									System.gc();
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
									ImageLoader.getInstance().clearDiskCache();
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
							viewList.add(mViewItem2.mHeadView);
					}
					//最后一页
					if(remainder > 0 && remainder <= 3){
						PView3 mViewItem3 = new PView3();
						if(mProductList.size() > 8+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem3.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
						viewList.add(mViewItem3.mHeadView);
						pager = (float) 0.25;
					}else if (remainder <= 6) {
						PView4 mViewItem3 = new PView4();
						if(mProductList.size() > 8+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem3.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
					}else if (remainder <= 9) {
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
						pager=(float) 1;
						PView2 mViewItem2 = new PView2();
						if(mProductList.size()> 8+12*page){
							try {
								ImageLoader.getInstance().displayImage(mProductList.get(8+12*page).pic, mViewItem2.imageView1,mOptions3);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
								ImageLoader.getInstance().clearDiskCache();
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
						pager=(float) 1;
					}
				}else{
					// With 3 to 8 products everything fits on the first page. Slots past the end
					// of the list are skipped by the size checks, the dot row is hidden, and pager
					// is set to 1.
					PView1 mViewItem1 = new PView1();
					if(mProductList.size() > 0){
						try {
							ImageLoader.getInstance().displayImage(mProductList.get(0).big_pic, mViewItem1.imageView1,mOptions1);
						} catch (OutOfMemoryError e) {
							System.gc();
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
							ImageLoader.getInstance().clearDiskCache();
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
}
