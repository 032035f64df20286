/*
 * Holds one menu entry parsed from JSON: an icon URL, a menu name, an option string, a show flag
 * and nested child entries. It also loads the entry's icon bitmap. loadIconImage first tries a
 * cached file whose path is derived from the URL. Otherwise it downloads through the shared
 * SSImageLoader, whose listener passes the bitmap to the callback and writes it to the cache.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppIcon {
	private String iconUrl;
	private String menuName;
	private String jsOption;
	private int show;
	
	private List<WebAppIcon> children;

	private SSImageLoader mImageLoader;
	
	/**
	 * Protected, so instances are normally built by fromJson.
	 */
	protected WebAppIcon() {
		mImageLoader = SSImageLoader.getInstance();
	}

	public String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * When the cached file decodes, the bitmap is both passed to the callback and returned.
	 * Otherwise this returns null, and the callback fires later only if the download yields a
	 * bitmap. A file that fails to decode is deleted so the download replaces it. A null iconUrl
	 * returns null without calling the callback.
	 */
	public Bitmap loadIconImage(final WebAppIconCallback callback) {
		if(iconUrl == null){
			return null;
		}
		File iconFile = new File(ResourcePathGenerator.getLocalImagePathByEncodeUrlMd5(iconUrl));
		File iconDir = iconFile.getParentFile();
		if(!iconDir.isDirectory()){
			iconDir.mkdirs();
		}
		if(iconFile.isFile()){
			Bitmap iconBmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
			if(iconBmp != null){
				callback.afterLoadIcon(iconBmp);
				return iconBmp;
			}else{
				iconFile.delete();
			}
		}

		downloadIcon(iconUrl, iconFile, callback);
		return null;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getJsOption() {
		return jsOption;
	}

	public List<WebAppIcon> getChildren() {
		return children;
	}

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	/**
	 * Returns null when the string is not valid JSON.
	 */
	public static WebAppIcon fromJson(String jsonvalue) {
		WebAppIcon wai = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonvalue);
			wai = fromJson(jsonObject);
		} catch (JSONException e) {
			Log.w("cx", "fromJson error!", e);
		}

		return wai;
	}


	public static WebAppIcon fromJson(JSONObject jsonObject) {
		WebAppIcon wai = new WebAppIcon();
		try {
			// The null fallback keeps iconUrl null when "icon" is absent, and loadIconImage then
			// skips loading.
			wai.iconUrl = jsonObject.optString("icon", null);
			wai.menuName = jsonObject.optString("menu");
			wai.jsOption = jsonObject.optString("option");
			wai.show = jsonObject.optInt("show");

			// getJSONArray throws when "children" is missing. The exception is caught below, so a
			// leaf entry still comes back with its fields set and children left null.
			JSONArray joChildren = jsonObject.getJSONArray("children");
			if (joChildren != null && joChildren.length() > 0) {
				wai.children = new ArrayList<WebAppIcon>();
				for (int i = 0; i < joChildren.length(); i++) {
					WebAppIcon child = fromJson(joChildren.getJSONObject(i));
					if (child != null) {
						wai.children.add(child);
					}
				}
			}
		} catch (JSONException e) {
			Log.w("cx", "fromJson error!", e);
		}

		return wai;
	}
	
	/**
	 * The callback runs before the PNG is saved, and only when a bitmap was actually loaded.
	 */
	public  void downloadIcon(String iconUrl,final File filePath,final WebAppIconCallback callback) {
		mImageLoader.loadImage(iconUrl, new SimpleOnLoadingListener() {
			@Override
			public void onComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					callback.afterLoadIcon(loadedImage);
					Utils.savePNG(loadedImage, filePath.getAbsolutePath());
				}
			}
		});
	}
	
}
