package app.loader;

import android.content.Context;

import com.melverel.box.common.tcp.base.ResultTask;

import app.model.JsonParseResult;

public class JsonStringLoader extends ResultTask<JsonParseResult> {

    private String json;

    public JsonStringLoader(Context c, String json) {
        super(c);
        this.json = json;
    }

    @Override
    protected JsonParseResult produce() {
        // Nothing is caught here, so any exception from parseJson propagates out of produce.
        return (JsonParseResult) new JsonParseResult().parseJson(json);
    }
}
