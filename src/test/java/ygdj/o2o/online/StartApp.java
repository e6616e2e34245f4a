package ygdj.o2o.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the launcher activity against the server stand-in, goes
 * through the splash and the guide to the home screen, prints what each screen shows and saves a
 * PNG of it under target/screens. Not part of the test run (its name ends in neither Test nor Tests).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		show(splash, "1-splash");
		final ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_pager);
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		show(splash, "2-guide");
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idleFor(100);
		View page = pager.getChildAt(pager.getChildCount() - 1);
		((CheckBox) page.findViewById(R.id.guide_agree_check)).setChecked(true);
		show(splash, "3-guide-agreed");
		page.findViewById(R.id.guide_start).performClick();

		Intent next = shadowOf(splash).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		final ViewGroup grid = (ViewGroup) home.findViewById(R.id.home_grid);
		final ViewGroup banner = (ViewGroup) home.findViewById(R.id.home_banner);
		waitFor(() -> tilesIn(grid) && tilesIn(banner));
		show(home, "4-home");
	}

	/**
	 * Whether every tile of the home grid, or every page the banner holds, shows its downloaded
	 * image, set 500 ms after it arrives.
	 */
	private static boolean tilesIn(ViewGroup grid) {
		idleFor(100);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView image = (ImageView) grid.getChildAt(i).findViewById(grid.getId() == R.id.home_grid ? R.id.gird_item_home_img : R.id.banner_image);
			if (!(image.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		return grid.getChildCount() > 0;
	}

	private static void show(Activity a, String name) throws Exception {
		idleFor(50);
		View root = a.getWindow().getDecorView();
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
