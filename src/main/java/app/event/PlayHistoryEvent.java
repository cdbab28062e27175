package app.event;

import permission.EventBusUtils;

/**
 * A watch position was saved: pick code, whether it counts as a record, and the position in
 * seconds.
 */
public class PlayHistoryEvent {
    public final String pickCode;
    public final boolean record;
    public final int seconds;

    public PlayHistoryEvent(String pickCode, boolean record, int seconds) {
        this.pickCode = pickCode;
        this.record = record;
        this.seconds = seconds;
    }

    public static void post(String pickCode, boolean record, int seconds) {
        EventBusUtils.post(new PlayHistoryEvent(pickCode, record, seconds));
    }
}
