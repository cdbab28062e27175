/*
 * Appends to a caller-supplied list only the items not already in it, judged by isEqual, which
 * subclasses can override to compare by another rule. The list is kept by reference, so the caller
 * sees every addition.
 */
package app.util2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UniqueCollector<T> {
    private List<T> items;

    public UniqueCollector(List<T> list) {
        this.items = list;
    }

    private boolean containsItem(T item) {
        Iterator<T> iterator = this.items.iterator();

        T existItem;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            existItem = iterator.next();
        } while (!this.isEqual(existItem, item));

        return true;
    }

    /**
     * Items added earlier in the same call count as present: with the list holding a, adding a, b,
     * b appends one b and returns 1.
     */
    public int addAllUnique(Collection<? extends T> collection) {
        int addedCount = 0;
        Iterator<? extends T> iterator = collection.iterator();

        while (iterator.hasNext()) {
            T item = iterator.next();
            if (!this.containsItem(item)) {
                this.items.add(item);
                ++addedCount;
            }
        }

        return addedCount;
    }

    protected boolean isEqual(T item1, T item2) {
        return item1.equals(item2);
    }
}
