/*
 * Abstract main-thread coroutine dispatcher that also implements Delay. It hands timeouts to the
 * coroutine library's default implementation and leaves dispatching to subclasses.
 */
package app.crash;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class ScheduledDispatcher extends MainCoroutineDispatcher implements Delay {

    private ScheduledDispatcher() {
    }

    @Override
    public DisposableHandle invokeOnTimeout(long time, Runnable block, CoroutineContext context) {
        return Delay.DefaultImpls.invokeOnTimeout(this, time, block, context);
    }

    /**
     * This is the only public way in for subclasses; it reaches the private no-arg constructor and
     * ignores the marker.
     */
    public ScheduledDispatcher(DefaultConstructorMarker marker) {
        this();
    }
}
