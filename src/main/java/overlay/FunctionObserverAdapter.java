/*
 * Lets a Kotlin one-argument function be registered as a LiveData Observer: onChanged passes each
 * value straight to the function. Equality and hashCode both come from the wrapped function, so
 * two wrappers around the same function count as the same observer.
 */
package overlay;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Function;

import androidx.lifecycle.Observer;

// Wraps a one-argument function as an Observer; equality follows the wrapped function.
final class FunctionObserverAdapter implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserverAdapter(Function1 function) {
        // Throws at construction on a null function, so hashCode never meets null.
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = obj instanceof Observer;
        boolean z2 = false;
        // Anything that is not both an Observer and a FunctionAdapter compares unequal.
        if (z && (obj instanceof FunctionAdapter)) {
            z2 = Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return z2;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
