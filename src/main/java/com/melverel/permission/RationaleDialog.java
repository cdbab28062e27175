/*
 * Reuses PermissionTipsDialog for the rationale and settings prompts. The hooks return rationale
 * titles and descriptions and no special declaration, so the declaration view stays hidden.
 */
package com.melverel.permission;

import android.content.Context;
import android.view.View;

import com.melverel.box.androidclient.R;

import permission.PermissionInfo;

import java.util.List;

public class RationaleDialog extends PermissionTipsDialog {
    public RationaleDialog(Context context, List<PermissionInfo> permissions, PermissionDialogCallback callback) {
        // The super constructor has already shown the dialog, so these changes apply to the
        // visible one. With confirm hidden, the cancel button labelled with the i_know string is
        // the only action and takes focus.
        super(context, permissions, callback);
        this.confirmButton.setText(R.string.permission_go_to);
        this.confirmButton.setVisibility(View.GONE);
        this.divider.setVisibility(View.GONE);
        this.cancelButton.setText(R.string.i_know);
        this.cancelButton.requestFocus();
    }

    @Override
    protected int getDescRes(PermissionInfo permissionEntry) {
        return permissionEntry.getRationaleDescRes();
    }

    @Override
    protected int getMultiTitleRes() {
        return R.string.multi_rationale_title;
    }

    @Override
    public String getSpecialDeclaration() {
        return null;
    }

    @Override
    protected int getSingleTitleRes(PermissionInfo permissionEntry) {
        return permissionEntry.getRationaleTitleRes();
    }

}
