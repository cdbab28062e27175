package app.event;

import events.EventDispatcher;

/**
 * Payload-free event; subscribers act on its type alone.
 */
public class ResetEvent {

    public static void post() {
        ResetEvent e = new ResetEvent();
        EventDispatcher.getInstance().post(e);
    }

}
