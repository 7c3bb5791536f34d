/*
 * Adapts a one-argument function into a LiveData observer, and each onChanged value goes straight
 * to the function. Equality and hash code follow the wrapped function, so two wrappers around the
 * same function compare equal.
 */
package app.remote.ui;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FunctionObserver implements Observer, FunctionAdapter {
   @NotNull
   private final Function1 function;

   FunctionObserver(@NotNull Function1 function) {
      Intrinsics.checkNotNullParameter(function, "function");
      this.function = function;
   }

   @NotNull
   public final Function<?> getFunctionDelegate() {
      return (Function)this.function;
   }

   public final void onChanged(Object value) {
      this.function.invoke(value);
   }

   /**
    * Any observer that also exposes a function delegate counts as equal when the delegates are
    * equal, whatever its concrete class.
    */
   public final boolean equals(@Nullable Object other) {
      boolean result;
      if (other instanceof Observer && other instanceof FunctionAdapter) {
         result = Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Stays consistent with equals by hashing the same delegate.
    */
   public final int hashCode() {
      return this.getFunctionDelegate().hashCode();
   }
}
