/*
 * Sends HTTP requests for the app through one shared OkHttp client, plus an HttpURLConnection path
 * for plain string posts. A RequestBuilder gathers the URL, params, headers, body or form parts
 * and cookie choice. execute sends it as a GET and executeSync as a POST; each first derives a
 * per-request client with the builder's timeouts and stores the running call on the builder so
 * cancel can reach it. executeForBytes reads the body, and the two string readers decode it and
 * pass the text to checkAccountError. Requests on either path can be redirected to a local test
 * server, and RequestBuilder.toString writes a masked copy to the debug log.
 */
package app.http;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.user.Account;

import device.AppConfig;

import app.files2.ActivityStack;

import app.db.DebugLog;
import app.util2.DebugLog2;

import presenter.LoginPresenter;

import app.charset.CharsetDetector;

import app.detect.DetectionObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
    /**
     * Built once in the static block below. Each request derives its own client from it through
     * applyTimeouts, and that client inherits the interceptor and the timeouts it does not
     * override.
     */
    private static final OkHttpClient client;
    /**
     * Default User-Agent for both the OkHttp and HttpURLConnection paths; a RequestBuilder can
     * replace it with its own value.
     */
    public static final String userAgent;

    static {
        // Spaces are removed here, and encodeUserAgent removes them again before percent-encoding
        // the whole value when any character falls outside printable ASCII.
        String model = Build.MODEL.replaceAll(" ", "");
        String release = Build.VERSION.RELEASE;
        String langCode = DiskApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        // Fallback kept when building the full string throws, for example from encodeUserAgent;
        // the empty catch stops that failure from failing class initialisation.
        String ua = "Mozilla/5.0 115tv";
        try {
            ua = String.format("Mozilla/5.0 (%1$s; %2$s; %3$s; %4$s;) 115tv/%5$s", HttpClient.encodeUserAgent(model), HttpClient.encodeUserAgent(release), langCode, "tv_prod", "37.0.7");
        } catch (Exception e) {
        }
        userAgent = ua;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // 30000 ms is 30 seconds for connect, read and write; RequestBuilder timeouts of zero or
        // less keep these values.
        OkHttpClient.Builder configured = builder.connectTimeout(30000L, timeUnit).readTimeout(30000L, timeUnit).writeTimeout(30000L, timeUnit);
        // Adds the test-server interceptor before build, so every call on this client, or on a
        // client derived from it with newBuilder, passes through redirectToTestServer.
        TlsConfig.configureClient(configured);
        client = configured.build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Returns the same instance as getClient.
     */
    public static OkHttpClient getDefaultClient() {
        return client;
    }

    /**
     * Null is ignored and any exception from disconnect is only printed, so the finally block in
     * doPost cannot replace the exception it is unwinding with a new one.
     */
    public static void disconnectQuietly(HttpURLConnection urlConnection) {
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the request as a GET through executeForBytes and decodes the body as UTF-8, returning
     * null for a failed or non-2xx response. Checked exceptions, including the IOException from
     * executeForBytes, leave unwrapped through sneakyThrow even though the method declares none.
     */
    public static String executeForString(RequestBuilder requestBuilder) {
        try {
            byte[] bytes = executeForBytes(requestBuilder);
            String result = null;
            if (bytes != null) {
                try {
                    result = new String(bytes, "UTF-8");
                    DebugLog.logMessage("CALLER", "[*RESULT*]" + requestBuilder.toString(), result);

                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                DebugLog.logMessage("CALLER", "[*RESULT*]" + requestBuilder.toString(), result);
                // Runs on each decoded body, so an account error in any response can trigger the
                // broadcast in checkAccountError.
                checkAccountError(result);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Like executeForString, but it guesses the charset first. If detection or decoding throws,
     * for example on a charset name the platform does not support, result stays null and the body
     * is decoded as UTF-8 instead.
     */
    public static String executeWithCharset(RequestBuilder requestBuilder) throws IOException {
        byte[] bytes = executeForBytes(requestBuilder);
        String result = null;
        if (bytes != null) {
            try {
                String m_strCharsetName = new CharsetDetector().detect(new ByteArrayInputStream(bytes), new DetectionObserver());
                // Charsets the detector reports unreliably are mapped to a fixed decoding.
                if (m_strCharsetName.equalsIgnoreCase("Big5") || m_strCharsetName.equalsIgnoreCase("UTF-16LE"))
                    m_strCharsetName = "GBK";
                // Checked after the mapping above, so a windows-1252 guess is decoded as UTF-16LE,
                // while a UTF-16LE guess has already become GBK and is not changed again.
                if (m_strCharsetName.equals("windows-1252"))
                    m_strCharsetName = "UTF-16LE";
                DebugLog2.warn("Caller", "==buildResponseStringSelf=====m_strCharsetName=" + m_strCharsetName);
                result = new String(bytes, m_strCharsetName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                try {
                    result = new String(bytes, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            checkAccountError(result);
        }
        return result;
    }

    /**
     * Sends the request as POST on the shared client and returns the body text, or null when
     * response.isSuccessful() is false.
     */
    public static String executeSync(RequestBuilder requestBuilder) throws IOException {
        String result = null;
        OkHttpClient client = getDefaultClient();
        // buildPostRequest also sets timedClient from the shared client and this builder's
        // timeouts, so it must run before newCall on the next line.
        Request request = requestBuilder.buildPostRequest(client);
        Call call = requestBuilder.timedClient.newCall(request);
        // Storing the call lets RequestBuilder.cancel, and through it CancelHandle.cancel, reach
        // it while execute blocks; it is cleared once a response arrives.
        requestBuilder.call = call;
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                // Closing the unread response releases its connection; the method then returns
                // null.
                response.close();
            }
            requestBuilder.call = null;
            DebugLog.logMessage("CALLER", requestBuilder.url + "[*RESULT*]", result);
        } catch (Exception e) {
            // A cancelled call reports "USER CANCEL". Any other failure becomes an
            // IOException carrying only the original message.
            if (call.isCanceled()) {
                throw new IOException("USER CANCEL");
            }
            throw new IOException(e.getMessage());
        }
        return result;
    }

    /**
     * Pairs the call with its response so callers can see whether a request was made and can close
     * the response. Both fields stay null until execute fills them.
     */
    public static class CallResult {
        private Call call;

        private CallResult() {
            this.response = null;
            this.call = null;
        }

        private Response response;

        public boolean isSuccessful() {
            // True only when a call was made, a response arrived and response.isSuccessful() holds.
            return (this.call == null || this.response == null || !this.response.isSuccessful()) ? false : true;
        }
    }

    /**
     * Sends the builder as a GET on a client derived from the given client, or from the shared one
     * when client is null, and returns the call with its unread response, which the caller must
     * close. A cancelled call becomes IOException "USER CANCEL", and other IOExceptions are logged
     * and rethrown. Any other exception is logged and dropped, leaving a result whose isSuccessful
     * is false.
     */
    public static CallResult execute(OkHttpClient client, RequestBuilder requestBuilder) throws IOException {
        CallResult callResult = new CallResult();
        try {
            if (client == null) {
                client = getClient();
            }
            Request request = requestBuilder.buildGetRequest(client);
            if (request != null) {
                // timedClient was set a moment earlier by buildGetRequest from the client chosen
                // above.
                callResult.call = requestBuilder.timedClient.newCall(request);
                requestBuilder.call = callResult.call;
                callResult.response = callResult.call.execute();
                requestBuilder.call = null;
            }
        } catch (Exception e) {
            if (callResult.call != null && callResult.call.isCanceled()) {
                throw new IOException("USER CANCEL");
            }
            DebugLog.logException("CALLER", e);
            if (e instanceof IOException) {
                throw e;
            }
        }
        return callResult;
    }

    /**
     * Copies the stream into memory in 1 KB reads, then closes both streams, the caller's input
     * stream included, even when a read throws.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] cache = new byte[1024];
            int read;
            while ((read = inputStream.read(cache)) != -1) {
                outputStream.write(cache, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Masks a value completely for logs: null or empty gives an empty string and anything else the
     * fixed mask, so only whether a value is present shows.
     */
    private static String redact(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return "***";
    }

    /**
     * Case-insensitive substring match, so any key containing a listed word counts. For example
     * "MacAddress" and also "machine_name" match through "mac", and "order_no" matches through
     * "order".
     */
    private static boolean isSensitiveKey(String key) {
        if (key == null) {
            return false;
        }
        String lower = key.toLowerCase();
        return lower.contains("cookie")
                || lower.contains("token")
                || lower.contains("passwd")
                || lower.contains("password")
                || lower.contains("device_id")
                || lower.contains("userid")
                || lower.contains("user_id")
                || lower.contains("mac")
                || lower.contains("phone")
                || lower.contains("mobile")
                || lower.contains("order")
                || lower.contains("trade");
    }

    /**
     * Masks the value only under a sensitive key; an empty value logs as empty whatever its key.
     */
    private static String redactValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (!isSensitiveKey(key)) {
            return value;
        }
        return "***";
    }

    /**
     * Masks sensitive values in an a=b&c=d body for the log. Empty pieces are dropped, pieces
     * without '=' are kept whole, and each kept piece gains a trailing '&'. For example
     * "token=abc&x=1" becomes "token=***&x=1&". Keys and values are compared as written, without
     * URL-decoding.
     */
    private static String redactQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        String[] pairs = query.split("&");
        StringBuilder sb = new StringBuilder(query.length());
        for (String pair : pairs) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            // Splits at the first '=', so in "k=a=b" the whole "a=b" is the value.
            int idx = pair.indexOf('=');
            if (idx < 0) {
                sb.append(pair).append('&');
                continue;
            }
            String key = pair.substring(0, idx);
            String value = pair.substring(idx + 1);
            sb.append(key).append('=').append(redactValue(key, value)).append('&');
        }
        return sb.toString();
    }

    /**
     * Adds the fixed cookie only when AppConfig.debug is set. The header goes onto builder itself;
     * the Request returned by build() is not used.
     */
    private static void addDebugCookie(Request.Builder builder) {
        if (AppConfig.debug) {
            builder.addHeader("Cookie", "GIVEMEFIVE=1;").build();
        }
    }

    /**
     * Adds the header only when currentCookie is non-empty; in debug builds that value already
     * includes the debug cookie, even when there is no account.
     */
    public static void addAccountCookie(Request.Builder builder) {
        String cookie = currentCookie();
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", cookie).build();
        }
    }

    /**
     * Runs execute on the shared client and returns a copy of the whole body; bytes() reads and
     * closes the body. A failed or non-2xx response is closed and gives null, while exceptions
     * from execute propagate.
     */
    public static byte[] executeForBytes(RequestBuilder requestBuilder) throws IOException {
        CallResult result = execute(null, requestBuilder);
        if (result == null || !result.isSuccessful()) {
            if (result != null && result.response != null) {
                result.response.close();
            }
            return null;
        }
        return result.response.body().bytes().clone();
    }

    /**
     * Works like readBytes but inflates gzip while reading. Closing the GZIPInputStream also
     * closes the wrapped stream, which is then closed a second time.
     */
    private static byte[] readGzipBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            gzipInputStream = new GZIPInputStream(inputStream);
            outputStream = new ByteArrayOutputStream();
            byte[] cache = new byte[1024];
            while (true) {
                int read = gzipInputStream.read(cache);
                if (read == -1) {
                    break;
                }
                outputStream.write(cache, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (gzipInputStream != null) {
                gzipInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Posts a string body over HttpURLConnection with the same 30-second timeouts and User-Agent,
     * adding the account cookie only when addCookie is true. The body text is returned only for
     * status 200, inflated when Content-Encoding is gzip; other statuses reached without an
     * exception give null. Error statuses normally make getInputStream throw instead. The
     * connection is disconnected in every case.
     */
    public static String doPost(String url, String content, boolean addCookie, String contentType) throws IOException {
        // Millisecond timestamp used only to tell this call's log line apart from others.
        String tag = "" + System.currentTimeMillis();
        // Encoded once, so the Content-Length below matches the bytes that are written.
        byte[] data = content.getBytes("UTF-8");
        HttpURLConnection urlConnection = openUrl(url);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("User-Agent", userAgent);
        if (addCookie) {
            String cookie = currentCookie();
            if (!TextUtils.isEmpty(cookie)) {
                urlConnection.setRequestProperty("cookie", cookie);
            }
        }
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        if (TextUtils.isEmpty(contentType)) {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } else {
            urlConnection.setRequestProperty("Content-Type", contentType);
        }
        urlConnection.setRequestProperty("Content-Length", "" + data.length);
        // Because the request sets Accept-Encoding itself, the response arrives still compressed,
        // so it is inflated by hand below when the server reports gzip.
        urlConnection.addRequestProperty("Accept-Encoding", "gzip");
        try {
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            String result = null;
            InputStream inputStream = urlConnection.getInputStream();
            if (urlConnection.getResponseCode() == 200) {
                if ("gzip".equals(urlConnection.getContentEncoding())) {
                    result = readGzipString(inputStream, "UTF-8");
                } else {
                    result = readString(inputStream, "UTF-8");
                }
            }
            DebugLog2.warn("Caller", "devuser==dopost[" + tag + "]======data=" + result);
            return result;
        } finally {
            disconnectQuietly(urlConnection);
        }
    }

    /**
     * Encodes each param as key=encoded value followed by '&', then adds the fixed app_ver pair;
     * keys are not encoded. For example {a: "x y"} gives "a=x+y&app_ver=" followed by the version.
     * With null or empty params the body is empty and no app_ver is sent.
     */
    public static String doPostForm(String url, Map<String, String> params, boolean addCookie) throws IOException {
        StringBuilder paramsStr = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsStr.append(entry.getKey());
                paramsStr.append('=');
                paramsStr.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                paramsStr.append('&');
            }
            paramsStr.append("app_ver=37.0.7");
        }
        return doPost(url, paramsStr.toString(), addCookie, null);
    }

    /**
     * Returns the account cookie, or an empty string when there is no account or its cookie is
     * empty, and then appends the fixed debug cookie in debug builds.
     */
    public static String currentCookie() {
        String Cookie = "";
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null && !TextUtils.isEmpty(account.getCookie())) {
            Cookie = account.getCookie();
        }
        if (AppConfig.debug) {
            Cookie += "GIVEMEFIVE=1;";
        }
        return Cookie;

    }

    /**
     * Searches the raw text for the literal "errno":99. When it is found and LoginPresenter.active
     * is false, it logs the body and, if the home activity is on the stack, broadcasts a failure
     * intent with errorCount -99. The return value is false in every case, so its effect comes
     * only through the broadcast.
     */
    public static boolean checkAccountError(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (result.contains("\"errno\":99") && !LoginPresenter.active) {

                DebugLog.log("ACCOUNT", result);
                if (ActivityStack.findActivityByClassName(ActivityStack.getHomeActivityName()) != null) {
                    Intent logout = new Intent("com.melverel.box.long.connection.status.fail");
                    logout.putExtra("errorCount", -99);
                    DiskApplication.getInstance().sendBroadcast(logout);
                }
            }
        }
        return false;
    }

    /**
     * The test server: with AppConfig.useTestServer on and the system property box.server set
     * (http://127.0.0.1:port), every request goes there, keeping its path and query, with the host
     * it named in the header X-Box-Host. Null when requests go where they name.
     */
    static HttpUrl testServer() {
        // Read again on each call, so setting or clearing the property takes effect on the next
        // request.
        String server = System.getProperty("box.server");
        return AppConfig.useTestServer && !TextUtils.isEmpty(server) ? HttpUrl.parse(server) : null;
    }

    /** OkHttp side of testServer(), for every client that TlsConfig.configureClient sets up. */
    static Response redirectToTestServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl testServer = testServer();
        if (testServer == null) {
            return chain.proceed(request);
        }
        // Only the scheme, host and port change. The path, query, method, body and other headers
        // carry over, and header() replaces rather than adds, so the request carries at most one
        // X-Box-Host.
        HttpUrl url = request.url().newBuilder().scheme(testServer.scheme()).host(testServer.host()).port(testServer.port()).build();
        return chain.proceed(request.newBuilder().url(url).header("X-Box-Host", request.url().host()).build());
    }

    public static HttpURLConnection openUrl(String url) throws IOException {
        return openConnection(new URL(url));
    }

    /**
     * HttpURLConnection counterpart of redirectToTestServer. The host is read before the URL is
     * rewritten, so X-Box-Host names the original host. HTTPS connections then go through
     * TlsConfig.configureTls.
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpUrl testServer = testServer();
        String host = url.getHost();
        if (testServer != null) {
            url = HttpUrl.get(url).newBuilder().scheme(testServer.scheme()).host(testServer.host()).port(testServer.port()).build().url();
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (testServer != null) {
            connection.setRequestProperty("X-Box-Host", host);
        }
        if (connection instanceof HttpsURLConnection) {
            TlsConfig.configureTls((HttpsURLConnection) connection);
        }
        return connection;
    }

    /**
     * Holds everything for one request and is consumed by execute (GET) or executeSync (POST). It
     * also keeps the call in flight and a client derived at each build, and a later build or run
     * replaces both.
     */
    public static class RequestBuilder {
        /**
         * When true, app_ver is appended after the params, but only when params is non-empty.
         */
        boolean appVersion;
        boolean async;
        /**
         * Raw text placed before the encoded params in a POST body and shown through redactQuery
         * in toString; GET requests do not send it.
         */
        String body;
        /**
         * Content type for a non-multipart POST body; when empty, the body is sent as a
         * URL-encoded form in UTF-8.
         */
        String mediaType;
        Map<String, String> headers;
        String url;
        boolean noRetry;
        /**
         * When useAccountCookie is false, this makes builds add the debug-build cookie and makes
         * toString log it masked.
         */
        boolean redactCookies;

        Map<String, String> params;
        /**
         * When non-null, the POST becomes multipart form data, and body, params and mediaType are
         * not sent.
         */
        List<FormPart> parts;

        /**
         * -1 keeps the shared client's 30-second value; see applyTimeouts.
         */
        int connectTimeout;
        int readTimeout;
        int writeTimeout;
        String userAgent;
        boolean useAccountCookie;
        /**
         * The call currently executing, set by execute and executeSync and read by cancel.
         */
        private Call call;
        /**
         * Set by buildGetRequest or buildPostRequest and null until one of them runs; the
         * executors create their call on it.
         */
        private OkHttpClient timedClient;

        public static class FormPart {
            String name;
            String contentType;
            Object value;
        }

        /**
         * No params or headers, and the account cookie turned on.
         */
        public RequestBuilder(String url) {
            this(url, null, null, true);
        }

        /**
         * The params and headers maps are kept by reference, so addParam writes into a params map
         * the caller passed in.
         */
        public RequestBuilder(String url, Map<String, String> params, Map<String, String> headers, boolean useAccountCookie) {
            this.body = "";
            this.userAgent = HttpClient.userAgent;
            this.appVersion = true;
            this.noRetry = false;
            this.async = false;
            this.redactCookies = false;
            this.url = url;
            this.connectTimeout = -1;
            this.readTimeout = -1;
            this.writeTimeout = -1;
            this.useAccountCookie = useAccountCookie;
            this.params = params;
            this.headers = headers;
        }

        /**
         * Empty also covers null; setUserAgent ignores empty input, so only the initial value can
         * be empty.
         */
        private String resolveUserAgent() {
            return TextUtils.isEmpty(this.userAgent) ? HttpClient.userAgent : this.userAgent;
        }

        /**
         * Derives a client from the one passed in and overrides only the timeouts set above zero.
         * For example readTimeout 60000 with the others at -1 gives 30 s for connect and write and
         * 60 s for read on the shared client.
         */
        private void applyTimeouts(OkHttpClient client) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (this.connectTimeout > 0) {
                builder.connectTimeout(this.connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (this.readTimeout > 0) {
                builder.readTimeout(this.readTimeout, TimeUnit.MILLISECONDS);
            }
            if (this.writeTimeout > 0) {
                builder.writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS);
            }
            this.timedClient = builder.build();
        }

        /**
         * Parts keep insertion order. A part is sent as a text field when contentType is empty or
         * the value is a String. Otherwise a byte[] or RequestBody value becomes a file part, with
         * contentType passed as the filename argument, and values of any other type are skipped.
         */
        public RequestBuilder addPart(String name, String contentType, Object value) {
            if (this.parts == null) {
                this.parts = new ArrayList();
            }
            FormPart part = new FormPart();
            part.name = name;
            part.contentType = contentType;
            part.value = value;
            this.parts.add(part);
            return this;
        }

        /**
         * With no content type, the part is always sent as a text field through value.toString().
         */
        public RequestBuilder addPartValue(String name, Object value) {
            return addPart(name, null, value);
        }

        /**
         * A later value replaces an earlier one for the same key. A map created here is a HashMap,
         * so the param order in the URL or body is not fixed.
         */
        public RequestBuilder addParam(String key, String value) {
            if (this.params == null) {
                this.params = new HashMap();
            }
            this.params.put(key, value);
            return this;
        }

        /**
         * Adds nothing when there is no account.
         */
        public RequestBuilder addUserId() {
            Account account = DiskApplication.getInstance().getAccount();
            if (account != null) {
                addParam("user_id", account.getUserId());
            }
            return this;
        }

        public RequestBuilder setMediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestBuilder setAsync() {
            this.async = true;
            return this;
        }

        /**
         * Appends with no separator; buildPostRequest puts '&' between this text and the params.
         */
        public RequestBuilder appendBody(String text) {
            this.body += text;
            return this;
        }

        public RequestBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public RequestBuilder setUseAccountCookie(boolean useAccountCookie) {
            this.useAccountCookie = useAccountCookie;
            return this;
        }

        /**
         * Besides setting async, it turns off the account cookie, turns on the debug-cookie path
         * and sets a short fixed User-Agent.
         */
        public RequestBuilder useApiDefaults() {
            return setAsync()
                    .setUseAccountCookie(false)
                    .setRedactCookies()
                    .setUserAgent("115tv/37.0.7");
        }

        public RequestBuilder setNoRetry() {
            this.noRetry = true;
            return this;
        }

        public RequestBuilder setRedactCookies() {
            this.redactCookies = true;
            return this;
        }

        /**
         * A null handle is ignored. CancelHandle.cancel reaches only a call that is already
         * executing at the moment it is invoked.
         */
        public RequestBuilder attachCancel(CancelHandle cancelHandle) {
            if (cancelHandle != null) {
                cancelHandle.attach(this);
            }
            return this;
        }

        public RequestBuilder setUserAgent(String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                this.userAgent = userAgent;
            }
            return this;
        }

        public RequestBuilder setAppVersion(boolean appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Cancels only a call that has started and is not yet cancelled, so before execute, or
         * after a run has cleared call, it does nothing. The executing thread then gets an
         * exception and reports "USER CANCEL".
         */
        public void cancel() {
            Call call = this.call;
            if (call != null && !call.isCanceled() && call.isExecuted()) {
                call.cancel();
            }
        }

        /**
         * Builds the body as the body text, then '&', then each param as key=encoded value&, then
         * app_ver when enabled. For example body "a=1" with b="x y" gives "a=1&b=x+y&app_ver="
         * followed by the version. Headers, the Connection default and cookies are added as for
         * GET, and the timed client is derived last.
         */
        private Request buildPostRequest(OkHttpClient client) throws UnsupportedEncodingException {

            StringBuilder paramsStr = new StringBuilder(256);

            paramsStr.append(this.body);

            if (this.params != null && !this.params.isEmpty()) {
                if (paramsStr.length() > 0) {
                    paramsStr.append('&');
                }

                for (Map.Entry<String, String> entry : this.params.entrySet()) {
                    paramsStr.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
                }
                if (this.appVersion) {
                    paramsStr.append("app_ver=37.0.7");
                }
            }

            Request.Builder builder = new Request.Builder()
                    .tag("POST")
                    .url(url)
                    .header("User-Agent", resolveUserAgent());
            if (headers != null && !headers.isEmpty()) {

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String content = entry.getValue();
                    if (content == null) {
                        content = "";
                    }
                    // Header values are URL-encoded, so spaces become '+' and non-ASCII text
                    // becomes %XX; keys are sent as given.
                    builder.addHeader(entry.getKey(), URLEncoder.encode(content, "UTF-8"));
                }

            }
            // A caller-supplied Connection header is used instead; otherwise each request asks the
            // server to close the connection after responding.
            if (headers == null || headers.get("Connection") == null) {
                builder.addHeader("Connection", "Close");
            }

            // The account cookie takes precedence; the debug cookie is added only when the account
            // cookie is off and redactCookies is set.
            if (this.useAccountCookie) {
                HttpClient.addAccountCookie(builder);
            } else if (this.redactCookies) {
                HttpClient.addDebugCookie(builder);
            }


            if (parts != null) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (FormPart part : parts) {
                    // Parts without a second field, or with a String value, go in as plain form fields.
                    if (TextUtils.isEmpty(part.contentType) || part.value instanceof String) {
                        multipartBuilder.addFormDataPart(part.name, part.value.toString());
                    } else if (part.value instanceof byte[]) {
                        multipartBuilder.addFormDataPart(part.name, part.contentType, RequestBody.create(MediaType.parse("*/*"), (byte[]) part.value));
                    } else if (part.value instanceof RequestBody) {
                        multipartBuilder.addFormDataPart(part.name, part.contentType, (RequestBody) part.value);
                    }
                }
                builder.post(multipartBuilder.build());
            } else if (TextUtils.isEmpty(mediaType)) {
                builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), paramsStr.toString()));
            } else {
                builder.post(RequestBody.create(MediaType.parse(mediaType), paramsStr.toString()));
            }

            // Logged before applyTimeouts runs; toString masks sensitive params, headers, the
            // cookie and the body.
            if (DebugLog.isEnabled()) {
                DebugLog.log("CALLER", toString());
            }
            applyTimeouts(client);
            return builder.build() ;
        }

        private Request buildGetRequest(OkHttpClient client) throws UnsupportedEncodingException, MalformedURLException {

            if (DebugLog.isEnabled()) {
                DebugLog.log("CALLER", toString());
            }
            StringBuilder builder = new StringBuilder(256);
            builder.append(this.url);
            if (this.params != null && !this.params.isEmpty()) {
                if (!this.url.contains("?")) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                for (Map.Entry<String, String> entry : this.params.entrySet()) {
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    builder.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                }
                if (this.appVersion) {
                    builder.append("app_ver=37.0.7");
                }
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .tag("GET")
                    .url(new URL(builder.toString()))
                    .header("User-Agent", resolveUserAgent());

            if (this.headers != null && !this.headers.isEmpty()) {
                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    requestBuilder.addHeader(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
                }

            }
            if (this.headers == null || this.headers.get("Connection") == null) {
                requestBuilder.addHeader("Connection", "Close");
            }
            if (this.useAccountCookie) {
                HttpClient.addAccountCookie(requestBuilder);
            } else if (this.redactCookies) {
                HttpClient.addDebugCookie(requestBuilder);
            }

            Request request = requestBuilder.build();
            applyTimeouts(client);
            return request;
        }

        /**
         * Rebuilds the GET-style URL for logs with sensitive param and header values masked, then
         * adds the User-Agent, the header list, a masked cookie marker and the masked POST body.
         * UTF-8 is always supported, so the empty catch is not reached.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(2048);
            sb.append(this.url);
            try {
                if (this.params != null && !this.params.isEmpty()) {
                    if (!this.url.contains("?")) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }

                    for (Map.Entry<String, String> entry : this.params.entrySet()) {
                        String content = entry.getValue();
                        if (content == null) {
                            content = "";
                        }
                        sb.append(entry.getKey()).append("=").append(URLEncoder.encode(redactValue(entry.getKey(), content), "UTF-8")).append("&");
                    }
                    if (this.appVersion) {
                        sb.append("app_ver=37.0.7");
                    }
                }

                sb.append("[HEAD=").append("User-Agent").append('=').append(resolveUserAgent()).append('&');

                if (this.headers != null && !this.headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                        String content = entry.getValue();
                        if (content == null) {
                            content = "";
                        }
                        sb.append(entry.getKey()).append('=').append(URLEncoder.encode(redactValue(entry.getKey(), content), "UTF-8")).append('&');
                    }
                }
                sb.append("]");
                if (this.useAccountCookie) {
                    // Only whether a cookie exists is logged, never its text.
                    sb.append("[COOKIE_REDACTED=").append(redact(HttpClient.currentCookie())).append("]");
                } else if (this.redactCookies && AppConfig.debug) {
                    sb.append("[COOKIE_REDACTED=").append(redact("GIVEMEFIVE=1;")).append("]");
                }

                if (!TextUtils.isEmpty(this.body)) {
                    sb.append("[POST-CONTENT=").append(redactQuery(this.body)).append("]");
                }
            } catch (UnsupportedEncodingException e) {
            }
            return sb.toString();
        }
    }

    /**
     * Reads the whole stream, closing it, and decodes the bytes with the named charset.
     */
    private static String readString(InputStream inputStream, String charsetName) throws IOException {
        return new String(readBytes(inputStream), charsetName);
    }

    private static String readGzipString(InputStream inputStream, String charsetName) throws IOException {
        return new String(readGzipBytes(inputStream), charsetName);
    }

    /**
     * Same as the four-argument constructor with no headers and the account cookie turned on.
     */
    public static RequestBuilder newRequest(String url, Map<String, String> params) {
        return new RequestBuilder(url, params, null, true);
    }

    /**
     * Removes spaces, then percent-encodes the whole value only if some character is below 32 or
     * from 127 upward. For example "Pixel 7" becomes "Pixel7" and stays as it is, while a value
     * with an accented letter is fully URL-encoded.
     */
    public static String encodeUserAgent(String userAgent) throws UnsupportedEncodingException {
        userAgent = userAgent.replaceAll(" ", "");
        int len = userAgent.length();
        int i = 0;

        while (i < len) {
            char ch = userAgent.charAt(i);
            if (ch <= 31 || ch >= 127) {
                userAgent = URLEncoder.encode(userAgent, "UTF-8");
                break;
            }
            i++;
        }
        return userAgent;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
