/*
 * Passes song details from downloads to playback: addTask writes them onto the player's current
 * song and then has the playback listener show them, while setActive forwards a redraw request to
 * that same listener.
 */
package app.download;

import app.files.FileService;
import app.music2.MusicPlayerController;
import app.ui.BaseController;
import listener.PlaybackListener;
import music.SongInfo;

public class DownloadController<T> extends BaseController {
    private FileService callback;
    private PlaybackListener controller;

    public DownloadController(PlaybackListener controller) {
        this.controller = controller;
    }

    public void addTask(SongInfo songInfo) {
        MusicPlayerController.getInstance().getCurrentSong().setDetails(songInfo);
        controller.showSongInfo(songInfo);
    }

    public void setCallback(FileService callback) {
        this.callback = callback;
    }

    /**
     * Redraws the current song; true also re-reads its position.
     */
    public void setActive(boolean active) {
        controller.refreshSong(active);
    }
}
