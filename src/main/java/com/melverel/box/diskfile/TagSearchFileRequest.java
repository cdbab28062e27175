/*
 * Loads the files carrying one tag, page by page, from a remote file search service. loadPage
 * captures the current offset, runs the HTTP call and JSON parsing on a worker thread, and posts
 * the resulting RemoteFileList to the dispatcher under message 40000107. handleMessage2 accepts it
 * only if its offset still matches, appends the files, updates the counters and tells the listener
 * with 40000108. The path of a successful result is replaced by a single entry naming the tag, so
 * the list shows the tag as its current folder.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import app.util2.FileTypes;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;
import com.melverel.box.base.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签搜索文件请求
 * 使用/files/search接口按标签ID搜索文件
 */
public class TagSearchFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {

    /**
     * Sent as the file_label search parameter; an empty value ends loadPage with an error result.
     */
    private String tagId;
    /**
     * Only used for the path entry; null is shown as 未知.
     */
    private String tagName;

    public TagSearchFileRequest(Handler handler, MessageHost listener, String tagId, String tagName) {
        super(handler, listener);
        this.tagId = tagId;
        this.tagName = tagName;
    }

    @Override
    public void loadPage(final int limit) {
        if (!canLoadMore()) {
            return;
        }

        // The listener hears that a load started even when the tag check below fails at once.
        notifyLoadStart();
        // Taken before the async work so the reply can be matched against getOffset later; replies
        // for an offset that no longer matches are dropped.
        final int offset = getOffset();

        // 验证标签ID
        if (TextUtils.isEmpty(tagId)) {
            // The error result carries the same offset, so handleMessage2 takes it as the answer
            // for this page and passes it on to the listener.
            RemoteFileList err = new RemoteFileList();
            err.setState(false);
            err.setError("标签ID不能为空");
            err.setOffset(offset);
            getDispatcher().post(40000107, err);
            return;
        }

        // Network and parsing run off the calling thread; results come back only through the
        // dispatcher.
        ThreadPools.submit("TagSearchFileRequest", new Runnable() {
            @Override
            public void run() {
                RemoteFileList fileList = null;
                try {
                    // 使用/files/search接口
                    HashMap<String, String> params = new HashMap<>();
                    // Apart from offset, limit and file_label, every parameter is a fixed string,
                    // so each page of a tag is asked for with the same settings.
                    params.put("search_value", "");
                    params.put("offset", String.valueOf(offset));
                    params.put("limit", String.valueOf(limit));
                    params.put("date", "");
                    params.put("aid", "1");
                    params.put("cid", "0");
                    params.put("pick_code", "");
                    params.put("type", "0");
                    params.put("count_folders", "1");
                    params.put("file_label", tagId); // 标签ID参数
                    params.put("source", "");
                    params.put("format", "json");
                    params.put("order", "file_name");
                    params.put("asc", "1");
                    params.put("hidden", "0");
                    params.put("fc_mix", "0");
                    params.put("show_dir", "1");
                    params.put("natsort", "1");
                    params.put("o", "user_ptime");

                    String url = "https://webapi.cloud.example/files/search";
                    // createRequest cancels any call still in flight from an earlier loadPage and
                    // gives this call its own cancel handle.
                    String jsonResult = HttpClient.executeForString(HttpClient.newRequest(url, params).attachCancel(createRequest(null)));
                    Log.d("TagSearchFileRequest", "Request URL: " + url);
                    Log.d("TagSearchFileRequest", "Request params: " + params);
                    Log.d("TagSearchFileRequest", "API Response length: " + (jsonResult != null ? jsonResult.length() : 0));
                    // Logs only the first 500 characters of a long response; the full text is
                    // still parsed below.
                    if (jsonResult != null && jsonResult.length() > 500) {
                        Log.d("TagSearchFileRequest", "API Response (first 500 chars): " + jsonResult.substring(0, 500) + "...");
                    } else {
                        Log.d("TagSearchFileRequest", "API Response: " + jsonResult);
                    }

                    // An empty or null body leaves fileList null, so nothing is posted and
                    // handleMessage2 is not reached for this page.
                    if (!TextUtils.isEmpty(jsonResult)) {
                        // 尝试手动解析，如果失败再尝试自动解析
                        try {
                            JSONObject root = new JSONObject(jsonResult);
                            fileList = new RemoteFileList();
                            fileList.setState(root.optBoolean("state", false));
                            fileList.setError(root.optString("error", ""));
                            fileList.setCount(root.optInt("count", 0));
                            fileList.offset = offset;
                            
                            // 手动解析data数组
                            if (root.has("data")) {
                                // Without a data key setData is skipped, and handleMessage2 adds
                                // items only when getData is not null.
                                JSONArray dataArray = root.getJSONArray("data");
                                ArrayList<RemoteFile> dataList = new ArrayList<>();
                                Log.d("TagSearchFileRequest", "Data array length: " + dataArray.length());
                                
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject fileObj = dataArray.getJSONObject(i);
                                    
                                    // 记录原始JSON用于调试（前3个文件）
                                    if (i < 3) {
                                        Log.d("TagSearchFileRequest", "File[" + i + "] raw JSON: " + fileObj.toString());
                                    }
                                    
                                    // Each field below reads the long key and falls back to the
                                    // short key only when the long key is absent; a long key
                                    // present with an empty value stays empty. For
                                    // {"n":"a.txt","s":12}, fileName is a.txt and fileSize 12.
                                    RemoteFile file = new RemoteFile();
                                    // 手动映射字段（根据/files/search接口的实际返回格式）
                                    file.fileId = fileObj.optString("file_id", fileObj.optString("fid", ""));
                                    file.categoryId = fileObj.optString("category_id", fileObj.optString("cid", ""));
                                    file.fileName = fileObj.optString("file_name", fileObj.optString("n", ""));
                                    file.fileSize = fileObj.optLong("file_size", fileObj.optLong("s", 0));
                                    file.pickCode = fileObj.optString("pick_code", fileObj.optString("pc", ""));
                                    file.sha1 = fileObj.optString("sha1", "");
                                    // Unlike the fields above, sha is used also when sha1 is
                                    // present but empty.
                                    if (TextUtils.isEmpty(file.sha1)) {
                                        file.sha1 = fileObj.optString("sha", "");
                                    }
                                    file.ico = fileObj.optString("ico", "");
                                    
                                    // 缩略图字段：按优先级尝试多个字段
                                    String thumb = fileObj.optString("u", ""); // 短字段名
                                    // thumb ends as the first non-empty of u, uo and thumb.
                                    if (TextUtils.isEmpty(thumb)) {
                                        thumb = fileObj.optString("uo", "");
                                    }
                                    if (TextUtils.isEmpty(thumb)) {
                                        thumb = fileObj.optString("thumb", "");
                                    }
                                    file.thumb = thumb;
                                    file.thumbUrl = fileObj.optString("thumb_url", "");
                                    
                                    // 文件类型判断：0 为文件夹，1 为文件
                                    if (TextUtils.isEmpty(file.sha1) && TextUtils.isEmpty(file.fileId)) {
                                        // Reached only when sha1 and file id are both empty; a
                                        // non-empty category id then makes a folder (type 0) whose
                                        // id becomes that category id, otherwise a file.
                                        // {"cid":"123","n":"Docs"} gives type 0 and fileId 123,
                                        // while {"fid":"9","cid":"123"} skips this branch and
                                        // gives a file.
                                        if (!TextUtils.isEmpty(file.categoryId) && TextUtils.isEmpty(file.fileId)) {
                                            file.type = 0;
                                            file.fileId = file.categoryId;
                                        } else {
                                            file.type = 1;
                                        }
                                    } else {
                                        file.type = 1;
                                    }
                                    
                                    // 时间字段解析：按优先级尝试多个字段
                                    long pTime = fileObj.optLong("ptime", 0);
                                    // pTime starts from ptime and takes, in turn, the first
                                    // non-zero of user_ptime, t, te and tp; it stays 0 when none
                                    // is set.
                                    if (pTime == 0) {
                                        pTime = fileObj.optLong("user_ptime", 0);
                                    }
                                    if (pTime == 0) {
                                        pTime = fileObj.optLong("t", 0);
                                    }
                                    if (pTime == 0) {
                                        pTime = fileObj.optLong("te", 0);
                                    }
                                    if (pTime == 0) {
                                        pTime = fileObj.optLong("tp", 0);
                                    }
                                    
                                    // Update time likewise from utime, then user_utime, then tu.
                                    long uTime = fileObj.optLong("utime", 0);
                                    if (uTime == 0) {
                                        uTime = fileObj.optLong("user_utime", 0);
                                    }
                                    if (uTime == 0) {
                                        uTime = fileObj.optLong("tu", 0);
                                    }
                                    
                                    file.pTime = pTime;
                                    file.uTime = uTime;
                                    file.realUserPtime = pTime;
                                    
                                    // 其他字段
                                    file.isMark = fileObj.optBoolean("is_mark", fileObj.optBoolean("m", false));
                                    file.fileStatus = fileObj.optString("file_status", "1");
                                    file.areaId = fileObj.optString("area_id", fileObj.optString("aid", "1"));
                                    
                                    // 视频相关字段
                                    boolean isVideo = fileObj.optBoolean("iv", fileObj.optBoolean("is_video", false));
                                    file.isVideo = isVideo;
                                    // When the flag is false or missing, the file name decides
                                    // through FileTypes.isVideo.
                                    if (!isVideo && file.fileName != null) {
                                        file.isVideo = FileTypes.isVideo(file.fileName);
                                    }
                                    file.maxDefinition = fileObj.optInt("vdi", 0);
                                    // Set only when the key exists, so RemoteFile keeps its own
                                    // defaults otherwise.
                                    if (fileObj.has("last_time")) {
                                        file.lastTime = fileObj.optInt("last_time");
                                    }
                                    if (fileObj.has("current_time")) {
                                        file.currentTime = fileObj.optInt("current_time");
                                    }
                                    
                                    if (i < 3) {
                                        Log.d("TagSearchFileRequest", "Parsed file[" + i + "]: name=" + file.fileName + 
                                              ", type=" + file.type + 
                                              ", fileId=" + file.fileId + 
                                              ", categoryId=" + file.categoryId + 
                                              ", pTime=" + file.pTime + 
                                              ", uTime=" + file.uTime + 
                                              ", sha1=" + file.sha1 + 
                                              ", ico=" + file.ico + 
                                              ", thumb=" + file.thumb + 
                                              ", isVideo=" + file.isVideo +
                                              ", maxDefinition=" + file.maxDefinition);
                                    }
                                    
                                    dataList.add(file);
                                }
                                fileList.setData(dataList);
                            }
                        } catch (Exception e) {
                            // Any parse error, such as a malformed body or data that is not an
                            // array, drops the partial list and fills a fresh one through
                            // JsonHelper instead; if that also throws, the outer catch handles it.
                            Log.e("TagSearchFileRequest", "Failed to parse JSON", e);
                            // 如果手动解析失败，尝试自动解析
                            fileList = new RemoteFileList();
                            JsonHelper.fillFromJson(jsonResult, fileList);
                        }
                        
                        final RemoteFileList finalFileList = fileList;
                        
                        // 完整日志：检查解析结果
                        Log.d("TagSearchFileRequest", "Parse result - state: " + finalFileList.isState() + ", error: " + finalFileList.getError());
                        if (finalFileList.getData() != null) {
                            Log.d("TagSearchFileRequest", "File count: " + finalFileList.getData().size());
                            for (int i = 0; i < Math.min(3, finalFileList.getData().size()); i++) {
                                RemoteFile file = finalFileList.getData().get(i);
                                Log.d("TagSearchFileRequest", "File[" + i + "] - name: " + file.getFileName() + 
                                      ", type: " + file.type + 
                                      ", cid: " + file.getCategoryId() + 
                                      ", pTime: " + file.pTime + 
                                      ", uTime: " + file.uTime + 
                                      ", realUserPtime: " + file.realUserPtime + 
                                      ", displayTime: " + file.getDisplayTime() + 
                                      ", ico: " + file.getIco());
                            }
                        }

                        // Set again because the fallback parse does not pass through the offset
                        // assignment above; handleMessage2 compares this value with getOffset.
                        finalFileList.setOffset(offset);
                        // On success any server path is replaced by one entry named 标签： plus the
                        // tag name, or 未知 when null, with cid tag_ plus the tag id, e.g. tag_42.
                        if (finalFileList.isSuccessful()) {
                            // 设置当前路径为标签标题
                            if (finalFileList.getPath() == null) {
                                finalFileList.setPath(new ArrayList<RemoteFilePath>());
                            }
                            finalFileList.getPath().clear();
                            RemoteFilePath path = new RemoteFilePath();
                            path.setName("标签：" + (tagName != null ? tagName : "未知"));
                            path.setCid("tag_" + tagId);
                            finalFileList.getPath().add(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or other failures still post a result, carrying the exception and
                    // the same offset so the listener learns the page failed.
                    fileList = new RemoteFileList();
                    fileList.setExcepton(e);
                    fileList.setOffset(offset);
                }

                if (fileList != null) {
                    getDispatcher().post(40000107, fileList);
                }
            }
        });
    }

    @Override
    public Object clone() {
        // super.clone already copies both tag fields; the null check covers a failed super.clone.
        TagSearchFileRequest result = (TagSearchFileRequest) super.clone();
        if (result != null) {
            result.tagId = tagId;
            result.tagName = tagName;
        }
        return result;
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 40000107: {
                RemoteFileList result = (RemoteFileList) msg.obj;
                // Drops replies for any other offset, e.g. a late page for offset 20 after reset
                // or after items grew to 40.
                if (result == null || result.getOffset() != getOffset()) {
                    return;
                }

                response = result;
                // setErrorInfo then recomputes state from errno and error, so that result is the
                // state that remains.
                setState(result.isSuccessful());
                setErrorInfo(result.getErrno(), result.getError());

                if (result.isSuccessful()) {
                    // Server count is taken first and then possibly trimmed below.
                    totalCount = result.getCount();
                    if (result.getData() != null) {
                        loadedCount += result.getData().size();
                        // Appended without the duplicate check that addItem and addAll2 apply.
                        items.addAll(result.getData());
                        // && binds before ||: the total is clamped to what is loaded when an empty
                        // page arrives while more were expected, or when the server count is below
                        // pageSize. Count 100, 40 loaded, empty page: total becomes 40 and
                        // canLoadMore turns false; count 15 with 15 loaded: total 15.
                        if (result.getData().size() == 0 && totalCount > loadedCount || totalCount < pageSize) {
                            totalCount = loadedCount;
                        }
                    }
                    sortOrder = result.sortOrder;
                    sortAsc = result.sortAsc ? 1 : 0;
                    // Folders and files count as mixed when fc_mix is 0.
                    folderMix = result.fc_mix == 0;
                }

                // Sent on success and failure alike, with this request as the payload.
                notifyResult(40000108);
                break;
            }
        }
    }
}
