/*
 * Starts a suspending block with a receiver by creating its coroutine, routing it through the
 * context's interceptor and resuming it once.
 */
package coroutine;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutinesKt {
    /**
     * Continuation in this file is the imported kotlin.coroutines type, which shadows the
     * package's own Continuation interface.
     */
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // intercepted wraps the new coroutine with the interceptor from completion's context, so
        // the first resume runs where that interceptor dispatches.
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Resuming with Unit begins execution of block; the outcome reaches completion.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
