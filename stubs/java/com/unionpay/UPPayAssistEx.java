// Stand-in for the UnionPay plugin's entry point, written for this project.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * It opens the given pay screen with the trade number ("tn") for a result under request code 10;
 * the stand-in pay screen never pays.
 */
public class UPPayAssistEx {
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		activity.startActivityForResult(intent, 10);
	}
}
