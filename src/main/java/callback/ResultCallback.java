package callback;

import android.os.Handler;
import android.os.Message;

/**
 * Hands a result from a worker thread to a handler as a message: what = the result code,
 * obj = the result. The callers name the hand-over in several ways; all of them post the same
 * message. Without a handler (the no-argument form) onResult(Object) is meant to be overridden.
 */
public class ResultCallback {

    private Handler handler;

    public ResultCallback() {
    }

    public ResultCallback(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void onResult(int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    public void onResult(Object result) {
        onResult(0, result);
    }

    public void dispatch(int what, Object obj) {
        onResult(what, obj);
    }

    public void send(int what, Object obj) {
        onResult(what, obj);
    }

    public void sendMessage(int what, Object obj) {
        onResult(what, obj);
    }

    public void sendResult(int what, Object obj) {
        onResult(what, obj);
    }

    public void post(int what, Object obj) {
        onResult(what, obj);
    }

    public void onStateChanged(int what, Object obj) {
        onResult(what, obj);
    }
}
