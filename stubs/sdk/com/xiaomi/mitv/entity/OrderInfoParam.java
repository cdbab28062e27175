/*
 * Stand-in for the Xiaomi TV pay SDK's order (com.xiaomi.mitv.entity.OrderInfoParam): the setters
 * VipBusiness calls, kept as plain fields.
 */
package com.xiaomi.mitv.entity;

public class OrderInfoParam {
    public String platform, bizChannel, rid, customerOrderId, orderDesc;
    public int biz;
    public long appId, trxAmount;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setBiz(int biz) {
        this.biz = biz;
    }

    public void setBizChannel(String bizChannel) {
        this.bizChannel = bizChannel;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setCustomerOrderId(String customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public void setTrxAmount(long trxAmount) {
        this.trxAmount = trxAmount;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }
}
