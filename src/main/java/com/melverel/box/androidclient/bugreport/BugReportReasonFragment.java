/*
 * Lists feedback reasons as focusable rows: four login-related ones in login mode, otherwise four
 * general ones. Clicking a row shows a cancellable loading dialog and submits a multipart report
 * on a pool thread, after first running a network test. The parsed ReportResult comes back through
 * the handler with message code 110000001. handleMessage2 dismisses the dialog and toasts any
 * error. It then passes the reason id and log id (or -1) to the activity's QR page, or starts a
 * new QR-mode activity when the host is something else. Cancelling the dialog finishes the
 * activity.
 */
package com.melverel.box.androidclient.bugreport;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.user.Account;

import app.files2.MediaUtil;
import app.files2.ThreadPools;

import go.LoadHelper;

import java.io.Serializable;

import app.ui.LoadingDialog;
import app.ui2.BaseFragment;

import org.json.JSONException;

import app.http.HttpClient;

import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import com.melverel.box.base.json.JsonHelper;

import device.ApiUrls;
import device.AppConfig;

import callback.ResultCallback;

/**
 * 功能：反馈问题选择列表
 *
 */
public class BugReportReasonFragment extends BaseFragment {

    @BindView(R.id.view_margin)
    View view_margin;

    @BindView(R.id.ll_layout)
    LinearLayout ll_layout;

    LoadingDialog loadingDialog;

    /**
     * Must be set through setLoginMode before onActivityCreated, because that is when the rows are
     * built from it.
     */
    boolean loginMode;


    /**
     * reasonId is what gets sent as tag_id and later shown in the QR code. labelRes is the row
     * text.
     */
    enum ReportReason implements Serializable{

        //网络为1，闪退为2，文件打不开为3，其他为0
        NETWORK(R.string.bugreport_reason_network, 1),
        CRASH(R.string.bugreport_reason_crash, 2),
        FILEOPEN(R.string.bugreport_reason_file_cannt_open, 3),
        OTHER(R.string.bugreport_reason_other, 0),
        /**
         * The login reasons use ids 4 to 7. LOGIN_OTHER shares OTHER's label but sends 7 instead
         * of 0.
         */
        LOGIN_QRCODE_SHOW(R.string.bugreport_reason_qrcode_show, 4),
        LOGIN_SCAN_LOGIN(R.string.bugreport_reason_qrcode_scan_login, 5),
        LOGIN_BINDCODE_LOGIN(R.string.bugreport_reason_bindcode_login, 6),
        LOGIN_OTHER(R.string.bugreport_reason_other, 7),
        ;

        ReportReason(int labelRes, int reasonId) {
            this.labelRes = labelRes;
            this.reasonId = reasonId;
        }

        private int labelRes;
        private int reasonId;

    }

    /**
     * The reason is stored as the row's tag, and onReasonClicked reads it back from there.
     */
    private View createReasonView(ReportReason reason){
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_of_bugreport_reason, null);
        MediaUtil.setViewsNotFocusable(itemView);
        itemView.setTag(reason);
        TextView textView = (TextView) itemView.findViewById(R.id.reason_name);
        textView.setText(reason.labelRes);
        return itemView;
    }

    private void startReport(ReportReason reason){
        switch (reason){
            case NETWORK:

                break;
            case CRASH:

                break;
            case FILEOPEN:

                break;
        }
        // The dialog is created non-cancellable and made cancellable only after the background
        // task is submitted. Cancelling it finishes the whole activity.
        loadingDialog = new LoadingDialog(getActivity(), false, R.string.bugreport_loading_message);
        loadingDialog.show();
        loadingDialog.setOnCancelListener(dialog -> onCancelReport(dialog));
        // The network work runs off the main thread. Its outcome returns only through the handler
        // message.
        ThreadPools.submit("BugReport.createItemView", () -> submitInBackground(reason));
        loadingDialog.setCancelable(true);
    }


    public BugReportReasonFragment() {
        super(R.layout.frag_of_bugreport_reason);
    }

    /**
     * submitInBackground wraps the inherited handler field in its ResultCallback, and
     * handleMessage2 receives what is sent through it.
     */
    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {

        return false;//不拦截透传
    }

    @Override
    public void onActivityCreated(Bundle createState) {
        super.onActivityCreated(createState);

        if(loginMode){
            // INVISIBLE hides the margin view but keeps its space in the layout.
            view_margin.setVisibility(View.INVISIBLE);
        }


        if(loginMode){
            ll_layout.addView(createReasonView(ReportReason.LOGIN_QRCODE_SHOW));
            ll_layout.addView(createReasonView(ReportReason.LOGIN_SCAN_LOGIN));
            ll_layout.addView(createReasonView(ReportReason.LOGIN_BINDCODE_LOGIN));
            ll_layout.addView(createReasonView(ReportReason.LOGIN_OTHER));
        }else {
            ll_layout.addView(createReasonView(ReportReason.NETWORK));
            ll_layout.addView(createReasonView(ReportReason.CRASH));
            ll_layout.addView(createReasonView(ReportReason.FILEOPEN));
            ll_layout.addView(createReasonView(ReportReason.OTHER));
        }


        // Listeners are attached after all rows are added, so the same loop serves both modes.
        for (int i = 0; i < ll_layout.getChildCount(); i++) {
            View itemView = ll_layout.getChildAt(i);
            itemView.setOnFocusChangeListener((v, gainFocus) -> onReasonFocusChanged(itemView, v, gainFocus));
            itemView.setOnClickListener(v -> onReasonClicked(v));
        }

        // Each mode adds four rows, so child 0 always exists here.
        ll_layout.getChildAt(0).requestFocus();
    }

    private void onReasonFocusChanged(View itemView, View view, boolean gainFocus) {
        TextView textView = (TextView) itemView.findViewById(R.id.reason_name);
        // A focused row gets the large shadow radius; radius 0 removes the shadow when focus
        // leaves.
        float shadowRadius = gainFocus ?
                getResources().getInteger(R.integer.textview_shadow_radius_large) : 0;
        textView.setShadowLayer(shadowRadius, 0f, 0f,
                getResources().getColor(R.color.shadow_setting));
    }

    private void onReasonClicked(View clickedView) {
        ReportReason reason = (ReportReason) clickedView.getTag();
        startReport(reason);
    }


    private void onCancelReport(DialogInterface di){
        getActivity().finish();
    }

    private void submitInBackground(ReportReason reason){
        submitReport(reason, new ResultCallback(handler));
    }
    private void submitReport(ReportReason reason, final ResultCallback callback) {
        // Both timestamps are sent in whole seconds. For example, 12345678 ms becomes "12345".
        Long currTime = System.currentTimeMillis();

        final HttpClient.RequestBuilder builder =new HttpClient.RequestBuilder(ApiUrls.LogUrls.getFileLogUrl());
        builder.addPartValue("tag_id", Integer.toString(reason.reasonId))
                .addPartValue("event_time", Long.toString(currTime / 1000))
                .addPartValue("report_time", Long.toString(currTime / 1000))
                .addPartValue("device_name", Build.DEVICE)
                .addPartValue("device_arch", Build.CPU_ABI)
                .addPartValue("device_os", Build.VERSION.RELEASE)
                .addPartValue("device_rom", Build.MANUFACTURER);

        Account account = DiskApplication.getInstance()
                .getAccount();
        // A missing account or an empty user id is sent as "0".
        if (account != null && !TextUtils.isEmpty(account.getUserId())) {
            builder.addPartValue("user_id", account.getUserId());
        }else {
            builder.addPartValue("user_id", "0");
        }

        builder.addPartValue("network", NetworkUtils.getNetworkType());

        // Starts as an empty result, so it is non-null even when the request or parsing throws.
        ReportResult result = new ReportResult();

        String errorMsg = null;
        try {
            LoadHelper loadHelper = new LoadHelper(DiskApplication.getInstance());

            // The network test and its report run before the upload. An exception from either
            // skips the upload and lands in the catch.
            String networkReport = loadHelper.doNetworkTest();
            if(!TextUtils.isEmpty(networkReport)){
                loadHelper.report(networkReport);
            }
            String responseContent = HttpClient.executeSync(builder);
            result = JsonHelper.parseBaseJson(responseContent, ReportResult.class);
        }catch (Exception e){
            // parseBaseJson rethrows JSONException undeclared
            errorMsg = e instanceof JSONException ? AppConfig.parseErrorMessage : AppConfig.requestErrorMessage;
        }

        // The local message is used only when the failed result carries no server error. errorMsg
        // is still null if nothing threw.
        if(!result.isState() && TextUtils.isEmpty(result.getError())){
            result.setError(errorMsg);
        }
        // The reason travels with the result so handleMessage2 can recover its id from
        // getUserObject.
        result.setUserData(reason);
        //回应反馈完成消息
        callback.sendMessage(110000001, result);
    }


    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 110000001: {
                ReportResult result = (ReportResult) msg.obj;
                ReportReason reason = (ReportReason) result.getUserObject();

                // -1 is the report id passed on when the submission failed.
                int bugId = -1;
                int reportLogId = -1;

                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (!result.isState()) {
                    //提示错误信息
                    ToastUtil.showToast(getActivity(), result.getError());

                }
                // When hosted by BugReportActivity, the pager switches to its QR page. Otherwise a
                // new activity opens in QR-only mode.
                if(getActivity() instanceof BugReportActivity){
                    bugId = reason!=null ? reason.reasonId :0;
                    ((BugReportActivity) getActivity()).showReportResult(bugId, result.isState()?result.getLog_id():reportLogId);
                }else {
                    bugId = reason!=null ? reason.reasonId :0;
                    BugReportActivity.startQrCode(getActivity(),bugId,result.isState()?result.getLog_id():reportLogId);
                }
            }
        }
    }


    /**
     * Returns this so it can be chained onto the constructor when the adapter adds the fragment.
     */
    public BugReportReasonFragment setLoginMode(boolean mode){
        loginMode = mode;
        return this;
    }

    @Override
    public void onPageFocus(int position) {

    }
}
