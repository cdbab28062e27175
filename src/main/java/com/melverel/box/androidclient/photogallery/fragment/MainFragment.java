/*
 * Runs the photo gallery home screen for key-driven navigation: a record list plus four menu
 * entries (time, location, video, all) that DOWN from the list reaches and UP leaves. onCreateView
 * links the list, its MainAdapter and MainListLayoutManager to each other and leaves the menus
 * unfocusable, so focus starts in the list. handleKey moves focus between the list and the menus,
 * and setMenuFocusable toggles which side can take focus. List and menu clicks open
 * PhotoGalleryWallActivity through a PhotoNavigator, except the video entry. The video entry looks
 * up a folder in the background and gets the answer in handleMessage2 before opening
 * DiskFileActivity.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.ui.BaseFragment;
import callback.ResultCallback;
import app.http.CancelHandle;
import app.gallery.list.DeviceAlbumsRequest;
import app.gallery.list.LocationListRequest;
import app.gallery.list.MainRecordRequest;
import app.photo.location.AllPhotosWindow;
import app.photo.location.LocationPhotosWindow;
import adapter.MainAdapter;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import callbacks.ListenerRegistry;
import callbacks.LoadListener;
import dialog.CommonDialog;
import disk.action.FileActions;
import disk.action.PlayIntentExtras;
import photo2.PhotoNavigator;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.FolderCid;
import com.melverel.box.androidclient.photogallery.PhotoGalleryWallActivity;
import com.melverel.box.androidclient.photogallery.adapter.MainListLayoutManager;
import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;
import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.diskfile.UploadSource;

import java.util.Calendar;

public class MainFragment extends BaseFragment
{
    @BindView(R.id.menu_time)
    View menu_time;
    @BindView(R.id.menu_location)
    View menu_location;
    @BindView(R.id.menu_video)
    View menu_video;
    @BindView(R.id.menu_all)
    View menu_all;
    @BindView(R.id.list)
    RecyclerView list;
    /**
     * Both are created in onCreateView and hold references to each other, so both must exist
     * before either is attached to the list.
     */
    MainAdapter adapter;
    MainListLayoutManager layoutManager;

    /**
     * One listener instance is shared by all four menu views; it only runs the scale, shadow and
     * drawable transitions in applyFocusEffect.
     */
    private View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
        applyFocusEffect(v, hasFocus);
    };

    private View.OnClickListener clickListener = v -> {
        onMenuClick(v);
    };

    /**
     * Opens the photo wall for a list item by handing the clicked position and its record to a
     * homepage PhotoNavigator.
     */
    private MainAdapter.OnItemClickListener wallListener = new MainAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(int position, MainRecordRequest record)
        {
            PhotoGalleryWallActivity.launch(getActivity(), PhotoNavigator.forHomepage(position, record));
        }
    };

    /**
     * Given to the adapter in onCreateView. It shows and hides the loading dialog around the
     * adapter's loads and toasts failures. onCancel2 registers it with ListenerRegistry and
     * onFinish unregisters it.
     */
    private LoadListener loadCallback = new LoadListener() {
        @Override
        public void onCancel2() {
            ListenerRegistry.register(this);
        }

        @Override
        public void onStart() {
            // Cancelling this dialog runs onCancelled, which only dismisses the loading UI.
            showCancelableLoading(dialog -> {
                onCancelled(dialog);
            });

            showLoadingDialog();
        }

        @Override
        public void onResponse(int errno, BaseResult json_data, String error_msg) {
            dismissLoading();

            // A failed result is toasted with error_msg when that is non-empty, otherwise with the
            // result's own message. For example, an empty error_msg with a failed result shows
            // json_data.getErrorMessage(). A successful result needs nothing beyond dismissing the
            // loading dialog.
            if(!json_data.isSuccessful())
            {
                ToastUtil.showToast(getActivity(),
                    TextUtils.isEmpty(error_msg) ? json_data.getErrorMessage() : error_msg);
            }
        }

        @Override
        public void onFinish() {
            ListenerRegistry.unregister(this);
        }

        private void onCancelled(DialogInterface dialog) {
            dismissLoading();
        }

        @Override
        public void onError(String error_msg) {
            dismissLoading();
            ToastUtil.showToast(getActivity(), error_msg);
        }

        @Override
        public void onLoaded(PagedFileRequest result) {
            dismissLoading();
        }
    };

    public MainFragment()
    {
        super(R.layout.fragment_photo_main);
        // Writes the current calendar year as a string into the static OneTimeRecord.currentYear
        // each time a fragment is constructed, so the value is shared by all records, not held per
        // fragment.
        OneTimeRecord.currentYear= String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Makes the four menu views focusable or not. The currently focused menu, if any, keeps its
     * focusability and has its enabled state set instead, so this call does not pull focus off it.
     */
    private void setMenuFocusable(boolean focusable)
    {
        boolean hasFocused = false;
        View[] views = new View[] { menu_time, menu_location, menu_video, menu_all };
        // getCurrentFocus may return null; then no menu matches and every menu's focusability is
        // updated.
        final View focused = getActivity().getCurrentFocus();
        for(View view : views)
        {
            if(view == focused)
            {
                hasFocused = true;
            } else {
                view.setFocusable(focusable);
            }
        }

        if(hasFocused)
        {
            focused.setEnabled(focusable);
        }
    }

    /**
     * On focus the view scales to 1.07 and rises by 1 in translation Z while its 'menu_bg_shadow'
     * view fades in. On blur both return, and every animation here runs over 150 ms.
     */
    private static void applyFocusEffect(View view, boolean hasFocus)
    {
        // findViewWithTag checks the view itself first, then its descendants.
        View bgShadow = view.findViewWithTag("menu_bg_shadow");
        if(hasFocus) {
            ViewCompat.animate(view).scaleX(1.07f).scaleY(1.07f).translationZ(1).setDuration(150).start();
            ViewCompat.animate(bgShadow).alpha(1).setDuration(150).start();
        } else {
            ViewCompat.animate(view).scaleX(1).scaleY(1).translationZ(0).setDuration(150).start();
            ViewCompat.animate(bgShadow).alpha(0).setDuration(150).start();
        }

        View bgColor = view.findViewWithTag("menu_bg");
        TransitionDrawable bgDrawable = null;
        // Only a tagged background or icon that is a TransitionDrawable is animated; any other
        // drawable, or a missing tagged view, is skipped. Cross-fade makes the first layer fade
        // out while the second fades in.
        if(bgColor != null && bgColor.getBackground() instanceof TransitionDrawable)
        {
            bgDrawable = (TransitionDrawable) bgColor.getBackground();
            bgDrawable.setCrossFadeEnabled(true);
        }

        ImageView icon = (ImageView) view.findViewWithTag("main_icon");
        TransitionDrawable iconDrawable = null;
        if(icon != null && icon.getDrawable() instanceof TransitionDrawable)
        {
            iconDrawable = (TransitionDrawable) icon.getDrawable();
            iconDrawable.setCrossFadeEnabled(true);
        }

        // startTransition runs the drawable toward its second layer on focus, and
        // reverseTransition runs it back on blur.
        if(hasFocus)
        {
            if(bgDrawable != null)
            {
                bgDrawable.startTransition(150);
            }

            if(iconDrawable != null)
            {
                iconDrawable.startTransition(150);
            }
        } else {
            if(bgDrawable != null)
            {
                bgDrawable.reverseTransition(150);
            }

            if(iconDrawable != null)
            {
                iconDrawable.reverseTransition(150);
            }
        }
    }

    /**
     * The time entry opens the wall directly. The location and all entries first show a picker
     * window whose choice opens the wall. The video entry starts a folder lookup, and any other id
     * does nothing.
     */
    private void onMenuClick(View v)
    {
        switch(v.getId())
        {
            case R.id.menu_time:
                PhotoGalleryWallActivity.launch(getActivity(), PhotoNavigator.forAllTimeList());
                break;
            case R.id.menu_location:
                LocationPhotosWindow.show(getActivity(), (position, record, data) -> {
                    openLocationWall(position, record, data);
                });
                break;
            case R.id.menu_all:
                AllPhotosWindow.show(getActivity(), (position, record, data) -> {
                    openAlbumWall(position, record, data);
                });
                break;
            case R.id.menu_video:
                openVideoFolder();
                break;
        }
    }

    /**
     * The CancelHandle is shared between the cancelable loading dialog and the background task, so
     * cancelling the dialog calls cancel() on the same handle the task holds. The result comes
     * back as a Message on the fragment's handler and is read in handleMessage2.
     */
    private void openVideoFolder()
    {
        CancelHandle cancelHandle= new CancelHandle();
        showCancelableLoading(dialog -> {
            cancelLoad(cancelHandle, dialog);
        });

        showLoadingDialog();
        FileActions.runInBackground(new ResultCallback(handler), cancelHandle, null, null, UploadSource.PHONEGALLERY);
    }


    /**
     * Returns true; openVideoFolder wraps the inherited handler in a ResultCallback, and its
     * result arrives in handleMessage2.
     */
    @Override
    protected boolean usesHandler()
    {
        return true;
    }

    /**
     * The bound menu and list fields are read right after super.onCreateView, so binding must be
     * complete by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View[] menus = new View[] { menu_time, menu_location, menu_video, menu_all };
        // Every menu gets the same shared focus and click listener instances.
        for(int i= 0; i< menus.length; i++)
        {
            View menuView= menus[i];
            menuView.setOnFocusChangeListener(focusListener);
            menuView.setOnClickListener(clickListener);
        }

        // bringToFront lifts the list above its siblings, and requestFocus puts initial focus in
        // the list rather than on a menu.
        list.bringToFront();
        list.requestFocus();
        adapter = new MainAdapter(getActivity(), this);
        // The layout manager and adapter are linked both ways before being set on the list, and
        // the layout manager also supplies the order in which children are drawn.
        layoutManager = new MainListLayoutManager(getActivity(), adapter);
        layoutManager.attachRecyclerView(list);
        adapter.attachLayoutManager(layoutManager);
        adapter.setLoadCallback(loadCallback);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setChildDrawingOrderCallback(layoutManager);
        adapter.setItemListener(wallListener);
        // The menus start unfocusable, so key presses stay in the list until DPAD_DOWN unlocks
        // them in handleKey.
        setMenuFocusable(false);
        return view;
    }

    /**
     * Returns true when the key was consumed. With a menu focused, LEFT and RIGHT return false so
     * default focus search moves across the menus, and UP hands focus back to the list and locks
     * the menus again. With focus elsewhere, LEFT and RIGHT step the list's focus, and DOWN
     * unlocks the menus and focuses menu_time. Any other key returns false.
     */
    public boolean handleKey(int keyCode, KeyEvent event)
    {
        final int focusedId = getActivity().getCurrentFocus().getId();
        if(focusedId == menu_time.getId() || focusedId == menu_location.getId() ||
            focusedId == menu_video.getId() || focusedId == menu_all.getId())
        {
            if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                return false;
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                layoutManager.restoreFocus();
                setMenuFocusable(false);
                return true;
            }
        } else {
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                layoutManager.moveFocusPrevious();
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                layoutManager.moveFocusNext();
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            {
                setMenuFocusable(true);
                menu_time.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Only one message code is handled and others are ignored; loading is dismissed before either
     * outcome.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch(msg.what)
       {
           // result of looking up the video folder id
           case 40000110:
           {
               dismissLoading();
               BaseJson json_data = (BaseJson) msg.obj;
               // A failure shows a non-cancelable tip dialog with the server message and a single
               // button that only dismisses it.
               if(!json_data.isSuccessful())
               {
                   CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                   builder.setCancelable(false).setTipMode(true)
                       .setMessage(json_data.getErrorMessage())
                       .setPositiveButton(ResourceUtil.getString(R.string.haode), (dlg, which) -> dismissDialog(dlg, which));
                   builder.create().show();
               } else {
                   // On success the result is a FolderCid. Its cid opens DiskFileActivity filtered
                   // to the video category, using the disk file list.
                   FolderCid folder= (FolderCid) json_data;
                   DiskFileActivity.start(getActivity(), new PlayIntentExtras().setCid(folder.cid)
                   .setFilterType(Integer.toString(FileCategory.VIDEO.getValue())).setUseDiskFileList(true));
               }
           }
           break;
       }
    }

    /**
     * Button handler for the tip dialog; the which argument is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * The navigator gets the position and the whole location request, which lets the wall later
     * step to neighbouring locations.
     */
    private void openLocationWall(int position, OneLocationInfo one, LocationListRequest request)
    {
        PhotoGalleryWallActivity.launch(getActivity(),
            PhotoNavigator.forLocations(position, request));
    }

    /**
     * Works like openLocationWall, but for device albums through PhotoNavigator.forFiles.
     */
    private void openAlbumWall(int position, OneDeviceAlbumInfo one, DeviceAlbumsRequest request)
    {
        PhotoGalleryWallActivity.launch(getActivity(),
            PhotoNavigator.forFiles(position, request));
    }

    /**
     * Signals the shared handle; the dialog parameter only matches the cancel callback's shape.
     */
    private static void cancelLoad(CancelHandle cancelHandle, DialogInterface dialog)
    {
        cancelHandle.cancel();
    }
}
