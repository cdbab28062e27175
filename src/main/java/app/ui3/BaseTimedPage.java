/*
 * Base list page that formats durations as mm:ss, wraps a Handler in a FileService, and forwards
 * showMessage text to the music player as a track key.
 */
package app.ui3;

import android.os.Handler;

import app.files.FileService;
import app.music2.MusicPlayerController;
import app.ui.FooterListActivity;

public abstract class BaseTimedPage extends FooterListActivity {
    protected FileService handlerWrapper;

    public BaseTimedPage() {
    }
    
    /**
     * Minutes are zero-padded but not capped at 59, so 3725 seconds gives "62:05". Seconds are
     * always padded to two digits.
     */
    public String formatDuration(int seconds){
        int videoTimeMin = seconds / 60;
        String videoTimeSec = "";
        if (videoTimeMin < 10) {
            videoTimeSec = videoTimeSec + "0" + videoTimeMin;
        } else {
            videoTimeSec = videoTimeSec + videoTimeMin;
        }

        videoTimeSec = videoTimeSec + ":";
        videoTimeSec = videoTimeSec + (seconds % 60 < 10 ? "0" + (seconds % 60) : seconds % 60);

        return videoTimeSec;
    }

    @Override
    public void onFooterClick() {

    }

    public void initHandler(Handler handler){
        handlerWrapper = new FileService(handler);
    }

    public void showMessage(String message){
        MusicPlayerController.getInstance().playTrackByKey(message);
    }
}
