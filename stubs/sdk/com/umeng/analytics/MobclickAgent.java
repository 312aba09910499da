/* Stand-in for Umeng analytics' MobclickAgent: events are dropped. The online settings are a small working
 * replacement: updateOnlineConfig fetches them from the backend replacement (onlineconfig.php, a JSON object
 * of key -> value) at once on the caller's thread and keeps them in the preferences file umeng_online_config,
 * so the calls that follow see them; getConfigParams answers the kept value of a key, "" for a key that is not
 * set. A failed fetch keeps the values fetched before. Only the members this app calls. */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public final class MobclickAgent {

	private static final String URL = "http://api.pharma-app.example/onlineconfig.php";
	private static final String PREFS = "umeng_online_config";

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void updateOnlineConfig(Context context) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(URL).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				e.putString(key, o.getString(key));
			}
			e.commit();
		} catch (Exception e) {
			// no answer: the settings fetched before stay
		}
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
