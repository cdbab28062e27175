package adapter;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * MultiType adapter for the paged lists: one binder per item class.
 */
public class BaseListAdapter extends MultiTypeAdapter {

    public <T> void registerBinder(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        register(clazz, binder);
    }

    /**
     * Shows this list; the adapter keeps the reference, so later changes show after a notify.
     */
    public void setData(List<?> items) {
        setItems(items);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the item views from the current list.
     */
    public void reset() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * One page per item: the selected page runs from 0 to getMaxPage() - 1.
     */
    public int getMaxPage() {
        return getItemCount();
    }
}
