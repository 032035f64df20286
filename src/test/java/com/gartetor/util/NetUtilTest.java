/*
 * Checks NetUtil's percent-encoding in a chosen charset: GBK gives two bytes per Chinese
 * character, UTF-8 gives three, and a space becomes '+'. It also checks query lookup, which
 * decodes UTF-8, stops at the fragment and gives null for an absent name or a URL with no query.
 */
package com.gartetor.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NetUtilTest {
	@Test
	public void chineseKeywordsAreEncodedInTheCharsetAsked() {
		assertEquals("%D6%D0%CE%C4", NetUtil.encodeParamter("中文", "GBK"));
		assertEquals("%E4%B8%AD%E6%96%87+a", NetUtil.encodeParamter("中文 a", "UTF-8"));
	}

	@Test
	public void urlParametersAreReadInUtf8() {
		String url = "http://s.example/search?sw=%E4%B8%AD%E6%96%87&dxid=0001&d=abc#top";
		assertEquals("中文", NetUtil.getParam(url, "sw"));
		assertEquals("abc", NetUtil.getParam(NetUtil.parseUrl(url), "d"));
		assertNull(NetUtil.getParam(url, "dxNumber"));
		assertNull(NetUtil.getParam("http://s.example/plain", "d"));
	}
}
