/*
 * Checks the home screen's auto-flipping banner, the channel grid built from Home data, and what
 * each tile or banner tap starts. start fetches Home from the test server through HttpHelper and
 * stores it on App before it builds HomeActivity, because the banner and grid are built from that
 * stored Home. The indicator's page is read from its private field through reflection. started
 * waits on the looper until a start is recorded, which covers taps whose target page is fetched
 * first.
 */
package ygdj.o2o.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Home;
import ygdj.o2o.model.HomeItem;
import ygdj.o2o.online.adapter.BannerPagerAdapter;
import ygdj.o2o.online.fragment.AccountBindFragment;
import ygdj.o2o.online.net.HttpHelper;

/** The home banner and channel grid, and what their taps open. */
public class HomeTest extends AppTestBase {

	private HomeActivity start() {
		App.getInstance().setHome(new HttpHelper(App.getInstance()).getHome().getData());
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static int indicatorPage(View indicator) throws Exception {
		Field f = indicator.getClass().getDeclaredField("mCurrentPage");
		f.setAccessible(true);
		return f.getInt(indicator);
	}

	private static Intent started(final HomeActivity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	@Test
	public void homeWithoutBannersShowsAndDoesNotFlip() throws Exception {
		App.getInstance().setHome(new Home(new JSONObject("{columnCount:2,channels:[{action:9,title:'找师傅',url:'13'}]}")));
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idleFor(6000);
		assertEquals(0, ((ViewPager) a.findViewById(R.id.home_banner)).getAdapter().getCount());
		assertEquals(1, ((GridLayout) a.findViewById(R.id.home_grid)).getChildCount());
	}

	@Test
	public void bannerFlipsWithIndicatorAndGridIsBuiltFromHome() throws Exception {
		HomeActivity a = start();
		ViewPager banner = (ViewPager) a.findViewById(R.id.home_banner);
		View indicator = a.findViewById(R.id.home_banner_page_indicator);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());
		// The banner advances every 3000 ms and wraps from 2 back to 0, and the indicator follows
		// each step.
		for (int page : new int[] {1, 2, 0}) {
			idleFor(3000);
			assertEquals(page, banner.getCurrentItem());
			assertEquals(page, indicatorPage(indicator));
		}

		GridLayout grid = (GridLayout) a.findViewById(R.id.home_grid);
		HomeItem[] channels = App.getInstance().getHome().getChannels();
		// Tile 0 spans two of the four columns, so tiles 0, 1 and 2 fill the first row and tile 3
		// starts the second row at the left edge.
		assertEquals(4, grid.getColumnCount());
		assertEquals(channels.length, grid.getChildCount());
		int w = grid.getChildAt(1).getLayoutParams().width;
		assertEquals(2 * w, grid.getChildAt(0).getLayoutParams().width);
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
		assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(3).getLeft());
		assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
		for (int i = 0; i < channels.length; i++) {
			TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.gird_item_home_txt);
			// Only channels with action 4 or 7 show their title.
			boolean titled = channels[i].getAction() == 4 || channels[i].getAction() == 7;
			assertEquals(channels[i].getTitle(), titled ? View.VISIBLE : View.GONE, t.getVisibility());
			if (titled) {
				assertEquals(channels[i].getTitle(), t.getText().toString());
			}
		}
	}

	@Test
	public void tilesAndBannersDispatchOnAction() throws Exception {
		App.getInstance().setClient(new Client());
		HomeActivity a = start();
		GridLayout grid = (GridLayout) a.findViewById(R.id.home_grid);

		// Tile 0 first asks for binding; after bind it opens OrderActivity with cid 100.
		grid.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AccountBindFragment);
		long uid = bind("13900000201").getUid();
		grid.getChildAt(0).performClick();
		Intent i = nextStarted(a);
		assertEquals(OrderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(100L, i.getLongExtra("cid", 0));

		// Tile 5 dials with ACTION_DIAL, while the category list calls with ACTION_CALL.
		grid.getChildAt(5).performClick();
		i = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:055501234", i.getDataString());

		// Tiles 6 and 7 fetch their page before starting WebActivity, so started waits for the
		// start; tile 7 also passes a title and a category.
		grid.getChildAt(6).performClick();
		i = started(a);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("data").contains("春季家电清洗开始预约"));

		grid.getChildAt(7).performClick();
		i = started(a);
		assertTrue(i.getStringExtra("data").contains("<title>常见问题</title>"));
		assertEquals("常见问题", i.getStringExtra("title"));
		assertEquals(103L, i.getLongExtra("cid", 0));

		grid.getChildAt(3).performClick();
		i = nextStarted(a);
		assertEquals(CategoryListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(8, i.getIntExtra("cid", 0));
		assertEquals("便民服务", i.getStringExtra("title"));

		grid.getChildAt(4).performClick();
		i = nextStarted(a);
		assertEquals(MasterListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("103", i.getStringExtra("cid"));
		assertEquals(1, i.getIntExtra("type", 0));

		// The page URL gets from=home plus the bound uid.
		grid.getChildAt(9).performClick();
		i = nextStarted(a);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("data").startsWith(server.base() + "/pages/gyt.html?from=home&uid=" + uid + "&mid="));

		ViewPager banner = (ViewPager) a.findViewById(R.id.home_banner);
		banner.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// After moving to item 2, the test takes the pager's last child as that banner page.
		banner.getChildAt(banner.getChildCount() - 1).findViewById(R.id.banner_image).performClick();
		i = nextStarted(a);
		assertEquals("维修常见问题", i.getStringExtra("title"));
		assertEquals(server.base() + "/pages/faq.html", i.getStringExtra("data"));
		assertEquals(103L, i.getLongExtra("cid", 0));
	}

	@Test
	public void bannerFaqWithoutCategoryOpensItsPage() throws Exception {
		HomeActivity a = start();
		// A FAQ banner with no category passes its url through unchanged, and its cid extra is 0
		// rather than the -1 fallback, so the extra is present.
		HomeItem faq = new HomeItem(new JSONObject().put("action", 7).put("url", "pages/faq.html"));
		View page = (View) new BannerPagerAdapter(a, new HomeItem[] { faq }, a.getImageDownloader()).instantiateItem(new FrameLayout(a), 0);
		page.findViewById(R.id.banner_image).performClick();
		Intent i = nextStarted(a);
		assertEquals("pages/faq.html", i.getStringExtra("data"));
		assertEquals(0L, i.getLongExtra("cid", -1));
	}
}
