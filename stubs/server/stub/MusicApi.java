package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * stubs/server (stand-in for the cloud disk's music API, which can't be had here): albums, songs,
 * favourites, recently played, song details with lyrics, play URLs and the audio stream, all made
 * from the audio files of {@link StubData}'s tree. Every folder that holds audio files is an album
 * (topic id = folder id); "1" is the recently played list, "-1" the favourite songs, "2" the
 * received songs (none here). A song's id is its file id.
 */
public final class MusicApi {
    static final String[] AUDIO = {"mp3", "flac", "ape", "wav", "m4a"};
    /** seconds of audio each stream holds */
    static final int STREAM_SECONDS = 20;

    private final StubServer s;
    private final StubData d;
    /** favourite song ids, in the order they were starred */
    public final Set<String> favorites = new LinkedHashSet<>();
    /** song ids by last play, newest first */
    public final LinkedList<String> recent = new LinkedList<>();

    private MusicApi(StubServer s) {
        this.s = s;
        this.d = s.data;
    }

    public static void register(StubServer s) {
        MusicApi api = new MusicApi(s);
        s.route("proapi", "/box/music/musiclistnew", r -> api.albums(r));
        s.route("proapi", "/box/music/musicnew", r -> api.songs(r));
        s.route("proapi", "/box/music/musicfond", r -> api.fond(r));
        s.route("proapi", "/box/music/music_fond_list", r -> api.fondList(r));
        s.route("proapi", "/box/music/musicdetail", r -> api.detail(r, false));
        s.route("proapi", "/box/music/musicaddfile", r -> api.addFile(r));
        s.route("webapi", "/files/music_info", r -> api.detail(r, true));
        s.route("webapi", "/files/music", r -> api.playUrl(r));
        s.route(null, "/music/stream/", r -> api.stream(r));
    }

    static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", false);
        o.addProperty("error", message);
        return o.toString();
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("state", true);
        return o;
    }

    /** a live audio file */
    static boolean isAudio(StubData.Node n) {
        if (n == null || n.deleted || n.dir) return false;
        for (String e : AUDIO) if (n.ext().equals(e)) return true;
        return false;
    }

    List<StubData.Node> audioFiles() {
        return d.filesOfType(AUDIO);
    }

    /** the folders holding audio files, by name */
    List<StubData.Node> albumFolders() {
        List<StubData.Node> out = new ArrayList<>();
        for (StubData.Node f : audioFiles()) {
            StubData.Node dir = d.nodes.get(f.parentId);
            if (dir != null && !dir.deleted && !out.contains(dir)) out.add(dir);
        }
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    List<StubData.Node> songsOf(String topicId) {
        List<StubData.Node> out = new ArrayList<>();
        if ("1".equals(topicId) || "-1".equals(topicId)) {
            for (String id : "1".equals(topicId) ? new ArrayList<>(recent) : new ArrayList<>(favorites)) {
                StubData.Node n = d.nodes.get(id);
                if (n != null && !n.deleted) out.add(n);
            }
            return out;
        }
        for (StubData.Node f : audioFiles()) {
            if (f.parentId.equals(topicId)) out.add(f);
        }
        return out;
    }

    JsonObject album(String id, String name, int count, String sort) {
        JsonObject a = new JsonObject();
        a.addProperty("topic_id", id);
        a.addProperty("topic_name", name);
        a.addProperty("music_count", count);
        a.addProperty("pic", "");
        a.addProperty("user_id", d.userId);
        a.addProperty("topic_sort", sort);
        a.addProperty("topic_type", "0");
        a.addProperty("topic_alias_name", name);
        a.addProperty("fond_time", "0");
        return a;
    }

    JsonObject song(StubData.Node n, String topicId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("file_id", n.id);
        o.addProperty("file_name", n.name);
        o.addProperty("pick_code", n.pickCode);
        o.addProperty("topic_id", topicId);
        o.addProperty("fond", favorites.contains(n.id) ? "1" : "0");
        o.addProperty("url", s.baseUrl() + "/music/stream/" + n.pickCode + ".wav");
        o.addProperty("album_pic", "");
        return o;
    }

    /** the album list: the fixed lists under "category", the folders under "list" */
    Object albums(StubServer.Request r) {
        if (!d.loggedIn(r)) return error("not logged in");
        JsonArray category = new JsonArray();
        category.add(album("1", "Recently played", songsOf("1").size(), "1100"));
        category.add(album("-1", "Favourites", songsOf("-1").size(), "1200"));
        JsonArray list = new JsonArray();
        for (StubData.Node dir : albumFolders()) {
            list.add(album(dir.id, dir.name, songsOf(dir.id).size(), ""));
        }
        JsonObject inner = new JsonObject();
        inner.add("category", category);
        inner.add("list", list);
        JsonObject data = new JsonObject();
        data.add("data", inner);
        JsonObject o = ok();
        o.add("data", data);
        return o.toString();
    }

    /**
     * The songs of an album. With type=1 the fixed lists "1" and "2" answer with the albums their
     * songs come from instead.
     */
    Object songs(StubServer.Request r) {
        if (!d.loggedIn(r)) return error("not logged in");
        String topicId = r.param("topic_id", "");
        JsonObject data = new JsonObject();
        if ("1".equals(r.param("type"))) {
            JsonArray list = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (StubData.Node n : songsOf(topicId)) {
                StubData.Node dir = d.nodes.get(n.parentId);
                if (dir != null && !seen.contains(dir.id)) {
                    seen.add(dir.id);
                    list.add(album(dir.id, dir.name, songsOf(dir.id).size(), ""));
                }
            }
            data.add("list", list);
        } else {
            if (!"1".equals(topicId) && !"-1".equals(topicId) && !"2".equals(topicId)) {
                StubData.Node dir = d.nodes.get(topicId);
                if (dir == null || dir.deleted) return error("album not found");
            }
            JsonArray list = new JsonArray();
            for (StubData.Node n : songsOf(topicId)) list.add(song(n, topicId));
            data.add("data", list);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o.toString();
    }

    /** star (fond=1) or unstar (fond=0) a song */
    Object fond(StubServer.Request r) {
        if (!d.loggedIn(r)) return error("not logged in");
        StubData.Node n = d.nodes.get(r.param("music_id", ""));
        if (!isAudio(n)) return error("song not found");
        if ("1".equals(r.param("fond"))) favorites.add(n.id);
        else favorites.remove(n.id);
        return ok().toString();
    }

    /** the favourite songs as one album, then the starred folders that hold audio */
    Object fondList(StubServer.Request r) {
        if (!d.loggedIn(r)) return error("not logged in");
        JsonObject o = ok();
        o.add("fond_music", album("-1", "Favourites", songsOf("-1").size(), "1200"));
        JsonArray topics = new JsonArray();
        for (StubData.Node dir : albumFolders()) {
            if (dir.starred) topics.add(album(dir.id, dir.name, songsOf(dir.id).size(), ""));
        }
        JsonObject fondTopic = new JsonObject();
        fondTopic.addProperty("topic_count", topics.size());
        fondTopic.add("fond_topic_list", topics);
        o.add("fond_topic", fondTopic);
        return o.toString();
    }

    /**
     * A song's details: artist and album from its folder, and timed lyrics, one line per word of
     * its name. The web form (shared files) wraps them in "data".
     */
    Object detail(StubServer.Request r, boolean web) {
        if (!web && !d.loggedIn(r)) return error("not logged in");
        StubData.Node n = d.byPickCode(r.param("pickcode", ""));
        if (!isAudio(n)) return error("not a music file");
        StubData.Node dir = d.nodes.get(n.parentId);
        String title = n.name.replaceAll("\\.[^.]*$", "");
        StringBuilder lrc = new StringBuilder("[ti:" + title + "]\n");
        String[] words = title.split("[ _-]+");
        for (int i = 0; i < words.length; i++) {
            lrc.append(String.format("[00:%02d.00]%s\n", i * 4, words[i]));
        }
        JsonObject lyric = new JsonObject();
        lyric.addProperty("lyric_id", "lrc" + n.id);
        lyric.addProperty("uniq_id", n.sha1);
        lyric.addProperty("artist", dir != null ? dir.name + " Band" : "");
        lyric.addProperty("title", title);
        lyric.addProperty("album", dir != null ? dir.name : "");
        lyric.addProperty("lyric", lrc.toString());
        JsonObject o = ok();
        if (web) {
            JsonObject data = new JsonObject();
            data.add("lyric", lyric);
            data.addProperty("album_pic", "");
            o.add("data", data);
        } else {
            o.add("lyric", lyric);
            o.addProperty("album_pic", "");
        }
        return o.toString();
    }

    /** the address of a song's audio; asking for it counts as playing it */
    Object playUrl(StubServer.Request r) {
        StubData.Node n = d.byPickCode(r.param("pick_code", ""));
        if (!isAudio(n)) return error("not a music file");
        synchronized (recent) {
            recent.remove(n.id);
            recent.addFirst(n.id);
        }
        JsonObject o = ok();
        o.addProperty("url", s.baseUrl() + "/music/stream/" + n.pickCode + ".wav");
        return o.toString();
    }

    /** the album a file is played in: the folder it lies in */
    Object addFile(StubServer.Request r) {
        if (!d.loggedIn(r)) return error("not logged in");
        StubData.Node n = d.nodes.get(r.param("file_id", ""));
        if (!isAudio(n)) return error("not a music file");
        JsonObject data = new JsonObject();
        data.addProperty("topic_id", n.parentId);
        JsonObject o = ok();
        o.add("data", data);
        return o.toString();
    }

    /** a song's audio: a WAV of silence, 8 kHz mono 8-bit, STREAM_SECONDS long */
    Object stream(StubServer.Request r) {
        String pick = r.path.substring(r.path.lastIndexOf('/') + 1).replaceAll("\\.wav$", "");
        StubData.Node n = d.byPickCode(pick);
        if (!isAudio(n)) return null;
        int rate = 8000, len = rate * STREAM_SECONDS;
        ByteArrayOutputStream b = new ByteArrayOutputStream(len + 44);
        b.writeBytes("RIFF".getBytes());
        le(b, 36 + len, 4);
        b.writeBytes("WAVEfmt ".getBytes());
        le(b, 16, 4);
        le(b, 1, 2);
        le(b, 1, 2);
        le(b, rate, 4);
        le(b, rate, 4);
        le(b, 1, 2);
        le(b, 8, 2);
        b.writeBytes("data".getBytes());
        le(b, len, 4);
        for (int i = 0; i < len; i++) b.write(128);
        return new StubServer.Response(200, "audio/wav", b.toByteArray());
    }

    private static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xff);
    }
}
