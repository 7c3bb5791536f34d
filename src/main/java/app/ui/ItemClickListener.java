/*
 * Forwards a view's click to a Callback together with the position fixed at construction, so one
 * callback can serve many list items.
 */
package app.ui;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    final Callback callback;
    final int position;

    public ItemClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(position, view);
    }

    public interface Callback {
        void onItemClick(int position, View view);
    }
}
