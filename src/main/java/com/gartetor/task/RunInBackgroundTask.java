package com.gartetor.task;

/** 在后台线程执行 RunCallBack, 结束后通知 AsyncTaskListener */
public class RunInBackgroundTask extends MyAsyncTask<Void, Void, Void> {
	public interface RunCallBack {
		void run();
	}

	private RunCallBack runCallBack;
	private AsyncTaskListener asyncTaskListener;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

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
	protected Void doInBackground(Void... params) {
		if (runCallBack != null) {
			runCallBack.run();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(null);
		}
	}
}
