/*
 * Covers HomeActivity's tab bar, sliding side menu and quit dialog, the chat entry and unread
 * badge, the contacts screen in MeActivity, and registration on a WeChat broadcast. Tests reach
 * the home screen through AccountTest.home and bind an account either directly through bind or
 * through the bind dialog. They then drive the views with clicks and synthetic drags and read back
 * fragments, visibilities and the SQLite store. drag lets 500 ms of looper time pass after each
 * gesture, so slide and swipe animations finish before any assertion.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;

import larry.widget.EnhancedListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.fragment.AccountDetailFragment;
import ygdj.o2o.online.fragment.HomeFragment;
import ygdj.o2o.online.fragment.MasterMapFragment;
import ygdj.o2o.online.fragment.OrderListFragment;
import ygdj.o2o.online.fragment.QuitDialogFragment;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

/** Tabs, side menu and quit; chat; contacts; WeChat registration. */
public class HomeMenuChatTest extends AppTestBase {

	/**
	 * The fragment in the main container tells which tab is showing.
	 */
	static Object main(HomeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/**
	 * Sends down, five evenly spaced moves 100 ms apart, and up at 600 ms. For example, from x 10
	 * to 470 the moves land at 102, 194, 286, 378 and 470.
	 */
	static void drag(View v, float y, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, toX, y, 0));
		idleFor(500);
	}

	@Test
	public void tabsPublishAndAvatarTogglesSideMenu() throws Exception {
		bind("13900040001");
		HomeActivity a = AccountTest.home();
		assertTrue(main(a) instanceof HomeFragment);
		a.findViewById(R.id.home_bottom_1).performClick();
		idle();
		assertTrue(main(a) instanceof MasterMapFragment);
		a.findViewById(R.id.home_bottom_2).performClick();
		idle();
		assertTrue(main(a) instanceof OrderListFragment);
		a.findViewById(R.id.home_bottom_0).performClick();
		idle();
		assertTrue(main(a) instanceof HomeFragment);

		// Publishing with no category opens OrderActivity with cid 0.
		a.showPublish(null);
		Intent publish = nextStarted(a);
		assertEquals(OrderActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(0, publish.getLongExtra("cid", -1));

		View menu = a.findViewById(R.id.sliding_pane_layout);
		View content = (View) a.findViewById(R.id.home_bottom).getParent();
		View left = a.findViewById(R.id.left_fragment);
		float y = menu.getHeight() / 2f;
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.left_fragment) instanceof AccountDetailFragment);
		// A drag from the left edge to the right does not open the menu: the content stays at 0
		// and the left pane stays invisible. Only the action-bar icon opens it.
		drag(menu, y, 10, menu.getWidth() - 10);
		assertEquals(0f, content.getTranslationX(), 0);
		assertEquals(View.INVISIBLE, left.getVisibility());

		a.findViewById(R.id.actionbar_icon_left).performClick();
		idleFor(500);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(content.getTranslationX() > 0);
		// A drag back to the left closes the menu, and a second drag to the right still leaves it
		// closed.
		drag(menu, y, menu.getWidth() - 10, 10);
		assertEquals(0f, content.getTranslationX(), 0);
		assertEquals(View.INVISIBLE, left.getVisibility());
		drag(menu, y, 10, menu.getWidth() - 10);
		assertEquals(0f, content.getTranslationX(), 0);

		// Two taps on the icon toggle the menu open and then closed again.
		a.findViewById(R.id.actionbar_icon_left).performClick();
		idleFor(500);
		a.findViewById(R.id.actionbar_icon_left).performClick();
		idleFor(500);
		assertEquals(View.INVISIBLE, left.getVisibility());
	}

	@Test
	public void backOnEmptyStackAsksBeforeQuitting() {
		HomeActivity a = AccountTest.home();
		// With nothing on the back stack, back shows QuitDialogFragment under the tag dialog. The
		// negative button keeps the activity and the positive button finishes it.
		a.onBackPressed();
		idle();
		QuitDialogFragment q = (QuitDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) q.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		idle();
		q = (QuitDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) q.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void newMessageAddsSenderAndUnreadThenChatOpensAfterBinding() throws Exception {
		HomeActivity a = AccountTest.home();
		TextView unread = (TextView) a.findViewById(R.id.chat_unread_count);
		assertEquals(View.GONE, unread.getVisibility());
		// A message from an unknown sender adds that sender to the app's contact map and to the
		// UserDao table, and the badge shows the chat manager's unread count.
		EMChatManager.getInstance().receiveMessage(a, "master_8801", "师傅到了");
		idle();
		assertTrue(App.getInstance().getContactList().containsKey("master_8801"));
		assertTrue(new UserDao(a).getContactList().containsKey("master_8801"));
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals(String.valueOf(EMChatManager.getInstance().getUnreadMsgsCount()), unread.getText().toString());

		// Before binding, showChat starts nothing. After binding through the dialog, ChatActivity
		// is started once the bind request completes.
		a.showChat(null);
		idle();
		assertNull(nextStarted(a));
		AccountTest.bindInDialog(a, "13900040002");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ChatActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	/**
	 * Taps the contacts row in the account detail list and builds MeActivity from the Intent that
	 * tap started.
	 */
	MeActivity openContacts() {
		HomeActivity home = AccountTest.home();
		ListView rows = (ListView) home.findViewById(R.id.account_detail_list);
		AccountTest.clickRow(rows, R.string.settings_contact);
		return Robolectric.buildActivity(MeActivity.class, nextStarted(home)).setup().get();
	}

	static void add(MeActivity a) {
		a.findViewById(R.id.contact_button_add).performClick();
		idleFor(500);
	}

	@Test
	public void contactsAddSetDefaultSwipeDeleteAndUndo() throws Exception {
		bind("13900040003");
		MeActivity a = openContacts();
		final EnhancedListView list = (EnhancedListView) a.findViewById(R.id.contact_list);
		// A new account starts with no contacts, so the empty view shows once loading ends.
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.actionbar_icon_right).performClick();
		idleFor(500);
		EditText name = (EditText) a.findViewById(R.id.contact_name_edit);
		// The new-contact form is prefilled with the bound phone and an address.
		assertEquals("13900040003", ((EditText) a.findViewById(R.id.contact_phone_edit)).getText().toString());
		assertEquals("山东省济南市历下区经十路88号", ((EditText) a.findViewById(R.id.contact_address_edit)).getText().toString());
		name.setText("张三");
		add(a);
		a.findViewById(R.id.actionbar_icon_right).performClick();
		((EditText) a.findViewById(R.id.contact_name_edit)).setText("李四");
		add(a);
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// The first contact added becomes the default, and the second does not.
		assertTrue(((Contact) list.getAdapter().getItem(0)).isDefault());
		assertFalse(((Contact) list.getAdapter().getItem(1)).isDefault());
		assertEquals("张三", SQLiteHelper.getInstance(a).getDefaultContact().getName());

		// A tap on a row makes it the default, in the database and in the row badges.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertEquals("李四", SQLiteHelper.getInstance(a).getDefaultContact().getName());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.list_item_contact_default).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.list_item_contact_default).getVisibility());

		View row = list.getChildAt(0);
		// A swipe from near the right edge to x 0 removes the row from the list and the database
		// at once. The popup's second child then restores it at position 0.
		drag(list, row.getTop() + row.getHeight() / 2f, list.getWidth() - 5, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, SQLiteHelper.getInstance(a).getAllContact().size());
		PopupWindow undo = shadowOf(App.getInstance()).getLatestPopupWindow();
		((android.view.ViewGroup) undo.getContentView()).getChildAt(1).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张三", ((Contact) list.getAdapter().getItem(0)).getName());

		// Reopening the screen reads both contacts back from the database.
		MeActivity again = openContacts();
		final ListView reloaded = (ListView) again.findViewById(R.id.contact_list);
		waitFor(() -> reloaded.getAdapter().getCount() == 2);
	}

	@Test
	public void contactChecksAddressThenPhoneThenName() throws Exception {
		bind("13900040004");
		MeActivity a = openContacts();
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.actionbar_icon_right).performClick();
		EditText name = (EditText) a.findViewById(R.id.contact_name_edit);
		EditText phone = (EditText) a.findViewById(R.id.contact_phone_edit);
		EditText address = (EditText) a.findViewById(R.id.contact_address_edit);
		address.setText("");
		phone.setText("12");
		add(a);
		assertEquals(a.getString(R.string.error_invalid_address), address.getError());
		assertNull(phone.getError());
		assertNull(name.getError());
		address.setText("济南市");
		phone.setText("");
		add(a);
		assertEquals(a.getString(R.string.error_invalid_phone), phone.getError());
		assertNull(name.getError());
		// A ten-digit phone gets the too-long error.
		phone.setText("1390004000");
		add(a);
		assertEquals(a.getString(R.string.error_invalid_phone_too_long), phone.getError());
		assertNull(name.getError());
		phone.setText("13900040004");
		add(a);
		assertEquals(a.getString(R.string.error_invalid_name), name.getError());
		// This twelve-character name gets the too-long error.
		name.setText("一二三四五六七八九十壹贰");
		add(a);
		assertEquals(a.getString(R.string.error_invalid_name_too_long), name.getError());
		assertTrue(SQLiteHelper.getInstance(a).getAllContact().isEmpty());
	}

	@Test
	public void appRegisterRegistersTheWeChatAppId() {
		// The broadcast's receiver registers the WeChat app id, and the test sees this only
		// through the WXAPI log tag.
		App.getInstance().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		boolean registered = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			registered |= item.msg.equals("registerApp YOUR_WECHAT_APP_ID");
		}
		assertTrue(registered);
	}

	@Test
	public void rotationKeepsTheTabAndOneFragmentPerContainer() {
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.get().findViewById(R.id.home_bottom_1).performClick();
		idle();
		// After recreate, the map tab is still selected, and each container holds exactly one
		// child, so fragments are not added twice on restore.
		HomeActivity a = c.recreate().get();
		idle();
		assertTrue(main(a) instanceof MasterMapFragment);
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.main_fragment)).getChildCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.left_fragment)).getChildCount());
	}
}
