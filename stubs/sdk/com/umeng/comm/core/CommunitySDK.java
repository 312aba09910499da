/*
 * Stand-in for the community SDK's entry point (com.umeng.comm.core.CommunitySDK), written from
 * this app's calls. Its sign-in is a plain stand-in: the given user is taken as signed in.
 */
package com.umeng.comm.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;

public class CommunitySDK {

	public static CommUser loginUser;

	final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void loginToUmengServerBySelfAccount(Context context, final CommUser user, final LoginListener listener) {
		loginUser = user;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(0, user);
			}
		});
	}
}
