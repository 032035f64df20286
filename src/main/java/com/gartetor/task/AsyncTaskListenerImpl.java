/*
 * Does nothing in every callback, so a subclass overrides only the ones it needs.
 */
package com.gartetor.task;

public class AsyncTaskListenerImpl implements AsyncTaskListener {
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object result) {
	}

	@Override
	public void onUpdateProgress(Object progress) {
	}
}
