/*
 * Unit checks for the util helpers, each test driving one helper through its edge cases and
 * asserting exact outputs. ChineseEra and DateUtil are pure and checked with computed times.
 * DeviceUtil, ImageDownloader, NetHelper and FileUtil run against Robolectric shadows and the
 * local test server from AppTestBase. SQLiteHelper is checked through the database instance that
 * getInstance returns. Tests that change the default time zone, connectivity or stored rows either
 * restore that state or clear the rows first, so they can run in any order.
 */
package larry.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Contact;
import ygdj.o2o.online.App;
import ygdj.o2o.online.AppTestBase;
import ygdj.o2o.online.sql.SQLiteHelper;

/** The utilities. */
public class UtilTest extends AppTestBase {

	@Test
	public void eightWordTurnsAtLichunAndAtEachJie() {
		// getEightWord takes a one-based month: (2024, 2, 3) is 3 February. getDay and getHour
		// below take a zero-based month, as Calendar does.
		ChineseEra era = new ChineseEra();
		// The year pillar turns between 3 and 4 February 2024, not on 1 January. Both the year and
		// the month pillar change across that day.
		assertArrayEquals(new String[] { "癸卯", "乙丑", "丁酉", "乙巳" }, era.getEightWord(2024, 2, 3, 10, 30));
		assertArrayEquals(new String[] { "甲辰", "丙寅", "戊戌", "丁巳" }, era.getEightWord(2024, 2, 4, 10, 30));
		// The month pillar turns between 4 and 5 June while the year pillar stays the same.
		assertArrayEquals(new String[] { "甲辰", "己巳", "己亥", "庚午" }, era.getEightWord(2024, 6, 4, 12, 0));
		assertArrayEquals(new String[] { "甲辰", "庚午", "庚子", "壬午" }, era.getEightWord(2024, 6, 5, 12, 0));
		assertArrayEquals(new String[] { "癸亥", "丁巳", "乙巳", "壬午" }, era.getEightWord(1923, 6, 1, 12, 0));
		assertEquals("癸亥甲寅", era.getYear(1923) + era.getMonth(1923, 1));
		// getDay(2024, 1, 4) gives the same day pillar as getEightWord(2024, 2, 4) above, which
		// confirms that these calls use a zero-based month.
		assertEquals("戊午戊戌丁巳", era.getDay(2000, 0, 1) + era.getDay(2024, 1, 4) + era.getHour(2024, 1, 4, 10, 30));
		TimeZone zone = TimeZone.getDefault();
		// The 1988 case depends on the default zone, so the zone is swapped here and restored in
		// the finally block; without that, later tests would run in Asia/Shanghai.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// summer time was kept in China in 1988
			assertArrayEquals(new String[] { "戊辰", "戊午", "丁巳", "丙午" }, era.getEightWord(1988, 7, 1, 12, 0));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dateUtilRules() {
		long now = System.currentTimeMillis();
		long min = 60000, hour = 60 * min, day = 24 * hour;
		// getDistanceTime has tiers: under a minute gives a fixed text, minutes give "N分钟前", hours
		// give the HH:MM clock time, days give "N天前", and ten days falls back to the MM月DD日 date.
		assertEquals("1分钟内", DateUtil.getDistanceTime(now - 30000));
		assertEquals("5分钟前", DateUtil.getDistanceTime(now - 5 * min));
		assertEquals(DateUtil.parserTimeHHMM(now - 2 * hour), DateUtil.getDistanceTime(now - 2 * hour));
		assertEquals("3天前", DateUtil.getDistanceTime(now - 3 * day));
		assertEquals(DateUtil.parserTimeMMDD(now - 10 * day), DateUtil.getDistanceTime(now - 10 * day));
		// The button form counts whole days first: 26 hours gives "1天". Anything under an hour,
		// here 10 minutes, still shows "1小时".
		assertEquals("1天", DateUtil.getDistanceTimeForButton(now - 26 * hour));
		assertEquals("5小时", DateUtil.getDistanceTimeForButton(now - 5 * hour));
		assertEquals("1小时", DateUtil.getDistanceTimeForButton(now - 10 * min));
		// getHourTime gives the hours left after whole days: 26 − 24 = 2.
		assertEquals(2, DateUtil.getHourTime(now - 26 * hour));
		assertTrue(DateUtil.isOverOneDay(now - 25 * hour));
		assertFalse(DateUtil.isOverOneDay(now - 23 * hour));
		assertTrue(DateUtil.getFormatDate().matches("\\d{14}"));

		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so 1 here is February. Both times fall on 4 February, 22
		// hours apart.
		c.set(2024, 1, 4, 1, 0, 0);
		long early = c.getTimeInMillis();
		c.set(2024, 1, 4, 23, 0, 0);
		long late = c.getTimeInMillis();
		assertEquals("2024-02-04", DateUtil.parserTimeYMD(early));
		assertEquals("02月04日", DateUtil.parserTimeMMDD(early));
		assertTrue(DateUtil.isSameDate(early, late));
		assertFalse(DateUtil.isSameDate(early, late + 2 * hour));
		// compareTime goes by calendar date, not elapsed time. 23:00 on the 4th against 01:00 on
		// the 5th is only 2 hours apart, yet it gives 1 with the earlier day first and −1
		// reversed. A gap of three days gives 0.
		assertEquals(1, DateUtil.compareTime(late, early + day));
		assertEquals(-1, DateUtil.compareTime(early + day, late));
		assertEquals(0, DateUtil.compareTime(early, early + 3 * day));
	}

	@Test
	public void midIsMd5OfImeiElseOfWifiMac() throws Exception {
		Context app = App.getInstance();
		// The permission is granted first so DeviceUtil can read the device id through
		// TelephonyManager.
		shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000321");
		assertEquals(md5("860000000000321"), DeviceUtil.getMid(app));
		assertTrue(App.genGYTParameters(app).contains("&mid=" + md5("860000000000321") + "&device="));

		// With no device id, getMid falls back to the MD5 of the Wi‑Fi MAC address set on the
		// shadow WifiManager.
		shadowOf(tm).setDeviceId(null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals(md5("02:11:22:33:44:55"), DeviceUtil.getMid(app));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// BigInteger(1, d) reads the digest as unsigned, and %032x pads with zeros, so a digest
		// with a leading zero byte still gives 32 hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void imageDownloaderCachesInMemoryAndFileAndRounds() throws Exception {
		Context app = App.getInstance();
		ImageDownloader d = new ImageDownloader(app, FileUtil.instance().getCacheImageDir());
		// System.nanoTime in the query makes the URL new, so neither the memory nor the file cache
		// holds it from an earlier run.
		String url = server.base() + "/img/banner.png?round" + System.nanoTime();
		Bundle round = new Bundle();
		round.putBoolean(ImageDownloader.ARGS_ROUND, true);
		final ImageView first = new ImageView(app);
		d.download(url, first, round);
		waitFor(() -> {
			idleFor(600);
			return first.getDrawable() instanceof BitmapDrawable;
		});
		// The image shown with ARGS_ROUND is 16×16 and is the same object kept in the memory
		// cache. The file cache keeps the downloaded image, which is 32 wide.
		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertEquals(16, shown.getWidth());
		assertEquals(16, shown.getHeight());
		assertSame(shown, ImageDownloader.getBitmapFromMemCache(url));
		assertEquals(32, ImageDownloader.getBitmapFromCacheFile(url).getWidth());

		ImageView second = new ImageView(app);
		// The second call is served from the memory cache without waiting, so the same Bitmap is
		// on the view at once.
		d.download(url, second);
		assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());

		// Port 1 on localhost has no server, so download returns null until bytes are saved to the
		// file cache under that URL.
		String gone = "http://127.0.0.1:1/img/cert.png";
		assertNull(d.download(gone));
		HttpURLConnection conn = NetHelper.getHttpConnection(app, server.base() + "/img/cert.png");
		ImageDownloader.saveImageCacheFile(gone, FileUtil.readInputStream(conn.getInputStream()));
		assertEquals(12, d.download(gone).getHeight());

		// The view first requests "other", then the key already in memory. Once both are done, the
		// view must show the later request's bitmap, not the image for "other".
		Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageDownloader.addBitmapToMemoryCache(url + "#cached", cached);
		final String other = server.base() + "/img/banner.png?" + System.nanoTime();
		d.download(other, second);
		waitFor(() -> ImageDownloader.getBitmapFromMemCache(other) != null);
		d.download(url + "#cached", second);
		idleFor(600);
		assertSame(cached, ((BitmapDrawable) second.getDrawable()).getBitmap());
	}

	@Test
	public void connectionWorksOnWifiMobileAndWithoutNetworkInfo() throws Exception {
		Context app = App.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The same request runs with the default network info, a connected mobile one and none at
		// all. Each must still give 200, 30 s timeouts and the full 79‑byte body.
		for (NetworkInfo info : new NetworkInfo[] { cm.getActiveNetworkInfo(), mobile, null }) {
			shadowOf(cm).setActiveNetworkInfo(info);
			HttpURLConnection conn = NetHelper.getHttpConnection(app, server.base() + "/img/icon.png");
			assertEquals(200, conn.getResponseCode());
			assertArrayEquals(new int[] { 30000, 30000 }, new int[] { conn.getConnectTimeout(), conn.getReadTimeout() });
			assertEquals(79, FileUtil.readInputStream(conn.getInputStream(), conn.getContentLength()).length);
		}
	}

	@Test
	public void readInputStreamGivesNullForAShortStream() throws Exception {
		byte[] three = { 1, 2, 3 };
		// Asking for 5 bytes from a 3‑byte stream gives null rather than a short array. An exact
		// length, or no length, gives all three bytes.
		assertNull(FileUtil.readInputStream(new ByteArrayInputStream(three), 5));
		assertArrayEquals(three, FileUtil.readInputStream(new ByteArrayInputStream(three), 3));
		assertArrayEquals(three, FileUtil.readInputStream(new ByteArrayInputStream(three)));
	}

	@Test
	public void sqliteKeepsOneClientAndOneDefaultContact() {
		// getInstance gives the database that other tests also write to, hence the contact
		// clean-up below.
		SQLiteHelper db = SQLiteHelper.getInstance(App.getInstance());
		Client a = new Client();
		a.setUid(3201);
		a.setName("甲");
		// updateClient succeeds for a uid with no row yet. The following addClient with the same
		// uid keeps a single row and takes the new name.
		assertTrue(db.updateClient(a));
		a.setName("乙");
		assertTrue(db.addClient(a));
		assertEquals(1, db.getAllClient().size());
		assertEquals("乙", db.getClient().getName());
		Client b = new Client();
		b.setUid(3202);
		db.addClient(b);
		assertEquals(2, db.getAllClient().size());
		// After updateClient(b), getClient returns b, although both clients are stored.
		db.updateClient(b);
		assertEquals(3202, db.getClient().getUid());

		// Contacts left over from other tests are deleted so that the counts and the default
		// checks start from none.
		for (Contact c : db.getAllContact()) {
			db.deleteContact(c.getId());
		}
		Contact one = new Contact("张三", "13800003201", "一路1号");
		db.addContact(one);
		assertTrue(one.getId() > 0);
		assertTrue(db.setDefaultContact(one.getId()));
		// Cancelling the default right after setting it, with one as the only contact, returns
		// false.
		assertFalse(db.cancelDefaultContact(one.getId()));
		Contact two = new Contact("李四", "13800003202", "二路2号");
		db.addContact(two);
		// Making two the default leaves exactly one default row: countDefaults gives 1, so one is
		// no longer flagged.
		assertTrue(db.setDefaultContact(two.getId()));
		assertEquals(two.getId(), db.getDefaultContact().getId());
		assertEquals(1, countDefaults(db));
		assertTrue(db.cancelDefaultContact(two.getId()));
		assertNull(db.getDefaultContact());
		two.setAddress("三路3号");
		db.updateContact(two);
		db.deleteContact(one.getId());
		assertEquals(Arrays.asList("三路3号"), Arrays.asList(db.getAllContact().get(0).getAddress()));
		assertEquals(1, db.getAllContact().size());
	}

	/**
	 * Counts the stored contacts flagged as default; the rules above keep this at 0 or 1.
	 */
	static int countDefaults(SQLiteHelper db) {
		int n = 0;
		for (Contact c : db.getAllContact()) {
			n += c.isDefault() ? 1 : 0;
		}
		return n;
	}
}
