/*
 * A disk-file tab of the recent module that lists files from the receive upload source, in select
 * mode with path filter "2". It logs each handler message code before passing the message on, and
 * its load and response callbacks add nothing to the base class.
 */
package recent2;

import android.os.Message;

import app.disk.browse.HomeDiskFileFragment;
import app.module.ModuleType;
import app.util2.DebugLog2;

import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.diskfile.UploadSource;

public class ReceiveRecentFragment extends HomeDiskFileFragment {
    public ReceiveRecentFragment() {
        setTitle(R.string.recent_main_receive);
        setSelectMode(true);
        // Chooses which upload source the base browser lists; the recent file tabs share select
        // mode and filter and differ in this value and the title.
        setSortType(UploadSource.RECEIVE);
        setPathFilter("2");
    }

    @Override
    public void handleMessage2(Message message) {
        DebugLog2.info("HandleMessageInternal=" + message.what);
        super.handleMessage2(message);
    }

    @Override
    public ModuleType getCategoryType() {
        return ModuleType.RECENT;
    }

    @Override
    public void onLoaded(PagedFileRequest pagedFileRequest) {
        super.onLoaded(pagedFileRequest);
    }

    @Override
    public void onResponse(int httpStatus, BaseResult baseResult, String apiName) {
        super.onResponse(httpStatus, baseResult, apiName);
    }
}
