/*
 * List adapter that, in list mode, shows a file's description in place of its size text whenever a
 * description is present.
 */
package app.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melverel.box.androidclient.disk.model.RemoteFile;

import app.ui.MessageHost;

public class DiskFileDescriptionAdapter extends DiskFileListAdapter{

    @Override
    protected void bindFileItem(RemoteFile file, ViewHolder holder){
        // Runs after the base binding, so the description overwrites the size text set there.
        super.bindFileItem(file, holder);
        if (file!=null && !TextUtils.isEmpty(file.description) && !holder.iconMode){

            if (holder.fileSizeView!=null){
                holder.fileSizeView.setVisibility(View.VISIBLE);
                holder.fileSizeView.setText(file.description);
            }
        }
    }


    public DiskFileDescriptionAdapter(Context context, MessageHost owner) {
        super(context, false, owner);
    }
}
