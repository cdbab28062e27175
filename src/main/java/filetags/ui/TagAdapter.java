/*
 * Shows file tags as a RecyclerView grid. setTags copies the given list into the adapter's own
 * list and redraws every cell. Each bind writes the tag's name and, when its colour string parses,
 * that colour. Clicks and focus changes on a cell become calls on the optional listeners, which
 * look up the tag by the holder's current adapter position.
 */
package filetags.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.filetags.model.FileTagsModels;

import java.util.ArrayList;
import java.util.List;

/**
 * The file tags grid: one focusable cell per tag, showing its name in the tag's colour.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {

    public interface OnTagClickListener {
        void onTagClick(FileTagsModels.FileTag tag);
    }

    public interface OnTagFocusListener {
        void onTagFocus(int position, boolean hasFocus);
    }

    private final Context context;
    /**
     * The adapter's own copy, so changes to the list passed to setTags only show after setTags is
     * called again.
     */
    private final List<FileTagsModels.FileTag> tags = new ArrayList<>();
    private OnTagClickListener clickListener;
    private OnTagFocusListener focusListener;

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setTags(List<FileTagsModels.FileTag> list) {
        // A null list leaves the grid empty rather than failing.
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnTagFocusListener(OnTagFocusListener listener) {
        this.focusListener = listener;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(context).inflate(R.layout.item_file_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        FileTagsModels.FileTag tag = tags.get(position);
        holder.name.setText(tag.getName());
        // Holders are recycled, so the default colour is put back first; otherwise a tag with no
        // colour or an unreadable one would keep the previous tag's colour.
        holder.name.setTextColor(holder.defaultColors);
        if (!TextUtils.isEmpty(tag.getColor())) {
            try {
                holder.name.setTextColor(Color.parseColor(tag.getColor()));
            } catch (IllegalArgumentException ignored) {
                // a colour the platform can't read keeps the default text colour
            }
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class TagHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ColorStateList defaultColors;

        TagHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tag_name);
            // Read once from the freshly inflated layout, before any tag colour is applied, so it
            // holds the layout's own text colour.
            defaultColors = name.getTextColors();
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) when the holder no longer maps to an
                // item, for example after notifyDataSetChanged and before the next layout, so such
                // a click is dropped.
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.onTagClick(tags.get(position));
                }
            });
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (focusListener != null) {
                    // Unlike the click handler, the position is passed on unchecked, so the
                    // listener must itself handle NO_POSITION (-1).
                    focusListener.onTagFocus(getAdapterPosition(), hasFocus);
                }
            });
        }
    }
}
