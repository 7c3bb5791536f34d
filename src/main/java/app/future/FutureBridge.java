package app.future;

import coroutine.Continuation;
import coroutine.CoroutineContext;
import coroutine.EmptyCoroutineContext;

import function.Function2;

import async.CoroutineContexts;
import async.CoroutineScope;
import async.CoroutineStart;

import java.util.concurrent.CompletableFuture;

public final class FutureBridge {
    public static final <T> CompletableFuture<T> startFuture(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) {
        // Lazy start is rejected because the coroutine is started right below.
        if (coroutineStart.isLazy()) {
            throw new IllegalArgumentException(coroutineStart + " start is not supported");
        }
        // The scope's context is combined with the given context.
        CoroutineContext combinedContext = CoroutineContexts.newContext(coroutineScope, coroutineContext);
        CompletableFuture<T> completableFuture = new CompletableFuture<>();
        CompletableContinuation<T> completableContinuation = new CompletableContinuation<>(combinedContext, completableFuture);
        // The handler is attached before start, so the future-to-coroutine link exists before the
        // coroutine can complete the future.
        completableFuture.handle(completableContinuation);
        completableContinuation.start(coroutineStart, completableContinuation, function2);
        return completableFuture;
    }

    /**
     * Default-argument helper. Bit 1 replaces the context with EmptyCoroutineContext, and bit 2
     * replaces the start with DEFAULT. For example, flag 3 applies both defaults and ignores the
     * passed context and start.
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
