/*
 * Parses a page of share-receive records. The total, the page size, the start index and the
 * records sit in a nested Data object under the JSON "data" key. The outer getters read through
 * Data and fall back to 0 or null when it is missing. fromJson sets every parsed record's state to
 * true when the response as a whole succeeded.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

import java.util.List;

import org.json.JSONException;

public class ReceiveRecordList extends BaseJson {

    /**
     * Starts non-null so the getters give zeros when the JSON has no "data" key, but setData can
     * still make it null, hence the checks below.
     */
    @JSONField(name = "data")
    public Data data = new Data();

    static class Data implements IFastJson {

        @JSONField(name = "count")
        public int count;

        @JSONField(name = "limit")
        public int limit;

        @JSONField(name = "start")
        public int start;

        @JSONField(name = "list")
        public List<ReceiveRecord> list;

        public int getCount() {
            return count;
        }

        public int getListCount() {
            return list == null ? 0 : list.size();
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setList(List<ReceiveRecord> list) {
            this.list = list;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getCount() {
        return data != null ? data.count : 0;
    }

    public int getDataSize() {
        return data == null ? 0 : data.getListCount();
    }

    public List<ReceiveRecord> getDatas() {
        return data != null ? data.list : null;
    }

    public int getLimit() {
        return data != null ? data.limit : 0;
    }

    /**
     * The page start comes from the "start" key, so a page that begins at record 40 returns 40.
     */
    public int getOffset() {
        return data != null ? data.start : 0;
    }

    public static ReceiveRecordList fromJson(String json) throws JSONException {
        try {
            ReceiveRecordList list = JSON.parseObject(json, ReceiveRecordList.class);
            if (list.isSuccessful() && list.data != null && list.data.list != null) {
                for (ReceiveRecord record : list.data.list) {
                    record.setState(true);
                }
            }
            return list;
        } catch (Exception e) {
            // Any exception from parsing or from the marking loop becomes a JSONException that
            // carries only its message.
            throw new JSONException(e.getMessage());
        }
    }

}
