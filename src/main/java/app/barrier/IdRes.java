/*
 * Holds integer identifiers for named layout constants, such as sides, chain styles, sizing and
 * visibility states, as static fields of a class that cannot be instantiated.
 */
package app.barrier;

public final class IdRes {
    public static final int bottom = 2131296345;
    public static final int end = 2131296521;
    public static final int gone = 2131296568;
    public static final int invisible = 2131296601;
    public static final int left = 2131296672;
    public static final int packed = 2131296779;
    public static final int parent = 2131296787;
    public static final int percent = 2131296792;
    public static final int right = 2131296856;
    public static final int spread = 2131296931;
    public static final int spread_inside = 2131296932;
    public static final int start = 2131296937;
    public static final int top = 2131296999;
    public static final int wrap = 2131297185;

    /**
     * The private constructor keeps the class from being instantiated, so only its static fields
     * are used.
     */
    private IdRes() {
    }
}
