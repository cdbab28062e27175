/*
 * Sets each list item's selected and focused state from the adapter's current page, and moves that
 * page as focus moves between items. On every bind, the item at the page position keeps its
 * highlight and may take focus, while every other item is cleared. A focus gain makes its position
 * the page and unselects one other highlighted child. The adapter must implement both PageListener
 * and PagedListBase, because it is cast to each without checks.
 */
package com.melverel.box.leanback.viewbinder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import app.paging.PageListener;
import app.paging.PagedListBase;
import app.files2.MediaUtil;
import app.binder.BinderContext;
import app.binder.OnItemLongClickListener;
import me.drakeet.multitype.ItemViewBinder;

public abstract class BaseItemViewBinder<T, VH extends BaseItemViewBinder.BaseItemViewHolder>
        extends ItemViewBinder<T, VH> {

    /**
     * Held weakly so the binder does not keep the RecyclerView alive; once it is cleared, the
     * sibling lookup finds nothing.
     */
    private WeakReference<RecyclerView> recyclerRef;

    private final BinderContext clickListener;
    private OnItemLongClickListener longClickListener;

    /**
     * Subclasses turn this off to stop bind from pulling focus; keepSelection can only be changed
     * through setKeepSelection.
     */
    protected boolean autoRequestFocus = true;
    private boolean keepSelection = true;

    protected BaseItemViewBinder(BinderContext clickListener, RecyclerView recyclerView) {
        this.clickListener = clickListener;
        this.recyclerRef = new WeakReference<RecyclerView>(recyclerView);
    }

    /**
     * Returns the first laid-out child other than self that is still selected, or null when there
     * is none or the RecyclerView is gone.
     */
    private View findOtherSelectedChild(View self) {

        View otherSelectedChild = null;
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != self) {
                    if (child.isSelected()) {
                        otherSelectedChild = child;
                        break;
                    }
                }
            }
        }

        return otherSelectedChild;
    }

    /**
     * The holder becomes its own focus listener and the adapter is told the bound position; every
     * position other than getPage() has its selection cleared, so a recycled view does not keep an
     * old highlight.
     */
    protected void bindSelection(VH holder, T item) {
        holder.itemView.setOnFocusChangeListener(holder);
        ((PageListener) getAdapter()).onPageSelected(holder.getAdapterPosition());

        if (holder.getAdapterPosition() == ((PagedListBase) getAdapter()).getPage()) {

            if (keepSelection) {
                holder.itemView.setSelected(true);
            }
            // Focus is requested only when the field, the subclass hook and the adapter's enabled
            // state all agree.
            if (autoRequestFocus && shouldAutoFocus()
                    && ((PagedListBase) getAdapter()).isEnabled()) {
                holder.itemView.requestFocus();
            }
        } else {
            holder.itemView.setSelected(false);
        }
    }

    /**
     * Clears at most one other selected child and returns it, or null, so a caller can update it.
     */
    protected View selectItem(final BaseItemViewHolder vh) {
        int position = vh.getAdapterPosition();

        ((PagedListBase) getAdapter()).setPage(position);

        vh.itemView.setSelected(true);
        View otherSelectedChild = findOtherSelectedChild(vh.itemView);
        if (otherSelectedChild != null) {
            otherSelectedChild.setSelected(false);
        }
        return otherSelectedChild;
    }

    protected boolean shouldAutoFocus() {
        return true;
    }

    public void setKeepSelection(boolean keepSelection) {
        this.keepSelection = keepSelection;
    }

    /**
     * Holders read this in their constructor, so holders built before this call get no long-click
     * handler.
     */
    public BaseItemViewBinder setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {

        public BaseItemViewHolder(View itemView) {
            super(itemView);
            MediaUtil.setViewsNotFocusable(itemView);

            if (clickListener != null) {
                itemView.setOnClickListener(v-> this.handleClick(v));
            }

            if (longClickListener != null) {
                itemView.setOnLongClickListener(v-> this.handleLongClick(v));
            }
        }

        /**
         * Two holders that are not bound both report RecyclerView.NO_POSITION and so compare
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            // Equality compares only the adapter position, not the view or the item.
            if (!(o instanceof BaseItemViewBinder.BaseItemViewHolder)) {
                return false;
            }
            BaseItemViewBinder.BaseItemViewHolder vh = (BaseItemViewBinder.BaseItemViewHolder) o;
            return vh.getAdapterPosition() == getAdapterPosition();
        }

        /**
         * The position can be RecyclerView.NO_POSITION while adapter updates are pending.
         */
        private void handleClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), itemView);
        }

        private boolean handleLongClick(View view) {
            longClickListener.onItemLongClick(getAdapterPosition(), itemView);
            // Returning true consumes the long press, so the normal click does not fire as well.
            return true;
        }

        /**
         * Losing focus does nothing here; subclasses override this to clear the highlight.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                selectItem(this);
            }
        }
    }
}
