/*
 * Checks three adapters outside any screen by placing each in a bare FragmentActivity and forcing
 * a fixed 480x800 layout so that the adapter views get built. The comment-add list loads master
 * photos from the shared test server and waits until a photo is set. The icon grid checks when a
 * trailing add cell appears. The two contact pager tests go through SQLiteHelper, whose cached
 * instance AppTestBase drops before each test, and then check both the page views and the stored
 * rows.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import larry.util.FileUtil;
import larry.util.ImageDownloader;
import larry.widget.jazzyviewpager.JazzyViewPager;
import ygdj.o2o.model.Contact;
import ygdj.o2o.model.Master;
import ygdj.o2o.online.adapter.CommentAddAdapter;
import ygdj.o2o.online.adapter.ContactPagerAdapter;
import ygdj.o2o.online.adapter.IconAdapter;
import ygdj.o2o.online.sql.SQLiteHelper;

/** The adapters no screen uses, hosted in a plain activity. */
public class AdapterTest extends AppTestBase {

	/**
	 * ListView, GridView and ViewPager only create their children during measure and layout, so
	 * without this getChildCount stays 0. It is called again after the adapter or the current page
	 * changes, so that the new children get built.
	 */
	static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void commentAddRowsShowMastersWithTheirPhotos() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Master> masters = new ArrayList<Master>();
		for (String name : new String[] { "王师傅", "李师傅" }) {
			// The photo URLs end in ?c0 and ?c1, taken from the list size before each add, so the
			// two rows never share one URL.
			masters.add(new Master(new JSONObject().put("name", name).put("photo", server.base() + "/img/icon.png?c" + masters.size())));
		}
		final ListView list = new ListView(a);
		a.setContentView(list);
		// Downloaded images are cached in FileUtil's image cache directory.
		list.setAdapter(new CommentAddAdapter(a, masters, new ImageDownloader(a, FileUtil.instance().getCacheImageDir())));
		layOut(list);
		// Both rows fit in 800px, so both rows exist as children.
		assertEquals(2, list.getChildCount());
		assertEquals("李师傅", ((TextView) list.getChildAt(1).findViewById(R.id.comment_master_name)).getText().toString());
		// waitFor polls for up to 10 s. Each round advances the looper clock by 600 ms so that
		// delayed posts run, and the test passes once the second row's icon holds a
		// BitmapDrawable.
		waitFor(() -> {
			idleFor(600);
			return ((ImageView) list.getChildAt(1).findViewById(R.id.comment_master_icon)).getDrawable() instanceof BitmapDrawable;
		});
	}

	@Test
	public void iconGridEndsWithAddCellBelowEightPhotos() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GridView grid = new GridView(a);
		grid.setNumColumns(4);
		a.setContentView(grid);
		// These file URLs point nowhere; only the number of cells and which drawable each cell
		// holds are checked.
		List<String> urls = new ArrayList<String>(Arrays.asList("file:///none/1.png", "file:///none/2.png", "file:///none/3.png"));
		grid.setAdapter(new IconAdapter(a, urls));
		layOut(grid);
		assertEquals(4, grid.getChildCount());
		ImageView add = (ImageView) grid.getChildAt(3);
		// shadowOf on a drawable reports the resource id it was created from, which identifies the
		// add cell.
		assertEquals(R.drawable.icon_add_photo, shadowOf(add.getDrawable()).getCreatedFromResId());
		// The add cell is one eighth of the screen width, so a 480px-wide display gives 60.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels / 8, add.getLayoutParams().width);

		// Adding 4 through 9 grows the list to nine URLs.
		for (int i = 4; i <= 9; i++) {
			urls.add("file:///none/" + i + ".png");
		}
		// A new adapter over the grown list makes the grid rebuild its cells on the next layout.
		grid.setAdapter(new IconAdapter(a, urls));
		layOut(grid);
		assertEquals(8, grid.getChildCount());
		// With nine URLs the grid shows eight cells, and the eighth is a photo, so no add cell
		// appears here.
		assertNotEquals(R.drawable.icon_add_photo, shadowOf(((ImageView) grid.getChildAt(7)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void contactPagesEditSetDefaultAndDelete() {
		SQLiteHelper db = SQLiteHelper.getInstance(App.getInstance());
		List<Contact> contacts = new ArrayList<Contact>();
		for (String n : new String[] { "甲", "乙", "丙" }) {
			// The phone number ends in the list size, so the three contacts differ.
			Contact c = new Contact(n, "1380000310" + contacts.size(), n + "街1号");
			c.setDefault(contacts.isEmpty());
			db.addContact(c);
			contacts.add(c);
		}
		db.setDefaultContact(contacts.get(0).getId());
		ActivityController<FragmentActivity> ac = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity a = ac.get();
		JazzyViewPager pager = new JazzyViewPager(a);
		// The adapter works through the support FragmentManager, which places fragments into a
		// container by view id, so the pager needs an id.
		pager.setId(0x7f7f0031);
		a.setContentView(pager);
		ContactPagerAdapter adapter = new ContactPagerAdapter(a.getSupportFragmentManager(), contacts);
		pager.setAdapter(adapter);
		layOut(pager);

		// findViewFromObject looks up the page view the pager recorded for a position.
		View first = pager.findViewFromObject(0);
		assertEquals("甲", ((EditText) first.findViewById(R.id.contact_name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.contact_isdefault).getVisibility());
		// The default button is disabled on the page that is already the default.
		assertFalse(first.findViewById(R.id.contact_button_default).isEnabled());

		View second = pager.findViewFromObject(1);
		assertEquals(View.GONE, second.findViewById(R.id.contact_isdefault).getVisibility());
		// A tap on the second page's default button shows its badge and moves the database default
		// to its id. It also clears the flag on the first Contact object, which shows that the
		// adapter updates the shared list.
		second.findViewById(R.id.contact_button_default).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.contact_isdefault).getVisibility());
		assertEquals(contacts.get(1).getId(), db.getDefaultContact().getId());
		assertFalse(contacts.get(0).isDefault());

		int third = contacts.get(2).getId();
		// Only pages next to the current item exist at first, so moving to item 2 without
		// animation and laying out again creates the third page.
		pager.setCurrentItem(2, false);
		layOut(pager);
		pager.findViewFromObject(2).findViewById(R.id.contact_button_delete).performClick();
		// Delete removes the page from the adapter and the row from the database.
		assertEquals(2, adapter.getCount());
		for (Contact c : db.getAllContact()) {
			assertNotEquals(third, c.getId());
		}

		((EditText) first.findViewById(R.id.contact_name)).setText("甲二");
		// The name typed into the first page is expected in the database once the activity has
		// gone through pause, stop and destroy.
		ac.pause().stop().destroy();
		for (Contact c : db.getAllContact()) {
			if (c.getId() == contacts.get(0).getId()) {
				assertEquals("甲二", c.getName());
				return;
			}
		}
		// Reached only if no stored contact has the first contact's id.
		fail("edited contact missing");
	}

	@Test
	public void deletingTheFirstContactShowsTheNextAndDeletesIt() {
		SQLiteHelper db = SQLiteHelper.getInstance(App.getInstance());
		List<Contact> contacts = new ArrayList<Contact>();
		for (String n : new String[] { "甲", "乙", "丙" }) {
			contacts.add(new Contact(n, "13800003110", n + "街"));
			db.addContact(contacts.get(contacts.size() - 1));
		}
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		JazzyViewPager pager = new JazzyViewPager(a);
		pager.setId(0x7f7f0032);
		a.setContentView(pager);
		pager.setAdapter(new ContactPagerAdapter(a.getSupportFragmentManager(), contacts));
		layOut(pager);
		pager.findViewFromObject(0).findViewById(R.id.contact_button_delete).performClick();
		// Laying out again lets the pager rebuild position 0 for the shortened list before it is
		// read.
		layOut(pager);
		assertEquals("乙", ((EditText) pager.findViewFromObject(0).findViewById(R.id.contact_name)).getText().toString());
		pager.findViewFromObject(0).findViewById(R.id.contact_button_delete).performClick();
		assertEquals("丙", db.getAllContact().get(0).getName());
		assertEquals(1, db.getAllContact().size());
	}
}
