/*
 * Parses a JSON reply into a status flag, error code, message and domain; fromJson fills every
 * field in one pass and the getters read them back.
 */
package go;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainInfo {

    private int state;
    private int code;
    private String message;
    private String domain;

    public static DomainInfo fromJson(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);

        DomainInfo result = new DomainInfo();

        result.state = jsonObject.optInt("state");
        result.code = jsonObject.optInt("code");
        result.message = jsonObject.optString("message");

        // Missing keys give 0 or an empty string, so domain stays null unless "state" is exactly
        // 1.
        if (result.isState()) {
            result.domain = jsonObject.optString("domain");
        }

        return result;
    }

    public String getDomain() {
        return domain;
    }

    public int getError() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public boolean isState() {
        return state == 1;
    }
}
