/*
 * Describes one page of a media listing parsed by fastjson. Each public field is filled from the
 * JSON key named in its annotation, and the getters turn raw codes into the project's types
 * through the FileAid, Attribute and FileCategory lookups. The length of this page and the total
 * count are kept apart so a caller can page through results, and setOffset lets it move the page
 * start after parsing.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;
import com.melverel.box.diskfile.Attribute;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;

import java.util.List;

public class DiskMediaBaseList<E extends IFastJson> extends BaseJson {

    @JSONField(name = "cid")
    public String cid;

    @JSONField(name = "aid")
    public String aid;

    @JSONField(name = "offset")
    public int offset;

    @JSONField(name = "count")
    public int count;

    @JSONField(name = "page_size")
    public int pageSize;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "order")
    public String order;

    @JSONField(name = "is_asc")
    public int is_asc;

    @JSONField(name = "data_source")
    public String dataSource;

    @JSONField(name = "data")
    public List<E> data;

    @JSONField(name = "stdir")
    public boolean stdir;

    public FileAid getAid() {
        return FileAid.fromString(aid);
    }

    public String getCid() {
        return cid;
    }

    public List<E> getData() {
        return data;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Counts only the items in this page, and returns 0 when data is null, while getTotalCount may
     * report for example 120 from the "count" key.
     */
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public int getOffset() {
        return offset;
    }

    public Attribute.SORT_KEY getSortKey() {
        return Attribute.SORT_KEY.fromColumn(order);
    }

    public Attribute.SORT_ORDER getSortOrder() {
        return Attribute.SORT_ORDER.fromCode(is_asc);
    }

    public int getTotalCount() {
        return count;
    }

    public FileCategory getType() {
        return FileCategory.fromValue(type);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }


}
