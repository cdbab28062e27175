/*
 * Holds a service query result: pay status and service status as 0/1 codes, a URL, and a
 * network-error flag that fastjson neither reads nor writes.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

public class QueryServiceResultModel extends BaseJson {

    //支付状态:0--未支付
    //        1--已支付
    @JSONField(name = "pay_status")
    public int payStatus;

    //服务状态:0--未激活
    //        1--激活
    @JSONField(name = "service_status")
    public int serviceStatus;

    /**
     * Unannotated, so fastjson matches it by its field name, "url".
     */
    public String url;

    /**
     * Excluded from fastjson mapping in both directions, so it holds only what is set through
     * setNetworkError, never a value from the server payload.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean networkError=false;

    public int getPayStatus() {
        return payStatus;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
