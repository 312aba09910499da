// Stand-in backend (see Backend.java), members and customers of a clerk's store (map 4): zhyf.php getstoreList,
// member_online, myclient, myclient_search, member_search, check_state, client_info, drug_history, drugremind,
// remind_reset, check_new, create_new, lingka, getcard (the page a member's QR code leads to: claims the card),
// goods (a recommended good's page), invite (help page); w.php gukexiangqing, updateremarkname, updateremark,
// set_sex_age, set_gukephone, get_gukefuyao, set_gukefuyao. Data: data/members.json.
package backend;

import static backend.Backend.*;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Members {
	static final int PAGE_SIZE = 5, HISTORY_PAGE = 3;

	static void routes() {
		on("zhyf.php:getstoreList", Members::stores);
		on("zhyf.php:member_online", r -> page(r, m -> m.get("online") == Boolean.TRUE && str(m, "store_id").equals(str(clerk(r), "store_id"))));
		on("zhyf.php:myclient", r -> page(r, m -> r.phone().equals(str(m, "clerk"))));
		on("zhyf.php:myclient_search", r -> page(r, m -> r.phone().equals(str(m, "clerk")) && matches(m, r.p("searchkey"))));
		on("zhyf.php:member_search", r -> page(r, m -> str(m, "store_id").equals(str(clerk(r), "store_id")) && matches(m, r.p("searchkey"))));
		on("zhyf.php:check_state", Members::checkState);
		on("zhyf.php:client_info", Members::clientInfo);
		on("zhyf.php:drug_history", Members::history);
		on("zhyf.php:drugremind", r -> remind(r, "mcid", "goodsid"));
		on("zhyf.php:remind_reset", r -> setRemind(r, "mcid", "goodsid", true));
		on("w.php:get_gukefuyao", r -> remind(r, "pid", "did"));
		on("w.php:set_gukefuyao", r -> setRemind(r, "pid", "did", false));
		on("zhyf.php:check_new", r -> !r.p("clientphone").matches("1\\d{10}") ? map("state", "0") : phoneTaken(r.p("clientphone"), r.p("mcid")) ? map("state", "2") : map("state", "1"));
		on("zhyf.php:create_new", Members::createNew);
		on("zhyf.php:lingka", Members::lingka);
		on("zhyf.php:getcard", Members::getCard);
		on("zhyf.php:goods", Members::goodsPage);
		on("zhyf.php:invite", r -> Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助</title></head><body>"
				+ "<p>顾客在店内扫描会员码领取会员卡后，即成为您的会员；会员到店时会出现在“我的会员”中。</p></body></html>"));
		on("w.php:gukexiangqing", Members::customer);
		on("w.php:updateremarkname", r -> edit(r, "beizhu", r.p("markname"), "ok", 1L));
		on("w.php:updateremark", r -> edit(r, "remark", r.p("remark"), "ok", "1"));
		on("w.php:set_sex_age", Members::setSexAge);
		on("w.php:set_gukephone", r -> r.p("phone").matches("1\\d{10}") ? edit(r, "mobilephone", r.p("phone"), "state", "1") : map("state", "0"));
	}

	// ---- state ----

	static Map<String, Object> db() {
		return object("members");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String k) {
		return (List<Map<String, Object>>) db().get(k);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> clerk(Req r) {
		return (Map<String, Object>) ((Map<String, Object>) db().get("clerks")).get(r.phone());
	}

	static Map<String, Object> find(String k, String key, String id) {
		for (Map<String, Object> m : list(k)) if (id.equals(str(m, key))) return m;
		return null;
	}

	static Map<String, Object> member(String mcid) {
		return find("members", "mcid", mcid);
	}

	static boolean matches(Map<String, Object> m, String key) {
		return !key.trim().isEmpty() && (str(m, "truename").contains(key.trim()) || str(m, "mobilephone").contains(key.trim()));
	}

	static boolean phoneTaken(String phone, String mcid) {
		Map<String, Object> m = find("members", "mobilephone", phone);
		return m != null && !str(m, "mcid").equals(mcid);
	}

	static int age(Map<String, Object> m) {
		try {
			return Period.between(LocalDate.parse(str(m, "birthday")), LocalDate.now(ZoneId.of("Asia/Shanghai"))).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object> labelIds(Map<String, Object> m) {
		return (List<Object>) m.computeIfAbsent("labels", k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> purchases(Map<String, Object> m) {
		return (List<Map<String, Object>>) m.computeIfAbsent("purchases", k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> reminds(Map<String, Object> m) {
		return (Map<String, Object>) m.computeIfAbsent("reminds", k -> map());
	}

	static String avatar(Map<String, Object> m) {
		return pic(m.containsKey("avatar") ? str(m, "avatar") : "images/member/" + str(m, "mcid") + ".png");
	}

	// ---- lists ----

	/** The clerk's default store (the first store when none) and all stores. */
	static Object stores(Req r) {
		Map<String, Object> s = clerk(r) == null ? null : find("stores", "store_id", str(clerk(r), "store_id"));
		if (s == null) s = list("stores").get(0);
		return map("store_name", str(s, "store_name"), "store_id", str(s, "store_id"), "storeList", list("stores"));
	}

	/** A page of member rows, by nowpage, with the clerk's settings. */
	static Object page(Req r, Predicate<Map<String, Object>> which) {
		Map<String, Object> c = clerk(r);
		if (c == null) return map("state", "3");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> m : list("members")) if (which.test(m)) all.add(m);
		int page = (int) Math.max(1, r.l("nowpage", 1));
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> m : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) detail.add(row(m));
		return map("pagetotal", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE), "totalcount", all.size(), "dianping", num(c, "dianping"),
				"is_zhihui", num(c, "is_zhihui"), "score", str(c, "score"), "detail", detail);
	}

	static Map<String, Object> row(Map<String, Object> m) {
		List<Object> labels = new ArrayList<>();
		for (Object id : labelIds(m)) labels.add(str(find("labels", "label_id", id.toString()), "label"));
		List<Map<String, Object>> p = purchases(m);
		return map("mcid", str(m, "mcid"), "pid", str(m, "mcid"), "tid", p.isEmpty() ? "" : str(m, "mcid") + "-0", "truename", str(m, "truename"),
				"age", String.valueOf(age(m)), "gender", str(m, "gender"), "label", labels, "defaultimg", avatar(m), "service_state", str(m, "service_state"),
				"get_flag", num(m, "get_flag"), "mobilephone", str(m, "mobilephone"), "dianping", num(m, "services_num") > 5 ? 5 : num(m, "services_num"),
				"time", p.isEmpty() ? "" : str(p.get(0), "trade_time").split(" ")[0]);
	}

	/** The clerk starts serving a member in the store: the row turns 服务中 and the service count grows. */
	static Object checkState(Req r) {
		Map<String, Object> m = member(r.p("memberinfo"));
		if (m == null) return map("state", "0");
		if (!"1".equals(str(m, "service_state"))) m.put("services_num", num(m, "services_num") + 1);
		m.put("service_state", "1");
		return map("state", "1");
	}

	// ---- a member's profile and purchases ----

	static Object clientInfo(Req r) {
		Map<String, Object> m = member(r.p("mcid"));
		if (m == null) return map("state", "0");
		List<Object> labels = new ArrayList<>(), welcome = new ArrayList<>(), tuijian = new ArrayList<>();
		for (Object id : labelIds(m)) {
			Map<String, Object> l = find("labels", "label_id", id.toString());
			if (l == null) continue;
			labels.add(map("label_id", str(l, "label_id"), "label", str(l, "label")));
			welcome.add(map("welcome", str(l, "welcome"), "label", str(l, "label"), "label_id", str(l, "label_id")));
			for (Map<String, Object> g : list("goods")) if (str(g, "label_id").equals(str(l, "label_id"))) tuijian.add(good(g));
		}
		return map("mcid", str(m, "mcid"), "address", str(m, "address"), "truename", str(m, "truename"), "birthday", str(m, "birthday"),
				"mobilephone", str(m, "mobilephone"), "age", age(m), "services_num", num(m, "services_num"), "gender", num(m, "gender"),
				"defaultimg", avatar(m), "get_flag", str(m, "get_flag"), "labels", labels, "welcome", welcome, "tuijian", tuijian);
	}

	static Map<String, Object> good(Map<String, Object> g) {
		return map("goodsid", str(g, "goodsid"), "goodsname", str(g, "goodsname"), "default_img", pic("images/goods/" + str(g, "goodsid") + ".png"),
				"label", str(find("labels", "label_id", str(g, "label_id")), "label"), "discount", str(g, "discount"),
				"detailurl", "http://api.pharmacy-app.example/wap/zhyf.php?action=goods&goodsid=" + str(g, "goodsid"));
	}

	static Object goodsPage(Req r) {
		Map<String, Object> g = find("goods", "goodsid", r.p("goodsid"));
		if (g == null) return null;
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Home.esc(str(g, "goodsname")) + "</title></head><body><h1>"
				+ Home.esc(str(g, "goodsname")) + "</h1><p>价格：" + str(g, "price") + "元 " + Home.esc(str(g, "discount")) + "</p></body></html>");
	}

	static double money(Map<String, Object> purchase) {
		double sum = 0;
		for (Object o : (List<?>) purchase.get("items")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> it = (Map<String, Object>) o;
			sum += Double.parseDouble(str(find("goods", "goodsid", str(it, "goodsid")), "price")) * num(it, "num");
		}
		return sum;
	}

	/** Purchases newest first, HISTORY_PAGE a page; is_up: the newest purchase is above the average. */
	@SuppressWarnings("unchecked")
	static Object history(Req r) {
		Map<String, Object> m = member(r.p("mcid"));
		if (m == null) return map("state", "0");
		List<Map<String, Object>> p = purchases(m);
		double total = 0;
		for (Map<String, Object> t : p) total += money(t);
		double avg = p.isEmpty() ? 0 : total / p.size();
		int page = (int) Math.max(1, r.l("nowpage", 1));
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> t : p.subList(Math.min(p.size(), (page - 1) * HISTORY_PAGE), Math.min(p.size(), page * HISTORY_PAGE))) {
			List<Object> buy = new ArrayList<>();
			for (Object o : (List<?>) t.get("items")) {
				Map<String, Object> it = (Map<String, Object>) o, g = find("goods", "goodsid", str(it, "goodsid"));
				String did = "d" + str(m, "mcid") + str(g, "goodsid");
				Map<String, Object> row = good(g);
				row.put("drug_id", did);
				row.put("buy_num", String.valueOf(num(it, "num")));
				row.put("eatstate", reminds(m).containsKey(did) && !((List<?>) reminds(m).get(did)).isEmpty() ? "1" : "0");
				buy.add(row);
			}
			detail.add(map("trade_time", str(t, "trade_time"), "pay_money", String.format("%.2f", money(t)), "buy_list", buy));
		}
		return map("pagetotal", Math.max(1, (p.size() + HISTORY_PAGE - 1) / HISTORY_PAGE), "buy_num", String.valueOf(p.size()),
				"arv_money", String.format("%.2f", avg), "is_up", !p.isEmpty() && money(p.get(0)) > avg ? 1 : 0, "detail", detail);
	}

	static Object remind(Req r, String who, String drug) {
		Map<String, Object> m = member(r.p(who));
		if (m == null) return map("state", "0");
		Object times = reminds(m).get(r.p(drug));
		return map("time", times == null ? new ArrayList<>() : times);
	}

	/** Stores the reminder times "HH:mm,HH:mm" of a member's drug; zhyf drops repeated times. */
	static Object setRemind(Req r, String who, String drug, boolean distinct) {
		Map<String, Object> m = member(r.p(who));
		if (m == null || r.p(drug).isEmpty()) return map("state", "0");
		List<Object> times = new ArrayList<>();
		for (String t : r.p("time").split(",")) {
			if (t.trim().isEmpty()) continue;
			if (!t.trim().matches("([01]?\\d|2[0-3]):[0-5]\\d")) return map("state", "0");
			times.add(t.trim().replaceFirst("^0(\\d:)", "$1"));
		}
		reminds(m).put(r.p(drug), distinct ? new ArrayList<>(new LinkedHashSet<>(times)) : times);
		return map("state", "1");
	}

	// ---- new member, upgrade, card ----

	/** Creates a member (or updates the one named by mcid) of the clerk; the card waits for the QR code to be scanned. */
	static Object createNew(Req r) {
		String phone = r.p("clientphone").trim(), name = r.p("clientname").trim();
		if (clerk(r) == null || name.isEmpty() || !phone.matches("1\\d{10}") || !r.p("clientsex").matches("男|女")) return map("state", "0");
		if (phoneTaken(phone, r.p("mcid"))) return map("state", "2");
		Map<String, Object> m = member(r.p("mcid"));
		if (m == null) {
			long id = 3000;
			for (Map<String, Object> o : list("members")) id = Math.max(id, num(o, "mcid"));
			m = map("mcid", String.valueOf(id + 1), "clerk", r.phone(), "labels", new ArrayList<>(), "get_flag", "0", "services_num", 0L,
					"online", true, "service_state", "0", "purchases", new ArrayList<>());
			list("members").add(m);
		}
		m.put("truename", name);
		m.put("mobilephone", phone);
		m.put("birthday", r.p("clientbirth"));
		m.put("gender", "男".equals(r.p("clientsex")) ? "1" : "2");
		m.put("address", r.p("address"));
		if (!r.p("store_id").isEmpty()) m.put("store_id", r.p("store_id"));
		if (r.files.containsKey("clientavatar")) {
			Community.UPLOADS.put("member" + str(m, "mcid"), r.files.get("clientavatar"));
			m.put("avatar", Community.COMM + "image&id=member" + str(m, "mcid"));
		}
		m.put("erweimaid", "card" + str(m, "mcid"));
		return map("state", "1", "mcid", str(m, "mcid"), "erweimaid", str(m, "erweimaid"), "erweimapic", pic("images/erweima/" + str(m, "erweimaid") + ".png"));
	}

	/** The member's phone opens this page from the QR code: the card is claimed and the member becomes a card member. */
	static Object getCard(Req r) {
		Map<String, Object> m = find("members", "erweimaid", r.p("erweimaid"));
		if (m == null) return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>会员码无效</p></body></html>");
		m.put("get_flag", "1");
		m.put("claimed", true);
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + Home.esc(str(m, "truename")) + "，会员卡领取成功</p></body></html>");
	}

	/** Step 3 polls this: state 1 with the clerk's reward and the card picture once the card is claimed. */
	static Object lingka(Req r) {
		Map<String, Object> m = member(r.p("mcid"));
		if (m == null || m.get("claimed") != Boolean.TRUE) return map("state", "0");
		return map("state", "1", "score", num(db(), "card_score"), "card_number", pic("images/card/" + str(m, "mcid") + ".png"));
	}

	// ---- customer details (w.php; sex 0 女 1 男, age 1 青年 2 中年 3 老年) ----

	@SuppressWarnings("unchecked")
	static Object customer(Req r) {
		Map<String, Object> m = member(r.p("pid"));
		if (m == null) return map("state", "0");
		int a = age(m);
		String age = m.containsKey("agegroup") ? str(m, "agegroup") : a == 0 ? "" : a < 40 ? "1" : a < 60 ? "2" : "3";
		List<Object> list = new ArrayList<>();
		List<Map<String, Object>> p = purchases(m);
		for (int i = 0; i < p.size(); i++) {
			List<Object> drugs = new ArrayList<>();
			for (Object o : (List<?>) p.get(i).get("items")) drugs.add(str(find("goods", "goodsid", str((Map<String, Object>) o, "goodsid")), "goodsname"));
			String tid = str(m, "mcid") + "-" + i;
			list.add(map("tid", tid, "drug_id", "t" + tid, "create_time", str(p.get(i), "trade_time").split(" ")[0], "photo", pic("images/receipthumb/" + tid + ".jpg"), "drug", drugs));
		}
		List<Object> bing = new ArrayList<>();
		for (Object id : labelIds(m)) bing.add(str(find("labels", "label_id", id.toString()), "label"));
		return map("patient", map("beizhu", str(m, "beizhu"), "name", str(m, "truename"), "remark", str(m, "remark"), "avatar", avatar(m),
				"sex", "1".equals(str(m, "gender")) ? "1" : "2".equals(str(m, "gender")) ? "0" : "", "age", age, "phone", str(m, "mobilephone")), "list", list, "bing", bing);
	}

	static Object edit(Req r, String field, String value, String okKey, Object ok) {
		Map<String, Object> m = member(r.p("pid"));
		if (m == null) return map(okKey, ok instanceof Long ? 0L : "0");
		m.put(field, value.trim());
		return map(okKey, ok);
	}

	static Object setSexAge(Req r) {
		Map<String, Object> m = member(r.p("pid"));
		if (m == null || !r.p("sex").matches("[01]?") || !r.p("age").matches("[123]?")) return map("state", "0");
		m.put("gender", r.p("sex").isEmpty() ? "0" : "1".equals(r.p("sex")) ? "1" : "2");
		m.put("agegroup", r.p("age"));
		return map("state", "1");
	}
}
