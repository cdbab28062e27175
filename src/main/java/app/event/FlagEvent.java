/*
 * Holds one boolean from construction and offers no getter for it.
 */
package app.event;

public class FlagEvent {
    private boolean flag;

    public FlagEvent(boolean f) {
        flag = f;
    }
}
