/*
 * Reuses the generic disk-file page and configures it to show video files from the phone-gallery
 * upload source, reporting itself as part of the photo module.
 */
package photo;

import app.disk.browse.HomeDiskFileFragment;
import app.module.ModuleType;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.UploadSource;

/**
 * 视频
 */
public class VideoFragment extends HomeDiskFileFragment {

    public VideoFragment() {
        setTitle(R.string.photo_title_video);
        setSortType(UploadSource.PHONEGALLERY);
        setFileType(FileAid.FILE);
        setCategoryType(FileCategory.VIDEO);
    }

    @Override
    public ModuleType getCategoryType() {
        return ModuleType.PHOTO;
    }

    @Override
    public void notifyPathChanged() {
        // The listener gets null arguments and FileCategory.ALL, not the VIDEO category set in the
        // constructor. Nothing is sent when no listener is set.
        if (pathListener != null) {
            pathListener.onDirectoryChanged(this, null, null, FileCategory.ALL);
        }
    }

}
