/*
 * Holds one fetched XML string and reads it with a fresh pull parser on each call, so
 * parseCategoryVideoXML and getResultCountPull can run in any order and more than once.
 * getRequestFile must run first, because before it the stored string is null and parsing fails.
 */
package com.elnoren.video.parser;

import android.util.Xml;

import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.NetUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 视频服务器的 XML: &lt;result count="总数"&gt;&lt;series&gt;&lt;serid/&gt;&lt;title/&gt;&lt;cover/&gt;&lt;abstracts/&gt;&lt;/series&gt;...&lt;/result&gt;
 */
public class XmlParserFactory {
	private String xml;
	/**
	 * Is -1 until getRequestFile runs.
	 */
	private int response = -1;

	/** 取得地址的 XML; getResponse(): 0 成功, 1 下载失败, 2 内容为空 */
	public void getRequestFile(String url) {
		xml = NetUtil.getString(url);
		// Whitespace-only text, such as two spaces and a newline, trims to empty and gives 2.
		response = xml == null ? 1 : xml.trim().length() == 0 ? 2 : 0;
	}

	public int getResponse() {
		return response;
	}

	public ArrayList<VideoSeriesInfo> parseCategoryVideoXML() throws Exception {
		ArrayList<VideoSeriesInfo> list = new ArrayList<VideoSeriesInfo>();
		XmlPullParser parser = parser();
		VideoSeriesInfo series = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if (tag.equals("series")) {
				series = new VideoSeriesInfo();
				list.add(series);
			} else if (tag.equals("serid")) {
				// A child tag met before any series element finds series null and throws
				// NullPointerException.
				series.setSerid(parser.nextText());
			} else if (tag.equals("title")) {
				series.setTitle(parser.nextText());
			} else if (tag.equals("cover")) {
				series.setCover(parser.nextText());
			} else if (tag.equals("abstracts")) {
				series.setAbstracts(parser.nextText());
			}
		}
		return list;
	}

	/** 结果总数; 未知时 -1 */
	public int getResultCountPull() {
		try {
			XmlPullParser parser = parser();
			parser.nextTag();
			// A missing count attribute makes parseInt fail on null, and the catch returns -1;
			// count="25" gives 25.
			return Integer.parseInt(parser.getAttributeValue(null, "count"));
		} catch (Exception e) {
			return -1;
		}
	}

	private XmlPullParser parser() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}
}
