/*
 * Short aliases for findViewById on a view or an activity; the View is returned uncast.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.View;

public class Util {
	public static View v(View parent, int id) {
		return parent.findViewById(id);
	}

	public static View v(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
