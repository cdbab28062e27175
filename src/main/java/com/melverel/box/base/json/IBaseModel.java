package com.melverel.box.base.json;

/**
 * json对象接口
 */
public abstract class IBaseModel {

    /**
     * 用户自定义数据
     */
    protected Object userData;

    /**
     * 设置用户自定义数据
     *
     * @param data 用户自定义数据
     */
    public void setUserData(Object data) {
        // Stored for the caller only; this class never reads it. getUserObject returns the last
        // value set here, or null before any call.
        userData = data;
    }

    /**
     * 获取用户自定义数据
     *
     * @return 用户自定义数据
     */
    public Object getUserObject() {
        return userData;
    }

    /**
     * 返回请求状态
     *
     * @return 状态
     */
    public abstract boolean isSuccessful();

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public abstract int getErrorCode();

    /**
     * 获取错误消息
     *
     * @return 错误信息
     */
    public abstract String getErrorMessage();
}
