// Stand-in backend (see Backend.java), drug and disease categories, manufacturers, barcodes, promoted drugs and the
// article search (map 3 J1-J8): w.php get_cate_topicid, get_newbanner, articledrugjifen, articlelist, articleyllist,
// chufangyaolist, zhishipoint, zhishilist, pindaodetail, chufangyaoduozhonglist, changshwenzhangjifen, changshyaopinlist,
// changshwenzhanglist, get_drugkeyjson, get_drugkeyinfo, get_drugdetail, get_drugcombination, get_drugactnew,
// get_hotkeys, search_key; and the article pages drugpage.php?id=<id>.
// Data: data/drugs.json. Reading an article to its end follows drugpage.php?id=<id>&claim=1, which credits its points
// once to the user's total (users.json record, ids kept in drug_read) and hands them to the app as solrenix://point/<n>;
// badges and "+N" are the points the user has not yet earned.
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Drugs {
	static final int PAGE_SIZE = 4;

	static void routes() {
		on("w.php:get_cate_topicid", r -> map("topic_id", str(cat(r.p("catid")), "topic_id")));
		on("w.php:get_newbanner", Drugs::banner);
		on("w.php:articledrugjifen", r -> map("pointone", tabPoint(r, r.p("cat1")), "pointtow", tabPoint(r, r.p("cat2")), "pointthree", tabPoint(r, r.p("cat3"))));
		on("w.php:articlelist", r -> map("member_level", level(r), "detail", items(r, articles(r.p("cat"), r.p("cat2")))));
		on("w.php:articleyllist", r -> page(r, articles(r.p("cat"), r.p("cat1"))));
		on("w.php:chufangyaolist", r -> page(r, articles(r.p("cat"), r.p("cat1"))));
		on("w.php:zhishipoint", r -> map("point", tabPoint(r, "zhishi")));
		on("w.php:zhishilist", r -> page(r, articles(r.p("cat"), "zhishi")));
		on("w.php:pindaodetail", Drugs::products);
		on("w.php:chufangyaoduozhonglist", Drugs::children);
		on("w.php:changshwenzhangjifen", r -> map("point", String.valueOf(tabPoint(r, "brand"))));
		on("w.php:changshyaopinlist", Drugs::brandProducts);
		on("w.php:changshwenzhanglist", r -> page(r, articles(r.p("cat"), "brand")));
		on("w.php:get_drugkeyjson", Drugs::keyPoints);
		on("w.php:get_drugkeyinfo", Drugs::keyInfo);
		on("w.php:get_drugdetail", Drugs::detail);
		on("w.php:get_drugcombination", Drugs::combination);
		on("w.php:get_drugactnew", Drugs::promoted);
		on("w.php:get_hotkeys", r -> names(list(object("drugs").get("hotkeys"))));
		on("w.php:search_key", Drugs::search);
		on("drugpage.php", Drugs::page);
	}

	// ---- state ----

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(String k) {
		return (List<Map<String, Object>>) object("drugs").get(k);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cat(String id) {
		return (Map<String, Object>) ((Map<String, Object>) object("drugs").get("cats")).get(id);
	}

	static Map<String, Object> article(long id) {
		for (Map<String, Object> a : rows("articles")) if (num(a, "id") == id) return a;
		return null;
	}

	/** The articles of a category in a section, or in the sections grouped under a tab id. */
	static List<Map<String, Object>> articles(String cat, String sec) {
		@SuppressWarnings("unchecked")
		List<Object> group = list(((Map<String, Object>) object("drugs").get("groups")).get(sec));
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : rows("articles")) {
			if (str(a, "cat").equals(cat) && (str(a, "sec").equals(sec) || group.contains(str(a, "sec")))) l.add(a);
		}
		return l;
	}

	/** Ids of the articles whose points this user has earned. */
	static List<Object> read(Map<String, Object> u) {
		if (u == null) return new ArrayList<>();
		return list(u.computeIfAbsent("drug_read", k -> new ArrayList<>()));
	}

	static boolean isRead(Map<String, Object> u, Map<String, Object> a) {
		return read(u).contains(num(a, "id"));
	}

	/** Points of these articles the user has not yet earned. */
	static long unread(Map<String, Object> u, List<Map<String, Object>> l) {
		long sum = 0;
		for (Map<String, Object> a : l) if (!isRead(u, a)) sum += num(a, "point");
		return sum;
	}

	static long tabPoint(Req r, String tab) {
		return unread(user(r.phone()), articles(r.p("cat"), tab));
	}

	/** Points left in a category and its indications. */
	static long catPoint(Map<String, Object> u, String cat) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : rows("articles")) if (str(a, "cat").equals(cat)) l.add(a);
		long sum = unread(u, l);
		for (Object c : list(cat(cat) == null ? null : cat(cat).get("children"))) sum += catPoint(u, c.toString());
		return sum;
	}

	static String level(Req r) {
		return user(r.phone()) == null ? "0" : str(user(r.phone()), "member_level");
	}

	static String url(Object id) {
		return BASE + "wap/drugpage.php?id=" + id;
	}

	// ---- replies ----

	/** An article row as the lists read it; fraction 0 (red dot) and its points until the user has earned them. */
	static Map<String, Object> item(Map<String, Object> u, Map<String, Object> a) {
		boolean done = isRead(u, a);
		Map<String, Object> m = map("id", num(a, "id"), "title", str(a, "title"), "description", str(a, "description"),
				"pic", pic("images/drugs/article/" + num(a, "id") + ".png"), "url", url(num(a, "id")), "zhiding", "0", "only_pic", "0",
				"show_time", "1", "time", "2025-01-0" + (num(a, "id") % 9 + 1), "people", num(a, "people"), "limittime", 0,
				"point", done ? 0 : num(a, "point"), "fraction", done ? 1 : 0, "url2", "");
		if (a.containsKey("content_level")) m.put("content_level", str(a, "content_level"));
		return m;
	}

	static List<Object> items(Req r, List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : l) out.add(item(user(r.phone()), a));
		return out;
	}

	/** One page (PAGE_SIZE rows, page from 1) of a list. */
	static Map<String, Object> page(Req r, List<?> all) {
		int page = (int) Math.max(1, r.l("page", 1));
		List<Object> detail = new ArrayList<>();
		for (Object o : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> a = (Map<String, Object>) o;
			detail.add(a.containsKey("sec") ? item(user(r.phone()), a) : a);
		}
		return map("totalpage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, "member_level", level(r), "detail", detail);
	}

	static Object banner(Req r) {
		List<Object> first = new ArrayList<>();
		for (Object o : list(cat(r.p("cat")) == null ? null : cat(r.p("cat")).get("banners"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> b = (Map<String, Object>) o;
			first.add(map("pic", str(b, "pic"), "url", str(b, "url"), "topicid", str(b, "topicid")));
		}
		return map("first", first);
	}

	/** The link a product opens: its category screen, or the indication picker when it has indications. */
	static String productUrl(Map<String, Object> p) {
		boolean kids = !list(cat(str(p, "cat")).get("children")).isEmpty();
		return "solrenix://product/" + str(p, "kind") + "/" + (kids ? "haschildren/" : "") + str(p, "cat") + "/" + str(p, "topic");
	}

	/** pindaodetail: a disease channel's products by kind. */
	static Object products(Req r) {
		Map<String, Object> u = user(r.phone()), chanpin = map("rx", new ArrayList<>(), "otc", new ArrayList<>(), "appliance", new ArrayList<>(), "health", new ArrayList<>());
		long total = 0;
		for (Map<String, Object> p : rows("products")) {
			if (!str(p, "disease").equals(r.p("cat"))) continue;
			long point = catPoint(u, str(p, "cat"));
			total += point;
			list(chanpin.get(str(p, "kind"))).add(map("pic", pic(str(p, "pic")), "title", str(p, "title"), "point", point, "url", productUrl(p)));
		}
		return map("chanpin", chanpin, "chanpinpoint", total);
	}

	/** chufangyaoduozhonglist: the indications of a product; url is "<cat>/<topic>" for the caller's link prefix. */
	static Object children(Req r) {
		List<Object> detail = new ArrayList<>();
		for (Object c : list(cat(r.p("cat")) == null ? null : cat(r.p("cat")).get("children"))) {
			Map<String, Object> k = cat(c.toString());
			detail.add(map("title", str(k, "title"), "pic", pic(str(k, "pic")), "url", c + "/" + (str(k, "topic_id").isEmpty() ? "0" : str(k, "topic_id")),
					"point", catPoint(user(r.phone()), c.toString())));
		}
		return map("detail", detail);
	}

	static Object brandProducts(Req r) {
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> p : rows("products")) {
			if (str(p, "brand").equals(r.p("cat"))) {
				detail.add(map("pic", pic(str(p, "pic")), "cate_id", str(p, "cat"), "title", str(p, "title"),
						"point", String.valueOf(catPoint(user(r.phone()), str(p, "cat"))), "aliascn", str(p, "aliascn")));
			}
		}
		return map("member_level", level(r), "detail", detail);
	}

	static Map<String, Object> barcode(Req r) {
		for (Map<String, Object> d : rows("barcodes")) if (str(d, "bcode").equals(r.p("bcode").trim())) return d;
		return null;
	}

	/** get_drugkeyjson: the key points of a scanned drug; an unknown code gives no section (mark 1). */
	static Object keyPoints(Req r) {
		Map<String, Object> d = barcode(r);
		if (d == null) return map("mark", 1);
		List<Object> l = new ArrayList<>();
		for (Object o : list(d.get("keypoints"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> k = (Map<String, Object>) o;
			l.add(map("title", str(k, "title"), "keyword", str(k, "keyword"), "yanse", str(k, "yanse"), "jinji", str(k, "jinji"),
					"bixu", str(k, "bixu"), "url", url(num(k, "article"))));
		}
		return map("list", l, "pic", pic(str(d, "pic")), "mark", 0, "top", str(d, "top"), "mark2", 1, "num", 0);
	}

	static Object keyInfo(Req r) {
		Map<String, Object> d = barcode(r);
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>要点</title></head><body>"
				+ (d == null ? "<p>暂无该药品信息</p>" : "<h1>" + Home.esc(str(d, "tongyong")) + "</h1><p>" + Home.esc(str(d, "top")) + "</p>") + "</body></html>");
	}

	/** get_drugdetail: the package insert; an unknown code answers "null", which the app shows as no information. */
	static Object detail(Req r) {
		Map<String, Object> d = barcode(r);
		if (d == null) return "null";
		Map<String, Object> m = map("id", str(d, "cat"));
		for (String k : new String[] {"keywords", "shiying", "yaoli", "buliang", "xianghu", "jinji", "tongyong", "changshang", "shuomingshu"}) m.put(k, str(d, k));
		return m;
	}

	@SuppressWarnings("unchecked")
	static Object combination(Req r) {
		Map<String, Object> d = barcode(r);
		List<Object> out = new ArrayList<>();
		for (Object o : list(d == null ? null : d.get("combination"))) {
			Map<String, Object> c = (Map<String, Object>) o, j = (Map<String, Object>) c.get("joint");
			List<Object> items = new ArrayList<>();
			for (Object i : list(c.get("item"))) {
				Map<String, Object> it = (Map<String, Object>) i;
				items.add(map("name", str(it, "name"), "url", url(num(it, "article")), "pic", pic(str(it, "pic"))));
			}
			out.add(map("joint", map("name", str(j, "name"), "url", url(num(j, "article"))), "item", items));
		}
		return out;
	}

	/** get_drugactnew: promotions started by now (drugs) and those still to come (drugsyugao), stime in epoch seconds. */
	@SuppressWarnings("unchecked")
	static Object promoted(Req r) {
		Map<String, Object> p = (Map<String, Object>) object("drugs").get("promotions");
		List<Object> now = new ArrayList<>(), soon = new ArrayList<>();
		long t = System.currentTimeMillis() / 1000;
		for (Object o : list(p.get("drugs"))) {
			Map<String, Object> d = (Map<String, Object>) o;
			long start = started / 1000 + num(d, "start_in_days") * 86400;
			(start <= t ? now : soon).add(map("drug_id", str(d, "drug_id"), "name", str(d, "name"), "changshang", str(d, "changshang"),
					"jifen", str(d, "jifen"), "yaoqingjifen", str(d, "yaoqingjifen"), "stime", start, "pic", pic(str(d, "pic"))));
		}
		return map("drugs", now, "drugsyugao", soon, "guizeurl", str(p, "guizeurl"));
	}

	static List<Object> names(List<Object> l) {
		List<Object> out = new ArrayList<>();
		for (Object o : l) out.add(map("name", o.toString()));
		return out;
	}

	/** search_key: the drug articles, then the learning articles, whose title, description or text holds the key. */
	static Object search(Req r) {
		String key = r.p("key").trim();
		Map<String, Object> u = user(r.phone());
		List<Object> hits = new ArrayList<>();
		if (!key.isEmpty()) {
			for (Map<String, Object> a : rows("articles")) {
				if ((str(a, "title") + str(a, "description") + str(a, "body")).contains(key)) hits.add(item(u, a));
			}
			for (Map<String, Object> a : Home.articlesNewestFirst()) {
				if ((str(a, "title") + str(a, "body") + a.get("tags")).contains(key)) {
					Map<String, Object> m = Home.item(a);
					m.putAll(map("zhiding", "0", "only_pic", "0", "show_time", "1", "fraction", 0));
					hits.add(m);
				}
			}
		}
		Map<String, Object> m = page(r, hits);
		m.put("keyword", r.p("key"));
		return m;
	}

	/** drugpage.php?id=<id>: the article; with claim=1 its points are credited once and handed to the app. */
	static Object page(Req r) {
		Map<String, Object> a = article(r.l("id", 0)), u = user(r.phone());
		if (a == null) return null;
		if (r.p("claim").equals("1")) {
			long n = 0;
			if (u != null && !isRead(u, a)) {
				n = num(a, "point");
				read(u).add(num(a, "id"));
				u.put("total", String.valueOf(num(u, "total") + n));
			}
			return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=solrenix://point/" + n
					+ "\"></head><body><a id=\"point\" href=\"solrenix://point/" + n + "\">学分 +" + n + "</a></body></html>");
		}
		String t = Home.esc(str(a, "title"));
		String end = num(a, "point") == 0 ? "" : isRead(u, a) ? "<p>已领取" + num(a, "point") + "学分</p>"
				: "<p><a id=\"claim\" href=\"" + url(num(a, "id")) + "&amp;claim=1&amp;member_phone=" + r.phone() + "\">学完了，领取" + num(a, "point") + "学分</a></p>";
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
				+ "</title></head><body><h1>" + t + "</h1><p>" + Home.esc(str(a, "body")) + "</p>" + end + "</body></html>");
	}
}
