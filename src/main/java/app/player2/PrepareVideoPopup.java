/*
 * Covers the screen while a video prepares, titled either for a new video with its name or for a
 * definition change with the chosen definition. show() inflates the layout and displays the popup
 * at the centre of the decor view, and the caller updates the shown speed with setSpeed. The
 * content view takes every key; back or escape closes the popup and records that a key did it,
 * which callers read through isDismissedByKey().
 */
package app.player2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.view.DurationLoading;

import app.files2.MediaUtil;

public class PrepareVideoPopup extends PopupWindow {

    /**
     * Lets callers tell a user cancel apart from a dismiss() they made themselves.
     */
    boolean dismissedByKey = false;
    final Context context;
    View contentView;
    TextView speedText;
    DurationLoading loading;

    private PrepareVideoPopup(View view, int width, int height, Context context,
                              String videoName, String definitionName) {
        super(view, width, height);

        this.context = context;
        this.contentView = view;
        speedText = view.findViewById(R.id.p_speed);

        TextView titleText = contentView.findViewById(R.id.p_title);
        TextView nameText = contentView.findViewById(R.id.p_name);

        loading = contentView.findViewById(R.id.duration_loading);
        loading.toggleLoading(false);

        // A non-empty definitionName selects the definition-change texts; otherwise the title tip
        // and videoName are shown.
        if (!TextUtils.isEmpty(definitionName)) {
            titleText.setText(context.getString(R.string.video_play_change_definition_title_tip));
            // The check is case-sensitive: "1080P" or "4K" is shown as is, while "1080p" or "HD"
            // goes through the template.
            if (definitionName.contains("P") ||
                    definitionName.contains("K")) {
                nameText.setText(definitionName);
            } else {
                nameText.setText(context.getString(
                        R.string.video_play_change_definition_name_tip_mode,
                        definitionName));
            }
        } else {
            titleText.setText(context.getString(R.string.video_play_title_tip));
            nameText.setText(videoName);
            nameText.setVisibility(View.VISIBLE);
        }

        contentView.requestFocus();
        contentView.setFocusableInTouchMode(true);

        MediaUtil.setViewsNotFocusable(contentView);

        contentView.setOnKeyListener((v, keyCode, event) -> onKey(v, keyCode, event));
    }

    private boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts only on key release, so one back press dismisses once; returning true consumes
        // every key, navigation keys included.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                dismissedByKey = true;
                dismiss();
            }
        }

        return true;
    }

    public static PrepareVideoPopup show(Activity activity, String videoName, String definitionName) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.layout_of_video_play_prepare, null);

        int popWidth = (int) MediaUtil.getScreenWidth(activity);
        int popHeight = (int) MediaUtil.getScreenHeight(activity);

        PrepareVideoPopup pop = new PrepareVideoPopup(contentView, popWidth, popHeight, activity,
                videoName, definitionName);

        pop.update();
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        return pop;
    }

    @Override
    public void dismiss() {
        // The window closes first; the loading view is then switched and its spin stopped.
        super.dismiss();;
        if (loading != null) {
            loading.toggleLoading(true);
            loading.stopSpin();
        }
    }

    public boolean isDismissedByKey() {
        return dismissedByKey;
    }

    public void setSpeed(int speed) {
        speedText.setText(MediaUtil.formatSpeed(speed));
    }
}
