/*
 * Fetches one page of shortcut entries from a web API on a pool thread and reports the outcome to
 * a Callback on the main thread. load builds the query, runs a blocking GET, checks the JSON state
 * flag and turns each object under data.list into a ShortcutItem. Each outcome, whether empty
 * body, server-reported failure, success or thrown exception, is posted to the callback through a
 * main-Looper Handler, so callers may touch views directly. A null callback is accepted and only
 * skips delivery; the request still runs and logs. loadDefault is a fixed first-page call to load.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.files2.ThreadPools;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.log.AppLog;

/**
 * 快捷入口加载器
 * 从 115 API 获取快捷入口列表
 */
public class ShortcutLoader {

    /**
     * Both methods are invoked on the main thread; onLoaded can receive an empty list when the
     * reply lacks data or list.
     */
    public interface Callback {
        void onLoaded(List<ShortcutItem> items);

        void onError(String error);
    }

    /**
     * 加载快捷入口
     *
     * @param offset 偏移量
     * @param limit  每页数量
     * @param callback 回调
     */
    public static void load(final int offset, final int limit, final Callback callback) {
        AppLog.debug("ShortcutRequest", "loadShortcuts: offset=" + offset + ", limit=" + limit);
        // The network call blocks, so load only queues work on a shared pool and returns at once.
        ThreadPools.submit("ShortcutRequest.loadShortcuts", new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("offset", String.valueOf(offset));
                    params.put("limit", String.valueOf(limit));
                    params.put("format", "json");
                    
                    // 添加用户ID参数
                    String userID = DiskApplication.getInstance().getAccount().getUserId();
                    // user_id is added only when the account reports a non-empty id; otherwise the
                    // request goes out without it.
                    if (!TextUtils.isEmpty(userID)) {
                        params.put("user_id", userID);
                    }

                    AppLog.debug("ShortcutRequest", "Request params: " + params.toString());
                    
                    String url = "https://webapi.115.com/category/shortcut";
                    CancelHandle handle = new CancelHandle(url);
                    AppLog.debug("ShortcutRequest", "Sending GET request to: " + url);
                    
                    // Blocks until the body arrives; a null or empty body is handled just below as
                    // a network failure, while thrown errors fall to the catch block.
                    String response = HttpClient.executeForString(
                            HttpClient.newRequest(url, params)
                                    .attachCancel(handle)
                    );

                    AppLog.debug("ShortcutRequest", "Response received, length: " + (response != null ? response.length() : 0));

                    if (TextUtils.isEmpty(response)) {
                        AppLog.error("ShortcutRequest", "Empty response from API");
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("网络请求失败");
                                }
                            });
                        }
                        return;
                    }

                    AppLog.debug("ShortcutRequest", "Parsing response JSON");
                    // A body that is not valid JSON throws here and is reported through the catch
                    // block as a parse failure.
                    JSONObject json = new JSONObject(response);
                    // A reply without a state field counts as failure.
                    boolean state = json.optBoolean("state", false);
                    AppLog.debug("ShortcutRequest", "Response state: " + state);
                    
                    if (!state) {
                        // The server's own error text is passed through, with a generic fallback
                        // when the field is absent.
                        String error = json.optString("error", "请求失败");
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error);
                                }
                            });
                        }
                        return;
                    }

                    // Missing data or list leaves this list empty, which is still reported as
                    // success.
                    List<ShortcutItem> items = new ArrayList<>();
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray list = data.optJSONArray("list");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                // Entries that are not JSON objects are skipped, so the result can
                                // be shorter than list.
                                JSONObject item = list.optJSONObject(i);
                                if (item != null) {
                                    ShortcutItem shortcut = new ShortcutItem();
                                    // file_name becomes the label, file_id the value and sort the
                                    // extra; any absent field becomes an empty string.
                                    shortcut.setLabel(item.optString("file_name", ""));
                                    shortcut.setValue(item.optString("file_id", ""));
                                    shortcut.setExtra(item.optString("sort", ""));
                                    items.add(shortcut);
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(items);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any exception thrown in the try block, whatever its cause, is reported with
                    // the same parse-failure message.
                    AppLog.error("ShortcutRequest", "loadShortcuts error: " + e.getMessage());
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("数据解析失败");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 加载默认快捷入口（前 115 个）
     *
     * @param callback 回调
     */
    public static void loadDefault(final Callback callback) {
        load(0, 115, callback);
    }
}
