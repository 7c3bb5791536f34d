package app.participants.ui;

import runtime.Function;

import functions.Function1;

import intrinsics.FunctionBase;
import intrinsics.Intrinsics;

import androidx.lifecycle.Observer;

// Observer that forwards each value to a function; equality follows the wrapped function
final class LambdaObserver implements Observer, FunctionBase {
    private final Function1 function;

    LambdaObserver(Function1 function1) {
        this.function = function1;
    }

    @Override
    public final Function<?> getFunction() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    /**
     * Any Observer that is also a FunctionBase counts as equal when the wrapped functions are
     * equal, whatever its class.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Observer) && (obj instanceof FunctionBase) && Intrinsics.areEqual(getFunction(), ((FunctionBase) obj).getFunction());
    }

    @Override
    public final int hashCode() {
        // Hashing the wrapped function keeps hashCode consistent with equals.
        return getFunction().hashCode();
    }
}
