/*
 * Runs three offline-task requests on ThreadPools workers: clearing tasks, deleting one task by
 * hash, and listing a page of tasks. Each outcome goes to the ResultCallback given at
 * construction, tagged with a constant that differs per operation. Before each request, ensureSign
 * makes sure the static OfflineSign sign and time pair is filled, fetching it under a class-wide
 * lock when either is empty. Every request then sends the user id with that pair. Failures are
 * folded into the result object rather than thrown, and no callback is made when a supplied
 * CancelHandle is no longer active.
 */
package offline;

import android.text.TextUtils;

import callback.ResultCallback;
import app.files2.ThreadPools;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.util2.ResourceUtil;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.recent.model.OfflineSign;
import com.melverel.box.androidclient.recent.model.OfflineTaskList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.user.Account;

import device.ApiUrls;
import device.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class OfflineBusiness {

    private ResultCallback listener;

    public OfflineBusiness(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Locks on the class so workers from any instance do not fetch the pair at the same time.
     * Returns true only when both values are non-empty after the optional fetch.
     */
    private boolean ensureSign() {
        synchronized (OfflineBusiness.class) {
            if (TextUtils.isEmpty(OfflineSign.sign) || TextUtils.isEmpty(OfflineSign.time)) {
                fetchSign();
            }
            return !(TextUtils.isEmpty(OfflineSign.sign) || TextUtils.isEmpty(OfflineSign.time));
        }
    }

    /**
     * Leaves the pair unchanged when no account exists or the request fails, since the exception
     * is only printed. A response lacking either key stores an empty string through optString, so
     * ensureSign then returns false.
     */
    private void fetchSign() {
        try {
            Account account = DiskApplication.getInstance().getAccount();
            if (account == null) {
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", account.getUserId());
            JSONObject json = new JSONObject(HttpClient.executeForString(HttpClient.newRequest(ApiUrls.LixianUrls.getOfflineSignUrl(), params)));
            OfflineSign.sign = json.optString("sign");
            OfflineSign.time = json.optString("time");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void clear(final CancelHandle cancelHandle) {

        // Returns at once; the result arrives later on a pool thread through the listener.
        ThreadPools.submit("OfflineBusiness.clear", ()->clearRemote(cancelHandle));
    }

    private void clearRemote(final CancelHandle cancelHandle) {
        BaseJson json = null;
        String message = null;
        try {
            // throw null raises a NullPointerException inside the try, so the listener gets a
            // verification failure for this call.
            if (!ensureSign()) throw null;
            Account account = DiskApplication.getInstance().getAccount();
            // Returning here still runs finally, so the listener receives a failed BaseJson with
            // no error text.
            if (account == null) return;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", account.getUserId());
            params.put("sign", OfflineSign.sign);
            params.put("time", OfflineSign.time);
            params.put("flag", "0");
            json = JsonHelper.parseBaseJson(HttpClient.executeForString(HttpClient.newRequest(ApiUrls.LixianUrls.getClearTaskUrl(), params).attachCancel(cancelHandle)),BaseJson.class);
        } catch (NullPointerException e) {
            message = ResourceUtil.getString(R.string.common_get_verification_failed);
        } catch (Exception ex) {
            message = AppConfig.errorMessage;
        } finally {
            // Ensures the listener never receives null: a missing response becomes a failed
            // result.
            if (json == null) {
                json = new BaseJson();
                json.setState(false);
            }
            if (!json.isSuccessful()) {
                // A failed server response keeps its own error when no local exception set a
                // message.
                if (!TextUtils.isEmpty(message)) {
                    json.setError(message);
                }
            }

            // Checked after the result is built; a null handle means the callback is always
            // delivered.
            if (cancelHandle != null && !cancelHandle.isActive()) {
                return;
            }

            listener.onResult(70002004, json);
        }

    }


    public void delete(final String hash, final CancelHandle cancelHandle) {

        ThreadPools.submit("OfflineBusiness.delete", ()->deleteRemote(hash, cancelHandle));
    }

    private void deleteRemote(String hash, CancelHandle cancelHandle) {
        BaseJson json = null;
        String message = null;
        try {
            if (!ensureSign()) throw null;
            Account account = DiskApplication.getInstance().getAccount();
            if (account == null) return;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", account.getUserId());
            params.put("sign", OfflineSign.sign);
            params.put("time", OfflineSign.time);
            params.put("hash", hash);
            json = JsonHelper.parseBaseJson(HttpClient.executeForString(HttpClient.newRequest(ApiUrls.LixianUrls.getDeleteTaskUrl(), params).attachCancel(cancelHandle)),BaseJson.class);
        } catch (NullPointerException e) {
            message = ResourceUtil.getString(R.string.common_get_verification_failed);

        } catch (Exception ex) {
            message = AppConfig.errorMessage;

        } finally {
            // Unlike clearRemote, cancellation here is checked before the fallback result is
            // built.
            if (cancelHandle != null && !cancelHandle.isActive()) {
                return;
            }
            if (json == null) {
                json = new BaseJson();
                json.setState(false);
            }
            if (!json.isSuccessful()) {
                if (!TextUtils.isEmpty(message)) {
                    json.setError(message);
                }
            }

            // Attaches the hash so the listener can tell which task the result refers to.
            json.setUserData(hash);

            listener.onResult(70002003, json);
        }

    }

    public void getList(final int page, final CancelHandle cancelHandle) {

        ThreadPools.submit("OfflineBusiness.getList", ()->fetchList(page, cancelHandle));
    }

    private void fetchList(int page, CancelHandle cancelHandle) {
        // A missing sign is reported at once with a message-only list, without checking the cancel
        // handle.
        if (!ensureSign()) {
            listener.onResult(70002001, new OfflineTaskList(ResourceUtil.getString(R.string.common_get_verification_failed)));
            return;
        }
        OfflineTaskList taskList = null;
        try {
            Account account = DiskApplication.getInstance().getAccount();
            // Returning here still runs finally, so the listener is called with a null taskList
            // unless cancelled.
            if (account == null) return;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", account.getUserId());
            params.put("sign", OfflineSign.sign);
            params.put("time", OfflineSign.time);
            params.put("page", String.valueOf(page));
            params.put("stat", "11");
            taskList = OfflineTaskList.fromJson(HttpClient.executeForString(HttpClient.newRequest(ApiUrls.LixianUrls.getTaskListUrl(), params).attachCancel(cancelHandle)));
        } catch (Exception ex) {
            // Failures, including parse errors, become a list object carrying the exception
            // instead of reaching the caller.
            taskList = new OfflineTaskList();
            taskList.setExcepton(ex);
        } finally {
            if (cancelHandle != null && !cancelHandle.isActive()) {
                return;
            }
            listener.onResult(70002001, taskList);
        }

    }


}
