package http;

import cb.r_2;
import cb.u_2;
import cb.x_2;
import cb.z_2;

/**
 * Takes the exchange from the chain and proceeds with the request.
 */
public final class BridgeInterceptor implements r_2 {
    public final u_2 cookieJar;

    public BridgeInterceptor(u_2 cookieJar) {
        this.cookieJar = cookieJar;
    }

    /**
     * Passes the chain's request and exchange on unchanged. Only the third argument is rebuilt,
     * from cookieJar, chain and hasBody. The "GET" comparison is case-sensitive.
     */
    @Override public z_2 a(r_2.a_2 chain) {
        gb.g_2 realInterceptorChain = (gb.g_2) chain;
        x_2 request = realInterceptorChain.e();
        g_2 exchange = realInterceptorChain.k();

        // set for every method except GET
        boolean hasBody = !request.f().equals("GET");

        return realInterceptorChain.j(request, exchange, exchange.i(cookieJar, chain, hasBody), exchange.d());
    }
}
