/*
 * A vertical menu list that wraps D-pad focus: Down while the last item is focused moves focus to
 * the first item, and Up on the first moves it to the last. scrollAndFocus scrolls first when the
 * target item has no view yet. The listener given to setOnKeyListener is kept here and is
 * consulted only for keys other than Up and Down, before the default dispatch. selectItem requires
 * the adapter to be a MenuAdapter.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import player.menu.MenuAdapter;

public class MenuWrapper extends RecyclerView {
    protected LinearLayoutManager layoutManager;

    public MenuWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs, -1);
    }

    private void initLayout(Context context,
                            AttributeSet attrs,
                            int defStyleRes) {
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        setLayoutManager(layoutManager);
    }

    private void focusItem(int position) {
        View view = layoutManager.findViewByPosition(position);
        if (null != view) {
            view.requestFocus();
        }
    }

    private void focusItemDeferred(int position) {
        View view = layoutManager.findViewByPosition(position);
        if (null != view) {
            view.requestFocus();
        }
    }

    private boolean handleDownKey(KeyEvent event) {
        // Only a press is checked; a release, or a press when the last item is not laid out or not
        // focused, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 焦点在最后一项时，跳到第一项
            int last = layoutManager.getItemCount() - 1;
            View lastView = layoutManager.findViewByPosition(last);
            if (lastView != null) {
                if (lastView.hasFocus()) {
                    scrollAndFocus(0);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean handleUpKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int first = 0;
            View firstView = layoutManager.findViewByPosition(first);
            if (firstView != null) {
                if (firstView.hasFocus()) {
                    // Example: with 8 items and item 0 focused, Up scrolls to item 7 and focuses
                    // it.
                    scrollAndFocus(layoutManager.getItemCount() - 1);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When no view is returned for the position, scrollToPosition runs first and the focus attempt waits 200 ms.
     * If there is still no view then, focusItem does nothing.
     */
    private void scrollAndFocus(int position) {
        int delay = 0;
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            layoutManager.scrollToPosition(position);
            delay = 200;
        }
        // Focus is posted even when the view exists, so it is applied after the current key event
        // has been dispatched.
        postDelayed(()-> focusItem(position), delay);
    }

    /**
     * @param position the position of item user selected
     */
    public void selectItem(int position) {
        MenuAdapter adapter = (MenuAdapter)getAdapter();
        if (adapter.getItemCount() > 0) {
            // A negative position means the adapter's focus position is used; anything still
            // outside 0..count-1 becomes 0, so with 5 items a focus position of 7 selects item 0.
            // An empty adapter does nothing.
            if (position < 0) position = adapter.getFocusPosition();
            if (position < 0 || position >= adapter.getItemCount()) position = 0;
            layoutManager.scrollToPosition(position);
            final int selected = position;
            // Focus is posted so it runs after the scroll request has had a chance to lay the item
            // out; if no view exists by then, nothing is focused.
            post(()->focusItemDeferred(selected));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled=false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = handleDownKey(event);
                break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                handled = handleUpKey(event);
                break;
            }
            default:
                if (keyListener != null) {
                    handled = keyListener.onKey(this, event.getKeyCode(), event);
                }
                // Keys with no listener, or that the listener does not handle, fall through to
                // RecyclerView's own dispatch.
                if (!handled) return super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private OnKeyListener keyListener;

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // The listener is stored only in this field and super.setOnKeyListener is not called, so
        // it runs only from dispatchKeyEvent.
        keyListener = l;
    }
}
