package com.melverel.box.video.play;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.MediaRequestParam;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.util2.CipherHelper;
import app.util2.DebugLog2;

import device.ApiUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches play URLs for a pick code and reports play-related settings. Network calls run
 * synchronously on the calling thread, except the push* helpers.
 */
public class VideoPlayRequest {
    private final String tag = getClass().getSimpleName();

    // ============================================================================
    // API Mode
    // ============================================================================

    private final int mode;

    // ============================================================================
    // State Fields
    // ============================================================================

    private Context context = null;

    private String cachedUrl = "";

    private String cachedTitle = "";

    private String cachedShareId = "";

    private String cachedPickCode = "";

    private String cachedUserId = "";

    private long cachedPosition = 0;

    private int cachedDefinition = 0;

    private RemoteFile currentFile = null;

    private Handler handler = null;

    private MediaRequestParam requestParam = null;

    // ============================================================================
    // Methods
    // ============================================================================


    /**
     * Constructor
     */
    public VideoPlayRequest() {
        this.mode = 1;
        this.handler = null;
        this.requestParam = null;
    }

    /**
     * NEW API: Request play URL for a shared video
     *
     * @param pickCode The pick code of the video
     * @param shareId The share ID
     * @return VideoPlayOnline object with video URLs
     * @throws JSONException if the response is empty
     */
    private VideoPlayOnline playNewApi(String pickCode, String shareId) throws JSONException {
        // Build parameters
        Map<String, String> params = new HashMap<>();
        // The new API is a plain GET; share_id is added only when given.
        params.put("pick_code", pickCode);
        params.put("format", "json");

        // Add share_id if provided
        if (!TextUtils.isEmpty(shareId)) {
            params.put("share_id", shareId);
        }

        // Complete request URL logging
        DebugLog2.verbose("MediaPlayOnline", "========== Video Play Request (New API) ==========");
        DebugLog2.verbose("MediaPlayOnline", "URL: " + ApiUrls.HistoryUrls.getVideoFilesUrl());
        DebugLog2.verbose("MediaPlayOnline", "Method: GET");
        DebugLog2.verbose("MediaPlayOnline", "pickCode: " + pickCode);
        DebugLog2.verbose("MediaPlayOnline", "shareId: " + shareId);
        DebugLog2.verbose("MediaPlayOnline", "==================================================");

        // Build and execute request
        String response = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.HistoryUrls.getVideoFilesUrl(), params));

        // An empty body is reported as a JSONException, not as an I/O error.
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("play online json is null!");
        }

        // Complete response logging
        DebugLog2.verbose("MediaPlayOnline", "Video Play Response (New API): " + response);

        // Parse response directly to VideoPlayOnline using WebApi parsing
        VideoPlayOnline playOnline = VideoPlayOnline.fromWebApiJson(pickCode, response);

        // Fetch playback position from history if available
        if (playOnline.isSuccessful()) {
            // On success the resume point comes from the history service, and a failed lookup
            // yields 0.
            long playPosition = getHistoryTime(pickCode);
            playOnline.setPlayPosition(playPosition);
        } else {
            // 视频转码，设置 pickCode
            VideoPlayOnline.TransCoding transCoding = playOnline.getTransCoding();
            if (transCoding != null) {
                transCoding.setPickCode(pickCode);
            }
        }

        return playOnline;
    }

    /**
     * OLD API: Request play URL with an encrypted request
     *
     * @param pickCode The pick code of the video
     * @return VideoPlayOnline object with video URLs
     * @throws IOException if network error occurs
     * @throws JSONException if building the request fails or the response is empty
     */
    private VideoPlayOnline playOldApi(String pickCode) throws IOException, JSONException {
        // Get user ID
        String userId = DiskApplication.getInstance().getAccount().getUserId();

        // Build request data
        Map<String, String> params = new HashMap<>();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("user_id", userId);
            requestData.put("pickcode", pickCode);
            requestData.put("definition_filter", "1");
            requestData.put("type", "m3u8");
        } catch (JSONException e) {
            // The rethrow keeps only the message and drops the original stack.
            throw new JSONException("Failed to build request data: " + e.getMessage());
        }

        // Encrypt request data
        String randomKey = CipherHelper.randomKey();
        String encodeStr = CipherHelper.encodeWithDeviceId(requestData, randomKey);
        params.put("data", encodeStr);

        // Complete request URL logging
        DebugLog2.verbose("MediaPlayOnline", "========== Video Play Request (Old API) ==========");
        DebugLog2.verbose("MediaPlayOnline", "URL: " + ApiUrls.HistoryUrls.getVideoPlayUrl());
        DebugLog2.verbose("MediaPlayOnline", "Method: POST (encrypted)");
        DebugLog2.verbose("MediaPlayOnline", "pickCode: " + pickCode);
        DebugLog2.verbose("MediaPlayOnline", "==================================================");

        // Build and execute request
        String response = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.HistoryUrls.getVideoPlayUrl(), params));

        if (TextUtils.isEmpty(response)) {
            throw new JSONException("play online json is null!");
        }

        // Complete response logging
        DebugLog2.verbose("MediaPlayOnline", "Video Play Response (Old API): " + response.substring(0, Math.min(200, response.length())) + "...");

        // Parse response using encrypted JSON parsing
        VideoPlayOnline playOnline = VideoPlayOnline.fromEncryptedJson(pickCode, response, randomKey);

        // Fetch playback position from history if available
        if (playOnline.isSuccessful()) {
            long playPosition = getHistoryTime(pickCode);
            playOnline.setPlayPosition(playPosition);
        } else {
            // 视频转码，设置 pickCode
            VideoPlayOnline.TransCoding transCoding = playOnline.getTransCoding();
            if (transCoding != null) {
                transCoding.setPickCode(pickCode);
            }
        }

        return playOnline;
    }

    /**
     * Request video transcode
     * This method updates the TransCoding object with the result
     *
     * @param trans The TransCoding object to update
     */
    public static void requestTranscode(VideoPlayOnline.TransCoding trans) {
        try {
            Map<String, String> params = null;
            JSONObject paramObj = new JSONObject();
            paramObj.put("fid", trans.getFid());
            String resultStr = HttpClient.executeSync(HttpClient.newRequest(trans.getQueueUrl(), params).appendBody(paramObj.toString()).setMediaType("text/json"));
            trans.parseFromJson(resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: an I/O failure is silently dropped.
     */
    private static void sendRotation(String pickCode, int rotation) {
        try {
            HttpClient.executeSync(HttpClient.newRequest(ApiUrls.HistoryUrls.getVideoRotateUrl(), null).setUseAccountCookie(true).addParam("pick_code", pickCode).addParam("rotate", Integer.toString(rotation)));
        } catch (IOException e) {

        }
    }

    /**
     * Sends a pay or VIP push for the given pick code
     */
    public static BaseJson fetchPushState(String pickCode, boolean isPay) {
        BaseJson response;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
            params.put("pickcode", pickCode);
            params.put("op", isPay ? "pay_push" : "vip_push");

            String result = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.HistoryUrls.getVideoPushUrl(), params));

            // Parse response to BaseJson
            response = JsonHelper.parseBaseJson(result, BaseJson.class);
        } catch (Exception e) {
            response = new BaseJson();
            response.setExcepton(e);
        }
        return response;
    }


    /**
     * Request video play - automatically selects API based on shareId presence
     *
     * @param pickCode The pick code of the video
     * @param shareId The share ID (null or empty for old API)
     * @return VideoPlayOnline object with video URLs
     * @throws IOException if network error occurs (old API only)
     * @throws JSONException if building the request fails or the response is empty
     */
    public VideoPlayOnline requestPlay(String pickCode, String shareId) throws IOException, JSONException {
        // Determine which API to use based on shareId
        boolean useNewApi = !TextUtils.isEmpty(shareId);

        VideoPlayOnline playOnline;
        if (useNewApi) {
            playOnline = playNewApi(pickCode, shareId);
        } else {
            playOnline = playOldApi(pickCode);
        }

        return playOnline;
    }

    /**
     * Returns the saved position in milliseconds. The server gives seconds, so 125 becomes 125000.
     * A missing entry, false state, empty reply or any exception returns 0.
     */
    public long getHistoryTime(String pickCode) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_one");
        params.put("pick_code", pickCode);
        params.put("category", "1");
        params.put("from", "3");
        try {
            String result = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.HistoryUrls.getHistoryUrl(), params).setUseAccountCookie(true));
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optBoolean("state")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int seconds = data.optInt("time");
                    // The long literal keeps the multiplication from overflowing int for long
                    // positions.
                    return seconds * 1000L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    private static void sendDefinition(int definition) {
        try {
            HttpClient.executeSync(HttpClient.newRequest(ApiUrls.HistoryUrls.getVideoDefinitionUrl(), null).addParam("definition", Integer.toString(definition)));
        } catch (IOException e) {
        }
    }

    public static void pushDefinition(int definition) {
        // Runs on a background pool, and the caller gets no result or error.
        ThreadPools.submit("MediaPlayOnline.pushDefinition", () -> sendDefinition(definition));
    }

    public static void pushRotation(String pickCode, int rotation) {
        ThreadPools.submit("MediaPlayOnline.pushDefinition", () -> sendRotation(pickCode, rotation));
    }

}
