/*
 * Holds one tool row's icon, name and badge views and draws them from the name and the two flags
 * passed to bind.
 */
package app.remote.ui;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

public final class ToolViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageView iconView;
    private final AppCompatTextView nameView;
    private final AppCompatTextView badgeView;

    public ToolViewHolder(final View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        this.iconView = (AppCompatImageView) view.findViewById(2131362194);
        this.nameView = (AppCompatTextView) view.findViewById(2131362193);
        this.badgeView = (AppCompatTextView) view.findViewById(2131362195);
    }

    public final void bind(final String title, final boolean selected, final boolean isDefault) {
        Intrinsics.checkNotNullParameter(title, "name");

        // Four icons cover the combinations of default and selected, so both flags must be passed
        // on every bind for a recycled row to drop its old look.
        this.iconView
                .setImageResource(isDefault ? (selected ? 2131230949 : 2131230948)
                        : (selected ? 2131230936 : 2131230935));
        // The badge shows only for the default entry.
        this.badgeView.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        this.nameView.setText(title);
    }
}
