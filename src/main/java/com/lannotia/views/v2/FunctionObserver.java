/*
 * Adapts a Kotlin one-argument function to a LiveData Observer, passing each changed value to the
 * function and ignoring what it returns. Equality and hash code follow the wrapped function, so
 * two wrappers around equal functions compare equal.
 */
package com.lannotia.views.v2;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.Observer;

final class FunctionObserver implements Observer, FunctionAdapter {
   private final Function1 function;

   FunctionObserver(Function1 function) {
      Intrinsics.checkNotNullParameter(function, "function");
      this.function = function;
   }

   /**
    * The value is passed through unchecked, so the function must accept whatever type the observed
    * LiveData emits.
    */
   @Override
   public final void onChanged(Object value) {
      this.function.invoke(value);
   }

   /**
    * Equal only to another object that is both an Observer and a FunctionAdapter and wraps an
    * equal function.
    */
   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof Observer) || !(other instanceof FunctionAdapter)) {
         return false;
      } else {
         return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
      }
   }

   /**
    * Kept consistent with equals by hashing the same delegate.
    */
   @Override
   public final int hashCode() {
      return this.getFunctionDelegate().hashCode();
   }

   @Override
   public final Function<?> getFunctionDelegate() {
      return this.function;
   }
}
