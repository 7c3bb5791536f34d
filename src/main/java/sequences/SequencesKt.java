package sequences;

import jvm.internal.Intrinsics;
import jvm.internal.Lambda;
import jvm.functions.Function0;
import jvm.functions.Function1;

import java.util.Iterator;

class SequencesKt extends SequencesBase {

    /**
     * Every iterator() call would return the same iterator instance, so the result is limited to
     * one iteration.
     */
    public static <T> Sequence<T> asSequence(Iterator<? extends T> it) {
        Intrinsics.checkNotNullParameter(it, "<this>");
        var myIt = it;
        return SequencesKt.constrainOnce(
            new Sequence<T>() {
                @Override
                public Iterator<T> iterator() {
                    return (Iterator<T>) myIt;
                }
            }
        );
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Returns an OnceSequence unchanged, so wrapping twice never stacks wrappers.
        return !(sequence instanceof OnceSequence) ? new OnceSequence<>(sequence) : (Sequence<T>) sequence;
    }

    /**
     * With a null seed the result is empty and nextFunction is never called.
     */
    public static <T> Sequence<T> generate(T seed, Function1<? super T, ? extends T> nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        // Supplies the seed as the first element
        final class SeedSupplier extends Lambda<T> implements Function0<T> {

            SeedSupplier() {
                super(0);
            }

            @Override
            public final T invoke() {
                return seed;
            }
        }

        return seed == null ? EmptySequence.INSTANCE : new GeneratorSequence<>(new SeedSupplier(), nextFunction);
    }
}
