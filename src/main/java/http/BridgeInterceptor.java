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
    public final OkHttpClient cookieJar;

    public BridgeInterceptor(OkHttpClient cookieJar) {
        this.cookieJar = cookieJar;
    }

    /**
     * Passes the chain's request and exchange on unchanged. Only the third argument is rebuilt,
     * from cookieJar, chain and hasBody. The "GET" comparison is case-sensitive.
     */
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
        Request request = realInterceptorChain.request();
        StreamAllocation exchange = realInterceptorChain.streamAllocation();

        // set for every method except GET
        boolean hasBody = !request.method().equals("GET");

        return realInterceptorChain.proceed(request, exchange, exchange.newStream(cookieJar, chain, hasBody), exchange.connection());
    }
}
