/*
 * Declares index normalization and item lookup for image lists that can be stepped through with
 * optional wrap-around.
 */
package app.gallery.list;

import com.melverel.box.androidclient.disk.model.RemoteFile;

public interface IndexedImageSource
{
    public int normalizeIndex(int position, boolean loop);
    public RemoteFile getItemAt(int position, boolean looping);
}
