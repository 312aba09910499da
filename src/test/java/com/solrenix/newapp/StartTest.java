/*
 * Drives the app's first screens under Robolectric, one activity at a time. Each step builds an
 * activity from the intent the screen before it started, then reads the next intent from that
 * activity's shadow, so each step checks which screen the app chose to open.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App start: the first-run guide leads to login; login opens the four main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Backends.start();
	}

	/** Creates the activity the app asked for, and starts it unless it finished while being created. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// If nothing was started, the intent is null and this line throws a NullPointerException;
		// an intent for a different screen fails the comparison instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		// An activity that finishes during onCreate is returned without start or resume, and the
		// intents it started can still be read from its shadow, as the first test does with main.
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	@Test
	public void freshInstallShowsTheGuideThenLogin() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName("com.solrenix.newapp", MainActivityPager.class.getName());
		MainActivityPager main = open(MainActivityPager.class, launch);
		GuidePageActivity guide = open(GuidePageActivity.class, shadowOf(main).getNextStartedActivity());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		// The pager also keeps a neighbouring page as a child, so the start button is picked by
		// visibility rather than by child index. If no page shows the button, start stays null and
		// the click throws.
		pages.setCurrentItem(4, false);
		View start = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			View b = pages.getChildAt(i).findViewById(R.id.imgbtn);
			if (b.getVisibility() == View.VISIBLE) {
				start = b;
			}
		}
		start.performClick();
		open(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void seededUserLogsInToTheFourTabs() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_edit_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		Intent[] next = new Intent[1];
		// The login result arrives later, so the next started intent is polled through
		// Backends.await; the one-element array lets the lambda store the intent it finds.
		Backends.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		MainActivityPager main = open(MainActivityPager.class, next[0]);
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
