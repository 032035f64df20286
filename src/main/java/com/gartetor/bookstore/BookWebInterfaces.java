package com.gartetor.bookstore;

/** 书城服务器的地址 */
public class BookWebInterfaces {
	private static final String STORE = "http://bookstore.example/apis/store/";

	public static final String RECOMMEND_BOOK_URL = STORE + "recommend.jspx";
	public static final String HOT_BOOK_URL = STORE + "hot.jspx";
	public static final String OPDS_LIBRARY_URL = STORE + "libraries.jspx";
	/** 系列图书, 参数 id 为系列的 id */
	public static final String SERIES_BOOK_URL = STORE + "series.jspx";
	/** 热门图书的更多, 参数 id 为榜单的 cataId */
	public static final String BOOK_STORE_HOT_MORE = STORE + "hotmore.jspx";
	/** 分类图书: %s 为图书类型, 参数 keyWord 为分类名 */
	public static final String BOOK_STORE_SEAECH_CATEGORY_PRE = STORE + "category.jspx?bookType=%s";
	public static final String BOOK_STORE_SEAECH_CATEGORY_END = "&pageSize=10";
}
