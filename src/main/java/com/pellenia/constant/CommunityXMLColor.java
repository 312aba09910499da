/*
 * Holds the community screens' theme as mutable statics: ARGB colors and drawable resource ids,
 * with built-in defaults. init replaces every value at once and also registers the app callback in
 * UtilsTool. The set helpers copy whatever values are current onto views the screens pass in. A
 * change made through init only reaches views styled after it, since views styled earlier keep the
 * old values.
 */
package com.pellenia.constant;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.R;
import com.pellenia.callback.CommunityCallBack;
import com.pellenia.tool.UtilsTool;

public class CommunityXMLColor {
	
	/**
	 * Color fields are ARGB ints whose 0xff high byte makes them opaque. They are applied with
	 * setBackgroundColor or setTextColor, never as resources.
	 */
	public static int mToolsTopColor = 0xffffffff;// 头部背景色 0xffffffff
	public static int mLeftarrowIcon = R.drawable.arrow2;// 左箭头图标
	public static int mTitlenameColor = 0xff000000;// 头部name色
	/**
	 * Unlike the neighbouring color fields, this holds a drawable id applied with
	 * setBackgroundResource. A color value here would not resolve as a resource.
	 */
	public static int mSearchBBSColor = R.drawable.main_search_corners;// 搜索bbs背景圆角色
	public static int mSearchBBSTVColor = 0xff1e9966;// 搜索bbs字体色
	public static int mSearchBBSDeleteIcon = R.drawable.img_clear;// 搜索取消图标
	
	public static int mTopicBannerColor = 0xff1e9966;// 社区话题banner背景
	public static int mTopicTabTvColor = 0xff1e9966;// 社区文章、话题tv色
	public static int mArtivleMyTvColor = 0xff1e9966;// 我的tv色
	public static int mTopicPostFeedIcon = R.drawable.postfeeds;//发表帖子头部右边图标
	
	public static int mAnonyNMLyIcon = R.drawable.gray_round;// 匿名布局背景
	public static int mAnonyNMImgIcon = R.drawable.niming;// 匿名按钮图标
	public static int mAnonyNMTvColor = 0xffffffff;// 匿名tv字体色
	public static int mAnonyPULyIcon = R.drawable.gray_public_round;// 公开布局背景
	public static int mAnonyPUImgIcon = R.drawable.publicimage;// 公开按钮图标
	public static int mAnonyPUTvColor = 0xff1e9966;// 公开tv字体色
	public static int mPushFeedTvColor = 0xff1e9966;// 发帖 色
	public static int mImageChooseOkIcon = R.drawable.choeseok;// 图片选中后图标
	public static int mImageChooseNoIcon = R.drawable.choeseno;// 图片未选中图标
	public static int mTopicTvColor = 0xff1e9966;// 帖子文章色
	public static int mArticleCommentTvColor = 0xff1e9966;// 文章评论色
	
	public static int mArticleMoreTabTvColor = 0xff1e9966;// 文章某多个tab色
	public static int mArticleMoreTabWXZFImg = R.drawable.wzwxzf;// 文章某多个tab分享到微信
	public static int mArticleMoreTabWXFXImg = R.drawable.wzfxpyq;// 文章某多个tab分享到朋友圈
	public static int mArticleMoreTabWXDEImg = R.drawable.deletefeed;// 文章某多个tab删除...
	public static int mArticleMoreTabWXSCImg = R.drawable.shoucangfeed;// 文章某多个tab收藏
	public static int mArticleMoreTabWXCBImg = R.drawable.copyfeed;// 文章某多个tab复制...
	
	public static int mImgChooseButton=R.drawable.selector_btn;// 确定完成按钮
	
	/**
	 * 设置xml的界面color参数
	 */
	public static void init(int toolsTopColor, int leftarrowIcon,
			int titlenameColor, int searchBBSColor, int searchBBSTVColor,
			int searchBBSDeleteIcon, int topicBannerColor, int topicTabTvColor,
			int artivleMyTvColor, int topicPostFeedIcon, int anonyNMLyIcon,
			int anonyNMImgIcon, int anonyNMTvColor, int anonyPULyIcon,
			int anonyPUImgIcon, int anonyPUTvColor, int pushFeedTvColor,
			int imageChooseOkIcon, int imageChooseNoIcon, int topicTvColor,
			int articleCommentTvColor,int articleMoreTabTvColor,int articleMoreTabWXZFImg,int articleMoreTabWXFXImg
			,int articleMoreTabWXDEImg ,int articleMoreTabWXSCImg ,int articleMoreTabWXCBImg,
			int imgChooseButton,
			CommunityCallBack communityCallBack) {
		// Every parameter is an int, so the compiler cannot catch two swapped arguments. The call
		// order must match this parameter list exactly.
		mToolsTopColor = toolsTopColor;
		mLeftarrowIcon = leftarrowIcon;
		mTitlenameColor = titlenameColor;
		mSearchBBSColor = searchBBSColor;
		mSearchBBSTVColor = searchBBSTVColor;
		mSearchBBSDeleteIcon = searchBBSDeleteIcon;
		mTopicBannerColor = topicBannerColor;
		mTopicTabTvColor = topicTabTvColor;
		mArtivleMyTvColor = artivleMyTvColor;
		mTopicPostFeedIcon = topicPostFeedIcon;
		mAnonyNMLyIcon = anonyNMLyIcon;
		mAnonyNMImgIcon = anonyNMImgIcon;
		mAnonyNMTvColor = anonyNMTvColor;
		mAnonyPULyIcon = anonyPULyIcon;
		mAnonyPUImgIcon = anonyPUImgIcon;
		mAnonyPUTvColor = anonyPUTvColor;
		mPushFeedTvColor = pushFeedTvColor;
		mImageChooseOkIcon = imageChooseOkIcon;
		mImageChooseNoIcon = imageChooseNoIcon;
		mTopicTvColor = topicTvColor;
		mArticleCommentTvColor = articleCommentTvColor;
		mArticleMoreTabTvColor=articleMoreTabTvColor;
		mArticleMoreTabWXZFImg=articleMoreTabWXZFImg;
		mArticleMoreTabWXFXImg=articleMoreTabWXFXImg;
		mArticleMoreTabWXDEImg=articleMoreTabWXDEImg;
		mArticleMoreTabWXSCImg=articleMoreTabWXSCImg;
		mArticleMoreTabWXCBImg=articleMoreTabWXCBImg;
		mImgChooseButton=imgChooseButton;
		
		// A single static slot, so a later init replaces any earlier callback.
		UtilsTool.communityCallBack=communityCallBack;//获得回调
	}

	/**
	 * 设置xml的界面color--话题评论详情
	 */
	public static void setXMLColor(RelativeLayout topRelativeLayout,
			ImageView leftarrowImg, TextView sureTextView) {
		// The title text uses the title name color, and the arrow image gets its drawable as a
		// background.
		topRelativeLayout.setBackgroundColor(mToolsTopColor);
		leftarrowImg.setBackgroundResource(mLeftarrowIcon);
		sureTextView.setTextColor(mTitlenameColor);
	}
	
	/**
	 * 设置xml的界面color--搜索bbs
	 */
	public static void setSearchColor(RelativeLayout topRlayout,
			RelativeLayout searchrlayout, TextView mSearchTv,
			ImageView deleteImg 
			) {
		// The search box gets a drawable background, while the top bar gets a plain color.
		topRlayout.setBackgroundColor(mToolsTopColor);
		searchrlayout.setBackgroundResource(mSearchBBSColor);
		mSearchTv.setTextColor(mSearchBBSTVColor);
		deleteImg.setBackgroundResource(mSearchBBSDeleteIcon);
	}
	
	/**
	 * 设置xml的界面color
	 */
	public static void setTopicHeadColor(RelativeLayout topicRelativeLayout,
			TextView pubTextView, ImageView pubImageView
			) {
		// The publish text takes the post-feed color rather than the banner color.
		topicRelativeLayout.setBackgroundColor(mTopicBannerColor);
		pubTextView.setTextColor(mPushFeedTvColor);
		pubImageView.setBackgroundResource(mTopicPostFeedIcon);
	}
	
	/**
	 * 设置xml的发表color
	 */
	public static void setpostColor(TextView mPublishTv
			) {
		
		mPublishTv.setTextColor(mPushFeedTvColor);
		
	}
	
	/**
	 * 设置文章详情-更多的tab和图片
	 */
	public static void setMoreTabColor(TextView tv1,TextView tv2,TextView tv3
			, TextView tv4, TextView tv5,TextView tv6
			, ImageView img1, ImageView img2,ImageView img3
			, ImageView img4, ImageView img5) {
		
		// All six labels share one color. img1 to img5 map in order to the five image fields for
		// WeChat forward, moments, delete, favourite and copy.
		tv1.setTextColor(mArticleMoreTabTvColor);
		tv2.setTextColor(mArticleMoreTabTvColor);
		tv3.setTextColor(mArticleMoreTabTvColor);
		tv4.setTextColor(mArticleMoreTabTvColor);
		tv5.setTextColor(mArticleMoreTabTvColor);
		tv6.setTextColor(mArticleMoreTabTvColor);
		
		img1.setBackgroundResource(mArticleMoreTabWXZFImg);
		img2.setBackgroundResource(mArticleMoreTabWXFXImg);
		img3.setBackgroundResource(mArticleMoreTabWXDEImg);
		img4.setBackgroundResource(mArticleMoreTabWXSCImg);
		img5.setBackgroundResource(mArticleMoreTabWXCBImg);
	}

}
