/*
 * Models one page of playback history as fastjson parses it: the records and the total sit in the
 * nested Data object under data. offset defaults to -1 when the reply has none. The getters treat
 * a missing data block as having no records, and parse turns any parsing failure into a
 * JSONException.
 */
package com.melverel.box.video.nearlyrecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

import java.util.List;

import org.json.JSONException;

public class NearlyRecordList extends BaseJson {

    @JSONField(name = "data")
    public Data data;

    /**
     * -1 marks an offset the server did not send; NearlyRecordBusiness replaces a negative value
     * with the requested offset.
     */
    @JSONField(name = "offset")
    public int offset = -1;

    public static NearlyRecordList parse(String json) throws JSONException {
        try {
            return JSON.parseObject(json, NearlyRecordList.class);
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int getItemCount() {
        List<NearlyRecord> records = getRecords();
        // A missing data block or list counts as 0 items.
        return records == null ? 0 : records.size();
    }

    public int getCount() {
        return data != null ? data.count : 0;
    }

    public int getOffset() {
        return offset;
    }

    public List<NearlyRecord> getRecords() {
        // Can return null, unlike getItemCount, which returns 0.
        return data != null ? data.data : null;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setState(boolean state) {
        this.state = state;
    }

    static class Data implements IFastJson {

        /**
         * 返回结果总数
         */
        @JSONField(name = "total")
        public int count;

        /**
         * 是否为最新
         */
        @JSONField(name = "fresh_or_not")
        public int fresh_or_not;

        /**
         * 数据列表
         */
        @JSONField(name = "list")
        public List<NearlyRecord> data;
    }
}
