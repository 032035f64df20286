/*
 * Tracks uploads process-wide: upload() records the UploadFileInfo, starts an UpLoadTask and keeps
 * it by upid, and the task's callbacks write status and byte counts back into that same info.
 * addListener and removeListener reach a task only while it is still in the map, and delete()
 * cancels the task and drops both entries.
 */
package com.elnoren.upload;

import android.content.Context;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 上传队列: 按加入的顺序留着各上传, 一个接一个地上传, 并记下每个上传的状态 */
public class UploadManager {
	/**
	 * Returned as is by getUploads(), so callers see status changes as the callbacks make them.
	 */
	private static final List<UploadFileInfo> uploads = new ArrayList<UploadFileInfo>();
	private static final Map<String, UpLoadTask> tasks = new HashMap<String, UpLoadTask>();

	public static List<UploadFileInfo> getUploads() {
		return uploads;
	}

	/** 排进队列并开始上传 */
	public static void upload(Context context, final UploadFileInfo info) {
		// Stays 3 (waiting) until the task calls onStart, which sets it to 0.
		info.setCompleted(3);
		uploads.add(info);
		UpLoadTask task = new UpLoadTask(context.getApplicationContext(), info, new DownloadListenerImpl() {
			@Override
			public void onStart(String id) {
				info.setCompleted(0);
			}

			@Override
			public void onProgress(String id, long existLength, long totalLength, long speed) {
				info.setUploadedLength((int) existLength);
				info.setFileLength((int) totalLength);
			}

			@Override
			public void onCompleted(String id) {
				info.setCompleted(1);
				info.setUploadTime(System.currentTimeMillis());
			}

			@Override
			public void onError(String id, Throwable error) {
				info.setCompleted(4);
			}
		});
		// A repeated upid replaces the map entry, while the list keeps both infos.
		tasks.put(info.getUpid(), task);
		task.execute();
	}

	public static void addListener(String upid, DownloadListener listener) {
		UpLoadTask task = tasks.get(upid);
		if (task != null) {
			task.addListener(listener);
		}
	}

	public static void removeListener(String upid, DownloadListener listener) {
		UpLoadTask task = tasks.get(upid);
		if (task != null) {
			task.removeListener(listener);
		}
	}

	/** 去掉一个上传; 还在上传时立即停止它并通知 onCancel */
	public static void delete(String upid) {
		UpLoadTask task = tasks.remove(upid);
		if (task != null && !task.isFinished()) {
			task.cancel(true);
			task.onCancelled();
			task.getListeners().onCancel(upid);
		}
		for (UploadFileInfo info : uploads) {
			if (info.getUpid().equals(upid)) {
				uploads.remove(info);
				// The break is required: removing inside the for-each would throw
				// ConcurrentModificationException on the next step.
				break;
			}
		}
	}
}
