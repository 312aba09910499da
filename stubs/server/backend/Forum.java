// Stand-in backend (see Backend.java), the app server's side of the community (w.php): the community home
// (new_score, get_shequbanner and its pages shequ_page, huatilist, the topic ranking huati_rank), the post ids of a
// topic (huati_feeds), of my favourites in it (huati_collectfeeds), of a member (personal, with medals) and of a
// search (search_feeds), reward totals (dashangshu), a reward of 10 credits to a post's author (dashang, signed with
// the key of post_randkey, credits moved on the user records as the mall does), the rewards received (get_dashanglist,
// whose first page marks them seen) and given (fachu_dashanglist), the system messages (xiaoxi, each opened as the page
// xiaoxi_page, which marks it read) and a receipt's QR code (geterwei, the picture erwei.php). Posts, favourites and
// topics are the community server's state (Community.java); topic listing, banners, pages, rewards and messages come
// from data/forum.json. A reward row counts for new_score while its n is at or past the member's mark in reward_seen
// (phone -> n; no mark = all new).
package backend;

import static backend.Backend.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

final class Forum {
	static final int PAGE_SIZE = 5;
	/** Credits of one reward. */
	static final long REWARD = 10;

	static void routes() {
		on("w.php:new_score", Forum::newScore);
		on("w.php:get_shequbanner", Forum::banners);
		on("w.php:shequ_page", Forum::page);
		on("w.php:huatilist", Forum::topics);
		on("w.php:huati_rank", Forum::rank);
		on("w.php:huati_feeds", r -> topicFeeds(r, f -> true));
		on("w.php:huati_collectfeeds", r -> topicFeeds(r, f -> !Community.where("favs", x -> str(f, "id").equals(str(x, "feed"))
				&& r.phone().equals(str(x, "uid"))).isEmpty()));
		on("w.php:personal", Forum::personal);
		on("w.php:search_feeds", Forum::search);
		on("w.php:dashangshu", Forum::rewardTotals);
		on("w.php:dashang", Forum::reward);
		on("w.php:get_dashanglist", r -> rewards(r, "to", "from"));
		on("w.php:fachu_dashanglist", r -> rewards(r, "from", "from"));
		on("w.php:xiaoxi", Forum::messages);
		on("w.php:xiaoxi_page", Forum::message);
		on("w.php:geterwei", Forum::qrCode);
		on("erwei.php", Forum::qrImage);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String k) {
		return (List<Map<String, Object>>) object("forum").computeIfAbsent(k, x -> new ArrayList<>());
	}

	static long rewardsOf(String feed) {
		return list("rewards").stream().filter(x -> feed.equals(str(x, "feed"))).mapToLong(x -> num(x, "score")).sum();
	}

	/** Points others gave the member since the last look at the reward list. */
	static Object newScore(Req r) {
		if (user(r.phone()) == null) return map("state", "3");
		@SuppressWarnings("unchecked")
		long seen = num((Map<String, Object>) object("forum").get("reward_seen"), r.phone());
		return map("score", String.valueOf(list("rewards").stream().filter(x -> r.phone().equals(str(x, "to")) && num(x, "n") >= seen)
				.mapToLong(x -> num(x, "score")).sum()));
	}

	static Object banners(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> b : list("banners")) {
			l.add(map("pic", str(b, "pic"), "url", BASE + "wap/w.php?action=shequ_page&id=" + str(b, "page"), "content_level", str(b, "content_level")));
		}
		return l;
	}

	static Object page(Req r) {
		for (Map<String, Object> p : list("pages")) {
			if (str(p, "id").equals(r.p("id"))) return html(str(p, "title"), "<h3>" + Home.esc(str(p, "title")) + "</h3>" + str(p, "body"));
		}
		return null;
	}

	static Reply html(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ Home.esc(title) + "</title></head><body>" + body + "</body></html>");
	}

	/** The listing of a community topic, as the home list and a topic page read it. */
	static Map<String, Object> topicJson(Map<String, Object> t) {
		String id = str(t, "topic_id");
		return map("topic_id", id, "title", str(Community.find("topics", id), "name"), "subtitle", str(t, "subtitle"), "icon", str(t, "icon"),
				"back_pic", str(t, "back_pic"), "niming", str(t, "niming"),
				"ranking_url", Boolean.TRUE.equals(t.get("ranking")) ? BASE + "wap/w.php?action=huati_rank&topic_id=" + id : "");
	}

	static Map<String, Object> topic(String id) {
		for (Map<String, Object> t : list("topics")) if (id.equals(str(t, "topic_id"))) return t;
		return null;
	}

	static Object topics(Req r) {
		List<Object> normal = new ArrayList<>(), channel = new ArrayList<>();
		for (Map<String, Object> t : list("topics")) (Boolean.TRUE.equals(t.get("channel")) ? channel : normal).add(topicJson(t));
		return map("normal_topics", normal, "channel_topics", channel);
	}

	/** Members by the number of their public posts in the topic. */
	static Object rank(Req r) {
		Map<String, Object> t = topic(r.p("topic_id"));
		if (t == null) return null;
		StringBuilder b = new StringBuilder("<h3>" + Home.esc(str(topicJson(t), "title")) + " 发帖排行</h3><ol>");
		List<Map<String, Object>> users = new ArrayList<>(Community.list("users"));
		users.sort(Comparator.comparingLong(u -> -postsIn(u, r.p("topic_id"))));
		for (Map<String, Object> u : users) if (postsIn(u, r.p("topic_id")) > 0) b.append("<li>").append(Home.esc(str(u, "name"))).append(" ").append(postsIn(u, r.p("topic_id"))).append("帖</li>");
		return html("排行榜", b + "</ol>");
	}

	static long postsIn(Map<String, Object> u, String topic) {
		return Community.where("feeds", f -> str(u, "id").equals(str(f, "uid")) && topic.equals(str(f, "topic")) && !Community.deleted(f) && num(f, "anony") == 0).size();
	}

	/** The posts still there that pass p, newest first. */
	static List<Map<String, Object>> feeds(Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> l = Community.where("feeds", f -> !Community.deleted(f) && p.test(f));
		l.sort(Comparator.comparing((Map<String, Object> f) -> str(f, "time")).reversed());
		return l;
	}

	/** Page `page` (from 1) of the posts: {page, totalpage, feeds:[{feed_id, dashang_scores}]}. */
	static Map<String, Object> page(Req r, List<Map<String, Object>> all) {
		int page = (int) Math.max(1, r.l("page", 1));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> f : slice(all, page, PAGE_SIZE)) {
			l.add(map("feed_id", str(f, "id"), "dashang_scores", rewardsOf(str(f, "id"))));
		}
		return map("page", page, "totalpage", pages(all, PAGE_SIZE), "feeds", l);
	}

	static Object topicFeeds(Req r, Predicate<Map<String, Object>> p) {
		Map<String, Object> t = topic(r.p("topic_id"));
		if (t == null) return map("state", "话题不存在");
		Map<String, Object> m = page(r, feeds(f -> r.p("topic_id").equals(str(f, "topic")) && p.test(f)));
		m.put("topic", topicJson(t));
		return m;
	}

	/** A member's profile, medals (the exam medals won with their pictures) and posts (others see only the public ones). */
	static Object personal(Req r) {
		String id = r.p("target_phone").trim();
		Map<String, Object> u = Community.find("users", id);
		if (u == null) return map("state", "用户不存在");
		List<Map<String, Object>> posts = feeds(f -> id.equals(str(f, "uid")) && (id.equals(r.phone()) || num(f, "anony") == 0));
		String province = "";
		for (Map<String, Object> f : posts) if (province.isEmpty()) province = str(f, "location");
		Map<String, Object> m = page(r, posts);
		m.put("nickname", str(u, "name"));
		m.put("photo", pic(str(u, "icon")));
		m.put("province", province);
		long given = list("rewards").stream().filter(x -> id.equals(str(x, "from"))).mapToLong(x -> num(x, "score")).sum();
		long got = list("rewards").stream().filter(x -> id.equals(str(x, "to"))).mapToLong(x -> num(x, "score")).sum();
		List<Object> medals = new ArrayList<>(List.of(medal("高产作家", Community.where("feeds", f -> id.equals(str(f, "uid")) && !Community.deleted(f)).size(), 10, 50, 100),
				medal("评论家", Community.where("comments", c -> id.equals(str(c, "uid"))).size(), 10, 50, 100),
				medal("社区文豪", got, 100, 200, 500), medal("乐善好施", given, 50, 100, 200),
				medal("点赞圣手", Community.where("likes", l -> id.equals(str(l, "uid"))).size(), 10, 50, 100)));
		medals.addAll(Learn.examMedals(id));
		m.put("medals", medals);
		return m;
	}

	/** rank = how many of the thresholds num has reached. */
	static Map<String, Object> medal(String title, long num, long... levels) {
		int rank = 0;
		for (long l : levels) if (num >= l) rank++;
		return map("title", title, "rank", rank, "num", num, "pic", "", "tanpic", "");
	}

	/** Posts in the given topics whose text holds the keyword. */
	static Object search(Req r) {
		String k = r.p("keyword").trim();
		if (k.isEmpty()) return map("state", "请输入关键字");
		List<String> topics = List.of(r.p("topic_ids").split(","));
		return page(r, feeds(f -> (r.p("topic_ids").isEmpty() || topics.contains(str(f, "topic"))) && str(f, "content").contains(k)));
	}

	/** The reward total of each post in feeds (ids split by commas). */
	static Object rewardTotals(Req r) {
		List<Object> l = new ArrayList<>();
		for (String id : r.p("feeds").split(",")) l.add(rewardsOf(id.trim()));
		return map("dashang_scores", l);
	}

	/** 10 credits from the caller to the post's author (target_member_phone), signed over the key post_randkey gave out. */
	static Object reward(Req r) throws Exception {
		Map<String, Object> u = user(r.phone()), f = Community.find("feeds", r.p("feed_id")), to = user(r.p("target_member_phone").trim());
		String nonce = Mall.NONCE.remove(r.phone());
		if (u == null || nonce == null || !Mall.signed(r, "member_phone=" + r.phone() + "&version=" + r.p("version") + "&feed_id=" + r.p("feed_id")
				+ "&target_member_phone=" + r.p("target_member_phone") + "&key=" + nonce)) return map("status", "校验失败");
		if (f == null || Community.deleted(f)) return map("status", "该文章已被作者删除");
		if (to == null || !str(to, "phone").equals(str(Community.find("users", str(f, "uid")), "custom"))) return map("status", "打赏对象有误");
		if (u == to) return map("status", "不能打赏自己");
		if (num(u, "member_integral") < REWARD) return map("status", "学分不足");
		Mall.credit(u, -REWARD, 0, "社区打赏");
		Mall.credit(to, REWARD, 0, "帖子获得打赏");
		list("rewards").add(map("feed", str(f, "id"), "from", r.phone(), "to", str(to, "phone"), "score", REWARD, "time", Community.now(), "n", ++Community.seq));
		return map("status", "1", "score", str(u, "member_integral"));
	}

	/** Page `page` of the rewards whose field mine is the caller, newest first, each with the member of field who; page 1 of those received marks them seen. */
	@SuppressWarnings("unchecked")
	static Object rewards(Req r, String mine, String who) {
		if (user(r.phone()) == null) return map("state", "3");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> x : list("rewards")) if (r.phone().equals(str(x, mine))) all.add(0, x);
		int page = (int) Math.max(1, r.l("page", 1));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> x : slice(all, page, PAGE_SIZE)) {
			String phone = str(x, who);
			Map<String, Object> c = Community.find("users", phone), u = user(phone);
			String name = c != null ? str(c, "name") : u != null ? str(u, "nickname") : "";
			l.add(map("feed_id", str(x, "feed"), "memberpic", c != null ? str(c, "icon") : str(u, "photo"), "create_time", str(x, "time"), "score", str(x, "score"),
					"member_phone", phone, "member_nickname", name.isEmpty() ? "null" : name));
		}
		if (mine.equals("to") && page == 1) ((Map<String, Object>) object("forum").computeIfAbsent("reward_seen", k -> new java.util.LinkedHashMap<>())).put(r.phone(), ++Community.seq);
		return map("totalpage", pages(all, PAGE_SIZE), "feeds", l);
	}

	/** The messages to the caller or to all (to ""), newest first; read "1" = not opened yet. */
	static Object messages(Req r) {
		if (user(r.phone()) == null) return map("state", "3");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> m : list("messages")) if (str(m, "to").isEmpty() || r.phone().equals(str(m, "to"))) all.add(0, m);
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> m : slice(all, r.l("page", 1), PAGE_SIZE)) {
			l.add(map("member_id", str(m, "to"), "title", str(m, "title"), "url", BASE + "wap/w.php?action=xiaoxi_page&id=" + str(m, "id") + "&member_phone=" + r.phone(),
					"read", readBy(m).contains(r.phone()) ? "0" : "1", "pic", str(m, "pic"), "ctime", str(m, "time")));
		}
		return map("totalpage", pages(all, PAGE_SIZE), "detail", l);
	}

	@SuppressWarnings("unchecked")
	static List<Object> readBy(Map<String, Object> m) {
		return (List<Object>) m.computeIfAbsent("read_by", k -> new ArrayList<>());
	}

	static Object message(Req r) {
		for (Map<String, Object> m : list("messages")) {
			if (!str(m, "id").equals(r.p("id")) || !(str(m, "to").isEmpty() || r.phone().equals(str(m, "to")))) continue;
			if (user(r.phone()) != null && !readBy(m).contains(r.phone())) readBy(m).add(r.phone());
			return html(str(m, "title"), "<h3>" + Home.esc(str(m, "title")) + "</h3><p>" + Home.esc(str(m, "time")) + "</p>" + str(m, "body"));
		}
		return null;
	}

	/** The QR picture of a receipt of the mall's receipt centre, named by its erwei (the address ending in <id>.png). */
	static Object qrCode(Req r) {
		String id = r.p("erwei").replaceAll(".*/", "").replaceAll("\\.png$", "");
		if (Mall.find("receipts", id) == null) return map("status", "二维码不存在");
		return map("erwei", BASE + "wap/erwei.php?id=" + id);
	}

	static Object qrImage(Req r) throws Exception {
		if (Mall.find("receipts", r.p("id")) == null) return null;
		BitMatrix b = new QRCodeWriter().encode("receipt:" + r.p("id"), BarcodeFormat.QR_CODE, 160, 160);
		System.setProperty("java.awt.headless", "true");
		BufferedImage im = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) im.setRGB(x, y, b.get(x, y) ? 0 : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}
}
