package stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * stubs/server: a stand-in for the support servers the app calls: the version server (appversion:
 * latest release per channel, APK download) and the log servers (logtrace: feedback reports, the
 * domains for the network test, the trace library per ABI; logreport: background log reports).
 */
public final class SupportApi {

    /** a published release of the app */
    public static final class Release {
        public String versionName, desc;
        public int versionCode, versionType;
        public byte[] apk;

        public Release(String versionName, int versionCode, int versionType, String desc, byte[] apk) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.versionType = versionType;
            this.desc = desc;
            this.apk = apk;
        }
    }

    /** the latest release per channel ("" is the default channel, "kukai" the Coocaa one) */
    public static final Map<String, Release> releases = new ConcurrentHashMap<>();
    /** reports received (log/file, log.php), each its form fields */
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** the domains the network test traces */
    public static volatile String traceDomains = "https://proapi.cloudbox.example,https://webapi.cloudbox.example";

    private SupportApi() {
    }

    public static void register(StubServer s) {
        releases.clear();
        reports.clear();
        releases.put("", new Release("38.1.0", 3810, 0, "Faster file lists.\nFixes for music playback.",
                "stand-in apk 38.1.0".getBytes(StandardCharsets.UTF_8)));
        s.route("appversion.", "/1/box/", SupportApi::version);
        s.route("appversion.", "/download/", SupportApi::download);
        s.route("logtrace.", "/api/1.0/tv/37.0.7/log/file", SupportApi::report);
        s.route("logtrace.", "/api/1.0/tv/37.0.7/log/network/domain",
                r -> "{\"state\":1,\"domain\":\"" + traceDomains + "\"}");
        s.route("logtrace.", "/api/1.0/tv/37.0.7/load/", SupportApi::traceLib);
        s.route("logreport.", "/log.php", SupportApi::report);
    }

    private static Object version(StubServer.Request r) throws Exception {
        String time = r.param("time", "");
        if (!"get".equals(r.param("ac")) || !sha1("Android-tv-TOKEN_SALT_PLACEHOLDER-" + time).equals(r.param("token"))) {
            return "{\"state\":false,\"errno\":40101,\"error\":\"invalid token\"}";
        }
        Release rel = releases.get(r.param("product", ""));
        if (rel == null) {
            return "{\"state\":false,\"errno\":40400,\"error\":\"no release for this channel\"}";
        }
        String url = "https://appversion.cloudbox.example/download/box_" + rel.versionName + ".apk";
        return "{\"state\":true,\"data\":{\"version_id\":" + rel.versionCode + ",\"version_code\":\"" + rel.versionName
                + "\",\"version_url\":\"" + url + "\",\"version_desc\":\"" + rel.desc.replace("\n", "\\n")
                + "\",\"version_size\":\"" + rel.apk.length + "\",\"version_type\":" + rel.versionType + "}}";
    }

    private static Object download(StubServer.Request r) {
        for (Release rel : releases.values()) {
            if (r.path.equals("/download/box_" + rel.versionName + ".apk")) {
                return new StubServer.Response(200, "application/vnd.android.package-archive", rel.apk);
            }
        }
        return null;
    }

    private static Object report(StubServer.Request r) {
        Map<String, String> fields = new ConcurrentHashMap<>(r.query);
        fields.putAll(r.form);
        reports.add(fields);
        return "{\"state\":1,\"code\":0,\"message\":\"\",\"log_id\":" + (9000 + reports.size()) + "}";
    }

    /** no trace library (a native Go build) is published here, for any ABI */
    private static Object traceLib(StubServer.Request r) {
        String abi = r.path.substring(r.path.lastIndexOf('/') + 1);
        return "{\"state\":0,\"code\":404,\"message\":\"no trace library for " + abi + "\"}";
    }

    static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
