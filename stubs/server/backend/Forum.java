// Stand-in backend (see Backend.java), the app server's side of the community (w.php): the community home
// (new_score, get_shequbanner and its pages shequ_page, huatilist, the topic ranking huati_rank), the post ids of a
// topic (huati_feeds), of my favourites in it (huati_collectfeeds), of a member (personal, with medals) and of a
// search (search_feeds), and reward totals (dashangshu). Posts, favourites and topics are the community server's
// state (Community.java); topic listing, banners, pages and rewards come from data/forum.json. A reward row counts
// for new_score while its n is at or past the member's mark in reward_seen (phone -> n; no mark = all new).
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Forum {
	static final int PAGE_SIZE = 5;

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
		for (Map<String, Object> f : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) {
			l.add(map("feed_id", str(f, "id"), "dashang_scores", rewardsOf(str(f, "id"))));
		}
		return map("page", page, "totalpage", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE), "feeds", l);
	}

	static Object topicFeeds(Req r, Predicate<Map<String, Object>> p) {
		Map<String, Object> t = topic(r.p("topic_id"));
		if (t == null) return map("state", "话题不存在");
		Map<String, Object> m = page(r, feeds(f -> r.p("topic_id").equals(str(f, "topic")) && p.test(f)));
		m.put("topic", topicJson(t));
		return m;
	}

	/** A member's profile, medals and posts (others see only the public ones). */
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
		m.put("medals", List.of(medal("高产作家", Community.where("feeds", f -> id.equals(str(f, "uid")) && !Community.deleted(f)).size(), 10, 50, 100),
				medal("评论家", Community.where("comments", c -> id.equals(str(c, "uid"))).size(), 10, 50, 100),
				medal("社区文豪", got, 100, 200, 500), medal("乐善好施", given, 50, 100, 200),
				medal("点赞圣手", Community.where("likes", l -> id.equals(str(l, "uid"))).size(), 10, 50, 100)));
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
}
