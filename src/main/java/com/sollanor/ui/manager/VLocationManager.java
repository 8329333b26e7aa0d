/*
 * Wraps one LocationClient per process. startLocation adds the caller to listeners, arms the
 * timeout on the main looper and starts the client. Either onReceiveLocation or the timeout then
 * stops the client and calls notifyListeners, which empties the list. onReceiveLocation also
 * removes the pending timeout. The first getInstance call's context builds the client, and later
 * contexts are ignored.
 */
package com.sollanor.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sollanor.IHYApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the location client for one fix on behalf of the screens that wait for it. A usable fix
 * (positive latitude and longitude, and a city) is saved as the "GPS" ("lat,lon") and "LOCATION"
 * settings by IHYApplication.saveLocation, and every waiting listener is told of success.
 * A fix without those, or none within LOCATION_TIMEOUT, counts as a failure. Listeners are called
 * on the main thread, once per startLocation.
 */
public class VLocationManager implements BDLocationListener {

	public interface VLocationListener {
		void onLocationSucess();

		void onLocationFailed();
	}

	/**
	 * Used as both the client's own timeout and the main-thread timer, in milliseconds (15000).
	 */
	private static final long LOCATION_TIMEOUT = 15 * 1000;

	private static VLocationManager mInstance;

	private LocationClient locationClient;
	private final List<VLocationListener> listeners = new ArrayList<VLocationListener>();
	/**
	 * Bound to the main looper, so the timeout and the notifications run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			locationClient.stop();
			notifyListeners(false);
		}
	};

	private VLocationManager(Context context) {
		locationClient = new LocationClient(context.getApplicationContext());
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// Address type "all" asks for the address with the fix, whose city saveLocation needs;
		// disableCache asks for a fresh fix.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setTimeOut((int) LOCATION_TIMEOUT);
		locationClient.setLocOption(option);
	}

	public static synchronized VLocationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VLocationManager(context);
		}
		return mInstance;
	}

	/**
	 * Starts locating; listener hears onLocationSucess or onLocationFailed once.
	 */
	public void startLocation(VLocationListener listener) {
		synchronized (listeners) {
			// A listener that is already waiting is not added twice, so it still hears only once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		// Each call restarts the timer, so the 15 s count from the latest startLocation.
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, LOCATION_TIMEOUT);
		locationClient.start();
	}

	public void stopLocation() {
		handler.removeCallbacks(timeout);
		locationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Saved before notifying, so listeners told of success can read the new settings.
		final boolean success = IHYApplication.saveLocation(location);
		handler.removeCallbacks(timeout);
		locationClient.stop();
		// Posted because this callback may arrive off the main thread; listeners always run on the
		// main looper.
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyListeners(success);
			}
		});
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	private void notifyListeners(boolean success) {
		List<VLocationListener> waiting;
		synchronized (listeners) {
			// Copied and cleared under the lock, then called outside it, so a listener can call
			// startLocation again and wait for the next fix.
			waiting = new ArrayList<VLocationListener>(listeners);
			listeners.clear();
		}
		for (VLocationListener listener : waiting) {
			if (success) {
				listener.onLocationSucess();
			} else {
				listener.onLocationFailed();
			}
		}
	}
}
