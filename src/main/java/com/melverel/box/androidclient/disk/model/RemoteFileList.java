/*
 * A JSON-mapped page of a remote directory listing. fastjson fills the public fields from the
 * response keys named in each @JSONField, including the entries in data and the path list. The
 * getters and setters read and write those same fields, and getType converts the raw int through
 * FileCategory.fromValue. clear empties both lists in place.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.diskfile.FileCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemoteFileList extends BaseJson implements Serializable
{
    /**
     * Fixed stream id; changing it makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3020318367990116839L;
    @JSONField(name = "cid")
    public String cid;

    /**
     * alternateNames lets fastjson fill this field from a "parent_id" key as well as from the
     * field's own name.
     */
    @JSONField(alternateNames = { "parent_id" })
    public String parentDir;

    @JSONField(name = "pid")
    public String pid;

    /**
     * 文件来源
     */
    @JSONField(name = "data_source")
    public String dataSource;

    @JSONField(name = "aid")
    public String aid;
    @JSONField(name = "code")
    public String code;
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "snap")
    public String snap;
    @JSONField(name = "order")
    public String sortOrder;
    @JSONField(name = "is_asc")
    public boolean sortAsc;
    @JSONField(name = "scid")
    public String scid;
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "sys_count")
    public int sysCount;
    @JSONField(name = "type")
    public int type;
    /**
     * Starts as an empty list, so a response with no "data" key still gives getData a non-null
     * list; setData can later replace it with any list, null included.
     */
    @JSONField(name = "data")
    public List<RemoteFile> data = new ArrayList<RemoteFile>();
    @JSONField(name = "path")
    public List<RemoteFilePath> path = new ArrayList<RemoteFilePath>();
    @JSONField(name ="page_size")
    public int pageSize;
    @JSONField(name = "star")
    public boolean star;//收藏
    @JSONField(name = "fc_mix")
    public int fc_mix;
    @JSONField(name ="stdir")
    public int stdir;


    /**
     * Empties the lists in place instead of replacing them, so a caller holding a list from
     * getData or getPath sees it become empty. A null list is skipped, because the setters can
     * store null.
     */
    public void clear()
    {
        if (data != null)
        {
            data.clear();
        }
        if (path != null)
        {
            path.clear();
        }

    }

    public String getCode() 
    {
        return code;
    }

    public int getCount() 
    {
        return count;
    }

    public List<RemoteFile> getData() 
    {
        return data;
    }

    /**
     * Both overrides return the error and state fields inherited from BaseJson unchanged.
     */
    @Override
    public String getError() {
        return error;
    }

    public int getOffset() 
    {
        return offset;
    }

    public String getParentDir() 
    {
        return parentDir;
    }

    public List<RemoteFilePath> getPath() 
    {
        return path;
    }

    public String getPid() {
        return pid;
    }

    public String getScid() {
        return scid;
    }

    public String getSnap() {
        return snap;
    }


    /**
     * Converts the stored int on every call; the int field itself is never changed here.
     */
    public FileCategory getType()
    {
        return FileCategory.fromValue(type);
    }
    
    
    @Override
    public boolean isState() {
        return state;
    }
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    /**
     * Replaces the list reference itself. The parameter is an ArrayList while the field is
     * declared as List, and the same holds for setPath.
     */
    public void setData(ArrayList<RemoteFile> data) {
        this.data = data;
    }
    @Override
    public void setError(String error) {
        this.error = error;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }
    public void setPath(ArrayList<RemoteFilePath> path) {
        this.path = path;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public void setSnap(String snap) {
        this.snap = snap;
    }

    @Override
    public void setState(boolean state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }
}
