/*
 * Holds one playback-history entry that fastjson fills from the server's keys, and extends
 * RemoteFile so it can be shown as a file. It turns stored progress into display values: a
 * watch-info line, a 0..10000 progress value, a lazily cached position string and a relative
 * last-watched time. Two entries are equal when both id and pickCode match.
 */
package com.melverel.box.video.nearlyrecord;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import app.util2.TimeUtils;

public class NearlyRecord extends RemoteFile {

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "current_time")
    public long currentTime;

    @JSONField(name = "play_long")
    public float playLong;

    @JSONField(name = "played_end")
    public boolean played_end;

    @JSONField(name = "last_time")
    public long lastTime;

    @JSONField(name = "vdi")
    public int vdi;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "create_time")
    public long createTime;

    @JSONField(name = "update_time")
    public long update_time;

    /**
     * Cache for getTimeStr; it starts empty, so the first call formats currentTime.
     */
    private String timeStr = "";

    /**
     * Shows the finished text when played_end is set or lastTime is still 0, even if currentTime
     * is non-zero; otherwise it fills the resume-time text with getTimeStr.
     */
    public String getWatchInfo() {
        if (played_end || lastTime == 0) {
            return DiskApplication.getInstance().getString(R.string.video_watch_info_finish);
        } else {
            return DiskApplication.getInstance().getString(R.string.video_watch_info_time, getTimeStr());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NearlyRecord)) {
            return false;
        }
        // Both id and the inherited pickCode must match, so two records of the same file with
        // different ids are unequal.
        return this.id.equals(((NearlyRecord) o).id) && this.pickCode.equals(((NearlyRecord) o).pickCode);
    }

    /**
     * Watched progress scaled to 0..10000, or -1 when finished or not started.
     */
    public int getProgress() {
        if (played_end || currentTime == 0) {
            return -1;
        }
        if (playLong == 0) {
            return 0;
        }
        // Float division, so 30 of 120 gives 2500. A zero playLong gives 0 above.
        return (int) (currentTime * 10000 / playLong);
    }

    @Override
    public String getTimeStr() {
        if (TextUtils.isEmpty(timeStr)) {
            // currentTime is cast to int before formatting, and the string stays cached, so later
            // changes to currentTime are not shown while the cache is non-empty.
            timeStr = TimeUtils.formatDurationLocalized((int) currentTime);
        }
        return timeStr;
    }

    public String getLastTimeStr() {
        return TimeUtils.formatRelativeTime(lastTime);
    }

    public String getId2() {
        return id;
    }

    @Override
    public String getIco() {
        return ico;
    }

    @Override
    public int getMaxDefinition() {
        // The server's vdi value is reported as the maximum definition.
        return vdi;
    }

    public boolean isPlayedEnd() {
        return played_end;
    }

    public void setPlayedEnd(boolean played_end) {
        this.played_end = played_end;
    }
}
