/*
 * A disk-file tab of the recent module that lists files from the offline upload source, in select
 * mode with path filter "2"; its forceLoaded only delegates to the base class.
 */
package recent2;

import app.disk.browse.HomeDiskFileFragment;
import app.module.ModuleType;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.UploadSource;

public class OfflineRecentFragment extends HomeDiskFileFragment {
    public OfflineRecentFragment() {
        setTitle(R.string.recent_main_offline);
        setSelectMode(true);
        setSortType(UploadSource.OFFLINE);
        setPathFilter("2");
    }

    @Override
    public ModuleType getCategoryType() {
        return ModuleType.RECENT;
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
    }
}
