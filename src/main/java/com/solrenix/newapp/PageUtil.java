/*
 * Builds the guide-page views: getPageList calls getPageView five times and returns the pages in
 * the order they are added. Each page gets a background image, a caption image and a button image
 * that is shown only when a non-zero drawable id is passed; here only the fifth page gets one.
 * Each known caption drawable is then given its own width at a shared 67 dp height, converted with
 * Utils.dip2px.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 页数工具类
 */
public class PageUtil {
	
	public static final boolean isCycle = false;//是否是循环轮播
	private Context mContext;
	
	/*
	 *  获取引导页列表
	 */	
	public static List<View> getPageList(Context context){
		
		List<View> pageList = new ArrayList<View>();

		// 初始化引导页图片资源
		pageList.add(getPageView(context,R.drawable.pager1,R.drawable.pager11,0));
		pageList.add(getPageView(context,R.drawable.pager2,R.drawable.pager21,0));
		pageList.add(getPageView(context,R.drawable.pager3,R.drawable.pager31,0));
		pageList.add(getPageView(context,R.drawable.pager4,R.drawable.pager41,0));
		// Only this last page passes a button drawable, so it is the only page whose imgbtn is
		// visible.
		pageList.add(getPageView(context,R.drawable.pager5,R.drawable.pager51,R.drawable.pager52));
		
		return pageList;
	}

	/*
	 * 生成单个引导页视图，按文字图片设置其尺寸
	 */
	private static View getPageView(Context context, int imgResId, int displayId, int btnResId){
		
		// The view is inflated with no parent, so the layout attributes on the root of page_item
		// are not applied at this point.
		View pageView = LayoutInflater.from(context).inflate(R.layout.page_item, null);
      
		ImageView imgPage = (ImageView) pageView.findViewById(R.id.imgPage);
		ImageView imgText = (ImageView) pageView.findViewById(R.id.imgText);
		ImageView imgbtn = (ImageView) pageView.findViewById(R.id.imgbtn);
		 
		// A button id of 0 means no button. GONE takes the button out of the layout entirely
		// instead of leaving an empty gap.
		if(btnResId == 0){
			 
			 imgbtn.setVisibility(View.GONE);
		}else{
			 imgbtn.setVisibility(View.VISIBLE);
			 
			 imgbtn.setBackgroundResource(btnResId);
		}
		 
		 imgPage.setBackgroundResource(imgResId);
		 imgText.setBackgroundResource(displayId);
		 imgText.setAdjustViewBounds(true);
		 ViewGroup.LayoutParams para; 
		 para = imgText.getLayoutParams();
		 // Each caption drawable gets its own width at the same 67 dp height; for example, pager31
		 // is 270 dp wide. A displayId that matches none of these branches keeps the size set in
		 // the layout.
		 if(displayId == R.drawable.pager11){
			 para.height = Utils.dip2px(67,context);
			 para.width = Utils.dip2px(200,context);
			 imgText.setLayoutParams(para);
		 }else if(displayId == R.drawable.pager21){
			 para.height = Utils.dip2px(67,context);
			 para.width = Utils.dip2px(162,context);
			 imgText.setLayoutParams(para);
		 }else if(displayId == R.drawable.pager31){
			 para.height = Utils.dip2px(67,context);
			 para.width = Utils.dip2px(270,context);
			 imgText.setLayoutParams(para);
		 }else if(displayId == R.drawable.pager41){
			 para.height = Utils.dip2px(67,context);
			 para.width = Utils.dip2px(205,context);
			 imgText.setLayoutParams(para);
		 }else if(displayId == R.drawable.pager51){
			 para.height = Utils.dip2px(67,context);
			 para.width = Utils.dip2px(235,context);
			 imgText.setLayoutParams(para);
		 }
		 return pageView;
	}

}
