package com.gartetor.util;

import android.content.Context;

import com.gartetor.core.R;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class Utils {
	/** 加载数据出错时给用户看的信息 */
	public static String getExceptionMessageForLoading(Context context, Exception ex) {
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
