package com.sollanor;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sollanor.config.CrashHandler;
import com.sollanor.tools.SettingUtil;

/**
 * 
 * @ClassName: IHYApplication
 * @Description: 应用上下文
 * 
 */
public class IHYApplication extends FrontiaApplication {
	/** 定位类*/
	public LocationClient mLocationClient = null;
    /**
     * Inner class, so it can stop mLocationClient after the first usable fix.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private static Context sContext;

    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	CrashHandler crashHandler = CrashHandler.getInstance();
    	// 注册crashHandler
    	crashHandler.init(this);
    	
    	mLocationClient = new LocationClient(this);
    	mLocationClient.registerLocationListener(myListener);

        // getContext returns null until onCreate reaches this line.
        sContext = getApplicationContext();
        // Options are set before start() so the first request uses them.
        setLocationOption();

        mLocationClient.start();
    }
    
    public static Context getContext() {  
        return sContext;  
    }
    
    /**
     * 百度定位Listener
     * @ClassName: MyLocationListenner
     * @Description: 百度定位Listener
     * 
     */
    public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// the client then stops, so only one fix is saved
			if (saveLocation(location)) {
				mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
    
    
    /**
     * Saves a usable fix as the "GPS" ("lat,lon", e.g. 39.9 and 116.4 give "39.9,116.4") and
     * "LOCATION" settings. Fixes with a non-positive latitude or longitude, including 0,0, are
     * dropped, as are fixes with no city; false then.
     */
    public static boolean saveLocation(BDLocation location) {
        if (location != null) {
            double la = location.getLatitude();
            double lo = location.getLongitude();
            if (la > 0 && lo > 0) {
                String city = location.getCity();
                if(!TextUtils.isEmpty(city)) {
                    SettingUtil.setValueForKey("GPS", la + "," + lo);
                    SettingUtil.setValueForKey("LOCATION",location.getCity());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置相关参数
     */
    private void setLocationOption(){
    	LocationClientOption option = new LocationClientOption();
    	option.setAddrType("all");
    	option.setPriority(2);
    	option.setCoorType("bd09ll");
    	option.setPoiExtraInfo(true);
    	option.setPoiNumber(10);
    	option.disableCache(true); //禁止启用缓存定位
    	option.setTimeOut(60*1000); // 1分钟超时	
    	mLocationClient.setLocOption(option);

    }
    
}
