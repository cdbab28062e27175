/*
 * Wraps one named SharedPreferences file per object and keeps a weak registry from object to file
 * name, so subclasses can reuse a live wrapper instead of opening another. Reads go straight to
 * the preferences. Each write commits synchronously through one shared editor and returns this for
 * chaining.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.melverel.box.androidclient.DiskApplication;

import java.util.Map;
import java.util.WeakHashMap;

public class PreferenceStore {
    /**
     * Weak keys let stores that are no longer referenced be collected. The name is the map value,
     * so findByName has to scan every entry.
     */
    private static final WeakHashMap<PreferenceStore, String> instances = new WeakHashMap<>();

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    protected PreferenceStore(Context context, String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(name, 0);
        editor = preferences.edit();

        synchronized (instances) {
            instances.put(this, name);
        }
    }

    /**
     * Returns the first registered store whose name matches; if several share a name, map
     * iteration order decides which one wins. With createIfNull it builds a plain PreferenceStore,
     * whose constructor registers it by re-entering the same lock.
     */
    protected static PreferenceStore findByName(String name, boolean createIfNull) {
        synchronized (instances) {
            for (Map.Entry<PreferenceStore, String> entry : instances.entrySet()) {
                PreferenceStore obj = entry.getKey();
                String value = entry.getValue();
                if (value.equals(name)) {
                    return obj;
                }
            }
            if (createIfNull) {
                return new PreferenceStore(DiskApplication.getInstance(), name);
            }
        }
        return null;
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public synchronized int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public synchronized String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public synchronized PreferenceStore putBoolean(String key, boolean value) {
        // commit writes to disk before returning, so every setter blocks the calling thread until
        // the write finishes.
        editor.putBoolean(key, value).commit();
        return this;
    }

    public synchronized PreferenceStore putInt(String key, int value) {
        editor.putInt(key, value).commit();
        return this;
    }

    public synchronized PreferenceStore putString(String key, String value) {
        editor.putString(key, value).commit();
        return this;
    }

    public synchronized void remove(String key) {
        editor.remove(key).commit();
    }
}
