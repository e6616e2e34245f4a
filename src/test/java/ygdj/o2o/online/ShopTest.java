/*
 * Covers the shop screen for shop S2001: its item list, cart totals, the shop order form and
 * submitting that order. shop builds MasterActivity from the intent that MasterActivity.invoke
 * starts from a plain caller activity, after loading home data and binding a client. items waits
 * until the list fragment shows the expected number of items. row builds a fresh row view from the
 * adapter, so reads and taps follow the adapter's current data, and tap clicks a child view and
 * then idles. The menu_special button opens the item list, moves on to the order form and finally
 * submits.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;


import larry.widget.swipe.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ygdj.o2o.model.Contact;
import ygdj.o2o.model.Order;
import ygdj.o2o.online.fragment.OrderDetailFragment;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

/** Shop items, cart and the shop order. */
public class ShopTest extends AppTestBase {

	/** The detail screen of shop S2001, as the map list opens it, for a bound client. */
	static MasterActivity openShop(String phone) {
		return shop(phone).get();
	}

	static ActivityController<MasterActivity> shop(String phone) {
		// Home data is set before binding and before the shop opens.
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
		bind(phone);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MasterActivity.invoke(caller, null, new HttpHelper(caller).getMaster("S2001").getData(), 2, -1);
		// The intent that invoke started on the caller becomes the shop screen's intent.
		return Robolectric.buildActivity(MasterActivity.class, nextStarted(caller)).setup();
	}

	static ListView items(MasterActivity a, int count) throws Exception {
		idle();
		// Idling first lets the fragment swap finish before its list is looked up.
		final ListView list = (ListView) fragmentView(a).findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	static View row(ListView list, int i) {
		// Passing a null convertView makes the adapter build a new row each time instead of
		// reusing a shown one.
		return list.getAdapter().getView(i, null, list);
	}

	static void tap(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	@Test
	public void cartToShopOrderReachesServer() throws Exception {
		MasterActivity a = openShop("13900001901");
		// Two saved contacts give the contact picker two rows.
		SQLiteHelper.getInstance(a).addContact(new Contact("赵六", "13900001911", "历城区二号"));
		SQLiteHelper.getInstance(a).addContact(new Contact("钱七", "13900001912", "历下区一号"));
		a.findViewById(R.id.menu_special).performClick();
		ListView list = items(a, 7);
		View v = fragmentView(a);

		// The right icon opens the filter grid of three categories; picking the third hides the
		// grid and leaves three items.
		a.findViewById(R.id.actionbar_icon_right).performClick();
		idleFor(500);
		ViewGroup grid = (ViewGroup) v.findViewById(R.id.shop_filter_grid);
		assertEquals(3, grid.getChildCount());
		assertEquals("粮油副食", text(grid.getChildAt(2), R.id.gird_item_skill_name));
		grid.getChildAt(2).performClick();
		idleFor(500);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("大米", text(row(list, 0), R.id.shop_item_name));

		tap(row(list, 0), R.id.shop_item_count_plus);
		tap(row(list, 0), R.id.shop_item_count_plus);
		tap(row(list, 1), R.id.shop_item_count_plus);
		idleFor(500);
		assertEquals(View.VISIBLE, v.findViewById(R.id.master_shop_cost).getVisibility());
		// Two 大米 and one 花生油 cost 158; one 大米 less makes 113, so 大米 costs 45 and 花生油 costs 68.
		assertEquals("￥158.00", text(v, R.id.money_pay));
		tap(row(list, 0), R.id.shop_item_count_minus);
		assertEquals("￥113.00", text(v, R.id.money_pay));
		assertEquals("1", text(row(list, 0), R.id.shop_item_count));

		a.findViewById(R.id.menu_special).performClick();
		idle();
		View o = fragmentView(a);
		ViewGroup lines = (ViewGroup) o.findViewById(R.id.order_shop_items);
		assertEquals(3, lines.getChildCount());
		assertEquals("花生油", text(lines.getChildAt(1), R.id.shop_item_name));
		// Raising 花生油 to 2 in the order form gives 45 + 2 × 68 = 181.
		tap(lines.getChildAt(1), R.id.shop_item_count_plus);
		assertEquals("2", text(lines.getChildAt(1), R.id.shop_item_count_edit));
		assertEquals("￥181.00", text(o, R.id.money_pay));

		o.findViewById(R.id.order_shop_contact_select).performClick();
		idle();
		// The picker dialog's view is a list of the saved contacts, and choosing index 1 fills
		// 钱七's name and address.
		ListView contacts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, contacts.getAdapter().getCount());
		contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
		assertEquals("历下区一号", text(o, R.id.order_shop_contact_address));
		assertEquals("钱七", text(o, R.id.order_shop_contact_name));

		// Confirming the time dialog without changing it sets the ship_now text.
		o.findViewById(R.id.order_shop_time_text).performClick();
		idle();
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.dialog_ok).performClick();
		idle();
		assertEquals(a.getString(R.string.ship_now), text(o, R.id.order_shop_time_text));

		a.findViewById(R.id.menu_special).performClick();
		// Submitting finishes the shop screen and starts the order detail screen with the new
		// Order as a serializable extra.
		waitFor(() -> a.isFinishing());
		Intent next = nextStarted(a);
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		String no = ((Order) next.getSerializableExtra("order")).getOrderId();
		assertEquals(server.lastOrderNo(), no);
		OrderActivity detail = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
		assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof OrderDetailFragment);
		JSONObject order = new JSONObject(server.orderJson(no));
		// The server's order holds the total of 181, the chosen contact's phone, the ship_now time
		// and two items, the second being id 5 with count 2.
		assertEquals(181.0, order.getJSONObject("base").getDouble("cost"), 0.001);
		assertEquals("13900001912", order.getJSONObject("base").getString("phone"));
		assertEquals(a.getString(R.string.ship_now), order.getJSONObject("base").getString("serviceTme"));
		JSONArray sent = order.getJSONArray("items");
		assertEquals(2, sent.length());
		assertEquals(5, sent.getJSONObject(1).getInt("id"));
		assertEquals(2, sent.getJSONObject(1).getInt("count"));
	}

	@Test
	public void cartTotalFollowsCountsAndOutOfStockCannotBeAdded() throws Exception {
		MasterActivity a = openShop("13900001902");
		// The first child of the first child of master_shop is a featured item; tapping it opens
		// the list with that item already counted once.
		View hot = ((ViewGroup) ((ViewGroup) fragmentView(a).findViewById(R.id.master_shop)).getChildAt(0)).getChildAt(0);
		hot.performClick();
		ListView list = items(a, 7);
		View v = fragmentView(a);
		assertEquals("洗衣液", text(row(list, 0), R.id.shop_item_name));
		assertEquals("1", text(row(list, 0), R.id.shop_item_count));
		assertEquals("￥25.50", text(v, R.id.money_pay));
		tap(row(list, 2), R.id.shop_item_count_plus);
		// 洗衣液 alone costs 25.50, and one of row 2 lifts the total to 34.00, so row 2 costs 8.50.
		assertEquals("￥34.00", text(v, R.id.money_pay));
		((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).onRefresh();
		// The counts survive the refresh: one more of row 2 then gives 25.50 + 2 × 8.50 = 42.50.
		waitFor(() -> !a.isLoading());
		tap(row(list, 2), R.id.shop_item_count_plus);
		assertEquals("￥42.50", text(v, R.id.money_pay));
		tap(row(list, 2), R.id.shop_item_count_minus);

		View lack = row(list, 5);
		assertEquals("挂面", text(lack, R.id.shop_item_name));
		// An out-of-stock item shows its lack marker and hides the count editor.
		assertEquals(View.VISIBLE, lack.findViewById(R.id.shop_item_lack).getVisibility());
		assertEquals(View.GONE, lack.findViewById(R.id.shop_item_edit).getVisibility());

		tap(row(list, 0), R.id.shop_item_count_minus);
		assertTrue(a.findViewById(R.id.menu_special).isEnabled());
		tap(row(list, 2), R.id.shop_item_count_minus);
		idleFor(500);
		// Once every count is zero, the order button is disabled and the cost bar is hidden.
		assertFalse(a.findViewById(R.id.menu_special).isEnabled());
		assertEquals(View.GONE, v.findViewById(R.id.master_shop_cost).getVisibility());
	}

	@Test
	public void shopOrderNeedsAddressThenTime() throws Exception {
		ActivityController<MasterActivity> c = shop("13900001903");
		MasterActivity a = c.get();
		a.findViewById(R.id.menu_special).performClick();
		ListView list = items(a, 7);
		tap(row(list, 1), R.id.shop_item_count_plus);
		a.findViewById(R.id.menu_special).performClick();
		idle();
		App.getInstance().location = null;
		// With no current location, the location button leaves the address empty.
		fragmentView(a).findViewById(R.id.order_shop_location).performClick();
		fragmentView(a).findViewById(R.id.order_shop_time_text).performClick();
		idle();
		// The time dialog is opened before recreation and confirmed on the recreated activity,
		// which replaces a.
		a = c.recreate().get();
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.dialog_ok).performClick();
		idle();
		View o = fragmentView(a);
		assertEquals("", text(o, R.id.order_shop_contact_address));
		String before = server.lastOrderNo();

		a.findViewById(R.id.menu_special).performClick();
		idle();
		assertEquals(a.getString(R.string.error_invalid_address), ShadowToast.getTextOfLatestToast());
		((EditText) o.findViewById(R.id.order_shop_contact_address)).setText("历下区三号");
		// After the address is given, the time is still refused, and the screen stays open without
		// sending an order.
		a.findViewById(R.id.menu_special).performClick();
		idle();
		assertEquals(a.getString(R.string.error_invalid_time), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(before, server.lastOrderNo());
	}
}
