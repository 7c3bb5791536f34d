/*
 * Shows a small status toaster for a remote-control session. showToaster posts to the main thread,
 * where updateToaster reads the session state and sets the toaster's text, icon and visibility.
 * Setup and suspend show the toaster with a spinning icon. The open state either keeps it up with
 * a fixed icon, or shows a message and hides the whole toaster two seconds later through
 * hideAfterDelay.
 */
package app.assist.viewmodel;

import app.base.BaseViewModel;
import app.logging.Logger;
import app.remotecontrol.RemoteControlSession;
import app.remotecontrol.RemoteControlTool;
import app.remotecontrol.RemoteControlToolDataModel;
import app.toolstate.ToolState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Iterator;

public final class ToasterViewModel extends BaseViewModel {
   /**
    * Mask 15 gives every field its default, so the initial value is (0, true, true, true).
    */
   private final MutableLiveData<InSessionViewDataModel> state = new MutableLiveData(new InSessionViewDataModel(0, false, false, false, 15, (DefaultConstructorMarker)null));

   public ToasterViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
   }

   /**
    * Spins the view forever at constant speed, one full turn per second, about its own centre
    * (pivot 0.5 of its own size).
    */
   private final void rotateIcon(ImageView view) {
      RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      rotateAnimation.setDuration(1000L);
      rotateAnimation.setRepeatCount(Animation.INFINITE);
      rotateAnimation.setInterpolator(new LinearInterpolator());
      // startAnimation replaces any animation already set on the view, so a repeat call restarts
      // the spin instead of adding a second one.
      view.startAnimation(rotateAnimation);
   }

   /**
    * The hide runs on the main looper after delay milliseconds, so the view is changed on the UI
    * thread.
    */
   private final void hideAfterDelay(View view, long delay) {
      (new Handler(Looper.getMainLooper())).postDelayed(() -> {
         hideToaster(view);
      }, delay);
   }

   private static final void hideToaster(View toasterView) {
      Intrinsics.checkNotNullParameter(toasterView, "$toasterView");
      // GONE, not INVISIBLE, so the toaster also gives up its layout space.
      toasterView.setVisibility(View.GONE);
   }

   /**
    * Looks up the status text and the icon inside the toaster layout by id, then sets them
    * according to the session's ToolState.
    */
   private static final void updateToaster(View toasterLayout, RemoteControlSession sessionDataModel, Context context, ToasterViewModel viewModel) {
      Intrinsics.checkNotNullParameter(toasterLayout, "$toasterLayout");
      Intrinsics.checkNotNullParameter(sessionDataModel, "$sessionDataModel");
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(viewModel, "this$0");
      int txtStatus = 2131362624;
      TextView statusTextView = (TextView)toasterLayout.findViewById(txtStatus);
      ImageView icon = (ImageView)toasterLayout.findViewById(2131362622);
      ToolState sessionState = sessionDataModel.getSessionState();
      switch (sessionState) {
         case SETUP:
            int txtEnd = 2132017162;
            statusTextView.setText(context.getString(txtEnd));
            icon.setVisibility(View.VISIBLE);
            statusTextView.setVisibility(View.VISIBLE);
            toasterLayout.setVisibility(View.VISIBLE);
            Intrinsics.checkNotNull(icon);
            viewModel.rotateIcon(icon);
            break;
         case OPEN:
            statusTextView.setVisibility(View.VISIBLE);
            toasterLayout.setVisibility(View.VISIBLE);
            Iterator iterator = sessionDataModel.getTools().iterator();

            // First tool that is in its default state, or null
            Object found;
            // Single pass: tools whose default state is false are skipped, the first one with true
            // is kept, and running out of tools leaves null; the loop exits only through a break.
            while(true) {
               if (iterator.hasNext()) {
                  Object item = iterator.next();
                  RemoteControlTool tool = (RemoteControlTool)item;
                  if (!tool.getDefaultState()) {
                     continue;
                  }

                  found = item;
                  break;
               }

               found = null;
               break;
            }

            RemoteControlTool defaultTool = (RemoteControlTool)found;
            // Only a default tool that is a RemoteControlToolDataModel in a terminal streaming
            // state keeps the toaster up with a fixed icon; no default tool, or any other tool
            // type, falls to the else branch.
            if (defaultTool != null && defaultTool instanceof RemoteControlToolDataModel && ((RemoteControlToolDataModel)defaultTool).getStreamingState().isTerminal()) {
               statusTextView.setText(context.getString(2132017381));
               icon.setImageResource(2131230993);
               icon.setVisibility(View.VISIBLE);
            } else {
               int txtSt = 2132017408;
               statusTextView.setText(context.getString(txtSt));
               icon.setVisibility(View.GONE);
               // After 2000 ms the whole layout is set to GONE, not just the icon.
               long delay = 2000L;
               viewModel.hideAfterDelay(toasterLayout, delay);
            }
            break;
         case SUSPEND:
            // Suspend is shown the same way as setup, with its own text and a spinning icon.
            int txtSus = 2132017210;
            statusTextView.setText(context.getString(txtSus));
            icon.setVisibility(View.VISIBLE);
            statusTextView.setVisibility(View.VISIBLE);
            toasterLayout.setVisibility(View.VISIBLE);
            Intrinsics.checkNotNull(icon);
            viewModel.rotateIcon(icon);
            break;
         default:
            // Other states change nothing on screen; they are only logged.
            Logger.logDebug("Nothing to set toaster in this state " + sessionState);
      }

   }

   public final LiveData<InSessionViewDataModel> getState() {
      return (LiveData)this.state;
   }

   public final void showToaster(Context context, View toasterLayout, RemoteControlSession sessionDataModel) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(toasterLayout, "toasterLayout");
      Intrinsics.checkNotNullParameter(sessionDataModel, "sessionDataModel");
      (new Handler(Looper.getMainLooper())).post(() -> {
         updateToaster(toasterLayout, sessionDataModel, context, this);
      });
   }
}
