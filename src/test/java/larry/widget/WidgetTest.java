/*
 * Robolectric checks for the custom widgets: each view is measured and laid out at a fixed size
 * without a window, then drawn or animated. RecCanvas stands in for a real canvas and records
 * lines, colours, rotations and arc counts, so the tests can assert the drawing geometry. Animated
 * widgets are polled with real sleeps and main-looper idling until their listeners fire or a frame
 * changes, each loop bounded by a deadline.
 */
package larry.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import larry.widget.jazzyviewpager.JazzyViewPager;
import larry.widget.viewpagerindicator.LinePageIndicator;
import ygdj.o2o.online.AppTestBase;

/** The app's own widgets, each laid out and drawn. */
public class WidgetTest extends AppTestBase {

	/** Records the lines and rotations drawn. */
	static class RecCanvas extends Canvas {
		/**
		 * One entry per drawLine call, as {x0, y0, x1, y1}, with the paint colour at the same
		 * index in colors.
		 */
		List<float[]> lines = new ArrayList<float[]>();
		List<Integer> colors = new ArrayList<Integer>();
		List<Float> angles = new ArrayList<Float>();
		/**
		 * Only counted: drawArc draws nothing here, so the tests see how many arcs a frame asks
		 * for.
		 */
		int arcs;

		RecCanvas() {
			super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			lines.add(new float[] { x0, y0, x1, y1 });
			colors.add(p.getColor());
		}

		/**
		 * The rotation is recorded and still applied, so later drawing on this canvas is
		 * transformed as usual.
		 */
		@Override
		public void rotate(float degrees) {
			angles.add(degrees);
			super.rotate(degrees);
		}

		@Override
		public void drawArc(RectF oval, float start, float sweep, boolean center, Paint p) {
			arcs++;
		}
	}

	/**
	 * EXACTLY specs force the given size whatever the view asks for. Layout at the origin then
	 * gives getWidth and getHeight, which bitmapCanvas needs.
	 */
	static <V extends View> V layOut(V v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		return v;
	}

	/**
	 * The view must already be laid out: Bitmap.createBitmap rejects a width or height of zero.
	 */
	static Canvas bitmapCanvas(View v) {
		return new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
	}

	@Test
	public void splashViewDrawsItsStepsThenFinishes() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SplashView v = layOut(new SplashView(a), 400, 600);
		final int[] finished = new int[1];
		v.setOnFinishListener(new SplashView.OnFinishListener() {
			public void onFinish() {
				finished[0]++;
			}
		});
		v.start();
		List<Integer> arcs = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + 10000;
		// A fresh RecCanvas is drawn every 100 ms until the finish listener fires, giving at most
		// 10 s. Each frame's arc count is kept to follow the splash steps.
		while (finished[0] == 0 && System.currentTimeMillis() < end) {
			RecCanvas c = new RecCanvas();
			v.draw(c);
			arcs.add(c.arcs);
			Thread.sleep(100);
		}
		assertEquals(1, finished[0]);
		// The first frame draws one arc and the last draws five. A frame with three arcs appears
		// in between, so the steps add arcs as they go.
		assertEquals(1, (int) arcs.get(0));
		assertEquals(5, (int) arcs.get(arcs.size() - 1));
		assertTrue(arcs.contains(3));
	}

	@Test
	public void whirlingAndRollingImagesTurnWhileRunning() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		WhirlingImageView w = layOut(new WhirlingImageView(a), 100, 100);
		w.setImageResource(android.R.drawable.ic_delete);
		w.start();
		assertTrue(w.isRunning());
		RecCanvas c = new RecCanvas();
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		// Frames are drawn every 20 ms until a non-zero rotation is recorded, failing after 5
		// seconds.
		while (c.angles.isEmpty() || c.angles.get(c.angles.size() - 1) == 0) {
			assertTrue(System.nanoTime() < end);
			Thread.sleep(20);
			w.draw(c);
		}
		w.stop();
		assertFalse(w.isRunning());

		RollingImageView r = layOut(new RollingImageView(a), 100, 100);
		// The front and back images are set straight on the fields. The view is set as content so
		// it is attached while it rolls.
		r.mFront = android.R.drawable.ic_delete;
		r.mBack = android.R.drawable.ic_input_add;
		a.setContentView(r);
		final CountDownLatch stopped = new CountDownLatch(1);
		r.setOnRollingListener(1, new RollingImageView.RollingListener() {
			public void onStop() {
				stopped.countDown();
			}
		});
		r.start();
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		assertFalse(r.isRunning());
		// Idling the main looper runs work posted after the stop, after which the view shows the
		// back image.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.R.drawable.ic_input_add, shadowOf(r.getDrawable()).getCreatedFromResId());
		r.draw(bitmapCanvas(r));
	}

	@Test
	public void arrowLineHasNotchInTheMiddle() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrowLineView v = layOut(new ArrowLineView(a, null), 200, 20);
		v.setColor(0xFFFF0000);
		RecCanvas c = new RecCanvas();
		v.draw(c);
		assertEquals(4, c.lines.size());
		// In a 200×20 view the second segment runs from (90, 0) down to (100, 10), and the last
		// from (110, 0) to (200, 0), leaving a notch centred at x = 100.
		assertArrayEquals(new float[] { 90, 0, 100, 10 }, c.lines.get(1), 0.01f);
		assertArrayEquals(new float[] { 110, 0, 200, 0 }, c.lines.get(3), 0.01f);
		assertEquals(0xFFFF0000, (int) c.colors.get(0));
	}

	@Test
	public void circleButtonSpreadsTenViewsAndGathersThem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CircleFrameLayout f = new CircleFrameLayout(a);
		a.setContentView(f);
		layOut(f, 600, 600);
		// Ten buttons followed by the centre CircleButton, which is the last child at index 10.
		assertEquals(11, f.getChildCount());
		View center = f.getChildAt(10);
		assertTrue(center instanceof CircleButton);
		center.performClick();
		idleFor(600);
		for (int i = 0; i < 10; i++) {
			View b = f.getChildAt(i);
			// Button i moves 200 px at an angle of i·π/5, that is 36° steps: i = 0 goes to (200,
			// 0), i = 5 to (−200, 0).
			assertEquals(200 * Math.cos(i * Math.PI / 5), b.getTranslationX(), 0.5);
			assertEquals(200 * Math.sin(i * Math.PI / 5), b.getTranslationY(), 0.5);
		}
		f.draw(bitmapCanvas(f));
		center.performClick();
		idleFor(600);
		for (int i = 0; i < 10; i++) {
			assertEquals(0, f.getChildAt(i).getTranslationX(), 0.5);
			assertEquals(0, f.getChildAt(i).getTranslationY(), 0.5);
		}
		// Two clicks before the animation finishes spread then gather, ending with the buttons at
		// the centre.
		center.performClick();
		center.performClick();
		idleFor(600);
		assertEquals(0, f.getChildAt(0).getTranslationX(), 0.5);
	}

	@Test
	public void jazzyPagerTurnsPagesWhileDraggingAndIndicatorFollows() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(a);
		final JazzyViewPager pager = new JazzyViewPager(a);
		pager.setId(0x7f7f0001);
		LinePageIndicator indicator = new LinePageIndicator(a);
		root.addView(pager, new FrameLayout.LayoutParams(400, 300));
		root.addView(indicator, new FrameLayout.LayoutParams(400, 20));
		a.setContentView(root);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(container.getContext());
				container.addView(v);
				// Registering each page lets findViewFromObject find it by position for the
				// rotation checks.
				pager.setObjectForPosition(v, position);
				return v;
			}

			public void destroyItem(ViewGroup container, int position, Object o) {
				container.removeView((View) o);
			}

			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}
		});
		indicator.setViewPager(pager);
		layOut(root, 400, 320);

		// A 100 px leftward fake drag with the Tablet effect rotates page 0 to a positive Y angle
		// and page 1 to a negative one.
		assertTrue(pager.beginFakeDrag());
		pager.fakeDragBy(-100);
		assertTrue(pager.findViewFromObject(0).getRotationY() > 0);
		assertTrue(pager.findViewFromObject(1).getRotationY() < 0);
		pager.endFakeDrag();

		pager.setCurrentItem(2, false);
		idleFor(500);
		layOut(root, 400, 320);
		pager.draw(bitmapCanvas(pager));
		RecCanvas c = new RecCanvas();
		indicator.draw(c);
		// The indicator draws one line per page. Only the line for the current page, index 2, has
		// a different colour.
		assertEquals(3, c.lines.size());
		assertNotEquals(c.colors.get(0), c.colors.get(2));
		assertEquals(c.colors.get(0), c.colors.get(1));
	}
}
