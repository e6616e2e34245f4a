package ygdj.o2o.online.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

import ygdj.o2o.model.Order;

/**
 * Pays an order with Alipay: type 0 pays the cost, 1 the pre-cost. The SDK call blocks, so it runs
 * on its own thread; its answer (the result string) goes to the handler as message SDK_PAY_FLAG.
 */
public class PayUtil {
	public static final int SDK_PAY_FLAG = 1;

	static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	static final String SELLER = "YOUR_ALIPAY_SELLER";

	Activity activity;
	Order order;
	int type;
	Handler handler;

	public PayUtil(Activity activity, Order order, int type, Handler handler) {
		this.activity = activity;
		this.order = order;
		this.type = type;
		this.handler = handler;
	}

	public void pay() {
		final String orderInfo = getOrderInfo();
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		}.start();
	}

	String getOrderInfo() {
		float fee = type == 0 ? order.getCost() : order.getPreCost();
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + order.getOrderId() + "\""
				+ "&subject=\"" + order.getCategoryStr() + "\""
				+ "&total_fee=\"" + String.format("%.2f", fee) + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
