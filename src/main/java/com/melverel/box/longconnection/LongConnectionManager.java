package com.melverel.box.longconnection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import app.http.HttpClient;
import push.core.PushDispatcher;

/**
 * The old long connection: while running it keeps one streaming request to the connection server
 * open and hands every line it receives (one push as JSON) to the push dispatcher. It reports its
 * state with the status broadcasts the homes listen to, and asks its service to connect again
 * (message -126) 5 s after the stream ends.
 */
public class LongConnectionManager {

    private final Context context;
    private final Handler handler;
    private volatile boolean running;
    private volatile HttpURLConnection connection;

    public LongConnectionManager(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void connect(final String serverUrl, final String session) {
        running = true;
        new Thread(() -> read(serverUrl, session), "LongConnection").start();
    }

    private void read(String serverUrl, String session) {
        try {
            String url = serverUrl + (serverUrl.contains("?") ? "&" : "?") + "session_id="
                    + URLEncoder.encode(session, "UTF-8");
            connection = HttpClient.openUrl(url);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            context.sendBroadcast(new Intent("com.melverel.box.long.connection.status.success"));
            String line;
            while (running && (line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                ArrayList<JSONObject> items = new ArrayList<>();
                items.add(new JSONObject(line));
                new PushDispatcher().dispatch(599999, items);
            }
        } catch (Exception e) {
            if (running) {
                context.sendBroadcast(new Intent("com.melverel.box.long.connection.status.fail"));
            }
        } finally {
            HttpClient.disconnectQuietly(connection);
        }
        if (running) {
            handler.sendEmptyMessageDelayed(-126, 5000L);
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (!running) {
            HttpClient.disconnectQuietly(connection);
        }
    }
}
