/*
 * Fetches the user's photo locations in one request on a ThreadPools worker and holds them as the
 * list items. loadPage issues the request under id 130000111. Once a first load has been handled,
 * notifyLoadComplete issues it again under 130000112 as a refresh. handleMessage2 appends on the
 * first path and, on the refresh path, replaces the items only when the new list differs. The
 * loading flag stops a second refresh from starting while one is pending.
 */
package app.gallery.list;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;
import com.melverel.box.androidclient.photogallery.model.PhotoLocationList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.PagedFileRequest;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import device.ApiUrls;



public class LocationListRequest extends PagedFileRequest<PhotoLocationList, OneLocationInfo> {

    /**
     * sourceType is sent as the aid parameter, and cid adds a cid parameter only when it is
     * non-null.
     */
    private FileAid sourceType = FileAid.FILE;
    private Long cid = null;

    public LocationListRequest(Handler result, MessageHost host) {
        super(result, host);
    }

    @Override
    public void loadPage(int page) {
        if (canLoadMore()) {
            notifyLoadStart();
            runRequest(130000111);
        }
    }

    /**
     * Any exception, from the network or from parsing, becomes a BaseJson that carries it, and the
     * finally block dispatches that result under msgID. hasMore is cleared only after a response
     * parses.
     */
    private void requestLocations(int msgID) {
        String url = ApiUrls.PhotoUrls.getPhotoLocationUrl();
        HttpClient.RequestBuilder request = HttpClient.newRequest(url, null);
        request.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId());
        request.addParam("aid", sourceType.getValue());
        request.addParam("version", ApiUrls.PhotoUrls.version);
        request.addParam("_", String.valueOf(SystemClock.uptimeMillis()));
        if (cid != null) {
            request.addParam("cid", cid.toString());
        }
        request.attachCancel(createRequest(null));
        BaseJson result = null;
        try {
            String response = HttpClient.executeForString(request);
            result = JsonHelper.parseBaseJson(response, PhotoLocationList.class);
            hasMore = false;
        } catch (Exception e) {
            result = new BaseJson();
            result.setExcepton(e);
        } finally {
            dispatchEvent(msgID, result);
        }
    }

    @Override
    public void notifyLoadComplete() {
        // A refresh starts only after at least one 130000111 reply has been counted, and only
        // while no other refresh is pending.
        if (pageCounter <= 0) return;
        if(loading)return;
        loading = true;
        runRequest(130000112);
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseJson result = (BaseJson) msg.obj;
        switch (msg.what) {
            case 130000111:
                pageCounter++;
                setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                setState(result.isSuccessful());
                if (result.isSuccessful()) {
                    setState(true);
                    PhotoLocationList list = (PhotoLocationList) result;
                    response = list;
                    this.addAll2(list.data);
                }
                break;
            case 130000112:
                loading = false;
                if (result.isSuccessful()) {
                    setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                    setState(result.isSuccessful());
                    PhotoLocationList data = (PhotoLocationList) result;
                    // Items are swapped for the refreshed list only if its size or contents differ
                    // from the current items.
                    if(data.data.size()!=this.items.size()||!data.data.equals(this.items)){
                        items.clear();
                        items.addAll(data.data);
                    }
                }
                // The refresh reply is passed on under the first-load id.
                msg.what = 130000111;
                break;
            default:
                break;
        }
        notifyResult(msg.what);
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public OneLocationInfo getItem3(int position) {
        if (getItemCount() <= position) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int indexOf(Object object) {
        if (object instanceof OneLocationInfo) {
            int index = 0;
            for (OneLocationInfo info : items) {
                // Entries are matched by their location field, so two entries with the same
                // location count as the same item. -1 is returned when none matches or the
                // argument is not a OneLocationInfo.
                if (info.location.equals(((OneLocationInfo) object).location)) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        return -1;
    }

    private void runRequest(int msgID) {
        ThreadPools.submit("LoationListRequest.getLocationList", () -> this.requestLocations(msgID));
    }


}
