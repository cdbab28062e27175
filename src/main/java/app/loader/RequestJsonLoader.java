package app.loader;

import android.content.Context;

import com.melverel.box.common.tcp.base.ResultTask;

import app.http.HttpClient;
import app.http.HttpClient.RequestBuilder;
import app.model.JsonLoadResult;

public class RequestJsonLoader extends ResultTask<JsonLoadResult> {
    private RequestBuilder request;
    public RequestJsonLoader(Context c,RequestBuilder request) {
        super(c);
        this.request=request;
    }
    @Override
    protected JsonLoadResult produce() {
        JsonLoadResult result = new JsonLoadResult();

        try {
            // A null body or any exception returns an unparsed result; the error is only printed,
            // not recorded in the result.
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
