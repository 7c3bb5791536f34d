/*
 * A coroutine whose outcome is written into a CompletableFuture. Normal completion completes the
 * future with the value, and cancellation or failure completes it exceptionally. Registered with
 * the future's handle as a BiFunction, it is called back when the future finishes and then cancels
 * itself, which does nothing if it has already completed.
 */
package app.future;

import kotlin.Unit;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.AbstractCoroutine;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

final class CompletableContinuation<T> extends AbstractCoroutine<T> implements BiFunction {
    private final CompletableFuture<T> future;

    public CompletableContinuation(CoroutineContext completableContinuation, CompletableFuture<T> future) {
        super(completableContinuation, true, true);
        this.future = future;
    }

    @Override
    protected void onCancelled(Throwable cause, boolean handled) {
        this.future.completeExceptionally(cause);
    }

    @Override
    protected void onCompleted(T value) {
        this.future.complete(value);
    }

    // Invoked once the future finishes; cancels this coroutine
    public void complete(T value, Throwable cause) {
        cancel((CancellationException) null);
    }

    @Override
    public Object apply(Object obj, Object th) {
        // The future's value and throwable arrive untyped. The Unit return becomes the result of
        // the stage created by handle.
        complete((T) obj, (Throwable) th);
        return Unit.INSTANCE;
    }
}
