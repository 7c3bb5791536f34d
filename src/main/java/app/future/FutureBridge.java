/*
 * Starts a coroutine and returns a CompletableFuture for its result, so Java callers can wait on
 * or chain coroutine work. startFuture merges the scope with the extra context and links the
 * future and the coroutine both ways through CompletableContinuation before starting the block.
 * startFutureDefault fills in defaults chosen by a bit mask and then delegates.
 */
package app.future;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.util.concurrent.CompletableFuture;

public final class FutureBridge {
    public static final <T> CompletableFuture<T> startFuture(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) {
        // LAZY is refused because only the future is returned, so nothing here could start the
        // coroutine later.
        if (coroutineStart.isLazy()) {
            throw new IllegalArgumentException(coroutineStart + " start is not supported");
        }
        CoroutineContext combinedContext = CoroutineContextKt.newCoroutineContext(coroutineScope, coroutineContext);
        CompletableFuture<T> completableFuture = new CompletableFuture<>();
        CompletableContinuation<T> completableContinuation = new CompletableContinuation<>(combinedContext, completableFuture);
        // Every completion of the future reaches the coroutine's cancel through this handler. That
        // covers completion by the coroutine itself and cancellation by a caller, so cancelling
        // the returned future stops the work.
        completableFuture.handle(completableContinuation);
        completableContinuation.start(coroutineStart, completableContinuation, function2);
        return completableFuture;
    }

    /**
     * Bit value 1 replaces the context with EmptyCoroutineContext and bit value 2 replaces the
     * start mode with DEFAULT. For example, flag 3 ignores both passed values, while flag 0 uses
     * them as given. The last parameter is not read.
     */
    public static CompletableFuture startFutureDefault(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int coroutineStartFlag, Object ignored) {
        if ((coroutineStartFlag & 1) != 0) {
            coroutineContext = EmptyCoroutineContext.INSTANCE;
        }
        if ((coroutineStartFlag & 2) != 0) {
            coroutineStart = CoroutineStart.DEFAULT;
        }
        return FutureBridge.startFuture(coroutineScope, coroutineContext, coroutineStart, function2);
    }
}
