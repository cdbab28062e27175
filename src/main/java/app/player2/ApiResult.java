/*
 * Holds the state, error and errno fields of a JSON reply, read by a parser that never throws.
 */
package app.player2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult implements Serializable {
    public boolean success;
    public String error;
    public int errno;

    /**
     * Malformed JSON leaves the defaults false, null and 0 after printing the trace, while absent
     * keys give false, an empty string and 0.
     */
    public static ApiResult parse(String source) {
        ApiResult ret = new ApiResult();
        try {
            JSONObject jsonObject = new JSONObject(source);
            ret.success = jsonObject.optBoolean("state");
            ret.error = jsonObject.optString("error");
            ret.errno = jsonObject.optInt("errno");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
