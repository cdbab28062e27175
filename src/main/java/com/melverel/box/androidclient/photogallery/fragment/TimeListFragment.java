package com.melverel.box.androidclient.photogallery.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.callback.DiskFileCallback;
import com.melverel.box.androidclient.photogallery.PhotoGalleryMainActivity;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;
import com.melverel.box.androidclient.photogallery.adapter.PhotoGalleryAdapter;
import com.melverel.box.androidclient.photogallery.adapter.PhotoGalleryLayoutManager;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.androidclient.photogallery.request.PhotoGalleryRequest;
import app.ui.BaseFragment;
import com.melverel.box.base.json.IBaseModel;
import com.melverel.box.diskfile.DiskFileInfo;
import com.melverel.box.util.ResourceUtils;
import com.melverel.box.util.ToastUtils;
import com.melverel.box.view.dialog.MessageDialog;

/**
 * 时间轴显示界面
 */
public class TimeListFragment extends BaseFragment implements View.OnClickListener, DiskFileCallback {
    @Bind(R.id.ll_container)
    View ll_container;
    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.photo_ppt)
    View photo_ppt;

    PhotoGalleryAdapter adapter;
    PhotoGalleryLayoutManager layoutManager;
    PhotoGalleryMainActivity.Callback listener;
    private OneTimeRecordDialog dialog;
    private int selectedPosition = 0;

    public TimeListFragment() {
        super(R.layout.fragment_time_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The container stays hidden until a file info arrives or a request succeeds with a
        // non-zero status.
        ll_container.setVisibility(View.INVISIBLE);
        adapter = new PhotoGalleryAdapter(getActivity(), this);
        adapter.setDataListener(this);
        layoutManager = new PhotoGalleryLayoutManager(adapter);
        // getDimension returns float pixels, and the cast truncates them to whole pixels.
        layoutManager.setVerticalSpace((int) getContext().getResources()
                .getDimension(R.dimen.gallery_list_vert_space));
        layoutManager.setLeftSpace((int) getContext().getResources()
                .getDimension(R.dimen.gallery_list_left_space));
        layoutManager.attachTo(list);
        // These scale factors must match the adapter's on the next line, so layout and item
        // rendering agree.
        layoutManager.setScale(1.08f, 1.18f);
        adapter.setScale(1.08f, 1.18f);
        list.setLayoutManager(layoutManager);
        list.setChildDrawingOrderCallback(layoutManager);
        list.setAdapter(adapter);
        list.getItemAnimator().setAddDuration(150);
        list.getItemAnimator().setChangeDuration(150);
        list.getItemAnimator().setMoveDuration(150);
        list.getItemAnimator().setRemoveDuration(150);
        list.setNestedScrollingEnabled(false);

        // The list takes focus first, then the slideshow button takes it below, so the screen
        // opens with the button focused.
        list.requestFocus();

        photo_ppt.setOnFocusChangeListener(this::onPhotoPptFocusChange);
        photo_ppt.setFocusable(true);
        photo_ppt.requestFocus();
        photo_ppt.setOnClickListener(this);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An IllegalArgumentException from Glide during a scroll callback is swallowed so
                // a scroll event never crashes the fragment.
                try {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Glide.with(getActivity()).c();
                            break;
                        default:
                            Glide.with(getActivity()).b();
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
     * on it again. Only DPAD_UP with no current item restores it.
     */
    private void onPhotoPptFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            photo_ppt.setFocusable(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener(this::onPopupDismissed);
        adapter.load();
    }

    private void finishOnDismiss(DialogInterface dialogInterface) {
        getActivity().finish();
    }

    @Override
    public void onEmpty() {
        showMessage();
    }

    @Override
    public void onFileInfoLoaded(DiskFileInfo diskFileInfo) {
        hideLoading();
        ll_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestResult(int requestCode, IBaseModel baseModel, String message) {
        hideLoading();
        if (!baseModel.isSuccessful()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
            // The dialog is not cancelable, so the only way out is the button's handler.
            builder.setCancelable(false).setTouchOutside(true).
                    setMessage(ResourceUtils.getString(R.string.network_exception_retry)).
                    setPositiveButton(ResourceUtils.getString(R.string.haode), this::onDialogConfirm);
            builder.create().show();
        } else {
            boolean needShow = true;
            if (baseModel instanceof PhotoGalleryRequest) {
                PhotoGalleryRequest request = (PhotoGalleryRequest) baseModel;
                // A status of 0 is reported to the listener as an empty result and keeps the
                // container hidden.
                if (request.getStatus() == 0) {
                    if (listener != null) {
                        listener.onEmptyResult();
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
     * The activity finishes only when nothing has loaded. Otherwise the user keeps the items
     * already shown.
     */
    private void onDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (adapter.getItemCount() == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(getActivity(), message);
        }
    }

    /**
     * Returns true when the key was handled and false to let the caller process it.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // From the slideshow button, an automatic show starts at the first photo. From the
                // list, a manual show starts at the current position.
                if (photo_ppt.isFocused()) {
                    startSlideShow(0, true);
                } else {
                    startSlideShow(layoutManager.getCurrentPosition(), false);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                layoutManager.moveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                layoutManager.moveRight();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!photo_ppt.isFocused()) {
                    // A negative index means no list item is selected, so focus can move back up
                    // to the button.
                    if (layoutManager.getCurrentIndex() < 0) {
                        photo_ppt.setFocusable(true);
                        photo_ppt.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (photo_ppt.isFocused()) {
                    layoutManager.focusFirst();
                } else {
                    layoutManager.moveDown();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                selectedPosition = layoutManager.getCurrentPosition();
                // Clamped to 0 so the dialog always receives a record, even when no item is
                // selected.
                if (selectedPosition < 0)
                    selectedPosition = 0;
                dialog = OneTimeRecordDialog.create(
                        getActivity(), adapter.getTimeRecords(), recordListener,
                        adapter.getRecordAt(selectedPosition), selectedPosition
                );
                dialog.setOnDismissListener(this::finishOnDismiss);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Reapplies the position chosen in the dialog, then drops the dialog reference.
     */
    final void onPopupDismissed() {
        layoutManager.selectPosition(selectedPosition, true);
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_ppt:
                startSlideShow(0, true);
                break;
        }
    }

    public void setListener(PhotoGalleryMainActivity.Callback listener) {
        this.listener = listener;
    }

    private void startSlideShow(int index, boolean auto) {
        PhotoSlideShowActivity.start(getActivity(), adapter.getPhotos(), index, auto);
    }

    private OneTimeRecordDialog.RecordListener recordListener = new OneTimeRecordDialog.RecordListener() {

        @Override
        public void onRecordLocate(OneTimeRecord time, int monthIndex) {
            // A negative index means the caller had none, so it is looked up from the record. If
            // it is still not found, the selection does not move.
            if (monthIndex < 0)
                monthIndex = adapter.indexOf(time);
            if (monthIndex >= 0) {
                layoutManager.selectPosition(monthIndex, true);
            }
        }

        @Override
        public void onRecordSelected(OneTimeRecord time) {
            // Stored so onPopupDismissed selects this record after the dialog closes.
            selectedPosition = adapter.indexOf(time);
            dialog.dismiss();
        }
    };
}
