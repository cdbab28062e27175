/*
 * Parses a JSON string into a LoginResponse as this task's result; the cast requires parseJson to
 * return a LoginResponse.
 */
package app.loader;

import android.content.Context;

import com.melverel.box.common.tcp.base.ResultTask;

import pushmodel.LoginResponse;

public class JsonStringLoader extends ResultTask<LoginResponse> {

    private String json;

    public JsonStringLoader(Context c, String json) {
        super(c);
        this.json = json;
    }

    @Override
    protected LoginResponse produce() {
        return (LoginResponse) new LoginResponse().parseJson(json);
    }
}
