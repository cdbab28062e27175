package recent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.shortcut.DiskFileBaseAdapter;
import app.shortcut.FileGridView;
import app.ui.BaseFragment;
import app.ui.LoadingDialog;
import app.util2.ToastUtil;
import callbacks.LoadListener;
import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;
import dialog.CommonDialog;

/**
 * Base of the recent pages (receive, cloud download, watched): a list fed by its page's request
 * through the adapter, the empty note, the progress dialog and the hooks RecentMainActivity calls
 * (tab shown, clean button, MENU).
 */
public abstract class RecentBaseFragment<LV extends FileGridView, LA extends DiskFileBaseAdapter<?, ?>> extends BaseFragment
        implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    protected LV listView;
    protected LA adapter;
    protected CharSequence emptyText;
    protected int emptyIcon;
    /** the page has been shown to the user once: its list is loaded from then on */
    protected boolean shownToUser;
    protected boolean resumed;

    private TextView emptyTextView;
    private ImageView emptyImageView;
    private LoadingDialog progressDialog;

    public RecentBaseFragment(int layoutRes) {
        super(layoutRes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (LV) view.findViewById(R.id.list);
        emptyTextView = view.findViewById(R.id.empty_text);
        emptyImageView = view.findViewById(R.id.empty_image);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    /** the pager reports the page shown (true) or left (false) */
    public void setUserVisible(boolean visible) {
        onUserVisibleChanged(visible);
        onVisibleChanged(visible);
    }

    /** the clean button of the recent screen */
    public void cleanList() {
        onClearAll();
    }

    /** MENU: delete the focused entry or clean the whole list */
    public void showGlobalMenu() {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setPositiveButton(getString(R.string.common_delete), (dialog, which) -> onDeleteSelected())
                .setNegativeButton(getString(R.string.common_clean_all), (dialog, which) -> onClearAll())
                .show();
    }

    public void showProgress() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), isProgressCancelable());
            progressDialog.setOnCancelListener(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isProgressCancelable() {
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** shows the empty note when the list has nothing */
    protected void updateEmptyView() {
        boolean empty = adapter == null || adapter.getCount() == 0;
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyImageView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            emptyTextView.setText(emptyText);
            if (emptyIcon != 0) {
                emptyImageView.setImageResource(emptyIcon);
            }
        } else if (!listView.hasFocus()) {
            listView.requestFocus();
        }
    }

    /** the adapter reports the page's loads here */
    protected final LoadListener loadListener = new LoadListener() {
        @Override
        public void onStart() {
            showProgress();
        }

        @Override
        public void onLoaded(PagedFileRequest request) {
            hideProgress();
            updateEmptyView();
        }

        @Override
        public void onError(String reason) {
            hideProgress();
            if (!TextUtils.isEmpty(reason)) {
                ToastUtil.showToast(getActivity(), reason);
            }
            updateEmptyView();
        }

        @Override
        public void onCancel2() {
            hideProgress();
        }

        @Override
        public void onResponse(int errorCode, BaseResult result, String message) {
            hideProgress();
            if (result != null && !result.isSuccessful() && !TextUtils.isEmpty(message)) {
                ToastUtil.showToast(getActivity(), message);
            }
            updateEmptyView();
        }

        @Override
        public void onFinish() {
            hideProgress();
        }
    };

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }

    /** the clean button: clears the page's whole list */
    public abstract void onClearAll();

    /** MENU delete: removes the focused entry */
    public abstract void onDeleteSelected();

    /** the page was shown (true) or left (false) */
    public abstract void onVisibleChanged(boolean isVisibleToUser);
}
