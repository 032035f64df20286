/*
 * Mutable static settings describing this product to the server. The defaults are product id 1 and
 * client type 2.
 */
package com.gartetor.util;

/** 本产品在服务器上的标识 */
public class ProductConfig {
	public static int productId = 1;
	public static int clientType = 2;
	/** 为空时用安装包的版本 */
	public static String version;
	/** 回到首页的广播, 为空时不发 */
	public static String homeBroadcastAction;
}
