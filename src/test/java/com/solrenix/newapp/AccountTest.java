/*
 * Drives the account screens end to end against the in-process backend: the splash chain from the
 * launcher to login, password reset by SMS code, sign-up from the login screen and password
 * change. Helpers open an activity through StartTest.open, type into its fields and click a
 * button. They then use Backends.await to idle the main looper until a toast shows or the screen
 * finishes. SMS codes are read straight from the backend's record. The refusal tests assert the
 * toast text, then log in with the old password to prove nothing was stored.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account: splash, forgotten password by SMS code, sign-up, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Context app;

	@Before
	public void setUp() {
		Backends.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The SMS code the backend issued for the phone (none is sent; the server keeps it and logs it). */
	private static String code(String phone) throws Exception {
		// Polled because the code is only recorded once the app's request for it reaches the
		// backend, which happens off the test thread.
		Backends.await(() -> backend.Account.smsCode(phone) != null);
		return backend.Account.smsCode(phone);
	}

	/** A 4-digit code other than the one issued. */
	private static String wrong(String phone) throws Exception {
		// Any issued code maps to a different four-digit string: an issued 0000 gives 1111,
		// anything else gives 0000.
		return code(phone).equals("0000") ? "1111" : "0000";
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen: "ok" when it goes on to the main tabs, else the toast it shows. */
	private String logIn(String phone, String password) throws Exception {
		LoginActivity login = StartTest.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.login_edit_account, phone);
		type(login, R.id.login_edit_pwd, password);
		// Reset before the click so shownToastCount counts only this attempt's toast.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		// A successful login finishes the login screen, while a refusal leaves it open with a
		// toast, so whichever happens first decides the answer.
		Backends.await(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
		return login.isFinishing() ? "ok" : ShadowToast.getTextOfLatestToast();
	}

	/** Asks the forget screen for a code, then sends it with the new password; answers the toast. */
	private String reset(ForgetActivity forget, String phone, String password, String code) throws Exception {
		type(forget, R.id.editMoblie, phone);
		type(forget, R.id.editPassword, password);
		type(forget, R.id.editCode, code);
		ShadowToast.reset();
		forget.findViewById(R.id.getSend).performClick();
		Backends.await(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private ForgetActivity forget() {
		return StartTest.open(ForgetActivity.class, new Intent(app, ForgetActivity.class));
	}

	@Test
	public void splashShowsTheStoredSplashImageThenLogin() throws Exception {
		// Stores the first-entry flag that a successful login writes, so the launch starts from
		// the state a returning user has.
		app.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("first_enter_up", "1").commit();
		// A static flag, so it is reset here; otherwise a value set by another test in the same
		// JVM would carry over.
		MainActivityPager.ImagePageChoses = false;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName("com.solrenix.newapp", MainActivityPager.class.getName());
		MainActivityPager main = StartTest.open(MainActivityPager.class, launch);
		// Captured now, but the splash screen is only opened from this intent after its picture is
		// on disk.
		Intent splash = shadowOf(main).getNextStartedActivity();
		// The splash URL reaches the preferences only after the app's request returns, so it is
		// polled.
		Backends.await(() -> !app.getSharedPreferences("ImagePageActivity", Context.MODE_PRIVATE).getString("splash_url", "").isEmpty());
		String url = app.getSharedPreferences("ImagePageActivity", Context.MODE_PRIVATE).getString("splash_url", "");
		assertTrue(url, url.endsWith("images/splash/default.jpg"));
		// the splash picture is downloaded next to the app's files and shown from there
		Backends.await(() -> new java.io.File(app.getFilesDir(), url + ".jpg").length() > 0);
		ImagePageActivity page = StartTest.open(ImagePageActivity.class, splash);
		ImageView image = (ImageView) page.findViewById(R.id.imageView1);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// Moves the main looper's clock on two seconds so the splash's delayed hand-off runs. The
		// next started activity is then the pager, which in turn starts login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivityPager next = StartTest.open(MainActivityPager.class, shadowOf(page).getNextStartedActivity());
		StartTest.open(LoginActivity.class, shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		ForgetActivity forget = forget();
		type(forget, R.id.editMoblie, "13700000003");
		forget.findViewById(R.id.getSms).performClick();
		// The code is read after the getSms click, so the wait inside code() sees the one issued
		// for this request.
		assertEquals("成功", reset(forget, "13700000003", "new003", code("13700000003")));
		// A successful reset closes the forget screen, and the login afterwards proves the new
		// password was stored.
		assertTrue(forget.isFinishing());
		assertEquals("ok", logIn("13700000003", "new003"));
	}

	/** Uses a seeded user whose password no test changes: each try is refused and the old password still logs in. */
	@Test
	public void forgetRefusesAWrongOrMissingCodeAndAnUnknownPhone() throws Exception {
		ForgetActivity forget = forget();
		// Three distinct refusals: an unknown phone, a known phone before any code was requested
		// (the backend holds none yet), then a wrong code after a request.
		assertEquals("这个手机号没有注册", reset(forget, "13799999999", "new002", "1234"));
		assertEquals("验证码已经过期", reset(forget, "13800000002", "new002", "1234"));
		type(forget, R.id.editMoblie, "13800000002");
		forget.findViewById(R.id.getSms).performClick();
		assertEquals("验证码输入有误", reset(forget, "13800000002", "new002", wrong("13800000002")));
		assertFalse(forget.isFinishing());
		// After a refusal the submit button must be usable again so the user can retry.
		assertTrue(forget.findViewById(R.id.getSend).isClickable());
		// The seeded password still works, so none of the refused resets changed it.
		assertEquals("ok", logIn("13800000002", "abc123"));
	}

	/** Sign-up from the login screen: the new account logs in to the main tabs and the login screen closes. */
	@Test
	public void newPhoneSignsUpAndLogsIn() throws Exception {
		LoginActivity login = StartTest.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.register).performClick();
		// Login starts sign-up for a result; the same intent is needed later to hand that result
		// back.
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity reg = StartTest.open(RegisterActivity.class, asked);
		type(reg, R.id.editMoblie, "13700000004");
		reg.findViewById(R.id.getSms).performClick();
		type(reg, R.id.editCode, code("13700000004"));
		type(reg, R.id.editPassword, "pw0004");
		reg.findViewById(R.id.getSend).performClick();
		// On success sign-up finishes the register screen, so finishing is the signal that the
		// reply was handled.
		Backends.await(reg::isFinishing);
		Intent main = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainActivityPager.class.getName(), main.getComponent().getClassName());
		assertEquals("13700000004", app.getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", ""));
		assertEquals(LoginActivity.RESULT_REGISTERUSERNAMEFINISH, shadowOf(reg).getResultCode());
		// Robolectric does not pass results between activities on its own, so the register result
		// is delivered to login by hand; login then finishes on that result code.
		shadowOf(login).receiveResult(asked, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpRefusesARegisteredPhoneAndAWrongCode() throws Exception {
		RegisterActivity reg = StartTest.open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		// Pairs of phone and expected toast: a registered phone, then a new phone with a wrong
		// code.
		String[] cases = { "13800000001", "该手机号已注册", "13700000014", "验证码输入有误" };
		for (int i = 0; i < cases.length; i += 2) {
			type(reg, R.id.editMoblie, cases[i]);
			reg.findViewById(R.id.getSms).performClick();
			// wrong() also waits until the backend has issued a code, so the submit does not race
			// the SMS request.
			type(reg, R.id.editCode, wrong(cases[i]));
			type(reg, R.id.editPassword, "pw0014");
			ShadowToast.reset();
			reg.findViewById(R.id.getSend).performClick();
			Backends.await(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(cases[i + 1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(reg.isFinishing());
		// The refused phone was never created, so logging in with it gives the unregistered-user
		// message.
		assertEquals("用户没有注册", logIn("13700000014", "pw0014"));
	}

	/** Change password, as the "My" tab's 修改密码 row starts it (no extras, the logged-in prefs). */
	private ChangePasswordActivity change(String phone, String old, String now) throws Exception {
		// Writes the preferences a logged-in user has, because the screen takes its user from
		// them.
		app.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone).putString("userpwd", old)
				.putString("first_enter_up", "1").commit();
		ChangePasswordActivity c = StartTest.open(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
		type(c, R.id.editPassword, old);
		type(c, R.id.editNewPassword, now);
		ShadowToast.reset();
		c.findViewById(R.id.getSend).performClick();
		Backends.await(() -> ShadowToast.shownToastCount() > 0);
		return c;
	}

	@Test
	public void passwordChangedFromMyTabLogsInAfterwards() throws Exception {
		ChangePasswordActivity c = change("13700000005", "old005", "new005");
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		assertEquals("ok", logIn("13700000005", "new005"));
	}

	@Test
	public void passwordWithAmpersandAndPlusIsChangedAsTyped() throws Exception {
		// A password with & and + survives the form encoding as typed, as the login with it
		// proves. The second change restores the seeded password.
		change("13800000003", "888888", "8&8+8");
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("ok", logIn("13800000003", "8&8+8"));
		change("13800000003", "8&8+8", "888888");
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		assertEquals("原密码错误", text(change("13800000002", "wrong", "new002")));
		// A new password of only a space gets the incomplete-form toast and leaves the screen
		// open.
		assertEquals("请填写完整", text(change("13800000002", "abc123", " ")));
		assertEquals("ok", logIn("13800000002", "abc123"));
	}

	private static String text(Activity a) {
		// Each refusal must leave the change-password screen open.
		assertFalse(a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}
}
