/*
 * Turns a push server answer into its state, error code and message, then passes the "data" object
 * to parseData, which subclasses override to read their own fields while the base version reads
 * nothing. parseJson returns this, so a new instance can be parsed and used in one expression.
 */
package pushmodel;

import org.json.JSONObject;

/**
 * Envelope of the push answers: {"state":1|true,"errno":0,"error":"","data":{...}}.
 */
public class PushResponse {

    protected boolean state;
    protected int errorCode;
    protected String message;

    /**
     * Reads the envelope and hands "data" to parseData. Bad JSON leaves state false with the
     * parser's message.
     */
    public PushResponse parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            Object s = root.opt("state");
            // Both a JSON boolean and the number 1 count as success: "state":true and "state":1
            // give true, while "state":0 or a missing key give false.
            state = s instanceof Boolean ? (Boolean) s : root.optInt("state") == 1;
            errorCode = root.optInt("errno");
            message = root.optString("error");
            JSONObject data = root.optJSONObject("data");
            // Data is read only on success, so a failed answer leaves the subclass fields at their
            // defaults.
            if (state && data != null) {
                parseData(data);
            }
        } catch (Exception e) {
            // This also catches exceptions thrown by a subclass's parseData, turning an
            // already-true state back to false.
            state = false;
            message = e.getMessage();
        }
        return this;
    }

    protected void parseData(JSONObject data) throws Exception {
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
