/*
 * Pages through the photos of one time record on a ThreadPools worker, filtering by the record's
 * tr and location and an optional cid, with pageSize set to 200. setTimeRecord must be called
 * before any load, because requestList reads the record's fields directly. handleMessage2 appends
 * each page and keeps calling loadNext until loadedCount reaches the reported total. It notifies
 * with 130000101 only then, or at once on failure.
 */
package app.gallery.list;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.androidclient.photogallery.model.TimeRecordList;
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

public class TimeRecordRequest extends PagedFileRequest<TimeRecordList, RemoteFile> {


    private FileAid sourceType = FileAid.FILE;

    private OneTimeRecord timeRecord;
    private String cid = null;

    public TimeRecordRequest(Handler result, MessageHost host) {
        super(result, host);
        this.pageSize = 200;
    }

    @Override
    public void loadPage(int page) {
        if (canLoadMore()) {
            // getOffset supplies the offset, and the page argument is passed on as requestList's
            // limit parameter.
            runRequest(this.getOffset(), page);
        }
    }


    public void setTimeRecord(OneTimeRecord timeRecord) {
        reset();
        this.timeRecord = timeRecord;
    }

    private void requestList(int offset, int limit) {
        String url = ApiUrls.PhotoUrls.getPhotoListUrl();
        HttpClient.RequestBuilder request = HttpClient.newRequest(url, null);
        request.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId());
        request.addParam("offset", String.valueOf(offset));
        request.addParam("limit", String.valueOf(limit));
        request.addParam("client", "box");
        request.addParam("type", "2");
        request.addParam("version", ApiUrls.PhotoUrls.version);
        request.addParam("aid", sourceType.getValue());

        // tr is sent only when non-empty, but location whenever it is non-null, so an empty
        // location string is still sent.
        if (!TextUtils.isEmpty(timeRecord.tr)) {
            request.addParam("tr", timeRecord.tr);
        }
        if (timeRecord.location != null) {
            request.addParam("location", timeRecord.location);
        }
        if (cid != null) {
            request.addParam("cid", cid.toString());
        }
        request.attachCancel(createRequest(null));
        BaseJson result = null;
        try {
            String response = HttpClient.executeForString(request);
            result = JsonHelper.parseBaseJson(response, TimeRecordList.class);
        } catch (Exception e) {
            result = new BaseJson();
            result.setExcepton(e);
        } finally {
            // Results, including a BaseJson wrapping any failure, are dispatched under id 1 from
            // the finally block.
            dispatchEvent(1, result);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseResult result = (IBaseJson) msg.obj;
        setState(result.isSuccessful());
        setErrorInfo(result.getErrorCode(), result.getErrorMessage());

        if (result.isSuccessful()) {

            TimeRecordList list = (TimeRecordList) msg.obj;
            totalCount = list.getTotalCount();
            this.response = list;
            loadedCount += list.getItemCount();
            items.addAll(list.getData());
            // While fewer items are loaded than the total, loadNext is called and the method
            // returns without notifying. For example, with a total of 450 and 200 items per reply,
            // the first two replies chain on and the third notifies.
            if (loadedCount < totalCount) {
                loadNext();
                return;
            }
        }
        notifyResult(130000101);
    }

    private void runRequest(int offset, int page) {
        ThreadPools.submit("TimeRecordRequest.getList", () -> this.requestList(offset, page));
    }


    public OneTimeRecord getTimeRecord() {
        return timeRecord;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
