/*
 * Row holder for a tool, with an icon, an action button and a title. A tap on the button calls the
 * optional listener, and bind sets the icon from the tool's session state. When the holder is
 * built for a peer, the button and title are hidden once at construction, and bind never shows
 * them again.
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

public final class ToolActionViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageView iconView;
    private final AppCompatImageButton actionButton;
    private final AppCompatTextView titleView;
    /**
     * May be null, in which case button taps do nothing.
     */
    private final ToolActionListener listener;

    public ToolActionViewHolder(final View view, final ToolActionListener listener, final boolean isPeer) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        this.listener = listener;
        this.iconView = (AppCompatImageView) view.findViewById(2131362180);
        this.actionButton = (AppCompatImageButton) view.findViewById(2131362179);
        this.titleView = (AppCompatTextView) view.findViewById(2131362177);
        this.actionButton.setOnClickListener(v ->
                ToolActionViewHolder.onButtonClick(this, v));
        if (isPeer) {
            this.actionButton.setVisibility(View.GONE);
            this.titleView.setVisibility(View.GONE);
        }

    }

    private static final void onButtonClick(final ToolActionViewHolder this$0, final View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ToolActionListener listener = this$0.listener;
        if (listener != null) {
            listener.onToolAction();
        }
    }

    public final void bind(final RemoteControlTool tool) {
        Intrinsics.checkNotNullParameter(tool, "tool");

        this.actionButton.setClickable(true);
        // Shows one icon for a suspended session state and another for every other state; the
        // session state is the only part of the tool that is read.
        this.iconView.setImageResource(tool.getSessionState() == ToolState.SUSPEND ? 2131230977 : 2131230976);
    }
}
