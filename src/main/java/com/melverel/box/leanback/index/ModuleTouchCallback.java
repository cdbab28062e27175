/*
 * Drag-only ItemTouchHelper callback for the navigation list. getMovementFlags lets shown items be
 * dragged in any direction, and onMove applies each drop through the adapter's moveItem. The
 * selection hooks keep focus on the dragged item's title. Swiping is never enabled.
 */
package com.melverel.box.leanback.index;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ModuleTouchCallback extends ItemTouchHelper.Callback {

    private OperationalNavigationAdapter adapter;

    public ModuleTouchCallback(OperationalNavigationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Focus moves to the dragged item's title when a drag starts, and clearView does the same
        // when it ends.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
           ((OperationalNavigationAdapter.ItemHolder) viewHolder).titleView.requestFocus();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ((OperationalNavigationAdapter.ItemHolder) viewHolder).titleView.requestFocus();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Hidden items return 0 and cannot be picked up. Picking up a shown item clears any other
        // checked selection and sets reverse on the item.
        int position = viewHolder.getLayoutPosition();
        if (!adapter.getItems().get(position).showHidden) {
            return 0;
        }
        if (adapter.selectCheckedItem() && adapter.getSelectedPosition() != position) {
            adapter.clearSelection();
        }
        adapter.getItems().get(position).reverse = true;
        final int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0
        );
        return dragFlags;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A drop onto a hidden slot is refused, so shown items only trade places with other shown
        // items.
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (!adapter.getItems().get(toPosition).showHidden) {
            return false;
        }
        adapter.moveItem(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

}
