/* Stand-in for the Renren SDK (see com.renn.rennsdk.RennClient): the fields of a new feed. */
package com.renn.rennsdk.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutFeedParam {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public Map<String, String> getParams() {
		return params;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setMessage(String message) {
		params.put("message", message);
	}

	public void setDescription(String description) {
		params.put("description", description);
	}

	public void setActionTargetUrl(String url) {
		params.put("actionTargetUrl", url);
	}

	public void setImageUrl(String url) {
		params.put("imageUrl", url == null ? "" : url);
	}

	public void setTargetUrl(String url) {
		params.put("targetUrl", url);
	}
}
