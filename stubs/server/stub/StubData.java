package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * stubs/server: the state the stand-in server works on: one account and its file tree. The endpoints
 * read and change it (browse, star, delete, rename, ...); area state that nothing else needs stays in
 * that area's *Api class.
 */
public final class StubData {

    /** a file or folder of the cloud disk */
    public static final class Node {
        public final String id;
        public String parentId, name, pickCode, sha1;
        public final boolean dir;
        public long size, time;
        public boolean starred, deleted, hidden;
        public final List<String> labels = new CopyOnWriteArrayList<>();

        Node(String id, String parentId, String name, boolean dir, long size, long time) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.dir = dir;
            this.size = size;
            this.time = time;
            this.pickCode = "pc" + id;
            this.sha1 = String.format("%040x", Math.abs((long) (id + name).hashCode()));
        }

        /** the extension in lower case, "" for folders */
        public String ext() {
            int i = name.lastIndexOf('.');
            return dir || i < 0 ? "" : name.substring(i + 1).toLowerCase();
        }
    }

    // the account
    public String userId = "100001", userName = "tester", cookie = "UID=100001; CID=stubsession";
    public boolean vip = false;
    public long vipExpire = 0;
    /** set when the user confirms the QR login on the phone (a test or the start command does it) */
    public volatile boolean qrScanned, qrConfirmed;

    public final Map<String, Node> nodes = new ConcurrentHashMap<>();
    private int nextId = 1000;

    public StubData() {
        long t = 1700000000L;
        dir("0", "", "root");
        Node movies = dir(newId(), "0", "Movies");
        Node photos = dir(newId(), "0", "Photos");
        Node music = dir(newId(), "0", "Music");
        Node docs = dir(newId(), "0", "Documents");
        file(movies.id, "Trip.mp4", 52_428_800L, t);
        file(movies.id, "Trip.srt", 1_024L, t);
        file(movies.id, "Concert.mkv", 104_857_600L, t + 60);
        file(photos.id, "Beach.jpg", 2_097_152L, t + 120);
        file(photos.id, "Mountain.png", 1_048_576L, t - 3 * 86400 + 180);
        file(photos.id, "Harbor.jpg", 3_145_728L, t - 25 * 86400);
        file(music.id, "Morning.mp3", 4_194_304L, t + 240);
        file(music.id, "Evening.flac", 20_971_520L, t + 300);
        file(docs.id, "Notes.txt", 2_048L, t + 360);
        file("0", "Readme.pdf", 65_536L, t + 420);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public Node dir(String id, String parentId, String name) {
        Node n = new Node(id, parentId, name, true, 0, 1700000000L);
        nodes.put(id, n);
        return n;
    }

    public Node file(String parentId, String name, long size, long time) {
        Node n = new Node(newId(), parentId, name, false, size, time);
        nodes.put(n.id, n);
        return n;
    }

    /** the live (not deleted) children of a folder, folders first, then by name */
    public List<Node> children(String parentId) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (parentId.equals(n.parentId) && !n.deleted) out.add(n);
        }
        out.sort((a, b) -> a.dir != b.dir ? (a.dir ? -1 : 1) : a.name.compareToIgnoreCase(b.name));
        return out;
    }

    public Node byPickCode(String pickCode) {
        for (Node n : nodes.values()) if (n.pickCode.equals(pickCode)) return n;
        return null;
    }

    /** the live files (not folders) whose extension is one of {@code exts} */
    public List<Node> filesOfType(String... exts) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.dir || n.deleted) continue;
            for (String e : exts) if (n.ext().equals(e)) out.add(n);
        }
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    /** true when the request carries this account's session cookie */
    public boolean loggedIn(StubServer.Request r) {
        return r.cookie != null && r.cookie.contains("CID=stubsession");
    }
}
