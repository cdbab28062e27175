package app.binder;

import android.view.View;

/**
 * Receives long presses on list items bound by the item view binders.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position, View v);
}
