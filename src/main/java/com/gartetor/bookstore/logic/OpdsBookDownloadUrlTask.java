/*
 * Follows redirects by hand with HEAD requests until the server answers with something other than
 * a redirect.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** 取书的实际下载地址: 跟随跳转直到文件本身; 取不到时为 null */
public class OpdsBookDownloadUrlTask extends MyAsyncTask<String, Void, String> {
	private static final int MAX_REDIRECTS = 5;
	private final String taskId;

	public OpdsBookDownloadUrlTask(String taskId, AsyncTaskListener listener) {
		this.taskId = taskId;
		setAsyncTaskListener(listener);
	}

	public String getTaskId() {
		return taskId;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		try {
			// Makes up to MAX_REDIRECTS + 1 = 6 requests; if the sixth answer is still a redirect,
			// the loop ends and the result is null.
			for (int i = 0; i <= MAX_REDIRECTS; i++) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.setRequestMethod("HEAD");
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				if (code / 100 == 3 && location != null) {
					url = new URL(new URL(url), location).toString();
				} else {
					// Only a 200 returns the url; any other status, or a 3xx without Location,
					// gives null.
					return code == HttpURLConnection.HTTP_OK ? url : null;
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}
}
