/*
 * Shows a photo wall for one entry of a PhotoNavigator taken from MemoryCache, with a title, a
 * slideshow button (photo_ppt) and a RecyclerView driven by PhotoWallLayoutManager. The fragment
 * is its adapter's LoadListener: loading shows a dialog, and results reveal the hidden container
 * or report errors and empty results. handleKey maps DPAD keys onto the layout manager and opens
 * slideshows and the TimeListMenuWindow. When the layout manager calls its SelectionListener,
 * switchAlbum steps the navigator to the neighbouring entry and refreshTitle reloads the adapter
 * for it.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.ui.BaseFragment;
import com.bumptech.glide.Glide;
import app.callback.EmptyCallback;
import app.photogallery.adapter.PhotoGalleryAdapter;
import app.gallery.list.PhotoFileAdapter;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import app.util3.MemoryCache;
import callbacks.ListenerRegistry;
import callbacks.LoadListener;
import dialog.CommonDialog;
import photo2.PhotoNavigator;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;
import com.melverel.box.androidclient.photogallery.adapter.PhotoWallLayoutManager;
import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;
import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;

import java.util.ArrayList;
import java.util.List;

public class WallFragment extends BaseFragment implements LoadListener, View.OnClickListener
{
    @BindView(R.id.ll_container)
    View ll_container;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.photo_ppt)
    View photo_ppt;
    @BindView(R.id.title)
    TextView tvTitle;
    PhotoGalleryAdapter adapter;
    PhotoWallLayoutManager layoutManager;
    EmptyCallback emptyListener;
    private TimeListMenuWindow timeMenu;
    private PhotoNavigator collection;
    /**
     * errorCount limits failure dialogs to the first failed response. selectedIndex is the wall
     * position to refocus when the time menu closes.
     */
    private int errorCount= 0, selectedIndex= 0;
    /**
     * Uptime of the last tip shown by switchAlbum; 0 means no tip is pending.
     */
    private long lastSwitchTime= 0L;

    /**
     * Bridges the time menu to the wall. Focusing a record moves wall focus live, and selecting
     * one stores its index and closes the menu, after which onTimeMenuDismissed refocuses it.
     */
    private TimeListMenuWindow.TimeRecordListener recordListener= new TimeListMenuWindow.TimeRecordListener()
    {
        @Override
        public void onRecordSelected(OneTimeRecord record)
        {
            selectedIndex = adapter.indexOf(record);
            timeMenu.dismiss();
        }

        @Override
        public void onRecordFocused(OneTimeRecord record, int selectedIndex) {
            // The menu's index wins while it is non-negative, which is only on the first focus
            // event. After that the record is looked up, and a record that is not found gives -1
            // and is ignored.
            int position = selectedIndex >= 0 ? selectedIndex : adapter.indexOf(record);
            if(position >= 0)
            {
                layoutManager.setFocusedPosition(position, true);
            }
        }
    };

    private PhotoWallLayoutManager.SelectionListener pageScrollListener= new PhotoWallLayoutManager.SelectionListener()
    {
        @Override
        public void onMoveFocusNext() {
            switchAlbum(true);
        }

        @Override
        public void onMoveFocusPrevious() {
            switchAlbum(false);
        }
    };

    public WallFragment()
    {
        super(R.layout.fragment_time_list);
    }

    /**
     * Runs on every close, with or without a selection. Without one, selectedIndex still holds the
     * focused position saved when the menu opened.
     */
    private void onTimeMenuDismissed()
    {
        layoutManager.setFocusedPosition(selectedIndex, true);
        timeMenu = null;
    }

    /**
     * Called from the error dialog's button; the activity stays open if any items did load.
     */
    private void finishIfEmpty(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if(adapter.getItemCount() ==0 )
        {
            getActivity().finish();
        }
    }

    /**
     * A switch needs two presses. A press more than 3000 ms after the last tip shows a tip and
     * stamps the time. A press within 500 ms of the tip is ignored without restamping, and a press
     * between 500 and 3000 ms switches. Example: tip at 10000, a press at 10300 is ignored, and a
     * press at 11200 (1200 ms later) moves the navigator. Presses that canMove rejects do nothing.
     */
    private void switchAlbum(boolean next)
    {
        if(!collection.canMove(next))
        {
            return;
        }
        final long now= SystemClock.uptimeMillis();
        final long pastDuration= now- lastSwitchTime;
        if(pastDuration>3000L)
        {
            ToastUtil.showToast(getActivity(), ResourceUtil.getString(next? R.string.photo_wall_album_next_tip: R.string.photo_wall_album_prev_tip));
            lastSwitchTime= now;
            return;
        } else if(pastDuration<=500L)
        {
            return;
        }
        // Resetting to 0 means the next switch needs a fresh tip first.
        lastSwitchTime= 0L;
        collection.move(next);
        refreshTitle();
        // After moving forward, focus lands on the first item; after moving back, on the last.
        layoutManager.setFocusAnchor(next? PhotoWallLayoutManager.FocusAnchor.First: PhotoWallLayoutManager.FocusAnchor.Last);
    }

    /**
     * Besides setting the title, reloads the adapter for the navigator's current item: all times,
     * by location, by album file_id, or a single time record for the homepage source. collection
     * must already be set.
     */
    private void refreshTitle()
    {
        switch(collection.getSource())
        {
            case AllTimeList:
                adapter.resetRecordsByParams(null, null);
                break;
            case Locations:
                OneLocationInfo currentLocation= (OneLocationInfo) collection.getCurrentItem();
                adapter.resetRecordsByParams(currentLocation.location, null);
                break;
            case Albums:
                OneDeviceAlbumInfo currentAlbum= (OneDeviceAlbumInfo) collection.getCurrentItem();
                adapter.resetRecordsByParams(null, currentAlbum.file_id);
                break;
            case Homepage:
                OneTimeRecord currentTime= (OneTimeRecord) collection.getCurrentItem();
                List<OneTimeRecord> records= new ArrayList<>();
                records.add(currentTime);
                adapter.replaceRecords(records);
                break;
        }
        tvTitle.setText(collection.getTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The navigator is looked up in MemoryCache by the id in the intent's 'wall_collects'
        // extra, or by -1 if that extra is absent.
        collection= (PhotoNavigator) MemoryCache.removeById(getActivity().getIntent().getIntExtra("wall_collects", -1));
        // Cancelling the initial loading dialog finishes the activity.
        showCancelableLoading(dialog -> {
            finishActivity(dialog);
        });
        refreshTitle();
    }

    /**
     * Every listed key is consumed, and only keys outside the switch return false. LEFT and RIGHT
     * map to the layout manager's moveFocusUp and moveFocusDown.
     */
    public boolean handleKey(int keyCode, KeyEvent event)
    {
        boolean handled= false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // From the slideshow button the show starts at 0 from the head; otherwise it
                // starts at the focused wall position.
                if(photo_ppt.isFocused())
                {
                    openSlideShow(0, true);
                } else {
                    openSlideShow(layoutManager.getFocusedPosition(), false);
                }
                handled= true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // A negative result from moveFocusPrevious means there is no item before the
                // focused one, so the slideshow button is made focusable and takes focus.
                if(photo_ppt.isFocused() || layoutManager.moveFocusPrevious()>=0) {
                    handled= true;
                } else {
                    photo_ppt.setFocusable(true);
                    photo_ppt.requestFocus();
                    handled= true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN from the button restores the wall's previous focus.
                if(photo_ppt.isFocused())
                {
                    layoutManager.restoreFocus();
                    handled= true;
                } else {
                    layoutManager.moveFocusNext();
                    handled= true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                layoutManager.moveFocusUp();
                handled= true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                layoutManager.moveFocusDown();
                handled= true;
                break;
            case KeyEvent.KEYCODE_MENU:
            {
                // The menu opens only when there is more than one record, but the key is consumed
                // either way. A negative focused position is clamped to 0.
                if(adapter.getRecords().size()>1)
                {
                    selectedIndex = layoutManager.getFocusedPosition();
                    if(selectedIndex < 0)
                    {
                        selectedIndex= 0;
                    }
                    timeMenu= TimeListMenuWindow.show(getActivity(), adapter.getRecords(), recordListener, adapter.getRecord(selectedIndex), selectedIndex);
                    timeMenu.setOnDismissListener(() -> {
                        onTimeMenuDismissed();
                    });
                }
                handled= true;
            }
            break;
        }
        return handled;
    }

    /**
     * The container stays invisible until a load reports data. The same scale pair goes to the
     * layout manager and the adapter, so the two values must change together.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view= super.onCreateView(inflater, container, savedInstanceState);
        ll_container.setVisibility(View.INVISIBLE);
        adapter= new PhotoGalleryAdapter(getActivity(), this);
        adapter.setCallback(this);
        layoutManager = new PhotoWallLayoutManager(adapter);
        layoutManager.setTopPadding((int) getContext().getResources().getDimension(R.dimen.gallery_list_vert_space));
        layoutManager.setRightPadding((int) getContext().getResources().getDimension(R.dimen.gallery_list_left_space));
        layoutManager.attachRecyclerView(list);
        layoutManager.setScaleFactors(1.08f, 1.18f);
        layoutManager.setCallback(pageScrollListener);
        adapter.setScales(1.08f, 1.18f);
        list.setLayoutManager(layoutManager);
        list.setChildDrawingOrderCallback(layoutManager);

        list.setAdapter(adapter);
        list.getItemAnimator().setAddDuration(150);
        list.getItemAnimator().setChangeDuration(150);
        list.getItemAnimator().setMoveDuration(150);
        list.getItemAnimator().setRemoveDuration(150);
        list.setNestedScrollingEnabled(false);
        // photo_ppt requests focus after the list does, so it ends up with initial focus.
        list.requestFocus();

        // Once it loses focus the button becomes unfocusable again; handleKey re-enables it on UP
        // when the wall has no earlier item.
        photo_ppt.setOnFocusChangeListener((v, hasFocus) -> {
            onPptFocusChanged(v, hasFocus);
        });
        photo_ppt.setFocusable(true);
        photo_ppt.requestFocus();
        photo_ppt.setOnClickListener(this);

        list.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // image loading is paused only while the list is settling
                try {
                    // Glide.with can throw IllegalArgumentException here; it is caught and
                    // ignored, which leaves the request state unchanged.
                    if((newState == RecyclerView.SCROLL_STATE_IDLE) ||
                            (newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                        Glide.with(getActivity()).resumeRequests();
                    } else {
                        Glide.with(getActivity()).pauseRequests();
                    }
                }catch(IllegalArgumentException e)
                {

                }
            }
        });
        return view;
    }

    /**
     * Reveals the wall once a page has loaded.
     */
    @Override
    public void onLoaded(PagedFileRequest result) {
        dismissLoading();
        ll_container.setVisibility(View.VISIBLE);
    }

    /**
     * The fragment registers with ListenerRegistry here and is removed in onFinish.
     */
    @Override
    public void onCancel2() {
        ListenerRegistry.register(this);
    }

    @Override
    public void onFinish() {
        ListenerRegistry.unregister(this);
    }

    /**
     * Empty messages are not shown, and loading is not dismissed here.
     */
    @Override
    public void onError(String error_msg) {
        if(!TextUtils.isEmpty(error_msg))
        {
            ToastUtil.showToast(getActivity(), error_msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.photo_ppt:
                openSlideShow(0, true);
                break;
        }
    }

    /**
     * Loading is dismissed first. Only the first failure shows a dialog, because errorCount is
     * never reset; a second failure increments it to 2 and returns. The message falls back from
     * error_msg to the result's message, then to a generic retry string.
     */
    @Override
    public void onResponse(int errno, BaseResult json_data, String error_msg) {
        dismissLoading();
        if(!json_data.isSuccessful())
        {
            if(++ errorCount> 1)
            {
                return;
            }

            String message = TextUtils.isEmpty(error_msg)? json_data.getErrorMessage(): error_msg;
            if(TextUtils.isEmpty(message))
            {
                message= ResourceUtil.getString(R.string.network_exception_retry);
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setCancelable(false).setTipMode(true)
            .setMessage(message)
            .setPositiveButton(ResourceUtil.getString(R.string.haode), (dlg, which) -> finishIfEmpty(dlg, which));
            builder.create().show();
        } else {
            boolean mediaExists= true;
            // A successful PhotoFileAdapter with zero items notifies emptyListener and keeps the
            // container hidden; any other successful result reveals it.
            if(json_data instanceof PhotoFileAdapter)
            {
                PhotoFileAdapter photoFileAdapter= (PhotoFileAdapter) json_data;
                if(photoFileAdapter.getItemCount() == 0)
                {
                    if(emptyListener != null)
                    {
                        emptyListener.onEmpty();
                    }
                    mediaExists= false;
                }
            }
            if(mediaExists)
            {
                ll_container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void finishActivity(DialogInterface dialog)
    {
        getActivity().finish();
    }

    private void onPptFocusChanged(View v, boolean hasFocus)
    {
        if(!hasFocus)
        {
            photo_ppt.setFocusable(false);
        }
    }

    /**
     * startFromHead is true only when the show is started from the slideshow button.
     */
    private void openSlideShow(int startPosition, boolean startFromHead)
    {
        PhotoSlideShowActivity.startSlideShow(getActivity(), adapter.getPhotoList(), startPosition, startFromHead);
    }

    @Override
    public void onStart() {
        // LoadListener.onStart shares its name with the fragment's own onStart, which must call
        // through to super; BaseFragment shows no loading dialog for the lifecycle's call.
        super.onStart();
        showLoadingDialog();
    }

    /**
     * Optional; when it is null, an empty result only leaves the wall hidden.
     */
    public void setEmptyListener(EmptyCallback emptyListener)
    {
        this.emptyListener = emptyListener;
    }
}
