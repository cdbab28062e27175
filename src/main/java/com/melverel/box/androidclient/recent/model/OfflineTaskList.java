/*
 * Holds one page of offline tasks parsed from JSON, with paging and quota counters plus the task
 * list. fromJson is the parsing entry point. The String constructor builds an error result through
 * BaseJson instead of parsed data.
 */
package com.melverel.box.androidclient.recent.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.util.List;

import org.json.JSONException;

public class OfflineTaskList extends BaseJson {

    @JSONField(name = "count")
    public int count;

    @JSONField(name = "page")
    public int page;

    @JSONField(name = "page_count")
    public int pageCount;

    @JSONField(name = "page_row")
    public int pageRow;

    @JSONField(name = "quota")
    public int quota;

    @JSONField(name = "tasks")
    public List<OfflineTask> tasks;

    @JSONField(name = "total")
    public int total;

    public OfflineTaskList() {}

    /**
     * Any exception raised by fastjson, including malformed input, is rethrown as
     * org.json.JSONException carrying only the message. Callers therefore need to handle a single
     * checked type, but the original stack trace is lost.
     */
    public static OfflineTaskList fromJson(String jsonData) throws JSONException {
        try {
            return JSON.parseObject(jsonData, OfflineTaskList.class);
        } catch (Exception ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    /**
     * Builds an empty result that carries only an error message. The counters stay zero and tasks
     * stays null.
     */
    public OfflineTaskList(String errorMsg) {
        setError(errorMsg);
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageRow() {
        return pageRow;
    }

    public int getQuota() {
        return quota;
    }

    /**
     * May be null when the JSON had no "tasks" key or the object came from the error constructor.
     */
    public List<OfflineTask> getTasks() {
        return tasks;
    }

    public int getTotal() {
        return total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setTasks(List<OfflineTask> tasks) {
        this.tasks = tasks;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
