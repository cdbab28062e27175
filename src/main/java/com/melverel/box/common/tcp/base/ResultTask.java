package com.melverel.box.common.tcp.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A one-shot task: produce() runs on a worker thread and its result is handed to the callback on
 * the main thread.
 */
public abstract class ResultTask<R> {

    public interface Callback<R> {
        void onResult(R result);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private Callback<R> callback;

    public ResultTask(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract R produce();

    public void setCallback(Callback<R> callback) {
        this.callback = callback;
    }

    public void start() {
        executor.execute(() -> {
            final R result = produce();
            final Callback<R> cb = callback;
            if (cb != null) {
                mainHandler.post(() -> cb.onResult(result));
            }
        });
    }
}
