/*
 * Shows a short, vertically centred toast with a star icon and text, choosing the marked or
 * unmarked pair of resources by isSuc. The constructor is private, so showStar is the only way to
 * build one.
 */
package ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.box.androidclient.R;

import app.util2.ResourceUtil;

public class StarToast extends Toast {

    public static void showStar(Context context, boolean isSuc) {
        StarToast toast = new StarToast(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_star_toast, null);
        ImageView icon = contentView.findViewById(butterknife.R.id.icon);
        TextView tips = contentView.findViewById(R.id.tv_tips);
        icon.setImageDrawable(ResourceUtil.getDrawable(isSuc ? R.mipmap.box_tips_star : R.mipmap.box_file_star_cancel));
        tips.setText(isSuc ? R.string.tip_marked_success2 : R.string.tip_unmarked_success2);
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centred vertically with zero offsets; the toast keeps its default horizontal placement.
        toast.setGravity(android.view.Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private StarToast(Context context) {
        super(context);
    }
}
