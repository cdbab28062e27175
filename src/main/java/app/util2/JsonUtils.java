/*
 * Copies the top-level keys of a JSON object into a string map, storing each value in its string
 * form; parse errors are printed and leave the map unchanged.
 */
package app.util2;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void parseJsonToMap(String json, Map<String, String> map) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            fillMap(jsonObject, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Existing keys are overwritten, and an exception partway through leaves the entries already
     * copied in place. A null object or map makes this a no-op.
     */
    public static void fillMap(JSONObject jsonObject, Map<String, String> map) {
        if (jsonObject != null && map != null) {
            try {
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
