/*
 * Describes one offline download task that fastjson fills from JSON, where each public field is
 * mapped to its JSON key by @JSONField. Two display strings are also derived from the raw values.
 * setMove turns the move code, together with the current status and percentDone, into a localized
 * message, and setSize turns the byte count into readable text. Both strings live in private
 * fields and stay null until their setter runs. Localized text comes from the application-wide
 * DiskApplication instance, so that instance must exist before either setter is called. The
 * isChecked flag holds only UI selection state.
 */
package com.melverel.box.androidclient.recent.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.IFastJson;

import app.util2.FileUtils;

public class OfflineTask implements IFastJson {

    @JSONField(name = "add_time")
    public long addTime;

    @JSONField(name = "del_path")
    public String delPath;

    @JSONField(name = "file_id")
    public String fileId;

    @JSONField(name = "info_hash")
    public String infoHash;

    @JSONField(name = "last_update")
    public long lastUpdate;

    @JSONField(name = "left_time")
    public long leftTime;

    @JSONField(name = "move")
    public int move;

    @JSONField(name = "move_count")
    public int moveCount;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "peers")
    public int peers;

    @JSONField(name = "percentDone")
    public int percentDone;

    @JSONField(name = "rateDownload")
    public int rateDownload;

    @JSONField(name = "size")
    public long size;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "url")
    public String url;

    /**
     * Only setMove fills this field; assigning the public move field directly leaves it stale.
     */
    private String moveMsg;

    /**
     * Only setSize fills this field, from the value it is given.
     */
    private String sizeStr;

    private boolean isChecked;

    private int statusIconResId;

    /**
     * The branches are chosen by move first and then by status. The values status and percentDone
     * are read at call time, so call setStatus and setPercentDone before setMove or the message
     * reflects old values. For example, move 0 with status 1 and percentDone 42 gives "42%". Move
     * 2 with a status other than -1 formats offline_status_7 with percentDone. Any move outside
     * -1..2 falls to offline_status_9.
     */
    private void setMoveMsg(int move) {
        switch (move) {
            case -1:
                moveMsg = getString(R.string.offline_status_8);
                break;
            case 0:
                if (status == 0) {
                    moveMsg = getString(R.string.offline_status_1);
                } else if (status == 1) {
                    moveMsg = percentDone + "%";
                } else if (status == 2) {
                    moveMsg = getString(R.string.offline_status_2);
                } else if (status == -1) {
                    moveMsg = getString(R.string.offline_status_3);
                } else {
                    moveMsg = getString(R.string.offline_status_4);
                }
                break;
            case 1:
                moveMsg = getString(R.string.offline_status_5);
                break;
            case 2:
                if (status == -1) {
                    moveMsg = getString(R.string.offline_status_6);
                } else {
                    moveMsg = getString(R.string.offline_status_7, percentDone);
                }
                break;
            default:
                moveMsg = getString(R.string.offline_status_9);
                break;
        }
    }

    /**
     * Stores the code and rebuilds moveMsg straight away, which keeps the two in step.
     */
    public void setMove(int move) {
        this.move = move;
        setMoveMsg(move);
    }

    /**
     * Stores the raw byte count and caches its formatted text for getSizeStr.
     */
    public void setSize(long size) {
        this.size = size;
        sizeStr = FileUtils.formatFileSize(size);
    }

    /**
     * Resolves through the application context, so it works without an Activity; args are passed
     * on as format arguments.
     */
    private String getString(int resId, Object... args) {
        return DiskApplication.getInstance().getString(resId, args);
    }

    public long getAddTime() {
        return addTime;
    }

    public String getDelPath() {
        return delPath;
    }

    public String getFileId() {
        return fileId;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public int getMove() {
        return move;
    }

    public int getMoveCount() {
        return moveCount;
    }

    public String getMoveMsg() {
        return moveMsg;
    }

    public String getName() {
        return name;
    }

    public int getPeers() {
        return peers;
    }

    public int getPercentDone() {
        return percentDone;
    }

    public int getRateDownload() {
        return rateDownload;
    }

    public long getSize() {
        return size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusIcon() {
        return statusIconResId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setDelPath(String delPath) {
        this.delPath = delPath;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setInfoHash(String infoHash) {
        this.infoHash = infoHash;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeers(int peers) {
        this.peers = peers;
    }

    public void setPercentDone(int percentDone) {
        this.percentDone = percentDone;
    }

    public void setRateDownload(int rateDownload) {
        this.rateDownload = rateDownload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Flips the UI selection flag; repeated calls alternate true and false.
     */
    public void toggleChecked() {
        isChecked = !isChecked;
    }
}
