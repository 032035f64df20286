/*
 * Maps ids and URLs to absolute paths of locally cached covers, images and icons, each in a named
 * subfolder of ConstantModule.homeFolder. Image file names are an MD5 of the URL, of its UTF-8
 * encoded form, or of the URL with a prefix placed before the hash.
 */
package com.gartetor.resource;

import com.elnoren.util.ConstantModule;
import com.gartetor.util.Md5Util;
import com.gartetor.util.NetUtil;

import java.io.File;

/** 本地缓存文件的路径, 都在主目录下 */
public class ResourcePathGenerator {
	/**
	 * A null name gives a null path, so callers can pass an absent id straight through. Only the
	 * path is built: no folder or file is created here.
	 */
	private static String path(String dir, String name) {
		return name == null ? null : new File(new File(ConstantModule.homeFolder, dir), name).getAbsolutePath();
	}

	public static String getLocalOpdsCoverPath(String id) {
		return path("opds_cover", id);
	}

	public static String getLocalResourceCoverPath(String id) {
		return path("resource_cover", id);
	}

	public static String getLocalImagePathByEncodeUrlMd5(String url) {
		return path("images", Md5Util.strToMd5(NetUtil.encodeParamter(url, "UTF-8")));
	}

	public static String getLocalImagePathByUrlMd5(String url) {
		return path("images", Md5Util.strToMd5(url));
	}

	public static String getLocalImagePathByUrlMd5WithPrefix(String url, String prefix) {
		return path("images", prefix + Md5Util.strToMd5(url));
	}

	public static String getLocalImagePathById(String id) {
		return path("images", id);
	}

	/** 图标缓存, 过期的由 DeleteDatedIconTask 删除 */
	public static String getLocalIconPathById(String id) {
		return path("icons", id);
	}
}
