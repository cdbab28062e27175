package com.melverel.box.video.play;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melverel.box.androidclient.R;

import app.util2.ToastUtil;

/**
 * Plays a movie episode of the movie library: hands its address to the TV's video player, with
 * the title, episode and where to start.
 */
public class VideoPlayer {
    private final Activity activity;

    public VideoPlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param duration length in milliseconds
     */
    public void play(String title, String url, String episodeName, int duration, String episodeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, episodeName == null ? title : title + " " + episodeName);
        intent.putExtra("duration", duration);
        intent.putExtra("episode_id", episodeId);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, activity.getString(R.string.movie_no_player));
        }
    }
}
