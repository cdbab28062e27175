/*
 * Adds the current cookie and the user agent from HttpClient to download requests, either directly
 * on a connection or as a header map. Headers are added only while the application reports an
 * account.
 */
package app.download2;

import app.http.HttpClient;
import com.melverel.box.androidclient.DiskApplication;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class RequestHeaders {
    /**
     * If the connection is null or there is no account, the connection is left untouched.
     */
    public static void applyHeaders(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null && DiskApplication.getInstance().getAccount() != null) {
            httpURLConnection.setRequestProperty("Cookie", HttpClient.currentCookie());
            httpURLConnection.setRequestProperty("User-Agent", HttpClient.userAgent);
        }
    }

    /**
     * Returns a new map on each call, and the map is empty when there is no account.
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> reqHeaders = new HashMap();
        if (DiskApplication.getInstance().getAccount() != null) {
            reqHeaders.put("Cookie", HttpClient.currentCookie());
            reqHeaders.put("User-Agent", HttpClient.userAgent);
        }
        return reqHeaders;
    }
}
