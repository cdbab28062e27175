/*
 * Carries one boolean, readable through isFlag, and posts it on the default greenrobot EventBus.
 */
package app.event;

import de.greenrobot.event.EventBus;

public class ToggleEvent {
    private boolean flag;

    public ToggleEvent(boolean f) {
        flag = f;
    }

    public static void post(boolean flag) {
        EventBus.getDefault().post(new ToggleEvent(flag));
    }

    public boolean isFlag() {
        return flag;
    }

}
