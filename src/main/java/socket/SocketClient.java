/*
 * Owns one TCP connection at a time for the whole process. connect() closes the old socket and
 * starts a reader thread that connects, publishes the socket and listener under the object lock,
 * then forwards each block it reads. connectThread marks the newest attempt, so an older thread
 * that connects late discards its socket. send() writes on the caller's thread, and close() clears
 * the shared fields before closing outside the lock.
 */
package socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import io.Channel;

/**
 * The one TCP connection of the push client. connect() opens it on a reader thread that hands
 * every block it reads to the listener; send() writes on the caller's thread.
 */
public class SocketClient {

    /**
     * The only instance; the constructor is never called elsewhere here.
     */
    private static final SocketClient instance = new SocketClient();

    private Socket socket;
    private SocketListener listener;
    private Thread connectThread;

    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * Closes any earlier connection first, then connects in the background.
     */
    public void connect(final String host, final int port, final SocketListener listener) {
        close();
        // Reads the listener passed in, not the field, since the field belongs to the current
        // connection.
        Thread t = new Thread(() -> run(host, port, listener), "SocketClient");
        synchronized (this) {
            connectThread = t;
        }
        t.start();
    }

    private void run(String host, int port, SocketListener listener) {
        Socket s = new Socket();
        try {
            // Gives up after 15 seconds; a refused or timed-out connect is reported only through
            // onConnectFail.
            s.connect(new InetSocketAddress(host, port), 15000);
        } catch (IOException e) {
            listener.onConnectFail(e);
            return;
        }
        Channel channel = new Channel(s);
        boolean superseded;
        synchronized (this) {
            // A connect() made while this thread was connecting replaced connectThread, so this
            // socket is closed with no events.
            superseded = connectThread != Thread.currentThread();
            if (!superseded) {
                socket = s;
                this.listener = listener;
            }
        }
        if (superseded) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return;
        }
        listener.onConnectSuccess();
        try {
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, ending the loop; each block is copied
            // because the buffer is reused for the next read.
            while ((n = in.read(buffer)) > 0) {
                listener.onDataAvailable(channel, Arrays.copyOf(buffer, n));
            }
            listener.onEndSuccess();
        } catch (IOException e) {
            // a close() from this side also ends the read; only a failure of the live socket counts
            if (!isCurrent(s)) {
                return;
            }
            listener.onEndException(e);
        }
        // Checked again so a reader ending after a newer connect() does not close the newer
        // socket.
        if (isCurrent(s)) {
            close();
        }
    }

    private synchronized boolean isCurrent(Socket s) {
        return socket == s;
    }

    public void send(byte[] data, RequestCallback callback) {
        Socket s;
        synchronized (this) {
            // Read under the lock but written outside it, so a slow write does not block connect()
            // or close().
            s = socket;
        }
        try {
            if (s == null || s.isClosed()) {
                throw new IOException("not connected");
            }
            OutputStream out = s.getOutputStream();
            // Locking the socket keeps writes from several threads from interleaving their bytes.
            synchronized (s) {
                out.write(data);
                out.flush();
            }
            callback.onRequestComplete();
        } catch (IOException e) {
            callback.onRequestException(e);
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void close() {
        Socket s;
        SocketListener l;
        synchronized (this) {
            s = socket;
            l = listener;
            socket = null;
            listener = null;
        }
        // Nothing is open, so no listener is called.
        if (s == null) {
            return;
        }
        try {
            // Closing also makes the reader's read throw, and that thread then finds its socket no
            // longer current and stops quietly.
            s.close();
            l.onClosedSuccess();
        } catch (IOException e) {
            l.onClosedException(e);
        }
    }
}
