package app.agent4

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName

/**
 * Names the coroutines the app launches, so that logs and debug dumps show what each one does.
 */
object CoroutineContexts {
    fun named(name: String): CoroutineContext = CoroutineName(name)
}
