/*
 * Loads one OPDS page through an IReaderEx and publishes its entries one at a time.
 */
package com.gartetor.bookstore.logic;

import android.content.Context;

import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.task.MyAsyncTask;

import java.util.List;
import java.util.Map;

/** 读 OPDS 书源的一页, 每一项经 onUpdateProgress 交出 */
public class ContentCenterOpdsSiteLoadTask extends MyAsyncTask<String, Map<String, Entry>, Void> {
	private IReaderEx iReader;

	/**
	 * The context is not kept; setIReader must be called before execute, or doInBackground fails
	 * on a null iReader.
	 */
	public ContentCenterOpdsSiteLoadTask(Context context) {
	}

	public void setIReader(IReaderEx iReader) {
		this.iReader = iReader;
	}

	@Override
	protected Void doInBackground(String... params) {
		List<Map<String, Entry>> entries = iReader.load(params[0]);
		// A null result publishes nothing, and cancellation stops publishing before the next
		// entry.
		for (int i = 0; entries != null && i < entries.size() && !isCancelled(); i++) {
			publishProgress(entries.get(i));
		}
		return null;
	}
}
