/*
 * Shows short toasts from text or a string resource, always through the application context, which
 * is what keeps the toast independent of the calling screen.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import com.gartetor.core.R;

public class ToastManager {
	public static void showTextToast(Context context, String text) {
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showTextToast(Context context, int resId) {
		showTextToast(context, context.getString(resId));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, R.string.no_network);
	}
}
