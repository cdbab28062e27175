/*
 * Wraps the two subtitle HTTP calls in a lazily created singleton: one fetches the subtitle list
 * for a pick code, the other downloads a subtitle file's text.
 */
package movie.subtitle;

import android.text.TextUtils;

import device.ApiUrls;
import app.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;

public class SubtitleApi {

    /**
     * Holder's static field is set on the first getInstance call, and class initialisation makes
     * that happen once.
     */
    private static class Holder {
        private static SubtitleApi INSTANCE = new SubtitleApi();
    }

    public static SubtitleApi getInstance() {
        return Holder.INSTANCE;
    }

    public String requestSubtitles(String pickCode, String sha1) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("pickcode", pickCode);
        // mid is sent only when the second argument is non-empty.
        if (!TextUtils.isEmpty(sha1)) {
            params.put("mid", sha1);
        }

        return HttpClient.executeForString(HttpClient.newRequest(ApiUrls.HistoryUrls.getSubtitleUrl(), params));
    }

    public String requestSubtitleContent(String downUrl) throws IOException {
        return HttpClient.executeWithCharset(HttpClient.newRequest(downUrl, null));
    }
}
