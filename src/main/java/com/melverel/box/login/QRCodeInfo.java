/*
 * Holds a scan-status response parsed from JSON, with the top-level result fields in BaseJson and
 * a nested data object carrying status, version and msg. When data is absent the accessors fall
 * back: the status becomes -2100, the message comes from the base error message and the version is
 * null. parse returns an empty instance instead of null.
 */
package com.melverel.box.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

public class QRCodeInfo extends BaseJson {

    public static class Data implements IFastJson {

        @JSONField(name = "status")
        public int status;

        @JSONField(name = "version")
        public String version;

        @JSONField(name = "msg")
        public String msg;

       
    }

    @JSONField(name = "data")
    public Data data;

    

    public String getMessage() {
        return data != null ? data.msg : getErrorMessage();
    }

    public int getStatus() {
        return data == null ? -2100 : data.status;
    }

    public String getVersion() {
        return data != null ? data.version : null;
    }

    public boolean isOk() {
        return isSuccessful() && getErrorCode() == 0;
    }

    public boolean isNoData() {
        return data == null || data.status == -2100;
    }

    public boolean isVerifyRequired() {
        int code = getErrorCode();
        // True only for this single error code; any other code, including 0, returns false.
        return code == 40199002;
    }

    public static QRCodeInfo parse(String str) {
        QRCodeInfo info = JSON.parseObject(str, QRCodeInfo.class);
        return info == null ? new QRCodeInfo() : info;
    }
}
