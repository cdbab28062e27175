/*
 * Lists the app's modules, each tied to a string resource for its title and a pinned flag; RECENT,
 * FILE, MUSIC and PHOTO start pinned, the rest unpinned.
 */
package app.module;

import com.melverel.box.androidclient.R;

import app.util2.ResourceUtil;

public enum ModuleType {
    SEARCH(R.string.module_search),
    VIP(R.string.module_vip),
    RECENT(R.string.module_recent, true),
    FILE(R.string.module_file, true),
    MUSIC(R.string.module_music, true),
    PHOTO(R.string.module_photo, true),
    PLAY(R.string.module_play),
    SETTING(R.string.module_setting);

    private int titleResId;
    private boolean pinned;

    ModuleType(int titleResId) {
        this.titleResId = titleResId;
    }

    ModuleType(int titleResId, boolean pinned) {
        this.titleResId = titleResId;
        this.pinned = pinned;
    }

    public String getTitle() {
        return ResourceUtil.getString(titleResId);
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Enum constants are single shared instances, so this changes the flag for every holder of the
     * constant, and only in memory.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
