// Stand-in backend: a small working replacement for the app's server, which can't be reached.
// One JDK HTTP server on 127.0.0.1:80 (and :443 with the build's self-signed keystore) answers for every
// host name in stubs/server/hosts. It dispatches on the last path segment and the `action` parameter;
// replies are computed from the request and in-memory state seeded from stubs/server/data/*.json.
// Add an endpoint: write a method `Object name(Req r)` in an area class (Account, Home, ...) and register it
// in that class's routes() with on("w.php:<action>", Area::name); register a new area class in routes() below.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
	/** Computes a reply: a Map or List (sent as JSON), a String (plain text), a Reply, or null (404). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	public record Upload(String fileName, String type, byte[] bytes) {}

	public record Reply(int status, String type, byte[] body) {
		public static Reply html(String s) {
			return new Reply(200, "text/html; charset=utf-8", s.getBytes(UTF_8));
		}
	}

	/** Host names the app uses for pages and pictures served here. */
	public static final String BASE = "http://api.community.example/", IMG = "http://image.community.example/";
	/** The state: each data file <name>.json parsed, by name. Handlers run one at a time, holding this lock. */
	static final Map<String, Object> DB = new HashMap<>();
	/** Keys: "w.php:get_memberinfo" (last path segment:action), "versionnew.php" (segment alone), "*.png" (ending). */
	private static final Map<String, Handler> ROUTES = new HashMap<>();
	private static final boolean LOG = Boolean.getBoolean("server.log");
	static long started;

	private static void routes() {
		on("*.png", Backend::image);
		on("*.jpg", Backend::image);
		on("*.jpeg", Backend::image);
		on("*.gif", Backend::image);
		Account.routes();
		Home.routes();
		Community.routes();
		Learn.routes();
		Pk.routes();
		Forum.routes();
		Mall.routes();
		Members.routes();
		Drugs.routes();
		Shell.routes();
	}

	public static void on(String key, Handler h) {
		ROUTES.put(key, h);
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** Starts the servers once per JVM (the marker property also covers copies of this class in other class loaders). */
	public static synchronized void start() {
		if (System.getProperties().putIfAbsent("backend.running", "true") != null) return;
		try {
			started = System.currentTimeMillis();
			File dir = new File(System.getProperty("server.data", "stubs/server/data"));
			for (File f : dir.listFiles((d, n) -> n.endsWith(".json"))) {
				DB.put(f.getName().replaceAll("\\.json$", ""), Json.parse(Files.readString(f.toPath())));
			}
			routes();
			InetAddress lo = InetAddress.getByName(System.getProperty("server.address", "127.0.0.1"));
			run(HttpServer.create(new InetSocketAddress(lo, 80), 50));
			String ks = System.getProperty("javax.net.ssl.trustStore");
			if (ks != null && new File(ks).isFile()) {
				char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				run(s);
			}
			PkGame.listen();
		} catch (Exception e) {
			System.getProperties().remove("backend.running");
			throw new IllegalStateException("backend: cannot start: " + e, e);
		}
	}

	private static void run(HttpServer s) throws InterruptedException {
		s.createContext("/", Backend::exchange);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread, the dispatcher thread is a daemon too and never keeps a test JVM alive
		Thread t = new Thread(s::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	private static void exchange(HttpExchange x) throws IOException {
		Reply rep;
		Req r = null;
		try {
			r = new Req(x);
			Handler h = r.action().isEmpty() ? null : ROUTES.get(r.name + ":" + r.action());
			if (h == null) h = ROUTES.get(r.name);
			if (h == null && r.name.contains(".")) h = ROUTES.get("*" + r.name.substring(r.name.lastIndexOf('.')).toLowerCase());
			Object o = null;
			if (h != null) synchronized (DB) {
				o = h.handle(r);
			}
			if (o == null) rep = new Reply(404, "text/plain", "not found".getBytes(UTF_8));
			else if (o instanceof Reply) rep = (Reply) o;
			else if (o instanceof Map || o instanceof Collection) rep = new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(UTF_8));
			else rep = new Reply(200, "text/plain; charset=utf-8", o.toString().getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			rep = new Reply(500, "text/plain", e.toString().getBytes(UTF_8));
		}
		if (LOG) System.err.println("backend: " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI()
				+ (r == null ? "" : " " + r.params + (r.files.isEmpty() ? "" : " files " + r.files.keySet())) + " -> " + rep.status);
		x.getResponseHeaders().set("Content-Type", rep.type);
		x.sendResponseHeaders(rep.status, rep.body.length == 0 ? -1 : rep.body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(rep.body);
		}
	}

	/** A request: parameters from the query, a url-encoded body and multipart text parts; uploaded files. */
	public static final class Req {
		public final String method, host, path, name;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Upload> files = new LinkedHashMap<>();
		public final byte[] body;

		Req(HttpExchange x) throws IOException {
			method = x.getRequestMethod();
			host = String.valueOf(x.getRequestHeaders().getFirst("Host"));
			path = x.getRequestURI().getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
			form(x.getRequestURI().getRawQuery());
			body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
			if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(b.group(1));
			else if (type.equals("null") || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
		}

		/** The query is read first; a later value (the body's, or a repeated name) only fills an empty one. */
		void put(String k, String v) {
			String old = params.get(k);
			if (old == null || old.isEmpty()) params.put(k, v);
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (!kv.isEmpty()) put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		private void multipart(String boundary) {
			byte[] d = ("--" + boundary).getBytes(ISO_8859_1);
			for (int i = find(body, d, 0), next; i >= 0; i = next) {
				int s = i + d.length + 2, he = find(body, "\r\n\r\n".getBytes(ISO_8859_1), s);
				next = find(body, d, s);
				if (next < 0 || he < 0 || he > next) break;
				String heads = new String(body, s, he - s, UTF_8);
				byte[] content = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
				String n = attr(heads, "name"), fn = attr(heads, "filename");
				Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(heads);
				if (n == null) continue;
				if (fn == null) put(n, new String(content, UTF_8));
				else files.put(n, new Upload(fn, t.find() ? t.group(1) : "", content));
			}
		}

		private static String attr(String heads, String a) {
			Matcher m = Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(heads);
			return m.find() ? m.group(1) : null;
		}

		private static int find(byte[] h, byte[] n, int from) {
			outer:
			for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
				for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
				return i;
			}
			return -1;
		}

		/** The parameter, or "" when absent. */
		public String p(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		public long l(String k, long def) {
			try {
				return Long.parseLong(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String action() {
			return p("action");
		}

		public String phone() {
			return p("member_phone").trim();
		}
	}

	// ---- state helpers ----

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) DB.computeIfAbsent(name, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> object(String name) {
		return (Map<String, Object>) DB.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	/** The user with this phone, or null. */
	public static Map<String, Object> user(String phone) {
		for (Map<String, Object> u : table("users")) if (phone.equals(u.get("phone"))) return u;
		return null;
	}

	/** Page number page (from 1; lower counts as 1) of a list, per items a page. */
	public static <T> List<T> slice(List<T> all, long page, int per) {
		int p = (int) Math.max(1, page);
		return all.subList(Math.min(all.size(), (p - 1) * per), Math.min(all.size(), p * per));
	}

	/** How many pages of per items a list fills, at least one. */
	public static int pages(List<?> all, int per) {
		return Math.max(1, (all.size() + per - 1) / per);
	}

	/** An ordered JSON object from key, value pairs. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static String str(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	public static long num(Map<String, Object> m, String k) {
		try {
			return Long.parseLong(str(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A picture URL: relative paths are served by this server under IMG. */
	public static String pic(String path) {
		return path.isEmpty() || path.contains("://") ? path : IMG + path;
	}

	// ---- pictures: any .png/.jpg/.gif path gets a small solid-colour PNG, its colour taken from the path ----

	private static final Map<String, byte[]> IMAGES = new HashMap<>();

	static Object image(Req r) throws IOException {
		byte[] png = IMAGES.get(r.path);
		if (png == null) {
			System.setProperty("java.awt.headless", "true");
			BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = java.awt.Color.HSBtoRGB((r.path.hashCode() & 0xffff) / 65536f, 0.4f, 0.9f);
			for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			IMAGES.put(r.path, png = out.toByteArray());
		}
		return new Reply(200, "image/png", png);
	}
}
