package app.event;

import events.EventDispatcher;

/**
 * Event carrying one boolean, read back through isFlag.
 */
public class ToggleEvent {
    private boolean flag;

    public ToggleEvent(boolean f) {
        flag = f;
    }

    public static void post(boolean flag) {
        EventDispatcher.getInstance().post(new ToggleEvent(flag));
    }

    public boolean isFlag() {
        return flag;
    }

}
