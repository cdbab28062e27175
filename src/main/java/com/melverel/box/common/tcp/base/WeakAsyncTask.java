package com.melverel.box.common.tcp.base;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its owner weakly, so a queued task does not keep the owner alive.
 */
public abstract class WeakAsyncTask<T, P, G, R> extends AsyncTask<P, G, R> {

    private final WeakReference<T> target;

    public WeakAsyncTask(T target) {
        this.target = new WeakReference<>(target);
    }

    protected T getTarget() {
        return target.get();
    }
}
