/* Stand-in for the Renren SDK (see com.renn.rennsdk.RennClient): a request that cannot be sent. */
package com.renn.rennsdk.exception;

public class RennException extends Exception {
	public RennException(String message) {
		super(message);
	}
}
