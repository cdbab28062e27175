/*
 * Shared base for the recent-list pages that supplies a handler, a loading dialog and an
 * empty-state view. It offers show and hide helpers for the dialog and the empty view, and leaves
 * clearing, message handling and the options menu to each subclass. The handler and dialog are
 * only made in onCreate, so before then the progress helpers do nothing.
 */
package com.melverel.box.androidclient.recent.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import butterknife.BindView;

import com.melverel.box.androidclient.R;
import app.ui.BaseFragment;
import app.ui.LoadingDialog;
import app.ui.WeakHandler;

public abstract class RecentBaseFragment extends BaseFragment {

    protected Handler handler;
    @BindView(R.id.empty_tv)
    View emptyView;

    private LoadingDialog progressDialog;

    public RecentBaseFragment(int layoutRes) {
        super(layoutRes);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new WeakHandler<>(this);
        progressDialog = new LoadingDialog(getContext(), true);
    }


    public void showProgress() {
        // Checking isShowing first makes repeated show or hide calls harmless.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showEmptyView() {
        // emptyView is null until views are bound and again after unbind, and then this call does
        // nothing.
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    public abstract void clearRecords();

    @Override
    public abstract void handleMessage(Message message);

    public abstract void showOptionsMenu();

}
