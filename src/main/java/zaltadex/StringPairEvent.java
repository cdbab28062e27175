/*
 * Event holding two strings, posted on the default EventBus by the static post helper; subscribers
 * read them back through the getters.
 */
package zaltadex;

import de.greenrobot.event.EventBus;

public class StringPairEvent {
    private String second;
    private String first;

    public StringPairEvent(String first, String second) {
        this.second = second;
        this.first = first;
    }

    public static void post(String first, String second) {
        EventBus.getDefault().post(new StringPairEvent(first, second));
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
