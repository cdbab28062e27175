/*
 * Adapts a Java iterator into a Kotlin Sequence that can be iterated once, wrapping it in
 * SingleUseSequence unless it already is one.
 */
package util.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceBuilder {
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // Hands back the same iterator on every call, which is why the result is limited
                // to one pass.
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return sequence instanceof SingleUseSequence ? (Sequence<T>) sequence : new SingleUseSequence<>(sequence);
    }
}
