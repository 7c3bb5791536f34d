/*
 * Coroutine exception handler that, only on API levels 26 and 27, passes an uncaught coroutine
 * exception to the handler returned by Thread.getUncaughtExceptionPreHandler, which it finds by
 * reflection. The lookup runs once and its result is cached in a volatile field, so later calls
 * skip reflection. On other API levels, or when the method is absent or not public static,
 * handleException does nothing.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds "this" until the reflective lookup has run, then the method found or null
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private final Method getPreHandler() {
        Object preHandlerMethod = this._preHandler;
        // The sentinel "this" means the lookup has not run yet; a cached null means it failed and
        // is returned without retrying.
        if (preHandlerMethod != this) {
            return (Method) preHandlerMethod;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // Only a public static method is kept, because it is invoked below with a null
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                method = declaredMethod;
            }
        } catch (Throwable unused) {
        }
        this._preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Object result;
        int sdk = Build.VERSION.SDK_INT;
        // For example, 26 and 27 pass this check, while 25 and 28 do not.
        if (26 <= sdk && sdk < 28) {
            Method preHandlerMethod = getPreHandler();
            if (preHandlerMethod != null) {
                try {
                    result = preHandlerMethod.invoke(null, new Object[0]);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Reflection failures are rethrown unchecked, since handleException declares
                    // no checked exceptions.
                    throw new RuntimeException(e);
                }
            } else {
                result = null;
            }
            // A null result, or one that is not an UncaughtExceptionHandler, is skipped.
            Thread.UncaughtExceptionHandler preHandler = result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;
            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
