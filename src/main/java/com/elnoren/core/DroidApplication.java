/*
 * Application base holding an insertion-ordered, duplicate-free set of service class names
 * registered through addService.
 */
package com.elnoren.core;

import android.app.Application;

import java.util.LinkedHashSet;
import java.util.Set;

public class DroidApplication extends Application {
	/** 应用启动过的后台服务的类名, 退出时逐个停止 */
	protected final Set<String> serviceNamePool = new LinkedHashSet<String>();

	public void addService(String serviceName) {
		serviceNamePool.add(serviceName);
	}

	public void exit() {
	}
}
