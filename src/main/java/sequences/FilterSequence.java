package sequences;

import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields source items only while they match the predicate, as stated on computeNext.
 */
public final class FilterSequence<T> implements Sequence<T> {
    private final Function1<T, Boolean> predicate;
    private final Sequence<T> sequence;

    /**
     * The source is iterated lazily, once per iterator() call.
     */
    public FilterSequence(Sequence<? extends T> sequence, Function1<? super T, Boolean> predicate) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(predicate, "predicate");
        this.sequence = (Sequence<T>) sequence;
        this.predicate = (Function1<T, Boolean>) predicate;
    }

    @Override // sequences.Sequence
    public Iterator<T> iterator() {
        final class FilterIterator implements Iterator<T>, KMappedMarker {

            private final Iterator<T> iterator;

            // -1: not computed yet, 0: no more items, 1: nextItem is ready
            private int nextState = -1;
            private T nextItem;

            {
                this.iterator = FilterSequence.getSequence(FilterSequence.this).iterator();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            @Override // java.util.Iterator
            public boolean hasNext() {
                // Repeated hasNext() calls don't advance past the buffered item.
                if (this.nextState == -1) {
                    computeNext();
                }
                return this.nextState == 1;
            }

            // Stops at the first item that does not match the predicate
            private void computeNext() {
                // If the source is empty, the state also becomes 0, so an empty source gives an
                // empty result.
                if (this.iterator.hasNext()) {
                    T next = this.iterator.next();
                    if (((Boolean) FilterSequence.getPredicate(FilterSequence.this).invoke(next)).booleanValue()) {
                        this.nextState = 1;
                        this.nextItem = next;
                        return;
                    }
                }
                // State 0 is terminal: no later call reads the source again, even if it has items
                // left.
                this.nextState = 0;
            }

            @Override // java.util.Iterator
            public T next() {
                // next() works without a prior hasNext() because it computes the state itself.
                if (this.nextState == -1) {
                    computeNext();
                }
                if (this.nextState != 0) {
                    T t = this.nextItem;
                    // Resetting to -1 makes the following call test the next source item against
                    // the predicate.
                    this.nextItem = null;
                    this.nextState = -1;
                    return t;
                }
                throw new NoSuchElementException();
            }
        }
        return new FilterIterator();
    }

    public static final Sequence getSequence(FilterSequence filterSequence) {
        return filterSequence.sequence;
    }

    public static final Function1 getPredicate(FilterSequence filterSequence) {
        return filterSequence.predicate;
    }
}
