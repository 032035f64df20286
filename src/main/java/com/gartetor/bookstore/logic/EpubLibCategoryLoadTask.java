/*
 * Reads an OPDS navigation feed on a background thread and publishes one RssCataInfo per directory
 * entry, named by its title and pointing at its link.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;
import java.util.Map;

/** 读书源的 OPDS 导航目录, 每个子目录作为一个分类经 onUpdateProgress 交出 */
public class EpubLibCategoryLoadTask extends MyAsyncTask<String, RssCataInfo, Void> {

	public EpubLibCategoryLoadTask(AsyncTaskListener listener) {
		setAsyncTaskListener(listener);
	}

	@Override
	protected Void doInBackground(String... params) {
		// Creates a new IReaderEx on each run, so no reader instance is shared between tasks.
		List<Map<String, Entry>> entries = new IReaderEx().load(params[0]);
		for (int i = 0; entries != null && i < entries.size(); i++) {
			Entry dir = entries.get(i).get(IReaderEx.DIR);
			// Entries without a DIR item are skipped, and this loop does not check for
			// cancellation.
			if (dir != null) {
				RssCataInfo cata = new RssCataInfo();
				cata.setCataName(dir.getTitle());
				cata.setChildUrl(dir.getLink().getLinkhref());
				publishProgress(cata);
			}
		}
		return null;
	}
}
