/*
 * Builds a payment order from the launching intent's string extras, adds device identifiers picked
 * by the integer "huan" extra, and hands the order to the HuanPayView. While that view is visible,
 * the back key goes to the loaded page's JavaScript instead of closing the activity.
 */
package com.melverel.box.androidclient.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;

import app.ui.BaseActivity;

import payment.PayOrderInfo;

import device.DeviceInfoReader;
import device.DeviceMacInfo;

import tv.huan.huanpay4.HuanPayView;

public class HuanPayActivity extends BaseActivity {

    private HuanPayView payView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huan_pay);

        payView = findViewById(R.id.web_view_huan_pay);
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.appSerialNo = getIntent().getStringExtra("appSerialNo");
        payOrderInfo.appPayKey = getIntent().getStringExtra("appPayKey");
        payOrderInfo.productName = getIntent().getStringExtra("productName");
        payOrderInfo.productCount = getIntent().getStringExtra("productCount");
        payOrderInfo.productPrice = getIntent().getStringExtra("productPrice");
        payOrderInfo.noticeUrl = getIntent().getStringExtra("noticeUrl");
        payOrderInfo.signType = getIntent().getStringExtra("signType");
        // Defaults to 0 when the extra is absent, and then neither branch runs, so validateType
        // and validateValue are never assigned here.
        int huanType = getIntent().getIntExtra("huan", 0);
        if (huanType == 1) {
            DeviceMacInfo deviceMacInfo = DeviceMacInfo.load(DiskApplication.getInstance());
            // If the caller supplied a validateType, it is passed through and the ethernet MAC is
            // always used. Otherwise the type is left empty and the Wi-Fi MAC is preferred,
            // falling back to ethernet when the Wi-Fi MAC is empty.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("validateType"))) {
                payOrderInfo.validateType = getIntent().getStringExtra("validateType");
                payOrderInfo.validateValue = deviceMacInfo.ethernetMac;
            } else {
                payOrderInfo.validateType = "";
                if (!TextUtils.isEmpty(deviceMacInfo.wifiMac)) {
                    payOrderInfo.validateValue = deviceMacInfo.wifiMac;
                } else {
                    payOrderInfo.validateValue = deviceMacInfo.ethernetMac;
                }
            }
        } else if (huanType == 2) {
            DeviceInfoReader deviceInfoReader = new DeviceInfoReader();

            payOrderInfo.validateType = "BIGPAD";
            payOrderInfo.primaryId = deviceInfoReader.readValue(this, deviceInfoReader.idKey);

            payOrderInfo.validateValue = deviceInfoReader.readValue(this, deviceInfoReader.macKey);

            // Fields are joined with "|" in a fixed order, mac|imei|model|version, so the
            // receiving side can split them by position; the MAC is read a second time rather than
            // reused.
            payOrderInfo.deviceInfo = deviceInfoReader.readValue(this, deviceInfoReader.macKey) + "|"
                    + deviceInfoReader.readValue(this, deviceInfoReader.imeiKey) + "|"
                    + deviceInfoReader.readValue(this, deviceInfoReader.modelKey) + "|"
                    + deviceInfoReader.readValue(this, deviceInfoReader.versionKey);
        }

        // Called only after every field has been set, so the view receives the complete order.
        payView.d(this, payOrderInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Consumes the back key only while the pay view is shown and lets the page's onKeyBack
            // function react. If this throws, the key is reported as unhandled and the superclass
            // is skipped.
            if (keyCode == KeyEvent.KEYCODE_BACK && payView.getVisibility() == View.VISIBLE) {
                payView.loadUrl("javascript:onKeyBack()");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
