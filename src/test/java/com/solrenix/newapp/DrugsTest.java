package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drug categories, scans, promotions and search (map 3 J1-J8), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

	@Before
	public void setUp() {
		Backends.start();
	}

	private static void logIn(String phone, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).edit()
				.putString("userid", phone).putString("userpwd", pwd).putString("first_enter_up", "1").commit();
	}

	/** Every text on screen, as the user reads it. */
	static String screen(View v) {
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			s.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(screen(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	static String screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static long total(String phone) throws Exception {
		Matcher m = Pattern.compile("\"total\":\"(\\d+)\"").matcher(get("http://api.community.example/wap/w.php?action=get_memberinfo&member_phone=" + phone));
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	/** Opens the article the screen asked for, reads it to the end as the WebView would (the page's claim link), and closes it. */
	static WebActivity readToTheEnd(IntentForResult asked, String phone) throws Exception {
		WebActivity web = StartTest.open(WebActivity.class, asked.intent);
		String page = get(web.url + "&member_phone=" + phone);
		Matcher claim = Pattern.compile("href=\"([^\"]*claim=1[^\"]*)\"").matcher(page);
		assertTrue(page, claim.find());
		Matcher point = Pattern.compile("solrenix://point/\\d+").matcher(get(claim.group(1).replace("&amp;", "&")));
		assertTrue(point.find());
		WebView view = (WebView) web.findViewById(R.id.webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, point.group());
		web.finish();
		return web;
	}

	@Test
	public void aSecondClaimOfTheSameArticleEarnsNothing() throws Exception {
		String claim = "http://api.community.example/wap/drugpage.php?id=1023&claim=1&member_phone=13800000002";
		long total = total("13800000002");
		assertTrue(get(claim).contains("solrenix://point/2"));
		assertTrue(get(claim).contains("solrenix://point/0"));
		assertEquals(total + 2, total("13800000002"));
		assertFalse(get("http://api.community.example/wap/drugpage.php?id=1023&member_phone=13800000002").contains("claim=1"));
	}

	@Test
	public void promotedDrugsSplitTodayFromUpcoming() throws Exception {
		logIn("13800000003", "888888");
		ActiveDrugActivity a = StartTest.open(ActiveDrugActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActiveDrugActivity.class));
		Backends.await(() -> screen(a).contains("苯磺酸氨氯地平片"));
		String s = screen(a);
		assertTrue(s, s.indexOf("复方氨酚烷胺片") < s.indexOf("苯磺酸氨氯地平片"));
		assertTrue(s.contains("5学分"));
	}
}
