package com.elnoren.download;

import android.content.Context;

/** 下载的各个阶段, 都在 UI 线程回调; id 是任务 id (书的 ssid) */
public interface DownloadListener {
	void onStart(String id);

	void onPending(String id);

	void onProgress(String id, long existLength, long totalLength, long speed);

	void onCompleted(String id);

	void onError(String id, Throwable error);

	void onCancel(String id);

	/** 得知文件大小时调用, 返回 false 则不下载 */
	boolean onTotalLength(String id, Context context, long existLength, long totalLength);

	void onCoverFinished();
}
