/*
 * Keeps each accepted post in memory, numbered from 1 across all three hosts, and lists back the
 * posts whose host and access_token match.
 */
package com.superlib.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the APIs of Sina Weibo, Tencent Weibo and Renren: a post with an access token is
 * kept, and the posts of a token can be read back.
 */
public class MicroblogStub {
	private static final List<JsonObject> POSTS = new ArrayList<JsonObject>();

	static void register() {
		for (String[] api : new String[][] {
				{ "api.weibo.example", "/2/statuses/update.json", "/2/statuses/user_timeline.json" },
				{ "api.t.qq.example", "/api/t/add_pic_url", "/api/statuses/broadcast_timeline" },
				{ "api.renren.example", "/v2/feed/put", "/v2/feed/list" } }) {
			final String host = api[0];
			StubServer.route(host, api[1], (exchange, query) -> post(host, exchange));
			StubServer.route(host, api[2], (exchange, query) -> list(host, exchange, query));
		}
	}

	private static void post(String host, HttpExchange exchange) throws IOException {
		Map<String, String> form = StubServer.query(
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonObject answer = new JsonObject();
		// Any non-empty token passes here, where the real services reject tokens they did not
		// issue.
		if (!"POST".equals(exchange.getRequestMethod()) || form.getOrDefault("access_token", "").isEmpty()) {
			answer.addProperty("error", "invalid access token");
			StubServer.send(exchange, 401, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject post = new JsonObject();
		post.addProperty("host", host);
		form.forEach(post::addProperty);
		synchronized (POSTS) {
			post.addProperty("id", POSTS.size() + 1);
			POSTS.add(post);
		}
		answer.addProperty("id", post.get("id").getAsInt());
		StubServer.sendJson(exchange, answer);
	}

	private static void list(String host, HttpExchange exchange, Map<String, String> query) throws IOException {
		JsonArray mine = new JsonArray();
		synchronized (POSTS) {
			for (JsonObject post : POSTS) {
				if (post.get("host").getAsString().equals(host)
						&& post.get("access_token").getAsString().equals(query.get("access_token"))) {
					mine.add(post);
				}
			}
		}
		StubServer.sendJson(exchange, mine);
	}
}
