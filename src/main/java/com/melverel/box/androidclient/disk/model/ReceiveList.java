/*
 * Parses the list of files that others share with the user and converts it into a RemoteFileList.
 * fromJson lets fastjson fill the fields from the JSON keys. coverRemoteFileList then copies the
 * status fields and, on success, the total and the files.
 */
package com.melverel.box.androidclient.disk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 别人共享给我的文件列表
 */
public class ReceiveList extends BaseJson {

    /**
     * Stays -1 when the JSON has no "offset" key.
     */
    @JSONField(name = "offset")
    public int offset = -1;

    @JSONField(name = "data")
    public Data data;

    static class Data implements IFastJson {
        @JSONField(name = "list")
        public ArrayList<RemoteFile> data;

        @JSONField(name = "total")
        public int count;

        public void setCount(int count) {
            this.count = count;
        }

        public void setData(ArrayList<RemoteFile> data) {
            this.data = data;
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public static ReceiveList fromJson(String json) throws JSONException {
        try {
            return JSON.parseObject(json, ReceiveList.class);
        } catch (Exception e) {
            // Any parsing failure is rethrown as an org.json JSONException that carries only the
            // original message.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * 将该类数据转换为 RemoteFileList
     */
    public static RemoteFileList coverRemoteFileList(ReceiveList receiveList) {

        RemoteFileList remoteFileList = new RemoteFileList();

        remoteFileList.setState(receiveList.state);
        remoteFileList.setError(receiveList.error);
        remoteFileList.setErrno(receiveList.errno);

        // A failed response keeps only state, error and errno, and count and data stay at the
        // RemoteFileList defaults.
        if (receiveList.state) {
            remoteFileList.setCount(receiveList.data != null ? receiveList.data.count : 0);
            ArrayList<RemoteFile> files = receiveList.data != null && receiveList.data.data != null
                    ? receiveList.data.data : new ArrayList<RemoteFile>();

            // 根据文件分类重新设置 type
            for (RemoteFile file : files) {
                // Changes each RemoteFile in place, so the objects still held by receiveList see
                // the new type as well.
                file.type = file.getFileCategory();
            }

            remoteFileList.setData(files);
        }
        return remoteFileList;
    }
}
