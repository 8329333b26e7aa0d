/*
 * Shared sentinel and result codes: every invalid-value int is -1, and data-fetch results run from
 * -3 for an SD card error up to 1 for success.
 */
package com.sollanor.tools;

public class Constants {

    /**
     * The invalid marker is the four-letter text "null", not a null reference.
     */
    public final static String INVAILD_STR = "null";
    public final static int INVAILD_VERSION = -1;// 无效的版本
    public final static int INVAILD_WHAT = -1;// 无效的what
    public final static int INVAILD_TIME = -1;// 无效的时间
    public final static int INVAILD_INDEX = -1;// 无效的索引
    public final static int INVAILD_ID = -1;// 无效的ID

    // 获取数据的结果代码
    public final static int SDCARD_ERROR = -3;
    public final static int GETDATA_NET_ERROR = -2;
    public final static int GETDATA_FAILED = -1;
    public final static int GETDATA_NULL = 0;
    public final static int GETDATA_SUCESS = 1;

    // 退出成功
    public final static int QUIT_SUCESS = 2;
    // 修改资料成功
    public final static int MODIFY_DATA = 3;
    // 刷新数据
    public final static int REFRESH_DATA = 4;
}
