/*
 * Tests what the application's location client saves when it starts. startWithFix gives
 * Robolectric's LocationManager a GPS reading and gives the client's own Geocoder a reverse-lookup
 * answer, then starts the client. The tests read the GPS and LOCATION settings back. A reading at
 * 0,0, or one whose lookup finds no address, must leave both settings empty.
 */
package com.sollanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.sollanor.testing.AppTestCase;
import com.sollanor.tools.SettingUtil;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The process starts from the manifest (IHYApplication) and saves the first usable fix. */
public class AppStartTest extends AppTestCase {

	private IHYApplication startWithFix(double lat, double lon, String city) {
		IHYApplication app = (IHYApplication) RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		// The private geocoder field is read by reflection so that its shadow can be told which
		// address list reverse lookups return. A null city becomes an empty list, meaning no
		// address is found.
		Geocoder geocoder = ReflectionHelpers.getField(app.mLocationClient, "geocoder");
		shadowOf(geocoder).setFromLocation(city == null ? Collections.<Address>emptyList() : Collections.singletonList(address));
		app.mLocationClient.start();
		return app;
	}

	@Test
	public void firstUsableFixIsSavedWithItsCity() {
		startWithFix(39.9, 116.4, "北京市");
		assertEquals("39.9,116.4", SettingUtil.getValueForKey("GPS"));
		assertEquals("北京市", SettingUtil.getValueForKey("LOCATION"));
	}

	@Test
	public void fixAtZeroOrWithoutCitySavesNothing() {
		startWithFix(0, 0, "北京市");
		// Two starts in a row, and neither may store anything: one reading at 0,0 that has a city,
		// and one at a real position without a city.
		startWithFix(39.9, 116.4, null);
		assertEquals("", SettingUtil.getValueForKey("GPS"));
		assertEquals("", SettingUtil.getValueForKey("LOCATION"));
	}
}
