/*
 * Row holder for one remote control tool. It looks up the icon, action button and label once,
 * wires the button to the optional stream listener's onStreamStop, and on each bind picks one of
 * two icons. The icon depends on whether the tool's session state is SUSPEND. With hideActions,
 * the button and label are removed from the layout entirely.
 */
package app.remote.ui;

import app.remotecontrol.RemoteControlTool;
import app.toolstate.ToolState;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolRowViewHolder extends RecyclerView.ViewHolder {
   private final AppCompatImageButton actionButton;
   private final AppCompatImageView iconView;
   private final AppCompatTextView labelView;
   private final ToolStreamListener listener;

   public ToolRowViewHolder(@NotNull View view, @Nullable ToolStreamListener listener, boolean hideActions) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      this.listener = listener;
      // The findViewById results are cast without null checks. A missing action button fails at
      // setOnClickListener in this constructor, while a missing icon fails only at bindTool.
      this.iconView = (AppCompatImageView)view.findViewById(2131362167);
      this.actionButton = (AppCompatImageButton)view.findViewById(2131362166);
      this.labelView = (AppCompatTextView)view.findViewById(2131362164);
      this.actionButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            // The listener is nullable, so taps do nothing when no listener was given.
            ToolStreamListener streamListener = ToolRowViewHolder.this.listener;
            if (streamListener != null) {
               streamListener.onStreamStop();
            }

         }
      });
      if (hideActions) {
         this.actionButton.setVisibility(View.GONE);
         this.labelView.setVisibility(View.GONE);
      }

   }

   public final void bindTool(@NotNull RemoteControlTool tool) {
      Intrinsics.checkNotNullParameter(tool, "tool");
      // Clickability is restored on every bind because a reused holder may carry over state from
      // an earlier row.
      this.actionButton.setClickable(true);
      // Any state other than SUSPEND, null included, gets the second icon.
      this.iconView.setImageResource(tool.getSessionState() == ToolState.SUSPEND ? 2131230961 : 2131230960);
   }
}
