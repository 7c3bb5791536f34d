package sequences;

import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;

/**
 * Applies transformer lazily, once per next() call. Results are never cached, so each iteration
 * invokes it again.
 */
public final class TransformingSequence<T, R> implements Sequence<R> {
    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    /**
     * Every call creates a new iterator over a new source iterator.
     */
    @Override // sequences.Sequence
    public Iterator<R> iterator() {
        final class TransformingIterator implements Iterator<R>, KMappedMarker {
            private final Iterator<T> iterator;

            {
                this.iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            @Override
            public boolean hasNext() {
                // Element count matches the source exactly, because nothing is filtered.
                return this.iterator.hasNext();
            }

            @Override // java.util.Iterator
            public R next() {
                // Calling next() past the end propagates whatever the source iterator throws,
                // without invoking transformer.
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.iterator.next());
            }
        }
        return new TransformingIterator();
    }

    public static final Sequence getSequence(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }
}
