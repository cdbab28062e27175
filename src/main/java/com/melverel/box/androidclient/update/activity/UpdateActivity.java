/*
 * Shows an update prompt for the UpdateInfo passed in the launch intent, then downloads, checks
 * and installs the new APK. initData registers the two dialogs and fills them. It then lets
 * UpdateManager choose between the optional and the forced dialog. A confirm click in either
 * dialog starts startDownload with that dialog's handler. The Downloader listener turns each
 * callback into a message on that handler, which drives the progress bar, closes the dialog,
 * installs the file and finishes. Installation goes ahead only when the APK's signing certificates
 * match this app's, and the back key asks before cancelling a download.
 */
package com.melverel.box.androidclient.update.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.androidclient.disk.download.DownloadListener;
import com.melverel.box.androidclient.disk.download.Downloader;
import com.melverel.box.androidclient.update.manager.UpdateManager;
import com.melverel.box.androidclient.update.model.UpdateInfo;
import app.util2.ToastUtil;
import app.update.UpdateChecker;
import disk.action.FileActions;
import com.melverel.box.view.dialog.BaseDialog;
import com.melverel.box.view.dialog.BaseDialogActivity;
import com.melverel.box.view.dialog.MustUpdateDialog;
import com.melverel.box.view.dialog.UpdateDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 类描述：更新活动
 */
public class UpdateActivity extends BaseDialogActivity {
    /**
     * Set in initData, so it is null before onCreate has run.
     */
    private SharedPreferences preferences = null;
    //预加载的更新信息
    private UpdateInfo updateInfo = null;
    //更新对话框
    UpdateDialog updateDialog = new UpdateDialog(this, 10001, "升级提示内容");
    //强制更新对话框
    MustUpdateDialog mustUpdateDialog = new MustUpdateDialog(this, 10002);
    //进度消息
    private final int progressWhat = 4025;
    //下载失败
    private final int failWhat = 4026;
    //下载完成
    private final int finishWhat = 4027;
    //取消下载
    private final int cancelWhat = 4028;
    //是否强制更新
    private boolean forceUpdate = false;
    //是否正在下载
    boolean downloading = false;
    //下载器
    Downloader downloader;

    private UpdateChecker helper = new UpdateChecker();

    //更新对话框处理器
    Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case progressWhat:
                    // arg1 and arg2 hold the current and total byte counts, narrowed to int by the
                    // listener.
                    Log.i("download", "down:" + msg.arg1 + ",file:" + msg.arg2);
                    updateDialog.updateProgress(msg.arg1, msg.arg2);
                    downloading = true;
                    break;
                case failWhat:
                    Log.i("download", msg.toString());
                    ToastUtil.showToast(getApplicationContext(), "下载失败，请稍候再试！");
                    updateDialog.stopProgress();
                    updateDialog.close();
                    downloading = false;
                    // A failed download ends the activity after closing the dialog, so the user
                    // has to start the update again later.
                    finish();
                    break;
                case finishWhat:
                    // obj is the File that onSuccess built from its save path.
                    File file = (File) msg.obj;
                    Log.i("download", file.getAbsolutePath());
                    downloading = false;
                    updateDialog.stopProgress();
                    updateDialog.close();
                    installApk(file);
                    finish();
                    break;
                // A cancel only logs, because onBackPressed already finishes the activity itself.
                case cancelWhat:
                    Log.i("download", "download is cancel!");
                    break;
            }
        }
    };


    //强制更新对话框的handler
    private Handler mustUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case progressWhat:
                    Log.i("download", "down:" + msg.arg1 + ",file:" + msg.arg2);
                    mustUpdateDialog.updateProgress(msg.arg1, msg.arg2);
                    downloading = true;
                    break;
                case failWhat:
                    Log.i("download", msg.toString());
                    ToastUtil.showToast(getApplicationContext(), "下载失败，请稍候再试！");
                    mustUpdateDialog.stopProgress();
                    mustUpdateDialog.close();
                    downloading = false;
                    finish();
                    break;
                case finishWhat:
                    File file = (File) msg.obj;
                    Log.i("download", file.getAbsolutePath());
                    downloading = false;

                    mustUpdateDialog.stopProgress();
                    mustUpdateDialog.close();
                    installApk(file);
                    finish();
                    break;
                case cancelWhat:
                    Log.i("download", "download is cancel!");
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    //初始化数据
    private void initData() {
        initDialogs();
        //缓存SharedPreferences
        preferences = getSharedPreferences("public", MODE_PRIVATE);
        //升级信息
        updateInfo = (UpdateInfo) getIntent().getExtras().get("updateInfo");
        //更新版本描述信息
        updateDialog.setUpdateContent(updateInfo.getVersionDetails());
        //强制更新版本描述信息
        mustUpdateDialog.setUpdateContent(updateInfo.getVersionDetails());
        // 是否自动检查更新
        if (getIntent().getExtras().getBoolean("autoCheck")) {
            String netversion = updateInfo.getVersionName();
            //获取本地缓存的版本信息
            String localNetosversion = preferences.getString("localNetversion", DimensionUtil.getVersionName(this));
            //存储当前最新的版本信息
            preferences.edit().putString("localNetversion", netversion).commit();
            forceUpdate = false;
            // The auto-check path always passes forceUpdate as false.
            UpdateManager.showAutoUpdateDialog(forceUpdate, updateInfo, updateDialog, mustUpdateDialog, this);
        }else {
            UpdateManager.showUpdateDialog(updateInfo, updateDialog, mustUpdateDialog, this);
        }
    }

    //注册对话框
    @Override
    protected void initDialogs() {
        // Called from initData before either dialog is shown.
        addDialog(updateDialog);
        addDialog(mustUpdateDialog);
    }

    //点击处理
    @Override
    public void onDialogClick(BaseDialog dialog, int buttonId) {
        if (dialog instanceof UpdateDialog) {
            if (buttonId == R.id.customer_dialog_update_sure) {
                //下载
                startDownload(downloadHandler);
            } else if (buttonId == R.id.customer_dialog_update_cancel) {
                //取消
                preferences.edit().putBoolean("updateNotyLater", true).commit();
            }
        } else if (dialog instanceof MustUpdateDialog) {
            if (buttonId == R.id.customer_dialog_mustupdate_sure) {
                //更新
                Log.v("UpdateActivity", "强制升级中点击了立即升级按钮");
                startDownload(mustUpdateHandler);
            }
        }
    }

    private void startDownload(final Handler downloadHandler) {
        /**下载并安装**/
        String fileName;
        if (updateInfo.getDownloadUrl() != null) {
            // Takes the last path segment as the file name, so ".../dl/app-2.apk" gives
            // "app-2.apk". A URL with no slash gives lastIndexOf -1, +1 = 0, which keeps the whole
            // URL.
            fileName = updateInfo.getDownloadUrl().substring(updateInfo.getDownloadUrl().lastIndexOf("/") + 1);
        } else {
            fileName = "115.apk";
        }
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The APK goes into a fixed folder under external storage, created if missing.
        String savePath = sdcardPath + "/115TV/Download";
        File fileDir = new File(savePath);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File existFile = new File(fileDir, fileName);

        boolean isInstallApk = true;
        //存在APK文件
        if (existFile.exists() && existFile.length() > 8 * 1024 * 1024 && hasSameSignature(existFile)) {
            installApk(existFile);
        } else {
            //不存在新下载程序时，先删除可能存在的不完整的旧的下载包
            existFile.delete();
            try {
                existFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Each listener callback posts to the handler passed in, so the dialog is updated on
            // the handler's thread rather than the downloader's.
            downloader = new Downloader(this, new DownloadListener() {
                public void onProgress(long current, long total) {
                    Message msg = downloadHandler.obtainMessage();
                    msg.what = progressWhat;
                    // Narrowing the long counts to int wraps for values above Integer.MAX_VALUE.
                    msg.arg1 = (int) current;
                    msg.arg2 = (int) total;
                    downloadHandler.sendMessage(msg);
                }

                public void onSuccess(String savePath, String saveFileName) {
                    Message msg = downloadHandler.obtainMessage();
                    msg.what = finishWhat;
                    msg.obj = new File(savePath);
                    downloadHandler.sendMessage(msg);
                }

                public void onFailure(String savePath) {
                    Message msg = downloadHandler.obtainMessage();
                    msg.what = failWhat;
                    downloadHandler.sendMessage(msg);
                }

                //取消下载
                public void onCancel(String savePath, String saveFileName) {
                    Message msg = downloadHandler.obtainMessage();
                    msg.what = cancelWhat;
                    downloadHandler.sendMessage(msg);
                }

                public void onStart() {

                }
            }, isInstallApk);
            downloader.download(updateInfo.getDownloadUrl(), savePath, fileName);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }


    /**
     * 安装新版apk
     *
     * @param file 新版本apk文件
     */
    private void installApk(File file) {
        try {
            // Refuses to open any APK whose signatures differ from this app's and only logs the
            // refusal. A matching file is handed to FileActions.openLocalFile.
            if (!hasSameSignature(file)) {
                Log.i("download", "install apk error ! signature mismatch: " + file.getAbsolutePath());
                return;
            }
            FileActions.openLocalFile(this, file.getAbsolutePath(), file.getName());
        } catch (Exception e) {
            Log.i("download", "install apk error !" + e.toString());
        }
    }

    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the archive's signatures without installing it. A file that cannot be parsed
            // gives null and counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null) {
                return false;
            }
            // The comparison uses sets, so signature order does not matter but the whole set must
            // match; one extra or missing certificate fails it.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick stop or continue.
        b.setCancelable(false);
        b.setTitle(R.string.tip);
        b.setMessage("确定停止下载？" + "\n");
        b.setPositiveButton("停止", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // downloader is null when no download was started, for example when a saved APK
                // was reused.
                if (downloader != null) {
                    downloader.cancel();
                }
                finish();
            }
        });
        b.setNegativeButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Shows the forced dialog again if it is still showing; otherwise shows the
                // optional dialog, even when that one was not the dialog on screen.
                dialog.dismiss();
                (mustUpdateDialog.isShowing() ? mustUpdateDialog : updateDialog).display();
            }
        });

        b.create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏监听
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
