/*
 * Drives CategoryListActivity and MasterListActivity under Robolectric against the shared test
 * server. Home data either comes from the server through HttpHelper or is built from inline JSON,
 * and a pull-down gesture on the swipe container then replaces it with server data. Helpers build
 * each activity from an Intent with its extras, read row text by adapter position and synthesize
 * the pull gesture. The tests assert which Intent each item or banner tap starts, how the master
 * list pages, and how failed connections end loading.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Home;
import ygdj.o2o.model.Master;
import ygdj.o2o.online.fragment.AccountBindFragment;
import ygdj.o2o.online.net.HttpHelper;

/** Category list and master list; paging and server failures. */
public class CategoryMasterListTest extends AppTestBase {

	/**
	 * getHome returns its Result directly, and the Home is stored on App, where the activities
	 * read it.
	 */
	private static void loadHome() {
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
	}

	/**
	 * The category id goes in as an int extra. setup runs the activity through create, start and
	 * resume before it is returned.
	 */
	private static CategoryListActivity categories(int cid) {
		Intent i = new Intent(App.getInstance(), CategoryListActivity.class).putExtra("cid", cid).putExtra("title", "t");
		return Robolectric.buildActivity(CategoryListActivity.class, i).setup().get();
	}

	/**
	 * The controller is returned unstarted so a test can reach the fragment before it loads. Note
	 * that cid is a String extra here but an int for the category list.
	 */
	private static ActivityController<MasterListActivity> masters(String cid, int type) {
		Intent i = new Intent(App.getInstance(), MasterListActivity.class).putExtra("cid", cid).putExtra("type", type);
		return Robolectric.buildActivity(MasterListActivity.class, i);
	}

	private static ListView list(BaseActivity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/**
	 * getChildAt counts only visible children, so the adapter position is shifted by the first
	 * visible position; for example, position 5 with first visible 3 gives child 2.
	 */
	private static String rowText(ListView l, int position, int id) {
		return ((TextView) l.getChildAt(position - l.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	/**
	 * Sends down at y=10, moves to 60 and 400, and up at 400, each 50 ms apart at x=100. That is a
	 * 390px downward drag from the top, which the swipe container treats as a refresh pull.
	 */
	private static void pullDown(View swipe) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 60, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int k = 0; k < ys.length; k++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, actions[k], 100, ys[k], 0));
		}
	}

	/**
	 * Builds one category list with the given id, holding one banner with action 4 and the given
	 * URL, and one category with action 9 whose url is 103.
	 */
	private static void homeWithList(int cid, String bannerUrl) throws Exception {
		App.getInstance().setHome(new Home(new JSONObject("{categoryLists:[{id:" + cid + ",banners:[{action:4,title:'公告',url:'"
				+ bannerUrl + "'}],categories:[{id:1,title:'旧条目',action:9,url:'103'}]}]}")));
	}

	@Test
	public void categoryListShowsHomeDataThenServerDataOnPull() throws Exception {
		homeWithList(8, server.base() + "/pages/notice.html");
		final CategoryListActivity a = categories(8);
		final ListView l = list(a);
		// The count includes the header banner, so 2 means the header plus the single category,
		// which sits at position 1.
		assertEquals(2, l.getCount());
		assertEquals("旧条目", rowText(l, 1, R.id.category_name));
		// The started Intent carries the text of the fetched page rather than its URL, so the test
		// waits until the start is recorded.
		a.findViewById(R.id.list_header_category_banner).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(nextStarted(a).getStringExtra("data").contains("春季家电清洗开始预约"));

		// After the pull the list holds 9 rows, the header plus the server's categories, and
		// loading must have ended.
		pullDown(a.findViewById(R.id.swipe_container));
		waitFor(() -> l.getCount() == 9 && !a.isLoading());
		idleFor(100);
		assertEquals("电脑维修", rowText(l, 1, R.id.category_name));
		assertEquals("光纤组网", rowText(l, 2, R.id.category_name));
		// After the refresh, the banner opens a master list for cid 103 with type 1.
		a.findViewById(R.id.list_header_category_banner).performClick();
		Intent i = nextStarted(a);
		assertEquals(MasterListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("103", i.getStringExtra("cid"));
		assertEquals(1, i.getIntExtra("type", 0));
	}

	@Test
	public void categoryItemsDispatchOnAction() throws Exception {
		// An empty Client stands for an unbound user, so the ordering item first asks for binding.
		App.getInstance().setClient(new Client());
		loadHome();
		CategoryListActivity a = categories(8);
		ListView l = list(a);
		assertEquals(9, l.getCount());
		// Position 0 is the header, and a tap on it starts nothing.
		l.performItemClick(null, 0, 0);
		assertNull(nextStarted(a));

		// The first tap on an order item shows AccountBindFragment under the tag dialog; after
		// bind, the same tap starts OrderActivity with a long cid.
		l.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AccountBindFragment);
		long uid = bind("13900000301").getUid();
		l.performItemClick(null, 1, 1);
		Intent i = nextStarted(a);
		assertEquals(OrderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(104L, i.getLongExtra("cid", 0));

		// The following positions each map to one action in the server's category data: a master
		// list, a phone call, a web page by URL, a titled web page with a category, a nested
		// category list, and a page whose URL gets from=list plus the bound uid.
		l.performItemClick(null, 3, 3);
		i = nextStarted(a);
		assertEquals(MasterListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("103", i.getStringExtra("cid"));
		assertEquals(2, i.getIntExtra("type", 0));

		l.performItemClick(null, 4, 4);
		i = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:055501234", i.getDataString());

		l.performItemClick(null, 5, 5);
		i = nextStarted(a);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(server.base() + "/pages/notice.html", i.getStringExtra("data"));

		l.performItemClick(null, 6, 6);
		i = nextStarted(a);
		assertEquals(server.base() + "/pages/faq.html", i.getStringExtra("data"));
		assertEquals("维修常见问题", i.getStringExtra("title"));
		assertEquals(103L, i.getLongExtra("cid", 0));

		l.performItemClick(null, 7, 7);
		i = nextStarted(a);
		assertEquals(CategoryListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(9, i.getIntExtra("cid", 0));

		l.performItemClick(null, 8, 8);
		i = nextStarted(a);
		assertTrue(i.getStringExtra("data").startsWith(server.base() + "/pages/gyt.html?from=list&uid=" + uid + "&mid="));
	}

	@Test
	public void masterListShowsCategoryMastersAndOpensOne() throws Exception {
		loadHome();
		final MasterListActivity a = masters("13", 2).setup().get();
		final ListView l = list(a);
		// Category 13 holds three masters on the server.
		waitFor(() -> l.getCount() == 3);
		idleFor(100);
		assertEquals("张建国", rowText(l, 0, R.id.master_name));
		assertEquals("赵磊", rowText(l, 2, R.id.master_name));

		// A tap passes the Master object itself, the category as an int and the list type as from.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Intent i = nextStarted(a);
		assertEquals(MasterActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("李强", ((Master) i.getSerializableExtra("master")).getName());
		assertEquals(13, i.getIntExtra("category", 0));
		assertEquals(2, i.getIntExtra("from", 0));
	}

	/**
	 * Only Master items are collected, so header and footer rows are skipped.
	 */
	private static List<String> names(ListView l) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			if (l.getItemAtPosition(i) instanceof Master) {
				names.add(((Master) l.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

	@Test
	@Config(qualifiers = "w320dp-h160dp")
	public void scrollingToTheEndAppendsTheNextPageAndPullReloadsTheFirst() throws Exception {
		loadHome();
		ActivityController<MasterListActivity> c = masters("13", 2).create();
		c.get().getSupportFragmentManager().executePendingTransactions();
		Fragment f = c.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		// pageSize is set to 2 through reflection after create but before start, so the first
		// request already asks for two masters.
		Field size = f.getClass().getDeclaredField("pageSize");
		size.setAccessible(true);
		size.setInt(f, 2);
		final MasterListActivity a = c.start().postCreate(null).resume().visible().get();
		final ListView l = list(a);
		waitFor(() -> l.getCount() == 2 && !a.isLoading());
		// Reaching the end of the first page loads the next one and appends it; the footer goes
		// away once the last, shorter page has arrived.
		l.setSelection(1);
		idleFor(100);
		waitFor(() -> names(l).size() >= 3);
		l.setSelection(0);
		idleFor(100);
		waitFor(() -> l.getFooterViewsCount() == 0);
		assertEquals(Arrays.asList("张建国", "李强", "赵磊"), names(l));
		l.setSelection(2);
		// Reaching the end again over about 1.2 s must bring back no footer, so no further page is
		// requested after the last one.
		for (int k = 0; k < 3; k++) {
			idleFor(100);
			Thread.sleep(300);
		}
		idleFor(100);
		assertEquals(0, l.getFooterViewsCount());
		l.setSelection(0);
		idleFor(100);

		// A pull reloads only the first page, which replaces the three appended masters with two.
		pullDown(a.findViewById(R.id.swipe_container));
		waitFor(() -> !a.isLoading());
		assertEquals(Arrays.asList("张建国", "李强"), names(l));
	}

	@Test
	public void serverFailuresStopLoadingAndReachTheScreen() throws Exception {
		homeWithList(78, "http://127.0.0.1:1/notice.html");
		// Category 77 is not among the home lists, so only the header row remains once loading
		// ends.
		final CategoryListActivity unknown = categories(77);
		waitFor(() -> !unknown.isLoading());
		assertEquals(1, list(unknown).getCount());

		// The banner points at port 1, where the connection fails, so the tap shows error_net and
		// starts nothing.
		final CategoryListActivity a = categories(78);
		a.findViewById(R.id.list_header_category_banner).performClick();
		waitFor(() -> a.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(a));

		String api = System.getProperty("ygdj.api");
		// The API base is redirected to a dead port for this activity only, and the finally block
		// restores it because every test class reads these system properties.
		System.setProperty("ygdj.api", "http://127.0.0.1:1");
		try {
			final MasterListActivity m = masters("13", 2).setup().get();
			waitFor(() -> !m.isLoading());
			assertEquals(0, list(m).getCount());
		} finally {
			System.setProperty("ygdj.api", api);
		}
	}
}
