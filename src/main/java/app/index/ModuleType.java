/*
 * Lists the app's modules, each pairing a title string resource, an optional Fragment class that
 * shows the module, and icon resources for its normal and selected states. fragmentClass is null
 * for SEARCH, MARK and CACHE, so code that builds a page from it has to handle a missing class;
 * SETTING passes 0 for both icons instead of a resource.
 */
package app.index;

import androidx.fragment.app.Fragment;

import com.melverel.box.androidclient.R;

import app.diskfile.ui.FileTabFragment;

import music.ui.MusicPagerFragment;

import photo.PhotoFragment;

import recent2.RecentPagerFragment;

import app.fragment.SettingFragment;

public enum ModuleType {
    SEARCH(R.string.module_search, null, R.mipmap.index_module_icon_search, R.mipmap.index_module_icon_search),
    FILE(R.string.module_file, FileTabFragment.class, R.mipmap.index_module_icon_file, R.mipmap.index_module_icon_file),
    PHOTO(R.string.module_photo, PhotoFragment.class, R.mipmap.index_module_icon_photo, R.mipmap.index_module_icon_photo),
    MUSIC(R.string.module_music, MusicPagerFragment.class, R.mipmap.index_module_icon_music, R.mipmap.index_module_icon_music),
    RECENT(R.string.module_recent, RecentPagerFragment.class, R.mipmap.index_module_icon_recent, R.mipmap.index_module_icon_recent),
    /**
     * MARK and CACHE reuse the file module's icon for both states.
     */
    MARK(R.string.index_module_mark, null, R.mipmap.index_module_icon_file, R.mipmap.index_module_icon_file),
    CACHE(R.string.index_module_cache, null, R.mipmap.index_module_icon_file, R.mipmap.index_module_icon_file),

    SETTING(R.string.module_setting, SettingFragment.class, 0, 0),;


    /**
     * Fields are public and not final, so a change made through one constant is seen by every use
     * of that constant across the app.
     */
    public int titleRes;
    public Class<? extends Fragment> fragmentClass;
    public int iconRes;
    public int selectedIconRes;

    ModuleType(int titleRes, Class<? extends Fragment> fragmentClass, int iconRes, int selectedIconRes) {
        this.titleRes = titleRes;
        this.fragmentClass = fragmentClass;
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
    }
}
