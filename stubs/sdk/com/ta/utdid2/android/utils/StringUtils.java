/* Stand-in for the UTDID library's StringUtils (it came bundled with the Umeng SDK): only isEmpty. */
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
