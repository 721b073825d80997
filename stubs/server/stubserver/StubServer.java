// Stand-in for the app's backend server (which can't be had): answers the app's interface calls
// from data.json and serves the images, episode pages, videos and APK the answers point at.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final String BASE = "http://localhost:8080";
	static final String DATA = "stubs/server/stubserver/data.json";
	static final int SEED_PAGE = 20, TOPIC_PAGE = 8;
	static final ObjectMapper MAPPER = new ObjectMapper();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	static final String RUNNING = "stubserver.running";
	/** on, off (no ads), missing (ads without content) or unreadable (content that is no ad). */
	private static volatile String adsMode = "on";
	private static volatile boolean updateOff;
	private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Soap {
		JsonNode d;
		int id, playCount;
		String name;
		boolean onAir;
		LocalDateTime first;
		List<Ep> eps = new ArrayList<Ep>();

		LocalDateTime last() {
			return eps.isEmpty() ? null : eps.get(eps.size() - 1).created;
		}

		String updateStatus() {
			return onAir ? d.path("schedule").asText() : "全" + d.path("seriesCount").asInt() + "集";
		}

		String soapStatus() {
			return !onAir ? "已完结" : eps.isEmpty() ? updateStatus() : "更新至" + eps.size() + "集";
		}
	}

	static class Ep {
		Soap soap;
		int id, index;
		boolean hls; // the page offers only an HLS stream (.m3u8)
		LocalDateTime created;
		List<int[]> srcs = new ArrayList<int[]>(); // {type, onlineType}
	}

	static class Seed {
		JsonNode d;
		int id, soapId, downloadCount;
		String updateTime;
	}

	private final Path root;
	private final JsonNode data;
	private final List<Soap> soaps = new ArrayList<Soap>();
	private final Map<Integer, Soap> soapById = new HashMap<Integer, Soap>();
	private final Map<Integer, Ep> epById = new HashMap<Integer, Ep>();
	private final List<Seed> seeds = new ArrayList<Seed>();

	StubServer(Path root) throws IOException {
		this.root = root;
		data = MAPPER.readTree(root.resolve(DATA).toFile());
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (JsonNode d : data.path("dramas")) {
			Soap s = new Soap();
			s.d = d;
			s.id = d.path("id").asInt();
			s.name = d.path("name").asText();
			s.onAir = d.path("onAir").asBoolean();
			s.playCount = d.path("playCount").asInt();
			JsonNode days = d.path("episodeDays");
			for (int i = 0; i < days.size(); i++) {
				Ep e = new Ep();
				e.soap = s;
				e.index = i + d.path("firstIndex").asInt(1); // some dramas number their episodes from 0
				e.id = s.id * 1000 + e.index;
				e.created = now.minusDays(days.get(i).asInt()).minusMinutes(30);
				for (JsonNode h : d.path("hls")) {
					e.hls |= h.asInt() == e.index;
				}
				s.eps.add(e);
				epById.put(e.id, e);
			}
			for (JsonNode o : d.path("online")) {
				for (int i = o.path("from").asInt(); i <= o.path("to").asInt() && i <= s.eps.size(); i++) {
					s.eps.get(i - 1).srcs.add(new int[] { o.path("type").asInt(), o.path("onlineType").asInt() });
				}
			}
			s.first = s.eps.isEmpty() ? now.minusDays(d.path("firstDaysAgo").asInt()) : s.eps.get(0).created;
			soaps.add(s);
			soapById.put(s.id, s);
		}
		for (JsonNode d : data.path("seeds")) {
			Seed r = new Seed();
			r.d = d;
			r.id = d.path("id").asInt();
			r.soapId = d.path("soapId").asInt();
			r.downloadCount = d.path("downloadCount").asInt();
			r.updateTime = now.minusDays(d.path("daysAgo").asInt()).format(DAY);
			seeds.add(r);
		}
	}

	/** Starts the server on localhost:8080 once per JVM (also across Robolectric's class loaders); later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		try {
			final StubServer s = new StubServer(findRoot());
			final HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
			hs.createContext("/", s::handle);
			hs.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread so that its dispatcher thread is a daemon too
			Thread t = new Thread(hs::start);
			t.setDaemon(true);
			t.start();
			t.join();
			System.setProperty(RUNNING, BASE);
		} catch (java.net.BindException e) {
			// another stand-in already serves this machine's port (started by hand or by another test run);
			// the next call tries again, so this run takes the port over once that one has ended
			trackingHits();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Empties the ad inventory (on = false) or fills it again; asked of the running server. */
	public static void setAdsAvailable(boolean on) {
		control("ads", on ? "on" : "off");
	}

	/** Serves the ads without their content ("missing") or with content that decodes to no ad ("unreadable"); "on" mends them. */
	public static void setAdsContent(String how) {
		control("ads", how);
	}

	/** Withdraws the newer release (on = false), so no update is offered, or offers it again; asked of the running server. */
	public static void setUpdateAvailable(boolean on) {
		control("update", on ? "on" : "off");
	}

	private static void control(String part, String how) {
		try (InputStream in = new URL(BASE + "/control/" + part + "?" + how).openStream()) {
			in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The tracking URLs hit so far (path and query, e.g. /track?ad=1&ev=120&ts=...), oldest first; asked of the running server. */
	public static List<String> trackingHits() {
		try (InputStream in = new URL(BASE + "/track/hits").openStream()) {
			return MAPPER.readValue(in, new TypeReference<List<String>>() {
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on " + BASE);
		Thread.currentThread().join();
	}

	private static Path findRoot() {
		List<Path> c = new ArrayList<Path>();
		c.add(Paths.get("").toAbsolutePath());
		try {
			for (Path p = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); p != null; p = p.getParent()) {
				c.add(p);
			}
		} catch (Exception e) {
			// only the working directory is tried
		}
		for (Path p : c) {
			if (Files.isRegularFile(p.resolve(DATA))) {
				return p;
			}
		}
		throw new IllegalStateException(DATA + " not found from " + c.get(0));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		try {
			if (path.startsWith("/files/")) {
				code = files(ex, path.substring(7));
				return;
			}
			if (path.equals("/track")) {
				hits.add(ex.getRequestURI().toString());
				send(ex, 200, "application/json", "{\"result\":\"ok\"}".getBytes());
				return;
			}
			if (path.equals("/control/ads")) {
				adsMode = ex.getRequestURI().getQuery();
				send(ex, 200, "application/json", "{\"result\":\"ok\"}".getBytes());
				return;
			}
			if (path.equals("/control/update")) {
				updateOff = "off".equals(ex.getRequestURI().getQuery());
				send(ex, 200, "application/json", "{\"result\":\"ok\"}".getBytes());
				return;
			}
			if (path.equals("/track/hits")) {
				synchronized (hits) {
					send(ex, 200, "application/json", MAPPER.writeValueAsBytes(hits));
				}
				return;
			}
			String name = path.equals("/GetServerAddress") ? "GetServerAddress"
					: path.startsWith("/interface/") ? path.substring(11) : "";
			byte[] in = ex.getRequestBody().readAllBytes();
			JsonNode req;
			try {
				req = in.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(in);
			} catch (IOException e) {
				throw new Fail(400, "body is not JSON");
			}
			if (!identityOk(req)) {
				throw new Fail(402, "identity missing or expired");
			}
			Object result;
			synchronized (this) {
				result = api(name, req);
			}
			send(ex, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(Collections.singletonMap("result", result)));
		} catch (Fail f) {
			code = f.code;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("code", f.code);
			m.put("msg", f.getMessage());
			send(ex, f.code, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(m));
		} catch (RuntimeException e) {
			code = 500;
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code);
		}
	}

	private static boolean identityOk(JsonNode req) {
		JsonNode id = req.path("identity");
		for (Iterator<Map.Entry<String, JsonNode>> it = id.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> f = it.next();
			if (f.getKey().equalsIgnoreCase("guid")) {
				return !f.getValue().asText("").isEmpty();
			}
		}
		return false;
	}

	private Object api(String name, JsonNode req) throws IOException {
		JsonNode in = req.path("inputs");
		switch (name) {
		case "GetServerAddress":
			return data.path("serverAddress").asText();
		case "kidAndroidApprove":
			return String.valueOf(data.path("approval").path(req.path("cond").asText("")).asBoolean(false));
		case "GetLoginImgAndTime": {
			ObjectNode m = data.path("splash").deepCopy();
			m.put("androidSrc", img(m.path("androidSrc").asText()));
			m.put("androidLoginSrc", img(m.path("androidLoginSrc").asText()));
			return m;
		}
		case "getAdvertisingSource":
			return data.path("adSources");
		case "getAdsDataForAndroid":
			return Collections.singletonMap("ads", ads());
		case "getKidVersion": {
			JsonNode v = data.path("version");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (updateOff) {
				return m;
			}
			m.put("version", v.path("version").asText());
			m.put("feature", v.path("feature").asText());
			m.put("src", BASE + "/files/apk/" + v.path("apk").asText());
			m.put("forceUpgrade", v.path("forceUpgrade").asBoolean());
			return m;
		}
		case "GetGuidePopupInfo": {
			ObjectNode m = data.path("guidePopup").deepCopy();
			m.put("img", img(m.path("img").asText()));
			return m;
		}
		case "GetSoapSettingCategoryList": {
			int page = Math.max(1, num(in.path("pageNum"), "pageNum"));
			List<Object> l = new ArrayList<Object>();
			for (JsonNode t : data.path("topics")) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", t.path("id").asInt());
				m.put("name", t.path("name").asText());
				m.put("src", img(t.path("src").asText()));
				l.add(m);
			}
			return paged(l, page, TOPIC_PAGE);
		}
		case "GetHomeSoapDetailInfo": {
			List<Soap> hot = new ArrayList<Soap>(), classic = new ArrayList<Soap>();
			for (Soap s : soaps) {
				if (s.d.path("home").asText().equals("hot")) {
					hot.add(s);
				} else if (s.d.path("home").asText().equals("classic")) {
					classic.add(s);
				}
			}
			hot.sort(Comparator.comparingInt((Soap s) -> -s.playCount));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("hotSoap", summaries(hot));
			m.put("classicSoap", summaries(classic));
			return m;
		}
		case "getSoapSortList":
			return sortList(in);
		case "SearchOnlineSoap": {
			String kw = in.path("keyword").asText("").trim().toLowerCase();
			List<Soap> l = new ArrayList<Soap>();
			for (Soap s : soaps) {
				if (!kw.isEmpty() && s.name.toLowerCase().contains(kw)) {
					l.add(s);
				}
			}
			return summaries(l);
		}
		case "getTopicSoapList": {
			int id = num(req.path("soapSettingCategoryId"), "soapSettingCategoryId");
			for (JsonNode t : data.path("topics")) {
				if (t.path("id").asInt() == id) {
					List<Soap> l = new ArrayList<Soap>();
					for (JsonNode s : t.path("soaps")) {
						l.add(soap(s.asInt()));
					}
					return summaries(l);
				}
			}
			throw new Fail(500, "no topic " + id);
		}
		case "getKidSoapBaseDetailInfo": {
			Soap s = soap(num(req.path("soapId"), "soapId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", s.id);
			m.put("name", s.name);
			m.put("downloadFlag", s.d.path("downloadFlag").asInt());
			m.put("descript", s.d.path("descript").asText());
			m.put("updateStatus", s.soapStatus());
			m.put("soapSrc", img(s.d.path("cover").asText()));
			m.put("actors", s.d.path("actors").asText());
			m.put("firstTime", s.first.format(DAY));
			m.put("seriesCount", s.d.path("seriesCount").asInt());
			m.put("category", s.d.path("category").asText());
			m.put("score", s.d.path("score").asDouble());
			m.put("playCount", s.playCount);
			return m;
		}
		case "GetKidSoapOthersDetailInfo": {
			Soap s = soap(num(req.path("soapId"), "soapId"));
			List<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), times = new ArrayList<String>();
			for (Ep e : s.eps) {
				ids.add("" + e.id);
				names.add("" + e.index);
				times.add(e.created.format(TIME));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("episodeIds", String.join(",", ids));
			m.put("episodeNames", String.join(",", names));
			m.put("createTimes", String.join(",", times));
			return m;
		}
		case "getKidEpisodeDetail": {
			Soap s = soap(num(req.path("soapId"), "soapId"));
			Ep e = epById.get(num(req.path("episodeId"), "episodeId"));
			if (e == null || e.soap != s) {
				throw new Fail(500, "no episode " + req.path("episodeId").asText() + " in drama " + s.id);
			}
			List<Object> online = new ArrayList<Object>();
			for (int[] src : e.srcs) {
				online.add(online(e, src));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("episodeId", e.id);
			m.put("episodeName", "" + e.index);
			m.put("createTime", e.created.format(TIME));
			m.put("online", online);
			return m;
		}
		case "getKidOnlineBySoapId":
		case "GetOnlineBySoapId": {
			Soap s = soap(num(in.path("soapId"), "soapId"));
			int type = num(in.path("type"), "type");
			List<Object> l = new ArrayList<Object>();
			for (Ep e : s.eps) {
				for (int[] src : e.srcs) {
					// type 0: each episode's first source
					if (type == 0 ? src == e.srcs.get(0) : src[0] == type) {
						l.add(online(e, src));
					}
				}
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("soapName", s.name);
			info.put("soapId", s.id);
			info.put("onlineImg", img(s.d.path("cover").asText()));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("soapInfo", info);
			m.put("episodeInfo", l);
			return m;
		}
		case "addSoapPlayCount": {
			Soap s = soap(num(req.path("soapId"), "soapId"));
			return ++s.playCount;
		}
		case "GetSeedResource": {
			Soap s = soap(num(in.path("soapId"), "soapId"));
			int page = Math.max(1, num(in.path("pageNum"), "pageNum"));
			List<Object> l = new ArrayList<Object>();
			for (Seed r : seeds) {
				if (r.soapId == s.id) {
					l.add(seed(r));
				}
			}
			return paged(l, page, SEED_PAGE);
		}
		case "AddSeedResourceDownLoad": {
			int id = num(req.path("seedResourceId"), "seedResourceId");
			for (Seed r : seeds) {
				if (r.id == id) {
					return ++r.downloadCount;
				}
			}
			throw new Fail(500, "no seed resource " + id);
		}
		case "GetParserScript": {
			Path p = root.resolve("src/main/assets/script1.js");
			if (!Files.isRegularFile(p)) {
				throw new Fail(500, "no parser script");
			}
			return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		}
		default:
			throw new Fail(404, "no interface " + name);
		}
	}

	private List<Object> sortList(JsonNode in) {
		String type = in.path("type").asText(), cond = in.path("cond").asText();
		int start = num(in.path("start"), "start"), end = num(in.path("end"), "end");
		Comparator<Soap> order;
		switch (type) {
		case "hot":
			order = Comparator.comparingInt(s -> -s.playCount);
			break;
		case "new":
			order = Comparator.comparing((Soap s) -> s.first).reversed();
			break;
		case "update":
			order = Comparator.comparing(Soap::last, Comparator.nullsLast(Comparator.reverseOrder()));
			break;
		case "score":
			order = Comparator.comparingDouble(s -> -s.d.path("score").asDouble());
			break;
		case "fav":
			order = Comparator.comparingInt(s -> -s.d.path("favoritesCount").asInt());
			break;
		default:
			throw new Fail(400, "unknown type " + type);
		}
		final LocalDateTime week = LocalDateTime.now().minusDays(7);
		Predicate<Soap> keep;
		switch (cond) {
		case "all":
			keep = s -> true;
			break;
		case "update": // a new episode within the last 7 days
			keep = s -> s.last() != null && s.last().isAfter(week);
			break;
		case "on_air":
			keep = s -> s.onAir;
			break;
		case "end":
			keep = s -> !s.onAir;
			break;
		default:
			throw new Fail(400, "unknown cond " + cond);
		}
		List<Soap> l = new ArrayList<Soap>();
		for (Soap s : soaps) {
			if (keep.test(s)) {
				l.add(s);
			}
		}
		l.sort(order);
		int from = Math.max(0, start), to = Math.min(l.size(), end + 1);
		return from < to ? summaries(l.subList(from, to)) : new ArrayList<Object>();
	}

	private Soap soap(int id) {
		Soap s = soapById.get(id);
		if (s == null) {
			throw new Fail(500, "no drama " + id);
		}
		return s;
	}

	private static int num(JsonNode n, String what) {
		try {
			return Integer.parseInt(n.asText("").trim());
		} catch (NumberFormatException e) {
			throw new Fail(500, "bad " + what + ": " + n.asText(""));
		}
	}

	private static Map<String, Object> paged(List<Object> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("datas", all.subList(from, Math.min(all.size(), from + size)));
		m.put("refreshFlag", page == 1 ? 0 : 1);
		return m;
	}

	private static String img(String name) {
		return BASE + "/files/img/" + name + ".png";
	}

	private List<Object> summaries(List<Soap> l) {
		List<Object> out = new ArrayList<Object>();
		for (Soap s : l) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", s.id);
			m.put("name", s.name);
			m.put("homepageSrc", img(s.d.path("cover").asText()));
			m.put("favoritesCount", s.d.path("favoritesCount").asInt());
			m.put("seriesCount", s.d.path("seriesCount").asInt());
			m.put("onlineResNum", s.eps.size());
			m.put("updateStatus", s.updateStatus());
			m.put("soapStatus", s.soapStatus());
			m.put("score", s.d.path("score").asDouble());
			m.put("playCount", s.playCount);
			out.add(m);
		}
		return out;
	}

	private static Map<String, Object> online(Ep e, int[] src) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("onlineId", e.id * 10 + src[0]);
		m.put("type", src[0]);
		m.put("onlineType", "" + src[1]);
		m.put("onlinePath", BASE + "/files/episode/" + e.id + ".html");
		m.put("onlineIndex", e.index);
		m.put("episodeImg", img("ep_" + e.id));
		return m;
	}

	private static Map<String, Object> seed(Seed r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", r.id);
		m.put("title", r.d.path("title").asText());
		m.put("cnFlag", r.d.path("cnFlag").asInt());
		m.put("hdFlag", r.d.path("hdFlag").asInt());
		m.put("updateTime", r.updateTime);
		m.put("downloadCount", r.downloadCount);
		m.put("url", r.d.path("url").asText());
		return m;
	}

	private List<Object> ads() throws IOException {
		List<Object> l = new ArrayList<Object>();
		for (JsonNode a : "off".equals(adsMode) ? MAPPER.createArrayNode() : data.path("ads")) {
			int id = a.path("id").asInt();
			Map<String, Object> pub = new LinkedHashMap<String, Object>();
			pub.put("title", a.path("title").asText());
			pub.put("description", a.path("description").asText());
			pub.put("screenshots", Collections.singletonMap("url", img(a.path("img").asText())));
			pub.put("landingURL", BASE + "/files/ad/" + id + ".html");
			Map<String, Object> track = new LinkedHashMap<String, Object>();
			for (String ev : new String[] { "8", "18", "120" }) {
				track.put(ev, Collections.singletonMap("urls",
						Collections.singletonList(BASE + "/track?ad=" + id + "&ev=" + ev + "&ts=$TS")));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", id);
			if (!"missing".equals(adsMode)) {
				m.put("pubContent", Base64.getEncoder().encodeToString("unreadable".equals(adsMode) ? "[]".getBytes() : MAPPER.writeValueAsBytes(pub)));
			}
			m.put("eventTracking", track);
			l.add(m);
		}
		return l;
	}

	/** Serves /files/<kind>/<name>; answers the status sent. */
	private int files(HttpExchange ex, String rest) throws IOException {
		String[] p = rest.split("/", 2);
		String kind = p[0], name = p.length > 1 ? p[1] : "";
		Ep e = epById.get(idOf(name));
		if (kind.equals("img") && name.matches("[\\w-]+\\.png")) {
			return send(ex, 200, "image/png", png(name));
		} else if (kind.equals("episode") && e != null && name.endsWith(".html")) {
			String title = e.soap.name + " 第" + e.index + "集";
			return send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h1>" + title + "</h1><video src=\"" + BASE + "/files/video/" + e.id
					+ (e.hls ? ".m3u8" : ".mp4") + "\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (kind.equals("video") && e != null && e.hls && name.endsWith(".m3u8")) {
			return send(ex, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + BASE
					+ "/files/video/" + e.id + ".mp4\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
		} else if (kind.equals("video") && e != null && name.endsWith(".mp4")) {
			return sendRange(ex, "video/mp4", video(e.id));
		} else if (kind.equals("apk") && name.equals(data.path("version").path("apk").asText())) {
			return sendRange(ex, "application/vnd.android.package-archive", apk());
		} else if (kind.equals("ad") && name.endsWith(".html")) {
			for (JsonNode a : data.path("ads")) {
				if (a.path("id").asInt() == idOf(name)) {
					return send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
							+ a.path("title").asText() + "</title></head><body><p>" + a.path("description").asText()
							+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return send(ex, 404, "text/plain", "not found".getBytes());
	}

	private static int idOf(String name) {
		try {
			return Integer.parseInt(name.substring(0, Math.max(0, name.indexOf('.'))));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] png(String name) throws IOException {
		// ad pictures are wide banners, the rest portrait covers
		BufferedImage im = name.startsWith("ad_") ? new BufferedImage(90, 47, BufferedImage.TYPE_INT_RGB)
				: new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x303030 | (name.hashCode() & 0xcfcfcf);
		for (int y = 0; y < im.getHeight(); y++) {
			for (int x = 0; x < im.getWidth(); x++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	/** A few KB per episode: an mp4 file-type box, then bytes that depend on the id. */
	static byte[] video(int id) {
		byte[] b = new byte[4096 + (id % 4) * 1024];
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		for (int i = 0; i < b.length; i++) {
			b[i] = i < head.length ? head[i] : (byte) (id * 31 + i * 7);
		}
		return b;
	}

	private byte[] apk() throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(o)) {
			z.putNextEntry(new ZipEntry("assets/version.txt"));
			z.write(data.path("version").path("version").asText().getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return o.toByteArray();
	}

	/** Honours "Range: bytes=N-" so that a download can resume. */
	private static int sendRange(HttpExchange ex, String type, byte[] b) throws IOException {
		String r = ex.getRequestHeaders().getFirst("Range");
		int from = r != null && r.matches("bytes=\\d+-\\d*") ? Integer.parseInt(r.substring(6, r.indexOf('-'))) : 0;
		if (from > 0 && from < b.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			return send(ex, 206, type, Arrays.copyOfRange(b, from, b.length));
		}
		return send(ex, 200, type, b);
	}

	private static int send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "" + b.length);
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
		}
		ex.close();
		return code;
	}
}
