/*
 * Loads a page of upload history on a background pool and delivers it as a RemoteFileList to the
 * ResultCallback under code 40000107. The worker requests the history list filtered to the upload
 * source and converts the ReceiveList into a RemoteFileList. When the response carries no positive
 * offset, the worker fills in the requested one.
 */
package disk.service;

import com.melverel.box.androidclient.disk.model.ReceiveList;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.diskfile.UploadSource;

import callback.ResultCallback;
import app.files2.ThreadPools;
import app.http.CancelHandle;
import app.http.HttpClient;

import device.ApiUrls;

import java.util.HashMap;

import org.json.JSONException;

public class UploadRecordBusiness{

    private final ResultCallback callback;


    public UploadRecordBusiness(final ResultCallback callback){
        this.callback = callback;
    }

    public void loadUploadRecord(final int offset, final int limit, final CancelHandle handle){
        ThreadPools.submit(
                "UploadRecordBusiness.loadUploadRecord",
                () -> doLoadUploadRecord(offset, limit, handle)
        );
    }

    /**
     * On any failure, including a JSON parse error, the trace is printed and the callback gets a
     * failed list at the requested offset. A cancelled request gets no result.
     */
    private void doLoadUploadRecord(final int offset, final int limit, final CancelHandle handle){
        RemoteFileList uploadList;
        try{
            final ReceiveList receiveList = fetchUploadList(offset, limit, handle);
            uploadList = ReceiveList.coverRemoteFileList(receiveList);
            // If a page is requested at offset 40 and the response reports 0, the list is given
            // offset 40, so the caller can place the page.
            if(uploadList.getOffset() <= 0){
                uploadList.setOffset(offset);
            }

        }catch(Exception e){
            e.printStackTrace();
            if (handle != null && !handle.isActive()) {
                return;
            }
            // The failed list carries the exception and the requested offset, so the callback can
            // still tell which page failed.
            uploadList = new RemoteFileList();
            uploadList.setExcepton(e);
            uploadList.setOffset(offset);
        }
        callback.onResult(40000107, uploadList);
    }

    private ReceiveList fetchUploadList(final int offset, final int limit, final CancelHandle handle) throws JSONException{
        final HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        // Only records whose source is UploadSource.UPLOAD are requested.
        params.put("type", UploadSource.UPLOAD.getCode());
        final String jsonString = HttpClient.executeForString(HttpClient.newRequest(
                ApiUrls.FileUrls.getHistoryListUrl(),
                params
        ).setAsync().attachCancel(handle));
        // A JSONException from parsing propagates to doLoadUploadRecord, where it becomes a failed
        // list.
        return ReceiveList.fromJson(jsonString);
    }
}
