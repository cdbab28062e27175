/*
 * Keeps a TCP push connection alive and turns the bytes it receives into sync work. connect opens
 * the socket through SocketClient. On success it restarts the heartbeat timer and sends a login
 * frame built by codec. onDataAvailable joins any leftover bytes in pendingData with each new
 * chunk, reads a 4-byte type at every offset, and hands the frame to a handler that returns the
 * next offset or saves an incomplete tail. A login reply or a newer push notice calls
 * syncPushData; sync pages collect in pushList and cmdKeyMap until the last page is saved, and
 * isAsync marks a sync in progress. Connect failures, close failures and bad response frames go
 * through scheduleReconnect, and every send runs as a SendTask on the shared executor.
 */
package push.tcp;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.jni.ec115;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.common.tcp.base.DefaultPresenter;
import com.melverel.box.common.tcp.base.WeakAsyncTask;

import socket.RequestCallback;
import socket.SocketClient;
import socket.SocketListener;

import io.Channel;

import app.http.HttpClient;

import app.files2.MediaUtil;

import app.log.AppLog;

import stream.Holder;

import session.SessionInfo;

import app.loader.FileIndexSaver;
import app.loader.JsonStringLoader;
import app.loader.RequestJsonLoader;
import app.loader.TypedJsonLoader;

import push.core.IntByteCodec;
import push.core.PushManager;
import push.core.TextDecoder;

import pushmodel.ConnectParams;
import pushmodel.FactoryPushResponse;
import pushmodel.LoginResponse;
import pushmodel.PushItem;
import pushmodel.SyncResponse;
import pushmodel.TcpServerResponse;

import pushui.PushView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Presenter for the push connection; the view, when attached, is cast to PushView and told about
 * data, results and reconnects.
 */
public class TcpPushPresenterImpl extends DefaultPresenter {

    /**
     * Performs one socket send on an executor thread so the caller never blocks on the write.
     */
    public static class SendTask extends WeakAsyncTask<TcpPushPresenterImpl, Void, Void, Void> {

        private byte[] data;
        private RequestCallback callback;

        SendTask(TcpPushPresenterImpl userTask, byte[] data, RequestCallback callback) {
            super(userTask);
            this.data = data;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null frame or callback is skipped silently, so the callback is never told about
            // it.
            if (data != null && callback != null) {
                SocketClient.getInstance().send(data, callback);
            }
            return null;
        }
    }

    /**
     * Set by syncPushData and cleared when a sync fails, its send fails or its save ends with
     * nothing newer to fetch; while set, push notices do not start another sync.
     */
    private AtomicBoolean isAsync = new AtomicBoolean(false);//正在同步文件
    /**
     * Tail of a frame cut off at the end of a chunk, kept from the start of its type field and put
     * in front of the next chunk; scheduleReconnect and disconnect drop it.
     */
    private byte[] pendingData;//未完整的数据包

    /**
     * Set after the burst of three heartbeats; if the next countdown still finds no timely frame,
     * the connection is dropped.
     */
    private boolean heartNoResponse = false;

    /**
     * Compared with String.compareTo, which orders by characters, not by number, so "2" sorts
     * after "10".
     */
    private String noticeId;//推送消息中的notice_id

    private CountDownTimer heartTimer;
    private ec115 codec;
    private static ExecutorService executor;
    private Handler mainHandler;

    /**
     * Time of the last heartbeat send; 0 means none since connect or the last heartbeat-triggered
     * reconnect.
     */
    private long heartSendTime;
    /**
     * Time the last frame type was read in onDataAvailable, whatever the type.
     */
    private long responseTime;

    /**
     * Items from every page of the current sync; cleared when a sync starts, fails or is saved
     * successfully.
     */
    private ArrayList<PushItem> pushList;
    private Map<String, Integer> cmdKeyMap;

    public TcpPushPresenterImpl() {
        codec = new ec115();
        mainHandler = new Handler(Looper.getMainLooper());
        pushList = new ArrayList<>();
        cmdKeyMap = new HashMap<>();
        // Static, so every new presenter replaces the shared pool. Because the LinkedBlockingQueue
        // is unbounded, extra sends wait in the queue instead of growing the pool past 7 threads.
        executor = new ThreadPoolExecutor(
                7,
                15,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        // 20 s countdown; onTick is empty, so all heartbeat logic runs when a countdown finishes
        // and is restarted there.
        heartTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // First countdown after connect: no heartbeat has been sent yet, so one is sent
                // and the countdown restarts.
                if (heartSendTime == 0) {
                    AppLog.log("TCP TcpPushPresenterImpl onFinish first send heart");
                    heartNoResponse = false;
                    heartSendTime = System.currentTimeMillis();
                    sendHeartbeat();
                    heartTimer.start();
                } else if (responseTime != 0 && responseTime >= heartSendTime &&
                        responseTime - heartSendTime <= 20000) {
                    AppLog.log("TCP TcpPushPresenterImpl onFinish  send heart");
                    heartNoResponse = false;
                    heartSendTime = System.currentTimeMillis();
                    sendHeartbeat();
                    heartTimer.start();
                } else {
                    // Second missed window in a row: the times are reset and a reconnect is
                    // posted; the timer is not restarted here, and onConnectSuccess restarts it.
                    if (heartNoResponse) {
                        AppLog.log("TCP TcpPushPresenterImpl onFinish  send heart three times no response");
                        //重连服务器
                        heartSendTime = 0;
                        responseTime = 0;
                        scheduleReconnect();
                    } else {
                        AppLog.log("TCP TcpPushPresenterImpl onFinish  send heart three times");
                        heartSendTime = System.currentTimeMillis();
                        // First missed window: three heartbeats go out at once and the next finish
                        // decides whether to reconnect.
                        for (int i = 0; i < 3; i++) {
                            sendHeartbeat();
                        }
                        heartNoResponse = true;
                        heartTimer.start();
                    }
                }
            }
        };
    }

    /**
     * Every ';' becomes '&'; for example "a=1;b=2" becomes "a=1&b=2". loginTcpServer URL-encodes
     * the result.
     */
    private String buildCookie() {
        return (HttpClient.currentCookie() + SessionInfo.getParams()).replaceAll(";", "&");
    }

    private void sendHeartbeat() {
        // The same value as the heartbeat case in onDataAvailable, which skips exactly these 4
        // bytes when it comes back.
        final byte[] heart = IntByteCodec.toBytes(1397706567);
        // Send results are ignored; liveness is judged only from responseTime in the timer.
        sendRequest(heart, new RequestCallback() {
            @Override
            public void onRequestException(Exception e) {
                //消息发送失败
            }

            @Override
            public void onRequestComplete() {

            }
        });
    }

    /**
     * Closes only an open socket; disconnect calls this through Holder.
     */
    private static void disconnectIfConnected(SocketClient socketClient){
        if(socketClient.isConnected()){
            socketClient.close();
        }
    }

    /**
     * Handles a fixed 12-byte frame: the first 4 bytes, the type, go to codec.MsgDecode as header
     * and the next 8 as body. Returns the offset just past the frame.
     */
    private int handleImPushMsg(byte[] data, int offset) {
        try {
            int dataLength = 0;
            // Fewer than 12 bytes left: the tail is kept and offset + remaining equals
            // data.length, which ends the read loop.
            if (data.length - offset < 12) {
                pendingData = new byte[data.length - offset];
                System.arraycopy(data, offset, pendingData, 0, pendingData.length);
                AppLog.log("TCP TcpPushPresenterImpl imNewPushMsg data less than 12 byte");
                dataLength = data.length - offset;
            } else {
                byte[] header = new byte[4];
                byte[] body = new byte[8];
                System.arraycopy(data, offset, header, 0, 4);
                System.arraycopy(data, offset + 4, body, 0, 8);
                byte[] byteMsg = codec.MsgDecode(getContext(), header, body);
                String response = "";
                if (byteMsg != null && byteMsg.length > 0) {
                    response = TextDecoder.decodeUtf8(byteMsg);
                }
                // An empty or undecodable result makes JSONObject throw, and a missing "data"
                // object fails on the next line; both land in the catch, which drops the rest of
                // the chunk.
                JSONObject responseJson = new JSONObject(response);
                int mt = responseJson.optInt("mt");
                JSONObject contentData = responseJson.optJSONObject("data");
                noticeId = contentData.optString("notice_id");
                AppLog.log("TCP TcpPushPresenterImpl imPushMsg response=" + response);
                // A sync starts only if none is running and either no push id is stored or
                // noticeId sorts after it.
                if (mt == 50332160) {//同步数据
                    AppLog.log("TCP TcpPushPresenterImpl imPushMsg MT_SYNC_PUSH_DATA");
                    if (isAsync.get()) {
                    } else {
                        AppLog.log("TCP TcpPushPresenterImpl imPushMsg !isAsync.get()");
                        if (TextUtils.isEmpty(PushManager.getInstance().getPushId())
                                || noticeId.compareTo(PushManager.getInstance().getPushId()) > 0) {
                            // The stored id is read before the lists are cleared, so the new sync
                            // starts from the last saved position.
                            String pushId = PushManager.getInstance().getPushId();
                            //同步数据
                            pushList.clear();
                            cmdKeyMap.clear();
                            syncPushData(pushId);
                        }
                    }

                }
                AppLog.log("imPushMsg response=" + response + " mt=" + mt);
                dataLength = 12;
            }
            return offset + dataLength;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.length;
    }

    /**
     * Handles a variable-length frame: 16 header bytes with the body length as an int at offset +
     * 12. For example, with offset 0, a 40-byte buffer and length 20, 36 bytes fit and 36 is
     * returned; with length 30, 46 > 40, so all 40 bytes are kept for the next chunk.
     */
    private int handleImSyncPushMsg(byte[] data, int offset) {
        try {
            int dataLength = 16;//包头长度,包括header+length
            if (data.length - offset < dataLength) {
                pendingData = new byte[data.length - offset];
                System.arraycopy(data, offset, pendingData, 0, pendingData.length);
                AppLog.log("TCP TcpPushPresenterImpl imSyncPushMsg data less than 16 byte");
                return data.length;
            }
            int packetLength = IntByteCodec.fromBytes(data, offset + 12);
            // Like handleImPushResponse, short or truncated packets here are kept in pendingData
            // from the start of their header.
            if (packetLength < 0) {
                AppLog.log("TCP TcpPushPresenterImpl imSyncPushMsg invalid body data length =" + packetLength);
                return data.length;
            }
            if (packetLength > data.length - offset - dataLength) {
                pendingData = new byte[data.length - offset];
                System.arraycopy(data, offset, pendingData, 0, pendingData.length);
                AppLog.log("TCP TcpPushPresenterImpl imSyncPushMsg body data is not completed");
                return data.length;
            }
            byte[] header = new byte[dataLength];
            byte[] body = new byte[packetLength];
            System.arraycopy(data, offset, header, 0, dataLength);
            System.arraycopy(data, offset + dataLength, body, 0, packetLength);
            byte[] byteMsg = codec.MsgDecode(getContext(), header, body);
            String response = "";
            if (byteMsg != null && byteMsg.length > 0) {
                response = TextDecoder.decodeUtf8(byteMsg);
            }
            JSONObject responseJson = new JSONObject(response);
            int mt = responseJson.optInt("mt");

            JSONObject contentData = responseJson.optJSONObject("data");
            noticeId = contentData.optString("notice_id");
            AppLog.log("TCP TcpPushPresenterImpl imPushMsg response=" + response);
            if (mt == 50332160) {//同步数据
                AppLog.log("TCP TcpPushPresenterImpl imPushMsg MT_SYNC_PUSH_DATA");
                if (isAsync.get()) {//正在同步,不用管
                } else {
                    AppLog.log("TCP TcpPushPresenterImpl imPushMsg !isAsync.get()");
                    if (TextUtils.isEmpty(PushManager.getInstance().getPushId())
                            || noticeId.compareTo(PushManager.getInstance().getPushId()) > 0) {
                        String pushId = PushManager.getInstance().getPushId();
                        //同步数据
                        pushList.clear();
                        cmdKeyMap.clear();
                        syncPushData(pushId);
                    }
                }
            }
            AppLog.log("imPushMsg response=" + response + " mt=" + mt);
            // Points at the next frame's type field.
            return offset + dataLength + packetLength;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.length;
    }

    /**
     * Same 16-byte header and length framing as handleImSyncPushMsg, but a failed decode or parse
     * posts a reconnect instead of only skipping the chunk.
     */
    private int handleImPushResponse(byte[] data, int offset) {
        int dataLength = 16;//包头长度,包括header+length
        if (data.length - offset < dataLength) {
            pendingData = new byte[data.length - offset];
            System.arraycopy(data, offset, pendingData, 0, pendingData.length);
            AppLog.log("TCP TcpPushPresenterImpl imPushResponse data less than 16 byte");
            return data.length;
        } else {
            int packetLength = IntByteCodec.fromBytes(data, offset + 12);
            AppLog.log("TCP TcpPushPresenterImpl imPushResponse body data length =" + packetLength);
            if (packetLength < 0) {
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse invalid body data length");
                return data.length;
            }
            if (data.length - offset - dataLength < packetLength) {
                pendingData = new byte[data.length - offset];
                System.arraycopy(data, offset, pendingData, 0, pendingData.length);
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse body data is not completed");
                return data.length;
            }
            byte[] header = new byte[dataLength];
            byte[] body = new byte[packetLength];
            System.arraycopy(data, offset, header, 0, dataLength);
            System.arraycopy(data, offset + dataLength, body, 0, packetLength);
            String response = "";
            int cmd_key;
            try {
                byte[] byteMsg = codec.MsgDecode(getContext(), header, body);
                if (byteMsg != null && byteMsg.length > 0) {
                    response = TextDecoder.decodeUtf8(byteMsg);
                }
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse response=" + response);
                JSONObject dataJson = new JSONObject(response);
                JSONObject dataData = dataJson.optJSONObject("data");
                // A missing cmd_key defaults to the key that syncPushData sends, so such a reply
                // is handled as a sync page.
                cmd_key = dataData.optInt("cmd_key", 16781314);
            } catch (Exception e) {
                e.printStackTrace();
                scheduleReconnect();
                return data.length;
            }
            // cmd_key 0 is the login reply; any other value is parsed as a sync page, with
            // cmdKeyMap passed to the loader.
            if (cmd_key == 0) {//登录
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse CMD_MSG_LOGIN");
                JsonStringLoader loader = new JsonStringLoader(getContext(), response);
                loader.setCallback(this::onLoginResponse);
                loader.start();
            } else {//同步
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse CMD_MSG_GET_PUSH");
                TypedJsonLoader loader = new TypedJsonLoader(getContext(), response, cmdKeyMap);
                loader.setCallback(this::onSyncResponse);
                loader.start();
            }
            AppLog.log("imPushResponse response=" + response);
            return offset + dataLength + packetLength;
        }
    }

    /**
     * Result of getTcpServer; dropped when no view is attached.
     */
    private void onTcpServerResponse(TcpServerResponse response) {
        PushView view = (PushView) getView();
        if (view == null)
            return;
        if (response.isState()) {
            view.onSuccess(response);
        } else {
            view.onFailure(response.getErrorCode(), response.getMessage());
        }
    }

    /**
     * Login success starts a sync from the stored push id; failure is only logged.
     */
    private void onLoginResponse(LoginResponse response) {
        if (response.isState()) {
            AppLog.log("TCP TcpPushPresenterImpl imPushResponse login finish and sync data");
            syncPushData(PushManager.getInstance().getPushId());
        } else {
            AppLog.log("TCP TcpPushPresenterImpl imPushResponse login fail and reconnect");
        }
    }

    /**
     * While more pages remain, the next page is requested from the returned sync id and its items
     * are appended; on the last page everything collected is handed to FileIndexSaver.
     */
    private void onSyncResponse(SyncResponse response) {
        if (response.isState()) {
            if (response.hasMore()) {
                syncPushData(response.getSyncId());
                pushList.addAll(response.getItems());
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse sync success and continue sync data");
            } else {
                pushList.addAll(response.getItems());
                FileIndexSaver saver = new FileIndexSaver(getContext(),
                        response.getSyncId(), pushList, cmdKeyMap);
                saver.setCallback(this::onFactoryPushResponse);
                saver.start();
                AppLog.log("TCP TcpPushPresenterImpl imPushResponse sync success");
            }
        } else {
            // Failure discards the partial pages and allows a later notice to start a new sync.
            isAsync.set(false);
            pushList.clear();
            cmdKeyMap.clear();
            AppLog.log("TCP TcpPushPresenterImpl imPushResponse sync fail");
        }
    }

    /**
     * Runs after the save. Success clears the collected data; if a notice newer than the saved
     * sync id arrived meanwhile, syncing continues from that id. A failed save keeps the lists, so
     * a follow-up sync adds to them.
     */
    private void onFactoryPushResponse(FactoryPushResponse response) {
        if (response.isState()) {
            pushList.clear();
            cmdKeyMap.clear();
            isAsync.set(false);
        }
        if (!TextUtils.isEmpty(noticeId) && !TextUtils.isEmpty(response.getSyncId())
                && noticeId.compareTo(response.getSyncId()) > 0) {
            syncPushData(response.getSyncId());
        } else {
            isAsync.set(false);
        }
        AppLog.log("TCP TcpPushPresenterImpl imPushResponse FactoryPushData success");
    }

    /**
     * Acts only while PushManager reports running. It closes the socket, tells the view and stops
     * the heartbeat; it does not call connect itself.
     */
    private void reconnect() {
        if (PushManager.getInstance().isRunning()) {
            AppLog.log("TCP TcpPushPresenterImpl reconnect");
            SocketClient.getInstance().close();
            PushView view = (PushView) getView();
            if (view != null) {
                view.onReconnecting();
            }
            heartTimer.cancel();
        }
    }

    /**
     * Restarts the full 20 s countdown, so heartbeats are held back while push frames keep
     * arriving.
     */
    private void resetCountTimer() {
        AppLog.log("TCP TcpPushPresenterImpl resetCountTimer");
        heartTimer.cancel();
        heartTimer.start();
    }

    /**
     * Posts to the main looper so the timer and view calls in reconnect run there whatever thread
     * calls this. pendingData is dropped at once so a stale tail is not joined to bytes from the
     * next connection.
     */
    private void scheduleReconnect() {
        mainHandler.post(this::reconnect);
        pendingData = null;
    }

    /**
     * Exceptions thrown by connect itself are only printed; later failures come through the
     * listener.
     */
    public void connect(final ConnectParams params) {
        try {
            SocketClient.getInstance().connect(params.getHost(), params.getPort(), new SocketListener() {
                @Override
                public void onConnectFail(Exception e) {
                    scheduleReconnect();
                    AppLog.log("TCP TcpPushPresenterImpl onConnectFail exception:" + e.getMessage());
                }

                @Override
                public void onConnectSuccess() {
                    // A fresh countdown for the new connection, followed by the login frame.
                    heartTimer.cancel();
                    heartTimer.start();
                    AppLog.log("TCP TcpPushPresenterImpl onConnectSuccess");
                    loginTcpServer();
                }

                @Override
                public void onDataAvailable(Channel channel, byte[] data) {
                    PushView view = (PushView) getView();
                    if (view != null) {
                        view.onDataReceived();
                    }
                    byte[] renderData = null;
                    // The saved tail goes first so a frame split across chunks is read whole.
                    if (pendingData != null && pendingData.length > 0) {
                        renderData = new byte[pendingData.length + data.length];
                        System.arraycopy(pendingData, 0, renderData, 0, pendingData.length);
                        System.arraycopy(data, 0, renderData, pendingData.length, data.length);
                        AppLog.log("TCP TcpPushPresenterImpl onDataAvailable exit renderData");
                    } else {
                        renderData = new byte[data.length];
                        System.arraycopy(data, 0, renderData, 0, data.length);
                        AppLog.log("TCP TcpPushPresenterImpl onDataAvailable not exit renderData");
                    }
                    // Cleared before the loop so only a tail saved during this pass survives to
                    // the next chunk.
                    pendingData = null;
                    for (int offset = 0; offset < renderData.length; ) {
                        int length = 4;//至少有type 4个字节
                        // Too few bytes even for a type field; they wait for the next chunk.
                        if (renderData.length - offset < length) {
                            pendingData = new byte[renderData.length - offset];
                            System.arraycopy(renderData, offset, pendingData, 0, pendingData.length);
                            AppLog.log("TCP TcpPushPresenterImpl onDataAvailable data less than 4 byte");
                            break;
                        }

                        int type = IntByteCodec.fromBytes(renderData, offset);
                        // Any frame, even an unknown type, counts as a sign of life for the
                        // heartbeat check.
                        responseTime = System.currentTimeMillis();
                        AppLog.log("TCP TcpPushPresenterImpl onDataAvailable  type=" + type
                                + " length=" + renderData.length + " mResponseTime=" + responseTime);
                        switch (type) {
                            case 1397706567://心跳
                                offset += length;
                                break;
                            case 1397706572:
                                offset = handleImPushMsg(renderData, offset);
                                // Push frames restart the heartbeat countdown; response frames do
                                // not.
                                postResetCountTimer();
                                break;
                            case 1397706571:
                                offset = handleImSyncPushMsg(renderData, offset);
                                postResetCountTimer();
                                break;
                            case 1397706570:
                                offset = handleImPushResponse(renderData, offset);
                                break;
                            default:
                                // An unknown type moves offset past the end, discarding the rest
                                // of the chunk.
                                offset += renderData.length;
                                break;
                        }
                    }
                }

                @Override
                public void onEndSuccess() {
                    AppLog.log("TCP TcpPushPresenterImpl onEndSuccess");
                }

                @Override
                public void onEndException(Exception e) {
                    AppLog.log("TCP TcpPushPresenterImpl onEndException e=" + e.getMessage());
                }

                @Override
                public void onClosedSuccess() {
                    AppLog.log("TCP TcpPushPresenterImpl onClosedSuccess");
                }

                @Override
                public void onClosedException(Exception e) {
                    // Only a close that fails triggers a reconnect; a normal close or end is just
                    // logged.
                    scheduleReconnect();
                    AppLog.log("TCP TcpPushPresenterImpl onClosedException e=" + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the socket if it is open, drops any partial frame and stops heartbeats.
     */
    public void disconnect() {
        AppLog.log("TCP TcpPushPresenterImpl disconnect");
        Holder.just(SocketClient.getInstance()).subscribe(TcpPushPresenterImpl::disconnectIfConnected);
        pendingData = null;
        if (heartTimer != null) {
            heartTimer.cancel();
        }
    }

    /**
     * Fetches server details over HTTP; the result goes to onTcpServerResponse.
     */
    public void getTcpServer() {
        AppLog.log("TCP TcpPushService begin getTcpServer");
        HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder("https://ws.cloudbox.example/get_tcp_server");
        RequestJsonLoader loader = new RequestJsonLoader(getContext(), builder);
        loader.setCallback(this::onTcpServerResponse);
        loader.start();
    }

    public void loginTcpServer() {
        try {
            AppLog.log("TCP TcpPushPresenterImpl loginTcpServer");
            // The cookie text is URL-encoded as UTF-8 before it goes into the login frame.
            String params = "cookie=" + URLEncoder.encode(buildCookie(), "UTF-8");
            AppLog.log("[Client] cookie length=" + params.length());
            int appId = 3;
            // hashCode may be negative and the addition wraps on overflow; for "abc" (hash 96354)
            // the id is 96469.
            int clientId = MediaUtil.getDeviceId().hashCode() + 115;
            // A user id that is not numeric throws here and the catch skips the login entirely.
            int userId = Integer.parseInt(DiskApplication.getInstance().getAccount().getUserId());
            int clientWid = 1150;//1150
            int serverWid = 0;
            // The reply comes back as a response frame with cmd_key 0 and is handled by
            // onLoginResponse.
            byte[] sendBuffer = codec.MsgFirstReqEncode(getContext(), appId,
                    clientId, userId, clientWid, serverWid, params);
            sendRequest(sendBuffer, new RequestCallback() {
                @Override
                public void onRequestException(Exception e) {
                    AppLog.log("TCP TcpPushPresenterImpl login requestException");
                }

                @Override
                public void onRequestComplete() {
                    AppLog.log("TCP TcpPushPresenterImpl login requestComplete");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncPushData(String syncId) {
        try {
            // Set before the request is built so notices arriving meanwhile do not start a second
            // sync.
            isAsync.set(true);
            AppLog.log("TCP TcpPushPresenterImpl syncPushData syncId=" + syncId);
            JSONObject jsonObject = new JSONObject();
            // With a null syncId, org.json's put removes the key, so the body carries only "type".
            jsonObject.put("id", syncId);
            jsonObject.put("type", 115);
            byte[] message = buildNormalRequest(1151,
                    16781314,
                    jsonObject.toString());
            sendRequest(message, new RequestCallback() {

                @Override
                public void onRequestException(Exception e) {
                    AppLog.log("TCP TcpPushPresenterImpl syncPushData requestException");
                    // A failed send clears the flag so a later notice can retry.
                    isAsync.set(false);
                }

                @Override
                public void onRequestComplete() {
                    AppLog.log("TCP TcpPushPresenterImpl syncPushData requestComplete");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isAsync.set(false);
        }
    }

    /**
     * Passes the presenter's context along with the message fields to the codec.
     */
    private byte[] buildNormalRequest(int mt, int key, String params) {
        return codec.MsgNormalReqEncode(getContext(), mt, key, params);
    }

    /**
     * Heartbeats, login and sync requests all go through here, so socket writes stay off the
     * calling thread.
     */
    private void sendRequest(byte[] data, RequestCallback callback) {
        new SendTask(this, data, callback)
                .executeOnExecutor(executor);
    }

    /**
     * The countdown is restarted on the main looper even though onDataAvailable calls this.
     */
    private void postResetCountTimer() {
        mainHandler.post(this::resetCountTimer);
    }
}
