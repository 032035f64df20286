/*
 * Eager singleton that returns the folder for a resource type under the home folder, creating any
 * missing folders on every call.
 */
package com.gartetor.resource;

import com.elnoren.util.ConstantModule;

import java.io.File;

public class ResourceManager {
	private static final ResourceManager instance = new ResourceManager();

	public static ResourceManager getInstance() {
		return instance;
	}

	/** 主目录下按类型存放资源的目录, 需要时建好 */
	public File getResourceDirectoryByType(String type) {
		File dir = new File(ConstantModule.homeFolder, type);
		dir.mkdirs();
		return dir;
	}
}
