package app.util2;

import java.util.List;

/**
 * Tells whether two track lists hold the same items in the same order.
 */
public class DefaultPlayer<T> {

    /**
     * Two null lists are equal; a null list equals no other list.
     */
    public boolean listEquals(List<? extends T> a, List<? extends T> b) {
        return a == null ? b == null : a.equals(b);
    }
}
