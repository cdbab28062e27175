/*
 * Parses a JSON reply that describes a downloadable library. It reads status, error code and
 * message, and when the status is 1 also the url, size and SHA-1 of a full build from data.full.
 * fromJson fills the nested VersionInfo, which callers reach through getFullVersion.
 */
package go;

import org.json.JSONException;
import org.json.JSONObject;

public class LibInfo {
    private int state;
    private int code;
    private String message;
    private VersionInfo full;
    private VersionInfo inc;

    public static LibInfo fromJson(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);

        LibInfo result = new LibInfo();

        result.state = jsonObject.optInt("state");
        result.code = jsonObject.optInt("code");
        result.message = jsonObject.optString("message");

        if (result.isState()) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONObject fullObject = dataObject.optJSONObject("full");
                // full stays null if the status is not 1 or either nested object is absent, so
                // callers must check getFullVersion for null.
                if (fullObject != null) {
                    result.full = new VersionInfo();
                    result.full.url = fullObject.optString("url");
                    result.full.fileSize = fullObject.optLong("filesize");
                    result.full.sha1 = fullObject.optString("sha1");
                }
            }
        }

        return result;
    }

    public int getError() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public VersionInfo getFullVersion() {
        return full;
    }

    public boolean isState() {
        return state == 1;
    }

    public static class VersionInfo {
        /**
         * Fields are package-private and set only by LibInfo.fromJson; missing keys give 0 or an
         * empty string.
         */
        long fileSize;
        String sha1;
        String url;

        public long getFileSize() {
            return fileSize;
        }

        public String getSha1() {
            return sha1;
        }

        public String getUrl() {
            return url;
        }
    }
}
