/*
 * Exposes the core StringUtil helpers under the download package, unchanged.
 */
package com.elnoren.download.util;

public class StringUtil extends com.elnoren.core.util.StringUtil {
}
