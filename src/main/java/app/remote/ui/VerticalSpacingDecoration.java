/*
 * Adds vertical gaps of a fixed pixel size around RecyclerView items.
 */
package app.remote.ui;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class VerticalSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public VerticalSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
            final RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");

        // Only the first adapter position gets top space, while every item gets bottom space; with
        // spacing 16 there are 16 pixels above the first item, 16 between neighbors and 16 after
        // the last.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = this.spacing;
        }

        outRect.bottom = this.spacing;
    }
}
