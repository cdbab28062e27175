/*
 * Register tags pictures with a place by how their names start and binds the endpoints. Every
 * route but the thumbnail one goes through login, which answers errno 99 when there is no login
 * and otherwise adds state true and errno 0 to any body that set no state of its own. The picture
 * listings start from photos, which reads the picture files of the server's data afresh on each
 * call and sorts them newest first, with ties ordered by name ignoring case. byDay groups that
 * order by UTC shooting day, and select narrows it by folder, place and day prefix. The media and
 * picture lists cut pages by offset and limit, clamped so a page past the end comes back empty.
 * thumbUrl puts every picture URL on the thumbnail route, which finds the file by pick code and
 * draws a 64 by 48 PNG in a colour taken from the last six hex digits of its sha1, or returns null
 * for a missing or deleted file.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * stubs/server: stand-in for the cloud disk's photo endpoints (ApiUrls.PhotoUrls: timeline, catalogue,
 * locations, per-day lists, image info), the media and picture lists the viewers page through
 * (FileUrls.getMediaListUrl, getImageListUrl) and the thumbnail host. It works on the pictures of the
 * account's file tree (s.data): a day record per shooting day, an album per folder holding pictures,
 * a place per picture that has one (kept here), and a small PNG per picture.
 */
public final class PhotosApi {

    /** the place each picture was taken at, by file id (photos without one have none) */
    public static final Map<String, String> places = new ConcurrentHashMap<>();
    /** records per timeline page */
    public static int pageSize = 30;

    private static final String THUMB = "https://thumb.cloudbox.example/photo/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC);

    private PhotosApi() {
    }

    public static void register(StubServer s) {
        for (StubData.Node n : photos(s)) {
            if (n.name.startsWith("Beach") || n.name.startsWith("Harbor")) places.put(n.id, "Seaside");
            if (n.name.startsWith("Mountain")) places.put(n.id, "Alps");
            if (n.name.startsWith("Garden")) places.put(n.id, "Countryside");
        }
        s.route(null, "/files/phototimeline", r -> login(s, r, () -> timeline(s, r)));
        s.route(null, "/files/photocatalog", r -> login(s, r, () -> catalog(s)));
        s.route(null, "/files/photolocation", r -> login(s, r, () -> locations(s)));
        s.route(null, "/files/phototrd", r -> login(s, r, () -> days(s, r)));
        s.route(null, "/files/photolist", r -> login(s, r, () -> list(s, r)));
        s.route(null, "/files/image", r -> login(s, r, () -> imageInfo(s, r)));
        s.route("thumb.cloudbox.example", "/photo/", r -> thumbnail(s, r));
        s.route(null, "/box/files/medialist", r -> login(s, r, () -> mediaList(s, r)));
        s.route(null, "/files/imglist", r -> login(s, r, () -> folderImages(s, r)));
    }

    private interface Body {
        JSONObject get() throws Exception;
    }

    private static Object login(StubServer s, StubServer.Request r, Body body) throws Exception {
        if (!s.data.loggedIn(r)) {
            return error(99, "please log in");
        }
        JSONObject o = body.get();
        if (!o.containsKey("state")) {
            o.put("state", true);
            o.put("errno", 0);
        }
        return o.toJSONString();
    }

    static JSONObject error(int errno, String message) {
        JSONObject o = new JSONObject(true);
        o.put("state", false);
        o.put("errno", errno);
        o.put("error", message);
        return o;
    }

    /** the live pictures, newest first */
    static List<StubData.Node> photos(StubServer s) {
        List<StubData.Node> out = s.data.filesOfType("jpg", "jpeg", "png", "gif", "bmp", "webp");
        out.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : a.name.compareToIgnoreCase(b.name));
        return out;
    }

    public static String day(StubData.Node n) {
        return DAY.format(Instant.ofEpochSecond(n.time));
    }

    static String thumbUrl(StubData.Node n) {
        return THUMB + n.pickCode + ".png";
    }

    /** pictures by shooting day, newest day first */
    private static Map<String, List<StubData.Node>> byDay(List<StubData.Node> photos) {
        Map<String, List<StubData.Node>> days = new LinkedHashMap<>();
        for (StubData.Node n : photos) days.computeIfAbsent(day(n), k -> new ArrayList<>()).add(n);
        return days;
    }

    /** the pictures a request narrows to: its folder (cid), place (location) and day or month (tr) */
    private static List<StubData.Node> select(StubServer s, StubServer.Request r) {
        String cid = r.param("cid", null), location = r.param("location", null), tr = r.param("tr", null);
        List<StubData.Node> out = new ArrayList<>();
        for (StubData.Node n : photos(s)) {
            if (cid != null && !cid.equals(n.parentId)) continue;
            if (location != null && !location.equals(places.get(n.id))) continue;
            if (tr != null && !day(n).startsWith(tr)) continue;
            out.add(n);
        }
        return out;
    }

    private static JSONObject dayRecord(String tr, List<StubData.Node> photos, String location) {
        JSONObject o = new JSONObject(true);
        o.put("tr", tr);
        o.put("count", photos.size());
        o.put("videoCount", 0);
        if (location != null) o.put("location", location);
        return o;
    }

    /** GET phototimeline?page=N: day records, pageSize per page */
    private static JSONObject timeline(StubServer s, StubServer.Request r) {
        List<Map.Entry<String, List<StubData.Node>>> days = new ArrayList<>(byDay(photos(s)).entrySet());
        int page = Math.max(1, r.intParam("page", 1));
        int from = Math.min(days.size(), (page - 1) * pageSize), to = Math.min(days.size(), from + pageSize);
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<StubData.Node>> d : days.subList(from, to)) {
            StubData.Node cover = d.getValue().get(0);
            JSONObject o = dayRecord(d.getKey(), d.getValue(), null);
            o.put("sha1", cover.sha1);
            o.put("file_name", cover.name);
            o.put("photo_url", thumbUrl(cover));
            data.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("page", page);
        o.put("is_end", to >= days.size() ? 1 : 0);
        o.put("count", days.size());
        o.put("data", data);
        return o;
    }

    /** GET photocatalog: one album per folder that holds pictures */
    private static JSONObject catalog(StubServer s) {
        Map<String, List<StubData.Node>> folders = new LinkedHashMap<>();
        for (StubData.Node n : photos(s)) folders.computeIfAbsent(n.parentId, k -> new ArrayList<>()).add(n);
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<StubData.Node>> f : folders.entrySet()) {
            StubData.Node folder = s.data.nodes.get(f.getKey()), cover = f.getValue().get(0);
            JSONObject o = new JSONObject(true);
            o.put("file_id", f.getKey());
            o.put("file_name", folder == null ? "" : folder.name);
            o.put("count", f.getValue().size());
            o.put("videoCount", 0);
            o.put("sha1", cover.sha1);
            o.put("cover", thumbUrl(cover));
            data.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("data", data);
        return o;
    }

    /** GET photolocation: the places pictures were taken at */
    private static JSONObject locations(StubServer s) {
        Map<String, List<StubData.Node>> at = new LinkedHashMap<>();
        for (StubData.Node n : photos(s)) {
            String place = places.get(n.id);
            if (place != null) at.computeIfAbsent(place, k -> new ArrayList<>()).add(n);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<StubData.Node>> p : at.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("location", p.getKey());
            o.put("count", p.getValue().size());
            o.put("photo_url", thumbUrl(p.getValue().get(0)));
            data.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("data", data);
        return o;
    }

    /** GET phototrd?cid=&location=: the day records of a folder or place */
    private static JSONObject days(StubServer s, StubServer.Request r) {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<StubData.Node>> d : byDay(select(s, r)).entrySet()) {
            data.add(dayRecord(d.getKey(), d.getValue(), r.param("location", null)));
        }
        JSONObject o = new JSONObject(true);
        o.put("data", data);
        return o;
    }

    /** GET photolist?tr=&location=&cid=&offset=&limit=: the pictures themselves, a page at a time */
    private static JSONObject list(StubServer s, StubServer.Request r) {
        List<StubData.Node> all = select(s, r);
        int offset = Math.max(0, r.intParam("offset", 0)), limit = Math.max(1, r.intParam("limit", 200));
        JSONArray data = new JSONArray();
        for (StubData.Node n : all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit))) {
            data.add(file(n));
        }
        JSONObject o = new JSONObject(true);
        o.put("offset", offset);
        o.put("count", all.size());
        o.put("data", data);
        return o;
    }

    /** the live files of a media category (FileCategory: 2 pictures, 3 music, 4 videos) in a folder ("0" or none: all) */
    static List<StubData.Node> media(StubServer s, int type, String cid) {
        List<StubData.Node> out;
        if (type == 3) out = s.data.filesOfType("mp3", "flac", "wav", "aac", "m4a", "ogg", "ape");
        else if (type == 4) out = MoviesApi.videos(s);
        else out = photos(s);
        if (cid != null && !"0".equals(cid)) out.removeIf(n -> !cid.equals(n.parentId));
        return out;
    }

    /** GET medialist?type=&cid=&offset=&limit=: a page of one media category, as the players and the viewer page through it */
    private static JSONObject mediaList(StubServer s, StubServer.Request r) {
        int type = r.intParam("type", 2);
        List<StubData.Node> all = media(s, type, r.param("cid", null));
        int offset = Math.max(0, r.intParam("offset", 0)), limit = Math.max(1, r.intParam("limit", 20));
        JSONArray data = new JSONArray();
        for (StubData.Node n : all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit))) data.add(file(n));
        JSONObject o = new JSONObject(true);
        o.put("cid", r.param("cid", "0"));
        o.put("aid", r.param("aid", "1"));
        o.put("type", type);
        o.put("offset", offset);
        o.put("page_size", limit);
        o.put("count", all.size());
        o.put("data", data);
        return o;
    }

    /** GET imglist?aid=&cid=&offset=&limit=: the pictures of a folder, for the old picture viewer */
    private static JSONObject folderImages(StubServer s, StubServer.Request r) {
        List<StubData.Node> all = media(s, 2, r.param("cid", null));
        int offset = Math.max(0, r.intParam("offset", 0)), limit = Math.max(1, r.intParam("limit", 20));
        JSONArray data = new JSONArray();
        for (StubData.Node n : all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit))) {
            JSONObject o = new JSONObject(true);
            o.put("file_id", n.id);
            o.put("category_id", n.parentId);
            o.put("file_name", n.name);
            o.put("file_size", n.size);
            o.put("file_type", n.ext());
            o.put("pick_code", n.pickCode);
            o.put("sha1", n.sha1);
            o.put("user_ptime", n.time);
            o.put("thumb_url", thumbUrl(n));
            o.put("source_url", thumbUrl(n));
            data.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("aid", r.param("aid", "1"));
        o.put("cid", r.param("cid", "0"));
        o.put("offset", offset);
        o.put("page_size", limit);
        o.put("count", all.size());
        o.put("data", data);
        return o;
    }

    /** one picture in the shape RemoteFile reads */
    public static JSONObject file(StubData.Node n) {
        JSONObject o = new JSONObject(true);
        o.put("fid", n.id);
        o.put("cid", n.parentId);
        o.put("n", n.name);
        o.put("pc", n.pickCode);
        o.put("sha1", n.sha1);
        o.put("s", n.size);
        o.put("te", n.time);
        o.put("tp", n.time);
        o.put("thumb_url", thumbUrl(n));
        o.put("m", n.starred);
        String place = places.get(n.id);
        if (place != null) o.put("location", place);
        return o;
    }

    /** GET image?pick_code=: where the full picture is */
    private static JSONObject imageInfo(StubServer s, StubServer.Request r) {
        StubData.Node n = s.data.byPickCode(r.param("pick_code", ""));
        if (n == null || n.deleted) {
            return error(404, "file not found");
        }
        JSONObject data = new JSONObject(true);
        data.put("url", thumbUrl(n));
        data.put("origin_url", thumbUrl(n));
        JSONArray all = new JSONArray();
        all.add(thumbUrl(n));
        data.put("all_url", all);
        JSONObject o = new JSONObject(true);
        o.put("state", true);
        o.put("errno", 0);
        o.put("data", data);
        return o;
    }

    /** GET thumb host /photo/<pick code>.png: a small picture in a colour of its own */
    private static Object thumbnail(StubServer s, StubServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        StubData.Node n = s.data.byPickCode(name.replaceAll("\\..*$", "").replaceAll("_\\d+$", ""));
        if (n == null || n.deleted) return null;
        return png(n, 64, 48);
    }

    /** a PNG of the given size in the node's own colour */
    static StubServer.Response png(StubData.Node n, int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(n.sha1.substring(n.sha1.length() - 6), 16)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }
}
