package com.solrenix.newapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start driver (run by ./start, not by CI): runs the app's launcher activity under Robolectric as a
 * phone would, prints the screen and reads the user's commands (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartDriver.PhoneBack.class)
public class StartDriver {

	/** The system's part of the back key: a screen that lets it through closes with its own finish(), as on a phone. */
	@Implements(Activity.class)
	public static class PhoneBack extends ShadowActivity {
		@RealObject
		private Activity screen;

		@Implementation
		protected void onBackPressed() {
			screen.finish();
		}
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<ActivityController<?>> started = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Set<ServiceController<?>> created = new HashSet<>();
	private final List<ActivityController<?>> paused = new ArrayList<>();
	private final List<ActivityController<?>> stopped = new ArrayList<>();
	private IntentForResult outside;
	private int toasts;
	private Activity asker;

	@Test
	public void run() throws Exception {
		Backends.start();
		binders();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName("com.solrenix.newapp", MainActivityPager.class.getName());
		launch(launch, -1);
		settle();
		print();
		String script = System.getProperty("start.script", "");
		BufferedReader in = new BufferedReader(new InputStreamReader(
				script.isEmpty() ? System.in : new FileInputStream(script), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 3);
			try {
				if (!command(w, line)) {
					return;
				}
			} catch (Throwable e) {
				System.out.println("!! " + e);
				e.printStackTrace(System.out);
			}
			settle();
			print();
		}
	}

	private boolean command(String[] w, String line) throws Exception {
		String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
		switch (w[0]) {
		case "tap":
			tap(rest);
			break;
		case "type":
			View v = find(w[1]);
			((EditText) v).setText(w.length > 2 ? w[2] : "");
			break;
		case "enter":
			TextView field = (TextView) find(w[1]);
			field.requestFocus();
			shadowOf(top()).setCurrentFocus(field);
			field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
			break;
		case "start":
			Intent intent = new Intent().setClassName("com.solrenix.newapp", w[1]);
			for (int i = 2; i < w.length; i++) {
				for (String pair : w[i].split("\\s+")) {
					String name = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
					if (value.startsWith("#")) {
						intent.putExtra(name, Integer.parseInt(value.substring(1)));
					} else if (value.startsWith("[") && value.endsWith("]")) {
						ArrayList<String> items = new ArrayList<>();
						for (String item : value.substring(1, value.length() - 1).split(",")) {
							if (!item.isEmpty()) {
								items.add(item);
							}
						}
						intent.putExtra(name, items);
					} else {
						intent.putExtra(name, value);
					}
				}
			}
			launch(intent, -1);
			break;
		case "scroll":
			scrollDown(dialog() != null ? dialog().getWindow().getDecorView() : decor());
			break;
		case "back":
			Dialog d = dialog();
			if (d != null) {
				d.onBackPressed();
			} else if (!stack.isEmpty()) {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "wait":
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				launchStarted();
			}
			break;
		case "open":
			WebView web = firstOf(decor(), WebView.class);
			if (web == null) {
				System.out.println("!! no WebView on screen");
			} else {
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rest);
			}
			break;
		case "say":
			com.iflytek.cloud.SpeechRecognizer.heard = rest;
			break;
		case "photo":
			photo(new File(rest));
			break;
		case "shot":
			View root = dialog() != null ? dialog().getWindow().getDecorView() : decor();
			Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(rest)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + rest);
			break;
		case "quit":
			return false;
		default:
			System.out.println("?? commands: tap <id|text>[#n], type <id> <text>, enter <id>, start <class> [name=value|name=#int|name=[a,b] ...], scroll, back, wait, open <url>, say <words>, photo <file>, shot <file.png>, quit");
		}
		return true;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private View decor() {
		return top().getWindow().getDecorView();
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void launch(Intent intent, int requestCode) throws Exception {
		try {
			Class<?> k = Class.forName(intent.getComponent().getClassName());
			// a page that no screen of the app hosts is shown in a bare activity, as another program would host it
			Fragment page = Fragment.class.isAssignableFrom(k) ? (Fragment) k.newInstance() : null;
			Class<? extends Activity> c = page != null ? FragmentActivity.class : k.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			pause(below);
			stack.add(controller);
			requestCodes.add(requestCode);
			// as on a phone, a screen that finishes while being created is never started or shown
			if (!controller.create().get().isFinishing()) {
				controller.start().postCreate(null).resume().visible();
				if (page != null) {
					((FragmentActivity) controller.get()).getSupportFragmentManager().beginTransaction()
							.add(android.R.id.content, page).commitNow();
				}
				started.add(controller);
				stop(below);
			}
		} catch (ClassNotFoundException e) {
			System.out.println("!! no such screen: " + intent.getComponent());
		}
	}

	/** As the system does, a bind to each of the app's services hands over that service's binder. */
	private void binders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			ServiceController<? extends Service> c = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class));
			services.put(s.name, c);
			Intent bind = new Intent().setClassName(app, s.name);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), c.get().onBind(bind));
		}
	}

	/** Runs the services the app started: created once, then each start command, one after another as the system hands them over. */
	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
			if (created.add(c)) {
				c.create();
			}
			c.get().onStartCommand(intent, 0, 1);
		}
	}

	/** Starts the activities (and services) the app asked for and closes the finished ones, handing back their results. */
	private void launchStarted() throws Exception {
		startServices();
		boolean changed = true;
		while (changed) {
			changed = false;
			IntentForResult next;
			while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				Intent intent = next.intent;
				if (intent.getComponent() == null) {
					System.out.println("(handed to another app: " + intent + ")");
					outside = next;
					asker = top();
					continue;
				}
				launch(intent, next.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					int code = requestCodes.get(i);
					ActivityController<? extends Activity> done = stack.get(i);
					stop(done);
					done.destroy();
					stack.remove(i);
					requestCodes.remove(i);
					// the screen beneath comes to the front again (unless it is closing too), and gets the result first
					ActivityController<? extends Activity> below = i > 0 && i == stack.size() && !stack.get(i - 1).get().isFinishing() ? stack.get(i - 1) : null;
					restart(below);
					if (code >= 0 && i > 0) {
						result(stack.get(i - 1).get(), code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					resume(below);
					changed = true;
				}
			}
		}
	}

	private void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (!stack.isEmpty()) {
				frame(decor());
			}
			launchStarted();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		launchStarted();
	}

	/** What drawing a frame does for scrolling views: each one advances its scroller. */
	private static void frame(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				frame(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** Taps as a finger would: scrolls the view into sight, then touches its centre, so whatever lies on top takes it. */
	private void tap(String what) {
		View v = find(what);
		if (v == null) {
			System.out.println("!! nothing to tap: " + what);
			return;
		}
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			v.performClick();
			return;
		}
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The n-th view named "what" ("what#n"), in the open dialog or else on the screen; lists are scrolled down to look further. */
	private View find(String what) {
		int n = 1;
		if (what.matches(".+#\\d+")) {
			n = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1));
			what = what.substring(0, what.lastIndexOf('#'));
		}
		for (int tries = 0; tries < 10 && !stack.isEmpty(); tries++) {
			List<View> found = new ArrayList<>();
			Dialog d = dialog();
			View root = d != null ? d.getWindow().getDecorView() : decor();
			find(root, what, found);
			if (found.isEmpty() && d != null) {
				find(root = decor(), what, found);
			}
			if (found.size() >= n) {
				return found.get(n - 1);
			}
			if (!scrollDown(root)) {
				return null;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return null;
	}

	/** What a finger does to see more of a list: each list or scroll view on screen moves down half its height. */
	private static boolean scrollDown(View v) {
		boolean moved = false;
		if (v instanceof AbsListView && v.canScrollVertically(1)) {
			((AbsListView) v).scrollListBy(v.getHeight() / 2);
			rest((AbsListView) v);
			moved = true;
		} else if (v instanceof ScrollView && v.canScrollVertically(1)) {
			v.scrollBy(0, v.getHeight() / 2);
			moved = true;
		} else if (v instanceof ViewGroup && shown(v)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				moved |= scrollDown(((ViewGroup) v).getChildAt(i));
			}
		}
		return moved;
	}

	/** The finger is lifted: the list tells its scroll listener that it was dragged and has come to rest. */
	private static void rest(AbsListView list) {
		try {
			java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
			if (l != null) {
				l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Shown, and not laid out beside the screen (as a ViewPager's other pages are); below it is fine (scrolled to). */
	private static boolean shown(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return v.getWidth() == 0 || at[0] + v.getWidth() > 0 && at[0] < v.getRootView().getWidth();
	}

	private void find(View v, String what, List<View> found) {
		if (!shown(v)) {
			return;
		}
		if (what.equals(idName(v)) || what.equals(String.valueOf(v.getTag())) || what.equals(String.valueOf(v.getContentDescription()))
				|| v instanceof TextView && what.equals(((TextView) v).getText().toString().trim())) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), what, found);
			}
		}
	}

	private <T> T firstOf(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = firstOf(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Answers the screen waiting on the camera or the gallery with the given image. */
	private void photo(File file) throws Exception {
		if (outside == null) {
			System.out.println("!! no screen is waiting for a photo");
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		Uri out = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) {
			Files.copy(file.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// the camera or gallery was over the screen; back from it, the screen comes to the front again
		ActivityController<? extends Activity> back = null;
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == asker) {
				back = c;
			}
		}
		stop(back);
		restart(back);
		result(asker, outside.requestCode, Activity.RESULT_OK, data);
		resume(back);
		outside = null;
	}

	/** As on a phone, a screen that another one opens over is paused, and stopped once that one shows. */
	private void pause(ActivityController<?> c) {
		if (started.contains(c) && !paused.contains(c)) {
			c.pause();
			paused.add(c);
		}
	}

	private void stop(ActivityController<?> c) {
		pause(c);
		if (started.remove(c)) {
			c.stop();
			stopped.add(c);
		}
	}

	/** A stopped screen that comes to the front again restarts (onRestart, onStart), then resumes. */
	private void restart(ActivityController<?> c) {
		if (stopped.remove(c)) {
			c.restart();
			started.add(c);
		}
	}

	private void resume(ActivityController<?> c) {
		if (paused.remove(c)) {
			c.resume();
		}
	}

	/** Hands a result back to the screen that asked for it, as the system does. */
	private static void result(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(to, requestCode, resultCode, data);
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "#" + v.getId();
		}
	}

	private void print() {
		if (stack.isEmpty()) {
			System.out.println("== (no screen: the app has closed)");
			return;
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
		}
		Dialog d = dialog();
		System.out.println("== " + top().getClass().getSimpleName() + (d != null ? "   [dialog " + d.getClass().getSimpleName() + "]" : ""));
		if (d != null) {
			print(d.getWindow().getDecorView(), "  ");
			System.out.println("  -- behind the dialog --");
		}
		print(decor(), "  ");
		System.out.flush();
	}

	private void print(View v, String indent) {
		if (!shown(v)) {
			return;
		}
		String id = idName(v);
		String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
		if (!id.isEmpty() && !id.startsWith("#") || !text.isEmpty()) {
			StringBuilder s = new StringBuilder(indent).append(id.isEmpty() ? "-" : id).append("  ").append(v.getClass().getSimpleName());
			if (!text.isEmpty()) {
				s.append("  \"").append(text).append('"');
			}
			if (v instanceof Checkable && ((Checkable) v).isChecked()) {
				s.append("  [checked]");
			}
			if (!v.isEnabled()) {
				s.append("  [disabled]");
			}
			if (v.isSelected()) {
				s.append("  [selected]");
			}
			System.out.println(s);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
			}
		}
	}
}
