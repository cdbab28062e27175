package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melverel.box.androidclient.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.util2.ResourceUtil;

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
    /** The host asked this page to show its content (forceLoaded). */
    protected boolean forceLoaded;
    /** A load asked for before the page's view existed; the page runs it once the view is made. */
    protected boolean pendingLoad;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delivers to handleMessage2 (and from there to handleMessage) while this page is active.
     */
    protected WeakHandler<BaseFragment> handler = new WeakHandler<>(this);

    private LoadingDialog loadingDialog;
    private Unbinder unbinder;
    /** When set, the loading dialog can be cancelled (Back) and calls it. */
    private DialogInterface.OnCancelListener loadingCancelListener;
    /** The note shown over the page when it has nothing to show. */
    private TextView emptyView;
    /** Between the page's onStart and onResume. */
    private boolean starting;

    public BaseFragment(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(int resId) {
        title = ResourceUtil.getString(resId);
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getContext();
    }

    /** The page is the one its tab host shows. */
    public boolean isPageSelected() {
        return visible;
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
    public void onStart() {
        starting = true;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        starting = false;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        emptyView = null;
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

    /** Pages are bound (@BindView, @OnClick) when their view is made, unless they return false. */
    protected boolean useButterKnife() {
        return true;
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

    /**
     * The host made this page the current one: it shows its content now. Pages load in their
     * override; asked before the view exists, pendingLoad tells them to do it later.
     */
    public void forceLoaded() {
        forceLoaded = true;
        pendingLoad = getView() == null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onStartLoad(savedInstanceState);
    }

    /**
     * The page's view and its screen are ready: pages start their first load here.
     */
    public void onStartLoad(Bundle savedInstanceState) {
    }

    public void onUserVisibleChanged(boolean isVisible) {
        visible = isVisible;
    }

    /**
     * Not while the page starts: pages that take load results (LoadListener) share onStart, the
     * start of a load, with the fragment's own, and that call starts no load.
     */
    protected void showLoadingDialog() {
        if (!starting) {
            showLoading(loadingCancelListener != null, loadingCancelListener);
        }
    }

    protected void setLoadingCancelListener(DialogInterface.OnCancelListener listener) {
        loadingCancelListener = listener;
    }

    /**
     * Shows tip with icon above it in the middle of the page (its root must be a FrameLayout).
     */
    protected void showEmptyView(CharSequence tip, int icon) {
        if (!(getView() instanceof FrameLayout)) {
            return;
        }
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            ((FrameLayout) getView()).addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        emptyView.setText(tip);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkError() {
        showEmptyView(getString(R.string.network_exception_message), R.mipmap.listempty_icon_network_error);
    }

    protected void showLoading() {
        showLoadingDialog();
    }

    /**
     * Makes the loading dialog cancellable (Back), calling listener; it shows at the next
     * showLoadingDialog, as when a load starts.
     */
    protected void showCancelableLoading(DialogInterface.OnCancelListener listener) {
        setLoadingCancelListener(listener);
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
