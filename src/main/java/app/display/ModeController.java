/*
 * Coroutine-style calls that enable or disable a numbered mode on a display id.
 */
package app.display;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ModeController {
    Object disableMode(int displayId, int mode, Continuation<? super Unit> continuation);

    Object enableMode(int displayId, int mode, Continuation<? super Unit> continuation);
}
