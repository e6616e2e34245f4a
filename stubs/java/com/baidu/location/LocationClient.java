// Stand-in for the location SDK's client, written for this project.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's fix comes from the system properties "ygdj.location.addr" and
 * "ygdj.location.province"; with neither set there is no fix and no listener is called. start()
 * posts the fix to the listeners on the main looper.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		String addr = System.getProperty("ygdj.location.addr");
		String province = System.getProperty("ygdj.location.province");
		if (addr == null && province == null) {
			return;
		}
		final BDLocation location = new BDLocation(addr, province);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
