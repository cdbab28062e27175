/*
 * Holds optional playback settings in public fields, set through chainable setters, and copies the
 * ones that are present into an Intent's extras with applyTo.
 */
package disk.action;

import android.content.Intent;
import android.text.TextUtils;

public class PlayIntentExtras {

    public String cid;
    public String name;
    public String filterType;
    public boolean useDiskFileList;

    public String  apiUrl;
    public String fileLabel;

    public String shareId;
    public boolean shareMode;

    public String tag;

    /**
     * A string is written only when it is non-empty and a flag only when it is true, so unset
     * values leave their keys absent rather than overwriting them. A cid also adds to_aid with the
     * value "1".
     */
    public void applyTo(Intent intent) {
        if(!TextUtils.isEmpty(cid)) {
            intent.putExtra("to_aid", "1");
            intent.putExtra("to_cid", cid);
        }
        if(!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
        }
        if(!TextUtils.isEmpty(filterType)) {
            intent.putExtra("filter_type", filterType);
        }
        if(useDiskFileList) {
            intent.putExtra("use_diskfile_list", true);
        }

        if(!TextUtils.isEmpty(apiUrl)) {
            intent.putExtra("api_url", apiUrl);
        }
        if(!TextUtils.isEmpty(fileLabel)) {
            intent.putExtra("file_label", fileLabel);
        }
        if(!TextUtils.isEmpty(shareId)) {
            intent.putExtra("share_id", shareId);
        }
        if(shareMode) {
            intent.putExtra("is_share_mode", true);
        }
    }

    /**
     * Each setter returns this, so calls can be chained before applyTo.
     */
    public PlayIntentExtras setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public PlayIntentExtras setFilterType(String filterType) {
        this.filterType = filterType;
        return this;
    }

    public PlayIntentExtras setName(String name) {
        this.name = name;
        return this;
    }

    public PlayIntentExtras setUseDiskFileList(boolean useDiskFileList) {
        this.useDiskFileList = useDiskFileList;
        return this;
    }

    public PlayIntentExtras setFileLabel(String fileLabel) {
        this.fileLabel = fileLabel;
        return this;
    }


}
