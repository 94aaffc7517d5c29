/*
 * Stand-in for the app's own back end, which the first commit does not hold (tests and local runs only).
 * A small HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server on com.sun.net.httpserver that answers
 * every URL the app requests, on every host name in stubs/hosts: toon.world.api.new.php with each flag,
 * the Q&A and banner pages, the groups list and detail, episode and link pages, and images. Answers are
 * computed from stubs/data.json and from what the app sent before (members, subscriptions, recent views,
 * bookmarks, saved places, push setting, installed ads, Q&A), kept per login id or else per device id.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All mutable state below is static and is read or changed only while LOCK is held, because every
 * request routes under it; state is shared by every connection and survives a restart until
 * reset() runs.
 */
public class StubServer {
	/**
	 * Base URL placed in every thumbnail, episode and link URL the app gets back, so those
	 * requests come back to this server through the hosts file.
	 */
	private static final String HOST = "http://toonapi.example";
	/**
	 * Index 1 to 8 is the day number that sub_list filters on; the empty string at 0 and an
	 * unknown day, which indexOf gives as -1, both fall below 1 and so mean every day.
	 */
	private static final String[] DAYS = {"", "mon", "tue", "wed", "thu", "fri", "sat", "sun", "etc"};
	/**
	 * System property naming the servers in force; system properties are JVM-wide, so every class
	 * loader holding this class sees the same entry.
	 */
	private static final String REGISTERED = "stubserver.running";
	private static final Object LOCK = new Object();
	private static HttpServer http, https;
	private static ExecutorService pool;
	private static JSONObject data, config;
	private static Map<Integer, JSONObject> series;
	private static Map<String, String> members;
	private static Map<String, User> users;
	/**
	 * Login key ("id:..." or "dev:...") to the member number handed out at login, starting at 1.
	 */
	private static Map<String, Integer> midx;
	/**
	 * Member number as sent in midx to its Q&A posts, each {subject, content, time}, oldest first.
	 */
	private static Map<String, List<String[]>> qna;
	/**
	 * nextIdx numbers members, nextSave numbers saved places, and adTurn is the rotating position
	 * in the ads list.
	 */
	private static int nextIdx, nextSave, adTurn;

	/** What one login id or device has sent. */
	private static class User {
		/**
		 * Push is on until a set_push call turns it off.
		 */
		boolean push = true;
		String regid = "";										// push key sent at the last device login
		Map<Integer, Integer> subs = new LinkedHashMap<>();			// series udx -> highest episode read
		Map<Integer, JSONObject> recent = new LinkedHashMap<>();	// series udx -> last view, oldest first
		Map<Integer, String> marks = new LinkedHashMap<>();		// episode udx -> date added
		List<JSONObject> saved = new ArrayList<>();				// saved places, oldest first
		/**
		 * Packages reported by android_ad_market_success; nativeAd skips market ads for these.
		 */
		Set<String> installed = new HashSet<>();
	}

	/**
	 * Joining the current thread never returns, which keeps the process alive while the servers
	 * answer on their own threads.
	 */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:80" + (https != null ? " and :443" : ""));
		Thread.currentThread().join();
	}

	public static synchronized void start() {
		// One JVM may hold this class in several class loaders (one per Robolectric sandbox): the
		// latest start takes the ports over, so its config and stop() are the ones in force.
		Object running = System.getProperties().get(REGISTERED);
		// Already serving from this class loader: the registered array still starts with this
		// loader's http server, so nothing is restarted.
		if (http != null && running instanceof HttpServer[] && ((HttpServer[]) running)[0] == http) return;
		stop();
		// Stops the servers another class loader registered, which frees ports 80 and 443 for the
		// bind below.
		if (running instanceof HttpServer[]) for (HttpServer s : (HttpServer[]) running) if (s != null) s.stop(0);
		// Data is loaded only on the first start, so a restart keeps members, users and counters.
		if (data == null) reset();
		// Daemon threads let the JVM exit after tests without calling stop().
		pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			// HTTPS is served only when this PKCS12 file exists; without it only plain HTTP on
			// port 80 runs.
			File ks = new File(System.getProperty("stub.keystore", "target/stub.p12"));
			if (ks.isFile()) {
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl(ks)));
			} else {
				System.err.println("stub server: no keystore " + ks + ", https not served");
			}
		} catch (BindException e) {
			// Another process serves the ports already.
			stop();
			return;
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stub server", e);
		}
		// https is null when no keystore was found, so only http is started then.
		for (HttpServer s : new HttpServer[] {http, https}) {
			if (s == null) continue;
			s.createContext("/", StubServer::handle);
			s.setExecutor(pool);
			s.start();
		}
		// Registered last, so the property names servers only once they are running.
		System.getProperties().put(REGISTERED, new HttpServer[] {http, https});
	}

	/**
	 * The property is removed only while it still names this loader's servers, so an older
	 * loader's stop() leaves a newer loader's registration in place.
	 */
	public static synchronized void stop() {
		for (HttpServer s : new HttpServer[] {http, https}) if (s != null) s.stop(0);
		Object mine = System.getProperties().get(REGISTERED);
		if (mine instanceof HttpServer[] && ((HttpServer[]) mine)[0] == http) System.getProperties().remove(REGISTERED);
		if (pool != null) pool.shutdown();
		http = https = null;
		pool = null;
	}

	/** The push key (regid) a device sent at its last login, or null if it never logged in. */
	public static String regid(String deviceId) {
		synchronized (LOCK) {
			User u = users == null ? null : users.get("dev:" + deviceId);
			return u == null ? null : u.regid;
		}
	}

	/** Changes one key of the config that flag=ver answers. */
	public static void setConfig(String key, String value) {
		// A key whose current value is a number takes the new value as an Integer, so "12" becomes
		// 12 and "1.5" fails with IllegalArgumentException; any other key is stored as the string.
		synchronized (LOCK) {
			if (data == null) reset();
			try {
				config.put(key, config.opt(key) instanceof Number ? (Object) Integer.valueOf(value) : value);
			} catch (Exception e) {
				throw new IllegalArgumentException(key + "=" + value, e);
			}
		}
	}

	/** Reloads the data file and forgets all state. */
	public static void reset() {
		// series keeps the file's order, which pick and the null ordering rely on; members maps id
		// to password; all per-user state, Q&A and counters start afresh.
		synchronized (LOCK) {
			String file = System.getProperty("stub.data", "stubs/data.json");
			try {
				data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
				config = data.getJSONObject("config");
				series = new LinkedHashMap<>();
				JSONArray a = data.getJSONArray("series");
				for (int i = 0; i < a.length(); i++) series.put(a.getJSONObject(i).getInt("udx"), a.getJSONObject(i));
				members = new HashMap<>();
				a = data.getJSONArray("members");
				for (int i = 0; i < a.length(); i++) members.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i).getString("pw"));
			} catch (Exception e) {
				throw new IllegalStateException("stub server data " + file, e);
			}
			users = new HashMap<>();
			midx = new HashMap<>();
			qna = new HashMap<>();
			nextIdx = nextSave = 1;
			adTurn = 0;
		}
	}

	/**
	 * The same password opens the store and its key; no trust managers are given, as clients
	 * present no certificate.
	 */
	private static SSLContext ssl(File ks) throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- HTTP ----

	private static class Reply {
		int code;
		String type;
		byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/**
	 * The body is the JSON text of the object or array, UTF-8 encoded.
	 */
	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Parameters are gathered from the query string and then the body, so a body value replaces a
	 * query value of the same key; a JSON body contributes its top-level values as strings.
	 */
	private static void handle(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				JSONObject o = new JSONObject(body);
				for (String k : names(o)) p.put(k, o.optString(k));
			} else {
				parse(body, p);
			}
			Reply r;
			// Routing under LOCK runs one request at a time, so the handlers below need no locking
			// of their own.
			synchronized (LOCK) {
				r = route(ex.getRequestURI().getPath(), p);
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			// An empty body gives length 0, which this API sends as a chunked reply with no bytes
			// rather than as a reply without a body.
			ex.sendResponseHeaders(r.code, r.body.length);
			ex.getResponseBody().write(r.body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If headers were already sent this throws again and is ignored; the client then
				// sees a cut-off reply.
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * A pair without "=" gets the value "", and a repeated key keeps its last value: "a=1&b&a=2"
	 * gives a=2 and b="".
	 */
	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	/**
	 * Turns "+" into a space; a malformed percent sequence makes URLDecoder throw, and the raw
	 * text is kept.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Tests run in order and use endsWith, so any directory prefix before a PHP name matches, and
	 * "/toon/123/5" is a page while "/images/toon/..." falls through to the image branch.
	 */
	private static Reply route(String path, Map<String, String> p) throws Exception {
		if (path.endsWith("/toon.world.api.new.php")) return json(api(p.getOrDefault("flag", ""), p));
		if (path.endsWith("/toon.world.qna.list.php")) return qnaList(p.getOrDefault("midx", ""), "");
		if (path.endsWith("/toon.world.qna.write.new.php")) return qnaWrite(p);
		if (path.endsWith("/toon.banner.php")) return banner(p.getOrDefault("mode", ""));
		if (path.startsWith("/open/groups/list/")) return groupList(p.getOrDefault("now_page", "1"));
		// 20 is the length of "/open/groups/detail/", so the rest of the path is the group id.
		if (path.startsWith("/open/groups/detail/")) return groupDetail(path.substring(20));
		// "/toon/123/5" splits into ["", "toon", "123", "5"]; a path without an episode gives
		// three parts.
		if (path.matches("/toon/\\d+(/\\d+)?")) return toonPage(path.split("/"));
		if (path.matches("/link/\\d+")) return linkPage(Integer.parseInt(path.substring(6)));
		if (path.startsWith("/images/") || path.matches(".*\\.(png|jpg|jpeg|gif)")) return new Reply(200, "image/png", png(path));
		return new Reply(404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
	}

	// ---- toon.world.api.new.php ----

	private static Object api(String flag, Map<String, String> p) throws Exception {
		// A User entry is made for every call, even "ver", keyed by loginid when given, else by
		// deviceid.
		User u = user(p);
		String od = p.getOrDefault("od", "0");
		switch (flag) {
		case "ver":
			return new JSONArray().put(config);
		case "login":
			if (p.getOrDefault("deviceid", "").isEmpty()) return new JSONObject().put("error", "기기 정보가 없습니다.");
			u.regid = p.getOrDefault("regid", "");
			// The idx comes from the same key as the user, so a login with a loginid shares its
			// member number with id_login for that id.
			return new JSONObject().put("status", "success").put("idx", String.valueOf(idx(key(p))));
		case "id_login": {
			String pw = members.get(p.getOrDefault("mb_id", ""));
			if (pw == null) return new JSONObject().put("error", "등록되지 않은 아이디입니다.");
			// A wrong password gives "fail" with no message; an unknown id gives only an error.
			if (!pw.equals(p.getOrDefault("mb_password", ""))) return new JSONObject().put("status", "fail");
			return new JSONObject().put("status", "success").put("idx", String.valueOf(idx("id:" + p.get("mb_id"))));
		}
		case "logout":
			return new JSONObject().put("status", "success");
		case "dup_id":
			// "success" means the id is already taken.
			return new JSONObject().put("status", members.containsKey(p.getOrDefault("mb_id", "")) ? "success" : "fail");
		case "join": {
			// The id is trimmed but the password is kept as sent.
			String id = p.getOrDefault("mb_id", "").trim(), pw = p.getOrDefault("mb_password", "");
			if (id.isEmpty() || pw.isEmpty()) return new JSONObject().put("status", "fail").put("error", "아이디와 비밀번호를 입력해 주세요.");
			if (members.containsKey(id)) return new JSONObject().put("status", "fail").put("error", "이미 사용중인 아이디입니다.");
			members.put(id, pw);
			return new JSONObject().put("status", "success");
		}
		case "set_push":
			// Only the exact text "true" turns push on; a missing or other value turns it off.
			u.push = "true".equals(p.get("onoff"));
			return new JSONObject().put("status", "success").put("push", u.push ? "on" : "off");
		case "search": {
			// Case-insensitive substring over title or author across all publishers, always
			// ordered by title and without subscription marks, as no user is passed.
			String q = p.getOrDefault("q", "").trim().toLowerCase();
			return rows(q.isEmpty() ? new ArrayList<JSONObject>() : pick(null, s -> s.getString("title").toLowerCase().contains(q)
					|| s.getString("author").toLowerCase().contains(q)), "1", null);
		}
		case "week": {
			// Day 9 selects every ongoing series; an unparsable day becomes -1, which no listed
			// day is expected to equal.
			int day = num(p.getOrDefault("day", ""));
			return rows(pick(p.get("pub"), s -> !s.optBoolean("end") && (day == 9 || has(s.getJSONArray("day"), day))), od, u);
		}
		case "cate":
			return rows(pick(p.get("pub"), s -> s.getString("cate").equals(p.getOrDefault("cname", ""))), od, u);
		case "end":
			return rows(pick(p.get("pub"), s -> s.optBoolean("end")), od, u);
		case "subRand": {
			List<JSONObject> l = pick(p.get("pub"), s -> !s.optBoolean("end"));
			Collections.shuffle(l);
			return rows(l.subList(0, Math.min(10, l.size())), null, u);
		}
		case "sRank": {
			// Newest series first: by the date of the first episode.
			List<JSONObject> l = pick(p.get("pub"), s -> !s.optBoolean("end"));
			// ago + (eps - 1) * 7 is the age in days of episode 1, so the smallest comes first:
			// ago 2 with 5 episodes gives 30, ago 0 with 10 gives 63, so the first series leads.
			l.sort(Comparator.comparingInt(s -> s.optInt("ago") + (s.optInt("eps") - 1) * 7));
			return rows(l, null, u);
		}
		case "nRank":
		case "aRank": {
			boolean amateur = flag.equals("aRank");
			// nRank takes every category except "아마추어", aRank only that one; ended series are
			// included and the most hits lead.
			List<JSONObject> l = pick(p.get("pub"), s -> s.getString("cate").equals("아마추어") == amateur);
			l.sort(Comparator.comparingInt(s -> -s.optInt("hits")));
			return rows(l, null, u);
		}
		case "sub_list":
			return subList(u, Arrays.asList(DAYS).indexOf(p.getOrDefault("day", "")), od);
		case "recent_list":
		case "bk_list":
		case "sbk_list":
			return myList(u, flag);
		case "bookmark_del":
			return done(u.marks.remove(num(p.get("udx"))) != null);
		case "recent_del": {
			int udx = num(p.get("udx"));
			// Recent entries store the episode udx as a string; optInt parses it, so the caller
			// must send the episode udx, not the series udx that keys the map.
			return done(u.recent.values().removeIf(v -> v.optInt("udx") == udx));
		}
		case "sbk_del": {
			int udx = num(p.get("udx"));
			return done(u.saved.removeIf(v -> v.optInt("udx") == udx));
		}
		case "view":
			return view(u, num(p.get("udx")));
		case "bookmark": {
			int udx = num(p.get("udx"));
			// An episode udx is the series udx times 100 plus the episode number, so 12305 is
			// episode 5 of series 123; this caps a series at 99 episodes.
			if (series.get(udx / 100) == null || udx % 100 < 1 || udx % 100 > series.get(udx / 100).getInt("eps"))
				return new JSONObject().put("status", "fail").put("error", "없는 회차입니다.");
			// Sending the same episode again removes the mark, so the call toggles, and the reply
			// tells which way it went.
			boolean add = u.marks.remove(udx) == null;
			if (add) u.marks.put(udx, now("yyyy.MM.dd HH:mm"));
			return new JSONObject().put("status", "success").put("bookmark", add ? "add" : "del");
		}
		case "add_lastview":
			return new JSONArray().put(lastView(u, p));
		case "chk_url":
		case "send_url": {
			// A link followed from an episode counts for its series' rank.
			JSONObject s = series.get(num(p.get("udx")) / 100);
			// Hits live in the loaded data, so they raise nRank and aRank order until reset()
			// reloads the file.
			if (s != null) s.put("hits", s.getInt("hits") + 1);
			return new JSONArray().put(new JSONObject().put("status", "success"));
		}
		case "save_bookmark":
			return saveBookmark(u, p);
		case "save_bookmark_last": {
			// Updates the first saved place whose number matches; the place's own title and URL
			// stay unchanged.
			for (JSONObject v : u.saved) {
				if (v.getInt("udx") == num(p.get("udx"))) {
					v.put("last_subject", p.getOrDefault("bk_subject", "")).put("last_url", p.getOrDefault("bk_url", "")).put("last_date", now("yyyy.MM.dd"));
					return new JSONObject().put("status", "success");
				}
			}
			return new JSONObject().put("status", "fail").put("error", "저장된 북마크가 없습니다.");
		}
		case "new_and_native":
			return nativeAd(u);
		case "android_ad_market_success":
			u.installed.add(p.getOrDefault("package", ""));
			return new JSONArray().put(new JSONObject().put("status", "success"));
		case "service1":
		case "service2":
		case "service3": {
			JSONArray out = new JSONArray(), links = data.getJSONArray("links");
			for (int i = 0; i < links.length(); i++) {
				JSONObject l = links.getJSONObject(i);
				// Only links whose svc equals the flag are listed; thumbnail and target URLs are
				// built from the link id.
				if (l.getString("svc").equals(flag)) out.put(new JSONObject().put("subject", l.getString("subject"))
						.put("thumbs", HOST + "/images/svc/" + l.getInt("id") + ".png").put("turl", HOST + "/link/" + l.getInt("id")));
			}
			return out;
		}
		default:
			return new JSONObject().put("error", "unknown flag " + flag);
		}
	}

	private static String key(Map<String, String> p) {
		String id = p.getOrDefault("loginid", "");
		return id.isEmpty() ? "dev:" + p.getOrDefault("deviceid", "") : "id:" + id;
	}

	private static User user(Map<String, String> p) {
		// Users are created on first sight, so a list call from an unknown device returns empty
		// results rather than an error.
		return users.computeIfAbsent(key(p), k -> new User());
	}

	private static int idx(String key) {
		// The first request for a key takes the next number; later ones get the same number.
		return midx.computeIfAbsent(key, k -> nextIdx++);
	}

	/**
	 * A null or non-numeric value becomes -1, which no series or episode number matches.
	 */
	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static boolean has(JSONArray a, int v) {
		for (int i = 0; i < a.length(); i++) if (a.optInt(i) == v) return true;
		return false;
	}

	private static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
		return l;
	}

	/**
	 * Formatted in the JVM's default time zone.
	 */
	private static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	private static String date(int daysAgo) {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	/** Date of episode n of s: the newest is "ago" days old, one episode a week before it. */
	private static String epDate(JSONObject s, int n) throws Exception {
		// Episode n is "ago" days plus a week per later episode old: with ago 3 and 10 episodes,
		// episode 8 is 3 + 2 * 7 = 17 days old.
		return date(s.getInt("ago") + (s.getInt("eps") - n) * 7);
	}

	private static String epTitle(JSONObject s, int n) throws Exception {
		return s.getString("title") + " " + n + "화";
	}

	private static String epUrl(int udx, int n) {
		return HOST + "/toon/" + udx + "/" + n;
	}

	private static JSONObject done(boolean ok) throws Exception {
		return ok ? new JSONObject().put("status", "success") : new JSONObject().put("status", "fail").put("error", "없는 항목입니다.");
	}

	/**
	 * Lets a lambda call org.json getters that declare exceptions; test wraps any thrown exception
	 * in a RuntimeException so the lambda fits Predicate.
	 */
	private interface Test extends Predicate<JSONObject> {
		boolean check(JSONObject s) throws Exception;

		default boolean test(JSONObject s) {
			try {
				return check(s);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Series passing the test, from the publishers in pub ("|a|b", or one code; empty = all). */
	private static List<JSONObject> pick(String pub, Test t) throws Exception {
		// "|a|b" splits into "", "a" and "b"; dropping "" leaves {a, b}, and a null or empty pub
		// leaves an empty set, which selects every publisher.
		Set<String> pubs = new HashSet<>(Arrays.asList((pub == null ? "" : pub).split("\\|")));
		pubs.remove("");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : series.values()) if ((pubs.isEmpty() || pubs.contains(s.getString("pub"))) && t.test(s)) l.add(s);
		return l;
	}

	/** od "1": by title; other: newest update first; null: as given. */
	private static void order(List<JSONObject> l, String od) {
		if (od == null) return;
		// Sorts the list in place: "1" by title ascending, any other value by ago ascending, so
		// the most recently updated series comes first.
		l.sort("1".equals(od) ? Comparator.comparing(s -> s.optString("title")) : Comparator.comparingInt(s -> s.optInt("ago")));
	}

	/** The keys every series row carries: udx, title, thumbnail, publisher and its t_ad. */
	private static JSONObject row(JSONObject s) throws Exception {
		int udx = s.getInt("udx");
		// udx goes out as a string; series without "ad" show "N".
		return new JSONObject().put("udx", String.valueOf(udx)).put("t_subject", s.getString("title"))
				.put("t_thumbs", HOST + "/images/thumb/" + udx + ".png").put("t_publisher", s.getString("pub"))
				.put("t_ad", s.optString("ad", "N")).put("t_ad_val", s.optString("ad_val", ""));
	}

	/** List rows as the tabs and the search read them; no row -> [{"error":...}]. */
	private static JSONArray rows(List<JSONObject> l, String od, User u) throws Exception {
		order(l, od);
		JSONArray out = new JSONArray();
		for (JSONObject s : l) {
			int udx = s.getInt("udx");
			// t_last is the date of the newest episode; t_ico is "1" only for a series updated
			// today (ago 0).
			out.put(row(s).put("t_author", s.getString("author"))
					.put("t_subs", u != null && u.subs.containsKey(udx) ? "1" : "0").put("t_last", epDate(s, s.getInt("eps")))
					.put("t_ico", s.getInt("ago") == 0 ? "1" : "0"));
		}
		return out.length() > 0 ? out : new JSONArray().put(new JSONObject().put("error", "데이터가 없습니다."));
	}

	/** Subscribed series (those the user has read), of one day (1-8) or all; none -> [{}]. */
	private static JSONArray subList(User u, int day, String od) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		// Subscriptions come only from add_lastview, which checked the series exists, so
		// series.get is not null here; a day below 1 keeps all.
		for (int udx : u.subs.keySet()) if (day < 1 || has(series.get(udx).getJSONArray("day"), day)) l.add(series.get(udx));
		order(l, od);
		JSONArray out = new JSONArray();
		for (JSONObject s : l) {
			// last_read is the highest episode the user has viewed, total_cnt the episode count.
			out.put(row(s).put("last_date", epDate(s, s.getInt("eps"))).put("total_cnt", String.valueOf(s.getInt("eps")))
					.put("last_read", String.valueOf(u.subs.get(s.getInt("udx")))));
		}
		return out.length() > 0 ? out : new JSONArray().put(new JSONObject());
	}

	/** Recent views, bookmarks or saved places, newest first; none -> [{}]. */
	private static JSONArray myList(User u, String flag) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		if (flag.equals("recent_list")) {
			l.addAll(u.recent.values());
		} else if (flag.equals("sbk_list")) {
			l.addAll(u.saved);
		} else {
			for (Map.Entry<Integer, String> m : u.marks.entrySet()) {
				// Bookmarks were checked against the series when added, so the series lookup finds
				// it.
				JSONObject s = series.get(m.getKey() / 100);
				int n = m.getKey() % 100;
				l.add(new JSONObject().put("udx", String.valueOf(m.getKey())).put("b_url", epUrl(s.getInt("udx"), n))
						.put("t_subject", s.getString("title")).put("b_subject", epTitle(s, n)).put("read_date", m.getValue()));
			}
		}
		// Maps and lists are kept oldest first, so reversing gives newest first; add_lastview
		// re-inserts a series to move it to the end.
		Collections.reverse(l);
		JSONArray out = new JSONArray(l);
		return out.length() > 0 ? out : new JSONArray().put(new JSONObject());
	}

	/** A series udx opens the episode the user read last, else the first; an episode udx opens itself. */
	private static JSONObject view(User u, int udx) throws Exception {
		// Any udx under 10000 counts as a series; this holds when series udx run from 100 to 9999,
		// which makes every episode udx 10000 or more.
		int sUdx = udx < 10000 ? udx : udx / 100;
		JSONObject s = series.get(sUdx);
		// A series opens its last viewed episode, or episode 1 when none was viewed.
		int n = udx < 10000 ? (u.recent.containsKey(sUdx) ? u.recent.get(sUdx).getInt("udx") % 100 : 1) : udx % 100;
		if (s == null || n < 1 || n > s.getInt("eps")) return new JSONObject().put("status", "fail").put("error", "없는 웹툰입니다.");
		s.put("hits", s.getInt("hits") + 1);
		int ep = sUdx * 100 + n;
		// At either end the neighbour is the string "null", not a JSON null.
		return new JSONObject().put("status", "success").put("b_subject", epTitle(s, n))
				.put("priv_udx", n > 1 ? String.valueOf(ep - 1) : "null").put("next_udx", n < s.getInt("eps") ? String.valueOf(ep + 1) : "null")
				.put("this_udx", String.valueOf(ep)).put("this_url", epUrl(sUdx, n))
				.put("bookmark", u.marks.containsKey(ep) ? "1" : "0").put("use_cookie", s.optString("cookie", "Y"));
	}

	/** Keeps the last view of a series with its scroll position; reading subscribes the series. */
	private static JSONObject lastView(User u, Map<String, String> p) throws Exception {
		int udx = num(p.get("udx"));
		JSONObject s = series.get(udx / 100);
		if (s == null || udx % 100 < 1 || udx % 100 > s.getInt("eps")) return new JSONObject().put("error", "없는 회차입니다.");
		int sUdx = udx / 100, n = udx % 100;
		// Removing first moves the series to the end of the insertion order, so it becomes the
		// newest entry.
		u.recent.remove(sUdx);
		// b_x and b_y keep the scroll position; a missing one is stored as -1.
		u.recent.put(sUdx, new JSONObject().put("udx", String.valueOf(udx)).put("b_url", p.getOrDefault("b_url", epUrl(sUdx, n)))
				.put("t_subject", s.getString("title")).put("b_subject", epTitle(s, n)).put("read_date", now("yyyy.MM.dd HH:mm"))
				.put("b_x", num(p.get("b_x"))).put("b_y", num(p.get("b_y"))));
		// Reading subscribes the series and keeps the highest episode reached, so rereading an
		// earlier one lowers nothing.
		u.subs.put(sUdx, Math.max(n, u.subs.getOrDefault(sUdx, 0)));
		return new JSONObject().put("status", "success");
	}

	private static JSONObject saveBookmark(User u, Map<String, String> p) throws Exception {
		// Duplicates are detected by exact URL; the subject shown is the URL's host, or the whole
		// URL when it has no host or fails to parse.
		String title = p.getOrDefault("bk_subject", "").trim(), url = p.getOrDefault("bk_url", "").trim();
		if (url.isEmpty()) return new JSONObject().put("status", "fail").put("msg", "저장할 주소가 없습니다.");
		for (JSONObject v : u.saved) if (v.getString("b_url").equals(url)) return new JSONObject().put("status", "fail").put("msg", "이미 저장된 북마크입니다.");
		String host = url;
		try {
			host = new URI(url).getHost();
		} catch (Exception ignored) {
		}
		// An empty title falls back to the URL; the number comes from nextSave and is what sbk_del
		// and save_bookmark_last match.
		u.saved.add(new JSONObject().put("udx", String.valueOf(nextSave++)).put("t_subject", title.isEmpty() ? url : title)
				.put("b_subject", host == null ? url : host).put("b_url", url).put("read_date", now("yyyy.MM.dd"))
				.put("last_subject", "").put("last_url", "").put("last_date", ""));
		return new JSONObject().put("status", "success").put("msg", "북마크에 저장되었습니다.");
	}

	/** The ads in turn, leaving out market ads whose app the user has installed. */
	private static JSONObject nativeAd(User u) throws Exception {
		JSONArray ads = data.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			// adTurn advances on every ad looked at, across calls, so replies rotate; at most one
			// full pass is made, e.g. with 3 ads and adTurn 4 the search starts at index 1.
			JSONObject ad = ads.getJSONObject(adTurn++ % ads.length());
			if (!ad.getString("mode").equals("M") || !u.installed.contains(ad.getString("pack"))) return ad;
		}
		return new JSONObject().put("error", "광고가 없습니다.");
	}

	// ---- groups ----

	/** One page of the hot list; a page past the last is empty. */
	private static Reply groupList(String page) throws Exception {
		JSONArray all = data.getJSONArray("groups"), out = new JSONArray();
		// Pages are numbered from 1; 25 groups at 10 per page give 3 pages, and an unparsable or
		// lower page becomes 1.
		int size = data.getInt("groups_page"), n = Math.max(1, num(page)), total = (all.length() + size - 1) / size;
		// A page past the last starts beyond the array, so the loop adds nothing.
		for (int i = (n - 1) * size; i < Math.min(all.length(), n * size); i++) out.put(group(all.getJSONObject(i)));
		return json(new JSONObject().put("now_page", n).put("total_page", total).put("group_list", out));
	}

	private static JSONObject group(JSONObject g) throws Exception {
		// Copies through its JSON text so removing members leaves the loaded data intact; members
		// are replaced by their count.
		JSONObject o = new JSONObject(g.toString());
		o.remove("members");
		return o.put("join_member_cnt", String.valueOf(g.getJSONArray("members").length())).put("is_saved", false).put("is_group_join", false);
	}

	private static Reply groupDetail(String id) throws Exception {
		JSONArray all = data.getJSONArray("groups");
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			// The id from the path is compared as text with gid, so "07" does not find group 7.
			if (String.valueOf(g.getInt("gid")).equals(id)) return json(new JSONObject().put("group_info", group(g)).put("group_member_images", g.getJSONArray("members")));
		}
		return new Reply(404, "application/json; charset=utf-8", "{\"error\":\"no group\"}".getBytes(StandardCharsets.UTF_8));
	}

	// ---- pages ----

	private static String esc(String s) {
		// Escapes the four characters that could break HTML text or a quoted attribute.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply qnaList(String m, String script) {
		StringBuilder b = new StringBuilder("<h3>문의 내역</h3>");
		// The default list is not stored, so viewing never creates an entry.
		List<String[]> posts = qna.getOrDefault(m, new ArrayList<>());
		if (posts.isEmpty()) b.append("<p>등록된 문의가 없습니다.</p>");
		for (int i = posts.size() - 1; i >= 0; i--) {
			String[] q = posts.get(i);
			// The time is made by now() and is written without escaping; subject and content come
			// from users and are escaped.
			b.append("<div class=\"qna\"><b>").append(esc(q[0])).append("</b> <small>").append(q[2]).append("</small><p>")
					.append(esc(q[1])).append("</p><p>답변 대기중</p></div>");
		}
		return html("문의하기", b + script);
	}

	private static Reply qnaWrite(Map<String, String> p) {
		String m = p.getOrDefault("midx", "");
		if (m.isEmpty()) return html("문의하기", "<p>로그인 정보가 없습니다. 앱을 다시 시작해 주세요.</p>");
		// A request carrying wr_content is a submission and gets the list back; any other request
		// gets the empty form.
		if (p.containsKey("wr_content")) {
			qna.computeIfAbsent(m, k -> new ArrayList<>()).add(new String[] {p.getOrDefault("wr_subject", ""), p.get("wr_content"), now("yyyy.MM.dd HH:mm")});
			// The script calls the app's JavaScript bridge only when window.Android exists, so a
			// plain browser shows the list alone.
			return qnaList(m, "<script>if(window.Android){Android.callAndroid('문의가 등록되었습니다.');Android.callSubmit();}</script>");
		}
		// The form posts to an /api/ path, which route still matches through endsWith.
		return html("문의하기", "<h3>문의하기</h3><form name=\"fwrite\" method=\"post\" action=\"/api/toon.world.qna.write.new.php?midx=" + esc(m) + "\">"
				+ "<p><input name=\"wr_subject\" placeholder=\"제목\"></p><p><textarea name=\"wr_content\" rows=\"8\" placeholder=\"내용\"></textarea></p></form>"
				+ "<script>function fwrite_submit(){var f=document.fwrite;if(!f.wr_subject.value||!f.wr_content.value){"
				+ "if(window.Android)Android.callAndroid('제목과 내용을 입력해 주세요.');else alert('제목과 내용을 입력해 주세요.');return;}f.submit();}</script>");
	}

	private static Reply banner(String mode) throws Exception {
		// Mode "start" shows the start popup; any other mode shows the notices and the version
		// from config.
		if (mode.equals("start")) {
			JSONObject pop = data.getJSONObject("popup");
			return html(pop.getString("title"), "<h3>" + esc(pop.getString("title")) + "</h3><p>" + esc(pop.getString("body")) + "</p>");
		}
		StringBuilder b = new StringBuilder("<h3>공지사항</h3>");
		JSONArray n = data.getJSONArray("notices");
		for (int i = 0; i < n.length(); i++) {
			JSONObject o = n.getJSONObject(i);
			b.append("<div class=\"notice\"><b>").append(esc(o.getString("title"))).append("</b> <small>").append(o.getString("date"))
					.append("</small><p>").append(esc(o.getString("body"))).append("</p></div>");
		}
		return html("공지사항", b + "<p>최신 버전 " + esc(config.optString("version")) + "</p>");
	}

	private static Reply toonPage(String[] part) throws Exception {
		// part[2] is the series udx; an unknown one gets a 404 page.
		JSONObject s = series.get(Integer.parseInt(part[2]));
		if (s == null) return new Reply(404, "text/html; charset=utf-8", "<h3>없는 웹툰입니다.</h3>".getBytes(StandardCharsets.UTF_8));
		int udx = s.getInt("udx");
		StringBuilder b = new StringBuilder();
		// Three parts means no episode: the list runs from the newest episode down to 1.
		if (part.length == 3) {
			b.append("<h3>").append(esc(s.getString("title"))).append("</h3><p>").append(esc(s.getString("author"))).append("</p><ul>");
			for (int n = s.getInt("eps"); n >= 1; n--)
				b.append("<li><a href=\"").append(epUrl(udx, n)).append("\">").append(esc(epTitle(s, n))).append("</a> ").append(epDate(s, n)).append("</li>");
			return html(s.getString("title"), b + "</ul>");
		}
		int n = Integer.parseInt(part[3]);
		if (n < 1 || n > s.getInt("eps")) return new Reply(404, "text/html; charset=utf-8", "<h3>없는 회차입니다.</h3>".getBytes(StandardCharsets.UTF_8));
		b.append("<h3>").append(esc(epTitle(s, n))).append("</h3>");
		// Three images per episode, each path served by png with its own colour.
		for (int i = 1; i <= 3; i++) b.append("<p><img src=\"/images/toon/").append(udx).append('/').append(n).append('/').append(i).append(".png\" width=\"100%\"></p>");
		if (n > 1) b.append("<a href=\"").append(epUrl(udx, n - 1)).append("\">이전화</a> ");
		if (n < s.getInt("eps")) b.append("<a href=\"").append(epUrl(udx, n + 1)).append("\">다음화</a>");
		return html(epTitle(s, n), b.toString());
	}

	private static Reply linkPage(int id) throws Exception {
		JSONArray links = data.getJSONArray("links");
		for (int i = 0; i < links.length(); i++) {
			JSONObject l = links.getJSONObject(i);
			if (l.getInt("id") == id) return html(l.getString("subject"), "<h3>" + esc(l.getString("subject")) + "</h3><p>" + esc(l.getString("body")) + "</p>");
		}
		return new Reply(404, "text/html; charset=utf-8", "<h3>없는 페이지입니다.</h3>".getBytes(StandardCharsets.UTF_8));
	}

	/** A small solid PNG whose colour comes from the path, so each image differs. */
	private static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// The low 24 bits of the path's hash give the colour; OR-ing 0x404040 keeps each channel
		// at 0x40 or above, so no image is near black.
		int rgb = path.hashCode() & 0xffffff | 0x404040;
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
