/*
 * Converts between dp, sp and pixels, and reports screen size in pixels or dp, using the display
 * metrics of the given context's resources.
 */
package com.gartetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 7 dp at density 1.5
		// gives 10.5 + 0.5, which becomes 11 px.
		return (int) (dp * getDisplayMetrics(context).density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
	}

	public static int getScreenWidthInPx(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeightInPx(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getScreenWidthInDp(Context context) {
		// The cast truncates. For example, 1080 px at density 2.75 is 392.7, which becomes 392 dp.
		return (int) (getScreenWidthInPx(context) / getDisplayMetrics(context).density);
	}

	public static int getScreenHeightInDp(Context context) {
		return (int) (getScreenHeightInPx(context) / getDisplayMetrics(context).density);
	}
}
