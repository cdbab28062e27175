/*
 * Abstract contract for a server result. Subclasses supply success, error code and message, while
 * userData carries any object the caller attaches.
 */
package com.melverel.box.base.json;

/**
 * 服务器JSON返回基类
 */
public abstract class BaseResult {

    protected Object userData;

    public abstract int getErrorCode();

    public abstract String getErrorMessage();

    public Object getUserObject() {
        return userData;
    }

    public abstract boolean isSuccessful();

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
