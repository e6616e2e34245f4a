package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import ygdj.o2o.model.Client;
import ygdj.o2o.online.fragment.AccountBindFragment;
import ygdj.o2o.online.fragment.DatePickerFragment;
import ygdj.o2o.online.fragment.EditListFragment;
import ygdj.o2o.online.fragment.LoadingDialogFragment;
import ygdj.o2o.online.fragment.TextDialogFragment;
import ygdj.o2o.online.fragment.TimePickerFragment;
import ygdj.o2o.online.net.HttpHelper;

/** Web page, photo viewer and dialog fragments. */
public class WebPhotoDialogTest extends AppTestBase {

	/**
	 * setup() runs create, start and resume, so the WebView has already been given its content
	 * when this returns; data may be a URL or an HTML fragment, and the order test expects cid to
	 * come back on the OrderActivity intent.
	 */
	static WebActivity web(String data, long cid) {
		Intent i = new Intent(App.getInstance(), WebActivity.class);
		i.putExtra("data", data);
		i.putExtra("title", "帮助");
		i.putExtra("cid", cid);
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	/**
	 * The shadow records loads and goBack calls instead of rendering, which is what the assertions
	 * read.
	 */
	static ShadowWebView webView(WebActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView));
	}

	@Test
	public void webShowsUrlOrHtmlAndBackStepsThroughHistoryFirst() {
		String url = server.base() + "/pages/faq.html";
		WebActivity a = web(url, 0);
		assertEquals("帮助", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals(url, webView(a).getLastLoadedUrl());
		// With cid 0 the order button is expected to stay hidden.
		assertEquals(View.GONE, a.findViewById(R.id.web_order).getVisibility());
		// Two entries make canGoBack true, so the first back press is expected to call goBack
		// rather than finish; the shadow's goBack pops an entry, leaving one, so the second press
		// closes the screen.
		webView(a).pushEntryToHistory(url);
		webView(a).pushEntryToHistory(server.base() + "/pages/notice.html");
		a.onBackPressed();
		assertEquals(1, webView(a).getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// Text that is not a URL is expected to go through loadDataWithBaseURL, so no URL is
		// recorded as loaded.
		WebActivity h = web("<p>说明</p>", 0);
		assertNull(webView(h).getLastLoadedUrl());
		assertEquals("<p>说明</p>", webView(h).getLastLoadDataWithBaseURL().data);
		h.onBackPressed();
		assertTrue(h.isFinishing());

		assertEquals("https://api.shop.example/faq.html", webView(web("https://api.shop.example/faq.html", 0)).getLastLoadedUrl());
	}

	@Test
	public void orderButtonSlidesInAndPublishesAfterBinding() throws Exception {
		// A new Client has no phone, and the test expects that to route the order click to the
		// binding dialog instead of OrderActivity.
		App.getInstance().setClient(new Client());
		final WebActivity a = web(server.base() + "/pages/download.html", 100);
		View order = a.findViewById(R.id.web_order);
		// 500 ms of idling is expected to finish the slide-in, leaving translationY at 0.
		idleFor(500);
		assertEquals(View.VISIBLE, order.getVisibility());
		assertEquals(0f, order.getTranslationY(), 0.01f);

		order.performClick();
		// Idling lets the fragment transaction commit, so findFragmentByTag can see the dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(f instanceof AccountBindFragment);
		assertNull(nextStarted(a));
		String phone = "13900002701";
		// Asks for a code for this number through the app's HttpHelper; the form is then filled
		// with the code that server.smsCode reports for it.
		new HttpHelper(a).getSmsCode(phone);
		Dialog d = f.getDialog();
		((EditText) d.findViewById(R.id.bind_phone)).setText(phone);
		((EditText) d.findViewById(R.id.bind_code)).setText(server.smsCode(phone));
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda hand back the intent it saw, since a local that a
		// lambda captures must be effectively final.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		assertEquals(OrderActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(100L, next[0].getLongExtra("cid", 0));
		// Binding is expected to store the phone on the App's client, which is why the next click
		// needs no dialog.
		assertEquals(phone, App.getInstance().getClient().getPhone());

		// With a phone bound, a second click is expected to start OrderActivity at once, with no
		// polling.
		order.performClick();
		next[0] = nextStarted(a);
		assertEquals(100L, next[0].getLongExtra("cid", 0));
	}

	@Test
	public void photoViewerPagesFromTheGivenIndex() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		for (String name : new String[] { "banner", "cert", "icon" }) {
			urls.add(server.base() + "/img/" + name + ".png?photo");
		}
		Intent i = new Intent(App.getInstance(), PhotoActivity.class);
		i.putStringArrayListExtra("urls", urls);
		i.putExtra("index", 1);
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, i).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.menu_bottom).getVisibility());
		final ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.main_fragment)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		final Set<String> sizes = new HashSet<String>();
		// Each poll idles, then recounts the decoded bitmaps among the pager's current children.
		// Starting at index 1 with ViewPager's default offscreen limit of one keeps pages 0, 1 and
		// 2 attached, so all three can be counted.
		waitFor(() -> {
			idleFor(600);
			sizes.clear();
			for (int k = 0; k < pager.getChildCount(); k++) {
				if (((ImageView) pager.getChildAt(k)).getDrawable() instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) ((ImageView) pager.getChildAt(k)).getDrawable()).getBitmap();
					sizes.add(b.getWidth() + "x" + b.getHeight());
				}
			}
			// Sizes are compared as "WxH" strings in a set, so this holds only if the three images
			// differ in size, as the expected set below shows they do.
			return sizes.size() == 3;
		});
		// Comparing sets ignores which page holds which image.
		assertEquals(new HashSet<String>(Arrays.asList("32x16", "16x12", "16x16")), sizes);
	}

	@Test
	public void dialogFragmentsShowAndAnswer() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Shared by the date and time listeners, each of which overwrites its leading slots.
		final int[] got = new int[3];

		// Months are zero-based as in DatePicker, so {2024, 1, 29} is 29 February, valid in the
		// leap year 2024, and the listener must get the same three numbers back.
		DatePickerFragment date = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker v, int y, int m, int d) {
				got[0] = y; got[1] = m; got[2] = d;
			}
		}, new int[] { 2024, 1, 29 });
		show(a, date);
		((DatePickerDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] { 2024, 1, 29 }, got);
		// With no listener and no date the picker is expected to open at year 1985, month index 1,
		// day 1.
		DatePickerFragment noDate = DatePickerFragment.newInstance(null, null);
		show(a, noDate);
		DatePicker p = ((DatePickerDialog) noDate.getDialog()).getDatePicker();
		assertArrayEquals(new int[] { 1985, 1, 1 }, new int[] { p.getYear(), p.getMonth(), p.getDayOfMonth() });

		TimePickerFragment time = TimePickerFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker v, int h, int m) {
				got[0] = h; got[1] = m;
			}
		}, new int[] { 8, 30 });
		show(a, time);
		// The time picker's dialog is expected to be themed with the app's R.style.Dialog.
		assertEquals(R.style.Dialog, ((ContextThemeWrapper) time.getDialog().getContext()).getThemeResId());
		((TimePickerDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(8, got[0]);
		assertEquals(30, got[1]);

		// Two groups with one and two children; with both expanded the flat adapter holds 2 + 1 +
		// 2 = 5 rows, the count checked below.
		TextDialogFragment text = TextDialogFragment.newInstance("价格说明",
				new String[] { "上门费", "材料费" }, new String[][] { { "20元" }, { "按实际", "可自带" } });
		show(a, text);
		AlertDialog td = (AlertDialog) text.getDialog();
		assertEquals("价格说明", shadowOf(td).getTitle().toString());
		ExpandableListView list = (ExpandableListView) shadowOf(td).getView();
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals(5, list.getAdapter().getCount());
		// The one button is the negative one labelled R.string.ok, and clicking it is expected to
		// dismiss the dialog.
		assertEquals(a.getString(R.string.ok), td.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		td.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(td.isShowing());

		// setCancelable(true) is called before showing, yet the dialog is expected to come up
		// non-cancelable both by back and by outside touch.
		LoadingDialogFragment loading = new LoadingDialogFragment();
		loading.setCancelable(true);
		show(a, loading);
		ShadowDialog ld = shadowOf(loading.getDialog());
		assertFalse(ld.isCancelable());
		assertFalse(ld.isCancelableOnTouchOutside());

		final int[] which = { -1 };
		// The listener type is reached by reflection as the fragment class's first declared nested
		// type.
		Class<?> type = EditListFragment.class.getDeclaredClasses()[0];
		// A dynamic proxy implements that type and records the first argument of any call as the
		// chosen item index.
		Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> which[0] = (Integer) args[0]);
		EditListFragment edit = (EditListFragment) EditListFragment.class.getMethod("newInstance", type, String.class, int.class)
				.invoke(null, listener, a.getString(R.string.account_edit), R.array.account_photo_upload);
		show(a, edit);
		ShadowAlertDialog ed = shadowOf((AlertDialog) edit.getDialog());
		assertEquals(a.getString(R.string.account_edit), ed.getTitle().toString());
		assertEquals("从相册选择", ed.getItems()[1].toString());
		// Clicking item 1 is expected to pass index 1 to the listener.
		ed.clickOnItem(1);
		assertEquals(1, which[0]);
	}

	/**
	 * Shows through the app's FragmentHelper, then idles the main looper so the commit and the
	 * dialog's show run before the assertion.
	 */
	static void show(FragmentActivity a, DialogFragment f) {
		FragmentHelper.showDialog(a.getSupportFragmentManager(), f);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(f.getDialog().isShowing());
	}
}
