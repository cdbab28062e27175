/*
 * Dispatches a push message by its type id: 0 opens a web page, 1 plays a video, 2 opens a remote
 * file, 3 opens a file through FileActions, and 4 opens a folder. Any other id does nothing.
 * Lookups of a file by pick code run on a thread pool, and the result is posted to the UI thread
 * of the top activity. showPushDialog shows a notice and routes the message only when its button
 * is pressed.
 */
package app.push;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.push.PushModel;
import com.melverel.box.androidclient.ui.WebBrowserActivity;
import com.melverel.box.video.play.VideoPlayActivity;

import app.disk.transfer.FileTaskStarter;
import app.files2.ActivityStack;
import app.files2.ThreadPools;
import app.music2.MusicPlayerController;
import dialog.CommonDialog;
import disk.action.FileActions;
import disk.action.PlayIntentExtras;

/**
 * 推送消息的路由处理，处理各种类型的消息推送
 */
public class PushRouter {

    public static void route(Context context, PushModel pushModel) {
        switch (pushModel.typeid) {
            case 0:
                openWebPage(context, pushModel.url, pushModel.title);
                break;
            case 1:
                playVideo(context, pushModel);
                break;
            case 2:
                openRemoteFileDelayed(context, pushModel);
                break;
            case 3:
                downloadAfterDialog(context, pushModel);
                break;
            case 4:
                openFolder(context,pushModel);
                break;
        }
    }

    public static void downloadAfterDialog(Context context, PushModel pushModel) {
        // Runs the pick-code lookup on the thread pool so it stays off the calling thread. If no
        // file matches, nothing further happens.
        ThreadPools.submit("",()->downloadByPickcode(pushModel));
    }

    private static void downloadByPickcode(PushModel pushModel) {
        RemoteFile remoteFile = FileActions.getRemoteFileByPickCode(pushModel.pickcode);
        if (remoteFile != null){
            // Opening a file touches views, so the call is posted to the top activity's UI thread.
            ActivityStack.getTopActivity().runOnUiThread(()->downloadFile(remoteFile));
        }
    }

    private static void downloadFile(RemoteFile file) {
        FileActions actions = new FileActions(ActivityStack.getTopActivity());
        actions.openFile(file, null,false);

    }

    public static void openRemoteFileDelayed(Context context, PushModel pushModel) {
        // This runs on the calling thread before the background lookup is submitted, so the player
        // flag is already set by the time the file opens.
        if (MusicPlayerController.getInstance().isPlaying()){
            MusicPlayerController.getInstance().disableReleaseOnStop();
        }
        ThreadPools.submit("",()-> openRemoteFileOnUi(pushModel,context));

    }

    private static void openRemoteFileOnUi(PushModel pushModel,Context context) {
        RemoteFile remoteFile = FileActions.getRemoteFileByPickCode(pushModel.pickcode);
        if (remoteFile != null) {
            // The context captured from route() is used here, not the top activity.
            ActivityStack.getTopActivity().runOnUiThread(() -> openFileView(context, remoteFile));
        }
    }

    public static void openFolder(Context context, PushModel pushModel) {
        DiskFileActivity.start(context, new PlayIntentExtras().setCid(pushModel.folderId).setName(pushModel.name));
    }

    private static void openFileView(Context context,RemoteFile remoteFile) {
        FileTaskStarter openAction = new FileTaskStarter(context);
        openAction.launch(remoteFile, null);
    }

    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(WebBrowserActivity.EXTRA_TITLE, title);
        }
        // NEW_TASK is needed to start an activity from a context that is not an activity, such as
        // a service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPushDialog(Context context, PushModel pushModel) {
        Context topActivity = ActivityStack.getTopActivity();
        // Dialogs need an activity window, so the dialog is built on the top activity. The passed
        // context is used only to format the message.
        new CommonDialog.Builder(topActivity)
                .setTipMode(true)
                .setMessage(pushModel.getMessage(context))
                .setNegativeButton(R.string.turn_on, (dialog, which) -> onPushConfirmed(topActivity, pushModel, dialog, which))
                .setPositiveButton(null, null)
                .show(R.layout.dialog_push_notice);
    }

    /**
     * Routes through the top activity captured when the dialog was shown. The dialog and button
     * index are ignored.
     */
    private static void onPushConfirmed(Context context, PushModel pushModel, DialogInterface dialog, int which) {
        route(context, pushModel);
    }

    public static void playVideo(Context context, PushModel model){
        VideoPlayActivity.startWithPush(context,model);
    }
}
