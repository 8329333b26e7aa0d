/*
 * Stand-in written for this project, replacing the request options of the Baidu location library
 * (com.baidu.location), which can't be had. The options are ignored: the stand-in client reads
 * the device's last known fix, which none of them changes.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean cacheDisabled) {
	}

	public void setTimeOut(int timeOut) {
	}
}
