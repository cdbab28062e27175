/*
 * Loads the recent uploads list (history type 4) in pages on a background pool and posts each
 * parsed RemoteFileList to handleMessage2 under message 40000107. A requesting flag guarded by
 * requestLock lets only one load run at a time. loadPage sets the flag, and it is cleared when
 * canLoadMore refuses, when no result gets posted, or when handleMessage2 receives the posted
 * result. parseUploadList checks each entry and keeps only those with both a name and a file id.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近上传列表请求 (/history/list 且 type=4)
 */
public class RecentUploadFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {

    // 请求锁，防止并发请求
    private volatile boolean requesting = false;
    /**
     * Monitor for every check and change of requesting, so the test in loadPage and the clears on
     * the worker and handler sides cannot interleave.
     */
    private final Object requestLock = new Object();

    public RecentUploadFileRequest(Handler handler, MessageHost messageHost) {
        super(handler, messageHost);
    }

    /**
     * 解析上传列表
     * 结构: data -> {total, list: [...]}
     */
    private RemoteFileList parseUploadList(JSONObject json, int offset) {
        // The offset is stamped first, so every return, including the format error, can be matched
        // in handleMessage2.
        RemoteFileList remoteFileList = new RemoteFileList();
        remoteFileList.setState(true);
        remoteFileList.setOffset(offset);

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            Log.e("RecentUploadFileRequest", "No 'data' object in response: " + json.toString());
            remoteFileList.setState(false);
            remoteFileList.setError("数据格式错误");
            return remoteFileList;
        }

        // A missing total reads as 0 and becomes the count that handleMessage2 uses for
        // totalCount.
        int total = data.optInt("total", 0);
        remoteFileList.setCount(total);
        Log.d("RecentUploadFileRequest", "Total files: " + total);

        // The path entry with cid recent_upload is attached before the list is checked, so empty
        // pages carry it too.
        ArrayList<RemoteFilePath> paths = new ArrayList<>();
        RemoteFilePath path = new RemoteFilePath();
        path.setName("最近上传");
        path.setCid("recent_upload"); // 使用特殊 ID
        paths.add(path);
        remoteFileList.setPath(paths);

        JSONArray list = data.optJSONArray("list");

        if (list != null && list.length() > 0) {
            ArrayList<RemoteFile> files = new ArrayList<>();
            Log.d("RecentUploadFileRequest", "List size: " + list.length());

            for (int i = 0; i < list.length(); i++) {
                // optJSONObject gives null for a non-object entry, which is logged and skipped
                // instead of throwing.
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    Log.e("RecentUploadFileRequest", "Null item at index " + i);
                    continue;
                }

                RemoteFile file = new RemoteFile();
                // 使用 file_id 作为唯一标识符
                file.fileId = item.optString("file_id");
                file.categoryId = item.optString("file_id");
                file.parentId = item.optString("parent_id");
                file.fileName = item.optString("file_name");

                file.fileSize = item.optLong("file_size", 0);

                file.sha1 = item.optString("sha1", "");
                file.pickCode = item.optString("pick_code", "");
                file.isMark = item.optInt("is_mark", 0) == 1;

                // Category 0 becomes type 0 with no icon, thumbnail or video data; anything else,
                // including a missing category read as 1, becomes type 1.
                int category = item.optInt("file_category", 1);
                if (category == 0) {
                    file.type = 0;
                    file.ico = "";
                } else {
                    file.type = 1;
                    file.ico = item.optString("ico", "");

                    String thumb = item.optString("thumb", "");
                    if (!TextUtils.isEmpty(thumb)) {
                        file.thumb = thumb;
                    }

                    int isv = item.optInt("isv", 0);
                    if (isv == 1) {
                        file.isVideo = true;
                        // play_long is truncated to int, so 30.8 becomes 30.
                        file.playLong = (int) item.optDouble("play_long", 0);
                        file.maxDefinition = item.optInt("vdi", 0);
                        if (item.has("last_time")) file.lastTime = item.optInt("last_time");
                        if (item.has("current_time")) file.currentTime = item.optInt("current_time");
                    }
                }

                // Times are stored exactly as returned, with no scaling; a missing update_time
                // copies create_time.
                file.pTime = item.optLong("create_time", 0);
                file.uTime = item.optLong("update_time", file.pTime);

                // 验证必要字段
                if (TextUtils.isEmpty(file.fileName)) {
                    // The name is checked first, so an entry lacking both a name and an id logs
                    // only this message; either way the entry is not kept.
                    Log.e("RecentUploadFileRequest", "Invalid file data - empty fileName at index " + i +
                          ", fileId=" + file.fileId + ", json=" + item.toString());
                } else if (TextUtils.isEmpty(file.fileId)) {
                    Log.e("RecentUploadFileRequest", "Invalid file data - empty fileId at index " + i);
                } else {
                    Log.d("RecentUploadFileRequest", "Added file: " + file.fileName +
                          ", fileId=" + file.fileId + ", type=" + file.type);
                    files.add(file);
                }
            }
            remoteFileList.setData(files);
            // The skipped figure is list length minus kept files, so it counts non-object entries
            // as well as entries that failed the checks.
            Log.i("RecentUploadFileRequest", "Parse summary: total items in response=" + list.length() +
                      ", valid files added=" + files.size() + ", invalid items skipped=" + (list.length() - files.size()));
        } else {
            Log.d("RecentUploadFileRequest", "No files in list or list is null");
            remoteFileList.setData(new ArrayList<RemoteFile>());
        }

        return remoteFileList;
    }

    @Override
    public void loadPage(int page) {
        // 防止并发请求
        synchronized (requestLock) {
            // A second call while a load is in flight returns at once, without notifyLoadStart, so
            // callers get no start notification for it.
            if (requesting) {
                Log.w("RecentUploadFileRequest", "Request already in progress, ignoring duplicate request");
                return;
            }
            // The flag is set inside the same lock as the check, so two callers cannot both get
            // past it.
            requesting = true;
        }

        if (canLoadMore()) {
            notifyLoadStart();
            final int offset = getOffset();
            // Here the page argument is sent as the limit, unlike the other listing requests,
            // which ignore it.
            final int limit = page;

            ThreadPools.submit("RecentUploadFileRequest", new Runnable() {
                @Override
                public void run() {
                    RemoteFileList remoteFileList = null;
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", String.valueOf(4));
                        params.put("offset", String.valueOf(offset));
                        params.put("limit", String.valueOf(limit));

                        HttpClient.RequestBuilder request = HttpClient.newRequest("https://webapi.115.com/history/list", params);
                        String session = HttpClient.executeForString(request.attachCancel(createRequest(null)));
                        Log.d("RecentUploadFileRequest", "API Response: " + session);

                        // An empty or non-JSON body throws here and becomes an exception result in
                        // the catch.
                        JSONObject json = new JSONObject(session);
                        if (!json.optBoolean("state", false)) {
                             remoteFileList = new RemoteFileList();
                             remoteFileList.setState(false);
                             remoteFileList.setError(json.optString("message", "获取最近上传列表失败"));
                             remoteFileList.setOffset(offset);
                        } else {
                             // parseUploadList stamps the offset itself.
                             remoteFileList = parseUploadList(json, offset);
                        }
                    } catch (Exception e) {
                        Log.e("RecentUploadFileRequest", "Error in request: " + e.getMessage(), e);
                        remoteFileList = new RemoteFileList();
                        remoteFileList.setExcepton(e);
                        remoteFileList.setOffset(offset);
                    } finally {
                        // 重置请求标志
                        synchronized (requestLock) {
                            // Cleared here only when nothing is posted; otherwise
                            // handleMessage2 clears it once this page has been handled.
                            if (remoteFileList == null) {
                                // remoteFileList is still null only when the try block ended
                                // without assigning it, such as when an Error is thrown; no
                                // message will arrive then, so the flag is released here.
                                requesting = false;
                            }
                        }
                    }
                    if (remoteFileList != null) {
                        getDispatcher().post(40000107, remoteFileList);
                    }
                }
            });
        } else {
            // 如果不能加载更多，也要重置标志
            synchronized (requestLock) {
                requesting = false;
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            synchronized (requestLock) {
                // The flag is cleared before the offset check, so even a stale result unblocks the
                // next load.
                requesting = false;
            }
            RemoteFileList remoteFileList = (RemoteFileList) msg.obj;
            // 检查 Offset 是否匹配
            if (remoteFileList != null && remoteFileList.getOffset() == getOffset()) {
                this.response = remoteFileList;
                setState(remoteFileList.isSuccessful());
                setErrorInfo(remoteFileList.getErrno(), remoteFileList.getError());
                if (remoteFileList.isSuccessful()) {
                    // totalCount takes the server total on every successful page.
                    totalCount = remoteFileList.getCount();
                    if (remoteFileList.getData() != null) {
                        loadedCount += remoteFileList.getData().size();
                        items.addAll(remoteFileList.getData());

                        // 终止条件
                        if ((0 == remoteFileList.getData().size() && totalCount > loadedCount) || totalCount < pageSize) {
                            // Example: total 12 with pageSize 20 sets totalCount to the files kept
                            // so far, e.g. 11 if one entry was invalid. An empty page while total
                            // says 60 and 40 are loaded caps totalCount at 40.
                            totalCount = loadedCount;
                        }
                    }
                }
                // The 40000108 notification is sent for failed results too, once the offset
                // matches.
                notifyResult(40000108);
            }
        }
    }

    // 只与自身相等
    @Override
    public boolean equals(Object object) {
        return this == object;
    }
}
