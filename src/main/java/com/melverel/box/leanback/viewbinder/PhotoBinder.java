/*
 * Base for the photo grids: it turns auto-focus on only after NavigationMenuBar.photoTipShown is
 * set, and its PhotoHolder animates focus for the album, location and main-list binders.
 */
package com.melverel.box.leanback.viewbinder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.leanback.view.NavigationMenuBar;

import app.binder.BinderContext;
import focus.FocusAnimator;

public abstract class PhotoBinder<ITEM, VH extends PhotoBinder.PhotoHolder> extends BaseItemViewBinder<ITEM, VH> {

    private final FocusAnimator focusAnimator = FocusAnimator.getInstance();

    /**
     * Reads the static flag on each call, so a change in the flag affects the next check.
     */
    @Override
    protected boolean shouldAutoFocus() {
        return NavigationMenuBar.photoTipShown;
    }

    public PhotoBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);

    }

    public class PhotoHolder extends BaseItemViewHolder {
        protected PhotoHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The focused view scales in first, then the view that was selected before scales
                // out.
                focusAnimator.focusIn(v).start();

                View oldSelected = selectItem(this);
                if (oldSelected != null) {
                    focusAnimator.focusOut(oldSelected).start();
                }

            } else {
                // Focus loss only animates out; the selected state is left as it is.
                focusAnimator.focusOut(v).start();

            }
        }


    }

}
