/*
 * Backs a consent or feature-request dialog. updateFromRequest copies a DialogRequest's title,
 * content, icon and two button texts into observable fields that a bound layout reads.
 * handleResponse sends the user's ConsentChoice to a SessionBinder method chosen by the dialog
 * type. The static binder and bindIcon set an ImageView's image from a resource id such as the one
 * held in icon. The fields keep whatever was last set until the next request overwrites them.
 */
package app.assist.viewmodel;

import app.auth.ConsentChoice;
import app.logging.Logger;
import app.session3.SessionBinder;
import app.ux.UxEvent;
import message.DialogRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.widget.ImageView;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.AndroidViewModel;

public final class DialogViewModel extends AndroidViewModel {
   /**
    * Field initializers run after the super(application) call, so getApplication() already returns
    * the application here and the title starts as a string resource's text.
    */
   private final ObservableField<String> title = new ObservableField<>(this.getApplication().getString(2132017348));
   /**
    * subtitle, message and footer all start with the literal text "String" until updateFromRequest
    * replaces them.
    */
   private final ObservableField<String> subtitle = new ObservableField<>("String");
   private final ObservableInt icon = new ObservableInt(2131230998);
   private final ObservableField<String> message = new ObservableField<>("String");
   private final ObservableField<String> footer = new ObservableField<>("String");
   public static final DialogViewModel.DialogBindings binder = new DialogViewModel.DialogBindings((DefaultConstructorMarker)null);

   public DialogViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
   }

   /**
    * Delegates to the shared static binder, which sets the resource id on the view; a null view is
    * rejected.
    */
   public static final void bindIcon(ImageView view, int icon) {
      binder.setImage(view, icon);
   }

   public final ObservableField<String> getSubtitle() {
      return this.subtitle;
   }

   public final ObservableInt getIcon() {
      return this.icon;
   }

   public final ObservableField<String> getTitle() {
      return this.title;
   }

   public final ObservableField<String> getFooter() {
      return this.footer;
   }

   public final ObservableField<String> getMessage() {
      return this.message;
   }

   /**
    * Logs the call, then routes by dialogType; a null sessionBinder makes every branch a no-op, so
    * only the log records the response.
    */
   public final void handleResponse(
      ConsentChoice response,
      UxEvent dialogType,
      short moduleId,
      int featureId,
      String sessionHandle,
      short participantId,
      SessionBinder sessionBinder
   ) {
      Intrinsics.checkNotNullParameter(response, "response");
      Intrinsics.checkNotNullParameter(dialogType, "dialogType");
      Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
      Logger.logDebug(
         "DialogResponse: dialogType = "
            + dialogType
            + ", response = "
            + response
            + ", featureId = "
            + featureId
            + ", moduleId = "
            + moduleId
      );
      switch (dialogType) {
         case SVC_REQUEST_CONSENT:
            if (sessionBinder != null) {
               sessionBinder.startPermission(moduleId, sessionHandle, response);
            }
            break;
         case TOOL_REQUEST_FEATURE:
            if (sessionBinder != null) {
               sessionBinder.startDialog(moduleId, featureId, response, participantId);
            }
            break;
         case TOOL_REVOKE_FEATURE:
            if (sessionBinder != null) {
               sessionBinder.startSessionDialog(moduleId, featureId, response, participantId);
            }
            break;
         case END_SESSION:
            // Ending the session is acted on only when the user accepted; any other choice does
            // nothing in this branch.
            if (response == ConsentChoice.Accept && sessionBinder != null) {
               sessionBinder.cancelRequest(moduleId);
            }
            break;
         default:
            // Any other UxEvent value is only logged and no binder method is called.
            Logger.logInfo("Unknown dialog type: " + dialogType);
      }
   }

   /**
    * The mapping is not one to one by name: content goes to subtitle, the positive button text to
    * message and the negative button text to footer.
    */
   public final void updateFromRequest(DialogRequest dialogRequest) {
      Intrinsics.checkNotNullParameter(dialogRequest, "dialogRequest");
      this.title.set(dialogRequest.getDialogTitle());
      this.subtitle.set(dialogRequest.getDialogContent());
      this.icon.set(dialogRequest.getDialogIconResource());
      this.message.set(dialogRequest.getPositiveButtonText());
      this.footer.set(dialogRequest.getNegativeButtonText());
   }

   public static final class DialogBindings {
      private DialogBindings() {
      }

      public DialogBindings(DefaultConstructorMarker marker) {
         this();
      }

      public final void setImage(ImageView view, int image) {
         Intrinsics.checkNotNullParameter(view, "view");
         view.setImageResource(image);
      }
   }
}
