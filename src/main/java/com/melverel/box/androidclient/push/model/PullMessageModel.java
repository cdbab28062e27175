/*
 * Holds a pulled message batch parsed with fastjson, keeping only TV message entries. fromJson
 * parses, then removes every entry whose outer t is not TYPE_TVMESSAGE or whose data has no
 * non-negative t, and returns null when parsing throws. OneData reads typed values out of its data
 * object, falling back to the given default when data or the key is missing.
 */
package com.melverel.box.androidclient.push.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.JsonHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class PullMessageModel extends IBaseJson {
    public static final long TYPE_TVMESSAGE = 599999;
    @JSONField(name = "is_left")
    public boolean is_left;
    @JSONField(name = "list")
    public List<OneData> list;
    @JSONField(name = "max_id")
    public String max_id;

    public static class OneData {
        @JSONField(name = "data")
        public JSONObject data;
        @JSONField(name = "t")
        public long t;

        /**
         * Reads t inside data, not the outer t field; gives -1 when data is null or has no t.
         */
        public int getType() {
            return getInt("t", -1);
        }

        public String getDataString() {
            JSONObject json = this.data;
            return json == null ? "" : json.toString();
        }

        public int getInt(String key, int defaultValue) {
            JSONObject json = this.data;
            if (json == null) {
                return defaultValue;
            }
            Integer value = json.getInteger(key);
            return value != null ? value.intValue() : defaultValue;
        }

        public long getLong(String key, long defaultValue) {
            JSONObject json = this.data;
            if (json == null) {
                return defaultValue;
            }
            Long value = json.getLong(key);
            return value != null ? value.longValue() : defaultValue;
        }

        public String getString(String key, String defaultValue) {
            JSONObject json = this.data;
            if (json == null) {
                return defaultValue;
            }
            String value = json.getString(key);
            return value != null ? value : defaultValue;
        }
    }

    public static PullMessageModel fromJson(String json) {
        try {
            PullMessageModel pullMessageModel = JsonHelper.parseBaseJson(json, PullMessageModel.class);
            if (pullMessageModel.list != null) {
                Iterator<OneData> it = pullMessageModel.list.iterator();
                while (it.hasNext()) {
                    OneData next = it.next();
                    // For example an entry with t 599999 and data {"t":2} stays, the same t with
                    // no data is removed because getType gives -1, and any other outer t is
                    // removed. Removal goes through the iterator so the list can shrink while it
                    // is walked.
                    if (next.t != TYPE_TVMESSAGE || next.getType() < 0) {
                        it.remove();
                    }
                }
            }
            return pullMessageModel;
        } catch (Exception e) {
            // parseBaseJson throws its JSONException undeclared
            e.printStackTrace();
            // Callers must handle null here; a failed parse is not turned into an unsuccessful
            // model.
            return null;
        }
    }

    public int getSize() {
        List<OneData> items = this.list;
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public OneData getItem(int i) {
        // Also null when list is null, since getSize then reports 0.
        if (i < 0 || i >= getSize()) {
            return null;
        }
        return this.list.get(i);
    }

    public String getNoticeId() {
        return this.max_id;
    }

    public boolean hasLeft() {
        return this.is_left;
    }

    @Override
    public boolean isSuccessful() {
        // An empty list left after filtering still counts as successful.
        return !TextUtils.isEmpty(this.max_id) && this.list != null;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
