/*
 * Adapts a Kotlin one-argument function into an androidx Observer: each onChanged call passes the
 * new value straight to the wrapped function. Equality and hash code come from the wrapped
 * function, so two wrappers around one function compare equal and hash alike.
 */
package com.lannotia.views.v2.fragments;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return (Function<?>) this.function;
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }

    @Override
    public final boolean equals(Object object) {
        // Equal only to an object that is both an Observer and a FunctionAdapter whose delegate
        // equals this one's; anything else, null included, gives false.
        return !(object instanceof Observer) ? false : object instanceof FunctionAdapter && Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter) object).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
