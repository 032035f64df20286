/*
 * Constant request addresses for the scholarly search server, all built on one host. Callers fill
 * the %s and %d slots with String.format, and append page numbers or extra parameters where a
 * template ends open.
 */
package com.gartetor.scholarship;

/** 学术搜索服务器的地址 (带 %s/%d 的是 String.format 模板, 以 "=" 结尾的后接页码) */
public class ScholarshipWebInterfaces {
	private static final String HOST = "http://m.reading.example";

	public static final String URL_SEARCH_BOOK_CHINESE = HOST + "/search/book?lang=zh";
	public static final String URL_SEARCH_BOOK_FOREIGN = HOST + "/search/book?lang=en";
	public static final String URL_SEARCH_JOURNAL_CHINESE = HOST + "/search/journal?lang=zh&schoolid=%d";
	public static final String URL_SEARCH_JOURNAL_FOREIGN = HOST + "/search/journal?lang=en";
	/**
	 * Templates ending in Pages= expect the page number appended after formatting. For example,
	 * format with sw, then add 2 for page two.
	 */
	public static final String URL_SEARCH_CHAPTER = HOST + "/search/chapter?sw=%s&Pages=";
	public static final String URL_SEARCH_THESIS = HOST + "/search/thesis?sw=%s&Pages=";
	/**
	 * Five slots in order: two strings, two ints, one string. String.format throws if an argument
	 * does not fit %d.
	 */
	public static final String URL_SEARCH_NEWSPAPER = HOST + "/search/newspaper?sw=%s&allsw=%s&Field=%d&Sort=%d&bCon=%s&Pages=";
	/**
	 * Ends in count=, so the number of entries is appended after the four formatted values.
	 */
	public static final String SEARCH_HISTORY_URL = HOST + "/history?domain=%s&type=%d&sw=%s&kw=%s&count=";
	public static final String BOOK_URL_DOMAIN = "book";
	public static final String JOUR_DOMAIN = "journal";
	public static final String NP_DOMAIN = "newspaper";

	public static final String URL_HOT_JOURNAL = HOST + "/apis/ird/reco.jspx?channel=journal&schoolid=%d";
	public static final String URL_HOT_NEWSPAPER = HOST + "/apis/ird/reco.jspx?channel=newspaper&schoolid=%d";
	public static final String URL_BOOK_CATE = HOST + "/cate?channel=book";
	public static final String URL_JOURNAL_CATE = HOST + "/cate?channel=journal";
	public static final String URL_NEWSPAPER_CATE = HOST + "/cate?channel=newspaper";
	public static final String URL_VIDEO_CATE = HOST + "/cate?channel=video";

	public static final String URL_HOST_VIDEO = HOST + "/video/list?hot=%d";
	public static final String URL_SEARCH_VIDEO = HOST + "/video/list?sw=%s";
	public static final String URL_VIDEO_CATE_DETAIL = HOST + "/video/list?cid=%s";
	public static final String URL_VIDEO_PLAYLIST = HOST + "/video/playlist?serid=%s";

	/**
	 * Chinese journal issues need magid, page and schoolid. The foreign form has no schoolid, so
	 * it takes one argument fewer.
	 */
	public static final String URL_JOURNAL_INFO = HOST + "/journal/issues?magid=%s&page=%d&schoolid=%d";
	public static final String URL_JOURNAL_INFO_FOREIGN = HOST + "/journal/issues?lang=en&magid=%s&page=%d";
	public static final String URL_JOURNAL_YEARS = HOST + "/journal/years?magid=%s";
	public static final String URL_NEWSPAPER_INFO = HOST + "/newspaper/issues?npid=%s&page=%d";
	/**
	 * date fills a %s slot; the page number goes after the trailing page=.
	 */
	public static final String URL_NEWSPAPER_DAY = HOST + "/newspaper/issues?npid=%s&date=%s&page=";
	public static final String URL_NEWSPAPER_DATES = HOST + "/newspaper/dates?npid=%s";
	public static final String JOURNAL_DETAIL_CHINESE = HOST + "/journal/detail?dxNumber=%s&d=%s";
	public static final String JOURNAL_DETAIL_FOREIGN = HOST + "/journal/detail?lang=en&dxNumber=%s&d=%s";
	public static final String BOOK_DETAIL = HOST + "/book/detail?dxNumber=%s&d=%s";
	public static final String JOURNAL_INFO_REQUEST_URL = HOST + "/journal/pages?dxid=%s";
	public static final String URL_ISBN_WEB = HOST + "/isbn?isbn=%s";

	/**
	 * Ends open after t=, and the caller appends the value.
	 */
	public static final String URL_VERIFY_CODE = HOST + "/captcha?t=";
	public static final String URL_COMPLETE_EMAIL = HOST + "/user/email?user=%s&email=%s";
	/**
	 * Both transfer addresses end in ?, so the caller appends the query. pagesParam then adds the
	 * page range, the all flag and the verify code, each part starting with &.
	 */
	public static final String JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL = HOST + "/transfer/journal?";
	public static final String BOOK_DOCUMENT_TRANSMIT_REQUEST_URL = HOST + "/transfer/book?";
	/**
	 * Four slots: start and end as strings, all as an int, and the verify code as a string.
	 */
	public static final String pagesParam = "&fbf.start=%s&fbf.end=%s&fbf.all=%d&fbf.verifycode=%s";

	/** 阅读地址的标记: iread://open?readurl=<PDF 地址> 或 iread://open?book://... (交给阅读器) */
	public static final String PROTOCOL_READ_URL = "iread://";
	/** 阅读地址中含此标记的按页图阅读 (参数 dxid) */
	public static final String PROTOCOL_PIC_READ_FLAG = "picread=1";
}
