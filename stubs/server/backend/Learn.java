// Stand-in backend (see Backend.java), learning and exams: w.php indexthird, xueyao (study centre), examlist,
// kaoshigui, kaoshiguinew, baoming (registration costs credits), shitilist, shitilistnew, kaoshitijiao,
// kaoshitijiaonew (scored here against the stored answers; a pass pays the reward once and may give a medal),
// moni_list, get_scannable_drugs, tmsm (the 扫码荐药 scanner's lookup of a code), request_scan_point (a paid scan counts
// in the user's "scans", board 9998 of data/mall.json), the page of a scannable code (查看药理药嘱: its drug in
// data/drugs.json barcodes), and the small pages learn_page links to; my medals (xunzhang),
// my pharmacist level by disease (yaoshidengji) and the certificate upload (renzheng).
// Data: data/learn.json. Credits are the user record's "total" (data/users.json). Per user state lives in the
// tables learn_records (one per phone + exam), learn_medals, learn_scans and learn_attestations; the ids of the articles
// whose points a user took in the record's learn_read.
package backend;

import static backend.Backend.*;

import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Learn {
	static final int PAGE_SIZE = 5;
	static final String HOST = "http://api.pharmacy-app.example/wap/w.php?action=learn_page";

	static void routes() {
		on("w.php:indexthird", Learn::functions);
		on("w.php:xueyao", Learn::articles);
		on("w.php:examlist", Learn::examList);
		on("w.php:kaoshigui", r -> rule(r, false));
		on("w.php:kaoshiguinew", r -> rule(r, true));
		on("w.php:baoming", Learn::register);
		on("w.php:shitilist", Learn::questions);
		on("w.php:shitilistnew", Learn::questionsNew);
		on("w.php:kaoshitijiao", r -> submit(r, false));
		on("w.php:kaoshitijiaonew", r -> submit(r, true));
		on("w.php:moni_list", Learn::simulations);
		on("w.php:get_scannable_drugs", r -> map("detail", scannable()));
		on("w.php:tmsm", Learn::scanCode);
		on("w.php:request_scan_point", Learn::scanPoint);
		for (Map<String, Object> s : list("scannable")) on(str(s, "code"), Learn::drugPage);
		on("w.php:learn_page", Learn::page);
		on("w.php:xunzhang", Learn::medals);
		on("w.php:yaoshidengji", Learn::doctorLevel);
		on("w.php:renzheng", Learn::attest);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) object("learn").get(key);
	}

	/** Adds (or with a negative n takes) credits on the user record; other areas read the same balance. */
	static long credit(Map<String, Object> u, long n) {
		long total = num(u, "total") + n;
		u.put("total", String.valueOf(total));
		u.put("member_integral", String.valueOf(num(u, "member_integral") + n));
		if (n > 0) u.put("total_integral", String.valueOf(num(u, "total_integral") + n));
		return total;
	}

	// ---- study centre ----

	static Object functions(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : list("functions")) {
			out.add(map("title", str(f, "title"), "subtitle", str(f, "subtitle"), "pic", str(f, "pic"), "fraction", num(f, "fraction"),
					"point", num(f, "point"), "cat", str(f, "cat"), "url", str(f, "url")));
		}
		return out;
	}

	/** Pages of the articles; xuefen is the user's credits. */
	static Object articles(Req r) {
		List<Object> detail = new ArrayList<>();
		List<Object> read = Drugs.userList(user(r.phone()), "learn_read");
		for (Map<String, Object> a : slice(list("articles"), r.l("page", 1), PAGE_SIZE)) {
			String p = str(a, "pic");
			boolean done = read.contains(num(a, "id"));
			detail.add(map("title", str(a, "title"), "zhiding", str(a, "zhiding"), "only_pic", str(a, "only_pic"), "pic", p.equals("0") ? p : pic(p),
					"url", HOST + "&kind=article&id=" + num(a, "id"), "fraction", done ? 1 : num(a, "fraction"), "point", done ? "0" : str(a, "point"),
					"show_time", str(a, "show_time"), "time", str(a, "time")));
		}
		return map("totalpage", pages(list("articles"), PAGE_SIZE), "xuefen", String.valueOf(num(user(r.phone()), "total")), "detail", detail);
	}

	// ---- exams ----

	static Map<String, Object> exam(String id) {
		for (Map<String, Object> e : list("exams")) if (str(e, "exam_id").equals(id)) return e;
		return null;
	}

	/** "2" upcoming, "1" ongoing, "0" expired, by today's date. */
	static String status(Map<String, Object> e) {
		String today = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
		return today.compareTo(str(e, "start_time")) < 0 ? "2" : today.compareTo(str(e, "end_time")) > 0 ? "0" : "1";
	}

	/** The user's record of this exam, made on first use. */
	public static Map<String, Object> record(String phone, String id) {
		for (Map<String, Object> m : table("learn_records")) if (phone.equals(m.get("phone")) && id.equals(m.get("exam_id"))) return m;
		Map<String, Object> m = map("phone", phone, "exam_id", id, "jiaofei", "0", "kaoguo", "0", "get_score", "0", "get_fen", "0", "tries", 0L);
		table("learn_records").add(m);
		return m;
	}

	static long total(Map<String, Object> e) {
		long t = 0;
		for (Map<String, Object> q : questionsOf(e)) t += num(q, "score");
		return t;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> questionsOf(Map<String, Object> e) {
		return (List<Map<String, Object>>) e.get("questions");
	}

	/** The exam as the list, the rule screens and the test read it, with this user's state. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> item(Map<String, Object> e, String phone, boolean isNew) {
		Map<String, Object> rec = record(phone, str(e, "exam_id"));
		List<Object> medals = new ArrayList<>();
		for (Map<String, Object> x : (List<Map<String, Object>>) e.get("xunzhang")) {
			medals.add(map("id", str(x, "id"), "x_id", str(x, "id"), "name", str(x, "name"), "pic", pic(str(x, "pic")), "tan_pic", pic(str(x, "tan_pic"))));
		}
		Map<String, Object> m = map("exam_id", str(e, "exam_id"), "thumburl", pic("images/exam/" + str(e, "exam_id") + ".png"),
				"guizeurl", pic("images/exam/" + str(e, "exam_id") + "_rule.png"), "name", str(e, "name"), "start_time", str(e, "start_time"),
				"end_time", str(e, "end_time"), "exam_status", status(e), "zanting", str(e, "zanting"), "type", str(e, "type"),
				"num", String.valueOf(questionsOf(e).size()), "total", String.valueOf(total(e)), "jige_fen", str(e, "jige_fen"),
				"jige_xuefen", str(e, "jige_xuefen"), "baoming_score", str(e, "baoming_score"), "xuexi_url", str(e, "xuexi_url"),
				"jiaofei", str(rec, "jiaofei"), "kaoguo", str(rec, "kaoguo"), "sheng_time", "0", "get_score", str(rec, "get_score"),
				"get_fen", str(rec, "get_fen"), "xunzhang", medals, "kaoshi_time", str(e, "kaoshi_time"));
		if (isNew) {
			m.put("wancheng", num(rec, "tries") > 0 ? "1" : "0");
			m.put("type", String.valueOf(num(e, "attempts") - num(rec, "tries") - 1));
		}
		return m;
	}

	static Object examList(Req r) {
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> e : slice(list("exams"), r.l("page", 1), PAGE_SIZE)) detail.add(item(e, r.phone(), false));
		return map("totalpage", pages(list("exams"), PAGE_SIZE), "detail", detail);
	}

	static Object rule(Req r, boolean isNew) {
		Map<String, Object> e = exam(r.p("exam_id"));
		return e == null ? map("result", "考试不存在") : item(e, r.phone(), isNew);
	}

	/** Registration: free when paid before or when baoming_score is 0, else takes baoming_score credits. */
	static Object register(Req r) {
		Map<String, Object> e = exam(r.p("exam_id")), u = user(r.phone());
		if (e == null || u == null) return map("result", "考试不存在");
		if (!status(e).equals("1")) return map("result", "考试未在进行中");
		Map<String, Object> rec = record(r.phone(), str(e, "exam_id"));
		long fee = num(e, "baoming_score");
		if (!str(rec, "jiaofei").equals("1") && fee > 0) {
			if (num(u, "total") < fee) return map("result", "学分不足，报名需要" + fee + "学分");
			credit(u, -fee);
		}
		rec.put("jiaofei", "1");
		return map("result", "1", "total", str(u, "total"));
	}

	static String[] LETTERS = {"a", "b", "c", "d", "e", "f"};

	static Object questions(Req r) {
		Map<String, Object> e = exam(r.p("exam_id"));
		if (e == null) return map("result", "考试不存在");
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> q : questionsOf(e)) {
			List<?> opts = (List<?>) q.get("options");
			List<Object> daan = new ArrayList<>();
			for (int i = 0; i < opts.size(); i++) daan.add(str(q, "answer").contains(LETTERS[i]) ? "1" : "0");
			detail.add(map("t_id", str(q, "t_id"), "tigan", str(q, "tigan"), "pic_url", "", "score", num(q, "score"), "type", num(q, "type"),
					"xuanxiang", opts, "daan", daan));
		}
		return map("detail", detail);
	}

	/** Options get ids t_id + index (1..6). */
	static Object questionsNew(Req r) {
		Map<String, Object> e = exam(r.p("exam_id"));
		if (e == null) return map("result", "考试不存在");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> q : questionsOf(e)) {
			List<?> opts = (List<?>) q.get("options");
			List<Object> xx = new ArrayList<>(), daan = new ArrayList<>();
			for (int i = 0; i < opts.size(); i++) {
				String id = str(q, "t_id") + (i + 1);
				xx.add(map("id", id, "content", opts.get(i)));
				daan.add(map("id", id, "isright", str(q, "answer").contains(LETTERS[i]) ? "1" : "0"));
			}
			out.add(map("t_id", str(q, "t_id"), "tigan", str(q, "tigan"), "pic_url", "", "score", num(q, "score"), "type", num(q, "type"),
					"xuanxiang", xx, "daan", daan));
		}
		return out;
	}

	/** The chosen letters per question: answer[] in order (old), or option ids from the answer JSON (new). */
	@SuppressWarnings("unchecked")
	static List<String> chosen(Req r, Map<String, Object> e, boolean isNew) {
		List<String> out = new ArrayList<>();
		if (!isNew) {
			for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0 && URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8).equals("answer[]")) {
					out.add(URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
			return out;
		}
		List<Map<String, Object>> given = new ArrayList<>();
		try {
			given = (List<Map<String, Object>>) ((Map<String, Object>) Json.parse(r.p("answer"))).get("answer");
		} catch (RuntimeException ex) {
			// no answers
		}
		for (Map<String, Object> q : questionsOf(e)) {
			String letters = "";
			for (Map<String, Object> g : given) {
				if (!str(g, "id").equals(str(q, "t_id"))) continue;
				for (String c : str(g, "choice_id").split(",")) {
					for (int i = 0; i < LETTERS.length; i++) if (c.equals(str(q, "t_id") + (i + 1))) letters += LETTERS[i];
				}
			}
			out.add(letters);
		}
		return out;
	}

	static String sorted(String s) {
		char[] c = s.toLowerCase().toCharArray();
		java.util.Arrays.sort(c);
		return new String(c);
	}

	/** Scores the answers against the stored ones; a pass of an exam still open pays jige_xuefen once, with its medal. */
	@SuppressWarnings("unchecked")
	static Object submit(Req r, boolean isNew) {
		Map<String, Object> e = exam(r.p("exam_id")), u = user(r.phone());
		if (e == null || u == null) return map("result", "考试不存在");
		Map<String, Object> rec = record(r.phone(), str(e, "exam_id"));
		if (isNew && num(rec, "tries") >= num(e, "attempts")) return map("result", "没有考试机会了");
		if (num(e, "baoming_score") > 0 && status(e).equals("1") && !str(rec, "jiaofei").equals("1")) return map("result", "请先报名");
		List<String> answers = chosen(r, e, isNew);
		List<Map<String, Object>> qs = questionsOf(e);
		long score = 0;
		for (int i = 0; i < qs.size(); i++) {
			if (i < answers.size() && sorted(answers.get(i)).equals(sorted(str(qs.get(i), "answer")))) score += num(qs.get(i), "score");
		}
		boolean pass = score >= num(e, "jige_fen");
		rec.put("tries", num(rec, "tries") + 1);
		rec.put("get_fen", String.valueOf(score));
		Map<String, Object> out = map("exam_id", str(e, "exam_id"), "fen", String.valueOf(score), "pass", pass ? "1" : "0");
		if (pass) rec.put("kaoguo", "1");
		if (pass && status(e).equals("1") && str(rec, "get_score").equals("0")) {
			rec.put("get_score", str(e, "jige_xuefen"));
			credit(u, num(e, "jige_xuefen"));
			List<Map<String, Object>> medals = (List<Map<String, Object>>) e.get("xunzhang");
			if (!medals.isEmpty()) {
				Map<String, Object> x = medals.get(0);
				table("learn_medals").add(map("phone", r.phone(), "id", str(x, "id"), "name", str(x, "name")));
				out.put("de_da", "1");
				out.put("da_url", pic(str(x, "tan_pic")));
				out.put("da_word", "恭喜获得「" + str(x, "name") + "」勋章");
				if (allMedals(r.phone())) {
					out.put("is_finish", "1");
					out.put("jich_url", pic("images/medal/all.png"));
					out.put("jich_word", "集齐全部考试勋章");
					out.put("infourl", HOST + "&kind=info");
				}
			}
		}
		out.put("get_score", str(rec, "get_score"));
		out.put("total", str(u, "total"));
		return out;
	}

	@SuppressWarnings("unchecked")
	static boolean allMedals(String phone) {
		for (Map<String, Object> e : list("exams")) {
			for (Map<String, Object> x : (List<Map<String, Object>>) e.get("xunzhang")) {
				boolean has = false;
				for (Map<String, Object> m : table("learn_medals")) has |= phone.equals(m.get("phone")) && str(x, "id").equals(m.get("id"));
				if (!has) return false;
			}
		}
		return true;
	}

	// ---- simulations, scannable products, scan rewards ----

	static Object simulations(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : list("simulations")) {
			out.add(map("title", str(s, "title"), "url", "wap/w.php?action=learn_page&kind=moni&id=" + num(s, "id"),
					"content_level", str(s, "content_level"), "time", str(s, "time"), "pic", pic(str(s, "pic"))));
		}
		return out;
	}

	static List<Object> scannable() {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> d : list("scannable")) {
			out.add(map("point", str(d, "point"), "tags", str(d, "tags"), "code_name", str(d, "code_name"), "drug_id", num(d, "drug_id"),
					"sample_image_url", pic(str(d, "sample_image_url")), "name", str(d, "name"), "changshang", str(d, "changshang"), "pic", pic(str(d, "pic"))));
		}
		return out;
	}

	static Map<String, Object> product(String code) {
		for (Map<String, Object> s : list("scannable")) if (str(s, "code").equals(code.trim())) return s;
		return null;
	}

	static boolean claimed(String phone, Map<String, Object> d) {
		for (Map<String, Object> c : table("learn_scans")) if (phone.equals(c.get("phone")) && str(d, "code").equals(c.get("code"))) return true;
		return false;
	}

	/** tmsm: a scannable product's name, points, drug id, receipt points (its promotion's) and data ("0" = not yet claimed). */
	@SuppressWarnings("unchecked")
	static Object scanCode(Req r) {
		Map<String, Object> d = product(r.p("id"));
		if (d == null) return map("result", "非活动商品");
		long drugpoint = 0;
		for (Map<String, Object> p : (List<Map<String, Object>>) ((Map<String, Object>) object("drugs").get("promotions")).get("drugs")) {
			if (str(p, "cat").equals(str(d, "drug_id"))) drugpoint = num(p, "jifen");
		}
		return map("name", str(d, "name"), "point", num(d, "point"), "drug_id", num(d, "drug_id"), "drugpoint", drugpoint, "data", claimed(r.phone(), d) ? "1" : "0");
	}

	/** The code must be a scannable product's; each user claims a code once, counted in the user's scans. */
	static Object scanPoint(Req r) {
		Map<String, Object> u = user(r.phone()), d = product(r.p("code"));
		if (u == null || d == null) return map("result", "非活动商品");
		if (claimed(r.phone(), d)) return map("result", "扫码学分已领取");
		table("learn_scans").add(map("phone", r.phone(), "code", str(d, "code"), "drug_id", r.p("drug_id")));
		u.put("scans", String.valueOf(num(u, "scans") + 1));
		credit(u, num(d, "point"));
		return map("result", "1", "point", str(d, "point"), "total", str(u, "total"));
	}

	/** The page a scannable code opens (WebActivity puts the host before it): its drug's pharmacology and advice. */
	static Object drugPage(Req r) {
		for (Map<String, Object> b : Drugs.rows("barcodes")) {
			if (str(b, "bcode").equals(r.name)) return Reply.html(html(str(b, "tongyong") + " 药理药嘱", str(b, "yaoli") + " " + str(b, "top")));
		}
		return null;
	}

	/** Small pages: an article (kind=article; claim=1 pays its points once, as Drugs.content), a selling scenario
	 * (kind=moni), the medal winners' form (kind=info). */
	static Object page(Req r) {
		String key = r.p("kind").equals("moni") ? "simulations" : "articles";
		if (r.p("kind").equals("info")) return Reply.html(html("信息填写", "请在门店登记收货信息，奖品将寄出。"));
		for (Map<String, Object> a : list(key)) {
			if (num(a, "id") != r.l("id", -1)) continue;
			if (key.equals("articles")) return Drugs.claimable(r, a, "learn_read", HOST + "&amp;kind=article&amp;id=" + num(a, "id"));
			return Reply.html(html(str(a, "title"), str(a, "body")));
		}
		return null;
	}

	static String html(String title, String body) {
		String t = Home.esc(title);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>"
				+ Home.esc(body) + "</p></body></html>";
	}

	// ---- medals, pharmacist level, certificates ----

	/** rank = how many of the three thresholds num has reached. */
	static Map<String, Object> medal(String title, long num, long bronze, long silver, long gold) {
		return map("title", title, "num", num, "rank", (num >= bronze ? 1 : 0) + (num >= silver ? 1 : 0) + (num >= gold ? 1 : 0), "pic", "", "tanpic", "");
	}

	/** My medals: each achievement's count from where its area keeps it, then the exam medals won (with their pictures). */
	@SuppressWarnings("unchecked")
	static Object medals(Req r) {
		String p = r.phone();
		Map<String, Object> u = user(p), c = (Map<String, Object>) ((Map<String, Object>) object("learn").get("counts")).get(p);
		if (u == null) return map("result", "用户不存在");
		long got = Forum.list("rewards").stream().filter(x -> p.equals(str(x, "to"))).mapToLong(x -> num(x, "score")).sum();
		long given = Forum.list("rewards").stream().filter(x -> p.equals(str(x, "from"))).mapToLong(x -> num(x, "score")).sum();
		List<Object> out = new ArrayList<>(List.of(medal("三好学生", num(u, "total_integral"), 10000, 50000, 100000),
				medal("播音主持", num(c, "播音主持"), 10, 50, 100), medal("晒单狂魔", Mall.mine(Mall.list("receipts"), p).size(), 100, 500, 1000),
				medal("药信组长", num(c, "药信组长"), 5, 20, 50),
				medal("高产作家", Community.where("feeds", f -> p.equals(str(f, "uid")) && !Community.deleted(f)).size(), 10, 50, 100),
				medal("评论家", Community.where("comments", x -> p.equals(str(x, "uid"))).size(), 10, 50, 100), medal("社区文豪", got, 100, 200, 500),
				medal("乐善好施", given, 50, 100, 200), medal("点赞圣手", Community.where("likes", x -> p.equals(str(x, "uid"))).size(), 10, 50, 100),
				medal("服务明星", num(u, "guke"), 5, 20, 50), medal("药信土豪", num(u, "cash"), 100, 200, 500)));
		out.addAll(examMedals(p));
		return map("details", out);
	}

	/** The exam medals the member has won, with their pictures. */
	@SuppressWarnings("unchecked")
	static List<Object> examMedals(String p) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> e : list("exams")) {
			for (Map<String, Object> x : (List<Map<String, Object>>) e.get("xunzhang")) {
				for (Map<String, Object> m : table("learn_medals")) {
					if (p.equals(m.get("phone")) && str(x, "id").equals(m.get("id"))) {
						out.add(map("title", str(x, "name"), "num", 1, "rank", 1, "pic", pic(str(x, "pic")), "tanpic", pic(str(x, "tan_pic"))));
						break;
					}
				}
			}
		}
		return out;
	}

	/**
	 * My pharmacist level: top is my rating as the customer list shows it (data/members.json clerks); per disease label
	 * of my customers, how many they are and the rounded mean of their reviews in each of the four aspects.
	 */
	@SuppressWarnings("unchecked")
	static Object doctorLevel(Req r) {
		Map<String, Object> members = object("members"), clerk = (Map<String, Object>) ((Map<String, Object>) members.get("clerks")).get(r.phone());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : (List<Map<String, Object>>) members.get("labels")) {
			long count = 0, reviewed = 0;
			long[] sum = new long[4];
			for (Map<String, Object> m : (List<Map<String, Object>>) members.get("members")) {
				if (!r.phone().equals(str(m, "clerk")) || !((List<Object>) m.getOrDefault("labels", List.of())).contains(str(l, "label_id"))) continue;
				count++;
				for (Map<String, Object> v : list("reviews")) {
					if (!str(v, "mcid").equals(str(m, "mcid"))) continue;
					reviewed++;
					for (int i = 0; i < 4; i++) sum[i] += num(v, ASPECTS[i]);
				}
			}
			if (count == 0) continue;
			Map<String, Object> d = map("bing", str(l, "label"));
			for (int i = 0; i < 4; i++) d.put(ASPECTS[i], reviewed == 0 ? 0 : Math.round((double) sum[i] / reviewed));
			d.put("count", count);
			out.add(d);
		}
		return map("top", num(clerk, "dianping"), "list", out);
	}

	static final String[] ASPECTS = {"one", "two", "three", "four"};

	/** Certificate upload: real name, number, type 6 (药师) or 7 (执业药师) and the photo; it waits for review, a new one replaces it. */
	static Object attest(Req r) {
		if (user(r.phone()) == null) return map("result", "用户不存在");
		if (r.p("realname").trim().isEmpty() || r.p("zhengshu_num").trim().isEmpty()) return map("result", "请填写姓名和证书编号");
		if (!r.p("zhengshu_type").equals("6") && !r.p("zhengshu_type").equals("7")) return map("result", "认证类型错误");
		Upload f = r.files.get("zhengshu");
		if (f == null || f.bytes().length == 0) return map("result", "请上传证书照片");
		table("learn_attestations").removeIf(a -> r.phone().equals(a.get("phone")));
		table("learn_attestations").add(map("phone", r.phone(), "realname", r.p("realname").trim(), "zhengshu_num", r.p("zhengshu_num").trim(),
				"zhengshu_type", r.p("zhengshu_type"), "photo", f.bytes(), "status", "0"));
		return map("result", "1");
	}
}
