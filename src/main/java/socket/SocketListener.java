package socket;

import io.Channel;

/**
 * Events of one {@link SocketClient} connection. Called on the client's reader thread, or on the
 * thread that called close().
 */
public interface SocketListener {

    void onConnectFail(Exception e);

    void onConnectSuccess();

    void onDataAvailable(Channel channel, byte[] data);

    /** the peer ended the stream */
    void onEndSuccess();

    /** reading failed */
    void onEndException(Exception e);

    void onClosedSuccess();

    void onClosedException(Exception e);
}
