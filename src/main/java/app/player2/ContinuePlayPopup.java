/*
 * Shows a full-screen prompt offering to resume a video from a saved position, with a ten-second
 * countdown on the OK button that picks resume by itself when it runs out. show() builds and
 * displays it, and the constructor fills the texts, wires both buttons and starts the timer. A
 * button press or the timer's end goes through onClick, which settles the position and dismisses.
 * Any focus change or dismissal stops the countdown. Callers read the outcome with getPosition()
 * from their own dismiss listener.
 */
package app.player2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;
import app.util2.TimeUtils;

public class ContinuePlayPopup extends PopupWindow implements View.OnClickListener, View.OnFocusChangeListener, PopupWindow.OnDismissListener {

    final Context context;
    final View contentView;
    int position;
    TextView okButton;
    CountDownTimer countDownTimer;
    PopupWindow.OnDismissListener dismissListener;
    Activity activity;

    // Stays true until a button is chosen; getPosition() then returns -1.
    boolean resumeCancelled = true;

    private ContinuePlayPopup(View view, int width, int height, Context context, int seekPosition) {
        super(view, width, height);

        this.context = context;
        this.contentView = view;
        this.position = seekPosition;

        ImageView imageView = view.findViewById(R.id.continue_play_poster);
        TextView textView = view.findViewById(R.id.continue_play_message);
        okButton = view.findViewById(R.id.continue_play_btn_ok);
        TextView cancelButton = view.findViewById(R.id.continue_play_btn_reset);

        okButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        textView.setText(context.getString(R.string.video_continue_play_message,
                TimeUtils.formatDurationLocalized(seekPosition)));

        okButton.setText(context.getString(R.string.video_continue_play, 10));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Order matters: focus is requested before the timer exists, so a focus callback this
        // causes finds countDownTimer null and does not stop the countdown.
        okButton.requestFocus();

        // Ticks each second for ten seconds; a tick with 9 990 ms left shows 9 because the
        // division truncates.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                okButton.setText(context.getString(R.string.video_continue_play, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // activity is assigned in show() after the constructor has started the timer, and
                // is read only when the ten seconds end; if it is finishing, nothing is chosen.
                if (!activity.isFinishing()) {
                    onClick(okButton);
                }
            }
        };

        countDownTimer.start();

        // Registers the popup itself with the superclass, since the override below only stores the
        // caller's listener for onDismiss to forward to.
        super.setOnDismissListener(this);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            // Once stopped, the button shows its plain label instead of the seconds left; the null
            // check makes later calls no-ops.
            okButton.setText(context.getString(R.string.video_continue_play_text));
        }
    }

    public static ContinuePlayPopup show(Activity activity, int position) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.layout_of_video_play_continue, null);

        int popWidth = (int) MediaUtil.getScreenWidth(activity);
        int popHeight = (int) MediaUtil.getScreenHeight(activity);

        ContinuePlayPopup pop = new ContinuePlayPopup(contentView, popWidth, popHeight, activity, position);
        pop.activity = activity;
        pop.setOutsideTouchable(true);
        pop.update();
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        return pop;
    }

    @Override
    public void onClick(View v) {
        // Any view but OK is the reset button, which restarts from 0; OK keeps the saved position.
        if (v.getId() != okButton.getId()) {
            position = 0;
        }

        cancelCountDown();
        // Cleared before dismiss() so the listener forwarded from onDismiss already sees the
        // chosen position.
        resumeCancelled = false;
        dismiss();
    }

    @Override
    public void onDismiss() {
        cancelCountDown();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.continue_play_btn_ok || v.getId() == R.id.continue_play_btn_reset) {
            ((TextView) v).setShadowLayer(hasFocus ? context.getResources().getInteger(R.integer.textview_shadow_radius_big) : 0, 0, 0, context.getResources().getColor(R.color.shadow_setting));
        }
        // Runs for any focus change, so moving between the buttons stops the automatic resume.
        cancelCountDown();
    }

    public int getPosition() {
        // Example: with 125 000 ms saved, OK gives 125 000, reset gives 0, and closing the popup
        // any other way gives -1.
        return resumeCancelled ? -1 : position;
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }
}
