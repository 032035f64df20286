/*
 * Receives MyAsyncTask's start, result and progress callbacks on the UI thread.
 */
package com.gartetor.task;

public interface AsyncTaskListener {
	void onPreExecute();

	void onPostExecute(Object result);

	void onUpdateProgress(Object progress);
}
