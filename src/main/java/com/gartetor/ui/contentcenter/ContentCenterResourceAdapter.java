/*
 * Holds only SubscriptionListener, which is told the current cataId when a list item is subscribed
 * or unsubscribed.
 */
package com.gartetor.ui.contentcenter;

import com.gartetor.document.IResourceInfo;

/** 内容中心列表的订阅按钮 */
public class ContentCenterResourceAdapter {
	public interface SubscriptionListener {
		void onAddSubscription(String cataId, IResourceInfo resource);

		void onDelSubscription(String cataId, IResourceInfo resource);
	}
}
