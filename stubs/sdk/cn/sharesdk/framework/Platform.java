/* Stand-in for ShareSDK's Platform: a share target by name (e.g. "WechatMoments") with its context,
 * and ShareParams, the content to share. Nothing is sent through it. Only the members this app calls. */
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {

	public static class ShareParams {

		private String mText;

		public void setText(String text) {
			mText = text;
		}
	}

	private final Context mContext;
	private final String mName;

	public Platform(Context context, String name) {
		mContext = context;
		mName = name;
	}

	public Context getContext() {
		return mContext;
	}

	public String getName() {
		return mName;
	}
}
