/*
 * Loads the recycle-bin file list one page at a time. loadPage builds offset, limit and sort
 * parameters, fetches and parses the JSON on a pooled thread, and posts the result back as message
 * 40000107. handleMessage2 accepts a result only if its offset still equals the current offset,
 * then appends the items, updates the counts and sends 40000108. An empty base URL skips the
 * request and calls handleMessage2 directly with a failed list, so that case ends the same way.
 * The sort field and direction live on the instance and are copied onto each accepted result.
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
import com.melverel.box.base.json.JsonHelper;

import java.util.HashMap;

public class RecycleBinFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {
    /**
     * Default sort key. It is sent as the "o" parameter and copied onto each accepted result as
     * its sort order.
     */
    private String sortField = "dtime";
    /**
     * Endpoint used for every page fetch; an empty value makes loadPage fail at once instead of
     * sending a request.
     */
    private String baseUrl;

    public RecycleBinFileRequest(Handler handler, MessageHost messageHost, String baseUrl) {
        super(handler, messageHost);
        this.baseUrl = baseUrl;
        // sortAsc is inherited. 0 makes descending the default, since handleMessage2 reports
        // ascending only when it equals 1.
        sortAsc = 0;
    }


    @Override
    public void loadPage(final int limit) {
        // When the base class says no more pages can load, nothing happens and no start notice is
        // sent.
        if (canLoadMore()) {
            notifyLoadStart();
            // Read before the background task starts, so each result carries the offset it was
            // requested for; handleMessage2 compares it with getOffset() to drop stale pages.
            final int offset = getOffset();
            final String url = baseUrl;
            if (TextUtils.isEmpty(url)) {
                RemoteFileList fileList = new RemoteFileList();
                fileList.setState(false);
                fileList.setError("回收站API URL不能为空");
                fileList.setOffset(offset);
                // Handled inline rather than dispatched, so the failure is applied on the calling
                // thread before loadPage returns.
                handleMessage2(Message.obtain(null, 40000107, fileList));
                return;
            }
            // The HTTP call and the JSON parsing run off the calling thread, and the result comes
            // back only through the dispatcher.
            ThreadPools.submit("RecycleBinFileRequest", () -> {
                RemoteFileList fileList;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("offset", String.valueOf(offset));
                    params.put("limit", String.valueOf(limit));
                    params.put("format", "json");
                    // The sort key and direction are sent as a pair; asc carries the number
                    // itself, "0" by default.
                    if (sortField != null) {
                        params.put("o", sortField);
                        params.put("asc", String.valueOf(sortAsc));
                    }
                    // Network or parsing failures here go to the catch block, which still builds a
                    // list that carries the exception and the offset.
                    String json = HttpClient.executeForString(HttpClient.newRequest(url, params).attachCancel(createRequest(null)));
                    fileList = JsonHelper.parseBaseJson(json, RemoteFileList.class);
                    fileList.setOffset(offset);
                } catch (Exception e) {
                    fileList = new RemoteFileList();
                    fileList.setExcepton(e);
                    fileList.setOffset(offset);
                }
                getDispatcher().sendMessage(40000107, fileList);
            });

        }
    }

    /**
     * A null argument resets the sort key to "dtime"; it does not turn sorting off.
     */
    public void setSortField(String sortField) {
        if (sortField == null) {
            sortField = "dtime";
        }
        this.sortField = sortField;
    }


    @Override
    public Object clone() {
        // If the base clone returns null, null is returned as it is; otherwise the copy gets the
        // same base URL.
        RecycleBinFileRequest r = (RecycleBinFileRequest) super.clone();
        if (r != null) {
            r.baseUrl = baseUrl;
        }
        return r;
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 40000107) {
            RemoteFileList fileList = (RemoteFileList) msg.obj;
            // A result whose offset no longer matches getOffset() is dropped with no completion
            // notice.
            if (fileList != null && fileList.getOffset() == getOffset()) {
                fileList.sortOrder = sortField;
                fileList.sortAsc = sortAsc == 1;
                response = fileList;
                // State and error info come from every accepted result, including failures, before
                // listeners are notified.
                setState(fileList.isSuccessful());
                setErrorInfo(fileList.getErrno(), fileList.getError());
                if (fileList.isSuccessful()) {
                    this.totalCount = fileList.getCount();
                    if (fileList.getData() != null) {
                        this.loadedCount += fileList.getData().size();
                        this.items.addAll(fileList.getData());
                        // Caps the total at what has been loaded, so paging stops. Example:
                        // totalCount 50, loadedCount 40 and an empty page set totalCount to 40.
                        // Example: pageSize 100 and a reported count of 30 set totalCount to
                        // loadedCount.
                        if ((fileList.getData().size() == 0 && totalCount > loadedCount) || totalCount < pageSize) {
                            totalCount = loadedCount;
                        }
                    }
                    this.sortOrder = this.sortField;
                    // folderMix is true only when the server sends fc_mix as 0.
                    this.folderMix = fileList.fc_mix == 0;
                }
                // Sent for every accepted result, whether it succeeded or failed.
                notifyResult(40000108);
            }
        }
    }

    /**
     * 1 means ascending and any other value descending; the value is used by the next loadPage.
     */
    public void setSortAsc(int sortAsc) {
        this.sortAsc = sortAsc;
    }
}
