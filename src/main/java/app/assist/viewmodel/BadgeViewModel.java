/*
 * An application-scoped view model that owns a private integer LiveData named count, which starts
 * with no value; construction only checks that the application is non-null.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public final class BadgeViewModel extends AndroidViewModel {
   private final MutableLiveData<Integer> count = new MutableLiveData();

   public BadgeViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
   }
}
