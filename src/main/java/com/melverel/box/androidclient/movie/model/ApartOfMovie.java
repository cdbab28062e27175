/*
 * Holds one video file's id, name, pick code, size and SHA-1, filled from JSON, from a remote file
 * or from a pushed video. hashCode uses the same field that equals compares, so hash-based sets
 * and maps keep a single entry per pick code.
 */
package com.melverel.box.androidclient.movie.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.push.PushModel;
import com.melverel.box.base.json.IFastJson;

import java.io.Serializable;

/**
 * One playable video file of a media list. Entries are told apart by pick code: equals also
 * matches the bare pick code string, which is how the requests look items up.
 */
public class ApartOfMovie implements Serializable, IFastJson {

    /**
     * alternateNames lets fastjson fill each field from any of the listed keys, so answers that
     * use either the long or the short keys parse alike.
     */
    @JSONField(alternateNames = {"file_id", "fid"})
    public String fileId;
    @JSONField(alternateNames = {"file_name", "n", "title"})
    public String fileName;
    @JSONField(alternateNames = {"pick_code", "pc"})
    public String pickCode;
    @JSONField(alternateNames = {"file_size", "s"})
    public long fileSize;
    @JSONField(alternateNames = {"sha1", "sha"})
    public String sha1;

    public ApartOfMovie() {
    }

    /**
     * Overwrites all five fields and returns this, so a new instance can be built and filled in
     * one expression.
     */
    public ApartOfMovie fromRemoteFile(RemoteFile file) {
        fileId = file.getFileId();
        fileName = file.getFileName();
        pickCode = file.getPickCode();
        fileSize = file.getFileSize();
        sha1 = file.sha1;
        return this;
    }

    /**
     * A pushed video carries its pick code and a title (or a name when there is no title).
     */
    public ApartOfMovie fromVideoMode(PushModel m) {
        // Sets only the pick code and the name; id, size and SHA-1 keep whatever they held before.
        pickCode = m.pickcode;
        fileName = TextUtils.isEmpty(m.title) ? m.name : m.title;
        return this;
    }

    public String getId() {
        return fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTitle() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPickCode() {
        return pickCode;
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSha1() {
        return sha1;
    }

    public void setFileSha1(String sha1) {
        this.sha1 = sha1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A null pick code matches a null string, and two entries without pick codes count as
        // equal.
        if (o instanceof String) {
            return TextUtils.equals(pickCode, (String) o);
        }
        return o instanceof ApartOfMovie && TextUtils.equals(pickCode, ((ApartOfMovie) o).pickCode);
    }

    @Override
    public int hashCode() {
        // Equal entries hash alike, and a null pick code hashes to 0.
        return pickCode == null ? 0 : pickCode.hashCode();
    }
}
