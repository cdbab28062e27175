/*
 * A horizontal photo strip that snaps the nearest item to the center when scrolling stops. The
 * current selection is kept in selectedPosition, which only the scroll listener writes when
 * scrolling goes idle. That value drives Enter and D-pad center clicks in onKeyDown. setSelection
 * scrolls to a position and posts a focus request, leaving the selection to the listener.
 * setSpacing puts a gap before every item except the first.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 图片浏览组件
 */
public class PhotoGalleryView extends RecyclerView{

    /**
     * Stays -1 until the first settled scroll picks an item, and getSelectedItemPosition returns
     * it as is.
     */
    private int selectedPosition=-1;
    private ItemSelectedListener itemSelectedListener;
    private ItemClickListener itemClickListener;

    public PhotoGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);
        setFocusable(true);
        // Focusable for D-pad use but not in touch mode, and children may draw into the padding.
        setFocusableInTouchMode(false);
        setClipToPadding(false);

        // Selection changes only when scrolling goes idle, and only to a new position. If both the
        // first completely visible and the first visible position give -1, the selection is left unchanged.
        addOnScrollListener(new RecyclerView.OnScrollListener() { //set selected item
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == SCROLL_STATE_IDLE){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                    if (linearLayoutManager!=null){
                        // Prefers the first item fully on screen; when none is, as with items
                        // wider than the view, it falls back to the first partly visible one.
                        int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (position==-1){
                            position = linearLayoutManager.findFirstVisibleItemPosition();
                        }
                        if (position!=selectedPosition && position!=-1){
                            // The selection is updated even without a listener; the listener is
                            // told only when the item's view can be found.
                            selectedPosition = position;
                            if (itemSelectedListener != null){
                                View itemView = linearLayoutManager.findViewByPosition(position);
                                if (itemView != null) itemSelectedListener.onItemSelected(itemView, position);
                            }
                        }
                    }
                }
            }
        });
    }

    public int getSelectedItemPosition(){
        return selectedPosition;
    }

    /**
     * @param position the position to focus
     */
    private void focusItem(int position) {
        View view = getLayoutManager().findViewByPosition(position);
        if (null != view) {
            view.requestFocus();
        }
    }

    public void setUnselectedAlpha(float alpha) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_ENTER){
            // A click is reported only for a selected item whose view is laid out; otherwise the
            // key goes to the default handling.
            if (itemClickListener != null && selectedPosition >= 0){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                if (linearLayoutManager!=null){
                    View view = linearLayoutManager.findViewByPosition(selectedPosition);
                    if (view != null){
                        itemClickListener.onItemClick(view, selectedPosition);
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setSelection(int position) {
        // selectedPosition is not written here. Focus is posted so the item can be laid out after
        // the scroll first; if no view exists by then, nothing is focused.
        scrollToPosition(position);
        final int scrollTo = position;
        post(()->focusItem(scrollTo));
    }

    public void setOnItemClickListener(ItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }

    public void setOnItemSelectedListener(ItemSelectedListener selectedListener){
        this.itemSelectedListener = selectedListener;
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }

    public interface ItemSelectedListener{
        public void onItemSelected(View view, int position);
    }

    /**
     * Sets the spacing between items in a Gallery
     *
     * @param spacing The spacing in pixels between items in the Gallery
     */
    public void setSpacing(int spacing) {
        // Whatever decoration sits at index 0 is removed, so this assumes the spacing decoration
        // is the first one; a spacing of 0 or less leaves none.
        if (getItemDecorationCount()>0) removeItemDecorationAt(0);
        if (spacing > 0) addItemDecoration(new SpacingDecoration(spacing));
    }

  private static class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    SpacingDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                                        RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      // Only the left edge is offset, and only for positions above 0, so with spacing 10, items 0,
      // 1 and 2 get left offsets 0, 10 and 10; a view with no adapter position (-1) gets none.
      if (position > 0)     outRect.left = spacing;
    }
  }
}
