// Stand-in for the Alipay SDK's pay call, written for this project.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * It always answers unpaid: resultStatus 6001, the user cancelled.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocks like the real call, so callers run it off the UI thread. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
