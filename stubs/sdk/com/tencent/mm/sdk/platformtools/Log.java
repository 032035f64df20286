/* Stand-in for the WeChat SDK's logger: writes to android.util.Log. */
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}
}
