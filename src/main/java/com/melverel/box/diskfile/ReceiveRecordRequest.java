/*
 * Pages through received-file records with ReceiveRecordBusiness, splitting each record into one
 * row per file and grouping rows under day headers. loadPage asks from nextOffset and passes the
 * log id of the last row. handleMessage2 accepts a page only if its offset matches, advances
 * nextOffset by the returned limit and appends the expanded rows. Delete results reset the list,
 * and after a single delete loading starts again.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;

import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.androidclient.disk.model.ReceiveRecordList;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.base.json.BaseResult;

import app.ui.MessageHost;
import disk.service.ReceiveRecordBusiness;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 接收文件集请求
 */
public class ReceiveRecordRequest extends PagedFileRequest<ReceiveRecordList, ReceiveRecord> {

    /**
     * 下一页的偏移量
     */
    protected int nextOffset = 0;

    /**
     * Date of the last header emitted. It is kept across pages so a day that continues onto the
     * next page gets no second header, and reset clears it.
     */
    private int lastYear = 0;
    private int lastMonth = 0;
    private int lastDay = 0;

    private ReceiveRecordBusiness receiveRecordLoader;

    public ReceiveRecordRequest(Handler handler, MessageHost callback) {
        super(handler, callback);
        pageSize = 20;
        receiveRecordLoader = new ReceiveRecordBusiness(getDispatcher());
    }

    /**
     * 把每条记录按文件拆成单独的项，每天的第一项作为header
     */
    private List<ReceiveRecord> expandFiles(List<ReceiveRecord> records) {
        List<ReceiveRecord> recordList = new ArrayList<ReceiveRecord>();
        for (ReceiveRecord record : records) {
            // Position of this record's first row, which may become the header.
            int index = recordList.size();
            for (RemoteFile file : record.getFiles()) {
                // Deleted files get no row. A record whose files are all deleted adds nothing and
                // skips the header check.
                if (file.isDeleted()) {
                    continue;
                }
                ReceiveRecord expandRecord = new ReceiveRecord();
                expandRecord.setItemType(1);
                expandRecord.setLogId(record.getLogId());
                expandRecord.setEndTime(record.getEndTime());
                expandRecord.getFiles().add(file);
                recordList.add(expandRecord);
            }

            if (recordList.size() > index) {
                Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
                // endTime is in seconds and is scaled to milliseconds, then read in the default
                // time zone.
                cal.setTimeInMillis(recordList.get(index).getEndTime() * 1000L);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);
                // Only the first row of each record is checked. Example: two records ending on the
                // same day give a header for the first and type 1 for the second.
                if (year == lastYear && month == lastMonth && day == lastDay) {
                    // 同一天，不显示header
                } else {
                    lastDay = day;
                    lastMonth = month;
                    lastYear = year;
                    // 不同一天，显示header
                    recordList.get(index).setItemType(0);
                }
            }
        }
        return recordList;
    }

    /**
     * 加载下一页接收文件集
     */
    @Override
    public void loadPage(int count) {
        if (canLoadMore()) {
            notifyLoadStart();
            String logId = "0";
            if (items.size() > 0) {
                // The last row's log id is the log id of the last record loaded.
                logId = items.get(items.size() - 1).getLogId();
            }
            // getOffset returns baseOffset plus nextOffset.
            receiveRecordLoader.getRecords(getOffset(), getPageSize(), logId, createRequest(null));
        }
    }

    @Override
    public void reset() {
        super.reset();
        nextOffset = 0;
        lastYear = 0;
        lastMonth = 0;
        lastDay = 0;
    }

    @Override
    public void handleMessage2(Message msg) {
        Object obj = msg.obj;
        BaseResult result = null;
        // result stays null for payloads that are not a BaseResult, and both handled cases
        // dereference it.
        if (msg.obj instanceof BaseResult) {
            result = (BaseResult) msg.obj;
        }
        hasMore = false;
        switch (msg.what) {
            case 40000102:
                // 接收记录列表
                setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                state = result.isSuccessful();
                if (result.isSuccessful()) {
                    // Later requests use at least 60 once a page has succeeded.
                    pageSize = Math.max(pageSize, 60);
                    ReceiveRecordList list = (ReceiveRecordList) result;
                    if (list.getOffset() != getOffset()) {
                        return;
                    }
                    // Example: offset 0 with limit 20 moves the next request to 20, however many
                    // rows came back.
                    nextOffset = list.getOffset() + list.getLimit();
                    response = list;
                    totalCount = list.getCount();
                    if (list.getDatas() != null) {
                        if (list.getDatas().size() == 0) {
                            // An empty page triggers the next request at once, since nextOffset
                            // has already moved past it.
                            loadNext();
                        } else {
                            // loadedCount counts records, while items holds one row per file, so
                            // the two can differ.
                            loadedCount += list.getDatas().size();
                            items.addAll(expandFiles(list.getDatas()));
                            hasMore = true;
                        }
                    } else {
                        hasMore = true;
                    }
                }
                obj = this;
                break;
            case 40000104:
                // 删除记录后重新加载
                if (result.isSuccessful()) {
                    // A null user object marks a delete of all records.
                    boolean all = result.getUserObject() == null;
                    // The offset is read before reset and passed to loadPage as its count.
                    // loadPage does not use that argument, so the reload starts from offset 0 at
                    // the current page size.
                    int offset = getOffset();
                    reset();
                    if (!all) {
                        loadPage(offset);
                    }
                }
                break;
            default:
                // Other messages return without being forwarded.
                return;
        }
        sendMessage(msg.what, obj);
    }

    /**
     * 查找记录索引，找不到时返回-1
     */
    @Override
    public int indexOf(Object object) {
        int index = 0;
        for (ReceiveRecord remote : items) {
            if (remote.equals(object)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public void refresh() {
        // A null id deletes every record. The 40000104 result then resets the list without
        // reloading.
        receiveRecordLoader.deleteRecords(null, createRequest(null));
    }

    public void loadFrom(String id) {
        // Deletes from this id. On success the list is reset and the first page is loaded again.
        receiveRecordLoader.deleteRecords(id, createRequest(null));
    }

    @Override
    public int getOffset() {
        return baseOffset + nextOffset;
    }

    @Override
    public boolean canLoadMore() {
        // Stops once the offset reaches a known total. A negative total means unknown and sets no
        // limit.
        return (super.canLoadMore() && (totalCount < 0 || getOffset() < totalCount));
    }
}
