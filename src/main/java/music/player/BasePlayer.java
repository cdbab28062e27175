/*
 * Shared base for the concrete players: it holds the stream URL, the Android context and one
 * listener, and checkUrl() lets a subclass refuse to load when the URL is null or empty.
 */
package music.player;

import android.content.Context;

import app.util2.DebugLog2;

public abstract class BasePlayer implements PlayerControl {
    private String url;
    protected Context context;
    private PlayerListener listener;
    protected boolean initialized = false;

    public BasePlayer(Context context) {
        this.context = context;
    }

    /**
     * Returns false for null or "" so that play() does nothing instead of parsing an empty URI.
     */
    public boolean checkUrl(){
        if(null == url || url.isEmpty()){
            DebugLog2.verbose("MusicPlayerEngine", "check Url failed");
            return false;
        }
        return true;
    }

    public PlayerListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
