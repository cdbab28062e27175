/*
 * Runs UserBusiness calls inside ThreadPools tasks and reports each outcome through
 * ResultCallback.sendResult with a fixed numeric code per request type, using the Handler given to
 * the constructor. Each public method only submits a named task. The matching private method makes
 * the call and decides whether anything is sent.
 */
package app.user;

import android.os.Handler;

import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.personal.model.UserBaseInfoModel;
import com.melverel.box.base.json.JsonResult;
import com.melverel.box.leanback.model.UserCardInfo;

import app.files2.ThreadPools;
import callback.ResultCallback;

import java.util.Map;

public class UserPresenter extends ResultCallback {

    /**
     * UserBusiness has no fields, so the tasks can share this one instance.
     */
    private UserBusiness business = new UserBusiness();

    public UserPresenter( Handler handler) {
        super( handler);
    }

    private void fetchTvSettings() {
        TvSettingsModel model = business.getTvSettings();
        // A null model means no logged-in account. Nothing is sent in that case, so listeners get
        // no callback.
        if (model != null) {
            sendResult(60001002, model);
        }
    }

    private void fetchUserBaseInfo() {
        UserBaseInfoModel model = business.getUserBaseInfo();
        sendResult(60001005, model);
    }

    private void fetchUserCardInfo() {
        UserCardInfo model = business.getUserCardInfo();
        // Unlike fetchTvSettings, a null model (no account) is still sent.
        sendResult(60001003, model);
    }

    private void doUpdateTvSettings(Map params) {
        JsonResult result= business.updateTvSettings(params);
        if (result != null) {
            sendResult(60001004, result);
        }
    }

    public void updateTvSettingsAsync(final Map<String, String> params) {
        // Empty params return before a task is submitted. UserBusiness would return null for them
        // anyway.
        if (params == null || params.size() == 0) {
            return;
        }
        // Submitted under the same task name that saveTvSettingsAsync uses.
        ThreadPools.submit("UserBusiness.saveTvSettings", () -> {
            doUpdateTvSettings(params);
        });
    }

    public void saveTvSettingsAsync(final Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return;
        }
        ThreadPools.submit("UserBusiness.saveTvSettings", () -> {
            doSaveTvSettings(params);
        });
    }

    private void doSaveTvSettings(Map params) {
        // The JsonResult is discarded and no result code is sent, so callers receive no completion
        // signal.
        business.saveSettings(params);
    }

    public void loadTvSettings() {
        ThreadPools.submit("UserBusiness.getTvSettings", () -> {
            fetchTvSettings();
        });
    }

    public void loadUserBaseInfo() {
        ThreadPools.submit("UserBusiness.getUserBaseInfo", () -> {
            fetchUserBaseInfo();
        });
    }

    public void loadUserCardInfo() {
        ThreadPools.submit("UserBusiness.getUserCardInfo", () -> {
            fetchUserCardInfo();
        });
    }
}
