// Stand-in for the Baidu location SDK (not served by any registry): a location client with no
// positioning. It delivers only the fix that a test or a try set with setLocation, to its
// listeners on the main looper: when started, when asked (requestLocation) and when a new fix is
// set while it runs. With no fix set it delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final List<LocationClient> STARTED = new ArrayList<LocationClient>();
	private static BDLocation location;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	/** Test hook: where the device is from now on; null: no fix. */
	public static void setLocation(BDLocation fix) {
		List<LocationClient> started;
		synchronized (LocationClient.class) {
			location = fix;
			started = new ArrayList<LocationClient>(STARTED);
		}
		for (LocationClient client : started) {
			client.deliver();
		}
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Ignored here; the SDK's client locates as the option says, such as its scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Starts no positioning here; the SDK's start begins locating the device.
	 */
	public void start() {
		synchronized (LocationClient.class) {
			if (!STARTED.contains(this)) {
				STARTED.add(this);
			}
		}
		deliver();
	}

	public void stop() {
		synchronized (LocationClient.class) {
			STARTED.remove(this);
		}
	}

	public void requestLocation() {
		deliver();
	}

	/** Posts the fix to the listeners, if the client still runs and there is a fix then. */
	private void deliver() {
		handler.post(new Runnable() {
			public void run() {
				BDLocation fix;
				synchronized (LocationClient.class) {
					if (!STARTED.contains(LocationClient.this)) {
						return;
					}
					fix = location;
				}
				if (fix == null) {
					return;
				}
				List<BDLocationListener> targets;
				synchronized (LocationClient.this) {
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}
}
