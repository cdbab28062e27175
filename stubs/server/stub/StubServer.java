package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * stubs/server: a small working replacement for the cloud disk's API servers, which can't be had here.
 * The app reaches it through its test switch (AppConfig.useTestServer) and the system property
 * "box.server" (http://127.0.0.1:port), which makes HttpClient send every request here with the
 * original host in the header X-Box-Host. Each area registers its endpoints in its own *Api class;
 * all of them work on the state in {@link StubData}.
 */
public final class StubServer {

    /** One request as the app sent it. */
    public static final class Request {
        public String method, host, path, cookie, contentType;
        public final Map<String, String> query = new LinkedHashMap<>();
        /** url-encoded or multipart form fields of a POST */
        public final Map<String, String> form = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        /** a query or form parameter, query first */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public String param(String name, String def) {
            String v = param(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try { return Integer.parseInt(param(name, String.valueOf(def))); } catch (NumberFormatException e) { return def; }
        }

        public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
    }

    /** One answer: a status, a content type and the bytes. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        /** returns a Response, or a String (sent as JSON), or null for 404 */
        Object handle(Request r) throws Exception;
    }

    private static final class Route {
        final String host, prefix;
        final Handler handler;
        Route(String host, String prefix, Handler handler) { this.host = host; this.prefix = prefix; this.handler = handler; }
    }

    public final StubData data = new StubData();
    /** every request served, newest last: tests check what the app sent */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    /**
     * Registers a handler for requests whose host contains {@code host} (null: any host) and whose path
     * starts with {@code pathPrefix}. The longest matching prefix wins, then the longest host.
     */
    public synchronized StubServer route(String host, String pathPrefix, Handler handler) {
        routes.add(new Route(host, pathPrefix, handler));
        return this;
    }

    /** starts on a free port of 127.0.0.1 with every area's endpoints */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        // each area's endpoints: a class stub.<Area>Api with a static register(StubServer)
        for (String area : new String[] {"Start", "Home", "Files", "Photos", "Music", "Video", "MyWatch",
                "Movies", "Vip", "Support", "Push", "OtherHomes"}) {
            try {
                Class.forName("stub." + area + "Api").getMethod("register", StubServer.class).invoke(null, s);
            } catch (ClassNotFoundException noEndpoints) {
                // an area without endpoints of its own
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        // requests are served side by side, so a long-polled status holds up no other request
        s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** the newest request whose path contains {@code part}, or null */
    public Request last(String part) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.contains(part)) return requests.get(i);
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("X-Box-Host");
        r.host = h != null ? h : ex.getRequestHeaders().getFirst("Host");
        r.path = ex.getRequestURI().getRawPath();
        r.cookie = ex.getRequestHeaders().getFirst("Cookie");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        parse(ex.getRequestURI().getRawQuery(), r.query);
        r.body = readAll(ex.getRequestBody());
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(r.bodyText(), r.form);
        } else if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
            parseMultipart(r);
        }
        requests.add(r);
        Response resp;
        try {
            Object out = null;
            Route best = null;
            synchronized (this) {
                for (Route rt : routes) {
                    if ((rt.host == null || (r.host != null && r.host.contains(rt.host))) && r.path.startsWith(rt.prefix)
                            && (best == null || rt.prefix.length() > best.prefix.length() || (rt.prefix.length() == best.prefix.length()
                            && best.host != null && rt.host != null && rt.host.length() > best.host.length()))) {
                        best = rt;
                    }
                }
            }
            if (best != null) out = best.handler.handle(r);
            if (out == null) resp = new Response(404, "text/plain", ("no stub for " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
            else if (out instanceof Response) resp = (Response) out;
            else resp = Response.json(out.toString());
        } catch (Exception e) {
            resp = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request r) {
        String boundary = r.contentType.replaceAll(".*boundary=", "");
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (name.equals(headers)) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            r.form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
