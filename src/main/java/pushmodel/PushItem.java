package pushmodel;

import org.json.JSONObject;

/**
 * One synced push: its type (the dispatch tag) and the item as the server sent it.
 */
public class PushItem {

    private final int typeId;
    private final JSONObject json;

    public PushItem(int typeId, JSONObject json) {
        this.typeId = typeId;
        this.json = json;
    }

    public int getTypeId() {
        return typeId;
    }

    public JSONObject toJson() {
        return json;
    }
}
