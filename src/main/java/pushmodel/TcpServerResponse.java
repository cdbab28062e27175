/*
 * Reads the push server's address from the answer's data, so the parsed response can be handed on
 * directly as ConnectParams.
 */
package pushmodel;

import org.json.JSONObject;

/**
 * Answer of the push server lookup: data {"host":..., "port":...}.
 */
public class TcpServerResponse extends PushResponse implements ConnectParams {

    private String host;
    private int port;

    @Override
    protected void parseData(JSONObject data) {
        // A missing key gives an empty host or port 0.
        host = data.optString("host");
        port = data.optInt("port");
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }
}
