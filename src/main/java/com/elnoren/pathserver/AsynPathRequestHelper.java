/*
 * Handler base for replies from the reader; subclasses implement proccesPathResponse, and
 * setContext returns this for chaining.
 */
package com.elnoren.pathserver;

import android.content.Context;
import android.os.Handler;

/** 处理阅读器请求的结果 */
public abstract class AsynPathRequestHelper extends Handler {
	protected Context context;

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	protected abstract void proccesPathResponse(String bookProtocal, PathResponse pathResponse);
}
