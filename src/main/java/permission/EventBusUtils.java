package permission;

import ia.c_2;

/**
 * @description 这个工具类主要规避double的register问题
 */

public class EventBusUtils {
    /**
     * Calls m only when g returns false, so repeated register calls do not stack.
     */
    public static void register(Object o) {
        if (!c_2.b().g(o)) {
            c_2.b().m(o);
        }
    }

    public static void unregister(Object o) {
        if (c_2.b().g(o)) {
            c_2.b().p(o);
        }
    }

    public static void post(Object o) {
        c_2.b().i(o);
    }
}
