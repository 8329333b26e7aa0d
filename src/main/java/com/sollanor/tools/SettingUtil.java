/*
 * Static facade over the SharedPreferences returned by SettingProperties.getInstance(). Both the
 * preferences and a single shared Editor are fetched lazily and reused, and each setter commits at
 * once. Several keys (new-message flag, countdown, countdown name) are suffixed with the stored
 * "user_id" value, so they are kept per user. City coordinates are saved as strings and parsed
 * back to doubles.
 */
package com.sollanor.tools;

import android.content.SharedPreferences;

public class SettingUtil {

	/**
	 * Cached on first use by getSp.
	 */
	private static SharedPreferences sharePre = null;
	/**
	 * One Editor reused for every write in the class.
	 */
	private static SharedPreferences.Editor settingEditor = null;
	
	private final static String PREFS_KEY_TOKEN = "xg_token";//腾讯推送开启的token值
	private final static String PREFS_KEY_ISBIND = "xg_isbind";//腾讯推送是否绑定
	private final static String PREFS_KEY_TEMPDVD = "temp_deviceid";
	private final static String PREFS_BASE_IP = "base_ip";
	private static final String HAS_UPDATE = "HASE_UPDATE";
	private final static String PREFS_KEY_CD = "countdown";
	private final static String PREFS_KEY_CDNAME = "countdown_name";
	
	private final static String PREFS_CITY_LAT = "city_lat";
	private final static String PREFS_CITY_LON = "city_lon";
	private static final String IS_HAVE_NEWS = "is_have_news";

	private static SharedPreferences getSp() {
		if (sharePre == null) {
			sharePre = SettingProperties.getInstance();
		}
		return sharePre;
	}

	private static SharedPreferences.Editor getEditor() {
		if (settingEditor == null) {
			settingEditor = getSp().edit();
		}
		return settingEditor;
	}

	public static void saveHasMsg(boolean hasMsg){
		// The key is the prefix plus the current user_id value: user_id "42" gives
		// "is_have_news42". If no user_id is stored, the suffix is empty and all users share one
		// key.
		getEditor().putBoolean(IS_HAVE_NEWS+getValueForKey("user_id"), hasMsg).commit();
	}
	
	public static boolean  hasMsg(){
		return getSp().getBoolean(IS_HAVE_NEWS+getValueForKey("user_id"), false);
	}
	
	public static void saveIsUpdate(boolean hasUpdate){
		getEditor().putBoolean(HAS_UPDATE, hasUpdate).commit();
	}
	
	public static boolean isUpdate(){
		return getSp().getBoolean(HAS_UPDATE, false);
	}

	public static void saveXGBind(boolean isBind){
		getEditor().putBoolean(SettingUtil.PREFS_KEY_ISBIND, isBind).commit();
	}
	
	public static boolean isXGBind(){
		return getSp().getBoolean(SettingUtil.PREFS_KEY_ISBIND,false);
	}
	
	public static void saveBaseIp(String ip){
		getEditor().putString(SettingUtil.PREFS_BASE_IP, ip).commit();
	}
	
	public static String getBaseIp(){
		return getSp().getString(SettingUtil.PREFS_BASE_IP, "");
	}
	
	public static void saveXGToken(String token) {
		getEditor().putString(SettingUtil.PREFS_KEY_TOKEN, token).commit();
	}

	public static String getXGToken() {
		return getSp().getString(SettingUtil.PREFS_KEY_TOKEN, "");
	}
	
	public static void saveTempDeviceId(String deviceId) {
		getEditor().putString(SettingUtil.PREFS_KEY_TEMPDVD, deviceId).commit();
	}

	public static String getTempDeviceId() {
		return getSp().getString(SettingUtil.PREFS_KEY_TEMPDVD, "");
	}
	
	public static void saveCountdown(String countdown){
		getEditor().putString(SettingUtil.PREFS_KEY_CD + getValueForKey("user_id"), countdown).commit();
	}
	
	public static String getCountdown(){
		return getSp().getString(SettingUtil.PREFS_KEY_CD + getValueForKey("user_id"), "");
	}
	
	public static void saveCountdownName(String countdownName){
		getEditor().putString(SettingUtil.PREFS_KEY_CDNAME+ getValueForKey("user_id"), countdownName).commit();
	}
	
	public static String getCountdownName(){
		return getSp().getString(PREFS_KEY_CDNAME+ getValueForKey("user_id"), "");
	}
	
	
	
	public static double getCityLat(){
		try {
			// When nothing has been saved, the default "" fails to parse, so the method returns
			// 0.0.
			return Double.parseDouble(getSp().getString(PREFS_CITY_LAT, ""));
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}
	
	public static void saveCityLat(double cityIat){
		// Stored as text, e.g. 39.9 becomes "39.9", which getCityLat parses back.
		getEditor().putString(PREFS_CITY_LAT, String.valueOf(cityIat)).commit();
	}
	
	public static double getCityLon(){
		try {
			return Double.parseDouble(getSp().getString(PREFS_CITY_LON, ""));
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}
	
	public static void saveCityLon(double cityIon){
		getEditor().putString(PREFS_CITY_LON, String.valueOf(cityIon)).commit();
	}
	
	
    /**
     * Generic string access. Writing "user_id" here changes which per-user keys the message and
     * countdown methods use.
     */
    public static void setValueForKey(final String key, String value){
    	getEditor().putString(key, value).commit();
    }
	
    public static String getValueForKey(final String key){
    	// A key that is absent returns "" rather than null.
    	return getSp().getString(key, "");    	
    }
	
}
