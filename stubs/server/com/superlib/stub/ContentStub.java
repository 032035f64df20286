package com.superlib.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the content centre server (mc.reader.example): the catalogue by category and page, the
 * channels' articles, feeds added by address, each user's subscriptions, the web apps' pages with their
 * menu, the page-side bridge script, and the feedback conversation, which keeps the messages users send.
 */
public class ContentStub {
	private static final String HOST = "http://mc.reader.example";
	private static final int PAGE_SIZE = 5;
	private static final Map<String, Map<String, JsonObject>> SUBSCRIPTIONS = new HashMap<String, Map<String, JsonObject>>();
	private static final List<JsonObject> SENT = new ArrayList<JsonObject>();

	static void register() {
		String host = "mc.reader.example";
		StubServer.route(host, "/apis/catalog/catalog.jspx", ContentStub::catalog);
		StubServer.route(host, "/rss/channel.jspx", ContentStub::channel);
		StubServer.route(host, "/rss/article.jspx", ContentStub::article);
		StubServer.route(host, "/rss/addrss.jspx", ContentStub::addRss);
		StubServer.route(host, "/apis/subscription/add.jspx", ContentStub::subscribe);
		StubServer.route(host, "/apis/subscription/delete.jspx", ContentStub::subscribe);
		StubServer.route(host, "/apis/subscription/list.jspx", (exchange, query) -> answer(exchange, "list",
				new ArrayList<JsonObject>(subscriptions(query).values())));
		StubServer.route(host, "/webapp/app.jspx", ContentStub::webApp);
		StubServer.route(host, "/CXJSBridge.js", (exchange, query) -> StubServer.send(exchange, 200,
				"application/javascript", Files.readAllBytes(new File("stubs/data/content/CXJSBridge.js").toPath())));
		StubServer.route(host, "/apis/feedback/messages.jspx", ContentStub::feedbackMessages);
		StubServer.route(host, "/apis/feedback/message.jspx", ContentStub::feedbackMessage);
		StubServer.route(host, "/apis/feedback/send.jspx", ContentStub::feedbackSend);
	}

	private static void answer(HttpExchange exchange, String name, Object value) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", 1);
		answer.put(name, value);
		StubServer.sendJson(exchange, answer);
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/**
	 * The items of a category (cataId, empty for the top, whose categories are per school), a page of five
	 * (page from 1): {totalPage, numPerPage, list}; each category carries the address of its own items.
	 */
	private static void catalog(HttpExchange exchange, Map<String, String> query) throws IOException {
		String cataId = query.getOrDefault("cataId", "");
		int school = StubServer.intParam(query, "schoolId", 0);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement element : StubServer.data("content/catalog.json")) {
			JsonObject item = element.getAsJsonObject();
			if (cataId.equals(string(item, "parent"))
					&& (!item.has("schoolId") || item.get("schoolId").getAsInt() == school)) {
				items.add(item);
			}
		}
		int page = Math.max(1, StubServer.intParam(query, "page", 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			JsonObject item = items.get(i);
			if (item.has("cataId")) {
				item.addProperty("childUrl", HOST + "/apis/catalog/catalog.jspx?cataId=" + string(item, "cataId")
						+ "&page=p_a_g_e");
			}
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("totalPage", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		answer.addProperty("numPerPage", PAGE_SIZE);
		answer.add("list", list);
		StubServer.sendJson(exchange, answer);
	}

	/** The articles of a channel (uuid), without their text: {result, list}. */
	private static void channel(HttpExchange exchange, Map<String, String> query) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonElement element : StubServer.data("content/articles.json")) {
			JsonObject item = element.getAsJsonObject();
			if (string(item, "chnlUuid").equals(query.get("uuid"))) {
				item.remove("article");
				list.add(item);
			}
		}
		answer(exchange, "list", list);
	}

	/** One article (id) with its HTML; an unknown or withdrawn article is not found. */
	private static void article(HttpExchange exchange, Map<String, String> query) throws IOException {
		for (JsonElement element : StubServer.data("content/articles.json")) {
			JsonObject item = element.getAsJsonObject();
			if (string(item, "id").equals(query.get("id")) && string(item, "article") != null) {
				StubServer.sendJson(exchange, item);
				return;
			}
		}
		StubServer.send(exchange, 404, "text/plain", "no such article".getBytes(StandardCharsets.UTF_8));
	}

	/** A feed by its address (url): the channel made of it, or result 0 for what is not a web address. */
	private static void addRss(HttpExchange exchange, Map<String, String> query) throws IOException {
		String url = query.getOrDefault("url", "");
		String host = null;
		try {
			URI uri = new URI(url);
			host = uri.getScheme() != null && uri.getScheme().startsWith("http") ? uri.getHost() : null;
		} catch (java.net.URISyntaxException e) {
			host = null;
		}
		if (host == null) {
			StubServer.refuse(exchange, "This is not a feed address");
			return;
		}
		JsonObject channel = new JsonObject();
		channel.addProperty("uuid", "rss-" + Integer.toHexString(url.hashCode()));
		channel.addProperty("channel", host);
		channel.addProperty("imgUrl", HOST + "/rss/icons/" + host + ".png");
		channel.addProperty("resourceType", 17);
		answer(exchange, "msg", channel);
	}

	private static Map<String, JsonObject> subscriptions(Map<String, String> query) {
		synchronized (SUBSCRIPTIONS) {
			return SUBSCRIPTIONS.computeIfAbsent(query.getOrDefault("uid", "") + "@" + query.get("schoolId"),
					key -> new LinkedHashMap<String, JsonObject>());
		}
	}

	/** Adds (add.jspx: id, name, cataId, type) or removes (delete.jspx: id) a subscription of a user (uid, schoolId). */
	private static void subscribe(HttpExchange exchange, Map<String, String> query) throws IOException {
		Map<String, JsonObject> mine = subscriptions(query);
		synchronized (SUBSCRIPTIONS) {
			if (exchange.getRequestURI().getPath().endsWith("/delete.jspx")) {
				mine.remove(query.get("id"));
			} else {
				JsonObject subscription = new JsonObject();
				for (String name : new String[] { "id", "name", "cataId" }) {
					subscription.addProperty(name, query.get(name));
				}
				subscription.addProperty("type", StubServer.intParam(query, "type", 0));
				mine.put(query.get("id"), subscription);
			}
		}
		answer(exchange, "msg", query.get("id"));
	}

	/** The page of a web app (id); once loaded it hands the app its menu through the bridge. */
	private static void webApp(HttpExchange exchange, Map<String, String> query) throws IOException {
		for (JsonElement element : StubServer.data("content/catalog.json")) {
			JsonObject app = element.getAsJsonObject();
			if (app.has("menu") && string(app, "id").equals(query.get("id"))) {
				String page = "<html><head><title>" + string(app, "name") + "</title>\n"
						+ "<script src=\"" + HOST + "/CXJSBridge.js\"></script>\n<script>\nvar menu = " + app.get("menu") + ";\n"
						+ "window.addEventListener('load', function () { jsBridge.post('CLIENT_CUSTOM_MENU', menu); });\n"
						+ "</script></head><body><h2>" + string(app, "name") + "</h2></body></html>";
				StubServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		StubServer.send(exchange, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
	}

	/** The feedback chat of one user (uid), with the messages sent, a page of ten (page from 1): {result, list}. */
	private static void feedbackMessages(HttpExchange exchange, Map<String, String> query) throws IOException {
		List<JsonElement> mine = new ArrayList<JsonElement>();
		for (JsonElement message : StubServer.data("feedback.json")) {
			mine.add(message);
		}
		synchronized (SENT) {
			mine.addAll(SENT);
		}
		mine.removeIf(message -> !message.getAsJsonObject().get("uid").getAsString().equals(query.get("uid")));
		int page = Math.max(1, StubServer.intParam(query, "page", 1));
		answer(exchange, "list", mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10)));
	}

	/** One feedback message by id: {result, msg}; an unknown id gets an empty answer. */
	private static void feedbackMessage(HttpExchange exchange, Map<String, String> query) throws IOException {
		for (JsonElement message : StubServer.data("feedback.json")) {
			if (message.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
				answer(exchange, "msg", message);
				return;
			}
		}
		StubServer.send(exchange, 200, "application/json", new byte[0]);
	}

	/** A user's (uid) text message (content) is kept: {result, msg}; without a user it is refused. */
	private static void feedbackSend(HttpExchange exchange, Map<String, String> query) throws IOException {
		if (query.getOrDefault("uid", "").isEmpty()) {
			StubServer.refuse(exchange, "Sign in to send feedback");
			return;
		}
		JsonObject message = new JsonObject();
		synchronized (SENT) {
			message.addProperty("id", 1000 + SENT.size());
			message.addProperty("uid", query.get("uid"));
			message.addProperty("content", query.get("content"));
			message.addProperty("time", System.currentTimeMillis());
			message.addProperty("messageType", 1);
			message.addProperty("mediaType", 1);
			SENT.add(message);
		}
		answer(exchange, "msg", message);
	}
}
