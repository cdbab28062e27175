package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its host weakly, so a pending message never keeps a finished
 * screen alive. Messages go to host.handleMessage2 while the host is still there and active;
 * subclasses may handle them themselves by overriding handleMessage.
 */
public class WeakHandler<T extends MessageHost> extends Handler {

    private final WeakReference<T> host;

    public WeakHandler(T host) {
        super(Looper.getMainLooper());
        this.host = new WeakReference<>(host);
    }

    public T getHost() {
        return host.get();
    }

    @Override
    public void handleMessage(Message msg) {
        T h = host.get();
        if (h != null && h.isActive()) {
            h.handleMessage2(msg);
        }
    }

    /**
     * Drops every pending message and callback.
     */
    public void clear() {
        removeCallbacksAndMessages(null);
    }
}
