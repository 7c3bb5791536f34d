package sequences;

import kotlin.sequences.Sequence;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

/**
 * A stateless singleton; every iterator() call returns the same shared empty iterator.
 */
final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE;

    private EmptySequence() {
    }

    @Override // sequences.Sequence
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    static {
        EmptySequence emptySequence = new EmptySequence();
        INSTANCE = emptySequence;
    }
}
