/*
 * Covers the master screens against the test server: the map tab of HomeActivity with its paging
 * and skill filter, the MasterActivity detail for workers and shops, calling and ordering a
 * master, certificates with the photo viewer, and the full comment list. The helpers fetch masters
 * through HttpHelper and open MasterActivity with the intent that MasterActivity.invoke starts, so
 * each case sees the same extras a real caller passes. Bound clients, orders and comments live on
 * the shared server and App singleton, so later assertions read expected values back from the
 * server rather than fixing them.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ygdj.o2o.model.Cert;
import ygdj.o2o.model.Comment;
import ygdj.o2o.model.Home;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Order;
import ygdj.o2o.online.net.HttpHelper;

/** Map tab, master detail, certificates, comments. */
public class MasterTest extends AppTestBase {

	/**
	 * Builds a Master from a small JSON string, for cases that only need a few fields such as mno
	 * and name.
	 */
	static Master master(String json) throws Exception {
		return new Master(new JSONObject(json));
	}

	/**
	 * Fetches the full record from the test server and unwraps it, so detail screens get what the
	 * server holds.
	 */
	static Master serverMaster(String mno) {
		return new HttpHelper(App.getInstance()).getMaster(mno).getData();
	}

	/** MasterActivity started by MasterActivity.invoke from a caller screen. */
	static MasterActivity openMaster(Order order, Master m, int from) {
		// A bare caller activity receives the intent from invoke; nextStarted captures it and the
		// real MasterActivity is built from it, with -1 as the last invoke argument.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MasterActivity.invoke(caller, order, m, from, -1);
		return Robolectric.buildActivity(MasterActivity.class, nextStarted(caller)).setup().get();
	}

	@Test
	public void mapTabFiltersLoadsMoreAndWarnsOutsideShandong() throws Exception {
		// The filter grid checked later is built from this home data, so it must be in App before
		// the activity starts.
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
		// A province set through this property makes the map tab raise the not_support alert; the
		// finally block clears it so other tests see no province.
		System.setProperty("ygdj.location.province", "江苏省");
		try {
			HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
			a.findViewById(R.id.home_bottom_1).performClick();
			idle();
			assertEquals(a.getString(R.string.not_support), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			View root = fragmentView(a);
			final ListView list = (ListView) root.findViewById(android.R.id.list);
			waitFor(() -> list.getAdapter().getCount() == 7);
			assertEquals("张建国", text(list.getAdapter().getView(0, null, list), R.id.master_name));

			// Scrolling to the last of the 7 rows asks for the next page; the no_more toast with
			// the count still at 7 shows that an empty page appends nothing.
			list.setSelection(6);
			waitFor(() -> a.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(7, list.getAdapter().getCount());

			ViewGroup grid = (ViewGroup) root.findViewById(R.id.map_filter_grid);
			assertEquals(9, grid.getChildCount());
			// The right action-bar icon toggles the filter grid, and idleFor(500) gives the toggle
			// time to settle before visibility is read.
			a.findViewById(R.id.actionbar_icon_right).performClick();
			idleFor(500);
			assertEquals(View.VISIBLE, grid.getVisibility());
			// Picking the first skill reloads the list with that skill's masters, 2 here, and
			// hides the grid again.
			grid.getChildAt(0).performClick();
			waitFor(() -> list.getAdapter().getCount() == 2);
			idleFor(500);
			assertEquals(View.GONE, grid.getVisibility());
			assertEquals("刘洋", text(list.getAdapter().getView(1, null, list), R.id.master_name));

			// Reset forgets the earlier alert, so the null check only sees a dialog raised by the
			// second activity, opened through showMap with no province set.
			ShadowAlertDialog.reset();
			System.clearProperty("ygdj.location.province");
			HomeActivity b = Robolectric.buildActivity(HomeActivity.class).setup().get();
			b.showMap(null);
			idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("ygdj.location.province");
		}
	}

	@Test
	public void mapFilterWithNoMastersClosesTheLoading() throws Exception {
		// A Home holding one skill with no matching masters makes the filtered load come back
		// empty.
		App.getInstance().setHome(new Home(new JSONObject("{skills:[{id:99,name:'无'}]}")));
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		a.findViewById(R.id.home_bottom_1).performClick();
		// Waits for the first load to end, so the filter click starts a fresh load instead of
		// overlapping it.
		waitFor(() -> !a.isLoading());
		((ViewGroup) fragmentView(a).findViewById(R.id.map_filter_grid)).getChildAt(0).performClick();
		waitFor(() -> a.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
		// Even when the page is empty, the loading state must be off once the no_more toast has
		// shown.
		assertFalse(a.isLoading());
	}

	@Test
	public void workerDetailShowsSkillsCertsCommentsAndPricePage() throws Exception {
		MasterActivity a = openMaster(null, serverMaster("M1001"), 2);
		View v = fragmentView(a);
		assertEquals("张建国", text(v, R.id.master_name));
		assertEquals("从业12年", text(v, R.id.master_year));
		ViewGroup skills = (ViewGroup) v.findViewById(R.id.master_skill_grid);
		assertEquals(2, skills.getChildCount());
		assertEquals("家电维修", text(skills.getChildAt(1), R.id.gird_item_skill_name));
		ViewGroup certs = (ViewGroup) v.findViewById(R.id.master_cer);
		assertEquals(2, certs.getChildCount());
		assertEquals("电工证", text(certs.getChildAt(0), R.id.gird_item_skill_name));

		// other tests comment on M1001 too, so its comments are read from the server
		Comment fifth = new HttpHelper(a).getCommentList(serverMaster("M1001")).getData().get(4);
		ViewGroup comments = (ViewGroup) v.findViewById(R.id.master_comment);
		// Six children: five comment rows and a sixth that opens the full list, which starts
		// CommentActivity with the master as a Serializable extra.
		assertEquals(6, comments.getChildCount());
		assertEquals(fifth.getClientName(), text(comments.getChildAt(4), R.id.comment_name));
		comments.getChildAt(5).performClick();
		Intent more = nextStarted(a);
		assertEquals(CommentActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("M1001", ((Master) more.getSerializableExtra("master")).getWorkId());

		v.findViewById(R.id.master_price_detail).performClick();
		Intent web = nextStarted(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The exact URL is the server base, a double slash, the detail path and the master number
		// as the no parameter.
		assertEquals(server.base() + "//vhtml/odetail.vhtml?no=M1001", web.getStringExtra("data"));
		assertEquals(a.getString(R.string.master_fee), web.getStringExtra("title"));
	}

	@Test
	public void commentsCappedAtFiveWithMore() throws Exception {
		View v = fragmentView(openMaster(null, serverMaster("M1002"), 2));
		// M1002 has 2 comments and no "more" row; M1003 has none, so the container is empty and
		// the master_comment_null view shows instead.
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.master_comment)).getChildCount());
		assertEquals(View.GONE, v.findViewById(R.id.master_comment_null).getVisibility());
		v = fragmentView(openMaster(null, serverMaster("M1003"), 2));
		assertEquals(0, ((ViewGroup) v.findViewById(R.id.master_comment)).getChildCount());
		assertEquals(View.VISIBLE, v.findViewById(R.id.master_comment_null).getVisibility());
	}

	@Test
	public void shopDetailShowsHotItemsAndOutOfStock() throws Exception {
		// A shop record shows its delivery range and a shop block of 4 children. The third child
		// is a section of 2 items whose second is out of stock: the lack marker shows and the add
		// button is hidden. Shops list no certificates.
		View v = fragmentView(openMaster(null, serverMaster("S2001"), 2));
		assertEquals("配送范围3公里", text(v, R.id.master_service_distance));
		ViewGroup shop = (ViewGroup) v.findViewById(R.id.master_shop);
		assertEquals(4, shop.getChildCount());
		assertEquals(2, ((ViewGroup) shop.getChildAt(2)).getChildCount());
		View lack = ((ViewGroup) shop.getChildAt(2)).getChildAt(1);
		assertEquals("挂面", text(lack, R.id.shop_item_desc));
		assertEquals(View.VISIBLE, lack.findViewById(R.id.shop_item_lack).getVisibility());
		assertEquals(View.GONE, lack.findViewById(R.id.shop_item_add).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) shop.getChildAt(2)).getChildAt(0).findViewById(R.id.shop_item_lack).getVisibility());
		assertEquals(0, ((ViewGroup) v.findViewById(R.id.master_cer)).getChildCount());
	}

	@Test
	public void callBindsFirstThenDialsAndDetailRefreshes() throws Exception {
		// Only mno and a stale name are passed, so the wait for the name 李强 proves the screen
		// reloads the master; with from=1 the special menu is hidden.
		MasterActivity a = openMaster(null, master("{\"mno\":\"M1002\",\"name\":\"旧名字\"}"), 1);
		final View v = fragmentView(a);
		waitFor(() -> "李强".equals(text(v, R.id.master_name)));
		assertEquals(View.GONE, a.findViewById(R.id.menu_special).getVisibility());

		// With no client bound yet, calling opens the bind dialog under the tag "dialog".
		a.findViewById(R.id.menu_right).performClick();
		idle();
		DialogFragment bind = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog d = (AlertDialog) bind.getDialog();
		String phone = "13900001601";
		// Requesting a code makes the server hold one for this phone, which server.smsCode reads
		// back to fill the form.
		new HttpHelper(a).getSmsCode(phone);
		((EditText) d.findViewById(R.id.bind_phone)).setText(phone);
		((EditText) d.findViewById(R.id.bind_code)).setText(server.smsCode(phone));
		// the bind answer lands after the button has closed the dialog, as on a real network
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask submitted meanwhile is collected in held instead of run; the executor is
		// then reset and the first held task is run by hand after the dialog has closed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.get(0).run();
		// A non-zero uid shows that binding finished; only then is a dial intent with a tel URI
		// expected.
		waitFor(() -> App.getInstance().getClient().getUid() != 0);
		Intent dial = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
	}

	@Test
	public void orderMasterReachesServer() throws Exception {
		bind("13900001602");
		// The last order number before the click lets the test tell that a new order reached the
		// server.
		final String before = server.lastOrderNo();
		MasterActivity a = openMaster(null, serverMaster("M1004"), 2);
		assertEquals(a.getString(R.string.master_confirm), text(a.findViewById(R.id.menu_special), R.id.menu_special_title));
		a.findViewById(R.id.menu_special).performClick();
		waitFor(() -> a.getString(R.string.success_order_confirm).equals(ShadowToast.getTextOfLatestToast()));
		String no = server.lastOrderNo();
		assertNotEquals(before, no);
		JSONObject o = new JSONObject(server.orderJson(no));
		assertEquals("M1004", o.getJSONArray("merchants").getJSONObject(0).getString("mno"));
		// The new order stores the bound client's uid under base.userId, and success starts
		// HomeActivity on tab 2.
		assertEquals(App.getInstance().getClient().getUid(), o.getJSONObject("base").getLong("userId"));
		Intent home = nextStarted(a);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("tab", 0));

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Same master but 999 as the last invoke argument; this attempt ends with the error_net
		// toast and starts nothing.
		MasterActivity.invoke(caller, null, serverMaster("M1004"), 2, 999);
		MasterActivity b = Robolectric.buildActivity(MasterActivity.class, nextStarted(caller)).setup().get();
		b.findViewById(R.id.menu_special).performClick();
		waitFor(() -> b.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(b));
	}

	@Test
	public void confirmMasterForOrderSetsStatus200() throws Exception {
		bind("13900001603");
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("uid", String.valueOf(App.getInstance().getClient().getUid()));
		form.put("svtp", "102");
		form.put("addr", "济南市历下区");
		// A bare order with no files is placed directly; addOrder answers 0 on success and the
		// order is read back from the server JSON.
		assertEquals(0, new HttpHelper(App.getInstance()).addOrder(new ArrayList<HttpHelper.FormFile>(), form));
		final String no = server.lastOrderNo();
		Order order = new Order(new JSONObject(server.orderJson(no)));
		// With an order and from=0, the special menu confirms this master for it; the server then
		// sets status 200 and records M1005 as merchant.
		MasterActivity a = openMaster(order, serverMaster("M1005"), 0);
		a.findViewById(R.id.menu_special).performClick();
		waitFor(() -> new JSONObject(server.orderJson(no)).getJSONObject("base").getInt("status") == 200);
		waitFor(() -> a.getString(R.string.success_order_confirm).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("M1005", new JSONObject(server.orderJson(no)).getJSONArray("merchants").getJSONObject(0).getString("mno"));
		assertEquals(2, nextStarted(a).getIntExtra("tab", 0));

		// Confirming the same order a second time ends with error_net and starts nothing.
		MasterActivity again = openMaster(order, serverMaster("M1005"), 0);
		again.findViewById(R.id.menu_special).performClick();
		waitFor(() -> a.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(again));
	}

	@Test
	public void certificatesListQThenHAndOpenPhoto() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MasterActivity.invoke(caller, null, serverMaster("M1001"), 2, -1);
		ActivityController<MasterActivity> c = Robolectric.buildActivity(MasterActivity.class, nextStarted(caller)).setup();
		// Clicking the slogan block shows the certificate list, and recreate checks that the list
		// survives a rebuild.
		fragmentView(c.get()).findViewById(R.id.master_slogan_block).performClick();
		idle();
		MasterActivity a = c.recreate().get();
		ListView list = (ListView) fragmentView(a).findViewById(R.id.master_certs);
		// Four list entries for three photos: entry 3 carries the cert_h section title, entry 2
		// has none. Clicking entry 3 opens PhotoActivity at index 2 of 3 URLs, so list position
		// and photo index differ by one.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("电工证", ((Cert) list.getAdapter().getItem(1)).getName());
		assertEquals("健康证", ((Cert) list.getAdapter().getItem(3)).getName());
		View h = list.getAdapter().getView(3, null, list);
		assertEquals(a.getString(R.string.cert_h), text(h, R.id.cert_title));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.cert_title).getVisibility());

		list.performItemClick(h, 3, 3);
		Intent photo = nextStarted(a);
		assertEquals(2, photo.getIntExtra("index", -1));
		assertEquals(3, photo.getStringArrayListExtra("urls").size());
		PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
		// The photo pager is the first child of main_fragment and opens on the index passed in.
		ViewPager pager = (ViewPager) ((ViewGroup) p.findViewById(R.id.main_fragment)).getChildAt(0);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void commentListLoadsMastersComments() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		CommentActivity.invoke(caller, master("{\"mno\":\"M1001\",\"name\":\"张建国\"}"));
		// Recreate checks that the comments load again after a rebuild; the expected rows come
		// from the server at test time because their count can grow.
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, nextStarted(caller)).setup().recreate().get();
		final ListView list = (ListView) fragmentView(a).findViewById(android.R.id.list);
		final ArrayList<Comment> all = new HttpHelper(a).getCommentList(serverMaster("M1001")).getData();
		assertTrue(all.size() >= 6);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == all.size());
		Comment last = all.get(all.size() - 1);
		assertEquals(last.getClientName(), text(list.getAdapter().getView(all.size() - 1, null, list), R.id.comment_name));
		assertEquals(last.getContent(), text(list.getAdapter().getView(all.size() - 1, null, list), R.id.comment_detail));
	}

	@Test
	public void photoScreenKeepsOneActionBarOnReturn() {
		Intent photo = new Intent(App.getInstance(), PhotoActivity.class).putStringArrayListExtra("urls", new ArrayList<String>());
		// A full pause, stop, restart, start and resume cycle must leave exactly one child in the
		// action bar, so returning to the screen adds no second bar.
		PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, photo).setup().pause().stop().restart().start().resume().get();
		assertEquals(1, p.getActionbar().getChildCount());
	}
}
