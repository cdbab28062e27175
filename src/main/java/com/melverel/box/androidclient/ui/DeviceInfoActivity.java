/*
 * Shows a screen of device facts: Android SDK level and release, device name, screen size in
 * pixels, and display density. start() launches it from any Context.
 */
package com.melverel.box.androidclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.ui.BaseActivity;

public class DeviceInfoActivity extends BaseActivity {
    
    TextView deviceInfoText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceInfoActivity.class));
    }
    
    /**
     * Fills a fixed format with positional arguments. Density is a float printed through %s, for
     * example "2.0", and densityDpi is an int printed the same way, for example "320". Width and
     * height are the current display metrics, so they can swap when the screen rotates.
     */
    public String buildDeviceInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int iWidth = dm.widthPixels;
        int iHeight = dm.heightPixels;

        String deviceInfo = String.format("设备信息：\nversion: %1$d, %2$s\ndevice: %3$s\ndisplay: %4$d x %5$d\ndensity: %6$s\ndensityDpi: %7$s",
                Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.DEVICE, iWidth, iHeight, dm.density, dm.densityDpi);
        
        return deviceInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_layout);
        deviceInfoText = (TextView) findViewById(R.id.device_info);
        deviceInfoText.setText(buildDeviceInfo());
    }
}
