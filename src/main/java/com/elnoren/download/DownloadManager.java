/*
 * Static registry of running download tasks keyed by id. Tasks run on a shared pool of two
 * threads, so at most two download at the same time and the rest wait.
 */
package com.elnoren.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 正在进行的下载任务 */
public class DownloadManager {
	private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static boolean hasTask(String id) {
		return id != null && tasks.containsKey(id);
	}

	public static DownloadTask getDownloadTask(String id) {
		return id == null ? null : tasks.get(id);
	}

	public static void start(DownloadTask task) {
		// The task is registered before it is queued, so hasTask is true even while it waits for a
		// free thread.
		tasks.put(task.getId(), task);
		executor.execute(task);
	}

	static void remove(String id) {
		// Once the entry is gone, hasTask is false and a new addTask for the id starts a fresh
		// task.
		tasks.remove(id);
	}
}
