package app.binder;

import android.view.View;

/**
 * Receives clicks on list items bound by the item view binders.
 */
public interface BinderContext {
    void onItemClick(int position, View v);
}
