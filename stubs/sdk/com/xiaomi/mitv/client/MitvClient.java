/*
 * Stand-in for the Xiaomi TV pay SDK client (com.xiaomi.mitv.client.MitvClient), which can't be
 * had. Only the members VipBusiness calls. It creates no short key: createShortkey answers a refusal
 * (a non-zero status and its message, no short key), so no Mi-store payment can be made.
 */
package com.xiaomi.mitv.client;

import android.content.Context;

import com.xiaomi.mitv.entity.OrderInfoParam;
import com.xiaomi.mitv.exception.MitvCommonException;
import com.xiaomi.mitv.utils.DeviceInfo;

import java.io.IOException;

public class MitvClient {

    public static void initContext(Context context) {
        DeviceInfo.initContext(context);
    }

    public static String createShortkey(OrderInfoParam order, int a, int b, boolean c)
            throws IOException, MitvCommonException {
        return "{\"status\":1,\"msg\":\"Mi TV pay service not available\"}";
    }
}
