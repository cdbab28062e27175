/*
 * Marker event with no payload, posted on the default greenrobot EventBus.
 */
package app.event;

import de.greenrobot.event.EventBus;

public class ResetEvent {

    public static void post() {
        ResetEvent e = new ResetEvent();
        EventBus.getDefault().post(e);
    }

}
