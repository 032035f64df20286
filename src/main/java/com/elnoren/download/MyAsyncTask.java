/*
 * Subclass of com.gartetor.task.MyAsyncTask in this package that adds no behaviour.
 */
package com.elnoren.download;

public abstract class MyAsyncTask<Params, Progress, Result> extends com.gartetor.task.MyAsyncTask<Params, Progress, Result> {
}
