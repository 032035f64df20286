package com.gartetor;

/** 内容中心, RSS 和意见反馈的服务器地址 */
public class WebInterfaces {
	public static final String HOST = "http://mc.reader.example";

	/** 资源目录: productId, areaId, schoolId, clientType, version, densityDpi; p_a_g_e 换成页码 */
	public static final String RESOURCE_CATALOG_APP_RSS = HOST
			+ "/apis/catalog/catalog.jspx?productId=%d&areaId=%d&schoolId=%d&clientType=%d&version=%s&dpi=%d&page=p_a_g_e";
	/** 频道图标等相对地址的前缀 */
	public static final String RSS_BASE_URL = HOST + "/rss/";
	/** 频道的文章列表: 频道 uuid */
	public static final String RSS_CHANNEL_ITEMS = RSS_BASE_URL + "channel.jspx?uuid=%s";
	/** 一篇文章: 文章 id */
	public static final String RSS_ARTICLE = RSS_BASE_URL + "article.jspx?id=%s";
	/** 按地址添加 RSS 源: 栏目 id, 源地址 */
	public static final String RSS_ADD = RSS_BASE_URL + "addrss.jspx?cataId=%s&url=%s";
	/** 订阅: 用户, 学校, 栏目 id, 频道/应用 id, 名称, 类型 */
	public static final String SUBSCRIPTION_ADD = HOST + "/apis/subscription/add.jspx?uid=%s&schoolId=%d&cataId=%s&id=%s&name=%s&type=%d";
	/** 取消订阅: 用户, 学校, 频道/应用 id, 类型 */
	public static final String SUBSCRIPTION_DELETE = HOST + "/apis/subscription/delete.jspx?uid=%s&schoolId=%d&id=%s&type=%d";
	/** 用户与小编的对话: uid */
	public static final String FEEDBACK_MESSAGES = HOST + "/apis/feedback/messages.jspx?uid=%s&page=1";
	/** 发一条反馈: uid, 内容 */
	public static final String FEEDBACK_SEND = HOST + "/apis/feedback/send.jspx?uid=%s&content=%s";
}
