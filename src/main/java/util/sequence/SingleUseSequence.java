/*
 * Wraps a sequence so its iterator can be taken only once; any later call throws
 * IllegalStateException.
 */
package util.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class SingleUseSequence<T> implements Sequence<T> {

    private final AtomicReference<Sequence<T>> sequenceRef;

    public SingleUseSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequenceRef = new AtomicReference<>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet clears the reference atomically, so of two concurrent callers only one gets
        // the source sequence.
        Sequence<T> sequence = sequenceRef.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
