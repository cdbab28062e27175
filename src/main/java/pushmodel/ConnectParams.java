package pushmodel;

/**
 * Where the TCP push server listens.
 */
public interface ConnectParams {

    String getHost();

    int getPort();
}
