/*
 * Drives the launch flow under Robolectric. SplashActivity loads the home data into App, and its
 * guide pager then keeps the start button disabled until the agreement box is ticked; pressing
 * start hands off to HomeActivity. A second case points the ygdj.api property at a local port so
 * the load fails and the splash closes with a network-error toast.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Splash, guide, agreement, start. */
public class LaunchTest extends AppTestBase {

	@Test
	public void splashLoadsHomeThenGuideStartsHomeWhenAgreed() throws Exception {
		final SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.splash_pager);
		// Waiting for the pager to show is the test's signal that loading has ended, so the App
		// home data can be checked next.
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		assertNotNull(App.getInstance().getHome());
		assertTrue(App.getInstance().getHome().getCategories().length > 0);

		// Jumps to index 2 without animation; idling the main looper lets the pager lay it out,
		// and the last child view is taken as that page.
		pager.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View page = pager.getChildAt(pager.getChildCount() - 1);
		View start = page.findViewById(R.id.guide_start);
		CheckBox agree = (CheckBox) page.findViewById(R.id.guide_agree_check);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertFalse(start.isEnabled());

		a.showAgreement(null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());

		// Ticking and unticking toggles the start button each time, so the enabled state follows
		// the checkbox rather than being set once.
		agree.setChecked(true);
		assertTrue(start.isEnabled());
		agree.setChecked(false);
		assertFalse(start.isEnabled());
		agree.setChecked(true);
		start.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadShowsNetworkError() throws Exception {
		String api = System.getProperty("ygdj.api");
		System.setProperty("ygdj.api", "http://127.0.0.1:1");
		try {
			final SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(() -> a.isFinishing());
			assertEquals(a.getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
		} finally {
			// System.setProperty throws on a null value, so this case assumes ygdj.api already had
			// a value.
			System.setProperty("ygdj.api", api);
		}
	}
}
