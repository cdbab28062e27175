package app.net;

import cb.b0_2;
import cb.h_2;
import cb.i_2;
import cb.p_2;
import cb.z_2;

import http.g_2;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

/** Access point to internal HTTP client operations; the implementation is assigned to {@link #instance}. */
public abstract class ConnectionBridge {
  /**
   * Null until an implementation is assigned; every call goes through it.
   */
  public static ConnectionBridge instance;

  public abstract void addLenientHeader(p_2.a_2 builder, String line);

  public abstract void addHeader(p_2.a_2 builder, String name, String value);

  public abstract void configureSecurity(i_2 tlsConfiguration,
      SSLSocket sslSocket, boolean isFallback);

  public abstract int getResponseCode(z_2.a_2 responseBuilder);

  public abstract boolean isReusable(h_2 pool, fb.c_2 connection);

  /**
   * Connection operations all take the pool explicitly, as the bridge holds no pool of its own.
   */
  public abstract Socket openSocket(h_2 connectionPool, cb.a_2 address,
      g_2 streamAllocation);

  public abstract boolean equalAddresses(cb.a_2 a, cb.a_2 b);

  public abstract fb.c_2 acquireStream(h_2 connectionPool,
      cb.a_2 address, g_2 streamAllocation, b0_2 route);

  public abstract void releaseConnection(h_2 connectionPool, fb.c_2 connection);

  public abstract fb.d_2 getRouteMap(h_2 connectionPool);

  /**
   * Both the given exception and the returned one may be null.
   */
  public abstract @Nullable IOException filterError(cb.d_2 call, @Nullable IOException e);
}
