/*
 * Loads subtitle data by submitting named tasks to ThreadPools. fetchSrtData asks the server for a
 * video's subtitle list, and fetchSrtInLanguage downloads and parses one subtitle file. Results
 * reach the caller only through ResultCallback.onResult, called from inside the task with a
 * numeric code and either a parsed object or a message string. One SrtParser is shared by all
 * tasks of an instance.
 */
package movie.subtitle;

import android.text.TextUtils;

import com.melverel.box.androidclient.R;

import callback.ResultCallback;
import device.AppConfig;
import app.files2.ThreadPools;
import app.util2.ResourceUtil;

import java.io.IOException;

import org.json.JSONException;

public class MovieSubtitleBusiness {
    private SrtParser parser = new SrtParser();

    /**
     * Empty body, I/O failure and JSON failure all report 30000136, each with its own message;
     * only a parsed response reports 30000008. An error state inside well-formed JSON still counts
     * as parsed.
     */
    private void loadSrtData(String pickCode, String videoUrl, ResultCallback callback) {
        try {
            String json = SubtitleApi.getInstance().requestSubtitles(pickCode, videoUrl);
            if (TextUtils.isEmpty(json)) {
                callback.onResult(30000136, ResourceUtil.getString(R.string.video_null_data));
                return;
            }
            SubtitleListResponse response = new SubtitleListResponse();
            parser.parseResponse(json, response);
            callback.onResult(30000008, response);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(30000136, AppConfig.IO_ERROR);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(30000136, AppConfig.JSON_ERROR);
        }
    }

    private void loadSrtInLanguage(String subtitleKey, String downloadUrl, ResultCallback callback, String type) {

        // The track records the key and the download URL as its id before any network call, and
        // reaches the callback only after its lines are parsed.
        SubtitleTrack track = new SubtitleTrack();
        track.setSubtitleKey(subtitleKey);
        track.setSubtitleId(downloadUrl);

        try {
            String data = SubtitleApi.getInstance().requestSubtitleContent(downloadUrl);
            if (TextUtils.isEmpty(data)) {
                callback.onResult(30000137, ResourceUtil.getString(R.string.video_null_data));
                return;
            }
            // Only the three types that parse handles are accepted, ignoring case, so "SRT"
            // passes. Any other type, null included, reports 30000137 with the type appended to
            // the message.
            if ("ssa".equalsIgnoreCase(type) || "ass".equalsIgnoreCase(type) || "srt".equalsIgnoreCase(type)) {
                parser.parse(track.getLines(), data, type);
                callback.onResult(30000009, track);
            } else {
                callback.onResult(30000137, ResourceUtil.getString(R.string.video_not_support_subtitle) + type);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(30000137, AppConfig.IO_ERROR);
        }
    }

    public void fetchSrtData(final String PickCode, final String videoUrl, ResultCallback callBack) {
        ThreadPools.submit("MoviePlayBusiness.getMovieSrtData", () -> loadSrtData(PickCode, videoUrl, callBack));
    }

    public void fetchSrtInLanguage(final String subtitleKey, final String downloadUrl, final String type, ResultCallback callBack) {
        ThreadPools.submit("MoviePlayBusiness.getMovieSrtInSpecialLanguage", () -> loadSrtInLanguage(subtitleKey, downloadUrl, callBack, type));
    }
}
