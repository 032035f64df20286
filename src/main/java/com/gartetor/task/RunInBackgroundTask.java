/*
 * Runs the given RunCallBack off the UI thread and returns null, so the listener's onPostExecute
 * always receives null. With no callback set, the task just finishes.
 */
package com.gartetor.task;

/** 在后台线程执行 RunCallBack, 结束后通知 AsyncTaskListener */
public class RunInBackgroundTask extends MyAsyncTask<Void, Void, Void> {
	public interface RunCallBack {
		void run();
	}

	private RunCallBack runCallBack;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (runCallBack != null) {
			runCallBack.run();
		}
		return null;
	}
}
