/*
 * Parses a message list response with org.json into package-private fields, filling defaults for
 * missing keys; instances come only from fromJson, and copyFrom overwrites every field of an
 * existing one.
 */
package com.melverel.box.androidclient.push.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListModel {
    int code;
    JSONObject contact;
    int is_left;
    JSONArray list;
    String max_id;
    boolean state;

    public static MessageListModel fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        MessageListModel model = new MessageListModel();
        model.code = object.optInt("code", 0);
        // A missing state counts as success, a missing max_id becomes "0", and contact or list
        // become null when absent or of another type.
        model.state = object.optBoolean("state", true);
        model.contact = object.optJSONObject("contact");
        model.is_left = object.optInt("is_left", 0);
        model.list = object.optJSONArray("list");
        model.max_id = object.optString("max_id", "0");
        return model;
    }

    public MessageListModel copyFrom(MessageListModel model) {
        this.code = model.code;
        this.state = model.state;
        // contact and list are shared by reference, so changes made through either model show in
        // both.
        this.contact = model.contact;
        this.is_left = model.is_left;
        this.list = model.list;
        this.max_id = model.max_id;
        return this;
    }

    private MessageListModel() {
    }

    public boolean isSuccessful() {
        return this.state;
    }

    public boolean hasLeft() {
        return this.is_left > 0;
    }

    public String getId() {
        return this.max_id;
    }
}
