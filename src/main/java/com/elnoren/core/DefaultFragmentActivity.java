package com.elnoren.core;

import roboguice.activity.RoboFragmentActivity;

public class DefaultFragmentActivity extends RoboFragmentActivity {

	public int getLayoutId(String name) {
		return getResourceId("layout", name);
	}

	public int getId(String name) {
		return getResourceId("id", name);
	}

	public int getStringId(String name) {
		return getResourceId("string", name);
	}

	public int getDrawableId(String name) {
		return getResourceId("drawable", name);
	}

	public int getAnimId(String name) {
		return getResourceId("anim", name);
	}

	private int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
