/*
 * Groups a mode number with flags for showing hidden entries and reversing order, as public
 * mutable fields.
 */
package app.index;

public class ViewOptions {
    public int mode;
    public boolean showHidden;
    public boolean reverse;

    public ViewOptions() {
    }

    public ViewOptions(int mode, boolean showHidden, boolean reverse) {
        this.mode = mode;
        this.showHidden = showHidden;
        this.reverse = reverse;
    }
}
