package com.melverel.box.androidclient.bugreport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.user.Account;

import java.util.Map;

import device.DeviceChecker;

import app.ui.BaseFragment;
import app.util3.QrCodeUtil;

/**
 * 功能：问题已反馈界面
 *
 */
public class BugReportQRCodeFragment extends BaseFragment {

    @BindView(R.id.message)
    TextView message;

    @BindView(R.id.img_qrcode)
    ImageView img_qrcode;

    public BugReportQRCodeFragment() {
        super(R.layout.frag_of_bugreport_qrcode);
    }

    @Override
    public void onActivityCreated(Bundle createState) {
        super.onActivityCreated(createState);

        // button_ok is found in the activity's view hierarchy, not the fragment's own layout.
        getActivity().findViewById(R.id.button_ok).setOnClickListener(v -> onOkClick(v));

        Intent intent = getActivity().getIntent();
        if(intent.getBooleanExtra("bug_qrcode", false)){
            // Missing extras default to bug id 0 and report id -1, and -1 selects the failure
            // title.
            showQrCode(intent.getIntExtra("bug_id", 0), intent.getIntExtra("bug_report_id", -1));
        }
    }

    public void showQrCode(int bugId, int reportId) {
        // Only the title changes on failure. The QR code is still built, with the negative report
        // id in it.
        if (reportId < 0) {
            message.setText(R.string.bugreport_qrcode_title_fail);
        }
        StringBuilder builder = new StringBuilder(1024);
        builder.append("off.disk://feedback?");
        builder.append("feedback").append('=').append(1);
        builder.append('&').append("tag_id").append('=').append(bugId);
        builder.append('&').append("tv_app_ver").append('=').append("37.0.7");
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            builder.append('&').append("tv_user_id").append('=').append(account.getUserId());
        }
        builder.append('&').append("tv_report_id").append('=').append(reportId);

        // Each build property becomes "&tv_<lowercased key>=<value with spaces removed>". For
        // example, a key ABC with value "a b" adds "&tv_abc=ab". The casts require both keys and
        // values to be Strings.
        for (Map.Entry<Object, Object> entry : DeviceChecker.getBuildProperties().entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            builder.append('&').append("tv_" + key.toLowerCase()).append('=').append(value.replaceAll(" ", ""));
        }

        // The dimension is converted to whole pixels and used for both width and height.
        int qrcodeSize = (int) getResources().getDimension(R.dimen.x300);
        Bitmap bitmap = QrCodeUtil.encodeQrBitmap(builder.toString(),qrcodeSize,qrcodeSize,Color.BLACK,Color.WHITE,3);

        // If encoding yields null, the image view keeps whatever it showed before.
        if (bitmap != null) {
            img_qrcode.setImageBitmap(bitmap);
        }
    }

    private void onOkClick(View v) {
        getActivity().finish();
    }


}
