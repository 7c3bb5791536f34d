/*
 * Declares a continuation that exposes its coroutine context and is resumed with an untyped
 * result.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
