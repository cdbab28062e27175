/*
 * Creates and executes a new RemotePlayTask for a remote file on each call, using the stored
 * Context, optionally passing a destination string, and reporting through the given callback.
 */
package app.disk.transfer;

import android.content.Context;

import com.melverel.box.androidclient.disk.model.RemoteFile;

import app.music.RemotePlayTask;

public class FileTaskStarter {

    private Context context;

    public FileTaskStarter(Context ctx) {
        this.context = ctx;
    }

    public void launch(RemoteFile item, RemotePlayTask.Callback callback) {
        new RemotePlayTask(context, item, callback).execute();
    }

    public void launchWithTarget(RemoteFile item, String destination, RemotePlayTask.Callback callback) {
        new RemotePlayTask(context, item, destination, callback).execute();
    }
}
