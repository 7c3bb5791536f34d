/*
 * Looks up the icon, label and action button of a tool row once, when the holder is created, and
 * hides the button.
 */
package app.remote.ui;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class ToolViewHolder2 extends RecyclerView.ViewHolder {
   private final AppCompatImageView iconView;
   private final AppCompatTextView labelView;
   private final AppCompatImageButton actionButton;

   public ToolViewHolder2(@NotNull View view, boolean hideActions) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      // These casts have no null checks, so a layout without the action button id fails at
      // setVisibility in this constructor.
      this.iconView = (AppCompatImageView)view.findViewById(2131362180);
      this.labelView = (AppCompatTextView)view.findViewById(2131362178);
      this.actionButton = (AppCompatImageButton)view.findViewById(2131362179);
      // The action button is always hidden here and takes no space in the row.
      this.actionButton.setVisibility(View.GONE);
   }
}
