/*
 * Full-screen, transparent dialog fragment showing a title, an optional message and icon, and two
 * buttons. It is configured through chained setters that fill plain fields, then shown with
 * showMessage. onCreateView copies those fields into the layout, and onActivityCreated focuses the
 * chosen button. Each button closes the dialog before calling its own listener, and the MENU key
 * closes it without calling either listener.
 */
package ui.popup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;

import app.files2.MediaUtil;
import app.util2.ViewFadeUtils;
import app.util2.ResourceUtil;

public class MessageDialog extends DialogFragment {
    private String positiveText;
    private String negativeText;
    private Drawable icon;
    private String title;
    private String message;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * setFocusButton can only make this BUTTON_POSITIVE or BUTTON_NEGATIVE, and any other value it
     * receives becomes positive.
     */
    private int focusButton = DialogInterface.BUTTON_POSITIVE;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * dismiss() is called before the listener runs, so the listener runs while this dialog is
     * already closing. A null listener only closes the dialog.
     */
    private void onPositiveClick(View v) {
        dismiss();
        if (positiveListener != null) positiveListener.onClick(v);
    }

    private void onNegativeClick(View v) {
        dismiss();
        if (negativeListener != null) negativeListener.onClick(v);
    }

    private boolean onMenuKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        RemoteKeyMapper.KeyAction keyAction = RemoteKeyMapper.fromKeyCode(keyCode);
        if (keyAction == RemoteKeyMapper.KeyAction.MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) dismiss();
            return true;
        }
        return false;
    }

    /**
     * A null or empty message hides the message view.
     */
    public MessageDialog setMessage(String msg) {
        message = msg;
        return this;
    }

    /**
     * The string is resolved when this setter is called. An empty result leaves the layout's
     * default button text.
     */
    public MessageDialog setPositive(int res, View.OnClickListener listener) {
        positiveText = ResourceUtil.getString(res);
        positiveListener = listener;
        return this;
    }

    public MessageDialog setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public MessageDialog setFocusButton(int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) focusButton = DialogInterface.BUTTON_NEGATIVE;
        else focusButton = DialogInterface.BUTTON_POSITIVE;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The arguments bundle is empty, because every setting lives in fields that must be set before
     * this call.
     */
    public void showMessage(Activity activity) {
        Bundle args = new Bundle();
        setArguments(args);
        show(activity.getFragmentManager(), MessageDialog.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both buttons are assigned in onCreateView, which runs before this method, so they are
        // not null here.
        if (focusButton != DialogInterface.BUTTON_NEGATIVE) positiveButton.requestFocus();
        else negativeButton.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.menu_message_pop, container, false);
        ((TextView) root.findViewById(butterknife.R.id.title)).setText(title);
        if (TextUtils.isEmpty(message)) root.findViewById(R.id.message).setVisibility(View.GONE);
        else ((TextView) root.findViewById(R.id.message)).setText(message);
        ImageView iconView = (ImageView) root.findViewById(butterknife.R.id.icon);
        // Without an icon, its view is removed from the layout rather than left as an empty space.
        if (icon == null) iconView.setVisibility(View.GONE);
        else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }
        positiveButton = (TextView) root.findViewById(R.id.btn_positive);
        negativeButton = (TextView) root.findViewById(R.id.btn_negative);
        MediaUtil.setViewsNotFocusable(negativeButton, positiveButton);
        if (!TextUtils.isEmpty(positiveText)) positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(v -> onPositiveClick(v));
        if (!TextUtils.isEmpty(negativeText)) negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(v -> onNegativeClick(v));
        // MENU closes the dialog on press and is consumed on release too. Other keys, including
        // BACK, keep the default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onMenuKey(dialog, keyCode, event));
        ViewFadeUtils.apply(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both dimensions are MATCH_PARENT, so the window covers the screen and the layout places
        // its own content. The dim value is a percentage taken from a resource.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.dimAmount = getResources().getInteger(R.integer.window_background_dim) / 100f;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
