/*
 * Shows each participant slot as a row with a name, a label and a host icon. It reads the array
 * and the self and host ids straight from the Participants object given at construction on each
 * call rather than keeping its own copy.
 */
package app.remote.ui;

import com.lannotia.aplistener.messages.Participants;
import com.lannotia.aplistener.messages.Participants.Participant;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row per slot in participants.participants. Null slots are hidden rather than removed, so they still
 * count.
 */
public final class ParticipantAdapter extends RecyclerView.Adapter<ParticipantViewHolder> {
    private final Participants participants;

    public ParticipantAdapter(final Participants participants) {
        super();
        Intrinsics.checkNotNullParameter(participants, "participants");
        this.participants = participants;
    }

    @Override
    public void onBindViewHolder(final ParticipantViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        View itemView = holder.itemView;
        // The position indexes the array directly; getItemCount returns the array's length, so
        // each position is in range.
        Participant participant = this.participants.participants[position];
        // Holders are recycled, so both paths must set visibility, and the end of
        // the method shows a reused hidden row again.
        int visibility = View.GONE;

        if (participant == null) {
            itemView.setVisibility(visibility);
            return;
        }

        holder.getNameView().setText(participant.name);

        TextView timeView = holder.getTimeView();
        Context context = holder.itemView.getContext();

        int selfId = participants.selfId;
        int participantId = participant.id;

        String text;
        // The checks run in this order, so a participant who is both self and host gets the self
        // label, while the host icon below still shows.
        if (selfId == participantId) {
            text = context.getString(2132017290);
        } else if (participants.hostId == participantId) {
            text = context.getString(2132017178);
        } else {
            text = context.getString(2132017623);
        }

        timeView.setText(text);

        // The icon appears only for the host id, independent of the label picked above.
        holder.getIconView().setVisibility(participants.hostId == participant.id ? View.VISIBLE : View.GONE);
        visibility = View.VISIBLE;

        itemView.setVisibility(visibility);
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // Every row uses the same layout, since there is a single view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558506, parent, false);
        Intrinsics.checkNotNull(view);

        return new ParticipantViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.participants.participants.length;
    }
}
