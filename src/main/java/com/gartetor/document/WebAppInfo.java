/*
 * One content-center application, handled as an IResourceInfo. Only addState is writable, and
 * ContentCenterResourceLoadTask sets it to 2 or 0 from the local subscription table.
 */
package com.gartetor.document;

/** 内容中心的应用; addState 为 2 时已订阅 */
public class WebAppInfo implements IResourceInfo {
	private String id;
	private String name;
	private String phoneIcon;
	private boolean webApp;
	private int addState;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneIcon() {
		return phoneIcon;
	}

	public boolean isWebApp() {
		return webApp;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}
}
