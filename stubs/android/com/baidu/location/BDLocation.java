/*
 * Stand-in written for this project, replacing the location fix of the Baidu location library
 * (com.baidu.location), which can't be had: latitude, longitude and the city, if known.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;

	public BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city, or null when none is known. */
	public String getCity() {
		return city;
	}
}
