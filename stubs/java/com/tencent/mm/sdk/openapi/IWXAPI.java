// Stand-in for the WeChat SDK's API, written for this project.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** False when the request was not sent; the stand-in never sends, so nothing is paid. */
	boolean sendReq(BaseReq req);
}
