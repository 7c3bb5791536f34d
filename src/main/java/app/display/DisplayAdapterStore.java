/*
 * Each method takes a coroutine Continuation and returns Object, the shape of a Kotlin suspend
 * function, to add, delete or update a DisplayAdapter for a display id.
 */
package app.display;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DisplayAdapterStore {
    Object addAdapter(int displayId, DisplayAdapter displayAdapter, Continuation<? super Unit> continuation);

    Object deleteAdapter(int displayId, DisplayAdapter displayAdapter, Continuation<? super Unit> continuation);

    Object updateAdapter(int displayId, DisplayAdapter displayAdapter, Continuation<? super Unit> continuation);
}
