/*
 * Carries a selection flag and a list of item strings; post builds one and sends it through the
 * default EventBus to its subscribers.
 */
package event;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ItemsSelectedEvent {
    public boolean selected;
    public ArrayList<String> items;

    public ItemsSelectedEvent(boolean selected, ArrayList<String> items) {
        this.selected = selected;
        this.items = items;
    }

    public static void post(boolean selected, ArrayList<String> items) {
        EventBus.getDefault().post(new ItemsSelectedEvent(selected, items));
    }
}
