package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.ApiResponse;

import java.util.ArrayList;

/**
 * A page of the watch history; offset is where the next page starts.
 */
public class HistoryResponse extends ApiResponse {
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "items")
    public ArrayList<HistoryItem> items = new ArrayList<>();

    public int getOffset() {
        return offset;
    }

    public ArrayList<HistoryItem> getItems() {
        return items;
    }
}
