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

    /**
     * Throws JSONException on malformed input. Missing fields default to code 0, state true,
     * is_left 0 and max_id "0", and contact and list default to null.
     */
    public static MessageListModel fromJson(String json) throws JSONException {
        JSONObject jSONObject = new JSONObject(json);
        MessageListModel model = new MessageListModel();
        model.code = jSONObject.optInt("code", 0);
        model.state = jSONObject.optBoolean("state", true);
        model.contact = jSONObject.optJSONObject("contact");
        model.is_left = jSONObject.optInt("is_left", 0);
        model.list = jSONObject.optJSONArray("list");
        model.max_id = jSONObject.optString("max_id", "0");
        return model;
    }

    /**
     * Shallow copy: contact and list are shared with the source, not duplicated.
     */
    public MessageListModel copyFrom(MessageListModel model) {
        this.code = model.code;
        this.state = model.state;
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
