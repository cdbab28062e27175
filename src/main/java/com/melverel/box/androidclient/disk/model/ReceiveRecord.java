package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IFastJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the receive log: the files received together at endTime (seconds). The recent list
 * splits a record into one item per file (item type 1), the first of each day being the day header
 * (item type 0).
 */
public class ReceiveRecord implements Serializable, IFastJson {

    @JSONField(name = "log_id")
    private String logId;

    @JSONField(name = "end_time")
    private long endTime;

    @JSONField(name = "files")
    private List<RemoteFile> files = new ArrayList<>();

    private int itemType;
    private boolean selected;
    private boolean state;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<RemoteFile> getFiles() {
        return files;
    }

    public void setFiles(List<RemoteFile> files) {
        this.files = files != null ? files : new ArrayList<>();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /** the same log entry holding the same files */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReceiveRecord)) {
            return false;
        }
        ReceiveRecord other = (ReceiveRecord) o;
        return logId != null && logId.equals(other.logId) && files.equals(other.files);
    }

    @Override
    public int hashCode() {
        return logId == null ? 0 : logId.hashCode();
    }
}
