package app.assist.viewmodel;

import G4.A_2;
import app.auth.ConsentChoice;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.w_2;

/**
 * Shares moduleId, the feature state and the consent response with its pin among observers.
 */
public final class SessionActionViewModel extends ViewModel {
   private short moduleId;
   private w_2<A_2> featureState = new w_2();
   private w_2<Pair<ConsentChoice, String>> responseState = new w_2();

   // Uses an empty pin when bit 2 of mask is set.
   public static void postResponseDefault(SessionActionViewModel viewModel, ConsentChoice response, String pin, int mask, Object unused) {
      if ((mask & 2) != 0) {
         pin = "";
      }

      // Only pin gets a default here; postResponse still rejects a null response.
      viewModel.postResponse(response, pin);
   }

   public final void postFeatureState(short featureId) {
      this.featureState.k(A_2.b(featureId));
   }

   public final LiveData<A_2> getFeatureState() {
      return (LiveData)this.featureState;
   }

   public final short getModuleId() {
      return this.moduleId;
   }

   public final LiveData<Pair<ConsentChoice, String>> getResponseState() {
      return (LiveData)this.responseState;
   }

   /**
    * Posts response and pin as one Pair, so observers always see them together.
    */
   public final void postResponse(ConsentChoice response, String pin) {
      Intrinsics.checkNotNullParameter(response, "response");
      Intrinsics.checkNotNullParameter(pin, "pin");
      this.responseState.k(new Pair(response, pin));
   }

   public final void setModuleId(short moduleId) {
      this.moduleId = moduleId;
   }
}
