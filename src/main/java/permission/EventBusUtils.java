/*
 * Wraps the default EventBus so that register and unregister run only when the object's current
 * registration state calls for it, which avoids registering the same subscriber twice; post
 * forwards straight to the bus.
 */
package permission;

import de.greenrobot.event.EventBus;

/**
 * @description 这个工具类主要规避double的register问题
 */

public class EventBusUtils {
    public static void register(Object o) {
        if (!EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().register(o);
        }
    }

    public static void unregister(Object o) {
        if (EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().unregister(o);
        }
    }

    public static void post(Object o) {
        EventBus.getDefault().post(o);
    }
}
