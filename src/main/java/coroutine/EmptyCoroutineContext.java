/*
 * Singleton coroutine context with no elements that acts as the identity for plus and returns
 * neutral results from every lookup.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * The private constructor makes this the only instance, so callers can compare against it by
     * reference.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public int hashCode() {
        // A fixed hash fits a context with no state; every use refers to the one instance.
        return 0;
    }

    private EmptyCoroutineContext() {
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // With no elements, every key lookup finds nothing.
        return null;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // No elements to visit, so the operation is never called and the initial value comes back
        // unchanged.
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding any context to the empty one yields that context itself.
        return context;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // There is nothing to remove, so the empty context is returned for any key.
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
