/*
 * Shows a full-screen, focusable popup holding a five-column grid of albums. The static create
 * factory inflates the layout, attaches an AlbumAdapter, preselects the given album and shows the
 * window centred over the activity's decor view before returning it. D-pad keys on the grid move
 * the selection across row edges, and MENU closes the popup. A click reports the index and album
 * to the listener and then closes the popup. The listener can only be set after create returns,
 * when the window is already visible.
 */
package com.melverel.box.androidclient.music.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import app.ui4.AlbumAdapter;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;

import music.MusicAlbum;

import java.util.List;

public class AlbumPopupWindow extends PopupWindow {
    private GridView gridView;
    private AlbumAdapter adapter;
    private final Activity activity;
    private AlbumSelectListener selectListener;

    private AlbumPopupWindow(View view, int width, int height, Activity activity) {
        super(view, width, height);
        this.activity = activity;
        gridView = view.findViewById(R.id.list);
        gridView.setNumColumns(5);
        gridView.setOnKeyListener(this::onGridKey);
        gridView.setOnItemClickListener(this::onGridItemClick);
    }

    /**
     * Acts only on ACTION_DOWN, using the five columns set in the constructor. LEFT from a
     * first-column cell (5, 10, …) moves to the previous row's last cell, e.g. 5 → 4. RIGHT from a
     * last-column cell moves to the next row's first cell, e.g. 4 → 5. RIGHT on the final item is
     * consumed, so the selection stays put. MENU dismisses the popup but still returns false, so
     * the event keeps propagating.
     */
    private boolean onGridKey(View view, int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            int position = gridView.getSelectedItemPosition();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (position > 0 && position % 5 == 0) {
                    gridView.setSelection(position - 1);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                position += 1;
                if (position >= adapter.getCount()) {
                    return true;
                }
                if (position % 5 == 0) {
                    gridView.setSelection(position);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                hidePopup();
            }
        }
        return false;
    }

    /**
     * With no listener registered, a click does nothing and the popup stays open.
     */
    private void onGridItemClick(AdapterView parent, View view, int index, long id) {
        if (selectListener != null) {
            selectListener.onAlbumSelected(index, (MusicAlbum) adapter.getItem(index));
            hidePopup();
        }
    }

    public static AlbumPopupWindow create(Activity activity, List<MusicAlbum> dataList, MusicAlbum sel) {
        View view = activity.getLayoutInflater().inflate(R.layout.music_album_pop_window, null);
        int width = (int) MediaUtil.getScreenWidth(activity);
        int height = (int) MediaUtil.getScreenHeight(activity);
        AlbumPopupWindow window = new AlbumPopupWindow(view, width, height, activity);
        window.adapter = new AlbumAdapter(activity, dataList);
        window.gridView.setAdapter(window.adapter);
        window.adapter.notifyDataSetChanged();
        // The first album equal to sel is preselected. A null sel, or one not in the list, leaves
        // the grid's default selection.
        if (sel != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (sel.equals(dataList.get(i))) {
                    window.gridView.setSelection(i);
                    break;
                }
            }
        }
        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.update();
        window.setTouchable(true);
        window.setFocusable(true);
        // A non-null background is set so the outside-touchable setting can dismiss the window
        // when the user touches outside it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.show();
        return window;
    }

    /**
     * Dismissing only while showing makes repeated calls harmless. Dismissal also fires any
     * OnDismissListener the caller registered.
     */
    public void hidePopup() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setAlbumSelectListener(AlbumSelectListener listener) {
        selectListener = listener;
    }

    public void show() {
        this.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public interface AlbumSelectListener {
        public void onAlbumSelected(int index, MusicAlbum album);
    }
}
