/*
 * Exercises the login request against the in-process backend under Robolectric. The private login
 * helper sends the request with a callback that records "ok" or the failure message, then pumps
 * the main looper until that answer arrives. The success test then checks what a login leaves
 * behind: the user id and first-entry flag in the "userid" preferences, and the prefetched JSON
 * files in the app's files directory.
 */
package com.pellenia.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solrenix.newapp.Backends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HttpLoginTest {

	private Activity activity;
	/**
	 * Single-slot answer written by the request callback; null means no answer yet, which is what
	 * the wait in login polls for.
	 */
	private String[] outcome;

	@Before
	public void setUp() {
		// The backend must be listening before doLogin sends its request.
		Backends.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String login(String phone, String password) throws Exception {
		// Cleared so a reply from an earlier call cannot satisfy the wait below; the second test
		// calls login twice in a row.
		outcome = null;
		new Http.LoginUtil().doLogin(phone, password, activity, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				outcome = new String[] { "ok" };
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				outcome = new String[] { msg };
			}
		});
		// The callbacks are posted to the main looper, so the wait idles it until one of them has
		// set outcome, or fails on its timeout.
		Backends.await(() -> outcome != null);
		return outcome[0];
	}

	@Test
	public void seededUserLogsInAndPrefetchesHomeData() throws Exception {
		assertEquals("ok", login("13800000001", "123456"));
		Context ctx = UtilsTool.applicationContext;
		assertEquals("13800000001", ctx.getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", ""));
		assertEquals("1", ctx.getSharedPreferences("userid", Context.MODE_PRIVATE).getString("first_enter_up", ""));
		for (String name : new String[] { "13800000001.json", "activity.json", "notification.json", "icon.json",
				"diseasedownload.json", "mainlistdownload1.json" }) {
			assertTrue(name, new File(ctx.getFilesDir(), name).length() > 0);
		}
		// Beyond being non-empty, the user's file must hold the member record with its level
		// field.
		assertTrue(UtilsTool.getContentFromFile(new File(ctx.getFilesDir(), "13800000001.json").getPath()).contains("member_level"));
	}

	@Test
	public void wrongPasswordAndUnknownPhoneGiveTheirMessages() throws Exception {
		assertEquals("密码错误", login("13800000001", "wrong"));
		assertEquals("用户没有注册", login("13900000000", "123456"));
	}
}
