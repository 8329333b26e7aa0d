package com.sollanor.tools;

/**
 * 手机设备信息
 *
 */
public class DeviceInfo {
    /**
     * 设备型号信息
     */
    public String model;
    /**
     * ANDROID 开发接口版本
     */
    public int sdkVersion;

    /**
     * ANDROID 设备生产厂商
     */
    public String manufacturer;

    /**
     * 设备唯一标识
     */
    public String deviceId;


    /**
     * 设备类型：Android_Phone
     */
    public final static String MACHINE_TYPE_ANDROID_PHONE = "Android_Phone";

    /**
     * 设备类型：Android_Pad
     */
    public final static String MACHINE_TYPE_ANDROID_PAD = "Android_Pad";

    /**
     * 设备类型
     */
    public String machineType;

}
