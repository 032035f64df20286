/*
 * Passes each UI-thread stage of AsyncTask to an optional AsyncTaskListener, which must be set
 * before execute to receive onPreExecute.
 */
package com.gartetor.task;

import android.os.AsyncTask;

/** AsyncTask 加上 isFinished, 并把各阶段转给设置的 AsyncTaskListener (UI 线程) */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private AsyncTaskListener asyncTaskListener;

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	/** 已执行完或已取消 */
	public boolean isFinished() {
		// FINISHED is reached after onPostExecute or onCancelled, so a task that is running or not
		// yet started reports false.
		return getStatus() == Status.FINISHED;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		if (asyncTaskListener != null) {
			// Only the first value of each publishProgress call is forwarded, so each call must
			// pass at least one value.
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
