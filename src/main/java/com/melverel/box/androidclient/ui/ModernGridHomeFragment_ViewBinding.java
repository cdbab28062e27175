/*
 * Binds eleven card views from the fragment's root view onto the fragment's fields, and unbind
 * sets all of them back to null. Each field is paired with a layout ID and a description string
 * used in error messages.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class ModernGridHomeFragment_ViewBinding implements Unbinder {
    private ModernGridHomeFragment target;

    /**
     * findRequiredView throws if an ID is missing from source, so the layout must contain all
     * eleven cards.
     */
    public ModernGridHomeFragment_ViewBinding(ModernGridHomeFragment target, View source) {
        this.target = target;
        target.cardAllFiles = Utils.findRequiredView(source, R.id.card_all_files, "field 'cardAllFiles'");
        target.cardAudio = Utils.findRequiredView(source, R.id.card_audio, "field 'cardAudio'");
        target.cardVideo = Utils.findRequiredView(source, R.id.card_video, "field 'cardVideo'");
        target.cardCloudDownload = Utils.findRequiredView(source, R.id.card_cloud_download, "field 'cardCloudDownload'");
        target.cardRecentUpload = Utils.findRequiredView(source, R.id.card_recent_upload, "field 'cardRecentUpload'");
        target.cardRecentReceive = Utils.findRequiredView(source, R.id.card_recent_receive, "field 'cardRecentReceive'");
        target.cardRecentOps = Utils.findRequiredView(source, R.id.card_recent_ops, "field 'cardRecentOps'");
        target.cardStarred = Utils.findRequiredView(source, R.id.card_starred, "field 'cardStarred'");
        target.cardFileTags = Utils.findRequiredView(source, R.id.card_file_tags, "field 'cardFileTags'");
        // This field is bound to the card_family_share ID, not an ID matching its own name.
        target.cardObtaZo = Utils.findRequiredView(source, R.id.card_family_share, "field 'cardObtaZo'");
        target.cardRecycleBin = Utils.findRequiredView(source, R.id.card_recycle_bin, "field 'cardRecycleBin'");
    }

    @Override
    public void unbind() {
        ModernGridHomeFragment target = this.target;
        // target is cleared before the fields, so a second unbind call throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardAllFiles = null;
        target.cardAudio = null;
        target.cardVideo = null;
        target.cardCloudDownload = null;
        target.cardRecentUpload = null;
        target.cardRecentReceive = null;
        target.cardRecentOps = null;
        target.cardStarred = null;
        target.cardFileTags = null;
        target.cardObtaZo = null;
        target.cardRecycleBin = null;
    }
}
