/*
 * Holds the name, label and icon views of one participant row; it looks them up once at
 * construction and exposes them through getters for ParticipantAdapter to fill.
 */
package app.remote.ui;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

public final class ParticipantViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final TextView timeView;
    private final AppCompatImageView iconView;

    public ParticipantViewHolder(final View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        // These lookups are not null-checked, so a layout lacking one of the ids leaves that field
        // null until first use.
        this.nameView = (TextView) view.findViewById(2131362186);
        this.timeView = (TextView) view.findViewById(2131362185);
        this.iconView = (AppCompatImageView) view.findViewById(2131362187);
    }

    public final TextView getTimeView() {
        return this.timeView;
    }

    public final TextView getNameView() {
        return this.nameView;
    }
    public final AppCompatImageView getIconView() {
        return this.iconView;
    }
}
