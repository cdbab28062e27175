package app.ui;

import android.os.Message;

/**
 * Receiver of the messages that a WeakHandler (and so a ResultCallback) delivers. Messages reach
 * handleMessage2 only while isActive() is true.
 */
public interface MessageHost {

    boolean isActive();

    void handleMessage2(Message msg);
}
