// Stand-in backend (see Backend.java), members and customers of a clerk's store: zhyf.php getstoreList,
// member_online, myclient, myclient_search, member_search, check_state, client_info, drug_history, drugremind,
// remind_reset, check_new, create_new, lingka, getcard (the page a member's QR code leads to: claims the card),
// goods (a recommended good's page), invite (help page); w.php gukexiangqing, updateremarkname, updateremark,
// set_sex_age, set_gukephone, get_gukefuyao, set_gukefuyao. The clerk's own bank card, invites, clerks and counter groups:
// w.php binding_info_read, newwap.php binding_savenew, w.php saveBankInfo, bankNameList, the agreement page xy.html;
// w.php getcode, the invitation page invitation/index.php, get_dianyuan, get_moredianyuan, nomalgui, savegui, changenick.
// The bound card lives on the user record (banknum, bank_id, bank_realname, bank_idnum, binding_id), which Mall's
// binding_info and exchange read too. Data: data/members.json.
package backend;

import static backend.Backend.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Members {
	static final int PAGE_SIZE = 5, HISTORY_PAGE = 3;

	@SuppressWarnings("unchecked")
	static void routes() {
		Map<String, Object> cards = (Map<String, Object>) db().get("cards");
		for (Map<String, Object> u : table("users")) {
			Object card = cards == null ? null : cards.get(str(u, "phone"));
			if (card instanceof Map) ((Map<String, Object>) card).forEach(u::putIfAbsent);
		}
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
		on("w.php:binding_info_read", r -> user(r.phone()) == null || !Mall.signed(r, "member_phone=" + r.phone()) ? map("state", "0")
				: map("binding_id", bindingId(user(r.phone())), "banknum", str(user(r.phone()), "banknum"), "name", str(user(r.phone()), "bank_realname"),
						"idnum", str(user(r.phone()), "bank_idnum"), "bankname", str(user(r.phone()), "bank_id")));
		on("newwap.php:binding_savenew", Members::bindCard);
		on("w.php:saveBankInfo", r -> {
			if (user(r.phone()) == null) return map("state", "0");
			((Map<String, Object>) db().computeIfAbsent("bankinfo", k -> map())).put(r.phone(), map("name", r.p("member_name"), "idcard", r.p("member_idcard"),
					"number", r.p("bank_number"), "bank", r.p("bank_name")));
			return map("state", "1");
		});
		on("w.php:bankNameList", r -> {
			List<Object> names = new ArrayList<>();
			for (Map<String, Object> b : list("banks")) names.add(str(b, "name"));
			return names;
		});
		on("xy.html", r -> Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>绑定协议</title></head><body><h1>绑定银行卡协议</h1>"
				+ "<p>学分兑换的现金将转入您绑定的本人银行卡。请填写本人真实姓名、身份证号和银行卡号；同一张银行卡、同一身份证号只能绑定一个账号。</p></body></html>"));
		on("w.php:getcode", r -> user(r.phone()) == null ? map("state", "3") : map("invitecode", inviteCode(user(r.phone())), "money", str(db(), "invite_money")));
		on("index.php", Members::invitation);
		on("w.php:get_dianyuan", Members::clerkInfo);
		on("w.php:get_moredianyuan", Members::clerks);
		on("w.php:nomalgui", r -> map("detail", list("counters")));
		on("w.php:savegui", Members::saveGroups);
		on("w.php:changenick", r -> {
			String nick = r.p("member_nickname").trim();
			if (user(r.phone()) == null || nick.length() < 2 || nick.length() > 20) return "0";
			user(r.phone()).put("name", nick);
			return "1";
		});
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
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> m : slice(all, r.l("nowpage", 1), PAGE_SIZE)) detail.add(row(m));
		return map("pagetotal", pages(all, PAGE_SIZE), "totalcount", all.size(), "dianping", num(c, "dianping"),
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
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> t : slice(p, r.l("nowpage", 1), HISTORY_PAGE)) {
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
		return map("pagetotal", pages(p, HISTORY_PAGE), "buy_num", String.valueOf(p.size()),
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

	// ---- the clerk's bank card (one per user, on the user record) ----

	static String bindingId(Map<String, Object> u) {
		return str(u, "binding_id").isEmpty() ? "0" : str(u, "binding_id");
	}

	/** Binds or changes the card: signed; code 1 ok, 2 the card is another user's, 3 the ID number is another user's. */
	static Object bindCard(Req r) throws Exception {
		Map<String, Object> u = user(r.phone());
		String name = r.p("name").trim(), id = r.p("idnum").trim().toUpperCase(), num = r.p("banknum").trim();
		if (u == null || !Mall.signed(r, "member_phone=" + r.phone() + "&binding_id=" + r.p("binding_id") + "&bankname=" + r.p("bankname")
				+ "&banknum=" + r.p("banknum") + "&name=" + r.p("name") + "&idnum=" + r.p("idnum"))) return map("code", "0", "msg", "校验失败");
		if (!r.p("binding_id").equals(bindingId(u))) return map("code", "0", "msg", "绑定信息已变更，请重新进入");
		if (name.isEmpty()) return map("code", "0", "msg", "请填写真实姓名");
		if (!id.matches("\\d{17}[\\dX]")) return map("code", "0", "msg", "身份证号有误");
		if (!num.matches("\\d{16,19}")) return map("code", "0", "msg", "银行卡号有误");
		if (!r.p("bankname").isEmpty() && find("banks", "id", r.p("bankname")) == null) return map("code", "0", "msg", "不支持该银行");
		for (Map<String, Object> o : table("users")) {
			if (o == u) continue;
			if (num.equals(str(o, "banknum"))) return map("code", "2", "msg", "同一张银行卡只允许绑定一次");
			if (id.equals(str(o, "bank_idnum"))) return map("code", "3", "msg", "同一身份证号不允许进行多账号绑定");
		}
		if ("0".equals(bindingId(u))) {
			long next = 0;
			for (Map<String, Object> o : table("users")) next = Math.max(next, num(o, "binding_id"));
			u.put("binding_id", String.valueOf(next + 1));
		}
		u.put("banknum", num);
		u.put("bank_id", r.p("bankname"));
		u.put("bank_realname", name);
		u.put("bank_idnum", id);
		return map("code", "1", "msg", "绑定成功");
	}

	/** The bound card's picture under the app's assets bank/: by its bank id, else its number's prefix, else the bank named in saveBankInfo. */
	@SuppressWarnings("unchecked")
	static String bankPic(Map<String, Object> u) {
		String num = str(u, "banknum");
		Map<String, Object> b = find("banks", "id", str(u, "bank_id"));
		for (Map<String, Object> o : list("banks")) if (b == null && !str(o, "cardhead").isEmpty() && num.startsWith(str(o, "cardhead")) && num.length() == num(o, "lenth")) b = o;
		Map<String, Object> saved = (Map<String, Object>) ((Map<String, Object>) db().getOrDefault("bankinfo", map())).get(str(u, "phone"));
		if (b == null && saved != null && num.equals(str(saved, "number"))) b = find("banks", "name", str(saved, "bank"));
		return b == null ? "" : str(b, "code") + "_1.jpg";
	}

	// ---- invites and my clerks ----

	/** The user's invite code, made once. */
	static String inviteCode(Map<String, Object> u) {
		if (str(u, "invitecode").isEmpty()) u.put("invitecode", "YX" + Long.toString(Math.abs(str(u, "phone").hashCode()) % 1679616 + 46656, 36).toUpperCase());
		return str(u, "invitecode");
	}

	/** The page the shared invitation link opens: who invites, and the code to enter when registering. */
	static Object invitation(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return null;
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请</title></head><body><h1>" + Home.esc(str(u, "name").isEmpty() ? str(u, "nickname") : str(u, "name"))
				+ " 邀请您加入</h1><p>安装后注册时输入邀请码 <b>" + inviteCode(u) + "</b></p></body></html>");
	}

	/** The clerks the user invited, the most recent login first; days from a registered clerk's last login, else the seeded days. */
	static List<Map<String, Object>> invited(String phone) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : list("subclerks")) {
			if (!phone.equals(str(c, "inviter"))) continue;
			Map<String, Object> u = user(str(c, "phone"));
			long days = u != null && u.get("last_login") != null ? (System.currentTimeMillis() / 1000 - num(u, "last_login")) / 86400 : num(c, "days");
			l.add(map("act", days <= 7 ? 1 : 0, "name", u == null ? str(c, "name") : str(u, "name"), "member_phone", str(c, "phone"),
					"member_level", u == null ? str(c, "member_level") : str(u, "member_level"),
					"store_name", u == null ? str(c, "store_name") : "0".equals(str(u, "store_name")) ? "" : str(u, "store_name"),
					"member_last_time", days));
		}
		l.sort(Comparator.comparingLong(m -> (Long) m.get("member_last_time")));
		return l;
	}

	static Object clerkInfo(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		int act = 0;
		for (Map<String, Object> c : invited(r.phone())) act += (Integer) c.get("act");
		return map("member_level", str(u, "member_level"), "num", invited(r.phone()).size(), "actnum", act);
	}

	static Object clerks(Req r) {
		if (user(r.phone()) == null) return map("state", "3");
		List<Map<String, Object>> all = invited(r.phone());
		return map("totalpage", pages(all, PAGE_SIZE), "detail", slice(all, r.l("page", 1), PAGE_SIZE));
	}

	// ---- counter groups ----

	/** Stores the user's counter groups, each counter_unit[] of the body in order: at most 8 names of 1 to 10 characters. */
	@SuppressWarnings("unchecked")
	static Object saveGroups(Req r) {
		if (user(r.phone()) == null) return map("state", "3");
		List<Object> names = new ArrayList<>();
		for (String kv : new String(r.body, UTF_8).split("&")) {
			if (!kv.startsWith("counter_unit%5B%5D=") && !kv.startsWith("counter_unit[]=")) continue;
			String n = URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8).trim();
			if (n.isEmpty() || n.length() > 10) return map("state", "0");
			if (!names.contains(n)) names.add(n);
		}
		if (names.size() > 8) return map("state", "0");
		((Map<String, Object>) db().computeIfAbsent("groups", k -> map())).put(r.phone(), names);
		return map("state", "1");
	}
}
