/*
 * Shows a popup anchored to the bottom of the screen, at full screen width, holding a
 * PhotoGalleryView of time records to pick from. show inflates the layout and fills the private
 * fields, and only then calls setupGallery, which reads them to wire the listeners and preselect
 * the current record. Moving over an item reports onRecordFocused to the TimeRecordListener, and
 * clicking an item reports onRecordSelected. Positions outside the adapter's range are ignored.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.view.PhotoGalleryView;

import app.files2.MediaUtil;

import app.photogallery.adapter.TimeListMenuAdapter;

import java.util.List;

public class TimeListMenuWindow extends PopupWindow {
    private List<OneTimeRecord> records;
    /**
     * Set by show and handed to the listener with the first onItemSelected only, then reset to -1.
     * Later focus events pass -1, so the listener must find the record itself.
     */
    private int selectedIndex = -1;
    private PhotoGalleryView gallery;
    private TimeListMenuAdapter adapter;
    private TimeRecordListener listener;

    /**
     * The activity parameter is not stored. The popup starts non-focusable here and is made
     * focusable in show.
     */
    private TimeListMenuWindow(View contentView, Activity activity, int width, int height) {
        super(contentView, width, height, false);
    }

    private void setupGallery(OneTimeRecord selected) {
        gallery.setOnItemSelectedListener(new PhotoGalleryView.ItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                if (listener != null && position >= 0 && position < adapter.getItemCount()) {
                    OneTimeRecord record = (OneTimeRecord) adapter.getItem(position);
                    listener.onRecordFocused(record, selectedIndex);
                }
                selectedIndex = -1;
            }
        });
        gallery.setOnItemClickListener((v, position) -> {
            onGalleryItemClick(v, position);
        });

        // Every record equal to selected triggers setSelection, so with duplicates the last match
        // wins; if none matches, the gallery keeps its default selection.
        for(int i= 0; i< records.size(); i++)
        {
            OneTimeRecord record= records.get(i);
            if(selected.equals(record))
            {
                gallery.setSelection(i);
            }
        }
    }

    private void onGalleryItemClick(View v, int position) {
        if (listener != null && position >= 0 && position < adapter.getItemCount()) {
            OneTimeRecord record = (OneTimeRecord) adapter.getItem(position);
            listener.onRecordSelected(record);
        }
    }

    public interface TimeRecordListener {
        void onRecordSelected(OneTimeRecord record);

        void onRecordFocused(OneTimeRecord record, int selectedIndex);
    }

    /**
     * Height comes from the x204 dimension and width from the screen width. The window accepts
     * outside touches, is focusable, has a transparent background and is shown at the bottom of
     * the activity's decor view.
     */
    public static TimeListMenuWindow show(Activity activity, List<OneTimeRecord> records, TimeRecordListener recordListener, OneTimeRecord selected, int selectedIndex) {
        View view= activity.getLayoutInflater().inflate(R.layout.layout_of_timelist_menu_window, null);
        int width= (int) MediaUtil.getScreenWidth(activity);
        int height= (int)  activity.getResources().getDimension(R.dimen.x204);
        TimeListMenuWindow window = new TimeListMenuWindow(view, activity, width, height);
        // These assignments must come before setupGallery, which reads records, adapter, listener
        // and selectedIndex.
        window.records= records;

        window.gallery = (PhotoGalleryView) view.findViewById(R.id.mGallery);
        window.adapter= new TimeListMenuAdapter(activity, records);
        window.gallery.setAdapter(window.adapter);
        window.listener= recordListener;
        window.selectedIndex= selectedIndex;
        window.setupGallery(selected);

        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.update();
        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return window;
    }
}
