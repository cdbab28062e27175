/*
 * Fetches the recent-operations feed page by page on a background pool. It keeps only operation
 * groups whose behavior type is file related, and flattens each group's items into RemoteFile
 * entries labelled with a description for the paging base class. loadPage builds each request from
 * the startOffset and lastData cursor fields, which parseRecentOperations advances after each
 * parsed page. The parsed list is posted back under message 40000107, and handleMessage2 merges it
 * on the handler side. reset restarts from the first page; without it both cursor fields carry
 * over between loads.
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
import org.json.JSONException;
import org.json.JSONObject;

public class RecentOperationsRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {
    /**
     * Continuation token taken from the last parsed page's last_data; it is sent with the next
     * request only when non-empty, and reset clears it.
     */
    private String lastData = "";
    /**
     * Running count of operation groups consumed, sent as the start parameter; it grows by each
     * page's group count, not by the number of files kept. Example: pages of 20 and 20 groups make
     * the third request start at 40.
     */
    private int startOffset = 0;
    /**
     * Number of operation groups in the last parsed page, before non-file behaviors are dropped.
     */
    private int lastOperationCount = 0;

    public RecentOperationsRequest(Handler handler, MessageHost messageHost) {
        super(handler, messageHost);
    }

    /**
     * Whitelist of behavior types whose groups are expanded into files; any other type, including
     * an empty or missing one, drops the whole group. Keep it in step with getOperationDescription
     * so every accepted type gets a label.
     */
    private boolean isFileBehavior(String behaviorType) {
        return "upload_file".equals(behaviorType)
                || "upload_image_file".equals(behaviorType)
                || "backup_album".equals(behaviorType)
                || "receive_files".equals(behaviorType)
                || "browse_document".equals(behaviorType)
                || "browse_video".equals(behaviorType)
                || "browse_audio".equals(behaviorType)
                || "browse_image".equals(behaviorType)
                || "star_file".equals(behaviorType)
                || "radar_sharing".equals(behaviorType)
                // 移动操作相关
                || "move_file".equals(behaviorType)
                || "move_image_file".equals(behaviorType);
    }

    /**
     * Maps one item of an operation group to a RemoteFile; absent strings become empty and absent
     * numbers zero, and it never returns null.
     */
    private RemoteFile parseOperationItem(JSONObject json, String behaviorType) {
        RemoteFile remoteFile = new RemoteFile();

        remoteFile.fileId = json.optString("file_id", "");
        remoteFile.categoryId = json.optString("file_id", "");
        remoteFile.parentId = json.optString("parent_id", "");
        remoteFile.fileName = json.optString("file_name", "");
        remoteFile.fileSize = json.optLong("file_size", 0);
        remoteFile.sha1 = json.optString("sha1", "");
        remoteFile.pickCode = json.optString("pick_code", "");

        // A missing file_category defaults to 1, so such items become type 1 with their ico; only
        // category 0 gives type 0 with no icon.
        int fileCategory = json.optInt("file_category", 1);
        if (fileCategory == 0) {
            remoteFile.type = 0;
            remoteFile.ico = "";
        } else {
            remoteFile.type = 1;
            remoteFile.ico = json.optString("ico", "");
        }

        // Video fields are read only when isv is present and equals 1; play_long is read as a
        // double and truncated, so 12.9 becomes 12.
        if (json.has("isv")) {
            int isv = json.optInt("isv", 0);
            if (isv == 1) {
                remoteFile.isVideo = true;
                remoteFile.playLong = (int) json.optDouble("play_long", 0);
                remoteFile.maxDefinition = json.optInt("vdi", 0);

                if (json.has("last_time")) {
                    remoteFile.lastTime = json.optInt("last_time");
                }
                if (json.has("current_time")) {
                    remoteFile.currentTime = json.optInt("current_time");
                }
            }
        }

        // thumb_l wins whenever its key exists, even if its value is empty; in that case thumb is
        // not consulted and no thumbnail is set.
        if (json.has("thumb_l")) {
            String thumbL = json.optString("thumb_l", "");
            if (!TextUtils.isEmpty(thumbL)) {
                remoteFile.setThumb(thumbL);
            }
        } else if (json.has("thumb")) {
            String thumb = json.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                remoteFile.setThumb(thumb);
            }
        }

        // Values below 10,000,000,000 are multiplied by 1000, so 1,600,000,000 becomes
        // 1,600,000,000,000; zero, negative and larger values are kept as they are.
        long createTime = json.optLong("create_time", 0);
        if (createTime > 0 && createTime < 10000000000L) {
            createTime = createTime * 1000;
        }
        remoteFile.pTime = createTime;

        // When update_time is absent, the adjusted create time is the default, and it passes
        // through the same threshold check.
        long updateTime = json.optLong("update_time", createTime);
        if (updateTime > 0 && updateTime < 10000000000L) {
            updateTime = updateTime * 1000;
        }
        remoteFile.uTime = updateTime;

        // is_mark is applied only when present, leaving the RemoteFile default otherwise; only the
        // value 1 counts as marked.
        if (json.has("is_mark")) {
            remoteFile.isMark = json.optInt("is_mark", 0) == 1;
        }

        remoteFile.description = getOperationDescription(behaviorType);

        return remoteFile;
    }

    /**
     * A false state or a missing data object yields a failed list with a message; otherwise each
     * file-related group's items are parsed in order. It throws JSONException if the body or a
     * list entry is not a JSON object, and loadPage turns that into an exception result.
     */
    private RemoteFileList parseRecentOperations(String responseString) throws JSONException {
        RemoteFileList remoteFileList = new RemoteFileList();
        remoteFileList.setState(true);
        JSONObject json = new JSONObject(responseString);
        boolean state = json.optBoolean("state", false);

        if (!state) {
            remoteFileList.setState(false);
            remoteFileList.setError(json.optString("message", "获取最近操作列表失败"));
            return remoteFileList;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            remoteFileList.setState(false);
            remoteFileList.setError("数据格式错误");
            return remoteFileList;
        }

        // The cursor is updated during parsing on the worker thread so the next loadPage sees it;
        // last_data is overwritten even when the list is empty, while startOffset only moves for
        // non-empty pages.
        lastData = data.optString("last_data", "");
        remoteFileList.setCount(data.optInt("count", 0));

        JSONArray listArray = data.optJSONArray("list");
        if (listArray != null && listArray.length() > 0) {
            ArrayList<RemoteFile> files = new ArrayList<>();

            for (int i = 0; i < listArray.length(); i++) {
                JSONObject operationItem = listArray.getJSONObject(i);
                // 获取行为类型，例如 "upload_file"
                String behaviorType = operationItem.optString("behavior_type", "");

                // 只有在是文件相关操作时才解析
                if (isFileBehavior(behaviorType)) {
                    JSONArray itemsArray = operationItem.optJSONArray("items");

                    if (itemsArray != null) {
                        for (int j = 0; j < itemsArray.length(); j++) {
                            JSONObject itemJson = itemsArray.getJSONObject(j);
                            RemoteFile file = parseOperationItem(itemJson, behaviorType);
                            if (file != null) {
                                files.add(file);
                            }
                        }
                    }
                }
            }

            remoteFileList.setData(files);
            // Both counters use the raw group count. A page of 20 groups holding 35 items advances
            // startOffset by 20 and leaves lastOperationCount at 20, so more pages are still
            // expected.
            startOffset += listArray.length();
            lastOperationCount = listArray.length();

            // A single fixed path entry with cid 0 is attached only to non-empty pages.
            RemoteFilePath path = new RemoteFilePath();
            path.setName("最近操作");
            path.setCid("0");
            ArrayList<RemoteFilePath> paths = new ArrayList<RemoteFilePath>();
            paths.add(path);
            remoteFileList.setPath(paths);

        } else {
            remoteFileList.setData(new ArrayList<RemoteFile>());
            // An empty list sets lastOperationCount to 0, which makes handleMessage2 stop further
            // paging.
            lastOperationCount = 0;
        }

        return remoteFileList;
    }

    @Override
    public void reset() {
        // lastOperationCount is not cleared here; the next parsed page rewrites it.
        super.reset();
        startOffset = 0;
        lastData = "";
    }

    @Override
    public void loadPage(int pageIndex) {
        // Does nothing unless the base class allows another page. pageIndex is unused; paging
        // follows startOffset and lastData instead.
        if (canLoadMore()) {
            notifyLoadStart();
            // The offset is captured before the background work and stamped on the result, so
            // handleMessage2 can drop a reply whose offset no longer equals getOffset.
            final int offset = getOffset();

            ThreadPools.submit("RecentOperationsRequest", new Runnable() {
                @Override
                public void run() {
                    RemoteFileList remoteFileList = null;
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("start", String.valueOf(startOffset));
                        // The fixed limit of 20 matches the last-page test in handleMessage2, so
                        // change both together.
                        params.put("limit", "20");
                        params.put("type", "1");
                        params.put("file_behavior_type", "0");
                        params.put("show_note_cal", "0");

                        if (!TextUtils.isEmpty(lastData)) {
                            params.put("last_data", lastData);
                        }

                        HttpClient.RequestBuilder request = HttpClient.newRequest("https://life.115.com/api/1.0/android/1.0/life/recent_operations", params);
                        String session = HttpClient.executeForString(request.attachCancel(createRequest(null)));
                        Log.d("RecentOperationsRequest", "API Response: " + session);

                        // An empty response is delivered as a failed result for this call.
                        if (!TextUtils.isEmpty(session)) {
                            remoteFileList = parseRecentOperations(session);

                            if (remoteFileList == null) {
                                remoteFileList = new RemoteFileList();
                                remoteFileList.setState(false);
                                remoteFileList.setError("解析响应失败");
                            }
                            remoteFileList.setOffset(offset);
                        } else {
                            remoteFileList = new RemoteFileList();
                            remoteFileList.setState(false);
                            remoteFileList.setError("获取最近操作列表失败");
                            remoteFileList.setOffset(offset);
                        }
                    } catch (Exception e) {
                        // Any exception, including a JSON error from parsing, becomes a result
                        // that carries the exception and the captured offset, so the handler still
                        // gets a reply for this load.
                        e.printStackTrace();
                        remoteFileList = new RemoteFileList();
                        remoteFileList.setExcepton(e);
                        remoteFileList.setOffset(offset);
                    }

                    if (remoteFileList != null) {
                        // Posting under 40000107 hands the result to handleMessage2 through the
                        // dispatcher.
                        getDispatcher().post(40000107, remoteFileList);
                    }
                }
            });
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList result = (RemoteFileList) msg.obj;
            // Only a result for the current offset is applied; a late reply that arrives after the
            // offset moved is ignored, and no notification is sent.
            if (result != null && result.getOffset() == getOffset()) {
                this.response = result;
                setState(result.isSuccessful());
                setErrorInfo(result.getErrno(), result.getError());

                if (result.isSuccessful()) {
                    // totalCount is replaced by the page's count field on each successful page.
                    totalCount = result.getCount();
                    if (result.getData() != null) {
                        loadedCount += result.getData().size();
                        items.addAll(result.getData());

                        // 如果返回的条目数小于 20，说明是最后一页
                        if (lastOperationCount < 20) {
                            // The count covers all operations in the page, before non-file
                            // operations are dropped.
                            setHasMore(false);
                        }
                    }
                }
                // The 40000108 notification is sent for failed results too, so listeners see every
                // matched reply.
                notifyResult(40000108);
            }
        }
    }

    /**
     * Returns the display label for an accepted behavior type, or an empty string for any other;
     * callers pass optString values, which are never null.
     */
    private String getOperationDescription(String behaviorType) {
        switch (behaviorType) {
            case "upload_file":
                return "上传文件";
            case "upload_image_file":
                return "上传图片";
            case "backup_album":
                return "备份相册";
            case "receive_files":
                return "接收文件";
            case "browse_document":
                return "浏览文档";
            case "browse_video":
                return "浏览视频";
            case "browse_audio":
                return "浏览音频";
            case "browse_image":
                return "浏览图片";
            case "star_file":
                return "星标文件";
            case "radar_sharing":
                return "雷达分享";
            case "move_file":
                return "移动文件";
            case "move_image_file":
                return "移动图片";
            default:
                return "";
        }
    }

    @Override
    public void loadNext() {
        // Delegates to loadPage, which ignores its argument, so the next page depends only on the
        // cursor fields.
        loadPage(pageSize);
    }
}
