/*
 * Shows photos from a paged file request full screen, either as an automatic slide show in the
 * gallery view or one at a time in the image switcher, with only one of the two visible at once.
 * The launchers store the request in MemoryCache and pass its id and options as extras; onCreate
 * reads them back from the intent or saved state, starts loading and attaches both views to that
 * request as their image source. Key, back and lifecycle events check which view is visible, and a
 * failed load at the last item offers a retry.
 */
package com.melverel.box.androidclient.photogallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import app.gallery.list.IndexedImageSource;

import app.ui.BaseActivity;

import app.util2.ToastUtil;

import app.util3.MemoryCache;

import butterknife.BindView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.view.OnePhotoShowView;
import com.melverel.box.androidclient.photogallery.view.PhotoSlideShowView;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;

import dialog.RetryDialog;

/**
 * 幻灯播放界面
 */
public class PhotoSlideShowActivity extends BaseActivity {

    @BindView(R.id.gallery)
    protected PhotoSlideShowView gallery;

    @BindView(R.id.image_switcher)
    protected OnePhotoShowView imageSwitcher;

    @BindView(R.id.photo_loading_progress)
    protected View photoLoadingProgress;

    /**
     * The same object as photoRequest, used as the indexed image source both views read from.
     */
    private IndexedImageSource photoSource;
    private PagedFileRequest photoRequest;
    /**
     * MemoryCache id of the request, kept so it can be saved and looked up again after recreation;
     * -1 when no extra was given.
     */
    private int request;
    /**
     * When true, onCreate works on a clone of the cached request with this activity as its
     * listener.
     */
    private boolean requestReinit;
    /**
     * Set by startSlideShow; when true the gallery plays on open, and back leaves the activity
     * instead of returning to the single photo.
     */
    private boolean slideShow = false;
    /**
     * When true, Enter starts a looping timed show in the switcher instead of opening the gallery,
     * and Back first stops that show.
     */
    private boolean fromFilelist = false;
    private int startIndex;

    /**
     * Links the switcher's photo loads to the activity's loading dialog.
     */
    private OnePhotoShowView.LoadingListener switcherListener = new OnePhotoShowView.LoadingListener() {

        @Override
        public void onLoadStarted() {
            showLoadingDialog();
        }

        @Override
        public void onLoadFinished(boolean success) {
            dismissLoading();
        }
    };

    /**
     * Showing the gallery starts it at nextIndex and cancels the switcher's pending messages;
     * hiding it stops the slide show, shows photo nextIndex in the switcher and toasts a hint.
     */
    private void showGallery(boolean show, int nextIndex) {
        gallery.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        imageSwitcher.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

        if (show) {
            gallery.startAt(nextIndex);
            imageSwitcher.cancelMessages();
        } else {
            gallery.stopSlideShow();
            imageSwitcher.showPhoto(nextIndex);
            ToastUtil.showToast(this, getString(R.string.photo_wall_tip));
        }
    }

    /**
     * Loads the next page again if the user chose retry, otherwise closes the activity.
     */
    private void onRetryDialogDismiss(RetryDialog d, PagedFileRequest request, DialogInterface dialog) {
        if (d.isRetried()) {
            request.loadNext();
        } else {
            finish();
        }
    }

    /**
     * Cancelling the initial loading dialog clears the switcher image and closes the activity.
     */
    private void onExitDialogDismiss(DialogInterface dialog) {
        imageSwitcher.clearImage(false);
        finish();
    }

    /**
     * 全屏播放
     */
    public static void startSlideShow(
            Context c, PagedFileRequest request, int startIndex, boolean slideShow
    ) {
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the request
        // goes through as a MemoryCache id.
        Intent it = new Intent(c, PhotoSlideShowActivity.class);
        if (!(c instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        it.putExtra("request", MemoryCache.put(request));
        it.putExtra("start_index", startIndex);
        it.putExtra("slide_show", slideShow);
        c.startActivity(it);
    }

    /**
     * 从文件列表播放
     */
    public static void startFromFileList(
            Context c, PagedFileRequest request, int startIndex
    ) {
        Intent it = new Intent(c, PhotoSlideShowActivity.class);
        if (!(c instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Caches a clone, and request_reinit makes onCreate clone it again and become its
        // listener.
        it.putExtra("request_reinit", true);
        it.putExtra("request", MemoryCache.put(request.clone()));
        it.putExtra("start_index", startIndex);
        it.putExtra("from_filelist", true);
        c.startActivity(it);
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseResult res = (BaseResult) msg.obj;
        switch (msg.what) {
            case 40000099:
                // Only failed loads of a paged request are acted on; successful results break out
                // with no action.
                if (!res.isSuccessful() && res instanceof PagedFileRequest) {
                    PagedFileRequest request = (PagedFileRequest) res;

                    // 已经浏览至末页
                    if (imageSwitcher.getCurrentIndex() + 1 >= request.getItemCount()) {
                        // With 20 items and the switcher on index 19, 19 + 1 >= 20, so the retry
                        // dialog appears; failures while later items remain are ignored.
                        RetryDialog d = new RetryDialog(this);
                        d.setCancelable(true);
                        d.setMessageResId(R.string.file_loading_failed_retry);
                        // The dismiss listener chooses between reloading and finishing from
                        // d.isRetried().
                        d.setOnDismissListener(dialog ->
                                onRetryDialogDismiss(d, request, dialog));
                        d.show();
                    }
                }
                break;
            default:
                super.handleMessage2(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside slide-show mode, back from the gallery returns to the single photo at the
        // switcher's current index instead of leaving.
        if (!slideShow && gallery.getVisibility() == View.VISIBLE) {
            showGallery(false, imageSwitcher.getCurrentIndex());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_slide_show);
        // Cancelling this loading dialog exits through onExitDialogDismiss.
        showCancelableLoading(dialog -> onExitDialogDismiss(dialog));

        // A fresh launch reads the intent extras; a recreation reads the values written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent it = getIntent();
            request = it.getIntExtra("request", -1);
            requestReinit = it.getBooleanExtra("request_reinit", false);
            fromFilelist = it.getBooleanExtra("from_filelist", false);
            startIndex = it.getIntExtra("start_index", 0);
            slideShow = it.getBooleanExtra("slide_show", false);
        } else {
            request = savedInstanceState.getInt("request", -1);
            requestReinit = savedInstanceState.getBoolean("request_reinit", false);
            fromFilelist = savedInstanceState.getBoolean("from_filelist", false);
            startIndex = savedInstanceState.getInt("start_index", 0);
            slideShow = savedInstanceState.getBoolean("slide_show", false);
        }

        photoRequest = (PagedFileRequest) MemoryCache.getById(request);
        // A missing cache entry, such as id -1 when no extra was passed, leaves nothing to show,
        // so the activity closes.
        if (photoRequest == null) {
            finish();
            return;
        }
        // Works on its own clone, with this activity as listener and the handler cleared.
        if (requestReinit) {
            photoRequest = (PagedFileRequest) photoRequest.clone();
            photoRequest.setListener(this);
            photoRequest.setHandler(null);
        }
        // Loading starts before the views attach; both read the same object through
        // IndexedImageSource.
        photoRequest.loadNext();

        photoSource = (IndexedImageSource) photoRequest;
        gallery.attach(this, photoSource);
        imageSwitcher.init(this, photoSource);
        imageSwitcher.setLoadingProgressBar(photoLoadingProgress);
        imageSwitcher.setLoadingListener(switcherListener, 3000);

        if (slideShow) {
            gallery.setVisibility(View.VISIBLE);

            // 等待Gallery的layout准备好
            View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener first means the gallery starts only on its first
                    // layout.
                    v.removeOnLayoutChangeListener(this);
                    gallery.startAt(startIndex);
                }
            };
            gallery.addOnLayoutChangeListener(layoutListener);
        } else {
            showGallery(false, startIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled here only while the single-photo switcher is showing; while the gallery
        // shows, keys get default handling.
        if (imageSwitcher.getVisibility() != View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The argument is true for left and false for right.
                imageSwitcher.navigate(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // From a file list, Enter turns on a looping auto-advance with delay 5000 in the
                // switcher; otherwise it opens the gallery at the current photo.
                if (fromFilelist) {
                    imageSwitcher.setDelayDuration(5000);
                    imageSwitcher.setLoop(true);
                } else {
                    showGallery(true, imageSwitcher.getCurrentIndex());
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                //停止幻灯播放
                if (fromFilelist && imageSwitcher.getDelayDuration() > 0) {
                    // A positive delay marks the file-list show as running; -1 turns it off, the
                    // current photo is shown again, looping stops and the key is consumed so the
                    // activity stays open.
                    imageSwitcher.setDelayDuration(-1);
                    showGallery(false, imageSwitcher.getCurrentIndex());
                    imageSwitcher.setLoop(false);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Pauses whichever view is visible, the gallery's slide show or the switcher's pending
        // messages; onPostResume restarts the same one.
        if (isGalleryVisible()) {
            gallery.stopSlideShow();
        } else {
            imageSwitcher.cancelMessages();
        }
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (isGalleryVisible()) {
            gallery.startSlideShow();
        } else {
            // Shows the current photo again, after onPause cancelled the switcher's messages.
            imageSwitcher.showPhoto(imageSwitcher.getCurrentIndex());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the cache id is saved, so recreation works only while the MemoryCache entry still
        // exists; otherwise onCreate finishes.
        outState.putInt("request", request);
        outState.putBoolean("request_reinit", requestReinit);
        outState.putBoolean("from_filelist", fromFilelist);
        outState.putInt("start_index", startIndex);
        outState.putBoolean("slide_show", slideShow);
    }

    private boolean isGalleryVisible() {
        return gallery.getVisibility() == View.VISIBLE;
    }
}
