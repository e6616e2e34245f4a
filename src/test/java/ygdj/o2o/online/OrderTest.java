/*
 * Exercises the order screens against the test server. Helpers bind a phone, publish orders
 * through HttpHelper, let M1001 take them and move them to a chosen status on the server, then
 * open OrderActivity or the orders tab of HomeActivity on the result. The tests check list rows,
 * the responding masters and their sorting, the order detail with attachments, prices and
 * status-driven menu actions, and the add-comment screen, waiting on the server's order JSON after
 * each action. State is shared through App's client and home, the server and the ygdj.api
 * property, which one case changes and restores.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static ygdj.o2o.online.PublishTest.started;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ygdj.o2o.model.Master;
import ygdj.o2o.model.Order;
import ygdj.o2o.model.WorkingMaster;
import ygdj.o2o.online.fragment.OrderDetailFragment;
import ygdj.o2o.online.fragment.OrderListFragment;
import ygdj.o2o.online.fragment.OrderMasterFragment;
import ygdj.o2o.online.net.HttpHelper;

/** The order list, responding masters, order detail, adding comments. */
public class OrderTest extends AppTestBase {

	static HttpHelper http() {
		return new HttpHelper(App.getInstance());
	}

	/** Binds the phone, loads the home data and publishes an order in category cid (with files). */
	static String order(String phone, int cid, File... files) throws Exception {
		// Binding is skipped when the client already holds this phone, so repeated calls in one
		// test reuse the same uid.
		if (!phone.equals(App.getInstance().getClient().getPhone())) {
			bind(phone);
		}
		if (App.getInstance().getHome() == null) {
			App.getInstance().setHome(http().getHome().getData());
		}
		// svtp carries the category id; name, phone, address and description are the values the
		// detail screen later shows.
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", String.valueOf(App.getInstance().getClient().getUid()));
		p.put("svtp", String.valueOf(cid));
		p.put("name", "周先生");
		p.put("mb", phone);
		p.put("addr", "历城区山大路8号");
		p.put("qtxt", "水管漏水");
		List<HttpHelper.FormFile> parts = new ArrayList<HttpHelper.FormFile>();
		for (File f : files) {
			parts.add(new HttpHelper.FormFile(f));
		}
		// addOrder answers 0 on success, and the new order's number is then read from the server
		// as its last order.
		assertEquals(0, http().addOrder(parts, p));
		return server.lastOrderNo();
	}

	/** An order that master M1001 took, then moved to the given status. */
	static String order(String phone, int cid, int status) throws Exception {
		String no = order(phone, cid);
		// M1001 takes the order first, then the server is set straight to the wanted status,
		// skipping the app's own steps.
		assertEquals(0, http().confirmOrder(App.getInstance().getClient().getUid(), "M1001", no).getCode());
		server.setOrderStatus(no, status);
		return no;
	}

	/** The order as the app reads it from its list. */
	static Order fetch(String no) {
		// Walks the client's order list as the app receives it and returns the first entry with
		// that number, or null when none matches.
		for (Order o : http().getOrderList(App.getInstance().getClient()).getData()) {
			if (o.getOrderId().equals(no)) {
				return o;
			}
		}
		return null;
	}

	static ActivityController<OrderActivity> open(String no) {
		// The order read through fetch goes in with from=1, and the idle after setup lets queued
		// main-thread work run before views are read.
		Intent intent = new Intent(App.getInstance(), OrderActivity.class).putExtra("order", fetch(no)).putExtra("from", 1);
		ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class, intent).setup();
		idle();
		return c;
	}

	static ActivityController<HomeActivity> ordersTab() {
		// Fresh home data is set before HomeActivity opens on tab 2, the orders tab.
		App.getInstance().setHome(http().getHome().getData());
		Intent intent = new Intent(App.getInstance(), HomeActivity.class).putExtra("tab", 2);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/** The position of the order's row in the order list. */
	static int position(ListView list, String no) {
		// Linear search by order number, returning -1 when absent; the delete check relies on
		// that.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Order) list.getItemAtPosition(i)).getOrderId().equals(no)) {
				return i;
			}
		}
		return -1;
	}

	static View row(ListView list, String no) {
		return list.getAdapter().getView(position(list, no), null, list);
	}

	/**
	 * The latest dialog must be an AlertDialog; its positive button confirms the pending action.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void waitStatus(String no, int status) throws Exception {
		// The status is matched as a JSON fragment with a trailing comma, so waiting for 50 does
		// not match a stored 500.
		waitFor(() -> server.orderJson(no).contains("\"status\":" + status + ","));
	}

	static Intent waitHome(android.app.Activity a) throws Exception {
		Intent[] home = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; the HomeActivity intent
		// must ask for tab 2.
		waitFor(() -> (home[0] = started(a, HomeActivity.class)) != null);
		assertEquals(2, home[0].getIntExtra("tab", 0));
		return home[0];
	}

	@Test
	public void orderListPollsShowsRowsAndActsByStatus() throws Exception {
		bind("13755500022");
		ActivityController<HomeActivity> c = ordersTab();
		HomeActivity h = c.get();
		ListView list = (ListView) h.findViewById(android.R.id.list);
		// With no orders yet, the empty view shows and the list stays hidden.
		waitFor(() -> h.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// Four orders are made, one cancelled at once and three moved to statuses 500, 400 and
		// 220; the open tab must pick them all up with no manual refresh.
		String cancelled = order("13755500022", 101);
		http().cancelOrder(App.getInstance().getClient().getUid(), cancelled);
		String toComment = order("13755500022", 102, 500);
		String toPay = order("13755500022", 103, 400);
		String toConfirm = order("13755500022", 102, 220);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, h.findViewById(R.id.empty).getVisibility());

		View pay = row(list, toPay);
		assertEquals(h.getString(R.string.order_id, toPay), text(pay, R.id.order_id));
		assertTrue(text(pay, R.id.order_time).length() > 0);
		assertEquals("服务类别：家电维修", text(pay, R.id.order_category));
		assertEquals("68.00元", text(pay, R.id.order_cost));
		assertEquals("发布需求 师傅服务 付款评价", text(pay, R.id.order_status_01) + " " + text(pay, R.id.order_status_02) + " "
				+ text(pay, R.id.order_status_03));
		assertEquals("付款", text(pay, R.id.order_button));
		pay.findViewById(R.id.order_button).performClick();
		// The pay button opens a chooser with 3 entries.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.dismiss();
		// the status-220 row drawn on the status-400 row's view has no action of its own
		View reused = list.getAdapter().getView(position(list, toConfirm), pay, list);
		// Handing getView the pay row as convertView reuses it: the button text follows the 220
		// order, and because the chooser stays the latest dialog after the click, the old pay
		// listener was not kept.
		assertEquals(h.getString(R.string.order_op_price_confirm), text(reused, R.id.order_button));
		reused.findViewById(R.id.order_button).performClick();
		assertSame(chooser, ShadowAlertDialog.getLatestAlertDialog());

		View gone = row(list, cancelled);
		assertEquals(View.GONE, gone.findViewById(R.id.order_cost).getVisibility());
		// The cancelled row hides its cost and shows only the discard label, with the second
		// status step empty.
		assertEquals(h.getString(R.string.order_status_discard) + "|", text(gone, R.id.order_status_01) + "|" + text(gone, R.id.order_status_02));

		View comment = row(list, toComment);
		assertEquals("评价", text(comment, R.id.order_button));
		comment.findViewById(R.id.order_button).performClick();
		Intent add = started(h, CommentActivity.class);
		assertEquals(toComment, add.getStringExtra("orderId"));
		// The comment action passes the order number and its working masters, here only M1001.
		assertEquals(1, ((List<?>) add.getSerializableExtra("masterList")).size());

		// A null view is accepted; the item listener works by position and opens OrderActivity
		// with that order.
		list.performItemClick(null, position(list, toPay), 0);
		Intent detail = started(h, OrderActivity.class);
		assertEquals(toPay, ((Order) detail.getSerializableExtra("order")).getOrderId());

		assertEquals("删除", text(gone, R.id.order_button));
		// Deleting removes the order from the server, so orderJson returns null; the HomeActivity
		// intent is delivered to the live controller through newIntent, after which the list holds
		// 3 rows.
		gone.findViewById(R.id.order_button).performClick();
		waitFor(() -> server.orderJson(cancelled) == null);
		c.newIntent(waitHome(h));
		waitFor(() -> list.isShown() && list.getAdapter().getCount() == 3 && position(list, cancelled) < 0);
		String api = System.getProperty("ygdj.api");
		// With the API pointed at a local port, a refresh starts and the tab changes at once; the
		// sleep and idle let the failing request return after that, and the property is restored
		// before teardown.
		System.setProperty("ygdj.api", "http://127.0.0.1:1");
		try {
			((OrderListFragment) h.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).startHttp(false);
			h.showHome(null);
			h.getSupportFragmentManager().executePendingTransactions();
			Thread.sleep(300);
			idle();
		} finally {
			System.setProperty("ygdj.api", api);
		}
		c.pause().stop().destroy();
	}

	@Test
	public void respondingMastersSortOpenConfirmAndCancel() throws Exception {
		String no = order("13755500023", 102);
		ActivityController<OrderActivity> c = open(no);
		OrderActivity a = c.get();
		assertTrue(PublishTest.fragment(a) instanceof OrderMasterFragment);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Row 0 is a header with the order id and category, so the three responding masters start
		// at position 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(no, text(a.getWindow().getDecorView(), R.id.list_header_order_id));
		assertEquals("管道疏通", text(a.getWindow().getDecorView(), R.id.list_header_order_category_value));
		RadioGroup sort = (RadioGroup) a.findViewById(R.id.order_master_radio_group);
		assertEquals("刘洋", ((Master) list.getItemAtPosition(1)).getName());
		// Each sort button reorders the list in place, and the first master under score, price and
		// distance is checked in turn.
		int[] by = {R.id.order_master_radio_score, R.id.order_master_radio_price, R.id.order_master_radio_distance};
		String[] first = {"张建国", "刘洋", "张建国"};
		for (int i = 0; i < by.length; i++) {
			sort.check(by[i]);
			assertEquals(first[i], ((Master) list.getItemAtPosition(1)).getName());
		}

		// 张建国 1.2 km, 李强 2.5 km, 赵磊 3.1 km: by score the last two stand under 1 km apart reversed
		OrderActivity near = open(order("13755500023", 13)).get();
		ListView nearList = (ListView) near.findViewById(android.R.id.list);
		waitFor(() -> nearList.getAdapter().getCount() == 4);
		RadioGroup nearSort = (RadioGroup) near.findViewById(R.id.order_master_radio_group);
		nearSort.check(R.id.order_master_radio_score);
		nearSort.check(R.id.order_master_radio_distance);
		for (int i = 0; i < 3; i++) {
			assertEquals(new String[] {"张建国", "李强", "赵磊"}[i], ((Master) nearList.getItemAtPosition(i + 1)).getName());
		}

		// Position 2 is the second master under the distance sort; MasterActivity receives the
		// order number, that master and from=0.
		list.performItemClick(null, 2, 0);
		Intent master = started(a, MasterActivity.class);
		assertEquals(no, master.getStringExtra("orderId"));
		assertEquals("刘洋", ((Master) master.getSerializableExtra("master")).getName());
		assertEquals(0, master.getIntExtra("from", -1));

		// Cancelling asks for confirmation, after which the server holds -100 and HomeActivity
		// opens on tab 2.
		a.findViewById(R.id.order_id_cancel).performClick();
		confirm();
		waitStatus(no, -100);
		waitHome(a);
		c.pause().stop().destroy();

		// At status 110 the masters fragment still opens, without a cancel button, and recreate
		// checks that it is rebuilt.
		server.setOrderStatus(no, 110);
		c = open(no);
		c.recreate();
		assertTrue(PublishTest.fragment(c.get()) instanceof OrderMasterFragment);
		assertEquals(View.GONE, c.get().findViewById(R.id.order_id_cancel).getVisibility());
		View header = c.get().findViewById(R.id.list_header_order_id);
		// Climbs from the order id view to the header's top view, the direct child of the
		// ListView; clicking it swaps in OrderDetailFragment.
		while (!(header.getParent() instanceof ListView)) {
			header = (View) header.getParent();
		}
		header.performClick();
		idle();
		assertTrue(PublishTest.fragment(c.get()) instanceof OrderDetailFragment);
		c.pause().stop().destroy();
		// For statuses 190, 200 and -100, OrderActivity opens straight on the detail fragment.
		for (int status : new int[] {190, 200, -100}) {
			server.setOrderStatus(no, status);
			assertTrue(PublishTest.fragment(open(no).get()) instanceof OrderDetailFragment);
		}
	}

	@Test
	public void orderDetailShowsOrderThenCancelsThenDeletes() throws Exception {
		File photo = new File(App.getInstance().getCacheDir(), "photo.png");
		// A PNG from the test resources and a three-byte voice file are attached, giving one photo
		// in the grid and a voice note to play.
		Files.write(photo.toPath(), OrderTest.class.getResourceAsStream("/server/img/icon.png").readAllBytes());
		File voice = new File(App.getInstance().getCacheDir(), "voice.amr");
		Files.write(voice.toPath(), new byte[] {1, 2, 3});
		String no = order("13755500024", 102, photo, voice);
		http().confirmOrder(App.getInstance().getClient().getUid(), "M1001", no);
		server.setOrderStatus(no, 190);

		OrderActivity a = open(no).get();
		View root = a.findViewById(R.id.main_fragment);
		assertEquals(no, text(root, R.id.order_number));
		assertEquals(a.getString(R.string.order_status_pre_confirm), text(root, R.id.order_status));
		assertEquals("周先生 13755500024 历城区山大路8号", text(root, R.id.order_client_name) + " "
				+ text(root, R.id.order_client_phone) + " " + text(root, R.id.order_client_address));
		assertEquals("水管漏水", text(root, R.id.order_desc));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.order_photo_grid)).getChildCount());
		// Every data source reports a 3000 ms duration, and the create listener keeps the shadow
		// of the player the screen makes, so playback and its source can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		a.findViewById(R.id.order_voice).performClick();
		idleFor(100);
		assertTrue(player[0].isReallyPlaying());
		String url = fetch(no).getVoiceAttachments().get(0).getData();
		// The player must be fed the voice attachment URL from the order as the app reads it.
		assertEquals(DataSource.toDataSource(url), player[0].getDataSource());

		ViewGroup price = (ViewGroup) a.findViewById(R.id.order_price);
		assertEquals("张建国", text(price, R.id.order_price_name));
		// M1001's line shows 1.0 hour at 48.00, the second-to-last row is the 30.00 prepayment,
		// and the total of 78.00 is 48.00 plus 30.00.
		assertEquals("1.0小时 48.00元", text(price, R.id.order_price_hours) + " " + text(price, R.id.order_price_cost));
		assertEquals("预付款 ￥30.00", text(price.getChildAt(price.getChildCount() - 2), R.id.order_price_name) + " "
				+ text(price.getChildAt(price.getChildCount() - 2), R.id.order_price_cost));
		assertEquals("￥78.00", text(price, R.id.money_pay));
		assertEquals(View.GONE, a.findViewById(R.id.order_cancel_reason).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.order_comments).getVisibility());

		// At status 190 the special menu cancels; confirming moves the server to -100 and returns
		// home.
		assertEquals(a.getString(R.string.order_op_cancel), text(a.getWindow().getDecorView(), R.id.menu_special_title));
		a.findViewById(R.id.menu_special).performClick();
		confirm();
		waitStatus(no, -100);
		waitHome(a);

		a = open(no).get();
		// Reopened, the cancelled order shows its reason, and the menu turns into delete, which
		// removes the order from the server.
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_cancel_reason).getVisibility());
		assertEquals("客户取消", text(a.getWindow().getDecorView(), R.id.order_cancel_reason_content));
		assertEquals(a.getString(R.string.order_op_delete), text(a.getWindow().getDecorView(), R.id.menu_special_title));
		a.findViewById(R.id.menu_special).performClick();
		confirm();
		waitFor(() -> server.orderJson(no) == null);
		waitHome(a);

		// A third order is cancelled and its activity destroyed right after confirming; the server
		// still reaches -100, and the sleep and idle let the late answer arrive at the destroyed
		// screen.
		String left = order("13755500024", 102, 190);
		ActivityController<OrderActivity> c = open(left);
		c.get().findViewById(R.id.menu_special).performClick();
		confirm();
		c.pause().stop().destroy();
		waitStatus(left, -100);
		Thread.sleep(300);
		idle();
	}

	@Test
	public void orderDetailMenuActsByStatus() throws Exception {
		String no = order("13755500025", 103, 220);
		OrderActivity a = open(no).get();
		View menu = a.findViewById(R.id.menu_special);
		// At 220 the menu confirms the price and the server moves to 230; at 310 it confirms a
		// price change and moves to 320; at 300 the bottom menu is hidden; at 500 it opens the
		// comment screen.
		assertEquals(a.getString(R.string.order_op_price_confirm), text(menu, R.id.menu_special_title));
		menu.performClick();
		waitStatus(no, 230);
		waitFor(() -> a.getString(R.string.success_commit_order_pirce_confirm).equals(ShadowToast.getTextOfLatestToast()));

		server.setOrderStatus(no, 310);
		OrderActivity b = open(no).get();
		assertEquals(a.getString(R.string.order_op_price_change_confirm), text(b.getWindow().getDecorView(), R.id.menu_special_title));
		b.findViewById(R.id.menu_special).performClick();
		waitStatus(no, 320);

		server.setOrderStatus(no, 300);
		assertEquals(View.GONE, open(no).get().findViewById(R.id.menu_bottom).getVisibility());

		server.setOrderStatus(no, 500);
		OrderActivity d = open(no).get();
		assertEquals(a.getString(R.string.order_op_comment), text(d.getWindow().getDecorView(), R.id.menu_special_title));
		d.findViewById(R.id.menu_special).performClick();
		assertEquals(no, started(d, CommentActivity.class).getStringExtra("orderId"));

		// Adds a comment directly in the mno@score@text| form with the text URL-encoded; the
		// detail then shows it under M1001's name and hides the bottom menu.
		http().addComment(App.getInstance().getClient().getUid(), no, "M1001@100@%E5%BE%88%E5%A5%BD|");
		OrderActivity e = open(no).get();
		assertEquals(View.GONE, e.findViewById(R.id.menu_bottom).getVisibility());
		assertEquals(View.VISIBLE, e.findViewById(R.id.order_comments).getVisibility());
		assertEquals("张建国 很好", text(e.getWindow().getDecorView(), R.id.comment_name) + " "
				+ text(e.getWindow().getDecorView(), R.id.comment_detail));

		// A shop order is placed through addShopOrder; its detail shows the shop name, a first
		// item line of 51.00 and a total of 59.50.
		Order shop = http().addShopOrder(App.getInstance().getClient().getUid(), "周先生", "13755500025", "山大路8号",
				"06-01 9:00", "1,2;3,1;").getData();
		OrderActivity s = open(shop.getOrderId()).get();
		ViewGroup price = (ViewGroup) s.findViewById(R.id.order_price);
		assertEquals("邻里便利店", text(s.getWindow().getDecorView(), R.id.shop_master_name));
		assertEquals("洗衣液 ￥51.00", text(price.getChildAt(0), R.id.shop_item_name) + " "
				+ text(price.getChildAt(0), R.id.shop_item_price_cost));
		assertEquals("￥59.50", text(price, R.id.money_pay));
	}

	@Test
	public void addCommentsRatesEachMasterAndRefusesLongText() throws Exception {
		String no = order("13755500026", 102, 500);
		ArrayList<WorkingMaster> masters = fetch(no).getMasterList();
		Intent intent = new Intent(App.getInstance(), CommentActivity.class).putExtra("masterList", masters)
				.putExtra("orderId", no).putExtra("from", 1);
		// The order's working masters and number go to CommentActivity, and recreate checks that
		// the rating rows survive a rebuild.
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().recreate().get();
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.comment_add);
		assertEquals(1, rows.getChildCount());
		assertEquals("张建国", text(rows, R.id.comment_master_name));
		EditText content = (EditText) rows.findViewById(R.id.comment_content);
		// 129 copies of one character must be refused with the too_long toast, leaving the
		// server's comment list empty.
		content.setText(new String(new char[129]).replace('\0', '好'));
		a.findViewById(R.id.menu_special).performClick();
		assertEquals(a.getString(R.string.error_invalid_content_too_long), ShadowToast.getTextOfLatestToast());
		assertTrue(server.orderJson(no).contains("\"comments\":[]"));

		// Text holding @ and | is stored exactly as typed, and a 4-star rating arrives on the
		// server as score 80.
		content.setText("准时@认真|好");
		((RatingBar) rows.findViewById(R.id.comment_rating)).setRating(4);
		a.findViewById(R.id.menu_special).performClick();
		// Sending moves the order to 510, then returns to HomeActivity on tab 2 with the success
		// toast.
		waitStatus(no, 510);
		String order = server.orderJson(no);
		assertTrue(order, order.contains("\"content\":\"准时@认真|好\""));
		assertTrue(order, order.contains("\"score\":80"));
		waitHome(a);
		assertEquals(a.getString(R.string.success_commit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newOrderWithoutAttachmentsOrMastersReadsEmpty() throws Exception {
		// An order with only a status and an empty merchants array reads as an empty description,
		// no voice attachments and a null master.
		Order o = new Order(new JSONObject("{\"base\":{\"status\":100},\"merchants\":[]}"));
		assertEquals("", o.getDesc());
		assertTrue(o.getVoiceAttachments().isEmpty());
		assertNull(o.getMaster());
	}
}
