/*
 * Adjusts one-key share content per target platform before sending.
 */
package com.solrenix.newapp;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback{
	/**
	 * For WechatMoments, SinaWeibo, TencentWeibo and ShortMessage, the share text becomes the app
	 * name written twice; any other platform keeps its parameters untouched.
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		String text=platform.getContext().getString(R.string.app_name);
		 if ("WechatMoments".equals(platform.getName())) {
			 text=text+platform.getContext().getString(R.string.app_name);
			 paramsToShare.setText(text);
	        }
		if ("SinaWeibo".equals(platform.getName())) {
			text=text+platform.getContext().getString(R.string.app_name);
			paramsToShare.setText(text);
		}
		if ("TencentWeibo".equals(platform.getName())) {
			text=text+platform.getContext().getString(R.string.app_name);
			paramsToShare.setText(text);
		}
		if("ShortMessage".equals(platform.getName())){
			text=text+platform.getContext().getString(R.string.app_name);
			paramsToShare.setText(text);
		}
	}

}
