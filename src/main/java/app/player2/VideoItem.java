/*
 * Holds one video entry read from a JSON object: its title, sync time, selection flag and index.
 */
package app.player2;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoItem implements Serializable {

    public String title;
    public String syncTime;
    public boolean selected;
    public int index;

    public VideoItem(JSONObject jsonObject, int index) {
        // A null object leaves every field at its default, so index is 0 rather than the given
        // index.
        if (jsonObject == null) {
            return;
        }
        this.index = index;
        this.title = jsonObject.optString("title");
        this.syncTime = jsonObject.optString("sync_time");
        // "1" or "true" select it; "yes", "TRUE" or a missing key, read as an empty string, do
        // not.
        this.selected = TextUtils.equals(jsonObject.optString("is_selected"), "1") || TextUtils.equals(jsonObject.optString("is_selected"), "true");
    }
}
