/*
 * Parses a response envelope whose data field carries nested JSON as a string. The envelope is
 * parsed first, and the data string is parsed into clazz only when the envelope reports success
 * and data is non-empty. Otherwise getDataObject returns null.
 */
package com.melverel.box.androidclient;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.JsonHelper;

public class MarsResponseContainer<T extends IBaseJson> extends BaseJson
{
    public static <T extends IBaseJson> MarsResponseContainer<T> fromJson(String strJson, Class<T> clazz)
    {
        MarsResponseContainer<T> jsonResponse = JsonHelper.parseBaseJson(strJson, MarsResponseContainer.class);
        if (jsonResponse.isSuccessful() && !TextUtils.isEmpty(jsonResponse.data))
        {
            jsonResponse.object = JsonHelper.parseBaseJson(jsonResponse.data, clazz);
        }
        return jsonResponse;
    }

    private T object;

    @JSONField(name = "data")
    public String data;

    public T getDataObject()
    {
        return object;
    }
}
