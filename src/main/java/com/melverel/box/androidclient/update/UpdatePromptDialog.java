/*
 * Shows a software-update prompt and, on confirmation, either opens the device app store page or
 * downloads the new package itself. showPrompt closes any previous prompt and builds a new one
 * from an UpdateInfo, which also decides whether the update is forced. Pressing OK first asks for
 * storage permission once, then openMarketOrDownload creates the download task on a thread pool.
 * Download progress, completion and failure come back as codes to handleMessage2 on the UI thread.
 * While a download task is set, dismiss() asks the user to confirm stopping it rather than
 * closing.
 */
package com.melverel.box.androidclient.update;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.update.model.UpdateInfo;

import dialog.CommonDialog;

import app.files2.ThreadPools;
import app.files2.MediaUtil;

import permission.PermissionRequest;
import permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

import app.ui.MessageHost;
import app.ui.WeakHandler;

import disk.action.FileActions;

import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import app.settings.UserSettings;

import app.download2.DownloadManager;
import app.download2.DownloadTask2;

import callback.ResultCallback;

/**
 * 软件版本更新提示对话框
 */
public class UpdatePromptDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, MessageHost {

    /**
     * Holds the last dialog built by showPrompt, so a newer prompt can close an older one that is
     * still showing.
     */
    private static UpdatePromptDialog currentDialog;

    /**
     * Returns the new dialog without showing it, so the caller must call show(). If the older
     * prompt is mid-download, its dismiss() opens the stop-download confirmation instead of
     * closing it.
     */
    public static UpdatePromptDialog showPrompt(Context context, UpdateInfo updateInfo) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new UpdatePromptDialog(context, updateInfo);
        return currentDialog;
    }

    @BindView(R.id.message)
    TextView alertMessage;
    @BindView(R.id.positiveButton)
    View btnCancel;
    @BindView(R.id.negativeButton)
    View btnOk;

    @BindView(R.id.title_sub)
    TextView titleSub;

    @BindView(R.id.title_current)
    TextView titleCurrent;

    @BindView(R.id.download_btns)
    View download_btns;

    @BindView(R.id.downloading_tv)
    TextView downloading_tv;
    /**
     * 当前版本升级信息
     */
    private UpdateInfo updateInfo;

    /**
     * Callback handed to the download manager. It wraps a WeakHandler with this dialog as message
     * host, and downloadInBackground also posts its code 1 errors through it.
     */
    private ResultCallback downloadController;

    /**
     * Non-null while a download task exists. dismiss() checks it to decide whether to ask before
     * closing, and the completion and failure branches of handleMessage2 reset it to null.
     */
    private DownloadTask2 downloadTask = null;
    private Context context;
    /**
     * The stop-download confirmation, kept so onDismiss can close it together with this dialog.
     */
    private CommonDialog confirmDialog;

    private UpdatePromptDialog(Context context, UpdateInfo updateInfo) {
        super(context, R.style.Theme_CommonMessageDialog);
        // The content view must be set before ButterKnife.bind, which looks the annotated views up
        // inside it. Binding must come before updateViews, which writes to those views.
        setContentView(R.layout.layout_of_customer_dialog_update);
        ButterKnife.bind(this);
        this.context = context;
        this.updateInfo = updateInfo;
        // A forced update cannot be cancelled with Back. updateViews also hides its cancel button.
        setCancelable(!updateInfo.isUpdateMust());
        this.setOnCancelListener(this);
        this.setOnDismissListener(this);
        this.downloadController = new ResultCallback(new WeakHandler(this));
        updateViews();
    }

    private synchronized void startDownload(String errorTitle, final String fileName, final String fileUrl, final String filePath) {
        // Creates the task off the UI thread on the shared pool. Results come back only through
        // downloadController.
        ThreadPools.submit("UpdatePromptDialog.download", () -> downloadInBackground(fileName, fileUrl, filePath));
    }

    /**
     * 创建下载任务
     *
     * @param fileName
     * @param fileUrl
     * @param filePath
     * @return 创建任务中发生异常，返回异常信息
     */
    private String createDownloadTask(String fileName, String fileUrl, String filePath) {
        // Stays null on success. An error string means the task could not be created.
        String errMsg = null;
        try {
            // The task key is "TASK_" plus the file name. When addTask returns null, that is
            // reported with the bad-URL string.
            DownloadTask2 task = DownloadManager.getInstance().addTask("", "TASK_" + fileName, fileUrl, false, true, "", fileName, downloadController);
            if (task == null) {
                errMsg = ResourceUtil.getString(R.string.download_error_url);
            }
            // Assigned even when null, so after a failed creation dismiss() closes without asking.
            downloadTask = task;
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        return errMsg;
    }

    private void updateViews() {
        alertMessage.setText(updateInfo.getVersionDetails());
        alertMessage.setMovementMethod(new ScrollingMovementMethod());
        titleCurrent.setText(context.getString(R.string.app_name));
        titleSub.setText(context.getString(R.string.update_dialog_title_newversion, updateInfo.getVersionName()));
        // A forced update leaves only the OK button, which gets the single-button background.
        if (updateInfo.isUpdateMust()) {
            btnCancel.setVisibility(View.GONE);
            btnOk.setBackgroundResource(R.drawable.common_dialog_btn_one);
        }
        MediaUtil.setViewsNotFocusable(btnCancel, btnOk);
        // Puts focus on OK so a remote or keypad user starts on the update action.
        btnOk.requestFocus();
    }


    private void onStopDownloadClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cancels the running task before the prompt itself closes.
        DownloadManager.getInstance().cancelTask(downloadTask, true);
        confirmDialog = null;
        // Calls the superclass directly, because this class's dismiss() would open the
        // confirmation again while downloadTask is still set.
        super.dismiss();
    }

    private void onContinueDownloadClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        confirmDialog = null;
    }

    @Override
    public void dismiss() {
        // Any close request during a download, including Back and the market path, becomes a stop
        // or continue question. Continue has default focus.
        if (downloadTask != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(R.string.update_dialog_notyTitle);
            builder.setMessage(ResourceUtil.getString(R.string.update_confirm_stop_download));
            builder.setPositiveButton(ResourceUtil.getString(R.string.common_stop), (dialog, which) -> onStopDownloadClick(dialog, which))
                    .setNegativeButton(ResourceUtil.getString(R.string.common_continue), (dialog, which) -> onContinueDownloadClick(dialog, which))
                    .setDefaultFocus(DialogInterface.BUTTON_NEGATIVE);
            confirmDialog = builder.create();
            confirmDialog.show();
        } else {
            try {
                // Any exception from closing is ignored, so this path never throws.
                super.dismiss();
            } catch (Exception e) {
            }
        }
    }

    protected List<PermissionInfo> getStoragePermissions() {
        List<PermissionInfo> permissions = new ArrayList<>();
        // From API level R (30) a single all-files permission is requested. Earlier levels need
        // separate read and write permissions, so the list has one or two entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions.add(new PermissionInfo(Manifest.permission.MANAGE_EXTERNAL_STORAGE, R.string.storage_name_tv_update_app, R.string.storage_request_desc_tv_update_app, R.string.storage_rationale_desc_tv_update_app, R.string.storage_request_tv_update_app, R.string.storage_rationale_sdk_tv_update_app));
        } else {
            permissions.add(new PermissionInfo(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.storage_name_tv_update_app, R.string.storage_request_desc_tv_update_app, R.string.storage_rationale_desc_tv_update_app, R.string.storage_request_tv_update_app, R.string.storage_rationale_sdk_tv_update_app));
            permissions.add(new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_name_tv_update_app, R.string.storage_request_desc_tv_update_app, R.string.storage_rationale_desc_tv_update_app, R.string.storage_request_tv_update_app, R.string.storage_rationale_sdk_tv_update_app));
        }

        return permissions;
    }


    private void downloadInBackground(String fileName, String fileUrl, String filePath) {
        String createDownloadTaskErrorMsg = null;
        try {
            createDownloadTaskErrorMsg = createDownloadTask(fileName, fileUrl, filePath);
        } catch (Exception e) {
            createDownloadTaskErrorMsg = e.getMessage();
        } finally {
            // A null or empty message sends nothing. Otherwise code 1 carries the text to
            // handleMessage2, which shows it as a toast.
            if (!TextUtils.isEmpty(createDownloadTaskErrorMsg)) {
                downloadController.sendMessage(1, createDownloadTaskErrorMsg);
            }
        }
    }

    private void openMarketOrDownload() {
        // The default name comes from the version name, for example version "3.2" gives
        // "115_3.2.apk". The URL's last segment replaces it further down.
        String fileName = "115_" + updateInfo.getVersionName() + ".apk";
        String fileUrl = updateInfo.getDownloadUrl();
        String filePath = "";

        // The store route is tried only when the feature flag is on and a recent enough store is
        // present. If no activity can open the link, the code falls through to the direct
        // download.
        if (MediaUtil.isFeatureEnabled() && isAppStoreInstalled()) {
            Intent mIntent = new Intent();
            mIntent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("market://details?id=" + context.getPackageName());
            mIntent.setData(content_url);
            try {
                context.startActivity(mIntent);
                // downloadTask is normally still null here, so this closes the prompt directly.
                dismiss();
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The buttons are hidden rather than removed so the layout keeps its size while the
        // progress text shows.
        download_btns.setVisibility(View.INVISIBLE);
        downloading_tv.setVisibility(View.VISIBLE);

        // For "a/b/app.apk" the last slash is at index 3, so the name becomes "app.apk". A slash
        // only at index 0 keeps the default name.
        if (fileUrl != null && fileUrl.lastIndexOf("/") > 0) {
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }
        startDownload("", fileName, fileUrl, filePath);
    }

    public boolean isAppStoreInstalled() {
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tianci.appstore", 0);
            // True only when the package exists and its versionCode is above the fixed threshold.
            // A missing package raises NameNotFoundException, which yields false.
            if (packageInfo != null && packageInfo.versionCode > 301008000) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isInstalled;
    }

    @Override
    public void handleMessage2(Message msg) {
        DownloadTask2 task;
        switch (msg.what) {
            case 100000003:
                // 进度
                task = (DownloadTask2) msg.obj;
                String downloadSize = MediaUtil.formatSizeMb(task.getLastDownloadSize());
                String fileSize = MediaUtil.formatSizeMb(task.getFileSize());
                // Both sizes are formatted as megabytes, for example "…5MB/20MB".
                downloading_tv.setText(ResourceUtil.getString(R.string.common_downloading_install_pkg) + downloadSize + "MB" + "/" + fileSize + "MB");
                break;
            case 100000002:
                // 完成
                downloadTask = null;
                task = (DownloadTask2) msg.obj;
                dismiss();
                // Opens the downloaded file only if the task reports completion and the mode check
                // passes. Otherwise the prompt just closes.
                if (task.isComplete(true) && MediaUtil.isNormalMode()) {
                    FileActions.openLocalFile(getContext(), task.getFullPath(), task.getFileName());
                }
                break;
            case 100000004:
                // 失败
                downloadTask = null;
                task = (DownloadTask2) msg.obj;
                download_btns.setVisibility(View.VISIBLE);
                btnOk.requestFocus();
                ToastUtil.showToast(context, DownloadManager.getInstance().getErrorMessage(task.getFlags()));
                break;
            case 1:
                // Carries the error text posted by downloadInBackground.
                ToastUtil.showToast(context, (String) msg.obj);
                break;
        }
    }

    @OnClick(R.id.positiveButton)
    void onButtonCancelClick() {
        // A forced update never closes from this button, even though the button is already hidden.
        if (!updateInfo.isUpdateMust()) {
            dismiss();
        }
    }

    @OnClick(R.id.negativeButton)
    void onButtonOkClick() {
        // Permission is requested only until it has once been granted. A denial does nothing and
        // leaves the prompt open, so OK can ask again.
        if (!UserSettings.getInstance().isStoragePermissionChecked()) {
            PermissionRequest request = new PermissionRequest(getContext());
            request.addPermissions(getStoragePermissions());
            request.setListener(new PermissionRequest.Listener() {
                @Override
                public void onGranted(PermissionRequest request, List<PermissionInfo> items) {
                    // Records the grant so later OK presses skip the request.
                    UserSettings.getInstance().setStoragePermissionChecked();
                    openMarketOrDownload();
                }

                @Override
                public void onDenied(PermissionRequest request, List<PermissionInfo> items) {
                }
            });
            request.request();
        } else {
            openMarketOrDownload();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 当更新Dialog消失时把可以需要的Dialog也取消掉
        if (confirmDialog != null && confirmDialog.isShowing()) {
            // Covers the case where the prompt closes through the download-complete path while the
            // confirmation is still open.
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public boolean isActive() {
        return isShowing();
    }
}
