// Stand-in backend (see Backend.java), home and learning feeds: w.php indexfirst, indexsecond, dingbu,
// pindaolist, pindaofen, xueyaonew, and the article pages /article/<id>.html they link to; the main tabs' calls:
// get_sixnumbers (badges and red dots), sendtokennew (push token, one device per account), qidong, logout.
// Data: data/home.json (banners, activities, notices, icons, topline), data/channels.json (items with their point),
// data/articles.json. Device, push token and launches are kept on the user record.
package backend;

import static backend.Backend.*;

import java.text.DecimalFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Home {
	static final int PAGE_SIZE = 5;

	static void routes() {
		on("w.php:indexfirst", r -> map("first", object("home").get("banners"), "second", object("home").get("activities"),
				"guke", String.valueOf(num(user(r.phone()), "guke"))));
		on("w.php:indexsecond", r -> object("home").get("notices"));
		on("w.php:dingbu", r -> object("home").get("icons"));
		on("w.php:pindaolist", r -> object("channels"));
		on("w.php:pindaofen", Home::channelPoints);
		on("w.php:get_sixnumbers", Home::sixNumbers);
		on("w.php:sendtokennew", Home::sendToken);
		on("w.php:qidong", Home::launch);
		on("w.php:logout", Home::logout);
		on("w.php:xueyaonew", Home::xueyao);
		on("*.html", Home::page);
	}

	/** Points the user has not yet earned in each channel item's category (the first number of its url), in the order of
	 * pindaolist (the app sums products by index); diseases keyed by cat = url. */
	@SuppressWarnings("unchecked")
	static Object channelPoints(Req r) {
		Map<String, Object> u = user(r.phone()), m = map();
		if (u == null) return map("state", "3");
		for (String k : new String[] {"jibing", "chanpin", "pinpai"}) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> i : (List<Map<String, Object>>) object("channels").getOrDefault(k, List.of())) {
				Matcher id = Pattern.compile("(\\d+)").matcher(str(i, "url"));
				l.add(map(k.equals("jibing") ? "cat" : "url", str(i, "url"), "point", id.find() && Drugs.cat(id.group(1)) != null ? Drugs.catPoint(u, id.group(1)) : 0));
			}
			m.put(k, l);
		}
		return m;
	}

	/** Badges: dingbu = top line while the store is unset, renzheng = level (changes on certification), xywei = points
	 * still open in the learning list and cashhave = balance, both in yuan (1000 credits a yuan), red = 1 with unread
	 * community messages; the dashboard's counters: xyhuo = credits earned, xp = receipts, cash = income, paiming = rank. */
	static Object sixNumbers(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		long open = 0;
		for (Map<String, Object> a : table("articles")) {
			long t = num(a, "open_for");
			if ((t == 0 || t > (System.currentTimeMillis() - started) / 1000) && !Drugs.userList(u, "content_read").contains(num(a, "id"))) open += num(a, "point");
		}
		String store = str(u, "store_name");
		Map<String, Object> me = Community.find("users", r.phone());
		long unread = me == null ? 0 : Community.unread(me, Community.received(me), "read_comment") + Community.unread(me, Community.likesOf(r.phone()), "read_like");
		long rank = 1;
		for (Map<String, Object> o : table("users")) if (num(o, "total") > num(u, "total")) rank++;
		return map("dingbu", store.isEmpty() || store.equals("0") ? str(object("home"), "topline") : "", "renzheng", str(u, "member_level"),
				"xywei", open == 0 ? "" : String.format("\u00a5%.1f", open / 1000.0), "cashhave", "\u00a5" + new DecimalFormat("#,##0.0").format(num(u, "member_integral") / 1000.0),
				"red", unread > 0 ? 1 : 0, "xyhuo", str(u, "total"), "xp", str(u, "xpnum"), "cash", "\u00a5" + num(u, "cash"), "paiming", String.valueOf(rank));
	}

	/** One device per account: the first device to send its token after a login takes the account; another device sending
	 * without a login since then gets state 2 (signed in elsewhere). */
	static Object sendToken(Req r) {
		Map<String, Object> u = user(r.phone());
		String dev = r.p("device_id");
		if (u == null) return map("state", "3");
		if (dev.isEmpty()) return map("state", "0");
		if (!str(u, "device_id").isEmpty() && !str(u, "device_id").equals(dev) && str(u, "last_login").equals(str(u, "device_login"))) return map("state", "2");
		u.put("device_id", dev);
		u.put("device_login", str(u, "last_login"));
		u.put("device_token", r.p("device_token"));
		return map("state", "1");
	}

	/** A launch: counted on the user record. */
	static Object launch(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		u.put("launches", num(u, "launches") + 1);
		return map("state", "1", "launches", num(u, "launches"));
	}

	/** Signing out drops the push token, so nothing is pushed to the account until a device sends one again. */
	static Object logout(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		u.remove("device_token");
		return map("state", "1");
	}

	static List<Map<String, Object>> articlesNewestFirst() {
		List<Map<String, Object>> all = new ArrayList<>(table("articles"));
		all.sort(Comparator.comparingLong(a -> -num(a, "start_time")));
		return all;
	}

	/** Pages of PAGE_SIZE over the articles, newest first; lnum counts those newer than last_content_time. */
	static Object xueyao(Req r) {
		List<Map<String, Object>> all = articlesNewestFirst();
		int page = (int) Math.max(1, r.l("page", 1));
		long last = r.l("last_content_time", 0);
		List<Object> detail = new ArrayList<>(), read = Drugs.userList(user(r.phone()), "content_read");
		for (Map<String, Object> a : slice(all, page, PAGE_SIZE)) {
			Map<String, Object> m = item(a);
			if (read.contains(num(a, "id"))) m.put("point", 0);
			detail.add(m);
		}
		return map("page", page, "totalpage", pages(all, PAGE_SIZE),
				"lnum", all.stream().filter(a -> num(a, "start_time") > last).count(),
				"member_level", user(r.phone()) == null ? "0" : str(user(r.phone()), "member_level"), "detail", detail);
	}

	/** A list row. limittime counts down the seconds left of the article's open_for (seconds from server start). */
	static Map<String, Object> item(Map<String, Object> a) {
		long open = num(a, "open_for"), left = Math.max(0, open - (System.currentTimeMillis() - started) / 1000);
		Map<String, Object> m = map("pic", pic(str(a, "pic")), "url", BASE + "article/" + num(a, "id") + ".html", "url2", str(a, "url2"),
				"title", str(a, "title"), "tag", a.get("tags"), "people", num(a, "people"), "limittime", open == 0 ? 0 : left,
				"time", date(num(a, "start_time")), "point", num(a, "point"), "content_id", num(a, "id"), "start_time", num(a, "start_time"));
		if (a.containsKey("content_level")) m.put("content_level", str(a, "content_level"));
		return m;
	}

	static String date(long epochSeconds) {
		return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate().toString();
	}

	/** /article/<id>.html: the article as contentnew.php serves it, its points claimed once per user (Drugs.content). */
	static Object page(Req r) {
		Matcher m = Pattern.compile(".*/article/(\\d+)\\.html").matcher(r.path);
		if (!m.matches()) return null;
		r.params.put("id", m.group(1));
		return Drugs.content(r);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
