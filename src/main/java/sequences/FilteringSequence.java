package sequences;

import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Keeps only the items whose predicate result equals sendWhen. With sendWhen false, it keeps the
 * items the predicate rejects.
 */
public final class FilteringSequence<T> implements Sequence<T> {
    private final Function1<T, Boolean> predicate;
    private final boolean sendWhen;
    private final Sequence<T> sequence;

    /**
     * The source is iterated lazily, once per iterator() call, so the predicate runs again for
     * each new iteration.
     */
    public FilteringSequence(Sequence<? extends T> sequence, boolean sendWhen, Function1<? super T, Boolean> predicate) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(predicate, "predicate");
        this.sequence = (Sequence<T>) sequence;
        this.sendWhen = sendWhen;
        this.predicate = (Function1<T, Boolean>) predicate;
    }

    @Override // sequences.Sequence
    public Iterator<T> iterator() {
        final class FilteringIterator implements Iterator<T>, KMappedMarker {

            private final Iterator<T> iterator;
            // -1: not computed yet, 0: no more items, 1: nextItem is ready
            private int nextState = -1;
            private T nextItem;

            {
                 this.iterator = FilteringSequence.getSequence(FilteringSequence.this).iterator();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            @Override 
            public boolean hasNext() {
                // hasNext() only buffers the next match and never consumes it, so repeated calls
                // without next() are idempotent.
                if (this.nextState == -1) {
                    computeNext();
                }
                return this.nextState == 1;
            }

            /**
             * Skips non-matching items until one matches or the source ends. It never stops early
             * at a rejected item.
             */
            private void computeNext() {
                while (true) {
                    if (this.iterator.hasNext()) {
                        T next = this.iterator.next();
                        // The predicate must return a non-null Boolean; a null result fails on
                        // unboxing.
                        if (((Boolean) FilteringSequence.getPredicate(FilteringSequence.this).invoke(next)).booleanValue() == FilteringSequence.getSendWhen(FilteringSequence.this)) {
                            this.nextItem = next;
                            this.nextState = 1;
                            return;
                        }
                    } else {
                        // Once the source is exhausted the state stays 0, so hasNext() stays false
                        // and next() throws.
                        this.nextState = 0;
                        return;
                    }
                }
            }

            @Override // java.util.Iterator
            public T next() {
                if (this.nextState == -1) {
                    computeNext();
                }
                if (this.nextState != 0) {
                    T t = this.nextItem;
                    // Clearing the item and resetting the state makes the following call fetch a
                    // fresh element instead of returning this one again.
                    this.nextItem = null;
                    this.nextState = -1;
                    return t;
                }
                throw new NoSuchElementException();
            }
        }
        return new FilteringIterator();
    }

    public static final boolean getSendWhen(FilteringSequence filteringSequence) {
        return filteringSequence.sendWhen;
    }

    public static final Sequence getSequence(FilteringSequence filteringSequence) {
        return filteringSequence.sequence;
    }

    public static final Function1 getPredicate(FilteringSequence filteringSequence) {
        return filteringSequence.predicate;
    }
}
