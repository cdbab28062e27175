/*
 * Wraps the "setting" shared preferences in one lazily built instance and writes values under
 * per-account keys. getInstance uses double-checked locking on a volatile field, so only one
 * instance is created. The constructor opens the preferences and keeps a single Editor, which
 * saveTcpSyncId reuses for each write.
 */
package push.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.melverel.box.androidclient.DiskApplication;

/***
 * 保存重要配置信息
 */
public class PreferenceStore {

    public static String PREF_FILE = "setting";

    private static volatile PreferenceStore instance;
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
        prefs = DiskApplication.getInstance().getPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(DiskApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * With an account whose user id is 42, "tcp_sync_id" becomes "42_tcp_sync_id"; with no account
     * the bare key is used.
     */
    private String prefixKey(String key) {
        return DiskApplication.getInstance().getAccount() != null ?
                DiskApplication.getInstance().getAccount().getUserId() + "_" + key : key;
    }
    
    public void saveTcpSyncId(String syncId) {
        // commit writes synchronously on the calling thread.
        editor.putString(prefixKey("tcp_sync_id"), syncId).commit();
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
}
