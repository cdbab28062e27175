/*
 * Fetches photo time records in a single request on a ThreadPools worker, optionally narrowed to
 * one location and cid, and appends them to the items. loadPage ignores its page argument.
 * requestTimeList dispatches the result under id 1 and then clears hasMore. handleMessage2 stores
 * the records, fills in a missing location from the one requested, and sends 130000100 with this
 * request. getGroupedRecords folds the held records into per-date totals.
 */
package app.gallery.list;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.androidclient.photogallery.model.PhotoTimeList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.PagedFileRequest;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import device.ApiUrls;

import java.util.ArrayList;
import java.util.List;


public class PhotoTimeRequest extends PagedFileRequest<PhotoTimeList, OneTimeRecord> {

    private FileAid sourceType = FileAid.FILE;
    private String location;
    private String cid = null;

    public PhotoTimeRequest(Handler result, MessageHost host) {
        super(result, host);
    }

    @Override
    public void loadPage(int page) {
        if (canLoadMore()) {
            runRequest();
        }
    }

    private void requestTimeList() {
        String url = ApiUrls.PhotoUrls.getPhotoTrdUrl();
        HttpClient.RequestBuilder request = HttpClient.newRequest(url, null);
        request.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId());
        request.addParam("aid", sourceType.getValue());
        request.addParam("type", "2");
        request.addParam("version", ApiUrls.PhotoUrls.version);
        request.addParam("_", String.valueOf(SystemClock.uptimeMillis()));

        // location and cid are read when the request runs, so setLocation and setCid must be
        // called before loadPage to take effect.
        if (!TextUtils.isEmpty(location)) {
            request.addParam("location", location);
        }
        if (cid != null) {
            request.addParam("cid", cid.toString());
        }
        request.attachCancel(createRequest(null));
        BaseJson result = null;
        try {
            String response = HttpClient.executeForString(request);
            result = JsonHelper.parseBaseJson(response, PhotoTimeList.class);
        } catch (Exception e) {
            result = new BaseJson();
            result.setExcepton(e);
        } finally {
            dispatchEvent(1, result);
        }
        // This sits outside the try, so hasMore is cleared after every call, whether it failed or
        // not.
        hasMore = false;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Walks the items in order and starts a new group whenever a record's getDateKey(false)
     * differs from that of the previous kept record, so only adjacent records merge. Each group
     * copies its first record, with tr set to the key and count and videoCount summed over the
     * run. With photosOnly, records whose count minus videoCount is zero or less are skipped. For
     * example, keys k1, k1, k2 with counts 3, 2 and 4 give k1 with 5 and k2 with 4.
     */
    public List<OneTimeRecord> getGroupedRecords(boolean photosOnly) {
        List<OneTimeRecord> groupedList = new ArrayList<>();
        String tr = "";
        OneTimeRecord currentItem = null;
        for (OneTimeRecord timeRecord : items) {
            if (photosOnly && timeRecord.count - timeRecord.videoCount <= 0) {
                continue;
            }
            String newTr = timeRecord.getDateKey(false);
            if (!newTr.equals(tr)) {
                tr = newTr;
                currentItem = new OneTimeRecord();
                currentItem.copyFrom(timeRecord);
                currentItem.tr = newTr;
                currentItem.count = 0;
                currentItem.videoCount = 0;
                groupedList.add(currentItem);
            }
            currentItem.count += timeRecord.count;
            currentItem.videoCount += timeRecord.videoCount;
        }
        return groupedList;
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseResult result = (IBaseJson) msg.obj;
        setState(result.isSuccessful());
        setErrorInfo(result.getErrorCode(), result.getErrorMessage());

        if (result.isSuccessful()) {
            PhotoTimeList list = (PhotoTimeList) msg.obj;
            // totalCount becomes this response's size while loadedCount accumulates, so after
            // repeated loads the two can differ.
            totalCount = list.data.size();
            loadedCount += list.data.size();
            items.addAll(list.data);

            //如果请求是指定location的,则统一设置location
            if (!TextUtils.isEmpty(location)) {
                for (OneTimeRecord timeRecord : items) {
                    // Records that already name a location keep it; only empty ones take the
                    // requested location.
                    if(TextUtils.isEmpty(timeRecord.location)){
                        timeRecord.location = location;
                    }
                }
            }
            hasMore = false;
        }
        // The result is reported through sendMessage with this object, whether or not the request
        // succeeded.
        sendMessage(130000100, this);
    }

    private void runRequest() {
        ThreadPools.submit("TimeRequest.rqeust", this::requestTimeList);
    }
}
