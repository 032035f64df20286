package com.gartetor.task;

import android.os.AsyncTask;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/** 已执行完或已取消 */
	public boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}
}
