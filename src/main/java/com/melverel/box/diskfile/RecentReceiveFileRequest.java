/*
 * Loads the recently received files list in pages on a background pool, keeping only entries with
 * a file id and an accepted share_state and turning each into a RemoteFile. loadPage sends the
 * base-class offset and pageSize, tags the parsed RemoteFileList with that offset and posts it
 * under message 40000107. handleMessage2 applies it only if the offset still matches, appends the
 * files and adjusts totalCount so paging can stop.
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

/**
 * 最近接收列表请求
 */
public class RecentReceiveFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {

    public RecentReceiveFileRequest(Handler handler, MessageHost messageHost) {
        super(handler, messageHost);
    }

    /**
     * Builds a RemoteFile from one received entry; absent fields fall back to empty strings, zero
     * or false, and it never returns null.
     */
    private RemoteFile parseReceivedItem(JSONObject json) {
        RemoteFile remoteFile = new RemoteFile();

        // 1. 基本信息
        remoteFile.fileId = json.optString("file_id", "");
        remoteFile.categoryId = json.optString("file_id", "");
        remoteFile.parentId = json.optString("parent_id", "");
        remoteFile.fileName = json.optString("file_name", "");
        remoteFile.fileSize = json.optLong("file_size", 0);
        remoteFile.sha1 = json.optString("sha1", "");
        remoteFile.pickCode = json.optString("pick_code", "");

        // 2. 类型判断
        int category = json.optInt("file_category", 1);
        // Categories 0 and 2 both become type 0 with no icon. Any other value, including a missing
        // file_category read as 1, becomes type 1 with its ico.
        if (category == 0) {
            remoteFile.type = 0;
            remoteFile.ico = "";
        } else if (category == 2) {
            remoteFile.type = 0;
            remoteFile.ico = "";
        } else {
            remoteFile.type = 1;
            remoteFile.ico = json.optString("ico", "");
        }

        // 3. 视频信息
        int isv = json.optInt("isv", 0);
        // Video fields are read whenever isv equals 1, whatever the category; play_long is
        // truncated, so 95.7 becomes 95.
        if (isv == 1) {
            remoteFile.isVideo = true;
            remoteFile.playLong = (int) json.optDouble("play_long", 0);
            remoteFile.maxDefinition = json.optInt("vdi", 0);
            if (json.has("last_time")) remoteFile.lastTime = json.optInt("last_time");
            if (json.has("current_time")) remoteFile.currentTime = json.optInt("current_time");
        }

        // 4. 缩略图
        String thumb = json.optString("thumb", "");
        // Only the thumb key is used here; an empty value leaves the thumbnail unset.
        if (!TextUtils.isEmpty(thumb)) {
            remoteFile.setThumb(thumb);
        }

        // 5. 时间处理
        long pTime = json.optLong("create_time", 0);
        // Values below 10,000,000,000 are multiplied by 1000, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000; larger values pass unchanged.
        if (pTime > 0 && pTime < 10000000000L) pTime *= 1000;
        remoteFile.pTime = pTime;

        long uTime = json.optLong("update_time", 0);
        if (uTime > 0 && uTime < 10000000000L) uTime *= 1000;
        // A missing, zero or negative update_time falls back to the adjusted create time.
        remoteFile.uTime = uTime > 0 ? uTime : pTime; // 优先用 update_time

        // 6. 星标字段
        remoteFile.isMark = "1".equals(json.optString("ism", "0"));

        json.optInt("type", 0);

        return remoteFile;
    }

    /**
     * A false state yields a failed list with the server message or a default, and a missing data
     * object yields a format error. Otherwise total becomes the count. A non-object body or list
     * entry throws JSONException, which loadPage reports as an exception result.
     */
    private RemoteFileList parseReceivedList(String responseString) throws JSONException {
        RemoteFileList remoteFileList = new RemoteFileList();
        remoteFileList.setState(true);

        JSONObject json = new JSONObject(responseString);
        if (!json.optBoolean("state", false)) {
            remoteFileList.setState(false);
            remoteFileList.setError(json.optString("message", "获取最近接收列表失败"));
            return remoteFileList;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            remoteFileList.setState(false);
            remoteFileList.setError("数据格式错误");
            return remoteFileList;
        }

        remoteFileList.setCount(data.optInt("total", 0));

        JSONArray list = data.optJSONArray("list");
        if (list != null && list.length() > 0) {
            ArrayList<RemoteFile> files = new ArrayList<>();
            int skipped = 0;

            for (int i = 0; i < list.length(); i++) {
                JSONObject json_temp = list.getJSONObject(i);
                // A missing share_state reads as -1 and is accepted just like 1; any other value,
                // or an empty file_id, skips the entry.
                int shareState = json_temp.optInt("share_state", -1);

                // 只添加 share_state = 1 或 -1 且文件ID不为空的项目
                if (!TextUtils.isEmpty(json_temp.optString("file_id", "")) &&
                        (shareState == 1 || shareState == -1)) {
                    RemoteFile remoteFile = parseReceivedItem(json_temp);
                    if (remoteFile != null) {
                        files.add(remoteFile);
                    }
                } else {
                    // Skipped entries still fill server slots, so a page can return fewer files
                    // than the limit sent, even zero.
                    skipped++;
                }
            }

            // 输出统计信息
            if (skipped > 0) {
                Log.d("RecentReceiveFileRequest",
                      "Total: " + list.length() + ", Added: " + files.size() + ", Skipped: " + skipped);
            }

            remoteFileList.setData(files);

            // A single fixed path entry with cid 0 is attached whenever the list is non-empty,
            // even if every entry was skipped.
            RemoteFilePath path = new RemoteFilePath();
            path.setName("最近接收");
            path.setCid("0");
            ArrayList<RemoteFilePath> paths = new ArrayList<RemoteFilePath>();
            paths.add(path);
            remoteFileList.setPath(paths);
        } else {
            remoteFileList.setData(new ArrayList<RemoteFile>());
        }

        return remoteFileList;
    }

    @Override
    public void loadPage(int page) {
        if (canLoadMore()) {
            notifyLoadStart();
            // The offset captured here is stamped on the result so that handleMessage2 can drop
            // replies that arrive after the offset has moved.
            final int offset = getOffset();
            ThreadPools.submit("RecentReceiveFileRequest", new Runnable() {
                @Override
                public void run() {
                    RemoteFileList remoteFileList = null;
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("offset", String.valueOf(offset));
                        // The limit sent comes from pageSize; the page argument is ignored.
                        params.put("limit", String.valueOf(pageSize));

                        HttpClient.RequestBuilder request = HttpClient.newRequest("https://webapi.115.com/history/receive_list", params);
                        String session = HttpClient.executeForString(request.attachCancel(createRequest(null)));

                        // An empty response posts a failed result, so handleMessage2 still notifies.
                        if (!TextUtils.isEmpty(session)) {
                            remoteFileList = parseReceivedList(session);
                            if (remoteFileList == null) {
                                remoteFileList = new RemoteFileList();
                                remoteFileList.setState(false);
                                remoteFileList.setError("解析响应失败");
                            }
                            remoteFileList.setOffset(offset);
                        } else {
                            remoteFileList = new RemoteFileList();
                            remoteFileList.setState(false);
                            remoteFileList.setError("获取最近接收列表失败");
                            remoteFileList.setOffset(offset);
                        }
                    } catch (Exception e) {
                        // Any failure, including a JSON error from parsing, posts an exception
                        // result with the captured offset, so the load still gets a reply.
                        e.printStackTrace();
                        remoteFileList = new RemoteFileList();
                        remoteFileList.setExcepton(e);
                        remoteFileList.setOffset(offset);
                    }

                    if (remoteFileList != null) {
                        getDispatcher().post(40000107, remoteFileList);
                    }
                }
            });
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList remoteFileList = (RemoteFileList) msg.obj;
            // A result is applied only if its offset equals the current one; stale replies are
            // dropped silently, without notifyResult.
            if (remoteFileList != null && remoteFileList.getOffset() == getOffset()) {
                this.response = remoteFileList;
                setState(remoteFileList.isSuccessful());
                setErrorInfo(remoteFileList.getErrno(), remoteFileList.getError());
                if (remoteFileList.isSuccessful()) {
                    totalCount = remoteFileList.getCount();
                    if (remoteFileList.getData() != null) {
                        loadedCount += remoteFileList.getData().size();
                        items.addAll(remoteFileList.getData());
                        // Caps totalCount at loadedCount when an empty page arrives while the
                        // server still claims more, or when the server total is below pageSize.
                        // Example: total 45 and loaded 40, and a page whose entries were all
                        // skipped adds 0, so totalCount becomes 40. With total 7 and pageSize 20,
                        // totalCount becomes the number of files actually kept.
                        if ((0 == remoteFileList.getData().size() && totalCount > loadedCount) || totalCount < pageSize) {
                            totalCount = loadedCount;
                        }
                    }
                }
                // The 40000108 notification is sent for failed results as well.
                notifyResult(40000108);
            }
        }
    }

    @Override
    public void loadNext() {
        // Passes pageSize as the page argument, which loadPage ignores.
        loadPage(pageSize);
    }
}
