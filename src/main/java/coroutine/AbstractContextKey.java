/*
 * Key type for context elements that are subtypes of a base element, keeping the outermost base
 * key and a cast function for checking elements.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    /**
     * Function that turns an element into E, or whatever result the supplied function gives for
     * elements of another type.
     */
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topmostKey;

    public AbstractContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // If baseKey is itself an AbstractContextKey its topmost key is taken, so a chain of
        // derived keys always points at the single root key rather than at an intermediate one.
        this.topmostKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // True for this key itself or for the root key found in the constructor; an intermediate
        // key in the chain does not match.
        return key == this || this.topmostKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Applies safeCast to the element and returns its result unchanged.
        return (E) this.safeCast.invoke(element);
    }
}
