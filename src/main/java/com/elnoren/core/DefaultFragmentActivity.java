/*
 * Fragment activity base whose helpers look up resource ids by name through Res, returning 0 when
 * a name is not found.
 */
package com.elnoren.core;

import roboguice.activity.RoboFragmentActivity;

public class DefaultFragmentActivity extends RoboFragmentActivity {

	public int getLayoutId(String name) {
		return Res.getLayoutId(this, name);
	}

	public int getId(String name) {
		return Res.getId(this, name);
	}

	public int getStringId(String name) {
		return Res.getStringId(this, name);
	}

	public int getDrawableId(String name) {
		return Res.getDrawableId(this, name);
	}

	public int getAnimId(String name) {
		// Res has no helper for animations, so the "anim" type is passed directly.
		return Res.getResourceId(this, "anim", name);
	}
}
