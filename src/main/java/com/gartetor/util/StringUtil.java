/*
 * Makes the inherited string helpers reachable from this package without adding anything.
 */
package com.gartetor.util;

public class StringUtil extends com.elnoren.core.util.StringUtil {
}
