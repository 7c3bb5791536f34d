/*
 * Keeps a session's current participant list in a LiveData and turns each new list into audit
 * events and toasts. updateParticipants posts the new value to the main thread, then compares it
 * on the caller's thread with the value last set. A shorter list reports who was removed, a longer
 * one who was added, and a changed host id reports the new host; with no earlier value it reports
 * the participant whose id is selfId. Each report is posted as a SESSION_PARTICIPATION audit event
 * tagged with the session handle and shown as a long toast on the main thread. The id lookup and
 * the array accessor read the same LiveData.
 */
package app.session;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannotia.core.dao.AuditSessionEvent;

import java.util.Iterator;
import java.util.List;

import com.lannotia.aplistener.messages.Participants;
import com.lannotia.aplistener.messages.Participants.Participant;

public final class ParticipantStateHolder {
    public static final ParticipantStateHolder instance = new ParticipantStateHolder();
    /**
     * Written only through setParticipants on the main looper, as MutableLiveData.setValue
     * requires; read from the caller's thread elsewhere.
     */
    private static final MutableLiveData<Participants> participantsLiveData = new MutableLiveData<>();

    private ParticipantStateHolder() {
    }

    private static final void setParticipants(Participants participants) {
        participantsLiveData.setValue(participants);
    }

    private static void notifyChanges(Context context, String sessionHandle, Participants participants) {
        Participant participant;
        // The write posted by updateParticipants has not run yet, so this is the previous list,
        // not the one passed in.
        Participants current = participantsLiveData.getValue();
        if (current != null) {
            Participant[] participantArr = current.participants;
            List previousList = ArraysKt.asList(participantArr);
            Participant[] participantArr2 = participants.participants;
            List newList = ArraysKt.asList(participantArr2);
            // Equal sizes report nothing, even if membership changed. Set difference relies on
            // Participant equality (by id).
            if (previousList.size() > newList.size()) {
                // participants in the previous list but not in the new one
                Iterator it = CollectionsKt.minus(previousList, CollectionsKt.toSet(newList)).iterator();
                while (it.hasNext()) {
                    // The event text is the participant's name, a space, then a string resource;
                    // it is captured for the posted toast.
                    String eventDesc = ((Participant) it.next()).name + " " + context.getString(2132017685);
                    AuditSessionEvent.SESSION_PARTICIPATION.createEvent(eventDesc, sessionHandle).post(context);
                    new Handler(Looper.getMainLooper()).post(() -> showLeftToast(context, eventDesc));
                }
            } else if (current.participants.length < participants.participants.length) {
                // participants in the new list but not in the previous one
                Iterator it2 = CollectionsKt.minus(newList, CollectionsKt.toSet(previousList)).iterator();
                while (it2.hasNext()) {
                    String eventDesc = ((Participant) it2.next()).name + " " + context.getString(2132017637);
                    AuditSessionEvent.SESSION_PARTICIPATION.createEvent(eventDesc, sessionHandle).post(context);
                    new Handler(Looper.getMainLooper()).post(() -> showJoinedToast(context, eventDesc));
                }
            }
            // Checked after membership, so one update can give both a leave or join event and a
            // host event. Nothing is reported if no participant has the new hostId.
            if (current.hostId != participants.hostId) {
                Participant[] participantArr3 = participants.participants;
                int length = participantArr3.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        participant = null;
                        break;
                    }
                    Participant participant2 = participantArr3[index];
                    if (participant2.id == participants.hostId) {
                        participant = participant2;
                        break;
                    }
                    index++;
                }
                if (participant != null) {
                    String eventDesc = participant.name + " " + context.getString(2132017536);
                    AuditSessionEvent.SESSION_PARTICIPATION.createEvent(eventDesc, sessionHandle).post(context);
                    new Handler(Looper.getMainLooper()).post(() -> showHostChangedToast(context, eventDesc));
                    return;
                }
                return;
            }
            return;
        }
        // Reached only for the first list; it reports at most the participant matching selfId.
        Participant[] participantArr4 = participants.participants;
        int length2 = participantArr4.length;
        int index2 = 0;
        while (true) {
            if (index2 >= length2) {
                participant = null;
                break;
            }
            Participant participant3 = participantArr4[index2];
            if (participant3.id == participants.selfId) {
                participant = participant3;
                break;
            }
            index2++;
        }
        if (participant != null) {
            String eventDesc = participant.name + " " + context.getString(2132017627);
            AuditSessionEvent.SESSION_PARTICIPATION.createEvent(eventDesc, sessionHandle).post(context);
            new Handler(Looper.getMainLooper()).post(() -> showStateToast(context, eventDesc));
        }
    }

    private static final void showStateToast(Context context, String eventDesc) {
        Toast.makeText(context, eventDesc, Toast.LENGTH_LONG).show();
    }

    private static final void showLeftToast(Context context, String eventDesc) {
        Toast.makeText(context, eventDesc, Toast.LENGTH_LONG).show();
    }

    private static final void showJoinedToast(Context context, String eventDesc) {
        Toast.makeText(context, eventDesc, Toast.LENGTH_LONG).show();
    }

    private static final void showHostChangedToast(Context context, String eventDesc) {
        Toast.makeText(context, eventDesc, Toast.LENGTH_LONG).show();
    }

    /**
     * Each participant id is narrowed to short before comparing, so for example id 65537 matches
     * the argument 1.
     */
    public static String getParticipantName(short id) {
        String name;
        Participants current = participantsLiveData.getValue();
        Participant participant = null;
        if (!(current == null || current.participants == null)) {
            for (Participant participant2 : current.participants) {
                if ((short) participant2.id == id) {
                    participant = participant2;
                    break;
                }
            }
        }
        // Never returns null. An unknown id or a null name falls back to a label built from
        // (id & 0xFFFF).
        if (participant == null || (name = participant.name) == null) {
            // For example id -1 gives "Participant(65535)".
            name = "Participant(" + (id & 0xFFFF) + ")";
        }
        return name;
    }

    public static LiveData<Participants> getParticipants() {
        return participantsLiveData;
    }

    public static Participant[] getParticipantArray() {
        Participants current = participantsLiveData.getValue();
        // Returns the held array itself, so changes to it affect the stored value; an empty array
        // when nothing is set.
        return (current == null || current.participants == null) ? new Participant[0] : current.participants;
    }

    public static void updateParticipants(Context context, String sessionHandle, Participants participants) {
        // Posting rather than setting lets this run off the main thread. When several updates are
        // queued, notifyChanges compares against the last one already applied.
        new Handler(Looper.getMainLooper()).post(() -> setParticipants(participants));
        notifyChanges(context, sessionHandle, participants);
    }
}
