/* Stand-in for the community SDK's helpers: whether a user has signed in to the community in this process. */
package com.umeng.comm.core.utils;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;

public class CommonUtils {

	public static boolean isLogin(Context context) {
		return CommunitySDK.loginUser != null;
	}
}
