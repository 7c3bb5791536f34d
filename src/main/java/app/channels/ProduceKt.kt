/*
 * Provides variants of the coroutine library's produce builder and its awaitClose helper. produce2
 * creates a channel, starts a producer coroutine that owns it, and returns that coroutine as the
 * receive side. awaitClose2 is meant to be called at the end of a producer block to keep it
 * suspended until the channel closes. Its cleanup block then runs on every exit path, including
 * cancellation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the channel is closed, then always runs block.
suspend fun <E> ProducerScope<E>.awaitClose2(block: () -> Unit){
    // Compares the current Job with this scope so the call only proceeds inside the producer
    // coroutine that owns this channel.
    if (kotlin.coroutines.coroutineContext[Job] !== this) throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    // invokeOnClose resumes the suspension once the channel closes; finally also runs block when
    // the wait ends by cancellation instead.
    try { suspendCancellableCoroutine<Unit> { cont -> invokeOnClose { cont.resume(Unit) } } }
    finally { block() }
}

/**
 * The returned ProducerCoroutine is both the running coroutine and the ReceiveChannel, so
 * cancelling the consumer side cancels the producer too.
 */
fun <E> CoroutineScope.produce2(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: CompletionHandler? = null,
    block: suspend ProducerScope<E>.() -> Unit
) : ReceiveChannel<E> {
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // The completion handler is attached before start, so it is registered even if the block
    // finishes at once.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    // The coroutine itself is passed as the receiver, so block runs with this coroutine as its
    // ProducerScope.
    coroutine.start(start, coroutine, block)
    return coroutine
}
