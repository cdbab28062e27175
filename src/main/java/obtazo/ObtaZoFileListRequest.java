/*
 * Loads the entries of one shared directory page by page from the usershare/filelist endpoint and
 * turns them into RemoteFile items. loadPage builds the query from shareId, cid and the sort
 * fields and runs the HTTP call on a ThreadPools worker. That worker parses the JSON through
 * parseList, parseFile and parsePath and sends the resulting RemoteFileList as message 40000107.
 * handleMessage2 receives it, drops results whose offset no longer matches, appends the items to
 * the paged state inherited from PagedFileRequest and reports with 40000108. setShareId and setCid
 * should be called before a load, because the worker reads those fields when it runs.
 */
package obtazo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;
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
 * 获取共享目录内的文件列表请求
 * 接口: usershare/filelist
 */
public class ObtaZoFileListRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {
    /**
     * shareId and cid have no defaults, and the worker reads them when the request runs rather
     * than when loadPage is called, so they should be set beforehand.
     */
    private String shareId;  // 共享ID
    private String cid;  // 目录ID
    private String order = "user_ptime";  // 排序字段，默认user_ptime
    private int asc = 0;  // 排序方式，默认0
    private int showDir = 1;  // show_dir参数，默认1
    private int noFolders = 1;  // 决定nf参数：为0时nf=1，否则nf=0

    public ObtaZoFileListRequest(Handler dispatcher, MessageHost host) {
        super(dispatcher, host);
    }

    /**
     * Maps one element of the data array onto a RemoteFile using the short keys the endpoint
     * returns; missing keys fall back to empty strings or zero instead of failing, and the method
     * never returns null.
     */
    private RemoteFile parseFile(JSONObject object) {
        RemoteFile remoteFile = new RemoteFile();
        String fid = object.optString("fid", "");
        remoteFile.fileId = fid;
        remoteFile.categoryId = object.optString("cid", "");
        remoteFile.fileName = object.optString("n", "");
        remoteFile.fileSize = object.optLong("s", 0);
        
        // 判断类型：有sha为1，否则为0
        String sha = object.optString("sha", "");
        // A missing or empty sha gives type 0, and any non-empty sha gives 1.
        remoteFile.type = TextUtils.isEmpty(sha) ? 0 : 1;
        
        // 修改时间
        long te = object.optLong("te", 0);
        // Values from 1 up to 9,999,999,999 are taken as seconds and scaled, e.g. 1234567890
        // becomes 1234567890000; larger values are kept as milliseconds, and 0 or negatives stay
        // unchanged.
        if (te > 0 && te < 10000000000L) {
            te *= 1000;  // 转换为毫秒
        }
        remoteFile.uTime = te;
        remoteFile.pTime = te;  // 使用相同的时间
        
        // 预览图标和缩略图
        remoteFile.ico = object.optString("ico", "");
        String thumb = object.optString("u", "");
        // An empty u leaves both thumbnail fields untouched.
        if (!TextUtils.isEmpty(thumb)) {
            remoteFile.setThumbUrl(thumb);
            remoteFile.setThumb(thumb);
        }
        
        // 其他信息
        int iv = object.optInt("iv", 0);
        object.optInt("play_long", 0);
        int vdi = object.optInt("vdi", 0);
        // Only iv equal to 1 marks a video; vdi is passed through unchanged as the maximum
        // definition.
        boolean video = (iv == 1);
        
        remoteFile.setMaxDefinition(vdi);
        remoteFile.setVideo(video);
        remoteFile.isMark = (object.optInt("m", 0) == 1);
        remoteFile.pickCode = object.optString("pc", "");
        
        // 分享者信息（读取但未使用）
        object.optString("funame", "");
        object.optString("fuuid", "");
        
        return remoteFile;
    }
    
    /**
     * Splits the path string on "/" into one RemoteFilePath per non-empty segment, with only the
     * name set; e.g. "/a//b/" gives [a, b], and null or empty input gives an empty list.
     */
    private java.util.ArrayList<RemoteFilePath> parsePath(String pathStr) {
        java.util.ArrayList<RemoteFilePath> pathList = new java.util.ArrayList<RemoteFilePath>();
        if (!TextUtils.isEmpty(pathStr)) {
            // 路径以 "/" 分隔
            String[] parts = pathStr.split("/");
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    RemoteFilePath filePath = new RemoteFilePath();
                    filePath.setName(part);
                    pathList.add(filePath);
                }
            }
        }
        return pathList;
    }

    /**
     * A false or missing state returns at once with the server's error text or a default message.
     * Otherwise count is stored as sent and each data element is parsed. An element that is not an
     * object makes getJSONObject throw, and loadPage turns that into an exception result.
     */
    private RemoteFileList parseList(String json) throws JSONException {
        RemoteFileList fileList = new RemoteFileList();
        fileList.setState(true);
        
        JSONObject jsonObject = new JSONObject(json);
        boolean state = jsonObject.optBoolean("state", false);
        if (!state) {
            fileList.setState(false);
            fileList.setError(jsonObject.optString("error", "获取文件列表失败"));
            return fileList;
        }
        
        // 设置总数
        int count = jsonObject.optInt("count", 0);
        fileList.setCount(count);
        
        // 解析文件列表
        JSONArray jList = jsonObject.optJSONArray("data");
        if (jList != null && jList.length() > 0) {
            java.util.ArrayList<RemoteFile> files = new java.util.ArrayList<RemoteFile>();
            for (int i = 0; i < jList.length(); i++) {
                JSONObject obj = jList.getJSONObject(i);
                RemoteFile file = parseFile(obj);
                if (file != null) {
                    files.add(file);
                }
            }
            fileList.setData(files);
            
            // 解析路径
            String pathStr = jsonObject.optString("path", "");
            fileList.setPath(parsePath(pathStr));
            
            DebugLog2.verbose("ObtaZoFileListRequest", "Parsed " + files.size() + " files");
        } else {
            // 空目录
            fileList.setData(new java.util.ArrayList<RemoteFile>());
        }

        return fileList;
    }

    @Override
    public void loadPage(int pageNo) {
        // Nothing happens when canLoadMore() is false. The pageNo argument is not read; the
        // position comes from getOffset(), captured here so the result can later be matched
        // against the current offset.
        if (canLoadMore()) {
            notifyLoadStart();
            final int offset = getOffset();
            
            ThreadPools.submit("ObtaZoFileListRequest", new Runnable() {
                @Override
                public void run() {
                    RemoteFileList remoteFileList = null;
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("offset", String.valueOf(offset));
                        params.put("limit", String.valueOf(pageSize));
                        params.put("cid", cid);
                        params.put("share_id", shareId);
                        params.put("show_dir", String.valueOf(showDir));
                        params.put("asc", String.valueOf(asc));
                        params.put("o", order);
                        // nf参数：noFolders为0时传1，否则传0
                        params.put("nf", (noFolders == 0) ? "1" : "0");
                        params.put("custom_order", "1");
                        String paramsStr = params.toString();
                        DebugLog2.verbose("ObtaZoFileListRequest", "Request params: " + paramsStr);
                        
                        String url = "https://webapi.files.example/usershare/filelist";
                        HttpClient.RequestBuilder request = HttpClient.newRequest(url, params);
                        String json = HttpClient.executeForString(request.attachCancel(createRequest(null)));
                        
                        DebugLog2.verbose("ObtaZoFileListRequest", "Response: " + json);
                        // A null or empty body leaves remoteFileList null, so no message is sent
                        // for this load.
                        if (!TextUtils.isEmpty(json)) {
                            remoteFileList = parseList(json);
                            if (remoteFileList == null) {
                                remoteFileList = new RemoteFileList();
                                remoteFileList.setState(false);
                                remoteFileList.setError("解析响应失败");
                            }
                            remoteFileList.setOffset(offset);
                        }
                    } catch (Exception e) {
                        DebugLog2.debug("ObtaZoFileListRequest", "Request error: " + e.getMessage());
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
     * Sets hasMore to true before loading; the argument 36 is not read by loadPage, which takes
     * its position from getOffset().
     */
    public void reload() {
        setHasMore(true);
        loadPage(36);
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList pagedFileList = (RemoteFileList) msg.obj;
            // A result built for a different offset than the current one is ignored, so it is
            // neither counted nor appended.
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
                    // Caps the total at what has been loaded in two cases: a page comes back empty
                    // while the server count is still higher, or the server count is below
                    // pageSize. E.g. count 50 with 40 loaded and an empty page gives totalCount
                    // 40. Count 7 with pageSize 20 gives totalCount equal to the 7 loaded.
                    if ((pagedFileList.getData().size() == 0 && this.totalCount > this.loadedCount) || this.totalCount < this.pageSize) {
                        this.totalCount = this.loadedCount;
                    }
                }
            }
            // 40000108 is reported after failures too, so listeners check isFailed() to tell them
            // apart.
            notifyResult(40000108);
        }
    }

    @Override
    public void loadNext() {
        // The argument is ignored here as well; the next position comes from getOffset().
        loadPage(pageSize);
    }

    public boolean isFailed() {
        return !isState();
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
    
    public void setCid(String cid) {
        this.cid = cid;
    }

}
