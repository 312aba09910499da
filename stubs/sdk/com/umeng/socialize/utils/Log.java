/* Stand-in for Umeng social's Log helper: passes on to android.util.Log. */
package com.umeng.socialize.utils;

public class Log {

	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
