/*
 * Parses a JSON string into a SyncResponse built with the caller's map from type names to ids.
 */
package app.loader;

import android.content.Context;

import com.melverel.box.common.tcp.base.ResultTask;

import java.util.Map;

import pushmodel.SyncResponse;

public class TypedJsonLoader extends ResultTask<SyncResponse> {

    private String json;
    private Map<String,Integer> typeMap;
    public TypedJsonLoader(Context c, String json, Map<String,Integer> typeMap) {
        super(c);
        this.json = json;
        this.typeMap=typeMap;
    }

    @Override
    protected SyncResponse produce() {
        // The map is passed to the constructor, so the response already holds it when parseJson
        // runs.
        SyncResponse jsunResult = new SyncResponse(typeMap);
        jsunResult.parseJson(json);
        return jsunResult;
    }
}
