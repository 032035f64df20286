/* Stand-in for the Renren SDK (see RennClient): the answer of Renren's API. */
package com.renn.rennsdk;

public class RennResponse {
	private final String body;

	public RennResponse(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return body;
	}
}
