/*
 * Feeds the participants array to a spinner and labels each entry through ParticipantStateHolder's
 * name lookup. The closed view and the drop-down rows follow the same rule: id 0 shows "Everyone",
 * a known id shows its looked-up name, and a null slot or a failed lookup shows "Unknown: " plus
 * the position.
 */
package app.remote.ui;

import app.session.ParticipantStateHolder;
import com.lannotia.aplistener.messages.Participants;
import com.lannotia.aplistener.messages.Participants.Participant;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner over participants.participants. The label comes from the participants lookup, not from the item
 * itself.
 */
public final class ParticipantSpinnerAdapter extends ArrayAdapter<Participant> {
    private final Participants participants;

    public ParticipantSpinnerAdapter(final Context context, final Participants participants) {
        // The array goes to the base class, which supplies getItem and the count; both platform
        // spinner layouts hold a text view with id text1.
        super(context, android.R.layout.simple_spinner_item, participants.participants);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(participants, "participants");
        this.participants = participants;
        this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View view = super.getView(position, convertView, parent);
        Intrinsics.checkNotNullExpressionValue(view, "getView(...)");

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        Participant entry = this.getItem(position);
        String text;

        // Example: a slot with id 7 at position 2 whose lookup returns null reads "Unknown: 2".
        // The id is cast to short, keeping its low 16 bits, before the lookup.
        if (entry == null || ((text = entry.id == 0 ? "Everyone" : ParticipantStateHolder.getParticipantName((short) entry.id)) == null)) {
            textView.setText("Unknown: " + position);
            return view;
        } else {
            textView.setText(text);
            return view;
        }
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        Participant entry = this.getItem(position);
        // Applies the same labeling as getView, written as one expression.
        String text = entry == null ? null : (entry.id == 0 ? "Everyone" : ParticipantStateHolder.getParticipantName((short) entry.id));
        textView.setText(text == null ? "Unknown: " + position : text);
        return view;
    }
}
