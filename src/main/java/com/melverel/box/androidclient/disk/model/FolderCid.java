/*
 * Holds the folder id read from a response's "cid" key, beside the BaseJson fields.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

/**
 * 文件夹 cid
 * 
 */
@SuppressWarnings("UnusedDeclaration")
public class FolderCid extends BaseJson {

    @JSONField(name = "cid")
    public String cid;

}
