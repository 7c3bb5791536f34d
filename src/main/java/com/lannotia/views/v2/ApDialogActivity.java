/*
 * A consent dialog shown during remote-control sessions. Callers build its Intent through
 * IntentFactory, exposed as Companion, which chooses texts by module ID or feature ID and stores
 * module ID, dialog type and a DialogRequest as extras. onCreate binds a DialogViewModel to the
 * layout and fills it from the request. It then rejects invalid requests and wires the two buttons
 * to Accept and Deny. The choice goes back to the caller through setDialogResponse, which also
 * sets the finished flag. Back, leaving the app, a lost service, IDLE or CLEANUP states, and
 * session checks all answer Deny.
 */
package com.lannotia.views.v2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.assist.viewmodel.DialogViewModel;
import app.auth.ConsentChoice;
import app.binding.DetailBarBinding;
import app.errors.ModuleNames;
import app.logging.Logger;
import app.remotecontrol.RemoteControlSession;
import app.remotecontrol.RemoteControlTool;
import app.toolstate.ToolState;
import app.ux.UxEvent;

import app.control.ControlFlags;

import message.DialogRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ApDialogActivity extends UxActivity {
   /**
    * The only factory instance. The marker constructor just forwards to the private one, so
    * passing a null marker is fine.
    */
   public static final ApDialogActivity.IntentFactory Companion = new ApDialogActivity.IntentFactory((DefaultConstructorMarker)null);
   /**
    * Assigned in onCreate and null before that, which is why denyAndFinish and onUserLeaveHint
    * test it before reading the view model.
    */
   private DetailBarBinding binding;
   /**
    * Set by setDialogResponse, so later deny paths see that an answer was already sent and only
    * finish.
    */
   private AtomicBoolean finished = new AtomicBoolean();

   /**
    * Deny path shared by the session check, back press and validation in onCreate.
    */
   private final void denyAndFinish(String reason) {
      Logger.logInfo(reason);
      // A response already exists, so none is sent again.
      if (this.finished.get()) {
         this.finish();
      } else {
         // The view model is told about the denial only when the layout is bound and a view model
         // is attached; the activity result is set in any case.
         DetailBarBinding currentBinding = this.binding;
         DialogViewModel vm;
         if (currentBinding != null) {
            if (currentBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               currentBinding = null;
            }

            vm = currentBinding.getViewModel();
            if (vm != null) {
               vm.handleResponse(ConsentChoice.Deny, this.getDialogType(), this.getModuleId(), this.getFeatureId(), this.getSessionHandle(), this.getDialogReference(), this.getBinder());
            }
         }

         // setDialogResponse also sets the finished flag and finishes, so a second call to this
         // method takes the first branch.
         this.setDialogResponse(ConsentChoice.Deny);
         this.finish();
      }
   }

   /**
    * Observer body for each session update. A module ID of 0 skips the tool check. Otherwise the
    * session's tools are scanned for a tool code equal to the module ID, and with no match the
    * dialog is denied. Separately, any state other than OPEN also denies. Example: module -32762
    * with tools coded -32767 only finds no match and denies. If that session is also not OPEN, the
    * second denyAndFinish sees finished set and only finishes. Unit is returned because this
    * serves as a Function1.
    */
   private static final Unit checkSessionState(ApDialogActivity activity, RemoteControlSession session) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      if (activity.getModuleId() != 0) {
         Iterator<RemoteControlTool> iterator = session.getTools().iterator();
         RemoteControlTool activeTool = null;

         while (iterator.hasNext()) {
            RemoteControlTool tool = iterator.next();
            if (tool.getToolCode() == activity.getModuleId()) {
               activeTool = tool;
               break;
            }
         }

         if (activeTool == null) {
            activity.denyAndFinish("ApDialogActivity(" + activity.getModuleId() + ") - Tool not Active");
         }
      }

      if (session.getSessionState() != ToolState.OPEN) {
         activity.denyAndFinish("ApDialogActivity(" + activity.getDialogType() + " - " + activity.getModuleId() + ") -Session Suspended/Released");
      }

      return Unit.INSTANCE;
   }

   /**
    * Sends the choice to the view model with the dialog's identifiers, then returns it as the
    * activity result, which also closes the dialog; the Deny handler below does the same with
    * Deny.
    */
   private static final void onAcceptClicked(DialogViewModel viewModel, ApDialogActivity activity, View view) {
      Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
      Intrinsics.checkNotNullParameter(activity, "this$0");
      ConsentChoice response = ConsentChoice.Accept;
      viewModel.handleResponse(response, activity.getDialogType(), activity.getModuleId(), activity.getFeatureId(), activity.getSessionHandle(), activity.getDialogReference(), activity.getBinder());
      activity.setDialogResponse(response);
   }

   private static final void onDenyClicked(DialogViewModel viewModel, ApDialogActivity activity, View view) {
      Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
      Intrinsics.checkNotNullParameter(activity, "this$0");
      ConsentChoice response = ConsentChoice.Deny;
      viewModel.handleResponse(response, activity.getDialogType(), activity.getModuleId(), activity.getFeatureId(), activity.getSessionHandle(), activity.getDialogReference(), activity.getBinder());
      activity.setDialogResponse(response);
   }

   /**
    * Copies every incoming extra into the result so the caller can match the answer to its module,
    * type and handle. The ConsentChoice ordinal goes under dialog_response. The result code is
    * always RESULT_OK, so the choice itself carries accept or deny. This method does not call
    * handleResponse, so its direct callers only set the result.
    */
   private final void setDialogResponse(ConsentChoice response) {
      Intent intent = new Intent();
      intent.putExtras(this.getIntent());
      intent.putExtra("dialog_response", response.ordinal());
      this.setResult(RESULT_OK, intent);
      this.finished.set(true);
      this.finish();
   }

   /**
    * A lost service connection answers Deny through the activity result alone.
    */
   @Override
   public void onApServiceUnbound() {
      Logger.logDebug("ApDialogActivity(" + this.getModuleId() + ") - Service Disconnected");
      this.setDialogResponse(ConsentChoice.Deny);
   }

   /**
    * IDLE and CLEANUP deny; any other state reported here leaves the dialog open.
    */
   @Override
   public void onSessionDataReceived(ToolState sessionState) {
      Intrinsics.checkNotNullParameter(sessionState, "sessionState");
      if (sessionState == ToolState.IDLE || sessionState == ToolState.CLEANUP) {
         this.setDialogResponse(ConsentChoice.Deny);
      }

   }

   @Override
   public void onApServiceConnected() {
      Logger.logDebug("ApDialogActivity(" + this.getModuleId() + ") - Service Connected");
   }

   /**
    * denyAndFinish runs before super, so the Deny result is set before the default back handling
    * finishes the activity.
    */
   @Override
   public void onBackPressed() {
      this.denyAndFinish("ApDialogActivity(" + this.getModuleId() + ") - Back pressed");
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A window feature has to be requested before setContentView, which follows below.
      this.requestWindowFeature(1);
      Logger.logDebug("ApDialogActivity(" + this.getModuleId() + ") " + ModuleNames.getDisplayName(this.getModuleId()) + " - onCreate");
      // Runs checkSessionState on each session update while this activity's lifecycle is active.
      Function1<RemoteControlSession, Unit> onSessionData = session -> checkSessionState(this, session);
      this.getSessionData().observe(this, new FunctionObserver(onSessionData));
      ViewModelProvider viewModelProvider = new ViewModelProvider(this);
      // The activity-scoped provider returns the same view model across configuration changes.
      final DialogViewModel dialogViewModel = viewModelProvider.get(DialogViewModel.class);
      DetailBarBinding createdBinding = (DetailBarBinding)DataBindingUtil.setContentView(this, 2131558480);
      this.binding = createdBinding;
      if (createdBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         createdBinding = null;
      }

      createdBinding.setViewModel(dialogViewModel);
      this.setFinishOnTouchOutside(false);
      DetailBarBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      // The view model is filled before validation. Intrinsics.checkNotNull throws
      // NullPointerException when getDialogRequest returns null.
      DialogViewModel boundViewModel = currentBinding.getViewModel();
      if (boundViewModel != null) {
         DialogRequest dialogRequest = this.getDialogRequest();
         Intrinsics.checkNotNull(dialogRequest);
         boundViewModel.updateFromRequest(dialogRequest);
      }

      // Checks run in this order: dialog type NONE, then a missing request, then a missing feature
      // ID. Each one denies before any button is wired.
      if (this.getDialogType() == UxEvent.NONE) {
         this.denyAndFinish("ApDialogActivity(" + this.getModuleId() + ") - Dialog Type invalid");
      } else if (this.getDialogRequest() == null) {
         this.denyAndFinish("ApDialogActivity(" + this.getModuleId() + ") - Dialog Information missing");
      } else {
         // Feature request and revoke dialogs need a positive feature ID; for example, a revoke
         // intent built with featureId 0 is denied here.
         if (this.getFeatureId() <= 0 && (this.getDialogType() == UxEvent.TOOL_REQUEST_FEATURE || this.getDialogType() == UxEvent.TOOL_REVOKE_FEATURE)) {
            this.denyAndFinish("ApDialogActivity(" + this.getModuleId() + ") - Feature ID extras missing");
            return;
         }

         if (this.getDialogType() == UxEvent.END_SESSION) {
            DetailBarBinding titleBinding = this.binding;
            if (titleBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               titleBinding = null;
            }

            titleBinding.titleText.setGravity(Gravity.CENTER_VERTICAL);
         }

         DetailBarBinding buttonBinding = this.binding;
         if (buttonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            buttonBinding = null;
         }

         // The listeners capture the view model obtained above rather than reading it from the
         // binding at click time.
         buttonBinding.firstButton.setOnClickListener(view -> onAcceptClicked(dialogViewModel, this, view));
         buttonBinding = this.binding;
         if (buttonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            buttonBinding = null;
         }

         buttonBinding.secondButton.setOnClickListener(view -> onDenyClicked(dialogViewModel, this, view));
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * Called when the user leaves, for example with Home. If nothing was answered yet, the view
    * model gets Deny and the result is set to Deny, which finishes the dialog instead of leaving
    * it pending behind the new task.
    */
   @Override
   protected void onUserLeaveHint() {
      super.onUserLeaveHint();
      if (this.finished.get()) {
         return;
      }

      DetailBarBinding currentBinding = this.binding;
      DialogViewModel vm;
      if (currentBinding != null) {
         if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
         }

         vm = currentBinding.getViewModel();
         if (vm != null) {
            vm.handleResponse(ConsentChoice.Deny, this.getDialogType(), this.getModuleId(), this.getFeatureId(), this.getSessionHandle(), this.getDialogReference(), this.getBinder());
         }
      }

      this.setDialogResponse(ConsentChoice.Deny);
   }

   // Static forms of the Companion builders, which Kotlin callers call on the class.
   public static Intent createEndSessionIntent(Context context, short moduleId) {
      return Companion.createEndSessionIntent(context, moduleId);
   }

   public static Intent createSvcConsentIntent(Context context, short moduleId, String handle) {
      return Companion.createSvcConsentIntent(context, moduleId, handle);
   }

   public static Intent createToolRevokeFeatureIntent(Context context, short moduleId, String handle, int featureId) {
      return Companion.createToolRevokeFeatureIntent(context, moduleId, handle, featureId);
   }

   /**
    * Each builder chooses a message, a title and two button labels from string resources and wraps
    * them in a DialogRequest. buildBaseIntent then adds the common extras and flags.
    */
   public static final class IntentFactory {
      private IntentFactory() {
      }

      public IntentFactory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Module IDs -32767 and -32762 and the pair -32761/-32758 get their own message; any other
       * ID takes the default text. The title and button labels are the same for every module.
       */
      public final Intent createEndSessionIntent(Context context, short moduleId) {
         Intrinsics.checkNotNullParameter(context, "context");
         String message;
         switch (moduleId) {
            case -32767:
               message = context.getString(2132017598);
               break;
            case -32762:
               message = context.getString(2132017596);
               break;
            case -32761:
            case -32758:
               message = context.getString(2132017595);
               break;
            default:
               message = context.getString(2132017585);
         }

         Intrinsics.checkNotNull(message);
         String title = context.getString(2132017232);
         Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
         String acceptLabel = context.getString(2132017425);
         Intrinsics.checkNotNullExpressionValue(acceptLabel, "getString(...)");
         String denyLabel = context.getString(2132017325);
         Intrinsics.checkNotNullExpressionValue(denyLabel, "getString(...)");
         DialogRequest dialogRequest = new DialogRequest(title, message, 2131230939, acceptLabel, denyLabel);
         return this.buildBaseIntent(context, moduleId, UxEvent.END_SESSION, dialogRequest);
      }

      /**
       * Uses the same module mapping, but an unlisted module gets an empty message, so the intent
       * is still built. The session handle is added on top of the base extras.
       */
      public final Intent createSvcConsentIntent(Context context, short moduleId, String handle) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(handle, "handle");
         String message;
         switch (moduleId) {
            case -32767:
               message = context.getString(2132017827);
               break;
            case -32762:
               message = context.getString(2132017258);
               break;
            case -32761:
            case -32758:
               message = context.getString(2132017195);
               break;
            default:
               message = "";
         }

         Intrinsics.checkNotNull(message);
         String title = context.getString(2132017348);
         Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
         String acceptLabel = context.getString(2132017179);
         Intrinsics.checkNotNullExpressionValue(acceptLabel, "getString(...)");
         String denyLabel = context.getString(2132017545);
         Intrinsics.checkNotNullExpressionValue(denyLabel, "getString(...)");
         DialogRequest dialogRequest = new DialogRequest(title, message, 2131230939, acceptLabel, denyLabel);
         Intent intent = this.buildBaseIntent(context, moduleId, UxEvent.SVC_REQUEST_CONSENT, dialogRequest);
         intent.putExtra("session_handle", handle);
         return intent;
      }

      /**
       * Only XRC, SS and SR have messages; any other feature ID returns null, so callers must
       * check for null before starting the activity. The intent also carries feature_id,
       * session_handle and dialog_reference.
       */
      public final Intent createToolRequestFeatureIntent(Context context, short moduleId, String handle, int featureId, short dialogReference) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(handle, "handle");
         String message;
         if (featureId == ControlFlags.XRC.getValue()) {
            message = context.getString(2132017684);
         } else if (featureId == ControlFlags.SS.getValue()) {
            message = context.getString(2132017400);
         } else if (featureId != ControlFlags.SR.getValue()) {
            message = null;
         } else {
            message = context.getString(2132017399);
         }

         if (message == null) {
            return null;
         } else {
            String title = context.getString(2132017348);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            String acceptLabel = context.getString(2132017179);
            Intrinsics.checkNotNullExpressionValue(acceptLabel, "getString(...)");
            String denyLabel = context.getString(2132017545);
            Intrinsics.checkNotNullExpressionValue(denyLabel, "getString(...)");
            DialogRequest dialogRequest = new DialogRequest(title, message, 2131230939, acceptLabel, denyLabel);
            Intent intent = Companion.buildBaseIntent(context, moduleId, UxEvent.TOOL_REQUEST_FEATURE, dialogRequest);
            intent.putExtra("feature_id", featureId);
            intent.putExtra("session_handle", handle);
            intent.putExtra("dialog_reference", dialogReference);
            return intent;
         }
      }

      /**
       * Only XRC has a revoke message; any other feature returns null. It shares the end-session
       * dialog's button labels and carries no dialog_reference.
       */
      public final Intent createToolRevokeFeatureIntent(Context context, short moduleId, String handle, int featureId) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(handle, "handle");
         String message;
         if (featureId == ControlFlags.XRC.getValue()) {
            message = context.getString(2132017680);
         } else {
            message = null;
         }

         if (message == null) {
            return null;
         } else {
            String title = context.getString(2132017348);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            String acceptLabel = context.getString(2132017425);
            Intrinsics.checkNotNullExpressionValue(acceptLabel, "getString(...)");
            String denyLabel = context.getString(2132017325);
            Intrinsics.checkNotNullExpressionValue(denyLabel, "getString(...)");
            DialogRequest dialogRequest = new DialogRequest(title, message, 2131230939, acceptLabel, denyLabel);
            Intent intent = Companion.buildBaseIntent(context, moduleId, UxEvent.TOOL_REVOKE_FEATURE, dialogRequest);
            intent.putExtra("feature_id", featureId);
            intent.putExtra("session_handle", handle);
            return intent;
         }
      }

      /**
       * The explicit class and package keep the intent inside this app. NEW_TASK allows starting
       * from a non-activity context. CLEAR_TOP reuses an existing instance and clears activities
       * above it. EXCLUDE_FROM_RECENTS keeps the dialog out of the recents list.
       */
      private final Intent buildBaseIntent(Context context, short moduleId, UxEvent dialogType, DialogRequest dialogRequest) {
         Intent intent = new Intent(context, ApDialogActivity.class);
         intent.putExtra("module_id", moduleId);
         intent.putExtra("dialog_request", dialogRequest);
         intent.putExtra("dialog_type", dialogType);
         intent.setPackage(context.getPackageName());
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
         return intent;
      }
   }
}
