/*
 * Stand-in written for this project, replacing the client of the Baidu location library
 * (com.baidu.location), which can't be had. start() hands every registered listener, right away,
 * the newest last known fix of Android's LocationManager with the city Geocoder gives for it;
 * stop() ends delivery.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The options change nothing here (see LocationClientOption). */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Each start() hands out at most one fix, on the calling thread, and none when no provider has
	 * a last known location; the Baidu client gets its fixes through its own service and delivers
	 * them to listeners later.
	 */
	public void start() {
		started = true;
		Location fix = lastKnownFix();
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
				cityOf(fix.getLatitude(), fix.getLongitude()));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (!started) {
				return;
			}
			listener.onReceiveLocation(location);
		}
	}

	public void stop() {
		started = false;
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}

	private String cityOf(double latitude, double longitude) {
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			if (address.getLocality() != null) {
				return address.getLocality();
			}
			if (address.getSubAdminArea() != null) {
				return address.getSubAdminArea();
			}
			return address.getAdminArea();
		} catch (Exception e) {
			return null;
		}
	}
}
