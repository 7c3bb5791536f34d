/*
 * Holds one observable string that starts empty, which data binding layouts can read and update
 * through getText.
 */
package app.remote.ui;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import org.jetbrains.annotations.NotNull;

public final class TextViewModel extends ViewModel {
   @NotNull
   private final ObservableField<String> text = new ObservableField<String>("");

   @NotNull
   public final ObservableField<String> getText() {
      return this.text;
   }
}
