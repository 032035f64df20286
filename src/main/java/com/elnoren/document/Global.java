/*
 * Process-wide static holders for the local version code and name and the server's version.
 */
package com.elnoren.document;

public class Global {
	public static int localVersion;
	public static String localVerName;
	public static int serverVersion;
}
