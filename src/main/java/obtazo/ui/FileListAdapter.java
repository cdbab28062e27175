/*
 * Holds a list of remote files for a RecyclerView and draws each one as a row with an icon, a name
 * and a size. setFiles replaces the adapter's own list and addFiles appends to it, and both end by
 * redrawing every row. A click becomes a listener call with the file at the row's current
 * position.
 */
package obtazo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files2.FileIcons;
import app.files2.MediaUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the family-share screens: an icon by file type, the name and the size, one focusable
 * row per file.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {

    public interface OnFileClickListener {
        void onFileClick(RemoteFile file);
    }

    private final Context context;
    private final List<RemoteFile> files = new ArrayList<>();
    private OnFileClickListener listener;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<? extends RemoteFile> list) {
        files.clear();
        // addFiles does the redraw, so the cleared list and the new files appear in one refresh; a
        // null list leaves the adapter empty.
        addFiles(list);
    }

    public void addFiles(List<? extends RemoteFile> list) {
        if (list != null) {
            files.addAll(list);
        }
        // Rebinds every row, including rows already shown, and does so even when the list is null
        // and nothing was added.
        notifyDataSetChanged();
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    public RemoteFile getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return files.get(position);
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.item_share_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        RemoteFile file = files.get(position);
        holder.name.setText(file.getFileName());
        // Folders get an empty size text, so a recycled row never shows the previous file's size.
        holder.size.setText(file.isFolder() ? "" : file.getFileSizeStr());
        // Files get an icon chosen by the extension taken from their name; folders always get the
        // folder drawable.
        holder.icon.setImageResource(file.isFolder() ? R.drawable.folder : FileIcons.getFileIcon(MediaUtil.getFileExtension(file.getFileName())));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class FileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;

        FileHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_icon);
            name = itemView.findViewById(R.id.file_name);
            size = itemView.findViewById(R.id.file_size);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A click on a holder without a current position (NO_POSITION, -1) is dropped, and
                // so is any click made before a listener is set.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onFileClick(files.get(position));
                }
            });
        }
    }
}
