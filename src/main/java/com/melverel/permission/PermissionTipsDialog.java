/*
 * Builds and shows a permission explanation dialog from a list of PermissionInfo entries. The
 * constructor sets the window width and calls setupViews. setupViews inflates the layout, fills
 * one title and description or one row per entry, shows the first special declaration it finds,
 * wires the buttons and calls show(), so the dialog is already visible when construction ends. The
 * protected resource hooks and getSpecialDeclaration let subclasses swap the texts. Cancel
 * notifies the callback and then dismisses; confirm only notifies, leaving dismissal to the
 * callback.
 */
package com.melverel.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import java.util.List;

import app.ui.MessageHost;
import permission.PermissionInfo;

public class PermissionTipsDialog extends Dialog implements MessageHost {
    /**
     * Wired to dismiss the dialog, but setupViews hides it.
     */
    ImageView closeButton;
    LinearLayout contentLayout;
    TextView confirmButton;
    TextView cancelButton;
    View divider;
    private PermissionDialogCallback callback;
    /**
     * First special declaration found on an entry that names a permission; stays null when no
     * entry has one.
     */
    private String declaration;

    public interface PermissionDialogCallback {
        void onCancel(Dialog dialog);  // 取消回调

        void onConfirm(Dialog dialog);  // 确定回调
    }

    /**
     * Used for both the single description and each row, so an override changes every description
     * at once.
     */
    protected int getDescRes(PermissionInfo permissionEntry) {
        return permissionEntry.getDescRes();
    }

    protected int getMultiTitleRes() {
        return R.string.multi_request_title;
    }

    public String getSpecialDeclaration() {
        return declaration;
    }

    protected int getSingleTitleRes(PermissionInfo permissionEntry) {
        return permissionEntry.getTitleRes();
    }

    /**
     * Reads the application label resource and returns its string. Any failure, for example a
     * label resource of 0 that getString cannot find, returns an empty string, and titles then
     * start with the permission text alone.
     */
    public static synchronized String getAppName(Context context) {
        int labelRes;
        try {
            PackageManager packageManager = context.getPackageManager();
            // 获取package信息
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs from the constructor, so subclass hook overrides already apply here while subclass
     * fields are not yet initialized.
     */
    private void setupViews(List<PermissionInfo> permissions) {
        View carrierView = View.inflate(getContext(), R.layout.dialog_need_permission_tips, null);
        closeButton = carrierView.findViewById(R.id.iv_close);
        TextView title = carrierView.findViewById(R.id.tv_title);
        TextView desc = carrierView.findViewById(R.id.tv_desc);
        TextView specialDeclaration = carrierView.findViewById(R.id.tv_special_declaration);
        divider = carrierView.findViewById(R.id.view_split);
        cancelButton = carrierView.findViewById(R.id.tv_btn_cancel);
        confirmButton = carrierView.findViewById(R.id.tv_btn_ok);
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        closeButton.setOnClickListener(this::onCloseClick);

        contentLayout = carrierView.findViewById(R.id.linear_adapter_view);
        // One entry shows the app name plus the single title, and a plain description. Any other
        // count, including zero, shows the multi title and one row per entry, so an empty list
        // yields an empty row area. The title is plain concatenation with no separator.
        if (permissions.size() == 1) {
            contentLayout.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            title.setText(getAppName(getContext()) + getContext().getResources().getString(getSingleTitleRes(permissions.get(0))));
            desc.setText(getDescRes(permissions.get(0)));
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            title.setText(getAppName(getContext()) + getContext().getResources().getString(getMultiTitleRes()));
            desc.setVisibility(View.GONE);

            for (PermissionInfo permission : permissions) {
                View itemView = createPermissionItem(permission);
                contentLayout.addView(itemView);
            }
        }

        // Skipped for an empty list, which leaves the declaration view as the layout defines it.
        if (!permissions.isEmpty()) {
            for (PermissionInfo permissionEntry : permissions) {
                if (permissionEntry != null && !TextUtils.isEmpty(permissionEntry.getPermission()) && !TextUtils.isEmpty(permissionEntry.getSpecialDeclaration())) {
                    declaration = permissionEntry.getSpecialDeclaration();
                    break;
                }
            }

            // Reads through the overridable getter, so a subclass that returns null hides the view
            // even when a declaration was found.
            if (!TextUtils.isEmpty(getSpecialDeclaration())) {
                specialDeclaration.setText(getSpecialDeclaration());
                specialDeclaration.setVisibility(View.VISIBLE);
            } else {
                specialDeclaration.setVisibility(View.GONE);
            }
        }
        // Focus goes to confirm by default; a subclass can move it after the super constructor
        // returns.
        confirmButton.requestFocus();
        closeButton.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
        setContentView(carrierView);
        setCancelable(false);
        // Shows the dialog from inside the constructor; a later show() from a caller resizes the
        // window and shows it again.
        show();
    }

    private void onConfirmClick(View view) {
        if (callback != null) {
            callback.onConfirm(this);
        }
    }

    /**
     * Unlike confirm, cancel always dismisses after notifying, so any dismiss listener set by the
     * caller fires afterwards.
     */
    private void onCancelClick(View view) {
        if (callback != null) {
            callback.onCancel(this);
        }
        dismiss();
    }


    /**
     * The width is first set to the shorter screen side (1920x1080 gives 1080); show() later sets
     * the size again through setLayout.
     */
    public PermissionTipsDialog(Context context, List<PermissionInfo> permissions, PermissionDialogCallback callback) {
        super(context, R.style.transparent_dialog);
        this.callback = callback;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = Math.min(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
        setupViews(permissions);
    }

    /**
     * Row text comes from getDescRes, so rows in a subclass show that subclass's descriptions.
     */
    public View createPermissionItem(PermissionInfo permission) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_need_permission_item, null);
        TextView title = itemView.findViewById(R.id.tv_name);
        TextView desc = itemView.findViewById(R.id.tv_desc);
        title.setText(permission.getName());
        desc.setText(getDescRes(permission));
        return itemView;
    }

    @Override
    public void handleMessage2(Message message) {

    }

    /**
     * The dialog counts as active exactly while it is showing.
     */
    @Override
    public boolean isActive() {
        return isShowing();
    }

    /**
     * Sets the size before super.show(). Landscape uses half the screen width minus 50 dp: 1920 px
     * at density 2 gives 960 - 100 = 860. Portrait uses the full width minus 30 dp per side: 1080
     * px at density 3 gives 1080 - 180 = 900.
     */
    @Override
    public void show() {
        int dialogWidth;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float density = getContext().getResources().getDisplayMetrics().density;
        if (isLandscape) {
            dialogWidth = screenWidth - (screenWidth / 2);
            dialogWidth -= Math.round(density * 50); // 左右margin
        } else {
            dialogWidth = screenWidth;
            dialogWidth -= Math.round(density * 30) * 2; // 左右margin
        }
        if (getWindow() != null) {
            getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
