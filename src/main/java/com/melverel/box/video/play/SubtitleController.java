/*
 * Keeps a subtitle TextView in step with playback: it fetches the subtitle list for a video,
 * auto-loads the preferred track, then shows whichever line covers the current position. loadMovie
 * starts the chain. Results and failures arrive as messages on the handler, which stores the list
 * and requests the track. Once lines arrive, the handler starts a self-rescheduling loop in which
 * scheduleLine shows or clears the text and posts MSG_SHOW_LINE for the next change. Offset,
 * playback rate and the enabled flag are read on every pass, and the per-video offset is persisted
 * in UserSettings.
 */
package com.melverel.box.video.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melverel.box.androidclient.movie.model.MovieSrtItem;
import com.melverel.box.androidclient.movie.model.MovieSrtOneLine;

import app.settings.UserSettings;

import movie.subtitle.MovieSubtitleBusiness;
import movie.subtitle.SubtitleListResponse;
import movie.subtitle.SubtitleTrack;

import playback.VideoItem;

import callback.ResultCallback;

/**
 * 字幕控制器。
 */
public class SubtitleController {
    private final Context context;
    private Handler handler;
    private TextView textView;
    private SubtitleCallback callback;

    /**
     * Message code for the display loop; each delivery re-reads the player position and schedules
     * the next pass.
     */
    private final int MSG_SHOW_LINE = 0x7fff0001;
    private final int retryLimit = 4;

    private SubtitleListResponse srtList;
    private SubtitleTrack srtLines;

    private boolean enabled = true;
    /**
     * Milliseconds added to the player position before a line is looked up; at position 10000 an
     * offset of 500 looks up 10500, so subtitles appear 500 ms earlier.
     */
    private int offset = 0;

    private MovieSubtitleBusiness loader = new MovieSubtitleBusiness();

    /**
     * 当前文本字幕内容。
     */
    private MovieSrtOneLine currentLine = new MovieSrtOneLine(-1, -1, "");

    private ResultCallback callbackHandler;
    private VideoItem movie;
    /**
     * Shared by list and track failures and reset only in loadMovie; with a limit of 4 the first
     * four failures take it to 3, 2, 1, 0 and are each retried, and the fifth reports
     * onLoadFailed.
     */
    private int retryCount = retryLimit;

    private float playbackRate = 1.0f;

    public SubtitleController(Context context, TextView textView, SubtitleCallback callback) {
        this.context = context;
        this.textView = textView;
        this.callback = callback;
        this.textView.setText("");
        this.textView.setVisibility(View.VISIBLE);
        // The handler already exists here because the instance initializer block runs before the
        // constructor body; the no-argument Handler binds to the constructing thread's Looper, so
        // construct this on a thread that has one.
        callbackHandler = new ResultCallback(handler);
    }

    /**
     * 安排一次播放字幕
     */
    private void scheduleLine(int progress) {
        if (!enabled) {
            return;
        }
        if (!hasLines()) {
            //没有找到字幕代码直接返回
            return;
        }
        // For example, a line spanning 10000 to 12000 found at 10500 is shown, and the next check
        // comes 12000 - 10500 + 1 = 1501 ms later, just past its end.
        progress = progress + offset;
        long duration = 0;
        // On a miss, the startPos that seek left in currentLine decides between polling and
        // waiting for the next line to start.
        if (!srtLines.seek(progress, currentLine)) {
            textView.setText("");
            //没有找到落在progress处的字幕
            if (currentLine.startPos < 0) {
                //没找到下一条字幕, 稍后再查找一次
                progress += 1000;
                // With no line ahead, poll again every second.
                duration = 1000;
            } else {
                //找到了下一条字幕, 则在到达该字幕的startPos时, 需要刷新一次并且显示该条字幕
                duration = currentLine.startPos - progress;
            }
        } else {
            textView.setText(Html.fromHtml(currentLine.text));
            duration = currentLine.endPos - progress + 1;
        }

        //使用倍速播放需要等待相应的时间,才能显示字幕
        if (playbackRate > 0 && playbackRate != 1.0f) {
            // Delays are measured in media time, so they shrink at faster rates: 1501 ms at rate
            // 2.0 becomes 750 ms.
            duration = (long) (duration / playbackRate);
        }

        // Removing first keeps only one pending refresh, since onProgress, setOffset, the handler
        // and the other schedulers can all post.
        handler.removeMessages(MSG_SHOW_LINE);
        handler.sendEmptyMessageDelayed(MSG_SHOW_LINE, duration);
    }

    public void clearSubtitle() {
        textView.setText("");
        handler.removeMessages(MSG_SHOW_LINE);
    }

    public void loadMovie(VideoItem movie) {
        this.movie = movie;
        this.srtList = null;
        this.srtLines = null;
        enabled = true;
        textView.setText("");
        retryCount = retryLimit;
        // Starts the chain; nulling srtList and srtLines first keeps hasLines false, so no line
        // from the previous video is shown meanwhile.
        loader.fetchSrtData(this.movie.getPickCode(), null, callbackHandler);

        // Restores the offset saved by setOffset for this video, or 0 if none was saved.
        offset = UserSettings.getInstance().getInt("srt_" + this.movie.getPickCode(), 0);
    }

    /**
     * 设置字幕时间轴偏移量。
     */
    public void setOffset(int offset, boolean reschedule) {
        this.offset = offset;

        if (reschedule) {
            if (movie != null) {
                scheduleLine(callback.getPosition(movie));
                // Saved only when rescheduling with a movie loaded, so setOffset(x, false) is not
                // persisted.
                UserSettings.getInstance().putInt("srt_" + movie.getPickCode(), offset);
            }
        }
    }

    /**
     * 设置当前的播放速率。
     */
    public void setPlaybackRate(float playbackRate) {
        if (playbackRate > 0) {
            this.playbackRate = playbackRate;
            if (movie != null && enabled && hasLines()) {
                handler.removeMessages(MSG_SHOW_LINE);
                // The short delay lets the loop recompute the current wait with the new rate.
                handler.sendEmptyMessageDelayed(MSG_SHOW_LINE, 10);
            }
        }
    }

    public void selectSrtById(String sid) {
        // Call only after the list has loaded; every matching item becomes the auto-load choice
        // and has its track fetched.
        for (MovieSrtItem movieSrt : srtList.getItems()) {
            if (sid.equals(movieSrt.getSrt_sid())) {
                srtList.setAutoLoad(movieSrt);
                loadSrt(movieSrt);
            }
        }
    }

    public void setEnabled(boolean e) {
        this.enabled = e;
        // Without a list nothing is displayed, so only the flag is stored and the visibility is
        // left unchanged.
        if (!hasSrtList()) {
            return;
        }
        handler.removeMessages(MSG_SHOW_LINE);
        if (this.enabled) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_LINE, 10);
        }
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        textView.setVisibility(this.enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshLine() {
        int progress = callback.getPosition(movie);
        scheduleLine(progress);
    }

    private void loadSrt(MovieSrtItem item) {
        loader.fetchSrtInLanguage(item.getSrt_sid(), item.getSrt_url(), item.getSrt_type(), callbackHandler);
    }

    public SubtitleListResponse getSrtList() {
        return srtList;
    }

    public SubtitleTrack getSrtLines() {
        return srtLines;
    }

    public int getOffset() {
        return offset;
    }

    public boolean hasSrtList() {
        // An empty list counts as no list.
        return srtList != null && srtList.getCount() > 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasLines() {
        return srtLines != null;
    }

    public void cancelScheduled() {
        handler.removeMessages(MSG_SHOW_LINE);
    }

    public void onProgress(int progress) {
        scheduleLine(progress);
    }

    public interface SubtitleCallback {
        int getPosition(Object playable);

        void onSrtLoaded(Object param, String title);

        void onLinesLoaded(Object param);

        void onLoadFailed(Object param, String reason);
    }

    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LINE:
                        // Re-entering scheduleLine here is what keeps the display loop running.
                        scheduleLine(callback.getPosition(movie));
                        break;
                    case 30000136:
                        //字幕列表加载失败, 重试加载, 次数用完则提示
                        if (--retryCount >= 0) {
                            loader.fetchSrtData(movie.getPickCode(), null, callbackHandler);
                        } else {
                            callback.onLoadFailed(movie, (String) msg.obj);
                        }
                        break;
                    case 30000137:
                        //字幕内容加载失败, 重试加载, 次数用完则提示
                        if (--retryCount >= 0) {
                            // Only the auto-load track is retried; if none is set, the retry is
                            // used up without a request.
                            if (srtList.getAutoLoad() != null) {
                                loadSrt(srtList.getAutoLoad());
                            }
                        } else {
                            callback.onLoadFailed(movie, (String) msg.obj);
                        }
                        break;
                    case 30000008:
                        //字幕列表已加载
                        srtList = (SubtitleListResponse) msg.obj;
                        // With no auto-load choice nothing is fetched, and lines stay absent until
                        // selectSrtById picks a track.
                        if (srtList.getAutoLoad() != null) {
                            callback.onSrtLoaded(movie, srtList.getAutoLoad().getSrt_languate());
                            loadSrt(srtList.getAutoLoad());
                        }
                        break;
                    case 30000009:
                        //字幕内容已加载
                        srtLines = (SubtitleTrack) msg.obj;
                        // Shows the line at the current position at once and starts the timed
                        // loop.
                        refreshLine();
                        callback.onLinesLoaded(movie);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
