/*
 * Builds one instance per server in register, which routes the shop and renewal QR paths; shop
 * picks a handler from the ac parameter and returns null for any other value. qrOrder and tvOrder
 * add orders to a shared map under increasing numeric ids, and status, qrImage, tvSubmit and
 * tvResult find them again by order_id. Pay marks an order paid and adds the package's days, or 31
 * for an unknown package. The days go to this account's VIP end, counted from now or from its
 * later end, or to giftedVip for another user, which account then reads. QR images come from zxing
 * as 120x120 PNGs.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * stubs/server: stand-in for the VIP shop: the VIP packages, QR-code orders (for the account or as
 * a gift to another user) with their QR image and pay status, monthly renewal, the user lookup for
 * gifts, the agreements, TV-store orders (Coocaa / Huan / LeTV / Xiaomi) with their result query, and the
 * LeTV SDK's init parameters. Orders stay unpaid: only {@link #pay} (called by a test) marks one
 * paid, which makes the receiver a VIP.
 */
public final class VipApi {

    /** one order */
    public static final class Order {
        public final String id, packageId, userId, toUserId, payment;
        public volatile boolean paid;
        public final long time = System.currentTimeMillis() / 1000;

        Order(String id, String packageId, String userId, String toUserId, String payment) {
            this.id = id;
            this.packageId = packageId;
            this.userId = userId;
            this.toUserId = toUserId;
            this.payment = payment;
        }
    }

    /** packages: id, name, price, original price, period, days */
    static final String[][] PACKAGES = {
            {"5", "Monthly VIP", "25", "30", "1 month", "31"},
            {"1", "Yearly VIP", "198", "300", "1 year", "366"},
            {"11", "Monthly auto-renewal", "19", "0", "1 month", "31"},
    };

    /** other accounts that gifts can go to: id, name */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** VIP end (seconds) of the other accounts, by user id */
    public final Map<String, Long> giftedVip = new ConcurrentHashMap<>();
    public volatile boolean renewalSigned;
    /** this app's registration with the LeTV store: app id, key, secret */
    public final String[] leApp = {"cloudbox-tv", "le-app-key", "le-app-secret"};
    private final StubServer s;
    private int nextOrder = 1;
    private static final Map<StubServer, VipApi> apis = new ConcurrentHashMap<>();

    private VipApi(StubServer s) {
        this.s = s;
        users.put("100002", "friend");
    }

    public static VipApi of(StubServer s) {
        return apis.get(s);
    }

    public static void register(StubServer s) {
        VipApi api = new VipApi(s);
        apis.put(s, api);
        s.route("vip.cloudbox", "/", api::shop);
        s.route("vip.cloudbox", "/order/renewal/", api::renewalQr);
    }

    /** marks an order paid (a test stands in for the user paying); the receiver becomes a VIP */
    public synchronized void pay(Order o) {
        o.paid = true;
        long found = 31;
        for (String[] p : PACKAGES) if (p[0].equals(o.packageId)) found = Long.parseLong(p[5]);
        final long days = found;
        if (o.toUserId == null || o.toUserId.equals(s.data.userId)) {
            s.data.vip = true;
            s.data.vipExpire = Math.max(s.data.vipExpire, System.currentTimeMillis() / 1000) + days * 86400;
        } else {
            giftedVip.merge(o.toUserId, System.currentTimeMillis() / 1000 + days * 86400, (a, b) -> a + days * 86400);
        }
    }

    /** the newest order, or null */
    public Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) if (last == null || Integer.parseInt(o.id) > Integer.parseInt(last.id)) last = o;
        return last;
    }

    static String fail(String message) {
        return "{\"state\":false,\"code\":1,\"message\":" + JSON.toJSONString(message) + "}";
    }

    Object shop(StubServer.Request r) throws Exception {
        String ac = r.param("ac", "");
        switch (ac) {
            case "buyspace": return packages(r);
            case "dpm_qrcode_pay": return qrOrder(r);
            case "status": return status(r);
            case "qrcode": return qrImage(r);
            case "account": return account(r);
            case "renewal": return renewal(r);
            case "dapingmu_xieyi": return agreement(r);
            case "payspace": return tvOrder(r);
            case "paysubmit": return tvSubmit(r);
            case "payresult": return tvResult(r);
            case "lesdk_config": return leSdkConfig();
            default: return null;
        }
    }

    Object packages(StubServer.Request r) {
        JSONArray list = new JSONArray();
        for (String[] p : PACKAGES) {
            JSONObject t = new JSONObject(true);
            t.put("c", p[0]);
            t.put("name", p[1]);
            t.put("price", p[2]);
            t.put("price_orig", p[3]);
            t.put("vip", p[4]);
            t.put("pay_per_day", String.format(java.util.Locale.US, "%.2f", Double.parseDouble(p[2]) / Double.parseDouble(p[5])));
            JSONObject dpm = new JSONObject(true);
            dpm.put("desc", p[4] + " of VIP");
            dpm.put("hot_flag", p[0].equals("1") ? 1 : 0);
            dpm.put("recommend", p[0].equals("5") ? 1 : 0);
            JSONArray icons = new JSONArray();
            JSONObject icon = new JSONObject(true);
            icon.put("icon", "");
            icon.put("icon_msg", "4K video");
            icons.add(icon);
            dpm.put("detail_icon", icons);
            t.put("dapingmu", dpm);
            list.add(t);
        }
        JSONObject data = new JSONObject(true);
        data.put("url", "http://" + r.host + "/?ac=buyspace");
        data.put("packages", list);
        data.put("renewal_url", "http://" + r.host + "/?ac=renewal");
        JSONObject out = new JSONObject(true);
        out.put("state", true);
        out.put("data", data);
        return out.toJSONString();
    }

    synchronized Object qrOrder(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return "{\"state\":0,\"message\":\"login required\"}";
        String c = r.param("c", "");
        boolean known = false;
        for (String[] p : PACKAGES) known |= p[0].equals(c);
        if (!known) return "{\"state\":0,\"message\":\"no such package\"}";
        String to = r.param("to_user_id");
        if (to != null && !users.containsKey(to)) return "{\"state\":0,\"message\":\"user does not exist\"}";
        Order o = new Order(String.valueOf(nextOrder++), c, r.param("user_id", s.data.userId), to, "qrcode");
        orders.put(o.id, o);
        return "{\"state\":1,\"message\":\"\",\"data\":{\"qrcode_url\":\"http://" + r.host + "/?ct=order&ac=qrcode&order_id=" + o.id
                + "\",\"status_url\":\"http://" + r.host + "/?ct=order&ac=status&order_id=" + o.id + "\"}}";
    }

    Object status(StubServer.Request r) {
        Order o = orders.get(r.param("order_id", ""));
        if (o == null) return "{\"state\":0,\"message\":\"no such order\"}";
        return "{\"state\":1,\"message\":\"\",\"data\":{\"status\":" + (o.paid ? 1 : 0) + ",\"order_time\":\"" + o.time + "\"}}";
    }

    Object account(StubServer.Request r) {
        String n = r.param("n", "");
        if (n.equals(s.data.userId)) return "{\"state\":false,\"err_code\":10004,\"err_msg\":\"cannot give to yourself\"}";
        String name = users.get(n);
        if (name == null) return "{\"state\":false,\"err_code\":10001,\"err_msg\":\"user does not exist\"}";
        Long end = giftedVip.get(n);
        boolean vip = end != null && end > System.currentTimeMillis() / 1000;
        JSONObject out = new JSONObject(true);
        out.put("state", true);
        out.put("user_id", n);
        out.put("user_name", name);
        out.put("face", "");
        JSONObject service = new JSONObject(true);
        JSONArray vipArr = new JSONArray();
        JSONObject v = new JSONObject(true);
        v.put("mark", vip ? 1 : 0);
        vipArr.add(v);
        service.put("vip", vipArr);
        JSONArray priv = new JSONArray();
        JSONObject p = new JSONObject(true);
        p.put("start", 0);
        p.put("expire", vip ? end : 0);
        p.put("state", vip ? 1 : 0);
        p.put("mark", vip ? 1 : 0);
        priv.add(p);
        service.put("privilege", priv);
        out.put("service_info", service);
        return out.toJSONString();
    }

    /** renewal_type=get_info: whether the monthly renewal is signed */
    Object renewal(StubServer.Request r) {
        return "{\"state\":true,\"message\":\"\",\"data\":{\"status\":" + (renewalSigned ? 1 : 0) + ",\"third_status\":"
                + (renewalSigned ? 1 : 0) + ",\"cur_sign_pay_status\":" + (renewalSigned ? 1 : 0) + "}}";
    }

    Object renewalQr(StubServer.Request r) throws Exception {
        return png("renewal:" + r.param("user_id", ""));
    }

    Object qrImage(StubServer.Request r) throws Exception {
        Order o = orders.get(r.param("order_id", ""));
        return o == null ? null : png("order:" + o.id);
    }

    static StubServer.Response png(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    /** type 1 VIP service terms, 2 privacy policy, 4 user terms */
    Object agreement(StubServer.Request r) {
        String type = r.param("type", "1");
        String name = "1".equals(type) ? "VIP service terms" : "2".equals(type) ? "Privacy policy" : "User terms";
        return "{\"state\":true,\"message\":\"\",\"data\":{\"msg\":\"" + name + "<br>Stand-in text.\",\"version\":1}}";
    }

    /** a TV-store order: the parameters the app posts on to the pay submit */
    synchronized Object tvOrder(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return fail("login required");
        String c = r.param("c", "");
        String[] pkg = null;
        for (String[] p : PACKAGES) if (p[0].equals(c)) pkg = p;
        if (pkg == null) return fail("no such package");
        Order o = new Order(String.valueOf(nextOrder++), c, r.param("user_id", s.data.userId), null, r.param("payment", ""));
        orders.put(o.id, o);
        JSONObject param = new JSONObject(true);
        param.put("order_id", o.id);
        param.put("amount", pkg[2]);
        param.put("subject", pkg[1]);
        param.put("app_id", 1);
        param.put("product_name", pkg[1]);
        param.put("product_num", "1");
        param.put("payment", o.payment);
        param.put("sign", FilesApi.md5(o.id + "|" + pkg[2] + "|" + leApp[2]));
        JSONObject data = new JSONObject(true);
        data.put("param", param);
        data.put("url", "http://" + r.host + "/?ac=paysubmit");
        return "{\"state\":true,\"data\":" + data.toJSONString() + "}";
    }

    /** the store's pay data for an order (Coocaa, Huan, LeTV or Xiaomi fields) */
    Object tvSubmit(StubServer.Request r) {
        Order o = orders.get(r.param("order_id", ""));
        if (o == null) return "{\"state\":false,\"message\":\"no such order\"}";
        String result = "http://" + r.host + "/?ac=payresult&order_id=" + o.id;
        JSONObject data = new JSONObject(true);
        if ("letv".equals(r.param("payment"))) {
            JSONObject info = new JSONObject(true);
            info.put("sku", o.packageId);
            info.put("product_name", r.param("product_name", ""));
            info.put("price", r.param("amount", ""));
            info.put("order_no", o.id);
            info.put("extra", r.param("sign", ""));
            data.put("order_info", info);
            data.put("return_urpaymentl", result);
        } else if ("xiaomi".equals(o.payment)) {
            // what the Mi TV pay SDK is handed to make the order's pay short key (amount in fen)
            JSONObject info = new JSONObject(true);
            info.put("customerOrderId", Long.parseLong(o.id));
            info.put("appId", r.param("app_id", ""));
            info.put("trxAmount", Math.round(Double.parseDouble(r.param("amount", "0")) * 100));
            info.put("orderDesc", r.param("subject", ""));
            info.put("money", r.param("amount", ""));
            info.put("subject", r.param("subject", ""));
            info.put("order_id", Long.parseLong(o.id));
            data.put("order_info", info);
            data.put("return_urpaymentl", result);
        } else if ("huantv".equals(o.payment)) {
            data.put("appSerialNo", o.id);
            data.put("appPayKey", "stub");
            data.put("productName", r.param("product_name", ""));
            data.put("productPrice", r.param("amount", ""));
            data.put("productCount", "1");
            data.put("noticeUrl", result);
            data.put("signType", "md5");
            data.put("validateType", "");
            data.put("return_urpaymentl", result);
        } else {
            data.put("notify_url", result);
            data.put("vip_order_id", o.id);
            data.put("appcode", "stub");
            data.put("orders_order_id", o.id);
            data.put("productname", r.param("product_name", ""));
            data.put("pay_money", r.param("amount", "0"));
            data.put("return_urpaymentl", result);
            data.put("status_url", result);
        }
        return "{\"state\":true,\"message\":\"\",\"data\":" + data.toJSONString() + "}";
    }

    /** the LeTV SDK's init parameters */
    Object leSdkConfig() {
        return "{\"state\":true,\"data\":{\"app_id\":\"" + leApp[0] + "\",\"app_key\":\"" + leApp[1]
                + "\",\"app_secret\":\"" + leApp[2] + "\"}}";
    }

    Object tvResult(StubServer.Request r) {
        Order o = orders.get(r.param("order_id", ""));
        if (o == null) return "{\"state\":false,\"message\":\"no such order\"}";
        return "{\"state\":true,\"pay_status\":" + (o.paid ? 1 : 0) + ",\"service_status\":" + (o.paid ? 1 : 0) + "}";
    }
}
