/*
 * Covers the activity zone list, favourites, the pharmacist gate, the update prompt, log-out, the
 * community page and the share text customiser, with every test signed in as ME unless it switches
 * to NEW. Many tests open a screen, trigger an item click or a button, and inspect the next
 * started activity through Robolectric's shadow, or the latest dialog when no activity starts. The
 * update test changes the backend's online settings and puts them back in a finally block. The
 * installer hand-off is checked down to the bytes the content URI serves.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pellenia.TopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

/** Activity zone, favourites, the pharmacist gate, the update prompt, log-out, the community page and the share text. */
@RunWith(RobolectricTestRunner.class)
public class MallZoneTest {
	/**
	 * NEW is the account with no receipts and no favourites in these tests.
	 */
	static final String ME = "13800000001", NEW = "13800000002";
	/**
	 * The extra key under which WebActivity receives the page address.
	 */
	static final String URL = "com.solrenix.app.webactivity.urlid";

	@Before
	public void setUp() {
		Backends.start();
		MallTest.login(ME);
	}

	static ListView zone() throws Exception {
		FoundActivity f = StartTest.open(FoundActivity.class, MallTest.intent(FoundActivity.class));
		ListView list = (ListView) f.findViewById(R.id.listview);
		// The zone counts as loaded once its list holds exactly three items.
		Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return list;
	}

	static Intent click(ListView list, int position) {
		// A null view is enough for the list's click listener here; the activity that hosts the
		// list then gives up its next started intent, or null if none started.
		list.performItemClick(null, position, 0);
		return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void activityZoneOpensItsPagesAndGatesPharmacistOnes() throws Exception {
		ListView list = zone();
		assertEquals("https://api.pharmacy-app.example/article/105.html", click(list, 1).getStringExtra(URL));
		// level 1 is below the item's content_level 7: the page's gate opens instead of the page
		Intent gate = click(list, 2);
		assertEquals("solrenix://lpharmacist/confirm", gate.getStringExtra(URL));
		WebActivity web = StartTest.open(WebActivity.class, gate);
		assertEquals(LpPharmacistActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void activityZoneAsksForReceiptsBeforeUnpinnedItems() throws Exception {
		MallTest.login(NEW);
		ListView list = zone();
		assertTrue(click(list, 0).getStringExtra(URL).endsWith("/article/101.html"));
		// For a user without receipts, an item that is not pinned opens no page and shows a dialog
		// instead.
		assertNull(click(list, 1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouritesListByPage() throws Exception {
		CollectionActivity c = StartTest.open(CollectionActivity.class, MallTest.intent(CollectionActivity.class));
		// The first page is cached as collection1.json in the files directory, and its totalpage
		// field says two pages exist.
		Backends.await(() -> new java.io.File(c.getFilesDir(), "collection1.json").exists());
		String first = Utils.getContentFromCacheFile("collection1.json", c);
		assertTrue(first.contains("胃药联合用药指导"));
		assertEquals(2, new org.json.JSONObject(first).getInt("totalpage"));
	}

	@Test
	public void noFavouritesSayNoneAndKeepTheTitleBar() throws Exception {
		MallTest.login(NEW);
		CollectionActivity c = StartTest.open(CollectionActivity.class, MallTest.intent(CollectionActivity.class));
		// With nothing saved, the empty notice shows and the title bar's arrow stays visible.
		Backends.await(() -> c.findViewById(R.id.noitem_text).isShown());
		assertTrue(c.findViewById(R.id.arrowView).isShown());
	}

	@Test
	public void pharmacistGateShowsTheBadgeAndLeadsToAttestation() throws Exception {
		PharmacistActivity p = StartTest.open(PharmacistActivity.class, MallTest.intent(PharmacistActivity.class));
		Spanned text = (Spanned) ((TextView) p.findViewById(R.id.text_1)).getText();
		// Exactly one image span, the badge, sits in the gate's text.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		p.findViewById(R.id.upload_text).performClick();
		assertEquals(AttestationActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// The gate finishes itself as it opens attestation.
		assertTrue(p.isFinishing());
	}

	@Test
	public void checkForUpdateOffersANewerVersionAndHandsItsDownloadToTheInstaller() throws Exception {
		// the seeded online settings name the app's own version: neither the start nor 检查更新 offers an update
		Intent main = MallTest.intent(MainActivityPager.class).putExtra("ImagePageChoses", true);
		// The first start and the 检查更新 tap must both leave no dialog, as the versions match.
		StartTest.open(MainActivityPager.class, main);
		UploadActivity u = StartTest.open(UploadActivity.class, MallTest.intent(UploadActivity.class));
		u.findViewById(R.id.upload_text).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// The old values are kept so the finally block can restore them even if an assertion
		// fails.
		Map<String, Object> online = backend.Backend.object("online");
		Object code = online.get("update_versioncode_new"), name = online.get("update_versionname_new");
		online.put("update_versioncode_new", "232");
		online.put("update_versionname_new", "2.3.2");
		try {
			// the start fetches the settings again and offers the update once a day
			StartTest.open(MainActivityPager.class, main);
			// The start's own prompt is dismissed so the one checked next comes from 检查更新.
			ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
			u = StartTest.open(UploadActivity.class, MallTest.intent(UploadActivity.class));
			u.findViewById(R.id.upload_text).performClick();
			MyUpdateDialog d = (MyUpdateDialog) ShadowDialog.getLatestDialog();
			ListView lines = ((PullToRefreshListView) d.findViewById(R.id.mian_list)).getRefreshableView();
			// Position 1 is the row after the list's header, holding the first line of update
			// notes.
			TextView first = (TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.tv_content);
			assertEquals("1、 更新内容 : 首页新增学药频道，学完文章领学分", first.getText().toString());
			// The expected size comes from the update file in the directory named by the
			// server.data property.
			File apk = new File(System.getProperty("server.data"), "update.apk");
			assertEquals("更新包大小：" + Utils.FormetFileSize(apk.length()), ((TextView) d.findViewById(R.id.titlebtright)).getText().toString());
			// 升级 starts and binds the download service, which the phone runs
			android.app.Application app = RuntimeEnvironment.getApplication();
			ServiceController<DownUpdateApk> service = Robolectric.buildService(DownUpdateApk.class);
			// Registering the binder makes bindService reach the service the test builds.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownUpdateApk.class), service.get().onBind(null));
			d.findViewById(R.id.exit_text).performClick();
			// The service runs with the intent the dialog started, with flags 0 and start id 1.
			service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			Intent[] install = new Intent[1];
			// Started activities are drained until one is an ACTION_VIEW, which is the installer
			// launch.
			Backends.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// the installer gets a content: URI it may read, not the app's private file
			assertEquals("content", install[0].getData().getScheme());
			assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// Reading through the content resolver must give back exactly the bytes of the update
			// file.
			try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
				assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
			}
		} finally {
			online.put("update_versioncode_new", code);
			online.put("update_versionname_new", name);
		}
	}

	@Test
	public void logOutAsksFirstThenSignsOutToLogin() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName("com.solrenix.newapp", MainActivityPager.class.getName());
		MainActivityPager main = StartTest.open(MainActivityPager.class, launch);
		// The log-out prompt is built directly with the same texts the app uses.
		MyPromptDialog d = new MyPromptDialog(main, R.style.MyDialog, "确认退出登录吗？", "退出", "取消");
		d.show();
		d.findViewById(R.id.cancel_text).performClick();
		assertFalse(d.isShowing());
		// Cancel keeps the account signed in.
		assertEquals(ME, Utils.getUserId(main));
		d.show();
		d.findViewById(R.id.exit_text).performClick();
		// The default "x" keeps a removed key from passing; only an emptied id does.
		Backends.await(() -> "".equals(RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "x")));
		Intent next;
		// Started activities are drained until LoginActivity turns up; if none does, next ends as
		// null and the assertion below fails.
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void communityPageListsTopicsThatOpenTheirFeed() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainFragmentPager5 page = new MainFragmentPager5();
		// commitNow attaches the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.mian_list)).getRefreshableView();
		// the topics are in once the page's own adapter holds more than its heading row
		Backends.await(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 1);
		// Position 2 of the outer adapter, which also counts header views, is the row taken as the
		// first topic.
		View row = list.getAdapter().getView(2, null, list);
		TextView title = (TextView) row.findViewById(R.id.title);
		// Every view from the title up to the row must be visible, so the title can really be
		// seen.
		for (View v = title; v != row; v = (View) v.getParent()) {
			assertEquals(View.VISIBLE, v.getVisibility());
		}
		assertFalse(title.getText().toString().isEmpty());
		list.performItemClick(null, 2, 0);
		Intent topic = shadowOf(host).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		// The topic screen gets a non-empty TOPID.
		assertFalse(topic.getStringExtra("com.solrenix.app.TopicActivity.TOPID").isEmpty());
	}

	@Test
	public void shareTextCustomiserDoublesTheAppNameForItsPlatformsOnly() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		String[] text = new String[1];
		// Overriding setText captures the text the customiser sets, without depending on how
		// ShareParams stores it.
		Platform.ShareParams params = new Platform.ShareParams() {
			@Override
			public void setText(String t) {
				text[0] = t;
			}
		};
		new ShareContentCustomizeDemo().onShare(new Platform(c, "WechatMoments"), params);
		// For WechatMoments, the text is the app name written twice.
		assertEquals(c.getString(R.string.app_name) + c.getString(R.string.app_name), text[0]);
		text[0] = null;
		new ShareContentCustomizeDemo().onShare(new Platform(c, "Wechat"), params);
		// For Wechat, setText is never called, so the captured text stays null.
		assertNull(text[0]);
	}
}
