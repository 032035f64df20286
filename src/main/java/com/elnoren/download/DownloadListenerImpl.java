/*
 * Gives every DownloadListener callback an empty body, so a listener can override only the stages
 * it cares about.
 */
package com.elnoren.download;

import android.content.Context;

public class DownloadListenerImpl implements DownloadListener {
	@Override
	public void onStart(String id) {
	}

	@Override
	public void onPending(String id) {
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
	}

	@Override
	public void onCompleted(String id) {
	}

	@Override
	public void onError(String id, Throwable error) {
	}

	@Override
	public void onCancel(String id) {
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		// Returns true, so a listener that leaves this method alone never stops a download once
		// the file size is known.
		return true;
	}

	@Override
	public void onCoverFinished() {
	}
}
