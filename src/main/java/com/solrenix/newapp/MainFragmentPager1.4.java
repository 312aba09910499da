package com.solrenix.newapp;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;
import java.util.ArrayList;
import java.util.List;

public class MainFragmentPager1 extends Fragment {

	private View dark_view1,dark_view2;
	private TextView red_text1,red_text2;
	private ImageView imageView1,imageView2;
	
    /**
     * Width fraction for the last page. It starts at 0, so that page takes no width until this is
     * set.
     */
    private float pager = 0;
    /**
     * Index of the most recently selected page, written at the start of onPageSelected.
     */
    private int mPosition = 0;
	private TextView productxf_text;
	public LinearLayout mIconPointLayout;
	private List<View> mIconDots;
	private AnimationController animationController;

	/**
	 * Summing starts at index 8, and later pages subtract 12 per page index. These counts match
	 * the slot counts of PView1 and PView2.
	 */
	private ArrayList<Point> mProductPointList = new ArrayList<Point>();
	private List<View> viewList = new ArrayList<View>();

	//封装点
	public class Point {
		public String url = "";
		public int point = 0;
	}

	/**
	 * Pages come straight from viewList, so getCount follows its size at each call.
	 */
	public class MyAdapter1 extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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

		@Override
		public void onPageSelected(int position) {

			//当前被选中页面的点位置

			mIconPointLayout.removeAllViews();//移除所有点
			mIconDots.clear();

			mPosition = position;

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
	
	//未选中的点
	private class iconpointoff {

		public View mPointoff;

		public iconpointoff() {

			// Inflating with a null root drops the layout params of the XML root. The cast throws
			// if the fragment is hosted by any activity other than MainActivityPager.
			mPointoff = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.point_off, null);
		}
	}
	//选中的点
	private class iconpointon {

		public View mPointon;

		public iconpointon() {

			mPointon = LayoutInflater.from((MainActivityPager) getActivity()).inflate(R.layout.point_on, null);
		}
	}

	/**
	 * Holds the 8 image, badge and overlay slots of product_vp_item1.
	 */
	private class PView1 {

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
