/*
 * Shows a right-edge popup listing playback speeds; tapping a row sets that speed on the music
 * player controller, stores it in user settings, shows a toast and closes the popup. The
 * constructor inflates one row per label into the layout's root container, asks for focus on the
 * row matching the given label, and then configures the window. showOnActivity displays it against
 * the activity's decor view. The context must be an Activity, because the constructor casts it.
 */
package app.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.music2.MusicPlayerController;
import app.settings.UserSettings;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

public class PlaySpeedPopup extends PopupWindow{
    private Context context;
    private LinearLayout speedContainer;
    private int screenWidth;

    private int screenHeight;
    private int popupWidth;

    /**
     * Each label is shown as-is and is also the exact value passed to the controller and to the
     * settings. The third entry is a word rather than a number, and onSpeedSelected treats it
     * specially.
     */
    private String[] speedLabels = new String[]{"0.5", "0.75", "正常", "1.25", "1.5", "1.75", "2.0"};

    public PlaySpeedPopup(Context context, String speedIndex){
        this.context = context;
        this.popupWidth = (int)context.getResources().getDimension(R.dimen.x320);

        View contentView = LayoutInflater.from(context).inflate(R.layout.music_play_speed_pop_layout, null);

        speedContainer = contentView.findViewById(R.id.root);

        for(int i = 0; i < speedLabels.length; i ++){
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_music_play_speed, (ViewGroup) contentView, false);
            TextView speedText = view.findViewById(R.id.text);
            speedText.setText(speedLabels[i]);

            // Focus goes only to a row whose label equals speedIndex exactly, such as "1.25". If
            // no label matches, no row asks for focus.
            if(TextUtils.equals(speedIndex, speedLabels[i])){
                view.requestFocus();
            }

            // The loop variable cannot be captured by the lambda, so the index is copied into a
            // final local.
            final int index = i;
            view.setOnClickListener(v -> {
                onSpeedSelected(index, context, v);
            });

            speedContainer.addView(view);
        }

        setContentView(contentView);
        configureWindow((Activity) context);
    }

    private void configureWindow(Activity context){
        View parent = context.getWindow().getDecorView();
        // The popup takes the decor view's height as measured at construction time.
        screenWidth = parent.getWidth();
        screenHeight = parent.getHeight();

        setWidth(popupWidth);
        setHeight(screenHeight);
        // A non-null background drawable is what lets outside touches dismiss a PopupWindow on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        setAnimationStyle(R.style.popAnimationRightPush);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);

        update();
    }

    private void onSpeedSelected(int index, Context context, View view){
        MusicPlayerController.getInstance().setSpeed(speedLabels[index]);
        UserSettings.getInstance().setMusicSpeed(speedLabels[index]);
        // The toast appends a suffix to every numeric label, so "1.5" is shown with the suffix,
        // while the word entry is shown alone.
        ToastUtil.showToast(context, ResourceUtil.getStringWithArgs(R.string.set_music_speed_tip, speedLabels[index] + ("正常".equals(speedLabels[index]) ? "" : "倍")));
        dismiss();
    }

    public void showOnActivity(Activity context){
        View parent = context.getWindow().getDecorView();
        // Gravity.RIGHT with zero offsets pins the popup to the right edge, which matches the
        // right-push animation style.
        showAtLocation(parent, Gravity.RIGHT, 0, 0);
    }
}
