package app.input;

import android.view.KeyEvent;

import app.log.AppLog;

/**
 * Remote-control keys as the screens receive them.
 */
public class KeyHelper {

    /** Logs each key press by name. */
    public static void handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            AppLog.d("KeyHelper", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
    }
}
