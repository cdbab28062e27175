/*
 * Runs an HTTP request through HttpClient and parses the response body into a TcpServerResponse.
 */
package app.loader;

import android.content.Context;

import com.melverel.box.common.tcp.base.ResultTask;

import app.http.HttpClient;
import app.http.HttpClient.RequestBuilder;
import pushmodel.TcpServerResponse;

public class RequestJsonLoader extends ResultTask<TcpServerResponse> {
    private RequestBuilder request;
    public RequestJsonLoader(Context c,RequestBuilder request) {
        super(c);
        this.request=request;
    }
    @Override
    protected TcpServerResponse produce() {
        TcpServerResponse result = new TcpServerResponse();

        try {
            // A null body or a thrown exception both leave the freshly built, unparsed response as
            // the result, so callers never get null back.
            String json = HttpClient.executeForString(request);
            if (json != null) {
                result.parseJson(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
