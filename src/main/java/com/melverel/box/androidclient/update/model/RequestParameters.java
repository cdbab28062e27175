/*
 * Holds string request parameters in insertion order. A Bundle stores the values and a parallel
 * key list keeps their order and positions. Adding an existing key replaces its value and keeps
 * its place. For example, adding a=1, then b=2, then a=3 leaves keys [a, b], and getValue(0)
 * returns "3".
 */
package com.melverel.box.androidclient.update.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RequestParameters {

    private Bundle mParameters;

    private List<String> mKeys;

    public RequestParameters() {
        mParameters = new Bundle();
        mKeys = new ArrayList<String>();
    }

    public void add(String key, String value) {
        if (mKeys.contains(key)) {
            mParameters.putString(key, value);

        } else {
            mKeys.add(key);
            mParameters.putString(key, value);
        }
    }

    /**
     * Copies entries in the other object's order. Keys already present keep their position here
     * and take the new value.
     */
    public void addAll(RequestParameters params) {
        for (int i = 0; i < params.size(); i++) {
            add(params.getKey(i), params.getValue(i));
        }
    }

    public void clear() {
        mKeys.clear();
        mParameters.clear();
    }

    /**
     * Out-of-range indexes return "" here, while getValue(int) and remove(int) throw from
     * List.get.
     */
    public String getKey(int location) {
        if (location < 0 || location >= mKeys.size())
            return "";
        return mKeys.get(location);
    }

    public int getLocation(String key) {
        if (mKeys.contains(key)) {
            return mKeys.indexOf(key);
        } else {
            return -1;
        }
    }

    public String getValue(String key) {
        return mParameters.getString(key);
    }

    public void remove(String key) {
        // Removing a key that is absent leaves both collections unchanged.
        mKeys.remove(key);
        mParameters.remove(key);
    }

    public String getValue(int location) {
        String key = mKeys.get(location);
        return mParameters.getString(key);
    }

    public void remove(int location) {
        String key = mKeys.get(location);
        mParameters.remove(key);
        mKeys.remove(key);
    }

    public int size() {
        return mKeys.size();
    }
}
