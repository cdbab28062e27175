/*
 * Declares two native methods implemented in the yyw_encrypt library, which the static initializer
 * loads on first use of the class.
 */
package com.melverel.encrypt;

public class EncryptNative {


    /**
     * 初始化
     */
    public static native void init(Object context);


    /**
     * 获取绑定 token
     */
    public static native String getTvBindedToken(String sId, String deviceId);


    static {
        System.loadLibrary("yyw_encrypt");
    }
}
