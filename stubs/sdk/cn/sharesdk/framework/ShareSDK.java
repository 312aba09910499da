/* Stand-in for ShareSDK's entry point: there is no share service, so starting it does nothing. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
