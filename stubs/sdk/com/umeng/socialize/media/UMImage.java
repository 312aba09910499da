/* Stand-in for Umeng social's UMImage: the picture attached to a share, from a drawable id or a URL.
 * Nothing is sent, so it only records where the picture comes from. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int mResId;
	private final String mUrl;

	public UMImage(Context context, int resId) {
		mResId = resId;
		mUrl = null;
	}

	public UMImage(Context context, String url) {
		mResId = 0;
		mUrl = url;
	}
}
