/*
 * Interprets push batches. onPush acts only on tag 599999: for each entry it reads the "data"
 * object and dispatches on its "t" field through handleEvent. handleEvent maps the inner type to a
 * side effect: it starts the history service, updates VIP state or posts a string pair event,
 * broadcasts a settings update, or broadcasts a logout. Other tags and types do nothing.
 */
package push.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.push.HistoryPushService;

import java.util.ArrayList;

import org.json.JSONObject;

import app.event.ExitEvent;

import zaltadex.StringPairEvent;

/***
 * 推送事件处理
 */
public class PushEventHandler extends PushListener {

    /***
     * 处理指定事件
     * @param result 推送到的数据
     * @param pTag 推送标签
     * @param context 上下文
     */
    private void handleEvent(Context context, int pTag, JSONObject result) {
        // Types with no matching case leave the switch with no effect.
        switch (pTag) {
            case 401001: {
                Intent historyIntent = new Intent(context, HistoryPushService.class);
                historyIntent.setAction("action_notice_info_get");
                context.startService(historyIntent);
                break;
            }

            case 138:
                try {
                    // "vip" holds a JSON string that is parsed a second time; when it is
                    // non-empty, handling ends here and state/data are never read.
                    String avip = result.optString("vip", "");
                    if (!TextUtils.isEmpty(avip)) {
                        JSONObject ob = new JSONObject(avip);
                        // Only mark > 0 sets VIP login, but ExitEvent is posted either way.
                        if (ob.optInt("mark") > 0)
                            DiskApplication.getInstance().getAccount().setVipLogin(true);
                        ExitEvent.post();
                        return;
                    }
                    // A missing state defaults to 0, so only an explicit 1 lets the nested "data"
                    // string be parsed.
                    if (result.optInt("state", 0) == 1) {
                        String data = result.optString("data", "");
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject dataOb = new JSONObject(data);
                            String data_type = dataOb.optString("data_type");
                            String c = dataOb.optString("c");
                            StringPairEvent.post(c, data_type);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 127: {
                Intent intent = new Intent("com.melverel.box.login.function.update");

                // A default of -1 marks an absent field for receivers.
                int video_progress_bar = result.optInt("video_progress_bar", -1);
                int video_play_mode = result.optInt("video_play_mode", -1);
                intent.putExtra("video_progress_bar", video_progress_bar);
                intent.putExtra("video_play_mode", video_play_mode);
                String tvchannels = result.optString("prav_tv_channels_1", "");
                intent.putExtra("tvchannels", tvchannels);
                intent.putExtra("t", pTag);
                // The whole payload is attached so receivers can read fields not extracted above.
                intent.putExtra("json", result.toString());
                context.sendBroadcast(intent);
                break;
            }
            // Both types send the same logout broadcast with errorCount -99; as the last case, it
            // needs no break.
            case 128:
            case 149: {
                final Intent broadcastIntent = new Intent("com.melverel.box.login.loginactive.logout");
                broadcastIntent.putExtra("errorCount", -99);
                context.sendBroadcast(broadcastIntent);
            }
        }
    }

    /***
     * 推送事件
     *
     * @param pTag 推送标记
     * @param result 数据结果
     */
    public void onPush(int pTag, ArrayList<JSONObject> result) {
        // result must be non-null, since size() is called on it directly.
        int len = result.size();
        for (int i = 0; i < len; i++) {
            JSONObject ob = result.get(i);
            switch (pTag) {
                case 599999: {
                    //判断返回数据的类型
                    try {
                        JSONObject data = ob.optJSONObject("data");
                        if (data != null) {
                            int t = data.optInt("t");
                            // The application object serves as the Context, so the services and
                            // broadcasts are not tied to any screen.
                            Context context = DiskApplication.getInstance();
                            handleEvent(context, t, data);
                        }
                    } catch (Exception e) {
                        // The catch sits inside the loop, so one bad entry does not stop the
                        // remaining ones.
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
