package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A category of a channel, or a genre of a category: an id and a name.
 */
public class MovieCategory implements Serializable {
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "name")
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
