package ygdj.o2o.online.wxapi;

import android.app.Activity;
import android.widget.Toast;

import java.util.UUID;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import ygdj.o2o.model.Order;

/**
 * Pays an order with WeChat: sends a pay request for the order's trade number. When WeChat does
 * not take the request, the user is told the payment was not made.
 */
public class WXPay {
	/** The same id AppRegister registers. */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

	Activity activity;
	Order order;

	public WXPay(Activity activity, Order order) {
		this.activity = activity;
		this.order = order;
	}

	public void pay() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);

		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = order.getTradeNo();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "微信支付未完成", Toast.LENGTH_LONG).show();
		}
	}
}
