/*
 * Downloads one address to a file on a worker thread and posts each stage to the listeners on the
 * main thread. run sends the request and, once the size is known, asks the listeners through goOn
 * whether to continue. It then streams the body into a side file ending in .tmp and renames it to
 * the target only after the whole body has arrived. Every outcome (success, error or cancel) ends
 * with DownloadManager.remove(id) and one final callback.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

/** 一个下载任务: 把地址的内容下载到文件, 经 listeners 在 UI 线程报告进度 */
public class DownloadTask implements Runnable {
	private final String id;
	private final String url;
	private final File file;
	private final String userAgent;
	private final String loginName;
	private final String loginPw;
	private final Context context;
	/**
	 * Released once by setConfirmStatus; goOn waits on it when a listener has left the decision to
	 * the user.
	 */
	private final CountDownLatch confirmed = new CountDownLatch(1);
	/**
	 * Volatile so the worker thread sees the answer written by whichever thread calls
	 * setConfirmStatus; 1 means continue, and any other value means skip.
	 */
	private volatile int confirmStatus;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final DownloadListenerProxy listeners = new DownloadListenerProxy();

	public DownloadTask(Context context, String id, String url, File file, String userAgent, String loginName,
			String loginPw) {
		this.context = context;
		this.id = id;
		this.url = url;
		this.file = file;
		this.userAgent = userAgent;
		this.loginName = loginName;
		this.loginPw = loginPw;
	}

	public String getId() {
		return id;
	}

	public DownloadListenerProxy getListeners() {
		return listeners;
	}

	/** 用户对任务的问题的回答: 1 继续, 2 不下载 */
	public void setConfirmStatus(int status) {
		confirmStatus = status;
		confirmed.countDown();
	}

	/** 文件大小得知后问监听者是否下载; 有监听者要先问用户时等待回答 */
	private boolean goOn(final long total) throws Exception {
		// Runs on the main thread through the handler, because listeners expect UI-thread
		// callbacks. ask.get() then blocks this worker until the answer exists, so run must never
		// be called on the main thread.
		FutureTask<Boolean> ask = new FutureTask<Boolean>(() -> listeners.onTotalLength(id, context, 0, total));
		handler.post(ask);
		if (ask.get()) {
			return true;
		}
		// A false answer means a listener is asking the user; this thread waits until
		// setConfirmStatus releases the latch.
		confirmed.await();
		return confirmStatus == 1;
	}

	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listeners.onStart(id);
			}
		});
		// Bytes go to this side file first, so a partial download never sits at the final path.
		File temp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (loginName != null && loginPw != null) {
				conn.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((loginName + ":" + loginPw).getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			// This is -1 when the server sends no length, and it is passed unchanged to
			// onTotalLength and to every onProgress.
			final long total = conn.getContentLength();
			if (!goOn(total)) {
				conn.disconnect();
				DownloadManager.remove(id);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listeners.onCancel(id);
					}
				});
				return;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				long done = 0;
				long start = System.currentTimeMillis();
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					final long exist = done;
					// Average bytes per second since the body started; max(1, …) avoids dividing
					// by zero in the first millisecond. Example: 81920 bytes after 400 ms gives
					// 81920 * 1000 / 400 = 204800.
					final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listeners.onProgress(id, exist, total, speed);
						}
					});
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
				conn.disconnect();
			}
			if (!temp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
			finish(null);
		} catch (Exception e) {
			temp.delete();
			finish(e);
		}
	}

	private void finish(final Throwable error) {
		DownloadManager.remove(id);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listeners.onCompleted(id);
				} else {
					listeners.onError(id, error);
				}
			}
		});
	}
}
