// Stand-in backend (see Backend.java), drug and disease categories, manufacturers, barcodes, promoted drugs and the
// article search: w.php get_cate_topicid, get_newbanner, articledrugjifen, articlelist, articleyllist,
// chufangyaolist, zhishipoint, zhishilist, pindaodetail, chufangyaoduozhonglist, changshwenzhangjifen, changshyaopinlist,
// changshwenzhanglist, get_drugkeyjson, get_drugkeyinfo, get_drugdetail, get_drugcombination, get_drugactnew,
// get_hotkeys, search_key; and the article pages drugpage.php?id=<id>.
// Speaking practice upmp3get.php, upmp3first.php (scored against the practice's answer), upmp3second.php,
// speak/help*.php; a customer's goods by label zhyf.php hot_label, label_search, more_drugs, more_welcome, label_detail
// (labels, goods and members of data/members.json); learning channels w.php actlist, actlistsecondold, tongzhi (notices,
// notice.php pages) and search_key with cat; the old-style lists w.php articleList; the article page contentnew.php?id=<id>
// of articles.json (points once, kept in content_read), and w.php coll/uncoll (the favourites of Mall's collectlist).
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
		on("upmp3get.php", Drugs::speech);
		on("upmp3first.php", Drugs::score);
		on("upmp3second.php", r -> r.files.containsKey("uploadedfile") && user(r.phone()) != null ? map("status", "1") : map("status", "0"));
		on("help0.php", r -> Reply.html(HELP));
		on("help.php", r -> Reply.html(HELP));
		on("*.wav", Drugs::wav);
		on("zhyf.php:hot_label", Drugs::hotLabels);
		on("zhyf.php:label_search", Drugs::labelSearch);
		on("zhyf.php:more_drugs", Drugs::moreGoods);
		on("zhyf.php:more_welcome", Drugs::moreWelcome);
		on("zhyf.php:label_detail", Drugs::labelDetail);
		on("w.php:actlist", Drugs::channel);
		on("w.php:actlistsecondold", Drugs::channelItems);
		on("w.php:tongzhi", Drugs::notices);
		on("notice.php", Drugs::notice);
		on("w.php:articleList", Drugs::oldList);
		on("contentnew.php", Drugs::content);
		on("w.php:coll", r -> collect(r, true));
		on("w.php:uncoll", r -> collect(r, false));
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
		List<Object> detail = new ArrayList<>();
		for (Object o : slice(all, r.l("page", 1), PAGE_SIZE)) {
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
		if (channelOf(r.p("cat")) != null) return channelSearch(r);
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
				Learn.credit(u, n);
			}
			return pointPage(n);
		}
		return articlePage(a, isRead(u, a), url(num(a, "id")) + "&amp;claim=1&amp;member_phone=" + r.phone());
	}

	/** The page that hands n credited points to the app (solrenix://point/<n>). */
	static Reply pointPage(long n) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=solrenix://point/" + n
				+ "\"></head><body><a id=\"point\" href=\"solrenix://point/" + n + "\">学分 +" + n + "</a></body></html>");
	}

	/** An article; one with points links to claim them at the claim url, or says they were taken. */
	static Reply articlePage(Map<String, Object> a, boolean taken, String claim) {
		String t = Home.esc(str(a, "title"));
		long n = num(a, "point");
		String end = n == 0 ? "" : taken ? "<p>已领取" + n + "学分</p>" : "<p><a id=\"claim\" href=\"" + claim + "\">学完了，领取" + n + "学分</a></p>";
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
				+ "</title></head><body><h1>" + t + "</h1><p>" + Home.esc(str(a, "body")) + "</p>" + end + "</body></html>");
	}

	// ---- speaking practice: the user's best score per practice in speech_best ----

	static final String HELP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>规则</title></head><body><h1>口语练习规则</h1>"
			+ "<p>按住话筒读出下方文字（或回答问题），松开后评分。超过历史最高分的部分计入学分；满分得勋章。</p></body></html>";

	static Map<String, Object> practice(String id) {
		for (Map<String, Object> p : rows("speech")) if (str(p, "id").equals(id.trim())) return p;
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> bests(Map<String, Object> u) {
		return (Map<String, Object>) u.computeIfAbsent("speech_best", k -> map());
	}

	static Object speech(Req r) {
		Map<String, Object> p = practice(r.p("cid")), u = user(r.phone());
		if (p == null || u == null) return map("status", "0");
		return map("member_nickname", str(p, "speaker"), "member_photo", pic("images/speech/speaker" + str(p, "id") + ".png"),
				"scorehistory", num(bests(u), str(p, "id")), "scoremax", num(p, "scoremax"), "left", str(p, "left"), "right", str(p, "right"),
				"mp3file", num(p, "demo") == 1 ? BASE + "speak/demo" + str(p, "id") + ".wav" : "0", "pic", pic("images/speech/banner" + str(p, "id") + ".png"));
	}

	/** Characters of the answer said in order (longest common subsequence), punctuation and spaces left out. */
	static int said(String heard, String answer) {
		String a = heard.replaceAll("[\\p{P}\\s]", ""), b = answer.replaceAll("[\\p{P}\\s]", "");
		int[][] l = new int[a.length() + 1][b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) l[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? l[i - 1][j - 1] + 1 : Math.max(l[i - 1][j], l[i][j - 1]);
		}
		return l[a.length()][b.length()];
	}

	/** upmp3first.php: scores what was heard; a new best credits its gain; full marks earns the medal, all practices the set. */
	static Object score(Req r) {
		Map<String, Object> p = practice(r.p("cid")), u = user(r.phone());
		if (p == null || u == null) return map("status", "0");
		String answer = str(p, "answer");
		long max = num(p, "scoremax"), score = Math.round((double) max * said(r.p("message"), answer) / answer.length()), best = num(bests(u), str(p, "id"));
		boolean medal = score == max && best < max;
		if (score > best) {
			bests(u).put(str(p, "id"), score);
			Learn.credit(u, score - best);
		}
		boolean all = medal;
		for (Map<String, Object> q : rows("speech")) all &= num(bests(u), str(q, "id")) == num(q, "scoremax");
		String info = score == max ? "满分！" : score * 2 >= max ? "不错，再流利一些。" : "差得较多，参考：" + answer;
		return map("status", "1", "score", score, "scorehistory", best, "info", info, "quan_num", medal ? "1" : "0", "de_quan", medal ? "1" : "0",
				"quan_url", pic("images/speech/medal" + str(p, "id") + ".png"), "quan_word", str(p, "title") + " 满分勋章", "is_finish", all ? "1" : "0",
				"jich_url", pic("images/speech/medals.png"), "jich_word", "全部口语练习满分", "infourl", BASE + "speak/help.php");
	}

	/** A demo recording: half a second of silence as a 16-bit mono 8 kHz WAV. */
	static Object wav(Req r) {
		if (practice(r.name.replaceAll("\\D", "")) == null) return null;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(8000);
		return new Reply(200, "audio/wav", b.array());
	}

	// ---- a customer's goods by label: labels, goods and members of Members ----

	static final int GOODS_PAGE = 3;

	static Map<String, Object> label(String id) {
		return Members.find("labels", "label_id", id.trim());
	}

	static List<Object> goodsOf(List<Object> labelIds) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> g : Members.list("goods")) if (labelIds.contains(str(g, "label_id"))) l.add(Members.good(g));
		return l;
	}

	/** One page (GOODS_PAGE rows, nowpage from 1) with pagetotal. */
	static Map<String, Object> goodsPage(Req r, List<Object> all) {
		return map("pagetotal", pages(all, GOODS_PAGE), "detail", new ArrayList<>(slice(all, r.l("nowpage", 1), GOODS_PAGE)));
	}

	/** hot_label: the labels the customer has not got yet. */
	static Object hotLabels(Req r) {
		Map<String, Object> m = Members.member(r.p("mcid"));
		if (m == null) return map("state", "0");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> x : Members.list("labels")) {
			if (!Members.labelIds(m).contains(str(x, "label_id"))) l.add(map("label_id", num(x, "label_id"), "label", str(x, "label")));
		}
		return map("state", "1", "hot_label", l);
	}

	/** label_search: the label named (else the first holding the key), its welcome line and goods; none found gives no goods. */
	static Object labelSearch(Req r) {
		String key = r.p("label").trim();
		Map<String, Object> hit = null;
		for (Map<String, Object> x : Members.list("labels")) {
			if (str(x, "label").equals(key) || hit == null && !key.isEmpty() && str(x, "label").contains(key)) hit = x;
		}
		if (hit == null) return map("label", key, "welcome", "", "detail", new ArrayList<>());
		return map("label", str(hit, "label"), "welcome", str(hit, "welcome"), "detail", goodsOf(List.of(str(hit, "label_id"))));
	}

	static Object moreGoods(Req r) {
		Map<String, Object> m = Members.member(r.p("mcid"));
		return m == null ? map("state", "0") : goodsPage(r, goodsOf(Members.labelIds(m)));
	}

	static Object moreWelcome(Req r) {
		Map<String, Object> m = Members.member(r.p("mcid"));
		if (m == null) return map("state", "0");
		List<Object> all = new ArrayList<>();
		for (Object id : Members.labelIds(m)) {
			Map<String, Object> x = label(id.toString());
			if (x != null) all.add(map("label_id", str(x, "label_id"), "label", str(x, "label"), "welcome", List.of(str(x, "welcome"))));
		}
		return goodsPage(r, all);
	}

	static Object labelDetail(Req r) {
		Map<String, Object> x = label(r.p("label_id"));
		if (x == null) return map("state", "0");
		Map<String, Object> m = goodsPage(r, goodsOf(List.of(str(x, "label_id"))));
		m.put("label", str(x, "label"));
		m.put("welcome", str(x, "welcome"));
		return m;
	}

	// ---- learning channels, the old-style lists, the article page and favourites ----

	static final int NOTICE_PAGE = 15, NOTICE_SHOWN = 3;

	@SuppressWarnings("unchecked")
	static Map<String, Object> channelOf(String cat) {
		return (Map<String, Object>) ((Map<String, Object>) object("drugs").get("channels")).get(cat.trim());
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> part(Map<String, Object> c, String k) {
		return c == null ? new ArrayList<>() : (List<Map<String, Object>>) c.get(k);
	}

	static List<Object> userList(Map<String, Object> u, String k) {
		return u == null ? new ArrayList<>() : list(u.computeIfAbsent(k, x -> new ArrayList<>()));
	}

	static Map<String, Object> notice(Req r, String cat, Map<String, Object> n) {
		return map("title", str(n, "title"), "time", str(n, "time"), "url", BASE + "wap/notice.php?cat=" + cat + "&id=" + num(n, "id"),
				"fraction", userList(user(r.phone()), "notice_read").contains(cat + ":" + num(n, "id")) ? 1 : 0);
	}

	/** actlist: the channel's banners, its newest notices; mark 1 while a notice not shown is unread; showmore when there are more. */
	static Object channel(Req r) {
		Map<String, Object> c = channelOf(r.p("cat"));
		if (c == null) return map("status", "0");
		List<Map<String, Object>> ns = part(c, "notices");
		List<Object> second = new ArrayList<>();
		int mark = 0;
		for (int i = ns.size() - 1; i >= 0; i--) {
			Map<String, Object> n = notice(r, r.p("cat").trim(), ns.get(i));
			if (second.size() < NOTICE_SHOWN) second.add(n);
			else if (num(n, "fraction") == 0) mark = 1;
		}
		return map("first", c.get("banners"), "second", second, "mark", mark, "showmore", ns.size() > NOTICE_SHOWN ? 1 : 0);
	}

	/** tongzhi: all the channel's notices, newest first, NOTICE_PAGE a page. */
	static Object notices(Req r) {
		List<Map<String, Object>> ns = part(channelOf(r.p("cat")), "notices");
		List<Object> all = new ArrayList<>();
		for (int i = ns.size() - 1; i >= 0; i--) all.add(notice(r, r.p("cat").trim(), ns.get(i)));
		return map("totalpage", (all.size() + NOTICE_PAGE - 1) / NOTICE_PAGE, "detail", new ArrayList<>(slice(all, r.l("page", 1), NOTICE_PAGE)));
	}

	static Object notice(Req r) {
		for (Map<String, Object> n : part(channelOf(r.p("cat")), "notices")) {
			if (num(n, "id") != r.l("id", 0)) continue;
			List<Object> read = userList(user(r.phone()), "notice_read");
			if (!read.contains(r.p("cat") + ":" + num(n, "id"))) read.add(r.p("cat") + ":" + num(n, "id"));
			return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>通知</title></head><body><h1>" + Home.esc(str(n, "title"))
					+ "</h1><p>" + str(n, "time") + "</p></body></html>");
		}
		return null;
	}

	static Map<String, Object> learnArticle(long id) {
		for (Map<String, Object> a : table("articles")) if (num(a, "id") == id) return a;
		return null;
	}

	/** A channel row: an article (opened in-app as contentnew.php, its points until read) or a speaking practice. */
	static Map<String, Object> channelItem(Map<String, Object> u, Map<String, Object> it) {
		if (it.containsKey("speak")) {
			Map<String, Object> p = practice(str(it, "speak"));
			long left = num(p, "scoremax") - (u == null ? 0 : num(bests(u), str(p, "id")));
			return map("title", str(p, "title"), "zhiding", "0", "only_pic", "0", "pic", pic("images/speech/banner" + str(p, "id") + ".png"),
					"url", "solrenix://speak/" + str(p, "id"), "fraction", left > 0 ? 0 : 1, "people", 0, "limittime", 0, "point", String.valueOf(left),
					"show_time", "0", "time", "", "description", str(p, "left"));
		}
		Map<String, Object> a = learnArticle(num(it, "article"));
		boolean read = userList(u, "content_read").contains(num(a, "id"));
		Map<String, Object> m = map("title", str(a, "title"), "zhiding", "0", "only_pic", "0", "pic", pic(str(a, "pic")),
				"url", "/wap/contentnew.php?id=" + num(a, "id"), "fraction", read ? 1 : 0, "people", num(a, "people"), "limittime", 0,
				"point", String.valueOf(read ? 0 : num(a, "point")), "show_time", "1", "time", Home.date(num(a, "start_time")), "description", "");
		if (a.containsKey("content_level")) m.put("content_level", str(a, "content_level"));
		return m;
	}

	static Object channelItems(Req r) {
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> it : part(channelOf(r.p("cat")), "items")) all.add(channelItem(user(r.phone()), it));
		Map<String, Object> m = page(r, all);
		m.remove("member_level");
		return m;
	}

	/** search_key with cat: the channel's rows whose title or text holds the key. */
	static Object channelSearch(Req r) {
		String key = r.p("key").trim();
		List<Object> hits = new ArrayList<>();
		for (Map<String, Object> it : part(channelOf(r.p("cat")), "items")) {
			Map<String, Object> a = it.containsKey("speak") ? practice(str(it, "speak")) : learnArticle(num(it, "article"));
			if (!key.isEmpty() && (str(a, "title") + str(a, "body") + str(a, "left") + str(a, "right")).contains(key)) hits.add(channelItem(user(r.phone()), it));
		}
		Map<String, Object> m = page(r, hits);
		m.put("keyword", r.p("key"));
		return m;
	}

	/** articleList: the articles of a category_id, PAGE_SIZE a page; url relative to /wap/, thumb to the host. */
	static Object oldList(Req r) {
		List<Object> all = new ArrayList<>();
		@SuppressWarnings("unchecked")
		Map<String, Object> lists = (Map<String, Object>) object("drugs").get("articlelists");
		for (Object id : list(lists.get(r.p("category_id")))) {
			Map<String, Object> a = learnArticle(Long.parseLong(id.toString()));
			all.add(map("content_id", str(a, "id"), "content_title", str(a, "title"), "time", Home.date(num(a, "start_time")),
					"thumb", "images/thumb/" + num(a, "id") + ".png", "url", "contentnew.php?id=" + num(a, "id")));
		}
		Map<String, Object> m = page(r, all);
		m.remove("member_level");
		return m;
	}

	/** contentnew.php?id=<id>: an article of articles.json; claim=1 credits its points once and hands them to the app. */
	static Object content(Req r) {
		Map<String, Object> a = learnArticle(r.l("id", 0));
		return a == null ? null : claimable(r, a, "content_read", BASE + "wap/contentnew.php?id=" + num(a, "id"));
	}

	/** The article at url, or with claim=1 the page paying its points once (its id kept in the user's list k). */
	static Reply claimable(Req r, Map<String, Object> a, String k, String url) {
		Map<String, Object> u = user(r.phone());
		List<Object> read = userList(u, k);
		if (r.p("claim").equals("1")) {
			long n = 0;
			if (u != null && !read.contains(num(a, "id"))) {
				n = num(a, "point");
				read.add(num(a, "id"));
				Learn.credit(u, n);
			}
			return pointPage(n);
		}
		return articlePage(a, read.contains(num(a, "id")), url + "&amp;claim=1&amp;member_phone=" + r.phone());
	}

	/** coll/uncoll: adds the article to (or takes it from) the user's favourites that collectlist shows. */
	static Object collect(Req r, boolean add) {
		if (user(r.phone()) == null || learnArticle(r.l("content_id", 0)) == null) return map("status", "0");
		List<Map<String, Object>> favs = Mall.list("favourites");
		favs.removeIf(f -> str(f, "phone").equals(r.phone()) && num(f, "article") == r.l("content_id", 0));
		if (add) favs.add(map("phone", r.phone(), "article", r.l("content_id", 0)));
		return map("status", "1");
	}
}
