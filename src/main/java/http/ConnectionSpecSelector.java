package http;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

/**
 * Selects a connection spec for a {@link SSLSocket}.
 */
public final class ConnectionSpecSelector {
    /**
     * Specs are tried in list order. nextModeIndex marks where the next attempt starts, so each
     * spec is used at most once per selector.
     */
    private final List<ConnectionSpec> connectionSpecs;
    private int nextModeIndex = 0;
    private boolean isFallback;
    private boolean connectionFailed;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Returns whether there is another connection spec to attempt or not
     */
    private boolean isCompatibleFromIndex(SSLSocket socket){
        // Scans only from nextModeIndex, meaning the specs after the one just chosen.
        for(int i = nextModeIndex; i<connectionSpecs.size(); i++){
            final ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if(connectionSpec.isCompatible(socket)){
                return true;
            }
        }
        return false;
    }

    /**
     * Configures the supplied SSLSocket using the next compatible connection spec, and returns
     * that spec.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;
        int i = nextModeIndex;
        for(int s = connectionSpecs.size(); i<s; i++){
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                // Moves past the chosen spec so that a retry picks a later one. Example: with
                // specs [A,B,C] and A fitting, the next index is 1.
                nextModeIndex = i + 1;
                break;
            }
        }

        // Thrown when no remaining spec fits the socket, including after every spec has been used.
        if(tlsConfiguration == null){
            // we were unable to find acceptable protocols
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + connectionFailed
                            + ", modes=" + connectionSpecs
                            + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // setFallback
        isFallback = isCompatibleFromIndex(sslSocket);

        // configure socket
        Internal.instance.apply(tlsConfiguration, sslSocket, connectionFailed);
        return tlsConfiguration;
    }

    /**
     * Marks the connection as failed and returns {@code true} if it should be retried with a
     * different connection spec.
     */
    public boolean shouldRetry(IOException e) {
        // Set even when no retry follows, so the next configureSecureSocket call passes true.
        connectionFailed = true;
        // No compatible later spec means there is nothing to fall back to.
        if(!isFallback){
            return false;
        }
        if (e instanceof ProtocolException) {
            return false;
        }

        if (e instanceof InterruptedIOException) {
            return false;
        }

        // Certificate failures and unverified peers do not depend on the chosen spec, so they end
        // retries.
        if (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) {
            return false;
        }
        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }

        // SSLHandshakeException and SSLProtocolException are SSLException subclasses, so any
        // remaining SSLException allows a retry.
        return e instanceof SSLHandshakeException || e instanceof SSLProtocolException || e instanceof SSLException;
    }
}
