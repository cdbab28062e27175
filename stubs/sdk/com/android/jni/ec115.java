package com.android.jni;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * stubs/sdk: stands in for the vendor JNI frame codec of the TCP push client (its native library
 * is not available). It frames requests and reads answers in a plain format of its own, which the
 * push server stand-in (stubs/server/stub/PushApi) speaks; all ints little-endian:
 * request/answer = "JOOS" type word, mt, key, body length, UTF-8 JSON body;
 * notice = "LOOS" type word, then the notice id as an 8-byte long.
 */
public class ec115 {

    public static final int TYPE_REQUEST = 1397706570;
    public static final int MT_SYNC_PUSH_DATA = 50332160;

    /** login frame: key 0, the client's identity and its cookie params as JSON */
    public byte[] MsgFirstReqEncode(Context context, int appId, int clientId, int userId,
                                    int clientWid, int serverWid, String params) {
        try {
            JSONObject body = new JSONObject()
                    .put("app_id", appId)
                    .put("client_id", clientId)
                    .put("user_id", userId)
                    .put("client_wid", clientWid)
                    .put("server_wid", serverWid)
                    .put("params", params);
            return frame(appId, 0, body.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] MsgNormalReqEncode(Context context, int mt, int key, String params) {
        return frame(mt, key, params);
    }

    /**
     * A 16-byte header carries a JSON body as it is; a 4-byte header carries a notice id and
     * becomes the sync-push message for it.
     */
    public byte[] MsgDecode(Context context, byte[] header, byte[] body) {
        if (header.length == 4) {
            long noticeId = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getLong();
            String json = "{\"mt\":" + MT_SYNC_PUSH_DATA + ",\"data\":{\"notice_id\":\"" + noticeId + "\"}}";
            return json.getBytes(StandardCharsets.UTF_8);
        }
        return body;
    }

    private static byte[] frame(int mt, int key, String params) {
        byte[] body = params.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(TYPE_REQUEST).putInt(mt).putInt(key).putInt(body.length).put(body).array();
    }
}
