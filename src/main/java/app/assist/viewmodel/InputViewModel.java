/*
 * Holds one piece of input text, starting as the empty string; the setter rejects null, so getText
 * never returns null.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;

public final class InputViewModel extends ViewModel {
   private String text = "";

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      Intrinsics.checkNotNullParameter(text, "<set-?>");
      this.text = text;
   }
}
