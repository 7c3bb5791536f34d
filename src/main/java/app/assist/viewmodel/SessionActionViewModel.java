/*
 * Carries user decisions during a session: a module id kept as a plain field, a feature id posted
 * as LiveData, and the user's ConsentChoice paired with a PIN.
 */
package app.assist.viewmodel;

import app.auth.ConsentChoice;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class SessionActionViewModel extends ViewModel {
   private short moduleId;
   // The Kotlin original held a UShort; Java cannot box one, and observers ignore the value.
   private MutableLiveData<Short> featureState = new MutableLiveData<>();
   private MutableLiveData<Pair<ConsentChoice, String>> responseState = new MutableLiveData<>();

   // Uses an empty pin when bit 2 of mask is set.
   public static void postResponseDefault(SessionActionViewModel viewModel, ConsentChoice response, String pin, int mask, Object unused) {
      if ((mask & 2) != 0) {
         pin = "";
      }

      viewModel.postResponse(response, pin);
   }

   public final void postFeatureState(short featureId) {
      // postValue may be called from any thread; the value reaches observers on the main thread,
      // and when several posts arrive before that runs, only the last is delivered.
      this.featureState.postValue(featureId);
   }

   public final LiveData<Short> getFeatureState() {
      return (LiveData)this.featureState;
   }

   public final short getModuleId() {
      return this.moduleId;
   }

   public final LiveData<Pair<ConsentChoice, String>> getResponseState() {
      return (LiveData)this.responseState;
   }

   public final void postResponse(ConsentChoice response, String pin) {
      Intrinsics.checkNotNullParameter(response, "response");
      Intrinsics.checkNotNullParameter(pin, "pin");
      // Packs both values into one Pair so that observers receive the choice and the PIN together
      // in a single update.
      this.responseState.postValue(new Pair(response, pin));
   }

   public final void setModuleId(short moduleId) {
      this.moduleId = moduleId;
   }
}
