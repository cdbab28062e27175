package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

/**
 * The LeTV intermodal SDK's init parameters for this app, as the VIP server hands them out
 * ("data": app_id, app_key, app_secret).
 */
public class LeSdkConfigModel extends BaseJson {

    @JSONField(name = "app_id")
    public String appId;
    @JSONField(name = "app_key")
    public String appKey;
    @JSONField(name = "app_secret")
    public String appSecret;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
