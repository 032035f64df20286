/*
 * Downloads a cloud file as a Book. download builds the Book from the CloudFile. It then starts a
 * DownloadManager task keyed by the file id, unless the manager already has a task with that id,
 * and tells the listener the download started. The Book is written to IBookDao only from the
 * task's completion callback.
 */
package com.gartetor.cloud;

import android.content.Context;

import com.elnoren.dao.IBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;

/** 把网盘中的文件下载到书的目录; 下载完成后书 (文件的 md5 和文件名) 记入 IBookDao */
public class CloudFileDownload {
    private final Context context;
    private final IBookDao bookDao;

    public CloudFileDownload(Context context, IBookDao bookDao) {
        // Holds the application context, so the download task does not reference the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.bookDao = bookDao;
    }

    /** 开始下载, 在 UI 线程告诉 listener 已开始 */
    public void download(CloudFile cloudFile, DownloadListener listener) {
        final Book book = new Book();
        book.ssid = cloudFile.getId();
        book.title = cloudFile.getName();
        book.md5 = cloudFile.getMd5();
        book.bookType = Book.getBookType(cloudFile.getSuffix());
        // A repeated call for the same id starts nothing new but still reports onStart below.
        if (!DownloadManager.hasTask(book.ssid)) {
            DownloadTask task = new DownloadTask(context, book.ssid, cloudFile.getUrl(),
                    Util.getBookFile(ConstantModule.homeFolder, book), ConstantModule.USER_AGENT, null, null);
            task.getListeners().add(new DownloadListenerImpl() {
                @Override
                public void onCompleted(String id) {
                    // The book is recorded only in this callback; insertIfNotExist is given the
                    // same Book object built above.
                    bookDao.insertIfNotExist(book);
                }
            });
            DownloadManager.start(task);
        }
        listener.onStart(book.ssid);
    }
}
