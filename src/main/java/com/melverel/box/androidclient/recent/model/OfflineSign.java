/*
 * Process-wide static holder for an offline signature and its update time; reset() clears both
 * back to null.
 */
package com.melverel.box.androidclient.recent.model;

public class OfflineSign {

    /**
     * 云离线签名
     */
    public static String sign = null;

    /**
     * 更新时间
     */
    public static String time = null;

    public static void reset() {
        sign = null;
        time = null;
    }

}
