/*
 * Drives the pay chooser dialog from an order row in the orders tab and from the special menu of
 * the order detail screen. Each test picks every item of the chooser and checks the order's status
 * on the server afterwards. choose clicks an item of the newest alert dialog, unionPay checks and
 * cancels the pay screen that item 1 starts, and toast waits for a string resource to be shown.
 * The server's order status is changed before some choices so that the screen's reaction to it can
 * be seen.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ygdj.o2o.online.OrderTest.*;
import static ygdj.o2o.online.PublishTest.started;

import android.app.Activity;
import android.widget.ListView;

import java.lang.reflect.Field;

import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ygdj.o2o.model.Order;

/** The pay chooser from the order list and from the order detail; nothing gets paid. */
public class PayTest extends AppTestBase {

	static void choose(int which) {
		// The clicked view is passed as null; idle then runs whatever work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, 0);
		idle();
	}

	static void toast(int text) throws Exception {
		String s = App.getInstance().getString(text);
		// The string is resolved once, outside the lambda, and the newest toast is then polled
		// against it.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** UnionPay gets a trade number from the server and opens its pay screen, which pays nothing. */
	static void unionPay(Activity a) throws Exception {
		ShadowActivity.IntentForResult[] up = new ShadowActivity.IntentForResult[1];
		// Each call to getNextStartedActivityForResult takes the next request, so requests with
		// another code are passed over until one with code 10 appears. The one-element array lets
		// the lambda hand that request out.
		waitFor(() -> (up[0] = shadowOf(a).getNextStartedActivityForResult()) != null && up[0].requestCode == 10);
		assertEquals(PayActivity.class.getName(), up[0].intent.getComponent().getClassName());
		// The trade number must be exactly 14 digits.
		assertTrue(up[0].intent.getStringExtra("tn").matches("\\d{14}"));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, up[0].intent).setup().get();
		// Backing out of the pay screen gives RESULT_CANCELED, which is then delivered to the
		// calling screen as its activity result.
		pay.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		shadowOf(a).receiveResult(up[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		idle();
		// After the cancelled result, some intent started by the caller must target the pay
		// screen.
		assertNotNull(started(a, PayActivity.class));
	}

	@Test
	public void payFromOrderListWithEachChoiceLeavesOrderUnpaid() throws Exception {
		String no = order("13755500027", 103, 200);
		ActivityController<HomeActivity> c = ordersTab();
		HomeActivity h = c.get();
		ListView list = (ListView) h.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);

		row(list, no).findViewById(R.id.order_button).performClick();
		assertEquals(h.getString(R.string.pay_choose), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		choose(2);
		assertEquals("微信支付未完成", ShadowToast.getTextOfLatestToast());

		row(list, no).findViewById(R.id.order_button).performClick();
		choose(1);
		unionPay(h);
		// A cancelled UnionPay payment leaves the order at status 200.
		waitStatus(no, 200);

		row(list, no).findViewById(R.id.order_button).performClick();
		c.pause().stop();
		// a poll still in flight would make the fragment skip the reload that the payment asks for
		Object f = h.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		Field loading = f.getClass().getDeclaredField("isLoading");
		loading.setAccessible(true);
		// The fragment's private isLoading flag is read by reflection and polled until it is
		// false.
		waitFor(() -> !loading.getBoolean(f));
		// The status is changed before choice 0 so that the reload shows 400 in the first row.
		server.setOrderStatus(no, 400);
		choose(0);
		waitFor(() -> ((Order) list.getItemAtPosition(0)).getStatus() == 400);
		waitStatus(no, 400);
		c.destroy();
	}

	@Test
	public void payFromOrderDetailWithEachChoiceAndUnionPayErrors() throws Exception {
		String no = order("13755500028", 103, 400);
		OrderActivity a = open(no).get();
		assertEquals(a.getString(R.string.order_op_pay), text(a.getWindow().getDecorView(), R.id.menu_special_title));

		a.findViewById(R.id.menu_special).performClick();
		choose(0);
		// Choice 0 from the detail screen leads back to the home screen.
		waitHome(a);

		a.findViewById(R.id.menu_special).performClick();
		choose(2);
		assertEquals("微信支付未完成", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.menu_special).performClick();
		choose(1);
		unionPay(a);
		waitStatus(no, 400);

		// With the order at status 500, the UnionPay choice is refused with error_order_status.
		server.setOrderStatus(no, 500);
		a.findViewById(R.id.menu_special).performClick();
		choose(1);
		toast(R.string.error_order_status);

		// A cancelled order at status -100 gets error_orderId, and no pay screen is started.
		server.setOrderStatus(no, -100);
		http().cancelOrder(App.getInstance().getClient().getUid(), no);
		a.findViewById(R.id.menu_special).performClick();
		choose(1);
		toast(R.string.error_orderId);
		assertNull(started(a, PayActivity.class));
	}
}
