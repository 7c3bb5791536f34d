/*
 * Shows a confirmation dialog whose message text is chosen by module id, and reports the user's
 * choice for that module to a RemoteKeyListener. The positive button sends a key release and the
 * negative button sends a key press. Any other way of closing the dialog also sends a key press,
 * from onDismiss. The confirmed flag links the button handlers to onDismiss, so a button choice is
 * not followed by a second callback when the dialog closes.
 */
package app.remote.ui;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmDialogFragment extends DialogFragment {
   private final short moduleId;
   @NotNull
   private final RemoteKeyListener callback;
   /**
    * Either button sets this to true before the dialog dismisses itself, and it stays false when
    * the dialog closes without a button.
    */
   private boolean confirmed;

   private ConfirmDialogFragment(short moduleId, RemoteKeyListener callback) {
      this.moduleId = moduleId;
      this.callback = callback;
   }

   @NotNull
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      String message;
      // Ids -32761 and -32758 share one message, and any id not listed here falls back to a
      // default string.
      if (this.moduleId == (short) -32767) {
         message = this.requireContext().getString(2132017598);
         Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
      } else if (this.moduleId == (short) -32762) {
         message = this.requireContext().getString(2132017596);
         Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
      } else if (this.moduleId == (short) -32761 || this.moduleId == (short) -32758) {
         message = this.requireContext().getString(2132017595);
         Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
      } else {
         message = this.requireContext().getString(2132017585);
         Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
      }

      Context context = this.requireContext();
      AlertDialog dialog = (new AlertDialog.Builder(context)).setMessage(message).setTitle(2132017242).setIcon(2131231007).setPositiveButton(this.getString(2132017425), new DialogInterface.OnClickListener() {
         public final void onClick(DialogInterface dialog, int which) {
            // Setting the flag before the callback makes the dismissal that follows the click skip
            // the key press in onDismiss.
            ConfirmDialogFragment.this.confirmed = true;
            ConfirmDialogFragment.this.callback.sendKeyRelease(ConfirmDialogFragment.this.moduleId);
         }
      }).setNegativeButton(this.getString(2132017325), new DialogInterface.OnClickListener() {
         public final void onClick(DialogInterface dialog, int which) {
            // The negative button sends the same key press as a plain dismissal, but it sets the
            // flag so the press is sent only once.
            ConfirmDialogFragment.this.confirmed = true;
            ConfirmDialogFragment.this.callback.sendKeyPress(ConfirmDialogFragment.this.moduleId);
         }
      }).create();
      Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
      return (Dialog)dialog;
   }

   public void onDismiss(@NotNull DialogInterface dialog) {
      Intrinsics.checkNotNullParameter(dialog, "dialog");
      super.onDismiss(dialog);
      // This is reached after a button click as well, because the dialog dismisses itself after
      // the click handler runs.
      if (!this.confirmed) {
         this.callback.sendKeyPress(this.moduleId);
      }

   }

   /**
    * This is the only constructor reachable from outside the class. It ignores the Kotlin
    * default-constructor marker and forwards to the private constructor.
    */
   public ConfirmDialogFragment(short moduleId, RemoteKeyListener callback, DefaultConstructorMarker marker) {
      this(moduleId, callback);
   }
}
