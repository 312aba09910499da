/*
 * Robolectric tests that drive the app's screens against a backend started before each test, then
 * check screen texts, started intents, toasts and account values held by backend.Backend. The
 * helpers put credentials into the "userid" preferences, read a user's "total" straight from the
 * backend, and open screens through StartTest.open and MallTest. Backends.await polls until a
 * condition holds, so assertions run only after asynchronous loading has reached the screen. The
 * version test changes the shared "app" record and restores it in a finally block.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** App shell: daily check-in, pages opened from other apps, the version check, the legacy dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Before
	public void setUp() {
		Backends.start();
	}

	static void login(String phone, String pwd) {
		// commit() writes synchronously, so the screen opened next already sees the phone, the
		// password and the "first_enter_up" flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone)
				.putString("userpwd", pwd).putString("first_enter_up", "1").commit();
	}

	static long credits(String phone) {
		// Reads the balance from the backend record rather than the screen, so a test checks what
		// was actually credited.
		return backend.Backend.num(backend.Backend.user(phone), "total");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static RegistrationActivity signin(String phone) throws Exception {
		MallTest.login(phone);
		RegistrationActivity a = StartTest.open(RegistrationActivity.class, MallTest.intent(RegistrationActivity.class));
		// A day's points text starting with "+" shows that the check-in data has loaded;
		// assertions made earlier could read the text shown before loading.
		Backends.await(() -> text(a, R.id.text_jrxf).startsWith("+"));
		return a;
	}

	@Test
	public void checkInCreditsTheDayOnceAndRefusesASecond() throws Exception {
		// With a balance of 100 here, it must be 105 after the first check-in and still 105 after
		// the refused second one.
		long before = credits("13700000005");
		RegistrationActivity a = signin("13700000005");
		assertEquals("+5", text(a, R.id.text_jrxf));
		assertEquals("立即签到", text(a, R.id.button_registration));
		a.findViewById(R.id.button_registration).performClick();
		Backends.await(() -> text(a, R.id.button_registration).equals("签到成功"));
		assertEquals("1", text(a, R.id.text_tsthree));
		assertEquals(before + 5, credits("13700000005"));

		// A fresh screen for the same user must already show the day as done, and its click only
		// raises a toast.
		RegistrationActivity again = signin("13700000005");
		assertEquals("今日已签到 明日再来", text(again, R.id.button_registration));
		again.findViewById(R.id.button_registration).performClick();
		Backends.await(() -> "今日已签到，明日再来".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 5, credits("13700000005"));
	}

	@Test
	public void aStreakFromYesterdayGoesOnWithItsDaysPoints() throws Exception {
		long before = credits("13800000003");
		RegistrationActivity a = signin("13800000003");
		// This user's stored data gives 9 in text_tsthree and +20 as the day's points. After
		// checking in, text_tstwo reads 1, text_tsthree reads 0 and the balance grows by exactly
		// 20.
		assertEquals("9", text(a, R.id.text_tsthree));
		assertEquals("+20", text(a, R.id.text_jrxf));
		assertEquals("张店长", text(a, R.id.text_xyname));
		a.findViewById(R.id.button_registration).performClick();
		Backends.await(() -> text(a, R.id.button_registration).equals("签到成功"));
		assertEquals("1", text(a, R.id.text_tstwo));
		assertEquals("0", text(a, R.id.text_tsthree));
		assertEquals(before + 20, credits("13800000003"));
	}

	static Intent openApp(String... extras) {
		Intent it = MallTest.intent(OpenAppActivity.class);
		// Arguments are name/value pairs, so ("url", "x") gives one extra, url=x. An odd count
		// throws ArrayIndexOutOfBoundsException at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			it.putExtra(extras[i], extras[i + 1]);
		}
		return it;
	}

	@Test
	public void anotherAppOpensAStoredPage() throws Exception {
		MallTest.login("13800000001");
		// The backend maps this package, key and page name to a stored article URL, and the web
		// screen carries the calling package as OTHERAPPKEY.
		OpenAppActivity a = StartTest.open(OpenAppActivity.class, openApp("AppPackageName", "com.example.clinic", "appKey", "clinic01", "pageName", "vitamin"));
		Intent web = MallTest.next(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.community.example/article/105.html", web.getStringExtra(WebActivity.URL_ID));
		assertEquals("com.example.clinic", web.getStringExtra(WebActivity.OTHERAPPKEY));

		OpenAppActivity link = StartTest.open(OpenAppActivity.class, openApp("url", "http://api.community.example/article/102.html"));
		Intent next;
		// Skips any other screens started before the WebActivity. If none is found, next is null
		// and the next assertion fails with a NullPointerException.
		while ((next = shadowOf(link).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(WebActivity.class.getName())) {
		}
		assertEquals("http://api.community.example/article/102.html", next.getStringExtra(WebActivity.URL_ID));
	}

	/** The screen a page from another app opened returns: every screen closes, also those rebuilt after the phone turned. */
	@Test
	public void returningFromAPageOfAnotherAppClosesScreensRebuiltAfterTurning() throws Exception {
		MallTest.login("13800000001");
		List<ActivityController<?>> screens = new ArrayList<>();
		for (Class<? extends Activity> c : Arrays.asList(LetterSortActivity.class, ClerkActivity.class, TicketActivity.class)) {
			// recreate() rebuilds each screen as after a rotation, so the closing must reach these
			// new instances, not only the first ones.
			screens.add(Robolectric.buildActivity(c, MallTest.intent(c)).setup().recreate());
		}
		WebActivity web = StartTest.open(WebActivity.class, MallTest.intent(WebActivity.class)
				.putExtra(WebActivity.URL_ID, "solrenix://channel/3").putExtra(WebActivity.OTHERAPPKEY, "com.example.clinic"));
		// Hands back the page's result with code 0 and no data, which must finish every screen in
		// the list.
		shadowOf(web).receiveResult(MallTest.next(web), 0, null);
		for (ActivityController<?> s : screens) {
			assertTrue(s.get().getClass().getSimpleName(), s.get().isFinishing());
		}
	}

	@Test
	public void unknownOrClosedPagesAreRefused() throws Exception {
		MallTest.login("13800000001");
		// The three cases are an unknown page name, another app's package and key, and a wrong key
		// for a known package.
		for (String[] p : new String[][] {{"com.example.clinic", "clinic01", "nosuch"}, {"com.example.shop", "shop07", "sale"}, {"com.example.clinic", "wrongkey", "cold"}}) {
			OpenAppActivity a = StartTest.open(OpenAppActivity.class, openApp("AppPackageName", p[0], "appKey", p[1], "pageName", p[2]));
			// Waiting for the finish before draining the intents means a WebActivity started
			// during loading is not missed.
			Backends.await(a::isFinishing);
			Intent next;
			while ((next = shadowOf(a).getNextStartedActivity()) != null) {
				assertFalse(next.getComponent().getClassName().equals(WebActivity.class.getName()));
			}
		}
	}

	@Test
	public void aNewerVersionOffersTheUpdate() throws Exception {
		login("13800000001", "123456");
		@SuppressWarnings("unchecked")
		Map<String, Object> app = (Map<String, Object>) backend.Backend.object("app");
		// The old values are kept so that the finally block can put them back for other tests that
		// share this backend object.
		Object code = app.get("versioncode"), name = app.get("versionname");
		app.put("versioncode", "232");
		app.put("versionname", "2.3.2");
		try {
			Intent it = MallTest.intent(MainActivityPager.class).putExtra("ImagePageChoses", true);
			MainActivityPager main = StartTest.open(MainActivityPager.class, it);
			Backends.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("2.3.2", shadowOf(d).getMessage().toString());
			// The negative button is expected to close the main screen.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Backends.await(main::isFinishing);
		} finally {
			app.put("versioncode", code);
			app.put("versionname", name);
		}
	}

	@Test
	public void dashboardKeepsTheLoginAndShowsTheCounters() throws Exception {
		login("13800000001", "123456");
		MainActivityNew a = StartTest.open(MainActivityNew.class, MallTest.intent(MainActivityNew.class));
		// Waits until the ranking has left its placeholder "排名" and the credits text is all
		// digits.
		Backends.await(() -> !text(a, R.id.ranking_text).equals("排名") && text(a, R.id.learn_text).matches("\\d+"));
		assertEquals(String.valueOf(credits("13800000001")), text(a, R.id.learn_text));
		assertEquals("\u00a5" + backend.Backend.num(backend.Backend.user("13800000001"), "cash"), text(a, R.id.money_text));
		assertFalse(a.isFinishing());
		assertEquals("13800000001", RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", ""));

		// a card bound in CardActivity comes back masked as ****<last 3 digits>
		a.findViewById(R.id.card_layout).performClick();
		Intent card;
		// If CardActivity never starts, getNextStartedActivity returns null and getComponent
		// throws, which fails the test.
		while (!(card = shadowOf(a).getNextStartedActivity()).getComponent().getClassName().equals(CardActivity.class.getName())) {
		}
		shadowOf(a).receiveResult(card, MainActivityNew.RESULT_CARDNUM, new Intent().putExtra(MainActivityNew.CARDNUM, "****678"));
		assertEquals("****678", text(a, R.id.cardnum_text));
	}

	@Test
	public void dashboardWithAWrongStoredPasswordLogsOut() throws Exception {
		login("13800000001", "wrong");
		MainActivityNew a = StartTest.open(MainActivityNew.class, MallTest.intent(MainActivityNew.class));
		Backends.await(a::isFinishing);
		assertEquals("登录出现问题请重新登录", ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		// The default "x" proves the key is still stored, holding an empty string, rather than
		// removed.
		assertEquals("", sp.getString("userid", "x"));
		Intent next;
		// Skips other started screens until the login screen, which the next line requires.
		while ((next = shadowOf(a).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
