/*
 * Wraps the music HTTP endpoints for the signed-in account. Each network call runs on a
 * ThreadPools worker, its JSON reply is parsed into a ListResult, a SongInfo or a two-slot Object
 * array, and the outcome goes to the single ResultCallback as an integer event code plus a
 * payload. The getLocal and getAll methods return the MusicRepository cache at once and start a
 * background refresh. That refresh saves the fresh list back to the repository only when parsing
 * marks it finished. List requests carry a PackedKey flag that is checked before and after the
 * network call, and a request whose flag is no longer available ends without dispatching.
 */
package app.files;

import android.text.TextUtils;

import music.ListResult;
import music.LrcParser;
import music.MusicAlbum;
import music.MusicRepository;
import music.Song;
import music.SongInfo;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import app.files2.ThreadPools;

import app.http.HttpClient;

import app.util2.DebugLog2;
import app.util2.ResourceUtil;

import cache.PlayUrlCache;

import device.ApiUrls;

import callback.ResultCallback;

import state.ConsumableFlag;
import state.PackedKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCloudClientImpl {
    /**
     * Every outcome goes through dispatch(code, payload). Nearly all calls happen inside pool
     * tasks, so dispatch usually runs on a worker thread. The exception is a play-URL cache hit in
     * requestMusicPlayUrl, which dispatches on the caller's thread.
     */
    final ResultCallback eventSink;

    /**
     * The sink is stored as given and never replaced, so one instance reports to one listener for
     * its whole life.
     */
    public MusicCloudClientImpl(ResultCallback sink) {
        this.eventSink = sink;
    }

    /**
     * Only topics "1" and "2" are handled; any other id returns null without touching the cache or
     * the network. topicId must not be null, because equals is called on it.
     */
    public ArrayList<MusicAlbum> getLocalAlbumList(String topicId, PackedKey lyric) {
        if (topicId.equals("1") || topicId.equals("2")) {
            // The refresh is queued before the cache read but runs on another thread. The returned
            // list is therefore the previously saved one, and the server copy arrives later as
            // event 50000028.
            checkAlbumDetailListFromRemote(topicId, lyric);
            if (topicId.equals("1")) {
                return MusicRepository.getInstance().loadAlbums(DiskApplication.getInstance().getAccount().getUserId(), MusicRepository.nameOf(MusicRepository.ListKind.RECENT));
            } else if (topicId.equals("2")) {
                return MusicRepository.getInstance().loadAlbums(DiskApplication.getInstance().getAccount().getUserId(), MusicRepository.nameOf(MusicRepository.ListKind.RECEIVE));
            }
        }

        return null;
    }

    /**
     * Unlike the other getters, this one tolerates a missing application or account. It uses
     * ensureAccount and returns null, without starting a refresh, when no user id can be obtained.
     */
    public ArrayList<MusicAlbum> getAllAlbumList(PackedKey lyric) {
        String userId = null;
        if (DiskApplication.getInstance() != null && DiskApplication.getInstance().ensureAccount() != null) {
            userId = DiskApplication.getInstance().ensureAccount().getUserId();
        }
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // The cache read happens before the refresh is queued. The caller gets the saved ALL list
        // now; checkAlbumListFromRemote later dispatches 50000001 with the server copy or 50000002
        // with a message.
        ArrayList<MusicAlbum> local = MusicRepository.getInstance().loadAlbums(userId, MusicRepository.nameOf(MusicRepository.ListKind.ALL));
        checkAlbumListFromRemote(lyric);
        return local;
    }

    /**
     * Returns the cached songs for the topic at once. The refreshed list comes later as event
     * 50000003, whether or not the request succeeds, unless the flag has become unavailable.
     */
    public ArrayList<Song> getLocalMusicList(String topicId, PackedKey lyric) {
        ArrayList<Song> local = MusicRepository.getInstance().loadSongs(DiskApplication.getInstance().getAccount().getUserId(), topicId);
        checkMusicListFromRemote(topicId, lyric);
        return local;
    }

    /**
     * Runs three blocking requests in sequence on one worker: the topic's album list, then
     * buildRecentAlbum or buildReceiveAlbum, each of which makes its own request. Only the first
     * of these is followed by a flag check.
     */
    private void checkAlbumDetailListFromRemote(final String topicId, final PackedKey lyric) {
        ThreadPools.submit("MusicCloudClientImpl.checkAlbumDetailListFromRemote", new Runnable() {
            @Override
            public void run() {
                if (!isCallbackValid(lyric)) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
                params.put("topic_id", topicId);
                // The topic always comes from getLocalAlbumList, which only passes "1" or "2", so
                // this test holds. The "type" parameter is sent only on this path.
                if (topicId.equals("1") || topicId.equals("2")) {
                    params.put("type", "1");
                    try {
                        long start = System.currentTimeMillis();
                        String json = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicNewUrl(), params));
                        // The flag is checked again after the blocking request, because the caller
                        // may have released it while waiting. In that case nothing is dispatched
                        // or saved.
                        if (!isCallbackValid(lyric)) {
                            return;
                        }
                        long end = System.currentTimeMillis();
                        logInfo("GET_STASTICS: checkAlbumDetailListFromRemote used:" + (end - start));
                        logInfo("checkAlbumDetailListFromRemote: " + json);
                        // An empty reply, a false state or a parse error all yield an unfinished
                        // list whose cursor holds the text to show.
                        ListResult<MusicAlbum> albumList = buildAlbumList(json);
                        albumList.setLyric(lyric);
                        if (topicId.equals("1")) {
                            // The synthetic recent or receive album goes to index 0, ahead of the
                            // server's albums. The title carries the topic id, which is how a
                            // 50000028 payload for topic 1 differs from one for topic 2.
                            albumList.getItems().add(0, buildRecentAlbum());
                            albumList.setTitle("1");
                        } else if (topicId.equals("2")) {
                            albumList.getItems().add(0, buildReceiveAlbum());
                            albumList.setTitle("2");
                        }
                        // Both topics dispatch 50000028 first and then save under RECENT or
                        // RECEIVE, so a listener can see the list before the repository holds it.
                        // An unfinished list dispatches 50000029 with the cursor text and saves
                        // nothing.
                        if (albumList.isFinished()) {
                            if (topicId.equals("1")) {
                                eventSink.dispatch(50000028, albumList);
                                long saveStart = System.currentTimeMillis();
                                MusicRepository.getInstance().saveAlbums(DiskApplication.getInstance().getAccount().getUserId(), MusicRepository.nameOf(MusicRepository.ListKind.RECENT), albumList.getItems());
                                long saveEnd = System.currentTimeMillis();
                                logInfo("SAVE_STASTICS: checkAlbumDetailListFromRemote recent used:" + (saveEnd - saveStart));
                            } else if (topicId.equals("2")) {
                                eventSink.dispatch(50000028, albumList);
                                long saveStart = System.currentTimeMillis();
                                MusicRepository.getInstance().saveAlbums(DiskApplication.getInstance().getAccount().getUserId(), MusicRepository.nameOf(MusicRepository.ListKind.RECEIVE), albumList.getItems());
                                long saveEnd = System.currentTimeMillis();
                                logInfo("SAVE_STASTICS: checkAlbumDetailListFromRemote receive used:" + (saveEnd - saveStart));
                            }
                        } else {
                            eventSink.dispatch(50000029, albumList.getCursor());
                        }
                    } catch (IOException e) {
                        // Only IOException is caught here. The payload of 50000029 on this path is
                        // the network message string, not a list.
                        eventSink.dispatch(50000029, ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
                        logError("getAlbumDetailList: error:", e);
                    }
                }
            }
        });
    }

    /**
     * Fetches the full album list, categories included, for the user. A finished parse dispatches
     * 50000001 before the items are saved under the ALL list name; otherwise 50000002 carries the
     * error text held in the cursor.
     */
    private void checkAlbumListFromRemote(final PackedKey lyric) {
        ThreadPools.submit("MusicCloudClientImpl.checkAlbumListFromRemote", new Runnable() {
            @Override
            public void run() {
                if (!isCallbackValid(lyric)) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
                try {
                    long start = System.currentTimeMillis();
                    String json = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicAlbumListUrl(), params));
                    if (!isCallbackValid(lyric)) {
                        return;
                    }
                    long end = System.currentTimeMillis();
                    logInfo("GET_STASTICS: checkAlbumListFromRemote used:" + (end - start));
                    logInfo("checkAlbumListFromRemote: " + json);
                    // Category entries come first in the items, then the plain album list; see
                    // buildAlbumListWithCategory for which fields each requires.
                    ListResult<MusicAlbum> albumList = buildAlbumListWithCategory(json);
                    albumList.setLyric(lyric);
                    if (albumList.isFinished()) {
                        eventSink.dispatch(50000001, albumList);
                        long saveStart = System.currentTimeMillis();
                        MusicRepository.getInstance().saveAlbums(DiskApplication.getInstance().getAccount().getUserId(), MusicRepository.nameOf(MusicRepository.ListKind.ALL), albumList.getItems());
                        long saveEnd = System.currentTimeMillis();
                        logInfo("SAVE_STASTICS: checkAlbumListFromRemote used:" + (saveEnd - saveStart));
                    } else {
                        eventSink.dispatch(50000002, albumList.getCursor());
                    }
                } catch (IOException e) {
                    eventSink.dispatch(50000002, ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
                    logError("getAlbumList: error:", e);
                }
            }
        });
    }

    /**
     * Unlike the album refreshes, this one dispatches 50000003 on every path that passes the flag
     * checks. The listener must read finished and the cursor to tell success from failure.
     */
    private void checkMusicListFromRemote(final String topicId, final PackedKey lyric) {
        ThreadPools.submit("MusicCloudClientImpl.checkMusicListFromRemote", new Runnable() {
            @Override
            public void run() {
                if (!isCallbackValid(lyric)) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
                params.put("topic_id", topicId);
                // Built before the request so that the IOException path still sends a result
                // carrying the flag and the topic title, with the network message in its cursor.
                ListResult<Song> musicList = new ListResult<>();
                musicList.setLyric(lyric);
                musicList.setTitle(topicId);
                try {
                    long start = System.currentTimeMillis();
                    String json = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicNewUrl(), params));
                    if (!isCallbackValid(lyric)) {
                        return;
                    }
                    long end = System.currentTimeMillis();
                    logInfo("GET_STASTICS: checkMusicListFromRemote used:" + (end - start));
                    logInfo("checkMusicListFromRemote: " + json);
                    // The parsed list replaces the placeholder, so the flag and title are set
                    // again. Only a finished list is saved under the topic id.
                    musicList = parseMusicList(json);
                    musicList.setLyric(lyric);
                    musicList.setTitle(topicId);
                    if (musicList.isFinished()) {
                        long saveStart = System.currentTimeMillis();
                        MusicRepository.getInstance().saveSongs(DiskApplication.getInstance().getAccount().getUserId(), topicId, musicList.getItems());
                        long saveEnd = System.currentTimeMillis();
                        logInfo("SAVE_STASTICS: checkMusicListFromRemote used:" + (saveEnd - saveStart));
                    }
                } catch (IOException e) {
                    musicList.setCursor(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
                }
                // The dispatch sits outside the try, so it runs after both the parsed path and the
                // IOException path.
                eventSink.dispatch(50000003, musicList);
            }
        });
    }

    // a missing flag counts as still valid
    private boolean isCallbackValid(ConsumableFlag flag) {
        // PackedKey arguments reach this ConsumableFlag parameter, so PackedKey is a
        // ConsumableFlag type. The same flag is tested before each request and again after it
        // returns.
        return flag == null || flag.isAvailable();
    }

    /**
     * Sends the favorite state for one song. 50000024 carries the success tip; 50000025 carries
     * the server error or a local failure text. The Song object is changed only on success.
     */
    public void favMusic(final Song song, final boolean favorite) {
        ThreadPools.submit("MusicCloudClientImpl.favMusic", new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
                params.put("music_id", song.getSongId());
                // The favorite flag is sent as "1" for favorite and "0" for unfavorite.
                params.put("fond", favorite ? "1" : "0");
                try {
                    String json = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicFavUrl(), params));
                    logInfo("favMusic:" + json);
                    // result[0] is the Boolean success flag and result[1] the message to show, as
                    // built by parseFavoriteResult.
                    Object[] result = parseFavoriteResult(json, favorite);
                    if ((Boolean) result[0]) {
                        // The requested state is set directly, so the song always ends up
                        // matching favorite.
                        song.setSelected(favorite);
                        eventSink.dispatch(50000024, result[1]);
                    } else {
                        eventSink.dispatch(50000025, result[1]);
                    }
                } catch (Exception e) {
                    // Catches Exception, so any failure in the request or in handling its reply
                    // ends here. The fixed text is chosen by the requested direction.
                    eventSink.dispatch(50000025, favorite ? "收藏失败" : ResourceUtil.getString(R.string.common_cancel_favorite));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only queues a new remote fetch of the full album list; nothing is read from or returned out
     * of the cache.
     */
    public void refreshAlbumList(PackedKey lyric) {
        checkAlbumListFromRemote(lyric);
    }

    /**
     * The work happens in loadFondAlbumList on a pool thread. The result arrives as 50000034 with
     * the list or as 50000035 with a message.
     */
    public void getFondAlbumList(final String dummyTopicId, PackedKey lyric) {
        ThreadPools.submit(
                "MusicCloudClientImpl.getFondAlbumList",
                () -> loadFondAlbumList(lyric));
    }

    /**
     * Follows the same flag discipline as the list refreshes. Nothing is saved to the repository
     * on this path; the list only goes to the sink.
     */
    private void loadFondAlbumList(PackedKey lyric) {
        if (!isCallbackValid(lyric)) return;

        HashMap<String, String> params = new HashMap<>();
        String userId = DiskApplication.getInstance().getAccount().getUserId();
        params.put("user_id", userId);
        try {
            long start = System.currentTimeMillis();
            String json = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicFondListUrl(), params));

            // the caller may have gone away while the request ran
            if (!isCallbackValid(lyric)) return;

            logInfo("GET_STASTICS: getFondAlbumList used:" + (System.currentTimeMillis() - start));
            logInfo("getFondAlbumList: " + json);
            // Each successful reply yields the favorite-songs album followed by one album per
            // favorite topic; see buildFondAlbumList.
            ListResult<MusicAlbum> albumList = buildFondAlbumList(json);
            albumList.setLyric(lyric);
            if (albumList.isFinished()) {
                eventSink.dispatch(50000034, albumList);
            } else {
                eventSink.dispatch(50000035, albumList.getCursor());
            }
        } catch (Exception e) {
            eventSink.dispatch(50000035, ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
            logError("getAlbumDetailList: error:", e);
        }
    }

    // 有 remark（即 share_id）时走 webapi 的音乐详细信息，否则走 proapi
    public void getMusicDetailPlay(final Song song) {
        ThreadPools.submit("MusicCloudClientImpl.getMusicDetailPlay", new Runnable() {
            @Override
            public void run() {
                // A null or empty remark selects the proapi path, which sends the user id. Any
                // other remark is sent as share_id to the web endpoint.
                String remark = song.getRemark();
                boolean fromShare = remark != null && !remark.isEmpty();

                SongInfo songInfo = new SongInfo();
                songInfo.setSong(song);
                String json;
                try {
                    if (fromShare) {
                        // song.getQuality() holds the pick code, because parseMusicList stores
                        // "pick_code" through setQuality.
                        json = fetchWebMusicDetailJson(song.getQuality(), remark);
                        MusicCloudClientImpl.this.logInfo("getMusicDetailPlay (webapi): " + json);
                        fillWebMusicDetail(json, songInfo);
                    } else {
                        json = fetchProMusicDetailJson(song);
                        MusicCloudClientImpl.this.logInfo("getMusicDetailPlay (proapi): " + json);
                        fillMusicDetailPro(json, songInfo);
                    }

                    // A true state attaches the info to the song and sends 50000022. A false state
                    // sends 50000023 with the same SongInfo, whose error field the parser filled.
                    if (songInfo.isState()) {
                        song.setDetails(songInfo);
                        eventSink.dispatch(50000022, songInfo);
                    } else {
                        eventSink.dispatch(50000023, songInfo);
                    }
                } catch (IOException e) {
                    songInfo.setError(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
                    eventSink.dispatch(50000023, songInfo);
                } catch (JSONException e) {
                    songInfo.setError(ResourceUtil.getString(R.string.common_data_parse_issue));
                    eventSink.dispatch(50000023, songInfo);
                }
            }
        });
    }

    /**
     * The proapi request sends user_id, the pick code and the format, with no share id.
     */
    private String fetchProMusicDetailJson(Song song) throws IOException {
        HashMap<String, String> paramsDetail = new HashMap<>();
        String userId = DiskApplication.getInstance().getAccount().getUserId();
        paramsDetail.put("user_id", userId);
        paramsDetail.put("pickcode", song.getQuality());
        paramsDetail.put("format", "json");
        return executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicDetailUrl(), paramsDetail));
    }

    /**
     * The web request sends the pick code and format, plus share_id only when remark is non-empty;
     * it sends no user id.
     */
    private String fetchWebMusicDetailJson(String quality, String remark) throws IOException {
        HashMap<String, String> paramsInfo = new HashMap<>();
        paramsInfo.put("pickcode", quality);
        paramsInfo.put("format", "json");
        if (remark != null && !remark.isEmpty()) {
            paramsInfo.put("share_id", remark);
        }
        return executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicInfoUrl(), paramsInfo));
    }

    /**
     * A cache hit dispatches 50000006 synchronously on the calling thread. A miss queues a request
     * whose result comes later on a worker thread.
     */
    public void requestMusicPlayUrl(String pickCode, String fileId, String category, String cacheKey, String remark) {
        // The lookup uses both pickCode and cacheKey, while getMusicPlayUrl stores the URL with
        // pickCode alone.
        String cachedUrl = PlayUrlCache.getInstance().getCachedUrl(pickCode, cacheKey);
        if (cachedUrl != null) {
            eventSink.dispatch(50000006, cachedUrl);
        } else {
            getMusicPlayUrl(pickCode, fileId, category, remark);
        }
    }

    public void getMusicPlayUrl(final String pickCode, final String fileId, final String category, final String remark) {
        ThreadPools.submit("MusicCloudClientImpl.getMusicPlayUrl.", new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("pick_code", pickCode);
                // Every play-URL request sends the same fixed platform value; share_id is added
                // only for a non-empty remark.
                params.put("platform", "apple_tv");
                params.put("format", "json");
                if (remark != null && !remark.isEmpty()) {
                    params.put("share_id", remark);
                }

                String json;
                try {
                    json = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicFilesUrl(), params));
                    MusicCloudClientImpl.this.logInfo("getMusicPlayUrl: " + json + " json==null? " + (json == null));

                    // result[0] is success and result[1] is either the URL or an error text. Only
                    // a successful URL is cached, and it is then sent as 50000006.
                    Object[] result = parsePlayUrlResult(json);
                    if ((boolean) result[0]) {
                        PlayUrlCache.getInstance().putUrl(pickCode, (String) result[1]);
                        eventSink.dispatch(50000006, result[1]);
                    } else {
                        eventSink.dispatch(50000007, result[1]);
                    }
                } catch (IOException e) {
                    eventSink.dispatch(50000007, ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
                    logError("getMusicPlayUrl: error:", e);
                }
            }
        });
    }

    /**
     * The server answers with the topic the file was added to. 50000030 gets a two-element array
     * {fileId, topicId}; 50000031 gets a message.
     */
    public void addMusicToTmpAlbum(final RemoteFile file, final String remark) {
        ThreadPools.submit("MusicCloudClientImpl.addMusicToTmpAlbum", new Runnable() {
            @Override
            public void run() {
                String json;
                HashMap<String, String> params = new HashMap<>();
                String userId = DiskApplication.getInstance().getAccount().getUserId();
                params.put("user_id", userId);
                params.put("file_id", file.getFileId());
                if (remark != null && !remark.isEmpty()) {
                    params.put("share_id", remark);
                }
                try {
                    json = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicAddFileUrl(), params));
                    // parseTopicId returns an empty string for any failure, so an empty or null
                    // topic is treated as a failed add.
                    String topicId = parseTopicId(json);
                    if (topicId != null && !topicId.isEmpty()) {
                        String[] retValue = new String[]{file.getFileId(), topicId};
                        eventSink.dispatch(50000030, retValue);
                    } else {
                        eventSink.dispatch(50000031, ResourceUtil.getString(R.string.music_get_album_failed));
                    }
                    // The reply is logged after the dispatch, so this log line follows the event.
                    MusicCloudClientImpl.this.logInfo("addMusicfile: " + json);
                } catch (Exception e) {
                    eventSink.dispatch(50000031, ResourceUtil.getString(R.string.music_network_issue_add_music_tmp_album_failed));
                    logError("addMusicfile: error:", e);
                }
            }
        });
    }

    /**
     * Fills songInfo in place from the proapi reply. An empty reply is not an exception: state
     * becomes false with the network message. Malformed JSON throws JSONException up to
     * getMusicDetailPlay.
     */
    private void fillMusicDetailPro(String json, SongInfo songInfo) throws JSONException {
        String error;
        if (json == null || "".equals(json)) { songInfo.setState(false); error = ResourceUtil.getString(R.string.common_network_connect_issue_need_check); songInfo.setError(error); return; }
        JSONObject jsonObject = new JSONObject(json);
        songInfo.setState(jsonObject.optBoolean("state"));
        songInfo.setError(jsonObject.optString("error"));
        // The lyric object's fields are copied into songInfo as mapped below. A missing or
        // non-object "lyric" leaves those fields untouched.
        if (jsonObject.has("lyric")) {
            JSONObject jobj = jsonObject.optJSONObject("lyric");
            if (jobj != null) {
                songInfo.setSinger(jobj.optString("lyric_id"));
                songInfo.setAlbum(jobj.optString("uniq_id"));
                songInfo.setLyricText(jobj.optString("artist"));
                songInfo.setLyricUrl(jobj.optString("title"));
                songInfo.setLyricId(jobj.optString("album"));
                String lyricStr = jobj.optString("lyric");
                // LrcParser failures are swallowed. The lyrics stay unset, while state still
                // reflects the server's answer.
                if (!TextUtils.isEmpty(lyricStr)) {
                    try {
                        songInfo.setLyrics(new LrcParser().parseText(lyricStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // An absent album_pic sets the URL to null explicitly rather than leaving it as it was.
        if (jsonObject.has("album_pic")) {
            String format = jsonObject.optString("album_pic");
            songInfo.setUrl(format);
        } else {
            songInfo.setUrl(null);
        }
    }

    /**
     * Returns {Boolean success, String urlOrMessage}, and every path sets both slots.
     */
    private Object[] parsePlayUrlResult(String json) {
        Object[] result = new Object[2]; result[0] = Boolean.FALSE; String s;
        if (json == null || "".equals(json)) { s = ResourceUtil.getString(R.string.common_network_connect_issue_need_check); result[1] = s; return result; }
        try {
            boolean success; JSONObject obj = new JSONObject(json);
            success = obj.optBoolean("state", false);
            result[0] = success;
            if (success) {
                // "audio_url" wins, and "url" is tried only when it is missing or empty. Example:
                // {"state":true,"audio_url":"","url":"u"} gives {true,"u"}. With both empty the
                // result flips to false with the data-issue text.
                String url = obj.optString("audio_url", "");
                if (TextUtils.isEmpty(url)) { url = obj.optString("url", ""); }
                if (!TextUtils.isEmpty(url)) { result[1] = url; } else { result[0] = Boolean.FALSE; result[1] = ResourceUtil.getString(R.string.common_data_issue); }
            } else {
                String error = obj.optString("error", "");
                // A false state uses the server's error text, or the data-issue text when that is
                // empty.
                result[1] = TextUtils.isEmpty(error) ? ResourceUtil.getString(R.string.common_data_issue) : error;
            }
        } catch (JSONException e) { result[1] = ResourceUtil.getString(R.string.common_data_parse_issue); }
        return result;
    }

    /**
     * Makes its own blocking request for topic "1" on the calling worker thread. If the request
     * fails or the reply is not finished, an empty MusicAlbum with no id or name is returned, and
     * the caller still inserts it.
     */
    private MusicAlbum buildRecentAlbum() {
        ListResult<Song> recentSongList = null;
        MusicAlbum recentAlbum = new MusicAlbum(); String jsonDetail;
        HashMap<String, String> paramsRecent = new HashMap<>();
        paramsRecent.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
        paramsRecent.put("topic_id", "1");
        try {
            jsonDetail = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicNewUrl(), paramsRecent));
            logInfo("getRecentAlbum: " + jsonDetail);
            recentSongList = parseMusicList(jsonDetail);
        } catch (IOException e) {
            logError("getAlbumList: error:", e);
        }
        if (recentSongList != null && recentSongList.isFinished()) {
            recentAlbum.setId("1");
            recentAlbum.setUid(DiskApplication.getInstance().getAccount().getUserId());
            // The name is the resource text followed by the song count and ")"; for 5 songs it is
            // that text plus "5)". Total is set to the same count.
            recentAlbum.setName(ResourceUtil.getString(R.string.music_recent_file) + recentSongList.getItems().size() + ")");
            recentAlbum.setMusicList(recentSongList.getItems());
            recentAlbum.setTotal(recentSongList.getItems().size());
        }
        return recentAlbum;
    }

    /**
     * Mirrors buildRecentAlbum for topic "2", using the receive-files resource for the name.
     */
    private MusicAlbum buildReceiveAlbum() {
        ListResult<Song> reciveSongList = null;
        MusicAlbum reciveAlbum = new MusicAlbum(); String jsonDetail;
        HashMap<String, String> paramsReceive = new HashMap<>();
        paramsReceive.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
        paramsReceive.put("topic_id", "2");
        try {
            jsonDetail = executeForString(HttpClient.newRequest(ApiUrls.MusicUrls.getMusicNewUrl(), paramsReceive));
            logInfo("getReceiveAlbum: " + jsonDetail);
            reciveSongList = parseMusicList(jsonDetail);
        } catch (IOException e) {
            logError("getAlbumList: error:", e);
        }
        if (reciveSongList != null && reciveSongList.isFinished()) {
            reciveAlbum.setId("2");
            reciveAlbum.setUid(DiskApplication.getInstance().getAccount().getUserId());
            reciveAlbum.setName(ResourceUtil.getString(R.string.file_recent_receive_files) + reciveSongList.getItems().size() + ")");
            reciveAlbum.setMusicList(reciveSongList.getItems());
            reciveAlbum.setTotal(reciveSongList.getItems().size());
        }
        return reciveAlbum;
    }

    /**
     * Invalid JSON, missing keys and a false state all return an empty string, so a non-empty
     * result means the server reported a topic.
     */
    private String parseTopicId(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getBoolean("state")) {
                JSONObject data = jsonObject.getJSONObject("data");
                return data.getString("topic_id");
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses a reply shaped as state plus data.list. Each entry needs topic_id, topic_name, an int
     * music_count, pic and user_id. One missing field throws JSONException and turns the whole
     * list into an unfinished result with the data-issue text, and its items are never set.
     */
    private ListResult<MusicAlbum> buildAlbumList(String json) {
        ListResult<MusicAlbum> albumList = new ListResult<>();
        if (json == null || "".equals(json)) {
            albumList.setFinished(false);
            albumList.setCursor(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("state")) {
                    albumList.setFinished(true);
                    ArrayList<MusicAlbum> albums = new ArrayList<>();
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jobj = list.getJSONObject(i);
                        MusicAlbum album = new MusicAlbum();
                        album.setId(jobj.getString("topic_id"));
                        album.setName(jobj.getString("topic_name"));
                        // fond_time defaults to "0" and topic_sort to null, so these two fields
                        // may be missing without failing the list.
                        album.setFondTime(jobj.optString("fond_time", "0"));
                        album.setTotal(jobj.getInt("music_count"));
                        album.setCoverImageUrl(jobj.getString("pic"));
                        album.setUid(jobj.getString("user_id"));
                        album.setTopicSort(jobj.optString("topic_sort", null));
                        albums.add(album);
                    }
                    albumList.setItems(albums);
                } else {
                    albumList.setFinished(false);
                    albumList.setCursor(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                albumList.setFinished(false);
                albumList.setCursor(ResourceUtil.getString(R.string.common_data_issue));
                logError("buildAlbumList: error:", e);
            }
        }
        return albumList;
    }

    /**
     * 相册 分类 处理
     */
    private ListResult<MusicAlbum> buildAlbumListWithCategory(String json) {
        // Parses state plus a doubly nested data.data holding two optional arrays. "category"
        // entries are added first, then "list" entries, which also require topic_type and
        // topic_alias_name. Either array may be absent without error.
        ListResult<MusicAlbum> albumList = new ListResult<>();
        if (json == null || "".equals(json)) {
            albumList.setFinished(false);
            albumList.setCursor(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("state")) {
                    albumList.setFinished(true);
                    // 所有专辑
                    ArrayList<MusicAlbum> albums = new ArrayList<>();
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject data1 = data.getJSONObject("data");
                    JSONArray allAblumList = data1.optJSONArray("list");
                    JSONArray list = data1.optJSONArray("category");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jobj = list.getJSONObject(i);
                            MusicAlbum album = new MusicAlbum();
                            album.setId(jobj.getString("topic_id"));
                            album.setName(jobj.getString("topic_name"));
                            album.setFondTime(jobj.optString("fond_time", "0"));
                            album.setTotal(jobj.getInt("music_count"));
                            album.setCoverImageUrl(jobj.getString("pic"));
                            // optString without a default gives "" for a missing topic_sort,
                            // unlike buildAlbumList, where a missing value stays null.
                            String topicSort = jobj.optString("topic_sort");
                            album.setTopicSort(topicSort);
                            // Each entry with a known sort overwrites the message. It ends up
                            // holding the topic id of the last such entry, and "list" entries take
                            // precedence over "category" ones.
                            if (MusicAlbum.isKnownSort(topicSort))
                                albumList.setMessage(jobj.getString("topic_id"));
                            album.setUid(jobj.getString("user_id"));
                            albums.add(album);
                        }
                    }
                    if (allAblumList != null) {
                        for (int i = 0; i < allAblumList.length(); i++) {
                            JSONObject jobj = allAblumList.getJSONObject(i);
                            MusicAlbum album = new MusicAlbum();
                            album.setId(jobj.getString("topic_id"));
                            album.setName(jobj.getString("topic_name"));
                            album.setFondTime(jobj.optString("fond_time", "0"));
                            album.setTotal(jobj.getInt("music_count"));
                            album.setCoverImageUrl(jobj.getString("pic"));
                            String topicSort = jobj.optString("topic_sort");
                            album.setTopicSort(topicSort);
                            if (MusicAlbum.isKnownSort(topicSort))
                                albumList.setMessage(jobj.getString("topic_id"));
                            album.setType(jobj.getString("topic_type"));
                            album.setAlias(jobj.getString("topic_alias_name"));
                            album.setUid(jobj.getString("user_id"));
                            albums.add(album);
                        }
                    }
                    albumList.setItems(albums);
                } else {
                    albumList.setFinished(false);
                    albumList.setCursor(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                albumList.setFinished(false);
                albumList.setCursor(ResourceUtil.getString(R.string.common_data_issue));
                logError("buildAlbumList: error:", e);
            }
        }
        return albumList;
    }

    /**
     * Parses state plus data.data into songs. Every entry needs id, file_id, file_name, pick_code,
     * topic_id and url, or the whole list becomes unfinished with the data-issue text.
     */
    private ListResult<Song> parseMusicList(String json) {
        ListResult<Song> musicList = new ListResult<>();
        if (json == null || "".equals(json)) {
            musicList.setFinished(false);
            musicList.setCursor(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("state")) {
                    musicList.setFinished(true);
                    ArrayList<Song> songs = new ArrayList<>();
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Songs sit under data.data as an array, a different shape from the data.list
                    // used by buildAlbumList.
                    JSONArray list = data.getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        Song song = new Song();
                        JSONObject jobj = list.getJSONObject(i);
                        song.setSongId(jobj.getString("id"));
                        // Keys are stored as mapped: file_id into the title, pick_code into
                        // quality, url into lyricsUrl and album_pic into sourceTag;
                        // getMusicDetailPlay reads the pick code back from quality.
                        song.setTitle(jobj.getString("file_id"));
                        song.setFileName(jobj.getString("file_name"));
                        song.setQuality(jobj.getString("pick_code"));
                        song.setAlbum(jobj.getString("topic_id"));
                        // "fond" is optional. Any value other than "0" marks the song selected,
                        // and its absence leaves the Song's default.
                        if (jobj.has("fond")) {
                            song.setSelected(!"0".equals(jobj.getString("fond")));
                        }
                        song.setLyricsUrl(jobj.getString("url"));
                        if (jobj.has("album_pic")) {
                            String albumUrl = jobj.getString("album_pic");
                            song.setSourceTag(albumUrl);
                        }
                        songs.add(song);
                    }
                    musicList.setItems(songs);
                } else {
                    musicList.setFinished(false);
                    musicList.setCursor(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                musicList.setFinished(false);
                musicList.setCursor(ResourceUtil.getString(R.string.common_data_issue));
                logError("buildAlbumMusicList: error:", e);
            }
        }
        return musicList;
    }

    /**
     * Builds {Boolean success, String message}. On a true state the message is the marked or
     * unmarked tip, chosen by isFavorite; otherwise it is the server's error text.
     */
    private Object[] parseFavoriteResult(String json, boolean isFavorite) {
        Object[] obj = new Object[2];
        String message;
        if (json == null || "".equals(json)) {
            obj[0] = false;
            message = ResourceUtil.getString(R.string.common_network_connect_issue_need_check);
            obj[1] = message;
            return obj;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getBoolean("state")) {
                obj[0] = true;
                if (isFavorite) {
                    message = DiskApplication.getInstance().getString(R.string.tip_marked_success);
                } else {
                    message = DiskApplication.getInstance().getString(R.string.tip_unmarked_success);
                }
            } else {
                obj[0] = false;
                message = jsonObject.optString("error");
            }
            obj[1] = message;
        } catch (JSONException e) {
            // On a parse error only the message slot is set; slot 0 stays null.
            obj[1] = ResourceUtil.getString(R.string.common_data_parse_issue);
        }
        return obj;
    }

    /**
     * Expects state, a "fond_music" object and a "fond_topic" object holding topic_count and
     * fond_topic_list. The favorite-songs album comes first, followed by one album per list entry,
     * each built by the MusicAlbum(JSONObject) constructor.
     */
    private ListResult<MusicAlbum> buildFondAlbumList(String json) {
        ListResult<MusicAlbum> albumList = new ListResult<>();
        if (json == null || "".equals(json)) {
            albumList.setFinished(false);
            albumList.setCursor(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("state")) {
                    albumList.setFinished(true);
                    ArrayList<MusicAlbum> albums = new ArrayList<>();
                    JSONObject jobj = jsonObject.optJSONObject("fond_music");
                    MusicAlbum fondAlbum = new MusicAlbum(jobj);
                    albums.add(fondAlbum);
                    JSONObject fondTopic = jsonObject.optJSONObject("fond_topic");
                    // getInt throws JSONException when topic_count is missing or not a number,
                    // which sends the whole reply to the data-issue branch.
                    fondTopic.getInt("topic_count");
                    JSONArray fondTopicList = fondTopic.getJSONArray("fond_topic_list");
                    MusicAlbum album;
                    for (int j = 0; j < fondTopicList.length(); j++) {
                        jobj = fondTopicList.getJSONObject(j);
                        album = new MusicAlbum(jobj);
                        albums.add(album);
                    }
                    albumList.setItems(albums);
                } else {
                    albumList.setFinished(false);
                    albumList.setCursor(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                albumList.setFinished(false);
                albumList.setCursor(ResourceUtil.getString(R.string.common_data_issue));
                logError("buildFondAlbumList: error:", e);
            }
        }
        return albumList;
    }

    /**
     * The web counterpart of fillMusicDetailPro: the lyric and album_pic live under "data". A
     * false state returns early with the server error or a fixed fallback text.
     */
    private void fillWebMusicDetail(String json, SongInfo songInfo) throws JSONException {
        String error;
        if (json == null || "".equals(json)) {
            songInfo.setState(false);
            error = ResourceUtil.getString(R.string.common_network_connect_issue_need_check);
            songInfo.setError(error);
            return;
        }
        JSONObject jsonObject = new JSONObject(json);
        songInfo.setState(jsonObject.optBoolean("state"));
        boolean ok = jsonObject.optBoolean("state");
        if (!ok) {
            error = jsonObject.optString("error", "请求失败");
            songInfo.setError(error);
            return;
        }
        JSONObject data = jsonObject.optJSONObject("data");
        // A successful reply without a data object still counts as a success, with no lyrics and
        // no picture URL set.
        if (data == null) {
            songInfo.setState(true);
            return;
        }
        if (data.has("lyric")) {
            JSONObject jobj = data.optJSONObject("lyric");
            if (jobj != null) {
                songInfo.setSinger(jobj.optString("lyric_id"));
                songInfo.setAlbum(jobj.optString("uniq_id"));
                songInfo.setLyricText(jobj.optString("artist"));
                songInfo.setLyricUrl(jobj.optString("title"));
                songInfo.setLyricId(jobj.optString("album"));
                String lyricStr = jobj.optString("lyric");
                if (!TextUtils.isEmpty(lyricStr)) {
                    try {
                        LrcParser lrcParser = new LrcParser();
                        songInfo.setLyrics(lrcParser.parseText(lyricStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String url;
        if (data.has("album_pic")) {
            url = data.optString("album_pic");
            songInfo.setUrl(url);
        } else {
            songInfo.setUrl(null);
        }
    }

    /**
     * HttpClient.executeForString rethrows a network failure's IOException without declaring it;
     * this declares it, so the callers here catch it as a network error.
     */
    private static String executeForString(HttpClient.RequestBuilder request) throws IOException {
        return HttpClient.executeForString(request);
    }

    /**
     * Errors and verbose messages both go to DebugLog2 under the "music" tag, so one filter shows
     * this client's whole trace.
     */
    private void logError(String message, Exception e) {
        DebugLog2.error("music", message, e);
    }

    private void logInfo(String message) {
        DebugLog2.verbose("music", message);
    }
}
