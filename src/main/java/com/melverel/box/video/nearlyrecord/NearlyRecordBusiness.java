/*
 * Runs the playback-history and receive-list requests as ThreadPools tasks and hands each outcome
 * to one ResultCallback. Each public method only submits a task and returns. The matching do
 * method calls a request method, turns a thrown exception into an error result, and passes the
 * result to callback.onResult with a fixed code for that operation. A CancelHandle that is no
 * longer active suppresses the callback on the paths that check it.
 */
package com.melverel.box.video.nearlyrecord;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.ReceiveList;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.FileTab;
import com.melverel.box.diskfile.SearchFileType;

import callback.ResultCallback;
import app.files2.ThreadPools;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.util2.ResourceUtil;

import device.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NearlyRecordBusiness {

    /**
     * Receives every result; the first argument is a code that tells the operations apart.
     */
    private final ResultCallback callback;

    public NearlyRecordBusiness(ResultCallback callback) {
        this.callback = callback;
    }

    public void loadNearlyRecords(final FileTab tab, final int offset, final int pageSize, final CancelHandle cancelHandle) {
        ThreadPools.submit("NearlyRecordBusiniess.loadNearlyRecord", () -> doLoadNearlyRecords(tab, offset, pageSize, cancelHandle));
    }

    public void loadReceiveList(final int offset, final int pageSize, final CancelHandle cancelHandle) {
        ThreadPools.submit("NearlyRecordBusiniess.loadNearlyRecord", () -> doLoadReceiveList(offset, pageSize, cancelHandle));
    }

    public void deleteAll(final FileTab tab, final CancelHandle cancelHandle) {
        ThreadPools.submit("NearlyRecordBusiniess.deleleAllNearlyRecord", () -> doDeleteAll(tab, cancelHandle));
    }

    public void deleteRecord(final String recordId, final CancelHandle cancelHandle) {
        ThreadPools.submit("NearlyRecordBusiniess.deleleSingleNearlyRecord", () -> doDeleteRecord(recordId, cancelHandle));
    }

    public void updateRecord(final SearchFileType fileType, final String pickCode, final int time, final boolean watchEnd, final CancelHandle cancelHandle) {
        ThreadPools.submit("NearlyRecordBusiniess.updateNearlyRecord", () -> doUpdateRecord(fileType, pickCode, time, watchEnd, cancelHandle), true);
    }

    private void doLoadNearlyRecords(final FileTab tab, final int offset, final int pageSize, final CancelHandle cancelHandle) {
        NearlyRecordList data;
        try {
            data = requestNearlyRecords(tab, offset, pageSize, cancelHandle);
            // A negative offset means the reply carried none, because NearlyRecordList defaults it
            // to -1, so the requested offset is used: a page asked for at 20 with no offset in the
            // reply reports 20.
            if (data.getOffset() < 0) {
                data.setOffset(offset);
            }
        } catch (Exception ex) {
            // A failure is logged and reported as a failed page at the requested offset. A
            // cancelled request gets no result.
            ex.printStackTrace();
            if (cancelHandle != null && !cancelHandle.isActive()) {
                return;
            }
            data = new NearlyRecordList();
            data.setExcepton(ex);
            data.setOffset(offset);
        }
        // The success path does not check the CancelHandle, so a completed request is reported
        // even after cancellation.
        callback.onResult(120000013, data);
    }

    private void doLoadReceiveList(final int offset, final int pageSize, final CancelHandle cancelHandle) {
        RemoteFileList data;
        try {
            final ReceiveList jsonObject = requestReceiveList(offset, pageSize, cancelHandle);
            // The receive log is converted to a RemoteFileList before it is reported.
            data = ReceiveList.coverRemoteFileList(jsonObject);
            // Unlike the history list, 0 is also replaced, so a reply with offset 0 for a request
            // at 40 reports 40.
            if (data.getOffset() <= 0) {
                data.setOffset(offset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cancelHandle != null && !cancelHandle.isActive()) {
                return;
            }
            data = new RemoteFileList();
            data.setExcepton(ex);
            data.setOffset(offset);
        }

        // As with the history list, only the failure path honours cancellation.
        callback.onResult(40000107, data);
    }

    private void doDeleteAll(final FileTab tab, final CancelHandle cancelHandle) {
        BaseJson baseJson = null;
        try {
            baseJson = requestDeleteAll(tab, cancelHandle);
        } catch (Exception ex) {
            baseJson = new BaseJson();
            // applyError marks the result failed and sets a message chosen by exception type.
            applyError(baseJson, ex);
        } finally {
            // the result is reported once here, unless the request was cancelled
            if ((cancelHandle != null) && (!cancelHandle.isActive())) {
                return;
            }

            // Attaching the tab lets the receiver match the result to the list that was cleared.
            baseJson.setUserData(tab);
            callback.onResult(120000007, baseJson);
        }
    }

    private void doDeleteRecord(final String id, final CancelHandle cancelHandle) {
        BaseJson baseJson = null;
        try {
            baseJson = requestDeleteRecord(id, cancelHandle);
        } catch (Exception e) {
            baseJson = new BaseJson();
            applyError(baseJson, e);
        } finally {
            // the result is reported once here, unless the request was cancelled
            if ((cancelHandle != null) && !cancelHandle.isActive()) {
                return;
            }

            // Attaching the record id lets the receiver match the result to the row that was
            // deleted.
            baseJson.setUserData(id);
            callback.onResult(120000010, baseJson);
        }
    }

    private void doUpdateRecord(final SearchFileType fileType, final String pickCode, final int time, final boolean watchEnd, final CancelHandle cancelHandle) {
        BaseJson baseJson = null;
        try {
            baseJson = requestUpdate(fileType, pickCode, time, watchEnd, cancelHandle);
        } catch (Exception e) {
            baseJson = new BaseJson();
            applyError(baseJson, e);
        } finally {
            // the result is reported once here, unless the request was cancelled
            if ((cancelHandle != null) && (!cancelHandle.isActive())) {
                return;
            }

            // No user data is attached here, so the result carries nothing that names the pickCode
            // it belongs to.
            callback.onResult(120000022, baseJson);
        }
    }

    /**
     * Posts an update to the history endpoint and builds the result from the raw JSON itself
     * rather than through JsonHelper. watch_end is sent only when true. optBoolean reads a missing
     * state as false, and a reply that is not valid JSON throws JSONException, which applyError
     * reports as a parse issue.
     */
    private BaseJson requestUpdate(SearchFileType fileType, String pc, int time, boolean watchEnd, CancelHandle ch) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "update");
        params.put("category", String.valueOf(fileType.getValue()));
        params.put("pick_code", pc);
        params.put("time", String.valueOf(time));
        params.put("from", "3");
        if (watchEnd) {
            params.put("watch_end", "1");
        }
        String json = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.HistoryUrls.getHistoryUrl(), params).attachCancel(ch));

        JSONObject o = new JSONObject(json);
        BaseJson b = new BaseJson();
        boolean state = o.optBoolean("state");
        b.setState(state);
        if (state) {
            // On success the reply's data text is stored in the error field; on failure its error
            // text is stored there.
            b.setError(o.optString("data"));
        } else {
            b.setError(o.optString("error"));
        }

        return b;
    }

    /**
     * IOException gives the network message, JSONException the data-parse message, and any other
     * exception the general error message; state is always set to false.
     */
    private void applyError(final BaseJson json, final Exception ex) {
        json.setState(false);

        if (ex instanceof IOException) {
            json.setError(ResourceUtil.getString(R.string.network_exception_message));
        } else if (ex instanceof JSONException) {
            json.setError(ResourceUtil.getString(R.string.common_data_parse_issue));
        } else {
            json.setError(ResourceUtil.getString(R.string.common_exception));
        }
    }

    /**
     * Sends offset, limit and the tab's code; NearlyRecordList.parse turns any parse failure into
     * a JSONException.
     */
    private NearlyRecordList requestNearlyRecords(FileTab fileTab, int offset, int pageSize, CancelHandle cancelHandle) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        params.put("type", fileTab.getCode());
        String json = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.HistoryUrls.getHistoryListPageUrl(), params).attachCancel(cancelHandle));
        return NearlyRecordList.parse(json);
    }

    private ReceiveList requestReceiveList(int offset, int pageSize, CancelHandle cancelHandle) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        String json = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.ReceiveLogUrls.getReceiveListUrl(), params).attachCancel(cancelHandle));
        return ReceiveList.fromJson(json);
    }

    /**
     * The IOException declared here reaches doDeleteAll, where applyError reports it as a network
     * error.
     */
    private BaseJson requestDeleteAll(FileTab fileTab, CancelHandle cancelHandle) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", fileTab.getCode());

        String json = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.HistoryUrls.getHistoryCleanUrl(), params).attachCancel(cancelHandle));
        return JsonHelper.parseBaseJson(json, BaseJson.class);
    }

    /**
     * Same request and parse pattern as requestDeleteAll, keyed by a single record id instead of a
     * tab.
     */
    private BaseJson requestDeleteRecord(String id, CancelHandle cancelHandle) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        String stringResponse = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.HistoryUrls.getHistoryDeleteUrl(), params).attachCancel(cancelHandle));
        return JsonHelper.parseBaseJson(stringResponse, BaseJson.class);
    }
}
