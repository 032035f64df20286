/*
 * Resolves resource ids from names at run time with Resources.getIdentifier; each typed helper
 * only fixes the resource type.
 */
package com.elnoren.core;

import android.content.Context;

/** 按名字查资源 id, 找不到时为 0 */
public class Res {
	public static int getResourceId(Context context, String type, String name) {
		// The package comes from the context, so lookups search the running app's package,
		// wherever this class is compiled.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, "drawable", name);
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, "string", name);
	}
}
