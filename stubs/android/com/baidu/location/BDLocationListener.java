/*
 * Stand-in written for this project, replacing the listener of the Baidu location library
 * (com.baidu.location), which can't be had.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
