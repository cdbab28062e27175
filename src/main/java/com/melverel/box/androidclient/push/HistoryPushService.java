/*
 * Fetches a pending notice from the notice push endpoint on the IntentService worker thread, hands
 * a valid one to PushRouter on the top activity's UI thread, and then reports the notice as read.
 * Callers start work through requestNoticeInfo, which sends the fetch action only once
 * DiskApplication reports a successful request. A static flag shared by all callers lets
 * pauseNoticeFetch make onHandleIntent skip fetches until resumeNoticeFetch clears it and
 * immediately requests again.
 */
package com.melverel.box.androidclient.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;

import java.io.IOException;
import java.util.HashMap;

import app.files2.ActivityStack;
import device.ApiUrls;
import app.http.HttpClient;
import app.push.PushRouter;

public class HistoryPushService extends IntentService {
    /**
     * Read only in onHandleIntent, so pausing does not stop a fetch that is already running.
     */
    private static boolean suppressFetch;
    private String logTag = "LatestInfoService";

    public HistoryPushService() {
        super("HistoryPushService");
    }

    private static void startWithAction(String action) {
        try {
            Context applicationContext = DiskApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(applicationContext, HistoryPushService.class);
            intent.setAction(action);
            applicationContext.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void requestNoticeInfo() {
        if (!DiskApplication.isRequestSuccessful()) {
            return;
        }
        startWithAction("action_notice_info_get");
    }

    public static void pauseNoticeFetch() {
        suppressFetch = true;
    }

    public static void resumeNoticeFetch() {
        suppressFetch = false;
        requestNoticeInfo();
    }

    /**
     * Posts user_id to the same URL fetchNotice reads from, blocking the worker thread; an
     * IOException is logged and the report is lost.
     */
    public void reportNoticeRead() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
        try {
            HttpClient.executeSync(HttpClient.newRequest(ApiUrls.Notice.getPushUrl(), hashMap));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && DiskApplication.isRequestSuccessful()) {
            String action = intent.getAction();
            if (!"action_notice_info_get".equals(action)) {
                if ("action_notice_info_readed".equals(action)) {
                    reportNoticeRead();
                }
            } else if (!suppressFetch) {
                fetchNotice();
            }
        }
    }

    public void fetchNotice() {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            if (!DiskApplication.isRequestSuccessful()) {
                return;
            }
            String executeForString = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.Notice.getPushUrl(), hashMap));
            if (executeForString == null) {
                return;
            }
            // A body that fails to parse still yields a model; it fails isValid, yet the read
            // report below is still sent.
            PushModel fromJson = PushModel.fromJson(executeForString);
            if (PushModel.isValid(fromJson)) {
                // showPush looks up the top activity again when it runs, which may differ from the
                // activity whose UI thread it was posted to.
                ActivityStack.getTopActivity().runOnUiThread(() -> showPush(fromJson));
            }
            reportNoticeRead();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showPush(PushModel pushModel) {
        PushRouter.route(ActivityStack.getTopActivity(), pushModel);
    }
}
