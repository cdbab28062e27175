package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * stubs/server: stand-in for the home screen's endpoints: the user card (personal page, VIP tip),
 * the TV settings (channels, video options; read and saved), the user's base info (avatar) and the
 * storage summary of the file tree (used/total per file type).
 */
public final class HomeApi {

    public static final long TOTAL_SPACE = 2L << 40;

    /** the stored TV settings of the account, as the server keeps them */
    public final JSONObject settings = JSON.parseObject("{\"asc_file\":1,\"order_file\":\"file_name\",\"valid_type\":1,"
            + "\"show\":0,\"display_system_time\":true,\"display_play_time\":true,\"video_progress_bar\":true,"
            + "\"video_play_mode\":0,\"play_speed\":1.0,\"prav_tv_channels\":1,\"prav_tv_channels_1\":{\"file\":true,"
            + "\"photo\":true,\"star\":true,\"music\":true,\"receive\":true,\"video_viewed\":true,\"recent\":true,"
            + "\"offline\":true},\"tv_channels_record\":{\"file\":true,\"photo\":true,\"star\":true,\"music\":true,"
            + "\"receive\":true,\"video_viewed\":true,\"recent\":true,\"offline\":true}}");

    private static final Map<StubServer, HomeApi> apis = new java.util.concurrent.ConcurrentHashMap<>();

    public static void register(StubServer s) {
        HomeApi api = new HomeApi();
        apis.put(s, api);
        StubData d = s.data;
        s.route("proapi.", "/box/user/card", r -> card(d, r));
        s.route("proapi.", "/box/user/setting", api::tvSettings);
        s.route("passportapi.", "/app/1.0/wechatmini/1.0/user/base_info", r -> baseInfo(d, r));
        s.route("webapi.", "/files/index_info", r -> indexInfo(d, r));
    }

    public static HomeApi of(StubServer s) {
        return apis.get(s);
    }

    static String notLoggedIn() {
        return "{\"state\":false,\"errno\":40101,\"error\":\"not logged in\"}";
    }

    static String card(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        long used = usedSpace(d);
        JSONObject data = new JSONObject(true);
        data.put("user_name", d.userName);
        data.put("vip_mark", d.vip ? 1 : 0);
        data.put("is_vip", d.vip);
        data.put("expire", d.vip ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(d.vipExpire * 1000)) : "");
        data.put("size_total", size(TOTAL_SPACE));
        data.put("size_used", size(used));
        data.put("size_remain", size(TOTAL_SPACE - used));
        data.put("size_used_percent", String.format(java.util.Locale.US, "%.2f", used * 100.0 / TOTAL_SPACE));
        return envelope(data);
    }

    /** user_id alone reads the settings; any other parameter is saved first */
    synchronized String tvSettings(StubServer.Request r) {
        Map<String, String> params = new java.util.LinkedHashMap<>(r.query);
        params.putAll(r.form);
        params.remove("user_id");
        for (Map.Entry<String, String> e : params.entrySet()) {
            Object old = settings.get(e.getKey());
            String v = e.getValue();
            if (old instanceof Boolean) settings.put(e.getKey(), "1".equals(v) || "true".equals(v));
            else if (old instanceof Integer) settings.put(e.getKey(), Integer.parseInt(v));
            else if (old instanceof Number) settings.put(e.getKey(), Double.parseDouble(v));
            else if (v.startsWith("{")) settings.put(e.getKey(), JSON.parseObject(v));
            else settings.put(e.getKey(), v);
        }
        return envelope(settings);
    }

    static String baseInfo(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        JSONObject face = new JSONObject(true);
        face.put("face_l", "https://avatar.cloudbox.example/" + d.userId + "_l.png");
        face.put("face_m", "https://avatar.cloudbox.example/" + d.userId + "_m.png");
        face.put("face_s", "https://avatar.cloudbox.example/" + d.userId + "_s.png");
        JSONObject data = new JSONObject(true);
        data.put("user_id", Long.parseLong(d.userId));
        data.put("user_name", d.userName);
        data.put("face", face);
        data.put("vip", d.vip ? "1" : "0");
        data.put("mark3", d.vip ? 1 : 0);
        data.put("expire", d.vipExpire);
        // the level's name that the account page shows: a VIP's mark3 1 is the monthly level
        JSONObject vipInfo = new JSONObject(true);
        vipInfo.put("level_name", d.vip ? "Monthly VIP" : "Member");
        data.put("vip_info", vipInfo);
        data.put("size_total", size(TOTAL_SPACE));
        data.put("size_used", size(usedSpace(d)));
        JSONObject root = new JSONObject(true);
        root.put("state", 1);
        root.put("data", data);
        return root.toJSONString();
    }

    /** used/total of the file tree, and each type's share of the used space */
    static String indexInfo(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        long used = usedSpace(d);
        Map<String, Long> byType = new java.util.LinkedHashMap<>();
        for (String t : new String[] {"PIC", "DOC", "EXE", "MUS", "AVI", "RAR", "BOOK", "OTHER"}) byType.put(t, 0L);
        for (StubData.Node n : d.nodes.values()) {
            if (!n.dir && !n.deleted) byType.merge(typeOf(n.ext()), n.size, Long::sum);
        }
        JSONObject space = new JSONObject(true);
        space.put("all_use", sizeObject(used));
        space.put("all_total", sizeObject(TOTAL_SPACE));
        space.put("all_remain", sizeObject(TOTAL_SPACE - used));
        JSONObject summary = new JSONObject(true);
        for (Map.Entry<String, Long> e : byType.entrySet()) {
            JSONObject t = new JSONObject(true);
            t.put("size", e.getValue());
            t.put("pecent", used == 0 ? 0 : e.getValue() / (double) used);
            summary.put(e.getKey(), t);
        }
        JSONObject counts = new JSONObject(true);
        counts.put("type_summury", summary);
        JSONObject data = new JSONObject(true);
        data.put("space_info", space);
        if ("1".equals(r.param("count_space_nums"))) data.put("count_space_nums", counts);
        return envelope(data);
    }

    static String typeOf(String ext) {
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": return "PIC";
            case "txt": case "pdf": case "doc": case "docx": case "xls": case "xlsx": case "ppt": return "DOC";
            case "exe": case "apk": return "EXE";
            case "mp3": case "flac": case "wav": case "aac": case "m4a": return "MUS";
            case "mp4": case "mkv": case "avi": case "mov": case "ts": return "AVI";
            case "zip": case "rar": case "7z": return "RAR";
            case "epub": case "mobi": return "BOOK";
            default: return "OTHER";
        }
    }

    static long usedSpace(StubData d) {
        long used = 0;
        for (StubData.Node n : d.nodes.values()) if (!n.dir && !n.deleted) used += n.size;
        return used;
    }

    static JSONObject sizeObject(long bytes) {
        JSONObject o = new JSONObject(true);
        o.put("size", bytes);
        o.put("size_format", size(bytes));
        return o;
    }

    static String size(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = bytes;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) { v /= 1024; i++; }
        return new java.text.DecimalFormat("0.##").format(v) + units[i];
    }

    static String envelope(Object data) {
        JSONObject root = new JSONObject(true);
        root.put("state", true);
        root.put("errno", 0);
        root.put("data", data);
        return root.toJSONString();
    }
}
