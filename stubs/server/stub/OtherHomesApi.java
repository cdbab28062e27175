/*
 * Register empties the shared static lists and the sign set, then seeds two receive records whose
 * file ids come from the server's data. The songs record, which is the newer one, goes in ahead of
 * the photos record. It also adds one finished and one partly done task, then binds the four
 * handlers to the server. Every handler first checks the login and answers errno 99 without one.
 * The JSON is built by hand from the static lists, so entries added to receives or tasks after
 * register are served as well. The lixian handler also needs a sign that offlineSign handed out
 * earlier: it answers errno 911 without one and returns null for an unknown ac.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * stubs/server: a stand-in for the record servers of the older home screens: the receive log
 * (proapi /box/recvlog: list by page, delete one entry or all) and the cloud-download task list
 * (lixian: sign, list by page, delete one task, clear finished ones). The records point at files of
 * the stub's file tree.
 */
public final class OtherHomesApi {

    /** one receive-log entry: the files received together */
    public static final class Receive {
        public final String logId;
        public final long endTime;
        public final List<String> fileIds = new ArrayList<>();

        public Receive(String logId, long endTime) {
            this.logId = logId;
            this.endTime = endTime;
        }
    }

    /** one cloud-download task */
    public static final class Task {
        public final String hash, name;
        public final long size, addTime;
        public final int percent;

        Task(String hash, String name, long size, long addTime, int percent) {
            this.hash = hash;
            this.name = name;
            this.size = size;
            this.addTime = addTime;
            this.percent = percent;
        }
    }

    /** newest first */
    public static final List<Receive> receives = new CopyOnWriteArrayList<>();
    public static final List<Task> tasks = new CopyOnWriteArrayList<>();
    static final int PAGE_ROW = 30;
    /** the signs handed out: each stays good (two loads at once each fetch one) */
    static final java.util.Set<String> signs = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private OtherHomesApi() {
    }

    public static void register(StubServer s) {
        StubData d = s.data;
        receives.clear();
        tasks.clear();
        signs.clear();
        List<StubData.Node> photos = d.filesOfType("jpg", "png");
        List<StubData.Node> songs = d.filesOfType("mp3", "flac");
        Receive songsReceived = new Receive("501", 1700086400L);
        for (StubData.Node n : songs) songsReceived.fileIds.add(n.id);
        Receive photosReceived = new Receive("500", 1700000000L);
        for (StubData.Node n : photos) photosReceived.fileIds.add(n.id);
        receives.add(songsReceived);
        receives.add(photosReceived);
        tasks.add(new Task("a1b2c3", "Lecture.mp4", 734_003_200L, 1700000000L, 100));
        tasks.add(new Task("d4e5f6", "Album.zip", 157_286_400L, 1700003600L, 42));

        s.route("proapi.", "/box/recvlog/ls", r -> receiveList(d, r));
        s.route("proapi.", "/box/recvlog/delete", r -> receiveDelete(d, r));
        s.route("webapi.", "/files/offlinesign", r -> offlineSign(d, r));
        s.route(null, "/lixian/", r -> lixian(d, r));
    }

    private static String receiveList(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        int start = r.intParam("start", 0), limit = r.intParam("limit", 20);
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < Math.min(receives.size(), start + limit); i++) {
            Receive rec = receives.get(i);
            if (sb.length() > 0) sb.append(',');
            sb.append("{\"log_id\":\"").append(rec.logId).append("\",\"end_time\":").append(rec.endTime).append(",\"files\":[");
            for (int j = 0; j < rec.fileIds.size(); j++) {
                StubData.Node n = d.nodes.get(rec.fileIds.get(j));
                if (j > 0) sb.append(',');
                sb.append(file(n));
            }
            sb.append("]}");
        }
        return "{\"state\":true,\"data\":{\"count\":" + receives.size() + ",\"limit\":" + limit + ",\"start\":" + start
                + ",\"list\":[" + sb + "]}}";
    }

    private static String file(StubData.Node n) {
        // a folder's cid is the folder itself, a file's its parent
        return (n.dir ? "{\"cid\":\"" + n.id + "\",\"pid\":\"" + n.parentId : "{\"fid\":\"" + n.id + "\",\"cid\":\"" + n.parentId)
                + "\",\"fc\":" + (n.dir ? 0 : 1) + ",\"n\":\""
                + n.name.replace("\"", "\\\"") + "\",\"s\":" + n.size + ",\"pc\":\"" + n.pickCode + "\",\"sha\":\"" + n.sha1
                + "\",\"sta\":\"" + (n.deleted ? "-1" : "1") + "\",\"te\":" + n.time + ",\"tu\":" + n.time + ",\"deleted\":" + n.deleted + "}";
    }

    private static String receiveDelete(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        if ("1".equals(r.param("clean"))) {
            receives.clear();
            return "{\"state\":true}";
        }
        // one entry, or several separated by commas
        List<String> logIds = Arrays.asList(r.param("log_id", "").split(","));
        List<Receive> gone = new ArrayList<>();
        for (Receive rec : receives) {
            if (logIds.contains(rec.logId)) {
                gone.add(rec);
            }
        }
        if (gone.size() < logIds.size()) {
            return "{\"state\":false,\"errno\":404,\"error\":\"no such record\"}";
        }
        receives.removeAll(gone);
        return "{\"state\":true}";
    }

    private static String offlineSign(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        String sign = Long.toHexString(System.nanoTime());
        signs.add(sign);
        return "{\"state\":true,\"sign\":\"" + sign + "\",\"time\":\"" + (System.currentTimeMillis() / 1000) + "\"}";
    }

    private static String lixian(StubData d, StubServer.Request r) {
        if (!d.loggedIn(r)) return notLoggedIn();
        if (!signs.contains(r.param("sign", ""))) {
            return "{\"state\":false,\"errno\":911,\"error\":\"sign expired\"}";
        }
        switch (r.param("ac", "")) {
            case "task_lists": {
                int page = Math.max(1, r.intParam("page", 1));
                StringBuilder sb = new StringBuilder();
                for (int i = (page - 1) * PAGE_ROW; i < Math.min(tasks.size(), page * PAGE_ROW); i++) {
                    Task t = tasks.get(i);
                    if (sb.length() > 0) sb.append(',');
                    sb.append("{\"info_hash\":\"").append(t.hash).append("\",\"name\":\"").append(t.name)
                            .append("\",\"size\":").append(t.size).append(",\"add_time\":").append(t.addTime)
                            .append(",\"percentDone\":").append(t.percent)
                            .append(",\"status\":").append(t.percent == 100 ? 2 : 1)
                            // move 0: not moved on into the disk, so the row shows the status; it comes after
                            // status and percentDone, which the app reads when it sets move
                            .append(",\"move\":0").append('}');
                }
                int pages = (tasks.size() + PAGE_ROW - 1) / PAGE_ROW;
                return "{\"state\":true,\"count\":" + tasks.size() + ",\"page\":" + page + ",\"page_count\":" + pages
                        + ",\"page_row\":" + PAGE_ROW + ",\"quota\":" + (1500 - tasks.size()) + ",\"total\":1500,\"tasks\":["
                        + sb + "]}";
            }
            case "task_del":
                for (Task t : tasks) {
                    if (t.hash.equals(r.param("hash"))) {
                        tasks.remove(t);
                        return "{\"state\":true}";
                    }
                }
                return "{\"state\":false,\"errno\":404,\"error\":\"no such task\"}";
            case "task_clear":
                // flag 0: clear the finished tasks
                for (Task t : tasks) if (t.percent == 100) tasks.remove(t);
                return "{\"state\":true}";
            default:
                return null;
        }
    }

    private static String notLoggedIn() {
        return "{\"state\":false,\"errno\":99,\"error\":\"not logged in\"}";
    }
}
