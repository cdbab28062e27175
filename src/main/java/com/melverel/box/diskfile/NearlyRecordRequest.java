/*
 * Pages through recently played records for the LOOKED tab through NearlyRecordBusiness, and can
 * delete one record or clear the tab. Page results, deletes and clears all arrive in
 * handleMessage2, which updates items and counts and forwards the message to listeners. Once a
 * page has loaded, notifyLoadComplete fetches all currently held rows again from offset 0. A
 * separate handler then replaces the list and posts 10000005 if anything changed, or posts
 * 10000006 if nothing did.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;

import com.melverel.box.base.json.BaseResult;
import com.melverel.box.video.nearlyrecord.NearlyRecord;
import com.melverel.box.video.nearlyrecord.NearlyRecordBusiness;
import com.melverel.box.video.nearlyrecord.NearlyRecordList;

import app.ui.MessageHost;
import app.ui.WeakHandler;
import callback.ResultCallback;

/**
 * 最近播放文件集请求
 */
public class NearlyRecordRequest extends PagedFileRequest<NearlyRecordList, NearlyRecord> {

    /**
     * Private and never reassigned here, so every load and clear uses the LOOKED tab.
     */
    private FileTab lookStatus = FileTab.LOOKED;

    NearlyRecordBusiness recordLoader;

    public NearlyRecordRequest(Handler handler, MessageHost callback) {
        super(handler, callback);
        // The page size starts at 10 and is raised to at least 60 after the first accepted page.
        setPageSize(10);
        recordLoader = new NearlyRecordBusiness(getDispatcher());
    }
    
    @Override
    public void loadPage(int count) {
        if (canLoadMore()) {
            notifyLoadStart();
            recordLoader.loadNearlyRecords(lookStatus, getOffset(), count, createRequest(null));
        }
    }

    @Override
    public void notifyLoadComplete() {
        // Skipped until at least one page result has arrived through handleMessage2.
        if (pageCounter <= 0) {
            return;
        }
        // The loading flag blocks a second refresh while one is outstanding. NearlyRecordHandler
        // clears it when the page result arrives.
        if (!loading) {
            loading = true;
            // Asks for offset 0 with a count equal to the rows held. For example, with 25 loaded,
            // rows 0 to 24 come back in one call, so the comparison in the handler covers exactly
            // those rows.
            new NearlyRecordBusiness(new ResultCallback(new NearlyRecordHandler())).loadNearlyRecords(lookStatus, 0, getItemCount(),
                    createRequest(null));
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        Object obj = msg.obj;
        // Every message must carry a BaseResult, otherwise this cast throws.
        BaseResult result = (BaseResult) obj;
        if (!result.isSuccessful()) {
            setErrorInfo(result.getErrorCode(), result.getErrorMessage());
        }
        setState(result.isSuccessful());

        switch (msg.what) {
            case 120000007:
                // 清空记录后重置列表
                if (result.isSuccessful()) {
                    reset();
                }
                break;
            case 120000010:
                // 删除单条记录
                if (result.isSuccessful()) {
                    removeItem(result.getUserObject());
                    // Both counters drop by one along with the removed row.
                    totalCount--;
                    loadedCount--;
                }
                break;
            case 120000013:
                // 记录列表加载结果
                pageCounter++;
                setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                setState(result.isSuccessful());
                if (result.isSuccessful()) {
                    NearlyRecordList newlist = (NearlyRecordList) msg.obj;
                    // A page whose offset no longer matches adds nothing. obj keeps the raw list,
                    // so listeners get the list instead of this request.
                    if (newlist.getOffset() == getOffset()) {
                        response = newlist;
                        setPageSize(Math.max(pageSize, 60));
                        totalCount = newlist.getCount();
                        loadedCount += newlist.getItemCount();
                        if (newlist.getRecords() != null) {
                            items.addAll(newlist.getRecords());
                        }
                        hasMore = true;
                        // Accepted pages and failures are forwarded with this request as the
                        // payload.
                        obj = this;
                    }
                } else {
                    obj = this;
                }
                break;
            default:
                break;
        }
        if (obj != null) {
            sendMessage(msg.what, obj);
        }
    }

    /**
     * 按记录id查找索引，找不到时返回-1
     */
    @Override
    public int indexOf(Object object) {
        int index = 0;
        // The argument must be a String id, otherwise the cast throws. A null id matches nothing
        // and gives -1.
        String id2 = (String) object;
        for (NearlyRecord remote : items) {
            if (remote.getId2().equals(id2)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public void reloadByStatus() {
        // Deletes every record of the tab. When the 120000007 result succeeds, handleMessage2
        // resets the list.
        recordLoader.deleteAll(lookStatus, createRequest(null));
    }
    
    /**
     * 删除指定记录
     */
    public void deleteRecord(String id) {
        // On success, the 120000010 result removes the matching row and lowers both counters.
        recordLoader.deleteRecord(id, createRequest(null));
    }

    private class NearlyRecordHandler extends WeakHandler {
        public NearlyRecordHandler() {
            super(NearlyRecordRequest.this);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 120000013) {
                loading = false;
                NearlyRecordList newlist = (NearlyRecordList) msg.obj;
                if (!newlist.isSuccessful()) {
                    return;
                }
                // 记录有变化时替换整个列表
                if (newlist.getCount() != totalCount
                        || newlist.getItemCount() != getItemCount()
                        || newlist.getRecords() == null
                        || !newlist.getRecords().equals(getItems())) {
                    response = newlist;
                    totalCount = newlist.getCount();
                    loadedCount = newlist.getItemCount();
                    items.clear();
                    if (newlist.getRecords() != null) {
                        items.addAll(newlist.getRecords());
                    }
                    NearlyRecordRequest.this.sendMessage(10000005, NearlyRecordRequest.this);
                } else {
                    // 没有变化时不会再修改UI
                    NearlyRecordRequest.this.sendMessage(10000006, null);
                }
            }
        }
    }
}
