/*
 * Stand-in written for this project, replacing the request options of the Baidu location library
 * (com.baidu.location), which can't be had. The options are kept as set; the stand-in client
 * reads the device's last known fix, which none of them changes.
 */
package com.baidu.location;

public class LocationClientOption {
	private String addrType;
	private int priority;
	private String coorType;
	private boolean poiExtraInfo;
	private int poiNumber;
	private boolean cacheDisabled;
	private int timeOut;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
