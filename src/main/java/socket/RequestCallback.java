package socket;

/**
 * Outcome of one {@link SocketClient#send} call.
 */
public interface RequestCallback {

    void onRequestException(Exception e);

    void onRequestComplete();
}
