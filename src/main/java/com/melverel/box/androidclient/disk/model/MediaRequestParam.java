/*
 * Holds the settings for one paged media request: folder, page start and size, sort and type. Its
 * defaults are offset 0, a limit of 30 and cur "1". The copy constructor and clone give a new
 * object that can be changed without touching the original's fields.
 */
package com.melverel.box.androidclient.disk.model;

import com.melverel.box.diskfile.FileAid;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class MediaRequestParam implements Serializable {

    private static final long serialVersionUID = 3101127838993007237L;

    public FileAid aid = FileAid.FILE;

    public String cid;

    public int offset = 0;

    public int limit = 30;

    public int totalCount = 0;

    public String cur = "1";

    public String asc;

    public String order;

    public int type;

    public boolean needLoadMore = true;

    public String pickCode = null;

    public Object userObj;

    public MediaRequestParam() {
    }

    @Override
    public MediaRequestParam clone() {
        // Copies field by field, so userObj and aid are shared references, not duplicates.
        return new MediaRequestParam(this);
    }

    public MediaRequestParam(MediaRequestParam param) {
        this.aid = param.aid;

        this.cid = param.cid;

        this.offset = param.offset;

        this.limit = param.limit;

        this.totalCount = param.totalCount;

        this.cur = param.cur;

        this.asc = param.asc;

        this.order = param.order;

        this.type = param.type;

        this.needLoadMore = param.needLoadMore;

        this.pickCode = param.pickCode;

        this.userObj = param.userObj;
    }
}
