package app.event;

import events.EventDispatcher;

/**
 * Payload-free event posted on the shared EventDispatcher.
 */
public class ExitEvent {

    public static void post() {
        ExitEvent e = new ExitEvent();
        EventDispatcher.getInstance().post(e);
    }

}
