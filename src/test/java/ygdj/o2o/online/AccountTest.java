/*
 * End-to-end account flows on HomeActivity and MeActivity against the local test server. Dialogs
 * are reached through the DialogFragment tagged "dialog". Settings rows are clicked by matching
 * their adapter item id against a string resource id. Background work is awaited with waitFor and
 * the main looper is run with idle. Binding a phone runs through the whole SMS flow: request a
 * code, read it back from the server, confirm. The later tests then check the nickname and avatar
 * uploads, the update check, the settings rows and feedback by what reaches the server and which
 * intents are started. The update test restores the server's upgrade setting in finally so later
 * tests start from the same state.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import larry.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Contact;
import ygdj.o2o.online.fragment.AccountDetailFragment;
import ygdj.o2o.online.fragment.AgreementFragment;
import ygdj.o2o.online.fragment.OrderListFragment;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

/** Bind, nick, avatar, update check, settings rows, feedback. */
public class AccountTest extends AppTestBase {

	/**
	 * Idles first so a pending fragment transaction has shown the dialog. Fails with a cast or
	 * null error if no "dialog" fragment is present.
	 */
	static AlertDialog dialog(FragmentActivity a) {
		idle();
		return (AlertDialog) ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	/** Fills the bind dialog a shows: gets the SMS code, enters it and confirms. */
	static void bindInDialog(FragmentActivity a, final String phone) throws Exception {
		AlertDialog d = dialog(a);
		((EditText) d.findViewById(R.id.bind_phone)).setText(phone);
		d.findViewById(R.id.bind_code_get).performClick();
		waitFor(() -> server.smsCode(phone) != null);
		((EditText) d.findViewById(R.id.bind_code)).setText(server.smsCode(phone));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Rows use their label's string resource id as the item id. Every matching row is clicked,
	 * then the looper is idled so the click's work runs.
	 */
	static void clickRow(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				list.performItemClick(adapter.getView(i, null, list), i, id);
			}
		}
		idle();
	}

	/** HomeActivity as the splash opens it, with the home data loaded. */
	static HomeActivity home() {
		// Home data is loaded through HttpHelper and stored on App before the activity is built,
		// as the splash would do, so the home screen has data at creation.
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void bindFromOrdersTabCountsDownStoresClientAndShowsOrders() throws Exception {
		final HomeActivity a = home();
		// With no bound client, the orders tab opens the bind dialog instead of the list.
		a.findViewById(R.id.home_bottom_2).performClick();
		AlertDialog d = dialog(a);
		((EditText) d.findViewById(R.id.bind_phone)).setText("13900060001");
		Button get = (Button) d.findViewById(R.id.bind_code_get);
		get.performClick();
		waitFor(() -> server.smsCode("13900060001") != null);
		waitFor(() -> a.getString(R.string.success_commit).equals(ShadowToast.getTextOfLatestToast()));
		// After a code is sent, the get button is disabled and its text counts down, showing 59
		// seconds soon after.
		assertFalse(get.isEnabled());
		waitFor(() -> a.getString(R.string.waiting_seconds, 59).equals(get.getText().toString()));
		((EditText) d.findViewById(R.id.bind_code)).setText(server.smsCode("13900060001"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof OrderListFragment);

		// Clearing the field before getClient makes this check read the stored client rather than
		// the object held in memory.
		App.getInstance().client = null;
		Client stored = App.getInstance().getClient();
		assertEquals("13900060001", stored.getPhone());
		assertTrue(stored.getUid() > 0);
		ListView rows = (ListView) a.findViewById(R.id.account_detail_list);
		assertEquals("13900060001", rows.getAdapter().getItem(0));
	}

	@Test
	public void bindDialogClosedDuringCountdownOrRecreatedKeepsWorking() throws Exception {
		final HomeActivity a = home();
		a.findViewById(R.id.home_bottom_2).performClick();
		AlertDialog d = dialog(a);
		((EditText) d.findViewById(R.id.bind_phone)).setText("13900060007");
		d.findViewById(R.id.bind_code_get).performClick();
		// The dialog is dismissed while the code request is still in flight. Its toast must still
		// arrive, and the countdown ticks in idleFor must run with no dialog showing without
		// failing.
		Thread.sleep(300);
		((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
		a.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> a.getString(R.string.success_commit).equals(ShadowToast.getTextOfLatestToast()));
		idleFor(1500);

		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.get().findViewById(R.id.home_bottom_2).performClick();
		dialog(c.get());
		// The bind dialog is opened, then the activity is recreated, and binding goes through the
		// dialog the recreated activity shows.
		bindInDialog(c.recreate().get(), "13900060008");
		waitFor(() -> App.getInstance().getClient().getUid() > 0);
		assertEquals("13900060008", App.getInstance().getClient().getPhone());
	}

	@Test
	public void bindFromPublishOpensThePublishForm() throws Exception {
		HomeActivity a = home();
		// Publishing needs a bound client, so this call shows the bind dialog first. Category 7
		// must reach OrderActivity as "cid" once binding succeeds.
		a.showPublishWithCategory(7);
		bindInDialog(a, "13900060002");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = nextStarted(a);
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getLongExtra("cid", 0));
	}

	@Test
	public void bindRefusesBadPhoneEmptyCodeAndWrongCode() throws Exception {
		HomeActivity a = home();
		// The cases are a 10‑digit phone, a phone not starting with 1, an empty code, and a code
		// the server rejects. Only the last waits for a server reply.
		String[][] cases = { { "1390006000", "1234" }, { "23900060003", "1234" }, { "13900060003", "" }, { "13900060003", "0" } };
		for (String[] c : cases) {
			a.showOrderList(null);
			AlertDialog d = dialog(a);
			EditText phone = (EditText) d.findViewById(R.id.bind_phone);
			EditText code = (EditText) d.findViewById(R.id.bind_code);
			phone.setText(c[0]);
			code.setText(c[1]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			if (c[0].length() != 11 || !c[0].startsWith("1")) {
				assertEquals(a.getString(R.string.error_invalid_phone), phone.getError());
			} else if (c[1].isEmpty()) {
				assertEquals(a.getString(R.string.error_invalid_code), code.getError());
			} else {
				waitFor(() -> code.getError() != null);
				assertEquals(a.getString(R.string.error_invalid_code_bind), code.getError());
			}
		}
		// None of the attempts may bind: the client's uid stays 0 and the order list is never
		// shown.
		assertEquals(0, App.getInstance().getClient().getUid());
		assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof OrderListFragment);
	}

	@Test
	public void nickOverElevenRefusedElseSent() throws Exception {
		final Client c = bind("13900060004");
		final HomeActivity a = home();
		TextView name = (TextView) a.findViewById(R.id.list_header_account_name);
		name.performClick();
		AlertDialog d = dialog(a);
		((EditText) shadowOf(d).getView()).setText("一二三四五六七八九十壹贰");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(a.getString(R.string.error_invalid_name_too_long), ShadowToast.getTextOfLatestToast());
		assertFalse(server.accountJson(c.getUid()).contains("一二三"));

		name.performClick();
		d = dialog(a);
		((EditText) shadowOf(d).getView()).setText("一二三四五六七八九十壹");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.accountJson(c.getUid()).contains("\"一二三四五六七八九十壹\""));
		assertEquals("一二三四五六七八九十壹", name.getText().toString());
	}

	static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		// Writes a 40×30 PNG, creating parent folders, to stand for what the camera or the crop
		// step would save at that Uri.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	@Test
	public void avatarTakenCroppedUploadedAndShownRound() throws Exception {
		final Client c = bind("13900060005");
		HomeActivity a = home();
		ImageView icon = (ImageView) a.findViewById(R.id.list_header_account_icon);
		icon.performClick();
		dialog(a);
		// Item 0 of the source chooser is the camera. Its capture intent names the temp file as
		// EXTRA_OUTPUT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri temp = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(temp.getPath()));
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		// After the photo comes back, a crop of that same temp Uri is started, with its own output
		// file.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(temp, crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> server.accountJson(c.getUid()).contains("avatar" + c.getUid()));
		waitFor(() -> {
			idleFor(100);
			return icon.getDrawable() instanceof BitmapDrawable;
		});
		// After the crop result is returned, the upload reaches the server and the 40×30 image is
		// shown on the icon at 30×30.
		assertEquals(30, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals(30, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());

		icon.performClick();
		dialog(a);
		// Item 1 of the chooser picks from existing content with ACTION_GET_CONTENT instead.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
	}

	void checkUpdate(HomeActivity a) {
		clickRow((ListView) a.findViewById(R.id.account_detail_list), R.string.settings_update);
	}

	@Test
	public void checkUpdateToastsOrAsksByType() throws Exception {
		try {
			// With setUpgrade(102, 0), checking only toasts the no-update text and opens no
			// dialog.
			server.setUpgrade(102, 0);
			final HomeActivity a = home();
			checkUpdate(a);
			waitFor(() -> a.getString(R.string.alert_update).equals(ShadowToast.getTextOfLatestToast()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// With setUpgrade(103, 0), a cancelable dialog offers Cancel. Confirming opens the
			// download page in a browser and finishes the activity.
			server.setUpgrade(103, 0);
			checkUpdate(a);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(d).isCancelable());
			assertEquals(a.getString(R.string.cancel), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent view = nextStarted(a);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(server.base() + "/pages/download.html", view.getDataString());
			assertTrue(a.isFinishing());

			// With setUpgrade(104, 1), the dialog cannot be cancelled and offers Quit. Quitting
			// starts nothing and finishes the activity.
			server.setUpgrade(104, 1);
			final HomeActivity b = home();
			checkUpdate(b);
			// The earlier dialog stays the latest until the new one is shown, so this waits for a
			// different instance.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
			AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(shadowOf(forced).isCancelable());
			assertEquals(a.getString(R.string.quit), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertNull(nextStarted(b));
			assertTrue(b.isFinishing());
		} finally {
			// Resets the server to setUpgrade(103, 0) even when an assertion fails, so later tests
			// see the same upgrade answer.
			server.setUpgrade(103, 0);
		}
	}

	@Test
	public void settingsRowsHelpAboutAndShare() throws Exception {
		bind("13900060006");
		Contact contact = new Contact("赵六", "13900060006", "济南市市中区");
		contact.setDefault(true);
		SQLiteHelper.getInstance(App.getInstance()).addContact(contact);
		HomeActivity a = home();
		ListView rows = (ListView) a.findViewById(R.id.account_detail_list);
		// Six rows: the bound phone, the default contact with name and address, then update,
		// feedback, help and about.
		assertEquals(6, rows.getAdapter().getCount());
		View row0 = rows.getAdapter().getView(0, null, rows);
		assertEquals("13900060006", ((TextView) row0.findViewById(R.id.list_item_setting_title)).getText().toString());
		View row1 = rows.getAdapter().getView(1, null, rows);
		assertEquals("赵六", ((TextView) row1.findViewById(R.id.list_item_setting_title)).getText().toString());
		assertEquals("济南市市中区", ((TextView) row1.findViewById(R.id.list_item_setting_contact_address)).getText().toString());
		int[] labels = { R.string.settings_update, R.string.settings_feedback, R.string.settings_help, R.string.settings_about };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(a.getString(labels[i]), rows.getAdapter().getItem(i + 2).toString());
		}

		clickRow(rows, R.string.settings_help);
		MeActivity help = Robolectric.buildActivity(MeActivity.class, nextStarted(a)).setup().get();
		ListView titles = (ListView) help.findViewById(R.id.help_list);
		assertEquals(5, titles.getAdapter().getCount());
		// Help row 3 opens WebActivity with the text of raw resource help3, read as UTF‑8, and the
		// help title.
		titles.performItemClick(titles.getAdapter().getView(3, null, titles), 3, 3);
		Intent web = nextStarted(help);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		byte[] raw = FileUtil.readInputStream(help.getResources().openRawResource(R.raw.help3));
		assertEquals(new String(raw, StandardCharsets.UTF_8), web.getStringExtra("data"));
		assertEquals(help.getString(R.string.help), web.getStringExtra("title"));

		clickRow(rows, R.string.settings_about);
		MeActivity about = Robolectric.buildActivity(MeActivity.class, nextStarted(a)).setup().get();
		assertTrue(dialog(about).isShowing());
		assertTrue(about.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AgreementFragment);

		((AccountDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.left_fragment)).shareApp();
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("全家服"));
	}

	@Test
	public void feedbackRefusesEmptyAndLongElseSendsAndCloses() throws Exception {
		HomeActivity home = home();
		clickRow((ListView) home.findViewById(R.id.account_detail_list), R.string.settings_feedback);
		final MeActivity a = Robolectric.buildActivity(MeActivity.class, nextStarted(home)).setup().get();
		EditText text = (EditText) a.findViewById(R.id.feedback_content);
		View commit = a.findViewById(R.id.menu_left);
		commit.performClick();
		assertEquals(a.getString(R.string.error_invalid_content), text.getError());
		// 129 characters is refused with a toast and nothing is sent. The text below is "好" plus
		// 127 characters, 128 in all, and is accepted, which shows 128 is the limit.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 129; i++) {
			longText.append('长');
		}
		text.setText(longText);
		commit.performClick();
		idle();
		assertEquals(a.getString(R.string.error_invalid_content_too_long), ShadowToast.getTextOfLatestToast());
		assertFalse(longText.toString().equals(server.lastFeedback()));

		final String ok = "好" + longText.substring(2);
		text.setText(ok);
		commit.performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(ok, server.lastFeedback());

		// A second feedback is sent and its activity destroyed at once. The feedback must still
		// reach the server after the activity is gone.
		ActivityController<MeActivity> left = Robolectric.buildActivity(MeActivity.class, a.getIntent()).setup();
		((EditText) left.get().findViewById(R.id.feedback_content)).setText("再来一条");
		left.get().findViewById(R.id.menu_left).performClick();
		left.pause().stop().destroy();
		waitFor(() -> "再来一条".equals(server.lastFeedback()));
		// The pause and idle let any reply that arrives after destroy be handled before the test
		// ends.
		Thread.sleep(300);
		idle();
	}
}
