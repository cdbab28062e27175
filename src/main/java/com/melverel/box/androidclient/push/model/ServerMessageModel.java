/*
 * Holds a server message whose nested data carries a notice id; success means only that data was
 * present, and getNoticeId keeps the nested class hidden from callers.
 */
package com.melverel.box.androidclient.push.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.IFastJson;

public class ServerMessageModel extends IBaseJson {
    @JSONField(name = "data")
    public Data data;
    @JSONField(name = "mt")
    public long mt;

    private static class Data implements IFastJson {
        @JSONField(name = "notice_id")
        public String notice_id;
        @JSONField(name = "t")
        public long t;

        private Data() {
        }
    }

    @Override
    public boolean isSuccessful() {
        return this.data != null;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }

    public String getNoticeId() {
        Data payload = this.data;
        // Empty when data is missing, but null when data is present without notice_id.
        return payload != null ? payload.notice_id : "";
    }
}
