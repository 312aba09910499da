package com.pellenia.callback;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Host app implements this to open pages. The library reaches it through
 * UtilsTool.communityCallBack, which CommunityXMLColor.init sets.
 */
public interface CommunityCallBack {
void openUrl(Activity openActivity,String name,String url, int code,
		String extraUrl,String extraName,String extraType);
	/**
	 * 
	 * @param openActivity 要开启的activity
	 * @param name 标题name
	 * @param url  url
	 * @param code 结果码for true
	 * @param extraUrl 额外url
	 * @param extraName 额外name
	 * @param extraType 额外type
	 */
void openUrlResult(Activity openActivity,String name,String url,int code,
		String extraUrl,String extraName,String extraType);//一个页面打开另外一个页面  返回结果
/**
 * Fragment variant, so the result returns to the fragment.
 */
void openUrlResult(Fragment openFragment,String name,String url,int code,
		String extraUrl,String extraName,String extraType);
void openUrlScan(Activity openActivity, String name, String url, int code, 
		String bbsUrl,String bbsId,String topName,String isAtr,int is_open_alert,int r_open_alert,int f_open_alert,String DATA);
}
