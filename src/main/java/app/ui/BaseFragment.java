package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's pages: inflates the layout given to the constructor, owns the message
 * handler that ResultCallback results arrive on, shows the loading dialog and passes keys and
 * visibility down from the host.
 */
public class BaseFragment extends Fragment implements MessageHost {

    private final int layoutRes;

    /** Page title, for tab strips and headers. */
    protected String title;
    /** Between onAttach and onDetach. */
    protected boolean attached;
    /** Shown to the user, as the host reports through onUserVisibleChanged. */
    protected boolean visible;
    /** A load asked for before the page could run it. */
    protected boolean pendingLoad;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delivers to handleMessage2 (and from there to handleMessage) while this page is active.
     */
    protected WeakHandler<BaseFragment> handler = new WeakHandler<>(this);

    private LoadingDialog loadingDialog;
    private Unbinder unbinder;

    public BaseFragment(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        if (useButterKnife()) {
            unbinder = ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        handler.clear();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Pages whose fields carry @BindView return true and are bound when their view is made. */
    protected boolean useButterKnife() {
        return false;
    }

    /** Pages that take results through handler say so; they read them in handleMessage2. */
    protected boolean usesHandler() {
        return false;
    }

    @Override
    public boolean isActive() {
        return attached && getActivity() != null && !getActivity().isFinishing() && !isRemoving();
    }

    @Override
    public void handleMessage2(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    /** Back key from the host; true when the page used it. */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A key from the host before its own handling; true when the page used it.
     */
    public boolean onKey2(KeyEvent event, boolean fromUpLevel) {
        return false;
    }

    public void onUserVisibleChanged(boolean isVisible) {
        visible = isVisible;
    }

    protected void showLoadingDialog() {
        showLoading(false, null);
    }

    protected void showLoading() {
        showLoadingDialog();
    }

    protected void showCancelableLoading(DialogInterface.OnCancelListener listener) {
        showLoading(true, listener);
    }

    private void showLoading(boolean cancelable, DialogInterface.OnCancelListener listener) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), cancelable);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(listener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void hideLoading() {
        dismissLoading();
    }
}
