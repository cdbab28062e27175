package app.http;

import okhttp3.OkHttpClient;

import javax.net.ssl.HttpsURLConnection;

/**
 * Hooks for every HTTP client the app sets up: the OkHttp clients (HttpClient's and Glide's) get
 * the test-server redirect; HTTPS connections are left as they are.
 */
public class TlsConfig {
    public static OkHttpClient.Builder configureClient(OkHttpClient.Builder builder) {
        return builder.addInterceptor(HttpClient::redirectToTestServer);
    }

    public static void configureTls(HttpsURLConnection connection) {
    }
}
