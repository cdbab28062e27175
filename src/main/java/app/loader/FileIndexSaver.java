/*
 * Copies a list of push items, groups their JSON by type id and hands each group to a
 * PushDispatcher in one call per type. After all groups are dispatched, a non-empty path is
 * recorded as the push id in PushManager and copied onto the result. Any exception during
 * grouping, dispatch or recording marks the result failed instead of escaping produce().
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import com.melverel.box.common.tcp.base.ResultTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pushmodel.PushItem;
import pushmodel.FactoryPushResponse;

import org.json.JSONObject;

import push.core.PushDispatcher;
import push.core.PushManager;

public class FileIndexSaver extends ResultTask<FactoryPushResponse> {


    private PushDispatcher writer;
    private Map<Integer,ArrayList<JSONObject>> groupedItems;
    private ArrayList<PushItem> items;
    private Map<String,Integer> typeMap;
    private String path;
    public FileIndexSaver(Context c, String path, ArrayList<PushItem> items, Map<String,Integer> typeMap) {
        super(c);
        this.path = path;
        // The items are copied into a new list, so later adds or removes on the caller's list do
        // not change what this task iterates.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        writer=new PushDispatcher();
        groupedItems=new HashMap<>();
        this.typeMap=typeMap;
    }


    @Override
    protected FactoryPushResponse produce() {
        FactoryPushResponse result =new FactoryPushResponse();
        try {
            for (int i=0;i<items.size();i++){

                PushItem item=items.get(i);
                int typeId=item.getTypeId();
                // The first item of each type id creates that type's list; later items append to
                // it. For example, type ids 3, 5, 3 give {3: [first, third], 5: [second]}, with
                // input order kept inside each group.
                ArrayList<JSONObject> itemArrayList= groupedItems.get(typeId);
                if (itemArrayList==null){
                    itemArrayList=new ArrayList<>();
                    groupedItems.put(typeId,itemArrayList);
                }
                itemArrayList.add(item.toJson());
            }
            // Groups are dispatched in HashMap iteration order, not in input order, so two types
            // may reach the dispatcher in either order.
            for(Map.Entry<Integer, ArrayList<JSONObject>> temp: groupedItems.entrySet()) {
                Integer type=  temp.getKey();
                ArrayList<JSONObject> entries= temp.getValue();
                writer.dispatch(type,entries);
            }
            // State becomes true only after every dispatch has returned; an exception from toJson
            // or dispatch jumps to the catch, which sets it false and skips the push id.
            result.setState(true);
            // A null or empty path skips both the push id and setPath, so the result's path keeps
            // whatever FactoryPushResponse sets by default.
            if(!TextUtils.isEmpty(path)){
                PushManager.getInstance().setPushId(path);
                result.setPath(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setState(false);
        }
        return result;
    }

}
