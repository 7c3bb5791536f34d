package app.assist.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.w_2;

/**
 * Holds a count with no initial value; nothing here reads or writes it.
 */
public final class BadgeViewModel extends AndroidViewModel {
   private final w_2<Integer> count = new w_2();

   public BadgeViewModel(Application application) {
      Intrinsics.checkNotNullParameter(application, "application");
      super(application);
   }
}
