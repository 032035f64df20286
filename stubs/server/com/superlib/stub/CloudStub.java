package com.superlib.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the cloud disk server (cloud.example): the disks, folders and files of
 * stubs/data/cloud/files.json plus the files users upload, as lists of one folder (id), a user's own
 * top level (user; a guest gets a refusal object, not a list), the hot disks and a search over the names
 * of files (type=1) or disks (type=2).
 * Files can be downloaded and deleted; an upload (multipart POST) of a book file is kept whole.
 */
public class CloudStub {
	/** the uploads, each with its form fields (restype, title, author, source, description) */
	public static final List<JsonObject> UPLOADS = new CopyOnWriteArrayList<JsonObject>();
	/** the bytes of each uploaded file, by id */
	public static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
	/** a test holding it stalls the reading of uploads (a slow network), for at most 10 s */
	public static final Semaphore READING = new Semaphore(1);
	private static final Set<String> DELETED = ConcurrentHashMap.newKeySet();
	private static final Pattern BOOK = Pattern.compile("(?i).*(\\.(pdz|pdzx|epub|pdf|txt|umd|docx?))");

	static void register() {
		String host = "cloud.example";
		StubServer.route(host, "/cloud/hot", (exchange, query) -> list(exchange, e -> is(e, "hot")));
		StubServer.route(host, "/cloud/my", (exchange, query) -> {
			if ("guest".equals(query.get("user"))) {
				StubServer.refuse(exchange, "Sign in to see your disk");
				return;
			}
			list(exchange, e -> text(e, "parent").isEmpty() && text(e, "owner").equals(query.get("user")));
		});
		StubServer.route(host, "/cloud/list", (exchange, query) -> list(exchange, e -> text(e, "parent").equals(query.get("id"))));
		StubServer.route(host, "/cloud/search", (exchange, query) -> list(exchange,
				e -> ("2".equals(query.get("type")) ? is(e, "disk") : !holdsFiles(e))
						&& text(e, "name").toLowerCase().contains(query.getOrDefault("keyword", "").toLowerCase())));
		StubServer.route(host, "/cloud/file", CloudStub::file);
		StubServer.route(host, "/cloud/delete", CloudStub::delete);
		StubServer.route(host, "/cloud/upload", CloudStub::upload);
	}

	private static boolean is(JsonObject e, String name) {
		return e.has(name) && e.get(name).getAsBoolean();
	}

	/** a disk or a folder: it has no content of its own */
	private static boolean holdsFiles(JsonObject e) {
		return is(e, "directory") || is(e, "disk");
	}

	private static String text(JsonObject e, String name) {
		return e.has(name) ? e.get(name).getAsString() : "";
	}

	private static JsonObject find(String id) throws IOException {
		JsonArray all = StubServer.data("cloud/files.json");
		UPLOADS.forEach(all::add);
		for (JsonElement e : all) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id) && !DELETED.contains(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** a data file's content is its name; an upload's, the bytes sent */
	private static byte[] content(JsonObject e) {
		return FILES.getOrDefault(text(e, "id"), text(e, "name").getBytes(StandardCharsets.UTF_8));
	}

	/** the entries chosen, files with their md5, size and download address */
	private static void list(HttpExchange exchange, Predicate<JsonObject> chosen) throws IOException {
		JsonArray all = StubServer.data("cloud/files.json");
		UPLOADS.forEach(e -> all.add(e.deepCopy()));
		JsonArray answer = new JsonArray();
		for (JsonElement element : all) {
			JsonObject e = element.getAsJsonObject();
			if (chosen.test(e) && !DELETED.contains(text(e, "id"))) {
				if (!holdsFiles(e)) {
					byte[] content = content(e);
					e.addProperty("md5", md5(content));
					e.addProperty("size", content.length < 1024 ? content.length + "B" : String.format("%.1fKB", content.length / 1024.0));
					e.addProperty("url", "http://cloud.example/cloud/file?id=" + text(e, "id"));
				}
				answer.add(e);
			}
		}
		StubServer.sendJson(exchange, answer);
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void file(HttpExchange exchange, Map<String, String> query) throws IOException {
		JsonObject e = find(query.get("id"));
		if (e == null || holdsFiles(e)) {
			StubServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.send(exchange, 200, "application/octet-stream", content(e));
		}
	}

	/** {result}: 1 when the file (id) was there and is now deleted */
	private static void delete(HttpExchange exchange, Map<String, String> query) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", find(query.get("id")) != null && DELETED.add(query.get("id")) ? 1 : 0);
		StubServer.sendJson(exchange, answer);
	}

	/** {result}: 1 when a signed-in user (user) sent a whole multipart form with a book file ("files") */
	private static void upload(HttpExchange exchange, Map<String, String> query) throws IOException {
		boolean held = false;
		byte[] body;
		try {
			held = READING.tryAcquire(10, TimeUnit.SECONDS);
			body = exchange.getRequestBody().readAllBytes();
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			if (held) {
				READING.release();
			}
		}
		Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (!boundary.find() || !text.endsWith("--" + boundary.group(1) + "--\r\n")) {
			StubServer.send(exchange, 400, "text/plain", "not a whole multipart form".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject upload = new JsonObject();
		String fileName = "";
		byte[] file = null;
		for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (head < 0 || !name.find()) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (name.group(3) != null) {
				fileName = name.group(3);
				file = value;
			} else {
				upload.addProperty(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
		}
		Matcher book = BOOK.matcher(fileName);
		String user = query.getOrDefault("user", "");
		boolean taken = !user.isEmpty() && file != null && book.matches();
		if (taken) {
			String id = "u" + (UPLOADS.size() + 1);
			FILES.put(id, file);
			upload.addProperty("id", id);
			upload.addProperty("parent", "");
			upload.addProperty("owner", user);
			upload.addProperty("name", upload.has("title") ? text(upload, "title") : fileName);
			upload.addProperty("suffix", book.group(1));
			upload.addProperty("fileName", fileName);
			UPLOADS.add(upload);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("result", taken ? 1 : 0);
		StubServer.sendJson(exchange, answer);
	}
}
