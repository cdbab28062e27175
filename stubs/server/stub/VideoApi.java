/*
 * Builds one instance per server in register, which must run before of can return it; register
 * also routes the handlers and fills texts with a twelve-cue subtitle for every .srt node. The
 * play answer is sealed with AES/ECB under the key sent before the colon in the request. It either
 * reports transcoding with a queue address or lists definition addresses on the cdn host, which
 * the stream handler answers with a fixed six-segment playlist and segments built once from
 * TsVideo. Push adds to transcoded, which play and queue read. History handlers and play
 * synchronize on the instance. An update re-inserts its record at the end of history, and the list
 * reverses that order.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * stubs/server: stand-in for the video server: play addresses of the videos in the file tree (the
 * request and answer sealed with the request's key, as app.util2.CipherHelper / util.DataCipher
 * do it; videos named "4K" need VIP and offer a 4K address), transcoding (.mkv files start
 * untranscoded; a VIP push finishes them), watch history
 * (read, save, list, delete, clear), chosen definition, rotation and audio track, and subtitles
 * (.srt/.ass/.ssa files next to a video with the same base name; their text in {@link #texts}).
 */
public final class VideoApi {

    /** one watch record */
    public static final class Record {
        public final String id, pickCode;
        public int seconds;
        public boolean end;
        public long lastTime;

        public Record(String id, String pickCode) {
            this.id = id;
            this.pickCode = pickCode;
        }
    }

    private static final byte[][] SEGMENTS = TsVideo.segments(6, 10);
    private static final Map<StubServer, VideoApi> apis = new ConcurrentHashMap<>();

    /** watch records by pick code, newest last */
    public final Map<String, Record> history = new java.util.LinkedHashMap<>();
    /** pick codes of files whose transcoding is finished (besides every non-mkv file) */
    public final Set<String> transcoded = ConcurrentHashMap.newKeySet();
    /** text of subtitle files, by node id */
    public final Map<String, String> texts = new ConcurrentHashMap<>();
    public final Map<String, Integer> rotations = new ConcurrentHashMap<>();
    public final Map<String, String> tracks = new ConcurrentHashMap<>();
    public volatile int userDefinition = 4;
    private final StubServer s;
    private int nextRecord = 1;

    private VideoApi(StubServer s) {
        this.s = s;
    }

    public static VideoApi of(StubServer s) {
        return apis.get(s);
    }

    public static void register(StubServer s) {
        VideoApi api = new VideoApi(s);
        apis.put(s, api);
        s.route("proapi.", "/box/video/play", api::play);
        s.route("proapi.", "/box/video/definition", api::definition);
        s.route("proapi.", "/box/video/rotate", api::rotate);
        s.route("proapi.", "/box/video/user_multitrack", api::multitrack);
        s.route("proapi.", "/box/video/queue", api::queue);
        s.route("proapi.", "/box/video/subtitle_file", api::subtitleFile);
        s.route("proapi.", "/box/video_push", api::push);
        s.route("proapi.", "/box/2.0/video/subtitle", api::subtitles);
        s.route("proapi.", "/box/history", api::historyOne);
        s.route("proapi.", "/box/history/list", api::historyList);
        s.route("proapi.", "/box/history/delete", api::historyDelete);
        s.route("proapi.", "/box/history/clean", api::historyClean);
        s.route(null, "/stream/", api::stream);
        // the tree's subtitle files hold a numbered line for every 5 s of the 60 s video
        StringBuilder srt = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            srt.append(String.format("%d\n00:00:%02d,000 --> 00:%02d:%02d,000\nLine %d\n\n", i + 1, 5 * i, (5 * i + 5) / 60, (5 * i + 5) % 60, i + 1));
        }
        for (StubData.Node n : s.data.filesOfType("srt")) api.texts.put(n.id, srt.toString());
    }

    static String error(int errno, String msg) {
        return "{\"state\":false,\"errno\":" + errno + ",\"error\":" + JSON.toJSONString(msg) + "}";
    }

    static String ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("state", true);
        o.put("errno", 0);
        o.put("error", "");
        o.put("data", data);
        return o.toJSONString();
    }

    boolean isTranscoded(StubData.Node n) {
        return !n.ext().equals("mkv") || transcoded.contains(n.pickCode);
    }

    private static Cipher aes(boolean encrypt, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    /** data = key ":" Base64(AES(json)); the answer's data is sealed with the same key */
    synchronized Object play(StubServer.Request r) throws Exception {
        if (!s.data.loggedIn(r)) return error(99, "login required");
        String sealed = r.param("data", "");
        int colon = sealed.indexOf(':');
        if (colon < 0) return error(400, "bad request");
        String key = sealed.substring(0, colon);
        JSONObject req = JSON.parseObject(new String(aes(false, key).doFinal(Base64.getDecoder().decode(sealed.substring(colon + 1))),
                StandardCharsets.UTF_8));
        StubData.Node n = s.data.byPickCode(req.getString("pickcode"));
        if (n == null || n.deleted || n.dir) return error(404, "file not found");
        boolean uhd = n.name.toUpperCase().contains("4K");
        if (uhd && !s.data.vip) return error(406, "4K videos need VIP");
        JSONObject out = new JSONObject(true);
        JSONObject data = new JSONObject(true);
        if (!isTranscoded(n)) {
            out.put("state", false);
            out.put("errno", 409);
            out.put("error", "transcoding");
            data.put("transcode_price", 100);
            data.put("priority", 0);
            data.put("status", 0);
            data.put("count", 3);
            data.put("time", 1800);
            data.put("queue_url", "http://" + r.host + "/box/video/queue?fid=" + n.id);
        } else {
            out.put("state", true);
            out.put("errno", 0);
            out.put("error", "");
            data.put("file_id", n.id);
            data.put("parent_id", n.parentId);
            data.put("file_name", n.name);
            data.put("file_size", String.valueOf(n.size));
            data.put("file_sha1", n.sha1);
            data.put("file_status", 1);
            data.put("user_def", userDefinition);
            data.put("user_rotate", rotations.getOrDefault(n.pickCode, 0));
            JSONArray urls = new JSONArray();
            String[][] defs = {{"1", "SD"}, {"3", "720P"}, {"4", "1080P"}, {"5", "4K"}};
            for (String[] d : defs) {
                if (d[0].equals("5") && !uhd) continue;
                JSONObject u = new JSONObject(true);
                u.put("definition", Integer.parseInt(d[0]));
                u.put("definition_n", Integer.parseInt(d[0]));
                u.put("title", d[1]);
                u.put("url", "http://cdn." + r.host.substring(r.host.indexOf('.') + 1) + "/stream/" + n.pickCode + "/" + d[0] + ".m3u8");
                urls.add(u);
            }
            data.put("video_url", urls);
            JSONArray multitrack = new JSONArray();
            String selected = tracks.getOrDefault(n.pickCode, "0");
            for (int i = 0; i < 2; i++) {
                JSONObject t = new JSONObject(true);
                t.put("title", i == 0 ? "Track 1" : "Track 2");
                t.put("is_selected", selected.equals(String.valueOf(i)) ? "1" : "0");
                multitrack.add(t);
            }
            data.put("multitrack_list", multitrack);
        }
        out.put("data", Base64.getEncoder().encodeToString(aes(true, key).doFinal(data.toJSONString().getBytes(StandardCharsets.UTF_8))));
        return out.toJSONString();
    }

    Object definition(StubServer.Request r) {
        userDefinition = r.intParam("definition", userDefinition);
        return ok("");
    }

    Object rotate(StubServer.Request r) {
        StubData.Node n = s.data.byPickCode(r.param("pick_code", ""));
        if (n == null) return error(404, "file not found");
        rotations.put(n.pickCode, r.intParam("rotate", 0));
        return ok("");
    }

    Object multitrack(StubServer.Request r) {
        StubData.Node n = s.data.byPickCode(r.param("pick_code", ""));
        if (n == null) return error(404, "file not found");
        tracks.put(n.pickCode, r.param("track_id", "0"));
        return ok("");
    }

    /** transcoding progress of one file, asked with {"fid": id}: 0 queued, 2 done */
    Object queue(StubServer.Request r) {
        String fid = r.param("fid");
        if (fid == null && r.body.length > 0) fid = JSON.parseObject(r.bodyText()).getString("fid");
        StubData.Node n = fid == null ? null : s.data.nodes.get(fid);
        if (n == null) return "{\"result\":1,\"detail\":\"file not found\"}";
        boolean done = isTranscoded(n);
        return "{\"result\":0,\"priority\":0,\"status\":" + (done ? 2 : 0) + ",\"count\":" + (done ? 0 : 3)
                + ",\"time\":" + (done ? 0 : 1800) + ",\"detail\":\"\"}";
    }

    /** a VIP push transcodes at once for a VIP account; a pay push needs coins, which the account has none of */
    Object push(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return error(99, "login required");
        StubData.Node n = s.data.byPickCode(r.param("pickcode", ""));
        if (n == null) return error(404, "file not found");
        if ("vip_push".equals(r.param("op")) && s.data.vip) {
            transcoded.add(n.pickCode);
            return ok("");
        }
        return error(320010, "not enough coins");
    }

    Object subtitles(StubServer.Request r) {
        StubData.Node n = s.data.byPickCode(r.param("pickcode", ""));
        if (n == null) return error(404, "file not found");
        String base = n.name.contains(".") ? n.name.substring(0, n.name.lastIndexOf('.')) : n.name;
        JSONArray list = new JSONArray();
        for (StubData.Node c : s.data.children(n.parentId)) {
            String ext = c.ext();
            if (!(ext.equals("srt") || ext.equals("ass") || ext.equals("ssa")) || !c.name.startsWith(base + ".")) continue;
            JSONObject item = new JSONObject(true);
            item.put("sid", c.id);
            item.put("language", "en");
            item.put("title", c.name);
            item.put("url", "http://" + r.host + "/box/video/subtitle_file?id=" + c.id);
            item.put("type", ext);
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        // the first subtitle loads by itself
        if (!list.isEmpty()) data.put("autoload", new JSONObject(list.getJSONObject(0)));
        return ok(data);
    }

    Object subtitleFile(StubServer.Request r) {
        String text = texts.get(r.param("id", ""));
        return text == null ? null : new StubServer.Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** action get_one reads a file's position (seconds), action update saves it */
    synchronized Object historyOne(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return error(99, "login required");
        String pc = r.param("pick_code", "");
        String action = r.param("action", "get_one");
        if ("update".equals(action)) {
            if (s.data.byPickCode(pc) == null) return error(404, "file not found");
            Record rec = history.remove(pc);
            if (rec == null) rec = new Record(String.valueOf(nextRecord++), pc);
            rec.seconds = r.intParam("time", 0);
            rec.end = "1".equals(r.param("watch_end"));
            rec.lastTime = System.currentTimeMillis() / 1000;
            history.put(pc, rec);
            return ok("saved");
        }
        Record rec = history.get(pc);
        if (rec == null) return error(0, "no history");
        JSONObject data = new JSONObject(true);
        data.put("pick_code", pc);
        data.put("time", rec.seconds);
        return ok(data);
    }

    /** newest first, paged by offset/limit */
    synchronized Object historyList(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return error(99, "login required");
        List<Record> all = new ArrayList<>(history.values());
        java.util.Collections.reverse(all);
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 30);
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            Record rec = all.get(i);
            StubData.Node n = s.data.byPickCode(rec.pickCode);
            if (n == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", rec.id);
            o.put("file_id", n.id);
            o.put("parent_id", n.parentId);
            o.put("file_name", n.name);
            o.put("pick_code", n.pickCode);
            o.put("file_size", n.size);
            o.put("sha1", n.sha1);
            o.put("is_video", 1);
            o.put("ico", n.ext());
            // the best definition the video offers: 4K for a 4K video, else 1080P (as its play addresses)
            o.put("vdi", n.name.toUpperCase().contains("4K") ? 5 : 4);
            o.put("current_time", rec.seconds);
            o.put("played_end", rec.end);
            o.put("last_time", rec.lastTime);
            o.put("update_time", rec.lastTime);
            list.add(o);
        }
        JSONObject data = new JSONObject(true);
        data.put("total", all.size());
        data.put("list", list);
        JSONObject out = JSON.parseObject(ok(data));
        out.put("offset", offset);
        return out.toJSONString();
    }

    synchronized Object historyDelete(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return error(99, "login required");
        String id = r.param("id", "");
        for (Record rec : history.values()) {
            if (rec.id.equals(id)) {
                history.remove(rec.pickCode);
                return ok("");
            }
        }
        return error(404, "no such record");
    }

    synchronized Object historyClean(StubServer.Request r) {
        if (!s.data.loggedIn(r)) return error(99, "login required");
        history.clear();
        return ok("");
    }

    /** the stream host: for a known pick code an HLS playlist of a 60 s video in 10 s segments, and the segments */
    Object stream(StubServer.Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 4 || s.data.byPickCode(parts[2]) == null) return null;
        if (!r.path.endsWith(".m3u8")) {
            int n = parts[3].matches("\\d\\.ts") ? parts[3].charAt(0) - '0' : -1;
            return n >= 0 && n < SEGMENTS.length ? new StubServer.Response(200, "video/mp2t", SEGMENTS[n]) : null;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int n = 0; n < SEGMENTS.length; n++) m3u8.append("#EXTINF:10.0,\n").append(n).append(".ts\n");
        m3u8.append("#EXT-X-ENDLIST\n");
        return new StubServer.Response(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }
}
