/*
 * Displays a VIP upgrade result for a named user and closes the host activity when its button is
 * pressed. showResult writes to tvResult, so it needs the ButterKnife binding enabled by
 * useButterKnife() to exist first.
 */
package com.melverel.box.androidclient.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import app.ui.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;

public class VipBuyResultFragment extends BaseFragment {

    @BindView(R.id.tv_result)
    TextView tvResult;

    public VipBuyResultFragment() {
        super(R.layout.fragment_vip_buy_result);
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showResult(String targetUserName, String targetUserId) {
        // htmlEncode escapes the name so that characters such as < show as text inside the colored
        // span. The id is inserted as given.
        String result = String.format("恭喜你为<font color=\"#FFC882\">%s(%s)</font>升级成功", TextUtils.htmlEncode(targetUserName), targetUserId);
        tvResult.setText(Html.fromHtml(result));
    }

    @OnClick(R.id.btn_vip_result)
    void onClick() {
        getActivity().finish();
    }
}
