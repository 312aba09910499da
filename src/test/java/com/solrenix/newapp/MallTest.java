/*
 * Tests the credits mall against the test backend and also holds static helpers that the other
 * test classes use. Those helpers write the signed-in account into shared preferences, read
 * balances and the backend's mall lists, build explicit intents, capture the next started activity
 * and walk from a gift detail page to address selection. Most tests note a balance or list size,
 * drive the screens by clicking views, then compare the backend's numbers and each activity's
 * result code and result extras. Waits on Backends.await come before assertions that depend on
 * server replies.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Credits mall: hub, gifts, addresses, cash-out, phone recharge, draw, records and credit history. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * ME owns credits and a bound card; POOR lacks both a card and enough credits, as the cash-out
	 * and refusal tests expect.
	 */
	static final String ME = "13800000003", POOR = "13800000002";

	@Before
	public void setUp() {
		Backends.start();
		login(ME);
	}

	/**
	 * Writes the account into the "userid" preferences with commit, which is synchronous, so an
	 * activity opened right after reads the new phone.
	 */
	static void login(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone)
				.putString("userpwd", "x").putString("first_enter_up", "1").commit();
	}

	static long balance(String phone) {
		// Passing the value through String.valueOf parses it whether the backend holds a number or
		// a string; a missing field becomes "null" and throws NumberFormatException.
		return Long.parseLong(String.valueOf(backend.Backend.user(phone).get("member_integral")));
	}

	/**
	 * The cast is unchecked; the address test relies on a map taken from the returned list showing
	 * later backend changes to that entry.
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> mall(String list) {
		return (List<Map<String, Object>>) backend.Backend.object("mall").get(list);
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * The one-element array lets the lambda store the intent it found; each call consumes one
	 * started activity, so a second call returns the next one.
	 */
	static Intent next(Activity a) throws Exception {
		Intent[] n = new Intent[1];
		Backends.await(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
		return n[0];
	}

	/**
	 * The view must be a TextView; an id absent from the layout ends in a NullPointerException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The myscore extra is the balance the detail page judges the gift's cost against,
	 * independently of the backend.
	 */
	static GiftDetailActivity giftDetail(String id, String title, String credit, String myscore) {
		return StartTest.open(GiftDetailActivity.class, intent(GiftDetailActivity.class)
				.putExtra("com.solrenix.app.giftdetailactivity.urlid", "http://api.appserver.example/wap//credit.php?action=goods&goods_id=" + id)
				.putExtra("com.solrenix.app.giftdetailactivity.goodid", id).putExtra("com.solrenix.app.giftdetailactivity.titleid", "兑换")
				.putExtra("giftname", title).putExtra("giftcredit", credit).putExtra("giftpic", "")
				.putExtra("com.solrenix.app.giftdetailactivity.myscore", myscore));
	}

	static SelectAddressActivity selectAddress(GiftDetailActivity detail) throws Exception {
		detail.findViewById(R.id.exchange_text).performClick();
		// The intent captured from the detail page opens the selection screen; waiting until no
		// dialog shows lets its loading finish before the caller clicks.
		SelectAddressActivity select = StartTest.open(SelectAddressActivity.class, next(detail));
		Backends.await(() -> !dialogShowing());
		return select;
	}

	static boolean dialogShowing() {
		// Only the most recent dialog is checked, so an earlier one still open is not seen.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	@Test
	public void hubShowsBalanceGiftsAndHandsTheBalanceBackOnBack() throws Exception {
		GiftActivity gift = StartTest.open(GiftActivity.class, intent(GiftActivity.class));
		// mBlnIsBack is the flag this test waits on before it reads the loaded balance and gifts.
		Backends.await(() -> gift.mBlnIsBack);
		assertEquals(AddCommaUtil.addComma(String.valueOf(balance(ME))), text(gift, R.id.score));
		// The gift container holds one child more than there are goods, for example 5 children for
		// 4 goods.
		assertEquals(mall("goods").size() + 1, ((android.view.ViewGroup) gift.findViewById(R.id.giftitem)).getChildCount());
		gift.onBackPressed();
		assertTrue(gift.isFinishing());
		// Back finishes the hub with result code 17 and hands back the balance as plain digits,
		// with no commas.
		assertEquals(17, shadowOf(gift).getResultCode());
		assertEquals(String.valueOf(balance(ME)), shadowOf(gift).getResultIntent().getStringExtra(GiftActivity.COSTSCORE));
	}

	/** After the phone turns, the restored page still serves the record tap and 返回. */
	@Test
	public void hubStillWorksAfterTheScreenTurns() throws Exception {
		org.robolectric.android.controller.ActivityController<GiftActivity> c = org.robolectric.Robolectric.buildActivity(GiftActivity.class, intent(GiftActivity.class)).setup();
		Backends.await(() -> c.get().mBlnIsBack);
		// After recreate, c.get() is a new instance, so the wait is repeated on it before its
		// views are used.
		c.recreate();
		GiftActivity gift = c.get();
		Backends.await(() -> gift.mBlnIsBack);
		gift.findViewById(R.id.record_layout).performClick();
		assertEquals(ExchangeRecordActivity.class.getName(), next(gift).getComponent().getClassName());
		gift.onBackPressed();
		assertEquals(String.valueOf(balance(ME)), shadowOf(gift).getResultIntent().getStringExtra(GiftActivity.COSTSCORE));
	}

	@Test
	public void giftExchangeDeductsCreditsAndIsRecorded() throws Exception {
		long before = balance(ME);
		int records = mall("exchanges").size();
		SelectAddressActivity select = selectAddress(giftDetail("4", "雨伞", "1500", String.valueOf(before)));
		// The confirm bar stays hidden until the exchange button is tapped.
		assertEquals(View.GONE, select.findViewById(R.id.confirm_text).getVisibility());
		select.findViewById(R.id.exchange_text).performClick();
		// The cost 1500 shows as 1,500 inside the confirm text.
		assertEquals("确认花费1,500学分", text(select, R.id.confirm_text));
		select.findViewById(R.id.confirm_text).performClick();
		assertEquals(ExchangeRecordActivity.class.getName(), next(select).getComponent().getClassName());
		assertEquals(12, shadowOf(select).getResultCode());
		assertEquals(before - 1500, balance(ME));
		// The new record sits at the old list size, so it was appended after the existing records.
		Map<String, Object> rec = mall("exchanges").get(records);
		assertEquals(ME, rec.get("phone"));
		assertEquals("雨伞", rec.get("title"));
	}

	/** Too few credits: the detail page refuses on the client; the backend refuses too, once a first address lets the user try. */
	@Test
	public void tooFewCreditsAreRefused() throws Exception {
		// With myscore 300 below a cost of 20000, the page refuses on the client alone.
		GiftDetailActivity rich = giftDetail("3", "血压计", "20000", "300");
		assertEquals("学分不足", text(rich, R.id.exchange_text));

		login(POOR);
		long before = balance(POOR);
		// myscore 99999 gets past the client check, so the refusal has to come from the backend.
		SelectAddressActivity select = selectAddress(giftDetail("4", "雨伞", "1500", "99999"));
		// Exchange is disabled while the user has no address to ship to.
		assertFalse(select.findViewById(R.id.exchange_text).isEnabled());
		// The static flag makes the editor create an address rather than edit one.
		ManageAddressActivity.isNew = true;
		select.findViewById(R.id.layout_addaddress).performClick();
		Intent add = next(select);
		EditAddressActivity edit = StartTest.open(EditAddressActivity.class, add);
		((EditText) edit.findViewById(R.id.edit_consignee)).setText("王芳");
		((EditText) edit.findViewById(R.id.edit_phonenumber)).setText("13800000002");
		((EditText) edit.findViewById(R.id.edit_address)).setText("上海市黄浦区南京东路1号");
		((EditText) edit.findViewById(R.id.edit_postcode)).setText("200001");
		edit.findViewById(R.id.btn_keep).performClick();
		Backends.await(edit::isFinishing);
		// The editor's result is delivered to the selection screen by hand, as the test, not the
		// framework, links the two activities.
		shadowOf(select).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(select.findViewById(R.id.exchange_text).isEnabled());
		select.findViewById(R.id.exchange_text).performClick();
		select.findViewById(R.id.confirm_text).performClick();
		Backends.await(() -> "学分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(select.isFinishing());
		assertEquals(before, balance(POOR));
	}

	/** The backend checks the request signature of an exchange. */
	@Test
	public void unsignedExchangeIsRefused() throws Exception {
		long before = balance(ME);
		// The key sent does not match the request, so the reply carries ok "0" and the balance is
		// left as it was.
		String reply = Backends.post("http://api.giftshop.example/wap/w.php?action=lipin",
				"use_score=1500&addr_id=3&goods_id=4&goods_title=x&member_phone=" + ME + "&version=1&key=abcdef0123456789abcdef0123456789");
		assertTrue(reply, reply.contains("\"ok\":\"0\""));
		assertEquals(before, balance(ME));
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		ManageAddressActivity manage = StartTest.open(ManageAddressActivity.class, intent(ManageAddressActivity.class));
		ListView list = ((PullToRefreshListView) manage.findViewById(R.id.lv_manageaddress)).getRefreshableView();
		// The list carries a pull-to-refresh header, so rows are counted on the wrapped adapter.
		Backends.await(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		int rows = mall("addresses").size();
		manage.findViewById(R.id.layout_newaddress).performClick();
		EditAddressActivity edit = StartTest.open(EditAddressActivity.class, next(manage));
		((EditText) edit.findViewById(R.id.edit_consignee)).setText("李四");
		((EditText) edit.findViewById(R.id.edit_phonenumber)).setText("13700000004");
		((EditText) edit.findViewById(R.id.edit_address)).setText("深圳市南山区科技园1号");
		((EditText) edit.findViewById(R.id.edit_postcode)).setText("518000");
		edit.findViewById(R.id.btn_keep).performClick();
		Backends.await(edit::isFinishing);
		assertEquals(rows + 1, mall("addresses").size());
		Map<String, Object> added = mall("addresses").get(rows);
		assertEquals("李四", added.get("name"));
		// The editor returns the new address's backend id as addr_id.
		assertEquals(added.get("id"), shadowOf(edit).getResultIntent().getStringExtra("addr_id"));

		manage.finish();
		// Reopening the manager loads the list again so it includes the new address.
		manage = StartTest.open(ManageAddressActivity.class, intent(ManageAddressActivity.class));
		ListView list2 = ((PullToRefreshListView) manage.findViewById(R.id.lv_manageaddress)).getRefreshableView();
		android.widget.Adapter a = ((android.widget.HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter();
		// at holds the position found inside the lambda; -1 means the row has not loaded yet.
		int[] at = { -1 };
		Backends.await(() -> {
			for (int i = 0; i < a.getCount(); i++) {
				if ("李四".equals(((TextView) a.getView(i, null, list2).findViewById(R.id.tv_consignee)).getText().toString())) at[0] = i;
			}
			return at[0] >= 0;
		});
		int pos = at[0];
		View row = a.getView(pos, null, list2);
		row.findViewById(R.id.cb_defaultaddress).performClick();
		// Ticking the default box sets moren to "1" on the same backend entry.
		Backends.await(() -> "1".equals(added.get("moren")));

		ManageAddressActivity m = manage;
		a.getView(pos, null, list2).findViewById(R.id.layout_edit).performClick();
		EditAddressActivity edit2 = StartTest.open(EditAddressActivity.class, next(m));
		assertEquals("深圳市南山区科技园1号", ((EditText) edit2.findViewById(R.id.edit_address)).getText().toString());
		((EditText) edit2.findViewById(R.id.edit_address)).setText("深圳市南山区科技园2号");
		edit2.findViewById(R.id.btn_keep).performClick();
		Backends.await(edit2::isFinishing);
		assertEquals("深圳市南山区科技园2号", added.get("addr"));

		View del = a.getView(pos, null, list2);
		// Delete needs two taps, the delete control and then the confirmation.
		del.findViewById(R.id.layout_delete1).performClick();
		del.findViewById(R.id.tv_confirmdelete).performClick();
		Backends.await(() -> !mall("addresses").contains(added));
	}

	/** An address needs every field: the editor refuses to save with one empty. */
	@Test
	public void incompleteAddressIsNotSaved() {
		// Set before opening so the editor takes the new-address path and reaches its completeness
		// check.
		ManageAddressActivity.isNew = true;
		int rows = mall("addresses").size();
		EditAddressActivity edit = StartTest.open(EditAddressActivity.class, intent(EditAddressActivity.class));
		((EditText) edit.findViewById(R.id.edit_consignee)).setText("李四");
		((EditText) edit.findViewById(R.id.edit_phonenumber)).setText("13700000004");
		((EditText) edit.findViewById(R.id.edit_postcode)).setText("518000");
		edit.findViewById(R.id.btn_keep).performClick();
		// The address field is left empty, so saving shows a toast, keeps the editor open and
		// leaves the backend list unchanged.
		assertEquals("请将信息输入完整！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(rows, mall("addresses").size());
	}

	@Test
	public void cashOutToTheBoundCard() throws Exception {
		long before = balance(ME), cash = Long.parseLong(String.valueOf(backend.Backend.user(ME).get("cash")));
		ExchangeMoneyActivity ex = StartTest.open(ExchangeMoneyActivity.class, intent(ExchangeMoneyActivity.class)
				.putExtra("com.solrenix.app.exchangemoneyactivity.myscore", String.valueOf(before)));
		// The bound card shows masked down to its last four digits.
		Backends.await(() -> text(ex, R.id.cardnum_text).equals("***0003"));
		// The ten option costs 12000 credits and pays 10 into cash, as the balance and cash checks
		// below trace.
		ex.findViewById(R.id.ten_layout).performClick();
		ex.findViewById(R.id.exchange_text).performClick();
		ex.findViewById(R.id.confirm_text).performClick();
		assertEquals(ExchangeRecordActivity.class.getName(), next(ex).getComponent().getClassName());
		assertEquals(13, shadowOf(ex).getResultCode());
		assertEquals("12000", shadowOf(ex).getResultIntent().getStringExtra("com.solrenix.app.exchangemoneyactivity.costscore"));
		assertEquals(before - 12000, balance(ME));
		// Both sides are compared as strings, so the check works whether cash is stored as a
		// number or a string.
		assertEquals(String.valueOf(cash + 10), String.valueOf(backend.Backend.user(ME).get("cash")));
	}

	@Test
	public void cashOutNeedsABoundCard() throws Exception {
		login(POOR);
		ExchangeMoneyActivity ex = StartTest.open(ExchangeMoneyActivity.class, intent(ExchangeMoneyActivity.class)
				.putExtra("com.solrenix.app.exchangemoneyactivity.myscore", "300"));
		Backends.await(() -> text(ex, R.id.cardnum_text).equals("未绑定"));
		assertEquals("先绑定银行卡", text(ex, R.id.exchange_text));
	}

	@Test
	public void phoneRechargeDeductsCredits() throws Exception {
		long before = balance(ME);
		PayPhoneActivity pay = StartTest.open(PayPhoneActivity.class, intent(PayPhoneActivity.class)
				.putExtra("com.solrenix.app.payphoneactivity.myscore", String.valueOf(before)));
		((EditText) pay.findViewById(R.id.editphonenum_edit)).setText("13300000011");
		// Picking an amount waits for the carrier lookup of the typed number.
		Backends.await(() -> text(pay, R.id.phoneAddress_text).equals("中国电信"));
		// The fifty option costs 30000 credits, and the exchange record's title carries the
		// recharged number.
		pay.findViewById(R.id.fifty_layout).performClick();
		pay.findViewById(R.id.exchange_text).performClick();
		pay.findViewById(R.id.confirm_text).performClick();
		assertEquals(ExchangeRecordActivity.class.getName(), next(pay).getComponent().getClassName());
		assertEquals(11, shadowOf(pay).getResultCode());
		assertEquals(before - 30000, balance(ME));
		assertTrue(String.valueOf(mall("exchanges").get(mall("exchanges").size() - 1).get("title")).contains("13300000011"));
	}

	/** A number must have 11 digits; the carrier lookup answers 未知号码 for an unknown prefix. */
	@Test
	public void phoneNumberIsChecked() throws Exception {
		PayPhoneActivity pay = StartTest.open(PayPhoneActivity.class, intent(PayPhoneActivity.class)
				.putExtra("com.solrenix.app.payphoneactivity.myscore", "100000"));
		((EditText) pay.findViewById(R.id.editphonenum_edit)).setText("1330000001");
		// Ten digits are too few, so the button asks for a number and cannot be clicked.
		assertEquals("请输入手机号", text(pay, R.id.exchange_text));
		assertFalse(pay.findViewById(R.id.exchange_text).isClickable());
		((EditText) pay.findViewById(R.id.editphonenum_edit)).setText("10000000000");
		// Eleven digits pass the length check; the backend lookup names this prefix unknown.
		Backends.await(() -> text(pay, R.id.phoneAddress_text).equals("未知号码"));
	}

	@Test
	public void drawDeductsTenAddsThePrizeAndRecordsTheWin() throws Exception {
		long before = balance(ME);
		int wins = mall("winnings").size();
		IntegralDrawActivity draw = StartTest.open(IntegralDrawActivity.class, intent(IntegralDrawActivity.class)
				.putExtra("com.solrenix.app.integraldrawactivity.myscore", String.valueOf(before)));
		android.widget.GridView grid = (android.widget.GridView) draw.findViewById(R.id.gridView1);
		// The draw grid is complete at nine cells, and index 4 is the centre one.
		Backends.await(() -> grid.getChildCount() == 9);
		View centre = grid.getChildAt(4);
		centre.findViewById(R.id.imageView2).performClick();
		centre.findViewById(R.id.imageView3).performClick();
		// The draw is settled once either the balance or the winnings list has changed.
		Backends.await(() -> balance(ME) != before || mall("winnings").size() != wins);
		Backends.await(() -> dialogShowing() && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof IntegralDrawDialog);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.change_lay23).performClick();
		long after = balance(ME);
		// Each draw costs 10, so fen is the prize: 5000 becoming 5090 gives 100, and 5000 becoming
		// 4990 gives 0.
		long fen = after - before + 10;
		assertTrue(fen >= 0);
		// A win is recorded only when the prize is above zero.
		assertEquals(fen > 0 ? wins + 1 : wins, mall("winnings").size());
		draw.onBackPressed();
		assertEquals(String.valueOf(after), shadowOf(draw).getResultIntent().getStringExtra("com.solrenix.app.integraldrawactivity.costscore"));
	}

	@Test
	public void winningsListShowsMyWins() throws Exception {
		WinningRecordActivity w = StartTest.open(WinningRecordActivity.class, intent(WinningRecordActivity.class));
		ListView list = ((PullToRefreshListView) w.findViewById(R.id.list_change)).getRefreshableView();
		// The list counts as loaded once it has rows beyond its headers and footers.
		Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		boolean found = false;
		android.widget.Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// A row or its name view may be missing, for header and footer positions, so it is
			// checked for null before reading.
			TextView name = row == null ? null : (TextView) row.findViewById(R.id.tv_name);
			found |= name != null && name.getText().toString().equals("抽中100学分");
		}
		assertTrue(found);
	}

	@Test
	public void exchangeRecordsPageByFive() throws Exception {
		login("13800000001");
		ExchangeRecordActivity rec = StartTest.open(ExchangeRecordActivity.class, intent(ExchangeRecordActivity.class));
		ListView list = (ListView) rec.findViewById(R.id.record_listview);
		Backends.await(() -> rec.mTotalPage > 0);
		// Five records per page rounded up: 12 records give (12+4)/5 = 3 pages.
		assertEquals((mallOf("13800000001", "exchanges") + 4) / 5, rec.mTotalPage);
		assertTrue(list.getAdapter().getCount() >= 5);
		assertEquals(View.GONE, rec.findViewById(R.id.noclerk_text).getVisibility());
	}

	static int mallOf(String phone, String list) {
		int n = 0;
		// Counts entries whose phone matches; equals is called on the argument, so entries without
		// a phone are skipped rather than failing.
		for (Map<String, Object> m : mall(list)) if (phone.equals(m.get("phone"))) n++;
		return n;
	}

	@Test
	public void creditHistoryShowsBalanceRankAndLog() throws Exception {
		ScoreActivity s = StartTest.open(ScoreActivity.class, intent(ScoreActivity.class));
		// The field is read only once it begins with a digit, that is, once the balance has
		// loaded.
		Backends.await(() -> !text(s, R.id.available_text).isEmpty() && Character.isDigit(text(s, R.id.available_text).charAt(0)));
		assertEquals(AddCommaUtil.addComma(String.valueOf(balance(ME))), text(s, R.id.available_text));
		// ME is expected to rank first.
		assertEquals("1", text(s, R.id.rank_text));
		assertNotNull(((ListView) s.findViewById(R.id.listview)).getAdapter());
	}
}
