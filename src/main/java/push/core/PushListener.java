package push.core;

import java.util.ArrayList;

import org.json.JSONObject;

/***
 * 推送事件处理
 */
public abstract class PushListener {

    /***
     * 推送事件处理
     * @param pTag 推送标签
     * @param result 推送结果
     */
    public abstract void onPush(int pTag, ArrayList<JSONObject> result);
}
