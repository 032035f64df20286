/*
 * Passes each download callback on to a list of listeners, so one task can report to several
 * screens at once. Listeners can be added and removed at any time, and every callback walks the
 * current list in the order the listeners were added.
 */
package com.elnoren.download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 把每个回调转给加入的所有监听者 */
public class DownloadListenerProxy implements DownloadListener {
	/**
	 * Copy-on-write, so a listener can add or remove listeners from inside a callback without
	 * breaking the loop in progress, which keeps iterating over its old snapshot.
	 */
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	public void add(DownloadListener listener) {
		// Null is ignored, and a listener already present (by equals) is not added again, so it is
		// never called twice for one event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void remove(DownloadListener listener) {
		listeners.remove(listener);
	}

	public void removeAll() {
		listeners.clear();
	}

	@Override
	public void onStart(String id) {
		for (DownloadListener l : listeners) {
			l.onStart(id);
		}
	}

	@Override
	public void onPending(String id) {
		for (DownloadListener l : listeners) {
			l.onPending(id);
		}
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
		for (DownloadListener l : listeners) {
			l.onProgress(id, existLength, totalLength, speed);
		}
	}

	@Override
	public void onCompleted(String id) {
		for (DownloadListener l : listeners) {
			l.onCompleted(id);
		}
	}

	@Override
	public void onError(String id, Throwable error) {
		for (DownloadListener l : listeners) {
			l.onError(id, error);
		}
	}

	@Override
	public void onCancel(String id) {
		for (DownloadListener l : listeners) {
			l.onCancel(id);
		}
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		// Starts at true, so with no listeners the download goes ahead.
		boolean go = true;
		for (DownloadListener l : listeners) {
			// Uses &= rather than &&, so every listener is asked even after one has said no; the
			// result is true only if all of them agree.
			go &= l.onTotalLength(id, context, existLength, totalLength);
		}
		return go;
	}

	@Override
	public void onCoverFinished() {
		for (DownloadListener l : listeners) {
			l.onCoverFinished();
		}
	}
}
