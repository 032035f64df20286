/*
 * Fetches one page of an OPDS Atom feed over HTTP and turns its entries into one-key maps for
 * OpdsSiteAdapter. load sends the request, adding Basic credentials when both username and passwd
 * are set. It reports a 401 or a failure to loginHandler, and on success hands the stream to
 * parse. parse walks the XML once: it stores the feed-level next link, search link and subtitle in
 * fields and builds an Entry for each entry element. nextpage is cleared on every load, while
 * subtitle and searchUrl keep earlier values when a page lacks them.
 */
package com.gartetor.bookstore.util;

import android.os.Handler;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读 OPDS 书源: 取一页 Atom 目录 (需要时带 HTTP Basic 登录), 记下页面的副标题, 搜索地址和下一页,
 * 返回各项; 项的种类作为 key: "data" 图书, "dir" 子目录, "login", "logout", "register".
 * 要求登录时给 loginHandler 发 what 1 (obj 为 {"message", "path"}), 连接失败时发 what 2.
 */
public class IReaderEx extends IReader {
	public static final String DATA = "data";
	public static final String DIR = "dir";
	private static final String ACQUISITION = "http://opds-spec.org/acquisition";
	private static final String IMAGE = "http://opds-spec.org/image";

	private Handler loginHandler;
	private String searchUrl;
	private String initPath;
	private String curPath;
	private String subtitle;
	private Link nextpage;
	private String username;
	private String passwd;

	public void setLoginHandler(Handler loginHandler) {
		this.loginHandler = loginHandler;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getInitPath() {
		return initPath;
	}

	public void setInitPath(String initPath) {
		this.initPath = initPath;
		// Also writes IReader's static path, which all instances share.
		path = initPath;
	}

	public String getPath() {
		return curPath;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Link getNextpage() {
		return nextpage;
	}

	public void setNextpage(Link nextpage) {
		this.nextpage = nextpage;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/** 书源的搜索地址 (模板), 不联网 */
	public String getSearchpath() {
		return searchUrl;
	}

	/** 读一页目录; 失败时为 null */
	public List<Map<String, Entry>> load(String path) {
		// Cleared first, so a failed request or a page without a next link leaves no next page.
		nextpage = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			if (username != null && passwd != null) {
				conn.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString((username + ":" + passwd).getBytes("UTF-8"), Base64.NO_WRAP));
			}
			// getResponseCode sends the request. A 401 sends what 1 with an empty message and this
			// path, and returns no list.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				Map<String, Object> login = new HashMap<String, Object>();
				login.put("message", "");
				login.put("path", path);
				send(1, login);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// Set only once the body is readable, so a failed load keeps the previous path.
				curPath = path;
				return parse(in, URI.create(path));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A MalformedURLException from a bad path is an IOException, so it also reports what
			// 2.
			send(2, null);
			return null;
		} catch (XmlPullParserException e) {
			send(2, null);
			return null;
		}
	}

	private void send(int what, Object obj) {
		// Without a handler, the message is dropped.
		if (loginHandler != null) {
			loginHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private List<Map<String, Entry>> parse(InputStream in, URI base) throws XmlPullParserException, IOException {
		List<Map<String, Entry>> entries = new ArrayList<Map<String, Entry>>();
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing, getName returns local names, so prefixed Atom tags still
		// match.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		Entry entry = null;
		String kind = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Checked before the START_TAG filter. The kind defaults to "dir" when no link set it.
			if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
				Map<String, Entry> map = new HashMap<String, Entry>();
				map.put(kind == null ? DIR : kind, entry);
				entries.add(map);
				entry = null;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("entry".equals(name)) {
				entry = new Entry();
				kind = null;
			} else if ("link".equals(name)) {
				// A missing rel becomes the text "null", which matches none of the cases below.
				String rel = String.valueOf(parser.getAttributeValue(null, "rel"));
				String href = parser.getAttributeValue(null, "href");
				Link link = new Link(href.startsWith("http") ? href : base.resolve(href).toString(),
						parser.getAttributeValue(null, "type"), rel);
				// Links outside any entry only set the next page and the search template.
				if (entry == null) {
					if ("next".equals(rel)) {
						nextpage = link;
					} else if ("search".equals(rel)) {
						searchUrl = link.getLinkhref();
					}
				} else if (rel.startsWith(IMAGE)) {
					entry.bookcover = link;
				} else if (rel.startsWith(ACQUISITION)) {
					entry.link = link;
					kind = DATA;
				} else if (kind == null) {
					entry.link = link;
					kind = "login".equals(rel) || "logout".equals(rel) || "register".equals(rel) ? rel : DIR;
				}
			} else if (entry == null && "subtitle".equals(name)) {
				// Only a subtitle outside entries is kept; nextText moves the parser to its end
				// tag.
				subtitle = parser.nextText();
			} else if (entry != null && ("title".equals(name) || "name".equals(name) || "content".equals(name)
					|| "summary".equals(name) || "publisher".equals(name) || "issued".equals(name))) {
				String text = parser.nextText();
				if ("title".equals(name)) {
					entry.title = text;
				} else if ("name".equals(name)) {
					entry.autorname = text;
				} else if ("publisher".equals(name)) {
					entry.publisher = text;
				} else if ("issued".equals(name)) {
					entry.issued = text;
				} else {
					entry.content = text;
				}
			}
		}
		return entries;
	}
}
