/*
 * Calls the server's HTTP endpoints for TV settings, basic profile, card info, user settings and
 * the hidden-file switch, turning each response body into a model. Most methods require a
 * logged-in Account from DiskApplication and return null without one; getUserBaseInfo,
 * getUserSettings and switchHiddenMode skip that check. Request or parse failures are caught and
 * reported inside the returned object instead of thrown, except in getUserSettings, which returns
 * null. UserPresenter invokes these methods from ThreadPools tasks.
 */
package app.user;

import android.util.Log;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.personal.model.UserBaseInfoModel;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.base.json.JsonResult;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.http.HttpClient;
import app.util2.DebugLog2;
import device.ApiUrls;

public class UserBusiness {


    public TvSettingsModel getTvSettings() {
        Account account = DiskApplication.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        // Only the user id is sent. The URL is the same user-setting endpoint that saveSettings
        // posts to.
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", account.getUserId());
        TvSettingsModel result = null;
        try {
            HttpClient.RequestBuilder request = HttpClient.newRequest(ApiUrls.UserUrls.getUserSettingUrl(), param);
            String content = HttpClient.executeForString(request);
            result = TvSettingsModel.fromJson(content);
        } catch (Exception e) {
            result = new TvSettingsModel();
            result.setExcepton(e);
        } finally {
            // Because the return sits in finally, any throwable from the try ends here, not only
            // an Exception, and the caller gets whatever result holds at that point.
            return result;
        }

    }


    /**
     * 查询用户基础信息.
     *
     * API 地址: https://passportapi.115.com/app/1.0/wechatmini/1.0/user/base_info
     *
     * @return UserBaseInfoModel 用户基础信息
     */
    public UserBaseInfoModel getUserBaseInfo() {
        UserBaseInfoModel result = null;
        try {
            String url = "https://passportapi.115.com/app/1.0/wechatmini/1.0/user/base_info";
            // Sends no parameters and does not require a logged-in Account.
            HttpClient.RequestBuilder request = HttpClient.newRequest(url, null);
            String content = HttpClient.executeForString(request);
            result = JsonHelper.parseBaseJson(content, UserBaseInfoModel.class);
            // Logged only after parsing succeeds. A parse failure skips this line and goes
            // straight to the catch.
            DebugLog2.verbose("UserBusiness", "getUserBaseInfo: " + content);
        } catch (Exception e) {
            result = new UserBaseInfoModel();
            result.setExcepton(e);
            DebugLog2.debug("UserBusiness", "getUserBaseInfo error: " + e.getMessage());
        }
        return result;
    }

    public UserCardInfo getUserCardInfo() {
        Account account = DiskApplication.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        // The account serves only as a login gate. This map stays empty, so no user id is sent.
        HashMap<String, String> param = new HashMap<>();
        UserCardInfo result = null;
        try {
            HttpClient.RequestBuilder request = HttpClient.newRequest(ApiUrls.UserUrls.getUserCardUrl(), param);
            String content = HttpClient.executeForString(request);
            result = UserCardInfo.parse(content);
        } catch (Exception e) {
            result = new UserCardInfo();
            result.setExcepton(e);
        } finally {
            return result;
        }
    }

    /**
     * 获取用户设置列表.
     *
     * API 地址: https://webapi.115.com/user/setting
     *
     * @param keys 需要查询的字段，为空时不传该参数
     * @return JSONObject 查询结果，失败或返回为空时为 null
     */
    public JSONObject getUserSettings(String keys) {
        try {
            HashMap<String, String> param = new HashMap<>();
            if (keys != null && !keys.isEmpty()) {
                param.put("keys", keys);
            }
            
            HttpClient.RequestBuilder request = HttpClient.newRequest("https://webapi.115.com/user/setting", param);
            String result = HttpClient.executeForString(request);
            
            Log.d("UserBusiness", "getUserSettings: keys=" + keys + ", result=" + result);
            
            // A null or empty body returns null. A body that is not a JSON object makes the
            // constructor throw, and the catch turns that into null as well.
            if (result != null && !result.isEmpty()) {
                return new JSONObject(result);
            }
        } catch (Exception e) {
            Log.e("UserBusiness", "getUserSettings error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public JsonResult updateTvSettings(Map<String, String> params) {
        // Missing or empty params and a missing account both return null, which UserPresenter
        // treats as nothing to report.
        if (params == null || params.size() == 0) {
            return null;
        }
        Account account = DiskApplication.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", account.getUserId());
        // putAll runs after user_id is set, so a user_id key in params replaces the logged-in
        // user's id.
        param.putAll(params);
        JsonResult result = null;
        try {
            // Posts to the FileUrls order endpoint, not the user-setting endpoint used by
            // saveSettings.
            String content = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.FileUrls.getOrderUrl(), param));
            result = JsonResult.fromJson(content);
        } catch (Exception e) {
            e.printStackTrace();
            result = new JsonResult();
            result.setError("设置失败");//返回的信息
        }
        return result;
    }

    public JsonResult saveSettings(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        Account account = DiskApplication.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        // Same merge rule as updateTvSettings: a caller's user_id key overrides the account's.
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", account.getUserId());
        param.putAll(params);
        JsonResult result = null;
        try {
            String content = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.UserUrls.getUserSettingUrl(), param));
            DebugLog2.verbose("HQ", "saveSettings:" + content);
            result = JsonResult.fromJson(content);
        } catch (Exception e) {
            // Unlike updateTvSettings, the failure result here has no error text set.
            result = new JsonResult();
        }
        return result;
    }

    /**
     * 切换隐藏文件显示模式.
     *
     * @param showEncryptedFiles true=显示加密文件，false=隐藏加密文件
     * @param safePwdMd5 安全密钥的 MD5 值（showEncryptedFiles 为 true 时必填）
     * @return JsonResult 切换结果
     */
    public JsonResult switchHiddenMode(boolean showEncryptedFiles, String safePwdMd5) {
        // No account check is made here. The flag is sent as the string "1" or "0".
        HashMap<String, String> param = new HashMap<>();
        param.put("show", showEncryptedFiles ? "1" : "0");
        
        // 当 show=1（显示加密文件）时，需要 safe_pwd_md5 验证安全密码
        // 隐藏加密文件不需要安全密码
        if (showEncryptedFiles) {
            // Asking to show encrypted files without a key fails locally: an error result is
            // returned and no request is sent.
            if (safePwdMd5 == null || safePwdMd5.isEmpty()) {
                JsonResult errorResult = new JsonResult();
                errorResult.setError("显示加密文件需要先验证安全密钥");
                return errorResult;
            }
            param.put("safe_pwd_md5", safePwdMd5);
            Log.d("UserBusiness", "switchHiddenMode: show=1（显示加密文件）");
        } else {
            Log.d("UserBusiness", "switchHiddenMode: show=0（隐藏加密文件），无需密码");
        }
        
        JsonResult result = null;
        try {
            HttpClient.RequestBuilder request = HttpClient.newRequest(ApiUrls.FileUrls.getHiddenFilesSwitchUrl(), param);
            String content = HttpClient.executeSync(request);
            
            Log.d("UserBusiness", "switchHiddenMode: showEncryptedFiles=" + showEncryptedFiles 
                + ", result=" + content);
            DebugLog2.verbose("UserBusiness", 
                "switchHiddenMode: showEncryptedFiles=" + showEncryptedFiles + ", result=" + content);
            
            result = JsonResult.fromJson(content);
        } catch (Exception e) {
            result = new JsonResult();
            // The exception message is concatenated as is, so the text reads "null" when the
            // exception carries no message.
            result.setError("切换隐藏模式失败: " + e.getMessage());
            Log.e("UserBusiness", "switchHiddenMode error: " + e.getMessage());
            DebugLog2.debug("UserBusiness", 
                "switchHiddenMode error: " + e.getMessage());
        }
        return result;
    }

}
