/*
 * Callback a screen supplies so that the share menu fetches content only when an item is tapped.
 */
package com.elnoren.share;

import com.elnoren.share.document.ShareBean;

public interface ShareListener {
	ShareBean getShareBean();
}
