package com.melverel.box.common.tcp.base;

import android.content.Context;

/**
 * Base of the push presenters: holds the context and the view that the host attaches.
 */
public class DefaultPresenter {

    private Context context;
    private Object view;

    public void attachView(Context context, Object view) {
        this.context = context.getApplicationContext();
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public Context getContext() {
        return context;
    }

    public Object getView() {
        return view;
    }
}
