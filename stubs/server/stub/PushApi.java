package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * stubs/server: stand-in for the push side: the push server lookup (/get_tcp_server), the TCP push
 * server itself and the notice endpoint. The TCP server speaks the frames of the codec stand-in
 * (stubs/sdk com.android.jni.ec115), all ints little-endian: heartbeat "GOOS"; request and answer
 * "JOOS" + mt + key + length + JSON; notice "LOOS" + 8-byte id. Login (key 0) checks the session
 * cookie; sync (key 16781314) pages through the pushes after the client's id, two per page.
 * {@link #push} stores a push and tells every logged-in client about it; {@link #notice} sets the
 * notice (as JSON, or as a type id and value) that the app fetches and then marks read. The old long connection (/long_connection) streams the
 * stored pushes as JSON lines.
 */
public final class PushApi {

    static final int HEARTBEAT = 1397706567, REQUEST = 1397706570, NOTICE = 1397706572;
    static final int KEY_LOGIN = 0, KEY_SYNC = 16781314, PAGE = 2;

    /** the pushes, oldest first: {"id", "type", "data"}; ids are fixed-width so they sort as text */
    public final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    /** the notice the app has not read yet, or null */
    public volatile JSONObject notice;
    /** heartbeats, logins and syncs received, for tests */
    public final List<String> frames = new CopyOnWriteArrayList<>();

    private final StubData data;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private long nextId = 1000000001L;
    private ServerSocket server;

    private static final Map<StubServer, PushApi> apis = new ConcurrentHashMap<>();

    private PushApi(StubData data) {
        this.data = data;
    }

    public static void register(StubServer s) throws IOException {
        PushApi api = new PushApi(s.data);
        api.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(api::accept, "stub-push-server");
        t.setDaemon(true);
        t.start();
        apis.put(s, api);
        s.route("ws.cloudbox.", "/get_tcp_server", api::tcpServer);
        s.route("proapi.", "/box/notice/push", api::noticeEndpoint);
        s.route("ws.cloudbox.", "/long_connection", api::longConnection);
    }

    public static PushApi of(StubServer s) {
        return apis.get(s);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** stores a push of type 599999 with this data and sends its id to every logged-in client */
    public synchronized String push(String dataJson) {
        String id = String.valueOf(nextId++);
        JSONObject item = new JSONObject(true);
        item.put("id", id);
        item.put("type", 599999);
        item.put("data", JSON.parseObject(dataJson));
        pushes.add(item);
        byte[] frame = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(NOTICE).putLong(Long.parseLong(id)).array();
        for (Client c : clients) {
            if (c.loggedIn) c.write(frame);
        }
        return id;
    }

    /** sets the notice the app fetches next (PushModel fields: typeid, title, url, pickcode, ...) */
    public void notice(String noticeJson) {
        notice = JSON.parseObject(noticeJson);
    }

    /**
     * sets the notice a user sends from the phone: its type id and value (0 a web page's URL; 1 video,
     * 2 music, 3 file: a file's pick code; 4 a folder's id), with the file's or folder's name
     */
    public void notice(int typeid, String value) {
        JSONObject n = new JSONObject(true);
        n.put("typeid", typeid);
        StubData.Node node = typeid == 4 ? data.nodes.get(value) : data.byPickCode(value);
        if (typeid == 0) n.put("url", value);
        else if (typeid == 4) n.put("folder_id", value);
        else n.put("pickcode", value);
        if (typeid != 0 && node != null) n.put("name", node.name);
        notice = n;
    }

    public boolean hasClient() {
        for (Client c : clients) if (c.loggedIn) return true;
        return false;
    }

    Object tcpServer(StubServer.Request r) {
        if (!data.loggedIn(r)) return HomeApi.notLoggedIn();
        JSONObject d = new JSONObject(true);
        d.put("host", "127.0.0.1");
        d.put("port", port());
        return HomeApi.envelope(d);
    }

    /** without user_id: the unread notice; with user_id: marks it read */
    Object noticeEndpoint(StubServer.Request r) {
        if (!data.loggedIn(r)) return HomeApi.notLoggedIn();
        if (r.param("user_id") != null) {
            notice = null;
            return "{\"state\":true,\"errno\":0}";
        }
        JSONObject n = notice;
        return n == null ? "{\"state\":true,\"errno\":0,\"data\":[]}" : HomeApi.envelope(n);
    }

    /** the old long connection: the stored pushes, one JSON line each, for a session */
    Object longConnection(StubServer.Request r) {
        if (r.param("session_id", "").isEmpty()) return HomeApi.notLoggedIn();
        StringBuilder lines = new StringBuilder();
        for (JSONObject p : pushes) lines.append(p.toJSONString()).append('\n');
        return new StubServer.Response(200, "text/plain; charset=utf-8", lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                Thread t = new Thread(c::serve, "stub-push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Client {
        final Socket socket;
        volatile boolean loggedIn;

        Client(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int type = readInt(in);
                    if (type == HEARTBEAT) {
                        frames.add("heartbeat");
                        write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(HEARTBEAT).array());
                    } else if (type == REQUEST) {
                        int mt = readInt(in), key = readInt(in), len = readInt(in);
                        byte[] body = new byte[len];
                        in.readFully(body);
                        JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                        JSONObject answer = key == KEY_LOGIN ? login(req) : key == KEY_SYNC ? sync(req) : null;
                        if (answer == null) continue;
                        answer.getJSONObject("data").put("cmd_key", key);
                        JSONObject root = new JSONObject(true);
                        root.put("mt", mt);
                        root.putAll(answer);
                        byte[] out = root.toJSONString().getBytes(StandardCharsets.UTF_8);
                        write(ByteBuffer.allocate(16 + out.length).order(ByteOrder.LITTLE_ENDIAN)
                                .putInt(REQUEST).putInt(mt).putInt(key).putInt(out.length).put(out).array());
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                clients.remove(this);
                try { socket.close(); } catch (IOException ignored) { }
            }
        }

        JSONObject login(JSONObject req) throws IOException {
            String params = req.getString("params");
            String cookie = params != null && params.startsWith("cookie=")
                    ? URLDecoder.decode(params.substring(7), "UTF-8") : "";
            loggedIn = cookie.contains("CID=stubsession") && data.userId.equals(String.valueOf(req.getIntValue("user_id")));
            frames.add(loggedIn ? "login" : "login refused");
            return answer(loggedIn, loggedIn ? 0 : 40101, loggedIn ? "" : "not logged in", new JSONObject(true));
        }

        JSONObject sync(JSONObject req) {
            String from = req.getString("id");
            frames.add("sync " + from);
            if (!loggedIn) return answer(false, 40101, "not logged in", new JSONObject(true));
            JSONArray list = new JSONArray();
            String last = from;
            boolean more = false;
            for (JSONObject p : pushes) {
                if (p.getString("id").compareTo(from == null ? "" : from) <= 0) continue;
                if (list.size() == PAGE) { more = true; break; }
                list.add(p);
                last = p.getString("id");
            }
            JSONObject d = new JSONObject(true);
            d.put("sync_id", last);
            d.put("has_more", more ? 1 : 0);
            d.put("list", list);
            return answer(true, 0, "", d);
        }

        JSONObject answer(boolean ok, int errno, String error, JSONObject d) {
            JSONObject a = new JSONObject(true);
            a.put("state", ok ? 1 : 0);
            a.put("errno", errno);
            a.put("error", error);
            a.put("data", d);
            return a;
        }

        synchronized void write(byte[] frame) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException ignored) {
                // the read loop notices the closed socket
            }
        }
    }

    static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
