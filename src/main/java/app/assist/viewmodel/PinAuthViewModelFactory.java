/*
 * Creates PinAuthViewModel instances bound to the Application given at construction, for use with
 * ViewModelProvider.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class PinAuthViewModelFactory implements ViewModelProvider.Factory {
   private final Application application;

   public PinAuthViewModelFactory(Application application) {
      Intrinsics.checkNotNullParameter(application, "application");
      this.application = application;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      Intrinsics.checkNotNullParameter(extras, "extras");
      // modelClass is not consulted and every call returns a new PinAuthViewModel, so this factory
      // should only be asked for that class.
      return (T)(new PinAuthViewModel(this.application));
   }
}
