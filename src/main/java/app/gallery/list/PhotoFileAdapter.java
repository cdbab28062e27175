/*
 * Builds a flat list of photo slots grouped by date records and fills the slots lazily. loadFolder
 * requests the records; their response appends them, rebuilds one placeholder item per photo and
 * loads the first record's files. Reading through getItemAt or getItem4 looks ten slots ahead and,
 * when more can be loaded and that slot has expired, requests its record. Every response passes
 * through handleMessage2, which updates the bookkeeping and forwards a result under the same
 * message code.
 */
package app.gallery.list;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.base.json.JsonResult;
import com.melverel.box.diskfile.PagedFileRequest;

import app.ui.MessageHost;
import app.photogallery.adapter.PhotoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片列表请求适配器，上层相册
 */
public class PhotoFileAdapter extends PagedFileRequest<TimeRecordRequest, PhotoItem> implements IndexedImageSource {
    /**
     * Record positions with a request in flight, keyed and valued by the same index.
     */
    SparseArray<Integer> loadingIndexes = new SparseArray<>();
    /**
     * 日期列表
     */
    private List<OneTimeRecord> records;
    /**
     * Requests started here and not yet answered, compared by identity.
     */
    private List<Object> pendingRequests;
    private String currentCid = null;

    public PhotoFileAdapter(Handler handler, MessageHost host) {
        super(handler, host);
        records = new ArrayList<>();
        pendingRequests = new ArrayList<>();
    }

    /**
     * Each record gets getPhotoCount() consecutive items: the first is type 1 with the record's
     * date when transferable, else type 2, and the rest type 3. For an even count the second item
     * is also set to 2, so 4 photos give types [1 or 2, 2, 3, 3].
     */
    private void rebuildItems() {
        items.clear();
        for (OneTimeRecord record : records) {
            //遍历时间块
            int count = record.getPhotoCount();
            int iFirst = items.size();
            for (int i = 0; i < count; i++) {
                PhotoItem item = new PhotoItem();
                item.setRecord(record);
                item.type = 3;
                if (i == 0) {
                    //分组的起始
                    if (item.isTransferable()) {
                        //可转存
                        item.type = 1;
                        item.text = record.getDisplayDate();
                    } else {
                        item.type = 2;
                    }
                }
                items.add(item);
            }
            if (count > 0 && (count % 2) == 0) {
                items.get(iFirst + 1).type = 2;//占位
            }
        }
    }

    @Override
    public void reset() {
        // Records are cleared too, so the next appendRecords starts from an empty record list.
        super.reset();
        records.clear();
    }

    /*
     * 准备向前加载的图片
     */
    public void prefetchAhead(int index) {
        if (!canLoadMore()) {
            return;
        }
        // Looks ten slots past index, clamped to the last slot; with 35 items, index 30 checks
        // slot 34. An empty list gives -1 and returns.
        int i = Math.min(index + 10, getItemCount() - 1);
        if ((i < 0) || (i >= getItemCount())) {
            return;
        }
        PhotoItem ai = items.get(i);//item 失效时候，才下载时间块
        if (!ai.isExpired()) {
            return;
        }
        loadRecord(ai.getRecord());

    }

    public PhotoItem getItem4(int index) {
        //prefetching
        prefetchAhead(index);
        return items.get(index);
    }

    /**
     * Flat index of the record's first slot, the sum of the photo counts of earlier records; an
     * unknown record returns 0, the same as the first one.
     */
    public int indexOfRecord(OneTimeRecord curRec) {
        int index = 0;
        for (OneTimeRecord rec : records) {
            if (rec.equals(curRec)) {
                return index;
            }
            index += rec.getPhotoCount();
        }
        return 0;
    }

    /**
     * Position of the record in records by equals, or -1 when absent.
     */
    public int recordIndexOf(OneTimeRecord curRec) {
        int index = 0;
        for (OneTimeRecord rec : records) {
            if (rec.equals(curRec)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * load by one key, one request
     */
    public void loadRecord(OneTimeRecord record) {
        int index = recordIndexOf(record);
        // Checks and marks under one lock so two callers can't both start the same record; the
        // mark is cleared when its response arrives.
        synchronized (loadingIndexes) {
            //同一时刻，保证对同一请求缩略图唯一
            if (loadingIndexes.get(index) != null) {
                return;
            }
            loadingIndexes.put(index, index);
        }
        int count = record.getPhotoCount();
        int first = indexOfRecord(record);
        // Clears the remote file of every slot in the record's flat range before requesting it.
        for (int i = first; i < first + count; i++) {
            items.get(i).setRemoteFile(null);
        }
        TimeRecordRequest request = new TimeRecordRequest(null, this);
        request.setTimeRecord(record);
        request.setCid(currentCid);
        request.loadNext();
        addPendingRequest(request);
    }

    /**
     * Does nothing; slots load per record through loadRecord and prefetchAhead instead.
     */
    @Override
    public void loadPage(int page) {
        //no need to prefetch
    }

    /**
     * 加载目录
     */
    public void loadFolder(String path, String cid) {
        currentCid = cid;
        PhotoTimeRequest request = new PhotoTimeRequest(null, this);
        request.setLocation(path);
        request.setCid(cid);
        request.loadNext();
        addPendingRequest(request);
    }

    /**
     * 追加日期记录并重建列表
     */
    public void appendRecords(List<OneTimeRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        // New records go after existing ones, the whole item list is rebuilt, then the first
        // record overall (not the first new one) is loaded.
        this.records.addAll(records);
        rebuildItems();
        loadRecord(this.records.get(0));
    }

    @Override
    public int normalizeIndex(int index, boolean loop) {
        // With loop set, indices wrap: for 5 items 7 becomes 2 and -1 becomes 4. Without it, or
        // with no items, anything out of range gives -1.
        if (loop && getItemCount() > 0) {
            if (index >= getItemCount()) {
                index %= getItemCount();
            } else if (index < 0) {
                while (index < 0) {
                    index += getItemCount();
                }
            }
        }
        return (index < 0 || index >= getItemCount()) ? -1 : index;
    }

    @Override
    public RemoteFile getItemAt(int index, boolean loop) {
        index = normalizeIndex(index, loop);
        if (index < 0) {
            return null;
        }
        // Goes through getItem4, so reading triggers the look-ahead load.
        PhotoItem item = getItem4(index);
        return item != null ? item.getRemoteFile() : null;
    }

    @Override
    public void handleMessage2(Message msg) {
        // msg.obj must be the finished request as a BaseResult; its error and success state become
        // this adapter's before the result is dispatched.
        BaseResult response = (BaseResult) msg.obj;
        setErrorInfo(response.getErrorCode(), response.getErrorMessage());
        setState(response.isSuccessful());

        removePendingRequest(response);
        JsonResult result;
        switch (msg.what) {
            case 130000100: {
                PhotoTimeRequest request = (PhotoTimeRequest) response;
                if (response.isSuccessful()) {
                    List<OneTimeRecord> recs = request.getGroupedRecords(true);
                    appendRecords(recs);
                }
                result = this;
                break;
            }
            case 130000101: {
                TimeRecordRequest request = (TimeRecordRequest) response;
                if (response.isSuccessful()) {
                    PageLoadResult pageResult = new PageLoadResult();
                    result = pageResult;
                    pageResult.setState(true);
                    pageResult.record = request.getTimeRecord();
                    pageResult.firstIndex = -1;
                    pageResult.itemCount = request.getItemCount();
                    // totalCount is overwritten with the latest request's total, while loadedCount
                    // accumulates over every successful record response.
                    this.totalCount = request.getTotalCount();
                    this.loadedCount += request.getItemCount();
                    if (request.getItemCount() > 0) {
                        int firstIndex = indexOfRecord(request.getTimeRecord());
                        pageResult.firstIndex = firstIndex;
                        // lowered counts images written, so non-image files use no slot: with 3
                        // slots at index 10 and files [img, video, img, img, img], slots 10 to 12
                        // get the first, third and fourth files and the last is dropped.
                        int lowered = 0;
                        for (RemoteFile file : request.getItems()) {
                            if (!file.isImage()) {
                                continue;
                            }
                            // Stops writes past the record's slots or the end of items when the
                            // response holds more images than slots.
                            if (lowered < request.getTimeRecord().getPhotoCount()
                                    && items.size() > firstIndex + lowered) { //filtered but use the gross index
                                items.get(firstIndex + lowered).setRemoteFile(file);
                                lowered++;
                            }
                        }
                    }
                } else {
                    result = this;
                }
                // Clearing the mark after success or failure lets the same record be requested
                // again.
                int index = recordIndexOf(request.getTimeRecord());
                loadingIndexes.remove(index); //clear
                break;
            }
            default:
                result = this;
                break;
        }

        // Listeners receive the same message code with either the page result or this adapter.
        sendMessage(msg.what, result);
    }

    private void addPendingRequest(Object request) {
        for (Object req : pendingRequests) {
            if (req == request) {
                return;
            }
        }
        pendingRequests.add(request);
    }

    private void removePendingRequest(Object request) {
        Iterator<Object> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == request) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Returns the live record list itself, so changes made through it affect the adapter.
     */
    public List<OneTimeRecord> getRecords() {
        return records;
    }

    public static class PageLoadResult extends JsonResult {
        public OneTimeRecord record;
        public int itemCount;
        public int firstIndex;
    }

    @Override
    public Object clone() {
        PhotoFileAdapter adapter = (PhotoFileAdapter) super.clone();

        return adapter;
    }
}
