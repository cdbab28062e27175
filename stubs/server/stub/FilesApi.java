/*
 * All of this state is static and held in memory. Each register call refills it with the same
 * sample tags, shortcuts, shares, tasks, and starred, hidden and deleted files, so nothing a
 * client changes lasts beyond the process or a newer server.
 */
package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * stubs/server (stand-in for the cloud disk's file API, which can't be had here): folder listing
 * with sort, type filter and folder-top, star, saved sort order, search, files by tag, the tag
 * list, the shortcut row, the recycle bin, the family-share list, the upload sources' folders
 * (getpackage) and the hidden-files switch (its state read from /user/setting), all on the file
 * tree of {@link StubData}.
 */
public final class FilesApi {

    /** the tags: id to name (a node's labels hold tag ids) */
    public static final Map<String, String> tags = new LinkedHashMap<>();
    /** the folders of the shortcut row, by id */
    public static final List<String> shortcuts = new ArrayList<>();
    /** family shares: {share_id, folder id, owner uid, owner name} */
    public static final List<String[]> shares = new ArrayList<>();
    /** files received from other users (ids), newest last */
    public static final List<String> received = new ArrayList<>();
    /** cloud-download tasks: {name, size, status (2 done, 1 running), file id or ""} */
    public static final List<String[]> tasks = new ArrayList<>();
    /** saved sort order per folder id: {field, asc, fc_mix} */
    public static final Map<String, String[]> orders = new LinkedHashMap<>();

    /** the account's safe password as the app sends it (md5 of the six digits; the digits are 123456) */
    public static final String safePwdMd5 = md5("123456");
    /** hidden-files mode: while on, folder listings also hold the hidden nodes */
    public static volatile boolean showHidden;

    private FilesApi() {
    }

    public static void register(StubServer s) {
        StubData d = s.data;
        // the state belongs to the newest server's tree
        tags.clear();
        shortcuts.clear();
        orders.clear();
        shares.clear();
        received.clear();
        tasks.clear();
        showHidden = false;
        // These two names are the only tags. No route here adds, renames or removes a tag, and
        // only Beach.jpg and Trip.mp4 are given tag 1.
        tags.put("1", "Holiday");
        tags.put("2", "Work");
        for (StubData.Node n : d.nodes.values()) {
            if (n.name.equals("Beach.jpg") || n.name.equals("Trip.mp4")) {
                if (!n.labels.contains("1")) n.labels.add("1");
            }
            if (n.dir && n.parentId.equals("0") && (n.name.equals("Movies") || n.name.equals("Music"))
                    && !shortcuts.contains(n.id)) {
                shortcuts.add(n.id);
            }
        }
        // the tester shares Photos; a family member shares a folder of their own
        shares.add(new String[] {"s1", childId(d, "0", "Photos"), d.userId, d.userName});
        StubData.Node other = d.dir(d.newId(), "-1", "Grandma's pictures");
        d.file(other.id, "Garden.jpg", 1_500_000L, 1700000500L);
        shares.add(new String[] {"s2", other.id, "100002", "Grandma"});
        String notes = childId(d, childId(d, "0", "Documents"), "Notes.txt");
        if (notes != null) received.add(notes);
        String concert = childId(d, childId(d, "0", "Movies"), "Concert.mkv");
        tasks.add(new String[] {"Concert.mkv", "104857600", "2", concert == null ? "" : concert});
        tasks.add(new String[] {"Lecture.mp4", "734003200", "1", ""});
        // Diary.txt is the node made hidden here, so it is the one that the hidden-files switch
        // brings into listings, search and history.
        StubData.Node secret = d.file("0", "Diary.txt", 4_096L, 1700000480L);
        secret.hidden = true;
        // a subfolder in Grandma's share; two starred files and two deleted ones
        d.file(d.dir(d.newId(), other.id, "Trips").id, "Tickets.pdf", 90_000L, 1700000520L);
        for (String id : new String[] {notes, concert}) d.nodes.get(id).starred = true;
        d.file(childId(d, "0", "Documents"), "Draft.txt", 8_192L, 1700000400L).deleted = true;
        d.file(childId(d, "0", "Documents"), "Scan.pdf", 3_000_000L, 1700000200L).deleted = true;
        s.route(null, "/files", r -> list(d, r));
        s.route(null, "/natsort/files.php", r -> list(d, r));
        s.route(null, "/files/order", r -> order(r));
        s.route(null, "/files/star", r -> star(d, r));
        s.route(null, "/files/search", r -> search(d, r));
        s.route(null, "/files/getpackage", r -> systemFolder(d, r));
        s.route(null, "/category/shortcut", r -> shortcutList(d, r));
        s.route(null, "/rb", r -> recycleBin(d, r));
        s.route(null, "/label/list", r -> tagList(d));
        s.route(null, "/usershare/list", r -> shareList(d, r));
        s.route(null, "/history/list", r -> history(d, r, false));
        s.route(null, "/history/receive_list", r -> history(d, r, true));
        s.route("proapi.", "/box/1.0/history/receive_list", r -> history(d, r, true));
        s.route("proapi.", "/android/1.0/history/list", r -> history(d, r, false));
        s.route(null, "/api/1.0/android/1.0/life/recent_operations", r -> recentOperations(d, r));
        s.route(null, "/web/lixian/", r -> cloudTasks(d, r));
        s.route(null, "/box/files/getinfo", r -> infoByPickCode(d, r));
        s.route(null, "/android/1.0/files/getinfo", r -> infoById(d, r));
        s.route(null, "/usershare/filelist", r -> shareFiles(d, r));
        s.route("cloudbox.example", "/", r -> hiddenSwitch(d, r));
        s.route(null, "/user/setting", r -> d.loggedIn(r)
                ? "{\"state\":true,\"data\":{\"show\":" + (showHidden ? 1 : 0) + "}}" : error("login required"));
    }

    /** ?ct=hiddenfiles&ac=switching: show=1 with the right safe_pwd_md5 turns hidden mode on, show=0 off */
    private static Object hiddenSwitch(StubData d, StubServer.Request r) {
        if (!r.path.equals("/") || !"hiddenfiles".equals(r.param("ct"))) return null;
        if (!d.loggedIn(r)) return error("login required");
        // Any show value other than 1, a missing one included, turns hidden mode off with no
        // password check.
        if ("1".equals(r.param("show"))) {
            if (!safePwdMd5.equals(r.param("safe_pwd_md5"))) return error("<b>Wrong safe password</b>");
            showHidden = true;
        } else {
            showHidden = false;
        }
        return "{\"state\":true,\"errno\":0,\"error\":\"\"}";
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** one file or folder as the list endpoints send it */
    static String node(StubData.Node n, boolean boolFlags) {
        StringBuilder sb = new StringBuilder("{");
        if (n.dir) {
            sb.append("\"cid\":\"").append(n.id).append("\",\"pid\":\"").append(n.parentId).append("\",\"fc\":0");
        } else {
            sb.append("\"fid\":\"").append(n.id).append("\",\"cid\":\"").append(n.parentId).append("\",\"fc\":1")
                    .append(",\"s\":").append(n.size).append(",\"sha\":\"").append(n.sha1).append("\"");
            boolean video = n.ext().equals("mp4") || n.ext().equals("mkv");
            sb.append(",\"iv\":").append(boolFlags ? String.valueOf(video) : (video ? "1" : "0"));
        }
        sb.append(",\"n\":").append(jsonString(n.name)).append(",\"pc\":\"").append(n.pickCode).append("\"")
                .append(",\"te\":").append(n.time).append(",\"tp\":").append(n.time).append(",\"tu\":").append(n.time)
                .append(",\"m\":").append(boolFlags ? String.valueOf(n.starred) : (n.starred ? "1" : "0"));
        if (n.deleted) sb.append(",\"dtime\":").append(n.time);
        return sb.append("}").toString();
    }

    static String jsonString(String v) {
        return v == null ? "null" : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** the file category code the app filters with (type=): 1 docs, 2 images, 3 music, 4 video */
    static int category(StubData.Node n) {
        switch (n.ext()) {
            case "jpg": case "png": return 2;
            case "mp3": case "flac": return 3;
            case "mp4": case "mkv": return 4;
            default: return n.dir ? 0 : 1;
        }
    }

    static Comparator<StubData.Node> order(String field, boolean asc, boolean folderTop) {
        Comparator<StubData.Node> c;
        if ("file_size".equals(field)) c = Comparator.comparingLong(n -> n.size);
        else if ("user_ptime".equals(field) || "star_time".equals(field) || "dtime".equals(field)) c = Comparator.comparingLong(n -> n.time);
        else c = (a, b) -> a.name.compareToIgnoreCase(b.name);
        if (!asc) c = c.reversed();
        if (folderTop) c = Comparator.<StubData.Node, Boolean>comparing(n -> !n.dir).thenComparing(c);
        return c;
    }

    /** a page of nodes as {state, count, offset, data, path, order, is_asc, fc_mix} */
    static String page(List<StubData.Node> all, StubServer.Request r, String path, String field, boolean asc,
                       boolean folderTop, boolean boolFlags) {
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 30);
        StringBuilder sb = new StringBuilder("{\"state\":true,\"errno\":0,\"error\":\"\",\"count\":").append(all.size())
                .append(",\"offset\":").append(offset).append(",\"page_size\":").append(limit)
                .append(",\"order\":").append(jsonString(field)).append(",\"is_asc\":").append(asc ? 1 : 0)
                .append(",\"fc_mix\":").append(folderTop ? 0 : 1).append(",\"data\":[");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            if (i > offset) sb.append(',');
            sb.append(node(all.get(i), boolFlags));
        }
        sb.append("]");
        if (path != null) sb.append(",\"path\":").append(path);
        return sb.append("}").toString();
    }

    static String error(String msg) {
        return "{\"state\":false,\"errno\":990001,\"error\":" + jsonString(msg) + "}";
    }

    private static Object list(StubData d, StubServer.Request r) {
        // other /files/... paths are not this endpoint
        if (!r.path.equals("/files") && !r.path.equals("/files/") && !r.path.endsWith("files.php")) return null;
        if (!d.loggedIn(r)) return error("login required");
        List<StubData.Node> all = new ArrayList<>();
        String cid = r.param("cid", "0");
        String path;
        if ("1".equals(r.param("star"))) {
            for (StubData.Node n : d.nodes.values()) if (n.starred && !n.deleted && !n.id.equals("0")) all.add(n);
            path = null;
        } else {
            if (!d.nodes.containsKey(cid) || !d.nodes.get(cid).dir) return error("folder not found");
            all.addAll(d.children(cid));
            path = pathOf(d, cid);
        }
        if (!showHidden) all.removeIf(n -> n.hidden);
        int type = r.intParam("type", 0);
        if (type != 0) all.removeIf(n -> category(n) != type);
        String[] saved = orders.get(cid);
        String field = r.param("o", saved != null ? saved[0] : "file_name");
        boolean asc = !"0".equals(r.param("asc", saved != null ? saved[1] : "1"));
        boolean folderTop = !"1".equals(r.param("fc_mix", saved != null ? saved[2] : "0"));
        all.sort(order(field, asc, folderTop));
        return page(all, r, path, field, asc, folderTop, false);
    }

    /** the folders from the root down to cid, as [{cid, name}] */
    static String pathOf(StubData d, String cid) {
        List<String> parts = new ArrayList<>();
        for (StubData.Node n = d.nodes.get(cid); n != null; n = n.id.equals("0") ? null : d.nodes.get(n.parentId)) {
            parts.add(0, "{\"cid\":\"" + n.id + "\",\"name\":" + jsonString(n.id.equals("0") ? "根目录" : n.name) + "}");
        }
        return "[" + String.join(",", parts) + "]";
    }

    private static Object order(StubServer.Request r) {
        String id = r.param("file_id");
        if (id == null) return error("file_id required");
        orders.put(id, new String[] {r.param("user_order", "file_name"), r.param("user_asc", "1"), r.param("fc_mix", "0")});
        return "{\"state\":true,\"errno\":0,\"error\":\"\"}";
    }

    private static Object star(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        String ids = r.param("file_id", "");
        for (String id : ids.split(",")) {
            StubData.Node n = d.nodes.get(id);
            if (n == null) return error("file not found: " + id);
            n.starred = "1".equals(r.param("star"));
        }
        return "{\"state\":true,\"errno\":0,\"error\":\"\"}";
    }

    /** search by name below a folder (search_value), or files of a tag (file_label) */
    private static Object search(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        String label = r.param("file_label");
        String word = r.param("search_value", "").toLowerCase();
        String cid = r.param("cid", "0");
        List<StubData.Node> all = new ArrayList<>();
        for (StubData.Node n : d.nodes.values()) {
            if (n.deleted || n.id.equals("0") || (n.hidden && !showHidden)) continue;
            if (label != null && !label.isEmpty()) {
                if (n.labels.contains(label)) all.add(n);
            } else if (!word.isEmpty() && n.name.toLowerCase().contains(word) && below(d, n, cid)) {
                all.add(n);
            }
        }
        all.sort(order("file_name", true, true));
        return page(all, r, null, "file_name", true, true, label != null);
    }

    /** true when n lies somewhere inside folder cid */
    static boolean below(StubData d, StubData.Node n, String cid) {
        for (StubData.Node p = d.nodes.get(n.parentId); p != null; p = p.id.equals("0") ? null : d.nodes.get(p.parentId)) {
            if (p.id.equals(cid)) return true;
        }
        return false;
    }

    private static Object shortcutList(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        StringBuilder sb = new StringBuilder("{\"state\":true,\"data\":{\"count\":").append(shortcuts.size()).append(",\"list\":[");
        int i = 0;
        for (String id : shortcuts) {
            StubData.Node n = d.nodes.get(id);
            if (n == null || n.deleted) continue;
            if (i > 0) sb.append(',');
            sb.append("{\"file_id\":\"").append(id).append("\",\"file_name\":").append(jsonString(n.name)).append(",\"sort\":\"").append(i++).append("\"}");
        }
        return sb.append("]}}").toString();
    }

    private static Object recycleBin(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        List<StubData.Node> all = new ArrayList<>();
        for (StubData.Node n : d.nodes.values()) if (n.deleted) all.add(n);
        String field = r.param("o", "dtime");
        boolean asc = "1".equals(r.param("asc", "0"));
        all.sort(order(field, asc, false));
        return page(all, r, null, field, asc, false, false);
    }

    private static Object tagList(StubData d) {
        StringBuilder sb = new StringBuilder("{\"state\":true,\"data\":{\"total\":").append(tags.size()).append(",\"list\":[");
        int i = 0;
        for (Map.Entry<String, String> t : tags.entrySet()) {
            if (i++ > 0) sb.append(',');
            // Every tag is sent with the same fixed color.
            sb.append("{\"id\":\"").append(t.getKey()).append("\",\"name\":").append(jsonString(t.getValue())).append(",\"color\":\"#FF6600\"}");
        }
        return sb.append("]}}").toString();
    }

    /** the folders the server keeps for the upload sources (UploadSource codes), at the root */
    private static final Map<String, String> SYSTEM_FOLDERS = Map.of("1", "Phone album", "2", "Cloud downloads",
            "3", "Recorder", "4", "Uploads", "10", "Collections");

    /** GET getpackage?sys_dir=: the cid of an upload source's folder, made on the first ask */
    private static synchronized Object systemFolder(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        String name = SYSTEM_FOLDERS.get(r.param("sys_dir", ""));
        if (name == null) return error("no such folder");
        String id = childId(d, "0", name);
        if (id == null) id = d.dir(d.newId(), "0", name).id;
        return "{\"state\":true,\"errno\":0,\"cid\":\"" + id + "\"}";
    }

    static String childId(StubData d, String parent, String name) {
        for (StubData.Node n : d.children(parent)) if (n.name.equals(name)) return n.id;
        return null;
    }

    /** type=all|mine|others */
    private static Object shareList(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        String type = r.param("type", "all");
        List<String[]> all = new ArrayList<>();
        for (String[] sh : shares) {
            boolean mine = sh[2].equals(d.userId);
            if ("all".equals(type) || ("mine".equals(type) == mine)) all.add(sh);
        }
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 30);
        StringBuilder sb = new StringBuilder("{\"state\":true,\"data\":{\"count\":").append(all.size()).append(",\"list\":[");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            String[] sh = all.get(i);
            StubData.Node n = d.nodes.get(sh[1]);
            if (i > offset) sb.append(',');
            sb.append("{\"share_id\":\"").append(sh[0]).append("\",\"share_fid\":\"").append(n.id)
                    .append("\",\"share_uid\":\"").append(sh[2]).append("\",\"share_user_name\":").append(jsonString(sh[3]))
                    .append(",\"file_name\":").append(jsonString(n.name)).append(",\"pick_code\":\"").append(n.pickCode)
                    .append("\",\"share_state\":\"0\",\"join_time\":").append(n.time).append("}");
        }
        return sb.append("]}}").toString();
    }

    /** the contents of a folder inside a share (cid 0: the shared folder itself) */
    private static Object shareFiles(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        String[] share = null;
        for (String[] sh : shares) if (sh[0].equals(r.param("share_id"))) share = sh;
        if (share == null) return error("share not found");
        String cid = r.param("cid", "0");
        if ("0".equals(cid) || cid.isEmpty()) cid = share[1];
        StubData.Node dir = d.nodes.get(cid);
        if (dir == null || !(dir.id.equals(share[1]) || below(d, dir, share[1]))) return error("not in this share");
        List<StubData.Node> all = new ArrayList<>(d.children(cid));
        all.sort(order(r.param("o", "file_name"), !"0".equals(r.param("asc", "1")), true));
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 36);
        StringBuilder path = new StringBuilder();
        for (StubData.Node n = dir; n != null; n = n.id.equals(share[1]) ? null : d.nodes.get(n.parentId)) {
            path.insert(0, "/" + n.name);
        }
        StringBuilder sb = new StringBuilder("{\"state\":true,\"count\":").append(all.size())
                .append(",\"path\":").append(jsonString(path.toString())).append(",\"data\":[");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            if (i > offset) sb.append(',');
            sb.append(node(all.get(i), false));
        }
        return sb.append("]}").toString();
    }

    /** one file as the history and recent-operation lists send it */
    static String historyItem(StubData.Node n) {
        boolean video = n.ext().equals("mp4") || n.ext().equals("mkv");
        return "{\"file_id\":\"" + n.id + "\",\"parent_id\":\"" + n.parentId + "\",\"file_name\":" + jsonString(n.name)
                + ",\"file_size\":" + n.size + ",\"sha1\":\"" + n.sha1 + "\",\"pick_code\":\"" + n.pickCode
                + "\",\"file_category\":1,\"ico\":\"" + n.ext() + "\",\"isv\":" + (video ? 1 : 0)
                + ",\"is_mark\":" + (n.starred ? 1 : 0) + ",\"create_time\":" + n.time + ",\"update_time\":" + n.time + "}";
    }

    /** live files, newest first */
    static List<StubData.Node> newestFiles(StubData d) {
        List<StubData.Node> all = new ArrayList<>();
        for (StubData.Node n : d.nodes.values()) if (!n.dir && !n.deleted && (showHidden || !n.hidden) && below(d, n, "0")) all.add(n);
        all.sort(Comparator.comparingLong((StubData.Node n) -> n.time).reversed());
        return all;
    }

    /** uploads (every file of the tree) or received files, newest first, as {data: {total, list}} */
    private static Object history(StubData d, StubServer.Request r, boolean receivedOnly) {
        if (!d.loggedIn(r)) return error("login required");
        List<StubData.Node> all = newestFiles(d);
        if (receivedOnly) all.removeIf(n -> !received.contains(n.id));
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 30);
        StringBuilder sb = new StringBuilder("{\"state\":true,\"data\":{\"total\":").append(all.size()).append(",\"list\":[");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            if (i > offset) sb.append(',');
            sb.append(historyItem(all.get(i)));
        }
        return sb.append("]}}").toString();
    }

    /** one upload operation per file, newest first; last_data is the position to go on from */
    private static Object recentOperations(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        List<StubData.Node> all = newestFiles(d);
        int start = r.intParam("last_data", r.intParam("start", 0)), limit = r.intParam("limit", 20);
        int end = Math.min(all.size(), start + limit);
        StringBuilder sb = new StringBuilder("{\"state\":true,\"data\":{\"count\":").append(all.size())
                .append(",\"last_data\":\"").append(end).append("\",\"list\":[");
        for (int i = start; i < end; i++) {
            if (i > start) sb.append(',');
            // Each file is sent as its own upload_file operation, in the newest-first order of
            // newestFiles; no other behavior_type is ever produced.
            sb.append("{\"behavior_type\":\"upload_file\",\"items\":[").append(historyItem(all.get(i))).append("]}");
        }
        return sb.append("]}}").toString();
    }

    /** the cloud-download tasks, 30 a page */
    private static Object cloudTasks(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        if (!"task_lists".equals(r.param("ac"))) return error("unknown action");
        // A page below 1 is taken as 1. A page past the end gives an empty task list, while count
        // and total still give the whole list.
        int page = Math.max(1, r.intParam("page", 1)), size = 30;
        int pages = Math.max(1, (tasks.size() + size - 1) / size);
        StringBuilder sb = new StringBuilder("{\"state\":true,\"page\":").append(page).append(",\"page_count\":").append(pages)
                .append(",\"count\":").append(tasks.size()).append(",\"total\":").append(tasks.size()).append(",\"tasks\":[");
        for (int i = (page - 1) * size; i < Math.min(tasks.size(), page * size); i++) {
            String[] t = tasks.get(i);
            StubData.Node n = t[3].isEmpty() ? null : d.nodes.get(t[3]);
            if (i > (page - 1) * size) sb.append(',');
            // Every task reports the same fixed add_time, last_update and file_category.
            // delete_file_id carries the folder id of the finished file, and it is empty for a
            // task with no file.
            sb.append("{\"name\":").append(jsonString(t[0])).append(",\"size\":").append(t[1]).append(",\"status\":").append(t[2])
                    .append(",\"file_category\":1,\"add_time\":1700000000,\"last_update\":1700000000")
                    .append(",\"file_id\":\"").append(t[3]).append("\",\"pick_code\":\"").append(n == null ? "" : n.pickCode)
                    .append("\",\"delete_file_id\":\"").append(n == null ? "" : n.parentId).append("\"}");
        }
        return sb.append("]}").toString();
    }

    /** a file's details by pick code, as {state, data: {file_id, pick_code, ...}} */
    private static Object infoByPickCode(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        StubData.Node n = d.byPickCode(r.param("pick_code", ""));
        if (n == null || n.deleted) return error("file not found");
        return "{\"state\":true,\"errno\":0,\"error\":\"\",\"data\":{\"file_id\":\"" + n.id + "\",\"pick_code\":\"" + n.pickCode
                + "\",\"file_name\":" + jsonString(n.name) + ",\"file_size\":\"" + n.size + "\",\"sha1\":\"" + n.sha1
                + "\",\"parent_id\":\"" + n.parentId + "\",\"area_id\":\"1\",\"file_category\":\"" + (n.dir ? 0 : 1)
                + "\",\"is_mark\":\"" + (n.starred ? 1 : 0) + "\",\"user_ptime\":\"" + n.time + "\"}}";
    }

    /** a file's details by id, in the short keys (fid, fn, fs, pc, ...) */
    private static Object infoById(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return error("login required");
        StubData.Node n = d.nodes.get(r.param("file_id", ""));
        if (n == null || n.deleted) return error("file not found");
        boolean video = n.ext().equals("mp4") || n.ext().equals("mkv");
        return "{\"state\":true,\"data\":{\"fid\":\"" + n.id + "\",\"pid\":\"" + n.parentId + "\",\"sha1\":\"" + n.sha1
                + "\",\"pc\":\"" + n.pickCode + "\",\"fn\":" + jsonString(n.name) + ",\"fc\":" + (n.dir ? 0 : 1)
                + ",\"fs\":\"" + n.size + "\",\"ico\":\"" + n.ext() + "\",\"ism\":" + (n.starred ? 1 : 0)
                + ",\"isv\":" + (video ? 1 : 0) + "}}";
    }
}
