// Stand-in for the WeChat SDK's factory, written for this project.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Its API logs (tag "WXAPI") the app id it registers and sends nothing: there is no WeChat client,
 * so every payment stays unpaid.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.i("WXAPI", "sendReq refused: no WeChat client");
				return false;
			}
		};
	}
}
