/*
 * Carries the folder id from a response's "cid" key, or a failure result built locally.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

/**
 * 文件夹id
 * 
 */
public class GetFolderIdModel extends BaseJson {

    @JSONField(name = "cid")
    public String cid;

    public GetFolderIdModel() {

    }

    /**
     * Builds a failed result without parsing: state is false and the error holds the given text.
     */
    public GetFolderIdModel(String error) {
        setState(false);
        setError(error);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

}
