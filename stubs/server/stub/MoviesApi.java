package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * stubs/server: stand-in for the movie library's server (ApiUrls.MovieUrls). Its movies are the
 * videos of the account's file tree (s.data), one movie each, filed under the folder that holds
 * them (a category, also shown as an album) and their file type (a genre). What the user does with them is kept here:
 * collected movies, grades and the watch history.
 */
public final class MoviesApi {

    /** movie ids the user collected */
    public static final Map<String, Boolean> collected = new ConcurrentHashMap<>();
    /** grade (1..5) the user gave, by movie id */
    public static final Map<String, Integer> grades = new ConcurrentHashMap<>();
    /** watch history by movie id: {position seconds, time}, newest last */
    public static final Map<String, long[]> history = java.util.Collections.synchronizedMap(new LinkedHashMap<>());

    private static final String POSTER = "https://img.cloudbox.example/movie/";

    private MoviesApi() {
    }

    public static void register(StubServer s) {
        // the account has watched its videos before, a minute of each
        history.clear();
        for (StubData.Node n : videos(s)) history.put(n.id, new long[] {60, n.time});
        route(s, "list", r -> page(list(s, r.param("subtype", "0"), r.param("genre", "0")), r));
        route(s, "search", r -> {
            String kw = r.param("kw", "").toLowerCase();
            List<StubData.Node> out = new ArrayList<>();
            for (StubData.Node n : videos(s)) if (!kw.isEmpty() && n.name.toLowerCase().contains(kw)) out.add(n);
            return page(out, r);
        });
        route(s, "collected", r -> {
            List<StubData.Node> out = new ArrayList<>();
            for (StubData.Node n : videos(s)) if (collected.containsKey(n.id)) out.add(n);
            return page(out, r);
        });
        route(s, "recent", r -> page(watched(s), r));
        route(s, "detail", r -> detail(s, r.param("mid", "")));
        route(s, "mark", r -> mark(s, r.param("mid", ""), true));
        route(s, "unmark", r -> mark(s, r.param("mid", ""), false));
        route(s, "grade", r -> {
            StubData.Node n = movie(s, r.param("mid", ""));
            int score = r.intParam("score", 0);
            if (n == null) return PhotosApi.error(404, "no such movie");
            if (score < 1 || score > 5) return PhotosApi.error(400, "grade 1 to 5");
            grades.put(n.id, score);
            return ok();
        });
        route(s, "genres", r -> genres(s, r.param("subtype", "")));
        route(s, "albums", r -> {
            JSONArray list = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (StubData.Node n : videos(s)) {
                StubData.Node folder = s.data.nodes.get(n.parentId);
                if (folder != null && !seen.contains(folder.id)) {
                    seen.add(folder.id);
                    list.add(category(folder.id, folder.name));
                }
            }
            JSONObject o = ok();
            o.put("name", "Albums");
            o.put("categories", list);
            return o;
        });
        route(s, "episodes", r -> {
            StubData.Node n = movie(s, r.param("mid", ""));
            if (n == null) return PhotosApi.error(404, "no such movie");
            JSONArray list = new JSONArray();
            list.add(episode(n));
            JSONObject o = ok();
            o.put("episodes", list);
            return o;
        });
        route(s, "playurl", r -> {
            StubData.Node n = movie(s, r.param("mid", ""));
            if (n == null) return PhotosApi.error(404, "no such movie");
            long[] h = history.remove(n.id);
            history.put(n.id, new long[] {h == null ? 0 : h[0], System.currentTimeMillis() / 1000});
            JSONObject o = ok();
            // handed to the TV's own player, which reaches the stand-in's stream straight, not through the app
            o.put("url", s.baseUrl() + "/stream/" + n.pickCode + "/1.m3u8");
            o.put("episode_id", "1");
            o.put("episode_name", n.name);
            o.put("duration", String.valueOf(n.size / 100_000));
            return o;
        });
        route(s, "history", r -> {
            List<StubData.Node> all = watched(s);
            int offset = Math.max(0, r.intParam("offset", 0)), limit = Math.max(1, r.intParam("limit", 30));
            JSONArray items = new JSONArray();
            for (StubData.Node n : all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit))) {
                JSONObject o = item(n);
                long[] h = history.get(n.id);
                o.put("episode_name", n.name);
                o.put("position", h[0]);
                o.put("time", h[1]);
                items.add(o);
            }
            JSONObject o = ok();
            o.put("offset", offset + items.size());
            o.put("items", items);
            return o;
        });
        route(s, "history/delete", r -> {
            if ("1".equals(r.param("all"))) history.clear();
            else if (history.remove(r.param("mid", "")) == null) return PhotosApi.error(404, "not in the history");
            return ok();
        });
        s.route("img.cloudbox.example", "/movie/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
            StubData.Node n = movie(s, name);
            return n == null ? null : PhotosApi.png(n, 60, 84);
        });
    }

    private static void route(StubServer s, String action, StubServer.Handler h) {
        s.route(null, "/movie/" + action, r -> {
            if (!s.data.loggedIn(r)) return PhotosApi.error(99, "please log in").toJSONString();
            Object o = h.handle(r);
            return o == null ? null : o.toString();
        });
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("state", true);
        o.put("errno", 0);
        return o;
    }

    /** the live videos, by name */
    static List<StubData.Node> videos(StubServer s) {
        return s.data.filesOfType("mp4", "mkv", "avi", "mov", "rmvb", "flv", "ts", "wmv");
    }

    static StubData.Node movie(StubServer s, String mid) {
        StubData.Node n = s.data.nodes.get(mid);
        return n != null && !n.deleted && videos(s).contains(n) ? n : null;
    }

    /** watched movies, last watched first */
    private static List<StubData.Node> watched(StubServer s) {
        List<StubData.Node> out = new ArrayList<>();
        synchronized (history) {
            for (String mid : history.keySet()) {
                StubData.Node n = movie(s, mid);
                if (n != null) out.add(0, n);
            }
        }
        return out;
    }

    /** the movies of a category (folder id, "0" for all) and genre (file type index, 0 for all) */
    private static List<StubData.Node> list(StubServer s, String subtype, String genre) {
        List<String> types = genreNames(s, subtype);
        List<StubData.Node> out = new ArrayList<>();
        for (StubData.Node n : videos(s)) {
            if (!"0".equals(subtype) && !subtype.equals(n.parentId)) continue;
            int g = types.indexOf(n.ext().toUpperCase()) + 1;
            if (!"0".equals(genre) && !genre.equals(String.valueOf(g))) continue;
            out.add(n);
        }
        return out;
    }

    private static List<String> genreNames(StubServer s, String subtype) {
        List<String> types = new ArrayList<>();
        for (StubData.Node n : videos(s)) {
            if (("0".equals(subtype) || subtype.equals(n.parentId)) && !types.contains(n.ext().toUpperCase())) types.add(n.ext().toUpperCase());
        }
        return types;
    }

    private static JSONObject genres(StubServer s, String subtype) {
        JSONArray list = new JSONArray();
        list.add(category("0", "All"));
        List<String> types = genreNames(s, subtype);
        for (int i = 0; i < types.size(); i++) list.add(category(String.valueOf(i + 1), types.get(i)));
        JSONObject o = ok();
        o.put("genres", list);
        return o;
    }

    static JSONObject category(String id, String name) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", name);
        return o;
    }

    private static JSONObject page(List<StubData.Node> all, StubServer.Request r) {
        int offset = Math.max(0, r.intParam("offset", 0)), limit = Math.max(1, r.intParam("limit", 12));
        JSONArray movies = new JSONArray();
        for (StubData.Node n : all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit))) movies.add(item(n));
        JSONObject o = ok();
        o.put("total", all.size());
        o.put("movies", movies);
        return o;
    }

    static String title(StubData.Node n) {
        int i = n.name.lastIndexOf('.');
        return i > 0 ? n.name.substring(0, i) : n.name;
    }

    static String score(StubData.Node n) {
        Integer g = grades.get(n.id);
        return g == null ? "" : g * 2 + ".0";
    }

    static JSONObject item(StubData.Node n) {
        JSONObject o = new JSONObject(true);
        o.put("mid", n.id);
        o.put("title", title(n));
        o.put("cover", POSTER + n.id + ".png");
        o.put("score", score(n));
        return o;
    }

    private static JSONObject episode(StubData.Node n) {
        JSONObject o = new JSONObject(true);
        o.put("id", "1");
        o.put("media_id", n.id);
        o.put("file_id", n.id);
        o.put("play_id", n.pickCode);
        o.put("episode_id", "1");
        o.put("name", title(n));
        o.put("title", n.name);
        return o;
    }

    private static JSONObject detail(StubServer s, String mid) {
        StubData.Node n = movie(s, mid);
        if (n == null) return PhotosApi.error(404, "no such movie");
        StubData.Node folder = s.data.nodes.get(n.parentId);
        JSONObject o = ok();
        o.putAll(item(n));
        o.put("director", "");
        o.put("publish_time", java.time.Instant.ofEpochSecond(n.time).toString().substring(0, 10));
        o.put("casts", "");
        o.put("type", n.ext().toUpperCase());
        o.put("country", "");
        o.put("language", "");
        o.put("content", n.name + (folder == null ? "" : " in " + folder.name) + ", " + n.size / 1_048_576 + " MB");
        o.put("mark_state", collected.containsKey(n.id) ? 1 : 0);
        o.put("grade_state", grades.containsKey(n.id) ? 1 : 0);
        long[] h = history.get(n.id);
        o.put("history_duration", h == null ? -1 : h[0]);
        o.put("history_episode_id", h == null ? -1 : 1);
        return o;
    }

    private static JSONObject mark(StubServer s, String mid, boolean on) {
        StubData.Node n = movie(s, mid);
        if (n == null) return PhotosApi.error(404, "no such movie");
        if (on) collected.put(n.id, true);
        else if (collected.remove(n.id) == null) return PhotosApi.error(400, "not collected");
        return ok();
    }
}
