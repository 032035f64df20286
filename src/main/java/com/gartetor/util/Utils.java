/*
 * Saves bitmaps as PNG files, creating parent directories first. Also picks a user-facing
 * loading-error message from the exception's type.
 */
package com.gartetor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.gartetor.core.R;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class Utils {
	public static boolean savePNG(Bitmap bitmap, String path) {
		// PNG is lossless, so the quality value has no effect on the output.
		return savePNG(bitmap, path, 100);
	}

	/** 把图片存为 PNG 文件, 需要时建好目录 */
	public static boolean savePNG(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Returns compress()'s own result. The stream is closed whether compression
				// succeeds or throws.
				return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			L.e("Utils", "cannot save " + path + ": " + e);
			return false;
		}
	}

	/** 加载数据出错时给用户看的信息 */
	public static String getExceptionMessageForLoading(Context context, Exception ex) {
		// The timeout check must come first: SocketTimeoutException is an IOException, so
		// otherwise timeouts would show the connect-failed text.
		if (ex instanceof SocketTimeoutException) {
			return context.getString(R.string.exception_timeout);
		}
		if (ex instanceof IOException) {
			return context.getString(R.string.exception_connect_failed);
		}
		if (ex instanceof JsonParseException) {
			return context.getString(R.string.exception_data_format);
		}
		return context.getString(R.string.exception_loading_failed);
	}
}
