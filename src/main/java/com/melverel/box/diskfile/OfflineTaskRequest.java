/*
 * Pages through offline download tasks by page number through OfflineBusiness, and can delete one
 * task by info hash or clear them all. getOffset turns the current page index into a 1-based page
 * number for the loader. canLoadMore stops at the reported page count, and handleMessage2 appends
 * each page and forwards results. After a delete, removeItem cuts the list back to the start of
 * the page that held the task and reloads from there.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;

import com.melverel.box.androidclient.recent.model.OfflineTask;
import com.melverel.box.androidclient.recent.model.OfflineTaskList;
import com.melverel.box.base.json.BaseResult;

import app.ui.MessageHost;
import offline.OfflineBusiness;

/**
 * 下载任务列表请求
 */
public class OfflineTaskRequest extends PagedFileRequest<OfflineTaskList, OfflineTask> {

    /**
     * Zero-based. getOffset adds 1 and baseOffset to form the requested page.
     */
    private int pageIndex = 0; // 当前页索引
    /**
     * Stays -1 until the first page reports its count, and until then canLoadMore puts no limit on
     * pages.
     */
    private int pageCount = -1; // 总页数

    private OfflineBusiness taskLoader;

    public OfflineTaskRequest(Handler handler, MessageHost callback) {
        super(handler, callback);
        taskLoader = new OfflineBusiness(getDispatcher());
    }

    @Override
    public void loadPage(int count) {
        if (canLoadMore()) {
            notifyLoadStart();
            taskLoader.getList(getOffset(),createRequest(null));
        }
    }

    /**
     * 删除指定项，从该项所在页起重新加载后面所有任务
     */
    @Override
    public int removeItem(Object item) {
        int index = indexOf(item);
        if (index >= 0) {
            // Example: with 20 rows per page and the task at index 45, the page is 2, items are
            // trimmed to 40 and loading resumes with that page.
            int newPageIndex = index / response.getPageRow();
            int fm = newPageIndex * response.getPageRow();
            while (items.size() > fm) {
                items.remove(items.size() - 1);
            }
            pageIndex = newPageIndex;
            loadedCount = items.size();
            hasMore = true;
            loadNext();
        }
        // Always returns -1, even when the item was found and removed.
        return -1;
    }

    @Override
    public void reset() {
        super.reset();
        pageIndex = 0;
    }

    @Override
    public void handleMessage2(Message msg) {
        Object obj = msg.obj;
        BaseResult result = (BaseResult) obj;
        // Cleared for every message. Only the task-list branch sets it back.
        hasMore = false;
        switch (msg.what) {
            case 70002001:
                // 任务列表
                setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                state = result.isSuccessful();
                if (result.isSuccessful()) {
                    OfflineTaskList list = (OfflineTaskList) msg.obj;
                    response = list;
                    // response has already been replaced, so a stale page still becomes the
                    // response even though its tasks are not added and nothing is forwarded.
                    if (list.getPage() != getOffset()) {
                        return;
                    }
                    hasMore = true;
                    // Example: with baseOffset 0 and pageIndex 0, page 1 is requested. When it
                    // arrives pageIndex becomes 1, so the next request is for page 2.
                    pageIndex = list.getPage();
                    pageCount = list.getPageCount();
                    totalCount = list.getCount();
                    if (list.getTasks() != null) {
                        loadedCount += list.getTasks().size();
                        items.addAll(list.getTasks());
                    }

                }
                obj = this;
                break;

            case 70002003:
                // 删除任务
                if (result.isSuccessful()) {
                    removeItem(result.getUserObject());
                }
                break;
            case 70002004:
                // 清空任务
                if (result.isSuccessful()) {
                    reset();
                }
                break;
            default:
                break;
        }
        sendMessage(msg.what, obj);
    }

    /**
     * 按info hash查找任务索引，找不到时返回-1
     */
    @Override
    public int indexOf(Object item) {
        int index = 0;
        for (OfflineTask task : items) {
            // Compares each task's info hash with the argument, so the argument must be the hash
            // string.
            if (task.getInfoHash().equals(item)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * 根据info hash删除任务
     */
    public void loadByHash(String hash) {
        // Sends a delete for the task with this hash. The 70002003 result then trims the list and
        // reloads through removeItem.
        taskLoader.delete(hash, createRequest(null));
    }

    public void clear() {
        taskLoader.clear(createRequest(null));
    }

    @Override
    public int getOffset() {
        return baseOffset + pageIndex + 1;
    }

    @Override
    public boolean canLoadMore() {
        // Example: with pageCount 3, once the third page sets pageIndex to 3 no further page is
        // loaded.
        return hasMore && (pageCount == -1 || pageIndex < pageCount);
    }
}
