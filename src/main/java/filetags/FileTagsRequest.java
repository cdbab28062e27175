/*
 * Fetches the tag list on a pool thread and reports the result to a Handler as a Message.
 * fetchTagsList makes one HTTP request and parses the body with fastjson into
 * FileTagsModels.TagsListResponse. It then posts what code 160000001 with the parsed response, or
 * 160000002 with an error string. sendCallback is the single exit point and drops messages once
 * the listener is inactive, so a screen that has gone away receives nothing.
 */
package filetags;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melverel.box.androidclient.filetags.model.FileTagsModels;

import app.files2.ThreadPools;

import java.util.HashMap;

import app.ui.MessageHost;

import app.util2.DebugLog2;

import app.http.HttpClient;

public class FileTagsRequest {
    
    private static final String TAG = "FileTagsRequest";
    
    private MessageHost listener;
    private Handler handler;
    
    public FileTagsRequest(Handler handler, MessageHost listener) {
        this.handler = handler;
        this.listener = listener;
    }
    
    /**
     * The guard is checked on the worker thread at send time; Message.obtain takes a pooled
     * message, and the handler delivers it on its own thread.
     */
    private void sendCallback(int msgType, Object obj) {
        if (handler != null && listener != null && listener.isActive()) {
            Message message = Message.obtain();
            message.what = msgType;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }
    
    public void fetchTagsList() {
        ThreadPools.submit(TAG, new Runnable() {
            public void run() {
                try {
                    String apiUrl = "https://api.storage.example/label/list";
                    // An empty or null body takes the else branch and reports failure; any
                    // exception from the request itself lands in the outer catch.
                    String result = HttpClient.executeForString(HttpClient.newRequest(apiUrl, new HashMap<>()).attachCancel(null));
                    DebugLog2.verbose(TAG, "getTagsList result: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // This first parse only feeds the key-set log line; a malformed body
                            // throws here and reaches the inner catch, which logs the raw body.
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                            DebugLog2.verbose(TAG, "JSON structure: " + jsonObject.keySet().toString());
                            FileTagsModels.TagsListResponse resp = JSON.parseObject(result, FileTagsModels.TagsListResponse.class);
                            // Both getData() and getList() are null-checked so the log line itself
                            // cannot throw.
                            DebugLog2.verbose(TAG, "Parsed response, state=" + resp.getState() + ", data size: " + (resp.getData() != null && resp.getData().getList() != null ? resp.getData().getList().size() : "null"));
                            // The response is posted whatever its state value, so receivers must
                            // check getState themselves.
                            sendCallback(160000001, resp);
                        } catch (Exception e) {
                            DebugLog2.debug(TAG, "Parse error: " + e.getMessage() + ", json=" + result);
                            sendCallback(160000002, "解析失败: " + e.getMessage());
                        }
                    } else {
                        sendCallback(160000002, "获取标签列表失败");
                    }
                } catch (Exception e) {
                    DebugLog2.debug(TAG, "getTagsList error: " + e);
                    sendCallback(160000002, e.getMessage());
                }
            }
        });
    }
}
