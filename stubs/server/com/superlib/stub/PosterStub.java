package com.superlib.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the "most beautiful library" poster activity (posters.example): the posters of
 * stubs/data/posters/posters.json page by page (all of them, or with from=my those of the user uid),
 * each with its praise count, and the praises, one per user and poster.
 */
public class PosterStub {
	/** poster id -> the users who praised it */
	private static final Map<Integer, Set<String>> PRAISES = new HashMap<Integer, Set<String>>();

	static void register() {
		StubServer.route("posters.example", "/apis/activity/getPosters.jspx", PosterStub::posters);
		StubServer.route("posters.example", "/apis/activity/addGoodPoster.jspx", PosterStub::praise);
	}

	/** {result, list}: page (from 1) of pageSize posters. */
	private static void posters(HttpExchange exchange, Map<String, String> query) throws IOException {
		JsonArray chosen = new JsonArray();
		for (JsonElement poster : StubServer.data("posters/posters.json")) {
			if (!"my".equals(query.get("from")) || poster.getAsJsonObject().get("uid").getAsString().equals(query.get("uid"))) {
				chosen.add(poster);
			}
		}
		int page = Math.max(1, StubServer.intParam(query, "page", 1));
		int size = Math.max(1, StubServer.intParam(query, "pageSize", 10));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(chosen.size(), page * size); i++) {
			JsonObject poster = chosen.get(i).getAsJsonObject();
			poster.addProperty("goodSize", poster.get("goodSize").getAsInt() + praisesOf(poster.get("id").getAsInt()).size());
			list.add(poster);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 1);
		answer.add("list", list);
		StubServer.sendJson(exchange, answer);
	}

	/** {result, msg}: a signed-in user (uid) praises a poster (posterId) once. */
	private static void praise(HttpExchange exchange, Map<String, String> query) throws IOException {
		JsonObject answer = new JsonObject();
		int id = StubServer.intParam(query, "posterId", -1);
		boolean known = false;
		for (JsonElement poster : StubServer.data("posters/posters.json")) {
			known |= poster.getAsJsonObject().get("id").getAsInt() == id;
		}
		String uid = query.getOrDefault("uid", "");
		if (uid.isEmpty()) {
			answer.addProperty("result", 0);
			answer.addProperty("msg", "请先登录");
		} else if (!known) {
			answer.addProperty("result", 0);
			answer.addProperty("msg", "没有这张海报");
		} else if (!praisesOf(id).add(uid)) {
			answer.addProperty("result", 0);
			answer.addProperty("msg", "您已经赞过了");
		} else {
			answer.addProperty("result", 1);
			answer.addProperty("msg", "点赞成功");
		}
		StubServer.sendJson(exchange, answer);
	}

	private static Set<String> praisesOf(int id) {
		return PRAISES.computeIfAbsent(id, key -> new HashSet<String>());
	}
}
