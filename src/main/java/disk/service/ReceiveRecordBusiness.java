/*
 * Fetches and deletes receive-log records on a background pool and reports each result to the
 * single ResultCallback given at construction: code 40000102 for lists and 40000104 for deletes.
 * Each public method submits work to ThreadPools and returns at once. The worker sends the HTTP
 * request with the cancel handle attached and turns the response, or any exception, into a
 * BaseJson. It skips the callback when the handle is no longer active, so the callback runs on a
 * pool thread.
 */
package disk.service;

import android.text.TextUtils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.ReceiveRecordList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;

import callback.ResultCallback;
import app.files2.ThreadPools;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.util2.DebugLog2;
import app.util2.ResourceUtil;

import device.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class ReceiveRecordBusiness{
    final ResultCallback callback;

    public ReceiveRecordBusiness(final ResultCallback callback){
        this.callback = callback;
    }

    /**
     * Puts a message in the error field for both outcomes: the success text when the list reports
     * success, otherwise the failure text. On a JSONException the empty list carries the exception
     * instead.
     */
    private ReceiveRecordList parseRecordList(String receiveDataJson, String success, String error){
        ReceiveRecordList receiveRecordList = new ReceiveRecordList();
        try{
            receiveRecordList = ReceiveRecordList.fromJson(receiveDataJson);
            if(receiveRecordList.isSuccessful()){
                receiveRecordList.setError(success);
            }else{
                receiveRecordList.setError(error);
            }
        }catch(JSONException e){
            receiveRecordList.setExcepton(e);
        }
        return receiveRecordList;
    }

    public void deleteRecords(final String logIds, final CancelHandle handle){
        ThreadPools.submit("ReceiveRecordBusiness.deleteRecords", () -> doDeleteRecords(logIds, handle));
    }

    private void doDeleteRecords(String logIds, CancelHandle cancelHandle){
        final HashMap<String, String> params = new HashMap<>();
        // A null or empty logIds sends "clean"=1 in place of a log_id, which requests removal of
        // all records rather than a selection.
        if(TextUtils.isEmpty(logIds)){
            params.put("clean", "1");
        }else{
            params.put("log_id", logIds);
            DebugLog2.debug("record", "deleteRecords logIds: " + logIds);
        }
        BaseJson baseJson = null;
        try{
            final String json = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.ReceiveLogUrls.getReceiveDeleteUrl(), params).attachCancel(cancelHandle));
            baseJson = JsonHelper.parseBaseJson(json, BaseJson.class);
        }catch(Exception e){
            baseJson = new BaseJson();
            baseJson.setExcepton(e);
        }finally{
            // the result is dropped once the request has been cancelled
            if(cancelHandle != null && !cancelHandle.isActive())
                return;
            // The callback gets back the logIds it asked to delete, which is null or empty for the
            // clean-all case.
            baseJson.setUserData(logIds);
            callback.onResult(40000104, baseJson);
        }
    }

    public void getRecords(final int start, final int limit, final String type, final CancelHandle cancelHandle){
        ThreadPools.submit("ReceiveRecordBusiness.getRecords", () -> doGetRecords(start, limit, type, cancelHandle));
    }

    private void doGetRecords(int start, int limit, String type, CancelHandle cancelHandle){
        final HashMap<String, String> params = new HashMap<>();
        // start and limit are sent as decimal strings, and the type argument goes under the log_id
        // key.
        params.put("start", "" + start);
        params.put("limit", "" + limit);
        params.put("log_id", type);
        BaseJson baseJson = null;
        try{
            final String json = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.ReceiveLogUrls.getReceiveLsUrl(), params).attachCancel(cancelHandle));
            // A response that arrives but fails to parse keeps its JSONException inside the
            // returned list. Only request errors reach the catch below.
            baseJson = parseRecordList(json, ResourceUtil.getString(R.string.get_receive_record_success), ResourceUtil.getString(R.string.get_receive_record_failed));
        }catch(Exception e){
            // executeForString rethrows IOException undeclared
            baseJson = new BaseJson();
            // This path sets only the network message, without attaching the exception.
            baseJson.setError(ResourceUtil.getString(R.string.network_issue_need_check));
        }finally{
            if(cancelHandle != null && !cancelHandle.isActive())
                return;
            callback.onResult(40000102, baseJson);
        }
    }
}
