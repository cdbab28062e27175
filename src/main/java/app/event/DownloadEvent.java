/*
 * Read-only carrier of a name, an enabled flag and an index. The static post helper builds one and
 * sends it on the default greenrobot EventBus, so subscribers get all three values together.
 */
package app.event;

import de.greenrobot.event.EventBus;

public class DownloadEvent {

    private String name;
    private boolean enabled;
    private int index;

    public DownloadEvent(String name, boolean enabled, int index) {
        this.name = name;
        this.enabled = enabled;
        this.index = index;
    }

    public static void post(String name, boolean enabled, int index) {
        EventBus.getDefault().post(new DownloadEvent(name, enabled, index));
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
