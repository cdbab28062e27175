package app.event;

import de.greenrobot.event.EventBus;

/**
 * Payload-free event posted on the default EventBus.
 */
public class ExitEvent {

    public static void post() {
        ExitEvent e = new ExitEvent();
        EventBus.getDefault().post(e);
    }

}
