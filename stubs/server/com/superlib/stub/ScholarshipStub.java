package com.superlib.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stands in for the scholarship search server (m.reading.example), from the small catalogue in
 * stubs/data/scholarship/catalogue.json: hot lists, searches of each kind (keyword in GBK, field,
 * language, sort, search within results, pages of 3 or "jpagesize"), details, a journal's and a
 * newspaper's issues, years and dates, categories, page information, readable pages, video lists
 * (XML) and play lists, captcha images and document delivery (refused with a wrong captcha or page
 * range). "getfirst=1" asks for the delivery address (firsturl) of the items that offer delivery.
 * A test may set down (every answer is 503, as from a server that is down) or hold SLOW (video counts
 * and details wait, as a slow server's would, for at most 10 s).
 */
public class ScholarshipStub {
	private static final String HOST = "m.reading.example";
	private static final String BASE = "http://" + HOST;
	private static final Charset GBK = Charset.forName("GBK");
	private static final int PAGE_SIZE = 3;
	/** While set, every answer is 503. */
	public static volatile boolean down;
	/** A test holding it stalls the video counts (getcount=1) and the details. */
	public static final Semaphore SLOW = new Semaphore(1);
	/** The code shown by the last captcha image. */
	public static volatile String captcha = "";
	/** Searches reported to the history, oldest first. */
	public static final List<String> HISTORY = new ArrayList<String>();

	interface Handler {
		void handle(HttpExchange exchange, Map<String, String> query, List<JsonObject> catalogue) throws IOException;
	}

	static void register() {
		route("/apis/ird/reco.jspx", ScholarshipStub::hot);
		route("/search", ScholarshipStub::search);
		route("/journal/issues", (ex, q, all) -> sendList(ex, q, "page", sorted(filter(all, "article", "magid", q.get("magid"), null, null), "qiHao")));
		route("/newspaper/issues", (ex, q, all) -> sendList(ex, q, "page", sorted(filter(all, "np", "npid", q.get("npid"), "year", q.get("date")), null)));
		route("/journal/years", (ex, q, all) -> {
			Map<String, String> issues = new TreeMap<String, String>(Comparator.reverseOrder());
			for (JsonObject a : filter(all, "article", "magid", q.get("magid"), null, null)) {
				issues.put(q.get("magid") + " " + s(a, "year") + "." + s(a, "qiHao"), s(a, "year") + " No. " + s(a, "qiHao"));
			}
			sendCates(ex, issues);
		});
		route("/newspaper/dates", (ex, q, all) -> {
			Map<String, String> dates = new TreeMap<String, String>(Comparator.reverseOrder());
			for (JsonObject p : filter(all, "np", "npid", q.get("npid"), null, null)) {
				dates.put(s(p, "year"), s(p, "year"));
			}
			sendCates(ex, dates);
		});
		route("/cate", ScholarshipStub::categories);
		route("/journal/detail", ScholarshipStub::detail);
		route("/book/detail", ScholarshipStub::detail);
		route("/journal/pages", ScholarshipStub::pages);
		route("/read", (ex, q, all) -> {
			JsonObject item = find(all, q.get("dxid"));
			html(ex, item == null ? 404 : 200, item == null ? "No such document" : s(item, "title"),
					item == null ? "" : s(item, "introduce") + s(item, "content"));
		});
		route("/isbn", (ex, q, all) -> html(ex, 200, "ISBN " + q.get("isbn"), "No book with ISBN " + q.get("isbn") + " is in the catalogue."));
		route("/video/list", ScholarshipStub::videos);
		route("/video/playlist", ScholarshipStub::playlist);
		route("/captcha", ScholarshipStub::captcha);
		route("/user/email", (ex, q, all) -> StubServer.sendJson(ex, q.getOrDefault("email", "").contains("@")
				? answer(1, "E-mail saved: " + q.get("email")) : answer(0, "Not an e-mail address")));
		route("/transfer/journal", (ex, q, all) -> transfer(ex, q, all, "mf."));
		route("/transfer/book", (ex, q, all) -> transfer(ex, q, all, "fbf."));
		route("/history", (ex, q, all) -> {
			synchronized (HISTORY) {
				HISTORY.add(q.get("domain") + ":" + q.get("sw") + ":" + q.get("count"));
			}
			StubServer.sendJson(ex, answer(1, "ok"));
		});
	}

	private static void route(String path, Handler handler) {
		StubServer.route(HOST, path, (exchange, ignored) -> {
			if (down) {
				StubServer.send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<JsonObject> catalogue = new ArrayList<JsonObject>();
			for (JsonElement item : StubServer.data("scholarship/catalogue.json")) {
				catalogue.add(item.getAsJsonObject());
			}
			handler.handle(exchange, gbk(exchange.getRequestURI().getRawQuery()), catalogue);
		});
	}

	/** The query, its values decoded as GBK (as the app encodes keywords). */
	private static Map<String, String> gbk(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), GBK));
			}
		}
		return params;
	}

	private static String s(JsonObject item, String key) {
		return item.has(key) ? item.get(key).getAsString() : "";
	}

	private static boolean is(JsonObject item, String key) {
		return item.has(key) && item.get(key).getAsBoolean();
	}

	private static List<JsonObject> filter(List<JsonObject> all, String kind, String key, String value, String key2, String value2) {
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (JsonObject item : all) {
			if (s(item, "kind").equals(kind) && (key == null || s(item, key).equals(value))
					&& (value2 == null || s(item, key2).equals(value2))) {
				chosen.add(item);
			}
		}
		return chosen;
	}

	private static JsonObject find(List<JsonObject> all, String dxid) {
		for (JsonObject item : all) {
			if (s(item, "dxid").equals(dxid) || s(item, "serid").equals(dxid)) {
				return item;
			}
		}
		return null;
	}

	/** Newest first (year, then the key). */
	private static List<JsonObject> sorted(List<JsonObject> items, String then) {
		Comparator<JsonObject> order = Comparator.comparing(item -> s(item, "year"));
		if (then != null) {
			order = order.thenComparing(item -> s(item, then));
		}
		items.sort(order.reversed());
		return items;
	}

	/** Every word of the keyword is in the field (1 title, 2 author, 3 journal or subject, 4 text, 5 source, 6 institution) or, for "all", anywhere. */
	private static boolean matches(JsonObject item, String field, String keyword) {
		String[][] fields = { {}, { "title" }, { "author" }, { "kname", "subject" }, { "introduce", "content" }, { "from" }, { "authorUnit" } };
		StringBuilder text = new StringBuilder(s(item, "magid") + " " + s(item, "year") + "." + s(item, "qiHao"));
		int f = field != null && field.matches("[1-6]") ? Integer.parseInt(field) : 0;
		for (Map.Entry<String, JsonElement> e : item.entrySet()) {
			if (e.getValue().isJsonPrimitive() && (f == 0 || java.util.Arrays.asList(fields[f]).contains(e.getKey()))) {
				text.append(' ').append(e.getValue().getAsString());
			}
		}
		for (String word : keyword == null ? new String[0] : keyword.trim().toLowerCase().split("\\s+")) {
			if (!text.toString().toLowerCase().contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static void search(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		String path = ex.getRequestURI().getPath();
		String kind = path.substring(path.lastIndexOf('/') + 1);
		kind = kind.equals("journal") ? "article" : kind.equals("newspaper") ? "np" : kind;
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject item : filter(all, kind, null, null, null, null)) {
			boolean language = !q.containsKey("lang") || q.get("lang").equals(item.has("lang") ? s(item, "lang") : "zh");
			boolean within = !"y".equals(q.get("bCon")) || matches(item, "all", q.getOrDefault("allsw", "").replace("#,all", ""));
			if (language && within && matches(item, q.get("Field"), q.get("sw"))) {
				hits.add(item);
			}
		}
		String sort = q.getOrDefault("Sort", "");
		if (sort.equals("1") || sort.equals("3") || sort.equals("pubyear") || "1".equals(q.get("isort"))) {
			sorted(hits, null);
		}
		sendList(ex, q, "Pages", hits);
	}

	/** {total, list}: the page of PAGE_SIZE (or jpagesize) items. */
	private static void sendList(HttpExchange ex, Map<String, String> q, String pageParam, List<JsonObject> hits) throws IOException {
		int size = StubServer.intParam(q, "jpagesize", PAGE_SIZE);
		int page = Math.max(1, StubServer.intParam(q, pageParam, 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
			list.add(result(hits.get(i), q));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("total", hits.size());
		answer.add("list", list);
		StubServer.sendJson(ex, answer);
	}

	/** An item as the app's SearchResultInfo. */
	private static JsonObject result(JsonObject item, Map<String, String> q) {
		JsonObject r = new JsonObject();
		for (String key : new String[] { "dxid", "ssnum", "title", "author", "publisher", "isbn", "year", "pages", "introduce",
				"kname", "qiHao", "keyword", "from", "content", "pagenum" }) {
			if (item.has(key)) {
				r.add(key, item.get(key));
			}
		}
		String kind = s(item, "kind");
		String dxid = s(item, "dxid");
		String detail = BASE + (kind.equals("book") ? "/book" : "/journal") + "/detail?dxNumber=" + dxid + "&d=d" + Integer.toHexString(dxid.hashCode());
		r.addProperty("coverUrl", BASE + "/cover/" + dxid + ".png");
		r.addProperty("hasFirst", is(item, "hasFirst"));
		r.addProperty(kind.equals("book") ? "url" : "detailUrl", detail);
		if (kind.equals("chapter")) {
			r.addProperty("url", "book://ss?ssid=" + s(item, "ssnum"));
		}
		if (is(item, "pdf")) {
			r.addProperty("pdfUrl", "book://ss?ssid=" + s(item, "ssnum") + "&usestyle=2");
		}
		if (read(item) != null) {
			r.addProperty("readerUrl", read(item));
		}
		if (q.containsKey("getfirst") && is(item, "hasFirst")) {
			String prefix = kind.equals("book") ? "fbf." : "mf.";
			r.addProperty("firsturl", BASE + "/delivery?dxid=" + dxid + "&" + prefix + (kind.equals("book") ? "bookname=" : "title=")
					+ URLEncoder.encode(s(item, "title"), GBK) + "&" + prefix + "dxid=" + dxid);
		}
		return r;
	}

	/** Where the item is read: a PDF, page images, a web page or the e-book reader. */
	private static String read(JsonObject item) {
		String dxid = s(item, "dxid");
		switch (s(item, "read")) {
		case "pdf":
			return "iread://open?readurl=" + BASE + "/read?dxid=" + dxid;
		case "pic":
			return BASE + "/journal/pic?picread=1&dxid=" + dxid;
		case "web":
			return BASE + "/read?dxid=" + dxid;
		case "book":
			return "iread://open?book://ss?ssid=" + s(item, "ssnum") + "&usestyle=1";
		default:
			return null;
		}
	}

	private static void hot(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonObject item : all) {
			if (s(item, "kind").equals(q.get("channel")) && is(item, "hot")) {
				JsonObject hot = new JsonObject();
				for (String key : new String[] { "title", "author", "isbn", "ssnum", "dxid", "magid", "npid", "issn", "period" }) {
					if (item.has(key)) {
						hot.add(key, item.get(key));
					}
				}
				String id = s(item, "dxid") + s(item, "magid") + s(item, "npid");
				hot.addProperty("imgLink", BASE + "/cover/" + id + ".png");
				if (item.has("dxid")) {
					hot.addProperty("href", result(item, q).get("url").getAsString());
				}
				list.add(hot);
			}
		}
		StubServer.sendJson(ex, list);
	}

	private static void categories(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		String channel = q.getOrDefault("channel", "");
		JsonArray list = new JsonArray();
		Map<String, String> named = new TreeMap<String, String>();
		for (JsonObject item : all) {
			if (channel.equals("book") && s(item, "kind").equals("book")) {
				named.put(s(item, "subject"), s(item, "subject"));
			} else if (channel.equals("video") && s(item, "kind").equals("video")) {
				named.put(s(item, "cid"), s(item, "cate"));
			} else if (s(item, "kind").equals(channel)) {
				JsonObject cate = new JsonObject();
				cate.addProperty("cId", s(item, "magid") + s(item, "npid"));
				cate.addProperty("name", s(item, "title"));
				cate.addProperty("issn", s(item, "issn"));
				cate.addProperty("period", s(item, "period"));
				cate.addProperty("imgLink", BASE + "/cover/" + s(item, "magid") + s(item, "npid") + ".png");
				list.add(cate);
			}
		}
		if (!named.isEmpty()) {
			sendCates(ex, named);
		} else {
			StubServer.sendJson(ex, list);
		}
	}

	private static void sendCates(HttpExchange ex, Map<String, String> cates) throws IOException {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, String> e : cates.entrySet()) {
			JsonObject cate = new JsonObject();
			cate.addProperty("cId", e.getKey());
			cate.addProperty("name", e.getValue());
			list.add(cate);
		}
		StubServer.sendJson(ex, list);
	}

	private static void waitWhileSlow() throws IOException {
		try {
			if (SLOW.tryAcquire(10, TimeUnit.SECONDS)) {
				SLOW.release();
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** A book's or an article's detail, with "readurl" and, asked for, "firsturl". */
	private static void detail(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		waitWhileSlow();
		JsonObject item = find(all, q.get("dxNumber"));
		if (item == null) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		JsonObject r = result(item, q);
		String read = s(item, "kind").equals("book") ? "book://ss?ssid=" + s(item, "ssnum") + "&usestyle=1&pages=" + s(item, "pages") : read(item);
		if (read != null) {
			r.addProperty("readurl", read);
		}
		StubServer.sendJson(ex, r);
	}

	/** Page information of an article read as page images. */
	private static void pages(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		JsonObject item = find(all, q.get("dxid"));
		if (item == null || !s(item, "kind").equals("article")) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("page", s(item, "pages"));
		r.addProperty("ssnum", s(item, "ssnum"));
		r.addProperty("kname", s(item, "kname"));
		r.addProperty("author", s(item, "author"));
		r.addProperty("authorUnit", s(item, "authorUnit"));
		r.addProperty("publishDate", s(item, "year"));
		StubServer.sendJson(ex, r);
	}

	/** The video series chosen by hot=n, sw or cid, as XML: the count (getcount=1) or a page of 3. */
	private static void videos(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		if (q.containsKey("getcount")) {
			waitWhileSlow();
		}
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject v : filter(all, "video", null, null, null, null)) {
			if (q.containsKey("hot") ? is(v, "hot") && hits.size() < StubServer.intParam(q, "hot", 0)
					: q.containsKey("cid") ? s(v, "cid").equals(q.get("cid")) : matches(v, "all", q.get("sw"))) {
				hits.add(v);
			}
		}
		StringBuilder xml = new StringBuilder("<result count=\"" + hits.size() + "\">");
		int page = StubServer.intParam(q, "page", 1);
		for (int i = (page - 1) * PAGE_SIZE; !q.containsKey("getcount") && i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
			JsonObject v = hits.get(i);
			xml.append("<series><serid>").append(s(v, "serid")).append("</serid><title>").append(s(v, "title"))
					.append("</title><cover>").append(BASE + "/cover/" + s(v, "serid") + ".png").append("</cover><abstracts>")
					.append(s(v, "abstracts")).append("</abstracts></series>");
		}
		StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void playlist(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		JsonObject v = find(all, q.get("serid"));
		JsonObject list = new JsonObject();
		list.addProperty("title", s(v, "title"));
		list.addProperty("seriesid", s(v, "serid"));
		list.addProperty("content", s(v, "abstracts"));
		list.addProperty("candownload", 1);
		JsonArray videos = new JsonArray();
		for (JsonElement e : v.getAsJsonArray("videos")) {
			JsonObject video = e.getAsJsonObject();
			video.addProperty("videopathmp4", BASE + "/video/" + s(video, "videoid") + ".mp4");
			videos.add(video);
		}
		list.add("videolist", videos);
		StubServer.sendJson(ex, list);
	}

	/** A new four-digit captcha, drawn (plain colour where the machine has no fonts). */
	private static void captcha(HttpExchange ex, Map<String, String> q, List<JsonObject> all) throws IOException {
		String code = String.valueOf(1000 + new Random().nextInt(9000));
		captcha = code;
		byte[] png;
		try {
			BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.drawString(code, 20, 20);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		} catch (RuntimeException | Error e) {
			png = StubServer.image("captcha" + code);
		}
		StubServer.send(ex, 200, "image/png", png);
	}

	/** A delivery request: the captcha (when sent) must be the last one drawn; a book's pages 1..50 of its own. */
	private static void transfer(HttpExchange ex, Map<String, String> q, List<JsonObject> all, String prefix) throws IOException {
		String code = q.get(prefix + "verifycode");
		JsonObject item = find(all, q.get(prefix + "dxid"));
		if (code != null && !code.equals(captcha)) {
			StubServer.sendJson(ex, answer(2, "Wrong verification code"));
		} else if (item == null) {
			StubServer.sendJson(ex, answer(2, "No such document"));
		} else if (prefix.equals("fbf.")) {
			int start = StubServer.intParam(q, "fbf.start", 0);
			int end = StubServer.intParam(q, "fbf.end", 0);
			boolean valid = start >= 1 && start <= end && end - start < 50 && end <= Integer.parseInt(s(item, "pages"));
			StubServer.sendJson(ex, valid ? answer(1, "Pages " + start + "-" + end + " of \"" + s(item, "title") + "\" will be sent by e-mail")
					: answer(2, "Invalid page range"));
		} else {
			StubServer.sendJson(ex, answer(1, "\"" + s(item, "title") + "\" will be sent by e-mail"));
		}
	}

	private static JsonObject answer(int code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("msg", msg);
		return answer;
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		StubServer.send(ex, status, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
