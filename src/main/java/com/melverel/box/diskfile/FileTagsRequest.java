/*
 * Loads the tag list from a configurable API URL as a paged list of RemoteFile entries. loadPage
 * builds a GET URL with offset, limit and a fixed sort by update time, newest first. It runs the
 * request on a thread pool and hands the parsed list to the dispatcher under 40000107.
 * handleMessage2 accepts the result only if its offset still matches the current one, then appends
 * the items, updates counts and sort fields and posts 40000108. parseTagList and parseTag turn the
 * JSON body into RemoteFile entries with category mark 99.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件标签列表请求
 */
public class FileTagsRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {

    /**
     * Base address of the tag API. It is checked for emptiness before each page request and is
     * copied across by clone.
     */
    private String apiUrl;

    public FileTagsRequest(Handler handler, MessageHost callback, String apiUrl) {
        super(handler, callback);
        this.apiUrl = apiUrl;
        android.util.Log.e("FileTagsRequest", "========== FileTagsRequest Created ==========");
        android.util.Log.e("FileTagsRequest", "API URL: " + apiUrl);
        android.util.Log.e("FileTagsRequest", "Handler: " + (handler != null ? "NOT NULL" : "NULL"));
        android.util.Log.e("FileTagsRequest", "Callback: " + (callback != null ? "NOT NULL" : "NULL"));
        android.util.Log.e("FileTagsRequest", "==========================================");
    }

    @Override
    public void loadPage(final int count) {
        android.util.Log.e("FileTagsRequest", "========== nextPage CALLED ==========");
        android.util.Log.e("FileTagsRequest", "hasMore(): " + canLoadMore());
        android.util.Log.e("FileTagsRequest", "count: " + count);
        android.util.Log.e("FileTagsRequest", "current offset: " + getOffset());
        android.util.Log.e("FileTagsRequest", "=====================================");
        
        // When canLoadMore reports no further pages, nothing is requested and no start notice is
        // sent.
        if (canLoadMore()) {
            notifyLoadStart();
            final int offset = getOffset();
            final String url = apiUrl;
            
            android.util.Log.d("FileTagsRequest", "nextPage executing, offset=" + offset + ", count=" + count);
            
            // An empty URL is answered at once on the calling thread. An unsuccessful list stamped
            // with the current offset goes straight through handleMessage2, so listeners still get
            // a 40000108 result.
            if (TextUtils.isEmpty(url)) {
                RemoteFileList fileList = new RemoteFileList();
                fileList.setState(false);
                fileList.setError("文件标签API URL不能为空");
                fileList.setOffset(offset);
                handleMessage2(Message.obtain(null, 40000107, fileList));
                return;
            }
            
            ThreadPools.submit("FileTagsRequest", new Runnable() {
                @Override
                public void run() {
                    RemoteFileList fileList;
                    try {
                        // This map is only written to the log. The request itself uses the query
                        // string built below.
                        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
                        params.put("offset", String.valueOf(offset));
                        params.put("limit", String.valueOf(count));
                        params.put("sort", "update_time");
                        params.put("order", "desc");
                        
                        android.util.Log.d("FileTagsRequest", "About to call API with params: " + params);
                        
                        // 构建带查询参数的URL（GET方式）
                        StringBuilder urlWithParams = new StringBuilder(url);
                        // Example: offset 20 and count 30 give
                        // url?offset=20&limit=30&sort=update_time&order=desc.
                        urlWithParams.append("?offset=").append(offset);
                        urlWithParams.append("&limit=").append(count);
                        urlWithParams.append("&sort=update_time");
                        urlWithParams.append("&order=desc");
                        
                        android.util.Log.d("FileTagsRequest", "Trying GET request to: " + urlWithParams.toString());
                        
                        // 使用GET方式调用API
                        String responseText = HttpClient.executeForString(
                                HttpClient.newRequest(urlWithParams.toString(), new HashMap<>())
                                        .attachCancel(createRequest(null)));
                        
                        android.util.Log.d("FileTagsRequest", "Request URL: " + url);
                        android.util.Log.d("FileTagsRequest", "Request params: " + params.toString());
                        android.util.Log.d("FileTagsRequest", "API Response: " + responseText);
                        android.util.Log.d("FileTagsRequest", "Response length: " + (responseText != null ? responseText.length() : "null"));
                        // parseTagList can throw JSONException. The catch below turns that, or any
                        // request failure, into a list that carries the exception.
                        fileList = parseTagList(responseText);
                        // The offset is stamped on both success and failure, so handleMessage2 can
                        // drop answers for a page that is no longer current.
                        fileList.setOffset(offset);
                    } catch (Exception e) {
                        fileList = new RemoteFileList();
                        fileList.setExcepton(e);
                        fileList.setOffset(offset);
                    }
                    
                    android.util.Log.d("FileTagsRequest", "Sending fileList to UI, state=" + fileList.isSuccessful() + 
                        ", count=" + (fileList.getData() != null ? fileList.getData().size() : 0));
                    // The result is handed to the dispatcher for handleMessage2 rather than
                    // written into the list fields from this pool task.
                    getDispatcher().dispatch(40000107, fileList);
                }
            });
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList fileList = (RemoteFileList) msg.obj;
            // A list whose offset differs from the current offset is ignored completely and no
            // 40000108 is sent. For example, if getOffset() now returns 0, a late answer stamped
            // 20 is dropped.
            if (fileList != null && fileList.getOffset() == getOffset()) {
                response = fileList;
                setState(fileList.isSuccessful());
                // Error info is copied even on success, so stale errors are replaced by whatever
                // the accepted list carries.
                setErrorInfo(fileList.getErrno(), fileList.getError());

                if (fileList.isSuccessful()) {
                    totalCount = fileList.getCount();
                    if (fileList.getData() != null) {
                        loadedCount += fileList.getData().size();
                        items.addAll(fileList.getData());
                        // Because && binds tighter than ||, the total is clamped to the loaded
                        // count in two cases. One is an empty page while more items were claimed:
                        // total 100 with 40 loaded becomes 40. The other is a total below the page
                        // size: total 5 with page size 20 becomes the loaded count.
                        if (fileList.getData().size() == 0 && totalCount > loadedCount
                                || totalCount < pageSize) {
                            totalCount = loadedCount;
                        }
                    }

                    sortOrder = fileList.sortOrder;
                    sortAsc = fileList.sortAsc ? 1 : 0;
                    // folderMix is true only when fc_mix is 0.
                    folderMix = fileList.fc_mix == 0;

                }
                // Sent for every accepted list, successful or not.
                notifyResult(40000108);
            }
        }
    }

    /**
     * 解析文件标签列表JSON
     */
    private RemoteFileList parseTagList(String jsonStr) throws org.json.JSONException {
        RemoteFileList fileList = new RemoteFileList();
        // Starts out successful. Each early return below sets it to false and adds a message.
        fileList.setState(true);

        if (TextUtils.isEmpty(jsonStr)) {
            fileList.setState(false);
            fileList.setError("响应为空");
            return fileList;
        }

        JSONObject json = new JSONObject(jsonStr);
        
        // A missing "state" key counts as failure.
        if (!json.optBoolean("state", false)) {
            fileList.setState(false);
            fileList.setError(json.optString("message", "获取文件标签列表失败"));
            android.util.Log.e("FileTagsRequest", "API error: " + json.optString("message"));
            return fileList;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            fileList.setState(false);
            fileList.setError("数据格式错误");
            return fileList;
        }

        // A missing total gives 0. When pageSize is above 0, the clamp in handleMessage2 then sets
        // totalCount to the loaded count.
        int total = data.optInt("total", 0);
        fileList.setCount(total);

        JSONArray tagsArray = data.optJSONArray("list");
        android.util.Log.d("FileTagsRequest", "Tags count: " + (tagsArray != null ? tagsArray.length() : 0));
        if (tagsArray != null && tagsArray.length() > 0) {
            ArrayList<RemoteFile> tags = new ArrayList<RemoteFile>();
            for (int i = 0; i < tagsArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, which fails the whole
                // page instead of skipping one tag.
                JSONObject tagObj = tagsArray.getJSONObject(i);
                RemoteFile tag = parseTag(tagObj);
                // parseTag as shown always returns an entry, so every array element is kept.
                if (tag != null) {
                    tags.add(tag);
                    android.util.Log.d("FileTagsRequest", "Added tag: " + tag.fileName + ", id: " + tag.fileId);
                }
            }
            
            fileList.setData(tags);
            
            // 设置路径信息（标签列表的根路径）
            ArrayList<RemoteFilePath> paths = new ArrayList<RemoteFilePath>();
            RemoteFilePath rootPath = new RemoteFilePath();
            rootPath.setName("文件标签");
            rootPath.setCid("0");
            paths.add(rootPath);
            fileList.setPath(paths);
        } else {
            fileList.setData(new ArrayList<RemoteFile>());
        }

        return fileList;
    }

    /**
     * 解析单个标签对象
     */
    private RemoteFile parseTag(JSONObject tagObj) {
        RemoteFile file = new RemoteFile();
        // A missing id becomes an empty string, which is also used as the category id.
        file.fileId = tagObj.optString("id", "");
        file.categoryId = file.fileId;
        file.fileName = tagObj.optString("name", "");
        file.type = 0;
        file.ico = "";
        file.fileSize = 0L;
        
        // 时间戳处理
        long updateTime = tagObj.optLong("update_time", 0);
        // 如果时间戳是秒，转换为毫秒
        if (updateTime > 0 && updateTime < 10000000000L) {
            updateTime *= 1000;
        }
        file.uTime = updateTime;
        
        long createTime = tagObj.optLong("create_time", 0);
        if (createTime > 0 && createTime < 10000000000L) {
            createTime *= 1000;
        }
        file.pTime = createTime;
        
        // 保存颜色信息到描述字段
        String color = tagObj.optString("color", "");
        if (!TextUtils.isEmpty(color)) {
            // The color is stored as "color:<value>". Without a color, description keeps its
            // default.
            file.description = "color:" + color;
        }
        
        // 设置标签标记
        file.setCateMark(99);
        
        android.util.Log.d("FileTagsRequest", "Parsed label: name=" + file.fileName + ", id=" + file.fileId + ", color=" + color);

        return file;
    }

    @Override
    public Object clone() {
        // apiUrl is copied explicitly after the base clone. A null result from super.clone is
        // passed back unchanged.
        FileTagsRequest clone = (FileTagsRequest) super.clone();
        if (clone != null) {
            clone.apiUrl = this.apiUrl;
        }
        return clone;
    }
}
