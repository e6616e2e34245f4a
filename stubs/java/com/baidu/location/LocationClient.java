// Stand-in for the location SDK's client, written for this project.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's fix is in the app's service region: 山东省, at 济南市历下区经十路88号. The system
 * properties "ygdj.location.addr" and "ygdj.location.province" override its address and its
 * province. start() posts the fix to the listeners on the main looper.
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
		String addr = System.getProperty("ygdj.location.addr", "山东省济南市历下区经十路88号");
		String province = System.getProperty("ygdj.location.province", "山东省");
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
