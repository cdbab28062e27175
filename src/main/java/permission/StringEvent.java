package permission;

import de.greenrobot.event.EventBus;

public class StringEvent {
    private String value;

    public StringEvent(String value) {
        this.value = value;
    }


    /**
     * Wraps value in a new event and posts it on the default EventBus.
     */
    public static void post(String value) {
        EventBus.getDefault().post(new StringEvent(value));
    }
}
