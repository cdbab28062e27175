/*
 * Forwards push batches to a PushEventHandler built once in the constructor; dispatch passes the
 * tag and list through unchanged.
 */
package push.core;

import android.content.Context;

import com.melverel.box.androidclient.DiskApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/***
 * 推送调度
 */
public class PushDispatcher {

    public PushDispatcher() {
        this.context = DiskApplication.getInstance().getApplicationContext();
        this.handler = new PushEventHandler();
    }

    /***
     * 推送事件
     *
     * @param pTag 推送标记
     * @param result 数据结果
     */
    public void dispatch(int pTag, ArrayList<JSONObject> result) {
        handler.onPush(pTag, result);
    }

    private PushListener handler;

    private Context context;
}
