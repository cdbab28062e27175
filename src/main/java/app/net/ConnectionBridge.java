/*
 * Abstract hook set over OkHttp internals: header building, TLS setup on sockets, response codes,
 * and connection pool work such as reuse checks, socket and connection acquisition, release and
 * route lookup. Callers reach it through the static instance field, so that must be assigned
 * before any of these methods are used.
 */
package app.net;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

/** Access point to internal HTTP client operations; the implementation is assigned to {@link #instance}. */
public abstract class ConnectionBridge {
  /**
   * Public and mutable; reads see null until some code assigns an implementation.
   */
  public static ConnectionBridge instance;

  /**
   * Takes a whole raw header line, unlike addHeader, which takes the name and value apart.
   */
  public abstract void addLenientHeader(Headers.Builder builder, String line);

  public abstract void addHeader(Headers.Builder builder, String name, String value);

  public abstract void configureSecurity(ConnectionSpec tlsConfiguration,
      SSLSocket sslSocket, boolean isFallback);

  public abstract int getResponseCode(Response.Builder responseBuilder);

  public abstract boolean isReusable(ConnectionPool pool, RealConnection connection);

  public abstract Socket openSocket(ConnectionPool connectionPool, Address address,
      StreamAllocation streamAllocation);

  public abstract boolean equalAddresses(Address a, Address b);

  public abstract RealConnection acquireStream(ConnectionPool connectionPool,
      Address address, StreamAllocation streamAllocation, Route route);

  public abstract void releaseConnection(ConnectionPool connectionPool, RealConnection connection);

  public abstract RouteDatabase getRouteMap(ConnectionPool connectionPool);

  /**
   * May return null, as its annotation allows, so callers must check the result before throwing
   * it.
   */
  public abstract @Nullable IOException filterError(Call call, @Nullable IOException e);
}
