package com.gartetor.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

/** 把开始, 进度和结果在 UI 线程告诉 AsyncTaskListener 的任务 */
public abstract class ListenedTask<Params, Result> extends MyAsyncTask<Params, Object, Result> {
	private AsyncTaskListener asyncTaskListener;

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (asyncTaskListener != null) {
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
