/*
 * Mutable holder for a text value and an enabled flag, both public fields.
 */
package disk.service;

public class StateHolder {
    public String text;
    public boolean enabled;

    public StateHolder() {
    }
}
