/*
 * Plays the PK quiz duel end to end. match opens YaoPKHomeActivity with two question ids, waits
 * until it starts PKActivity and opens that screen; answer waits until question n's options show
 * and taps a right or wrong one, chosen from the activity's own mTestList.
 * MyWebSocket.mSocketHandler is static and lives across games and tests, so closed waits for it to
 * become null before a new match and at the end of each test. Experience points are read from the
 * game server's getMemberinfo action over plain HTTP before and after a game to check what it
 * recorded.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** PK quiz duel: matching on YaoPKHomeActivity, five rounds on PKActivity against the stand-in game server, the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PkDuelTest {
	private Context app;

	@Before
	public void setUp() {
		Backends.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void logIn(String phone) {
		app.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone).putString("userpwd", "x")
				.putString("first_enter_up", "1").commit();
	}

	private static void idle(long ms) {
		// Advances the main looper's clock so that delayed game steps, such as question reveals
		// and timers, can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the matching screen as the solrenix://yaopk/start/<q1>/<q2> link does and waits for the game screen. */
	private PKActivity match(String q1, String q2) throws Exception {
		Intent it = new Intent(app, YaoPKHomeActivity.class);
		it.putExtra(YaoPKHomeActivity.QUESTIONONE_ID, q1);
		it.putExtra(YaoPKHomeActivity.QUESTIONTWO_ID, q2);
		YaoPKHomeActivity home = StartTest.open(YaoPKHomeActivity.class, it);
		Intent[] next = new Intent[1];
		// Matching finishes when the home screen starts PKActivity, whose Intent is then used to
		// open the game.
		Backends.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		return StartTest.open(PKActivity.class, next[0]);
	}

	/** Waits for the options of question n and taps one: the right one or a wrong one. */
	private void answer(PKActivity pk, int n, boolean right) throws Exception {
		Backends.await(() -> {
			idle(100);
			// The first option's text must match question n. Without that, question n-1's options,
			// still showing and enabled, would be tapped again.
			return pk.findViewById(R.id.rl_answer).getVisibility() == View.VISIBLE && pk.findViewById(R.id.rl_answer1).isEnabled()
					&& ((TextView) pk.findViewById(R.id.tv_answer1)).getText().toString().equals(pk.mTestList.get(n - 1).mAnswer.answer1)
					&& pk.findViewById(R.id.rl_answer1).getVisibility() == View.VISIBLE;
		});
		// rightAnswer names a key such as "answer3". A wrong pick uses answer2 when the right key
		// is answer1, otherwise answer1.
		String key = pk.mTestList.get(n - 1).mAnswer.rightAnswer;
		if (!right) {
			key = key.equals("answer1") ? "answer2" : "answer1";
		}
		int[] rows = { R.id.rl_answer1, R.id.rl_answer2, R.id.rl_answer3, R.id.rl_answer4 };
		// substring(6) cuts off "answer", so "answer3" gives 3, which picks rows[2], that is
		// rl_answer3.
		pk.findViewById(rows[Integer.parseInt(key.substring(6)) - 1]).performClick();
	}

	/** Waits until the game's connection has closed (MyWebSocket then drops its handler), so the next game connects anew. */
	private static void closed() throws Exception {
		Backends.await(() -> MyWebSocket.mSocketHandler == null);
	}

	private static JSONObject pkMember(String phone) throws Exception {
		java.net.URL url = new java.net.URL("http://api.pkgame.example/wap/pk.php?action=getMemberinfo&member_phone=" + phone);
		try (java.io.InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void fiveRoundsEndOnTheResultScreenAndAgainMatchesAnew() throws Exception {
		logIn("13800000001");
		// Experience before the game, so the gain can be checked afterwards.
		long before = pkMember("13800000001").getLong("total_exp");
		PKActivity pk = match("1", "2");
		assertEquals("陈药师", ((TextView) pk.findViewById(R.id.tv_enermyname)).getText().toString());
		for (int n = 1; n <= 5; n++) {
			// Every round is answered right except round 3.
			answer(pk, n, n != 3);
		}
		Intent[] end = new Intent[1];
		Backends.await(() -> {
			idle(100);
			return (end[0] = shadowOf(pk).getNextStartedActivity()) != null;
		});
		// The round details sent to the result screen are parsed to check the picks and scores
		// round by round.
		JSONArray rounds = new JSONObject(end[0].getStringExtra("com.solrenix.newapp.yaopkendactivity.ISROUNDDETAILS")).getJSONArray("testdetails");
		assertEquals(5, rounds.length());
		int mine = 0, theirs = 0;
		for (int i = 0; i < 5; i++) {
			JSONObject r = rounds.getJSONObject(i);
			// the stand-in opponent answers every round; its picks (陈药师: right, wrong, right, right, wrong) are shown
			assertEquals(i == 1 || i == 4, !r.getString("target_answer").equals(r.getString("right_answer")));
			mine += r.getInt("my_currentscore");
			theirs += r.getInt("target_currentscore");
		}
		int score = end[0].getIntExtra("com.solrenix.newapp.yaopkendactivity.ISGAMESCORE", -1);
		assertEquals(mine, score);
		String winner = end[0].getStringExtra("com.solrenix.newapp.yaopkendactivity.ISWINNER");
		// Winner codes: "2" if my total is higher, "1" if it is lower, "0" on a tie.
		assertEquals(mine > theirs ? "2" : mine < theirs ? "1" : "0", winner);

		YaoPKEndActivity result = StartTest.open(YaoPKEndActivity.class, end[0]);
		// A win adds 600 and a tie adds 300 on top of the game score. For example, a win with a
		// score of 80 shows 680.
		int reward = winner.equals("2") ? 600 : winner.equals("0") ? 300 : 0;
		assertEquals(String.valueOf(reward + score), ((TextView) result.findViewById(R.id.hdjytext)).getText().toString());
		assertEquals(View.VISIBLE, result.findViewById(R.id.prorelayout2).getVisibility());
		// the game server recorded the same gain, and the login's member file keeps its level
		assertEquals(before + reward + score, pkMember("13800000001").getLong("total_exp"));
		Backends.await(() -> Utils.getContentFromCacheFile("mUserNameYaoPK.json", app).contains("\"total_exp\":\"" + (before + reward + score)));
		// The member data is cached in mUserNameYaoPK.json, not in a file named after the phone.
		assertFalse(new java.io.File(app.getFilesDir(), "13800000001.json").exists());

		result.findViewById(R.id.button_view1).performClick();
		Intent again = shadowOf(result).getNextStartedActivity();
		assertEquals(YaoPKHomeActivity.class.getName(), again.getComponent().getClassName());
		// Playing again reopens matching with the same second question id.
		assertEquals("2", again.getStringExtra(YaoPKHomeActivity.QUESTIONTWO_ID));
		closed();
		PKActivity second = match("1", "2");
		assertNotNull(second.mTestList.get(4));
		second.finish();
		closed();
	}

	@Test
	public void aBankWithoutEnoughQuestionsShowsTheServersErrorAndStaysOnMatching() throws Exception {
		logIn("13800000002");
		Intent it = new Intent(app, YaoPKHomeActivity.class);
		it.putExtra(YaoPKHomeActivity.QUESTIONONE_ID, "9");
		it.putExtra(YaoPKHomeActivity.QUESTIONTWO_ID, "9");
		// The controller keeps the activity so that it can be paused, stopped and destroyed at the
		// end, closing its connection.
		ActivityController<YaoPKHomeActivity> c = Robolectric.buildActivity(YaoPKHomeActivity.class, it).setup();
		YaoPKHomeActivity home = c.get();
		TextView state = (TextView) home.findViewById(R.id.pk_state_text);
		Backends.await(() -> state.getText().toString().contains("题目不足"));
		// A further second passes with no start, so the server's error keeps the screen on
		// matching.
		idle(1000);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.pk_cancel_button).performClick();
		assertTrue(home.isFinishing());
		c.pause().stop().destroy();
		closed();
	}

	@Test
	public void anOpponentDroppingOutEndsInTheBrokenNetworkDialog() throws Exception {
		logIn("13800000003");
		PKActivity pk = match("1", "3");
		answer(pk, 1, true);
		answer(pk, 2, false);
		answer(pk, 3, true);
		Backends.await(() -> {
			idle(100);
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof BrokenNetDialog && d.isShowing();
		});
		// The dialog's back button finishes the game without starting the result screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_back).performClick();
		assertTrue(pk.isFinishing());
		assertEquals(null, shadowOf(pk).getNextStartedActivity());
		closed();
	}
}
