/*
 * Collects video files from a disk listing as ApartOfMovie items and fetches a play address for a
 * chosen pick code. addFile filters the nodes and drops duplicates by pick code. preparePlay
 * stores the pick code and runs loadPlayUrl on a thread pool. loadPlayUrl reports start through
 * the MessageHost callback if there is one, or through the base start notice if not, then calls
 * loadNext on success or marks failure and posts 40000099.
 */
package com.melverel.box.diskfile;

import android.os.Handler;

import com.melverel.box.androidclient.disk.model.DiskMediaVideoList;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.video.play.VideoPlayRequest;

import app.files2.ThreadPools;
import app.ui.MessageHost;
import device.AppConfig;

import org.json.JSONException;

/**
 * 网盘视频文件列表请求
 */
public class DiskMediaVideoRequest extends DiskMediaBaseRequest<DiskMediaVideoList, ApartOfMovie> {

    public DiskMediaVideoRequest(Handler handler, MessageHost callback) {
        super(handler, callback, FileCategory.VIDEO);
    }

    @Override
    public void addFile(RemoteFile file) {
        // Skips the node when it is not a FILE node or not a video.
        if (file.getType() != FileNodeType.FILE || !file.isVideo()) {
            return;
        }
        // Items that already hold this pick code are skipped, so a video listed again is added
        // only once.
        if (contains(file.getPickCode())) {
            return;
        }
        ApartOfMovie apart = new ApartOfMovie().fromRemoteFile(file);
        items.add(apart);
    }

    public void preparePlay(final String pickCode) {
        // The pick code is set on the calling thread before the task is submitted, so it is in
        // place before loadPlayUrl runs.
        setPickCode(pickCode);
        ThreadPools.submit("DiskMediaVideoRequest.preparePlay", () -> loadPlayUrl(pickCode));
    }

    private void loadPlayUrl(String pickCode) {
        if (callback != null) {
            callback.onStart();
        } else {
            notifyLoadStart();
        }
        // Stays null if requestPlay throws, which sends the flow to the failure branch below.
        BaseJson playVideo = null;
        try {
            playVideo = new VideoPlayRequest().requestPlay(pickCode, shareId);
            if (!playVideo.isSuccessful()) {
                setErrorInfo(playVideo.getErrorCode(), playVideo.getErrorMessage());
            }
        } catch (JSONException e) {
            // JSON parse failures get code -2 and other exceptions get -1, so the two causes can
            // be told apart.
            setErrorInfo(-2, AppConfig.parseErrorMessage);
        } catch (Exception e) {
            setErrorInfo(-1, AppConfig.requestErrorMessage);
        }
        if (playVideo != null && playVideo.isSuccessful()) {
            loadNext();
        } else {
            setState(false);
            notifyResult(40000099);
        }
    }

    @Override
    public int indexOf(Object object) {
        int index = 0;
        // Walks the items in list order with ApartOfMovie.equals and returns the first matching
        // position, or -1.
        for (ApartOfMovie apart : items) {
            if (apart.equals(object)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
