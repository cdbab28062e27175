package app.event;

import permission.EventBusUtils;

/**
 * Payload-free event, posted through EventBusUtils.
 */
public class RefreshEvent {
    public static void post() {
        EventBusUtils.post(new RefreshEvent());
    }

}
