/*
 * Two callbacks: one runs the deferred task and the other cancels it.
 */
package com.gartetor.widget;

/** 控制一个延后执行的任务 */
public interface OnControlTaskListener {
	void onExecuteTask();

	void onCancelTask();
}
