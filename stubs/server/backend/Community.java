// Stand-in backend (see Backend.java), the community SDK's server: comm.php?action=<call> for each call of the
// community SDK stand-in (stubs/sdk/com/umeng/comm/core/CommunitySDK): profiles, posts, comments, likes, favourites,
// uploaded pictures and unread counts, all kept in memory from data/community.json. The caller is named by the form
// fields uid and custom (the signed-in user's id and custom field). Replies carry err_code (0 = done) and err_msg.
package backend;

import static backend.Backend.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Community {
	static final String COMM = BASE + "comm.php?action=";
	/** Uploaded pictures by id. */
	static final Map<String, Upload> UPLOADS = new HashMap<>();
	/** Ids of new posts, comments and uploads, and the order of events (field n) for the unread counts. */
	static long seq = 10000;

	static void routes() {
		on("comm.php:login", Community::profileUpdate);
		on("comm.php:updateUserProfile", Community::profileUpdate);
		on("comm.php:logout", r -> ok());
		on("comm.php:fetchUserProfile", Community::profile);
		on("comm.php:fetchUserMessageCount", r -> me(r) == null ? noUser() : ok("comment", unread(me(r), received(me(r)), "read_comment")));
		on("comm.php:initCommConfig", r -> me(r) == null ? noUser() : ok("msg_box", map("like", unread(me(r), likesOf(str(me(r), "id")), "read_like"),
				"comment", unread(me(r), received(me(r)), "read_comment"))));
		on("comm.php:fetchFeedWithId", r -> feed(r) == null ? noFeed() : with(ok(), feedJson(feed(r), me(r), true)));
		on("comm.php:fetchFeedsWithIds", Community::feedsWithIds);
		on("comm.php:fetchFeedComments", Community::feedComments);
		on("comm.php:fetchReceivedComments", Community::receivedComments);
		on("comm.php:fetchLikedRecords", Community::likedRecords);
		on("comm.php:postLike", r -> mark(r, "likes", true, "已经赞过"));
		on("comm.php:postUnLike", r -> mark(r, "likes", false, "还没有赞过"));
		on("comm.php:favoriteFeed", r -> mark(r, "favs", true, "已经收藏过"));
		on("comm.php:cancelFavoriteFeed", r -> mark(r, "favs", false, "还没有收藏"));
		on("comm.php:deleteFeed", Community::deleteFeed);
		on("comm.php:deleteComment", Community::deleteComment);
		on("comm.php:postComment", Community::postComment);
		on("comm.php:postFeed", Community::postFeed);
		on("comm.php:forward", Community::forward);
		on("comm.php:uploadImage", Community::upload);
		on("comm.php:image", r -> UPLOADS.containsKey(r.p("id")) ? new Reply(200, UPLOADS.get(r.p("id")).type(), UPLOADS.get(r.p("id")).bytes()) : null);
		on("comm.php:share", r -> feed(r) == null ? null : Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>社区</title></head><body><p>"
				+ Home.esc(str(feedJson(feed(r), null, false), "content")) + "</p></body></html>"));
	}

	// ---- state ----

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String k) {
		return (List<Map<String, Object>>) object("community").computeIfAbsent(k, x -> new ArrayList<>());
	}

	static Map<String, Object> find(String k, String id) {
		for (Map<String, Object> m : list(k)) if (id.equals(str(m, "id"))) return m;
		return null;
	}

	static List<Map<String, Object>> where(String k, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : list(k)) if (p.test(m)) l.add(m);
		return l;
	}

	/** Newest first (rows are appended in time order). */
	static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
		Collections.reverse(l);
		return l;
	}

	/** The caller, made known on first sight (sign-in tells its name and icon). */
	static Map<String, Object> me(Req r) {
		if (r.p("uid").isEmpty()) return null;
		Map<String, Object> u = find("users", r.p("uid"));
		if (u == null) list("users").add(u = map("id", r.p("uid"), "custom", r.p("custom"), "name", r.p("uid"), "icon", ""));
		return u;
	}

	static Map<String, Object> feed(Req r) {
		return find("feeds", r.p("feed_id"));
	}

	static String owner(Map<String, Object> row) {
		return str(find("feeds", str(row, "feed")), "uid");
	}

	static boolean deleted(Map<String, Object> f) {
		return num(f, "status") >= 2;
	}

	/** Comments others left on the user's posts or in reply to the user. */
	static List<Map<String, Object>> received(Map<String, Object> me) {
		String id = str(me, "id");
		return newest(where("comments", c -> !id.equals(str(c, "uid")) && (id.equals(owner(c)) || id.equals(str(c, "reply_uid")))));
	}

	/** Likes others gave the user's posts. */
	static List<Map<String, Object>> likesOf(String uid) {
		return newest(where("likes", l -> uid.equals(owner(l)) && !uid.equals(str(l, "uid"))));
	}

	/** Rows newer than the user's last look (mark field key; a look sets it past every row so far). */
	static long unread(Map<String, Object> me, List<Map<String, Object>> rows, String key) {
		return rows.stream().filter(x -> num(x, "n") >= num(me, key)).count();
	}

	static long anony(String custom) {
		Matcher m = Pattern.compile("\"anony\"\\s*:\\s*(\\d+)").matcher(custom);
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	// ---- replies ----

	static Map<String, Object> ok(Object... kv) {
		return with(map("err_code", 0, "err_msg", ""), map(kv));
	}

	static Map<String, Object> with(Map<String, Object> m, Map<String, Object> more) {
		m.putAll(more);
		return m;
	}

	static Map<String, Object> err(int code, String msg) {
		return map("err_code", code, "err_msg", msg);
	}

	static Map<String, Object> noUser() {
		return err(20001, "请先登录");
	}

	static Map<String, Object> noFeed() {
		return err(20003, "该内容不存在");
	}

	static Map<String, Object> userJson(Map<String, Object> u) {
		return map("id", str(u, "id"), "name", str(u, "name"), "custom", str(u, "custom"), "icon_url", map("240", pic(str(u, "icon"))));
	}

	/** A post as the viewer sees it; a deleted one keeps its frame but loses text and pictures. */
	static Map<String, Object> feedJson(Map<String, Object> f, Map<String, Object> viewer, boolean withOrigin) {
		String id = str(f, "id"), me = str(viewer, "id");
		List<Object> images = new ArrayList<>();
		if (!deleted(f)) for (Object p : (List<?>) f.getOrDefault("images", List.of())) images.add(map("750", pic(p.toString()), "origin", pic(p.toString())));
		Map<String, Object> t = find("topics", str(f, "topic"));
		Map<String, Object> m = map("id", id, "content", deleted(f) ? "" : str(f, "content"), "custom", "{\"anony\":" + num(f, "anony") + "}",
				"status", num(f, "status"), "permission", num(viewer, "permission"), "creator", userJson(find("users", str(f, "uid"))),
				"create_time", str(f, "time"), "topics", t == null ? List.of() : List.of(map("id", str(t, "id"), "name", str(t, "name"))),
				"location", str(f, "location").isEmpty() ? null : map("name", str(f, "location")), "image_urls", images,
				"comments_count", where("comments", c -> id.equals(str(c, "feed"))).size(), "likes_count", where("likes", l -> id.equals(str(l, "feed"))).size(),
				"liked", !where("likes", l -> id.equals(str(l, "feed")) && me.equals(str(l, "uid"))).isEmpty(),
				"has_collected", !where("favs", l -> id.equals(str(l, "feed")) && me.equals(str(l, "uid"))).isEmpty(),
				"share_link", COMM + "share&feed_id=" + id);
		if (withOrigin) {
			Map<String, Object> o = find("feeds", str(f, "origin"));
			m.put("origin_feed", o == null ? null : feedJson(o, viewer, false));
		}
		return m;
	}

	static Map<String, Object> commentJson(Map<String, Object> c, Map<String, Object> viewer, boolean withFeed) {
		Map<String, Object> m = map("id", str(c, "id"), "content", str(c, "content"), "create_time", str(c, "time"),
				"custom", "{\"anony\":" + num(c, "anony") + "}", "creator", userJson(find("users", str(c, "uid"))));
		if (withFeed) m.put("feed", feedJson(find("feeds", str(c, "feed")), viewer, true));
		return m;
	}

	/** Page `page` (from 1) of `count` items; navigator is the next page's URL while items remain. */
	static Map<String, Object> page(Req r, List<Object> items) {
		int count = (int) Math.max(1, r.l("count", 10)), page = (int) Math.max(1, r.l("page", 1));
		int from = Math.min(items.size(), (page - 1) * count), to = Math.min(items.size(), page * count);
		Map<String, Object> m = ok("items", new ArrayList<>(items.subList(from, to)));
		if (to < items.size()) {
			StringBuilder u = new StringBuilder(COMM + r.action());
			for (String k : new String[] {"feed_id", "user_id", "count"}) if (!r.p(k).isEmpty()) u.append('&').append(k).append('=').append(URLEncoder.encode(r.p(k), UTF_8));
			m.put("navigator", u + "&page=" + (page + 1));
		}
		return m;
	}

	// ---- calls ----

	/** Sign-in and profile change: the caller's name and icon, when given. */
	static Object profileUpdate(Req r) {
		Map<String, Object> u = me(r);
		if (u == null) return noUser();
		if (!r.p("name").isEmpty()) u.put("name", r.p("name"));
		if (!r.p("icon").isEmpty()) u.put("icon", r.p("icon"));
		if (!r.p("custom").isEmpty()) u.put("custom", r.p("custom"));
		return with(ok(), userJson(u));
	}

	/** user_id is the community id or the custom field (phone). */
	static Object profile(Req r) {
		for (Map<String, Object> u : list("users")) if (r.p("user_id").equals(str(u, "id")) || r.p("user_id").equals(str(u, "custom"))) return with(ok(), userJson(u));
		return err(20002, "用户不存在");
	}

	/** The posts still there among ids, in the order asked. */
	static Object feedsWithIds(Req r) {
		List<Object> items = new ArrayList<>();
		for (String id : r.p("ids").split(",")) {
			Map<String, Object> f = find("feeds", id.trim());
			if (f != null && !deleted(f)) items.add(feedJson(f, me(r), true));
		}
		return ok("items", items);
	}

	static Object feedComments(Req r) {
		if (feed(r) == null) return noFeed();
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> c : newest(where("comments", c -> r.p("feed_id").equals(str(c, "feed"))))) items.add(commentJson(c, me(r), false));
		return page(r, items);
	}

	/** The first page marks the comments read. */
	static Object receivedComments(Req r) {
		Map<String, Object> me = me(r);
		if (me == null) return noUser();
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> c : received(me)) items.add(commentJson(c, me, true));
		if (r.l("page", 1) == 1) me.put("read_comment", ++seq);
		return page(r, items);
	}

	/** Likes on user_id's posts; the owner's first page marks them read. */
	static Object likedRecords(Req r) {
		Map<String, Object> me = me(r);
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> l : likesOf(r.p("user_id"))) {
			items.add(map("create_time", str(l, "time"), "creator", userJson(find("users", str(l, "uid"))), "feed", feedJson(find("feeds", str(l, "feed")), me, true)));
		}
		if (me != null && str(me, "id").equals(r.p("user_id")) && r.l("page", 1) == 1) me.put("read_like", ++seq);
		return page(r, items);
	}

	/** Adds (on) or removes the caller's like / favourite row of the post. */
	static Object mark(Req r, String table, boolean on, String refusal) {
		Map<String, Object> me = me(r), f = feed(r);
		if (me == null) return noUser();
		if (f == null || deleted(f)) return noFeed();
		List<Map<String, Object>> mine = where(table, x -> str(f, "id").equals(str(x, "feed")) && str(me, "id").equals(str(x, "uid")));
		if (mine.isEmpty() == !on) return err(20004, refusal);
		if (on) list(table).add(map("feed", str(f, "id"), "uid", str(me, "id"), "time", now(), "n", ++seq));
		else list(table).removeAll(mine);
		return ok();
	}

	/** The author or a moderator (permission 100 / 111) may delete a post. */
	static Object deleteFeed(Req r) {
		Map<String, Object> me = me(r), f = feed(r);
		if (me == null) return noUser();
		if (f == null || deleted(f)) return noFeed();
		if (!str(me, "id").equals(str(f, "uid")) && num(me, "permission") < 100) return err(20005, "没有权限");
		f.put("status", 2L);
		return ok();
	}

	/** The commenter, the post's author or a moderator may delete a comment. */
	static Object deleteComment(Req r) {
		Map<String, Object> me = me(r), c = find("comments", r.p("comment_id"));
		if (me == null) return noUser();
		if (c == null || !str(c, "feed").equals(r.p("feed_id"))) return err(20003, "该评论不存在");
		String id = str(me, "id");
		if (!id.equals(str(c, "uid")) && !id.equals(owner(c)) && num(me, "permission") < 100) return err(20005, "没有权限");
		list("comments").remove(c);
		return ok();
	}

	static Object postComment(Req r) {
		Map<String, Object> me = me(r), f = feed(r);
		if (me == null) return noUser();
		if (f == null || deleted(f)) return noFeed();
		if (r.p("text").trim().isEmpty()) return err(20006, "内容不能为空");
		Map<String, Object> c = map("id", String.valueOf(++seq), "feed", str(f, "id"), "uid", str(me, "id"), "anony", anony(r.p("anony")),
				"time", now(), "content", r.p("text"), "reply_uid", r.p("reply_uid"), "reply_comment_id", r.p("reply_comment_id"), "n", seq);
		list("comments").add(c);
		return with(ok(), commentJson(c, me, false));
	}

	static Map<String, Object> newFeed(Map<String, Object> me, String topic, Req r, List<String> images, String origin) {
		Map<String, Object> f = map("id", String.valueOf(++seq), "uid", str(me, "id"), "topic", topic, "anony", anony(r.p("anony")), "time", now(),
				"location", r.p("location_addr"), "content", r.p("text"), "images", images, "origin", origin);
		list("feeds").add(f);
		return f;
	}

	/** A new post in its (first) topic with the pictures uploadImage answered. */
	static Object postFeed(Req r) {
		Map<String, Object> me = me(r), t = find("topics", r.p("topic_ids").split(",")[0].trim());
		if (me == null) return noUser();
		if (t == null) return err(20007, "话题不存在");
		if (r.p("text").trim().isEmpty()) return err(20006, "内容不能为空");
		List<String> images = new ArrayList<>();
		for (String u : r.p("images").split("\n")) if (!u.trim().isEmpty()) images.add(u.trim());
		return with(ok(), feedJson(newFeed(me, str(t, "id"), r, images, ""), me, true));
	}

	/** A post quoting source_id (or the post that one quotes), in its topic. */
	static Object forward(Req r) {
		Map<String, Object> me = me(r), src = find("feeds", r.p("source_id"));
		if (me == null) return noUser();
		if (src == null || deleted(src)) return noFeed();
		Map<String, Object> root = find("feeds", str(src, "origin"));
		return with(ok(), feedJson(newFeed(me, str(src, "topic"), r, new ArrayList<>(), str(root == null ? src : root, "id")), me, true));
	}

	/** The multipart part "image", kept in memory and served as comm.php?action=image&id=<n> on the picture host. */
	static Object upload(Req r) {
		if (me(r) == null) return noUser();
		Upload u = r.files.get("image");
		if (u == null || u.bytes().length == 0) return err(20008, "没有图片");
		String id = String.valueOf(++seq);
		UPLOADS.put(id, u);
		return ok("url", IMG + "comm.php?action=image&id=" + id);
	}
}
