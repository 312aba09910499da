package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rankings: boards of a group as tabs, each ranking the users by one of their numbers. */
@RunWith(RobolectricTestRunner.class)
public class MallRankingTest {

	@Before
	public void setUp() {
		Backends.start();
		MallTest.login(MallTest.ME);
	}

	static TopPagerActivity open(String group, String board) {
		return StartTest.open(TopPagerActivity.class, MallTest.intent(TopPagerActivity.class)
				.putExtra(TopPagerActivity.PINDAONUM, group).putExtra(TopPagerActivity.PINDAOPAGER, board));
	}

	static ListView rows(TopPagerActivity top) {
		return (ListView) top.findViewById(R.id.viewpager).findViewById(R.id.listview);
	}

	/** The signed-in user (most credits earned) heads the first board, shown as 我. */
	@Test
	public void creditBoardsListUsersByCredits() throws Exception {
		TopPagerActivity top = open("1", "0");
		Backends.await(() -> MallTest.text(top, R.id.ticket_text).equals("学分总榜"));
		assertEquals("可用学分", MallTest.text(top, R.id.activity_text));
		assertEquals("兑换榜", MallTest.text(top, R.id.exchange_text));
		Backends.await(() -> rows(top) != null && rows(top).getAdapter() != null && rows(top).getAdapter().getCount() > 3);
		android.view.View first = rows(top).getAdapter().getView(0, null, rows(top));
		assertEquals("我", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
	}

	/** The credit group's banners show above its tabs, with one dot for each. */
	@Test
	public void creditGroupShowsItsBannersWithDots() throws Exception {
		TopPagerActivity top = open("1", "0");
		Backends.await(() -> MallTest.text(top, R.id.ticket_text).equals("学分总榜"));
		assertEquals(2, ((android.support.v4.view.ViewPager) top.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(2, ((android.view.ViewGroup) top.findViewById(R.id.pointLayout)).getChildCount());
	}

	/** A group with two boards shows two tabs; the invite board counts customers. */
	@Test
	public void receiptGroupHasTwoBoards() throws Exception {
		TopPagerActivity top = open("2", "1");
		Backends.await(() -> MallTest.text(top, R.id.activity_text).equals("邀请榜"));
		assertEquals("小票榜", MallTest.text(top, R.id.ticket_text));
		assertEquals(2, ((android.support.v4.view.ViewPager) top.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(MallTest.text(top, R.id.exchange_text).isEmpty());
	}

	/** The sign-in keeps the account as typed; with a trailing space the server still takes it, and the board still lists. */
	@Test
	public void anAccountTypedWithATrailingSpaceStillGetsItsBoard() throws Exception {
		MallTest.login(MallTest.ME + " ");
		TopPagerActivity top = open("1", "0");
		Backends.await(() -> rows(top) != null && rows(top).getAdapter() != null && rows(top).getAdapter().getCount() > 3);
	}
}
