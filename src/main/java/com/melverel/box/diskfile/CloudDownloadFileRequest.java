/*
 * Loads the cloud-download task list page by page and turns each task into a RemoteFile for the
 * shared paged-list logic. loadPage sends the HTTP call from a pool thread and builds a
 * RemoteFileList: parsed, refused by the server, or carrying an exception. It dispatches that list
 * with code 40000107. handleMessage2 takes it back, drops it unless its offset still matches,
 * appends the items and signals 40000108. The page number sent comes from nextPage, which only
 * parseTaskList advances, so pages must be parsed in the order they were requested.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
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

/**
 * 云下载文件请求处理类
 * 专门处理云下载功能的API请求
 */
public class CloudDownloadFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {

    /**
     * Server page number for the next request. It starts at 1 and only parseTaskList moves it
     * forward, after a non-empty page, so an empty or failed page is requested again with the same
     * number.
     */
    private int nextPage = 1;

    public CloudDownloadFileRequest(Handler handler, MessageHost host) {
        super(handler, host);
    }

    /**
     * 解析云下载任务信息
     *
     * @param data   返回数据
     * @param offset 开始位置
     * @return 任务列表
     * @throws JSONException JSON解析异常
     */
    private RemoteFileList parseTaskList(JSONObject data, int offset) throws JSONException {
        // Builds a successful list from the response. Missing paging fields default to page 1 of 1
        // with count 0, so a response without them ends paging.
        RemoteFileList result = new RemoteFileList();
        result.setState(true);
        result.setOffset(offset);

        int currentPage = data.optInt("page", 1);
        int totalPages = data.optInt("page_count", 1);
        int count = data.optInt("count", 0);
        int total = data.optInt("total", 0);

        result.setCount(count);

        JSONArray tasks = data.optJSONArray("tasks");
        // An absent or empty tasks array ends paging and leaves nextPage unchanged.
        if (tasks == null || tasks.length() == 0) {
            result.setData(new ArrayList<RemoteFile>());
            setHasMore(false);
            return result;
        }

        ArrayList<RemoteFile> items = new ArrayList<>();
        // parseTask returns null for tasks it cannot read, and these are skipped, so the item list
        // can be shorter than the array.
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            RemoteFile item = parseTask(task);
            if (item != null) {
                items.add(item);
            }
        }

        result.setData(items);
        // More pages exist only while the reported page is below page_count: page 2 of 3 keeps
        // loading, page 3 of 3 stops.
        setHasMore(currentPage < totalPages);

        // 更新下一页页码
        if (items.size() > 0) {
            // The next page is derived from the server's page field, not from the local counter: a
            // reply for page 2 sets nextPage to 3.
            nextPage = currentPage + 1;
        }

        // 第一页时设置路径信息
        if (offset == 0) {
            ArrayList<RemoteFilePath> paths = new ArrayList<>();
            RemoteFilePath path = new RemoteFilePath();
            path.setName("云下载");
            path.setCid("cloud_download");
            paths.add(path);
            result.setPath(paths);
        }

        return result;
    }

    /**
     * 解析单个云下载任务
     *
     * @param task 任务数据
     * @return RemoteFile对象
     */
    private RemoteFile parseTask(JSONObject task) {
        try {
            // Any exception while reading a task is logged and becomes null, which parseTaskList
            // skips.
            RemoteFile item = new RemoteFile();

            // 基本信息
            item.categoryId = task.optString("delete_file_id", "");
            item.fileId = task.optString("file_id", "");
            item.fileName = task.optString("name", "");
            item.fileSize = task.optLong("size", 0);

            // 云下载特有字段
            item.type = task.optInt("file_category");
            item. pickCode = task.optString("pick_code");
            item. fileType = task.optString("file_classify");
            item.ico = task.optString("file_icon");
            // The mere presence of def2 marks the item as a video, with def2 as its maximum
            // definition.
            if (task.has("def2")){
                item.isVideo = true;
                item.maxDefinition = task.optInt("def2", 0);
            }
            Long playLong;
            // play_long marks a video only when it is positive; it is narrowed to int via
            // intValue.
            if (task.has("play_long")){
                playLong = task.optLong("play_long", 0);
                if (playLong > 0){
                    item.isVideo = true;
                    item.playLong = playLong.intValue();
                }
            }
            // Every task gets the fixed area id "0".
            item.areaId = "0";
            item.info_hash = task.optString("info_hash", "");

            task.optInt("percentDone", 0);
            task.optInt("status", 0);
            task.optString("url", "");
            task.optString("del_path", "");
            task.optString("wp_path_id", "");
            // 时间信息
            long pTime = task.optLong("add_time", 0);
            long uTime = task.optLong("last_update", 0);
            item.pTime = pTime;
            item.uTime = uTime;
            boolean folderFlag =  item.isFolder();
            return item;

        } catch (Exception e) {
            Log.e("CloudDownloadFileRequest", "Failed to parse task item: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void loadPage(final int limit) {
        // Returns without any notification once paging has ended.
        if (!canLoadMore()) return;

        notifyLoadStart();
        // Offset and page are captured before the worker runs, so the result carries the offset
        // that was current when it was requested.
        final int offset = getOffset();
        final int page = nextPage;

        ThreadPools.submit("CloudDownloadFileRequest", new Runnable() {
            public void run() {
                RemoteFileList result;

                try {
                    HashMap<String, String> params = new HashMap<>();
                    // Only stat (the constant 11) and the page number are sent as parameters.
                    params.put("stat", String.valueOf(11));
                    params.put("page", String.valueOf(page));

                    Log.d("CloudDownloadFileRequest", "Requesting page: " + page);

                    String url = "https://api.example/web/lixian/?ct=lixian&ac=task_lists";
                    String ret = HttpClient.executeForString(HttpClient.newRequest(url, params).attachCancel(createRequest(null)));

                    Log.d("CloudDownloadFileRequest", "API Response: " + ret);

                    JSONObject json = new JSONObject(ret);
                    // A missing or false state counts as a refusal; the server's message, or a
                    // default text, becomes the error.
                    boolean success = json.optBoolean("state", false);
                    if (success) {
                        result = parseTaskList(json, offset);
                    } else {
                        result = new RemoteFileList();
                        result.setState(false);
                        result.setError(json.optString("message", "获取云下载列表失败"));
                        result.setOffset(offset);
                    }
                } catch (Exception e) {
                    Log.e("CloudDownloadFileRequest", "Error in request: " + e.getMessage(), e);
                    // Network, HTTP and JSON failures all end here as a result that carries the
                    // exception and the original offset.
                    result = new RemoteFileList();
                    result.setExcepton(e);
                    result.setOffset(offset);
                }

                if (result != null) {
                    // The result goes back through the dispatcher with code 40000107, the only
                    // code handleMessage2 accepts.
                    getDispatcher().dispatch(40000107, result);
                }
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what != 40000107){
            return;
        }
        RemoteFileList result = (RemoteFileList) msg.obj;
        // A result whose offset no longer matches is dropped without notifying, for example when
        // paging moved on while the request was in flight.
        if (result == null || result.getOffset() != getOffset())
            return;

        this.response = result;
        this.setState(result.isSuccessful());
        setErrorInfo(result.getErrno(), result.getError());

        if (result.isSuccessful()) {
            this.totalCount = result.getCount();
            if (result.getData() != null) {
                this.loadedCount += result.getData().size();
                this.items.addAll(result.getData());

                // totalCount is clamped to loadedCount when an empty page arrives short of the
                // total, or when the total is below pageSize. For example, count 5 with pageSize
                // 20 makes totalCount the number loaded.
                if ((result.getData().size() == 0 && totalCount > loadedCount) || totalCount < pageSize) {
                    this.totalCount = loadedCount;
                }
            }
        }

        // 40000108 is signalled for every result that passes the offset check, whether it
        // succeeded or not.
        notifyResult(40000108);
    }
}
