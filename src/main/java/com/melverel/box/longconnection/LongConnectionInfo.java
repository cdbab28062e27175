/*
 * Holds a long-connection session's id, server and url as mapped by fastjson, plus an optional
 * token whose uid is reported as the creator. toString prints all four.
 */
package com.melverel.box.longconnection;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.io.Serializable;

public class LongConnectionInfo extends BaseJson implements Serializable {

    @JSONField(name = "session_id")
    public String session_id;

    @JSONField(name = "server")
    public String server;

    @JSONField(name = "url")
    public String url;

    private TokenInfo tokenInfo;

    @Override
    public String toString() {
        return String.format("LongConnectionInfo[session_id=%s,server=%s,url=%s,createduid=%s]",
                this.session_id, this.server, this.url, getCreateUid());
    }

    /**
     * Returns an empty string when no token is set, so toString prints an empty createduid instead
     * of failing.
     */
    public String getCreateUid() {
        TokenInfo ti = this.tokenInfo;
        return ti != null ? ti.getUid() : "";
    }
}
