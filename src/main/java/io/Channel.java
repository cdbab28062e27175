package io;

import java.net.Socket;

/**
 * The connection a block of data came from.
 */
public final class Channel {

    private final Socket socket;

    public Channel(Socket socket) {
        this.socket = socket;
    }

    public boolean isOpen() {
        return socket.isConnected() && !socket.isClosed();
    }
}
