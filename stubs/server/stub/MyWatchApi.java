package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * stubs/server (stand-in for the multimedia "my watch" API, which can't be had here): a small video
 * library built on the video files of {@link StubData}'s tree, with the home lists (recent watch,
 * collections, recently added, not watched), paging, the detail of one item, its files, child
 * items, watch-time updates and the play position of a file, as the player reports it.
 */
public final class MyWatchApi {

    /** one multimedia item: a film or a collection of the library */
    public static final class Item {
        public final int id;
        public final String title;
        public final int parentId;
        public boolean collection;
        public long created, visited, watched;
        /** the node ids of its video files */
        public final List<String> files = new CopyOnWriteArrayList<>();

        Item(int id, String title, int parentId, long created) {
            this.id = id;
            this.title = title;
            this.parentId = parentId;
            this.created = created;
        }
    }

    public static final List<Item> items = new CopyOnWriteArrayList<>();
    /** play position in seconds by pick code */
    public static final Map<String, Integer> playTimes = new ConcurrentHashMap<>();

    private MyWatchApi() {
    }

    public static void register(StubServer s) {
        StubData d = s.data;
        items.clear();
        playTimes.clear();
        long t = 1700000000L;
        int id = 1;
        List<StubData.Node> videos = d.filesOfType("mp4", "mkv");
        for (StubData.Node v : videos) {
            Item it = new Item(id++, v.name.replaceAll("\\.[^.]*$", ""), 0, t + id);
            it.files.add(v.id);
            items.add(it);
        }
        Item all = new Item(id, "All videos", 0, t);
        all.collection = true;
        for (StubData.Node v : videos) all.files.add(v.id);
        items.add(all);
        if (!items.isEmpty()) {
            // the first film was watched already
            items.get(0).watched = t + 1000;
            items.get(0).visited = t + 1000;
        }
        s.route(null, "/multimedia/recent_watch", r -> list(d, r, "recent_watch"));
        s.route(null, "/multimedia/collection_watch", r -> list(d, r, "collection"));
        s.route(null, "/multimedia/watch", r -> watch(d, r));
        s.route(null, "/multimedia/relate_file", r -> relateFile(d, r));
        s.route(null, "/files/history", r -> history(d, r));
    }

    static Item byId(int id) {
        for (Item it : items) if (it.id == id) return it;
        return null;
    }

    static String item(StubData d, Item it) {
        StubData.Node first = it.files.isEmpty() ? null : d.nodes.get(it.files.get(0));
        StringBuilder sb = new StringBuilder("{\"id\":").append(it.id).append(",\"multimedia_id\":").append(it.id)
                .append(",\"title\":").append(FilesApi.jsonString(it.title)).append(",\"channel_id\":5")
                .append(",\"parent_id\":").append(it.parentId).append(",\"cover_url\":\"\"")
                .append(",\"created_time\":").append(it.created).append(",\"visited_time\":").append(it.visited)
                .append(",\"watched_time\":").append(it.watched).append(",\"files_count\":").append(it.files.size())
                .append(",\"file_type\":").append(it.collection ? 0 : 1).append(",\"is_mark\":0");
        if (first != null && !it.collection) {
            sb.append(",\"file_id\":\"").append(first.id).append("\",\"file_name\":").append(FilesApi.jsonString(first.name))
                    .append(",\"pick_code\":\"").append(first.pickCode).append("\",\"file_size\":\"").append(first.size).append("\"");
        }
        return sb.append("}").toString();
    }

    static String page(StubData d, List<Item> all, StubServer.Request r) {
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 20);
        StringBuilder sb = new StringBuilder("{\"state\":true,\"errno\":0,\"error\":\"\",\"data\":{\"count\":")
                .append(all.size()).append(",\"list\":[");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            if (i > offset) sb.append(',');
            sb.append(item(d, all.get(i)));
        }
        return sb.append("]}}").toString();
    }

    private static Object list(StubData d, StubServer.Request r, String type) {
        if (!d.loggedIn(r)) return FilesApi.error("login required");
        List<Item> all = new ArrayList<>();
        for (Item it : items) {
            if ("recent_watch".equals(type) ? it.watched > 0 : it.collection) all.add(it);
        }
        all.sort(Comparator.comparingLong((Item it) -> "recent_watch".equals(type) ? it.watched : it.created).reversed());
        return page(d, all, r);
    }

    /** the detail of multimedia_id, the children of parent_id, or the library by sort/visit_type */
    private static Object watch(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return FilesApi.error("login required");
        String mid = r.param("multimedia_id");
        if (mid != null) {
            Item it = byId(Integer.parseInt(mid));
            if (it == null) return FilesApi.error("multimedia not found");
            long size = 0;
            for (String f : it.files) size += d.nodes.get(f).size;
            StringBuilder children = new StringBuilder();
            for (Item c : items) {
                if (c.parentId == it.id) children.append(children.length() > 0 ? "," : "").append(item(d, c));
            }
            return "{\"state\":true,\"errno\":0,\"error\":\"\",\"data\":{\"id\":" + it.id + ",\"title\":" + FilesApi.jsonString(it.title)
                    + ",\"description\":" + FilesApi.jsonString(it.title + " from the library") + ",\"cover_url\":\"\",\"channel_id\":5"
                    + ",\"all_files_count\":" + it.files.size() + ",\"total_files_size\":\"" + size + "\""
                    + ",\"is_collection\":" + (it.collection ? 1 : 0) + ",\"parent_id\":" + it.parentId
                    + ",\"created_time\":" + it.created + ",\"visited_time\":" + it.visited
                    + ",\"children_data\":[" + children + "],\"rating_data\":[],\"related_data\":[],\"type_data\":[]}}";
        }
        List<Item> all = new ArrayList<>();
        String parent = r.param("parent_id");
        for (Item it : items) {
            if (parent != null ? String.valueOf(it.parentId).equals(parent) && it.parentId != 0 : !it.collection) all.add(it);
        }
        if ("2".equals(r.param("visit_type"))) all.removeIf(it -> it.visited > 0);
        Comparator<Item> c = "1".equals(r.param("sort")) ? Comparator.comparingLong(it -> it.created)
                : Comparator.comparing(it -> it.title.toLowerCase());
        if ("1".equals(r.param("sort")) || "0".equals(r.param("asc"))) c = c.reversed();
        all.sort(c);
        return page(d, all, r);
    }

    /** the files of an item (sorted by o/asc), or op=update: mark files visited */
    private static Object relateFile(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return FilesApi.error("login required");
        Item it = byId(r.intParam("multimedia_id", -1));
        if (it == null) return FilesApi.error("multimedia not found");
        if ("update".equals(r.param("op"))) {
            it.visited = it.watched = System.currentTimeMillis() / 1000;
            return "{\"state\":true,\"errno\":0,\"error\":\"\"}";
        }
        List<StubData.Node> files = new ArrayList<>();
        for (String f : it.files) if (!d.nodes.get(f).deleted) files.add(d.nodes.get(f));
        files.sort(FilesApi.order(r.param("o", "file_name"), !"0".equals(r.param("asc", "1")), false));
        StringBuilder sb = new StringBuilder("{\"state\":true,\"errno\":0,\"error\":\"\",\"data\":{\"count\":")
                .append(files.size()).append(",\"list\":[");
        for (int i = 0; i < files.size(); i++) {
            StubData.Node n = files.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"file_id\":\"").append(n.id).append("\",\"file_name\":").append(FilesApi.jsonString(n.name))
                    .append(",\"file_size\":\"").append(n.size).append("\",\"pick_code\":\"").append(n.pickCode)
                    .append("\",\"sha\":\"").append(n.sha1).append("\",\"iv\":1,\"vdi\":2,\"file_type\":1,\"is_mark\":0")
                    .append(",\"created_time\":").append(n.time).append(",\"user_ptime\":").append(n.time).append("}");
        }
        return sb.append("]}}").toString();
    }

    /** the play position of a file, or op=update: the player reports it, and the film it belongs to was watched now */
    private static Object history(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return FilesApi.error("login required");
        String pc = r.param("pick_code", "");
        StubData.Node n = d.byPickCode(pc);
        if ("update".equals(r.param("op"))) {
            if (n == null) return FilesApi.error("file not found");
            playTimes.put(pc, r.intParam("time", 0));
            for (Item it : items) {
                if (!it.collection && it.files.contains(n.id)) it.visited = it.watched = System.currentTimeMillis() / 1000;
            }
            return "{\"state\":true,\"errno\":0,\"error\":\"\"}";
        }
        Integer time = playTimes.get(pc);
        if (n == null || time == null) return "{\"state\":false,\"errno\":0,\"error\":\"no history\"}";
        return "{\"state\":true,\"errno\":0,\"error\":\"\",\"data\":{\"pick_code\":\"" + pc + "\",\"file_name\":"
                + FilesApi.jsonString(n.name) + ",\"time\":" + time + ",\"category\":1}}";
    }
}
