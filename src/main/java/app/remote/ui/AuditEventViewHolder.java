/*
 * Binds one audit session event to a card row in a RecyclerView list. The constructor resolves the
 * card, icon, title, description and timestamp views once. bind then converts the event to a
 * record and fills those views, or fills placeholder text when no record comes back. Tapping the
 * card passes the bound event to the listener given at construction.
 */
package app.remote.ui;

import app.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lannotia.core.dao.AuditSessionEventData;
import com.lannotia.core.dao.AuditSessionEventRecord;

public final class AuditEventViewHolder extends RecyclerView.ViewHolder {
    private final CardView cardView;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView timestampView;
    /**
     * Receives the event bound most recently when its card is tapped.
     */
    private final AuditEventClickListener listener;

    public AuditEventViewHolder(final View view, final AuditEventClickListener listener) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        // Each lookup is null-checked before the cast, so a layout missing one of these ids fails
        // here at construction rather than later in bind.
        View child = view.findViewById(2131362229);
        Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
        this.cardView = (CardView) child;
        child = view.findViewById(2131362234);
        Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
        this.imageView = (ImageView) child;
        child = view.findViewById(2131362233);
        Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
        this.titleView = (TextView) child;
        child = view.findViewById(2131362231);
        Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
        this.descriptionView = (TextView) child;
        child = view.findViewById(2131362232);
        Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
        this.timestampView = (TextView) child;

    }

    /**
     * Body of the card's click lambda; it forwards the item captured at bind time, not whatever
     * the holder shows later.
     */
    private static final void onCardClick(final AuditEventViewHolder this$0, final AuditSessionEventData $item, final View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($item, "$item");
        this$0.listener.onEventClick($item);
    }

    public final void bind(final AuditSessionEventData item) {
        Intrinsics.checkNotNullParameter(item, "item");

        // Set on every bind so that a recycled holder replaces the previous listener and reports
        // its current item.
        this.cardView.setOnClickListener(v -> {
            AuditEventViewHolder.onCardClick(this, item, v);
        });
        // toRecord may return null; the else branch covers that case by logging the raw item, then
        // showing fixed placeholder text and a default icon.
        AuditSessionEventRecord record = item.toRecord();

        TextView target;
        String text;

        if (record != null) {
            this.imageView.setImageResource(record.getIconResId());
            this.titleView.setText(record.describe());
            this.descriptionView.setText(record.getDescription());
            target = this.timestampView;
            text = record.getFormattedTimestamp();

        } else {
            Logger.logDebug("Unable to get AuditSessionEventRecord from " + item);
            this.imageView.setImageResource(2131230873);
            this.titleView.setText("Event Title");
            this.descriptionView.setText("Event Description");
            target = this.timestampView;
            text = "Event Timestamp";
        }

        // Both branches choose the timestamp text, and this single call writes it.
        target.setText(text);
    }
}
