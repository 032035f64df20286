/*
 * Thin wrappers over android.util.Log. Info goes to the "SuperLib" tag or to a given tag, and
 * errors always take an explicit tag.
 */
package com.gartetor.util;

import android.util.Log;

public class L {
	private static final String TAG = "SuperLib";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
