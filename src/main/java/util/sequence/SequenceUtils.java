/*
 * Drains a Kotlin Sequence into collections. toCollection fills a given destination in iteration
 * order, toArrayList uses a new ArrayList, and toList passes that list through Kotlin's
 * optimizeReadOnlyList.
 */
package util.sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceUtils {
    /**
     * Returns the same destination it filled, so calls can be chained; duplicates are kept unless
     * the collection itself rejects them.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // On a SingleUseSequence this uses up its one pass.
        Iterator<? extends T> iterator = sequence.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            destination.add(item);
        }
        return destination;
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionsKt.optimizeReadOnlyList(toArrayList(sequence));
    }

    public static final <T> List<T> toArrayList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<>());
    }
}
