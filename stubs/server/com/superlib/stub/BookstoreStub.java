/*
 * Registers routes on StubServer for two hosts. Store routes answer JSON built from
 * bookstore/books.json and lists.json, and OPDS routes build Atom XML by hand from the same data.
 * Each request calls StubServer.data again, filters the books with a predicate and pages them from
 * page 1, by STORE_PAGE or OPDS_PAGE. The members' feed answers 401 unless the Basic sign-in
 * matches a user in lists.json. Downloads redirect to /opds/files, which records the signed-in
 * user name, or null, in SENT_TO.
 */
package com.superlib.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Stands in for the book store's server (bookstore.example: recommended, hot, series, category
 * lists and the OPDS libraries, as paged JSON) and an OPDS catalogue (opds.example: navigation
 * feed of categories, paged acquisition feeds, search, a members' feed behind HTTP Basic sign-in,
 * downloads that redirect to the file), all from stubs/data/bookstore.
 */
public class BookstoreStub {
	private static final String STORE = "bookstore.example";
	private static final String OPDS = "opds.example";
	private static final int STORE_PAGE = 4;
	private static final int OPDS_PAGE = 3;
	/** The user each book file was last sent to, by title (null: no sign-in came with it), as the server's log keeps it. */
	public static final Map<String, String> SENT_TO = Collections.synchronizedMap(new HashMap<String, String>());

	static void register() {
		StubServer.route(STORE, "/apis/store/recommend.jspx", (ex, q) -> list(ex, recommended()));
		StubServer.route(STORE, "/apis/store/hot.jspx", (ex, q) -> hotLists(ex));
		StubServer.route(STORE, "/apis/store/libraries.jspx", (ex, q) -> list(ex, lists("library")));
		StubServer.route(STORE, "/apis/store/series.jspx", (ex, q) -> page(ex, q, b -> is(b, "series", q.get("id"))));
		StubServer.route(STORE, "/apis/store/hotmore.jspx", (ex, q) -> page(ex, q, b -> inHot(b, q.get("id"))));
		StubServer.route(STORE, "/apis/store/category.jspx", (ex, q) -> page(ex, q, b -> is(b, "category", q.get("keyWord"))));
		StubServer.route(OPDS, "/opds/root.xml", (ex, q) -> navigation(ex, true));
		StubServer.route(OPDS, "/opds/categories.xml", (ex, q) -> navigation(ex, false));
		StubServer.route(OPDS, "/opds/category.xml", (ex, q) -> acquisition(ex, q, b -> is(b, "category", q.get("name"))));
		StubServer.route(OPDS, "/opds/search.xml", (ex, q) -> acquisition(ex, q, b -> matches(b, q.get("q"))));
		StubServer.route(OPDS, "/opds/private.xml", (ex, q) -> {
			if (signedIn(ex)) {
				acquisition(ex, q, b -> b.has("private"));
			} else {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"members\"");
				StubServer.send(ex, 401, "text/plain", "sign in".getBytes(StandardCharsets.UTF_8));
			}
		});
		StubServer.route(OPDS, "/opds/download", (ex, q) -> {
			ex.getResponseHeaders().set("Location", "/opds/files/" + q.get("id") + ".epub");
			StubServer.send(ex, 302, "text/plain", new byte[0]);
		});
		StubServer.route(OPDS, "/opds/files", (ex, q) -> file(ex));
	}

	private static List<JsonObject> books(Predicate<JsonObject> filter) throws IOException {
		List<JsonObject> books = new ArrayList<JsonObject>();
		for (JsonElement book : StubServer.data("bookstore/books.json")) {
			if (filter.test(book.getAsJsonObject())) {
				books.add(book.getAsJsonObject());
			}
		}
		return books;
	}

	private static List<JsonObject> lists(String kind) throws IOException {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement item : StubServer.data("bookstore/lists.json")) {
			if (kind.equals(item.getAsJsonObject().get("kind").getAsString())) {
				items.add(item.getAsJsonObject());
			}
		}
		return items;
	}

	private static boolean is(JsonObject book, String field, String value) {
		return book.has(field) && book.get(field).getAsString().equals(value);
	}

	private static boolean inHot(JsonObject book, String cataId) {
		for (JsonElement id : book.getAsJsonArray("hot")) {
			if (id.getAsString().equals(cataId)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(JsonObject book, String keyword) {
		String k = String.valueOf(keyword).toLowerCase();
		return !book.has("private") && (book.get("title").getAsString().toLowerCase().contains(k)
				|| book.get("author").getAsString().toLowerCase().contains(k));
	}

	/** A book as the store's JSON gives it. */
	private static JsonObject storeBook(JsonObject b) {
		String id = b.get("id").getAsString();
		JsonObject book = new JsonObject();
		book.addProperty("ssid", id);
		book.add("bookName", b.get("title"));
		book.add("author", b.get("author"));
		book.add("publisher", b.get("publisher"));
		book.add("pageNumber", b.get("pages"));
		book.add("isbn", b.get("isbn"));
		book.add("publishDate", b.get("issued"));
		book.add("summary", b.get("summary"));
		book.addProperty("bookPath", "http://" + OPDS + "/opds/download?id=" + id);
		book.addProperty("coverUrl", "http://" + OPDS + "/covers/" + id + ".png");
		return book;
	}

	private static JsonArray storeBooks(List<JsonObject> books) {
		JsonArray list = new JsonArray();
		for (JsonObject b : books) {
			list.add(storeBook(b));
		}
		return list;
	}

	private static void list(HttpExchange ex, List<JsonObject> items) throws IOException {
		JsonArray list = new JsonArray();
		items.forEach(list::add);
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 1);
		answer.add("list", list);
		StubServer.sendJson(ex, answer);
	}

	private static List<JsonObject> recommended() throws IOException {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject b : books(b -> b.has("recommend"))) {
			items.add(storeBook(b));
		}
		for (JsonObject series : lists("series")) {
			JsonObject item = series.deepCopy();
			item.addProperty("coverUrl", "http://" + OPDS + "/covers/series" + series.get("seriesId") + ".png");
			items.add(item);
		}
		return items;
	}

	private static void hotLists(HttpExchange ex) throws IOException {
		List<JsonObject> lists = new ArrayList<JsonObject>();
		for (JsonObject hot : lists("hot")) {
			JsonObject list = hot.deepCopy();
			list.add("books", storeBooks(books(b -> inHot(b, hot.get("cataId").getAsString()))));
			lists.add(list);
		}
		list(ex, lists);
	}

	/** One page (from 1) of the books that pass the filter: {result, page, totalPage, list}. */
	private static void page(HttpExchange ex, Map<String, String> q, Predicate<JsonObject> filter) throws IOException {
		List<JsonObject> books = books(filter);
		int page = Math.max(1, StubServer.intParam(q, "page", 1));
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 1);
		answer.addProperty("page", page);
		answer.addProperty("totalPage", (books.size() + STORE_PAGE - 1) / STORE_PAGE);
		answer.add("list", storeBooks(books.subList(Math.min(books.size(), (page - 1) * STORE_PAGE),
				Math.min(books.size(), page * STORE_PAGE))));
		StubServer.sendJson(ex, answer);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A feed's head; with search, a search template that the search route answers. */
	private static StringBuilder feed(String title, String subtitle, boolean search) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\">")
				.append("<title>").append(esc(title)).append("</title><subtitle>").append(esc(subtitle)).append("</subtitle>");
		return search ? xml.append("<link rel=\"search\" type=\"application/atom+xml\" href=\"http://").append(OPDS)
				.append("/opds/search.xml?q={searchTerms}\"/>") : xml;
	}

	private static void entry(StringBuilder xml, String title, String rel, String href) {
		xml.append("<entry><title>").append(esc(title)).append("</title><link rel=\"").append(rel)
				.append("\" type=\"application/atom+xml;profile=opds-catalog;kind=navigation\" href=\"").append(href)
				.append("\"/></entry>");
	}

	private static void sendXml(HttpExchange ex, StringBuilder xml) throws IOException {
		StubServer.send(ex, 200, "application/atom+xml; charset=utf-8",
				xml.append("</feed>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The categories of the public books; the root also offers search and signing in and out. */
	private static void navigation(HttpExchange ex, boolean root) throws IOException {
		StringBuilder xml = feed("Open Library", "Free e-books for every reader", root);
		TreeSet<String> categories = new TreeSet<String>();
		for (JsonObject b : books(b -> !b.has("private"))) {
			categories.add(b.get("category").getAsString());
		}
		for (String category : categories) {
			entry(xml, category, "subsection", "/opds/category.xml?name=" + category);
		}
		if (root) {
			entry(xml, "Members' books", "login", "/opds/private.xml");
			entry(xml, "Sign out", "logout", "/opds/root.xml");
		}
		sendXml(ex, xml);
	}

	/** A page of books as OPDS entries, with a next link while more remain. */
	private static void acquisition(HttpExchange ex, Map<String, String> q, Predicate<JsonObject> filter) throws IOException {
		List<JsonObject> books = books(filter);
		int page = Math.max(1, StubServer.intParam(q, "page", 1));
		StringBuilder xml = feed("Books", books.size() + " books", true);
		if (page * OPDS_PAGE < books.size()) {
			String path = ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery().replaceAll("&?page=\\d+", "");
			xml.append("<link rel=\"next\" type=\"application/atom+xml\" href=\"").append(esc(path)).append("&amp;page=")
					.append(page + 1).append("\"/>");
		}
		for (JsonObject b : books.subList(Math.min(books.size(), (page - 1) * OPDS_PAGE), Math.min(books.size(), page * OPDS_PAGE))) {
			String id = b.get("id").getAsString();
			xml.append("<entry><title>").append(esc(b.get("title").getAsString())).append("</title><author><name>")
					.append(esc(b.get("author").getAsString())).append("</name></author><dc:publisher>")
					.append(esc(b.get("publisher").getAsString())).append("</dc:publisher><dc:issued>")
					.append(b.get("issued").getAsString()).append("</dc:issued><content type=\"html\">")
					.append(esc(b.get("summary").getAsString())).append("</content>")
					.append("<link rel=\"http://opds-spec.org/image\" type=\"image/png\" href=\"/covers/").append(id).append(".png\"/>")
					.append("<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/opds/download?id=")
					.append(id).append("\"/></entry>");
		}
		sendXml(ex, xml);
	}

	/** The user name and password of the request's HTTP Basic sign-in, or null without one. */
	private static String[] credentials(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		return new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
	}

	private static boolean signedIn(HttpExchange ex) throws IOException {
		String[] pair = credentials(ex);
		if (pair == null) {
			return false;
		}
		for (JsonObject user : lists("user")) {
			if (pair.length == 2 && user.get("user").getAsString().equals(pair[0])
					&& user.get("password").getAsString().equals(pair[1])) {
				return true;
			}
		}
		return false;
	}

	/** The EPUB file of a book: /opds/files/<id>.epub */
	private static void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/opds/files/".length());
		String id = name.replace(".epub", "");
		List<JsonObject> book = books(b -> b.get("id").getAsString().equals(id));
		if (book.isEmpty() || book.get(0).has("missing") || !name.endsWith(".epub")) {
			StubServer.send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] pair = credentials(ex);
		SENT_TO.put(book.get(0).get("title").getAsString(), pair == null ? null : pair[0]);
		// The body is just the text EPUB and the title, not the zip archive that a real EPUB file
		// is, though the content type says epub+zip.
		StubServer.send(ex, 200, "application/epub+zip",
				("EPUB " + book.get(0).get("title").getAsString()).getBytes(StandardCharsets.UTF_8));
	}
}
