/*
 * Shows a single-message CustomerDialog with an OK button whose only action is to close it.
 */
package com.elnoren.core.util;

import android.content.Context;

import com.elnoren.core.widget.CustomerDialog;

public class AlertDialogUtil {
	public static void alert(Context context, String message) {
		new CustomerDialog(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
