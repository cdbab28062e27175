/*
 * Loads the user's share list page by page from the usershare/list endpoint, filtered by
 * shareType, and turns each active share into an ObtaZoFile. loadPage sends offset, limit and a
 * type value from a ThreadPools worker, where parseResponse and parseFile build a RemoteFileList
 * that goes out as message 40000107. handleMessage2 takes it back, ignores results whose offset no
 * longer matches, adds the items to the paged state inherited from PagedFileRequest and reports
 * with 40000108. The flow mirrors ObtaZoFileListRequest, except that the list sits under data.list
 * and the path is a single fixed label.
 */
package obtazo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;
import com.melverel.box.androidclient.obtazo.model.ObtaZoFile;
import com.melverel.box.diskfile.PagedFileRequest;

import app.files2.ThreadPools;

import java.util.HashMap;

import app.ui.MessageHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DebugLog2;
import app.http.HttpClient;

/**
 * 获取共享列表请求
 * 接口: usershare/list
 */
public class ObtaZoFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {
    /**
     * Read by loadPage to choose the type parameter and by parseResponse to choose the path label.
     * The worker reads it when it runs, so setShareType should be called before a load.
     */
    private int shareType = 1;  // 共享类型：0全部，1我共享的，2共享给我的

    public ObtaZoFileRequest(Handler dispatcher, MessageHost host) {
        super(dispatcher, host);
    }

    /**
     * Unlike the directory listing, a successful response must carry a data object. If it is
     * absent, the result is a failed list with a format error, not an empty list.
     */
    private RemoteFileList parseResponse(String json) throws JSONException {
        RemoteFileList fileList = new RemoteFileList();
        fileList.setState(true);
        
        JSONObject jsonObject = new JSONObject(json);
        DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - jsonObject keys: " + jsonObject.keys());
        
        boolean state = jsonObject.optBoolean("state", false);
        DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - state: " + state);
        
        if (!state) {
            fileList.setState(false);
            String error = jsonObject.optString("error", "获取共享列表失败");
            DebugLog2.debug("ObtaZoFileRequest", "parseResponse - API error: " + error);
            fileList.setError(error);
            return fileList;
        }
        
        // 解析data对象
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            fileList.setState(false);
            fileList.setError("数据格式错误");
            DebugLog2.debug("ObtaZoFileRequest", "parseResponse - data is null");
            return fileList;
        }
        DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - data keys: " + dataObj.keys());
        
        // 设置总数
        int count = dataObj.optInt("count", 0);
        // count is stored as the server sends it and is not reduced by the shares skipped below,
        // so it can exceed the number of items returned.
        fileList.setCount(count);
        DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - count: " + count);
        
        // 解析list数组
        JSONArray jList = dataObj.optJSONArray("list");
        if (jList != null && jList.length() > 0) {
            java.util.ArrayList<RemoteFile> files = new java.util.ArrayList<RemoteFile>();
            DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - list length: " + jList.length());
            for (int i = 0; i < jList.length(); i++) {
                JSONObject obj = jList.getJSONObject(i);
                DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - item " + i + ": " + obj.toString());
                // 过滤已取消的共享
                String shareState = obj.optString("share_state", "0");
                // A missing share_state counts as "0" and the item is kept; any other value, e.g.
                // "1", skips the item.
                if (!"0".equals(shareState)) {
                    DebugLog2.verbose("ObtaZoFileRequest", "Skip cancelled share: " + obj.toString());
                    continue;
                }
                // This calls the parseFile of this class, which builds a ObtaZoFile, a
                // RemoteFile subtype, so each item also carries its share fields.
                RemoteFile file = parseFile(obj);
                if (file != null) {
                    files.add(file);
                    DebugLog2.verbose("ObtaZoFileRequest", "Added file: " + file.fileName);
                }
            }
            fileList.setData(files);
            
            // 设置路径信息
            RemoteFilePath path = new RemoteFilePath();
            // The label follows shareType: 0 and 1 have their own names, and every other value
            // falls through to the shared-with-me label.
            if (shareType == 0) {
                path.setName("全部共享");
            } else if (shareType == 1) {
                path.setName("我共享的");
            } else {
                path.setName("共享给我的");
            }
            // The single path entry gets cid "0". It is only built when the list has at least one
            // element, even if every element was skipped.
            path.setCid("0"); // 根目录
            java.util.ArrayList<RemoteFilePath> pathList = new java.util.ArrayList<RemoteFilePath>();
            pathList.add(path);
            fileList.setPath(pathList);
            
            DebugLog2.verbose("ObtaZoFileRequest", "Parsed " + files.size() + " files from " + jList.length() + " total");
        } else {
            // 空列表
            DebugLog2.verbose("ObtaZoFileRequest", "parseResponse - list is " + (jList == null ? "null" : "empty"));
            fileList.setData(new java.util.ArrayList<RemoteFile>());
        }

        return fileList;
    }

    /**
     * Builds an ObtaZoFile from one share entry. Missing keys become empty strings, share_state
     * defaults to "0", and type, icon and size are set to fixed values the entry does not provide,
     * so this never returns null.
     */
    private ObtaZoFile parseFile(JSONObject object) {
        ObtaZoFile file = new ObtaZoFile();
        
        // 共享相关字段
        file.setShareId(object.optString("share_id", ""));
        file.setOwnerId(object.optString("share_uid", ""));
        file.setFileId2(object.optString("share_fid", ""));
        file.setShareStateCode(object.optString("share_state", "0"));
        file.setShareDesc(object.optString("share_user_name", ""));
        file.setPickCode(object.optString("pick_code", ""));
        
        // 文件相关字段（RemoteFile基类字段）
        // fileId 与 categoryId 均取自 share_fid
        String fileIdValue = file.getFileId2();
        file.setFileId(fileIdValue);
        file.categoryId = file.getFileId2();
        file.fileName = object.optString("file_name", "");
        // join_time可能是秒或毫秒，需要处理
        long joinTime = object.optLong("join_time", 0);
        // Same rule as the directory listing: 1234567890 seconds becomes 1234567890000 ms, while
        // values of 10000000000 and above are left as milliseconds.
        if (joinTime > 0 && joinTime < 10000000000L) {
            // 如果小于10^10，说明是秒，转换为毫秒
            joinTime *= 1000;
        }
        file.setShareTime(joinTime);
        file.pTime = joinTime;  // join_time作为上传时间（毫秒）
        file.uTime = joinTime;  // join_time也作为更新时间
        file.type = 0;
        file.ico = "";
        file.fileSize = 0;  // 文件大小未知
        
        return file;
    }

    @Override
    public void loadPage(int pageNo) {
        // The pageNo argument is not read; offset comes from getOffset() and is captured so the
        // handler can recognize this page's answer.
        if (canLoadMore()) {
            notifyLoadStart();
            final int offset = getOffset();
            
            ThreadPools.submit("ObtaZoFileRequest", new Runnable() {
                @Override
                public void run() {
                    RemoteFileList remoteFileList = null;
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("offset", String.valueOf(offset));
                        params.put("limit", String.valueOf(pageSize));
                        
                        // type参数：根据shareType设置
                        if (2 == shareType) {
                            params.put("type", "others");  // 共享给我的
                        } else if (1 == shareType) {
                            params.put("type", "mine");  // 我共享的
                        } else {
                            params.put("type", "all");  // 全部共享
                        }
                        
                        String paramsStr = params.toString();
                        DebugLog2.verbose("ObtaZoFileRequest", "Request params: " + paramsStr);
                        
                        String url = "https://webapi.files.example/usershare/list";
                        HttpClient.RequestBuilder request = HttpClient.newRequest(url, params);
                        String json = HttpClient.executeForString(request.attachCancel(createRequest(null)));
                        
                        // Bodies under 2000 characters are logged whole; longer ones are cut to
                        // their first 500 characters.
                        DebugLog2.verbose("ObtaZoFileRequest", "Response length: " + (json != null ? json.length() : 0));
                        // 只在响应较短时记录完整响应，避免日志过大
                        if (json != null && json.length() < 2000) {
                            DebugLog2.verbose("ObtaZoFileRequest", "Response: " + json);
                        } else if (json != null) {
                            DebugLog2.verbose("ObtaZoFileRequest", "Response (first 500 chars): " + json.substring(0, Math.min(500, json.length())));
                        }
                        // A null or empty body leaves remoteFileList null, and no message is sent.
                        if (!TextUtils.isEmpty(json)) {
                            remoteFileList = parseResponse(json);
                            if (remoteFileList == null) {
                                remoteFileList = new RemoteFileList();
                                remoteFileList.setState(false);
                                remoteFileList.setError("解析响应失败");
                            }
                            remoteFileList.setOffset(offset);
                        }
                    } catch (Exception e) {
                        DebugLog2.debug("ObtaZoFileRequest", "Request error: " + e.getMessage());
                        e.printStackTrace();
                        remoteFileList = new RemoteFileList();
                        remoteFileList.setExcepton(e);
                        remoteFileList.setOffset(offset);
                    }
                    
                    if (remoteFileList != null) {
                        getDispatcher().sendMessage(40000107, remoteFileList);
                    }
                }
            });
        }
    }

    /**
     * Sets hasMore to true before loading; the argument 30 is not read by loadPage, which takes
     * its position from getOffset().
     */
    public void reload() {
        setHasMore(true);
        loadPage(30);
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList pagedFileList = (RemoteFileList) msg.obj;
            // Results for any offset other than the current one are discarded without being
            // counted.
            if (pagedFileList == null || pagedFileList.getOffset() != getOffset()) {
                return;
            }
            this.response = pagedFileList;
            setState(pagedFileList.isSuccessful());
            setErrorInfo(pagedFileList.getErrno(), pagedFileList.getError());
            if (pagedFileList.isSuccessful()) {
                this.totalCount = pagedFileList.getCount();
                if (pagedFileList.getData() != null) {
                    this.loadedCount += pagedFileList.getData().size();
                    this.items.addAll(pagedFileList.getData());
                    // Count 12 with pageSize 20 sets totalCount to loadedCount at once. With count
                    // 100, 60 loaded and an empty page, totalCount drops to 60.
                    if ((pagedFileList.getData().size() == 0 && this.totalCount > this.loadedCount) || this.totalCount < this.pageSize) {
                        this.totalCount = this.loadedCount;
                    }
                }
            }
            // Also sent for failed results; isFailed() tells them apart.
            notifyResult(40000108);
        }
    }

    @Override
    public void loadNext() {
        // Passes pageSize, which loadPage ignores; the next offset comes from getOffset().
        loadPage(pageSize);
    }

    public boolean isFailed() {
        return !isState();
    }
    
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

}
