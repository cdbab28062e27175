/*
 * Shows photo records in a RecyclerView driven by PhotoGalleryLayoutManager, with a button above
 * it that starts an automatic slideshow from the first photo. The adapter takes this fragment as
 * its callback, and the LoadListener methods below hide the loading indicator and then reveal the
 * container, report an empty result, or show a non-cancelable error dialog. The host passes key
 * presses to handleKeyDown, which moves focus through the layout manager, starts slideshows or
 * opens a TimeListMenuWindow. The menu and the fragment share selectedPosition, which
 * onPopupDismissed applies to the grid when the window closes.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;
import com.melverel.box.androidclient.photogallery.adapter.PhotoGalleryLayoutManager;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import app.callback.EmptyCallback;
import app.gallery.list.PhotoFileAdapter;
import app.photogallery.adapter.PhotoGalleryAdapter;
import app.ui.BaseFragment;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import callbacks.LoadListener;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;
import dialog.CommonDialog;

/**
 * 时间轴显示界面
 */
public class TimeListFragment extends BaseFragment implements View.OnClickListener, LoadListener {
    @BindView(R.id.ll_container)
    View ll_container;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.photo_ppt)
    View photo_ppt;

    PhotoGalleryAdapter adapter;
    PhotoGalleryLayoutManager layoutManager;
    EmptyCallback listener;
    private TimeListMenuWindow dialog;
    private int selectedPosition = 0;

    public TimeListFragment() {
        super(R.layout.fragment_time_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields are read right after this call, so it must already have inflated the
        // layout and bound them; otherwise the next line throws a NullPointerException.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The container stays hidden until a load is reported or a request succeeds with
        // photos.
        ll_container.setVisibility(View.INVISIBLE);
        adapter = new PhotoGalleryAdapter(getActivity(), this);
        adapter.setCallback(this);
        layoutManager = new PhotoGalleryLayoutManager(adapter);
        // Dimension values are in pixels and are truncated to int, so 12.6 px becomes 12.
        layoutManager.setTopOffset((int) getContext().getResources()
                .getDimension(R.dimen.gallery_list_vert_space));
        layoutManager.setLeftOffset((int) getContext().getResources()
                .getDimension(R.dimen.gallery_list_left_space));
        layoutManager.attachToRecyclerView(list);
        // The manager and the adapter get the same two scale factors; change both calls together
        // to keep them equal.
        layoutManager.setScaleFactors(1.08f, 1.18f);
        adapter.setScales(1.08f, 1.18f);
        list.setLayoutManager(layoutManager);
        list.setChildDrawingOrderCallback(layoutManager);
        list.setAdapter(adapter);
        list.getItemAnimator().setAddDuration(150);
        list.getItemAnimator().setChangeDuration(150);
        list.getItemAnimator().setMoveDuration(150);
        list.getItemAnimator().setRemoveDuration(150);
        list.setNestedScrollingEnabled(false);

        // The list asks for focus first, but photo_ppt requests it a few lines below, so the
        // button ends up holding the initial focus.
        list.requestFocus();

        photo_ppt.setOnFocusChangeListener(this::onPhotoPptFocusChange);
        photo_ppt.setFocusable(true);
        photo_ppt.requestFocus();
        photo_ppt.setOnClickListener(this);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Glide loads run while the list is idle or being dragged and pause while it
                // settles after a fling. The catch covers Glide.with rejecting an activity that
                // has already been destroyed when the callback arrives late.
                try {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Glide.with(getActivity()).resumeRequests();
                            break;
                        default:
                            Glide.with(getActivity()).pauseRequests();
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    // ignored
                }
            }
        });
        return v;
    }

    /**
     * Once the button loses focus it becomes non-focusable, so ordinary focus search cannot land
     * on it again. Only DPAD_UP from the list's top row restores it.
     */
    private void onPhotoPptFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            photo_ppt.setFocusable(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showCancelableLoading(this::finishOnDismiss);
        showLoadingDialog();
        adapter.resetRecordsByParams(null, null);
    }

    /**
     * Set as the dismiss handler of the cancelable loading indicator, so cancelling the first load
     * closes the whole activity.
     */
    private void finishOnDismiss(DialogInterface dialogInterface) {
        getActivity().finish();
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onLoaded(PagedFileRequest request) {
        // A reported load reveals the container however many photos arrived, unlike onResponse,
        // which keeps it hidden for an empty list.
        hideLoading();
        ll_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(int requestCode, BaseResult baseModel, String message) {
        hideLoading();
        // The error dialog cannot be cancelled, so onDialogConfirm is the only way to close it.
        if (!baseModel.isSuccessful()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setCancelable(false).
                    setTitle(ResourceUtil.getString(R.string.network_exception_retry)).
                    setPositiveButton(ResourceUtil.getString(R.string.haode), this::onDialogConfirm);
            builder.create().show();
        } else {
            boolean needShow = true;
            // Only a PhotoFileAdapter result is checked for emptiness; any other successful result
            // shows the container.
            if (baseModel instanceof PhotoFileAdapter) {
                PhotoFileAdapter request = (PhotoFileAdapter) baseModel;
                // A list of no photos is reported to the listener as an empty result and keeps
                // the container hidden.
                if (request.getItemCount() == 0) {
                    if (listener != null) {
                        listener.onEmpty();
                    }
                    needShow = false;
                }
            }
            if (needShow) {
                ll_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Confirming leaves the activity only when nothing was loaded; if the adapter already holds
     * photos, the user stays on the current grid.
     */
    private void onDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (adapter.getItemCount() == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onError(String message) {
        // A null or empty message produces no toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(getActivity(), message);
        }
    }

    /**
     * Returns true when the key is handled and false for any other key, so the caller can pass it
     * on. Directions reach the layout manager with swapped axes: left and right call moveFocusUp
     * and moveFocusDown, and up and down call moveFocusLeft and moveFocusRight.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter on the button plays from the first photo with auto true; anywhere else it
                // opens at the selected photo with auto false.
                if (photo_ppt.isFocused()) {
                    startSlideShow(0, true);
                } else {
                    startSlideShow(layoutManager.getSelectedPosition(), false);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                layoutManager.moveFocusUp();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                layoutManager.moveFocusDown();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!photo_ppt.isFocused()) {
                    // Up moves within a column; from the top row (-1) focus goes back up to the
                    // button.
                    if (layoutManager.moveFocusLeft() < 0) {
                        photo_ppt.setFocusable(true);
                        photo_ppt.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // From the button, down hands focus back to the grid through restoreFocus instead
                // of moving a step.
                if (photo_ppt.isFocused()) {
                    layoutManager.restoreFocus();
                } else {
                    layoutManager.moveFocusRight();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // A negative selection is clamped to 0 so that getRecord receives index 0; for
                // example, -1 becomes 0 and the menu opens on the first record.
                selectedPosition = layoutManager.getSelectedPosition();
                if (selectedPosition < 0)
                    selectedPosition = 0;
                dialog = TimeListMenuWindow.show(
                        getActivity(), adapter.getRecords(), recordListener,
                        adapter.getRecord(selectedPosition), selectedPosition
                );
                // dialog is assigned just above, before any menu event can arrive;
                // onRecordSelected calls dialog.dismiss() and relies on it being set.
                dialog.setOnDismissListener(this::onPopupDismissed);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Applies selectedPosition, which onRecordSelected may have replaced, so closing the menu
     * lands the grid on the chosen record, or back where it was if nothing was chosen. It then
     * drops the window reference.
     */
    final void onPopupDismissed() {
        layoutManager.setSelectedPosition(selectedPosition, true);
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks on any other view are ignored.
            case R.id.photo_ppt:
                startSlideShow(0, true);
                break;
        }
    }

    public void setListener(EmptyCallback listener) {
        this.listener = listener;
    }

    /**
     * Passes the adapter's whole photo list; index picks the starting photo, and auto is handed on
     * unchanged.
     */
    private void startSlideShow(int index, boolean auto) {
        PhotoSlideShowActivity.startSlideShow(getActivity(), adapter.getPhotoList(), index, auto);
    }

    /**
     * Receives the menu's events: focusing a record moves the grid there at once, and selecting
     * one stores its index and closes the window.
     */
    private TimeListMenuWindow.TimeRecordListener recordListener = new TimeListMenuWindow.TimeRecordListener() {

        @Override
        public void onRecordFocused(OneTimeRecord time, int monthIndex) {
            // When monthIndex is negative, the record's position is looked up in the adapter
            // instead; if that is also negative, the grid is left as it is.
            if (monthIndex < 0)
                monthIndex = adapter.indexOf(time);
            if (monthIndex >= 0) {
                layoutManager.setSelectedPosition(monthIndex, true);
            }
        }

        @Override
        public void onRecordSelected(OneTimeRecord time) {
            // The dismiss listener set in handleKeyDown then moves the grid to this position.
            selectedPosition = adapter.indexOf(time);
            dialog.dismiss();
        }
    };
}
