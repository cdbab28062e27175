package http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * Takes the exchange from the chain and proceeds with the request.
 */
public final class BridgeInterceptor implements Interceptor {
    public final OkHttpClient client;

    public BridgeInterceptor(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Passes the chain's request and exchange on unchanged. Only the third argument is rebuilt,
     * from client, chain and doExtensiveHealthChecks. The "GET" comparison is case-sensitive.
     */
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
        Request request = realInterceptorChain.request();
        StreamAllocation streamAllocation = realInterceptorChain.streamAllocation();

        // set for every method except GET
        boolean doExtensiveHealthChecks = !request.method().equals("GET");

        return realInterceptorChain.proceed(request, streamAllocation, streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
    }
}
