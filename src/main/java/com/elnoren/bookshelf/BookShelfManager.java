/*
 * Process-wide singleton in front of the login service, the upload screen and the library search.
 * Callers bind LoginService with bindLogin and pass the binder from their ServiceConnection to
 * setLoginServiceBinder. Until that happens, checkLogin returns false and no login screen opens.
 * Username and school id are read from SaveLoginInfo.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;

/** 书架模块对外的入口: 登录, 上传, 在书源中搜索 */
public class BookShelfManager {
	/**
	 * The instance is created eagerly, and its binder field is shared by all callers, so the last
	 * setLoginServiceBinder call wins.
	 */
	private static final BookShelfManager instance = new BookShelfManager();
	private LoginService.LoginServiceBinder loginServiceBinder;

	public static BookShelfManager getInstance() {
		return instance;
	}

	public void bindLogin(Context context, ServiceConnection connection) {
		context.bindService(new Intent(context, LoginService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void unBindLogin(Context context, ServiceConnection connection) {
		context.unbindService(connection);
	}

	public void setLoginServiceBinder(IBinder binder) {
		// The cast requires a binder from LoginService in this process; any other IBinder throws
		// ClassCastException.
		loginServiceBinder = (LoginService.LoginServiceBinder) binder;
	}

	/** 需要先登录时打开登录界面并返回 true */
	public boolean checkLogin(Activity activity, int requestCode) {
		return loginServiceBinder != null && loginServiceBinder.checkNeedLogin(activity, requestCode);
	}

	/** 打开上传表单, intent 带 "uploadType" */
	public void onUploadAction(Activity activity, Intent intent) {
		// The upload screen is named by a class-name string, and this overwrites any component
		// already set on the intent.
		activity.startActivity(intent.setClassName(activity, "com.gartetor.cloud.upload.UploadActivity"));
	}

	/** 在 intent 的书源 "lib" 中按关键字搜索; requestCode 不小于 0 时以 "searchPath" 返回搜索地址 */
	public void searchBook(Context context, Intent intent, int requestCode) {
		((Activity) context).startActivityForResult(intent.setClass(context, BookSearchActivity.class), requestCode);
	}

	public String getUserName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}
}
