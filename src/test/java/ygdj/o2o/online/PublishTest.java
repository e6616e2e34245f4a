/*
 * Publishes orders through the two forms of OrderActivity. A cid of 0 gives the step form
 * (OrderStepFragment), and a category id such as 100 gives the category form (OrderNewFragment).
 * open loads the home data and builds the screen. answerPhoto answers the photo chooser and its
 * requests. refused and checkContact walk through contact validation while checking that no order
 * reaches the server. published checks that exactly one new order number was issued and returns
 * that order's JSON. The Mic shadow writes bytes into the recorder's file so that a recording has
 * content, and started is also used by the pay tests.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import larry.widget.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import ygdj.o2o.model.Category;
import ygdj.o2o.online.fragment.OrderNewFragment;
import ygdj.o2o.online.fragment.OrderStepFragment;
import ygdj.o2o.online.net.HttpHelper;

/** Publishing with the step form and with the category form. */
public class PublishTest extends AppTestBase {

	static OrderActivity open(long cid) {
		// The home data is set from a direct HttpHelper call before the screen is built, so the
		// categories exist when the form reads them; idleFor(500) then lets the form's own loading
		// finish.
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
		Intent intent = new Intent(App.getInstance(), OrderActivity.class).putExtra("cid", cid);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		idleFor(500);
		return a;
	}

	static Fragment fragment(OrderActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Answers the photo request the screen started: writes the picture where it asked for it. */
	static void answerPhoto(Activity a, boolean capture) throws Exception {
		// Item 0 takes a picture with the camera and item 1 picks an existing one.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, capture ? 0 : 1, 0);
		idle();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		if (capture) {
			// The capture result carries a 32×32 bitmap in the "data" extra, after which the
			// screen must start a crop request, and that crop request is the one answered below.
			shadowOf(a).receiveResult(req, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
			req = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", req.getAction());
		}
		Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The bytes of the icon.png test resource are written to the EXTRA_OUTPUT path of
		// whichever request is answered last, and an OK result with an empty intent follows.
		Files.write(new File(out.getPath()).toPath(), PublishTest.class.getResourceAsStream("/server/img/icon.png").readAllBytes());
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent());
		idleFor(100);
	}

	static void touch(View v, int action) {
		// The event sits at (1, 1) with no meta state, and its down and event times are both the
		// current uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	/** Clicks the action, then checks the field shows the error and nothing was sent. */
	static void refused(View action, EditText field, int error) {
		// The last order number is recorded before the click; an unchanged number afterwards shows
		// that nothing was sent.
		String before = server.lastOrderNo();
		action.performClick();
		idle();
		assertEquals(field.getContext().getString(error), String.valueOf(field.getError()));
		// The error is cleared so that the next check cannot match a stale error.
		field.setError(null);
		assertEquals(before, server.lastOrderNo());
	}

	/**
	 * Each step fixes the field that was just refused, so the next field's error can surface,
	 * which means validation runs address, then phone, then name. The fields end with valid
	 * values.
	 */
	static void checkContact(View action, EditText address, EditText phone, EditText name) {
		address.setText("");
		phone.setText("");
		name.setText("");
		refused(action, address, R.string.error_invalid_address);
		// An array of 129 NUL chars with each one replaced gives a 129-character address, which is
		// refused like an empty one.
		address.setText(new String(new char[129]).replace('\0', '路'));
		refused(action, address, R.string.error_invalid_address);
		address.setText("历下区经十路1号");
		refused(action, phone, R.string.error_invalid_phone);
		// An 11-character phone containing letters is refused with error_invalid_phone_too_long.
		phone.setText("1380000abcd");
		refused(action, phone, R.string.error_invalid_phone_too_long);
		phone.setText("13900000020");
		refused(action, name, R.string.error_invalid_name);
		name.setText("王大锤王大锤王大锤王大锤");
		refused(action, name, R.string.error_invalid_name_too_long);
		name.setText("王大锤");
	}

	/** The next activity of this class that a started, skipping others. */
	static Intent started(Activity a, Class<?> c) {
		// Started intents are consumed one by one, so skipped intents are lost to later calls;
		// null means none were left.
		for (Intent i = nextStarted(a); i != null; i = nextStarted(a)) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The one order the form sent (refused tries sent none), once the orders tab is started. */
	static String published(Activity a, String before) throws Exception {
		OrderTest.waitHome(a);
		// The number is "YG" plus a six-digit count one above before's count: null gives YG000001,
		// and YG000041 gives YG000042.
		assertEquals(String.format("YG%06d", before == null ? 1 : Integer.parseInt(before.substring(2)) + 1), server.lastOrderNo());
		assertEquals(a.getString(R.string.success_order_publish), ShadowToast.getTextOfLatestToast());
		return server.orderJson(server.lastOrderNo());
	}

	/** The microphone: the recorder's file gets sound once it starts. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// After the real start, four bytes go into the output file so the recording is not
			// empty.
			super.start();
			try {
				Files.write(new File(getOutputPath()).toPath(), new byte[] {1, 2, 3, 4});
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	@Config(shadows = Mic.class)
	public void stepFormPublishesCategoryDescriptionPhotosVoiceAndContact() throws Exception {
		// bind returns the bound client, whose uid must appear in the sent order.
		long uid = bind("13755500020").getUid();
		OrderActivity a = open(0);
		assertTrue(fragment(a) instanceof OrderStepFragment);
		View next = a.findViewById(R.id.menu_left);
		TextView nextTitle = (TextView) a.findViewById(R.id.menu_left_title);
		assertEquals(a.getString(R.string.order_step), nextTitle.getText().toString());

		Category[] categories = App.getInstance().getHome().getCategories();
		JazzyViewPager pager = (JazzyViewPager) a.findViewById(R.id.order_category_pager);
		assertEquals(categories.length, pager.getAdapter().getCount());
		// Page 2 is shown without animation; step 0's title names that category, and tapping its
		// icon moves on to step 1.
		pager.setCurrentItem(2, false);
		idle();
		TextView title = (TextView) a.findViewById(R.id.order_step_0_text);
		assertEquals(a.getString(R.string.order_category_s, categories[2].getTitle()), title.getText().toString());
		pager.findViewFromObject(2).findViewById(R.id.category_icon).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.order_step_0).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_step_1).getVisibility());

		((EditText) a.findViewById(R.id.order_step_desc_edit)).setText("厨房下水道堵了");
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.order_step_photo_grid);
		grid.getChildAt(0).performClick();
		idle();
		// The first photo comes from the gallery and the second from a capture with a crop, after
		// which the grid holds three children.
		answerPhoto(a, false);
		grid.getChildAt(1).performClick();
		idle();
		answerPhoto(a, true);
		assertEquals(3, grid.getChildCount());

		View record = a.findViewById(R.id.order_step_voice_record);
		View play = a.findViewById(R.id.order_step_voice_play);
		View delete = a.findViewById(R.id.order_step_voice_delete);
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The create listener keeps the shadow of each new MediaPlayer, and every source reports a
		// 3000 ms duration with no preparation delay.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Take 0 is recorded, played and deleted, which re-enables record; take 1 is kept, so the
		// order carries exactly one voice entry.
		for (int take = 0; take < 2; take++) {
			touch(record, MotionEvent.ACTION_DOWN);
			idleFor(1000);
			assertEquals(View.VISIBLE, a.findViewById(R.id.order_voice_record).getVisibility());
			// A real one-second wait is added to the looper's one second of idle time before the
			// finger is lifted.
			Thread.sleep(1000);
			touch(record, MotionEvent.ACTION_UP);
			idle();
			assertEquals(View.GONE, a.findViewById(R.id.order_voice_record).getVisibility());
			assertFalse(record.isEnabled());
			assertTrue(play.isEnabled() && delete.isEnabled());
			if (take == 0) {
				play.performClick();
				idleFor(100);
				assertTrue(player[0].isReallyPlaying());
				delete.performClick();
				assertTrue(record.isEnabled());
				assertFalse(play.isEnabled() || delete.isEnabled());
			}
		}

		// Next moves the form to step 2, and its title becomes the publish label.
		next.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_step_2).getVisibility());
		assertEquals(a.getString(R.string.publish), nextTitle.getText().toString());
		String before = server.lastOrderNo();
		checkContact(next, (EditText) a.findViewById(R.id.order_step_address_edit),
				(EditText) a.findViewById(R.id.order_step_phone_edit), (EditText) a.findViewById(R.id.order_step_name_edit));
		next.performClick();
		String order = published(a, before);
		assertTrue(order, order.contains("\"userId\":" + uid));
		assertTrue(order, order.contains("\"serviceType\":" + categories[2].getId()));
		assertTrue(order, order.contains("\"name\":\"王大锤\",\"phone\":\"13900000020\",\"addr\":\"历下区经十路1号\""));
		assertTrue(order, order.contains("{\"type\":1,\"stageType\":1,\"data\":\"厨房下水道堵了\"}"));
		// Splitting on a key and subtracting one counts its occurrences: two "type":2 entries for
		// the two photos and one "type":3 entry for the voice.
		assertEquals(order, 2, order.split("\"type\":2").length - 1);
		assertEquals(order, 1, order.split("\"type\":3").length - 1);
	}

	@Test
	public void stepFormSkipsACaptureWithoutBitmapAndATimeDialogOutlivesRecreation() throws Exception {
		bind("13755500022");
		OrderActivity a = open(0);
		((JazzyViewPager) a.findViewById(R.id.order_category_pager)).findViewFromObject(0).findViewById(R.id.category_icon).performClick();
		((ViewGroup) a.findViewById(R.id.order_step_photo_grid)).getChildAt(0).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		idle();
		// The capture result has no "data" bitmap, only a size extra, so the screen must not start
		// a crop request.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("size", 0));
		idle();
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		Intent intent = new Intent(App.getInstance(), OrderActivity.class).putExtra("cid", 100L);
		ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class, intent).setup();
		idleFor(500);
		c.get().findViewById(R.id.order_time_text).performClick();
		idle();
		// The time dialog, tagged "dialog", is kept across recreation; confirming it on the new
		// activity removes it.
		c.recreate();
		((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.dialog_ok).performClick();
		idle();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void categoryFormShowsCoverFeeMastersAndWorkTimeThenPublishes() throws Exception {
		long uid = bind("13755500021").getUid();
		OrderActivity other = open(101);
		// Category 101 hides the work-time row that category 100 shows.
		assertEquals(View.GONE, other.findViewById(R.id.order_work_time).getVisibility());

		OrderActivity a = open(100);
		assertTrue(fragment(a) instanceof OrderNewFragment);
		assertEquals("家政保洁", a.getTitle().toString());
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.order_category_bg)).getDrawable());
		a.findViewById(R.id.order_fee).performClick();
		Intent fee = nextStarted(a);
		assertEquals(WebActivity.class.getName(), fee.getComponent().getClassName());
		// The fee link opens a web screen whose URL ends with the category id, and the masters
		// link passes the cid as the string "100".
		assertTrue(fee.getStringExtra("data").endsWith("/vhtml/cdetail.vhtml?id=100"));
		a.findViewById(R.id.order_masters).performClick();
		Intent masters = nextStarted(a);
		assertEquals(MasterListActivity.class.getName(), masters.getComponent().getClassName());
		assertEquals("100", masters.getStringExtra("cid"));

		View publish = a.findViewById(R.id.menu_special);
		String before = server.lastOrderNo();
		checkContact(publish, (EditText) a.findViewById(R.id.order_contact_address),
				(EditText) a.findViewById(R.id.order_contact_phone), (EditText) a.findViewById(R.id.order_contact_name));
		publish.performClick();
		idle();
		// Valid contact details without a work time are refused by a toast rather than a field
		// error, and no order is sent.
		assertEquals(a.getString(R.string.error_invalid_work_time), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.lastOrderNo());

		TextView time = (TextView) a.findViewById(R.id.order_time_text);
		time.performClick();
		idle();
		DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.dialog_ok).performClick();
		idle();
		String chosen = time.getText().toString();
		// Confirming the dialog's default sets a time ending in a whole hour, such as " 9:00".
		assertTrue(chosen, chosen.matches(".+ \\d+:00"));

		App.getInstance().location = null;
		// With no current location, the location button fills the address field with this text.
		a.findViewById(R.id.order_location).performClick();
		assertEquals("历下区经十路1号", text(a.getWindow().getDecorView(), R.id.order_contact_address));
		((EditText) a.findViewById(R.id.order_desc)).setText("每周两次保洁");
		publish.performClick();
		String order = published(a, before);
		assertTrue(order, order.contains("\"userId\":" + uid));
		assertTrue(order, order.contains("\"serviceType\":100"));
		// The chosen time is sent under the key serviceTme, spelled as the order JSON has it.
		assertTrue(order, order.contains("\"serviceTme\":\"" + chosen + "\""));
		assertTrue(order, order.contains("\"data\":\"每周两次保洁\""));
	}
}
