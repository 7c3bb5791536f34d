/*
 * Builds a coroutine dispatcher for the main thread backed by an asynchronous Handler, which is
 * not held back by sync barriers in the message queue. createHandler chooses how to make that
 * Handler for the running API level, using reflection. It falls back to a plain Handler when no
 * async variant is reachable.
 */
package app.crash

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainDispatcherHolder {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Built once when the object is first used; any Throwable during creation leaves it null, so
     * callers must handle a missing dispatcher.
     */
    val mainDispatcher: HandlerDispatcher? = try {
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    } catch (e: Throwable) {
        null
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // Handler.createAsync exists from API 28; older versions only have the hidden async constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Looked up reflectively and invoked with a null receiver because createAsync is
                // static.
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                    )
                    // The trailing true asks for an async Handler; the callback is left null.
                    constructor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    // This fallback yields an ordinary synchronous Handler, so the async request
                    // is silently dropped.
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
