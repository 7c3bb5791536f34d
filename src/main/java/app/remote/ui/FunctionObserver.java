package app.remote.ui;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Kotlin function to a LiveData Observer by invoking it with each value.
 */
final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(final Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");

        super();
        this.function = function;
    }

    @Override
    public final Function<?> getFunction() {
        return this.function;
    }

    @Override
    public final void onChanged(final Object p0) {
        this.function.invoke(p0);
    }

    /**
     * Equal to any observer adapter that wraps an equal function, so a fresh wrapper of the same
     * function matches on removal. hashCode follows the same function.
     */
    @Override
    public final boolean equals(final Object o) {
        return o instanceof Observer && o instanceof FunctionAdapter
                ? Intrinsics.areEqual(this.getFunction(), ((FunctionAdapter) o).getFunction())
                : false;
    }

    @Override
    public final int hashCode() {
        return this.getFunction().hashCode();
    }
}
