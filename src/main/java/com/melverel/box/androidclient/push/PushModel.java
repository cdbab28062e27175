/*
 * Holds one push notice parsed with fastjson, where a parse failure becomes an empty model
 * carrying the exception instead of an error. isValid decides whether the notice is shown, and
 * getMessage builds its localized text from the from and typeid fields.
 */
package com.melverel.box.androidclient.push;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;

import java.io.Serializable;

public class PushModel extends BaseJson implements Serializable {
    public static final int FROM_APP = 100;
    public static final int FROM_SYSTEM = 101;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_FOLDER = 4;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_WEB = 0;
    @JSONField(name = "episode_id")
    public String episode_id;
    @JSONField(name = "folder_id")
    public String folderId;
    @JSONField(name = "from")
    public int from;
    @JSONField(name = "mid")
    public String mid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "pickcode")
    public String pickcode;
    @JSONField(name = "poster")
    public String poster;
    @JSONField(name = "ptime")
    public int ptime = -1;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "typeid")
    public int typeid = -1;
    @JSONField(name = "url")
    public String url;

    public static PushModel fromJson(String json) {
        PushModel pushModel;
        try {
            pushModel = JsonHelper.parseBaseJsonWithData(json, PushModel.class, "typeid");
        } catch (Exception e) {
            // typeid keeps its default -1 here, so a failed parse never passes isValid, and
            // fromJson never returns null.
            pushModel = new PushModel();
            pushModel.setExcepton(e);
        }
        return pushModel;
    }

    public String getMessage(Context context) {
        String sender;
        int from = this.from;
        // A from of 116 selects the office sender string; 115 and every other value, including
        // FROM_APP and FROM_SYSTEM, use push_from_115.
        if (from == 115) {
            sender = context.getString(R.string.push_from_115);
        } else if (from != 116) {
            sender = context.getString(R.string.push_from_115);
        } else {
            sender = context.getString(R.string.push_from_office);
        }
        int type = this.typeid;
        // TYPE_FOLDER and TYPE_FILE get their own strings. Any other type uses the generic message.
        return type == TYPE_FOLDER ? context.getString(R.string.push_folder_from_app, sender) : type == TYPE_FILE ? context.getString(R.string.push_file_from_app, sender) : context.getString(R.string.push_msg_from_app, sender);
    }

    public static boolean isValid(PushModel pushModel) {
        // For example typeid 0 (TYPE_WEB) passes when the base model reports success, while the
        // default -1 fails.
        return pushModel != null && pushModel.isSuccessful() && pushModel.typeid >= 0;
    }
}
