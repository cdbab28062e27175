package app.http;

import cb.u_2;

import javax.net.ssl.HttpsURLConnection;

/**
 * TLS hooks; both leave their argument unchanged.
 */
public class TlsConfig {
    public static u_2.b_2 configureClient(u_2.b_2 builder) {
        return builder;
    }

    public static void configureTls(HttpsURLConnection connection) {
    }
}
