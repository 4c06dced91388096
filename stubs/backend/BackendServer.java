// Stand-in for the app's HTTP server, which can't be had: a small working backend written from the
// client's requests, on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. State lives in memory
// while it runs; catalogue content (labels, avatars, tasks, prizes, banners, parties, honor cards,
// pages) comes from catalogue.json beside this file. No SMS is sent: issued codes are printed.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * rc codes: 0 ok, 1 no account for "id", 2 bad request, 3 not allowed, 4 code expired, 5 wrong code,
 * 6 no such user, 10 no such item, 25 already liked, 26 already checked in today, 27 not enough
 * score, 37 already applied for honor guest.
 */
public class BackendServer {
	private static final List<String> BI_TEXT = List.of("nn", "ph", "so", "em", "wx");
	private static final List<String> BI_INT = List.of("st", "gd", "rs", "age", "he", "ed", "bir");
	private static final List<String> DI_KEYS = List.of("sc", "com", "in", "pro", "ho", "car", "se", "re",
			"pr", "na", "we", "co", "sas", "sae", "sre", "shs", "she", "sed", "sis", "sie");
	private static final List<String> PROFILE = List.of("so", "age", "he", "ed", "rs", "sc", "in", "pro");
	private static BackendServer running;

	/** An account with its profile and everything that hangs off it. */
	private static class User {
		int id, pst = 2, iid, streak;
		String pn, mid, mpwd, sid, duid, ic, lastCheckin;
		boolean honored;
		final Map<String, Object> bi = new LinkedHashMap<>(), di = new LinkedHashMap<>(), se = new LinkedHashMap<>();
		final List<String> album = new ArrayList<>();
		final Map<String, String> book = new HashMap<>();               // phonebook: phone -> contact name
		final Set<Integer> links = new TreeSet<>(), follows = new TreeSet<>(), fansEver = new HashSet<>();
		final Set<Integer> recommenders = new LinkedHashSet<>();
		final Map<Integer, Long> visitors = new HashMap<>();            // visitor -> last visit
		final Map<String, Set<Integer>> tags = new LinkedHashMap<>();   // label -> givers
		final List<Map<String, Object>> ledger = new ArrayList<>();     // score in (io 1) and out (io 2)
		final Map<String, Integer> steps = new HashMap<>();             // task progress
		final Map<String, Set<String>> seen = new HashMap<>();          // what-is-new markers
	}

	/** A recommendation (comment on a person), a moment, or a reply to one of them; one id space. */
	private static class Item {
		long id, parent, prev, it, mt;   // parent: comment or moment of a reply; prev: the reply answered
		int by, on;                       // author; the person commented on or replied to
		boolean moment, deleted;
		String text;
		List<Object> photos = List.of();
		final Set<Integer> likes = new HashSet<>(), focus = new HashSet<>(), reports = new HashSet<>();
	}

	/** A feed entry: 1 moment or 2 comment (ref = item id), 3 honor guest or 4 activity (card fields). */
	private static class Feed {
		long fid, ref, ut;
		int type, by;
		Map<String, Object> card;
	}

	private final HttpServer http;
	private final Map<String, Object> cat;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, Object[]> codes = new HashMap<>();     // phone -> {code, expiry}
	private final Map<String, Integer> invites = new HashMap<>();    // invited phone -> inviter
	private final Map<String, byte[]> pics = new HashMap<>();
	private final TreeMap<Long, Item> items = new TreeMap<>();
	private final List<Feed> feeds = new ArrayList<>();
	private final List<Map<String, Object>> cards = new ArrayList<>();
	private final Map<String, Set<Integer>> graph = new HashMap<>(); // friends per request
	private final SecureRandom rnd = new SecureRandom();
	private long seq = 1000;
	private int nextUid = 10001;
	private String host;

	/** Starts a server with fresh state on 127.0.0.1:port, stopping one started before. */
	public static synchronized void start(int port) throws IOException {
		stop();
		running = new BackendServer(port);
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8160;
		start(port);
		System.out.println("backend listening on http://127.0.0.1:" + port);
	}

	@SuppressWarnings("unchecked")
	private BackendServer(int port) throws IOException {
		InputStream res = BackendServer.class.getResourceAsStream("catalogue.json");
		try (InputStream in = res != null ? res : new FileInputStream(System.getProperty("backend.catalogue", "stubs/backend/catalogue.json"))) {
			cat = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), UTF_8));
		}
		for (Map<String, Object> c : this.<Map<String, Object>>list(cat, "honors")) cards.add(c);
		for (Map<String, Object> p : sorted(list(cat, "parties"), "activityId", true)) {
			addFeed(4, 0, 0, obj("timg", p.get("imageUrl"), "turl", p.get("activityUrl")));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// ------------------------------------------------------------------ transport

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			host = "http://" + Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1");
			graph.clear();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/rrhn/api/pic/upload")) {
				send(ex, "application/json", Json.write(upload(ex, body)).getBytes(UTF_8));
			} else if (path.startsWith("/rrhn/api/")) {
				Map<String, Object> res;
				try {
					res = api(path.substring(10), request(body));
				} catch (RuntimeException e) {
					e.printStackTrace();
					res = rc(2);
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(b)) {
					z.write(Json.write(res).getBytes(UTF_8));
				}
				send(ex, "application/gzip", b.toByteArray());
			} else if (path.startsWith("/rrhn/pic/")) {
				picture(ex, path);
			} else if (path.startsWith("/rrhn/web/")) {
				page(ex, path, query(ex.getRequestURI().getRawQuery()));
			} else if (path.equals("/rrhn/download/rrhn.apk")) {
				download(ex);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	/** The app's package for an upgrade: the file the backend.apk setting names, by default the build's. */
	private static void download(HttpExchange ex) throws IOException {
		File f = new File(System.getProperty("backend.apk", "target/resources.ap_"));
		if (!f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		send(ex, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> request(byte[] body) throws IOException {
		if (body.length > 1 && body[0] == 0x1f && (body[1] & 0xff) == 0x8b) {
			body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
		}
		return body.length == 0 ? new HashMap<>() : (Map<String, Object>) Json.parse(new String(body, UTF_8));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
		return m;
	}

	private Map<String, Object> api(String p, Map<String, Object> q) {
		if (p.equals("verify")) return verify(q);
		if (p.equals("login")) return login(q);
		User u = users.get(i(q, "id"));
		if (u == null) return rc(1);
		switch (p) {
			case "profile/edit": return edit(u, q);
			case "marriage": return marriage(u, q);
			case "phonebook/sync": return phonebook(u, q);
			case "checkin": return checkin(u);
			case "score": case "exchanges": return scoreInfo(u);
			case "exchange": return exchange(u, i(q, "prizeid"));
			case "sysphotos": return sheet("sysphotos", "spv", q);
			case "labels": return sheet("labels", "stv", q);
			case "friend/info": return friendInfo(u, q, false);
			case "friend/info2": return friendInfo(u, q, true);
			case "visitors": return visitors(u, q);
			case "feeds": case "feeds2": return feeds(u, q);
			case "banners/activity": return obj("rc", 0, "activities", absolute(list(cat, "activityBanners"), "img"));
			case "banners/prize": return obj("rc", 0, "prizelist", absolute(list(cat, "prizeBanners"), "img"));
			case "prizes": return prizes(u);
			case "whatsnew": return whatsnew(u);
			case "recommend": return recommend(u, q);
			case "recommended": return obj("rc", 0, "list", overviews(ids(users.values(), x -> x.recommenders.contains(u.id)), u, null));
			case "referees": return referees(u);
			case "impressions": return impressions(u, q);
			case "impression/comments": return impressionComments(u, q);
			case "comments": return comments(u, q);
			case "comment/replies": return replies(u, top(l(q, "iid"), false), q, "rl");
			case "moments": return moments(u, q);
			case "moment/replies": return replies(u, top(l(q, "mid"), true), q, "list");
			case "impression/publish": case "comment/publish": return publish(u, q);
			case "moment/publish": return publishMoment(u, q);
			case "moment/reply": return reply(u, top(l(q, "mid"), true), i(q, "iid"), l(q, "oid"), s(q, "co"));
			case "like": return like(u, q);
			case "concern": return concern(u, q);
			case "delete": return delete(u, q);
			case "inform": return inform(u, q);
			case "album/add": return albumAdd(u, q);
			case "album/delete": return u.album.removeAll(strings(list(q, "pid"))) ? rc(0) : rc(10);
			case "invite": return invite(u, q);
			case "favor": return favor(u, q);
			case "labels/add": return labelsAdd(u, q);
			case "labels/remove": u.tags.keySet().removeAll(strings(list(q, "tabs"))); return rc(0);
			case "tasks": return tasks(u);
			case "honors": return honors(u, q);
			case "honor/apply": return applyHonor(u, q);
			case "parties": return parties(u, q);
			default: return rc(2);
		}
	}

	// ------------------------------------------------------------------ account

	private Map<String, Object> verify(Map<String, Object> q) {
		String pn = s(q, "pn");
		if (!pn.matches("1\\d{10}") || !md5("1RRHN" + pn).equals(s(q, "md5"))) return rc(2);
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(pn, new Object[] {code, now() + Long.getLong("backend.codeTtl", 300) * 1000});
		System.out.println("code for " + pn + ": " + code);
		return rc(0);
	}

	private Map<String, Object> login(Map<String, Object> q) {
		String pn = s(q, "pn");
		Object[] code = codes.get(pn);
		if (code == null || !code[0].equals(s(q, "vc"))) return rc(5);
		if ((Long) code[1] < now()) return rc(4);
		codes.remove(pn);
		User u = byPhone(pn);
		if (u == null) {
			u = newUser(pn);
			Integer by = invites.remove(pn);
			if (by != null) invitedBy(u, users.get(by));
		}
		u.duid = s(q, "duid");
		u.sid = hex(8);
		Map<String, Object> r = obj("rc", 0, "id", u.id, "sid", u.sid, "mid", u.mid, "mpwd", u.mpwd, "st", u.pst,
				"sic", u.iid == 0 ? 1 : 2);
		if (u.bi.containsKey("gd")) r.put("gd", u.bi.get("gd"));
		if (u.bi.containsKey("st")) r.put("sst", u.bi.get("st"));
		if (u.pst == 3) r.put("bi", bi(u, u));
		return r;
	}

	private User newUser(String pn) {
		User u = new User();
		u.id = nextUid++;
		u.pn = pn;
		u.mid = u.id + "rrhn";
		u.mpwd = hex(6);
		u.ic = "R" + u.id;
		users.put(u.id, u);
		return u;
	}

	private Map<String, Object> edit(User u, Map<String, Object> q) {
		Map<String, Object> bi = map(q, "bi"), di = map(q, "di"), se = map(q, "se");
		if (bi != null) {
			for (String k : bi.keySet()) {
				if (BI_TEXT.contains(k)) u.bi.put(k, s(bi, k));
				else if (BI_INT.contains(k)) u.bi.put(k, l(bi, k));
			}
			invitedBy(u, users.get(i(bi, "iid")));
			// the register wizard ends with the first profile that has a name and a gender
			if (u.pst != 1 && !s(u.bi, "nn").isEmpty() && l(u.bi, "gd") > 0) u.pst = 1;
		}
		if (di != null) {
			for (String k : di.keySet()) {
				if (DI_KEYS.contains(k)) u.di.put(k, k.equals("sc") || k.equals("com") ? s(di, k) : l(di, k));
			}
		}
		if (se != null) {
			if (se.containsKey("ra")) u.se.put("ra", l(se, "ra"));
			String ic = s(se, "ic");
			invitedBy(u, users.values().stream().filter(x -> x.ic.equalsIgnoreCase(ic)).findFirst().orElse(null));
		}
		addTags(u, u, list(q, "tabs"));
		if (PROFILE.stream().map(k -> s(DI_KEYS.contains(k) ? u.di : u.bi, k)).allMatch(v -> !v.isEmpty() && !v.equals("0"))) award(u, 1);
		return obj("rc", 0, "biv", ver(bi(u, u)), "div", ver(di(u)));
	}

	private void invitedBy(User u, User by) {
		if (by != null && by != u) {
			u.iid = by.id;
			link(u, by);
		}
	}

	private Map<String, Object> marriage(User u, Map<String, Object> q) {
		long st = l(q, "st");
		if (st != 1 && st != 2) return obj("rc", 2, "tip", "婚姻状态无效");
		u.bi.put("st", st);
		return rc(0);
	}

	private Map<String, Object> phonebook(User u, Map<String, Object> q) {
		if (i(q, "mode") != 2) u.book.clear();
		for (Map<String, Object> c : this.<Map<String, Object>>list(q, "list")) {
			if (i(c, "ac") == 1) u.book.remove(phone(s(c, "pn")));
			else u.book.put(phone(s(c, "pn")), s(c, "na"));
		}
		return rc(0);
	}

	// ------------------------------------------------------------------ score, tasks, prizes

	private Map<String, Object> checkin(User u) {
		String today = LocalDate.now().toString();
		if (today.equals(u.lastCheckin)) return rc(26);
		u.streak = LocalDate.now().minusDays(1).toString().equals(u.lastCheckin) ? u.streak + 1 : 1;
		u.lastCheckin = today;
		award(u, 5);
		return obj("rc", 0, "checkin", u.streak, "score", total(u, 1) - total(u, 2));
	}

	/** Consecutive check-in days, 0 once a day was missed. */
	private int streak(User u) {
		return u.lastCheckin != null && !LocalDate.parse(u.lastCheckin).isBefore(LocalDate.now().minusDays(1)) ? u.streak : 0;
	}

	private int total(User u, int io) {
		return u.ledger.stream().filter(e -> i(e, "io") == io).mapToInt(e -> i(e, "score")).sum();
	}

	private Map<String, Object> scoreInfo(User u) {
		List<Map<String, Object>> records = new ArrayList<>(u.ledger);
		Collections.reverse(records);
		return obj("rc", 0, "score", total(u, 1) - total(u, 2), "checkin", streak(u), "used", total(u, 2), "exchanges", records);
	}

	private Map<String, Object> exchange(User u, int prizeId) {
		Map<String, Object> prize = this.<Map<String, Object>>list(cat, "prizes").stream()
				.filter(x -> i(x, "id") == prizeId).findFirst().orElse(null);
		if (prize == null) return obj("rc", 10, "tip", "奖品不存在");
		if (i(prize, "stat") != 1) return obj("rc", 2, "tip", "该奖品暂时不能兑换");
		if (total(u, 1) - total(u, 2) < i(prize, "score")) return obj("rc", 27, "tip", "金币不足");
		u.ledger.add(obj("prize", prize.get("title"), "score", i(prize, "score"), "time", now(), "io", 2));
		return obj("rc", 0, "tip", "兑换成功：" + prize.get("title"));
	}

	private Map<String, Object> task(int cls) {
		return this.<Map<String, Object>>list(cat, "tasks").stream().filter(t -> i(t, "taskclass") == cls).findFirst().orElse(null);
	}

	private static String taskKey(Map<String, Object> t) {
		return t.get("taskclass") + (Boolean.TRUE.equals(t.get("daily")) ? "@" + LocalDate.now() : "");
	}

	/** One more step of a task, paid with its score while under its limit (sum 0 = no limit). */
	private void award(User u, int cls) {
		Map<String, Object> t = task(cls);
		if (t == null) return;
		int step = u.steps.getOrDefault(taskKey(t), 0), sum = i(t, "sum");
		if (sum > 0 && step >= sum) return;
		u.steps.put(taskKey(t), step + 1);
		u.ledger.add(obj("prize", t.get("title"), "score", i(t, "score"), "time", now(), "io", 1));
	}

	private List<Map<String, Object>> taskItems(User u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : this.<Map<String, Object>>list(cat, "tasks")) {
			Map<String, Object> t = new LinkedHashMap<>(d);
			int step = u.steps.getOrDefault(taskKey(d), 0), sum = i(t, "sum");
			t.put("icon", abs(s(t, "icon")));
			t.put("step", step);
			t.put("stat", sum > 0 && step >= sum ? 2 : step > 0 ? 3 : 1);
			out.add(t);
		}
		return out;
	}

	private Map<String, Object> tasks(User u) {
		List<Map<String, Object>> all = taskItems(u);
		see(u, "task", strings(all.stream().map(t -> t.get("taskclass") + ":" + t.get("step")).collect(Collectors.toList())));
		Map<String, Object> r = obj("rc", 0, "tasklist", all, "newbietip", cat.get("newbietip"), "newbielist", new ArrayList<>(), "dailylist", new ArrayList<>());
		// the old task screen acts on "taskclass"; the new one's lists carry the task's class there ("type")
		for (Map<String, Object> t : all) {
			t.remove("daily");
			Map<String, Object> n = new LinkedHashMap<>(t);
			if (t.containsKey("type")) n.put("taskclass", t.remove("type"));
			n.remove("type");
			list(r, (String) t.remove("list")).add(n);
			n.remove("list");
		}
		return r;
	}

	private Map<String, Object> prizes(User u) {
		List<Map<String, Object>> prizes = list(cat, "prizes");
		see(u, "good", strings(ids(prizes, "id")));
		return obj("rc", 0, "prizes", absolute(prizes, "image"));
	}

	private Map<String, Object> honors(User u, Map<String, Object> q) {
		long sid = l(q, "sid"), ra = l(q, "ra");
		List<Map<String, Object>> match = sorted(cards, "id", false).stream()
				.filter(c -> ra != 1 && ra != 2 || l(c, "gd") == ra).collect(Collectors.toList());
		see(u, "hot", strings(ids(cards, "id")));
		List<Object> page = match.stream().filter(c -> sid <= 0 || l(c, "id") < sid).limit(num(q))
				.map(c -> obj("id", c.get("id"), "timg", abs(s(c, "timg")), "turl", c.get("turl"), "note", s(c, "note"), "uid", l(c, "uid")))
				.collect(Collectors.toList());
		return obj("rc", 0, "count", match.size(), "list", page);
	}

	private Map<String, Object> applyHonor(User u, Map<String, Object> q) {
		if (u.honored) return rc(37);
		u.honored = true;
		String note = s(q, "reason").isEmpty() ? s(u.bi, "so") : s(q, "reason");
		Map<String, Object> c = obj("id", cards.stream().mapToLong(x -> l(x, "id")).max().orElse(0) + 1, "gd", l(u.bi, "gd"),
				"uid", u.id, "note", note, "timg", "/rrhn/pic/head/origin/" + photo(u), "turl", "/rrhn/web/guest?uid=" + u.id);
		cards.add(c);
		addFeed(3, 0, u.id, obj("timg", c.get("timg"), "turl", c.get("turl"), "gender", c.get("gd"), "note", note));
		award(u, 6);
		return obj("rc", 0, "stat", 1);
	}

	private Map<String, Object> parties(User u, Map<String, Object> q) {
		List<Map<String, Object>> all = sorted(list(cat, "parties"), "activityId", false);
		see(u, "activity", strings(ids(all, "activityId")));
		long sid = l(q, "sid");
		List<Map<String, Object>> page = all.stream().filter(p -> sid <= 0 || l(p, "activityId") < sid).limit(num(q)).collect(Collectors.toList());
		return obj("rc", 0, "count", all.size(), "list", absolute(page, "imageUrl"));
	}

	private Map<String, Object> sheet(String name, String vk, Map<String, Object> q) {
		Map<String, Object> sheet = map(cat, name);
		if (l(q, vk) == l(sheet, vk)) return obj("rc", 0, vk, sheet.get(vk));
		Map<String, Object> r = rc(0);
		r.putAll(sheet);
		return r;
	}

	// ------------------------------------------------------------------ people

	private User byPhone(String pn) {
		return users.values().stream().filter(x -> x.pn.equals(pn)).findFirst().orElse(null);
	}

	private Set<Integer> friends(User u) {
		return graph.computeIfAbsent("f" + u.id, k -> {
			Set<Integer> s = new TreeSet<>(u.links);
			for (User v : users.values()) {
				if (v != u && (u.book.containsKey(v.pn) || v.book.containsKey(u.pn))) s.add(v.id);
			}
			return s;
		});
	}

	/** Friends of friends who are not friends themselves. */
	private Set<Integer> fof(User u) {
		Set<Integer> s = graph.get("ff" + u.id);
		if (s == null) {
			s = new TreeSet<>();
			for (int f : friends(u)) s.addAll(friends(users.get(f)));
			s.removeAll(friends(u));
			s.remove(u.id);
			graph.put("ff" + u.id, s);
		}
		return s;
	}

	private Set<Integer> mutual(User a, User b) {
		Set<Integer> s = new TreeSet<>(friends(a));
		s.retainAll(friends(b));
		return s;
	}

	private Set<Integer> fans(User u) {
		return ids(users.values(), v -> v.follows.contains(u.id));
	}

	private void link(User a, User b) {
		if (b != null && a != b) {
			a.links.add(b.id);
			b.links.add(a.id);
			graph.clear();
		}
	}

	private int relation(User v, User t) {
		return t == v ? 0 : friends(v).contains(t.id) ? 1 : fof(v).contains(t.id) ? 2 : v.follows.contains(t.id) ? 4 : 3;
	}

	private String photo(User t) {
		String ph = s(t.bi, "ph");
		return !ph.isEmpty() ? ph : s(map(cat, "defaultPhoto"), l(t.bi, "gd") == 2 ? "2" : "1");
	}

	/** A user as listed to viewer v: flat, and again under "useroverinfo". */
	private Map<String, Object> overview(User t, User v) {
		Map<String, Object> m = obj("id", t.id, "type", 1, "nn", s(t.bi, "nn"), "gd", l(t.bi, "gd"), "st", l(t.bi, "st"),
				"ph", photo(t), "mid", t.mid, "re", relation(v, t), "pn", t.pn, "rs", l(t.bi, "rs"), "ed", l(t.bi, "ed"),
				"age", l(t.bi, "age"), "he", l(t.bi, "he"), "pst", t.pst, "vd", t.visitors.containsKey(v.id) ? 1 : 2);
		if (v.book.containsKey(t.pn)) m.put("phn", v.book.get(t.pn));
		m.put("useroverinfo", new LinkedHashMap<>(m));
		return m;
	}

	private List<Object> overviews(Collection<Integer> ids, User v, String seen) {
		if (seen != null) see(v, seen, strings(ids));
		return ids.stream().map(id -> (Object) overview(users.get(id), v)).collect(Collectors.toList());
	}

	private Map<String, Object> bi(User t, User v) {
		Map<String, Object> m = overview(t, v);
		m.remove("useroverinfo");
		m.remove("vd");
		m.putAll(t.bi);
		m.putAll(obj("ph", photo(t), "fc", fans(t).size(), "lc", t.follows.size(), "frc", friends(t).size(), "ifc", fof(t).size(),
				"cfc", mutual(v, t).size(), "vmc", t.visitors.size(), "cmc", count(t, false), "mmc", count(t, true),
				"sf", v.follows.contains(t.id) ? 1 : 2, "emc", 2, "ic", t.ic, "iid", t.iid));
		return m;
	}

	private Map<String, Object> di(User t) {
		Map<String, Object> m = new LinkedHashMap<>();
		// spouse wishes (s + two letters) only once set: the client reads an absent one as "any"
		for (String k : DI_KEYS) if (t.di.containsKey(k) || !k.matches("s..")) m.put(k, t.di.getOrDefault(k, k.equals("sc") || k.equals("com") ? "" : 0L));
		m.put("reliable", reliable(t));
		return m;
	}

	/** Points of the reliable index: profile, recommendations, friends, album. */
	private long[] reliableParts(User t) {
		long filled = DI_KEYS.stream().filter(k -> !s(t.di, k).isEmpty() && !s(t.di, k).equals("0")).count();
		return new long[] {filled * 2, Math.min(4, t.recommenders.size() + count(t, false)) * 5L,
				Math.min(10, friends(t).size()) * 2L, t.album.isEmpty() ? 0 : 10};
	}

	private long reliable(User t) {
		return Math.min(100, 20 + Arrays.stream(reliableParts(t)).sum());
	}

	private List<Object> tags(User t) {
		return t.tags.entrySet().stream().filter(e -> !e.getValue().isEmpty())
				.map(e -> (Object) obj("tag", e.getKey(), "co", e.getValue().size())).collect(Collectors.toList());
	}

	private void addTags(User t, User by, List<Object> tabs) {
		for (Object tag : tabs) t.tags.computeIfAbsent(tag.toString(), k -> new LinkedHashSet<>()).add(by.id);
	}

	private Map<String, Object> friendInfo(User v, Map<String, Object> q, boolean visit) {
		User t = users.get(i(q, "rid"));
		if (t == null) return rc(6);
		if (visit && t != v && q.containsKey("biv")) t.visitors.put(v.id, now());
		boolean self = t == v;
		Map<String, Object> r = rc(0);
		section(r, q, "biv", "bi", () -> bi(t, v));
		section(r, q, "plv", "pl", () -> t.album);
		section(r, q, "div", "di", () -> di(t));
		section(r, q, "mfv", "mfl", () -> overviews(friends(t), v, self ? "friend" : null));
		section(r, q, "mffv", "mffl", () -> overviews(fof(t), v, self ? "infriend" : null));
		section(r, q, "flv", "fl", () -> overviews(mutual(v, t), v, null));
		section(r, q, "fdv", "fd", () -> overviews(t.follows, v, self ? "focus" : null));
		section(r, q, "fev", "fr", () -> overviews(fans(t), v, self ? "fans" : null));
		section(r, q, "tabv", "tabs", () -> tags(t));
		section(r, q, "fiv", "fi", () -> impressionList(t, v));
		if (self) section(r, q, "sv", "se", () -> t.se);
		return r;
	}

	/** Answers a section asked for by its version key, unless the client's version is current. */
	private static void section(Map<String, Object> r, Map<String, Object> q, String vk, String k, Supplier<Object> f) {
		if (!q.containsKey(vk)) return;
		Object o = f.get();
		long ver = ver(o);
		if (l(q, vk) != ver) {
			r.put(k, o);
			r.put(vk, ver);
		}
	}

	private Map<String, Object> visitors(User u, Map<String, Object> q) {
		List<Map.Entry<Integer, Long>> vs = new ArrayList<>(u.visitors.entrySet());
		vs.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
		see(u, "visitor", visitorKeys(u));
		Map<String, Object> r = rc(0);
		section(r, q, "vmv", "vml", () -> vs.stream().map(e -> {
			Map<String, Object> m = overview(users.get(e.getKey()), u);
			m.put("lvt", e.getValue());
			return m;
		}).collect(Collectors.toList()));
		return r;
	}

	private List<String> visitorKeys(User u) {
		return u.visitors.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.toList());
	}

	private Map<String, Object> favor(User u, Map<String, Object> q) {
		User t = users.get(i(q, "rid"));
		if (t == null) return rc(6);
		if (t == u) return rc(3);
		if (i(q, "val") == 2) u.follows.remove(t.id);
		else if (u.follows.add(t.id) && t.fansEver.add(u.id)) award(t, 2);
		return rc(0);
	}

	private Map<String, Object> labelsAdd(User u, Map<String, Object> q) {
		User t = users.get(i(q, "tid"));
		if (t == null) return rc(6);
		if (list(q, "tabs").isEmpty()) return rc(2);
		addTags(t, u, list(q, "tabs"));
		return rc(0);
	}

	private Map<String, Object> referees(User u) {
		Set<Integer> r = new LinkedHashSet<>(u.recommenders);
		if (u.iid > 0) r.add(u.iid);
		return obj("rc", 0, "referee", overviews(r, u, null));
	}

	/** Recommends a person by phone: creates the invited account if needed and befriends the two. */
	private Map<String, Object> recommend(User u, Map<String, Object> q) {
		String pn = phone(s(q, "pn")), nn = s(q, "nn");
		if (!pn.matches("1\\d{10}") || pn.equals(u.pn)) return obj("rc", 2, "tip", "手机号码无效");
		User t = byPhone(pn);
		boolean created = t == null;
		if (created) {
			t = newUser(pn);
			t.pst = 3;
			t.iid = u.id;
			for (String k : BI_TEXT) if (q.containsKey(k)) t.bi.put(k, s(q, k));
			for (String k : BI_INT) if (q.containsKey(k)) t.bi.put(k, l(q, k));
			award(u, 4);
		}
		link(u, t);
		t.recommenders.add(u.id);
		addTags(t, u, list(q, "tabs"));
		if (!s(q, "fi").isEmpty()) comment(u, t, s(q, "fi"));
		return obj("rc", 0, "tip", created ? "已推荐" + nn + "，TA用这个手机号登录后就能看到你的推荐" : nn + "已经注册，你们已成为朋友");
	}

	/** Invites contacts: phones not on the app get an invitation, users on it a request to recommend. */
	private Map<String, Object> invite(User u, Map<String, Object> q) {
		Set<User> asked = new LinkedHashSet<>();
		for (Object o : list(q, "fl")) {
			String pn = phone(o.toString());
			User t = byPhone(pn);
			if (t != null) asked.add(t);
			else if (pn.matches("1\\d{10}") && invites.putIfAbsent(pn, u.id) == null) {
				System.out.println("invitation for " + pn + " from " + u.id);
				award(u, 4);
			}
		}
		for (Object o : list(q, "il")) if (users.containsKey((int) n(o))) asked.add(users.get((int) n(o)));
		for (User t : asked) System.out.println("recommendation request for " + t.id + " from " + u.id);
		return rc(0);
	}

	private Map<String, Object> whatsnew(User u) {
		List<String> hot = strings(ids(cards, "id")), goods = strings(ids(list(cat, "prizes"), "id"));
		List<String> parties = strings(ids(list(cat, "parties"), "activityId"));
		List<String> tasks = taskItems(u).stream().map(t -> t.get("taskclass") + ":" + t.get("step")).collect(Collectors.toList());
		return obj("rc", 0, "hotnew", fresh(u, "hot", hot), "hotcount", hot.size(), "tasknew", fresh(u, "task", tasks),
				"goodnew", fresh(u, "good", goods), "goodcount", goods.size(),
				"friendnew", fresh(u, "friend", strings(friends(u))), "friendcount", friends(u).size(),
				"infriendnew", fresh(u, "infriend", strings(fof(u))), "infriendcount", fof(u).size(),
				"visitornew", fresh(u, "visitor", visitorKeys(u)), "visitorcount", u.visitors.size(),
				"focusnew", fresh(u, "focus", strings(u.follows)), "focuecount", u.follows.size(),
				"fansnew", fresh(u, "fans", strings(fans(u))), "fanscount", fans(u).size(),
				"clocknew", fresh(u, "clock", clock(u)), "activitynew", fresh(u, "activity", parties));
	}

	/** Ids of the live comments others wrote about u. */
	private List<String> clock(User u) {
		return strings(listing(x -> !x.moment && x.parent == 0 && !x.deleted && x.on == u.id && x.by != u.id, 0, Integer.MAX_VALUE, true, x -> x.id));
	}

	private static int fresh(User u, String key, List<String> now) {
		Set<String> seen = u.seen.getOrDefault(key, Set.of());
		return (int) now.stream().filter(x -> !seen.contains(x)).count();
	}

	private static void see(User u, String key, List<String> now) {
		u.seen.put(key, new HashSet<>(now));
	}

	// ------------------------------------------------------------------ comments, moments, replies

	private Item add(User u, int on, String text, Item parent, long prev, boolean moment) {
		Item x = new Item();
		x.id = ++seq;
		x.by = u.id;
		x.on = on;
		x.text = text;
		x.parent = parent == null ? 0 : parent.id;
		x.prev = prev;
		x.moment = moment;
		x.it = x.mt = now();
		items.put(x.id, x);
		return x;
	}

	/** A live comment (moment = false) or moment that is not a reply, else null. */
	private Item top(long id, boolean moment) {
		Item x = items.get(id);
		return x == null || x.deleted || x.parent != 0 || x.moment != moment ? null : x;
	}

	/** The item a like, delete or report names: the reply rid for ty 2 and 4, else iid. */
	private Item target(Map<String, Object> q) {
		int ty = i(q, "ty");
		Item x = items.get((ty == 2 || ty == 4) && l(q, "rid") > 0 ? l(q, "rid") : l(q, "iid"));
		return x == null || x.deleted ? null : x;
	}

	private int live(Item x) {
		return (int) items.values().stream().filter(r -> r.parent == x.id && !r.deleted).count();
	}

	private int count(User t, boolean moment) {
		return (int) items.values().stream().filter(x -> !x.deleted && x.parent == 0 && x.moment == moment && (moment ? x.by : x.on) == t.id).count();
	}

	private static int mark(Set<Integer> s, User v) {
		return s.contains(v.id) ? 1 : 2;
	}

	/** A comment or moment, new style. */
	private Map<String, Object> item(Item x, User v) {
		Map<String, Object> m = obj("id", x.id, "is", overview(users.get(x.by), v));
		if (x.moment) m.put("photo", x.photos);
		else m.put("pid", overview(users.get(x.on), v));
		m.putAll(obj("text", x.text, "it", x.it, "fc", x.likes.size(), "rc", live(x), "sf", mark(x.likes, v), "sa", mark(x.focus, v)));
		return m;
	}

	private Map<String, Object> reply(Item r, User v) {
		Map<String, Object> m = obj("id", r.id, "status", r.deleted ? 2 : 1, "is", overview(users.get(r.by), v), "text", r.deleted ? "" : r.text,
				"it", r.it, "fc", r.likes.size(), "sf", mark(r.likes, v));
		if (items.containsKey(r.prev)) m.put("prp", reply(items.get(r.prev), v));
		return m;
	}

	/** A comment or reply in the impression form (UserComment). */
	private Map<String, Object> userComment(Item c, User v) {
		Map<String, Object> m = obj("id", c.id, "ac", c.deleted ? 1 : 3, "pid", c.parent, "co", c.text, "it", c.it, "mt", c.mt,
				"is", overview(users.get(c.by), v), "fc", c.likes.size(), "rc", live(c), "sf", mark(c.likes, v), "sa", mark(c.focus, v));
		if (c.parent != 0) m.put("oi", overview(users.get(c.on), v));
		else m.put("rp", listing(r -> r.parent == c.id && !r.deleted, 0, Integer.MAX_VALUE, true, r -> userComment(r, v)));
		return m;
	}

	private List<Object> impressionList(User t, User v) {
		return listing(c -> !c.moment && c.parent == 0 && c.on == t.id, 0, Integer.MAX_VALUE, false, c -> userComment(c, v));
	}

	/** Items matching p after the cursor (ids above it ascending, below it descending), at most num. */
	private List<Object> listing(Predicate<Item> p, long cursor, int num, boolean asc, Function<Item, Object> f) {
		return (asc ? items : items.descendingMap()).values().stream().filter(p)
				.filter(x -> cursor <= 0 || (asc ? x.id > cursor : x.id < cursor)).limit(num).map(f).collect(Collectors.toList());
	}

	private Map<String, Object> impressions(User u, Map<String, Object> q) {
		User t = users.get(i(q, "rid"));
		if (t == null) return rc(6);
		if (t == u) see(u, "clock", clock(u));
		List<Object> fi = impressionList(t, u);
		return obj("rc", 0, "fi", fi, "fiv", ver(fi));
	}

	private Map<String, Object> impressionComments(User u, Map<String, Object> q) {
		Item c = top(l(q, "iid"), false);
		if (c == null) return rc(10);
		return obj("rc", 0, "rl", listing(r -> r.parent == c.id && !r.deleted, 0, Integer.MAX_VALUE, true, r -> userComment(r, u)));
	}

	private Map<String, Object> comments(User u, Map<String, Object> q) {
		User t = users.get(i(q, "rid"));
		if (t == null) return rc(6);
		if (t == u && l(q, "cid") <= 0) see(u, "clock", clock(u));
		return obj("rc", 0, "cl", listing(x -> !x.moment && x.parent == 0 && !x.deleted && x.on == t.id, l(q, "cid"), num(q), false, x -> item(x, u)));
	}

	private Map<String, Object> moments(User u, Map<String, Object> q) {
		User t = users.get(i(q, "rid"));
		if (t == null) return rc(6);
		return obj("rc", 0, "list", listing(x -> x.moment && x.parent == 0 && !x.deleted && x.by == t.id, l(q, "mid"), num(q), false, x -> item(x, u)));
	}

	private Map<String, Object> replies(User u, Item parent, Map<String, Object> q, String key) {
		if (parent == null) return rc(10);
		return obj("rc", 0, key, listing(r -> r.parent == parent.id, l(q, "rid"), num(q), true, r -> reply(r, u)));
	}

	private void comment(User u, User t, String text) {
		Item c = add(u, t.id, text, null, 0, false);
		addFeed(2, c.id, u.id, null);
		if (t != u) award(u, 3);
	}

	/** A comment on user pid, or (with iid) a reply to comment iid, answering user rid or reply oid. */
	private Map<String, Object> publish(User u, Map<String, Object> q) {
		if (l(q, "iid") != 0) return reply(u, top(l(q, "iid"), false), i(q, "rid"), l(q, "oid"), s(q, "co"));
		User t = users.get(i(q, "pid"));
		if (t == null) return rc(6);
		if (s(q, "co").isEmpty()) return rc(2);
		comment(u, t, s(q, "co"));
		return rc(0);
	}

	private Map<String, Object> reply(User u, Item parent, int to, long oid, String text) {
		if (parent == null) return rc(10);
		if (text.isEmpty()) return rc(2);
		Item prev = items.get(oid);
		if (prev != null && prev.parent != parent.id) prev = null;
		int on = users.containsKey(to) ? to : prev != null ? prev.by : parent.by;
		add(u, on, text, parent, prev == null ? 0 : prev.id, parent.moment);
		return rc(0);
	}

	private Map<String, Object> publishMoment(User u, Map<String, Object> q) {
		List<Object> photos = list(q, "photo");
		if (s(q, "text").isEmpty() && photos.isEmpty()) return rc(2);
		Item m = add(u, u.id, s(q, "text"), null, 0, true);
		m.photos = photos;
		addFeed(1, m.id, u.id, null);
		award(u, 7);
		return rc(0);
	}

	private Map<String, Object> like(User u, Map<String, Object> q) {
		Item x = target(q);
		if (x == null) return rc(10);
		if (i(q, "val") == 2) x.likes.remove(u.id);
		else if (!x.likes.add(u.id)) return rc(25);
		return rc(0);
	}

	private Map<String, Object> concern(User u, Map<String, Object> q) {
		Item x = items.get(l(q, "cid"));
		if (x == null || x.deleted) return rc(10);
		if (i(q, "val") == 2) x.focus.remove(u.id);
		else x.focus.add(u.id);
		return rc(0);
	}

	/** Authors delete their items; page owners (the person commented on, a moment's author) too. */
	private Map<String, Object> delete(User u, Map<String, Object> q) {
		Item x = target(q);
		if (x == null) return rc(10);
		Item top = x.parent == 0 ? x : items.get(x.parent);
		if (x.by != u.id && (top.moment ? top.by : top.on) != u.id) return rc(3);
		x.deleted = true;
		x.mt = now();
		return rc(0);
	}

	private Map<String, Object> inform(User u, Map<String, Object> q) {
		Item x = target(q);
		if (x == null) return rc(10);
		if (x.reports.add(u.id)) System.out.println("report on item " + x.id + " by " + u.id + ", reason " + i(q, "res"));
		return rc(0);
	}

	private Map<String, Object> albumAdd(User u, Map<String, Object> q) {
		List<String> pid = strings(list(q, "pid"));
		if (pid.isEmpty()) return rc(2);
		for (String p : pid) if (!u.album.contains(p)) u.album.add(0, p);
		return rc(0);
	}

	// ------------------------------------------------------------------ feed

	private void addFeed(int type, long ref, int by, Map<String, Object> card) {
		Feed f = new Feed();
		f.fid = ++seq;
		f.type = type;
		f.ref = ref;
		f.by = by;
		f.card = card;
		f.ut = now();
		feeds.add(f);
	}

	/** Newest first below cursor fid: the viewer's, friends', friends' friends' and followed people's
	 * moments and comments, comments about the viewer, honor guests and activities; se.ra 2/3 keeps
	 * men/women only. */
	private Map<String, Object> feeds(User v, Map<String, Object> q) {
		long cursor = l(q, "fid"), ra = l(v.se, "ra");
		List<Object> out = new ArrayList<>();
		for (int k = feeds.size() - 1; k >= 0 && out.size() < num(q); k--) {
			Feed f = feeds.get(k);
			User by = users.get(f.by);
			if (cursor > 0 && f.fid >= cursor || by != null && ra > 1 && l(by.bi, "gd") != ra - 1) continue;
			Map<String, Object> m = obj("fid", f.fid, "type", f.type, "ut", f.ut);
			if (by != null) m.put("is", overview(by, v));
			if (f.card != null) {
				m.putAll(f.card);
				m.put("timg", abs(s(f.card, "timg")));
			} else {
				Item x = items.get(f.ref);
				if (x.deleted || by != v && x.on != v.id && relation(v, by) == 3) continue;
				m.putAll(obj("text", x.text, "fav", x.likes.size(), "sf", mark(x.likes, v), "rpc", live(x)));
				if (f.type == 1) m.putAll(obj("mid", x.id, "pl", x.photos));
				else m.putAll(obj("iid", x.id, "rcd", overview(users.get(x.on), v)));
			}
			out.add(m);
		}
		return obj("rc", 0, "list", out);
	}

	// ------------------------------------------------------------------ pictures and pages

	private Map<String, Object> upload(HttpExchange ex, byte[] body) {
		String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
		int b = type.indexOf("boundary=");
		if (b < 0) return rc(2);
		String boundary = "--" + type.substring(b + 9).replace("\"", ""), text = new String(body, ISO_8859_1);
		int start = text.indexOf(boundary), head = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
		int end = head < 0 ? -1 : text.indexOf("\r\n" + boundary, head);
		if (end < 0 || !text.substring(start, head).contains("name=\"image\"")) return rc(2);
		String id = "p" + ++seq + hex(3);
		pics.put(id, Arrays.copyOfRange(body, head + 4, end));
		return obj("rc", 0, "id", id);
	}

	/** An uploaded picture under any size, or a solid-colour PNG for any other name. */
	private void picture(HttpExchange ex, String path) throws IOException {
		String[] seg = path.split("/");
		String name = seg[seg.length - 1];
		byte[] b = pics.get(name);
		if (b == null) {
			int side = Map.of("small", 120, "middle", 240, "origin", 480).getOrDefault(seg[seg.length - 2], 0);
			b = png(name.hashCode() | 0x808080, side > 0 ? side : 640, side > 0 ? side : 300);
		}
		send(ex, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
	}

	private static byte[] png(int rgb, int w, int h) throws IOException {
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int o = y * (w * 3 + 1) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(ISO_8859_1)).array());
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Catalogue pages ({uid} replaced by the uid query), user cards, and prize exchange. */
	private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		User u = users.get(i(q, "uid"));
		String title = null, body = null;
		if ((path.equals("/rrhn/web/reliable") || path.equals("/rrhn/web/guest")) && u != null) {
			long[] p = reliableParts(u);
			title = esc(s(u.bi, "nn"));
			body = "<p><img src=\"/rrhn/pic/head/middle/" + photo(u) + "\" width=\"160\"></p><p>" + esc(s(u.bi, "so"))
					+ "</p><p>靠谱指数：<b>" + reliable(u) + "</b></p><ul><li>资料完整 +" + p[0] + "</li><li>推荐与评价 +" + p[1]
					+ "</li><li>朋友 +" + p[2] + "</li><li>相册 +" + p[3] + "</li></ul><p><a href=\"rrhn://app/rrhn/user?userid="
					+ u.id + "&amp;st=" + l(u.bi, "st") + "&amp;gd=" + l(u.bi, "gd") + "\">查看TA的资料</a></p>";
		} else if (path.equals("/rrhn/web/exchange") && u != null) {
			title = "兑换";
			body = "<p>" + esc(s(exchange(u, i(q, "prize")), "tip")) + "</p><p><a href=\"rrhn://app/rrhn/prize\">返回商城</a></p>";
		} else if (map(map(cat, "pages"), path) != null) {
			Map<String, Object> p = map(map(cat, "pages"), path);
			title = s(p, "title");
			body = s(p, "body").replace("{uid}", String.valueOf(i(q, "uid")));
		}
		if (title == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		send(ex, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>").getBytes(UTF_8));
	}

	// ------------------------------------------------------------------ helpers

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	private static Map<String, Object> rc(int rc) {
		return obj("rc", rc);
	}

	private static long l(Map<String, ?> q, String k) {
		return n(q.get(k));
	}

	private static long n(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int i(Map<String, ?> q, String k) {
		return (int) l(q, k);
	}

	private static String s(Map<String, ?> q, String k) {
		Object o = q == null ? null : q.get(k);
		return o == null ? "" : o.toString().trim();
	}

	private static int num(Map<String, Object> q) {
		return i(q, "num") > 0 ? i(q, "num") : 20;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> list(Map<String, ?> q, String k) {
		Object o = q.get(k);
		return o instanceof List ? (List<T>) o : new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, ?> q, String k) {
		Object o = q == null ? null : q.get(k);
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	private static List<String> strings(Collection<?> c) {
		return c.stream().map(String::valueOf).collect(Collectors.toList());
	}

	private static Set<Integer> ids(Collection<User> users, Predicate<User> p) {
		return users.stream().filter(p).map(x -> x.id).collect(Collectors.toCollection(TreeSet::new));
	}

	private static List<Long> ids(Collection<Map<String, Object>> maps, String key) {
		return maps.stream().map(m -> l(m, key)).collect(Collectors.toList());
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> maps, String key, boolean asc) {
		List<Map<String, Object>> out = new ArrayList<>(maps);
		out.sort(Comparator.comparingLong(m -> asc ? l(m, key) : -l(m, key)));
		return out;
	}

	/** Catalogue entries with the image path under key made absolute (clients load them as they are). */
	private List<Map<String, Object>> absolute(List<Map<String, Object>> maps, String key) {
		return maps.stream().map(m -> {
			Map<String, Object> c = new LinkedHashMap<>(m);
			c.put(key, abs(s(m, key)));
			return c;
		}).collect(Collectors.toList());
	}

	private String abs(String path) {
		return path.startsWith("/") ? host + path : path;
	}

	/** A section's version: changes whenever its content does; never 0 or 1 ("none" to clients). */
	private static long ver(Object o) {
		return (Json.write(o).hashCode() & 0x7fffffffL) + 2;
	}

	private static String phone(String pn) {
		String d = pn.replaceAll("\\D", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
