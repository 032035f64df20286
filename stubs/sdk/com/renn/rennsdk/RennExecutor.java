/* Stand-in for the Renren SDK (see RennClient): the callback of an asynchronous request. */
package com.renn.rennsdk;

public class RennExecutor {
	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
