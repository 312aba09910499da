// Stand-in for the PK game server, a game's server that can't be reached: a plain WebSocket server (Java-WebSocket) on
// server.address port 8585, where MyWebSocket connects (-Dpk.server). It greets each connection with
// {"type":"connect","client_id"}; pk.php join (backend.Pk) pairs that client with the stand-in opponent waiting in the
// chosen question bank (data/pk.json opponents) and sends {"type":"begin"}, or {"type":"error","msg"} when the bank
// has too few questions. Each packet "data-<me>-<pk_id>-<target>-<test_id>-<n>-<answer>-<1|0|>-<seconds left>" goes
// to the other side: the stand-in opponent answers question n with its own right or wrong option and time (when the
// player's time ran out, its time has run out too), and its packet comes back as {"type":"process", quesion_id,
// quesion_num, answer, result, time}, time in seconds used, which PKActivity scores as (10 − time) × 10 + 100, the gain
// the opponent's own screen gives it. An opponent that drops out sends {"type":"close","msg"}. After question 5 it
// sends {"type":"result"} and adds the player's exp (win 600, tie 300, loss 0, plus the score) to both banks and the
// total, as YaoPKEndActivity shows it.
package backend;

import static backend.Backend.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class PkGame extends WebSocketServer {
	/** A game: the player's connection, the opponent, the questions, the questions answered so far and both scores. */
	static final class Game {
		String id, bank1, bank2;
		WebSocket player;
		Map<String, Object> me, opponent;
		List<Map<String, Object>> questions;
		int round, myScore, targetScore;
	}

	private static final Map<String, WebSocket> CLIENTS = new HashMap<>();
	private static final Map<String, Game> GAMES = new HashMap<>();
	private static int clients, games;

	private PkGame(InetSocketAddress at) {
		super(at);
	}

	static void listen() throws Exception {
		PkGame s = new PkGame(new InetSocketAddress(InetAddress.getByName(System.getProperty("server.address", "127.0.0.1")), 8585));
		s.setReuseAddr(true);
		s.setDaemon(true);
		s.start();
	}

	static Game game(String client) {
		return GAMES.get(client);
	}

	/** Pairs a connected client with an opponent and starts the game; false for an unknown client. */
	static boolean join(String client, Map<String, Object> me, String bank1, String bank2) {
		WebSocket c = CLIENTS.get(client);
		if (c == null) return false;
		List<Map<String, Object>> qs = Pk.questions(bank1, bank2);
		if (qs.size() < 5) {
			send(c, map("type", "error", "msg", "该题库题目不足，换个题库试试"));
			return true;
		}
		Game g = new Game();
		g.id = String.valueOf(++games);
		g.player = c;
		g.me = me;
		g.bank1 = bank1;
		g.bank2 = Pk.subBanks(bank1).contains(bank2) ? bank2 : null;
		g.questions = new ArrayList<>();
		for (int i = 0; i < 5; i++) g.questions.add(qs.get((games + i) % qs.size()));
		g.opponent = Pk.list("opponents").get(0);
		for (Map<String, Object> o : Pk.list("opponents")) {
			if (str(g.questions.get(0), "tiku2_id").equals(str(o, "tiku2_id"))) g.opponent = o;
		}
		GAMES.put(client, g);
		send(c, map("type", "begin"));
		return true;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		synchronized (DB) {
			String id = "pk" + (++clients);
			conn.setAttachment(id);
			CLIENTS.put(id, conn);
			send(conn, map("type", "connect", "client_id", id));
		}
	}

	/** A player who leaves ends the game: no exp. */
	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (DB) {
			CLIENTS.remove(conn.<String>getAttachment());
			GAMES.remove(conn.<String>getAttachment());
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		synchronized (DB) {
			Game g = GAMES.get(conn.<String>getAttachment());
			String[] f = message.split("-", -1);
			if (g == null || f.length != 9 || !f[0].equals("data") || !f[2].equals(g.id) || !f[5].equals(String.valueOf(g.round + 1))
					|| !f[8].matches("\\d{1,2}")) {
				send(conn, map("type", "error", "msg", "数据有误"));
				return;
			}
			int n = ++g.round, left = Math.min(10, Integer.parseInt(f[8]));
			Map<String, Object> q = g.questions.get(n - 1), o = g.opponent;
			g.myScore += score(q, f[6], left, n);
			if (String.valueOf(n).equals(str(o, "drop"))) {
				GAMES.remove(conn.<String>getAttachment());
				send(conn, map("type", "close", "msg", str(o, "name") + "已掉线，对局结束"));
				return;
			}
			// the stand-in opponent: its own right or wrong option and seconds left, or no answer when the player's time ran out
			String answer = "", result = "";
			int itsLeft = 0;
			if (!f[6].isEmpty()) {
				boolean right = str(o, "right").charAt(n - 1) == '1';
				answer = right ? str(q, "right_answer") : str(q, "right_answer").equals("answer1") ? "answer2" : "answer1";
				result = right ? "1" : "0";
				itsLeft = str(o, "left").charAt(n - 1) - '0';
				g.targetScore += score(q, answer, itsLeft, n);
			}
			send(conn, map("type", "process", "quesion_id", str(q, "test_id"), "quesion_num", String.valueOf(n), "answer", answer,
					"result", result, "time", String.valueOf(10 - itsLeft)));
			if (n < 5) return;
			GAMES.remove(conn.<String>getAttachment());
			String winner = g.myScore > g.targetScore ? "2" : g.myScore < g.targetScore ? "1" : "0";
			long exp = (winner.equals("2") ? 600 : winner.equals("0") ? 300 : 0) + g.myScore;
			Pk.addExp(g.me, g.bank1, exp);
			if (g.bank2 != null) Pk.addExp(g.me, g.bank2, exp);
			Pk.addExp(g.me, null, exp);
			send(conn, map("type", "result", "winner", winner, "score", g.myScore, "target_score", g.targetScore, "exp", exp));
		}
	}

	/** A right answer scores (seconds left × 10 + 100), doubled on question 5. */
	private static int score(Map<String, Object> q, String answer, int left, int n) {
		return answer.equals(str(q, "right_answer")) ? (left * 10 + 100) * (n == 5 ? 2 : 1) : 0;
	}

	private static void send(WebSocket c, Map<String, Object> m) {
		if (c.isOpen()) c.send(Json.write(m));
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onStart() {
	}
}
