/*
 * Holds one menu entry: the Option it belongs to, a title, an optional subtitle, an optional
 * index, a divider flag and a typed value. withDividerVisible and withValue return the same item
 * so calls can be chained, and each Option constant carries an int.
 */
package player.menu;

public class MenuItem<T> {

    final Option owner;
    String title;
    String subtitle;

    Integer index;
    boolean dividerVisible;
    T value;

    public MenuItem(String title) {
        // Items built this way belong to Option.DEFAULT.
        this(MenuItem.Option.DEFAULT, title, null);
    }

    public MenuItem(Option option, String title) {
        this(option, title, null);
    }

    public MenuItem(Option option, String title, int index) {
        this(option, title, null);
        this.index = index;
    }

    public MenuItem(Option option, String title, String subtitle) {
        this.owner = option;
        this.title = title;
        this.subtitle = subtitle;
        this.index = null;
        this.dividerVisible = false;
    }

    /**
     * An index never set, either by the int-index constructor or by setIndex, reads as -1.
     */
    public int getIndex() {
        return index == null ? -1 : index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Option getOwner() {
        return this.owner;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean isDividerVisible() {
        return this.dividerVisible;
    }

    public MenuItem<T> withDividerVisible(boolean visible) {
        this.dividerVisible = visible;
        return this;
    }

    public T getValue() {
        return this.value;
    }

    public MenuItem<T> withValue(T value) {
        this.value = value;
        return this;
    }

    /**
     * Constants built without an argument carry 0, so getValue does not identify a constant:
     * SRT_NONE and SCALE_NORMAL both give 0, and DEFAULT and ROTATE both give -1.
     */
    public enum Option {
        DEFAULT(-1),
        SRT_NONE,
        SRT_ONOFF,
        SRT_SYNC_SET,
        SRT_FILENAME,
        SCALE_SIZE,
        SCALE_NORMAL(0),
        SCALE_FULL(1),
        SCALE_1_1(2),
        SCALE_4_3(3),
        SCALE_16_9(4),
        ROTATE(-1),
        PLAYMODE,
        VIDEO_SYSTEM_TIME,
        VIDEO_PLAY_TIME,
        VIDEO_BOTTOM_PROGRESS,
        VIDEO_PLAYER,
        SPEED_0_5,
        SPEED_0_75,
        SPEED_1,
        SPEED_1_25,
        SPEED_1_5,
        SPEED_1_75,
        SPEED_2;
        private final int value;

        Option() {
            this.value = 0;
        }

        private Option(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
