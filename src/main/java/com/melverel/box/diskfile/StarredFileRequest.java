/*
 * Pages through a starred-file listing from a web file API, sorted by star time and not ascending
 * unless changed. loadPage runs the GET on a pool thread, parses the JSON into a RemoteFileList
 * stamped with the offset it asked for, and dispatches it under code 40000107. handleMessage2
 * takes that code, drops results whose offset no longer matches getOffset(), and otherwise appends
 * the files, updates the counters and notifies 40000108. sortAsc, pageSize, items, loadedCount and
 * totalCount are inherited from PagedFileRequest and are read by the worker and written by the
 * handler.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarredFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {

    /**
     * Sent as o; setSortField substitutes star_time for null, and handleMessage2 copies the value
     * into the result and into sortOrder.
     */
    private String sortField = "star_time";

    public StarredFileRequest(Handler handler, MessageHost disp) {
        super(handler, disp);
        // Sent as asc=0; only the value 1 is treated as ascending in handleMessage2.
        this.sortAsc = 0;
    }

    /**
     * Maps the short keys of one entry onto a RemoteFile; missing numbers default to 0 and missing
     * strings to empty.
     */
    private RemoteFile parseFile(JSONObject file) {
        RemoteFile rFile = new RemoteFile();
        rFile.fileId = file.optString("fid", "");
        rFile.categoryId = file.optString("cid", "");
        rFile.fileName = file.optString("n", "");
        rFile.fileSize = file.optLong("s", 0);
        rFile.sha1 = file.optString("sha", "");
        rFile.pickCode = file.optString("pc", "");
        rFile.parentId = file.optString("pid", "");
        rFile.pTime = file.optInt("tp", 0);
        rFile.uTime = file.optInt("te", 0);
        // type is 1 when fid reads as a nonzero int, else 0; for example fid "12" gives 1, while a
        // missing or non-numeric fid gives 0.
        rFile.type = file.optInt("fid", 0) != 0 ? 1 : 0;
        rFile.fileCategory = file.optInt("c", 0);
        rFile.ico = file.optString("ico", "");
        rFile.isVideo = file.optInt("iv", 0) == 1;
        rFile.maxDefinition = file.optInt("vdi", 0);
        // play_long is read as a double and truncated, so 12.9 becomes 12.
        rFile.playLong = (int) file.optDouble("play_long", 0);
        // A missing aid becomes the text "0".
        rFile.areaId = String.valueOf(file.optInt("aid", 0));
        // last_time and current_time are set only when present, leaving RemoteFile's own values
        // otherwise.
        if (file.has("last_time")) {
            rFile.lastTime = file.optInt("last_time");
        }
        if (file.has("current_time")) {
            rFile.currentTime = file.optInt("current_time");
        }
        // Thumbnail priority is thumb, then thumb_l, then u, but only the first key present is
        // consulted, so an empty thumb does not fall back to thumb_l.
        if (file.has("thumb")) {
            String thumb = file.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                rFile.setThumb(thumb);
            }
        } else if (file.has("thumb_l")) {
            String thumbL = file.optString("thumb_l", "");
            if (!TextUtils.isEmpty(thumbL)) {
                rFile.setThumb(thumbL);
            }
        } else if (file.has("u")) {
            String u = file.optString("u", "");
            if (!TextUtils.isEmpty(u)) {
                rFile.setThumb(u);
            }
        }
        // Every entry in this listing is treated as starred, so the mark flag is set
        // unconditionally.
        rFile.isMark = true;
        return rFile;
    }

    /**
     * Starts as success and turns to failure only when state is false or data has neither object
     * nor array form.
     */
    private RemoteFileList parseResponse(String response) throws JSONException {
        RemoteFileList resp = new RemoteFileList();
        resp.setState(true);

        JSONObject json = new JSONObject(response);
        if (!json.optBoolean("state", false)) {
            resp.setState(false);
            resp.setError(json.optString("error", "获取星标文件失败"));
            return resp;
        }

        JSONObject data = null;
        // data may be an object or a bare array; an array is wrapped as an object with key list so
        // the lookups below handle both.
        if (json.has("data")) {
            Object dataObj = json.get("data");
            if (dataObj instanceof JSONObject) {
                data = (JSONObject) dataObj;
            } else if (dataObj instanceof JSONArray) {
                data = new JSONObject();
                data.put("list", dataObj);
            }
        }

        if (data == null) {
            resp.setState(false);
            resp.setError("数据格式错误");
            return resp;
        }

        int count = 0;
        // A top-level count takes precedence over data.count; with neither, count stays 0.
        if (json.has("count")) {
            count = json.optInt("count", 0);
        } else if (data.has("count")) {
            count = data.optInt("count", 0);
        }
        resp.setCount(count);

        JSONArray list = data.optJSONArray("list");
        // When data has no list, a nested data array is used instead.
        if (list == null && data.has("data")) {
            Object listObj = data.get("data");
            if (listObj instanceof JSONArray) {
                list = (JSONArray) listObj;
            }
        }

        if (list != null && list.length() > 0) {
            ArrayList<RemoteFile> files = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // getJSONObject throws on a non-object entry, which aborts the whole parse;
                // loadPage's catch turns that into an exception result.
                JSONObject fileObj = list.getJSONObject(i);
                RemoteFile remoteFile = parseFile(fileObj);
                if (remoteFile != null) {
                    files.add(remoteFile);
                }
            }
            resp.setData(files);

            // The single-level path is set only when the page has entries; an empty page leaves
            // path unset.
            ArrayList<RemoteFilePath> path = new ArrayList<>();
            RemoteFilePath starredPath = new RemoteFilePath();
            starredPath.setName("星标文件");
            starredPath.setCid("0");
            path.add(starredPath);
            resp.setPath(path);
        } else {
            resp.setData(new ArrayList<RemoteFile>());
        }

        return resp;
    }

    @Override
    public void loadPage(int offset) {
        // When canLoadMore is false nothing starts and no notification is sent.
        if (!canLoadMore()) {
            return;
        }
        notifyLoadStart();
        // The offset argument is not used; the page offset comes from getOffset() now and is
        // captured so the reply can be matched against the offset current when it arrives.
        final int thisOffset = getOffset();
        ThreadPools.submit("StarredFileRequest", new Runnable() {
            @Override
            public void run() {
                RemoteFileList result = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("offset", String.valueOf(thisOffset));
                    params.put("limit", String.valueOf(pageSize));
                    params.put("star", "1");
                    params.put("format", "json");
                    params.put("show_dir", "1");
                    if (sortField != null) {
                        params.put("o", sortField);
                        params.put("asc", String.valueOf(sortAsc));
                        params.put("custom_order", "1");
                    }
                    String url = "https://webapi.115.com/files";
                    String response = HttpClient.executeForString(
                            HttpClient.newRequest(url, params)
                                    .attachCancel(createRequest(null)));
                    // An empty body yields a failure result, so a 40000108 notification still
                    // follows for this page.
                    if (!TextUtils.isEmpty(response)) {
                        result = parseResponse(response);
                        if (result == null) {
                            result = new RemoteFileList();
                            result.setState(false);
                            result.setError("解析响应失败");
                        }
                        // Every result carries thisOffset, failures included, because
                        // handleMessage2 discards any result whose offset differs.
                        result.setOffset(thisOffset);
                    } else {
                        result = new RemoteFileList();
                        result.setState(false);
                        result.setError("获取星标文件失败");
                        result.setOffset(thisOffset);
                    }
                } catch (Exception e) {
                    // Request or JSON errors become a result holding the exception rather than an
                    // error string.
                    e.printStackTrace();
                    result = new RemoteFileList();
                    result.setExcepton(e);
                    result.setOffset(thisOffset);
                }
                if (result != null) {
                    // Handed to the dispatcher under the code that handleMessage2 checks.
                    getDispatcher().dispatch(40000107, result);
                }
            }
        });
    }

    @Override
    public void loadNext() {
        // Passes pageSize as the offset argument, which loadPage ignores in favour of getOffset().
        loadPage(pageSize);
    }

    public void setSortField(String field) {
        // Null resets to star_time, so o is always sent.
        this.sortField = field != null ? field : "star_time";
    }

    public void setSortAsc(int sortAsc) {
        this.sortAsc = sortAsc;
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList result = (RemoteFileList) msg.obj;
            if (result != null) {
                // Stale replies whose offset differs from the current one are dropped without any
                // notification.
                if (result.getOffset() == getOffset()) {
                    result.sortOrder = sortField;
                    result.sortAsc = sortAsc == 1;
                    response = result;
                    setState(result.isSuccessful());
                    setErrorInfo(result.getErrno(), result.getError());
                    if (result.isSuccessful()) {
                        totalCount = result.getCount();
                        if (result.getData() != null) {
                            // Pages accumulate: each success adds to items and loadedCount rather
                            // than replacing them.
                            loadedCount += result.getData().size();
                            items.addAll(result.getData());
                            // totalCount is clamped to what has loaded when the server sends an
                            // empty page while claiming more, or when the total is under one page;
                            // for example count 500, an empty page and 40 loaded gives totalCount
                            // 40.
                            if ((result.getData().size() == 0 && totalCount > loadedCount) || totalCount < pageSize) {
                                totalCount = loadedCount;
                            }
                        }
                        // sortOrder changes only on success, so a failed page keeps the previous
                        // order.
                        sortOrder = sortField;
                    }
                    // Sent for failed results as well, so listeners see both outcomes under this
                    // code.
                    notifyResult(40000108);
                }
            }
        }
    }
}
