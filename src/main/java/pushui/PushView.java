package pushui;

import pushmodel.TcpServerResponse;

/**
 * What the TCP push presenter reports to its host.
 */
public interface PushView {

    /** the push server's address arrived */
    void onSuccess(TcpServerResponse response);

    /** the address lookup failed */
    void onFailure(int errorCode, String message);

    /** the connection was dropped and must be made again */
    void onReconnecting();

    void onDataReceived();
}
