package pushmodel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page of a sync (cmd_key 16781314): data {"sync_id", "has_more", "list":[{"id","type",...}]}.
 * The type map is shared by the pages of one sync: it records the type of every item id taken,
 * so an item that comes again on a later page is not taken twice.
 */
public class SyncResponse extends PushResponse {

    private final Map<String, Integer> typeMap;
    private final ArrayList<PushItem> items = new ArrayList<>();
    private String syncId;
    private boolean hasMore;

    public SyncResponse(Map<String, Integer> typeMap) {
        this.typeMap = typeMap;
    }

    @Override
    protected void parseData(JSONObject data) {
        syncId = data.optString("sync_id");
        hasMore = data.optBoolean("has_more") || data.optInt("has_more") == 1;
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String id = item.optString("id");
            int type = item.optInt("type");
            if (typeMap.containsKey(id)) {
                continue;
            }
            typeMap.put(id, type);
            items.add(new PushItem(type, item));
        }
    }

    public String getSyncId() {
        return syncId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public ArrayList<PushItem> getItems() {
        return items;
    }
}
