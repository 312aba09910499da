// Stand-in backend (see Backend.java), app shell: the daily check-in (w.php qiandao_info, qiandao), pages opened from
// other apps (get_page_url), the legacy dashboard's notice (getweb and its page notice.html) and the drawer's help page
// help.html (its counters and launch ping are Home's get_sixnumbers and qidong). Data: data/shell.json. A check-in is kept per member
// and day in the table shell_signins; its points go to the member's credits like the other areas' (Learn.credit).
// The app's online settings (onlineconfig.php, data/online.json, fetched by the analytics stand-in) and the update package they
// name (/mobile/solrenix_<version name>.apk, the seed file data/update.apk).
package backend;

import static backend.Backend.*;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Shell {
	@SuppressWarnings("unchecked")
	static void routes() {
		for (Map<String, Object> s : (List<Map<String, Object>>) object("shell").get("signins")) {
			table("shell_signins").add(map("phone", str(s, "phone"), "date", today().minusDays(num(s, "ago")).toString(), "days", num(s, "days"), "point", num(s, "point")));
		}
		on("w.php:qiandao_info", Shell::signinInfo);
		on("w.php:qiandao", Shell::signin);
		on("w.php:get_page_url", Shell::pageUrl);
		on("w.php:getweb", Shell::web);
		on("notice.html", Shell::notice);
		on("help.html", r -> page(conf("help"), ""));
		on("onlineconfig.php", Shell::onlineConfig);
		on("*.apk", Shell::apk);
	}

	static LocalDate today() {
		return LocalDate.now(ZoneId.of("Asia/Shanghai"));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> conf(String key) {
		return (Map<String, Object>) object("shell").get(key);
	}

	/** The member's latest check-in, or null. */
	static Map<String, Object> last(String phone) {
		Map<String, Object> last = null;
		for (Map<String, Object> s : table("shell_signins")) if (phone.equals(s.get("phone"))) last = s;
		return last;
	}

	/** The streak that still stands today: the last check-in's, if it was today or yesterday. */
	static long streak(Map<String, Object> last) {
		return last != null && !LocalDate.parse(str(last, "date")).isBefore(today().minusDays(1)) ? num(last, "days") : 0;
	}

	static boolean signedToday(Map<String, Object> last) {
		return last != null && str(last, "date").equals(today().toString());
	}

	/** The points of day n (from 1) of a streak; the last entry counts for every day after. */
	@SuppressWarnings("unchecked")
	static long points(long day) {
		List<Object> l = (List<Object>) conf("signin").get("meirifen");
		return ((Number) l.get((int) Math.min(day, l.size()) - 1)).longValue();
	}

	/** days = the standing streak, signed = checked in today; luckyinfo = the member with the longest standing streak. */
	static Object signinInfo(Req r) {
		if (user(r.phone()) == null) return map("state", "用户不存在");
		Map<String, Object> last = last(r.phone()), best = null;
		for (Map<String, Object> u : table("users")) {
			Map<String, Object> l = last(str(u, "phone"));
			if (streak(l) > 0 && (best == null || streak(l) > streak(best))) best = l;
		}
		Map<String, Object> m = map("days", streak(last), "dingurl", str(conf("signin"), "banner"), "signed", signedToday(last) ? "1" : "0",
				"meirifen", conf("signin").get("meirifen"));
		if (best != null) {
			Map<String, Object> u = user(str(best, "phone"));
			m.put("luckyinfo", map("pic", pic(str(u, "photo")), "member_phone", str(u, "phone"), "nickname", str(u, "nickname"),
					"jiangli", "连续签到" + num(best, "days") + "天"));
		}
		return m;
	}

	/** Records today's check-in once and credits the day's points; a second one the same day is refused. */
	static Object signin(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "用户不存在");
		Map<String, Object> last = last(r.phone());
		if (signedToday(last)) return map("state", "今日已签到，明日再来");
		long days = streak(last) + 1, point = points(days);
		table("shell_signins").add(map("phone", r.phone(), "date", today().toString(), "days", days, "point", point,
				"longitude", r.p("longitude"), "latitude", r.p("latitude")));
		return map("state", "1", "days", days, "point", point, "total", String.valueOf(Learn.credit(u, point)));
	}

	/** The page another app asks for, by its bundle id, app key and page name; unknown or closed pages are refused. */
	@SuppressWarnings("unchecked")
	static Object pageUrl(Req r) {
		for (Map<String, Object> p : (List<Map<String, Object>>) object("shell").get("pages")) {
			if (str(p, "bundle_id").equals(r.p("bundle_id")) && str(p, "app_key").equals(r.p("app_key")) && str(p, "page_name").equals(r.p("page_name"))) {
				return str(p, "state").equals("1") ? map("state", "1", "url", BASE + str(p, "path")) : map("state", "0");
			}
		}
		return map("state", "0");
	}

	/** The notice page, open=0 (shown) until the member has fetched it. */
	@SuppressWarnings("unchecked")
	static Object web(Req r) {
		List<Object> seen = (List<Object>) conf("web").computeIfAbsent("seen", k -> new ArrayList<>());
		return map("url", BASE + str(conf("web"), "path") + "?member_phone=" + r.phone(), "open", seen.contains(r.phone()) ? 1 : 0);
	}

	@SuppressWarnings("unchecked")
	static Object notice(Req r) {
		List<Object> seen = (List<Object>) conf("web").computeIfAbsent("seen", k -> new ArrayList<>());
		if (!r.phone().isEmpty() && !seen.contains(r.phone())) seen.add(r.phone());
		return page(conf("web"), "<p><a id=\"finish\" href=\"solrenix://finish\">知道了</a></p>");
	}

	/** A small page: the entry's title and body (paragraphs split at |), then the given html. */
	static Object page(Map<String, Object> e, String end) {
		String t = Home.esc(str(e, "title"));
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>"
				+ Home.esc(str(e, "body")).replace("|", "</p><p>") + "</p>" + end + "</body></html>");
	}

	static File apkFile() {
		return new File(System.getProperty("server.data", "stubs/server/data"), "update.apk");
	}

	/** The online settings as they stand; update_apksize_new is the size of the update package. */
	static Object onlineConfig(Req r) {
		Map<String, Object> m = new LinkedHashMap<>(object("online"));
		m.put("update_apksize_new", String.valueOf(apkFile().length()));
		return m;
	}

	/** The update package, for the version the online settings name only. */
	static Object apk(Req r) throws Exception {
		if (!r.path.equals("/mobile/solrenix_" + str(object("online"), "update_versionname_new") + ".apk")) return null;
		return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apkFile().toPath()));
	}
}
