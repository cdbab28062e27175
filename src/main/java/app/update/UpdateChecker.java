/*
 * Checks a version endpoint for a newer app build and reports the outcome. checkVersion submits
 * runCheck to a thread pool. runCheck calls fetchUpdateInfo and compares the remote version name
 * with the installed versionName through isNewerVersion. It then sends result or error messages to
 * the optional handler, passing arg1 through, and may show UpdatePromptDialog on the UI thread
 * depending on UpdateMode. The last remote version name seen is kept in PublicSettings under
 * "localNetversion" so that a repeat of the same version can be told apart from a new one.
 */
package app.update;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.files2.MediaUtil;
import app.files2.ThreadPools;
import app.http.HttpClient;
import app.settings.PreferenceStore;
import app.settings.PublicSettings;
import app.util2.DigestUtil;

import com.melverel.box.androidclient.update.UpdatePromptDialog;
import com.melverel.box.androidclient.update.model.UpdateInfo;
import com.melverel.box.base.json.JsonHelper;

import device.ApiUrls;
import device.AppConfig;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 版本更新检查器
 * 负责版本信息获取、版本比较和更新提示
 */
public class UpdateChecker {

    /** 更新触发方式枚举 */
    public enum UpdateMode {
        /**
         * For a newer version, MANUAL always shows the dialog, APP_STARTUP shows it only for some
         * version types, and VERSION_INFO never does; all three get the same handler messages.
         */
        APP_STARTUP,
        VERSION_INFO,
        MANUAL
    }

    /**
     * Only submitting the task is synchronized; the check runs on a pool thread and reports back
     * through handler messages whose arg1 is arg1.
     */
    public static synchronized void checkVersion(Activity activity, UpdateMode mode, Handler handler, int arg1) {
        ThreadPools.submit("UpdateInfoService.checkVersion", () -> runCheck(handler, arg1, mode, activity));
    }

    public static UpdateInfo fetchUpdateInfo() {
        // 收集设备信息
        String mAppOs = "Android-tv";
        String mOsVer = Build.VERSION.RELEASE;
        String time = String.valueOf(System.currentTimeMillis());

        // 生成安全令牌
        String keyStr = mAppOs + "-TOKEN_SALT_PLACEHOLDER-" + time;
        // The token is a digest over the OS tag, a fixed salt and the same value sent as "time",
        // so both parameters come from one timestamp.
        String token = DigestUtil.stringDigest(keyStr);

        // 构建请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("ac", "get");
        params.put("app_os", mAppOs);
        params.put("os_ver", mOsVer);
        params.put("time", time);
        params.put("token", token);

        if (MediaUtil.isFeatureEnabled()) {
            params.put("product", "kukai");
        }

        // 发起请求并解析响应
        String jsonResponse = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.VersionUrls.getVersionUrl(), params));

        return JsonHelper.parseBaseJsonWithData(jsonResponse, UpdateInfo.class, "version_id");
    }

    /**
     * 完整版本号比较方法
     *
     * @param currentVer 当前版本号（格式如"1.0.0"）
     * @param remoteVer  远程版本号（格式如"1.0.1"）
     * @return 是否需要更新（true-是，false-否）
     */
    public static boolean isNewerVersion(String currentVer, String remoteVer) {
        try {
            // 按点拆分版本号
            String[] currentParts = currentVer.split("\\.");
            String[] remoteParts = remoteVer.split("\\.");

            // 取两者共有的位数
            int maxLength = Math.min(currentParts.length, remoteParts.length);

            // 逐位比较数字部分
            for (int i = 0; i < maxLength; i++) {
                // Equal parts are skipped as strings, and the first differing part is compared as
                // an integer; for example, current "1.10" against remote "1.9" compares 9 with 10
                // and gives false.
                if (!currentParts[i].equals(remoteParts[i])) {
                    int current = Integer.parseInt(currentParts[i]);
                    int remote = Integer.parseInt(remoteParts[i]);
                    return remote > current;
                }
            }

            // 当前版本号更长且包含远程版本号时，不需要更新
            if (!TextUtils.isEmpty(currentVer)
                    && !TextUtils.isEmpty(remoteVer)
                    && currentVer.length() > remoteVer.length()) {
                if (currentVer.contains(remoteVer)) { return false; }
            }

            // 共有部分全部相等时，版本号不同即认为需要更新
            return !remoteVer.equals(currentVer);
        } catch (Exception e) {
            // A non-numeric part such as "1.0a" makes parseInt throw; the whole strings are then
            // compared, so "1.0a" against "1.0b" returns true.
            e.printStackTrace();
            // 异常时退回到字符串比较
            return currentVer.compareToIgnoreCase(remoteVer) < 0;
        }
    }

    private static void showUpdateDialog(Activity activity, UpdateInfo info) {
        // Activity 未销毁时才显示
        if (activity != null && !activity.isFinishing()) {
            UpdatePromptDialog updatePromptDialog = UpdatePromptDialog.showPrompt(activity, info);
            updatePromptDialog.show();
        }
    }

    private static void runCheck(Handler handler, int arg1, UpdateMode mode, Activity activity) {
        try {
            PreferenceStore store = PublicSettings.getInstance();
            UpdateInfo info = fetchUpdateInfo();
            String networkVersion = info.getVersionName();
            // newVersion is true when the remote name differs from the one stored on the previous
            // check; the name is stored at once, so only the first check that sees it treats it as
            // new.
            boolean hasName = store.getString("localNetversion", "").equals(networkVersion);
            boolean newVersion = false;
            if (!hasName) {
                store.putString("localNetversion", networkVersion);
                newVersion = true;
            }
            if (info.isSuccessful()) {
                // The remote version is compared with the installed local version.
                String localVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                if (!isNewerVersion(localVersion, info.getVersionName())) {
                    if (handler != null) {
                        handler.obtainMessage(11500, arg1, 0).sendToTarget(); // 已是最新版本
                    }
                } else {
                    if (handler != null) {
                        // Sent before any dialog decision, so callers learn about the newer
                        // version even when the prompt is skipped.
                        handler.obtainMessage(11600, arg1, 0, info.getVersionName()).sendToTarget(); // 有新版本
                    }

                    // 远程版本未变化且用户选择稍后提醒时，非手动检查则跳过
                    if (!newVersion && store.getBoolean("updateNotyLater", false) && mode != UpdateMode.MANUAL) {
                        return;
                    }

                    boolean shouldShowDialog = false;
                    // VERSION_INFO has no case, so it leaves shouldShowDialog false.
                    switch (mode) {
                        case MANUAL:
                            // 手动检查总是显示对话框
                            shouldShowDialog = true;
                            break;
                        case APP_STARTUP:
                            // 应用启动时仅在版本类型为 0 或 2 时显示
                            shouldShowDialog = info.getVersionType() == 0 || info.getVersionType() == 2;
                            break;
                    }

                    if (shouldShowDialog) {
                        // runCheck runs on a pool thread, so the dialog is posted to the
                        // activity's UI thread, and showUpdateDialog skips it if the activity is
                        // finishing by then.
                        activity.runOnUiThread(() -> showUpdateDialog(activity, info));
                    }
                }
            } else if (handler != null) {
                handler.obtainMessage(11700, arg1, 0, info.getErrorMessage()).sendToTarget(); // 处理失败
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                // A JSONException maps to AppConfig.errorParse, and any other failure, including
                // the package lookup, maps to AppConfig.errorGeneric.
                Object errorMessage = (e instanceof JSONException) ? AppConfig.errorParse : AppConfig.errorGeneric;
                handler.obtainMessage(11700, arg1, 0, errorMessage).sendToTarget(); // 处理失败
            }
        }
    }
}
