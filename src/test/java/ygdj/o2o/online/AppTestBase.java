package ygdj.o2o.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Server;
import ygdj.o2o.model.Client;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

/**
 * Runs the app under Robolectric against the server stand-in, which every test class shares.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new Server(0).start();
			System.setProperty("ygdj.api", server.base());
			System.setProperty("ygdj.service", server.base());
			System.setProperty("ygdj.pay", server.base());
		}
	}

	/** Each test gets a fresh database: SQLiteHelper keeps its instance in a static field. */
	@Before
	public void freshDatabase() throws Exception {
		Field instance = SQLiteHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds, while background requests finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static View fragmentView(BaseActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
	}

	/** Lets animations and delayed posts run. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Binds a phone through the app's own HttpHelper, as the bind dialog does, and stores it. */
	protected static Client bind(String phone) {
		HttpHelper http = new HttpHelper(App.getInstance());
		http.getSmsCode(phone);
		Result<Client> r = http.bindAccount(phone, server.smsCode(phone));
		App.getInstance().setClient(r.getData());
		return r.getData();
	}

	/** The activity the given one started last. */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
