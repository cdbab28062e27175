package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * stubs/server: stand-in for the login servers: QR tokens, the QR scan status (long-polled, moved
 * on by StubData.qrScanned / qrConfirmed, which a QR login uses up; expired after {@link #codeLife}),
 * the QR login (which binds the box), the box bind state, the trust status of an untrusted device
 * (unlocked by {@link #trust}), the single-sign-on check (ended by a login elsewhere) and logout.
 */
public final class StartApi {

    /** the device is trusted for the account; false sends a confirmed login to the lock screen */
    public volatile boolean trusted = true;
    /** the session was ended from elsewhere: the SSO check reports it */
    public volatile boolean ssoEnded;
    /** the box is bound to the account: a new token logs in without a scan */
    public volatile boolean boxBound;
    /** seconds after which a QR code's status answers that it has expired; 0: never */
    public volatile int codeLife;
    /** the account logs in elsewhere at the next session check: the session ends, the box is unbound */
    public volatile boolean loginElsewhere;
    /** QR tokens handed out, by uid */
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private volatile int nextToken = 1;

    static final class Token {
        final String uid, sign, time;
        /** the status version the app acknowledged last */
        volatile String acked = "";
        Token(String uid, String sign, String time) { this.uid = uid; this.sign = sign; this.time = time; }
    }

    private static final Map<StubServer, StartApi> apis = new ConcurrentHashMap<>();

    public static void register(StubServer s) {
        StartApi api = new StartApi();
        apis.put(s, api);
        StubData d = s.data;
        s.route("qrcodeapi.", "/api/1.0/tv/37.0.7/token", r -> api.token());
        s.route("qrcodeapi.", "/get/status/", r -> api.status(d, r));
        s.route("qrcodeapi.", "/get/del/", r -> api.ack(r));
        s.route("proapi.", "/box/boxinfo", r -> api.boxInfo(r));
        s.route("proapi.", "/box/bind", r -> api.unbind(d, r));
        s.route("passportapi.", "/app/1.0/tv/37.0.7/login/qrcode", r -> api.login(d, r));
        s.route("passportapi.", "/app/1.0/tv/37.0.7/activate/check_trust_status", r -> api.trustStatus(d, r));
        s.route("passportapi.", "/app/1.0/tv/37.0.7/check", r -> api.sso(d, r));
    }

    public static StartApi of(StubServer s) {
        return apis.get(s);
    }

    /** the phone trusts this device from now on */
    public void trust() {
        trusted = true;
    }

    synchronized String token() {
        String uid = "qr" + (nextToken++);
        Token t = new Token(uid, Integer.toHexString(uid.hashCode()), String.valueOf(System.currentTimeMillis() / 1000));
        tokens.put(uid, t);
        JSONObject data = new JSONObject(true);
        data.put("uid", t.uid);
        data.put("sign", t.sign);
        data.put("time", t.time);
        data.put("qrcode", "https://qrcode.cloudbox.example/scan?uid=" + uid);
        data.put("bind_code", String.format("%06d", Math.abs(uid.hashCode()) % 1000000));
        return envelope(true, data);
    }

    /** the status of a login token (0 waiting, 1 scanned, 2 confirmed, 3 confirmed on an untrusted
     * device: the phone scans the newest code) or of the trust token of a logged-in account (0 waiting, 2 trusted) */
    private int statusOf(StubData d, String uid) {
        if (uid.startsWith("trust")) {
            return trusted ? 2 : 0;
        }
        boolean newest = uid.equals("qr" + (nextToken - 1));
        return newest && d.qrConfirmed ? (trusted ? 2 : 3) : newest && d.qrScanned ? 1 : 0;
    }

    /** answers at once when the status differs from what the app acknowledged, else after 1 s */
    Object status(StubData d, StubServer.Request r) throws InterruptedException {
        String uid = r.param("uid", "");
        Token t = tokens.get(uid);
        if (t == null && !uid.startsWith("trust")) {
            return "{\"state\":false,\"errno\":40199002,\"error\":\"uid invalid\"}";
        }
        if (t != null && codeLife > 0 && System.currentTimeMillis() / 1000 - Long.parseLong(t.time) >= codeLife) {
            return "{\"state\":false,\"errno\":40199002,\"error\":\"the QR code has expired\"}";
        }
        String acked = t != null ? t.acked : "";
        int status = statusOf(d, uid);
        for (int i = 0; i < 10 && String.valueOf(status).equals(acked); i++) {
            Thread.sleep(100);
            status = statusOf(d, uid);
        }
        JSONObject data = new JSONObject(true);
        data.put("status", status);
        data.put("version", String.valueOf(status));
        data.put("msg", "");
        return envelope(true, data);
    }

    Object ack(StubServer.Request r) {
        Token t = tokens.get(r.param("uid", ""));
        if (t != null) {
            t.acked = r.param("version", "");
        }
        return "{\"state\":true}";
    }

    Object boxInfo(StubServer.Request r) {
        JSONObject data = new JSONObject(true);
        data.put("binded", boxBound);
        data.put("device_name", "Stub TV");
        return envelope(true, data);
    }

    /** logs in with a token the phone confirmed (the scan is used up) or any token of a bound box; binds the box */
    Object login(StubData d, StubServer.Request r) {
        if (!tokens.containsKey(r.param("account", "")) || !(d.qrConfirmed || boxBound)) {
            return "{\"state\":0,\"errno\":40199001,\"error\":\"the login was not confirmed\"}";
        }
        d.qrScanned = d.qrConfirmed = false;
        boxBound = true;
        ssoEnded = false;
        return accountJson(d, trusted);
    }

    /** the account text a finished login gets (and keeps) */
    public static String accountJson(StubData d, boolean trusted) {
        JSONObject face = new JSONObject(true);
        face.put("face_l", "");
        face.put("face_m", "");
        face.put("face_s", "");
        JSONObject cookie = new JSONObject(true);
        for (String pair : d.cookie.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2) cookie.put(kv[0], kv[1]);
        }
        JSONObject data = new JSONObject(true);
        data.put("user_id", d.userId);
        data.put("user_name", d.userName);
        data.put("email", "");
        data.put("is_vip", d.vip ? 1 : 0);
        data.put("is_trusted", trusted);
        data.put("face", face);
        data.put("cookie", cookie);
        data.put("mark", d.vip ? 1 : 0);
        return envelope(1, data);
    }

    Object trustStatus(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return "{\"state\":0,\"errno\":99,\"error\":\"not logged in\"}";
        Token t = tokens.computeIfAbsent("trust" + d.userId, uid -> new Token(uid,
                Integer.toHexString(uid.hashCode()), String.valueOf(System.currentTimeMillis() / 1000)));
        JSONObject params = new JSONObject(true);
        params.put("uid", t.uid);
        params.put("time", Long.parseLong(t.time));
        params.put("sign", t.sign);
        JSONObject data = new JSONObject(true);
        data.put("is_trusted", trusted);
        data.put("status_params", params);
        return envelope(1, data);
    }

    /** state true: the session has ended (logged out or ended elsewhere) */
    Object sso(StubData d, StubServer.Request r) {
        if (loginElsewhere && d.loggedIn(r)) {
            loginElsewhere = false;
            ssoEnded = true;
            boxBound = false;
        }
        boolean ended = ssoEnded || !d.loggedIn(r);
        return ended ? "{\"state\":true,\"error\":\"The account was logged in elsewhere\"}" : "{\"state\":false}";
    }

    Object unbind(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r) || !d.userId.equals(r.param("user_id"))) {
            return "{\"state\":false,\"errno\":99,\"error\":\"not logged in\"}";
        }
        ssoEnded = true;
        boxBound = false;
        d.qrScanned = d.qrConfirmed = false;
        return "{\"state\":true}";
    }

    private static String envelope(Object state, JSONObject data) {
        JSONObject out = new JSONObject(true);
        out.put("state", state);
        out.put("data", data);
        return out.toJSONString();
    }
}
