/*
 * Makes the inherited MD5 helpers reachable from this package; it adds nothing.
 */
package com.gartetor.util;

public class Md5Util extends com.elnoren.util.Md5Util {
}
