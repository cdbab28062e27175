/*
 * Shows a one-column list of four report categories, login problems when loginMode is true and
 * general problems otherwise, and uploads a bug report for the chosen one. A click shows a loading
 * dialog and moves the work to a worker thread. There sendReport builds a multipart request with
 * device and user details, runs a network test, posts the request, and hands a ReportResult tagged
 * with the category to a ResultCallback built on the fragment's handler. handleMessage2 picks that
 * result up under code 110000001, hides the loading dialog, toasts any error and opens the report
 * result screen. The other methods answer the list controller's focus and edge queries.
 */
package app.fragment;

import app.paging.PagedListDefault;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.files2.ThreadPools;

import app.disk.browse.FileListController;

import callback.ResultCallback;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.bugreport.BugReportActivity;
import com.melverel.box.androidclient.bugreport.ReportResult;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.viewbinder.SettingsBinder;
import com.melverel.box.user.Account;

import device.ApiUrls;
import device.AppConfig;

import go.LoadHelper;

import app.http.HttpClient;
import app.http.HttpClient.RequestBuilder;

import java.util.ArrayList;

import app.binder.BinderContext;
import model.ReportItem;
import model.ReportItem.ReportItemType;

import org.json.JSONException;

import app.ui.BaseFragment;

import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

public class BugReportFragment extends BaseFragment implements FileListController {

    private KeyRecyclerView recyclerView;
    private PagedListDefault adapter;
    private boolean loginMode;
    /**
     * Click handler given to the list binder; position indexes the adapter's items, which are all
     * ReportItem objects.
     */
    private BinderContext itemListener = new BinderContext() {

        @Override
        public void onItemClick(int position, View view) {
            ReportItem item = (ReportItem) adapter.getItems().get(position);
            showLoadingDialog();
            // The network test and upload block, so they run on the pool rather than the UI
            // thread; the loading dialog stays up until handleMessage2 dismisses it.
            ThreadPools.submit("BugReport.createItemView", () -> reportItem(item));
        }

        private void reportItem(ReportItem item) {
            // The callback wraps the fragment's handler, so the result comes back on that handler
            // rather than on this worker thread.
            sendReport(item.getType(), new ResultCallback(BugReportFragment.this.handler));
        }
    };

    public BugReportFragment() {
        super(R.layout.frag_of_home_bugreport);
        this.title = ResourceUtil.getString(R.string.setting_title_reportbug);
    }

    // Runs the network test, uploads the report and hands the result to the callback.
    private void sendReport(ReportItemType type, ResultCallback callback) {
        // One timestamp serves both event_time and report_time, sent in whole seconds:
        // 1700000000123 ms becomes "1700000000".
        Long long1 = System.currentTimeMillis();
        RequestBuilder builder = new RequestBuilder(ApiUrls.LogUrls.getFileLogUrl());

        builder.addPartValue("tag_id", Integer.toString(type.getTagId()))
                .addPartValue("event_time", Long.toString(long1 / 1000))
                .addPartValue("report_time", Long.toString(long1 / 1000))
                .addPartValue("device_name", Build.DEVICE)
                .addPartValue("device_arch", Build.CPU_ABI)
                .addPartValue("device_os", Build.VERSION.RELEASE)
                .addPartValue("device_rom", Build.MANUFACTURER)
                .addPartValue("no_log_file", 1);
        Account account = DiskApplication.getInstance().getAccount();
        // Without an account or with an empty user id, "0" is sent as the user id.
        if (account != null && !TextUtils.isEmpty(account.getUserId())) {
            builder.addPartValue("user_id", account.getUserId());
        } else {
            builder.addPartValue("user_id", "0");
        }
        builder.addPartValue("network", NetworkUtils.getNetworkType());

        // Holds the fallback error text; it stays null when the request and parsing succeed.
        String api;
        // Starts as a fresh result so a failure before parsing still has a result to tag and send.
        ReportResult result = new ReportResult();
        try {
            LoadHelper helper = new LoadHelper(DiskApplication.getInstance());
            String log = helper.doNetworkTest();
            // The network test log is reported on its own and only when non-empty; the upload
            // itself carries no log file.
            if (!TextUtils.isEmpty(log)) {
                helper.report(log);
            }

            String response = HttpClient.executeSync(builder);
            result = ReportResult.fromJson(response);
            api = null;
        } catch (JSONException e) {
            api = AppConfig.parseErrorMessage;
        } catch (Exception e) {
            api = AppConfig.requestErrorMessage;
        }
        // An error already set on the result is kept; the fallback text only fills a failed result
        // that has none.
        if (!result.isState() && TextUtils.isEmpty(result.getError())) {
            result.setError(api);
        }
        // Stores the category so handleMessage2 can read its tag id.
        result.setUserData(type);
        // This code must match the one handleMessage2 checks, or the result is ignored.
        callback.sendResult(110000001, result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = view.findViewById(R.id.list);
        adapter = new PagedListDefault();
        adapter.registerBinder(ReportItem.class, new SettingsBinder(itemListener, recyclerView));

        ArrayList<ReportItem> list = new ArrayList<>();
        // loginMode picks the category set; each set has four items, all with 0 as the second
        // argument.
        if (loginMode) {
            list.add(new ReportItem(ReportItemType.Login_QRCode, 0));
            list.add(new ReportItem(ReportItemType.Login_LoginFail, 0));
            list.add(new ReportItem(ReportItemType.Login_CodeLoginFail, 0));
            list.add(new ReportItem(ReportItemType.Login_Other, 0));
        } else {
            list.add(new ReportItem(ReportItemType.Report_Network, 0));
            list.add(new ReportItem(ReportItemType.Report_FileNotOpen, 0));
            list.add(new ReportItem(ReportItemType.Report_Exit, 0));
            list.add(new ReportItem(ReportItemType.Report_Other, 0));
        }
        adapter.setItems(list);
        recyclerView.setAdapter(adapter);
        // Span count 1 gives a single column.
        FocusGridLayoutManager manager = new FocusGridLayoutManager(view.getContext().getApplicationContext(), 1, recyclerView);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Read once when the decoration is created and reused for every item.
            private final int bottomSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.x4);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom gap is set, so items get space below them and no side offsets.
                outRect.bottom = bottomSpacing;
            }
        });
        return view;
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        // Focus is requested only while attached, when the list view exists.
        if (attached) {
            recyclerView.requestFocusIfEnabled();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        int what = msg.what;
        if (what == 110000001) {
            ReportResult result = (ReportResult) msg.obj;
            // The category set by sendReport; a null value becomes tag id 0 below.
            ReportItemType prefType = (ReportItemType) result.getUserObject();
            dismissLoading();
            if (!result.isState()) {
                ToastUtil.showToast(getActivity(), result.getError());
            }
            // Inside BugReportActivity the result is shown in place; from any other activity the
            // result screen is started anew. The log id is passed only on success, otherwise -1.
            if (getActivity() instanceof BugReportActivity) {
                ((BugReportActivity) getActivity()).showReportResult(prefType != null ? prefType.getTagId() : 0,
                        result.isState() ? result.getLog_id() : -1);
            } else {
                BugReportActivity.startQrCode(getActivity(), prefType != null ? prefType.getTagId() : 0,
                        result.isState() ? result.getLog_id() : -1);
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        // Back moves focus to the list and reports whether the list took it.
        return recyclerView.requestFocus();
    }

    @Override
    public boolean onEnterPressed() {
        return false;
    }

    @Override
    public boolean isAtListEdge() {
        // Checks for null, so it is false before the view is created.
        return recyclerView != null && recyclerView.isFirstRow();
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * The list is short and fixed, so these queries return constants, except isListBelowFirstRow,
     * which asks the view.
     */
    @Override
    public boolean isListAtBottom() {
        return true;
    }

    @Override
    public boolean isListAtTop() {
        return false;
    }

    @Override
    public boolean isListAtFirstRow() {
        return true;
    }

    @Override
    public boolean isListBelowFirstRow() {
        return !recyclerView.isFirstRow();
    }

    @Override
    public boolean isListEmpty() {
        return false;
    }

    @Override
    public void setFocusLocked(boolean locked) {
        // Locking turns off focus on the list; unlocking turns it back on.
        recyclerView.setFocusedEnabled(!locked);
    }
}
