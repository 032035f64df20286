/*
 * Lets a screen put a book on the shelf and start or join its download, keeping track of the
 * listeners it attaches. bridge must come before addTask, because the new DownloadTask takes the
 * activity's application context. destroy detaches the screen's listeners and clears the activity,
 * while running tasks continue in DownloadManager. A book already on disk is marked completed and
 * reported through onError with FileAlreadyExistException instead of being downloaded.
 */
package com.elnoren.download.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;
import com.gartetor.core.R;
import com.gartetor.upload.book.AlertDialogActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** 界面用它把书加入书架并下载, 下载完成时书架上的书标为已完成 */
public class BookDownloadProvider {
	private Activity activity;
	/**
	 * Each entry is {task id, listener} for a listener attached through addListener, so destroy
	 * can detach exactly those.
	 */
	private final List<Object[]> added = new ArrayList<Object[]>();

	public void bridge(Activity activity) {
		this.activity = activity;
	}

	public boolean isReady() {
		return activity != null;
	}

	public void addTask(final Book book, final IShelfDao shelfDao, DownloadListener listener, String userAgent,
			String loginName, String loginPw) {
		File file = Util.getBookFile(ConstantModule.homeFolder, book);
		// The shelf row is written before any download starts, so the book appears on the shelf at
		// once with its own completed value.
		if (!shelfDao.isExist(book.ssid)) {
			shelfDao.insert(book);
		}
		// Checked after the shelf insert, so a file already on disk still leaves the book on the
		// shelf, marked completed.
		if (file.exists()) {
			shelfDao.updateCompletedFlag(book.ssid);
			listener.onError(book.ssid, new FileAlreadyExistException(file.getPath()));
			return;
		}
		// A running task for the ssid is reused, so a second addTask only adds another listener
		// instead of starting a second download.
		if (!DownloadManager.hasTask(book.ssid)) {
			DownloadTask task = new DownloadTask(activity.getApplicationContext(), book.ssid, book.pdzUrl, file, userAgent,
					loginName, loginPw);
			// This listener is added directly rather than through addListener, so destroy leaves
			// it attached and the shelf row is still marked completed after the screen closes.
			task.getListeners().add(new DownloadListenerImpl() {
				@Override
				public void onCompleted(String id) {
					shelfDao.updateCompletedFlag(id);
				}

				/** 不在 WiFi 下时先问用户 */
				@Override
				public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo network = cm.getActiveNetworkInfo();
					// On WiFi the download proceeds. Otherwise a confirmation screen opens and
					// false stops this attempt.
					if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
						return true;
					}
					// The context may not be an activity, which requires FLAG_ACTIVITY_NEW_TASK.
					// The size is shown in KB with a minimum of 1, e.g. 500 bytes shows 1 and 2048
					// bytes shows 2.
					context.startActivity(new Intent(context, AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("id", id).putExtra("msg", context.getString(R.string.download_without_wifi,
									book.title, Math.max(1, totalLength / 1024))));
					return false;
				}
			});
			DownloadManager.start(task);
		}
		addListener(book.ssid, listener);
	}

	public void addListener(String id, DownloadListener listener) {
		DownloadTask task = DownloadManager.getDownloadTask(id);
		// With no running task for id, nothing is attached or recorded.
		if (task != null) {
			task.getListeners().add(listener);
			added.add(new Object[] { id, listener });
		}
	}

	public void removeListener(String id, DownloadListener listener) {
		DownloadTask task = DownloadManager.getDownloadTask(id);
		if (task != null) {
			task.getListeners().remove(listener);
		}
	}

	/** 在后台把封面下载到 path */
	public void downloadCover(Activity activity, String ssid, final String url, final String path) {
		// Runs on a plain thread that destroy neither tracks nor stops.
		new Thread() {
			@Override
			public void run() {
				try {
					// Connect and read timeouts are 15000 ms each. A failed copy deletes the
					// partial file, so no broken cover stays at path.
					FileUtils.copyURLToFile(new URL(url), new File(path), 15000, 15000);
				} catch (IOException e) {
					new File(path).delete();
				}
			}
		}.start();
	}

	/** 界面关闭: 不再接收下载的回调, 下载继续 */
	public void destroy() {
		for (Object[] pair : added) {
			removeListener((String) pair[0], (DownloadListener) pair[1]);
		}
		// Clearing the list and the activity lets this provider be bridged to a new activity and
		// reused.
		added.clear();
		activity = null;
	}
}
