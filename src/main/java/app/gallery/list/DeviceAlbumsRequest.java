/*
 * Loads the user's device album catalog in one request on a ThreadPools worker and keeps only
 * albums holding at least one non-video item. loadPage sends the request under id 130000103, and
 * notifyLoadComplete sends it again under 130000104 as a refresh. requestAlbums hands each result
 * to dispatchEvent with that id, and handleMessage2 either appends the filtered albums or swaps
 * them in when the refreshed list differs. The loading flag stops a second refresh from starting
 * while one is pending, and pageCounter holds back refreshes until a first load has been handled.
 */
package app.gallery.list;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.photogallery.model.DeviceAlbumList;
import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.PagedFileRequest;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import device.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeviceAlbumsRequest extends PagedFileRequest<DeviceAlbumList, OneDeviceAlbumInfo> {

    public DeviceAlbumsRequest(Handler result, MessageHost host) {
        super(result, host);
    }

    @Override
    public void loadPage(int page) {
        if (canLoadMore()) {
            notifyLoadStart();
            runRequest(130000103);
        }
    }

    /**
     * Runs on a worker through runRequest. hasMore is cleared only when the response parses
     * without throwing, so a failed call leaves it unchanged. The finally block dispatches
     * whatever result was built, under the msgID the caller chose.
     */
    private void requestAlbums(int msgID) {
        String url = ApiUrls.PhotoUrls.getPhotoCatalogUrl();
        HttpClient.RequestBuilder request = HttpClient.newRequest(url, null);
        request.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId());
        request.addParam("type", "2");
        request.addParam("version", ApiUrls.PhotoUrls.version);
        request.addParam("_", String.valueOf(SystemClock.uptimeMillis()));
        request.attachCancel(createRequest(null));
        BaseJson result = null;
        String response = null;
        try {
            response = HttpClient.executeForString(request);
            result = JsonHelper.parseBaseJson(response, DeviceAlbumList.class);
            hasMore = false;
        } catch (Exception e) {
            // A JSONException raised after a body was received becomes an empty DeviceAlbumList
            // instead of an error. Any other failure, or a parse failure with no body, yields a
            // BaseJson carrying the exception.
            if (e instanceof JSONException&&response!=null) {
                result = new DeviceAlbumList();
            }else{
                result = new BaseJson();
                result.setExcepton(e);
            }
        } finally {
            dispatchEvent(msgID, result);
        }
    }


    @Override
    public void notifyLoadComplete() {
        // A refresh is skipped until at least one first-load reply has been counted, and while
        // another refresh is still pending. loading is cleared again when the 130000104 reply is
        // handled.
        if (pageCounter <= 0 )return;
        if(loading)return;
        loading = true;
        runRequest(130000104);
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseJson result = (BaseJson) msg.obj;
        switch (msg.what) {
            case 130000103:
                pageCounter++;
                setState(result.isSuccessful());
                setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                if (result.isSuccessful()) {
                    setState(true);
                    DeviceAlbumList list = (DeviceAlbumList) result;
                    response = list;
                    for (OneDeviceAlbumInfo albumInfo : list.data) {
                        // Albums whose count minus videoCount is zero or less are dropped. For
                        // example, count 4 with videoCount 4 is skipped, while count 5 with
                        // videoCount 2 is kept.
                        if (albumInfo.count - albumInfo.videoCount <= 0) {
                            continue;
                        } else {
                            this.addItem(albumInfo);
                        }
                    }
                }
                break;
            case 130000104:
                loading = false;
                if (result.isSuccessful()) {
                    setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                    setState(result.isSuccessful());
                    DeviceAlbumList data = (DeviceAlbumList) result;
                    List<OneDeviceAlbumInfo>albumInfos = new ArrayList<>();
                    for(OneDeviceAlbumInfo info:data.data){
                        if (info.count - info.videoCount <= 0) {
                            continue;
                        }else {
                            albumInfos.add(info);
                        }
                    }
                    // Items are replaced, and response updated, only when the filtered refresh
                    // differs in size or content, so an unchanged catalog leaves the list as it
                    // is.
                    if(albumInfos.size()!=getItemCount()||!albumInfos.equals(getItems())){
                        response = data;
                        items.clear();
                        items.addAll(albumInfos);
                    }
                }
                // The refresh reply is reported under the first-load id, so listeners see one id
                // for both paths.
                msg.what = 130000103;
                break;
            default:
                break;
        }
        notifyResult(msg.what);
    }

    public OneDeviceAlbumInfo getItem2(int albumPosition) {

        if (getItemCount() <= albumPosition) {
            return null;
        }
        return items.get(albumPosition);
    }

    @Override
    public int indexOf(Object object) {
        if (object instanceof OneDeviceAlbumInfo) {
            int index = 0;
            for (OneDeviceAlbumInfo info : items) {
                // Albums are matched by file_id, not object equality. The first album with an
                // equal id is returned, or -1 when none matches or the argument is another type.
                if (info.file_id.equals(((OneDeviceAlbumInfo) object).file_id)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
        return -1;
    }

    private void runRequest(int msgID) {
        ThreadPools.submit("DeviceAlbumsRequest.getDeviceAlbumList", () -> this.requestAlbums(msgID));
    }
}
