/*
 * Holds the share fields of an entry on top of RemoteFile, each set through a plain setter and
 * returned as stored, except the share state, which is kept as text and parsed to an int on read.
 */
package com.melverel.box.androidclient.obtazo.model;

import com.melverel.box.androidclient.disk.model.RemoteFile;

/**
 * Represents a share entry. Its fileId, shareId and ownerId decide how ObtaZoFragment opens
 * it.
 */
public class ObtaZoFile extends RemoteFile {

    private String fileId;
    /**
     * Returns the fileId field, which ObtaZoFragment uses as the playback cid and as the share
     * file id extra.
     */
    public String getFileId2() {
        return fileId;
    }
    private String shareDesc;
    public String getShareDesc() {
        return shareDesc;
    }

    private String shareId;
    public String getShareId() {
        return shareId;
    }
    private String ownerId;
    public String getOwnerId() {
        return ownerId;
    }

    private String pickCode;
    @Override
    public String getPickCode() {
        return pickCode;
    }
    // 解析共享状态，无法解析时返回 0
    @Override
    public int getShareState() {
        // Example: "2" parses to 2, while null or "x" throws NumberFormatException and yields 0.
        try {
            return Integer.parseInt(shareState);
        } catch (Exception e) {
            return 0;
        }
    }
    private String shareState;
    private long shareTime;

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public void setFileId2(String fileId2) {
        this.fileId = fileId2;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    @Override
    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    /**
     * Stores the raw text that getShareState parses; nothing is checked until it is read.
     */
    public void setShareStateCode(String shareStateCode) {
        this.shareState = shareStateCode;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
