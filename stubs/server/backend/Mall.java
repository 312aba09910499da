// Stand-in backend (see Backend.java), credits mall, addresses, draws and rankings: w.php piaoru, member_info, goods_list,
// credit.php goods (the gift page), shippingaddr_list, add_addr, update_addr, set_morenaddr, del_addr, lipin, binding_info,
// exchange, getsmsinfo, huafei, jiangxiang, post_randkey, choujiang, winninglist, duihuanjilu, integrallogList,
// get_allbang, get_cebang, bangswitch, the ranking rules page rankrule.html, and the receipt centre: xiaopiaobanner,
// get_drugact, act_status, getMyxp, first.php (photo upload), second.php (records the receipt), geterweistat,
// receipt.php (the photo), the activity zone actmore and my favourites collectlist. Data: data/mall.json.
// Credits live on the user records (users table): member_integral = balance, cash = income in yuan, total_integral = earned.
// Exchanges and draws are signed: key = 6 random chars + a digest of the request's parameter string (sig below).
package backend;

import static backend.Backend.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Mall {
	static final int PAGE_SIZE = 5;
	/** Credits per yuan: cash-out and phone recharge price tables of the app. */
	static final Map<Long, Long> CASH = Map.of(10L, 12000L, 50L, 55000L, 100L, 100000L), PHONE = Map.of(10L, 10000L, 30L, 30000L, 50L, 50000L);
	static final long DRAW = 10;
	/** The draw nonce handed out by post_randkey, by phone. */
	static final Map<String, String> NONCE = new HashMap<>();
	static final Random RANDOM = new Random();
	static long seq = 100;

	@SuppressWarnings("unchecked")
	static void routes() {
		Map<String, Object> credits = (Map<String, Object>) object("mall").get("credits");
		for (Map<String, Object> u : table("users")) {
			Map<String, Object> c = credits == null ? null : (Map<String, Object>) credits.get(str(u, "phone"));
			for (String k : new String[] {"member_integral", "cash", "total_integral"}) u.putIfAbsent(k, c == null ? "0" : str(c, k));
		}
		on("w.php:piaoru", Mall::piaoru);
		on("w.php:member_info", Mall::memberInfo);
		on("w.php:goods_list", r -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> g : list("goods")) l.add(map("goods_id", str(g, "id"), "goods_title", str(g, "title"), "goods_credit", str(g, "credit"), "goods_thumbnail", pic(str(g, "pic"))));
			return l;
		});
		on("credit.php:goods", Mall::goodsPage);
		on("w.php:shippingaddr_list", Mall::addresses);
		on("w.php:add_addr", Mall::addAddr);
		on("w.php:update_addr", Mall::updateAddr);
		on("w.php:set_morenaddr", r -> {
			Map<String, Object> a = address(r);
			if (a == null) return map("ok", "0", "msg", "地址不存在");
			for (Map<String, Object> b : mine(list("addresses"), r.phone())) b.put("moren", b == a ? "1" : "0");
			return map("ok", "1");
		});
		on("w.php:del_addr", r -> {
			Map<String, Object> a = address(r);
			if (a == null) return map("ok", "0", "msg", "地址不存在");
			list("addresses").remove(a);
			return map("ok", "1");
		});
		on("w.php:lipin", Mall::lipin);
		on("w.php:binding_info", r -> {
			String b = str(user(r.phone()), "banknum");
			return b.length() > 3 ? map("banknum", b, "pic", Members.bankPic(user(r.phone()))) : map("banknum", "0", "pic", "");
		});
		on("w.php:exchange", Mall::exchange);
		on("w.php:getsmsinfo", r -> {
			String n = r.phone(), c = n.length() == 11 ? str((Map<String, Object>) object("mall").get("carriers"), n.substring(0, 3)) : "";
			return map("source", c.isEmpty() ? "0" : c);
		});
		on("w.php:huafei", Mall::huafei);
		on("w.php:jiangxiang", Mall::prizes);
		on("w.php:post_randkey", r -> {
			if (user(r.phone()) == null) return map("status", "0");
			String k = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			NONCE.put(r.phone(), k);
			return map("key", k);
		});
		on("w.php:choujiang", Mall::draw);
		on("w.php:winninglist", r -> page(r, mine(list("winnings"), r.phone()), w -> map("title", str(w, "title"), "time", str(w, "time"))));
		on("w.php:duihuanjilu", r -> page(r, mine(list("exchanges"), r.phone()), e -> map("operate", str(e, "operate"), "title", str(e, "title"),
				"time", str(e, "time"), "is_deal", str(e, "is_deal"), "pic", pic(str(e, "pic")), "flag", num(e, "flag"))));
		on("w.php:integrallogList", Mall::creditLog);
		on("w.php:get_allbang", Mall::boardNames);
		on("w.php:get_cebang", r -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> g : list("boards")) {
				int i = 0;
				for (Map<String, Object> b : boards(g)) l.add(map("groupid", num(g, "groupid"), "bangid", i++, "name", str(b, "name"), "is_act", num(b, "mark")));
			}
			return map("banginfo", l);
		});
		on("w.php:bangswitch", Mall::ranking);
		on("w.php:xiaopiaobanner", r -> map("banner", list("ticketbanners")));
		on("w.php:get_drugact", Mall::drugs);
		on("w.php:act_status", r -> map("banding", str(user(r.phone()), "banknum").length() > 3 ? 1 : 0));
		on("w.php:getMyxp", Mall::receipts);
		on("first.php", Mall::receiptPhoto);
		on("second.php", Mall::receipt);
		on("w.php:geterweistat", r -> {
			Map<String, Object> t = find("receipts", r.p("receipt_id"));
			return t == null ? map("stat", "0") : map("stat", str(t, "scanned"), "pid", "", "name", "", "avatar", "");
		});
		on("receipt.php", r -> PHOTOS.containsKey(r.p("name")) ? new Reply(200, "image/jpeg", PHOTOS.get(r.p("name")).bytes()) : image(r));
		on("w.php:actmore", Mall::activities);
		on("w.php:collectlist", Mall::favourites);
		on("rankrule.html", r -> Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>榜单规则</title></head><body><h1>榜单规则</h1>"
				+ "<p>学分榜按累计获得的学分排名；小票榜按上传的小票张数排名；邀请榜按邀请的顾客人数排名。每次刷新即时计算。</p></body></html>"));
	}

	/** The activity zone; mark 1 once the member has uploaded num receipts, which opens the items not pinned. */
	@SuppressWarnings("unchecked")
	static Object activities(Req r) {
		Map<String, Object> z = (Map<String, Object>) object("mall").get("activityzone");
		long need = num(z, "num");
		return map("list", z.get("list"), "mark", mine(list("receipts"), r.phone()).size() >= need ? 1 : 0, "num", need);
	}

	/** My favourite articles by page, newest first, with my level (the app gates the articles above it). */
	static Object favourites(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("status", "0");
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) page(r, mine(list("favourites"), r.phone()), f -> {
			for (Map<String, Object> a : table("articles")) {
				if (num(a, "id") != num(f, "article")) continue;
				return map("title", str(a, "title"), "zhiding", "0", "only_pic", "0", "pic", str(a, "pic"), "url", "/wap/contentnew.php?id=" + num(a, "id"),
						"content_level", str(a, "content_level").isEmpty() ? "0" : str(a, "content_level"), "show_time", "1", "time", Home.date(num(a, "start_time")));
			}
			return map("title", "null");
		});
		m.put("member_level", str(u, "member_level"));
		return m;
	}

	// ---- state ----

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String k) {
		return (List<Map<String, Object>>) object("mall").computeIfAbsent(k, x -> new ArrayList<>());
	}

	static List<Map<String, Object>> mine(List<Map<String, Object>> l, String phone) {
		List<Map<String, Object>> m = new ArrayList<>();
		for (Map<String, Object> x : l) if (phone.equals(str(x, "phone")) || phone.equals(str(x, "owner"))) m.add(x);
		return m;
	}

	static Map<String, Object> find(String k, String id) {
		for (Map<String, Object> m : list(k)) if (id.equals(str(m, "id"))) return m;
		return null;
	}

	/** The caller's address named by addr_id, or null. */
	static Map<String, Object> address(Req r) {
		Map<String, Object> a = find("addresses", r.p("addr_id"));
		return a != null && r.phone().equals(str(a, "owner")) ? a : null;
	}

	static String now() {
		return LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** Changes a user's balance (and income by yuan) and logs the change in the credit history. */
	static void credit(Map<String, Object> u, long delta, long yuan, String reason) {
		u.put("member_integral", String.valueOf(num(u, "member_integral") + delta));
		if (delta > 0) u.put("total_integral", String.valueOf(num(u, "total_integral") + delta));
		u.put("cash", String.valueOf(num(u, "cash") + yuan));
		list("creditlog").add(map("phone", str(u, "phone"), "operate", (delta >= 0 ? "+" : "") + delta, "reason", reason, "time", now(), "more", 0));
	}

	static void record(String phone, long cost, String title, String pic, int flag) {
		list("exchanges").add(map("phone", phone, "operate", "-" + cost, "title", title, "time", now(), "is_deal", "0", "pic", pic, "flag", flag));
	}

	/** A page (parameter page, from 1) of a list, newest first, as {totalpage, detail}. */
	static Object page(Req r, List<Map<String, Object>> all, java.util.function.Function<Map<String, Object>, Object> row) {
		int p = (int) Math.max(1, r.l("page", 1)), n = all.size();
		List<Object> d = new ArrayList<>();
		for (int i = n - 1 - (p - 1) * PAGE_SIZE; i >= 0 && i > n - 1 - p * PAGE_SIZE; i--) d.add(row.apply(all.get(i)));
		return map("totalpage", Math.max(1, (n + PAGE_SIZE - 1) / PAGE_SIZE), "detail", d);
	}

	// ---- signature: md5 of the parameter string, 16 of its characters, md5 twice, characters 6..32 ----

	static final int[] PICK = {15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28, 32, 11, 13, 7};

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	static boolean signed(Req r, String s) throws Exception {
		String m = md5(s), k = r.p("key");
		StringBuilder t = new StringBuilder();
		for (int i : PICK) t.append(m.charAt(i - 1));
		return k.length() == 32 && k.substring(6).equals(md5(md5(t.toString())).substring(6));
	}

	// ---- hub ----

	/** flag changes with each new exchange (the red dot on 兑换记录); str is the marquee of the latest exchanges of all users. */
	static Object piaoru(Req r) {
		List<Map<String, Object>> all = list("exchanges");
		StringBuilder s = new StringBuilder();
		for (int i = all.size() - 1; i >= Math.max(0, all.size() - 3); i--) {
			String p = str(all.get(i), "phone");
			s.append(p.length() == 11 ? p.substring(0, 3) + "****" + p.substring(7) : p).append(" 兑换了").append(str(all.get(i), "title")).append("    ");
		}
		return map("flag", String.valueOf(mine(all, r.phone()).size()), "str", s.toString().trim());
	}

	static Object memberInfo(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		return map("cash", str(u, "cash"), "total_integral", str(u, "total_integral"), "member_ranking", String.valueOf(rank(u, "total_integral")),
				"member_integral", str(u, "member_integral"), "member_level", str(u, "member_level"));
	}

	static Object goodsPage(Req r) {
		Map<String, Object> g = find("goods", r.p("goods_id"));
		if (g == null) return null;
		String t = Home.esc(str(g, "title"));
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><img src=\""
				+ pic(str(g, "pic")) + "\" width=\"96\"><p>" + Home.esc(str(g, "body")) + "</p><p>所需学分：" + str(g, "credit") + "</p></body></html>");
	}

	// ---- addresses ----

	/** The caller's addresses, the default first. */
	static Object addresses(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> a : mine(list("addresses"), r.phone())) {
			Map<String, Object> m = map("id", str(a, "id"), "name", str(a, "name"), "phone", str(a, "phone"), "addr", str(a, "addr"),
					"postcode", str(a, "postcode"), "moren", "1".equals(str(a, "moren")) ? "1" : "0");
			if ("1".equals(m.get("moren"))) l.add(0, m);
			else l.add(m);
		}
		return map("detail", l);
	}

	static String missing(Req r) {
		for (String k : new String[] {"name", "phone", "addr", "postcode"}) if (r.p(k).trim().isEmpty()) return k;
		return null;
	}

	static Object addAddr(Req r) {
		if (user(r.phone()) == null || missing(r) != null) return map("result", "0");
		Map<String, Object> a = map("id", String.valueOf(++seq), "owner", r.phone(), "name", r.p("name"), "phone", r.p("phone"), "addr", r.p("addr"),
				"postcode", r.p("postcode"), "moren", mine(list("addresses"), r.phone()).isEmpty() || "1".equals(r.p("moren")) ? "1" : "0");
		if ("1".equals(a.get("moren"))) for (Map<String, Object> b : mine(list("addresses"), r.phone())) b.put("moren", "0");
		list("addresses").add(a);
		return map("result", "1", "addr_id", a.get("id"));
	}

	static Object updateAddr(Req r) {
		Map<String, Object> a = address(r);
		if (a == null || missing(r) != null) return map("result", "0");
		for (String k : new String[] {"name", "phone", "addr", "postcode"}) a.put(k, r.p(k));
		return map("result", "1", "addr_id", a.get("id"));
	}

	// ---- exchanges: each checks the signature and the balance, deducts and records ----

	static Map<String, Object> refuse(String msg) {
		return map("ok", "0", "msg", msg);
	}

	/** A gift sent to one of the caller's addresses; the income grows by credits/100 yuan. */
	static Object lipin(Req r) throws Exception {
		Map<String, Object> u = user(r.phone()), g = find("goods", r.p("goods_id")), a = address(r);
		if (!signed(r, "use_score=" + r.p("use_score") + "&addr_id=" + r.p("addr_id") + "&goods_id=" + r.p("goods_id") + "&goods_title="
				+ r.p("goods_title") + "&member_phone=" + r.phone() + "&version=" + r.p("version"))) return refuse("校验失败");
		if (u == null || g == null) return refuse("礼品不存在");
		if (a == null) return refuse("请选择收货地址");
		long cost = num(g, "credit");
		if (num(u, "member_integral") < cost) return refuse("学分不足");
		credit(u, -cost, cost / 100, "兑换" + str(g, "title"));
		record(r.phone(), cost, str(g, "title"), str(g, "pic"), 2);
		return map("ok", "1", "msg", "兑换成功");
	}

	static Object exchange(Req r) throws Exception {
		Map<String, Object> u = user(r.phone());
		if (!signed(r, "member_phone=" + r.phone() + "&cash=" + r.p("cash") + "&banknum=" + r.p("banknum") + "&use_score=" + r.p("use_score")))
			return refuse("校验失败");
		Long cost = CASH.get(r.l("cash", 0));
		if (u == null || cost == null || cost != r.l("use_score", -1)) return refuse("兑换金额有误");
		if (str(u, "banknum").length() <= 3 || !str(u, "banknum").equals(r.p("banknum"))) return refuse("请先绑定银行卡");
		if (num(u, "member_integral") < cost) return refuse("学分不足");
		credit(u, -cost, r.l("cash", 0), "兑换现金" + r.p("cash") + "元");
		record(r.phone(), cost, "兑换现金" + r.p("cash") + "元", "", 1);
		return map("ok", "1", "msg", "兑换成功");
	}

	static Object huafei(Req r) throws Exception {
		Map<String, Object> u = user(r.phone());
		String n = r.p("inphonenum").trim();
		if (!signed(r, "member_phone=" + r.phone() + "&cash=" + r.p("cash") + "&use_score=" + r.p("use_score") + "&inphonenum=" + r.p("inphonenum")
				+ "&version=" + r.p("version"))) return refuse("校验失败");
		Long cost = PHONE.get(r.l("cash", 0));
		if (u == null || cost == null || cost != r.l("use_score", -1)) return refuse("充值金额有误");
		if (!n.matches("1\\d{10}")) return refuse("请输入正确的手机号");
		if (num(u, "member_integral") < cost) return refuse("学分不足");
		credit(u, -cost, cost / 100, "话费充值" + r.p("cash") + "元");
		record(r.phone(), cost, "话费充值" + r.p("cash") + "元（" + n + "）", "", 3);
		return map("ok", "1", "msg", "充值成功，话费将在24小时内到账");
	}

	// ---- lucky draw ----

	static Object prizes(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> p : list("prizes")) l.add(map("id", num(p, "id"), "name", str(p, "name"), "icon", pic(str(p, "icon")),
				"jiang", Boolean.TRUE.equals(p.get("jiang")), "fen", num(p, "fen")));
		StringBuilder s = new StringBuilder();
		List<Map<String, Object>> w = list("winnings");
		for (int i = w.size() - 1; i >= Math.max(0, w.size() - 3); i--) {
			String p = str(w.get(i), "phone");
			s.append(p.length() == 11 ? p.substring(0, 3) + "****" + p.substring(7) : p).append(" ").append(str(w.get(i), "title")).append("    ");
		}
		return map("jianglist", l, "string", s.toString().trim());
	}

	/** One draw: needs the nonce from post_randkey (used once) and DRAW credits; the prize is picked by weight. */
	static Object draw(Req r) throws Exception {
		Map<String, Object> u = user(r.phone());
		String nonce = NONCE.remove(r.phone());
		if (u == null || nonce == null || !signed(r, "member_phone=" + r.phone() + "&version=" + r.p("version") + "&key=" + nonce))
			return map("status", "0", "msg", "校验失败");
		if (num(u, "member_integral") < DRAW) return map("status", "0", "msg", "学分不足");
		long total = 0;
		for (Map<String, Object> p : list("prizes")) total += num(p, "weight");
		long pick = (long) (RANDOM.nextDouble() * total);
		Map<String, Object> won = null;
		for (Map<String, Object> p : list("prizes")) if (won == null && (pick -= num(p, "weight")) < 0) won = p;
		credit(u, -DRAW, 0, "积分抽奖");
		if (num(won, "fen") > 0) credit(u, num(won, "fen"), 0, "抽中" + str(won, "name"));
		if (Boolean.TRUE.equals(won.get("jiang"))) list("winnings").add(map("phone", r.phone(), "title", "抽中" + str(won, "name"), "time", now()));
		return map("id", num(won, "id"));
	}

	// ---- credit history ----

	static Object creditLog(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) page(r, mine(list("creditlog"), r.phone()),
				c -> map("operate", str(c, "operate"), "reason", str(c, "reason"), "time", str(c, "time"), "more", num(c, "more")));
		long dashang = 0;
		for (Map<String, Object> c : mine(list("creditlog"), r.phone())) if (str(c, "reason").contains("打赏")) dashang += num(c, "operate");
		m.put("score", str(u, "member_integral"));
		m.put("paiming", String.valueOf(rank(u, "total_integral")));
		m.put("dashangscore", String.valueOf(dashang));
		m.put("totalscore", str(u, "total_integral"));
		return m;
	}

	// ---- receipts: first.php takes the photo (multipart uploadedfile), second.php records it for the drug ----

	/** Uploaded receipt photos by file name. */
	static final Map<String, Upload> PHOTOS = new HashMap<>();

	static Object drugs(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> d : list("drugs")) {
			Map<String, Object> m = new java.util.LinkedHashMap<>(d);
			m.put("pic", pic(str(d, "pic")));
			l.add(m);
		}
		return map("drugs", l, "xpnum", mine(list("receipts"), r.phone()).size(), "limitnum", 20, "guizeurl", BASE + "rankrule.html");
	}

	static Object receiptPhoto(Req r) {
		Upload u = r.files.get("uploadedfile");
		if (u == null || u.bytes().length == 0) return "请选择图片";
		PHOTOS.put(u.fileName(), u);
		return "1";
	}

	static Object receipt(Req r) {
		String photo = r.p("photo");
		if (user(r.phone()) == null) return map("status", "用户不存在");
		if (!PHOTOS.containsKey(photo)) return map("status", "图片未上传");
		Map<String, Object> d = null;
		for (Map<String, Object> x : list("drugs")) if (str(x, "drug_id").equals(r.p("drug_ids"))) d = x;
		Map<String, Object> t = map("id", String.valueOf(++seq), "phone", r.phone(), "photo", photo, "drug", d == null ? "" : str(d, "name"),
				"time", now(), "status", "0", "reason", "", "jifen", d == null ? "0" : str(d, "jifen"), "is_act", d == null ? "0" : "1", "scanned", "0");
		list("receipts").add(t);
		String url = BASE + "receipt.php?name=" + photo;
		return map("status", "1", "erwei", d == null ? "" : pic("images/erwei/" + t.get("id") + ".png"), "pic", url, "picthumb", url, "receipt_id", Long.parseLong(str(t, "id")));
	}

	static Object receipts(Req r) {
		List<Map<String, Object>> all = mine(list("receipts"), r.phone());
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) page(r, all, t -> map("status", str(t, "status"), "erwei", "1".equals(str(t, "is_act")) ? pic("images/erwei/" + str(t, "id") + ".png") : "",
				"photo", BASE + "receipt.php?name=" + str(t, "photo") + "&receipthumb=1", "time", str(t, "time"), "reason", str(t, "reason"), "is_act", str(t, "is_act"),
				"jifen", str(t, "jifen"), "check_time", str(t, "check_time")));
		long week = 0, pass = 0;
		String since = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).minusDays(7).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		for (Map<String, Object> t : all) {
			if (str(t, "time").compareTo(since) >= 0) week++;
			if ("1".equals(str(t, "status"))) pass++;
		}
		m.put("totalcount", String.valueOf(all.size()));
		m.put("aweekcount", String.valueOf(week));
		m.put("passcount", String.valueOf(pass));
		return m;
	}

	// ---- rankings: every board ranks the users by one user field ----

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> boards(Map<String, Object> group) {
		return group == null ? new ArrayList<>() : (List<Map<String, Object>>) group.get("boards");
	}

	static Map<String, Object> group(String id) {
		for (Map<String, Object> g : list("boards")) if (str(g, "groupid").equals(id)) return g;
		return null;
	}

	/** 1 + the number of users with a larger value of the field. */
	static int rank(Map<String, Object> u, String field) {
		int n = 1;
		for (Map<String, Object> o : table("users")) if (num(o, field) > num(u, field)) n++;
		return n;
	}

	static Object boardNames(Req r) {
		Map<String, Object> g = group(r.p("groupid").trim());
		if (g == null) g = list("boards").get(0);
		List<Object> names = new ArrayList<>();
		for (Map<String, Object> b : boards(g)) names.add(map("name", str(b, "name")));
		return map("banner", g.getOrDefault("banners", new ArrayList<>()), "banginfo", names);
	}

	static Object ranking(Req r) {
		Map<String, Object> g = group(r.p("groupid").trim()), me = user(r.phone());
		if (g == null) g = list("boards").get(0);
		int i = List.of("first", "second", "third").indexOf(r.p("item"));
		if (i < 0 || i >= boards(g).size()) return map("rank", "", "total", "", "string", "", "fanurl", "", "mark", 0, "uptime", now(), "top", new ArrayList<>(), "url", "");
		Map<String, Object> b = boards(g).get(i);
		String f = str(b, "field");
		List<Map<String, Object>> us = new ArrayList<>(table("users"));
		us.sort((x, y) -> Long.compare(num(y, f), num(x, f)));
		List<Object> top = new ArrayList<>();
		for (Map<String, Object> u : us) top.add(map("name", str(u, "nickname"), "photo", pic(str(u, "photo")), "rightstr", num(u, f) + str(b, "unit"),
				"province", str(u, "store_name").equals("0") ? "" : str(u, "store_name"), "ziji", u == me ? 1 : 0, "score", String.valueOf(Math.max(1, Math.min(5, num(u, "xingxing")))),
				"member_phone", str(u, "phone")));
		return map("rank", me == null ? "" : String.valueOf(rank(me, f)), "total", me == null ? "" : num(me, f) + str(b, "unit"),
				"string", "按" + str(b, "name") + "排名，点击查看规则", "fanurl", BASE + "rankrule.html", "mark", num(b, "mark"), "uptime", now(), "top", top, "url", "");
	}
}
