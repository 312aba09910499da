// Stand-in backend (see Backend.java), home and learning feeds: w.php indexfirst, indexsecond, dingbu,
// pindaolist, xueyaonew, and the article pages /article/<id>.html they link to.
// Data: data/home.json (banners, activities, notices, icons), data/channels.json, data/articles.json.
package backend;

import static backend.Backend.*;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Home {
	static final int PAGE_SIZE = 5;

	static void routes() {
		on("w.php:indexfirst", r -> map("first", object("home").get("banners"), "second", object("home").get("activities"),
				"guke", String.valueOf(num(user(r.phone()), "guke"))));
		on("w.php:indexsecond", r -> object("home").get("notices"));
		on("w.php:dingbu", r -> object("home").get("icons"));
		on("w.php:pindaolist", r -> object("channels"));
		on("w.php:xueyaonew", Home::xueyao);
		on("*.html", Home::page);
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
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> a : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) detail.add(item(a));
		return map("page", page, "totalpage", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE),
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

	/** /article/<id>.html: the article; reading it to the end awards its points through solrenix://point/<n>. */
	static Object page(Req r) {
		Matcher m = Pattern.compile(".*/article/(\\d+)\\.html").matcher(r.path);
		if (!m.matches()) return null;
		for (Map<String, Object> a : table("articles")) {
			if (num(a, "id") != Long.parseLong(m.group(1))) continue;
			String t = esc(str(a, "title"));
			return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
					+ "</title></head><body><h1>" + t + "</h1><p class=\"meta\">" + date(num(a, "start_time")) + " " + esc(((List<?>) a.get("tags")).stream().map(String::valueOf).collect(Collectors.joining(" ")))
					+ "</p><img src=\"" + pic(str(a, "pic")) + "\" width=\"96\"><p>" + esc(str(a, "body")) + "</p>"
					+ (num(a, "point") > 0 ? "<p><a id=\"point\" href=\"solrenix://point/" + num(a, "point") + "\">学完了，领取" + num(a, "point") + "学分</a></p>" : "")
					+ "</body></html>");
		}
		return null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
