// Stand-in backend (see Backend.java), the PK quiz duel's HTTP side: pk.php getMemberinfo (the player's PK profile:
// exp and level per question bank and in total), join (a connected PK client asks backend.PkGame for an opponent)
// and getPkinfo (the game's opponent and its five questions). Data: data/pk.json.
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Pk {
	static void routes() {
		on("pk.php:getMemberinfo", Pk::memberInfo);
		on("pk.php:join", Pk::join);
		on("pk.php:getPkinfo", Pk::pkInfo);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) object("pk").get(key);
	}

	/** The PK record of a known user, made at 0 exp on first use; null for an unknown phone. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> player(String phone) {
		if (user(phone) == null) return null;
		for (Map<String, Object> p : list("players")) if (phone.equals(p.get("phone"))) return p;
		long id = 1000;
		for (Map<String, Object> p : list("players")) id = Math.max(id, num(p, "member_id"));
		Map<String, Object> p = map("phone", phone, "member_id", String.valueOf(id + 1), "city", "", "total_exp", "0", "tiku", map());
		list("players").add(p);
		return p;
	}

	static long exp(Map<String, Object> player, String bank) {
		@SuppressWarnings("unchecked")
		Map<String, Object> tiku = (Map<String, Object>) player.get("tiku");
		return num(tiku, bank);
	}

	/** Adds exp to a bank, or to the total for bank null. */
	@SuppressWarnings("unchecked")
	static void addExp(Map<String, Object> player, String bank, long exp) {
		if (bank == null) player.put("total_exp", String.valueOf(num(player, "total_exp") + exp));
		else ((Map<String, Object>) player.get("tiku")).put(bank, String.valueOf(exp(player, bank) + exp));
	}

	/** The level the app shows for an exp (Utils.GetCalculateLevel − 1): level n needs n × 10000 more exp than n − 1. */
	static String level(long exp) {
		int l = 1;
		while (exp - l * 10000L > 0) exp -= l++ * 10000L;
		return String.valueOf(l - 1);
	}

	/** The tiku2 bank ids of a tiku1 bank. */
	@SuppressWarnings("unchecked")
	static List<String> subBanks(String tiku1) {
		List<String> banks = new ArrayList<>();
		for (Map<String, Object> b : list("banks")) {
			if (tiku1.equals(b.get("tiku1_id"))) for (Map<String, Object> d : (List<Map<String, Object>>) b.get("detail")) banks.add(str(d, "tiku2_id"));
		}
		return banks;
	}

	/** The questions of a tiku2 bank, or of all tiku2 banks of the tiku1 when tiku2 is not one of them (e.g. "0"). */
	static List<Map<String, Object>> questions(String tiku1, String tiku2) {
		List<String> banks = subBanks(tiku1).contains(tiku2) ? List.of(tiku2) : subBanks(tiku1);
		List<Map<String, Object>> qs = new ArrayList<>();
		for (Map<String, Object> q : list("questions")) if (banks.contains(str(q, "tiku2_id"))) qs.add(q);
		return qs;
	}

	/** {name, city, photo, total_level, total_exp, level_detail:[{tiku1_*, detail:[{tiku2_*}]}], member_id}, numbers as strings. */
	@SuppressWarnings("unchecked")
	static Object memberInfo(Req r) {
		Map<String, Object> p = player(r.phone()), u = user(r.phone());
		if (p == null) return map("result", "0");
		List<Object> levels = new ArrayList<>();
		for (Map<String, Object> b : list("banks")) {
			List<Object> detail = new ArrayList<>();
			for (Map<String, Object> d : (List<Map<String, Object>>) b.get("detail")) {
				long e = exp(p, str(d, "tiku2_id"));
				detail.add(map("tiku2_id", str(d, "tiku2_id"), "tiku2_name", str(d, "tiku2_name"), "tiku2_exp", String.valueOf(e), "tiku2_level", level(e)));
			}
			long e = exp(p, str(b, "tiku1_id"));
			levels.add(map("tiku1_id", str(b, "tiku1_id"), "tiku1_name", str(b, "tiku1_name"), "tiku1_exp", String.valueOf(e), "tiku1_level", level(e),
					"detail", detail));
		}
		return map("member_id", str(p, "member_id"), "name", str(u, "nickname"), "city", str(p, "city"), "photo", str(u, "photo"),
				"total_level", level(num(p, "total_exp")), "total_exp", str(p, "total_exp"), "level_detail", levels);
	}

	/** POST client_id, question_id, questiontwo_id: the game server pairs that connection; its outcome comes over the socket. */
	static Object join(Req r) {
		Map<String, Object> p = player(r.phone());
		if (p == null || !PkGame.join(r.p("client_id"), p, r.p("question_id"), r.p("questiontwo_id"))) return map("result", "0");
		return map("result", "1");
	}

	/** {pk_id, target:{member_id, name, photo, total_level, city}, detail:[5 × {test_id, test_title, test_url, answer:{answer1..4, right_answer}}]} */
	static Object pkInfo(Req r) {
		PkGame.Game g = PkGame.game(r.p("client_id"));
		if (g == null) return map("result", "0");
		Map<String, Object> o = g.opponent;
		List<Object> detail = new ArrayList<>();
		for (Map<String, Object> q : g.questions) {
			detail.add(map("test_id", str(q, "test_id"), "test_title", str(q, "test_title"), "test_url", pic(str(q, "test_url")),
					"answer", map("answer1", str(q, "answer1"), "answer2", str(q, "answer2"), "answer3", str(q, "answer3"),
							"answer4", str(q, "answer4"), "right_answer", str(q, "right_answer"))));
		}
		return map("pk_id", g.id, "target", map("member_id", str(o, "member_id"), "name", str(o, "name"), "photo", str(o, "photo"),
				"total_level", str(o, "total_level"), "city", str(o, "city")), "detail", detail);
	}
}
