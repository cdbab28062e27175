/*
 * Parses response text with fastjson into IBaseJson subclasses, can also fill the same object from
 * the nested data object, and reports any failure as an org.json JSONException.
 */
package com.melverel.box.base.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;

import org.json.JSONException;

public class JsonHelper {
    /**
     * fillData selects the data merge: null skips it, an empty string merges any data object, and
     * a key name merges only when data has a non-null value for that key. Fields present in data
     * overwrite those taken from the top level. For example, with fillData "list",
     * {"state":true,"data":{"list":[]}} is mapped and then refilled from data, because the empty
     * array is non-null.
     */
    public static <T extends IBaseJson> T parseBaseJsonWithData(String result, Class<T> clazz, String fillData) {
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            T baseJson = jsonObject.toJavaObject(clazz);
            if (fillData != null) {
                Object data = jsonObject.get("data");
                if (data != null) {
                    if (data instanceof JSONObject && (fillData.length() == 0 || ((JSONObject) data).get(fillData) != null)) {
                        JsonHelper.fillFromJson(((JSONObject) data).toJSONString(), baseJson);
                    }
                }
            }
            return baseJson;
        } catch (Exception e) {
            // the checked JSONException is thrown without being declared
            throw JsonHelper.<RuntimeException>sneakyThrow(new JSONException(e.getMessage()));
        }
    }

    // fills the fields of the given object from the JSON text
    public static <T extends IFastJson> void fillFromJson(String result, T outObject) {
        new DefaultJSONParser(result).parseObject(outObject);
    }

    /**
     * Top-level mapping only; no data merge.
     */
    public static <T extends IBaseJson> T parseBaseJson(String result, Class<T> clazz) {
        return parseBaseJsonWithData(result, clazz, null);
    }

    /**
     * The cast to E is erased, so the caller's type argument RuntimeException satisfies the
     * compiler while the checked exception is thrown unchanged. The return type lets callers write
     * throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
