package com.melverel.box.leanback.index;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag handling for the navigation list. It edits the same adapter that the key handling in
 * CustomNavigationActivity uses.
 */
public class ModuleTouchCallback extends ItemTouchHelper.Callback {

    private OperationalNavigationAdapter adapter;

    public ModuleTouchCallback(OperationalNavigationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.A(viewHolder, actionState);
        // On drag start, focus moves to the dragged item's title.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
           ((OperationalNavigationAdapter.ItemHolder) viewHolder).titleView.requestFocus();
        }
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);
        ((OperationalNavigationAdapter.ItemHolder) viewHolder).titleView.requestFocus();
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.m();
        // Hidden items return 0, so they cannot be dragged. Dragging another item clears the
        // checked selection and flags the dragged one. All four drag directions are allowed, with
        // no swipe.
        if (!adapter.getItems().get(position).showHidden) {
            return 0;
        }
        if (adapter.selectCheckedItem() && adapter.getSelectedPosition() != position) {
            adapter.clearSelection();
        }
        adapter.getItems().get(position).reverse = true;
        final int dragFlags = ItemTouchHelper.Callback.t(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0
        );
        return dragFlags;
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.j();
        int toPosition = target.j();
        // Refuses a hidden target, so shown items only trade places with shown ones.
        if (!adapter.getItems().get(toPosition).showHidden) {
            return false;
        }
        adapter.moveItem(fromPosition, toPosition);
        return true;
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction) {

    }

}
