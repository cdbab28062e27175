/*
 * Callback contract for one load: start, a loaded paged request, an error reason, a cancel, a
 * server response with error code and message, and finish.
 */
package callbacks;

import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;

public interface LoadListener {

    void onStart();

    void onLoaded(PagedFileRequest request);

    void onError(String reason);

    void onCancel2();

    void onResponse(int errorCode, BaseResult result, String message);

    void onFinish();
}
