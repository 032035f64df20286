/*
 * Fetches a url into a new XmlParserFactory and returns it, so the caller can check getResponse()
 * before parsing.
 */
package com.elnoren.video.database;

import com.elnoren.video.parser.XmlParserFactory;

/** 视频数据的请求 */
public class SearchData {

	/** 已取得 url 内容的解析器 */
	public XmlParserFactory instanceXmlParserFactory(String url) {
		XmlParserFactory parser = new XmlParserFactory();
		parser.getRequestFile(url);
		return parser;
	}
}
