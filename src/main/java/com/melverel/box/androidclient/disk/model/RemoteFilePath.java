/*
 * Holds one folder's id (cid) and name as fastjson reads them from JSON, with public fields and
 * getters and setters for the same two values; a path is a list of these from the root down.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IFastJson;

import java.io.Serializable;

/**
 * One folder on the path from the root to a listed folder.
 */
public class RemoteFilePath implements Serializable, IFastJson {

    @JSONField(name = "cid")
    public String cid;

    @JSONField(name = "name")
    public String name;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
